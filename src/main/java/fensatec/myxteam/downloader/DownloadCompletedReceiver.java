/*
 * Posts a system notification when a broadcast arrives, saying that a download finished; tapping
 * it opens the download manager's list of downloads. onReceive builds the notification from string
 * resources. On Android 8.0 and later it first registers a channel group and a channel under
 * resource ids before posting. The notification id is the constant 444, so a later completion
 * replaces the earlier notification rather than adding another.
 */
package fensatec.myxteam.downloader;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import fensatec.teamwork.R;

public class DownloadCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is shown for a null intent. The intent's action and extras are never read, so
        // any delivered broadcast produces the same notification.
        if (intent != null) {
            Intent viewDownload = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK is needed because the activity is launched from a receiver's context, not
            // from an activity.
            viewDownload.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With FLAG_ONE_SHOT, this pending intent can be sent only once.
            PendingIntent downloadClickIntent = PendingIntent.getActivity(context, 0, viewDownload, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder builder;
            Notification notification;
            CharSequence contentTitle = context.getText(R.string.app_name);
            CharSequence contentText = context.getText(R.string.download_completed);
            NotificationManager notificationManager;

            String channelId = context.getString(R.string.notification_channel_id_download);
            String channelName = context.getString(R.string.notification_channel_name_download);
            String groupId = context.getString(R.string.notification_group_id_job);
            String groupName = context.getString(R.string.notification_group_name_job);
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The channel id is set here but is only used on Android 8.0 and later. There the
            // channel must exist before notify is called, which the version block below ensures.
            builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setSound(notificationSound)
                    .setContentIntent(downloadClickIntent)
                    .setColor(ContextCompat.getColor(context, R.color.notification_bg))
                    .setOnlyAlertOnce(true)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
            int notificationId = 444;

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a group or channel that already exists is allowed. An existing channel
            // keeps its light, vibration and badge settings, so the calls below only take full
            // effect the first time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                //Create a notification LED emitted when the notification appears.
                channel.enableLights(true);
                //Create a notification vibration emitted when the notification appears.
                channel.enableVibration(true);
                //Sets the color of notification LED.
                channel.setLightColor(Color.GREEN);
                //Shows the notification on the lock screen.
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                //Sets the dot appearing on the launcher icon of the app.
                channel.setShowBadge(true);
                //sets group for notification channel.
                channel.setGroup(groupId);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(notificationId, notification);
        }
    }
}
