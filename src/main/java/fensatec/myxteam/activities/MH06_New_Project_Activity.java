/*
 * Lets the user fill in a project name, a description, a workspace and optional start and due
 * dates, then sends them to the web service to create a project, or to copy one when the launching
 * intent carries a PROJECT_MODEL extra. Intent extras supply the preselected workspace id and the
 * workspace list. Spinner selections then overwrite that id. The shared date listener writes
 * dd/MM/yyyy strings into fields that the background tasks later parse. On success the screen
 * returns the new project under USER_PROJECT_MODEL and finishes.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class MH06_New_Project_Activity extends AppCompatActivity {

    /**
     * Alias of this, so the anonymous listeners and inner task classes can use the activity as a
     * Context.
     */
    private Activity context = this;
    private WebServices services;
    private UserModel user;
    private ArrayList<UserWorkspaceModel> workspaces = new ArrayList<>();
    private ImageView imgBack, imgOK;
    private EditText txtName, txtDescription;
    private Spinner spinner1;
    private CreateProjectTask createProjectTask;
    private CopyProjectTask copyProjectTask;
    private SpinnerAdapter spinnerAdapter;
    private LayoutInflater inflater;
    /**
     * Stays 0 when the intent has no WORKSPACE_ID. Each spinner selection replaces it, and both
     * web service calls send it.
     */
    private long workspaceId = 0;
    /**
     * Filled on the UI thread when OK is tapped, before a task starts. The tasks' doInBackground
     * reads these fields rather than the views.
     */
    private String projectName, description;
    // calendar
    private TextView start_date, due_date;
    /**
     * mYear, mMonth and mDay seed every picker dialog and are updated on each pick. The next
     * dialog, for either field, opens at the last chosen date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private LinearLayout linear_start_date, linear_due_date;
    /**
     * Tells the single shared date listener which label to fill. It is set just before each dialog
     * is shown.
     */
    private boolean isStartDate = true;
    /**
     * These stay empty strings until a date is picked and are passed as they are to the date
     * parser.
     */
    private String startDate = "", dueDate = "";
    /**
     * One dialog reference shared by both pickers, so a second picker cannot open while one is
     * showing.
     */
    private Dialog dialog = null;
    /**
     * Non-null only when the intent carried PROJECT_MODEL. It switches the OK action from create
     * to copy.
     */
    private ProjectModel projectModel;
    private CheckBox cb5;
    private LinearLayout linearExpand;
    private TextView txtProjectNameCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh06_new_project);

        services = new WebServices(this);
        user = MyUtils.getUserModelFromFile(this);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imgBack = (ImageView)findViewById(R.id.imgBack);
        txtName = (EditText)findViewById(R.id.txtName);
        txtDescription = (EditText)findViewById(R.id.txtDescription);
        imgOK = (ImageView)findViewById(R.id.imgOK);
        spinner1 = (Spinner)findViewById(R.id.spinner1);

        // calendar
        start_date = (TextView)findViewById(R.id.start_date_label);
        due_date = (TextView)findViewById(R.id.due_date_label);
        linear_start_date = (LinearLayout)findViewById(R.id.linear_start_date);
        linear_due_date = (LinearLayout)findViewById(R.id.linear_due_date);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.hideKeyboard(txtName,context);

                // Connectivity is checked before the fields are read. When offline, only the
                // notice is shown and no task starts.
                if (MyUtils.checkInternetConnection(context))
                {
                    projectName = txtName.getText().toString().trim();
                    description = txtDescription.getText().toString().trim();
                    // Only the trimmed name is required. The description and both dates may be
                    // empty.
                    if (!projectName.equals(""))
                    {
                        // projectModel was set by initExpandLayout during onCreate, so the mode is
                        // fixed for the life of the screen.
                        if(projectModel != null) {
                            copyProject();
                        }
                        else {
                            createProject();
                        }
                    }
                    else
                    {
                        Toast.makeText(context, getResources().getString(R.string.vui_long_nhap_day_du_thong_tin), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    MyUtils.showThongBao(context);
                }
            }
        });

        linear_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStartDate();
            }
        });

        linear_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDueDate();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            workspaceId = extras.getLong("WORKSPACE_ID", 0);
            // The extra list replaces the empty default list. If the extra is absent, workspaces
            // becomes null, which the adapter's getCount and initSpinner's size check allow for.
            workspaces = (ArrayList)extras.getSerializable("LIST_USER_WORKSPACE_MODEL");
        }

        // The order matters: initSpinner needs workspaces and workspaceId from the extras, and
        // initExpandLayout must run before OK can be tapped.
        initDate();
        initSpinner();
        initExpandLayout();
    }

    private void initSpinner() {
        spinnerAdapter = new SpinnerAdapter();
        spinner1.setAdapter(spinnerAdapter);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Each selection takes the id from the same list the adapter draws rows from, so
                // position and row stay in step.
                workspaceId = workspaces.get(position).getWorkspaceId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinner1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard of the name field when the spinner is touched. Returning
                // false lets the spinner still handle the touch and open.
                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(txtName.getWindowToken(), 0);

                return false;
            }
        });

        if (workspaces != null && workspaces.size() > 0)
        {
            // Searches for the row whose id matches the preselected workspaceId. For example, ids
            // [5, 9, 12] with workspaceId 9 give index 1. With no match, index stays 0 and the
            // first workspace is selected.
            int index = 0;
            for (int i = 0; i < workspaces.size(); i++) {
                if (workspaces.get(i).getWorkspaceId() == workspaceId) {
                    index = i;
                    break;
                }
            }

            if (index < workspaces.size())
            {
                spinner1.setSelection(index, true);
            }
        }
    }

    // spinner
    public class SpinnerAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // A null list yields zero rows, so the other adapter methods are not called.
            return workspaces == null ? 0 : workspaces.size();
        }

        @Override
        public Object getItem(int position) {
            return workspaces.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the workspace id, not the position.
            return workspaces.get(position).getWorkspaceId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the row layout only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row, null);
            }

            View view = convertView.findViewById(R.id.lableColor);
            // The row layout's color label is not used for workspaces, so it is hidden on every
            // row.
            view.setVisibility(View.GONE);

            TextView txt = (TextView)convertView.findViewById(R.id.row_title);
            UserWorkspaceModel workspace = workspaces.get(position);
            // A null entry leaves the title as it was, which on a recycled view is the earlier
            // row's text.
            if (workspace != null)
            {
                txt.setText(workspace.getWorkspaceName());
            }
            return convertView;
        }
    }

    private void initDate() {
        // Seeds the picker fields with today's date, so the first dialog opens on today.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void chooseStartDate() {
        // A new dialog is built only when none is showing, so repeated taps do not stack pickers.
        if (dialog == null || !dialog.isShowing())
        {
            isStartDate = true;
            dialog = new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
            dialog.show();
        }
    }

    private void chooseDueDate() {
        if (dialog == null || !dialog.isShowing())
        {
            isStartDate = false;
            dialog = new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
            dialog.show();
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // monthOfYear is zero-based, so 1 is added for display. Day and month are zero-padded to
        // two digits. For example, day 5 with month index 2 gives "05/03/" followed by the year.
        // This matches the dd/MM/yyyy pattern the tasks parse.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            String day = String.valueOf(mDay);
            day = (mDay<10)?"0"+day:day;
            String month = String.valueOf(mMonth+1);
            month = (mMonth+1<10)?"0"+month:month;
            String date = day+"/"+month+"/"+mYear+"";

            if(isStartDate) {
                startDate = date;
                start_date.setText(startDate);
            }
            else {
                dueDate = date;
                due_date.setText(dueDate);
            }
        }
    };

    private void createProject() {
        // A new task starts only when none exists or the previous one has finished. A tap while a
        // request is running is ignored.
        if (createProjectTask == null) {
            createProjectTask = new CreateProjectTask();
            createProjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            if (createProjectTask.getStatus() == AsyncTask.Status.FINISHED) {
                createProjectTask = new CreateProjectTask();
                createProjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private class CreateProjectTask extends AsyncTask<Void, Void, ReturnResult> {

        /**
         * Each task instance owns its own progress dialog, which is separate from the activity's
         * date dialog field.
         */
        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (dialog == null) {
                // Shown with an empty title and message, only to block the screen while the
                // request runs.
                dialog = ProgressDialog.show(context, "", "");
            }

        }

        @Override
        protected ReturnResult doInBackground(Void... arg0) {
            ReturnResult result = null;
            // The service is called only when a user model can be read from file. Otherwise result
            // stays null and the server message is shown.
            UserModel userModel = MyUtils.getUserModelFromFile(context);
            if (userModel != null) {

                // Both date strings go through the same dd/MM/yyyy pattern that onDateSet
                // produces, including when a date was never picked and the string is empty.
                long start_date = MyUtils.parseDateLongSecond(startDate, "dd/MM/yyyy");
                long due_date = MyUtils.parseDateLongSecond(dueDate, "dd/MM/yyyy");

                result = services.CreateProject(projectName, description, workspaceId, start_date, due_date);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // There are three outcomes: a null result shows the server-contact message, a non-zero
            // error code shows the server's own message and keeps the screen open, and 0 reports
            // success.
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.create_success), Toast.LENGTH_SHORT).show();

                    // setResult is called only when data is present. Otherwise the activity
                    // finishes without setting a result.
                    if (result.getData() != null) {
                        UserProjectModel userProjectModel = (UserProjectModel) result.getData();
                        Intent returnIntent = null;
                        if (userProjectModel != null) {
                            returnIntent = new Intent();
                            returnIntent.putExtra("USER_PROJECT_MODEL", (Serializable) userProjectModel);
                        }

                        setResult(Activity.RESULT_OK, returnIntent);
                    }

                    finish();
                } else {
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The copy section is hidden by default and made visible only when a PROJECT_MODEL extra is
     * present, whose name is then shown.
     */
    private void initExpandLayout() {

        cb5 = (CheckBox)findViewById(R.id.checkBox5);
        linearExpand = (LinearLayout)findViewById(R.id.linearExpand);
        txtProjectNameCopy = (TextView)findViewById(R.id.txtProjectNameCopy);

        linearExpand.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            projectModel = (ProjectModel)extras.getSerializable("PROJECT_MODEL");
            if(projectModel != null) {
                txtProjectNameCopy.setText(projectModel.getProjectName());
                linearExpand.setVisibility(View.VISIBLE);
            }
            else {
                linearExpand.setVisibility(View.GONE);
            }
        }
    }

    private void copyProject() {
        // This applies the same rule as createProject: at most one copy request runs at a time.
        if (copyProjectTask == null) {
            copyProjectTask = new CopyProjectTask();
            copyProjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            if (copyProjectTask.getStatus() == AsyncTask.Status.FINISHED) {
                copyProjectTask = new CopyProjectTask();
                copyProjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private class CopyProjectTask extends AsyncTask<Void, Void, ReturnResult> {

        private ProgressDialog dialog = null;
        /**
         * The checkbox state is captured on the UI thread in onPreExecute, so the background
         * thread never reads the view.
         */
        private boolean isCopyMember;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (dialog == null) {
                dialog = ProgressDialog.show(context, "", "");
            }

            isCopyMember = cb5.isChecked();
        }

        @Override
        protected ReturnResult doInBackground(Void... arg0) {
            ReturnResult result = null;
            UserModel userModel = MyUtils.getUserModelFromFile(context);
            if (userModel != null) {

                long start_date = MyUtils.parseDateLongSecond(startDate, "dd/MM/yyyy");
                long due_date = MyUtils.parseDateLongSecond(dueDate, "dd/MM/yyyy");

                // projectModel is non-null here because copyProject is reached only in copy mode.
                // The new name, description, dates and target workspace come from the form, not
                // from the source project.
                result = services.CopyProject(projectModel.getProjectId(), workspaceId, projectName, description, start_date, due_date, isCopyMember);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            // The result is handled the same way as in CreateProjectTask: the dialog is dismissed
            // first, and on success the copy is returned under USER_PROJECT_MODEL.
            super.onPostExecute(result);

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (result != null) {
                if (result.getErrorCode() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.create_success), Toast.LENGTH_SHORT).show();

                    if (result.getData() != null) {
                        UserProjectModel userProjectModel = (UserProjectModel) result.getData();
                        Intent returnIntent = null;
                        if (userProjectModel != null) {
                            returnIntent = new Intent();
                            returnIntent.putExtra("USER_PROJECT_MODEL", (Serializable) userProjectModel);
                        }

                        setResult(Activity.RESULT_OK, returnIntent);
                    }

                    finish();
                } else {
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
