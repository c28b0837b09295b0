package fensatec.myxteam.permission;

import fensatec.myxteam.objects.WorkspaceMemberModel;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.objects.task.TaskProjectModel;

import java.util.ArrayList;

/**
 * notes permission role of task.
 */
public class Permission {
    /**
     * deny.
     */
    public static final int DENY = 0;

    /**
     * only relate ship.
     */
    public static final int TASK_FOLLOWER = 1;

    /**
     * the assignee of task.
     */
    public static final int TASK_ASSIGNEE = 2;

    /**
     * the owner of task.
     */
    public static final int TASK_OWNER = 3;

    /**
     * the member of project.
     */
    public static final int PROJECT_MEMBER = 4;

    /**
     * the owner of project.
     */
    public static final int PROJECT_OWNER = 5;

    /**
     * tje team admin.
     */
    public static final int TEAM_ADMIN = 7;

    /**
     * the team owner.
     */
    public static final int TEAM_OWNER = 6;

    /**
     * String keys kept next to the role codes; no method in this class reads them.
     */
    public static final String IS_FOLLOWER = "IS_FOLLOWER";
    public static final String PROJECT_PERMISSION = "PROJECT_PERMISSION";
    public static final String TEAM_PERMISSION = "TEAM_PERMISSION";
    public static final String TASK_PERMISSION = "TASK_PERMISSION";
    /**
     * get the role of user with task.
     *
     * @param taskModel
     * @param userLoginId
     */
    public static int getRoleTASK(ProjectTaskModel taskModel, long userLoginId) {
        /**
         * case: user is team admin.
         * role: is the team admin.
         */
        if (taskModel.isTeamAdmin()) {
            // Checks run in order and the first match wins, so a team admin who also owns or
            // follows the task is reported as TEAM_ADMIN.
            return TEAM_ADMIN;
        }

        /**
         * case: user is the owner of task.
         * role: the owner of task.
         */
        if (taskModel.getOwnerId() == userLoginId) {
            return TASK_OWNER;
        }

        // An owner who is also the assignee is reported as TASK_OWNER, since that check comes
        // first.
        if (taskModel.getAssignedId() == userLoginId) {
            return TASK_ASSIGNEE;
        }

        // Expects a non-null follower list; this overload has no null or empty guard.
        for (TaskFollowerModel followerModel : taskModel.getFollowers()) {
            if (followerModel.getUserId() == userLoginId) {
                return TASK_FOLLOWER;
            }
        }

        return DENY;
    }

    /**
     * get the role of user with team.
     *
     * @param role
     */
    public static int getRoleTEAM(int role) {
        // Maps server codes to local roles, and the numbers differ: server 2 gives TEAM_ADMIN (7)
        // and server 3 gives TEAM_OWNER (6). Plain members and unknown codes both give DENY.
        switch (role) {
            case TeamPermissionApi.TEAM_ADMIN:
                return TEAM_ADMIN;
            case TeamPermissionApi.TEAM_OWNER:
                return TEAM_OWNER;
            case TeamPermissionApi.TEAM_MEMBER:
            case TeamPermissionApi.TEAM_DENY:
            default:
                return DENY;
        }
    }


    /**
     * get the role of user with project.
     *
     * @param projectModel
     * @param userLoginId
     */
    public static int getRolePROJECT(ProjectModel projectModel, long userLoginId) {
        /**
         * case: user is team admin/leader.
         * role: is the team admin/leader, unless a project role applies.
         */
        int role = projectModel.isTeamAdmin() ? TEAM_ADMIN : DENY;
        /**
         * case: user is the owner of project.
         * role: the owner of project.
         */
        if (projectModel.getOwnerId() == userLoginId) {
            // Project owner and member roles override team admin, which is only the fallback when
            // the user has no project role.
            return PROJECT_OWNER;
        }

        /**
         * is the user in the member list of project?
         *      - true: member of the project.
         */
        for (ProjectMemberModel member : projectModel.getMembers()) {
            if (member.getUserId() == userLoginId) {
                return PROJECT_MEMBER;
            }
        }
        // Either TEAM_ADMIN or DENY, as set before the owner and member checks.
        return role;
    }

    /**
     * get the role of user with project.
     *
     * @param taskModel
     * @param userLoginId
     */
    public static int getRolePROJECT(ProjectTaskModel taskModel, long userLoginId) {
        // A null task gives DENY without reading anything.
        if (taskModel == null) {
            return DENY;
        }

        int role = DENY;
        // With an attached project, owner and members come from it. Without one, the task's
        // project owner id and the task followers stand in.
        if (taskModel.getProject() != null) {
            TaskProjectModel projectModel = taskModel.getProject();
            /**
             * case: user is team admin/leader.
             * role: is the team admin/leader, unless a project role applies.
             */
            if (taskModel.isTeamAdmin()) {
                role = TEAM_ADMIN;
            }
            /**
             * case: user is the owner of project.
             * role: the owner of project.
             */
            if (projectModel.getOwnerId() == userLoginId) {
                return PROJECT_OWNER;
            }

            /**
             * is the user in the member list of project?
             *      - true: member of the project.
             */
            if (projectModel.getMembers() == null || projectModel.getMembers().size() <= 0) {
                // A null or empty member list leaves only the team-admin fallback.
                return role;
            }
            for (ProjectMemberModel member : projectModel.getMembers()) {
                if (member.getUserId() == userLoginId) {
                    return PROJECT_MEMBER;
                }
            }
        } else {
            /**
             * case: user is team admin/leader.
             * role: is the team admin/leader, unless a project role applies.
             */
            if (taskModel.isTeamAdmin()) {
                role = TEAM_ADMIN;
            }

            /**
             * case: user is the owner of Project.
             * role: the owner of project.
             */
            if (taskModel.getProjectOwnerId() == userLoginId) {
                return PROJECT_OWNER;
            }

            /**
             * get the list follower of task. is in list?
             *      - true: treated as member of the project.
             */
            if (taskModel.getFollowers() == null || taskModel.getFollowers().size() <= 0) {
                return role;
            }
            // In this branch a task follower counts as a project member.
            for (TaskFollowerModel member : taskModel.getFollowers()) {
                if (member.getUserId() == userLoginId) {
                    return PROJECT_MEMBER;
                }
            }
        }
        return role;
    }


    /**
     * get the role of user with team
     *
     * @param list member i workspace.
     */
    public static int getRoleTEAM(ArrayList<WorkspaceMemberModel> list, long userId) {
        // A null or empty list gives DENY, and null entries are skipped.
        if (list != null && list.size() > 0){
            for (int i=0; i < list.size(); i++){
                WorkspaceMemberModel member = list.get(i);
                if (member != null){
                    // A workspace member flagged admin maps to TEAM_OWNER, not TEAM_ADMIN.
                    if (member.getUserId() == userId && member.isAdmin()){
                        return TEAM_OWNER;
                    }
                }
            }
        }
        return DENY;
    }

    /**
     * get the role of user with team
     *
     * @param taskModel
     */
    public static int getRoleTEAM(ProjectTaskModel taskModel) {
        /**
         * case: user is team admin.
         * role: is the team admin.
         */
        if (taskModel != null)
        if (taskModel.isTeamAdmin()) {
            // A null task, or a non-admin one, gives DENY.
            return TEAM_ADMIN;
        }
        return DENY;
    }
}
