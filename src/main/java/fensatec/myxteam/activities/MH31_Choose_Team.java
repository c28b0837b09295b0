/*
 * Lets the user pick a team and returns the choice to the calling screen through setResult, or
 * returns one of two flags asking for favourite or shared projects instead. The team list comes
 * from the intent or, when none is passed, from a background fetch, and pull-to-refresh fetches it
 * again. One list feeds an expandable view of favourite and all teams. Starring and deleting run
 * as AsyncTasks that change that list in place on success. After each change the list is written
 * to a file on a worker thread, and a broadcast for MH25_Fragment_3 tells other screens.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

/**
 * Team picker: returns the chosen team as USER_WORKSPACE_MODEL, or IS_SELECT_PROJECT_FAVORITE /
 * IS_SELECT_PROJECT_SHARED. Teams can also be added, starred and deleted here.
 */
public class MH31_Choose_Team extends Activity {
    private Activity context = this;
    private WebServices services;
    private UserModel user;
    /**
     * Id of the team currently in use, drawn in bold; 0 when the caller passes none.
     */
    private long workspaceId = 0;
    /**
     * Shared by the adapter and the tasks: the fetch replaces it, deletion removes from it and
     * starring changes its items, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<UserWorkspaceModel> workspaces = new ArrayList<>();
    private TeamAdapter adapter;
    /**
     * Kept so that a second refresh does not start another fetch while one is still running.
     */
    private GetWorkspaces getWorkspaces;
    private int REQUEST_CODE_ADD_TEAM = 12;

    @BindView(R.id.imgBack) ImageView imgBack;
    @BindView(R.id.imgAdd) ImageView imgAdd;
    @BindView(R.id.txtTitle) RobotoTextView txtTitle;
    @BindView(R.id.expandableListView1) ExpandableListView lv;
    @BindView(R.id.swipe_container) SwipeRefreshLayout swipeLayout;
    @BindView(R.id.loading_progress) SmoothProgressBar progress_loading;
    @BindView(R.id.textView1) RobotoTextView txtFavorite;
    @BindView(R.id.textView2) RobotoTextView txtShared;
    @BindView(R.id.scrollView1) ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh31_choose_team);
        ButterKnife.bind(this);

        services = new WebServices(context);
        user = MyUtils.getUserModelFromFile(context);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            workspaceId = extras.getLong(UserWorkspaceModel.WORKSPACE_ID, 0);
            ArrayList<UserWorkspaceModel> list = (ArrayList<UserWorkspaceModel>) extras.getSerializable(UserWorkspaceModel.LIST_USER_WORKSPACE_MODEL);
            // A missing list keeps the empty one, which triggers a fetch at the end of onCreate.
            if (list != null) workspaces = list;
        }

        // The quick task screen reads only a team back, so it is not offered the project lists.
        if (getCallingActivity() != null && getCallingActivity().getClassName().equals(MH33_Quick_Task.class.getName())) {
            scrollView.setVisibility(View.GONE);
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, MH18_New_Workspace.class), REQUEST_CODE_ADD_TEAM);
            }
        });
        // This entry and the next return only a flag, with no team, and close the picker; the
        // caller decides from the flag what to show.
        txtFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("IS_SELECT_PROJECT_FAVORITE", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        txtShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("IS_SELECT_PROJECT_SHARED", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The built-in arrow is removed because getGroupView draws its own from isExpanded.
        lv.setGroupIndicator(null);
        adapter = new TeamAdapter();
        lv.setAdapter(adapter);
        // Both groups start open; expanding needs the adapter already set, since the groups come
        // from it.
        lv.expandGroup(0);
        lv.expandGroup(1);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListWorkspace();
            }
        });

        // Fetches on open only when the caller supplied no teams; a passed list is shown as is
        // until the user refreshes.
        if (workspaces.size() == 0) getListWorkspace();
    }

    /**
     * Starts a fetch only if none is running; otherwise this call does nothing and the running
     * fetch's onPostExecute ends the refresh spinner. Offline, the spinner is stopped at once.
     */
    private void getListWorkspace() {
        if (MyUtils.checkInternetConnection(context)) {
            if (getWorkspaces == null || getWorkspaces.getStatus() == AsyncTask.Status.FINISHED) {
                getWorkspaces = new GetWorkspaces();
                getWorkspaces.execute();
            }
        } else {
            swipeLayout.setRefreshing(false);
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Hands the whole model back under USER_WORKSPACE_MODEL and closes the picker.
     */
    private void chooseTeam(UserWorkspaceModel ws) {
        Intent intent = new Intent();
        intent.putExtra(UserWorkspaceModel.USER_WORKSPACE_MODEL, ws);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveWorkspaces() {
        // Copies the list so the worker thread writes a fixed snapshot while the main thread goes
        // on changing workspaces; the copy holds the same model objects.
        final ArrayList<UserWorkspaceModel> list = new ArrayList<>(workspaces);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyUtils.writeListUserWorkspaceModelToFile(list, context);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A newly created team is announced to other screens and then returned at once, so the
        // picker closes without adding it to its own list.
        if (requestCode == REQUEST_CODE_ADD_TEAM && resultCode == RESULT_OK && data != null) {
            UserWorkspaceModel ws = (UserWorkspaceModel) data.getSerializableExtra(UserWorkspaceModel.USER_WORKSPACE_MODEL);
            if (ws != null) {
                Intent intent = new Intent(MH25_Fragment_3.ADD_WORKSPACE_TO_LIST);
                intent.putExtra(UserWorkspaceModel.USER_WORKSPACE_MODEL, ws);
                sendBroadcast(intent);
                chooseTeam(ws);
            }
        }
    }

    /**
     * Fetches the user's teams off the main thread; the spinners stop whatever the outcome, but
     * the list changes only for a non-null, error-free result that carries data.
     */
    private class GetWorkspaces extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            return services.GetUserWorkspace();
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            progress_loading.setVisibility(View.GONE);
            swipeLayout.setRefreshing(false);
            if (result != null && result.getErrorCode() == 0 && result.getData() != null) {
                workspaces = (ArrayList<UserWorkspaceModel>) result.getData();
                adapter.notifyDataSetChanged();
                saveWorkspaces();
            }
        }
    }

    /**
     * Sends the opposite of the team's current star to the server and flips the local flag only
     * after a successful reply.
     */
    private class UpdateFavoriteTask extends AsyncTask<Void, Void, ReturnResult> {
        private UserWorkspaceModel ws;

        public UpdateFavoriteTask(UserWorkspaceModel ws) {
            this.ws = ws;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            return services.UpdateWorkspaceFavorite(ws.getWorkspaceId(), !ws.isFavorite());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            progress_loading.setVisibility(View.GONE);
            if (result != null && result.getErrorCode() == 0) {
                ws.setFavorite(!ws.isFavorite());
                // Because the favourite group is rebuilt from the flags, this refresh moves the
                // team into or out of group 0.
                adapter.notifyDataSetChanged();
                saveWorkspaces();
                Intent intent = new Intent(MH25_Fragment_3.UPDATE_WORKSPACE_FAVORITE);
                intent.putExtra(UserWorkspaceModel.USER_WORKSPACE_MODEL, ws);
                sendBroadcast(intent);
            } else if (result != null) {
                MyUtils.showToast(context, result.getErrorMessage());
            }
        }
    }

    private class DeleteWorkspaceTask extends AsyncTask<Void, Void, ReturnResult> {
        private UserWorkspaceModel ws;

        public DeleteWorkspaceTask(UserWorkspaceModel ws) {
            this.ws = ws;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            return services.DeleteWorkspace(ws.getWorkspaceId());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            progress_loading.setVisibility(View.GONE);
            if (result != null && result.getErrorCode() == 0) {
                // ArrayList.remove matches by equals; the team leaves both groups, since the
                // favourites are derived from this list.
                workspaces.remove(ws);
                adapter.notifyDataSetChanged();
                saveWorkspaces();
                Intent intent = new Intent(MH25_Fragment_3.DELETE_WORKSPACE);
                intent.putExtra(UserWorkspaceModel.USER_WORKSPACE_MODEL, ws);
                sendBroadcast(intent);
                MyUtils.showToast(context, R.string.delete_success);
            } else if (result != null) {
                MyUtils.showToast(context, result.getErrorMessage());
            }
        }
    }

    /**
     * Group 0 holds the favourite teams, group 1 all teams.
     */
    private class TeamAdapter extends BaseExpandableListAdapter {

        /**
         * Group 1 is the live list itself, while group 0 is rebuilt on every call, so counts and
         * child positions always follow the current flags. With teams A (starred), B and C
         * (starred), group 0 is A, C and getChild(0, 1) is C.
         */
        private ArrayList<UserWorkspaceModel> getTeams(int groupPosition) {
            if (groupPosition == 1) return workspaces;
            ArrayList<UserWorkspaceModel> favorites = new ArrayList<>();
            for (UserWorkspaceModel ws : workspaces) {
                if (ws.isFavorite()) favorites.add(ws);
            }
            return favorites;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getTeams(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public UserWorkspaceModel getChild(int groupPosition, int childPosition) {
            return getTeams(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which shift whenever the lists change, so they are reported as
            // not stable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group rows are reused, but the text and arrow are set on every call because they
            // depend on the position and the expansion state.
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(R.layout.mh34_group_row, null);
            }
            ((TextView) convertView.findViewById(R.id.text1)).setText(groupPosition == 0 ? R.string.favorite : R.string.all);
            ((ImageView) convertView.findViewById(R.id.imageView1)).setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
            // Rows are recycled, so the listeners below are attached again on every call to
            // capture the team now shown in this row.
            final RowHolder holder;
            if (v == null) {
                v = context.getLayoutInflater().inflate(R.layout.mh31_choose_team_row, null);
                holder = new RowHolder();
                holder.txt1 = v.findViewById(R.id.txt1);
                holder.img1 = v.findViewById(R.id.img1);
                holder.img2 = v.findViewById(R.id.img2);
                v.setTag(holder);
            } else {
                holder = (RowHolder) v.getTag();
            }
            final UserWorkspaceModel ws = getChild(groupPosition, childPosition);
            holder.txt1.setText(ws.getWorkspaceName());
            // Bold marks the team whose id matches the one the caller passed in.
            holder.txt1.setTypeface(null, ws.getWorkspaceId() == workspaceId ? Typeface.BOLD : Typeface.NORMAL);
            holder.img1.setImageResource(ws.isFavorite() ? R.drawable.ic_star_like : R.drawable.ic_star_unlike);
            // The delete icon appears only on teams the current user owns; without a user it stays
            // hidden.
            holder.img2.setVisibility(user != null && ws.getOwnerId() == user.getUserId() ? View.VISIBLE : View.GONE);

            holder.txt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseTeam(ws);
                }
            });
            holder.img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MyUtils.checkInternetConnection(context)) {
                        new UpdateFavoriteTask(ws).execute();
                    } else {
                        MyUtils.showThongBao(context);
                    }
                }
            });
            holder.img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion asks for confirmation in a dialog titled with the team name, and
                    // the connection is checked only once the user confirms.
                    new MaterialDialog.Builder(context)
                            .title(ws.getWorkspaceName())
                            .positiveText(R.string.delete)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (MyUtils.checkInternetConnection(context)) {
                                        new DeleteWorkspaceTask(ws).execute();
                                    } else {
                                        MyUtils.showThongBao(context);
                                    }
                                }
                            }).show();
                }
            });
            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class RowHolder {
            TextView txt1;
            ImageView img1, img2;
        }
    }
}
