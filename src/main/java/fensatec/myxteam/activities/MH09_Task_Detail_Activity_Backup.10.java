/*
 * Drives the reminder dialog of a task detail screen: it loads a task's reminder from the web
 * service, shows it in a dialog, and lets the user pick a date, time and repeat type or delete the
 * reminder. getReminder fetches the model, then initReminderDateTime builds the dialog, resets the
 * date and time fields to now, and overwrites them from the model with setupDate and
 * setupSpinnerType. The dialog views, the date fields and reminderModel are shared activity state
 * that the dialog callbacks read and write. Storage and location permission results replay the
 * action that was waiting for them.
 */
package fensatec.myxteam.activities;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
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

public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {

    /**
     * Kept as a field so the anonymous listeners and async tasks below can use the activity as
     * their Context.
     */
    private AppCompatActivity context = this;
    private long lastClick;
    private TextView txt1, txt2, txt3;
    private Calendar startDayCalendar;
    /**
     * isSetByCode is set when the code itself selects the repeat-settings entry, so the spinner
     * listener can skip opening the second step once; isRelative holds the monthly mode picked in
     * groupLoopMonth.
     */
    private boolean isSetByCode, isInitialRepeate, isRelative;
    private ImageView imgLocation;
    private int year, month, day, hour, minute;
    private String dateString, timeString, reminderDateString, endDateString;
    /**
     * Packed integer forms used by the reminder model: setupDate reads dates as year*10000 +
     * month*100 + day and times as hour*10000 + minute*100 + second; an endDateInt of 0 means no
     * end date.
     */
    private int reminderDateInt, reminderTimeInt, endDateInt;
    private Date reminderDate, endDate;
    /**
     * Holds the reminder dialog currently on screen, so a new one can dismiss the old one first.
     */
    AlertDialog dialog;
    private CheckBox cb1, cb2, checkBox1;
    private MySpinner spinner1;
    private MySpinner spinnerType;
    /**
     * daySum is a bit mask of chosen weekdays tested by isContainDay; repeateSelected is the
     * spinner index from 0 to 5, as listed in setupSpinnerType; interval is the repeat step and is
     * never left at 0 by setupDate.
     */
    private int daySum, weekDays, repeateSelected, interval;
    private RadioGroup groupLoopMonth;
    private RadioButton radLoop1, radLoop2, radLoop3;
    LinearLayout linearReminder;
    TextView txtReminder;
    FloatingActionButton btn5;
    /**
     * Records which action (1 picture, 2 image, 3 file) waits for the storage permission so
     * onRequestPermissionsResult can resume it.
     */
    private int function;
    private WebServices services;
    /**
     * Reminder loaded last; it may belong to the main task or to a subtask, which deleteReminder
     * tells apart by comparing its task id with taskId.
     */
    private TaskReminderSettingModel reminderModel;
    private String taskNameReminder = "";
    private long taskId = 0L;
    private ArrayList<TaskModel> subtasks = new ArrayList<>();

    /**
     * Asks for storage access only on API 23 and above, where runtime permissions exist; request
     * code 111 routes the answer to onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            }
        }
    }

    /**
     * Results with an empty grant array are ignored, so a cancelled request changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case 111:
                    // The storage case checks the permission again through isCanWriteStorage
                    // instead of reading grantResults, then resumes the action stored in function.
                    if (isCanWriteStorage()) {
                        switch (function) {
                            case 1://take picture
                                takePictureIntent();
                                break;
                            case 2:
                                pickImage();
                                break;
                            case 3:
                                pickFile();
                                break;
                        }

                    } else {
                        showAlertPermission();
                    }
                    break;
                case 222:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // lastClick is reset to 0 before the location icon's click is replayed, so
                        // the replay starts from a zero timestamp.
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

    /**
     * Explains the refusal and, on OK, opens the app settings through MyUtils.goToSettings; No
     * just closes the dialog.
     */
    private void showAlertPermission() {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setTitle(R.string.notify);
        build.setMessage(R.string.please_allow_permission_for_use_this_feature);
        build.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MyUtils.goToSettings(context);
            }
        });
        build.setNegativeButton(R.string.no, null);
        AlertDialog aler = build.create();
        aler.show();
    }

    /**
     * Writes the formatted date and time into txt1 and txt2, so the dialog views must already be
     * bound by setupLayoutReminderStep1.
     */
    private void setDateTimeString() {
        dateString = MyUtils.getDateFormat(day, month, year);
        timeString = MyUtils.getHourMinuteFormat(hour, minute);
        txt1.setText(dateString);
        txt2.setText(timeString);
    }

    /**
     * A null calendar leaves every field as it was. The start and end dates are both reset to the
     * same moment, so a new reminder ends on its start day until the user changes it.
     */
    private void setDefaultDateTime(Calendar calendar) {
        if (calendar != null) {
            startDayCalendar = calendar;
            weekDays = DateUtils.getDayByWeek(startDayCalendar);

            day = calendar.get(Calendar.DATE);
            // Calendar months run from 0, so 1 is added to keep month in the 1 to 12 range used by
            // the formatters and by setupDate.
            month = calendar.get(Calendar.MONTH) + 1;
            year = calendar.get(Calendar.YEAR);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);

            setDateTimeString();

            reminderDate = calendar.getTime();
            reminderDateString = MyUtils.convertDate(reminderDate);
            reminderDateInt = MyUtils.convertDateReminder(reminderDate);
            reminderTimeInt = MyUtils.getHourMinuteSecond(hour, minute);

            endDate = calendar.getTime();
            endDateString = MyUtils.convertDate(endDate);
            endDateInt = MyUtils.convertDateReminder(endDate);
        }
    }

    /**
     * Without a connection nothing is fetched and no dialog opens. The response's model is kept
     * even when it belongs to another task, but the button and banner are refreshed only when
     * mTaskId still equals taskId.
     */
    private void getReminder(final long mTaskId) {
        if (MyUtils.checkInternetConnection(context)) {
            new AsyncTask<Void, Void, ReturnResult>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected ReturnResult doInBackground(Void... params) {
                    return services.GetTaskReminder(mTaskId);
                }

                @Override
                protected void onPostExecute(ReturnResult reminder) {
                    super.onPostExecute(reminder);
                    // Views are touched only when isLive() returns true, as the activity may have
                    // gone while the request ran.
                    if (isLive()) {
                        if (reminder != null && reminder.getData() != null) {
                            reminderModel = (TaskReminderSettingModel) reminder.getData();
                            if (mTaskId == taskId) {
                                ifHaveReminder(reminderModel);
                            }
                        }
                        // Runs even for a null result, so the dialog still opens with the current
                        // date and time for a new reminder.
                        initReminderDateTime();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A reminder counts as existing only when its id is above 0; then the button label and banner
     * say update, otherwise the label says create and the banner is hidden.
     */
    private void ifHaveReminder(TaskReminderSettingModel reminderModel) {
        if (reminderModel != null && reminderModel.getReminderId() > 0) {
            btn5.setLabelText(getText(R.string.update_reminder).toString());
            linearReminder.setVisibility(View.VISIBLE);
            txtReminder.setText(R.string.update_reminder);
        } else {
            btn5.setLabelText(getText(R.string.create_reminder).toString());
            linearReminder.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the overload above, for the TaskReminder type kept on subtasks.
     */
    private void ifHaveReminder(TaskReminder reminderModel) {
        if (reminderModel != null && reminderModel.getReminderId() > 0) {
            btn5.setLabelText(getText(R.string.update_reminder).toString());
            linearReminder.setVisibility(View.VISIBLE);
            txtReminder.setText(R.string.update_reminder);
        } else {
            btn5.setLabelText(getText(R.string.create_reminder).toString());
            linearReminder.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the dialog is built first so setDateTimeString writes into its new views, the
     * fields are reset to now, and only then does the model overwrite them, with setupDate before
     * setupSpinnerType because the weekday check reads the startDayCalendar set there.
     */
    private void initReminderDateTime() {
        setupLayoutReminderStep1();
        setDefaultDateTime(Calendar.getInstance());
        if (reminderModel != null) {
            setupDate();
            setupSpinnerType();
            cb1.setChecked(reminderModel.isRemindEvenCompleted());
            cb2.setChecked(reminderModel.isRemindAll());
        }
    }

    /**
     * Splits the packed start date: the value divided by 10000 gives the year, % 10000 keeps
     * month*100 + day, and / 100 and % 100 split that remainder. A remind time of 143000 gives
     * hour 14 and minute 30; a time of 0 or less keeps the hour and minute already set to now.
     */
    private void setupDate() {
        if (reminderModel != null) {
            //year
            this.year = reminderModel.getStartDate() / 10000;
            this.month = (reminderModel.getStartDate() % 10000) / 100;
            this.day = (reminderModel.getStartDate() % 10000) % 100;
            reminderTimeInt = reminderModel.getRemindTime();
            reminderDateInt = reminderModel.getStartDate();
            if (reminderTimeInt > 0) {
                hour = reminderTimeInt / 10000;
                minute = (reminderTimeInt % 10000) / 100;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month - 1, day, hour, minute);

            // Rebuilds the calendar from the decoded parts so the date text, start fields and
            // weekday follow the saved reminder; this also resets the end fields, which are
            // overwritten right after.
            setDefaultDateTime(calendar);

            endDateInt = reminderModel.getEndDate();
            interval = reminderModel.getInterval();
            if (interval == 0) {
                interval = 1;
            }
            // The end date is decoded only when set; the stored reminder time is reused for it, so
            // start and end share a clock time.
            if (endDateInt > 0) {
                int eyear = reminderModel.getEndDate() / 10000;
                int emonth = (reminderModel.getEndDate() % 10000) / 100;
                int eday = (reminderModel.getEndDate() % 10000) % 100;
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(eyear, emonth - 1, eday, hour, minute);
                endDate = endCalendar.getTime();
                endDateString = MyUtils.convertDate(endDate);
            }
        }
    }

    /**
     * Maps the model's type name to a spinner index. Daily, Weekly, Monthly and Yearly fall back
     * to the repeat-settings entry 5 when the interval is above 1 or an end date exists; Weekly
     * also does so when the saved weekday differs from the start date's weekday; MonthlyRelative
     * always does. An unknown name leaves repeateSelected unchanged.
     */
    private void setupSpinnerType() {
        if (reminderModel != null) {
            //0: OnceTime, 1: Daily, 2: Weekly, 3: Monthly, 4: Yearly, 5: repeat settings
            if (reminderModel.getReminderType().equalsIgnoreCase("OnceTime")) {
                repeateSelected = 0;
            } else if (reminderModel.getReminderType().equalsIgnoreCase("Daily")) {
                if (reminderModel.getInterval() > 1 || reminderModel.getEndDate() > 0) {
                    isInitialRepeate = true;
                    repeateSelected = 5;
                } else {
                    repeateSelected = 1;
                }
            } else if (reminderModel.getReminderType().equalsIgnoreCase("Weekly")) {
                boolean isRepeat = false, isSpecial = false;
                if (reminderModel.getInterval() > 1 || reminderModel.getEndDate() > 0) {
                    isRepeat = true;
                }
                weekDays = reminderModel.getDay();
                int day = DateUtils.getDayByWeek(startDayCalendar);
                if (reminderModel.getDay() != day) {
                    isSpecial = true;
                }
                if (isRepeat || isSpecial) {
                    isInitialRepeate = true;
                    repeateSelected = 5;
                } else {
                    repeateSelected = 2;
                }

            } else if (reminderModel.getReminderType().equalsIgnoreCase("Monthly")) {
                if (reminderModel.getInterval() > 1 || reminderModel.getEndDate() > 0) {
                    isInitialRepeate = true;
                    repeateSelected = 5;
                } else {
                    repeateSelected = 3;
                }
            } else if (reminderModel.getReminderType().equalsIgnoreCase("MonthlyRelative")) {
                isInitialRepeate = true;
                repeateSelected = 5;
            } else if (reminderModel.getReminderType().equalsIgnoreCase("Yearly")) {
                if (reminderModel.getInterval() > 1 || reminderModel.getEndDate() > 0) {
                    isInitialRepeate = true;
                    repeateSelected = 5;
                } else
                    repeateSelected = 4;
            }
            // Raising isSetByCode here makes the spinner listener swallow the callback this
            // setSelection causes, so loading a saved reminder does not pop the step 2 dialog.
            if (repeateSelected == 5) {
                isSetByCode = true;
            }
            spinnerType.setSelection(repeateSelected);
        }
    }

    private void dissmissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Each call inflates a fresh layout and rebinds txt1, txt2, txt3, spinnerType, cb1 and cb2, so
     * later writes go to the dialog that is now shown.
     */
    private void setupLayoutReminderStep1() {
        dissmissDialog();
        View parent = getLayoutInflater().inflate(R.layout.dialog_input_reminder, null);
        txt1 = (TextView) parent.findViewById(R.id.txt1);
        txt2 = (TextView) parent.findViewById(R.id.txt2);
        txt3 = (TextView) parent.findViewById(R.id.txt3);
        spinnerType = (MySpinner) parent.findViewById(R.id.spinner1);
        cb1 = (CheckBox) parent.findViewById(R.id.checkBox1);
        cb2 = (CheckBox) parent.findViewById(R.id.checkBox2);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(parent);

        builder.setTitle(R.string.reminder_title);
        builder.setMessage(taskNameReminder);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                createOrUpdateRemider();
                dialog.dismiss();
            }
        });

        // The delete button is offered only when a reminder model is loaded.
        if (reminderModel != null) {
            builder.setNeutralButton(R.string.delete_reminder, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteReminder();
                }
            });
        }
        // The dialog is not shown once the activity is finishing, yet the listeners below are
        // still attached to the inflated views.
        if (!isFinishing()) {
            dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        // Every selection updates repeateSelected; choosing entry 5 by hand opens step 2, while a
        // selection made by setupSpinnerType only clears the flag.
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repeateSelected = position;
                if (position == 5) {
                    if (isSetByCode) {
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

    /**
     * Asks for confirmation, then removes the reminder on a background thread; with no services or
     * no model the task returns null and the result step does nothing.
     */
    private void deleteReminder() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.remove_reminder_confirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        new AsyncTask<Void, Void, ReturnResult>() {
                            @Override
                            protected ReturnResult doInBackground(Void... voids) {
                                if (services != null && reminderModel != null) {
                                    return services.RemoveTaskReminder(reminderModel.getReminderId());
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(ReturnResult returnResult) {
                                super.onPostExecute(returnResult);
                                if (isLive() && returnResult != null) {
                                    // An error code of 0 is read as success; any other code leaves
                                    // the local state untouched.
                                    if (returnResult.getErrorCode() == 0) {
                                        MyUtils.showToast(context, R.string.remove_success);
                                        if (reminderModel != null) {
                                            // A reminder of the main task is cleared and the
                                            // button reset; for a subtask the matching entry loses
                                            // its reminder, a negative position meaning no match,
                                            // and the subtask list is rebuilt.
                                            if (reminderModel.getTaskId() == taskId) {
                                                reminderModel = null;
                                                ifHaveReminder(reminderModel);
                                            } else {
                                                int position = findPositionInSubTaskList(reminderModel.getTaskId());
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
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .show();
    }

    /**
     * True only when every bit of number is set in daySum; with daySum 5, number 4 gives 5 & 4 = 4
     * and true, number 2 gives 0 and false, and number 0 is always true.
     */
    private boolean isContainDay(int number) {
        if ((daySum & number) == number) {
            return true;
        }
        return false;
    }

    /**
     * Selected weekdays get the filled circle with white text, others the plain circle with black
     * text.
     */
    private void setTextAndColor(TextView txt, boolean isSelected) {
        if (isSelected) {
            txt.setBackgroundResource(R.drawable.bg_circle_week_selected);
            txt.setTextColor(Color.WHITE);
        } else {
            txt.setBackgroundResource(R.drawable.bg_circle_week_unselected);
            txt.setTextColor(Color.BLACK);
        }
    }

    /**
     * Sets the two end-mode buttons to exclusive states by hand before any listener is attached,
     * so this first setup leaves endDateInt unchanged.
     */
    private void setChecked(int checkedId) {
        if (radLoop1.getId() == checkedId) {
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
                    // The first end mode stores 0, the no-end-date value setupDate also reads as
                    // unset.
                    endDateInt = 0;
                }
            }
        });

        radLoop2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radLoop1.setChecked(false);
                    // The second end mode packs the current endDate back into endDateInt.
                    endDateInt = MyUtils.convertDateReminder(endDate);
                }
            }
        });

        groupLoopMonth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radLoop3 selects the fixed day-of-month mode; any other checked id in the group
                // sets the relative mode.
                if (checkedId == radLoop3.getId()) {
                    isRelative = false;
                } else {
                    isRelative = true;
                }
            }
        });
    }
}
