/*
 * Shows one task's detail screen, with its comments, attached files, subtasks, a reply bar and the
 * user's location for check-in comments. Network work runs in AsyncTask subclasses, and each
 * applies its result on the UI thread only while isLive() holds. modifyTask and checkPermission
 * start a new task only when none exists or the previous one has finished, so repeated taps never
 * stack requests. A pending ScrollToTarget is handled by checkScrollToSubTask,
 * checkScrollToComment and checkScrollToFile once the matching views hold data, and each clears
 * the field after scrolling. The location code reads the last known fix, falls back to a one-shot
 * high-accuracy request, and keeps the coordinates as strings.
 */
package fensatec.myxteam.activities;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.chat.Deeplink;
import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.notify.ScrollToTarget;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.RegexUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.util.ArrayList;

/**
 * The activity is its own click listener and receives emoji grid clicks and emoji backspace events
 * from the emoji fragments.
 */
public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener
{
    AlertDialog dialog;
    /**
     * The activity itself, kept so inner tasks, listeners and MyUtils helpers can use it as a
     * Context.
     */
    private AppCompatActivity context = this;
    /**
     * title and description are sent to the server unchanged by UpdateTask.
     */
    private String title = "";
    private String description = "";
    private RobotoEditText txtSubtaskName;
    /**
     * Compared with a comment's author id to decide which actions the comment bottom sheet offers.
     */
    private long userId = 0;
    private FusedLocationProviderClient mFusedLocationClient;

    private ImageView imgLocation;

    private EmojiconEditText txtComment;
    private LinearLayout list1;

    /**
     * The id whose comments GetCommentTask fetches.
     */
    private long taskId = 0;
    /**
     * When true, the delete action is offered on every comment, not only on the current user's
     * own.
     */
    private boolean isCanDelete = false;

    private RecyclerView rvComment;
    private RecyclerView rvAttachFile;
    private CheckBox checkBox1;

    /**
     * Sent as the assignee by UpdateTask.
     */
    private long assigneeId = 0;

    @BindView(R.id.btnShow)
    Button btnShow;

    private RobotoTextView txtGroup2;

    /**
     * scrollToSubTask treats the index found in this list as the child index inside list1, so both
     * must stay in the same order.
     */
    private ArrayList<TaskModel> subtasks = new ArrayList<TaskModel>();
    private ProjectTaskModel taskSelected;

    private MH09_Task_Detail_Comment_Adapter commentAdapter;
    /**
     * Both date strings are parsed with the pattern dd/MM/yyyy into seconds when UpdateTask runs.
     */
    private String startDateString;
    private String dueDateString;
    /**
     * Pending request to scroll to a subtask, comment or file; each check method sets it to null
     * once it has scrolled.
     */
    private ScrollToTarget scrollToTarget;
    private WebServices services;
    private GetCommentTask getCommentTask;
    private ImageView imgGroup3;
    private RobotoTextView txtGroup3;
    /**
     * Set when a location send was requested before a fix was known; initLocation clears it and
     * replays the location button click.
     */
    private boolean isClickSendLocation;
    /**
     * initLocation resets this to zero just before it replays the location click.
     */
    private long lastClick;
    private UpdateTask updateTask;
    FloatingActionMenu fMenu;
    @BindView(R.id.relativeRely) RelativeLayout relativeRely;
    @BindView(R.id.txtReply1) TextView txtReply1;
    @BindView(R.id.txtReply2) TextView txtReply2;
    @BindView(R.id.imgReplyClose) ImageView imgReplyClose;
    /**
     * The comment being replied to, set by setReplyUI; null means the reply bar is not in use.
     */
    TaskCommentModel replyToComment;
    /**
     * When true, pressing back also opens the work chat through Deeplink.
     */
    private boolean isFromDeeplink;
    private CheckPermissionTask checkPermissionTask;
    private MH09_Task_Detail_Attach_Files_Adapter adapterAttachFiles;

    /**
     * On API 21 to 24 (LOLLIPOP up to, but not including, N_MR1), the night-mode bits are cleared
     * before the override is applied. On other versions the configuration passes through
     * untouched.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1)
        {
            // Masking with the inverse of UI_MODE_NIGHT_MASK sets only the night bits to zero
            // (UI_MODE_NIGHT_UNDEFINED) and keeps the UI mode type bits as they were.
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    private NestedScrollView scrollView;

    /**
     * Starts a CheckPermissionTask only when none has been created or the last one is FINISHED, so
     * a pending or running one is left alone. With no connection, MyUtils.showThongBao is shown
     * instead.
     */
    private void checkPermission()
    {
        if (MyUtils.checkInternetConnection(context))
        {
            if (checkPermissionTask == null)
            {
                checkPermissionTask = new CheckPermissionTask();
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting in the default serial queue.
                checkPermissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else if (checkPermissionTask.getStatus() == AsyncTask.Status.FINISHED)
            {
                checkPermissionTask = new CheckPermissionTask();
                checkPermissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        else
        {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Sends the task's current title, description, assignee, dates and completion state to the
     * server. On success it broadcasts the returned model.
     */
    private class UpdateTask extends AsyncTask<Void, Void, ReturnResult>
    {
        private boolean isChecked = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgress();
            // The checkbox is read here on the UI thread, because doInBackground runs on a worker
            // thread and must not touch views.
            this.isChecked = checkBox1.isChecked();
        }

        @Override
        protected ReturnResult doInBackground(Void... params)
        {
            // Stays null when no task is selected, and onPostExecute then shows the same "cannot
            // reach server" toast as for a network failure.
            ReturnResult r = null;
            if (taskSelected != null)
            {
                long start = MyUtils.parseDateLongSecond(startDateString, "dd/MM/yyyy");
                long due = MyUtils.parseDateLongSecond(dueDateString, "dd/MM/yyyy");
                r = services.UpdateTask(taskSelected.getTaskId(), taskSelected.getSectionId(), title, description,
                        assigneeId, start, due, isChecked);
            }
            return r;
        }

        @Override
        protected void onPostExecute(ReturnResult result)
        {
            super.onPostExecute(result);
            // Once the activity is no longer live, the result is dropped and the progress is not
            // closed here.
            if (isLive())
            {
                closeProgress();
                if (result != null)
                {
                    // An error code of 0 means success, and the data is then cast to TaskModel.
                    // Any other code shows the server's message, or nothing if that message is
                    // empty.
                    if (result.getErrorCode() == 0)
                    {
                        updateWidget();
                        TaskModel addedTask = (TaskModel) result.getData();
                        ProjectTaskModel model = MyUtils.convertTaskModel(addedTask);
                        updateUI(model);
                    }
                    else
                    {
                        if (!TextUtils.isEmpty(result.getErrorMessage()))
                        {
                            MyUtils.showAlertDialog(context, result.getErrorMessage());
                        }
                    }
                }
                else
                {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Announces the updated model through the ACTION_UPDATE_TASK_MODEL broadcast, with the model
     * under the PROJECT_TASK_MODEL extra; a null model sends nothing.
     */
    private void updateUI(ProjectTaskModel task)
    {
        if (task != null)
        {
            Intent intent = new Intent("ACTION_UPDATE_TASK_MODEL");
            intent.putExtra("PROJECT_TASK_MODEL", task);
            sendBroadcast(intent);
        }
    }

    /**
     * Each call creates a fresh GetCommentTask without checking the previous one. execute() queues
     * it on AsyncTask's default serial executor, unlike the thread-pool tasks above.
     */
    private void getCommentList(long replyToId)
    {
        getCommentTask = new GetCommentTask(replyToId);
        getCommentTask.execute();
    }

    /**
     * Opens a sheet of comment actions: linear1 edits, linear2 copies, linear3 deletes and linear4
     * only closes. Edit appears only for the user's own comments, and delete appears for those or
     * when isCanDelete is set.
     */
    public void showBottomSheetDialogFragment(final TaskCommentModel comment)
    {
        final View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();

        LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.linear1);
        LinearLayout linear2 = (LinearLayout) view.findViewById(R.id.linear2);
        LinearLayout linear3 = (LinearLayout) view.findViewById(R.id.linear3);
        LinearLayout linear4 = (LinearLayout) view.findViewById(R.id.linear4);

        // Example: with isCanDelete false, another user's comment hides delete, while the user's
        // own comment shows both edit and delete.
        if (isCanDelete || comment.getUserId() == userId)
        {
            linear3.setVisibility(View.VISIBLE);
        }
        else
        {
            linear3.setVisibility(View.GONE);
        }

        if (comment.getUserId() == userId)
        {
            linear1.setVisibility(View.VISIBLE);
        }
        else
        {
            linear1.setVisibility(View.GONE);
        }

        // This runs after the owner check so it overrides it: a location comment never offers edit
        // or copy, even to its author, but may still offer delete.
        if (RegexUtils.isLatLong(comment.getContent()))
        {
            linear1.setVisibility(View.GONE);
            linear2.setVisibility(View.GONE);
        }

        linear1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // Focus is taken off the subtask name field before editing begins.
                txtSubtaskName.clearFocus();
                editComment(comment);
            }
        });

        linear2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                MyUtils.copy(context, comment.getContent());
                MyUtils.showToast(context, R.string.copied);
            }
        });

        linear3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // Removing the comment is left to the adapter; the sheet only dismisses and
                // forwards the comment.
                commentAdapter.deleteComment(comment);
            }
        });

        linear4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the work chat only when the screen was reached through a deep link.
     */
    private void openWorkchat()
    {
        if (isFromDeeplink)
        {
            Deeplink.openWorkChat(context, null);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling runs first, then the work chat opens on top.
        super.onBackPressed();
        openWorkchat();
    }

    /**
     * lat and lon stay null until the first fix arrives, and a null Location leaves the previous
     * values in place.
     */
    private String lat;
    private String lon;
    private void setLocation(Location location)
    {
        if (location != null)
        {
            lat = Double.toString(location.getLatitude());
            lon = Double.toString(location.getLongitude());
        }
    }

    /**
     * Returns true if either fine or coarse location is granted. Below API 23 it is always true,
     * since permissions there are granted at install time.
     */
    private boolean isCanAccessLocation()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for both location permissions only when neither is granted. Request code 222 identifies
     * this request in the permission result callback.
     */
    private void requestLocation()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 222);
            }
        }
    }

    /**
     * Reads the last known location when access is allowed. A null fix falls back to
     * requestNewLocationData, and a real fix is stored and may replay a pending send.
     */
    private void initLocation()
    {
        if (isCanAccessLocation())
        {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            // getResult throws when the location task failed, so any exception
                            // here is only logged and no location is set.
                            try
                            {
                                if (isLive())
                                {
                                    if (task != null)
                                    {
                                        Location location = task.getResult();
                                        if (location == null)
                                        {
                                            requestNewLocationData();
                                        }
                                        else
                                        {
                                            setLocation(location);
                                            // A send requested before a fix existed is replayed
                                            // now by clicking the location button again.
                                            if (isClickSendLocation)
                                            {
                                                isClickSendLocation = false;
                                                // The timestamp is zeroed before the replayed click
                                                // is performed.
                                                lastClick = 0l;
                                                imgLocation.performClick();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Asks for exactly one high-accuracy fix with zero intervals, so it arrives as soon as
     * available; this also replaces mFusedLocationClient with a new client.
     */
    private void requestNewLocationData()
    {
        // Initializing LocationRequest
        // object with appropriate methods
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        // Limiting to one update stops delivery after the first fix, so there is nothing to remove
        // afterwards.
        mLocationRequest.setNumUpdates(1);

        // setting LocationRequest
        // on FusedLocationClient
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates go to mLocationCallback on the calling thread's looper, so this must be called
        // from a thread that has one, such as the UI thread.
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                Looper.myLooper()
        );
    }

    private LocationCallback mLocationCallback;
    private boolean isShowAll;

    /**
     * Uses the same single-instance guard as checkPermission. The offline notice is shown only
     * while the activity is live.
     */
    private void modifyTask()
    {
        if (MyUtils.checkInternetConnection(context))
        {
            if (updateTask == null)
            {
                updateTask = new UpdateTask();
                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else if (updateTask.getStatus() == AsyncTask.Status.FINISHED)
            {
                updateTask = new UpdateTask();
                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        else
        {
            if (isLive())
            {
                MyUtils.showThongBao(context);
            }
        }
    }

    /**
     * Parses the id, finds its index in subtasks, then scrolls to list1's child at that index and
     * plays the fade animator on it. scrollToTarget is cleared only when that child exists.
     */
    private void scrollToSubTask(String targetId)
    {
        if (!TextUtils.isEmpty(targetId))
        {
            try
            {
                long subTargetId = Long.parseLong(targetId);
                if (subtasks != null && subtasks.size() > 0)
                {
                    int position = findPositionInSubTaskList(subTargetId);
                    if (position >= 0)
                    {
                        // Guards against the index running ahead of the inflated children, for
                        // example an index of 5 while list1 has only 3 children.
                        if (list1 != null && list1.getChildCount() > position)
                        {
                            View view = list1.getChildAt(position);
                            int x = (int) view.getX();
                            int y = (int) view.getY();
                            scrollView.smoothScrollTo(x, y);
                            AnimatorSet fade = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.fade);
                            fade.setTarget(view);
                            fade.start();
                            scrollToTarget = null;
                        }
                    }
                }
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles only SUBTASK targets, compared case-insensitively. The scroll is posted to list1 so
     * that it runs after the pending layout pass gives the children their positions.
     */
    private void checkScrollToSubTask()
    {
        if (scrollToTarget != null)
        {
            final String targetId = scrollToTarget.getSubTargetId();
            if (scrollToTarget.getSubTargetType().equalsIgnoreCase("SUBTASK"))
            {
                list1.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToSubTask(targetId);
                    }
                });
            }
        }
    }

    /**
     * Handles COMMENT targets in two steps: it scrolls first to the top of rvComment, then, when
     * the adapter reports the height for the target row, it scrolls to that top plus the height
     * and animates the row.
     */
    private void checkScrollToComment()
    {
        if (scrollToTarget != null)
        {
            final String targetId = scrollToTarget.getSubTargetId();
            if (scrollToTarget.getSubTargetType().equalsIgnoreCase("COMMENT"))
            {
                rvComment.post(new Runnable() {
                    @Override
                    public void run() {
                        if (commentAdapter != null)
                        {
                            // The list's top is captured before the callback, so the second scroll
                            // offsets from the same origin.
                            final float y = rvComment.getY();
                            commentAdapter.listenHeightChange(targetId, new MH09_Task_Detail_Comment_Adapter.WhenHaveHeightFirstItem() {
                                @Override
                                public void alreadyHeight(int height) {
                                    scrollView.smoothScrollTo(0, (int)(y + height));
                                    commentAdapter.animateRow(targetId);
                                    scrollToTarget = null;
                                }
                            });
                            scrollView.smoothScrollTo(0, (int)y);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles FILE targets: it scrolls the outer view to the file list, scrolls the list to the
     * row and animates it. Unlike subtasks, the target is cleared even when the id is not found.
     */
    private void checkScrollToFile()
    {
        if (scrollToTarget != null)
        {
            final String targetId = scrollToTarget.getSubTargetId();
            if (scrollToTarget.getSubTargetType().equalsIgnoreCase("FILE"))
            {
                rvAttachFile.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapterAttachFiles != null)
                        {
                            int position = adapterAttachFiles.findPositionById(targetId);
                            if (position >= 0)
                            {
                                float y = rvAttachFile.getY();
                                scrollView.smoothScrollTo(0, (int) y);
                                rvAttachFile.smoothScrollToPosition(position);
                                adapterAttachFiles.animatePosition(position);
                            }
                            scrollToTarget = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation, then passes every file the adapter reports as selected to deleteFile.
     * Cancel only dismisses.
     */
    private void deleteAll()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.notify));
        builder.setMessage(getResources().getString(R.string.files_delete_notify));
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                if (adapterAttachFiles != null)
                {
                    ArrayList<TaskAttachFileModel> models = adapterAttachFiles.getListSelected();
                    deleteFile(models);
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A non-null comment enters reply mode: the floating menu is hidden, the reply bar shows the
     * author and a preview, and the comment box gets focus and the keyboard. null restores the
     * menu and hides the bar.
     */
    private void setReplyUI(final TaskCommentModel model)
    {
        replyToComment = model;
        if (model != null)
        {
            fMenu.hideMenu(false);
            fMenu.setVisibility(View.GONE);
            relativeRely.setVisibility(View.VISIBLE);
            // The close button only hides the bar and brings back the menu.
            imgReplyClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relativeRely.setVisibility(View.GONE);
                    fMenu.hideMenu(false);
                    fMenu.setVisibility(View.VISIBLE);
                }
            });
            txtReply1.setText(model.getUserName());
            // A location comment is previewed as a fixed check-in label instead of its raw
            // coordinates.
            if (RegexUtils.isLatLong(model.getContent()))
            {
                txtReply2.setText(R.string.location_checkin);
            }
            else
            {
                // Mentions are converted by MyUtils.parseMention and the result is rendered as
                // HTML.
                String content = MyUtils.parseMention(model.getContent());
                txtReply2.setText(Html.fromHtml(content));
            }
            txtComment.requestFocus();
            MyUtils.showKeyboard(this);
        }
        else
        {
            relativeRely.setVisibility(View.GONE);
            fMenu.hideMenu(false);
            fMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the file section header with the adapter's item count and shows btnShow only when the
     * adapter hides some items. Example: with 7 files, 3 hidden and isShowAll false, the header
     * ends in "(7)" and the button shows the show-all text formatted with 3.
     */
    private void initButtonShow()
    {
        if (adapterAttachFiles != null)
        {
            String area2 = getString(R.string.file_attach) + " (" + adapterAttachFiles.getNumberItem() + ")";
            txtGroup2.setText(area2);
            int number = adapterAttachFiles.getItemHide();
            if (number > 0)
            {
                btnShow.setVisibility(View.VISIBLE);
                if (isShowAll)
                {
                    btnShow.setText(getString(R.string.hide_files));
                }
                else
                {
                    btnShow.setText(getString(R.string.show_all, number));
                }
                // The adapter is told the current mode each time, so its visible rows match the
                // button text.
                adapterAttachFiles.showAll(isShowAll);

            }
            else
            {
                btnShow.setVisibility(View.GONE);
            }
        }
        else
        {
            btnShow.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the size in megabytes into the limit message, and skips it once the activity is
     * finishing.
     */
    private void showNotifyLimitUpload(int mbSize)
    {
        if (context != null && !isFinishing())
        {
            String message = String.format(getResources().getString(R.string.limit_size_notify), mbSize);
            MyUtils.showThongBaoWithMessage(context, message, false);
        }
    }

    /**
     * Fetches the comments of taskId for the given replyToId. A missing connection or a failed
     * call yields null, and that is ignored without any message.
     */
    private class GetCommentTask extends AsyncTask<Void, Void, ReturnResult>
    {
        long replyToId;
        public GetCommentTask(long id)
        {
            replyToId = id;
        }
        @Override
        protected ReturnResult doInBackground(Void... params)
        {
            ReturnResult r = null;
            // Connectivity is checked on the worker thread, so an offline device returns null
            // without calling the service.
            if (MyUtils.checkInternetConnection(context))
            {
                r = services.GetCommentList(taskId, true, replyToId);
            }
            return r;
        }

        @Override
        protected void onPostExecute(ReturnResult result)
        {
            super.onPostExecute(result);
            if (isLive() && result != null)
            {
                if (result.getErrorCode() == 0)
                {
                    if (result.getData() != null)
                    {
                        ArrayList<TaskCommentModel> comments = (ArrayList<TaskCommentModel>) result.getData();
                        // A non-empty list goes into the adapter, and only then is a comment
                        // target checked, because the rows must exist first. An empty list hides
                        // the comment section's icon and title.
                        if (comments != null && comments.size() > 0)
                        {
                            commentAdapter.addAll(comments);
                            checkScrollToComment();
                        }
                        else
                        {
                            imgGroup3.setVisibility(View.GONE);
                            txtGroup3.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    private void createCommentList()
    {

    }

    private void showCustomRepeat(final TextView txt)
    {

    }

}
