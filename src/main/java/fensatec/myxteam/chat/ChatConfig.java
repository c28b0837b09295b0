/*
 * Chat constants: container ids 0 to 3, server base URLs, key names for the user id, password and
 * socket URL, and the OS name.
 */
package fensatec.myxteam.chat;

public class ChatConfig {
    public static final int CONTAINER_TEST = 0;
    public static final int CONTAINER_ATACH = 1;
    public static final int CONTAINER_CHAT = 2;
    public static final int CONTAINER_AVATAR = 3;

    /**
     * The release and debug URLs hold the same address, so both builds use one server.
     */
    public static final String SERVER_RELEASE = "http://chat.example:3000/";
    public static final String SERVER_DEBUG = "http://chat.example:3000/";

    public static final String USER_ID = "USER_ID";
    public static final String USER_PASSWORD = "USER_PASSWORD";
    public static final String SOCKET_URL = "SOCKET_URL";

    public static final String OS = "Android";
}
