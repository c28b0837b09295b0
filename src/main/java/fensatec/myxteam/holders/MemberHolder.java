/*
 * Plain holder for one member row's views, with no behaviour; each field starts as null.
 */
package fensatec.myxteam.holders;

import android.widget.ImageView;

import fensatec.myxteam.font.RobotoCheckedTextView;
import fensatec.myxteam.font.RobotoTextView;

public class MemberHolder {
    public ImageView photo, imgDelte, imgOwner, imgAlert;
    public RobotoCheckedTextView name;
    public RobotoTextView email;
}
