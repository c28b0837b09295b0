/*
 * Builds an output path for a compressed bitmap and writes a bitmap to a file in a chosen
 * compression format. The extension in the path from getOutputFilePath matches the written bytes
 * only when the same CompressFormat is passed to writeBitmapToFile.
 */
package com.elletor.resizer;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class FileUtils {

    public static String getOutputFilePath(Bitmap.CompressFormat compressFormat, String outputDirPath,
            String outputFilename, File sourceImage) {
        final String imageFilename = sourceImage.getName();
        // Locale.US keeps the lowercasing independent of the device locale, so JPEG gives ".jpg",
        // PNG ".png" and WEBP ".webp".
        final String extension =
                "." + compressFormat.name().toLowerCase(Locale.US).replace("jpeg", "jpg");

        final String outputFileName;
        if (outputFilename == null) {
            // Only the last extension is replaced, so "photo.tar.png" with JPEG gives
            // "photo.tar.jpg", and a dotless "scan" becomes "scan.jpg".
            int dotIndex = imageFilename.lastIndexOf('.');
            if (dotIndex == -1) {
                outputFileName = imageFilename + extension;
            } else {
                outputFileName = imageFilename.substring(0, dotIndex) + extension;
            }
        } else {
            // A supplied name is not stripped, so "out.png" with JPEG becomes "out.png.jpg".
            outputFileName = outputFilename + extension;
        }

        return outputDirPath + File.separator + outputFileName;
    }

    public static void writeBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat compressFormat,
            int compressQuality, String filePath) throws IOException {
        // A null bitmap returns without creating or truncating any file.
        if (bitmap == null) {
            return;
        }

        FileOutputStream out = null;
        try {
            // Creates or truncates the file; if it cannot be opened, FileNotFoundException, an
            // IOException, reaches the caller.
            out = new FileOutputStream(filePath);
            // Lossless formats such as PNG ignore the quality value.
            bitmap.compress(compressFormat, compressQuality, out);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }
}
