/*
 * Wraps a Context to set up and use one high-importance notification channel. Constructing it
 * creates the channel group and the channel, the builder method targets that channel, and the
 * NotificationManager is fetched lazily and cached.
 */
package fensatec.myxteam.amazon;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import fensatec.teamwork.R;

@Deprecated
public class NotificationUtils extends ContextWrapper {
    /**
     * Channel ID that createChannels registers and getAndroidChannelNotification targets; the two
     * must stay equal, or built notifications point at a channel that was never created.
     */
    public static final String ANDROID_CHANNEL_ID = "myxteam.notify.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "MYXTEAM CHANNEL";
    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);
        // Runs on every construction; Android treats creating an existing channel ID as an update,
        // so repeated instances do not add duplicate channels.
        createChannels();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannels() {
        getManager().createNotificationChannelGroup(new NotificationChannelGroup("group_id_101", "MyXteam"));
        // create android channel
        NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        androidChannel.enableVibration(true);
        // Sets the notification light color for notifications posted to this channel
        androidChannel.setLightColor(Color.GREEN);
        // Sets whether notifications posted to this channel appear on the lockscreen or not
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Badge, lights, vibration and lockscreen settings only take effect when the channel is
        // first created; after that, the user controls them.
        androidChannel.setShowBadge(true);
        getManager().createNotificationChannel(androidChannel);
    }

    public Notification.Builder getAndroidChannelNotification(Context context,String title, String body) {
        // The content title always comes from the app_name resource and body supplies the text;
        // auto-cancel removes the notification when it is tapped.
        return new Notification.Builder(context, ANDROID_CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);
    }

    public NotificationManager getManager() {
        // Lazy lookup: the first call fetches the system service, and later calls return the
        // cached manager.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public void deleteNotificationChannel(String channelId) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.deleteNotificationChannel(channelId);
    }
}
