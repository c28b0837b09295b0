/*
 * Zooms the image by pinch or double tap and pans it when zoomed, by keeping its own matrix and a
 * running scale. Both gestures go through zoom(), which clamps the scale to the 1x..4x range, and
 * through fitInView(), which recentres or pins the edges before applying the matrix. Until the
 * first zoom the view keeps FIT_CENTER, and that fitted matrix becomes the starting point. A new
 * drawable resets the scale to 1 and goes back to FIT_CENTER.
 */
package fensatec.myxteam.chat.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch and double-tap zoom (up to 4x) and panning while zoomed. While zoomed it
 * reports canScrollHorizontally(direction) as true as long as the image is not at that edge.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    /**
     * Only applied once the scale type is MATRIX, and reloaded from the shown image matrix on
     * every switch to MATRIX.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The zoom relative to the fitted size, where 1 is fitted. It is kept in step with the factors
     * posted to matrix.
     */
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging does nothing at 1x, since the fitted image has nowhere to move.
                if (scale <= 1f) {
                    return false;
                }
                matrix.postTranslate(-distanceX, -distanceY);
                fitInView();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At any zoom above 1x a double tap goes back to 1x; at 1x it doubles. For
                // example, at scale 3 the factor is 1/3, giving a scale of 1.
                zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The matrix is not cleared here. The next zoom reloads it from the fresh FIT_CENTER
        // matrix, because the scale type is no longer MATRIX.
        scale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Taps and drags are ignored during a pinch, so two fingers do not also pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Every touch is consumed, so a single tap reaches performClick only through
        // onSingleTapConfirmed.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scale <= 1f || getDrawable() == null) {
            return false;
        }
        RectF r = imageRect();
        // A 1-pixel tolerance keeps rounding error from reporting an edge as still scrollable.
        // Negative direction means the left edge: the image can still move while its left side
        // sits off-screen.
        return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // Copies the fitted matrix the first time, so the zoom starts from what is on screen
        // instead of from the identity matrix.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // Clamps so the result stays within 1..MAX_SCALE. At scale 3 a factor of 2 becomes 4/3,
        // giving 4. At scale 1.5 a factor of 0.5 becomes 2/3, giving 1.
        factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
        scale *= factor;
        matrix.postScale(factor, factor, focusX, focusY);
        fitInView();
    }

    private RectF imageRect() {
        // The drawable's bounds mapped into view coordinates by the current matrix.
        RectF r = new RectF(getDrawable().getBounds());
        matrix.mapRect(r);
        return r;
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise keeps its
     * edges from coming inside the view.
     */
    private void fitInView() {
        RectF r = imageRect();
        matrix.postTranslate(offset(r.left, r.width(), getWidth()), offset(r.top, r.height(), getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift for one axis, with a view size of 1000 in each example. A 600-wide image
     * at 100 shifts by 100 and ends up centred at 200. A 2000-wide image at 50 shifts by -50. At
     * -1500 it shifts by 500, bringing its far edge to 1000.
     */
    private static float offset(float start, float size, float viewSize) {
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return Math.max(0, viewSize - start - size);
    }
}
