/*
 * Receives the time-zone change broadcast and ignores it: the constructor and onReceive are both
 * empty, so no alarm set through SimpleAlarmManager is rescheduled here when the zone changes.
 */
package fensatec.myxteam.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnTimeZoneChangeReceiver extends BroadcastReceiver {
    public OnTimeZoneChangeReceiver() {
    }

    /*==========================================================================================
   DESCRIPTION: Receive the change time zone event
   PARAMETERS: via system message
==========================================================================================*/
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
