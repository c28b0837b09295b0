/*
 * Lets the user pick a start and due date for the selected task through two spinners and a
 * calendar dialog, shows the result in a label, and listens for in-app broadcasts that drive task,
 * comment and attachment actions. showDateRange opens a dialog whose two spinners write into
 * shared fields: a Date, a display string and a millisecond value for each end. Spinner position 4
 * hands off to chooseDate's calendar. On OK, the range is checked, clamped if reversed, passed to
 * setDateString to rebuild the label, and saved. registerReceiver routes twelve action strings
 * from one receiver to their handlers, and isCanWriteStorage reports whether external storage may
 * be written.
 */
package fensatec.myxteam.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.MySpinner;
import fensatec.teamwork.R;
import java.util.Calendar;
import java.util.Date;

public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {
    /**
     * Holds the activity so anonymous listeners and dialog callbacks below can pass it to MyUtils
     * and to the dialog builder in chooseDate.
     */
    private AppCompatActivity context = this;

    //UI
    private MySpinner spinner1, spinner2;
    /**
     * Calendar inside the chooseDate dialog; it is reassigned each time that dialog is built and
     * is read by that dialog's OK callback.
     */
    private MaterialCalendarView calendarView;
    private CheckBox checkBox1;
    /**
     * Shows the chosen range; it is written by setDateString and by the OK handler of
     * showDateRange.
     */
    private TextView due_date_label;
    private MH09_Task_Detail_Comment_Adapter commentAdapter;
    AlertDialog dialog;

    //Data
    private String title = "";
    private long taskId = 0;

    /**
     * Its assigned user name goes into the single-day label text; when it is null, OK with an
     * empty date leaves the label text as it was.
     */
    private ProjectTaskModel taskSelected;

    //Receiver
    private BroadcastReceiver receiver;


    /**
     * Chosen start and due days as Dates; showDateRange compares their times before saving, and
     * they are passed to chooseDate as the calendar's preselected day.
     */
    private Date startDay, endDay;
    /**
     * Spinner positions last used for a fixed-offset pick (Text) or for the custom calendar pick
     * (Date); chooseDate's cancel handler compares the current selection with positionDateFrom and
     * positionDateTo.
     */
    private int positionTextFrom, positionTextTo, positionDateFrom, positionDateTo;
    /**
     * isFirst1 and isFirst2 make the next position-4 callback just show the existing date instead
     * of opening the calendar; isNoSelect stops the two spinners' "no date" choice from bouncing
     * back and forth.
     */
    private boolean isFirst1, isFirst2, isNoSelect;
    /**
     * Dates as display text in day/month/year order, empty when no date is set; showDateRange
     * matches them against MyUtils date strings to preselect spinner rows.
     */
    private String startDateString, dueDateString;
    /**
     * The same dates in epoch milliseconds, used for the start-after-due check and passed to
     * MyUtils.setTaskOverDeadline.
     */
    private long startDateLong, dueDateLong;
    /**
     * The spinners are wired and preselected only after show(), so the initial setSelection calls
     * run the listeners below and refill the fields from the current strings.
     */
    private void showDateRange() {
        MyUtils.showToastDebug(context, startDateString + "-" + dueDateString);
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.from_to_date_selection, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        MyUtils.showToastDebug(context, startDateString + "-" + dueDateString);
                        // With either end missing there is nothing to compare, so the label is
                        // reset to the prompt and the task is saved as it is.
                        if(TextUtils.isEmpty(startDateString) || TextUtils.isEmpty(dueDateString)) {
                            if(taskSelected != null) due_date_label.setText(getString(R.string.click_to_assign_date));
                            save();
                        } else {
                            // A reversed range is clamped: with startDateLong 5000 and dueDateLong
                            // 3000, the start takes the due day, the due string and 3000, and a
                            // toast explains the change.
                            if(startDateLong > dueDateLong) {
                                startDay = endDay;
                                startDateLong = dueDateLong;
                                startDateString = dueDateString;
                                MyUtils.showToast(context, R.string.start_date_larger_due_date);
                            }

                            // After clamping, the end is at least the start, so the label is
                            // rebuilt from both strings and the task is saved.
                            if(endDay.getTime() >= startDay.getTime()) {
                                setDateString(startDateString, dueDateString);
                                save();
                            }
                        }

                        // Runs after both branches so the overdue styling follows the current due
                        // time and the checkbox state.
                        MyUtils.setTaskOverDeadline(dueDateLong, checkBox1.isChecked(), context, null, due_date_label);

                        dialog.dismiss();
                    }
                })
                .show();

        View view = dialog.getCustomView();
        spinner1 = view.findViewById(R.id.spinner1);
        spinner2 = view.findViewById(R.id.spinner2);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The spinner's first child is the visible row; its text is replaced with the
                // computed date so the closed spinner shows that date.
                TextView txt = (TextView) adapterView.getChildAt(0);
                Calendar c;
                switch (position) {
                    case 0:
                        startDateString = "";
                        dueDateString = "";
                        // Choosing no date on one spinner moves the other to position 0 too; the
                        // flag marks that mirrored call, so the second listener clears the flag
                        // instead of mirroring back.
                        if (!isNoSelect) {
                            isNoSelect = true;
                            spinner2.setSelection(position);
                        } else {
                            isNoSelect = false;
                        }
                        break;
                    // Positions 1 to 3 pick the current day, the next day and the day after, by
                    // adding 0, 1 or 2 days to the current calendar.
                    case 1:
                        positionTextFrom = position;
                        c = Calendar.getInstance();
                        initStartDate(c);
                        if (txt != null) txt.setText(startDateString);
                        break;
                    case 2:
                        positionTextFrom = position;
                        c = Calendar.getInstance();
                        c.add(Calendar.DATE, 1);
                        initStartDate(c);
                        if (txt != null) txt.setText(startDateString);
                        break;
                    case 3:
                        positionTextFrom = position;
                        c = Calendar.getInstance();
                        c.add(Calendar.DATE, 2);
                        initStartDate(c);
                        if (txt != null) txt.setText(startDateString);
                        break;
                    case 4:
                        positionDateFrom = position;
                        // Skips the picker once when the dialog opens on a custom date, so the
                        // stored date is shown without the calendar popping up.
                        if(isFirst1) {
                            isFirst1 = false;
                            if(txt != null) {
                                txt.setText(startDateString);
                            }
                        } else {
                            chooseDate(true, startDay, txt);
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Unlike the start spinner, this one rewrites the selected row view that is passed
                // in.
                TextView txt = (TextView) view;
                Calendar c;
                switch (position) {
                    case 0:
                        startDateString = "";
                        dueDateString = "";
                        if (!isNoSelect) {
                            isNoSelect = true;
                            spinner1.setSelection(position);
                        } else {
                            isNoSelect = false;
                        }
                        break;
                    case 1:
                        positionTextTo = position;
                        c = Calendar.getInstance();
                        initEndDate(c);
                        if (txt != null) txt.setText(dueDateString);
                        break;
                    case 2:
                        positionTextTo = position;
                        c = Calendar.getInstance();
                        c.add(Calendar.DATE, 1);
                        initEndDate(c);
                        if (txt != null) txt.setText(dueDateString);
                        break;
                    case 3:
                        positionTextTo = position;
                        c = Calendar.getInstance();
                        c.add(Calendar.DATE, 2);
                        initEndDate(c);
                        if (txt != null) txt.setText(dueDateString);
                        break;
                    // Same custom-date handling as the start spinner, but the calendar writes the
                    // due fields and starts on endDay.
                    case 4:
                        positionDateTo = position;
                        if(isFirst2) {
                            isFirst2 = false;
                            if(txt != null) {
                                txt.setText(dueDateString);
                            }
                        } else {
                            chooseDate(false, endDay, txt);
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Preselects each spinner from the stored strings: empty gives 0, a match with the
        // current, next or next-next date string gives 1 to 3, and anything else gives 4 with
        // isFirst set so the calendar does not open.
        if(TextUtils.isEmpty(startDateString)){
            spinner1.setSelection(0);
        } else {
            if (startDateString.equalsIgnoreCase(MyUtils.getCurrentDate())) {
                spinner1.setSelection(1);
            } else if (startDateString.equalsIgnoreCase(MyUtils.getNextDate())) {
                spinner1.setSelection(2);
            } else if (startDateString.equalsIgnoreCase(MyUtils.getNextNextDate())) {
                spinner1.setSelection(3);
            } else {
                isFirst1 = true;
                spinner1.setSelection(4);
            }
        }
        if(TextUtils.isEmpty(dueDateString)) {
            spinner2.setSelection(0);
        } else {
            if (dueDateString.equalsIgnoreCase(MyUtils.getCurrentDate())) {
                spinner2.setSelection(1);
            } else if (dueDateString.equalsIgnoreCase(MyUtils.getNextDate())) {
                spinner2.setSelection(2);
            } else if (dueDateString.equalsIgnoreCase(MyUtils.getNextNextDate())) {
                spinner2.setSelection(3);
            } else {
                isFirst2 = true;
                spinner2.setSelection(4);
            }
        }
    }

    /**
     * Rebuilds the start and end state from day/month/year strings and writes the label; any parse
     * or lookup exception is printed, and the label keeps its old text because setText comes last.
     */
    private void setDateString(String startString, String endString) {
        try {
            if(!TextUtils.isEmpty(startString)) {
                // Only a string with exactly three slash-separated parts is parsed; any other form
                // leaves the start fields untouched.
                String[] startStrings = startString.split("/");
                if(startStrings.length == 3) {
                    int day = Integer.parseInt(startStrings[0]);
                    int month = Integer.parseInt(startStrings[1]);
                    int year = Integer.parseInt(startStrings[2]);
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, year);
                    // Calendar months are zero-based, so a month part of 4 becomes MONTH 3.
                    c.set(Calendar.MONTH, month - 1);
                    c.set(Calendar.DAY_OF_MONTH, day);
                    initStartDate(c);
                }
            }

            if(!TextUtils.isEmpty(endString)) {
                String[] endStrings = endString.split("/");
                if(endStrings.length == 3) {
                    int day = Integer.parseInt(endStrings[0]);
                    int month = Integer.parseInt(endStrings[1]);
                    int year = Integer.parseInt(endStrings[2]);
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, month - 1);
                    c.set(Calendar.DAY_OF_MONTH, day);
                    initEndDate(c);
                }
            }

            String result = "";
            // With equal ends the label uses the single-day text with the assignee's name;
            // different ends use the from-to text, and no ends give the prompt.
            if(!TextUtils.isEmpty(startString) && !TextUtils.isEmpty(endString)) {
                if(startString.equals(endString)) {
                    result = getString(R.string.user_will_done_due_date, taskSelected.getAssignedUserName(), startString);
                } else {
                    result = getString(R.string.date_from_to, startString, endString);
                }
            } else if(TextUtils.isEmpty(startString) && TextUtils.isEmpty(endString)) {
                result = getString(R.string.click_to_assign_date);
            } else if(!TextUtils.isEmpty(startString) && TextUtils.isEmpty(endString)){
                result = getString(R.string.user_will_done_due_date, taskSelected.getAssignedUserName(), startString);
                endString = startString;
            } else {
                result = getString(R.string.user_will_done_due_date, taskSelected.getAssignedUserName(), endString);
                startString = endString;
            }

            due_date_label.setText(result);

            if(TextUtils.isEmpty(startString)) startDateString = startString;
            if(TextUtils.isEmpty(endString)) dueDateString = endString;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a calendar dialog for one end of the range; OK stores the picked day into the start or
     * due fields, and cancel restores the spinner.
     */
    private void chooseDate(final boolean isDateFrom, Date dateDefault, final TextView txt) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(isDateFrom? R.string.start_date : R.string.due_date)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_calendar, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The picked day is stored three ways (Date, converted display string,
                        // millis), because the range check and the label each read a different
                        // form.
                        CalendarDay calendarDay = calendarView.getSelectedDate();
                        Date selectedDate = calendarDay.getDate();

                        if(isDateFrom) {
                            startDay = selectedDate;
                            startDateString = MyUtils.convertDate(calendarDay.getCalendar());
                            startDateLong = calendarDay.getCalendar().getTimeInMillis();
                            if(txt != null) txt.setText(startDateString);
                        } else {
                            endDay = selectedDate;
                            dueDateString = MyUtils.convertDate(calendarDay.getCalendar());
                            dueDateLong = calendarDay.getCalendar().getTimeInMillis();
                            if(txt != null) txt.setText(dueDateString);
                        }

                        long dueDateLong2 = dueDateLong;

                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Re-applies the current spinner position; when that is the custom-date
                        // row, isFirst is set so a repeat callback shows the kept text rather than
                        // reopening this dialog.
                        if(isDateFrom) {
                            int position = spinner1.getSelectedItemPosition();
                            if(position == positionDateFrom) {
                                isFirst1 = true;
                            }
                            spinner1.setSelection(position);
                        } else {
                            int position = spinner2.getSelectedItemPosition();
                            if(position == positionDateTo) {
                                isFirst2 = true;
                            }
                            spinner2.setSelection(position);
                        }

                        dialog.dismiss();
                    }
                })
                .build();

        // The view is looked up after build() and before show() so the calendar can be preselected
        // with dateDefault before it appears.
        View view = dialog.getCustomView();
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        if(dateDefault != null) {
            calendarView.setSelectedDate(dateDefault);
        }

        dialog.show();
    }

    /**
     * One receiver handles twelve in-app actions, each registered with its own filter;
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering these broadcasts.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // Extras may be absent, so the cases that read serialized models check the bundle
                // first.
                Bundle bundle = intent.getExtras();
                switch (intent.getAction()) {
                    case "ACTION_FINISH_MH09_Task_Detail_Activity":
                        finish();
                        break;
                    // The project task model is converted to a TaskModel before the sub-task is
                    // updated; a null at either step is ignored.
                    case "ACTION_UDPATE_SUB_TASK":
                        if (bundle != null) {
                            ProjectTaskModel taskModel = (ProjectTaskModel) bundle.getSerializable("PROJECT_TASK_MODEL");
                            if(taskModel != null) {
                                TaskModel subTask = MyUtils.convertProjectTaskModel(taskModel);
                                if(subTask != null) {
                                    updateSubTask(subTask);
                                }
                            }
                        }
                        break;
                    // The delete, set-cover and delete-cover cases hand the serialized attachment
                    // model to a confirmation step before anything changes.
                    case "ACTION_DELETE_ATTACH_FILE":
                        if(bundle != null) {
                            TaskAttachFileModel model = (TaskAttachFileModel) bundle.getSerializable("TASK_ATTACH_FILE_MODEL");
                            confirmDeleteAttachFile(model);
                        }
                        break;
                    case "ACTION_DELETE_FILE_SELECTED":
                        deleteAll();
                        break;
                    case "ACTION_REQUEST_PERMISSION":
                        requestPermission();
                        break;
                    case "ACTION_SET_COVER":
                        if(bundle != null) {
                            TaskAttachFileModel model = (TaskAttachFileModel) bundle.getSerializable("TASK_ATTACH_FILE_MODEL");
                            confirmSetCover(model);
                        }
                        break;
                    case "ACTION_DELETE_COVER":
                        if(bundle != null) {
                            TaskAttachFileModel model = (TaskAttachFileModel) bundle.getSerializable("TASK_ATTACH_FILE_MODEL");
                            confirmDeleteCover(model);
                        }
                        break;
                    // After the comment is updated in the adapter, the change is re-broadcast as
                    // ACTION_REFRESH_TIMELINE with this task's id and the comment, so listeners of
                    // that action receive it.
                    case "ACTION_UPDATE_COMMENT":
                        if(bundle != null) {
                            TaskCommentModel taskCommentFromServer = (TaskCommentModel) bundle.getSerializable("TASK_COMMENT_MODEL");
                            if(taskCommentFromServer != null) {
                                commentAdapter.updateComment(taskCommentFromServer);

                                Intent intent2 = new Intent("ACTION_REFRESH_TIMELINE");
                                intent2.putExtra("TASK_ID", taskId);
                                intent2.putExtra("TASK_COMMENT_MODEL", taskCommentFromServer);
                                sendBroadcast(intent2);
                            }
                        }
                        break;
                    case "ACTION_RELOAD_DATA_TASK":
                        reloadData();
                        break;
                    // The mention id travels under the action name as its key and the name under
                    // MODE_NAME; an empty id is dropped.
                    case "ACTION_CLICK_MENTION_LINK":
                        if(bundle != null) {
                            String id = bundle.getString("ACTION_CLICK_MENTION_LINK", "");
                            String name = bundle.getString("MODE_NAME", "");
                            if(!TextUtils.isEmpty(id)) {
                                whenMentionClick(id, name);
                            }
                        }
                        break;
                    case "ACTION_REPLY_COMMENT":
                        if(bundle != null) {
                            TaskCommentModel replyComment = (TaskCommentModel) bundle.getSerializable("TASK_COMMENT_MODEL");
                            setReplyUI(replyComment);
                        }
                        break;
                    case "ACTION_SELECT_COMMENT":
                        if(bundle != null) {
                            TaskCommentModel selectedComment = (TaskCommentModel) bundle.getSerializable("TASK_COMMENT_MODEL");
                            showBottomSheetDialogFragment(selectedComment);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_FINISH_MH09_Task_Detail_Activity"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_UDPATE_SUB_TASK"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_DELETE_ATTACH_FILE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_DELETE_FILE_SELECTED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_REQUEST_PERMISSION"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_SET_COVER"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_DELETE_COVER"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_UPDATE_COMMENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_RELOAD_DATA_TASK"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_CLICK_MENTION_LINK"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_REPLY_COMMENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ACTION_SELECT_COMMENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // check if can write to external storage
    private boolean isCanWriteStorage() {
        // Runtime permission checks exist from API 23 on; older releases grant manifest
        // permissions at install, so true is returned there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return PackageManager.PERMISSION_GRANTED == result;
        }
        return true;
    }
}
