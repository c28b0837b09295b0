/*
 * Realm-persisted copy of the reminder fields, carrying the same ids, date, time, name and update
 * stamp as the plain model plus a string primary key and a creation flag. Values move between the
 * two classes only through their getters and setters; this class adds no conversion of its own.
 */
package fensatec.myxteam.reminder;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class TaskReminderViewModelRealmObject extends RealmObject implements Serializable {

    /**
     * Realm treats this as the primary key, so two stored rows cannot share an id; it is a String
     * and nothing here sets it automatically, so callers must assign it before storing.
     */
    @PrimaryKey
    private String id;

    private long ReminderId;
    private int RemindDate;
    private int RemindTime;
    private long UserId;
    private long TaskId;
    private long ParentTaskId;
    private String TaskName;
    private String UpdateDate;
    /**
     * Defaults to false until setCreated is called; its accessor is named isCreated rather than
     * getCreated.
     */
    private boolean isCreated;

    public long getReminderId() {
        return ReminderId;
    }

    public void setReminderId(long reminderId) {
        ReminderId = reminderId;
    }

    public int getRemindDate() {
        return RemindDate;
    }

    public void setRemindDate(int remindDate) {
        RemindDate = remindDate;
    }

    public int getRemindTime() {
        return RemindTime;
    }

    public void setRemindTime(int remindTime) {
        RemindTime = remindTime;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public long getTaskId() {
        return TaskId;
    }

    public void setTaskId(long taskId) {
        TaskId = taskId;
    }

    public long getParentTaskId() {
        return ParentTaskId;
    }

    public void setParentTaskId(long parentTaskId) {
        ParentTaskId = parentTaskId;
    }

    public String getTaskName() {
        return TaskName;
    }

    public void setTaskName(String taskName) {
        TaskName = taskName;
    }

    public String getUpdateDate() {
        return UpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        UpdateDate = updateDate;
    }

    public boolean isCreated() {
        return isCreated;
    }

    public void setCreated(boolean created) {
        isCreated = created;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
