/*
 * Turns push payload bundles into system notifications from a service that, on Android O and
 * later, runs in the foreground on its own high-importance channel. saveToLog checks the stored
 * logout flag, then reads the message, date, target id and type and, for chats, the room and
 * sender fields. It skips a repeat of the previous message and chats whose room is already open,
 * and hands the rest to setupNotify. setupNotify picks NotificationActivity extras by target type
 * and posts through customNotification for chats or postNotification otherwise. Static fields hold
 * shared state: the badge counter, the last message, two queues used by createNotify and the
 * isExists flag.
 */
package fensatec.myxteam.amazon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import fensatec.myxteam.activities.MH00_Main_Activity;
import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.RegexUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MessageReceivingService_Backup extends Service {
	
	/**
	 * Incoming queue that createNotify drains into notifies.
	 */
	private static ArrayList<NotifyClass> receives = new ArrayList<>();
	/**
	 * Accumulated notifications that createNotify deduplicates and posts again each time it runs.
	 */
	private static ArrayList<NotifyClass> notifies = new ArrayList<>();

	public static final String IS_FROM_NOTIFY = "IS_FROM_NOTIFY";
	/**
	 * Used for every PendingIntent, so a match with an existing one has its extras replaced
	 * instead of kept.
	 */
	private static int FLAG_NOTIFICATION = PendingIntent.FLAG_UPDATE_CURRENT;	
	/**
	 * Unread count shown as the launcher badge; setNotifyNumber keeps it at zero or above.
	 */
	private static int notifyNumber;

	/**
	 * Text of the last accepted message; a new one equal to it, ignoring case, is dropped.
	 */
	private static String oldMessage = "";
	
	private WebServices services;
	private static Handler handler;
	/**
	 * True between onCreate or onStartCommand and onDestroy.
	 */
	public static boolean isExists;
	private static final String CHANNEL_ID = "my_channel_01";

	private static SharedPreferences sp;
	private static UserModel user;
	private TinyDB db;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		db = new TinyDB(getApplicationContext());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On O and later the service is moved to the foreground with id 111, which needs the
			// channel to exist first; any failure is only printed.
			try {
				// Starts in the foreground with a minimal notification on the app's channel.
				createChannel();
				startForeground(111, new NotificationCompat.Builder(this, CHANNEL_ID)
						.setSmallIcon(R.drawable.ic_launcher)
						.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("test", "service onStartCommand...");
		isExists = true;
		return START_STICKY;
	}

	/**
	 * Forwards the payload extras to the main activity; FLAG_ACTIVITY_NEW_TASK is required because
	 * a non-activity context may start the activity.
	 */
	public static void sendToApp(final Bundle extras, final Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MH00_Main_Activity.class);
		intent.putExtras(extras);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("test", "service created...");
		isExists = true;
		// Cached statically so the static parts of the class share the same preferences, user and
		// database helper.
		sp = getApplicationContext()
				.getSharedPreferences(
						getResources().getString(R.string.preference_file_key),
						Context.MODE_PRIVATE);
		user = MyUtils.getUserModelFromFile(getApplicationContext());
		services = new WebServices(this);
		db = new TinyDB(getApplicationContext());
	}

	/**
	 * Builds the high-importance public channel that every O-and-later notification here is posted
	 * on; repeating the call with the same id does not add a second channel.
	 */
	private void createChannel() {
		try {
			Object o = getSystemService(Context.NOTIFICATION_SERVICE);
			if (o != null) {
				NotificationManager notificationManager = (NotificationManager) o;
				NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Notify channel", NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.setDescription("Notify channel controls");
				notificationChannel.setShowBadge(true);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getNotifyNumber() {
		return notifyNumber;
	}

	public static void setNotifyNumber(int num) {
		// A negative value is stored as zero, so setNotifyNumber(-1) leaves 0.
		notifyNumber = (num < 0) ? 0 : num;
	}

	protected void saveToLog(Bundle bundle, Context context) {
		//------------------------Check login------------------------
		try {
			sp = context.getSharedPreferences(context
							.getString(R.string.preference_file_key),
					Context.MODE_PRIVATE);
			// The default of true means a missing flag counts as logged out and nothing is posted;
			// if reading the preferences throws, processing continues.
			if (sp.getBoolean("IS_USER_LOGOUT", true))
				return;
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		String message = "";
		String dateString = "";
		String dateStringNotify = "";
		// Defaults to the current time; it is replaced only when the payload has a non-empty
		// "date", and dateStringNotify stays empty otherwise.
		Date dateDate = Calendar.getInstance().getTime();
		NotifyClass notify = null;
		if (bundle != null) {
			MyUtils.log(bundle.toString());
			if (bundle.containsKey("message"))
				message = bundle.getString("message", "");
			
			MyUtils.showToastDebug(context, "AMAZON NOTIFICATION");
			
			if(!TextUtils.isEmpty(message)){
				if(bundle.containsKey("date")){
					dateString = bundle.getString("date");
					if(!TextUtils.isEmpty(dateString)){
						dateStringNotify = MyUtils.getDateStringNotify(dateString);
						dateDate = MyUtils.getDateDateNotify(dateString);
					}
				}
				
				MyUtils.showToastDebug(context, message);
				// Stops before the counter moves, so a message repeated back to back, even with
				// different case, raises no second notification.
				if(message.equalsIgnoreCase(oldMessage)){
					return;
				} else {
					oldMessage = message;
				}

				// Raised before the open-chat check, which lowers it again for a room already on
				// screen.
				notifyNumber++;

				long targetID = 0;
				String targetIDString = bundle.getString("targetID", "");
				// A missing or empty targetID becomes 0; text that is not a number makes
				// Long.parseLong throw out of this method.
				if (!TextUtils.isEmpty(targetIDString))
					targetID = Long.parseLong(targetIDString);
				String targetType = bundle.getString("targetType", "");

				notify = new NotifyClass();

				notify.setMessage(message);
				notify.setTargetID(targetID);
				notify.setTargetType(targetType);
				notify.setDateString(dateStringNotify);
				notify.setDateDate(dateDate);

				// A chat payload must carry numeric "userId" and "roomId": a missing key gives
				// null, and parsing it throws NumberFormatException. A bad "roomTypeId" is caught
				// and leaves the room type unset.
				if (targetType.equals("CHAT")) {
					String roomName = bundle.getString("roomName", "");
					long userId = Long.parseLong(bundle.getString("userId"));
					long roomId = Long.parseLong(bundle.getString("roomId"));
					String userName = bundle.getString("userName", "");
					String userAvatar = bundle.getString("userAvatar", "");
					try {
						notify.setRoomTypeId(Integer.parseInt(bundle.getString("roomTypeId", "0")));
					} catch (Exception e) {
						e.printStackTrace();
					}

					notify.setRoomId(roomId);
					notify.setRoomName(roomName);
					notify.setUserAvatar(userAvatar);
					notify.setUserId(userId);
					notify.setUserName(userName);
				
					//------------------------Is chat activity running------------------------
					if (MH21_Chat_Group_And_User_Activity.isExists
							&& MH21_Chat_Group_And_User_Activity.chatRoomId == roomId) {
						notifyNumber--;
						setNotifyNumber(getNotifyNumber() - 1);
						return;
					}
				}
			}
		}

		// notify stays null when the bundle is null or the message is empty, and nothing is
		// posted.
		if (notify != null) {
			setupNotify(notify, context);
		}
	}

	/**
	 * Merges the pending queue into notifies, keeps only the newest entry per room, room type,
	 * target id and target type, updates the badge and posts every remaining entry again.
	 */
	private void createNotify(Context context) {
		notifies.addAll((ArrayList<NotifyClass>) receives.clone());
		receives.clear();

		// drop older duplicates of the same room and target
		for (int i = notifies.size() - 1; i >= 0; i--) {
			NotifyClass notify1 = notifies.get(i);
			for (int j = i - 1; j >= 0; j--) {
				NotifyClass notify2 = notifies.get(j);
				if (notify1.getRoomId() == notify2.getRoomId()
					&& notify1.getRoomTypeId() == notify2.getRoomTypeId()
					&& notify1.getTargetID() == notify2.getTargetID()
					&& TextUtils.equals(notify1.getTargetType(), notify2.getTargetType())
				) {
					notifies.remove(j);
					setNotifyNumber(getNotifyNumber() - 1);
				}
			}
		}

		// Writes the current unread count onto the launcher icon badge.
		ShortcutBadger.applyCount(context, getNotifyNumber());

		for (int i = 0; i < notifies.size(); i++) {
			NotifyClass notify = notifies.get(i);
			setupNotify(notify, context);
		}
	}

	private void setupNotify(NotifyClass notify, Context context) {
		if (notify != null) {
			// Takes a fresh id for each call, so a post adds a separate notification instead of
			// replacing an earlier one.
			int notify_id = NotificationID.getID();
			notify.setId(notify_id);
			
			MyUtils.log("MessageReceivingService " + notify.getTargetType());
			// Only CHAT, PROJECT, TASK and MENTION produce a notification; any other target type
			// posts nothing.
			if(notify.getTargetType().equals("CHAT")){				// group chat
				RecentChatRoom recentChatRoom = new RecentChatRoom();
				
				recentChatRoom.setChatRoomName(notify.getRoomName());
				recentChatRoom.setRoomTypeId(notify.getRoomTypeId());
				recentChatRoom.setLastReceived(MyUtils.getCurrentDateLong());
				recentChatRoom.setUserAvatar(notify.getUserAvatar());
				recentChatRoom.setUserId(notify.getUserId());
				recentChatRoom.setUserName(notify.getRoomName());
				recentChatRoom.setContent(notify.getMessage());
				recentChatRoom.setIsFile("false");
				recentChatRoom.setChatRoomId(notify.getRoomId());
				
				if(notify.getRoomTypeId() == 1){			// private chat
					// For room type 1 the title becomes the sender's name, while userName keeps
					// the room name.
					recentChatRoom.setChatRoomName(notify.getUserName());
					recentChatRoom.setUserName(notify.getRoomName());
				}
				
				Intent intent = new Intent(context, NotificationActivity.class);
				intent.putExtra("RECENT_CHAT_ROOM", recentChatRoom);
				intent.putExtra("TYPE", "CHAT");
				MyUtils.setFlags(intent);
				// A time-based action keeps each intent distinct, so its PendingIntent is not
				// matched to an earlier one with other extras.
				intent.setAction(Long.toString(System.currentTimeMillis()));

				// Chats use the custom layout with the avatar URL and the payload date text; the
				// other types pass the Date to postNotification.
				customNotification(intent, context, notify.getMessage(), notify_id, recentChatRoom.getUserAvatar(), notify.getDateString());
			}else if(notify.getTargetType().equals("PROJECT")){		// project
				Intent intent = new Intent(context, NotificationActivity.class);
				intent.putExtra("PROJECT_ID", notify.getTargetID());
				intent.putExtra("TYPE", "PROJECT");
				MyUtils.setFlags(intent);
				intent.setAction(Long.toString(System.currentTimeMillis()));
				postNotification(intent, context, notify.getMessage(), notify_id, notify.getDateDate());
			}else if(notify.getTargetType().equals("TASK")){		// task
				Intent intent = new Intent(context, NotificationActivity.class);
				intent.putExtra("TASK_ID", notify.getTargetID());
				intent.putExtra("TYPE", "TASK");
				MyUtils.setFlags(intent);
				intent.setAction(Long.toString(System.currentTimeMillis()));
				postNotification(intent, context, notify.getMessage(), notify_id, notify.getDateDate());
			}else if(notify.getTargetType().equals("MENTION")){		// mention
				Intent intent = new Intent(context, NotificationActivity.class);
				intent.putExtra("TYPE", "MENTION");
				MyUtils.setFlags(intent);
				intent.setAction(Long.toString(System.currentTimeMillis()));
				postNotification(intent, context, notify.getMessage(), notify_id, notify.getDateDate());
			}
		}
	}
	
	private static void removeNotification(int notify_id, Context context){
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(notify_id);
	}
	
	/**
	 * Posts nothing for an empty message. On O and later the notification is shown through
	 * startForeground under its own id; earlier versions use notify with auto-cancel, default
	 * sound, vibration and lights, and big text. notify_date must not be null because its time is
	 * read.
	 */
	protected void postNotification(Intent intent, Context context,String message, int notify_id, Date notify_date) {
		if(!TextUtils.isEmpty(message)){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				createChannel();
			}
			NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
			// The notification id doubles as the request code, so each notification gets its own
			// PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, notify_id, intent, FLAG_NOTIFICATION);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					NotificationCompat.Builder notificationBuilder;
					notificationBuilder = new NotificationCompat.Builder(this,CHANNEL_ID);
					notificationBuilder.setColor(ContextCompat.getColor(this, R.color.notification_bg))
									   .setSmallIcon(R.drawable.ic_launcher)
									   .setVisibility(Notification.VISIBILITY_PUBLIC)
									   .setOnlyAlertOnce(true)
									   .setContentIntent(pendingIntent)
									   .setContentTitle(context.getText(com.edmodo.cropper.R.string.app_name))
									   .setContentText(message)
									   .setWhen(notify_date.getTime())
							   .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

					Notification notification = notificationBuilder.build();
					startForeground(notify_id, notification);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				//Create the notification
				Notification notification = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(context.getText(com.edmodo.cropper.R.string.app_name))
						// Cancel the notification when clicked
							   .setContentText(message)
								.setContentIntent(pendingIntent)
								.setAutoCancel(true)
								.setDefaults(Notification.DEFAULT_ALL)
								.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
								.build();
				notification.when = notify_date.getTime();
				// Pass the Notification to the NotificationManager:
				mNotifyMgr.notify(notify_id, notification);
			}
		}
	}
	
	/**
	 * Shows a chat message in the custom layout, with the same version split as postNotification,
	 * and afterwards passes the avatar URL to GlideUtils.
	 */
	public void customNotification(Intent intent, Context context, String message, int notify_id, String url, String date) {

		MyUtils.log(" notify_id=" + notify_id);
		
		if(!TextUtils.isEmpty(message)){
		
			// replace a trailing "(lat,long)" with the sent-location text
			try {
				// Replaces a trailing "(lat,long)" with the sent-location text. For "Meet here
				// (10.5,106.7)", "(" sits at index 10 and the slice is checked by
				// RegexUtils.isLatLong, giving "Meet here " plus that text. A message that starts
				// with "(" is left as is, and a ")" placed before "(" throws and is caught.
				int tmpIndex1 = message.lastIndexOf("(");
				int tmpIndex2 = message.lastIndexOf(")") + 1;
				if (tmpIndex1 > 0 && tmpIndex2 > 2) {
					String tmpLatLong = message.substring(tmpIndex1, tmpIndex2);
					if (!TextUtils.isEmpty(tmpLatLong) && RegexUtils.isLatLong(tmpLatLong)) {
						message = message.substring(0, message.lastIndexOf("("));
						message += context.getText(R.string.sent_location).toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Layout slots: imageView1 takes the launcher icon, textView1 the app name, textView2
			// the date text and textView3 the message.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom);	
			context.getString(com.edmodo.cropper.R.string.app_name);
			PendingIntent pendintIntent = PendingIntent.getActivity(context, notify_id, intent, FLAG_NOTIFICATION);
			
			remoteViews.setImageViewResource(R.id.imageView1, R.drawable.ic_launcher);
			remoteViews.setTextViewText(R.id.textView1, context.getString(com.edmodo.cropper.R.string.app_name));
			remoteViews.setTextViewText(R.id.textView2, date);
			remoteViews.setTextViewText(R.id.textView3, message);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					NotificationCompat.Builder notificationBuilder;
					notificationBuilder = new NotificationCompat.Builder(this,CHANNEL_ID);
					notificationBuilder.setColor(ContextCompat.getColor(this, R.color.notification_bg))
									   .setSmallIcon(R.drawable.ic_launcher)
									   .setVisibility(Notification.VISIBILITY_PUBLIC)
									   .setOnlyAlertOnce(true)
									   .setAutoCancel(true)
									   .setContentIntent(pendintIntent)
									   .setContentTitle(context.getText(com.edmodo.cropper.R.string.app_name))
									   .setContentText(message)
									   .setContent(remoteViews)
									   .setDefaults(Notification.DEFAULT_ALL)
									   .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
									   .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
					
					Notification notification = notificationBuilder.build();
					startForeground(notify_id, notification);

					// Runs after the notification is shown and passes its id, views and built
					// notification along with the avatar URL.
					GlideUtils.Companion.setImageNotify(notify_id, url, remoteViews, notification);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(context.getText(com.edmodo.cropper.R.string.app_name))
						// Cancel the notification when clicked
						.setContentText(message)
						
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_ALL)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
						.setContentIntent(pendintIntent)
						.setContent(remoteViews);
				
				NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
				
				Notification noti = builder.build();
				notificationMgr.notify(notify_id, noti);

				GlideUtils.Companion.setImageNotify(notify_id, url, remoteViews, noti);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Cleared first so other code stops treating the service as running.
		isExists = false;
		super.onDestroy();
		Log.d("test", "service destroy...");
	}

	/**
	 * Process-wide id source starting at 1; being atomic, concurrent callers get distinct values,
	 * and it starts over when the process restarts.
	 */
	private static class NotificationID {
		private final static AtomicInteger c = new AtomicInteger(0);
		public static int getID() {
			return c.incrementAndGet();
		}
	}

}
