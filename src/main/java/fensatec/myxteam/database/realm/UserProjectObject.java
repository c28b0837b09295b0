/*
 * Realm-persisted record of a project's name, description, creation time, workspace, owner, label
 * color and favorite and chat flags, read and written through plain getters and setters.
 */
package fensatec.myxteam.database.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UserProjectObject extends RealmObject {

    /**
     * ProjectId is the Realm primary key, so saving another object with the same ProjectId refers
     * to the same stored row.
     */
    @PrimaryKey
    private long ProjectId;
    private String ProjectName;
    private String Description;
    private String CreateDate;
    /**
     * WorkspaceId and OwnerId hold plain numeric ids, not Realm links, so the related records are
     * found by a separate lookup.
     */
    private long WorkspaceId;
    private long OwnerId;
    private String LabelColor;
    private boolean IsFavorite;
    private boolean ChatEnable;
    private long CreateDateUnix;

    /**
     * Unlike ProjectMemberObject, this constructor sets nothing: strings stay null, ids and
     * CreateDateUnix stay 0 and both flags stay false until set.
     */
    public UserProjectObject() {}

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

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public long getWorkspaceId() {
        return WorkspaceId;
    }

    public void setWorkspaceId(long workspaceId) {
        WorkspaceId = workspaceId;
    }

    public long getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(long ownerId) {
        OwnerId = ownerId;
    }

    public String getLabelColor() {
        return LabelColor;
    }

    public void setLabelColor(String labelColor) {
        LabelColor = labelColor;
    }

    public boolean isIsFavorite() {
        return IsFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        IsFavorite = isFavorite;
    }

    public boolean isChatEnable() {
        return ChatEnable;
    }

    public void setChatEnable(boolean chatEnable) {
        ChatEnable = chatEnable;
    }

    /**
     * CreateDateUnix is stored apart from the CreateDate string and neither setter updates the
     * other, so the two agree only when both are set to the same time.
     */
    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public void setCreateDateUnix(long createDateUnix) {
        CreateDateUnix = createDateUnix;
    }
}
