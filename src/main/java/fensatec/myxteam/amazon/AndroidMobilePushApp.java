package fensatec.myxteam.amazon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;

import java.util.Iterator;

/**
 * Activity whose onResume turns stored missed-message lines into one summary string and resets the
 * counters.
 */
public class AndroidMobilePushApp extends Activity {

	/** Flag indicating whether the app is in the background */
	public static Boolean inBackground = true;

	/** String used as the key for accessing sharedPreferences*/
	private String numOfMissedMessages;
	
	/** For accessing the application's persistent storage */
	private SharedPreferences savedValues;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		numOfMissedMessages = getString(R.string.num_of_missed_messages);
		setContentView(R.layout.activity_amazon);
		// Starts the SNS service each time the activity is created.
		MyUtils.startServiceSNS(getApplicationContext());
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
	    super.onStop();
		inBackground = true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
    @Override
    public void onRestart() {
        super.onRestart();        
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		inBackground = false;
		int numMessages = 0;
		// savedValues is never assigned in this class, so numMessages stays 0 unless something
		// sets it.
		if (savedValues!=null) {
			numMessages = savedValues.getInt(numOfMissedMessages, 0);
		}
		String summaryOfNotifications = getMessage(numMessages);
		// This compares references, not contents, so only the literal "" returned by getMessage is
		// treated as empty.
		if (summaryOfNotifications != "") {
			Log.i("displaying message", summaryOfNotifications);
		}
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

 	/**
	 * Helper method to process the information received from a missed message,
	 * and update persistent storage.
	 * 
	 * @param  numMessages	the number of missed messages being processed
	 * @return	the text of message summary for display
	 */
	private String getMessage(int numMessages) {
		String summaryOfNotifications = "";
		String messageLineCount = getString(R.string.lines_of_message_count);
		// Stored lines are read as "MessageLine0", "MessageLine1" and so on, up to the stored line
		// count. Each line ends with "\n".
		if (numMessages > 0) {
			Log.i("onResume", "missed "+ numMessages + " message" + ((numMessages > 1) ? "s" :""));
			/*
			 * If some messages have been missed, then extract and process them
			 */
			int messageNum = 0;
			while (messageNum < savedValues.getInt(messageLineCount, 0)) {
				summaryOfNotifications = summaryOfNotifications
						+ savedValues.getString("MessageLine" + messageNum++, "")
						+ "\n";
			}
			// Dismiss the notification
			NotificationManager notificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the notification posted under this id.
			notificationMgr.cancel(R.string.notification_number);

			// Zero out the number of missed messages
			SharedPreferences.Editor editor = savedValues.edit();
			// Resets both counters so the same lines are not reported on the next resume.
			editor.putInt(numOfMissedMessages, 0);
			editor.putInt(messageLineCount, 0);
			editor.commit();
		} else {
			Log.i("onResume", "no missed messages");
			// No missed messages in the persistent storage
			Intent intent = getIntent();
			// Check for extras
			if (intent != null) {
				Bundle myBundle = intent.getExtras();
				if (myBundle != null) {
					// Only the first key the iterator returns is used, and bundle key order is not
					// defined.
					Iterator<String> keys = myBundle.keySet().iterator();
					// if keys have next then process it
					if (keys.hasNext()) {
						String thisKey = keys.next();
						// add the key and content to the message summary
						summaryOfNotifications = thisKey + "=" + myBundle.getString(thisKey);
					}
				}
			}
		}
		return summaryOfNotifications;
	}
}
