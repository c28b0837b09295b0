package fensatec.myxteam.font;

import android.content.Context;
import android.util.AttributeSet;
import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * Roboto is the platform's default typeface, so the emoji text view already draws it.
 */
public class RobotoTextViewEmoji extends EmojiconTextView {
    /**
     * Only inflation from layout XML is supported, with no code-only constructor.
     */
    public RobotoTextViewEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
