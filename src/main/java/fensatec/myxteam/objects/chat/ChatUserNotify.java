/*
 * Serializable per-room notification record holding room, type and data ids, a log count and the
 * last-received value as a string. Accessors simply store and return values.
 */
package fensatec.myxteam.objects.chat;

import java.io.Serializable;

public class ChatUserNotify implements Serializable {

    private long ChatRoomId;
    private long RoomTypeId;
    private long DataId;
    /**
     * A long, like the ids. It starts at 0 and has no setter-side bounds, so negative values are
     * accepted.
     */
    private long LogNumber;
    private String LastReceive;

    /**
     * Static, so it belongs to the class and is never written out when an instance is serialized.
     */
    public static final String LIST_CHAT_USER_NOTIFY = "LIST_CHAT_USER_NOTIFY";

    public long getChatRoomId() {
        return ChatRoomId;
    }

    public void setChatRoomId(long chatRoomId) {
        ChatRoomId = chatRoomId;
    }

    public long getRoomTypeId() {
        return RoomTypeId;
    }

    public void setRoomTypeId(long roomTypeId) {
        RoomTypeId = roomTypeId;
    }

    public long getDataId() {
        return DataId;
    }

    public void setDataId(long dataId) {
        DataId = dataId;
    }

    public long getLogNumber() {
        return LogNumber;
    }

    public void setLogNumber(long logNumber) {
        LogNumber = logNumber;
    }

    public String getLastReceive() {
        return LastReceive;
    }

    public void setLastReceive(String lastReceive) {
        LastReceive = lastReceive;
    }

}
