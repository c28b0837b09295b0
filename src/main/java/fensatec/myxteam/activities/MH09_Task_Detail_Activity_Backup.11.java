/*
 * Builds the reminder dialogs for a task detail screen: a start-date picker, an end-date picker,
 * an hour picker and a repeat-settings dialog. The pickers' OK callbacks write what the user chose
 * into shared fields: startDayCalendar, weekDays, reminderDate, endDate, hour and minute, along
 * with their string and int forms. setupLayoutReminderStep2 reads those fields, plus reminderModel
 * when one exists, to fill the repeat dialog. That dialog's OK and delete buttons first check the
 * connection and then hand off to createOrUpdateRemider or deleteReminder. The repeat dialog reads
 * startDayCalendar and weekDays, which the start-date picker's OK callback sets, so that picker's
 * result feeds it.
 */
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

public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {

    /**
     * Kept as a field so the anonymous listeners below can reach the activity for dialogs, strings
     * and connectivity checks.
     */
    private AppCompatActivity context = this;
    private TaskModel taskModel;

    private Calendar startDayCalendar;
    private TimePicker timePicker;

    /**
     * dialogLoop holds the repeat-settings dialog so the txtBack handler can dismiss it from
     * inside the layout.
     */
    AlertDialog dialog, dialogLoop;
    private TextView txtBack;
    private TextView txtLoopDate, txtLoopDescription;
    private MySpinner spinnerLoop;
    private EditText txtNumber;

    /**
     * idLoops holds the view ids of the weekday labels, and txtLoops holds the matching views.
     * Each label at index i uses dayNumbers[i] as its value, so dayNumbers needs at least
     * idLoops.length entries.
     */
    private int idLoops[];
    private TextView txtLoops[];
    private LinearLayout linearMonth, linearWeek;

    private RadioButton radLoop1, radLoop2, radLoop3, radLoop4;
    private RadioGroup groupLoopMonth;

    private Date endDate;
    private MaterialCalendarView calendarView;

    private int day, month, year, hour, minute;
    /**
     * Running total of the selected weekdays' dayNumbers values. It is seeded from weekDays, or
     * from an existing weekly reminder's getDay().
     */
    private int daySum;
    private int[] dayNumbers;

    private Date reminderDate;
    private String reminderDateString, endDateString;
    private int reminderDateInt, endDateInt, reminderTimeInt;
    /**
     * repeateLoopSelected is the spinner index: 0 Daily, 1 Weekly, 2 Monthly (both plain and
     * relative) and 3 Yearly, matching the reminder-type switch in setupLayoutReminderStep2.
     */
    private int repeateLoopSelected, interval;

    /**
     * True only when an existing reminder is of type MonthlyRelative, which also checks radLoop4.
     * Plain Monthly sets it false.
     */
    private boolean isRelative;
    private int dayOfWeek;

    private TaskReminderSettingModel reminderModel;

    /**
     * Set from startDayCalendar by the start-date picker's OK callback; it is the default weekday
     * selection for the repeat dialog.
     */
    private int weekDays;

    /**
     * Inflates and shows the repeat-settings dialog, then wires its controls. It reads idLoops,
     * dayNumbers, taskModel and startDayCalendar, so these have to be set before the call. When
     * reminderModel is null, defaults from weekDays, interval and endDateString are used.
     */
    private void setupLayoutReminderStep2() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_input_reminder_loop, null);
        txtBack = (TextView) layout.findViewById(R.id.txtBack);

        txtLoopDate = (TextView) layout.findViewById(R.id.txtLoopDate);
        txtLoopDescription = (TextView) layout.findViewById(R.id.txtLoopDescription);
        spinnerLoop = (MySpinner) layout.findViewById(R.id.spinnerLoop);
        txtNumber = (EditText) layout.findViewById(R.id.txtNumber);

        radLoop1 = (RadioButton) layout.findViewById(R.id.radLoop1);
        radLoop2 = (RadioButton) layout.findViewById(R.id.radLoop2);
        radLoop3 = (RadioButton) layout.findViewById(R.id.radLoop3);
        radLoop4 = (RadioButton) layout.findViewById(R.id.radLoop4);

        linearWeek = (LinearLayout) layout.findViewById(R.id.linearWeek);
        linearMonth = (LinearLayout) layout.findViewById(R.id.linearMonth);
        groupLoopMonth = (RadioGroup) layout.findViewById(R.id.groupLoopMonth);


        // An existing reminder's stored day sum replaces the default only when its type is Weekly.
        // Any other type keeps weekDays.
        daySum = weekDays;
        if(reminderModel != null){
            if(reminderModel.getReminderType().equalsIgnoreCase("Weekly")) daySum = reminderModel.getDay();
        }

        txtLoops = new TextView[idLoops.length];
        for (int i = 0; i < idLoops.length; i++) {
            txtLoops[i] = (TextView) layout.findViewById(idLoops[i]);
            final int iFinal = i;
            // Each click toggles this weekday. If isContainDay reports it absent, its value is
            // added to daySum. Otherwise it is removed only when something stays selected: with
            // daySum 4 and dayNumbers[i] 4, 4 - 4 = 0 fails the check, so nothing changes.
            txtLoops[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isSelected = isContainDay(dayNumbers[iFinal]);
                    if(!isSelected){
                        daySum = daySum + dayNumbers[iFinal];
                        setTextAndColor(txtLoops[iFinal], !isSelected);
                    }else{
                        if(daySum - dayNumbers[iFinal] > 0){
                            daySum = daySum - dayNumbers[iFinal];
                            setTextAndColor(txtLoops[iFinal], !isSelected);
                        }
                    }
                }
            });

            // Paints the initial state of each label from the daySum seeded above.
            boolean isToDay = isContainDay( dayNumbers[i]);
            setTextAndColor(txtLoops[i], isToDay);
        }
        txtNumber.setText("" + interval);
        txtLoopDate.setText(endDateString);
        // radLoop1 is checked first as the default. radLoop2 then takes over when the existing
        // reminder has a positive end date.
        setChecked(R.id.radLoop1);
        if(reminderModel != null){
            if(reminderModel.getEndDate() > 0) radLoop2.setChecked(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setTitle(R.string.reminder_title);
        builder.setMessage(taskModel.getTaskName());
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // An offline tap only shows the MyUtils notice and does not call createOrUpdateRemider.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (MyUtils.checkInternetConnection(context)) {
                    dissmissDialog();
                    dialog.dismiss();
                    createOrUpdateRemider();
                } else {
                    MyUtils.showThongBao(context);
                }
            }
        });
        // The delete button appears only when editing an existing reminder. It also requires a
        // connection before calling deleteReminder.
        if(reminderModel != null){
            builder.setNeutralButton(R.string.delete_reminder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (MyUtils.checkInternetConnection(context)) {
                        dialog.dismiss();
                        dissmissDialog();
                        deleteReminder();
                    } else {
                        MyUtils.showThongBao(context);
                    }

                }
            });
        }

        dialogLoop = builder.create();
        dialogLoop.setCancelable(true);
        dialogLoop.setCanceledOnTouchOutside(true);
        dialogLoop.show();

        // txtBack sits inside the dialog's custom layout and simply closes the dialog; no reminder
        // is saved.
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogLoop.dismiss();
            }
        });

        // Turns the stored reminder type into a spinner index before the listener is attached.
        // Monthly and MonthlyRelative both map to index 2 and are told apart by radLoop3 or
        // radLoop4 and isRelative. An unmatched type keeps whatever repeateLoopSelected already
        // held.
        if(reminderModel != null){
            switch (reminderModel.getReminderType()){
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

        // Every selection first hides both option panels, then shows only the week panel for index
        // 1 or the month panel for index 2. Daily and Yearly show neither.
        spinnerLoop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repeateLoopSelected = position;
                linearWeek.setVisibility(View.GONE);
                linearMonth.setVisibility(View.GONE);
                switch (position) {
                    case 1:
                        linearWeek.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        linearMonth.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selecting the stored index after the listener is registered lets the listener show the
        // panel that matches the existing reminder.
        spinnerLoop.setSelection(repeateLoopSelected);

        // Tapping the end date opens the end-date picker preset to endDate. Confirming there also
        // checks radLoop2.
        txtLoopDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDateEnd(endDate, txtLoopDate);
            }
        });

        String day = DateUtils.getDayOfDate(startDayCalendar, context);
        // week of month comes back as a bit flag: 1, 2, 4, 8 or 16
        int week = DateUtils.getWeekOfMonth(startDayCalendar, context);
        // A week value outside 1, 2, 4, 8 and 16 leaves weekName empty, so radLoop4's label is
        // built with a blank week part.
        String weekName = "";
        switch (week){
            case 1:
                weekName = context.getString(R.string.tuan1);
                break;
            case 2:
                weekName = context.getString(R.string.tuan2);
                break;
            case 4:
                weekName = context.getString(R.string.tuan3);
                break;
            case 8:
                weekName = context.getString(R.string.tuan4);
                break;
            case 16:
                weekName = context.getString(R.string.tuan5);
                break;
        }
        // Gives the relative-monthly option a label made of the start date's weekday name and its
        // week of the month.
        radLoop4.setText(context.getString(R.string.the_day_of_the_second_week, day, weekName));
    }

    /**
     * Shows a calendar dialog for the reminder start date, preselected at date when it is not
     * null. The OK callback is the only place here that sets startDayCalendar and weekDays.
     */
    private void chooseDateStart(Date date, final TextView txt) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_calendar, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        CalendarDay calendar = calendarView.getSelectedDate();
                        Date date = calendar.getDate();
                        Calendar c = calendar.getCalendar();
                        day = c.get(Calendar.DAY_OF_MONTH);
                        // Calendar.MONTH is zero-based, so March comes back as 2 and is stored as
                        // 3.
                        month = c.get(Calendar.MONTH) + 1;
                        year = c.get(Calendar.YEAR);
                        reminderDate = date;

                        reminderDateString = MyUtils.convertDate(reminderDate);
                        reminderDateInt = MyUtils.convertDateReminder(reminderDate);
                        if (txt != null) txt.setText(reminderDateString);

                        dayOfWeek = calendar.getCalendar().get(Calendar.DAY_OF_WEEK);
                        // Read later by setupLayoutReminderStep2 for the weekday name and
                        // week-of-month label.
                        startDayCalendar = calendar.getCalendar();
                        weekDays = DateUtils.getDayByWeek(startDayCalendar);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Cancel puts back the last confirmed date string, so the text view shows
                        // the previous choice rather than leftover text.
                        if (txt != null) txt.setText(reminderDateString);
                        dialog.dismiss();
                    }
                })
                .build();
        // calendarView is assigned after build() but before show(), so the field points at this
        // dialog's calendar before the user can press OK.
        calendarView = (MaterialCalendarView) materialDialog.getCustomView().findViewById(R.id.calendarView);
        if (date != null) {
            calendarView.setCurrentDate(date);
            calendarView.setSelectedDate(date);
        }
        materialDialog.show();
    }

    /**
     * Shows the same calendar layout for the repeat end date. OK stores endDate in Date, string
     * and int forms and selects the end-date option radLoop2.
     */
    private void chooseDateEnd(Date date, final TextView txt) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_calendar, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        CalendarDay calendar = calendarView.getSelectedDate();
                        Date date = calendar.getDate();
                        endDate = date;

                        endDateString = MyUtils.convertDate(endDate);
                        endDateInt = MyUtils.convertDateReminder(endDate);
                        if (txt != null) txt.setText(endDateString);

                        // This also overwrites dayOfWeek, the field the start-date picker sets,
                        // with the end date's weekday.
                        dayOfWeek = calendar.getCalendar().get(Calendar.DAY_OF_WEEK);
                        radLoop2.setChecked(true);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (txt != null) txt.setText(endDateString);
                        dialog.dismiss();
                    }
                })
                .build();
        // As with the start picker, the shared calendarView field is pointed at this dialog's
        // calendar before it is shown.
        calendarView = (MaterialCalendarView) materialDialog.getCustomView().findViewById(R.id.calendarView);
        if (date != null) {
            calendarView.setCurrentDate(date);
            calendarView.setSelectedDate(date);
        }
        materialDialog.show();
    }

    /**
     * Shows a 24-hour time picker. OK stores hour and minute, derives reminderTimeInt from them
     * and refreshes the displayed date and time through setDateTimeString.
     */
    private void chooseHour() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_select_hour, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // TimePicker.getHour and getMinute exist only from API 23 (M). Older
                        // devices use the deprecated getCurrentHour and getCurrentMinute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }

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
        timePicker = (TimePicker) materialDialog.getCustomView().findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        // The picker is preset only when hour is positive. A stored hour of 0, as in 00:30, leaves
        // the picker at its own default time.
        if (hour > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
            } else {
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }
        }

        // The listener does nothing; values are read only when OK is pressed.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            }
        });

        materialDialog.show();
    }
}
