/*
 * Serializable payload of three long ids for item, project and user, each with a plain getter and
 * setter; unset ids read as 0. Socket4 has the same shape.
 */
package fensatec.myxteam.objects.notify;

import java.io.Serializable;

public class Socket3 implements Serializable {

    private long ItemId;
    private long ProjectId;
    private long UserId;

    public long getItemId() {
        return ItemId;
    }

    public void setItemId(long itemId) {
        ItemId = itemId;
    }

    public long getProjectId() {
        return ProjectId;
    }

    public void setProjectId(long projectId) {
        ProjectId = projectId;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }
}
