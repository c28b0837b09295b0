/*
 * Describes one task in a project as a Serializable object: its names, description, project and
 * section placement, dates and completion state. It also holds the parent task, assignee, owner,
 * labels, followers, counters and cover image. The constructor gives most fields a non-null
 * default, and a few getters restore that default when a null has been set. getTaskNameUnsign
 * derives a lower-case search form from the task name on demand and caches it. Each date is kept
 * both as a string and as a Unix long, set separately, with nothing here tying the two together.
 */
package fensatec.myxteam.objects.project;

import android.text.TextUtils;

import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.objects.task.TaskProjectModel;
import fensatec.myxteam.objects.task.TaskWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectTaskModel implements Serializable {
    private long TaskId;
    private String TaskName;
    private String Description;
    private long ProjectId;
    private String ProjectName;
    private long SectionId;
    private String SectionName;
    private String CreateDate;
    private long CreateDateUnix;
    private boolean IsCompleted;
    private String CompleteDate;
    private long CompleteDateUnix;
    private String StartDate;
    private long StartDateUnix;
    private String DueDate;
    private long DueDateUnix;
    private long ParentTaskId;
    private String ParentTaskName;
    private long AssignedId;
    private String AssignedUserName;
    private String AssignedAvatar;
    private int Order;
    private long OwnerId;
    private String OwnerUserName;
    private String OwnerAvatar;
    private List<String> LabelColors;
    private ArrayList<TaskFollowerModel> Followers;
    /**
     * The counters are plain values set from outside; none of them is computed from lists held in
     * this object.
     */
    private int SubTaskCount;
    private int CompletedSubTaskCount;
    private int AttachmentCount;
    private int CommentCount;
    private int VoteCount;
    private long ProjectOwnerId;
    private TaskProjectModel Project;
    private TaskWorkspaceModel Workspace;
    private boolean IsPin;

    private int column;
    private boolean IsTeamAdmin;
    private String CoverUrl;
    private long CoverFileId;
    private String TaskNameUnsign;

    public static final String PROJECT_TASK_MODEL = "PROJECT_TASK_MODEL";
    public static final String LIST_PROJECT_TASK_MODEL = "LIST_PROJECT_TASK_MODEL";
    public static final String IS_CAN_EDIT = "IS_CAN_EDIT";
    public static final String IS_ASSIGNEE_NOT_ALLOW_CHANGE = "IS_ASSIGNEE_NOT_ALLOW_CHANGE";

    /**
     * Sets every listed field to zero, false, "" or an empty list, so the string and list getters
     * return non-null values on a fresh object. Project, Workspace, IsPin, column, IsTeamAdmin,
     * CoverUrl and CoverFileId are not set here and keep the Java defaults of null, false or 0.
     * TaskNameUnsign starts as "", which getTaskNameUnsign treats as not yet computed.
     */
    public ProjectTaskModel() {
        TaskId = 0;
        TaskName = "";
        TaskNameUnsign = "";
        Description = "";
        ProjectId = 0;
        ProjectName = "";
        SectionId = 0;
        SectionName = "";
        CreateDate = "";
        CreateDateUnix = 0;
        IsCompleted = false;
        CompleteDate = "";
        CompleteDateUnix = 0;
        StartDate = "";
        StartDateUnix = 0;
        DueDate = "";
        DueDateUnix = 0;
        ParentTaskId = 0;
        ParentTaskName = "";
        AssignedId = 0;
        AssignedUserName = "";
        AssignedAvatar = "";
        Order = 0;
        OwnerId = 0;
        OwnerUserName = "";
        OwnerAvatar = "";
        // Each instance built here gets its own label and follower lists, so instances made by
        // this constructor do not share lists.
        LabelColors = new ArrayList<>();
        Followers = new ArrayList<>();
        SubTaskCount = 0;
        CompletedSubTaskCount = 0;
        AttachmentCount = 0;
        CommentCount = 0;
        VoteCount = 0;
        ProjectOwnerId = 0;
    }

    public long getTaskId() {
        return TaskId;
    }

    public void setTaskId(long taskId) {
        TaskId = taskId;
    }

    public String getTaskName() {
        return TaskName;
    }

    public void setTaskName(String taskName) {
        TaskName = taskName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public long getProjectId() {
        return ProjectId;
    }

    public void setProjectId(long projectId) {
        ProjectId = projectId;
    }

    public long getSectionId() {
        return SectionId;
    }

    public void setSectionId(long sectionId) {
        SectionId = sectionId;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public boolean isCompleted() {
        return IsCompleted;
    }

    public void setCompleted(boolean completed) {
        IsCompleted = completed;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public String getSectionName() {
        return SectionName;
    }

    public void setSectionName(String sectionName) {
        SectionName = sectionName;
    }

    public String getCompleteDate() {
        return CompleteDate;
    }

    public void setCompleteDate(String completeDate) {
        CompleteDate = completeDate;
    }

    public String getDueDate() {
        // Turns a null due date into "" and stores it, so callers can compare it or test its
        // length without a null check. DueDateUnix is not affected.
        if (DueDate == null) {
            DueDate = "";
        }
        return DueDate;
    }

    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }

    public long getParentTaskId() {
        return ParentTaskId;
    }

    public void setParentTaskId(long parentTaskId) {
        ParentTaskId = parentTaskId;
    }

    public long getAssignedId() {
        return AssignedId;
    }

    public void setAssignedId(long assignedId) {
        AssignedId = assignedId;
    }

    public String getAssignedUserName() {
        // Works the same way as getDueDate: a null name becomes "" and stays that way in the
        // field.
        if (AssignedUserName == null) {
            AssignedUserName = "";
        }
        return AssignedUserName;
    }

    public void setAssignedUserName(String assignedUserName) {
        AssignedUserName = assignedUserName;
    }

    public String getAssignedAvatar() {
        return AssignedAvatar;
    }

    public void setAssignedAvatar(String assignedAvatar) {
        AssignedAvatar = assignedAvatar;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public long getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(long ownerId) {
        OwnerId = ownerId;
    }

    public String getOwnerUserName() {
        return OwnerUserName;
    }

    public void setOwnerUserName(String ownerUserName) {
        OwnerUserName = ownerUserName;
    }

    public String getOwnerAvatar() {
        return OwnerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        OwnerAvatar = ownerAvatar;
    }

    /**
     * Returns the live list without a null guard, so after setFollowers(null) this returns null,
     * unlike getLabelColors.
     */
    public ArrayList<TaskFollowerModel> getFollowers() {
        return Followers;
    }

    public void setFollowers(ArrayList<TaskFollowerModel> followers) {
        Followers = followers;
    }

    public int getSubTaskCount() {
        return SubTaskCount;
    }

    public void setSubTaskCount(int subTaskCount) {
        SubTaskCount = subTaskCount;
    }

    public int getCompletedSubTaskCount() {
        return CompletedSubTaskCount;
    }

    public void setCompletedSubTaskCount(int completedSubTaskCount) {
        CompletedSubTaskCount = completedSubTaskCount;
    }

    public int getAttachmentCount() {
        return AttachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        AttachmentCount = attachmentCount;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }

    public long getProjectOwnerId() {
        return ProjectOwnerId;
    }

    public void setProjectOwnerId(long projectOwnerId) {
        ProjectOwnerId = projectOwnerId;
    }

    public List<String> getLabelColors() {
        // Replaces a null list with a new empty ArrayList kept in the field, so items a caller
        // adds to the returned list are kept.
        if (LabelColors == null) {
            LabelColors = new ArrayList<>();
        }
        return LabelColors;
    }

    public void setLabelColors(List<String> labelColors) {
        LabelColors = labelColors;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getParentTaskName() {
        return ParentTaskName;
    }

    public void setParentTaskName(String parentTaskName) {
        ParentTaskName = parentTaskName;
    }

    public int getVoteCount() {
        return VoteCount;
    }

    public void setVoteCount(int voteCount) {
        VoteCount = voteCount;
    }

    /**
     * Not set by the constructor, so this returns null until setProject is called; getWorkspace
     * behaves the same way.
     */
    public TaskProjectModel getProject() {
        return Project;
    }

    public void setProject(TaskProjectModel project) {
        Project = project;
    }

    public TaskWorkspaceModel getWorkspace() {
        return Workspace;
    }

    public void setWorkspace(TaskWorkspaceModel workspace) {
        Workspace = workspace;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
    }

    public long getCoverFileId() {
        return CoverFileId;
    }

    public void setCoverFileId(long coverFileId) {
        CoverFileId = coverFileId;
    }

    public boolean isPin() {
        return IsPin;
    }

    public void setPin(boolean pin) {
        IsPin = pin;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public boolean isTeamAdmin() {
        return IsTeamAdmin;
    }

    public void setTeamAdmin(boolean teamAdmin) {
        IsTeamAdmin = teamAdmin;
    }

    @Override
    public String toString() {
        // Returns the name as stored, so it can be null if setTaskName(null) was called; the
        // constructor's "" prevents that on a fresh object.
        return getTaskName();
    }

    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public void setCreateDateUnix(long createDateUnix) {
        CreateDateUnix = createDateUnix;
    }

    public long getCompleteDateUnix() {
        return CompleteDateUnix;
    }

    public void setCompleteDateUnix(long completeDateUnix) {
        CompleteDateUnix = completeDateUnix;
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

    // Lazily builds and caches the lower-case unsigned form of the task name
    public String getTaskNameUnsign() {
        // The cache is filled only while it is empty and a name exists. setTaskName does not clear
        // it, so once filled it keeps the form of the name it was built from. With an empty or
        // null TaskName the method returns the current TaskNameUnsign, which is "" on a fresh
        // object. toLowerCase here uses the default locale.
        if(TextUtils.isEmpty(TaskNameUnsign) && !TextUtils.isEmpty(TaskName)) {
            TaskNameUnsign = MyUtils.getUnsignedString(TaskName).toLowerCase();
        }
        return TaskNameUnsign;
    }
}
