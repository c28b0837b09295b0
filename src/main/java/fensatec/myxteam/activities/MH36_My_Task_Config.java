/*
 * Both methods use the same key, so a read returns whatever filter the last save wrote, rebuilt as
 * a new object.
 */
package fensatec.myxteam.activities;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.task.TaskFilter;

/**
 * Stores the my-task filter as JSON under TASK_FILTER_STRING in TinyDB.
 */
public class MH36_My_Task_Config {

    private TinyDB db;
    public static final String TASK_FILTER_STRING = "TASK_FILTER_STRING";

    public MH36_My_Task_Config(Context context) {
        db = new TinyDB(context);
    }

    public void saveTaskFilterObject(TaskFilter filter) {
        db.putString(TASK_FILTER_STRING, new Gson().toJson(filter));
    }

    public TaskFilter readTaskFilterObject() {
        String jsonString = db.getString(TASK_FILTER_STRING);
        // TextUtils.isEmpty is true for null and for an empty string, so with no saved filter the
        // caller gets null rather than a Gson result.
        if (TextUtils.isEmpty(jsonString)) return null;
        return new Gson().fromJson(jsonString, TaskFilter.class);
    }
}
