/*
 * Serializable holder of four independent boolean settings, each with a plain getter and setter
 * that do no validation. Every flag starts false until its setter runs. There is no explicit
 * serialVersionUID, so Java derives one from the class structure, and adding, removing or renaming
 * a field makes previously serialized instances unreadable.
 */
package fensatec.myxteam.objects;

import java.io.Serializable;

public class CorpConfig implements Serializable {

    private boolean OnlyAdminCreateProject;
    private boolean InviteAutoAccept;
    private boolean AssignedNotAllowChange;
    private boolean MemberCanMoveTask;

    public boolean isOnlyAdminCreateProject() {
        return OnlyAdminCreateProject;
    }

    public void setOnlyAdminCreateProject(boolean OnlyAdminCreateProject) {
        this.OnlyAdminCreateProject = OnlyAdminCreateProject;
    }

    public boolean isInviteAutoAccept() {
        return InviteAutoAccept;
    }

    public void setInviteAutoAccept(boolean InviteAutoAccept) {
        this.InviteAutoAccept = InviteAutoAccept;
    }

    public boolean isAssignedNotAllowChange() {
        return AssignedNotAllowChange;
    }

    public void setAssignedNotAllowChange(boolean AssignedNotAllowChange) {
        this.AssignedNotAllowChange = AssignedNotAllowChange;
    }

    public boolean isMemberCanMoveTask() {
        return MemberCanMoveTask;
    }

    public void setMemberCanMoveTask(boolean MemberCanMoveTask) {
        this.MemberCanMoveTask = MemberCanMoveTask;
    }
}
