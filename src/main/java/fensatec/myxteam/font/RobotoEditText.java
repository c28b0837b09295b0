package fensatec.myxteam.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Roboto is the platform's default typeface, so the plain EditText already draws it.
 */
public class RobotoEditText extends EditText {
    /**
     * Only inflation from layout XML is supported here.
     */
    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
