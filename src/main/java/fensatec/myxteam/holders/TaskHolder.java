/*
 * Keeps one task row's views in fields so each is looked up once per row; viewColor starts null,
 * and idColor lists the seven colour view ids, color1 to color7, in order.
 */
package fensatec.myxteam.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.teamwork.R;

public class TaskHolder {
    public CheckBox cb;
    public ImageView img, img1, img2, img3, img4, img5, imgReminder, imgMoveCopy;
    public RobotoTextView text, txt1, txt2, txt3, txt4, txt5;
    public TextView text1;
    public LinearLayout linearContent;
    public View[] viewColor;
    public int[] idColor = {R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6, R.id.color7};
}
