/*
 * Serializable payload of item, workspace and user ids as longs, with unchecked setters and 0 as
 * the starting value of each. Same fields as Socket5.
 */
package fensatec.myxteam.objects.notify;

import java.io.Serializable;

public class Socket6  implements Serializable {

    private long ItemId;
    private long WorkspaceId;
    private long UserId;

    public long getItemId() {
        return ItemId;
    }

    public void setItemId(long itemId) {
        ItemId = itemId;
    }

    public long getWorkspaceId() {
        return WorkspaceId;
    }

    public void setWorkspaceId(long workspaceId) {
        WorkspaceId = workspaceId;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }
}
