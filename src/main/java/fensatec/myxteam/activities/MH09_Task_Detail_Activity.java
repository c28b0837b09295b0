package fensatec.myxteam.activities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.objects.CorpConfig;
import fensatec.myxteam.objects.LabelColorModel;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.notify.ScrollToTarget;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.objects.task.TaskLogModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.reminder.TaskReminderSettingModel;
import fensatec.myxteam.sas.PostUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.views.MySpinner;
import fensatec.myxteam.views.MyWebViewLollipop;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class MH09_Task_Detail_Activity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
View.OnClickListener{
    private AppCompatActivity context = this;
    private WebServices services;
    private ImageView btnCancel;
    private ImageView btnSave;
    private EditText txtTitle;
    private TextView txtDescription;
    private String title = "";
    private String description = "";
    private String follower_array_string = "";
    private ProgressBar progressBar;
    private long userId = 0;
    TinyDB db;

    private RecyclerView rvComment, rvAttachFile;
    private EmojiconEditText txtComment;
    private boolean isFromTimeline = false;
    private FrameLayout layoutEmoji;
    public int[] idColor = {R.id.color1, R.id.color2, R.id.color3, R.id.color4,
            R.id.color5, R.id.color6, R.id.color7};
    ArrayList<String> currentPaths = new ArrayList<>();
    boolean isHD = false;
    String mCurrentPhotoPath = "";
    /**
     * Static, so this list is shared by every instance of the activity and outlives any single
     * screen.
     */
    private static ArrayList<TaskFollowerModel> mentionUsers = new ArrayList<>();
    private ProjectTaskModel taskSelected;
    private ProjectMemberModel assignee = null;

    // views in screen1
    private TextView txtProjectName, txtAssignee, txtGroupName, txtFollowers, txtAssigneeTitle, project_name;
    private ImageView imgEdit, imgOK, assignee_icon;
    @BindView(R.id.btnShow)
    Button btnShow;
    private CheckBox checkBox1;
    private Button atSign;
    private EditText txtDescription1;
    private MyWebViewLollipop txtDescription2;


    /**
     * Request codes for results returned to this screen. Each value must stay distinct from the
     * others so a result can be matched to its request.
     */
    public static final int CHOOSE_ASSIGNEE = 1;
    public static final int CHOOSE_PROJECT = 2;
    public static final int CHOOSE_DUE_DATE = 3;
    public static final int CHOOSE_FOLLOWERS = 4;
    public static final int UPDATE_SUB_TASK = 5;
    public static final int TAKE_PICTURE = 6;
    public static final int CHOOSE_FILE = 7;
    public static final int GOOGLE_DRIVE = 8;

    public static final String ACTION_UPDATE_COMMENT = "ACTION_UPDATE_COMMENT";
    public static final String ACTION_REPLY_COMMENT = "ACTION_REPLY_COMMENT";
    public static final String ACTION_SELECT_COMMENT = "ACTION_SELECT_COMMENT";
    public static final String ACTION_DELETE_FILE_SELECTED = "ACTION_DELETE_FILE_SELECTED";
    public static final String ACTION_SET_COVER = "ACTION_SET_COVER";
    public static final String ACTION_DELETE_COVER = "ACTION_DELETE_COVER";
    public static final String ACTION_RELOAD_DATA_TASK = "ACTION_RELOAD_DATA_TASK";
    public static final String ACTION_DELETE_PARENT_TASK = "DELETE_PARENT_TASK";
    public static final String ACTION_DELETE_ATTACH_FILE = "ACTION_DELETE_ATTACH_FILE";
    public static final String ACTION_REQUEST_PERMISSION = "ACTION_REQUEST_PERMISSION";
    public static final String ACTION_UDPATE_SUB_TASK = "ACTION_UDPATE_SUB_TASK";
    public static final String ACTION_CLICK_MENTION_LINK = "ACTION_CLICK_MENTION_LINK";
    public static final String ACTION_FINISH = "ACTION_FINISH_MH09_Task_Detail_Activity";

    /**
     * Parallel to icons: the entry at each index pairs a label with the icon at the same index, so
     * both arrays must keep the same length and order.
     */
    private int[] functions = {R.string.take_picture, R.string.attach_file, R.string.google_drive};
    private int[] icons = {R.drawable.ic_camera, R.drawable.ic_attachment_plus, R.drawable.drive_small};

    private UserModel user;
    private ProgressDialog dialogSearch;

    private RobotoEditText txtSubtaskName;
    private UserWorkspaceModel team = null;

    private AddCommentTask addCommentTask;
    private CheckPermissionTask checkPermissionTask;

    private boolean isCanDelete = false;
    private String subTaskName = "";
    private String comment = "";

    private static final int REQUEST_CODE_ASK_PERMISSIONS_LOCATION = 222;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_STORAGE = 111;
    private static final int REQUEST_CODE_PICK_PICTURE = 222;


    private CreateSubTask createSubTask;
    private long taskId = 0;
    private long taskIdReminder = 0;
    private String taskNameReminder = "";
    private TaskReminderSettingModel reminderModel;
    private DeleteTask deleteTask;
    private UpdateTask updateTask;
    private DownloadGoogleDriveTask downloadGoogleDriveTask;
    private AttachFileTask attachFileTask;
    private SetCoverTask setCoverTask;
    private DeleteCoverTask deleteCoverTask;
    private DeleteFileTask deleteFileTask;
    private GetMembers getMembers;
    private GetCommentTask getCommentTask;
    private InitTask initTask;

    private Hashtable<String, String> actions = new Hashtable<>();
    private PostUtils postUtils;
    private TextView txtLoopDescription;
    private Calendar startDayCalendar;
    private int day, month, year, hour, minute;
    private TextView txtLoopDate;
    private AlertDialog alert1, alertDialog;
    AlertDialog dialogLoop;
    private MySpinner spinner1, spinnerLoop, spinnerType, spinner2;
    private Date startDay, endDay, endDate, reminderDate;
    private boolean isHaveComment = false;

    private long assigneeId = 0;

    private MH09_Task_Detail_Comment_Adapter commentAdapter;
    private MH09_Task_Detail_Attach_Files_Adapter adapterAttachFiles;
    private SubTaskAdapter subTaskAdapter;
    private ArrayList<TaskModel> subtasks = new ArrayList<>();
    private ArrayList<TaskLogModel> logs = new ArrayList<>();
    private LinearLayout linearFollower;

    private LinearLayout list1, list4;
    private ImageView imgGroup1, imgGroup2, imgGroup3, imgGroup4;
    private RobotoTextView txtGroup1, txtGroup2, txtGroup3, txtGroup4;

    private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<>();

    private int mapWidth = 300;
    private int mapHeight = 200;
    private String map_api_key = "";

    private SharedPreferences sp;
    private boolean isDeleteParentTask = false;
    private boolean isEdit = false;
    private Runnable callback;

    private int roleProject, roleTask, roleTeam;
    private boolean isCanEdit = false;

    private CorpConfig corpConfig;
    private boolean isProjectPublic = false;
    private TaskModel taskModel = null;
    private String stringDescription = "";
    private BroadcastReceiver receiver;


    private NestedScrollView scrollView;

    private LinearLayout linearButton;

    private LinearLayout linearFunction;

    private ImageView imgEmoji;
    private ImageView imgFile;
    private ImageView imgImage;
    private ImageView imgCamera;
    private ImageView imgClear;
    private ImageView imgLocation;
    private SmoothProgressBar loading_progress;
    FrameLayout rootlayout;
    @BindView(R.id.imgReplyClose)
    ImageView imgReplyClose;
    private ImageView imgCommentOK;
    @BindView(R.id.txtReply1)
    TextView txtReply1;
    @BindView(R.id.txtReply2)
    TextView txtReply2;
    TaskCommentModel replyToComment;
    @BindView(R.id.relativeRely)
    RelativeLayout relativeRely;


    private ImageView imgBack;
    private TextView txtBack;
    private TextView txt1, txt2, txt3;


    private TextView due_date_label;

    // Menu Button
    FloatingActionMenu fMenu;
    FloatingActionButton btn0;
    FloatingActionButton btn1;
    FloatingActionButton btn2;
    FloatingActionButton btn3;
    FloatingActionButton btn4;
    FloatingActionButton btn5;
    FloatingActionButton btn6;
    FloatingActionButton btn7;
    FloatingActionButton btn8;
    FloatingActionButton btn9;
    private LinearLayout cardPlusMenuButtons;

    // Color
    private LinearLayout linear_colors;
    private int imageSize = 500;
    /**
     * Sixteen text ids, looked up in this order.
     */
    private int[] ids = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7,
            R.id.txt8, R.id.txt9, R.id.txt10, R.id.txt11, R.id.txt12, R.id.txt13, R.id.txt14, R.id.txt15,
            R.id.txt16,};
    ArrayList<LabelColorModel> colors;
    private TextView[] txts;
    /**
     * Sized from idColor, so it holds one view per color slot (seven). Adding an id to idColor
     * grows this array with it.
     */
    private View[] viewColor = new View[idColor.length];
    private ArrayList<Integer> colorSelected = new ArrayList<>();
    private String oldContent = "";
    private ArrayList<Long> followers = new ArrayList<>();
    private ArrayList<TaskFollowerModel> listFollowers = new ArrayList<>();

    // Loop Setting
    private int dayOfWeek = 1;
    private boolean isInitialDate = false, isInitialTime = false;
    private boolean isInitialRepeate = false;
    TextView txtReminder;
    AlertDialog dialog;
    private CheckBox cb1, cb2;
    private MaterialDialog materialDialog = null;
    LinearLayout linearReminder;
    private ArrayList<ProjectMemberModel> memberProject = new ArrayList<>();

    /**
     * Built once, when the activity is constructed, from the external storage root.
     */
    private String storedPath = Environment.getExternalStorageDirectory().getPath().toString() + "/images";

    private int widthScreen = 0, heightScreen = 0;

    // click trong comment
    private boolean isClickLink = false;
    private int positionTextFrom = 0;
    private int positionTextTo = 0;
    private int positionDateFrom = 3;
    private int positionDateTo = 3;
    private boolean isFirst1 = false;
    private boolean isFirst2 = false;
    private boolean isNoSelect = false;

    // reminder
    private String startDateString = "";
    private String dueDateString = "";
    private long startDateLong = 0;
    private long dueDateLong = 0;
    private int function = -1;
    private String reminderDateString = "";
    private int reminderDateInt = 0;
    private String reminderTimeString = "";
    private int reminderTimeInt = 0;
    private String dateString = "";
    private String timeString = "";
    private boolean isSetByCode = false;
    private int[] idLoops = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7,};
    /**
     * Running sum of the selected dayNumbers flags. Starts at 1, which is the first day's flag
     * alone.
     */
    private int daySum = 1;
    /**
     * Each weekday is one bit flag, so a set of days is their sum: the first and third entries
     * give 1 + 4 = 5, and all seven give 127.
     */
    private int[] dayNumbers = {1, 2, 4, 8, 16, 32, 64};
    private boolean isRelative = false;
    private String endDateString = "";
    private int endDateInt = 0;
    private RadioGroup groupLoopMonth;
    private RadioButton radLoop1, radLoop2, radLoop3, radLoop4;
    private TextView[] txtLoops;
    private EditText txtNumber;
    private int repeateSelected = 0;
    private int repeateLoopSelected = 0;


    String recurrenceText = "";
    private String recurrenceRule;
    private int interval = 1;
    /**
     * 127 is the sum of all seven flags in dayNumbers, so every weekday starts out selected.
     */
    private int weekDays = 127;
    private int dayOfMonth = 1;
    private int monthDay = 1;
    private int weekDayInMonth = 1;
    private ImageView imgText;
    private boolean isClickSendLocation = false;
    private long lastClick = 0;
    private long timeDelay = 7000;
    private LayoutInflater inflater;

    private boolean isCapture = false;
    int [] location = new int[2];
    private boolean isFromDeeplink = false;

    // Location
    private FusedLocationProviderClient mFusedLocationClient;
    private String lat = "", lon = "";
    /**
     * Only the newest fix in each batch is passed on, and earlier ones in the same result are
     * dropped.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location lastLocation = locationResult.getLastLocation();
            setLocation(lastLocation);
        }
    };

    private final int requestCode = 1;

    private Handler handler;
    private boolean isShowAll = false;

    /**
     * Static like mentionUsers, so its contents persist across instances of this activity.
     */
    private static ArrayList<TaskFollowerModel> filterUsers = new ArrayList<>();

    double mbSizeOfFile = 0;
    public static boolean isExists = false;

    private MaterialCalendarView calendarView;
    private LinearLayout linearWeek, linearMonth;
    private TimePicker timePicker;

    private ScrollToTarget scrollToTarget;

    private AlertDialog.Builder builder;

    /**
     * Toggles the panel between shown and hidden and flips the arrow to match. Nothing happens if
     * either view is null.
     */
    private void setImageFollowList(View mview, ImageView imgResult){
        if (mview == null || imgResult == null)
            return;
        if (mview.getVisibility() == View.GONE){
            mview.setVisibility(View.VISIBLE);
            // The emoji panel is hidden in both branches, so it never stays open next to a toggled
            // list.
            layoutEmoji.setVisibility(View.GONE);
            imgResult.setImageResource(R.drawable.ic_keyboard_arrow_up_black_18dp);
        } else {
            mview.setVisibility(View.GONE);
            layoutEmoji.setVisibility(View.GONE);
            imgResult.setImageResource(R.drawable.ic_keyboard_arrow_down_black_18dp);
        }
    }



    /**
     * Shown only while the activity is live, so a task finishing late does not show the bar on a
     * dead screen.
     */
    private void showProgress() {
        if (progressBar != null && isLive()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No liveness check here, so hiding always goes ahead even while the activity is closing.
     */
    private void closeProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Any dialog already open is dismissed first, so only one search dialog is shown at a time.
     */
    private void showDialogSearch() {
        if (dialogSearch != null && dialogSearch.isShowing()) {
            dialogSearch.dismiss();
        }
        dialogSearch = new ProgressDialog(context);
        dialogSearch.setMessage(getText(R.string.searching));
        // The user can dismiss the search dialog by tapping outside it.
        dialogSearch.setCanceledOnTouchOutside(true);
        // Show Dialog
        if (!isFinishing()) {
            dialogSearch.show();
        }
    }

    /**
     * Safe to call when no dialog was ever created or it is already closed.
     */
    private void dissmisDialogSearch() {
        if (dialogSearch != null && dialogSearch.isShowing()) {
            dialogSearch.dismiss();
        }
    }

    /**
     * Runs on a background thread because it reads a file and may call the server.
     */
    private void initColor(){
        // Load label colors from the local file, fetching them from the server when none are stored
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // The stored file is read before the connectivity check, so the field is filled
                // from the file even when offline.
                colors = MyUtils.getColorFromFile(context);
                if (MyUtils.checkInternetConnection(context)){
                    // The server is asked only when the file held no colors, so a non-empty file
                    // means no network call.
                    if (colors.size() == 0){
                        ReturnResult result = services.GetLabelColorList();
                        if (result != null){
                            ArrayList<LabelColorModel> colorTmp = (ArrayList<LabelColorModel>) result.getData();
                            // Null or empty server lists are not written, so an empty response
                            // never replaces the stored file.
                            if (colorTmp != null && colorTmp.size() > 0) {
                                MyUtils.writeColorToFile(colorTmp, context);
                            }
                        }
                    }
                }
                return null;
            }

        }.execute();

    }

}
