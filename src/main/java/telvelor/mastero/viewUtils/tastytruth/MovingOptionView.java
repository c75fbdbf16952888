/*
 * Draws two answer images side by side, each labelled with centered text, and drops them down the
 * view while movement is started. Each onDraw pass paints the current positions, reports the
 * answer rectangles to the attached listener, advances the shared offset distanceMoved by the
 * speed and invalidates again, which drives the animation frame by frame. Callers are expected to
 * call resizeObjects once the view has a width, then randomizeAnswers and startMovement for each
 * round. When both answers leave the bottom edge, movement stops and the listener hears of the
 * miss, unless fadeOutAnswers is running.
 */
package telvelor.mastero.viewUtils.tastytruth;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import telvelor.mastero.R;

import java.util.Random;

public class MovingOptionView extends View {

    private static final String TAG = MovingOptionView.class.getSimpleName();

    /**
     * Rectangles passed to these callbacks are in the parent's coordinates, since the boundary
     * getters add getLeft and getTop.
     */
    public static interface AnswersMoveActionListener {
        void onAnswersMove(RectF leftAnswerRect, RectF rightAnswerRect);
        void onAnswersMissed(RectF leftAnswerRect, RectF rightAnswerRect);
        void afterAnswersFadeOut();
    }

    /**
     * Shared vertical offset for both answers; each answer's top is this minus its own vertical
     * padding, so a larger padding puts that answer higher.
     */
    private float distanceMoved;
    private int edgePadding;
    private float speed;
    private Bitmap leftAnswer;
    private Bitmap rightAnswer;
    private float leftAnswerVerticalPadding;
    private float rightAnswerVerticalPadding;
    private AnswersMoveActionListener mActionListener;
    private TextPaint textPaint;
    private String leftAnswerValue;
    private String rightAnswerValue;
    private boolean isStarted;
    private float fontSize;
    private boolean isFadeOutAnimationRunning = false;

    /**
     * Scales by densityDpi over the default 160 dpi, so 10 dp on a 480 dpi screen gives 30 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float actualDensity = (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp * actualDensity;
    }

    public MovingOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styled attributes are read by index, so reordering the declared attributes changes which
        // values land here; the defaults 10, 24 and 19 are used as-is when an attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxView, 0, 0);
        speed = a.getDimension(4, 10);

        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.MovingAnswer, 0, 0);
        edgePadding = (int) b.getDimension(1, 24);
        fontSize = b.getDimension(0, 19);

        init();
    }

    private void init() {
        leftAnswer = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_option_left);
        rightAnswer = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_option_right);
        stopMovement();
        // Holds until resizeObjects runs, which moves both answers above the top edge.
        distanceMoved = 100;
        leftAnswerVerticalPadding = 0;
        rightAnswerVerticalPadding = 0;
        leftAnswerValue = getContext().getString(R.string.true_cap_value);
        rightAnswerValue = getContext().getString(R.string.false_cap_value);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Typeface fontFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/MotionControl-Bold.otf");

        textPaint.setTypeface(fontFace);
        textPaint.setTextSize(60);
        invalidate();
    }

    public void attachListener(AnswersMoveActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Needs a laid-out width: each square side is half the width minus twice the padding, and
     * createScaledBitmap throws on a side of zero or less, so the width must exceed four times
     * edgePadding.
     */
    public void resizeObjects() {
        int wantedWidth = (getWidth() / 2) - (edgePadding * 2);
        int wantedHeight = (getWidth() / 2) - (edgePadding * 2);

        leftAnswer = Bitmap.createScaledBitmap(leftAnswer, wantedWidth, wantedHeight, true);
        rightAnswer = Bitmap.createScaledBitmap(rightAnswer, wantedWidth, wantedHeight, true);

        moveUpAndHideAnswers();
        randomizeAnswers();
        invalidate();
    }

    public void moveUpAndHideAnswers() {
        // With zero padding this puts an answer's bottom edge exactly at the view's top, so it
        // starts just out of sight.
        distanceMoved = -leftAnswer.getHeight();
    }

    public void randomizeAnswers() {
        Random random = new Random();

        // With answer height h = 100, wantedRandomness is 200, giving left paddings of 0, 66, 100,
        // 133 or 200.
        int wantedRandomness = (leftAnswer.getHeight() * 2);
        // nextInt(6) yields 0 to 5 and 5 % 5 folds back to 0, so case 0 comes up two times in six
        // and each other case one time in six.
        int randomizer = random.nextInt(6) % 5;
        switch (randomizer) {
            case 0:
                leftAnswerVerticalPadding = 0;
                break;
            case 1:
                leftAnswerVerticalPadding = wantedRandomness/3;
                break;
            case 2:
                leftAnswerVerticalPadding = leftAnswer.getHeight() / 1;
                break;
            case 3:
                // Mirrors case 1, so the right padding taken as 2h minus this stays at 2h/3.
                leftAnswerVerticalPadding = (wantedRandomness * 2) / 3;
                break;
            default:
                leftAnswerVerticalPadding = wantedRandomness;
                break;
        }
        // Both paddings together always add up to twice the answer height
        rightAnswerVerticalPadding = wantedRandomness - leftAnswerVerticalPadding;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(leftAnswer, edgePadding, distanceMoved - leftAnswerVerticalPadding, null);
        canvas.drawBitmap(rightAnswer, (getWidth() / 2) + edgePadding, distanceMoved - rightAnswerVerticalPadding, null);

        int xPos = edgePadding + leftAnswer.getWidth() / 2;
        // Baseline sits at the image's vertical middle minus half of descent plus ascent; ascent
        // is negative, so the glyphs end up vertically centered, while Align.CENTER centers them
        // horizontally at xPos.
        int yPos = (int) ((distanceMoved - leftAnswerVerticalPadding) + ((leftAnswer.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)));
        int xPos2 = getWidth() / 2 + edgePadding + rightAnswer.getWidth() / 2;
        int yPos2 = (int) ((distanceMoved - rightAnswerVerticalPadding) + ((rightAnswer.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)));
        canvas.drawText(leftAnswerValue, xPos, yPos, textPaint);
        canvas.drawText(rightAnswerValue, xPos2, yPos2, textPaint);
        // Only a started view advances and re-invalidates; once stopped, the answers are drawn
        // where they were left.
        if (isStarted) {
            if (mActionListener != null) {
                RectF leftPos = getLeftAnswerBoundary();
                RectF rightPos = getRightAnswerBoundary();
                mActionListener.onAnswersMove(leftPos, rightPos);
            }
            // Using the absolute value means a negative speed still moves the answers downward.
            distanceMoved += Math.abs(speed);
            // The smaller top belongs to the higher answer, so this fires only once both answers
            // are wholly below the bottom edge.
            if (Math.min(distanceMoved - leftAnswerVerticalPadding, distanceMoved - rightAnswerVerticalPadding) > getHeight()) {
                stopMovement();
                // The missed callback is suppressed while a fade-out is in progress.
                if (mActionListener != null && !isFadeOutAnimationRunning) {
                    mActionListener.onAnswersMissed(getLeftAnswerBoundary(), getRightAnswerBoundary());
                }
            }
            invalidate();
        }
    }

    public RectF getLeftAnswerBoundary() {
        RectF pos = new RectF(getLeft() + edgePadding, getTop() + (distanceMoved - leftAnswerVerticalPadding), getLeft() + edgePadding + leftAnswer.getWidth(), getTop() + (distanceMoved - leftAnswerVerticalPadding) + leftAnswer.getHeight());
        return pos;
    }

    public RectF getRightAnswerBoundary() {
        RectF pos = new RectF(getLeft() + ((getWidth() / 2) + edgePadding), getTop() + (distanceMoved - rightAnswerVerticalPadding), getLeft() + ((getWidth() / 2) + edgePadding) + rightAnswer.getWidth(), getTop() + (distanceMoved - rightAnswerVerticalPadding) + rightAnswer.getHeight());
        return pos;
    }

    public void startMovement() {
        // The first invalidate starts the onDraw loop; repeat calls while started do nothing.
        if (!isStarted) {
            isStarted = true;
            invalidate();
        }
    }

    public void stopMovement() {
        if (isStarted) {
            isStarted = false;
            invalidate();
        }
    }

    public void fadeOutAnswers() {
        // Calls made during a running fade are ignored, and the flag also blocks the missed
        // callback in onDraw.
        if (!isFadeOutAnimationRunning) {
            Log.d(TAG, "fadeOutAnswers: called");
            isFadeOutAnimationRunning = true;
            final ViewPropertyAnimatorListener mListener = new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {

                }

                // Resets alpha to fully opaque so the next round is visible, then clears the flag
                // before notifying the listener.
                @Override
                public void onAnimationEnd(View view) {
                    view.clearAnimation();
                    view.setAlpha(1.0f);
                    isFadeOutAnimationRunning = false;
                    if (mActionListener != null) {
                        mActionListener.afterAnswersFadeOut();
                    }
                }

                @Override
                public void onAnimationCancel(View view) {

                }
            };
            // Fades the whole view to transparent over one second.
            ViewCompat.animate(MovingOptionView.this)
                    .alpha(0)
                    .setDuration(1000)
                    .setListener(mListener)
                    .start();
        }
    }

    public String leftAnswerValue() {
        return leftAnswerValue;
    }

    public String rightAnswerValue() {
        return rightAnswerValue;
    }

    /**
     * Does not invalidate, so new labels show on the next draw pass.
     */
    public void setNewAnswer(String currentLeftAnswer, String rightAnswer) {
        leftAnswerValue = currentLeftAnswer;
        rightAnswerValue = rightAnswer;
    }

    /**
     * Takes effect on the next frame, since onDraw reads speed each pass.
     */
    public void setSpeed(float currentMovingSpeed) {
        speed = currentMovingSpeed;
    }
}
