package telvelor.mastero.viewUtils.autoscrollingimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import telvelor.mastero.R;

/**
 * Draws its image repeated down the view and, while started, scrolls it down by speed pixels per
 * frame, in step with the answers of the car challenges, which move down the same way.
 */
public class AutoScrollingImageView extends View {

    private Bitmap mBitmap;
    private float mSpeed;
    private float mOffset;
    private boolean mStarted;

    public AutoScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxView, 0, 0);
        try {
            Drawable drawable = a.getDrawable(R.styleable.ParallaxView_android_src);
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                mBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                drawable.draw(new Canvas(mBitmap));
            }
            mSpeed = a.getDimension(R.styleable.ParallaxView_speed, 10);
        } finally {
            a.recycle();
        }
    }

    /** Pixels per frame. */
    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            postInvalidateOnAnimation();
        }
    }

    public void stop() {
        mStarted = false;
    }

    /**
     * Scales the image to the view's width, keeping its aspect ratio. Call it once the view is
     * laid out.
     */
    public void resizeBitmap() {
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        int height = Math.max(1, Math.round(mBitmap.getHeight() * getWidth() / (float) mBitmap.getWidth()));
        mBitmap = Bitmap.createScaledBitmap(mBitmap, getWidth(), height, true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        int tileHeight = mBitmap.getHeight();
        // One tile starts above the view, so the top edge is covered while the tiles move down.
        for (float y = mOffset - tileHeight; y < getHeight(); y += tileHeight) {
            canvas.drawBitmap(mBitmap, 0, y, null);
        }
        if (mStarted) {
            mOffset = (mOffset + Math.abs(mSpeed)) % tileHeight;
            postInvalidateOnAnimation();
        }
    }
}
