/*
 * Handles a task screen's actions: it copies a file picked from Google Drive into local storage
 * after a size confirmation, sets or removes an attachment as cover after a confirmation, opens
 * comment editing, turns mentions, links, phone numbers and emails in text into tap targets, and
 * saves reminder settings. Each network action runs as an AsyncTask kept in a field, and starting
 * a new one cancels the previous unfinished one of the same kind. Results come back on the UI
 * thread and are applied only while isLive() holds. The reminder save reads its schedule from
 * activity fields and applies the result to either the main task or a matching subtask.
 */
package fensatec.myxteam.activities;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;

import fensatec.myxteam.autolink.AutoLinkMode;
import fensatec.myxteam.autolink.CustomTextViewLink;
import fensatec.myxteam.chat.Deeplink;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.reminder.TaskReminderSettingModel;
import fensatec.myxteam.utils.DateUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.RegexUtils;
import fensatec.myxteam.utils.Utils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.util.ByteArrayBuffer;

public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {
    private AlertDialog.Builder builder;
    private WebServices services;
    /**
     * Kept as a field so anonymous listeners and inner tasks can reach the activity without
     * writing the qualified outer this.
     */
    private AppCompatActivity context = this;

    /**
     * The task this screen shows; createOrUpdateRemider compares taskIdReminder against it to tell
     * a main-task reminder from a subtask reminder.
     */
    private long taskId = 0;
    /**
     * The task whose reminder is being saved; it equals taskId for the main task, otherwise it
     * should match an entry in subtasks.
     */
    private long taskIdReminder = 0;
    private ArrayList<TaskModel> subtasks = new ArrayList<>();
    //================================================ Reminder =================================================
    private TaskReminderSettingModel reminderModel;

    /**
     * Copies the content behind uri into a GoogleDrive folder and returns the local absolute path,
     * or an empty string when no file name is found, the name leaves the folder, or any exception
     * occurs. A file already present under the same name is reused without copying again.
     */
    private String downloadFile(Uri uri) {
        String path = "";
        try {
            String fileName = MyUtils.getFileNameFromGoogleDriveUri(uri, context);
            if (!TextUtils.isEmpty(fileName)) {
                File sdcard = Environment.getExternalStorageDirectory();

                // When MyUtils.isAndroidR() is true, the app's external cache directory replaces
                // the shared storage root.
                if (MyUtils.isAndroidR()) {
                    sdcard = this.getExternalCacheDir();
                }

                File folder = new File(sdcard + "/GoogleDrive");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(folder, fileName);
                // Comparing canonical paths rejects names that resolve outside the folder; for
                // example a name like "../x" resolves to the parent directory, fails startsWith,
                // and the method returns an empty string.
                String folderPath = folder.getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(folderPath)) {
                    return path;
                }

                if (!file.exists()) {
                    InputStream is = context.getContentResolver().openInputStream(uri);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // 20000 is only the starting capacity; the buffer grows as bytes are appended,
                    // so the whole file is held in memory before being written in one call.
                    ByteArrayBuffer baf = new ByteArrayBuffer(20000);
                    int current;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.flush();
                    fos.close();
                }
                path = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    private DownloadGoogleDriveTask downloadGoogleDriveTask;

    /**
     * Asks the user to confirm, showing the size reported by MyUtils, and on agreement starts a
     * DownloadGoogleDriveTask for the uri; a null uri shows nothing.
     */
    private void downloadGoogleDriveFile(final Uri uri) {
        if (uri != null) {
            String sizeStr = MyUtils.getFileSizeStringFromGoogleDriveUri(uri, context);
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.notify);
            alert.setMessage(getString(R.string.confirm_upload_file_from_drive, sizeStr));
            alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            alert.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (MyUtils.checkInternetConnection(context)) {
                        // An AsyncTask instance can execute only once, so an unfinished earlier
                        // download is cancelled and a new instance takes its place in the field.
                        if (downloadGoogleDriveTask != null && downloadGoogleDriveTask.getStatus() != AsyncTask.Status.FINISHED) {
                            downloadGoogleDriveTask.cancel(true);
                        }
                        downloadGoogleDriveTask = new DownloadGoogleDriveTask();
                        downloadGoogleDriveTask.execute(uri);
                    } else {
                        MyUtils.showThongBao(context);
                    }
                    // The dialog closes on both branches, whether the download started or the
                    // no-connection notice was shown.
                    dialog.dismiss();
                }
            });

            alert.show();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc only asks the runtime to collect; it does not force memory to be freed.
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first start, so location setup repeats each time the
        // activity returns to the foreground.
        initLocation();
    }

    /**
     * A null attachment shows no dialog. On OK the dialog is dismissed before setCover starts the
     * network task.
     */
    private void confirmSetCover(final TaskAttachFileModel attach) {
        if (attach != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(getResources().getString(R.string.confirm_set_cover));
            alert.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            setCover(attach);
                        }
                    });
            alert.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            alert.create().show();
        }
    }

    private SetCoverTask setCoverTask;

    /**
     * Without a connection no task starts and only the notice from MyUtils.showThongBao is shown;
     * otherwise any unfinished SetCoverTask is cancelled and replaced.
     */
    private void setCover(TaskAttachFileModel attach) {
        if (MyUtils.checkInternetConnection(context)) {
            if (setCoverTask != null && setCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
                setCoverTask.cancel(true);
            }
            setCoverTask = new SetCoverTask();
            setCoverTask.execute(attach);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Same flow as confirmSetCover, but OK leads to deleteCover.
     */
    private void confirmDeleteCover(final TaskAttachFileModel attach) {
        if (attach != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(getResources().getString(R.string.confirm_delete_cover));
            alert.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            deleteCover(attach);
                        }
                    });
            alert.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            alert.create().show();
        }
    }

    private DeleteCoverTask deleteCoverTask;

    /**
     * Follows the same cancel-and-replace pattern as setCover, using the deleteCoverTask field.
     */
    private void deleteCover(TaskAttachFileModel attach) {
        if (MyUtils.checkInternetConnection(context)) {
            if (deleteCoverTask != null && deleteCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
                deleteCoverTask.cancel(true);
            }
            deleteCoverTask = new DeleteCoverTask();
            deleteCoverTask.execute(attach);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Opens the edit-comment screen with the comment and the shared mentionUsers list as extras;
     * nothing happens for a null comment or when isLive() is false.
     */
    private void editComment(TaskCommentModel comment) {
        if (comment != null && isLive()) {
            Intent intent = new Intent(context, MH09_Task_Detail_Edit_Comment_Activity.class);
            intent.putExtra("TASK_COMMENT_MODEL", comment);
            intent.putExtra("LIST_MODEL", mentionUsers);
            context.startActivity(intent);
        }
    }

    /**
     * A span that shows its own text as a toast when tapped.
     */
    private class MyClickableSpan extends ClickableSpan {
        private final String mText;

        private MyClickableSpan(final String text) {
            mText = text;
        }

        @Override
        public void onClick(final View widget) {
            MyUtils.showToast(context, mText);
        }
    }

    /**
     * Places one clickable span per tag from RegexUtils.pullAllTagA, computing offsets on the
     * assumption that tags follow one another from offset 0, each followed by two characters. For
     * tags "ab" and "cde" the spans cover 0 to 2 and 4 to 7.
     */
    private void makeTagLinks(final String text, final TextView tv) {
        if (text != null && tv != null) {
            final SpannableString ss = new SpannableString(text);
            ArrayList<String> tags = (ArrayList<String>) RegexUtils.pullAllTagA(text);
            int start = 0;
            for (String s : tags) {
                int len = s.length();
                int end = start + len;
                // An empty tag gives start equal to end and gets no span, but start still advances
                // by 2.
                if (start < end) {
                    ss.setSpan(new MyClickableSpan(s), start, end, 0);
                }
                start += s.length() + 2;
            }

            // The LinkMovementMethod is needed for the TextView to pass taps to ClickableSpans.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(ss, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Static, so one list is shared by every instance of this activity and outlives any single
     * instance; editComment and findFollower both depend on its contents.
     */
    private static ArrayList<TaskFollowerModel> mentionUsers = new ArrayList<>();

    private void setOnClickMention(String html, CustomTextViewLink tv) {
        if (tv != null && !TextUtils.isEmpty(html)) {
            String linkText = Utils.replaceAtMentionsWithLinksNew(html);
            tv.addAutoLinkMode(AutoLinkMode.EMAIL, AutoLinkMode.PHONE, AutoLinkMode.URL, AutoLinkMode.MENTION, AutoLinkMode.TASK, AutoLinkMode.PROJECT);
            tv.setAutoLinkText(linkText);
            tv.disableUnderLine();
            tv.setEnabled(true);
            tv.setAutoLinkOnClickListener(new CustomTextViewLink.AutoLinkOnClickListener() {
                @Override
                public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String originalText) {
                    whenMentionClick(originalText, autoLinkMode.getName());
                }
            });
        }
    }

    /**
     * Picks the action from the tapped text. Mention mode opens a chat, a URL opens a task, a
     * project or the browser, a phone number opens the dialer, and a valid email opens a mail app.
     * Every non-mention branch checks the text itself, not the mode name.
     */
    private void whenMentionClick(String originalText, String autoLinkModeName) {
        if (!TextUtils.isEmpty(originalText)) {
            if (!TextUtils.isEmpty(autoLinkModeName) && "Mention".equalsIgnoreCase(autoLinkModeName)) {
                // indexOf returns -1 when there is no '@', so adding 1 gives 0 and the whole text
                // is used as the name.
                String name = originalText.substring(originalText.indexOf("@") + 1);
                TaskFollowerModel model = findFollower(name);
                // A follower that is not found, or has a user id of 0 or less, gets no chat.
                if (model != null && model.getUserId() > 0) {
                    Uri uri = Deeplink.getDeeplinkChatWithUser(model.getUserId());
                    Deeplink.openWorkChat(context, uri);
                }
            } else if (RegexUtils.checkURL(originalText)) {
                if (RegexUtils.checkLinkToTask(originalText)) {
                    long taskId = RegexUtils.getIdFromLinkTaskOrProject(originalText);
                    MyUtils.gotoTask(context, taskId);
                } else if (RegexUtils.checkLinkToProject(originalText)) {
                    long projectId = RegexUtils.getIdFromLinkTaskOrProject(originalText);
                    MyUtils.gotoProject(context, projectId);
                } else {
                    Uri uri = Uri.parse(originalText);
                    // Cần parse url bắt đầu bằng http://
                    if (!originalText.contains("://") && !originalText.startsWith("http://") && !originalText.startsWith("https://")) {
                        uri = Uri.parse("http://" + originalText);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            } else if (MyUtils.isMobilePhone(originalText)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + originalText));
                context.startActivity(intent);
            } else {
                if (MyUtils.isEmailValid(originalText)) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{originalText});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    // The intent starts only if an installed activity can resolve it, so a device
                    // with no mail app just ignores the tap.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    AlertDialog dialog;

    /**
     * Schedule inputs read by createOrUpdateRemider on its background thread; in case 5 that
     * method writes interval, weekDays, monthDay and weekDayInMonth back into these fields.
     */
    private int reminderDateInt, reminderTimeInt, daySum;
    private boolean isRelative;
    private int endDateInt, repeateSelected, repeateLoopSelected, interval, weekDays, monthDay, weekDayInMonth;
    private Calendar startDayCalendar;

    /**
     * Saves a reminder for taskIdReminder. The call made depends on repeateSelected: 0 for once, 1
     * to 4 for daily, weekly, monthly and yearly with an interval of 1 and an end value of 0, and
     * 5 for a custom interval where repeateLoopSelected picks the unit and endDateInt is passed.
     * Any other value leaves the result null, which shows the not-saved toast.
     */
    private void createOrUpdateRemider() {
        AsyncTask<Void, Void, ReturnResult> mTask;
        mTask = new AsyncTask<Void, Void, ReturnResult>() {
            private String number = "";
            private boolean isChecked1 = false;
            private boolean isChecked2 = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Widget values are read in onPreExecute on the UI thread so doInBackground
                // touches no views. txtNumber may be null, but cb1 and cb2 are used without a
                // check and must be set before this runs.
                if (txtNumber != null) {
                    number = txtNumber.getText().toString();
                }
                isChecked1 = cb1.isChecked();
                isChecked2 = cb2.isChecked();
            }

            @Override
            protected ReturnResult doInBackground(Void... params) {
                ReturnResult result = null;
                if (repeateSelected == 0) {
                    result = services.UpdateTaskReminderOnceTime(taskIdReminder, reminderDateInt, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 1) {
                    result = services.UpdateTaskReminderDaily(taskIdReminder, 1, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 2) {
                    // Uses the current weekDays field as it stands; only the custom branch copies
                    // daySum into it first.
                    result = services.UpdateTaskReminderWeekly(taskIdReminder, 1, weekDays, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 3) {
                    result = services.UpdateTaskReminderMothly(taskIdReminder, 1, 1, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 4) {
                    result = services.UpdateTaskReminderYearly(taskIdReminder, 1, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 5) {
                    // An empty field or a value of 0 both become an interval of 1; "3" gives 3.
                    if (TextUtils.isEmpty(number)) {
                        interval = 1;
                    } else {
                        interval = Integer.parseInt(number);
                        if (interval == 0) {
                            interval = 1;
                        }
                    }
                    weekDays = daySum;
                    if (repeateLoopSelected == 0) {
                        result = services.UpdateTaskReminderDaily(taskIdReminder, interval, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                    } else if (repeateLoopSelected == 1) {
                        result = services.UpdateTaskReminderWeekly(taskIdReminder, interval, weekDays, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                    } else if (repeateLoopSelected == 2) {
                        // Taking % 10000 and then % 100 keeps the last two decimal digits; 123456
                        // gives 3456 and then 56.
                        monthDay = reminderDateInt % 10000 % 100;
                        weekDayInMonth = DateUtils.getDayByMonth(startDayCalendar);
                        int week = DateUtils.getWeekOfMonth(startDayCalendar, context);
                        // isRelative picks the weekday-and-week form of the monthly reminder over
                        // the fixed-day form.
                        if (isRelative) {
                            result = services.UpdateTaskReminderMothlyRelative(taskIdReminder, interval, weekDayInMonth, week, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                        } else {
                            result = services.UpdateTaskReminderMothly(taskIdReminder, interval, monthDay, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                        }
                    } else if (repeateLoopSelected == 3) {
                        result = services.UpdateTaskReminderYearly(taskIdReminder, interval, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(ReturnResult result) {
                super.onPostExecute(result);
                if (isLive()) {
                    // A result with null data counts as a failure, the same as a null result.
                    if (result != null && result.getData() != null) {
                        reminderModel = (TaskReminderSettingModel) result.getData();
                        MyUtils.showToast(context, R.string.saved);
                        if (reminderModel != null) {
                            // A main-task reminder refreshes its own display. For a subtask the
                            // matching entry gets the new reminder, and the list is rebuilt even
                            // when no entry is found at position -1.
                            if (taskIdReminder == taskId) {
                                ifHaveReminder(reminderModel);
                            } else {
                                int position = findPositionInSubTaskList(taskIdReminder);
                                if (position >= 0) {
                                    TaskModel subTask = subtasks.get(position);
                                    subTask.setTaskReminder(reminderModel.getTaskReminder());
                                }
                                createSubTaskList();
                            }
                        }
                    } else {
                        MyUtils.showToast(context, R.string.save_not_success);
                    }
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this save run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private EditText txtNumber;
    private CheckBox cb1, cb2;
}
