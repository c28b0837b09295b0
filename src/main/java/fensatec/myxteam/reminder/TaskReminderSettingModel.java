/*
 * Serializable settings record for one task reminder. It holds data like TaskReminder's, but with
 * a string reminder type, day and relative-week fields, int dates, and Unix copies of the
 * timestamps. Apart from plain getters and setters, its only method is getTaskReminder, which
 * builds a new TaskReminder carrying just this ReminderId and leaves every other field of the
 * result at its default.
 */
package fensatec.myxteam.reminder;

import java.io.Serializable;

public class TaskReminderSettingModel implements Serializable{
    private long ReminderId;
    private long UserId;
    private long TaskId;
    private boolean IsEnable;
    /**
     * The type is a String here, unlike TaskReminder's int FrequentlyType, so converting between
     * the two models needs an explicit mapping.
     */
    private String ReminderType;
    private int Interval;
    private int Day;
    private int WeekNumRelative;
    /**
     * StartDate, EndDate and RemindTime are ints, which can hold an eight-digit yyyymmdd or
     * six-digit hhmmss value but not epoch milliseconds.
     */
    private int StartDate;
    private int EndDate;
    private int RemindTime;
    private String CreateDate;
    private String UpdateDate;
    /**
     * The Unix timestamps are set independently of the string dates, and no method here keeps them
     * in step.
     */
    private long CreateDateUnix;
    private long UpdateDateUnix;
    private boolean RemindAll;
    private boolean RemindEvenCompleted;

    public long getReminderId() {
        return ReminderId;
    }

    public void setReminderId(long reminderId) {
        ReminderId = reminderId;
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

    public boolean isEnable() {
        return IsEnable;
    }

    public void setEnable(boolean enable) {
        IsEnable = enable;
    }

    public String getReminderType() {
        return ReminderType;
    }

    public void setReminderType(String reminderType) {
        ReminderType = reminderType;
    }

    public int getInterval() {
        return Interval;
    }

    public void setInterval(int interval) {
        Interval = interval;
    }

    public int getDay() {
        return Day;
    }

    public void setDay(int day) {
        Day = day;
    }

    public int getWeekNumRelative() {
        return WeekNumRelative;
    }

    public void setWeekNumRelative(int weekNumRelative) {
        WeekNumRelative = weekNumRelative;
    }

    public int getStartDate() {
        return StartDate;
    }

    public void setStartDate(int startDate) {
        StartDate = startDate;
    }

    public int getEndDate() {
        return EndDate;
    }

    public void setEndDate(int endDate) {
        EndDate = endDate;
    }

    public int getRemindTime() {
        return RemindTime;
    }

    public void setRemindTime(int remindTime) {
        RemindTime = remindTime;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getUpdateDate() {
        return UpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        UpdateDate = updateDate;
    }

    public boolean isRemindAll() {
        return RemindAll;
    }

    public void setRemindAll(boolean remindAll) {
        RemindAll = remindAll;
    }

    public boolean isRemindEvenCompleted() {
        return RemindEvenCompleted;
    }

    public void setRemindEvenCompleted(boolean remindEvenCompleted) {
        RemindEvenCompleted = remindEvenCompleted;
    }

    public TaskReminder getTaskReminder() {
        TaskReminder reminderModel = new TaskReminder();

        // Each call returns a new object, so changing it does not affect this model.
        reminderModel.setReminderId(this.getReminderId());

        return reminderModel;
    }

    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public void setCreateDateUnix(long createDateUnix) {
        CreateDateUnix = createDateUnix;
    }

    public long getUpdateDateUnix() {
        return UpdateDateUnix;
    }

    public void setUpdateDateUnix(long updateDateUnix) {
        UpdateDateUnix = updateDateUnix;
    }

}
