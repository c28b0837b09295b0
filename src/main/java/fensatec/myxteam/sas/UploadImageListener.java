/*
 * Callback interface with one no-argument method, onUploadImageSuccess, for implementers.
 */
package fensatec.myxteam.sas;

public interface UploadImageListener {
    void onUploadImageSuccess();
}
