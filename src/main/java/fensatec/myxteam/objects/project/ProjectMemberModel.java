/*
 * Holds one project member's identity, contact details and membership flags, and lets the member
 * be shown as a chip through the ChipInterface methods. Those methods map id, label, info and
 * avatar URL onto the user id, name, email and avatar fields. Being Serializable, an instance can
 * travel as a whole object, and the string constants are keys whose values equal their names.
 * removeMemberNoEmail filters a list in place for cases where every member needs an email.
 */
package fensatec.myxteam.objects.project;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.pchmn.materialchips.model.ChipInterface;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectMemberModel implements Serializable, ChipInterface {
    private long UserId = 0;
    private String UserName = "";
    private String Avatar = "";
    private String Email = "";
    private long ProjectId = 0;
    private boolean IsAccept;
    private boolean IsLeft;
    private String FaceBookId = "";
    private String GoolgePlusId = "";
    public static final String PROJECT_MEMBER_MODEL = "PROJECT_MEMBER_MODEL";
    public static final String LIST_PROJECT_MEMBER_MODEL = "LIST_PROJECT_MEMBER_MODEL";
    public static final String MEMBERS_ONLINE = "MEMBERS_ONLINE";
    public static final String MEMBER_MODEL = "MEMBER_MODEL";
    public static final String EMAIL = "EMAIL";
    public static final String ID_PROJECT_MEMBER_MODEL = "ID_PROJECT_MEMBER_MODEL";


    public static ArrayList<ProjectMemberModel> removeMemberNoEmail(ArrayList<ProjectMemberModel> data) {
        if(data != null && data.size() > 0) {
            for (int i = data.size() -1; i >= 0; i--) {
                if(TextUtils.isEmpty(data.get(i).getEmail())) {
                    data.remove(i);
                }
            }
        }
        return data;
    }

    public boolean isAccept() {
        return IsAccept;
    }

    public void setIsAccept(boolean isAccept) {
        IsAccept = isAccept;
    }


    public boolean isLeft() {
        return IsLeft;
    }

    public void setIsLeft(boolean isLeft) {
        IsLeft = isLeft;
    }


    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public long getProjectId() {
        return ProjectId;
    }

    public void setProjectId(long projectId) {
        ProjectId = projectId;
    }

    public String getUserName() {
        // TextUtils.isEmpty already covers null, so this turns a null name into "" and stores it,
        // and getLabel never passes null to the chip.
        if (UserName == null || TextUtils.isEmpty(UserName)) {
            UserName = "";
        }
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

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getFaceBookId() {
        return FaceBookId;
    }

    public void setFaceBookId(String faceBookId) {
        FaceBookId = faceBookId;
    }

    public String getGoolgePlusId() {
        return GoolgePlusId;
    }

    public void setGoolgePlusId(String goolgePlusId) {
        GoolgePlusId = goolgePlusId;
    }

    @Override
    public String toString() {
        // Reads the field directly, so unlike getUserName it returns null if setUserName(null) was
        // called and no getter has run since.
        return UserName;
    }

    private boolean isChecked;
    public boolean isChecked() {
        return isChecked;
    }
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    private boolean isFavorite;
    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public Object getId() {
        // Boxes the long user id into a Long, so a chip's identity follows UserId.
        return getUserId();
    }

    @Override
    public String getLabel() {
        return getUserName();
    }

    @Override
    public String getInfo() {
        return getEmail();
    }

    /**
     * No Uri or Drawable is supplied here, so the avatar reaches the chip only as the URL from
     * getAvatarUrl.
     */
    @Override
    public Uri getAvatarUri() {
        return null;
    }

    @Override
    public Drawable getAvatarDrawable() {
        return null;
    }

    @Override
    public String getAvatarUrl() {
        return getAvatar();
    }


}
