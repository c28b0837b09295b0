/*
 * Read-only record of one chat message. There are getters only, so its values come solely from the
 * payload written into these fields.
 */
package fensatec.myxteam.objects.chat;

/**
 * One entry of a chat room's history.
 */
public class ChatLog {
    private long ChatLogId;
    private long ChatRoomId;
    private long UserId;
    private String UserName;
    private String Avatar;
    private String Content;
    /**
     * CreateDate is kept as the raw text from the payload and is not parsed here.
     */
    private String CreateDate;
    /**
     * IsFile, IsImage and IsAction are separate flags, and nothing here keeps them exclusive, so a
     * reader has to check each one.
     */
    private boolean IsFile;
    private boolean IsImage;
    private boolean IsAction;
    private String FullImage;

    public long getChatLogId() {
        return ChatLogId;
    }

    public long getChatRoomId() {
        return ChatRoomId;
    }

    public long getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public String getContent() {
        return Content;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public boolean isIsFile() {
        return IsFile;
    }

    public boolean isIsImage() {
        return IsImage;
    }

    public boolean isAction() {
        return IsAction;
    }

    public String getFullImage() {
        return FullImage;
    }
}
