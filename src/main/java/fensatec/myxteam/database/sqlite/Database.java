/*
 * Keeps a local SQLite store of recent chat rooms and project members, built on SQLiteOpenHelper.
 * Every public method is synchronized on the helper instance, so calls run one at a time: each
 * opens the database, runs its queries or writes, and closes it again. Chat room rows are located
 * by a "ROOM_ID=" condition built from a numeric id. Reads rebuild RecentChatRoom objects by
 * column position. Chat room flags are stored as 1 or 0 integers, while project member favorites
 * are stored as the text "true" or "false".
 */
package fensatec.myxteam.database.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.utils.MyUtils;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "myxteam.db";
    /**
     * Raising this number makes onUpgrade run on the next open, and onUpgrade empties both tables.
     */
    private static final int DATABASE_VERSION = 3;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this only when the database file does not exist yet, creating both
     * tables from their CREATE_TABLE strings.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TblRecentChatRoom.CREATE_TABLE);
        db.execSQL(TblProjectMemberModel.CREATE_TABLE);
    }

    /**
     * Ignores oldVersion and newVersion, dropping and recreating both tables on any upgrade. For
     * example, moving from version 2 to 3 leaves both tables empty until later inserts refill
     * them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TblRecentChatRoom.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TblProjectMemberModel.TBL_NAME);
        onCreate(db);
    }

    /**
     * Acts as an upsert keyed by the room id: it inserts a new row when no row has this ROOM_ID,
     * and otherwise overwrites every column of the existing row with the item's values.
     */
    public synchronized void insertRecentChatRoom(RecentChatRoom item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("CHAT_ROOM_AVATAR", item.getChatRoomAvatar());
        contentValues.put("ROOM_ID", item.getChatRoomId());
        contentValues.put("CHAT_LOG_ID", item.getChatLogId());
        contentValues.put("CHAT_ROOM_NAME", item.getChatRoomName());
        contentValues.put("CONTENT", item.getContent());
        contentValues.put("DATA_ID", item.getDataId());
        contentValues.put("IS_FILE", item.getIsFile());
        contentValues.put("LAST_RECEVICED", item.getLastReceived());
        contentValues.put("LOG_NUMBER", item.getLogNumber());
        contentValues.put("ROOM_TYPE_ID", item.getRoomTypeId());
        contentValues.put("USER_AVATAR", item.getUserAvatar());
        contentValues.put("USER_ID", item.getUserId());
        contentValues.put("USER_NAME", item.getUserName());
        // Booleans are stored as 1 or 0, the form the readers below turn back into booleans with
        // "== 1".
        contentValues.put("IS_FAVORITE", item.isFavorite() ? 1 : 0);
        contentValues.put("IS_DELETE", item.isDelete() ? 1 : 0);
        // The existence check opens and closes its own connection before this method takes the
        // write connection. Because the method is synchronized, no other call of this helper can
        // insert the same room between the check and the write.
        if (!this.isContainRecentChatRoom(item.getChatRoomId())) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.insert(TblRecentChatRoom.TBL_NAME, null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
        } else {
            SQLiteDatabase db = getWritableDatabase();
            try {
                // ROOM_ID is also among the written values, but it is set to the same id, so the
                // row keeps its key.
                db.update(TblRecentChatRoom.TBL_NAME, contentValues,
                        "ROOM_ID=" + item.getChatRoomId(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * Inserts only rooms not yet stored; rooms already present are skipped, not updated, unlike
     * the single-item overload. A null or empty list does nothing.
     */
    public synchronized void insertRecentChatRoom(ArrayList<RecentChatRoom> list) {
        if (list != null && list.size() > 0) {
            for (RecentChatRoom item : list) {
                ContentValues contentValues = new ContentValues();
                // The try wraps one item at a time, so an item that fails is logged and the loop
                // moves on to the rest.
                try {
                    if (!this.isContainRecentChatRoom(item.getChatRoomId())) {
                        contentValues.put("CHAT_ROOM_AVATAR", item.getChatRoomAvatar());
                        contentValues.put("ROOM_ID", item.getChatRoomId());
                        contentValues.put("CHAT_LOG_ID", item.getChatLogId());
                        contentValues.put("CHAT_ROOM_NAME", item.getChatRoomName());
                        contentValues.put("CONTENT", item.getContent());
                        contentValues.put("DATA_ID", item.getDataId());
                        contentValues.put("IS_FILE", item.getIsFile());
                        contentValues.put("LAST_RECEVICED", item.getLastReceived());
                        contentValues.put("LOG_NUMBER", item.getLogNumber());
                        contentValues.put("ROOM_TYPE_ID", item.getRoomTypeId());
                        contentValues.put("USER_AVATAR", item.getUserAvatar());
                        contentValues.put("USER_ID", item.getUserId());
                        contentValues.put("USER_NAME", item.getUserName());
                        contentValues.put("IS_FAVORITE", item.isFavorite() ? 1 : 0);
                        contentValues.put("IS_DELETE", item.isDelete() ? 1 : 0);

                        // Each new room gets its own open, insert and close, after
                        // isContainRecentChatRoom has opened and closed the database once more for
                        // the check.
                        SQLiteDatabase db = getWritableDatabase();
                        db.insert(TblRecentChatRoom.TBL_NAME, null, contentValues);
                        db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overwrites every column of the row matching the room id. If no row matches, update affects
     * zero rows and nothing is written, since this method never inserts.
     */
    public synchronized void updateRecentChatRoom(RecentChatRoom item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("CHAT_ROOM_AVATAR", item.getChatRoomAvatar());
        contentValues.put("ROOM_ID", item.getChatRoomId());
        contentValues.put("CHAT_LOG_ID", item.getChatLogId());
        contentValues.put("CHAT_ROOM_NAME", item.getChatRoomName());
        contentValues.put("CONTENT", item.getContent());
        contentValues.put("DATA_ID", item.getDataId());
        contentValues.put("IS_FILE", item.getIsFile());
        contentValues.put("LAST_RECEVICED", item.getLastReceived());
        contentValues.put("LOG_NUMBER", item.getLogNumber());
        contentValues.put("ROOM_TYPE_ID", item.getRoomTypeId());
        contentValues.put("USER_AVATAR", item.getUserAvatar());
        contentValues.put("USER_ID", item.getUserId());
        contentValues.put("USER_NAME", item.getUserName());
        contentValues.put("IS_FAVORITE", item.isFavorite() ? 1 : 0);
        contentValues.put("IS_DELETE", item.isDelete() ? 1 : 0);

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update(TblRecentChatRoom.TBL_NAME, contentValues,
                    "ROOM_ID=" + item.getChatRoomId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Changes only the last-received value and the log number of the matching room; all other
     * columns keep their stored values.
     */
    public synchronized void updateRecentChatRoom(long roomId, long logNumber, String lastUpdate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("LAST_RECEVICED", lastUpdate);
        contentValues.put("LOG_NUMBER", logNumber);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update(TblRecentChatRoom.TBL_NAME, contentValues,
                    "ROOM_ID=" + roomId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    public synchronized void updateRecentChatRoom(long roomId, long logNumber) {
        // A room id of zero or below is ignored without opening the database.
        if (roomId > 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("LOG_NUMBER", logNumber);
            SQLiteDatabase db = getWritableDatabase();
            try {
                // Uses CONFLICT_REPLACE as the conflict rule, so if the update breaks a uniqueness
                // constraint, SQLite removes the conflicting row instead of failing.
                db.updateWithOnConflict(TblRecentChatRoom.TBL_NAME, contentValues,
                        "ROOM_ID=" + roomId, null, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
        }
    }

    public synchronized void updateRecentChatRoom(long roomId, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("CHAT_ROOM_NAME", name);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update(TblRecentChatRoom.TBL_NAME, contentValues,
                    "ROOM_ID=" + roomId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Sets LOG_NUMBER to 0 on every row, so getRecentNotifyNumber returns 0 afterwards.
     */
    public synchronized void updateRecentChatRoomAllToZero() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("LOG_NUMBER", 0);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update(TblRecentChatRoom.TBL_NAME, contentValues,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Stores the favorite flag as 1 or 0, the form getRecentChatRooms(boolean) filters on.
     */
    public synchronized void updateRecentChatRoom(long roomId, boolean isFavorite) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IS_FAVORITE", isFavorite ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update(TblRecentChatRoom.TBL_NAME, contentValues,
                    "ROOM_ID=" + roomId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Updates the fields that change when a new message arrives. The return value is SQLite's
     * count of affected rows: 0 when no room matches the id, and -1 only when the update threw.
     */
    public synchronized long updateRecentChatRoom(long roomId, long logNumber, String content, String lastUpdate, String userAvatar, String userName, long userId) {
        long id = -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("LOG_NUMBER", logNumber);
        contentValues.put("CONTENT", content);
        contentValues.put("LAST_RECEVICED", lastUpdate);
        contentValues.put("USER_AVATAR", userAvatar);
        contentValues.put("USER_NAME", userName);
        contentValues.put("USER_ID", userId);
        SQLiteDatabase db = getWritableDatabase();
        try {
            id = db.update(TblRecentChatRoom.TBL_NAME, contentValues,
                    "ROOM_ID=" + roomId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();
        return id;
    }

    /**
     * Replaces only the CONTENT column of the matching room.
     */
    public synchronized void updateRecentChatRoom(String content, long roomId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("CONTENT", content);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update(TblRecentChatRoom.TBL_NAME, contentValues,
                    "ROOM_ID=" + roomId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();
    }

    /**
     * Stores the deleted flag as 1 or 0 without removing the row; deleteRecentChatRoom is the
     * method that removes rows.
     */
    public synchronized void updateRecentChatRoomIsDeleted(long roomId, boolean isDeleted) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IS_DELETE", isDeleted ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update(TblRecentChatRoom.TBL_NAME, contentValues,
                    "ROOM_ID=" + roomId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Not synchronized itself, but it is only called from the synchronized insert methods, so it
     * runs under their lock. It opens its own connection and closes it before returning.
     */
    private boolean isContainRecentChatRoom(long roomId) {
        boolean isContain = false;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TblRecentChatRoom.TBL_NAME,
                new String[]{"ROOM_ID"},
                "ROOM_ID=" + roomId, null, null, null, null);
        // Any matching row sets the result to true; duplicate rows for one id still give true.
        while (cursor.moveToNext()) {
            isContain = true;
        }
        cursor.close();
        db.close();
        return isContain;
    }

    /**
     * Returns every stored room, sorted by the stored LAST_RECEVICED values in descending order.
     * An empty table gives an empty list, never null.
     */
    public synchronized ArrayList<RecentChatRoom> getRecentChatRooms() {
        ArrayList<RecentChatRoom> list = new ArrayList<RecentChatRoom>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TblRecentChatRoom.TBL_NAME,
                TblRecentChatRoom.columns,
                null, null, null, null, "LAST_RECEVICED DESC");

        while (cursor.moveToNext()) {
            // The try sits inside the loop, so a row that fails to convert is logged and skipped
            // while the remaining rows are still read.
            try {
                RecentChatRoom item = new RecentChatRoom();
                // Reads positions 1 to 15 of TblRecentChatRoom.columns and skips position 0, so
                // these setters depend on that array's order. Reordering the array would put
                // values into the wrong fields.
                item.setChatRoomId(cursor.getLong(1));
                item.setChatLogId(cursor.getLong(2));
                item.setRoomTypeId(cursor.getInt(3));
                item.setDataId(cursor.getLong(4));
                item.setChatRoomName(cursor.getString(5));
                item.setChatRoomAvatar(cursor.getString(6));
                item.setLastReceived(cursor.getString(7));
                item.setUserId(cursor.getLong(8));
                item.setUserName(cursor.getString(9));
                item.setUserAvatar(cursor.getString(10));
                item.setIsFile(cursor.getString(11));
                item.setContent(cursor.getString(12));
                item.setLogNumber(cursor.getLong(13));
                // Any stored value other than 1, including 0 or null, reads back as false.
                item.setFavorite(cursor.getInt(14) == 1);
                item.setDelete(cursor.getInt(15) == 1 ? true : false);
                list.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Same mapping as the unfiltered overload, but only rooms whose IS_FAVORITE is 1 (true) or 0
     * (false) are returned.
     */
    public synchronized ArrayList<RecentChatRoom> getRecentChatRooms(boolean isFavorite) {
        ArrayList<RecentChatRoom> list = new ArrayList<RecentChatRoom>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TblRecentChatRoom.TBL_NAME,
                TblRecentChatRoom.columns,
                "IS_FAVORITE=" + (isFavorite ? 1 : 0), null, null, null, "LAST_RECEVICED DESC");
        while (cursor.moveToNext()) {
            try {
                RecentChatRoom item = new RecentChatRoom();
                item.setChatRoomId(cursor.getLong(1));
                item.setChatLogId(cursor.getLong(2));
                item.setRoomTypeId(cursor.getInt(3));
                item.setDataId(cursor.getLong(4));
                item.setChatRoomName(cursor.getString(5));
                item.setChatRoomAvatar(cursor.getString(6));
                item.setLastReceived(cursor.getString(7));
                item.setUserId(cursor.getLong(8));
                item.setUserName(cursor.getString(9));
                item.setUserAvatar(cursor.getString(10));
                item.setIsFile(cursor.getString(11));
                item.setContent(cursor.getString(12));
                item.setLogNumber(cursor.getLong(13));
                item.setFavorite(cursor.getInt(14) == 1);
                item.setDelete(cursor.getInt(15) == 1 ? true : false);
                list.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns up to numberItems of the newest rooms whose USER_ID matches userId, in the same sort
     * order as getRecentChatRooms.
     */
    public synchronized ArrayList<RecentChatRoom> getRecentChatRooms(int numberItems, long userId) {
        ArrayList<RecentChatRoom> list = new ArrayList<RecentChatRoom>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TblRecentChatRoom.TBL_NAME,
                TblRecentChatRoom.columns,
                "USER_ID=" + userId, null, null, null, "LAST_RECEVICED DESC");
        while (cursor.moveToNext()) {
            try {
                RecentChatRoom item = new RecentChatRoom();
                item.setChatRoomId(cursor.getLong(1));
                item.setChatLogId(cursor.getLong(2));
                item.setRoomTypeId(cursor.getInt(3));
                item.setDataId(cursor.getLong(4));
                item.setChatRoomName(cursor.getString(5));
                item.setChatRoomAvatar(cursor.getString(6));
                item.setLastReceived(cursor.getString(7));
                item.setUserId(cursor.getLong(8));
                item.setUserName(cursor.getString(9));
                item.setUserAvatar(cursor.getString(10));
                item.setIsFile(cursor.getString(11));
                item.setContent(cursor.getString(12));
                item.setLogNumber(cursor.getLong(13));
                item.setFavorite(cursor.getInt(14) == 1);
                item.setDelete(cursor.getInt(15) == 1 ? true : false);
                MyUtils.log(item.getChatRoomName());
                list.add(item);
                // The limit is checked right after each add. For example, with numberItems 3 the
                // loop stops after the third room. With 0 or a negative value the size never
                // equals the limit, so every matching row is returned.
                if (numberItems == list.size()) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns only the first row matching the id, or null when none exists. If a column read
     * throws partway, the partly filled item is still returned.
     */
    public synchronized RecentChatRoom getRecentChatRoom(long roomId) {
        RecentChatRoom item = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TblRecentChatRoom.TBL_NAME,
                TblRecentChatRoom.columns,
                "ROOM_ID=" + roomId, null, null, null, null);
        if (cursor.moveToNext()) {
            try {
                item = new RecentChatRoom();
                item.setChatRoomId(cursor.getLong(1));
                item.setChatLogId(cursor.getLong(2));
                item.setRoomTypeId(cursor.getInt(3));
                item.setDataId(cursor.getLong(4));
                item.setChatRoomName(cursor.getString(5));
                item.setChatRoomAvatar(cursor.getString(6));
                item.setLastReceived(cursor.getString(7));
                item.setUserId(cursor.getLong(8));
                item.setUserName(cursor.getString(9));
                item.setUserAvatar(cursor.getString(10));
                item.setIsFile(cursor.getString(11));
                item.setContent(cursor.getString(12));
                item.setLogNumber(cursor.getLong(13));
                item.setFavorite(cursor.getInt(14) == 1);
                item.setDelete(cursor.getInt(15) == 1 ? true : false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        db.close();
        return item;
    }

    /**
     * Returns 0 both when the room is missing and when its stored log number is 0, so callers
     * cannot tell the two cases apart.
     */
    public synchronized long getLogNumber(long roomId) {
        long number = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TblRecentChatRoom.TBL_NAME,
                new String[]{"LOG_NUMBER"},
                "ROOM_ID=" + roomId, null, null, null, null);
        if (cursor.moveToNext()) {
            try {
                number = cursor.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        db.close();
        return number;
    }

    /**
     * Same lookup as isContainRecentChatRoom, but public, synchronized and run on a readable
     * connection. It is true when at least one row has this ROOM_ID.
     */
    public synchronized boolean isRoomExist(long roomId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TblRecentChatRoom.TBL_NAME,
                new String[]{"ROOM_ID"},
                "ROOM_ID=" + roomId, null, null, null, null);
        boolean exist = cursor.moveToNext();

        cursor.close();
        db.close();
        return exist;
    }

    /**
     * Deletes every chat room row. It returns false when the table was already empty, because no
     * rows were deleted.
     */
    public synchronized boolean deleteTblRecentChatRoom() {
        SQLiteDatabase db = this.getWritableDatabase();
        int i = db.delete(TblRecentChatRoom.TBL_NAME,
                null, null);
        db.close();
        return i > 0;
    }

    /**
     * Returns true only when at least one row with this ROOM_ID was removed.
     */
    public synchronized boolean deleteRecentChatRoom(long roomId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int i = db.delete(TblRecentChatRoom.TBL_NAME,
                "ROOM_ID=" + roomId, null);
        db.close();
        return i > 0;
    }

    /**
     * Counts the rooms whose log number is above zero, not the sum of their log numbers. For
     * example, rooms with log numbers 5, 0 and 2 give 2.
     */
    public synchronized int getRecentNotifyNumber() {
        int number = 0;
        String query = "SELECT COUNT(*) FROM " + TblRecentChatRoom.TBL_NAME
                + " WHERE LOG_NUMBER>0";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToNext()) {
            try {
                number = cursor.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        db.close();
        return number;
    }

    /**
     * Iterates the list without a null check, so a null list throws before anything is written. No
     * lookup is made first, so a member inserted twice gets two rows with different _ID values.
     */
    public synchronized void insertListProjectMemberModel(ArrayList<ProjectMemberModel> list) {

        for (ProjectMemberModel item : list) {
            ContentValues cv = new ContentValues();
            try {
                cv.put(TblProjectMemberModel.USER_ID, item.getUserId());
                cv.put(TblProjectMemberModel.USER_NAME, item.getUserName());
                cv.put(TblProjectMemberModel.AVATAR, item.getAvatar());
                cv.put(TblProjectMemberModel.PROJECT_ID, item.getProjectId());
                // String.valueOf stores "true" or "false" in the TEXT column, unlike the 1 or 0
                // used for chat room flags.
                cv.put(TblProjectMemberModel.IS_FAVORITE, String.valueOf(item.isFavorite()));
                SQLiteDatabase db = this.getWritableDatabase();
                db.insert(TblProjectMemberModel.TBL_NAME, null, cv);
                db.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches on USER_ID alone, so the flag changes on every row of that user, across all
     * projects.
     */
    public synchronized void updateProjectMemberModel(long userId, boolean isFavorite) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TblProjectMemberModel.IS_FAVORITE, String.valueOf(isFavorite));
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update(TblProjectMemberModel.TBL_NAME, contentValues,
                    TblProjectMemberModel.USER_ID + "=" + userId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }
}
