/*
 * Turns touches on a TextView into presses on TouchableSpan links. A down event finds the span
 * under the finger, marks it pressed and selects its text, and moving off that span clears both.
 * An up within 1000 ms of the down is passed to LinkMovementMethod, while a longer hold only
 * clears the press. pressedSpan and time carry state from one event of a gesture to the next.
 */
package fensatec.myxteam.autolink;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
	private TouchableSpan pressedSpan;
	/**
	 * Time in ms of the last down event, compared on up to tell a tap from a long hold.
	 */
	long time;

	@Override
	public boolean onTouchEvent(TextView widget, final Spannable spannable, MotionEvent event) {
		try {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				time = System.currentTimeMillis();
				pressedSpan = getPressedSpan(widget, spannable, event);
				if (pressedSpan != null) {
					pressedSpan.setPressed(true);
					Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan),
							spannable.getSpanEnd(pressedSpan));
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				TouchableSpan touchedSpan = getPressedSpan(widget, spannable, event);
				if (pressedSpan != null && touchedSpan != pressedSpan) {
					pressedSpan.setPressed(false);
					pressedSpan = null;
					Selection.removeSelection(spannable);
				}
				if (pressedSpan != null)
					pressedSpan.setPressed(false);
			} else if (action == MotionEvent.ACTION_UP) {
				// Example: a down at 5000 ms and an up at 6200 ms give 1200 > 1000, so the press
				// is dropped and the event is not forwarded.
				if (System.currentTimeMillis() - time > 1000) {
					if (pressedSpan != null) {
						pressedSpan.setPressed(false);
						pressedSpan = null;
					}
					Selection.removeSelection(spannable);
				} else {
					if (pressedSpan != null) {
						pressedSpan.setPressed(false);
						super.onTouchEvent(widget, spannable, event);
					}
					pressedSpan = null;
					Selection.removeSelection(spannable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every event is reported as consumed, including one that threw.
		return true;
	}

	/**
	 * Maps the touch to a character offset: view coordinates minus padding plus scroll give layout
	 * coordinates, then a line and a horizontal offset. It returns the first TouchableSpan
	 * covering that offset, or null.
	 */
	private TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();

		x -= textView.getTotalPaddingLeft();
		y -= textView.getTotalPaddingTop();

		x += textView.getScrollX();
		y += textView.getScrollY();

		Layout layout = textView.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);

		TouchableSpan[] link = spannable.getSpans(off, off, TouchableSpan.class);
		TouchableSpan touchedSpan = null;
		if (link.length > 0) {
			touchedSpan = link[0];
		}
		return touchedSpan;
	}
}
