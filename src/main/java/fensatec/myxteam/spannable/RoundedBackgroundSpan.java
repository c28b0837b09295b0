/*
 * ReplacementSpan that shows its text as a chip. getSize reserves the text width plus padding on
 * both sides. draw fills that same width with a rounded rectangle, then draws the text inset by
 * the padding. Both colours are resolved once, when the span is built.
 */
package fensatec.myxteam.spannable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

/**
 * Draws its text in a rounded rectangle ("chip") of the given background and text colours.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
    private final int backgroundColor;
    private final int textColor;
    private final float padding;

    public RoundedBackgroundSpan(Context context, int backgroundColorRes, int textColorRes) {
        backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
        textColor = ContextCompat.getColor(context, textColorRes);
        // Padding is 4 dp in pixels: at density 2.0 it is 8 px, used both as the side inset and
        // the corner radius.
        padding = 4 * context.getResources().getDisplayMetrics().density;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Width reported to the layout: for text measuring 50 px with 8 px padding it returns
        // round(66) = 66.
        return Math.round(paint.measureText(text, start, end) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The rectangle spans the full line from top to bottom and the same width getSize
        // returned, so it matches the reserved space.
        RectF rect = new RectF(x, top, x + paint.measureText(text, start, end) + 2 * padding, bottom);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, padding, padding, paint);
        // The background is drawn first so that the text lands on top of it.
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
    }
}
