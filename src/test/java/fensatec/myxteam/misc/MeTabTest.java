/*
 * Opens the main screen's me tab, MH25_Fragment_5, for Ann after storing a notification setting
 * for her on the stub server. It then checks two things the tab loads. The first is the timeline,
 * whose single row opens either the task or its project. The second is the set of notification
 * switches written to the default shared preferences, which MH25_Manage_Notify_Config then reads
 * back.
 */
package fensatec.myxteam.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.gson.JsonObject;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH25_Fragment_5;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.activities.MH25_Manage_Notify_Config;
import fensatec.myxteam.activities.MH32_Project_Contain_Section_And_Tasks;
import fensatec.myxteam.notify.TeamTest;
import fensatec.teamwork.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.ApiServer;
import stubs.server.Store;

public class MeTabTest extends TeamTest {
    /**
     * Root view of the me-tab fragment, found during setup; if no such fragment is attached, it
     * stays null and the tests fail on it.
     */
    private View tab;

    @Before
    public void openMeTab() {
        setUpTeam();
        JsonObject setting = new JsonObject();
        // Every key is switched on except TaskHasComment, so the single false value can be traced
        // once it reaches the device.
        for (String key : Store.NOTIFY_KEYS) {
            setting.addProperty(key, !key.equals("TaskHasComment"));
        }
        // Written straight into the stub store before the main screen is built, so the tab's first
        // load returns this setting.
        ApiServer.store.users.get(ann.getUserId()).NotifySetting = setting;
        MH25_Main_Activity main = Robolectric.buildActivity(MH25_Main_Activity.class).setup().get();
        // If several fragments matched, the last one would be kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MH25_Fragment_5) {
                tab = f.getView();
            }
        }
    }

    @Test
    public void timelineShowsOneRowPerTaskThatOpensTheTaskOrItsProject() throws Exception {
        ViewGroup timeline = tab.findViewById(R.id.linearTimeline);
        // Ann has one task, so the timeline shows one row, with the task title in textView1 and
        // the project name in textView2.
        waitFor(() -> timeline.getChildCount() == 1);
        View row = timeline.getChildAt(0);
        assertEquals("Write the plan", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Launch", ((TextView) row.findViewById(R.id.textView2)).getText().toString());

        // linear1 and linearProject are separate click targets in the same row: the first opens
        // the task flagged IS_FROM_TIMELINE, and the second opens the project board.
        row.findViewById(R.id.linear1).performClick();
        Intent task = started(MH09_Task_Detail_Activity.class);
        assertEquals(taskId, task.getLongExtra("TASK_ID", 0));
        assertTrue(task.getBooleanExtra("IS_FROM_TIMELINE", false));

        row.findViewById(R.id.linearProject).performClick();
        assertEquals(projectId, started(MH32_Project_Contain_Section_And_Tasks.class).getLongExtra("PROJECT_ID", 0));
    }

    @Test
    public void meTabLoadsTheNotifySettingsThatTheConfigScreenShows() throws Exception {
        SharedPreferences switches = PreferenceManager.getDefaultSharedPreferences(app());
        // task_4 appears only once the tab has saved the server's setting; it is false to match
        // the switched-off TaskHasComment, while task_1 is true.
        waitFor(() -> switches.contains("task_4"));
        assertFalse(switches.getBoolean("task_4", true));
        assertTrue(switches.getBoolean("task_1", false));
        // The config helper reads these same switches, so it reports TaskHasComment as not
        // received.
        assertFalse(new MH25_Manage_Notify_Config(app()).isReceiceNotify("TaskHasComment"));
    }
}
