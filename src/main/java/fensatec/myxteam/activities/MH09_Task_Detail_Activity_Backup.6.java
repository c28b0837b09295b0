/*
 * Builds the task detail screen's sub-task rows, attachment list and activity log from the
 * activity's shared lists (subtasks, attachFiles, logs), and handles completing sub-tasks,
 * uploading files and deleting attachments. Each of the three builders first checks isLive and
 * does nothing when it returns false. createSubTaskList inflates one row per sub-task and applies
 * permission rules from the role fields, userId and corpConfig. It also wires each row's checkbox
 * to UpdateTaskComplete, which sends the flag to the web service on a background thread and
 * reverts it on failure. uploadToAzure pushes a file to a SAS URL, and whenUploadSuccess removes a
 * finished path from currentPaths, starts the next upload step and adds the returned attachment.
 * Deleting an attachment passes a confirmation dialog and then runs one DeleteFileTask at a time.
 */
package fensatec.myxteam.activities;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.hall.emojimap.EmojiMapUtil;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.StorageUri;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.holders.TaskHolder;
import fensatec.myxteam.objects.CorpConfig;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskCopyMove;
import fensatec.myxteam.objects.task.TaskLogModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.Utils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;

// This file is an excerpt of the MH09_Task_Detail_Activity_Backup class. It covers the building of the
// sub-task list, attachment list and log list, plus upload and delete helpers for attached files.
// Members used here but declared elsewhere in the class:
//   private void setImageFollowList(View list, ImageView img)
//   private boolean isOnlyFollower()
//   private boolean isLive()
//   private void updateWidget()
//   private void updateTask(TaskModel task, boolean isCanEdit, boolean assignedNotAllowChange)
//   private void attachPhotoOrFileStep1(ArrayList<String> paths)
//   private void confirmDeleteTask(final TaskModel task, boolean isDeleteParentTask)
//   private void getReminder(final long mTaskId)
//   private void updateUI(ProjectTaskModel task)
//   private void checkScrollToSubTask()
//   private void checkScrollToFile()
//   private void initButtonShow()
//   private class UpdateTask extends AsyncTask<Void, Void, ReturnResult>
//   private class DeleteFileTask extends AsyncTask<Void, Void, ReturnResult>
public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        View.OnClickListener {
    // region LinearLayout
    private LinearLayout list1, list4;
    // endregion

    // region CheckBox
    private CheckBox checkBox1;
    // endregion

    // region TextView
    private TextView txt1, txt2;
    // endregion

    // region RobotoTextView
    private RobotoTextView txtGroup2, txtGroup4;
    // endregion

    // region ImageView
    private ImageView imgGroup1, imgGroup2, imgGroup4;
    // endregion

    // region DeleteFileTask
    private DeleteFileTask deleteFileTask;
    // endregion

    // region UpdateTask
    private UpdateTask updateTask;
    // endregion

    // region Context
    private AppCompatActivity context = this;
    // endregion

    // region Data
    private long userId = 0;
    /**
     * Id and name of the sub-task whose reminder icon was tapped last, stored in fields just
     * before getReminder is called so they outlive the click listener.
     */
    private long taskIdReminder = 0;
    private String taskNameReminder = "";
    /**
     * Maps a log's raw action code to display text; createLogList falls back to the raw code when
     * the key is missing or maps to an empty string.
     */
    private Hashtable<String, String> actions = new Hashtable<>();
    /**
     * Sub-tasks shown by createSubTaskList; each row captures its index, so the checkbox listener
     * changes entries in place and writes this same list back into taskModel.
     */
    private ArrayList<TaskModel> subtasks = new ArrayList<>();
    private ArrayList<TaskLogModel> logs = new ArrayList<>();
    private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<>();
    /**
     * Paths still waiting to be uploaded; it must be set before a successful upload result
     * arrives, because whenUploadSuccess reads it without a null check.
     */
    ArrayList<String> currentPaths;
    private TaskModel taskModel;
    /**
     * When this is completed, createSubTaskList marks every sub-task completed too; while it is
     * null, createAttachFileList builds no adapter.
     */
    private ProjectTaskModel taskSelected;
    /**
     * Rebuilt by createAttachFileList; whenUploadSuccess only shows a new attachment when this is
     * non-null.
     */
    private MH09_Task_Detail_Attach_Files_Adapter adapterAttachFiles;
    /**
     * Role codes compared against fixed values in createSubTaskList to decide who may complete,
     * delete, remind on or edit a sub-task.
     */
    private int roleProject, roleTask, roleTeam;
    private AlertDialog.Builder builder;
    /**
     * May be null; the assignee restriction in createSubTaskList applies only when it is set and
     * isAssignedNotAllowChange returns true.
     */
    private CorpConfig corpConfig;
    // endregion

    // region RecyclerView
    private RecyclerView rvAttachFile;
    // endregion

    // region NestedScrollView
    private NestedScrollView scrollView;
    // endregion

    // region Boolean
    private boolean isShowAll;
    // endregion

    // region Button
    @BindView(R.id.btnShow)
    Button btnShow;
    // endregion

    // region AlertDialog
    AlertDialog dialog;

    // endregion

    public class LogHolder {
        /**
         * View references for one log row, filled once per row in createLogList.
         */
        public RobotoTextView txt1, txt2;
        public ImageView img1;
    }

    /**
     * Sends one sub-task's completed flag to the server on a background thread and brings the
     * screen in line with the result.
     */
    private class UpdateTaskComplete extends AsyncTask<TaskModel, Void, ReturnResult> {
        TaskModel t;

        @Override
        protected ReturnResult doInBackground(TaskModel... params) {
            // Kept in a field so onPostExecute can revert or forward the same sub-task object that
            // the row holds.
            t = params[0];
            WebServices service = new WebServices(context);
            return service.UpdateTaskIsComplete(t.getTaskId(), t.isCompleted());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // A failed server call restores the sub-task's previous completed flag and rebuilds
            // the rows instead of refreshing the widget and UI.
            if (isLive()) {
                if (result == null || result.getErrorCode() != 0) {
                    if (t != null) {
                        // Negating works because the checkbox listener set the flag to the new
                        // checkbox value before starting this task: a check sends true, and on
                        // failure the flag becomes false again so the rebuilt row shows unchecked.
                        t.setCompleted(!t.isCompleted());
                        createSubTaskList();
                    }
                    // A null result means no response came back; only a real result carries an
                    // error message to show.
                    if (result != null) {
                        MyUtils.showToastDebug(context, result.getErrorMessage());
                    }
                    return;
                }
                updateWidget();
                // Only a task whose parent id is 0 is converted and passed to updateUI.
                if (t != null && t.getParentTaskId() == 0) {
                    ProjectTaskModel model = MyUtils.convertTaskModel(t);
                    updateUI(model);
                }
            }
        }
    }

    // region Method

    private void createSubTaskList() {
        // Any exception while building rows is only printed, leaving whatever rows were already
        // added.
        try {
            if (isLive()) {
                // Rows are rebuilt from scratch on every call, so clearing the old views first
                // keeps a sub-task from appearing twice.
                list1.removeAllViews();
                int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
                // With no sub-tasks the list just stays empty and checkScrollToSubTask is not
                // called.
                if (subtasks.size() > 0) {
                    if (list1.getVisibility() == View.GONE) {
                        setImageFollowList(list1, imgGroup1);
                    }
                    // Computed once before the loop because it is the same for every row.
                    boolean follow = isOnlyFollower();
                    for (int i = 0; i < subtasks.size(); i++) {
                        final TaskModel t = subtasks.get(i);
                        View convertView = getLayoutInflater().inflate(R.layout.mh09_sub_task_item, null);
                        final TaskHolder holder = new TaskHolder();
                        // checkbox
                        holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                        // text
                        holder.text = (RobotoTextView) convertView.findViewById(butterknife.R.id.text);
                        // text1
                        holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                        // imgRemove
                        holder.img = (ImageView) convertView.findViewById(R.id.imgRemove);
                        holder.imgReminder = (ImageView) convertView.findViewById(R.id.imgReminder);
                        holder.imgMoveCopy = (ImageView) convertView.findViewById(R.id.imgMoveCopy);
                        // img1
                        holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                        // txt1
                        holder.txt1 = (RobotoTextView) convertView.findViewById(R.id.txt1);
                        // img2
                        holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                        // txt2
                        holder.txt2 = (RobotoTextView) convertView.findViewById(R.id.txt2);
                        // linearContent
                        holder.linearContent = (LinearLayout) convertView.findViewById(R.id.linearContent);
                        // text
                        holder.text.setText(MyUtils.getText(t.getTaskName()));
                        // The checkbox is set here, before its listener is attached further down,
                        // so this initial value does not start UpdateTaskComplete.
                        holder.cb.setChecked(t.isCompleted());
                        // A completed parent forces each sub-task's model to completed in memory
                        // only; no server call is made for this.
                        if (taskSelected != null && taskSelected.isCompleted()) {
                            t.setCompleted(true);
                            holder.cb.setChecked(t.isCompleted());
                        }
                        // A sub-task without a description hides the second text line instead of
                        // leaving it blank.
                        if (!TextUtils.isEmpty(t.getDescription())) {
                            holder.text1.setText(t.getDescription());
                        } else {
                            holder.text1.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(t.getAssignedName())) {
                            holder.img1.setVisibility(View.VISIBLE);
                            holder.txt1.setVisibility(View.VISIBLE);
                            holder.txt1.setText(MyUtils.getText(t.getAssignedName()));
                            // The avatar loads only when a URL is present; otherwise the image
                            // view keeps whatever the layout gives it.
                            if (!TextUtils.isEmpty(t.getAssignedAvatar())) {
                                GlideUtils.Companion.loadImage(holder.img1, t.getAssignedAvatar(), avatarSize, true, R.drawable.ic_user_2, false, true);
                            }
                        } else {
                            holder.img1.setVisibility(View.GONE);
                            holder.txt1.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(t.getDueDate())) {
                            holder.img2.setVisibility(View.VISIBLE);
                            holder.txt2.setVisibility(View.VISIBLE);
                            // Start and due dates are merged as "S - D" when a start date exists
                            // and differs from the due date; with no start date, or equal dates,
                            // only the due date is shown.
                            String startDate = MyUtils.getText(MyUtils.getDateFromServer2(t.getStartDate()));
                            String dueDate = MyUtils.getText(MyUtils.getDateFromServer2(t.getDueDate()));
                            if (!TextUtils.isEmpty(startDate) && !startDate.equalsIgnoreCase(dueDate))
                                dueDate = startDate + " - " + dueDate;
                            holder.txt2.setText(dueDate);
                            MyUtils.setTaskOverDeadline(t.getProjectTaskModelSimple(), context, holder.img2, holder.txt2);
                        } else {
                            holder.img2.setVisibility(View.GONE);
                            holder.txt2.setVisibility(View.GONE);
                        }

                        // Captured so the listener updates the same list entry that this row was
                        // built from.
                        final int position = i;
                        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // Offline, the toggle only shows a notice; the model and server
                                // are left unchanged.
                                if (MyUtils.checkInternetConnection(context)) {
                                    // The flag is set before the task runs, which is what lets a
                                    // failed call revert it by negation.
                                    subtasks.get(position).setCompleted(b);
                                    new UpdateTaskComplete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subtasks.get(position));
                                    taskModel.setSubTasks(subtasks);

                                    // Unchecking any sub-task also clears the parent's completed
                                    // state and its checkbox; checking one leaves the parent
                                    // alone.
                                    if (!b) {
                                        taskModel.setCompleted(b);
                                        checkBox1.setChecked(b);
                                    }

                                    ProjectTaskModel model = MyUtils.convertTaskModel(taskModel);
                                    updateUI(model);
                                } else {
                                    MyUtils.showThongBao(context);
                                }
                                // Runs on every toggle, whether or not the device is online.
                                MyUtils.setTaskOverDeadline(t.getProjectTaskModelSimple(), context, holder.img2, holder.txt2);
                            }
                        });
                        holder.img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                confirmDeleteTask(t, false);
                            }
                        });

                        // A reminder with an id above 0 tints the icon yellow; a missing reminder
                        // or id 0 gives grey.
                        if (t.getTaskReminder() != null && t.getTaskReminder().getReminderId() > 0) {
                            holder.imgReminder.setColorFilter(ContextCompat.getColor(context, R.color.material_light_yellow_700));
                        } else {
                            holder.imgReminder.setColorFilter(ContextCompat.getColor(context, R.color.main_color_grey_700));
                        }

                        holder.imgReminder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                taskIdReminder = t.getTaskId();
                                taskNameReminder = t.getTaskName();
                                getReminder(taskIdReminder);
                            }
                        });
                        holder.linearContent.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Passes the row's edit flags, which the permission blocks below
                                // set when the row is built, before any tap.
                                updateTask(t, t.isCanEditSubTask(), t.isAssignedNotAllowChange());
                            }
                        });

                        // Permission blocks run in order and later ones win: follower limits
                        // first, then role or ownership re-enables, then the assignee check. For
                        // example, a follower who owns the sub-task ends with all controls
                        // enabled.
                        if (follow) {
                            holder.cb.setEnabled(false);
                            holder.img.setVisibility(View.INVISIBLE);
                            holder.imgReminder.setVisibility(View.INVISIBLE);
                            t.setCanEditSubTask(false);
                        }

                        // Any of the listed role values, or owning the sub-task, gives full
                        // control of the row: checkbox, delete icon, reminder icon and editing.
                        if (roleTeam == 6 || roleTeam == 7 || roleProject == 5 || roleProject == 7 || roleTask == 7 || roleTask == 3 || roleTask == 2 || userId == t.getOwnerId()) {
                            holder.cb.setEnabled(true);
                            holder.img.setVisibility(View.VISIBLE);
                            holder.imgReminder.setVisibility(View.VISIBLE);
                            t.setCanEditSubTask(true);
                        }

                        // The assignee can always toggle completion. Because 2 and 3 are absent
                        // from the inner role list, an assignee with roleTask 3 who is not the
                        // owner gets edit rights from the block above and then loses them here
                        // when the corp setting is on.
                        if (userId == t.getAssignedId()) {
                            holder.cb.setEnabled(true);
                            t.setCanEditSubTask(true);
                            // ngoài trừ owner và leader ra thì ko sửa đc
                            if (userId != t.getOwnerId() && roleTeam != 6 && roleTeam != 7 && roleProject != 5 && roleProject != 7 && roleTask != 7) {
                                // nếu có phân quyền ko cho asigned sửa task
                                if (corpConfig != null && corpConfig.isAssignedNotAllowChange()) {
                                    t.setCanEditSubTask(false);
                                    t.setAssignedNotAllowChange(true);
                                }
                            }
                        }

                        // The delete icon's visibility, set by the blocks above, selects the first
                        // TaskCopyMove argument: false when it is visible, true otherwise.
                        TaskHolder finalHolder = holder;
                        holder.imgMoveCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (finalHolder.img.getVisibility() == View.VISIBLE) {
                                    TaskCopyMove taskCopyMove = new TaskCopyMove(false, userId, t.getTaskId(), t.getParentTaskId(), true, taskModel.getProjectId(), taskModel.getWorkspace().getWorkspaceId(), taskModel.getSectionId());
                                    Intent intent = new Intent(context, MH48_CopyMoveTaskActivity.class);
                                    intent.putExtra("TASK_COPY_MOVE", taskCopyMove);
                                    startActivity(intent);
                                } else {
                                    TaskCopyMove taskCopyMove = new TaskCopyMove(true, userId, t.getTaskId(), t.getParentTaskId(), true, taskModel.getProjectId(), taskModel.getWorkspace().getWorkspaceId(), taskModel.getSectionId());
                                    Intent intent = new Intent(context, MH48_CopyMoveTaskActivity.class);
                                    intent.putExtra("TASK_COPY_MOVE", taskCopyMove);
                                    startActivity(intent);
                                }
                            }
                        });

                        list1.addView(convertView);
                    }

                    checkScrollToSubTask();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every call. While taskSelected is null no adapter is set, but the
     * header visibility below still follows attachFiles.
     */
    private void createAttachFileList() {
        if (isLive()) {
            if (taskSelected != null) {
                boolean follow = isOnlyFollower();
                adapterAttachFiles = new MH09_Task_Detail_Attach_Files_Adapter(context, attachFiles, follow, taskSelected, userId, new MH09_Task_Detail_Attach_Files_Adapter.OnChangeItemListener() {
                    @Override
                    public void onItemChange(int position) {

                    }
                });
                rvAttachFile.setAdapter(adapterAttachFiles);
                checkScrollToFile();
                initButtonShow();

                // Each tap flips isShowAll and lets initButtonShow redraw; setOnClickListener
                // replaces the earlier listener, so rebuilding does not stack handlers.
                btnShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isShowAll = !isShowAll;
                        initButtonShow();
                    }
                });
            }

            if (attachFiles.size() > 0) {
                txtGroup2.setVisibility(View.VISIBLE);
                if (rvAttachFile.getVisibility() == View.GONE) {
                    setImageFollowList(rvAttachFile, imgGroup2);
                }
            } else {
                // An empty list hides both the group icon and the title.
                imgGroup2.setVisibility(View.GONE);
                txtGroup2.setVisibility(View.GONE);
            }
        }
    }

    private void createLogList() {
        if (isLive()) {
            // Cleared first because rows are appended on each call.
            list4.removeAllViews();
            int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
            if (logs.size() > 0) {
                imgGroup4.setVisibility(View.VISIBLE);
                txtGroup4.setVisibility(View.VISIBLE);
                for (int i = 0; i < logs.size(); i++) {
                    if (context != null) {
                        TaskLogModel log = logs.get(i);
                        View convertView = context.getLayoutInflater().inflate(R.layout.mh09_log_row, null);
                        final LogHolder holder = new LogHolder();
                        // txt1
                        holder.txt1 = (RobotoTextView) convertView.findViewById(R.id.txt1);
                        // txt2
                        holder.txt2 = (RobotoTextView) convertView.findViewById(R.id.txt2);
                        // img1
                        holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                        // translate action
                        String action = actions.get(log.getAction());
                        // Untranslated actions fall back to their raw code, so the row is never
                        // missing its verb.
                        if (TextUtils.isEmpty(action)) {
                            action = log.getAction();
                        }
                        // The object text has @mentions turned into links, then URLs into links,
                        // then emoji cheat codes replaced, giving HTML that Html.fromHtml renders
                        // below.
                        String object = EmojiMapUtil.replaceCheatSheetEmojis(Utils.textToHtmlConvertingURLsToLinks(Utils.replaceAtMentionsWithLinks(log.getObject())));
                        // Produces text such as "<b>name</b> action <b>object</b>"; " - task -
                        // project" is appended only when the log carries a task name.
                        String text = "<b>" + log.getUserName() + "</b> " + action + " <b>" + object + "</b>";
                        if (log.getTaskName() != null) {
                            text += " - " + log.getTaskName() + " - " + log.getProjectName();
                        }
                        holder.txt1.setText(Html.fromHtml(text));
                        // The log's unix creation time is formatted with the day/month/year
                        // hour:minute pattern.
                        holder.txt2.setText(MyUtils.parseDate(log.getCreateDateUnix(), "dd/MM/yyyy HH:mm"));
                        if (!TextUtils.isEmpty(log.getAvatar())) {
                            // Avatar errors are caught per row, so one bad image does not stop the
                            // rest of the log.
                            try {
                                GlideUtils.Companion.loadImage(holder.img1, log.getAvatar(), avatarSize, true, R.drawable.ic_user_2, false, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        list4.addView(convertView);
                    }
                }
            } else {
                txtGroup4.setVisibility(View.GONE);
                imgGroup4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On success the finished path leaves currentPaths and the rest goes to
     * attachPhotoOrFileStep1, so uploads continue one after another; with [a, b] and a done, the
     * next step gets [b]. A nonzero error code only shows the message and leaves currentPaths
     * unchanged, and a null result shows file not found.
     */
    private void whenUploadSuccess(ReturnResult result, String path) {
        if (result != null) {
            if (result.getErrorCode() == 0) {
                // remove current path
                if (currentPaths.contains(path)) {
                    currentPaths.remove(path);
                }
                // upload tep theo
                attachPhotoOrFileStep1(currentPaths);
                MyUtils.showToast(context, R.string.upload_success);
                // Scrolls the page so the attachment list comes into view.
                int y = (int) rvAttachFile.getY();
                scrollView.smoothScrollTo(0, y);
                TaskAttachFileModel attachFile = (TaskAttachFileModel) result.getData();
                if (adapterAttachFiles != null) {
                    // An empty adapter is replaced by rebuilding the whole list, which also sets
                    // the header visibility and the show-all button; otherwise the item is added
                    // and the list scrolled to its top.
                    if (adapterAttachFiles.getItemCount() == 0) {
                        attachFiles.add(attachFile);
                        createAttachFileList();
                    } else {
                        adapterAttachFiles.addItem(attachFile);
                        initButtonShow();
                        // Posted so the scroll runs after the adapter change has been laid out.
                        rvAttachFile.post(new Runnable() {
                            @Override
                            public void run() {
                                rvAttachFile.smoothScrollToPosition(0);
                            }
                        });
                    }
                }
            } else {
                MyUtils.showToastDebug(context, result.getErrorMessage());
            }
        } else {
            MyUtils.showToast(context, R.string.file_not_found);
        }
    }

    /**
     * Uploads the file to the blob named by the SAS URL, then sets its content type from the file
     * name's extension. Returns true once both were sent, and false when the SAS URL is empty or a
     * step fails.
     */
    private boolean uploadToAzure(String sas, String path, String fileName) {
        try {
            if (!TextUtils.isEmpty(sas)) {
                // The SAS URL both names the blob and carries its access grant, so no separate
                // credentials are passed.
                CloudBlockBlob blob = new CloudBlockBlob(new StorageUri(URI.create(sas)));
                blob.openOutputStream();
                File sourceFile = new File(path);
                FileInputStream fis = new FileInputStream(sourceFile);
                // The file's length is passed as the upload size.
                blob.upload(fis, sourceFile.length());
                // set lai content type
                String extension = fileName.replaceAll("^.*\\.", "");
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mimeType != null) {
                    // The content type is sent in a separate request after the data, so a failure
                    // here still returns false even though the file data was already uploaded.
                    blob.getProperties().setContentType(mimeType);
                    blob.uploadProperties();
                } else {
                    blob.getProperties().setContentType("application/octet-stream");
                    blob.uploadProperties();
                }
                return true;
            }
        } catch (StorageException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the SAS URL is empty or any step above threw.
        return false;
    }

    /**
     * Does nothing for a null file; on OK it wraps the single file in a list so it goes through
     * the list-based deleteFile.
     */
    private void confirmDeleteAttachFile(final TaskAttachFileModel file) {
        if (file != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(getResources().getString(R.string.notify));
            alertDialog.setMessage(getResources().getString(R.string.file_delete_notify));
            alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            ArrayList<TaskAttachFileModel> files = new ArrayList<TaskAttachFileModel>();
                            files.add(file);
                            deleteFile(files);
                        }
                    });

            alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.create().show();
        }
    }

    /**
     * Starts at most one DeleteFileTask at a time: a request made while the previous task has not
     * finished is ignored with no message. Null or empty selections are ignored too, and offline
     * only a notice is shown.
     */
    private void deleteFile(ArrayList<TaskAttachFileModel> selectedFile) {
        if (MyUtils.checkInternetConnection(context)) {
            if (selectedFile != null && selectedFile.size() > 0) {
                if (deleteFileTask == null) {
                    deleteFileTask = new DeleteFileTask(selectedFile);
                    deleteFileTask.execute();
                } else {
                    if (deleteFileTask.getStatus() == AsyncTask.Status.FINISHED) {
                        deleteFileTask = new DeleteFileTask(selectedFile);
                        deleteFileTask.execute();
                    }
                }
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }


}
