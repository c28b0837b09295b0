/*
 * A serializable data holder for a workspace as seen by the current user, with string constants
 * that other code uses as keys; WebViewByCode reads USER_ID from intent extras. Most accessors
 * pass the field through unchanged. getWorkspaceName is the exception: it turns a null or empty
 * name into "" and stores it. toString returns that name, so printing a workspace never yields
 * "null".
 */
package fensatec.myxteam.objects.user;

import android.text.TextUtils;

import java.io.Serializable;

public class UserWorkspaceModel implements Serializable {

    /**
     * These constants are only key strings; USER_ID, for example, is the extra name under which
     * WebViewByCode looks up a long user id.
     */
    public static final String IS_ADMIN = "IS_ADMIN";
    public static final String WORKSPACE_ID = "WORKSPACE_ID";
    public static final String USER_ID = "USER_ID";
    public static final String USER_WORKSPACE_MODEL = "USER_WORKSPACE_MODEL";
    public static final String LIST_USER_WORKSPACE_MODEL = "LIST_USER_WORKSPACE_MODEL";

    private long WorkspaceId;

    private String WorkspaceName;

    private String Description;
    private String CreateDate;

    private long OwnerId;

    /**
     * MaxProjectNumber and CurrentProjectNumber are stored side by side, but nothing in this class
     * compares them or keeps IsFullProject in step with them.
     */
    private int MaxProjectNumber;

    private boolean IsFavorite;
    private boolean IsFullProject;
    private boolean EnableViewMember;
    private boolean ChatEnable;

    /**
     * The create date is held twice, as the CreateDate string and as this numeric value; neither
     * is derived from the other, so both must be set.
     */
    private long CreateDateUnix;

    private boolean IsCurrent;
    private int CurrentProjectNumber;
    private boolean IsAdmin;

    public long getWorkspaceId() {
        return WorkspaceId;
    }

    public void setWorkspaceId(long workspaceId) {
        WorkspaceId = workspaceId;
    }

    public String getWorkspaceName() {
        // TextUtils.isEmpty is true for both null and "", and the getter writes "" back into the
        // field, so after the first call the field is non-null even if it started as null.
        if (TextUtils.isEmpty(WorkspaceName)) {
            WorkspaceName = "";
        }
        return WorkspaceName;
    }

    public void setWorkspaceName(String workspaceName) {
        WorkspaceName = workspaceName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public long getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(long ownerId) {
        OwnerId = ownerId;
    }

    public int getMaxProjectNumber() {
        return MaxProjectNumber;
    }

    public void setMaxProjectNumber(int maxProjectNumber) {
        MaxProjectNumber = maxProjectNumber;
    }

    public boolean isFavorite() {
        return IsFavorite;
    }

    public void setFavorite(boolean favorite) {
        IsFavorite = favorite;
    }

    public boolean isFullProject() {
        return IsFullProject;
    }

    public void setFullProject(boolean fullProject) {
        IsFullProject = fullProject;
    }

    public boolean isCurrent() {
        return IsCurrent;
    }

    public void setCurrent(boolean current) {
        IsCurrent = current;
    }

    public boolean isChatEnable() {
        return ChatEnable;
    }

    public void setChatEnable(boolean chatEnable) {
        ChatEnable = chatEnable;
    }

    public int getCurrentProjectNumber() {
        return CurrentProjectNumber;
    }

    public void setCurrentProjectNumber(int currentProjectNumber) {
        CurrentProjectNumber = currentProjectNumber;
    }

    public boolean isEnableViewMember() {
        return EnableViewMember;
    }

    public void setEnableViewMember(boolean enableViewMember) {
        EnableViewMember = enableViewMember;
    }

    public boolean isAdmin() {
        return IsAdmin;
    }

    public void setAdmin(boolean admin) {
        IsAdmin = admin;
    }

    @Override
    public String toString() {
        // It delegates to getWorkspaceName so string conversions show the name or "", never
        // "null".
        return getWorkspaceName();
    }

    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public void setCreateDateUnix(long createDateUnix) {
        CreateDateUnix = createDateUnix;
    }
}
