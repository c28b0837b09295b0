/*
 * Notification record. The avatar, date and view flag can be changed in code, while the action,
 * object, project, task and ids come only from the payload.
 */
package fensatec.myxteam.objects.notify;

/**
 * One entry of the user's notification inbox or mention list.
 */
public class UserNotifyLog {
    private long NotifyId;
    private String ActionUserName;
    private String ActionUserAvatar;
    private String Action;
    /**
     * Object starts as an empty string, so getObject returns "" rather than null unless the parser
     * writes null into it.
     */
    private String Object = "";
    private long ProjectId;
    private String ProjectName;
    private long TaskId;
    private String CreateDate;
    private boolean IsView;

    public long getNotifyId() {
        return NotifyId;
    }

    public String getActionUserName() {
        return ActionUserName;
    }

    public String getActionUserAvatar() {
        return ActionUserAvatar;
    }

    public void setActionUserAvatar(String actionUserAvatar) {
        ActionUserAvatar = actionUserAvatar;
    }

    public String getAction() {
        return Action;
    }

    public String getObject() {
        return Object;
    }

    public long getProjectId() {
        return ProjectId;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public long getTaskId() {
        return TaskId;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public boolean isView() {
        return IsView;
    }

    /**
     * Changes only this object; nothing here sends the new flag anywhere.
     */
    public void setIsView(boolean isView) {
        IsView = isView;
    }
}
