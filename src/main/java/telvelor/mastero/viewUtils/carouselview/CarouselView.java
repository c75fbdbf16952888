package telvelor.mastero.viewUtils.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages come from a ViewListener, with a CirclePageIndicator over it. It never
 * pages by itself; only the user swipes it.
 */
public class CarouselView extends FrameLayout {

    private final ViewPager mViewPager;
    private final CirclePageIndicator mIndicator;
    private ViewListener mViewListener;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new CirclePageIndicator(context);
        int padding = Math.round(10 * getResources().getDisplayMetrics().density);
        mIndicator.setPadding(padding, padding, padding, padding);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mIndicator.setViewPager(mViewPager);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Takes effect for pages created afterwards, so call it before setPageCount. Null is allowed:
     * pages still to be created are then left empty.
     */
    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    /**
     * Rebuilds all pages from the current ViewListener and goes back to the first page.
     */
    public void setPageCount(final int pageCount) {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = mViewListener != null ? mViewListener.setViewForPosition(position) : null;
                if (page == null) {
                    page = new View(getContext());
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * A null listener is ignored.
     */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (listener != null) {
            mViewPager.addOnPageChangeListener(listener);
        }
    }

    public void setIndicatorGravity(int gravity) {
        LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
        params.gravity = gravity;
        mIndicator.setLayoutParams(params);
    }

    public void setIndicatorVisible() {
        mIndicator.setVisibility(VISIBLE);
    }

    public void setIndicatorInvisible() {
        mIndicator.setVisibility(INVISIBLE);
    }
}
