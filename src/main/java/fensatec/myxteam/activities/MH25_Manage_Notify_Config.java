/*
 * Stores the user's notification preferences as one JSON-encoded map of flag name to boolean in
 * TinyDB under a single fixed key. saveHashMap() builds the full map from seventeen flags and
 * overwrites the stored string. getHashMap() decodes that string back into a map.
 * isReceiceNotify() reads the map on every call to answer one flag, so values always come from
 * storage and nothing is cached in memory.
 */
package fensatec.myxteam.activities;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fensatec.myxteam.database.TinyDB;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MH25_Manage_Notify_Config {

    private Context context;
    /**
     * Created only when a non-null context is passed, and used by every read and write below.
     */
    private TinyDB db;
    /**
     * The single storage key under which the whole preference map is kept as one JSON string.
     */
    public static final String HASH_MAP_CONFIG_STRING = "HASH_MAP_CONFIG_STRING";

    public MH25_Manage_Notify_Config(Context context) {
        if (context != null) {
            this.context = context;
            db = new TinyDB(context);
        }
    }

    /**
     * Each flag is stored under a key spelled exactly like its parameter name, and callers of
     * isReceiceNotify must use those same strings. For example, TaskAssigned=true is saved as
     * "TaskAssigned":true. Each call replaces the whole stored map.
     */
    public void saveHashMap(boolean TaskAssigned, boolean TaskFollow, boolean TaskModified,
                            boolean TaskHasComment, boolean TaskHasAttachment, boolean TaskCompleted,
                            boolean TaskDeleted, boolean TaskReminder, boolean ProjectModified,
                            boolean ProjectArchived, boolean ProjectMemberAdd, boolean ProjectMemberRemove,
                            boolean ProjectOwnerTaskModified, boolean ProjectOwnerTaskAssigned,
                            boolean ProjectOwnerTaskAddedCompletedDeleted,
                            boolean ProjectOwnerTaskHasComment,
                            boolean ProjectOwnerTaskHasAttachment
                            )
    {
        HashMap<String, Boolean> hashMap = new HashMap<>();
        hashMap.put("TaskAssigned", TaskAssigned);
        hashMap.put("TaskFollow", TaskFollow);
        hashMap.put("TaskModified", TaskModified);
        hashMap.put("TaskHasComment", TaskHasComment);
        hashMap.put("TaskHasAttachment", TaskHasAttachment);
        hashMap.put("TaskCompleted", TaskCompleted);
        hashMap.put("TaskDeleted", TaskDeleted);
        hashMap.put("TaskReminder", TaskReminder);
        hashMap.put("ProjectModified", ProjectModified);
        hashMap.put("ProjectArchived", ProjectArchived);
        hashMap.put("ProjectMemberAdd", ProjectMemberAdd);
        hashMap.put("ProjectMemberRemove", ProjectMemberRemove);
        hashMap.put("ProjectOwnerTaskModified", ProjectOwnerTaskModified);
        hashMap.put("ProjectOwnerTaskAssigned", ProjectOwnerTaskAssigned);
        hashMap.put("ProjectOwnerTaskAddedCompletedDeleted", ProjectOwnerTaskAddedCompletedDeleted);
        hashMap.put("ProjectOwnerTaskHasComment", ProjectOwnerTaskHasComment);
        hashMap.put("ProjectOwnerTaskHasAttachment", ProjectOwnerTaskHasAttachment);

        // Gson turns the map into a JSON object string, so all seventeen flags are written to
        // storage in one put.
        String jsonString = new Gson().toJson(hashMap);
        db.putString(HASH_MAP_CONFIG_STRING, jsonString);
    }

    public HashMap<String, Boolean> getHashMap()
    {
        // Starting with an empty map means callers get an empty, non-null map when nothing has
        // been saved yet.
        HashMap<String, Boolean> hashMap = new HashMap<>();
        String jsonString = db.getString(HASH_MAP_CONFIG_STRING);
        // Decoding is skipped when the stored string is empty, which is the case before
        // saveHashMap() has ever run.
        if(!TextUtils.isEmpty(jsonString))
        {
            // An anonymous TypeToken subclass keeps the generic type HashMap<String, Boolean>, so
            // Gson builds Boolean values instead of leaving the element type unknown.
            Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
            HashMap<String, Boolean> map = new Gson().fromJson(jsonString, type);
            hashMap = map;
        }
        return hashMap;
    }

    /**
     * The answer comes from a fresh read of storage. For example, after saving with
     * TaskFollow=false, isReceiceNotify("TaskFollow") returns false.
     */
    public boolean isReceiceNotify(String key)
    {
        boolean result = false;
        HashMap<String, Boolean> hashMap = this.getHashMap();

        // With no saved configuration the map is empty, so the method returns false for every key.
        if(hashMap.size() > 0)
        {
            result = hashMap.get(key);
        }
        return result;
    }
}
