/*
 * Serializable payload about a user and a workspace with details of the last invite: a subset of
 * Socket10 without the project fields, IsFollower, IsFromStart and IsBoth. Each field has a plain
 * getter and setter with no checks.
 */
package fensatec.myxteam.objects.notify;

import java.io.Serializable;

/**
 * With no serialVersionUID, the computed one changes whenever the fields change, and older
 * serialized copies can then no longer be read.
 */
public class Socket9  implements Serializable {

    /**
     * Unset long ids read as 0.
     */
    private long ItemId;
    private long UserId;

    private long WorkspaceId;
    private String WorkspaceName;
    private String Email;

    private boolean IsHide;
    private boolean IsRefuse;

    /**
     * Stored as an unparsed String.
     */
    private String LastInviteDate;
    /**
     * Id, name and avatar are set one by one, so nothing keeps them in agreement.
     */
    private long LastUserAddId;
    private String LastUserAddUserName;
    private String LastUserAddAvatar;

    public long getItemId() {
        return ItemId;
    }

    public void setItemId(long itemId) {
        ItemId = itemId;
    }

    public long getWorkspaceId() {
        return WorkspaceId;
    }

    public void setWorkspaceId(long workspaceId) {
        WorkspaceId = workspaceId;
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

    public String getWorkspaceName() {
        return WorkspaceName;
    }

    public void setWorkspaceName(String workspaceName) {
        WorkspaceName = workspaceName;
    }

    /**
     * Boolean accessors drop the Is prefix of their fields, as isHide does for IsHide.
     */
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
}
