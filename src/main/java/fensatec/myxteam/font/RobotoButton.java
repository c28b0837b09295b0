package fensatec.myxteam.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Roboto is the platform's default typeface, so the plain Button already draws it.
 */
public class RobotoButton extends Button {
    /**
     * Only inflation from layout XML is supported here.
     */
    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
