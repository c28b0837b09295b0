/*
 * Registers a new account: it checks the typed name, email, phone and password fields, then runs a
 * background request to create the account. On success it saves the returned user, broadcasts
 * ACTION_FINISH_MH02_LOGIN and opens MH02_Login_Activity with the new email and password. The
 * radio buttons choose a role code that goes into jobSelected and is sent with the request. A
 * Google API client and a Facebook callback manager are also set up. The flags mShouldResolve and
 * mIsResolving let a failed Google connection start at most one sign-in resolution at a time. The
 * result of that resolution comes back through onActivityResult.
 */
package fensatec.myxteam.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserModelSecurity;
import fensatec.myxteam.provider.ProviderUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Receives Google API client connection callbacks itself, so onConnected and onConnectionFailed
 * below run for mGoogleApiClient.
 */
public class MH03_SignUp_Activity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private Activity context = this;
	private Button btnSignup;
	private  WebServices services;
	private  Tracker mTracker;
	private  JsonParser parser;
	private static Gson gson;
	private  TinyDB db;
	private static GsonBuilder gsonb;
	private  AppCompatEditText txtUserName;
	private  AppCompatEditText txtEmail;
	private  AppCompatEditText txtSDT;
	
	private  TextInputEditText txtPassword;
	private  TextInputEditText txtRetypePassword;
	/**
	 * The click handler fills these fields just before it starts SignupTask, and the task reads
	 * them on a background thread.
	 */
	private String userName = "";
	private String retype_password = "";
	private String sdt = "";
	
	private SignupTask signupTask;
	private String TAG = MH02_Login_Activity.class.getSimpleName();

	/* RequestCode for resolutions involving sign-in */
	private static final int RC_SIGN_IN = 100;

	/* Is there a ConnectionResult resolution in progress? */
	private boolean mIsResolving = false;

	/* Should we automatically resolve ConnectionResults when possible? */
	private boolean mShouldResolve = false;

	/* Client for accessing Google APIs */
	private GoogleApiClient mGoogleApiClient;

	private CallbackManager callbackManager;
	private LoginButton imgFacebook;
	private String email = "";
	private String password = "";
	private String googlePlusId = "";
	private String username = "";
	private String birthday = "";
	private String gender = "";
	private String personPhoto = "";
	private SharedPreferences sp;

	private RadioButton[] radios;
	/**
	 * Index i here matches index i in both role string arrays used by initGroupRadio, so each
	 * array needs at least four entries.
	 */
	private int[] radioIds = new int[] { R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4};

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 112;

	private SignInButton imgGooglePlus;

	/**
	 * Holds an entry from arr_roles_employee_upload, not the shown title, and is passed to
	 * CreateAccount as the role.
	 */
	private String jobSelected = "";
	private void sendScreenImageName() {
		String name = this.getClass().getSimpleName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
		gsonb = new GsonBuilder();
		gson = gsonb.create();
		parser = new JsonParser();
		db = new TinyDB(this);
		setContentView(R.layout.mh03_signup);
		services = new WebServices(this);

		// Private preferences file whose name comes from a string resource; the login-success
		// methods write LAST_LOGIN, IS_USER_LOGOUT and credential keys into it.
		sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);

		initTracker();

		initGroupRadio();

		txtUserName = (AppCompatEditText) findViewById(R.id.txtUserName);
		txtEmail = (AppCompatEditText) findViewById(R.id.txtEmail);
		txtSDT = (AppCompatEditText) findViewById(R.id.txtSDT);
		// Prefills the phone field from the device, and the user can still edit it before signing
		// up.
		txtSDT.setText(MyUtils.getPhoneNumber(context));
		txtPassword = (TextInputEditText) findViewById(R.id.txtPassword);
		txtRetypePassword = (TextInputEditText) findViewById(R.id.txtRetypePassword);
		btnSignup = (Button) findViewById(R.id.btnSignup);
		btnSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read and trimmed at click time, so input of only spaces becomes ""
				// and fails the required-field check below.
				userName = txtUserName.getText().toString().trim();
				email = txtEmail.getText().toString().trim();
				password = txtPassword.getText().toString().trim();
				retype_password = txtRetypePassword.getText().toString().trim();
				sdt = txtSDT.getText().toString().trim();
				// Checks run in order: all five fields non-empty, then the passwords match, then
				// the email format, then connectivity. Only the first failing check shows its
				// message.
				if(!userName.equals("") && !email.equals("") && !password.equals("") && !retype_password.equals("") && !sdt.equals("")){
					if(password.equals(retype_password)){
						// check email input
						if(MyUtils.isEmailAddress(email)){

							if (MyUtils.checkInternetConnection(context)) {
								// Starts a new task only when none exists or the previous one has
								// FINISHED, so repeated clicks while a request is pending are
								// ignored.
								if(signupTask ==null){
									signupTask = new SignupTask();
									signupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}else{
									if(signupTask.getStatus()== AsyncTask.Status.FINISHED){
										signupTask = new SignupTask();
										signupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}
							}
							else {
								// No connection, so no request is sent.
								MyUtils.showThongBao(context);
							}
						}else {
							MyUtils.showToast(context, R.string.email_invalid);
							txtEmail.requestFocus();
							txtEmail.selectAll();
						}
					}else{
						Toast.makeText(context, getResources().getString(R.string.signup_password_not_match), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, getResources().getString(R.string.vui_long_nhap_day_du_thong_tin), Toast.LENGTH_SHORT).show();
				}						
			}
		});


		// Initializing Facebook Integration
		callbackManager = CallbackManager.Factory.create();
		// Initializing Google Plus Integration
		imgGooglePlus = (SignInButton) findViewById(R.id.imgGooglePlus);
		imgFacebook = (LoginButton) findViewById(R.id.login_button);
		// Sets the permissions the Facebook login button requests.
		imgFacebook.setReadPermissions(Arrays.asList("public_profile, email, user_birthday"));
		// Build GoogleApiClient with access to basic profile
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).
						addApi(Plus.API).
						addScope(new Scope("profile")).
						build();
		// Click events on Google Plus Sign in button
		imgGooglePlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});


	}
    /**
     * Setting mShouldResolve before connect lets onConnectionFailed start a user-facing resolution
     * instead of silently ignoring the failure.
     */
    private void loginGPlus(){
        mShouldResolve = true;
        mGoogleApiClient.connect();
    }
    /**
     * Below API 23 it connects at once. From API 23 a missing GET_ACCOUNTS grant triggers a
     * runtime request, and connection then continues in onRequestPermissionsResult.
     */
    private void checkPermission(){
        if (Build.VERSION.SDK_INT >= 23) {
            int hasGetAccount = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
            if (hasGetAccount != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
        }else{
            loginGPlus();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty result array leaves everything unchanged; only a grant of the first
                // requested permission leads to loginGPlus.
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        loginGPlus();
                    }
                    else {
                        // Permission Denied
                        MyUtils.showToast(context, "GET_ACCOUNTS Denied");
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	/**
	 * Creates the account off the UI thread and handles the reply on the UI thread. A null result
	 * means the server gave no usable reply, and errorCode 0 means success.
	 */
	private class SignupTask extends AsyncTask<Void, Void, ReturnResult> {
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before doInBackground starts, and dismissed first thing in
			// onPostExecute.
			dialog = ProgressDialog.show(context, "", "");
			super.onPreExecute();
		}
		@Override
		protected ReturnResult doInBackground(Void... params) {
			// Runs on a pool thread and uses the field values captured by the last click.
			return services.CreateAccount(userName, email, password, sdt, jobSelected);
		}
		@Override
		protected void onPostExecute(ReturnResult returnObject) {
			dialog.dismiss();
			dialog = null;
			super.onPostExecute(returnObject);
			if(returnObject!=null){
				// Any non-zero code is treated as a server-side rejection, and its message is
				// shown in an alert.
				if(returnObject.getErrorCode()==0){
					UserModel userModel = (UserModel) returnObject.getData();

					if(userModel!=null){
						// Saves the returned user locally before leaving this screen, so the next
						// screen can read it.
						MyUtils.writeUserModelToFile(userModel, context);
					}

					Toast.makeText(context, getResources().getString(R.string.account_created), Toast.LENGTH_SHORT).show();
					// Broadcasts so a login screen that is already open can close, then opens a
					// fresh one prefilled with the returned email and password. If the reply has
					// no user, no extras are added.
					Intent intentFinish = new Intent("ACTION_FINISH_MH02_LOGIN");
					sendBroadcast(intentFinish);
					Intent intent = new Intent(context, MH02_Login_Activity.class);
					if(userModel!=null){
						intent.putExtra("EMAIL", userModel.getEmail());
						intent.putExtra("PASSWORD", userModel.getPassword());
					}
					startActivity(intent);
					finish();
				}else{
					MyUtils.showAlertDialog(context, returnObject.getErrorMessage());
				}
			}else{
				// Null reply: show the cannot-reach-server message and stay on this screen.
				Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
			}
		}
	} // END: SignupTask();
		
	
	/**
	 * Saves the user's credentials and ids to the security file, records the login time in both
	 * SharedPreferences and TinyDB, and writes the user model. It then opens MH25_Main_Activity,
	 * broadcasts the finish action and closes this screen.
	 */
	private void loginSuccess(UserModel user , Context context)
	{
		// write email-pass to the user security file
			UserModelSecurity userModelSecurity = new UserModelSecurity();
			userModelSecurity.setEmail(user.getEmail());
			userModelSecurity.setPassword(user.getPassword());
			userModelSecurity.setUserId(user.getUserId());
			userModelSecurity.setUserName(user.getUserName());
			userModelSecurity.setFaceBookId(user.getFaceBookId());
			userModelSecurity.setGooglePlusId(user.getGooglePlusId());
			MyUtils.writeUserModelSecurity_ToFile(userModelSecurity, context);
			
			// commit writes synchronously, so the flags are stored before the main activity
			// starts.
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("LAST_LOGIN", MyUtils.getCurrentTime());
			editor.putBoolean("IS_USER_LOGOUT", false);
			editor.commit();
			db.putLong("LAST_LOGIN", MyUtils.getCurrentTime());
			
		// If login is successful, the user details are written to disk
		boolean isWriteFileSuccess = MyUtils.writeUserModelToFile(user, context);
			
		// Call intent MainHome
		Intent intent = new Intent(context, MH25_Main_Activity.class);
		intent.putExtra("IS_NEED_CHECK_DEVICE_EXIST", false);
			
		startActivity(intent);
			
		// Broad cast to MH02_Login_Activity  to  finish activity
		Intent intentFinishActivity = new Intent("ACTION_FINISH_MH02_LOGIN");
		sendBroadcast(intentFinishActivity);
			
		finish();
	}
//************** GOOGLEPLUS **************************


	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected:" + bundle);
		// Once connected, later failures should no longer open a resolution screen on their own.
		mShouldResolve = false;
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed:" + connectionResult);
		// Resolves only when the user asked to sign in and no resolution is already showing, so a
		// burst of failures opens one screen.
		if (!mIsResolving && mShouldResolve) {
			if (connectionResult.hasResolution()) {
				try {
					// The outcome returns to onActivityResult under RC_SIGN_IN, which clears
					// mIsResolving and reconnects.
					connectionResult.startResolutionForResult(this, RC_SIGN_IN);
					mIsResolving = true;
				} catch (IntentSender.SendIntentException e) {
					Log.e(TAG, "Could not resolve ConnectionResult.", e);
					// If the resolution intent cannot be sent, the flag is reset and a plain
					// reconnect is tried instead.
					mIsResolving = false;
					mGoogleApiClient.connect();
				}
			} else {
				// Could not resolve the connection result, show the user an
				// error dialog.
				showErrorDialog(connectionResult);
			}
		}
	}
	private void showErrorDialog(ConnectionResult connectionResult) {
	}


	private void updateUI(boolean signedIn) {
	}
    private void onSignOutClicked() {

        // We only want to sign out if we're connected.
        if (mGoogleApiClient.isConnected()) {

            // Clear the default account in order to allow the user to potentially choose a
            // different account from the account chooser.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);

            // Disconnect from Google Play Services.
            mGoogleApiClient.disconnect();

        }
    }
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is passed to the Facebook callback manager first, whatever its request
		// code.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
		if (requestCode == RC_SIGN_IN) {
			// If the error resolution was not successful we should not resolve further.
			if (resultCode != RESULT_OK) {
				mShouldResolve = false;
			}

			mIsResolving = false;
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Sets the four role radio titles from one array. Each listener copies the matching upload
	 * code into jobSelected and unchecks the other buttons, so exactly one stays selected.
	 */
	private void initGroupRadio() {
		final String[] str_title = getResources().getStringArray(R.array.arr_roles_employee_view);
		final String[] arrStringUpload = getResources().getStringArray(R.array.arr_roles_employee_upload);
		radios = new RadioButton[radioIds.length];

		for (int i = 0; i < radioIds.length; i++) {
			radios[i] = (RadioButton) findViewById(radioIds[i]);

			radios[i].setText(str_title[i]);
			final int position = i;
			radios[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					if (isChecked) {
						jobSelected = arrStringUpload[position];
						// The inner i is separate from the outer loop's i; position is the index
						// captured for this button.
						for (int i = 0; i < radioIds.length; i++) {
							if (i != position) {
								radios[i].setChecked(false);
							}
						}
					}
				}
			});

		}
		// Selecting the third role by default fires its listener, so jobSelected already holds
		// arrStringUpload[2] before any click.
		radios[2].setChecked(true);
	}

	/**
	 * Handles a login reply: it shows the server message on a non-zero code and a
	 * cannot-reach-server message on null. On code 0 it saves the ids, credentials and user model
	 * and then moves to MH25_Main_Activity.
	 */
	private void loginSuccess(ReturnResult returnObject) {

		if (returnObject != null) {
			if (returnObject.getErrorCode() == 0) {
				Toast.makeText(context, getResources().getString(R.string.signin_success), Toast.LENGTH_SHORT).show();

				UserModel userModel = (UserModel) returnObject.getData();

				if(userModel!=null){
					long userId = userModel.getUserId();
					// encode Password
					String encodedPass = "";
					try {
						// URL-encodes the server's encrypted password before storing it. If
						// encoding throws, an empty string is stored.
						encodedPass = URLEncoder.encode(	userModel.getEncryptedPassword(), "UTF-8");
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					//	Save user id to setting
					SharedPreferences.Editor editor = sp.edit();
					editor.putLong("USER_ID", userId);
					editor.putString("USER_PASSWORD", encodedPass);
					editor.putString("ID_FACEBOOK", userModel.getFaceBookId());
					editor.putString("ID_GOOGLE_PLUS", userModel.getGooglePlusId());
					editor.commit();
				}




				// write email-pass to the user security file
				UserModelSecurity userModelSecurity = new UserModelSecurity();
				// Email and password come from this activity's fields, not from the returned
				// model, while the ids and name come from the model.
				userModelSecurity.setEmail(email);
				userModelSecurity.setPassword(password);
				userModelSecurity.setUserId(userModel.getUserId());
				userModelSecurity.setUserName(userModel.getUserName());
				userModelSecurity.setFaceBookId(userModel.getFaceBookId());
				userModelSecurity.setGooglePlusId(userModel.getGooglePlusId());
				MyUtils.writeUserModelSecurity_ToFile(userModelSecurity, context);

				// Also records the account through the content resolver, using the same email and
				// password plus the model's avatar and name.
				ProviderUtils.saveAccountProvider(email,
						password, userModel.getAvatar(),
						userModel.getUserName(), getContentResolver());

				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("LAST_LOGIN", MyUtils.getCurrentTime());
				editor.putBoolean("IS_USER_LOGOUT", false);
				editor.commit();
				db.putLong("LAST_LOGIN", MyUtils.getCurrentTime());

				// If login is successful, the user details are written to disk
				boolean isWriteFileSuccess = MyUtils.writeUserModelToFile(userModel, context);

				// Call intent MainHome
				if (isWriteFileSuccess) {

					Intent intent = new Intent(context, MH25_Main_Activity.class);
					intent.putExtra("IS_NEED_CHECK_DEVICE_EXIST", false);

					startActivity(intent);

					// Broad cast to MH02_Login_Activity  to  finish activity
					Intent intentFinishActivity = new Intent("ACTION_FINISH_MH02_LOGIN");

					sendBroadcast(intentFinishActivity);

					finish();
				}
			} else {
				Toast.makeText(context, returnObject.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
		}
	}
	private void initTracker() {
	}
}
