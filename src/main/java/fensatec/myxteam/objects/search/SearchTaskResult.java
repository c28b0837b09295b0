/*
 * Read-only search hit for one task: its id, name and completion flag, plus two text fields that
 * default to empty.
 */
package fensatec.myxteam.objects.search;

import java.io.Serializable;

/**
 * A task found by a search.
 */
public class SearchTaskResult implements Serializable {
    private long TaskId;
    private String TaskName;
    /**
     * Description and AssigneeName start as "", so callers get an empty string instead of null
     * unless the parser writes null.
     */
    private String Description = "";
    private String AssigneeName = "";
    private boolean IsCompleted;

    public long getTaskId() {
        return TaskId;
    }

    public String getTaskName() {
        return TaskName;
    }

    public String getDescription() {
        return Description;
    }

    public String getAssigneeName() {
        return AssigneeName;
    }

    public boolean isCompleted() {
        return IsCompleted;
    }
}
