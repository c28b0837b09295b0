/*
 * Serializable chat message model whose setters clean incoming text and whose getters derive some
 * values. setUserName strips HTML, setRoomName URL-decodes, and setContent marks the message as a
 * location when its text matches a latitude/longitude check. For action messages, getContent does
 * not return the stored text; it builds text from the sender name, content and creation date at
 * read time, so setters may run in any order.
 */
package fensatec.myxteam.objects.chat;

import android.text.Html;

import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.RegexUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Message implements Serializable {

    private long UserId;
    private String UserName;
    private String Avatar, Content, CreateDate;
    private long RoomId, DataId;
    private int BoxTypeId;
    /**
     * All start false. isGroupDate is lowercase while the others are capitalized, which is why its
     * accessors are named isGroupDate() and setIsGroupDate().
     */
    private boolean IsFile, IsImage, IsAction, DesktopNotify, isGroupDate, IsDelete;
    /**
     * Set true by setContent on a coordinate match, or directly through setIsLocation.
     */
    private boolean IsLocation = false;
    /**
     * Starts as an empty string rather than null, so getAddress returns "" until an address is
     * assigned.
     */
    private String address = "";
    private String Link, OS, FileSize;
    private String FullImage, RoomName, GUID;
    private long ChatLogId;
    private boolean IsUploading = false;
    private boolean isDateString = false;

    /**
     * A static string constant, so it is excluded from instance serialization.
     */
    public static final String MESSAGE = "MESSAGE";

    public boolean isGroupDate() {
        return isGroupDate;
    }

    public void setIsGroupDate(boolean isGroupDate) {
        this.isGroupDate = isGroupDate;
    }

    public long getChatLogId() {
        return ChatLogId;
    }

    public void setChatLogId(long chatLogId) {
        ChatLogId = chatLogId;
    }

    public long getRoomId() {
        return RoomId;
    }

    public void setRoomId(long roomId) {
        RoomId = roomId;
    }

    public boolean isDesktopNotify() {
        return DesktopNotify;
    }

    public void setDesktopNotify(boolean desktopNotify) {
        DesktopNotify = desktopNotify;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public long getDataId() {
        return DataId;
    }

    public void setDataId(long dataId) {
        DataId = dataId;
    }

    public String getUserName() {
        return UserName;
    }

    /**
     * Html.fromHtml decodes markup, so "A &amp; B" is stored as "A & B" and tags are dropped. Any
     * exception is caught and printed, and the undecoded value is stored instead.
     */
    public void setUserName(String userName) {
        try {
            userName = Html.fromHtml(userName).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserName = userName;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public String getContent() {
        // Ordinary messages return the raw Content. Action messages call MyUtils.getMessage with
        // the UserName, Content and CreateDate fields read directly at call time.
        if (!IsAction)
            return Content;
        else
            return MyUtils.getMessage(UserName, Content, CreateDate);
    }

    public void setContent(String content) {
        Content = content;
        // Only ever sets the flag to true. A later setContent with non-coordinate text leaves an
        // earlier true in place.
        if (RegexUtils.isLatLong(content)) {
            setIsLocation(true);
        }
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public int getBoxTypeId() {
        return BoxTypeId;
    }

    public void setBoxTypeId(int boxTypeId) {
        BoxTypeId = boxTypeId;
    }

    public boolean isIsFile() {
        return IsFile;
    }

    public void setIsFile(boolean isFile) {
        IsFile = isFile;
    }

    public boolean isIsImage() {
        return IsImage;
    }

    public void setIsImage(boolean isImage) {
        IsImage = isImage;
    }

    public boolean isAction() {
        return IsAction;
    }

    public void setAction(boolean isAction) {
        IsAction = isAction;
    }

    public String getFullImage() {
        return FullImage;
    }

    public void setFullImage(String fullImage) {
        FullImage = fullImage;
    }

    public boolean isIsUploading() {
        return IsUploading;
    }

    public void setIsUploading(boolean isUploading) {
        IsUploading = isUploading;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String roomName) {
        try {
            // Decodes URL form as UTF-8, so "Team%20A" and "Team+A" both become "Team A". If
            // decoding fails, the stack trace is printed and the raw string is stored.
            roomName = URLDecoder.decode(roomName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RoomName = roomName;
    }

    public boolean isDateString() {
        return isDateString;
    }

    public void setIsDateString(boolean isDateString) {
        this.isDateString = isDateString;
    }

    /**
     * Replaces null with "" and stores it, so this getter never returns null, even after
     * setGUID(null).
     */
    public String getGUID() {
        if (GUID == null)
            GUID = "";
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getFileSize() {
        return FileSize;
    }

    public void setFileSize(String fileSize) {
        FileSize = fileSize;
    }

    public boolean isLocation() {
        return IsLocation;
    }

    public void setIsLocation(boolean isLocation) {
        IsLocation = isLocation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isDelete() {
        return IsDelete;
    }

    public void setDelete(boolean delete) {
        IsDelete = delete;
    }
}
