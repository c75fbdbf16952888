/*
 * Works in two modes: FIT_CENTER while mZoom is 1, and MATRIX once a pinch or double tap raises
 * it, with mMatrix holding scale and pan. zoomBy changes the scale around a focus point and
 * onScroll pans. Both end in applyMatrix, which corrects the position before the matrix is
 * applied.
 */
package telvelor.mastero.viewUtils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred, zooms it with a pinch or a double tap (up
 * to MAX_ZOOM times the fitted size) and pans it with a drag while zoomed.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix mMatrix = new Matrix();
    /** Zoom relative to the fitted image; at 1 the view falls back to FIT_CENTER. */
    private float mZoom = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, the factor 1/mZoom brings the product back toward 1 and so to
                // the fitted view. When not zoomed, a double tap zooms to 2.5.
                zoomBy(mZoom > 1f ? 1f / mZoom : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mZoom > 1f) {
                    // distanceX and distanceY are the old position minus the new one, so they are
                    // negated to move the image with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // Clamped to the range 1 to MAX_ZOOM: mZoom 2 with factor 3 gives 6, which is capped at 4.
        float zoom = Math.max(1f, Math.min(mZoom * factor, MAX_ZOOM));
        if (zoom == 1f) {
            mZoom = 1f;
            // Any pan is dropped here, and the next zoom starts again from the fitted matrix.
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Starts from the fitted image's matrix.
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // Scales by the change only, 4 / 2 = 2 in the example, so the focus point stays put before
        // applyMatrix adjusts the position.
        mMatrix.postScale(zoom / mZoom, zoom / mZoom, focusX, focusY);
        mZoom = zoom;
        applyMatrix();
    }

    /** Keeps the image centred on an axis where it is smaller than the view, else edge to edge. */
    private void applyMatrix() {
        RectF rect = new RectF(getDrawable().getBounds());
        mMatrix.mapRect(rect);
        // Maps the drawable's bounds through the matrix to find where the image lands, then shifts
        // each axis.
        mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * Example in a 1000-pixel view: an image spanning 100 to 700 shifts by (1000 - 600) / 2 - 100
     * = 100 and ends up spanning 200 to 800. One spanning 50 to 1550 shifts by -50. One spanning
     * -800 to 700 shifts by 300, so it ends at 1000.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        return true;
    }
}
