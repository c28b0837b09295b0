/*
 * Signs a user in by email and password, by Facebook or by Google, and then opens the main screen.
 * Every path ends in loginSuccess, which stores the server's user record and the credentials in
 * shared preferences, TinyDB, files and the account provider, then starts MH25_Main_Activity and
 * finishes this screen. The paths share the activity's email and password fields: each path sets
 * email before loginSuccess reads it. The shared preferences, TinyDB and WebServices objects are
 * built by initToken before super.onCreate, because the language setup reads preferences before
 * the layout is inflated. A broadcast receiver lets other screens fill the email, hand over a
 * Google sign-in or close this screen, and a spinner switches the locale between English and
 * Vietnamese.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import fensatec.myxteam.amazon.NotifyClass;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserModelSecurity;
import fensatec.myxteam.provider.ProviderUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every clickable view and dispatches on the view id.
 */
public class MH02_Login_Activity extends Activity implements View.OnClickListener {

	/**
	 * Actions the receiver built in registerReceiver handles; each one is matched separately, so
	 * one intent runs only its own branch.
	 */
	public final static String ACTION_FILL_EMAIL_LOGIN = "ACTION_FILL_EMAIL_LOGIN";
    public final static String ACTION_FINISH_MH02_LOGIN = "ACTION_FINISH_MH02_LOGIN";
    public final static String ACTION_LOGIN_GOOLGE_PLUS = "ACTION_LOGIN_GOOLGE_PLUS";

	/**
	 * Starts as this activity; login() replaces it with the activity passed in, and dialogs,
	 * toasts, file writes and the final finish() all use it.
	 */
	private Activity context = MH02_Login_Activity.this;

    /**
     * Taken from the launch extras when present, otherwise null, and passed on unchanged to the
     * main screen after a successful sign-in.
     */
    private NotifyClass notify;

    private LinearLayout linearRoot;
    private AppCompatEditText txtEmail;
    private TextInputEditText txtPassword;
    private TextView txtForget, txtSigning;
    private AppCompatButton btnLogin, btnSignup;
    private SignInButton imgGooglePlus;
    private LoginButton imgFacebook;
    /**
     * Hold the last text typed into the two fields, kept current by the watchers in
     * initEmailAndPassInput; a non-empty value is written back into its field when that method
     * runs.
     */
    private String emailTemp = "";
    private String passTemp = "";

    private BroadcastReceiver receiver = null;
    private UserModel user;
    /**
     * Static, so it keeps the preferences handle of the most recently created instance.
     */
    public static SharedPreferences savedValues;
    private static GsonBuilder gsonb;
    private static Gson gson;
    private JsonParser parser;
    private String TAG = MH02_Login_Activity.class.getSimpleName();


	/**
	 * Restores any remembered email and password into the fields, then attaches watchers that copy
	 * every later edit back into emailTemp and passTemp.
	 */
	private void initEmailAndPassInput() {
		if (!TextUtils.isEmpty(emailTemp)) {
			txtEmail.setText(emailTemp);
		}

		txtEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged gets the full text after each edit, so the stored value is
				// always the whole field, not just the changed part.
				emailTemp = s.toString();
			}
		});

		if (!TextUtils.isEmpty(passTemp)) {
			txtPassword.setText(passTemp);
		}

		txtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				passTemp = s.toString();
			}
		});
	}

    /**
     * Builds TinyDB, WebServices and the preferences handle from the given context; with a null
     * context nothing is built and the three fields keep their previous values. LoginTask calls
     * this again so the service uses the current context.
     */
    private void initToken(Context context) {
        if (context != null) {
            db = new TinyDB(context);
            services = new WebServices(context);
            sp = context.getSharedPreferences(context.getString(
                    R.string.preference_file_key), Context.MODE_PRIVATE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: initLanguageFirst reads sp, and the locale has to be set before
        // setContentView so the layout inflates in the stored language.
        initToken(context);
        initLanguageFirst();
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView inflates the Facebook login button.
        FacebookSdk.sdkInitialize(getApplicationContext());
        final String PREFS_NAME = getString(R.string.preferences);
        savedValues = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // On any SDK above Gingerbread the preferences are opened a second time in multi-process
        // mode, replacing the first handle.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            savedValues = getSharedPreferences(PREFS_NAME,
                    Context.MODE_MULTI_PROCESS);
        }
        setContentView(R.layout.mh02_login);

        gsonb = new GsonBuilder();
        gson = gsonb.create();
        parser = new JsonParser();

        txtEmail = findViewById(R.id.txtEmail);
        txtPassword = findViewById(R.id.txtPassword);
        initEmailAndPassInput();

        // A user saved by an earlier sign-in pre-fills the email and moves focus to the password.
        user = MyUtils.getUserModelFromFile(context);
        if (user != null) {
            txtEmail.setText(user.getEmail());
            txtPassword.requestFocus();
        }

        linearRoot = findViewById(R.id.linearRoot);
        btnLogin = findViewById(R.id.btnLogin);
        btnSignup = findViewById(R.id.btnSignup);
        txtForget = findViewById(R.id.txtForget);
        txtSigning = findViewById(R.id.txtSigning);
        imgGooglePlus = findViewById(R.id.imgGooglePlus);
        imgGooglePlus.setSize(SignInButton.SIZE_WIDE);

        callbackManager = CallbackManager.Factory.create();
        imgFacebook = findViewById(R.id.login_button);
        imgFacebook.setReadPermissions(Arrays.asList("public_profile, email, user_birthday"));
        imgFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The indicator stays visible while the profile request and the server sign-in
                // run; each ending below hides it again.
                txtSigning.setVisibility(View.VISIBLE);
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {

                        // Reads the profile from the response object; when it is null no sign-in
                        // is attempted.
                        JSONObject object = graphResponse.getJSONObject();
                        if (object != null) {
                            try {
                                // get throws JSONException when id or name is absent, which lands
                                // in the catch below, logs out of Facebook and hides the
                                // indicator.
                                final String id = object.get("id") + "";
                                final String username    = object.get("name") + "";
                                // Facebook leaves out the fields the user did not share; they are sent empty, as
                                // the Google sign-in sends its birthday.
                                final String email    = object.optString("email");
                                final String birthday = object.optString("birthday");
                                final String gender = "";
                                // The profile is stored in preferences before the server call, so
                                // it is kept even if the server rejects the sign-in.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("ID_FACEBOOK", id);
                                editor.putString("EMAIL", email);
                                editor.putString("USER_NAME", username);
                                editor.putString("BIRTH_DAY", birthday);
                                editor.putString("GENDER", gender);
                                editor.commit();
                                // loginSuccess reads this field for the security record and the
                                // account provider; the password field is left as it was.
                                MH02_Login_Activity.this.email = email;
                                // Runs on the thread pool executor, so it does not wait behind a
                                // LoginTask queued on the default serial executor.
                                new AsyncTask<Void, Void, ReturnResult>() {
                                    @Override
                                    protected ReturnResult doInBackground(Void... voids) {
                                        return services.SignInViaFacebook(id, email, username, birthday, gender);
                                    }

                                    @Override
                                    protected void onPostExecute(ReturnResult returnResult) {
                                        // The Facebook session is closed whatever the server
                                        // answered, so the next tap starts a fresh Facebook login.
                                        LoginManager.getInstance().logOut();
                                        loginSuccess(returnResult);
                                        txtSigning.setVisibility(View.INVISIBLE);
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LoginManager.getInstance().logOut();
                                txtSigning.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Asks the Graph API for exactly these profile fields; only id and name are
                // required by the parsing above.
                parameters.putString("fields", "id, name, email, gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                txtSigning.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(FacebookException exception) {
                txtSigning.setVisibility(View.INVISIBLE);
            }
        });
        // Listeners
        txtForget.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnSignup.setOnClickListener(this);
        imgGooglePlus.setOnClickListener(this);
        // Clicking the Facebook button only shows the indicator or the offline notice here; the
        // login result itself arrives through the callback registered above.
        imgFacebook.setOnClickListener(this);

        // Registered before the extras are handled, so broadcasts sent while this screen is open
        // are received.
        registerReceiver();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            notify = (NotifyClass) extras.getSerializable("NOTIFY_CLASS");

            String email = extras.getString("EMAIL", "");
            if (!TextUtils.isEmpty(email)) {
                txtEmail.setText(email);
                txtPassword.requestFocus();

                String password = extras.getString("PASSWORD", "");
                if (!TextUtils.isEmpty(password)) {
                    txtPassword.setText(password);
                    btnLogin.performClick();
                }
            }
        }
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Requesting the email scope is what makes account.getEmail() usable in updateUI.
        mGoogleApiClient = GoogleSignIn.getClient(this, gso);
        // Runs after setContentView because it looks up the spinner in the inflated layout.
        initLanguageSecond();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtForget:
                startActivity(new Intent(this, MH05_Forget_Password_Activity.class));
                break;
            case R.id.btnLogin:
                email = txtEmail.getText().toString().trim();
                password = txtPassword.getText().toString().trim();
                login(email, password, context);
                break;
            case R.id.btnSignup:
                startActivity(new Intent(context, MH03_SignUp_Activity.class));
                break;
            case R.id.imgGooglePlus:
                if (MyUtils.checkInternetConnection(context)) {
                    txtSigning.setVisibility(View.VISIBLE);
                    // The chosen account comes back through onActivityResult under RC_SIGN_IN.
                    startActivityForResult(mGoogleApiClient.getSignInIntent(), RC_SIGN_IN);
                } else {
                    if (!isFinishing()) {
                        MyUtils.showThongBao(context);
                    }
                }
                break;
            case R.id.login_button:
                if (MyUtils.checkInternetConnection(context)) {
                    txtSigning.setVisibility(View.VISIBLE);
                } else {
                    if (!isFinishing()) {
                        MyUtils.showThongBao(context);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code for the Google chooser; onActivityResult only treats results carrying this code
     * as Google sign-ins.
     */
    private static final int RC_SIGN_IN = 100;
    private CallbackManager callbackManager;
    private GoogleSignInClient mGoogleApiClient;

    /**
     * getResult throws ApiException when the chooser failed or was cancelled; both outcomes go
     * through updateUI, where null simply hides the indicator.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);
        }
    }

    /**
     * Progress dialog shown by LoginTask; dismissDialog clears it once it is no longer showing.
     */
    private ProgressDialog dialog;

    /**
     * At most one email login runs at a time: a new task starts only when none exists or the last
     * one has finished, so a tap during a running login starts nothing, though the keyboard is
     * still hidden.
     */
    private LoginTask loginTask;

    /**
     * Does nothing with a null context, shows an error toast when either value is empty, and shows
     * the offline notice when there is no connection. The task reads the email and password fields
     * rather than these parameters; onClick sets the fields first so both agree.
     */
    public void login(String email, String password, Activity context) {
        this.context = context;
        if (context != null) {
            if (!email.equals("") && !password.equals("")) {
                if (MyUtils.checkInternetConnection(context)) {
                    if (loginTask == null) {
                        loginTask = new LoginTask();
                        loginTask.execute();
                    } else if (loginTask.getStatus() == AsyncTask.Status.FINISHED) {
                        loginTask = new LoginTask();
                        loginTask.execute();
                    }
                    MyUtils.hideKeyboard(context);
                } else {
                    if (!isFinishing()) {
                        MyUtils.showThongBao(context);
                    }
                }
            } else {
                showToast(R.string.dang_nhap_error);
            }
        }
    }

    /**
     * Only a dialog that is still showing is dismissed and dropped, so calling this twice, from
     * onStop and from onPostExecute, is harmless.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Runs the email and password sign-in: dialog on the main thread, network call in the
     * background, then the shared loginSuccess handling.
     */
    private class LoginTask extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isFinishing()) {
                // The dialog has empty title and message and is shown only while the activity is
                // not finishing; initToken then rebuilds the service objects from the current
                // context.
                dialog = ProgressDialog.show(context, "", "");
                initToken(context);
            }
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            return services.SignIn(email, password, false);
        }

        @Override
        protected void onPostExecute(ReturnResult returnResult) {
            super.onPostExecute(returnResult);

            // When the activity is already finishing the result is dropped, so no toast, alert or
            // navigation happens on a closing screen.
            if (!isFinishing()) {
                dismissDialog();
                // processing after login
                loginSuccess(returnResult);
            }
        }
    }

    private String email = "";
    private String password = "";

    private String googlePlusId = "";
    private String username = "";
    private String birthday = "";
    private String gender = "";
    private String personPhoto = "";
    private WebServices services;
    private TinyDB db;
    private SharedPreferences sp;

    /**
     * Four outcomes: a null result shows a toast; a non-zero error code shows the server's message
     * in an alert; error code 0 with no user data shows the same toast as a null result; otherwise
     * the user is stored and the main screen opens. Navigation happens only if writing the user
     * file succeeds; if it fails, the preferences are already saved but this screen stays open.
     */
    private void loginSuccess(ReturnResult returnResult) {
        if (returnResult != null) {
            if (returnResult.getErrorCode() == 0) {
                UserModel user = (UserModel) returnResult.getData();
                if (user == null) {
                    showToast(R.string.khong_the_lien_lac_voi_may_chu);
                    return;
                }
                showToast(R.string.signin_success);
                save_Info_When_Login_Success(user);
                // The security record takes email and password from the activity's fields, not
                // from the returned user, so social sign-ins record the email their path set and
                // the password field as it stands.
                UserModelSecurity security = new UserModelSecurity();
                security.setEmail(email);
                security.setPassword(password);
                security.setUserId(user.getUserId());
                security.setUserName(user.getUserName());
                security.setFaceBookId(user.getFaceBookId());
                security.setGooglePlusId(user.getGooglePlusId());
                MyUtils.writeUserModelSecurity_ToFile(security, context);
                // To save Account name
                ProviderUtils.saveAccountProvider(email, password, user.getAvatar(), user.getUserName(), getContentResolver());
                SharedPreferences.Editor editor = sp.edit();
                // LAST_LOGIN is written to both preference stores, each from its own
                // getCurrentTime call, so the two values can differ slightly.
                editor.putLong("LAST_LOGIN", MyUtils.getCurrentTime());
                editor.putBoolean("IS_USER_LOGOUT", false);
                editor.commit();
                db.putLong("LAST_LOGIN", MyUtils.getCurrentTime());
                if (MyUtils.writeUserModelToFile(user, context)) {
                    MyApplication application = (MyApplication) getApplication();
                    // The socket is renewed before the main screen starts, so it uses the newly
                    // signed-in user.
                    application.renewSocket();
                    Intent intent = new Intent(context, MH25_Main_Activity.class);
                    intent.putExtra("NOTIFY_CLASS", notify);
                    startActivity(intent);
                    context.finish();
                }
            } else {
                if (!isFinishing()) {
                    MyUtils.showAlertDialog(context, returnResult.getErrorMessage());
                }
            }
        } else {
            showToast(R.string.khong_the_lien_lac_voi_may_chu);
        }
    }

    /**
     * The encrypted password is URL-encoded as UTF-8 before being stored: "a b+c" becomes
     * "a+b%2Bc". If encoding throws for any reason, an empty string is stored instead and the
     * other values are still written.
     */
    private void save_Info_When_Login_Success(final UserModel user) {
        // Save Info
        final long userId = user.getUserId();
        String pass;
        try {
            pass = URLEncoder.encode(user.getEncryptedPassword(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            pass = "";
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("USER_ID", userId);
        editor.putString("USER_PASSWORD", pass);
        editor.putString("ID_FACEBOOK", user.getFaceBookId());
        editor.putString("ID_GOOGLE_PLUS", user.getGooglePlusId());
        editor.commit();
    }

    /**
     * Uses the context field and is skipped while the activity is finishing.
     */
    private void showToast(int resId) {
        if (!isFinishing()) {
            Toast.makeText(context, getResources().getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One receiver serves all three actions and is registered once per action through the MyUtils
     * helper.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context_in, Intent intent) {
                if (intent.getAction().equals(ACTION_LOGIN_GOOLGE_PLUS)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // Sign-in handed over by broadcast: the Google id is stored, the email
                        // field set for loginSuccess, and the profile sent to the server on the
                        // thread pool; this path leaves the indicator unchanged.
                        final String googlePlusId = extras.getString("ID_GOOGLE_PLUS", "");
                        final String email = extras.getString("EMAIL", "");
                        final String userName = extras.getString("USER_NAME", "");
                        final String dateOfBirth = extras.getString("BIRTH_DAY", "");
                        final String gender = extras.getString("GENDER", "");
                        MH02_Login_Activity.this.email = email;
                        extras.getString("AVATAR", "");
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("ID_GOOGLE_PLUS", googlePlusId);
                        editor.commit();
                        // Send to Server
                        new AsyncTask<Void, Void, ReturnResult>() {

                            @Override
                            protected ReturnResult doInBackground(Void... args) {
                                return services.SignInViaGooglePlus(googlePlusId, email, userName, dateOfBirth, gender);
                            }

                            @Override
                            protected void onPostExecute(ReturnResult returnResult) {
                                loginSuccess(returnResult);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

                if (intent.getAction().equals(ACTION_FILL_EMAIL_LOGIN)) {
                    // Uses the activity's context field, not the broadcast's context, to read the
                    // saved user.
                    UserModel userModel = MyUtils.getUserModelFromFile(context);
                    if (userModel != null) {
                        txtEmail.setText(userModel.getEmail());
                        txtPassword.requestFocus();
                    }
                }

                if (intent.getAction().equals(ACTION_FINISH_MH02_LOGIN)) {
                    // Lets another screen close this one, for example after it has signed the user
                    // in itself.
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_LOGIN_GOOLGE_PLUS);
        MyUtils.registerReceiver(this, receiver, filter);
        IntentFilter filter_1 = new IntentFilter(ACTION_FILL_EMAIL_LOGIN);
        MyUtils.registerReceiver(this, receiver, filter_1);
        IntentFilter filter_2 = new IntentFilter(ACTION_FINISH_MH02_LOGIN);
        MyUtils.registerReceiver(this, receiver, filter_2);
    }

    /**
     * The receiver is unregistered only when one was created, which registerReceiver always does
     * in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * A null account shows the indicator and hides it again straight away. With an account, the
     * fields are filled from it, the Google id is stored, and the server call goes through
     * execute, so it runs on the default serial executor behind any running LoginTask. After the
     * response Google is signed out and loginSuccess decides what happens next.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (!isFinishing()) {
            txtSigning.setVisibility(View.VISIBLE);
            if (account != null) {
                email = account.getEmail();
                username = account.getDisplayName();
                googlePlusId = account.getId();
                birthday = "";
                gender = "";
                try {
                    // getPhotoUrl can return null, in which case toString throws and the photo is
                    // set to an empty string.
                    personPhoto = account.getPhotoUrl().toString();
                } catch (Exception e) {
                    personPhoto = "";
                    e.printStackTrace();
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("ID_GOOGLE_PLUS", googlePlusId);
                editor.commit();
                // Send to Server
                new AsyncTask<Void, Void, ReturnResult>() {
                    @Override
                    protected ReturnResult doInBackground(Void... args) {
                        return services.SignInViaGooglePlus(googlePlusId, email, username, birthday, gender);
                    }
                    @Override
                    protected void onPostExecute(ReturnResult returnResult) {
                        // Deselect Google
                        onSignOutClicked();
                        loginSuccess(returnResult);
                        txtSigning.setVisibility(View.INVISIBLE);
                    }
                }.execute();
            } else {
                txtSigning.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void onSignOutClicked() {
        mGoogleApiClient.signOut();
    }

    /**
     * Any account Google still remembers is signed out, so the chooser appears on the next tap;
     * updateUI(null) only toggles the indicator off.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // Google Plus
        if (account != null) {
            onSignOutClicked();
            updateUI(null);
        }
    }

    /**
     * Signs out of Google and closes the progress dialog whenever the screen leaves view.
     */
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.signOut();
        dismissDialog();
    }

    private void connect() {
    }

    private void restartActivity() {
    }

    /**
     * Every result is passed to the Facebook callback manager, which handles only its own
     * requests; the Google result is read only under RC_SIGN_IN.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // To Facebook
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private Spinner spinnerLang;

    /**
     * Applies the stored language index, 0 when none is stored, before the layout is inflated.
     */
    private void initLanguageFirst() {
        int language = sp.getInt("LANGUAGE", 0);
        setLanguage(language);
    }

    /**
     * The stored index is selected before the listener is attached; if the spinner later reports
     * that same selection, the same index is written back and setLanguage finds the locale already
     * matching.
     */
    private void initLanguageSecond() {
        spinnerLang = findViewById(R.id.spinner2);
        int language = sp.getInt("LANGUAGE", 0);
        spinnerLang.setSelection(language);
        spinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("LANGUAGE", position);
                editor.commit();
                setLanguage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Index 1 selects English; every other index, including 0, selects "vi". The configuration is
     * changed only when its current language differs: with "en" active and index 0, the default
     * locale and the resources switch to "vi", while a second call with index 0 changes nothing.
     */
    private void setLanguage(int position) {

        String languageToLoad = "";
        if (position == 1) {
            languageToLoad = Locale.ENGLISH.getLanguage();
        } else {
            languageToLoad = "vi";
        }

        Resources resources = getBaseContext().getResources();
        Configuration conf = resources.getConfiguration();

        if (!TextUtils.isEmpty(languageToLoad) && !conf.locale.getLanguage().equals(languageToLoad)) {
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            conf.locale = locale;
            resources.updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        }
    }
}
