/*
 * Lets the user pick one project member as the assignee and hands it back to the caller in the
 * result Intent. The list first comes from the launching Intent. When a connection is available, a
 * list from the web service replaces it. membersRoot keeps the full list for searching, while
 * projectMembers holds the rows now shown. Each keystroke runs CheeseFilter over membersRoot and
 * shows the matches through a new MemberAdapter. Tapping a row, or tapping the current assignee's
 * check mark when not in follower mode, sets the result and finishes.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.font.RobotoCheckedTextView;
import fensatec.myxteam.font.RobotoEditText;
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

public class MH10_Choose_Assignee_Activity extends Activity {
    private Activity context = this;
    private LayoutInflater inflater;
    private ImageView imgBack, user_photo, search_icon, search_clear,
            user_checked;
    private ProgressBar search_progress;
    private RobotoEditText search_text;
    private RobotoCheckedTextView user_name;
    private RobotoTextView user_email;
    private ListView lvUsers;
    private LinearLayout itemSelected, sectionBar;
    private WebServices services;

    /**
     * Current assignee from the extras; it is sent back as the result, and set to null when the
     * assignment is cleared.
     */
    private ProjectMemberModel assignee;
    /**
     * Holds the running or last fetch task so that a second fetch is not started while one is
     * still in progress.
     */
    private GetMembers getMembers;
    /**
     * Defaults to true when the extra is absent; only when it is false does the check mark on the
     * current assignee clear the assignment.
     */
    private boolean isFollower = true;
    /**
     * Full, unfiltered list that every search reads from; it is kept apart from projectMembers so
     * filtering never shrinks it.
     */
    private ArrayList<ProjectMemberModel> membersRoot = new ArrayList<>();
    /**
     * The list now shown; row clicks index into it, so it must stay in step with the adapter on
     * screen.
     */
    private ArrayList<ProjectMemberModel> projectMembers = new ArrayList<>();
    private MemberAdapter adapter;
    private UserModel user;
    private long projectId = 0;
    /**
     * Compared in getView against each member's getUserId to tick the matching row; with the
     * default 0, only a member whose user id is 0 would be ticked.
     */
    private long assigneeId = 0;

    @BindView(R.id.loading_progress)
    SmoothProgressBar loading_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh10_choose_assignee);
        // Binds loading_progress; this must run after setContentView and before any GetMembers
        // task starts, because onPreExecute uses that view.
        ButterKnife.bind(this);

        user = MyUtils.getUserModelFromFile(context);
        services = new WebServices(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        search_text = (RobotoEditText) findViewById(R.id.search_text);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        search_progress = (ProgressBar) findViewById(R.id.search_progress);
        search_clear = (ImageView) findViewById(R.id.search_clear);
        itemSelected = (LinearLayout) findViewById(R.id.itemSelected);
        itemSelected.setVisibility(View.GONE);
        user_photo = (ImageView) findViewById(R.id.user_photo);
        user_name = (RobotoCheckedTextView) findViewById(R.id.user_name);
        user_email = (RobotoTextView) findViewById(R.id.user_email);
        user_checked = (ImageView) findViewById(R.id.user_checked);
        user_checked.setVisibility(View.INVISIBLE);

        sectionBar = (LinearLayout) findViewById(R.id.sectionBar);
        lvUsers = (ListView) findViewById(R.id.lvUsers);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Emptying the text triggers the filter with an empty constraint, which restores the full
        // list; the header and section bar are shown again here too.
        search_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                search_text.setText("");
                if (assignee != null) {
                    itemSelected.setVisibility(View.VISIBLE);
                }
                sectionBar.setVisibility(View.VISIBLE);
            }
        });
        search_text.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each keystroke starts a new filter pass through the adapter field, so that field
                // must be set before any text change.
                adapter.getFilter().filter(s);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Created before the extras are read, so searching works even when the activity is started
        // without extras.
        adapter = new MemberAdapter(projectMembers);
        lvUsers.setAdapter(adapter);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFollower = bundle.getBoolean("IS_FOLLOWER", true);
            projectId = bundle.getLong("PROJECT_ID", 0);
            assigneeId = bundle.getLong("ID_PROJECT_MEMBER_MODEL", 0);
            assignee = (ProjectMemberModel) bundle.getSerializable("PROJECT_MEMBER_MODEL");
            if (assignee != null) {
                itemSelected.setVisibility(View.VISIBLE);
                user_email.setText(assignee.getEmail());
                user_name.setText(assignee.getUserName());
                // Only in non-follower mode does the check mark act as an unassign button.
                if (!isFollower) {
                    user_checked.setVisibility(View.VISIBLE);
                    user_checked.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            assignee = null;
                            Intent it = new Intent();
                            // Sends RESULT_OK with a null member under PROJECT_MEMBER_MODEL, so
                            // the caller gets a successful result that carries no member.
                            it.putExtra("PROJECT_MEMBER_MODEL", assignee);
                            setResult(RESULT_OK, it);
                            finish();
                        }
                    });
                }

                int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);
                GlideUtils.Companion.loadImage(user_photo,
                        assignee.getAvatar(), size, true,
                        R.drawable.ic_user_2, false, true);
            }
            // Cloned twice so that later replacing projectMembers with a filtered list leaves
            // membersRoot whole.
            ArrayList<ProjectMemberModel> withObject = (ArrayList<ProjectMemberModel>) bundle
                    .getSerializable("LIST_PROJECT_MEMBER_MODEL");
            if (withObject != null) {
                projectMembers = (ArrayList<ProjectMemberModel>) withObject
                        .clone();
                membersRoot = (ArrayList<ProjectMemberModel>) withObject
                        .clone();
            }
            // The fetch result arrives later on the main thread and replaces both lists; until
            // then, the list from the extras is shown.
            getListMember(projectId);
            adapter = new MemberAdapter(projectMembers);
            lvUsers.setAdapter(adapter);
        }

        lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // publishResults swaps projectMembers to the filtered list, so after a search the
                // position still picks the row that was tapped.
                assignee = projectMembers.get(position);
                Intent it = new Intent();
                it.putExtra("PROJECT_MEMBER_MODEL", assignee);
                setResult(RESULT_OK, it);
                finish();
            }
        });
    }

    /**
     * Starts a fetch only when online and no earlier task is pending or running; while one runs,
     * the call does nothing. When offline, the list from the extras stays.
     */
    private void getListMember(long project_id) {
        if (MyUtils.checkInternetConnection(context)) {
            if (getMembers == null) {
                getMembers = new GetMembers();
                getMembers.execute(project_id);
            } else if (getMembers.getStatus() == AsyncTask.Status.FINISHED) {
                getMembers = new GetMembers();
                getMembers.execute(project_id);
            }
        }
    }

    /**
     * Loads the members in the background; onPreExecute and onPostExecute run on the main thread
     * and show or hide the loading bar.
     */
    private class GetMembers extends
            AsyncTask<Long, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            long project_id = params[0];
            return services.GetProjectMember(project_id, true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loading_progress.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // The lists are replaced only when the result is non-null, has error code 0 and
            // carries data; any other outcome keeps the current list and only hides the bar.
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        projectMembers = (ArrayList<ProjectMemberModel>) result.getData();
                        // Any search text already typed is not re-applied, so the full fetched
                        // list is shown until the next keystroke.
                        membersRoot = (ArrayList<ProjectMemberModel>) projectMembers.clone();
                        adapter = new MemberAdapter(projectMembers);
                        lvUsers.setAdapter(adapter);
                    }
                }
            }
            loading_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the given list directly, without copying it; passing null leaves it with an empty
     * list.
     */
    private class MemberAdapter extends BaseAdapter implements Filterable {
        private ArrayList<ProjectMemberModel> members = new ArrayList<>();
        int size;

        public MemberAdapter(ArrayList<ProjectMemberModel> pmembers) {
            size = getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);
            if (pmembers != null)
                members = pmembers;
        }

        public int getCount() {
            return members.size();
        }

        public ProjectMemberModel getItem(int arg0) {
            return members.get(arg0);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View arg1, ViewGroup arg2) {
            View view = arg1;
            MemberHolder holder;

            if (view == null) {
                // The holder is cached in the view's tag so that recycled rows skip the
                // findViewById lookups.
                view = inflater.inflate(R.layout.mh07_members_item, null);
                holder = new MemberHolder();

                holder.photo = (ImageView) view.findViewById(R.id.user_photo);
                holder.name = (RobotoCheckedTextView) view
                        .findViewById(R.id.user_name);
                holder.email = (RobotoTextView) view
                        .findViewById(R.id.user_email);
                holder.imgDelte = (ImageView) view
                        .findViewById(R.id.user_checked);
                holder.imgDelte.setImageResource(R.drawable.list_item_checked);
                holder.imgDelte.setVisibility(View.INVISIBLE);
                view.setTag(holder);

            } else {
                holder = (MemberHolder) view.getTag();
            }

            final ProjectMemberModel model = members.get(position);
            if (model != null) {
                holder.name.setText(model.getUserName());
                holder.email.setText(model.getEmail());

                GlideUtils.Companion.loadImage(
                        holder.photo,
                        model.getAvatar(), size, true,
                        R.drawable.ic_user_2, false, true);
                // The else branch is needed because a recycled row may still show the tick from
                // the member it showed before.
                if (model.getUserId() == assigneeId) {
                    holder.imgDelte.setVisibility(View.VISIBLE);
                } else {
                    holder.imgDelte.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            // A new filter is made on each call; every instance reads the shared membersRoot.
            Filter filter = new CheeseFilter();
            return filter;
        }

    }

    public class CheeseFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Only the name is lower-cased before matching; the email is compared as stored. For
            // example, "An" becomes "an" and matches the name "Hoang Anh", because after both
            // strings pass through MyUtils.getUnsignedString, "hoang anh" contains "an".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            if (filterString != null && filterString.length() > 0) {
                final ArrayList<ProjectMemberModel> list = new ArrayList<ProjectMemberModel>();
                for (int i = 0; i < membersRoot.size(); i++) {
                    final String name = membersRoot.get(i).getUserName().toLowerCase();
                    final String email = membersRoot.get(i).getEmail();

                    boolean contain_email = (!TextUtils.isEmpty(email) ? (email)
                            .contains(filterString) : false);
                    if (MyUtils.getUnsignedString(name).contains(MyUtils.getUnsignedString(filterString)) || contain_email) {
                        list.add(membersRoot.get(i));
                    }
                }
                results.count = list.size();
                results.values = list;

            } else {
                // An empty constraint yields a copy of the full list and shows the header and
                // section bar again.
                results.count = membersRoot.size();
                results.values = (ArrayList<ProjectMemberModel>) membersRoot.clone();
                if (assignee != null) {
                    itemSelected.setVisibility(View.VISIBLE);
                }
                sectionBar.setVisibility(View.VISIBLE);
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // Runs on the main thread; replacing projectMembers keeps row clicks in step with the
            // shown list, and the adapter field is left as it was because its filter reads
            // membersRoot anyway.
            projectMembers = (ArrayList<ProjectMemberModel>) results.values;
            MemberAdapter adapter = new MemberAdapter(projectMembers);
            lvUsers.setAdapter(adapter);
        }
    }
}
