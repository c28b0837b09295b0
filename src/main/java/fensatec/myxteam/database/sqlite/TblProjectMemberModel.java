/*
 * Defines the name, column names and creation SQL for the project member table, which Database
 * uses in onCreate, onUpgrade and its member insert and update methods.
 */
package fensatec.myxteam.database.sqlite;

public class TblProjectMemberModel {

    /**
     * The table name is the class's simple name, so renaming the class renames the table.
     */
    public static final String TBL_NAME = TblProjectMemberModel.class.getSimpleName();
    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";
    public static final String AVATAR = "AVATAR";
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final String IS_FAVORITE = "IS_FAVORITE";

    public static final String ID = "_ID";
    public static final String[] columns = new String[]{
    	ID,
    	USER_ID,
        USER_NAME,
        AVATAR,
        PROJECT_ID,
        IS_FAVORITE
    };

    /**
     * _ID is assigned by SQLite, and PROJECT_ID defaults to 0 when an insert omits it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
                                                + TBL_NAME + " ("
                                                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                + USER_ID + " INTEGER,"
                                                + USER_NAME + " TEXT,"
                                                + AVATAR + " TEXT,"
                                                + PROJECT_ID + " INTEGER DEFAULT 0,"
                                                + IS_FAVORITE + " TEXT"
                                                + ");";
}
