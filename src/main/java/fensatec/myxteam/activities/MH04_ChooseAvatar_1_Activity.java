/*
 * Collects the gender and birthday needed to finish signing up, plus an optional avatar image, and
 * sends them to the server. Tapping the picture opens MH04_ChooseAvatar_2_Activity for a result.
 * That activity returns either a camera file path or a gallery Uri, which is turned into a file
 * path and passed to MH04_ChooseAvatar_3_Activity for cropping. The crop step broadcasts
 * ACTION_SET_IMAGE back here, where setPic saves the path in shared preferences under "AVATAR" and
 * shows it. Completing signup runs UpdateUserTask first; only if that succeeds does
 * UpdateAvatarTask upload the saved path, after which ACTION_FILL_EMAIL_LOGIN is broadcast and the
 * activity finishes.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.Calendar;

@Deprecated
public class MH04_ChooseAvatar_1_Activity extends Activity implements OnClickListener {
    private Button btnCompleteSignup;
    private Activity context = MH04_ChooseAvatar_1_Activity.this;
    private Dialog dialog = null;
    private ImageView imgSkip;
    private ImageView imgTakePicture;
    private int mDay;
    /**
     * Called when the user confirms the date picker. It turns the zero-based month into a
     * one-based, two-digit field and writes the date to txtBirthday as day/month/year.
     */
    private OnDateSetListener mDateSetListener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picked values are kept in the fields so the next DatePickerDialog opens on the
            // last chosen date rather than today.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            String day = String.valueOf(mDay);
            String month = String.valueOf(mMonth + 1);
            // Adding the int 0 to a String concatenates, so it prefixes a "0" character. For
            // example, dayOfMonth 5 and monthOfYear 2 give "05" and "03".
            if (mDay < 10)
                day = 0 + day;
            if (mMonth + 1 < 10) {
                month = 0 + month;
            }
            txtBirthday.setText(day + "/" + month + "/" + mYear + "");
        }
    };
    private int mMonth;
    private int mYear;
    private EditText txtBirthday;
    private EditText txtGender;
    /**
     * At most one instance of each task runs at a time. A new one is created only when the field
     * is null or the previous task has FINISHED.
     */
    private UpdateUserTask updateTask;
    private UpdateAvatarTask avatarTask;
    private WebServices services;
    private SharedPreferences sp;
    /**
     * Matched in onActivityResult to recognise the reply from MH04_ChooseAvatar_2_Activity.
     */
    private final static int REQUEST_CODE = 1;
    private String gender = "";
    private String birthday = "";
    private Bitmap bitmap = null;
    /**
     * Action of the broadcast that MH04_ChooseAvatar_3_Activity sends with the cropped image path;
     * the receiver built in registerReceiver listens for it.
     */
    public final static String ACTION_SET_IMAGE = "ACTION_SET_IMAGE";
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh04_choose_avatar_1);

        services = new WebServices(this);
        sp = this.getSharedPreferences(this.getResources().getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);

        // The receiver stays registered for the whole life of the activity and is removed in
        // onDestroy.
        registerReceiver();

        imgSkip = (ImageView)findViewById(R.id.imgSkip);
        imgTakePicture = (ImageView)findViewById(R.id.imgTakePicture);
        txtGender = (EditText)findViewById(R.id.txtGender);
        txtBirthday = (EditText)findViewById(R.id.txtBirthday);
        btnCompleteSignup = (Button)findViewById(R.id.btnCompleteSignup);

        imgTakePicture.setOnClickListener(this);
        imgSkip.setOnClickListener(this);
        btnCompleteSignup.setOnClickListener(this);

        // Registering txtGender lets openContextMenu show the choose_gender menu for it;
        // onContextItemSelected fills in the result.
        registerForContextMenu(txtGender);

        // Returning true consumes every touch, so the field never gets keyboard input. Closing any
        // open menu first means the down and up events of one tap leave a single menu showing.
        txtGender.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeContextMenu();
                openContextMenu(txtGender);
                return true;
            }
        });

        txtBirthday.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap delivers several touch events, and this check keeps them from stacking
                // several date dialogs.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
                    dialog.show();
                }
                return true;
            }
        });
        // get the current date
        final Calendar c = Calendar.getInstance();
        // Seeds the picker with today's date until the user picks one.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.choose_gender, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.man:
                // The stored gender is the localized label text, which is later sent as-is to
                // UpdateUserProfile.
                txtGender.setText(getResources().getString(R.string.man));
                return true;
            case R.id.woman:
                txtGender.setText(getResources().getString(R.string.woman));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSkip:
                // Skipping the avatar still counts as a finished signup: listeners of
                // ACTION_FILL_EMAIL_LOGIN are notified and the screen closes without calling the
                // server.
                Intent intent = new Intent("ACTION_FILL_EMAIL_LOGIN");
                sendBroadcast(intent);
                MyUtils.showToast(context, R.string.account_created_invite_login);
                finish();
                break;
            case R.id.imgTakePicture:
                pickImage(imgTakePicture);
                break;
            case R.id.btnCompleteSignup:
                if(MyUtils.checkInternetConnection(context)){
                    // The trimmed values are stored in fields because UpdateUserTask reads gender
                    // and birthday from there on its background thread.
                    gender = txtGender.getText().toString().trim();
                    birthday = txtBirthday.getText().toString().trim();

                        if (gender.equals("") || birthday.equals("")) {
                            Toast.makeText(context, getResources().getString(R.string.vui_long_nhap_day_du_thong_tin),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                    // Taps while an update is still running are ignored.
                    if (updateTask == null) {
                        updateTask = new UpdateUserTask();
                        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (updateTask.getStatus() == AsyncTask.Status.FINISHED) {
                        updateTask = new UpdateUserTask();
                        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                else{
                    MyUtils.showThongBao(context);
                }



                break;
            default:
                break;
        }
    }

    /**
     * The view argument is unused; the result comes back in onActivityResult with REQUEST_CODE.
     */
    public void pickImage(View view){
        Intent intent = new Intent(context, MH04_ChooseAvatar_2_Activity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            String filepath = null;
            // A camera capture returns its file path in the "AVATAR" extra, while a gallery pick
            // returns only a content Uri in data.getData().
            Bundle extras = data.getExtras();
            if(extras != null){
                filepath = extras.getString("AVATAR");
            }
            // A camera path is saved and shown immediately. A gallery Uri is only resolved to a
            // file path here and is saved later, when the crop screen broadcasts it back.
            if(!TextUtils.isEmpty(filepath)){
                setPic(filepath);
            }
            else{
                filepath = getPath(data.getData());
            }
            // Either way, the file path is sent on to the crop screen, which overwrites that file
            // and reports the same path back through ACTION_SET_IMAGE.
            Intent intent = new Intent(context, MH04_ChooseAvatar_3_Activity.class);
            intent.putExtra("AVATAR", filepath);
            context.startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Resolves a MediaStore content Uri to a file path. It queries only the DATA column and reads
     * it from the first row.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    // Resize picture
    private void setPic(String filePath) {
        // Save path of avatar
        SharedPreferences.Editor ed = sp.edit();
        // UpdateAvatarTask later reads this key to find the file to upload, so the avatar sent is
        // the last path passed to setPic.
        ed.putString("AVATAR", filePath);
        ed.commit();
        // Target dimensions of the view
        int targetW = 100;
        int targetH = 100;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // The subsample factor is the smaller of the two ratios to the 100x100 target. For
        // example, a 400x300 photo gives min(4, 3) = 3. A photo under 100 pixels on a side gives
        // 0, which the decoder treats like 1, meaning no subsampling.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, bmOptions);

        // The image view is resized to the decoded bitmap's pixel size, so its on-screen size
        // follows the subsampled image.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        imgTakePicture.setLayoutParams(layoutParams);

        imgTakePicture.setImageBitmap(bitmap);
    }

    /**
     * Sends the profile update using the user name and mobile from the stored user model together
     * with the gender and birthday fields. On success it chains into the avatar upload.
     */
    private class UpdateUserTask extends AsyncTask<Void, Void, ReturnResult> {
        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            UserModel user = MyUtils.getUserModelFromFile(context);
            return services.UpdateUserProfile(user.getUserName(), gender, birthday, user.getMobile(), "");
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (result != null) {
                // An error code of 0 means success. The returned user model replaces the stored
                // one before the avatar upload starts.
                if (result.getErrorCode() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.account_created),
                            Toast.LENGTH_SHORT).show();
                    MyUtils.writeUserModelToFile((UserModel) result.getData(), context);
                    if (avatarTask == null) {
                        avatarTask = new UpdateAvatarTask();
                        avatarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (avatarTask.getStatus() == AsyncTask.Status.FINISHED) {
                        avatarTask = new UpdateAvatarTask();
                        avatarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                } else {

                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result is treated as a failure to reach the server.
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads the file whose path setPic saved, showing a progress dialog while it runs. On
     * success it stores the returned user model, broadcasts ACTION_FILL_EMAIL_LOGIN and closes the
     * screen.
     */
    private class UpdateAvatarTask extends AsyncTask<Void, Void, ReturnResult> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", "");
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            UserModel user = MyUtils.getUserModelFromFile(context);
            String filePath = sp.getString("AVATAR", "");
            // With no saved path, nothing is uploaded and null is returned, which onPostExecute
            // reports with the avatar_not_update message.
            if (!filePath.equals("")) {
                return services.UpdateAvatar(filePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // Dismissed first, so the progress dialog closes on both the success and the failure
            // paths.
            dialog.dismiss();
            dialog = null;
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.account_created_invite_login), Toast.LENGTH_SHORT)
                            .show();
                    UserModel user = (UserModel) result.getData();
                    MyUtils.writeUserModelToFile(user, context);

                    Intent intent = new Intent("ACTION_FILL_EMAIL_LOGIN");
                    MH04_ChooseAvatar_1_Activity.this.sendBroadcast(intent);
                    finish();
                } else {
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.avatar_not_update), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void registerReceiver(){
        // Broadcasts arrive on the main thread, so setPic can update imgTakePicture directly.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String filePath = intent.getExtras().getString("AVATAR");
                MH04_ChooseAvatar_1_Activity.this.setPic(filePath);
            }
        };

        IntentFilter filter = new IntentFilter(ACTION_SET_IMAGE);
        MyUtils.registerReceiver(this, receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }
}
