/*
 * A serializable data holder for one task as shown to a user. It holds the task's ids and names,
 * its project, section and parent, its assignee and owner with their avatars, its dates as
 * strings, a completion flag, counters, followers and label colour strings. Each getter returns
 * the stored field and each setter overwrites it, with no checks and no derived values. Because it
 * implements Serializable, Java serialization also walks the Followers list, so every
 * TaskFollowerModel in it must be serializable too, or writing the object throws
 * NotSerializableException.
 */
package fensatec.myxteam.objects.user;

import fensatec.myxteam.objects.task.TaskFollowerModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserTaskModel implements Serializable {

    private long TaskId;

    private String TaskName;

    private String Description;

    private long ProjectId;

    private String ProjectName;
    /**
     * The dates are kept as plain strings and are never parsed here, so their format is whatever
     * the code that fills them uses.
     */
    private String CreateDate;

    /**
     * One field is read and written by two accessor pairs, isCompleted/setCompleted and
     * isIsCompleted/setIsCompleted, so a change through either pair shows in both.
     */
    private boolean IsCompleted;
    private String CompleteDate;
    private String DueDate;
    /**
     * The ids are primitive longs, so an unset id reads 0 rather than null; callers cannot tell
     * "never set" from an explicit 0.
     */
    private long ParentTaskId;
    private long AssignedId;
    private String AssignedName;
    private String AssignedAvatar;
    private long OwnerId;
    private String OwnerName;
    private String OwnerAvatar;
    private int Order;
    private long SectionId;
    private String SectionName;
    /**
     * It starts as an empty list, so getFollowers returns non-null until setFollowers stores
     * something else, which may be null.
     */
    private ArrayList<TaskFollowerModel> Followers = new ArrayList<>();

    /**
     * These counters are independent ints; nothing here keeps CompletedSubTaskCount at or below
     * SubTaskCount.
     */
    private int SubTaskCount;
    private int CompletedSubTaskCount;
    private int AttachmentCount;
    private int CommentCount;
    /**
     * It has no initialiser, so getLabelColors returns null until setLabelColors is called.
     */
    private List<String> LabelColors;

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

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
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

    public long getSectionId() {
        return SectionId;
    }

    public void setSectionId(long sectionId) {
        SectionId = sectionId;
    }

    public String getSectionName() {
        return SectionName;
    }

    public void setSectionName(String sectionName) {
        SectionName = sectionName;
    }

    /**
     * This returns the same field as isCompleted().
     */
    public boolean isIsCompleted() {
        return IsCompleted;
    }

    /**
     * This writes the same field as setCompleted, so the last call of either one wins.
     */
    public void setIsCompleted(boolean isCompleted) {
        IsCompleted = isCompleted;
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

    /**
     * It returns the live list, not a copy, so a caller that adds or removes followers changes
     * this model directly.
     */
    public ArrayList<TaskFollowerModel> getFollowers() {
        return Followers;
    }

    /**
     * The list reference is stored as given; later changes the caller makes to that list show up
     * here.
     */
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

    public List<String> getLabelColors() {
        return LabelColors;
    }

    public void setLabelColors(List<String> labelColors) {
        LabelColors = labelColors;
    }

}
