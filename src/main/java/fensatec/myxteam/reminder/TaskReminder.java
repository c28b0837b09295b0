/*
 * Serializable value object for one task's reminder setting: owner, project, enabled flag,
 * recurrence type and factors, start and end, remind time, timestamps and remind flags. It has no
 * logic beyond getters and setters, and a fresh instance has zero numbers, false flags and null
 * strings.
 */
package fensatec.myxteam.reminder;

import java.io.Serializable;

public class TaskReminder implements Serializable {
    private long ReminderId;
    private long UserId;
    private long TaskId;
    private long ProjectId;
    /**
     * The accessors for this flag are isEnable and setEnable, without the Is prefix.
     */
    private boolean IsEnable;

    /**
     * The values listed at the getter equal the FrequentlyTypeInt constants.
     */
    private int FrequentlyType;
    private int FrequentlyRecurrenceFactor;
    private int FrequentlyInterval;
    /**
     * This int field has the same name as the FrequentlyRelativeInterval class. Inside this class
     * a bare FrequentlyRelativeInterval resolves to the field, so the class's constants need the
     * fully qualified name.
     */
    private int FrequentlyRelativeInterval;
    /**
     * Start, end and remind time are longs here, while TaskReminderSettingModel keeps its dates
     * and time as ints, so copying into that model needs a narrowing cast.
     */
    private long StartDate;
    private long EndDate;
    private long RemindTime;
    /**
     * The create and update dates are strings; TaskReminderSettingModel keeps them as strings plus
     * separate Unix longs.
     */
    private String CreateDate;
    private String UpdateDate;
    /**
     * CanRemindAll and RemindAll are independent fields with separate setters, and nothing here
     * ties one to the other.
     */
    private boolean CanRemindAll;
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

    public long getProjectId() {
        return ProjectId;
    }

    public void setProjectId(long projectId) {
        ProjectId = projectId;
    }

    public boolean isEnable() {
        return IsEnable;
    }

    public void setEnable(boolean enable) {
        IsEnable = enable;
    }

    /* Reminder Type:
       1: one time only
       4: Daily
       8: Weekly
       16: Monthly
       32: Monthly Relative Interval
       64: Yearly
    */
    public int getFrequentlyType() {
        return FrequentlyType;
    }

    public void setFrequentlyType(int frequentlyType) {
        this.FrequentlyType = frequentlyType;
    }

    public int getFrequentlyInterval() {
        return FrequentlyInterval;
    }

    public void setFrequentlyInterval(int frequentlyInterval) {
        FrequentlyInterval = frequentlyInterval;
    }

    public int getFrequentlyRelativeInterval() {
        return FrequentlyRelativeInterval;
    }

    public void setFrequentlyRelativeInterval(int frequentlyRelativeInterval) {
        this.FrequentlyRelativeInterval = frequentlyRelativeInterval;
    }

    public int getFrequentlyRecurrenceFactor() {
        return FrequentlyRecurrenceFactor;
    }

    public void setFrequentlyRecurrenceFactor(int frequentlyRecurrenceFactor) {
        this.FrequentlyRecurrenceFactor = frequentlyRecurrenceFactor;
    }

    public long getStartDate() {
        return StartDate;
    }

    public void setStartDate(long startDate) {
        StartDate = startDate;
    }

    public long getEndDate() {
        return EndDate;
    }

    public void setEndDate(long endDate) {
        EndDate = endDate;
    }

    public long getRemindTime() {
        return RemindTime;
    }

    public void setRemindTime(long remindTime) {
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

    public boolean isCanRemindAll() {
        return CanRemindAll;
    }

    public void setCanRemindAll(boolean canRemindAll) {
        CanRemindAll = canRemindAll;
    }

    public boolean isRemindEvenCompleted() {
        return RemindEvenCompleted;
    }

    public void setRemindEvenCompleted(boolean remindEvenCompleted) {
        RemindEvenCompleted = remindEvenCompleted;
    }
}
