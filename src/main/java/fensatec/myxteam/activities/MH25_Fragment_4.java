/*
 * Runs the notification screen: a two-tab host titled "@" and inbox, the mention and inbox
 * notification lists, and lists of pending team or project invitations and contact requests.
 * initData empties both notification lists and, when online, starts one guarded background task
 * per list plus a chained pair of unread-count requests; each task's onPostExecute fills a shared
 * list field and tells its adapter to redraw. A receiver registered in onCreate reloads on refresh
 * or filter broadcasts and routes socket pushes by their TYPE extra to the loai handlers, which
 * patch the lists in place. The unread counts numberAtSign and numberInbox drive one badge per tab
 * through setNumberNotify, and their sum, clamped at zero, goes to MH25_Main_Activity.INSTANCE.
 * context comes from onAttach and must be set before onCreate builds the database, TinyDB and
 * WebServices objects from it.
 */
package fensatec.myxteam.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.database.sqlite.Database;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.holders.InboxHolder;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.notify.Socket10;
import fensatec.myxteam.objects.notify.Socket12;
import fensatec.myxteam.objects.notify.Socket3;
import fensatec.myxteam.objects.notify.Socket4;
import fensatec.myxteam.objects.notify.Socket5;
import fensatec.myxteam.objects.notify.Socket6;
import fensatec.myxteam.objects.notify.Socket7;
import fensatec.myxteam.objects.notify.Socket8;
import fensatec.myxteam.objects.notify.Socket9;
import fensatec.myxteam.objects.notify.UserNotifyLog;
import fensatec.myxteam.objects.project.InvitationQueueModel;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.badge.BadgeView;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class MH25_Fragment_4 extends Fragment {
    /**
     * Extra keys read from ACTION_HAVE_SOCKET_NOTIFY intents: TYPE picks the loai handler in
     * onReceive and JSON carries the payload that handler parses.
     */
    public static final String TYPE = "TYPE";
    public static final String JSON = "JSON";
    /**
     * Action strings registered in registerReceiver; the refresh and filter actions lead to
     * initData, and the socket action leads to a count refresh plus one loai handler.
     */
    public static final String ACTION_HAVE_SOCKET_NOTIFY = "ACTION_HAVE_SOCKET_NOTIFY";
    public static final String ACTION_LOAD_FILTER_NOTIFY = "ACTION_LOAD_FILTER_NOTIFY";
    public static final String FILTER_NOTIFY_INT = "FILTER_NOTIFY_INT";
    public static final String ACTION_REFRESH_FRAGMENT_4_WHEN_HAVE_INTERNET = "ACTION_REFRESH_FRAGMENT_4_WHEN_HAVE_INTERNET";
    /**
     * These are static, so every instance of this fragment shares the user, inflater and database
     * set by the most recent onCreate. When user is null, the count request is skipped and the
     * notify page tasks return null.
     */
    private static UserModel user;
    private static LayoutInflater inflater;
    private static Database db;
    /**
     * Avatar edge in pixels from avatar_size_small, passed to GlideUtils when each notification
     * row is bound.
     */
    private int size = 0;
    View v;

    @BindView(R.id.listView1)
    ListView lv;
    @BindView(R.id.linearFooter1)
    LinearLayout linearFooter1;
    @BindView(R.id.linearFooter2)
    LinearLayout linearFooter2;
    private SharedPreferences sp;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.loading_progress)
    SmoothProgressBar loading_progress;

    @BindView(R.id.txtReadAll1)
    TextView txtReadAll1;

    @BindView(R.id.txtReadAll2)
    TextView txtReadAll2;

    /**
     * The one task-detail request that may run; gotoTask starts a new one only when this is null
     * or finished.
     */
    private GetInfoTask initTask;

    private ListView listViewAddContact;
    private ListView listViewInvite;
    private ListView listViewLog;
    private ListView listViewMentions;


    /**
     * Backing lists for ContactAdapter and InviteAdapter. The fetch tasks replace these references
     * outright, which works because the adapters read the field on every call and keep no copy of
     * their own.
     */
    private ArrayList<ProjectMemberModel> contacts = new ArrayList<>();
    private ArrayList<InvitationQueueModel> invites = new ArrayList<>();

    private ContactAdapter contactAdapter;
    private InviteAdapter inviteAdapter;
    private MentionAdapter mentionAdapter;
    private LogAdapter logAdapter;

    private RobotoTextView txtEmpty1, txtEmpty2;

    /**
     * Unread counts for the inbox tab (badge 1) and the "@" tab (badge 0). They come from the
     * server through getNumberUnread and getInbox2 and are changed locally when rows are read or
     * socket events arrive; setSumNotify clamps only their sum at zero.
     */
    private int numberInbox = 0;
    private int numberAtSign = 0;
    private boolean isRefresh = false;
    private WebServices services;
    private TabHost.TabSpec spec1, spec2;
    private TabHost tabHost;
    private Context context;
    private GetUserContactInvited getUserContactInvited;
    private GetInviteList getInviteList;
    private BroadcastReceiver receiver;
    /**
     * Notification filter read from TinyDB key FILTER_NOTIFY_VALUE in initData and sent with every
     * page request. The code treats -1 as mark read rows in place, 0 as drop read rows from the
     * list, and 1 as hide the read-all link and show a zero badge.
     */
    private int filterNotify = -1;
    /**
     * logs backs the inbox list and logMentions the mention list; initData clears both and the
     * page tasks append to them.
     */
    private ArrayList<UserNotifyLog> logs = new ArrayList<>();
    private ArrayList<UserNotifyLog> logMentions = new ArrayList<>();
    private GetInboxTask getInboxTask;
    /**
     * loadingMore1 and loadingMore2 are true while a page request for that list runs, which keeps
     * the scroll listener from starting a second one. isFull1 and isFull2 turn true when a page
     * comes back empty, and paging then stops until initData resets them.
     */
    private boolean loadingMore1 = false;
    private boolean isFull1 = false;
    /**
     * Page size sent to GetUserNotify, and also the smallest list size at which scrolling to the
     * end asks for the next page.
     */
    private int NUMBER_ITEM_ON_PAGE = 20;
    private GetMentionTask getMentionTask;
    private TinyDB tinyDB;
    private boolean loadingMore2 = false;
    private boolean isFull2 = false;
    /**
     * One lazily created badge per tab: index 0 for the "@" tab, index 1 for the inbox tab.
     */
    private BadgeView[] badges = new BadgeView[2];

    public MH25_Fragment_4() {
    }

    /**
     * Takes no arguments; all state is set up in the lifecycle callbacks below.
     */
    public static MH25_Fragment_4 newInstance() {
        return new MH25_Fragment_4();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        size = (int) getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
        // Init object
        db = new Database(context);
        // context was set in onAttach, which the fragment lifecycle always runs before onCreate,
        // so these helpers get a live context.
        tinyDB = new TinyDB(context);
        services = new WebServices(context);

        sp = context.getSharedPreferences(getResources().getString(R.string.preference_file_key), 0);
        inflater = getLayoutInflater();
        // user is read from a file by MyUtils; the unread-count and notify page requests check it
        // for null before calling the server.
        user = MyUtils.getUserModelFromFile(context);

        // Registered in onCreate and unregistered in onDestroy, so the receiver spans the
        // fragment's whole life rather than just its view's.
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister the receiver
        if (receiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it lets onDestroy go on to cancel the running tasks below.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each unfinished list task is cancelled with interruption; AsyncTask then calls
        // onCancelled instead of onPostExecute, so the list and badge code does not run against a
        // destroyed fragment.
        if (getInboxTask != null && getInboxTask.getStatus() != AsyncTask.Status.FINISHED) {
            getInboxTask.cancel(true);
        }
        if (getInviteList != null && getInviteList.getStatus() != AsyncTask.Status.FINISHED) {
            getInviteList.cancel(true);
        }
        if (getMentionTask != null && getMentionTask.getStatus() != AsyncTask.Status.FINISHED) {
            getMentionTask.cancel(true);
        }
        if (getUserContactInvited != null && getUserContactInvited.getStatus() != AsyncTask.Status.FINISHED) {
            getUserContactInvited.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        v = inflater.inflate(R.layout.mh25_fragment_4, container, false);
        // Binds the @BindView fields (lv, footers, swipeLayout, loading_progress and both read-all
        // links) to views inside v; they stay null until this runs.
        ButterKnife.bind(this, v);
        ViewCompat.setElevation(v, 50);

        return v;
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created on the main thread, so the delayed runnable below also runs on the main thread
        // and may touch swipeLayout.
        Handler handler = new Handler();
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull to refresh reloads every list through initData; with no connection nothing is
        // started.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (MyUtils.checkInternetConnection(context)) {

                    initData();

                    // Stops the spinner after 3000 ms even if requests are still running; the page
                    // tasks also stop it in onPostExecute, whichever happens first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeLayout.isRefreshing()) {
                                swipeLayout.setRefreshing(false);
                            }
                        }
                    }, 3000);
                }
            }
        });

        // initTabUI has to run before initData because it creates the tab widget and the adapters
        // that the tasks' onPostExecute, setNumberNotify and setSumNotify use.
        initTabUI();

        initData();
    }

    /**
     * Number unread
     */
    private void getNumberUnread() {
        // Fetches the "@" unread count (flag true) into numberAtSign and badge 0, then calls
        // getInbox2 from onPostExecute, so the two count requests run one after the other rather
        // than side by side. Nothing is fetched when user is null.
        if (user != null) {
            new AsyncTask<Void, Void, ReturnResult>() {
                @Override
                protected ReturnResult doInBackground(Void... voids) {
                    return services.GetUserInboxUnreadCount(300, true);
                }

                @Override
                protected void onPostExecute(ReturnResult result) {
                    super.onPostExecute(result);
                    // The activity can be gone by the time the count arrives; returning early
                    // keeps the tab widget from being touched and also skips the inbox count
                    // request.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (result != null) {
                        if (result.getData() != null) {
                            try {
                                // Every "+" is removed before parsing, e.g. "99+" gives 99; a
                                // value such as "abc" throws NumberFormatException, which is
                                // logged and leaves numberAtSign as it was.
                                String strNum = (String) result.getData();
                                strNum = strNum.replace("+", "");
                                numberAtSign = Integer.parseInt(strNum);
                                // Set UI and show number of notify
                                setNumberNotify(0, numberAtSign);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Runs even when the result above was null or did not parse, so the inbox
                    // count is still refreshed.
                    getInbox2();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Same parse as getNumberUnread but with the flag false, writing numberInbox and badge 1; for
     * example "5" sets the inbox badge to 5 and sends numberAtSign + 5 to the main activity.
     */
    private void getInbox2() {
        new AsyncTask<Void, Void, ReturnResult>() {
            @Override
            protected ReturnResult doInBackground(Void... voids) {
                return services.GetUserInboxUnreadCount(300, false);
            }

            @Override
            protected void onPostExecute(ReturnResult result) {
                super.onPostExecute(result);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (result != null) {
                    if (result.getData() != null) {
                        try {
                            String strNum = (String) result.getData();
                            strNum = strNum.replace("+", "");
                            numberInbox = Integer.parseInt(strNum);
                            // Set UI and show number of notify
                            setNumberNotify(1, numberInbox);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * INIT DATA
     */
    private void initData() {
        // Get filter type
        filterNotify = tinyDB.getInt("FILTER_NOTIFY_VALUE", filterNotify);
        // Resetting the full flags and emptying both lists makes paging start again from the first
        // page. The current filterNotify is the fallback when TinyDB holds no value, so the very
        // first run uses -1.
        isFull1 = false;
        isFull2 = false;
        logs.clear();
        logMentions.clear();
        if (logAdapter != null) {
            logAdapter.notifyDataSetChanged();
        }
        if (mentionAdapter != null) {
            mentionAdapter.notifyDataSetChanged();
        }

        // Offline, both notification lists stay empty and their empty views show; no task starts,
        // and invites and contacts keep whatever they held before.
        if (MyUtils.checkInternetConnection(context)) {
            getNumberUnread();

            // Cursor 0 asks for the first page; later pages pass the notify id of the list's last
            // row.
            getInbox(0);
            getMention(0);

            getInvition();
            getAddContact();
        }
    }

    /**
     * Starts GetInboxTask only when none exists or the previous one finished; a call made while
     * one is still running is ignored rather than queued.
     */
    private void getInbox(long notifyId) {
        if (MyUtils.checkInternetConnection(context)) {
            if (getInboxTask == null) {
                getInboxTask = new GetInboxTask();
                getInboxTask.execute(notifyId);
            } else {
                if (getInboxTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getInboxTask = new GetInboxTask();
                    getInboxTask.execute(notifyId);
                }
            }
        }
    }

    /**
     * Same guard for the mention list. Both page tasks use execute, so they run one after the
     * other on AsyncTask's serial executor.
     */
    private void getMention(long notifyId) {
        if (MyUtils.checkInternetConnection(context)) {
            if (getMentionTask == null) {
                getMentionTask = new GetMentionTask();
                getMentionTask.execute(notifyId);
            } else {
                if (getMentionTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getMentionTask = new GetMentionTask();
                    getMentionTask.execute(notifyId);
                }
            }
        }
    }

    /**
     * Same guard for the invitation fetch; it runs on the thread pool, so it does not wait behind
     * the serially executed page tasks.
     */
    private void getInvition() {
        if (MyUtils.checkInternetConnection(context)) {
            if (getInviteList == null) {
                getInviteList = new GetInviteList();
                getInviteList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (getInviteList.getStatus() == AsyncTask.Status.FINISHED) {
                    getInviteList = new GetInviteList();
                    getInviteList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Same guard for pending contact requests, also run on the thread pool.
     */
    private void getAddContact() {
        if (MyUtils.checkInternetConnection(context)) {
            if (getUserContactInvited == null) {
                getUserContactInvited = new GetUserContactInvited();
                getUserContactInvited.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (getUserContactInvited.getStatus() == AsyncTask.Status.FINISHED) {
                    getUserContactInvited = new GetUserContactInvited();
                    getUserContactInvited.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    // ON ATTACH
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Every later use of context in this fragment (services, toasts, broadcasts, the receiver)
        // depends on this assignment.
        this.context = context;
    }

    /**
     * Paints every tab title bg_blue and then the current tab's title white, so after each tab
     * change exactly one title is white.
     */
    private void setSelectedTabColor(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(getResources().getColor(R.color.bg_blue));
        }
        ((TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Builds the two tabs, finds the four list views, gives each its adapter, and wires both
     * read-all links and both paging scroll listeners. Tab 0 is titled "@" with content tab1 and
     * tab 1 uses the inbox string with content tab2; the badge indexes in setNumberNotify follow
     * this order.
     */
    private void initTabUI() {
        // tabs
        tabHost = (TabHost) v.findViewById(R.id.tab_host);
        // setup must come before addTab when a TabHost is found by id instead of being hosted by a
        // TabActivity.
        tabHost.setup();
        // Badges belong to the tab widget of this view, so new tabs get new badges.
        badges = new BadgeView[2];

        spec1 = tabHost.newTabSpec("@");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("@");
        tabHost.addTab(spec1);

        spec2 = tabHost.newTabSpec(getString(R.string.inbox));
        spec2.setContent(R.id.tab2);
        spec2.setIndicator(getString(R.string.inbox));
        tabHost.addTab(spec2);

        // Heights and zero margins are set after both addTab calls because the indicator views
        // exist only once their tabs are added.
        tabHost.getTabWidget().setDividerDrawable(null);

        int dimen = getResources().getDimensionPixelOffset(R.dimen.tab_notify_height);
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = dimen;
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = dimen;

        LinearLayout.LayoutParams params;

        // The cast holds because TabWidget extends LinearLayout, so its child indicators carry
        // LinearLayout.LayoutParams.
        params = (LinearLayout.LayoutParams) tabHost.getTabWidget().getChildAt(0).getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tabHost.getTabWidget().getChildAt(0).setLayoutParams(params);
        params = (LinearLayout.LayoutParams) tabHost.getTabWidget().getChildAt(1).getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tabHost.getTabWidget().getChildAt(1).setLayoutParams(params);

        tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.bg_tab_notify);
        tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.bg_tab_notify);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                setSelectedTabColor(tabHost);
            }
        });
        // Selecting tab 0 before the first color pass makes it start with the white title.
        tabHost.setCurrentTab(0);
        setSelectedTabColor(tabHost);

        // add contact
        listViewAddContact = (ListView) v.findViewById(R.id.listView0);
        // invites
        listViewInvite = (ListView) v.findViewById(R.id.listView1); // invites
        // mentions
        listViewMentions = (ListView) v.findViewById(R.id.listView2); // mention
        listViewLog = (ListView) v.findViewById(R.id.listView3); // inbox

        // Only the inbox and mention lists get empty views; the invite and contact lists are shown
        // or hidden with visibility by their fetch results instead.
        txtEmpty1 = (RobotoTextView) v.findViewById(R.id.txtEmpty1);
        txtEmpty2 = (RobotoTextView) v.findViewById(R.id.txtEmpty2);
        listViewLog.setEmptyView(txtEmpty1);
        listViewMentions.setEmptyView(txtEmpty2);

        // init adapter
        // contact add
        contactAdapter = new ContactAdapter();
        listViewAddContact.setAdapter(contactAdapter);
        // invites
        inviteAdapter = new InviteAdapter();
        listViewInvite.setAdapter(inviteAdapter);
        mentionAdapter = new MentionAdapter();
        listViewMentions.setAdapter(mentionAdapter);
        // inbox
        logAdapter = new LogAdapter();
        listViewLog.setAdapter(logAdapter);

        // Mark-all-read for the inbox list. It acts only when logs has rows: it hides the link,
        // sends MarkAllNotifyAsRead(false) without waiting for the result, and empties the local
        // list and inbox count at once. loai12 reaches this handler through performClick when a
        // socket event reports everything read.
        txtReadAll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (logs != null) {
                    if (logs.size() > 0) {
                        MyUtils.showToast(context, R.string.mark_all_read);
                        txtReadAll1.setVisibility(View.GONE);

                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                services.MarkAllNotifyAsRead(false);
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        logs.clear();
                        logAdapter.notifyDataSetChanged();

                        numberInbox = 0;
                        setNumberNotify(1, numberInbox);
                    }
                }
            }
        });

        // Mention counterpart of the handler above: flag true, clears logMentions, and zeroes
        // numberAtSign and badge 0. The flag follows the same split as GetUserNotify and
        // GetUserInboxUnreadCount, where true goes with the mention list.
        txtReadAll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (logMentions != null) {
                    if (logMentions.size() > 0) {
                        MyUtils.showToast(context, R.string.mark_all_read);
                        txtReadAll2.setVisibility(View.GONE);

                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                services.MarkAllNotifyAsRead(true);
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        logMentions.clear();
                        mentionAdapter.notifyDataSetChanged();

                        numberAtSign = 0;
                        setNumberNotify(0, numberAtSign);
                    }
                }
            }
        });

        // Does two things for the inbox list: pull to refresh is enabled only while the list sits
        // at its very top, and reaching the last row requests the next page.
        listViewLog.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                boolean enable = true;
                // With no child views, as in an empty list, refresh stays enabled; otherwise the
                // first position and the top pixel of the first child must both be 0, so a partly
                // scrolled first row disables it.
                if (listViewLog != null && listViewLog.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listViewLog.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listViewLog.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeLayout.setEnabled(enable);


                // True when the last row is on screen, e.g. first 12 plus visible 8 equals a total
                // of 20. The > 0 test skips the call an empty list makes, where 0 + 0 equals a
                // total of 0.
                if (firstVisibleItem + visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!loadingMore1 && !isFull1) {
                        Log.d("test", (firstVisibleItem + visibleItemCount) + "/" + totalItemCount);
                        try {
                            // Only a list with at least NUMBER_ITEM_ON_PAGE rows pages further;
                            // with 7 rows no request is made. The last row's notify id becomes the
                            // cursor, and getInbox drops the call if a page is already loading.
                            if (logs.size() > 0 && logs.size() >= NUMBER_ITEM_ON_PAGE) {
                                if (MyUtils.checkInternetConnection(context)) {
                                    UserNotifyLog dto = logs.get(logs.size() - 1);
                                    if (dto != null) {
                                        long notifyId = dto.getNotifyId();
                                        getInbox(notifyId);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Same refresh gating and paging for the mention list, using logMentions, loadingMore2 and
        // isFull2.
        listViewMentions.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                boolean enable = true;
                if (listViewMentions != null && listViewMentions.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listViewMentions.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listViewMentions.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeLayout.setEnabled(enable);


                if (firstVisibleItem + visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!loadingMore2 && !isFull2) {
                        Log.d("test", (firstVisibleItem + visibleItemCount) + "/" + totalItemCount);
                        try {
                            if (logMentions.size() > 0 && logMentions.size() >= NUMBER_ITEM_ON_PAGE) {
                                if (MyUtils.checkInternetConnection(context)) {
                                    UserNotifyLog dto = logMentions.get(logMentions.size() - 1);
                                    if (dto != null) {
                                        long notifyId = dto.getNotifyId();
                                        getMention(notifyId);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * Puts number on the badge of tab pos (0 for "@", 1 for inbox) and then updates the total in
     * the main activity. The first call for a tab builds its badge: the tab title gets a left
     * margin of screen width / 6 for tab 0 or / 10 for tab 1, e.g. 180 or 108 px on a 1080 px wide
     * screen, and the badge is attached to the tab widget at index pos. Later calls only change
     * the text.
     */
    private void setNumberNotify(int pos, int number) {

        // A detached fragment has no context for resources; returning here also skips
        // setSumNotify.
        if (getContext() == null) {
            return;
        }

        int d = 10;
        if (pos == 0) {
            d = 6;
        }
        // Any failure, such as tabHost not being set up yet, is logged and leaves the badge as it
        // was.
        try {
            if (badges[pos] == null) {
                int width = getContext().getResources().getDisplayMetrics().widthPixels / d;

                TextView target = (TextView) tabHost.getTabWidget().getChildAt(pos).findViewById(android.R.id.title);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER;
                p.setMargins(width, 0, 0, 0);
                target.setLayoutParams(p);
                target.setGravity(Gravity.CENTER);

                // Set the badge to the tab you want
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                TabWidget tabWidget = (TabWidget) tabHost.getTabWidget();
                badges[pos] = new BadgeView(context, tabWidget, pos);
                badges[pos].setLayoutParams(params);
                badges[pos].setTextSize(9);
                badges[pos].setBadgePosition(2);
                badges[pos].setText(String.valueOf(number));
            } else {
                badges[pos].setText(String.valueOf(number));
            }
            badges[pos].invalidate();

            // The badge shows for counts above zero and hides for zero or negative counts; the
            // isShown checks skip show or hide when it is already in that state.
            if (number > 0) {
                if (!badges[pos].isShown())
                    badges[pos].show();
            } else {
                if (badges[pos].isShown())
                    badges[pos].hide();
            }

            setSumNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the total unread count to MH25_Main_Activity.INSTANCE with the argument 3. It returns
     * early until initTabUI has made the adapters. A negative sum becomes 0, e.g. inbox -1 and "@"
     * 0 give 0, while inbox 4 and "@" 2 give 6; exceptions such as a null INSTANCE are logged.
     */
    private void setSumNotify() {
        try {
            if (mentionAdapter == null) {
                return;
            }
            int sum = numberInbox + numberAtSign;
            sum = sum < 0 ? 0 : sum;
            MH25_Main_Activity.INSTANCE.setNotifyNumber(3, sum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the detail of taskId and opens it; while one load is running, further taps are
     * ignored.
     */
    private void gotoTask(long taskId) {
        if (initTask == null) {
            initTask = new GetInfoTask();
            initTask.execute(taskId);
        } else {
            if (initTask.getStatus() == AsyncTask.Status.FINISHED) {
                initTask = new GetInfoTask();
                initTask.execute(taskId);
            }
        }
    }

    /**
     * Checks the connection again and shows MyUtils.showThongBao when offline. Both the converted
     * ProjectTaskModel and the original TaskModel are passed to MH09_Task_Detail_Activity, with
     * FROM_SEARCH_ACTIVITY set to true.
     */
    private void openTask(TaskModel taskModel) {
        if (MyUtils.checkInternetConnection(context)) {
            ProjectTaskModel task = MyUtils.convertTaskModel(taskModel);

            Intent i = new Intent(context, MH09_Task_Detail_Activity.class);
            i.putExtra("PROJECT_TASK_MODEL", task);
            i.putExtra("FROM_SEARCH_ACTIVITY", true);
            i.putExtra("TASK_MODEL", taskModel);
            startActivity(i);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * One receiver handles all three actions. Its checks are separate ifs: the refresh and filter
     * actions both reload through initData, and the socket action first refreshes the unread
     * counts and then dispatches by TYPE.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getAction is used without a null check; the intents that reach here match one of
                // the three filters, and each filter names an action.
                final Bundle extras = intent.getExtras();
                if (intent.getAction().equals(ACTION_REFRESH_FRAGMENT_4_WHEN_HAVE_INTERNET)) {
                    initData();
                }
                if (intent.getAction().equals(ACTION_LOAD_FILTER_NOTIFY)) {
                    // The spinner is shown before reloading so a filter change looks like a pull
                    // to refresh; the page tasks turn it off when they finish.
                    swipeLayout.setRefreshing(true);
                    initData();
                }

                if (intent.getAction().equals(ACTION_HAVE_SOCKET_NOTIFY)) {
                    if (extras != null) {
                        try {
                            // Get number unread here
                            getNumberUnread();

                            // Missing extras fall back to an empty JSON string, which every loai
                            // handler ignores, and to TYPE 0, which lands in the default branch.
                            String json = extras.getString(JSON, "");
                            int type = extras.getInt(TYPE, 0);
                            // Types 12, 7 and 8 change the notification lists; 3 to 6, 9 and 10
                            // change the invitation list. Any other type does nothing beyond the
                            // count refresh above.
                            switch (type) {
                                case 12:
                                    loai12(json);
                                    break;
                                case 3:
                                    loai3(json);
                                    break;
                                case 4:
                                    loai4(json);
                                    break;
                                case 5:
                                    loai5(json);
                                    break;
                                case 6:
                                    loai6(json);
                                    break;
                                case 7:
                                    loai7(json);
                                    break;
                                case 8:
                                    loai8(json);
                                    break;
                                case 9:
                                    loai9(json);
                                    break;
                                case 10:
                                    loai10(json);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };

        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_REFRESH_FRAGMENT_4_WHEN_HAVE_INTERNET));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(
                ACTION_HAVE_SOCKET_NOTIFY));
        MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_LOAD_FILTER_NOTIFY));
    }

    /**
     * Applies a read-state change to one list: isMention 0 means the inbox list and 1 the mention
     * list. Mark type -1 runs that list's read-all handler; mark type 1 parses itemId, e.g. "42"
     * into 42, and marks the row whose notify id matches. A non-numeric itemId throws and is
     * logged, and other mark types only redraw the badge with the current count.
     */
    private void loai12(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Socket12 socket12 = new Gson().fromJson(json, Socket12.class);
                if (socket12.isMention() == 0) {
                    // mark all read
                    if (socket12.getMarkType() == -1) {
                        // performClick runs the same handler, so it also sends MarkAllNotifyAsRead
                        // to the server, and it does nothing when logs is empty.
                        txtReadAll1.performClick();
                    } else if (socket12.getMarkType() == 1) {
                        String itemId = socket12.getItemId();
                        long notifyId = Long.parseLong(itemId);
                        logAdapter.findAndUpdateTaskRead(notifyId);
                    }

                    // RESET ALL VIEW
                    setNumberNotify(1, numberInbox);
                } else if (socket12.isMention() == 1) {
                    // mark all read
                    if (socket12.getMarkType() == -1) {
                        txtReadAll2.performClick();
                    } else if (socket12.getMarkType() == 1) {
                        String itemId = socket12.getItemId();
                        long notifyId = Long.parseLong(itemId);
                        mentionAdapter.findAndUpdateTaskRead(notifyId);
                    }

                    // RESET ALL VIEW
                    setNumberNotify(0, numberAtSign);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the invitation with the payload's itemId after broadcasting ACTION_GET_TEAM_DETAIL
     * with its workspace id; if no row matches, nothing is sent or removed.
     */
    private void loai3(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Socket3 socket3 = new Gson().fromJson(json, Socket3.class);
                // delete by itemId
                if (inviteAdapter != null) {
                    inviteAdapter.findOpenAndDelete(socket3.getItemId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the invitation whose item id matches, with no broadcast; a missing match leaves the
     * list unchanged.
     */
    private void loai4(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Socket4 socket4 = new Gson().fromJson(json, Socket4.class);
                // delete by itemId
                if (inviteAdapter != null) {
                    inviteAdapter.findAndDelete(socket4.getItemId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same removal as loai4 for a Socket5 payload.
     */
    private void loai5(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Socket5 socket5 = new Gson().fromJson(json, Socket5.class);
                // delete by itemId
                if (inviteAdapter != null) {
                    inviteAdapter.findAndDelete(socket5.getItemId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same removal as loai4 for a Socket6 payload.
     */
    private void loai6(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Socket6 socket6 = new Gson().fromJson(json, Socket6.class);
                // delete by itemId
                if (inviteAdapter != null) {
                    inviteAdapter.findAndDelete(socket6.getItemId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a pushed inbox notification at the top of logs. The payload is cut from the last "{"
     * through the first "}", e.g. {"a":{"n":1}} gives {"n":1}; a payload without braces makes
     * substring throw, which is logged. The inbox badge is redrawn with numberInbox unchanged,
     * since the receiver's getNumberUnread call brings the server count.
     */
    private void loai7(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                int start = json.lastIndexOf("{");
                int end = json.indexOf("}");
                String jsonNotify = json.substring(start, end + 1);

                Socket7 socket7 = new Gson().fromJson(jsonNotify, Socket7.class);
                // The row is added only when MH25_Manage_Notify_Config accepts the payload's raw
                // action; otherwise the push is dropped and the badge is not touched.
                MH25_Manage_Notify_Config mh25_manage_notify_config = new MH25_Manage_Notify_Config(context);
                if (mh25_manage_notify_config.isReceiceNotify(socket7.getRawAction())) {
                    // CONVERT
                    String createdDate = socket7.getCreateDate();
                    String getTime = MyUtils.parseDateServerToLongString(createdDate);
                    socket7.setCreateDate(getTime);

                    String linkAvatar = socket7.getActionUserAvatar();
                    socket7.setActionUserAvatar(linkAvatar);

                    // Add to list and notify
                    logAdapter.addTopItem(socket7);

                    // RESET ALL VIEW
                    setNumberNotify(1, numberInbox);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same extraction for a pushed mention, without the config check. ++numberAtSign bumps the "@"
     * badge at once, before the count fetched by the receiver's getNumberUnread call replaces
     * numberAtSign.
     */
    private void loai8(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                int start = json.lastIndexOf("{");
                int end = json.indexOf("}");
                String jsonNotify = json.substring(start, end + 1);

                Socket8 socket8 = new Gson().fromJson(jsonNotify, Socket8.class);

                // CONVERT
                String createdDate = socket8.getCreateDate();
                String getTime = MyUtils.parseDateServerToLongString(createdDate);
                socket8.setCreateDate(getTime);

                // Add to list and notify
                mentionAdapter.addTopItem(socket8);

                // RESET ALL VIEW
                setNumberNotify(0, ++numberAtSign);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a team invitation at the top of the invite list after the same cut from the last "{"
     * through the first "}".
     */
    private void loai9(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                int start = json.lastIndexOf("{");
                int end = json.indexOf("}");
                String jsonNotify = json.substring(start, end + 1);

                Socket9 socket9 = new Gson().fromJson(jsonNotify, Socket9.class);

                // Add to list and notify
                inviteAdapter.addInviteTeamToTopItem(socket9);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Project counterpart of loai9, using a Socket10 payload and addInviteProjectToTopItem.
     */
    private void loai10(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                int start = json.lastIndexOf("{");
                int end = json.indexOf("}");
                String jsonNotify = json.substring(start, end + 1);

                Socket10 socket10 = new Gson().fromJson(jsonNotify, Socket10.class);

                // Add to list and notify
                inviteAdapter.addInviteProjectToTopItem(socket10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one page of inbox notifications after the given notify id (0 for the first page) using
     * the current filter, and appends it to logs. An empty page sets isFull1 to stop paging. The
     * read-all link and inbox badge show only when logs has rows and filterNotify is not 1;
     * otherwise the badge is set to 0. Whatever the outcome, the loading flag, footer and spinner
     * are reset.
     */
    private class GetInboxTask extends AsyncTask<Long, Void, ReturnResult> {// lấy danh sách thông báo

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The top progress bar stays hidden; the list footer made visible below is the loading
            // sign while a page loads.
            loading_progress.setVisibility(View.GONE);

            // Set before the request so the scroll listener cannot start a second page load;
            // cleared at the end of onPostExecute.
            loadingMore1 = true;
            linearFooter1.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Long... arg0) {
            long notidyId = arg0[0];
            if (user != null) {
                return services.GetUserNotify(NUMBER_ITEM_ON_PAGE, notidyId, false, filterNotify);
            }

            return null;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result.getErrorCode() == 0) {//sucess
                        // The data is cloned, so logs holds its own ArrayList rather than the one
                        // inside the result.
                        ArrayList<UserNotifyLog> alData = (ArrayList<UserNotifyLog>) result.getData();
                        if (alData.size() > 0) {
                            // loadingMore1 was set true in onPreExecute, so rows are appended;
                            // initData empties logs before asking for page 0, which makes that
                            // first page start a fresh list.
                            if (loadingMore1) {
                                logs.addAll((ArrayList<UserNotifyLog>) alData.clone());
                            } else {
                                logs = (ArrayList<UserNotifyLog>) alData.clone();
                            }
                            if (logAdapter != null) {
                                logAdapter.notifyDataSetChanged();
                            }
                        } else {
                            isFull1 = true;
                        }

                        // Show layout read mark
                        if (logs.size() > 0 && filterNotify != 1) {
                            txtReadAll1.setVisibility(View.VISIBLE);
                            setNumberNotify(1, numberInbox);
                        } else {
                            txtReadAll1.setVisibility(View.GONE);
                            setNumberNotify(1, 0);
                        }
                    } else {
                        // A server error code only produces a debug toast; logs keeps its rows and
                        // the read-all link keeps its state.
                        MyUtils.showToastDebug(context, result.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reset outside the null check, so a failed or null result still lets the next page
            // load and stops the spinner.
            loadingMore1 = false;
            linearFooter1.setVisibility(View.GONE);
            loading_progress.setVisibility(View.GONE);
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Adapter over the fragment's logs field for the inbox list. It reads the field on every call,
     * so the appends and reassignments done by GetInboxTask show after notifyDataSetChanged; row
     * ids are simply positions.
     */
    private class LogAdapter extends BaseAdapter {
        InboxHolder holder = null;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public UserNotifyLog getItem(int position) {
            return logs.get(position);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            // A row is inflated once and then recycled; the holder kept in its tag saves the
            // findViewById calls on later binds.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.mh25_fragment_4_row, null);
                holder = new InboxHolder();
                holder.img1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.txt1 = (RobotoTextView) convertView.findViewById(R.id.txt1);
                holder.txt2 = (RobotoTextView) convertView.findViewById(R.id.txt2);
                holder.cb1 = (ImageView) convertView.findViewById(R.id.cb1);
                holder.linear = (LinearLayout) convertView.findViewById(R.id.activity_row);

                convertView.setTag(holder);
            } else {
                holder = (InboxHolder) convertView.getTag();
            }

            // Guards against a position past the end if the list shrank before this bind; the view
            // is then returned as it is.
            if (position < logs.size()) {
                final UserNotifyLog task = logs.get(position);

                if (task != null) {
                    // Unread rows show cb1 with black text and read rows hide it with grey text;
                    // both branches set both, so recycled rows never keep the previous row's look.
                    if (!task.isView()) {
                        holder.cb1.setVisibility(View.VISIBLE);
                        holder.txt1.setTextColor(ContextCompat.getColor(context, R.color.black));
                    } else {
                        holder.cb1.setVisibility(View.GONE);
                        holder.txt1.setTextColor(ContextCompat.getColor(context, R.color.material_grey_500));
                    }

                    // Name, action, object and project name are wrapped in bold HTML; every
                    // backslash is removed from the object first, e.g. a\"b becomes a"b.
                    String htmlString = "<b>" + task.getActionUserName() + "</b> " + task.getAction() + " <b>" + task.getObject().replace("\\", "") + "</b> - <b>" + task.getProjectName() + "</b>";
                    holder.txt1.setText(Html.fromHtml(htmlString));
                    // Dates render in the dd/MM/yyyy HH:mm pattern through MyUtils.parseDate.
                    holder.txt2.setText(MyUtils.parseDate(task.getCreateDate(), "dd/MM/yyyy HH:mm"));
                    // Tapping the text opens the task and marks the row read; offline, only
                    // showThongBao runs and the row stays unread.
                    holder.txt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (MyUtils.checkInternetConnection(context)) {
                                gotoTask(task.getTaskId());

                                updateTaskRead(task, position);
                            } else {
                                MyUtils.showThongBao(context);
                            }
                        }
                    });

                    // keep this row's holder; the field is reused by later rows
                    final InboxHolder rowHolder = holder;
                    holder.linear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rowHolder.txt1.performClick();
                        }
                    });

                    // Tapping cb1 marks the row read without opening the task and without a
                    // connection check.
                    holder.cb1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateTaskRead(task, position);
                        }
                    });

                    GlideUtils.Companion.loadImage(holder.img1,
                            task.getActionUserAvatar(), size,
                            true, R.drawable.ic_user_2,
                            false, true);
                }

            }

            return convertView;
        }

        /**
         * Marks one inbox row read. If it was unread, numberInbox drops by one, the badge is
         * redrawn and MarkNotifyAsRead is sent in the background without waiting. Then filter -1
         * flags the row read in place and filter 0 removes it from logs; filter 1 leaves the list
         * as it is. For a row already read, only the filter step runs.
         */
        private void updateTaskRead(final UserNotifyLog task, int position) {
            if (task != null) {
                if (!task.isView()) {
                    numberInbox = numberInbox - 1;
                    // RESET ALL VIEW
                    setNumberNotify(1, numberInbox);

                    if (logs.size() == 0) {
                        if (txtReadAll1 != null) {
                            txtReadAll1.setVisibility(View.GONE);
                        }
                    }

                    // update read
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            if (task != null && user != null) {
                                services.MarkNotifyAsRead(task.getNotifyId());
                            }
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }


                if (filterNotify == -1) {
                    if (position < logs.size()) {
                        logs.get(position).setIsView(true);
                        notifyDataSetChanged();
                    }
                } else if (filterNotify == 0) {
                    logs.remove(task);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Finds the first inbox row with the given notify id and runs updateTaskRead on it; an
         * empty list or no match does nothing. loai12 calls it for socket read events.
         */
        private void findAndUpdateTaskRead(long notifyId) {
            if (logs == null || logs.size() <= 0) {
                return;
            }
            UserNotifyLog task = null;
            int position = 0;
            for (int i = 0; i < logs.size(); i++) {
                if (logs.get(i).getNotifyId() == notifyId) {
                    task = logs.get(i);
                    position = i;
                    break;
                }
            }

            if (task != null) {
                updateTaskRead(task, position);
            }
        }

        /**
         * Compares against notify ids, not task ids, whatever the parameter name says; addTopItem
         * uses it to drop a push already in the list.
         */
        public boolean isExists(long taskId) {
            boolean isExists = false;
            for (int i = 0; i < logs.size(); i++) {
                if (logs.get(i).getNotifyId() == taskId) {
                    isExists = true;
                    break;
                }
            }
            return isExists;
        }

        /**
         * Socket7 goes into logs, so it is a UserNotifyLog; new items go to index 0 and a
         * duplicate notify id is ignored.
         */
        public void addTopItem(Socket7 task) {
            if (logs != null) {
                if (!isExists(task.getNotifyId())) {
                    logs.add(0, task);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Row view cache kept in each row's tag; inside LogAdapter this nested type is the one the
         * name InboxHolder refers to, not the imported holders class.
         */
        public class InboxHolder {
            public ImageView img1;
            public RobotoTextView txt1, txt2;
            public ImageView cb1;
            public LinearLayout linear;
        }

    }

    /**
     * Fetches full task detail behind a progress dialog and opens it through openTask when the
     * result has error code 0 and non-null data. Touching outside dismisses the dialog but does
     * not cancel the request, so the detail screen can still open afterwards.
     */
    private class GetInfoTask extends AsyncTask<Long, Void, ReturnResult> { // task detail

        private ProgressDialog dialog = null;

        private TaskModel taskModel = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setMessage(getText(R.string.reading));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            long taskId = params[0];
            return services.GetTaskDetail(taskId);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            try {
                // Dismissed first, so an error code, null data or an exception later in this block
                // leaves no dialog on screen.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                if (result != null) {
                    if (result.getErrorCode() == 0) {//sucess
                        taskModel = (TaskModel) result.getData();

                        if (taskModel != null) {
                            // OPEN DETAIL TASK ACTIVITY
                            openTask(taskModel);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapter over logMentions for the "@" list. Tapping a row opens its project or its task and
     * marks the row read; tapping the unread dot marks it read without opening anything.
     */
    private class MentionAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return logMentions.size();
        }

        @Override
        public UserNotifyLog getItem(int position) {
            return logMentions.get(position);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            // This InboxHolder is the imported holders class, which has the imgView field;
            // LogAdapter's nested holder is not in scope here.
            InboxHolder holder;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.mh25_fragment_4_row, null);
                holder = new InboxHolder();

                holder.img1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.txt1 = (RobotoTextView) convertView.findViewById(R.id.txt1);
                holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
                holder.imgView = (ImageView) convertView.findViewById(R.id.cb1);
                // Hidden at inflate; the bind below shows it again for unread rows.
                holder.imgView.setVisibility(View.GONE);
                holder.linear = (LinearLayout) convertView.findViewById(R.id.content);

                convertView.setTag(holder);
            } else {
                holder = (InboxHolder) convertView.getTag();
            }
            if (position < logMentions.size()) {
                final UserNotifyLog task = logMentions.get(position);

                if (task != null) {
                    if (!task.isView()) {
                        holder.imgView.setVisibility(View.VISIBLE);
                        holder.txt1.setTextColor(ContextCompat.getColor(context, R.color.black));
                    } else {
                        holder.imgView.setVisibility(View.GONE);
                        holder.txt1.setTextColor(ContextCompat.getColor(context, R.color.material_grey_500));
                    }

                    String htmlString = "<b>" + task.getActionUserName() + "</b> " + task.getAction() + " <b>" + task.getObject().replace("\\", "") + "</b> - <b>" + task.getProjectName() + "</b>";
                    holder.txt1.setText(Html.fromHtml(htmlString));
                    holder.txt2.setText(MyUtils.parseDate(task.getCreateDate(), "dd/MM/yyyy HH:mm"));
                    holder.linear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MyUtils.checkInternetConnection(context)) {
                                // A project opens only for task id 0 with a positive project id,
                                // e.g. task 0 with project 15 opens project 15; task id 8 opens
                                // task 8 whatever the project id is.
                                if (task.getTaskId() == 0 && task.getProjectId() > 0) {
                                    MyUtils.gotoProject(context, task.getProjectId());
                                } else {
                                    MyUtils.gotoTask(context, task.getTaskId());
                                }


                                // The local read change runs in onPreExecute, on the main thread
                                // before the background call, so the list and badge update at
                                // once; MarkNotifyAsRead is then sent even when the row was
                                // already read.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();

                                        if (!task.isView()) {
                                            numberAtSign = numberAtSign - 1;
                                            // RESET ALL VIEW
                                            setNumberNotify(0, numberAtSign);

                                            if (logMentions.size() == 0) {
                                                if (txtReadAll2 != null) {
                                                    txtReadAll2.setVisibility(View.GONE);
                                                }
                                            }
                                        }

                                        if (filterNotify == -1) {
                                            if (position < logMentions.size()) {
                                                logMentions.get(position).setIsView(true);
                                                notifyDataSetChanged();
                                            }
                                        } else if (filterNotify == 0) {
                                            if (task != null) {
                                                logMentions.remove(task);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        // update read
                                        services.MarkNotifyAsRead(task.getNotifyId());
                                        return null;
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                            } else {
                                MyUtils.showThongBao(context);
                            }
                        }
                    });

                    // Same read update as a row tap, but with no navigation and no connection
                    // check.
                    holder.imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();

                                    if (!task.isView()) {
                                        numberAtSign = numberAtSign - 1;
                                        // RESET ALL VIEW
                                        setNumberNotify(0, numberAtSign);

                                        if (logMentions.size() == 0) {
                                            if (txtReadAll2 != null) {
                                                txtReadAll2.setVisibility(View.GONE);
                                            }
                                        }
                                    }

                                    if (filterNotify == -1) {
                                        logMentions.get(position).setIsView(true);
                                        notifyDataSetChanged();
                                    } else if (filterNotify == 0) {
                                        logMentions.remove(task);
                                        notifyDataSetChanged();
                                    }
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    // update read
                                    services.MarkNotifyAsRead(task.getNotifyId());
                                    return null;
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });

                    // The avatar is requested only when its link is non-empty.
                    if (!TextUtils.isEmpty(task.getActionUserAvatar())) {
                        GlideUtils.Companion.loadImage(holder.img1,
                                task.getActionUserAvatar(), size,
                                true, R.drawable.ic_user_2,
                                false, true);
                    }
                }

            }
            return convertView;
        }

        /**
         * Socket-driven read update for the mention list: finds the first row with the notify id
         * and, when online, applies the same count and filter changes as a tap, with no server
         * call. Offline or with no match it changes nothing; exceptions are logged.
         */
        private void findAndUpdateTaskRead(long notifyId) {
            try {
                if (logMentions == null || logMentions.size() <= 0) {
                    return;
                }
                UserNotifyLog task = null;
                int position = 0;
                for (int i = 0; i < logMentions.size(); i++) {
                    if (logMentions.get(i).getNotifyId() == notifyId) {
                        task = logMentions.get(i);
                        position = i;
                        break;
                    }
                }

                if (task != null) {
                    // Update UI here
                    if (MyUtils.checkInternetConnection(context)) {
                        if (!task.isView()) {
                            numberAtSign = numberAtSign - 1;
                            // RESET ALL VIEW
                            setNumberNotify(0, numberAtSign);

                            if (logMentions.size() == 0) {
                                if (txtReadAll2 != null) {
                                    txtReadAll2.setVisibility(View.GONE);
                                }
                            }
                        }

                        if (filterNotify == -1) {
                            logMentions.get(position).setIsView(true);
                            notifyDataSetChanged();
                        } else if (filterNotify == 0) {
                            logMentions.remove(task);
                            notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Compares notify ids; addTopItem uses it to drop a pushed mention already in the list.
         */
        public boolean isExists(long taskId) {
            boolean isExists = false;
            for (int i = 0; i < logMentions.size(); i++) {
                if (logMentions.get(i).getNotifyId() == taskId) {
                    isExists = true;
                    break;
                }
            }
            return isExists;
        }

        /**
         * Socket8 goes into logMentions, so it is a UserNotifyLog; new mentions go to index 0 and
         * a duplicate notify id is ignored.
         */
        public void addTopItem(Socket8 task) {
            if (logMentions != null) {
                if (!isExists(task.getNotifyId())) {
                    logMentions.add(0, task);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Mention counterpart of GetInboxTask: flag true, fills logMentions, sets isFull2 on an empty
     * page, and shows the read-all link and "@" badge only when rows exist and filterNotify is not
     * 1. Unlike the inbox task, a null result shows the khong_the_lien_lac_voi_may_chu toast.
     */
    private class GetMentionTask extends AsyncTask<Long, Void, ReturnResult> {// lấy danh sách thông báo

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_progress.setVisibility(View.GONE);

            loadingMore2 = true;
            linearFooter2.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Long... arg0) {
            // The user check comes before the argument is read, so a missing user returns null and
            // leads to that toast.
            if (user == null) {
                return null;
            }
            long notidyId = arg0[0];
            return services.GetUserNotify(NUMBER_ITEM_ON_PAGE, notidyId, true, filterNotify);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    if (result.getErrorCode() == 0) {//sucess
                        ArrayList<UserNotifyLog> alData = (ArrayList<UserNotifyLog>) result.getData();
                        if (alData.size() > 0) {
                            if (loadingMore2) {
                                logMentions.addAll((ArrayList<UserNotifyLog>) alData.clone());
                            } else {
                                logMentions = (ArrayList<UserNotifyLog>) alData.clone();
                            }
                            if (mentionAdapter != null) {
                                mentionAdapter.notifyDataSetChanged();
                            }
                        } else {
                            isFull2 = true;
                        }

                        // Show layout read mark
                        if (logMentions.size() > 0 && filterNotify != 1) {
                            txtReadAll2.setVisibility(View.VISIBLE);
                            setNumberNotify(0, numberAtSign);
                        } else {
                            txtReadAll2.setVisibility(View.GONE);
                            setNumberNotify(0, 0);
                        }
                    } else {
                        MyUtils.showToastDebug(context, result.getErrorMessage());
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset after the try block whatever happened, so paging, the footer and the spinner
            // recover after a failed request.
            loadingMore2 = false;
            linearFooter2.setVisibility(View.GONE);
            loading_progress.setVisibility(View.GONE);

            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Adapter over the invites field; a row is a team invitation (type 0) or a project invitation
     * (type 1), with btn1 to refuse and btn2 to accept. The socket handlers add rows at the top or
     * remove them by item id.
     */
    private class InviteAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            // The row id is the invitation's item id rather than its position.
            return invites.get(position).getItemId();
        }

        @Override
        public int getCount() {
            return invites == null ? 0 : invites.size();
        }

        @Override
        public InvitationQueueModel getItem(int position) {
            return invites.get(position);
        }

        /**
         * Removes the first invitation with this item id; when none matches, the list and views
         * are left as they were.
         */
        public void findAndDelete(long itemId) {
            int p = -1;
            for (int i = 0; i < invites.size(); i++) {
                if (invites.get(i).getItemId() == itemId) {
                    p = i;
                    break;
                }
            }
            if (p >= 0 && p < invites.size()) {
                invites.remove(p);
                notifyDataSetChanged();
            }
        }

        /**
         * Like findAndDelete, but first broadcasts ACTION_GET_TEAM_DETAIL carrying the
         * invitation's WORKSPACE_ID; the broadcast is skipped when the fragment has no context.
         */
        public void findOpenAndDelete(long itemId) {
            int p = -1;
            for (int i = 0; i < invites.size(); i++) {
                if (invites.get(i).getItemId() == itemId) {
                    p = i;
                    break;
                }
            }
            if (p >= 0 && p < invites.size()) {
                long workspaceId = invites.get(p).getWorkspaceId();
                long projectId = invites.get(p).getProjectId();

                Intent broadcast = new Intent("ACTION_GET_TEAM_DETAIL");
                broadcast.putExtra("WORKSPACE_ID", workspaceId);
                if (getContext() != null) {
                    getContext().sendBroadcast(broadcast);
                }

                invites.remove(p);
                notifyDataSetChanged();
            }
        }

        public boolean isExists(long taskId) {
            boolean isExists = false;
            for (int i = 0; i < invites.size(); i++) {
                if (invites.get(i).getItemId() == taskId) {
                    isExists = true;
                    break;
                }
            }
            return isExists;
        }

        /**
         * Builds a type 0 invitation from a Socket9 push and puts it first; a null push or an item
         * id already listed is ignored. The list is made visible because GetInviteList hides it
         * when it was empty.
         */
        public void addInviteTeamToTopItem(Socket9 task) {
            if (task == null) {
                return;
            }
            if (isExists(task.getItemId())) {
                return;
            }
            try {
                // CONVERT
                InvitationQueueModel task2 = new InvitationQueueModel();
                task2.setInvitationType(0);
                task2.setWorkspaceId(task.getWorkspaceId());
                task2.setWorkspaceName(task.getWorkspaceName());

                String createdDate = task.getLastInviteDate();
                String getTime = MyUtils.parseDateServerToLongString(createdDate);
                task2.setLastInviteDate(getTime);

                task2.setEmail(task.getEmail());
                task2.setItemId(task.getItemId());
                task2.setLastUserAddAvatar(task.getLastUserAddAvatar());
                task2.setLastUserAddId(task.getLastUserAddId());
                task2.setLastUserAddUserName(task.getLastUserAddUserName());
                task2.setUserId(task.getUserId());

                invites.add(0, task2);
                // Add to list and notify
                notifyDataSetChanged();
                if (listViewInvite.getVisibility() != View.VISIBLE) {
                    listViewInvite.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Type 1 version of the above: copies project and workspace fields from a Socket10 push
         * and puts the row first.
         */
        public void addInviteProjectToTopItem(Socket10 task) {
            if (task == null) {
                return;
            }
            if (isExists(task.getItemId())) {
                return;
            }
            try {
                // CONVERT
                InvitationQueueModel task2 = new InvitationQueueModel();
                task2.setInvitationType(1);
                task2.setProjectId(task.getProjectId());
                task2.setProjectName(task.getProjectName());

                String createdDate = task.getLastInviteDate();
                String getTime = MyUtils.parseDateServerToLongString(createdDate);
                task2.setLastInviteDate(getTime);

                task2.setEmail(task.getEmail());
                task2.setItemId(task.getItemId());
                task2.setLastUserAddAvatar(task.getLastUserAddAvatar());
                task2.setLastUserAddId(task.getLastUserAddId());
                task2.setLastUserAddUserName(task.getLastUserAddUserName());
                task2.setUserId(task.getUserId());

                task2.setWorkspaceId(task.getWorkspaceId());
                task2.setWorkspaceName(task.getWorkspaceName());

                invites.add(0, task2);
                // Add to list and notify
                notifyDataSetChanged();
                if (listViewInvite.getVisibility() != View.VISIBLE) {
                    listViewInvite.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            InviteHolder holder;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.activity_main_content_invite_row, null);
                holder = new InviteHolder();
                holder.txt1 = (RobotoTextView) convertView.findViewById(R.id.txt1);
                holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
                holder.btn1 = (Button) convertView.findViewById(R.id.btn1);
                holder.btn2 = (Button) convertView.findViewById(R.id.btn2);

                convertView.setTag(holder);
            } else {
                holder = (InviteHolder) convertView.getTag();
            }
            final InvitationQueueModel task = invites.get(position);
            if (task != null) {
                String htmlString = "";
                // Type 1 shows the project name and type 0 the workspace name; any other type gets
                // empty text.
                if (task.getInvitationType() == 1) {
                    String temp = getResources().getString(R.string.invited_you_join);
                    htmlString = "<b>" + task.getLastUserAddUserName() + "</b> " + temp + " <b>" + task.getProjectName() + "</b>";
                } else if (task.getInvitationType() == 0) {
                    htmlString = "<b>" + task.getLastUserAddUserName() + "</b> " + getResources().getString(R.string.invited_you_join) + " <b>" + task.getWorkspaceName() + "</b>";
                }

                holder.txt1.setText(Html.fromHtml(htmlString));
                holder.txt2.setText(MyUtils.getDateFromServer2(task.getLastInviteDate()));
                // Refuse: type 1 calls RefuseJoinProject and any other type RefuseJoinTeam. On
                // error code 0 the row at the bound position is removed, the list is hidden once
                // empty, and a success dialog is shown.
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyUtils.checkInternetConnection(context)) {
                            new AsyncTask<Void, Void, ReturnResult>() {
                                @Override
                                protected ReturnResult doInBackground(Void... params) {
                                    if (task.getInvitationType() == 1) {
                                        return services.RefuseJoinProject(task.getItemId());
                                    } else {
                                        return services.RefuseJoinTeam(task.getItemId());
                                    }
                                }

                                @Override
                                protected void onPostExecute(ReturnResult result) {
                                    if (result != null) {
                                        if (result.getErrorCode() == 0) {//sucess
                                            try {
                                                invites.remove(position);
                                                inviteAdapter.notifyDataSetChanged();
                                                if (invites.size() == 0) {
                                                    listViewInvite.setVisibility(View.GONE);
                                                }
                                                MyUtils.showAlertDialog(context, R.string.refuse_success);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    }
                });

                // Accept mirrors refuse with AcceptJoinProject or AcceptJoinTeam, and on success
                // also broadcasts ACTION_RELOAD_LIST_WORKSPACE before removing the row.
                holder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyUtils.checkInternetConnection(context)) {
                            new AsyncTask<Void, Void, ReturnResult>() {
                                @Override
                                protected ReturnResult doInBackground(Void... params) {
                                    if (task.getInvitationType() == 1) {
                                        return services.AcceptJoinProject(task.getItemId());
                                    } else {
                                        return services.AcceptJoinTeam(task.getItemId());
                                    }
                                }

                                @Override
                                protected void onPostExecute(ReturnResult result) {
                                    if (result != null) {
                                        if (result.getErrorCode() == 0) {//success
                                            try {
                                                MyUtils.showAlertDialog(context, R.string.join_success);
                                                // Send broadcast for refresh list
                                                Intent broadcast = new Intent("ACTION_RELOAD_LIST_WORKSPACE");
                                                if (context != null) {
                                                    context.sendBroadcast(broadcast);
                                                }

                                                invites.remove(position);
                                                inviteAdapter.notifyDataSetChanged();
                                                if (invites.size() == 0) {
                                                    listViewInvite.setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Row view cache for invite rows; ContactAdapter declares its own holder with the same
         * fields.
         */
        class InviteHolder {
            public RobotoTextView txt1;
            public TextView txt2;
            public Button btn1, btn2;
        }
    }

    /**
     * Replaces invites with the server's list on error code 0 and hides the invite list when that
     * list is empty. Null data keeps the old list, an error code gives a debug toast, and a null
     * result shows the khong_the_lien_lac_voi_may_chu toast.
     */
    private class GetInviteList extends AsyncTask<Void, Void, ReturnResult> {// lời mời vào khu làm việc/dự án

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loading_progress != null) {
                loading_progress.setVisibility(View.GONE);
            }
        }

        @Override
        protected ReturnResult doInBackground(Void... arg0) {
            return services.GetNewInvitedList();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (loading_progress != null) {
                loading_progress.setVisibility(View.GONE);
            }
            if (result != null) {
                if (result.getErrorCode() == 0) {//sucess
                    try {
                        if (result.getData() != null) {
                            // Swapping the reference is enough before notifyDataSetChanged,
                            // because InviteAdapter reads the invites field on every call.
                            invites = (ArrayList<InvitationQueueModel>) result.getData();

                            if (invites != null) {
                                inviteAdapter.notifyDataSetChanged();

                                if (invites.size() == 0) {
                                    listViewInvite.setVisibility(View.GONE);
                                } else {
                                    listViewInvite.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyUtils.showToastDebug(context, result.getErrorMessage());
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adapter over contacts, the pending contact requests; btn1 refuses through RemoveUserContact
     * and btn2 accepts through AcceptUserContact, and each success removes the row.
     */
    private class ContactAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            return contacts.get(position).getUserId();
        }

        @Override
        public int getCount() {
            // A null contacts field is replaced with an empty list here, so the adapter then
            // reports no rows instead of failing.
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            return contacts.size();
        }

        @Override
        public ProjectMemberModel getItem(int position) {
            return contacts.get(position);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            InviteHolder holder;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.activity_main_content_invite_row, null);
                holder = new InviteHolder();
                holder.txt1 = (RobotoTextView) convertView.findViewById(R.id.txt1);
                holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
                holder.btn1 = (Button) convertView.findViewById(R.id.btn1);
                holder.btn2 = (Button) convertView.findViewById(R.id.btn2);
                // The accept label is set once at inflate, since every contact row uses the same
                // one.
                holder.btn2.setText(getText(R.string.accept));

                convertView.setTag(holder);
            } else {
                holder = (InviteHolder) convertView.getTag();
            }
            final ProjectMemberModel task = contacts.get(position);
            if (task != null) {
                // The do_you_accept_add_into_contact string is used as a format with the user name
                // as its argument; txt2 is blanked because contact rows show no date.
                String htmlString = String.format(getResources().getString(R.string.do_you_accept_add_into_contact), task.getUserName());
                holder.txt1.setText(Html.fromHtml(htmlString));
                holder.txt2.setText("");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyUtils.checkInternetConnection(context)) {
                            new AsyncTask<Void, Void, ReturnResult>() {
                                @Override
                                protected ReturnResult doInBackground(Void... params) {
                                    return services.RemoveUserContact(task.getUserId());
                                }

                                @Override
                                protected void onPostExecute(ReturnResult result) {
                                    // Only a result with error code 0 counts as done here.
                                    if (result != null && result.getErrorCode() == 0) {
                                        try {
                                            MyUtils.showToast(context, R.string.refuse_success);
                                            contacts.remove(position);
                                            contactAdapter.notifyDataSetChanged();
                                            if (contacts.size() == 0) {
                                                listViewAddContact.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    }
                });

                holder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyUtils.checkInternetConnection(context)) {
                            new AsyncTask<Void, Void, ReturnResult>() {
                                @Override
                                protected ReturnResult doInBackground(Void... params) {
                                    return services.AcceptUserContact(task.getUserId());
                                }

                                @Override
                                protected void onPostExecute(ReturnResult result) {
                                    if (result != null && result.getErrorCode() == 0) {
                                        try {
                                            // Send broadcast
                                            Intent broadCast = new Intent(
                                                    "ACTION_ADD_CONTACT");
                                            // The accepted ProjectMemberModel travels in the
                                            // ACTION_ADD_CONTACT broadcast under
                                            // PROJECT_MEMBER_MODEL, so it has to be a Serializable
                                            // or Parcelable type for putExtra.
                                            broadCast.putExtra("PROJECT_MEMBER_MODEL", task);
                                            if (context != null) {
                                                context.sendBroadcast(broadCast);
                                            }
                                            MyUtils.showToast(context, R.string.add_success);
                                            contacts.remove(position);
                                            contactAdapter.notifyDataSetChanged();
                                            if (contacts.size() == 0) {
                                                listViewAddContact.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    }
                });
            }

            return convertView;
        }

        class InviteHolder {
            public RobotoTextView txt1;
            public TextView txt2;
            public Button btn1, btn2;
        }
    }

    // get addcontact
    @SuppressLint("StaticFieldLeak")
    private class GetUserContactInvited extends AsyncTask<Void, Void, ReturnResult> {// chờ user chấp nhận add contact

        /**
         * Fetches pending contact requests and replaces contacts on error code 0, showing the
         * contact list only when it has rows. An error code gives a debug toast and a null result
         * the khong_the_lien_lac_voi_may_chu toast.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loading_progress != null) {
                loading_progress.setVisibility(View.GONE);
            }
        }

        @Override
        protected ReturnResult doInBackground(Void... arg0) {
            return services.GetUserContactInvited();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            loading_progress.setVisibility(View.GONE);
            if (result != null) {
                if (result.getErrorCode() == 0) {//sucess
                    try {
                        // Replacing the reference is enough before notifyDataSetChanged, because
                        // ContactAdapter reads contacts on every call.
                        contacts = (ArrayList<ProjectMemberModel>) result.getData();
                        contactAdapter.notifyDataSetChanged();

                        if (contacts.size() == 0) {
                            listViewAddContact.setVisibility(View.GONE);
                        } else {
                            listViewAddContact.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyUtils.showToastDebug(context, result.getErrorMessage());
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
