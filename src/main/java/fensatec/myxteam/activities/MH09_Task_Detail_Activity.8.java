package fensatec.myxteam.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskCopyMove;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.utils.LinkUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.RegexUtils;
import fensatec.myxteam.views.MyWebViewLollipop;
import fensatec.teamwork.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MH09_Task_Detail_Activity extends AppCompatActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {
    public static boolean isExists = false;
    private long taskIdReminder = 0;
    private String taskNameReminder = "";
    @BindView(R.id.relativeRely)
    RelativeLayout relativeRely;
    FrameLayout rootlayout;
    FloatingActionMenu fMenu;
    FloatingActionButton btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    TextView txtReminder;
    LinearLayout linearReminder;
    private AppCompatActivity context = MH09_Task_Detail_Activity.this;
    private String title = "";
    private long userId = 0;
    private long taskId = 0;
    private UpdateTask updateTask;
    private CheckPermissionTask checkPermissionTask;
    private InitTask initTask;
    private DownloadGoogleDriveTask downloadGoogleDriveTask;
    private SetCoverTask setCoverTask;
    private DeleteCoverTask deleteCoverTask;
    private GetCommentTask getCommentTask;
    private BroadcastReceiver receiver;
    private ProjectTaskModel taskSelected;
    private TaskModel taskModel;
    private int roleTeam;
    private ArrayList<ProjectMemberModel> memberProject;
    private long assigneeId = 0;
    private ProjectMemberModel assignee = null;
    private GetMembers getMembers;
    private FrameLayout layoutEmoji;
    private Runnable callback;
    private Handler handler;
    private EditText txtDescription1;
    private MyWebViewLollipop txtDescription2;
    private int widthScreen;
    private int heightScreen;
    private Date startDay;
    private Date endDay;
    private String startDateString;
    private String dueDateString;
    private long startDateLong;
    private long dueDateLong;
    AlertDialog dialog;


    private void initMenuClick() {

        linearReminder = (LinearLayout) findViewById(R.id.linearReminder);
        txtReminder = (TextView) findViewById(R.id.txtReminder);
        fMenu = (FloatingActionMenu) findViewById(R.id.floatingMenu);
        btn0 = (FloatingActionButton) findViewById(R.id.menu_item_0);
        btn1 = (FloatingActionButton) findViewById(R.id.menu_item_1);
        btn2 = (FloatingActionButton) findViewById(R.id.menu_item_2);
        btn3 = (FloatingActionButton) findViewById(R.id.menu_item_3);
        btn4 = (FloatingActionButton) findViewById(R.id.menu_item_4);
        btn5 = (FloatingActionButton) findViewById(R.id.menu_item_5);
        btn6 = (FloatingActionButton) findViewById(R.id.menu_item_6);
        btn7 = (FloatingActionButton) findViewById(R.id.menu_item_7);
        btn8 = (FloatingActionButton) findViewById(R.id.menu_item_8);
        btn9 = (FloatingActionButton) findViewById(R.id.menu_item_9);
        fMenu.setVisibility(View.VISIBLE);
        fMenu.setClosedOnTouchOutside(true);
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateRange();
                fMenu.close(false);
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAssignee();
                fMenu.close(false);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseFollowers();
                fMenu.close(false);
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteTask(taskModel, true);
                fMenu.close(false);
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fMenu.close(false);
                dialogChooseColor();
            }
        });
        // The reminder button and its row start hidden. Tapping the row does the same as the
        // button, through performClick.
        btn5.setVisibility(View.GONE);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reminder name falls back to "" while taskModel has not loaded yet.
                taskIdReminder = taskId;
                if (taskModel != null) {
                    taskNameReminder = taskModel.getTaskName();
                } else {
                    taskNameReminder = "";
                }
                getReminder(taskIdReminder);
                fMenu.close(false);
            }
        });
        linearReminder.setVisibility(View.GONE);
        linearReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn5.performClick();
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens before taskModel is loaded. Offline, a notice is shown and the
                // screen stays open.
                if (taskModel != null) {
                    if (MyUtils.checkInternetConnection(context)) {
                        MyUtils.gotoProject(context, taskModel.getProjectId());
                        finish();
                    } else {
                        MyUtils.showThongBao(context);
                    }
                }
                fMenu.close(false);
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtils.copy(context, MyUtils.getLinkTask(taskId));
                MyUtils.showToast(context, R.string.copied);
                fMenu.close(false);
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copy and move both need a loaded task with a workspace. Otherwise the tap only
                // closes the menu.
                if (taskModel != null && taskModel.getWorkspace() != null) {
                    // The first argument is false here and true for btn9; that is the only
                    // difference between the two actions.
                    TaskCopyMove taskCopyMove = new TaskCopyMove(false, userId, taskId, 0, false, taskModel.getProjectId(), taskModel.getWorkspace().getWorkspaceId(), taskModel.getSectionId());
                    Intent intent = new Intent(context, MH48_CopyMoveTaskActivity.class);
                    intent.putExtra("TASK_COPY_MOVE", taskCopyMove);
                    startActivity(intent);
                }
                fMenu.close(false);
            }
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taskModel != null && taskModel.getWorkspace() != null) {
                    TaskCopyMove taskCopyMove = new TaskCopyMove(true, userId, taskId, 0, false, taskModel.getProjectId(), taskModel.getWorkspace().getWorkspaceId(), taskModel.getSectionId());
                    Intent intent = new Intent(context, MH48_CopyMoveTaskActivity.class);
                    intent.putExtra("TASK_COPY_MOVE", taskCopyMove);
                    startActivity(intent);
                }
                fMenu.close(false);
            }
        });

    }


    private int getDateFormatReminder(int addDate) {
        Calendar mCalendar = Calendar.getInstance();
        // Only a positive offset moves the date. Zero or a negative value both give today, e.g. 2
        // gives the day after tomorrow.
        if (addDate > 0) {
            mCalendar.add(Calendar.DATE, addDate);
        }
        Date date = mCalendar.getTime();
        return MyUtils.convertDateReminder(date);
    }

    private void selectAssignee() {
        Intent intent = new Intent(context, MH10_Choose_Assignee_Activity.class);

        // The project id is sent only when a task is selected. The assignee, the member list and
        // the follower flag are always sent, even when null.
        if (taskSelected != null) {
            intent.putExtra("PROJECT_ID", taskSelected.getProjectId());
        }
        intent.putExtra("ID_PROJECT_MEMBER_MODEL", assigneeId);
        intent.putExtra("PROJECT_MEMBER_MODEL", assignee);
        intent.putExtra("LIST_PROJECT_MEMBER_MODEL", memberProject);
        intent.putExtra("IS_FOLLOWER", isOnlyFollower());

        // Request code 1 tags the result from the assignee picker.
        startActivityForResult(intent, 1);
    }

    private void registerKeyboardShowHide() {
        // This listener runs on every layout pass of the root, so its work must stay cheap and
        // must not change layout in a way that keeps it firing.
        rootlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // While relativeRely is showing, the menu stays hidden and the keyboard check is
                // skipped.
                if (relativeRely.getVisibility() == View.VISIBLE) {
                    fMenu.hideMenu(true);
                } else {
                    Rect r = new Rect();
                    rootlayout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rootlayout.getRootView().getHeight();
                    // The soft keyboard is taken as open when the part of the screen hidden below
                    // the visible frame is more than 15% of the root height, e.g. 1920 px root
                    // with r.bottom 1100 leaves 820 px, above 288, so it counts as open.
                    int keypadHeight = screenHeight - r.bottom;
                    if (keypadHeight > screenHeight * 0.15) {
                        fMenu.hideMenu(false);
                        // The emoji panel and the keyboard are never shown together, so opening
                        // the keyboard hides the panel.
                        layoutEmoji.setVisibility(View.GONE);
                    } else {
                        // With the keyboard closed, the menu comes back only when the emoji panel
                        // is also gone.
                        if (layoutEmoji.getVisibility() == View.VISIBLE) {
                            fMenu.hideMenu(false);
                        } else {
                            fMenu.showMenu(false);
                        }
                    }
                }
            }
        });
    }

    private void getListMember(long projectID) {
        // Nothing is fetched while the screen is not live or when there is no connection.
        if (isLive() && MyUtils.checkInternetConnection(context)) {
            // At most one member fetch runs at a time: a new one starts only when none exists or
            // the last one has finished, and calls made while one is still running are dropped.
            if (getMembers == null) {
                getMembers = new GetMembers();
                getMembers.execute(projectID);
            } else if (getMembers.getStatus() == AsyncTask.Status.FINISHED) {
                getMembers = new GetMembers();
                getMembers.execute(projectID);
            }
        }

    }

    private void checkAcceptAndLeft() {
        // role 6 skips the membership check
        if (roleTeam != 6) {
            boolean invites = true;
            // The check assumes memberProject is not null. If the user has no entry in the list,
            // access is allowed.
            for (int i = 0; i < memberProject.size(); i++) {
                ProjectMemberModel model = memberProject.get(i);
                if (model.getUserId() == userId) {
                    // One entry for this user that is not accepted or marked as left is enough to
                    // deny access.
                    if (!model.isAccept() || model.isLeft()) {// not accepted yet or has left the team
                        invites = false;
                        break;
                    }
                }
            }

            if (!invites) {
                new MaterialDialog.Builder(this)

                        .title(R.string.notify)
                        .content(R.string.you_do_not_have_permission_view_this_task)
                        .positiveText(R.string.exit)
                        .autoDismiss(false)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                if (context != null) {
                                    context.finish();
                                }

                            }
                        })
                        .show();
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        closeProgress();
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared before the teardown below, so it already reads false while the tasks
        // are being cancelled.
        isExists = false;
        super.onDestroy();
        // Only tasks that have not finished are cancelled; cancel(true) also interrupts a running
        // background thread.
        if (updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED) {
            updateTask.cancel(true);
        }
        if (checkPermissionTask != null && checkPermissionTask.getStatus() != AsyncTask.Status.FINISHED) {
            checkPermissionTask.cancel(true);
        }
        if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED) {
            initTask.cancel(true);
        }
        if (downloadGoogleDriveTask != null && downloadGoogleDriveTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadGoogleDriveTask.cancel(true);
        }
        if (setCoverTask != null && setCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
            setCoverTask.cancel(true);
        }
        if (deleteCoverTask != null && deleteCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteCoverTask.cancel(true);
        }
        if (getCommentTask != null && getCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
            getCommentTask.cancel(true);
        }
        if (getMembers != null && getMembers.getStatus() != AsyncTask.Status.FINISHED) {
            getMembers.cancel(true);
        }
        // The receiver is unregistered only if one was created. Unregistering one that was never
        // registered would throw.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (fMenu != null) {
            fMenu.close(false);
            fMenu.setVisibility(View.GONE);
        }
        try {
            // Pending callbacks are removed so none runs after the activity is gone.
            if (handler != null && callback != null) {
                handler.removeCallbacks(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getWidthHeightScreen(Context mContext) {
        WindowManager windowmanager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowmanager.getDefaultDisplay();
        // On API levels above HONEYCOMB_MR1, Display.getSize is used. Older levels fall back to
        // the deprecated getters.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            defaultDisplay.getSize(size);
            widthScreen = size.x;
            heightScreen = size.y;
        } else {
            // deprecated getters for older API levels
            widthScreen = defaultDisplay.getWidth();
            heightScreen = defaultDisplay.getHeight();
        }
    }

    private void showWebview(ProjectTaskModel taskModel) {
        // The web view is shown only when there is a description. An empty or null description
        // hides it.
        if (!TextUtils.isEmpty(taskModel.getDescription())) {
            // Form data from any earlier load is cleared before the new HTML is loaded.
            txtDescription2.clearFormData();
            txtDescription2.setVisibility(View.VISIBLE);
            // The screen width is passed to the parser, so getWidthHeightScreen must already have
            // run or the width is 0.
            String data = LinkUtils.parseDescription(String.valueOf(taskModel.getDescription()), widthScreen);
            // The base URL is null, so relative links in the description have no base to resolve
            // against.
            txtDescription2.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        } else {
            txtDescription2.setVisibility(View.GONE);
        }
    }

    private void whenClickLink(String textClick) {
        MyUtils.hideKeyboard(txtDescription1, context);
        // Task links are checked before project links. Text that looks like a task link but fails
        // checkLinkToTask does nothing and never falls through to the project or browser branches.
        if (RegexUtils.isContainTaskLink(textClick)) {
            // task link
            if (RegexUtils.checkLinkToTask(textClick)) {
                long task_id = RegexUtils.getIdFromLinkTaskOrProject(textClick);
                MyUtils.gotoTask(context, task_id);
            }
        } else if (RegexUtils.isContainProjectLink(textClick)) {
            if (RegexUtils.checkLinkToProject(textClick)) {
                long project_id = RegexUtils.getIdFromLinkTaskOrProject(textClick);
                MyUtils.gotoProject(context, project_id);
            }
        } else if (MyUtils.isImageUrl(textClick)) {
            MyUtils.openFile(context, textClick);
        } else if (MyUtils.isDocumentUrl(textClick)) {
            MyUtils.openFile(context, textClick);
        } else {
            if (!(textClick.startsWith("http://") || textClick.startsWith("https://"))){
                textClick = "http://" + textClick;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(textClick));
            // This assumes an app can handle ACTION_VIEW for the URI; startActivity throws if none
            // can.
            startActivity(intent);
        }
    }

    private void initDateDialog(Calendar startCal, Calendar endCal) {
        initStartDate(startCal);
        initEndDate(endCal);
    }

    private void initStartDate(Calendar startCal) {
        startDay = startCal.getTime();
        startDateString = MyUtils.convertDate(startDay);
        startDateLong = startDay.getTime();
    }

    private void initEndDate(Calendar endCal) {
        endDay = endCal.getTime();
        dueDateString = MyUtils.convertDate(endDay);
        dueDateLong = endDay.getTime();
    }
}
