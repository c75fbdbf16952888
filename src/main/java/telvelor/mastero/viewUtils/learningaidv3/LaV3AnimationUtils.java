package telvelor.mastero.viewUtils.learningaidv3;

import android.animation.Animator;

public class LaV3AnimationUtils {

    /**
     * An animator listener that only needs onAnimationEnd; the other callbacks do nothing.
     */
    public static abstract class AnimationEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
