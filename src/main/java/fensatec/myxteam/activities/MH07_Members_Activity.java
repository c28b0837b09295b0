/*
 * Shows a project's members in a list and lets the user invite someone by email or remove a
 * member. onCreate takes the project and role values from the intent extras and shows a copy of
 * the project's member list at once. It then starts GetMembers to replace that list from the
 * server, and LoadMemberWorkspaceTask to fetch the workspace members that feed the email field's
 * suggestions. Typing filters those suggestions through MemberWorkspaceAdapter's filter, and the
 * invite button runs InviteTask, which adds the returned member to memberOfProject. The three
 * named tasks and the adapters share the activity's fields, and each named task is started only
 * when no earlier one of its kind is still running.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fensatec.myxteam.font.RobotoCheckedTextView;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.holders.MemberHolder;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.WorkspaceMemberModel;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.permission.Permission;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class MH07_Members_Activity extends Activity {
    /**
     * Alias of the activity, used as the Context for utilities, dialogs and toasts inside
     * listeners and inner classes, where this would point at the inner object.
     */
    private Activity context = this;
    private ImageView imgBack;
    private WebServices services;
    private AppCompatButton btnInvite;
    private AutoCompleteTextView txtEmail;
    private ListView lv;
    private LayoutInflater inflater;
    private MemberProjectAdapter adapterProject;
    private MemberWorkspaceAdapter workspaceAdapter;
    private ProjectModel project;
    private UserWorkspaceModel team;
    private SharedPreferences sp;
    private UserModel user;
    /**
     * Set by the invite click handler and read later by InviteTask's background work, so the
     * request sends whatever address was last entered.
     */
    private String email = "";
    /**
     * Role values from the intent, both defaulting to 0, which matches none of the values getView
     * checks, so delete icons stay hidden when no roles are given; roleTeam is later overwritten
     * by LoadMemberWorkspaceTask.
     */
    private int roleProject = 0;
    private int roleTeam = 0;
    private long ownerProjectId;
    /**
     * Owner id of the stored workspace, left at -1 when no workspace model is stored; getView uses
     * it to hide the delete icon and show the red star for the workspace owner.
     */
    private long teamId = -1;
    private InviteTask inviteTask;
    private SmoothProgressBar loading_progress;
    private GetMembers getMembers;
    /**
     * Backing list of MemberProjectAdapter; the adapter reads this field on every call, so
     * replacing the reference, as GetMembers does, and then notifying is enough to show new data.
     */
    private ArrayList<ProjectMemberModel> memberOfProject = new ArrayList<>();
    /**
     * Full workspace member list; its reference is handed to MemberWorkspaceAdapter, not copied.
     */
    private ArrayList<WorkspaceMemberModel> memberOfWorkspace = new ArrayList<>();
    private CheckBox cb;
    /**
     * Copied from the checkbox when an invite starts and sent with the invite request.
     */
    private boolean isFollowAllTask = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh07_members);
        services = new WebServices(this);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        user = MyUtils.getUserModelFromFile(context);
        sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        //Lấy hồ sơ Team
        team = MyUtils.getUserWorkspaceModelFromFile(context);
        // Without a stored workspace model teamId keeps its -1 default.
        if (team != null) {
            teamId = team.getOwnerId();
        }
        imgBack = (ImageView) findViewById(R.id.imgBack);
        txtEmail = (AutoCompleteTextView) findViewById(R.id.txtEmail);
        btnInvite = (AppCompatButton) findViewById(R.id.btnInvite);
        lv = (ListView) findViewById(R.id.listMember);
        loading_progress = (SmoothProgressBar) findViewById(R.id.loading_progress);
        cb = (CheckBox) findViewById(R.id.checkBox);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys fall back to 0.
            roleProject = extras.getInt("PROJECT_PERMISSION", 0);
            roleTeam = extras.getInt("TEAM_PERMISSION", 0);
            project = (ProjectModel) extras.getSerializable("PROJECT_MODEL");
            if (project != null) {
                ownerProjectId = project.getOwnerId();
                // A shallow clone, so rows can be removed or added here without changing the list
                // held by the passed-in ProjectModel; the member objects themselves are shared.
                memberOfProject = (ArrayList<ProjectMemberModel>) project.getMembers().clone();
                adapterProject = new MemberProjectAdapter();
                lv.setAdapter(adapterProject);
                // When it succeeds, this replaces the cloned list with the server's current
                // members.
                getListMember(project.getProjectId());

                // A running task is left alone; a finished AsyncTask cannot be executed again, so
                // a fresh instance is created.
                if (task == null) {
                    task = new LoadMemberWorkspaceTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (task.getStatus() == AsyncTask.Status.FINISHED) {
                    task = new LoadMemberWorkspaceTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            } else {
                finish();
            }
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so spaces around a pasted address neither fail the format check nor
                // defeat the duplicate check.
                email = txtEmail.getText().toString().trim();
                // The checks run in order: blank input does nothing, then format, connection and
                // existing membership; only an address passing all four starts InviteTask.
                if (!email.equals("")) {
                    //Check email
                    if (MyUtils.isEmailAddress(email)) {
                        //Check internet
                        if (MyUtils.checkInternetConnection(context)) {
                            //Check user had in project??
                            if (!isExist(email)) {
                                // A click while an invite is still running starts nothing; a
                                // finished task is replaced by a new instance.
                                if (inviteTask == null) {
                                    inviteTask = new InviteTask();
                                    inviteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else if (inviteTask.getStatus() == AsyncTask.Status.FINISHED) {
                                    inviteTask = new InviteTask();
                                    inviteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                MyUtils.showToast(context, R.string.user_had_member);
                                txtEmail.setText("");
                            }
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    } else {
                        MyUtils.showToast(context, R.string.email_invalid);
                    }

                }
            }
        });
        txtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // workspaceAdapter stays null until LoadMemberWorkspaceTask succeeds, so typing
                // before then filters nothing; filtering always starts from this original
                // adapter's full list, even after publishResults has attached a narrower adapter.
                if (workspaceAdapter != null) {
                    workspaceAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the email from the clicked row's holder rather than by position, because
                // the dropdown may be showing a filtered adapter whose positions differ from
                // memberOfWorkspace.
                MemberHolder holder = (MemberHolder) view.getTag();
                String email = holder.email.getText().toString();
                txtEmail.setText(email);
            }
        });
    }

    /**
     * Linear search by exact, case-sensitive email; returns the first match or null.
     */
    private WorkspaceMemberModel getWorkspaceMemberModel(String email) {
        WorkspaceMemberModel member = null;
        for (WorkspaceMemberModel m : memberOfWorkspace) {
            if (m.getEmail().equals(email)) {
                member = m;
                break;
            }
        }
        return member;
    }

    private boolean isExist(String email) {
        boolean check = false;
        for (int i = 0; i < memberOfProject.size(); i++) {
            if (TextUtils.equals(memberOfProject.get(i).getEmail(), email)) {
                check = true;
                break;
            }
        }
        return check;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Offline, no request is made and MyUtils.showThongBao is called; this task uses execute, so
     * it runs on AsyncTask's serial executor, unlike the others, which use the thread pool.
     */
    private void getListMember(long id) {
        if (MyUtils.checkInternetConnection(context)) {
            // Same start guard as the other tasks: only a missing or finished task is replaced and
            // run.
            if (getMembers == null) {
                getMembers = new GetMembers();
                getMembers.execute(id);
            } else if (getMembers.getStatus() == AsyncTask.Status.FINISHED) {
                getMembers = new GetMembers();
                getMembers.execute(id);
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }


    /**
     * Hiển thị danh sách thành viên của project theo id
     */
    private class GetMembers extends AsyncTask<Long, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar shows while the request runs and is hidden in onPostExecute
            // whatever the outcome.
            loading_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            long id = params[0];
            return services.GetProjectMember(id,true);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            loading_progress.setVisibility(View.GONE);
            // A null result, a nonzero error code or null data leaves the current list, initially
            // the clone from onCreate, on screen.
            if (result != null) {
                if (result.getErrorCode()==0) {
                    if (result.getData() != null) {
                        memberOfProject = (ArrayList<ProjectMemberModel>) result.getData();
                        adapterProject.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private class MemberProjectAdapter extends BaseAdapter {
        /**
         * Avatar size in pixels, read once when the adapter is built and passed to each image
         * load.
         */
        int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);

        @Override
        public int getCount() {
            return memberOfProject.size();
        }

        @Override
        public ProjectMemberModel getItem(int position) {
            return memberOfProject.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberHolder holder = null;
            // Views are inflated with a null parent and looked up only when new; recycled views
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mh07_members_item, null);
                holder = new MemberHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.user_photo);
                holder.name = (RobotoCheckedTextView) convertView.findViewById(R.id.user_name);
                holder.email = (RobotoTextView) convertView.findViewById(R.id.user_email);
                holder.imgDelte = (ImageView) convertView.findViewById(R.id.user_checked);
                // Starts visible on inflation; the role check below sets it again for each row on
                // every bind.
                holder.imgDelte.setVisibility(View.VISIBLE);
                holder.imgAlert = (ImageView) convertView.findViewById(R.id.imgAlert);
                holder.imgOwner = (ImageView) convertView.findViewById(R.id.imgOwner);
                convertView.setTag(holder);
            } else {
                holder = (MemberHolder) convertView.getTag();
            }
            // Reset on every bind because a recycled view keeps the icons of the row it showed
            // before.
            holder.imgAlert.setVisibility(View.GONE);
            holder.imgOwner.setVisibility(View.GONE);
            final ProjectMemberModel member = memberOfProject.get(position);
            if (member != null) {
                holder.name.setText(member.getUserName());
                holder.email.setText(member.getEmail());
                GlideUtils.Companion.loadImage(holder.photo, member.getAvatar(), size, false, R.drawable.ic_user_2, true, false);
                // A new listener is set on every bind, so a recycled delete icon acts on the
                // member of its current row.
                holder.imgDelte.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = getString(R.string.confirm_invite_out_project, member.getUserName());
                        new MaterialDialog.Builder(context)
                                .title(R.string.confirm)
                                .content(content)
                                .positiveText(R.string.agree)
                                .negativeText(R.string.disagree)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        //Check internet
                                        if (MyUtils.checkInternetConnection(context)) {
                                            // The row is removed locally and the list redrawn
                                            // before the server call starts, so it disappears at
                                            // once.
                                            memberOfProject.remove(member);
                                            notifyDataSetChanged();
                                            new AsyncTask<Void, Void, Void>() {

                                                @Override
                                                protected Void doInBackground(Void... params) {
                                                    // Uses the member captured when the row was bound,
                                                    // not a position, so later list changes cannot shift
                                                    // which user is removed.
                                                    services.RemoveProjectMember(member.getUserId(), project.getProjectId());
                                                    return null;
                                                }

                                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            MyUtils.showThongBao(context);
                                        }
                                    }
                                })
                                .show();

                    }
                });
                //Project owner || Team owner || Team manager set imgDelete isVisibility
                if (roleProject == 5 || roleProject == 7 || roleTeam == 7 || roleTeam == 6) {
                    // Even for those roles the icon stays hidden on the viewer's own row, the
                    // project owner's row and the workspace owner's row; for example, with
                    // roleProject 5 a row whose user id equals project.getOwnerId() shows no
                    // delete icon.
                    if (member.getUserId() == user.getUserId() || member.getUserId() == project.getOwnerId() || member.getUserId() == teamId) {
                        holder.imgDelte.setVisibility(View.GONE);
                    } else {
                        holder.imgDelte.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.imgDelte.setVisibility(View.GONE);
                    // This hide is superseded by the isAccept check below, which sets the alert
                    // for every row.
                    holder.imgAlert.setVisibility(View.GONE);
                }
                //Set owner
                if (member.getUserId() == teamId) {
                    holder.imgOwner.setImageResource(R.drawable.ic_star_border_red_500_24dp);
                    holder.imgOwner.setVisibility(View.VISIBLE);
                } else if (member.getUserId() == ownerProjectId) {
                    holder.imgOwner.setImageResource(R.drawable.ic_star_border_yellow_500_24dp);
                    holder.imgOwner.setVisibility(View.VISIBLE);
                }
                //Set imgAlert
                if (member.isAccept()) {
                    holder.imgAlert.setVisibility(View.GONE);
                } else {
                    holder.imgAlert.setVisibility(View.VISIBLE);
                }
            }
            return convertView;

        }

    }

    /**
     * Started from onCreate and kept so that a second start is skipped while one is running.
     */
    private LoadMemberWorkspaceTask task;

    private class LoadMemberWorkspaceTask extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            // The connection is checked on the worker thread; being offline or having no project
            // yields null, which onPostExecute ignores, leaving the email field without
            // suggestions.
            if (MyUtils.checkInternetConnection(context)) {
                if (project != null)
                    return services.GetWorkspaceMembers(project.getWorkspaceId(), true);
                else
                    return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode()==0) {
                if (result != null && result.getData() != null) {
                    memberOfWorkspace = (ArrayList<WorkspaceMemberModel>) result.getData();
                    // The role is recomputed from the workspace list and replaces the intent
                    // value; rows already drawn keep their delete visibility until the list is
                    // next redrawn.
                    roleTeam = Permission.getRoleTEAM(memberOfWorkspace, user.getUserId());
                    // The adapter receives the same list reference as memberOfWorkspace.
                    workspaceAdapter = new MemberWorkspaceAdapter(memberOfWorkspace);
                    txtEmail.setAdapter(workspaceAdapter);
                }
            }

        }
    }

    private class InviteTask extends AsyncTask<Void, Void, ReturnResult> {
        /**
         * Per-task progress dialog, shown in onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before doInBackground starts, so the request uses the checkbox
            // state at the moment of the invite.
            isFollowAllTask = cb.isChecked();
            if (dialog == null)
                dialog = ProgressDialog.show(context, "", "");
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            // Sends the email field set by the click handler.
            return services.AddProjectMembersByEmail(project.getProjectId(), email,isFollowAllTask);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // Dismissed before the result is examined, so the dialog closes on every outcome.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (result != null) {
                if (result.getErrorCode()==0) {
                    Toast.makeText(context, getResources().getString(R.string.invite_success), Toast.LENGTH_SHORT).show();
                    txtEmail.setText("");
                    // Only the first returned member is used, and it is added only if no listed
                    // member has the same email, so the visible list gains no duplicate.
                    ArrayList<ProjectMemberModel> data = (ArrayList<ProjectMemberModel>) result.getData();
                    if (data != null && data.size() > 0) {
                        ProjectMemberModel m = data.get(0);
                        if (m != null) {
                            if (!isExist(m.getEmail())) {
                                memberOfProject.add(m);
                                adapterProject.notifyDataSetChanged();
                            }
                        }
                    }
                    MyUtils.hideKeyboard(context);
                } else {
                    // The server's error message is shown as is.
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Reached when the request returned null.
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class MemberWorkspaceAdapter extends BaseAdapter implements Filterable {
        /**
         * Holds the list passed to the constructor without copying; the initializer's empty list
         * is replaced at once.
         */
        private ArrayList<WorkspaceMemberModel> mMemberOfWorkspace = new ArrayList<>();
        int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);

        public MemberWorkspaceAdapter(ArrayList<WorkspaceMemberModel> mMemberOfWorkspace) {
            this.mMemberOfWorkspace = mMemberOfWorkspace;
        }

        @Override
        public int getCount() {
            return mMemberOfWorkspace.size();
        }

        @Override
        public WorkspaceMemberModel getItem(int position) {
            return mMemberOfWorkspace.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mh07_members_item, null);
                holder = new MemberHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.user_photo);
                holder.name = (RobotoCheckedTextView) convertView.findViewById(R.id.user_name);
                holder.email = (RobotoTextView) convertView.findViewById(R.id.user_email);
                holder.imgDelte = (ImageView) convertView.findViewById(R.id.user_checked);
                // Hidden because suggestions offer no delete action; imgAlert and imgOwner are not
                // looked up for these rows.
                holder.imgDelte.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (MemberHolder) convertView.getTag();
            }
            //Set view
            WorkspaceMemberModel member = mMemberOfWorkspace.get(position);
            if (member != null) {
                holder.name.setText(member.getUserName());
                holder.email.setText(member.getEmail());
                GlideUtils.Companion.loadImage(holder.photo, member.getAvatar(), size, true, R.drawable.ic_user_2, false, true);
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Returns a new filter on each call; the filter reads this adapter's own list, so
            // filtering the original adapter searches all workspace members.
            return new CheeseFilter();
        }

        /**
         * performFiltering runs on Filter's worker thread and publishResults on the UI thread, as
         * android.widget.Filter arranges.
         */
        public class CheeseFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is lowercased but emails are matched as stored, so an email with
                // capitals only matches a prefix typed in the same lowercase form; names are
                // lowercased and passed through getUnsignedString before matching, as is the
                // constraint.
                String prefix = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // An empty constraint returns the whole list.
                if (prefix != null && prefix.length() > 0) {
                    final ArrayList<WorkspaceMemberModel> list = new ArrayList<>();
                    String vitem = "";
                    for (int i = 0; i < mMemberOfWorkspace.size(); i++) {
                        vitem = mMemberOfWorkspace.get(i).getUserName().toLowerCase();
                        String email = mMemberOfWorkspace.get(i).getEmail();
                        boolean checkEmail = false;
                        if (!TextUtils.isEmpty(email)) {
                            if (email.contains(prefix))
                                checkEmail = true;
                        }
                        // A member is kept when either its name or its email matches; for example,
                        // the constraint "lan" keeps a member named "Lan", lowercased to "lan",
                        // even if the email lacks it.
                        if (MyUtils.getUnsignedString(vitem).contains(MyUtils.getUnsignedString(prefix)) || checkEmail) {
                            list.add(mMemberOfWorkspace.get(i));
                        }
                    }

                    results.count = list.size();
                    results.values = list;
                } else {
                    results.count = mMemberOfWorkspace.size();
                    results.values = mMemberOfWorkspace;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<WorkspaceMemberModel> items = new ArrayList<>();
                items = (ArrayList<WorkspaceMemberModel>) results.values;
                // An empty result keeps the previous adapter in place.
                if (items != null && items.size() > 0) {
                    // Each non-empty result builds a fresh adapter over the filtered list and
                    // attaches it to txtEmail.
                    MemberWorkspaceAdapter adapter = new MemberWorkspaceAdapter(items);
                    txtEmail.setAdapter(adapter);
                }
            }

        }
    }

}
