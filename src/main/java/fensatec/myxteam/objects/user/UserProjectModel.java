/*
 * Describes one project in a user's list: ids for the project, owner and workspace; name and
 * description; creation date in text and numeric form; label color; favorite, chat, invite and
 * public flags; and its sections. Accessors read or write fields directly. toString returns the
 * project name, so the object appears as that name wherever it is turned into text.
 */
package fensatec.myxteam.objects.user;

import fensatec.myxteam.objects.SectionModel;

import java.io.Serializable;
import java.util.ArrayList;

public class UserProjectModel implements Serializable {
    /**
     * USER_PROJECT_MODEL is a key string equal to its own name, not a field of the project.
     */
    public final static String USER_PROJECT_MODEL = "USER_PROJECT_MODEL";

    private long ProjectId;
    private String ProjectName;
    private String Description;
    private String CreateDate;
    private long CreateDateUnix;
    private long OwnerId;
    private long WorkspaceId;
    private String LabelColor;
    private boolean IsFavorite;
    private boolean ChatEnable;
    private boolean EnableInviteMember;
    private boolean IsPublic;
    /**
     * sections starts empty, so getSections returns a non-null list unless setSections is given
     * null. The getter returns the list itself, so changes made by callers affect this model.
     */
    private ArrayList<SectionModel> sections = new ArrayList<>();
    // Xác định user này có phải là TeamAdmin hay ko
    private boolean IsTeamAdmin;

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

    /**
     * The favorite flag belongs to this object alone. Changing it here does not add the project
     * to, or remove it from, any favorites list.
     */
    public boolean isIsFavorite() {
        return IsFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        IsFavorite = isFavorite;
    }

    public ArrayList<SectionModel> getSections() {
        return sections;
    }

    public void setSections(ArrayList<SectionModel> sections) {
        this.sections = sections;
    }

    public boolean isChatEnable() {
        return ChatEnable;
    }

    public void setChatEnable(boolean chatEnable) {
        ChatEnable = chatEnable;
    }

    public boolean isTeamAdmin() {
        return IsTeamAdmin;
    }

    public void setTeamAdmin(boolean teamAdmin) {
        IsTeamAdmin = teamAdmin;
    }

    public boolean isEnableInviteMember() {
        return EnableInviteMember;
    }

    public void setEnableInviteMember(boolean enableInviteMember) {
        EnableInviteMember = enableInviteMember;
    }

    public boolean isPublic() {
        return IsPublic;
    }

    public void setPublic(boolean aPublic) {
        IsPublic = aPublic;
    }

    @Override
    public String toString() {
        // Returns the name field unchanged, so a project with no name set gives null rather than
        // an empty string.
        return getProjectName();
    }


    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public void setCreateDateUnix(long createDateUnix) {
        CreateDateUnix = createDateUnix;
    }
}
