package fensatec.myxteam.objects.search;

import java.io.Serializable;

/**
 * A user found by a search; no caller reads its fields.
 */
public class SearchUserResult implements Serializable {
}
