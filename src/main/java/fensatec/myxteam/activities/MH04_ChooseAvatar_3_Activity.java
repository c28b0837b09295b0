/*
 * Shows an image file in a square CropImageView. On confirm it overwrites the same file with the
 * cropped result. It then announces the path with an ACTION_SET_IMAGE broadcast restricted to this
 * app's package, which MH04_ChooseAvatar_1_Activity listens for. Closing with imgClose finishes
 * without writing or broadcasting anything.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;

import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.io.File;
import java.io.FileOutputStream;

public class MH04_ChooseAvatar_3_Activity extends Activity {

	private ImageView imgClose;
	private ImageView imgOK;
	private CropImageView cropImageView;

	private WebServices services;
	private Activity context = this;
    private String imagePath = "";

	private static final int ROTATE_NINETY_DEGREES = 90;
    /**
     * Passing equal values for width and height locks the crop frame to a square.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mh11_choose_project);

		services = new WebServices(this);
		setContentView(R.layout.mh04_choose_avatar_3);

		imgClose = (ImageView) findViewById(R.id.imgClose);
		imgOK = (ImageView) findViewById(R.id.imgOK);

		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);

		imgClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        imgOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The crop is written back over the original file, so the path sent in the
                // broadcast is unchanged but now points to the cropped image.
                Bitmap cropedBitmap = cropImageView.getCroppedImage();
                saveBitmap(cropedBitmap, imagePath);

                // Send to previous activity string path of image
                Intent intent = new Intent(MH04_ChooseAvatar_1_Activity.ACTION_SET_IMAGE);
                intent.putExtra("AVATAR", imagePath);
                // Setting the package limits delivery of the broadcast to receivers in this app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
            }
        });

        // Get data
        Bundle extras = getIntent().getExtras();
        // The path comes from the "AVATAR" extra set by MH04_ChooseAvatar_1_Activity; it is
        // decoded at full size for cropping.
        if (extras != null ) {
            imagePath = extras.getString("AVATAR");
            if(imagePath != null){
                setPic(imagePath);
            }
        }

	}

	// Load picture into the crop view
	private void setPic(String filePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        cropImageView.setImageBitmap(bitmap);
	}

    /**
     * Deletes any existing file at the path and writes the bitmap there as a JPEG at quality 90.
     * Any exception is printed and swallowed, so the caller goes on to broadcast either way.
     */
    private void saveBitmap(Bitmap b, String path){
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }
        try{
            FileOutputStream stream = new FileOutputStream(file);

            b.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
