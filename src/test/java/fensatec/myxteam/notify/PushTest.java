package fensatec.myxteam.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.amazon.NotificationActivity;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.teamwork.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Pushes reach the app through the same receivers as on a device, with Ann signed in by setUpTeam.
 */
public class PushTest extends TeamTest {

    @Before
    public void signedIn() {
        setUpTeam();
        // As the login screen does; the OneSignal handlers need the user it loads.
        ((MyApplication) app()).renewSocket();
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Delivers a push as the system does: an ordered broadcast to the receivers the manifest declares for it. */
    private static void push(Intent push) {
        // Ordered, like a system push, and limited to this app's own receivers for that action and
        // category.
        app().sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .addCategory(app().getPackageName()), null);
        // Receivers run on the main looper, so idling it delivers the push before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A high-priority FCM push, which the system delivers in the foreground: Firebase's receiver then starts the messaging
     * service (a normal-priority one is handed over through a service connection that the library keeps open for the whole
     * process, so from one test to the next).
     */
    private static Intent fcm(String targetType) {
        return new Intent().addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("message", "Bob assigned you Write the plan")
                .putExtra("targetType", targetType);
    }

    /**
     * Runs the service that the receivers started (from a background thread) for these pushes: one instance gets every
     * start, as in the system while it runs, until it stops itself.
     */
    private static void runStartedService(int pushes) throws Exception {
        // The starts come from a background thread, so they are polled until exactly as many as
        // the pushes have arrived.
        List<Intent> starts = new ArrayList<>();
        waitFor(() -> {
            Intent start = shadowOf(app()).getNextStartedService();
            if (start != null) {
                starts.add(start);
            }
            return starts.size() == pushes;
        });
        // Every start is taken to target the service named by the first one.
        Service service = Robolectric.buildService(Class.forName(starts.get(0).getComponent().getClassName()).asSubclass(Service.class),
                starts.get(0)).create().get();
        for (int i = 0; i < pushes; i++) {
            // Start ids count from 1, as the system gives them.
            service.onStartCommand(starts.get(i), 0, i + 1);
        }
        // The service stops itself only after handling the last start id, which shows that every
        // push was handled.
        waitFor(() -> shadowOf(service).getStopSelfResultId() == pushes);
    }

    @Test
    public void fcmTaskPushShowsNotificationWhoseTapOpensTheTask() throws Exception {
        // The same push twice: one notification.
        for (int i = 0; i < 2; i++) {
            push(fcm("TASK").putExtra("targetID", String.valueOf(taskId)));
        }
        runStartedService(2);
        assertEquals(1, shown().size());
        // Showing a notification records a positive LAST_TIME_NOTIFY.
        assertTrue(new TinyDB(app()).getLong("LAST_TIME_NOTIFY", 0) > 0);

        // The tap goes through NotificationActivity, then the main screen with TASK_ID, which in
        // turn opens the task.
        shown().get(0).contentIntent.send();
        Intent tap = started(NotificationActivity.class);
        Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        Intent main = started(MH25_Main_Activity.class);
        assertEquals(taskId, main.getLongExtra("TASK_ID", 0));
        Robolectric.buildActivity(MH25_Main_Activity.class, main).setup();
        assertEquals(taskId, started(MH09_Task_Detail_Activity.class).getLongExtra("TASK_ID", 0));
    }

    @Test
    public void pushIsIgnoredAfterLogout() throws Exception {
        // commit, not apply, so the flag is written before the push arrives.
        app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putBoolean("IS_USER_LOGOUT", true).commit();
        push(fcm("MENTION"));
        runStartedService(1);
        assertEquals(0, shown().size());
    }

    @Test
    public void mentionTapSwitchesTheRunningMainScreenToTheNotificationsTab() {
        MH25_Main_Activity main = Robolectric.buildActivity(MH25_Main_Activity.class).setup().get();
        // A MENTION tap while the main screen runs must move it to page 3 rather than start a new
        // one.
        Robolectric.buildActivity(NotificationActivity.class, new Intent().putExtra("TYPE", "MENTION")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void oneSignalPushesShowNotificationsWhoseTapsGoToTheTaskOrTheChatRoom() throws Exception {
        // Unlike the FCM pushes, this one is handled within the broadcast, so its notification is
        // there once push returns.
        push(new Intent().putExtra("alert", "Bob assigned you Write the plan")
                .putExtra("custom", "{\"i\":\"push-1\",\"a\":{\"targetID\":\"" + taskId + "\",\"targetType\":\"TASK\"}}"));
        assertEquals(1, shown().size());
        shown().get(0).contentIntent.send();
        Intent task = started(NotificationActivity.class);
        assertEquals("TASK", task.getStringExtra("TYPE"));
        assertEquals(taskId, task.getLongExtra("TASK_ID", 0));

        // Cleared so that only the chat push's notifications are checked below.
        app().getSystemService(NotificationManager.class).cancelAll();
        push(new Intent().putExtra("alert", "Bob: hello").putExtra("custom", "{\"i\":\"push-2\",\"a\":{\"roomId\":\"77\",\"logId\":\"9\"}}"));
        // The count is left open: whatever the chat push shows, every notification must open room
        // 77.
        assertFalse(shown().isEmpty());
        for (Notification chatPush : shown()) {
            chatPush.contentIntent.send();
            Intent chat = started(NotificationActivity.class);
            assertEquals("CHAT", chat.getStringExtra("TYPE"));
            assertEquals("77", chat.getStringExtra("ROOM_ID"));
        }
    }
}
