package fensatec.myxteam.objects.chat;

/**
 * A user's settings for one chat room.
 */
public class ConfigUserRoom {
    private boolean IsPushNotify;

    /**
     * Whether push notifications are on for this room; only the payload sets it.
     */
    public boolean getIsPushNotify() {
        return IsPushNotify;
    }
}
