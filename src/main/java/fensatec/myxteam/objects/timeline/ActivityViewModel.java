/*
 * Holds one timeline activity entry: who acted, on which task and project, when, the action text,
 * label colors, and an object string that can be a file address. Most accessors pass fields
 * through unchanged. getObjectForViewGallery is the one method that rewrites state: it strips a
 * thumbnail marker from Object and stores the result back.
 */
package fensatec.myxteam.objects.timeline;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityViewModel implements Serializable {
    private int TypeId;
    private long ItemId;
    private long UserId;
    private String UserName;
    private String Avatar;
    private long TaskId;
    private String TaskName;
    private long ProjectId;
    private String ProjectName;
    /**
     * CreateDate is kept as text and CreateDateUnix as a number. The two are set separately, and
     * this class never derives one from the other.
     */
    private String CreateDate;
    private String Action;
    private String Object;
    private boolean IsFile;
    /**
     * Starts as an empty list, so getLabelColors returns a non-null list unless setLabelColors is
     * given null.
     */
    private List<String> LabelColors = new ArrayList<>();
    private long CreateDateUnix;

    public int getTypeId() {
        return TypeId;
    }

    public void setTypeId(int typeId) {
        TypeId = typeId;
    }

    public long getItemId() {
        return ItemId;
    }

    public void setItemId(long itemId) {
        ItemId = itemId;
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

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public long getTaskId() {
        return TaskId;
    }

    public void setTaskId(long taskId) {
        TaskId = taskId;
    }

    public String getTaskName() {
        return TaskName;
    }

    public void setTaskName(String taskName) {
        TaskName = taskName;
    }

    public long getProjectId() {
        return ProjectId;
    }

    public void setProjectId(long projectId) {
        ProjectId = projectId;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public final static String KEY_THUMB = "/thumb";

    /**
     * Chỉ dùng cho ghi cài Url file để xem gallery
     */
    public String getObjectForViewGallery() {
        // Every occurrence of KEY_THUMB is removed and the field itself is overwritten, so later
        // getObject calls also return the stripped value. For example, "files/thumb/a.png" becomes
        // "files/a.png". A null or empty Object skips the replace and is returned as is.
        if (!TextUtils.isEmpty(Object) && Object.contains(KEY_THUMB)) {
            Object = Object.replace(KEY_THUMB, "");
        }
        return Object;
    }

    public String getObject() {
        return Object;
    }

    public void setObject(String object) {
        Object = object;
    }

    public boolean isFile() {
        return IsFile;
    }

    public void setIsFile(boolean isFile) {
        IsFile = isFile;
    }

    public List<String> getLabelColors() {
        return LabelColors;
    }

    public void setLabelColors(List<String> labelColors) {
        LabelColors = labelColors;
    }

    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public void setCreateDateUnix(long createDateUnix) {
        CreateDateUnix = createDateUnix;
    }
}
