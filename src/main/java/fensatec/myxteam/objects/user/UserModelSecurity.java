/*
 * Serializable record of the stored credentials. User id and name can only be written, while
 * email, password and the two social ids can be read back to sign in again.
 */
package fensatec.myxteam.objects.user;

import java.io.Serializable;

/**
 * The sign-in credentials of the current user, kept in a file for automatic sign-in.
 */
public class UserModelSecurity implements Serializable {
    /**
     * No serialVersionUID is declared, so changing these fields changes the computed version, and
     * a file saved before the change then fails to read back.
     */
    private long UserId;
    private String UserName;
    private String Email;
    private String Password;
    private String FaceBookId;
    private String GooglePlusId;

    public void setUserId(long userId) {
        UserId = userId;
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

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getFaceBookId() {
        return FaceBookId;
    }

    public void setFaceBookId(String faceBookId) {
        FaceBookId = faceBookId;
    }

    public String getGooglePlusId() {
        return GooglePlusId;
    }

    public void setGooglePlusId(String googlePlusId) {
        GooglePlusId = googlePlusId;
    }
}
