/*
 * Builds the task detail screen: it binds the layout, wires listeners and loads the task passed in
 * the launching intent. Most views send clicks to this activity's own onClick, while save, cancel,
 * the link handler, the completion checkbox and the subtask field use their own listeners. The
 * task lives in the shared fields taskSelected (a ProjectTaskModel) and taskModel (a TaskModel),
 * and taskId is recomputed from whichever of them is present. The description is shown as HTML in
 * a web view in read mode, and the save and cancel handlers switch back to read mode by hiding the
 * plain text editor and button row. Views must be found before their listeners are set, and the
 * extras are read only after every view exists, because setUI, initData and reloadData run at that
 * point.
 */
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

/**
 * Implementing the two emoji listener interfaces and View.OnClickListener lets the many views
 * registered with setOnClickListener(this) share a single onClick dispatch in this activity.
 */
public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this activity; onCreate sets it to true before
     * anything else runs.
     */
    public static boolean isExists;
    AlertDialog dialog;
    private AlertDialog.Builder builder;
    private LinearLayout cardPlusMenuButtons;
    private RecyclerView rvAttachFile;
    private MH09_Task_Detail_Comment_Adapter commentAdapter;
    FloatingActionMenu fMenu;
    private SmoothProgressBar loading_progress;
    private LayoutInflater inflater;
    private WebServices services;
    /**
     * Holds this activity so the anonymous listeners below can pass a Context without writing the
     * qualified outer this.
     */
    private AppCompatActivity context = this;
    private SharedPreferences sp;
    private UserModel user;
    /**
     * Filled by the save handler with the trimmed title and description text just before save() is
     * called.
     */
    private String title = "", description = "";

    FrameLayout rootlayout;
    private TextView txtProjectName, txtGroupName;
    private ScrollToTarget scrollToTarget;
    private ArrayList<ProjectMemberModel> memberProject;
    private EditText txtTitle;
    private EditText txtDescription1;
    private MyWebViewLollipop txtDescription2;
    private LinearLayout linear_colors, linearFunction, linearButton, linearFollower, list4;
    private FrameLayout layoutEmoji;
    private ImageView imgOK, imgCommentOK;
    private ImageView imgEdit, imgClear;
    /**
     * Starts empty and is replaced in onCreate with the followers string resource.
     */
    private String follower_array_string = "";
    private Button atSign;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    private LinearLayout list1;
    /**
     * Parallel to viewColor: the loop in onCreate stores the view for idColor[i] at viewColor[i],
     * and viewColor is sized from idColor so the two lengths always match.
     */
    public int[] idColor = {R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6, R.id.color7};
    private View[] viewColor = new View[idColor.length];
    private CheckBox checkBox1;
    private TextView project_name;
    private EmojiconEditText txtComment;
    private ImageView imgEmoji, assignee_icon;
    private TextView due_date_label, txtFollowers;
    private RobotoTextView txtGroup1, txtGroup2, txtGroup3, txtGroup4;
    private RobotoEditText txtSubtaskName;
    private ImageView imgLocation, btnSave, btnCancel, imgBack, imgText, imgCamera, imgImage, imgFile, imgGroup1, imgGroup2, imgGroup3, imgGroup4;
    /**
     * Stays 0 when no user model can be read from file, and that 0 is then passed to the comment
     * adapter.
     */
    private long userId = 0;
    private RecyclerView rvComment;
    private FusedLocationProviderClient mFusedLocationClient;
    private PostUtils postUtils;
    /**
     * Replaced in onCreate by the table that ActionLog().getActions() returns.
     */
    private Hashtable<String, String> actions = new Hashtable<String, String>();
    private TextView txtAssignee, txtAssigneeTitle;
    private ProjectTaskModel taskSelected;
    /**
     * Set first from the TASK_ID extra, then overwritten by the parent id, the task's own id or
     * the TaskModel id, depending on which extras are present.
     */
    private long taskId = 0;
    private UserWorkspaceModel team = null;
    private boolean isFromTimeline = false;
    private int imageSize;
    /**
     * The defaults of 300 and 200 are kept only until onCreate reads the map_width and map_height
     * dimension resources.
     */
    private int mapWidth = 300, mapHeight = 200;
    private String map_api_key = "";

    /**
     * Starts empty; the completion checkbox asks for confirmation only when this list is non-empty
     * and not every subtask is completed.
     */
    private ArrayList<TaskModel> subtasks = new ArrayList<>();

    private TaskModel taskModel;
    private ArrayList<Long> followers;
    private boolean isClickLink;
    private boolean isFromDeeplink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isExists = true;
        // The soft input mode is set before the content view is inflated, so the keyboard stays
        // hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh09_task_detail_new);
        ButterKnife.bind(this);
        getWidthHeightScreen(context);
        registerReceiver();
        postUtils = new PostUtils(this);
        // The permission request is made only when the storage write check fails, and onCreate
        // goes on without waiting for the user's answer.
        if (!isCanWriteStorage()) {
            requestPermission();
        }
        map_api_key = getString(R.string.GOOGLE_MAPS_ANDROID_API_KEY);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        initLocation();
        actions = new ActionLog().getActions();
        imageSize = getResources().getDimensionPixelSize(R.dimen.size_take_picture_default);
        mapWidth = getResources().getDimensionPixelSize(R.dimen.map_width);
        mapHeight = getResources().getDimensionPixelSize(R.dimen.map_height);
        services = new WebServices(this);
        user = MyUtils.getUserModelFromFile(context);
        // finish() does not return from onCreate, so with no user the rest of the setup still runs
        // and userId stays 0.
        if (user != null) {
            userId = user.getUserId();
        } else {
            finish();
        }
        sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        inflater = getLayoutInflater();
        txtProjectName = (TextView) findViewById(R.id.txtProjectName);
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
        // JavaScript and a UTF-8 default encoding are enabled for the description HTML that
        // showWebview renders into this view.
        txtDescription2.getSettings().setJavaScriptEnabled(true);
        txtDescription2.getSettings().setDefaultTextEncodingName("utf-8");
        txtDescription2.setWebViewClient(new WebViewClient() {
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 // On a link tap it records isClickLink, passes the
                                                 // URL to whenClickLink and redraws the description
                                                 // from taskSelected; returning false lets the web
                                                 // view go on and load the URL itself.
                                                 isClickLink = true;
                                                 whenClickLink(url);
                                                 showWebview(taskSelected);
                                                 return false;
                                             }
                                         }

        );
        txtDescription2.setWebChromeClient(new WebChromeClient());
        // The screen opens in read mode: the save and cancel row and the editable description are
        // hidden, and only the rendered description is shown.
        linearButton.setVisibility(View.GONE);
        txtDescription1.setVisibility(View.GONE);
        txtDescription2.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // After the keyboard is hidden, nothing changes unless there is a connection. A
                // title that trims to empty, such as "   ", fails the check below, so the user
                // gets a toast, focus returns to the title and save() is not called.
                MyUtils.hideKeyboard(txtDescription1, context);
                if (MyUtils.checkInternetConnection(context)) {
                    title = txtTitle.getText().toString().trim();
                    description = txtDescription1.getText().toString().trim();
                    if (!title.equals("")) {
                        // Both models get the edited text when they exist so they stay in step,
                        // but only taskSelected is re-rendered into the web view.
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

                        // An empty description leaves the web view's visibility as it was before
                        // editing.
                        if (!TextUtils.isEmpty(description)) {
                            txtDescription2.setVisibility(View.VISIBLE);
                        }
                        // Both fields are disabled again before save() is called, which returns
                        // the screen to read mode.
                        txtTitle.setEnabled(false);
                        txtDescription1.setEnabled(false);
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
        // Cancel discards the edits by reloading the title and description from taskSelected and
        // returns to read mode without calling save().
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                MyUtils.hideKeyboard(context);
                MyUtils.hideKeyboard(txtTitle, context);
                MyUtils.hideKeyboard(txtDescription1, context);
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
        // The checkbox and the due date label start disabled.
        checkBox1.setEnabled(false);
        project_name = (TextView) findViewById(R.id.project_name);
        due_date_label = (TextView) findViewById(R.id.due_date_label);
        due_date_label.setEnabled(false);
        assignee_icon = (ImageView) findViewById(R.id.assignee_icon);
        txtAssignee = (TextView) findViewById(R.id.txtAssignee);
        txtAssigneeTitle = (TextView) findViewById(R.id.txtAssigneeTitle);
        // Tapping the assignee title forwards a click to txtAssignee, which reaches this
        // activity's onClick because txtAssignee is registered further down in onCreate, before
        // any click can arrive.
        txtAssigneeTitle.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    txtAssignee.performClick();
                                                }
                                            }

        );
        scrollView = (NestedScrollView) findViewById(R.id.scrollView1);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgEdit = (ImageView) findViewById(R.id.imgEdit);
        linearFollower = (LinearLayout) findViewById(R.id.linearFollowers);
        txtFollowers = (TextView) findViewById(R.id.txtFollowers);
        list1 = (LinearLayout) findViewById(R.id.list1);
        rvComment = (RecyclerView) findViewById(R.id.rvComment);
        list4 = (LinearLayout) findViewById(R.id.list4);
        list4.setVisibility(View.GONE);
        rvAttachFile = (RecyclerView) findViewById(R.id.rvFiles);
        // Each RecyclerView gets its own LinearLayoutManager because RecyclerView rejects a layout
        // manager that is already attached to another list.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
        rvAttachFile.setItemAnimator(new DefaultItemAnimator());
        rvAttachFile.setLayoutManager(layoutManager1);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
        rvComment.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off so the comment list moves with the enclosing
        // NestedScrollView instead of scrolling on its own.
        rvComment.setNestedScrollingEnabled(false);
        rvComment.setHasFixedSize(false);
        rvComment.setLayoutManager(layoutManager2);
        // The adapter starts with an empty list and receives userId, so it has to be created after
        // the user model has been read above.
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

        // Looks up each color swatch view in the same order as idColor.
        for (int i = 0; i < idColor.length; i++) {
            viewColor[i] = findViewById(idColor[i]);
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
        // The OK and clear buttons stay hidden until the subtask text watcher shows them.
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
        team = MyUtils.getUserWorkspaceModelFromFile(context);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // TASK_ID defaults to 0, and the scroll target is read only when a positive id was
                // passed.
                taskId = extras.getLong("TASK_ID", 0);
                if (taskId > 0)
                    scrollToTarget = extras.getParcelable("SCROLL_TO_TARGET");
                taskModel = (TaskModel) extras.getSerializable("TASK_MODEL");
                isFromTimeline = extras.getBoolean("IS_FROM_TIMELINE", false);
                isFromDeeplink = extras.getBoolean("IS_FROM_DEEP_LINK", false);
                taskSelected = (ProjectTaskModel) extras.getSerializable("PROJECT_TASK_MODEL");
                memberProject = (ArrayList<ProjectMemberModel>) extras.getSerializable("LIST_PROJECT_MEMBER_MODEL");
                // Called once memberProject has been read from the extras.
                findAssignee();
                // For a subtask the screen loads its parent: a ProjectTaskModel whose parent id is
                // 12 sets taskId to 12, otherwise taskId is the task's own id.
                if (taskSelected != null) {
                    getListMember(taskSelected.getProjectId());
                    // A subtask opens its parent task
                    if (taskSelected.getParentTaskId() > 0) {
                        taskId = taskSelected.getParentTaskId();
                    } else {
                        taskId = taskSelected.getTaskId();
                    }
                    setUI(taskSelected, true);
                }
                // When a TaskModel is present it wins: its id replaces any taskId set above and
                // initData fills the screen. For example, a parent id of 12 and a TaskModel id of
                // 40 end with taskId 40. Without a TaskModel, reloadData runs.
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
        // Both calendars passed to the date dialog start at the current time.
        initDateDialog(Calendar.getInstance(), Calendar.getInstance());
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Checking the box with subtasks present and not all of them completed asks for
                // confirmation first. Agree calls setTaskParentCompleted(true); No unchecks the
                // box, which fires this listener again with false and so calls
                // setTaskParentCompleted(false). Unchecking, or checking with no subtasks or all
                // of them completed, calls it directly.
                if (isChecked) {
                    if (subtasks != null && subtasks.size() > 0) {
                        if (isAllSubtaskCompleted()) {
                            setTaskParentCompleted(isChecked);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.confirm_completed_all_subtask);
                            // The dialog cannot be dismissed with back or an outside tap, so the
                            // user has to pick one of the two buttons.
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.agree,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                final DialogInterface dialog,
                                                int arg1) {
                                            dialog.dismiss();
                                            setTaskParentCompleted(isChecked);
                                        }
                                    });
                            builder.setNegativeButton(R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            checkBox1.setChecked(false);
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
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

            // These belong to this watcher instance: oldValue captures the field's text only
            // before the first edit, and later edits leave it alone.
            boolean isFirst = true;
            String oldValue = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // beforeTextChanged shows OK and clear on every edit, and this hides them again
                // when an edit leaves the field empty. Deleting the last character therefore shows
                // them and then hides them within the same change.
                if (s.length() == 0) {
                    imgOK.setVisibility(View.GONE);
                    imgClear.setVisibility(View.GONE);
                    fMenu.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (isFirst) {
                    oldValue = s.toString();
                    isFirst = false;
                }
                // Focus is requested before each change so the subtask field keeps the keyboard
                // while it is being typed in.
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

        // Touching the content while the comment box is focused hides the keyboard and emoji panel
        scrollView.setOnTouchListener(new android.view.View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
                // The comment box gives up focus, and the keyboard and emoji panel are hidden,
                // only for touches whose y is at least 72 pixels. Returning false still lets the
                // scroll view handle the touch.
                if (txtComment.isFocused() && me.getY() >= 72) {
                    txtComment.clearFocus();
                    MyUtils.hideKeyboard(context);
                    layoutEmoji.setVisibility(View.GONE);
                }
                return false;
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });

        // The reply UI is reset with null as the last setup step, after the comment box and emoji
        // panel exist.
        setReplyUI(null);
    }

}
