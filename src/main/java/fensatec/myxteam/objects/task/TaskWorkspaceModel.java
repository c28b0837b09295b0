/*
 * Holds one workspace's id, name, description, owner id and deletion flag; each accessor reads or
 * writes its field directly, with no validation.
 */
package fensatec.myxteam.objects.task;

import java.io.Serializable;

public class TaskWorkspaceModel implements Serializable {
    private long WorkspaceId;
    private String WorkspaceName;
    private String Description;
    private long OwnerId;
    /**
     * IsDelete starts false and changes only through setDelete. Nothing here hides or filters a
     * workspace based on it.
     */
    private boolean IsDelete;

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

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public long getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(long ownerId) {
        OwnerId = ownerId;
    }

    public boolean isDelete() {
        return IsDelete;
    }

    public void setDelete(boolean delete) {
        IsDelete = delete;
    }
}
