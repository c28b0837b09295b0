/*
 * Defines the SQLite schema for a table of recent chat rooms. The table name comes from the
 * class's simple name, and each column name is a constant. The columns array lists those names in
 * the same order as CREATE_TABLE, which builds its SQL from them.
 */
package fensatec.myxteam.database.sqlite;

public class TblRecentChatRoom {
	/**
	 * The table name follows the class name, so renaming the class changes the table that every
	 * statement built from these constants targets.
	 */
	public static final String TBL_NAME = TblRecentChatRoom.class.getSimpleName();

	public static final String ID = "_ID";
	public static final String CHAT_ROOM_ID = "ROOM_ID";
	public static final String CHAT_LOG_ID = "CHAT_LOG_ID";
	public static final String ROOM_TYPE_ID = "ROOM_TYPE_ID";
	public static final String DATA_ID = "DATA_ID";
	public static final String CHAT_ROOM_NAME = "CHAT_ROOM_NAME";
	public static final String CHAT_ROOM_AVATAR = "CHAT_ROOM_AVATAR";
	public static final String LAST_RECEVICED = "LAST_RECEVICED";
	public static final String USER_ID = "USER_ID";
	public static final String USER_NAME = "USER_NAME";
	public static final String USER_AVATAR = "USER_AVATAR";
	public static final String IS_FILE = "IS_FILE";
	public static final String CONTENT = "CONTENT";
	public static final String LOG_NUMBER = "LOG_NUMBER";
	public static final String IS_FAVORITE = "IS_FAVORITE";
	public static final String IS_DELETE = "IS_DELETE";

	/**
	 * The order matches CREATE_TABLE, so a query using this array as its projection returns _ID at
	 * index 0 and IS_DELETE at index 15.
	 */
	public static final String[] columns = { ID, CHAT_ROOM_ID, CHAT_LOG_ID,
			ROOM_TYPE_ID, DATA_ID, CHAT_ROOM_NAME, CHAT_ROOM_AVATAR,
			LAST_RECEVICED, USER_ID, USER_NAME, USER_AVATAR, IS_FILE,
			CONTENT, LOG_NUMBER, IS_FAVORITE, IS_DELETE };
	
	/**
	 * LOG_NUMBER, IS_FAVORITE and IS_DELETE become 0 when an insert omits them. IS_FILE has TEXT
	 * affinity, so values written there are stored as strings. Without IF NOT EXISTS, running this
	 * on a database that already has the table raises an error.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TBL_NAME +
			" (" +
		    ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            CHAT_ROOM_ID + " INTEGER," +
			CHAT_LOG_ID + " INTEGER," +
			ROOM_TYPE_ID + " INTEGER," +
			DATA_ID + " INTEGER," +
			CHAT_ROOM_NAME + " TEXT," +
			CHAT_ROOM_AVATAR + " TEXT," +
			LAST_RECEVICED + " TEXT," +
			USER_ID + " INTEGER," +
			USER_NAME + " TEXT," +
			USER_AVATAR + " TEXT," +
			IS_FILE + " TEXT," +
			CONTENT + " TEXT," +
			LOG_NUMBER + " INTEGER DEFAULT 0," +
			IS_FAVORITE + " INTEGER DEFAULT 0," +
			IS_DELETE + " INTEGER DEFAULT 0" + ");";

}
