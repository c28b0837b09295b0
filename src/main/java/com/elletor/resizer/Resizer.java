/*
 * Decodes an image file small enough that its longer side is at most the target length, then has
 * FileUtils write it in the chosen format and quality and returns the written file. The setters
 * each store one setting and return the same instance, so calls can be chained. Call all of them
 * before getResizedFile, which reads every field. Shrinking happens in two stages: a power-of-two
 * sample size while decoding, then an exact scale of what remains.
 */
package com.elletor.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/**
 * Writes a copy of an image whose longer side is at most the target length, compressed in the
 * chosen format and quality; smaller images keep their size.
 */
public class Resizer {
    /**
     * Limit in pixels for the longer side; images already within it keep their decoded size.
     */
    private int targetLength;
    private int quality;
    private Bitmap.CompressFormat compressFormat;
    private String outputFilename;
    private String outputDirPath;
    private File sourceImage;

    public Resizer(Context context) {
    }

    public Resizer setTargetLength(int targetLength) {
        this.targetLength = targetLength;
        return this;
    }

    public Resizer setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * @param outputFormat a Bitmap.CompressFormat name, e.g. "JPEG"
     */
    public Resizer setOutputFormat(String outputFormat) {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a constant, and
        // NullPointerException for null.
        compressFormat = Bitmap.CompressFormat.valueOf(outputFormat);
        return this;
    }

    public Resizer setOutputFilename(String outputFilename) {
        this.outputFilename = outputFilename;
        return this;
    }

    public Resizer setOutputDirPath(String outputDirPath) {
        this.outputDirPath = outputDirPath;
        return this;
    }

    public Resizer setSourceImage(File sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public File getResizedFile() throws IOException {
        String path = FileUtils.getOutputFilePath(compressFormat, outputDirPath, outputFilename, sourceImage);
        FileUtils.writeBitmapToFile(getResizedBitmap(), compressFormat, quality, path);
        return new File(path);
    }

    private Bitmap getResizedBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceImage.getAbsolutePath(), options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving would still reach the target: for 4000 px
        // and a target of 1000 it goes 1, 2, 4 and stops, since 8 would give 500.
        while (longest / (options.inSampleSize * 2) >= targetLength) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(sourceImage.getAbsolutePath(), options);
        // BitmapFactory returns null when the file cannot be decoded as an image.
        if (bitmap == null) {
            return null;
        }
        // Sampling only gets near the target, so the decoded size is scaled exactly: for 3000 px
        // and a target of 1000, sampling yields 1500, the ratio is 0.667 and the result is 1000. A
        // ratio of 1 or more keeps the bitmap as decoded.
        float ratio = (float) targetLength / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (ratio >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }
}
