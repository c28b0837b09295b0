/*
 * Walks Ann from the settings list into the notification config screen, where one switch is
 * ticked. It checks that her choices are sent to the server once the config screen's OK result is
 * handed back to the settings screen. It then checks that the local notify helper agrees with what
 * was saved.
 */
package fensatec.myxteam.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import com.google.gson.JsonObject;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.activities.MH25_Manage_Notify_Config;
import fensatec.myxteam.activities.MH37_User_Notify_Config;
import fensatec.myxteam.activities.MH45_SelectSettingActivity;
import fensatec.teamwork.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.ApiServer;

public class NotifySettingsTest extends AppTest {

    @Test
    public void notifyConfigScreenChoicesAreSentWhenItReturns() throws Exception {
        long userId = signIn("Ann", "ann@example.com", "secret").getUserId();
        MH45_SelectSettingActivity settings = Robolectric.buildActivity(MH45_SelectSettingActivity.class).setup().get();
        settings.findViewById(R.id.linear1).performClick();
        // The config screen is started for a result, which is why its answer has to be passed back
        // below with receiveResult.
        Intent next = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MH37_User_Notify_Config.class.getName(), next.getComponent().getClassName());

        MH37_User_Notify_Config config = Robolectric.buildActivity(MH37_User_Notify_Config.class, next).setup().get();
        ((CheckBoxPreference) config.findPreference("task_4")).setChecked(true);
        // Finishing the config screen yields RESULT_OK; Robolectric does not route results between
        // separately built activities, so the result is delivered to the settings screen by hand.
        config.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        shadowOf(settings).receiveResult(next, Activity.RESULT_OK, null);

        // A freshly signed-in user has no stored NotifySetting here, so its appearance marks the
        // save.
        waitFor(() -> ApiServer.store.users.get(userId).NotifySetting != null);
        JsonObject saved = ApiServer.store.users.get(userId).NotifySetting;
        // Ticking task_4 sends TaskHasComment as true, while TaskAssigned, left unticked, is sent
        // as false.
        assertTrue(saved.get("TaskHasComment").getAsBoolean());
        assertFalse(saved.get("TaskAssigned").getAsBoolean());
        assertTrue(new MH25_Manage_Notify_Config(app()).isReceiceNotify("TaskHasComment"));
    }
}
