/*
 * Serializable summary of a chat room and its latest message: room ids and name, the last sender,
 * the content and a favorite flag. Setters decode the room name from URL form and the user name
 * from HTML. getChatRoomName, getLastReceived and getUserName replace missing values with "" and
 * store the replacement back. getContent never returns the stored text directly; it always formats
 * it with MyUtils.getMessage together with the sender name and last-received value.
 */
package fensatec.myxteam.objects.chat;

import android.text.Html;
import android.text.TextUtils;

import fensatec.myxteam.utils.MyUtils;

import java.io.Serializable;
import java.net.URLDecoder;

public class RecentChatRoom implements Serializable {

    private long ChatRoomId;
    private int RoomTypeId;
    private long DataId, ChatLogId;
    private String ChatRoomName, ChatRoomAvatar, LastReceived;
    private long UserId;
    /**
     * Starts as "", so getUserName and getContent see an empty name until setUserName runs.
     */
    private String UserName = "";
    /**
     * IsFile is a String here, not a boolean as in Message, so callers compare text rather than
     * test a flag.
     */
    private String UserAvatar, IsFile, Content;
    /**
     * Lowercase name with plain accessors, starting at 0.
     */
    private long logNumber;
    /**
     * Explicitly false until setFavorite is called.
     */
    private boolean isFavorite = false;
    private boolean IsDelete;

    public static final String RECENT_CHAT_ROOM = "RECENT_CHAT_ROOM";
    public static final String RECENT_CHAT_ROOM_ID = "RECENT_CHAT_ROOM_ID";
    public static final String RECENT_CHAT_ROOM_NAME = "RECENT_CHAT_ROOM_NAME";
    public static final String IS_FAVORITE = "";

    public long getChatRoomId() {
        return ChatRoomId;
    }

    public void setChatRoomId(long chatRoomId) {
        ChatRoomId = chatRoomId;
    }

    public int getRoomTypeId() {
        return RoomTypeId;
    }

    public void setRoomTypeId(int roomTypeId) {
        RoomTypeId = roomTypeId;
    }

    public long getDataId() {
        return DataId;
    }

    public void setDataId(long dataId) {
        DataId = dataId;
    }

    public String getChatRoomName() {
        // TextUtils.isEmpty treats both null and "" as empty, so either becomes "" and is written
        // back to the field.
        if (TextUtils.isEmpty(ChatRoomName))
            ChatRoomName = "";
        return ChatRoomName;
    }

    public void setChatRoomName(String chatRoomName) {
        try {
            // URL-decoded as UTF-8, for example "Room%201" becomes "Room 1". A decoding exception
            // is caught and printed, and the undecoded string is kept.
            chatRoomName = URLDecoder.decode(chatRoomName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ChatRoomName = chatRoomName;
    }

    public String getChatRoomAvatar() {
        return ChatRoomAvatar;
    }

    public void setChatRoomAvatar(String chatRoomAvatar) {
        ChatRoomAvatar = chatRoomAvatar;
    }

    public String getLastReceived() {
        // Normalizes null to "" and keeps it, so later reads and getContent see "".
        if (LastReceived == null)
            LastReceived = "";
        return LastReceived;
    }

    public void setLastReceived(String lastReceived) {
        LastReceived = lastReceived;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public String getUserName() {
        // Converts null or empty to "" and writes it back to the field before returning.
        if (TextUtils.isEmpty(UserName))
            UserName = "";
        return UserName;
    }

    public void setUserName(String userName) {
        try {
            // HTML entities and tags are decoded or removed before storing. If decoding throws,
            // the raw argument is stored instead.
            userName = Html.fromHtml(userName).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserName = userName;
    }

    public String getUserAvatar() {
        return UserAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        UserAvatar = userAvatar;
    }

    public String getIsFile() {
        return IsFile;
    }

    public void setIsFile(String isFile) {
        IsFile = isFile;
    }

    public String getContent() {
        // Passes the fields directly rather than through their getters. Until a getter has
        // normalized them, LastReceived can still be null when it reaches MyUtils.getMessage.
        return MyUtils.getMessage(UserName, Content, LastReceived);
    }

    public void setContent(String content) {
        Content = content;
    }

    public long getLogNumber() {
        return logNumber;
    }

    public void setLogNumber(long logNumber) {
        this.logNumber = logNumber;
    }

    public long getChatLogId() {
        return ChatLogId;
    }

    public void setChatLogId(long chatLogId) {
        ChatLogId = chatLogId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isDelete() {
        return IsDelete;
    }

    public void setDelete(boolean delete) {
        IsDelete = delete;
    }
}
