package fensatec.myxteam.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.amazon.NotificationActivity;
import fensatec.myxteam.amazon.firebase.MyFirebaseMessagingService;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.teamwork.R;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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

    @Test
    public void taskPushShowsNotificationWhoseTapOpensTheTask() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        RemoteMessage message = new RemoteMessage.Builder("server").addData("message", "Bob assigned you Write the plan")
                .addData("targetID", String.valueOf(taskId)).addData("targetType", "TASK").build();
        service.onMessageReceived(message);
        service.onMessageReceived(message);
        assertEquals(1, shown().size());
        assertTrue(new TinyDB(app()).getLong("LAST_TIME_NOTIFY", 0) > 0);

        Intent tap = shadowOf(shown().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        Intent main = started(MH25_Main_Activity.class);
        assertEquals(taskId, main.getLongExtra("TASK_ID", 0));
        Robolectric.buildActivity(MH25_Main_Activity.class, main).setup();
        assertEquals(taskId, started(MH09_Task_Detail_Activity.class).getLongExtra("TASK_ID", 0));
    }

    @Test
    public void pushIsIgnoredAfterLogout() {
        app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putBoolean("IS_USER_LOGOUT", true).commit();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("server")
                .addData("message", "Bob assigned you Write the plan").addData("targetType", "MENTION").build());
        assertEquals(0, shown().size());
    }

    @Test
    public void mentionTapSwitchesTheRunningMainScreenToTheNotificationsTab() {
        MH25_Main_Activity main = Robolectric.buildActivity(MH25_Main_Activity.class).setup().get();
        Robolectric.buildActivity(NotificationActivity.class, new Intent().putExtra("TYPE", "MENTION")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void oneSignalTapsGoToTheTaskOrTheChatRoom() throws Exception {
        opened("{\"targetID\":\"" + taskId + "\",\"targetType\":\"TASK\"}");
        Intent task = started(NotificationActivity.class);
        assertEquals("TASK", task.getStringExtra("TYPE"));
        assertEquals(taskId, task.getLongExtra("TASK_ID", 0));

        opened("{\"roomId\":\"77\",\"logId\":\"9\"}");
        Intent chat = started(NotificationActivity.class);
        assertEquals("CHAT", chat.getStringExtra("TYPE"));
        assertEquals("77", chat.getStringExtra("ROOM_ID"));
    }

    /** Hands a tapped OneSignal push to the opened-handler the app registers with OneSignal. */
    private static void opened(String data) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.body = "Bob assigned you Write the plan";
        result.notification.payload.additionalData = new JSONObject(data);
        OneSignal.NotificationOpenedHandler handler = ReflectionHelpers.callConstructor(
                Class.forName(MyApplication.class.getName() + "$ExampleNotificationOpenedHandler")
                        .asSubclass(OneSignal.NotificationOpenedHandler.class),
                ClassParameter.from(MyApplication.class, app()));
        handler.notificationOpened(result);
    }
}
