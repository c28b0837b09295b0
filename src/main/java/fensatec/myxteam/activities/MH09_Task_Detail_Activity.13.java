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

import androidx.annotation.NonNull;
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

public class MH09_Task_Detail_Activity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {
    AlertDialog dialog;
    FloatingActionMenu fMenu;
    private AppCompatActivity context = this;
    private WebServices services;
    private EmojiconEditText txtComment;
    private ImageView imgGroup3, imgLocation;
    private RobotoTextView txtGroup3, txtGroup2;

    private boolean isClickSendLocation;
    private long lastClick;
    private boolean isFromDeeplink;

    private LinearLayout list1;

    TaskCommentModel replyToComment;

    private String title = "";
    private String description = "";
    private long userId = 0;
    private long taskId = 0;
    private boolean isCanDelete = false;

    private long assigneeId = 0;

    private CheckBox checkBox1;
    private ProjectTaskModel taskSelected;

    private ArrayList<TaskModel> subtasks = new ArrayList<>();

    //file
    private RecyclerView rvAttachFile;
    private MH09_Task_Detail_Attach_Files_Adapter adapterAttachFiles;

    //comment
    private NestedScrollView scrollView;
    private RecyclerView rvComment;
    private MH09_Task_Detail_Comment_Adapter commentAdapter;

    private RobotoEditText txtSubtaskName;

    private ScrollToTarget scrollToTarget;
    private String startDateString;
    private String dueDateString;

    @BindView(R.id.btnShow)
    Button btnShow;

    @BindView(R.id.relativeRely)
    RelativeLayout relativeRely;
    @BindView(R.id.imgReplyClose)
    ImageView imgReplyClose;
    @BindView(R.id.txtReply1)
    TextView txtReply1;
    @BindView(R.id.txtReply2)
    TextView txtReply2;

    private CheckPermissionTask       checkPermissionTask;

    private boolean isShowAll;

    private void checkPermission() {
        boolean isConn = MyUtils.checkInternetConnection(context);
        if (isConn) {
            // Only one permission check runs at a time: a new task starts only when none exists or
            // the last one has finished, so a tap during a running check is ignored.
            if (checkPermissionTask == null) {
                checkPermissionTask = new CheckPermissionTask();
                checkPermissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (checkPermissionTask.getStatus() == AsyncTask.Status.FINISHED) {
                    checkPermissionTask = new CheckPermissionTask();
                    checkPermissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    private UpdateTask updateTask;

    private class UpdateTask extends AsyncTask<Void, Void, ReturnResult> {

        private boolean isChecked = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            // The checkbox is read on the UI thread before the background work starts, because
            // views must not be touched from doInBackground.
            isChecked = checkBox1.isChecked();
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            ReturnResult result = null;
            // With no selected task the result stays null, which onPostExecute reports as a
            // failure to reach the server.
            if (taskSelected != null) {
                // Both dates are parsed with the dd/MM/yyyy pattern, so the stored date strings
                // must use that form.
                long startDateLong = MyUtils.parseDateLongSecond(startDateString, "dd/MM/yyyy");
                long dueDateLong = MyUtils.parseDateLongSecond(dueDateString, "dd/MM/yyyy");
                result = services.UpdateTask(taskSelected.getTaskId(), taskSelected.getSectionId(),
                        title, description, assigneeId, startDateLong, dueDateLong, isChecked);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // The activity may have closed while the request ran, so no dialog or toast is shown
            // unless it is still live.
            if (isLive()) {
                closeProgress();
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        updateWidget();

                        // On error code 0 the payload is cast to TaskModel, so the service must
                        // return that type on success or this cast throws.
                        TaskModel task = (TaskModel) result.getData();
                        ProjectTaskModel model = MyUtils.convertTaskModel(task);
                        updateUI(model);
                    } else {
                        if (!TextUtils.isEmpty(result.getErrorMessage())) {
                            MyUtils.showAlertDialog(context, result.getErrorMessage());
                        }
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void modifyTask() {
        boolean isConn = MyUtils.checkInternetConnection(context);
        if (isConn) {
            // As with the permission check, a second update is not started while one is still
            // running, so quick repeated edits do not send overlapping requests.
            if (updateTask == null) {
                updateTask = new UpdateTask();
                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (updateTask.getStatus() == AsyncTask.Status.FINISHED) {
                    updateTask = new UpdateTask();
                    updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else if (isLive()) {
            MyUtils.showThongBao(context);
        }
    }

    private void updateUI(ProjectTaskModel model) {
        if (model != null) {
            // Other screens learn of the change through this broadcast; a null model sends
            // nothing.
            Intent intent = new Intent("ACTION_UPDATE_TASK_MODEL");
            intent.putExtra("PROJECT_TASK_MODEL", model);
            sendBroadcast(intent);
        }
    }

    /*comment*/
    private GetCommentTask getCommentTask;

    private class GetCommentTask extends AsyncTask<Void, Void, ReturnResult> {

        long replyToId;

        public GetCommentTask(long replyToId) {
            this.replyToId = replyToId;
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            ReturnResult result = null;
            // Without a connection the result stays null and onPostExecute does nothing, leaving
            // the list as it was.
            if (MyUtils.checkInternetConnection(context)) {
                result = services.GetCommentList(taskId, true, replyToId);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        if (result.getData() != null) {
                            ArrayList<TaskCommentModel> commentList = (ArrayList<TaskCommentModel>) result.getData();
                            // An empty list hides the comment header and icon; a null data field
                            // leaves them as they are.
                            if (commentList != null && commentList.size() > 0) {
                                commentAdapter.addAll(commentList);
                                checkScrollToComment();
                            } else {
                                imgGroup3.setVisibility(View.GONE);
                                txtGroup3.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    private void getCommentList(long replyToId) {
        // Each call starts a new task without checking the last one, so repeated calls can add the
        // same comments twice.
        getCommentTask = new GetCommentTask(replyToId);
        getCommentTask.execute();
    }
    /*comment*/

    private void setReplyUI(final TaskCommentModel model) {
        // The reply target is stored even when null, which clears any pending reply before the
        // panel is hidden.
        replyToComment = model;
        if (model != null) {
            fMenu.hideMenu(false);
            fMenu.setVisibility(View.GONE);
            relativeRely.setVisibility(View.VISIBLE);
            imgReplyClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relativeRely.setVisibility(View.GONE);
                    fMenu.hideMenu(false);
                    fMenu.setVisibility(View.VISIBLE);
                }
            });
            txtReply1.setText(model.getUserName());
            // A comment whose content matches latitude/longitude is shown as a check-in label
            // instead of its raw coordinates.
            boolean isLatLng = RegexUtils.isLatLong(model.getContent());
            if (isLatLng) {
                txtReply2.setText(R.string.location_checkin);
            } else {
                String parse = MyUtils.parseMention(model.getContent());
                txtReply2.setText(Html.fromHtml(parse));
            }
            txtComment.requestFocus();
            MyUtils.showKeyboard(context);

        } else {
            relativeRely.setVisibility(View.GONE);
            fMenu.hideMenu(false);
            fMenu.setVisibility(View.VISIBLE);
        }
    }

    public void showBottomSheetDialogFragment(final TaskCommentModel comment) {
        final View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(MH09_Task_Detail_Activity.this);
        dialog.setContentView(view);
        dialog.show();
        LinearLayout linear1 = view.findViewById(R.id.linear1);
        LinearLayout linear2 = view.findViewById(R.id.linear2);
        LinearLayout linear3 = view.findViewById(R.id.linear3);
        LinearLayout linear4 = view.findViewById(R.id.linear4);

        // Delete shows for anyone with delete rights or for the author; edit shows only for the
        // author.
        if (isCanDelete || comment.getUserId() == userId) {
            linear3.setVisibility(View.VISIBLE);
        } else {
            linear3.setVisibility(View.GONE);
        }

        if (comment.getUserId() == userId) {
            linear1.setVisibility(View.VISIBLE);
        } else {
            linear1.setVisibility(View.GONE);
        }

        boolean isLocation = RegexUtils.isLatLong(comment.getContent());
        // Location comments can be neither edited nor copied, whatever the author check above set.
        if (isLocation) {
            linear1.setVisibility(View.GONE);
            linear2.setVisibility(View.GONE);
        }

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                txtSubtaskName.clearFocus();
                editComment(comment);
            }
        });

        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyUtils.copy(context, comment.getContent());
                MyUtils.showToast(context, R.string.copied);
            }
        });

        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                commentAdapter.deleteComment(comment);
            }
        });

        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void openWorkchat() {
        // Only a screen opened from a deeplink goes back to the work chat after closing.
        if (isFromDeeplink) {
            Deeplink.openWorkChat(context, null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openWorkchat();
    }

    private FusedLocationProviderClient mFusedLocationClient;

    private String lat, lon;

    private void setLocation(Location location) {
        if (location != null) {
            // The coordinates are kept as strings; a null location leaves the last known values in
            // place.
            lat = Double.toString((double) (location.getLatitude()));
            lon = Double.toString((double) (location.getLongitude()));
        }
    }

    private boolean isCanAccessLocation() {
        // Below SDK M permissions are granted at install, so access is assumed; from M on either
        // fine or coarse permission is enough.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestLocation() {
        // Permission is requested only on SDK M and above and only when neither fine nor coarse
        // location is granted; 222 is the request code the result callback must match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 222);
        }
    }

    private void initLocation() {
        if (isCanAccessLocation()) {
            // The permission check is repeated here so the location call sits right after an
            // explicit check; on SDK below M isCanAccessLocation passes without it, but this check
            // still returns when neither permission is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            try {
                                if (isLive()) {
                                    if (task != null) {
                                        Location location = task.getResult();
                                        // getLastLocation yields null when no fix is cached, so a
                                        // single fresh high-accuracy update is requested instead.
                                        if (location == null) {
                                            requestNewLocationData();
                                        } else {
                                            setLocation(location);
                                            // A location tap made before a fix existed is replayed
                                            // here; lastClick is reset to 0 first so the replayed
                                            // click is not dropped as a repeat of the earlier one.
                                            if (isClickSendLocation) {
                                                isClickSendLocation = false;
                                                lastClick = 0;
                                                imgLocation.performClick();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        }
    }

    private LocationCallback mLocationCallback;

    private void requestNewLocationData() {

        // Initializing LocationRequest
        // object with appropriate methods
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Both intervals are 0 and only one update is asked for, so the callback fires once with
        // the first fix and the request then ends.
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        // setting LocationRequest
        // on FusedLocationClient
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Looper.myLooper() ties delivery to the calling thread's looper, so this must run on a
        // thread that has one, such as the main thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On SDK 21 through 24 the night bits are cleared from the override, forcing the activity
        // to render with no night mode on those versions only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < 25) {
            // UI_MODE_NIGHT_MASK covers both night values, so clearing it leaves the night mode
            // undefined rather than set to "no".
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    private void scrollToSubTask(String subTaskId) {
        if (!TextUtils.isEmpty(subTaskId)) {
            try {
                // A non-numeric id is caught below and the scroll is simply skipped; the target
                // stays set in that case.
                long _subTaskId = Long.parseLong(subTaskId);
                if (subtasks != null && subtasks.size() > 0) {
                    int pos = findPositionInSubTaskList(_subTaskId);
                    if (pos >= 0) {
                        if (list1 != null) {
                            // Only the child at the subtask's list position is scrolled to, so
                            // this relies on list1 holding one child per subtask in the same order
                            // as subtasks; a shorter child list skips the scroll and leaves
                            // scrollToTarget set.
                            if (list1.getChildCount() > pos) {
                                View view = list1.getChildAt(pos);
                                int px = (int) view.getX();
                                int py = (int) view.getY();
                                scrollView.smoothScrollTo(px, py);
                                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.fade);
                                set.setTarget(view);
                                set.start();
                                scrollToTarget = null;
                            }
                        }
                    }
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void checkScrollToSubTask() {
        if (scrollToTarget != null) {
            final String targetId = scrollToTarget.getSubTargetId();
            // getSubTargetType is called without a null check, so a target with no type throws
            // here; the match ignores case, so "subtask" and "SUBTASK" both pass.
            boolean isSubTask = scrollToTarget.getSubTargetType().equalsIgnoreCase("SUBTASK");
            if (isSubTask) {
                // Posting to list1 defers the lookup until the queued layout work has run, so
                // getChildAt and getY read laid-out positions rather than zeros.
                list1.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToSubTask(targetId);
                    }
                });
            }
        }
    }

    private void checkScrollToComment() {
        if (scrollToTarget != null) {
            final String targetId = scrollToTarget.getSubTargetId();
            boolean isComment = scrollToTarget.getSubTargetType().equalsIgnoreCase("COMMENT");
            if (isComment) {
                rvComment.post(new Runnable() {
                    @Override
                    public void run() {
                        if (commentAdapter != null) {

                            // The list's top is read before the adapter reports a row height, so
                            // the second scroll lands at that top plus the first row's height;
                            // with py 800 and a row of 120 the view ends at 920.
                            final float py = rvComment.getY();

                            commentAdapter.listenHeightChange(targetId,
                                    new MH09_Task_Detail_Comment_Adapter.WhenHaveHeightFirstItem() {
                                        @Override
                                        public void alreadyHeight(int firstItemHeight) {
                                            scrollView.smoothScrollTo(0, (int) (py+firstItemHeight));
                                            commentAdapter.animateRow(targetId);
                                            scrollToTarget = null;
                                        }
                                    });
                            // This first scroll runs at once while the row height is not yet
                            // known; the callback above then moves the view further and clears
                            // scrollToTarget only after the row is measured.
                            scrollView.smoothScrollTo(0, (int) py);
                        }
                    }
                });
            }
        }
    }

    private void checkScrollToFile() {
        if (scrollToTarget != null) {
            final String targetId = scrollToTarget.getSubTargetId();
            boolean isFile = scrollToTarget.getSubTargetType().equalsIgnoreCase("FILE");
            if (isFile) {
                rvAttachFile.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapterAttachFiles != null) {
                            int position = adapterAttachFiles.findPositionById(targetId);
                            if (position >= 0) {
                                int py = (int) rvAttachFile.getY();
                                scrollView.smoothScrollTo(0, py);
                                rvAttachFile.smoothScrollToPosition(position);
                                adapterAttachFiles.animatePosition(position);
                            }
                            // The target is cleared even when the file id is not found, so a
                            // missing file stops any later retry; a missing comment or subtask
                            // instead leaves the target set.
                            scrollToTarget = null;
                        }
                    }
                });
            }
        }
    }

    private void deleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.notify));
        builder.setMessage(getResources().getString(R.string.files_delete_notify));
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (adapterAttachFiles != null) {
                    ArrayList<TaskAttachFileModel> fileDeleteList = adapterAttachFiles.getListSelected();
                    deleteFile(fileDeleteList);
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initButtonShow() {
        if (adapterAttachFiles != null) {
            String title = getString(R.string.file_attach) + " (" + adapterAttachFiles.getNumberItem() + ")";
            txtGroup2.setText(title);
            int hide = adapterAttachFiles.getItemHide();
            // The toggle shows only when some files are hidden; its label flips between hiding and
            // showing the hidden count.
            if (hide > 0) {
                btnShow.setVisibility(View.VISIBLE);
                if (isShowAll) {
                    btnShow.setText(getString(R.string.hide_files));
                } else {
                    btnShow.setText(getString(R.string.show_all, hide));
                }
                adapterAttachFiles.showAll(isShowAll);
            } else {
                btnShow.setVisibility(View.GONE);
            }
        } else {
            btnShow.setVisibility(View.GONE);
        }
    }

    private void showNotifyLimitUpload(int limitSize) {
        if (context != null && !isFinishing()) {
            // The limit is put into the message with String.format, so the string resource must
            // hold a matching placeholder.
            String message = String.format(getResources().getString(R.string.limit_size_notify), limitSize);
            MyUtils.showThongBaoWithMessage(context, message, false);
        }
    }

    private void showCustomRepeat(final TextView textView) {

    }

    private void createCommentList() {

    }

}
