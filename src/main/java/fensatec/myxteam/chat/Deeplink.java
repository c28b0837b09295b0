package fensatec.myxteam.chat;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import fensatec.myxteam.utils.MyUtils;

import java.util.List;

public class Deeplink {
    public static final String PACKAGE_NAME = "workchat.myxteam";
    public static final String ACTIVITY_DEEPLINK = "com.workchat.core.activities.DeeplinkActivity";

    public static Uri getDeeplinkChatProject(long projectId, String projectName, long userId) {
        return Uri.parse("workchat://chat/project?projectId=" + projectId + "&projectName=" + projectName + "&userId=" + userId);
    }

    public static Uri getDeeplinkChatRoom(String roomChatId, String chatLogId, long userId) {
        return Uri.parse("workchat://chat/room?roomId=" + roomChatId + "&chatLogId=" + chatLogId + "&userId=" + userId);
    }

    public static Uri getDeeplinkChatWithUser(long userId) {
        return Uri.parse("workchat://chat/room?type=private&userid=" + userId);
    }

    /**
     * Does nothing for a null context, and a null deeplink starts the activity without data.
     */
    public static void openWorkChat(Context context, Uri deeplink) {
        if(context != null) {
            if (MyUtils.isAppInstalled(context, Deeplink.PACKAGE_NAME)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(Deeplink.PACKAGE_NAME, Deeplink.ACTIVITY_DEEPLINK));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(deeplink != null) {
                    intent.setData(deeplink);
                }
                // From API 30 setFlags replaces the earlier flags: it keeps NEW_TASK, adds
                // FLAG_ACTIVITY_REQUIRE_NON_BROWSER, and the intent gains the BROWSABLE category.
                if (Build.VERSION.SDK_INT >= 30) {
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
                }
                context.startActivity(intent);
            } else {
                MyUtils.openApplicationInStore(context, Deeplink.PACKAGE_NAME);
            }
        }
    }

    /**
     * Returns false when the activity service or its process list is null, or when no process name
     * equals the package name.
     */
    public static boolean isAppRunning(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos != null) {
                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.processName.equals(Deeplink.PACKAGE_NAME)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
