/*
 * Has Ann receive two project invitations from Bob's team over a connected socket and answer them
 * on the team tab. Accepting one makes her an accepted member of both the project and Bob's
 * workspace, and sends a workspace-reload broadcast. Refusing the other keeps her out of that
 * project and leaves no pending invitation in the store.
 */
package fensatec.myxteam.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.team.TeamCase;
import fensatec.myxteam.team.TeamInvitationTest;
import fensatec.teamwork.R;
import java.util.List;
import org.junit.Test;
import stubs.server.Store;

public class ProjectInvitationTest extends TeamCase {

    @Test
    public void acceptOneProjectInvitationAndRefuseAnother() throws Exception {
        bob = account("Bob", "bob@example.com");
        // Both projects go into Bob's first workspace.
        bobTeam = ((List<UserWorkspaceModel>) bob.GetUserWorkspace().getData()).get(0).getWorkspaceId();
        signInAnn();
        // The socket is connected before Bob sends the invitations, so they can reach the already
        // open team tab.
        connectSocket();
        long launch = ((UserProjectModel) bob.CreateProject("Launch", "", bobTeam, 0, 0).getData()).getProjectId();
        long website = ((UserProjectModel) bob.CreateProject("Website", "", bobTeam, 0, 0).getData()).getProjectId();
        bob.AddProjectMembersByEmail(launch, "ann@example.com", false);
        bob.AddProjectMembersByEmail(website, "ann@example.com", false);
        MH25_Main_Activity main = openTeamTab(0);
        // The list and answer helpers from TeamInvitationTest find invitations by project name.
        waitFor(() -> TeamInvitationTest.invitations(main).getAdapter().getCount() == 2);

        TeamInvitationTest.answer(main, "Launch", true);
        // Each answer removes its own row at once, while the other invitation stays listed.
        assertEquals(1, TeamInvitationTest.invitations(main).getAdapter().getCount());
        assertNotNull(TeamInvitationTest.invitation(main, "Website"));
        Store.Project accepted = store().projects.get(launch);
        assertTrue(accepted.Members.get(ann.getUserId()).IsAccept);
        assertTrue(store().workspaces.get(bobTeam).Members.get(ann.getUserId()).IsAccept);
        assertNotNull(broadcast("ACTION_RELOAD_LIST_WORKSPACE"));

        TeamInvitationTest.answer(main, "Website", false);
        assertEquals(0, TeamInvitationTest.invitations(main).getAdapter().getCount());
        // Refusing leaves Ann with no entry at all in the project's member map, rather than an
        // unaccepted one.
        assertFalse(store().projects.get(website).Members.containsKey(ann.getUserId()));
        assertTrue(store().invitations.isEmpty());
    }
}
