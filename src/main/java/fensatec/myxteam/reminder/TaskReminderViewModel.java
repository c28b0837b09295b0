/*
 * Serializable plain holder for one task reminder: ids for the reminder, user, task and parent
 * task, plus remind date and time, task name and an update stamp, each exposed through a getter
 * and setter with no checks or logic.
 */
package fensatec.myxteam.reminder;

import java.io.Serializable;

public class TaskReminderViewModel implements Serializable {

    private long ReminderId;
    /**
     * Date and time are kept as ints and the update stamp as a String; nothing here parses or
     * validates them, so the encoding is whatever the code filling them uses.
     */
    private int RemindDate;
    private int RemindTime;
    private long UserId;
    private long TaskId;
    private long ParentTaskId;
    private String TaskName;
    private String UpdateDate;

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
}
