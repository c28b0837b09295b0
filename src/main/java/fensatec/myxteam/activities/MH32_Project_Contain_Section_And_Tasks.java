/*
 * Shows one project as a board with one column per section, whose task cards can be dragged within
 * and between columns, plus a right drawer with project actions and a task filter, and a search
 * list. Loading runs in two stages: TaskLoadData fetches the project detail and the team role,
 * then showProject builds empty columns and starts one GetListTask per section, each filling its
 * column when its result arrives. Every task is kept unfiltered in mapTasks, keyed by section id,
 * and the sections list gives the column order. Each redraw rebuilds a column from mapTasks
 * through isShow, so filter changes and broadcasts from other screens only edit those two
 * structures and redraw. Server actions go through run and ActionTask, which share the loading bar
 * with the section loads through isTaskRunning.
 */
package fensatec.myxteam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.util.Pair;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.navigation.NavigationView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragListView;

import fensatec.myxteam.chat.Deeplink;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.LabelColorModel;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.SectionModel;
import fensatec.myxteam.objects.project.ProjectAttachFileModel;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.project.ProjectSectionModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskFilter;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.permission.Permission;
import fensatec.myxteam.trelloboard.ItemAdapter;
import fensatec.myxteam.trelloboard.MH40Adapter;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The project board: one BoardView column per section, filled section by section with
 * GetTaskBySectionId after GetProjectDetail2, with the project menu and the task filter in the
 * right drawer.
 */
public class MH32_Project_Contain_Section_And_Tasks extends AppCompatActivity {

    /**
     * Static flag that is true from onCreate until onDestroy of an instance, so other code can
     * check whether this board is open without holding a reference to it.
     */
    public static boolean isExists = false;
    public static final String ACTION_FINISH = "ACTION_FINISH_MH32_Project_Contain_Section_And_Tasks";
    public static final String ACTION_RELOAD = "ACTION_RELOAD_PROJECT_MH32";
    /**
     * One day in seconds, the unit of the due dates and of the filter bounds filterFrom and
     * filterTo; for example, TODAY keeps [today, today + 86400).
     */
    private static final long DAY = 86400;

    private Context context = this;
    @BindView(R.id.loading_progress)
    SmoothProgressBar progress;
    @BindView(R.id.menu_item_0)
    LinearLayout btn0;
    @BindView(R.id.menu_item_1)
    LinearLayout btn1;
    @BindView(R.id.menu_item_2)
    LinearLayout btn2;
    @BindView(R.id.menu_item_22)
    LinearLayout btn22;
    @BindView(R.id.menu_item_3)
    LinearLayout btn3;
    @BindView(R.id.menu_item_4)
    LinearLayout btn4;
    @BindView(R.id.menu_item_5)
    LinearLayout btn5;
    @BindView(R.id.menu_item_6)
    LinearLayout btn6;
    @BindView(R.id.menu_item_7)
    LinearLayout btn7;
    @BindView(R.id.menu_item_8)
    LinearLayout btn8;
    @BindView(R.id.menu_item_9)
    LinearLayout btn9;
    @BindView(R.id.menu_item_10)
    LinearLayout btn10;
    @BindView(R.id.menu_item_11)
    LinearLayout btn11;
    @BindView(R.id.menu_item_12)
    LinearLayout btn12;
    @BindView(R.id.linearRange)
    LinearLayout linearRange;
    @BindView(R.id.button1)
    Button btnStartDate;
    @BindView(R.id.button2)
    Button btnDueDate;
    @BindView(R.id.group1)
    RadioGroup group1;
    @BindView(R.id.group2)
    RadioGroup group2;
    @BindView(R.id.checkBox1)
    CheckBox cb1;
    @BindView(R.id.checkBox2)
    CheckBox cb2;
    @BindView(R.id.txtEmpty)
    RobotoTextView txtEmpty;
    @BindView(R.id.board_view)
    BoardView mBoardView;
    @BindView(R.id.nvView)
    NavigationView nvView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.imgBackground)
    ImageView imgBackground;
    @BindView(R.id.toggleButton)
    MaterialButtonToggleGroup toggleButton;
    @BindView(R.id.buttonMenu)
    Button btnMenu;
    @BindView(R.id.buttonFilter)
    Button btnFilter;
    @BindView(R.id.scrollViewMenu)
    ScrollView scrollView1;
    @BindView(R.id.menuRight)
    ScrollView scrollView2;
    @BindView(R.id.searchView)
    SearchView sv;
    @BindView(R.id.rvSearch)
    RecyclerView rvSearch;

    private WebServices services;
    private UserModel user;
    private SharedPreferences sp;
    private BroadcastReceiver receiver;
    /**
     * Stays 0 when the activity is started with no extras at all.
     */
    private long projectId;
    /**
     * Section to scroll to, taken from the SECTION_ID extra and later set by addSection to the
     * newly created section; 0 matches no section, so column 0 is chosen.
     */
    private long sectionId;
    private boolean isFromDeeplink = false;
    private ProjectModel projectModel;
    /**
     * Column order of the board: sections.get(i) is always shown in board column i, so every add,
     * remove or reorder must change this list and mBoardView together.
     */
    private ArrayList<ProjectSectionModel> sections = new ArrayList<>();
    /**
     * All tasks of each section, with no filter applied; the board columns show only the subset
     * that passes isShow. showProject creates an empty list for every section before any
     * GetListTask runs, so the gets in this class assume the key is present.
     */
    private HashMap<Long, ArrayList<ProjectTaskModel>> mapTasks = new HashMap<>();
    /**
     * Results of the current search text, read by SearchAdapter by position.
     */
    private ArrayList<ProjectTaskModel> searchTasks = new ArrayList<>();
    private SearchAdapter searchAdapter;
    /**
     * Role values from Permission, set in showProject; both stay 0 until the project detail has
     * arrived.
     */
    private int roleProject = 0;
    private int roleTeam = 0;
    /**
     * Index into sections, recomputed in every showProject.
     */
    private int columnSelected = 0;
    /**
     * True while section task loads are still pending; ActionTask reads it so that a finished
     * action does not hide the bar during a load.
     */
    boolean isTaskRunning = false;
    /**
     * False from the start of each loadData until the section loads finish; canDragItemAtPosition
     * refuses drags while it is false.
     */
    private boolean isLoaded = false;
    /**
     * Number of GetListTask results still expected; each onPostExecute decrements it whether or
     * not its load succeeded.
     */
    private int countTask = 0;
    private TaskLoadData taskLoadData;
    /**
     * Every section load of the current round, kept so that a reload or onDestroy can cancel them.
     */
    private ArrayList<GetListTask> listTasks = new ArrayList<>();
    private TaskFilter mfilter = new TaskFilter();
    /**
     * Due-date window in Unix seconds, lower bound inclusive and upper bound exclusive, recomputed
     * by showBoard from the filter's TASK_TO_DO value; isShow only reads it for the date cases.
     */
    private long filterFrom, filterTo;
    /**
     * The calendar inside the date dialog currently open; chooseDate sets it before showing the
     * dialog and the OK callback reads it.
     */
    private MaterialCalendarView calendarView;

    /**
     * Called by the GetListTask runnable: true once every section has its tasks, which allows
     * dragging.
     */
    static void setLoaded(MH32_Project_Contain_Section_And_Tasks activity, boolean isLoaded) {
        activity.isLoaded = isLoaded;
    }

    /**
     * The column of the SECTION_ID extra, 0 without one; the TaskLoadData runnable scrolls to it.
     */
    static int getColumnSelected(MH32_Project_Contain_Section_And_Tasks activity) {
        return activity.columnSelected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh32_project_contain_section_and_tasks);
        ButterKnife.bind(this);
        // Set before any work starts so that isExists already reads true while the first load is
        // running.
        isExists = true;
        services = new WebServices(context);
        user = MyUtils.getUserModelFromFile(context);
        sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A USER_PROJECT_MODEL extra takes priority and also gives an immediate title; otherwise
        // only the PROJECT_ID extra is read and the title waits for showProject.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            UserProjectModel userProject = (UserProjectModel) extras.getSerializable("USER_PROJECT_MODEL");
            if (userProject != null) {
                projectId = userProject.getProjectId();
                setTitle(userProject.getProjectName());
            } else {
                projectId = extras.getLong(ProjectModel.PROJECT_ID, 0);
            }
            sectionId = extras.getLong(ProjectModel.SECTION_ID, 0);
            isFromDeeplink = extras.getBoolean(DeeplinkActivity.IS_FROM_DEEP_LINK, false);
        }

        // The views and listeners are set up and the receiver is registered before loadData,
        // because the load results and broadcasts write into these views.
        initBoard();
        initMenu();
        initRightMenu();
        initSearch();
        registerReceiver();
        loadData();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the right drawer is open, Back only closes it and leaves the activity in place.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawers();
            return;
        }
        // The chat is opened only after the normal Back handling, and only for an activity
        // launched from a deep link.
        super.onBackPressed();
        if (isFromDeeplink) {
            Deeplink.openWorkChat(context, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isExists = false;
        // The receiver registered in onCreate is always unregistered here, pairing with
        // registerReceiver.
        unregisterReceiver(receiver);
        // AsyncTask.cancel makes the framework call onCancelled instead of onPostExecute, so no
        // pending load writes into the views of this destroyed activity.
        if (taskLoadData != null) taskLoadData.cancel(true);
        for (GetListTask task : listTasks) task.cancel(true);
    }

    void closeLoadingBar() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Starts a full reload, used on start and whenever the project changes. Earlier loads are
     * cancelled first; otherwise a late GetListTask from the previous round would append its tasks
     * into the new mapTasks lists and decrement the new countTask, which would end loading too
     * early.
     */
    private void loadData() {
        if (MyUtils.checkInternetConnection(context)) {
            if (taskLoadData != null) taskLoadData.cancel(true);
            for (GetListTask task : listTasks) task.cancel(true);
            listTasks.clear();
            // Dragging stays blocked until every section of this new round has reported back.
            isLoaded = false;
            progress.setVisibility(View.VISIBLE);
            taskLoadData = new TaskLoadData();
            // THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks instead of
            // waiting behind them on the default serial executor.
            taskLoadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Without a connection nothing is cancelled, and the current board stays as it is.
            MyUtils.showThongBao(context);
        }
    }

    /**
     * True for a project owner or a team owner or admin; these roles see the section and project
     * management entries.
     */
    private boolean isManager() {
        return roleProject == Permission.PROJECT_OWNER || roleProject == Permission.TEAM_ADMIN
                || roleTeam == Permission.TEAM_OWNER || roleTeam == Permission.TEAM_ADMIN;
    }

    /**
     * Members may add tasks as well, but they get no management entries.
     */
    private boolean canAddTask() {
        return isManager() || roleProject == Permission.PROJECT_MEMBER;
    }

    /**
     * Applies a freshly loaded project: it sets the roles and the visibility of the menu entries,
     * rebuilds the columns with empty task lists, and then starts one task load per section. It is
     * called on every reload, so every step here must be safe to repeat.
     */
    private void showProject(ProjectModel model, int teamRole) {
        projectModel = model;
        setTitle(model.getProjectName());
        if (!TextUtils.isEmpty(model.getBackgroundUrl())) {
            GlideUtils.Companion.loadImage(imgBackground, model.getBackgroundUrl(), 0, false, 0, true, false);
        }
        roleProject = Permission.getRolePROJECT(model, user.getUserId());
        roleTeam = Permission.getRoleTEAM(teamRole);
        // The project role is saved to SharedPreferences under PROJECT_PERMISSION for other
        // screens to read.
        sp.edit().putInt(Permission.PROJECT_PERMISSION, roleProject).apply();

        btn0.setVisibility(canAddTask() ? View.VISIBLE : View.GONE);
        // These entries are the management actions such as add section, edit, followers, label
        // color, copy, change owner, delete and sort; they are hidden for anyone below isManager.
        for (View v : new View[]{btn1, btn2, btn4, btn5, btn8, btn9, btn11, btn12}) {
            v.setVisibility(isManager() ? View.VISIBLE : View.GONE);
        }
        // The leave entry is shown only to plain project members.
        btn10.setVisibility(roleProject == Permission.PROJECT_MEMBER ? View.VISIBLE : View.GONE);
        btn22.setVisibility(model.isChatEnable() ? View.VISIBLE : View.GONE);

        sections = model.getSections();
        columnSelected = 0;
        // Each section is given an empty task list before the columns are built, because addColumn
        // reads mapTasks through getItems. With sectionId 0 or an unknown id, no section matches
        // and column 0 stays selected.
        for (int i = 0; i < sections.size(); i++) {
            mapTasks.put(sections.get(i).getSectionId(), new ArrayList<ProjectTaskModel>());
            if (sections.get(i).getSectionId() == sectionId) columnSelected = i;
        }
        buildBoard();

        // One pending load per section. A project with no sections counts as loaded at once,
        // because no GetListTask would ever be started to close the bar.
        countTask = sections.size();
        isTaskRunning = countTask > 0;
        if (!isTaskRunning) {
            isLoaded = true;
            closeLoadingBar();
        }
        // All section loads run in parallel and may finish in any order; each one fills only its
        // own column.
        for (ProjectSectionModel section : sections) {
            GetListTask task = new GetListTask(section);
            listTasks.add(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //region board

    private void initBoard() {
        // Only a drag that starts while isLoaded is true and no filter is active can begin;
        // dropping is never restricted.
        mBoardView.setBoardCallback(new BoardView.BoardCallback() {
            @Override
            public boolean canDragItemAtPosition(int column, int row) {
                // Rows are rebuilt from the dragged columns afterwards, so a filtered column
                // (some tasks missing) must not be reordered.
                return isLoaded && !isFiltered();
            }

            @Override
            public boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
                return true;
            }
        });
        mBoardView.setBoardListener(new BoardView.BoardListener() {
            @Override
            public void onItemDragStarted(int column, int row) {
            }

            @Override
            public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
            }

            @Override
            public void onItemChangedColumn(int oldColumn, int newColumn) {
            }

            @Override
            public void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow) {
                // A drag that ends where it began sends nothing to the server.
                if (fromColumn != toColumn || fromRow != toRow) {
                    moveTask(fromColumn, toColumn, toRow);
                }
            }
        });
    }

    /**
     * Recreates every column from sections in list order, so it is also used after the sections
     * are sorted. Each column's cards come from mapTasks through the current filter.
     */
    private void buildBoard() {
        mBoardView.clearBoard();
        for (ProjectSectionModel section : sections) {
            addColumn(section);
        }
        txtEmpty.setVisibility(sections.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addColumn(final ProjectSectionModel section) {
        View header = getLayoutInflater().inflate(R.layout.mh32_column_header, null);
        View imgAdd = header.findViewById(R.id.imgAdd);
        View imgMenu = header.findViewById(R.id.imgMenu);
        // The header buttons follow the roles that were known when the column was built; a role
        // change only takes effect after buildBoard runs again.
        imgAdd.setVisibility(canAddTask() ? View.VISIBLE : View.GONE);
        imgMenu.setVisibility(isManager() ? View.VISIBLE : View.GONE);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickTask(section);
            }
        });
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(context, v);
                menu.inflate(R.menu.menu_sections);
                // The rename entry is added in code with id R.id.update next to the menu resource;
                // any entry other than R.id.delete leads to rename.
                menu.getMenu().add(0, R.id.update, 0, R.string.update);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.delete) {
                            deleteSection(section);
                        } else {
                            renameSection(section);
                        }
                        return true;
                    }
                });
                menu.show();
            }
        });

        // Task dragging inside the adapter also requires a role other than DENY and the user's
        // isMemberCanMoveTask flag.
        boolean canDragTask = roleProject != Permission.DENY && user.isMemberCanMoveTask();
        ItemAdapter adapter = new ItemAdapter(context, roleTeam, roleProject, projectModel, getItems(section),
                R.layout.mh32_column_item, R.id.item_layout, true, projectModel.isPublic(), canDragTask);
        // The new column is appended at the end, which keeps board column i aligned with
        // sections.get(i) while buildBoard walks the list in order.
        mBoardView.addColumnList(adapter, header, false);
        // The header is filled only after addColumnList, because it shows the adapter's item
        // count.
        setHeader(mBoardView.getColumnCount() - 1);
    }

    private ItemAdapter getAdapter(int column) {
        return (ItemAdapter) mBoardView.getAdapter(column);
    }

    /**
     * Linear search over sections; returns -1 when the section is no longer on the board, and
     * callers check for that before touching a column.
     */
    private int getColumn(long id) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getSectionId() == id) return i;
        }
        return -1;
    }

    /**
     * Shows the section name with the number of visible cards; with 5 tasks of which a filter
     * shows 3, the header reads "Name (3)".
     */
    private void setHeader(int column) {
        TextView title = mBoardView.getHeaderView(column).findViewById(R.id.title);
        title.setText(sections.get(column).getSectionName() + " (" + getAdapter(column).getItemCount() + ")");
    }

    /**
     * Builds the cards for one column from that section's full list in mapTasks, keeping their
     * order and dropping tasks that fail isShow. Each card pairs the task id with the task.
     */
    private ArrayList<Pair<Long, ProjectTaskModel>> getItems(ProjectSectionModel section) {
        ArrayList<Pair<Long, ProjectTaskModel>> items = new ArrayList<>();
        for (ProjectTaskModel task : mapTasks.get(section.getSectionId())) {
            if (isShow(task)) items.add(new Pair<>(task.getTaskId(), task));
        }
        return items;
    }

    /**
     * Replaces a column's cards with a freshly filtered list and refreshes its count; every change
     * to mapTasks or to the filter ends here.
     */
    private void showColumn(int column) {
        getAdapter(column).setItemList(getItems(sections.get(column)));
        setHeader(column);
    }

    /**
     * The board has already moved the card; the section lists are taken back from the two
     * columns and the new place is sent to the server.
     */
    private void moveTask(int fromColumn, int toColumn, final int toRow) {
        // The dragged task is read at toRow of the target column, where the board has already
        // placed it.
        final ProjectTaskModel task = getAdapter(toColumn).getItemList().get(toRow).second;
        final ProjectSectionModel section = sections.get(toColumn);
        final boolean isChangeSection = fromColumn != toColumn;
        // The task object is shared with mapTasks, so updating it here also updates the stored
        // list entry.
        task.setSectionId(section.getSectionId());
        task.setSectionName(section.getSectionName());
        // Both lists are rebuilt from the adapters, which already hold the post-drag order; this
        // is exact only because dragging is blocked while a filter hides tasks. When fromColumn
        // equals toColumn, the same list is simply rebuilt twice.
        for (int column : new int[]{fromColumn, toColumn}) {
            ArrayList<ProjectTaskModel> list = mapTasks.get(sections.get(column).getSectionId());
            list.clear();
            for (Pair<Long, ProjectTaskModel> item : getAdapter(column).getItemList()) {
                list.add(item.second);
            }
            setHeader(column);
        }
        run(new ActionTask() {
            @Override
            protected ReturnResult doInBackground(Void... voids) {
                // A move to another column first changes the section and then sends the row; a
                // failed section change returns its result at once, so the order call is skipped.
                // For a move within one column only UpdateTaskOrder is sent.
                if (isChangeSection) {
                    ReturnResult result = services.UpdateTaskSection(task.getTaskId(), section.getSectionId());
                    if (result == null || result.getErrorCode() != 0) return result;
                }
                return services.UpdateTaskOrder(task.getTaskId(), toRow);
            }

            // Nothing is redrawn on success; on failure ActionTask only shows a toast, and the
            // local board keeps the moved card.
            @Override
            void onSuccess(ReturnResult result) {
            }
        });
    }

    /**
     * A new task is put at the top of its section's list. A task whose section is not on the board
     * is ignored.
     */
    private void addTask(ProjectTaskModel task) {
        int column = getColumn(task.getSectionId());
        if (column > -1) {
            mapTasks.get(task.getSectionId()).add(0, task);
            showColumn(column);
        }
    }

    /**
     * Finds the task by id in any section and removes it. When not deleting, it puts the new copy
     * back at the same index if the section is unchanged, or at the top of its new section through
     * addTask. Only the first match is handled, and a task found in no list is ignored, so an
     * update never adds a task that was not already loaded.
     */
    private void updateTask(ProjectTaskModel task, boolean isDelete) {
        for (int i = 0; i < sections.size(); i++) {
            ArrayList<ProjectTaskModel> list = mapTasks.get(sections.get(i).getSectionId());
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getTaskId() == task.getTaskId()) {
                    list.remove(j);
                    if (!isDelete) {
                        if (task.getSectionId() == sections.get(i).getSectionId()) {
                            list.add(j, task);
                        } else {
                            addTask(task);
                        }
                    }
                    // The column the task was found in is redrawn in every case; addTask has
                    // already redrawn the new column.
                    showColumn(i);
                    return;
                }
            }
        }
    }

    /**
     * Removes the same index from sections and from the board so that the two stay aligned; an id
     * that is not on the board changes nothing.
     */
    private void removeSection(long id) {
        int column = getColumn(id);
        if (column > -1) {
            sections.remove(column);
            mBoardView.removeColumn(column);
            txtEmpty.setVisibility(sections.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void openTask(ProjectTaskModel task) {
        Intent intent = new Intent(context, MH09_Task_Detail_Activity.class);
        intent.putExtra(ProjectTaskModel.PROJECT_TASK_MODEL, task);
        // The member list is passed along with the task so that the detail screen does not need to
        // load it again.
        intent.putExtra(ProjectMemberModel.LIST_PROJECT_MEMBER_MODEL, projectModel.getMembers());
        startActivity(intent);
    }

    /**
     * MH33 takes its project and section from the saved files, so they are written first.
     */
    private void quickTask(ProjectSectionModel section) {
        // Only the workspace whose id equals the project's workspace id is written; when none
        // matches, no workspace file is written.
        for (UserWorkspaceModel workspace : MyUtils.getListUserWorkspaceModelFromFile(context)) {
            if (workspace.getWorkspaceId() == projectModel.getWorkspaceId()) {
                MyUtils.writeUserWorkspaceModelToFile(workspace, context);
            }
        }
        MyUtils.writeUserProjectModelToFile(projectModel.convertUserProjectModel(), context);
        MyUtils.writeSectionModelToFile(section.convertToSectionModel(), context);
        startActivity(new Intent(context, MH33_Quick_Task.class));
    }

    //endregion

    //region sections

    private void addSection() {
        new MaterialDialog.Builder(context)
                .title(R.string.sections)
                .input("", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        final String name = input.toString().trim();
                        run(new ActionTask() {
                            @Override
                            protected ReturnResult doInBackground(Void... voids) {
                                return services.CreateSection(projectId, name);
                            }

                            @Override
                            void onSuccess(ReturnResult result) {
                                MyUtils.showToast(context, R.string.create_success);
                                // The board is loaded again and scrolled to the new column.
                                sectionId = ((SectionModel) result.getData()).getSectionId();
                                loadData();
                            }
                        });
                    }
                }).show();
    }

    private void renameSection(final ProjectSectionModel section) {
        new MaterialDialog.Builder(context)
                .title(R.string.sections)
                .input("", section.getSectionName(), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        final String name = input.toString().trim();
                        run(new ActionTask() {
                            @Override
                            protected ReturnResult doInBackground(Void... voids) {
                                return services.UpdateSection(section.getSectionId(), name);
                            }

                            @Override
                            void onSuccess(ReturnResult result) {
                                // The local name is changed only after the server accepts it.
                                section.setSectionName(name);
                                setHeader(getColumn(section.getSectionId()));
                            }
                        });
                    }
                }).show();
    }

    private void deleteSection(final ProjectSectionModel section) {
        // The section is deleted only after the user confirms, and the column is removed only
        // after the server succeeds.
        confirm(R.string.section_delete_notify, new ActionTask() {
            @Override
            protected ReturnResult doInBackground(Void... voids) {
                return services.DeleteSection(section.getSectionId());
            }

            @Override
            void onSuccess(ReturnResult result) {
                MyUtils.showToast(context, R.string.delete_success);
                removeSection(section.getSectionId());
            }
        });
    }

    /**
     * The sections as a drag list (MH40Adapter); each drop sends the new place of the moved
     * section and redraws the board in the new order.
     */
    private void sortSections() {
        // The sections are wrapped as id-and-section pairs for the adapter; the list is a copy, so
        // sections and the board are untouched until a move succeeds.
        final ArrayList<android.util.Pair<Long, ProjectSectionModel>> items = new ArrayList<>();
        for (ProjectSectionModel section : sections) {
            items.add(new android.util.Pair<>(section.getSectionId(), section));
        }
        DragListView list = (DragListView) getLayoutInflater().inflate(R.layout.mh32_section_list, null);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new MH40Adapter(items, R.layout.mh32_section_row, R.id.imgDrag, false), true);
        list.setCanDragHorizontally(false);
        list.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, final int toPosition) {
                // A drop at the starting position sends nothing to the server.
                if (fromPosition == toPosition) return;
                // The moved section is read at toPosition, so items must already be in the new
                // order when the drop is reported.
                final ProjectSectionModel section = items.get(toPosition).second;
                run(new ActionTask() {
                    @Override
                    protected ReturnResult doInBackground(Void... voids) {
                        return services.UpdateSectionOrder(section.getSectionId(), toPosition);
                    }

                    @Override
                    void onSuccess(ReturnResult result) {
                        // On success, sections takes the order of items and the board is rebuilt
                        // to match; on failure the board keeps the old order.
                        sections.clear();
                        for (android.util.Pair<Long, ProjectSectionModel> item : items) {
                            sections.add(item.second);
                        }
                        buildBoard();
                    }
                });
            }
        });
        new MaterialDialog.Builder(context)
                .title(R.string.sections)
                .customView(list, false)
                .positiveText(R.string.close)
                .show();
    }

    //endregion

    //region project menu

    private void initMenu() {
        // The drawer cannot be swiped open; it opens only through openDrawer from the two toolbar
        // buttons.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Unchecks the toolbar toggle group whenever the drawer closes, so the buttons do
                // not stay selected.
                toggleButton.clearChecked();
            }
        });
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer(true);
            }
        });
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer(false);
            }
        });

        // One click handler for every drawer entry, switching on the view id. It closes the drawer
        // first and does nothing before the project detail has loaded, because every action needs
        // projectModel.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawers();
                if (projectModel == null) return;
                Intent intent;
                switch (v.getId()) {
                    case R.id.menu_item_0:
                        // A task added from the drawer goes into the first section, so a project
                        // with no sections gets an alert instead.
                        if (sections.isEmpty()) {
                            MyUtils.showAlertDialog(context, R.string.have_not_section);
                        } else {
                            quickTask(sections.get(0));
                        }
                        break;
                    case R.id.menu_item_1:
                        addSection();
                        break;
                    case R.id.menu_item_2:
                        intent = new Intent(context, MH06_Modify_Project_Activity.class);
                        intent.putExtra(ProjectModel.PROJECT_MODEL, projectModel);
                        startActivity(intent);
                        break;
                    case R.id.menu_item_22:
                        Deeplink.openWorkChat(context, Deeplink.getDeeplinkChatProject(projectId, projectModel.getProjectName(), user.getUserId()));
                        break;
                    case R.id.menu_item_3:
                        intent = new Intent(context, MH07_Members_Activity.class);
                        intent.putExtra(ProjectModel.PROJECT_MODEL, projectModel);
                        intent.putExtra(Permission.PROJECT_PERMISSION, roleProject);
                        intent.putExtra(Permission.TEAM_PERMISSION, roleTeam);
                        startActivity(intent);
                        break;
                    case R.id.menu_item_4:
                        intent = new Intent(context, MH13_Choose_Followers_Project_Activity.class);
                        intent.putExtra(ProjectModel.PROJECT_MODEL, projectModel);
                        startActivity(intent);
                        break;
                    case R.id.menu_item_5:
                        chooseLabelColor();
                        break;
                    case R.id.menu_item_6:
                        showFiles();
                        break;
                    case R.id.menu_item_7:
                        setFavorite();
                        break;
                    case R.id.menu_item_8:
                        // The copy is handed off by broadcast with the whole project model; this
                        // screen does nothing more with it.
                        intent = new Intent(MH25_Fragment_3.ACTION_COPY_PROJECT);
                        intent.putExtra(ProjectModel.PROJECT_MODEL, projectModel);
                        sendBroadcast(intent);
                        break;
                    case R.id.menu_item_9:
                        changeOwner();
                        break;
                    case R.id.menu_item_10:
                        // Both leaving and deleting the project ask for confirmation and then
                        // close this screen through leftProject.
                        confirm(R.string.project_left_notify, new ActionTask() {
                            @Override
                            protected ReturnResult doInBackground(Void... voids) {
                                return services.UserLeftProject(projectId);
                            }

                            @Override
                            void onSuccess(ReturnResult result) {
                                leftProject();
                            }
                        });
                        break;
                    case R.id.menu_item_11:
                        confirm(R.string.notify_delete_project_forever, new ActionTask() {
                            @Override
                            protected ReturnResult doInBackground(Void... voids) {
                                return services.DeleteProject(projectId);
                            }

                            @Override
                            void onSuccess(ReturnResult result) {
                                MyUtils.showToast(context, R.string.delete_success);
                                leftProject();
                            }
                        });
                        break;
                    case R.id.menu_item_12:
                        sortSections();
                        break;
                }
            }
        };
        // Only the entries whose ids are in the switch above do anything when clicked.
        for (View v : new View[]{btn0, btn1, btn2, btn22, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10, btn11, btn12}) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * One drawer holds both the project menu (scrollView1) and the filter (scrollView2).
     */
    private void openDrawer(boolean isMenu) {
        scrollView1.setVisibility(isMenu ? View.VISIBLE : View.GONE);
        scrollView2.setVisibility(isMenu ? View.GONE : View.VISIBLE);
        drawer.openDrawer(GravityCompat.END);
    }

    /**
     * Tells the project list that this project is gone, with its id, and closes the board.
     */
    private void leftProject() {
        Intent intent = new Intent(MH25_Fragment_3.ACTION_LEFT_PROJECT);
        intent.putExtra(ProjectModel.PROJECT_ID, projectId);
        sendBroadcast(intent);
        finish();
    }

    private void setFavorite() {
        run(new ActionTask() {
            // The new value is computed once, when the task is created, and is stored on
            // projectModel only after the server accepts it.
            final boolean isFavorite = !projectModel.isFavorite();

            @Override
            protected ReturnResult doInBackground(Void... voids) {
                return services.UpdateProjectFavorite(projectId, isFavorite);
            }

            @Override
            void onSuccess(ReturnResult result) {
                projectModel.setFavorite(isFavorite);
                MyUtils.showToast(context, R.string.update_success);
                // The project list is asked to refresh so that it shows the new favorite state.
                sendBroadcast(new Intent(MH25_Fragment_3.ACTION_REFRESH_SCREEN));
            }
        });
    }

    private void changeOwner() {
        // The current owner is left out of the choices, so a member is always picked by position
        // in this filtered list.
        final ArrayList<ProjectMemberModel> members = new ArrayList<>();
        for (ProjectMemberModel member : projectModel.getMembers()) {
            if (member.getUserId() != projectModel.getOwnerId()) members.add(member);
        }
        new MaterialDialog.Builder(context)
                .title(R.string.change_owner)
                .items(members)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        final long ownerId = members.get(position).getUserId();
                        run(new ActionTask() {
                            @Override
                            protected ReturnResult doInBackground(Void... voids) {
                                return services.ChangeOwner(projectId, ownerId);
                            }

                            @Override
                            void onSuccess(ReturnResult result) {
                                MyUtils.showToast(context, R.string.update_success);
                                // Owner changes alter the roles, so the whole board is reloaded,
                                // which recomputes permissions and menu entries.
                                loadData();
                            }
                        });
                    }
                }).show();
    }

    private void chooseLabelColor() {
        run(new ActionTask() {
            @Override
            protected ReturnResult doInBackground(Void... voids) {
                return services.GetLabelColorList();
            }

            @Override
            void onSuccess(ReturnResult result) {
                // The server's colors fill up to 16 fixed swatches in order; extra colors are not
                // shown, unused swatches are hidden, and a null list hides them all.
                ArrayList<LabelColorModel> colors = (ArrayList<LabelColorModel>) result.getData();
                View view = getLayoutInflater().inflate(R.layout.activity_main_lable_color, null);
                final MaterialDialog dialog = new MaterialDialog.Builder(context)
                        .title(R.string.label_color)
                        .customView(view, false)
                        .negativeText(R.string.cancel)
                        .build();
                int[] ids = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7, R.id.txt8,
                        R.id.txt9, R.id.txt10, R.id.txt11, R.id.txt12, R.id.txt13, R.id.txt14, R.id.txt15, R.id.txt16};
                for (int i = 0; i < ids.length; i++) {
                    View txt = view.findViewById(ids[i]);
                    if (colors == null || i >= colors.size()) {
                        txt.setVisibility(View.GONE);
                        continue;
                    }
                    final String color = colors.get(i).getColor();
                    txt.setBackgroundColor(Color.parseColor(color));
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap closes the picker and sends the chosen color string.
                            dialog.dismiss();
                            updateLabelColor(color);
                        }
                    });
                }
                dialog.show();
            }
        });
    }

    private void updateLabelColor(final String color) {
        run(new ActionTask() {
            @Override
            protected ReturnResult doInBackground(Void... voids) {
                return services.UpdateProjectLabelColor(projectId, color);
            }

            @Override
            void onSuccess(ReturnResult result) {
                projectModel.setLabelColor(color);
                MyUtils.showToast(context, R.string.update_success);
                // The Team list takes the new colour from its ACTION_UPDATE_PROJECT receiver.
                Intent intent = new Intent(MH25_Fragment_3.ACTION_UPDATE_PROJECT);
                intent.putExtra("USER_PROJECT_MODEL", projectModel.convertUserProjectModel());
                sendBroadcast(intent);
            }
        });
    }

    private void showFiles() {
        run(new ActionTask() {
            @Override
            protected ReturnResult doInBackground(Void... voids) {
                return services.GetProjectFileAttachment(projectId);
            }

            @Override
            void onSuccess(ReturnResult result) {
                final ArrayList<ProjectAttachFileModel> files = (ArrayList<ProjectAttachFileModel>) result.getData();
                // A null list gets a not-found toast; an empty list still opens an empty dialog.
                if (files == null) {
                    MyUtils.showToast(context, R.string.not_found);
                    return;
                }
                ArrayList<String> names = new ArrayList<>();
                for (ProjectAttachFileModel file : files) {
                    names.add(file.getFileName());
                }
                new MaterialDialog.Builder(context)
                        .title(R.string.file_attach)
                        .items(names)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // The dialog lists names in the same order as files, so the
                                // position picks the matching link.
                                MyUtils.openFile(context, files.get(position).getLink());
                            }
                        }).show();
            }
        });
    }

    /**
     * Shows a yes/no dialog; the given task runs, through run and its connection check, only on
     * the positive button.
     */
    private void confirm(int resId, final ActionTask task) {
        new MaterialDialog.Builder(context)
                .title(R.string.notify)
                .content(resId)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        run(task);
                    }
                }).show();
    }

    //endregion

    //region filter and search

    private void initRightMenu() {
        // The filter starts with no date limit, and the date buttons show its initial dates.
        mfilter.setTaskTodo(TaskFilter.TASK_TO_DO.ALL);
        btnStartDate.setText(mfilter.getStartDateString());
        btnDueDate.setText(mfilter.getEndDateString());
        btnStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate(true);
            }
        });
        btnDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate(false);
            }
        });
        // The radio buttons follow the order of TaskFilter.STATE and TaskFilter.TASK_TO_DO.
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The index of the checked button picks the enum value by ordinal: the third
                // button gives STATE.values()[2]. Adding or reordering buttons therefore changes
                // which value is chosen.
                mfilter.setState(TaskFilter.STATE.values()[group.indexOfChild(group.findViewById(checkedId))]);
                drawer.closeDrawers();
                showBoard();
            }
        });
        group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                TaskFilter.TASK_TO_DO todo = TaskFilter.TASK_TO_DO.values()[group.indexOfChild(group.findViewById(checkedId))];
                mfilter.setTaskTodo(todo);
                // IN_RANGE keeps the drawer open so that the dates can be picked.
                linearRange.setVisibility(todo == TaskFilter.TASK_TO_DO.IN_RANGE ? View.VISIBLE : View.GONE);
                // Any other choice closes the drawer and redraws at once.
                if (todo != TaskFilter.TASK_TO_DO.IN_RANGE) drawer.closeDrawers();
                showBoard();
            }
        });
        // Both check boxes rebuild the assignee and creator sets from scratch, each holding at
        // most the current user, so the state of one box never lingers after it is cleared.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mfilter.getAssignees().clear();
                mfilter.getCreators().clear();
                if (cb1.isChecked()) mfilter.getAssignees().add(user.getUserId());
                if (cb2.isChecked()) mfilter.getCreators().add(user.getUserId());
                showBoard();
            }
        };
        cb1.setOnCheckedChangeListener(listener);
        cb2.setOnCheckedChangeListener(listener);
    }

    /**
     * Opens a calendar preset to the filter's current start or due date; OK saves the picked day
     * as a string in the filter and on its button, then redraws the board.
     */
    private void chooseDate(final boolean isStartDate) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(isStartDate ? R.string.start_date : R.string.due_date)
                .customView(R.layout.mh33_quick_task_calendar, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String date = MyUtils.convertDate(calendarView.getSelectedDate().getCalendar());
                        if (isStartDate) {
                            mfilter.setStartDateString(date);
                            btnStartDate.setText(date);
                        } else {
                            mfilter.setEndDateString(date);
                            btnDueDate.setText(date);
                        }
                        showBoard();
                    }
                }).build();
        // calendarView is set from this dialog before it is shown, so the OK callback reads the
        // calendar of this dialog.
        calendarView = (MaterialCalendarView) dialog.getCustomView().findViewById(R.id.calendarView);
        String date = isStartDate ? mfilter.getStartDateString() : mfilter.getEndDateString();
        // parseDateLongSecond returns seconds, and Date expects milliseconds, hence the factor
        // 1000.
        calendarView.setSelectedDate(new Date(MyUtils.parseDateLongSecond(date, "dd/MM/yyyy") * 1000));
        dialog.show();
    }

    /**
     * True when any filter is active; the date strings count only through the TASK_TO_DO value,
     * since they are used only under IN_RANGE.
     */
    private boolean isFiltered() {
        return mfilter.getState() != TaskFilter.STATE.ALL || mfilter.getTaskTodo() != TaskFilter.TASK_TO_DO.ALL
                || cb1.isChecked() || cb2.isChecked();
    }

    /**
     * Due dates are Unix seconds; the filter keeps those in [filterFrom, filterTo).
     */
    private boolean isShow(ProjectTaskModel task) {
        // Checks run from cheapest to date: state, then assignee, then creator, then the date
        // window. An empty assignee or creator set means no limit on that field.
        if (mfilter.getState() == TaskFilter.STATE.COMPLETED && !task.isCompleted()) return false;
        if (mfilter.getState() == TaskFilter.STATE.UNCOMPLETED && task.isCompleted()) return false;
        if (!mfilter.getAssignees().isEmpty() && !mfilter.getAssignees().contains(task.getAssignedId())) return false;
        if (!mfilter.getCreators().isEmpty() && !mfilter.getCreators().contains(task.getOwnerId())) return false;
        switch (mfilter.getTaskTodo()) {
            case ALL:
                return true;
            // A due date of 0 means no date; with filterFrom = 1, OVER_DATE also leaves out such
            // undated tasks.
            case NOT_ASSIGN_DATE:
                return task.getDueDateUnix() == 0;
            default:
                // The upper bound is exclusive: with TODAY and today = T, a task due at T + 86399
                // is kept and one due at T + 86400 is not.
                return task.getDueDateUnix() >= filterFrom && task.getDueDateUnix() < filterTo;
        }
    }

    /**
     * Works out the date window for the current TASK_TO_DO and redraws every column. ALL and
     * NOT_ASSIGN_DATE leave filterFrom and filterTo as they were, since isShow ignores them then.
     */
    private void showBoard() {
        long today = MyUtils.getCurrentDateLongSendtoServer();
        switch (mfilter.getTaskTodo()) {
            case OVER_DATE:
                // A lower bound of 1 keeps undated tasks, stored with 0, out of the overdue list.
                filterFrom = 1;
                filterTo = today;
                break;
            case HOM_QUA:
                // HOM_QUA takes [today - 86400, today), and NGAY_MAI takes [today + 86400, today +
                // 172800).
                filterFrom = today - DAY;
                filterTo = today;
                break;
            case TODAY:
                filterFrom = today;
                filterTo = today + DAY;
                break;
            case NGAY_MAI:
                filterFrom = today + DAY;
                filterTo = today + 2 * DAY;
                break;
            case IN_WEEK:
                filterFrom = MyUtils.parseDateLongSecond(MyUtils.firstDayOfWeek(), "dd/MM/yyyy");
                // The end day is parsed to its first second, so one DAY is added to include the
                // whole of that day; IN_MONTH and IN_RANGE do the same.
                filterTo = MyUtils.parseDateLongSecond(MyUtils.endDayOfWeek(), "dd/MM/yyyy") + DAY;
                break;
            case IN_MONTH:
                filterFrom = MyUtils.parseDateLongSecond(MyUtils.firstDayOfMonth(), "dd/MM/yyyy");
                filterTo = MyUtils.parseDateLongSecond(MyUtils.endDayOfMonth(), "dd/MM/yyyy") + DAY;
                break;
            case IN_RANGE:
                filterFrom = MyUtils.parseDateLongSecond(mfilter.getStartDateString(), "dd/MM/yyyy");
                filterTo = MyUtils.parseDateLongSecond(mfilter.getEndDateString(), "dd/MM/yyyy") + DAY;
                break;
        }
        for (int i = 0; i < sections.size(); i++) {
            showColumn(i);
        }
    }

    /**
     * The search runs on every change of the text; submit returns false and is left to the default
     * SearchView handling.
     */
    private void initSearch() {
        searchAdapter = new SearchAdapter();
        rvSearch.setLayoutManager(new LinearLayoutManager(context));
        rvSearch.setAdapter(searchAdapter);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return true;
            }
        });
    }

    /**
     * Matches the trimmed, lowercased text after getUnsignedString against each task's
     * getTaskNameUnsign, walking the sections in board order. It searches every loaded task,
     * including those the filter hides, and an empty key clears and hides the results.
     */
    private void search(String text) {
        searchTasks.clear();
        String key = MyUtils.getUnsignedString(text.trim()).toLowerCase();
        if (!key.isEmpty()) {
            for (ProjectSectionModel section : sections) {
                for (ProjectTaskModel task : mapTasks.get(section.getSectionId())) {
                    if (task.getTaskNameUnsign().contains(key)) searchTasks.add(task);
                }
            }
        }
        rvSearch.setVisibility(key.isEmpty() ? View.GONE : View.VISIBLE);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Lists the search results in two-line rows, with the task name and its section name; a tap
     * opens the task detail.
     */
    class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            TextView text1, text2;

            Holder(View view) {
                super(view);
                text1 = view.findViewById(android.R.id.text1);
                text2 = view.findViewById(android.R.id.text2);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final ProjectTaskModel task = searchTasks.get(position);
            holder.text1.setText(task.getTaskName());
            // The section name is looked up by column, so a task's section must still be in
            // sections when its row is shown.
            holder.text2.setText(sections.get(getColumn(task.getSectionId())).getSectionName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTask(task);
                }
            });
        }

        @Override
        public int getItemCount() {
            return searchTasks.size();
        }
    }

    //endregion

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Handles the broadcasts from the task and project screens; task and section
                // events only edit the local lists and redraw, while project-level events reload
                // everything.
                if (action.equals(ACTION_FINISH)) {
                    finish();
                } else if (action.equals(ACTION_RELOAD)) {
                    loadData();
                } else if (action.equals(MH25_Fragment_3.ACTION_UPDATE_PROJECT)) {
                    // MH06 sends this twice; only the copy that carries PROJECT_MODEL reloads.
                    ProjectModel model = (ProjectModel) intent.getSerializableExtra(ProjectModel.PROJECT_MODEL);
                    // Reloads only for a model of this project; an intent without PROJECT_MODEL is
                    // ignored.
                    if (model != null && model.getProjectId() == projectId) loadData();
                } else if (action.equals("ACTION_ADD_TASK_MODEL")) {
                    addTask((ProjectTaskModel) intent.getSerializableExtra(ProjectTaskModel.PROJECT_TASK_MODEL));
                } else if (action.equals("ACTION_UPDATE_TASK_MODEL")) {
                    updateTask((ProjectTaskModel) intent.getSerializableExtra(ProjectTaskModel.PROJECT_TASK_MODEL), false);
                } else if (action.equals("ACTION_DELETE_TASK_MODEL")) {
                    updateTask((ProjectTaskModel) intent.getSerializableExtra(ProjectTaskModel.PROJECT_TASK_MODEL), true);
                } else if (action.equals("ACTION_DELETE_SECTION")) {
                    removeSection(((ProjectSectionModel) intent.getSerializableExtra(ProjectSectionModel.PROJECT_SECTION_MODEL)).getSectionId());
                } else if (action.equals("ACTION_UPDATE_SECTION_NAME")) {
                    ProjectSectionModel section = (ProjectSectionModel) intent.getSerializableExtra(ProjectSectionModel.PROJECT_SECTION_MODEL);
                    int column = getColumn(section.getSectionId());
                    if (column > -1) {
                        sections.get(column).setSectionName(section.getSectionName());
                        setHeader(column);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_FINISH, ACTION_RELOAD, MH25_Fragment_3.ACTION_UPDATE_PROJECT,
                "ACTION_ADD_TASK_MODEL", "ACTION_UPDATE_TASK_MODEL", "ACTION_DELETE_TASK_MODEL",
                "ACTION_DELETE_SECTION", "ACTION_UPDATE_SECTION_NAME"}) {
            filter.addAction(action);
        }
        // This registration is undone in onDestroy.
        MyUtils.registerReceiver(this, receiver, filter);
    }

    /**
     * A server call with the loading bar; onSuccess runs only for ErrorCode 0, other results are
     * shown as a toast.
     */
    abstract class ActionTask extends AsyncTask<Void, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            // Shows the bar before the call starts; more than one action may run at once over the
            // thread pool.
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            // The bar is hidden only when no section loads are pending, so an action that finishes
            // early does not hide the loading state of the board.
            if (!isTaskRunning) closeLoadingBar();
            // A null result is treated as no server contact and gets a fixed toast; a non-zero
            // ErrorCode shows the server's message, and onSuccess is not called in either case.
            if (result == null) {
                MyUtils.showToast(context, R.string.khong_the_lien_lac_voi_may_chu);
            } else if (result.getErrorCode() == 0) {
                onSuccess(result);
            } else {
                MyUtils.showToast(context, result.getErrorMessage());
            }
        }

        abstract void onSuccess(ReturnResult result);
    }

    /**
     * Every action checks for a connection first; without one only a notice is shown and the task
     * is never executed.
     */
    private void run(ActionTask task) {
        if (MyUtils.checkInternetConnection(context)) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * First stage of a load: the project detail and then the team role of its workspace, both
     * fetched on the background thread.
     */
    class TaskLoadData extends AsyncTask<Void, Void, ReturnResult> {
        final MH32_Project_Contain_Section_And_Tasks activity = MH32_Project_Contain_Section_And_Tasks.this;
        int teamRole;

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            ReturnResult result = services.GetProjectDetail2(projectId);
            // The team role is asked for only when a project was returned, because it needs the
            // workspace id; otherwise teamRole stays 0.
            if (result != null && result.getData() != null) {
                teamRole = services.CheckTeamRole(((ProjectModel) result.getData()).getWorkspaceId());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            if (result == null) {
                // A null result ends loading with a toast, and the board stays as it was.
                closeLoadingBar();
                MyUtils.showToast(context, R.string.khong_the_lien_lac_voi_may_chu);
            } else if (result.getData() == null) {
                // No project data: ErrorCode 0 gets the R.string.khong_tim_thay_project text,
                // otherwise the server's message is shown.
                MyUtils.showThongBaoWithMessage(context, result.getErrorCode() == 0 ? getString(R.string.khong_tim_thay_project) : result.getErrorMessage(), true);
            } else {
                showProject((ProjectModel) result.getData(), teamRole);
                // The runnable is posted after showProject, so it runs on the UI thread only after
                // the columns added there.
                mBoardView.post(new MH32_Project_Contain_Section_And_Tasks_TaskLoadData_Runnable(this));
            }
        }
    }

    /**
     * Loads the tasks of one section; each section has its own instance, all started by
     * showProject.
     */
    class GetListTask extends AsyncTask<Void, Void, ReturnResult> {
        final MH32_Project_Contain_Section_And_Tasks activity = MH32_Project_Contain_Section_And_Tasks.this;
        final ProjectSectionModel section;

        GetListTask(ProjectSectionModel section) {
            this.section = section;
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            return services.GetTaskBySectionId(projectId, section.getSectionId(), 1000, 0);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            if (result != null && result.getData() != null) {
                // Results are appended to the list that showProject cleared; the cancel in
                // loadData keeps results from an older round out of it.
                mapTasks.get(section.getSectionId()).addAll((ArrayList<ProjectTaskModel>) result.getData());
                // The column is looked up again because the section may have been removed from the
                // board while the load was running.
                int column = getColumn(section.getSectionId());
                if (column > -1) showColumn(column);
            }
            // Decremented even when the load failed, so the last result to arrive always clears
            // isTaskRunning and no failed section leaves loading pending.
            isTaskRunning = --countTask > 0;
            mBoardView.post(new MH32_Project_Contain_Section_And_Tasks_GetListTask_Runnable(this));
        }
    }
}
