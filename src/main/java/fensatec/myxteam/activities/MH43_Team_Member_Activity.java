/*
 * Shows the members of the workspace read by MyUtils as a list and lets the user invite, remove or
 * change the admin flag of members. onCreate binds the views, reads the user and workspace,
 * registers one broadcast receiver and starts the first load. After that, each change arrives as a
 * broadcast whose action picks which AsyncTask to start. Each task shows the progress bar, makes
 * its web-service call on a background thread, then updates or replaces the shared adapter and
 * hides the progress on the main thread. A new request of the same kind cancels a still-running
 * one first.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.WorkspaceMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;

public class MH43_Team_Member_Activity extends AppCompatActivity {

    /**
     * Intent actions the receiver listens for; each one also decides which extras are read: EMAIL
     * for invites, USER_ID and IS_ADMIN for admin changes, and USER_ID for removals.
     */
    public static final String ACTION_INVITE_BY_EMAIL = "ACTION_INVITE_BY_EMAIL";
    public static final String ACTION_UPDATE_ADMIN = "ACTION_UPDATE_ADMIN";
    public static final String ACTION_REMOVE_USER_TEAM = "ACTION_REMOVE_USER_TEAM";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.recyclerView)
    RecyclerView rv;
    @BindView(R.id.progressBarMore)
    ProgressBar progress;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;
    /**
     * Points to this activity so the inner task classes and anonymous listeners can pass it to
     * MyUtils and the adapter.
     */
    private Activity context = this;
    private TinyDB db;
    private WebServices services;
    /**
     * Created by LoadMemberWorkspaceTask only after a successful, non-empty load. While it is
     * null, the add, remove and admin tasks skip their list updates.
     */
    private MH43_Team_Member_Adapter adapter;
    /**
     * One field per task kind, so a new request can cancel the previous unfinished one of the same
     * kind before it starts.
     */
    private LoadMemberWorkspaceTask taskGetMemberTeam;
    private AddMemberTeamTask addMemberTeamTask;
    private RemoveMemberTeamTask removeMemberTeamTask;
    private ChangeAdminMemberTask changeAdminMemberTask;
    private UserWorkspaceModel currentWorkspace;
    private UserModel user;
    private BroadcastReceiver receiver;

    /**
     * Shared by all four tasks; each one shows the bar in onPreExecute and hides it in
     * onPostExecute.
     */
    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }


    /**
     * Also stops the swipe spinner, so a pull-to-refresh ends when its load task finishes and not
     * only after the fixed delay.
     */
    private void hideProgress() {
        progress.setVisibility(View.GONE);
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh43_team_members);
        ButterKnife.bind(this);
        user = MyUtils.getUserModelFromFile(context);
        db = new TinyDB(this);
        services = new WebServices(this);
        // The workspace and user read here are used by every task. If the workspace is null, no
        // task sends a request; if either one is null, no adapter is built.
        currentWorkspace = MyUtils.getUserWorkspaceModelFromFile(context);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setLayoutManager(layoutManager);
        getIntent().getExtras();
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    getData();
                    // Fallback that stops the spinner 2000 ms after the pull, even if the load is
                    // still running. If the load finishes first, hideProgress has already stopped
                    // it and this does nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeLayout.isRefreshing()) {
                                swipeLayout.setRefreshing(false);
                            }
                        }
                    }, 2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver();
        getData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is null only if onCreate never reached registerReceiver; the check avoids
        // unregistering a receiver that was never registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Cancelling with interrupt lets a pending network call stop. A cancelled AsyncTask runs
        // onCancelled instead of onPostExecute, so it does not touch views after destruction.
        if (taskGetMemberTeam != null && taskGetMemberTeam.getStatus() != AsyncTask.Status.FINISHED) {
            taskGetMemberTeam.cancel(true);
        }
        if (addMemberTeamTask != null && addMemberTeamTask.getStatus() != AsyncTask.Status.FINISHED) {
            addMemberTeamTask.cancel(true);
        }
        if (removeMemberTeamTask != null && removeMemberTeamTask.getStatus() != AsyncTask.Status.FINISHED) {
            removeMemberTeamTask.cancel(true);
        }
    }

    /**
     * Cancels any unfinished load before starting a new one, so only the newest load's result
     * reaches the adapter. The load runs on THREAD_POOL_EXECUTOR, so it is not queued behind tasks
     * started with execute.
     */
    private void getData() {
        if (MyUtils.checkInternetConnection(context)) {
            if (taskGetMemberTeam != null && taskGetMemberTeam.getStatus() != AsyncTask.Status.FINISHED) {
                taskGetMemberTeam.cancel(true);
            }
            taskGetMemberTeam = new LoadMemberWorkspaceTask();
            taskGetMemberTeam.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * emails goes to the service as one string. A missing EMAIL extra falls back to an empty
     * string, so this method returns without sending a request.
     */
    private void addMember(String emails) {
        if (!TextUtils.isEmpty(emails)) {
            if (MyUtils.checkInternetConnection(context)) {
                if (addMemberTeamTask != null && addMemberTeamTask.getStatus() != AsyncTask.Status.FINISHED) {
                    addMemberTeamTask.cancel(true);
                }
                addMemberTeamTask = new AddMemberTeamTask();
                // execute uses AsyncTask's serial executor, so this task waits behind any earlier
                // task started with execute, such as a removal.
                addMemberTeamTask.execute(emails);
            } else {
                MyUtils.showThongBao(context);
            }
        }
    }

    /**
     * userId is boxed to Long for the task's varargs parameter. A missing USER_ID extra arrives
     * here as 0 and is still sent.
     */
    private void removeMember(long userId) {
        if (MyUtils.checkInternetConnection(context)) {
            if (removeMemberTeamTask != null && removeMemberTeamTask.getStatus() != AsyncTask.Status.FINISHED) {
                removeMemberTeamTask.cancel(true);
            }
            removeMemberTeamTask = new RemoveMemberTeamTask();
            removeMemberTeamTask.execute(userId);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    private void changeAdminMember(long userId, boolean isAdmin) {
        if (MyUtils.checkInternetConnection(context)) {
            if (changeAdminMemberTask != null && changeAdminMemberTask.getStatus() != AsyncTask.Status.FINISHED) {
                changeAdminMemberTask.cancel(true);
            }
            // The user id and admin flag go through the constructor because the task's parameter
            // type is Void. Like the load, this task runs on the thread pool.
            changeAdminMemberTask = new ChangeAdminMemberTask(userId, isAdmin);
            changeAdminMemberTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Scrolls to the last item only when there are at least two; for 5 items it goes to position
     * 4, while 0 or 1 items need no scroll.
     */
    private void scrollToBottom() {
        if (rv != null) {
            if (adapter != null) {
                if (adapter.getItemCount() > 1) {
                    rv.scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        }
    }

    private void registerReceiver() {
        // One receiver handles all three actions. The action string picks the branch, and any
        // other action matches no case and does nothing.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String action = intent.getAction();
                switch (action) {
                    case ACTION_INVITE_BY_EMAIL:
                        String emails = bundle.getString("EMAIL", "");
                        addMember(emails);
                        break;
                    case ACTION_UPDATE_ADMIN:
                        // Missing extras default to 0 for the id and false for the flag.
                        long userId_ = bundle.getLong("USER_ID", 0);
                        boolean isAdmin_ = bundle.getBoolean("IS_ADMIN", false);
                        changeAdminMember(userId_, isAdmin_);
                        break;
                    case ACTION_REMOVE_USER_TEAM:
                        long userId = bundle.getLong("USER_ID", 0);
                        removeMember(userId);
                        break;
                }
            }
        };
        // Registered once per action, each with its own filter, so the same receiver object
        // receives all three actions.
        MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_REMOVE_USER_TEAM));
        MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_UPDATE_ADMIN));
        MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_INVITE_BY_EMAIL));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_person, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the member suggestion screen. The item is still passed to super, and super's
        // result is returned.
        if (id == R.id.action1) {
            Intent intent = new Intent(context, MH44_Team_Member_Suggest_Activity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the whole list from the server result instead of merging it with the rows already
     * shown.
     */
    private class LoadMemberWorkspaceTask extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            ReturnResult result = null;
            // Returns null when offline or when there is no workspace. onPostExecute treats null
            // like a failure and only hides the progress.
            if (MyUtils.checkInternetConnection(context)) {
                if (currentWorkspace != null) {
                    result = services.GetWorkspaceMembers(currentWorkspace.getWorkspaceId(), true);
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 0) {
                if (result != null && result.getData() != null) {
                    // The cast relies on the service placing a list of WorkspaceMemberModel in the
                    // result data for this call.
                    ArrayList<WorkspaceMemberModel> listMember = (ArrayList<WorkspaceMemberModel>) result.getData();
                    // An empty list leaves any earlier adapter in place.
                    if (listMember != null && listMember.size() > 0) {
                        if (currentWorkspace != null && user != null) {
                            // Besides the rows, the adapter receives the workspace owner id, the
                            // current user's id and the workspace admin flag.
                            adapter = new MH43_Team_Member_Adapter(listMember, context, currentWorkspace.getOwnerId(), user.getUserId(), currentWorkspace.isAdmin());
                            rv.setAdapter(adapter);
                        }
                    }
                }
            }
            hideProgress();
        }
    }

    private class AddMemberTeamTask extends AsyncTask<String, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(String... params) {
            ReturnResult result = null;
            // Only the first argument is used; addMember always passes exactly one string.
            String email = params[0];
            if (!TextUtils.isEmpty(email)) {
                if (MyUtils.checkInternetConnection(context)) {
                    if (currentWorkspace != null) {
                        result = services.AddWorkspaceMembersByEmail(currentWorkspace.getWorkspaceId(), email);
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // A null result, from being offline or having no workspace, shows no message and only
            // hides the progress.
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    if (result != null && result.getData() != null) {
                        // Each returned member is appended to the existing adapter. If there is no
                        // adapter, the members are not shown, but the invited toast still appears.
                        ArrayList<WorkspaceMemberModel> listMember = (ArrayList<WorkspaceMemberModel>) result.getData();
                        if (listMember != null && listMember.size() > 0) {
                            for (int i = 0; i < listMember.size(); i++) {
                                WorkspaceMemberModel member = listMember.get(i);
                                if (adapter != null) {
                                    adapter.add(member);
                                }
                            }
                            MyUtils.showToast(context, R.string.invited);
                            scrollToBottom();
                        }
                    }
                } else {
                    // A non-zero error code shows the server's own error message.
                    MyUtils.showToast(context, result.getErrorMessage());
                }
            }
            hideProgress();
        }
    }

    private class RemoveMemberTeamTask extends AsyncTask<Long, Void, ReturnResult> {
        long userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            ReturnResult result = null;
            // Stored in a field so onPostExecute knows which row to delete. AsyncTask makes this
            // write visible to the main thread.
            userId = params[0];
            if (MyUtils.checkInternetConnection(context)) {
                if (currentWorkspace != null && user != null) {
                    result = services.RemoveWorkspaceMember(currentWorkspace.getWorkspaceId(), userId);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // A failed or null result shows no message; only the progress is hidden.
            if (result != null && result.getErrorCode() == 0) {
                if (adapter != null) {
                    adapter.deleteItem(userId);
                }
                MyUtils.showToast(context, R.string.delete_success);
            }
            hideProgress();
        }
    }

    private class ChangeAdminMemberTask extends AsyncTask<Void, Void, ReturnResult> {
        long userId;
        boolean isAdmin;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        /**
         * Holds the target user and the requested flag until doInBackground and onPostExecute need
         * them.
         */
        public ChangeAdminMemberTask(long userId, boolean isAdmin) {
            this.userId = userId;
            this.isAdmin = isAdmin;
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            ReturnResult result = null;
            if (MyUtils.checkInternetConnection(context)) {
                if (currentWorkspace != null) {
                    result = services.ChangeTeamMemberAdmin(currentWorkspace.getWorkspaceId(), userId, isAdmin);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 0) {
                if (adapter != null) {
                    // Applies the requested flag to the row locally instead of reloading the list.
                    adapter.updateAdmin(userId, isAdmin);
                }
                MyUtils.showToast(context, R.string.update_success);
            }

            hideProgress();
        }
    }
}
