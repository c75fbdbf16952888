/*
 * Draws three circles in a row, centred in the bounds, and pulses each one by scaling it with its
 * own entry in scaleFloats. onCreateAnimators builds one endless animator per ball. Each animator
 * writes its ball's scale and calls postInvalidate, so draw picks up the latest values on the next
 * frame. Start delays of 120, 240 and 360 ms make the pulse travel from left to right.
 */
package telvelor.mastero.viewUtils.loaderIndicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BallPulseIndicator extends Indicator {
    public static final float SCALE = 1.0f;

    private float[] scaleFloats = new float[]{SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // Six radii plus two gaps fill the shorter side. For example, 100x60 bounds give (60 - 8)
        // / 6 ≈ 8.67 px, so three diameters and two 4 px gaps fit exactly.
        float radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 2) / 6;
        float x = (getWidth()) / 2;
        float y = (getHeight() ) / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            // The ball centres are spaced one diameter plus one gap apart, with i = 1 landing on
            // x. For i = 0 the centre is x - 2r - 4 and for i = 2 it is x + 2r + 4.
            float translateX = x - radius * 2 - circleSpacing + radius * 2 * i + circleSpacing * i;
            float translateY = y;
            canvas.translate(translateX, translateY);
            canvas.scale(scaleFloats[i], scaleFloats[i]);

            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};
        // In each 750 ms cycle, a ball shrinks from full size to 30% and grows back.
        float[] values = new float[] {1.0f, 0.3f, 1.0f};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            ValueAnimator scaleAnim = ValueAnimator.ofFloat(values);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFloats[index] = (Float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
