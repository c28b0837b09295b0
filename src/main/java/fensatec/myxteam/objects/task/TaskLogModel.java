/*
 * Represents one entry in a task's activity log: who acted, on which task and project, the action
 * and its object, when it happened, and whether the entry has been read. It is a Serializable bean
 * with plain getters and setters. Only getAction changes state, and some text fields start as
 * empty strings while others start null.
 */
package fensatec.myxteam.objects.task;

import android.text.TextUtils;

import java.io.Serializable;

public class TaskLogModel implements Serializable {

    private long LogId;
    private long UserId;
    private String UserName;
    /**
     * Avatar, Action, Object and CreateDate start as "" and CreateDateUnix as 0. UserName,
     * TaskName, ProjectName and ReadDate start null, so their getters can return null until they
     * are set.
     */
    private String Avatar = "";
    private long TaskId;
    private long ParentTaskId;
    private String Action = "";
    /**
     * In this class the bare name Object means this field where a value is expected; as a type it
     * still means java.lang.Object.
     */
    private String Object = "";
    private String CreateDate = "";
    private long CreateDateUnix = 0;
    private String TaskName;
    private long ProjectId;
    private String ProjectName;
    private boolean IsRead;
    private String ReadDate;

    public long getLogId() {
        return LogId;
    }

    public void setLogId(long logId) {
        LogId = logId;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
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

    /**
     * Stores "" back into Action when it is null or empty, so this getter never returns null,
     * although setAction(null) can still put a null into the field.
     */
    public String getAction() {
        if (TextUtils.isEmpty(Action))
            Action = "";
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public String getObject() {
        return Object;
    }

    public void setObject(String object) {
        Object = object;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getTaskName() {
        return TaskName;
    }

    public void setTaskName(String taskName) {
        TaskName = taskName;
    }

    public long getProjectId() {
        return ProjectId;
    }

    public void setProjectId(long projectId) {
        ProjectId = projectId;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    /**
     * The flag is written through setIsRead, not setRead, and read through isRead.
     */
    public boolean isRead() {
        return IsRead;
    }

    public void setIsRead(boolean isRead) {
        IsRead = isRead;
    }

    public String getReadDate() {
        return ReadDate;
    }

    public void setReadDate(String readDate) {
        ReadDate = readDate;
    }

    /**
     * Kept separately from the CreateDate string; setting one does not change the other.
     */
    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public void setCreateDateUnix(long createDateUnix) {
        CreateDateUnix = createDateUnix;
    }
}
