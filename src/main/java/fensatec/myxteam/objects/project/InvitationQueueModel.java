/*
 * Mutable record of one invitation, holding both the team and the project fields in a single type.
 * The value of InvitationType decides which of those fields describe the invitation. Every field
 * can be set, but Email, UserId, LastUserAddId and LastUserAddAvatar have no getters here.
 */
package fensatec.myxteam.objects.project;

/**
 * A pending invitation to a team (InvitationType 0) or a project (InvitationType 1).
 */
public class InvitationQueueModel {
    /**
     * ItemId is the entry's own id, separate from WorkspaceId and ProjectId.
     */
    private long ItemId;
    /**
     * As documented above, a team invitation (0) is read through the workspace id and name, and a
     * project invitation (1) through the project id and name; nothing here checks the value or
     * clears the other pair.
     */
    private int InvitationType;
    private long WorkspaceId;
    private String WorkspaceName;
    private long ProjectId;
    private String ProjectName;
    /**
     * LastInviteDate is kept as raw text and is neither parsed nor compared here.
     */
    private String LastInviteDate;
    private String Email;
    private long UserId;
    /**
     * The three LastUserAdd fields describe one user as id, name and avatar; of them, only the
     * name can be read back.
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

    public int getInvitationType() {
        return InvitationType;
    }

    public void setInvitationType(int invitationType) {
        InvitationType = invitationType;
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

    public String getLastInviteDate() {
        return LastInviteDate;
    }

    public void setLastInviteDate(String lastInviteDate) {
        LastInviteDate = lastInviteDate;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setUserId(long userId) {
        UserId = userId;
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

    public void setLastUserAddAvatar(String lastUserAddAvatar) {
        LastUserAddAvatar = lastUserAddAvatar;
    }
}
