/*
 * Plain holder for one inbox row's views, with no behaviour; each field starts as null.
 */
package fensatec.myxteam.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensatec.myxteam.font.RobotoTextView;

public class InboxHolder {
    public ImageView img1, imgView;
    public RobotoTextView txt1;
    public TextView txt2;
    public LinearLayout linear;
}
