/*
 * Keeps one int progress that both code and touches change through the private setProgress. That
 * method clamps the value, skips unchanged values and tells the listener whether the user caused
 * the change. onDraw places the thumb from the progress, and onTouchEvent maps each touch's angle
 * back into it.
 */
package telvelor.mastero.viewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import telvelor.mastero.R;

/**
 * A circular dial: a thumb dragged around a circle. Progress runs from 0 at the top clockwise to
 * 100 after a full turn, so 25 is right, 50 bottom and 75 left. Touches are ignored while the
 * view is disabled.
 */
public class SeekBarView extends View {

    public interface OnSeekBarViewChangeListener {
        void onProgressChanged(SeekBarView seekBarView, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBarView seekBarView);

        void onStopTrackingTouch(SeekBarView seekBarView);
    }

    /**
     * Drawn at its intrinsic width when it has one; while null, nothing is drawn.
     */
    private Drawable mThumb;
    private int mProgress;
    private OnSeekBarViewChangeListener mListener;

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumb = ContextCompat.getDrawable(context, R.drawable.circle_knob_tor);
    }

    public void setmThumb(Drawable thumb) {
        mThumb = thumb;
        invalidate();
    }

    public void setOnSeekBarViewChangeListener(OnSeekBarViewChangeListener listener) {
        mListener = listener;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Changes made from code report fromUser as false to the listener.
     */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Clamps before comparing: 130 becomes 100 and -5 becomes 0. An out-of-range value that
        // clamps to the current end is therefore a no-op.
        progress = Math.max(0, Math.min(progress, 100));
        // An unchanged value neither redraws nor notifies.
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, fromUser);
        }
    }

    /** Side of the thumb: its intrinsic size, or an eighth of the view when it has none. */
    private int getThumbSize() {
        int size = mThumb != null ? mThumb.getIntrinsicWidth() : -1;
        // For example, a 400 by 300 view whose thumb has no intrinsic width gives 300 / 8 = 37
        // pixels.
        return size > 0 ? size : Math.min(getWidth(), getHeight()) / 8;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mThumb == null) {
            return;
        }
        int thumbSize = getThumbSize();
        // Subtracting the thumb size keeps the whole thumb inside the view. Take a 400 by 400 view
        // with a 40-pixel thumb: the radius is 180. Progress 25 gives an angle of pi/2, so x = 200
        // + 180 - 20 = 360 and y = 200 - 0 - 20 = 180, and the thumb touches the right edge.
        float radius = (Math.min(getWidth(), getHeight()) - thumbSize) / 2f;
        double angle = mProgress / 100.0 * 2 * Math.PI;
        int x = Math.round(getWidth() / 2f + (float) (radius * Math.sin(angle)) - thumbSize / 2f);
        int y = Math.round(getHeight() / 2f - (float) (radius * Math.cos(angle)) - thumbSize / 2f);
        mThumb.setBounds(x, y, x + thumbSize, y + thumbSize);
        mThumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets the touch reach other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a pager or scroller around the dial from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                // True is needed here, or the view gets no MOVE or UP events for this gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    /** Sets the progress from the touch's angle around the centre, clockwise from the top. */
    private void trackTouch(MotionEvent event) {
        double dx = event.getX() - getWidth() / 2f;
        double dy = event.getY() - getHeight() / 2f;
        // Screen y grows downwards, so dy is negated to make 0 degrees point up and angles grow
        // clockwise. A touch to the right gives atan2(100, 0) = 90 degrees. A touch to the left
        // gives -90, which becomes 270.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        // Each 3.6 degrees is one step: 90 degrees gives 25, 270 gives 75, and 359 rounds to 100.
        setProgress((int) Math.round(degrees / 3.6), true);
    }
}
