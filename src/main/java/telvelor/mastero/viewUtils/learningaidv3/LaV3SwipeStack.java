package telvelor.mastero.viewUtils.learningaidv3;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import telvelor.mastero.adapter.LearningAidV3SwipeAdapter;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;

/**
 * Shows the adapter's cards from the stack position on as a pile: the top card is the last child,
 * drawn over the ones below it. The top card is handed to a LaV3SwipeHelper, which drags it and
 * reports swipes, progress and reverses back here; this stack forwards them to its listeners with
 * the stack position, then replaces the swiped card with the next one from the adapter.
 */
public class LaV3SwipeStack extends FrameLayout {

    /** Values of getAllowedSwipeDirections, as LaV3SwipeHelper reads them. */
    public static final int SWIPE_DIRECTION_BOTH = 0;
    public static final int SWIPE_DIRECTION_ONLY_LEFT = 1;
    public static final int SWIPE_DIRECTION_ONLY_RIGHT = 2;

    /** Cards kept in the pile; the swipe helper replays the reverse with the bottom one (child 0). */
    private static final int STACK_SIZE = 3;

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();

        void onViewSwipedToTop(int position);

        void onILAClick(ClustercontentLA data);
    }

    public interface SwipeProgressListener {
        void onSwipeStart(int position);

        void onSwipeProgress(int position, float progress);

        void onSwipeEnd(int position);

        void onSwipeReverse(int position);
    }

    private final LaV3SwipeHelper mSwipeHelper;
    private LearningAidV3SwipeAdapter mAdapter;
    private SwipeStackListener mListener;
    private SwipeProgressListener mProgressListener;
    /** Adapter position of the top card. */
    private int mStackPosition;
    private int mSwipeCount;
    /** Gate the adapter's card clicks share; open until a caller closes it. */
    private boolean mClickHelper = true;
    /** The top card, once handed to the swipe helper. */
    private View mTopView;
    /** Set when the cards change, so the next layout hands the new top card to the helper. */
    private boolean mTopChanged;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetToPosition(mStackPosition);
        }

        @Override
        public void onInvalidated() {
            resetToPosition(mStackPosition);
        }
    };

    public LaV3SwipeStack(Context context) {
        this(context, null);
    }

    public LaV3SwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeHelper = new LaV3SwipeHelper(this);
    }

    public void setAdapter(LearningAidV3SwipeAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mDataObserver);
        resetToPosition(mStackPosition);
    }

    /**
     * Rebuilds the pile with fresh views, the card at position on top. Views of the old pile are
     * dropped, never reused.
     */
    public void resetToPosition(int position) {
        mStackPosition = position;
        removeAllViews();
        if (mAdapter != null) {
            int end = Math.min(position + STACK_SIZE, mAdapter.getCount());
            // Deepest card first, so the top card ends up as the last child.
            for (int i = end - 1; i >= position; i--) {
                addView(mAdapter.getView(i, null, this));
            }
        }
        mTopChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTopChanged && getChildCount() > 0) {
            mTopChanged = false;
            mTopView = getChildAt(getChildCount() - 1);
            mSwipeHelper.registerObservedView(mTopView, mTopView.getLeft(), mTopView.getTop());
        }
    }

    /**
     * Drops the swiped top card and adds the next card at the bottom of the pile. The listener is
     * told first, while the adapter has not yet bound the next card. position is the swiped card's.
     */
    private void onViewSwiped(int position) {
        mStackPosition = position + 1;
        mSwipeCount++;
        removeView(mTopView);
        mTopView = null;
        int next = mStackPosition + getChildCount();
        if (mAdapter != null && next < mAdapter.getCount()) {
            addView(mAdapter.getView(next, null, this), 0);
        }
        mTopChanged = true;
        if (getChildCount() == 0 && mListener != null) {
            mListener.onStackEmpty();
        }
    }

    public void onViewSwipedToLeft() {
        int position = mStackPosition;
        if (mListener != null) {
            mListener.onViewSwipedToLeft(position);
        }
        onViewSwiped(position);
    }

    public void onViewSwipedToRight() {
        int position = mStackPosition;
        if (mListener != null) {
            mListener.onViewSwipedToRight(position);
        }
        onViewSwiped(position);
    }

    public void onViewSwipedToTop() {
        int position = mStackPosition;
        if (mListener != null) {
            mListener.onViewSwipedToTop(position);
        }
        onViewSwiped(position);
    }

    /**
     * Steps the position back by one card; the swipe helper then rebuilds the pile there with
     * resetToPosition(getStackPosition()).
     */
    public void reverseSwipe() {
        int position = mStackPosition;
        if (mProgressListener != null) {
            mProgressListener.onSwipeReverse(position);
        }
        mStackPosition = position - 1;
        mSwipeCount--;
    }

    public void onSwipeStart() {
        if (mProgressListener != null) {
            mProgressListener.onSwipeStart(mStackPosition);
        }
    }

    public void onSwipeProgress(float progress) {
        if (mProgressListener != null) {
            mProgressListener.onSwipeProgress(mStackPosition, progress);
        }
    }

    public void onSwipeEnd() {
        if (mProgressListener != null) {
            mProgressListener.onSwipeEnd(mStackPosition);
        }
    }

    /**
     * Flies the top card up as a top swipe, as if the user had thrown it.
     */
    public void swipeTopViewToUp(int durationMs) {
        mSwipeHelper.swipeViewToTopAutomatic(durationMs);
    }

    public void startILA(ClustercontentLA data) {
        if (mListener != null) {
            mListener.onILAClick(data);
        }
    }

    public int getAllowedSwipeDirections() {
        return SWIPE_DIRECTION_BOTH;
    }

    public LaV3SwipeHelper getLaV3SwipeHelper() {
        return mSwipeHelper;
    }

    public void setListener(SwipeStackListener listener) {
        mListener = listener;
    }

    public void setSwipeProgressListener(SwipeProgressListener listener) {
        mProgressListener = listener;
    }

    public int getStackPosition() {
        return mStackPosition;
    }

    public void setStackPosition(int stackPosition) {
        mStackPosition = stackPosition;
    }

    /** The adapter position of the top card, as getStackPosition. */
    public int getCurrentPosition() {
        return mStackPosition;
    }

    public void setSwipeCount(int swipeCount) {
        mSwipeCount = swipeCount;
    }

    public boolean getClickHelper() {
        return mClickHelper;
    }

    public void setClickHelper(boolean clickHelper) {
        mClickHelper = clickHelper;
    }

    /** True while the swipe helper ignores touches, during a swipe or reverse and shortly after. */
    public boolean getDisableTouch() {
        return mSwipeHelper.isDisableTouch();
    }
}
