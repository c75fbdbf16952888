package telvelor.mastero.challenges;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import telvelor.mastero.viewUtils.carouselview.CarouselView;
import java.util.ArrayList;
import java.util.List;

public class LearningAidV3Activity extends AppCompatActivity {
    private CarouselView carouselView;
    private List<QuestiondetailLA> tf2QuestionsList;
    private List<OptiondetailLA> tf2OptionsList;
    private int numberOfTfs;
    private int currentTfIndex;
    private ClustercontentLA currentClusterContentLA;
    private ClustercontentLA tfClusterContentLA;
    private QuestiondetailLA tfQuestiondetailLA;
    private OptiondetailLA tfOptionDetail1;
    private OptiondetailLA tfOptionDetail2;
    private long answerTime;
    private RelativeLayout tf2RootRlt;
    private ArrayList<String> allOptionsType;
    private ArrayList<String> presentAnswersVisible;
    private ArrayList<String> presentOptionsVisible;
    private ArrayList<String> answeredOptions;
    private ArrayList<String> allAnswersType;
    private int differentAnswersCount;
    private RelativeLayout rltMatchChallenge;
    private TextView txtMTFContext;
    private RelativeLayout rltRootMTF;
    private ImageButton imgBtnCloseChallenge;
    private List<QuestiondetailLA> questiondetailLAMTRR;
    private FrameLayout dragDropContainer;
    private LinearLayout dragsContainer;
    private LinearLayout dropsContainer;
    private FrameLayout dragCard1;
    private FrameLayout dragCard2;
    private FrameLayout dragCard3;
    private FrameLayout dropCard1;
    private FrameLayout dropCard2;
    private FrameLayout dropCard3;
    private TextView dragText1;
    private TextView dragText2;
    private TextView dragText3;
    private TextView dropText1;
    private TextView dropText2;
    private TextView dropText3;
    private TextView dragResult1;
    private TextView dragResult2;
    private TextView dragResult3;
    private ImageView dragImage1;
    private ImageView dragImage2;
    private ImageView dragImage3;
    private ImageView dropImage1;
    private ImageView dropImage2;
    private ImageView dropImage3;
    private String TAG = "LA3";
    int totalMTRRcount;
    int correctMTRRCount;
    int correctTF2count;
    long mtrr2Time;
    long tf2Time;
    private ArrayList<String> laScores=new ArrayList<>();

    private View inflateCarouselForTF2(final ClustercontentLA clusterContentLA) {
        // This is called before any addQuestion records are made for this view.
        LearningAidDataHelper.getInstance().initQuestions();
        answerTime = System.currentTimeMillis();
        tf2Time=System.currentTimeMillis();
        currentClusterContentLA = clusterContentLA;
        // The correct count and the question index restart at zero each time the view is built.
        correctTF2count=0;
        currentTfIndex = 0;
        tfClusterContentLA = clusterContentLA;
        List<ContextdetailLA> contextdetailLA = clusterContentLA.getContextdetailLA();
        // Only the first context of the cluster is used. getContextdetailLA() must hold at least
        // one entry.
        final ContextdetailLA contextDetailLA = contextdetailLA.get(0);

        // The layout is inflated without a parent. Its root is cast to RelativeLayout, so the root
        // of learning_aid_tf2 must be a RelativeLayout.
        View view = getLayoutInflater().inflate(R.layout.learning_aid_tf2, null);
        tf2RootRlt = (RelativeLayout) view;

        // Every question in this context becomes one true/false step. numberOfTfs sets the end of
        // the sequence.
        tf2QuestionsList = contextDetailLA.getQuestiondetailLA();
        numberOfTfs = tf2QuestionsList.size();
        Log.d("DEBLA3", "" + numberOfTfs);
        final TextView questionTv = (TextView) view.findViewById(R.id.learning_aid_tf2_question);
        final TextView option1Tv = (TextView) view.findViewById(R.id.learning_aid_tf2_option1);
        final TextView option2Tv = (TextView) view.findViewById(R.id.learning_aid_tf2_option2);
        tfQuestiondetailLA = tf2QuestionsList.get(currentTfIndex);
        tf2OptionsList = tfQuestiondetailLA.getOptiondetailLA();

        questionTv.setText(tfQuestiondetailLA.getQuestion().trim());
        tfOptionDetail1 = tfQuestiondetailLA.getOptiondetailLA().get(0);
        tfOptionDetail2 = tfQuestiondetailLA.getOptiondetailLA().get(1);
        option1Tv.setText(tfOptionDetail1.getOption());
        option1Tv.setTag("tv1");
        option2Tv.setText(tfOptionDetail2.getOption());
        option2Tv.setTag("tv2");

        // Auto-sizing lets long question and option text shrink to fit, from 20 dip or 16 dip down
        // to 1 dip, in 1 dip steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionTv, 1, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option1Tv, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option2Tv, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);

        final int bgColor = ContextCompat.getColor(this, R.color.ila_tf2_background_color);
        final int correctColor = ContextCompat.getColor(this, R.color.ila_correct_text_color);
        final int wrongColor = ContextCompat.getColor(this, R.color.ila_wrong_text_color);

        // Each of the four colour animations runs for 500 ms and drives the background of
        // tf2RootRlt. The forward and reverse animations for each result use the same colour pair,
        // so the background always ends back at bgColor.
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), bgColor, correctColor);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tf2RootRlt.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        final ValueAnimator reverseColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), correctColor, bgColor);
        reverseColorAnim.setDuration(500);
        reverseColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tf2RootRlt.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        final ValueAnimator wrongColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), bgColor, wrongColor);
        wrongColorAnim.setDuration(500);
        wrongColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tf2RootRlt.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        final ValueAnimator reverseWrongColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), wrongColor, bgColor);
        reverseWrongColorAnim.setDuration(500);
        reverseWrongColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tf2RootRlt.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        final View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final TextView clickedText = (TextView) view;

                // Both options share this listener. Clicks are ignored once currentTfIndex has
                // moved past the last question. The index is advanced as soon as an answer is
                // handled, so a click on the last question during its 2000 ms delay does nothing.
                if (currentTfIndex <= numberOfTfs - 1) {

                    for (OptiondetailLA optiondetailLA : tf2OptionsList) {
                        // The clicked option is found by comparing its displayed text with each
                        // option's text, trimmed and ignoring case. No option ID is used, so two
                        // options with the same text would both match.
                        if (clickedText.getText().toString().trim().equalsIgnoreCase(optiondetailLA.getOption().trim())) {
                            // An answer marked "C", in any case and trimmed, counts as correct.
                            // Any other value takes the wrong-answer branch.
                            if (optiondetailLA.getAnswer().trim().equalsIgnoreCase("C")) {

                                correctTF2count++;

                                // laScores holds one "TF_" plus question-id entry per correctly
                                // answered question. The contains check keeps a repeated correct
                                // answer from adding a second entry.
                                if(!laScores.contains("TF_"+optiondetailLA.getQuestionid())){
                                    laScores.add("TF_"+optiondetailLA.getQuestionid());
                                    Log.d("LA3Score", "score added " + laScores.size());
                                }

                                long tfEndTime=System.currentTimeMillis();
                                        // The time spent is whole seconds since tf2Time, truncated
                                        // by integer division. For example, 2999 ms gives 2 and
                                        // 999 ms gives 0.
                                        long tfSpent=(tfEndTime-tf2Time)/1000;
                                            JsonObject object=new JsonObject();
                                            object.addProperty("question_id",tfQuestiondetailLA.getQuestionID());
                                        object.addProperty("answer",1);
                                         object.addProperty("timespent",tfSpent);
                                         // tf2Time is reset after every answer, so the next
                                         // question's time also includes the 2000 ms pause before
                                         // it appears.
                                         tf2Time=System.currentTimeMillis();
                                         LearningAidDataHelper.getInstance().addQuestion(object);

                                colorAnimation.start();
                                clickedText.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.white));
                                clickedText.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box_correct));

                                // The tags "tv1" and "tv2" identify which option was clicked, so
                                // only the other option is hidden and the chosen one stays on
                                // screen with its result styling.
                                if (clickedText.getTag().toString().equalsIgnoreCase("tv1")) {
                                    option2Tv.setVisibility(View.INVISIBLE);
                                } else {
                                    option1Tv.setVisibility(View.INVISIBLE);
                                }

                                // The index is advanced before the delayed swap, so the Runnable
                                // below sees the next question's position.
                                currentTfIndex = currentTfIndex + 1;
                                // The result stays on screen for 2000 ms before the next question
                                // replaces it. After the last question, a further 300 ms passes
                                // before the carousel is dismissed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // When a next question exists, every option view is
                                        // restored to its default visibility, colour and
                                        // background. These were changed by the previous answer
                                        // and are not reset anywhere else.
                                        if (currentTfIndex < numberOfTfs) {
                                            Log.d("DEBLA3", "presenting new question");
                                            tfQuestiondetailLA = tf2QuestionsList.get(currentTfIndex);
                                            questionTv.setText(tfQuestiondetailLA.getQuestion().trim());
                                            tf2OptionsList = tfQuestiondetailLA.getOptiondetailLA();
                                            // Only the first two options of each question are
                                            // shown, so every question must have at least two
                                            // options or get(1) throws.
                                            tfOptionDetail1 = tfQuestiondetailLA.getOptiondetailLA().get(0);
                                            tfOptionDetail2 = tfQuestiondetailLA.getOptiondetailLA().get(1);
                                            option1Tv.setText(tfOptionDetail1.getOption());
                                            option2Tv.setText(tfOptionDetail2.getOption());
                                            option1Tv.setVisibility(View.VISIBLE);
                                            option2Tv.setVisibility(View.VISIBLE);
                                            option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_tf2_option_text_color));
                                            option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_tf2_option_text_color));
                                            option1Tv.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box));
                                            option2Tv.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box));

                                            // This animation returns the background from the
                                            // correct colour to bgColor. It pairs with
                                            // colorAnimation started on a correct answer.
                                            reverseColorAnim.start();

                                        } else {
                                            Log.d("DEBLA3", "no next question");
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    reverseAnimationAndDisappear(carouselView, clusterContentLA, false);
                                                }
                                            }, 300);
                                        }
                                    }
                                }, 2000);
                            } else {
                                clickedText.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.white));
                                clickedText.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box_wrong));

                                wrongColorAnim.start();

                                // Shake the wrongly chosen option
                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(clickedText, "translationX", 0f, 35f, -35f, 35f, -35f, 25f, -25f, 10f, -10f, 0f);
                                objectAnimator.setDuration(800);
                                objectAnimator.start();

                                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                // The vibrate call uses getSystemService(VIBRATOR_SERVICE) without
                                // a null check.
                                vibrator.vibrate(200);

                                if (clickedText.getTag().toString().equalsIgnoreCase("tv1")) {
                                    option2Tv.setVisibility(View.INVISIBLE);
                                } else {
                                    option1Tv.setVisibility(View.INVISIBLE);
                                }

                                // A wrong answer is recorded the same way as a correct one, with
                                // "answer" set to 0 instead of 1. The timer is reset in the same
                                // way.
                                long tfEndTime=System.currentTimeMillis();
                                long tfSpent=(tfEndTime-tf2Time)/1000;
                                JsonObject object=new JsonObject();
                                object.addProperty("question_id",tfQuestiondetailLA.getQuestionID());
                                object.addProperty("answer",0);
                                object.addProperty("timespent",tfSpent);
                                tf2Time=System.currentTimeMillis();
                                LearningAidDataHelper.getInstance().addQuestion(object);
                                Log.d("TF2","Wrong ans");

                                // On a wrong answer the quiz still moves on to the next question;
                                // there is no retry of the same question.
                                currentTfIndex = currentTfIndex + 1;

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This is the same check as currentTfIndex < numberOfTfs
                                        // in the correct branch.
                                        if (currentTfIndex <= numberOfTfs - 1) {
                                            tfQuestiondetailLA = tf2QuestionsList.get(currentTfIndex);
                                            questionTv.setText(tfQuestiondetailLA.getQuestion().trim());
                                            tf2OptionsList = tfQuestiondetailLA.getOptiondetailLA();
                                            tfOptionDetail1 = tfQuestiondetailLA.getOptiondetailLA().get(0);
                                            tfOptionDetail2 = tfQuestiondetailLA.getOptiondetailLA().get(1);
                                            option1Tv.setText(tfOptionDetail1.getOption());
                                            option2Tv.setText(tfOptionDetail2.getOption());
                                            option1Tv.setVisibility(View.VISIBLE);
                                            option2Tv.setVisibility(View.VISIBLE);
                                            option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_tf2_option_text_color));
                                            option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_tf2_option_text_color));
                                            option1Tv.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box));
                                            option2Tv.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box));

                                            // This animation returns the background from the wrong
                                            // colour to bgColor, pairing with wrongColorAnim.
                                            reverseWrongColorAnim.start();

                                        } else {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    reverseAnimationAndDisappear(carouselView, clusterContentLA, false);
                                                }
                                            }, 300);
                                        }
                                    }
                                }, 2000);
                            }

                        }
                    }

                }

            }
        };

        option1Tv.setOnClickListener(optionClickListener);

        option2Tv.setOnClickListener(optionClickListener);

        return view;

    }

    private View inflateCarouselForMTRRChallenge(final ClustercontentLA clusterContentLA) {

        LearningAidDataHelper.getInstance().initQuestions();

        answerTime = System.currentTimeMillis();
        mtrr2Time=System.currentTimeMillis();
        currentClusterContentLA = clusterContentLA;
        correctMTRRCount=0;

        View view = getLayoutInflater().inflate(R.layout.activity_ila_mtrr, null);
        // carouselView must already be set before this method runs.
        carouselView.setIndicatorGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        rltRootMTF = view.findViewById(R.id.rlt_root_mtf);
        rltMatchChallenge = view.findViewById(R.id.rlt_root_challenge);
        txtMTFContext = view.findViewById(R.id.txt_context);
        imgBtnCloseChallenge = view.findViewById(R.id.imgbtn_close);
        // The close button starts hidden. Its click listener is still attached below, so it only
        // takes effect if the button is made visible.
        imgBtnCloseChallenge.setVisibility(View.GONE);
        dragCard1=view.findViewById(R.id.drag_card_1);
        dragCard2=view.findViewById(R.id.drag_card_2);
        dragCard3=view.findViewById(R.id.drag_card_3);
        dragText1=view.findViewById(R.id.drag_text_1);
        dragText2=view.findViewById(R.id.drag_text_2);
        dragText3=view.findViewById(R.id.drag_text_3);
        dropCard1=view.findViewById(R.id.drop_card_1);
        dropCard2=view.findViewById(R.id.drop_card_2);
        dropCard3=view.findViewById(R.id.drop_card_3);
        dragDropContainer=view.findViewById(R.id.drag_drop_container);
        dragsContainer=view.findViewById(R.id.drags_container);
        dropsContainer=view.findViewById(R.id.drops_container);
        dropText1=view.findViewById(R.id.drop_text_1);
        dropText2=view.findViewById(R.id.drop_text_2);
        dropText3=view.findViewById(R.id.drop_text_3);
        dragResult1=view.findViewById(R.id.drag_result_text_1);
        dragResult2=view.findViewById(R.id.drag_result_text_2);
        dragResult3=view.findViewById(R.id.drag_result_text_3);
        dragImage1=view.findViewById(R.id.drag_image_1);
        dragImage2=view.findViewById(R.id.drag_image_2);
        dragImage3=view.findViewById(R.id.drag_image_3);
        dropImage1=view.findViewById(R.id.drop_image_1);
        dropImage2=view.findViewById(R.id.drop_image_2);
        dropImage3=view.findViewById(R.id.drop_image_3);


        final RelativeLayout hintRlt=view.findViewById(R.id.hint_overlay);
        // Tapping the hint overlay hides it. Nothing in this method shows it again.
        hintRlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintRlt.setVisibility(View.GONE);
            }
        });

        // Card sizes are fixed before the challenge data is loaded into the cards.
        fixSizesForMatchChallenge();

        rltRootMTF.setVisibility(View.VISIBLE);

        List<ContextdetailLA> contextdetailLA = clusterContentLA.getContextdetailLA();
        final ContextdetailLA contextDetailLA = contextdetailLA.get(0);

        questiondetailLAMTRR = contextDetailLA.getQuestiondetailLA();

        if (questiondetailLAMTRR != null) {

            // This log reads get(0), so a non-null but empty question list throws here.
            Log.i(TAG, "question details: " + questiondetailLAMTRR.size() + "option details size: " + String.valueOf(questiondetailLAMTRR.get(0).getOptiondetailLA().size()));

            rltMatchChallenge.setVisibility(View.VISIBLE);

            // Only the first question of the context is used for matching. Its options provide
            // both the draggable items and their answer values.
            List<OptiondetailLA> options = questiondetailLAMTRR.get(0).getOptiondetailLA();
            // The total count equals the number of options, so each option is one item to match.
            totalMTRRcount=options.size();

            // answers is the same list as options. The loop below reads both the option text and
            // the answer value from each entry.
            List<OptiondetailLA> answers = questiondetailLAMTRR.get(0).getOptiondetailLA();

            allOptionsType = new ArrayList<>();
            presentAnswersVisible = new ArrayList<>();
            presentOptionsVisible = new ArrayList<>();
            answeredOptions = new ArrayList<>();
            allAnswersType = new ArrayList<>();

            differentAnswersCount = 0;

            txtMTFContext.setText(questiondetailLAMTRR.get(0).getQuestion().trim());

            // allAnswersType collects each distinct answer value once, in first-seen order.
            // differentAnswersCount always equals its size, so for answers A, B, A the count is 2.
            // allOptionsType keeps every option text, duplicates included.
            for (OptiondetailLA answer : answers) {
                if (!allAnswersType.contains(answer.getAnswer())) {
                    allAnswersType.add(answer.getAnswer());
                    differentAnswersCount++;
                }
                allOptionsType.add(answer.getOption());
            }

            Log.i(TAG, "options size: " + allOptionsType.size() + " ans types: " + allAnswersType.size() + " diff ans count: " + differentAnswersCount);

            // setCardsData runs only after the option and answer lists above are filled.
            setCardsData();

        } else {
            Log.i(TAG, " question details is null");
            // With no question details, the challenge area is made invisible, but the view is
            // still returned.
            rltMatchChallenge.setVisibility(View.INVISIBLE);
        }

        imgBtnCloseChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing dismisses the carousel through reverseAnimationAndDisappear with false,
                // the same call used when the true/false sequence finishes.
                reverseAnimationAndDisappear(carouselView, clusterContentLA, false);
            }
        });

        return view;

    }

}
