/*
 * Writes the signed-in account to the account content provider, replacing any rows already there,
 * or deletes all of them.
 */
package fensatec.myxteam.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class ProviderUtils {
    public static void saveAccountProvider(String userName, String password, String avatar, String full_name, ContentResolver resolver){
        // A null resolver makes the call do nothing.
        if (resolver != null){
            Uri uri = Uri.parse(AccountContentProvider.BASE_CONTENT_URI);
            // Deleting first means the insert below replaces the previous account instead of
            // adding a second row.
            resolver.delete(uri, null, null);
            ContentValues values = new ContentValues();
            values.put(TableAccount.COLUMN_USER_NAME, userName);
            values.put(TableAccount.COLUMN_PASSWORD, password);
            values.put(TableAccount.COLUMN_AVATAR, avatar);
            values.put(TableAccount.COLUMN_FULL_NAME, full_name);
            resolver.insert(uri, values);
        }
    }
    public static void deleteAllAccountProvider(ContentResolver resolver) {
        if (resolver != null){
            Uri uri = Uri.parse(AccountContentProvider.BASE_CONTENT_URI);
            resolver.delete(uri, null, null);
        }
    }
}
