/*
 * Role codes used by the server; Permission.getRoleTEAM(int) maps them to local values, so server
 * admin 2 becomes 7.
 */
package fensatec.myxteam.permission;

/**
 * notes permission api to server.
 */

public class TeamPermissionApi {
    public static final int TEAM_DENY = 0;
    public static final int TEAM_MEMBER = 1;
    public static final int TEAM_ADMIN = 2;
    public static final int TEAM_OWNER = 3;
    public TeamPermissionApi() {
        super();
    }
}
