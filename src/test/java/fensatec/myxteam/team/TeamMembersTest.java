/*
 * Tests for the team members screen, which takes its team from the workspace saved to file.
 * openMembers saves the team's detail and waits until the list shows the expected number of
 * people. The row helper binds a fresh view holder at a position so that a row's controls can be
 * clicked or checked. One test runs invite, make admin and remove as the owner; the other checks
 * that a plain member gets no controls.
 */
package fensatec.myxteam.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.pchmn.materialchips.ChipsInput;
import fensatec.myxteam.activities.MH43_Team_Member_Activity;
import fensatec.myxteam.activities.MH44_Team_Member_Suggest_Activity;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.Store;

public class TeamMembersTest extends TeamCase {

    /** The members screen of the given team, once it lists the given number of people. */
    private MH43_Team_Member_Activity openMembers(long teamId, int count) throws InterruptedException {
        // The screen reads its team from the saved workspace file, so the team detail is fetched
        // and written before the screen starts.
        MyUtils.writeUserWorkspaceModelToFile((UserWorkspaceModel) services.GetWorkspaceDetail(teamId).getData(), app());
        MH43_Team_Member_Activity screen = Robolectric.buildActivity(MH43_Team_Member_Activity.class).setup().get();
        waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == count);
        return screen;
    }

    private static RecyclerView list(MH43_Team_Member_Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    private static View row(MH43_Team_Member_Activity screen, int position) {
        RecyclerView.Adapter adapter = list(screen).getAdapter();
        // A fresh holder of view type 0 is bound, so a row's controls can be reached without the
        // list laying it out. Each call makes a new view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(screen), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void ownerInvitesMakesAdminAndRemovesAMember() throws Exception {
        account("Bob", "bob@example.com");
        signInAnn();
        Store.Workspace team = annTeam();
        MH43_Team_Member_Activity screen = openMembers(team.WorkspaceId, 1);

        shadowOf(screen).clickMenuItem(R.id.action1);
        Intent suggest = started(MH44_Team_Member_Suggest_Activity.class);
        MH44_Team_Member_Suggest_Activity invite = Robolectric.buildActivity(MH44_Team_Member_Suggest_Activity.class, suggest).setup().get();
        ((ChipsInput) invite.findViewById(R.id.chips_input)).getEditText().setText("bob@example.com");
        ((Toolbar) invite.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action1, 0);
        assertTrue(invite.isFinishing());
        waitFor(() -> list(screen).getAdapter().getItemCount() == 2);
        long bobId = user("bob@example.com").UserId;
        // The invitee is listed but has not accepted, and an invitation record links them to this
        // team.
        assertFalse(team.Members.get(bobId).IsAccept);
        assertTrue(store().invitations.values().stream().anyMatch(i -> i.UserId == bobId && i.WorkspaceId == team.WorkspaceId));

        // checkBox1 in a member's row makes that member an admin.
        row(screen, 1).findViewById(R.id.checkBox1).performClick();
        waitFor(() -> team.Members.get(bobId).IsAdmin);

        row(screen, 1).findViewById(R.id.imgRemove).performClick();
        // Removing asks first, and confirm() presses the dialog's positive button.
        confirm();
        waitFor(() -> list(screen).getAdapter().getItemCount() == 1);
        assertFalse(team.Members.containsKey(bobId));
    }

    @Test
    public void plainMemberCannotChangeOthers() throws Exception {
        // Passing true lets Ann join the team at once, as a plain member.
        bobTeamWithAnn(true);
        account("Carl", "carl@example.com");
        bob.AddWorkspaceMembersByEmail(bobTeam, "carl@example.com");
        signInAnn();
        MH43_Team_Member_Activity screen = openMembers(bobTeam, 3);
        // Ann is a plain member here, so for all three people, herself included, the remove button
        // is gone and the admin box is disabled.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, row(screen, i).findViewById(R.id.imgRemove).getVisibility());
            assertFalse(row(screen, i).findViewById(R.id.checkBox1).isEnabled());
        }
    }
}
