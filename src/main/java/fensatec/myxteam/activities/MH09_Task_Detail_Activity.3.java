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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class MH09_Task_Detail_Activity extends AppCompatActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {
    private static ArrayList<TaskFollowerModel> mentionUsers = new ArrayList<>();
    private AppCompatActivity context = this;
    private ProjectTaskModel taskSelected;
    private int roleTeam;
    private ArrayList<ProjectMemberModel> memberProject;

    AlertDialog dialog;
    FloatingActionMenu fMenu;
    FloatingActionButton btn0,btn1,btn2,btn3,btn4,btn5,btn8,btn9;
    private LinearLayout list1,list4;
    private CheckBox checkBox1;
    private ImageView assignee_icon,imgClear,imgGroup1,imgGroup3,imgGroup4,imgBack,imgEdit,
            imgCamera,imgImage,imgFile, imgLocation,imgOK;
    private EditText txtTitle,txtDescription1;
    private TextView txtAssignee,txtAssigneeTitle,due_date_label,txtFollowers;
    private LinearLayout linearFollower,linearButton;
    private UpdateTask updateTask;

    private RecyclerView rvComment;
    private EmojiconEditText txtComment;
    private Button atSign;
    private ImageView imgEmoji,imgText,imgCommentOK;
    private LinearLayout linear_colors,cardPlusMenuButtons;
    private RobotoEditText txtSubtaskName;
    private MyWebViewLollipop txtDescription2;
    private RobotoTextView txtGroup1,txtGroup3,txtGroup4;
    private InitTask initTask;
    private FrameLayout layoutEmoji;
    private AddCommentTask addCommentTask;
    private String title="",description="";
    private boolean isHaveComment = false;
    private CreateSubTask createSubTask;
    private String subTaskName="",comment="";

    private ProjectMemberModel assignee = null;
    private ArrayList<TaskModel> subtasks = new ArrayList<>();
    private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<>();
    private TaskModel taskModel;
    private int roleProject, function,roleTask;
    private ArrayList<Long> followers;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private long lastClick;
    private boolean isClickSendLocation;
    private String lat,lon;

    private class UpdateTaskComplete extends AsyncTask<TaskModel, Void, ReturnResult> {
        TaskModel task;
        @Override
        protected ReturnResult doInBackground(TaskModel... params) {
            task = params[0];
            WebServices webService = new WebServices(context);
            return webService.UpdateTaskIsComplete(task.getTaskId(),task.isCompleted());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // Skips all UI work once the activity is finishing, because the request can outlive
            // the screen.
            if (isLive()) {
                updateWidget();
                // Only a top-level task, with parent id 0, redraws this screen's header; a
                // subtask's completion only refreshes the widget and the task list.
                if (task != null && task.getParentTaskId() == 0) {
                    ProjectTaskModel taskModel = MyUtils.convertTaskModel(task);
                    updateUI(taskModel);
                }
            }
        }
    }

    private class AttachFileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return functions.length;
        }

        @Override
        public Object getItem(int arg0) {
            return functions[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View v, ViewGroup arg2) {
            v = getLayoutInflater().inflate(R.layout.mh09_dialog_row, null);
            ImageView imageView = (ImageView) v.findViewById(2131362199);
            TextView textView = (TextView) v.findViewById(R.id.txt1);
            imageView.setImageResource(icons[arg0]);
            textView.setText(getResources().getString(functions[arg0]));
            return v;
        }
    }


    private void reloadData() {
        // At most one load is kept. An unfinished load is cancelled before a new one starts, so an
        // older result cannot replace newer data.
        if (initTask == null) {
            initTask = new InitTask();
            initTask.execute();
        } else {
            if (initTask.getStatus() != AsyncTask.Status.FINISHED)
                initTask.cancel(true);

            initTask = new InitTask();
            initTask.execute();
        }
    }

    private void setTaskParentCompleted(boolean isCompleted){
        // Runs only when the completed state actually changes, so repeating the same value sends
        // no request and does not redraw the list.
        if (taskSelected != null && isCompleted != taskSelected.isCompleted()) {
            if (taskModel != null && taskSelected != null) {
                // The local models are changed first and the UI is redrawn at once. Without a
                // connection only a notice is shown and the local change stays, so the screen can
                // differ from the server.
                taskModel.setCompleted(isCompleted);
                taskSelected.setCompleted(isCompleted);
                if (MyUtils.checkInternetConnection(context)) {
                    UpdateTaskComplete complete = new UpdateTaskComplete();
                    // Runs on the thread pool, so this request does not wait behind other
                    // AsyncTasks on the default serial executor.
                    complete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskModel);
                } else {
                    MyUtils.showThongBao(context);
                }
                ProjectTaskModel task = MyUtils.convertTaskModel(taskModel);
                updateUI(task);
                MyUtils.setTaskOverDeadline(task, context, null, due_date_label);
                createSubTaskList();
                MyUtils.refreshMyTaskActivity(context);
            }
        }
    }

    /**
     * Leaves assignee unchanged when no member matches the assigned id, or when either input is
     * null.
     */
    private void findAssignee() {
        if (memberProject == null || taskSelected == null) return;
        for (int i = 0; i < memberProject.size(); i++) {
            // The first member whose user id equals the assigned id wins.
            if (taskSelected.getAssignedId() == memberProject
                    .get(i).getUserId()) {
                assignee = memberProject.get(i);
                break;
            }
        }
    }

    private void setAvatarAssignee(){
        if (taskSelected != null) {
            txtAssignee.setText(taskSelected.getAssignedUserName());
            // An empty avatar URL falls back to the default user icon and no image is loaded.
            if (!TextUtils.isEmpty(taskSelected.getAssignedAvatar())) {
                int mAvatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
                GlideUtils.Companion.loadImage(assignee_icon, taskSelected.getAssignedAvatar(), mAvatarSize, true, R.drawable.ic_user_2,true,false);
            } else {
                assignee_icon.setImageResource(R.drawable.ic_user_2);
            }
        }
    }

    private boolean isOnlyFollower(){
        // Roles 5 and 7 on the project, 6 and 7 on the team, and 7 on the task always give edit
        // rights. Failing those, task roles 2 and 3 also edit, and every other role counts as
        // follower only.
        if (roleProject != 5 && roleProject != 7 && roleTeam != 6 && roleTeam != 7 && roleTask != 7) {
            if (roleTask == 3 || roleTask == 2) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Follower-only view: editing controls are disabled and action buttons are hidden except btn9,
     * which stays visible.
     */
    private void setOnlyFollower(){
        checkBox1.setEnabled(false);
        txtTitle.setEnabled(false);
        imgEdit.setVisibility(View.GONE);
        txtDescription1.setEnabled(false);
        assignee_icon.setEnabled(false);
        txtAssignee.setEnabled(false);
        txtAssigneeTitle.setEnabled(false);
        due_date_label.setEnabled(false);

        btn0.setVisibility(View.GONE);
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        btn4.setVisibility(View.GONE);
        btn5.setVisibility(View.GONE);
        btn8.setVisibility(View.GONE);
        btn9.setVisibility(View.VISIBLE);

        linearFollower.setEnabled(false);
        txtFollowers.setEnabled(false);
        linear_colors.setEnabled(false);
        fMenu.setVisibility(View.GONE);
    }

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
        switch (v.getId()) {
            case R.id.assignee_icon:
            case R.id.addAssignee:
            case R.id.txtAssignee:
                selectAssignee();
                break;
            case R.id.due_date_label:
            case R.id.addDueDate:
                showDateRange();
                break;
            case R.id.linearFollowers:
            case R.id.txtFollowers:
            case R.id.addFollower:
                chooseFollowers();
                break;

            case R.id.addAttachment:
                showDialogAttachFile();
                break;

            case R.id.addComment:
                txtComment.requestFocus();
                controlMenu();
                break;

            case R.id.plusMenuAddButton:
                controlMenu();
                break;

            case R.id.btnDelete:// delete task
                confirmDeleteTask(taskModel, true);
                break;
            case R.id.txtGroup1:
            case R.id.imageView1:
                setImageFollowList(list1, imgGroup1);
                break;
            case R.id.txtGroup3:
            case R.id.imageView3:
                setImageFollowList(rvComment, imgGroup3);
                break;
            case R.id.txtGroup4:
            case R.id.imageView4:
                setImageFollowList(list4, imgGroup4);
                break;
            case R.id.imgEdit:
                // Any exception while switching to edit mode is caught and the screen stays as it
                // was.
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
                    // Puts the cursor at the end of the title so typing appends to it.
                    txtTitle.setSelection(txtTitle.getText().length());
                    MyUtils.showKeyboard(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.imgCamera:
                // When write permission is missing, function records which action to resume (1
                // camera, 2 image, 3 file) once the permission result arrives.
                if (isCanWriteStorage()) {
                    takePictureIntent();
                } else {
                    function = 1;
                    requestPermission();
                }

                break;
            case R.id.imgImage:
                if (isCanWriteStorage()) {
                    pickImage();
                } else {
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

            case R.id.imgLocation:
                if (isCanAccessLocation()) {
                    // Clicks within 1000 ms of the last handled one are ignored, so a double tap
                    // sends at most one location comment; lastClick is only refreshed when a click
                    // gets past this check.
                    if (SystemClock.elapsedRealtime() - lastClick > 1000) {
                        // Marks that a location comment is wanted; it is cleared once the comment
                        // is sent or the GPS prompt is cancelled, and stays set while a fix is
                        // still pending.
                        isClickSendLocation = true;
                        if (MyUtils.checkGpsEnabled(context)) {
                            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                                // The comment body is the coordinate pair, for example
                                // "(10.77,106.70)" when lat is "10.77" and lon is "106.70".
                                comment = "(" + lat + "," + lon + ")";
                                addComment();
                                isClickSendLocation = false;
                            } else {
                                // No coordinates yet, so a fix is requested and
                                // isClickSendLocation stays true.
                                initLocation();
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.GPS);
                            builder.setMessage(R.string.please_turn_on_gps);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            Intent intent = new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                    });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isClickSendLocation = false;
                                }
                            });
                            builder.create().show();
                        }

                        lastClick = SystemClock.elapsedRealtime();
                    }
                } else {
                    requestLocation();
                }

                break;

            case R.id.imgClear:
                txtSubtaskName.setText("");
                MyUtils.hideKeyboard(context);
                break;
            case R.id.imgOK:
                // A name that is empty after trimming creates no subtask, but the input is still
                // reset.
                subTaskName = txtSubtaskName.getText().toString().trim();
                if (!subTaskName.equals("")) {
                    newSubTask();
                }
                setOldState();
                break;
            case R.id.imgBack:
                // Opens the work chat before this screen finishes, so going back leads there.
                openWorkchat();
                MyUtils.hideKeyboard(context);
                finish();
                break;

            case R.id.atSign:
                // While the mention drop-down is open, a second tap closes it and sends a delete
                // key to remove the "@" that opened it.
                if (txtComment.isPopupShowing()) {
                    txtComment.dismissDropDown();
                    txtComment.dispatchKeyEvent(
                            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    // The "@" goes in at the cursor rather than at the end, so a mention can be
                    // started in the middle of the text.
                    txtComment.getText().insert(txtComment.getSelectionStart(), "@");
                    txtComment.requestFocus();
                    MyUtils.showKeyboard(context);
                }

                break;
            case R.id.imgEmoji:
                controlEmojiKeyboard();
                break;
            case R.id.imgText:
                txtComment.requestFocus();
                layoutEmoji.setVisibility(View.GONE);
                MyUtils.showKeyboard(context);
                break;
            case R.id.imgCommentOK:
                comment = txtComment.getText().toString().trim();
                if (!TextUtils.isEmpty(comment)) {
                    // Unicode emojis are mapped before mentions are resolved, so the later text
                    // replacements work on the mapped text.
                    comment = com.hall.emojimap.EmojiMapUtil.replaceUnicodeEmojis(comment);
                    ArrayList<String> listUser = MyUtils.findUserMention(comment);
                    if(listUser.size() > 0){
                        // Each "[name]" whose name matches a user in mentionUsers is replaced with
                        // the mention markup for that user's id; names with no match stay as plain
                        // text. A match on the first user does not stop the loop, so a later user
                        // with the same name is also checked.
                        for (String userName : listUser) {
                            for (int i = 0; i < mentionUsers.size(); i++) {
                                TaskFollowerModel followerModel = mentionUsers.get(i);
                                if(followerModel.getUserName().equals(userName)){
                                    String mention = MyUtils.getMention(userName, followerModel.getUserId());
                                    String userMention = "["+userName+"]";
                                    comment = comment.replace(userMention, mention);
                                }
                            }
                        }
                    }
                    addComment();
                }
                // The input is reset even when the comment was empty, so the bar always returns to
                // its idle state.
                setOldState();
                break;

            default:
                break;
        }
    }

    private void controlMenu() {
        if (cardPlusMenuButtons.getVisibility() == View.VISIBLE) {
            cardPlusMenuButtons.setVisibility(View.GONE);
        } else
            cardPlusMenuButtons.setVisibility(View.VISIBLE);
    }


    private void chooseFollowers() {
        Intent intent = new Intent(context, MH13_Choose_Followers_Task_Activity.class);
        if (taskSelected != null) {
            intent.putExtra("PROJECT_ID", taskSelected.getProjectId());
            intent.putExtra("TASK_ID", taskSelected.getTaskId());
            intent.putExtra("LIST_TASK_FOLLOWER_MODEL_LONG", followers);
            intent.putExtra("LIST_PROJECT_MEMBER_MODEL", memberProject);
        }

        // Request code 4 identifies the followers result. The extras are added only when a task is
        // selected, so the chooser can open with none of them.
        startActivityForResult(intent, 4);
    }

    private void showDialogAttachFile(){
        builder = new AlertDialog.Builder(this);
        View templateView = getLayoutInflater().inflate(R.layout.list, null);
        builder.setTitle(getResources().getString(R.string.attach_from));
        ListView listView = templateView.findViewById(R.id.listView1);
        AttachFileAdapter adapter = new AttachFileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Row 0 opens the camera. Row 1 picks any file type with request code 7. The
                // dialog closes after any row tap.
                switch (arg2) {
                    case 0:
                        takePictureIntent();
                        break;

                    case 1:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        startActivityForResult(
                                Intent.createChooser(intent, getResources().getString(R.string.choose_file)),
                                7);
                        break;
                    default:
                        break;
                }
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        builder.setView(templateView);
        // The shown dialog is kept so the item click listener can dismiss it.
        alertDialog = builder.show();
    }

    private void addComment() {
        isHaveComment = true;

        // A new comment request starts only when no earlier one is still running; a tap made while
        // one is running is dropped. isHaveComment is set either way.
        if (addCommentTask == null) {
            addCommentTask = new AddCommentTask();
            addCommentTask.execute();
        } else if (addCommentTask.getStatus() == AsyncTask.Status.FINISHED) {
            addCommentTask = new AddCommentTask();
            addCommentTask.execute();
        }
    }

    /**
     * Counts as live until finish() has been called; async results check this before touching
     * views.
     */
    private boolean isLive(){
        return !isFinishing();
    }

    private void save() {
        title = txtTitle.getText().toString().trim();
        description = txtDescription1.getText().toString().trim();

        // An empty title after trimming blocks saving; the permission check, and the save after
        // it, run only for a non-empty title.
        if (!title.equals("")) {
            checkPermission();
        } else {
            MyUtils.showToast(context, getResources().getString(R.string.vui_long_nhap_day_du_thong_tin));
            txtTitle.requestFocus();
        }
    }

    /**
     * Refreshes the home-screen widget as well as the task list screen.
     */
    private void updateWidget (){
        MyTask_WidgetProvider.update(context);
        MyUtils.refreshMyTaskActivity(context);
    }

    private void newSubTask() {
        if (MyUtils.checkInternetConnection(context)) {

            // Same single-flight rule as comments: while a subtask creation is in progress,
            // another request is ignored.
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
     * An empty or null subtask list counts as all completed.
     */
    private boolean isAllSubtaskCompleted(){
        if (subtasks != null && subtasks.size() > 0) {
            for (int i = 0; i < subtasks.size(); i++) {
                if (!subtasks.get(i).isCompleted()) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Files are matched by file id, not by object identity; -1 means the file is not in
     * attachFiles.
     */
    private int findPositionFileAttach(TaskAttachFileModel f){
        for (int i = 0; i < attachFiles.size(); i++) {
            if(attachFiles.get(i).getFileId() == f.getFileId()){
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the subtask screen with request code 5. Without a connection only a notice is shown
     * and nothing opens.
     */
    private void updateTask(TaskModel task, boolean canEdit, boolean isAsigneeNotAllowChange){
        if (MyUtils.checkInternetConnection(context)) {
            ProjectTaskModel taskModel = MyUtils.convertTaskModel(task);
            Intent intent = new Intent(context, MH09_Sub_Task_Detail_Activity.class);
            intent.putExtra("TEAM_PERMISSION", roleTeam);
            intent.putExtra("PROJECT_TASK_MODEL", taskModel);
            intent.putExtra("LIST_PROJECT_MEMBER_MODEL", memberProject);
            intent.putExtra("IS_CAN_EDIT", canEdit);
            intent.putExtra("IS_ASSIGNEE_NOT_ALLOW_CHANGE", isAsigneeNotAllowChange);
            startActivityForResult(intent, 5);
        } else {
            MyUtils.showThongBao(context);
        }
    }
}
