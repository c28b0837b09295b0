/*
 * Checks the reminder item of the task detail menu against the stub server: creating a once-only
 * reminder that starts today, and deleting it through a confirm dialog. Each test opens the task
 * screen in openTask and reaches the reminder dialog through openReminderDialog.
 */
package fensatec.myxteam.reminder;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.notify.TeamTest;
import fensatec.teamwork.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.ApiServer;
import stubs.server.Store.Reminder;

public class TaskReminderTest extends TeamTest {
    private MH09_Task_Detail_Activity screen;

    @Before
    public void openTask() throws Exception {
        setUpTeam();
        // The screen gets only the task id and loads the rest; the floating menu becomes visible
        // once loading is done.
        screen = Robolectric.buildActivity(MH09_Task_Detail_Activity.class, new Intent().putExtra("TASK_ID", taskId))
                .setup().get();
        waitFor(() -> screen.findViewById(R.id.floatingMenu).getVisibility() == View.VISIBLE);
    }

    private AlertDialog openReminderDialog() throws Exception {
        waitFor(() -> screen.findViewById(R.id.menu_item_5).getVisibility() != View.GONE);
        // Clears Robolectric's dialog record so the latest dialog below is the one this click
        // opens, not one left from an earlier open.
        ShadowDialog.reset();
        screen.findViewById(R.id.menu_item_5).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void createReminderOnceFromTaskMenu() throws Exception {
        openReminderDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ApiServer.store.reminders.isEmpty());
        Reminder r = ApiServer.store.reminders.values().iterator().next();
        assertEquals(taskId, r.TaskId);
        assertEquals("OnceTime", r.ReminderType);
        // StartDate is stored as a yyyyMMdd integer of the device's current date.
        assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())), r.StartDate);
        waitFor(() -> screen.findViewById(R.id.linearReminder).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deleteReminderFromDialog() throws Exception {
        openReminderDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.findViewById(R.id.linearReminder).getVisibility() == View.VISIBLE);
        AlertDialog reminderDialog = openReminderDialog();
        reminderDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button opens a second dialog; waiting until the latest dialog differs makes
        // the confirm click reach that dialog and not the reminder dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != reminderDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ApiServer.store.reminders.isEmpty());
        waitFor(() -> screen.findViewById(R.id.linearReminder).getVisibility() == View.GONE);
    }
}
