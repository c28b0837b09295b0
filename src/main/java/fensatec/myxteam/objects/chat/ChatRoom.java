/*
 * Serializable record of one room member. Room id and owner flag have no setters, so they come
 * only from the payload, while the user id, name, email and avatar can also be changed in code.
 */
package fensatec.myxteam.objects.chat;

import java.io.Serializable;

/**
 * One member of a chat room, as the room socket events return them.
 */
public class ChatRoom implements Serializable {
    private long ChatRoomId;
    private long UserId;
    private String UserName;
    private String Email;
    private String Avatar;
    /**
     * IsOwner is read through isIsOwner, a getter name that repeats the field's own prefix.
     */
    private boolean IsOwner;

    public long getChatRoomId() {
        return ChatRoomId;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public boolean isIsOwner() {
        return IsOwner;
    }
}
