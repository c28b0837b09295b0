/*
 * Holds three boolean results, HasPermission, ProjectDateOk and ParentTaskDateOk, each false until
 * set through its setter. Unlike the other task classes shown, it implements neither Serializable
 * nor Parcelable.
 */
package fensatec.myxteam.objects.task;

public class TaskPermission {

    private boolean HasPermission;
    private boolean ProjectDateOk;
    private boolean ParentTaskDateOk;

    public boolean isHasPermission() {
        return HasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        HasPermission = hasPermission;
    }

    public boolean isProjectDateOk() {
        return ProjectDateOk;
    }

    public void setProjectDateOk(boolean projectDateOk) {
        ProjectDateOk = projectDateOk;
    }

    public boolean isParentTaskDateOk() {
        return ParentTaskDateOk;
    }

    public void setParentTaskDateOk(boolean parentTaskDateOk) {
        ParentTaskDateOk = parentTaskDateOk;
    }
}
