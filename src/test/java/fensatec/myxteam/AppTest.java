package fensatec.myxteam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TabHost;
import fensatec.myxteam.activities.MH09_Task_Detail_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserModelSecurity;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowViewGroup;
import stubs.server.ApiServer;
import stubs.server.ChatServer;

/** The app under Robolectric with its own MyApplication, against the stand-in API and chat servers on this machine. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public abstract class AppTest {

    /** The real TabHost: Robolectric's shadow adds no tab views, which the main screen's Notify tab sizes at start. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @BeforeClass
    public static void startServers() throws Exception {
        ApiServer.start();
        ChatServer.start();
    }

    @Before
    public void resetServers() {
        ApiServer.reset();
        ChatServer.reset();
        // Robolectric gives no ANDROID_ID; the app sends it as the device id that the server remembers.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Screens built by an earlier test in this JVM would still count as open.
        MH25_Main_Activity.isExists = false;
        MH09_Task_Detail_Activity.isExists = false;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits until no background task runs or waits and the main looper has nothing due, ten checks
     * in a row: a task handed to an idle worker counts as active only once that worker runs.
     */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) == 10);
    }

    /** Waits until a started activity matches (others are passed over) and returns its intent. */
    protected static Intent started(Predicate<Intent> which) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && which.test(next)) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static Intent started(Class<?> screen) throws InterruptedException {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
    }

    /** Connects the app's socket as the login screen does, and waits until the chat server has told it who is online. */
    protected static void connectSocket() throws InterruptedException {
        ((MyApplication) app()).renewSocket();
        waitFor(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "ACTION_SET_USER_ONLINE".equals(i.getAction())));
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
