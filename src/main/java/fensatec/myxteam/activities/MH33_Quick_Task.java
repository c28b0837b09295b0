/*
 * Creates a task in one step from a single text field. The picker dialogs insert inline tags into
 * the text: "+[name]" for the assignee, "@[name]" for followers, "![dd/MM/yyyy]" for the due date
 * and "#[id]" for label colors. Pressing OK reads each tag into a field, strips the tags from the
 * text, and uses what is left as the task name. CheckPermissionTask then validates the dates, and
 * QuickAddTask creates the task and opens its detail screen. Workspace, project and section are
 * restored from saved files or fetched by GetProjectAndSectionFirst. Members must load before
 * names can be resolved, and the adapters, picker dialogs and tag text all share the checked flags
 * on the member and color models.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.LabelColorModel;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.SectionModel;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.task.TaskPermission;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.spannable.SpannableUtils;
import fensatec.myxteam.trelloboard.ItemClickSupport;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.Utils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class MH33_Quick_Task extends AppCompatActivity {
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.txtInput)
    EditText txtInput;
    @BindView(R.id.txtOK)
    TextView txtOK;
    @BindView(R.id.imgTitle)
    ImageView imgTitle;
    @BindView(R.id.linear1)
    LinearLayout linear1;
    @BindView(R.id.txt1)
    TextView txt1;
    @BindView(R.id.linear2)
    LinearLayout linear2;
    @BindView(R.id.txt2)
    TextView txt2;
    @BindView(R.id.img1)
    ImageView img1;
    @BindView(R.id.img2)
    ImageView img2;
    @BindView(R.id.img3)
    ImageView img3;
    @BindView(R.id.img4)
    ImageView img4;
    /**
     * The activity itself, used wherever a Context or Activity is needed, including inside the
     * inner AsyncTask and dialog callbacks.
     */
    private Activity context = this;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    private SharedPreferences sp;
    private WebServices services;
    private UserModel user;
    /**
     * Handles to the running fetch tasks, kept so that a new fetch starts only when none exists or
     * the previous one has finished.
     */
    private GetProjects getProjects;
    private GetMembers getMembers;
    /**
     * Current workspace, project and section. They are restored from files in onCreate and
     * replaced by the chooser results or by GetProjectAndSectionFirst.
     */
    private UserWorkspaceModel workspaceSelected;
    private UserProjectModel projectSelected;
    private SectionModel sectionSelected;
    private String text = "";

    private MemberAdapter memberAdapter;
    private FollowerAdapter followerAdapter;

    /**
     * Toggles behind the "All" dialog buttons. Each press flips the value, so the first press
     * checks everything and the second unchecks everything.
     */
    private boolean isSelectAllFollower = false;
    private boolean isSelectAllColor = false;

    /**
     * Kept so that opening the color picker again first dismisses a dialog that is still showing.
     */
    private MaterialDialog dialogColor = null;
    /**
     * Label colors filled by initColor. Each model's checked flag is the selection state that the
     * color dialog reads on OK and that whenDeleteText rewrites from the text.
     */
    ArrayList<LabelColorModel> colors = new ArrayList<LabelColorModel>();

    private LayoutInflater inflater;

    @BindView(R.id.loading_progress)
    SmoothProgressBar loading_progress;
    /**
     * Span helper bound to txtInput. It redraws tag spans after setInputText and handles
     * single-character deletions through deleteWord.
     */
    SpannableUtils utils;
    /**
     * Snapshot of the text taken in beforeTextChanged, read by onTextChanged for deletions and by
     * afterTextChanged to skip changes that leave the text equal.
     */
    private String oldText = "";

    private int cursorPosition = 0;

    /**
     * Tag text last built by each picker before it is appended to the input.
     */
    private String stringColor = "";
    private String stringDueDate = "";
    /**
     * Prefix for a date tag: " !" when the date picker was opened from its button, "" when it was
     * opened by typing "!" because that character is already in the text.
     */
    private String character = "";
    private ColorAdapter colorAdapter;
    private String stringFollower = "";
    private String stringMember = "";

    /**
     * Set after the calendar dialog is built so that its OK callback can read the selected day.
     */
    private MaterialCalendarView calendarView;

    /**
     * Request codes that tell the two chooser results apart in onActivityResult.
     */
    private int REQUEST_CODE_CHOSE_TEAM = 10;
    private int REQUEST_CODE_CHOOSE_PROJECT_AND_TASK = 11;
    /**
     * Values sent to the server when the task is created; the OK handler refills them on each
     * press. followerIdList holds user ids joined by ";", and lableColors holds color strings
     * joined by ";".
     */
    String taskName = "";
    private long assigneeId = 0;
    String startDate = "";
    String dueDate = "";
    String followerIdList = "";
    String lableColors = "";
    /**
     * Kept so that only one check or create call runs at a time and so that onDestroy can cancel
     * them.
     */
    private QuickAddTask quickAddTask;
    private CheckPermissionTask checkPermissionTask;

    /**
     * members is the full list that the filters search. filterMembers is the list both adapters
     * show and that OK, the pickers and whenDeleteText match names against; GetMembers replaces it
     * with the fetched list and copies that list into members.
     */
    private ArrayList<ProjectMemberModel> members = new ArrayList<ProjectMemberModel>();
    private ArrayList<ProjectMemberModel> filterMembers = new ArrayList<ProjectMemberModel>();
    private ArrayList<UserProjectModel> projects = new ArrayList<UserProjectModel>();
    /**
     * Start and end of the range chosen in the range picker. It is null after any single-day
     * choice; when non-null, OK takes both dates from it instead of from the date tag.
     */
    Pair<Long, Long> selected = null;

    /**
     * Loads label colors on a background thread: first from the local file, then from the server
     * only when the file gave none and the device is online. A non-empty server list is written
     * back to the file, so later runs skip the network.
     */
    private void initColor() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                colors = MyUtils.getColorFromFile(context);
                if (MyUtils.checkInternetConnection(context)) {
                    // The server is asked only when the cached list is empty; a non-empty cache is
                    // never refreshed here.
                    if (colors.size() == 0) {
                        ReturnResult result = services.GetLabelColorList();
                        if (result != null && result.getData() != null) {
                            colors = (ArrayList<LabelColorModel>) result.getData();
                            // Only a non-empty list is cached, so an empty server reply is fetched
                            // again next time.
                            if (colors != null && colors.size() > 0) {
                                MyUtils.writeColorToFile(colors, context);
                            }
                        }
                    }
                }
                return null;
            }

            // ColorAdapter reads the colors field directly, so it is created only after colors
            // holds its final list. Until then colorAdapter is null, which whenDeleteText checks
            // for.
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                colorAdapter = new ColorAdapter();
            }

        }.execute();
    }

    /**
     * Binds the views, restores the saved workspace, project and section, and wires every click
     * and text listener. Members load here only when a saved project matches the saved workspace;
     * otherwise the first project and section of the workspace are fetched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh33_quick_task);
        ButterKnife.bind(this);
        services = new WebServices(context);
        user = MyUtils.getUserModelFromFile(context);
        inflater = getLayoutInflater();
        initColor();
        // The span helper must wrap txtInput before any tag text is set, because setInputText
        // redraws spans through it.
        utils = new SpannableUtils(txtInput);
        workspaceSelected = MyUtils.getUserWorkspaceModelFromFile(context);
        if (workspaceSelected != null) {
            txtTitle.setText(workspaceSelected.getWorkspaceName());
        }
        projectSelected = MyUtils.getUserProjectModelFromFile(context);
        sectionSelected = MyUtils.getSectionModelFromFile(context);
        // Any missing piece, or a project from another workspace, drops both the project and the
        // section. For example, a saved project with workspace id 3 under saved workspace 4 clears
        // both.
        if(projectSelected == null || workspaceSelected == null || projectSelected.getWorkspaceId() != workspaceSelected.getWorkspaceId()) {
            projectSelected = null;
            sectionSelected = null;
        }
        // After the reset above, this holds only when the project was kept. It shows the project
        // name and starts the member fetch.
        if (projectSelected != null && workspaceSelected != null && projectSelected.getWorkspaceId() == workspaceSelected.getWorkspaceId()) {
            txt1.setText(projectSelected.getProjectName());
            getListMember(projectSelected.getProjectId());
            // A section is kept only if it belongs to the kept project; otherwise it is cleared
            // and txt2 stays as laid out.
            if (sectionSelected != null && sectionSelected.getProjectId() == projectSelected.getProjectId()) {
                txt2.setText(sectionSelected.getSectionName());
            } else {
                sectionSelected = null;
            }
        }
        // With a workspace but no usable project, the first project and section of that workspace
        // are fetched when online. When offline, nothing is fetched and nothing is shown.
        if (projectSelected == null && workspaceSelected != null) {
            if (MyUtils.checkInternetConnection(context)) {
                new GetProjectAndSectionFirst().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, workspaceSelected.getWorkspaceId());
            }
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.hideKeyboard(txtInput, context);
                finish();
            }
        });

        // Parses the tags out of the input, fills the request fields, and starts the permission
        // check when a non-empty task name remains.
        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.hideKeyboard(txtInput, context);
                String text = txtInput.getText().toString();
                // Each pattern match is the whole tag, including its prefix and brackets, so inner
                // values are cut out below with substring(2, length - 1). For example, "+[Ann]"
                // gives "Ann".
                if (!TextUtils.isEmpty(text)) {
                    // Collect the assignee, follower, date and color tags, then strip them from the task name
                    ArrayList<String> listMember = Utils.getTextFromPattern("\\+\\[([\\s\\S\\d -_][^\\[]+)\\]", text, 0);
                    ArrayList<String> listFollower = Utils.getTextFromPattern("@\\[([\\s\\S\\d -_][^\\[]+)\\]", text, 0);
                    ArrayList<String> listDate = Utils.getTextFromPattern("(!)(\\[)([0-9]{2})\\/([0-9]{2})\\/([0-9]{4}(\\]))", text, 0);
                    ArrayList<String> listLabelColor = Utils.getTextFromPattern("\\#\\[([0-9]+)\\]", text, 0);
                    // The assignee is reset to the current user on every press, so text without an
                    // assignee tag assigns the task to that user.
                    assigneeId = user.getUserId();

                    // Only the first assignee tag is used. Its name is compared case-insensitively
                    // with filterMembers, and when nothing matches, the current user stays the
                    // assignee.
                    if (listMember.size() > 0) {
                        String memberName = listMember.get(0).substring(2, (listMember.get(0).length() - 1));
                        for (int i = 0; i < filterMembers.size(); i++) {
                            if (filterMembers.get(i).getUserName().equalsIgnoreCase(memberName)) {
                                assigneeId = filterMembers.get(i).getUserId();
                                break;
                            }
                        }
                    }
                    // Every assignee tag is removed from the name, including any after the first,
                    // which is otherwise ignored.
                    for (int i = 0; i < listMember.size(); i++) {
                        String item = listMember.get(i);
                        if (text.contains(item)) {
                            text = text.replace(item, "");
                        }
                    }

                    // With follower tags, the current user is always listed first and each tagged
                    // name that matches a member adds that member's id once. For example, user 5
                    // with tags naming members 7 and 5 gives "5;7;", trimmed to "5;7".
                    if (listFollower.size() > 0) {
                        followerIdList = user.getUserId() + ";";
                        for (int i = 0; i < listFollower.size(); i++) {
                            String item = listFollower.get(i);
                            if (text.contains(listFollower.get(i))) {
                                text = text.replace(listFollower.get(i), "");
                            }

                            String followerName = item.substring(2, (item.length() - 1));

                            for (int j = 0; j < filterMembers.size(); j++) {
                                if (filterMembers.get(j).getUserName().equalsIgnoreCase(followerName)) {
                                    // Wrapping both sides in ";" makes the check match whole ids,
                                    // so an existing 17 does not block adding 7, and the first id
                                    // in the list is matched too.
                                    if (!(";" + followerIdList).contains(";" + filterMembers.get(j).getUserId() + ";")) {
                                        followerIdList += filterMembers.get(j).getUserId() + ";";
                                    }
                                }
                            }
                        }
                        if (followerIdList.length() > 0) {
                            followerIdList = followerIdList.substring(0, followerIdList.length() - 1);
                        }
                    } else {
                        followerIdList = "";
                        for (int j = 0; j < filterMembers.size(); j++) {
                            followerIdList += filterMembers.get(j).getUserId() + ";";
                        }
                        if (followerIdList.length() > 0) {
                            followerIdList = followerIdList.substring(0, followerIdList.length() - 1);
                        }
                    }
                    // Both dates are cleared on each press, so text without a date tag sends empty
                    // date strings.
                    startDate = "";
                    dueDate = "";
                    if (listDate.size() > 0) {
                        // A range from the range picker wins over the tag. Otherwise the start is
                        // today and the due date is the tag's inner "dd/MM/yyyy" text.
                        if(selected != null) {
                            startDate = MyUtils.convertDate(selected.first.longValue());
                            dueDate = MyUtils.convertDate(selected.second.longValue());
                        } else {
                            startDate = MyUtils.getCurrentDate();
                            String date = listDate.get(0).substring(2, (listDate.get(0).length() - 1));
                            dueDate = date;
                        }
                    }
                    for (int i = 0; i < listDate.size(); i++) {
                        if (text.contains(listDate.get(i))) {
                            text = text.replace(listDate.get(i), "");
                        }
                    }
                    // Each "#[id]" is matched to a loaded color by label id, and that color string
                    // is added once. The duplicate check is a substring test on the joined string.
                    String colorNames = "";
                    for (int i = 0; i < listLabelColor.size(); i++) {
                        String item = listLabelColor.get(i);
                        if (text.contains(item)) {
                            text = text.replace(item, "");
                        }
                        String labelID = item.substring(2, (item.length() - 1));
                        for (int j = 0; j < colors.size(); j++) {
                            LabelColorModel model = colors.get(j);
                            if (labelID.equals(model.getLabelId() + "")) {
                                if (!colorNames.contains(model.getColor())) {
                                    colorNames += model.getColor() + ";";
                                    break;
                                }
                            }
                        }
                    }
                    // lableColors is overwritten only when at least one tag matched a loaded
                    // color. Otherwise it keeps the value left by the color picker or a previous
                    // press.
                    if (colorNames.length() > 0) {
                        colorNames = colorNames.substring(0, colorNames.length() - 1);
                        lableColors = colorNames;
                    }

                    // Removing tags leaves runs of spaces, so they are collapsed to one and the
                    // ends are trimmed before the name is judged empty.
                    text = MyUtils.replaceMultispaceWithOneSpace(text).trim();

                    // Text made only of tags, such as "+[Ann] #[2]", leaves an empty name and
                    // shows a toast instead of creating anything.
                    if (!TextUtils.isEmpty(text)) {
                        taskName = text;
                        // Creation is never started here directly: CheckPermissionTask decides
                        // whether to call addQuickTask.
                        checkPermission();
                    } else {
                        MyUtils.showToast(context, R.string.input_task_name);
                    }
                }
            }
        });

        // The workspace list is read once here and handed to the team chooser on every open.
        final ArrayList<UserWorkspaceModel> workspaces = MyUtils.getListUserWorkspaceModelFromFile(getApplicationContext());

        // The title text and the title image open the same team chooser under the same request
        // code.
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MH31_Choose_Team.class);
                intent.putExtra("LIST_USER_WORKSPACE_MODEL", workspaces);
                startActivityForResult(intent, REQUEST_CODE_CHOSE_TEAM);
            }
        });
        imgTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MH31_Choose_Team.class);
                intent.putExtra("LIST_USER_WORKSPACE_MODEL", workspaces);
                startActivityForResult(intent, REQUEST_CODE_CHOSE_TEAM);
            }
        });

        // The project row opens the combined project and section chooser; the section row only
        // picks among the current project's sections.
        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseProjectAndSection();
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSection();
            }
        });

        // Each toolbar button moves the cursor to the end and hides the keyboard before opening
        // its picker. The chosen tag is appended at the end by setInputText.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtInput.setSelection(txtInput.getText().toString().length());
                MyUtils.hideKeyboard(txtInput, context);
                selectAssignee();
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtInput.setSelection(txtInput.getText().toString().length());
                MyUtils.hideKeyboard(txtInput, context);
                selectFollower();
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtInput.setSelection(txtInput.getText().toString().length());
                MyUtils.hideKeyboard(txtInput, context);
                // true makes the date tag carry its own " !" prefix, since none was typed.
                selectEndDate(true);
            }
        });
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtInput.setSelection(txtInput.getText().toString().length());
                MyUtils.hideKeyboard(txtInput, context);
                selectColor();
            }
        });

        // Watches typing to open pickers from trigger characters and keeps the picker checks in
        // step with the tags left in the text.
        txtInput.addTextChangedListener(new TextWatcher() {

            // before and count are the lengths removed and inserted at start. Equal lengths, such
            // as a same-length replacement, are ignored.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyUtils.log("2. " + s.toString());
                if (TextUtils.isEmpty(s)) return;
                if (before != count) {
                    // A single removed character is passed, with the text as it was before the
                    // change, to the span helper for deletion handling.
                    if (before == 1 && count == 0) {
                        utils.deleteWord(oldText, start);
                    } else {
                        // Typing "+x", "@x", "!" or "#" opens the matching picker
                        String lastChart = s.toString().substring(s.length() - 1);
                        // Triggers are read from the end of the text, not at the cursor, and a
                        // trailing space never triggers anything.
                        if (!lastChart.equals(" ")) {
                            if (s.length() > 1) {
                                // "+" or "@" followed by any one character removes both characters
                                // and opens the assignee or follower picker. For example, "Buy
                                // milk +a" becomes "Buy milk ". The setText call re-enters this
                                // watcher with the shorter text.
                                String first = String.valueOf(s.charAt(s.toString().length() - 2));
                                if (first.equals("+")) {
                                    txtInput.setText(s.toString().substring(0, s.toString().length() - 2));
                                    MyUtils.hideKeyboard(txtInput, context);
                                    selectAssignee();
                                } else if (first.equals("@")) {
                                    txtInput.setText(s.toString().substring(0, s.toString().length() - 2));
                                    MyUtils.hideKeyboard(txtInput, context);
                                    selectFollower();
                                }
                            }
                            // The typed "!" stays in the text, so the date picker is told not to
                            // add another one. The chosen date then yields "![dd/MM/yyyy]"
                            // directly after it.
                            if (lastChart.equals("!")) {
                                MyUtils.hideKeyboard(txtInput, context);
                                selectEndDate(false);
                            }
                            // The typed "#" stays in the text. selectColor takes no flag, and the
                            // tags it appends always carry their own "#".
                            if (lastChart.equals("#")) {
                                MyUtils.hideKeyboard(txtInput, context);
                                selectColor();
                            }
                        }
                    }
                }
            }

            // Saves the text before every change for the deletion path and the equality check
            // below.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                MyUtils.log("1. " + s.toString());
                oldText = s.toString();
            }

            // Skips empty text and changes that leave the text equal. Otherwise it re-syncs the
            // follower and color checks with the tags still present.
            @Override
            public void afterTextChanged(Editable s) {
                MyUtils.log("3. " + s.toString());
                if (TextUtils.isEmpty(s.toString())) return;
                if (oldText.equals(s.toString())) return;
                whenDeleteText();
            }
        });
        // getListMember may already have started GetMembers. Its onPostExecute runs on the main
        // thread only after onCreate returns, so these adapters exist by the time it notifies
        // them.
        memberAdapter = new MemberAdapter();
        followerAdapter = new FollowerAdapter();
        txtInput.requestFocus();
    }

    /**
     * Sends the current workspace, project and section to the chooser; the choice returns through
     * onActivityResult and initData.
     */
    private void chooseProjectAndSection() {
        Intent intent = new Intent(context, MH34_Choose_Project_And_Section.class);
        intent.putExtra("USER_WORKSPACE_MODEL", workspaceSelected);
        intent.putExtra("USER_PROJECT_MODEL", projectSelected);
        intent.putExtra("SECTION_MODEL", sectionSelected);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PROJECT_AND_TASK);
    }

    /**
     * Lists the current project's sections by name and stores the one tapped. It does nothing
     * without a project and shows a toast when the project has no sections.
     */
    private void chooseSection() {
        if (projectSelected != null) {
            final ArrayList<SectionModel> sections = projectSelected.getSections();
            String[] values = null;
            if (sections != null && sections.size() > 0) {
                values = new String[sections.size()];
                for (int i = 0; i < sections.size(); i++) {
                    values[i] = sections.get(i).getSectionName();
                }
            }
            if (values == null || values.length <= 0) {
                MyUtils.showToast(context, R.string.have_not_section);
            } else {
                new MaterialDialog.Builder(this)
                        .title(R.string.sections)
                        .items(values)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView,
                                                    int position, CharSequence text) {
                                // values was built from sections in the same order, so the tapped
                                // position indexes sections directly.
                                sectionSelected = sections.get(position);
                                if (sectionSelected != null) {
                                    txt2.setText(sectionSelected.getSectionName());
                                    MyUtils.writeSectionModelToFile(sectionSelected, context);
                                }
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Shows the label colors as checkable rows. OK turns every checked color into a "#[id]" tag
     * and into lableColors. autoDismiss is off so that "All" can toggle the rows without closing
     * the dialog, which is why OK and Cancel dismiss it themselves.
     */
    private void selectColor() {
        if (dialogColor != null && dialogColor.isShowing()) {
            dialogColor.dismiss();
        }
        dialogColor = new MaterialDialog.Builder(context)
                .title(R.string.label_color).titleGravity(GravityEnum.CENTER)
                .adapter(colorAdapter, null)
                .positiveText(R.string.ok).negativeText(R.string.cancel).neutralText(R.string.all).autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Checked labels 2 and 5 give " #[2]  #[5] " and their colors joined by
                        // ";". The doubled spaces are collapsed by setInputText.
                        String text = txtInput.getText().toString();
                        ArrayList<LabelColorModel> temp = new ArrayList<LabelColorModel>();
                        String ids = "";
                        String colorNames = "";
                        for (int i = 0; i < colors.size(); i++) {
                            LabelColorModel model = colors.get(i);
                            if (model.isChecked()) {
                                temp.add(model);
                                ids += " " + "#" + "[" + model.getLabelId() + "]" + " ";
                                colorNames += model.getColor() + ";";
                            }
                        }
                        // With nothing checked, lableColors is cleared, although the OK handler
                        // can still refill it from tags typed by hand.
                        if (colorNames.length() > 0) {
                            colorNames = colorNames.substring(0, colorNames.length() - 1);
                            lableColors = colorNames;
                        } else {
                            lableColors = "";
                        }
                        stringColor = ids;
                        // Existing color tags are removed first so the text holds only the new
                        // set.
                        if (MyUtils.isHaveColorTag(text)) {
                            String temp_text = MyUtils.replaceColorTag(text, "");
                            txtInput.setText(temp_text);
                        }
                        setInputText(stringColor);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        MyUtils.showKeyboard(context);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // Flips every color's check at once and redraws the rows; the dialog stays
                        // open.
                        isSelectAllColor = !isSelectAllColor;
                        for (int i = 0; i < colors.size(); i++) {
                            colors.get(i).setChecked(isSelectAllColor);
                        }
                        colorAdapter.notifyDataSetChanged();
                    }
                }).build();
        dialogColor.show();
    }

    /**
     * Offers the due-date choices from R.array.arr_due_date, handled by index 0 to 4. The flag
     * sets the character field, which this dialog and selectRangeDate use as the tag prefix.
     */
    private void selectEndDate(final boolean isAddCharacter) {
        new MaterialDialog.Builder(context)
                .title(R.string.due_date).titleGravity(GravityEnum.CENTER).items(R.array.arr_due_date).itemsGravity(GravityEnum.CENTER)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MyUtils.showKeyboard(context);
                    }
                })
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        //which --  index of selected item
                        character = isAddCharacter == true ? " !" : "";
                        String strText = "";
                        String dateText;
                        String txt;
                        // Indexes 0, 1 and 2 use MyUtils.getCurrentDate, getNextDate and
                        // getNextNextDate. Index 3 opens the range picker, and index 4 removes the
                        // date tag. With "Buy !" typed and the prefix "", appending "[dd/MM/yyyy]
                        // " gives "Buy ![dd/MM/yyyy] ".
                        switch (which) {
                            case 0:
                                // Clearing the range makes OK take the due date from this tag
                                // instead of an older range.
                                selected = null;
                                strText = MyUtils.getCurrentDate();
                                dueDate = strText;
                                dateText = character + "[" + strText + "]" + " ";
                                stringDueDate = dateText;
                                txt = txtInput.getText().toString();
                                // Any existing date tag is removed first so that the text keeps a
                                // single due date.
                                if (MyUtils.isHaveDate(txt)) {
                                    String temp_text = MyUtils.replaceDate(txt, "");
                                    txtInput.setText(temp_text);
                                }
                                setInputText(dateText);
                                break;
                            case 1:
                                selected = null;
                                strText = MyUtils.getNextDate();
                                dueDate = strText;
                                dateText = character + "[" + strText + "]" + " ";
                                stringDueDate = dateText;
                                txt = txtInput.getText().toString();
                                if (MyUtils.isHaveDate(txt)) {
                                    String temp_text = MyUtils.replaceDate(txt, "");
                                    txtInput.setText(temp_text);
                                }
                                setInputText(dateText);
                                break;
                            case 2:
                                selected = null;
                                strText = MyUtils.getNextNextDate();
                                dueDate = strText;
                                dateText = character + "[" + strText + "]" + " ";
                                stringDueDate = dateText;
                                txt = txtInput.getText().toString();
                                if (MyUtils.isHaveDate(txt)) {
                                    String temp_text = MyUtils.replaceDate(txt, "");
                                    txtInput.setText(temp_text);
                                }
                                setInputText(dateText);
                                break;
                            // The character prefix set above stays in the field for the range
                            // picker's callback.
                            case 3:
                                selectRangeDate();
                                break;
                            // Removes the date tag and the range without adding anything, then
                            // returns the cursor to the end with the keyboard shown.
                            case 4:
                                selected = null;
                                String newText = txtInput.getText().toString();
                                newText = MyUtils.replaceDate(newText, "");
                                txtInput.setText(newText);
                                txtInput.setSelection(newText.length());
                                MyUtils.showKeyboard(context);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Shows the members as checkable rows. OK turns every checked one into an "@[name]" tag and
     * into followerIdList, and "All" flips every check without closing the dialog.
     */
    private void selectFollower() {
        new MaterialDialog.Builder(context)
                .title(R.string.followers).titleGravity(GravityEnum.CENTER)
                .adapter(followerAdapter, null)
                .positiveText(R.string.ok).negativeText(R.string.cancel).neutralText(R.string.all).autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The OK handler on the main screen rebuilds followerIdList from the "@"
                        // tags anyway, so the ids set here are what it uses only until then.
                        dialog.dismiss();
                        ArrayList<ProjectMemberModel> temp = new ArrayList<ProjectMemberModel>();
                        String ids = "";
                        String names = "";
                        for (int i = 0; i < filterMembers.size(); i++) {
                            ProjectMemberModel model = filterMembers.get(i);
                            if (model.isChecked()) {
                                temp.add(model);
                                names += " " + "@" + "[" + model.getUserName() + "]" + " ";
                                ids += model.getUserId() + ";";
                            }
                        }
                        if (ids.length() > 0) {
                            ids = ids.substring(0, ids.length() - 1);
                            followerIdList = ids;
                        } else {
                            followerIdList = "";
                        }
                        stringFollower = names;
                        String txt = txtInput.getText().toString();
                        // Existing follower tags are removed before the new set is appended, so
                        // the text never holds two sets.
                        if (MyUtils.isHaveFollower(txt)) {
                            String temp_text = MyUtils.replaceFollower(txt, "");
                            txtInput.setText(temp_text);
                        }
                        setInputText(stringFollower);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        MyUtils.showKeyboard(context);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        isSelectAllFollower = !isSelectAllFollower;
                        for (int i = 0; i < filterMembers.size(); i++) {
                            filterMembers.get(i).setChecked(isSelectAllFollower);
                        }
                        followerAdapter.notifyDataSetChanged();
                    }
                })
                .build().show();
    }

    /**
     * Lists the members, and a tap on one row sets assigneeId, replaces any assignee tag with
     * "+[name]", and closes the dialog. Taps are caught with ItemClickSupport on the dialog's
     * RecyclerView, and the position indexes filterMembers, the list the adapter shows.
     */
    private void selectAssignee() {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.assignee).titleGravity(GravityEnum.CENTER)
                .adapter(memberAdapter, null)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MyUtils.showKeyboard(context);
                    }
                })
                .build();
        final MaterialDialog materialDialog = dialog;
        ItemClickSupport itemClick = ItemClickSupport.addTo(dialog.getRecyclerView());
        itemClick.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                materialDialog.dismiss();
                assigneeId = filterMembers.get(position).getUserId();
                String str = " " + "+" + "[" + filterMembers.get(position).getUserName() + "]" + " ";
                stringMember = str;
                String txt = txtInput.getText().toString();
                if (MyUtils.isHaveAssignee(txt)) {
                    String temp_text = MyUtils.replaceAssignee(txt, "");
                    txtInput.setText(temp_text);
                }
                setInputText(stringMember);
            }
        });
        dialog.show();
    }

    /**
     * Appends a tag to the trimmed text and collapses the spaces. For example, "Buy milk " plus "
     * +[Ann] " becomes "Buy milk +[Ann] ". Spans are then redrawn, the cursor moves to the end,
     * and the keyboard is shown.
     */
    private void setInputText(String content) {
        String strText = txtInput.getText().toString().trim() + content + " ";
        strText = MyUtils.replaceMultispaceWithOneSpace(strText);
        txtInput.setText(strText);
        // setText replaced the content without the tag spans, so they are drawn again over the
        // whole text.
        utils.drawAllSpans();
        int length_content = txtInput.getText().toString().length();
        txtInput.setSelection(length_content);
        MyUtils.showKeyboard(context);
    }

    /**
     * Only RESULT_OK results are handled. A new team triggers a fresh fetch of its first project
     * and section; a project choice replaces both project and section and refreshes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOSE_TEAM) {
                Bundle b = data.getExtras();
                if (b != null) {
                    // The new workspace is held in the field at once, but the title and the saved
                    // file change only when GetProjectAndSectionFirst finds a project with
                    // sections.
                    workspaceSelected = (UserWorkspaceModel) b.getSerializable("USER_WORKSPACE_MODEL");
                    if (workspaceSelected != null) {
                        if (MyUtils.checkInternetConnection(context)) {
                            new GetProjectAndSectionFirst().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, workspaceSelected.getWorkspaceId());
                        }
                    }
                }
            }
            if (requestCode == REQUEST_CODE_CHOOSE_PROJECT_AND_TASK) {
                Bundle b = data.getExtras();
                if (b != null) {
                    projectSelected = (UserProjectModel) b.getSerializable("USER_PROJECT_MODEL");
                    // Either value may come back null; initData then leaves that row's label and
                    // saved file as they were.
                    sectionSelected = (SectionModel) b.getSerializable("SECTION_MODEL");
                    initData();
                }
            }
        }
    }

    /**
     * Shows and saves whichever of project and section is set. A project also starts a fresh
     * member load, so a project change refreshes the assignee and follower lists.
     */
    private void initData() {
        if (projectSelected != null) {
            txt1.setText(projectSelected.getProjectName());
            getListMember(projectSelected.getProjectId());
            MyUtils.writeUserProjectModelToFile(projectSelected, context);
        }
        if (sectionSelected != null) {
            txt2.setText(sectionSelected.getSectionName());
            MyUtils.writeSectionModelToFile(sectionSelected, context);
        }
    }

    /**
     * Starts GetMembers only when no earlier one exists or the last has finished; a request while
     * one is running is dropped. When offline, it shows the notice from showThongBao instead.
     */
    private void getListMember(long id) {
        if (MyUtils.checkInternetConnection(context)) {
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
     * Same single-run rule as getListMember: a second OK while creation is running starts nothing.
     */
    private void addQuickTask() {
        if (MyUtils.checkInternetConnection(context)) {
            if (quickAddTask == null) {
                quickAddTask = new QuickAddTask();
                quickAddTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (quickAddTask.getStatus() == AsyncTask.Status.FINISHED) {
                quickAddTask = new QuickAddTask();
                quickAddTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Same single-run rule: one date check at a time, and only when online.
     */
    private void checkPermission() {
        if (MyUtils.checkInternetConnection(context)) {
            if (checkPermissionTask == null) {
                checkPermissionTask = new CheckPermissionTask();
                checkPermissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (checkPermissionTask.getStatus() == AsyncTask.Status.FINISHED) {
                checkPermissionTask = new CheckPermissionTask();
                checkPermissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Same single-run rule as the other loaders, but without a connectivity check.
     */
    private void getListProject(long workspaceId) {
        if (getProjects == null) {
            getProjects = new GetProjects();
            getProjects.execute(workspaceId);
        } else if (getProjects.getStatus() == AsyncTask.Status.FINISHED) {
            getProjects = new GetProjects();
            getProjects.execute(workspaceId);
        }
    }

    /**
     * Sends the new task and, on success, announces it and opens its detail screen. A progress
     * dialog covers the call, and onPostExecute dismisses it whether or not anything was created.
     */
    private class QuickAddTask extends AsyncTask<Void, Void, ReturnResult> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", getString(R.string.creating));
        }

        /**
         * Without a project, a section and a name, nothing is sent and null comes back, which
         * closes the dialog silently. Both dates are parsed with the "dd/MM/yyyy" pattern by
         * parseDateLongSecond.
         */
        @Override
        protected ReturnResult doInBackground(Void... arg0) {
            long start = 0;
            long end = 0;
            if (projectSelected != null && sectionSelected != null && !TextUtils.isEmpty(taskName)) {
                start = MyUtils.parseDateLongSecond(startDate, "dd/MM/yyyy");
                end = MyUtils.parseDateLongSecond(dueDate, "dd/MM/yyyy");
                return services.QuickAddTask(projectSelected.getProjectId(), taskName, assigneeId, start, end, followerIdList, lableColors, sectionSelected.getSectionId());
            }
            return null;
        }

        /**
         * Only error code 0 with data counts as success: it shows a toast, converts the task,
         * broadcasts it, opens the detail screen and finishes. Any other code shows the server
         * message when there is one.
         */
        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        MyUtils.showToast(context, R.string.create_success);
                        TaskModel model = (TaskModel) result.getData();
                        ArrayList<String> listColor = new ArrayList<String>();
                        String strColor = model.getLabelColors();
                        if (!TextUtils.isEmpty(strColor)) {
                            String[] arr_color = strColor.split(";");
                            for (int i = 0; i < arr_color.length; i++) {
                                listColor.add(arr_color[i]);
                            }
                        }
                        ProjectTaskModel taskModel = MyUtils.convertTaskModel(model);

                        // Broadcasts the created task under "ACTION_ADD_TASK_MODEL" with the
                        // converted model as the "PROJECT_TASK_MODEL" extra.
                        Intent intent = new Intent("ACTION_ADD_TASK_MODEL");
                        intent.putExtra("PROJECT_TASK_MODEL", taskModel);
                        sendBroadcast(intent);

                        Intent ii = new Intent(context, MH09_Task_Detail_Activity.class);
                        ii.putExtra("PROJECT_TASK_MODEL", taskModel);
                        startActivity(ii);
                        finish();
                    }
                } else {
                    if (!TextUtils.isEmpty(result.getErrorMessage())) {
                        MyUtils.showAlertDialog(context, result.getErrorMessage());
                    }
                }
            }
            dialog.dismiss();
        }

    }

    /**
     * Asks the server whether the chosen dates fit the project before creating anything. It uses
     * the same preconditions and date parsing as QuickAddTask, and the outcome decides whether
     * addQuickTask runs.
     */
    private class CheckPermissionTask extends AsyncTask<Void, Void, ReturnResult> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", getString(R.string.checking));
        }

        @Override
        protected ReturnResult doInBackground(Void... arg0) {
            long start = 0;
            long end = 0;
            ReturnResult result = null;
            if (projectSelected != null && sectionSelected != null && !TextUtils.isEmpty(taskName)) {
                start = MyUtils.parseDateLongSecond(startDate, "dd/MM/yyyy");
                end = MyUtils.parseDateLongSecond(dueDate, "dd/MM/yyyy");
                result = services.CheckTaskDate(projectSelected.getProjectId(), 0, start, end);
            }
            return result;
        }

        /**
         * The progress dialog is closed first, so the follow-up dialogs and QuickAddTask's own
         * progress dialog never overlap it.
         */
        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        TaskPermission permission = (TaskPermission) result.getData();
                        if (permission != null) {
                            // When both date checks pass, the task is created at once. When they
                            // fail but the user has permission, a confirmation dialog lets them
                            // create it anyway. Without permission, only an alert is shown.
                            if (permission.isParentTaskDateOk() && permission.isProjectDateOk()) {
                                addQuickTask();
                            } else if (permission.isHasPermission()) {
                                // This local builder shadows the field named dialog, which was
                                // already dismissed above.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                dialog.setTitle(R.string.notify);
                                dialog.setMessage(R.string.project_time_over_notify);
                                dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                        addQuickTask();
                                    }
                                });
                                dialog.setNegativeButton(R.string.cancel, null);
                                dialog.create().show();

                            } else {
                                MyUtils.showAlertDialog(context, R.string.task_time_over_plan);
                            }
                        }

                    }
                } else {
                    if (!TextUtils.isEmpty(result.getErrorMessage())) {
                        MyUtils.showAlertDialog(context, result.getErrorMessage());
                    }
                }
            }
        }
    }

    /**
     * Loads the workspace's projects into the projects field and shows a toast when the list is
     * empty. publishProgress from the background thread is what shows the progress bar on the main
     * thread.
     */
    private class GetProjects extends AsyncTask<Long, Void, ReturnResult> {
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            loading_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            publishProgress();
            long wsID = params[0];
            return services.GetUserProjectByWorkspace(wsID);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            loading_progress.setVisibility(View.GONE);
            if (result != null) {
                if (result != null && result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        projects = (ArrayList<UserProjectModel>) result.getData();
                        if (projects.size() <= 0) {
                            MyUtils.showToast(context, R.string.not_found);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the project's members, passing true to GetProjectMember. On success, filterMembers
     * becomes the returned list, members becomes a separate copy, and both adapters redraw.
     */
    private class GetMembers extends AsyncTask<Long, Void, ReturnResult> {

        @Override
        protected ReturnResult doInBackground(Long... params) {
            long id = params[0];
            return services.GetProjectMember(id, true);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result != null && result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        filterMembers = (ArrayList<ProjectMemberModel>) result
                                .getData();
                        // members is cleared and refilled rather than replaced, so the filters
                        // keep using the same list object.
                        if (filterMembers != null) {
                            members.clear();
                            members.addAll(filterMembers);
                            memberAdapter.notifyDataSetChanged();
                            followerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard through both helpers and sets the window's soft input mode to always
     * hidden, so it stays hidden when the window regains focus.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MyUtils.hideKeyboard(txtInput, context);
        MyUtils.hideKeyboard(context);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Cancels the check and create calls if they are still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkPermissionTask != null && checkPermissionTask.getStatus() != AsyncTask.Status.FINISHED) {
            checkPermissionTask.cancel(true);
        }
        if (quickAddTask != null && quickAddTask.getStatus() != AsyncTask.Status.FINISHED) {
            quickAddTask.cancel(true);
        }
    }

    /**
     * Shows each label color as a row with its id and a swatch. A tap on either toggles the check
     * and writes it into the color model that selectColor reads.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

        public ColorAdapter() {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mh33_quick_task_color_row, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }


        /**
         * Color.parseColor throws on a string it cannot read. The catch then leaves the row with
         * only the steps that ran before the failure, so the later check and click wiring are
         * skipped.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final LabelColorModel model = colors.get(position);
            if (model != null) {
                try {
                    holder.txt1.setText(String.valueOf(model.getLabelId()));
                    holder.view1.setBackgroundColor(Color.parseColor(model.getColor()));
                    holder.txt1.setChecked(model.isChecked());
                    holder.txt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckedTextView checktext = (CheckedTextView) v;
                            checktext.toggle();
                            // item and model are the same object unless colors was replaced after
                            // this row was bound.
                            LabelColorModel item = colors.get(position);
                            item.setChecked(checktext.isChecked());
                            model.setChecked(checktext.isChecked());
                        }
                    });
                    final CheckedTextView txt = holder.txt1;
                    holder.view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txt.toggle();
                            LabelColorModel item = colors.get(position);
                            item.setChecked(txt.isChecked());
                            model.setChecked(txt.isChecked());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View view1;
            CheckedTextView txt1;

            public ViewHolder(View v) {
                super(v);
                view1 = (View) v.findViewById(R.id.viewColor);
                txt1 = (CheckedTextView) v.findViewById(R.id.textView1);
            }
        }

        @Override
        public long getItemId(int arg0) {
            return colors.get(arg0).getLabelId();
        }

        @Override
        public int getItemCount() {
            // colors can be set to null when the server returns no data, so a null list counts as
            // zero rows.
            return (colors == null) ? 0 : colors.size();
        }
    }

    /**
     * Shows filterMembers as rows with name, email and avatar for the assignee dialog. Its filter
     * narrows the shared filterMembers list from members.
     */
    private class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> implements Filterable {
        private ValueFilter valueFilter;

        public MemberAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            android.view.View v = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.mh33_quick_task_member_row, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }


        /**
         * The position check keeps a bind from reading past a filterMembers list that shrank.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < getItemCount()) {
                ProjectMemberModel model = filterMembers.get(position);
                if (model != null) {
                    holder.txt1.setText(model.getUserName());
                    holder.txt2.setText(model.getEmail());
                    int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size);
                    String url = model.getAvatar();
                    // The avatar is loaded through GlideUtils with the avatar_size dimension and
                    // the ic_user_2 drawable as arguments.
                    GlideUtils.Companion.loadImage(holder.img1, url, avatarSize, true, R.drawable.ic_user_2, false, false);
                }
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView img1;
            ImageView img2;
            TextView txt1;
            TextView txt2;

            public ViewHolder(View v) {
                super(v);
                img1 = (ImageView) v.findViewById(R.id.img1);
                img2 = (ImageView) v.findViewById(R.id.img2);
                txt1 = (TextView) v.findViewById(R.id.txt1);
                txt2 = (TextView) v.findViewById(R.id.txt2);
            }
        }

        @Override
        public long getItemId(int arg0) {
            return filterMembers.get(arg0).getUserId();
        }

        @Override
        public int getItemCount() {
            return filterMembers.size();
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        /**
         * Filters members by name. Both sides are lowercased before the substring test, so "ann"
         * matches "Joanne".
         */
        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence type) {
                FilterResults results = new FilterResults();
                // With an empty query, the members list itself is returned, so after publishing,
                // filterMembers and members are the same object.
                if (type != null && type.length() > 0) {
                    ArrayList<ProjectMemberModel> filterList = new ArrayList<ProjectMemberModel>();
                    for (int i = 0; i < members.size(); i++) {
                        ProjectMemberModel model = members.get(i);
                        if (model != null) {
                            // Names and the typed text are lowercased and passed through
                            // getUnsignedString.
                            if (MyUtils.getUnsignedString(model.getUserName().toString().toLowerCase()).contains(MyUtils.getUnsignedString(type.toString().toLowerCase()))) {
                                filterList.add(model);
                            }
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = members.size();
                    results.values = members;
                }
                return results;
            }

            /**
             * Replaces the shared filterMembers field, so the follower adapter and the OK handler
             * see the filtered list too.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filterMembers = (ArrayList<ProjectMemberModel>) results.values;
                MemberAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows filterMembers as checkable rows with name and avatar for the follower dialog. A tap on
     * the name or the avatar toggles the member's check.
     */
    private class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.ViewHolder> implements Filterable {
        private ValueFilter valueFilter;

        public FollowerAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            android.view.View v = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.mh33_quick_task_follower_row, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        /**
         * The position is captured when the row is bound, so the click handlers read filterMembers
         * at that index as it is when tapped.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            if (position < getItemCount()) {
                final ProjectMemberModel user = filterMembers.get(position);
                if (user != null) {
                    holder.txt1.setText(user.getUserName());
                    int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size);
                    String url = user.getAvatar();
                    GlideUtils.Companion.loadImage(holder.img1, url, avatarSize, true, R.drawable.ic_user_2, false, false);
                    holder.txt1.setChecked(user.isChecked());
                    holder.txt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckedTextView checkedTextView = (CheckedTextView) v;
                            checkedTextView.toggle();
                            ProjectMemberModel item = filterMembers.get(position);
                            item.setChecked(checkedTextView.isChecked());
                            user.setChecked(checkedTextView.isChecked());
                        }
                    });

                    final CheckedTextView txt = holder.txt1;
                    holder.img1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txt.toggle();
                            ProjectMemberModel item = filterMembers.get(position);
                            item.setChecked(txt.isChecked());
                            user.setChecked(txt.isChecked());
                        }
                    });
                }
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView img1;
            CheckedTextView txt1;

            public ViewHolder(View v) {
                super(v);
                img1 = (ImageView) v.findViewById(R.id.imageView1);
                txt1 = (CheckedTextView) v.findViewById(R.id.textView1);
            }
        }

        @Override
        public long getItemId(int arg0) {
            return filterMembers.get(arg0).getUserId();
        }

        @Override
        public int getItemCount() {
            return filterMembers.size();
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        /**
         * Matches names the same way as the member filter, by lowercased substring, and returns
         * the full members list for an empty query.
         */
        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence type) {
                FilterResults results = new FilterResults();
                if (type != null && type.length() > 0) {
                    ArrayList<ProjectMemberModel> filterList = new ArrayList<ProjectMemberModel>();
                    for (int i = 0; i < members.size(); i++) {
                        ProjectMemberModel model = members.get(i);
                        if (model != null) {
                            if (MyUtils.getUnsignedString(model.getUserName().toString().toLowerCase()).contains(MyUtils.getUnsignedString(type.toString().toLowerCase()))) {
                                filterList.add(model);
                            }
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = members.size();
                    results.values = members;
                }
                return results;
            }

            /**
             * Publishing also replaces the shared filterMembers field.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filterMembers = (ArrayList<ProjectMemberModel>) results.values;
                // Every member left after filtering is checked, which overrides earlier choices in
                // the list.
                if (filterMembers != null && filterMembers.size() > 0) {
                    for (int i = 0; i < filterMembers.size(); i++) {
                        filterMembers.get(i).setChecked(true);
                    }
                }
                FollowerAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Picks the first project of a workspace and that project's first section. It fetches both in
     * the background and attaches the section list to the project so that chooseSection can list
     * it. A workspace whose first project has no sections is treated as having no project.
     */
    private class GetProjectAndSectionFirst extends AsyncTask<Long, Void, Void> {
        UserProjectModel project;
        SectionModel section;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Long... params) {
            long wsID = params[0];
            ReturnResult result = services.GetUserProjectByWorkspace(wsID);
            if (result != null) {
                if (result != null && result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        ArrayList<UserProjectModel> projects = (ArrayList<UserProjectModel>) result.getData();
                        // This local list shadows the projects field, which stays unchanged here.
                        if (projects != null && projects.size() > 0) {
                            this.project = projects.get(0);
                        }
                    }
                }
            }
            // Sections are fetched only for the first project; other projects are never tried.
            if (this.project != null) {
                long id = this.project.getProjectId();
                result = services.GetSectionList(id);
                if (result != null && result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        ArrayList<SectionModel> sections = (ArrayList<SectionModel>) result.getData();
                        if (sections != null && sections.size() > 0) {
                            this.section = sections.get(0);
                            // The section list is attached only when it is non-empty.
                            this.project.setSections(sections);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * With both found, it becomes the current selection, the screen and member lists are
         * reset, and the workspace is saved. Otherwise, a dialog asks the user to create a
         * project, and both OK and cancel broadcast "ACTION_ADD_PROJECT" and close the screen.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loading_progress.setVisibility(View.GONE);
            if (this.project != null && this.section != null) {
                projectSelected = this.project;
                sectionSelected = this.section;
                // Labels and member lists are cleared before initData refills them and starts a
                // fresh GetMembers for the new project.
                txt1.setText("");
                txt2.setText("");
                filterMembers.clear();
                members.clear();
                if (workspaceSelected != null) {
                    txtTitle.setText(workspaceSelected.getWorkspaceName());
                }
                // The workspace is written to its file only here, after a project and section were
                // found.
                MyUtils.writeUserWorkspaceModelToFile(workspaceSelected, context);
                initData();
            } else {
                if (context != null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                            .title(R.string.notify)
                            .content(R.string.team_have_not_project_please_create_project_before_create_task)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    sendBroadcast(new Intent("ACTION_ADD_PROJECT"));
                                    finish();
                                }
                            })
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    sendBroadcast(new Intent("ACTION_ADD_PROJECT"));
                                    finish();
                                }
                            });

                    // The dialog is skipped when the activity is already finishing, such as after
                    // the user closed it during the fetch.
                    if (!MH33_Quick_Task.this.isFinishing()) builder.show();
                }
            }
        }
    }

    /**
     * Shows a month calendar in a dialog, and OK turns the selected day into a date tag prefixed
     * by the character field. calendarView is looked up after the dialog is built and before it is
     * shown, so the OK callback can read the selection.
     */
    private void selectEndDate() {
        MaterialDialog Dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.mh33_quick_task_calendar, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (calendarView != null) {
                            CalendarDay day = calendarView.getSelectedDate();
                            if (day != null) {
                                // Without a selected day, OK changes nothing.
                                String strText = MyUtils.convertDate(day.getCalendar());
                                dueDate = strText;
                                String text = MH33_Quick_Task.this.character + "[" + strText + "]" + " ";
                                stringDueDate = text;
                                String txt = txtInput.getText().toString();
                                if (MyUtils.isHaveDate(txt)) {
                                    String temp_text = MyUtils.replaceDate(txt, "");
                                    txtInput.setText(temp_text);
                                }
                                setInputText(text);
                            }
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).build();
        calendarView = (MaterialCalendarView) Dialog.getCustomView().findViewById(R.id.calendarView);
        Dialog.show();
    }

    /**
     * Opens a date-range picker, seeded with the last range when there is one. OK stores the pair,
     * sets startDate and dueDate from it, and appends a tag showing only the due date. The tag's
     * presence is what makes the OK handler read both dates from selected.
     */
    private void selectRangeDate() {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        builder.setTitleText(R.string.select_range_date);
        if(selected != null) {
            builder.setSelection(selected);
        }
        final MaterialDatePicker picker = builder.build();
        picker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                // The selection is cast to the Pair type the range builder produces.
                selected = (Pair<Long, Long>) selection;
                startDate = MyUtils.convertDate(selected.first.longValue());
                dueDate = MyUtils.convertDate(selected.second.longValue());
                String text = MH33_Quick_Task.this.character + "[" + dueDate + "]" + " ";
                stringDueDate = text;
                String txt = txtInput.getText().toString();
                if (MyUtils.isHaveDate(txt)) {
                    String temp_text = MyUtils.replaceDate(txt, "");
                    txtInput.setText(temp_text);
                }
                setInputText(text);
            }
        });
    }

    /**
     * Runs after each real text change and re-syncs picker state with the tags still in the text.
     * Follower checks follow the "@" names and color checks follow the "#" ids. dueDate is cleared
     * when no date tag is left. Each block runs only while its tag type is present, so removing
     * the last tag leaves its checks as they were.
     */
    private void whenDeleteText() {
        String txt = txtInput.getText().toString();
        MyUtils.isHaveAssignee(txt);
        if (MyUtils.isHaveFollower(txt)) {
            if (followerAdapter != null) {
                // Group 1 holds the name inside the brackets, so "@[Ann] @[Bo]" gives ["Ann",
                // "Bo"]. The list lookup compares with equals, so the match is case-sensitive,
                // unlike the OK handler.
                List<String> list = MyUtils.getList(txt, "@\\[([\\s\\S\\d -_][^\\[]+)\\]", 1);
                for (int i = 0; i < filterMembers.size(); i++) {
                    if (list.contains(filterMembers.get(i).getUserName())) {
                        filterMembers.get(i).setChecked(true);
                    } else {
                        filterMembers.get(i).setChecked(false);
                    }
                }
                followerAdapter.notifyDataSetChanged();
            }
        }
        // Only dueDate is cleared; startDate stays until the OK handler resets both.
        if (!MyUtils.isHaveDate(txt)) {
            dueDate = "";
        }

        if (colorAdapter != null) {
            if (MyUtils.isHaveColorTag(txt)) {
                // Group 1 is the digits of each "#[id]", compared with each label id written as a
                // string, so "#[12]" checks label 12 only.
                List<String> list = MyUtils.getList(txt, "\\#\\[([0-9]+)\\]", 1);
                for (int i = 0; i < colors.size(); i++) {
                    if (list.contains(String.valueOf(colors.get(i).getLabelId()))) {
                        colors.get(i).setChecked(true);
                    } else {
                        colors.get(i).setChecked(false);
                    }
                }
                colorAdapter.notifyDataSetChanged();
            }
        }
    }
}
