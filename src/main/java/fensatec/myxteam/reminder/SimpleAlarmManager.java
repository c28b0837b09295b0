package fensatec.myxteam.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules the given broadcast intent for a time of day today: once when the interval is -1,
 * otherwise repeating every interval milliseconds. A later alarm with the same request code
 * replaces an earlier one.
 */
public class SimpleAlarmManager {
    private Context context;
    private Intent intent;
    private long interval;
    private Calendar calendar;
    private PendingIntent pendingIntent;

    public SimpleAlarmManager(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Always uses today's date; a time already past today makes the first alarm go off at once.
     */
    public SimpleAlarmManager setup(long interval, int hour, int minute, int second) {
        this.interval = interval;
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return this;
    }

    public SimpleAlarmManager register(int requestCode) {
        // FLAG_UPDATE_CURRENT puts this intent's extras into an existing alarm with the same
        // request code; FLAG_IMMUTABLE is required by newer Android versions.
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return this;
    }

    /**
     * setup and register must both run first, or calendar or pendingIntent is null here.
     */
    public void start() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (interval == -1) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            // From Android 4.4 repeating alarms are inexact, so they can fire some time after each
            // interval.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
        }
    }
}
