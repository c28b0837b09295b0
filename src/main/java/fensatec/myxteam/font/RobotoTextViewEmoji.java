package fensatec.myxteam.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Roboto is the platform's default typeface, so the plain TextView already draws it.
 */
public class RobotoTextViewEmoji extends TextView {
    public RobotoTextViewEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
