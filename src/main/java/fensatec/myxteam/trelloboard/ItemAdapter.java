/*
 * Binds task cards on a drag-and-drop board list, one row per (id, task) pair, and handles the
 * actions on each card. onBindViewHolder fills a card from its ProjectTaskModel. It decides
 * visibility, checkbox access and menu access from the team role, the project role and the
 * signed-in user's role on the task, then wires the menu and the completion checkbox. Menu choices
 * go to updateTask (which opens the detail screen), updatePinTask and confirmDelete. Completion,
 * pin and delete changes go to the server on AsyncTasks, and pin and delete results are reported
 * by broadcast instead of by editing the list here. Item ids come from each pair's first value,
 * which lets clicks and drags find a task by id after reordering.
 */
package fensatec.myxteam.trelloboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.woxthebox.draglistview.DragItemAdapter;

import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.permission.Permission;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.MyImageViewFollowWidth;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends DragItemAdapter<Pair<Long, ProjectTaskModel>, ItemAdapter.ViewHolder> {
    /**
     * Layout inflated for each row, plus the grab view id and long-press flag that every
     * ViewHolder passes to the drag library's base holder.
     */
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private Context context;
    /**
     * Signed-in user, read once in the constructor; when it is null every task role stays 0, so
     * only team and project roles grant access.
     */
    private UserModel user;
    private int screenWidth, screenHeight;
    /**
     * Roles are plain ints compared with fixed values in onBindViewHolder; a project role of 0
     * means the row's visibility falls back to isProjectPublic unless the team role is 6 or 7.
     */
    private int roleProject = 0;
    private int roleTeam = 0;
    private ProjectModel projectModel;
    /**
     * Filled from the constructor's checkHideTask argument; when true, rows are shown to users who
     * have no project role.
     */
    private boolean isProjectPublic = false;
    /**
     * Last pin and delete jobs started, kept so that a new one starts only after the previous one
     * has finished.
     */
    private PinTask pinTask;
    private DeleteTask deleteTask;
    /**
     * Lets users without edit rights still receive long presses on a card; see the else branch of
     * the rights check in onBindViewHolder.
     */
    boolean canDragTask;

    public ItemAdapter(Context context, int roleTeam, int roleProject, ProjectModel model, ArrayList<Pair<Long, ProjectTaskModel>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, boolean checkHideTask, boolean canDragTask) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        this.canDragTask = canDragTask;
        this.context = context;
        user = MyUtils.getUserModelFromFile(context);
        this.roleTeam = roleTeam;
        this.roleProject = roleProject;
        this.projectModel = model;
        this.isProjectPublic = checkHideTask;
        // Screen width is passed to the image loader as the target width for cover images.
        screenWidth = MyUtils.getScreenWidth(context);
        screenHeight = MyUtils.getScreenHeight(context);

        // Stable ids let RecyclerView and the drag library follow an item across moves by its id
        // instead of by its position.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        // The base class runs first so DragItemAdapter can record this row's item id in the
        // holder, which onItemClicked later uses to find the task.
        super.onBindViewHolder(holder, pos);
        // The task may be null here. A null task hides the row and binds nothing else.
        final ProjectTaskModel task = mItemList.get(pos).second;
        if (task == null) {
            holder.item_layout.setVisibility(View.GONE);
            return;
        }
        if (task != null) {
            holder.itemView.setTag(task.getTaskId());
            holder.cb.setChecked(task.isCompleted());
            MyUtils.setTaskOverDeadline(task, context, holder.img2, holder.txt2);

            // Holders are reused, so the cover is hidden first and shown again only when this task
            // has a URL; otherwise a recycled card could keep another task's image.
            holder.imgCover.setVisibility(View.GONE);
            String coverUrl = task.getCoverUrl();
            if (!TextUtils.isEmpty(coverUrl) && context != null) {
                GlideUtils.Companion.loadImage(holder.imgCover,coverUrl,screenWidth, false,0,
                        false, true);
                holder.imgCover.setVisibility(View.VISIBLE);
            }
        }

        // check roleTASK
        int roleTASK = 0;
        // roleTASK stays 0 when no user was loaded, so the task role grants nothing in the checks
        // below.
        if (user != null)
            roleTASK = Permission.getRoleTASK(task, user.getUserId());

        // team roles 6 and 7, or any project role, always show the task
        if (roleTeam == 6 ||
                roleTeam == 7 ||
                roleProject != 0)
            holder.item_layout.setVisibility(View.VISIBLE);
        else {
            // Every non-null path sets item_layout's visibility, which also undoes the GONE left
            // by an earlier null-task bind on a reused holder.
            if (isProjectPublic)
                holder.item_layout.setVisibility(View.VISIBLE);
            else
                holder.item_layout.setVisibility(View.GONE);
        }

        // Edit rights are team role 6 or 7, project role 5, or task role 7, 3 or 2: these enable
        // the checkbox and long press. Without them the checkbox is disabled and long press
        // follows canDragTask.
        if (roleTeam == 6 || roleTeam == 7 ||
                roleProject == 5
                || roleTASK == 7
                || roleTASK == 3
                || roleTASK == 2) {
            holder.cb.setEnabled(true);
            holder.item_layout.setLongClickable(true);
        }else {
            holder.cb.setEnabled(false);
            holder.item_layout.setLongClickable(canDragTask);
        }

        // The menu icon uses the same rule minus task role 2, so a role-2 user can tick the box
        // but gets no menu; INVISIBLE keeps the icon's space so the row does not shift.
        if (roleTeam == 6 ||
                roleTeam == 7 ||
                roleProject == 5
                || roleTASK == 7
                || roleTASK == 3)
            holder.img.setVisibility(View.VISIBLE);
        else
            holder.img.setVisibility(View.INVISIBLE);

        // Both branches set a color, so a recycled card never keeps the yellow of a previously
        // pinned task.
        if (task.isPin()) {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.material_yellow_100));
        } else {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        holder.text.setText(task.getTaskName());
        holder.txt1.setText(task.getAssignedUserName());
        // The person icon shows only beside a non-empty assignee name; an empty name leaves txt1
        // blank.
        if (!TextUtils.isEmpty(task.getAssignedUserName())) {
            holder.img1.setVisibility(View.VISIBLE);
        } else
            holder.img1.setVisibility(View.GONE);

        String deadline = MyUtils.formatDatetoDate(task.getStartDateUnix(), task.getDueDateUnix());
        holder.txt2.setText(deadline);
        holder.txt3.setText(task.getAttachmentCount() + "");
        holder.txt4.setText(task.getCommentCount() + "");
        // Shows done over total, e.g. 2 of 5 subtasks finished gives "2/5".
        holder.txt5.setText(task.getCompletedSubTaskCount() + "/" + task.getSubTaskCount());

        // deadline
        if (task.getDueDateUnix() > 0) {
            holder.img2.setVisibility(View.VISIBLE);
            holder.txt2.setVisibility(View.VISIBLE);
        } else {
            holder.img2.setVisibility(View.GONE);
            holder.txt2.setVisibility(View.GONE);
        }

        // attachment
        if (task.getAttachmentCount() > 0) {
            holder.img3.setVisibility(View.VISIBLE);
            holder.txt3.setVisibility(View.VISIBLE);
        } else {
            holder.img3.setVisibility(View.GONE);
            holder.txt3.setVisibility(View.GONE);
        }

        // comment
        if (task.getCommentCount() > 0) {
            holder.img4.setVisibility(View.VISIBLE);
            holder.txt4.setVisibility(View.VISIBLE);
        } else {
            holder.img4.setVisibility(View.GONE);
            holder.txt4.setVisibility(View.GONE);
        }

        // subtask
        if (task.getSubTaskCount() > 0) {
            holder.img5.setVisibility(View.VISIBLE);
            holder.txt5.setVisibility(View.VISIBLE);
        } else {
            holder.img5.setVisibility(View.GONE);
            holder.txt5.setVisibility(View.GONE);
        }

        // Clears all seven label stripes first, because a reused holder may still show colors from
        // a task that had more labels.
        for (int i = 0; i < holder.idColor.length; i++) {
            holder.viewColor[i].setBackgroundColor(Color.TRANSPARENT);
        }
        List<String> labelColors = task.getLabelColors();
        int size_labels = labelColors.size();
        if (size_labels > 0) {
            for (int i = 0; i < size_labels; i++) {
                try {
                    // Each entry goes through Color.parseColor; a string it rejects throws, the
                    // exception is logged, and that stripe stays transparent.
                    holder.viewColor[i].setBackgroundColor(Color.parseColor(labelColors.get(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops after the last stripe, so at most seven labels are drawn: with nine
                // labels, indexes 7 and 8 are skipped.
                if (i == holder.viewColor.length - 1)
                    break;
            }
        }

        // A new listener is set on every bind and captures this bind's task, so a recycled holder
        // does not act on an older task.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(context, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.update:
                                updateTask(task);
                                break;
                            case R.id.pin:
                            // Pin and unpin both go to the same toggle; which of the two items
                            // exists depends on the menu inflated below.
                            case R.id.unpin:
                                updatePinTask(task);
                                break;
                            case R.id.delete:
                                confirmDelete(task);
                                break;
                        }
                        return true;
                    }
                });
                // The menu is chosen at click time from the task's current pin flag.
                if (task.isPin())
                    menu.inflate(R.menu.menu_task_unpin);
                else
                    menu.inflate(R.menu.menu_task);
                menu.show();
            }
        });

        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing changes locally; only a notice is shown.
                if (MyUtils.checkInternetConnection(context)) {
                    // The holder's current adapter position is read at click time, so it still
                    // matches this task after a drag. An unknown position is ignored.
                    final int curPos = holder.getAdapterPosition();
                    if (mItemList != null && curPos >= 0 && curPos < mItemList.size()) {
                        // A click asks for the opposite of the stored state.
                        final boolean isChecked = !task.isCompleted();

                        if (isChecked) {
                            // Completing with unfinished subtasks, e.g. 2 of 5 done, asks for
                            // confirmation first; with 5 of 5, or 0 of 0 when there are no
                            // subtasks, the task completes at once.
                            boolean check_all_subtask = task.getCompletedSubTaskCount() == task.getSubTaskCount();

                            if (!check_all_subtask) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(R.string.confirm_completed_all_subtask);
                                builder.setCancelable(false);
                                builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        // Agreeing marks the task done and sets its finished
                                        // subtask count to the total, so the card then shows 5/5.
                                        // The server call runs on the thread pool and the row is
                                        // redrawn from the model without waiting for the reply.
                                        task.setCompleted(isChecked);
                                        task.setCompletedSubTaskCount(task.getSubTaskCount());
                                        mItemList.get(curPos).second.setCompleted(isChecked);
                                        new UpdateTaskComplete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
                                        notifyItemChanged(curPos);
                                    }
                                });
                                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The CheckBox has already ticked itself on click, so
                                        // declining unticks it to match the unchanged model.
                                        holder.cb.setChecked(false);
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            } else {
                                task.setCompleted(isChecked);
                                task.setCompletedSubTaskCount(task.getSubTaskCount());
                                mItemList.get(curPos).second.setCompleted(isChecked);
                                new UpdateTaskComplete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
                                notifyItemChanged(curPos);
                            }
                        } else {
                            // Reopening a task only clears the flag; the finished subtask count is
                            // left as it was.
                            task.setCompleted(isChecked);
                            mItemList.get(curPos).second.setCompleted(isChecked);
                            new UpdateTaskComplete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
                            notifyItemChanged(curPos);
                        }
                    }
                } else
                    MyUtils.showThongBao(context);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The pair's first value is the stable id; it has to be unique in the list for drag
        // tracking and for the lookup in onItemClicked.
        return mItemList.get(position).first;
    }

    /**
     * Opens the detail screen with the task and the project's members as extras. Any exception
     * while building or starting the intent is logged and swallowed, and then nothing opens;
     * without a connection only a notice is shown.
     */
    private void updateTask(ProjectTaskModel projectTaskModel) {
        if (MyUtils.checkInternetConnection(context)) {
            try {
                Intent intent = new Intent(context, MH09_Task_Detail_Activity.class);
                intent.putExtra("PROJECT_TASK_MODEL", projectTaskModel);
                intent.putExtra("LIST_PROJECT_MEMBER_MODEL", projectModel.getMembers());
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            MyUtils.showThongBao(context);
    }

    /**
     * Asks for confirmation before deleting; only the OK button reaches deleteTask.
     */
    private void confirmDelete(final ProjectTaskModel projectTaskModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.notify));
        builder.setMessage(context.getResources().getString(R.string.task_delete_notify));
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                deleteTask(projectTaskModel);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void deleteTask(final ProjectTaskModel projectTaskModel) {
        if (MyUtils.checkInternetConnection(context)) {
            // Only one delete runs at a time: a request made while the previous job is still
            // pending or running is dropped without notice.
            if (deleteTask == null) {
                deleteTask = new DeleteTask();
                deleteTask.execute(projectTaskModel);
            } else if (deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
                deleteTask = new DeleteTask();
                deleteTask.execute(projectTaskModel);
            }
        } else
            MyUtils.showThongBao(context);
    }

    /**
     * Sends the task's id and current completion flag. It runs on the thread pool, so several
     * updates can run side by side; there is no onPostExecute step.
     */
    private class UpdateTaskComplete extends AsyncTask<ProjectTaskModel, Void, ReturnResult> {

        @Override
        protected ReturnResult doInBackground(ProjectTaskModel... param) {
            ProjectTaskModel projectTaskModel = param[0];
            return new WebServices(context).UpdateTaskIsComplete(projectTaskModel.getTaskId(), projectTaskModel.isCompleted());
        }
    }

    private class DeleteTask extends AsyncTask<ProjectTaskModel, Void, ReturnResult> {

        ProgressDialog dialog;
        ProjectTaskModel currentTask;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blocking progress dialog with empty title and text stays up while the request
            // runs; onPostExecute dismisses it.
            dialog = ProgressDialog.show(context, "", "");
        }

        @Override
        protected ReturnResult doInBackground(ProjectTaskModel... params) {
            WebServices w = new WebServices(context);
            // Kept so onPostExecute can put the deleted task into the broadcast.
            currentTask = params[0];
            return w.DeleteTask(params[0].getTaskId());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            dialog.dismiss();

            // A null result is treated as the server not being reached; a non-zero error code
            // shows the server's own message.
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    MyUtils.showToast(context, R.string.delete_success);
                    // send task to delete
                    Intent intentUpdateTask = new Intent("ACTION_DELETE_TASK_MODEL");
                    // The adapter does not remove the row itself; it only broadcasts the deleted
                    // task.
                    intentUpdateTask.putExtra("PROJECT_TASK_MODEL", currentTask);
                    context.sendBroadcast(intentUpdateTask);
                } else {
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class PinTask extends AsyncTask<ProjectTaskModel, Void, ReturnResult> {

        ProgressDialog dialog;
        ProjectTaskModel task;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", "");
        }

        @Override
        protected ReturnResult doInBackground(ProjectTaskModel... params) {
            WebServices w = new WebServices(context);
            task = params[0];
            // The pin flag is flipped on the passed model before the request, so both the request
            // and the broadcast carry the new state.
            task.setPin(!task.isPin());
            return w.UpdateTaskIsPin(task.getTaskId(), task.isPin());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            dialog.dismiss();

            if (result != null) {
                if (result.getErrorCode() == 0) {
                    // send task to update
                    Intent intentUpdateTask = new Intent("ACTION_UPDATE_TASK_MODEL");
                    // This extra marks the update as a pin change.
                    intentUpdateTask.putExtra("ACTION_UPDATE_TASK_MODEL_HAS_PIN", true);
                    intentUpdateTask.putExtra("PROJECT_TASK_MODEL", task);
                    context.sendBroadcast(intentUpdateTask);
                } else {
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void updatePinTask(final ProjectTaskModel projectTaskModel) {
        if (MyUtils.checkInternetConnection(context)) {
            // Same one-at-a-time rule as deleteTask: a pin request made while the previous one is
            // unfinished is dropped.
            if (pinTask == null) {
                pinTask = new PinTask();
                pinTask.execute(projectTaskModel);
            } else if (pinTask.getStatus() == AsyncTask.Status.FINISHED) {
                pinTask = new PinTask();
                pinTask.execute(projectTaskModel);
            }
        } else
            MyUtils.showThongBao(context);
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public View[] viewColor;
        /**
         * Seven label stripe ids; this length caps how many labels onBindViewHolder can draw.
         */
        public int[] idColor = new int[] {
                R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6, R.id.color7
        };
        public RobotoTextView txt1, txt2, txt3, txt4, txt5;
        public ImageView img, img1, img2, img3, img4, img5;
        public TextView text1;
        public RobotoTextView text;
        public LinearLayout linearContent;
        public LinearLayout linear1;
        public CardView card;
        public FrameLayout item_layout;
        public CheckBox cb;
        public MyImageViewFollowWidth imgCover;

        public ViewHolder(final View itemView) {
            // The grab view id and the long-press flag tell the base holder how this row starts a
            // drag.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            card = itemView.findViewById(R.id.card);
            item_layout = itemView.findViewById(R.id.item_layout);
            linear1 = itemView.findViewById(R.id.linear1);
            cb = itemView.findViewById(R.id.cb);
            text = itemView.findViewById(R.id.text);
            img = itemView.findViewById(R.id.imgMenu);
            img1 = itemView.findViewById(R.id.img1);
            txt1 = itemView.findViewById(R.id.txt1);
            img2 = itemView.findViewById(R.id.img2);
            txt2 = itemView.findViewById(R.id.txt2);
            img3 = itemView.findViewById(R.id.img3);
            txt3 = itemView.findViewById(R.id.txt3);
            img4 = itemView.findViewById(R.id.img4);
            txt4 = itemView.findViewById(R.id.txt4);
            img5 = itemView.findViewById(R.id.img5);
            txt5 = itemView.findViewById(R.id.txt5);
            imgCover = itemView.findViewById(R.id.imgCover);
            viewColor = new View[idColor.length];
            for (int i = 0; i < idColor.length; i++) {
                viewColor[i] = itemView.findViewById(idColor[i]);
                // Stripes start transparent until a bind paints them.
                viewColor[i].setBackgroundResource(R.color.transparent);
            }
        }

        @Override
        public void onItemClicked(View view) {
            // mItemId is the id the base adapter bound to this holder. The task is found by id
            // rather than by position, so a click after reordering still opens the right task; if
            // no pair has that id, nothing happens.
            long id = mItemId;
            if (mItemList != null && mItemList.size() > 0) {
                ProjectTaskModel projectTaskModel = null;
                for (int i = 0; i < mItemList.size(); i++) {
                    // first is unboxed for the comparison, so the ids are compared by value, not
                    // by object.
                    if (mItemList.get(i).first == id) {
                        projectTaskModel = mItemList.get(i).second;
                        break;
                    }
                }
                if (projectTaskModel != null)
                    updateTask(projectTaskModel);
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true reports the long press as handled.
            return true;
        }
    }
}
