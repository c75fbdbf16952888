/*
 * Draws two square answer tiles side by side, each with its text centred on it, and slides them
 * down the view while movement is started. Each onDraw pass reports both tile rectangles to the
 * listener, moves the tiles down by the absolute speed, and calls invalidate so drawing repeats
 * every frame. Once both tiles are below the bottom edge, movement stops and the listener hears of
 * the miss. resizeObjects must run after the view has a width, and it puts the tiles above the top
 * edge at random staggered heights.
 */
package telvelor.mastero.viewUtils.carchallenge;

import android.content.Context;
import android.content.res.Resources;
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

public class MovingAnswerView extends View {

    private static final String TAG = MovingAnswerView.class.getSimpleName();

    /**
     * Converts dp to device dependent pixels
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The density factor is densityDpi / 160, so at 480 dpi 10 dp gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Rectangles passed here are in the parent's coordinates, not the view's own.
     */
    public interface AnswersMoveActionListener {

        void onAnswersMove(RectF leftAnswerRect, RectF rightAnswerRect);

        void onAnswersMissed(RectF leftAnswerRect, RectF rightAnswerRect);

        void afterAnswersFadeOut();
    }

    private Bitmap leftAnswer;
    private Bitmap rightAnswer;
    private boolean isStarted;
    /**
     * Vertical position shared by both tiles; each tile's top is this minus its own padding.
     */
    private float distanceMoved;
    private float speed;
    private String leftAnswerValue;
    private String rightAnswerValue;
    /**
     * A larger padding lifts that tile higher above the shared position.
     */
    private float leftAnswerVerticalPadding;
    private float rightAnswerVerticalPadding;
    private TextPaint textPaint;
    private AnswersMoveActionListener mActionListener;
    private float fontSize;
    /**
     * While true, the missed callback is held back and further fade requests are ignored.
     */
    private boolean isFadeOutAnimationRunning = false;
    private int edgePadding;


    public MovingAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ParallaxView,
                0, 0);
        // Read from attribute index 4 of the ParallaxView styleable, defaulting to 10 px per
        // frame.
        speed = array.getDimension(4,
                10);

        array = context.obtainStyledAttributes(attrs, R.styleable.MovingAnswer,
                0, 0);

        edgePadding = (int) array.getDimension(1,
                24);


        fontSize = array.getDimension(0,
                19);


        init();
    }


    private void init() {
        leftAnswer = BitmapFactory.decodeResource(getResources(), R.drawable.car_challenge_answer_bg);
        rightAnswer = BitmapFactory.decodeResource(getResources(), R.drawable.car_challenge_answer_bg);

        // isStarted is still false here, so this leaves the view stopped until startMovement is
        // called.
        stopMovement();

        distanceMoved = 100;

        leftAnswerVerticalPadding = 0;
        rightAnswerVerticalPadding = 0;

        leftAnswerValue = getContext().getString(R.string.true_cap_value);
        rightAnswerValue = getContext().getString(R.string.false_cap_value);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MotionControl-Bold.otf");
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(50);

        invalidate();
    }


    public void attachListener(AnswersMoveActionListener listener) {
        mActionListener = listener;
    }


    public void resizeObjects() {
        // Tiles are square, sized from the width alone: with a width of 400 and edgePadding 24
        // each side is 152, so the left tile spans x 24 to 176 and the right one 224 to 376.
        float answerWidth = (getWidth() / 2) - (edgePadding * 2);
        float answerHeight = (getWidth() / 2) - (edgePadding * 2);

        // Bitmap.createScaledBitmap throws if a size is zero or negative, so the view must already
        // be laid out and wide enough for the padding.
        leftAnswer = Bitmap.createScaledBitmap(leftAnswer, (int) answerWidth, (int) answerHeight, true);
        rightAnswer = Bitmap.createScaledBitmap(rightAnswer, (int) answerWidth, (int) answerHeight, true);

        moveUpAndHideAnswers();

        randomizeAnswers();

        invalidate();
    }

    public void moveUpAndHideAnswers() {
        // With padding 0 a tile's bottom sits on the top edge, so the tiles start just out of
        // sight and enter from above.
        distanceMoved = -leftAnswer.getHeight();
    }

    public void randomizeAnswers() {
        Random random = new Random();
        // Picking from nextInt(6) % 5 gives 0 with chance 2/6 and 1 to 4 with 1/6 each, since 5 %
        // 5 is 0. With an answer 100 px high, range is 200 and the left offsets come out as 0, 66
        // (integer division), 100, 133 or 200. The right offset is range minus left: 200, 134,
        // 100, 67 or 0.
        int range = leftAnswer.getHeight() * 2;
        int ran = random.nextInt(6) % 5;
        switch (ran) {
            case 0:
                leftAnswerVerticalPadding = 0;
                break;

            case 1:
                leftAnswerVerticalPadding = range / 3;
                break;

            case 2:
                leftAnswerVerticalPadding = (leftAnswer.getHeight() / 1);
                break;

            case 3:
                leftAnswerVerticalPadding = (range * 2) / 3;
                break;

            default:
                leftAnswerVerticalPadding = range;
                break;
        }

        // The offsets always add up to range, so when one answer rides higher the other rides
        // lower.
        rightAnswerVerticalPadding = range - leftAnswerVerticalPadding;
        invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Tops are distanceMoved minus each padding, so the tile with the larger padding is drawn
        // higher.
        canvas.drawBitmap(leftAnswer, edgePadding, distanceMoved - leftAnswerVerticalPadding, null);
        canvas.drawBitmap(rightAnswer, ((getWidth() / 2) + +edgePadding), distanceMoved - rightAnswerVerticalPadding, null);

        int leftAnswerTextX = edgePadding + leftAnswer.getWidth() / 2;
        // Ascent is negative, so subtracting half of descent plus ascent puts the baseline below
        // the centre: with ascent -40 and descent 10 it lands 15 px below the middle of the tile,
        // 65 px down a 100 px tile.
        int leftAnswerTextY = (int) (distanceMoved - leftAnswerVerticalPadding + (leftAnswer.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2)));

        int rightAnswerTextX = (getWidth() / 2) + edgePadding + rightAnswer.getWidth() / 2;
        int rightAnswerTextY = (int) (distanceMoved - rightAnswerVerticalPadding + (rightAnswer.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2)));

        canvas.drawText(leftAnswerValue, leftAnswerTextX, leftAnswerTextY, textPaint);
        canvas.drawText(rightAnswerValue, rightAnswerTextX, rightAnswerTextY, textPaint);

        if (isStarted) {

            if (mActionListener != null) {
                // Reported before the position advances, so the rectangles match what was just
                // drawn.
                mActionListener.onAnswersMove(getLeftAnswerBoundary(), getRightAnswerBoundary());
            }

            // Taking the absolute value keeps the tiles moving down even if a negative speed is
            // set.
            distanceMoved += Math.abs(speed);


            float lowestAnswerMoved;


            // The smaller top belongs to the higher tile; once it passes the bottom, both tiles
            // are gone.
            lowestAnswerMoved = Math.min(distanceMoved - leftAnswerVerticalPadding, distanceMoved - rightAnswerVerticalPadding);


            // both answers have left the view at the bottom
            if (lowestAnswerMoved > getHeight()) {
                // Clearing isStarted keeps this branch from running on later frames, so the miss
                // is reported once per run.
                stopMovement();

                if (mActionListener != null && !isFadeOutAnimationRunning) {

                    mActionListener.onAnswersMissed(getLeftAnswerBoundary(), getRightAnswerBoundary());
                }
            }

            // Requesting another draw from inside onDraw is what drives the per-frame animation.
            invalidate();
        }
    }


    public RectF getLeftAnswerBoundary() {
        // Adding getLeft and getTop moves the tile from view coordinates into the parent's
        // coordinates.
        return new RectF(getLeft() + edgePadding, getTop() + distanceMoved - leftAnswerVerticalPadding,
                getLeft() + edgePadding + leftAnswer.getWidth(), getTop() + distanceMoved - leftAnswerVerticalPadding
                + leftAnswer.getHeight());
    }


    public RectF getRightAnswerBoundary() {
        return new RectF(getLeft() + (getWidth() / 2) + edgePadding,
                getTop() + distanceMoved - rightAnswerVerticalPadding,
                getLeft() + (getWidth() / 2) + edgePadding + rightAnswer.getWidth(),
                getTop() + distanceMoved - rightAnswerVerticalPadding + rightAnswer.getHeight());
    }



    public void startMovement() {
        // The guard makes repeated calls harmless and only invalidates when the state changes.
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

    public void fadeOutAnswers(){
        if (!isFadeOutAnimationRunning) {

            Log.d(TAG, "fadeOutAnswers: called");
            isFadeOutAnimationRunning = true;
            // Fades the whole view, both tiles together, to transparent over one second.
            ViewCompat.animate(MovingAnswerView.this).alpha(0).setDuration(1000)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {

                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            view.clearAnimation();
                            // Alpha goes back to 1 so the view is visible again when new answers
                            // are shown.
                            view.setAlpha(1);
                            isFadeOutAnimationRunning = false;
                            if (mActionListener != null){
                                mActionListener.afterAnswersFadeOut();
                            }
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    }).start();
        }
    }


    public String leftAnswerValue() {
        return leftAnswerValue;
    }


    public String rightAnswerValue() {
        return rightAnswerValue;
    }


    public void setNewAnswer(String left, String right){
        // No invalidate here, so the new text appears on the next draw pass.
        leftAnswerValue = left;
        rightAnswerValue = right;
    }


    public void setSpeed(float speed) {
        // Only the magnitude is used, since onDraw takes the absolute value.
        this.speed = speed;
    }
}
