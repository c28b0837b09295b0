/*
 * Serializable payload with a mention value, a mark type and an item id, plus a shared key string.
 */
package fensatec.myxteam.objects.notify;

import java.io.Serializable;

public class Socket12  implements Serializable {


    public static final String NOTIFY_SOCKET = "NOTIFY_SOCKET";

    /**
     * An int, not a boolean: isMention returns the raw number, so callers compare it themselves.
     */
    private int IsMention;

    private int MarkType;

    /**
     * Unlike the other payloads here, the item id is a String.
     */
    private String ItemId;

    public int isMention() {
        return IsMention;
    }

    public void setMention(int mention) {
        IsMention = mention;
    }

    public int getMarkType() {
        return MarkType;
    }

    public void setMarkType(int markType) {
        MarkType = markType;
    }

    public String getItemId() {
        return ItemId;
    }

    public void setItemId(String itemId) {
        ItemId = itemId;
    }
}
