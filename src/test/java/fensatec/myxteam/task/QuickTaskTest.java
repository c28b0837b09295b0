/*
 * Adds a task through the quick task screen, choosing the assignee and the due date from list
 * dialogs. It then checks the stored task and that the screen opens the task detail and finishes.
 * pickRow finds a dialog row by its exact text.
 */
package fensatec.myxteam.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.MaterialDialog;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH33_Quick_Task;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.Store;

public class QuickTaskTest extends TaskBase {

    /** Clicks the row of the latest list dialog that shows the text. */
    private static void pickRow(String text) throws InterruptedException {
        RecyclerView rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // Waits until rows are laid out and the adapter has more than one item, then runs pending
        // main-thread work so the row views are final.
        waitFor(() -> rows.getChildCount() > 0 && rows.getAdapter().getItemCount() > 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            rows.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText matches any view containing the text, ignoring case, so the full
            // text is compared to pick the exact row.
            if (!found.isEmpty() && text.contentEquals(((TextView) found.get(0)).getText())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void quickAddTaskWithAssigneeAndDueDate() throws Exception {
        // Writes the team as the current workspace so the screen picks its project, Site, as the
        // default.
        MyUtils.writeUserWorkspaceModelToFile(team, app());
        MH33_Quick_Task quick = Robolectric.buildActivity(MH33_Quick_Task.class, new Intent()).setup().get();
        TextView projectName = quick.findViewById(R.id.txt1);
        waitFor(() -> "Site".contentEquals(projectName.getText()));
        EditText input = quick.findViewById(R.id.txtInput);
        input.setText("Buy paint");
        quick.findViewById(R.id.img1).performClick();
        pickRow("Bob");
        quick.findViewById(R.id.img3).performClick();
        pickRow("Tomorrow");
        quick.findViewById(R.id.txtOK).performClick();
        // The add is confirmed by its broadcast, after which the stored task should exist.
        waitFor(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "ACTION_ADD_TASK_MODEL".equals(i.getAction())));
        Store.Task task = store().tasks.values().stream().filter(t -> t.TaskName.equals("Buy paint")).findFirst().get();
        assertEquals(bob.getUserId(), task.AssignedId);
        assertEquals(todo, task.SectionId);
        // DueDateUnix is in seconds; converted to a local date in the device zone it must be
        // tomorrow.
        assertEquals(LocalDate.now().plusDays(1), Instant.ofEpochSecond(task.DueDateUnix).atZone(ZoneId.systemDefault()).toLocalDate());
        Intent opened = shadowOf(quick).getNextStartedActivity();
        assertEquals(MH09_Task_Detail_Activity.class.getName(), opened.getComponent().getClassName());
        assertTrue(quick.isFinishing());
    }
}
