/*
 * Trampoline activity run when a notification is tapped: it reads the TYPE extra, routes to chat,
 * a project, a task or the mention tab, then finishes without showing any UI of its own. Routing
 * depends on the static isExists flags of MH25_Main_Activity,
 * MH32_Project_Contain_Section_And_Tasks and MH09_Task_Detail_Activity. When the main screen is
 * already up, the target screen is opened directly; otherwise the main screen is started with the
 * same IDs. An already open project or task screen is first asked by broadcast to finish, so the
 * new one replaces it.
 */
package fensatec.myxteam.amazon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.activities.MH32_Project_Contain_Section_And_Tasks;
import fensatec.myxteam.amazon.firebase.MyFirebaseMessagingService;
import fensatec.myxteam.chat.Deeplink;
import fensatec.myxteam.objects.notify.ScrollToTarget;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;

public class NotificationActivity extends Activity {
    private Activity context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent with no extras skips all routing and goes straight to finish().
        Intent data = getIntent();
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            // The counter update runs for every tapped notification that carries extras, before
            // the type is checked, so even an unmatched type passes the current count minus one to
            // setNotifyNumber.
            try {
                //set số notify lại
                MyFirebaseMessagingService.setNotifyNumber(MyFirebaseMessagingService.notifyNumber - 1);

                // Defaults to an empty string, which matches no branch below; the test type "0"
                // has no branch either, so such intents only finish.
                String Type = bundle.getString(NotifyClass.TYPE, "");
                MyUtils.log("NotificationActivity=" + Type);
                // The literal equals NotifyClass.TYPE_CHAT, and the comparison ignores case, so
                // "chat" also matches.
                if (Type.equalsIgnoreCase("CHAT")) {
                    //mở chat deeplink lên
                    String roomid = bundle.getString("ROOM_ID");
                    String lastID = bundle.getString("ROOM_LOG_ID");
                    // Both ROOM_ID and ROOM_LOG_ID must be non-empty to open a room; if either is
                    // missing or empty, the main screen opens instead.
                    if (!TextUtils.isEmpty(roomid) && !TextUtils.isEmpty(lastID)) {

                        // Chat rooms open in the separate package workchat.myxteam through a
                        // deeplink; when that package is not installed, its store page is opened
                        // instead.
                        if (MyUtils.isAppInstalled(context, "workchat.myxteam")) {
                            UserModel user = MyUtils.getUserModelFromFile(context);
                            // Without a saved user model no deeplink can be built, and nothing is
                            // opened for this notification.
                            if (user != null) {
                                final Uri uri = Deeplink.getDeeplinkChatRoom(roomid, lastID, user.getUserId());
                                Deeplink.openWorkChat(context, uri);
                            }
                        } else {
                            MyUtils.openApplicationInStore(context, "workchat.myxteam");
                        }
                    } else {
                        Intent myIntent = new Intent(context, MH25_Main_Activity.class);
                        MyUtils.setFlags(myIntent);
                        startActivity(myIntent);
                    }

                } else if (Type.equalsIgnoreCase(NotifyClass.TYPE_PROJECT)) {
                    //xử lý khi click vào project
                    long ProjectID = bundle.getLong("PROJECT_ID", 0);
                    // PROJECT_ID falls back to 0 when absent; the same ID and the IS_FROM_NOTIFY
                    // flag go to whichever screen is started.
                    if (MH25_Main_Activity.isExists) {
                        if (MH32_Project_Contain_Section_And_Tasks.isExists) {
                            // Any project screen that is still open is asked to close before the
                            // new one is started.
                            Intent intent = new Intent("ACTION_FINISH_MH32_Project_Contain_Section_And_Tasks");
                            sendBroadcast(intent);
                        }

                        Intent mIntent = new Intent(context, MH32_Project_Contain_Section_And_Tasks.class);
                        mIntent.putExtra("PROJECT_ID", ProjectID);
                        mIntent.putExtra("IS_FROM_NOTIFY", true);
                        MyUtils.setFlags(mIntent);
                        startActivity(mIntent);
                    } else {
                        // Main screen not running: it receives the project ID and IS_FROM_NOTIFY,
                        // instead of the project screen being opened directly.
                        Intent mIntent = new Intent(context, MH25_Main_Activity.class);
                        mIntent.putExtra("PROJECT_ID", ProjectID);
                        mIntent.putExtra("IS_FROM_NOTIFY", true);
                        MyUtils.setFlags(mIntent);
                        startActivity(mIntent);
                    }
                } else if (Type.equalsIgnoreCase(NotifyClass.TYPE_TASK)) {
                    //xử lý khi click vào task
                    long TaskID = bundle.getLong("TASK_ID", 0);
                    // The scroll target is only forwarded when the task screen is opened directly;
                    // the path through the main screen passes TASK_ID alone.
                    ScrollToTarget scrollToTarget = bundle.getParcelable("SCROLL_TO_TARGET");
                    if (MH25_Main_Activity.isExists) {
                        if (MH09_Task_Detail_Activity.isExists) {
                            Intent intent = new Intent("ACTION_FINISH_MH09_Task_Detail_Activity");
                            sendBroadcast(intent);
                        }

                        Intent mIntent = new Intent(context, MH09_Task_Detail_Activity.class);
                        mIntent.putExtra("TASK_ID", TaskID);

                        if (scrollToTarget != null) {
                            mIntent.putExtra("SCROLL_TO_TARGET", scrollToTarget);
                        }

                        mIntent.putExtra("IS_FROM_NOTIFY", true);
                        MyUtils.setFlags(mIntent);
                        startActivity(mIntent);

                    } else {
                        Intent mIntent = new Intent(context, MH25_Main_Activity.class);
                        mIntent.putExtra("TASK_ID", TaskID);
                        mIntent.putExtra("IS_FROM_NOTIFY", true);

                        MyUtils.setFlags(mIntent);
                        startActivity(mIntent);
                    }
                } else if (Type.equalsIgnoreCase(NotifyClass.TYPE_MENTION)) {
                    //xử lý khi click vào mention
                    if (MH25_Main_Activity.isExists) {
                        // With the main screen running, a broadcast with POSITION 3 switches its
                        // content, and no new activity is started.
                        Intent intent = new Intent("ACTION_CHANGE_FRAGMENT");
                        intent.putExtra("POSITION", 3);
                        sendBroadcast(intent);
                    } else {
                        // Main screen not running: it is started without extras, and the same
                        // POSITION 3 broadcast follows.
                        startActivity(new Intent(context, MH25_Main_Activity.class));
                        Intent intent = new Intent("ACTION_CHANGE_FRAGMENT");
                        intent.putExtra("POSITION", 3);
                        sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                // Any failure while routing is only printed; the activity still finishes below.
                e.printStackTrace();
            }
        }
        this.finish();
    }
}
