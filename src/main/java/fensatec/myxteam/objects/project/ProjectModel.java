/*
 * Describes a project with its members, sections and tasks, plus dates, owner, workspace and
 * several feature flags, as a Serializable object. Most members are plain accessors. getSections
 * guarantees a non-null list, while the member and task getters return whatever was set.
 * convertUserProjectModel turns the project into a UserProjectModel, converting each
 * ProjectSectionModel into a SectionModel through that class's own method. Dates are kept twice,
 * as a string and as a Unix long, and no setter keeps the two forms in step.
 */
package fensatec.myxteam.objects.project;

import fensatec.myxteam.objects.SectionModel;
import fensatec.myxteam.objects.user.UserProjectModel;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectModel implements Serializable {
    private long ProjectId;
    private String ProjectName;
    /**
     * Starts as an empty list, but setMembers(null) makes getMembers return null, because that
     * getter has no guard.
     */
    private ArrayList<ProjectMemberModel> Members = new ArrayList<ProjectMemberModel>();
    private ArrayList<ProjectSectionModel> Sections = new ArrayList<ProjectSectionModel>();
    private ArrayList<ProjectTaskModel> Tasks = new ArrayList<ProjectTaskModel>();
    private String Description;
    private String CreateDate;
    private long CreateDateUnix;
    /**
     * StartDate and DueDate are public, so they can also be changed directly without going through
     * their setters.
     */
    public String StartDate;
    public String DueDate;
    private long StartDateUnix;
    private long DueDateUnix;
    private long OwnerId;
    private String LabelColor;
    private long WorkspaceId;
    private boolean IsPublic;
    private boolean ChatEnable;
    private boolean IsTeamAdmin;
    private String BackgroundUrl;
    private boolean EnableInviteMember;
    private boolean IsFavorite;

    public static final String PROJECT_ID = "PROJECT_ID";
    public static final String SECTION_ID = "SECTION_ID";
    public static final String PROJECT_MODEL = "PROJECT_MODEL";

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

    public ArrayList<ProjectMemberModel> getMembers() {
        return Members;
    }

    public void setMembers(ArrayList<ProjectMemberModel> members) {
        Members = members;
    }

    public ArrayList<ProjectSectionModel> getSections() {
        // Replaces a null list, such as one left by setSections(null), with a new empty list
        // stored in the field. Later calls return that same list, so additions to it persist.
        if (Sections == null) {
            Sections = new ArrayList<>();
        }
        return Sections;
    }

    public void setSections(ArrayList<ProjectSectionModel> sections) {
        Sections = sections;
    }

    public ArrayList<ProjectTaskModel> getTasks() {
        return Tasks;
    }

    public void setTasks(ArrayList<ProjectTaskModel> tasks) {
        Tasks = tasks;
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

    public long getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(long ownerId) {
        OwnerId = ownerId;
    }

    public long getWorkspaceId() {
        return WorkspaceId;
    }

    public void setWorkspaceId(long workspaceId) {
        WorkspaceId = workspaceId;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getDueDate() {
        return DueDate;
    }

    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }

    public String getLabelColor() {
        return LabelColor;
    }

    public void setLabelColor(String labelColor) {
        LabelColor = labelColor;
    }

    public boolean isPublic() {
        return IsPublic;
    }

    public void setPublic(boolean aPublic) {
        IsPublic = aPublic;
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

    public String getBackgroundUrl() {
        return BackgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        BackgroundUrl = backgroundUrl;
    }

    public boolean isEnableInviteMember() {
        return EnableInviteMember;
    }

    public void setEnableInviteMember(boolean enableInviteMember) {
        EnableInviteMember = enableInviteMember;
    }

    public boolean isFavorite() {
        return IsFavorite;
    }

    public void setFavorite(boolean favorite) {
        IsFavorite = favorite;
    }

    /**
     * Copies the scalar fields one by one and converts the sections. Members, tasks, start and due
     * dates, the background URL and the team-admin flag are not carried over. The section models
     * in the result are new objects built from this project's sections.
     */
    public UserProjectModel convertUserProjectModel() {
        UserProjectModel result = new UserProjectModel();
        result.setCreateDate(this.getCreateDate());
        result.setCreateDateUnix(this.getCreateDateUnix());
        result.setDescription(this.getDescription());
        result.setWorkspaceId(this.getWorkspaceId());
        result.setChatEnable(this.isChatEnable());
        result.setLabelColor(this.getLabelColor());
        result.setOwnerId(this.getOwnerId());
        result.setProjectId(this.getProjectId());
        result.setProjectName(this.getProjectName());
        result.setChatEnable(this.isChatEnable());
        result.setEnableInviteMember(this.isEnableInviteMember());
        result.setIsFavorite(this.isFavorite());
        result.setPublic(this.isPublic());
        // Reads the field rather than calling getSections, so a null list is not replaced as a
        // side effect. When there are no sections, setSections is not called and the result keeps
        // whatever sections UserProjectModel starts with.
        if (this.Sections != null && this.Sections.size() > 0) {
            ArrayList<SectionModel> newSection = new ArrayList<>();
            // Order is preserved: the nth section here becomes the nth SectionModel.
            for (ProjectSectionModel model : this.Sections) {
                newSection.add(model.convertToSectionModel());
            }
            result.setSections(newSection);
        }
        return result;
    }

    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public void setCreateDateUnix(long createDateUnix) {
        CreateDateUnix = createDateUnix;
    }

    public long getStartDateUnix() {
        return StartDateUnix;
    }

    public void setStartDateUnix(long startDateUnix) {
        StartDateUnix = startDateUnix;
    }

    public long getDueDateUnix() {
        return DueDateUnix;
    }

    public void setDueDateUnix(long dueDateUnix) {
        DueDateUnix = dueDateUnix;
    }
}
