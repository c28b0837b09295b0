/*
 * Reacts to each connectivity-change broadcast by waiting 1.5 seconds and then checking for
 * internet through MyUtils. When that check passes, it starts the SNS service through MyUtils and
 * sends five refresh broadcasts, one for each numbered fragment action.
 */
package fensatec.myxteam.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import fensatec.myxteam.utils.MyUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String NETWORK_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The Handler binds to the looper of the thread that calls onReceive, normally the main
        // thread, so the delayed check runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnection(context);
            }
        }, 1500L);
    }

    private void checkConnection(Context context) {
        // A null context or a failed check sends nothing, and each passing delayed check repeats
        // the service start and all five broadcasts.
        if (context != null && MyUtils.checkInternetConnection(context)) {
            MyUtils.startServiceSNS(context);
            context.sendBroadcast(new Intent("ACTION_REFRESH_FRAGMENT_1_WHEN_HAVE_INTERNET"));

            context.sendBroadcast(new Intent("ACTION_REFRESH_FRAGMENT_2_WHEN_HAVE_INTERNET"));

            context.sendBroadcast(new Intent("ACTION_REFRESH_FRAGMENT_3_WHEN_HAVE_INTERNET"));

            context.sendBroadcast(new Intent("ACTION_REFRESH_FRAGMENT_4_WHEN_HAVE_INTERNET"));

            context.sendBroadcast(new Intent("ACTION_REFRESH_FRAGMENT_5_WHEN_HAVE_INTERNET"));
        }
    }
}
