/*
 * Adds one String field, null until set, to the members inherited from UserNotifyLog.
 */
package fensatec.myxteam.objects.notify;

public class Socket7  extends UserNotifyLog{

    private String RawAction;

    public String getRawAction() {
        return RawAction;
    }

    public void setRawAction(String rawAction) {
        RawAction = rawAction;
    }

}
