/*
 * A broadcast receiver whose onReceive ignores every intent it gets.
 */
package fensatec.myxteam.amazon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExternalReceiver extends BroadcastReceiver {	

	int i=0;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
