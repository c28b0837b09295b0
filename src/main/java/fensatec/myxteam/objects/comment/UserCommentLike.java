/*
 * Read-only record of one liker's name, email and avatar, filled only from the payload, since it
 * has no setters.
 */
package fensatec.myxteam.objects.comment;

/**
 * A user who liked a comment.
 */
public class UserCommentLike {
    private String UserName;
    private String Email;
    private String Avatar;

    public String getUserName() {
        return UserName;
    }

    public String getEmail() {
        return Email;
    }

    public String getAvatar() {
        return Avatar;
    }
}
