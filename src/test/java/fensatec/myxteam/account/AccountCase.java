/*
 * Test helpers for the account tests: reading the app's preference file and the rows its account
 * content provider returns, checking sent broadcasts, filling text fields, and waiting for a
 * dialog. The dialog lookup polls Robolectric's list of shown dialogs until a matching,
 * still-showing one appears.
 */
package fensatec.myxteam.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import fensatec.myxteam.AppTest;
import fensatec.myxteam.provider.AccountContentProvider;
import fensatec.myxteam.provider.TableAccount;
import fensatec.teamwork.R;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the account tests share: the app's preferences, typing into views, the screens and dialogs
 * shown. The real TabHost is used (Robolectric's shadow adds no tab views, which the main screen's
 * Notify tab sizes at start).
 */
abstract class AccountCase extends AppTest {

    static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    static boolean sent(String action) {
        // True if any broadcast recorded since the test began has exactly this action; intents
        // without an action never match.
        return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /** The account rows the companion app reads through the app's content provider. */
    static List<String[]> accountRows() {
        return accountRows(Uri.parse(AccountContentProvider.BASE_CONTENT_URI));
    }

    /** The account rows at the given provider URI (the table's, or one row's as insert returns it). */
    static List<String[]> accountRows(Uri uri) {
        List<String[]> rows = new ArrayList<>();
        // The column order fixes each row array as user name, password, full name.
        String[] columns = {TableAccount.COLUMN_USER_NAME, TableAccount.COLUMN_PASSWORD, TableAccount.COLUMN_FULL_NAME};
        // Try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = app().getContentResolver().query(uri, columns, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        }
        return rows;
    }

    static void type(Activity screen, int id, String text) {
        type(screen.findViewById(id), text);
    }

    static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    /** Waits for a shown dialog of the given kind (the latest such one) that is still showing. */
    static <T extends Dialog> T dialog(Class<T> kind) throws InterruptedException {
        // A one-element array lets the lambda hand back its match, since captured locals must be
        // effectively final.
        Object[] found = new Object[1];
        waitFor(() -> {
            // The loop never breaks, so the last matching dialog in the shown list wins, which is
            // the latest one.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so without this check notice() could return
                // a progress spinner instead of the notice.
                if (kind.isInstance(d) && !(d instanceof ProgressDialog) && d.isShowing()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return kind.cast(found[0]);
    }

    /** The notice or confirmation shown with an AlertDialog (MyUtils.showAlertDialog and the like). */
    static AlertDialog notice() throws InterruptedException {
        return dialog(AlertDialog.class);
    }
}
