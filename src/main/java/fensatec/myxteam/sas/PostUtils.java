/*
 * Uploads a local file to blob storage addressed by a LinkSas's SAS string and describes the
 * result as a MediaObject. For images, uploadImageToAzure may first resize to a JPEG in the cache
 * directory when the height differs from the target, uploads through uploadToAzure, then records
 * the LinkSas link, dimensions, file and byte size. uploadToAzure builds a CloudBlockBlob from the
 * SAS string, sends the file contents with their length, then sets the content type from the
 * upload name's extension.
 */
package fensatec.myxteam.sas;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.StorageUri;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.elletor.resizer.Resizer;

import fensatec.myxteam.heic_converter.HeicConverter;
import fensatec.myxteam.utils.MyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;

public class PostUtils {
    private UploadImageListener imageListener;
    /**
     * Used to locate the cache directory and to construct the Resizer.
     */
    private Context context;

    public PostUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns null when an IOException occurs or the upload fails. An image whose height differs
     * from targetHeight is resized to a JPEG in the cache dir before upload; non-images go up
     * unchanged with zero width and height.
     */
    public MediaObject uploadImageToAzure(String path, LinkSas sas, int targetHeight, boolean isImage) {
        SystemClock.elapsedRealtime();
        MediaObject mediaObject = null;
        try {
            if (isImage) {
                File selectedFile = new File(path);

                // A targetHeight of zero or less skips both resizing and the later scheduled
                // deletion of the source file.
                if (targetHeight > 0) {
                    ImageSize imageSize = ImageSize.getImageSize(path);
                    // For example, a 1200-pixel-tall source with targetHeight 800 is resized; one
                    // already 800 tall is uploaded as is.
                    if(imageSize.getHeight() != targetHeight) {
                        File cacheDir = MyUtils.getCacheDir(context);
                        // Without a cache directory the original file is uploaded unchanged.
                        if (cacheDir != null) {
                            // Every resize writes under the same output name in the cache
                            // directory, so a new resize targets the same file as an earlier one.
                            selectedFile = new Resizer(context)
                                    .setTargetLength(targetHeight)
                                    .setQuality(80)
                                    .setOutputFormat("JPEG")
                                    .setOutputFilename("resized_image")
                                    .setOutputDirPath(cacheDir.getAbsolutePath())
                                    .setSourceImage(selectedFile)
                                    .getResizedFile();
                        }
                    }

                }

                // The upload name comes from the original path, not the resized file, and
                // uploadToAzure picks the content type from this name's extension.
                String fileName = HeicConverter.getNameUpload(path);
                // A failed upload yields no MediaObject.
                if (!uploadToAzure(sas.getSAS(), selectedFile.getAbsolutePath(), fileName)) {
                    return null;
                }
                // Dimensions are read from the file actually uploaded, so they reflect any resize.
                ImageSize imageResize = ImageSize.getImageSize(selectedFile.getAbsolutePath());
                mediaObject = new MediaObject();
                // The MediaObject gets the LinkSas link, not the SAS string used for the upload.
                mediaObject.setLink(sas.getLink());
                if (imageResize != null) {
                    mediaObject.setWidth(imageResize.getWidth());
                    mediaObject.setHeight(imageResize.getHeight());
                }
                mediaObject.setFileTemp(selectedFile);
                mediaObject.setSizeInByte(selectedFile.length());


                // deleteOnExit only schedules removal of the original path for when the JVM exits;
                // it runs whenever targetHeight is positive, whether or not a resize happened.
                if (targetHeight > 0) {
                    try {
                        File file = new File(path);
                        if (file.exists()) {
                            file.deleteOnExit();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else {
                File selectedFile = new File(path);
                String fileName = HeicConverter.getNameUpload(path);
                String pathTemp = selectedFile.getAbsolutePath();
                if (!uploadToAzure(sas.getSAS(), pathTemp, fileName)) {
                    return null;
                }
                mediaObject = new MediaObject();
                mediaObject.setLink(sas.getLink());
                mediaObject.setWidth(0);
                mediaObject.setHeight(0);
                mediaObject.setFileTemp(selectedFile);
                mediaObject.setSizeInByte(selectedFile.length());
            }

        } catch (IOException e) {
            e.printStackTrace();

        }

        return mediaObject;
    }
    /**
     * Returns false for an empty SAS string or any exception, and true only after both the content
     * and the content type have been sent.
     */
    public boolean uploadToAzure(String linkSASImage, String pathTemp, String fileName) {
        try {
            if (!TextUtils.isEmpty(linkSASImage)) {
                // Create the blob reference from the SAS link.
                CloudBlockBlob blob = new CloudBlockBlob(new StorageUri(URI.create(linkSASImage)));
                blob.openOutputStream();
                File selectedFile = new File(pathTemp);

                // The upload uses the file's byte length, read from the same path.
                blob.upload(new FileInputStream(selectedFile), selectedFile.length());
                //  SetContentType
                String exten = fileName.replaceAll("^.*\\.", "");
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(exten);
                if (mimeType != null) {
                    blob.getProperties().setContentType(mimeType);
                    // Properties are sent in a separate call after the content, so a failure here
                    // returns false even though the blob content is already written.
                    blob.uploadProperties();

                } else {
                    // Unknown extensions fall back to a generic binary content type.
                    blob.getProperties().setContentType("application/octet-stream");
                    blob.uploadProperties();

                }
            } else {
                return false;
            }
            return true;
        } catch (StorageException storageException) {
            storageException.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
