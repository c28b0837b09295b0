/*
 * Static helpers with no fields except constants, so the state they share lives outside the class:
 * the files named by the FILE_ constants in the app's files folder, each written and read as one
 * Java-serialized object through writeToFile and readFromFile. Screen changes go through start,
 * which adds a new-task flag for non-Activity contexts, and every notice dialog goes through
 * showDialog. Date text flows from server strings through toMillis into millisecond values and out
 * through format, which uses the default locale, so setLanguage also changes any locale-dependent
 * text in dates, such as AM/PM markers. Mention and tag helpers wrap regular expressions held in
 * RegexUtils and matched by Utils.getTextFromPattern.
 */
package fensatec.myxteam.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.hall.emojimap.EmojiMapUtil;

import fensatec.myxteam.activities.DeeplinkActivity;
import fensatec.myxteam.activities.MH01_Loading_Activity;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH32_Project_Contain_Section_And_Tasks;
import fensatec.myxteam.activities.MH36_My_Task_Fragment;
import fensatec.myxteam.amazon.MessageReceivingService;
import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.chat.gallery.AdapterImages;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.objects.LabelColorModel;
import fensatec.myxteam.objects.SectionModel;
import fensatec.myxteam.objects.chat.Message;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.project.ProjectModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskAttachFileModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.timeline.TimelineModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserModelSecurity;
import fensatec.myxteam.objects.user.UserProjectModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.pdf.ViewPdfFile;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.BuildConfig;
import fensatec.teamwork.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;

/**
 * App-wide helpers: notices and dialogs, keyboard, navigation to tasks and projects, the file
 * caches of the signed-in user's data, dates in the forms the screens show, mentions and
 * quick-task tags.
 */
public class MyUtils {
    private static final String TAG = "MyUtils";

    /**
     * Each name is a file under getFilesDir holding a single serialized object. Renaming one
     * leaves the old file unread. The widgets' keys passed to loadListFromFile and writeListToFile
     * share the same folder, so a key equal to one of these names would overwrite that cache.
     */
    private static final String FILE_USER = "user";
    private static final String FILE_USER_SECURITY = "userSecurity";
    private static final String FILE_COLORS = "colors";
    private static final String FILE_USER_WORKSPACE = "userWorkspace";
    private static final String FILE_LIST_USER_WORKSPACE = "listUserWorkspace";
    private static final String FILE_USER_PROJECT = "userProject";
    private static final String FILE_LIST_USER_PROJECT = "listUserProject";
    private static final String FILE_PROJECT = "project";
    private static final String FILE_SECTION = "section";
    private static final String FILE_TIMELINE = "timeline";
    private static final String FILE_CONTACTS = "contacts";
    private static final String FILE_FAVOURITE_USER_IDS = "favouriteUserIds";
    private static final String FILE_USER_ONLINE = "userOnline";
    private static final String FILE_RECENT_CHAT_ROOM_FIRST = "recentChatRoomFirst";

    //region notices and dialogs

    public static boolean checkInternetConnection(Context context) {
        // Only the active network is checked. With none, getActiveNetworkInfo gives null and the
        // result is false, and a network that is still connecting also counts as no connection.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Registers a receiver that other apps cannot reach, as ContextCompat.registerReceiver does with
     * RECEIVER_NOT_EXPORTED (androidx.core 1.9): before Android 13 through the app's own signature
     * permission.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the export flag is passed directly. Below it, the four-argument form takes a
        // permission name and a null handler, so the receiver runs on the main thread.
        if (Build.VERSION.SDK_INT >= 33)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    /**
     * The notice shown when there is no connection.
     */
    public static void showThongBao(Context context) {
        // Goes through showToast, so the no-connection notice is a short toast rather than a
        // dialog.
        showToast(context, R.string.khongCoInternet);
    }

    public static void showThongBaoWithMessage(Context context, int resId, boolean finishOnOk) {
        showDialog(context, context.getString(resId), finishOnOk);
    }

    public static void showThongBaoWithMessage(Context context, String message, boolean finishOnOk) {
        showDialog(context, message, finishOnOk);
    }

    public static void showAlertDialog(Context context, int resId) {
        showDialog(context, context.getString(resId), false);
    }

    public static void showAlertDialog(Context context, String message) {
        showDialog(context, message, false);
    }

    /**
     * With finishOnOk the screen closes when the user confirms, as after a successful request.
     */
    public static void showAlertDialog(Context context, String message, boolean finishOnOk) {
        showDialog(context, message, finishOnOk);
    }

    private static void showDialog(final Context context, String message, final boolean finishOnOk) {
        // Needs a context that can show windows, in practice an Activity. With finishOnOk the back
        // key and outside taps cannot cancel the dialog, so OK is the only way out.
        new AlertDialog.Builder(context)
                .setTitle(R.string.notify)
                .setMessage(message)
                .setCancelable(!finishOnOk)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // The instanceof check keeps the cast from failing on a non-Activity context;
                    // in that case OK only dismisses.
                    if (finishOnOk && context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastDebug(Context context, String text) {
        // BuildConfig.DEBUG is false in release builds, so these toasts appear only in debug
        // builds.
        if (BuildConfig.DEBUG) {
            showToast(context, text);
        }
    }

    public static void log(String text) {
        Log.d(TAG, text);
    }

    /**
     * Logs how long an API call took since start (milliseconds).
     */
    public static void howLong(String apiName, long start) {
        // start must be a System.currentTimeMillis value taken before the call; e.g. one taken 350
        // ms earlier logs "apiName took 350 ms".
        Log.d(TAG, apiName + " took " + (System.currentTimeMillis() - start) + " ms");
    }

    //endregion

    //region keyboard, clipboard, screen, system

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // getCurrentFocus is null when no view has focus. The decor view still has a window token,
        // so the keyboard can be hidden anyway.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view, activity);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard for the view that has the focus.
     */
    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is nothing to type into, so nothing happens. SHOW_IMPLICIT
        // is only a request to the input method.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only describes the clip; the plain text is what gets pasted.
        clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", text));
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Makes the popup show its items' icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            // The icon switch lives on a private helper held in the PopupMenu field "mPopup",
            // reached by reflection. When the field or its setForceShowIcon method is not found,
            // the exception is printed and the menu shows without icons.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object helper = field.get(popupMenu);
            helper.getClass().getMethod("setForceShowIcon", boolean.class).invoke(helper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Position 1 is English, any other the Vietnamese locale.
     */
    public static void setLanguage(Context context, int position) {
        // Any position other than 1, including 0 and negative values, selects "vi".
        String languageToLoad = position == 1 ? Locale.ENGLISH.getLanguage() : "vi";
        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();
        // The update is skipped when the language already matches. Locale.setDefault also changes
        // the locale that format and getCurrentDate use. The configuration object is changed in
        // place and then applied to these resources.
        if (!conf.locale.getLanguage().equals(languageToLoad)) {
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            conf.locale = locale;
            resources.updateConfiguration(conf, resources.getDisplayMetrics());
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // With no permissions passed the loop does nothing and the result is true. The first
        // permission not granted ends the check with false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; a device that can locate itself only through networks
        // gives false.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isAndroidR() {
        // Build.VERSION_CODES.R is API level 30.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes "", so callers can concatenate or compare it without a null check.
        return id == null ? "" : id;
    }

    public static String getModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The device's own number when the system gives it, otherwise "".
     */
    public static String getPhoneNumber(Context context) {
        try {
            // getLine1Number throws SecurityException when the app lacks the phone permission.
            // That case and a null number both give "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static void goToSettings(Context context) {
        // The "package:" URI opens this app's own details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        start(context, intent);
    }

    public static void openNotificationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // EXTRA_APP_PACKAGE names the app whose notification settings open; the action exists from
        // API 26.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        start(context, intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic package info. NameNotFoundException is the not-installed
            // case.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApplicationInStore(Context context, String packageName) {
        try {
            // The market scheme needs a store app. When none handles it, start throws
            // ActivityNotFoundException, and the store's web page opens in a browser instead.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Starts the push message service; the system refuses it while the app is in the background.
     */
    public static void startServiceSNS(Context context) {
        try {
            context.startService(new Intent(context, MessageReceivingService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags for screens opened from a notification, a deep link or the application context.
     */
    public static void setFlags(Intent intent) {
        // setFlags replaces any flags the intent already had, unlike the addFlags in start.
        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TOP closes the screens
        // above an existing copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Passes a chat message from the socket to the open chat room and the recent-chat list, inside
     * the app only.
     */
    public static void haveNewMessage(Context context, Message message) {
        // Both broadcasts carry the same message under "MESSAGE". setPackage limits delivery to
        // receivers inside this app's package, and the message must be a type that intent extras
        // can hold.
        Intent intent = new Intent(MH21_Chat_Group_And_User_Activity.ACTION_ADD_NEW_MESSAGE);
        intent.putExtra("MESSAGE", message);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        Intent notify = new Intent("ACTION_WHEN_HAVE_NEW_MESSAGE");
        notify.putExtra("MESSAGE", message);
        notify.setPackage(context.getPackageName());
        context.sendBroadcast(notify);
    }

    /**
     * Makes the my-task lists reload.
     */
    public static void refreshMyTaskActivity(Context context) {
        // No extras are sent, so receivers must fetch their data again themselves.
        context.sendBroadcast(new Intent(MH36_My_Task_Fragment.ACTION_REFRESH_MY_TASK));
    }

    //endregion

    //region navigation

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK; without it startActivity throws. The flag is added, not
        // set, so flags the caller put on the intent stay.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void gotoApp(Context context) {
        start(context, new Intent(context, MH01_Loading_Activity.class));
    }

    public static void gotoTask(Context context, long taskId) {
        Intent intent = new Intent(context, MH09_Task_Detail_Activity.class);
        // The detail screen gets only the id, under TaskModel.TASK_ID.
        intent.putExtra(TaskModel.TASK_ID, taskId);
        start(context, intent);
    }

    public static void gotoProject(Context context, long projectId) {
        Intent intent = new Intent(context, MH32_Project_Contain_Section_And_Tasks.class);
        intent.putExtra(ProjectModel.PROJECT_ID, projectId);
        // CLEAR_TOP reuses a project screen already in the back stack and closes the screens above
        // it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }

    /**
     * Opens the project scrolled to the task's section.
     */
    public static void gotoProject(Context context, long projectId, long sectionId, long taskId) {
        // Same clear-top behaviour as the one-argument form. The section and task ids travel under
        // their model keys.
        Intent intent = new Intent(context, MH32_Project_Contain_Section_And_Tasks.class);
        intent.putExtra(ProjectModel.PROJECT_ID, projectId);
        intent.putExtra(ProjectModel.SECTION_ID, sectionId);
        intent.putExtra(TaskModel.TASK_ID, taskId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }

    public static void gotoProjectNotClearTop(Context context, long projectId, boolean isFromDeeplink) {
        // Without CLEAR_TOP a new project screen is pushed over the current ones, even when one is
        // already open. IS_FROM_DEEP_LINK tells it how it was opened.
        Intent intent = new Intent(context, MH32_Project_Contain_Section_And_Tasks.class);
        intent.putExtra(ProjectModel.PROJECT_ID, projectId);
        intent.putExtra(DeeplinkActivity.IS_FROM_DEEP_LINK, isFromDeeplink);
        start(context, intent);
    }

    /**
     * Images open in the image viewer, PDF files in ViewPdfFile (extra "URL"), anything else in
     * the app the system picks.
     */
    public static void openFile(Context context, String url) {
        // Images are tested first, so an image URL never reaches the PDF branch. Both checks use
        // getFileExtension, which ignores the query; e.g. "files/Report.PDF?v=2" gives "PDF",
        // which equalsIgnoreCase accepts.
        if (isImageUrl(url)) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(url);
            openFileImages(context, urls, 0);
        } else if ("pdf".equalsIgnoreCase(getFileExtension(url))) {
            Intent intent = new Intent(context, ViewPdfFile.class);
            intent.putExtra("URL", url);
            start(context, intent);
        } else {
            // When no installed app can view the URL, the ActivityNotFoundException from start
            // reaches the caller.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Full-screen pager over the images, starting at index; a tap closes it. Without a live
     * screen to show it on, the image at index opens in the app the system picks.
     */
    public static void openFileImages(Context context, ArrayList<String> urls, int index) {
        // index must be a valid position in urls. A finishing Activity or a non-Activity context
        // cannot host the dialog, so the image at index goes to an outside viewer instead.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(index))));
            return;
        }
        // The black full-screen theme without a title bar makes the dialog cover the whole screen.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RecyclerView pager = new RecyclerView(context);
        pager.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // PagerSnapHelper makes the horizontal list stop on exactly one image per swipe, like a
        // pager.
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new AdapterImages(context, urls, dialog::dismiss));
        // Scrolling before show places the list on the chosen image from the first frame.
        pager.scrollToPosition(index);
        dialog.setContentView(pager);
        dialog.show();
    }

    public static void openMap(Context context, String lat, String lon, String address) {
        // The q part puts a labelled marker at the point. Uri.encode escapes the address so
        // spaces, commas and brackets cannot break the query; e.g. lat "10.5", lon "106.7" and
        // address "A B" give geo:10.5,106.7?q=10.5,106.7(A%20B).
        Uri uri = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(address) + ")");
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Downloads the attachment into the public Downloads folder through the system download manager.
     */
    public static void downloadFile(Context context, TaskAttachFileModel file) {
        // An empty stored file name falls back to the last path segment of the link, with any
        // query removed.
        String name = TextUtils.isEmpty(file.getFileName()) ? getFileNameFromUrl(file.getLink()) : file.getFileName();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file.getLink()));
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // new File(name).getName() keeps only the part after the last slash, so a name like
        // "docs/a.pdf" is saved as "a.pdf" directly in Downloads.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new File(name).getName());
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    //endregion

    //region strings and validation

    public static boolean isEmailAddress(String email) {
        return isEmailValid(email);
    }

    public static boolean isEmailValid(String email) {
        // The address is trimmed first, so surrounding spaces still pass; null gives false instead
        // of throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isMobilePhone(String text) {
        // Allows one optional plus, then 8 to 20 characters that start and end with a digit, with
        // digits, spaces, dots, brackets and hyphens between. So seven digits in a row fail,
        // because the middle part needs at least six characters.
        return text != null && text.matches("\\+?[0-9][0-9 .()-]{6,18}[0-9]");
    }

    public static boolean isImageUrl(String url) {
        // The extension is lower-cased before matching, so "PNG" passes. A file name without a dot
        // gives "" and fails. The null guard is needed because getFileExtension would throw on
        // null.
        return url != null && getFileExtension(url).toLowerCase().matches("jpg|jpeg|png|gif|bmp|webp");
    }

    public static boolean isDocumentUrl(String url) {
        // Same rules as isImageUrl, with document and archive extensions.
        return url != null && getFileExtension(url).toLowerCase().matches("pdf|doc|docx|xls|xlsx|ppt|pptx|txt|csv|rtf|zip|rar");
    }

    public static boolean isGoogleDriveFile(Uri uri) {
        // Only the start of the authority is compared, so any authority beginning with that
        // package name counts.
        return uri != null && uri.getAuthority() != null && uri.getAuthority().startsWith("com.google.android.apps.docs");
    }

    /**
     * The text without Vietnamese diacritics, for accent-insensitive search and sorting.
     */
    public static String getUnsignedString(String text) {
        if (text == null)
            return "";
        // NFD splits each accented letter into a base letter and combining marks, and \p{M} drops
        // the marks, so "ế" becomes "e". đ and Đ are letters of their own with no decomposition,
        // so they are replaced by hand afterwards.
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return normalized.replace('đ', 'd').replace('Đ', 'D');
    }

    public static String replaceMultispaceWithOneSpace(String text) {
        // Only runs of the space character collapse; tabs and line breaks stay, and null throws.
        return text.replaceAll(" {2,}", " ");
    }

    /**
     * Null shows as an empty text.
     */
    public static String getText(String text) {
        return text == null ? "" : text;
    }

    /**
     * The extension after the last dot of the file name in the path or URL, "" when there is none.
     */
    public static String getFileExtension(String url) {
        // E.g. "dir/report.v2.pdf?x=1" gives the name "report.v2.pdf" and the extension "pdf";
        // "dir/README" gives "".
        String name = getFileNameFromUrl(url);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String getFileNameFromUrl(String url) {
        // url must not be null. The query is cut at the first '?' before the last '/' is searched,
        // so slashes inside the query do not count. With no slash, lastIndexOf gives -1 and the
        // whole path comes back; a trailing slash gives "".
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static double getFileSizeMb(long bytes) {
        // Binary megabytes: 1,572,864 bytes give 1.5.
        return bytes / (1024.0 * 1024.0);
    }

    public static String getFileNameFromGoogleDriveUri(Uri uri, Context context) {
        // The first row holds the display name. The result is null when the query gives no cursor
        // or no rows, and try-with-resources closes the cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        }
        return null;
    }

    /**
     * The file's size in a short readable form, such as "2.5 MB".
     */
    public static String getFileSizeStringFromGoogleDriveUri(Uri uri, Context context) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The size column is read as a long and formatted for the context's locale; ""
                // when the query gives no row.
                return Formatter.formatShortFileSize(context, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
        return "";
    }

    /**
     * The web link of a task, on the host of the API server: http://host/Task/?id=taskId.
     */
    public static String getLinkTask(long taskId) {
        Uri api = Uri.parse(WebServices.URL);
        // Only the scheme and authority of WebServices.URL are kept, so any API path is dropped,
        // while a port in the authority stays; e.g. task 42 gives the authority followed by
        // /Task/?id=42.
        return api.getScheme() + "://" + api.getEncodedAuthority() + "/Task/?id=" + taskId;
    }

    /**
     * The storage name of an attachment: project and task folders and a time stamp before the
     * file name. The upload adds the "attach/" prefix itself.
     */
    public static String azureCreateAttachLink(long projectId, long taskId, String fileName) {
        // The millisecond stamp keeps two uploads with the same file name to one task apart; e.g.
        // project 5, task 9 and "a.png" give "5/9/<now>_a.png".
        return projectId + "/" + taskId + "/" + System.currentTimeMillis() + "_" + fileName;
    }

    /**
     * The storage name of an avatar; the caller adds the "avatar/" prefix.
     */
    public static String azureCreateAttachLinkAvatar(String fileName) {
        return System.currentTimeMillis() + "_" + fileName;
    }

    public static String getMapImageUrl(String lat, String lon, int width, int height, String apiKey) {
        // Centres the map at zoom 15 with one marker on the point. width and height are pixels,
        // and the key is added unchanged.
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lon + "&zoom=15&size="
                + width + "x" + height + "&markers=" + lat + "," + lon + "&key=" + apiKey;
    }

    /**
     * The street address of the place, or the coordinates when it cannot be found. Blocks; call
     * it off the main thread.
     */
    public static String getAddress(Context context, String lat, String lon) {
        try {
            // Only one result is asked for. Unreadable lat or lon text throws
            // NumberFormatException, which is caught like a geocoder I/O failure, and both cases
            // end in the coordinate text. The max-line check skips an address with no lines, where
            // the index is -1.
            List<Address> list = new Geocoder(context).getFromLocation(Double.parseDouble(lat), Double.parseDouble(lon), 1);
            if (list != null && list.size() > 0 && list.get(0).getMaxAddressLineIndex() >= 0) {
                return list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lat + ", " + lon;
    }

    //endregion

    //region mentions and quick-task tags

    /**
     * The names inside "[...]" in the text, as the mention picker writes them.
     */
    public static ArrayList<String> findUserMention(String text) {
        // Group 1 is everything between the brackets. The pattern needs at least two characters
        // there, so "[a]" is skipped, while "see [ab cd] now" gives "ab cd".
        return Utils.getTextFromPattern("\\[([\\s\\S\\d _][^\\]]+)\\]", text, 1);
    }

    /**
     * The markup a comment stores for a mention of the user.
     */
    public static String getMention(String userName, long userId) {
        return "<a class='mention-user' data-userid='" + userId + ")'>@" + userName + "</a>";
    }

    /**
     * Mention markup shown as "@name", the name's spaces no-break spaces so that a mention links as
     * one (AutoLinkMode.MENTION); emoji codes shown as emoji.
     */
    public static String parseMention(String text) {
        if (text == null)
            return "";
        // Group 2 of each match is the part kept after "@".
        Matcher m = RegexUtils.MENTION.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement stops a "$" or "\" in a name from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement("@" + m.group(2).replace(' ', '\u00A0')));
        }
        m.appendTail(sb);
        // Emoji codes are replaced after the mentions, across the whole rebuilt text.
        return EmojiMapUtil.replaceCheatSheetEmojis(sb.toString());
    }

    /**
     * Mention markup turned back into the "[name]" form the comment box edits.
     */
    public static String convertMentionUserNameWhenInput(String text) {
        // Unlike parseMention, null text throws here. "$2" keeps the same group that parseMention
        // shows, now in brackets, so findUserMention can find it again.
        return RegexUtils.MENTION.matcher(text).replaceAll("[$2]");
    }

    /**
     * The text of a chat message. Action messages may hold {UserName} and {Date}, which become
     * the sender's name and the message time.
     */
    public static String getMessage(String userName, String content, String date) {
        if (content == null)
            return null;
        // An empty or unreadable date turns {Date} into "", because getDateChatFull gives "" then;
        // a null name also becomes "". Only these two placeholders change.
        return content.replace("{UserName}", getText(userName)).replace("{Date}", getDateChatFull(date));
    }

    /**
     * Comments with their replies nested under the comment they answer (ReplyToId); a reply to a
     * reply goes under the same top comment.
     */
    public static ArrayList<TaskCommentModel> initData(ArrayList<TaskCommentModel> data) {
        // Order matters: a reply is nested only when the comment it answers came earlier in data;
        // otherwise it is added as a top comment.
        ArrayList<TaskCommentModel> result = new ArrayList<>();
        if (data == null)
            return result;
        HashMap<Long, TaskCommentModel> topOf = new HashMap<>();
        for (TaskCommentModel comment : data) {
            // A ReplyToId of 0 or less marks a top comment.
            TaskCommentModel top = comment.getReplyToId() > 0 ? topOf.get(comment.getReplyToId()) : null;
            if (top == null) {
                result.add(comment);
                top = comment;
            } else if (!top.getChilds().contains(comment)) {
                top.getChilds().add(comment);
            }
            // Each comment and its existing children map to their top comment, so a reply to a
            // reply finds it. E.g. A (id 1), B replying to 1 and C replying to 2: B goes under A,
            // id 2 then maps to A, so C also goes under A.
            topOf.put(comment.getCommentId(), top);
            for (TaskCommentModel child : comment.getChilds()) {
                topOf.put(child.getCommentId(), top);
            }
        }
        return result;
    }

    public static boolean isHaveAssignee(String text) {
        // Group 0 is the whole match; one match anywhere is enough.
        return Utils.getTextFromPattern(RegexUtils.ASSIGNEE_TAG, text, 0).size() > 0;
    }

    public static boolean isHaveFollower(String text) {
        return Utils.getTextFromPattern(RegexUtils.FOLLOWER_TAG, text, 0).size() > 0;
    }

    public static boolean isHaveDate(String text) {
        return Utils.getTextFromPattern(RegexUtils.DATE_TAG, text, 0).size() > 0;
    }

    public static boolean isHaveColorTag(String text) {
        return Utils.getTextFromPattern(RegexUtils.COLOR_TAG, text, 0).size() > 0;
    }

    public static String replaceAssignee(String text, String replacement) {
        // replaceAll reads "$" and "\" in the replacement as group syntax, so literal text
        // containing them needs Matcher.quoteReplacement first; this holds for all four replace
        // methods.
        return text.replaceAll(RegexUtils.ASSIGNEE_TAG, replacement);
    }

    public static String replaceFollower(String text, String replacement) {
        return text.replaceAll(RegexUtils.FOLLOWER_TAG, replacement);
    }

    public static String replaceDate(String text, String replacement) {
        return text.replaceAll(RegexUtils.DATE_TAG, replacement);
    }

    public static String replaceColorTag(String text, String replacement) {
        return text.replaceAll(RegexUtils.COLOR_TAG, replacement);
    }

    public static List<String> getList(String text, String regex, int group) {
        // Same as Utils.getTextFromPattern, with text and regex passed in the other order.
        return Utils.getTextFromPattern(regex, text, group);
    }

    //endregion

    //region dates and times

    private static String format(long millis, String pattern) {
        // A new SimpleDateFormat is made per call because instances must not be shared between
        // threads. The default locale and time zone decide the output.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    private static String dayFromToday(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over months and years, so one day after the last day of a month gives
        // the first of the next.
        c.add(Calendar.DAY_OF_MONTH, days);
        return convertDate(c);
    }

    /**
     * Milliseconds of a date string from the servers: digits (milliseconds), "/Date(ms)/",
     * "yyyy-MM-ddTHH:mm:ss" (UTC when it ends with Z) or "dd/MM/yyyy [HH:mm]". 0 when empty or
     * unreadable.
     */
    private static long toMillis(String date) {
        if (TextUtils.isEmpty(date))
            return 0;
        // A "/Date(ms)/" string becomes its number and any trailing offset is dropped; e.g.
        // "/Date(1500+0700)/" gives 1500. Strings that do not match stay as they were.
        String digits = date.trim().replaceFirst("^/Date\\((-?\\d+).*$", "$1");
        if (digits.matches("-?\\d+"))
            return Long.parseLong(digits);
        try {
            // Year-first strings are read as ISO; without a final Z they count as local time.
            if (date.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                if (date.endsWith("Z"))
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The 11th character, the separator, becomes 'T', so both the space form and the
                // 'T' form parse; a date alone gets midnight.
                String iso = date.length() > 10 ? date.substring(0, 10) + "T" + date.substring(11) : date + "T00:00:00";
                // parse stops where the pattern ends, so fractional seconds and the trailing Z are
                // ignored.
                return sdf.parse(iso).getTime();
            }
            // The length picks the pattern: more than ten characters means a time follows the
            // date.
            return new SimpleDateFormat(date.length() > 10 ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            // Any parse failure gives 0, which parseDate, getDateChat and getDateDateNotify read
            // as no date.
            return 0;
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Today at midnight in Unix seconds, the form the server takes for dates.
     */
    public static long getCurrentDateLongSendtoServer() {
        // Today's date text parsed back gives local midnight; e.g. at 15:00 the result is the
        // seconds of 00:00 today.
        return parseDateLongSecond(getCurrentDate(), "dd/MM/yyyy");
    }

    public static String getCurrentDate() {
        return getCurrentDate("dd/MM/yyyy");
    }

    public static String getCurrentDate(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    public static String getPreviousDate() {
        return dayFromToday(-1);
    }

    public static String getNextDate() {
        return dayFromToday(1);
    }

    public static String getNextNextDate() {
        return dayFromToday(2);
    }

    /**
     * Weeks start on Monday.
     */
    public static String firstDayOfWeek() {
        Calendar c = Calendar.getInstance();
        // The first day must be set before DAY_OF_WEEK. Otherwise the locale's own week applies,
        // and in a Sunday-first locale a Sunday would move forward to the next Monday instead of
        // back six days.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return convertDate(c);
    }

    public static String endDayOfWeek() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday-first weeks SUNDAY is the last day of the current week, so every day from
        // Monday to Sunday gives the same date.
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return convertDate(c);
    }

    public static String firstDayOfMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return convertDate(c);
    }

    public static String endDayOfMonth() {
        Calendar c = Calendar.getInstance();
        // getActualMaximum is this month's own length, 28 to 31, leap years included.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return convertDate(c);
    }

    /**
     * Now in milliseconds, as the text a recent chat room keeps as its last message time.
     */
    public static String getCurrentDateLong() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String convertDate(Date date) {
        return format(date.getTime(), "dd/MM/yyyy");
    }

    public static String convertDate(Calendar calendar) {
        return convertDate(calendar.getTime());
    }

    public static String convertDate(long millis) {
        return format(millis, "dd/MM/yyyy");
    }

    /**
     * The date as a yyyyMMdd number, e.g. 20240315.
     */
    public static int convertDateReminder(Date date) {
        // Year-first digits make the numbers sort in date order.
        return Integer.parseInt(format(date.getTime(), "yyyyMMdd"));
    }

    /**
     * Unix seconds of the date text read with the pattern; 0 when empty or unreadable.
     */
    public static long parseDateLongSecond(String date, String pattern) {
        try {
            // Locale.US keeps parsing independent of the app language. The default time zone
            // applies, the division drops milliseconds, and a null date also ends in 0.
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String parseDate(long unixSeconds, String pattern) {
        // Seconds times 1000 give the milliseconds that Date expects.
        return format(unixSeconds * 1000, pattern);
    }

    /**
     * A server date string (or the form parseDateServerToLongString gives) in the pattern; "" when
     * empty or unreadable.
     */
    public static String parseDate(String date, String pattern) {
        long millis = toMillis(date);
        // 0 from toMillis stands for empty or unreadable input.
        return millis == 0 ? "" : format(millis, pattern);
    }

    public static String parseDate(String date, String inPattern, String outPattern) {
        try {
            // Reads with the US locale and writes with the default one, so only the output follows
            // the app language.
            return new SimpleDateFormat(outPattern, Locale.getDefault()).format(new SimpleDateFormat(inPattern, Locale.US).parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A server date string as milliseconds text.
     */
    public static String parseDateServerToLongString(String date) {
        // Empty or unreadable input gives "0", which parseDate then turns into "".
        return String.valueOf(toMillis(date));
    }

    /**
     * A server date string as dd/MM/yyyy, e.g. "1990-05-07T00:00:00" gives "07/05/1990"; "" when
     * empty or unreadable.
     */
    public static String getDateFromServer2(String date) {
        return parseDate(date, "dd/MM/yyyy");
    }

    public static String getDateDetailFromServerDate(long unixSeconds) {
        return parseDate(unixSeconds, "HH:mm, dd/MM/yyyy");
    }

    /**
     * Only the time for today's messages, the date for older ones.
     */
    public static String getDateChat(String date) {
        long millis = toMillis(date);
        if (millis == 0)
            return "";
        // isToday compares against the current day in the device's time zone.
        return format(millis, android.text.format.DateUtils.isToday(millis) ? "HH:mm" : "dd/MM/yyyy");
    }

    public static String getDateChatFull(String date) {
        return parseDate(date, "dd/MM/yyyy HH:mm");
    }

    /**
     * The date of a push message; now when it cannot be read.
     */
    public static Date getDateDateNotify(String date) {
        long millis = toMillis(date);
        // A push without a readable date is shown with the time it arrives.
        return millis == 0 ? new Date() : new Date(millis);
    }

    /**
     * The time of a push message as the notification shows it.
     */
    public static String getDateStringNotify(String date) {
        // "hh" is the 12-hour clock and "aa" the marker, so 14:05 shows as "02:05 PM" in English.
        return format(getDateDateNotify(date).getTime(), "hh:mm aa");
    }

    /**
     * "start - due" when the task has a start date on another day, otherwise the due date.
     */
    public static String formatDatetoDate(long startUnix, long dueUnix) {
        String due = dueUnix > 0 ? parseDate(dueUnix, "dd/MM/yyyy") : "";
        String start = startUnix > 0 ? parseDate(startUnix, "dd/MM/yyyy") : "";
        // Days are compared as text, so a start earlier on the due day counts as the same day and
        // only the due date shows.
        return !TextUtils.isEmpty(start) && !start.equals(due) ? start + " - " + due : due;
    }

    /**
     * Day and 1-based month as dd/MM/yyyy.
     */
    public static String getDateFormat(int day, int month, int year) {
        // E.g. day 5 and month 3 give "05/03/" followed by the year padded to four digits. month
        // is 1-based here, unlike Calendar.MONTH.
        return String.format(Locale.US, "%02d/%02d/%04d", day, month, year);
    }

    public static String getHourMinuteFormat(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * The time as an HHmmss number, e.g. 14:30 gives 143000.
     */
    public static int getHourMinuteSecond(int hour, int minute) {
        // Seconds are always 00; e.g. 9:05 gives 90500.
        return hour * 10000 + minute * 100;
    }

    /**
     * The local time of today converted to UTC, as an HHmmss number.
     */
    public static int getHourMinuteSecondUTC0(int hour, int minute) {
        Calendar local = Calendar.getInstance();
        // Today's date stays in the calendar, so today's offset, daylight saving included, is
        // used.
        local.set(Calendar.HOUR_OF_DAY, hour);
        local.set(Calendar.MINUTE, minute);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(local.getTimeInMillis());
        // E.g. 08:30 in a UTC+7 zone gives 01:30 UTC, which is 13000; 06:00 there gives 23:00 of
        // the day before, which is 230000.
        return getHourMinuteSecond(utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE));
    }

    /**
     * An HHmmss number as "HH:mm"; with isUtc the number is a UTC time and is shown in local time.
     */
    public static String getTimeString(int time, boolean isUtc) {
        Calendar c = Calendar.getInstance(isUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        // The number is split back, so 13000 gives hour 1 and minute 30. With isUtc in UTC+7 that
        // is 01:30 UTC, shown as "08:30" because format uses the default zone.
        c.set(Calendar.HOUR_OF_DAY, time / 10000);
        c.set(Calendar.MINUTE, time % 10000 / 100);
        return format(c.getTimeInMillis(), "HH:mm");
    }

    /**
     * The hour of an "HH:mm" text.
     */
    public static int getHour(String time) {
        // E.g. "09:45" gives 9; a first part that is empty or not a number throws
        // NumberFormatException.
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int getMinute(String time) {
        // E.g. "09:45" gives 45; text without ":" throws ArrayIndexOutOfBoundsException.
        return Integer.parseInt(time.split(":")[1]);
    }

    public static void setTaskOverDeadline(ProjectTaskModel task, Context context, ImageView img, TextView txt) {
        // ProjectTaskModel keeps its due date in Unix seconds, so it is multiplied by 1000 here.
        setTaskOverDeadline(task.getDueDateUnix() * 1000, task.isCompleted(), context, img, txt);
    }

    /**
     * Colours the due date: grey, light blue when it is today, red when it has passed and the
     * task is not completed. dueDate in milliseconds, 0 for none; img may be null.
     */
    public static void setTaskOverDeadline(long dueDate, boolean isCompleted, Context context, ImageView img, TextView txt) {
        int color = ContextCompat.getColor(context, R.color.material_grey_500);
        if (dueDate > 0) {
            // Today is checked first, so an open task due earlier today shows light blue, not red.
            // Days are compared as dd/MM/yyyy text in local time.
            if (convertDate(dueDate).equals(getCurrentDate())) {
                color = ContextCompat.getColor(context, R.color.material_light_blue_500);
            } else if (dueDate < System.currentTimeMillis() && !isCompleted) {
                color = ContextCompat.getColor(context, R.color.material_red_500);
            }
        }
        if (img != null) {
            img.setColorFilter(color);
        }
        txt.setTextColor(color);
    }

    //endregion

    //region model conversion

    public static ProjectTaskModel convertTaskModel(TaskModel task) {
        // Starts from the simple copy the task gives and fills in the rest. Project name and owner
        // are set only when the task holds its project.
        ProjectTaskModel model = task.getProjectTaskModelSimple();
        model.setProjectId(task.getProjectId());
        if (task.getProject() != null) {
            model.setProjectName(task.getProject().getProjectName());
            model.setProjectOwnerId(task.getProject().getOwnerId());
        }
        model.setSectionId(task.getSectionId());
        model.setSectionName(task.getSectionName());
        model.setCompleteDate(task.getCompleteDate());
        model.setCompleteDateUnix(task.getCompleteDateUnix());
        model.setParentTaskId(task.getParentTaskId());
        model.setAssignedId(task.getAssignedId());
        model.setAssignedUserName(task.getAssignedName());
        model.setAssignedAvatar(task.getAssignedAvatar());
        model.setOrder(task.getOrder());
        model.setOwnerId(task.getOwnerId());
        model.setOwnerUserName(task.getOwnerName());
        model.setOwnerAvatar(task.getOwnerAvatar());
        model.setProject(task.getProject());
        model.setWorkspace(task.getWorkspace());
        model.setPin(task.isPin());
        model.setTeamAdmin(task.isTeamAdmin());
        model.setCoverUrl(task.getCoverUrl());
        model.setCoverFileId(task.getCoverFileId());
        if (task.getFollowers() != null) {
            // With null followers the model keeps whatever the simple copy had.
            model.setFollowers(task.getFollowers());
        }
        ArrayList<String> colors = new ArrayList<>();
        if (!TextUtils.isEmpty(task.getLabelColors())) {
            // Label colours are stored as one ";"-separated text; e.g. "a;b" gives two entries,
            // and empty or null text gives an empty list.
            for (String color : task.getLabelColors().split(";")) {
                colors.add(color);
            }
        }
        model.setLabelColors(colors);
        if (task.getSubTasks() != null) {
            // Counts are set only when the sub-task list exists; otherwise the model keeps the
            // counts from the simple copy.
            int completed = 0;
            for (TaskModel sub : task.getSubTasks()) {
                if (sub.isCompleted())
                    completed++;
            }
            model.setSubTaskCount(task.getSubTasks().size());
            model.setCompletedSubTaskCount(completed);
        }
        if (task.getAttachFiles() != null)
            model.setAttachmentCount(task.getAttachFiles().size());
        if (task.getComments() != null)
            model.setCommentCount(task.getComments().size());
        return model;
    }

    /**
     * Sub-task, attachment and comment counts are not copied back. Label colours are joined with
     * ";" so that convertTaskModel can split them again.
     */
    public static TaskModel convertProjectTaskModel(ProjectTaskModel model) {
        TaskModel task = new TaskModel();
        task.setTaskId(model.getTaskId());
        task.setTaskName(model.getTaskName());
        task.setDescription(model.getDescription());
        task.setProjectId(model.getProjectId());
        task.setSectionId(model.getSectionId());
        task.setSectionName(model.getSectionName());
        task.setCreateDate(model.getCreateDate());
        task.setCreateDateUnix(model.getCreateDateUnix());
        task.setCompleted(model.isCompleted());
        task.setCompleteDate(model.getCompleteDate());
        task.setCompleteDateUnix(model.getCompleteDateUnix());
        task.setStartDate(model.getStartDate());
        task.setStartDateUnix(model.getStartDateUnix());
        task.setDueDate(model.getDueDate());
        task.setDueDateUnix(model.getDueDateUnix());
        task.setParentTaskId(model.getParentTaskId());
        task.setOrder(model.getOrder());
        task.setAssignedId(model.getAssignedId());
        task.setAssignedName(model.getAssignedUserName());
        task.setAssignedAvatar(model.getAssignedAvatar());
        task.setOwnerId(model.getOwnerId());
        task.setOwnerName(model.getOwnerUserName());
        task.setOwnerAvatar(model.getOwnerAvatar());
        task.setProject(model.getProject());
        task.setWorkspace(model.getWorkspace());
        task.setPin(model.isPin());
        task.setTeamAdmin(model.isTeamAdmin());
        task.setCoverUrl(model.getCoverUrl());
        task.setCoverFileId(model.getCoverFileId());
        if (model.getFollowers() != null)
            task.setFollowers(model.getFollowers());
        if (model.getLabelColors() != null)
            task.setLabelColors(TextUtils.join(";", model.getLabelColors()));
        return task;
    }

    //endregion

    //region file caches (Serializable objects in the app's files folder; null removes the file)

    private static boolean writeToFile(Context context, String name, Object object) {
        // Returns true when no file remains afterwards, including when there was none to delete.
        File file = new File(context.getFilesDir(), name);
        if (object == null) {
            return !file.exists() || file.delete();
        }
        // writeObject needs every object reachable from the value to be Serializable. Otherwise
        // the exception is caught and false is returned. The stream overwrites any earlier file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Object readFromFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // A missing file gives null without opening a stream.
        if (!file.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Any failure, such as a stored class that no longer matches the current one, gives
            // null, the same as having no cache.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> readListFromFile(Context context, String name) {
        Object list = readFromFile(context, name);
        // The cast is unchecked, so the elements are only checked when the caller uses them. The
        // result is never null: a missing cache reads as an empty list.
        return list == null ? new ArrayList<T>() : (ArrayList<T>) list;
    }

    private static Context appContext() {
        // Lets callers without a context use the caches; MyApplication must already be set up.
        return MyApplication.getInstance().getContext();
    }

    public static UserModel getUserModelFromFile(Context context) {
        // Each single-object reader casts, so a file holding another type throws
        // ClassCastException at the caller.
        return (UserModel) readFromFile(context, FILE_USER);
    }

    public static boolean writeUserModelToFile(UserModel user, Context context) {
        // Only this writer passes on whether the write succeeded; the others drop the result.
        return writeToFile(context, FILE_USER, user);
    }

    public static UserModelSecurity getUserModelSecurity_FromFile(Context context) {
        return (UserModelSecurity) readFromFile(context, FILE_USER_SECURITY);
    }

    public static void writeUserModelSecurity_ToFile(UserModelSecurity security, Context context) {
        writeToFile(context, FILE_USER_SECURITY, security);
    }

    public static UserProjectModel getUserProjectModelFromFile(Context context) {
        return (UserProjectModel) readFromFile(context, FILE_USER_PROJECT);
    }

    public static void writeUserProjectModelToFile(UserProjectModel project, Context context) {
        writeToFile(context, FILE_USER_PROJECT, project);
    }

    public static ArrayList<UserProjectModel> getListUserProjectModelFromFile() {
        return readListFromFile(appContext(), FILE_LIST_USER_PROJECT);
    }

    public static void writeListUserProjectModelToFile(ArrayList<UserProjectModel> projects) {
        writeToFile(appContext(), FILE_LIST_USER_PROJECT, projects);
    }

    public static UserWorkspaceModel getUserWorkspaceModelFromFile(Context context) {
        return (UserWorkspaceModel) readFromFile(context, FILE_USER_WORKSPACE);
    }

    public static void writeUserWorkspaceModelToFile(UserWorkspaceModel workspace, Context context) {
        writeToFile(context, FILE_USER_WORKSPACE, workspace);
    }

    public static ArrayList<UserWorkspaceModel> getListUserWorkspaceModelFromFile(Context context) {
        return readListFromFile(context, FILE_LIST_USER_WORKSPACE);
    }

    public static void writeListUserWorkspaceModelToFile(ArrayList<UserWorkspaceModel> workspaces, Context context) {
        writeToFile(context, FILE_LIST_USER_WORKSPACE, workspaces);
    }

    public static ArrayList<LabelColorModel> getColorFromFile(Context context) {
        return readListFromFile(context, FILE_COLORS);
    }

    public static void writeColorToFile(ArrayList<LabelColorModel> colors, Context context) {
        writeToFile(context, FILE_COLORS, colors);
    }

    public static SectionModel getSectionModelFromFile(Context context) {
        return (SectionModel) readFromFile(context, FILE_SECTION);
    }

    public static void writeSectionModelToFile(SectionModel section, Context context) {
        writeToFile(context, FILE_SECTION, section);
    }

    public static void writeProjectModelToFile(ProjectModel project, Context context) {
        writeToFile(context, FILE_PROJECT, project);
    }

    public static ArrayList<TimelineModel> getTimelineFromFile(Context context) {
        return readListFromFile(context, FILE_TIMELINE);
    }

    public static void writeTimelineToFile(ArrayList<TimelineModel> timelines, Context context) {
        writeToFile(context, FILE_TIMELINE, timelines);
    }

    public static ArrayList<ProjectMemberModel> getContactsFromFile() {
        return readListFromFile(appContext(), FILE_CONTACTS);
    }

    public static void writeContactsToFile(ArrayList<ProjectMemberModel> contacts) {
        writeToFile(appContext(), FILE_CONTACTS, contacts);
    }

    public static ArrayList<Long> getUserIdFavouritFromFile(Context context) {
        return readListFromFile(context, FILE_FAVOURITE_USER_IDS);
    }

    public static void writeUserIdFavouritToFile(ArrayList<Long> userIds, Context context) {
        writeToFile(context, FILE_FAVOURITE_USER_IDS, userIds);
    }

    public static String getJsonUserOnlineFromFile(Context context) {
        // The JSON is kept as a serialized String object, not as a plain text file.
        return (String) readFromFile(context, FILE_USER_ONLINE);
    }

    public static void writeJsonUserOnlineToFile(String json, Context context) {
        writeToFile(context, FILE_USER_ONLINE, json);
    }

    public static void writeJsonRecentChatRoomFirstToFile(String json, Context context) {
        writeToFile(context, FILE_RECENT_CHAT_ROOM_FIRST, json);
    }

    /**
     * The list the widgets keep under key, null when there is none.
     */
    public static Object loadListFromFile(Context context, String key) {
        // The key is used directly as the file name, in the same folder as the FILE_ caches.
        return readFromFile(context, key);
    }

    public static void writeListToFile(Context context, ArrayList<?> list, String key) {
        writeToFile(context, key, list);
    }

    /**
     * The app's cache folder on external storage, null when that storage is not available.
     */
    public static File getCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    //endregion

    //region images

    /**
     * The clockwise rotation, in degrees, the photo's EXIF data asks for.
     */
    public static int getRotationForImage(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL and gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations fall through to 0, as does a file that cannot be
            // read.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Decodes the photo scaled down towards width x height and turns it upright by degree.
     */
    public static Bitmap handleCameraPhotoCamera(String path, int degree, int width, int height, boolean isCapture) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without decoding any
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (width > 0 && height > 0) {
            // The smaller ratio keeps both sides at least as large as the target; e.g. 4000x3000
            // towards 1000x1000 gives min(4, 3) = 3, which the decoder may round down to a power
            // of two. With a zero width or height the photo decodes at full size.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the rotated pixels; degree 0 leaves the orientation unchanged.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap over the file at path as a JPEG and returns the path.
     */
    public static String saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // Quality 90 out of 100. Failures are only printed, and the path is returned in every
            // case.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * The centre of the bitmap cut to a circle.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // E.g. a 200x100 bitmap gives size 100 and a shift of -50 on x, so the middle square sits
        // under the circle.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // Anti-aliasing smooths the edge. The corners outside the circle stay transparent because
        // a new ARGB_8888 bitmap starts fully transparent.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    //endregion
}
