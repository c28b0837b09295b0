package fensatec.myxteam.objects;

import fensatec.myxteam.objects.project.ProjectMemberModel;

/**
 * Member of a workspace (team). It extends ProjectMemberModel because the chat screens read the
 * same invite reply as a ProjectMemberModel; its own keys FacebookId and GooglePlusId differ from
 * the parent's FaceBookId and GoolgePlusId.
 */
public class WorkspaceMemberModel extends ProjectMemberModel {
    /**
     * These spellings differ from the parent's FaceBookId and GoolgePlusId, so both pairs can be
     * held at once.
     */
    private String FacebookId;
    private String GooglePlusId;
    /**
     * The only field with a setter here. The two Ids cannot be set from code.
     */
    private boolean IsAdmin;

    public String getFacebookId() {
        return FacebookId;
    }

    public String getGooglePlusId() {
        return GooglePlusId;
    }

    public boolean isAdmin() {
        return IsAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        IsAdmin = isAdmin;
    }
}
