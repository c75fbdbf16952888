package telvelor.mastero.viewUtils.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five outlined stars, filled up to the rating (whole stars, 0 to 5). A touch sets the
 * rating from where it is released; a release left of the first star gives 0. The listener is
 * told, with fromUser true, when a touch changed the rating.
 */
public class SimpleRatingBar extends View {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private static final int NUM_STARS = 5;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private final float mDefaultStarSize;
    private final float mGap;
    private float mRating;
    private float mRatingAtDown;
    private OnRatingBarChangeListener mListener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDefaultStarSize = 40 * density;
        mGap = 8 * density;
        int color = Color.parseColor("#FBC02D");
        mFillPaint.setColor(color);
        mBorderPaint.setColor(color);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mBorderPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(NUM_STARS * mDefaultStarSize + (NUM_STARS - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(mDefaultStarSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float getStarSize() {
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (NUM_STARS - 1) * mGap) / NUM_STARS;
        return Math.max(0, Math.min(byWidth, getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /** Left edge of the first star; the row is centred in the content area. */
    private float getRowLeft(float starSize) {
        float rowWidth = NUM_STARS * starSize + (NUM_STARS - 1) * mGap;
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getStarSize();
        float left = getRowLeft(size);
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The border is drawn inside the star's box.
        float inset = mBorderPaint.getStrokeWidth() / 2;
        for (int i = 0; i < NUM_STARS; i++) {
            setStarPath(left + i * (size + mGap) + size / 2, top + size / 2, size / 2 - inset);
            if (i < mRating) {
                canvas.drawPath(mStarPath, mFillPaint);
            }
            canvas.drawPath(mStarPath, mBorderPaint);
        }
    }

    /** A five-pointed star, point up, with outer radius radius. */
    private void setStarPath(float cx, float cy, float radius) {
        mStarPath.reset();
        float inner = radius * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float r = i % 2 == 0 ? radius : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mRatingAtDown = mRating;
                setRatingFromX(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                setRatingFromX(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                setRatingFromX(event.getX());
                if (mRating != mRatingAtDown && mListener != null) {
                    mListener.onRatingChanged(this, mRating, true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mRating = mRatingAtDown;
                invalidate();
                return true;
        }
        return false;
    }

    private void setRatingFromX(float x) {
        float size = getStarSize();
        float offset = x - getRowLeft(size);
        int rating = offset < 0 ? 0 : (int) (offset / (size + mGap)) + 1;
        mRating = Math.min(rating, NUM_STARS);
        invalidate();
    }
}
