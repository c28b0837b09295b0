/*
 * Backs a task detail screen. The shown code wires a floating action menu to the task actions
 * (date range, assignee, followers, delete, colour, reminder, open project, copy link, copy or
 * move) and hides that menu while the soft keyboard or emoji panel is open. It also blocks members
 * who have not accepted or have left, renders the task description as HTML, routes tapped links,
 * and stores the start and due dates in three forms. The actions share taskModel, taskId, userId
 * and memberProject. initMenuClick must assign fMenu before the keyboard listener fires.
 * getWidthHeightScreen should run before showWebview, which passes widthScreen on. onDestroy
 * cancels unfinished background tasks, unregisters the receiver and drops the pending callback.
 */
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

public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {

    /**
     * Static, so one flag is shared by every instance of this activity; onDestroy resets it to
     * false.
     */
    public static boolean isExists;

    /**
     * Holds this activity itself, used wherever a Context is needed and by the access dialog to
     * finish the screen.
     */
    private AppCompatActivity context = MH09_Task_Detail_Activity_Backup.this;
    private String title = "";
    private long userId = 0, taskId = 0;
    /**
     * Filled by the btn5 handler just before getReminder, so they always describe the task whose
     * reminder was requested.
     */
    private long taskIdReminder = 0;
    private String taskNameReminder = "";
    private long assigneeId = 0; // để gọi hàm selectAssignee
    /**
     * Stays null until an assignee is known; it is still sent in the picker intent when null.
     */
    private ProjectMemberModel assignee = null;
    private TaskModel taskModel;
    private ProjectTaskModel taskSelected;
    /**
     * A value of 6 makes checkAcceptAndLeft skip the membership scan entirely.
     */
    private int roleTeam;
    private ArrayList<ProjectMemberModel> memberProject;
    /**
     * Set by getWidthHeightScreen; widthScreen is passed to LinkUtils.parseDescription when
     * building the description HTML.
     */
    private int widthScreen, heightScreen;
    /**
     * Injected through ButterKnife's BindView; the keyboard listener treats it being visible as
     * the reply input being open.
     */
    @BindView(R.id.relativeRely) RelativeLayout relativeRely;
    private EditText txtDescription1;
    private MyWebViewLollipop txtDescription2;
    FrameLayout rootlayout;
    private FrameLayout layoutEmoji;
    FloatingActionMenu fMenu;
    FloatingActionButton btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    LinearLayout linearReminder;
    TextView txtReminder;
    AlertDialog dialog;
    /**
     * Each date is kept as a Date, a formatted string and epoch milliseconds, and initStartDate or
     * initEndDate sets all three together so they cannot drift apart.
     */
    private Date startDay, endDay;
    private String startDateString;
    private String dueDateString;
    private long startDateLong;
    private long dueDateLong;

    /**
     * onDestroy removes callback from handler so the pending runnable does not run after the
     * screen is gone.
     */
    private Handler handler;
    private Runnable callback;
    private BroadcastReceiver receiver;

    /**
     * References are kept so onDestroy can cancel whichever tasks are still running; getMembers is
     * also checked to avoid starting a duplicate request.
     */
    private UpdateTask updateTask;
    private CheckPermissionTask checkPermissionTask;
    private InitTask initTask;
    private DownloadGoogleDriveTask downloadGoogleDriveTask;
    private SetCoverTask setCoverTask;
    private DeleteCoverTask deleteCoverTask;
    private GetCommentTask getCommentTask;
    private GetMembers getMembers;

    /**
     * Every button handler ends by calling fMenu.close(false), which closes the menu without
     * animation. btn4 is the exception in order, closing the menu before opening the colour
     * dialog.
     */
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
            public void onClick(View v) {
                showDateRange();
                fMenu.close(false);
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAssignee();
                fMenu.close(false);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFollowers();
                fMenu.close(false);
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteTask(taskModel, true);
                fMenu.close(false);
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fMenu.close(false);
                dialogChooseColor();
            }
        });
        // The reminder button and its reminder row both start hidden; other code must make them
        // visible.
        btn5.setVisibility(View.GONE);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskIdReminder = taskId;
                // Without a loaded task the reminder uses an empty name rather than null.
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
            public void onClick(View v) {
                // Routes the row tap through btn5's listener so both entry points share one code
                // path; performClick fires the listener even while btn5 is GONE.
                btn5.performClick();
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no task loaded nothing opens, but the menu still closes. When offline,
                // MyUtils.showThongBao is called instead of navigating.
                if (taskModel != null) {
                    if (MyUtils.checkInternetConnection(context)) {
                        MyUtils.gotoProject(context, taskModel.getProjectId());
                    } else {
                        MyUtils.showThongBao(context);
                    }
                }
                fMenu.close(false);
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is built from taskId alone, so it works even before taskModel has
                // loaded.
                MyUtils.copy(context, MyUtils.getLinkTask(taskId));
                MyUtils.showToast(context, R.string.copied);
                fMenu.close(false);
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The workspace id goes into TaskCopyMove, so copy and move are both skipped when
                // the task or its workspace is missing. btn8 and btn9 differ only in the first
                // constructor argument, false here and true in btn9.
                if (taskModel != null && taskModel.getWorkspace() != null) {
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
            public void onClick(View v) {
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

    /**
     * Returns today's date, moved forward by addNumber days when addNumber is positive, in
     * MyUtils.convertDateReminder's format; zero or a negative value leaves today. Calendar.add
     * rolls over months, so January 31 plus 1 becomes February 1.
     */
    private int getDateFormatReminder(int addNumber) {
        Calendar calendar = Calendar.getInstance();
        if (addNumber > 0)
            calendar.add(Calendar.DATE, addNumber);
        return MyUtils.convertDateReminder(calendar.getTime());
    }

    /**
     * Opens the assignee picker with request code 1, so the choice comes back through
     * onActivityResult with that code. PROJECT_ID is sent only when taskSelected is set.
     */
    private void selectAssignee() {
        Intent intent = new Intent(context, MH10_Choose_Assignee_Activity.class);
        if (taskSelected != null) {
            intent.putExtra("PROJECT_ID", taskSelected.getProjectId());
        }
        intent.putExtra("ID_PROJECT_MEMBER_MODEL", assigneeId);
        intent.putExtra("PROJECT_MEMBER_MODEL", assignee);
        intent.putExtra("LIST_PROJECT_MEMBER_MODEL", memberProject);
        intent.putExtra("IS_FOLLOWER", isOnlyFollower());
        startActivityForResult(intent, 1);
    }

    private void registerKeyboardShowHide() {
        //Add listener
        rootlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The existing Vietnamese comment means that the reply keyboard is showing. In
                // that case the menu hides with animation and no height measurement is done.
                if (relativeRely.getVisibility() == View.VISIBLE) { // neu la hien thi keyboard reply
                    fMenu.hideMenu(true);
                } else {
                    Rect r = new Rect();
                    rootlayout.getWindowVisibleDisplayFrame(r);

                    int screenHeight = rootlayout.getRootView().getHeight();

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than total screen height.
                    int keypadHeight = screenHeight - r.bottom;

                    // Heights above 15% of the root view count as a keyboard, which tolerates
                    // navigation bars. With a 2000 px root, r.bottom of 1200 gives 800 > 300, so
                    // the keyboard counts as open; r.bottom of 1900 gives 100, so it counts as
                    // closed.
                    if (keypadHeight > screenHeight * 0.15) {
                        //Keyboard is opened
                        fMenu.hideMenu(false);
                        // The emoji panel is closed whenever the keyboard opens so the two never
                        // overlap.
                        layoutEmoji.setVisibility(View.GONE);
                    } else {
                        //Keyboard is closed
                        if (layoutEmoji.getVisibility() == View.VISIBLE) {
                            // An open emoji panel takes the keyboard's place, so the menu stays
                            // hidden while it is shown.
                            fMenu.hideMenu(false);
                        } else {
                            fMenu.showMenu(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing when offline. An AsyncTask can execute only once, so each request needs a fresh
     * GetMembers instance.
     */
    private void getListMember(long projectId) {
        if (MyUtils.checkInternetConnection(context)) {
            // start a new request only when none is running
            if (getMembers == null || getMembers.getStatus() == AsyncTask.Status.FINISHED) {
                getMembers = new GetMembers();
                getMembers.execute(projectId);
            }
        }
    }

    /**
     * Only a member entry whose user id equals userId can deny access. A user missing from
     * memberProject keeps access. memberProject must be non-null whenever roleTeam is not 6.
     */
    private void checkAcceptAndLeft() {
        boolean hasAccess = true;
        if (roleTeam != 6) {
            for (int i = 0; i < memberProject.size(); i++) {
                ProjectMemberModel memberModel = memberProject.get(i);
                if (memberModel.getUserId() == userId) {
                    if (!memberModel.isAccept() || memberModel.isLeft()) { // user has not accepted or has left
                        hasAccess = false;
                        break;
                    }
                }
            }
        }
        if (!hasAccess) {
            // autoDismiss(false) and cancelable(false) leave the Exit button as the only way out,
            // and it finishes the activity.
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
                    }).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs each time the screen stops being visible, not only when it is destroyed.
        closeProgress();
    }

    @Override
    protected void onDestroy() {
        isExists = false;
        super.onDestroy();
        // cancel(true) may interrupt a task that is already running, and a cancelled task does not
        // deliver onPostExecute.
        if (updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED)
            updateTask.cancel(true);
        if (checkPermissionTask != null && checkPermissionTask.getStatus() != AsyncTask.Status.FINISHED)
            checkPermissionTask.cancel(true);
        if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED)
            initTask.cancel(true);
        if (downloadGoogleDriveTask != null && downloadGoogleDriveTask.getStatus() != AsyncTask.Status.FINISHED)
            downloadGoogleDriveTask.cancel(true);
        if (setCoverTask != null && setCoverTask.getStatus() != AsyncTask.Status.FINISHED)
            setCoverTask.cancel(true);
        if (deleteCoverTask != null && deleteCoverTask.getStatus() != AsyncTask.Status.FINISHED)
            deleteCoverTask.cancel(true);
        if (getCommentTask != null && getCommentTask.getStatus() != AsyncTask.Status.FINISHED)
            getCommentTask.cancel(true);
        if (receiver != null) {
            // Unregistered only when it was created, because unregistering a receiver that was
            // never registered throws.
            unregisterReceiver(receiver);
        }
        if (fMenu != null) {
            fMenu.close(false);
            fMenu.setVisibility(View.GONE);
        }

        // Removing the callback is wrapped so that any exception is only logged and cannot break
        // the rest of teardown.
        try {
            if (handler != null && callback != null) {
                handler.removeCallbacks(callback);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getWidthHeightScreen(Context mContext) {
        Display display = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Calculate screen size based on android Version
        if (Build.VERSION.SDK_INT > 12) {
            // Use new method of android 13 to get screen size
            Point size = new Point();
            display.getSize(size);
            widthScreen = size.x;
            heightScreen = size.y;
        } else {
            // Use old method pre android 13 to get screen size
            widthScreen = display.getWidth();
            //noinspection deprecation
            heightScreen = display.getHeight();
        }
    }

    /**
     * The parameter shadows the taskModel field and has a different type. An empty or null
     * description hides the web view instead of loading an empty page.
     */
    private void showWebview(ProjectTaskModel taskModel) {
        if (!TextUtils.isEmpty(taskModel.getDescription())) {
            txtDescription2.clearFormData();
            txtDescription2.setVisibility(View.VISIBLE);
            // The HTML is built with widthScreen, so a zero width is passed on if the screen size
            // has not been measured yet.
            String html = LinkUtils.parseDescription(String.valueOf(taskModel.getDescription()), widthScreen);

            // -------------- load webview with link in text -------------
            txtDescription2.loadDataWithBaseURL(null,
                    html, "text/html", "utf-8", null);

        } else {
            txtDescription2.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in a fixed order: task link, project link, image, document, then browser. A link
     * that matches the task or project pattern but fails its check opens nothing and does not fall
     * through to the browser.
     */
    private void whenClickLink(String uri) {
        MyUtils.hideKeyboard(txtDescription1, context);
        if (RegexUtils.isContainTaskLink(uri)) {
            if (RegexUtils.checkLinkToTask(uri)) {
                long id = RegexUtils.getIdFromLinkTaskOrProject(uri);
                MyUtils.gotoTask(context, id);
            }
        } else if (RegexUtils.isContainProjectLink(uri)) {
            if (RegexUtils.checkLinkToProject(uri)) {
                long id = RegexUtils.getIdFromLinkTaskOrProject(uri);
                MyUtils.gotoProject(context, id);
            }
        } else if (MyUtils.isImageUrl(uri)) {
            MyUtils.openFile(context, uri);
        } else if (MyUtils.isDocumentUrl(uri)) {
            MyUtils.openFile(context, uri);
        } else {
            if (!uri.startsWith("http://") && !uri.startsWith("https://"))
                uri = "http://" + uri;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        }
    }

    /**
     * Sets start then end. Neither method compares them, so the order of the two dates is not
     * enforced here.
     */
    private void initDateDialog(Calendar startDay, Calendar endDay) {
        initStartDate(startDay);
        initEndDate(endDay);
    }

    private void initStartDate(Calendar startDay) {
        // getTime gives a new Date, so later changes to the Calendar that was passed in do not
        // alter the stored values.
        this.startDay = startDay.getTime();
        startDateString = MyUtils.convertDate(this.startDay);
        startDateLong = this.startDay.getTime();
    }

    private void initEndDate(Calendar endDay) {
        // Mirrors initStartDate for the due date, filling endDay, dueDateString and dueDateLong
        // from one instant.
        this.endDay = endDay.getTime();
        dueDateString = MyUtils.convertDate(this.endDay);
        dueDateLong = this.endDay.getTime();
    }


}
