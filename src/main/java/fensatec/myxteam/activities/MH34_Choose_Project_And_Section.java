/*
 * Lets the user pick one section from the projects of a workspace and hands the choice back to the
 * caller as an activity result. The workspace, and optionally the current project, arrive as
 * serializable intent extras. With a workspace and a connection, GetProjects fetches the
 * workspace's projects, and then GetSections fetches each project's sections in the background and
 * streams every project that has sections into SectionAdapter. When loading ends, the passed
 * project is expanded and scrolled to; with no project given, groups are expanded for every
 * fetched project. Tapping a section row returns the project and section with RESULT_OK and
 * finishes, while back and title taps finish without setting a result.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.SectionModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class MH34_Choose_Project_And_Section extends Activity {
    /**
     * The activity itself, used for the web service, inflating rows, toasts and connectivity
     * checks.
     */
    private Activity context = this;
    private WebServices services;
    private SharedPreferences sp;
    private UserModel user;
    /**
     * Task handles are kept so that a new load starts only after the previous one has finished.
     */
    private GetProjects getProjects;
    private GetSections getSections;
    private boolean isRefreshing = false;
    private SectionAdapter sectionAdapter;
    private UserWorkspaceModel workspace;
    private UserProjectModel project;
    private SectionModel section;
    /**
     * The last list returned by GetProjects. It is separate from the adapter's own list, which
     * holds only the projects that turned out to have sections.
     */
    private ArrayList<UserProjectModel> projects = new ArrayList<UserProjectModel>();

    @BindView(R.id.imgBack)ImageView imgBack;
    @BindView(R.id.txtTitle)TextView txtTitle;
    @BindView(R.id.loading_progress)SmoothProgressBar progress_loading;
    @BindView(R.id.swipe_container)SwipeRefreshLayout swipeLayout;
    @BindView(R.id.expandableListView1)
    ExpandableListView lv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh34_choose_project_and_section);
        // Binding must follow setContentView so that the @BindView fields find their views.
        ButterKnife.bind(this);

        services = new WebServices(context);
        sp = getSharedPreferences(getResources().getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        user = MyUtils.getUserModelFromFile(context);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The default indicator is removed because each group row draws its own arrow image.
        lv.setGroupIndicator(null);
        sectionAdapter = new SectionAdapter();
        lv.setAdapter(sectionAdapter);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            workspace = (UserWorkspaceModel) extras.getSerializable("USER_WORKSPACE_MODEL");
            project = (UserProjectModel) extras.getSerializable("USER_PROJECT_MODEL");
            section = (SectionModel) extras.getSerializable("SECTION_MODEL");
            // Without a workspace extra nothing is loaded, and the list stays empty.
            if(workspace != null){
                if (MyUtils.checkInternetConnection(context)) {
                    getListProject(workspace.getWorkspaceId());
                } else {
                    // When offline, only the message is shown and no task is started.
                    MyUtils.showThongBao(context);
                }
            }
        }
        // The handler is created on the main thread, so the delayed runnable below runs there and
        // may touch the swipe layout.
        final Handler handler = new Handler();
        // Setup refresh listener which triggers new data loading
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(workspace != null){
                    if (MyUtils.checkInternetConnection(context)) {
                        getListProject(workspace.getWorkspaceId());
                    } else {
                        MyUtils.showThongBao(context);
                    }
                }
                // The spinner is stopped after 3000 ms. This covers refreshes where no task was
                // started (no workspace, offline, or a load still running); otherwise only
                // GetProjects.onPostExecute clears it.
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        if(swipeLayout.isRefreshing()) {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                }, 3000);
            }
        });
    }
    /**
     * Starts a GetProjects task unless the current one is still pending or running. A refresh
     * during a running load is dropped, not queued. A new instance is needed because an AsyncTask
     * can be executed only once.
     */
    private void getListProject(long workspaceId){
        if (getProjects == null) {
            getProjects = new GetProjects();
            getProjects.execute(workspaceId);
        } else {
            if (getProjects.getStatus() == AsyncTask.Status.FINISHED) {
                getProjects = new GetProjects();
                getProjects.execute(workspaceId);
            }
        }
    }
    /**
     * Uses the same single-run guard as getListProject. A section load requested while one is
     * still running is ignored.
     */
    private void getListSection(ArrayList<UserProjectModel> list){
        if(getSections == null){
            getSections = new GetSections();
            getSections.execute(list);
        } else {
            if (getSections.getStatus() == AsyncTask.Status.FINISHED) {
                getSections = new GetSections();
                getSections.execute(list);
            }
        }
    }
    /**
     * Fetches the workspace's projects off the main thread. If the result is usable and not empty,
     * it chains into GetSections.
     */
    private class GetProjects extends AsyncTask<Long,Void,ReturnResult>{
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            progress_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            // Publishing progress first makes onProgressUpdate show the bar on the UI thread
            // before the request blocks.
            publishProgress();
            long id = params[0];
            ReturnResult rs = services.GetUserProjectByWorkspace(id);
            return rs;
        }

        @Override
        protected void onPostExecute(ReturnResult returnResult) {
            super.onPostExecute(returnResult);
            progress_loading.setVisibility(View.INVISIBLE);
            if(swipeLayout.isRefreshing()){
                swipeLayout.setRefreshing(false);
            }
            // Only error code 0 with non-null data counts as success. Any other outcome leaves the
            // list unchanged and shows no message.
            if(returnResult != null && returnResult.getErrorCode() == 0 && returnResult.getData() != null){
                projects = (ArrayList<UserProjectModel>) returnResult.getData();
                if(projects != null && projects.size() > 0){
                    getListSection(projects);
                } else {
                    // For an empty project list, no section load starts, so the adapter keeps
                    // whatever groups it showed before.
                    MyUtils.showToast(context, R.string.not_found);
                }
            }
        }
    }
    /**
     * isFirst makes the adapter drop its old groups only when the first new project arrives, so
     * the previous list stays visible until it is replaced. If no project yields sections, isFirst
     * never flips and the old groups remain.
     */
    private class GetSections extends AsyncTask<ArrayList<UserProjectModel>,UserProjectModel,Void>{
        int positionExpand = -1;
        boolean isFirst = true;
        @Override
        protected void onProgressUpdate(UserProjectModel... values) {
            super.onProgressUpdate(values);
            progress_loading.setVisibility(View.VISIBLE);
            UserProjectModel model = values[0];
            if(model != null){
                sectionAdapter.addUserProjectModel(model,isFirst);
                isFirst = false;
            }
        }

        @Override
        protected Void doInBackground(ArrayList<UserProjectModel>... params) {
            ArrayList<UserProjectModel> list = params[0];
            // Requests are made one project at a time. A project whose request fails or returns no
            // sections is skipped and never becomes a group. Example: with three projects where
            // the second has none, the adapter ends with two groups at positions 0 and 1.
            for(int i = 0; i < list.size(); i++){
                UserProjectModel model = list.get(i);
                ReturnResult rs = services.GetSectionList(model.getProjectId());
                if(rs != null && rs.getErrorCode() == 0 && rs.getData() != null){
                    ArrayList<SectionModel> sections = (ArrayList<SectionModel>) rs.getData();
                    if(sections != null && sections.size() > 0){
                        model.setSections(sections);
                        // The project object is sent to onProgressUpdate, which adds it to the
                        // adapter on the UI thread. The adapter is never changed from this
                        // background thread.
                        publishProgress(model);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(project != null){
                for(int i = 0; i < sectionAdapter.getGroupCount(); i++){
                    UserProjectModel model = sectionAdapter.getGroup(i);
                    // Matching is by project id, not by list index, because skipped projects shift
                    // positions. In the example above, a preselected third project is found at
                    // group position 1.
                    if(model.getProjectId() == project.getProjectId()){
                        positionExpand = i;
                        break;
                    }
                }
                if(positionExpand > -1){
                    lv.expandGroup(positionExpand,true);
                    lv.setSelection(positionExpand);
                }
            } else {
                for(int i = 0; i < projects.size(); i++){
                    lv.expandGroup(i);
                }
            }
            // The bar is hidden only after every per-project request has finished.
            progress_loading.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Holds its own list of project groups, whose children are each project's sections. idProjects
     * mirrors the project ids so that the same project is never added twice.
     */
    private class SectionAdapter extends BaseExpandableListAdapter {
        ArrayList<Long> idProjects = new ArrayList<>();
        ArrayList<UserProjectModel> projects = new ArrayList<>();
        public SectionAdapter() {
            idProjects.clear();
            projects.clear();
        }
        /**
         * Example: adding projects with ids 7, 9 and 7 (the first with isFirst true) yields two
         * groups, 7 then 9. The duplicate 7 causes no change and no notify.
         */
        private void addUserProjectModel(UserProjectModel model, boolean isFirst) {
            if(isFirst){
                idProjects.clear();
                projects.clear();
            }
            if (!idProjects.contains(model.getProjectId())) {
                idProjects.add(model.getProjectId());
                projects.add(model);
                notifyDataSetChanged();
            }
        }
        @Override
        public int getGroupCount() {
            return projects.size();
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            // An out-of-range group position yields zero children instead of throwing.
            return groupPosition < projects.size() ? projects.get(groupPosition).getSections().size() : 0;
        }
        @Override
        public UserProjectModel getGroup(int groupPosition) {
            return projects.get(groupPosition);
        }
        @Override
        public SectionModel getChild(int groupPosition, int childPosition) {
            return projects.get(groupPosition).getSections().get(childPosition);
        }
        @Override
        public long getGroupId(int groupPosition) {
            // Ids come from project ids here and from section ids in getChildId, and hasStableIds
            // below relies on these staying fixed per item.
            return groupPosition < projects.size() ? projects.get(groupPosition).getProjectId() : 0;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return projects.get(groupPosition).getSections().get(childPosition).getSectionId();
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = context.getLayoutInflater().inflate(R.layout.mh34_group_row, null);
                holder.txt1 = convertView.findViewById(R.id.text1);
                holder.img1 = convertView.findViewById(R.id.imageView1);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            final UserProjectModel model = projects.get(groupPosition);
            if (model != null) {
                holder.txt1.setText(model.getProjectName());
                // The arrow follows the expanded state passed in for this row.
                holder.img1.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
            }
            holder.txt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isExpanded is the state when the row was last drawn. Expanding or collapsing
                    // redraws the row, which refreshes that captured value.
                    if (!isExpanded) {
                        lv.expandGroup(groupPosition, true);
                    } else {
                        lv.collapseGroup(groupPosition);
                    }
                }
            });
            holder.img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isExpanded) {
                        lv.expandGroup(groupPosition, true);
                    } else {
                        lv.collapseGroup(groupPosition);
                    }
                }
            });
            return convertView;
        }
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View v, ViewGroup parent) {
            final RowHolder holder;
            if (v == null) {
                v = context.getLayoutInflater().inflate(R.layout.mh34_item_row, null);
                holder = new RowHolder();
                holder.txt1 = v.findViewById(R.id.txt1);
                v.setTag(holder);
            } else {
                holder = (RowHolder) v.getTag();
            }
            // Each child row is filled from the section at this position. Its listener captures
            // that section for the result.
            final SectionModel s = getChild(groupPosition, childPosition);
            if (s != null) {
                holder.txt1.setText(s.getSectionName());
                holder.txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent inten = new Intent();
                        // The group's project and the tapped section are put in the result intent
                        // as serializable extras. The caller reads them under these keys.
                        inten.putExtra("USER_PROJECT_MODEL",getGroup(groupPosition));
                        inten.putExtra("SECTION_MODEL", s);
                        setResult(RESULT_OK,inten);
                        finish();
                    }
                });
            }
            return v;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        class GroupHolder {
            TextView txt1;
            ImageView img1;
        }

        class RowHolder {
            TextView txt1;
        }
    }
}
