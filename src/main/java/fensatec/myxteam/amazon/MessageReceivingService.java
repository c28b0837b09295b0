/*
 * A service that offers no binding, returning null from onBind.
 */
package fensatec.myxteam.amazon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

@Deprecated
public class MessageReceivingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
