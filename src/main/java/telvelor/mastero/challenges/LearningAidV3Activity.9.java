package telvelor.mastero.challenges;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import com.google.gson.JsonObject;
import telvelor.mastero.R;
import telvelor.mastero.helpers.LearningAidDataHelper;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;
import telvelor.mastero.models.challengedata.learningaidv3.ContextdetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.OptiondetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.QuestiondetailLA;
import telvelor.mastero.viewUtils.SeekBarView;
import telvelor.mastero.viewUtils.carouselview.CarouselView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class LearningAidV3Activity extends AppCompatActivity {
    private String TAG = "LA3";
    private RelativeLayout mtrr2ParentRlt;
    private ImageView indicator1Iv;
    private ImageView indicator2Iv;
    private ImageView indicator3Iv;
    private ImageView indicator4Iv;
    private TextView option1Tv;
    private TextView option2Tv;
    private TextView option3Tv;
    private TextView option4Tv;
    private TextView questionStatementTv;
    private TextView centerOptionTv;
    private ImageView rotatorDialIv;
    private ImageView rotatorDialFeedbackIv;
    private SeekBarView seekBarView;
    private Animation fadeInAnim;
    private Animation popInAnim;
    private Animation fadeOutAnim;
    private ArrayList<String> answeredMtrr2List;
    long mtrr2Time;
    private int numberOfMTRR2questions;
    private List<OptiondetailLA> currentMTRR2OptiondetailILA;
    private QuestiondetailLA currentMTRR2QuestiondetailILA;
    private List<QuestiondetailLA> mtrr2questionList;
    private ArrayList<String> allAnswersType;
    private ArrayList<String> presentAnswersVisible;
    private ArrayList<String> answeredOptions;
    private List<QuestiondetailLA> questiondetailLAMTRR;
    private Random commonRandom = new Random();
    private int currentMtrr2Index;
    private ArrayList<String> laScores = new ArrayList<>();
    private long timeSpent2;
    private long answerTime;
    private ClustercontentLA currentClusterContentLA;
    private CarouselView carouselView;
    private FrameLayout dragCard1;
    private FrameLayout dragCard2;
    private FrameLayout dragCard3;
    private FrameLayout dropCard1;
    private FrameLayout dropCard2;
    private FrameLayout dropCard3;

    SeekBarView.OnSeekBarViewChangeListener onSeekBarViewChangeListener;

    private String getRandomAnswer() {
        List<String> answerOptions = new ArrayList<>();
        for (String answer : allAnswersType) {
            if (!presentAnswersVisible.contains(answer)) {
                answerOptions.add(answer);
            }
        }

        // Picks uniformly from the answers in allAnswersType that are not in
        // presentAnswersVisible. nextInt is called twice, so the value that is null-checked and
        // the value returned can be different entries. If every answer is already visible, the
        // list is empty and nextInt(0) throws IllegalArgumentException.
        return answerOptions.get(commonRandom.nextInt(answerOptions.size())) != null ? answerOptions.get(commonRandom.nextInt(answerOptions.size())) : null;
    }

    /**
     * Returns the first drag card whose tag equals the given tag, checking 1, 2 and then 3.
     * Returns null if no card matches or a card has no tag.
     */
    private View getDraggedViewWithTag(String tag) {
        if (dragCard1 != null && dragCard1.getTag() != null && dragCard1.getTag().equals(tag)) {
            return dragCard1;
        } else if (dragCard2 != null && dragCard2.getTag() != null && dragCard2.getTag().equals(tag)) {
            return dragCard2;
        } else if (dragCard3 != null && dragCard3.getTag() != null && dragCard3.getTag().equals(tag)) {
            return dragCard3;
        } else {
            return null;
        }
    }

    /**
     * Checks the drop cards in the same order as getDraggedViewWithTag, with the same null result
     * when nothing matches.
     */
    private View getDroppedOnViewWithTag(String tag) {

        if (dropCard1 != null && dropCard1.getTag() != null && dropCard1.getTag().equals(tag)) {
            return dropCard1;
        } else if (dropCard2 != null && dropCard2.getTag() != null && dropCard2.getTag().equals(tag)) {
            return dropCard2;
        } else if (dropCard3 != null && dropCard3.getTag() != null && dropCard3.getTag().equals(tag)) {
            return dropCard3;
        } else {
            return null;
        }
    }

    private String getAnswerWithOptionId(String option_id) {
        // Only the first question of questiondetailLAMTRR is searched, and each option's question
        // id is compared with option_id. If nothing matches, an empty string is returned rather
        // than null.
        for (OptiondetailLA questiondetail : questiondetailLAMTRR.get(0).getOptiondetailLA()) {
            if (questiondetail.getQuestionid().equals(option_id)) {
                return questiondetail.getAnswer();
            }
        }
        return "";
    }

    private String getOptionWithId(String option_id) {
        // Same lookup as getAnswerWithOptionId, but it returns the option text instead of the
        // answer.
        for (OptiondetailLA questiondetail : questiondetailLAMTRR.get(0).getOptiondetailLA()) {
            if (questiondetail.getQuestionid().equals(option_id)) {
                return questiondetail.getOption();
            }
        }
        return "";
    }

    private String getRandomOption() {
        List<OptiondetailLA> optiondetailList = new ArrayList<>();
        List<OptiondetailLA> list = questiondetailLAMTRR.get(0).getOptiondetailLA();
        for (OptiondetailLA optiondetail : list) {
            if (!answeredOptions.contains(optiondetail.getOption())) {
                optiondetailList.add(optiondetail);
            }
        }
        // Second pass: only options whose answer is currently on screen are kept, so the option
        // chosen always has a visible target to match.
        for (Iterator<OptiondetailLA> iterator = optiondetailList.iterator();
             iterator.hasNext(); ) {
            OptiondetailLA optiondetail = iterator.next();
            if (!presentAnswersVisible.contains(optiondetail.getAnswer())) {
                iterator.remove();
            }
        }
        // Returns null when no unanswered option has a visible answer, for example when every
        // option is answered or none of their answers are on screen.
        return optiondetailList.size() > 0 ? optiondetailList.get(commonRandom.nextInt(optiondetailList.size())).getOption() : null;
    }

    /**
     * Builds the rotator-dial round from the first context of the cluster. Timers, the question
     * index and the answered list are reset here, so each cluster starts fresh. The question list
     * and its first question's option list must not be empty, and that option list needs at least
     * four entries, because indexes 0 to 3 are read directly below.
     */
    private View inflateCarouselForMTRRII(ClustercontentLA clustercontentLA) {
        LearningAidDataHelper learningAidDataHelper = LearningAidDataHelper.getInstance();
        learningAidDataHelper.initQuestions();

        mtrr2Time = System.currentTimeMillis();
        answerTime = System.currentTimeMillis();
        numberOfMTRR2questions = 0;
        currentMtrr2Index = 0;
        answeredMtrr2List.clear();
        currentClusterContentLA = clustercontentLA;
        List<ContextdetailLA> contextList = clustercontentLA.getContextdetailLA();
        mtrr2questionList = contextList.get(0).getQuestiondetailLA();
        numberOfMTRR2questions = mtrr2questionList.size();
        Log.d(TAG, " number of question : " + numberOfMTRR2questions);
        currentMTRR2QuestiondetailILA = mtrr2questionList.get(0);

        View view = getLayoutInflater().inflate(R.layout.learning_aid_mtrr2, null);
        mtrr2ParentRlt = view.findViewById(R.id.ila_mtrr2_parent_rlt);
        indicator1Iv = view.findViewById(R.id.indicator_1_iv);
        indicator2Iv = view.findViewById(R.id.indicator_2_iv);
        indicator3Iv = view.findViewById(R.id.indicator_3_iv);
        indicator4Iv = view.findViewById(R.id.indicator_4_iv);
        option1Tv = view.findViewById(R.id.option_1_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option1Tv,
                9, 14, 1,
                1);
        option2Tv = view.findViewById(R.id.option_2_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option2Tv,
                9, 14, 1,
                1);
        option3Tv = view.findViewById(R.id.option_3_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option3Tv,
                9, 14, 1,
                1);
        option4Tv = view.findViewById(R.id.option_4_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option4Tv,
                9, 14, 1,
                1);
        questionStatementTv = view.findViewById(R.id.question_statement_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionStatementTv,
                9, 18, 1,
                1);
        centerOptionTv = view.findViewById(R.id.drag_option_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(centerOptionTv,
                7, 12, 1,
                1);


        rotatorDialIv = view.findViewById(R.id.rotator_dial_iv);
        rotatorDialFeedbackIv = view.findViewById(R.id.rotator_dial_feedback_iv);
        rotatorDialFeedbackIv.setVisibility(View.INVISIBLE);
        option1Tv.setGravity(Gravity.CENTER_HORIZONTAL);
        option2Tv.setGravity(Gravity.CENTER);
        option3Tv.setGravity(Gravity.CENTER_HORIZONTAL);
        option4Tv.setGravity(Gravity.CENTER);

        if (currentMTRR2QuestiondetailILA.getQuestion() != null) {
            questionStatementTv.setText(currentMTRR2QuestiondetailILA.getQuestion());
        }
        if (currentMTRR2QuestiondetailILA.getOptiondetailLA() != null) {
            currentMTRR2OptiondetailILA = currentMTRR2QuestiondetailILA.getOptiondetailLA();
            // The shuffle works on the list returned by the model, so the stored option order is
            // changed as well.
            Collections.shuffle(currentMTRR2OptiondetailILA);
        }
        option1Tv.setText(currentMTRR2OptiondetailILA.get(0).getAnswer());
        option2Tv.setText(currentMTRR2OptiondetailILA.get(1).getAnswer());
        option3Tv.setText(currentMTRR2OptiondetailILA.get(2).getAnswer());
        option4Tv.setText(currentMTRR2OptiondetailILA.get(3).getAnswer());

        // The first center prompt is the option belonging to the fourth slot's answer.
        centerOptionTv.setText(currentMTRR2OptiondetailILA.get(3).getOption());

        seekBarView = view.findViewById(R.id.seek_bar_sbv);
        // The starting thumb position here is 15, while the reset after each answer uses 10.
        seekBarView.setProgress(15);
        seekBarView.setOnSeekBarViewChangeListener(onSeekBarViewChangeListener);

        view.findViewById(R.id.hint_overlay).setOnClickListener(v -> {
            view.findViewById(R.id.hint_overlay).setVisibility(View.INVISIBLE);
        });
        return view;
    }

    /**
     * Shuffles the options and walks all of them. Every unanswered option overwrites the center
     * text, so the last unanswered one in the shuffled order is the one shown. Once an answered
     * option is reached, the answered count decides whether the round moves on: at 4 it loads the
     * second question, or ends if there is only one question; at 8 it ends.
     */
    private void setNextCenterOption() {
        Collections.shuffle(currentMTRR2OptiondetailILA);
        for (OptiondetailLA optiondetailLA : currentMTRR2OptiondetailILA) {
            if (!answeredMtrr2List.contains(optiondetailLA.getOption())) {
                centerOptionTv.setText(optiondetailLA.getOption());
            } else {
                // Four answers finish the first question. Because this check runs once for every
                // answered option the loop reaches, several delayed runnables can be posted.
                if (answeredMtrr2List.size() == 4) {
                    if (numberOfMTRR2questions > 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The index guard makes only the first posted runnable load
                                // question 2, so the repeats do nothing. Only indexes 0 and 1 are
                                // ever used, so at most two questions are played.
                                if (currentMtrr2Index < 1) {
                                    currentMtrr2Index = 1;
                                    currentMTRR2QuestiondetailILA = mtrr2questionList.get(currentMtrr2Index);
                                    if (currentMTRR2QuestiondetailILA.getQuestion() != null) {
                                        questionStatementTv.setText(currentMTRR2QuestiondetailILA.getQuestion());
                                    }
                                    if (currentMTRR2QuestiondetailILA.getOptiondetailLA() != null) {
                                        currentMTRR2OptiondetailILA = currentMTRR2QuestiondetailILA.getOptiondetailLA();
                                        Collections.shuffle(currentMTRR2OptiondetailILA);
                                    }
                                    option1Tv.setText(currentMTRR2OptiondetailILA.get(0).getAnswer());
                                    option2Tv.setText(currentMTRR2OptiondetailILA.get(1).getAnswer());
                                    option3Tv.setText(currentMTRR2OptiondetailILA.get(2).getAnswer());
                                    option4Tv.setText(currentMTRR2OptiondetailILA.get(3).getAnswer());

                                    centerOptionTv.setText(currentMTRR2OptiondetailILA.get(3).getOption());
                                }
                            }
                        }, 2000);
                    } else {
                        Log.d(TAG, "Tor game complete");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reverseAnimationAndDisappear(carouselView, currentClusterContentLA, false);
                            }
                        }, 2000);
                    }
                } else if (answeredMtrr2List.size() == 8) {
                    Log.d(TAG, "Tor game complete");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reverseAnimationAndDisappear(carouselView, currentClusterContentLA, false);
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Records one answer: ans is the slot from 1 to 4 and bv tells whether it was correct. The
     * center text is added to answeredMtrr2List first, because setNextCenterOption relies on that
     * count.
     */
    private void handleMtrr2Ans(int ans, boolean bv) {
        answeredMtrr2List.add(centerOptionTv.getText().toString());
        // Seconds since the current prompt appeared, using integer division; for example, 2500 ms
        // gives 2.
        timeSpent2 = (System.currentTimeMillis() - answerTime) / 1000;
        String qId = "NA";
        for (OptiondetailLA optiondetailLA : currentMTRR2OptiondetailILA) {
            // The question id is found by comparing the center text with each option, ignoring
            // case. If none match, "NA" is kept. When several match, the last match wins.
            if (centerOptionTv.getText() != null && centerOptionTv.getText().toString().equalsIgnoreCase(optiondetailLA.getOption())) {
                qId = optiondetailLA.getQuestionid();
            }
        }
        if (bv) {
            // timespent is measured from the previous recorded answer or from the round start, and
            // mtrr2Time is reset right after, so each value covers one answer.
            long timespent = (System.currentTimeMillis() - mtrr2Time) / 1000;
            JsonObject questionJo = new JsonObject();
            questionJo.addProperty("question_id", qId);
            questionJo.addProperty("answer", 1);
            questionJo.addProperty("timespent", timespent);
            LearningAidDataHelper.getInstance().addQuestion(questionJo);
            mtrr2Time = System.currentTimeMillis();
            // laScores keeps each correctly answered option text only once.
            if (centerOptionTv.getText() != null && !laScores.contains(centerOptionTv.getText().toString())) {
                laScores.add(centerOptionTv.getText().toString());
            }
        } else {
            long timespent = (System.currentTimeMillis() - mtrr2Time) / 1000;
            JsonObject questionJo = new JsonObject();
            questionJo.addProperty("question_id", qId);
            questionJo.addProperty("answer", 0);
            questionJo.addProperty("timespent", timespent);
            LearningAidDataHelper.getInstance().addQuestion(questionJo);
            mtrr2Time = System.currentTimeMillis();
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(200);
        }
        if (bv) {
            seekBarView.setmThumb(ContextCompat.getDrawable(this, R.drawable.circle_green_mtrr2_ila));
        } else {
            seekBarView.setmThumb(ContextCompat.getDrawable(this, R.drawable.circle_red_mtrr2_ila));
        }
        // Only values 1 to 4 change an indicator; any other value skips this switch but still runs
        // the feedback sequence.
        switch (ans) {
            case 1:
                if (bv) {
                    indicator1Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_green_mtrr2_ila));
                    option1Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    indicator1Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_red_mtrr2_ila));
                    option1Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                break;
            case 2:
                if (bv) {
                    indicator2Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_green_mtrr2_ila));
                    option2Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    indicator2Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_red_mtrr2_ila));
                    option2Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                break;
            case 3:
                if (bv) {
                    indicator3Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_green_mtrr2_ila));
                    option3Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    indicator3Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_red_mtrr2_ila));
                    option3Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                break;
            case 4:
                if (bv) {
                    indicator4Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_green_mtrr2_ila));
                    option4Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    indicator4Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_red_mtrr2_ila));
                    option4Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                break;
        }

        // The feedback runs in steps: after 1 s the next prompt is chosen and the feedback dial
        // fades in, the background fades toward the result color over 0.5 s, and 2 s later the
        // normal dial returns and the colors reverse. The next answer is therefore possible about
        // 3 s after this one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The next prompt is set while centerOptionTv is hidden just below, so the new
                // text first appears with the pop-in after the second delay.
                setNextCenterOption();
                if (bv) {
                    rotatorDialFeedbackIv.setImageResource(R.drawable.tor_dial_correct);
                } else {
                    rotatorDialFeedbackIv.setImageResource(R.drawable.tor_dial_wrong);
                }
                fadeOutAnim.setDuration(1000);
                fadeInAnim.setDuration(1000);
                rotatorDialIv.setVisibility(View.INVISIBLE);
                rotatorDialFeedbackIv.setVisibility(View.VISIBLE);
                rotatorDialFeedbackIv.startAnimation(fadeInAnim);
                centerOptionTv.setVisibility(View.INVISIBLE);
                seekBarView.setVisibility(View.INVISIBLE);
                int colorFrom = ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_mtrr2_tor_main);
                int colorTo = bv ? ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_correct_text_color) : ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_wrong_text_color);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(500);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        mtrr2ParentRlt.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });
                colorAnimation.start();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotatorDialFeedbackIv.setVisibility(View.INVISIBLE);
                        rotatorDialIv.setVisibility(View.VISIBLE);
                        rotatorDialIv.startAnimation(fadeInAnim);
                        centerOptionTv.setVisibility(View.VISIBLE);
                        centerOptionTv.startAnimation(popInAnim);
                        seekBarView.setmThumb(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_knob_tor));
                        seekBarView.setVisibility(View.VISIBLE);
                        seekBarView.setEnabled(true);
                        seekBarView.setProgress(10);
                        option1Tv.startAnimation(popInAnim);
                        option2Tv.startAnimation(popInAnim);
                        option3Tv.startAnimation(popInAnim);
                        option4Tv.startAnimation(popInAnim);

                        indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                        indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                        indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                        indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));

                        colorAnimation.cancel();
                        // cancel() stops the animation if it is still running, then reverse()
                        // plays it back from the result color to the main color.
                        colorAnimation.reverse();
                        // The per-prompt timer restarts only when the new prompt becomes visible,
                        // so the feedback delay is not counted in timeSpent2.
                        answerTime = System.currentTimeMillis();
                    }
                }, 2000);
            }
        }, 1000);

    }


}
