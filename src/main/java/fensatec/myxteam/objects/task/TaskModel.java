/*
 * Holds the state of one task: its text, its project and section, dates, assignee and owner,
 * flags, and child lists of followers, logs, attachments, comments and sub-tasks, where sub-tasks
 * are TaskModel instances themselves. Each date is kept twice, as a string and as a long named
 * with a Unix suffix, and the two are set independently. getProjectTaskModelSimple copies a subset
 * into a ProjectTaskModel, and setAllSubTaskCompleted marks the direct children done. The class is
 * Serializable, so every non-null object it refers to must be Serializable too for an instance to
 * serialize.
 */
package fensatec.myxteam.objects.task;

import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.reminder.TaskReminder;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskModel implements Serializable {

    /**
     * Plain int codes 0, 1, -1 and -2, named for the task sets they select. Nothing in this class
     * limits a caller to these values.
     */
    public static final int GET_UNCOMPLETE_TASK = 0;
    public static final int GET_COMPLETE_TASK = 1;
    public static final int GET_ALL_TASK = -1;
    public static final int GET_OVER_DUE_DATE_TASK = -2;
    /**
     * Equals the default value of ParentTaskId, so a task whose parent was never set compares
     * equal to this constant.
     */
    public static final long PARENT_TASK_ID = 0;

    public static final String TASK_ID = "TASK_ID";
    public static final String TASK_NAME = "TASK_NAME";
    public static final String TASK_MODEL = "TASK_MODEL";
    /**
     * The field has the same simple name as its imported type. In an expression the name means
     * this field, and the accessors below write the type with its full package name.
     */
    private TaskReminder TaskReminder;

    //TASK INFO
    private long TaskId = 0;
    private String TaskName = "";
    private String Description = "";
    private String LabelColors;

    //TASK PROJECT INFO
    private TaskProjectModel Project;
    private long ProjectId = 0;
    private long SectionId = 0;
    private String SectionName = "";
    private TaskWorkspaceModel Workspace;

    /**
     * Each date below comes as a string and a long. Setting one does not update the other, so a
     * caller that changes a date must set both to keep them in step.
     */
    private String CreateDate = "";
    private long CreateDateUnix = 0;
    private boolean IsCompleted = false;
    private String CompleteDate = "";
    private long CompleteDateUnix = 0;
    private String StartDate = "";
    private long StartDateUnix = 0;
    private String DueDate = "";
    private long DueDateUnix = 0;
    private long ParentTaskId = 0;
    private int Order = 0;
    private long AssignedId = 0;
    private String AssignedName = "";
    private String AssignedAvatar = "";
    private long OwnerId = 0;
    private String OwnerName = "";
    private String OwnerAvatar = "";
    private boolean IsPin = false;
    /**
     * CoverFileId starts at 0 and CoverUrl at null; nothing in this class ties the two together.
     */
    private long CoverFileId;
    private String CoverUrl;
    private boolean IsTeamAdmin;

    /**
     * Each list starts empty, so its getter returns a non-null list unless a setter has passed
     * null. The setters keep the list they are given, so later changes to that list show up here.
     */
    private ArrayList<TaskFollowerModel> Followers = new ArrayList<>();
    private ArrayList<TaskLogModel> Logs = new ArrayList<>();
    private ArrayList<TaskAttachFileModel> AttachFiles = new ArrayList<>();
    private ArrayList<TaskCommentModel> Comments = new ArrayList<>();
    private ArrayList<TaskModel> SubTasks = new ArrayList<>();

    //CAN ADD SUB TASK
    private boolean isCanEditSubTask = false;
    /**
     * Both of these flags start false and change only through their setters; nothing in this class
     * derives them from other fields.
     */
    private boolean isAssignedNotAllowChange = false;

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

    public String getCompleteDate() {
        return CompleteDate;
    }

    public void setCompleteDate(String completeDate) {
        CompleteDate = completeDate;
    }

    public String getDueDate() {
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

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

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

    public ArrayList<TaskFollowerModel> getFollowers() {
        return Followers;
    }

    public void setFollowers(ArrayList<TaskFollowerModel> followers) {
        Followers = followers;
    }

    public ArrayList<TaskLogModel> getLogs() {
        return Logs;
    }

    public void setLogs(ArrayList<TaskLogModel> logs) {
        Logs = logs;
    }

    public ArrayList<TaskAttachFileModel> getAttachFiles() {
        return AttachFiles;
    }

    public void setAttachFiles(ArrayList<TaskAttachFileModel> attachFiles) {
        AttachFiles = attachFiles;
    }

    public ArrayList<TaskCommentModel> getComments() {
        return Comments;
    }

    public void setComments(ArrayList<TaskCommentModel> comments) {
        Comments = comments;
    }

    /**
     * A second accessor pair for the same IsCompleted field behind isCompleted and setCompleted,
     * so a change made through either pair is seen by both.
     */
    public boolean isIsCompleted() {
        return IsCompleted;
    }

    public void setIsCompleted(boolean completed) {
        IsCompleted = completed;
    }

    public String getAssignedName() {
        return AssignedName;
    }

    public void setAssignedName(String assignedName) {
        AssignedName = assignedName;
    }

    public String getAssignedAvatar() {
        return AssignedAvatar;
    }

    public void setAssignedAvatar(String assignedAvatar) {
        AssignedAvatar = assignedAvatar;
    }

    public long getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(long ownerId) {
        OwnerId = ownerId;
    }

    public String getOwnerName() {
        return OwnerName;
    }

    public void setOwnerName(String ownerName) {
        OwnerName = ownerName;
    }

    public String getOwnerAvatar() {
        return OwnerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        OwnerAvatar = ownerAvatar;
    }

    public ArrayList<TaskModel> getSubTasks() {
        return SubTasks;
    }

    public void setSubTasks(ArrayList<TaskModel> subTasks) {
        SubTasks = subTasks;
    }

    public String getSectionName() {
        return SectionName;
    }

    public void setSectionName(String sectionName) {
        SectionName = sectionName;
    }

    public String getLabelColors() {
        return LabelColors;
    }

    public void setLabelColors(String labelColors) {
        LabelColors = labelColors;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public boolean isPin() {
        return IsPin;
    }

    public void setPin(boolean pin) {
        IsPin = pin;
    }

    public boolean isCanEditSubTask() {
        return isCanEditSubTask;
    }

    public void setCanEditSubTask(boolean canEditSubTask) {
        isCanEditSubTask = canEditSubTask;
    }

    public fensatec.myxteam.reminder.TaskReminder getTaskReminder() {
        return TaskReminder;
    }

    public void setTaskReminder(fensatec.myxteam.reminder.TaskReminder taskReminder) {
        TaskReminder = taskReminder;
    }

    public boolean isTeamAdmin() {
        return IsTeamAdmin;
    }

    public void setTeamAdmin(boolean teamAdmin) {
        IsTeamAdmin = teamAdmin;
    }

    /**
     * Builds a new ProjectTaskModel from the id, completion flag, name, description and the
     * create, start and due dates in both forms. Complete date, owner, assignee, project, section,
     * flags and all lists are not copied. Strings are passed by reference, which is harmless
     * because Java strings are immutable.
     */
    public ProjectTaskModel getProjectTaskModelSimple() {
        ProjectTaskModel model = new ProjectTaskModel();
        model.setTaskId(getTaskId());
        model.setCompleted(isCompleted());
        model.setTaskName(getTaskName());
        model.setDescription(getDescription());
        model.setCreateDate(getCreateDate());
        model.setCreateDateUnix(getCreateDateUnix());
        model.setStartDate(getStartDate());
        model.setStartDateUnix(getStartDateUnix());
        model.setDueDate(getDueDate());
        model.setDueDateUnix(getDueDateUnix());

        return model;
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

    /**
     * Calls setCompleted(true) on each direct sub-task only. Sub-tasks of sub-tasks and this
     * task's own IsCompleted are left as they are, and a null or empty list does nothing. For
     * example, a task with two children and one grandchild ends with both children completed and
     * the grandchild unchanged.
     */
    public void setAllSubTaskCompleted() {
        if (getSubTasks() != null && getSubTasks().size() > 0) {
            for (int i = 0; i < getSubTasks().size(); i++) {
                getSubTasks().get(i).setCompleted(true);
            }
        }
    }

    public boolean isAssignedNotAllowChange() {
        return isAssignedNotAllowChange;
    }

    public void setAssignedNotAllowChange(boolean assignedNotAllowChange) {
        isAssignedNotAllowChange = assignedNotAllowChange;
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
}
