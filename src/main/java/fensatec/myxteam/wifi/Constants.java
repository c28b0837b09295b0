/*
 * Holds Android's connectivity-change action string and three labels for no connection, Wi-Fi or
 * mobile.
 */
package fensatec.myxteam.wifi;

public class Constants {

    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String NOT_CONNECT = "NOT_CONNECT";
    public static final String CONNECT_TO_WIFI = "WIFI";
    public static final String CONNECT_TO_MOBILE = "MOBILE";

}
