/*
 * Realm-persisted record of one project member's identity, contact details and favorite flag, read
 * and written through plain getters and setters, with defaults set at construction.
 */
package fensatec.myxteam.database.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ProjectMemberObject extends RealmObject {

    /**
     * Realm keys rows by UserId alone, so two objects with the same UserId but different ProjectId
     * values map to one stored row.
     */
    @PrimaryKey
    private long UserId;
    private long ProjectId;
    private String UserName;
    private String Avatar;
    private String Email;
    private boolean isFavorite;

    /**
     * Starts ids at 0 and strings at empty rather than null so readers need no null check;
     * isFavorite keeps Java's default false.
     */
    public ProjectMemberObject() {
        setUserId(0);
        setProjectId(0);
        setUserName("");
        setAvatar("");
        setEmail("");
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        this.UserId = userId;
    }

    public long getProjectId() {
        return ProjectId;
    }

    public void setProjectId(long projectId) {
        this.ProjectId = projectId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        this.Avatar = avatar;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
