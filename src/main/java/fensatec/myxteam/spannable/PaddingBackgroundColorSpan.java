/*
 * Paints a solid background behind each line of spanned text. The background is sized to the
 * measured text, not the full line width, and padded on every side. drawBackground builds the
 * rectangle in one reused Rect and swaps the shared paint's color only while drawing it.
 */
package fensatec.myxteam.spannable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;

@Deprecated
public class PaddingBackgroundColorSpan implements LineBackgroundSpan {
    private static int CORNER_RADIUS = 30;
    private int mBackgroundColor;
    private int mPadding;
    private Rect mBgRect;

    public int getmBackgroundColor() {
        return mBackgroundColor;
    }

    public PaddingBackgroundColorSpan(int backgroundColor, int padding) {
        mBackgroundColor = backgroundColor;
        mPadding = padding;
        mBgRect = new Rect();
    }

    @Override
    public void drawBackground(Canvas c, Paint p,
                               int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lnum) {

        // Measures only the characters from start to end, so the background hugs the text instead
        // of stretching to right.
        int textWidth = Math.round(p.measureText(text, start, end));
        int paintColor = p.getColor();

        // the first line grows upwards, following lines are pulled down
        int topPadding;
        if(lnum == 0){
            topPadding=mPadding / 2;
        }else {
            topPadding=-(mPadding / 2);
        }
        mBgRect.set(left - mPadding, top -topPadding,
                left + textWidth + mPadding, bottom + mPadding/2);

        //draw highlight
        p.setColor(mBackgroundColor);
        c.drawRect(mBgRect, p);
        // Restores the color because the same Paint goes on to draw the text.
        p.setColor(paintColor);
    }
}
