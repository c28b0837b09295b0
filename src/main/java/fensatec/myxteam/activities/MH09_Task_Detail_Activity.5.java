package fensatec.myxteam.activities;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.objects.CorpConfig;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.objects.task.TaskLogModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.permission.Permission;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import java.util.ArrayList;

public class MH09_Task_Detail_Activity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {
    private AppCompatActivity context = this;
    FloatingActionMenu fMenu;
    FloatingActionButton btn0;
    FloatingActionButton btn1;
    FloatingActionButton btn2;
    FloatingActionButton btn3;
    FloatingActionButton btn4;
    FloatingActionButton btn5;
    FloatingActionButton btn6;
    FloatingActionButton btn8;
    FloatingActionButton btn9;
    AlertDialog dialog;

    private String follower_array_string = "";

    private long userId = 0;
    private long taskId = 0;
    private ProjectTaskModel taskSelected;

    private boolean isCanDelete = false;
    private long assigneeId = 0;

    private boolean isDeleteParentTask = false;

    private ArrayList<TaskModel> subtasks = new ArrayList<>();
    private ArrayList<TaskLogModel> logs = new ArrayList<>();
    private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<>();
    private DeleteTask deleteTask;
    private CorpConfig corpConfig;
    private LinearLayout linearButton;
    private EditText txtDescription1;
    private EditText txtTitle;
    private RobotoEditText txtSubtaskName;
    private CheckBox checkBox1;
    private TextView due_date_label;
    private TextView txtProjectName;
    private ImageView assignee_icon;
    private TextView txtAssignee, txtAssigneeTitle;
    private TextView txtGroupName;
    private TextView txtFollowers;
    private ImageView imgCamera;
    private ImageView imgImage;
    private ImageView imgFile;
    private ImageView imgLocation;
    private ImageView imgEdit;
    private LinearLayout linearFollower;
    private boolean isProjectPublic;
    private String stringDescription;
    private int roleProject;
    private int roleTask;
    private int roleTeam;
    private boolean isCanEdit;
    private ArrayList<Long> followers;
    private ArrayList<TaskFollowerModel> listFollowers;
    private String startDateString;
    private String dueDateString;

    private void setUI(final ProjectTaskModel task, boolean isFirst) {
        if (task == null)
            return;

        // The menu is hidden while permissions are rebuilt and shown again at the end. This avoids
        // briefly offering buttons the user may not be allowed to use.
        fMenu.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(task.getProjectName())) {
            txtProjectName.setVisibility(View.VISIBLE);
            txtProjectName.setText(task.getProjectName());
            txtProjectName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the project name behaves exactly like pressing btn6.
                    btn6.performClick();
                }
            });
        }
        if (!TextUtils.isEmpty(task.getSectionName())) {
            txtGroupName.setVisibility(View.VISIBLE);
            txtGroupName.setText(getString(R.string.group) + " : " + task.getSectionName());
            txtGroupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjectTaskModel clickTask = task;
                    if (clickTask != null) {
                        if (MyUtils.checkInternetConnection(context)) {
                            // Opens the project at this task's section and task, then closes this
                            // screen so it is not left behind it.
                            MyUtils.gotoProject(context, clickTask.getProjectId(), clickTask.getSectionId(), clickTask.getTaskId());
                            finish();
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    }
                }
            });
        }
        assigneeId = task.getAssignedId();
        setColor(task.getLabelColors());
        roleTask = Permission.getRoleTASK(task, userId);
        roleProject = Permission.getRolePROJECT(task, userId);
        roleTeam = Permission.getRoleTEAM(task);
        if (isOnlyFollower()) {
            this.setOnlyFollower();
        }
        // The same six role checks decide delete rights here and button visibility further down;
        // keep the two lists in step. The list below adds roleTask 2, which may edit but not
        // delete.
        if (roleTeam == 6 || roleTeam == 7 || roleProject == 5 || roleProject == 7 || roleTask == 7 || roleTask == 3) {
            isCanDelete = true;
        } else {
            isCanDelete = false;
        }
        if (roleTeam == 6 || roleTeam == 7 || roleProject == 5 || roleProject == 7 || roleTask == 7 || roleTask == 3 || roleTask == 2) {

            checkBox1.setEnabled(true);
            txtTitle.setEnabled(false);
            // Edit is only offered while linearButton is hidden. isCanEdit is only ever set true
            // here, never reset to false in this method.
            if (linearButton.getVisibility() != View.VISIBLE) {
                imgEdit.setVisibility(View.VISIBLE);
                isCanEdit = true;
            }
            txtDescription1.setEnabled(false);
            assignee_icon.setEnabled(true);
            txtAssignee.setEnabled(true);
            txtAssigneeTitle.setEnabled(true);
            due_date_label.setEnabled(true);
            txtSubtaskName.setEnabled(true);
            btn0.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.VISIBLE);
            btn5.setVisibility(View.VISIBLE);
            btn8.setVisibility(View.VISIBLE);
            btn9.setVisibility(View.GONE);
            linearFollower.setEnabled(true);
            txtFollowers.setEnabled(true);
        } else {
            // The access check is skipped on the first call. finish() does not return, so the rest
            // of this method still runs on a closing screen.
            if (!isFirst) {
                if (!isProjectPublic && roleTask == 0) {
                    MyUtils.showToast(context, R.string.task_deny);
                    finish();
                }
            }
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
            // A public project lets a viewer without a task role see the task. Attachment and
            // subtask input are hidden so that viewer can only read.
            if (isProjectPublic && roleTask == 0) {
                imgCamera.setVisibility(View.GONE);
                imgImage.setVisibility(View.GONE);
                imgFile.setVisibility(View.GONE);
                imgLocation.setVisibility(View.GONE);
                txtSubtaskName.setEnabled(false);
            }
        }
        // Runs after the edit branch, so it narrows what roleTask 2 was just given: the assignee
        // stays locked, and the due date too when the corp config forbids changes.
        if (roleTask == 2) {
            assignee_icon.setEnabled(false);
            txtAssignee.setEnabled(false);
            txtAssigneeTitle.setEnabled(false);
            btn1.setVisibility(View.GONE);
            if (corpConfig != null) {
                if (corpConfig.isAssignedNotAllowChange()) {
                    due_date_label.setEnabled(false);
                    btn0.setVisibility(View.GONE);
                }
            }
        }
        // This runs last and overrides the btn3, btn8 and btn9 visibility set by both branches
        // above. Moving it earlier would let those branches decide delete controls again.
        if (roleTeam == 6 || roleTeam == 7 || roleProject == 5 || roleProject == 7 || roleTask == 7 || roleTask == 3) {
            btn3.setVisibility(View.VISIBLE);
            btn8.setVisibility(View.VISIBLE);
            btn9.setVisibility(View.GONE);
        } else {
            btn3.setVisibility(View.GONE);
            btn8.setVisibility(View.GONE);
            btn9.setVisibility(View.VISIBLE);
        }

        checkBox1.setChecked(task.isCompleted());
        txtTitle.setText(task.getTaskName());
        stringDescription = "";
        stringDescription = task.getDescription();
        txtDescription1.setText(task.getDescription());
        showWebview(task);
        assigneeId = task.getAssignedId();
        setAvatarAssignee();
        follower_array_string = "";
        // followers must already be non-null. Ids are added without duplicates but never removed,
        // so a follower dropped on the server stays in this list across refreshes.
        for (TaskFollowerModel follower : task.getFollowers()) {
            if (!followers.contains(follower.getUserId())) {
                followers.add(follower.getUserId());
            }
            if (follower.getUserName() != null) {
                follower_array_string += follower.getUserName() + ", ";
            }
        }
        // Each name adds a trailing ", ", so any non-empty result ends with it. For example "An,
        // Binh, " becomes "An, Binh". With no named followers the string stays empty.
        if (follower_array_string.length() > 1) {
            follower_array_string = follower_array_string.substring(0, follower_array_string.length() - 2);
        }
        listFollowers = task.getFollowers();
        createFollowerList();
        initDateTask(task);
        fMenu.hideMenu(false);
        fMenu.setVisibility(View.VISIBLE);
        MyUtils.setTaskOverDeadline(task, context, null, due_date_label);
    }

    private void initDateTask(ProjectTaskModel task) {
        if (task == null) {
            return;
        }
        // Reads taskSelected rather than the parameter, so taskSelected must be assigned before
        // setUI runs. Dates become empty only when both are 0; if just one is 0, that 0 is still
        // passed to parseDate.
        if (taskSelected.getStartDateUnix() == 0L && taskSelected.getDueDateUnix() == 0L) {
            startDateString = "";
            dueDateString = "";
            setDateString(startDateString, dueDateString);
        } else {
            setDateString(MyUtils.parseDate(taskSelected.getStartDateUnix(), "dd/MM/yyyy"),
                    MyUtils.parseDate(taskSelected.getDueDateUnix(), "dd/MM/yyyy"));
        }
    }

    private void initData(TaskModel taskModel) {
        // isLive guards against filling views after the activity has gone, for example when a load
        // finishes late.
        if (taskModel != null && isLive()) {
            taskId = taskModel.getTaskId();
            // Must come before setUI, because initDateTask reads taskSelected.
            taskSelected = MyUtils.convertTaskModel(taskModel);
            setUI(taskSelected, false);
            setupMention();
            setColor(taskModel.getLabelColors());
            subtasks = taskModel.getSubTasks();
            createSubTaskList();
            attachFiles = taskModel.getAttachFiles();
            createAttachFileList();
            // Comments start loading from 0, the first page or offset. Subtasks, files and logs
            // come straight from the model.
            getCommentList(0);
            logs = taskModel.getLogs();
            createLogList();
        }
    }

    private void confirmDeleteTask(final TaskModel task, boolean isDeleteParentTask) {
        // Stored in a field because the dialog callback runs later, and the delete that follows
        // can then see which kind was confirmed.
        this.isDeleteParentTask = isDeleteParentTask;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getResources().getString(R.string.notify));
        String txt = getResources().getString(R.string.task_delete_notify);
        builder.setMessage(txt);
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The dialog is dismissed before the delete starts, so it does not linger over the
                // work.
                dialog.dismiss();
                deleteTask(task);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteTask(TaskModel task) {
        if (MyUtils.checkInternetConnection(context)) {
            // Only one delete runs at a time. A tap while one is pending or running is ignored
            // without notice. A finished task cannot be re-executed, so a new one is created.
            if (deleteTask == null) {
                deleteTask = new DeleteTask();
                deleteTask.execute(task);
            } else if (deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
                deleteTask = new DeleteTask();
                deleteTask.execute(task);
            }
        } else {
            // With no connection nothing is sent; the user only sees the notice.
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Returns -1 when the id is absent or when subtasks is null or empty; callers must check for
     * -1 before indexing.
     */
    private int findPositionInSubTaskList(long subTaskId) {
        if (subtasks != null && subtasks.size() > 0) {
            for (int i = 0; i < subtasks.size(); i++) {
                if (subtasks.get(i).getTaskId() == subTaskId) {
                    return i;
                }
            }
        }
        return -1;
    }
}
