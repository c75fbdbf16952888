package telvelor.mastero.viewUtils.circularreveal.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Circular reveal of a view whose parent is a RevealViewGroup; for any other parent the
 * platform's reveal is used.
 */
public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /**
     * The view keeps its layer type during the animation.
     */
    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius,
                                                float endRadius) {
        return createCircularReveal(view, centerX, centerY, startRadius, endRadius, view.getLayerType());
    }

    /**
     * centerX and centerY are relative to view. layerType (a View.LAYER_TYPE_ value) is set on the
     * view when the animation starts, and the previous type is restored when it ends.
     */
    public static Animator createCircularReveal(final View view, int centerX, int centerY, float startRadius,
                                                float endRadius, final int layerType) {
        Animator animator;
        if (view.getParent() instanceof RevealViewGroup) {
            animator = ((RevealViewGroup) view.getParent()).getViewRevealManager()
                    .createAnimator(view, centerX, centerY, startRadius, endRadius);
        } else {
            animator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                    startRadius, endRadius);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            private int previousLayerType;

            @Override
            public void onAnimationStart(Animator animation) {
                previousLayerType = view.getLayerType();
                view.setLayerType(layerType, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(previousLayerType, null);
            }
        });
        return animator;
    }
}
