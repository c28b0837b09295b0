/*
 * Exposes one SQLite table, reached through AccountDBHelper, as an Android content provider that
 * accepts two URI shapes: the table path for the whole table, and the table path plus a numeric id
 * for one row. Each data method classifies the URI with the shared static matcher. It then either
 * passes the caller's selection through or replaces it with a rowid filter built from the id
 * segment. onCreate must run first, because every other method uses the helper it creates. URIs
 * that match neither shape fall through every switch and yield zero, null or an empty type string.
 */
package fensatec.myxteam.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class AccountContentProvider extends ContentProvider {

    private static String TAG_ACCOUNT_CONTENT_PROVIDER = "CONTENT_PROVIDER";

    /**
     * settings for AccountContentProvider.
     */
    public static final String AUTHORITY = "fensatec.teamwork.account.provider";
    private static final String mimeTypeDirPrefix = "vnd.android.cursor.dir/";
    private static final String mimeTypeItemPrefix = "vnd.android.cursor.item/";
    public static final String BASE_CONTENT_URI = "content://" + AUTHORITY + "/" + TableAccount.TABLE_NAME_ACCOUNT;
    private static final String accountPath = TableAccount.TABLE_NAME_ACCOUNT;
    /**
     * Built once in the static block and shared by all instances. The "#" wildcard matches only a
     * numeric segment, so ".../account-table/7" gives ACCOUNT_ITEM, while a non-numeric last
     * segment gives NO_MATCH.
     */
    private static UriMatcher uriMatcher;
    public static final int ACCOUNT_DIR = 1;
    public static final int ACCOUNT_ITEM = 2;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, accountPath, ACCOUNT_DIR);
        uriMatcher.addURI(AUTHORITY, accountPath + "/#", ACCOUNT_ITEM);
    }

    /**
     * Account Database helper.
     */
    private AccountDBHelper accountDBHelper;
    /**
     * The file name and dbVersion are handed to the helper in onCreate, and are the only things
     * that choose which database it opens.
     */
    private final String accountDBFile = "Account.db";

    private int dbVersion = 1;

    public AccountContentProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for an unmatched URI, so callers cannot tell a bad URI from a delete that
        // removed nothing.
        int deletedRow = 0;
        SQLiteDatabase db = accountDBHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case ACCOUNT_DIR:
                deletedRow = db.delete(TableAccount.TABLE_NAME_ACCOUNT, selection, selectionArgs);
                break;
            case ACCOUNT_ITEM:
                // Path segments are [table name, id], so index 1 is the id; for ".../7" rowId is
                // "7". The caller's selection and selectionArgs are ignored on this branch.
                String rowId = uri.getPathSegments().get(1);
                deletedRow = db.delete(TableAccount.TABLE_NAME_ACCOUNT, " rowid = ? ", new String[]{rowId});
                break;
        }
        Log.d(TAG_ACCOUNT_CONTENT_PROVIDER, "Account content provider delete method is called.");
        return deletedRow;
    }

    @Override
    public String getType(Uri uri) {
        // Builds the MIME type by joining the prefix, "vnd.", the authority, "." and the table
        // name. The two cases differ only in the dir or item prefix, and an unmatched URI returns
        // "" rather than null.
        StringBuffer stringBuffer = new StringBuffer();
        switch (uriMatcher.match(uri)) {
            case ACCOUNT_DIR:
                stringBuffer.append(mimeTypeDirPrefix);
                stringBuffer.append("vnd.");
                stringBuffer.append(AUTHORITY);
                stringBuffer.append(".");
                stringBuffer.append(TableAccount.TABLE_NAME_ACCOUNT);
                break;
            case ACCOUNT_ITEM:
                stringBuffer.append(mimeTypeItemPrefix);
                stringBuffer.append("vnd.");
                stringBuffer.append(AUTHORITY);
                stringBuffer.append(".");
                stringBuffer.append(TableAccount.TABLE_NAME_ACCOUNT);
                break;

        }
        Log.d(TAG_ACCOUNT_CONTENT_PROVIDER, "Account content provider getType method is called.");
        return stringBuffer.toString();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long returnId = 0;
        Uri insertedUri = null;
        SQLiteDatabase db = accountDBHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case ACCOUNT_DIR:
            // An item URI also adds a new row; the id in its path is not used.
            case ACCOUNT_ITEM:
                returnId = db.insert(TableAccount.TABLE_NAME_ACCOUNT, null, values);
                // The rowid returned by insert becomes the last segment, so a new row 5 yields
                // BASE_CONTENT_URI + "/5", which matches ACCOUNT_ITEM.
                insertedUri = Uri.parse(BASE_CONTENT_URI + "/" + returnId);
                break;
        }
        Log.d(TAG_ACCOUNT_CONTENT_PROVIDER, "Account content provider insert method is called.");
        return insertedUri;
    }

    @Override
    public boolean onCreate() {
        accountDBHelper = new AccountDBHelper(getContext(), accountDBFile, null, dbVersion);
        Log.d(TAG_ACCOUNT_CONTENT_PROVIDER, "Account content provider onCreate method is called.");
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Reads also go through the writable database.
        SQLiteDatabase db = accountDBHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case ACCOUNT_DIR:
                cursor = db.query(TableAccount.TABLE_NAME_ACCOUNT, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ACCOUNT_ITEM:
                String rowId = uri.getPathSegments().get(1);
                // The id filter replaces any caller selection; sortOrder is still passed, although
                // at most one row can match.
                cursor = db.query(TableAccount.TABLE_NAME_ACCOUNT, projection, " rowid = ? ",
                        new String[]{rowId}, null, null, sortOrder);
                break;
        }
        Log.d(TAG_ACCOUNT_CONTENT_PROVIDER, "Account content provider query method is called.");
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updateRows = 0;

        SQLiteDatabase db = accountDBHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case ACCOUNT_DIR:
                updateRows = db.update(TableAccount.TABLE_NAME_ACCOUNT, values, selection, selectionArgs);
                break;
            case ACCOUNT_ITEM:
                String rowId = uri.getPathSegments().get(1);
                // As in delete, the caller's selection is ignored and only the row named by the
                // URI id is changed.
                updateRows = db.update(TableAccount.TABLE_NAME_ACCOUNT, values, " rowid = ? ", new String[]{rowId});
                break;
        }
        Log.d(TAG_ACCOUNT_CONTENT_PROVIDER, "Account content provider update method is called.");
        return updateRows;
    }

}
