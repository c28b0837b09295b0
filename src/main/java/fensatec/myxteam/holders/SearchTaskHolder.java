/*
 * Plain holder of one search row's views: a check box, three texts, two layouts.
 */
package fensatec.myxteam.holders;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchTaskHolder {
    public CheckBox cb;
    public TextView txt1, txt2, txt3;
    public LinearLayout linear2, linear3;
}
