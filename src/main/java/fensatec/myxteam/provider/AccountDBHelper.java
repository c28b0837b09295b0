/*
 * SQLiteOpenHelper that creates the account table with an auto-increment id and four text columns;
 * the file name and version come from the caller.
 */
package fensatec.myxteam.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of AccountContentProvider, which holds the one account table.
 */
public class AccountDBHelper extends SQLiteOpenHelper {

    /**
     * Opening a database with a higher version than the stored one calls onUpgrade instead of
     * onCreate.
     */
    public AccountDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, so existing databases keep the table
        // they were made with.
        db.execSQL("CREATE TABLE " + TableAccount.TABLE_NAME_ACCOUNT + " ("
                + TableAccount.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TableAccount.COLUMN_USER_NAME + " TEXT, "
                + TableAccount.COLUMN_PASSWORD + " TEXT, "
                + TableAccount.COLUMN_FULL_NAME + " TEXT, "
                + TableAccount.COLUMN_AVATAR + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
