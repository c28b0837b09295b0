package fensatec.myxteam.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;
import fensatec.myxteam.activities.MH01_Loading_Activity;
import fensatec.myxteam.activities.MH01_Welcome;
import fensatec.myxteam.activities.MH02_Login_Activity;
import fensatec.teamwork.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LanguageTest extends AccountCase {

    /** The login screen opened (again) with the given intent: it applies the stored language as it starts. */
    private static MH02_Login_Activity login(Intent intent) {
        return Robolectric.buildActivity(MH02_Login_Activity.class, intent).setup().get();
    }

    private static String loginButton(MH02_Login_Activity login) {
        return ((TextView) login.findViewById(R.id.btnLogin)).getText().toString();
    }

    /** Chooses a language in the spinner, then taps Log in with empty fields and returns the toast shown. */
    private static String chooseAndLogInEmpty(MH02_Login_Activity login, int language) {
        ((Spinner) login.findViewById(R.id.spinner2)).setSelection(language);
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.btnLogin).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void choosingVietnameseShowsTheLoginScreenInVietnameseAndEnglishBringsEnglishBack() throws Exception {
        // First run on an English device: the loading screen stores English, the welcome screen opens the login screen.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(MH01_Loading_Activity.class, launcher).setup();
        MH01_Welcome welcome = Robolectric.buildActivity(MH01_Welcome.class, started(MH01_Welcome.class)).setup().get();
        welcome.findViewById(R.id.button2).performClick();
        Intent intent = started(MH02_Login_Activity.class);
        MH02_Login_Activity login = login(intent);
        assertEquals("Log in", loginButton(login));

        assertEquals("Đăng nhập thất bại", chooseAndLogInEmpty(login, 0));
        login = login(intent);
        assertEquals("Đăng nhập", loginButton(login));

        assertEquals("Sign-in failed", chooseAndLogInEmpty(login, 1));
        assertEquals("Log in", loginButton(login(intent)));
    }
}
