/*
 * Stand-in for the circle-time-view library (not served): counts down once a second from the time set,
 * draws the seconds left inside a circle and calls its listener.
 */
package net.crosp.libs.android.circletimeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleTimeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CircleTimerListener listener;
    private long currentTime;

    public interface CircleTimerListener {
        void onTimerStart(long nextStartValue);

        void onTimerStop();

        void onTimerTimeValueChanged(long currentTimeInSeconds);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            currentTime--;
            invalidate();
            if (listener != null) {
                listener.onTimerTimeValueChanged(currentTime);
            }
            if (currentTime > 0) {
                postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onTimerStop();
            }
        }
    };

    public CircleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleTimerListener(CircleTimerListener listener) {
        this.listener = listener;
    }

    public void setCurrentTime(long seconds) {
        currentTime = seconds;
        invalidate();
    }

    public void startTimer() {
        removeCallbacks(tick);
        if (listener != null) {
            listener.onTimerStart(currentTime);
        }
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 10);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.9f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(currentTime), getWidth() / 2f, getHeight() / 2f + radius / 6, paint);
    }
}
