/*
 * Displays a list of tasks fetched from the web service, either for the signed-in user or for a
 * user id passed in the Intent, grouped by project name in an expandable list. A right-hand drawer
 * holds three radio groups and two date buttons that edit one shared TaskFilter, mfilter. Every
 * filter change, swipe refresh, refresh broadcast or accepted filter result calls showMyTask,
 * which starts a GetUserTask. GetUserTask saves the filter, turns it into a completed code and
 * date strings, asks the server, and on success replaces mTasks and builds a new MyTaskAdapter.
 * Row checkboxes change mTasks locally before sending the completed state through
 * UpdateTaskComplete, and DeleteTask drops a confirmed task from mTasks.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.holders.TaskHolder;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskFilter;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.ActionLog;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The activity keeps its state in fields shared by the view listeners, the broadcast receiver and
 * three AsyncTask subclasses. GetUserTask reads mfilter from its worker thread, while the drawer
 * listeners and chooseDate write it on the main thread.
 */
@Deprecated
public class MH36_My_Task_Activity extends AppCompatActivity {
    private SharedPreferences sp;
    /**
     * A single instance serves every background call in this class: loading, deleting and updating
     * completion.
     */
    private WebServices services;
    /**
     * Read from file in onCreate. Its id is used for loads only when isMyTask is true.
     */
    private UserModel user;
    /**
     * The field initializer refers to this activity, so it can be used as a Context from the inner
     * classes and anonymous listeners, where a plain this would mean the listener.
     */
    private Activity context = MH36_My_Task_Activity.this;
    private SwipeRefreshLayout swipeLayout;
    private boolean isRefreshing = false;
    /**
     * Holds the most recent load, so showMyTask can cancel it if it has not finished before
     * starting the next.
     */
    private GetUserTask getUserTask;
    /**
     * Holds the last delete started, so deleteTask() can check whether it has finished.
     */
    private DeleteTask deleteTask;
    /**
     * Stays null until the first successful load. After that, each successful load replaces it.
     */
    private MyTaskAdapter myTaskAdapter;
    private SmoothProgressBar loading_progress;
    private ExpandableListView lv;
    /**
     * Created in registerReceiver and unregistered in onDestroy. The null check there covers the
     * case where it was never created.
     */
    private BroadcastReceiver receiver;
    /**
     * Request code that onActivityResult compares against before reloading.
     */
    private static int FILTER_CODE = 12;
    /**
     * Public so other screens can send this action. The action string is the same text as the
     * constant's name.
     */
    public static final String ACTION_REFRESH_MY_TASK = "ACTION_REFRESH_MY_TASK";
    /**
     * Intent extra key that onCreate reads to choose between the user's own tasks and another
     * user's tasks.
     */
    public static final String IS_MY_TASK = "IS_MY_TASK";
    /**
     * These fields are package-private because ButterKnife's generated binder assigns them
     * directly. They are null until ButterKnife.bind(this) runs in onCreate.
     */
    @BindView(R.id.txtTitle)
    RobotoTextView txtTitle;
    @BindView(R.id.txtEmpty)
    RobotoTextView txtEmpty;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.imgConfig)
    ImageView imgConfig;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer_layout;
    @BindView(R.id.navigation_view)
    NavigationView navigation_view;
    /**
     * The generic ids button1 and button2 are the start and due date buttons of the custom range
     * row.
     */
    @BindView(R.id.button1)
    Button btnStartDate;
    @BindView(R.id.button2)
    Button btnDueDate;
    /**
     * group1 picks the completion state, group2 the date scope and group3 the assignment. The ids
     * array defines which radio button maps to which value.
     */
    @BindView(R.id.group1)
    RadioGroup group1;
    @BindView(R.id.group2)
    RadioGroup group2;
    @BindView(R.id.group3)
    RadioGroup group3;
    /**
     * Holds the two date buttons.
     */
    @BindView(R.id.linearRange)
    LinearLayout linearRange;
    /**
     * Stays true unless the Intent extras set IS_MY_TASK to false.
     */
    boolean isMyTask = true;
    /**
     * Set from the USER_ID extra and used only for loads where isMyTask is false.
     */
    private long userId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences handle is set up here together with the web service and the stored user,
        // before any view exists.
        sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        services = new WebServices(context);
        user = MyUtils.getUserModelFromFile(context);

        setContentView(R.layout.mh36_my_task_activity);
        // Must run before initRightMenu, because initRightMenu reads the bound drawer, radio
        // groups, buttons and range row.
        ButterKnife.bind(this);
        // When a saved filter is restored, initRightMenu can already start loads through the radio
        // group listeners, before swipeLayout, loading_progress and lv are assigned below.
        // onPreExecute checks for null because of this, and onPostExecute runs only after onCreate
        // returns, when lv is set.
        initRightMenu();
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        loading_progress = (SmoothProgressBar) findViewById(R.id.loading_progress);
        lv = (ExpandableListView) findViewById(R.id.expandableListView1);
        // The empty view is shown whenever the adapter is missing or has no groups, so it also
        // covers the time before the first load finishes.
        lv.setEmptyView(txtEmpty);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Enable or disable swiperefresh layout

                int topRowVerticalPosition =
                        (lv == null || lv.getChildCount() == 0) ?
                                0 : lv.getChildAt(0).getTop();
                // Pull-to-refresh is allowed only when the first row is at the very top of the
                // list, so a downward swipe elsewhere scrolls the list instead of starting a
                // reload. With no rows the top offset counts as 0, which keeps refresh enabled on
                // an empty list.
                swipeLayout.setEnabled((firstVisibleItem == 0 && topRowVerticalPosition >= 0));

            }
        });

        // getExtras returns null when the Intent carries no extras at all.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // IS_MY_TASK defaults to true, so a caller that omits it gets the signed-in user's
            // tasks and the "my task" title.
            isMyTask = bundle.getBoolean(IS_MY_TASK, true);
            if (isMyTask)
                txtTitle.setText(getText(R.string.my_task));
            else
                txtTitle.setText(getText(R.string.view_user_tasks));
            // USER_ID is read only when the extras exist, and GetUserTask uses it only when
            // isMyTask is false. A missing value stays 0.
            userId = bundle.getLong("USER_ID", 0);
            // The first load happens only when the Intent carries extras. Without them the list
            // stays empty until a refresh, a filter change or a broadcast.
            showMyTask();
        }

        // The no-argument Handler binds to the Looper of the thread that creates it. Here that is
        // the main thread, so the delayed runnable may safely touch swipeLayout.
        final Handler handler = new Handler();

        // The refresh spinner cycles through these four colours.
        swipeLayout
                .setColorSchemeResources(android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_red_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reload goes through the same cancel-and-restart path as the filter
                // changes.
                showMyTask();

                final Runnable r = new Runnable() {

                    public void run() {
                        if (swipeLayout.isRefreshing()) {
                            swipeLayout.setRefreshing(false);
                        }

                    }
                };

                // After three seconds the spinner is stopped if it is still showing, so it cannot
                // hang when the request is slow. GetUserTask also stops it when it finishes.
                handler.postDelayed(r, 3000);
            }

        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen. Any running load or delete is not cancelled here.
                finish();
            }
        });
        // Makes sure the drawer starts closed.
        drawer_layout.closeDrawers();
        // The config icon toggles the drawer that slides in from the end edge, which is the right
        // edge in a left-to-right layout.
        imgConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer_layout.isDrawerOpen(Gravity.END)) {
                    drawer_layout.closeDrawer(Gravity.END);
                } else {

                    drawer_layout.openDrawer(Gravity.END);
                }
            }
        });

        // The receiver is registered last, after the views and the first load are in place, so a
        // broadcast cannot reach a half-built screen.
        registerReceiver();
    }

    /**
     * Starts a fresh load with the current filter. A load that is still running is cancelled
     * first, so only the newest request replaces the list.
     */
    private void showMyTask() {
        // Every load checks connectivity first, so offline refreshes and filter changes only show
        // a toast.
        if (MyUtils.checkInternetConnection(context)) {
            if (getUserTask == null) {
                getUserTask = new GetUserTask();
                // THREAD_POOL_EXECUTOR runs the load in parallel with other AsyncTasks. Plain
                // execute(), used by DeleteTask, would queue it behind them on the serial
                // executor.
                getUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (getUserTask.getStatus() != AsyncTask.Status.FINISHED) {
                    // cancel(true) interrupts the background call and prevents its onPostExecute
                    // from running. An older response therefore cannot overwrite a newer one.
                    getUserTask.cancel(true);
                }
                // A new instance is needed every time, because an AsyncTask can be executed only
                // once. Running a finished task again throws IllegalStateException.
                getUserTask = new GetUserTask();
                getUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // When there is no connection nothing is requested, and the list keeps whatever it
            // showed before.
            MyUtils.showToast(context, R.string.khongCoInternet);
        }
    }

    /**
     * Despite the name, this only opens the detail screen and changes nothing itself.
     */
    private void updateTask(final ProjectTaskModel task) {
        // Opening details needs a connection, so offline taps show a notice instead of opening the
        // screen.
        if (MyUtils.checkInternetConnection(context)) {
            long taskId = task.getTaskId();
            // A subtask is opened through its parent's id, so the detail screen shows the parent
            // task. A top-level task is passed as the whole model instead.
            if (task.getParentTaskId() > 0) {
                taskId = task.getParentTaskId();
                Intent i = new Intent(context, MH09_Task_Detail_Activity.class);
                i.putExtra("TASK_ID", taskId);
                startActivity(i);
            } else {
                Intent i = new Intent(context, MH09_Task_Detail_Activity.class);
                // Passing the model as an extra requires ProjectTaskModel to be Serializable or
                // Parcelable, which this putExtra call relies on.
                i.putExtra("PROJECT_TASK_MODEL", task);
                startActivity(i);
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Only one delete runs at a time. A request made while another delete is still pending is
     * dropped without any message.
     */
    private void deleteTask(final ProjectTaskModel task) {
        // Unlike loads, deletes use execute(), so they run on AsyncTask's serial executor.
        if (MyUtils.checkInternetConnection(context)) {
            if (deleteTask == null) {
                deleteTask = new DeleteTask();
                deleteTask.execute(task);
            } else {
                if (deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
                    deleteTask = new DeleteTask();
                    deleteTask.execute(task);
                }
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, requestCode, data);
        // Reloads only when the filter screen returns with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == FILTER_CODE) {
            showMyTask();
        }
    }

    /**
     * The single filter object read by GetUserTask and written by the drawer listeners, chooseDate
     * and the restore code. initRightMenu either builds it or replaces it with the saved one.
     */
    private TaskFilter mfilter;
    /**
     * The order of this array is a contract with the listeners and the restore code below. Indexes
     * 0–2 belong to group1 (state), 3–10 to group2 (date scope) and 11–13 to group3 (assignment).
     * Reordering it would silently map buttons to the wrong filter values.
     */
    private int[] ids = {R.id.radioButton0, R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4,
            R.id.radioButton5, R.id.radioButton6, R.id.radioButton7, R.id.radioButton8, R.id.radioButton9, R.id.radioButton10
            , R.id.radioButton11, R.id.radioButton12, R.id.radioButton13};
    /**
     * Filled in initRightMenu with the radio buttons in the same order as ids. It stays null if
     * there is no drawer layout.
     */
    private RadioButton[] btns = null;

    /**
     * Builds the default filter (IN_WEEK, today through seven days ahead) and wires the drawer
     * controls. Afterwards it overwrites the filter with the one saved by MH36_My_Task_Config, if
     * there is one.
     */
    private void initRightMenu() {
        // The filter is created before the drawer check, so mfilter is never null even when the
        // drawer views are missing.
        mfilter = new TaskFilter();
        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.IN_WEEK);
        if (drawer_layout != null) {
            drawer_layout.setEnabled(true);
            // The radio buttons are looked up from the root of the whole window's view tree, so
            // they are found wherever they sit inside it.
            View v = navigation_view.getRootView();
            btns = new RadioButton[ids.length];
            for (int i = 0; i < ids.length; i++) {
                btns[i] = v.findViewById(ids[i]);
            }
            // Hidden by default because the default scope is IN_WEEK, not IN_RANGE.
            linearRange.setVisibility(View.GONE);
            Calendar c = Calendar.getInstance();

            startDay = c.getTime();
            try {
                // The pattern uses the default locale and time zone, so midnight here means local
                // midnight.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                // Formatting and then parsing with a date-only pattern drops the time of day, so
                // startDay is midnight today. If parsing fails, startDay keeps the current time
                // set just above.
                startDay = sdf.parse(sdf.format(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // c still holds the current time, not midnight, so endDay is now plus seven days. For
            // example, started at 14:30 on the 10th, the range runs from 00:00 on the 10th to
            // 14:30 on the 17th.
            c.add(Calendar.DAY_OF_MONTH, 7);
            endDay = c.getTime();

            // The same formatted text fills the button and the filter's string field. GetUserTask
            // later sends that string to the server for IN_RANGE.
            startDateString = MyUtils.convertDate(startDay);
            btnStartDate.setText(startDateString);
            startDateLong = startDay.getTime();
            mfilter.setStartDate(startDateLong);
            mfilter.setStartDateString(startDateString);

            dueDateString = MyUtils.convertDate(endDay);
            btnDueDate.setText(dueDateString);
            dueDateLong = endDay.getTime();
            mfilter.setEndDate(dueDateLong);
            mfilter.setEndDateString(dueDateString);

            // Each button passes its current Date, so the calendar opens with that day
            // preselected.
            btnStartDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDate(true, startDay);
                }
            });
            btnDueDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDate(false, endDay);
                }
            });

            // Every group listener reloads straight away, including when check() is called while a
            // saved filter is restored below.
            group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // An id outside these three leaves the state as it was, but the drawer still
                    // closes and the list still reloads.
                    if (checkedId == ids[0]) {
                        mfilter.setState(TaskFilter.STATE.ALL);
                    } else if (checkedId == ids[1]) {
                        mfilter.setState(TaskFilter.STATE.COMPLETED);
                    } else if (checkedId == ids[2]) {
                        mfilter.setState(TaskFilter.STATE.UNCOMPLETED);
                    }
                    drawer_layout.closeDrawers();
                    showMyTask();
                }
            });

            group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The range row is hidden first and shown again only for IN_RANGE, so it is
                    // visible only while the custom range is chosen.
                    linearRange.setVisibility(View.GONE);
                    // ids[3] to ids[9] each pick one scope and close the drawer. For example,
                    // checking ids[6] sets TODAY, so the next load asks for today's date as both
                    // start and end.
                    if (checkedId == ids[3]) {
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.OVER_DATE);
                        drawer_layout.closeDrawers();
                    } else if (checkedId == ids[4]) {
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.NOT_ASSIGN_DATE);
                        drawer_layout.closeDrawers();
                    } else if (checkedId == ids[5]) {
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.HOM_QUA);
                        drawer_layout.closeDrawers();
                    } else if (checkedId == ids[6]) {
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.TODAY);
                        drawer_layout.closeDrawers();
                    } else if (checkedId == ids[7]) {
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.NGAY_MAI);
                        drawer_layout.closeDrawers();
                    } else if (checkedId == ids[8]) {
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.IN_WEEK);
                        drawer_layout.closeDrawers();
                    } else if (checkedId == ids[9]) {
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.IN_MONTH);
                        drawer_layout.closeDrawers();
                    } else if (checkedId == ids[10]) {
                        // The drawer stays open for IN_RANGE so the user can pick the two dates
                        // right away.
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.IN_RANGE);
                        linearRange.setVisibility(View.VISIBLE);
                    }
                    // For IN_RANGE the load starts at once with whatever start and end strings the
                    // filter already holds, before the user has picked any date.
                    showMyTask();
                }
            });

            group3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // As in group1, an unknown id keeps the previous assignment value but still
                    // reloads.
                    if (checkedId == ids[11]) {
                        mfilter.setAssign(TaskFilter.ASSIGN.ALL);
                    } else if (checkedId == ids[12]) {
                        mfilter.setAssign(TaskFilter.ASSIGN.ASSIGN_TO_ME);
                    } else if (checkedId == ids[13]) {
                        mfilter.setAssign(TaskFilter.ASSIGN.ASSIGN_BY_ME);
                    }
                    drawer_layout.closeDrawers();
                    showMyTask();
                }
            });
        }
        // get data
        MH36_My_Task_Config config = new MH36_My_Task_Config(context);
        // The saved filter replaces the one built above, but startDay and endDay keep the default
        // dates. The calendar dialog therefore opens on those, even when a saved range is shown.
        TaskFilter mfilter2 = config.readTaskFilterObject();
        if (mfilter2 != null) {
            mfilter = mfilter2;
            // Calling check() here triggers the listeners above, which modify this same restored
            // filter and start loads. The first check changes no value, because each listener
            // writes back what was just read.
            if (mfilter.getState() == TaskFilter.STATE.ALL) {
                // Each check() that changes the selection calls showMyTask. Because showMyTask
                // cancels an unfinished load, restoring all three groups leaves only the last load
                // started running.
                group1.check(ids[0]);
            } else if (mfilter.getState() == TaskFilter.STATE.COMPLETED) {
                group1.check(ids[1]);
            } else if (mfilter.getState() == TaskFilter.STATE.UNCOMPLETED) {
                group1.check(ids[2]);
            }

            // Hidden before the scope is restored, then shown only in the IN_RANGE branch.
            linearRange.setVisibility(View.GONE);
            if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.OVER_DATE) {
                group2.check(ids[3]);
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.NOT_ASSIGN_DATE) {
                group2.check(ids[4]);
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.HOM_QUA) {
                group2.check(ids[5]);
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.TODAY) {
                group2.check(ids[6]);
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.NGAY_MAI) {
                group2.check(ids[7]);
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_WEEK) {
                group2.check(ids[8]);
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_MONTH) {
                group2.check(ids[9]);
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_RANGE) {
                group2.check(ids[10]);
                linearRange.setVisibility(View.VISIBLE);

                // The saved range is copied into the fields that chooseDate and the buttons use.
                // That way, changing only one end keeps the other end that was saved.
                startDateLong = mfilter.getStartDate();
                startDateString = mfilter.getStartDateString();
                btnStartDate.setText(startDateString);
                dueDateLong = mfilter.getEndDate();
                dueDateString = mfilter.getEndDateString();
                btnDueDate.setText(dueDateString);
            }

            if (mfilter.getAssign() == TaskFilter.ASSIGN.ALL) {
                group3.check(ids[11]);
            } else if (mfilter.getAssign() == TaskFilter.ASSIGN.ASSIGN_TO_ME) {
                group3.check(ids[12]);
            } else if (mfilter.getAssign() == TaskFilter.ASSIGN.ASSIGN_BY_ME) {
                group3.check(ids[13]);
            }
        }
    }

    /**
     * Dates used only to preselect a day in the calendar dialog. Both initRightMenu and chooseDate
     * set them.
     */
    private Date startDay, endDay;
    private String startDateString = "";
    private String dueDateString = "";
    /**
     * Millisecond ends of the custom range. 0 means unset, and chooseDate waits for both to be
     * positive before it reloads.
     */
    private long startDateLong = 0;
    private long dueDateLong = 0;
    /**
     * Replaced each time chooseDate builds a dialog, so it always refers to the calendar in the
     * newest dialog.
     */
    private MaterialCalendarView calendarView;

    /**
     * Shows a one-day calendar picker. On OK it stores the picked day as the start or the end of
     * the custom range, in both the fields and mfilter.
     */
    private void chooseDate(final boolean isStartDate, Date day) {
        // The dialog's title depends on which end is being picked. Its content is the calendar
        // layout, wrapped in a scroll view.
        MaterialDialog dialog = new MaterialDialog.Builder(context).title(isStartDate ? R.string.start_date : R.string.due_date)
                .titleGravity(GravityEnum.CENTER).customView(R.layout.mh33_quick_task_calendar, true).positiveText(R.string.ok)
                .negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        CalendarDay calendarDayDate = calendarView.getSelectedDate();
                        // getSelectedDate() returns null when nothing is selected. That can happen
                        // here, because a date is preselected only when day is not null.
                        Date dateIn = calendarDayDate.getDate();

                        // Each branch updates one end in four places that must stay in step: the
                        // Date for preselection, the text on the button, the millisecond field and
                        // the filter.
                        if (isStartDate) {
                            startDay = dateIn;
                            startDateString = MyUtils.convertDate(calendarDayDate.getCalendar());
                            btnStartDate.setText(startDateString);
                            startDateLong = calendarDayDate.getCalendar().getTimeInMillis();

                            mfilter.setStartDate(startDateLong);
                            mfilter.setStartDateString(startDateString);

                        } else {
                            endDay = dateIn;
                            dueDateString = MyUtils.convertDate(calendarDayDate.getCalendar());
                            btnDueDate.setText(dueDateString);
                            dueDateLong = calendarDayDate.getCalendar().getTimeInMillis();
                            mfilter.setEndDate(dueDateLong);
                            mfilter.setEndDateString(dueDateString);
                        }
                        // Reloads only once both ends hold a time greater than 0. The initial
                        // values of 0 mean an end has not been set yet.
                        if (startDateLong > 0 && dueDateLong > 0) {
                            showMyTask();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                }).build();
        // calendarView is a field so that the OK callback can read the selected date from the
        // dialog being shown.
        calendarView = (MaterialCalendarView) dialog.getCustomView().findViewById(R.id.calendarView);
        if (day != null) {
            calendarView.setSelectedDate(day);
        }
        // The dialog is modal, and nothing changes until OK is pressed. Cancel keeps the current
        // range.
        dialog.show();
    }

    /**
     * Sends the task's completed state to the server
     */
    private class UpdateTaskComplete extends AsyncTask<ProjectTaskModel, Void, ReturnResult> {

        @Override
        protected ReturnResult doInBackground(ProjectTaskModel... params) {
            ProjectTaskModel task = params[0];
            // Reads isCompleted when the background call runs. The checkbox listener sets it on
            // the same model before starting this task.
            return services.UpdateTaskIsComplete(task.getTaskId(), task.isCompleted());
        }

    }

    private void registerReceiver() {
        // register refresh task
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter registered below admits only this action, and the check here guards
                // that again.
                String action = intent.getAction();
                // Other screens can send ACTION_REFRESH_MY_TASK to make this list reload while the
                // activity is alive.
                if (action.equals(ACTION_REFRESH_MY_TASK)) {
                    showMyTask();
                }
            }
        };
        // Registered in onCreate and removed in onDestroy, so the refresh broadcast is handled for
        // the whole lifetime of the activity.
        MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_REFRESH_MY_TASK));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregistering in onDestroy pairs with the registration in onCreate, so each activity
            // instance registers exactly one receiver.
            unregisterReceiver(receiver);
        }
    }

    /**
     * The list behind the adapter. GetUserTask replaces it, while DeleteTask and the checkboxes
     * change it in place. MyTaskAdapter reads this outer field when it rebuilds, so it always
     * groups the current list.
     */
    private ArrayList<ProjectTaskModel> mTasks = new ArrayList<ProjectTaskModel>();

    private class DeleteTask extends AsyncTask<ProjectTaskModel, Void, ReturnResult> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so each run shows and hides its
         * own dialog.
         */
        ProgressDialog dialog;
        /**
         * Kept so onPostExecute can remove the task. ArrayList.remove(Object) matches using
         * ProjectTaskModel's equals method.
         */
        ProjectTaskModel task;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            // Touching outside closes the dialog but does not cancel the request. The result is
            // still applied when it arrives.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected ReturnResult doInBackground(ProjectTaskModel... params) {
            task = params[0];
            // The server is sent only the task id.
            return services.DeleteTask(params[0].getTaskId());
        }

        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null) {
                // An error code of 0 means success, as in GetUserTask. Any other code shows the
                // server's message and leaves the list unchanged.
                if (result.getErrorCode() == 0) {
                    MyUtils.showToast(context, R.string.delete_success);
                    // Only the local list is changed after the server confirms the delete.
                    // update() then regroups it without a new request.
                    mTasks.remove(task);
                    myTaskAdapter.update();
                } else {
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Groups mTasks by project name. Headers keep the order in which each project first appears,
     * and tasks keep their order within each group.
     */
    private class MyTaskAdapter extends BaseExpandableListAdapter {
        private Hashtable<String, String> actions = new Hashtable<>();
        /**
         * Project names in the order they first appear. A group position is an index into this
         * list.
         */
        private List<String> listHeader = new ArrayList<String>();
        /**
         * Maps each project name to its tasks. A HashMap has no order, so group order comes only
         * from listHeader.
         */
        private HashMap<String, List<ProjectTaskModel>> listChild = new HashMap<>();

        /**
         * get data from mTasks, and load them to listHeader,
         */
        public MyTaskAdapter() {
            // actions is assigned a new empty table at construction, so this branch always runs
            // and loads the table from ActionLog.
            if (actions == null || actions.isEmpty()) {
                ActionLog action = new ActionLog();
                actions = action.getActions();
            }
            // Worked example: tasks A1, B1 and A2, where the letter is the project, give headers
            // [A, B] and groups A -> [A1, A2], B -> [B1]. Each pass scans all tasks once per
            // header.
            for (ProjectTaskModel task : mTasks) {
                if (!listHeader.contains(task.getProjectName())) {
                    listHeader.add(task.getProjectName());
                }
            }
            // get data to list child
            for (String date : listHeader) {
                List<ProjectTaskModel> l = new ArrayList<>();
                for (ProjectTaskModel e : mTasks) {
                    // Matching uses equals on the project name, so a task whose project name is
                    // null throws here.
                    if (e.getProjectName().equals(date)) {
                        l.add(e);
                    }
                }
                listChild.put(date, l);
            }
        }

        /**
         * Unlike update(), this leaves the existing headers and groups in place, so projects
         * missing from mtasks keep their old entries. It also expands every group.
         */
        private void filterSectionAndTask(ArrayList<ProjectTaskModel> mtasks) {
            // Headers are only added, never removed. For example, existing headers [A, B] with
            // mtasks holding only B tasks leave A with an empty list after the loop.
            for (ProjectTaskModel task : mtasks) {
                if (!listHeader.contains(task.getProjectName())) {
                    listHeader.add(task.getProjectName());
                }
            }
            // get data to list child
            for (String date : listHeader) {
                List<ProjectTaskModel> l = new ArrayList<>();
                for (ProjectTaskModel e : mtasks) {
                    if (e.getProjectName().equals(date)) {
                        l.add(e);
                    }
                }
                listChild.put(date, l);
            }
            notifyDataSetChanged();

            // Expands every group after the data changes, because an ExpandableListView starts new
            // groups collapsed.
            for (int i = 0; i < getGroupCount(); i++) {
                lv.expandGroup(i);
            }
        }

        /**
         * Rebuilds the groups from mTasks from scratch. Call it after any change to mTasks so the
         * view matches it.
         */
        public void update() {
            // Clearing first makes a project vanish once its last task is removed. For example,
            // deleting the only task in project C leaves no C header.
            listHeader.clear();
            listChild.clear();
            for (ProjectTaskModel task : mTasks) {
                if (!listHeader.contains(task.getProjectName())) {
                    listHeader.add(task.getProjectName());
                }
            }
            // get data to list child
            for (String date : listHeader) {
                List<ProjectTaskModel> l = new ArrayList<>();
                for (ProjectTaskModel e : mTasks) {
                    if (e.getProjectName().equals(date)) {
                        l.add(e);
                    }
                }
                listChild.put(date, l);
            }
            // Tells the list to redraw from the rebuilt headers and groups.
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The group lookup is by header name. listChild must hold an entry for every header,
            // which the rebuild loops guarantee.
            return listChild.get(listHeader.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within their group, so they shift whenever a group is
            // rebuilt.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            TaskHolder viewHolder;
            if (convertView == null) {
                // Passing null as the parent means the root layout parameters in the row layout
                // are not applied.
                convertView = context.getLayoutInflater().inflate(R.layout.activity_main_content_section_item_row, null);
                viewHolder = new TaskHolder();
                viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                viewHolder.text = (RobotoTextView) convertView.findViewById(R.id.text);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                // This icon is always hidden, although a click listener is still attached to it
                // when the row is bound.
                viewHolder.img.setVisibility(View.GONE);

                viewHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                viewHolder.txt1 = (RobotoTextView) convertView.findViewById(R.id.txt1);

                viewHolder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                viewHolder.txt2 = (RobotoTextView) convertView.findViewById(R.id.txt2);

                viewHolder.img3 = (ImageView) convertView.findViewById(R.id.img3);
                viewHolder.txt3 = (RobotoTextView) convertView.findViewById(R.id.txt3);

                viewHolder.img4 = (ImageView) convertView.findViewById(R.id.img4);
                viewHolder.txt4 = (RobotoTextView) convertView.findViewById(R.id.txt4);

                viewHolder.img5 = (ImageView) convertView.findViewById(R.id.img5);
                viewHolder.txt5 = (RobotoTextView) convertView.findViewById(R.id.txt5);

                // Label colour strips are reset to transparent whenever a row is created or
                // recycled. Otherwise a recycled row would keep the previous task's colours.
                viewHolder.viewColor = new View[viewHolder.idColor.length];
                for (int i = 0; i < viewHolder.idColor.length; i++) {
                    viewHolder.viewColor[i] = convertView.findViewById(viewHolder.idColor[i]);
                    viewHolder.viewColor[i].setBackgroundResource(R.color.transparent);
                }

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TaskHolder) convertView.getTag();
                for (int i = 0; i < viewHolder.idColor.length; i++) {
                    viewHolder.viewColor[i].setBackgroundResource(R.color.transparent);
                }
            }

            // getChild looks the task up by header name and child index, so the row always shows
            // the current grouping.
            final ProjectTaskModel task = (ProjectTaskModel) getChild(groupPosition, childPosition);
            if (task != null) {
                // The old listener is removed before setChecked. Otherwise binding a recycled row
                // would fire a completion update for the wrong task.
                viewHolder.cb.setOnCheckedChangeListener(null);
                viewHolder.cb.setChecked(task.isCompleted());
                viewHolder.text.setText(task.getTaskName());

                viewHolder.txt1.setText(task.getAssignedUserName());
                viewHolder.txt2.setText(MyUtils.getDateFromServer2(task.getDueDate()));
                // Adding "" turns the count into a String, so setText(CharSequence) is used.
                // setText(int) would treat the number as a string resource id.
                viewHolder.txt3.setText(task.getAttachmentCount() + "");
                viewHolder.txt4.setText(task.getCommentCount() + "");
                // Shows completed over total, for example 2 of 5 subtasks as "2/5".
                viewHolder.txt5.setText(task.getCompletedSubTaskCount() + "/" + task.getSubTaskCount());

                // The due date icon and text appear only when the Unix due time is positive, so
                // tasks with no due date hide them.
                if (task.getDueDateUnix() > 0) {
                    viewHolder.img2.setVisibility(View.VISIBLE);
                    viewHolder.txt2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.img2.setVisibility(View.GONE);
                    viewHolder.txt2.setVisibility(View.GONE);
                }

                if (task.getAttachmentCount() > 0) {
                    viewHolder.img3.setVisibility(View.VISIBLE);
                    viewHolder.txt3.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.img3.setVisibility(View.GONE);
                    viewHolder.txt3.setVisibility(View.GONE);
                }

                if (task.getCommentCount() > 0) {
                    viewHolder.img4.setVisibility(View.VISIBLE);
                    viewHolder.txt4.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.img4.setVisibility(View.GONE);
                    viewHolder.txt4.setVisibility(View.GONE);
                }

                if (task.getSubTaskCount() > 0) {
                    viewHolder.img5.setVisibility(View.VISIBLE);
                    viewHolder.txt5.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.img5.setVisibility(View.GONE);
                    viewHolder.txt5.setVisibility(View.GONE);
                }
                // The strip count is capped at idColor.length, so the loop below never goes past
                // viewColor.
                int count = 0;
                List<String> listColor = task.getLabelColors();
                // No more labels are shown than there are colour strips. For example, five colours
                // and three strips show the first three.
                count = listColor.size();
                if (listColor.size() > viewHolder.idColor.length) {
                    count = viewHolder.idColor.length;
                }
                for (int i = 0; i < count; i++) {
                    // Color.parseColor throws on a value it cannot parse, such as an empty or
                    // malformed colour string.
                    viewHolder.viewColor[i].setBackgroundColor(Color.parseColor(listColor.get(i)));
                }
                viewHolder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popupMenu = new PopupMenu(context, v);
                        popupMenu.inflate(R.menu.menu_task);
                        popupMenu.show();
                    }
                });

                viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (MyUtils.checkInternetConnection(context)) {
                            // check task in mtasks
                            for (int i = 0; i < mTasks.size(); i++) {
                                if (mTasks.get(i).getTaskId() == task.getTaskId()) {
                                    mTasks.get(i).setCompleted(isChecked);
                                    break;
                                }
                            }
                            // check in tasklist
                            List<ProjectTaskModel> listTask = listChild.get(listHeader.get(groupPosition));
                            listTask.get(childPosition).setCompleted(isChecked);
                            // Rebuilding while the checkbox callback runs redraws the rows. The
                            // server call is sent afterwards, and nothing is undone if it fails.
                            myTaskAdapter.update();

                            // Each toggle starts its own request on the thread pool with the row's
                            // task.
                            UpdateTaskComplete updateTaskComplete = new UpdateTaskComplete();
                            updateTaskComplete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    }
                });

                // Tapping the task name, the assignee or the due date all open the same detail
                // screen through updateTask.
                viewHolder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateTask(task);
                    }
                });

                viewHolder.txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateTask(task);
                    }
                });

                viewHolder.txt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateTask(task);
                    }
                });


                // Grey is the default, and the colour is reset on every bind so a recycled row
                // does not keep blue or red. Blue marks a task due today, and red marks an
                // incomplete task whose due date has passed.
                int color = ContextCompat.getColor(context, R.color.material_grey_500);
                viewHolder.img2.setColorFilter(color);
                viewHolder.txt2.setTextColor(color);
                // The due date is formatted again here and compared with today in the same
                // dd/MM/yyyy pattern that is also used to parse it below.
                String date = MyUtils.getDateFromServer2(task.getDueDate());
                if (!TextUtils.isEmpty(date)) {
                    if (MyUtils.getCurrentDate("dd/MM/yyyy").equals(date)) {
                        color = ContextCompat.getColor(context, R.color.material_light_blue_500);
                        viewHolder.img2.setColorFilter(color);
                        viewHolder.txt2.setTextColor(color);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            Date d = sdf.parse(date);

                            // The parsed date is midnight of the due day, so any task due before
                            // today counts as overdue. Tasks due today were already handled by the
                            // equality check above.
                            if ((new Date()).after(d) && !task.isCompleted()) {
                                color = ContextCompat.getColor(context, R.color.material_red_500);
                                viewHolder.img2.setColorFilter(color);
                                viewHolder.txt2.setTextColor(color);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Like getChild, this needs a listChild entry for every header, which update and the
            // constructor always create.
            return listChild.get(listHeader.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group object is the project name, which getGroupView shows as the header.
            return listHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return listHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            if (convertView == null) {
                // Group rows are recycled through convertView, and only the header text and
                // typeface are set on each bind.
                convertView = context.getLayoutInflater().inflate(R.layout.activity_main_content_inbox_group, null);
            }
            RobotoTextView lblListHeader = convertView.findViewById(R.id.text1);
            // The typeface is set to bold on every bind, using the default font family.
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, and positions shift on every rebuild, so they are not reported as
            // stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every task row is selectable. Taps are handled by the listeners set in getChildView.
            return true;
        }
    }

    /**
     * Loads the task list for the current filter. Despite its name, it fetches tasks, not a user.
     */
    private class GetUserTask extends AsyncTask<Void, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The null checks cover loads started by the restore code in initRightMenu, before
            // onCreate has assigned these views.
            if (loading_progress != null) {
                loading_progress.setVisibility(View.VISIBLE);
            }
            if (swipeLayout != null) {
                // Refresh is disabled while a load runs, so a swipe cannot start another load
                // until onPostExecute enables it again.
                swipeLayout.setEnabled(false);
            }
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            // The config object is built on the worker thread, and the filter is saved there
            // before the request is made.
            MH36_My_Task_Config config = new MH36_My_Task_Config(context);
            // The filter is saved each time it is used, which is why the next launch restores the
            // last choice.
            config.saveTaskFilterObject(mfilter);
            // start date, due date
            String strStartDate, strDueDate;
            boolean isHasDateRange = false;
            // The code is 1 for completed, 0 for uncompleted and -1 for all. OVER_DATE below
            // replaces it with -2 whatever state was chosen.
            int intIsCompleted = 0;

            // check if is completed: all, completed, uncompleted
            if (mfilter.getState() == TaskFilter.STATE.COMPLETED) {
                intIsCompleted = 1;
            } else if (mfilter.getState() == TaskFilter.STATE.UNCOMPLETED) {
                intIsCompleted = 0;
            } else if (mfilter.getState() == TaskFilter.STATE.ALL) {
                intIsCompleted = -1;
            }

            if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.NOT_ASSIGN_DATE) {
                strStartDate = "";
                strDueDate = "";
                // Only NOT_ASSIGN_DATE sends false for the date-range flag. Every other scope
                // sends true, even those whose dates are empty.
                isHasDateRange = false;
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.HOM_QUA) {
                strStartDate = MyUtils.getPreviousDate();
                strDueDate = MyUtils.getPreviousDate();
                isHasDateRange = true;
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.TODAY) {
                strStartDate = MyUtils.getCurrentDate();
                strDueDate = MyUtils.getCurrentDate();
                isHasDateRange = true;
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.NGAY_MAI) {
                strStartDate = MyUtils.getNextDate();
                strDueDate = MyUtils.getNextDate();
                isHasDateRange = true;
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_WEEK) {
                strStartDate = MyUtils.firstDayOfWeek();
                strDueDate = MyUtils.endDayOfWeek();
                isHasDateRange = true;
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_MONTH) {
                strStartDate = MyUtils.firstDayOfMonth();
                strDueDate = MyUtils.endDayOfMonth();
                isHasDateRange = true;
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_RANGE) {
                // The range strings are the formatted text shown on the buttons, not the stored
                // millisecond values.
                strStartDate = mfilter.getStartDateString();
                strDueDate = mfilter.getEndDateString();
                isHasDateRange = true;
            } else if (mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.OVER_DATE) {
                intIsCompleted = -2;
                strStartDate = "";
                strDueDate = "";
                isHasDateRange = true;
            } else {
                strStartDate = "";
                strDueDate = "";
                isHasDateRange = true;
            }
            // The choice between the stored user's id and the Intent's id is made on every load,
            // using the isMyTask value set in onCreate.
            if (isMyTask) {
                // Viewing another user's tasks uses the id from the Intent, which may be 0 if none
                // was given.
                return services.GetUserMyTask(user.getUserId(), isHasDateRange, strStartDate, strDueDate, intIsCompleted);
            } else {
                return services.GetUserMyTask(userId, isHasDateRange, strStartDate, strDueDate, intIsCompleted);
            }
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // A null result is treated as a failure to reach the server, and the list is left as
            // it was.
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    // When the result carries no data, the previous mTasks is kept and shown
                    // again.
                    if (result.getData() != null) {
                        // The cast assumes the service put an ArrayList<ProjectTaskModel> into the
                        // result's data.
                        mTasks = (ArrayList<ProjectTaskModel>) result.getData();
                    }
                    // A new adapter is built and every group expanded, so the user's previous
                    // collapse state and scroll position are lost on each load.
                    myTaskAdapter = new MyTaskAdapter();
                    // Setting a new adapter replaces the old grouping entirely. The constructor
                    // has already grouped the current mTasks.
                    lv.setAdapter(myTaskAdapter);
                    for (int i = 0; i < myTaskAdapter.getGroupCount(); i++) {
                        lv.expandGroup(i);
                    }

                } else {
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
            // A cancelled load skips onPostExecute, so the replacing load is the one that hides
            // the progress bar and re-enables refresh.
            if (loading_progress != null) {
                loading_progress.setVisibility(View.GONE);
            }
            // The swipe layout is always re-enabled here, including after errors, undoing the
            // disable in onPreExecute.
            swipeLayout.setEnabled(true);
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
        }
    }
}
