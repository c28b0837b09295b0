/*
 * Holds a project row's single checked text view.
 */
package fensatec.myxteam.holders;

import android.widget.CheckedTextView;

public class ProjectHolder {
    public CheckedTextView name;
}
