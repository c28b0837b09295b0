package fensatec.myxteam.objects.user;

import java.io.Serializable;

/**
 * A contact the user marked as favourite.
 */
public class FavoriteContactModel implements Serializable {
    /**
     * Only the user id is kept from each favourite entry.
     */
    private long UserId;

    public long getUserId() {
        return UserId;
    }
}
