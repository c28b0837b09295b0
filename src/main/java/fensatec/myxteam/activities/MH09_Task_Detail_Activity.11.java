package fensatec.myxteam.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.reminder.TaskReminderSettingModel;
import fensatec.myxteam.utils.DateUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.MySpinner;
import fensatec.teamwork.R;
import java.util.Calendar;
import java.util.Date;

public class MH09_Task_Detail_Activity extends AppCompatActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        View.OnClickListener {
    AlertDialog dialog;
    AlertDialog dialogLoop;

    private LinearLayout linearWeek, linearMonth;
    private MaterialCalendarView calendarView;
    private TimePicker timePicker;

    private int day, month, year, hour, minute;
    private Date reminderDate;
    private String reminderDateString;
    private int reminderDateInt;
    private int reminderTimeInt;
    private Date endDate;
    private Calendar startDayCalendar;
    private int weekDays;

    private int dayOfWeek;
    private int[] dayNumbers;
    private int daySum;
    private String endDateString;
    private int endDateInt;

    private TextView txtBack, txtLoopDate, txtLoopDescription;
    private EditText txtNumber;
    private RadioButton radLoop1, radLoop2, radLoop3, radLoop4;
    private RadioGroup groupLoopMonth;
    private MySpinner spinnerLoop;
    private TextView[] txtLoops;
    private int[] idLoops;
    private int repeateLoopSelected;
    private boolean isRelative;
    private int interval;
    private TaskReminderSettingModel reminderModel;
    private TaskModel taskModel;
    private AppCompatActivity context = this;

    private void setupLayoutReminderStep2() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_input_reminder_loop, null);

        txtBack = layout.findViewById(R.id.txtBack);
        txtLoopDate = layout.findViewById(R.id.txtLoopDate);
        txtLoopDescription = layout.findViewById(R.id.txtLoopDescription);
        spinnerLoop = layout.findViewById(R.id.spinnerLoop);
        txtNumber = layout.findViewById(R.id.txtNumber);
        radLoop1 = layout.findViewById(R.id.radLoop1);
        radLoop2 = layout.findViewById(R.id.radLoop2);
        radLoop3 = layout.findViewById(R.id.radLoop3);
        radLoop4 = layout.findViewById(R.id.radLoop4);

        linearWeek = layout.findViewById(R.id.linearWeek);
        linearMonth = layout.findViewById(R.id.linearMonth);
        groupLoopMonth = layout.findViewById(R.id.groupLoopMonth);

        // daySum is a sum of per-day values from dayNumbers; it starts from the start date's
        // weekDays and is replaced by the saved day set only when the stored reminder is "Weekly".
        daySum = weekDays;
        if (reminderModel != null && reminderModel.getReminderType().equalsIgnoreCase("Weekly"))
            daySum = reminderModel.getDay();

        txtLoops = new TextView[idLoops.length];
        for (int i = 0; i < idLoops.length; i++) {
            txtLoops[i] = (TextView) layout.findViewById(idLoops[i]);
            final int iFinal = i;
            txtLoops[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a day toggles it: added to daySum when absent, subtracted when
                    // present, and the chip colour is flipped only when daySum actually changes.
                    boolean contain = isContainDay(dayNumbers[iFinal]);
                    if (!contain) {
                        daySum = daySum + dayNumbers[iFinal];
                        setTextAndColor(txtLoops[iFinal], !contain);
                    } else {
                        // at least one day of the week must stay selected
                        if (daySum - dayNumbers[iFinal] > 0) {
                            daySum = daySum - dayNumbers[iFinal];
                            setTextAndColor(txtLoops[iFinal], !contain);
                        }
                    }
                }
            });
            // Initial chip colours reflect the daySum chosen above, so this must run after daySum
            // is set.
            boolean contain = isContainDay(dayNumbers[i]);
            setTextAndColor(txtLoops[i], contain);
        }
        txtNumber.setText(String.valueOf(interval));

        txtLoopDate.setText(endDateString);
        // radLoop1 is checked by default; an existing reminder with a positive end date switches
        // to radLoop2 instead.
        setChecked(R.id.radLoop1);
        if (reminderModel != null) {
            if (reminderModel.getEndDate() > 0)
                radLoop2.setChecked(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setTitle(R.string.reminder_title);
        // Assumes taskModel is set before this dialog opens; the message is the task name.
        builder.setMessage(taskModel.getTaskName());
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons need a connection before closing; without one the notice is shown,
                // but the built-in button handling still closes the dialog.
                if (MyUtils.checkInternetConnection(context)) {
                    dissmissDialog();
                    dialog.dismiss();
                    createOrUpdateRemider();
                } else MyUtils.showThongBao(context);
            }
        });

        // The delete button is offered only when editing an existing reminder.
        if (reminderModel != null) {
            builder.setNeutralButton(R.string.delete_reminder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (MyUtils.checkInternetConnection(context)) {
                        dialog.dismiss();
                        dissmissDialog();
                        deleteReminder();
                    } else MyUtils.showThongBao(context);
                }
            });
        }

        // The dialog is shown before the type switch and spinner listener below, so those changes
        // apply to views already on screen.
        dialogLoop = builder.create();
        dialogLoop.setCancelable(true);
        dialogLoop.setCanceledOnTouchOutside(true);
        dialogLoop.show();

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLoop.dismiss();
            }
        });

        if (reminderModel != null) {
            // Maps the stored reminder type to a spinner position: Daily 0, Weekly 1, Monthly and
            // MonthlyRelative both 2 (told apart by radLoop3/radLoop4 and isRelative), Yearly 3.
            // Unknown types leave the previous selection.
            switch (reminderModel.getReminderType()) {
                case "Daily":
                    repeateLoopSelected = 0;
                    break;
                case "Weekly":
                    repeateLoopSelected = 1;
                    break;
                case "Monthly":
                    repeateLoopSelected = 2;
                    radLoop3.setChecked(true);
                    isRelative = false;
                    break;
                case "MonthlyRelative":
                    repeateLoopSelected = 2;
                    radLoop4.setChecked(true);
                    isRelative = true;
                    break;
                case "Yearly":
                    repeateLoopSelected = 3;
                    break;
            }
        }

        // The listener is attached before setSelection so the initial selection also shows the
        // matching week or month panel.
        spinnerLoop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repeateLoopSelected = position;
                // Both panels are hidden first so switching between positions never leaves the
                // other one visible; only Weekly (1) and Monthly (2) have extra options.
                linearWeek.setVisibility(View.GONE);
                linearMonth.setVisibility(View.GONE);
                switch (position) {
                    case 1:
                        linearWeek.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        linearMonth.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerLoop.setSelection(repeateLoopSelected);

        txtLoopDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDateEnd(endDate, txtLoopDate);
            }
        });

        String day = DateUtils.getDayOfDate(startDayCalendar, context);
        // the week of the month comes as a bit flag (1, 2, 4, 8, 16)
        int week = DateUtils.getWeekOfMonth(startDayCalendar, context);
        // Unmatched week values produce an empty week label rather than failing.
        String tuan = getString(R.string.the_day_of_the_second_week, day, (week == 1) ? getString(R.string.tuan1) : (week == 2) ? getString(R.string.tuan2) : (week == 4) ? getString(R.string.tuan3) : (week == 8) ? getString(R.string.tuan4) : (week == 16) ? getString(R.string.tuan5) : "");
        radLoop4.setText(tuan);
    }

    /**
     * Lets the user pick the reminder start date; OK updates the date fields, day of week, start
     * calendar and default weekday sum, while Cancel just restores the previously shown text.
     */
    private void chooseDateStart(Date time, final TextView txt) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_calendar, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // getSelectedDate is assumed non-null here; the calendar is preselected
                        // only when a date was passed in.
                        CalendarDay day = calendarView.getSelectedDate();
                        Date date = day.getDate();
                        Calendar calendar = day.getCalendar();
                        // The field is qualified because the local CalendarDay is also named day.
                        // Month is stored 1-based, so March gives 3 rather than Calendar's 2.
                        MH09_Task_Detail_Activity.this.day = calendar.get(Calendar.DATE);
                        month = calendar.get(Calendar.MONTH) + 1;
                        year = calendar.get(Calendar.YEAR);
                        reminderDate = date;
                        reminderDateString = MyUtils.convertDate(reminderDate);
                        reminderDateInt = MyUtils.convertDateReminder(reminderDate);

                        if (txt != null) {
                            txt.setText(reminderDateString);
                        }

                        dayOfWeek = day.getCalendar().
                                get(Calendar.DAY_OF_WEEK);

                        // startDayCalendar drives the weekday and week-of-month text built in the
                        // loop dialog, and weekDays seeds daySum there.
                        startDayCalendar = day.getCalendar();
                        weekDays = DateUtils.getDayByWeek(startDayCalendar);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (txt != null) {
                            txt.setText(reminderDateString);
                        }
                        dialog.dismiss();
                    }
                })
                .build();

        // calendarView is a shared field overwritten by each picker, so the OK callback reads
        // whichever calendar was opened last.
        calendarView = dialog.getCustomView().findViewById(R.id.calendarView);

        if (time != null) {
            calendarView.setCurrentDate(time);
            calendarView.setSelectedDate(time);
        }

        dialog.show();
    }

    /**
     * Picks the loop end date; choosing one also checks radLoop2, which is the option tied to
     * having an end date.
     */
    private void chooseDateEnd(Date time, final TextView txt) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_calendar, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        CalendarDay day = calendarView.getSelectedDate();
                        Date date = day.getDate();
                        endDate = date;
                        endDateString = MyUtils.convertDate(endDate);
                        endDateInt = MyUtils.convertDateReminder(endDate);

                        if (txt != null) {
                            txt.setText(endDateString);
                        }

                        // dayOfWeek is overwritten with the end date's weekday here, replacing the
                        // value set from the start date.
                        dayOfWeek = day.getCalendar().get(Calendar.DAY_OF_WEEK);
                        radLoop2.setChecked(true);

                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (txt != null) {
                            txt.setText(endDateString);
                        }
                        dialog.dismiss();
                    }
                })
                .build();

        calendarView = dialog.getCustomView().findViewById(R.id.calendarView);

        if (time != null) {
            calendarView.setCurrentDate(time);
            calendarView.setSelectedDate(time);
        }

        dialog.show();
    }

    /**
     * Picks the reminder time in 24-hour form and stores it both as hour/minute fields and as a
     * packed reminderTimeInt.
     */
    private void chooseHour() {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_select_hour, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // getHour/getMinute exist only from API 23 (M); older devices need the
                        // deprecated getCurrentHour/getCurrentMinute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }

                        // setDateTimeString runs after reminderTimeInt is updated so the displayed
                        // text uses the new time.
                        reminderTimeInt = MyUtils.getHourMinuteSecond(hour, minute);
                        setDateTimeString();
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        timePicker = dialog.getCustomView().findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        // The picker is preset only when hour is positive, so a saved time in the midnight hour
        // (hour 0) opens at the picker's default instead.
        if (hour > 0) {
            // Same API split as above for the setters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
            } else {
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }
        }

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

            }
        });

        dialog.show();
    }
}
