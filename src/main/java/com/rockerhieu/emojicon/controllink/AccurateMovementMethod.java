/*
 * Link movement method that counts a touch as hitting a TouchableSpan only inside the drawn extent
 * of its line, not in blank space beside a short line. onTouchEvent tracks one pressed span across
 * a gesture: down presses and selects it, moving off it cancels the press, and any other action
 * releases it, passing the event to LinkMovementMethod only if a span was still pressed.
 * getInstance returns one shared instance, so pressedSpan is shared by every TextView using it.
 */
package com.rockerhieu.emojicon.controllink;

import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class AccurateMovementMethod extends LinkMovementMethod {
    private static AccurateMovementMethod instance;
    private TouchableSpan pressedSpan;

    private final RectF touchBounds = new RectF();


    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized AccurateMovementMethod getInstance() {
        if (instance == null)
            instance = new AccurateMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
        int action = event.getAction();

        // getAction is compared unmasked, so up, cancel and multi-touch pointer actions all reach
        // the default branch.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                TouchableSpan touchedSpan = getTouchedSpan(widget, spannable, event);
                pressedSpan = touchedSpan;
                if (touchedSpan != null) {
                    pressedSpan.setPressed(true);
                    // Selecting the span's range highlights it while the finger is down.
                    Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan), spannable.getSpanEnd(pressedSpan));
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                TouchableSpan touchedSpan = getTouchedSpan(widget, spannable, event);
                // Sliding onto another span or empty text cancels the press, so the later release
                // does nothing.
                if (pressedSpan != null && touchedSpan != pressedSpan) {
                    pressedSpan.setPressed(false);
                    pressedSpan = null;
                    Selection.removeSelection(spannable);
                }
                break;
            }
            default: {
                if (pressedSpan != null) {
                    pressedSpan.setPressed(false);
                    // The base class acts on the release only while a span is still pressed.
                    super.onTouchEvent(widget, spannable, event);
                }
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        }
        // Every event is reported as consumed, even when no span is touched.
        return true;
    }

    private TouchableSpan getTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Maps view coordinates to layout coordinates: a touch at x=50 with 16 px left padding and
        // scrollX 0 gives 34.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, (float) x);

        // getOffsetForHorizontal snaps to the nearest character even past the end of the line;
        // these bounds make a tap beyond the drawn text return null instead.
        touchBounds.left = layout.getLineLeft(line);
        touchBounds.top = layout.getLineTop(line);
        touchBounds.right = layout.getLineRight(line);
        touchBounds.bottom = layout.getLineBottom(line);

        TouchableSpan link[] = null;
        if (touchBounds.contains((float) x, (float) y)) {
            // A zero-width query returns every span covering that offset; only the first is used.
            link = buffer.getSpans(off, off, TouchableSpan.class);
        }

        return link != null && link.length > 0
                ? link[0]
                : null;
    }
}
