/*
 * Asks for the image-read permission suited to the API level, then queries MediaStore for image
 * file paths, newest first. The results go into a list shared with the grid adapter. Taps flip an
 * item's selected flag and redraw the grid. OK returns the ticked paths in list order, while back,
 * or a refused permission, finishes with no result set.
 */
package fensatec.myxteam.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.teamwork.R;

import java.util.ArrayList;

/**
 * Answers Action.ACTION_MULTIPLE_PICK: lists the device's images, lets several be ticked and
 * returns their paths as the string array extra "all_path".
 */
public class CustomGalleryActivity extends Activity {
	/**
	 * Filled only by loadImages and shared by the adapter and the click listeners. Its positions
	 * match the grid positions.
	 */
	private ArrayList<CustomGallery> images = new ArrayList<>();
	private GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_gallery);

		GridView grid = (GridView) findViewById(R.id.listView1);
		adapter = new GalleryAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps toggle, so tapping twice deselects the item.
				images.get(position).isSeleted = !images.get(position).isSeleted;
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.txtOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> paths = new ArrayList<>();
				for (CustomGallery image : images) {
					if (image.isSeleted) paths.add(image.sdcardPath);
				}
				// With nothing ticked this is an empty array, still returned with RESULT_OK.
				Intent data = new Intent().putExtra("all_path", paths.toArray(new String[0]));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// From API 33 on, images need READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		} else {
			requestPermissions(new String[]{permission}, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as when the request is interrupted, is treated as a refusal. The
		// activity then finishes without setting a result.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		} else {
			finish();
		}
	}

	private void loadImages() {
		// Only the file-path column is read, so column 0 below is that path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = cursor.getString(0);
				images.add(item);
			}
			cursor.close();
		}
		// Runs even when the query returned null, leaving the grid empty.
		adapter.notifyDataSetChanged();
	}

	private class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the ID, since items have no ID of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when offered, so the image and the tick are always set again
			// below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.custom_gallery_item, parent, false);
			}
			CustomGallery item = images.get(position);
			GlideUtils.Companion.loadImage((ImageView) convertView.findViewById(R.id.img1), item.sdcardPath, 0,
					false, R.drawable.no_media, true, false);
			// The tick overlay is shown only for selected items.
			convertView.findViewById(R.id.img2).setVisibility(item.isSeleted ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
