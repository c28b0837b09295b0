package fensatec.myxteam.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.github.clans.fab.FloatingActionButton;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.reminder.TaskReminder;
import fensatec.myxteam.reminder.TaskReminderSettingModel;
import fensatec.myxteam.utils.DateUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.MySpinner;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("ALL")
public class MH09_Task_Detail_Activity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {

    private AppCompatActivity context = this;

    private long taskId = 0;

    private WebServices services;

    private String taskNameReminder = "";

    private int day, month, year, hour, minute;

    private TextView txt1, txt2, txt3;

    AlertDialog dialog;

    private ImageView imgLocation;

    LinearLayout linearReminder;

    TextView txtReminder;

    FloatingActionButton btn5;

    private ArrayList<TaskModel> subtasks = new ArrayList<TaskModel>();

    private TaskReminderSettingModel reminderModel;

    private boolean isInitialRepeate = false;
    private int function;

    private Date reminderDate, endDate;

    private String reminderDateString;
    private int reminderDateInt;
    private int reminderTimeInt;
    private String dateString;
    private String timeString;

    private boolean isSetByCode;

    private MySpinner spinner1, spinnerType;

    private int daySum;

    private CheckBox cb1, cb2;

    private CheckBox checkBox1;

    private boolean isRelative;
    private String endDateString;

    private RadioGroup groupLoopMonth;

    private int endDateInt;

    private RadioButton radLoop1, radLoop2, radLoop3;

    private int repeateSelected;
    private int interval;

    private long lastClick;

    private void getReminder(final long mTaskId) {
        // check internet
        if (MyUtils.checkInternetConnection(context)) {
            final AsyncTask<Void, Void, ReturnResult> task = new AsyncTask<Void, Void, ReturnResult>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected ReturnResult doInBackground(Void... arg0) {
                    // This runs off the main thread, so it must not touch views.
                    return services.GetTaskReminder(mTaskId);
                }

                @Override
                protected void onPostExecute(ReturnResult returnResult) {
                    super.onPostExecute(returnResult);

                    // isLive guards against touching views after the activity has gone away during
                    // the background call.
                    if (isLive()) {
                        if (returnResult != null && returnResult.getData() != null) {
                            reminderModel = (TaskReminderSettingModel) returnResult.getData();

                            // The user may have moved to a different task while the request was
                            // running. In that case the button label is left alone, but the dialog
                            // is still built from the fetched model.
                            if (mTaskId == taskId) {
                                ifHaveReminder(reminderModel);
                            }
                        }

                        // This runs even when the request fails, so the dialog still opens with
                        // the current date and time as defaults.
                        initReminderDateTime();
                    }
                }
            };

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void ifHaveReminder(TaskReminderSettingModel mReminder) {
        if (mReminder != null && mReminder.getReminderId() > 0) {
            btn5.setLabelText(getText(R.string.update_reminder).toString());
            linearReminder.setVisibility(View.VISIBLE);
            txtReminder.setText(R.string.update_reminder);
        } else {
            btn5.setLabelText(getText(R.string.create_reminder).toString());
            linearReminder.setVisibility(View.GONE);
        }
    }

    private void ifHaveReminder(TaskReminder mReminder) {
        if (mReminder != null && mReminder.getReminderId() > 0) {
            btn5.setLabelText(getText(R.string.update_reminder).toString());
            linearReminder.setVisibility(View.VISIBLE);
            txtReminder.setText(R.string.update_reminder);
        } else {
            btn5.setLabelText(getText(R.string.create_reminder).toString());
            linearReminder.setVisibility(View.GONE);
        }
    }

    private void initReminderDateTime() {
        setupLayoutReminderStep1();

        Calendar c = Calendar.getInstance();

        setDefaultDateTime(c);

        if (reminderModel != null) {
            setupDate();

            setupSpinnerType();

            cb1.setChecked(reminderModel.isRemindEvenCompleted());
            cb2.setChecked(reminderModel.isRemindAll());

        }
    }

    private void setupDate() {

        if (reminderModel != null) {
            // Start dates are packed as yyyyMMdd integers; for example, 20240315 gives year 2024,
            // month 3 and day 15.
            year = reminderModel.getStartDate() / 10000;
            month = (reminderModel.getStartDate() % 10000) / 100;
            day = (reminderModel.getStartDate() % 10000) % 100;

            reminderTimeInt = reminderModel.getRemindTime();

            reminderDateInt = reminderModel.getStartDate();

            // A remind time of 0 keeps the hour and minute already set by setDefaultDateTime,
            // which come from the current time. Otherwise the value is packed as HHmmss; for
            // example, 143000 gives hour 14 and minute 30.
            if (reminderTimeInt > 0) {
                hour = reminderTimeInt / 10000;
                minute = (reminderTimeInt % 10000) / 100;
            }

            Calendar c = Calendar.getInstance();

            // Calendar months are zero-based, so the one-based month from the packed date is
            // shifted down by one.
            c.set(year, (month - 1), day, hour, minute);

            // This overwrites every reminder field from the rebuilt calendar, including endDate
            // and endDateInt, so the model's own end date has to be read after this call.
            setDefaultDateTime(c);

            endDateInt = reminderModel.getEndDate();

            interval = reminderModel.getInterval();

            // An interval of 0 from the server is treated as every 1 period, so the repeat screen
            // never shows a zero interval.
            if (interval == 0) {
                interval = 1;
            }

            // With no end date (0 or less), endDate stays at the start date that
            // setDefaultDateTime just set.
            if (endDateInt > 0) {
                int endYear = reminderModel.getEndDate() / 10000;
                int endMonth = (reminderModel.getEndDate() % 10000) / 100;
                int endDay = (reminderModel.getEndDate() % 10000) % 100;

                Calendar c2 = Calendar.getInstance();
                // The end date reuses the start hour and minute, so both dates share the same time
                // of day.
                c2.set(endYear, (endMonth - 1), endDay, hour, minute);

                endDate = c2.getTime();

                endDateString = MyUtils.convertDate(endDate);

            }

        }
    }

    private void setupSpinnerType() {
        if (reminderModel != null) {
            // Spinner positions map as follows: 0 is once, 1 is daily, 2 is weekly, 3 is monthly,
            // 4 is yearly and 5 is custom. A reminder type that matches none of these leaves
            // repeateSelected unchanged.
            if (reminderModel.getReminderType().equalsIgnoreCase("OnceTime")) {
                repeateSelected = 0;
            } else if (reminderModel.getReminderType().equalsIgnoreCase("Daily")) {

                if (reminderModel.getInterval() <= 1 && reminderModel.getEndDate() <= 0) {
                    repeateSelected = 1;
                } else {
                    isInitialRepeate = true;
                    repeateSelected = 5;
                }

            } else if (reminderModel.getReminderType().equalsIgnoreCase("Weekly")) {

                // A weekly reminder that has an interval above 1 or an end date cannot be shown by
                // the plain "every week" entry and falls back to the custom entry.
                boolean isSpecificWeek = (reminderModel.getInterval() <= 1 && reminderModel.getEndDate() <= 0) ? false : true;

                weekDays = reminderModel.getDay();

                // startDayCalendar has to be set by setupDate first, because the weekday of the
                // start date is compared with the stored weekday.
                int day1 = DateUtils.getDayByWeek(startDayCalendar);

                boolean isSpecificDay = reminderModel.getDay() != day1 ? true : false;

                if (!isSpecificWeek && !isSpecificDay) { // Weekly: Every week, One day in week
                    repeateSelected = 2;
                } else { // customize
                    isInitialRepeate = true;
                    repeateSelected = 5;
                }

            } else if (reminderModel.getReminderType().equalsIgnoreCase("Monthly")) {

                if (reminderModel.getInterval() <= 1 && reminderModel.getEndDate() <= 0) {
                    repeateSelected = 3;
                } else {
                    isInitialRepeate = true;
                    repeateSelected = 5;
                }

            } else if (reminderModel.getReminderType().equalsIgnoreCase("MonthlyRelative")) {

                isInitialRepeate = true;
                repeateSelected = 5;

            } else if (reminderModel.getReminderType().equalsIgnoreCase("Yearly")) {

                if (reminderModel.getInterval() <= 1 && reminderModel.getEndDate() <= 0) {
                    repeateSelected = 4;
                } else {
                    isInitialRepeate = true;
                    repeateSelected = 5;
                }

            }

            // Selecting position 5 from code would otherwise open the custom-repeat dialog. This
            // flag makes the listener skip that one programmatic selection.
            if (repeateSelected == 5) {
                isSetByCode = true;
            }

            // The listener is attached in setupLayoutReminderStep1, which runs before this method,
            // so this selection reaches it.
            spinnerType.setSelection(repeateSelected);
        }
    }

    private void dissmissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setupLayoutReminderStep1() {
        // Any earlier reminder dialog is closed first, because each call inflates a new view and
        // replaces the txt, spinner and checkbox fields.
        dissmissDialog();

        View view = getLayoutInflater().inflate(R.layout.dialog_input_reminder, null);

        txt1 = (TextView) view.findViewById(R.id.txt1);
        txt2 = (TextView) view.findViewById(R.id.txt2);
        txt3 = (TextView) view.findViewById(R.id.txt3);

        spinnerType = (MySpinner) view.findViewById(R.id.spinner1);

        cb1 = (CheckBox) view.findViewById(R.id.checkBox1);
        cb2 = (CheckBox) view.findViewById(R.id.checkBox2);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setView(view);
        adb.setTitle(R.string.reminder_title);
        adb.setMessage(taskNameReminder);
        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.dismiss();
            }
        });
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                createOrUpdateRemider();

                dialoginterface.dismiss();
            }
        });

        // The delete button is offered only when a reminder model was loaded.
        if (reminderModel != null) {
            adb.setNeutralButton(R.string.delete_reminder, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();

                    deleteReminder();
                }
            });
        }

        // Showing a dialog on a finishing activity would fail. The listeners below are still
        // attached either way.
        if (!isFinishing()) {
            dialog = adb.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            dialog.show();
        }

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repeateSelected = position;

                if (position == 5) {
                    // Only one selection is skipped. Later user selections of the custom entry
                    // open step 2.
                    if (isSetByCode == true) {
                        isSetByCode = false;
                    } else {
                        setupLayoutReminderStep2();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                chooseDateStart(reminderDate, txt1);
            }
        });

        txt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseHour();
            }
        });
    }

    private void deleteReminder() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setMessage(R.string.remove_reminder_confirm);

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                AsyncTask<Void, Void, ReturnResult> task = new AsyncTask<Void, Void, ReturnResult>() {

                    @Override
                    protected ReturnResult doInBackground(Void... params) {
                        // services or reminderModel can be null by the time this runs, so this
                        // returns null, and onPostExecute then shows nothing.
                        if (services != null && reminderModel != null)
                            return services.RemoveTaskReminder(reminderModel.getReminderId());

                        return null;
                    }

                    @Override
                    protected void onPostExecute(ReturnResult result) {
                        super.onPostExecute(result);

                        if (isLive()) {
                            // An error code of 0 means success. Any other result leaves the
                            // reminder state unchanged.
                            if (result != null && result.getErrorCode() == 0) {
                                MyUtils.showToast(context, R.string.remove_success);

                                if (reminderModel != null) {
                                    // The reminder can belong to the main task or to a subtask.
                                    // For a subtask, the list entry is cleared and the list is
                                    // rebuilt instead of updating the button.
                                    if (reminderModel.getTaskId() == taskId) {
                                        reminderModel = null;
                                        ifHaveReminder(reminderModel);
                                    } else {
                                        int position = findPositionInSubTaskList(reminderModel.getTaskId());
                                        // A negative position means the subtask is no longer in
                                        // the list, so there is nothing to clear.
                                        if (position >= 0) {
                                            subtasks.get(position).setTaskReminder(null);
                                        }

                                        reminderModel = null;
                                        createSubTaskList();
                                    }
                                }
                            }
                        }
                    }
                };

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });

        alertDialog.show();
    }

    /**
     * daySum is a bit mask of weekdays. A day matches only when all of its bits are set.
     */
    private boolean isContainDay(int day) {
        return (daySum & day) == day;
    }

    private void setTextAndColor(TextView txt, boolean isBackgroud) {
        if (isBackgroud) {
            txt.setBackgroundResource(R.drawable.bg_circle_week_selected);
            txt.setTextColor(Color.WHITE);
        } else {
            txt.setBackgroundResource(R.drawable.bg_circle_week_unselected);
            txt.setTextColor(Color.BLACK);
        }
    }

    private int weekDays;
    private Calendar startDayCalendar;

    /**
     * The start and end dates are both reset to c. A null calendar changes nothing.
     */
    private void setDefaultDateTime(Calendar c) {
        if (c != null) {
            startDayCalendar = c;

            // weekDays is recomputed from c, so it has to be set again after any stored reminder
            // day is applied.
            weekDays = DateUtils.getDayByWeek(c);

            day = c.get(Calendar.DAY_OF_MONTH);
            month = c.get(Calendar.MONTH) + 1;
            year = c.get(Calendar.YEAR);

            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);

            setDateTimeString();

            reminderDate = c.getTime();
            reminderDateString = MyUtils.convertDate(reminderDate);
            reminderDateInt = MyUtils.convertDateReminder(reminderDate);

            reminderTimeInt = MyUtils.getHourMinuteSecond(hour, minute);

            endDate = c.getTime();
            endDateString = MyUtils.convertDate(endDate);
            endDateInt = MyUtils.convertDateReminder(endDate);
        }
    }

    private void setDateTimeString() {
        dateString = MyUtils.getDateFormat(day, month, year);
        timeString = MyUtils.getHourMinuteFormat(hour, minute);

        // txt1 and txt2 must already be inflated by setupLayoutReminderStep1, or these calls fail.
        txt1.setText(dateString);
        txt2.setText(timeString);
    }

    /**
     * The two radio buttons are kept mutually exclusive by hand, which suggests they are not in
     * the same RadioGroup.
     */
    private void setChecked(int id) {
        if (radLoop1.getId() == id) {
            radLoop1.setChecked(true);

            radLoop2.setChecked(false);
        } else {
            radLoop1.setChecked(false);

            radLoop2.setChecked(true);
        }

        radLoop1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radLoop2.setChecked(false);
                    // "No end" is stored as an end date of 0, which matches the checks for 0 or
                    // less elsewhere.
                    endDateInt = 0;
                }

            }
        });

        radLoop2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radLoop1.setChecked(false);

                    // Choosing an end date restores the packed value from endDate, which was kept
                    // while "no end" was selected.
                    endDateInt = MyUtils.convertDateReminder(endDate);
                }

            }
        });

        groupLoopMonth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // isRelative is true for any checked button except radLoop3.
                if (checkedId == radLoop3.getId()) {
                    isRelative = false;
                } else {
                    isRelative = true;
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is done.
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case 111:

                    if (isCanWriteStorage()) {

                        // function records which action asked for storage access, so that action
                        // can run again once access is granted.
                        switch (function) {
                            case 1:
                                takePictureIntent();
                                break;

                            case 2:
                                pickImage();
                                break;

                            case 3:
                                pickFile();
                                break;

                            default:
                                break;
                        }

                    } else {

                        showAlertPermission();
                    }

                    break;

                case 222:

                    // The array length was already checked above, so grantResults[0] can be read
                    // here.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Resetting lastClick lets the repeated click get past the click-interval
                        // check.
                        lastClick = 0;
                        imgLocation.performClick();

                    } else {

                        showAlertPermission();
                    }

                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;

            }
        }
    }

    private void showAlertPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.notify);

        builder.setMessage(R.string.please_allow_permission_for_use_this_feature);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                MyUtils.goToSettings(context);
            }
        });

        builder.setNegativeButton(R.string.no, null);

        builder.create().show();
    }
}
