/*
 * Backs a task-detail screen, of which this part holds its action names, request codes, view and
 * state fields, and a few helpers. Location updates from the fused provider arrive through
 * mLocationCallback and are handed to setLocation. setImageFollowList expands or collapses a
 * section, and both branches hide the emoji panel. showProgress and closeProgress toggle the
 * inline progress bar, while showDialogSearch and dissmisDialogSearch manage a single modal search
 * dialog. initColor loads label colors off the main thread: it fills colors from a local file and,
 * when that file yields nothing and a connection exists, fetches them from the web service and
 * writes them back to the file.
 */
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

/**
 * Acts as its own click listener and as the emoji picker's click and backspace listener, so emoji
 * and view events are routed into this class.
 */
public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {
    /**
     * Action names are exposed publicly so other components can refer to them; the values of
     * ACTION_FINISH and ACTION_DELETE_PARENT_TASK differ from their field names, so match on the
     * constant, never on a hand-typed string.
     */
    public static final String ACTION_RELOAD_DATA_TASK = "ACTION_RELOAD_DATA_TASK";
    public static final String ACTION_FINISH = "ACTION_FINISH_MH09_Task_Detail_Activity";
    public static final String ACTION_UPDATE_COMMENT = "ACTION_UPDATE_COMMENT";
    public static final String ACTION_UDPATE_SUB_TASK = "ACTION_UDPATE_SUB_TASK";
    public static final String ACTION_DELETE_PARENT_TASK = "DELETE_PARENT_TASK";
    public static final String ACTION_REPLY_COMMENT = "ACTION_REPLY_COMMENT";
    public static final String ACTION_CLICK_MENTION_LINK = "ACTION_CLICK_MENTION_LINK";
    public static final String ACTION_SET_COVER = "ACTION_SET_COVER";
    public static final String ACTION_DELETE_COVER = "ACTION_DELETE_COVER";
    public static final String ACTION_DELETE_ATTACH_FILE = "ACTION_DELETE_ATTACH_FILE";
    public static final String ACTION_SELECT_COMMENT = "ACTION_SELECT_COMMENT";
    public static final String ACTION_REQUEST_PERMISSION = "ACTION_REQUEST_PERMISSION";
    public static final String ACTION_DELETE_FILE_SELECTED = "ACTION_DELETE_FILE_SELECTED";
    /**
     * Eight distinct codes from 1 to 8; keep them unique so each result can be told apart when it
     * comes back.
     */
    public static final int CHOOSE_ASSIGNEE = 1, CHOOSE_PROJECT = 2, CHOOSE_DUE_DATE = 3, CHOOSE_FOLLOWERS = 4, UPDATE_SUB_TASK = 5, TAKE_PICTURE = 6, CHOOSE_FILE = 7, GOOGLE_DRIVE = 8;
    private static final int REQUEST_CODE_PICK_PICTURE = 222;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_LOCATION = 222;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_STORAGE = 111;
    /**
     * Static, so it holds one value shared by every instance of this activity rather than per
     * screen.
     */
    public static boolean isExists = false;
    FloatingActionButton btn9;
    FloatingActionButton btn8;
    FloatingActionButton btn7;
    FloatingActionButton btn6;
    FloatingActionButton btn5;
    FloatingActionButton btn4;
    FloatingActionButton btn3;
    FloatingActionButton btn2;
    FloatingActionButton btn1;
    FloatingActionButton btn0;
    FloatingActionMenu fMenu;
    FrameLayout rootlayout;
    @BindView(R.id.relativeRely)
    RelativeLayout relativeRely;
    LinearLayout linearReminder;
    ArrayList<LabelColorModel> colors;
    @BindView(R.id.btnShow)
    Button btnShow;
    @BindView(R.id.imgReplyClose)
    ImageView imgReplyClose;
    @BindView(R.id.txtReply1)
    TextView txtReply1;
    @BindView(R.id.txtReply2)
    TextView txtReply2;
    AlertDialog dialog;
    AlertDialog dialogLoop;
    TextView txtReminder;
    private FrameLayout layoutEmoji;
    private LinearLayout linearFollower, linearMonth, linearWeek;
    private TextView txtLoopDate, txtLoopDescription;
    private TextView[] txts;
    private TextView[] txtLoops;
    private TextView txt1, txt2, txt3;
    /**
     * Static lists are created once per class load and shared by all instances, so entries added
     * on one screen remain visible to the next until they are cleared.
     */
    private static ArrayList<TaskFollowerModel> mentionUsers = new ArrayList<TaskFollowerModel>();
    private static ArrayList<TaskFollowerModel> filterUsers = new ArrayList<TaskFollowerModel>();
    TaskCommentModel replyToComment;
    private BroadcastReceiver receiver;
    private AlertDialog alertDialog;
    private AlertDialog alert1;
    private AlertDialog.Builder builder;
    private LayoutInflater inflater;
    private SharedPreferences sp;
    /**
     * Set during construction to this instance, so helpers can use it wherever an activity context
     * is needed, as showDialogSearch and initColor do.
     */
    private AppCompatActivity context = MH09_Task_Detail_Activity_Backup.this;
    private WebServices services;
    private PostUtils postUtils;
    private FusedLocationProviderClient mFusedLocationClient;
    private InitTask initTask;
    private String title = "",
            description = "",
            follower_array_string = "";
    private UserModel user;
    private long userId = 0;

    /**
     * Seven color view ids; viewColor is sized from this array, so index i of viewColor is meant
     * to hold the view for idColor[i].
     */
    public int[] idColor = new int[]{R.id.color1, R.id.color2, R.id.color3, R.id.color4,
            R.id.color5, R.id.color6, R.id.color7};
    /**
     * Array length follows idColor, so adding an id here grows the view array automatically.
     */
    private View[] viewColor = new View[idColor.length];
    private long taskId = 0, taskIdReminder = 0;
    private String taskNameReminder = "";
    private Hashtable<String, String> actions = new Hashtable<String, String>();
    private UserWorkspaceModel team = null;
    private boolean isFromTimeline = false;
    private NestedScrollView scrollView;
    private ScrollToTarget scrollToTarget;
    private boolean isHaveComment = false;
    /**
     * Default map size of 300 by 200 held until other values replace it.
     */
    private int mapWidth = 300, mapHeight = 200;
    private String map_api_key = "";
    private boolean isCanDelete = false;
    private String subTaskName = "";
    private LinearLayout linearButton;
    private LinearLayout linearFunction, list4;
    private String comment = "";
    private long assigneeId = 0;
    private ProjectMemberModel assignee = null;
    private EditText txtTitle;
    private ImageView imgBack, imgLocation, imgCamera, imgFile, imgEdit, btnSave, btnCancel,
            imgImage, imgText, imgEmoji, imgCommentOK, imgClear, imgOK, assignee_icon;
    private Button atSign;
    private EmojiconEditText txtComment;
    private TextView txtGroupName, txtProjectName, project_name;
    private TextView txtAssignee, txtAssigneeTitle;
    private RobotoEditText txtSubtaskName;
    private TextView txtDescription;
    private MyWebViewLollipop txtDescription2;
    private EditText txtDescription1;
    private TextView txtFollowers, txtBack;
    private ProjectTaskModel taskSelected;
    private RecyclerView rvComment;
    private MH09_Task_Detail_Comment_Adapter commentAdapter;
    private SubTaskAdapter subTaskAdapter;
    private UpdateTask updateTask;
    private LinearLayout list1;
    private DeleteTask deleteTask;
    private CreateSubTask createSubTask;
    private GetMembers getMembers;
    private ProgressBar progressBar;
    private LinearLayout cardPlusMenuButtons;
    private DeleteFileTask deleteFileTask;
    private AttachFileTask attachFileTask;
    private RecyclerView rvAttachFile;
    private MH09_Task_Detail_Attach_Files_Adapter adapterAttachFiles;
    private AddCommentTask addCommentTask;
    /**
     * functions and icons are parallel arrays of length three, so index 0 pairs take_picture with
     * the camera icon, 1 pairs attach_file with the attachment icon, and 2 pairs google_drive with
     * the drive icon; keep them the same length and order.
     */
    private int[] functions = new int[]{R.string.take_picture, R.string.attach_file, R.string.google_drive};
    private int[] icons = new int[]{R.drawable.ic_camera, R.drawable.ic_attachment_plus, R.drawable.drive_small};
    private ArrayList<TaskModel> subtasks = new ArrayList<TaskModel>();
    private ArrayList<TaskLogModel> logs = new ArrayList<TaskLogModel>();
    private ArrayList<TaskAttachFileModel> attachFiles = new ArrayList<TaskAttachFileModel>();
    private SetCoverTask setCoverTask;
    private DeleteCoverTask deleteCoverTask;
    private GetCommentTask getCommentTask;
    /**
     * Final and equal to 1, the same value as CHOOSE_ASSIGNEE.
     */
    final private int requestCode = 1;
    private DownloadGoogleDriveTask downloadGoogleDriveTask;
    private boolean isDeleteParentTask = false;
    ArrayList<String> currentPaths = new ArrayList<String>();
    String mCurrentPhotoPath = "";
    private CheckPermissionTask checkPermissionTask;
    private SmoothProgressBar loading_progress;
    private boolean isProjectPublic = false;

    private TaskModel taskModel = null;
    private String stringDescription = "";
    private int roleProject = 0, roleTask = 0;
    private int roleTeam = 0;
    private CorpConfig corpConfig;
    private boolean isEdit = false, isCanEdit = false;

    private int imageSize = 500;


    //repeat
    private MaterialCalendarView calendarView;
    private RadioButton radLoop1, radLoop2, radLoop3, radLoop4;
    /**
     * Sixteen text view ids, from txt1 to txt16.
     */
    private int[] ids = new int[]{R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7, R.id.txt8
            , R.id.txt9, R.id.txt10, R.id.txt11, R.id.txt12, R.id.txt13, R.id.txt14, R.id.txt15, R.id.txt16};
    private ArrayList<Integer> colorSelected = new ArrayList<Integer>();
    private String oldContent = "";
    private EditText txtNumber;
    private Date endDate;
    private ArrayList<Long> followers = new ArrayList<Long>();
    private ArrayList<TaskFollowerModel> listFollowers = new ArrayList<>();
    private TimePicker timePicker;
    private int year, month, day, hour, minute;
    private Calendar startDayCalendar;
    private Date startDay;
    private Date endDay;
    private int dayOfWeek = 1;
    private RadioGroup groupLoopMonth;
    private CheckBox cb1, cb2;
    private boolean isInitialDate = false;
    private boolean isInitialTime = false;
    private Handler handler;
    private boolean isInitialRepeate = false;
    private Runnable callback;
    private CheckBox checkBox1;
    private MaterialDialog materialDialog = null;
    private ArrayList<ProjectMemberModel> memberProject = new ArrayList<>();
    /**
     * Built once at field initialization by appending "/images" to the external storage root path.
     */
    private String storedPath = Environment.getExternalStorageDirectory().getPath().toString() + "/images";
    private int widthScreen = 0, heightScreen = 0;
    private boolean isClickLink = false;
    /**
     * Positions start at 0 for the text pair and 3 for the date pair.
     */
    private int positionTextFrom = 0, positionTextTo = 0, positionDateFrom = 3, positionDateTo = 3;
    private boolean isFirst1 = false, isFirst2 = false, isNoSelect = false;
    private TextView due_date_label;
    private String startDateString = "", dueDateString = "";
    private long startDateLong = 0, dueDateLong = 0;
    private MySpinner spinner1, spinner2;
    private LinearLayout linear_colors;
    private int function = -1;
    private MySpinner spinnerType, spinnerLoop;
    private RobotoTextView txtGroup1, txtGroup2, txtGroup3, txtGroup4;
    private ImageView imgGroup1, imgGroup2, imgGroup3, imgGroup4;
    private Date reminderDate;
    private TaskReminderSettingModel reminderModel;
    private String recurrenceRule;
    private String reminderDateString = "";
    private int reminderDateInt = 0;
    private String reminderTimeString = "";
    private int reminderTimeInt = 0;
    private String dateString = "", timeString = "";
    private boolean isSetByCode = false;
    /**
     * Seven ids, one for each entry of dayNumbers, so index i of idLoops pairs with dayNumbers[i].
     */
    private int[] idLoops = new int[]{R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7};
    /**
     * Starts at 1, the value of dayNumbers[0].
     */
    private int daySum = 1;
    // one bit per day of the week
    private int[] dayNumbers = new int[]{1, 2, 4, 8, 16, 32, 64};
    private boolean isRelative = false;
    private String endDateString = "";
    private int endDateInt = 0;
    private int repeateSelected = 0, repeateLoopSelected = 0;
    String recurrenceText = "";
    /**
     * weekDays defaults to 127, which is 1+2+4+8+16+32+64, so all seven day bits from dayNumbers
     * are set; interval starts at 1.
     */
    private int interval = 1, weekDays = 127, dayOfMonth = 1, monthDay = 1, weekDayInMonth = 1;
    private boolean isClickSendLocation = false;
    /**
     * timeDelay is 7000, while lastClick starts at 0.
     */
    private long lastClick = 0, timeDelay = 7000;
    private boolean isCapture = false;
    int[] location = new int[2];
    private boolean isFromDeeplink = false;

    private String lat = "", lon = "";
    /**
     * Created with the activity, so the same callback instance is available for both registering
     * and removing location updates.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {

            // Takes the most recent fix in the batch and passes it straight to setLocation.
            Location location = locationResult.getLastLocation();
            setLocation(location);

        }
    };

    /**
     * Either argument being null makes this a no-op; layoutEmoji is used without a check, so it
     * must be set before the call.
     */
    private void setImageFollowList(View list, ImageView img) {
        if (list != null && img != null) {
            // Only GONE counts as collapsed, so a list that is INVISIBLE is treated as open and
            // gets set to GONE.
            if (list.getVisibility() == View.GONE) {
                list.setVisibility(View.VISIBLE);
                // Both branches hide the emoji panel, so toggling any section also closes it.
                layoutEmoji.setVisibility(View.GONE);
                img.setImageResource(R.drawable.ic_keyboard_arrow_up_black_18dp);
            } else {
                list.setVisibility(View.GONE);
                layoutEmoji.setVisibility(View.GONE);
                img.setImageResource(R.drawable.ic_keyboard_arrow_down_black_18dp);
            }
        }
    }


    private boolean isShowAll = false;
    double mbSizeOfFile = 0.0;

    /**
     * Shows only while isLive returns true; closeProgress has no such check, so hiding always goes
     * through.
     */
    private void showProgress() {
        if (progressBar != null && isLive()) progressBar.setVisibility(View.VISIBLE);
    }

    private void closeProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    private ProgressDialog dialogSearch;

    /**
     * Any dialog still showing is dismissed before a new one is created, so repeated calls leave
     * at most one visible and the field always points to the latest.
     */
    private void showDialogSearch() {
        if (dialogSearch != null && dialogSearch.isShowing()) dialogSearch.dismiss();
        dialogSearch = new ProgressDialog(context);
        dialogSearch.setMessage(getText(R.string.searching));
        // Touching outside the dialog cancels it, so a search indicator can go away before
        // dissmisDialogSearch runs.
        dialogSearch.setCanceledOnTouchOutside(true);
        // The dialog is created either way but shown only if the activity is not finishing, since
        // showing a dialog on a closing window can throw a bad-token error.
        if (!isFinishing()) dialogSearch.show();
    }

    /**
     * Safe to call when no dialog was ever created or it is already dismissed, because of the null
     * and isShowing checks.
     */
    private void dissmisDialogSearch() {
        if (dialogSearch != null && dialogSearch.isShowing()) dialogSearch.dismiss();
    }

    /**
     * Runs on the AsyncTask background thread and assigns colors from there, so code on the main
     * thread that reads colors may see the old value until the task completes.
     */
    private void initColor() {
        new AsyncTask<Void, Void, Void>() {
            ReturnResult result;

            protected Void doInBackground(Void... params) {
                // The file is read first, every time; the network path below only runs when this
                // yields an empty list.
                colors = MyUtils.getColorFromFile(context);
                // Without a connection the method ends after the file read, leaving colors with
                // whatever the file held.
                if (MyUtils.checkInternetConnection(context)) {
                    if (colors.size() == 0) {
                        // Reached only when connected and the file gave zero colors.
                        result = services.GetLabelColorList();
                        if (result != null) {
                            // getData is cast to a list of LabelColorModel, and the result is
                            // written only if it is non-null and non-empty, so an empty reply
                            // leaves the file unchanged.
                            ArrayList<LabelColorModel> tmps = (ArrayList<LabelColorModel>) result.getData();
                            if (tmps != null && tmps.size() > 0)
                                MyUtils.writeColorToFile(tmps, context);
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

}
