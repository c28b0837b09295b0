/*
 * Wraps a list of timeline activity entries, which starts empty, and defines two string keys whose
 * values equal their own names.
 */
package fensatec.myxteam.objects.timeline;

import java.io.Serializable;
import java.util.ArrayList;

public class TimelineModel implements Serializable {
    public final static String LIST_TIMELINE_MODEL = "LIST_TIMELINE_MODEL";
    public final static String FILE_URL = "FILE_URL";
    private ArrayList<ActivityViewModel> listItem = new ArrayList<>();

    /**
     * Returns the list itself, so changes made by callers show up in this model.
     */
    public ArrayList<ActivityViewModel> getListItem() {
        return listItem;
    }

    public void setListItem(ArrayList<ActivityViewModel> listItem) {
        this.listItem = listItem;
    }

}
