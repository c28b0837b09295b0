/*
 * Menu identifiers as int constants: MENU_MY_TASK through MENU_PROJECT run 0 to 5, while
 * MENU_DEFAULT and MENU_NONE are both -1, so a comparison cannot tell those two apart.
 */
package fensatec.myxteam.objects;

public class ControlMenu {

    public static final int MENU_DEFAULT = -1;
    public static final int MENU_MY_TASK = 0;
    public static final int MENU_TIMELINE = 1;
    public static final int MENU_INBOX = 2;
    public static final int MENU_FOR_MEMBER = 3;
    public static final int MENU_FOR_FOLLOWER = 4;
    public static final int MENU_PROJECT = 5;
    public static final int MENU_NONE = -1;


}
