/*
 * Robolectric tests of the Team tab and the screens it opens: the team picker, the new-team form,
 * the rename dialog and the members menu. Each test sets up users, teams and projects through the
 * inherited services and bob calls and the store. It then drives the real activities by clicking
 * their views, and checks the screen, the records in store(), and what the app wrote to files and
 * shared preferences through MyUtils. Activity results are passed by hand: the test captures the
 * started intent, builds that activity with it, and feeds its result intent back to the main
 * activity with receiveResult. The screen and files change after the clicks return, so many checks
 * poll with waitFor.
 */
package fensatec.myxteam.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import fensatec.myxteam.activities.MH18_New_Workspace;
import fensatec.myxteam.activities.MH25_Fragment_3;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.activities.MH31_Choose_Team;
import fensatec.myxteam.activities.MH43_Team_Member_Activity;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TeamTabTest extends TeamCase {

    /**
     * Reads the selection kind the app saved under SELECT_TEAM_TYPE; gives "" when nothing was
     * saved yet, so an assertion made before the save fails instead of throwing.
     */
    private static String teamType() {
        return app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("SELECT_TEAM_TYPE", "");
    }

    /**
     * Id of the team the app saved to its file, or 0 when no file exists yet, so a waitFor on a
     * real id keeps polling until the save happens.
     */
    private static long savedTeam() {
        UserWorkspaceModel ws = MyUtils.getUserWorkspaceModelFromFile(app());
        return ws == null ? 0 : ws.getWorkspaceId();
    }

    /** Ann's teams as the server lists them to her. */
    private ArrayList<UserWorkspaceModel> teams() {
        // The cast needs getData to hold an ArrayList, because the list is put straight into an
        // intent extra as a Serializable.
        return (ArrayList<UserWorkspaceModel>) services.GetUserWorkspace().getData();
    }

    /** Opens the team picker from the Team tab header and returns it with the intent that started it. */
    private MH31_Choose_Team pickTeam(MH25_Main_Activity main, Intent[] request) throws InterruptedException {
        // The header click only starts the picker; Robolectric records the intent but does not
        // create the activity.
        teamTab(main).getView().findViewById(R.id.linearTeam).performClick();
        // The intent is returned through the one-slot array so the caller can hand the same
        // request to receiveResult later.
        request[0] = started(MH31_Choose_Team.class);
        // setup() runs create, start and resume, so the picker's list is built before it is
        // returned.
        return Robolectric.buildActivity(MH31_Choose_Team.class, request[0]).setup().get();
    }

    /** Row of a team in the picker's "All" group (1) or "Favourites" group (0). */
    private static View teamRow(MH31_Choose_Team picker, int group, String name) {
        // Rows are built from the adapter instead of read from the screen, so a team is found even
        // when its group is collapsed or scrolled away.
        ExpandableListView list = picker.findViewById(R.id.expandableListView1);
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            // A null convertView makes the adapter inflate a new row with its click listeners
            // bound, so clicks on the returned row's views reach the picker.
            View row = list.getExpandableListAdapter().getChildView(group, i, false, null, list);
            if (((TextView) row.findViewById(R.id.txt1)).getText().toString().equals(name)) {
                return row;
            }
        }
        // No match gives null, which tests use to check that a row was removed.
        return null;
    }

    @Test
    public void teamTabListsTheCurrentTeamsProjects() throws Exception {
        signInAnn();
        addProject("Launch");
        addProject("Website");
        MH25_Main_Activity main = openTeamTab(2);
        assertEquals(List.of("Launch", "Website"), shownProjects(main));
        assertEquals("My workspace", teamName(main));
        // Ann has only her own team here, so the saved team must be it and the two projects just
        // added must reach the file.
        waitFor(() -> savedTeam() == annTeam().WorkspaceId && MyUtils.getListUserProjectModelFromFile().size() == 2);
        assertEquals(1, MyUtils.getListUserWorkspaceModelFromFile(app()).size());
    }

    @Test
    public void switchTeamThroughTheTeamPicker() throws Exception {
        signInAnn();
        addProject("Launch");
        // Ann now owns two teams: her own with Launch and Design with Logo, which is what the
        // picker's extra counts below.
        UserWorkspaceModel design = (UserWorkspaceModel) services.CreateWorkspace("Design", "").getData();
        services.CreateProject("Logo", "", design.getWorkspaceId(), 0, 0);
        MH25_Main_Activity main = openTeamTab(1);
        Intent[] request = new Intent[1];
        MH31_Choose_Team picker = pickTeam(main, request);
        assertEquals(2, ((List<?>) request[0].getSerializableExtra("LIST_USER_WORKSPACE_MODEL")).size());
        teamRow(picker, 1, "Design").findViewById(R.id.txt1).performClick();
        // Choosing a row sets the result and closes the picker.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(request[0], Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Only Logo shows once the main screen has reloaded for Design; Launch belongs to the
        // other team.
        waitFor(() -> shownProjects(main).equals(List.of("Logo")));
        assertEquals("Design", teamName(main));
        assertEquals("IS_SELECT_TEAM", teamType());
        waitFor(() -> savedTeam() == design.getWorkspaceId());
    }

    @Test
    public void showFavouriteThenSharedProjects() throws Exception {
        // Handbook is made public and Salaries is not, so only Handbook may appear under shared
        // projects.
        bobTeamWithAnn(true);
        long handbook = ((UserProjectModel) bob.CreateProject("Handbook", "", bobTeam, 0, 0).getData()).getProjectId();
        bob.CreateProject("Salaries", "", bobTeam, 0, 0);
        store().projects.get(handbook).IsPublic = true;
        // Launch is starred and Website is not, so the favourites view must show Launch alone.
        services.UpdateProjectFavorite(addProject("Launch").getProjectId(), true);
        addProject("Website");
        MH25_Main_Activity main = openTeamTab(0);
        waitFor(() -> teamName(main).equals("Sales"));
        // Sales' own (empty) project list ends loading before the picker is used, or its late
        // result would clear the favourites.
        settle();

        Intent[] request = new Intent[1];
        MH31_Choose_Team picker = pickTeam(main, request);
        // textView1 is the favourites entry, as the assertions below show; no team row is clicked.
        picker.findViewById(R.id.textView1).performClick();
        shadowOf(main).receiveResult(request[0], Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> shownProjects(main).equals(List.of("Launch")));
        assertEquals("Favourite projects", teamName(main));
        assertEquals("IS_SELECT_PROJECT_FAVORITE", teamType());

        // pickTeam overwrites request[0], so the second result answers the second request.
        picker = pickTeam(main, request);
        picker.findViewById(R.id.textView2).performClick();
        shadowOf(main).receiveResult(request[0], Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> shownProjects(main).equals(List.of("Handbook")));
        assertEquals("Shared projects", teamName(main));
        assertEquals("IS_SELECT_PROJECT_SHARED", teamType());
    }

    @Test
    public void teamPickerStarsAndDeletesOwnTeams() throws Exception {
        bobTeamWithAnn(true);
        long design = ((UserWorkspaceModel) services.CreateWorkspace("Design", "").getData()).getWorkspaceId();
        // The picker is started directly with the team list, without the main screen.
        Intent intent = new Intent(app(), MH31_Choose_Team.class).putExtra("LIST_USER_WORKSPACE_MODEL", teams());
        MH31_Choose_Team picker = Robolectric.buildActivity(MH31_Choose_Team.class, intent).setup().get();
        // Sales belongs to Bob, so its delete icon is hidden for Ann.
        assertEquals(View.GONE, teamRow(picker, 1, "Sales").findViewById(R.id.img2).getVisibility());

        teamRow(picker, 1, "Design").findViewById(R.id.img1).performClick();
        // Starring copies Design into the favourites group while it stays in All.
        waitFor(() -> teamRow(picker, 0, "Design") != null);
        assertTrue(store().workspaces.get(design).FavoriteBy.contains(ann.getUserId()));
        assertNotNull(broadcast(MH25_Fragment_3.UPDATE_WORKSPACE_FAVORITE));

        View row = teamRow(picker, 1, "Design");
        // The delete icon shows on Design because Ann created it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img2).getVisibility());
        row.findViewById(R.id.img2).performClick();
        confirm();
        // Deleting takes the team out of the All group once the confirmation is accepted.
        waitFor(() -> teamRow(picker, 1, "Design") == null);
        assertTrue(store().workspaces.get(design).Deleted);
        assertNotNull(broadcast(MH25_Fragment_3.DELETE_WORKSPACE));
    }

    @Test
    public void createTeamFromTheTeamMenuOpensIt() throws Exception {
        signInAnn();
        MH25_Main_Activity main = openTeamTab(0);
        // menu_item_5 is the team menu's create entry; it starts the new-team form.
        main.findViewById(R.id.menu_item_5).performClick();
        Intent request = started(MH18_New_Workspace.class);
        MH18_New_Workspace form = Robolectric.buildActivity(MH18_New_Workspace.class, request).setup().get();
        ((EditText) form.findViewById(R.id.txtName)).setText("Design");
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Logos and posters");
        form.findViewById(R.id.imgOK).performClick();
        waitFor(form::isFinishing);
        // The new team's id is looked up by name; 0 is used when none matches, so the checks below
        // fail.
        Long id = store().workspaces.keySet().stream().filter(k -> "Design".equals(store().workspaces.get(k).WorkspaceName)).findFirst().orElse(0L);
        assertEquals("Logos and posters", store().workspaces.get(id).Description);
        assertEquals(ann.getUserId(), store().workspaces.get(id).OwnerId);

        // Passing the form's result back makes the main screen switch to the new team.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> teamName(main).equals("Design"));
        assertNotNull(broadcast(MH25_Fragment_3.ADD_WORKSPACE_TO_LIST));
        assertEquals("IS_SELECT_TEAM", teamType());
        waitFor(() -> savedTeam() == id);
    }

    @Test
    public void newTeamOverThePlanLimitShowsTheServersMessage() throws Exception {
        signInAnn();
        // With her own team, Ann now has three, the limit in the server's message below.
        services.CreateWorkspace("Design", "");
        services.CreateWorkspace("Sales", "");
        MH18_New_Workspace form = Robolectric.buildActivity(MH18_New_Workspace.class).setup().get();
        ((EditText) form.findViewById(R.id.txtName)).setText("Support");
        form.findViewById(R.id.imgOK).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your plan allows 3 workspaces.", ShadowToast.getTextOfLatestToast());
        // The refused form stays open, and the store still holds only the three earlier teams.
        assertFalse(form.isFinishing());
        assertEquals(3, store().workspaces.size());
    }

    @Test
    public void ownerRenamesTheTeam() throws Exception {
        signInAnn();
        MH25_Main_Activity main = openTeamTab(0);
        View rename = main.findViewById(R.id.menu_item_10);
        // The rename entry is hidden until the team has loaded and Ann is known as its owner.
        waitFor(() -> rename.getVisibility() != View.GONE);
        rename.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Studio");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> teamName(main).equals("Studio"));
        // The rename must reach the stored record as well as the saved team file checked next.
        assertEquals("Studio", annTeam().WorkspaceName);
        waitFor(() -> "Studio".equals(MyUtils.getUserWorkspaceModelFromFile(app()).getWorkspaceName()));
    }

    @Test
    public void teamAdminManagesMembersButOnlyTheOwnerRenames() throws Exception {
        bobTeamWithAnn(true);
        // Ann becomes an admin of Bob's team without owning it.
        bob.ChangeTeamMemberAdmin(bobTeam, ann.getUserId(), true);
        // Bob's team is written as the current team before the main screen starts, so the screen
        // opens on it.
        MyUtils.writeUserWorkspaceModelToFile((UserWorkspaceModel) services.GetWorkspaceDetail(bobTeam).getData(), app());
        MH25_Main_Activity main = Robolectric.buildActivity(MH25_Main_Activity.class).setup().get();
        View members = main.findViewById(R.id.menu_item_8);
        waitFor(() -> members.getVisibility() != View.GONE);
        // Rename stays hidden for an admin who is not the owner, while Members shows.
        assertEquals(View.GONE, main.findViewById(R.id.menu_item_10).getVisibility());
        // Clicking Members must start the team member activity.
        members.performClick();
        started(MH43_Team_Member_Activity.class);
    }
}
