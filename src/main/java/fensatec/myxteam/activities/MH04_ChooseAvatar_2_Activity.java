/*
 * Lets the user supply an avatar, either by taking a photo or by picking one from the gallery, and
 * returns it to the activity that started it. A camera photo is written to a new file in the
 * public Pictures directory. Its path is returned in the "AVATAR" extra. A gallery pick returns
 * the picker's own result intent unchanged. mCurrentPhotoPath is kept across instance-state saves
 * because it is set before the camera starts and read only when the camera returns.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MH04_ChooseAvatar_2_Activity extends Activity {

    private Activity context = this;
    private Bitmap bitmap = null;
    private Button btnCancel;
    private Button btnPickFromGallery;
    private Button btnTakePicture;
    private ImageView imgTakePicture;

    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result.
     */
    private final static int REQUEST_CODE_TAKE_PICTURE = 1;
    private final static int REQUEST_CODE_PICK_PICTURE = 2;
    private WebServices services;
    String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can be recreated while the camera app is in front, and without this the
        // path to return would be lost.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        setContentView(R.layout.mh04_choose_avatar_2);

        services = new WebServices(this);
        imgTakePicture = (ImageView)findViewById(R.id.imgTakePicture);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnTakePicture = (Button)findViewById(R.id.btnTakePicture);
        btnPickFromGallery = (Button)findViewById(R.id.btnPickFromGallery);

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnTakePicture.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();

            }
        });

        imgTakePicture.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();

            }
        });

        btnPickFromGallery.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pickImage(v);
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Asks any app that handles ACTION_PICK for an image. The view argument is unused.
     */
    public void pickImage(View view) {
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
        pickImageIntent.setType("image/*");
        startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery result intent is passed through as-is, so the caller reads the picked image
        // from its data Uri.
        if (requestCode == REQUEST_CODE_PICK_PICTURE && resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("AVATAR", mCurrentPhotoPath);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Builds a File for a name like "JPEG_yyyyMMdd_HHmmss_.jpg" in the public Pictures directory
     * and records its absolute path in mCurrentPhotoPath. It does not create the file on disk.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File image = null;

        String path = android.os.Environment
                .getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_PICTURES)+"/"+imageFileName+".jpg";

        // Remember the path of the photo for the result
        try{
            File f = new File(path);
            mCurrentPhotoPath = f.getAbsolutePath();
            image = f;
        }catch(Exception e){
            e.printStackTrace();
        }


        return image;
    }


    private void dispatchTakePictureIntent() {
        // Runs only if some app can handle ACTION_IMAGE_CAPTURE; otherwise the tap does nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app gets a FileProvider content Uri for the target file instead of a
                // raw path, and writes the full-size photo there.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "fensatec.teamwork.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
            }
        }
    }

}
