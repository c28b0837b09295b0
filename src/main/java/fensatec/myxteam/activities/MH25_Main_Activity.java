/*
 * Runs the app's main screen: a ViewPager of tab fragments tied to a TabLayout, a single floating
 * button plus a floating menu whose items are shown or hidden per selected page, and a banner that
 * leads to notification settings. It coordinates fragments and other screens mostly through
 * broadcasts. It sends actions such as search, add-project or finish, and it handles the ACTION_*
 * constants through one receiver registered in onCreate and unregistered in onDestroy. Network
 * calls run in AsyncTasks over one shared WebServices instance: version, device and licence
 * checks, workspace rename and label colours. A workchat login stores a token that then drives
 * OneSignal registration and the unread badge. Logout wipes stored files, preferences, the TinyDB
 * store and Realm reminder rows, opens the login screen and finishes.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.BetterViewPager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.onesignal.OneSignal;
import com.readystatesoftware.viewbadger.BadgeView;

import fensatec.myxteam.chat.Deeplink;
import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.database.sqlite.Database;
import fensatec.myxteam.objects.LabelColorModel;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.objects.update.UpdateVersion;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserModelSecurity;
import fensatec.myxteam.objects.user.UserPlanModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.objects.workchat.UserMBN;
import fensatec.myxteam.payment.WebViewByCode;
import fensatec.myxteam.provider.ProviderUtils;
import fensatec.myxteam.reminder.TaskReminderViewModelRealmObject;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import io.realm.Realm;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MH25_Main_Activity extends AppCompatActivity {

    /**
     * Action strings matched in the receiver built by registerReceiver. A sender's Intent action
     * must equal these values exactly, except ACTION_SHOW_HIDE_MENU, which the receiver compares
     * ignoring case.
     */
    public static final String ACTION_FINISH = "Finish_MH25Main";
    public static final String ACTION_OPEN_DEEP_LINK = "ACTION_OPEN_DEEP_LINK";
    public static final String ACTION_CHANGE_LANGUAGE = "ACTION_CHANGE_LANGUAGE";
    public static final String ACTION_CHANGE_FRAGMENT = "ACTION_CHANGE_FRAGMENT";
    public static final String ACTION_CREATE_REMINDER = "ACTION_CREATE_REMINDER";
    public static final String ACTION_LOGOUT = "ACTION_LOGOUT_MYXTEAM";
    public static final String ACTION_ONLINE = "ACTION_ONLINE";
    public static final String ACTION_OFFLINE = "ACTION_OFFLINE";
    public static final String ACTION_REFRESH_MENU_BUTTON = "ACTION_REFRESH_MENU_BUTTON";
    public static final String ACTION_SHOW_HIDE_MENU = "ACTION_SHOW_HIDE_MENU";
    public static final String ACTION_SHOW_NUMBER_NOTIFY = "ACTION_SHOW_NUMBER_NOTIFY";
    public static final String ACTION_GET_NUMBER_NOTIFY_FROM_WORKCHAT = "ACTION_GET_NUMBER_NOTIFY_FROM_WORKCHAT";
    /**
     * Boolean extra read by openIntent. When the launching Intent sets it to false,
     * checkUserDeviceExist skips the server check. When the extra is absent, the value defaults to
     * true.
     */
    public static final String IS_NEED_CHECK_DEVICE_EXIST = "IS_NEED_CHECK_DEVICE_EXIST";
    /**
     * Request code passed to requestPermissions in checkPermission and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST = 112;
    /**
     * Page positions used by the page-change switch, setNotifyNumber and DataFragmentPagerAdapter.
     * NOTIFY is 3 and ME is 4, so numeric order differs from declaration order.
     */
    public static final int RECENT = 0;
    public static final int CONTACT = 1;
    public static final int TEAM = 2;
    public static final int ME = 4;
    public static final int NOTIFY = 3;
    /**
     * Fixed page count for DataFragmentPagerAdapter and the source of the off-screen limit.
     * PAGE_COUNT - 1 = 4 pages are kept on each side of the current one. With at most four pages
     * added in setupViewPager, no page is destroyed by swiping.
     */
    private final int PAGE_COUNT = 5;
    @BindView(R.id.view_pager)
    BetterViewPager viewPager;
    @BindView(R.id.tabs)
    TabLayout mTabs;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.menu_item_0)
    FloatingActionButton menu_item_0;
    @BindView(R.id.menu_item_1)
    FloatingActionButton menu_item_1;
    @BindView(R.id.menu_item_2)
    FloatingActionButton menu_item_2;
    @BindView(R.id.menu_item_3)
    FloatingActionButton menu_item_3;
    @BindView(R.id.menu_item_4)
    FloatingActionButton menu_item_4;
    @BindView(R.id.menu_item_6)
    FloatingActionButton menu_item_6;
    @BindView(R.id.menu_item_5)
    FloatingActionButton menu_item_5;
    @BindView(R.id.menu_item_8)
    FloatingActionButton menu_item_8;
    @BindView(R.id.menu_item_9)
    FloatingActionButton menu_item_9;
    @BindView(R.id.menu_item_10)
    FloatingActionButton menu_item_10;
    @BindView(R.id.txtNotifyNumber)
    TextView txtNotifyNumber;
    @BindView(R.id.menu_item_7)
    FloatingActionButton menu_item_7;
    @BindView(R.id.relativeWorkchat)
    RelativeLayout relativeWorkchat;
    @BindView(R.id.linearNotify)
    LinearLayout linearNotify;
    @BindView(R.id.imgNotifyClose)
    ImageView imgNotifyClose;

    /**
     * Static flag set true at the start of onCreate and false in onDestroy.
     */
    public static boolean isExists = false;
    /**
     * Last position reported by onPageSelected. The search button, menu_item_4, reads it to choose
     * which fragment's search action to broadcast.
     */
    private int tabSelected = 0;
    /**
     * Public and static. Assigned with findViewById in onCreate rather than by ButterKnife, so it
     * stays null until that line runs.
     */
    public static FloatingActionMenu fMenu;
    /**
     * Adapter that setupViewPager actually sets on the pager. setupTabLayout and
     * getCurrentImageTitle read it afterwards.
     */
    private FragmentPageAdapter pageAdapter;
    private DataFragmentPagerAdapter adapter;
    /**
     * Defaults to true. openIntent may overwrite it from IS_NEED_CHECK_DEVICE_EXIST before
     * checkUserDeviceExist reads it.
     */
    private boolean isNeedCheckDevice = true;
    private WebServices services;

    private UserModel user;
    UserWorkspaceModel currentWorkspace;
    ArrayList<LabelColorModel> colors;

    /**
     * Deep link taken from the last Intent's extras, lower-cased once it has been parsed. Only
     * openIntent reads it.
     */
    private String deeplinkUri = "";
    /**
     * True when the last Intent handled carried IS_FROM_NOTIFY. openTask forwards this value to
     * the task detail screen.
     */
    private boolean fromNotify = false;
    /**
     * Static Realm opened in onCreate and closed in onDestroy. removeToken deletes reminder
     * objects through it.
     */
    public static Realm realm;
    private final int REQUEST_ADD_WORKSPACE = 11;
    public SharedPreferences sp;
    /**
     * Static handle to the latest instance, set near the end of onCreate. onDestroy does not clear
     * it.
     */
    public static MH25_Main_Activity INSTANCE;

    private Activity context = this;
    /**
     * Extra key for the target page in ACTION_CHANGE_FRAGMENT and ACTION_SHOW_HIDE_MENU
     * broadcasts.
     */
    public static final String POSITION = "POSITION";

    private BroadcastReceiver receiver;

    /**
     * Kept so checkVersionUpdate starts a new check only when none exists or the last one has
     * FINISHED, and so onDestroy can cancel a running one.
     */
    private CheckVersionTask task;
    /**
     * One badge slot per page position, 0 to 4, filled by showNotify.
     */
    private BadgeView[] badArray = new BadgeView[5];
    private UserModelSecurity userSecurity;
    /**
     * Remaining permission retries. Each denial decrements it, and the permission is requested
     * again while it is still 0 or more. Starting from 3, denials leave 2, 1, 0 (each re-requests)
     * and then -1 (stops), so the user is asked at most four times.
     */
    private int tryCountMax = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isExists = true;
        // The TinyDB store is created before anything else because the notify filter,
        // initTokenWorkchat, the workchat tasks and logout all read or write it.
        db = new TinyDB(context);
        initOneSignal();
        // Handles notification and deep-link extras of the launching Intent before the layout
        // exists. Any screen it opens is started on top of this one.
        openIntent(getIntent());

        super.onCreate(savedInstanceState);

        // sp is the preferences object held by MyApplication. canAddProject, fragment3Selected and
        // the logout code read and write it.
        sp = MyApplication.getInstance().sp;
        setDefaultPositionLanguage();

        setContentView(R.layout.mh25_activity_main);

        ButterKnife.bind(this);

        // Opened here and closed in onDestroy. logout uses it in between.
        realm = Realm.getDefaultInstance();

        // The user and security models are loaded from files once. user may be null;
        // setupViewPager, checkPagekage and fragment3Selected each check for that.
        user = MyUtils.getUserModelFromFile(context);
        userSecurity = MyUtils.getUserModelSecurity_FromFile(context);
        fMenu = (FloatingActionMenu) findViewById(R.id.floatingMenu);

        services = new WebServices(this);

        initColor();

        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(PAGE_COUNT - 1);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    hideNotify(position);

                    MyUtils.hideKeyboard(context);

                    // Asks three fragments to restore their search views on every page change. The
                    // action strings are plain literals that their receivers must match.
                    sendBroadcast(new Intent("ACTION_RESTORE_SEARCH_VIEW_STATE_1"));
                    sendBroadcast(new Intent("ACTION_RESTORE_SEARCH_VIEW_STATE_2"));
                    sendBroadcast(new Intent("ACTION_RESTORE_SEARCH_VIEW_STATE_3"));

                    tabSelected = position;

                    // The switch keys on the position constants. When a user is loaded, page 2 is
                    // Team and page 3 is Notification, matching TEAM and NOTIFY. Positions 0, 1
                    // and 4 show the single fab and hide the menu.
                    switch (position) {
                        case RECENT:
                            fab.setVisibility(View.VISIBLE);
                            fMenu.setVisibility(View.GONE);
                            break;
                        case CONTACT:
                            fab.setVisibility(View.VISIBLE);
                            fMenu.setVisibility(View.GONE);
                            break;
                        case TEAM:
                            fragment3Selected();
                            break;
                        case NOTIFY:
                            fragment4Selected();
                            break;
                        // ME shows the single fab like the first two pages.
                        case ME:
                            fab.setVisibility(View.VISIBLE);
                            fMenu.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // Initial state before any page is selected: the single fab is shown and the menu hidden.
        // The setCurrentItem(2) call below moves off page 0, so onPageSelected then applies the
        // Team rules.
        fab.setVisibility(View.VISIBLE);
        fMenu.setVisibility(View.GONE);
        fMenu.setClosedOnTouchOutside(true);

        // The fab and menu_item_0 behave the same way. Each opens MH33_Quick_Task and closes the
        // menu without animation.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MH33_Quick_Task.class);
                startActivity(intent);

                fMenu.close(false);
            }
        });
        menu_item_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MH33_Quick_Task.class);
                startActivity(intent);

                fMenu.close(false);
            }
        });
        menu_item_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MH27_Choose_Contact_To_Chat.class));

                fMenu.close(false);
            }
        });

        menu_item_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MH26_Add_Contact.class));

                fMenu.close(false);
            }
        });

        menu_item_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("ACTION_ADD_PROJECT"));

                fMenu.close(false);
            }
        });
        menu_item_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only positions 0 to 2 map to a search broadcast. On pages 3 and 4 this button
                // only closes the menu.
                switch (tabSelected) {
                    case 0:
                        sendBroadcast(new Intent(MH25_Fragment_1.ACTION_SEARCH));
                        break;
                    case 1:
                        sendBroadcast(new Intent(MH25_Fragment_2.ACTION_SEARCH));
                        break;
                    case 2:
                        sendBroadcast(new Intent(MH25_Fragment_3.ACTION_SEARCH));
                        break;
                }

                fMenu.close(false);
            }
        });
        menu_item_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, MH39_Delete_Contacts.class));
                fMenu.close(false);
            }
        });
        menu_item_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved index preselects the current choice. FILTER_NOTIFY_VALUE is stored as
                // the index minus one: picking the first item (0) stores -1, and picking the third
                // (2) stores 1. ACTION_LOAD_FILTER_NOTIFY is broadcast after both values are
                // written.
                int pos = db.getInt("FILTER_NOTIFY_POSITION", 0);

                new MaterialDialog.Builder(context)
                        .title(R.string.notify_filter)
                        .items(R.array.arr_filter_notify)
                        .itemsCallbackSingleChoice(pos, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                db.putInt("FILTER_NOTIFY_POSITION", which);
                                db.putInt("FILTER_NOTIFY_VALUE", which - 1);
                                Intent intent = new Intent("ACTION_LOAD_FILTER_NOTIFY");
                                sendBroadcast(intent);
                                return true;
                            }
                        })
                        .show();

                fMenu.close(false);
            }
        });
        menu_item_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MH18_New_Workspace for a result. onActivityResult handles what it returns
                // under REQUEST_ADD_WORKSPACE.
                addWorkspace();
                fMenu.close(false);
            }
        });
        menu_item_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MH43_Team_Member_Activity.class);
                startActivity(intent);
                fMenu.close(false);
            }
        });
        menu_item_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fMenu.close(false);
            }
        });
        menu_item_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fMenu.close(false);
                showDialogEditTeamName();
            }
        });
        // Clears the IS_USER_LOGOUT flag that removeToken sets, so each creation of this screen
        // marks the session active again. commit writes synchronously before the pager is built.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IS_USER_LOGOUT", false);
        editor.commit();

        // The adapter must exist before setupTabLayout runs, because each tab's custom view comes
        // from pageAdapter.getTabView.
        setupViewPager(viewPager);

        setupTabLayout(mTabs);

        // Opens on position 2. That is Team when a user is loaded (Me, MyTask, Team, Notification)
        // and Notification when MyTask was skipped (Me, Team, Notification).
        viewPager.setCurrentItem(2);

        // Broadcasts the finish actions of the login and welcome screens, so any instance
        // listening for them closes behind this one.
        sendBroadcast(new Intent("ACTION_FINISH_MH02_LOGIN"));
        sendBroadcast(new Intent(MH01_Welcome.ACTION_FINISH));

        checkVersionUpdate();
        checkPermission();

        // From here on, the actions listed in registerReceiver reach this activity. Broadcasts
        // sent earlier in onCreate are not received by it.
        registerReceiver();

        INSTANCE = this;

        relativeWorkchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Deeplink.openWorkChat(context, null);
            }
        });
        // checkPagekage chooses between the missing-info dialog and the device check.
        // initTokenWorkchat starts the chain of workchat login, then OneSignal registration, then
        // unread count. initNotificationState wires the banner's click handlers.
        checkPagekage();
        initTokenWorkchat();
        initNotificationState();
    }

    /**
     * Shows or hides the unread badge in the workchat area. Callers pass only whether the count is
     * above zero; the text itself is not set here.
     */
    private void setShowNumberNotify(boolean isShow) {
        txtNotifyNumber.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Any exception falls back to "MainActiviy", whether from a null pageAdapter or a null page
     * title.
     */
    private String getCurrentImageTitle() {
        String mTitle = "MainActiviy";
        try {
            int pagePosition = viewPager.getCurrentItem();
            mTitle = pageAdapter.getPageTitle(pagePosition).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mTitle;
    }

    /**
     * Reads the team-type selection, defaulting to IS_SELECT_TEAM when unset. Favourite and shared
     * project views remove the add-project item from layout (GONE). Other values leave it
     * INVISIBLE, which keeps its space.
     */
    private void canAddProject() {
        String sel_str = sp.getString("SELECT_TEAM_TYPE", "IS_SELECT_TEAM");
        if (sel_str.equals("IS_SELECT_PROJECT_FAVORITE")) {
            menu_item_3.setVisibility(View.GONE);
        } else if (sel_str.equals("IS_SELECT_PROJECT_SHARED")) {
            menu_item_3.setVisibility(View.GONE);
        } else {
            menu_item_3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Menu setup for the Team page. The single fab is hidden and every item is first set GONE or
     * INVISIBLE. When the selection is a team and a user exists, items 8 to 10 are adjusted
     * afterwards in a background task by the workspace's admin and owner flags.
     */
    public void fragment3Selected() {
        fab.setVisibility(View.GONE);
        fMenu.setVisibility(View.VISIBLE);
        menu_item_1.setVisibility(View.GONE);
        menu_item_2.setVisibility(View.GONE);
        menu_item_3.setVisibility(View.INVISIBLE);
        menu_item_4.setVisibility(View.INVISIBLE);
        menu_item_6.setVisibility(View.GONE);
        menu_item_7.setVisibility(View.GONE);
        menu_item_5.setVisibility(View.INVISIBLE);
        menu_item_8.setVisibility(View.GONE);
        menu_item_9.setVisibility(View.GONE);
        menu_item_10.setVisibility(View.GONE);

        String sel_str = sp.getString("SELECT_TEAM_TYPE", "IS_SELECT_TEAM");

        if (!sel_str.equals("IS_SELECT_PROJECT_FAVORITE") &&
                !sel_str.equals("IS_SELECT_PROJECT_SHARED") &&
                user != null) {
            // The workspace file is read on the pool executor, off the main thread. The loaded
            // currentWorkspace is also what showDialogEditTeamName and updateWorkspaceName use.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    currentWorkspace = MyUtils.getUserWorkspaceModelFromFile(context);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // The admin and owner checks are independent. For an owner who is also an
                    // admin, both branches run, and the owner branch runs last, leaving
                    // menu_item_10 INVISIBLE rather than GONE.
                    if (currentWorkspace != null) {
                        if (currentWorkspace.isAdmin()) {
                            menu_item_9.setVisibility(View.GONE);
                            menu_item_8.setVisibility(View.INVISIBLE);
                            menu_item_10.setVisibility(View.GONE);
                        }
                        if (user != null && user.getUserId() == currentWorkspace.getOwnerId()) {
                            menu_item_9.setVisibility(View.GONE);
                            menu_item_8.setVisibility(View.INVISIBLE);
                            menu_item_10.setVisibility(View.INVISIBLE);
                        }

                        fMenu.close(false);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Runs at once, without waiting for the background load, so menu_item_3's state does not
        // depend on the workspace file.
        canAddProject();
    }

    /**
     * Does nothing until fragment3Selected has loaded currentWorkspace. Otherwise it fills the
     * field with the current name and places the cursor at its end.
     */
    private void showDialogEditTeamName() {
        if (currentWorkspace != null) {
            View view = getLayoutInflater().inflate(R.layout.dialog_edittext, null);

            final EditText taskEditText = view.findViewById(R.id.editText);
            taskEditText.setText(currentWorkspace.getWorkspaceName());
            taskEditText.setSelection(currentWorkspace.getWorkspaceName().length());

            androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                    .setTitle(R.string.team_edit)
                    .setView(view)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = String.valueOf(taskEditText.getText());

                            // An empty name or an unchanged name sends no request.
                            if (!TextUtils.isEmpty(name) && !name.equals(currentWorkspace.getWorkspaceName())) {
                                updateWorkspaceName(name);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            dialog.show();
        }
    }

    /**
     * Sends the rename using the current workspace's id. On error code 0, currentWorkspace is
     * replaced by the returned model, broadcast for the Team fragment and written to file by
     * saveWorkspace. A null or failed result changes nothing. execute() uses AsyncTask's serial
     * executor, unlike the pool executor used elsewhere in this class.
     */
    private void updateWorkspaceName(final String name) {
        if (!TextUtils.isEmpty(name)) {
            new AsyncTask<Void, Void, ReturnResult>() {
                @Override
                protected ReturnResult doInBackground(Void... params) {
                    ReturnResult data = null;

                    data = services.UpdateWorkspace(currentWorkspace.getWorkspaceId(), name);

                    return data;
                }

                @Override
                protected void onPostExecute(ReturnResult result) {
                    super.onPostExecute(result);

                    if (result != null && result.getErrorCode() == 0) {
                        // The result data must be a UserWorkspaceModel, or this cast throws on the
                        // main thread.
                        currentWorkspace = (UserWorkspaceModel) result.getData();
                        MyUtils.showToast(context, R.string.update_success);

                        Intent intent = new Intent("ACTION_UPDATE_WORKSPACE_FRAGMENT_3");
                        intent.putExtra("USER_WORKSPACE_MODEL", currentWorkspace);
                        sendBroadcast(intent);

                        saveWorkspace();
                    }
                }
            }.execute();
        }
    }

    private void saveWorkspace() {
        // Writes currentWorkspace as it is when doInBackground runs, which may be later than when
        // saveWorkspace was called.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MyUtils.writeUserWorkspaceModelToFile(currentWorkspace, context);

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Menu setup for the Notification page. Only the quick-task item (menu_item_0) and the notify
     * filter item (menu_item_7) are VISIBLE; every other item is GONE.
     */
    public void fragment4Selected() {
        fab.setVisibility(View.GONE);
        fMenu.setVisibility(View.VISIBLE);
        menu_item_0.setVisibility(View.VISIBLE);
        menu_item_1.setVisibility(View.GONE);
        menu_item_2.setVisibility(View.GONE);
        menu_item_3.setVisibility(View.GONE);
        menu_item_4.setVisibility(View.GONE);
        menu_item_5.setVisibility(View.GONE);
        menu_item_8.setVisibility(View.GONE);
        menu_item_9.setVisibility(View.GONE);
        menu_item_10.setVisibility(View.GONE);
        menu_item_6.setVisibility(View.GONE);
        menu_item_7.setVisibility(View.VISIBLE);
    }

    /**
     * Set by the first Back press and reset 2000 ms later by a posted Runnable. A second press
     * inside that window takes the default Back path and leaves the screen.
     */
    boolean doubleBackToExitPressedOnce;

    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.double_click_to_exit_app, Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Routes the extras of an Intent, whether it comes from onCreate or from the
     * ACTION_OPEN_DEEP_LINK receiver branch. With IS_FROM_NOTIFY it opens the chat room, project
     * or task named in the bundle. Without it, it follows DEEP_LINK_URI, or broadcasts a
     * notification-page refresh when there is no link. Each call with extras also resets
     * isNeedCheckDevice and fromNotify.
     */
    private void openIntent(Intent mIntent) {
        if (mIntent != null) {
            Bundle mBundle = mIntent.getExtras();

            if (mBundle != null) {
                isNeedCheckDevice = mBundle.getBoolean(IS_NEED_CHECK_DEVICE_EXIST, true);

                fromNotify = mBundle.getBoolean("IS_FROM_NOTIFY", false);

                // A notification Intent may carry any mix of room, PROJECT_ID and TASK_ID, and
                // each is opened independently. Ids of 0 or less are ignored by openProject and
                // openTask.
                if (fromNotify) {
                    RecentChatRoom room = (RecentChatRoom) mBundle.getSerializable("RECENT_CHAT_ROOM");

                    if (room != null) {
                        // An existing chat screen is asked to finish first, then a new one is
                        // started for this room.
                        if (MH21_Chat_Group_And_User_Activity.isExists) {
                            sendBroadcast(new Intent(MH21_Chat_Group_And_User_Activity.ACTION_FINISH));
                        }

                        Intent intent = new Intent(this, MH21_Chat_Group_And_User_Activity.class);
                        intent.putExtra("RECENT_CHAT_ROOM", room);
                        intent.putExtra("IS_FROM_NOTIFY", fromNotify);
                        MyUtils.setFlags(intent);
                        this.startActivity(intent);
                    }

                    long projectId = mBundle.getLong("PROJECT_ID", 0);
                    openProject(projectId, false);

                    long taskId = mBundle.getLong("TASK_ID", 0);
                    openTask(taskId, false);
                } else {
                    try {
                        // Matching uses the lower-cased string, while the id is read from the Uri
                        // parsed before lower-casing. For example, ...project?id=42 opens project
                        // 42. A link containing both "project" and "task" is treated as a project.
                        // A missing or non-numeric id makes Long.parseLong throw, and the catch
                        // below only logs it.
                        deeplinkUri = mBundle.getString("DEEP_LINK_URI", "");

                        if (!TextUtils.isEmpty(deeplinkUri)) {
                            Uri uri = Uri.parse(deeplinkUri);
                            deeplinkUri = deeplinkUri.toLowerCase();

                            String key = uri.getQueryParameter("id");

                            if (deeplinkUri.contains("project")) {
                                long projectId = Long.parseLong(key);
                                openProject(projectId, true);
                            } else if (deeplinkUri.contains("task")) {
                                long taskId = Long.parseLong(key);
                                openTask(taskId, true);
                            } else if (deeplinkUri.contains("chat")) {
                                // chat links open nothing here
                            } else if (deeplinkUri.contains("timeline")) {
                                // Timeline links open MH36_My_Task_Activity for that user id with
                                // IS_MY_TASK false. Ids of 0 or less open nothing.
                                long userTimeLineId = Long.parseLong(key);

                                if (userTimeLineId > 0) {
                                    Intent intent = new Intent(context, MH36_My_Task_Activity.class);
                                    intent.putExtra("USER_ID", userTimeLineId);
                                    intent.putExtra("IS_MY_TASK", false);
                                    intent.putExtra("IS_FROM_DEEP_LINK", true);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            sendBroadcast(new Intent("ACTION_REFRESH_FRAGMENT_4_WHEN_HAVE_INTERNET"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Opens the task detail screen for a positive id when online, first asking any existing detail
     * screen to finish. Offline, it calls MyUtils.showThongBao instead. The IS_FROM_NOTIFY extra
     * comes from the fromNotify field, so it reflects the last Intent handled.
     */
    private void openTask(final long taskId, final boolean isFromDeeplink) {
        if (taskId > 0) {
            if (MyUtils.checkInternetConnection(context)) {
                if (MH09_Task_Detail_Activity.isExists) {
                    sendBroadcast(new Intent("ACTION_FINISH_MH09_Task_Detail_Activity"));
                }

                Intent intent = new Intent(context, MH09_Task_Detail_Activity.class);
                intent.putExtra("TASK_ID", taskId);
                intent.putExtra("IS_FROM_NOTIFY", fromNotify);
                intent.putExtra("IS_FROM_DEEP_LINK", isFromDeeplink);
                MyUtils.setFlags(intent);
                startActivity(intent);
            } else {
                MyUtils.showThongBao(context);
            }
        }
    }

    /**
     * Uses the same guards as openTask: ids of 0 or less do nothing, and offline calls
     * MyUtils.showThongBao. The project itself is opened by MyUtils.gotoProjectNotClearTop after
     * any task detail screen is asked to finish.
     */
    private void openProject(final long projectId, final boolean isFromDeeplink) {
        if (projectId > 0) {
            if (MyUtils.checkInternetConnection(context)) {
                if (MH09_Task_Detail_Activity.isExists) {
                    sendBroadcast(new Intent("ACTION_FINISH_MH09_Task_Detail_Activity"));
                }
                MyUtils.gotoProjectNotClearTop(context, projectId, isFromDeeplink);
            } else {
                MyUtils.showThongBao(context);
            }
        }
    }

    private void addWorkspace() {
        startActivityForResult(new Intent(context, MH18_New_Workspace.class), REQUEST_ADD_WORKSPACE);
    }

    /**
     * Acts only on REQUEST_ADD_WORKSPACE with RESULT_OK and a USER_WORKSPACE_MODEL extra. The new
     * workspace is broadcast twice: first to add it to lists, then to open it. The local named
     * user holds a workspace, not the user field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_ADD_WORKSPACE == requestCode && data != null) {
            if (Activity.RESULT_OK == resultCode) {
                Bundle mBundle = data.getExtras();
                if (mBundle != null) {
                    UserWorkspaceModel user = (UserWorkspaceModel) mBundle.getSerializable("USER_WORKSPACE_MODEL");
                    if (user != null) {
                        Intent intent = new Intent("ADD_WORKSPACE_TO_LIST");
                        intent.putExtra("USER_WORKSPACE_MODEL", user);
                        sendBroadcast(intent);

                        Intent mIntent = new Intent("OPEN_TEAM");
                        mIntent.putExtra("USER_WORKSPACE_MODEL", user);
                        sendBroadcast(mIntent);
                    }
                }
            }
        }
    }

    /**
     * Fixed five-page adapter that builds each page's fragment on demand. Position 0 gives
     * MH25_Fragment_1, position 4 gives MH25_Fragment_5, and positions 1 to 3 go through
     * MH25_Fragment.newInstance(position).
     */
    @Deprecated
    public class DataFragmentPagerAdapter extends FragmentPagerAdapter {

        private int[] tabIcons = {
                R.drawable.indicator_tab_1,
                R.drawable.indicator_tab_2,
                R.drawable.indicator_tab_3,
                R.drawable.indicator_tab_4,
                R.drawable.indicator_tab_5,
        };

        public DataFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == RECENT) {
                return new MH25_Fragment_1();
            } else if (position == ME) {
                return new MH25_Fragment_5();
            } else {
                return MH25_Fragment.newInstance(position);
            }
        }

        /**
         * After the default handling, a fragment whose position is now at or beyond getCount() is
         * removed from its FragmentManager. With the fixed count of 5, that takes position 5 or
         * more.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            if (position >= getCount()) {
                FragmentManager manager = ((Fragment) object).getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    /**
     * Pages are added in the order Me, MyTask (only when user is non-null), Team, Notification, so
     * later positions shift down by one when no user is loaded. Every fragment is created here up
     * front and held in the adapter's list.
     */
    public void setupViewPager(ViewPager viewPager) {
        pageAdapter = new FragmentPageAdapter(getApplicationContext(), getSupportFragmentManager());

        pageAdapter.addFragment(MH25_Fragment_5.newInstance(), "Me", R.drawable.indicator_tab_5);
        if(user != null) {
            pageAdapter.addFragment(MH36_My_Task_Fragment.newInstance(user.getUserId(),true,false), "MyTask", R.drawable.indicator_tab_2);
        }
        pageAdapter.addFragment(MH25_Fragment_3.newInstance(), "Team", R.drawable.indicator_tab_3);
        pageAdapter.addFragment(MH25_Fragment_4.newInstance(), "Notification", R.drawable.indicator_tab_4);

        viewPager.setAdapter(pageAdapter);
    }

    /**
     * Returns early if the activity is finishing. setupWithViewPager creates one tab per adapter
     * page, and each tab is then given the custom view from getTabView, so pageAdapter must
     * already be set.
     */
    public void setupTabLayout(TabLayout tabLayout) {
        if (isFinishing()) {
            return;
        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pageAdapter.getTabView(i));
        }

        tabLayout.requestFocus();
    }

    /**
     * Only the NOTIFY (3) and RECENT (0) tabs can show a count. For example, (3, 5) shows "5", (3,
     * 0) hides the label, and (2, 7) hides it too. A missing tab or custom view throws, and the
     * exception is only logged.
     */
    public void setNotifyNumber(int tabIndex, int number) {
        try {
            TextView txt = (TextView) mTabs.getTabAt(tabIndex).getCustomView().findViewById(R.id.txtNotifyNumber);

            if (tabIndex == NOTIFY || tabIndex == RECENT) {
                if (number > 0) {
                    txt.setText("" + number);
                    txt.setVisibility(View.VISIBLE);
                } else {
                    txt.setVisibility(View.GONE);
                }
            } else {
                txt.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pager adapter backed by three parallel lists that addFragment keeps in step. A fragment, its
     * title and its icon id share the same index.
     */
    public class FragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> mFragments = new ArrayList<>();
        private List<String> mFragmentTitles = new ArrayList<>();
        private List<Integer> mFragmentIcons = new ArrayList<>();

        private Context mContext;

        public FragmentPageAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        /**
         * Call this before the adapter is set on the pager, since getCount reads the list size and
         * nothing here notifies the pager of later changes.
         */
        public void addFragment(Fragment fragment, String title, int drawableId) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
            mFragmentIcons.add(drawableId);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        /**
         * Inflates a new tab view with the count label hidden and the page's icon as background.
         * Position 0 starts in the selected state.
         */
        public View getTabView(int position) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.mh25_activity_main_tab_item, null);
            TextView txt = (TextView) v.findViewById(R.id.txtNotifyNumber);
            txt.setVisibility(View.GONE);
            ImageView img = (ImageView) v.findViewById(R.id.tabImage);
            img.setBackgroundResource(mFragmentIcons.get(position));
            if (position == 0) {
                v.setSelected(true);
            }
            return v;
        }

    }


    /**
     * Each resume re-checks whether notifications are allowed and refreshes the workchat unread
     * count. It also broadcasts the current connectivity as ACTION_ONLINE or ACTION_OFFLINE, which
     * this activity's own receiver picks up. Any exception, including one from super.onResume, is
     * only logged.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();

            checkNotifyState();
            getWorkchatNotifyNumber();

            if (MyUtils.checkInternetConnection(context)) {
                sendBroadcast(new Intent(ACTION_ONLINE));
            } else {
                sendBroadcast(new Intent(ACTION_OFFLINE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReceiver() {
        // A single receiver serves every action registered below, branching on the action string.
        // Each filter is registered separately through registerAppReceiver.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // bundle may be null, so each branch that reads it checks it first.
                Bundle bundle = intent.getExtras();

                if (intent.getAction().equals(ACTION_GET_NUMBER_NOTIFY_FROM_WORKCHAT)) {
                    getWorkchatNotifyNumber();
                } else if (intent.getAction().equals(ACTION_SHOW_NUMBER_NOTIFY)) {
                    int number = bundle != null ? bundle.getInt("NUMBER_NOTIFY_CHAT", 0) : 0;
                    setShowNumberNotify(number > 0);
                } else if (intent.getAction().equals(ACTION_OPEN_DEEP_LINK)) {
                    if (bundle != null) {
                        MyUtils.log("openIntent from receiver");
                        openIntent(intent);
                    }
                } else if (intent.getAction().equals(ACTION_LOGOUT)) {
                    // Logs out with the user loaded in onCreate. When that user is null, logOut
                    // does nothing.
                    logOut(user);
                } else if (intent.getAction().equals(ACTION_FINISH)) {
                    whenFinish();
                } else if (intent.getAction().equals(ACTION_CHANGE_FRAGMENT)) {
                    if (bundle != null) {
                        int position = bundle.getInt(POSITION, 0);
                        // Moves the pager to the requested page, defaulting to 0 when POSITION is
                        // missing. onPageSelected then updates the buttons.
                        viewPager.setCurrentItem(position);
                    }
                } else if (intent.getAction().equals(ACTION_ONLINE)) {
                    setInternetState(true);
                } else if (intent.getAction().equals(ACTION_OFFLINE)) {
                    setInternetState(false);
                } else if (intent.getAction().equals(ACTION_CREATE_REMINDER)) {
                    // reminders are not created here
                } else if (intent.getAction().equals(ACTION_REFRESH_MENU_BUTTON)) {
                    fragment3Selected();
                } else if (intent.getAction().equalsIgnoreCase(ACTION_SHOW_HIDE_MENU)) {
                    // Only a request whose POSITION equals the page now shown toggles the menu;
                    // other pages' requests are ignored. Visibility is changed only when it
                    // differs from the requested state.
                    if (bundle != null) {
                        int position = bundle.getInt(POSITION, 0);
                        if (viewPager.getCurrentItem() == position) {
                            boolean isShowMenu = bundle.getBoolean(ACTION_SHOW_HIDE_MENU, true);
                            if (fab != null) {
                                if (isShowMenu) {
                                    if (fMenu.getVisibility() != View.VISIBLE) {
                                        fMenu.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (fMenu.getVisibility() != View.GONE) {
                                        fMenu.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                } else if (intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                    // Converts a connectivity change into ACTION_ONLINE or ACTION_OFFLINE, which
                    // come back to this same receiver.
                    if (MyUtils.checkInternetConnection(context)) {
                        sendBroadcast(new Intent(ACTION_ONLINE));
                    } else {
                        sendBroadcast(new Intent(ACTION_OFFLINE));
                    }
                }
            }
        };

        registerAppReceiver(new IntentFilter(ACTION_FINISH));
        registerAppReceiver(new IntentFilter(ACTION_CHANGE_FRAGMENT));
        registerAppReceiver(new IntentFilter(ACTION_CHANGE_LANGUAGE));
        registerAppReceiver(new IntentFilter(ACTION_ONLINE));
        registerAppReceiver(new IntentFilter(ACTION_OFFLINE));
        registerAppReceiver(new IntentFilter(ACTION_CREATE_REMINDER));
        registerAppReceiver(new IntentFilter(ACTION_LOGOUT));
        registerAppReceiver(new IntentFilter(ACTION_REFRESH_MENU_BUTTON));
        registerAppReceiver(new IntentFilter(ACTION_SHOW_HIDE_MENU));
        registerAppReceiver(new IntentFilter(ACTION_OPEN_DEEP_LINK));
        registerAppReceiver(new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerAppReceiver(new IntentFilter(ACTION_SHOW_NUMBER_NOTIFY));
        registerAppReceiver(new IntentFilter(ACTION_GET_NUMBER_NOTIFY_FROM_WORKCHAT));
    }

    private void registerAppReceiver(IntentFilter filter) {
        MyUtils.registerReceiver(this, receiver, filter);
    }

    private void initReminder() {
    }

    private void setDefaultPositionLanguage() {
    }

    /**
     * Animates the view up by its own height over 500 ms. fillAfter keeps the end position, while
     * the view is set GONE immediately rather than after the animation ends.
     */
    public void slideToTop(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    private void setInternetState(boolean isOnline) {
    }

    /**
     * Starts a version check only when online and no check is pending or running. A null task or a
     * FINISHED one is replaced by a new instance, because an AsyncTask can execute only once.
     */
    private void checkVersionUpdate() {
        if (MyUtils.checkInternetConnection(getApplicationContext())) {
            if (task == null) {
                task = new CheckVersionTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (task.getStatus() == AsyncTask.Status.FINISHED) {
                    task = new CheckVersionTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Fetches the latest app version. onPostExecute hands a non-null UpdateVersion to
     * showDialogUpdate; a null result or a non-zero error code is ignored.
     */
    private class CheckVersionTask extends AsyncTask<Void, Void, ReturnResult> {

        @Override
        protected ReturnResult doInBackground(Void... params) {
            ReturnResult result = null;

            result = services.GetAppVersion();

            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);

            if (result != null && result.getErrorCode() == 0 && result.getData() != null) {
                UpdateVersion version = (UpdateVersion) result.getData();
                if (version != null) {
                    showDialogUpdate(version);
                }
            }
        }
    }

    /**
     * Shows the dialog only when the server version exceeds 185: 190 shows it, while 185 or 0 do
     * not. Close dismisses it. The positive button opens the system uninstall prompt for this
     * package and then finishes this activity.
     */
    private void showDialogUpdate(final UpdateVersion version) {
        if (version.getVersion() > 0) {
            if (version.getVersion() > 185) {
                boolean isForceUpdate = version.isForceUpdate();
                int forceUpdateVersion = version.getForceUpdateVersion();

                if (forceUpdateVersion > 0) {
                    isForceUpdate = 185 < forceUpdateVersion;
                }

                if (context != null) {
                    String content2 = getString(R.string.confirm_update_notify_debug);

                    new MaterialDialog.Builder(context)
                            .title(R.string.new_update)
                            .titleGravity(GravityEnum.CENTER)
                            .content(content2)
                            .contentGravity(GravityEnum.CENTER)
                            .cancelable(true)
                            .autoDismiss(true)
                            .negativeText(R.string.close)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .positiveText(R.string.uninstall)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();

                                    Uri packageUri = Uri.parse("package:" + getPackageName());
                                    // ACTION_DELETE with a package: Uri asks the system to
                                    // uninstall that package. The NEW_TASK flag is added before
                                    // starting it.
                                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                                    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(uninstallIntent);

                                    whenFinish();
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Tears down in order: clears isExists, lets MyApplication run initOff, cancels the version
     * and unread-count tasks if unfinished, unregisters the receiver and closes Realm. An
     * exception in the last two steps is only logged, so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        isExists = false;
        MyApplication app = MyApplication.getInstance();

        if (app != null) {
            app.initOff();
        }

        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }

        if (getWorkchatNotifyNumberTask != null && getWorkchatNotifyNumberTask.getStatus() != AsyncTask.Status.FINISHED) {
            getWorkchatNotifyNumberTask.cancel(true);
        }

        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }

            realm.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Attaches a BadgeView reading "N" at text size 10 and keeps it in badArray[i]. An index at or
     * past the tab count is ignored.
     */
    private void showNotify(int i) {
        MyUtils.showToastDebug(context, "" + mTabs.getTabCount());
        if (i < mTabs.getTabCount()) {
            View view = mTabs.getChildAt(i).getRootView();

            if (view != null) {
                ImageView img = (ImageView) view.findViewById(R.id.tabImage);
                badArray[i] = new BadgeView(this, img);
                badArray[i].setText("N");
                badArray[i].setTextSize(10);
                badArray[i].show();
            }
        }
    }

    private void hideNotify(int i) {
    }

    /**
     * Runs from onCreate when a user is loaded. A missing password or mobile opens the
     * non-cancellable info dialog; otherwise the device check runs.
     */
    private void checkPagekage() {
        if (user != null) {
            if (TextUtils.isEmpty(user.getPassword()) || TextUtils.isEmpty(user.getMobile())) {
                initDialogInputInfo();
            } else {
                checkUserDeviceExist();
            }
        }
    }

    /**
     * Clears the account provider's stored values. If a workchat token exists and the device is
     * online, it starts OneSignal removal and asks MyApplication to remove the OneSignal id on the
     * server. removeToken then wipes local data. A null user does nothing.
     */
    private void logOut(final UserModel userModelRemoved) {
        if (userModelRemoved != null) {
            ProviderUtils.saveAccountProvider("", "", "", "", getContentResolver());

            removeOneSignal();
            MyApplication.getInstance().removeOneSignalUserIdInServer();

            removeToken(userModelRemoved);
        }
    }

    /**
     * Wipes local session data in this order: provider accounts, all notifications, the recent
     * chat table, cached model files, the stored user and security models, preferences, the TinyDB
     * store and Realm reminders. It opens the login screen with the user's email before finishing.
     * A null user does nothing.
     */
    private void removeToken(final UserModel userModelRemoved) {
        if (userModelRemoved != null) {
            ProviderUtils.deleteAllAccountProvider(getContentResolver());

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            new Database(context).deleteTblRecentChatRoom();

            MyUtils.writeContactsToFile(null);
            MyUtils.writeUserWorkspaceModelToFile(null, context);
            MyUtils.writeProjectModelToFile(null, context);
            MyUtils.writeUserProjectModelToFile(null, context);
            MyUtils.writeJsonRecentChatRoomFirstToFile(null, context);
            MyUtils.writeJsonUserOnlineToFile(null, context);

            // This one file write runs on the pool executor. The writes above run on the main
            // thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    MyUtils.writeListUserProjectModelToFile(null);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            MyUtils.writeUserModelToFile(null, context);

            MyUtils.writeUserModelSecurity_ToFile(null, context);

            // Sets IS_USER_LOGOUT to true and empties SOCKET_URL. onCreate sets the flag back to
            // false on the next start.
            SharedPreferences.Editor editor1 = sp.edit();
            editor1.putBoolean("IS_USER_LOGOUT", true);
            editor1.putString("SOCKET_URL", "");
            editor1.commit();

            Intent intent = new Intent(context, MH02_Login_Activity.class);
            intent.putExtra("EMAIL", userModelRemoved.getEmail());
            startActivity(intent);

            MyApplication.getInstance().setSocketNull();

            Intent intent2 = new Intent("ACTION_CLEAR_LIST_DATA");
            sendBroadcast(intent2);

            SharedPreferences.Editor editor2 = sp.edit();

            editor2.putInt("SAVE_DATE", 0);
            editor2.putLong("TIME_LAST_GET", 0);
            editor2.putBoolean("IS_CREATED_REMINDER_TODAY", false);
            editor2.putBoolean("IS_SETUP_REMINDER_TODAY", false);
            editor2.commit();

            db.clear();

            // Reminders are deleted in their own transaction. An exception is logged and logout
            // still reaches whenFinish.
            try {
                realm.beginTransaction();
                realm.delete(TaskReminderViewModelRealmObject.class);
                realm.commitTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            whenFinish();
        }
    }

    /**
     * Writes the user file on the pool executor. A null user does nothing.
     */
    private void saveUserModel(final UserModel userInfo) {
        if (userInfo != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    MyUtils.writeUserModelToFile(userInfo, context);

                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Asks the server whether this device is still registered. This happens only when
     * isNeedCheckDevice is true, the device is online and a user exists. A false answer logs out
     * and a true answer moves on to checkLicense. A null result, a non-zero error code or null
     * data does nothing.
     */
    private void checkUserDeviceExist() {
        if (isNeedCheckDevice) {
            if (MyUtils.checkInternetConnection(context)) {
                if (user != null) {
                    new AsyncTask<Void, Void, ReturnResult>() {
                        @Override
                        protected ReturnResult doInBackground(Void... params) {
                            return services.CheckUserDeviceExist();
                        }

                        @Override
                        protected void onPostExecute(ReturnResult result) {
                            super.onPostExecute(result);

                            if (result != null && result.getErrorCode() == 0 && result.getData() != null) {
                                boolean isExist = (boolean) result.getData();

                                if (!isExist) {
                                    logOut(user);
                                } else {
                                    checkLicense();
                                }
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Shows a non-cancellable dialog when the plan's end plus one day is before now and the plan
     * id is not 1. The end value is multiplied by 1000 before comparing. For example, an end of
     * 1,000,000 gives 1,000,000,000 ms; adding 86,400,000 ms for a day gives 1,086,400,000 ms.
     * Payment opens WebViewByCode and finishes this activity; Exit logs out.
     */
    private void checkLicense() {
        UserPlanModel model = user.getUserPlan();

        if (model != null && model.getEndDateUnix() > 0) {
            //one day
            long oneDay = TimeUnit.DAYS.toMillis(1);

            if ((model.getEndDateUnix() * 1000 + oneDay) < MyUtils.getCurrentTime()) {
                if (model.getCurrentPlanId() != 1) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                            .title(R.string.notify)
                            .content(R.string.package_user_notify)
                            .positiveText(R.string.payment)
                            .negativeText(R.string.exit)
                            .autoDismiss(false)
                            .cancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(context, WebViewByCode.class);
                                    intent.putExtra("USER_ID", user.getUserId());
                                    startActivity(intent);
                                    whenFinish();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    logOut(user);
                                }
                            });

                    // The check runs after a network reply, so the dialog is shown only if the
                    // activity is not finishing by then.
                    if (!isFinishing()) {
                        builder.show();
                    }
                }
            }
        }
    }

    /* Check Permissions */
    private void checkPermission() {
        // Runtime permission requests exist from API 23, so nothing is requested on older devices.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] PERMISSIONS = {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            };
            if (!MyUtils.hasPermissions(context, PERMISSIONS)) {
                ActivityCompat.requestPermissions(context, PERMISSIONS, REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On denial, or on an empty result (as when the request is interrupted), it asks again
        // while tryCountMax stays 0 or above. A grant ends the loop.
        switch (requestCode) {
            case REQUEST:
                if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    tryCountMax--;

                    if (tryCountMax >= 0) {
                        checkPermission();
                    }
                }
                break;
        }
    }

    //====ONE SIGNAL===========
    private String oneSignalUserId = "";
    /**
     * Fetches the OneSignal subscription user id only while the field is empty. A null or empty id
     * is fetched again on the next call, and a non-empty one is kept.
     */
    private void initOneSignal() {
        if (TextUtils.isEmpty(oneSignalUserId)) {
            oneSignalUserId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        }
    }

    private RegisterTaskOneSignal registerTaskOneSignal;

    /**
     * Sends the workchat token, the OneSignal id and the app's OneSignal app id to the server,
     * then calls oneSignalSubscribIfNeed. onPreExecute re-reads the id first, in case onCreate's
     * attempt got none. On success, it refreshes the unread count.
     */
    private class RegisterTaskOneSignal extends AsyncTask<Void, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initOneSignal();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            ReturnResult returnResult = null;
            try {
                // Any exception is logged and null is returned, so onPostExecute does nothing.
                returnResult = services.updateOneSignalUserId(tokenWorkchat, oneSignalUserId, getString(R.string.one_signal_app_id));
                MyApplication.getInstance().oneSignalSubscribIfNeed();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return returnResult;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 0) {
                MyUtils.showToastDebug(context, "\u0110\u0103ng ky\u0301 OneSignal tha\u0300nh c\u00f4ng in Main Screen");
                getWorkchatNotifyNumber();
            }
        }
    }

    private RemoveTaskOneSignal removeTaskOneSignal;

    /**
     * Removal task started from logOut. It sends the current workchat token and OneSignal id to
     * the server. A success is reported only through MyUtils.showToastDebug.
     */
    private class RemoveTaskOneSignal extends AsyncTask<Void, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initOneSignal();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            ReturnResult returnResult = null;
            try {
                returnResult = services.removeOneSignalUserId(tokenWorkchat, oneSignalUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return returnResult;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 0) {
                MyUtils.showToastDebug(context, "Remove OneSignal tha\u0300nh c\u00f4ng in Main Screen");
            }
        }
    }

    /**
     * Needs a token and a connection. Like the other task holders, it starts a new task only when
     * none exists or the previous one has FINISHED.
     */
    private void removeOneSignal() {
        if (!TextUtils.isEmpty(tokenWorkchat) && MyUtils.checkInternetConnection(getApplicationContext())) {
            if (removeTaskOneSignal == null) {
                removeTaskOneSignal = new RemoveTaskOneSignal();
                removeTaskOneSignal.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (removeTaskOneSignal.getStatus() == AsyncTask.Status.FINISHED) {
                    removeTaskOneSignal = new RemoveTaskOneSignal();
                    removeTaskOneSignal.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }//END ONE SIGNAL

    //INPUT INFO
    EditText txtRetypePassword, txtPassword, txtSDT;
    Button btnUpdate;
    /**
     * Info dialog built by initDialogInputInfo. The update task refers to it as
     * MH25_Main_Activity.this.dialog because the task declares its own dialog field for the
     * progress spinner.
     */
    AlertDialog dialog;

    /**
     * Copied, trimmed, from the fields on each Update press. The background call reads these
     * fields rather than the views.
     */
    private String password = "";
    private String retype_password = "";
    private String sdt = "";

    /**
     * Builds a dialog asking for phone, password, retyped password and a job role. It cannot be
     * cancelled by Back or by touching outside. A successful update dismisses it.
     */
    private void initDialogInputInfo() {
        View view = getLayoutInflater().inflate(R.layout.dialog_input_info, null);

        txtSDT = (EditText) view.findViewById(R.id.txtSDT);
        txtPassword = (EditText) view.findViewById(R.id.txtPassword);
        txtRetypePassword = (EditText) view.findViewById(R.id.txtRetypePassword);
        btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = txtPassword.getText().toString().trim();
                retype_password = txtRetypePassword.getText().toString().trim();
                sdt = txtSDT.getText().toString().trim();

                // All three fields must be non-empty after trimming, and the two passwords must
                // match. Otherwise a toast explains the problem and no request is sent.
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(retype_password) && !TextUtils.isEmpty(sdt)) {
                    if (password.equals(retype_password)) {
                        new AsyncTask<Void, Void, ReturnResult>() {
                            private ProgressDialog dialog;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                dialog = ProgressDialog.show(context, "", "");
                            }

                            @Override
                            protected ReturnResult doInBackground(Void... params) {
                                // jobSelected holds the upload string of the checked role, set by
                                // the radio listeners from initGroupRadio.
                                return services.UpdateUserPasswordAndMobile(password, sdt, jobSelected);
                            }

                            @Override
                            protected void onPostExecute(ReturnResult result) {
                                super.onPostExecute(result);

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                                // On success the info dialog closes. When a UserModel comes back,
                                // its encrypted password is URL-encoded into USER_PASSWORD, the
                                // socket is renewed, ACTION_RENEW_SOCKET is broadcast and the user
                                // file is rewritten. A success without user data finishes this
                                // activity.
                                if (result != null && result.getErrorCode() == 0) {
                                    if (MH25_Main_Activity.this.dialog != null && MH25_Main_Activity.this.dialog.isShowing()) {
                                        MH25_Main_Activity.this.dialog.dismiss();
                                    }

                                    MyUtils.showToast(context, R.string.update_success);

                                    if (result.getData() != null) {
                                        UserModel userInfo = (UserModel) result.getData();

                                        if (userInfo != null) {
                                            String userPassword = "";

                                            try {
                                                // If encoding throws, the empty string is stored as
                                                // USER_PASSWORD.
                                                userPassword = URLEncoder.encode(userInfo.getEncryptedPassword(), "UTF-8");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            SharedPreferences sharedPref = getSharedPreferences(
                                                    getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putString("USER_PASSWORD", userPassword);
                                            editor.commit();

                                            MyApplication.getInstance().renewSocket();

                                            Intent intent = new Intent("ACTION_RENEW_SOCKET");
                                            sendBroadcast(intent);

                                            saveUserModel(userInfo);
                                        } else {
                                            if (!isFinishing()) {
                                                whenFinish();
                                            }
                                        }
                                    } else {
                                        if (!isFinishing()) {
                                            whenFinish();
                                        }
                                    }
                                } else {
                                    // A null result shows nothing. An error result shows its
                                    // message in an alert.
                                    if (result != null) {
                                        String msg = result.getErrorMessage();
                                        MyUtils.showAlertDialog(context, msg);
                                    }
                                }
                            }
                        }.execute();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.signup_password_not_match), Toast.LENGTH_SHORT).show();
                        txtRetypePassword.requestFocus();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.vui_long_nhap_day_du_thong_tin), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The radios are wired before the dialog is shown, so jobSelected already has its default
        // value.
        initGroupRadio(view);

        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setView(view);
        dialog = ab.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        if (!isFinishing()) {
            dialog.show();
        }
    }

    private RadioButton[] radios;
    /**
     * Four radio ids matched by index with both role string arrays, which must therefore hold at
     * least four entries each.
     */
    private int[] radioIds = {R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4};

    /**
     * Works as a hand-made radio group: checking one button unchecks the other three and stores
     * the upload string at the same index. radios[2] is checked at the end, which fires its
     * listener, so jobSelected starts as arrStringUpload[2].
     */
    private void initGroupRadio(View view) {
        if (view != null) {
            final String[] arrStringShow = getResources().getStringArray(R.array.arr_roles_employee_view);
            final String[] arrStringUpload = getResources().getStringArray(R.array.arr_roles_employee_upload);

            radios = new RadioButton[radioIds.length];

            for (int i = 0; i < radioIds.length; i++) {
                radios[i] = (RadioButton) view.findViewById(radioIds[i]);
                radios[i].setText(arrStringShow[i]);
                final int position = i;
                radios[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            jobSelected = arrStringUpload[position];

                            for (int j = 0; j < radioIds.length; j++) {
                                if (j != position) {
                                    radios[j].setChecked(false);
                                }
                            }
                        }
                    }
                });
            }

            radios[2].setChecked(true);
        }
    }

    //==========WORKCHAT===========================
    private String tokenWorkchat = "";
    /**
     * Held so a second login is not started while one is pending or running.
     */
    private LoginTask loginTask;

    /**
     * Logs in with the two strings given to executeOnExecutor, user name first and then password.
     * On success the token gets a "bearer " prefix, so abc becomes "bearer abc". The token and the
     * workchat user are saved to TinyDB, then OneSignal registration starts. A failure shows the
     * server message, and a null result shows a toast that the server could not be reached.
     */
    private class LoginTask extends AsyncTask<String, Void, ReturnResult> {
        @Override
        protected ReturnResult doInBackground(String... strings) {
            String userName = strings[0];
            String password = strings[1];
            return services.loginViaMXTV1(userName, password);
        }

        @Override
        protected void onPostExecute(ReturnResult returnResult) {
            super.onPostExecute(returnResult);
            if (returnResult != null) {
                if (returnResult.getErrorCode() == 0) {
                    UserMBN data = (UserMBN) returnResult.getData();

                    if (data != null) {
                        tokenWorkchat = "bearer " + data.getToken();
                        db.putString("TOKEN_WORKCHAT", tokenWorkchat);
                        db.putObject("USER_MODEL_WORKCHAT", data);
                        registerOneSignal();
                    }
                } else {
                    Toast.makeText(context, returnResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String jobSelected = "";

    /**
     * Reuses TOKEN_WORKCHAT from TinyDB when present and goes straight to OneSignal registration.
     * Otherwise, when online and a password is saved, it logs in using email, then Facebook id,
     * then Google+ id as the user name, taking the first non-empty one.
     */
    public void initTokenWorkchat() {
        tokenWorkchat = db.getString("TOKEN_WORKCHAT");
        if (TextUtils.isEmpty(tokenWorkchat)) {
            if (userSecurity != null) {
                String pass = userSecurity.getPassword();
                if (!TextUtils.isEmpty(pass)) {
                    String usename = userSecurity.getEmail();
                    if (TextUtils.isEmpty(usename)) {
                        usename = userSecurity.getFaceBookId();
                        if (TextUtils.isEmpty(usename)) {
                            usename = userSecurity.getGooglePlusId();
                        }
                    }

                    if (!TextUtils.isEmpty(usename) && MyUtils.checkInternetConnection(context)) {
                        if (loginTask == null) {
                            loginTask = new LoginTask();
                            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, usename, pass);
                        } else {
                            if (loginTask.getStatus() == AsyncTask.Status.FINISHED) {
                                loginTask = new LoginTask();
                                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, usename, pass);
                            }
                        }
                    }
                }
            }
        } else {
            registerOneSignal();
        }
    }

    /**
     * Needs a non-empty token and a connection. It does not start a second registration while one
     * is pending or running.
     */
    private void registerOneSignal() {
        if (!TextUtils.isEmpty(tokenWorkchat) && MyUtils.checkInternetConnection(getApplicationContext())) {
            if (registerTaskOneSignal == null) {
                registerTaskOneSignal = new RegisterTaskOneSignal();
                registerTaskOneSignal.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (registerTaskOneSignal.getStatus() == AsyncTask.Status.FINISHED) {
                    registerTaskOneSignal = new RegisterTaskOneSignal();
                    registerTaskOneSignal.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    private GetWorkchatNotifyNumberTask getWorkchatNotifyNumberTask;

    /**
     * Called on resume, on ACTION_GET_NUMBER_NOTIFY_FROM_WORKCHAT and after a successful OneSignal
     * registration. It does nothing without a token or connection and does not overlap a pending
     * or running request.
     */
    private void getWorkchatNotifyNumber() {
        if (!TextUtils.isEmpty(tokenWorkchat) && MyUtils.checkInternetConnection(getApplicationContext())) {
            if (getWorkchatNotifyNumberTask == null) {
                getWorkchatNotifyNumberTask = new GetWorkchatNotifyNumberTask();
                getWorkchatNotifyNumberTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (getWorkchatNotifyNumberTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getWorkchatNotifyNumberTask = new GetWorkchatNotifyNumberTask();
                    getWorkchatNotifyNumberTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * TinyDB store created first in onCreate. In this class it holds TOKEN_WORKCHAT,
     * USER_MODEL_WORKCHAT and the FILTER_NOTIFY_* values, and logout clears it.
     */
    TinyDB db;

    /**
     * Fetches the unread workchat count for tokenWorkchat: a positive count shows the badge and
     * zero hides it. With no user, or on an exception, it returns null and the badge stays as it
     * is. The result's data must be an Integer for the cast.
     */
    private class GetWorkchatNotifyNumberTask extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            OneSignal.getPermissionSubscriptionState();
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            ReturnResult returnResult = null;
            try {
                if (user != null) {
                    returnResult = services.getUnreadCount(tokenWorkchat);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return returnResult;
        }

        @Override
        protected void onPostExecute(ReturnResult returnResult) {
            super.onPostExecute(returnResult);
            if (returnResult != null && returnResult.getErrorCode() == 0) {
                int number = (int) returnResult.getData();
                setShowNumberNotify(number > 0);
            }
        }
    }

    /**
     * Downloads label colours on a background thread when online. They are written to file only
     * when the list is non-empty, so an empty or failed response keeps the colours saved earlier.
     * The list is a local variable, not the colors field.
     */
    private void initColor() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (MyUtils.checkInternetConnection(context)) {
                    ReturnResult result = services.GetLabelColorList();

                    if (result != null) {
                        ArrayList<LabelColorModel> colors = (ArrayList<LabelColorModel>) result.getData();

                        if (colors != null && colors.size() > 0) {
                            MyUtils.writeColorToFile(colors, context);
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Shared exit used by logout, the uninstall and payment buttons, the ACTION_FINISH broadcast
     * and the info dialog. It only calls finish().
     */
    private void whenFinish() {
        finish();
    }

    /**
     * Tapping the banner opens the system notification settings through MyUtils. The close icon
     * hides the banner until the next onResume, where checkNotifyState shows it again if
     * notifications are still off.
     */
    private void initNotificationState() {
        linearNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.openNotificationSetting(context);
            }
        });

        imgNotifyClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyStateHide();
            }
        });
    }

    private void notifyStateShow() {
        linearNotify.setVisibility(View.VISIBLE);
    }

    private void notifyStateHide() {
        linearNotify.setVisibility(View.GONE);
    }

    /**
     * NotificationManagerCompat performs the check across API levels. The banner is visible only
     * while notifications are disabled for the app.
     */
    private void checkNotifyState() {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            notifyStateShow();
        } else {
            notifyStateHide();
        }
    }
}
