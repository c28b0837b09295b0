/*
 * Shows one task's detail screen, loading and changing its data on the server through background
 * AsyncTask classes that share this activity's fields. InitTask fetches the task and, when the
 * fetched task has a parent, fetches the parent instead, so the screen and later comments work on
 * the top-level task; it then loads the workspace config and fills the UI. The subtasks list is
 * the common state: SubTaskAdapter renders it, CreateSubTask appends to it, DeleteTask removes
 * from it and UpdateTaskComplete sends checkbox changes for its items. Each task's onPostExecute
 * touches views only when isLive() returns true, and treats an error code of 0 as success and a
 * null result as an unreachable server. AttachFileAdapter lists the attach actions from two
 * parallel arrays.
 */
package fensatec.myxteam.activities;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.github.clans.fab.FloatingActionMenu;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.holders.TaskHolder;
import fensatec.myxteam.objects.CorpConfig;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.notify.ScrollToTarget;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.task.TaskProjectModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import java.util.ArrayList;

/**
 * The inner AsyncTask and adapter classes read and write this activity's fields directly, so those
 * fields are shared between background work and the UI thread.
 */
public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener{
    private TextView due_date_label;
    private SmoothProgressBar loading_progress;
    /**
     * Held so the inner classes can pass the activity as a Context to WebServices, toasts and
     * MyUtils.
     */
    private AppCompatActivity context = this;
    /*
    * Variables
    * */
    private WebServices services;
    private UserModel user;
    private CorpConfig corpConfig;
    /**
     * Starts at 0 and may be replaced by the parent's id in InitTask, so later comment posts go to
     * the id held here rather than to the one first loaded.
     */
    private long taskId = 0;
    private TaskModel taskModel;
    private ScrollToTarget scrollToTarget;
    /**
     * Inputs for CreateSubTask and AddCommentTask; they must be set before those tasks run,
     * because the tasks read them in doInBackground.
     */
    private String subTaskName = "", comment = "";
    /**
     * Chooses the branch in DeleteTask.onPostExecute: true closes the screen, false only refreshes
     * the subtask list.
     */
    private boolean isDeleteParentTask = false;
    /**
     * Parallel to icons: index i pairs a label with an icon, and AttachFileAdapter indexes both
     * arrays by the same position, so they must stay the same length and order.
     */
    private int[] functions = {
            R.string.take_picture,
            R.string.attach_file,
            R.string.google_drive
    };

    private int[] icons = {
            R.drawable.ic_camera,
            R.drawable.ic_attachment_plus,
            R.drawable.drive_small
    };
    /**
     * Changed only in onPostExecute and listener callbacks, so every change runs on the UI thread
     * that the adapter reads from.
     */
    private ArrayList<TaskModel> subtasks = new ArrayList<>();
    /*
    * Widgets
    * */
    private CheckBox checkBox1;
    private TextView txt1, txt2, txt3;
    private MH09_Task_Detail_Comment_Adapter commentAdapter;
    /**
     * When non-null, AddCommentTask sends its comment id as the reply parent; when null it sends
     * 0.
     */
    TaskCommentModel replyToComment;
    /*
    * Floating Button
    * */
    FloatingActionMenu fMenu;

    private boolean isProjectPublic;
    private ProjectTaskModel taskSelected;
    /**
     * These three roles are compared against fixed numeric codes in SubTaskAdapter.getView to
     * decide whether subtask checkboxes are enabled.
     */
    private int roleProject;
    private int roleTask;
    private int roleTeam;
    /**
     * Reset to false once an add-comment request finishes, whether it succeeded or not.
     */
    private boolean isClickSendLocation;

    private class DeleteTask extends AsyncTask<TaskModel, Void, ReturnResult> {
        /**
         * Kept in a field so onPostExecute knows which task the request deleted.
         */
        TaskModel task;

        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        protected ReturnResult doInBackground(TaskModel... params) {
            WebServices services = new WebServices(context);
            ReturnResult taskResult = null;

            // If no task is passed, or its id is not positive, no request is made and the null
            // result shows the same server-unreachable message as a failed call.
            if (params != null && params.length > 0) {
                task = params[0];

                if (task != null && task.getTaskId() > 0) {
                    taskResult = services.DeleteTask(task.getTaskId());
                }
            }
            return taskResult;
        }

        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        MyUtils.showToast(context, R.string.delete_success);
                        //Nếu đây là task cha đang được xem thì đóng màn hình
                        if (isDeleteParentTask) {
                            // The deleted task is converted and broadcast before finish() so other
                            // screens can drop it from their lists.
                            ProjectTaskModel pt = MyUtils.convertTaskModel(task);
                            Intent i = new Intent("ACTION_DELETE_TASK_MODEL");
                            i.putExtra("PROJECT_TASK_MODEL", pt);
                            sendBroadcast(i);
                            finish();
                        } else {
                            //Nếu không phải là task cha đang dc xem thì là các task con đang được xem
                            //Và chỉ cần update lại task cha là được
                            subtasks.remove(task);
                            createSubTaskList();
                            // The parent is given the shortened list before conversion, so
                            // updateUI shows the removal.
                            taskModel.setSubTasks(subtasks);
                            ProjectTaskModel pt = MyUtils.convertTaskModel(taskModel);
                            updateUI(pt);
                        }
                    } else {
                        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class InitTask extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_progress.setVisibility(View.GONE);
            fMenu.setVisibility(View.GONE);
        }

        @Override
        protected ReturnResult doInBackground(Void... v) {
            // A null result or a non-zero error code skips every later fetch and is returned as
            // is.
            ReturnResult result = services.GetTaskDetail(taskId);
            if (result != null && result.getErrorCode() == 0) {
                taskModel = (TaskModel) result.getData();
                //Trường hợp nếu đây là subtask,1 số thông tin như file đính kèm comment k có vì vậy phải gọi api get taskid cho cha về để lấy dữ liệu
                if (taskModel != null && taskModel.getParentTaskId() > 0) {
                    // Example: opening subtask 42 whose parent is 7 sets taskId to 7; the second
                    // fetch loads task 7, and later comments are posted to 7.
                    taskId = taskModel.getParentTaskId();
                    // If this second fetch fails, its failed result is returned, so onPostExecute
                    // skips the screen setup.
                    result = services.GetTaskDetail(taskId);
                    if (result != null && result.getErrorCode() == 0) {
                        taskModel = (TaskModel) result.getData();
                    }
                }
                //get config for task
                if (taskModel != null && taskModel.getWorkspace() != null) {
                    // A failed config fetch leaves corpConfig unchanged and does not affect the
                    // returned result.
                    ReturnResult configResult = services.GetEnterpriseConfig(taskModel.getWorkspace().getWorkspaceId());
                    if (configResult != null && configResult.getErrorCode() == 0 && configResult.getData() != null) {
                        corpConfig = (CorpConfig) configResult.getData();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                loading_progress.setVisibility(View.GONE);
                if (result != null && result.getErrorCode() == 0) {
                    // Taken again from result, which on success holds the same model the
                    // background step loaded.
                    taskModel = (TaskModel) result.getData();
                    if (taskModel != null) {
                        TaskProjectModel project = taskModel.getProject();
                        if (project != null)
                            isProjectPublic = project.isPublic();
                        getListMember(taskModel.getProjectId());
                        initData(taskModel);
                        // The floating menu, hidden in onPreExecute, comes back only after a task
                        // has loaded.
                        fMenu.setVisibility(View.VISIBLE);
                        ifHaveReminder(taskModel.getTaskReminder());
                    }
                }
            }
        }


    }

    // endregion

    //region ListView Adapter: Sub Task

    private class SubTaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return subtasks.size();
        }

        @Override
        public TaskModel getItem(int position) {
            return subtasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the server task id rather than the list position as the row id.
            return subtasks.get(position).getTaskId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TaskHolder holder = null;
            // Inflates a row and caches its views in a TaskHolder only when no recycled view is
            // given; recycled rows reuse the holder from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_main_content_section_item_row, null);
                holder = new TaskHolder();
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                holder.text = (RobotoTextView) convertView.findViewById(R.id.text);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.img.setVisibility(View.GONE);

                holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                holder.txt1 = (RobotoTextView) convertView.findViewById(R.id.txt1);

                holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                holder.txt2 = (RobotoTextView) convertView.findViewById(R.id.txt2);

                holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
                holder.txt3 = (RobotoTextView) convertView.findViewById(R.id.txt3);

                holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
                holder.txt4 = (RobotoTextView) convertView.findViewById(R.id.txt4);

                convertView.setTag(holder);
            } else {
                holder = (TaskHolder) convertView.getTag();
            }

            final TaskModel task = subtasks.get(position);
            if (task != null) {
                //Kiểm tra xem user có quyền sửa task k thì mới cho phép hoàn thành task
                if (!(roleTeam == 6 || roleTeam == 7 || roleProject == 5
                        || roleProject == 7 || roleTask == 7 || roleTask == 3 || roleTask == 2))
                    holder.cb.setEnabled(false);
                else
                    holder.cb.setEnabled(true);
                // Cleared before setChecked so that binding a recycled row does not fire the
                // previous row's listener and send a spurious server update.
                holder.cb.setOnCheckedChangeListener(null);
                holder.cb.setChecked(task.isCompleted());
                holder.text.setText(task.getTaskName());
                holder.txt1.setText(task.getAssignedName());
                holder.txt2.setText(MyUtils.getDateFromServer2(task.getDueDate()));
                // The attachment and comment counts are read from lists on the model, so both
                // lists must be non-null.
                holder.txt3.setText(task.getAttachFiles().size() + "");
                holder.txt4.setText(task.getComments().size() + "");

                holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (MyUtils.checkInternetConnection(context)) {
                            subtasks.get(position).setCompleted(isChecked);
                            // Runs on the thread pool, so several checkbox changes can send
                            // requests in parallel rather than waiting on the serial default
                            // executor.
                            new UpdateTaskComplete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subtasks.get(position));
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    }
                });
                holder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            return convertView;
        }// end get view
    }
    // endregion

    //region AsyncTask: AddSubTask
    private class UpdateTaskComplete extends AsyncTask<TaskModel, Void, ReturnResult> {
        /**
         * Kept so onPostExecute can tell whether the updated task was a top-level task.
         */
        TaskModel task;

        @Override
        protected ReturnResult doInBackground(TaskModel... params) {
            task = params[0];
            WebServices services = new WebServices(context);
            return services.UpdateTaskIsComplete(task.getTaskId(), task.isCompleted());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                updateWidget();
                //reload lai du lieu neu day la task cha
                if (task != null && task.getParentTaskId() == 0) {
                    ProjectTaskModel pt = MyUtils.convertTaskModel(task);
                    updateUI(pt);
                }
            }
        }
    }

    private class CreateSubTask extends AsyncTask<Void, Void, ReturnResult> {
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress();
        }

        protected ReturnResult doInBackground(Void... params) {
            ReturnResult result = null;
            // Without a user or a selected task, no request is sent and the null result shows the
            // server-unreachable message.
            if (user != null && taskSelected != null) {
                //nếu chưa có assign cho task than lấy là user
                long assignedId = taskSelected.getAssignedId() > 0 ? taskSelected.getAssignedId() : taskSelected.getOwnerId();
                long startDateDate = MyUtils.getCurrentDateLongSendtoServer();
                // The selected task's id is sent as the parent id, with an empty description and
                // the current time as the start date.
                result = services.AddTask(taskSelected.getProjectId(), taskSelected.getSectionId(),
                        taskSelected.getTaskId(), subTaskName, "", assignedId,
                        startDateDate, false);
            }
            return result;
        }

        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);

            if (isLive()) {
                closeProgress();
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        MyUtils.showToast(context, R.string.create_success);
                        try {

                            TaskModel task = (TaskModel) result.getData();
                            if (task != null) {
                                //add moi lan phai set complete la false
                                task.setCompleted(false);
                                subtasks.add(task);
                            }
                            taskModel.setSubTasks(subtasks);
                            //set lại trạng thái cho task cha là chưa hoàn thành
                            taskModel.setCompleted(false);
                            taskSelected.setCompleted(false);
                            checkBox1.setChecked(false);
                            if (MyUtils.checkInternetConnection(context)) {
                                // Sends the parent's reset completion state; without a connection
                                // only the local state changes.
                                new UpdateTaskComplete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskModel);
                            } else {
                                MyUtils.showThongBao(context);
                            }
                            ProjectTaskModel pt = MyUtils.convertTaskModel(taskModel);
                            updateUI(pt);
                            // make chu gach ngang
                            MyUtils.setTaskOverDeadline(pt, context, null, due_date_label);
                            // The list is rebuilt after the parent model is updated, so the new
                            // subtask shows up.
                            createSubTaskList();
                            updateWidget();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    // endregion

    //region AsyncTask: AddCommentTask
    private class AddCommentTask extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {

            // Posts to taskId, which after InitTask is the top-level task's id; a reply id of 0
            // makes a top-level comment.
            return user != null ? services.AddComment(taskId, comment, replyToComment != null ? replyToComment.getCommentId() : 0) : null;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                isClickSendLocation = false;
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        MyUtils.showToast(context, R.string.add_success);
                        // The reply target is cleared only on success, so a failed send keeps it
                        // for a retry.
                        setReplyUI(null);
                        updateWidget();
                        TaskCommentModel cmtModel = (TaskCommentModel) result.getData();
                        if (cmtModel != null) {
                            //Update lại List Adapter
                            commentAdapter.addItem(cmtModel);
                            // A target naming the new comment's id is built so
                            // checkScrollToComment can bring that comment into view.
                            scrollToTarget = new ScrollToTarget();
                            scrollToTarget.setSubTargetType("COMMENT");
                            scrollToTarget.setSubTargetId(String.valueOf(cmtModel.getCommentId()));
                            checkScrollToComment();
                        }
                        //Gửi broadcast cập nhật header TimeLine Fragment
                        Intent intent = new Intent("ACTION_REFRESH_TIMELINE");
                        intent.putExtra("TASK_ID", taskId);
                        intent.putExtra("TASK_COMMENT_MODEL", cmtModel);
                        sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * With only three fixed rows, getView inflates a new row on each call instead of recycling
     * convertView.
     */
    private class AttachFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return functions.length;
        }

        @Override
        public Object getItem(int position) {
            return functions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.mh09_dialog_row, null);
            ImageView img = (ImageView) row.findViewById(R.id.img1);
            TextView txt = (TextView) row.findViewById(R.id.txt1);

            // Uses the same position for both arrays, which relies on icons and functions being
            // the same length.
            img.setImageResource(icons[position]);
            txt.setText(getResources().getString(functions[position]));
            return row;
        }
    }
    //endregion
}
