/*
 * Edits an existing project. The screen takes a serialized model or a bare id from the intent,
 * fills the form, and refreshes it from the server's project detail. Dates are chosen in a
 * calendar dialog and the workspace in a spinner over workspaces read from storage. The OK button
 * sends the form through UpdateProjectTask. On success it broadcasts the updated project and
 * finishes. Form state lives in fields shared by the listeners, initData and the background tasks.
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
import android.view.View;
import android.view.ViewGroup;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MH06_Modify_Project_Activity extends Activity {
    private ImageView imgBack;
    private ImageView imgOK;
    private EditText txtName,txtDescription;
    private TextView txtTitle;
    private UpdateProjectTask updateProjectTask;
    private Activity context = this;
    /**
     * Stays 0 when the intent carries neither a model nor a positive id; getData then makes no
     * request and the form stays empty.
     */
    private long projectId = 0;
    private ProjectModel projectModel;

    private Spinner spinner1;
    private SpinnerAdapter spinnerAdapter;
    private UserModel user;
    private ArrayList<UserWorkspaceModel> workspaces = new ArrayList<>();
    /**
     * Set from the project in initData and changed by the spinner listener; it is sent as the
     * project's workspace in the update.
     */
    private long workspaceId =0;
    private String projectName;
    private String description;
    /**
     * At submit time this holds cb1's checked state, and cb1 is checked when the project is not
     * public, so the update call sends the negation as the public flag.
     */
    boolean isPublic = false;
    boolean isEnableChat = true;
    private TextView start_date, due_date;
    private MaterialCalendarView calendarView;
    private LayoutInflater inflater;
    /**
     * Used only to open the calendar on the current choice; the dd/MM/yyyy strings startDate and
     * dueDate are what gets sent.
     */
    private Date startDay,endDay;
    private LinearLayout linear_start_date, linear_due_date;
    private boolean isStartDate = true;
    /**
     * Year, 0-based month and day that a DatePickerDialog opens on; mDateSetListener updates them.
     */
    private int mYear, mMonth, mDay;
    private String startDate = "";
    private String dueDate = "";
    private Dialog dialog = null;
    @BindView(R.id.linearExpand)
    LinearLayout linearExpand;
    @BindView(R.id.checkBox1)
    CheckBox cb1;
    @BindView(R.id.checkBox2)
    CheckBox cb2;
    @BindView(R.id.checkBox3)
    CheckBox cb3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh06_new_project);
        // Binding must come before the next line, because linearExpand and the three check boxes
        // are null until ButterKnife fills them.
        ButterKnife.bind(this);
        // Must exist before getData below, whose task calls it.
        services = new WebServices(this);
        user = MyUtils.getUserModelFromFile(this);
        inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linearExpand.setVisibility(View.GONE);
        //Gán GUI
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        imgBack = (ImageView)findViewById(R.id.imgBack);
        txtName = (EditText)findViewById(R.id.txtName);
        txtDescription = (EditText)findViewById(R.id.txtDescription);

        imgOK=(ImageView)findViewById(R.id.imgOK);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        start_date = (TextView) findViewById(R.id.start_date_label);
        due_date = (TextView) findViewById(R.id.due_date_label);
        linear_start_date = (LinearLayout)findViewById(R.id.linear_start_date);
        linear_due_date = (LinearLayout)findViewById(R.id.linear_due_date);

        //Sự kiện
        txtTitle.setText(getResources().getString(R.string.project_modify));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //Sự kiện click
        imgOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectName =txtName.getText().toString().trim();
                description = txtDescription.getText().toString().trim();
                if(!projectName.equals("")){
                    if(updateProjectTask==null){
                        updateProjectTask= new UpdateProjectTask();
                        updateProjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else if (updateProjectTask.getStatus()== AsyncTask.Status.FINISHED){
                        updateProjectTask =new UpdateProjectTask();
                        updateProjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }else {
                    Toast.makeText(context,getResources().getString(R.string.vui_long_nhap_day_du_thong_tin),Toast.LENGTH_SHORT).show();
                }
            }
        });
        //Lay Project Model
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            // With a model, the form fills at once and then refreshes from the server. With only
            // an id, the form fills when the server answers. Either way projectId is set before
            // getData runs.
            projectModel =(ProjectModel)bundle.getSerializable("PROJECT_MODEL");
            if(projectModel!=null) {
                initData(projectModel);
                projectId = projectModel.getProjectId();
                getData();
            }else {
                projectId = bundle.getLong("PROJECT_ID",0);
                getData();
            }
        }

        linear_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate(true,startDay);
            }
        });
        linear_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate(false,endDay);
            }
        });
        initDate();
    }

    private void getData() {
        // Nothing is fetched for an id of 0 or below, or without a connection. A null, failed or
        // empty response leaves the current form as it is.
        if( projectId > 0 && MyUtils.checkInternetConnection(context)){
            new AsyncTask<Void, Void, ReturnResult>() {

                @Override
                protected ReturnResult doInBackground(Void... params) {
                    return services.GetProjectDetail2(projectId);
                }
                @Override
                protected void onPostExecute(ReturnResult result) {
                    super.onPostExecute(result);
                    if(result!=null && result.getErrorCode()==0 && result.getData()!=null){
                        // Replacing the field makes later code, including the spinner highlight
                        // and the second broadcast, use the server's copy.
                        projectModel = (ProjectModel) result.getData();
                        initData(projectModel);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Can run twice, first from the intent model and then from the server result; the second run
     * overwrites the first.
     */
    private void initData(ProjectModel projectModel){
        if(projectModel!=null) {
            workspaceId=projectModel.getWorkspaceId();
            txtName.setText(projectModel.getProjectName());
            txtDescription.setText(projectModel.getDescription());
            // A date is applied only when its text form is non-null and non-empty. The Unix value
            // is in seconds, so multiplying by 1000L gives the milliseconds Date needs: 86,400 s
            // becomes 86,400,000 ms.
            if (projectModel.getStartDate()!=null && !projectModel.getStartDate().equals("")) {
                this.startDate = MyUtils.parseDate(projectModel.getStartDateUnix(),"dd/MM/yyyy");
                startDay = new Date(projectModel.getStartDateUnix()*1000L);
                start_date.setText(startDate);
            }
            if (projectModel.getDueDate()!=null && !projectModel.getDueDate().equals("")) {
                this.dueDate = MyUtils.parseDate(projectModel.getDueDateUnix(), "dd/MM/yyyy");
                endDay = new Date(projectModel.getDueDateUnix()*1000L);
                due_date.setText(dueDate);
            }
            isEnableChat = projectModel.isChatEnable();
            isPublic = projectModel.isPublic();
            // cb1 shows the inverse of isPublic, so a public project starts with cb1 unchecked.
            cb1.setChecked(!isPublic);
            cb2.setChecked(isEnableChat);
            cb3.setChecked(projectModel.isEnableInviteMember());

            //Set Spinner
            initSpinner();
        }
    }

    //Chọn ngày
    private void chooseDate(final boolean isStartDate, Date date){
        // With no earlier choice, the calendar opens on the current time. State changes only on OK
        // with a day selected; cancel or an empty selection leaves both the Date and its text
        // unchanged.
        Date day = date == null ? new Date(System.currentTimeMillis()) : date;
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(isStartDate ? R.string.start_date:R.string.due_date)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_calendar,true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if(calendarView!=null){
                            CalendarDay day = calendarView.getSelectedDate();
                            if(day!=null){
                                Date date  = day.getDate();
                                if (isStartDate) {
                                    startDay = date;
                                    startDate = MyUtils.convertDate(day.getCalendar());
                                    start_date.setText(startDate);
                                } else {
                                    endDay = date;
                                    dueDate = MyUtils.convertDate(day.getCalendar());
                                    due_date.setText(dueDate);
                                }
                            }
                        }
                    }
                }).build();
        // calendarView is a field shared with the OK callback, so it is reassigned for each dialog
        // built, and the callback reads the view of the last dialog created.
        calendarView = (MaterialCalendarView)dialog.getCustomView().findViewById(R.id.calendarView);
        if(day!=null) {
            calendarView.setCurrentDate(day);
        }
        dialog.show();
    }


    /**
     * Seeds mYear, mMonth and mDay with today, so a DatePickerDialog opened before any choice
     * starts on the current day.
     */
    private void initDate(){
        Calendar calendar=Calendar.getInstance();
        mYear=calendar.get(Calendar.YEAR);
        mMonth=calendar.get(Calendar.MONTH);
        mDay=calendar.get(Calendar.DAY_OF_MONTH);
    }
    //Chọn start date
    private void chooseStartDate(){
        // A second picker is not opened while one is showing. isStartDate decides which field the
        // shared listener writes.
        if(dialog==null ||!dialog.isShowing()){
            isStartDate=true;
            dialog = new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
            dialog.show();
        }
    }
    //Chọn due date
    private void chooseDueDate(){
        if(dialog==null ||!dialog.isShowing()){
            isStartDate=false;
            dialog = new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
            dialog.show();
        }
    }

    private WebServices services;
    /**
     * Sự kiện chọn ngày
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // Day and month are padded to two digits, and the month is shifted up from 0-based.
            // For example, day 5 with monthOfYear 8 becomes "05" and "09".
            String numDay = String.valueOf(mDay);
            if(mDay<10)
                numDay = "0"+mDay;
            String numMonth = String.valueOf(mMonth+1);
            if(mMonth+1<10)
                numMonth = "0"+numMonth;

            String date = numDay+"/"+numMonth +"/"+mYear+"";
            if(isStartDate){
                startDate = date;
                start_date.setText(startDate);
            }else {
                dueDate = date;
                due_date.setText(dueDate);
            }
        }
    };
    //Khởi Tạo Spinner
    private void initSpinner(){
        // Reloads the list from storage each time, replacing the list the adapter reads.
        workspaces = MyUtils.getListUserWorkspaceModelFromFile(context);
        spinnerAdapter=new SpinnerAdapter();
        spinner1.setAdapter(spinnerAdapter);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // arg2 is the selected position, which is mapped to its workspace id.
                workspaceId=workspaces.get(arg2).getWorkspaceId();
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Finds the index of the project's workspace. With no match, pos stays 0 and the first
        // entry is selected; with an empty list, nothing is selected.
        int pos= 0;
        for(int i=0; i< workspaces.size();i++){
            UserWorkspaceModel model = workspaces.get(i);
            if(model.getWorkspaceId()==workspaceId){
                pos=i;
                break;
            }
        }
        if(pos<workspaces.size()){
            spinner1.setSelection(pos,true);
        }
    }

    /**
     * Serves the workspaces field to the spinner; getItemId returns the workspace id rather than
     * the position.
     */
    public class SpinnerAdapter extends BaseAdapter {
        public SpinnerAdapter(){

        }
        @Override
        public int getCount() {
            return workspaces.size();
        }
        @Override
        public Object getItem(int arg0) {
            return workspaces.get(arg0);
        }
        @Override
        public long getItemId(int arg0) {
            return workspaces.get(arg0).getWorkspaceId();
        }
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            // A recycled row is reused when given, and a new one is inflated only otherwise.
            if(view==null){
                view= inflater.inflate(R.layout.row, null);
            }
            View iconColor = view.findViewById(R.id.lableColor);
            iconColor.setVisibility(View.GONE);
            TextView txt=(TextView)view.findViewById(R.id.row_title);
            UserWorkspaceModel model = workspaces.get(position);
            if(model!=null) {
                txt.setText(model.getWorkspaceName());
                // Highlights the workspace the project belongs to. projectModel is non-null here,
                // because the adapter is set up only from initData after its null check.
                if(model.getWorkspaceId() == projectModel.getWorkspaceId()){
                    txt.setTextColor(getResources().getColor(R.color.bg_blue));
                }
                else
                {
                    txt.setTextColor(getResources().getColor(R.color.black));
                }
            }
            return view;
        }
    }


    /**
     * Sends the form's values as a project update. The check boxes are read into isPublic and
     * isEnableChat on the UI thread before the background call.
     */
    private class UpdateProjectTask extends AsyncTask<Void, Void, ReturnResult> {
        private ProgressDialog dialog=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(dialog==null){
                dialog =ProgressDialog.show(context, "", "");
            }
            isPublic =cb1.isChecked();
            isEnableChat =cb2.isChecked();
        }
        @Override
        protected ReturnResult doInBackground(Void... params) {
            // Both strings were written as dd/MM/yyyy, by initData or a picker, and are converted
            // back to seconds with the same pattern.
            long  startDayLong = MyUtils.parseDateLongSecond(startDate,"dd/MM/yyyy"),
                    endDayLong = MyUtils.parseDateLongSecond(dueDate,"dd/MM/yyyy");
            // The public flag sent is !isPublic, which is true when cb1 is unchecked. cb3 is read
            // here directly rather than in onPreExecute.
            return services.UpdateProject(projectId,projectName,description,
                    workspaceId,startDayLong,endDayLong,!isPublic,isEnableChat,cb3.isChecked());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if(dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
            // On error code 0 the screen always finishes, with an extra toast if the response
            // carried no project model. On any other code the server message is shown and the
            // screen stays open for another try.
            if (result !=null) {
                if (result.getErrorCode() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();

                    UserProjectModel model = (UserProjectModel) result.getData();
                    if(model!=null){
                        //Send Broad cast về Activity Màn Hình Chính
                        Intent intent= new Intent("ACTION_UPDATE_PROJECT");
                        intent.putExtra("USER_PROJECT_MODEL", model);
                        sendBroadcast(intent);

                        Intent intent2= new Intent("ACTION_UPDATE_PROJECT");
                        intent2.putExtra("USER_PROJECT_MODEL", model);
                        intent2.putExtra("PROJECT_MODEL",projectModel);
                        sendBroadcast(intent2);

                    }else {
                        MyUtils.showToast(context, R.string.khong_tim_thay_project);
                    }
                    finish();

                } else {
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
