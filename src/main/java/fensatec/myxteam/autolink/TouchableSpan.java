package fensatec.myxteam.autolink;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link span that is shaded while the finger is on it; LinkTouchMovementMethod sets the state.
 */
public abstract class TouchableSpan extends ClickableSpan {
    private boolean pressed;

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Read at each redraw; 0 leaves the background unshaded.
        ds.bgColor = pressed ? 0x33000000 : 0;
    }
}
