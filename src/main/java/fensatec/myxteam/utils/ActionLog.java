package fensatec.myxteam.utils;

import java.util.Hashtable;

/**
 * Text shown for the action codes that task logs and timeline rows carry. The row puts the user
 * name before the text and the log object after it. Codes not listed here are shown as they come.
 */
public class ActionLog {
    /**
     * Keys are the server's action codes; a missing key makes the row show the code itself.
     */
    private Hashtable<String, String> actions = new Hashtable<>();

    public ActionLog() {
        actions.put("TaskCreated", "created the task");
        // Texts ending in "to" expect the log object right after them, as in name + "renamed the
        // task to" + object.
        actions.put("TaskAssigned", "assigned the task to");
        actions.put("TaskModified", "updated the task");
        actions.put("TaskRenamed", "renamed the task to");
        actions.put("TaskDescriptionChanged", "changed the description");
        actions.put("TaskDateChanged", "changed the dates to");
        actions.put("TaskFollow", "added a follower");
        actions.put("TaskUnfollow", "removed a follower");
        actions.put("TaskHasComment", "commented");
        actions.put("TaskHasAttachment", "attached a file");
        actions.put("TaskAttachmentDeleted", "deleted a file");
        actions.put("TaskCompleted", "completed the task");
        actions.put("TaskUncompleted", "reopened the task");
        actions.put("TaskDeleted", "deleted the task");
        actions.put("TaskMoved", "moved the task to");
        actions.put("SubTaskAdded", "added a subtask");
    }

    /**
     * Returns the live table, so changes by a caller affect this instance.
     */
    public Hashtable<String, String> getActions() {
        return actions;
    }
}
