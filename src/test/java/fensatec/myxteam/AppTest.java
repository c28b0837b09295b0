package fensatec.myxteam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserModelSecurity;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import stubs.server.ApiServer;
import stubs.server.ChatServer;

/** The app under Robolectric with its own MyApplication, against the stand-in API and chat servers on this machine. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ApiServer.start();
        ChatServer.start();
    }

    @Before
    public void resetServers() {
        ApiServer.reset();
        ChatServer.reset();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A signed-in user, stored as the login screen stores it, so that screens start as after a login. */
    protected static UserModel signIn(String name, String email, String password) {
        UserModel user = signUp(name, email, password);
        UserModelSecurity security = new UserModelSecurity();
        security.setEmail(email);
        security.setPassword(password);
        security.setUserId(user.getUserId());
        security.setUserName(user.getUserName());
        MyUtils.writeUserModelSecurity_ToFile(security, app());
        MyUtils.writeUserModelToFile(user, app());
        app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putLong("USER_ID", user.getUserId()).putString("USER_PASSWORD", user.getEncryptedPassword())
                .putLong("LAST_LOGIN", MyUtils.getCurrentTime()).putBoolean("IS_USER_LOGOUT", false).commit();
        return user;
    }

    /** A user made through the app's own sign-up and sign-in calls. */
    protected static UserModel signUp(String name, String email, String password) {
        WebServices services = new WebServices(app());
        services.CreateAccount(name, email, password, "0900000000", "Developer");
        ReturnResult result = services.SignIn(email, password, false);
        return (UserModel) result.getData();
    }
}
