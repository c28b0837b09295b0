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

public class MH09_Task_Detail_Activity extends AppCompatActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        View.OnClickListener {
    private static ArrayList<TaskFollowerModel> mentionUsers = new ArrayList<>();
    private WebServices services;

    AlertDialog dialog;
    private AlertDialog.Builder builder;

    private DownloadGoogleDriveTask downloadGoogleDriveTask;
    private SetCoverTask setCoverTask;
    private DeleteCoverTask deleteCoverTask;

    private Calendar startDayCalendar;
    private CheckBox cb1, cb2;
    private EditText txtNumber;
    private AppCompatActivity context = this;
    private long taskId = 0, taskIdReminder = 0;
    private ArrayList<TaskModel> subtasks = new ArrayList<>();

    private int reminderDateInt, reminderTimeInt, daySum, endDateInt, repeateSelected, repeateLoopSelected;
    private int interval, monthDay, weekDays, weekDayInMonth;
    private boolean isRelative;
    private TaskReminderSettingModel reminderModel;

    /**
     * Span that shows its tag text as a toast when tapped.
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
     * Sends the reminder setting for taskIdReminder on the thread pool, so it can run alongside
     * other AsyncTasks in this screen.
     */
    private void createOrUpdateRemider() {
        (new AsyncTask<Void, Void, ReturnResult>() {
            private String number = "";
            private boolean isChecked1 = false, isChecked2 = false;

            // Reads the input widgets on the UI thread, since doInBackground must not touch views.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (txtNumber != null) {
                    number = txtNumber.getText().toString();
                }
                // cb1 and cb2 are dereferenced without a null check, so both must exist before
                // this runs.
                isChecked1 = cb1.isChecked();
                isChecked2 = cb2.isChecked();
            }

            @Override
            protected ReturnResult doInBackground(Void... params) {
                ReturnResult result = null;
                // repeateSelected 0 to 4 are fixed once/daily/weekly/monthly/yearly reminders with
                // interval 1 and no end date (0); 5 is the custom repeat chosen by
                // repeateLoopSelected. Any other value sends no request and returns null.
                if (repeateSelected == 0) {
                    result = services.UpdateTaskReminderOnceTime(taskIdReminder, reminderDateInt, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 1) {
                    result = services.UpdateTaskReminderDaily(taskIdReminder, 1, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 2) {
                    result = services.UpdateTaskReminderWeekly(taskIdReminder, 1, weekDays, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 3) {
                    result = services.UpdateTaskReminderMothly(taskIdReminder, 1, 1, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 4) {
                    result = services.UpdateTaskReminderYearly(taskIdReminder, 1, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 5) {
                    // An empty or zero repeat count falls back to an interval of 1; non-numeric
                    // text makes parseInt throw on the worker thread.
                    if (TextUtils.isEmpty(number)) {
                        interval = 1;
                    } else {
                        interval = Integer.parseInt(number);
                        if (interval == 0) {
                            interval = 1;
                        }
                    }
                    // In the custom-repeat case the selected weekday sum replaces weekDays before
                    // any branch uses it.
                    weekDays = daySum;
                    if (repeateLoopSelected == 0) {
                        result = services.UpdateTaskReminderDaily(taskIdReminder, interval, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                    } else if (repeateLoopSelected == 1) {
                        result = services.UpdateTaskReminderWeekly(taskIdReminder, interval, weekDays, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                    } else if (repeateLoopSelected == 2) {
                        // Takes the last two digits of reminderDateInt as the day of month; for
                        // 20240315 this gives 15. Assumes a yyyyMMdd integer.
                        monthDay = (reminderDateInt%10000)%100;
                        weekDayInMonth = DateUtils.getDayByMonth(startDayCalendar);
                        int weekOfMonth = DateUtils.getWeekOfMonth(startDayCalendar, context);
                        if (isRelative) {
                            result = services.UpdateTaskReminderMothlyRelative(taskIdReminder, interval, weekDayInMonth, weekOfMonth, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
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
            protected void onPostExecute(ReturnResult reminder) {
                super.onPostExecute(reminder);
                // Skips all UI updates when the activity is no longer alive by the time the
                // request returns.
                if (isLive()) {
                    if (reminder != null && reminder.getData() != null) {
                        reminderModel = (TaskReminderSettingModel) reminder.getData();
                        MyUtils.showToast(context, R.string.saved);
                        if (reminderModel != null) {
                            // A reminder for the main task refreshes its own reminder view;
                            // otherwise the matching subtask is updated and the subtask list
                            // rebuilt.
                            if (taskIdReminder == taskId) {
                                ifHaveReminder(reminderModel);
                            } else {
                                int position = findPositionInSubTaskList(taskIdReminder);
                                // A subtask missing from the list is not updated, but the list is
                                // still rebuilt.
                                if (position >= 0) {
                                    TaskModel model = subtasks.get(position);
                                    model.setTaskReminder(reminderModel.getTaskReminder());
                                }
                                createSubTaskList();
                            }
                        }
                    } else {
                        MyUtils.showToast(context, R.string.save_not_success);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLocation();
    }

    private String downloadFile(Uri googleUri) {
        // Returns the absolute path of the local copy, or "" when the name is empty, escapes the
        // folder, or an error occurs.
        String path = "";
        try {
            String fileName = MyUtils.getFileNameFromGoogleDriveUri(googleUri, context);
            if (!TextUtils.isEmpty(fileName)) {
                File storageDir = Environment.getExternalStorageDirectory();
                // On Android R and later the app cache directory on external storage is used
                // instead of the shared storage root.
                if (MyUtils.isAndroidR()) {
                    storageDir = getExternalCacheDir();
                }
                File googleDriveFolderPath = new File(storageDir + "/GoogleDrive");
                if (!googleDriveFolderPath.exists()) {
                    googleDriveFolderPath.mkdirs();
                }
                File tempFile = new File(googleDriveFolderPath, fileName);
                // The resolved path must stay inside the GoogleDrive folder; a file name carrying
                // "../" or separators would otherwise write elsewhere, so such names yield an
                // empty path.
                if (!tempFile.getCanonicalPath().startsWith(googleDriveFolderPath.getCanonicalPath() + File.separator)) {
                    return path;
                }
                // An existing file with the same name is reused as is, so a second pick of a
                // same-named file returns the earlier copy without reading the Uri again.
                if (!tempFile.exists()) {
                    InputStream is = context.getContentResolver().openInputStream(googleUri);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // The whole stream is held in memory before writing; 20000 is only the
                    // starting capacity and the buffer grows as bytes are appended.
                    ByteArrayBuffer baf = new ByteArrayBuffer(20000);
                    int r;
                    // Reads one byte at a time through the buffered stream until end of stream
                    // (-1).
                    while ((r = bis.read()) != -1) {
                        baf.append((byte) r);
                    }
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    fos.write(baf.toByteArray());
                    fos.flush();
                    fos.close();
                }
                path = tempFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Asks for confirmation showing the file size before copying a Drive file; a null Uri shows
     * nothing.
     */
    private void downloadGoogleDriveFile(final Uri googleUri) {
        if (googleUri != null) {
            String fileSize = MyUtils.getFileSizeStringFromGoogleDriveUri(googleUri, context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.notify);
            builder.setMessage(getString(R.string.confirm_upload_file_from_drive, fileSize));
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.agree,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (MyUtils.checkInternetConnection(context)) {
                                // Only one Drive download runs at a time; an unfinished earlier
                                // one is cancelled before starting the new one.
                                if (downloadGoogleDriveTask != null && downloadGoogleDriveTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    downloadGoogleDriveTask.cancel(true);
                                }
                                downloadGoogleDriveTask = new DownloadGoogleDriveTask();
                                downloadGoogleDriveTask.execute(googleUri);
                            } else {
                                MyUtils.showThongBao(context);
                            }
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    private void confirmSetCover(final TaskAttachFileModel file) {
        if (file != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getResources().getString(R.string.confirm_set_cover));
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            setCover(file);
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    private void setCover(TaskAttachFileModel file) {
        if (MyUtils.checkInternetConnection(context)) {
            // Cancels an unfinished set-cover request so only the latest one can complete.
            if (setCoverTask != null && setCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
                setCoverTask.cancel(true);
            }
            setCoverTask = new SetCoverTask();
            setCoverTask.execute(file);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    private void confirmDeleteCover(final TaskAttachFileModel file) {
        if (file != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getResources().getString(R.string.confirm_delete_cover));
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            deleteCover(file);
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    private void deleteCover(TaskAttachFileModel file) {
        if (MyUtils.checkInternetConnection(context)) {
            // Cancels an unfinished delete-cover request so only the latest one can complete.
            if (deleteCoverTask != null && deleteCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
                deleteCoverTask.cancel(true);
            }
            deleteCoverTask = new DeleteCoverTask();
            deleteCoverTask.execute(file);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    private void editComment(TaskCommentModel comment) {
        if (comment != null) {
            if (isLive()) {
                Intent intent = new Intent(context, MH09_Task_Detail_Edit_Comment_Activity.class);
                intent.putExtra("TASK_COMMENT_MODEL", comment);
                // The mention list is static, so it is shared across all instances of this
                // activity.
                intent.putExtra("LIST_MODEL", mentionUsers);
                context.startActivity(intent);
            }
        }
    }

    private void makeTagLinks(final String data, final TextView tv) {
        if (data != null && tv != null) {
            final SpannableString ss = new SpannableString(data);
            int s = 0, e;
            // Assumes the tags appear back to back from the start of the text, each followed by
            // two separator characters; span offsets are computed from tag lengths, not found in
            // the text.
            ArrayList<String> tags = (ArrayList<String>) RegexUtils.pullAllTagA(data);
            for (String tag : tags) {
                // For tags "ab" and "cde" the spans cover 0..2 and 4..7.
                e = tag.length() + s;
                // Empty tags get no span but still advance the offset by 2.
                if (s < e) {
                    MyClickableSpan myClickableSpan = new MyClickableSpan(tag);
                    ss.setSpan(myClickableSpan, s, e, 0);
                }
                s += (tag.length() + 2);
            }
            // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(ss, TextView.BufferType.SPANNABLE);
        }
    }

    private void setOnClickMention(String att, CustomTextViewLink txt2) {
        if (txt2 != null && !TextUtils.isEmpty(att)) {
            String values = Utils.replaceAtMentionsWithLinksNew(att);
            txt2.addAutoLinkMode(
                    AutoLinkMode.EMAIL,
                    AutoLinkMode.PHONE,
                    AutoLinkMode.URL,
                    AutoLinkMode.MENTION,
                    AutoLinkMode.TASK,
                    AutoLinkMode.PROJECT);
            txt2.setAutoLinkText(values);
            txt2.disableUnderLine();
            txt2.setEnabled(true);
            txt2.setAutoLinkOnClickListener(new CustomTextViewLink.AutoLinkOnClickListener() {
                @Override
                public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                    whenMentionClick(matchedText, autoLinkMode.getName());
                }
            });
        }
    }

    private void whenMentionClick(String matchedText, String modeName) {
        if (!TextUtils.isEmpty(matchedText)) {
            // Mention links open a chat with the follower whose name follows the first "@";
            // followers not found or with a non-positive id do nothing.
            if (!TextUtils.isEmpty(modeName) && "Mention".equalsIgnoreCase(modeName)) {
                String name = matchedText.substring(matchedText.indexOf("@") + 1);
                TaskFollowerModel model = findFollower(name);
                if (model != null && model.getUserId() > 0) {
                    Uri uri = Deeplink.getDeeplinkChatWithUser(model.getUserId());
                    Deeplink.openWorkChat(context, uri);
                }
            } else {
                if (context != null) {
                    if (RegexUtils.checkURL(matchedText)) {
                        // Links to tasks and projects open inside the app; other URLs go to an
                        // external viewer.
                        if (RegexUtils.checkLinkToTask(matchedText)) {
                            long idTask = RegexUtils.getIdFromLinkTaskOrProject(matchedText);
                            MyUtils.gotoTask(context, idTask);
                        } else if (RegexUtils.checkLinkToProject(matchedText)) {
                            long idProject = RegexUtils.getIdFromLinkTaskOrProject(matchedText);
                            MyUtils.gotoProject(context, idProject);
                        } else {
                            Uri webpage = Uri.parse(matchedText);
                            if (!matchedText.contains("://") && !matchedText.startsWith("http://")
                                    && !matchedText.startsWith("https://")) {
                                webpage = Uri.parse("http://" + matchedText);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(webpage);
                            context.startActivity(intent);
                        }
                    } else if (MyUtils.isMobilePhone(matchedText)) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + matchedText));
                        context.startActivity(callIntent);
                    } else if (MyUtils.isEmailValid(matchedText)) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                        intent.putExtra(Intent.EXTRA_EMAIL, matchedText);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        // The email intent is only started when some app can handle it, avoiding
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }
    }
}
