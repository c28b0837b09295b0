/*
 * Serializable comment record that forms a tree: each comment holds its replies in Childs.
 * Content, like count and liked flag can be changed in code, while ids, author and dates come only
 * from the payload. isAnimate travels with the object but is never part of the reply.
 */
package fensatec.myxteam.objects.comment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A comment on a task; Childs holds its replies and is never null.
 */
public class TaskCommentModel implements Serializable {
    private long CommentId;
    private long TaskId;
    private long UserId;
    private String UserName;
    private String Avatar;
    private String Content;
    private String CreateDate;
    /**
     * CreateDateUnix is a numeric time stamp kept beside the text CreateDate; nothing here keeps
     * the two in step.
     */
    private long CreateDateUnix;
    private long ReplyToId;
    /**
     * LikeCount and IsLiked have separate setters, so a like toggle must update both or the count
     * and the flag disagree.
     */
    private int LikeCount;
    private boolean IsLiked;
    private String Address;
    private ArrayList<TaskCommentModel> Childs = new ArrayList<>();

    /**
     * Display state only, not part of the payload.
     */
    private boolean isAnimate;

    public long getCommentId() {
        return CommentId;
    }

    public long getTaskId() {
        return TaskId;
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

    public void setContent(String content) {
        Content = content;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public long getReplyToId() {
        return ReplyToId;
    }

    public int getLikeCount() {
        return LikeCount;
    }

    public void setLikeCount(int likeCount) {
        LikeCount = likeCount;
    }

    public boolean isLiked() {
        return IsLiked;
    }

    public void setLiked(boolean liked) {
        IsLiked = liked;
    }

    public String getAddress() {
        return Address;
    }

    /**
     * Returns the live list, not a copy: adding or removing replies through it changes this
     * comment directly.
     */
    public ArrayList<TaskCommentModel> getChilds() {
        return Childs;
    }

    public boolean isAnimate() {
        return isAnimate;
    }

    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }
}
