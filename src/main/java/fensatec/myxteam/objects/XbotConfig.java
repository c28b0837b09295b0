/*
 * Serializable settings record keyed by a user id, made up of ints, booleans, two date strings and
 * one long timestamp, each reached through a plain getter and setter. No accessor validates or
 * converts values. Numbers start at 0, booleans at false and strings at null, and a getter returns
 * those defaults unchanged if its setter never ran. No method relates one field to another, so
 * values that belong together must be set together by the caller.
 */
package fensatec.myxteam.objects;

import java.io.Serializable;

public class XbotConfig implements Serializable {

    /**
     * A long, so ids beyond the int range fit without truncation.
     */
    private long UserId;
    /**
     * Stored as a raw int with no range check, and it is read independently of FrequentlyInterval,
     * so the class does not enforce any pairing between the two.
     */
    private int FrequentlyType;
    private int FrequentlyInterval;
    private boolean AssignedExpire;
    private boolean OwnerExpire;
    private int ExpireMaxDay;
    private int RemindTimeExpire;
    private boolean AssignedToday;
    private boolean AssignedToDo;
    private int RemindTimeTodayTodo;
    /**
     * CreateDate is held as text and, separately, as CreateDateUnix. Setting one leaves the other
     * untouched, so the two forms agree only if the caller sets both.
     */
    private String CreateDate;
    private String UpdateDate;
    private long CreateDateUnix;

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long UserId) {
        this.UserId = UserId;
    }

    public int getFrequentlyType() {
        return FrequentlyType;
    }

    public void setFrequentlyType(int FrequentlyType) {
        this.FrequentlyType = FrequentlyType;
    }

    public int getFrequentlyInterval() {
        return FrequentlyInterval;
    }

    public void setFrequentlyInterval(int FrequentlyInterval) {
        this.FrequentlyInterval = FrequentlyInterval;
    }

    public boolean isAssignedExpire() {
        return AssignedExpire;
    }

    public void setAssignedExpire(boolean AssignedExpire) {
        this.AssignedExpire = AssignedExpire;
    }

    public boolean isOwnerExpire() {
        return OwnerExpire;
    }

    public void setOwnerExpire(boolean OwnerExpire) {
        this.OwnerExpire = OwnerExpire;
    }

    public int getExpireMaxDay() {
        return ExpireMaxDay;
    }

    public void setExpireMaxDay(int ExpireMaxDay) {
        this.ExpireMaxDay = ExpireMaxDay;
    }

    public int getRemindTimeExpire() {
        return RemindTimeExpire;
    }

    public void setRemindTimeExpire(int RemindTimeExpire) {
        this.RemindTimeExpire = RemindTimeExpire;
    }

    public boolean isAssignedToday() {
        return AssignedToday;
    }

    public void setAssignedToday(boolean AssignedToday) {
        this.AssignedToday = AssignedToday;
    }

    public boolean isAssignedToDo() {
        return AssignedToDo;
    }

    public void setAssignedToDo(boolean AssignedToDo) {
        this.AssignedToDo = AssignedToDo;
    }

    public int getRemindTimeTodayTodo() {
        return RemindTimeTodayTodo;
    }

    public void setRemindTimeTodayTodo(int RemindTimeTodayTodo) {
        this.RemindTimeTodayTodo = RemindTimeTodayTodo;
    }

    /**
     * Returns null when never set, unlike the chat models, whose getters substitute an empty
     * string.
     */
    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public String getUpdateDate() {
        return UpdateDate;
    }

    public void setUpdateDate(String UpdateDate) {
        this.UpdateDate = UpdateDate;
    }

    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public void setCreateDateUnix(long CreateDateUnix) {
        this.CreateDateUnix = CreateDateUnix;
    }
}
