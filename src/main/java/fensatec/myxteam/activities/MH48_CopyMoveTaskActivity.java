/*
 * Lets the user pick a destination workspace, project, section and, optionally, a parent task for
 * the TaskCopyMove passed in the intent, then sends a move or copy request for it. Loading runs as
 * a cascade. Picking a workspace starts GetProjects, which fills spinner2 and starts GetProject.
 * GetProject fills spinner3 with sections, and when the subtask option is checked, GetListTask
 * fills spinner4 with candidate parent tasks. The task object is shared mutable state: the radio
 * groups set its copy flag, GetProjects writes its team id, and the save button writes project,
 * section and parent ids before MoveOrCopyTask posts it. After a success the screen sends reload
 * broadcasts or offers a dialog that navigates elsewhere, and onDestroy cancels any load still
 * pending.
 */
package fensatec.myxteam.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.project.ProjectSectionModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskCopyMove;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MH48_CopyMoveTaskActivity extends AppCompatActivity {

    /**
     * Activity context reused for adapters, dialogs, toasts and connectivity checks, including
     * inside the AsyncTask callbacks.
     */
    private Context context = this;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.group1)
    RadioGroup group1;
    @BindView(R.id.group2)
    RadioGroup group2;
    @BindView(R.id.spinner1)
    Spinner spinner1;
    @BindView(R.id.spinner2)
    Spinner spinner2;
    @BindView(R.id.spinner3)
    Spinner spinner3;
    @BindView(R.id.spinner4)
    Spinner spinner4;
    @BindView(R.id.checkBox1)
    CheckBox cb1;
    @BindView(R.id.btnSave)
    Button btnSave;
    /**
     * Replaced wholesale by getListWorkspaces; spinner1's adapter wraps this same list, so the
     * position passed to its listener indexes straight into it.
     */
    public ArrayList<UserWorkspaceModel> workspaces = new ArrayList<>();
    /**
     * The projects, sections and tasks lists are each reassigned together with the adapter built
     * on them, so spinner2, spinner3 and spinner4 positions always index into the current list.
     */
    private ArrayList<UserProjectModel> projects = new ArrayList<>();
    private ArrayList<ProjectSectionModel> sections = new ArrayList<>();
    private ArrayList<ProjectTaskModel> tasks = new ArrayList<>();
    private TinyDB db;
    private WebServices services;
    /**
     * Read from the intent extras. Its current team, project and section ids drive spinner
     * preselection, and it receives the chosen destination ids before being sent to the server.
     */
    private TaskCopyMove task;
    private UserModel user;
    /**
     * Current choices. Each spinner listener clears the choices below it, so a new workspace
     * resets project, section and parent task, and a new project resets section and parent task.
     */
    private UserWorkspaceModel teamSelected;
    private UserProjectModel projectSelected;
    private ProjectModel projectModel;
    private ProjectSectionModel sectionSelected;
    private ProjectTaskModel taskSelected;
    /**
     * Handles to the latest background loaders, kept so that a newer request can cancel an older
     * one and onDestroy can cancel whatever is still running.
     */
    private GetProjects getProjects;
    private GetProject getProject;
    private GetListTask getListTask;
    private MoveOrCopyTask moveOrCopyTask;

    /**
     * Android creates activities through a public no-argument constructor, so this must stay
     * public and parameterless.
     */
    public MH48_CopyMoveTaskActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_48_copy_or_move_task);
        // Must follow setContentView, because the @BindView fields are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        user = MyUtils.getUserModelFromFile(context);
        db = new TinyDB(this);
        services = new WebServices(this);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // initUI runs only when the extras hold a TaskCopyMove under TASK_COPY_MOVE. An extras
            // bundle without one closes the screen at once.
            if ((task = extras.getParcelable("TASK_COPY_MOVE")) != null) {
                initUI();
            } else {
                finish();
            }
        }
    }

    /**
     * Re-applies both radio groups every time either one changes. Move hides the copy-members
     * checkbox and clears the copy flag; copy shows it and sets the flag. Add-as-project hides the
     * parent spinner, and subtask mode shows it and reloads tasks for the current project and
     * section. A group with nothing checked leaves its part untouched. Because both switches
     * always run, toggling move/copy while subtask mode is on also starts a fresh task-list load.
     */
    private void changeUI() {
        // group 1
        switch (group1.getCheckedRadioButtonId()) {
            case R.id.radioButton1:// move
                cb1.setVisibility(View.GONE);
                task.setCopy(false);
                break;
            case R.id.radioButton2:// copy task
                cb1.setVisibility(View.VISIBLE);
                task.setCopy(true);
                break;
        }

        // group 2
        switch (group2.getCheckedRadioButtonId()) {
            case R.id.radioButton3:// add as project
                spinner4.setVisibility(View.GONE);
                // Drops any parent chosen earlier, so switching back to subtask mode starts with
                // no parent until GetListTask picks one.
                taskSelected = null;
                break;
            case R.id.radioButton4:// subtask of
                spinner4.setVisibility(View.VISIBLE);
                // Tasks can only be listed for a known project and section; until both are chosen,
                // spinner4 stays as it was.
                if (projectSelected != null && sectionSelected != null) {
                    getTask(projectSelected.getProjectId(), sectionSelected.getSectionId());
                }
                break;
        }
    }

    /**
     * Registers every listener first and loads workspaces last, so the selections made while
     * filling the spinners reach the listeners.
     */
    private void initUI() {
        // group 1
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeUI();
            }
        });
        // group 2
        group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeUI();
            }
        });
        if (task != null) {
            // A copy-only task hides the move/copy choice and forces copy mode. The explicit
            // setCopy(true) sets the flag even if group1 was already on radioButton2 and check()
            // fires no change.
            if (task.isOnlyCopy()) {
                group1.setVisibility(View.GONE);
                group1.check(R.id.radioButton2);
                title.setText(R.string.copy_task);
                task.setCopy(true);
            } else {
                // Otherwise the flag starts false and changes only when group1's listener runs
                // changeUI.
                task.setCopy(false);
            }
        }
        // spinner1
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new workspace invalidates everything below it. The project reload then
                // cascades to sections and, in subtask mode, to tasks.
                teamSelected = workspaces.get(position);
                projectSelected = null;
                sectionSelected = null;
                taskSelected = null;
                // getListWorkspaces also requests projects for the current team. Because
                // getListProject cancels an unfinished earlier GetProjects, only the latest of
                // these requests can fill spinner2.
                getListProject(workspaces.get(position).getWorkspaceId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // spinner2
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Section and parent are reset before the project detail arrives, so save reports
                // a missing section rather than keep one from the previous project.
                projectSelected = projects.get(position);
                sectionSelected = null;
                taskSelected = null;
                getProject(projectSelected.getProjectId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // spinner3
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sectionSelected = sections.get(position);
                taskSelected = null;
                // The task list is only needed in subtask mode; in add-as-project mode a section
                // change loads nothing.
                if (group2.getCheckedRadioButtonId() == R.id.radioButton4
                        && projectSelected != null
                        && sectionSelected != null) {
                    getTask(projectSelected.getProjectId(), sectionSelected.getSectionId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // spinner4
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes into the tasks list that GetListTask assigned together with
                // spinner4's adapter.
                taskSelected = tasks.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // btn save
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // copy hay move
                if (group1.getCheckedRadioButtonId() == R.id.radioButton2) {
                    task.setCopyMembers(cb1.isChecked());
                }
                // add to project or subtask
                if (projectSelected != null) {
                    task.setProjectId(projectSelected.getProjectId());
                    // thêm vào section
                    if (sectionSelected != null) {
                        task.setSectionId(sectionSelected.getSectionId());
                        // add to subtask
                        if (group2.getCheckedRadioButtonId() == R.id.radioButton4) {
                            if (taskSelected != null) {
                                // In subtask mode the parent is required; otherwise parent id 0 is
                                // written, which later code reads as "no parent" through its
                                // getParentTaskId() > 0 checks.
                                task.setParentTaskId(taskSelected.getTaskId());
                            } else {
                                MyUtils.showAlertDialog(context, R.string.main_task_not_selected);
                                return;
                            }
                        } else {
                            task.setParentTaskId(0);
                        }
                        setMoveOrCopyTask();
                    } else {
                        MyUtils.showAlertDialog(context, R.string.section_not_selected);
                    }
                } else {
                    MyUtils.showAlertDialog(context, R.string.project_not_selected);
                }

            }
        });
        // Runs after all listeners exist, so preselecting the workspace reaches spinner1's
        // listener.
        getListWorkspaces();
    }

    /**
     * Reads workspaces from file and sorts them with a case-insensitive compare of
     * MyUtils.getUnsignedString of each name. It then preselects the task's current team and
     * requests that team's projects. A null or empty list leaves every spinner empty and loads
     * nothing.
     */
    private void getListWorkspaces() {
        workspaces = MyUtils.getListUserWorkspaceModelFromFile(context);
        if (workspaces != null && workspaces.size() > 0) {
            // sắp xếp workspaces theo alphabet
            Collections.sort(workspaces, new Comparator<UserWorkspaceModel>() {
                @Override
                public int compare(UserWorkspaceModel t1, UserWorkspaceModel t2) {
                    return MyUtils.getUnsignedString(t1.getWorkspaceName()).compareToIgnoreCase(MyUtils.getUnsignedString(t2.getWorkspaceName()));
                }
            });
            // add workspaces to spinner
            ArrayAdapter<UserWorkspaceModel> adapter = new ArrayAdapter<UserWorkspaceModel>(context, android.R.layout.simple_spinner_dropdown_item, workspaces);
            adapter.setDropDownViewResource(R.layout.spinner_row_simple);
            spinner1.setAdapter(adapter);
            // Example: for sorted team ids [5, 9, 12] and current team 9, index becomes 1 and
            // spinner1 moves to position 1. If the id is absent, index stays -1, the spinner keeps
            // its default position, and teamSelected stays null until the listener fires.
            int index = -1;
            for (int i = 0; i < workspaces.size(); i++) {
                if (workspaces.get(i).getWorkspaceId() == task.getCurrentTeamId()) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                spinner1.setSelection(index);
                teamSelected = workspaces.get(index);
            }
            // Projects are requested for the task's current team id, not for teamSelected, so this
            // runs even when the team was not found in the list.
            getListProject(task.getCurrentTeamId());
        }
    }

    /**
     * Lấy các dự án theo workspace id
     *
     * @param wid workspace id
     */
    private void getListProject(long wid) {
        // Without a connection nothing happens and spinner2 keeps its old content. An unfinished
        // earlier request is cancelled, so AsyncTask skips its onPostExecute and a late reply for
        // a previous workspace cannot fill the spinner. execute() uses AsyncTask's serial
        // executor, so GetProjects and GetProject run one after another.
        if (MyUtils.checkInternetConnection(context)) {
            if (getProjects == null) {
                getProjects = new GetProjects();
                getProjects.execute(wid);
            } else {
                if (getProjects.getStatus() != AsyncTask.Status.FINISHED) getProjects.cancel(true);
                getProjects = new GetProjects();
                getProjects.execute(wid);
            }
        }
    }

    /**
     * Lấy chi tiết dự án theo project id
     *
     * @param pid project id
     */
    private void getProject(long pid) {
        // Same cancel-and-replace pattern as getListProject, so only the newest project's sections
        // reach spinner3. It is called both from GetProjects and from spinner2's listener, and the
        // later call cancels the earlier one.
        if (MyUtils.checkInternetConnection(context)) {
            if (getProject == null) {
                getProject = new GetProject();
                getProject.execute(pid);
            } else {
                if (getProject.getStatus() != AsyncTask.Status.FINISHED) getProject.cancel(true);
                getProject = new GetProject();
                getProject.execute(pid);
            }
        }
    }

    /**
     * Unlike the loaders above, an earlier GetListTask is not cancelled. It runs on the thread
     * pool, only the newest one is kept in getListTask for onDestroy, and each one that finishes
     * refills spinner4 with its own result.
     */
    private void getTask(long pid, long sid) {
        if (MyUtils.checkInternetConnection(context)) {
            getListTask = new GetListTask(pid, sid);
            getListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Di chuyển hoặc sao chép cv.
     */
    private void setMoveOrCopyTask() {
        // At most one request is in flight. A save tap while one is still pending or running is
        // ignored, and only a finished request lets a new one start. Without a connection,
        // MyUtils.showThongBao is called instead.
        if (MyUtils.checkInternetConnection(context)) {
            if (moveOrCopyTask == null) {
                moveOrCopyTask = new MoveOrCopyTask();
                moveOrCopyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (moveOrCopyTask.getStatus() == AsyncTask.Status.FINISHED) {
                moveOrCopyTask = new MoveOrCopyTask();
                moveOrCopyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else MyUtils.showThongBao(context);
    }

    /**
     * Fetches the user's projects for one workspace and, on success, fills spinner2 and chains
     * into getProject for the chosen project.
     */
    private class GetProjects extends AsyncTask<Long, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            long workspaceId = params[0];
            // The destination team id is written here, off the UI thread, so task always carries
            // the workspace whose projects were last requested; the save button never sets it.
            task.setTeamId(workspaceId);
            return services.GetUserProjectByWorkspace(workspaceId);
        }

        @Override
        protected void onPostExecute(ReturnResult tb) {
            super.onPostExecute(tb);
            if (tb != null) {
                try {
                    // A non-zero error code changes nothing: the spinners keep their previous
                    // content.
                    if (tb.getErrorCode() == 0) {
                        if (tb.getData() != null) {
                            projects = (ArrayList<UserProjectModel>) tb.getData();
                            if (projects.size() > 0) {
                                ArrayAdapter<UserProjectModel> adapter = new ArrayAdapter<UserProjectModel>(context, android.R.layout.simple_spinner_dropdown_item, projects);
                                adapter.setDropDownViewResource(R.layout.spinner_row_simple);
                                spinner2.setAdapter(adapter);
                                // Example: for project ids [31, 77, 90] and current project 77,
                                // index is 1 and spinner2 moves to position 1. Without a match,
                                // projectSelected falls back to position 0, the adapter's default
                                // selection.
                                int index = -1;
                                for (int i = 0; i < projects.size(); i++) {
                                    if (projects.get(i).getProjectId() == task.getCurrentProjectId()) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index > -1) {
                                    spinner2.setSelection(index);
                                    projectSelected = projects.get(index);
                                } else {
                                    projectSelected = projects.get(0);
                                }
                                getProject(projectSelected.getProjectId());
                            } else {
                                // An empty list and a null list both clear spinner2 through
                                // spinner4, so no stale sections or tasks stay selectable.
                                spinner2.setAdapter(null);
                                spinner3.setAdapter(null);
                                spinner4.setAdapter(null);
                            }
                        } else {
                            spinner2.setAdapter(null);
                            spinner3.setAdapter(null);
                            spinner4.setAdapter(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches one project's detail and fills spinner3 with its sections, preselecting the task's
     * current section.
     */
    private class GetProject extends AsyncTask<Long, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            long projectId = params[0];
            return services.GetProjectDetail2(projectId);
        }

        @Override
        protected void onPostExecute(ReturnResult tb) {
            super.onPostExecute(tb);
            if (tb != null) {
                try {
                    if (tb.getErrorCode() == 0) {
                        if (tb.getData() != null) {
                            projectModel = (ProjectModel) tb.getData();
                            if (projectModel != null && projectModel.getSections() != null) {
                                ArrayAdapter<ProjectSectionModel> adapter = new ArrayAdapter<ProjectSectionModel>(context, android.R.layout.simple_spinner_dropdown_item,
                                        sections = projectModel.getSections());
                                adapter.setDropDownViewResource(R.layout.spinner_row_simple);
                                spinner3.setAdapter(adapter);
                                // Starts at 0 rather than -1, so the first section is chosen
                                // whenever the current section is not in this project.
                                int index = 0;
                                for (int i = 0; i < sections.size(); i++) {
                                    if (sections.get(i).getSectionId() == task.getCurrentSectionId()) {
                                        index = i;
                                        break;
                                    }
                                }
                                // Set directly as well as through setSelection, so save sees a
                                // section even if spinner3's listener has not fired yet.
                                sectionSelected = sections.get(index);
                                spinner3.setSelection(index);
                            }
                        } else {
                            // A null detail or an error code clears spinner3 and spinner4. A null
                            // result from the service leaves them untouched.
                            spinner3.setAdapter(null);
                            spinner4.setAdapter(null);
                        }
                    } else {
                        spinner3.setAdapter(null);
                        spinner4.setAdapter(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the tasks of one section as candidate parents. It requests page pageIndex with
     * NUMBER_ITEMS per page, and both stay fixed at 0 and 1000, so a single page of up to 1000
     * tasks is fetched.
     */
    private class GetListTask extends AsyncTask<Long, Void, ReturnResult> {

        private long projectId = 0, lastTaskId = 0, sectionId = 0;
        private int pageIndex = 0;
        int NUMBER_ITEMS = 1000;
        boolean isFirst = true;

        public GetListTask(long projectId, long sectionId) {
            this.projectId = projectId;
            this.sectionId = sectionId;
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            if (lastTaskId == 0) isFirst = true;
            else isFirst = false;
            return services.GetTaskBySectionId(projectId, sectionId, NUMBER_ITEMS, pageIndex);
        }

        @Override
        protected void onPostExecute(ReturnResult t1) {
            super.onPostExecute(t1);
            try {
                // Cleared before the result is examined, so any failure or empty list leaves no
                // parent and save then shows main_task_not_selected.
                taskSelected = null;
                if (t1 != null) {
                    if (t1.getErrorCode() == 0) {
                        tasks = (ArrayList<ProjectTaskModel>) t1.getData();
                        if (tasks != null && tasks.size() > 0) {
                            // When the task was not a subtask before, its own entry is removed, so
                            // the task being moved or copied is not offered as its own parent.
                            // Only the first matching id is removed.
                            if (!task.isSubTaskBefore()) {
                                for (int i = 0; i < tasks.size(); i++) {
                                    if (tasks.get(i).getTaskId() == task.getTaskId()) {
                                        tasks.remove(i);
                                        break;
                                    }
                                }
                            }
                            ArrayAdapter<ProjectTaskModel> adapter = new ArrayAdapter<ProjectTaskModel>(context, android.R.layout.simple_spinner_dropdown_item, tasks);
                            adapter.setDropDownViewResource(R.layout.spinner_row_simple);
                            spinner4.setAdapter(adapter);
                            // Matches spinner4's default position 0, so a parent is chosen even
                            // before the user touches the spinner.
                            taskSelected = tasks.get(0);
                        } else {
                            spinner4.setAdapter(null);
                        }

                    } else {
                        // A server error shows its message; a null result shows a fixed string
                        // resource. Both clear spinner4.
                        Toast.makeText(context, t1.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        spinner4.setAdapter(null);
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                    spinner4.setAdapter(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the filled-in TaskCopyMove and then decides, from the copy flag and from whether the
     * destination project is the current one, which reload broadcasts to send and where to
     * navigate. A null result or a non-zero error code shows nothing and keeps the screen open.
     */
    private class MoveOrCopyTask extends AsyncTask<Void, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            return services.MoveTask(task);
        }

        @Override
        protected void onPostExecute(ReturnResult t1) {
            super.onPostExecute(t1);

            if (t1 != null) {
                try {
                    if (t1.getErrorCode() == 0) {
                        MyUtils.showToast(context, R.string.success);
                        if (task.isCopy()) {
                            long id = 0;
                            try {
                                // The new copy's id comes back as data. Example: data "1532" gives
                                // id 1532. Null data becomes the text "null", parsing fails, id
                                // stays 0, and no dialog appears, so the screen stays open after
                                // the success toast.
                                id = Long.parseLong(String.valueOf(t1.getData()));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (id > 0) {
                                // A copy into the same project refreshes that project's screen at
                                // once, before the user answers the dialog.
                                if (task.getCurrentProjectId() == task.getProjectId()) {
                                    // reload ở màn hình chi tiết dự án
                                    sendBroadcast(new Intent("ACTION_RELOAD_PROJECT_MH32"));
                                }
                                final long taskId = id;
                                MaterialDialog dialog = new MaterialDialog.Builder(context)
                                        .title(R.string.notify)
                                        .content(R.string.move_to_task_copied_question)
                                        .positiveText(R.string.yes)
                                        .negativeText(R.string.no)
                                        .cancelable(true)
                                        .autoDismiss(true)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();
                                                // For the same project, navigation goes to the
                                                // parent task when the copy became a subtask,
                                                // otherwise to the new copy by its returned id.
                                                if (task.getCurrentProjectId() == task.getProjectId()) {
                                                    // subtask
                                                    if (task.getParentTaskId() > 0)
                                                        MyUtils.gotoTask(context, task.getParentTaskId());
                                                    else
                                                        MyUtils.gotoTask(context, taskId);
                                                } else {
                                                    if (task.getParentTaskId() > 0) {
                                                        // For another project, gotoProject is called first
                                                        // with project, section and parent, and the task is
                                                        // opened after it. Without a parent, the project and
                                                        // the new copy are opened instead.
                                                        MyUtils.gotoProject(context, task.getProjectId(), task.getSectionId(), task.getParentTaskId());
                                                        MyUtils.gotoTask(context, task.getParentTaskId());
                                                    } else {
                                                        MyUtils.gotoProject(context, task.getProjectId());
                                                        MyUtils.gotoTask(context, taskId);
                                                    }
                                                }
                                                // The screen closes only after the chosen navigation
                                                // starts. The dialog is cancelable, so dismissing it
                                                // without a button leaves this screen open.
                                                finish();
                                            }
                                        }).show();
                            }
                        } else {
                            // di chuyển trong cùng dự án: chỉ cần tải lại dữ liệu
                            if (task.getProjectId() == task.getCurrentProjectId()) {
                                // send broadcast to update task
                                sendBroadcast(new Intent("ACTION_RELOAD_DATA_TASK"));
                                // A move within the same project needs no navigation: both reload
                                // broadcasts go out and the screen closes at once.
                                sendBroadcast(new Intent("ACTION_RELOAD_PROJECT_MH32"));
                                finish();
                            } else {// move to separate project
                                MaterialDialog dialog = new MaterialDialog.Builder(context)
                                        .title(R.string.notify)
                                        .content(R.string.move_to_screen_question)
                                        .positiveText(R.string.task_had_move)
                                        .negativeText(R.string.project)
                                        .cancelable(true)
                                        .autoDismiss(true)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();
                                                // mở list project
                                                MyUtils.gotoProject(context, task.getProjectId());
                                                finish();
                                            }
                                        })
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();
                                                // mở chi tiết task main hoặc sub
                                                if (task.getParentTaskId() > 0)
                                                    MyUtils.gotoTask(context, task.getParentTaskId());
                                                else
                                                    MyUtils.gotoTask(context, task.getTaskId());
                                                finish();
                                            }
                                        }).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Cancels every loader still running, so none of their onPostExecute callbacks touch views or
     * start dialogs after the activity is gone. Only the newest GetListTask is reachable through
     * getListTask.
     */
    private void destroyAllTask() {
        if (getProjects != null && getProjects.getStatus() != AsyncTask.Status.FINISHED) {
            getProjects.cancel(true);
        }
        if (getProject != null && getProject.getStatus() != AsyncTask.Status.FINISHED) {
            getProject.cancel(true);
        }
        if (getListTask != null && getListTask.getStatus() != AsyncTask.Status.FINISHED) {
            getListTask.cancel(true);
        }
        if (moveOrCopyTask != null && moveOrCopyTask.getStatus() != AsyncTask.Status.FINISHED) {
            moveOrCopyTask.cancel(true);
        }
    }

    /**
     * Cancellation runs after super.onDestroy. AsyncTask still skips onPostExecute for any task
     * cancelled before its result is delivered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAllTask();
    }
}
