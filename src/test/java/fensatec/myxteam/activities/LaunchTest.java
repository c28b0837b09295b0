package fensatec.myxteam.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.utils.MyUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

public class LaunchTest extends AppTest {

    private static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    @Test
    public void launchWithoutSavedUserShowsWelcome() {
        MH01_Loading_Activity activity = Robolectric.buildActivity(MH01_Loading_Activity.class, launcher()).setup().get();
        assertEquals(MH01_Welcome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWithSavedUserSignsInAndOpensMain() throws Exception {
        MyUtils.writeUserModelToFile(signUp("Ann", "ann@example.com", "secret"), app());
        new TinyDB(app()).putLong("LAST_LOGIN", 0);
        Robolectric.buildActivity(MH01_Loading_Activity.class, launcher()).setup();
        ShadowApplication shadowApp = shadowOf(app());
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowApp.getNextStartedActivity()) != null);
        assertEquals(MH25_Main_Activity.class.getName(), started[0].getComponent().getClassName());
    }
}
