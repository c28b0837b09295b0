/*
 * Checks that a connectivity-change broadcast makes the main screen reload its notifications tab.
 * An event stored on the server while the screen is open then shows up as a fourth inbox row.
 */
package fensatec.myxteam.misc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.notify.TeamTest;
import fensatec.teamwork.R;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.ApiServer;

public class ReconnectTest extends TeamTest {

    @Test
    public void reconnectingRefreshesTheNotificationList() throws Exception {
        setUpTeam();
        MH25_Main_Activity main = Robolectric.buildActivity(MH25_Main_Activity.class).setup().get();
        // The tab starts with the three inbox rows left by setUpTeam.
        ListView list = notifyTab(main, 3).findViewById(R.id.listView3);
        synchronized (ApiServer.store) {
            // Bob's completing of the task is recorded straight into the stub store rather than
            // through the app, so only a reload can bring it to the screen.
            ApiServer.store.record(ApiServer.store.users.get(bob.getUserId()), "TaskCompleted",
                    ApiServer.store.projects.get(projectId), ApiServer.store.tasks.get(taskId), "", false, null);
        }
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so work posted with a delay after the
            // broadcast gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getCount() == 4;
        });
    }
}
