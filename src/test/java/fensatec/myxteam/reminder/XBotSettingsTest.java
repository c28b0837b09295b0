/*
 * Walks from the settings screen to the XBot screen, checks the loaded digest defaults, changes
 * four fields and checks the JSON config saved on the stub server for the signed-in user.
 */
package fensatec.myxteam.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.JsonObject;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.activities.MH45_SelectSettingActivity;
import fensatec.myxteam.activities.MH47_My_XBot_Activity;
import fensatec.teamwork.R;
import java.util.TimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.ApiServer;

public class XBotSettingsTest extends AppTest {

    @Test
    public void settingsOpenXBotScreenWhichSavesTheDigestSettings() throws Exception {
        // The screen shows the server's UTC reminder times in the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long userId = signIn("Ann", "ann@example.com", "secret").getUserId();
        MH45_SelectSettingActivity settings = Robolectric.buildActivity(MH45_SelectSettingActivity.class).setup().get();
        // The second settings row is expected to start the XBot screen; its intent is then
        // replayed to build that screen.
        settings.findViewById(R.id.linear2).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MH47_My_XBot_Activity.class.getName(), next.getComponent().getClassName());

        MH47_My_XBot_Activity xbot = Robolectric.buildActivity(MH47_My_XBot_Activity.class, next).setup().get();
        EditText maxDays = xbot.findViewById(R.id.text2);
        // Max days reads 3 once the saved settings load; waiting on it also keeps the load from
        // overwriting the edits made below.
        waitFor(() -> maxDays.getText().toString().equals("3"));
        assertEquals("08:00", ((TextView) xbot.findViewById(R.id.text3)).getText().toString());
        ((Spinner) xbot.findViewById(R.id.spinner)).setSelection(2);
        ((EditText) xbot.findViewById(R.id.text1)).setText("15");
        maxDays.setText("10");
        ((CheckBox) xbot.findViewById(R.id.cb2)).setChecked(false);
        // Runs posted main-thread work, such as the spinner's selection callback, so every edit is
        // in place before Save reads it.
        shadowOf(Looper.getMainLooper()).idle();
        xbot.findViewById(R.id.btnSave).performClick();

        waitFor(() -> ApiServer.store.users.get(userId).XBotConfig != null);
        JsonObject saved = ApiServer.store.users.get(userId).XBotConfig;
        // Spinner position 2 must save as type 16; unticking cb2 clears OwnerExpire while
        // AssignedExpire stays true.
        assertEquals(16, saved.get("FrequentlyType").getAsInt());
        assertEquals(15, saved.get("FrequentlyInterval").getAsInt());
        assertEquals(10, saved.get("ExpireMaxDay").getAsInt());
        assertFalse(saved.get("OwnerExpire").getAsBoolean());
        assertTrue(saved.get("AssignedExpire").getAsBoolean());
    }
}
