package telvelor.mastero.viewUtils.circularreveal.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Clips the children of a RevealViewGroup that are being revealed to their current circle.
 * Children that are not animating are drawn unclipped.
 */
public class ViewRevealManager {

    /** Circle of one revealing child: centre relative to the child, and the current radius. */
    private static class RevealValues {
        final int centerX;
        final int centerY;
        float radius;

        RevealValues(int centerX, int centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }

    private final Map<View, RevealValues> mTargets = new HashMap<>();
    private final Path mPath = new Path();

    /**
     * The clip applies from the animator's start to its end or cancel. The parent is redrawn on
     * every frame, since the clip is recorded in its drawing, not the child's.
     */
    Animator createAnimator(final View target, int centerX, int centerY, float startRadius, float endRadius) {
        final RevealValues values = new RevealValues(centerX, centerY, startRadius);
        ValueAnimator animator = ValueAnimator.ofFloat(startRadius, endRadius);
        animator.addUpdateListener(animation -> {
            values.radius = (float) animation.getAnimatedValue();
            invalidateParent(target);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mTargets.put(target, values);
                invalidateParent(target);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A newer reveal of the same view keeps its own clip.
                if (mTargets.get(target) == values) {
                    mTargets.remove(target);
                }
                invalidateParent(target);
            }
        });
        return animator;
    }

    private static void invalidateParent(View target) {
        if (target.getParent() instanceof View) {
            ((View) target.getParent()).invalidate();
        }
    }

    /**
     * Called by the RevealViewGroup before it draws child, on a canvas in the group's coordinates.
     * Always returns true.
     */
    public boolean transform(Canvas canvas, View child) {
        RevealValues values = mTargets.get(child);
        if (values != null) {
            mPath.reset();
            mPath.addCircle(child.getX() + values.centerX, child.getY() + values.centerY, values.radius,
                    Path.Direction.CW);
            canvas.clipPath(mPath);
        }
        return true;
    }
}
