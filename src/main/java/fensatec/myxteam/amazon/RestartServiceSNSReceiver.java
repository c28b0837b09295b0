package fensatec.myxteam.amazon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fensatec.myxteam.utils.MyUtils;

/**
 * When this broadcast arrives, it restarts the background notification service.
 */
public class RestartServiceSNSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyUtils.showToastDebug(context, "I am restarting...");
        MyUtils.startServiceSNS(context);
    }
}
