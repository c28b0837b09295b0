/*
 * Runs a task search and lets the user open a result in MH09_Task_Detail_Activity. The search
 * button or the keyboard search action calls search(), which starts a SearchTask; its result
 * replaces mTasks, the list that SearchAdapter draws from. Tapping a row's name or description
 * starts a GetInfoTask, which fetches the task's details, stores them in taskModel, and then calls
 * openTask to pass both forms to the detail screen. A broadcast receiver is registered in onCreate
 * and unregistered in onDestroy; it drops a row from mTasks when a DELETE_PARENT_TASK broadcast
 * names that row's id. Each kind of background task is guarded so that only one instance of it
 * runs at a time.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fensatec.myxteam.holders.SearchTaskHolder;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.search.SearchResultModel;
import fensatec.myxteam.objects.search.SearchTaskResult;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;

public class MH08_Search_Activity extends Activity {

    /**
     * Extra key that openTask puts with the value true; the key and its string value are
     * identical.
     */
    public static final String FROM_SEARCH_ACTIVITY = "FROM_SEARCH_ACTIVITY";

    /**
     * Alias of this activity, used inside anonymous listeners and inner classes, where this would
     * refer to the inner object.
     */
    private Activity context = this;

    EditText txtSearch;
    ImageView imgBack, imgClear;
    Button btnSearch;
    ListView lv;

    private SearchAdapter adapter;
    private WebServices services;
    private UserModel user;

    /**
     * Kept so that a tap while a detail fetch is still running is ignored rather than starting a
     * second fetch.
     */
    private GetInfoTask initTask;
    private SearchTask task;
    private SearchResultModel model;
    /**
     * Starts empty so the adapter reports zero rows before the first search. SearchTask replaces
     * this reference, so the adapter must always read the field rather than keep its own list.
     */
    private ArrayList<SearchTaskResult> mTasks = new ArrayList<>();
    /**
     * Set by GetInfoTask just before openTask runs, and read by openTask for the TASK_MODEL extra.
     */
    private TaskModel taskModel = null;

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh08_search);

        services = new WebServices(this);
        registerReceiver();
        user = MyUtils.getUserModelFromFile(context);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgClear = (ImageView) findViewById(R.id.imgClear);
        // Hidden until the field has text; the watcher below shows or hides it on every change.
        imgClear.setVisibility(View.GONE);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        lv = (ListView) findViewById(R.id.listView1);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides this clear icon
                // again.
                txtSearch.setText("");
                txtSearch.requestFocus();
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);
                } else {
                    imgClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; any other action returns false, so
                // the editor handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        adapter = new SearchAdapter();
        lv.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        // The null check and the reset keep the receiver from being unregistered twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    private void search() {

        // Connectivity is checked first; with no connection, no task starts and
        // MyUtils.showThongBao is called instead.
        if (MyUtils.checkInternetConnection(context)) {

            String searchText = txtSearch.getText().toString().trim();

            // The text is trimmed, so '  report ' searches for 'report', and input made only of
            // spaces shows the toast below.
            if (searchText.length() > 0) {

                // A new SearchTask starts only when none exists or the last one has FINISHED. A
                // request made while one is PENDING or RUNNING is dropped, because an AsyncTask
                // instance can execute only once.
                if (task == null) {
                    task = new SearchTask();
                    task.execute(searchText);
                } else if (task.getStatus() == AsyncTask.Status.FINISHED) {
                    task = new SearchTask();
                    task.execute(searchText);
                }

            } else {
                MyUtils.showToast(context, R.string.vui_long_nhap_day_du_thong_tin);
            }

        } else {
            MyUtils.showThongBao(context);
        }

    }

    /**
     * Reads the outer mTasks field on every call, so a refresh only needs that list replaced and
     * notifyDataSetChanged called. Item ids are the task ids.
     */
    private class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTasks.size();
        }

        @Override
        public Object getItem(int position) {
            return mTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mTasks.get(position).getTaskId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SearchTaskHolder holder;

            // Row views are recycled: a row is inflated, and its child views are cached in a
            // SearchTaskHolder tag, only when convertView is null.
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(R.layout.mh08_search_row, null);

                holder = new SearchTaskHolder();

                holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                // Disabled so the box only shows the completion state and cannot be toggled from
                // the list.
                holder.cb.setEnabled(false);
                holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
                holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
                holder.txt3 = (TextView) convertView.findViewById(R.id.txt3);
                holder.linear2 = (LinearLayout) convertView.findViewById(R.id.linear2);
                holder.linear3 = (LinearLayout) convertView.findViewById(R.id.linear3);

                convertView.setTag(holder);
            } else {
                holder = (SearchTaskHolder) convertView.getTag();
            }

            // Captured as final for the click listeners below; each bind installs fresh listeners,
            // so a recycled row always fetches the task now shown in it.
            final SearchTaskResult task = mTasks.get(position);

            if (task != null) {

                holder.cb.setChecked(task.isCompleted());
                holder.txt1.setText(task.getTaskName());

                // A description made only of whitespace counts as empty and hides its line.
                if (task.getDescription().trim().length() > 0) {
                    holder.linear2.setVisibility(View.VISIBLE);
                    holder.txt2.setText(task.getDescription());
                } else {
                    holder.linear2.setVisibility(View.GONE);
                }

                String assignee = task.getAssigneeName().trim();

                if (assignee.length() > 0) {

                    holder.linear3.setVisibility(View.VISIBLE);
                    // Builds a string such as '<b>Label:</b> X' from the assignee string resource
                    // and the name, so Html.fromHtml shows the label in bold followed by the name.
                    String s = "<b>" + getResources().getString(R.string.assignee) + ":</b> " + assignee;
                    holder.txt3.setText(Html.fromHtml(s));

                } else {
                    holder.linear3.setVisibility(View.GONE);
                }

                // Name taps and description taps both use the same guarded GetInfoTask start as
                // search(), so a tap while a fetch runs does nothing.
                holder.txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (MyUtils.checkInternetConnection(context)) {

                            if (initTask == null) {

                                initTask = new GetInfoTask();
                                initTask.execute(task);

                            } else if (initTask.getStatus() == AsyncTask.Status.FINISHED) {

                                initTask = new GetInfoTask();
                                initTask.execute(task);
                            }

                        } else {
                            MyUtils.showThongBao(context);
                        }

                    }
                });

                holder.txt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (MyUtils.checkInternetConnection(context)) {

                            if (initTask == null) {

                                initTask = new GetInfoTask();
                                initTask.execute(task);

                            } else if (initTask.getStatus() == AsyncTask.Status.FINISHED) {

                                initTask = new GetInfoTask();
                                initTask.execute(task);
                            }

                        } else {
                            MyUtils.showThongBao(context);
                        }

                    }
                });
            }

            return convertView;
        }
    }

    private class SearchTask extends AsyncTask<String, Void, ReturnResult> {

        ProgressDialog dialog;
        /**
         * Passed to SearchWorkspace as its second argument, together with the search text.
         */
        int NUMBER_ITEM_ON_PAGE = 20;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts, and dismissed first in
            // onPostExecute whatever the outcome.
            dialog = ProgressDialog.show(context, "", "");
        }

        @Override
        protected ReturnResult doInBackground(String... params) {

            String searchText = params[0];
            // Runs off the UI thread; a null return leads to the resource-string toast in
            // onPostExecute.
            ReturnResult result = services.SearchWorkspace(searchText, NUMBER_ITEM_ON_PAGE);
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {

            super.onPostExecute(result);
            dialog.dismiss();

            if (result != null) {

                // Error code 0 is the success case; any other code shows the message the result
                // carries.
                if (result.getErrorCode() == 0) {

                    model = (SearchResultModel) result.getData();
                    // A null model leaves the current list and the keyboard as they are.
                    if (model != null) {

                        mTasks = model.getTasks();
                        adapter.notifyDataSetChanged();
                        MyUtils.hideKeyboard(context);
                    }

                } else {

                    String s = result.getErrorMessage();
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();

                }

            } else {

                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }

    }

    private class GetInfoTask extends AsyncTask<SearchTaskResult, Void, ReturnResult> {

        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnResult doInBackground(SearchTaskResult... params) {

            SearchTaskResult s = params[0];
            // Looks up the full details by the tapped row's task id.
            ReturnResult result = services.GetTaskDetail(s.getTaskId());
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {

            super.onPostExecute(result);

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // Only a non-null result with error code 0 and non-null data opens the detail screen;
            // every other outcome leaves the screen unchanged and shows no message.
            if (result != null) {

                if (result.getErrorCode() == 0) {

                    // Stored in the field before openTask is called, because openTask reads
                    // taskModel rather than taking it as a parameter.
                    taskModel = (TaskModel) result.getData();
                    if (taskModel != null) {

                        ProjectTaskModel m = MyUtils.convertTaskModel(taskModel);
                        openTask(m);
                    }

                }

            }
        }

    }

    private void openTask(ProjectTaskModel model) {

        // Carries three extras: the converted ProjectTaskModel, the FROM_SEARCH_ACTIVITY flag and
        // the raw TaskModel. The extra keys are plain strings, so the receiving screen must read
        // them with the same spelling.
        Intent intent = new Intent(context, MH09_Task_Detail_Activity.class);
        intent.putExtra("PROJECT_TASK_MODEL", model);
        intent.putExtra(FROM_SEARCH_ACTIVITY, true);
        intent.putExtra("TASK_MODEL", taskModel);
        startActivity(intent);

    }

    private void registerReceiver() {

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only DELETE_PARENT_TASK is handled; the filter below registers for that same
                // action.
                if (intent.getAction().equals("DELETE_PARENT_TASK")) {

                    Bundle extras = intent.getExtras();

                    if (extras != null) {

                        // Bundle.getLong returns 0 when TASK_ID is absent, so such a broadcast can
                        // only match a row whose id is 0.
                        long taskId = extras.getLong("TASK_ID");

                        // Removes only the first row with the id. With ids 7, 42, 9 and a TASK_ID
                        // of 42, index 1 is removed and 7, 9 remain; the break also ends the loop
                        // before the remaining indices shift.
                        for (int i = 0; i < mTasks.size(); i++) {

                            if (mTasks.get(i).getTaskId() == taskId) {
                                mTasks.remove(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    }
                }

            }
        };
        // Registration goes through MyUtils, while the matching unregister in onDestroy calls
        // unregisterReceiver directly.
        MyUtils.registerReceiver(this, receiver, new IntentFilter("DELETE_PARENT_TASK"));

    }

}
