package telvelor.mastero.challenges;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Point;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.JsonObject;

import telvelor.mastero.Commons;
import telvelor.mastero.R;
import telvelor.mastero.helpers.LearningAidDataHelper;
import telvelor.mastero.helpers.NetworkStatusHelper;
import telvelor.mastero.models.challengedata.learningaidv3.QuestiondetailLA;
import telvelor.mastero.viewUtils.SeekBarView;
import telvelor.mastero.viewUtils.carouselview.CarouselView;
import java.util.ArrayList;

public class LearningAidV3Activity extends AppCompatActivity {

    private String TAG = "LA3";
    private CarouselView carouselView;
    private int width, height;
    private float originalX = 0, originalY = 0;
    private boolean isAnimationRunning = false, retraceAnimationRunning = false;
    private ArrayList<String> laScores = new ArrayList<>();
    private View viewGameTouch, viewRoot;
    private final int REVEAL_CAROUSEL_DURATION = 1000;
    private MyShadowBuilder shadowBuilder;

    //start: mcq one
    private boolean mcqTouchBit = true;
    private RelativeLayout rltRootMCQ, rltMcqContext, rltMcqArrow, rltInstruction;
    private ImageButton imgBtnCloseMCQ;
    private ImageView ivMcqCard1, ivMcqCard2, ivMcqCard3, ivMcqCard4, viewMcqPath, imgMcqBall;
    private LinearLayout lnrMcqCards, lnrFrameCard1, lnrFrameCard2, lnrFrameCard3, lnrFrameCard4;
    private TextView option1Tv, option2Tv, option3Tv, option4Tv;
    private QuestiondetailLA visibleMcqQues;
    private String targetCardTag;
    private int totalMcqQues, currentMcqQuesIndex;
    int correctMCQCount;
    private final int CARD_AUTO_SWIPE_DURATION = 1000;
    private final int MTRR_CARD_RETRACE_DURATION = 500;
    private final int TFII_NEXT_QUESTION_TRANSITION_DURATION = 2000;
    private long answerTime,timeSpent;
    private long  timeSpent2;
    //end: mcq one
    private ArrayList<String> answeredMtrr2List = new ArrayList<>();
    private int currentMtrr2Index = 0;
    private boolean answeredMtrr2 = false;

    private int stringIndex = 0;
    boolean numeric = false, isFitbMandatory = false, submitEnabled = false, allFilledIn = false,
            highlightAnswerBtn = false, instructionShown = false, swipeUpDone = false,
            swipeDownDone = false;
    private SeekBarView seekBarView;
    float slopeAngle;
    double xf, yf, xl, yl;
    int x;

    private class MyShadowBuilder extends View.DragShadowBuilder {
        private Point shadowSize;

        public MyShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point point) {
            this.shadowSize = shadowSize;
            super.onProvideShadowMetrics(shadowSize, point);
        }

        public Point getShadowSize() {
            return shadowSize;
        }
    }

    public View.OnTouchListener mcqOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                carouselView.addOnPageChangeListener(null);
                carouselView.setViewListener(null);
                carouselView.getViewPager().requestDisallowInterceptTouchEvent(true);
                rltInstruction.setVisibility(View.GONE);

                if (mcqTouchBit) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            rltMcqArrow.setVisibility(View.INVISIBLE);
                            viewMcqPath.setVisibility(View.VISIBLE);
                            xf = event.getX();
                            yf = event.getY();
                            ivMcqCard1.setImageResource(R.drawable.img_mcq_blue_card);
                            ivMcqCard2.setImageResource(R.drawable.img_mcq_blue_card);
                            ivMcqCard3.setImageResource(R.drawable.mcq_card_highlight);
                            ivMcqCard4.setImageResource(R.drawable.img_mcq_blue_card);
                            targetCardTag = (String) lnrFrameCard3.getTag();
                            break;


                        case MotionEvent.ACTION_MOVE:

                            if (viewMcqPath.getVisibility() == View.VISIBLE) {
                                rltMcqArrow.setVisibility(View.INVISIBLE);
                                xl = event.getRawX();
                                yl = event.getRawY();

                                // The aim line is taken from the centre of the bottom edge (width
                                // / 2, height) to the raw finger position. atan gives a positive
                                // angle when the finger is left of centre and a negative one when
                                // it is right of it. Directly above the centre the denominator is
                                // zero, and the double division gives an infinity rather than
                                // throwing.
                                double angle = Math.atan((double) (height - yl) / (double) ((width / 2) - xl));
                                double finalRotation = 0, finalRotation1 = 0;
                                if (angle > 0) {
                                    // Left of centre, the path view is rotated counter-clockwise
                                    // by the complement of the slope. For example, a 60 degree
                                    // slope gives a rotation of -30 degrees. slopeAngle keeps the
                                    // raw slope in degrees for the card-row intersection below.
                                    finalRotation = (90 - Math.toDegrees(angle)) * -1;
                                    slopeAngle = (float) Math.toDegrees(angle);
                                } else {
                                    // Right of centre, atan is negative, so 180 - (90 - angle)
                                    // gives a clockwise rotation. For example, an angle of -60
                                    // gives 30 degrees. slopeAngle is shifted into the 90..180
                                    // range so its tangent keeps the sign needed for the
                                    // intersection.
                                    finalRotation = 180 - (90 - Math.toDegrees(angle));
                                    slopeAngle = 180 - (float) Math.toDegrees(angle) * -1;
                                }
                                // The height below the context area and the card row, measured
                                // from the root. The top limit then equals the context height plus
                                // the card-row height, so the difference used below is the height
                                // of that bottom box.
                                int RightLeftAnswerBoxHeight = rltRootMCQ.getMeasuredHeight() - (rltMcqContext.getMeasuredHeight() + lnrMcqCards.getMeasuredHeight());
                                int RightLeftAnswerBoxTopLimit = rltRootMCQ.getMeasuredHeight() - RightLeftAnswerBoxHeight;
                                // x position where the aiming line meets the card row
                                double xValue = (width / 2) - ((double) (rltRootMCQ.getMeasuredHeight() - RightLeftAnswerBoxTopLimit) / Math.tan(Math.toRadians(slopeAngle)));
                                int animationOffset = 30;

                                // The card row is treated as four equal columns across the full
                                // width. For example, on a 1080 px screen each column is 270 px,
                                // and the first column only counts from 30 px onwards. If xValue
                                // falls outside all four ranges, the previous highlight and
                                // targetCardTag are left as they were.
                                int cardSize = width / 4;
                                if (xValue > animationOffset && xValue <= cardSize) {

                                    ivMcqCard1.setImageResource(R.drawable.mcq_card_highlight);
                                    ivMcqCard2.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard3.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard4.setImageResource(R.drawable.img_mcq_blue_card);

                                    targetCardTag = (String) lnrFrameCard1.getTag();
                                } else if (xValue > cardSize && xValue <= (cardSize * 2)) {

                                    ivMcqCard1.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard2.setImageResource(R.drawable.mcq_card_highlight);
                                    ivMcqCard3.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard4.setImageResource(R.drawable.img_mcq_blue_card);

                                    targetCardTag = (String) lnrFrameCard2.getTag();
                                } else if (xValue > (cardSize * 2) && xValue <= (cardSize * 3)) {

                                    ivMcqCard1.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard2.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard3.setImageResource(R.drawable.mcq_card_highlight);
                                    ivMcqCard4.setImageResource(R.drawable.img_mcq_blue_card);

                                    targetCardTag = (String) lnrFrameCard3.getTag();
                                } else if (xValue > (cardSize * 3) && xValue <= (cardSize * 4)) {
                                    ivMcqCard1.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard2.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard3.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard4.setImageResource(R.drawable.mcq_card_highlight);

                                    targetCardTag = (String) lnrFrameCard4.getTag();
                                }
                                // The path view pivots at its bottom edge, so the rotation swings
                                // it around the ball's starting point.
                                viewMcqPath.setPivotY(viewMcqPath.getMeasuredHeight());
                                Log.e(TAG, " xvalue: " + xValue + " slope angle: " + slopeAngle);
                                // While the intersection is on screen, the finger-based rotation
                                // is used as it is. Otherwise xValue is clamped to animationOffset
                                // or width - animationOffset, and the rotation is recomputed from
                                // the clamped point, so the line stops at the screen edge.
                                if (xValue >= animationOffset && xValue <= width) {
                                    viewMcqPath.setRotation((float) finalRotation);
                                } else {
                                    // A value between 0 and animationOffset is left unchanged
                                    // here, and its slope is still recomputed from it.
                                    if (xValue < 0) {
                                        xValue = animationOffset;
                                    } else if (xValue > width) {
                                        xValue = (width - animationOffset);
                                    }
                                    slopeAngle = (float) Math.toDegrees(Math.atan((double) (rltRootMCQ.getMeasuredHeight() - RightLeftAnswerBoxTopLimit) / ((double) (width / 2) - xValue)));
                                    Log.e(TAG, "in else: " + xValue + " slope angle: " + slopeAngle);
                                    if (slopeAngle > 0)
                                        finalRotation1 = (90 - slopeAngle) * -1;
                                    else
                                        finalRotation1 = 180 - (90 - slopeAngle);
                                    viewMcqPath.setRotation((float) finalRotation1);
                                }
                            }

                            break;


                        case MotionEvent.ACTION_UP:
                            // Touch is locked for the whole throw. It is reopened only after the
                            // animation has ended and the answer has been scored.
                            mcqTouchBit = false;
                            if (viewMcqPath.getVisibility() == View.VISIBLE) {

                                int RightLeftAnswerBoxHeight = rltRootMCQ.getMeasuredHeight() - (rltMcqContext.getMeasuredHeight() + lnrMcqCards.getMeasuredHeight());
                                int RightLeftAnswerBoxTopLimit = rltRootMCQ.getMeasuredHeight() - RightLeftAnswerBoxHeight;
                                // The path height is stretched to reach the card row before the
                                // landing x is computed with the same slope, so the throw ends on
                                // the card that was highlighted.
                                int viewPathHeight = RightLeftAnswerBoxTopLimit + lnrMcqCards.getMeasuredHeight();

                                viewMcqPath.getLayoutParams().height = viewPathHeight;

                                double xValue = (width / 2) - ((double) (rltRootMCQ.getMeasuredHeight() - viewPathHeight) / Math.tan(Math.toRadians(slopeAngle)));
                                // fall back to the centre when the line does not reach the card row
                                float targetX = (float) xValue > 0 ? (float) xValue : width / 2;

                                // correctionDistance is the horizontal shift from the ball's
                                // current x to the landing x, measured against a ball centred at
                                // width / 2. The vertical travel is the screen height less the
                                // path height, plus another 100 px so the ball passes over the
                                // card.
                                float jx = imgMcqBall.getX() - targetX;
                                float negJX = jx * -1;
                                float correctionDistance = negJX - (width / 2 - imgMcqBall.getX());
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, correctionDistance,
                                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(height - viewPathHeight + 100));

                                translateAnimation.setDuration(CARD_AUTO_SWIPE_DURATION);
                                // The animation does not persist after it ends. The ball is hidden
                                // in onAnimationEnd instead, so it starts from its layout position
                                // on the next throw.
                                translateAnimation.setFillAfter(false);
                                //user has dropped the ball on the card.
                                if (targetX >= 0 && targetX <= width && targetCardTag != null && !targetCardTag.isEmpty()) {

                                    imgMcqBall.setVisibility(View.VISIBLE);
                                    imgMcqBall.startAnimation(translateAnimation);
                                    Log.d("SomeIssue", " Translation started");
                                }

                                // The listener is attached after startAnimation. It still receives
                                // onAnimationStart, because an Android view animation starts on
                                // the next draw pass.
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        viewMcqPath.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        viewMcqPath.setVisibility(View.INVISIBLE);
                                        imgMcqBall.setVisibility(View.INVISIBLE);
                                        if (targetCardTag.equalsIgnoreCase(visibleMcqQues.getAnswerID())) {
                                            //correct answer
                                            final LinearLayout linearLayout = (LinearLayout) getMcqCardWithTag(targetCardTag);
                                            // The index moves forward on both a correct and a
                                            // wrong answer, so each question is thrown exactly
                                            // once.
                                            currentMcqQuesIndex += 1;
                                            //flash the card
                                            ((ImageView) ((FrameLayout) linearLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.card_mcq_success);
                                            // The success image is restored to the normal card
                                            // image after 600 ms. The card's option text is
                                            // cleared immediately.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((ImageView) ((FrameLayout) linearLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.img_mcq_blue_card);
                                                }
                                            }, 600);

                                            ((TextView)((FrameLayout) linearLayout.getChildAt(0)).getChildAt(1)).setText("");
                                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                            assert v != null;
                                            v.vibrate(100);
                                            correctMCQCount += 1;
                                            mcqTouchBit = true;

                                            // The time for this answer is measured in whole
                                            // seconds since the previous answer, or since
                                            // answerTime was last set. answerTime is then reset so
                                            // the next question is timed from now.
                                            timeSpent2 = (System.currentTimeMillis() - answerTime) / 1000;
                                            answerTime = System.currentTimeMillis();

                                            JsonObject item = new JsonObject();
                                            item.addProperty("question_id", visibleMcqQues.getQuestionID());
                                            item.addProperty("answer", 1);
                                            item.addProperty("timespent", timeSpent2);
                                            LearningAidDataHelper.getInstance().addQuestion(item);


                                            // laScores holds each correctly answered question ID
                                            // only once, prefixed with MCQ_, so its size counts
                                            // distinct correct answers.
                                            if (!laScores.contains("MCQ_" + String.valueOf(visibleMcqQues.getQuestionID()))) {
                                                laScores.add("MCQ_" + String.valueOf(visibleMcqQues.getQuestionID()));
                                                Log.d("LA3Score", "score added " + laScores.size());
                                            }


                                        } else {
                                            // A wrong answer is recorded only when a card was
                                            // actually targeted. It is stored with answer 0 and
                                            // its time spent.
                                            if (targetCardTag != null && !targetCardTag.isEmpty()) {
                                                currentMcqQuesIndex += 1;
                                                final LinearLayout linearLayout = (LinearLayout) getMcqCardWithTag(targetCardTag);
                                                assert linearLayout != null;
                                                ((ImageView) ((FrameLayout) linearLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.card_mcq_fail);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((ImageView) ((FrameLayout) linearLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.img_mcq_blue_card);
                                                    }
                                                }, 600);
                                                ((TextView)((FrameLayout) linearLayout.getChildAt(0)).getChildAt(1)).setText("");
                                                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                                assert v != null;
                                                v.vibrate(100);
                                                mcqTouchBit = true;


                                                timeSpent = (System.currentTimeMillis() - answerTime) / 1000;
                                                answerTime = System.currentTimeMillis();

                                                JsonObject item = new JsonObject();
                                                item.addProperty("question_id", visibleMcqQues.getQuestionID());
                                                item.addProperty("answer", 0);
                                                item.addProperty("timespent", timeSpent);
                                                LearningAidDataHelper.getInstance().addQuestion(item);
                                            }
                                        }

                                        // When more questions remain, touch stays locked for 700
                                        // ms while the next card data loads and the path is reset
                                        // to two-thirds of the screen height. After the last
                                        // question, touch is removed from the root and game views,
                                        // and the close button is clicked after 600 ms.
                                        if (currentMcqQuesIndex < totalMcqQues) {
                                            mcqTouchBit = false;
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mcqTouchBit = true;
                                                    setCardDataForMCQ();
                                                    viewMcqPath.getLayoutParams().height = (height / 3) * 2;
                                                    rltMcqArrow.setVisibility(View.VISIBLE);
                                                }
                                            }, 700);
                                        } else {
                                            viewMcqPath.setVisibility(View.INVISIBLE);
                                            viewRoot.setOnTouchListener(null);
                                            viewGameTouch.setOnTouchListener(null);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imgBtnCloseMCQ.performClick();
                                                }
                                            }, 600);
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }

                            break;
                    }
                }
                // The event is always consumed, even while touch is locked, so the carousel never
                // receives it. The pager has also been told not to intercept it.
                return true;
            }
        };


    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are swallowed while an animation or a retrace is running, so a second drag
            // cannot start mid-animation.
            if (isAnimationRunning || retraceAnimationRunning) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN && v.getVisibility() == View.VISIBLE) {
                originalX = v.getX();
                originalY = v.getY();
                // The view's tag is both the clip item and the clip label. The drop handler reads
                // the option ID back from the label. The view itself is passed as local state so
                // it can be moved on drop.
                ClipData.Item dragData = new ClipData.Item((CharSequence) v.getTag());
                String[] mimeType = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                ClipData data = new ClipData(v.getTag().toString(), mimeType, dragData);
                shadowBuilder = new MyShadowBuilder(v);
                v.startDrag(data, shadowBuilder, v, 0);
                // The original view is hidden while its drag shadow is shown. It is made visible
                // again on ACTION_UP, or by the trace-back when the drop fails.
                v.setVisibility(View.INVISIBLE);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setVisibility(View.VISIBLE);
                return true;
            } else {
                return false;
            }
        }
    };
    private View.OnDragListener mDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View dropTarget, DragEvent event) {
            Log.i(TAG, "in drag listener: " + dropTarget.getId() + " drag event: " + event.getAction());
            final int action = event.getAction();
            View bubble = (View) event.getLocalState();
            // A target is scaled up only while the drag is over it. Every other event resets the
            // scale to 1.
            if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                dropTarget.setScaleX(1.2f);
                dropTarget.setScaleY(1.2f);
            } else {
                dropTarget.setScaleX(1.0f);
                dropTarget.setScaleY(1.0f);
            }
            // Hidden drop targets ignore all events and still return true.
            if (dropTarget.getVisibility() == View.VISIBLE) {
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:

                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:

                        break;

                    case DragEvent.ACTION_DRAG_EXITED:

                        break;


                    // snap the dragged option onto the drop target and check the answer
                    case DragEvent.ACTION_DROP:
                        dropTarget.clearAnimation();
                        // The bubble is moved onto the target by translation, using the difference
                        // between their positions relative to the root.
                        bubble.setTranslationX(Commons.getRelativeLeft(dropTarget) - Commons.getRelativeLeft(bubble));
                        bubble.setTranslationY(Commons.getRelativeTop(dropTarget) - Commons.getRelativeTop(bubble));
                        shadowBuilder = null;
                        ClipDescription clipData = event.getClipDescription();
                        // The label carries the dragged view's tag, which was set in
                        // mOnTouchListener.
                        String droppedTag = (String) clipData.getLabel().toString();
                        Log.i(TAG, "option id " + droppedTag + " : " + dropTarget.getTag());
                        String optionId = getAnswerWithOptionId(droppedTag);

                        // answerTime and timeSpent are updated only when the network is available
                        // and both the target tag and the option are present.
                        if (NetworkStatusHelper.isNetworkAvailable(getApplicationContext())) {
                            if (dropTarget.getTag() != null &&
                                    optionId != null) {
                                timeSpent = (System.currentTimeMillis() - answerTime) / 1000;
                                answerTime = System.currentTimeMillis();
                            }
                        }

                        // A null option ID always counts as a wrong answer.
                        if (optionId != null && optionId.equals(dropTarget.getTag())) {
                            correctAnswer(droppedTag, (String) optionId, bubble);
                        } else {
                            wrongAnswer(droppedTag, (String) optionId, bubble);
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // A drop that no target accepted sends the bubble back to where it
                        // started.
                        if (!event.getResult()) {
                            checkAndTraceBack(bubble);
                        }
                        break;
                    default:
                        return false;
                }
            }
            return true;
        }
    };

    SeekBarView.OnSeekBarViewChangeListener onSeekBarViewChangeListener = new SeekBarView.OnSeekBarViewChangeListener() {
        @Override
        public void onProgressChanged(SeekBarView seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "Current progress is " + progress);
            rotatorState(progress);
            option1Tv.setGravity(Gravity.CENTER_HORIZONTAL);
            option2Tv.setGravity(Gravity.CENTER);
            option3Tv.setGravity(Gravity.CENTER_HORIZONTAL);
            option4Tv.setGravity(Gravity.CENTER);
        }

        @Override
        public void onStartTrackingTouch(SeekBarView seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBarView seekBar) {

            seekBarView.setEnabled(false);
            // The seek bar snaps to four positions: 0, 25, 50 and 75. Each accepts a window of
            // about ±5, and the window around 0 wraps from above 95 back to below 5. Any other
            // release re-enables the bar without submitting. For example, a release at 97 snaps to
            // 0 and submits option 1.
            if ((seekBarView.getProgress() > 95 && seekBarView.getProgress() <= 100) || (seekBarView.getProgress() >= 0 && seekBarView.getProgress() < 5)) {
                seekBarView.setProgress(0);
                checkMTRR2answer(1);
                return;
            } else if (seekBarView.getProgress() > 20 && seekBarView.getProgress() < 30) {

                seekBarView.setProgress(25);
                checkMTRR2answer(2);
            } else if (seekBarView.getProgress() > 45 && seekBarView.getProgress() < 55) {
                seekBarView.setProgress(50);
                checkMTRR2answer(3);
            } else if (seekBarView.getProgress() > 70 && seekBarView.getProgress() < 80) {
                seekBarView.setProgress(75);
                checkMTRR2answer(4);
            } else {
                seekBarView.setEnabled(true);
            }
        }
    };


}
