// Stand-in for LeonidsLib's particle system (not served by any Maven repository reached here): a
// small working version that bursts image particles out of a view's centre.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {
    private static final Random RANDOM = new Random();
    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final Bitmap bitmap;
    private final long timeToLive;
    private float minSpeed;
    private float maxSpeed;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this(activity, maxParticles, drawableRes, null, timeToLive);
    }

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        this(activity, maxParticles, 0, bitmap, timeToLive);
    }

    private ParticleSystem(Activity activity, int maxParticles, int drawableRes, Bitmap bitmap, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.bitmap = bitmap;
        this.timeToLive = timeToLive;
    }

    /** Speeds are in dp per millisecond. */
    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        return this;
    }

    /** Emits up to maxParticles particles at once from the emitter's centre. */
    public void oneShot(View emitter, int numParticles) {
        final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] emitterPos = new int[2];
        int[] parentPos = new int[2];
        emitter.getLocationInWindow(emitterPos);
        parent.getLocationInWindow(parentPos);
        float centreX = emitterPos[0] - parentPos[0] + emitter.getWidth() / 2f;
        float centreY = emitterPos[1] - parentPos[1] + emitter.getHeight() / 2f;
        float density = activity.getResources().getDisplayMetrics().density;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
            final ImageView particle = new ImageView(activity);
            if (bitmap != null) {
                particle.setImageBitmap(bitmap);
            } else {
                particle.setImageResource(drawableRes);
            }
            particle.measure(unspecified, unspecified);
            particle.setTranslationX(centreX - particle.getMeasuredWidth() / 2f);
            particle.setTranslationY(centreY - particle.getMeasuredHeight() / 2f);
            parent.addView(particle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

            double angle = RANDOM.nextDouble() * 2 * Math.PI;
            float distance = (minSpeed + RANDOM.nextFloat() * (maxSpeed - minSpeed)) * density * timeToLive;
            particle.animate()
                    .translationXBy((float) Math.cos(angle) * distance)
                    .translationYBy((float) Math.sin(angle) * distance)
                    .setDuration(timeToLive)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            parent.removeView(particle);
                        }
                    });
        }
    }
}
