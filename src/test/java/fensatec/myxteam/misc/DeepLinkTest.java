/*
 * Checks that task, project and timeline links end at the matching screen. A link reaches that
 * screen either through a cold start via the loading and main screens, or by being handed to a
 * main screen that is already running. Each test builds every next activity from the intent its
 * predecessor started, following the chain step by step on the team from setUpTeam.
 */
package fensatec.myxteam.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import fensatec.myxteam.activities.DeeplinkActivity;
import fensatec.myxteam.activities.MH01_Loading_Activity;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.activities.MH32_Project_Contain_Section_And_Tasks;
import fensatec.myxteam.activities.MH36_My_Task_Activity;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.notify.TeamTest;
import fensatec.myxteam.utils.MyUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepLinkTest extends TeamTest {

    @Before
    public void team() {
        setUpTeam();
    }

    /**
     * Delivers a link as the system would, as an ACTION_VIEW intent whose data is the parsed URI.
     */
    private static void open(String link) {
        Robolectric.buildActivity(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    @Test
    public void taskLinkStartsTheAppWhichOpensTheTask() throws Exception {
        open(MyUtils.getLinkTask(taskId));
        Intent loading = started(MH01_Loading_Activity.class);
        // LAST_LOGIN is written before the loading screen is built; with it set to 0, that screen
        // is expected to go on to the main screen.
        new TinyDB(app()).putLong("LAST_LOGIN", 0);
        Robolectric.buildActivity(MH01_Loading_Activity.class, loading).setup();
        Intent main = started(MH25_Main_Activity.class);
        // The link travels on unchanged as the DEEP_LINK_URI extra, so the main screen can open
        // the task after the start-up steps.
        assertEquals(MyUtils.getLinkTask(taskId), main.getStringExtra("DEEP_LINK_URI"));
        Robolectric.buildActivity(MH25_Main_Activity.class, main).setup();
        Intent task = started(MH09_Task_Detail_Activity.class);
        assertEquals(taskId, task.getLongExtra("TASK_ID", 0));
        // The task screen is also told that it was reached from a link.
        assertTrue(task.getBooleanExtra("IS_FROM_DEEP_LINK", false));
    }

    @Test
    public void linksReachTheRunningMainScreen() throws Exception {
        // Because the main screen is built first, each link below skips the loading screen, and
        // its id query parameter arrives as PROJECT_ID or USER_ID.
        Robolectric.buildActivity(MH25_Main_Activity.class).setup();
        open("http://127.0.0.1:8089/Project/?id=" + projectId);
        assertEquals(projectId, started(MH32_Project_Contain_Section_And_Tasks.class).getLongExtra("PROJECT_ID", 0));
        open("http://127.0.0.1:8089/Timeline/?id=" + bob.getUserId());
        Intent tasks = started(MH36_My_Task_Activity.class);
        assertEquals(bob.getUserId(), tasks.getLongExtra("USER_ID", 0));
    }
}
