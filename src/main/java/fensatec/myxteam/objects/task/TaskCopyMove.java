/*
 * Carries the settings for copying or moving one task as a Parcelable, so it can be passed between
 * Android components. The constructor fixes the task, its parent, the user and the current
 * project, team and section. teamId, sectionId, projectId and the two copy flags are filled in
 * later through setters. writeToParcel and the Parcel constructor must handle the thirteen fields
 * in exactly the same order and types, and CREATOR rebuilds instances through that constructor.
 */
package fensatec.myxteam.objects.task;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskCopyMove implements Parcelable {

    public static final String TASK_COPY_MOVE = "TASK_COPY_MOVE";

    /**
     * isOnlyCopy comes from the constructor and is a separate field from isCopy, which starts
     * false and changes only through setCopy.
     */
    private boolean isOnlyCopy = false;
    private long taskId;
    private long parentTaskId;
    private boolean isSubTaskBefore;
    private long userId;

    /**
     * These three start at 0 because the constructor does not take them; they change only through
     * their setters.
     */
    private long teamId;
    private long sectionId;
    private long projectId;

    /**
     * Set by the constructor from the caller's values; setters can still change them later.
     */
    private long currentProjectId;
    private long currentTeamId;
    private long currentSectionId;

    private boolean isCopy;
    private boolean copyMembers;

    /**
     * Leaves teamId, sectionId, projectId, isCopy and copyMembers at their defaults (0 or false).
     */
    public TaskCopyMove(boolean isOnlyCopy, long userId, long taskId, long parentTaskId, boolean isSubTaskBefore, long currentProjectId,
                        long currentTeamId, long currentSectionId) {
        this.isOnlyCopy = isOnlyCopy;
        this.userId = userId;
        this.taskId = taskId;
        this.parentTaskId = parentTaskId;
        this.isSubTaskBefore = isSubTaskBefore;
        this.currentProjectId = currentProjectId;
        this.currentTeamId = currentTeamId;
        this.currentSectionId = currentSectionId;
    }

    public boolean isOnlyCopy() {
        return isOnlyCopy;
    }

    public void setOnlyCopy(boolean onlyCopy) {
        isOnlyCopy = onlyCopy;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getParentTaskId() {
        return parentTaskId;
    }

    public void setParentTaskId(long parentTaskId) {
        this.parentTaskId = parentTaskId;
    }

    public boolean isSubTaskBefore() {
        return isSubTaskBefore;
    }

    public void setSubTaskBefore(boolean subTaskBefore) {
        isSubTaskBefore = subTaskBefore;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public boolean isCopy() {
        return isCopy;
    }

    public void setCopy(boolean copy) {
        isCopy = copy;
    }

    public boolean isCopyMembers() {
        return copyMembers;
    }

    public void setCopyMembers(boolean copyMembers) {
        this.copyMembers = copyMembers;
    }

    public long getCurrentProjectId() {
        return currentProjectId;
    }

    public void setCurrentProjectId(long currentProjectId) {
        this.currentProjectId = currentProjectId;
    }

    public long getCurrentTeamId() {
        return currentTeamId;
    }

    public void setCurrentTeamId(long currentTeamId) {
        this.currentTeamId = currentTeamId;
    }

    public long getCurrentSectionId() {
        return currentSectionId;
    }

    public void setCurrentSectionId(long currentSectionId) {
        this.currentSectionId = currentSectionId;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 for true and 0 for false. The sequence of writes
     * defines the parcel layout, so any new field must go in at the same position here and in the
     * Parcel constructor, or every later read gets shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isOnlyCopy ? (byte) 1 : (byte) 0);
        dest.writeLong(this.currentProjectId);
        dest.writeLong(this.currentTeamId);
        dest.writeLong(this.currentSectionId);
        dest.writeLong(this.userId);
        dest.writeLong(this.taskId);
        dest.writeLong(this.parentTaskId);
        dest.writeByte(this.isSubTaskBefore ? (byte) 1 : (byte) 0);
        dest.writeLong(this.teamId);
        dest.writeLong(this.sectionId);
        dest.writeLong(this.projectId);
        dest.writeByte(this.isCopy ? (byte) 1 : (byte) 0);
        dest.writeByte(this.copyMembers ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them; any nonzero byte becomes
     * true. It is protected, so outside this package and its subclasses, parcels are turned back
     * into instances through CREATOR.
     */
    protected TaskCopyMove(Parcel in) {
        this.isOnlyCopy = in.readByte() != 0;
        this.currentProjectId = in.readLong();
        this.currentTeamId = in.readLong();
        this.currentSectionId = in.readLong();
        this.userId = in.readLong();
        this.taskId = in.readLong();
        this.parentTaskId = in.readLong();
        this.isSubTaskBefore = in.readByte() != 0;
        this.teamId = in.readLong();
        this.sectionId = in.readLong();
        this.projectId = in.readLong();
        this.isCopy = in.readByte() != 0;
        this.copyMembers = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field to unparcel the class. newArray returns an array
     * of the requested size filled with nulls.
     */
    public static final Parcelable.Creator<TaskCopyMove> CREATOR = new Parcelable.Creator<TaskCopyMove>() {
        @Override
        public TaskCopyMove createFromParcel(Parcel source) {
            return new TaskCopyMove(source);
        }

        @Override
        public TaskCopyMove[] newArray(int size) {
            return new TaskCopyMove[size];
        }
    };
}
