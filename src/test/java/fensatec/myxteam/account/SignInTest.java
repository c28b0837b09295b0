/*
 * Drives the sign-in, sign-up, password-recovery and language screens end to end against the stub
 * server. Each test then checks what the flow left behind: the next activity started, preference
 * values, the user files read through MyUtils, the account provider's rows and the server store.
 * The helpers below build a login screen, optionally fill it in and submit it, and tap through the
 * resulting notice. Each test combines them with signUp, started and prefs from AccountCase.
 */
package fensatec.myxteam.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import fensatec.myxteam.activities.MH02_Login_Activity;
import fensatec.myxteam.activities.MH03_SignUp_Activity;
import fensatec.myxteam.activities.MH05_Forget_Password_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.provider.AccountContentProvider;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.ApiServer;
import stubs.server.Store;

public class SignInTest extends AccountCase {

    private static MH02_Login_Activity login() {
        // setup() runs the activity through create, start and resume, so its views and listeners
        // exist before a test types into them.
        return Robolectric.buildActivity(MH02_Login_Activity.class).setup().get();
    }

    private static MH02_Login_Activity login(String email, String password) {
        // Fills email and password on a fresh screen and taps Login. The outcome is checked
        // afterwards through started or confirm, so the same helper serves both the accepted and
        // the refused case.
        MH02_Login_Activity login = login();
        type(login, R.id.txtEmail, email);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** The shown notice's message, after the user taps OK on it. */
    private static String confirm() throws InterruptedException {
        AlertDialog notice = notice();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets whatever the OK tap posts run before the caller checks, for
        // example whether the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notice).getMessage().toString();
    }

    @Test
    public void signInWithEmailAndPasswordOpensMain() throws Exception {
        UserModel user = signUp("Ann", "ann@example.com", "secret");
        login("ann@example.com", "secret");
        started(MH25_Main_Activity.class);
        // The defaults make a missing key fail: USER_ID would read 0 instead of the id, and
        // IS_USER_LOGOUT would read true.
        assertEquals(user.getUserId(), prefs().getLong("USER_ID", 0));
        assertFalse(prefs().getBoolean("IS_USER_LOGOUT", true));
        assertEquals(user.getUserId(), MyUtils.getUserModelFromFile(app()).getUserId());
        // The password typed at sign-in must come back from the security file, next to the user
        // model checked just above.
        assertEquals("secret", MyUtils.getUserModelSecurity_FromFile(app()).getPassword());
    }

    @Test
    public void signedInAccountIsReadableByTheCompanionApp() throws Exception {
        signUp("Ann", "ann@example.com", "secret");
        login("ann@example.com", "secret");
        started(MH25_Main_Activity.class);
        // The provider row holds email, password and display name in that order, matching what
        // signUp and the login used.
        assertArrayEquals(new String[]{"ann@example.com", "secret", "Ann"}, accountRows().get(0));
        assertEquals(1, accountRows().size());
        // The one row a fresh provider stored has row id 1: its item URI returns that row.
        assertArrayEquals(accountRows().toArray(), accountRows(Uri.parse(AccountContentProvider.BASE_CONTENT_URI + "/1")).toArray());
    }

    @Test
    public void googleSignInSendsTheGoogleIdAndOpensMain() throws Exception {
        MH02_Login_Activity login = login();
        ((ViewGroup) login.findViewById(R.id.imgGooglePlus)).getChildAt(0).performClick();
        // The picker's request intent is captured so the result can be delivered back for that
        // same request.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // The result carries a success status and an account built from JSON. Its id g-42, its
        // email and its display name Gina are what the server is later expected to hold.
        Intent chosen = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount",
                GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"email\":\"gina@example.com\",\"displayName\":\"Gina\","
                        + "\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"g-42\",\"grantedScopes\":[]}"));
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, chosen);
        started(MH25_Main_Activity.class);
        // The server user is found by email. The Google id and display name must have been sent
        // along, and the local user file must point at the same server user id.
        Store.User user = ApiServer.store.userByEmail("gina@example.com");
        assertEquals("g-42", user.GooglePlusId);
        assertEquals("Gina", user.UserName);
        assertEquals(user.UserId, MyUtils.getUserModelFromFile(app()).getUserId());
    }

    @Test
    public void googleSignInBroadcastStoresTheUsersEmail() throws Exception {
        // The login screen is created first, since it is the one that reacts to the broadcast by
        // starting the main screen.
        login();
        app().sendBroadcast(new Intent(MH02_Login_Activity.ACTION_LOGIN_GOOLGE_PLUS)
                .putExtra("EMAIL", "gina@example.com").putExtra("ID_GOOGLE_PLUS", "g-42").putExtra("USER_NAME", "Gina"));
        started(MH25_Main_Activity.class);
        assertEquals("gina@example.com", MyUtils.getUserModelSecurity_FromFile(app()).getEmail());
        assertEquals("gina@example.com", accountRows().get(0)[0]);
    }

    @Test
    public void signUpCreatesTheAccountThenSignsIn() throws Exception {
        MH03_SignUp_Activity signUp = Robolectric.buildActivity(MH03_SignUp_Activity.class).setup().get();
        type(signUp, R.id.txtUserName, "Bob");
        type(signUp, R.id.txtEmail, "bob@example.com");
        type(signUp, R.id.txtSDT, "0912345678");
        type(signUp, R.id.txtPassword, "pw123");
        type(signUp, R.id.txtRetypePassword, "pw123");
        ((RadioButton) signUp.findViewById(R.id.radioButton1)).setChecked(true);
        signUp.findViewById(R.id.btnSignup).performClick();
        // Sign-up ends on the login screen. Its Intent is kept because the sign-in below is
        // started from exactly that intent.
        Intent login = started(MH02_Login_Activity.class);
        Store.User user = ApiServer.store.userByEmail("bob@example.com");
        assertEquals("Bob", user.UserName);
        assertEquals("0912345678", user.Mobile);
        assertEquals("Owner", user.Position);
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "ACTION_FINISH_MH02_LOGIN".equals(i.getAction())));
        // Building the login screen from that intent, with nothing typed, must be enough to reach
        // the main screen as the new user. So the intent carries what the sign-in needs.
        Robolectric.buildActivity(MH02_Login_Activity.class, login).setup();
        started(MH25_Main_Activity.class);
        assertEquals(user.UserId, prefs().getLong("USER_ID", 0));
    }

    @Test
    public void forgotPasswordAsksTheServerAndClosesAfterTheNotice() throws Exception {
        signUp("Ann", "ann@example.com", "secret");
        MH05_Forget_Password_Activity screen = Robolectric.buildActivity(MH05_Forget_Password_Activity.class).setup().get();
        type(screen, R.id.txtEmail, "ann@example.com");
        screen.findViewById(R.id.btnRecoveryPassword).performClick();
        // The notice names the email the reset was requested for. Only after OK is tapped does the
        // screen finish.
        assertEquals("Instructions to reset your password have been sent to ann@example.com.", confirm());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void choosingEnglishIsStoredAndSwitchesTheLanguage() {
        MH02_Login_Activity login = login();
        // Before any choice the screen runs in Vietnamese ("vi"), the state the selection below
        // must change.
        assertEquals("vi", login.getResources().getConfiguration().locale.getLanguage());
        ((Spinner) login.findViewById(R.id.spinner2)).setSelection(1);
        // The spinner's selection callback is posted, so the looper is idled before reading the
        // preference and the locale.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 of spinner2 is stored as LANGUAGE 1 and applied as "en" to the screen's
        // resources.
        assertEquals(1, prefs().getInt("LANGUAGE", 0));
        assertEquals("en", login.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void serverErrorsShowTheServersMessage() throws Exception {
        signUp("Ann", "ann@example.com", "secret");
        // Each of the three screens must show the server's own message text. These failures leave
        // the login and recovery screens open, unlike the successful recovery above.
        MH02_Login_Activity login = login("ann@example.com", "wrong");
        assertEquals("The email or password is incorrect.", confirm());
        assertFalse(login.isFinishing());

        // Reusing the email of Ann's existing account makes the server refuse this sign-up.
        MH03_SignUp_Activity signUp = Robolectric.buildActivity(MH03_SignUp_Activity.class).setup().get();
        type(signUp, R.id.txtUserName, "Ann Two");
        type(signUp, R.id.txtEmail, "ann@example.com");
        type(signUp, R.id.txtPassword, "pw");
        type(signUp, R.id.txtRetypePassword, "pw");
        type(signUp, R.id.txtSDT, "0912345678");
        signUp.findViewById(R.id.btnSignup).performClick();
        assertEquals("This email is already registered.", confirm());

        // An email that no account uses makes the recovery request fail with the server's message,
        // and the screen stays open.
        MH05_Forget_Password_Activity forgot = Robolectric.buildActivity(MH05_Forget_Password_Activity.class).setup().get();
        type(forgot, R.id.txtEmail, "nobody@example.com");
        forgot.findViewById(R.id.btnRecoveryPassword).performClick();
        assertEquals("No account uses this email.", confirm());
        assertFalse(forgot.isFinishing());
    }
}
