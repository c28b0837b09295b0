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

public class MH09_Task_Detail_Activity extends AppCompatActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {
  private AppCompatActivity context = this;
  private ProjectTaskModel taskSelected;
  private MH09_Task_Detail_Comment_Adapter commentAdapter;
  AlertDialog dialog;
  private String title = "";
  private long taskId = 0L;

  private TextView due_date_label;

  private MaterialCalendarView calendarView;
  private MySpinner spinner1;
  private MySpinner spinner2;
  private int positionTextFrom;
  private int positionTextTo;
  private int positionDateFrom;
  private int positionDateTo;
  private String startDateString, dueDateString;
  private long startDateLong, dueDateLong;
  private Date startDay, endDay;
  private boolean isFirst1;
  private boolean isFirst2;
  private boolean isNoSelect;

  private CheckBox checkBox1;
  private void showDateRange() {
    MyUtils.showToastDebug(context, startDateString + "-" + dueDateString);
    // Tạo dialog
    MaterialDialog materialDialog = new MaterialDialog.Builder(this)
        .customView(R.layout.from_to_date_selection, false)
        .positiveText(R.string.ok)
        .negativeText(R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            MyUtils.showToastDebug(context, startDateString + "-" + dueDateString);
            if (!TextUtils.isEmpty(startDateString) && !TextUtils.isEmpty(dueDateString)) {
              // A start later than the due date is pulled back to the due date instead of
              // rejecting the range. For example, a start of 05/03 and a due date of 02/03 both
              // become 02/03, and a toast explains why.
              if (startDateLong > dueDateLong){
                startDay = endDay;
                startDateLong = dueDateLong;
                startDateString = dueDateString;
                MyUtils.showToast(context, R.string.start_date_larger_due_date);
              }
              // Runs after the swap above, so when both dates are set the label is redrawn and the
              // task saved, with the start never later than the due date. endDay and startDay must
              // be non-null here; they are only filled by initStartDate, initEndDate or a calendar
              // pick.
              if (endDay.getTime() >= startDay.getTime()) {
                setDateString(startDateString, dueDateString);
                save();
              }
            } else {
              if (taskSelected != null) {
                due_date_label.setText(getString(R.string.click_to_assign_date));
              }
              save();
            }
            // check is over deadline
            MyUtils.setTaskOverDeadline(dueDateLong, checkBox1.isChecked(), context, null, due_date_label);
            dialog.dismiss();
          }
        }).show();

    View view = materialDialog.getCustomView();

    spinner1 = (MySpinner) view.findViewById(R.id.spinner1);
    spinner2 = (MySpinner) view.findViewById(R.id.spinner2);

    spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // This listener reads the label from the spinner's first child, while spinner2 uses the
        // selected view. Either may be null, so every write below is null-checked.
        TextView textView = (TextView) adapterView.getChildAt(0);
        switch (i){
          case 0:
            startDateString = "";
            dueDateString = "";
            // isNoSelect makes "no date" mirror to the other spinner exactly once. Setting
            // spinner2 to 0 fires its listener, which sees the flag set, clears it and does not
            // bounce back.
            if (!isNoSelect){
              isNoSelect = true;
              spinner2.setSelection(i);
            } else {
              isNoSelect = false;
            }

            break;
          case 1:
            positionTextFrom = i;
            Calendar calendar1 = Calendar.getInstance();
            initStartDate(calendar1);

            if (textView != null){
              textView.setText(startDateString);
            }
            break;
          case 2:
            positionTextFrom = i;
            Calendar calendar2 = Calendar.getInstance();
            calendar2.add(Calendar.DATE, 1);
            initStartDate(calendar2);
            if (textView != null){
              textView.setText(startDateString);
            }
            break;
          case 3:
            positionTextFrom = i;
            Calendar calendar3 = Calendar.getInstance();
            calendar3.add(Calendar.DATE, 2);
            initStartDate(calendar3);
            if (textView != null){
              textView.setText(startDateString);
            }
            break;
          case 4:
            positionDateFrom = i;
            // isFirst1 is set when the dialog opens on a custom date. The first automatic
            // selection of position 4 then just shows the stored date instead of popping the
            // calendar.
            if (isFirst1){
              isFirst1 = false;
              if (textView != null){
                textView.setText(startDateString);
              }
            } else {
              chooseDate(true, startDay, textView);
            }
            break;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        TextView textView = (TextView) view;

        switch (i){
          case 0:
            startDateString = "";
            dueDateString = "";
            // Mirror of the spinner1 case 0 guard. The flag stops the two spinners from resetting
            // each other in a loop.
            if (!isNoSelect){
              isNoSelect = true;
              spinner1.setSelection(i);
            } else {
              isNoSelect = false;
            }

            break;
          case 1:
            positionTextTo = i;
            Calendar calendar = Calendar.getInstance();
            initEndDate(calendar);
            if (textView != null){
              textView.setText(dueDateString);
            }
            break;
          case 2:
            positionTextTo = i;
            Calendar calendar2 = Calendar.getInstance();
            calendar2.add(Calendar.DATE, 1);
            initEndDate(calendar2);
            if (textView != null){
              textView.setText(dueDateString);
            }
            break;
          case 3:
            positionTextTo = i;
            Calendar calendar3 = Calendar.getInstance();
            calendar3.add(Calendar.DATE, 2);
            initEndDate(calendar3);
            if (textView != null){
              textView.setText(dueDateString);
            }
            break;
          case 4:
            positionDateTo = i;
            // Same first-selection guard as isFirst1, so opening the dialog with a custom due date
            // does not open the calendar immediately.
            if (isFirst2){
              isFirst2 = false;
              if (textView != null){
                textView.setText(dueDateString);
              }
            } else {
              chooseDate(false, endDay, textView);
            }
            break;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    // The initial selection is chosen by matching the stored string against today, tomorrow and
    // the day after. Anything else counts as a custom date at position 4, and the isFirst flag is
    // raised before setSelection fires the listener.
    if (TextUtils.isEmpty(startDateString)){
      spinner1.setSelection(0);
    } else if (startDateString.equalsIgnoreCase(MyUtils.getCurrentDate())){
      spinner1.setSelection(1);
    } else if (startDateString.equalsIgnoreCase(MyUtils.getNextDate())){
      spinner1.setSelection(2);
    } else if (startDateString.equalsIgnoreCase(MyUtils.getNextNextDate())){
      spinner1.setSelection(3);
    } else {
      isFirst1 = true;
      spinner1.setSelection(4);
    }

    if (TextUtils.isEmpty(dueDateString)){
      spinner2.setSelection(0);
    } else if (dueDateString.equalsIgnoreCase(MyUtils.getCurrentDate())){
      spinner2.setSelection(1);
    } else if (dueDateString.equalsIgnoreCase(MyUtils.getNextDate())){
      spinner2.setSelection(2);
    } else if (dueDateString.equalsIgnoreCase(MyUtils.getNextNextDate())){
      spinner2.setSelection(3);
    } else {
      isFirst2 = true;
      spinner2.setSelection(4);
    }
  }
  /**
   * Parses "day/month/year" strings back into the start and end fields, then builds the label
   * text. Parts that are not three numbers are skipped, and any parse failure is caught and only
   * logged.
   */
  private void setDateString(String start, String end) {
    try {
      if (!TextUtils.isEmpty(start)) {
        String[] returnText = start.split("/");
        if (returnText.length == 3) {
          int day = Integer.parseInt(returnText[0]);
          int month = Integer.parseInt(returnText[1]);
          int year = Integer.parseInt(returnText[2]);

          Calendar calendar = Calendar.getInstance();
          calendar.set(Calendar.YEAR, year);
          // Calendar months are zero-based, so a parsed month of 3 is stored as 2.
          calendar.set(Calendar.MONTH, month - 1);
          calendar.set(Calendar.DAY_OF_MONTH, day);
          initStartDate(calendar);
        }
      }
      if (!TextUtils.isEmpty(end)) {
        String[] returnText = end.split("/");
        if (returnText.length == 3) {
          int day = Integer.parseInt(returnText[0]);
          int month = Integer.parseInt(returnText[1]);
          int year = Integer.parseInt(returnText[2]);

          Calendar calendar = Calendar.getInstance();
          calendar.set(Calendar.YEAR, year);
          calendar.set(Calendar.MONTH, month - 1);
          calendar.set(Calendar.DAY_OF_MONTH, day);
          initEndDate(calendar);
        }
      }


      String dateRange = "";
      if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
        if (start.equals(end)) {
          dateRange = getString(R.string.user_will_done_due_date, taskSelected.getAssignedUserName(), start);
        } else {
          dateRange = getString(R.string.date_from_to, start, end);
        }
      } else if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
        dateRange = getString(R.string.click_to_assign_date);
      } else {
        if (TextUtils.isEmpty(start)) {
          start = end;
        }
        dateRange = getString(R.string.user_will_done_due_date, taskSelected.getAssignedUserName(), start);
        end = start;
      }
      due_date_label.setText(dateRange);

      // These assignments only happen when the value is empty, so they can only store an empty
      // string. A non-empty range was already stored by initStartDate and initEndDate above.
      if (TextUtils.isEmpty(start)){
        startDateString = start;
      }
      if (TextUtils.isEmpty(end)){
        dueDateString = end;
      }
    } catch (Exception e) {

      e.printStackTrace();
    }

  }

  private void chooseDate(final boolean isStartDate, Date date, final TextView txt){
    // Tạo dialog
    MaterialDialog materialDialog = new MaterialDialog.Builder(context)
        .title(isStartDate ? R.string.start_date : R.string.due_date)
        .titleGravity(GravityEnum.CENTER)
        .customView(R.layout.mh33_quick_task_calendar, true)
        .positiveText(R.string.ok)
        .negativeText(R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // getSelectedDate is used without a null check. When the dialog was opened without a
            // date, OK relies on the user having picked one.
            CalendarDay selected = calendarView.getSelectedDate();
            Date date = selected.getDate();
            if (isStartDate) {
              startDay = date;
              startDateString = MyUtils.convertDate(selected.getCalendar());
              startDateLong = selected.getCalendar().getTimeInMillis();
              if (txt != null) {
                txt.setText(startDateString);
              }
            } else {
              endDay = date;
              dueDateString = MyUtils.convertDate(selected.getCalendar());
              dueDateLong = selected.getCalendar().getTimeInMillis();
              if (txt != null) {
                txt.setText(dueDateString);
              }
            }
            long time = dueDateLong;
            dialog.dismiss();
          }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            if (isStartDate) {
              int position = spinner1.getSelectedItemPosition();
              if (position == positionDateFrom) {
                isFirst1 = true;
              }
              spinner1.setSelection(position);
            } else {
              int position = spinner2.getSelectedItemPosition();
              if (position == positionDateTo) {
                isFirst2 = true;
              }
              spinner2.setSelection(position);
            }
            dialog.dismiss();
          }
        }).build();

    View view = materialDialog.getCustomView();

    calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
    if (date != null) {
      calendarView.setSelectedDate(date);
    }

    materialDialog.show();
  }
  private BroadcastReceiver receiver;
  /**
   * One receiver handles every action below. Each action is registered as a separate non-exported
   * filter, so only broadcasts from this app reach it.
   */
  private void registerReceiver() {
    this.receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        // getAction may be null, and a switch on a null String throws. Every sender must set one
        // of the registered actions.
        switch (intent.getAction()) {
          case "ACTION_FINISH_MH09_Task_Detail_Activity":
            finish();
            break;
          // The action string is spelled "UDPATE" and must match the sender exactly.
          case "ACTION_UDPATE_SUB_TASK": {
            if (data != null) {
              ProjectTaskModel taskModel = (ProjectTaskModel) data.getSerializable("PROJECT_TASK_MODEL");
              if (taskModel != null) {
                TaskModel subTaskModel = MyUtils.convertProjectTaskModel(taskModel);
                if (subTaskModel != null) {
                  updateSubTask(subTaskModel);
                }
              }
            }

          }
          break;
          case "ACTION_DELETE_ATTACH_FILE": {
            if (data != null) {
              TaskAttachFileModel model = (TaskAttachFileModel) data.getSerializable("TASK_ATTACH_FILE_MODEL");
              confirmDeleteAttachFile(model);
            }
          }
          break;
          case "ACTION_DELETE_FILE_SELECTED":
            deleteAll();
            break;
          case "ACTION_REQUEST_PERMISSION":
            requestPermission();
            break;
          case "ACTION_SET_COVER":
            if (data != null) {
              TaskAttachFileModel model = (TaskAttachFileModel) data.getSerializable("TASK_ATTACH_FILE_MODEL");
              confirmSetCover(model);
            }
            break;
          case "ACTION_DELETE_COVER":
            if (data != null) {
              TaskAttachFileModel model = (TaskAttachFileModel) data.getSerializable("TASK_ATTACH_FILE_MODEL");
              confirmDeleteCover(model);
            }
            break;
          // After the list is updated, the change is forwarded as a timeline refresh carrying this
          // task's id, so other screens can update the same comment.
          case "ACTION_UPDATE_COMMENT":
            if (data != null) {
              TaskCommentModel commentModel = (TaskCommentModel) data.getSerializable("TASK_COMMENT_MODEL");
              if (commentModel != null) {
                commentAdapter.updateComment(commentModel);

                Intent intent1 = new Intent("ACTION_REFRESH_TIMELINE");
                intent1.putExtra("TASK_ID", taskId);
                intent1.putExtra("TASK_COMMENT_MODEL", commentModel);
                sendBroadcast(intent1);

              }
            }
            break;
          case "ACTION_RELOAD_DATA_TASK":
            reloadData();
            break;
          case "ACTION_CLICK_MENTION_LINK":
            if (data != null) {
              String link = data.getString("ACTION_CLICK_MENTION_LINK", "");
              String modeName = data.getString("MODE_NAME", "");
              if (!TextUtils.isEmpty(link)) {
                whenMentionClick(link, modeName);
              }
            }
            break;
          case "ACTION_REPLY_COMMENT":
            if (data != null) {
              TaskCommentModel commentModel = (TaskCommentModel) data.getSerializable("TASK_COMMENT_MODEL");
              setReplyUI(commentModel);
            }
            break;
          case "ACTION_SELECT_COMMENT":
            if (data != null) {
              TaskCommentModel commentModel = (TaskCommentModel) data.getSerializable("TASK_COMMENT_MODEL");
              showBottomSheetDialogFragment(commentModel);
            }
            break;
        }
      }
    };
    registerLocalReceiver("ACTION_FINISH_MH09_Task_Detail_Activity");
    registerLocalReceiver("ACTION_UDPATE_SUB_TASK");
    registerLocalReceiver("ACTION_DELETE_ATTACH_FILE");
    registerLocalReceiver("ACTION_DELETE_FILE_SELECTED");
    registerLocalReceiver("ACTION_REQUEST_PERMISSION");
    registerLocalReceiver("ACTION_SET_COVER");
    registerLocalReceiver("ACTION_DELETE_COVER");
    registerLocalReceiver("ACTION_UPDATE_COMMENT");
    registerLocalReceiver("ACTION_RELOAD_DATA_TASK");
    registerLocalReceiver("ACTION_CLICK_MENTION_LINK");
    registerLocalReceiver("ACTION_REPLY_COMMENT");
    registerLocalReceiver("ACTION_SELECT_COMMENT");
  }

  private void registerLocalReceiver(String action) {
    ContextCompat.registerReceiver(this, this.receiver, new IntentFilter(action),
        ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  /**
   * Below API 23, permissions are granted at install, so no runtime check is needed.
   */
  private boolean isCanWriteStorage() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * 111 is the request code that the permission result callback must match. Nothing is requested
   * when the permission is already held or on older APIs.
   */
  private void requestPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
          PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
      }
    }
  }
}
