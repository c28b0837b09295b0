package fensatec.myxteam.objects.search;

import java.io.Serializable;

/**
 * A project found by a search; no caller reads its fields.
 */
public class SearchProjectResult implements Serializable {
}
