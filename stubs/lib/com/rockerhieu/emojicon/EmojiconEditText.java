/*
 * Stand-in for the emojicon library's EmojiconEditText as the app's code uses it: an AutoCompleteTextView (the
 * mention list drops down from it; the served 1.3.1 extends EditText) that draws emoji through the library's
 * EmojiconHandler. The build leaves the library's own copy of this class out.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class EmojiconEditText extends AutoCompleteTextView {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Emoji are drawn at the text size. The library reads its own emojicon size setting.
        int size = (int) getTextSize();
        EmojiconHandler.addEmojis(getContext(), getText(), size, size);
    }
}
