/*
 * Receives the system time-change broadcast and ignores it: the constructor and onReceive both
 * have empty bodies, so reminders that are already scheduled are left as they were.
 */
package fensatec.myxteam.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnTimeChangeReceiver extends BroadcastReceiver {
    public OnTimeChangeReceiver() {
    }

    /*==========================================================================================
    DESCRIPTION: Receive the change time event
    PARAMETERS: via system message
==========================================================================================*/
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
