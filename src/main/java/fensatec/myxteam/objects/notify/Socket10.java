/*
 * Plain Serializable holder for one event payload about a user and a project inside a workspace,
 * with details of the last invite. It has no logic: each field has a getter and setter, and
 * nothing checks values or relations between fields. Boolean accessors drop the Is prefix, so
 * IsFollower is read by isFollower and set by setFollower.
 */
package fensatec.myxteam.objects.notify;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * retyping fields changes it and stops older serialized copies from being read.
 */
public class Socket10 implements Serializable {

    /**
     * Ids are primitive longs, so an unset id reads as 0, not null.
     */
    private long ItemId;
    private long ProjectId;

    private String Email;
    private long UserId;

    private boolean IsFollower;

    /**
     * Kept as a String and never parsed; its format is left to whoever reads it.
     */
    private String LastInviteDate;
    /**
     * The three LastUserAdd fields are set one by one, so nothing keeps id, name and avatar in
     * agreement.
     */
    private long LastUserAddId;
    private String LastUserAddUserName;
    private String LastUserAddAvatar;
    private String ProjectName;

    private long WorkspaceId;
    private String WorkspaceName;

    /**
     * These four flags are false on a new instance and change only through their setters.
     */
    private boolean IsHide;
    private boolean IsRefuse;
    private boolean IsFromStart;
    private boolean IsBoth;

    public long getItemId() {
        return ItemId;
    }

    public void setItemId(long itemId) {
        ItemId = itemId;
    }

    public long getProjectId() {
        return ProjectId;
    }

    public void setProjectId(long projectId) {
        ProjectId = projectId;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public boolean isFollower() {
        return IsFollower;
    }

    public void setFollower(boolean follower) {
        IsFollower = follower;
    }

    public String getLastInviteDate() {
        return LastInviteDate;
    }

    public void setLastInviteDate(String lastInviteDate) {
        LastInviteDate = lastInviteDate;
    }

    public long getLastUserAddId() {
        return LastUserAddId;
    }

    public void setLastUserAddId(long lastUserAddId) {
        LastUserAddId = lastUserAddId;
    }

    public String getLastUserAddUserName() {
        return LastUserAddUserName;
    }

    public void setLastUserAddUserName(String lastUserAddUserName) {
        LastUserAddUserName = lastUserAddUserName;
    }

    public String getLastUserAddAvatar() {
        return LastUserAddAvatar;
    }

    public void setLastUserAddAvatar(String lastUserAddAvatar) {
        LastUserAddAvatar = lastUserAddAvatar;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public long getWorkspaceId() {
        return WorkspaceId;
    }

    public void setWorkspaceId(long workspaceId) {
        WorkspaceId = workspaceId;
    }

    public String getWorkspaceName() {
        return WorkspaceName;
    }

    public void setWorkspaceName(String workspaceName) {
        WorkspaceName = workspaceName;
    }

    public boolean isHide() {
        return IsHide;
    }

    public void setHide(boolean hide) {
        IsHide = hide;
    }

    public boolean isRefuse() {
        return IsRefuse;
    }

    public void setRefuse(boolean refuse) {
        IsRefuse = refuse;
    }

    public boolean isFromStart() {
        return IsFromStart;
    }

    public void setFromStart(boolean fromStart) {
        IsFromStart = fromStart;
    }

    public boolean isBoth() {
        return IsBoth;
    }

    public void setBoth(boolean both) {
        IsBoth = both;
    }
}
