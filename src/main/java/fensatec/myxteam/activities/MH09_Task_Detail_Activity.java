/*
 * Shows one task in full and lets the user change it: title and description, completion, assignee,
 * dates, followers, label colors, subtasks, attachments, comments and reminders. onCreate binds
 * the views, reads the task from the intent extras, and either draws a passed model at once or
 * fetches it with InitTask; initData then fills the subtask, file, log and comment sections from
 * the full model. Most server calls run in AsyncTask subclasses held in fields, and a new run
 * usually starts only after the previous one has finished. Title, assignee and date edits go
 * through save, then CheckPermissionTask, then modifyTask and UpdateTask, in that order, and many
 * successful changes are broadcast as ACTION_UPDATE_TASK_MODEL through updateUI. Other screens
 * drive this one through the local broadcast actions that registerReceiver subscribes to.
 */
package fensatec.myxteam.activities;
import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hall.emojimap.EmojiMapUtil;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.StorageUri;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import fensatec.myxteam.autolink.AutoLinkMode;
import fensatec.myxteam.autolink.CustomTextViewLink;
import fensatec.myxteam.chat.Deeplink;
import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.heic_converter.HeicConverter;
import fensatec.myxteam.holders.TaskHolder;
import fensatec.myxteam.objects.CorpConfig;
import fensatec.myxteam.objects.LabelColorModel;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.chat.ChatRoom;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.notify.ScrollToTarget;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskCopyMove;
import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.objects.task.TaskLogModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.task.TaskPermission;
import fensatec.myxteam.objects.task.TaskProjectModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.permission.Permission;
import fensatec.myxteam.reminder.TaskReminder;
import fensatec.myxteam.reminder.TaskReminderSettingModel;
import fensatec.myxteam.sas.FileSas;
import fensatec.myxteam.sas.LinkSas;
import fensatec.myxteam.sas.MediaObject;
import fensatec.myxteam.sas.PostUtils;
import fensatec.myxteam.utils.ActionLog;
import fensatec.myxteam.utils.DateUtils;
import fensatec.myxteam.utils.FileUtils;
import fensatec.myxteam.utils.LinkUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.RegexUtils;
import fensatec.myxteam.utils.Utils;
import fensatec.myxteam.views.MySpinner;
import fensatec.myxteam.views.MyWebViewLollipop;
import fensatec.myxteam.webservices.WebServices;
import fensatec.myxteam.widget.MyTask_WidgetProvider;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Detail screen for one task, its subtasks and comments; background tasks report back only while
 * isLive() holds, so late results after the screen closes touch no views.
 * Task detail screen: label colors, emoji keyboard, @mentions in the comment box,
 * follower avatars and scrolling.
 */
@SuppressWarnings("ALL")
public class MH09_Task_Detail_Activity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
View.OnClickListener{
    /**
     * Holds this activity as its own context, so anonymous listeners and the inner AsyncTask
     * classes can pass it to MyUtils helpers, dialogs and intents without qualifying the outer
     * instance.
     */
    private AppCompatActivity context = this;
    private WebServices services;
    private ImageView btnCancel;
    private ImageView btnSave;
    private EditText txtTitle;
    private TextView txtDescription;
    private String title = "";
    private String description = "";
    /**
     * Starts as the followers label from resources; setUI rebuilds it from the task's follower
     * names joined with a comma and a space.
     */
    private String follower_array_string = "";
    private ProgressBar progressBar;
    private long userId = 0;
    TinyDB db;

    private RecyclerView rvComment, rvAttachFile;
    private EmojiconEditText txtComment;
    private boolean isFromTimeline = false;
    private FrameLayout layoutEmoji;
    /**
     * Ids of the seven label-color strip views in the header. viewColor is sized from this array,
     * and both setColor overloads stop painting after this many colors.
     */
    public int[] idColor = {R.id.color1, R.id.color2, R.id.color3, R.id.color4,
            R.id.color5, R.id.color6, R.id.color7};
    /**
     * Queue of local file paths still waiting to be uploaded. attachPhotoOrFileStep1 takes the
     * head and removes it, and the next path starts only when whenUploadSuccess or the failure
     * branch of AttachFileTask calls attachPhotoOrFileStep1 again, so files go up one at a time.
     */
    ArrayList<String> currentPaths = new ArrayList<>();
    /**
     * When true, AttachFileTask skips the rotate-and-resize step for images. It is read from the
     * TinyDB key IS_IMAGE_HD when images come back from the multiple picker.
     */
    boolean isHD = false;
    /**
     * Path the camera app writes its picture to. It is saved in onSaveInstanceState and restored
     * in onCreate, so the TAKE_PICTURE result can still find the file after the activity was
     * recreated; AttachFileTask also overwrites it with the path of an image it processes.
     */
    String mCurrentPhotoPath = "";
    /**
     * Held per instance, so each screen keeps the mention list of its own task.
     */
    private ArrayList<TaskFollowerModel> mentionUsers = new ArrayList<>();
    /**
     * Flat model the header and most handlers read. Whenever the full taskModel changes, it is
     * rebuilt with MyUtils.convertTaskModel, and single-field edits are written to both models so
     * they stay in step.
     */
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
     * Request codes for startActivityForResult, matched in onActivityResult; only results with
     * RESULT_OK are handled.
     */
    public static final int CHOOSE_ASSIGNEE = 1;
    public static final int CHOOSE_PROJECT = 2;
    public static final int CHOOSE_DUE_DATE = 3;
    public static final int CHOOSE_FOLLOWERS = 4;
    public static final int UPDATE_SUB_TASK = 5;
    public static final int TAKE_PICTURE = 6;
    public static final int CHOOSE_FILE = 7;
    public static final int GOOGLE_DRIVE = 8;

    /**
     * Local broadcast actions this screen reacts to. registerReceiver subscribes to each by its
     * literal string, so a changed value here must match the string used there.
     */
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
     * functions and icons are parallel arrays: AttachFileAdapter draws one row per index with
     * icons[i] beside the text of functions[i], so both must keep the same length and order.
     */
    private int[] functions = {R.string.take_picture, R.string.attach_file, R.string.google_drive};
    private int[] icons = {R.drawable.ic_camera, R.drawable.ic_attachment_plus, R.drawable.drive_small};

    private UserModel user;
    private ProgressDialog dialogSearch;

    private RobotoEditText txtSubtaskName;
    private UserWorkspaceModel team = null;

    /**
     * Each field of this kind keeps the last started AsyncTask, so callers can skip or cancel a
     * run while one is still going and onDestroy can cancel the ones it lists.
     */
    private AddCommentTask addCommentTask;
    private CheckPermissionTask checkPermissionTask;

    private boolean isCanDelete = false;
    private String subTaskName = "";
    private String comment = "";

    /**
     * The two permission codes go to requestPermissions and are matched in
     * onRequestPermissionsResult; REQUEST_CODE_PICK_PICTURE tags the multiple-image picker's
     * result in onActivityResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_LOCATION = 222;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_STORAGE = 111;
    private static final int REQUEST_CODE_PICK_PICTURE = 222;


    private CreateSubTask createSubTask;
    /**
     * Id of the task whose detail is shown. When the intent or the fetched model names a subtask,
     * this is replaced by the parent's id, so the screen always loads the parent.
     */
    private long taskId = 0;
    /**
     * Task whose reminder dialog is open, either taskId or one subtask's id; after a save or
     * delete it decides whether the header indicator or a subtask row is refreshed.
     */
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

    /**
     * Maps log action keys to display text for createLogList; a key with no entry is shown as the
     * raw action string.
     */
    private Hashtable<String, String> actions = new Hashtable<>();
    private PostUtils postUtils;
    private TextView txtLoopDescription;
    private Calendar startDayCalendar;
    /**
     * Reminder date and time parts. month is 1-based here, so every place that builds a Calendar
     * from it subtracts one, and setDefaultDateTime adds one when reading Calendar.MONTH.
     */
    private int day, month, year, hour, minute;
    private TextView txtLoopDate;
    private AlertDialog alert1, alertDialog;
    AlertDialog dialogLoop;
    private MySpinner spinner1, spinnerLoop, spinnerType, spinner2;
    private Date startDay, endDay, endDate, reminderDate;
    private boolean isHaveComment = false;

    /**
     * Assignee id sent by UpdateTask; 0 stands for no assignee and is what a cleared assignment in
     * onActivityResult stores.
     */
    private long assigneeId = 0;

    private MH09_Task_Detail_Comment_Adapter commentAdapter;
    private MH09_Task_Detail_Attach_Files_Adapter adapterAttachFiles;
    private SubTaskAdapter subTaskAdapter;
    /**
     * Subtasks of the shown task. createSubTaskList draws one row per entry into list1, and after
     * a change the list is copied back into taskModel with setSubTasks before broadcasting.
     */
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

    /**
     * Role codes computed in setUI from Permission for the current user. setUI, createSubTaskList,
     * SubTaskAdapter and isOnlyFollower compare them against fixed values to decide which controls
     * are enabled.
     */
    private int roleProject, roleTask, roleTeam;
    private boolean isCanEdit = false;

    private CorpConfig corpConfig;
    /**
     * Set from the fetched project in InitTask. Together with a task role of 0 it decides in setUI
     * between read-only access and closing the screen.
     */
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
     * Ids of the sixteen color cells in the label-color dialog; cells beyond the number of stored
     * colors are hidden there.
     */
    private int[] ids = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7,
            R.id.txt8, R.id.txt9, R.id.txt10, R.id.txt11, R.id.txt12, R.id.txt13, R.id.txt14, R.id.txt15,
            R.id.txt16,};
    ArrayList<LabelColorModel> colors;
    private TextView[] txts;
    private View[] viewColor = new View[idColor.length];
    /**
     * Positions in the stored color list of the colors picked in the dialog, kept in pick order.
     * The dialog allows at most seven, the number of strip views.
     */
    private ArrayList<Integer> colorSelected = new ArrayList<>();
    /**
     * Comment text saved each time a mention query is filtered, so the dropdown's item click can
     * rebuild the text from what was typed rather than from the view's current content.
     */
    private String oldContent = "";
    /**
     * Ids of the task's followers, passed to the follower chooser. listFollowers keeps the full
     * models, which createFollowerList needs for the avatars.
     */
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
    /**
     * Set just before setupSpinnerType selects the custom item by code, so the spinner's next
     * callback for item 5 clears it instead of opening the second reminder dialog.
     */
    private boolean isSetByCode = false;
    private int[] idLoops = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7,};
    /**
     * Bitmask of chosen weekdays built from dayNumbers. For example 1 + 4 = 5 holds the first and
     * third weekday cells; the custom repeat dialog never lets it drop to 0.
     */
    private int daySum = 1;
    /**
     * One bit per weekday cell of the custom repeat dialog, in cell order; isContainDay tests a
     * bit against daySum.
     */
    private int[] dayNumbers = {1, 2, 4, 8, 16, 32, 64};
    private boolean isRelative = false;
    private String endDateString = "";
    private int endDateInt = 0;
    private RadioGroup groupLoopMonth;
    private RadioButton radLoop1, radLoop2, radLoop3, radLoop4;
    private TextView[] txtLoops;
    private EditText txtNumber;
    /**
     * Item chosen in the reminder type spinner: 0 once, 1 daily, 2 weekly, 3 monthly, 4 yearly and
     * 5 custom, matching the branches of createOrUpdateRemider.
     */
    private int repeateSelected = 0;
    /**
     * Item chosen in the custom repeat dialog's spinner: 0 daily, 1 weekly, 2 monthly (fixed day
     * or relative weekday), 3 yearly.
     */
    private int repeateLoopSelected = 0;


    String recurrenceText = "";
    private String recurrenceRule;
    private int interval = 1;
    /**
     * Weekday bitmask sent with weekly reminders. 127 has all seven bits of dayNumbers set;
     * setDefaultDateTime and chooseDateStart replace it with the value DateUtils.getDayByWeek
     * gives for the start day.
     */
    private int weekDays = 127;
    private int dayOfMonth = 1;
    private int monthDay = 1;
    private int weekDayInMonth = 1;
    private ImageView imgText;
    /**
     * Set when the user asked to send a location before any coordinates were known. The completion
     * listener in initLocation checks it and repeats the imgLocation click once a location
     * arrives.
     */
    private boolean isClickSendLocation = false;
    /**
     * elapsedRealtime of the last handled location click. Clicks within 1000 ms of it are ignored;
     * code that repeats the click sets it to 0 first so the repeat is not throttled.
     */
    private long lastClick = 0;
    private long timeDelay = 7000;
    private LayoutInflater inflater;

    private boolean isCapture = false;
    int [] location = new int[2];
    private boolean isFromDeeplink = false;

    // Location
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Last known coordinates as strings, empty until a location arrives; imgLocation sends a
     * comment only when both are set.
     */
    private String lat = "", lon = "";
    /**
     * Receives the single fix requested in requestNewLocationData and stores it through
     * setLocation; it does not repeat a pending send click.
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
     * Static, so its contents persist across instances of this activity.
     */
    private static ArrayList<TaskFollowerModel> filterUsers = new ArrayList<>();

    double mbSizeOfFile = 0;
    /**
     * Static flag set at the start of onCreate and cleared in onDestroy, readable from other
     * classes without holding an instance; with several instances it reflects the last create or
     * destroy.
     */
    public static boolean isExists = false;

    private MaterialCalendarView calendarView;
    private LinearLayout linearWeek, linearMonth;
    private TimePicker timePicker;

    /**
     * Optional target (a subtask, comment or file) to scroll to once its list is drawn. The
     * matching check method clears it after scrolling, so each target is visited once.
     */
    private ScrollToTarget scrollToTarget;

    private AlertDialog.Builder builder;

    /**
     * Toggles one section between shown and collapsed and sets the arrow icon to match, pointing
     * up when shown. The emoji panel is hidden in both cases, and null arguments return without
     * changes.
     */
    private void setImageFollowList(View mview, ImageView imgResult){
        if (mview == null || imgResult == null)
            return;
        if (mview.getVisibility() == View.GONE){
            mview.setVisibility(View.VISIBLE);
            layoutEmoji.setVisibility(View.GONE);
            imgResult.setImageResource(R.drawable.ic_keyboard_arrow_up_black_18dp);
        } else {
            mview.setVisibility(View.GONE);
            layoutEmoji.setVisibility(View.GONE);
            imgResult.setImageResource(R.drawable.ic_keyboard_arrow_down_black_18dp);
        }
    }



    /**
     * The bar is shown only while the activity is not finishing; closeProgress hides it without
     * that check, so a late result can still clear it.
     */
    private void showProgress() {
        if (progressBar != null && isLive()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void closeProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any searching dialog that is showing with a new one; the show call is skipped once
     * the activity is finishing.
     */
    private void showDialogSearch() {
        if (dialogSearch != null && dialogSearch.isShowing()) {
            dialogSearch.dismiss();
        }
        dialogSearch = new ProgressDialog(context);
        dialogSearch.setMessage(getText(R.string.searching));
        dialogSearch.setCanceledOnTouchOutside(true);
        // Show Dialog
        if (!isFinishing()) {
            dialogSearch.show();
        }
    }

    private void dissmisDialogSearch() {
        if (dialogSearch != null && dialogSearch.isShowing()) {
            dialogSearch.dismiss();
        }
    }

    /**
     * Runs in a background AsyncTask. colors is filled from the local file first; only when that
     * list is empty and the device is online is the list fetched from the server and written to
     * the file. The colors field keeps the list read before the fetch, so a fetched list is first
     * seen by later reads such as dialogChooseColor.
     */
    private void initColor(){
        // Load label colors from the local file, fetching them from the server when none are stored
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                colors = MyUtils.getColorFromFile(context);
                if (MyUtils.checkInternetConnection(context)){
                    if (colors.size() == 0){
                        ReturnResult result = services.GetLabelColorList();
                        if (result != null){
                            ArrayList<LabelColorModel> colorTmp = (ArrayList<LabelColorModel>) result.getData();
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


    /**
     * Setup order matters here: views and the floating menu must exist before the intent extras
     * are drawn, and the comment box, emoji panel and mention list are wired after the first
     * render.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marks an instance as open before anything else runs, so other classes can see it during
        // setup.
        isExists = true;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // After recreation, restore the camera output path so a pending TAKE_PICTURE result still
        // points at the right file.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        setContentView(R.layout.mh09_task_detail_new);

        // Binds the @BindView fields (btnShow, the reply views and relativeRely).
        // registerKeyboardShowHide, createAttachFileList and setReplyUI use them, so binding must
        // come before those calls.
        ButterKnife.bind(this);
        db = new TinyDB(this);
        getWidthHeightScreen(context);

        // The receiver is registered before any data loads, so broadcasts sent by child screens
        // during loading are not missed.
        registerReceiver();
        postUtils = new PostUtils(this);
        // Asks for storage permission up front. That request leaves function at -1, so when it is
        // granted onRequestPermissionsResult replays nothing; a refusal still shows the settings
        // dialog.
        if (!isCanWriteStorage()) {
            requestPermission();
        }

        map_api_key = getString(R.string.GOOGLE_MAPS_ANDROID_API_KEY);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Starts reading the last known location early, so a later location comment can be sent
        // without waiting for a fix.
        initLocation();

        actions = new ActionLog().getActions();
        imageSize = getResources().getDimensionPixelSize(R.dimen.size_take_picture_default);
        mapWidth = getResources().getDimensionPixelSize(R.dimen.map_width);
        mapHeight = getResources().getDimensionPixelSize(R.dimen.map_height);
        services = new WebServices(this);
        user = MyUtils.getUserModelFromFile(this.context);
        // Without a stored user the screen closes. finish only schedules the close, so the rest of
        // onCreate still runs with userId 0.
        if (user != null) {
            userId = user.getUserId();
        } else {
            finish();
        }
        sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        inflater = this.getLayoutInflater();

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
        // initMenuClick must run before any setUI call, because setUI shows and hides the floating
        // menu and its buttons, which are looked up there.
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
        // JavaScript is enabled for the description WebView, which renders the HTML built by
        // LinkUtils.parseDescription in showWebview, in UTF-8.
        txtDescription2.getSettings().setJavaScriptEnabled(true);
        txtDescription2.getSettings().setDefaultTextEncodingName("utf-8");
        // Link taps in the description go to whenClickLink, which opens a task, project, file or
        // browser page, and showWebview then loads the description HTML again.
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

        linearButton.setVisibility(View.GONE);
        txtDescription1.setVisibility(View.GONE);
        txtDescription2.setVisibility(View.VISIBLE);

        // Saving needs a connection and a non-empty title. The edited text is copied into both
        // models, edit mode is left and the rendered description shown again when it is not empty;
        // save then reads and trims the same fields again before the date permission check.
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyUtils.hideKeyboard(txtDescription1, context);
                if (MyUtils.checkInternetConnection(context)) {
                    title = txtTitle.getText().toString().trim();
                    description = txtDescription1.getText().toString().trim();
                    if (!title.equals("")) {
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
                        if (!TextUtils.isEmpty(description)) {
                            txtDescription2.setVisibility(View.VISIBLE);
                        }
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

        // Cancel restores both editors from taskSelected and leaves edit mode without any server
        // call; the rendered description comes back only when the task has one.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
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

        // The completion box starts disabled; setUI enables it only for roles that may change the
        // task.
        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        checkBox1.setEnabled(false);
        project_name = (TextView) findViewById(R.id.project_name);
        due_date_label = (TextView) findViewById(R.id.due_date_label);
        due_date_label.setEnabled(false);
        assignee_icon = (ImageView) findViewById(R.id.assignee_icon);
        txtAssignee = (TextView) findViewById(R.id.txtAssignee);
        txtAssigneeTitle = (TextView) findViewById(R.id.txtAssigneeTitle);
        // Tapping the assignee caption behaves like tapping the assignee name, which opens the
        // assignee picker.
        txtAssigneeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAssignee.performClick();
            }
        });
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

        LinearLayoutManager manageAttachFile = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvAttachFile.setItemAnimator(new DefaultItemAnimator());
        rvAttachFile.setLayoutManager(manageAttachFile);

        LinearLayoutManager manageComment = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvComment.setItemAnimator(new DefaultItemAnimator());
        rvComment.setNestedScrollingEnabled(false);
        rvComment.setHasFixedSize(false);
        rvComment.setLayoutManager(manageComment);
        // The comment adapter starts empty; GetCommentTask appends the loaded comments and
        // AddCommentTask adds new ones.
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
        // Collects the seven strip views once, so both setColor overloads can paint them by index.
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

        // Extras read: TASK_ID, with SCROLL_TO_TARGET only when that id is positive; TASK_MODEL
        // for a full model; PROJECT_TASK_MODEL for a flat model that can be drawn at once; and the
        // project member list. Any exception here is caught and leaves the screen as built so far.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                taskId = bundle.getLong("TASK_ID", 0);
                if (taskId > 0)
                    scrollToTarget = bundle.getParcelable("SCROLL_TO_TARGET");

                taskModel = (TaskModel) bundle.getSerializable("TASK_MODEL");
                isFromTimeline = bundle.getBoolean("IS_FROM_TIMELINE", false);
                isFromDeeplink = bundle.getBoolean("IS_FROM_DEEP_LINK", false);

                taskSelected = (ProjectTaskModel) bundle.getSerializable("PROJECT_TASK_MODEL");
                memberProject = (ArrayList<ProjectMemberModel>) bundle.getSerializable("LIST_PROJECT_MEMBER_MODEL");

                // findAssignee needs both memberProject and taskSelected from the extras and
                // returns at once when either is missing.
                findAssignee();
                if (taskSelected != null) {
                    getListMember(taskSelected.getProjectId());
                    // For a subtask the parent's id becomes taskId, so the screen and InitTask
                    // both show the parent.
                    if (taskSelected.getParentTaskId() > 0) {
                        taskId = taskSelected.getParentTaskId();
                    } else {
                        taskId = taskSelected.getTaskId();
                    }
                    // The first render from the flat model passes isFirst true, which skips the
                    // access check that can close the screen until the full task has loaded.
                    setUI(taskSelected, true);
                }

                // A full model is drawn directly through initData; without one, reloadData fetches
                // it by taskId in InitTask.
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
        // Both ends of the date range default to today until setDateString or a date picker
        // replaces them.
        initDateDialog(Calendar.getInstance(), Calendar.getInstance());

        // Checking the parent while subtasks are still open asks first. Yes completes the parent;
        // No unchecks the box, which calls this listener again with false, and
        // setTaskParentCompleted then does nothing because taskSelected was never marked
        // completed.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    if (subtasks != null && subtasks.size() > 0) {
                        if (isAllSubtaskCompleted()) {
                            setTaskParentCompleted(isChecked);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.confirm_completed_all_subtask);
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

        // Typing a subtask name shows the OK and clear icons and hides the floating menu; emptying
        // the field hides the icons and brings the menu back.
        txtSubtaskName.addTextChangedListener(new TextWatcher() {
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
                if (isFirst) {
                    oldValue = s.toString();
                    isFirst = false;
                }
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
        // The emoji fragment is attached here; the panel itself stays hidden until imgEmoji
        // toggles layoutEmoji.
        setEmojiconFragment(false);
        // Builds the mention list from taskModel; when the task still has to be fetched, the list
        // is empty until initData calls setupMention again.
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
                return false;
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });
        // Starts with the reply banner hidden and the floating menu shown.
        setReplyUI(null);
    }


    /**
     * Starts a fresh InitTask, first cancelling one that has not finished, so the newest fetch is
     * the one whose result is drawn.
     */
    private void reloadData() {
        if (initTask == null) {
            initTask = new InitTask();
            initTask.execute();
        } else {
            if (initTask.getStatus() != AsyncTask.Status.FINISHED)
                initTask.cancel(true);

            initTask = new InitTask();
            initTask.execute();
        }
    }

    /**
     * Acts only when the new state differs from taskSelected and both models exist. Both models
     * are updated, the server is told through UpdateTaskComplete when online, the change is
     * broadcast, the due date is recolored and the subtask rows are redrawn; rows show as
     * completed while the parent is completed. Offline, the local state still changes and only the
     * server call is skipped.
     */
    private void setTaskParentCompleted(boolean isCompleted){
        if (taskSelected != null && isCompleted != taskSelected.isCompleted()) {
            if (taskModel != null && taskSelected != null) {
                taskModel.setCompleted(isCompleted);
                taskSelected.setCompleted(isCompleted);
                if (MyUtils.checkInternetConnection(context)) {
                    UpdateTaskComplete complete = new UpdateTaskComplete();
                    complete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskModel);
                } else {
                    MyUtils.showThongBao(context);
                }
                ProjectTaskModel task = MyUtils.convertTaskModel(taskModel);
                updateUI(task);
                MyUtils.setTaskOverDeadline(task, context, null, due_date_label);
                createSubTaskList();
                MyUtils.refreshMyTaskActivity(context);
            }
        }
    }

    /**
     * Finds the member whose user id equals the task's assignee id; when no member matches,
     * assignee keeps its previous value.
     */
    private void findAssignee() {
        if (memberProject == null || taskSelected == null) return;
        for (int i = 0; i < memberProject.size(); i++) {
            if (taskSelected.getAssignedId() == memberProject
                    .get(i).getUserId()) {
                assignee = memberProject.get(i);
                break;
            }
        }
    }

    /**
     * Shows the assignee's name and avatar from taskSelected, falling back to the default user
     * icon when no avatar URL is set.
     */
    private void setAvatarAssignee(){
        if (taskSelected != null) {
            txtAssignee.setText(taskSelected.getAssignedUserName());
            if (!TextUtils.isEmpty(taskSelected.getAssignedAvatar())) {
                int mAvatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
                GlideUtils.Companion.loadImage(assignee_icon, taskSelected.getAssignedAvatar(), mAvatarSize, true, R.drawable.ic_user_2,true,false);
            } else {
                assignee_icon.setImageResource(R.drawable.ic_user_2);
            }
        }
    }

    /**
     * True only when none of the higher roles apply (project 5 or 7, team 6 or 7, task 7) and the
     * task role is neither 3 nor 2. With task, project and team roles all 0 the result is true;
     * with task role 2 it is false.
     */
    private boolean isOnlyFollower(){
        if (roleProject != 5 && roleProject != 7 && roleTeam != 6 && roleTeam != 7 && roleTask != 7) {
            if (roleTask == 3 || roleTask == 2) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Locks every editing control, hides the editing buttons of the floating menu and then the
     * whole menu; btn9 is set visible for when the menu is shown again.
     */
    private void setOnlyFollower(){
        checkBox1.setEnabled(false);
        txtTitle.setEnabled(false);
        imgEdit.setVisibility(View.GONE);
        txtDescription1.setEnabled(false);
        assignee_icon.setEnabled(false);
        txtAssignee.setEnabled(false);
        txtAssigneeTitle.setEnabled(false);
        due_date_label.setEnabled(false);

        btn0.setVisibility(View.GONE);
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        btn4.setVisibility(View.GONE);
        btn5.setVisibility(View.GONE);
        btn8.setVisibility(View.GONE);
        btn9.setVisibility(View.VISIBLE);

        linearFollower.setEnabled(false);
        txtFollowers.setEnabled(false);
        linear_colors.setEnabled(false);
        fMenu.setVisibility(View.GONE);
    }

    /**
     * Resets the inputs after an OK press: clears the subtask name and comment, hides the OK and
     * clear icons, shows the floating menu and hides the keyboard.
     */
    private void setOldState() {
        txtSubtaskName.setText("");
        imgClear.setVisibility(View.GONE);
        imgOK.setVisibility(View.GONE);
        fMenu.setVisibility(View.VISIBLE);
        txtComment.setText("");
        MyUtils.hideKeyboard(context);
    }

    /**
     * Central click handler for the views registered with this listener; several header views
     * share one case, so the name, caption and avatar all open the same picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assignee_icon:
            case R.id.addAssignee:
            case R.id.txtAssignee:
                selectAssignee();
                break;
            case R.id.due_date_label:
            case R.id.addDueDate:
                showDateRange();
                break;
            case R.id.linearFollowers:
            case R.id.txtFollowers:
            case R.id.addFollower:
                chooseFollowers();
                break;

            case R.id.addAttachment:
                showDialogAttachFile();
                break;

            case R.id.addComment:
                txtComment.requestFocus();
                controlMenu();
                break;

            case R.id.plusMenuAddButton:
                controlMenu();
                break;

            case R.id.btnDelete:// delete task
                confirmDeleteTask(taskModel, true);
                break;
            case R.id.txtGroup1:
            case R.id.imageView1:
                setImageFollowList(list1, imgGroup1);
                break;
            case R.id.txtGroup3:
            case R.id.imageView3:
                setImageFollowList(rvComment, imgGroup3);
                break;
            case R.id.txtGroup4:
            case R.id.imageView4:
                setImageFollowList(list4, imgGroup4);
                break;
            // Enters edit mode: fills both editors from taskSelected, shows save and cancel, swaps
            // the rendered WebView for the plain description editor and opens the keyboard with
            // the cursor at the end of the title. The try block covers a null taskSelected.
            case R.id.imgEdit:
                try {
                    txtTitle.setText(taskSelected.getTaskName());
                    txtDescription1.setText(taskSelected.getDescription());
                    txtTitle.setEnabled(true);
                    txtDescription1.setEnabled(true);

                    linearButton.setVisibility(View.VISIBLE);
                    imgEdit.setVisibility(View.GONE);

                    txtDescription1.setVisibility(View.VISIBLE);
                    txtDescription2.setVisibility(View.GONE);
                    txtTitle.requestFocus();
                    txtTitle.setSelection(txtTitle.getText().length());
                    MyUtils.showKeyboard(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Each media button runs its action at once when storage can be written. Otherwise it
            // records the action in function (1 camera, 2 images, 3 file) and asks for permission,
            // and onRequestPermissionsResult replays the recorded action after a grant.
            case R.id.imgCamera:
                if (isCanWriteStorage()) {
                    takePictureIntent();
                } else {
                    function = 1;
                    requestPermission();
                }

                break;
            case R.id.imgImage:
                if (isCanWriteStorage()) {
                    pickImage();
                } else {
                    function = 2;
                    requestPermission();
                }
                break;
            case R.id.imgFile:
                if (isCanWriteStorage()) {
                    pickFile();
                } else {
                    function = 3;
                    requestPermission();
                }
                break;

            // Sends the current location as a comment. Clicks within a second of the last one are
            // dropped. With GPS on but no coordinates yet, a location fetch starts and
            // isClickSendLocation stays set so the fetch callback clicks again; with GPS off, a
            // dialog offers the location settings, and Cancel clears the pending flag.
            case R.id.imgLocation:
                if (isCanAccessLocation()) {
                    if (SystemClock.elapsedRealtime() - lastClick > 1000) {
                        isClickSendLocation = true;
                        if (MyUtils.checkGpsEnabled(context)) {
                            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                                // Coordinates are sent as plain text in parentheses: lat 10.5 and
                                // lon 106.7 give (10.5,106.7), which RegexUtils.isLatLong later
                                // recognises as a location comment.
                                comment = "(" + lat + "," + lon + ")";
                                addComment();
                                isClickSendLocation = false;
                            } else {
                                initLocation();
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.GPS);
                            builder.setMessage(R.string.please_turn_on_gps);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            Intent intent = new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                    });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isClickSendLocation = false;
                                }
                            });
                            builder.create().show();
                        }

                        lastClick = SystemClock.elapsedRealtime();
                    }
                } else {
                    requestLocation();
                }

                break;

            case R.id.imgClear:
                txtSubtaskName.setText("");
                MyUtils.hideKeyboard(context);
                break;
            // A blank subtask name is ignored, but the input is reset either way.
            case R.id.imgOK:
                subTaskName = txtSubtaskName.getText().toString().trim();
                if (!subTaskName.equals("")) {
                    newSubTask();
                }
                setOldState();
                break;
            // Leaving also opens the chat app first when this screen was opened from a deep link.
            case R.id.imgBack:
                openWorkchat();
                MyUtils.hideKeyboard(context);
                finish();
                break;

            // With the mention dropdown open, the button closes it and deletes one character;
            // otherwise it inserts @ at the cursor and focuses the box, which starts a mention
            // query in the comment watcher.
            case R.id.atSign:
                if (txtComment.isPopupShowing()) {
                    txtComment.dismissDropDown();
                    txtComment.dispatchKeyEvent(
                            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    txtComment.getText().insert(txtComment.getSelectionStart(), "@");
                    txtComment.requestFocus();
                    MyUtils.showKeyboard(context);
                }

                break;
            case R.id.imgEmoji:
                controlEmojiKeyboard();
                break;
            case R.id.imgText:
                txtComment.requestFocus();
                layoutEmoji.setVisibility(View.GONE);
                MyUtils.showKeyboard(context);
                break;
            // Before sending, unicode emojis are replaced by their codes, then each bracketed name
            // inserted by the mention dropdown is swapped for the markup from MyUtils.getMention
            // with that follower's id. With a follower Ann, every [Ann] in the text is replaced; a
            // bracketed name with no matching follower stays as typed.
            case R.id.imgCommentOK:
                comment = txtComment.getText().toString().trim();
                if (!TextUtils.isEmpty(comment)) {
                    comment = com.hall.emojimap.EmojiMapUtil.replaceUnicodeEmojis(comment);
                    ArrayList<String> listUser = MyUtils.findUserMention(comment);
                    if(listUser.size() > 0){
                        for (String userName : listUser) {
                            for (int i = 0; i < mentionUsers.size(); i++) {
                                TaskFollowerModel followerModel = mentionUsers.get(i);
                                if(followerModel.getUserName().equals(userName)){
                                    String mention = MyUtils.getMention(userName, followerModel.getUserId());
                                    String userMention = "["+userName+"]";
                                    comment = comment.replace(userMention, mention);
                                }
                            }
                        }
                    }
                    addComment();
                }
                setOldState();
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the plus-menu card between shown and hidden.
     */
    private void controlMenu() {
        if (cardPlusMenuButtons.getVisibility() == View.VISIBLE) {
            cardPlusMenuButtons.setVisibility(View.GONE);
        } else
            cardPlusMenuButtons.setVisibility(View.VISIBLE);
    }


    private void chooseFollowers() {
        Intent intent = new Intent(context, MH13_Choose_Followers_Task_Activity.class);
        if (taskSelected != null) {
            intent.putExtra("PROJECT_ID", taskSelected.getProjectId());
            intent.putExtra("TASK_ID", taskSelected.getTaskId());
            intent.putExtra("LIST_TASK_FOLLOWER_MODEL_LONG", followers);
            intent.putExtra("LIST_PROJECT_MEMBER_MODEL", memberProject);
        }

        // CHOOSE_FOLLOWERS identifies the followers result. The extras are added only when a task
        // is selected, so the chooser can open with none of them.
        startActivityForResult(intent, CHOOSE_FOLLOWERS);
    }

    /**
     * Lists the attach sources from functions. Row 0 opens the camera and row 1 a file chooser
     * whose result comes back under code 7, the value of CHOOSE_FILE. The dialog is closed after a
     * row is tapped.
     */
    private void showDialogAttachFile(){
        builder = new AlertDialog.Builder(this);
        View templateView = getLayoutInflater().inflate(R.layout.list, null);
        builder.setTitle(getResources().getString(R.string.attach_from));
        ListView listView = templateView.findViewById(R.id.listView1);
        AttachFileAdapter adapter = new AttachFileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                switch (arg2) {
                    case 0:
                        takePictureIntent();
                        break;

                    case 1:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        startActivityForResult(
                                Intent.createChooser(intent, getResources().getString(R.string.choose_file)),
                                7);
                        break;
                    default:
                        break;
                }
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        builder.setView(templateView);
        alertDialog = builder.show();
    }

    /**
     * Sends the comment field through AddCommentTask; while one is still running, this call is
     * dropped and the comment is not sent. isHaveComment records that a comment was attempted.
     */
    private void addComment() {
        isHaveComment = true;

        if (addCommentTask == null) {
            addCommentTask = new AddCommentTask();
            addCommentTask.execute();
        } else if (addCommentTask.getStatus() == AsyncTask.Status.FINISHED) {
            addCommentTask = new AddCommentTask();
            addCommentTask.execute();
        }
    }

    /**
     * True until finish has been called; background results check it before touching views.
     */
    private boolean isLive(){
        return !isFinishing();
    }

    /**
     * Re-reads title and description from the editors. A non-empty title starts the date
     * permission check that can lead to UpdateTask; an empty one asks for input and focuses the
     * title.
     */
    private void save() {
        title = txtTitle.getText().toString().trim();
        description = txtDescription1.getText().toString().trim();

        if (!title.equals("")) {
            checkPermission();
        } else {
            MyUtils.showToast(context, getResources().getString(R.string.vui_long_nhap_day_du_thong_tin));
            txtTitle.requestFocus();
        }
    }

    /**
     * Refreshes the home screen task widget and the task list screen after a change that affects
     * them.
     */
    private void updateWidget (){
        MyTask_WidgetProvider.update(context);
        MyUtils.refreshMyTaskActivity(context);
    }

    /**
     * Creates a subtask named from subTaskName when online. A CreateSubTask that is still running
     * makes this call do nothing, so double taps create one subtask.
     */
    private void newSubTask() {
        if (MyUtils.checkInternetConnection(context)) {

            if (createSubTask == null) {
                createSubTask = new CreateSubTask();
                createSubTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (createSubTask.getStatus() == AsyncTask.Status.FINISHED) {
                createSubTask = new CreateSubTask();
                createSubTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            MyUtils.showThongBao(context);
        }

    }

    /**
     * An empty or null list counts as all completed, which lets a task without subtasks be
     * completed without a prompt.
     */
    private boolean isAllSubtaskCompleted(){
        if (subtasks != null && subtasks.size() > 0) {
            for (int i = 0; i < subtasks.size(); i++) {
                if (!subtasks.get(i).isCompleted()) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Index of the attached file with the same file id, or -1 when none matches.
     */
    private int findPositionFileAttach(TaskAttachFileModel f){
        for (int i = 0; i < attachFiles.size(); i++) {
            if(attachFiles.get(i).getFileId() == f.getFileId()){
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the subtask detail screen with the team role, the member list and the edit flags
     * computed for that row; its result returns under UPDATE_SUB_TASK and goes to updateSubTask.
     */
    private void updateTask(TaskModel task, boolean canEdit, boolean isAsigneeNotAllowChange){
        if (MyUtils.checkInternetConnection(context)) {
            ProjectTaskModel taskModel = MyUtils.convertTaskModel(task);
            Intent intent = new Intent(context, MH09_Sub_Task_Detail_Activity.class);
            intent.putExtra("TEAM_PERMISSION", roleTeam);
            intent.putExtra("PROJECT_TASK_MODEL", taskModel);
            intent.putExtra("LIST_PROJECT_MEMBER_MODEL", memberProject);
            intent.putExtra("IS_CAN_EDIT", canEdit);
            intent.putExtra("IS_ASSIGNEE_NOT_ALLOW_CHANGE", isAsigneeNotAllowChange);
            startActivityForResult(intent, UPDATE_SUB_TASK);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Only results with RESULT_OK are handled, so a cancelled picker changes nothing. Each branch
     * catches its own exceptions, which stops that branch without closing the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK)
        {
            switch (requestCode){
                //Select assignee
                case CHOOSE_ASSIGNEE:
                    try{
                        Bundle bundle = data.getExtras();
                        // A null member in the result clears the assignment: id 0 and empty name
                        // and avatar on both models. In both cases the header is refreshed and
                        // save sends the change through the date check.
                        if(bundle != null){
                            assignee = (ProjectMemberModel) bundle.getSerializable("PROJECT_MEMBER_MODEL");
                            if(assignee != null){
                                assigneeId = assignee.getUserId();
                                if(taskSelected != null){
                                    taskSelected.setAssignedAvatar(assignee.getAvatar());
                                    taskSelected.setAssignedId(assignee.getUserId());
                                    taskSelected.setAssignedUserName(assignee.getUserName());
                                }
                                if(taskModel != null){
                                    taskModel.setAssignedAvatar(assignee.getAvatar());
                                    taskModel.setAssignedId(assignee.getUserId());
                                    taskModel.setAssignedName(assignee.getUserName());
                                }
                                setAvatarAssignee();
                                save();
                            } else {
                                assigneeId = 0;
                                if(taskSelected != null){
                                    taskSelected.setAssignedAvatar("");
                                    taskSelected.setAssignedId(assigneeId);
                                    taskSelected.setAssignedUserName("");
                                }
                                if(taskModel != null){
                                    taskModel.setAssignedAvatar("");
                                    taskModel.setAssignedId(assigneeId);
                                    taskModel.setAssignedName("");
                                }
                                setAvatarAssignee();
                                save();
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                //pick followers
                case CHOOSE_FOLLOWERS:
                    // The chooser returns the whole follower list, which replaces the current one.
                    // The ids are sent in the background as one comma-joined string; users 3 and 7
                    // give 3,7 once the trailing comma is cut. An empty list sends nothing to the
                    // server.
                    try{
                        Bundle bundle = data.getExtras();
                        if(bundle != null){
                            followers.clear();
                            ArrayList<ProjectMemberModel> listMember = (ArrayList<ProjectMemberModel>) bundle.getSerializable("LIST_PROJECT_MEMBER_MODEL");
                            listFollowers.clear();
                            for(ProjectMemberModel item : listMember){
                                TaskFollowerModel fol = new TaskFollowerModel();
                                fol.setAvatar(item.getAvatar());
                                fol.setUserId(item.getUserId());
                                fol.setUserName(item.getUserName());
                                listFollowers.add(fol);
                                followers.add(Long.valueOf(item.getUserId()));
                            }
                            createFollowerList();
                            if(taskSelected != null){
                                taskSelected.setFollowers(listFollowers);

                                new AsyncTask<Void, Void, ReturnResult>() {
                                    @Override
                                    protected ReturnResult doInBackground(Void... voids) {
                                        String str = "";
                                        for(TaskFollowerModel item : listFollowers){
                                            str += (item.getUserId() + ",");
                                        }
                                        if(!str.equals("") && str.length()>0) {
                                            str = str.substring(0, str.length() - 1);
                                            services.UpdateTaskFollowerList(taskSelected.getTaskId(), str);
                                        }
                                        return null;
                                    }
                                }.execute();
                            }
                            if(taskModel != null){
                                taskModel.setFollowers(listFollowers);
                            }

                            updateUI(taskSelected);
                            setupMention();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_SUB_TASK:
                    try{
                        Bundle bundle = data.getExtras();
                        if(bundle != null){
                            TaskModel sub = (TaskModel) bundle.getSerializable("TASK_MODEL");
                            updateSubTask(sub);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                // The camera wrote its picture to mCurrentPhotoPath; isCapture tells the resize
                // step in AttachFileTask that the image came from the camera.
                case TAKE_PICTURE:
                    try{
                        isCapture = true;
                        ArrayList<String> listPaths = new ArrayList<>();
                        listPaths.add(mCurrentPhotoPath);
                        attachPhotoOrFileStep1(listPaths);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case CHOOSE_FILE:
                    try{
                        isCapture = false;
                        Uri uri = data.getData();
                        //check file is google drive
                        boolean isGoogleDriveFile =  MyUtils.isGoogleDriveFile(uri);
                        if(isGoogleDriveFile){
                            downloadGoogleDriveFile(uri);
                        } else {
                            // Below API 19 the Uri path is used directly as a file path. The size
                            // in megabytes is shown in a confirmation dialog, and the upload
                            // starts only after Agree and only when online.
                            if(Build.VERSION.SDK_INT < 19){
                                File file = new File(uri.getPath());
                                if(file.exists()){
                                    double sizeMB = MyUtils.getFileSizeMb(file.length());

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(R.string.notify);
                                        String message = getString(R.string.confirm_upload_file_from_drive, (String.valueOf(sizeMB) + " Mb"));
                                        builder.setMessage(message);
                                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String path = file.getAbsolutePath();

                                                if (MyUtils.checkInternetConnection(context)) {
                                                    ArrayList<String> listPaths = new ArrayList<>();
                                                    listPaths.add(path);
                                                    attachPhotoOrFileStep1(listPaths);
                                                } else {
                                                    MyUtils.showThongBao(context);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                }
                            } else {
                                // On newer versions the size comes from the OpenableColumns.SIZE
                                // column of the first row and the local path from
                                // FileUtils.getPath; a null path ends with a file-not-found toast.
                                Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                                /*
                                 * Query the file's size from its content URI.
                                 */
                                if (returnCursor != null) {
                                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                    returnCursor.moveToFirst();
                                    double sizeMB = MyUtils.getFileSizeMb(returnCursor.getLong(sizeIndex));

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(R.string.notify);
                                        String message = getString(R.string.confirm_upload_file_from_drive, (String.valueOf(sizeMB) + " Mb"));
                                        builder.setMessage(message);
                                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                uri.getPath();
                                                String path = FileUtils.getPath(context, uri);

                                                if (path != null) {
                                                    if (MyUtils.checkInternetConnection(context)) {
                                                        ArrayList<String> listPaths = new ArrayList<>();
                                                        listPaths.add(path);
                                                        attachPhotoOrFileStep1(listPaths);
                                                    } else {
                                                        MyUtils.showThongBao(context);
                                                    }
                                                } else
                                                    MyUtils.showToast(context, R.string.file_not_found);
                                            }
                                        });
                                        builder.show();
                                }
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                // Result code 8 carries one attach file model, which is appended to the task's
                // files before the file list is rebuilt.
                case 8:
                    try{
                        Bundle bundle = data.getExtras();
                        TaskAttachFileModel fileAtt = (TaskAttachFileModel) bundle.getSerializable("TASK_ATTACH_FILE_MODEL");
                        if(fileAtt != null){
                            taskModel.getAttachFiles().add(fileAtt);
                            attachFiles = taskModel.getAttachFiles();
                            createAttachFileList();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                //pick images
                case REQUEST_CODE_PICK_PICTURE:
                    try{
                        isCapture = false;

                        String[] all_path = data.getStringArrayExtra("all_path");

                        ArrayList<String> newPaths = new ArrayList<>();
                        //take the picked paths in reverse order
                        for(int i=all_path.length-1; i>=0; i--){
                            newPaths.add(all_path[i]);
                        }

                        //Check option IS_IMAGE_HD
                        isHD = db.getBoolean("IS_IMAGE_HD", false);

                        attachPhotoOrFileStep1(newPaths);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Takes the first queued path and starts its upload, converting HEIC to JPEG first through a
     * callback. The path is removed from the queue right away; the next one starts only when the
     * upload reports back. A null argument keeps the old queue and uploads nothing. While the
     * activity is finishing a HEIC file is dropped without converting.
     */
    private void attachPhotoOrFileStep1(ArrayList<String> paths){
        if(paths != null){
            currentPaths = paths;
        }
        if(paths != null && currentPaths.size() > 0){
            String path = currentPaths.get(0);
            if(HeicConverter.isNeedConvertHeic(path)){
                if(isLive()){
                    HeicConverter.convertHeicToJpg(path, context, new HeicConverter.ConvertHeicListener() {
                        @Override
                        public void onCompleted(String pathTemp) {
                            attachFileToServerStep2(pathTemp);
                        }
                    });
                }
            } else {
                attachFileToServerStep2(path);
            }
            if(currentPaths.contains(path)){
                currentPaths.remove(path);
            }
        }
    }

    /**
     * Starts AttachFileTask for one path. Offline, a notice is shown and the queue stops until
     * another upload call resumes it.
     */
    private void attachFileToServerStep2(String path){
        if (MyUtils.checkInternetConnection(context)) {
            attachFileTask = new AttachFileTask(path);
            attachFileTask.execute();
        } else {
            MyUtils.showThongBao(context);
        }
    }

    //Replace a sub-task with its updated version
    private void updateSubTask(TaskModel sub){
        // Replaces the subtask with the same id by the edited version. An incomplete subtask first
        // unchecks the parent, and the checkbox listener then saves the parent as open. A subtask
        // not found in the list leaves the list and the broadcast untouched.
        if(sub != null){
            // mark the current task not completed if the sub-task is not completed
            boolean completed = sub.isCompleted();
            if(!completed){
                taskModel.setCompleted(completed);
                checkBox1.setChecked(completed);
            }
            //Check equals subId then replace
            int index = -1;
            for(int i=0; i<subtasks.size(); i++){
                TaskModel item = subtasks.get(i);
                if(item.getTaskId() == sub.getTaskId()){
                    index = i;
                    break;
                }
            }
            if(index != -1){
                subtasks.remove(index);
                subtasks.add(index, sub);
                createSubTaskList();
                taskModel.setSubTasks(subtasks);
                updateUI(MyUtils.convertTaskModel(taskModel));
            }
        }
    }

    //-------------------------------------------------------------------------------------------------------
    // Select Photo,Video, etc..
    //-------------------------------------------------------------------------------------------------------
    private void pickFile(){
        // Opens the system chooser for any file type with read permission on the returned Uri; the
        // result comes back under CHOOSE_FILE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent
                , context.getResources().getString(R.string.choose_file)), CHOOSE_FILE);
    }

    /**
     * Starts the multiple-image picker by its action string; the chosen paths return in the
     * all_path extra under REQUEST_CODE_PICK_PICTURE.
     */
    private void pickImage(){
        Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
    }
    //-------------------------------------------------------------------------------------------------------
    // Take Photo
    //-------------------------------------------------------------------------------------------------------
    private void takePictureIntent() {
        // Runs only when some app can take pictures and a target file could be prepared. The
        // camera writes the full image to the FileProvider Uri for that file, and the result
        // returns under TAKE_PICTURE.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            //Create a file to store the image
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException E) {
                E.printStackTrace();
            }

            if(photoFile != null){
                Uri photoURI = FileProvider.getUriForFile(this,
                        "fensatec.teamwork.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PICTURE);
            }
        }
    }

    /**
     * Keeps the camera output path across recreation; onCreate reads it back from the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Builds a path in the public Pictures folder from JPEG_, a yyyyMMdd_HHmmss timestamp and
     * .jpg, and records it in mCurrentPhotoPath. No file is created here; the camera app writes
     * it.
     */
    private File createImageFile() throws IOException {
        File image = null;
        try{
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/"
                    + imageFileName + ".jpg";

            image = new File(imagePath);

            //Remember the photo path for the capture result
            mCurrentPhotoPath = image.getAbsolutePath();
        }catch (Exception e){
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Clears the seven strip views, then paints one color per ';'-separated entry, stopping after
     * the seventh. For #FF0000;#00FF00 the first two views are colored and the other five stay
     * clear. An empty string leaves the strip as it was.
     */
    private void setColor(String color){
        if(!TextUtils.isEmpty(color)){
            for(int i=0; i<idColor.length; i++){
                viewColor[i].setBackgroundColor(Color.TRANSPARENT);
            }
            if(!TextUtils.isEmpty(color)){
                String[] listColor = color.split(";");
                for(int i=0; i<listColor.length; i++){
                    viewColor[i].setBackgroundColor(Color.parseColor(listColor[i]));
                    if(i == idColor.length - 1)
                        break;
                }
            }
        }
    }

    /**
     * Same painting rule for a list of color strings; an empty list leaves the strip as it was.
     */
    private void setColor(List<String> listColor){
        if(listColor.size() > 0){
            for(int i=0; i<idColor.length; i++){
                viewColor[i].setBackgroundColor(Color.TRANSPARENT);
            }
            for(int i=0; i<listColor.size(); i++){
                viewColor[i].setBackgroundColor(Color.parseColor(listColor.get(i)));
                if(i == idColor.length - 1)
                    break;
            }
        }
    }

    /**
     * Draws the header and applies the user's rights. The role checks run in order and later
     * blocks override earlier ones: task role 2 then loses assignee change, and with the
     * enterprise assigned-not-allow-change option also date change, and the last block decides
     * between the delete/copy buttons and btn9. With isFirst true the check that can close the
     * screen is skipped.
     */
    private void setUI(final ProjectTaskModel task, boolean isFirst) {
        if (task == null)
            return;

        fMenu.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(task.getProjectName())) {
            txtProjectName.setVisibility(View.VISIBLE);
            txtProjectName.setText(task.getProjectName());
            txtProjectName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn6.performClick();
                }
            });
        }
        if (!TextUtils.isEmpty(task.getSectionName())) {
            txtGroupName.setVisibility(View.VISIBLE);
            txtGroupName.setText(getString(R.string.group) + " : " + task.getSectionName());
            txtGroupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjectTaskModel clickTask = task;
                    if (clickTask != null) {
                        if (MyUtils.checkInternetConnection(context)) {
                            MyUtils.gotoProject(context, clickTask.getProjectId(), clickTask.getSectionId(), clickTask.getTaskId());
                            finish();
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    }
                }
            });
        }
        assigneeId = task.getAssignedId();
        setColor(task.getLabelColors());
        roleTask = Permission.getRoleTASK(task, userId);
        roleProject = Permission.getRolePROJECT(task, userId);
        roleTeam = Permission.getRoleTEAM(task);
        if (isOnlyFollower()) {
            this.setOnlyFollower();
        }
        // isCanDelete also decides whether the comment sheet offers delete for other users'
        // comments.
        if (roleTeam == 6 || roleTeam == 7 || roleProject == 5 || roleProject == 7 || roleTask == 7 || roleTask == 3) {
            isCanDelete = true;
        } else {
            isCanDelete = false;
        }
        if (roleTeam == 6 || roleTeam == 7 || roleProject == 5 || roleProject == 7 || roleTask == 7 || roleTask == 3 || roleTask == 2) {

            checkBox1.setEnabled(true);
            txtTitle.setEnabled(false);
            // While the title editor is open the edit icon stays hidden, so a redraw does not show
            // it next to save and cancel.
            if (linearButton.getVisibility() != View.VISIBLE) {
                imgEdit.setVisibility(View.VISIBLE);
                isCanEdit = true;
            }
            txtDescription1.setEnabled(false);
            assignee_icon.setEnabled(true);
            txtAssignee.setEnabled(true);
            txtAssigneeTitle.setEnabled(true);
            due_date_label.setEnabled(true);
            txtSubtaskName.setEnabled(true);
            btn0.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.VISIBLE);
            btn5.setVisibility(View.VISIBLE);
            btn8.setVisibility(View.VISIBLE);
            btn9.setVisibility(View.GONE);
            linearFollower.setEnabled(true);
            txtFollowers.setEnabled(true);
        } else {
            // Once the full task is loaded, a user with no task role in a private project is told
            // access is denied and the screen closes.
            if (!isFirst) {
                if (!isProjectPublic && roleTask == 0) {
                    MyUtils.showToast(context, R.string.task_deny);
                    finish();
                }
            }
            checkBox1.setEnabled(false);
            txtTitle.setEnabled(false);
            imgEdit.setVisibility(View.GONE);
            txtDescription1.setEnabled(false);
            assignee_icon.setEnabled(false);
            txtAssignee.setEnabled(false);
            txtAssigneeTitle.setEnabled(false);
            due_date_label.setEnabled(false);
            btn0.setVisibility(View.GONE);
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);
            btn5.setVisibility(View.GONE);
            btn8.setVisibility(View.GONE);
            btn9.setVisibility(View.VISIBLE);
            linearFollower.setEnabled(false);
            txtFollowers.setEnabled(false);
            // In a public project the same user may read the task, but the attach buttons and the
            // subtask input are disabled or hidden.
            if (isProjectPublic && roleTask == 0) {
                imgCamera.setVisibility(View.GONE);
                imgImage.setVisibility(View.GONE);
                imgFile.setVisibility(View.GONE);
                imgLocation.setVisibility(View.GONE);
                txtSubtaskName.setEnabled(false);
            }
        }
        if (roleTask == 2) {
            assignee_icon.setEnabled(false);
            txtAssignee.setEnabled(false);
            txtAssigneeTitle.setEnabled(false);
            btn1.setVisibility(View.GONE);
            if (corpConfig != null) {
                if (corpConfig.isAssignedNotAllowChange()) {
                    due_date_label.setEnabled(false);
                    btn0.setVisibility(View.GONE);
                }
            }
        }
        if (roleTeam == 6 || roleTeam == 7 || roleProject == 5 || roleProject == 7 || roleTask == 7 || roleTask == 3) {
            btn3.setVisibility(View.VISIBLE);
            btn8.setVisibility(View.VISIBLE);
            btn9.setVisibility(View.GONE);
        } else {
            btn3.setVisibility(View.GONE);
            btn8.setVisibility(View.GONE);
            btn9.setVisibility(View.VISIBLE);
        }

        checkBox1.setChecked(task.isCompleted());
        txtTitle.setText(task.getTaskName());
        stringDescription = "";
        stringDescription = task.getDescription();
        txtDescription1.setText(task.getDescription());
        showWebview(task);
        assigneeId = task.getAssignedId();
        setAvatarAssignee();
        // Rebuilds the follower names: A and B give A, B once the trailing comma and space are
        // cut. followers only gains ids here, so ids from an earlier render stay in it.
        follower_array_string = "";
        for (TaskFollowerModel follower : task.getFollowers()) {
            if (!followers.contains(follower.getUserId())) {
                followers.add(follower.getUserId());
            }
            if (follower.getUserName() != null) {
                follower_array_string += follower.getUserName() + ", ";
            }
        }
        if (follower_array_string.length() > 1) {
            follower_array_string = follower_array_string.substring(0, follower_array_string.length() - 2);
        }
        listFollowers = task.getFollowers();
        createFollowerList();
        initDateTask(task);
        fMenu.hideMenu(false);
        fMenu.setVisibility(View.VISIBLE);
        MyUtils.setTaskOverDeadline(task, context, null, due_date_label);
    }

    /**
     * Reads the dates from taskSelected rather than the argument. When both Unix times are 0 the
     * task has no dates and the label asks to assign one; otherwise both are formatted as
     * dd/MM/yyyy and passed to setDateString.
     */
    private void initDateTask(ProjectTaskModel task) {
        if (task == null) {
            return;
        }
        if (taskSelected.getStartDateUnix() == 0L && taskSelected.getDueDateUnix() == 0L) {
            startDateString = "";
            dueDateString = "";
            setDateString(startDateString, dueDateString);
        } else {
            setDateString(MyUtils.parseDate(taskSelected.getStartDateUnix(), "dd/MM/yyyy"),
                    MyUtils.parseDate(taskSelected.getDueDateUnix(), "dd/MM/yyyy"));
        }
    }

    /**
     * Makes taskSelected from the full model and fills each section from it: header, mentions,
     * colors, subtasks, files, comments with reply id 0, and the log. setUI runs first because it
     * computes the roles that createSubTaskList and createAttachFileList read.
     */
    private void initData(TaskModel taskModel) {
        if (taskModel != null && isLive()) {
            taskId = taskModel.getTaskId();
            taskSelected = MyUtils.convertTaskModel(taskModel);
            setUI(taskSelected, false);
            setupMention();
            setColor(taskModel.getLabelColors());
            subtasks = taskModel.getSubTasks();
            createSubTaskList();
            attachFiles = taskModel.getAttachFiles();
            createAttachFileList();
            getCommentList(0);
            logs = taskModel.getLogs();
            createLogList();
        }
    }

    /**
     * Stores whether the parent or a subtask is being deleted; DeleteTask reads that flag after
     * success to decide between closing the screen and removing one row.
     */
    private void confirmDeleteTask(final TaskModel task, boolean isDeleteParentTask) {
        this.isDeleteParentTask = isDeleteParentTask;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getResources().getString(R.string.notify));
        String txt = getResources().getString(R.string.task_delete_notify);
        builder.setMessage(txt);
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                deleteTask(task);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes when online; a DeleteTask that is still running makes a second request do nothing.
     */
    private void deleteTask(TaskModel task) {
        if (MyUtils.checkInternetConnection(context)) {
            if (deleteTask == null) {
                deleteTask = new DeleteTask();
                deleteTask.execute(task);
            } else if (deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
                deleteTask = new DeleteTask();
                deleteTask.execute(task);
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Position of the subtask with this id in subtasks, or -1 when the list is empty or has no
     * match.
     */
    private int findPositionInSubTaskList(long subTaskId) {
        if (subtasks != null && subtasks.size() > 0) {
            for (int i = 0; i < subtasks.size(); i++) {
                if (subtasks.get(i).getTaskId() == subTaskId) {
                    return i;
                }
            }
        }
        return -1;
    }

	/**
	 * Rebuilds list1 from subtasks with one inflated row per subtask and expands the section when
	 * it was collapsed. Any exception is caught and printed, leaving the rows drawn so far.
	 */
	private void createSubTaskList() {
		try {
			if (isLive()) {
				list1.removeAllViews();
				int picSizeSmall = MH09_Task_Detail_Activity.this.getResources()
						.getDimensionPixelSize(R.dimen.avatar_size_small);
				if (subtasks.size() > 0) {
					if (list1.getVisibility() == View.GONE) {
						setImageFollowList(list1, imgGroup1);
					}

					boolean isOnlyFollower = isOnlyFollower();

					for (int i = 0; i < subtasks.size(); i++) {
						final TaskModel t = subtasks.get(i);
						final int position = i;
						View row = MH09_Task_Detail_Activity.this.getLayoutInflater()
								.inflate(R.layout.mh09_sub_task_item, null);

						final TaskHolder taskHolder = new TaskHolder();
						taskHolder.cb = (CheckBox) row.findViewById(R.id.cb);
						taskHolder.text = (RobotoTextView) row.findViewById(R.id.text);
						taskHolder.text1 = (TextView) row.findViewById(R.id.text1);
						taskHolder.img = (ImageView) row.findViewById(R.id.imgRemove);
						taskHolder.imgReminder = (ImageView) row.findViewById(R.id.imgReminder);
						taskHolder.imgMoveCopy = (ImageView) row.findViewById(R.id.imgMoveCopy);

						taskHolder.img1 = (ImageView) row.findViewById(R.id.img1);
						taskHolder.txt1 = (RobotoTextView) row.findViewById(R.id.txt1);
						taskHolder.img2 = (ImageView) row.findViewById(R.id.img2);
						taskHolder.txt2 = (RobotoTextView) row.findViewById(R.id.txt2);

						taskHolder.linearContent = (LinearLayout) row.findViewById(R.id.linearContent);

						taskHolder.text.setText(MyUtils.getText(t.getTaskName()));
						taskHolder.cb.setChecked(t.isCompleted());

						// While the parent is completed, each row shows as completed and the
						// subtask's model flag is set to true as well.
						if (taskSelected != null && taskSelected.isCompleted()) {
							t.setCompleted(true);
							taskHolder.cb.setChecked(t.isCompleted());
						}

						if (!TextUtils.isEmpty(t.getDescription())) {
							taskHolder.text1.setText(t.getDescription());
						} else {
							taskHolder.text1.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(t.getAssignedName())) {
							taskHolder.img1.setVisibility(View.VISIBLE);
							taskHolder.txt1.setVisibility(View.VISIBLE);
							taskHolder.txt1.setText(MyUtils.getText(t.getAssignedName()));

							if (!TextUtils.isEmpty(t.getAssignedAvatar())) {
								GlideUtils.Companion.loadImage(taskHolder.img1, t.getAssignedAvatar(), picSizeSmall, true,
								R.drawable.ic_user_2,false,  true);
							}
						} else {
							taskHolder.img1.setVisibility(View.GONE);
							taskHolder.txt1.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(t.getDueDate())) {
							taskHolder.img2.setVisibility(View.VISIBLE);
							taskHolder.txt2.setVisibility(View.VISIBLE);

							String dateStart = MyUtils.getText(MyUtils.getDateFromServer2(t.getStartDate()));
							String dateEnd = MyUtils.getText(MyUtils.getDateFromServer2(t.getDueDate()));
							// Shows start - due when a start date exists and differs from the due
							// date; with equal dates only the due date is shown.
							if (!TextUtils.isEmpty(dateStart) && !dateStart.equalsIgnoreCase(dateEnd)) {
								dateEnd = dateStart + " - " + dateEnd;
							}

							taskHolder.txt2.setText(dateEnd);
							MyUtils.setTaskOverDeadline(t.getProjectTaskModelSimple(), context, taskHolder.img2,
									taskHolder.txt2);
						} else {
							taskHolder.img2.setVisibility(View.GONE);
							taskHolder.txt2.setVisibility(View.GONE);
						}

						final TaskHolder finalTaskHolder = taskHolder;
						taskHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Toggling a row saves that subtask's state when online.
								// Unchecking also unchecks the parent, and the parent's listener
								// then saves it as open when it was completed. The row's deadline
								// color is refreshed even when offline.
								if (MyUtils.checkInternetConnection(context)) {
									subtasks.get(position).setCompleted(isChecked);
									new UpdateTaskComplete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
											subtasks.get(position));
									taskModel.setSubTasks(subtasks);
									if (!isChecked) {
										taskModel.setCompleted(isChecked);
										checkBox1.setChecked(isChecked);
									}

									ProjectTaskModel taskMode = MyUtils.convertTaskModel(taskModel);
									updateUI(taskMode);

								} else {
									MyUtils.showThongBao(context);
								}

								MyUtils.setTaskOverDeadline(t.getProjectTaskModelSimple(),
										MH09_Task_Detail_Activity.this.context, finalTaskHolder.img2,
										finalTaskHolder.txt2);

							}
						});

						taskHolder.img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								confirmDeleteTask(t, false);
							}
						});

						if (t.getTaskReminder() != null && t.getTaskReminder().getReminderId() > 0) {
							taskHolder.imgReminder.setColorFilter(
									ContextCompat.getColor(context, R.color.material_light_yellow_700));
						} else
							taskHolder.imgReminder
									.setColorFilter(ContextCompat.getColor(context, R.color.main_color_grey_700));

						taskHolder.imgReminder.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								taskIdReminder = t.getTaskId();
								taskNameReminder = t.getTaskName();
								getReminder(taskIdReminder);
							}
						});

						taskHolder.linearContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								updateTask(t, t.isCanEditSubTask(), t.isAssignedNotAllowChange());
							}
						});

						// Rights are applied in order and later rules win: follower-only users
						// lose the box, remove and reminder; higher roles or the subtask's owner
						// get them back; then the assignee may tick the box and edit.
						if (isOnlyFollower) {
							taskHolder.cb.setEnabled(false);
							taskHolder.img.setVisibility(View.INVISIBLE);
							taskHolder.imgReminder.setVisibility(View.INVISIBLE);
							t.setCanEditSubTask(false);
						}

						if (roleTeam == 6 || roleTeam == 7 || roleProject == 5 || roleProject == 7 || roleTask == 7
								|| roleTask == 3 || roleTask == 2 || userId == t.getOwnerId()) {
							taskHolder.cb.setEnabled(true);
							taskHolder.img.setVisibility(View.VISIBLE);
							taskHolder.imgReminder.setVisibility(View.VISIBLE);
							t.setCanEditSubTask(true);
						}

						if (userId == t.getAssignedId()) {
							taskHolder.cb.setEnabled(true);
							t.setCanEditSubTask(true);

							// An assignee who is not the owner and has none of the higher roles
							// cannot edit the subtask when the enterprise config forbids assignees
							// to change tasks; the flag travels to the subtask screen through
							// updateTask.
							if (userId != t.getOwnerId() && roleTeam != 6 && roleTeam != 7 && roleProject != 5
									&& roleProject != 7 && roleTask != 7) {
								if (corpConfig != null && corpConfig.isAssignedNotAllowChange()) {
									t.setCanEditSubTask(false);
									t.setAssignedNotAllowChange(true);

								}
							}
						}

						final TaskHolder finalTaskHolder1 = taskHolder;
						taskHolder.imgMoveCopy.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The first argument is true only when the remove button is hidden
								boolean canRemove = finalTaskHolder1.img.getVisibility() == View.VISIBLE;
								TaskCopyMove taskCopyMove = new TaskCopyMove(!canRemove, userId, t.getTaskId(),
										t.getParentTaskId(), true, taskModel.getProjectId(),taskModel.getWorkspace().getWorkspaceId(),taskModel.getSectionId());
								Intent intent = new Intent(context, MH48_CopyMoveTaskActivity.class);
								intent.putExtra("TASK_COPY_MOVE", taskCopyMove);
								startActivity(intent);
							}
						});

						list1.addView(row);
					}

					// After all rows are added, scroll to a target subtask if one was requested.
					checkScrollToSubTask();
				}
			}
		} catch (
				Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new adapter over attachFiles on each call and passes the follower-only flag to it.
	 * The show-all button flips isShowAll and refreshes the counter and visible rows. With no
	 * files the section header and arrow are hidden.
	 */
	private void createAttachFileList() {
		if (isLive()) {

			if (taskSelected != null) {
				boolean isOnlyFollower = isOnlyFollower();

				adapterAttachFiles = new MH09_Task_Detail_Attach_Files_Adapter(context, attachFiles, isOnlyFollower,
						taskSelected, userId, new MH09_Task_Detail_Attach_Files_Adapter.OnChangeItemListener() {
					@Override
					public void onItemChange(int count) {

					}
				});
				rvAttachFile.setAdapter(adapterAttachFiles);
				checkScrollToFile();
				initButtonShow();
				btnShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isShowAll = !isShowAll;
						initButtonShow();
					}
				});

			}
			if (attachFiles.size() > 0) {
				txtGroup2.setVisibility(View.VISIBLE);
				if (rvAttachFile.getVisibility() == View.GONE) {
					setImageFollowList(rvAttachFile, imgGroup2);
				}

			} else {
				imgGroup2.setVisibility(View.GONE);
				txtGroup2.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Redraws the activity log. Each row reads: the user name in bold, the action text, then the
	 * object in bold, with mentions and URLs turned into links and emoji codes replaced; task and
	 * project names are added when the log has a task name. Html.fromHtml renders the markup.
	 */
	private void createLogList() {
		if (isLive()) {
			list4.removeAllViews();
			int picSizeSmall = MH09_Task_Detail_Activity.this.getResources()
					.getDimensionPixelSize(R.dimen.avatar_size_small);
			if (logs.size() > 0) {
				imgGroup4.setVisibility(View.VISIBLE);
				txtGroup4.setVisibility(View.VISIBLE);
				for (int i = 0; i < logs.size(); i++) {
					if (context != null) {
						TaskLogModel log = logs.get(i);
						View row = context.getLayoutInflater().inflate(R.layout.mh09_log_row, null);
						LogHolder logHolder = new LogHolder();
						logHolder.txt1 = (RobotoTextView) row.findViewById(R.id.txt1);
						logHolder.txt2 = (RobotoTextView) row.findViewById(R.id.txt2);
						logHolder.img1 = (ImageView) row.findViewById(R.id.img1);

						String action = actions.get(log.getAction());
						if (TextUtils.isEmpty(action))
							action = log.getAction();

						String object = Utils.replaceAtMentionsWithLinks(log.getObject());
						object = Utils.textToHtmlConvertingURLsToLinks(object);
						object = EmojiMapUtil.replaceCheatSheetEmojis(object);
						String text = "<b>" + log.getUserName() + "</b> " + action + " <b>" + object + "</b>";
						if (log.getTaskName() != null) {
							text += " - " + log.getTaskName() + " - " + log.getProjectName();
						}
						logHolder.txt1.setText(Html.fromHtml(text));

						logHolder.txt2.setText(MyUtils.parseDate(log.getCreateDateUnix(), "dd/MM/yyyy HH:mm"));

						if (!TextUtils.isEmpty(log.getAvatar())) {
							try {
								GlideUtils.Companion.loadImage(logHolder.img1, log.getAvatar(),
										picSizeSmall, true, R.drawable.ic_user_2,false,  true);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						list4.addView(row);
					}
				}
			} else {
				txtGroup4.setVisibility(View.GONE);
				imgGroup4.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Handles one finished upload and moves the queue on. On success the file is added, into a new
	 * adapter when the list was empty or at the top of the current one, and the view scrolls to
	 * the files. An error code shows a debug toast and still continues with the next path; a null
	 * result only shows file-not-found.
	 */
	private void whenUploadSuccess(ReturnResult returnResult, String file) {
		if (returnResult != null) {
			if (returnResult.getErrorCode() == 0) {
				if (currentPaths.contains(file)) {
					currentPaths.remove(file);
				}
				attachPhotoOrFileStep1(currentPaths);
				MyUtils.showToast(context, R.string.upload_success);
				int y = (int) rvAttachFile.getY();
				scrollView.smoothScrollTo(0, y);
				TaskAttachFileModel fileModel = (TaskAttachFileModel) returnResult.getData();
				if (adapterAttachFiles != null) {
					if (adapterAttachFiles.getItemCount() == 0) {
						attachFiles.add(fileModel);
						createAttachFileList();
					} else {
						adapterAttachFiles.addItem(fileModel);
						initButtonShow();
						rvAttachFile.post(new Runnable() {
							@Override
							public void run() {
								rvAttachFile.smoothScrollToPosition(0);
							}
						});
					}
				}
			} else {
				MyUtils.showToastDebug(context, returnResult.getErrorMessage());
				attachPhotoOrFileStep1(currentPaths);
			}
		} else {
			MyUtils.showToast(context, R.string.file_not_found);
		}
	}

	// Uploads the local file to the blob behind the SAS link, then sets its content type
	private void uploadToAzure(String link, String fileLocalPath, String fileName) {
		if (!TextUtils.isEmpty(link)) {
			try {
				URI resourceUri = URI.create(link);
				StorageUri storageUri = new StorageUri(resourceUri);
				CloudBlockBlob block = new CloudBlockBlob(storageUri);
				block.openOutputStream();
				File source = new File(fileLocalPath);
				FileInputStream fileInputStream = new FileInputStream(source);
				block.upload(fileInputStream, source.length());

				// The extension is what follows the last dot, since the greedy pattern removes
				// everything up to it: report.tar.gz gives gz and report.pdf gives pdf. When
				// MimeTypeMap knows no type for it, application/octet-stream is stored instead.
				String extension = fileName.replaceAll("^.*\\.", "");
				String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				if (contentType != null) {
					block.getProperties().setContentType(contentType);
					block.uploadProperties();
				} else {
					block.getProperties().setContentType("application/octet-stream");
					block.uploadProperties();
				}
			} catch (StorageException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks before deleting one file, then passes it to deleteFile as a one-item list.
	 */
	private void confirmDeleteAttachFile(final TaskAttachFileModel file) {
		if (file != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(MH09_Task_Detail_Activity.this.getResources().getString(R.string.notify));
			builder.setMessage(
					MH09_Task_Detail_Activity.this.getResources().getString(R.string.file_delete_notify));
			builder.setPositiveButton(MH09_Task_Detail_Activity.this.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							ArrayList<TaskAttachFileModel> files = new ArrayList<>();
							files.add(file);
							deleteFile(files);
						}
					});
			builder.setNegativeButton(MH09_Task_Detail_Activity.this.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		}
	}

	/**
	 * Deletes the given files when online and the list is not empty; a DeleteFileTask that is
	 * still running makes this call do nothing.
	 */
	private void deleteFile(ArrayList<TaskAttachFileModel> files) {
		if (MyUtils.checkInternetConnection(MH09_Task_Detail_Activity.this.context)) {
			if (files != null && files.size() > 0) {
				if (deleteFileTask == null) {
					deleteFileTask = new DeleteFileTask(files);
					deleteFileTask.execute();
				} else if (deleteFileTask.getStatus() == AsyncTask.Status.FINISHED) {
					deleteFileTask = new DeleteFileTask(files);
					deleteFileTask.execute();
				}
			}
		} else {
			MyUtils.showThongBao(MH09_Task_Detail_Activity.this.context);
		}
	}



    /**
     * Show label color picker dialog
     */
    private void dialogChooseColor() {
        // The dialog view is inflated fresh on each call, with every cell cleared and given its
        // own click handler; cells are colored from the stored list and the current task's colors
        // are preselected.
        View view = getLayoutInflater().inflate(R.layout.activity_main_lable_color, null);
        txts = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            txts[i] = (TextView) view.findViewById(ids[i]);
            txts[i].setText("");
            txts[i].setBackgroundResource(R.color.transparent);
            final int x = i;
            txts[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // remove(Integer.valueOf(x)) removes the value x; remove(x) with an int would
                    // remove the item at index x instead. New picks stop at seven, the number of
                    // strip views.
                    if (colorSelected.contains(x)) {
                        colorSelected.remove(Integer.valueOf(x));
                        setColorText();
                    } else {
                        if (colorSelected.size() < 7) {
                            colorSelected.add(x);
                            setColorText();
                        }
                    }
                }
            });
        }

        // Colors come from the file that initColor fills. With none stored every cell stays
        // transparent, and the preselect loop below matches nothing.
        final ArrayList<LabelColorModel> colors = MyUtils.getColorFromFile(context);
        if (colors != null && colors.size() > 0) {
            for (int i = 0; i < ids.length; i++) {
                if (i >= colors.size()) {
                    txts[i].setVisibility(View.GONE);
                } else {
                    try {
                        txts[i].setBackgroundColor(Color.parseColor(colors.get(i).getColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Set color selected:
        if (taskModel != null) {
            // Preselects stored colors by matching each ';'-separated value against the color
            // list; values not in the list are skipped.
            String labelColors = taskModel.getLabelColors();
            if (!TextUtils.isEmpty(labelColors)) {
                colorSelected.clear();
                String[] colorsString = labelColors.split(";");
                if (colorsString != null && colorsString.length > 0) {
                    for (int i = 0; i < colorsString.length; i++) {
                        for (int j = 0; j < colors.size(); j++) {
                            if (colors.get(j).getColor().equals(colorsString[i])) {
                                colorSelected.add(j);
                            }
                        }
                    }
                }
            }
        }
        // Set color text
        setColorText();
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }
        // Set a title for alert dialog
        builder.setTitle(getResources().getString(R.string.label_color));
        // Set view
        builder.setView(view);
        // Click ok.
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Save the selected label colors
                new AsyncTask<Void, Void, ReturnResult>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgress();
                    }

                    @Override
                    protected ReturnResult doInBackground(Void... voids) {
                        String colorString = "";
                        // Joins the picks in pick order with ';' and drops the trailing one, so
                        // picks 2 then 0 give the color at position 2, then the one at 0. The
                        // model is updated before the server call returns.
                        for (int i = 0; i < colorSelected.size(); i++) {
                            if (i < colors.size()) {
                                colorString += colors.get(colorSelected.get(i)).getColor() + ";";
                            }
                        }
                        if (colorString.length() > 0) {
                            colorString = colorString.substring(0, colorString.length() - 1);
                        }
                        if (taskModel != null) {
                            taskModel.setLabelColors(colorString);
                        }

                        return services.UpdateTaskLabelColors(taskId, colorString);
                    }

                    @Override
                    protected void onPostExecute(ReturnResult result) {
                        super.onPostExecute(result);
                        if (isLive()) {
                            closeProgress();
                            if (result != null && result.getErrorCode() == 0) {
                                MyUtils.showToast(context, R.string.update_success);
                                if (taskModel != null) {
                                    setColor(taskModel.getLabelColors());
                                    taskSelected = MyUtils.convertTaskModel(taskModel);
                                    updateUI(taskSelected);
                                }
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                dialog.dismiss();
            }
        });
        // Click Cancel.
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // A second dialog is not opened while the previous one is still showing.
        if (alert1 == null) {
            alert1 = builder.show();
        } else {
            if (!alert1.isShowing()) {
                alert1 = builder.show();
            }
        }
    }

    /**
     * Mark the selected colors in the picker
     */
    private void setColorText() {
        // Marks each picked cell with the check character and clears the others.
        for (int i = 0; i < ids.length; i++) {
            if (colorSelected.contains(i)) {
                txts[i].setText(getResources().getString(R.string.char_mark));
            } else {
                txts[i].setText("");
            }
        }
    }

    /**
     * On emoji select
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(txtComment, emojicon);
    }

    /**
     * On backspace
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(txtComment);
    }

    /**
     * Setting Emoji Fragment
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    /**
     * Show or hide Emoji keyboard
     */
    private void controlEmojiKeyboard() {
        // Hide keyboard
        MyUtils.hideKeyboard(context);
        // Hide keyboard of the comment box
        MyUtils.hideKeyboard(txtComment, context);

        // Opening the panel closes the floating menu, collapses the log section and shows the
        // panel 200 ms later; the keyboard was hidden above.
        if (layoutEmoji.getVisibility() == View.VISIBLE) {
            layoutEmoji.setVisibility(View.GONE);
            fMenu.hideMenu(false);
        } else {
            fMenu.hideMenu(false);
            list4.setVisibility(View.GONE);
            setImageFollowList(list4, imgGroup4);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutEmoji.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * On Key down Back for emoji keyboard
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the emoji panel first, then an open mention dropdown (sending two delete
        // keys to the box), and only then leaves through imgBack. Each back press is consumed
        // here, so the system default is never reached from this key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (layoutEmoji.getVisibility() == View.VISIBLE) {
                layoutEmoji.setVisibility(View.GONE);
                fMenu.showMenu(true);
                return true;
            } else if (txtComment.isPopupShowing()) {
                txtComment.dismissDropDown();
                txtComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                txtComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                return true;
            } else {
                imgBack.performClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * find mention user by user id
     */
    private TaskFollowerModel findFollower(long id) {
        if (mentionUsers != null) {
            for (int i = 0; i < mentionUsers.size(); i++) {
                if (mentionUsers.get(i).getUserId() == id) {
                    return mentionUsers.get(i);
                }
            }
        }
        return null;
    }

    /**
     * find mention user by user name, ignoring case
     */
    private TaskFollowerModel findFollower(String userName) {
        if (mentionUsers != null) {
            for (int i = 0; i < mentionUsers.size(); i++) {
                if (userName.equalsIgnoreCase(mentionUsers.get(i).getUserName())) {
                    return mentionUsers.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Setting mention for edittext comment box
     */
    private void setupMention() {
        // The mention lists are cleared before each rebuild.
        mentionUsers.clear();
        filterUsers.clear();
        // With a task, the list starts with an All entry (id 0, email all), followed by each
        // follower not already present; contains relies on TaskFollowerModel equality. Without a
        // task both lists stay empty.
        if (taskModel != null) {
            ArrayList<TaskFollowerModel> listFollowers = taskModel.getFollowers();
            TaskFollowerModel user = new TaskFollowerModel();
            user.setUserName("All");
            user.setEmail("all");
            user.setUserId(0);
            user.setAvatar("");
            mentionUsers.add(user);
            filterUsers.add(user);
            for (TaskFollowerModel model : listFollowers) {
                if (!mentionUsers.contains(model)) {
                    mentionUsers.add(model);
                }
                if (!filterUsers.contains(model)) {
                    filterUsers.add(model);
                }
            }
        }

        setMentionForEdittext(txtComment);
    }

    /**
     * set mention item
     */
    private void setMentionForEdittext(final EmojiconEditText txtEditText) {
        // Suggestions come from mentionUsers through MentionUserAdapter.
        final MentionUserAdapter adapter = new MentionUserAdapter(context, R.layout.mention_user_row_name_and_email, mentionUsers);
        // Suggestions appear after one typed character.
        txtEditText.setThreshold(1);
        txtEditText.setAdapter(adapter);
        txtEditText.addTextChangedListener(new TextWatcher() {

            String oldValue = "";
            boolean isFirst = true;

            @Override
            public void onTextChanged(CharSequence content, int arg1, int arg2, int arg3) {
                if (content.length() == 0) {
                    imgCommentOK.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence content, int arg1, int arg2, int arg3) {
                if (isFirst) {
                    oldValue = content.toString();
                    isFirst = false;
                }
                txtEditText.requestFocus();
                imgCommentOK.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable input) {
                if ((adapter != null)) {
                    String s = input.toString();
                    String query = "";
                    int cursor = txtEditText.getSelectionStart();
                    // Typing @ right after another @ deletes the second one.
                    if (cursor >= 2 && s.startsWith("@@", cursor - 2)) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        txtEditText.dispatchKeyEvent(event);
                    }
                    // The query runs from the last @ to the last space, or to the end when that
                    // space comes before the @. For hi @jo, @ is at index 3 and the space at 2, so
                    // the query is @jo.
                    if (s.toString().contains("@")) {
                        int index = s.lastIndexOf("@");
                        int indexSpace = s.lastIndexOf(" ");
                        if (indexSpace < index) {
                            indexSpace = s.length();
                        }

                        query = s.substring(index, indexSpace);
                        // oldContent keeps the text as typed, which the item click below rebuilds
                        // from.
                        oldContent = input.toString();

                        adapter.getFilter().filter(query);
                        Log.d("test", "test1: " + input);
                    }
                }
            }
        });

        txtEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                String content = oldContent;
                Log.e("test", "test2: " + content);
                String query = "";
                int index = -1;
                int indexSpace = -1;
                if (content.contains("@")) {
                    // On pick, the query is taken from the last '@' and the last space, as
                    // afterTextChanged does. With "@jo", choosing John gives "[John] ". Only that
                    // span of the text is replaced.
                    index = content.lastIndexOf("@");
                    indexSpace = content.lastIndexOf(" ");
                    if (indexSpace < index) {
                        indexSpace = content.length();
                    }
                    query = content.substring(index, indexSpace);
                }
                String output = content;

                TaskFollowerModel user = adapter.getItem(arg2);
                if (!TextUtils.isEmpty(query)) {
                    // The new text is the part before the @, the bracketed name with a trailing
                    // space, then the rest from the space index; with no @ the text is set back
                    // unchanged.
                    output = content.substring(0, index) + "[" + user.getUserName() + "] " + content.substring(indexSpace);
                }
                txtEditText.setText(output);
                oldContent = txtEditText.getText().toString();
                txtEditText.setSelection(txtEditText.length());
            }
        });
    }

    /**
     * Create follower of task
     */
    private void createFollowerList() {
        // Redraws the follower avatars from listFollowers; each row is inflated into
        // linearFollower and loaded at the small avatar size.
        linearFollower.removeAllViews();
        if (listFollowers.size() > 0) {
            for (int i = 0; i < listFollowers.size(); i++) {
                final TaskFollowerModel taskFollower = listFollowers.get(i);
                View childView = inflater.inflate(R.layout.mh09_image_row, linearFollower, false);
                ImageView img1 = (ImageView) childView.findViewById(R.id.imageView1);
                int padding = getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
                if (context != null) {
                    try {
                        GlideUtils.Companion.loadImage(img1, taskFollower.getAvatar(), padding, true, R.drawable.ic_user_2, true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                linearFollower.addView(childView);
            }
        }
    }

    /**
     * Click Mention or Chat with user
     *
     * @param content comment html that may hold a user mention
     * @param txt     view that opens the chat when clicked
     */
    private void setOnClickMentionAndChatWithUser(final String content, EmojiconTextView txt) {
        if (txt != null && !TextUtils.isEmpty(content)) {
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mention = "<a class='mention-user'";
                    if (content.contains(mention)) {
                        String userId = "data-userid='";
                        String endString = ")'>";
                        // The id is the text between data-userid=' and the first )'>. A value that
                        // is not a number is caught, and 0 or an id with no follower opens
                        // nothing.
                        int iStart = content.indexOf(userId) + userId.length();
                        int iEnd = content.indexOf(endString);
                        String idString = content.substring(iStart, iEnd);
                        try {
                            int id = Integer.parseInt(idString);
                            if (id > 0) {
                                TaskFollowerModel model = findFollower(id);
                                if (model != null) {
                                    ChatRoom chatRoom = new ChatRoom();
                                    chatRoom.setUserId(model.getUserId());
                                    chatRoom.setAvatar(model.getAvatar());
                                    chatRoom.setEmail(model.getEmail());
                                    chatRoom.setUserName(model.getUserName());
                                    if (MyUtils.checkInternetConnection(context)) {
                                        Intent intent = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
                                        intent.putExtra("CHAT_ROOM", chatRoom);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        MyUtils.showThongBao(context);
                                    }
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Scroll Down
     */
    private void scrollDown() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        });
    }


    /**
     * Looks up the floating menu and its buttons and wires each one; every handler closes the menu
     * after or before its action.
     */
    private void initMenuClick() {

        linearReminder = (LinearLayout) findViewById(R.id.linearReminder);
        txtReminder = (TextView) findViewById(R.id.txtReminder);
        fMenu = (FloatingActionMenu) findViewById(R.id.floatingMenu);
        btn0 = (FloatingActionButton) findViewById(R.id.menu_item_0);
        btn1 = (FloatingActionButton) findViewById(R.id.menu_item_1);
        btn2 = (FloatingActionButton) findViewById(R.id.menu_item_2);
        btn3 = (FloatingActionButton) findViewById(R.id.menu_item_3);
        btn4 = (FloatingActionButton) findViewById(R.id.menu_item_4);
        btn5 = (FloatingActionButton) findViewById(R.id.menu_item_5);
        btn6 = (FloatingActionButton) findViewById(R.id.menu_item_6);
        btn7 = (FloatingActionButton) findViewById(R.id.menu_item_7);
        btn8 = (FloatingActionButton) findViewById(R.id.menu_item_8);
        btn9 = (FloatingActionButton) findViewById(R.id.menu_item_9);
        fMenu.setVisibility(View.VISIBLE);
        fMenu.setClosedOnTouchOutside(true);
        // btn0 to btn9 cover dates, assignee, followers, delete, label colors, reminder, open
        // project, copy task link, then two copy/move entries. btn8 builds TaskCopyMove with false
        // as first argument and btn9 with true; setUI shows btn8 to users who may delete and btn9
        // to the others.
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateRange();
                fMenu.close(false);
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAssignee();
                fMenu.close(false);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseFollowers();
                fMenu.close(false);
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteTask(taskModel, true);
                fMenu.close(false);
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fMenu.close(false);
                dialogChooseColor();
            }
        });
        // The reminder button starts hidden, and linearReminder appears only after ifHaveReminder
        // finds a stored reminder.
        btn5.setVisibility(View.GONE);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reminder dialog opened here targets the parent task, with its name as the
                // dialog message.
                taskIdReminder = taskId;
                if (taskModel != null) {
                    taskNameReminder = taskModel.getTaskName();
                } else {
                    taskNameReminder = "";
                }
                getReminder(taskIdReminder);
                fMenu.close(false);
            }
        });
        linearReminder.setVisibility(View.GONE);
        linearReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn5.performClick();
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taskModel != null) {
                    if (MyUtils.checkInternetConnection(context)) {
                        MyUtils.gotoProject(context, taskModel.getProjectId());
                        finish();
                    } else {
                        MyUtils.showThongBao(context);
                    }
                }
                fMenu.close(false);
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtils.copy(context, MyUtils.getLinkTask(taskId));
                MyUtils.showToast(context, R.string.copied);
                fMenu.close(false);
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taskModel != null && taskModel.getWorkspace() != null) {
                    TaskCopyMove taskCopyMove = new TaskCopyMove(false, userId, taskId, 0, false, taskModel.getProjectId(), taskModel.getWorkspace().getWorkspaceId(), taskModel.getSectionId());
                    Intent intent = new Intent(context, MH48_CopyMoveTaskActivity.class);
                    intent.putExtra("TASK_COPY_MOVE", taskCopyMove);
                    startActivity(intent);
                }
                fMenu.close(false);
            }
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taskModel != null && taskModel.getWorkspace() != null) {
                    TaskCopyMove taskCopyMove = new TaskCopyMove(true, userId, taskId, 0, false, taskModel.getProjectId(), taskModel.getWorkspace().getWorkspaceId(), taskModel.getSectionId());
                    Intent intent = new Intent(context, MH48_CopyMoveTaskActivity.class);
                    intent.putExtra("TASK_COPY_MOVE", taskCopyMove);
                    startActivity(intent);
                }
                fMenu.close(false);
            }
        });

    }


    /**
     * Today plus addDate days, in the integer form from MyUtils.convertDateReminder; zero or
     * negative values give today.
     */
    private int getDateFormatReminder(int addDate) {
        Calendar mCalendar = Calendar.getInstance();
        if (addDate > 0) {
            mCalendar.add(Calendar.DATE, addDate);
        }
        Date date = mCalendar.getTime();
        return MyUtils.convertDateReminder(date);
    }

    private void selectAssignee() {
        Intent intent = new Intent(context, MH10_Choose_Assignee_Activity.class);

        if (taskSelected != null) {
            intent.putExtra("PROJECT_ID", taskSelected.getProjectId());
        }
        // Passes the current assignee id and model, the member list and the follower-only flag to
        // the picker.
        intent.putExtra("ID_PROJECT_MEMBER_MODEL", assigneeId);
        intent.putExtra("PROJECT_MEMBER_MODEL", assignee);
        intent.putExtra("LIST_PROJECT_MEMBER_MODEL", memberProject);
        intent.putExtra("IS_FOLLOWER", isOnlyFollower());

        // CHOOSE_ASSIGNEE tags the result from the assignee picker.
        startActivityForResult(intent, CHOOSE_ASSIGNEE);
    }

    /**
     * Watches layout passes to track the soft keyboard. While the reply banner shows, the menu
     * stays hidden. Otherwise the keyboard counts as open when the hidden height exceeds 15% of
     * the root: on a 2000 px root, 400 px hidden is over 300, so the menu and emoji panel hide.
     * When closed, the menu returns unless the emoji panel is open.
     */
    private void registerKeyboardShowHide() {
        rootlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (relativeRely.getVisibility() == View.VISIBLE) {
                    fMenu.hideMenu(true);
                } else {
                    Rect r = new Rect();
                    rootlayout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rootlayout.getRootView().getHeight();
                    int keypadHeight = screenHeight - r.bottom;
                    if (keypadHeight > screenHeight * 0.15) {
                        fMenu.hideMenu(false);
                        layoutEmoji.setVisibility(View.GONE);
                    } else {
                        if (layoutEmoji.getVisibility() == View.VISIBLE) {
                            fMenu.hideMenu(false);
                        } else {
                            fMenu.showMenu(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads project members only when live and online; a GetMembers that is still running makes
     * this call do nothing.
     */
    private void getListMember(long projectID) {
        if (isLive() && MyUtils.checkInternetConnection(context)) {
            if (getMembers == null) {
                getMembers = new GetMembers();
                getMembers.execute(projectID);
            } else if (getMembers.getStatus() == AsyncTask.Status.FINISHED) {
                getMembers = new GetMembers();
                getMembers.execute(projectID);
            }
        }

    }

    /**
     * Unless the team role is 6, a user found in the member list who has not accepted or has left
     * gets a dialog that can only close the screen. A user absent from the list passes the check.
     */
    private void checkAcceptAndLeft() {
        // role 6 skips the membership check
        if (roleTeam != 6) {
            boolean invites = true;
            for (int i = 0; i < memberProject.size(); i++) {
                ProjectMemberModel model = memberProject.get(i);
                if (model.getUserId() == userId) {
                    if (!model.isAccept() || model.isLeft()) {// not accepted yet or has left the team
                        invites = false;
                        break;
                    }
                }
            }

            if (!invites) {
                new MaterialDialog.Builder(this)

                        .title(R.string.notify)
                        .content(R.string.you_do_not_have_permission_view_this_task)
                        .positiveText(R.string.exit)
                        .autoDismiss(false)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                if (context != null) {
                                    context.finish();
                                }

                            }
                        })
                        .show();
            }
        }
    }


    /**
     * Hides the progress bar when the screen leaves the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        closeProgress();
    }

    /**
     * Cancels the listed background tasks that are still running, unregisters the receiver, closes
     * the menu and removes the pending handler callback. Tasks not listed here check isLive before
     * touching views.
     */
    @Override
    protected void onDestroy() {
        isExists = false;
        super.onDestroy();
        if (updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED) {
            updateTask.cancel(true);
        }
        if (checkPermissionTask != null && checkPermissionTask.getStatus() != AsyncTask.Status.FINISHED) {
            checkPermissionTask.cancel(true);
        }
        if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED) {
            initTask.cancel(true);
        }
        if (downloadGoogleDriveTask != null && downloadGoogleDriveTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadGoogleDriveTask.cancel(true);
        }
        if (setCoverTask != null && setCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
            setCoverTask.cancel(true);
        }
        if (deleteCoverTask != null && deleteCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteCoverTask.cancel(true);
        }
        if (getCommentTask != null && getCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
            getCommentTask.cancel(true);
        }
        if (getMembers != null && getMembers.getStatus() != AsyncTask.Status.FINISHED) {
            getMembers.cancel(true);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (fMenu != null) {
            fMenu.close(false);
            fMenu.setVisibility(View.GONE);
        }
        try {
            if (handler != null && callback != null) {
                handler.removeCallbacks(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the display size in pixels; widthScreen sizes the description HTML in showWebview.
     * API 13 and later use Display.getSize.
     */
    public void getWidthHeightScreen(Context mContext) {
        WindowManager windowmanager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowmanager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            defaultDisplay.getSize(size);
            widthScreen = size.x;
            heightScreen = size.y;
        } else {
            // deprecated getters for older API levels
            widthScreen = defaultDisplay.getWidth();
            heightScreen = defaultDisplay.getHeight();
        }
    }

    /**
     * Renders the description as HTML from LinkUtils.parseDescription fitted to the screen width,
     * or hides the WebView when the description is empty.
     */
    private void showWebview(ProjectTaskModel taskModel) {
        if (!TextUtils.isEmpty(taskModel.getDescription())) {
            txtDescription2.clearFormData();
            txtDescription2.setVisibility(View.VISIBLE);
            String data = LinkUtils.parseDescription(String.valueOf(taskModel.getDescription()), widthScreen);
            txtDescription2.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        } else {
            txtDescription2.setVisibility(View.GONE);
        }
    }

    private void whenClickLink(String textClick) {
        MyUtils.hideKeyboard(txtDescription1, context);
        if (RegexUtils.isContainTaskLink(textClick)) {
            // task link
            if (RegexUtils.checkLinkToTask(textClick)) {
                long task_id = RegexUtils.getIdFromLinkTaskOrProject(textClick);
                MyUtils.gotoTask(context, task_id);
            }
        } else if (RegexUtils.isContainProjectLink(textClick)) {
            if (RegexUtils.checkLinkToProject(textClick)) {
                long project_id = RegexUtils.getIdFromLinkTaskOrProject(textClick);
                MyUtils.gotoProject(context, project_id);
            }
        } else if (MyUtils.isImageUrl(textClick)) {
            MyUtils.openFile(context, textClick);
        } else if (MyUtils.isDocumentUrl(textClick)) {
            MyUtils.openFile(context, textClick);
        } else {
            if (!(textClick.startsWith("http://") || textClick.startsWith("https://"))){
                textClick = "http://" + textClick;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(textClick));
            startActivity(intent);
        }
    }

    /**
     * Sets both ends of the range from the two calendars.
     */
    private void initDateDialog(Calendar startCal, Calendar endCal) {
        initStartDate(startCal);
        initEndDate(endCal);
    }

    /**
     * Sets the start date as Date, formatted string and epoch milliseconds together, so all three
     * stay in step.
     */
    private void initStartDate(Calendar startCal) {
        startDay = startCal.getTime();
        startDateString = MyUtils.convertDate(startDay);
        startDateLong = startDay.getTime();
    }

    /**
     * Same as initStartDate for the due date.
     */
    private void initEndDate(Calendar endCal) {
        endDay = endCal.getTime();
        dueDateString = MyUtils.convertDate(endDay);
        dueDateLong = endDay.getTime();
    }
  /**
   * Shows the from/to dialog. Both spinners use the same items: 0 none, 1 today, 2 tomorrow, 3 two
   * days ahead, 4 a chosen date. Each selection writes the date fields at once, so OK only reads
   * them; Cancel keeps the changed fields without saving.
   */
  private void showDateRange() {
    MyUtils.showToastDebug(context, startDateString + "-" + dueDateString);
    // Tạo dialog
    MaterialDialog materialDialog = new MaterialDialog.Builder(this)
        .customView(R.layout.from_to_date_selection, false)
        .positiveText(R.string.ok)
        .negativeText(R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            MyUtils.showToastDebug(context, startDateString + "-" + dueDateString);
            // With both dates set, a start after the due date is moved to the due date with a
            // notice, then the label is updated and saved. With either missing, the label asks for
            // a date and the save goes out with the fields as they are.
            if (!TextUtils.isEmpty(startDateString) && !TextUtils.isEmpty(dueDateString)) {
              if (startDateLong > dueDateLong){
                startDay = endDay;
                startDateLong = dueDateLong;
                startDateString = dueDateString;
                MyUtils.showToast(context, R.string.start_date_larger_due_date);
              }
              if (endDay.getTime() >= startDay.getTime()) {
                setDateString(startDateString, dueDateString);
                save();
              }
            } else {
              if (taskSelected != null) {
                due_date_label.setText(getString(R.string.click_to_assign_date));
              }
              save();
            }
            // check is over deadline
            MyUtils.setTaskOverDeadline(dueDateLong, checkBox1.isChecked(), context, null, due_date_label);
            dialog.dismiss();
          }
        }).show();

    View view = materialDialog.getCustomView();

    spinner1 = (MySpinner) view.findViewById(R.id.spinner1);
    spinner2 = (MySpinner) view.findViewById(R.id.spinner2);

    spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        TextView textView = (TextView) adapterView.getChildAt(0);
        switch (i){
          // Choosing none on one spinner sets the other to none as well. isNoSelect makes the
          // second spinner's callback skip the echo, so the two do not keep calling each other.
          case 0:
            startDateString = "";
            dueDateString = "";
            if (!isNoSelect){
              isNoSelect = true;
              spinner2.setSelection(i);
            } else {
              isNoSelect = false;
            }

            break;
          case 1:
            positionTextFrom = i;
            Calendar calendar1 = Calendar.getInstance();
            initStartDate(calendar1);

            if (textView != null){
              textView.setText(startDateString);
            }
            break;
          case 2:
            positionTextFrom = i;
            Calendar calendar2 = Calendar.getInstance();
            calendar2.add(Calendar.DATE, 1);
            initStartDate(calendar2);
            if (textView != null){
              textView.setText(startDateString);
            }
            break;
          case 3:
            positionTextFrom = i;
            Calendar calendar3 = Calendar.getInstance();
            calendar3.add(Calendar.DATE, 2);
            initStartDate(calendar3);
            if (textView != null){
              textView.setText(startDateString);
            }
            break;
          case 4:
            positionDateFrom = i;
            // isFirst1 marks the selection made when the dialog opens on a custom date: it only
            // shows the stored date, while a choice by the user opens the calendar.
            if (isFirst1){
              isFirst1 = false;
              if (textView != null){
                textView.setText(startDateString);
              }
            } else {
              chooseDate(true, startDay, textView);
            }
            break;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        TextView textView = (TextView) view;

        switch (i){
          case 0:
            startDateString = "";
            dueDateString = "";
            if (!isNoSelect){
              isNoSelect = true;
              spinner1.setSelection(i);
            } else {
              isNoSelect = false;
            }

            break;
          case 1:
            positionTextTo = i;
            Calendar calendar = Calendar.getInstance();
            initEndDate(calendar);
            if (textView != null){
              textView.setText(dueDateString);
            }
            break;
          case 2:
            positionTextTo = i;
            Calendar calendar2 = Calendar.getInstance();
            calendar2.add(Calendar.DATE, 1);
            initEndDate(calendar2);
            if (textView != null){
              textView.setText(dueDateString);
            }
            break;
          case 3:
            positionTextTo = i;
            Calendar calendar3 = Calendar.getInstance();
            calendar3.add(Calendar.DATE, 2);
            initEndDate(calendar3);
            if (textView != null){
              textView.setText(dueDateString);
            }
            break;
          case 4:
            positionDateTo = i;
            if (isFirst2){
              isFirst2 = false;
              if (textView != null){
                textView.setText(dueDateString);
              }
            } else {
              chooseDate(false, endDay, textView);
            }
            break;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    // Preselects each spinner from the stored date: empty, today, tomorrow, the day after, or any
    // other date, which also sets the isFirst flag so the calendar does not open by itself.
    if (TextUtils.isEmpty(startDateString)){
      spinner1.setSelection(0);
    } else if (startDateString.equalsIgnoreCase(MyUtils.getCurrentDate())){
      spinner1.setSelection(1);
    } else if (startDateString.equalsIgnoreCase(MyUtils.getNextDate())){
      spinner1.setSelection(2);
    } else if (startDateString.equalsIgnoreCase(MyUtils.getNextNextDate())){
      spinner1.setSelection(3);
    } else {
      isFirst1 = true;
      spinner1.setSelection(4);
    }

    if (TextUtils.isEmpty(dueDateString)){
      spinner2.setSelection(0);
    } else if (dueDateString.equalsIgnoreCase(MyUtils.getCurrentDate())){
      spinner2.setSelection(1);
    } else if (dueDateString.equalsIgnoreCase(MyUtils.getNextDate())){
      spinner2.setSelection(2);
    } else if (dueDateString.equalsIgnoreCase(MyUtils.getNextNextDate())){
      spinner2.setSelection(3);
    } else {
      isFirst2 = true;
      spinner2.setSelection(4);
    }
  }
  /**
   * Parses dd/MM/yyyy strings into the date fields, then writes the label: an assignee-will-finish
   * line for one date or equal dates, a from-to line for two different dates, and the assign-date
   * prompt when both are empty. A string that does not split into three parts leaves its field
   * unchanged; parse errors are caught.
   */
  private void setDateString(String start, String end) {
    try {
      if (!TextUtils.isEmpty(start)) {
        String[] returnText = start.split("/");
        if (returnText.length == 3) {
          int day = Integer.parseInt(returnText[0]);
          int month = Integer.parseInt(returnText[1]);
          int year = Integer.parseInt(returnText[2]);

          Calendar calendar = Calendar.getInstance();
          calendar.set(Calendar.YEAR, year);
          // Calendar months start at 0, so the parsed month is reduced by one.
          calendar.set(Calendar.MONTH, month - 1);
          calendar.set(Calendar.DAY_OF_MONTH, day);
          initStartDate(calendar);
        }
      }
      if (!TextUtils.isEmpty(end)) {
        String[] returnText = end.split("/");
        if (returnText.length == 3) {
          int day = Integer.parseInt(returnText[0]);
          int month = Integer.parseInt(returnText[1]);
          int year = Integer.parseInt(returnText[2]);

          Calendar calendar = Calendar.getInstance();
          calendar.set(Calendar.YEAR, year);
          calendar.set(Calendar.MONTH, month - 1);
          calendar.set(Calendar.DAY_OF_MONTH, day);
          initEndDate(calendar);
        }
      }


      String dateRange = "";
      if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
        if (start.equals(end)) {
          dateRange = getString(R.string.user_will_done_due_date, taskSelected.getAssignedUserName(), start);
        } else {
          dateRange = getString(R.string.date_from_to, start, end);
        }
      } else if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
        dateRange = getString(R.string.click_to_assign_date);
      } else {
        // With one date missing, the other stands for both in the label.
        if (TextUtils.isEmpty(start)) {
          start = end;
        }
        dateRange = getString(R.string.user_will_done_due_date, taskSelected.getAssignedUserName(), start);
        end = start;
      }
      due_date_label.setText(dateRange);

      if (TextUtils.isEmpty(start)){
        startDateString = start;
      }
      if (TextUtils.isEmpty(end)){
        dueDateString = end;
      }
    } catch (Exception e) {

      e.printStackTrace();
    }

  }

  /**
   * Calendar dialog for one end of the range. OK writes that end's Date, string and millis and
   * shows the string in the spinner's view. Cancel reselects the spinner's current item, first
   * setting the isFirst flag when that item is the custom one, so the reselect does not reopen the
   * calendar.
   */
  private void chooseDate(final boolean isStartDate, Date date, final TextView txt){
    // Tạo dialog
    MaterialDialog materialDialog = new MaterialDialog.Builder(context)
        .title(isStartDate ? R.string.start_date : R.string.due_date)
        .titleGravity(GravityEnum.CENTER)
        .customView(R.layout.mh33_quick_task_calendar, true)
        .positiveText(R.string.ok)
        .negativeText(R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            CalendarDay selected = calendarView.getSelectedDate();
            Date date = selected.getDate();
            if (isStartDate) {
              startDay = date;
              startDateString = MyUtils.convertDate(selected.getCalendar());
              startDateLong = selected.getCalendar().getTimeInMillis();
              if (txt != null) {
                txt.setText(startDateString);
              }
            } else {
              endDay = date;
              dueDateString = MyUtils.convertDate(selected.getCalendar());
              dueDateLong = selected.getCalendar().getTimeInMillis();
              if (txt != null) {
                txt.setText(dueDateString);
              }
            }
            long time = dueDateLong;
            dialog.dismiss();
          }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            if (isStartDate) {
              int position = spinner1.getSelectedItemPosition();
              if (position == positionDateFrom) {
                isFirst1 = true;
              }
              spinner1.setSelection(position);
            } else {
              int position = spinner2.getSelectedItemPosition();
              if (position == positionDateTo) {
                isFirst2 = true;
              }
              spinner2.setSelection(position);
            }
            dialog.dismiss();
          }
        }).build();

    View view = materialDialog.getCustomView();

    calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
    if (date != null) {
      calendarView.setSelectedDate(date);
    }

    materialDialog.show();
  }
  /**
   * One receiver handles each action below; every action string is registered on its own through
   * registerLocalReceiver, and the receiver is removed in onDestroy.
   */
  private void registerReceiver() {
    this.receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        switch (intent.getAction()) {
          case "ACTION_FINISH_MH09_Task_Detail_Activity":
            finish();
            break;
          // A subtask edited elsewhere arrives as a flat model and is converted before it replaces
          // its row.
          case "ACTION_UDPATE_SUB_TASK": {
            if (data != null) {
              ProjectTaskModel taskModel = (ProjectTaskModel) data.getSerializable("PROJECT_TASK_MODEL");
              if (taskModel != null) {
                TaskModel subTaskModel = MyUtils.convertProjectTaskModel(taskModel);
                if (subTaskModel != null) {
                  updateSubTask(subTaskModel);
                }
              }
            }

          }
          break;
          case "ACTION_DELETE_ATTACH_FILE": {
            if (data != null) {
              TaskAttachFileModel model = (TaskAttachFileModel) data.getSerializable("TASK_ATTACH_FILE_MODEL");
              confirmDeleteAttachFile(model);
            }
          }
          break;
          case "ACTION_DELETE_FILE_SELECTED":
            deleteAll();
            break;
          case "ACTION_REQUEST_PERMISSION":
            requestPermission();
            break;
          case "ACTION_SET_COVER":
            if (data != null) {
              TaskAttachFileModel model = (TaskAttachFileModel) data.getSerializable("TASK_ATTACH_FILE_MODEL");
              confirmSetCover(model);
            }
            break;
          case "ACTION_DELETE_COVER":
            if (data != null) {
              TaskAttachFileModel model = (TaskAttachFileModel) data.getSerializable("TASK_ATTACH_FILE_MODEL");
              confirmDeleteCover(model);
            }
            break;
          // An edited comment is updated in place in the adapter and forwarded to the timeline
          // with this task's id.
          case "ACTION_UPDATE_COMMENT":
            if (data != null) {
              TaskCommentModel commentModel = (TaskCommentModel) data.getSerializable("TASK_COMMENT_MODEL");
              if (commentModel != null) {
                commentAdapter.updateComment(commentModel);

                Intent intent1 = new Intent("ACTION_REFRESH_TIMELINE");
                intent1.putExtra("TASK_ID", taskId);
                intent1.putExtra("TASK_COMMENT_MODEL", commentModel);
                sendBroadcast(intent1);

              }
            }
            break;
          case "ACTION_RELOAD_DATA_TASK":
            reloadData();
            break;
          case "ACTION_CLICK_MENTION_LINK":
            if (data != null) {
              String link = data.getString("ACTION_CLICK_MENTION_LINK", "");
              String modeName = data.getString("MODE_NAME", "");
              if (!TextUtils.isEmpty(link)) {
                whenMentionClick(link, modeName);
              }
            }
            break;
          // Replying shows the banner with the quoted comment; AddCommentTask then sends its id as
          // the parent comment.
          case "ACTION_REPLY_COMMENT":
            if (data != null) {
              TaskCommentModel commentModel = (TaskCommentModel) data.getSerializable("TASK_COMMENT_MODEL");
              setReplyUI(commentModel);
            }
            break;
          case "ACTION_SELECT_COMMENT":
            if (data != null) {
              TaskCommentModel commentModel = (TaskCommentModel) data.getSerializable("TASK_COMMENT_MODEL");
              showBottomSheetDialogFragment(commentModel);
            }
            break;
        }
      }
    };
    registerLocalReceiver("ACTION_FINISH_MH09_Task_Detail_Activity");
    registerLocalReceiver("ACTION_UDPATE_SUB_TASK");
    registerLocalReceiver("ACTION_DELETE_ATTACH_FILE");
    registerLocalReceiver("ACTION_DELETE_FILE_SELECTED");
    registerLocalReceiver("ACTION_REQUEST_PERMISSION");
    registerLocalReceiver("ACTION_SET_COVER");
    registerLocalReceiver("ACTION_DELETE_COVER");
    registerLocalReceiver("ACTION_UPDATE_COMMENT");
    registerLocalReceiver("ACTION_RELOAD_DATA_TASK");
    registerLocalReceiver("ACTION_CLICK_MENTION_LINK");
    registerLocalReceiver("ACTION_REPLY_COMMENT");
    registerLocalReceiver("ACTION_SELECT_COMMENT");
  }

  /**
   * Registers the shared receiver for one action through MyUtils.registerReceiver.
   */
  private void registerLocalReceiver(String action) {
    MyUtils.registerReceiver(this, this.receiver, new IntentFilter(action));
  }

  /**
   * Before Android M permissions are granted at install time, so this returns true there.
   */
  private boolean isCanWriteStorage() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Asks for storage write permission on Android M and later when it is not granted yet.
   */
  private void requestPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
          PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS_STORAGE);
      }
    }
  }

    /**
     * Fetches the reminder for the parent or a subtask when online, then opens the reminder
     * dialog. The header indicator changes only when the id is the parent's. The dialog opens
     * whenever the activity is live, even when the call returned nothing.
     */
    private void getReminder(final long mTaskId) {
        // check internet
        if (MyUtils.checkInternetConnection(context)) {
            final AsyncTask<Void, Void, ReturnResult> task = new AsyncTask<Void, Void, ReturnResult>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected ReturnResult doInBackground(Void... arg0) {
                    return services.GetTaskReminder(mTaskId);
                }

                @Override
                protected void onPostExecute(ReturnResult returnResult) {
                    super.onPostExecute(returnResult);

                    if (isLive()) {
                        if (returnResult != null && returnResult.getData() != null) {
                            reminderModel = (TaskReminderSettingModel) returnResult.getData();

                            if (mTaskId == taskId) {
                                ifHaveReminder(reminderModel);
                            }
                        }

                        initReminderDateTime();
                    }
                }
            };

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A positive reminder id switches the menu label to update and shows the reminder row;
     * otherwise the label offers create and the row is hidden.
     */
    private void ifHaveReminder(TaskReminderSettingModel mReminder) {
        if (mReminder != null && mReminder.getReminderId() > 0) {
            btn5.setLabelText(getText(R.string.update_reminder).toString());
            linearReminder.setVisibility(View.VISIBLE);
            txtReminder.setText(R.string.update_reminder);
        } else {
            btn5.setLabelText(getText(R.string.create_reminder).toString());
            linearReminder.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule for the TaskReminder carried in the task model, used after InitTask.
     */
    private void ifHaveReminder(TaskReminder mReminder) {
        if (mReminder != null && mReminder.getReminderId() > 0) {
            btn5.setLabelText(getText(R.string.update_reminder).toString());
            linearReminder.setVisibility(View.VISIBLE);
            txtReminder.setText(R.string.update_reminder);
        } else {
            btn5.setLabelText(getText(R.string.create_reminder).toString());
            linearReminder.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialog first, because setDefaultDateTime writes into its txt1 and txt2. The
     * fields start from now and are overwritten by any stored reminder.
     */
    private void initReminderDateTime() {
        setupLayoutReminderStep1();

        Calendar c = Calendar.getInstance();

        setDefaultDateTime(c);

        if (reminderModel != null) {
            setupDate();

            setupSpinnerType();

            cb1.setChecked(reminderModel.isRemindEvenCompleted());
            cb2.setChecked(reminderModel.isRemindAll());

        }
    }

    /**
     * Decodes stored reminder values. Dates are integers whose last two digits are the day, the
     * two before them the month, and the leading digits the year. Times work the same way: 93000
     * gives hour 93000 / 10000 = 9 and minute (93000 % 10000) / 100 = 30. A time of 0 keeps the
     * current hour and minute, and an interval of 0 is read as 1.
     */
    private void setupDate() {

        if (reminderModel != null) {
            year = reminderModel.getStartDate() / 10000;
            month = (reminderModel.getStartDate() % 10000) / 100;
            day = (reminderModel.getStartDate() % 10000) % 100;

            reminderTimeInt = reminderModel.getRemindTime();

            reminderDateInt = reminderModel.getStartDate();

            if (reminderTimeInt > 0) {
                hour = reminderTimeInt / 10000;
                minute = (reminderTimeInt % 10000) / 100;
            }

            Calendar c = Calendar.getInstance();

            c.set(year, (month - 1), day, hour, minute);

            setDefaultDateTime(c);

            endDateInt = reminderModel.getEndDate();

            interval = reminderModel.getInterval();

            if (interval == 0) {
                interval = 1;
            }

            if (endDateInt > 0) {
                int endYear = reminderModel.getEndDate() / 10000;
                int endMonth = (reminderModel.getEndDate() % 10000) / 100;
                int endDay = (reminderModel.getEndDate() % 10000) % 100;

                Calendar c2 = Calendar.getInstance();
                c2.set(endYear, (endMonth - 1), endDay, hour, minute);

                endDate = c2.getTime();

                endDateString = MyUtils.convertDate(endDate);

            }

        }
    }

    /**
     * Maps a plain stored type to its simple item: once, or daily, weekly, monthly or yearly with
     * interval at most 1 and no end date. Anything else becomes custom (5), as do monthly-relative
     * reminders and weekly ones whose day bits differ from the start day. For custom, isSetByCode
     * swallows the spinner callback so the second dialog is not opened here.
     */
    private void setupSpinnerType() {
        if (reminderModel != null) {
            if (reminderModel.getReminderType().equalsIgnoreCase("OnceTime")) {
                repeateSelected = 0;
            } else if (reminderModel.getReminderType().equalsIgnoreCase("Daily")) {

                if (reminderModel.getInterval() <= 1 && reminderModel.getEndDate() <= 0) {
                    repeateSelected = 1;
                } else {
                    isInitialRepeate = true;
                    repeateSelected = 5;
                }

            } else if (reminderModel.getReminderType().equalsIgnoreCase("Weekly")) {

                boolean isSpecificWeek = (reminderModel.getInterval() <= 1 && reminderModel.getEndDate() <= 0) ? false : true;

                weekDays = reminderModel.getDay();

                int day1 = DateUtils.getDayByWeek(startDayCalendar);

                boolean isSpecificDay = reminderModel.getDay() != day1 ? true : false;

                if (!isSpecificWeek && !isSpecificDay) { // Weekly: Every week, One day in week
                    repeateSelected = 2;
                } else { // customize
                    isInitialRepeate = true;
                    repeateSelected = 5;
                }

            } else if (reminderModel.getReminderType().equalsIgnoreCase("Monthly")) {

                if (reminderModel.getInterval() <= 1 && reminderModel.getEndDate() <= 0) {
                    repeateSelected = 3;
                } else {
                    isInitialRepeate = true;
                    repeateSelected = 5;
                }

            } else if (reminderModel.getReminderType().equalsIgnoreCase("MonthlyRelative")) {

                isInitialRepeate = true;
                repeateSelected = 5;

            } else if (reminderModel.getReminderType().equalsIgnoreCase("Yearly")) {

                if (reminderModel.getInterval() <= 1 && reminderModel.getEndDate() <= 0) {
                    repeateSelected = 4;
                } else {
                    isInitialRepeate = true;
                    repeateSelected = 5;
                }

            }

            if (repeateSelected == 5) {
                isSetByCode = true;
            }

            spinnerType.setSelection(repeateSelected);
        }
    }

    /**
     * Dismisses the first reminder dialog when it is showing.
     */
    private void dissmissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Builds and shows the first reminder dialog: date (txt1), time (txt2), type spinner and two
     * option boxes. A delete button is added only when a reminder exists. The type listener
     * records the choice and opens the repeat dialog when custom is picked by the user.
     */
    private void setupLayoutReminderStep1() {
        dissmissDialog();

        View view = getLayoutInflater().inflate(R.layout.dialog_input_reminder, null);

        txt1 = (TextView) view.findViewById(R.id.txt1);
        txt2 = (TextView) view.findViewById(R.id.txt2);
        txt3 = (TextView) view.findViewById(R.id.txt3);

        spinnerType = (MySpinner) view.findViewById(R.id.spinner1);

        cb1 = (CheckBox) view.findViewById(R.id.checkBox1);
        cb2 = (CheckBox) view.findViewById(R.id.checkBox2);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setView(view);
        adb.setTitle(R.string.reminder_title);
        adb.setMessage(taskNameReminder);
        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.dismiss();
            }
        });
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                createOrUpdateRemider();

                dialoginterface.dismiss();
            }
        });

        if (reminderModel != null) {
            adb.setNeutralButton(R.string.delete_reminder, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();

                    deleteReminder();
                }
            });
        }

        if (!isFinishing()) {
            dialog = adb.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            dialog.show();
        }

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repeateSelected = position;

                if (position == 5) {
                    if (isSetByCode == true) {
                        isSetByCode = false;
                    } else {
                        setupLayoutReminderStep2();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                chooseDateStart(reminderDate, txt1);
            }
        });

        txt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseHour();
            }
        });
    }

    /**
     * After confirmation removes the stored reminder. On success the header indicator is cleared
     * when it belonged to the parent; otherwise that subtask's reminder is cleared and the rows
     * are redrawn, so its bell turns grey.
     */
    private void deleteReminder() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setMessage(R.string.remove_reminder_confirm);

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                AsyncTask<Void, Void, ReturnResult> task = new AsyncTask<Void, Void, ReturnResult>() {

                    @Override
                    protected ReturnResult doInBackground(Void... params) {
                        if (services != null && reminderModel != null)
                            return services.RemoveTaskReminder(reminderModel.getReminderId());

                        return null;
                    }

                    @Override
                    protected void onPostExecute(ReturnResult result) {
                        super.onPostExecute(result);

                        if (isLive()) {
                            if (result != null && result.getErrorCode() == 0) {
                                MyUtils.showToast(context, R.string.remove_success);

                                if (reminderModel != null) {
                                    if (reminderModel.getTaskId() == taskId) {
                                        reminderModel = null;
                                        ifHaveReminder(reminderModel);
                                    } else {
                                        int position = findPositionInSubTaskList(reminderModel.getTaskId());
                                        if (position >= 0) {
                                            subtasks.get(position).setTaskReminder(null);
                                        }

                                        reminderModel = null;
                                        createSubTaskList();
                                    }
                                }
                            }
                        }
                    }
                };

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });

        alertDialog.show();
    }

    /**
     * True when every bit of day is set in daySum: with daySum 5, day 4 gives 5 & 4 = 4, true, and
     * day 2 gives 0, false.
     */
    private boolean isContainDay(int day) {
        return (daySum & day) == day;
    }

    /**
     * Styles a weekday cell as selected (filled circle, white text) or unselected (outline, black
     * text).
     */
    private void setTextAndColor(TextView txt, boolean isBackgroud) {
        if (isBackgroud) {
            txt.setBackgroundResource(R.drawable.bg_circle_week_selected);
            txt.setTextColor(Color.WHITE);
        } else {
            txt.setBackgroundResource(R.drawable.bg_circle_week_unselected);
            txt.setTextColor(Color.BLACK);
        }
    }

    /**
     * Resets each reminder field from one calendar: weekday bits, date and time parts, the date as
     * Date, string and integer, and the end date, which starts equal to the start. Needs txt1 and
     * txt2 from the first dialog.
     */
    private void setDefaultDateTime(Calendar c) {
        if (c != null) {
            startDayCalendar = c;

            weekDays = DateUtils.getDayByWeek(c);

            day = c.get(Calendar.DAY_OF_MONTH);
            month = c.get(Calendar.MONTH) + 1;
            year = c.get(Calendar.YEAR);

            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);

            setDateTimeString();

            reminderDate = c.getTime();
            reminderDateString = MyUtils.convertDate(reminderDate);
            reminderDateInt = MyUtils.convertDateReminder(reminderDate);

            reminderTimeInt = MyUtils.getHourMinuteSecond(hour, minute);

            endDate = c.getTime();
            endDateString = MyUtils.convertDate(endDate);
            endDateInt = MyUtils.convertDateReminder(endDate);
        }
    }

    /**
     * Formats the date and time parts into the first reminder dialog's two text views.
     */
    private void setDateTimeString() {
        dateString = MyUtils.getDateFormat(day, month, year);
        timeString = MyUtils.getHourMinuteFormat(hour, minute);

        txt1.setText(dateString);
        txt2.setText(timeString);
    }

    /**
     * Checks radLoop1 when given its id, else radLoop2, and keeps the two exclusive through their
     * own listeners. radLoop1 means no end date (endDateInt 0); radLoop2 takes the end date from
     * endDate. The month group switches between a fixed day (radLoop3) and a relative weekday.
     */
    private void setChecked(int id) {
        if (radLoop1.getId() == id) {
            radLoop1.setChecked(true);

            radLoop2.setChecked(false);
        } else {
            radLoop1.setChecked(false);

            radLoop2.setChecked(true);
        }

        radLoop1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radLoop2.setChecked(false);
                    endDateInt = 0;
                }

            }
        });

        radLoop2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radLoop1.setChecked(false);

                    endDateInt = MyUtils.convertDateReminder(endDate);
                }

            }
        });

        groupLoopMonth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radLoop3.getId()) {
                    isRelative = false;
                } else {
                    isRelative = true;
                }

            }
        });
    }

    /**
     * Storage grants replay the action stored in function; location grants reset lastClick so the
     * repeated click is not throttled. A refusal shows a dialog that leads to the app settings.
     * Empty result arrays, as after an interrupted request, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case REQUEST_CODE_ASK_PERMISSIONS_STORAGE:

                    if (isCanWriteStorage()) {

                        switch (function) {
                            case 1:
                                takePictureIntent();
                                break;

                            case 2:
                                pickImage();
                                break;

                            case 3:
                                pickFile();
                                break;

                            default:
                                break;
                        }

                    } else {

                        showAlertPermission();
                    }

                    break;

                case REQUEST_CODE_ASK_PERMISSIONS_LOCATION:

                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        lastClick = 0;
                        imgLocation.performClick();

                    } else {

                        showAlertPermission();
                    }

                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;

            }
        }
    }

    /**
     * Explains that the feature needs a permission and offers the app settings.
     */
    private void showAlertPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.notify);

        builder.setMessage(R.string.please_allow_permission_for_use_this_feature);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                MyUtils.goToSettings(context);
            }
        });

        builder.setNegativeButton(R.string.no, null);

        builder.create().show();
    }

    /**
     * Builds the custom repeat dialog. Weekday cells toggle bits of daySum, interval and end date
     * come from the current fields, and the spinner shows the week or month options for its item.
     * OK and delete also close the first dialog.
     */
    private void setupLayoutReminderStep2() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_input_reminder_loop, null);

        txtBack = layout.findViewById(R.id.txtBack);
        txtLoopDate = layout.findViewById(R.id.txtLoopDate);
        txtLoopDescription = layout.findViewById(R.id.txtLoopDescription);
        spinnerLoop = layout.findViewById(R.id.spinnerLoop);
        txtNumber = layout.findViewById(R.id.txtNumber);
        radLoop1 = layout.findViewById(R.id.radLoop1);
        radLoop2 = layout.findViewById(R.id.radLoop2);
        radLoop3 = layout.findViewById(R.id.radLoop3);
        radLoop4 = layout.findViewById(R.id.radLoop4);

        linearWeek = layout.findViewById(R.id.linearWeek);
        linearMonth = layout.findViewById(R.id.linearMonth);
        groupLoopMonth = layout.findViewById(R.id.groupLoopMonth);

        // Weekly reminders start from their stored day bits; other types start from the start
        // day's bit.
        daySum = weekDays;
        if (reminderModel != null && reminderModel.getReminderType().equalsIgnoreCase("Weekly"))
            daySum = reminderModel.getDay();

        txtLoops = new TextView[idLoops.length];
        for (int i = 0; i < idLoops.length; i++) {
            txtLoops[i] = (TextView) layout.findViewById(idLoops[i]);
            final int iFinal = i;
            txtLoops[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean contain = isContainDay(dayNumbers[iFinal]);
                    if (!contain) {
                        daySum = daySum + dayNumbers[iFinal];
                        setTextAndColor(txtLoops[iFinal], !contain);
                    } else {
                        // at least one day of the week must stay selected
                        if (daySum - dayNumbers[iFinal] > 0) {
                            daySum = daySum - dayNumbers[iFinal];
                            setTextAndColor(txtLoops[iFinal], !contain);
                        }
                    }
                }
            });
            boolean contain = isContainDay(dayNumbers[i]);
            setTextAndColor(txtLoops[i], contain);
        }
        txtNumber.setText(String.valueOf(interval));

        txtLoopDate.setText(endDateString);
        setChecked(R.id.radLoop1);
        // A stored end date selects the end-date option, whose listener also sets endDateInt.
        if (reminderModel != null) {
            if (reminderModel.getEndDate() > 0)
                radLoop2.setChecked(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setTitle(R.string.reminder_title);
        builder.setMessage(taskModel.getTaskName());
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (MyUtils.checkInternetConnection(context)) {
                    dissmissDialog();
                    dialog.dismiss();
                    createOrUpdateRemider();
                } else MyUtils.showThongBao(context);
            }
        });

        if (reminderModel != null) {
            builder.setNeutralButton(R.string.delete_reminder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (MyUtils.checkInternetConnection(context)) {
                        dialog.dismiss();
                        dissmissDialog();
                        deleteReminder();
                    } else MyUtils.showThongBao(context);
                }
            });
        }

        dialogLoop = builder.create();
        dialogLoop.setCancelable(true);
        dialogLoop.setCanceledOnTouchOutside(true);
        dialogLoop.show();

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLoop.dismiss();
            }
        });

        // Preselects the repeat kind from the stored type; both monthly kinds use item 2 and
        // differ only by the radio choice.
        if (reminderModel != null) {
            switch (reminderModel.getReminderType()) {
                case "Daily":
                    repeateLoopSelected = 0;
                    break;
                case "Weekly":
                    repeateLoopSelected = 1;
                    break;
                case "Monthly":
                    repeateLoopSelected = 2;
                    radLoop3.setChecked(true);
                    isRelative = false;
                    break;
                case "MonthlyRelative":
                    repeateLoopSelected = 2;
                    radLoop4.setChecked(true);
                    isRelative = true;
                    break;
                case "Yearly":
                    repeateLoopSelected = 3;
                    break;
            }
        }

        spinnerLoop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repeateLoopSelected = position;
                linearWeek.setVisibility(View.GONE);
                linearMonth.setVisibility(View.GONE);
                switch (position) {
                    case 1:
                        linearWeek.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        linearMonth.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerLoop.setSelection(repeateLoopSelected);

        txtLoopDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDateEnd(endDate, txtLoopDate);
            }
        });

        String day = DateUtils.getDayOfDate(startDayCalendar, context);
        // the week of the month comes as a bit flag (1, 2, 4, 8, 16)
        int week = DateUtils.getWeekOfMonth(startDayCalendar, context);
        // The relative-month option reads as the start day's weekday in its week of the month; a
        // week value outside the five flags leaves that part empty.
        String tuan = getString(R.string.the_day_of_the_second_week, day, (week == 1) ? getString(R.string.tuan1) : (week == 2) ? getString(R.string.tuan2) : (week == 4) ? getString(R.string.tuan3) : (week == 8) ? getString(R.string.tuan4) : (week == 16) ? getString(R.string.tuan5) : "");
        radLoop4.setText(tuan);
    }

    /**
     * OK sets the reminder start: date parts, Date, string and integer forms, and the weekday data
     * used by weekly and monthly-relative reminders. Cancel only rewrites the text from the stored
     * string.
     */
    private void chooseDateStart(Date time, final TextView txt) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_calendar, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        CalendarDay day = calendarView.getSelectedDate();
                        Date date = day.getDate();
                        Calendar calendar = day.getCalendar();
                        MH09_Task_Detail_Activity.this.day = calendar.get(Calendar.DATE);
                        month = calendar.get(Calendar.MONTH) + 1;
                        year = calendar.get(Calendar.YEAR);
                        reminderDate = date;
                        reminderDateString = MyUtils.convertDate(reminderDate);
                        reminderDateInt = MyUtils.convertDateReminder(reminderDate);

                        if (txt != null) {
                            txt.setText(reminderDateString);
                        }

                        dayOfWeek = day.getCalendar().
                                get(Calendar.DAY_OF_WEEK);

                        startDayCalendar = day.getCalendar();
                        weekDays = DateUtils.getDayByWeek(startDayCalendar);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (txt != null) {
                            txt.setText(reminderDateString);
                        }
                        dialog.dismiss();
                    }
                })
                .build();

        calendarView = dialog.getCustomView().findViewById(R.id.calendarView);

        if (time != null) {
            calendarView.setCurrentDate(time);
            calendarView.setSelectedDate(time);
        }

        dialog.show();
    }

    /**
     * OK sets the end date in all three forms and selects the end-date option. Cancel only
     * rewrites the text.
     */
    private void chooseDateEnd(Date time, final TextView txt) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_calendar, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        CalendarDay day = calendarView.getSelectedDate();
                        Date date = day.getDate();
                        endDate = date;
                        endDateString = MyUtils.convertDate(endDate);
                        endDateInt = MyUtils.convertDateReminder(endDate);

                        if (txt != null) {
                            txt.setText(endDateString);
                        }

                        dayOfWeek = day.getCalendar().get(Calendar.DAY_OF_WEEK);
                        radLoop2.setChecked(true);

                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (txt != null) {
                            txt.setText(endDateString);
                        }
                        dialog.dismiss();
                    }
                })
                .build();

        calendarView = dialog.getCustomView().findViewById(R.id.calendarView);

        if (time != null) {
            calendarView.setCurrentDate(time);
            calendarView.setSelectedDate(time);
        }

        dialog.show();
    }

    /**
     * 24-hour picker, preset only when hour is above 0, so midnight opens at the picker's own
     * default. API 23 and later use getHour and setHour, older versions the current-hour methods.
     */
    private void chooseHour() {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.mh33_quick_task_select_hour, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }

                        reminderTimeInt = MyUtils.getHourMinuteSecond(hour, minute);
                        setDateTimeString();
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        timePicker = dialog.getCustomView().findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        if (hour > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
            } else {
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }
        }

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

            }
        });

        dialog.show();
    }

    /**
     * Checkbox and interval text are read in onPreExecute on the main thread; doInBackground then
     * picks the service call from repeateSelected. Simple items send interval 1 and no end date;
     * custom reads the interval (empty or 0 becomes 1), weekday bits from daySum and the end date.
     * On success the saved reminder updates the parent indicator or the matching subtask's row.
     */
    private void createOrUpdateRemider() {
        (new AsyncTask<Void, Void, ReturnResult>() {
            private String number = "";
            private boolean isChecked1 = false, isChecked2 = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (txtNumber != null) {
                    number = txtNumber.getText().toString();
                }
                isChecked1 = cb1.isChecked();
                isChecked2 = cb2.isChecked();
            }

            @Override
            protected ReturnResult doInBackground(Void... params) {
                ReturnResult result = null;
                if (repeateSelected == 0) {
                    result = services.UpdateTaskReminderOnceTime(taskIdReminder, reminderDateInt, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 1) {
                    result = services.UpdateTaskReminderDaily(taskIdReminder, 1, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 2) {
                    result = services.UpdateTaskReminderWeekly(taskIdReminder, 1, weekDays, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 3) {
                    result = services.UpdateTaskReminderMothly(taskIdReminder, 1, 1, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 4) {
                    result = services.UpdateTaskReminderYearly(taskIdReminder, 1, reminderDateInt, 0, reminderTimeInt, isChecked2, isChecked1);
                } else if (repeateSelected == 5) {
                    if (TextUtils.isEmpty(number)) {
                        interval = 1;
                    } else {
                        interval = Integer.parseInt(number);
                        if (interval == 0) {
                            interval = 1;
                        }
                    }
                    weekDays = daySum;
                    if (repeateLoopSelected == 0) {
                        result = services.UpdateTaskReminderDaily(taskIdReminder, interval, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                    } else if (repeateLoopSelected == 1) {
                        result = services.UpdateTaskReminderWeekly(taskIdReminder, interval, weekDays, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                    } else if (repeateLoopSelected == 2) {
                        // Monthly by date uses the last two digits of the start integer as the day
                        // of the month; monthly-relative sends the start's weekday and week of the
                        // month instead.
                        monthDay = (reminderDateInt%10000)%100;
                        weekDayInMonth = DateUtils.getDayByMonth(startDayCalendar);
                        int weekOfMonth = DateUtils.getWeekOfMonth(startDayCalendar, context);
                        if (isRelative) {
                            result = services.UpdateTaskReminderMothlyRelative(taskIdReminder, interval, weekDayInMonth, weekOfMonth, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                        } else {
                            result = services.UpdateTaskReminderMothly(taskIdReminder, interval, monthDay, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                        }
                    } else if (repeateLoopSelected == 3) {
                        result = services.UpdateTaskReminderYearly(taskIdReminder, interval, reminderDateInt, endDateInt, reminderTimeInt, isChecked2, isChecked1);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(ReturnResult reminder) {
                super.onPostExecute(reminder);
                if (isLive()) {
                    if (reminder != null && reminder.getData() != null) {
                        reminderModel = (TaskReminderSettingModel) reminder.getData();
                        MyUtils.showToast(context, R.string.saved);
                        if (reminderModel != null) {
                            if (taskIdReminder == taskId) {
                                ifHaveReminder(reminderModel);
                            } else {
                                int position = findPositionInSubTaskList(taskIdReminder);
                                if (position >= 0) {
                                    TaskModel model = subtasks.get(position);
                                    model.setTaskReminder(reminderModel.getTaskReminder());
                                }
                                createSubTaskList();
                            }
                        }
                    } else {
                        MyUtils.showToast(context, R.string.save_not_success);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests a garbage collection when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Refreshes the location whenever the screen returns, such as after coming back from the
     * location settings opened by imgLocation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initLocation();
    }

    /**
     * Copies a Google Drive file into a GoogleDrive folder, under the app's external cache on
     * Android R and later, and returns its absolute path, or an empty string on any failure. A
     * name whose canonical path falls outside that folder, such as one containing ../, returns
     * empty without writing.
     */
    private String downloadFile(Uri googleUri) {
        String path = "";
        try {
            String fileName = MyUtils.getFileNameFromGoogleDriveUri(googleUri, context);
            if (!TextUtils.isEmpty(fileName)) {
                File storageDir = Environment.getExternalStorageDirectory();
                if (MyUtils.isAndroidR()) {
                    storageDir = getExternalCacheDir();
                }
                File googleDriveFolderPath = new File(storageDir + "/GoogleDrive");
                if (!googleDriveFolderPath.exists()) {
                    googleDriveFolderPath.mkdirs();
                }
                File tempFile = new File(googleDriveFolderPath, fileName);
                if (!tempFile.getCanonicalPath().startsWith(googleDriveFolderPath.getCanonicalPath() + File.separator)) {
                    return path;
                }
                // An existing file with the same name is replaced, so a second pick of a
                // same-named file is read again from the Uri.
                if (!tempFile.exists() || tempFile.delete()) {
                    InputStream is = context.getContentResolver().openInputStream(googleUri);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayBuffer baf = new ByteArrayBuffer(20000);
                    int r;
                    while ((r = bis.read()) != -1) {
                        baf.append((byte) r);
                    }
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    fos.write(baf.toByteArray());
                    fos.flush();
                    fos.close();
                }
                path = tempFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Confirms with the file size, then copies the file in DownloadGoogleDriveTask, first
     * cancelling an earlier copy that is still running.
     */
    private void downloadGoogleDriveFile(final Uri googleUri) {
        if (googleUri != null) {
            String fileSize = MyUtils.getFileSizeStringFromGoogleDriveUri(googleUri, context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.notify);
            builder.setMessage(getString(R.string.confirm_upload_file_from_drive, fileSize));
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.agree,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (MyUtils.checkInternetConnection(context)) {
                                if (downloadGoogleDriveTask != null && downloadGoogleDriveTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    downloadGoogleDriveTask.cancel(true);
                                }
                                downloadGoogleDriveTask = new DownloadGoogleDriveTask();
                                downloadGoogleDriveTask.execute(googleUri);
                            } else {
                                MyUtils.showThongBao(context);
                            }
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Asks before making the file the task cover.
     */
    private void confirmSetCover(final TaskAttachFileModel file) {
        if (file != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getResources().getString(R.string.confirm_set_cover));
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            setCover(file);
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Unlike most single-run tasks here, a new cover request cancels the running one, so the
     * latest choice is the one sent.
     */
    private void setCover(TaskAttachFileModel file) {
        if (MyUtils.checkInternetConnection(context)) {
            if (setCoverTask != null && setCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
                setCoverTask.cancel(true);
            }
            setCoverTask = new SetCoverTask();
            setCoverTask.execute(file);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    private void confirmDeleteCover(final TaskAttachFileModel file) {
        if (file != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getResources().getString(R.string.confirm_delete_cover));
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            deleteCover(file);
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Removes the cover when online, cancelling an earlier removal still running.
     */
    private void deleteCover(TaskAttachFileModel file) {
        if (MyUtils.checkInternetConnection(context)) {
            if (deleteCoverTask != null && deleteCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
                deleteCoverTask.cancel(true);
            }
            deleteCoverTask = new DeleteCoverTask();
            deleteCoverTask.execute(file);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Opens the comment editor with the comment while the activity is live.
     */
    private void editComment(TaskCommentModel comment) {
        if (comment != null) {
            if (isLive()) {
                Intent intent = new Intent(context, MH09_Task_Detail_Edit_Comment_Activity.class);
                intent.putExtra("TASK_COMMENT_MODEL", comment);
                // The mention list holds the followers of this screen's task.
                intent.putExtra("LIST_MODEL", mentionUsers);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Adds a click span per tag from RegexUtils.pullAllTagA at offsets that advance by each tag's
     * length plus 2: tags ab and cd span 0 to 2 and 4 to 6.
     */
    private void makeTagLinks(final String data, final TextView tv) {
        if (data != null && tv != null) {
            final SpannableString ss = new SpannableString(data);
            int s = 0, e;
            ArrayList<String> tags = (ArrayList<String>) RegexUtils.pullAllTagA(data);
            for (String tag : tags) {
                e = tag.length() + s;
                if (s < e) {
                    MyClickableSpan myClickableSpan = new MyClickableSpan(tag);
                    ss.setSpan(myClickableSpan, s, e, 0);
                }
                s += (tag.length() + 2);
            }
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(ss, TextView.BufferType.SPANNABLE);
        }
    }

    private void setOnClickMention(String att, CustomTextViewLink txt2) {
        if (txt2 != null && !TextUtils.isEmpty(att)) {
            String values = Utils.replaceAtMentionsWithLinksNew(att);
            txt2.addAutoLinkMode(
                    AutoLinkMode.EMAIL,
                    AutoLinkMode.PHONE,
                    AutoLinkMode.URL,
                    AutoLinkMode.MENTION,
                    AutoLinkMode.TASK,
                    AutoLinkMode.PROJECT);
            txt2.setAutoLinkText(values);
            txt2.disableUnderLine();
            txt2.setEnabled(true);
            txt2.setAutoLinkOnClickListener(new CustomTextViewLink.AutoLinkOnClickListener() {
                @Override
                public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                    whenMentionClick(matchedText, autoLinkMode.getName());
                }
            });
        }
    }

    private void whenMentionClick(String matchedText, String modeName) {
        if (!TextUtils.isEmpty(matchedText)) {
            if (!TextUtils.isEmpty(modeName) && "Mention".equalsIgnoreCase(modeName)) {
                String name = matchedText.substring(matchedText.indexOf("@") + 1);
                TaskFollowerModel model = findFollower(name);
                if (model != null && model.getUserId() > 0) {
                    Uri uri = Deeplink.getDeeplinkChatWithUser(model.getUserId());
                    Deeplink.openWorkChat(context, uri);
                }
            } else {
                if (context != null) {
                    if (RegexUtils.checkURL(matchedText)) {
                        if (RegexUtils.checkLinkToTask(matchedText)) {
                            long idTask = RegexUtils.getIdFromLinkTaskOrProject(matchedText);
                            MyUtils.gotoTask(context, idTask);
                        } else if (RegexUtils.checkLinkToProject(matchedText)) {
                            long idProject = RegexUtils.getIdFromLinkTaskOrProject(matchedText);
                            MyUtils.gotoProject(context, idProject);
                        } else {
                            Uri webpage = Uri.parse(matchedText);
                            if (!matchedText.contains("://") && !matchedText.startsWith("http://")
                                    && !matchedText.startsWith("https://")) {
                                webpage = Uri.parse("http://" + matchedText);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(webpage);
                            context.startActivity(intent);
                        }
                    } else if (MyUtils.isMobilePhone(matchedText)) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + matchedText));
                        context.startActivity(callIntent);
                    } else if (MyUtils.isEmailValid(matchedText)) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                        intent.putExtra(Intent.EXTRA_EMAIL, matchedText);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts CheckPermissionTask when online; one still running makes this call do nothing.
     */
    private void checkPermission() {
        boolean isConn = MyUtils.checkInternetConnection(context);
        if (isConn) {
            if (checkPermissionTask == null) {
                checkPermissionTask = new CheckPermissionTask();
                checkPermissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (checkPermissionTask.getStatus() == AsyncTask.Status.FINISHED) {
                    checkPermissionTask = new CheckPermissionTask();
                    checkPermissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Sends the edited task. The checkbox state is read on the main thread in onPreExecute, and
     * the dates are converted from dd/MM/yyyy to epoch seconds. Success refreshes the widget and
     * broadcasts the returned model; an error shows the server message.
     */
    private class UpdateTask extends AsyncTask<Void, Void, ReturnResult> {

        private boolean isChecked = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            isChecked = checkBox1.isChecked();
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            ReturnResult result = null;
            if (taskSelected != null) {
                long startDateLong = MyUtils.parseDateLongSecond(startDateString, "dd/MM/yyyy");
                long dueDateLong = MyUtils.parseDateLongSecond(dueDateString, "dd/MM/yyyy");
                result = services.UpdateTask(taskSelected.getTaskId(), taskSelected.getSectionId(),
                        title, description, assigneeId, startDateLong, dueDateLong, isChecked);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        updateWidget();

                        TaskModel task = (TaskModel) result.getData();
                        ProjectTaskModel model = MyUtils.convertTaskModel(task);
                        updateUI(model);
                    } else {
                        if (!TextUtils.isEmpty(result.getErrorMessage())) {
                            MyUtils.showAlertDialog(context, result.getErrorMessage());
                        }
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Starts UpdateTask when online, skipping the call while one is still running.
     */
    private void modifyTask() {
        boolean isConn = MyUtils.checkInternetConnection(context);
        if (isConn) {
            if (updateTask == null) {
                updateTask = new UpdateTask();
                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (updateTask.getStatus() == AsyncTask.Status.FINISHED) {
                    updateTask = new UpdateTask();
                    updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else if (isLive()) {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Does not change this screen's views; it broadcasts ACTION_UPDATE_TASK_MODEL with the model
     * for other screens that listen for it.
     */
    private void updateUI(ProjectTaskModel model) {
        if (model != null) {
            Intent intent = new Intent("ACTION_UPDATE_TASK_MODEL");
            intent.putExtra("PROJECT_TASK_MODEL", model);
            sendBroadcast(intent);
        }
    }

    /*comment*/

    private class GetCommentTask extends AsyncTask<Void, Void, ReturnResult> {

        /**
         * Loads comments for taskId with this reply id and appends them to the adapter. An empty
         * list hides the comments header; offline, nothing is fetched.
         */
        long replyToId;

        public GetCommentTask(long replyToId) {
            this.replyToId = replyToId;
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            ReturnResult result = null;
            if (MyUtils.checkInternetConnection(context)) {
                result = services.GetCommentList(taskId, true, replyToId);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        if (result.getData() != null) {
                            ArrayList<TaskCommentModel> commentList = (ArrayList<TaskCommentModel>) result.getData();
                            if (commentList != null && commentList.size() > 0) {
                                commentAdapter.addAll(commentList);
                                checkScrollToComment();
                            } else {
                                imgGroup3.setVisibility(View.GONE);
                                txtGroup3.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a new GetCommentTask on each call and stores it for onDestroy.
     */
    private void getCommentList(long replyToId) {
        getCommentTask = new GetCommentTask(replyToId);
        getCommentTask.execute();
    }
    /*comment*/

    private void setReplyUI(final TaskCommentModel model) {
        // A model shows the reply banner with the author and a preview, a location label for
        // coordinates or the comment with mentions parsed, and focuses the comment box; null hides
        // the banner. replyToComment is set in both cases, so AddCommentTask sends a reply id only
        // while a comment is set.
        replyToComment = model;
        if (model != null) {
            fMenu.hideMenu(false);
            fMenu.setVisibility(View.GONE);
            relativeRely.setVisibility(View.VISIBLE);
            imgReplyClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relativeRely.setVisibility(View.GONE);
                    fMenu.hideMenu(false);
                    fMenu.setVisibility(View.VISIBLE);
                }
            });
            txtReply1.setText(model.getUserName());
            boolean isLatLng = RegexUtils.isLatLong(model.getContent());
            if (isLatLng) {
                txtReply2.setText(R.string.location_checkin);
            } else {
                String parse = MyUtils.parseMention(model.getContent());
                txtReply2.setText(Html.fromHtml(parse));
            }
            txtComment.requestFocus();
            MyUtils.showKeyboard(context);

        } else {
            relativeRely.setVisibility(View.GONE);
            fMenu.hideMenu(false);
            fMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Options for one comment: edit (linear1) only for its author, copy (linear2), delete
     * (linear3) for the author or users who may delete the task, and close (linear4). Location
     * comments offer neither edit nor copy.
     */
    public void showBottomSheetDialogFragment(final TaskCommentModel comment) {
        final View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(MH09_Task_Detail_Activity.this);
        dialog.setContentView(view);
        dialog.show();
        LinearLayout linear1 = view.findViewById(R.id.linear1);
        LinearLayout linear2 = view.findViewById(R.id.linear2);
        LinearLayout linear3 = view.findViewById(R.id.linear3);
        LinearLayout linear4 = view.findViewById(R.id.linear4);

        if (isCanDelete || comment.getUserId() == userId) {
            linear3.setVisibility(View.VISIBLE);
        } else {
            linear3.setVisibility(View.GONE);
        }

        if (comment.getUserId() == userId) {
            linear1.setVisibility(View.VISIBLE);
        } else {
            linear1.setVisibility(View.GONE);
        }

        boolean isLocation = RegexUtils.isLatLong(comment.getContent());
        if (isLocation) {
            linear1.setVisibility(View.GONE);
            linear2.setVisibility(View.GONE);
        }

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                txtSubtaskName.clearFocus();
                editComment(comment);
            }
        });

        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyUtils.copy(context, comment.getContent());
                MyUtils.showToast(context, R.string.copied);
            }
        });

        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                commentAdapter.deleteComment(comment);
            }
        });

        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the chat app only when this screen was reached from a deep link.
     */
    private void openWorkchat() {
        if (isFromDeeplink) {
            Deeplink.openWorkChat(context, null);
        }
    }

    /**
     * After the default back handling closes the screen, the chat app is opened for deep-link
     * entries.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openWorkchat();
    }

    /**
     * Stores latitude and longitude as strings; a null location changes nothing.
     */
    private void setLocation(Location location) {
        if (location != null) {
            lat = Double.toString((double) (location.getLatitude()));
            lon = Double.toString((double) (location.getLongitude()));
        }
    }

    /**
     * Fine or coarse permission is each enough; below Android M this is always true.
     */
    private boolean isCanAccessLocation() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Asks for both location permissions when neither is granted on Android M and later.
     */
    private void requestLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS_LOCATION);
        }
    }

    /**
     * Reads the last known location. When there is none, one fresh high-accuracy fix is requested.
     * When a location arrives while a send is pending, the click is repeated with the throttle
     * reset.
     */
    private void initLocation() {
        if (isCanAccessLocation()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            try {
                                if (isLive()) {
                                    if (task != null) {
                                        Location location = task.getResult();
                                        if (location == null) {
                                            requestNewLocationData();
                                        } else {
                                            setLocation(location);
                                            if (isClickSendLocation) {
                                                isClickSendLocation = false;
                                                lastClick = 0;
                                                imgLocation.performClick();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Asks for one update at once, delivered to mLocationCallback on this thread's looper.
     */
    private void requestNewLocationData() {

        // Initializing LocationRequest
        // object with appropriate methods
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        // setting LocationRequest
        // on FusedLocationClient
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    /**
     * On API 21 to 24 the night-mode bits are cleared from the override, so the screen uses the
     * non-night resources there.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < 25) {
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Finds the subtask's row by its list position, scrolls to it and plays the fade animation,
     * then clears scrollToTarget. Ids that are not numbers are ignored.
     */
    private void scrollToSubTask(String subTaskId) {
        if (!TextUtils.isEmpty(subTaskId)) {
            try {
                long _subTaskId = Long.parseLong(subTaskId);
                if (subtasks != null && subtasks.size() > 0) {
                    int pos = findPositionInSubTaskList(_subTaskId);
                    if (pos >= 0) {
                        if (list1 != null) {
                            if (list1.getChildCount() > pos) {
                                View view = list1.getChildAt(pos);
                                int px = (int) view.getX();
                                int py = (int) view.getY();
                                scrollView.smoothScrollTo(px, py);
                                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.fade);
                                set.setTarget(view);
                                set.start();
                                scrollToTarget = null;
                            }
                        }
                    }
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Posts the scroll so it runs after list1 has laid out the new rows.
     */
    private void checkScrollToSubTask() {
        if (scrollToTarget != null) {
            final String targetId = scrollToTarget.getSubTargetId();
            boolean isSubTask = scrollToTarget.getSubTargetType().equalsIgnoreCase("SUBTASK");
            if (isSubTask) {
                list1.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToSubTask(targetId);
                    }
                });
            }
        }
    }

    /**
     * Scrolls to the top of the comments, then asks the adapter to report the first row's height
     * for the target and scrolls that much further before animating the row.
     */
    private void checkScrollToComment() {
        if (scrollToTarget != null) {
            final String targetId = scrollToTarget.getSubTargetId();
            boolean isComment = scrollToTarget.getSubTargetType().equalsIgnoreCase("COMMENT");
            if (isComment) {
                rvComment.post(new Runnable() {
                    @Override
                    public void run() {
                        if (commentAdapter != null) {

                            final float py = rvComment.getY();

                            commentAdapter.listenHeightChange(targetId,
                                    new MH09_Task_Detail_Comment_Adapter.WhenHaveHeightFirstItem() {
                                        @Override
                                        public void alreadyHeight(int firstItemHeight) {
                                            scrollView.smoothScrollTo(0, (int) (py+firstItemHeight));
                                            commentAdapter.animateRow(targetId);
                                            scrollToTarget = null;
                                        }
                                    });
                            scrollView.smoothScrollTo(0, (int) py);
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears the target even when the file is not found, so it is tried once.
     */
    private void checkScrollToFile() {
        if (scrollToTarget != null) {
            final String targetId = scrollToTarget.getSubTargetId();
            boolean isFile = scrollToTarget.getSubTargetType().equalsIgnoreCase("FILE");
            if (isFile) {
                rvAttachFile.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapterAttachFiles != null) {
                            int position = adapterAttachFiles.findPositionById(targetId);
                            if (position >= 0) {
                                int py = (int) rvAttachFile.getY();
                                scrollView.smoothScrollTo(0, py);
                                rvAttachFile.smoothScrollToPosition(position);
                                adapterAttachFiles.animatePosition(position);
                            }
                            scrollToTarget = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks before deleting the files selected in the adapter.
     */
    private void deleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.notify));
        builder.setMessage(getResources().getString(R.string.files_delete_notify));
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (adapterAttachFiles != null) {
                    ArrayList<TaskAttachFileModel> fileDeleteList = adapterAttachFiles.getListSelected();
                    deleteFile(fileDeleteList);
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sets the section title to the file label with the count in brackets and shows the show-all
     * button only when the adapter hides some files; its text offers to show that number or to
     * hide them again.
     */
    private void initButtonShow() {
        if (adapterAttachFiles != null) {
            String title = getString(R.string.file_attach) + " (" + adapterAttachFiles.getNumberItem() + ")";
            txtGroup2.setText(title);
            int hide = adapterAttachFiles.getItemHide();
            if (hide > 0) {
                btnShow.setVisibility(View.VISIBLE);
                if (isShowAll) {
                    btnShow.setText(getString(R.string.hide_files));
                } else {
                    btnShow.setText(getString(R.string.show_all, hide));
                }
                adapterAttachFiles.showAll(isShowAll);
            } else {
                btnShow.setVisibility(View.GONE);
            }
        } else {
            btnShow.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the limit into the limit message while the screen is open.
     */
    private void showNotifyLimitUpload(int limitSize) {
        if (context != null && !isFinishing()) {
            String message = String.format(getResources().getString(R.string.limit_size_notify), limitSize);
            MyUtils.showThongBaoWithMessage(context, message, false);
        }
    }

    private void showCustomRepeat(final TextView textView) {

    }

    private void createCommentList() {

    }

    /**
     * Checks the new dates against the project and parent task, sending start and due as epoch
     * seconds. Both in range: save. Out of range but allowed: ask, and on cancel or back redraw
     * the label from taskSelected. Not allowed: explain.
     */
    private class CheckPermissionTask extends AsyncTask<Void, Void, ReturnResult> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", getString(R.string.checking));
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            if (user != null && taskSelected != null) {
                long startDate = MyUtils.parseDateLongSecond(startDateString, "dd/MM/yyyy");
                long dueDate = MyUtils.parseDateLongSecond(dueDateString, "dd/MM/yyyy");
                return services.CheckTaskDate(taskSelected.getProjectId(), 0L, startDate, dueDate);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ReturnResult returnResult) {
            super.onPostExecute(returnResult);
            if (isLive()) {
                dialog.dismiss();
                if (returnResult != null) {
                    if (returnResult.getErrorCode() == 0) {
                        if (returnResult.getData() != null) {
                            TaskPermission taskPermission = (TaskPermission) returnResult.getData();
                            if (taskPermission != null) {
                                if (taskPermission.isParentTaskDateOk() && taskPermission.isProjectDateOk()) {
                                    modifyTask();
                                } else if (taskPermission.isHasPermission()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle(R.string.notify);
                                    builder.setMessage(R.string.project_time_over_notify);
                                    builder.setPositiveButton(R.string.confirm,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    arg0.dismiss();
                                                    modifyTask();
                                                }
                                            });
                                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            if (taskSelected != null) {
                                                initDateTask(taskSelected);
                                            }
                                        }
                                    });
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface arg0) {
                                            arg0.dismiss();
                                            if (taskSelected != null) {
                                                initDateTask(taskSelected);
                                            }
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } else {
                                    MyUtils.showAlertDialog(context, R.string.task_time_over_plan);
                                }
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(returnResult.getErrorMessage())) {
                            MyUtils.showAlertDialog(context, returnResult.getErrorMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows its tag text in a toast when tapped.
     */
    private class MyClickableSpan extends ClickableSpan {

        private final String mText;

        private MyClickableSpan(final String text) {
            super();
            mText = text;
        }

        @Override
        public void onClick(final View widget) {
            MyUtils.showToast(context, mText);
        }
    }

    /**
     * Removes the task's cover; on success clears the cover id and URL, hands the task to the file
     * adapter and broadcasts it.
     */
    private class DeleteCoverTask extends AsyncTask<TaskAttachFileModel, Void, ReturnResult> {
        TaskAttachFileModel file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(TaskAttachFileModel... params) {
            WebServices services = new WebServices(context);
            file = params[0];
            return services.RemoveTaskCover(taskSelected.getTaskId(), file.getFileId());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        MyUtils.showToast(context, R.string.update_success);
                        taskSelected.setCoverFileId(0L);
                        taskSelected.setCoverUrl("");
                        if (adapterAttachFiles != null) {
                            adapterAttachFiles.setProjectTaskModel(taskSelected);
                        }
                        MH09_Task_Detail_Activity.this.updateUI(taskSelected);
                    } else {
                        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sets a file as cover by id and view link, and on success records both on taskSelected.
     */
    private class SetCoverTask extends AsyncTask<TaskAttachFileModel, Void, ReturnResult> {
        TaskAttachFileModel file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(TaskAttachFileModel... params) {
            WebServices services = new WebServices(context);
            file = params[0];
            return services.SetTaskCover(taskSelected.getTaskId(), file.getFileId(), file.getViewLink());
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        MyUtils.showToast(context, R.string.update_success);
                        taskSelected.setCoverFileId(file.getFileId());
                        taskSelected.setCoverUrl(file.getViewLink());
                        if (adapterAttachFiles != null) {
                            adapterAttachFiles.setProjectTaskModel(taskSelected);
                        }
                        MH09_Task_Detail_Activity.this.updateUI(taskSelected);
                    } else {
                        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Copies the Drive file off the main thread and queues the local copy for upload; an empty
     * path shows file-not-found.
     */
    private class DownloadGoogleDriveTask extends AsyncTask<Uri, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(Uri... params) {
            Uri uri = params[0];
            return downloadFile(uri);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isLive()) {
                MH09_Task_Detail_Activity.this.closeProgress();
                if (!TextUtils.isEmpty(s)) {
                    if (MyUtils.checkInternetConnection(context)) {
                        ArrayList<String> videos = new ArrayList<>();
                        videos.add(s);
                        attachPhotoOrFileStep1(videos);
                    } else {
                        MyUtils.showThongBao(context);
                    }
                } else {
                    MyUtils.showThongBaoWithMessage(context, R.string.file_not_found, false);
                }
            }
        }
    }

    /**
     * Loads project members; on success stores them, runs the membership check and finds the
     * assignee.
     */
    private class GetMembers extends AsyncTask<Long, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_progress.setVisibility(View.GONE);
        }

        @Override
        protected ReturnResult doInBackground(Long... params) {
            long projectId = params[0];
            return services.GetProjectMember(projectId, true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loading_progress.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                if (result != null && result.getErrorCode() == 0) {
                    if (result.getData() != null) {
                        ArrayList<ProjectMemberModel> list = (ArrayList<ProjectMemberModel>) result.getData();
                        memberProject = list;
                        checkAcceptAndLeft();
                        findAssignee();
                    }
                }
                loading_progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes files one request at a time. The result kept is the response for the last file, and
     * on success each file in the list is removed from the adapter. When the adapter ends empty,
     * the section is rebuilt and hidden.
     */
    private class DeleteFileTask extends AsyncTask<Void, Void, ReturnResult> {

        ArrayList<TaskAttachFileModel> files = new ArrayList<>();

        public DeleteFileTask(ArrayList<TaskAttachFileModel> list) {
            files = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            WebServices services = new WebServices(context);
            ReturnResult result = null;
            try {
                for (int i = 0; i < files.size(); i++) {
                    result = services.RemoveAttachFile(files.get(i).getFileId(), taskSelected.getTaskId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        MyUtils.showToast(context, R.string.delete_success);
                        if (adapterAttachFiles != null) {
                            adapterAttachFiles.cancelSelection();
                            for (int i = 0; i < files.size(); i++) {
                                TaskAttachFileModel file = files.get(i);
                                adapterAttachFiles.deleteItem(file);
                            }
                            if (adapterAttachFiles.getItemCount() == 0) {
                                attachFiles.clear();
                                createAttachFileList();
                            }
                            initButtonShow();
                        }
                    } else {
                        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uploads one file. Images not marked HD that carry a rotation are turned upright and resized
     * to imageSize first. The SAS response gives storage links and a size limit compared in
     * megabytes. The file goes to the main link, then an image is uploaded again at 1920 for the
     * view link and at 320 for the thumbnail, each from the previous step's temp file, before
     * AddAttachFile records the links.
     */
    private class AttachFileTask extends AsyncTask<Void, Integer, ReturnResult> {
        String path = "";
        double mbSize = 0;
        int limitSize = 0;

        public AttachFileTask(String fileName) {
            path = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            boolean isImage = MyUtils.isImageUrl(path);
            if (isImage) {
                //-- HANDLE ANH
                mCurrentPhotoPath = path;
                if (!isHD) {
                    int currentRotation = MyUtils.getRotationForImage(path);
                    //--Rotate truoc khi resize
                    if (currentRotation != 0) {
                        //--Resize anh ngay lap tuc
                        Bitmap bitmap = MyUtils.handleCameraPhotoCamera(path, currentRotation, imageSize, imageSize, isCapture);
                        path = MyUtils.saveBitmap(bitmap, path);
                        mCurrentPhotoPath = path;
                    }
                }
            }
            if (user != null && taskSelected != null) {
                String fileName = HeicConverter.getRealName(path);
                String nameUpload = HeicConverter.getNameUpload(path);
                //--GET SAS LINK
                ReturnResult returnResultSas = services.GetAttachFileSAS(nameUpload,
                        taskSelected.getTaskId(), taskSelected.getProjectId());
                if (returnResultSas != null) {
                    if (returnResultSas.getData() != null) {
                        FileSas fileSas = (FileSas) returnResultSas.getData();
                        mbSize = MyUtils.getFileSizeMb(new File(path).length());
                        limitSize = fileSas.getMaxFileSize();

                        // With a limit of 10 and a 12.5 MB file this returns null, and
                        // onPostExecute shows the limit and moves to the next path.
                        if (fileSas.getMaxFileSize() > 0 && mbSize > fileSas.getMaxFileSize()) {
                            return null;
                        }
                        ReturnResult result = null;
                        File fileTemp = null;
                        LinkSas link = fileSas.getLink();
                        if (link != null) {
                            MediaObject mediaObject = postUtils.uploadImageToAzure(path, link, 0, isImage);
                            if (mediaObject != null) {
                                fileSas.getLink().setMedia(mediaObject);
                                fileTemp = mediaObject.getFileTemp();
                            }
                        }
                        if (isImage) {
                            LinkSas viewLink = fileSas.getViewLink();
                            if (viewLink != null && fileTemp != null) {
                                MediaObject mediaViewObj = postUtils.uploadImageToAzure(fileTemp.getAbsolutePath(),
                                        viewLink, 1920, isImage);
                                if (mediaViewObj != null) {
                                    fileSas.getViewLink().setMedia(mediaViewObj);
                                    fileTemp = mediaViewObj.getFileTemp();
                                }
                            }
                            LinkSas thumbLink = fileSas.getThumbLink();
                            if (thumbLink != null && fileTemp != null) {
                                MediaObject mediaThumbObj = postUtils.uploadImageToAzure(fileTemp.getAbsolutePath(),
                                        thumbLink, 320, isImage);
                                if (mediaThumbObj != null) {
                                    fileSas.getThumbLink().setMedia(mediaThumbObj);
                                    fileTemp = mediaThumbObj.getFileTemp();
                                    if (fileTemp != null && fileTemp.exists()) {
                                        fileTemp.deleteOnExit();
                                    }
                                }
                            }
                        }
                        String viewUrl = "";
                        if (fileSas.getViewLink().getMedia() != null) {
                            viewUrl = fileSas.getViewLink().getMedia().getLink();
                        }
                        String thumbUrl = "";
                        if (fileSas.getThumbLink().getMedia() != null) {
                            thumbUrl = fileSas.getThumbLink().getMedia().getLink();
                        }
                        //--Upload link
                        if (fileSas.getLink().getMedia() != null) {
                            result = services.AddAttachFile(
                                    fileName,
                                    taskSelected.getTaskId(), taskSelected.getProjectId(),
                                    fileSas.getLink().getMedia().getLink(),
                                    viewUrl,
                                    thumbUrl, "", fileSas.getLink().getMedia().getSizeInByte(),
                                    fileSas.getCloudStorageId()
                            );
                        }
                        HeicConverter.deleteHeicTempFile(path);
                        return result;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (isLive()) {
                closeProgress();
                if (result != null) {
                    whenUploadSuccess(result, path);
                } else {
                    // A null result ends this file; the limit notice shows only when the size was
                    // over a positive limit, and the queue continues either way.
                    if (limitSize > 0 && mbSize > 0) {
                        if (mbSize > limitSize) {
                            showNotifyLimitUpload(limitSize);
                        }
                    }
                    attachPhotoOrFileStep1(currentPaths);
                }
            }
        }
    }

    /**
     * Views of one log row: text, time and avatar.
     */
    public class LogHolder {
        public RobotoTextView txt1, txt2;
        public ImageView img1;
    }

	/**
	 * Fetches the task and, when it belongs to a workspace, the enterprise config that setUI and
	 * createSubTaskList read. onPostExecute records whether the project is public before initData,
	 * so setUI can decide access.
	 */
	private class InitTask extends AsyncTask<Void, Void, ReturnResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_progress.setVisibility(View.GONE);
			fMenu.setVisibility(View.GONE);
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			ReturnResult result = services.GetTaskDetail(taskId);
			if(result != null && result.getErrorCode() == 0) {
				taskModel = (TaskModel) result.getData();
				// A subtask is shown through its parent task
				if(taskModel != null && taskModel.getParentTaskId() > 0) {
					taskId = taskModel.getParentTaskId();
					result = services.GetTaskDetail(taskId);
					if(result != null && result.getErrorCode() == 0) {
						taskModel = (TaskModel) result.getData();
					}
				}

				if(taskModel != null && taskModel.getWorkspace() != null) {
					ReturnResult corpConfigResult = services.GetEnterpriseConfig(taskModel.getWorkspace().getWorkspaceId());
					if(corpConfigResult != null && corpConfigResult.getErrorCode() == 0 && corpConfigResult.getData() != null) {
						corpConfig = (CorpConfig) corpConfigResult.getData();
					}
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if (isLive()) {
				loading_progress.setVisibility(View.GONE);
				if (result != null && result.getErrorCode() == 0) {
					taskModel = (TaskModel) result.getData();
					if (taskModel != null) {
						TaskProjectModel projectModel = taskModel
								.getProject();
						if (projectModel != null)
							isProjectPublic = projectModel.isPublic();
						getListMember(taskModel.getProjectId());
						initData(taskModel);
						fMenu.setVisibility(View.VISIBLE);
						ifHaveReminder(taskModel.getTaskReminder());
					}
				}
			}
		}

	}

	/**
	 * Saves one task's completed flag and, on success, refreshes the widget.
	 */
	private class UpdateTaskComplete extends
			AsyncTask<TaskModel, Void, ReturnResult> {
		TaskModel task;

		@Override
		protected ReturnResult doInBackground(TaskModel... params) {
			task = params[0];
			WebServices service = new WebServices(context);
			return service.UpdateTaskIsComplete(task.getTaskId(),
					task.isCompleted());
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if (isLive()) {
				// A failed server call restores a sub-task's previous completed flag and rebuilds
				// the rows instead of refreshing the widget and UI.
				if (result == null || result.getErrorCode() != 0) {
					if (task != null && task.getParentTaskId() != 0) {
						task.setCompleted(!task.isCompleted());
						createSubTaskList();
					}
					if (result != null) {
						MyUtils.showToastDebug(context, result.getErrorMessage());
					}
					return;
				}
				updateWidget();
				// Only a top-level task is broadcast here.
				if(task != null && task.getParentTaskId() == 0) {
					ProjectTaskModel projectTaskModel = MyUtils.convertTaskModel(task);
					updateUI(projectTaskModel);
				}
			}
		}

	}

	/**
	 * Posts the text held in the comment field, as a reply when replyToComment is set. On success
	 * clears the reply banner, adds the comment, scrolls to it through a COMMENT scroll target and
	 * tells the timeline.
	 */
	private class AddCommentTask extends AsyncTask<Void, Void, ReturnResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			ReturnResult result = null;
			if (user != null) {
				result = services.AddComment(taskId, comment, replyToComment!=null?replyToComment.getCommentId():0);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if(isLive()) {
				closeProgress();
				isClickSendLocation = false;
				if(result != null) {
					if(result.getErrorCode() == 0) {
						MyUtils.showToast(context, R.string.add_success);
						setReplyUI(null);
						updateWidget();
						final TaskCommentModel commentModel = (TaskCommentModel) result.getData();
						if(commentModel != null) {
							commentAdapter.addItem(commentModel);
							scrollToTarget = new ScrollToTarget();
							scrollToTarget.setSubTargetType("COMMENT");
							scrollToTarget.setSubTargetId(String.valueOf(commentModel.getCommentId()));
							checkScrollToComment();
						}

						Intent localIntent = new Intent("ACTION_REFRESH_TIMELINE");
						localIntent.putExtra("TASK_ID", taskId);
						localIntent.putExtra("TASK_COMMENT_MODEL", commentModel);
						sendBroadcast(localIntent);
					} else {
						Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * List adapter over subtasks using the section row layout; the box is enabled for the higher
	 * roles and saves the subtask's state when toggled.
	 */
	private class SubTaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subtasks.size();
		}

		@Override
		public TaskModel getItem(int position) {
			return subtasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return subtasks.get(position).getTaskId();
		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			TaskHolder holder;
			// Rows are reused through the holder stored as the view tag, so only new views are
			// looked up.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_main_content_section_item_row, null);
				holder = new TaskHolder();
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				holder.text = (RobotoTextView) convertView
						.findViewById(R.id.text);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img.setVisibility(View.GONE);

				holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
				holder.txt1 = (RobotoTextView) convertView
						.findViewById(R.id.txt1);

				holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
				holder.txt2 = (RobotoTextView) convertView
						.findViewById(R.id.txt2);

				holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
				holder.txt3 = (RobotoTextView) convertView
						.findViewById(R.id.txt3);

				holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
				holder.txt4 = (RobotoTextView) convertView
						.findViewById(R.id.txt4);

				convertView.setTag(holder);
			} else {
				holder = (TaskHolder) convertView.getTag();
			}

			TaskModel model = subtasks.get(position);

			if (model != null) {
				if (roleTeam == 6 || roleTeam == 7 || roleProject == 5
						|| roleProject == 7 || roleTask == 7 || roleTask == 3
						|| roleTask == 2) {
					holder.cb.setEnabled(true);
				} else {
					holder.cb.setEnabled(false);
				}

				holder.cb.setChecked(model.isCompleted());
				holder.text.setText(model.getTaskName());
				holder.txt1.setText(model.getAssignedName());
				holder.txt2
						.setText(MyUtils.getDateFromServer2(model.getDueDate()));
				holder.txt3.setText("" + model.getAttachFiles().size());
				holder.txt4.setText("" + model.getComments().size());

				holder.cb
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton v,
														 boolean isChecked) {
								if (MyUtils.checkInternetConnection(context)) {
									subtasks.get(position)
											.setCompleted(isChecked);
									new UpdateTaskComplete()
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													subtasks.get(position));
								} else {
									MyUtils.showThongBao(context);
								}
							}
						});

				holder.text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Creates a subtask under the shown task, assigned to the task's assignee or its owner when
	 * none, with today as due date. A new subtask is never completed, so the parent is set open
	 * locally and on the server.
	 */
	private class CreateSubTask extends AsyncTask<Void, Void, ReturnResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			ReturnResult result = null;
			if (user != null && taskSelected != null) {
				long assignId = taskSelected.getAssignedId() > 0 ? taskSelected
						.getAssignedId() : taskSelected.getOwnerId();

				long duedate = MyUtils.getCurrentDateLongSendtoServer();
				result = services.AddTask(taskSelected.getProjectId(),
						taskSelected.getSectionId(), taskSelected.getTaskId(),
						subTaskName, "", assignId, duedate, false);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if (isLive()) {
				closeProgress();
				if (result != null) {
					if (result.getErrorCode() == 0) {
						MyUtils.showToast(context, R.string.create_success);
						try {
							TaskModel data = (TaskModel) result.getData();
							if (data != null) {
								data.setCompleted(false);
								subtasks.add(data);
							}
							// A new open subtask makes the parent task open again
							taskModel.setSubTasks(subtasks);
							taskModel.setCompleted(false);
							taskSelected.setCompleted(false);
							checkBox1.setChecked(false);
							if (MyUtils.checkInternetConnection(context)) {
								new UpdateTaskComplete()
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												taskModel);
							} else {
								MyUtils.showThongBao(context);
							}

							ProjectTaskModel projectTaskModel = MyUtils.convertTaskModel(taskModel);
							updateUI(projectTaskModel);
							MyUtils.setTaskOverDeadline(projectTaskModel, context, null, due_date_label);


							createSubTaskList();
							updateWidget();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, result.getErrorMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context,
							getResources().getString(R.string.khong_the_lien_lac_voi_may_chu),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Deletes one task by id; the outcome depends on isDeleteParentTask set by confirmDeleteTask.
	 */
	private class DeleteTask extends AsyncTask<TaskModel, Void, ReturnResult> {
		TaskModel task;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ReturnResult doInBackground(TaskModel... params) {
			ReturnResult result = null;
			WebServices services = new WebServices(context);
			if (params != null && params.length > 0) {
				task = params[0];
				if (task != null && task.getTaskId() > 0) {
					result = services.DeleteTask(task.getTaskId());
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if (isLive()) {
				closeProgress();
				if (result != null) {
					if (result.getErrorCode() == 0) {
						MyUtils.showToast(context, R.string.delete_success);
						if (isDeleteParentTask) {
							ProjectTaskModel taskModel = MyUtils.convertTaskModel(task);
							Intent localIntent = new Intent("ACTION_DELETE_TASK_MODEL");
							localIntent.putExtra("PROJECT_TASK_MODEL", taskModel);
							sendBroadcast(localIntent);
							finish();
						} else {
							// The row passed the same TaskModel object held in subtasks, so remove
							// finds it.
							subtasks.remove(task);
							createSubTaskList();
							taskModel.setSubTasks(subtasks);
							ProjectTaskModel projectTaskModel = MyUtils.convertTaskModel(taskModel);
							updateUI(projectTaskModel);
						}
					} else {
						Toast.makeText(context, result.getErrorMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							context,
							getResources().getString(R.string.khong_the_lien_lac_voi_may_chu),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Inflates a fresh row per position without reuse; the list has as many rows as functions.
	 */
	private class AttachFileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return functions.length;
		}

		@Override
		public Object getItem(int position) {
			return functions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			View view = getLayoutInflater().inflate(
					R.layout.mh09_dialog_row, null);
			ImageView iconView = (ImageView) view.findViewById(R.id.img1);
			TextView nameView = (TextView) view.findViewById(R.id.txt1);

			iconView.setImageResource(icons[position]);
			nameView.setText(getResources().getString(
					functions[position]));

			return view;
		}
	}
}
