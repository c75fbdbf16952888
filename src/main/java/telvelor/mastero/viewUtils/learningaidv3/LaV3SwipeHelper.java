/*
 * Drags one registered card view under the finger and, on release, uses where the card's center
 * lies to fling it left, right or up, bring back the last dismissed card, or spring it home.
 * registerObservedView must come first: it sets the view and its home position and arms listening,
 * and each fling disarms it again, so the owning stack has to register the next card. Flings
 * chosen on release push the card's drop position onto a coordinate list counted by swipeCount,
 * and a drop in the lower third pops the latest entry to animate a card back from there. The
 * disableTouch flag makes onTouch ignore input while fling and bring-back animations run, and for
 * 500 ms after.
 */
package telvelor.mastero.viewUtils.learningaidv3;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import telvelor.mastero.R;

import java.util.ArrayList;

public class LaV3SwipeHelper implements View.OnTouchListener {

    private View mObservedView;
    private float mLastX;
    private float mLastY;
    /**
     * Touch-down point in the card's own coordinates; each move keeps this point under the finger.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Armed by registerObservedView and disarmed by each fling, so one registration allows one
     * fling.
     */
    private boolean mListenForTouchEvents;
    private int mPointerId;
    /**
     * Drop positions of flung cards, oldest first; swipeCount must match its size, since entries
     * are read at swipeCount - 1 and removed at --swipeCount.
     */
    private ArrayList<CardCoords> cardCoordsArrayList = new ArrayList<>();
    private int swipeCount = 0;

    private final LaV3SwipeStack mLaV3SwipeStack;
    private boolean disableTouch = false;

    private float mInitialX;
    private float mInitialY;
    private int mAnimationDuration = 300; // Default duration
    /**
     * When true, left, right and upward flings are refused, but a downward drop can still bring
     * back a card.
     */
    private boolean restrictSwipe = false;
    private float mRotateDegrees = 30;
    /**
     * Only whether this is below 1 matters here: that switches on the fade during drags.
     */
    private float mOpacityEnd = 1.0f;

    public LaV3SwipeHelper(LaV3SwipeStack swipeStack) {
        mLaV3SwipeStack = swipeStack;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        if (!disableTouch) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Returning true only when the touch is accepted keeps the rest of the gesture
                    // coming to this view, and the parent is asked not to intercept it.
                    if (mListenForTouchEvents && mLaV3SwipeStack.isEnabled() && !disableTouch) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        mLaV3SwipeStack.onSwipeStart();
                        // A failed pointer lookup is only logged, which leaves the down point from
                        // the previous gesture in place.
                        try {
                            if (event.getPointerCount() >= 1) {
                                mPointerId = event.getPointerId(0);
                            }
                            mDownX = event.getX(mPointerId);
                            mDownY = event.getY(mPointerId);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }

                // On release the parent gets its touch interception back, and the card's fate is
                // chosen from where it was dropped.
                case MotionEvent.ACTION_UP: {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    mLaV3SwipeStack.onSwipeEnd();
                    checkViewPosition();
                    return true;
                }

                case MotionEvent.ACTION_MOVE: {
                    // If the pointer captured on down is missing from this event, the move is
                    // skipped.
                    int pointerIndex = event.findPointerIndex(mPointerId);
                    if (pointerIndex < 0) {
                        return false;
                    }

                    // Event coordinates are local to the card, so once the card is shifted by dx
                    // the finger sits at mDownX again, and each later move adds only the new
                    // offset.
                    float dx = event.getX(pointerIndex) - mDownX;
                    float dy = event.getY(pointerIndex) - mDownY;

                    float newX = mObservedView.getX() + dx;
                    float newY = mObservedView.getY() + dy;

                    mObservedView.setX(newX);
                    mObservedView.setY(newY);

                    // Horizontal distance from home as a share of the stack width, clamped to
                    // -1..1: with width 1000 and the card 250 px right of home, the ratio is 0.25.
                    float dismissRatio = Math.min(Math.max((newX - mInitialX) / (float) mLaV3SwipeStack.getWidth(), -1f), 1f);
                    mLaV3SwipeStack.onSwipeProgress(dismissRatio);

                    if (mRotateDegrees > 0) {
                        // At ratio 0.25 and the default 30 degrees, the card tilts 7.5 degrees; a
                        // left drag gives a negative angle.
                        float rotation = mRotateDegrees * dismissRatio;
                        mObservedView.setRotation(rotation);
                    }

                    if (mOpacityEnd < 1.0f) {
                        // Alpha falls twice as fast as the ratio: 0.25 gives 0.5, and from 0.5 on
                        // the card is fully transparent.
                        float alpha = 1.0f - Math.min(Math.abs(2 * dismissRatio), 1f);
                        mObservedView.setAlpha(alpha);
                    }

                    return true;
                }
            }
        }
        return false;
    }

    private void checkViewPosition() {
        // A disabled stack never dismisses anything; the card just springs home.
        if (!mLaV3SwipeStack.isEnabled()) {
            resetViewPosition();
            return;
        }
        float horizontalCenter = mObservedView.getX() + (mObservedView.getWidth() / 2);
        float verticalCenter = mObservedView.getY() + (mObservedView.getHeight() / 2);

        // The stack is cut into thirds: with width 900 the left zone ends at 300 and the right
        // zone starts at 600; with height 1200 the lower zone starts at 800.
        float horiz1 = mLaV3SwipeStack.getWidth() / 3.0f;
        float horiz2 = horiz1 * 2;

        float vert2 = (mLaV3SwipeStack.getHeight() / 3.0f) * 2;

        // Allowed swipe direction values: 1 blocks right swipes, 2 blocks left swipes
        if (horizontalCenter < horiz1 && mLaV3SwipeStack.getAllowedSwipeDirections() != LaV3SwipeStack.SWIPE_DIRECTION_ONLY_RIGHT &&
                !restrictSwipe) {
            // The horizontal zones are tested first, so a card dropped low and far left still
            // counts as a left fling; it uses half the normal duration.
            swipeViewToLeft((mAnimationDuration / 2));

            // Read right after the animation starts, before it has moved the card, so this is the
            // drop position a later bring-back starts from.
            mLastX = mObservedView.getX();
            mLastY = mObservedView.getY();
            cardCoordsArrayList.add(new CardCoords(mLastX, mLastY));
            swipeCount++;
            Log.d("DFDF", "Coord size : " + cardCoordsArrayList.size());
            Log.d("DFDF", "Swipe count : " + swipeCount);
            Log.d("DFDF", "LastX : " + mLastX + " LastY : " + mLastY);

        } else if (horizontalCenter > horiz2 && mLaV3SwipeStack.getAllowedSwipeDirections() != LaV3SwipeStack.SWIPE_DIRECTION_ONLY_LEFT &&
                !restrictSwipe) {
            swipeViewToRight((mAnimationDuration / 2));

            mLastX = mObservedView.getX();
            mLastY = mObservedView.getY();
            cardCoordsArrayList.add(new CardCoords(mLastX, mLastY));
            swipeCount++;
            Log.d("DFDF", "Coord size : " + cardCoordsArrayList.size());
            Log.d("DFDF", "Swipe count : " + swipeCount);
            Log.d("DFDF", "LastX : " + mLastX + " LastY : " + mLastY);
        } else if (verticalCenter > vert2) {
            if (swipeCount != 0 && !disableTouch) {
                // The stack reverses first, then the card is animated back; bringBackLastCard
                // reads entry swipeCount - 1, so the entry is removed only after that call.
                mLaV3SwipeStack.reverseSwipe();
                bringBackLastCard();
                cardCoordsArrayList.remove(--swipeCount);
                Log.d("DFDF", "Coord size : " + cardCoordsArrayList.size());
                Log.d("DFDF", "Swipe count : " + swipeCount);
            } else {
                resetViewPosition();
            }
        } else if ((vert2 - verticalCenter) > 400 && !restrictSwipe) {
            Log.d("DFDF", "Vertical center : " + verticalCenter);
            Log.d("DFDF", "vert2  : " + vert2);
            // swipeViewToTopAuto records the coordinates and the count itself, unlike the left and
            // right branches.
            swipeViewToTopAuto((mAnimationDuration / 2));
            Log.d("DFDF", "Coord size : " + cardCoordsArrayList.size());
            Log.d("DFDF", "Swipe count : " + swipeCount);
            Log.d("DFDF", "LastX : " + mLastX + " LastY : " + mLastY);
        } else {
            resetViewPosition();
        }
    }

    private void bringBackLastCard() {
        disableTouch = true;
        // The stack's first child is cast to CardView, so it has to be one.
        final CardView view = (CardView) mLaV3SwipeStack.getChildAt(0);
        view.setCardBackgroundColor(Color.parseColor("#ffffff"));
        RelativeLayout rlt = (RelativeLayout) view.findViewById(R.id.card_root_rlt);

        // Hide the card content while it animates back into place
        if (rlt != null) {
            rlt.setVisibility(View.INVISIBLE);
        }
        view.setVisibility(View.VISIBLE);

        view.setAlpha(0.5f);
        // Starts from the latest recorded drop position, so swipeCount must still be at least 1
        // here.
        CardCoords coordinates = cardCoordsArrayList.get(swipeCount - 1);
        view.setX(coordinates.getX());
        view.setY(coordinates.getY());
        view.bringToFront();
        // Flies back to home with overshoot over 400 ms while fading from 0.5 to 0.2.
        view.animate().x(mInitialX).y(mInitialY).rotation(0).alpha(0.2f).setDuration(400)
                .setInterpolator(new OvershootInterpolator(1.4f))
                .setListener(new LaV3AnimationUtils.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // On arrival the registered card springs home, the stack resets to its
                        // current position, and the returning card is hidden half a second later.
                        resetViewPosition();
                        Log.d("RevSwipe", " " + swipeCount);
                        mLaV3SwipeStack.resetToPosition(mLaV3SwipeStack.getStackPosition());
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.GONE);
                                disableTouch = false;
                            }
                        }, 500);
                    }
                });
        // Cleared at once rather than when the animation ends, so flings are unrestricted after
        // any bring-back.
        restrictSwipe = false;
    }

    private void resetViewPosition() {
        // The listener is cleared because the view's animator keeps the last one set; without
        // this, a fling's end callback could fire again after a reset.
        mObservedView.animate()
                .x(mInitialX).y(mInitialY)
                .rotation(0).alpha(1)
                .setDuration(mAnimationDuration)
                .setInterpolator(new OvershootInterpolator(1.4f))
                .setListener(null);
    }

    private void swipeViewToLeft(int duration) {
        Log.d("LaV1SwipeHelper", "Left swipe");
        // Blocks a second fling on the same registration; only registerObservedView sets the flag
        // again.
        if (!mListenForTouchEvents) {
            return;
        }
        disableTouch = true;
        mListenForTouchEvents = false;

        // Any running drag or reset animation is cancelled before the fling takes over the
        // animator.
        mObservedView.animate().cancel();
        mObservedView.animate()
                .x(-mLaV3SwipeStack.getWidth() + mObservedView.getX())
                .rotation(-mRotateDegrees)
                .alpha(0)
                .setDuration(duration)
                .setListener(new LaV3AnimationUtils.AnimationEndListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The stack hears of the swipe only after the card has left, and touches
                        // return 500 ms later through a Handler on the current thread's looper.
                        mLaV3SwipeStack.onViewSwipedToLeft();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                disableTouch = false;
                            }
                        }, 500);
                    }
                });
    }

    private void swipeViewToRight(int duration) {
        Log.d("LaV1SwipeHelper", "Right swipe");
        if (!mListenForTouchEvents) {
            return;
        }
        disableTouch = true;
        mListenForTouchEvents = false;

        mObservedView.animate().cancel();
        // Mirror of the left fling: one stack width to the right, tilted by +mRotateDegrees.
        mObservedView.animate()
                .x(mLaV3SwipeStack.getWidth() + mObservedView.getX())
                .rotation(mRotateDegrees)
                .alpha(0).setDuration(duration)
                .setListener(new LaV3AnimationUtils.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLaV3SwipeStack.onViewSwipedToRight();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                disableTouch = false;
                            }
                        }, 500);
                    }
                });
    }

    private void swipeViewToTopAuto(int duration) {
        // Does not check mListenForTouchEvents, so it runs even on a card that was already flung.
        disableTouch = true;
        mLastX = mObservedView.getX();
        mLastY = mObservedView.getY();
        cardCoordsArrayList.add(new CardCoords(mLastX, mLastY));
        swipeCount++;
        mListenForTouchEvents = false;

        mObservedView.animate().cancel();
        mObservedView.animate()
                .y(-mLaV3SwipeStack.getHeight() + mObservedView.getY() - 1000)
                .rotation(0)
                .setDuration(duration)
                .setListener(new LaV3AnimationUtils.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mObservedView.animate().cancel();
                        mLaV3SwipeStack.onViewSwipedToTop();
                        mObservedView.setAlpha(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                disableTouch = false;
                            }
                        }, 500);
                    }
                });
    }

    public void registerObservedView(View view, float initialX, float initialY) {
        // A null view is ignored, and any card registered before stays active.
        if (view == null) return;
        mObservedView = view;
        mObservedView.setOnTouchListener(this);

        mInitialX = initialX;
        mInitialY = initialY;
        Log.d("DFDF", "InitialX : " + initialX + " Initial Y : " + initialY);

        mListenForTouchEvents = true;
    }

    public void unregisterObservedView() {
        if (mObservedView != null) {
            mObservedView.setOnTouchListener(null);
        }
        mObservedView = null;
        mListenForTouchEvents = false;
    }

    public void setAnimationDuration(int animationDuration) {
        mAnimationDuration = animationDuration;
    }

    /**
     * Degrees of tilt at a full drag ratio and the final tilt of left and right flings; 0 or less
     * turns off tilt while dragging.
     */
    public void setRotation(float rotation) {
        mRotateDegrees = rotation;
    }

    public void setOpacityEnd(float opacityEnd) {
        mOpacityEnd = opacityEnd;
    }

    /**
     * Public flings use the full duration and, unlike flings chosen on release, push no entry onto
     * the coordinate list.
     */
    public void swipeViewToLeft() {
        swipeViewToLeft(mAnimationDuration);
    }

    public void swipeViewToRight() {
        swipeViewToRight(mAnimationDuration);
    }

    public void swipeViewToTopAutomatic(int duration) {
        swipeViewToTopAuto(duration);
    }

    public boolean isDisableTouch() {
        return disableTouch;
    }

    /**
     * setSwipeCount and setCardCoordsArrayList replace the coordinate history and must be kept in
     * step, since the count is used as an index into the list.
     */
    public void setSwipeCount(int swipeCount) {
        this.swipeCount = swipeCount;
    }

    public void setCardCoordsArrayList(ArrayList<CardCoords> cardCoordsArrayList) {
        this.cardCoordsArrayList = cardCoordsArrayList;
    }

    public void setRestrictSwipe(boolean restrictSwipe) {
        this.restrictSwipe = restrictSwipe;
        Log.d("SwipeSet", "Swipe set to " + restrictSwipe);
    }
}
