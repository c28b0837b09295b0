/*
 * Turns a reminder alarm broadcast into a status-bar notification. onReceive reads the task id and
 * name from the intent extras, builds an intent that opens NotificationActivity for that task, and
 * passes it to postNotification with a fresh id from the nested counter. postNotification wraps
 * that intent in a one-shot PendingIntent and posts a notification with sound, lights and
 * auto-cancel under the same id.
 */
package fensatec.myxteam.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import fensatec.myxteam.amazon.NotificationActivity;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;

import java.util.concurrent.atomic.AtomicInteger;

public class AlarmReminderReceiver extends BroadcastReceiver {

    /**
     * Process-wide counter whose first id is 1; it restarts with the process and is separate from
     * the counter in ReminderManager, so both can hand out the same numbers.
     */
    private static class NotificationID {
        private final static AtomicInteger c = new AtomicInteger(0);

        public static int getID() {
            return c.incrementAndGet();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("test", "Alarm reminder received");
        MyUtils.showToastDebug(context, "Alarm reminder received");
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                long taskId = b.getLong("TASK_ID", 0);
                String taskName = b.getString("TASK_NAME", "");
                // The id is drawn before the task check, so the counter advances even when nothing
                // is posted.
                int notifyID = NotificationID.getID();

                // A missing TASK_ID reads as 0, so it posts nothing, and neither does a negative
                // id.
                if (taskId > 0 ) {
                    Intent i = new Intent(context, NotificationActivity.class);
                    i.putExtra("TASK_ID", taskId);
                    i.putExtra("TYPE", "TASK");
                    MyUtils.setFlags(i);
                    postNotification(
                            i,
                            context,
                            context.getText(R.string.reminder).toString() + ": " +  taskName,
                            notifyID);
                }
            }
        }
    }

    protected static void postNotification(Intent intentAction, Context context, String message, int notifyID) {
        // A message built in onReceive always contains at least the ": " separator, so this check
        // never blocks a call from there.
        if (!TextUtils.isEmpty(message)) {

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Using notifyID as the request code keeps each task's PendingIntent distinct, so one
            // task's extras do not replace another's; FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pIntent = PendingIntent.getActivity(context, notifyID,
                    intentAction, PendingIntent.FLAG_ONE_SHOT);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Notification n = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getText(R.string.app_name))
                    .setContentText(message).setContentIntent(pIntent)
                    .setAutoCancel(true).setLights(0xff0000ff, 500, 500)
                    .setSound(alarmSound).getNotification();

            // A new id on every post stacks notifications instead of replacing an earlier one.
            mNotificationManager.notify(notifyID, n);
        }
    }

}
