package fensatec.myxteam.sas;

import android.graphics.BitmapFactory;

/**
 * Width and height of an image file, read without decoding its pixels.
 */
public class ImageSize {
    private int width;
    private int height;

    /**
     * Returns null when the file cannot be read as an image.
     */
    public static ImageSize getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only bounds are decoded, so no bitmap is allocated even for a large image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // BitmapFactory leaves the bounds at -1 when the file is missing or not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        ImageSize size = new ImageSize();
        size.width = options.outWidth;
        size.height = options.outHeight;
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
