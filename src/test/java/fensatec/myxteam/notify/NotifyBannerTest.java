/*
 * Checks the main screen's banner that warns while notifications are off. It is visible when the
 * notification manager reports them disabled, a tap opens the app's notification settings, and the
 * close icon hides it. With notifications enabled, the banner stays gone.
 */
package fensatec.myxteam.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.teamwork.R;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotifyBannerTest extends TeamTest {

    private MH25_Main_Activity mainWithNotifications(boolean enabled) {
        setUpTeam();
        // The enabled flag is set on the shadow notification manager before the activity is built,
        // since the banner's visibility is read right after setup.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(enabled);
        return Robolectric.buildActivity(MH25_Main_Activity.class).setup().get();
    }

    @Test
    public void bannerShowsWhileNotificationsAreOffOpensTheirSettingsAndCloses() throws Exception {
        MH25_Main_Activity main = mainWithNotifications(false);
        View banner = main.findViewById(R.id.linearNotify);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        // The tap may start other activities first, so started intents are skipped until the
        // settings one; if none matches, getNextStartedActivity returns null and the loop throws.
        while (!Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(app()).getNextStartedActivity();
        }
        assertEquals(app().getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        main.findViewById(R.id.imgNotifyClose).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void noBannerWhileNotificationsAreOn() {
        assertEquals(View.GONE, mainWithNotifications(true).findViewById(R.id.linearNotify).getVisibility());
    }
}
