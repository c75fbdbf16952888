package telvelor.mastero.viewUtils.learningaidv2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager made vertical. Touch coordinates are swapped into the horizontal frame ViewPager
 * expects, and each page is translated to cancel the horizontal slide.
 */
public class VerticalViewPager extends ViewPager {
    String TAG = "VerticalViewPager";

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public boolean isSwipable() {
        return swipable;
    }

    private boolean swipable;

    public void setSwipable(boolean isSwipable, String caller) {
        Log.e(TAG, "setSwipable: " + isSwipable + " from: " + caller);
        this.swipable = isSwipable;
    }

    private void init() {
        // The majority of the magic happens here
        setPageTransformer(true, new VerticalPageTransformer());
        // The easiest way to get rid of the overscroll drawing that happens on the left and right
        setOverScrollMode(OVER_SCROLL_NEVER);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        try {
            // Replace ViewPager's private scroller so the scroll duration can be controlled
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            // Any reflection failure is swallowed, leaving ViewPager's own scroller in place.
            mScroller.setAccessible(true);
            this.mScroller = new FixedSpeedScroller(this.getContext(), new DecelerateInterpolator());
            mScroller.set(this, this.mScroller);
        } catch (Exception e) {
        }
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {

            // Position is the page's offset from the current page in page widths: 0 is centred and
            // -1 or 1 is one page away.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]

                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);

                //set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                // The page moves by the same fraction of its height, so at -1 it sits one full
                // height above.
                view.setTranslationY(yPosition);

                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]

                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Linear from 1 at position 0 to MIN_SCALE at position 1, e.g. 0.5 gives 0.75 +
                // 0.25 * 0.5 = 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    private class FixedSpeedScroller extends Scroller {

        private int mDuration = 500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }


        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The caller's duration is ignored; every scroll started here takes mDuration, 500 ms
            // unless changed.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }


        public void setScrollDuration(int duration) {
            this.mDuration = duration;
        }

    }

    private VerticalViewPager.FixedSpeedScroller mScroller = null;

    /*
    * WebViews are never reported as scrollable, so drags over them are handled by this pager.
    */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return !(v instanceof WebView) && super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Maps positions proportionally between axes, e.g. on 400x800 a touch at y=400 becomes
        // x=200. Applying the swap twice returns the original point.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        // Mutates the passed event in place rather than copying it.
        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipable) return false;
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipable) return false;
        return super.onTouchEvent(swapXY(ev));
    }

    public void setScrollDuration(int millis) {
        // Affects scrolls started after this call.
        mScroller.setScrollDuration(millis);
    }
}
