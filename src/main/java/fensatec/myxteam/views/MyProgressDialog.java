package fensatec.myxteam.views;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {
    /**
     * The dialog is already showing; the caller must dismiss it.
     */
    public static ProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return ProgressDialog.show(context, title, message);
    }
}
