/*
 * Shows one task in detail and turns its controls on or off according to the user's role values
 * for team, project and task. initData turns a TaskModel into the ProjectTaskModel kept in
 * taskSelected. It then calls setUI to fill the fields and apply the role rules, and rebuilds the
 * subtask, attachment, comment and log lists. Deleting goes through confirmDeleteTask, which asks
 * first, then deleteTask, which starts a DeleteTask only when no earlier one is still pending or
 * running. The role fields, assigneeId, followers and taskSelected are shared state that later
 * methods read.
 */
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

public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {

    /**
     * Alias of this activity, passed to dialogs, toasts and MyUtils helpers, including from inside
     * anonymous listeners.
     */
    private AppCompatActivity context = MH09_Task_Detail_Activity_Backup.this;
    private String stringDescription;

    private EditText txtTitle;
    private EditText txtDescription1;
    private TextView txtProjectName;
    private TextView txtGroupName;

    private CheckBox checkBox1;

    private ImageView imgEdit;
    private ImageView assignee_icon;

    private TextView txtAssignee;
    private TextView txtAssigneeTitle;
    private TextView due_date_label;
    private RobotoEditText txtSubtaskName;
    private LinearLayout linearFollower;
    private TextView txtFollowers;

    AlertDialog dialog;

    private ImageView imgCamera;
    private ImageView imgImage;
    private ImageView imgLocation;
    private ImageView imgFile;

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

    /**
     * Comma-separated follower names, rebuilt from scratch on every setUI call.
     */
    private String follower_array_string = "";
    private long userId = 0;

    private long taskId = 0;

    private LinearLayout linearButton;

    private ProjectTaskModel taskSelected;

    /**
     * Set by setUI from the same role test that shows btn3 and btn8, so the two always agree after
     * setUI runs.
     */
    private boolean isCanDelete = false;

    private long assigneeId = 0;

    private boolean isDeleteParentTask = false;

    /**
     * The last DeleteTask started; deleteTask checks its status to avoid a second concurrent run.
     */
    private DeleteTask deleteTask;

    private ArrayList<TaskModel> subtasks = new ArrayList<>();

    private ArrayList<TaskLogModel> logs = new ArrayList<>();

    private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<>();

    private boolean isProjectPublic;
    private int roleProject;
    private int roleTask;
    private int roleTeam;
    /**
     * Only setUI assigns this, and only to true; nothing here sets it back to false.
     */
    private boolean isCanEdit;

    /**
     * Must be non-null before setUI runs, since setUI calls contains and add on it.
     */
    private ArrayList<Long> followers;
    private ArrayList<TaskFollowerModel> listFollowers;

    private CorpConfig corpConfig;

    private String startDateString;
    private String dueDateString;

    /**
     * Fills every view from model and applies the role rules; isFirst false means a refresh, in
     * which case a user who has lost access to a non-public project is sent out of the screen.
     */
    private void setUI(final ProjectTaskModel model, boolean isFirst) {
        if (model != null) {
            //Hide FAB
            fMenu.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(model.getProjectName())) {
                txtProjectName.setVisibility(View.VISIBLE);
                txtProjectName.setText(model.getProjectName());
                txtProjectName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the project name does whatever btn6's click handler does.
                        btn6.performClick();
                    }
                });
            }
            if (!TextUtils.isEmpty(model.getSectionName())) {
                txtGroupName.setVisibility(View.VISIBLE);
                txtGroupName.setText(getString(R.string.group) + " : " + model.getSectionName());
                txtGroupName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (model != null) {
                            if (MyUtils.checkInternetConnection(context)) {
                                // Opens the project positioned at this task's section and task,
                                // only when a connection is available; otherwise showThongBao is
                                // shown.
                                MyUtils.gotoProject(context, model.getProjectId(), model.getSectionId(), model.getTaskId());
                            } else {
                                MyUtils.showThongBao(context);
                            }
                        }
                    }
                });
            }
            assigneeId = model.getAssignedId();

            setColor(model.getLabelColors());

            // set Role
            roleTask = Permission.getRoleTASK(model, userId);
            // These three role numbers drive every enable and visibility decision below, so they
            // must be computed before any of them.
            roleProject = Permission.getRolePROJECT(model, userId);
            roleTeam = Permission.getRoleTEAM(model);

            //In case : Only-Follower
            if(isOnlyFollower()) {
                setOnlyFollower();
            }

            // Any single match is enough: roleTask 3 grants deletion even when roleTeam and
            // roleProject match none of the listed values.
            if (roleTeam == 6 || roleTeam == 7 ||
                    roleProject == 5 || roleProject == 7 ||
                    roleTask == 7 || roleTask == 3) {
                isCanDelete = true;
            } else {
                isCanDelete = false;
            }

            //Hide menu do something with task
            if (roleTeam != 6 && roleTeam != 7 &&
                    roleProject != 5 && roleProject != 7 &&
                    roleTask != 7 && roleTask != 3 &&
                    roleTask != 2) {

                //Xử lí nếu đã ở màn hình chi tiết mà người dùng bị rút khỏi team hoặc permission
                //xuống dưới followers, thì kick người dùng ra khỏi người hiện tại
                if (!isFirst && !isProjectPublic && roleTask == 0) {
                    MyUtils.showToast(context, R.string.task_deny);
                    finish();
                }

                // Read-only branch, reached when no role value matches the list and roleTask is
                // not 2. For example, roleTeam 1, roleProject 1, roleTask 2 skips it and takes the
                // editable branch instead.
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
                // A public project lets a user with roleTask 0 view the task, so instead of
                // leaving the screen, attachment icons and subtask entry are removed as well.
                if (isProjectPublic && roleTask == 0) {
                    // you are NO-role in task. You only see
                    //kick : hide menu
                    imgCamera.setVisibility(View.GONE);
                    imgImage.setVisibility(View.GONE);
                    imgFile.setVisibility(View.GONE);
                    imgLocation.setVisibility(View.GONE);
                    txtSubtaskName.setEnabled(false);
                }
            } else {
                // Editable branch; the title and description stay disabled here too, and editing
                // them goes through imgEdit.
                checkBox1.setEnabled(true);
                txtTitle.setEnabled(false);
                // The edit icon, and with it isCanEdit, is turned on only while linearButton is
                // not showing.
                if(linearButton.getVisibility() != View.VISIBLE) {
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
            }

            // Runs after both branches, so roleTask 2 keeps the editable layout but loses assignee
            // changes and btn1. If the corp config forbids changes by the assignee, it also loses
            // due date editing and btn0.
            if (roleTask == 2) {
                assignee_icon.setEnabled(false);
                txtAssignee.setEnabled(false);
                txtAssigneeTitle.setEnabled(false);
                btn1.setVisibility(View.GONE);
                if (corpConfig != null && corpConfig.isAssignedNotAllowChange()) {
                    due_date_label.setEnabled(false);
                    btn0.setVisibility(View.GONE);
                }
            }

            // Decides btn3, btn8 and btn9 last, overriding whatever either branch above set for
            // them.
            if (roleTeam == 6 || roleTeam == 7 ||
                    roleProject == 5 || roleProject == 7 ||
                    roleTask == 7 || roleTask == 3) {
                btn3.setVisibility(View.VISIBLE);
                btn8.setVisibility(View.VISIBLE);
                btn9.setVisibility(View.GONE);
            } else {
                btn3.setVisibility(View.GONE);
                btn8.setVisibility(View.GONE);
                btn9.setVisibility(View.VISIBLE);
            }

            checkBox1.setChecked(model.isCompleted());
            txtTitle.setText(model.getTaskName());

            stringDescription = "";
            stringDescription = model.getDescription();

            txtDescription1.setText(model.getDescription());
            showWebview(model);
            assigneeId = model.getAssignedId();
            setAvatarAssignee();

            //FOLLOWERS
            follower_array_string = "";

            // Adds each follower id at most once and skips null names. Names A and B give "A, B,
            // ", which the trim below cuts to "A, B".
            for (TaskFollowerModel modelF : model.getFollowers()) {
                if (!followers.contains(modelF.getUserId())) {
                    followers.add(modelF.getUserId());
                }
                if (modelF.getUserName() != null)
                    follower_array_string = follower_array_string + modelF.getUserName() + ", ";
            }
            // With no names the string stays empty, so the trim is skipped and substring cannot go
            // negative.
            if (follower_array_string.length() > 1) {
                follower_array_string = follower_array_string.substring(0, follower_array_string.length() - 2);
            }
            listFollowers = model.getFollowers();
            createFollowerList();
            initDateTask(model);

            //Show FAB
            fMenu.hideMenu(false);
            // Made visible again after being hidden at the start of setUI, once all buttons have
            // their final visibility.
            fMenu.setVisibility(View.VISIBLE);

            //Mark the due date if the task is past its deadline
            MyUtils.setTaskOverDeadline(model, context, null, due_date_label);
        }
    }

    /**
     * Reads the dates from taskSelected, not from the parameter, which is only null-checked. When
     * both timestamps are 0, both strings are cleared. Otherwise both are formatted as dd/MM/yyyy
     * even if only one is set.
     */
    private void initDateTask(ProjectTaskModel model) {
        if (model != null) {
            if (taskSelected.getStartDateUnix() == 0 && taskSelected.getDueDateUnix() == 0) {
                startDateString = "";
                dueDateString = "";
                setDateString("", "");
            } else {
                setDateString(MyUtils.parseDate(taskSelected.getStartDateUnix(), "dd/MM/yyyy"), MyUtils.parseDate(taskSelected.getDueDateUnix(), "dd/MM/yyyy"));
            }
        }
    }

    private void initData(TaskModel model) {
        // Ignores a null model and does nothing unless isLive returns true.
        if (model != null && isLive()) {
            taskId = model.getTaskId();
            // taskSelected must be assigned before setUI, because initDateTask inside setUI reads
            // it.
            taskSelected = MyUtils.convertTaskModel(model);
            setUI(taskSelected, false);
            setupMention();

            // Applies the TaskModel's own label colours after setUI has applied those of the
            // converted model.
            setColor(model.getLabelColors());

            // Replaces each list with the model's list before rebuilding the matching view.
            subtasks = model.getSubTasks();
            createSubTaskList();

            attachFiles = model.getAttachFiles();
            createAttachFileList();

            getCommentList(0);

            logs = model.getLogs();
            createLogList();
        }
    }

    /**
     * Stores the parent-task flag before the dialog opens, so it is set whether the user deletes
     * or cancels.
     */
    private void confirmDeleteTask(final TaskModel taskModel, boolean isDeleteParentTask) {
        this.isDeleteParentTask = isDeleteParentTask;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.notify));
        builder.setMessage(getResources().getString(R.string.task_delete_notify));
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Deletion starts only from the positive button; the negative button just closes
                // the dialog.
                deleteTask(taskModel);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void deleteTask(TaskModel taskModel) {
        // Without a connection, nothing runs and showThongBao is shown.
        if (MyUtils.checkInternetConnection(context)) {
            if (deleteTask == null) {
                deleteTask = new DeleteTask();
                deleteTask.execute(taskModel);
            } else if (deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
                deleteTask = new DeleteTask();
                deleteTask.execute(taskModel);
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Linear scan that returns the index of the first subtask with this id, or -1 when the list is
     * null, empty or has no match. For example, ids [5, 9] and taskId 9 return 1.
     */
    private int findPositionInSubTaskList(long taskId) {
        if (subtasks != null) {
            if (subtasks.size() > 0) {
                for (int i = 0; i < subtasks.size(); i++) {
                    if (subtasks.get(i).getTaskId() == taskId) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
}
