/*
 * Tests for answering team invitations on the Notify tab of the main screen. The helpers find the
 * Notify fragment, build each invitation row through the list's adapter, and click accept or
 * refuse, then wait for the alert confirming the answer. The test sends two invitations, answers
 * one each way, and checks the list, the store and the saved workspace list after each answer.
 */
package fensatec.myxteam.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import fensatec.myxteam.activities.MH25_Fragment_4;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TeamInvitationTest extends TeamCase {

    /** The invitations list of the main screen's Notify tab. */
    public static ListView invitations(MH25_Main_Activity main) {
        // The tab fragment is found by its type among the attached fragments; the method gives
        // null if it is not attached.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MH25_Fragment_4) {
                return f.getView().findViewById(R.id.listView1);
            }
        }
        return null;
    }

    /** The invitation row whose text names the given team or project. */
    public static View invitation(MH25_Main_Activity main, String name) {
        ListView list = invitations(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built by the adapter, so every position can be checked even if the list has
            // not laid it out.
            View row = row(list, i);
            // A row's text begins with the inviter's name and ends with the team name, so matching
            // on the end picks the team.
            if (((TextView) row.findViewById(R.id.txt1)).getText().toString().endsWith(name)) {
                return row;
            }
        }
        return null;
    }

    /** Accepts or refuses the invitation row that names the team or project, and waits for the answer's confirmation. */
    public static void answer(MH25_Main_Activity main, String name, boolean accept) throws InterruptedException {
        // btn2 accepts and btn1 refuses.
        invitation(main, name).findViewById(accept ? R.id.btn2 : R.id.btn1).performClick();
        String done = app().getString(accept ? R.string.join_success : R.string.refuse_success);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void acceptOneTeamInvitationAndRefuseAnother() throws Exception {
        // Passing false keeps the Sales membership as a pending invitation instead of joining at
        // once.
        bobTeamWithAnn(false);
        connectSocket();
        long support = ((UserWorkspaceModel) bob.CreateWorkspace("Support", "").getData()).getWorkspaceId();
        bob.AddWorkspaceMembersByEmail(support, "ann@example.com");
        MH25_Main_Activity main = openTeamTab(0);
        // One row for each team that invited Ann.
        waitFor(() -> invitations(main).getAdapter().getCount() == 2);
        assertTrue(((TextView) invitation(main, "Sales").findViewById(R.id.txt1)).getText().toString().startsWith("Bob"));

        answer(main, "Sales", true);
        assertEquals(1, invitations(main).getAdapter().getCount());
        assertNotNull(invitation(main, "Support"));
        assertTrue(store().workspaces.get(bobTeam).Members.get(ann.getUserId()).IsAccept);
        assertNotNull(broadcast("ACTION_RELOAD_LIST_WORKSPACE"));
        // After accepting, the saved workspace list grows to two: Ann's own team and Sales.
        waitFor(() -> MyUtils.getListUserWorkspaceModelFromFile(app()).size() == 2);

        answer(main, "Support", false);
        assertEquals(0, invitations(main).getAdapter().getCount());
        assertFalse(store().workspaces.get(support).Members.containsKey(ann.getUserId()));
        // After both answers, no invitation records are left in the store.
        assertEquals(0, store().invitations.size());
    }
}
