/*
 * Shows the detail screen for one task and lets the user edit its title and description, mark it
 * complete, add subtasks and comments (with mentions, emoji, photos, files or a location), and
 * pick an assignee and followers. Every tap goes through onClick, which sends each view id to a
 * helper that starts a background AsyncTask or opens another activity for a result. The task is
 * held twice, as taskSelected and taskModel, and both are updated together when completion
 * changes. Each background job is kept in a field so the same job is not started twice while one
 * is still running. Actions that need a permission first record a code in function before asking
 * for it.
 */
package fensatec.myxteam.activities;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.hall.emojimap.EmojiMapUtil;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.MyWebViewLollipop;
import fensatec.myxteam.webservices.WebServices;
import fensatec.myxteam.widget.MyTask_WidgetProvider;
import fensatec.teamwork.R;
import java.util.ArrayList;

public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        View.OnClickListener {



    /**
     * Static, so the list is shared by every instance of this activity and kept after it closes;
     * the comment-send path matches mention names against it by exact user name.
     */
    private static ArrayList<TaskFollowerModel> mentionUsers = new ArrayList<>();
    /**
     * Held as a field so the inner AsyncTasks, dialogs and MyUtils calls can use the activity
     * without writing the outer-class this.
     */
    private AppCompatActivity context = this;
    private CheckBox checkBox1;
    private EditText txtTitle, txtDescription1;
    private MyWebViewLollipop txtDescription2;
    private RobotoTextView txtGroup1;
    private RobotoTextView txtGroup3;
    private RobotoTextView txtGroup4;
    /**
     * Set by save() to the trimmed title text; it must be non-empty before the permission check
     * runs.
     */
    private String title = "";
    private String description = "";
    private ImageView imgEdit;
    private ImageView imgBack, imgText, imgImage, imgEmoji;
    private ImageView imgCamera, imgFile, imgLocation;
    private ImageView imgGroup1, imgGroup3, imgGroup4;
    private LinearLayout list1, list4;
    private RecyclerView rvComment;
    private FrameLayout layoutEmoji;
    private ImageView imgCommentOK;
    private LinearLayout linearButton, linearFollower;
    private TextView txtAssignee, txtFollowers;
    private LinearLayout linear_colors;
    private LinearLayout cardPlusMenuButtons;
    /**
     * Set to true by addComment() before any request is made, even when no new comment task is
     * started.
     */
    private boolean isHaveComment = false;
    private RobotoEditText txtSubtaskName;
    private ImageView imgOK, imgClear;
    private String subTaskName = "";
    private EmojiconEditText txtComment;
    private String comment = "";
    /**
     * Searched by file id in findPositionFileAttach.
     */
    private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<>();
    /**
     * Stays null until findAssignee finds a project member whose user id matches the task's
     * assigned id.
     */
    private ProjectMemberModel assignee = null;
    private TextView due_date_label;
    private ImageView assignee_icon;
    FloatingActionButton btn2;
    FloatingActionButton btn4;
    FloatingActionButton btn1;
    FloatingActionButton btn5;
    FloatingActionButton btn9;
    FloatingActionButton btn8;
    FloatingActionButton btn3;
    FloatingActionButton btn0;
    FloatingActionMenu fMenu;
    AlertDialog dialog;
    /**
     * Each job field is kept so a new click can check the last run's status before starting
     * another.
     */
    private AddCommentTask addCommentTask;
    private Button atSign;
    private ArrayList<TaskModel> subtasks = new ArrayList<>();
    private CreateSubTask createSubTask;
    private UpdateTask updateTask;
    private InitTask initTask = null;
    /**
     * Both must be non-empty for a location tap to send the coordinates straight away as a
     * comment.
     */
    private String lat, lon;
    /**
     * Elapsed-realtime value of the last location tap that was handled; used for a one-second
     * debounce.
     */
    private long lastClick;
    private boolean isClickSendLocation;
    private AlertDialog.Builder builder;
    private TextView txtAssigneeTitle;
    /**
     * Display form of the task; setTaskParentCompleted changes it together with taskModel so the
     * two stay in step.
     */
    private ProjectTaskModel taskSelected;
    private TaskModel taskModel;
    /**
     * Role codes read only by isOnlyFollower.
     */
    private int roleProject;
    private int roleTask;
    private int roleTeam;
    /**
     * User ids of the current followers, passed to the follower chooser.
     */
    private ArrayList<Long> followers;
    private ArrayList<ProjectMemberModel> memberProject;
    // action to resume once the storage permission is granted
    private int function;




    /**
     * Sends the task's completion flag to the server; when it finishes it refreshes the widget
     * and, for a task with parent id 0, redraws the header from the sent model.
     */
    private class UpdateTaskComplete extends AsyncTask<TaskModel, Void, ReturnResult> {
        TaskModel task;

        @Override
        protected ReturnResult doInBackground(TaskModel... params) {
            // Kept in a field so onPostExecute can read the same task after the call.
            task = params[0];
            WebServices api = new WebServices(context);
            return api.UpdateTaskIsComplete(task.getTaskId(), task.isCompleted());
        }

        @Override
        protected void onPostExecute(ReturnResult r) {
            super.onPostExecute(r);
            // Skips all UI work if the activity is already finishing when the request returns.
            if (isLive()) {
                updateWidget();
                // Only a parent id of 0 redraws the screen here; for any other parent id only the
                // widget refresh runs.
                if (task != null && task.getParentTaskId() == 0) {
                    ProjectTaskModel temp = MyUtils.convertTaskModel(task);
                    updateUI(temp);
                }
            }
        }
    }

    /**
     * Unlike addComment, a newer reload wins: an unfinished run is cancelled and a fresh InitTask
     * always starts.
     */
    private void reloadData() {
        if (initTask == null) {
            initTask = new InitTask();
            initTask.execute();
        } else {
            if (initTask.getStatus() != AsyncTask.Status.FINISHED) {
                initTask.cancel(true);
            }
            initTask = new InitTask();
            initTask.execute();
        }
    }

    /**
     * Does nothing when there is no task or the requested state equals the current one, so a
     * repeated call sends no request. Example: completed is false and isChecked is true, so both
     * models become true, the update is sent if online, and the UI is redrawn.
     */
    private void setTaskParentCompleted(boolean isChecked) {
        if (taskSelected != null && isChecked != taskSelected.isCompleted()) {
            if (taskModel != null && taskSelected != null) {
                taskModel.setCompleted(isChecked);
                taskSelected.setCompleted(isChecked);
                if (MyUtils.checkInternetConnection(context)) {
                    // Runs on the thread pool, so it does not wait behind tasks started with plain
                    // execute(), which share one serial queue.
                    new UpdateTaskComplete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskModel);
                } else {
                    MyUtils.showThongBao(context);
                }
                // The screen is redrawn from the local model at once, whether or not the request
                // was sent or succeeds.
                ProjectTaskModel temp = MyUtils.convertTaskModel(taskModel);
                updateUI(temp);
                MyUtils.setTaskOverDeadline(temp, context, null, due_date_label);
                createSubTaskList();
                MyUtils.refreshMyTaskActivity(context);
            }
        }
    }


    /**
     * Linear scan that keeps the first member whose user id equals the assigned id; with no match,
     * assignee keeps its earlier value.
     */
    private void findAssignee() {
        if (memberProject != null && taskSelected != null) {
            for (int i = 0; i < memberProject.size(); i++) {
                if (taskSelected.getAssignedId() == memberProject.get(i).getUserId()) {
                    assignee = memberProject.get(i);
                    return;
                }
            }
        }
    }

    /**
     * Shows the assignee's name, then loads the avatar at the small avatar size, or the default
     * user icon when the avatar string is empty or null.
     */
    private void setAvatarAssignee() {
        if (taskSelected != null) {
            txtAssignee.setText(taskSelected.getAssignedUserName());
            if (!TextUtils.isEmpty(taskSelected.getAssignedAvatar())) {
                int avtSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
                GlideUtils.Companion.loadImage(assignee_icon, taskSelected.getAssignedAvatar(), avtSize, true, R.drawable.ic_user_2, true, false);

            } else {
                assignee_icon.setImageResource(R.drawable.ic_user_2);
            }
        }
    }

    /**
     * Returns false as soon as any one role matches a listed code. Example: roleProject 1,
     * roleTeam 2 and roleTask 4 give true; changing roleTask to 3 gives false.
     */
    private boolean isOnlyFollower() {
        if (roleProject == 5 || roleProject == 7) {
            return false;
        }
        if (roleTeam == 6 || roleTeam == 7) {
            return false;
        }
        if (roleTask == 7 || roleTask == 3 || roleTask == 2) {
            return false;
        }
        return true;
    }

    /**
     * Read-only mode: turns off editing of the checkbox, title, description, assignee, due date,
     * followers and colours; btn9 is the only button set visible, and the menu holding the buttons
     * is hidden as well.
     */
    private void setOnlyFollower() {
        checkBox1.setEnabled(false);
        txtTitle.setEnabled(false);
        imgEdit.setVisibility(View.GONE);
        txtDescription1.setEnabled(false);


        assignee_icon.setEnabled(false);
        txtAssignee.setEnabled(false);
        txtAssigneeTitle.setEnabled(false);
        due_date_label.setEnabled(false);
        btn2.setVisibility(View.GONE);
        btn4.setVisibility(View.GONE);
        btn1.setVisibility(View.GONE);
        btn5.setVisibility(View.GONE);
        btn9.setVisibility(View.VISIBLE);
        btn8.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        btn0.setVisibility(View.GONE);
        linearFollower.setEnabled(false);
        txtFollowers.setEnabled(false);
        linear_colors.setEnabled(false);
        fMenu.setVisibility(View.GONE);


    }

    /**
     * Clears both the subtask and comment inputs and shows the menu again, so it runs after a send
     * even when the text was empty.
     */
    private void setOldState() {
        txtSubtaskName.setText("");
        imgClear.setVisibility(View.GONE);
        imgOK.setVisibility(View.GONE);
        fMenu.setVisibility(View.VISIBLE);
        txtComment.setText("");
        MyUtils.hideKeyboard(context);
    }

    @Override
    public void onClick(View v) {
        // Several view ids map to one action, for example the assignee icon, name and add button
        // all open the assignee picker.
        switch (v.getId()) {
            case R.id.assignee_icon:
            case R.id.txtAssignee:
            case R.id.addAssignee:
                selectAssignee();
                break;
            case R.id.addDueDate:
            case R.id.due_date_label:
                showDateRange();
                break;
            case R.id.addAttachment:
                showDialogAttachFile();
                break;
            case R.id.addComment:
                txtComment.requestFocus();
                controlMenu();
                break;
            case R.id.addFollower:
            case R.id.linearFollowers:
            case R.id.txtFollowers:
                chooseFollowers();
                break;
            case R.id.imgBack:
                openWorkchat();
                MyUtils.hideKeyboard(context);
                finish();
                break;
            case R.id.imageView1:
            case R.id.txtGroup1:
                setImageFollowList(list1, imgGroup1);
                break;
            case R.id.imageView3:
            case R.id.txtGroup3:
                setImageFollowList(rvComment, imgGroup3);
                break;
            case R.id.imageView4:
            case R.id.txtGroup4:
                setImageFollowList(list4, imgGroup4);
                break;
            case R.id.imgCommentOK:
                // The text is trimmed, emoji characters are converted, then each mention name
                // found is swapped by exact user-name match. Example: "hi [Ann]" with Ann, id 12,
                // in mentionUsers has "[Ann]" replaced by getMention("Ann", 12).
                comment = txtComment.getText().toString().trim();
                if (!TextUtils.isEmpty(comment)) {
                    comment = EmojiMapUtil.replaceUnicodeEmojis(comment);
                    ArrayList<String> list = MyUtils.findUserMention(comment);
                    if (list.size() > 0) {
                        for (String item : list) {
                            for (int i = 0; i < mentionUsers.size(); i++) {
                                TaskFollowerModel temp = mentionUsers.get(i);
                                if (temp.getUserName().equals(item)) {
                                    String name = MyUtils.getMention(item, temp.getUserId());
                                    String mention = "[" + item + "]";
                                    comment = comment.replace(mention, name);
                                }
                            }
                        }
                    }
                    addComment();
                }
                // Runs whether or not a comment was sent, so an empty or blank input is simply
                // cleared.
                setOldState();
                break;
            case R.id.imgEdit:
                // If taskSelected is null, the first line throws before anything changes; the
                // exception is only printed and the screen stays as it was.
                try {
                    txtTitle.setText(taskSelected.getTaskName());
                    txtDescription1.setText(taskSelected.getDescription());
                    txtTitle.setEnabled(true);
                    txtDescription1.setEnabled(true);
                    linearButton.setVisibility(View.VISIBLE);
                    imgEdit.setVisibility(View.GONE);
                    txtDescription1.setVisibility(View.VISIBLE);
                    txtDescription2.setVisibility(View.GONE);
                    txtTitle.requestFocus();
                    // Puts the cursor after the existing title text.
                    txtTitle.setSelection(txtTitle.getText().length());
                    MyUtils.showKeyboard(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case R.id.imgText:
                txtComment.requestFocus();
                layoutEmoji.setVisibility(View.GONE);
                MyUtils.showKeyboard(context);
                break;
            case R.id.imgImage:
                if (isCanWriteStorage()) {
                    pickImage();
                } else {
                    // Codes used here: 2 for image, 3 for file and 1 for camera.
                    function = 2;
                    requestPermission();
                }
                break;
            case R.id.imgFile:
                if (isCanWriteStorage()) {
                    pickFile();
                } else {
                    function = 3;
                    requestPermission();
                }
                break;
            case R.id.imgCamera:
                if (isCanWriteStorage()) {
                    takePictureIntent();
                } else {
                    function = 1;
                    requestPermission();
                }
                break;
            case R.id.imgEmoji:
                controlEmojiKeyboard();
                break;
            case R.id.imgLocation:
                if (isCanAccessLocation()) {
                    // Taps within 1000 ms of the last handled tap are ignored. Example: lastClick
                    // 5000 and now 5600 give 600, so nothing happens. lastClick starts at 0, so
                    // the first tap passes.
                    if (SystemClock.elapsedRealtime() - lastClick > 1000) {
                        isClickSendLocation = true;
                        boolean gps_enable = MyUtils.checkGpsEnabled(context);
                        if (gps_enable) {
                            // With cached coordinates the comment is sent at once as "(lat,lon)"
                            // and the flag is cleared; otherwise a location lookup starts and the
                            // flag stays set.
                            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                                comment = "(" + lat + "," + lon + ")";
                                addComment();
                                isClickSendLocation = false;
                            } else {
                                initLocation();
                            }
                        } else {
                            // GPS off: OK opens the system location settings and leaves the flag
                            // set, while Cancel clears it.
                            AlertDialog.Builder alert = new AlertDialog.Builder(
                                    context);
                            alert.setTitle(R.string.GPS);
                            alert.setMessage(R.string.please_turn_on_gps);
                            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            });
                            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isClickSendLocation = false;
                                }
                            });

                            alert.create().show();
                        }
                        // Updated only for taps that passed the debounce and had location
                        // permission.
                        lastClick = SystemClock.elapsedRealtime();
                    }
                } else {
                    requestLocation();
                }
                break;
            case R.id.imgOK:
                // A subtask is created only for a non-blank name; the inputs are reset either way.
                subTaskName = txtSubtaskName.getText().toString().trim();
                if (!subTaskName.equals(""))
                    newSubTask();
                setOldState();
                break;
            case R.id.imgClear:
                txtSubtaskName.setText("");
                MyUtils.hideKeyboard(context);
                break;
            case R.id.atSign:
                // A second tap while the suggestion list is open closes it and sends one delete
                // key press, which removes the character before the cursor.
                if (txtComment.isPopupShowing()) {
                    txtComment.dismissDropDown();
                    txtComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    // Inserts "@" at the cursor, or replaces nothing if there is a selection start
                    // only.
                    txtComment.getText().insert(txtComment.getSelectionStart(), "@");
                    txtComment.requestFocus();
                    MyUtils.showKeyboard(context);
                }
                break;
            case R.id.plusMenuAddButton:
                controlMenu();
                break;
            case R.id.btnDelete:
                confirmDeleteTask(taskModel, true);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the add-menu card between visible and gone.
     */
    private void controlMenu() {
        if (cardPlusMenuButtons.getVisibility() == View.VISIBLE) {
            cardPlusMenuButtons.setVisibility(View.GONE);
        } else {
            cardPlusMenuButtons.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The ids and lists are added only when a task is loaded; request code 4 lets the result be
     * told apart.
     */
    private void chooseFollowers() {

        Intent intent = new Intent(context, MH13_Choose_Followers_Task_Activity.class);
        if (taskSelected != null) {
            intent.putExtra("PROJECT_ID", taskSelected.getProjectId());
            intent.putExtra("TASK_ID", taskSelected.getTaskId());
            intent.putExtra("LIST_TASK_FOLLOWER_MODEL_LONG", followers);
            intent.putExtra("LIST_PROJECT_MEMBER_MODEL", memberProject);
        }
        startActivityForResult(intent, 4);
    }

    /**
     * Kept so the list's click handler can close the dialog after an item is chosen.
     */
    private AlertDialog alertDialog;

    /**
     * Item 0 starts the camera; item 1 opens a chooser for any MIME type with request code 7; any
     * other position only closes the dialog.
     */
    private void showDialogAttachFile() {
        builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.list, null);
        builder.setTitle(getResources().getString(R.string.attach_from));
        ListView listView = (ListView) view.findViewById(R.id.listView1);
        listView.setAdapter(new AttachFileAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                switch (arg2) {
                    case 0:
                        takePictureIntent();
                        break;
                    case 1:
                        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        galleryIntent.setType("*/*");
                        startActivityForResult(Intent.createChooser(galleryIntent, getResources().getString(R.string.choose_file)), 7);
                        break;
                    default:
                        break;
                }
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        builder.setView(view);
        alertDialog = builder.show();
    }

    /**
     * Single-flight guard: while a comment task is pending or running, further calls start
     * nothing, so that comment text is not sent.
     */
    private void addComment() {
        isHaveComment = true;
        if (addCommentTask == null) {
            addCommentTask = new AddCommentTask();
            addCommentTask.execute();
        } else if (addCommentTask.getStatus() == AsyncTask.Status.FINISHED) {
            addCommentTask = new AddCommentTask();
            addCommentTask.execute();
        }
    }

    /**
     * True until finish() has been called, so callbacks can skip UI work during shutdown.
     */
    private boolean isLive() {
        return (!context.isFinishing());
    }


    /**
     * The title is required and the description may be empty; an empty title shows a toast and
     * puts focus back on the title.
     */
    private void save() {
        title = txtTitle.getText().toString().trim();
        description = txtDescription1.getText().toString().trim();
        if (!title.equals("")) {
            checkPermission();
        } else {
            MyUtils.showToast(context, getResources().getString(R.string.vui_long_nhap_day_du_thong_tin));
            txtTitle.requestFocus();
        }
    }


    /**
     * Broadcasts the refresh action to the widget provider, then asks the my-task screen to
     * refresh.
     */
    private void updateWidget() {
        Intent myTask_intent = new Intent(context, MyTask_WidgetProvider.class);
        myTask_intent.setAction("fensatec.myxteam.widget.mytask.ACTION_REFRESH");
        context.sendBroadcast(myTask_intent);
        MyUtils.refreshMyTaskActivity(context);
    }

    /**
     * Same single-flight guard as addComment, plus a connection check made before the guard.
     */
    private void newSubTask() {
        if (MyUtils.checkInternetConnection(context)) {
            if (createSubTask == null) {
                createSubTask = new CreateSubTask();
                createSubTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (createSubTask.getStatus() == AsyncTask.Status.FINISHED) {
                createSubTask = new CreateSubTask();
                createSubTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * An empty or null list counts as all complete. Example: subtasks with states true, false
     * returns false at the second item.
     */
    private boolean isAllSubtaskCompleted() {
        if (subtasks != null && subtasks.size() > 0) {
            for (int i = 0; i < subtasks.size(); i++) {
                if (!subtasks.get(i).isCompleted()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares file ids only and returns the first matching index, or -1 when no file has that id.
     */
    private int findPositionFileAttach(TaskAttachFileModel f) {
        for (int i = 0; i < attachFiles.size(); i++) {
            TaskAttachFileModel temp = attachFiles.get(i);
            if (temp.getFileId() == f.getFileId()) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Opens the subtask detail screen with request code 5, passing the team role, the converted
     * task, the member list and both permission flags; offline, nothing opens.
     */
    private void updateTask(TaskModel task, boolean isCanEdit, boolean assignedNotAllowChange) {
        if (MyUtils.checkInternetConnection(context)) {
            ProjectTaskModel temp = MyUtils.convertTaskModel(task);
            Intent intent = new Intent(context, MH09_Sub_Task_Detail_Activity.class);
            intent.putExtra("TEAM_PERMISSION", roleTeam);
            intent.putExtra("PROJECT_TASK_MODEL", temp);
            intent.putExtra("LIST_PROJECT_MEMBER_MODEL", memberProject);
            intent.putExtra("IS_CAN_EDIT", isCanEdit);
            intent.putExtra("IS_ASSIGNEE_NOT_ALLOW_CHANGE", assignedNotAllowChange);
            startActivityForResult(intent, 5);
        } else {
            MyUtils.showThongBao(context);
        }
    }

}
