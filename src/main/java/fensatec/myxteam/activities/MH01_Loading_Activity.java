/*
 * Splash screen that decides where the app goes next. It reads the saved user and the time of the
 * last sign-in, then opens the welcome screen, runs a background sign-in, or goes straight to the
 * main screen. Any deep link URI from the launch intent is passed on to that next screen. A
 * connectivity receiver calls init() again when the network comes back, and the isRunning flag
 * stops this while a sign-in is in progress. The test, regex, reminder and screenshot helpers only
 * log or schedule work and do not feed the startup path.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import fensatec.myxteam.amazon.firebase.MyFirebaseMessagingService;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserModelSecurity;
import fensatec.myxteam.reminder.AlarmReminderReceiver;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.RegexUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MH01_Loading_Activity extends AppCompatActivity {

	/**
	 * Holds this activity so that anonymous inner classes and background threads can use it as a
	 * Context.
	 */
	private Activity context = this;

	private WebServices services;

	ProgressDialog pDialog;
	private SharedPreferences sp;
	private UserModel user;
	TinyDB db;
	/**
	 * Stays empty when the launch intent has no DEEP_LINK_URI extra, and is forwarded in that
	 * state.
	 */
	private String deeplinkUri = "";

	private void test() {
		try {
			// Parses a fixed response string with ErrorCode, ErrorMessage and a Data array of
			// label colours, reads the array and the message into locals, and catches any failure
			// with a logged stack trace.
			JSONObject jsonObject = (JSONObject) new JSONTokener("{\"ErrorCode\":0,\"ErrorMessage\":\"Thành công\",\"Data\":[{\"LabelId\":1,\"Color\":\"#CC0000\",\"Sort\":1},{\"LabelId\":2,\"Color\":\"#FF0000\",\"Sort\":2},{\"LabelId\":3,\"Color\":\"#FF0080\",\"Sort\":3},{\"LabelId\":4,\"Color\":\"#FF6600\",\"Sort\":4},{\"LabelId\":5,\"Color\":\"#FF9900\",\"Sort\":5},{\"LabelId\":6,\"Color\":\"#FFCC33\",\"Sort\":6},{\"LabelId\":7,\"Color\":\"#FFDE00\",\"Sort\":7},{\"LabelId\":8,\"Color\":\"#92CD00\",\"Sort\":8},{\"LabelId\":9,\"Color\":\"#A29A36\",\"Sort\":9},{\"LabelId\":10,\"Color\":\"#2C6700\",\"Sort\":10},{\"LabelId\":11,\"Color\":\"#003366\",\"Sort\":11},{\"LabelId\":12,\"Color\":\"#00628B\",\"Sort\":12},{\"LabelId\":13,\"Color\":\"#548DD4\",\"Sort\":13},{\"LabelId\":14,\"Color\":\"#3399FF\",\"Sort\":14},{\"LabelId\":15,\"Color\":\"#8C489F\",\"Sort\":15},{\"LabelId\":16,\"Color\":\"#443266\",\"Sort\":16}]}").nextValue();
			JSONArray jsonData = jsonObject.getJSONArray("Data");
			String jsonMessage = jsonObject.getString("ErrorMessage");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void printFacebookHashKey() {
		try {
			// Logs a Base64 SHA digest of each signing certificate, one log line per signature;
			// lookup and digest failures are swallowed.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	private void testRegex() {
		String test = new String("[Mark Lee] and [Sara Kim] and " +
				"John writes about that, and John writes [Tom Berg] about everything. ");
		// Group 1 is the text inside square brackets, which needs at least two characters: "[Mark
		// Lee]" yields "Mark Lee", while "[X]" would not match.
		String regexString = "\\[([\\s\\S\\d _][^\\]]+)\\]";
		final Pattern pattern = Pattern.compile(regexString);
		final Matcher matcher = pattern.matcher(test);
		while (matcher.find()) {
			Log.d("DEBUG", "found: " + matcher.group(1));
		}
	}

	private void testRegex2() {
		final String test2 = "+[Mark Lee] and @[Sara Kim] and " +
				"John writes about that, and John writes @[Tom Berg] about everything. " +
				" ![14/08/2015] and #[12]#[15]";

		// Each pattern takes a different prefix (+, @, ! or #) in front of the brackets. printText
		// logs the whole match including that prefix, so "#[12]" and "#[15]" are logged as
		// separate matches.
		String regexString = "\\+\\[([\\s\\S\\d _][^\\]]+)\\]";
		printText(regexString, test2);

		regexString = "@\\[([\\s\\S\\d _][^\\]]+)\\]";
		printText(regexString, test2);

		regexString = "!\\[([\\s\\S\\d _][^\\]]+)\\]";
		printText(regexString, test2);

		regexString = "#\\[([\\s\\S\\d _][^\\]]+)\\]";
		printText(regexString, test2);
	}

	private void printText(String regexString, final String test2) {
		final Pattern pattern2 = Pattern.compile(regexString);
		final Matcher matcher2 = pattern2.matcher(test2);
		while (matcher2.find()) {
			Log.d("DEBUG", "pattern: " + regexString + " : " + matcher2.group(0));
		}
	}

	private void testParseLink() {
		String test;
		test = "abcd http://app.tasks.example/Task/?id=169361 def";
		// The ids returned by getIdFromLinkTaskOrProject are not kept, so these calls only
		// exercise RegexUtils.
		if (RegexUtils.checkLinkToTask(test)) {
			RegexUtils.getIdFromLinkTaskOrProject(test);
		}

		test = "http://app.tasks.example/Project/?id=169362";
		if (RegexUtils.checkLinkToProject(test)) {
			RegexUtils.getIdFromLinkTaskOrProject(test);
		}
	}

	/**
	 * @param scale The scale used for resizing the Bitmap or {@code 0} for no resize
	 * @return The screen shot
	 */
	public static Bitmap getScreenshot(float scale){
		// Runs the screencap command and copies its whole stdout into memory in 100 KB chunks. Any
		// exception, including a size mismatch reported by bitmap(), is logged and turns into a
		// null return.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			final Process process = Runtime.getRuntime().exec("screencap");
			final InputStream in = process.getInputStream();
			final byte[] buffer = new byte[100 * 1024];
			int read;
			while ((read = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, read);
			}
			return bitmap(out.toByteArray(), scale);
		} catch (final Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				out.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}
	private static Bitmap bitmap(final byte[] buffer, final float scale) {
		// Width and height are read as little-endian 16-bit values from bytes 0-1 and 4-5 of a
		// 12-byte header that is followed by 4 bytes per pixel. For example, width 2 and height 3
		// require a total length of 12 + 2*3*4 = 36 bytes.
		final int width = (buffer[1] & 0xff) << 8 | buffer[0] & 0xff;
		final int height = (buffer[5] & 0xff) << 8 | buffer[4] & 0xff;
		if (buffer.length != 12 + width * height * 4) {
			throw new RuntimeException("Bitmap error");
		}
		final Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(Arrays.copyOfRange(buffer,
				12, buffer.length)));

		// Only a positive scale resizes the image; zero or a negative value returns the raw
		// bitmap.
		if (scale > 0f) {
			final Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);
		}

		return bitmap;
	}

	private void testReminder() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 2016);
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 11);
		calendar.set(Calendar.HOUR_OF_DAY, 9);
		calendar.set(Calendar.MINUTE, 31);
		calendar.set(Calendar.SECOND, 10);

		Intent intent1 = new Intent(context, AlarmReminderReceiver.class);
		intent1.putExtra("TASK_ID", 1234L);
		intent1.putExtra("TASK_NAME", "Test Reminder Today");
		// Request code 0 and no flags mean a repeated call reuses the same broadcast PendingIntent
		// for this receiver.
		final PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, 0);
		final AlarmManager alarmMgr1 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From API 19 set() may deliver late, so setExact is used there to fire at the calendar
		// time.
		if (Build.VERSION.SDK_INT < 19) {
			alarmMgr1.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent1);

		} else {
			alarmMgr1.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent1);

		}
	}

	private void test2() {
		List<String> skills = new ArrayList<>();
		skills.add("1");
		skills.add("2");
		skills.add("3");
		skills.add("4");
		skills.add("5");

		if (skills.size() > 0) {
			// List.toString gives "[1, 2, 3, 4, 5]". Replacing the commas gives "[1; 2; 3; 4; 5]",
			// and trimming the first and last characters leaves "1; 2; 3; 4; 5".
			String skillsList = skills.toString();
			skillsList = skillsList.replace(",", ";");
			skillsList = skillsList.substring(1, skillsList.length() - 1);
			Log.d("d", skillsList);
		}
	}

	/**
	 * The order matters. sp must exist before setDefaultPositionLanguage reads it, and services
	 * before getColor's task uses it. The language is applied before super.onCreate and
	 * setContentView, so it is in place before the layout is inflated. init() runs only after the
	 * view is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getDeeplink();

		db = new TinyDB(context);
		sp = this.getSharedPreferences(
				getResources().getString(R.string.preference_file_key), MODE_PRIVATE);
		setDefaultPositionLanguage();
		services = new WebServices(this);
		getColor();

		testTime();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mh01_loading);

		init();
		MyFirebaseMessagingService.setNotifyNumber(0);

		registerReceiver();
	}

	private void init() {
		// Without a connection, MyUtils.showThongBao is shown and navigation waits until the
		// receiver sees the network return.
		if (MyUtils.checkInternetConnection(context)) {
			user = MyUtils.getUserModelFromFile(context);
			if (user == null) {
				startActivity(new Intent(context,
						MH01_Welcome.class));
				finish();
			} else {
				// The LAST_LOGIN value read here is the one loginSuccess writes to the TinyDB; a
				// missing entry defaults to MyUtils.getCurrentTime().
				long lastTime = db.getLong("LAST_LOGIN", MyUtils.getCurrentTime());
				Calendar calendar = Calendar.getInstance();
				long currentTime = calendar.getTimeInMillis();
				// Integer division truncates twice. 299,999 ms gives 299 s and then 4 minutes,
				// which skips sign-in; 300,000 ms gives 5 minutes, which signs in again.
				long diffTime = (currentTime - lastTime) / 1000L;
				long minutesDifference = diffTime / 60L;
				if (minutesDifference >= 5) {// timeout
					initIP();
					// Proceed with sign in
					if (siginTask != null && siginTask.getStatus() != AsyncTask.Status.FINISHED) {
						// init() can run again from the connectivity receiver, so a sign-in that
						// has not finished is cancelled before a new one starts.
						siginTask.cancel(true);
					}
					siginTask = new SiginTask();
					siginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// When the main screen already exists, the deep link is delivered as a
					// broadcast limited to this package, not as a second launch.
					if (MH25_Main_Activity.isExists) {
						Intent broadcastIntent = new Intent("ACTION_OPEN_DEEP_LINK");
						broadcastIntent.setPackage(context.getPackageName());
						broadcastIntent.putExtra("DEEP_LINK_URI", deeplinkUri);
						context.sendBroadcast(broadcastIntent);
					} else {
						Intent intent = new Intent(context, MH25_Main_Activity.class);
						intent.putExtra("DEEP_LINK_URI", deeplinkUri);
						context.startActivity(intent);
					}
					finish();
				}
			}
		} else {
			if (context != null && !isFinishing()) {
				MyUtils.showThongBao(context);
			}
		}
	}

	private SiginTask siginTask;

	private boolean isRunning = false;

	/**
	 * Signs in again with the stored email and password off the main thread, then hands the
	 * outcome to loginSuccess on the UI thread.
	 */
	private class SiginTask extends AsyncTask<Void, Void, Void> {
		ReturnResult result;

		@Override
		protected Void doInBackground(Void... params) {
			// This is set on the background thread and read by the connectivity receiver to avoid
			// re-entering init() during a sign-in.
			isRunning = true;
			if (user != null && MyUtils.checkInternetConnection(context)) {
				// result stays null when there is no user or no connection, and loginSuccess then
				// just finishes.
				result = services.SignIn(user.getEmail(), user.getPassword(), true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (user != null) {
				loginSuccess(result, context);
			} else {
				finish();
			}
			isRunning = false;
		}
	}


	/**
	 * Error code 0 with a user persists the user and opens the main screen. Anything else sends the
	 * user to the login screen. A null result, or an activity already finishing, only finishes.
	 */
	private void loginSuccess(final ReturnResult result, final Context context) {
		// A null result covers both a skipped sign-in and a failed service call.
		if (result == null || isFinishing()) {
			finish();
			return;
		}

		if (result.getErrorCode() == 0 && result.getData() != null) {
			// login success
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					UserModel userCurrent = (UserModel) result.getData();
					UserModelSecurity userModelSecurity = new UserModelSecurity();
					userModelSecurity.setEmail(userCurrent.getEmail());
					userModelSecurity.setPassword(userCurrent.getPassword());
					userModelSecurity.setUserId(userCurrent.getUserId());
					userModelSecurity.setUserName(userCurrent.getUserName());
					userModelSecurity.setFaceBookId(userCurrent.getFaceBookId());
					userModelSecurity.setGooglePlusId(userCurrent.getGooglePlusId());
					MyUtils.writeUserModelSecurity_ToFile(userModelSecurity, context);
					SharedPreferences.Editor editor = sp.edit();
					// LAST_LOGIN is stored both in the shared preferences and in the TinyDB; only
					// the TinyDB copy is read by init() to skip sign-in within 5 minutes.
					editor.putLong("LAST_LOGIN", MyUtils.getCurrentTime());
					editor.putBoolean("IS_USER_LOGOUT", false);
					editor.commit();
					db.putLong("LAST_LOGIN", MyUtils.getCurrentTime());
					MyUtils.writeUserModelToFile(userCurrent, context);
					if (MH25_Main_Activity.isExists) {
						Intent broadcastIntent = new Intent("ACTION_OPEN_DEEP_LINK");
						broadcastIntent.setPackage(context.getPackageName());
						broadcastIntent.putExtra("DEEP_LINK_URI", deeplinkUri);
						context.sendBroadcast(broadcastIntent);
					} else {
						Intent intent = new Intent(context, MH25_Main_Activity.class);
						intent.putExtra("DEEP_LINK_URI", deeplinkUri);
						context.startActivity(intent);
					}
					finish();
				}
			});
			thread.start();
		} else {
			// login unsuccessful
			startActivity(new Intent(context,
					MH02_Login_Activity.class));
			finish();
		}
	}

	private void testVolley() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent() calls return the newest one.
		// deeplinkUri is read only in onCreate.
		this.setIntent(intent);
	}

	private void setDefaultPositionLanguage() {
		// A stored index of 0 or more is applied. Otherwise 1 is stored for an "en" locale and 0
		// for any other, without applying it in this call: a device in "fr" with no entry stores
		// 0.
		int positionLanguage = sp.getInt("LANGUAGE", -1);
		if (positionLanguage >= 0) {
			MyUtils.setLanguage(context, positionLanguage);
		} else {
			String localization = this.getBaseContext().getResources().
					getConfiguration().locale.getLanguage();
			if (localization.equals("en")) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("LANGUAGE", 1);//1: en
				editor.commit();
			} else {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("LANGUAGE", 0);
				editor.commit();
			}
		}
	}

	private BroadcastReceiver receiver;

	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The sticky broadcast delivered on registration is ignored, so only later
				// connectivity changes act. A change that leaves the device online reruns init()
				// unless a sign-in is running.
				if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// ignores initial sticky broadcast
					if (!isInitialStickyBroadcast()) {
						if (MyUtils.checkInternetConnection(context)) {
							// network is alive (maybe reconnected)
							if (!isRunning) {
								init();
							}
						}
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// This unregisters the receiver registered in onCreate.
			unregisterReceiver(receiver);
		}

		if (siginTask != null && siginTask.getStatus() != AsyncTask.Status.FINISHED) {
			// Cancelling means onPostExecute, and so loginSuccess, does not run once the activity
			// is destroyed.
			siginTask.cancel(true);
		}
	}

	private void saveLastTime() {
		// create a time stamp:
		long time = SystemClock.elapsedRealtime();
		db.putLong("LAST_TIME_NOTIFY", time);
	}

	// true if more than 10 seconds have passed since the stored time stamp
	private boolean isShowSound() {
		long currentTime = SystemClock.elapsedRealtime();
		long lastTime = db.getLong("LAST_TIME_NOTIFY", 0);
		// Whole seconds are compared. 10,999 ms gives 10 s, which is 0 after subtracting 10, so
		// the result is false; 11,000 ms gives true. A missing stamp defaults to 0, which makes
		// this true more than 10 s after boot.
		long difftime = TimeUnit.MILLISECONDS.toSeconds(currentTime - lastTime);
		MyUtils.log("can show sound diff = " + difftime);
		difftime = difftime - 10;
		if (difftime > 0)
			return true;
		return false;
	}

	private void getColor() {
		// The label colours are fetched only when the local copy is empty, and an empty or null
		// reply is not written, so the next launch tries again.
		if (MyUtils.getColorFromFile(context).size() == 0) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					if (MyUtils.checkInternetConnection(context)) {
						ReturnResult result = services.GetLabelColorList();
						if (result != null) {
							ArrayList listColor = (ArrayList) result.getData();
							if (listColor != null && listColor.size() > 0) {
								MyUtils.writeColorToFile(listColor, context);
							}
						}
					}
					return null;
				}
			}.execute();
		}
	}

	private void initIP() {
	}

	private void testTime() {
	}

	private void getDeeplink() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			// Extras without the key leave deeplinkUri as "".
			deeplinkUri = data.getString("DEEP_LINK_URI", "");
		}
	}

}
