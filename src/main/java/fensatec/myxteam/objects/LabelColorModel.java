/*
 * Serializable label entry with an id, a color string and a sort number, plus a selection flag
 * kept alongside the data.
 */
package fensatec.myxteam.objects;

import java.io.Serializable;

public class LabelColorModel implements Serializable {

    private int LabelId;
    private String Color;
    private int Sort;

    /**
     * Starts false. Unlike the other fields, its name is lowercase, and its accessors are
     * isChecked() and setChecked(boolean).
     */
    private boolean isChecked;

    public int getLabelId() {
        return LabelId;
    }

    public void setLabelId(int LabelId) {
        this.LabelId = LabelId;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String Color) {
        this.Color = Color;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int Sort) {
        this.Sort = Sort;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
