/*
 * Shows and edits the signed-in user's profile, which is loaded from the cached UserModel file. On
 * confirm, UpdateUserTask sends the name, gender, birthday and phone to the web service and writes
 * the returned model back to the file. A new avatar comes from the camera or the gallery through
 * onActivityResult, is rotated if needed, and is stored under the "AVATAR" preference.
 * UpdateAvatarTask then uploads that file to an Azure blob through a SAS link and registers the
 * blob path with the server. mCurrentPhotoPath carries the photo location from the camera launch
 * to its result and is kept across recreation, and a receiver for ACTION_FINISH lets other
 * components close the screen.
 */
package fensatec.myxteam.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.FileProvider;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.StorageUri;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import fensatec.myxteam.database.sqlite.Database;
import fensatec.myxteam.font.RobotoButton;
import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserPlanModel;
import fensatec.myxteam.payment.WebViewByCode;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MH15_User_Detail_Activity extends Activity implements OnClickListener {
	/**
	 * Broadcast action that closes this screen; the receiver for it is registered at the end of
	 * onCreate and removed in onDestroy.
	 */
	public final static String ACTION_FINISH = "FinishMH15UserDetail";
	/**
	 * Reassigned on every onCreate; on any SDK newer than Gingerbread the private handle is
	 * replaced by a multi-process one.
	 */
	public static SharedPreferences savedValues;
	private Activity context = MH15_User_Detail_Activity.this;
	private ImageView imgAvatar, imgBack, imgOK;
	private RobotoEditText edit1, edit2, edit3, edit4, edit5;
	private RobotoTextView txt1, txt2, txt3, txt4;
	private RobotoButton btn1, btn2;
	private AppCompatButton btn3;
	private DatePickerDialog.OnDateSetListener mDateSetListener;
	/**
	 * Date shown when the picker opens, seeded with today in onCreate and overwritten by each
	 * pick; mMonth is zero-based, as Calendar and DatePicker supply it.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * gender, birthday, sdt and username are snapshots taken in onClick and read by UpdateUserTask
	 * on a background thread; oldString lets a cancelled picker restore the birthday text; oldName
	 * is the name before an update, used to detect a rename.
	 */
	private String oldString, gender = "", birthday = "", sdt = "", username = "", oldName;
	private Spinner spinner;
	private SharedPreferences sp;
	private Database db;
	private WebServices services;
	/**
	 * Task references let a tap be ignored while an upload is still running; an AsyncTask instance
	 * can execute only once, so a new one is built when none exists or the last has FINISHED.
	 */
	private UpdateUserTask updateTask;
	private UpdateAvatarTask avatarTask;
	private Dialog dialog;
	private UserModel user;

	private Realm realm;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver stays null when onCreate returned early for lack of a cached user, because
		// registerReceiver never ran.
		if (receiver != null)
			unregisterReceiver(receiver);
		realm.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path after recreation, because onActivityResult reads this
		// field to find the captured photo.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		}
		realm = Realm.getDefaultInstance();
		setContentView(R.layout.mh15_user_detail);
		services = new WebServices(context);
		db = new Database(MH15_User_Detail_Activity.this);
		oldString = "";// Save old date
		dialog = null;
		oldName = "";
		// Keep the soft keyboard hidden by default
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		sp = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		final String PREF_KEY = getString(R.string.preferences);
		savedValues = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
			savedValues = getSharedPreferences(PREF_KEY, Context.MODE_MULTI_PROCESS);
		// Get user info
		user = MyUtils.getUserModelFromFile(context);
		// Without a cached user there is nothing to show, so the screen closes before any view or
		// listener is set up.
		if (user == null) {
			finish();
			return;
		}
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgOK = (ImageView) findViewById(R.id.imgOK);
		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		btn1 = (RobotoButton) findViewById(R.id.btn1);
		btn2 = (RobotoButton) findViewById(R.id.btn2);
		btn3 = (AppCompatButton) findViewById(R.id.btn3);
		spinner = (Spinner) findViewById(R.id.spinner1);
		edit1 = (RobotoEditText) findViewById(R.id.edit1);
		edit2 = (RobotoEditText) findViewById(R.id.edit2);
		edit3 = (RobotoEditText) findViewById(R.id.edit3);
		edit4 = (RobotoEditText) findViewById(R.id.edit4);
		edit5 = (RobotoEditText) findViewById(R.id.edit5);
		// The cached mobile number wins; when it is empty the field is prefilled from
		// MyUtils.getPhoneNumber.
		if (user != null && !TextUtils.isEmpty(user.getMobile()))
			edit5.setText(user.getMobile());
		else
			edit5.setText(MyUtils.getPhoneNumber(context));

		txt1 = (RobotoTextView) findViewById(R.id.txt1);
		txt2 = (RobotoTextView) findViewById(R.id.txt2);
		txt3 = (RobotoTextView) findViewById(R.id.txt3);
		txt4 = (RobotoTextView) findViewById(R.id.txt4);
		if (user != null) {
			UserPlanModel userPlan = user.getUserPlan();
			if(userPlan != null){
				txt4.setText(userPlan.getCurrentPlanName());
			}
		}
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			String text = "<b>Version:</b> " + version;
			txt3.setText(Html.fromHtml(text));
		} catch (NameNotFoundException e) {
			txt3.setText("");
		}
		// Initialize listener
		imgBack.setOnClickListener(this);
		imgOK.setOnClickListener(this);
		imgAvatar.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		// Set text for edittext
		if (user != null) {
			edit1.setText(user.getEmail());
			edit2.setText(user.getUserName());
			// A server value such as "1990-05-21T00:00:00" becomes "21/05/1990", the same
			// day/month/year shape the date picker writes back.
			edit3.setText(MyUtils.parseDate(user.getBirthday(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy"));
			edit4.setText((user.getGender()));
			String createDate = "<b>" + getResources().getString(R.string.date_create) + ":</b> " + MyUtils.getDateFromServer2(user.getCreateDate());
			// The stored LAST_LOGIN value, or the current time when it is missing, is divided by
			// 1000 before MyUtils.parseDate formats it.
			String lastLogin = "<b>" + getResources().getString(R.string.date_lastest_login) + ":</b> " + MyUtils.parseDate(sp.getLong("LAST_LOGIN", MyUtils.getCurrentTime()) / 1000, "dd/MM/yyyy HH:mm");
			txt1.setText(Html.fromHtml(createDate));
			txt2.setText(Html.fromHtml(lastLogin));
			String Avatar = user.getAvatar().replace("\\", "");
			setAvatar(Avatar);
		}
		// Initialize list menu
		registerForContextMenu(edit4);
		// Set listener for edit4
		edit4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The gender field acts as a picker: only ACTION_UP opens the choose_gender menu,
				// so one tap opens it once. Returning true keeps the touch from focusing the
				// field.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					openContextMenu(edit4);
					return true;
				}
				return false;
			}
		});
		// Choose birthday
		edit3.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent motionEvent) {
				// A gesture delivers several touch events, and this guard stops each of them from
				// stacking a new dialog. Returning true consumes the touch so the keyboard never
				// opens.
				if (dialog == null || !dialog.isShowing()) {
					oldString = edit3.getText().toString();
					// mDateSetListener is assigned further down, but it is only read on a touch,
					// and by then onCreate has set it.
					dialog = new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							edit3.setText(oldString);
							dialogInterface.dismiss();
						}
					});
					dialog.show();
				}
				return true;
			}
		});
		// Create listener date set
		mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			// Zero-pads the day and the one-based month; for example, year 1990, monthOfYear 4 and
			// dayOfMonth 7 give "07/05/1990".
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				final String mDay2, mMonth2;
				if (mDay < 10)
					mDay2 = "0" + String.valueOf(mDay);
				else
					mDay2 = String.valueOf(mDay);
				if (mMonth + 1 < 10)
					mMonth2 = "0" + String.valueOf(mMonth + 1);
				else
					mMonth2 = String.valueOf(mMonth + 1);
				oldString = edit3.getText().toString();
				edit3.setText(new StringBuilder().append(mDay2).append("/").append(mMonth2).append("/").append(mYear).append(""));
			}
		};
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		MyUtils.hideKeyboard(context);
		// Restores the saved screen choice; every later selection is written back at once with
		// commit.
		spinner.setSelection(sp.getInt("SCREEN_DEFAULT", 0));
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Editor edt = sp.edit();
				edt.putInt("SCREEN_DEFAULT", pos);
				edt.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Registered only after the early return, which is why onDestroy checks receiver for null.
		registerReceiver();
	}

	/**
	 * Serves both the server URL from onCreate and the local file path from setPic; it does
	 * nothing when offline or when the path is empty, which leaves the current image in place.
	 */
	private void setAvatar(String Avatar) {
		if (MyUtils.checkInternetConnection(context)) {
			int size = getResources().getDimensionPixelSize(R.dimen.inbox_image_height);
			if (!TextUtils.isEmpty(Avatar)) {
				GlideUtils.Companion.loadImage(imgAvatar, Avatar, size, true, R.drawable.ic_user_2, true, false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.imgOK:
			MyUtils.hideKeyboard(context);
			if (MyUtils.checkInternetConnection(context)) {
				// Validation order is: name required, then phone required and matching
				// Patterns.PHONE; the update starts only if every check passes, and offline shows
				// showThongBao instead.
				gender = edit4.getText().toString().trim();
				birthday = edit3.getText().toString().trim();
				sdt = edit5.getText().toString().trim();
				username = edit2.getText().toString().trim();
				if (TextUtils.isEmpty(username)) {
					MyUtils.showToast(context, R.string.username_empty);
					edit2.requestFocus();
					return;
				}
				if (!TextUtils.isEmpty(sdt)) {
					if (!android.util.Patterns.PHONE.matcher(sdt).matches()) {
						MyUtils.showToast(context, R.string.number_phone_invalid);
						edit5.requestFocus();
						return;
					}
					if (TextUtils.isEmpty(username) && TextUtils.isEmpty(birthday) && TextUtils.isEmpty(gender) && TextUtils.isEmpty(sdt)) {
						Toast.makeText(context, getResources().getString(R.string.vui_long_nhap_day_du_thong_tin), Toast.LENGTH_SHORT).show();
						return;
					}
					// Same single-run guard as updateAvatar, so repeated taps during a request
					// start nothing.
					if (updateTask == null) {
						updateTask = new UpdateUserTask();
						updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (updateTask.getStatus() == Status.FINISHED) {
						updateTask = new UpdateUserTask();
						updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					MyUtils.showToast(context, R.string.please_input_number_phone);
					edit5.requestFocus();
					return;
				}
			} else
				MyUtils.showThongBao(context);
			break;
		case R.id.imgAvatar:
			createDialogChangeAvatar().show();
			break;
		case R.id.btn1:
			startActivity(new Intent(context, MH16_Change_Password_Activity.class));
			break;
		case R.id.btn2:
			createDialog().show();
			break;
		case R.id.btn3:
			if (user != null) {
				// Opens WebViewByCode with the user's id in the USER_ID extra.
				Intent intent = new Intent(context, WebViewByCode.class);
				intent.putExtra("USER_ID", user.getUserId());
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Logout confirmation: OK broadcasts ACTION_LOGOUT_MYXTEAM and closes the screen only when
	 * online; offline it shows showThongBao and the screen stays open.
	 */
	private Dialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.notify));
		builder.setMessage(context.getResources().getString(R.string.logout_notify));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int whichButton) {
				if (MyUtils.checkInternetConnection(context)) {
					context.sendBroadcast(new Intent("ACTION_LOGOUT_MYXTEAM"));
					context.finish();
				} else
					MyUtils.showThongBao(context);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.choose_gender, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Writes the localized man or woman string into edit4, and that text is what onClick later
		// sends as gender.
		switch (item.getItemId()) {
		case R.id.man:
			edit4.setText(getResources().getString(R.string.man));
			return true;
		case R.id.woman:
			edit4.setText(getResources().getString(R.string.woman));
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Starts the avatar upload unless a previous UpdateAvatarTask is still pending or running.
	 */
	private void updateAvatar() {
		if (avatarTask == null) {
			avatarTask = new UpdateAvatarTask();
			avatarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (avatarTask.getStatus() == Status.FINISHED) {
			avatarTask = new UpdateAvatarTask();
			avatarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	// Dialog change avatar
	private Dialog createDialogChangeAvatar() {
		// Positive button takes a photo, neutral button picks from the gallery; both come back
		// through onActivityResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.change_avatar));
		builder.setPositiveButton(getResources().getString(R.string.take_new_image), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				takePictureIntent();
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(getResources().getString(R.string.pick_image_from_gallery), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pickImage(imgAvatar);
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	// Camera
	private static final int REQUEST_CODE_TAKE_PICTURE = 1;
	private static final int REQUEST_CODE_PICK_PICTURE = 2;
	/**
	 * Path of the avatar being set: assigned by createImageFile before the camera opens or by the
	 * gallery query, then replaced by the saved file when MyUtils.saveBitmap runs after a
	 * rotation.
	 */
	String mCurrentPhotoPath;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	private void takePictureIntent() {
		// Runs only when some app handles ACTION_IMAGE_CAPTURE; if the file cannot be prepared,
		// nothing is launched and nothing is shown.
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (intent.resolveActivity(getPackageManager()) != null) {
				File photoFile = null;
				try {
					photoFile = createImageFile();
				} catch (IOException e) {
				}
				// Continue only if the File was successfully created
				if (photoFile != null) {
					// The camera gets a FileProvider content URI in EXTRA_OUTPUT, so it writes the
					// full image to photoFile; the authority string must match a provider the app
					// declares.
					Uri photoURI = FileProvider.getUriForFile(this, "fensatec.teamwork.provider", photoFile);

					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// Name pattern is "JPEG_<yyyyMMdd_HHmmss>_.jpg" in the public Pictures directory; the
		// timestamp resolves to seconds.
		String imageFileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "JPEG_" + timeStamp + "_" + ".jpg";
		File image = null;
		try {
			// Only the path is computed here; constructing a File does not create anything on
			// disk, and the camera app writes the file.
			image = new File(imageFileName);

			mCurrentPhotoPath = image.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	public void pickImage(View view) {
		Intent getContentIntent = new Intent(Intent.ACTION_PICK);
		getContentIntent.setType("image/*");
		if (getContentIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(getContentIntent, REQUEST_CODE_PICK_PICTURE);
		} else {
			MyUtils.showToast(context, R.string.not_found_picker_app);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: the picked URI is resolved to a file path through the MediaStore DATA
		// column, and only the first row is read. A null cursor ends the flow silently.
		if (requestCode == REQUEST_CODE_PICK_PICTURE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri selectedImageUri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					mCurrentPhotoPath = cursor.getString(columnIndex);
					cursor.close();
					int rotation = MyUtils.getRotationForImage(mCurrentPhotoPath);
					// Check rotation
					if (rotation != 0) {
						int sizeLarge = getResources().getDimensionPixelSize(R.dimen.avatar_size_large);
						Bitmap bitmap = MyUtils.handleCameraPhotoCamera(mCurrentPhotoPath, rotation, sizeLarge, sizeLarge, false);
						mCurrentPhotoPath = MyUtils.saveBitmap(bitmap, mCurrentPhotoPath);
					}
					// Set avatar
					setPic(mCurrentPhotoPath);
				}
			}
		} else if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
			// Relies on mCurrentPhotoPath set in createImageFile, or restored from the saved state
			// if the activity was recreated while the camera was open.
			int rotation = MyUtils.getRotationForImage(mCurrentPhotoPath);
			// Check rotation
			if (rotation != 0) {
				int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_large);
				Bitmap bitmap = MyUtils.handleCameraPhotoCamera(mCurrentPhotoPath, rotation, size, size, true);
				mCurrentPhotoPath = MyUtils.saveBitmap(bitmap, mCurrentPhotoPath);
			}
			// Set avatar
			setPic(mCurrentPhotoPath);
		}
	}

	/**
	 * Shows the new image, saves its path, then starts the upload; commit is synchronous, so
	 * UpdateAvatarTask already sees the new AVATAR value when it reads it in the background.
	 */
	private void setPic(String mCurrentPhotoPath) {
		setAvatar(mCurrentPhotoPath);
		// Save path of avatar
		Editor edt = sp.edit();
		edt.putString("AVATAR", mCurrentPhotoPath);
		edt.commit();
		// Update avatar
		updateAvatar();
	}

	// Update Server
	private class UpdateUserTask extends AsyncTask<Void, Void, ReturnResult> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(context, "", "");
			// Captured on the UI thread from the user loaded in onCreate, before the request
			// leaves.
			oldName = user.getUserName();
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			ReturnResult result = services.UpdateUserProfile(username, gender, birthday, sdt, "");
			return result;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			// Once the activity is finishing, the result is dropped without dismissing the dialog
			// or showing a toast.
			if (isFinishing())
				return;
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			if (result != null) {
				// Error code 0 means success: the returned model replaces the cached file, and
				// ACTION_CHANGE_AVATAR_AND_NAME is broadcast only when the name changed, compared
				// ignoring case.
				if (result.getErrorCode() == 0) {
					Toast.makeText(context, getResources().getString(R.string.account_updated), Toast.LENGTH_SHORT).show();
					UserModel userModel = ((UserModel) result.getData());
					MyUtils.writeUserModelToFile(userModel, context);
					if (!userModel.getUserName().equalsIgnoreCase(oldName)) {
						oldName = userModel.getUserName();
						Intent intent = new Intent("ACTION_CHANGE_AVATAR_AND_NAME");
						sendBroadcast(intent);
					}
				}else
					Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
		}
	}

	// Update avatar
	private class UpdateAvatarTask extends AsyncTask<Void, Void, ReturnResult> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(context, "", "");
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			// Re-reads the cached user and the AVATAR path on the background thread; if either is
			// missing it returns null, and no message appears.
			UserModel user = MyUtils.getUserModelFromFile(context);
			String Avatar = sp.getString("AVATAR", "");
			if (!TextUtils.isEmpty(Avatar) && user != null) {
				// Create name file
				String fileName = Avatar.substring(Avatar.lastIndexOf('/') + 1);
				String name = MyUtils.getUnsignedString(fileName).replace(" ", "_");
				String serverfileName = MyUtils.azureCreateAttachLinkAvatar(name);
				// The server stores this relative "avatar/<name>" path through UpdateAvatarLink,
				// not the SAS URL.
				String URL_SAS = "avatar/" + serverfileName;
				ReturnResult result = services.GetAzureBlobSAS(serverfileName, 3);
				if (result != null) {
					String SasLink = (String) result.getData();
					// Check URL_SAS
					if (!TextUtils.isEmpty(SasLink)) {
						Log.d("TAG", "SAS_LINK received");
						try {
							// The SAS link is used directly as the blob address, so the upload
							// needs no account key. The byte count comes from file.length(), and
							// the content type is pushed afterwards with uploadProperties.
							CloudBlockBlob blob = new CloudBlockBlob(new StorageUri(URI.create(SasLink)));
							blob.openOutputStream();
							File file = new File(Avatar);
							blob.upload(new FileInputStream(file), file.length());
							blob.getProperties().setContentType("image/jpeg");
							blob.uploadProperties();
							ReturnResult result1 = services.UpdateAvatarLink(URL_SAS);
							// On success the cached user is replaced with the returned model.
							// result1 is returned either way, so a server error still reaches the
							// toast in onPostExecute.
							if (result1 != null && result1.getErrorCode() == 0) {
								MyUtils.writeUserModelToFile(((UserModel) result1.getData()), context);
							}
							return result1;
						} catch (StorageException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final ReturnResult result) {
			super.onPostExecute(result);
			// The isDestroyed check keeps the dialog from being dismissed after the activity is
			// gone; the reference is cleared in every case.
			if (!isDestroyed() && dialog != null && dialog.isShowing())
				dialog.dismiss();
			dialog = null;
			if (result != null) {
				if (result.getErrorCode() == 0) {
					Toast.makeText(context, getResources().getString(R.string.avatar_updated), Toast.LENGTH_SHORT).show();
					// Update info user
					Intent intent = new Intent("ACTION_CHANGE_AVATAR_AND_NAME");
					sendBroadcast(intent);
				} else
					Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private BroadcastReceiver receiver;

	/**
	 * The receiver reacts only to ACTION_FINISH, and MyUtils.registerReceiver registers it with a
	 * filter for that single action.
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ACTION_FINISH)) {
					finish();
				}
			}
		};
		MyUtils.registerReceiver(this, receiver, new IntentFilter(ACTION_FINISH));
	}
}
