/*
 * Shows a user's tasks from a web service, grouped by project name in an expandable list, with a
 * right-hand drawer whose three radio groups and two date buttons edit one shared TaskFilter.
 * Every reload goes through showMyTask, which starts a GetUserTask: a filter change, a
 * pull-to-refresh, a confirmed date, an ACTION_REFRESH_MY_TASK broadcast or a FILTER_CODE result.
 * The fetch saves the filter through MH36_My_Task_Config, turns it into a state code, a to-do flag
 * and two date strings, calls GetUserMyTask, then replaces mTasks and builds a fresh
 * MyTaskAdapter. Rows let the user toggle completion, which changes mTasks locally and sends the
 * flag in the background, or open the detail screen. A filter saved by an earlier fetch replaces
 * the default of this week when the drawer is set up.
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
import android.view.LayoutInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import fensatec.myxteam.chat.Deeplink;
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

public class MH36_My_Task_Fragment extends Fragment{

    /**
     * Set in onAttach and cleared in onDetach. showMyTask and the fetch callbacks test it for null
     * before using it.
     */
    private Context context;
    @BindView(R.id.drawer_layout) DrawerLayout drawer_layout;
    @BindView(R.id.imgBack) ImageView imgBack;
    @BindView(R.id.txtTitle) TextView txtTitle;
    @BindView(R.id.imgConfig) ImageView imgConfig;
    @BindView(R.id.navigation_view) NavigationView navigation_view;
    @BindView(R.id.button1) Button btnStartDate;
    @BindView(R.id.button2) Button btnDueDate;
    @BindView(R.id.group1) RadioGroup group1;
    @BindView(R.id.group2) RadioGroup group2;
    @BindView(R.id.group3) RadioGroup group3;
    @BindView(R.id.loading_progress) SmoothProgressBar loading_progress;
    @BindView(R.id.swipe_container) SwipeRefreshLayout  swipeLayout;
    @BindView(R.id.textView) TextView mTextView;
    @BindView(R.id.expandableListView1) ExpandableListView lv;
    @BindView(R.id.txtEmpty) RobotoTextView txtEmpty;
    @BindView(R.id.linearRange) LinearLayout linearRange;

    /**
     * Read from ARG_1 and passed unchanged to GetUserMyTask.
     */
    private long userId;

    /**
     * Decides the title text, its gravity and whether the back button shows, in onCreateView.
     */
    private boolean isMyTask = true;
    /**
     * When true, the back button opens work chat through Deeplink before it finishes the activity.
     */
    private boolean isFromDeeplink = false;

    private UserModel user;
    private SharedPreferences sp;

    /**
     * Action that the receiver built in registerReceiver listens for. Any broadcast of it reloads
     * the list.
     */
    public static final String ACTION_REFRESH_MY_TASK = "ACTION_REFRESH_MY_TASK";

    private WebServices services;
    private BroadcastReceiver receiver;
    /**
     * Latest fetch. showMyTask cancels it if it has not finished before starting a new one. A
     * cancelled AsyncTask runs onCancelled instead of onPostExecute, so its result never replaces
     * mTasks.
     */
    private GetUserTask getUserTask;
    /**
     * Lets one delete run at a time. deleteTask ignores a request while this task has not reached
     * FINISHED.
     */
    private DeleteTask deleteTask;
    /**
     * Request code that onActivityResult checks before reloading.
     */
    private static int FILTER_CODE = 12;
    /**
     * Shared filter. Radio listeners and chooseDate write it on the main thread, and GetUserTask
     * reads it and saves it on a worker thread.
     */
    private TaskFilter mfilter;

    private MyTaskAdapter myTaskAdapter;

    /**
     * Fourteen radio IDs, used by index. 0 to 2 are group1 states, 3 to 10 are group2 time ranges,
     * and 11 to 13 are group3 assignment choices.
     */
    private int[] ids = new int[]{R.id.radioButton0,R.id.radioButton1,R.id.radioButton2,
            R.id.radioButton3,R.id.radioButton4,R.id.radioButton5,R.id.radioButton6,R.id.radioButton7,
            R.id.radioButton8,R.id.radioButton9,R.id.radioButton10,R.id.radioButton11,R.id.radioButton12,R.id.radioButton13};
    /**
     * Filled in initRightMenu with the view found for each entry of ids, in the same order.
     */
    private RadioButton[] btns = null;
    /**
     * Dates preselected in the calendar when the start button or due button opens chooseDate.
     */
    private Date startDay;
    private Date endDay;

    /**
     * Calendar inside the dialog chooseDate built most recently. onPositive reads its selected
     * date.
     */
    private MaterialCalendarView calendarView;

    /**
     * Display strings and millisecond values of the range bounds. The millis start at 0, and
     * chooseDate reloads only once both are above 0.
     */
    private String startDateString = "";
    private String dueDateString = "";
    private long startDateLong = 0l;
    private long dueDateLong = 0l;


    /**
     * Current tasks. Each successful fetch replaces the whole list, and completion toggles and
     * deletes change it in place. MyTaskAdapter.update then regroups it.
     */
    private ArrayList<ProjectTaskModel> mTasks = new ArrayList<>();

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_1 = "ARG_1";
    private static final String ARG_2 = "ARG_2";
    private static final String ARG_3 = "ARG_3";

    private View rootView;

    /**
     * Only acts for deeplink launches. Otherwise the back button just finishes the activity.
     */
    private void openWorkchat(){
        if (isFromDeeplink) {
            Deeplink.openWorkChat(getContext(), null);
        }
    }

    /**
     * Stores the three values in the arguments bundle. onCreate reads that bundle with no null
     * check, so the fragment has to be created through this factory.
     */
    public static MH36_My_Task_Fragment newInstance(long userId, boolean isMyTask, boolean isFromDeeplink) {
        MH36_My_Task_Fragment fragment = new MH36_My_Task_Fragment();
        Bundle args = new Bundle();
        args.putLong(ARG_1, userId);
        args.putBoolean(ARG_2, isMyTask);
        args.putBoolean(ARG_3, isFromDeeplink);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads back as 0 or false from the Bundle.
        userId = getArguments().getLong(ARG_1);
        isMyTask = getArguments().getBoolean(ARG_2);
        isFromDeeplink = getArguments().getBoolean(ARG_3);
        services = new WebServices(getActivity());
        user = MyUtils.getUserModelFromFile(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds every @BindView field. All bound fields stay null until
        // this bind runs, so initRightMenu and registerReceiver have to come after it.
        View view = getLayoutInflater().inflate(R.layout.mh36_my_task_fragment, container, false);
        ButterKnife.bind(this, view);
        ViewCompat.setElevation(view, 50);

        // Uses the context stored in onAttach, which runs before onCreateView.
        sp = context.getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        services = new WebServices(context);

        // The own-tasks view hides the back button and left-aligns the title. The other-user view
        // shows the button and centres the title.
        if(isMyTask){
            imgBack.setVisibility(View.GONE);
            txtTitle.setText(getText(R.string.my_task));
            txtTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }else{
            imgBack.setVisibility(View.VISIBLE);
            txtTitle.setText(getText(R.string.view_user_tasks));
            txtTitle.setGravity(Gravity.CENTER);
        }

        // initRightMenu needs the bound views and the context. registerReceiver needs the context
        // to register with.
        initRightMenu();
        registerReceiver();
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list shows txtEmpty in its place while the adapter has no groups.
        lv.setEmptyView(txtEmpty);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top offset of the first visible child, or 0 when the list has no children yet.
                int topRowVerticalPosition = (lv == null || lv.getChildCount() == 0) ? 0 : lv.getChildAt(0).getTop();

                // Pull-to-refresh is allowed only while the first row is at position 0 and its top
                // is not scrolled above the list edge, so pulling mid-list scrolls instead of
                // reloading. GetUserTask also switches this flag off and on around each fetch.
                swipeLayout.setEnabled(((firstVisibleItem == 0)
                        && (topRowVerticalPosition >= 0)));
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        // Created on the main thread, so the delayed runnable below runs there and may touch the
        // spinner.
        final Handler handler = new Handler();

        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showMyTask();

                // Stops the spinner after 3 seconds even if the fetch is still running.
                // GetUserTask.onPostExecute also stops it when the fetch ends, whichever comes
                // first.
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (swipeLayout.isRefreshing()) {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                }, 3000);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the click while the fragment is detached or the activity is already
                // finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    openWorkchat();
                    getActivity().finish();
                }
            }
        });

        // Starts with every drawer closed. initRightMenu has locked the drawer closed against
        // swipes, so the config icon is the way to open it. A programmatic openDrawer still works
        // under that lock.
        drawer_layout.closeDrawers();
        imgConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter drawer is on the END edge, and the icon toggles it.
                if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
                    drawer_layout.closeDrawer(GravityCompat.END);
                } else {
                    drawer_layout.openDrawer(GravityCompat.END);
                }
            }
        });

        // First load when the view appears. initRightMenu may already have started fetches by
        // restoring radio checks, and each new start cancels the one before.
        showMyTask();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /**
     * false means LOCK_MODE_LOCKED_CLOSED, so edge swipes cannot open the drawer. true unlocks it.
     */
    public void setDrawerEnabled(boolean enabled){
        this.drawer_layout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Builds the default filter (this week, today through seven days on) and wires the radio
     * groups and date buttons. It then swaps in any filter MH36_My_Task_Config has saved and
     * checks the radios that match it.
     */
    private void initRightMenu(){

        mfilter = new TaskFilter();
        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.IN_WEEK);

        // All drawer wiring, and the default dates, happen only if the drawer was bound.
        if(drawer_layout != null){
            drawer_layout.setEnabled(true);
            setDrawerEnabled(false);

            // Looks the radio buttons up from the root of the hierarchy that holds the navigation
            // view, since they sit inside the drawer menu.
            View view = navigation_view.getRootView();
            btns = new RadioButton[ids.length];

            for(int i = 0; i < ids.length; i++){
                btns[i] = (RadioButton) view.findViewById(ids[i]);
            }

            // The date-range row stays hidden until IN_RANGE is chosen.
            linearRange.setVisibility(View.GONE);

            Calendar c = Calendar.getInstance();
            startDay = c.getTime();
            // Formats the current instant as dd/MM/yyyy and parses it back, which drops the time.
            // For example, 14:30 today becomes 00:00 today. If parsing fails, startDay keeps the
            // current instant.
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = dateFormat.parse(dateFormat.format(new Date()));
                startDay = date;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // c still holds the current time of day, so endDay is seven days from now at that same
            // time (14:30 now gives 14:30 a week later), not at midnight.
            c.add(Calendar.DATE, 7);
            endDay = c.getTime();

            // Writes both bounds to the buttons and the filter, so IN_RANGE has dates before the
            // user picks any.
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

            // Each date button opens the picker preselected with its current bound.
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

            // IDs 0 to 2 set ALL, COMPLETED or UNCOMPLETED. Any change closes the drawer and
            // reloads. An unlisted ID leaves the state as it was but still reloads.
            group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(checkedId == ids[0]){
                        mfilter.setState(TaskFilter.STATE.ALL);
                    }else if(checkedId == ids[1]){
                        mfilter.setState(TaskFilter.STATE.COMPLETED);
                    }else if(checkedId == ids[2]){
                        mfilter.setState(TaskFilter.STATE.UNCOMPLETED);
                    }

                    drawer_layout.closeDrawers();
                    showMyTask();
                }
            });

            group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Hides the range row first. Only the IN_RANGE branch shows it again.
                    linearRange.setVisibility(View.GONE);

                    // Every choice except IN_RANGE closes the drawer. IN_RANGE leaves it open so
                    // the user can go on to pick dates.
                    if(checkedId == ids[3]){
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.OVER_DATE);
                        drawer_layout.closeDrawers();
                    }else if(checkedId == ids[4]){
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.NOT_ASSIGN_DATE);
                        drawer_layout.closeDrawers();
                    }else if(checkedId == ids[5]){
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.HOM_QUA);
                        drawer_layout.closeDrawers();
                    }else if(checkedId == ids[6]){
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.TODAY);
                        drawer_layout.closeDrawers();
                    }else if(checkedId == ids[7]){
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.NGAY_MAI);
                        drawer_layout.closeDrawers();
                    }else if(checkedId == ids[8]){
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.IN_WEEK);
                        drawer_layout.closeDrawers();
                    }else if(checkedId == ids[9]){
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.IN_MONTH);
                        drawer_layout.closeDrawers();
                    }else if(checkedId == ids[10]){
                        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.IN_RANGE);
                        linearRange.setVisibility(View.VISIBLE);
                    }

                    // Reloads for every choice, IN_RANGE included, using whatever range dates the
                    // filter holds.
                    showMyTask();
                }
            });

            // IDs 11 to 13 set the assignment choice, then the drawer closes and the list reloads.
            group3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if(checkedId == ids[11]){
                        mfilter.setAssign(TaskFilter.ASSIGN.ALL);
                    }else if(checkedId == ids[12]){
                        mfilter.setAssign(TaskFilter.ASSIGN.ASSIGN_TO_ME);
                    }else if(checkedId == ids[13]){
                        mfilter.setAssign(TaskFilter.ASSIGN.ASSIGN_BY_ME);
                    }

                    drawer_layout.closeDrawers();
                    showMyTask();

                }
            });

        }


        // Runs whether or not the drawer was bound. A saved filter replaces the default
        // completely.
        MH36_My_Task_Config mh36Config = new MH36_My_Task_Config(context);
        TaskFilter _mfilter = mh36Config.readTaskFilterObject();
        if(_mfilter != null){
            mfilter = _mfilter;

            // The listeners above are already attached, so each check() that changes the selection
            // runs its listener. The listener writes the same value back into this restored filter
            // and calls showMyTask. Every new fetch cancels the last unfinished one, so only the
            // final one shows its result.
            if(mfilter.getState() == TaskFilter.STATE.ALL){
                group1.check(ids[0]);
            }else if(mfilter.getState() == TaskFilter.STATE.COMPLETED){
                group1.check(ids[1]);
            }else if(mfilter.getState() == TaskFilter.STATE.UNCOMPLETED){
                group1.check(ids[2]);
            }

            linearRange.setVisibility(View.GONE);

            if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.OVER_DATE){
                group2.check(ids[3]);
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.NOT_ASSIGN_DATE){
                group2.check(ids[4]);
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.HOM_QUA){
                group2.check(ids[5]);
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.TODAY){
                group2.check(ids[6]);
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.NGAY_MAI){
                group2.check(ids[7]);
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_WEEK){
                group2.check(ids[8]);
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_MONTH){
                group2.check(ids[9]);
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_RANGE){
                // Only the range strings and millis are restored onto the buttons. startDay and
                // endDay keep the defaults computed above, so the picker still preselects those.
                group2.check(ids[10]);

                linearRange.setVisibility(View.VISIBLE);

                startDateLong = mfilter.getStartDate();
                startDateString = mfilter.getStartDateString();
                btnStartDate.setText(startDateString);

                dueDateLong = mfilter.getEndDate();
                dueDateString = mfilter.getEndDateString();
                btnDueDate.setText(dueDateString);
            }

            if(mfilter.getAssign() == TaskFilter.ASSIGN.ALL){
                group3.check(ids[11]);
            }else if(mfilter.getAssign() == TaskFilter.ASSIGN.ASSIGN_TO_ME){
                group3.check(ids[12]);
            }else if(mfilter.getAssign() == TaskFilter.ASSIGN.ASSIGN_BY_ME){
                group3.check(ids[13]);
            }
        }
    }

    /**
     * Shows a calendar dialog for one bound. OK copies the picked day into the matching Date,
     * string, millis and filter fields. The list reloads once both millis are above 0; both are
     * set from the defaults whenever the drawer was bound.
     */
    private void chooseDate(final boolean isStartDate, Date day){
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(isStartDate ? R.string.start_date : R.string.due_date)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_calendar, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Reads the day currently selected in this dialog's calendar.
                        CalendarDay calendarDay = (CalendarDay) calendarView.getSelectedDate();

                        Date d = calendarDay.getDate();

                        if(isStartDate){
                            startDay = d;
                            // GetUserTask sends this string, built by MyUtils.convertDate, as the
                            // range bound when IN_RANGE is active.
                            startDateString = MyUtils.convertDate(calendarDay.getCalendar());
                            btnStartDate.setText(startDateString);
                            startDateLong = calendarDay.getCalendar().getTimeInMillis();
                            mfilter.setStartDate(startDateLong);
                            mfilter.setStartDateString(startDateString);
                        }else{
                            endDay = d;
                            dueDateString = MyUtils.convertDate(calendarDay.getCalendar());
                            btnDueDate.setText(dueDateString);
                            dueDateLong = calendarDay.getCalendar().getTimeInMillis();
                            mfilter.setEndDate(dueDateLong);
                            mfilter.setEndDateString(dueDateString);
                        }

                        // Reloads even when IN_RANGE is not the current choice. The range strings
                        // only change the request in the IN_RANGE branch of GetUserTask.
                        if(startDateLong > 0l && dueDateLong > 0l){
                            showMyTask();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).build();

        // Assigned after build() but before show(), so onPositive reads the calendar of the dialog
        // being confirmed.
        calendarView = (MaterialCalendarView) dialog.getCustomView().findViewById(R.id.calendarView);

        if(day != null){
            calendarView.setSelectedDate(day);
        }

        dialog.show();

    }

    /**
     * The one entry point for reloading. It does nothing while detached and shows a toast when
     * there is no connection. An unfinished fetch is cancelled with interruption before a new one
     * starts, so a late, stale result cannot replace newer data.
     */
    private void showMyTask(){
        if(context != null){
            if(MyUtils.checkInternetConnection(context)){

                if(getUserTask == null){
                    getUserTask = new GetUserTask();
                    // Runs on the thread pool rather than the serial executor, so it does not wait
                    // behind a DeleteTask.
                    getUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    if(!(getUserTask.getStatus() == AsyncTask.Status.FINISHED)){
                        getUserTask.cancel(true);
                    }

                    getUserTask = new GetUserTask();
                    getUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }else{
                MyUtils.showToast(context, R.string.khongCoInternet);
            }
        }
    }

    //Update task completion state
    private class UpdateTaskComplete extends AsyncTask<ProjectTaskModel, Void, ReturnResult> {

        @Override
        protected ReturnResult doInBackground(ProjectTaskModel... params) {
            ProjectTaskModel taskModel = params[0];

            // Sends the task's id and its completed flag. The checkbox listener sets that flag on
            // the model before this task is executed.
            ReturnResult result = services.UpdateTaskIsComplete(taskModel.getTaskId(), taskModel.isCompleted());
            return result;
        }
    }

    /**
     * Subtasks, which have a parent id above 0, open the parent's detail by id. Top-level tasks
     * pass the whole model as an extra, which Intent requires to be Serializable or Parcelable.
     */
    private void updateTask(ProjectTaskModel taskModel){

        if(MyUtils.checkInternetConnection(context)){
            long taskId = taskModel.getTaskId();

            if(taskModel.getParentTaskId() > 0l){
                Intent intent = new Intent(context, MH09_Task_Detail_Activity.class);
                intent.putExtra("TASK_ID", taskModel.getParentTaskId());
                startActivity(intent);
            }else{
                Intent intent = new Intent(context, MH09_Task_Detail_Activity.class);
                intent.putExtra("PROJECT_TASK_MODEL", taskModel);
                startActivity(intent);
            }
        }else{
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Uses the default serial executor. A second delete asked for while one runs is dropped
     * without notice.
     */
    private void deleteTask(ProjectTaskModel taskModel){

        if(MyUtils.checkInternetConnection(context)){
            if(deleteTask == null){
                deleteTask = new DeleteTask();
                deleteTask.execute(taskModel);
            }else if(deleteTask.getStatus() == AsyncTask.Status.FINISHED){
                deleteTask = new DeleteTask();
                deleteTask.execute(taskModel);
            }
        }else{
            MyUtils.showThongBao(context);
        }

    }

    /**
     * Shows a progress dialog, deletes on the server, then on error code 0 removes the model from
     * mTasks and regroups the list.
     */
    private class DeleteTask extends AsyncTask<ProjectTaskModel, Void, ReturnResult>{
        /**
         * Kept from doInBackground so onPostExecute removes the same model. ArrayList.remove
         * matches it with equals.
         */
        ProjectTaskModel taskModel;
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            // Touching outside closes the dialog, but the delete keeps running, and its result is
            // still handled.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        }

        @Override
        protected ReturnResult doInBackground(ProjectTaskModel... params) {
            taskModel = params[0];
            ReturnResult result = services.DeleteTask(params[0].getTaskId());
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);

            dialog.dismiss();

            if(result != null){
                if(result.getErrorCode() == 0){
                    MyUtils.showToast(context, R.string.delete_success);

                    mTasks.remove(taskModel);
                    // myTaskAdapter exists here because a delete can only start from a row that
                    // the adapter shows.
                    myTaskAdapter.update();
                }else{
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }else{
                // A null result means no reply came from the server, so a generic message is
                // shown.
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Groups mTasks by project name. Headers follow the order in which each name first appears,
     * and each child list keeps mTasks order. For example, A(P1), B(P2), C(P1) gives headers [P1,
     * P2], with P1 holding [A, C] and P2 holding [B].
     */
    private class MyTaskAdapter extends BaseExpandableListAdapter{

        private Hashtable<String, String> actions = new Hashtable<>();

        /**
         * Position in this list is the group position. listChild is keyed by the same header
         * strings.
         */
        private List<String> listHeader = new ArrayList<>();
        private HashMap<String, List<ProjectTaskModel>> listChild = new HashMap<String, List<ProjectTaskModel>>();

        public MyTaskAdapter() {
            actions = new ActionLog().getActions();

            // contains is a linear scan, so grouping costs about tasks times headers.
            for(ProjectTaskModel taskModel : mTasks){
                if(!listHeader.contains(taskModel.getProjectName())){
                    listHeader.add(taskModel.getProjectName());
                }
            }

            for(String projectName : listHeader){
                List<ProjectTaskModel> list = new ArrayList<>();

                for(ProjectTaskModel taskModel : mTasks){
                    // Calls equals on each task's project name, so every task needs a non-null
                    // project name here.
                    if(taskModel.getProjectName().equals(projectName)){
                        list.add(taskModel);
                    }
                }

                listChild.put(projectName, list);

            }


        }

        /**
         * Adds headers from list without clearing the old ones, then rebuilds each child list only
         * from list. A header missing from list ends up as an empty group. It then notifies the
         * view and expands every group.
         */
        private void filterSectionAndTask(ArrayList<ProjectTaskModel> list){
            for(ProjectTaskModel taskModel : list){
                if(!listHeader.contains(taskModel.getProjectName())){
                    listHeader.add(taskModel.getProjectName());
                }
            }

            for(String projectName : listHeader){
                List<ProjectTaskModel> listTmp = new ArrayList<>();

                for(ProjectTaskModel taskModel : list){
                    if(taskModel.getProjectName().equals(projectName)){
                        listTmp.add(taskModel);
                    }
                }

                listChild.put(projectName, listTmp);

            }

            notifyDataSetChanged();

            for (int i = 0; i < getGroupCount(); i++) {
                lv.expandGroup(i);
            }
        }

        /**
         * Rebuilds headers and children from mTasks from scratch and notifies the view. Deletes
         * and completion toggles call it after they change mTasks.
         */
        public void update(){

            listHeader.clear();
            listChild.clear();

            for(ProjectTaskModel taskModel : mTasks){
                if(!listHeader.contains(taskModel.getProjectName())){
                    listHeader.add(taskModel.getProjectName());
                }
            }

            for(String projectName : listHeader){
                List<ProjectTaskModel> list = new ArrayList<>();

                for(ProjectTaskModel taskModel : mTasks){
                    if(taskModel.getProjectName().equals(projectName)){
                        list.add(taskModel);
                    }
                }

                listChild.put(projectName, list);

            }

            notifyDataSetChanged();

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Resolves the group position to its header string, then indexes that project's list.
            return this.listChild.get(this.listHeader.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which fits hasStableIds returning false.
            return childPosition;
        }

        /**
         * Reuses a TaskHolder kept in the view's tag. All colour strips go back to transparent
         * before binding, so a recycled row does not keep the last task's labels.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TaskHolder holder;
            if(convertView == null){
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

                holder.img5 = (ImageView) convertView.findViewById(R.id.img5);
                holder.txt5 = (RobotoTextView) convertView.findViewById(R.id.txt5);


                // One colour strip view per id in holder.idColor, found once when the row is
                // created.
                holder.viewColor = new View[holder.idColor.length];
                for(int i = 0; i < holder.idColor.length; i++){
                    holder.viewColor[i] = convertView.findViewById(holder.idColor[i]);
                    holder.viewColor[i].setBackgroundResource(R.color.transparent);
                }

                convertView.setTag(holder);

            }else{
                holder = (TaskHolder) convertView.getTag();

                for(int i = 0; i < holder.idColor.length; i++){
                    holder.viewColor[i].setBackgroundResource(R.color.transparent);
                }
            }

            final ProjectTaskModel task = (ProjectTaskModel) getChild(groupPosition, childPosition);
            if(task != null){
                // Clears the listener before setChecked, so binding a recycled row does not fire
                // the previous task's listener and send a false update.
                holder.cb.setOnCheckedChangeListener(null);
                holder.cb.setChecked(task.isCompleted());

                holder.text.setText(task.getTaskName());
                holder.txt1.setText(task.getAssignedUserName());

                String date = MyUtils.getDateFromServer2(task.getDueDate());

                holder.txt2.setText(date);
                // Concatenating with "" makes a String. setText with a bare int would treat the
                // number as a resource id.
                holder.txt3.setText(""+task.getAttachmentCount());
                holder.txt4.setText(""+task.getCommentCount());

                // Shows completed over total, for example 2/5.
                holder.txt5.setText(task.getCompletedSubTaskCount()+"/"+task.getSubTaskCount());

                // Each icon and text pair shows only when its value is present. The explicit GONE
                // resets rows that were recycled from a task that had the value.
                if(task.getDueDateUnix() > 0l){
                    holder.img2.setVisibility(View.VISIBLE);
                    holder.txt2.setVisibility(View.VISIBLE);
                }else{
                    holder.img2.setVisibility(View.GONE);
                    holder.txt2.setVisibility(View.GONE);
                }

                if(task.getAttachmentCount() > 0){
                    holder.img3.setVisibility(View.VISIBLE);
                    holder.txt3.setVisibility(View.VISIBLE);
                }else{
                    holder.img3.setVisibility(View.GONE);
                    holder.txt3.setVisibility(View.GONE);
                }

                if(task.getCommentCount() > 0){
                    holder.img4.setVisibility(View.VISIBLE);
                    holder.txt4.setVisibility(View.VISIBLE);
                }else{
                    holder.img4.setVisibility(View.GONE);
                    holder.txt4.setVisibility(View.GONE);
                }

                if(task.getSubTaskCount() > 0){
                    holder.img5.setVisibility(View.VISIBLE);
                    holder.txt5.setVisibility(View.VISIBLE);
                }else{
                    holder.img5.setVisibility(View.GONE);
                    holder.txt5.setVisibility(View.GONE);
                }

                // Fills at most idColor.length strips. With 5 labels and 3 strips, only the first
                // 3 colours show. The label list must be non-null, and Color.parseColor throws
                // IllegalArgumentException on a colour string it cannot read.
                List<String> labels = task.getLabelColors();

                int labelSize = labels.size();

                if(labels.size() > holder.idColor.length){
                    labelSize = holder.idColor.length;
                }

                for(int i = 0; i < labelSize; i++){
                    holder.viewColor[i].setBackgroundColor(Color.parseColor(labels.get(i)));
                }

                // Shows menu_task anchored to the tapped image.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PopupMenu menu = new PopupMenu(context, v);
                        menu.inflate(R.menu.menu_task);

                        menu.show();

                    }
                });

                holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Finds the first mTasks entry with the same task id and sets its flag. It
                        // then sets the flag on the bound child entry, regroups, and sends the new
                        // flag to the server.
                        if(MyUtils.checkInternetConnection(context)) {

                            for (int i = 0; i < mTasks.size(); i++) {

                                if (mTasks.get(i).getTaskId() == task.getTaskId()) {
                                    mTasks.get(i).setCompleted(isChecked);
                                    break;
                                }
                            }

                            listChild.get(listHeader.get(groupPosition)).get(childPosition).setCompleted(isChecked);

                            // Regrouping notifies the view, which rebinds the rows with the
                            // changed flag.
                            myTaskAdapter.update();
                            UpdateTaskComplete updateTaskComplete = new UpdateTaskComplete();
                            // Sent on the thread pool, so it does not queue behind a DeleteTask on
                            // the serial executor.
                            updateTaskComplete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
                        }else{
                            MyUtils.showThongBao(context);
                        }
                    }
                });

                // The name, the assignee and the due date each open the task detail.
                holder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateTask(task);
                    }
                });

                holder.txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateTask(task);
                    }
                });

                holder.txt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateTask(task);
                    }
                });

                // Due date colour is grey by default, light blue when its dd/MM/yyyy string equals
                // today's, and red when it is past and the task is not completed. Yesterday's date
                // parses to last midnight, which now is after, so it turns red. Today's date is
                // caught by the string check first and stays blue. Tomorrow stays grey.
                int color = ContextCompat.getColor(context, R.color.material_grey_500);
                holder.img2.setColorFilter(color);
                holder.txt2.setTextColor(color);

                String dueDate = MyUtils.getDateFromServer2(task.getDueDate());

                if(!TextUtils.isEmpty(dueDate)){
                    // Compares formatted strings, so both sides must use dd/MM/yyyy.
                    if(MyUtils.getCurrentDate("dd/MM/yyyy").equals(dueDate)){
                        color = ContextCompat.getColor(context, R.color.material_light_blue_500);
                        holder.img2.setColorFilter(color);
                        holder.txt2.setTextColor(color);
                    }else{
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                        try {
                            // Parses to local midnight at the start of the due day.
                            Date date2 = sdf.parse(dueDate);

                            if (new Date().after(date2)  && !task.isCompleted() ) {
                                color = ContextCompat.getColor(context, R.color.material_red_500);
                                holder.img2.setColorFilter(color);
                                holder.txt2.setTextColor(color);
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
            // Resolves the header at groupPosition and returns the size of its child list.
            return this.listChild.get(listHeader.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.listHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.listHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Draws the project name in bold. A recycled header view is reused as it is and only
            // its text changes.
            String headerTitle = (String) getGroup(groupPosition);

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.activity_main_content_inbox_group, null);
            }

            RobotoTextView tv = (RobotoTextView) convertView
                    .findViewById(R.id.text1);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setText(headerTitle);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Positions shift whenever update regroups, so ids are not stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class GetUserTask extends AsyncTask<Void, Void, ReturnResult>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the progress bar and turns off pull-to-refresh, so a pull cannot start another
            // fetch while this one loads.
            if(loading_progress != null)loading_progress.setVisibility(View.VISIBLE);

            if(swipeLayout != null){
                swipeLayout.setEnabled(false);
            }
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {

            // Saves the filter on every fetch, so the next initRightMenu restores the last filter
            // that was requested.
            if(context != null){
                MH36_My_Task_Config mh36Config = new MH36_My_Task_Config(context);
                mh36Config.saveTaskFilterObject(mfilter);
            }

            // State codes are -1 for all, 1 for completed and 0 for uncompleted. OVER_DATE then
            // overrides the state with -2, whatever group1 holds. For example, COMPLETED together
            // with OVER_DATE sends -2.
            int state = 0;
            boolean isToDoView = true;
            String startDate = "";
            String dueDate = "";
            int TASK_ALL = -1;
            int TASK_COMPLETED = 1;
            int TASK_UNCOMPLETED = 0;

            if(mfilter.getState() == TaskFilter.STATE.ALL){
                state = TASK_ALL;
            }else if(mfilter.getState() == TaskFilter.STATE.COMPLETED){
                state = TASK_COMPLETED;
            }else if(mfilter.getState() == TaskFilter.STATE.UNCOMPLETED){
                state = TASK_UNCOMPLETED;
            }

            // OVER_DATE and NOT_ASSIGN_DATE send empty date strings. NOT_ASSIGN_DATE is the only
            // case that sends isToDoView as false.
            if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.OVER_DATE){
                state = -2;
                isToDoView = true;
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.NOT_ASSIGN_DATE){
                isToDoView = false;
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.HOM_QUA){
                isToDoView = true;
                startDate = MyUtils.getPreviousDate();
                dueDate = MyUtils.getPreviousDate();
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.TODAY){
                isToDoView = true;
                startDate = MyUtils.getCurrentDate();
                dueDate = MyUtils.getCurrentDate();
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.NGAY_MAI){
                isToDoView = true;
                startDate = MyUtils.getNextDate();
                dueDate = MyUtils.getNextDate();
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_WEEK){
                isToDoView = true;
                startDate = MyUtils.firstDayOfWeek();
                dueDate = MyUtils.endDayOfWeek();
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_MONTH){
                isToDoView = true;
                startDate = MyUtils.firstDayOfMonth();
                dueDate = MyUtils.endDayOfMonth();
            }else if(mfilter.getTaskTodo() == TaskFilter.TASK_TO_DO.IN_RANGE){
                isToDoView = true;
                // IN_RANGE sends the display strings stored in the filter by initRightMenu or
                // chooseDate.
                startDate = mfilter.getStartDateString();
                dueDate = mfilter.getEndDateString();
            }

            if(isMyTask){
                return services.GetUserMyTask(userId, isToDoView, startDate, dueDate, state);
            }else{
                return services.GetUserMyTask(userId, isToDoView, startDate, dueDate, state);
            }

        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // The result is dropped while the activity is gone or finishing, and the progress bar
            // and swipe state are left as they are.
            if (getActivity() != null && !getActivity().isFinishing()) {

                if(result != null){
                    if(result.getErrorCode() == 0){
                        if (context != null && getActivity() != null && !getActivity().isFinishing()) {

                            if(result.getData() != null){
                                // Null data keeps the previous list, but the adapter is still
                                // rebuilt from it.
                                mTasks = (ArrayList<ProjectTaskModel>) result.getData();
                            }

                            // A new adapter on every success rebuilds the groups, and every group
                            // is then expanded.
                            myTaskAdapter = new MyTaskAdapter();
                            lv.setAdapter(myTaskAdapter);

                            for (int i = 0; i < myTaskAdapter.getGroupCount(); i++) {
                                lv.expandGroup(i);
                            }
                        }
                    }else{
                        if(context != null) Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(context != null) Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }

                // Hides the progress bar and re-enables pull-to-refresh after success and after
                // either kind of error. The scroll listener may switch it off again on the next
                // scroll.
                if(loading_progress != null)loading_progress.setVisibility(View.GONE);
                swipeLayout.setEnabled(true);

                if(swipeLayout.isRefreshing())swipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Registers through MyUtils.registerReceiver with the attached context. onDestroy unregisters
     * the same receiver from the context it holds then.
     */
    private void registerReceiver(){
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The IntentFilter only passes ACTION_REFRESH_MY_TASK, and the action is checked
                // again before reloading.
                if (intent.getAction().equals(ACTION_REFRESH_MY_TASK)) {
                    showMyTask();
                }
            }
        };
        IntentFilter actionIntentFilter = new IntentFilter(ACTION_REFRESH_MY_TASK);
        MyUtils.registerReceiver(context, receiver, actionIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null)context.unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, requestCode, data);
        // Reloads only when the FILTER_CODE request returns RESULT_OK.
        if(resultCode == Activity.RESULT_OK && requestCode == FILTER_CODE){
            showMyTask();
        }
    }
}
