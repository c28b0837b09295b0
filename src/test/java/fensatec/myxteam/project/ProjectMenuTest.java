/*
 * Drives the board screen's project menu under Robolectric and checks both the screens it opens
 * and the stub server store behind them. A test creates a project through the services or the
 * store and opens the board with openBoard, which waits for columns and for loading to end. It
 * then clicks a menu item and builds the started screen itself from the intent recorded for it.
 * Checks run in order: store fields first, then broadcasts, then the visible state of the board or
 * the main screen.
 */
package fensatec.myxteam.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.woxthebox.draglistview.BoardView;
import fensatec.myxteam.activities.MH06_Modify_Project_Activity;
import fensatec.myxteam.activities.MH06_New_Project_Activity;
import fensatec.myxteam.activities.MH07_Members_Activity;
import fensatec.myxteam.activities.MH13_Choose_Followers_Project_Activity;
import fensatec.myxteam.activities.MH25_Fragment_3;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.activities.MH32_Project_Contain_Section_And_Tasks;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.pdf.ViewPdfFile;
import fensatec.myxteam.permission.Permission;
import fensatec.myxteam.team.TeamCase;
import fensatec.teamwork.R;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubs.server.Store;

/** The project menu of the board (MH32's drawer) and the screens it opens. */
public class ProjectMenuTest extends TeamCase {

    /**
     * Builds and sets up the board for the project id, then blocks until at least one column
     * exists and the loading spinner is gone, so that menu clicks made by the caller act on a
     * fully loaded board rather than one still fetching.
     */
    private static MH32_Project_Contain_Section_And_Tasks openBoard(long projectId) throws InterruptedException {
        Intent intent = new Intent(app(), MH32_Project_Contain_Section_And_Tasks.class).putExtra(ProjectModel.PROJECT_ID, projectId);
        MH32_Project_Contain_Section_And_Tasks board = Robolectric.buildActivity(MH32_Project_Contain_Section_And_Tasks.class, intent).setup().get();
        BoardView columns = board.findViewById(R.id.board_view);
        waitFor(() -> columns.getColumnCount() > 0 && board.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        return board;
    }

    /** Ann's project "Launch" with Bob as a member who has accepted. */
    private long launchWithBob() {
        account("Bob", "bob@example.com");
        signInAnn();
        // Set on Ann's store record before the member is added, so it is already in effect when
        // Bob's invite is made.
        user("ann@example.com").InviteAutoAccept = true;
        long launch = addProject("Launch").getProjectId();
        services.AddProjectMembersByEmail(launch, "bob@example.com", false);
        return launch;
    }

    /**
     * Shorthand for the menu checks; it fails with a null pointer if the id is not in the screen's
     * layout.
     */
    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void copyAProjectWithItsTasksAndMembers() throws Exception {
        long launch = launchWithBob();
        Store.Project source = store().projects.get(launch);
        // Adds a task to the first section in the store's map so that the copy has a task to carry
        // over.
        services.AddTask(launch, store().sections.values().iterator().next().SectionId, 0, "Write the plan", "", 0, 0, false);
        // The main screen is opened on tab 1 first so it can later take the copy form's result and
        // list the new project.
        MH25_Main_Activity main = openTeamTab(1);
        MH32_Project_Contain_Section_And_Tasks board = openBoard(launch);
        board.findViewById(R.id.menu_item_8).performClick();
        // The copy item starts the new-project form; the test builds that form from the recorded
        // intent, which must carry the source project, since its name shows in the copy field.
        Intent request = started(MH06_New_Project_Activity.class);
        MH06_New_Project_Activity form = Robolectric.buildActivity(MH06_New_Project_Activity.class, request).setup().get();
        assertEquals("Launch", ((TextView) form.findViewById(R.id.txtProjectNameCopy)).getText().toString());
        ((EditText) form.findViewById(R.id.txtName)).setText("Relaunch");
        // The box is toggled before OK; the asserts below then expect the copy in the same
        // workspace, with the same member ids and with the source task.
        form.findViewById(R.id.checkBox5).performClick();
        form.findViewById(R.id.imgOK).performClick();
        waitFor(form::isFinishing);
        Store.Project copy = store().projects.values().stream().filter(p -> p.ProjectName.equals("Relaunch")).findFirst().get();
        assertEquals(source.WorkspaceId, copy.WorkspaceId);
        assertEquals(source.Members.keySet(), copy.Members.keySet());
        assertTrue(store().tasks.values().stream().anyMatch(t -> t.ProjectId == copy.ProjectId && t.TaskName.equals("Write the plan")));
        // Robolectric does not pass results between activities built separately, so the form's
        // result is handed to the main screen by hand; the main list then shows the copy ahead of
        // the source.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> shownProjects(main).equals(List.of("Relaunch", "Launch")));
    }

    @Test
    public void editTheProjectSettings() throws Exception {
        signInAnn();
        long launch = addProject("Launch").getProjectId();
        MH32_Project_Contain_Section_And_Tasks board = openBoard(launch);
        // Changed in the store only after the board has loaded, so the form can show it only by
        // fetching the project again rather than reusing the board's data.
        store().projects.get(launch).Description = "Spring launch";
        board.findViewById(R.id.menu_item_2).performClick();
        MH06_Modify_Project_Activity form = Robolectric.buildActivity(MH06_Modify_Project_Activity.class,
                started(MH06_Modify_Project_Activity.class)).setup().get();
        EditText description = form.findViewById(R.id.txtDescription);
        waitFor(() -> description.getText().toString().equals("Spring launch"));
        ((EditText) form.findViewById(R.id.txtName)).setText("Relaunch");
        ((CheckBox) form.findViewById(R.id.checkBox1)).setChecked(false);
        ((CheckBox) form.findViewById(R.id.checkBox2)).setChecked(true);
        form.findViewById(R.id.imgOK).performClick();
        waitFor(form::isFinishing);
        Store.Project stored = store().projects.get(launch);
        assertEquals("Relaunch", stored.ProjectName);
        // The description was not touched in the form, so it must survive the save unchanged.
        assertEquals("Spring launch", stored.Description);
        assertTrue(stored.IsPublic && stored.ChatEnable);
        // The main list learns of the rename through this broadcast, whose USER_PROJECT_MODEL
        // extra carries the new name; the open board updates its own title as well.
        Intent update = broadcast(MH25_Fragment_3.ACTION_UPDATE_PROJECT);
        assertEquals("Relaunch", ((UserProjectModel) update.getSerializableExtra("USER_PROJECT_MODEL")).getProjectName());
        waitFor(() -> board.getTitle().toString().equals("Relaunch"));
    }

    @Test
    public void ownerInvitesAndRemovesProjectMembers() throws Exception {
        account("Bob", "bob@example.com");
        signInAnn();
        long launch = addProject("Launch").getProjectId();
        MH32_Project_Contain_Section_And_Tasks board = openBoard(launch);
        board.findViewById(R.id.menu_item_3).performClick();
        Intent open = started(MH07_Members_Activity.class);
        // The board passes the viewer's role to the members screen; Ann owns this project, so the
        // owner value is expected, with 0 as the default when the extra is missing.
        assertEquals(Permission.PROJECT_OWNER, open.getIntExtra(Permission.PROJECT_PERMISSION, 0));
        MH07_Members_Activity screen = Robolectric.buildActivity(MH07_Members_Activity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.listMember);
        ((EditText) screen.findViewById(R.id.txtEmail)).setText("bob@example.com");
        screen.findViewById(R.id.btnInvite).performClick();
        // Two rows means Ann plus the invited Bob, who is listed at once although he has not
        // accepted yet.
        waitFor(() -> list.getAdapter().getCount() == 2);
        long bobId = user("bob@example.com").UserId;
        assertFalse(store().projects.get(launch).Members.get(bobId).IsAccept);
        assertTrue(store().invitations.values().stream().anyMatch(i -> i.ProjectId == launch && i.UserId == bobId));
        // The owner's own row, first in the list, offers no remove control.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.user_checked).getVisibility());

        // Removing Bob goes through a confirmation dialog; after it the store drops him and the
        // list shrinks back to one row.
        row(list, 1).findViewById(R.id.user_checked).performClick();
        confirm();
        waitFor(() -> !store().projects.get(launch).Members.containsKey(bobId));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void chooseTheProjectFollowersAndInviteOne() throws Exception {
        account("Carl", "carl@example.com");
        long launch = launchWithBob();
        MH32_Project_Contain_Section_And_Tasks board = openBoard(launch);
        // Opens the followers screen for a project with Ann and Bob as members, so the list has
        // two rows.
        board.findViewById(R.id.menu_item_4).performClick();
        ActivityController<MH13_Choose_Followers_Project_Activity> controller = Robolectric.buildActivity(
                MH13_Choose_Followers_Project_Activity.class, started(MH13_Choose_Followers_Project_Activity.class)).setup();
        ListView list = controller.get().findViewById(R.id.lvUsers);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Clicks the second row; the final assert expects Ann and Bob as the followers.
        list.performItemClick(null, 1, 1);
        ((EditText) controller.get().findViewById(R.id.txtEmail)).setText("carl@example.com");
        controller.get().findViewById(R.id.btnInvite).performClick();
        long carlId = user("carl@example.com").UserId;
        waitFor(() -> store().projects.get(launch).Members.containsKey(carlId));
        // The follower set is checked only after pausing and stopping the screen, the point at
        // which this test expects the choice to be sent; Carl, invited but not clicked, must not
        // be in it.
        controller.pause().stop();
        waitFor(() -> store().projects.get(launch).Followers.equals(Set.of(ann.getUserId(), user("bob@example.com").UserId)));
    }

    @Test
    public void unfollowingTheLastFollowerReachesTheServer() throws Exception {
        signInAnn();
        long launch = addProject("Launch").getProjectId();
        // Makes Ann the one follower, so the screen lists one row; unticking it leaves an empty
        // set, which must still reach the server.
        services.UpdateProjectFollowerList(launch, ann.getUserId(), String.valueOf(ann.getUserId()));
        // The intent is built by hand with the detailed project model, which the screen reads
        // instead of a project id.
        Intent intent = new Intent(app(), MH13_Choose_Followers_Project_Activity.class)
                .putExtra(ProjectModel.PROJECT_MODEL, (ProjectModel) services.GetProjectDetail2(launch).getData());
        ActivityController<MH13_Choose_Followers_Project_Activity> controller =
                Robolectric.buildActivity(MH13_Choose_Followers_Project_Activity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.lvUsers);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        controller.pause().stop();
        waitFor(() -> store().projects.get(launch).Followers.isEmpty());
    }

    @Test
    public void memberSeesMemberActionsAndLeavesTheProject() throws Exception {
        // Bob owns the team and the project and adds Ann, so the board opens for Ann as a plain
        // member.
        bobTeamWithAnn(true);
        long launch = ((UserProjectModel) bob.CreateProject("Launch", "", bobTeam, 0, 0).getData()).getProjectId();
        bob.AddProjectMembersByEmail(launch, "ann@example.com", false);
        MH32_Project_Contain_Section_And_Tasks board = openBoard(launch);
        // Owner items, among them settings (2), colour (5), hand over (9) and delete (11), are
        // hidden for a member.
        for (int id : new int[]{R.id.menu_item_1, R.id.menu_item_2, R.id.menu_item_5, R.id.menu_item_9, R.id.menu_item_11}) {
            assertEquals(View.GONE, visibility(board, id));
        }
        board.findViewById(R.id.menu_item_3).performClick();
        MH07_Members_Activity members = Robolectric.buildActivity(MH07_Members_Activity.class, started(MH07_Members_Activity.class)).setup().get();
        ListView list = members.findViewById(R.id.listMember);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A member gets no remove control on either row.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.user_checked).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.user_checked).getVisibility());

        // Leave is shown to a non-owner; clicking it and confirming closes the board.
        assertEquals(View.VISIBLE, visibility(board, R.id.menu_item_10));
        board.findViewById(R.id.menu_item_10).performClick();
        confirm();
        waitFor(board::isFinishing);
        assertFalse(store().projects.get(launch).Members.containsKey(ann.getUserId()));
        // The main list is told to drop the project through the same action that deletion uses
        // below.
        assertEquals(launch, broadcast(MH25_Fragment_3.ACTION_LEFT_PROJECT).getLongExtra(ProjectModel.PROJECT_ID, 0));
    }

    @Test
    public void ownerDeletesTheProject() throws Exception {
        signInAnn();
        long launch = addProject("Launch").getProjectId();
        MH32_Project_Contain_Section_And_Tasks board = openBoard(launch);
        // The owner sees no leave item, only delete.
        assertEquals(View.GONE, visibility(board, R.id.menu_item_10));
        board.findViewById(R.id.menu_item_11).performClick();
        confirm();
        waitFor(board::isFinishing);
        // Deletion is a flag: the project stays in the store map with Deleted set, so get still
        // returns it.
        assertTrue(store().projects.get(launch).Deleted);
        assertEquals(launch, broadcast(MH25_Fragment_3.ACTION_LEFT_PROJECT).getLongExtra(ProjectModel.PROJECT_ID, 0));
    }

    @Test
    public void ownerHandsTheProjectToAMember() throws Exception {
        long launch = launchWithBob();
        MH32_Project_Contain_Section_And_Tasks board = openBoard(launch);
        board.findViewById(R.id.menu_item_9).performClick();
        // The hand-over dialog lists members other than the owner, here only Bob.
        MaterialDialog choose = dialog();
        assertEquals(List.of("Bob"), choose.getItems().stream().map(CharSequence::toString).toList());
        pick(choose, 0);
        // Once Bob owns the project, Ann is a plain member and the board shows her the leave item.
        waitFor(() -> store().projects.get(launch).OwnerId == user("bob@example.com").UserId);
        waitFor(() -> visibility(board, R.id.menu_item_10) == View.VISIBLE);
    }

    @Test
    public void ownerSetsTheProjectColour() throws Exception {
        signInAnn();
        long launch = addProject("Launch").getProjectId();
        MH32_Project_Contain_Section_And_Tasks board = openBoard(launch);
        board.findViewById(R.id.menu_item_5).performClick();
        // The cell txt3 is expected to store the colour at index 2 of the server's label colour
        // list.
        dialog().getCustomView().findViewById(R.id.txt3).performClick();
        // LabelColor stays empty until a colour is saved, so a non-empty value marks the save.
        waitFor(() -> !store().projects.get(launch).LabelColor.isEmpty());
        String colour = store().projects.get(launch).LabelColor;
        assertEquals(((List<fensatec.myxteam.objects.LabelColorModel>) services.GetLabelColorList().getData()).get(2).getColor(), colour);
        // The update broadcast is polled until it exists; its model must then carry the saved
        // colour.
        waitFor(() -> broadcast(MH25_Fragment_3.ACTION_UPDATE_PROJECT) != null);
        assertEquals(colour, ((UserProjectModel) broadcast(MH25_Fragment_3.ACTION_UPDATE_PROJECT)
                .getSerializableExtra("USER_PROJECT_MODEL")).getLabelColor());
    }

    @Test
    public void openAFileOfTheProject() throws Exception {
        signInAnn();
        long launch = addProject("Launch").getProjectId();
        long task = ((TaskModel) services.AddTask(launch, store().sections.values().iterator().next().SectionId, 0,
                "Write the plan", "", 0, 0, false).getData()).getTaskId();
        // Links a PDF to a task of the project through the stub cloud service; the files item
        // lists it by name.
        services.AddCloudStorageFile(launch, task, "plan.pdf", "https://drive.example.com/plan.pdf", 1);
        MH32_Project_Contain_Section_And_Tasks board = openBoard(launch);
        board.findViewById(R.id.menu_item_6).performClick();
        MaterialDialog files = dialog();
        assertEquals("plan.pdf", files.getItems().get(0).toString());
        pick(files, 0);
        // Picking the file starts the PDF viewer with the file link in its URL extra.
        assertEquals("https://drive.example.com/plan.pdf", started(ViewPdfFile.class).getStringExtra("URL"));
    }
}
