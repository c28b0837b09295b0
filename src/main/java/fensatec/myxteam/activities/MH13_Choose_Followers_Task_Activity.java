/*
 * Lets the user choose which project members follow a task and hands the chosen set back to the
 * caller. onCreate reads the project id, task id, follower ids and member list from the intent
 * extras, shows the members at once and then refreshes them from the server through GetMembers.
 * Tapping a row toggles the member's id in taskFollowers, which the adapter reads to draw check
 * marks. Inviting by email runs InviteTask, which then calls returnFollowers(true) to push the
 * list and reload members. Back, the back arrow and save call returnFollowers(false), which pushes
 * the list and returns it as the activity result.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.font.RobotoCheckedTextView;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.holders.MemberHolder;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class MH13_Choose_Followers_Task_Activity extends android.app.Activity {

    /**
     * Alias of the activity itself, used for dialogs, toasts and the MyUtils helpers, including
     * from the inner task classes.
     */
    private Activity context = this;
    /**
     * Filled by the generated binding during ButterKnife.bind in onCreate, so it is null before
     * that call.
     */
    @BindView(R.id.loading_progress)
    SmoothProgressBar loading_progress;
    private ProgressBar search_progress;
    private ImageView imgBack;
    private EditText search_text;
    private ImageView search_icon, search_clear;
    private EditText txtEmail;
    private Button btnInvite, btnSave;
    private LinearLayout sectionBar;
    private ListView lvUsers;

    /**
     * Kept so inviteEmail can tell whether an invite is still running and refuse to start a second
     * one.
     */
    private InviteTask inviteTask;

    /**
     * Comma-separated names of the chosen followers, rebuilt from scratch on each returnFollowers
     * call and returned as a result extra.
     */
    private String follower_array_string = "";

    /**
     * Set from txtEmail when invite is pressed; InviteTask reads this field in the background
     * rather than taking a copy.
     */
    private String email = "";

    /**
     * User ids of the current followers. The adapter's check marks, the row toggling and the
     * returned result all read this one list.
     */
    private ArrayList<Long> taskFollowers = new ArrayList<>();
    /**
     * Members drawn by the adapter: first taken from the extras, then replaced wholesale by the
     * server response in GetMembers.
     */
    private ArrayList<ProjectMemberModel> projectMembers = new ArrayList<>();

    private MemberAdapter adapter;
    private LayoutInflater inflater;
    private WebServices services;
    private UserModel user;
    private long projectId = 0;
    private long taskId = 0;
    /**
     * Set by any row tap or invite attempt. While false, returnFollowers just finishes with no
     * result and no server call.
     */
    private boolean isChange = false;
    /**
     * Members from projectMembers whose ids are in taskFollowers, rebuilt by returnFollowers and
     * returned as a result extra.
     */
    private ArrayList<ProjectMemberModel> listFollower = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh13_choose_followers);
      // Must follow setContentView so the binding can find loading_progress in the inflated
      // layout.
      ButterKnife.bind(this);
        services = new WebServices(this);
        user = MyUtils.getUserModelFromFile(context);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        search_text = (EditText) findViewById(R.id.search_text);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        search_progress = (ProgressBar) findViewById(R.id.search_progress);
        search_clear = (ImageView) findViewById(R.id.search_clear);

        txtEmail = (EditText) findViewById(R.id.txtEmail);
        btnInvite = (Button) findViewById(R.id.btnInvite);
        btnSave = (Button) findViewById(R.id.btnSave);
        // The save button starts hidden, and nothing in this class makes it visible.
        btnSave.setVisibility(View.INVISIBLE);

        sectionBar = (LinearLayout) findViewById(R.id.sectionBar);

        lvUsers = (ListView) findViewById(R.id.lvUsers);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnFollowers(false);
            }
        });
        search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_text.setText("");
            }
        });

        adapter = new MemberAdapter();
        lvUsers.setAdapter(adapter);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            projectId = extras.getLong("PROJECT_ID");
            taskId = extras.getLong("TASK_ID");
            // Only a positive project id loads followers and members; otherwise the list stays
            // empty.
            if (projectId > 0) {

                taskFollowers = (ArrayList<Long>) extras.getSerializable("LIST_TASK_FOLLOWER_MODEL_LONG");

                ArrayList<ProjectMemberModel> list_project_members = (ArrayList<ProjectMemberModel>) extras.getSerializable("LIST_PROJECT_MEMBER_MODEL");

                // The signed-in user is counted as a follower so they show checked and are
                // included in the result. Example: extras give [5, 9] and the user is 7, so the
                // list becomes [5, 9, 7].
                if (user != null && taskFollowers != null && !taskFollowers.contains(user.getUserId())) {
                    taskFollowers.add(user.getUserId());
                }

                if (list_project_members != null) {
                    projectMembers = list_project_members;
                }
                // Draws the members passed in the extras straight away while the fresh list loads.
                adapter.notifyDataSetChanged();
                getListMember(projectId);
            }
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnFollowers(false);
            }
        });

        btnInvite.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Trimmed first; empty input does nothing at all, with no toast.
                email = txtEmail.getText().toString().trim();
                if (!email.equals("")) {
                    if (MyUtils.isEmailAddress(email)) {
                        if (MyUtils.checkInternetConnection(context)) {
                            // Set before the dialog so the later returnFollowers(true) from
                            // InviteTask takes the update path instead of just finishing.
                            isChange = true;

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setMessage(R.string.allow_following_all_task);
                            alertDialogBuilder.setTitle(R.string.notify);
                            // "Allow" invites with isAllTask true and "not allow" with false; the
                            // flag is passed on to AddProjectMembersByEmail.
                            alertDialogBuilder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    inviteEmail(true);
                                }
                            });
                            alertDialogBuilder.setNegativeButton(R.string.not_allow, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    inviteEmail(false);
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else {
                            MyUtils.showThongBao(context);
                        }

                    } else {
                        MyUtils.showToast(context, R.string.email_invalid);
                    }

                }
            }
        });

        lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the connectivity check, so a tap made offline still marks the screen
                // as changed.
                isChange = true;
                if (MyUtils.checkInternetConnection(context)) {
                    // The row position indexes projectMembers directly, matching the adapter's
                    // getItem.
                    final ProjectMemberModel member = projectMembers.get(position);
                    if (!taskFollowers.contains(member.getUserId())) {
                        // Additions stay local and only reach the server when returnFollowers
                        // sends the whole list.
                        taskFollowers.add(member.getUserId());
                    } else {
                        taskFollowers.remove(member.getUserId());
                        // Unfollowing is sent to the server right away
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // The server call is skipped when no user could be loaded from
                                // file.
                                if (user != null) {
                                    services.RemoveTaskFollower(taskId, member.getUserId());
                                }
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                    // Redraws the rows so the check mark follows the toggled id.
                    adapter.notifyDataSetChanged();

                } else {
                    MyUtils.showThongBao(context);
                }
            }
        });


    }

    /**
     * Builds the result from members that are followers and sends their ids to the server. After
     * the call it either reloads members (invite) or sets the result and finishes. With no change
     * it finishes without setting a result, so the caller sees the default cancelled result.
     */
    private void returnFollowers(boolean isInvite) {
        if (!isChange) {
            finish();
        } else {

            listFollower.clear();
            follower_array_string = "";
            // Only ids that match a loaded member appear in the names and in listFollower. The raw
            // taskFollowers list goes back unfiltered.
            for(ProjectMemberModel model : projectMembers){
                if(taskFollowers.contains(model.getUserId())){
                    follower_array_string += model.getUserName() +", ";
                    listFollower.add(model);
                }
            }
            // Drops the trailing ", ". Example: "Ann, Bo, " becomes "Ann, Bo".
            if (follower_array_string.length() > 0) {
                follower_array_string = follower_array_string.substring(0, follower_array_string.length() - 2);
            }
            final Intent intent = new Intent();
            intent.putExtra("LIST_PROJECT_FOLLOWER_MODEL_LONG", taskFollowers);
            intent.putExtra("ARRAY_FOLLOWERS_STRING", follower_array_string);
            intent.putExtra("LIST_PROJECT_MEMBER_MODEL", listFollower);

            // When offline nothing happens here: there is no server call and the activity stays
            // open.
            if (MyUtils.checkInternetConnection(context)) {
                new AsyncTask<Void, Void, Void>() {
                    private ProgressDialog dialog = null;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (dialog == null) {
                            dialog = ProgressDialog.show(context, "", "");
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... params) {

                        // Ids are joined with commas. Example: followers 5 and 9 give "5,9". An
                        // empty listFollower gives an empty string, so no update call is made.
                        if (listFollower != null) {
                            String strArray = "";
                            for (ProjectMemberModel model : listFollower) {
                                strArray += model.getUserId() + ",";
                            }

                            if (!TextUtils.isEmpty(strArray)) {
                                strArray = strArray.substring(0, strArray.length() - 1);
                                services.UpdateTaskFollowerList(taskId, strArray);
                            }
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // After an invite the screen stays open and reloads members so the new
                        // member appears, checked.
                        if (isInvite) {
                            getListMember(projectId);
                        } else {
                            // -1 is Activity.RESULT_OK, so the caller reads the three extras.
                            setResult(-1, intent);
                            finish();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

        }
    }

    /**
     * Hides the keyboard and starts an InviteTask unless one is still running. Presses during a
     * running invite are dropped.
     */
    private void inviteEmail(boolean isAllTask) {
        MyUtils.hideKeyboard(context);
        if (inviteTask == null) {
            inviteTask = new InviteTask(isAllTask);
            inviteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (inviteTask.getStatus() == AsyncTask.Status.FINISHED) {
            inviteTask = new InviteTask(isAllTask);
            inviteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shows a blocking progress dialog and adds the email as a project member. On success it makes
     * the first returned member a follower and pushes the list through returnFollowers(true).
     */
    private class InviteTask extends AsyncTask<Void, Void, ReturnResult> {
        private ProgressDialog dialog = null;
        boolean isAllTask = false;

        public InviteTask(boolean isAllTask) {
            this.isAllTask = isAllTask;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null) {
                dialog = ProgressDialog.show(context, "", "");
            }
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            // Uses the email field as it stands when the background work runs.
            return services.AddProjectMembersByEmail(projectId, email, isAllTask);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (result != null) {
                // An error code of 0 means success; any other code shows the server's own message.
                if (result.getErrorCode() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.invite_success), Toast.LENGTH_SHORT).show();
                    if (result.getData() != null) {
                        ArrayList<ProjectMemberModel> temp = (ArrayList<ProjectMemberModel>) result.getData();
                        if (temp != null && temp.size() > 0) {
                            // Only the first returned member is added as a follower, even if the
                            // server returns several.
                            ProjectMemberModel model = temp.get(0);
                            taskFollowers.add(model.getUserId());

                            returnFollowers(true);
                        }
                    }

                } else {
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result is treated as the server being unreachable.
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Draws projectMembers. The field is read on every call, so when GetMembers replaces the list
     * it shows after notifyDataSetChanged.
     */
    private class MemberAdapter extends BaseAdapter {

        public MemberAdapter() {
        }

        @Override
        public int getCount() {
            return projectMembers == null ? 0 : projectMembers.size();
        }

        @Override
        public ProjectMemberModel getItem(int position) {
            return projectMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id; ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberHolder holder;

            // Rows are recycled, with the view holder kept in the row's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mh07_members_item, null);
                holder = new MemberHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.user_photo);
                holder.name = (RobotoCheckedTextView) convertView.findViewById(R.id.user_name);
                holder.email = (RobotoTextView) convertView.findViewById(R.id.user_email);
                holder.imgDelte = (ImageView) convertView.findViewById(R.id.user_checked);
                // The check image is set once per inflated row; only its visibility changes on
                // each bind.
                holder.imgDelte.setImageResource(R.drawable.list_item_checked);
                holder.imgDelte.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (MemberHolder) convertView.getTag();
            }

            ProjectMemberModel member = projectMembers.get(position);
            if (member != null) {
                holder.name.setText(member.getUserName());
                holder.email.setText(member.getEmail());

                int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);

                GlideUtils.Companion.loadImage(holder.photo,member.getAvatar(),size,true,R.drawable.ic_user_2,false,true);

                // Visibility is set both ways because a recycled row keeps the state of the member
                // it last showed.
                if (isFollower(member.getUserId())) {
                    holder.imgDelte.setVisibility(View.VISIBLE);
                } else {
                    holder.imgDelte.setVisibility(View.INVISIBLE);
                }

            }

            return convertView;
        }

        private boolean isFollower(long userModelId) {
            return taskFollowers.contains(userModelId);
        }
    }

    /**
     * Last started member load; getListMember starts a new one only when none exists or the last
     * has finished.
     */
    private GetMembers getMembers;

    /**
     * Shows the loading bar, fetches the project's members and, on success with data, replaces
     * projectMembers. The bar is hidden on every outcome, including cancellation.
     */
    private class GetMembers extends AsyncTask<Long, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            long projectId = params[0];
            return services.GetProjectMember(projectId, true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loading_progress.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        // Replaces rather than merges, so the member list passed in the extras is
                        // discarded.
                        projectMembers = (ArrayList<ProjectMemberModel>) result.getData();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            loading_progress.setVisibility(View.GONE);

        }
    }

    /**
     * Skips the load when offline or while the activity is finishing. It uses execute, so it runs
     * on the serial executor, unlike the other tasks here.
     */
    private void getListMember(long projectId) {
        if (!MyUtils.checkInternetConnection(context)) {
            return;
        }

        if (this.isFinishing()) {
            return;
        }

        if (getMembers == null) {
            getMembers = new GetMembers();
            getMembers.execute(projectId);
        } else if (getMembers.getStatus() == android.os.AsyncTask.Status.FINISHED) {
            getMembers = new GetMembers();
            getMembers.execute(projectId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; finishing is left to returnFollowers.
        returnFollowers(false);
    }
}
