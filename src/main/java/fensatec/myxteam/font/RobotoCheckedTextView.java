package fensatec.myxteam.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * Roboto is the platform's default typeface, so the plain CheckedTextView already draws it.
 */
public class RobotoCheckedTextView extends CheckedTextView {
    /**
     * Only inflation from layout XML is supported, with no code-only constructor.
     */
    public RobotoCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
