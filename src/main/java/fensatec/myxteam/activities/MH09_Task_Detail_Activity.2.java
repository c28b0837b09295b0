package fensatec.myxteam.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.ButterKnife;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.objects.notify.ScrollToTarget;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.sas.PostUtils;
import fensatec.myxteam.utils.ActionLog;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.MyWebViewLollipop;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class MH09_Task_Detail_Activity extends AppCompatActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        View.OnClickListener {

    public static boolean isExists = false;
    AlertDialog dialog;
    TinyDB db;
    FloatingActionMenu fMenu;
    private AppCompatActivity context = this;
    private ScrollToTarget scrollToTarget;
    private WebServices services;
    private SharedPreferences sp;
    private AlertDialog.Builder builder;
    private String title = "", description = "";
    private String follower_array_string = "";
    private TextView project_name, txtGroupName, due_date_label, txtProjectName, txtFollowers, txtAssignee, txtAssigneeTitle;
    private FusedLocationProviderClient mFusedLocationClient;
    private CheckBox checkBox1;
    private LinearLayout list4, linearButton, linearFollower, cardPlusMenuButtons, list1, linearFunction, linear_colors;
    private EmojiconEditText txtComment;
    private EditText txtTitle;
    private EditText txtDescription1;
    private LayoutInflater inflater;
    private ImageView imgBack, imgCommentOK, imgEmoji, imgEdit, assignee_icon, btnSave,
            btnCancel, imgOK, imgClear, imgLocation, imgText, imgCamera, imgImage, imgFile,
            imgGroup1, imgGroup2, imgGroup3, imgGroup4;
    private RobotoEditText txtSubtaskName;
    private RobotoTextView txtGroup1, txtGroup2, txtGroup3, txtGroup4;
    private RecyclerView rvAttachFile;
    private RecyclerView rvComment;
    private NestedScrollView scrollView;
    private SmoothProgressBar loading_progress;
    private UserModel user;
    private PostUtils postUtils;
    private long userId = 0;
    private long taskId = 0;
    private Hashtable<String, String> actions = new Hashtable<>();
    private Button atSign;
    private UserWorkspaceModel team = null;
    /**
     * viewColor is sized from idColor, so the two arrays always match in length. Each view is
     * looked up by the same index in the loop further down.
     */
    public int idColor[] = {R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6,
            R.id.color7};
    private View viewColor[] = new View[idColor.length];
    private boolean isFromTimeline = false, isFromDeeplink;
    private ProgressBar progressBar;
    /**
     * These defaults are replaced in onCreate by the map_width and map_height dimension resources.
     */
    private int mapWidth = 300, mapHeight = 200;
    private String map_api_key = "";
    private ArrayList<TaskModel> subtasks = new ArrayList<>();
    private TaskModel taskModel;
    private ProjectTaskModel taskSelected;
    private int imageSize;
    private ArrayList<Long> followers;
    private ArrayList<ProjectMemberModel> memberProject;
    private MH09_Task_Detail_Comment_Adapter commentAdapter;
    private FrameLayout layoutEmoji, rootlayout;
    private MyWebViewLollipop txtDescription2;
    private boolean isClickLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true even if later setup fails or the
        // activity finishes early; nothing in this method resets it.
        isExists = true;
        // The soft input mode is applied before the content view is set, so the keyboard stays
        // hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh09_task_detail_new);

        ButterKnife.bind(this);
        db = new TinyDB(this);
        getWidthHeightScreen(context);

        registerReceiver();
        postUtils = new PostUtils(this);
        // The storage permission is requested only when it is not already granted. Setup continues
        // without waiting for the result.
        if (!isCanWriteStorage()) {
            requestPermission();
        }

        map_api_key = getString(R.string.GOOGLE_MAPS_ANDROID_API_KEY);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        initLocation();

        // The actions table built at the field is replaced here by the one from ActionLog.
        actions = new ActionLog().getActions();
        imageSize = getResources().getDimensionPixelSize(R.dimen.size_take_picture_default);
        mapWidth = getResources().getDimensionPixelSize(R.dimen.map_width);
        mapHeight = getResources().getDimensionPixelSize(R.dimen.map_height);
        services = new WebServices(this);
        user = MyUtils.getUserModelFromFile(this.context);
        // finish() does not end onCreate. Without a stored user, the rest of the setup still runs
        // with userId left at 0.
        if (user != null) {
            userId = user.getUserId();
        } else {
            finish();
        }
        sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        inflater = this.getLayoutInflater();

        txtProjectName = (TextView) findViewById(R.id.txtProjectName);
        // The project and group names start invisible rather than gone, so they keep their space
        // in the layout until filled.
        txtProjectName.setVisibility(View.INVISIBLE);
        txtGroupName = (TextView) findViewById(R.id.txtGroupName);
        txtGroupName.setVisibility(View.INVISIBLE);

        rootlayout = (FrameLayout) findViewById(R.id.rootlayout);

        progressBar = (ProgressBar) findViewById(R.id.progressBarFirst);
        loading_progress = (SmoothProgressBar) findViewById(R.id.loading_progress);
        cardPlusMenuButtons = (LinearLayout) findViewById(R.id.cardPlusMenuButtons);
        linear_colors = (LinearLayout) findViewById(R.id.linear_colors);
        linearFunction = (LinearLayout) findViewById(R.id.linearFunction);
        atSign = (Button) findViewById(R.id.atSign);
        imgLocation = (ImageView) findViewById(R.id.imgLocation);
        imgText = (ImageView) findViewById(R.id.imgText);
        imgCamera = (ImageView) findViewById(R.id.imgCamera);
        imgImage = (ImageView) findViewById(R.id.imgImage);
        imgFile = (ImageView) findViewById(R.id.imgFile);
        imgGroup1 = (ImageView) findViewById(R.id.imageView1);
        imgGroup2 = (ImageView) findViewById(R.id.imageView2);
        imgGroup3 = (ImageView) findViewById(R.id.imageView3);
        imgGroup4 = (ImageView) findViewById(R.id.imageView4);
        initColor();
        initMenuClick();
        registerKeyboardShowHide();
        follower_array_string = getResources().getString(R.string.followers);

        linearButton = (LinearLayout) findViewById(R.id.linearButton);

        btnSave = (ImageView) findViewById(R.id.imgSave);
        btnCancel = (ImageView) findViewById(R.id.imgCancel);
        txtTitle = (EditText) findViewById(R.id.txtTitle);
        txtDescription1 = (EditText) findViewById(R.id.txtDescription1);
        txtDescription2 = (MyWebViewLollipop) findViewById(R.id.txtDescription2);
        // JavaScript is enabled on the description view, so scripts inside the rendered
        // description will run.
        txtDescription2.getSettings().setJavaScriptEnabled(true);
        txtDescription2.getSettings().setDefaultTextEncodingName("utf-8");
        // Any link tapped in the rendered description is reported to whenClickLink, and the
        // current task is redrawn. Returning false lets the WebView load the URL itself.
        txtDescription2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                isClickLink = true;
                whenClickLink(url);
                showWebview(taskSelected);
                return false;
            }
        });
        txtDescription2.setWebChromeClient(new WebChromeClient());

        // The screen opens in read mode. The editor buttons and the plain text description are
        // hidden, and the rendered description is shown.
        linearButton.setVisibility(View.GONE);
        txtDescription1.setVisibility(View.GONE);
        txtDescription2.setVisibility(View.VISIBLE);

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyUtils.hideKeyboard(txtDescription1, context);
                if (MyUtils.checkInternetConnection(context)) {
                    // The title and description are trimmed before the check, so a title of only
                    // spaces counts as empty and is rejected.
                    title = txtTitle.getText().toString().trim();
                    description = txtDescription1.getText().toString().trim();
                    if (!title.equals("")) {
                        // Both models are updated when present, so whichever one the screen was
                        // opened with reflects the edit. Only taskSelected is re-rendered into the
                        // WebView.
                        if (taskModel != null) {
                            taskModel.setDescription(description);
                            taskModel.setTaskName(title);
                        }
                        if (taskSelected != null) {
                            taskSelected.setDescription(description);
                            taskSelected.setTaskName(title);
                            showWebview(taskSelected);
                        }
                        imgEdit.setVisibility(View.VISIBLE);
                        linearButton.setVisibility(View.GONE);
                        txtDescription1.setVisibility(View.GONE);
                        // The rendered description is shown again only when there is text. An
                        // empty description leaves the WebView in whatever visibility it already
                        // had.
                        if (!TextUtils.isEmpty(description)) {
                            txtDescription2.setVisibility(View.VISIBLE);
                        }
                        txtTitle.setEnabled(false);
                        txtDescription1.setEnabled(false);
                        // The fields are locked and the view returns to read mode before save()
                        // runs, so a slow save does not leave the editor open.
                        save();
                    } else {
                        MyUtils.showToast(context, getResources().getString(R.string.vui_long_nhap_day_du_thong_tin));
                        txtTitle.requestFocus();
                    }
                } else {
                    MyUtils.showThongBao(context);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyUtils.hideKeyboard(context);
                MyUtils.hideKeyboard(txtTitle, context);
                MyUtils.hideKeyboard(txtDescription1, context);
                // Cancel restores both fields from taskSelected, so this path depends on
                // taskSelected having been set from the intent.
                txtTitle.setText(taskSelected.getTaskName());
                txtDescription1.setText(taskSelected.getDescription());

                imgEdit.setVisibility(View.VISIBLE);
                linearButton.setVisibility(View.GONE);
                txtDescription1.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(taskSelected.getDescription())) {
                    txtDescription2.setVisibility(View.VISIBLE);
                }
                txtTitle.setEnabled(false);
                txtDescription1.setEnabled(false);
            }
        });

        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        // The completion checkbox and due date label start disabled. The listener attached below
        // reacts to any state change made while loading.
        checkBox1.setEnabled(false);
        project_name = (TextView) findViewById(R.id.project_name);
        due_date_label = (TextView) findViewById(R.id.due_date_label);
        due_date_label.setEnabled(false);
        assignee_icon = (ImageView) findViewById(R.id.assignee_icon);
        txtAssignee = (TextView) findViewById(R.id.txtAssignee);
        txtAssigneeTitle = (TextView) findViewById(R.id.txtAssigneeTitle);
        txtAssigneeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAssignee.performClick();
            }
        });
        scrollView = (NestedScrollView) findViewById(R.id.scrollView1);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        // imgEdit is assigned only here, after the save and cancel listeners are created. Those
        // listeners run on click, by which time this assignment has happened.
        imgEdit = (ImageView) findViewById(R.id.imgEdit);
        linearFollower = (LinearLayout) findViewById(R.id.linearFollowers);
        txtFollowers = (TextView) findViewById(R.id.txtFollowers);
        list1 = (LinearLayout) findViewById(R.id.list1);
        rvComment = (RecyclerView) findViewById(R.id.rvComment);
        list4 = (LinearLayout) findViewById(R.id.list4);
        list4.setVisibility(View.GONE);
        rvAttachFile = (RecyclerView) findViewById(R.id.rvFiles);

        LinearLayoutManager manageAttachFile = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvAttachFile.setItemAnimator(new DefaultItemAnimator());
        rvAttachFile.setLayoutManager(manageAttachFile);

        LinearLayoutManager manageComment = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvComment.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is off, so the comment list is laid out in full inside the outer
        // NestedScrollView, which does the scrolling instead of the list.
        rvComment.setNestedScrollingEnabled(false);
        rvComment.setHasFixedSize(false);
        rvComment.setLayoutManager(manageComment);
        // The adapter receives userId at construction, so it must be built after userId is read
        // from the stored user. It starts with an empty list.
        commentAdapter = new MH09_Task_Detail_Comment_Adapter(context, new ArrayList<>(), userId);
        commentAdapter.shouldShowHeadersForEmptySections(true);
        rvComment.setAdapter(commentAdapter);

        imgOK = (ImageView) findViewById(R.id.imgOK);
        imgClear = (ImageView) findViewById(R.id.imgClear);
        txtSubtaskName = (RobotoEditText) findViewById(R.id.txtSubtaskName);
        imgCommentOK = (ImageView) findViewById(R.id.imgCommentOK);
        imgEmoji = (ImageView) findViewById(R.id.imgEmoji);
        txtComment = (EmojiconEditText) findViewById(R.id.txtComment);
        txtGroup1 = (RobotoTextView) findViewById(R.id.txtGroup1);
        txtGroup2 = (RobotoTextView) findViewById(R.id.txtGroup2);
        txtGroup3 = (RobotoTextView) findViewById(R.id.txtGroup3);
        txtGroup4 = (RobotoTextView) findViewById(R.id.txtGroup4);
        txtGroup1.setOnClickListener(this);
        txtGroup2.setOnClickListener(this);
        txtGroup3.setOnClickListener(this);
        txtGroup4.setOnClickListener(this);
        // Each color view is found by the same index as its id, so the order of viewColor follows
        // idColor.
        for (int i = 0; i < idColor.length; i++) {
            viewColor[i] = this.findViewById(idColor[i]);
        }

        imgBack.setOnClickListener(this);
        imgEdit.setOnClickListener(this);
        due_date_label.setOnClickListener(this);
        linearFollower.setOnClickListener(this);
        txtFollowers.setOnClickListener(this);
        assignee_icon.setOnClickListener(this);
        txtAssignee.setOnClickListener(this);
        imgOK.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        // The subtask confirm and clear buttons stay hidden until text is entered in the subtask
        // field.
        imgOK.setVisibility(View.GONE);
        imgClear.setVisibility(View.GONE);
        imgCommentOK.setOnClickListener(this);
        imgEmoji.setOnClickListener(this);
        imgText.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgImage.setOnClickListener(this);
        imgFile.setOnClickListener(this);
        atSign.setOnClickListener(this);
        imgLocation.setOnClickListener(this);

        team = MyUtils.getUserWorkspaceModelFromFile(this);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // SCROLL_TO_TARGET is read only when a positive TASK_ID was passed; otherwise
                // scrollToTarget stays null.
                taskId = bundle.getLong("TASK_ID", 0);
                if (taskId > 0)
                    scrollToTarget = bundle.getParcelable("SCROLL_TO_TARGET");

                taskModel = (TaskModel) bundle.getSerializable("TASK_MODEL");
                isFromTimeline = bundle.getBoolean("IS_FROM_TIMELINE", false);
                isFromDeeplink = bundle.getBoolean("IS_FROM_DEEP_LINK", false);

                taskSelected = (ProjectTaskModel) bundle.getSerializable("PROJECT_TASK_MODEL");
                memberProject = (ArrayList<ProjectMemberModel>) bundle.getSerializable("LIST_PROJECT_MEMBER_MODEL");

                // taskId is decided in order. First comes the TASK_ID extra. A ProjectTaskModel
                // overrides it with its parent task id when that id is positive, or else its own
                // id. A TaskModel, if present, overrides both.
                findAssignee();
                if (taskSelected != null) {
                    getListMember(taskSelected.getProjectId());
                    if (taskSelected.getParentTaskId() > 0) {
                        taskId = taskSelected.getParentTaskId();
                    } else {
                        taskId = taskSelected.getTaskId();
                    }
                    setUI(taskSelected, true);
                }

                // Without a TaskModel the data is fetched through reloadData instead of initData.
                // This also happens when only a ProjectTaskModel was passed, after setUI has
                // already drawn it.
                if (taskModel != null) {
                    getListMember(taskModel.getProjectId());
                    taskId = taskModel.getTaskId();
                    initData(taskModel);
                } else {
                    reloadData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both dialog calendars start at the current time.
        initDateDialog(Calendar.getInstance(), Calendar.getInstance());

        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Unchecking is always sent straight through. Checking goes straight through only
                // when there are no subtasks or every subtask is already completed. Otherwise the
                // user must confirm.
                if (isChecked) {
                    if (subtasks != null && subtasks.size() > 0) {
                        if (isAllSubtaskCompleted()) {
                            setTaskParentCompleted(isChecked);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.confirm_completed_all_subtask);
                            // Not cancelable, so the user must pick agree or no, and the checkbox
                            // cannot stay checked without a decision.
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                    setTaskParentCompleted(isChecked);
                                }
                            });

                            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Resetting the box fires this listener again with isChecked
                                    // false, which calls setTaskParentCompleted(false).
                                    checkBox1.setChecked(false);
                                }
                            });
                            builder.create().show();
                        }
                    } else {
                        setTaskParentCompleted(isChecked);
                    }
                } else {
                    setTaskParentCompleted(isChecked);
                }
            }

        });

        txtSubtaskName.addTextChangedListener(new TextWatcher() {
            // oldValue holds the text from before the first edit only. isFirst stops later edits
            // from overwriting it.
            String oldValue = "";
            boolean isFirst = true;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {
                    imgOK.setVisibility(View.GONE);
                    imgClear.setVisibility(View.GONE);
                    fMenu.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // beforeTextChanged runs before onTextChanged for every edit. The buttons are
                // shown here first, then hidden again in onTextChanged if the edit left the field
                // empty. Clearing the text therefore restores the menu.
                if (isFirst) {
                    oldValue = s.toString();
                    isFirst = false;
                }
                // Focus is requested on every edit, including text set from code, so programmatic
                // changes also move focus to the subtask field.
                txtSubtaskName.requestFocus();
                imgOK.setVisibility(View.VISIBLE);
                imgClear.setVisibility(View.VISIBLE);
                fMenu.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                txtSubtaskName.requestFocus();
            }
        });

        layoutEmoji = (FrameLayout) findViewById(R.id.emojicons);
        setEmojiconFragment(false);
        setupMention();

        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching below the top bar closes the comment input and the emoji panel
                if (txtComment.isFocused() && event.getY() >= 72) {
                    txtComment.clearFocus();
                    MyUtils.hideKeyboard(context);
                    layoutEmoji.setVisibility(View.GONE);
                }
                // Returning false keeps the touch unconsumed, so the scroll view still scrolls
                // normally after the comment input is closed.
                return false;
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });
        // The reply area starts with no target.
        setReplyUI(null);
    }
}
