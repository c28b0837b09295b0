/*
 * Downloads the user's task reminders, caches them in Realm and schedules alarms for those due
 * later today. When the device is online, getUserReminders starts GetReminderTask and, unless a
 * stored flag says this was already done, registers a repeating check alarm, a step that also
 * closes the Realm instance. The task fetches the list on a pool thread. onPostExecute then
 * replaces every cached reminder in one transaction, reopening Realm if it was closed, and calls
 * createReminderForToday. That method passes each of today's uncreated rows to createAlarm, which
 * decodes the yyyymmdd and hhmmss integers and registers an alarm aimed at AlarmReminderReceiver.
 */
package fensatec.myxteam.reminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each instance holds one Realm handle, a WebServices client and the app's private preferences;
 * the nested task and the scheduling methods all share that Realm field.
 */
@Deprecated
public class ReminderManager {
    /**
     * TIME_LAST_GET stores the epoch millis of the last non-empty download,
     * IS_CREATED_REMINDER_TODAY guards registration of the check alarm, and
     * IS_SETUP_REMINDER_TODAY is sent as an intent extra.
     */
    public static final String TIME_LAST_GET = "TIME_LAST_GET";
    public static final String IS_CREATED_REMINDER_TODAY = "IS_CREATED_REMINDER_TODAY";
    public static final String IS_SETUP_REMINDER_TODAY = "IS_SETUP_REMINDER_TODAY";
    public static final String SAVE_DATE = "SAVE_DATE";
    private Context context;
    private Realm realm;
    private WebServices services;
    private SharedPreferences sp;

    private static class NotificationID {
        private final static AtomicInteger c = new AtomicInteger(0);

        public static int getID() {
            return c.incrementAndGet();
        }
    }

    /* ==========================================================================================
        DESCRIPTION: init task reminder manager
    ========================================================================================== */
    public ReminderManager(Context context) {
        this.context = context;

        // Realm instances are confined to the thread that opened them, and onPostExecute uses this
        // one on the main thread, so the manager has to be built on the main thread.
        if (realm == null || realm.isClosed())
            realm = Realm.getDefaultInstance();

        services = new WebServices(context);

        sp = context.getSharedPreferences(context.getText(R.string.preference_file_key).toString(), Context.MODE_PRIVATE);
    }

    /* ==========================================================================================
    DESCRIPTION: User call to get/reset reminders
================================================================================================*/
    public void getUserReminders() {
        // Without a connection nothing happens: there is no download and the flag is left
        // unchanged.
        if (MyUtils.checkInternetConnection(context)) {
            Long now = System.currentTimeMillis();
            Long lastGet = sp.getLong(TIME_LAST_GET, 0);

            // This only starts the background task. When called on the main thread, its result
            // arrives after the code below has run, so Realm may already be closed by then.
            getReminder();

            // Once the flag is committed as true, later calls skip the check alarm, and the Realm
            // instance stays open.
            if (sp.getBoolean(IS_CREATED_REMINDER_TODAY, false) == false) {
                createReminderCheckCreateTask();
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(IS_CREATED_REMINDER_TODAY, true);
                editor.commit();
            }
        }
    }

    /*==========================================================================================
    DESCRIPTION: Get reminders
==========================================================================================*/
    private GetReminderTask task;
    public void getReminder() {
        task = new GetReminderTask();
        // THREAD_POOL_EXECUTOR runs the download alongside other AsyncTasks instead of queueing it
        // behind them on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
    }

    private class GetReminderTask extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected ReturnResult doInBackground(Void... params) {
            // With no stored user model the task yields null, which onPostExecute treats like a
            // failed call.
            if (MyUtils.getUserModelFromFile(context) != null) {
                ReturnResult rs = services.GetUserReminderList(10);
                return rs;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ReturnResult result) {
            super.onPostExecute(result);

            // A non-zero error code, null data or an empty list leaves the cache, the alarms and
            // TIME_LAST_GET untouched.
            if (result != null && result.getErrorCode() == 0 && result.getData() != null) {
                final ArrayList<TaskReminderViewModel> list = (ArrayList) result.getData();

                if (list.size() > 0) {
                    // createReminderCheckCreateTask may have closed the shared instance; it is
                    // reopened here and closed again only if this block opened it.
                    boolean reopened = realm.isClosed();
                    if (reopened)
                        realm = Realm.getDefaultInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // The table is cleared first so that no row missing from the new list
                            // survives; the delete and the inserts commit together in one
                            // transaction.
                            realm.delete(TaskReminderViewModelRealmObject.class);

                            for (int i=0; i<list.size(); i++) {
                                TaskReminderViewModel item = list.get(i);

                                TaskReminderViewModelRealmObject reminderRealmObject = new TaskReminderViewModelRealmObject();
                                // Joining the reminder id and the date digits as a string gives
                                // one row per reminder per date, e.g. reminder 12 on two dates
                                // yields two ids that both start with 12.
                                reminderRealmObject.setId(item.getReminderId() + "" + item.getRemindDate()  );
                                reminderRealmObject.setParentTaskId(item.getParentTaskId());
                                reminderRealmObject.setRemindDate(item.getRemindDate());
                                reminderRealmObject.setReminderId(item.getReminderId());
                                reminderRealmObject.setRemindTime(item.getRemindTime());
                                reminderRealmObject.setTaskId(item.getTaskId());
                                reminderRealmObject.setTaskName(item.getTaskName());
                                reminderRealmObject.setUpdateDate(item.getUpdateDate());
                                reminderRealmObject.setUserId(item.getUserId());
                                reminderRealmObject.setCreated(false);

                                // Realm requires a primary key on the class for this call.
                                realm.copyToRealmOrUpdate(reminderRealmObject);
                            }
                        }
                    });
                    // This runs before the close below, because its query needs the open instance.
                    createReminderForToday();
                    if (reopened)
                        realm.close();

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong(TIME_LAST_GET, System.currentTimeMillis());
                    editor.commit();
                }
            }
        }
    }

    /**
     * Builds today's local date as the integer yyyymmdd, the format compared with RemindDate, and
     * returns 0 only if parsing fails. Calendar.MONTH is zero-based, hence the +1, and month 3 day
     * 7 are padded to 03 and 07.
     */
    public int getIntToday() {
        int today = 0;
        try {
            Calendar c = Calendar.getInstance();
            int month = c.get(c.MONTH) + 1;
            String sMonth = "";
            if (month > 9)
                sMonth = month + "";
            else
                sMonth = "0" + month;

            int date = c.get(c.DAY_OF_MONTH);
            String sDate = "";
            if (date > 9)
                sDate = date + "";
            else
                sDate = "0" + date;

            String todayString = c.get(c.YEAR) + sMonth + sDate;
            today = Integer.parseInt(todayString);

            Log.d("test", "today=" + todayString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return today;
    }

    /**
     * Builds the current local time as the integer hhmmss, e.g. 09:05:07 becomes the string 090507
     * and the integer 90507, because parsing drops the leading zero; the largest value is 235959.
     */
    public int getIntTime() {
        int time = 0;
        try {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            String sHour = "";
            if (hour > 9)
                sHour = hour + "";
            else
                sHour = "0" + hour;

            int minute = c.get(Calendar.MINUTE);
            String sMinute = "";
            if (minute > 9)
                sMinute = minute + "";
            else
                sMinute = "0" + minute;

            int second = c.get(Calendar.SECOND);
            String sSecond = "";
            if (second > 9)
                sSecond = second + "";
            else
                sSecond = "0" + second;

            String todayString = sHour + sMinute + sSecond;
            time = Integer.parseInt(todayString);

            Log.d("test", "time=" + todayString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Reads through the shared Realm field, so it must run while that instance is open, on its
     * thread.
     */
    public void createReminderForToday() {
        MyUtils.showToastDebug(context, "create reminder today");

        // Only rows dated today whose isCreated is still false are scheduled; these string field
        // names must match the Realm model.
        RealmResults<TaskReminderViewModelRealmObject> results =realm.where(TaskReminderViewModelRealmObject.class)
                .equalTo("RemindDate", getIntToday())
                .equalTo("isCreated", false)
                .findAll();
        for (int i=0; i<results.size(); i++) {
            TaskReminderViewModelRealmObject reminder = results.get(i);

            Log.d("test", "create reminder = " + reminder.getRemindTime());

            createAlarm(reminder);
        }
    }

    /*==========================================================================================
    DESCRIPTION: create alarm for reminder
==========================================================================================*/
    private void createAlarm(TaskReminderViewModelRealmObject reminder) {
        int id = NotificationID.getID();
        int remindTime = reminder.getRemindTime();
        // remindDate is split by division and remainder: the first four digits give the year, the
        // next two the month and the last two the day.
        int remindDate = reminder.getRemindDate();
        // yyyymmdd
        int year = (int)(remindDate/10000);
        int month = (int)((remindDate%10000)/100);
        int day = (int)(remindDate%10000%100);
        // hhmmss
        int hour = 8;
        int minute = 0;

        if (remindTime > 0) {
            // e.g. 93000 gives hour 9 and minute 30; the seconds are dropped.
            hour = (int) (remindTime / 10000);
            minute = (int) (remindTime % 10000 / 100);
        }

        // Times that have already passed today are skipped. A reminder with no time is checked
        // against the 08:00 default.
        if (hour * 10000 + minute * 100 > getIntTime())
        {
            MyUtils.log("createAlarm_" + reminder.getTaskName() + "_" + reminder.getRemindTime());

            // These extras use the keys that AlarmReminderReceiver reads, and a TaskId of 0 or
            // less makes it post nothing.
            Intent inte = new Intent(context, AlarmReminderReceiver.class);
            inte.putExtra("TASK_ID", reminder.getTaskId());
            inte.putExtra("TASK_NAME", reminder.getTaskName());

            try {
                // The request code is the truncated square root of the numeric id, e.g. 1000000000
                // gives 31622. A non-numeric id, or one longer than a long allows, throws
                // NumberFormatException, and then no alarm is set.
                int i = (int)Math.sqrt(Long.parseLong(reminder.getId()));

                SimpleAlarmManager simpleAlarmManager = new SimpleAlarmManager(
                        context,
                        inte);

                // The first argument is -1 here, whereas the check alarm passes one day in
                // milliseconds.
                simpleAlarmManager.setup(-1, hour, minute, 5).register(i).start();

                MyUtils.showToastDebug(context, "createAlarm_" + reminder.getTaskName() + "_" + reminder.getRemindTime());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /*==========================================================================================
    DESCRIPTION: create a daily alarm to check task reminders
==========================================================================================*/
    public void createReminderCheckCreateTask() {
        Intent inte = new Intent(context, AlarmReminderReceiver.class);
        inte.putExtra(IS_SETUP_REMINDER_TODAY, true);

        MyUtils.log("create reminder createReminder0HCheckCreateTask");
        MyUtils.showToastDebug(context, "create reminder createReminder0HCheckCreateTask 444");

        SimpleAlarmManager simpleAlarmManager = new SimpleAlarmManager(
                context,
                inte);

        // 24*60*60*1000 is 86,400,000 ms, one day; request code 444 is fixed, so repeated calls
        // register under the same code.
        simpleAlarmManager.setup(24*60*60*1000, 4, 4, 4).register(444).start();

        // Closing the instance here is why GetReminderTask checks isClosed and reopens it.
        if (realm != null && !realm.isClosed())
            realm.close();
    }

}
