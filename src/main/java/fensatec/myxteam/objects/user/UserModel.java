/*
 * Holds a user's profile, account settings, and the projects, workspaces and contacts tied to the
 * user, filled from JSON by Gson through the SerializedName keys. It also defines string keys and
 * screen id constants for use elsewhere. Most accessors read or write a field directly. getEmail
 * and getPassword are the exceptions: they turn a missing value into an empty string and save it
 * back into the field. The collection fields start as empty lists, and UserPlan holds the nested
 * plan details.
 */
package fensatec.myxteam.objects.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserModel implements Serializable {
    /**
     * Each key string equals its constant name. These are labels for storing or passing user
     * values, not fields of the model.
     */
    public static final String USER_NAME = "USER_NAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String EMAIL = "EMAIL";
    public static final String IS_CONNECTED = "IS_CONNECTED";
    public static final String LAST_LOGIN = "LAST_LOGIN";
    public static final String USER_ID = "USER_ID";
    public static final String AVATAR = "AVATAR";
    public static final String ID_FACEBOOK = "ID_FACEBOOK";
    public static final String ID_GOOGLE_PLUS = "ID_GOOGLE_PLUS";
    public static final String BIRTH_DAY = "BIRTH_DAY";
    public static final String GENDER = "GENDER";
    public static final String SCREEN_DEFAULT = "SCREEN_DEFAULT";

    // Default Screen Id
    public static final int SCREEN_PROJECT = 0;
    /**
     * Together with SCREEN_PROJECT these give four distinct screen ids, 0 to 3, in the order
     * project, my task, timeline, notify, so a stored id can be compared or switched on directly.
     */
    public static final int SCREEN_MY_TASK = 1;
    public static final int SCREEN_TIME_LINE = 2;
    public static final int SCREEN_NOTIFY = 3;
    public static final String IS_USER_LOGOUT = "IS_USER_LOGOUT";
    /**
     * The fields from here to TwoFactorAuthentication have no SerializedName, so Gson matches each
     * one to a JSON key spelled exactly like the field name, capital letter included. Several of
     * them are package-private rather than private.
     */
    long AffiliateId;
    boolean AlreadyTrial;
    boolean AssignedNotAllowChange;
    private long CreateDateUnix;
    String EmailAffiliate;
    boolean InviteAutoAccept;
    boolean IsEndTour;
    private long LastLoginDateUnix;
    private String Mobile;
    boolean MobileVerified;
    boolean OnlyAdminCreateProject;
    String Position;
    String ReferrerUrl;
    String RegisterSource;
    boolean TwoFactorAuthentication;
    /**
     * SerializedName maps the capitalized JSON key onto this lowercase field. Renaming the Java
     * field therefore leaves the JSON key unchanged, but editing the annotation string does not.
     */
    @SerializedName("UserId")
    private long userId;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("Email")
    private String email;
    @SerializedName("Password")
    private String password;
    @SerializedName("CreateDate")
    private String createDate;
    @SerializedName("LastLoginDate")
    private String lastLoginDate;
    @SerializedName("IsActived")
    private boolean isActived;
    @SerializedName("FaceBookId")
    private String faceBookId;
    @SerializedName("GooglePlusId")
    private String googlePlusId;
    /**
     * The JSON key RegisterFromOS maps to registerFromsOS, and the getter and setter keep that
     * spelling, so search for both forms when tracing this value.
     */
    @SerializedName("RegisterFromOS")
    private String registerFromsOS;
    @SerializedName("Avatar")
    private String avatar;
    @SerializedName("Birthday")
    private String birthday;
    @SerializedName("Gender")
    private String gender;
    /**
     * EncryptedPassword is a separate field from password, and nothing here keeps the two
     * consistent.
     */
    @SerializedName("EncryptedPassword")
    private String EncryptedPassword;
    /**
     * UserPlan has no initial value, so getUserPlan returns null when the JSON carries no
     * UserPlan.
     */
    @SerializedName("UserPlan")
    private UserPlanModel UserPlan;

    @SerializedName("ArchiveProjects")
    private ArrayList<UserProjectModel> projectsArchive = new ArrayList<>();
    @SerializedName("Projects")
    private ArrayList<UserProjectModel> projects = new ArrayList<>();
    @SerializedName("FavoriteProjects")
    private ArrayList<UserProjectModel> FavoriteProjects = new ArrayList<>();
    @SerializedName("Workspaces")
    private ArrayList<UserWorkspaceModel> workspaces = new ArrayList<>();
    @SerializedName("FavoriteWorkspaces")
    private ArrayList<UserWorkspaceModel> FavoriteWorkspaces = new ArrayList<>();
    @SerializedName("FavoriteContacts")
    private ArrayList<FavoriteContactModel> favoriteContact = new ArrayList<>();

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        // A null email is replaced by "" and the field is set to "" as well, so this getter never
        // returns null. For example, setEmail(null) followed by getEmail() returns "".
        if (email == null) {
            return email = "";
        }
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        // TextUtils.isEmpty is true for both null and "", so a null password becomes "" and is
        // written back. A non-empty password is returned unchanged.
        if (TextUtils.isEmpty(password)) {
            return password = "";
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public boolean isActived() {
        return isActived;
    }

    public void setActived(boolean isActived) {
        this.isActived = isActived;
    }

    public String getFaceBookId() {
        return faceBookId;
    }

    public void setFaceBookId(String faceBookId) {
        this.faceBookId = faceBookId;
    }

    public String getGooglePlusId() {
        return googlePlusId;
    }

    public void setGooglePlusId(String googlePlusId) {
        this.googlePlusId = googlePlusId;
    }

    public String getRegisterFromsOS() {
        return registerFromsOS;
    }

    public void setRegisterFromsOS(String registerFromsOS) {
        this.registerFromsOS = registerFromsOS;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The list getters return the stored list itself, so adding to or removing from the result
     * changes this model directly.
     */
    public ArrayList<UserProjectModel> getProjects() {
        return projects;
    }

    public void setProjects(ArrayList<UserProjectModel> projects) {
        this.projects = projects;
    }

    public ArrayList<UserWorkspaceModel> getWorkspaces() {
        return workspaces;
    }

    public void setWorkspaces(ArrayList<UserWorkspaceModel> workspaces) {
        this.workspaces = workspaces;
    }

    public ArrayList<UserProjectModel> getProjectsArchive() {
        return projectsArchive;
    }

    public void setProjectsArchive(ArrayList<UserProjectModel> projectsArchive) {
        this.projectsArchive = projectsArchive;
    }

    public String getEncryptedPassword() {
        return EncryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        EncryptedPassword = encryptedPassword;
    }

    public UserPlanModel getUserPlan() {
        return UserPlan;
    }

    public void setUserPlan(UserPlanModel userPlan) {
        this.UserPlan = userPlan;
    }

    public ArrayList<FavoriteContactModel> getFavoriteContact() {
        return favoriteContact;
    }

    public void setFavoriteContact(ArrayList<FavoriteContactModel> favoriteContact) {
        this.favoriteContact = favoriteContact;
    }

    /**
     * FavoriteProjects and FavoriteWorkspaces are separate lists from projects and workspaces.
     * These setters neither add a favorite to the main lists nor remove it from them.
     */
    public ArrayList<UserProjectModel> getFavoriteProjects() {
        return FavoriteProjects;
    }

    public void setFavoriteProjects(ArrayList<UserProjectModel> favoriteProjects) {
        FavoriteProjects = favoriteProjects;
    }

    public ArrayList<UserWorkspaceModel> getFavoriteWorkspaces() {
        return FavoriteWorkspaces;
    }

    public void setFavoriteWorkspaces(ArrayList<UserWorkspaceModel> favoriteWorkspaces) {
        FavoriteWorkspaces = favoriteWorkspaces;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public boolean isAlreadyTrial() {
        return AlreadyTrial;
    }

    public void setAlreadyTrial(boolean alreadyTrial) {
        AlreadyTrial = alreadyTrial;
    }

    public String getEmailAffiliate() {
        return EmailAffiliate;
    }

    public void setEmailAffiliate(String emailAffiliate) {
        EmailAffiliate = emailAffiliate;
    }

    public long getAffiliateId() {
        return AffiliateId;
    }

    public void setAffiliateId(long affiliateId) {
        AffiliateId = affiliateId;
    }

    public boolean isEndTour() {
        return IsEndTour;
    }

    public void setEndTour(boolean endTour) {
        IsEndTour = endTour;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public boolean isInviteAutoAccept() {
        return InviteAutoAccept;
    }

    public void setInviteAutoAccept(boolean inviteAutoAccept) {
        InviteAutoAccept = inviteAutoAccept;
    }

    public boolean isOnlyAdminCreateProject() {
        return OnlyAdminCreateProject;
    }

    public void setOnlyAdminCreateProject(boolean onlyAdminCreateProject) {
        OnlyAdminCreateProject = onlyAdminCreateProject;
    }

    public boolean isTwoFactorAuthentication() {
        return TwoFactorAuthentication;
    }

    public void setTwoFactorAuthentication(boolean twoFactorAuthentication) {
        TwoFactorAuthentication = twoFactorAuthentication;
    }

    // Task
    boolean MemberCanMoveTask;

    /**
     * AssignedNotAllowChange is declared with the other flags at the top but is grouped here with
     * MemberCanMoveTask. Both default to false.
     */
    public boolean isAssignedNotAllowChange() {
        return AssignedNotAllowChange;
    }

    public void setAssignedNotAllowChange(boolean assignedNotAllowChange) {
        AssignedNotAllowChange = assignedNotAllowChange;
    }

    public boolean isMemberCanMoveTask() {
        return MemberCanMoveTask;
    }

    public void setMemberCanMoveTask(boolean memberCanMoveTask) {
        MemberCanMoveTask = memberCanMoveTask;
    }

    public String getRegisterSource() {
        return RegisterSource;
    }

    public void setRegisterSource(String registerSource) {
        RegisterSource = registerSource;
    }

    public String getReferrerUrl() {
        return ReferrerUrl;
    }

    public void setReferrerUrl(String referrerUrl) {
        ReferrerUrl = referrerUrl;
    }

    public boolean isMobileVerified() {
        return MobileVerified;
    }

    public void setMobileVerified(boolean mobileVerified) {
        MobileVerified = mobileVerified;
    }

    /**
     * CreateDateUnix and LastLoginDateUnix are numeric forms stored beside the text dates
     * createDate and lastLoginDate. The class keeps each pair separately and never converts
     * between them.
     */
    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public void setCreateDateUnix(long createDateUnix) {
        CreateDateUnix = createDateUnix;
    }

    public long getLastLoginDateUnix() {
        return LastLoginDateUnix;
    }

    public void setLastLoginDateUnix(long lastLoginDateUnix) {
        LastLoginDateUnix = lastLoginDateUnix;
    }
}
