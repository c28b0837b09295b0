/*
 * Turns incoming Firebase data messages into Android notifications and a launcher badge count.
 * onMessageReceived converts the data map to JSON and hands it to saveToLog. saveToLog skips
 * logged-out users and repeats of the previous message, builds a NotifyClass, and drops chat
 * messages for the room already open on screen. setupNotify then picks a tap intent by target type
 * and calls showNotifyChat or showNotifyJob. Those render a custom layout, make sure the channel
 * exists on API 26 and up, post the notification and raise the shared static notifyNumber badge
 * count. Each notification's id comes from a process-wide counter and doubles as its PendingIntent
 * request code.
 */
package fensatec.myxteam.amazon.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import fensatec.myxteam.amazon.NotificationActivity;
import fensatec.myxteam.amazon.NotifyClass;
import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.objects.notify.ScrollToTarget;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.RegexUtils;
import fensatec.myxteam.utils.Utils;
import fensatec.teamwork.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Shared by both show methods. With FLAG_UPDATE_CURRENT, a PendingIntent that matches an
     * existing one keeps it but replaces its extras, which is why each tap intent also gets a
     * unique action.
     */
    private static int FLAG_NOTIFICATION = PendingIntent.FLAG_UPDATE_CURRENT;
    public static final String IS_FROM_NOTIFY = "IS_FROM_NOTIFY";
    /**
     * Running count of notifications posted by this process, used as the launcher badge number.
     * Inside this class the show methods only add to it, and setNotifyNumber clamps it at zero.
     */
    public static int notifyNumber = 0;
    /**
     * Created in initParams at the start of onMessageReceived. saveLastTime depends on it being
     * set first.
     */
    private TinyDB db;


    private void initParams() {
        db = new TinyDB(this);
    }

    /**
     * Stores milliseconds since boot from elapsedRealtime, so the value is only comparable with
     * readings taken before the next reboot.
     */
    private void saveLastTime() {
        long currentTime = SystemClock.elapsedRealtime();
        db.putLong("LAST_TIME_NOTIFY", currentTime);
    }

    private boolean isShowSound() {
        long currentTime = SystemClock.elapsedRealtime();
        long lastTime = db.getLong("LAST_TIME_NOTIFY", 0);
        long diffLong = TimeUnit.MILLISECONDS.toSeconds((currentTime - lastTime));
        MyUtils.log("can show sound diff = " + diffLong);
        diffLong -= 5;
        return diffLong > 0;
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage the received FCM message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data messages are handled, and a message with an empty data map does nothing.
        // initParams runs before anything that touches db.
        if (remoteMessage.getData().size() > 0) {
            initParams();
            Map<String, String> map = remoteMessage.getData();
            try {
                // The string map goes through Gson to a JSON string and back into a JSONObject so
                // saveToLog can use JSONObject lookups. Every value stays a string, which is why
                // the numbers are parsed later.
                String gson = new Gson().toJson(map);
                if (!TextUtils.isEmpty(gson)) {
                    try {
                        JSONObject json = new JSONObject(gson);
                        saveToLog(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last message text handled by this service instance. It is not persisted, so duplicate
     * detection only covers consecutive messages within one instance's lifetime.
     */
    private String oldMessage = "";

    /**
     * Reads the payload fields into a NotifyClass and posts it. A missing required key or an
     * unparsable number throws into the final catch, so nothing is shown for that message.
     */
    public void saveToLog(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // If the logout check itself throws, the error is only printed and processing
            // continues as if the user were logged in.
            if (MyApplication.getInstance().isLogout()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback time, used when the payload has no usable date.
        Date dateDate = Calendar.getInstance().getTime();
        try {
            // getString throws when message is absent, which ends processing through the outer
            // catch.
            String message = json.getString("message");
            if (!TextUtils.isEmpty(message)) {
                String dateString = MyUtils.getCurrentDate("hh:mm aa");
                if (json.has("date")) {
                    String jsonDate = json.getString("date");
                    if (!TextUtils.isEmpty(jsonDate)) {
                        dateString = MyUtils.getDateStringNotify(jsonDate);
                        dateDate = MyUtils.getDateDateNotify(jsonDate);
                    }
                }
                // Case-insensitive comparison with the previous text, done before mention
                // rewriting. A second identical message (for example "Task done" then "task done")
                // returns here without updating the saved time.
                if (message.equalsIgnoreCase(oldMessage)) {  // notify bị duplicate
                    return;
                }
                // Recorded before targetID is parsed, so if that parse then fails, the same text
                // is still treated as a duplicate next time.
                oldMessage = message;
                long targetId = 0;
                if (json.has("targetID")) {
                    String targetID = json.getString("targetID");
                    if (!TextUtils.isEmpty(targetID)) {
                        // A non-numeric value throws NumberFormatException. An absent or empty
                        // targetID leaves the id at 0.
                        targetId = Long.parseLong(targetID);
                    }
                }
                String targetType = "";
                if (json.has("targetType")) {
                    targetType = json.getString("targetType");
                }
                // Mention rewriting is only attempted when an @ is present.
                if (message.contains("@")) {
                    message = Utils.replaceAtMentionsWithLinksNewNotification(message);
                }
                NotifyClass notify = new NotifyClass();
                notify.setMessage(message);
                notify.setTargetID(targetId);
                notify.setTargetType(targetType);
                notify.setDateString(dateString);
                notify.setDateDate(dateDate);
                // Chat payloads require roomName, userId, roomId, userName and userAvatar, and
                // getString or parseLong throws if any is missing. Only roomTypeId is optional: a
                // failure to read it leaves the NotifyClass default.
                if (targetType.equals("CHAT")) {
                    String roomName = json.getString("roomName");
                    long userId = Long.parseLong(json.getString("userId"));
                    long roomId = Long.parseLong(json.getString("roomId"));
                    String userName = json.getString("userName");
                    String userAvatar = json.getString("userAvatar");
                    try {
                        notify.setRoomTypeId(Integer.parseInt(json.getString("roomTypeId")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notify.setRoomId(roomId);
                    notify.setRoomName(roomName);
                    notify.setUserAvatar(userAvatar);
                    notify.setUserId(userId);
                    notify.setUserName(userName);
                    // no notification while the same chat room is open
                    if (MH21_Chat_Group_And_User_Activity.isExists
                            && MH21_Chat_Group_And_User_Activity.chatRoomId == roomId) {
                        // Setting notify to null suppresses posting for the room the user is
                        // already viewing.
                        notify = null;

                    }
                }
                // A ScrollToTarget is attached only when both subTargetType and subTargetID are
                // present, and only the TASK branch of setupNotify reads it.
                if (json.has("subTargetType")) {
                    ScrollToTarget scrollToTarget = new ScrollToTarget();
                    scrollToTarget.setSubTargetType(json.getString("subTargetType"));
                    if (json.has("subTargetID")) {
                        scrollToTarget.setSubTargetId(json.getString("subTargetID"));
                        notify.setScrollToTarget(scrollToTarget);
                    }
                }
                if (notify != null) {
                    setupNotify(notify);
                }
                // Runs for every non-duplicate message that reaches this point, whether or not a
                // notification was posted.
                saveLastTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Process-wide id source. The first id is 1, each call returns the next integer, and
     * AtomicInteger keeps ids distinct across threads. The counter restarts when the process does.
     */
    public static class NotificationID {
        private final static AtomicInteger c = new AtomicInteger(0);

        public static int getID() {
            return c.incrementAndGet();
        }
    }

    private void setupNotify(NotifyClass notify) {
        if (notify == null) {
            return;
        }
        // The id is both the notification id and the PendingIntent request code, so later
        // notifications neither replace earlier ones nor share their tap intent.
        int notify_id = NotificationID.getID();
        notify.setId(notify_id);
        // Target types are matched exactly and case-sensitively. Any other value, including the
        // empty default, posts nothing.
        if (notify.getTargetType().equals("CHAT")) {
            RecentChatRoom room = new RecentChatRoom();
            room.setChatRoomName(notify.getRoomName());
            room.setRoomTypeId(notify.getRoomTypeId());
            room.setLastReceived(MyUtils.getCurrentDateLong());
            room.setUserAvatar(notify.getUserAvatar());
            room.setUserId(notify.getUserId());
            room.setUserName(notify.getRoomName());
            room.setContent(notify.getMessage());
            room.setIsFile(String.valueOf(false));
            room.setChatRoomId(notify.getRoomId());
            // For room type 1, the displayed room name is replaced by the sender's user name.
            if (notify.getRoomTypeId() == 1) {
                room.setChatRoomName(notify.getUserName());
                room.setUserName(notify.getRoomName());
            }
            Intent intent = new Intent(MyFirebaseMessagingService.this, NotificationActivity.class);
            intent.putExtra("RECENT_CHAT_ROOM", room);
            intent.putExtra("TYPE", "CHAT");
            MyUtils.setFlags(intent);
            // A time-based action makes each Intent differ under Intent.filterEquals, so
            // FLAG_UPDATE_CURRENT cannot overwrite the extras of another notification's intent.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            showNotifyChat(intent, MyFirebaseMessagingService.this, notify.getMessage(), notify_id, room.getUserAvatar(), notify.getDateString());
        } else if (notify.getTargetType().equals("PROJECT")) {
            Intent intent = new Intent(MyFirebaseMessagingService.this, NotificationActivity.class);
            intent.putExtra("PROJECT_ID", notify.getTargetID());
            intent.putExtra("TYPE", "PROJECT");
            MyUtils.setFlags(intent);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            showNotifyJob(intent, MyFirebaseMessagingService.this, notify.getMessage(), notify_id, notify.getDateString());
        } else if (notify.getTargetType().equals("TASK")) {
            Intent intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("TASK_ID", notify.getTargetID());
            intent.putExtra("SCROLL_TO_TARGET", notify.getScrollToTarget());
            intent.putExtra("TYPE", "TASK");
            MyUtils.setFlags(intent);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            showNotifyJob(intent, MyFirebaseMessagingService.this, notify.getMessage(), notify_id, notify.getDateString());
        } else if (notify.getTargetType().equals("MENTION")) {
            Intent intent = new Intent(MyFirebaseMessagingService.this, NotificationActivity.class);
            intent.putExtra("TYPE", "MENTION");
            MyUtils.setFlags(intent);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            showNotifyJob(intent, MyFirebaseMessagingService.this, notify.getMessage(), notify_id, notify.getDateString());
        } else if (notify.getTargetType().equals("0")) {
            // Type "0" posts a notification whose tap intent is empty and carries no target.
            showNotifyJob(new Intent(), MyFirebaseMessagingService.this, notify.getMessage(), notify_id, notify.getDateString());
        }
    }

    private static void removeNotification(int id, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.cancel(id);

    }

    protected void showNotifyJob(Intent intentAction, final Context context,
                                 String msg, int notify_id, String datetime) {
        // An empty message posts nothing and leaves the badge count unchanged.
        if (TextUtils.isEmpty(msg)) {
            return;
        } else {
            // Custom collapsed layout showing the launcher icon, the app name, the date text and
            // the message.
            RemoteViews contentView = new RemoteViews(
                    context.getPackageName(), R.layout.notification_custom);
            contentView.setImageViewResource(R.id.imageView1, R.drawable.ic_launcher);
            contentView.setTextViewText(R.id.textView1,
                    context.getString(R.string.app_name));
            contentView.setTextViewText(R.id.textView2, datetime);
            contentView.setTextViewText(R.id.textView3, msg);
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    notify_id, intentAction, FLAG_NOTIFICATION);
            // Job notifications use group and channel ids from resources that are separate from
            // the chat ones.
            String groupId = getString(R.string.notification_group_id_job);
            String groupName = getString(R.string.notification_group_name_job);
            String channelNote = getString(R.string.notification_channel_id_job);
            String oustomerVoice = getString(R.string.notification_channel_name_job);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            // Incremented before posting; the new value is pushed to the badge after notify.
            notifyNumber += 1;

            // setNumber(1) gives each notification a count of one, while the launcher badge total
            // comes from notifyNumber through ShortcutBadger.
            Notification notification = new NotificationCompat.Builder(this, channelNote)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name)).setContentText(msg)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setAutoCancel(true).setSound(soundUri)
                    .setContentIntent(contentIntent)
                    .setColor(ContextCompat.getColor(context, R.color.primary_dark))
                    .setOnlyAlertOnce(true).setNumber(1).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setCustomContentView(contentView).build();
            // Hands the id, icon, layout and built notification to GlideUtils for the image slot.
            GlideUtils.Companion.setImageNotify(notify_id, R.drawable.ic_launcher, contentView, notification);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26 a notification needs an existing channel, so the group and channel are
            // created before notify. Creating them again with the same ids on later calls is
            // allowed and does not change settings the user has already set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelNote, oustomerVoice, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(true);
                notificationChannel.setGroup(groupId);
                notificationChannel.enableVibration(true);
                // The channel sound uses alarm usage. On API 26 and up, the channel's settings
                // take the place of the builder's setSound.
                notificationChannel.setSound(soundUri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
                manager.createNotificationChannel(notificationChannel);
            }
            manager.notify(notify_id, notification);
            setNotifyNumber(notifyNumber);
        }
    }


    /**
     * Same flow as showNotifyJob, but it uses the chat channel, loads the sender avatar for the
     * image, and shortens location messages first.
     */
    public void showNotifyChat(Intent intentAction, final Context context,
                               String msg, int notify_id, final String avatar, String datetime) {

        if (TextUtils.isEmpty(msg)) {
            return;
        } else {
            // a trailing "(lat, long)" part is replaced by a "sent location" text
            try {
                int lastIndexOpen = msg.lastIndexOf("(");
                int lastIndexCLose = msg.lastIndexOf(")");
                lastIndexCLose += 1;
                // lastIndexOpen > 0 skips text that starts with the bracket. For "Meet me (10.5,
                // 106.7)", the open index is 8 and the close index becomes 21, giving "(10.5,
                // 106.7)". If ")" comes before "(", substring throws and the catch leaves the
                // message unchanged.
                if (lastIndexOpen > 0 && lastIndexCLose > 2) {
                    String geoString = msg.substring(lastIndexOpen, lastIndexCLose);
                    if (!TextUtils.isEmpty(geoString)) {
                        if (RegexUtils.isLatLong(geoString)) {
                            // Everything from the last "(" onward is replaced only when RegexUtils
                            // accepts the bracket part as a lat/long pair. The example then
                            // becomes "Meet me " followed by the sent_location text.
                            msg = msg.substring(0, msg.lastIndexOf("(")) + context.getText(R.string.sent_location).toString();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            RemoteViews contentView = new RemoteViews(
                    context.getPackageName(), R.layout.notification_custom);
            contentView.setImageViewResource(R.id.imageView1, R.drawable.ic_launcher);
            contentView.setTextViewText(R.id.textView1,
                    context.getString(R.string.app_name));
            contentView.setTextViewText(R.id.textView2, datetime);
            contentView.setTextViewText(R.id.textView3, msg);
            context.getString(R.string.app_name);
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    notify_id, intentAction, FLAG_NOTIFICATION);

            String groupId = getString(R.string.notification_group_id_chat);
            String groupName = getString(R.string.notification_group_name_chat);
            String channelNote = getString(R.string.notification_channel_id_chat);
            String chatVoice = getString(R.string.notification_channel_name_chat);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            // Counted the same way as job notifications, since both share notifyNumber.
            notifyNumber += 1;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelNote)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name)).setContentText(msg)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setAutoCancel(true).setSound(soundUri)
                    .setContentIntent(contentIntent)
                    .setColor(ContextCompat.getColor(context, R.color.primary_dark))
                    .setOnlyAlertOnce(true).setNumber(1)
                    .setCustomContentView(contentView);
            // Unlike showNotifyJob, this method sets the badge icon type only on API 26 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            }
            Notification notification = builder.build();
            // Passes the sender's avatar rather than the launcher icon.
            GlideUtils.Companion.setImageNotify(notify_id, avatar, contentView, notification);


            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelNote, chatVoice, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(true);
                notificationChannel.setGroup(groupId);
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(soundUri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
                manager.createNotificationChannel(notificationChannel);
            }
            manager.notify(notify_id, notification);
            setNotifyNumber(notifyNumber);
        }
    }

    /**
     * Clamps negatives to 0, so -3 is stored and applied as 0. Any exception, including one from
     * MyApplication or ShortcutBadger, is printed and ignored.
     */
    public static void setNotifyNumber(int number) {
        try {
            notifyNumber = number < 0 ? 0 : number;
            ShortcutBadger.applyCount(MyApplication.getInstance().getApplicationContext(), notifyNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
