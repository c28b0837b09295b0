package fensatec.myxteam.objects.chat;

/**
 * Payload of the socket events that tell a user came online or went offline.
 */
public class UserOnOffline {
    /**
     * The only field; which socket event arrived tells online from offline.
     */
    private long UserId;

    public long getUserId() {
        return UserId;
    }
}
