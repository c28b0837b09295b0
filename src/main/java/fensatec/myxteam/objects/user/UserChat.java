/*
 * Records one user's membership in a chat room: room id, user id, whether the user has left, and
 * the creation date as text. Accessors read and write the fields directly.
 */
package fensatec.myxteam.objects.user;

import java.io.Serializable;

public class UserChat implements Serializable {
    private int ChatRoomId;
    private int UserId;
    private boolean IsLeft;
    private String CreateDate;

    public boolean isIsLeft() {
        return IsLeft;
    }

    public void setIsLeft(boolean isLeft) {
        IsLeft = isLeft;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public int getChatRoomId() {
        return ChatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        ChatRoomId = chatRoomId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }
}
