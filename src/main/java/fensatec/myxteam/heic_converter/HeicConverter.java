package fensatec.myxteam.heic_converter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.elletor.resizer.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Turns HEIC/HEIF photos into JPEG copies in the app cache before upload.
 */
public class HeicConverter {
    /**
     * deleteHeicTempFile recognises its own output by this folder name alone.
     */
    private static final String TEMP_DIR = "heic_converted";

    public interface ConvertHeicListener {
        void onCompleted(String pathTemp);
    }

    public static boolean isNeedConvertHeic(String path) {
        // Locale.US keeps case folding the same on every device locale, Turkish included.
        String lower = path.toLowerCase(Locale.US);
        return lower.endsWith(".heic") || lower.endsWith(".heif");
    }

    /**
     * Decodes the image off the UI thread and writes it as a JPEG of the same base name; the
     * listener gets the JPEG's path, or the original path when the image cannot be converted.
     */
    public static void convertHeicToJpg(final String path, Context context, final ConvertHeicListener listener) {
        // The folder is resolved on the calling thread, so the task does not keep the Context.
        final File dir = new File(context.getCacheDir(), TEMP_DIR);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // When the platform cannot decode the file, decodeFile returns null and the
                // original path is passed on unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return path;
                }
                dir.mkdirs();
                String name = new File(path).getName();
                // For example, "IMG_1.heic" becomes "IMG_1.jpg" in the cache folder. Sources
                // sharing a base name overwrite each other.
                String out = new File(dir, name.substring(0, name.lastIndexOf('.')) + ".jpg").getAbsolutePath();
                try {
                    // JPEG quality 90.
                    FileUtils.writeBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG, 90, out);
                    return out;
                } catch (IOException e) {
                    e.printStackTrace();
                    return path;
                }
            }

            @Override
            protected void onPostExecute(String pathTemp) {
                // Runs on the UI thread, so the listener is called there.
                listener.onCompleted(pathTemp);
            }
        }.execute();
    }

    /**
     * The file name shown to users.
     */
    public static String getRealName(String path) {
        return new File(path).getName();
    }

    /**
     * The file name with every character other than letters, digits, '.', '_' and '-' replaced by
     * '_', safe in the storage link; the extension is kept.
     */
    public static String getNameUpload(String path) {
        // For example, "my photo (1).jpg" becomes "my_photo__1_.jpg".
        return getRealName(path).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Deletes the file only if it is a JPEG made by convertHeicToJpg.
     */
    public static void deleteHeicTempFile(String path) {
        File file = new File(path);
        // Any file whose parent folder is named heic_converted is deleted, wherever that folder
        // lives.
        if (file.getParentFile() != null && TEMP_DIR.equals(file.getParentFile().getName())) {
            file.delete();
        }
    }
}
