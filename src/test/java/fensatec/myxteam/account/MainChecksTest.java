/*
 * Checks the decisions the main screen makes as it starts for a signed-in user, and the screens
 * its choices lead to. These cover completing a missing password and phone, logging out a device
 * the server no longer lists (at start and through the chat socket), blocking on an expired paid
 * plan until payment, offering to uninstall when a newer version is reported, the payment screen's
 * return, and logging out from the profile. Each test first shapes the server's store or the saved
 * user file, then opens a screen, then checks the store, the saved user, preferences, the intents
 * started and the broadcasts sent.
 */
package fensatec.myxteam.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioButton;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import fensatec.myxteam.activities.MH01_Loading_Activity;
import fensatec.myxteam.activities.MH02_Login_Activity;
import fensatec.myxteam.activities.MH15_User_Detail_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.payment.WebViewByCode;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.net.URLEncoder;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.ApiServer;
import stubs.server.Store;

public class MainChecksTest extends AccountCase {

    /**
     * Built without an intent, so none of the screen's extras are set. That is the ordinary start,
     * which runs the device check.
     */
    private static MH25_Main_Activity main() {
        return Robolectric.buildActivity(MH25_Main_Activity.class).setup().get();
    }

    @Test
    public void userWithoutPasswordOrPhoneMustCompleteThem() throws Exception {
        // The social sign-in is given empty trailing arguments, so the account has no password or
        // phone. Saving the reply as the user file makes the main screen treat it as signed in.
        UserModel google = (UserModel) new WebServices(app()).SignInViaGooglePlus("g-7", "gina@example.com", "Gina", "", "").getData();
        MyUtils.writeUserModelToFile(google, app());
        main();
        AlertDialog form = notice();
        type(form.findViewById(R.id.txtSDT), "0912345678");
        type(form.findViewById(R.id.txtPassword), "pw1");
        type(form.findViewById(R.id.txtRetypePassword), "pw1");
        ((RadioButton) form.findViewById(R.id.radioButton2)).setChecked(true);
        form.findViewById(R.id.btnUpdate).performClick();
        // The update reaches the server asynchronously, so the store is read only after the form
        // has closed.
        waitFor(() -> !form.isShowing());
        Store.User user = ApiServer.store.userByEmail("gina@example.com");
        assertEquals("pw1", user.Password);
        assertEquals("0912345678", user.Mobile);
        assertEquals("Manager", user.Position);
        // The saved preference holds the URL-encoded form of the server's encrypted password, not
        // the plain one.
        assertEquals(URLEncoder.encode(user.EncryptedPassword, "UTF-8"), prefs().getString("USER_PASSWORD", ""));
        // The saved user file is rewritten later than the form closes, so this waits for the new
        // mobile number.
        waitFor(() -> "0912345678".equals(MyUtils.getUserModelFromFile(app()).getMobile()));
    }

    @Test
    public void deviceTheServerNoLongerKnowsIsLoggedOut() throws Exception {
        UserModel user = signIn("Ann", "ann@example.com", "secret");
        // Emptying the user's device list makes the server no longer recognise this device.
        ApiServer.store.users.get(user.getUserId()).Devices.clear();
        MH25_Main_Activity main = main();
        Intent login = started(MH02_Login_Activity.class);
        // The login screen is opened with the signed-out email as an extra so it can prefill the
        // field.
        assertEquals("ann@example.com", login.getStringExtra("EMAIL"));
        assertNull(MyUtils.getUserModelFromFile(app()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatServerLogsOffADeviceItNoLongerKnows() throws Exception {
        UserModel user = signIn("Ann", "ann@example.com", "secret");
        ApiServer.store.users.get(user.getUserId()).Devices.clear();
        // With this extra set to false the start-time device check is skipped, so any log-out can
        // only come through the chat socket.
        Intent afterSignUp = new Intent(app(), MH25_Main_Activity.class).putExtra(MH25_Main_Activity.IS_NEED_CHECK_DEVICE_EXIST, false);
        MH25_Main_Activity main = Robolectric.buildActivity(MH25_Main_Activity.class, afterSignUp).setup().get();
        ((MyApplication) app()).renewSocket();
        assertEquals("ann@example.com", started(MH02_Login_Activity.class).getStringExtra("EMAIL"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredPaidPlanBlocksUntilPayment() throws Exception {
        UserModel user = signIn("Ann", "ann@example.com", "secret");
        ApiServer.store.giveExpiredPaidPlan(user.getUserId());
        // Signs in again so the saved user file carries the expired plan, which the main screen
        // reads as it starts.
        MyUtils.writeUserModelToFile((UserModel) new WebServices(app()).SignIn("ann@example.com", "secret", false).getData(), app());
        MH25_Main_Activity main = main();
        MaterialDialog dialog = dialog(MaterialDialog.class);
        assertEquals(app().getString(R.string.package_user_notify), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // A default of 0 makes a missing USER_ID extra fail the comparison.
        assertEquals(user.getUserId(), started(WebViewByCode.class).getLongExtra("USER_ID", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void paymentReturnRestartsTheApp() throws Exception {
        Intent intent = new Intent(app(), WebViewByCode.class).putExtra("USER_ID", 7L);
        WebViewByCode payment = Robolectric.buildActivity(WebViewByCode.class, intent).setup().get();
        WebView web = payment.findViewById(R.id.webview);
        // The page loaded is URL_PAYMENT followed by the user id, so the URL ends in 7 here.
        assertEquals(WebViewByCode.URL_PAYMENT + 7, shadowOf(web).getLastLoadedUrl());
        // Simulates the web view navigating to the success URL with a token query, which is the
        // payment's return.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WebViewByCode.URL_SUCCESS_PAYPAL + "?token=1");
        started(MH01_Loading_Activity.class);
        // The loading screen restarts the app, and the ACTION_FINISH broadcasts close any open
        // main and profile screens.
        assertTrue(sent(MH25_Main_Activity.ACTION_FINISH));
        assertTrue(sent(MH15_User_Detail_Activity.ACTION_FINISH));
        assertTrue(payment.isFinishing());
    }

    @Test
    public void newerVersionOffersToUninstall() throws Exception {
        signIn("Ann", "ann@example.com", "secret");
        // Raises the version the server reports so that the main screen's start offers an update.
        ApiServer.store.appVersion = 186;
        main();
        MaterialDialog dialog = dialog(MaterialDialog.class);
        assertEquals(app().getString(R.string.new_update), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the update starts an ACTION_DELETE intent, which asks the system to uninstall
        // this package.
        Intent uninstall = started(i -> Intent.ACTION_DELETE.equals(i.getAction()));
        assertEquals("package:" + app().getPackageName(), uninstall.getDataString());
    }

    @Test
    public void logOutFromProfileClearsTheSessionAndShowsLogin() throws Exception {
        signIn("Ann", "ann@example.com", "secret");
        MH25_Main_Activity main = main();
        MH15_User_Detail_Activity profile = Robolectric.buildActivity(MH15_User_Detail_Activity.class).setup().get();
        // The profile's btn2 asks for a log-out confirmation, which the positive button below
        // accepts.
        profile.findViewById(R.id.btn2).performClick();
        notice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the log-out work posted to the main looper before its results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = started(MH02_Login_Activity.class);
        assertEquals("ann@example.com", login.getStringExtra("EMAIL"));
        assertNull(MyUtils.getUserModelFromFile(app()));
        assertNull(MyUtils.getUserModelSecurity_FromFile(app()));
        assertTrue(prefs().getBoolean("IS_USER_LOGOUT", false));
        // Log-out also removes the stored account rows, alongside the user files and the
        // IS_USER_LOGOUT flag.
        assertTrue(accountRows().isEmpty());
        assertTrue(main.isFinishing());
    }
}
