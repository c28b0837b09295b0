/*
 * Logs a marker when its broadcast arrives and does nothing else.
 */
package fensatec.myxteam.amazon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fensatec.myxteam.utils.MyUtils;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		MyUtils.log("BootCompletedReceiver");
    }
}
