/*
 * Chat room type codes 1 to 5, plus the string constant ROOM_TYPE_ID.
 */
package fensatec.myxteam.chat;

public class BoxType {

    public static final String ROOM_TYPE_ID = "ROOM_TYPE_ID";

    public static final int USER = 1;
    public static final int PROJECT = 2;
    public static final int WORKSPACE = 3;
    public static final int GROUP = 4;
    public static final int SUPPORT = 5;
}
