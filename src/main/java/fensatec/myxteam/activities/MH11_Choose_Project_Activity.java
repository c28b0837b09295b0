/*
 * Lets the user pick one of their projects and returns it under USER_PROJECT_MODEL with RESULT_OK.
 * The projects come from the user model stored on the device, not from the network, and the list
 * stays empty when that model is absent. Typing runs CheeseFilter over the projects field and
 * shows the matches through a fresh ProjectAdapter. Filtering never reassigns projects, so each
 * search starts again from the full list.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import fensatec.myxteam.holders.ProjectHolder;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;

public class MH11_Choose_Project_Activity extends Activity {
    private Activity context = this;
    private LayoutInflater inflater;
    private ImageView imgBack;
    private ImageView search_icon;
    private ImageView search_clear;
    private LinearLayout itemSelected;
    private LinearLayout sectionBar;
    private ProgressBar search_progress;
    private EditText search_text;
    private CheckedTextView item_name;
    private ListView lvProjects;
    private UserProjectModel project;
    /**
     * Full list that every filter pass reads; it starts empty and is replaced in onCreate from the
     * stored user model.
     */
    private ArrayList<UserProjectModel> projects = new ArrayList<>();
    private ProjectAdapter adapter;
    private WebServices services;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh11_choose_project);
        services = new WebServices(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        search_text = (EditText) findViewById(R.id.search_text);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        search_progress = (ProgressBar) findViewById(R.id.search_progress);
        search_clear = (ImageView) findViewById(R.id.search_clear);
        itemSelected = (LinearLayout) findViewById(R.id.itemSelected);
        itemSelected.setVisibility(View.GONE);

        sectionBar = (LinearLayout) findViewById(R.id.sectionBar);
        lvProjects = (ListView) findViewById(R.id.lvProjects);

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        search_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Emptying the text runs the filter with an empty constraint, which brings back
                // the full list.
                search_text.setText("");
                if (project != null) {
                    itemSelected.setVisibility(View.VISIBLE);
                }
                sectionBar.setVisibility(View.VISIBLE);
            }
        });
        search_text.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The adapter field is still the first adapter from onCreate; its filter reads
                // projects rather than that adapter's own items, so every search covers the full
                // list.
                adapter.getFilter().filter(s);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        lvProjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Reads the row from the adapter currently shown, so after a search the position
                // refers to the shown rows.
                project = (UserProjectModel) a.getItemAtPosition(position);
                Intent it = new Intent();
                it.putExtra("USER_PROJECT_MODEL", project);
                setResult(RESULT_OK, it);
                finish();
            }
        });

        UserModel user = MyUtils.getUserModelFromFile(context);
        if (user != null) {
            projects = user.getProjects();
        }
        // Created only after projects is set, because each adapter takes the projects reference
        // when it is constructed.
        adapter = new ProjectAdapter();
        lvProjects.setAdapter(adapter);
    }

    /**
     * Shows its own list, which starts as the activity's projects field.
     */
    private class ProjectAdapter extends BaseAdapter implements Filterable {
        /**
         * Read once, when the adapter is built; later reassigning projects would not change an
         * adapter that already exists.
         */
        private ArrayList<UserProjectModel> items = projects;

        public int getCount() {
            return items.size();
        }

        public UserProjectModel getItem(int arg0) {
            return items.get(arg0);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View arg1, ViewGroup arg2) {
            View view = arg1;
            ProjectHolder holder;

            if (view == null) {
                // The holder is kept in the view's tag so that recycled rows skip findViewById.
                view = inflater.inflate(R.layout.mh11_choose_project_item, null);
                holder = new ProjectHolder();

                holder.name = (CheckedTextView) view.findViewById(R.id.name);
                view.setTag(holder);

            } else {
                holder = (ProjectHolder) view.getTag();
            }

            UserProjectModel pr = items.get(position);
            if (pr != null) {
                holder.name.setText(pr.getProjectName());
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new CheeseFilter();
            return filter;
        }
    }

    /**
     * Matches the diacritic-stripped lower-cased constraint against the same form of the project
     * name; an empty constraint yields the full list itself, not a copy.
     */
    public class CheeseFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // For example, "Web" becomes "web", and it matches a project named "My Website"
            // because "my website" contains "web".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            if (filterString != null && filterString.length() > 0) {
                final ArrayList<UserProjectModel> list = new ArrayList<>();
                for (int i = 0; i < projects.size(); i++) {
                    final String name = projects.get(i).getProjectName().toLowerCase();
                    if (MyUtils.getUnsignedString(name).contains(MyUtils.getUnsignedString(filterString))) {
                        list.add(projects.get(i));
                    }
                }
                results.count = list.size();
                results.values = list;

            } else {
                results.count = projects.size();
                // The full list reference itself is handed on, so the new adapter then shows that
                // same list.
                results.values = projects;
                if (project != null) {
                    itemSelected.setVisibility(View.VISIBLE);
                }
                sectionBar.setVisibility(View.VISIBLE);
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // The filtered list is taken here and shown through a new adapter.
            ArrayList<UserProjectModel> Result_projects = new ArrayList<>();
            Result_projects = (ArrayList<UserProjectModel>) results.values;
            ProjectAdapter adapter = new ProjectAdapter();
            // Setting items after construction replaces the projects default the adapter started
            // with.
            adapter.items = Result_projects;
            lvProjects.setAdapter(adapter);
        }
    }
}
