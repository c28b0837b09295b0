/*
 * Shows a list of the user's projects and lets the user switch between one team's projects,
 * favorite projects and shared projects. The SharedPreferences key SELECT_TEAM_TYPE chooses which
 * of the three lists is shown. Cached lists are read from files and shown first, then replaced by
 * web-service results fetched in AsyncTasks. A single BroadcastReceiver lets other screens change
 * the shared state: the team list, the current team and single projects. The adapter shows
 * filterProjects, and every change notice first reorders projects so favorites come first. Search
 * waits for typing to pause, replaces both lists with server results, and the back button restores
 * a snapshot taken when search opened.
 */
package fensatec.myxteam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import fensatec.myxteam.chat.Deeplink;
import fensatec.myxteam.database.sqlite.Database;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * All state lives in instance and static fields that the nested tasks, the receiver and the
 * adapter read and replace. Most of it is touched on the UI thread, but init's doInBackground
 * assigns workspaces and currentWorkspace from a pool thread.
 */
public class MH25_Fragment_3 extends Fragment {

    @BindView(R.id.imageView2)
    ImageView imgAdd;
    private ImageView img1, img2;
    @BindView(R.id.listView1)
    ListView lv;
    @BindView(R.id.textView1)
    RobotoTextView txtTeam;
    @BindView(R.id.emptyView)
    TextView emptyView;
    @BindView(R.id.loading_progress)
    SmoothProgressBar progress_loading;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;

    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.imageView1)
    ImageView imgBack;
    private TextView txt;
    @BindView(R.id.linearSearch)
    LinearLayout linearSearch;
    @BindView(R.id.linearTeam)
    LinearLayout linearTeam;
    /**
     * Quiet time in milliseconds after the last keystroke before onTypingTimeout starts a server
     * search.
     */
    private static final int TYPING_TIMER_LENGTH = 400;
    private ProjectAdapter adapter;
    private Context context;
    /**
     * These static fields are shared by every instance of the fragment, and each onCreate
     * overwrites them; the adapter's getView inflates rows with the static inflater.
     */
    private static Gson gson;
    private static JsonParser parser;
    private static GsonBuilder gsonb;
    private static Database db;
    private static LayoutInflater inflater;
    private boolean isRefreshing = false;
    private SharedPreferences sp;
    /**
     * Holds the SELECT_TEAM_TYPE value that refresh last read; the default "IS_SELECT_TEAM" means
     * the current team's projects are shown.
     */
    String type = "";
    private boolean isBack = true;
    private WebServices services;
    /**
     * Adding and copying a project both start the new-project screen with code 11, so
     * onActivityResult handles their results the same way.
     */
    private int REQUEST_CODE_CHOSE_TEAM = 10, REQUEST_CODE_ADD_PROJECT = 11;
    public static final String UPDATE_WORKSPACE_FAVORITE = "UPDATE_WORKSPACE_FAVORITE";
    public static final String ADD_WORKSPACE_TO_LIST = "ADD_WORKSPACE_TO_LIST";
    public static final String DELETE_WORKSPACE = "DELETE_WORKSPACE";
    public static final String ACTION_UPDATE_PROJECT = "ACTION_UPDATE_PROJECT";
    public static final String OPEN_TEAM = "OPEN_TEAM";
    public static final String ACTION_LEFT_PROJECT = "ACTION_LEFT_PROJECT";
    public static final String ACTION_REFRESH_FRAGMENT_3_WHEN_HAVE_INTERNET = "ACTION_REFRESH_FRAGMENT_3_WHEN_HAVE_INTERNET";
    public static final String ACTION_ADD_PROJECT = "ACTION_ADD_PROJECT";
    public static final String ACTION_COPY_PROJECT = "ACTION_COPY_PROJECT";
    public static final String ACTION_RELOAD_LIST_WORKSPACE = "ACTION_RELOAD_LIST_WORKSPACE";
    public static final String ACTION_RESTORE_SEARCH_VIEW_STATE = "ACTION_RESTORE_SEARCH_VIEW_STATE_3";
    public static final String ACTION_GET_TEAM_DETAIL = "ACTION_GET_TEAM_DETAIL";
    public static final String ACTION_REFRESH_SCREEN = "ACTION_REFRESH_SCREEN_3";
    public static final String ACTION_UPDATE_WORKSPACE = "ACTION_UPDATE_WORKSPACE_FRAGMENT_3";
    /**
     * Built from the class's simple name, so the action string is "ACTION_SEARCH_MH25_Fragment_3".
     */
    public static final String ACTION_SEARCH = "ACTION_SEARCH_" + MH25_Fragment_3.class.getSimpleName();

    private Intent intent;
    /**
     * Team list, first read from a file in init, then replaced by GetWorkspaces and edited in
     * place by the workspace broadcasts; it goes as an extra to the choose-team and new-project
     * screens.
     */
    public ArrayList<UserWorkspaceModel> workspaces = new ArrayList<>();
    /**
     * Team whose projects are shown in team mode; it stays null until the file, the server or a
     * broadcast supplies one, and addProject refuses to run without it.
     */
    private UserWorkspaceModel currentWorkspace;
    private SearchProjectTask searchProjectTask;
    private BroadcastReceiver receiver;
    /**
     * Rows the adapter actually shows; getCount, getItem and getView all read this list.
     */
    private ArrayList<UserProjectModel> filterProjects = new ArrayList<>();
    /**
     * Full list loaded for the current mode; filtering, reordering and the receiver's edits all
     * start from it.
     */
    private ArrayList<UserProjectModel> projects = new ArrayList<>();
    /**
     * Copy of projects taken when search opens, so imgBackClick can put the list back after search
     * results have replaced it.
     */
    private ArrayList<UserProjectModel> tempProjects = new ArrayList<>();
    private ArrayList<UserProjectModel> searchProjects = new ArrayList<>();
    private GetWorkspaces getWorkspaces;
    private GetProjects getProjects;
    private GetProjectsFavorite projectsFavorite;
    private GetProjectsShared projectsShared;

    private static UserModel user;
    private long startTime = 0;
    private boolean mTyping = false;
    private Handler mTypingHandler = new Handler();

    /**
     * Runs TYPING_TIMER_LENGTH ms after the last text change, because onQueryTextChange cancels
     * and posts it again on every keystroke.
     */
    private Runnable onTypingTimeout = new Runnable() {
        @Override
        public void run() {
            // mTyping is set only by onQueryTextChange, so a stray run with no pending change does
            // nothing.
            if (!mTyping)
                return;

            mTyping = false;
            String s = searchView.getQuery().toString();
            if (!TextUtils.isEmpty(s)) {
                // One-letter queries are ignored: typing "a" and pausing starts no search, while
                // "ab" calls searchProject("ab").
                if (s.length() > 1)
                    searchProject(s);
            }
        }
    };
    private int positionSelected = 0;

    /**
     * Takes no arguments; all data comes from files, preferences and the server once the fragment
     * is attached.
     */
    public static MH25_Fragment_3 newInstance() {
        return new MH25_Fragment_3();
    }

    /**
     * Uses the context field, which onAttach sets because the fragment lifecycle calls onAttach
     * before onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new Database(context);
        services = new WebServices(context);
        sp = context.getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        inflater = getLayoutInflater();
        user = MyUtils.getUserModelFromFile(context);
        // With no user model on file the activity is asked to finish, but the rest of onCreate
        // still runs so the fields are set.
        if (user == null) {
            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().finish();
        }
        gsonb = new GsonBuilder();
        gson = gsonb.create();
        parser = new JsonParser();
    }

    /**
     * Unregisters the receiver and cancels any of the four tracked load tasks that has not
     * finished, so their onPostExecute will not touch views after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so any
        // failure here is logged and ignored.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getWorkspaces != null) {
            if (getWorkspaces.getStatus() != AsyncTask.Status.FINISHED) {
                getWorkspaces.cancel(true);
            }
        }

        if (getProjects != null) {
            if (getProjects.getStatus() != AsyncTask.Status.FINISHED) {
                getProjects.cancel(true);
            }
        }

        if (projectsFavorite != null) {
            if (projectsFavorite.getStatus() != AsyncTask.Status.FINISHED) {
                projectsFavorite.cancel(true);
            }
        }

        if (projectsShared != null) {
            if (projectsShared.getStatus() != AsyncTask.Status.FINISHED) {
                projectsShared.cancel(true);
            }
        }
    }

    /**
     * Keeps the host context; onCreate, the tasks and the adapter all use this field instead of
     * calling getContext.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The adapter is built before init because init's onPreExecute calls
     * adapter.notifyDataSetChanged at once. The receiver is registered after ButterKnife binds the
     * views because its handlers write to them.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mh25_fragment_3, container, false);
        ButterKnife.bind(this, view);
        ViewCompat.setElevation(view, 50);
        adapter = new ProjectAdapter();
        // While filterProjects is empty the ListView shows emptyView in place of rows.
        lv.setEmptyView(emptyView);
        lv.setAdapter(adapter);

        intent = new Intent("ACTION_SHOW_HIDE_MENU");
        intent.putExtra("POSITION", 2);
        init();
        initSearchView();
        registerReceiver();
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProject(currentWorkspace);
            }
        });

        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Setup refresh listener which triggers new data loading
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        return view;
    }

    /**
     * Reloads whichever list the saved SELECT_TEAM_TYPE selects; in team mode nothing loads when
     * currentWorkspace is still null.
     */
    private void refresh() {
        type = sp.getString("SELECT_TEAM_TYPE", "IS_SELECT_TEAM");
        if (type.equals("IS_SELECT_PROJECT_FAVORITE")) {
            getListProjectFavorite();
        } else if (type.equals("IS_SELECT_PROJECT_SHARED")) {
            getListProjectShared();
        } else {
            if (currentWorkspace != null) getListProject(currentWorkspace.getWorkspaceId());
        }
        // If no load task turns the spinner off, for example because there is no connection or a
        // task is already running, it is hidden after 3000 ms anyway.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }
        }, 3000);
    }

    /**
     * Opens the new-project screen for the given team; without a connection showThongBao is
     * called, and without a team a toast asks the user to choose one.
     */
    private void addProject(UserWorkspaceModel ws) {
        if (MyUtils.checkInternetConnection(context)) {
            if (ws != null) {
                Intent intent = new Intent(context, MH06_New_Project_Activity.class);
                intent.putExtra("WORKSPACE_ID", ws.getWorkspaceId());
                // The whole team list is passed so the new-project screen can offer other teams.
                intent.putExtra("LIST_USER_WORKSPACE_MODEL", workspaces);
                startActivityForResult(intent, REQUEST_CODE_ADD_PROJECT);
            } else {
                MyUtils.showToast(context, R.string.please_choose_team);
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Same as addProject but also passes the source ProjectModel; a missing project shows the same
     * choose-team toast as a missing team.
     */
    private void copyProject(UserWorkspaceModel ws, ProjectModel projectModel) {
        if (MyUtils.checkInternetConnection(context)) {
            if (ws != null && projectModel != null) {
                Intent intent = new Intent(context, MH06_New_Project_Activity.class);
                intent.putExtra("WORKSPACE_ID", ws.getWorkspaceId());
                intent.putExtra("LIST_USER_WORKSPACE_MODEL", workspaces);
                intent.putExtra("PROJECT_MODEL", projectModel);
                startActivityForResult(intent, REQUEST_CODE_ADD_PROJECT);
            } else {
                MyUtils.showToast(context, R.string.please_choose_team);
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * One receiver serves all fifteen actions; each action is registered through
     * MyUtils.registerReceiver with its own IntentFilter, and onDestroy unregisters the receiver
     * once.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // The branches are separate if statements, but each compares against a different
                // constant, so one intent matches at most one of them.
                if (intent.getAction().equals(ACTION_REFRESH_SCREEN)) {
                    refresh();
                }

                if (intent.getAction().equals(OPEN_TEAM) && bundle != null) {
                    // Replaces the current team and reloads its projects; a null model leaves the
                    // screen as it is because openTeam returns at once.
                    currentWorkspace = (UserWorkspaceModel) bundle.getSerializable("USER_WORKSPACE_MODEL");
                    openTeam(currentWorkspace);
                }

                if (intent.getAction().equals(ACTION_RELOAD_LIST_WORKSPACE)) {
                    getListWorkspaces();
                }

                if (intent.getAction().equals(ADD_WORKSPACE_TO_LIST) && bundle != null) {
                    UserWorkspaceModel ws = (UserWorkspaceModel) bundle.getSerializable("USER_WORKSPACE_MODEL");
                    if (ws != null && workspaces != null) {
                        // A new team goes to the front of the list, so it is the first entry
                        // passed to the choose-team screen.
                        workspaces.add(0, ws);
                    }
                }

                if (intent.getAction().equals(DELETE_WORKSPACE) && bundle != null) {
                    UserWorkspaceModel ws = (UserWorkspaceModel) bundle.getSerializable("USER_WORKSPACE_MODEL");
                    if (ws != null) {
                        // Removes only the first team whose id matches; the shown project list is
                        // not touched.
                        for (int i = 0; i < workspaces.size(); i++) {
                            if (workspaces.get(i).getWorkspaceId() == ws.getWorkspaceId()) {
                                workspaces.remove(i);
                                break;
                            }
                        }
                    }
                }

                if (intent.getAction().equals(UPDATE_WORKSPACE_FAVORITE) && bundle != null) {
                    Serializable ws = bundle.getSerializable("USER_WORKSPACE_MODEL");
                    if (ws != null) {
                        UserWorkspaceModel workspaceModel = (UserWorkspaceModel) ws;
                        if (workspaces != null && workspaceModel != null) {
                            for (int i = 0; i < workspaces.size(); i++) {
                                if (workspaces.get(i).getWorkspaceId() == workspaceModel.getWorkspaceId()) {
                                    // Only the favorite flag is copied, so the rest of the cached
                                    // team entry keeps its old values.
                                    workspaces.get(i).setFavorite(workspaceModel.isFavorite());
                                    break;
                                }
                            }
                        }
                    }
                }

                if (intent.getAction().equals(ACTION_UPDATE_PROJECT) && bundle != null) {
                    UserProjectModel project = (UserProjectModel) bundle.getSerializable("USER_PROJECT_MODEL");
                    if (project != null) {
                        for (int i = 0; i < projects.size(); i++) {
                            UserProjectModel userProject = projects.get(i);
                            if (userProject.getProjectId() == project.getProjectId()) {
                                // The incoming project takes the local favorite flag and is put
                                // back at the same index, so an edit from another screen does not
                                // change the star or the position before reordering.
                                project.setIsFavorite(userProject.isIsFavorite());
                                projects.remove(i);
                                projects.add(i, project);
                                break;
                            }
                        }

                        for (int i = 0; i < filterProjects.size(); i++) {
                            UserProjectModel userProject = filterProjects.get(i);
                            if (userProject.getProjectId() == project.getProjectId()) {
                                project.setIsFavorite(userProject.isIsFavorite());
                                filterProjects.remove(i);
                                filterProjects.add(i, project);
                                break;
                            }
                        }
                        // Runs the adapter's override, which reorders projects with favorites
                        // first and rebuilds filterProjects from it when projects is not empty.
                        adapter.notifyDataSetChanged();
                    }
                }

                if (intent.getAction().equals(ACTION_LEFT_PROJECT) && bundle != null) {
                    // The default of 0 marks a missing id, so only positive ids remove anything.
                    long projectId = bundle.getLong("PROJECT_ID", 0);
                    if (projectId > 0) {
                        for (int i = 0; i < projects.size(); i++) {
                            UserProjectModel userProject = projects.get(i);
                            if (userProject.getProjectId() == projectId) {
                                projects.remove(i);
                                break;
                            }
                        }

                        for (int i = 0; i < filterProjects.size(); i++) {
                            UserProjectModel userProject = filterProjects.get(i);
                            if (userProject.getProjectId() == projectId) {
                                filterProjects.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                if (intent.getAction().equals(ACTION_REFRESH_FRAGMENT_3_WHEN_HAVE_INTERNET)) {
                    // Calling init again reloads the cached files and then refetches the list for
                    // the saved mode and the team list.
                    init();
                }

                if (intent.getAction().equals(ACTION_ADD_PROJECT)) {
                    addProject(currentWorkspace);
                }

                if (intent.getAction().equals(ACTION_COPY_PROJECT) && bundle != null) {
                    ProjectModel projectModel = (ProjectModel) bundle.getSerializable("PROJECT_MODEL");
                    if (projectModel != null) {
                        copyProject(currentWorkspace, projectModel);
                    }
                }

                if (intent.getAction().equals(ACTION_RESTORE_SEARCH_VIEW_STATE)) {
                    imgBackClick();
                }

                // Opens search mode: shows the search row, turns off pull-to-refresh so a swipe
                // cannot reload over search results, and expands the SearchView.
                if (intent.getAction().equals(ACTION_SEARCH)) {
                    linearSearch.setVisibility(View.VISIBLE);
                    swipeLayout.setEnabled(false);
                    searchView.onActionViewExpanded();
                    // Shallow copy: the list is new but the project objects are shared, so
                    // favorite toggles made during search still show after restore.
                    tempProjects = (ArrayList<UserProjectModel>) projects.clone();
                }

                if (intent.getAction().equals(ACTION_GET_TEAM_DETAIL)) {
                    if (bundle != null) {
                        long workspaceId = bundle.getLong("WORKSPACE_ID", 0);
                        if (workspaceId > 0) {
                            openTeam(workspaceId);
                        }
                    }
                    // The main activity's pager moves to page 2 even when the bundle has no valid
                    // workspace id.
                    MH25_Main_Activity.INSTANCE.viewPager.setCurrentItem(2);
                }
                if (intent.getAction().equals(ACTION_UPDATE_WORKSPACE) && bundle != null) {
                    // Changes the current team and its title without clearing or reloading the
                    // shown projects.
                    currentWorkspace = (UserWorkspaceModel) bundle.getSerializable("USER_WORKSPACE_MODEL");
                    if (currentWorkspace != null)
                        txtTeam.setText(currentWorkspace.getWorkspaceName());
                }
            }
        };

        MyUtils.registerReceiver(context, receiver, new IntentFilter(ADD_WORKSPACE_TO_LIST));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(UPDATE_WORKSPACE_FAVORITE));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(DELETE_WORKSPACE));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_UPDATE_PROJECT));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_LEFT_PROJECT));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_REFRESH_FRAGMENT_3_WHEN_HAVE_INTERNET));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_ADD_PROJECT));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_COPY_PROJECT));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_RELOAD_LIST_WORKSPACE));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_SEARCH));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_RESTORE_SEARCH_VIEW_STATE));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(OPEN_TEAM));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_GET_TEAM_DETAIL));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_REFRESH_SCREEN));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_UPDATE_WORKSPACE));
    }

    /**
     * Wires the SearchView: the close button shows only while there is text, typing is debounced,
     * submit searches at once, and imgBack leaves search mode.
     */
    private void initSearchView() {
        imgBack.setVisibility(View.GONE);
        // Looks up the SearchView's inner text field, search icon and close button by id so their
        // color and visibility can be set directly.
        txt = (TextView) searchView.findViewById(com.facebook.login.R.id.search_src_text);
        txt.setTextColor(Color.WHITE);
        img1 = (ImageView) searchView.findViewById(com.facebook.login.R.id.search_mag_icon);
        img2 = (ImageView) searchView.findViewById(com.facebook.login.R.id.search_close_btn);
        img2.setVisibility(View.GONE);
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the inner text field and the query; the resulting text change hides
                // the close button again.
                txt.setText("");
                searchView.setQuery("", false);
            }
        });

        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit searches at once, without the debounce or the two-letter minimum that
                // typing uses; returning false leaves the SearchView's own submit handling in
                // place.
                img2.setVisibility(View.VISIBLE);
                searchProject(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText)) {
                    img2.setVisibility(View.GONE);
                } else {
                    img2.setVisibility(View.VISIBLE);
                }
                startTime = System.currentTimeMillis();
                if (!mTyping) {
                    mTyping = true;
                }
                // Debounce: search only after typing pauses
                mTypingHandler.removeCallbacks(onTypingTimeout);
                // Example: typing "a", "b", "c" with less than 400 ms between keys cancels the
                // first two posts, so only one run happens and it searches "abc".
                mTypingHandler.postDelayed(onTypingTimeout, TYPING_TIMER_LENGTH);

                return false;
            }
        });
        searchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the SearchView hides the back arrow again.
                img2.setVisibility(View.VISIBLE);
                imgBack.setVisibility(View.GONE);

                return false;
            }
        });

        // Any focus change shows the back arrow; only gaining focus clears isBack.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgBack.setVisibility(View.VISIBLE);
                if (hasFocus) {
                    isBack = false;
                }
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a search hides the main activity's floating menu; imgBackClick shows it
                // again.
                isBack = false;
                img2.setVisibility(View.GONE);
                MH25_Main_Activity.fMenu.hideMenu(false);
            }
        });

        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                SearchView view = (SearchView) v;
                if (view.isIconfiedByDefault()) {
                    view.isIconified();
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgBackClick();
            }
        });
    }

    /**
     * Leaves search mode and puts the list back; the receiver also calls it for
     * ACTION_RESTORE_SEARCH_VIEW_STATE and getTeamAndProjectOfTeam calls it before switching
     * teams.
     */
    private void imgBackClick() {
        isBack = true;

        // The cleared text reaches onQueryTextChange, and the debounced run that follows finds an
        // empty query and searches nothing.
        searchView.setQuery("", true);
        searchView.onActionViewCollapsed();
        imgBack.setVisibility(View.GONE);
        linearSearch.setVisibility(View.GONE);
        swipeLayout.setEnabled(true);

        // Restores only when the snapshot has rows; with an empty snapshot, projects and
        // filterProjects keep whatever search left in them.
        if (tempProjects.size() > 0) {
            projects = (ArrayList<UserProjectModel>) tempProjects.clone();
            filterProjects = (ArrayList<UserProjectModel>) tempProjects.clone();
            adapter.notifyDataSetChanged();
        }
        MH25_Main_Activity.fMenu.showMenu(false);
        MH25_Main_Activity.fMenu.close(false);
    }

    /**
     * Shows cached data quickly, then refreshes from the server. It also sets the team-title click
     * handler, which opens the team chooser with the team list and current team id.
     */
    private void init() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread, so the cached project list is on screen
                // before any network call starts.
                projects = MyUtils.getListUserProjectModelFromFile();
                filterProjects = (ArrayList<UserProjectModel>) projects.clone();
                adapter.notifyDataSetChanged();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Both file reads run on a pool thread, and onPostExecute reads their results
                // after they finish.
                workspaces = MyUtils.getListUserWorkspaceModelFromFile(context);
                currentWorkspace = MyUtils.getUserWorkspaceModelFromFile(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Stops if the fragment was detached during the file reads, because the loads
                // below use views and resources.
                if (getActivity() == null) return;
                String selectType = sp.getString("SELECT_TEAM_TYPE", "IS_SELECT_TEAM");
                if (selectType.equals("IS_SELECT_PROJECT_FAVORITE")) {
                    getListProjectFavorite();
                } else if (selectType.equals("IS_SELECT_PROJECT_SHARED")) {
                    getListProjectShared();
                } else {
                    if (currentWorkspace != null) {
                        txtTeam.setText(currentWorkspace.getWorkspaceName());
                        getListProject(currentWorkspace.getWorkspaceId());
                    }
                }

                // The team list is refetched in every mode, not only in team mode.
                getListWorkspaces();

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        linearTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    // Without a connection the chooser is not opened and showThongBao is called
                    // instead.
                    if (MyUtils.checkInternetConnection(context)) {
                        Intent intent = new Intent(context, MH31_Choose_Team.class);
                        intent.putExtra("LIST_USER_WORKSPACE_MODEL", workspaces);
                        if (currentWorkspace != null) {
                            intent.putExtra("WORKSPACE_ID", currentWorkspace.getWorkspaceId());
                        }

                        startActivityForResult(intent, REQUEST_CODE_CHOSE_TEAM);
                    } else {
                        MyUtils.showThongBao(context);
                    }
                }
            }
        });
    }

    /**
     * Starts a team-list fetch only when none is running; a call made while one runs is dropped
     * instead of queued.
     */
    private void getListWorkspaces() {
        if (MyUtils.checkInternetConnection(context)) {
            if (getWorkspaces == null) {
                getWorkspaces = new GetWorkspaces();
                getWorkspaces.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (getWorkspaces.getStatus() == AsyncTask.Status.FINISHED) {
                    getWorkspaces = new GetWorkspaces();
                    getWorkspaces.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Fetches the user's teams, stores them in workspaces and in the file, and picks a current
     * team when none is set yet.
     */
    private class GetWorkspaces extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            // Cancelling here means onPostExecute is not called for this task, so no list or view
            // is changed.
            if (user == null)
                cancel(true);
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            ReturnResult result = services.GetUserWorkspace();
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            try {
                progress_loading.setVisibility(View.GONE);
                // A null result or a non-zero error code only hides the progress bar; workspaces
                // keeps its earlier value.
                if (result == null) {
                } else if (result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        workspaces = (ArrayList<UserWorkspaceModel>) result.getData();
                        saveWorkspaces(workspaces);
                        if (workspaces.size() > 0) {
                            // The first team is chosen only when no team is current yet. It is
                            // then loaded, shown in the title and saved as the current team.
                            if (currentWorkspace == null) {
                                currentWorkspace = workspaces.get(0);
                                getListProject(currentWorkspace.getWorkspaceId());
                                txtTeam.setText(currentWorkspace.getWorkspaceName());
                                saveWorkspace(currentWorkspace);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the given list to the file on a pool thread; the caller passes the same list object
     * that workspaces holds.
     */
    private void saveWorkspaces(final ArrayList<UserWorkspaceModel> workspaces) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MyUtils.writeListUserWorkspaceModelToFile(workspaces, context);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes the team to the file, then broadcasts ACTION_REFRESH_MENU_BUTTON on the UI thread so
     * the menu reads the new value after the write.
     */
    private void saveWorkspace(final UserWorkspaceModel workspaceModel) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MyUtils.writeUserWorkspaceModelToFile(workspaceModel, context);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getContext() != null)
                    getContext().sendBroadcast(new Intent("ACTION_REFRESH_MENU_BUTTON"));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles results from the team chooser (code 10) and from the new-project screen (code 11).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled screens change nothing.
        if (resultCode == -1) {
            if (requestCode == REQUEST_CODE_CHOSE_TEAM) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Old rows are cleared at once so the previous team's projects do not stay
                    // visible while the new list loads.
                    filterProjects.clear();
                    projects.clear();
                    adapter.notifyDataSetChanged();
                    currentWorkspace = (UserWorkspaceModel) bundle.getSerializable("USER_WORKSPACE_MODEL");
                    if (currentWorkspace != null) {
                        getListProject(currentWorkspace.getWorkspaceId());
                        txtTeam.setText(currentWorkspace.getWorkspaceName());
                        getWorkspaceDetail(currentWorkspace.getWorkspaceId());
                        SharedPreferences.Editor editor = sp.edit();
                        // commit writes synchronously, so a later read of SELECT_TEAM_TYPE sees
                        // the new mode right away.
                        editor.putString("SELECT_TEAM_TYPE", "IS_SELECT_TEAM");
                        editor.commit();
                    }

                    // The flags are checked after the team branch, so the last one set wins: a
                    // result with a team and IS_SELECT_PROJECT_SHARED true ends in shared mode,
                    // after both the team and shared loads were started.
                    if (bundle.getBoolean("IS_SELECT_PROJECT_FAVORITE", false)) {
                        getListProjectFavorite();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("SELECT_TEAM_TYPE", "IS_SELECT_PROJECT_FAVORITE");
                        editor.commit();
                        if (getContext() != null) {
                            getContext().sendBroadcast(new Intent("ACTION_REFRESH_MENU_BUTTON"));
                        }
                    }

                    if (bundle.getBoolean("IS_SELECT_PROJECT_SHARED", false)) {
                        getListProjectShared();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("SELECT_TEAM_TYPE", "IS_SELECT_PROJECT_SHARED");
                        editor.commit();
                        if (getContext() != null) {
                            getContext().sendBroadcast(new Intent("ACTION_REFRESH_MENU_BUTTON"));
                        }
                    }

                }
            }

            // The new project is put at index 0 of both lists. The reorder in notifyDataSetChanged
            // then places it after the favorites, for example third when two favorites exist,
            // unless it is itself a favorite.
            if (requestCode == REQUEST_CODE_ADD_PROJECT) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    UserProjectModel project = (UserProjectModel) bundle.getSerializable("USER_PROJECT_MODEL");
                    if (project != null) {
                        projects.add(0, project);
                        filterProjects.add(0, project);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * Switches to the given team: clears the rows, loads its projects, saves it to the file on a
     * pool thread, and stores team mode in the preferences.
     */
    private void openTeam(final UserWorkspaceModel workspaceModel) {
        if (workspaceModel == null) return;
        filterProjects.clear();
        projects.clear();
        adapter.notifyDataSetChanged();
        getListProject(workspaceModel.getWorkspaceId());
        txtTeam.setText(workspaceModel.getWorkspaceName());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MyUtils.writeUserWorkspaceModelToFile(workspaceModel, context);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("SELECT_TEAM_TYPE", "IS_SELECT_TEAM");
        editor.commit();
        getContext().sendBroadcast(new Intent("ACTION_REFRESH_MENU_BUTTON"));
    }

    /**
     * Fetches the team by id first, then does the same switch as the other overload; a failed or
     * empty response leaves the screen unchanged.
     */
    private void openTeam(final long workspaceId) {
        new AsyncTask<Void, Void, ReturnResult>() {
            @Override
            protected ReturnResult doInBackground(Void... voids) {
                return services.GetWorkspaceDetail(workspaceId);
            }

            @Override
            protected void onPostExecute(ReturnResult result) {
                super.onPostExecute(result);
                if (result != null && result.getErrorCode() == 0 && result.getData() != null) {
                    currentWorkspace = (UserWorkspaceModel) result.getData();
                    saveWorkspace(currentWorkspace);
                    if (currentWorkspace == null) return;
                    filterProjects.clear();
                    projects.clear();
                    adapter.notifyDataSetChanged();
                    getListProject(currentWorkspace.getWorkspaceId());
                    txtTeam.setText(currentWorkspace.getWorkspaceName());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("SELECT_TEAM_TYPE", "IS_SELECT_TEAM");
                    editor.commit();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unlike the other loaders, a new request cancels a running one, so the last team asked for is
     * the one whose projects arrive. execute uses AsyncTask's default serial executor.
     */
    private void getListProject(long workspaceId) {
        if (MyUtils.checkInternetConnection(context)) {
            if (getProjects == null) {
                getProjects = new GetProjects();
                getProjects.execute(workspaceId);
            } else {
                if (getProjects.getStatus() != AsyncTask.Status.FINISHED) {
                    getProjects.cancel(true);
                }
                getProjects = new GetProjects();
                getProjects.execute(workspaceId);
            }
        }
    }

    /**
     * Loads one team's projects. It replaces projects with the server list and caches a copy of
     * that list when it has rows.
     */
    private class GetProjects extends AsyncTask<Long, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            long workspaceId = params[0];
            ReturnResult result = services.GetUserProjectByWorkspace(workspaceId);
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            try {
                progress_loading.setVisibility(View.GONE);
                if (result == null) {
                } else if (result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        ArrayList<UserProjectModel> list = (ArrayList<UserProjectModel>) result.getData();
                        // Both lists are cleared before filling, so an empty server list leaves
                        // the screen empty. The cache file is written only when the list has rows.
                        filterProjects.clear();
                        projects.clear();
                        if (list.size() > 0) {
                            projects.addAll(list);
                            filterProjects = (ArrayList<UserProjectModel>) projects.clone();
                            saveListProject(filterProjects);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        filterProjects.clear();
                        projects.clear();
                        adapter.notifyDataSetChanged();
                        saveListProject(filterProjects);
                    }

                }
                // Stops the pull-to-refresh spinner once a response has been handled; the catch
                // below logs any exception from the views.
                swipeLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the given list to the project cache file on a pool thread; callers pass
     * filterProjects just after it was cloned from projects.
     */
    private void saveListProject(final ArrayList<UserProjectModel> list) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MyUtils.writeListUserProjectModelToFile(list);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The title changes to the favorites label before the fetch. As with the team list, a call
     * while a fetch is running starts nothing new.
     */
    private void getListProjectFavorite() {
        if (MyUtils.checkInternetConnection(context)) {
            txtTeam.setText(getText(R.string.projects_favorite));
            if (projectsFavorite == null) {
                projectsFavorite = new GetProjectsFavorite();
                projectsFavorite.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (projectsFavorite.getStatus() == AsyncTask.Status.FINISHED) {
                    projectsFavorite = new GetProjectsFavorite();
                    projectsFavorite.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Loads the favorite projects, marks each one favorite, caches them and refreshes the saved
     * team from the first project.
     */
    private class GetProjectsFavorite extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            ReturnResult result = services.GetFavoriteProject();
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            try {
                progress_loading.setVisibility(View.GONE);
                if (result == null) {
                } else if (result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        ArrayList<UserProjectModel> list = (ArrayList<UserProjectModel>) result.getData();
                        filterProjects.clear();
                        projects.clear();
                        if (list.size() > 0) {
                            for (UserProjectModel m : list) {
                                // Every project from this call is set as favorite, so each row
                                // shows the filled star whatever the server sent.
                                m.setIsFavorite(true);
                                projects.add(m);
                            }
                            filterProjects = (ArrayList<UserProjectModel>) projects.clone();
                            // The first project's team is fetched and saved, so the menu reflects
                            // that team while favorites are shown.
                            UserProjectModel userProjectModel = list.get(0);

                            getWorkspaceDetail(userProjectModel.getWorkspaceId());
                            saveListProject(filterProjects);

                        }
                        adapter.notifyDataSetChanged();
                    }

                }
                swipeLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one team and saves it as the current team file. The menu-refresh broadcast sent here
     * goes out before the file write; saveWorkspace sends another one after the write.
     */
    private void getWorkspaceDetail(final long workspaceId) {
        new AsyncTask<Void, Void, ReturnResult>() {
            @Override
            protected ReturnResult doInBackground(Void... voids) {
                return services.GetWorkspaceDetail(workspaceId);
            }

            @Override
            protected void onPostExecute(ReturnResult result) {
                super.onPostExecute(result);
                if (result != null && result.getErrorCode() == 0 && result.getData() != null) {
                    UserWorkspaceModel userWorkspaceModel = (UserWorkspaceModel) result.getData();
                    saveWorkspace(userWorkspaceModel);
                    if (getContext() != null)
                        getContext().sendBroadcast(new Intent("ACTION_REFRESH_MENU_BUTTON"));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same pattern as getListProjectFavorite but with the shared title and GetProjectsShared.
     */
    private void getListProjectShared() {
        if (MyUtils.checkInternetConnection(context)) {
            txtTeam.setText(getText(R.string.projects_shared));
            if (projectsShared == null) {
                projectsShared = new GetProjectsShared();
                projectsShared.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (projectsShared.getStatus() == AsyncTask.Status.FINISHED) {
                    projectsShared = new GetProjectsShared();
                    projectsShared.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Loads shared projects, orders favorites first, turns chat off for every row, caches the list
     * and refreshes the saved team from the first project.
     */
    private class GetProjectsShared extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            ReturnResult result = services.GetPublicProjectList();
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            try {
                progress_loading.setVisibility(View.GONE);
                if (result == null) {
                } else if (result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        ArrayList<UserProjectModel> list = (ArrayList<UserProjectModel>) result.getData();
                        filterProjects.clear();
                        projects.clear();
                        if (list.size() > 0) {
                            for (UserProjectModel m : list) {
                                // Two passes keep the server order within each group: for [A, B*,
                                // C, D*] with * marking favorites, projects becomes [B, D, A, C].
                                if (m.isIsFavorite()) {
                                    projects.add(m);
                                }
                            }

                            for (UserProjectModel m : list) {
                                if (!m.isIsFavorite()) {
                                    projects.add(m);
                                }
                            }
                            for (UserProjectModel m : projects) {
                                // With chat off, getView hides the chat icon for every shared
                                // project.
                                m.setChatEnable(false);
                            }
                            filterProjects = (ArrayList<UserProjectModel>) projects.clone();
                            UserProjectModel userProjectModel = list.get(0);
                            getWorkspaceDetail(userProjectModel.getWorkspaceId());
                            saveListProject(filterProjects);
                        }
                        adapter.notifyDataSetChanged();
                    }

                }
                swipeLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty keywords and calls made offline are ignored; any unfinished search is cancelled so
     * only the newest keyword's results are shown.
     */
    private void searchProject(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            if (MyUtils.checkInternetConnection(context)) {
                if (searchProjectTask == null) {
                    searchProjectTask = new SearchProjectTask();
                    searchProjectTask.execute(keyword);
                } else {
                    if (searchProjectTask.getStatus() != AsyncTask.Status.FINISHED) {
                        searchProjectTask.cancel(true);
                    }
                    searchProjectTask = new SearchProjectTask();
                    searchProjectTask.execute(keyword);
                }
            }
        }
    }

    /**
     * Runs a server search for a keyword and replaces both lists with the results.
     */
    private class SearchProjectTask extends AsyncTask<String, Void, ReturnResult> {
        /**
         * Passed as the second argument of SearchProject with each keyword.
         */
        int TopN = 10;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(String... strings) {
            String keyword = strings[0];
            ReturnResult result = services.SearchProject(keyword, TopN);
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            try {
                progress_loading.setVisibility(View.GONE);
                if (result == null) {
                } else if (result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        filterProjects.clear();
                        projects.clear();
                        ArrayList<UserProjectModel> list = (ArrayList<UserProjectModel>) result.getData();
                        if (list.size() > 0) {
                            // Search results replace projects and filterProjects. When the server
                            // returns an empty list, both stay cleared, and the adapter is
                            // told either way, so the old rows do not stay on screen.
                            projects = (ArrayList<UserProjectModel>) list.clone();
                            filterProjects = (ArrayList<UserProjectModel>) list.clone();
                        }
                        adapter.notifyDataSetChanged();
                    }

                }
                swipeLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgress() {
    }

    /**
     * Adapter over filterProjects; its notifyDataSetChanged override reorders projects first, so
     * every refresh in the fragment goes through that reorder.
     */
    private class ProjectAdapter extends BaseAdapter implements Filterable {

        /**
         * Holds a row's views so a recycled row does not need findViewById again.
         */
        class MyHolder {
            RobotoTextView txt1;
            ImageView img1, img2;
            View v1;
        }

        private ValueFilter valueFilter;

        // Puts favorite projects first, keeping the relative order
        public void reOrderProject(){
            if(projects.size()>0){
                ArrayList<UserProjectModel> tp = (ArrayList<UserProjectModel>)projects.clone();
                ArrayList<UserProjectModel> pF = new ArrayList<>();
                ArrayList<UserProjectModel> p = new ArrayList<>();
                for (UserProjectModel m : tp){
                    if(m.isIsFavorite())
                        pF.add(m);
                    else
                        p.add(m);
                }
                projects.clear();
                projects.addAll(pF);
                projects.addAll(p);
                filterProjects = (ArrayList<UserProjectModel>)projects.clone();
            }
        }

        /**
         * Runs on each notify, including those from the fragment, the star toggle and the filter.
         * When projects has rows, the rows shown are rebuilt from projects with favorites first.
         */
        @Override
        public void notifyDataSetChanged() {
            reOrderProject();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return filterProjects.size();
        }

        @Override
        public Object getItem(int position) {
            return filterProjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the row's workspace id, so rows from one team share an id; a position past
            // the end gives 0.
            return position < filterProjects.size() ? filterProjects.get(position).getWorkspaceId() : 0;
        }

        /**
         * Binds one project row: label color bar, name, star and chat icon, with click handlers
         * for opening the project, opening chat and toggling favorite.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MyHolder holder;
            View v;
            // A new row is inflated and its holder stored as the tag; a recycled row reuses the
            // holder in its tag.
            if (convertView == null) {
                holder = new MyHolder();
                v = inflater.inflate(R.layout.mh25_fragment_3_row, null);
                holder.v1 = v.findViewById(R.id.viewColor);
                holder.txt1 = (RobotoTextView) v.findViewById(R.id.textView1);
                holder.img1 = (ImageView) v.findViewById(R.id.imageView1);
                holder.img2 = (ImageView) v.findViewById(R.id.imageView2);
                v.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
                v = convertView;
            }

            final UserProjectModel temp = filterProjects.get(position);
            if (temp != null) {
                // An empty label color gives a white bar; any other value goes through
                // Color.parseColor, which throws IllegalArgumentException for a string it cannot
                // parse.
                if (!TextUtils.isEmpty(temp.getLabelColor())) {
                    holder.v1.setBackgroundColor(Color.parseColor(temp.getLabelColor()));
                } else {
                    holder.v1.setBackgroundColor(Color.WHITE);
                }

                holder.txt1.setText(temp.getProjectName());

                if (temp.isIsFavorite()) {
                    holder.img2.setImageResource(R.drawable.ic_star_like);
                } else {
                    holder.img2.setImageResource(R.drawable.ic_star_unlike);
                }

                // The handlers are set again on every bind because recycled rows would otherwise
                // keep the handlers of the project they showed before.
                holder.txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoSectionAndTask(temp);
                    }
                });

                // INVISIBLE keeps the icon's space, so names line up whether chat is on or not.
                if (temp.isChatEnable()) {
                    holder.img1.setVisibility(View.VISIBLE);
                } else {
                    holder.img1.setVisibility(View.INVISIBLE);
                }

                holder.img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MyUtils.checkInternetConnection(context)) {
                            // Builds a chat deeplink from the project id, the project name and the
                            // static user's id, then hands it to Deeplink.openWorkChat.
                            Uri deeplinkUri = Deeplink.getDeeplinkChatProject(temp.getProjectId(), temp.getProjectName(), user.getUserId());
                            Deeplink.openWorkChat(context, deeplinkUri);
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    }
                });

                holder.img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MyUtils.checkInternetConnection(context)) {
                            // The flag is flipped locally first. A new favorite moves to the top
                            // of filterProjects and an unfavored one to the end; the notify call
                            // then runs reOrderProject.
                            temp.setIsFavorite(!temp.isIsFavorite());
                            if (temp.isIsFavorite()) {
                                filterProjects.remove(position);
                                filterProjects.add(0, temp);
                            } else {
                                filterProjects.remove(position);
                                filterProjects.add(filterProjects.size(), temp);
                            }
                            notifyDataSetChanged();
                            // The server update runs on a pool thread and its result is not read,
                            // so the local flag stays flipped whatever the server replies.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    services.UpdateProjectFavorite(temp.getProjectId(), temp.isIsFavorite());
                                    return null;
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    }
                });

            }
            return v;
        }

        /**
         * Opens the project screen for this row. Outside shared mode it also switches the fragment
         * to the project's team and saves that team as current.
         */
        private void gotoSectionAndTask(UserProjectModel temp) {
            if (temp == null) return;
            if (MyUtils.checkInternetConnection(context)) {
                try {
                    Intent intent = new Intent(context, MH32_Project_Contain_Section_And_Tasks.class);
                    intent.putExtra("USER_PROJECT_MODEL", temp);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // In shared mode the current team is left alone, because shared projects can
                // belong to other teams.
                if (!sp.getString("SELECT_TEAM_TYPE", "IS_SELECT_TEAM").equals("IS_SELECT_PROJECT_SHARED")) {
                    getTeamAndProjectOfTeam(temp.getWorkspaceId());
                    if (workspaces != null) {
                        for (UserWorkspaceModel userWorkspaceModel : workspaces) {
                            // Only the first team with a matching id is saved, on a pool thread.
                            if (userWorkspaceModel.getWorkspaceId() == temp.getWorkspaceId()) {
                                final UserWorkspaceModel ws = userWorkspaceModel;
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        MyUtils.writeUserWorkspaceModelToFile(ws, context);
                                        return null;
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                break;
                            }
                        }
                    }
                }
            } else {
                MyUtils.showThongBao(context);
            }
        }

        /**
         * Creates the filter on first use and returns the same instance afterwards.
         */
        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        /**
         * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
         * thread.
         */
        private class ValueFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<UserProjectModel> filterList = new ArrayList<UserProjectModel>();
                    // The loop reads projects, the full list, so each new constraint filters from
                    // all rows and not from the last filtered result.
                    for (int i = 0; i < projects.size(); i++) {
                        UserProjectModel item = projects.get(i);
                        if (item != null) {
                            // The project name and the typed constraint are accent-stripped by
                            // getUnsignedString. Matching is a case-insensitive substring test
                            // over projects.
                            if ((MyUtils.getUnsignedString(item.getProjectName().toString().toLowerCase()).contains(MyUtils.getUnsignedString(constraint.toString().toLowerCase())))) {
                                filterList.add(item);
                            }
                        }
                    }

                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // A null or empty constraint returns a copy of every project, which undoes
                    // earlier filtering.
                    results.count = projects.size();
                    results.values = (ArrayList<UserProjectModel>) projects.clone();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list becomes the shown list; the notify call that follows reorders
                // projects and rebuilds filterProjects from it when projects has rows.
                filterProjects = (ArrayList<UserProjectModel>) results.values;
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Switches the fragment to the team that owns a project the user opened from the list.
     */
    private void getTeamAndProjectOfTeam(long workspaceId) {
        // Nothing changes when there is no current team or the project already belongs to it, so
        // opening a project of the shown team just opens it.
        if (currentWorkspace == null || currentWorkspace.getWorkspaceId() == workspaceId) return;
        // Leaves search mode first, because the list is about to be replaced by the other team's
        // projects.
        imgBackClick();
        getWorkspaceDetail(workspaceId);
        if (workspaces == null || workspaces.size() <= 0) return;
        // currentWorkspace changes only when a cached team has the same id; the title and project
        // list then follow currentWorkspace.
        for (int i = 0; i < workspaces.size(); i++) {
            if (workspaces.get(i).getWorkspaceId() == workspaceId) {
                currentWorkspace = workspaces.get(i);
                break;
            }
        }

        if (currentWorkspace != null) {
            txtTeam.setText(currentWorkspace.getWorkspaceName());
            getListProject(currentWorkspace.getWorkspaceId());
        }

    }

    /**
     * Orders projects by the getUnsignedString form of their names, ignoring case; both arguments
     * are cast to UserProjectModel, so any other type throws ClassCastException.
     */
    public class SortBasedOnName implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {

            UserProjectModel p1 = (UserProjectModel) o1;
            UserProjectModel p2 = (UserProjectModel) o2;

            return MyUtils.getUnsignedString(p1.getProjectName()).compareToIgnoreCase(MyUtils.getUnsignedString(p2.getProjectName()));
        }
    }
}
