/*
 * Holds one project's details as seen from a task: its ids, name, description, visibility and
 * deletion flags, member list and a team-admin flag. Each getter and setter reads or writes the
 * matching field directly, with no checks or defaults.
 */
package fensatec.myxteam.objects.task;

import fensatec.myxteam.objects.project.ProjectMemberModel;

import java.io.Serializable;
import java.util.List;

public class TaskProjectModel implements Serializable {
    /**
     * ProjectId and OwnerId are primitive longs that start at 0, so an id of 0 cannot be told
     * apart from one that was never set.
     */
    private long ProjectId;
    private String ProjectName;
    private String Description;
    private long OwnerId;
    private boolean IsPublic;
    private boolean IsDelete;
    /**
     * Members has no initial value, so getMembers returns null until setMembers is called. Check
     * for null before iterating.
     */
    private List<ProjectMemberModel> Members;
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

    public long getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(long ownerId) {
        OwnerId = ownerId;
    }

    public boolean isPublic() {
        return IsPublic;
    }

    public void setPublic(boolean aPublic) {
        IsPublic = aPublic;
    }

    public boolean isDelete() {
        return IsDelete;
    }

    public void setDelete(boolean delete) {
        IsDelete = delete;
    }

    public List<ProjectMemberModel> getMembers() {
        return Members;
    }

    public void setMembers(List<ProjectMemberModel> members) {
        Members = members;
    }

    public boolean isTeamAdmin() {
        return IsTeamAdmin;
    }

    public void setTeamAdmin(boolean teamAdmin) {
        IsTeamAdmin = teamAdmin;
    }
}
