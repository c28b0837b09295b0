/*
 * Serializable, fully mutable record of one task follower's id, name, email and avatar. Every
 * field has both a getter and a setter, so a follower can be built in code as well as parsed.
 */
package fensatec.myxteam.objects.task;

import java.io.Serializable;

/**
 * A user who follows a task.
 */
public class TaskFollowerModel implements Serializable {
    private long UserId;
    private String UserName;
    private String Email;
    private String Avatar;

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
}
