/*
 * Checks where the launcher's loading screen sends the user. With no saved user it opens the
 * welcome screen. After a sign-in on the login screen whose stored time is over five minutes old,
 * it signs in again against the server and opens the main screen.
 */
package fensatec.myxteam.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.database.TinyDB;
import fensatec.teamwork.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.ApiServer;
import stubs.server.Store;

public class LaunchTest extends AppTest {

    private static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    @Test
    public void launchWithoutSavedUserShowsWelcome() {
        MH01_Loading_Activity activity = Robolectric.buildActivity(MH01_Loading_Activity.class, launcher()).setup().get();
        // With nothing saved, the loading screen's first started activity is the welcome screen.
        assertEquals(MH01_Welcome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchMoreThanFiveMinutesAfterASignInOnTheLoginScreenSignsInAgainAndOpensMain() throws Exception {
        signUp("Ann", "ann@example.com", "secret");
        MH02_Login_Activity login = Robolectric.buildActivity(MH02_Login_Activity.class).setup().get();
        ((TextView) login.findViewById(R.id.txtEmail)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.txtPassword)).setText("secret");
        // A successful login stores the sign-in time under LAST_LOGIN and opens the main screen.
        login.findViewById(R.id.btnLogin).performClick();
        started(MH25_Main_Activity.class);

        // Six minutes later: the sign-in time that the login screen stored, moved back.
        TinyDB db = new TinyDB(app());
        long signedIn = db.getLong("LAST_LOGIN", 0);
        assertTrue(signedIn > 0);
        // Moves the stored time back by 6 × 60 × 1000 = 360000 ms, which is six minutes and beyond
        // the five-minute window.
        db.putLong("LAST_LOGIN", signedIn - 6 * 60 * 1000L);
        Store.User ann = ApiServer.store.userByEmail("ann@example.com");
        // Zeroing the server's last-login time means that a positive value afterwards proves the
        // relaunch signed in again.
        ann.LastLoginDateUnix = 0;
        // Relaunches from the launcher intent, as a phone would.
        Robolectric.buildActivity(MH01_Loading_Activity.class, launcher()).setup();
        started(MH25_Main_Activity.class);
        assertTrue(ann.LastLoginDateUnix > 0);
    }
}
