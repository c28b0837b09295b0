/*
 * Holds one user's notification choices as independent boolean flags, laid out in Task, Project
 * and ProjectOwnerTask groups plus TaskReminder. It has no logic: each flag has an is-getter and a
 * setter, nothing ties flags together, and a new instance starts with every flag false and UserID
 * 0. Unlike the socket payloads in this package, it does not implement Serializable.
 */
package fensatec.myxteam.objects.notify;

public class UserNotifySettingModel {

    /**
     * Public, so it can be read or written directly as well as through getUserID and setUserID;
     * both ways touch the same field.
     */
    public long UserID;
    //Task
        //Phan cong cho task
        private boolean TaskAssigned;
        /**
         * The task group starts with TaskAssigned just above; each flag in it is stored without
         * validation.
         */
        private boolean TaskFollow;

        private boolean TaskModified;
        private boolean TaskHasComment;
        private boolean TaskHasAttachment;
        private boolean TaskCompleted;
        private boolean TaskDeleted;




    //Project

        private boolean ProjectModified;
        /**
         * The project group starts with ProjectModified just above; these flags sit beside the
         * task ones with no link between them.
         */
        private boolean ProjectArchived;
        private boolean ProjectMemberAdd;
        private boolean ProjectMemberRemove;

        private boolean ProjectOwnerTaskModified;
        private boolean ProjectOwnerTaskAssigned;
        /**
         * One flag covers added, completed and deleted tasks together, so this model cannot switch
         * those three apart.
         */
        private boolean ProjectOwnerTaskAddedCompletedDeleted;
        private boolean ProjectOwnerTaskHasComment;
        private boolean ProjectOwnerTaskHasAttachment;

    /**
     * Sits outside the indented groups but is a boolean like the rest and is false until set.
     */
    private boolean TaskReminder;


    /**
     * Accessor names keep the field's capital ID, so the getter is getUserID rather than the
     * getUserId used by the socket payloads.
     */
    public long getUserID() {
        return UserID;
    }

    public void setUserID(long userID) {
        UserID = userID;
    }

    /**
     * Each is-getter returns its flag unchanged, and setting one flag never changes another, so
     * any combination of flags is accepted.
     */
    public boolean isTaskAssigned() {
        return TaskAssigned;
    }

    public void setTaskAssigned(boolean taskAssigned) {
        TaskAssigned = taskAssigned;
    }

    public boolean isTaskFollow() {
        return TaskFollow;
    }

    public void setTaskFollow(boolean taskFollow) {
        TaskFollow = taskFollow;
    }

    public boolean isTaskModified() {
        return TaskModified;
    }

    public void setTaskModified(boolean taskModified) {
        TaskModified = taskModified;
    }

    public boolean isTaskHasComment() {
        return TaskHasComment;
    }

    public void setTaskHasComment(boolean taskHasComment) {
        TaskHasComment = taskHasComment;
    }

    public boolean isTaskHasAttachment() {
        return TaskHasAttachment;
    }

    public void setTaskHasAttachment(boolean taskHasAttachment) {
        TaskHasAttachment = taskHasAttachment;
    }

    public boolean isTaskCompleted() {
        return TaskCompleted;
    }

    public void setTaskCompleted(boolean taskCompleted) {
        TaskCompleted = taskCompleted;
    }

    public boolean isTaskDeleted() {
        return TaskDeleted;
    }

    public void setTaskDeleted(boolean taskDeleted) {
        TaskDeleted = taskDeleted;
    }

    public boolean isProjectModified() {
        return ProjectModified;
    }

    public void setProjectModified(boolean projectModified) {
        ProjectModified = projectModified;
    }

    public boolean isProjectArchived() {
        return ProjectArchived;
    }

    public void setProjectArchived(boolean projectArchived) {
        ProjectArchived = projectArchived;
    }

    public boolean isProjectMemberAdd() {
        return ProjectMemberAdd;
    }

    public void setProjectMemberAdd(boolean projectMemberAdd) {
        ProjectMemberAdd = projectMemberAdd;
    }

    public boolean isProjectMemberRemove() {
        return ProjectMemberRemove;
    }

    public void setProjectMemberRemove(boolean projectMemberRemove) {
        ProjectMemberRemove = projectMemberRemove;
    }

    public boolean isProjectOwnerTaskModified() {
        return ProjectOwnerTaskModified;
    }

    public void setProjectOwnerTaskModified(boolean projectOwnerTaskModified) {
        ProjectOwnerTaskModified = projectOwnerTaskModified;
    }

    public boolean isProjectOwnerTaskAssigned() {
        return ProjectOwnerTaskAssigned;
    }

    public void setProjectOwnerTaskAssigned(boolean projectOwnerTaskAssigned) {
        ProjectOwnerTaskAssigned = projectOwnerTaskAssigned;
    }

    public boolean isProjectOwnerTaskAddedCompletedDeleted() {
        return ProjectOwnerTaskAddedCompletedDeleted;
    }

    public void setProjectOwnerTaskAddedCompletedDeleted(boolean projectOwnerTaskAddedCompletedDeleted) {
        ProjectOwnerTaskAddedCompletedDeleted = projectOwnerTaskAddedCompletedDeleted;
    }

    public boolean isProjectOwnerTaskHasComment() {
        return ProjectOwnerTaskHasComment;
    }

    public void setProjectOwnerTaskHasComment(boolean projectOwnerTaskHasComment) {
        ProjectOwnerTaskHasComment = projectOwnerTaskHasComment;
    }

    public boolean isProjectOwnerTaskHasAttachment() {
        return ProjectOwnerTaskHasAttachment;
    }

    public void setProjectOwnerTaskHasAttachment(boolean projectOwnerTaskHasAttachment) {
        ProjectOwnerTaskHasAttachment = projectOwnerTaskHasAttachment;
    }

    public boolean isTaskReminder() {
        return TaskReminder;
    }

    public void setTaskReminder(boolean taskReminder) {
        TaskReminder = taskReminder;
    }
}
