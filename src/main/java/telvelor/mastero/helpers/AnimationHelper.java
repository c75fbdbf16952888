/*
 * Lazily created singleton offering three one-shot view animations: alpha fades in or out that set
 * the view's visibility when they finish, and a combined spin and shrink. Each call builds a fresh
 * animation, so calls on different views share no state.
 */
package telvelor.mastero.helpers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationHelper {

    public static AnimationHelper instance;

    private AnimationHelper() {
    }

    public static AnimationHelper getInstance() {
        if (instance != null) return instance;

        instance = new AnimationHelper();
        return instance;
    }

    /**
     * Fades from alpha 0.1 rather than 0, so the view is faintly drawn on the first frame;
     * duration is in milliseconds.
     */
    public void fadeIn(final View view, int duration) {
        AlphaAnimation alpha = new AlphaAnimation(0.1F, 1.0F);
        alpha.setDuration(duration);
        view.startAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An AlphaAnimation changes only how the view is drawn, not its visibility, so
                // this keeps a previously hidden view shown after the fade.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void fadeOut(final View view, int duration) {
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(duration);
        view.startAnimation(alpha);
        view.startAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is drawn at full alpha again once the animation ends, so hiding it here
                // keeps it gone.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Rotates one full turn while scaling from 1 to 0 on both axes at once; these animators change
     * real view properties, so the view stays at scale 0 afterwards until something resets it.
     */
    public void spiralOut(View spiral, long duration) {
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(spiral, "rotation", new float[]{0f, 360f}),
                ObjectAnimator.ofFloat(spiral, "scaleX", new float[]{1f, 0f}),
                ObjectAnimator.ofFloat(spiral, "scaleY", new float[]{1f, 0f})
        );

        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
