/*
 * Drives the task detail screen under Robolectric to check subtask behaviour end to end against
 * the stub ApiServer: adding, ticking, deleting, editing, reassigning and moving subtasks. Each
 * test signs a user in, seeds tasks in ApiServer.store, opens the screen, and acts through views
 * and dialogs. It then waits until the store and the drawn rows agree. Robolectric does not run a
 * screen launched for a result by itself, so each one is built from the captured intent, and its
 * result is handed back with receiveResult.
 */
package fensatec.myxteam.subtask;

import static fensatec.myxteam.comment.CommentTest.newTask;
import static fensatec.myxteam.comment.CommentTest.open;
import static fensatec.myxteam.comment.CommentTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.activities.MH09_Sub_Task_Detail_Activity;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH10_Choose_Assignee_Activity;
import fensatec.myxteam.activities.MH48_CopyMoveTaskActivity;
import fensatec.myxteam.objects.task.TaskCopyMove;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.ApiServer;
import stubs.server.Store;

public class SubtaskTest extends AppTest {

    /**
     * Set by openWithSubtask so tests can compare the signed-in user's id with store fields after
     * the screen is open.
     */
    private UserModel ann;
    /**
     * The stub server updates these same row objects, so tests poll their fields directly instead
     * of reading them again.
     */
    private Store.Task parent, sub;

    /** Ann's task with one open subtask, on the task screen. */
    private MH09_Task_Detail_Activity openWithSubtask() throws InterruptedException {
        // The subtask is created before the screen opens, so the first load already includes it.
        // Waiting for exactly one child in list1 makes sure the row is drawn before any test calls
        // subtaskRow.
        ann = signIn("Ann", "ann@example.com", "secret");
        parent = task(ann);
        sub = newTask(parent.ProjectId, parent.SectionId, parent.TaskId, "Buy paint", ann.getUserId());
        MH09_Task_Detail_Activity a = open(parent.TaskId);
        LinearLayout list = a.findViewById(R.id.list1);
        waitFor(() -> list.getChildCount() == 1);
        return a;
    }

    /**
     * Rows are the direct children of list1 in order, so index 0 is the only subtask in these
     * tests.
     */
    private static View subtaskRow(Activity a, int index) {
        return ((LinearLayout) a.findViewById(R.id.list1)).getChildAt(index);
    }

    @Test
    public void addSubtaskReopensTheParent() throws Exception {
        UserModel ann = signIn("Ann", "ann@example.com", "secret");
        Store.Task t = task(ann);
        // The parent is marked done before the add, so the test can see that creating a subtask
        // clears IsCompleted on the parent.
        t.IsCompleted = true;
        MH09_Task_Detail_Activity a = open(t.TaskId);
        ((EditText) a.findViewById(R.id.txtSubtaskName)).setText("Buy brushes");
        a.findViewById(R.id.imgOK).performClick();

        // Two stored tasks show that the subtask was created, and the condition also needs the
        // parent to have been reopened.
        waitFor(() -> ApiServer.store.tasks.size() == 2 && !t.IsCompleted);
        // The store held only t before the add, so the new task is whichever stored task is not t.
        Store.Task added = ApiServer.store.tasks.values().stream().filter(x -> x != t).findFirst().get();
        assertEquals("Buy brushes", added.TaskName);
        assertEquals(t.TaskId, added.ParentTaskId);
        assertEquals(ann.getUserId(), added.AssignedId);
        assertEquals("Buy brushes", ((TextView) subtaskRow(a, 0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void tickThenDeleteSubtask() throws Exception {
        MH09_Task_Detail_Activity a = openWithSubtask();
        // Ticking the row's checkbox completes the subtask on the server, which shows in the
        // shared Store row.
        subtaskRow(a, 0).findViewById(R.id.cb).performClick();
        waitFor(() -> sub.IsCompleted);

        subtaskRow(a, 0).findViewById(R.id.imgRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> sub.Deleted);
        // The row must leave the list once the delete is done, while the parent stays undeleted.
        waitFor(() -> ((LinearLayout) a.findViewById(R.id.list1)).getChildCount() == 0);
        assertFalse(parent.Deleted);
    }

    @Test
    public void editSubtaskOnItsScreen() throws Exception {
        MH09_Task_Detail_Activity a = openWithSubtask();
        subtaskRow(a, 0).findViewById(R.id.linearContent).performClick();
        // Tapping the row body starts the subtask screen for a result. The captured intent is used
        // both to build that screen and later to route its result back.
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MH09_Sub_Task_Detail_Activity.class.getName(), open.getComponent().getClassName());

        MH09_Sub_Task_Detail_Activity s = Robolectric.buildActivity(MH09_Sub_Task_Detail_Activity.class, open).setup().get();
        // imgEdit is pressed first to enter editing, then the title is changed and imgSave sends
        // it and sets RESULT_OK.
        s.findViewById(R.id.imgEdit).performClick();
        ((EditText) s.findViewById(R.id.txtTitle)).setText("Buy blue paint");
        s.findViewById(R.id.imgSave).performClick();
        waitFor(() -> shadowOf(s).getResultCode() == Activity.RESULT_OK);
        assertEquals("Buy blue paint", sub.TaskName);

        // The parent redraws the row with the new title only after the subtask screen's result is
        // handed back to it.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals("Buy blue paint", ((TextView) subtaskRow(a, 0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void backKeySavesTheNewAssignee() throws Exception {
        MH09_Task_Detail_Activity a = openWithSubtask();
        subtaskRow(a, 0).findViewById(R.id.linearContent).performClick();
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        MH09_Sub_Task_Detail_Activity s = Robolectric.buildActivity(MH09_Sub_Task_Detail_Activity.class, open).setup().get();
        // Tapping the assignee starts the chooser for a result. The chooser is built from that
        // intent, its single user is picked, and its result is handed back to the subtask screen.
        s.findViewById(R.id.txtAssignee).performClick();
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        MH10_Choose_Assignee_Activity chooser = Robolectric.buildActivity(MH10_Choose_Assignee_Activity.class, pick).setup().get();
        ListView list = chooser.findViewById(R.id.lvUsers);
        // The user list fills asynchronously, so the test waits for its one entry before clicking
        // position 0.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // A full down and up back-key pair, with no save button pressed, must still store the
        // chosen assignee as the screen finishes.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(s::isFinishing);
        // Pending work is settled after finishing so the assignee update reaches the store before
        // the check.
        settle();
        assertEquals(ann.getUserId(), sub.AssignedId);
    }

    @Test
    public void moveSubtaskOutToItsSection() throws Exception {
        MH09_Task_Detail_Activity a = openWithSubtask();
        UserWorkspaceModel team = new UserWorkspaceModel();
        // Writes a one-entry workspace list, matching the workspace of the parent's project, to
        // the file cache before the move screen opens.
        team.setWorkspaceId(ApiServer.store.projects.get(parent.ProjectId).WorkspaceId);
        team.setWorkspaceName("Team");
        MyUtils.writeListUserWorkspaceModelToFile(new ArrayList<>(java.util.List.of(team)), app());
        subtaskRow(a, 0).findViewById(R.id.imgMoveCopy).performClick();
        Intent move = shadowOf(a).getNextStartedActivity();
        // The move request names both the subtask and its parent task.
        TaskCopyMove what = move.getParcelableExtra("TASK_COPY_MOVE");
        assertEquals(sub.TaskId, what.getTaskId());
        assertEquals(parent.TaskId, what.getParentTaskId());

        MH48_CopyMoveTaskActivity m = Robolectric.buildActivity(MH48_CopyMoveTaskActivity.class, move).setup().get();
        settle();
        // Saving with the default choices detaches the subtask: ParentTaskId becomes 0 and it
        // lands in the parent's section.
        m.findViewById(R.id.btnSave).performClick();
        waitFor(() -> sub.ParentTaskId == 0);
        assertEquals(parent.SectionId, sub.SectionId);
    }
}
