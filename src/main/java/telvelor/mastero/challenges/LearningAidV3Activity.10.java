package telvelor.mastero.challenges;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import telvelor.mastero.R;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;
import telvelor.mastero.models.challengedata.learningaidv3.OptiondetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.QuestiondetailLA;
import telvelor.mastero.viewUtils.carouselview.CarouselView;
import telvelor.mastero.viewUtils.carouselview.ViewListener;
import telvelor.mastero.viewUtils.circularreveal.animation.ViewAnimationUtils;
import telvelor.mastero.viewUtils.learningaidv3.LaV3SwipeStack;
import java.util.ArrayList;
import java.util.List;

public class LearningAidV3Activity extends AppCompatActivity {

    private String TAG = "LA3";
    private List<QuestiondetailLA> tf2QuestionsList;

    private ArrayList<String> enableCardList = new ArrayList<>();
    private LaV3SwipeStack laV3SwipeStack;
    private List<OptiondetailLA> currentMTRR2OptiondetailILA;
    private ImageView indicator1Iv, indicator2Iv, indicator3Iv, indicator4Iv;
    private TextView option1Tv, option2Tv, option3Tv, option4Tv;
    private TextView centerOptionTv;
    private ArrayList<String> answeredMtrr2List;
    private CarouselView carouselView;

    private boolean isLearnerOutCard = false;
    int x, y;
    int correctMCQCount, correctMTRRCount, correctTF2count;
    int totalMTRRcount;

    /**
     * Checks a dropped centre option against the option slot it landed on, 1 to 4. The centre text
     * picks the matching OptiondetailLA by option name, ignoring case, and the slot's text must
     * equal that entry's answer, also ignoring case.
     */
    private void checkMTRR2answer(int optiontoCheck) {
        Log.d(TAG, " dropped pointer pos " + optiontoCheck);
        // A slot number outside 1 to 4 matches no case and is ignored without a result.
        switch (optiontoCheck) {

            case 1:
                // Every entry whose option equals the centre text reports a result, so duplicate
                // option names in the list would call handleMtrr2Ans more than once for a single
                // drop.
                for (OptiondetailLA optiondetailILA : currentMTRR2OptiondetailILA) {
                    if (centerOptionTv.getText() != null && centerOptionTv.getText().toString().equalsIgnoreCase(optiondetailILA.getOption())) {
                        // A null answer counts as wrong rather than being skipped.
                        if (optiondetailILA.getAnswer() != null && option1Tv.getText() != null && option1Tv.getText().toString().equalsIgnoreCase(optiondetailILA.getAnswer())) {
                            Log.d(TAG, "This is the correct answer");
                            handleMtrr2Ans(optiontoCheck, true);
                        } else {
                            Log.d(TAG, "This is the wrong answer");
                            handleMtrr2Ans(optiontoCheck, false);
                        }
                    }
                }
                break;
            case 2:
                for (OptiondetailLA optiondetailILA : currentMTRR2OptiondetailILA) {
                    if (centerOptionTv.getText() != null && centerOptionTv.getText().toString().equalsIgnoreCase(optiondetailILA.getOption())) {
                        if (optiondetailILA.getAnswer() != null && option2Tv.getText() != null && option2Tv.getText().toString().equalsIgnoreCase(optiondetailILA.getAnswer())) {
                            Log.d(TAG, "This is the correct answer");
                            handleMtrr2Ans(optiontoCheck, true);
                        } else {
                            Log.d(TAG, "This is the wrong answer");
                            handleMtrr2Ans(optiontoCheck, false);
                        }
                    }
                }
                break;
            case 3:
                for (OptiondetailLA optiondetailILA : currentMTRR2OptiondetailILA) {
                    if (centerOptionTv.getText() != null && centerOptionTv.getText().toString().equalsIgnoreCase(optiondetailILA.getOption())) {
                        if (optiondetailILA.getAnswer() != null && option3Tv.getText() != null && option3Tv.getText().toString().equalsIgnoreCase(optiondetailILA.getAnswer())) {
                            Log.d(TAG, "This is the correct answer");
                            handleMtrr2Ans(optiontoCheck, true);
                        } else {
                            Log.d(TAG, "This is the wrong answer");
                            handleMtrr2Ans(optiontoCheck, false);
                        }
                    }
                }
                break;
            case 4:
                for (OptiondetailLA optiondetailILA : currentMTRR2OptiondetailILA) {
                    if (centerOptionTv.getText() != null && centerOptionTv.getText().toString().equalsIgnoreCase(optiondetailILA.getOption())) {
                        if (optiondetailILA.getAnswer() != null && option4Tv.getText() != null && option4Tv.getText().toString().equalsIgnoreCase(optiondetailILA.getAnswer())) {
                            Log.d(TAG, "This is the correct answer");
                            handleMtrr2Ans(optiontoCheck, true);
                        } else {
                            Log.d(TAG, "This is the wrong answer");
                            handleMtrr2Ans(optiontoCheck, false);
                        }
                    }
                }
                break;
        }
    }


    private void rotatorState(int progress) {

        // Progress is read as a position on a circular dial from 0 to 100 with four snap zones
        // about 25 apart. Option 1's zone wraps around the ends (96 to 100 and 0 to 4), so it
        // covers ten values while the others cover nine (21 to 29, 46 to 54, 71 to 79).
        switch (progress) {

            case 100:
            case 0:
            case 96:
            case 97:
            case 98:
            case 99:
            case 1:
            case 2:
            case 3:
            case 4:
                Log.d(TAG, "near option 1");
                indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_yellow));

                indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));

                option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.ila_mtrr2_tor_yellow));
                option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option3Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option4Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                // Only the highlighted option asks for a relayout after its colour changes.
                option1Tv.requestLayout();

                break;

            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                Log.d(TAG, "near option 2");

                indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_yellow));
                indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));

                option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.ila_mtrr2_tor_yellow));
                option3Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option4Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option2Tv.requestLayout();

                break;
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
                Log.d(TAG, "near option 3");

                indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_yellow));
                indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));

                option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option3Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.ila_mtrr2_tor_yellow));
                option4Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option3Tv.requestLayout();

                break;
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
                Log.d(TAG, "near option 4");

                indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_yellow));

                option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option3Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option4Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.ila_mtrr2_tor_yellow));
                option4Tv.requestLayout();

                break;
            // Any value between zones, such as 10 or 60, clears every highlight so nothing looks
            // selected.
            default:
                indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));

                option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option3Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option4Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));

                break;

        }
    }

    /**
     * For managing views and carousel
     */
    private ViewListener getCarouselViewListener(final ClustercontentLA clustercontentLA, final String contextScreen) {
        return new ViewListener() {
            @Override
            public View setViewForPosition(int position) {
                View customView = null;
                // Position 0 holds the challenge itself when contextScreen is "0", or the template
                // screen when it is "1"; position 1 then holds the challenge after that template.
                // Any other contextScreen leaves position 0 null.
                if (position == 0) {

                    if (contextScreen.equalsIgnoreCase("0")) {

                        switch (clustercontentLA.getChallengetype().trim()) {
                            // MTB inflates nothing, so this position returns null.
                            case "MTB":
                                Log.d("ILAOUT", " Starting ILA game : MTB");
                                break;
                            case "MCQ":
                                Log.d("ILAOUT", " Starting ILA game : MCQ");
                                customView = inflateCarouselForMCQChallenge(false, clustercontentLA);
                                break;
                            case "FITB-II":
                                Log.d("ILAOUT", " Starting ILA game : FITB-II");
                                customView = inflateCarouselForFITBII(clustercontentLA);
                                break;
                            case "MTRR":
                                Log.d("ILAOUT", " Starting ILA game : MTRR");
                                customView = inflateCarouselForMTRRChallenge(clustercontentLA);
                                break;
                            case "TF-II":
                                Log.d("ILAOUT", " Starting ILA game : TF-II");
                                customView = inflateCarouselForTF2(clustercontentLA);
                                break;
                            case "MTRR-II":
                                Log.d("ILAOUT", " Starting ILA game : MTRR-II");
                                customView = inflateCarouselForMTRRII(clustercontentLA);
                                break;
                            default:
                                break;
                        }
                    } else if (contextScreen.equalsIgnoreCase("1")) {
                        customView = templateEngine(clustercontentLA);
                        Log.d(TAG, "Context available");
                    }
                }
                if (position == 1) {
                    // Here the type is trimmed before matching. A null type throws here and in the
                    // position 0 switch.
                    switch (clustercontentLA.getChallengetype().trim()) {
                        case "MTB":
                            Log.d("ILAOUT", " Starting ILA game : MTB");
                            break;
                        case "MCQ":
                            Log.d("ILAOUT", " Starting ILA game : MCQ");
                            customView = inflateCarouselForMCQChallenge(false, clustercontentLA);
                            // The page indicator is hidden only for an MCQ shown at the second
                            // position.
                            carouselView.setIndicatorInvisible();
                            break;
                        case "FITB-II":
                            Log.d("ILAOUT", " Starting ILA game : FITB-II");
                            customView = inflateCarouselForFITBII(clustercontentLA);
                            break;
                        case "MTRR":
                            Log.d("ILAOUT", " Starting ILA game : MTRR");
                            customView = inflateCarouselForMTRRChallenge(clustercontentLA);
                            break;
                        case "TF-II":
                            Log.d("ILAOUT", " Starting ILA game : TF-II");
                            customView = inflateCarouselForTF2(clustercontentLA);
                            break;
                        case "MTRR-II":
                            Log.d("ILAOUT", " Starting ILA game : MTRR-II");
                            customView = inflateCarouselForMTRRII(clustercontentLA);
                            break;
                        default:
                            break;
                    }
                }
                return customView;
            }
        };
    }


    /**
     * Reverse circular animation -->> To Close the card
     */
    private void reverseAnimationAndDisappear(final View setInView, final ClustercontentLA clustercontentLA, final boolean backButtonNavigation) {

        // Reveal runs in reverse, from the carousel height down to radius 0, centred on the x and
        // y fields, so those must hold the point the card opened from before this is called.
        Animator anim = ViewAnimationUtils.createCircularReveal(setInView, x, y, carouselView.getHeight(), 0, 2);

        anim.setDuration(1000);

        anim.setInterpolator(new FastOutSlowInInterpolator());

        anim.start();
        // The listener is attached after start(); this works because onAnimationStart is
        // dispatched on a later frame, but moving the call to after a synchronous end would lose
        // the end callback.
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.e(TAG, "close animation started");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On back navigation the card only closes, with no swipe to the next card and no
                // completion check.
                if (!backButtonNavigation) {
                    // No trim here, unlike the carousel listener, so a type with surrounding
                    // spaces matches no case and the card never advances; an unknown type does the
                    // same.
                    switch (clustercontentLA.getChallengetype()) {
                        case "MCQ":
                            // MCQ is treated as passed on exactly one correct answer; any other
                            // count, including zero, falls to the mandatory check below.
                            if (correctMCQCount == 1) {
                                laV3SwipeStack.swipeTopViewToUp(1000);
                            } else {
                                Log.e("swipe from tfii", "swipe from MCQ");
                                if (clustercontentLA.getMandatory()) {
                                    Toast.makeText(LearningAidV3Activity.this, "Please complete this exercise to proceed.", Toast.LENGTH_SHORT).show();
                                } else
                                    laV3SwipeStack.swipeTopViewToUp(1000);//swipe up default to next card.
                            }
                            break;
                        case "MTRR":
                            // MTRR needs the correct count to equal totalMTRRcount, so both
                            // counters must be reset together when a new card loads, or a stale
                            // total will block or pass the card.
                            if (correctMTRRCount == totalMTRRcount) {
                                laV3SwipeStack.swipeTopViewToUp(1000);
                            } else {
                                Log.e("swipe from tfii", "swipe from MTRR");
                                if (clustercontentLA.getMandatory()) {
                                    Toast.makeText(LearningAidV3Activity.this, "Please complete this exercise to proceed.", Toast.LENGTH_SHORT).show();
                                } else
                                    laV3SwipeStack.swipeTopViewToUp(1000);
                            }
                            break;
                        case "FITB-II":
                            laV3SwipeStack.swipeTopViewToUp(1000);
                            break;
                        case "TF-II":
                            // Advances only when every TF-II question was answered correctly, that
                            // is when the correct count equals the question list size; an empty
                            // list with a count of zero also passes straight through.
                            if (tf2QuestionsList.size() == correctTF2count) {
                                laV3SwipeStack.swipeTopViewToUp(1000);
                            } else {
                                Log.e("swipe from tfii", "swipe from tfII");
                                if (clustercontentLA.getMandatory()) {
                                    Toast.makeText(LearningAidV3Activity.this, "Please complete this exercise to proceed.", Toast.LENGTH_SHORT).show();
                                } else
                                    laV3SwipeStack.swipeTopViewToUp(1000);
                            }
                            break;
                        case "MTRR-II":
                            Log.e("swipe from tfii", "swipe from mtrii");
                            // MTRR-II counts as complete only when exactly eight answers have been
                            // recorded in answeredMtrr2List; with seven answers a mandatory card
                            // stays and shows the toast.
                            if (answeredMtrr2List.size() == 8) {
                                laV3SwipeStack.swipeTopViewToUp(1000);
                            } else {
                                Log.e("swipe from tfii", "swipe from mtrii");
                                if (clustercontentLA.getMandatory()) {
                                    Toast.makeText(LearningAidV3Activity.this, "Please complete this exercise to proceed.", Toast.LENGTH_SHORT).show();

                                } else
                                    laV3SwipeStack.swipeTopViewToUp(1000);
                            }
                            break;
                    }
                }
                // These two resets run on every close, whatever the challenge type and whether or
                // not the card advanced.
                isLearnerOutCard = false;
                carouselView.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Sets the swipe lock for the card after currentcardposition from enableCardList: "1" locks
     * swipe and "0" unlocks it. For example, position 2 reads index 3.
     */
    private void checkRestrictSwipe(int currentcardposition) {
        int journeyCardPostion = currentcardposition + 1;
        Log.d(TAG, " Postition in act : " + (journeyCardPostion));
        Log.d(TAG, enableCardList.size() + " this is the size");

        /* check if swipe is lastposition+1 */
        if (journeyCardPostion == enableCardList.size()) {
            return;
        } else if (journeyCardPostion < enableCardList.size()) {
            // Any value other than "1" or "0", or an index past size, also leaves the lock as it
            // was.
            if (enableCardList.get(journeyCardPostion).equalsIgnoreCase("1")) {
                laV3SwipeStack.getLaV3SwipeHelper().setRestrictSwipe(true);
                Log.d(TAG, "Swipe restrict + Yes");
            } else if (enableCardList.get(journeyCardPostion).equalsIgnoreCase("0")) {
                laV3SwipeStack.getLaV3SwipeHelper().setRestrictSwipe(false);
                Log.d(TAG, "Swipe restrict + No");
            }
        }
    }

    /**
     * Each swipe is worth 100 progress units, so the bar's max must be 100 times the card count.
     * For example, the third swipe animates to 300.
     */
    private void animateProgress(final ProgressBar mProgressBar, final int swipecount) {
        ObjectAnimator animation = ObjectAnimator.ofInt(mProgressBar, "progress", mProgressBar.getProgress(), swipecount * 100);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());

        animation.start();
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the final value explicitly so the bar rests exactly on the target once the
                // animation ends.
                mProgressBar.setProgress(swipecount * 100);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


}
