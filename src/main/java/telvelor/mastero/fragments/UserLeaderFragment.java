/*
 * Shows the user's place on a tiered score leaderboard read from the LeaderboardHelper singleton.
 * onCreateView inflates and binds the views, then fixSizes and setData parse each range title into
 * an upper-bound string and a user count and pick the first range whose bound covers the user's
 * own score. setRocketLevel reads the leaderboard from the helper a second time, sets up the
 * blinking CustomCircularView through a Timer, and 500 ms later stacks green bars and moves the
 * rocket and score label to a height inside that range. When the two reads report different own
 * scores, the rocket starts at the second read's position and then animates to the first read's
 * position.
 */
package telvelor.mastero.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import telvelor.mastero.LeaderboardActivity;
import telvelor.mastero.R;
import telvelor.mastero.helpers.LeaderboardHelper;
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.models.leaderboard.CircularLeaderboard;
import telvelor.mastero.models.leaderboard.CircularUserRange;
import telvelor.mastero.models.leaderboard.CircularUserRanges;
import telvelor.mastero.viewUtils.CustomCircularView;
import telvelor.mastero.viewUtils.FragmentsCallBack;
import telvelor.mastero.viewUtils.LeaderBoardTextView;
import telvelor.mastero.viewUtils.LeaderBoardTextViewScore;
import telvelor.mastero.viewUtils.LeaderboardProgressBar;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class UserLeaderFragment extends Fragment {

    /**
     * Leaderboard from the second helper read in setRocketLevel. It stays null until that call,
     * and also when the helper returns null; most branches choose between it and ldrRange on that
     * null check.
     */
    CircularLeaderboard dbleaderboardRange = null;
    /**
     * Leaderboard from setData's read. Only the first entry of its outer list is used; its inner
     * ranges define the levels.
     */
    CircularLeaderboard ldrRange;
    Timer timer;
    TimerTask timerTask;
    private View rootView;
    private Activity activity;
    Typeface tf;
    private int width, height;
    /**
     * Upper bound of each range as a string, indexed like the inner range list. A slot is null
     * when its title has neither a space nor a dash. rangesarray1 holds the same data for
     * dbleaderboardRange.
     */
    private String[] rangesarray, rangesarray1;
    /**
     * User count of each range, at the same indexes as rangesarray; scores1 pairs with
     * rangesarray1.
     */
    private String[] scores, scores1;
    private LeaderBoardTextViewScore leaderBoardTextViewScore;

    private LeaderboardProgressBar leaderboardProgressBar;

    private Random commonRandom;

    private RelativeLayout score_area;
    private RelativeLayout rltParent;
    private TextView right_score;
    CustomCircularView mCircularView;
    private ImageView rocket;

    /**
     * Builds the fragment with the given index stored in its arguments under the key "count".
     */
    public static UserLeaderFragment NewInstance(int index) {
        UserLeaderFragment fragment = new UserLeaderFragment();
        Bundle args = new Bundle();
        args.putInt("count", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("UserLeaderFragment", "onCreateView: ");
        activity = getActivity();
        if (activity != null) {
            rootView = inflater.inflate(R.layout.activity_user_leaderboard, container, false);
            leaderBoardTextViewScore = rootView.findViewById(R.id.textview_user_score_container);
            score_area = rootView.findViewById(R.id.rocket_area);
            right_score = rootView.findViewById(R.id.right_score);
            rltParent = rootView.findViewById(R.id.rlt_parent);
            right_score.setTypeface(tf);
            right_score.setTextSize(14f);
            leaderboardProgressBar = rootView.findViewById(R.id.challenge_progress_bar);
            leaderboardProgressBar.setVisibility(View.GONE);
            TextView txtvwHighScore = rootView.findViewById(R.id.txtvwHighScore);
            txtvwHighScore.setTypeface(tf);
            TextView txtvwMinScore = rootView.findViewById(R.id.txtvwMinScore);
            txtvwMinScore.setTypeface(tf);
            // Screen width and height in pixels, taken from the default display.
            width = activity.getWindowManager().getDefaultDisplay().getWidth();
            height = activity.getWindowManager().getDefaultDisplay().getHeight();
            commonRandom = new Random();


            // Must run after rootView is inflated, because fixSizes and setData look up views in
            // it.
            fixSizes();
        }


        return rootView;
    }

    private void fixSizes() {
        // Skips all setup when the fragment is not attached, so setData never runs without an
        // activity.
        if (getActivity() != null && isAdded()) {
            rocket = rootView.findViewById(R.id.rocket);
            setData();
        }

    }

    /**
     * With an empty outer range list or a null leaderboard it shows the no-data toast and nothing
     * else is set up. Otherwise both arrays are sized to the first entry's inner range count, and
     * the parsing runs in a posted runnable.
     */
    private void setData() {
        ldrRange = LeaderboardHelper.getInstance().getCircularLeaderboard();

        if (ldrRange != null && !ldrRange.getCircularUserRanges().isEmpty()) {

            rangesarray = new String[ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size()];
            scores = new String[ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size()];

            // With a zero delay the runnable is queued on the current thread's looper. It runs
            // only after the current work, including onCreateView, has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int m = 0; m < ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size(); m++) {
                        rootView.findViewById(R.id.divider_area).setVisibility(View.VISIBLE);
                        String title = ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().get(m).getScorerange();

                        // A title containing a space keeps only the text after the first space. A
                        // title with a dash keeps the upper bound, so "0-100" stores "100". A
                        // title with neither leaves its slot null, and the next loop skips that
                        // slot.
                        if (title.indexOf(" ") != -1) {
                            rangesarray[m] = title.substring(title.indexOf(" ") + 1);
                        } else if (title.indexOf("-") != -1) {
                            rangesarray[m] = title.substring(title.indexOf("-") + 1);

                            // The first range's lower bound becomes the min score, and the last
                            // range's upper bound becomes the high score. With "0-100" first and
                            // "900-1000" last, min is 0 and high is 1000. Integer.parseInt throws
                            // NumberFormatException if either side is not a plain integer.
                            if (m == 0) {
                                ldrRange.getCircularUserRanges().get(0).setMinscore(Integer.parseInt(title.substring(0, title.indexOf("-"))));
                            }
                            if (m == ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size() - 1) {
                                ldrRange.getCircularUserRanges().get(0).setHighscore(Integer.parseInt(title.substring(title.indexOf("-") + 1)));
                            }
                        }

                        scores[m] = ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().get(m).getUsercount();
                    }

                    // Picks the first range whose upper bound is at least the own score. With
                    // bounds 100, 200, 300 and a score of 150, r is 1. If the score is above every
                    // bound, setRocketLevel is never called, so the circle, timer and rocket are
                    // never set up.
                    for (int r = 0; r < ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size(); r++) {
                        if (rangesarray[r] != null && ldrRange.getCircularUserRanges().get(0).getSelfscore() <= Integer.parseInt(rangesarray[r].trim())) {
                            setRocketLevel(r);

                            break;
                        }
                    }
                }
            }, 0);

        } else {
            ApplicationStartup.showNoDataToast(getActivity());
        }
    }

    /**
     * Each call cancels any earlier Timer before making a new one, and the current one is stopped
     * in onDestroy.
     */
    public void startTimer() {
        stoptimertask(null);
        timer = new Timer();
        initializeTimerTask();
        // The first tick comes 500 ms after scheduling, and later ticks every 500 ms.
        timer.schedule(timerTask, 500, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stoptimertask(null);
    }

    /**
     * The TimerTask runs on the Timer's own thread, so each tick posts its work to mCircularView
     * to change the view on the UI thread. mCircularView must already be set, and its tag must
     * hold an Integer (setRocketLevel sets both before startTimer). The tag starts at 1, so
     * drawing is off on the first tick, on for the second, and so on, making the circles blink
     * once a second.
     */
    void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                mCircularView.post(new Runnable() {
                    @Override
                    public void run() {
                        int tag = (int) mCircularView.getTag();

                        if (tag % 2 == 0) {
                            mCircularView.setShouldDraw(true);
                        } else {
                            mCircularView.setShouldDraw(false);
                        }

                        mCircularView.invalidate();
                        mCircularView.setTag(++tag);
                    }
                });
            }
        };
    }

    /**
     * After cancel, no more ticks run. Setting timer to null lets the next startTimer or onDestroy
     * call skip the cancel.
     */
    public void stoptimertask(View v) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Converts dp to pixels using the horizontal dpi divided by DENSITY_DEFAULT (160). With an
     * xdpi of 320, 10 dp becomes 20 px. Returns 0 when the fragment has no activity.
     */
    public int dpToPx(int dp) {
        if (getActivity() != null) {
            float density = getActivity().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
            return Math.round(dp * density);
        } else {
            return 0;
        }

    }

    /**
     * level is the range index chosen in setData from ldrRange. dblevel is worked out the same way
     * from a fresh helper read and stays 0 when no range fits.
     */
    void setRocketLevel(final int level) {

        int dblevel = 0;

        dbleaderboardRange = LeaderboardHelper.getInstance().getCircularLeaderboard();

        if (dbleaderboardRange != null) {
            // Repeats setData's title parsing on the second read. It writes into rangesarray1 and
            // scores1 and sets that read's min and high scores.
            rangesarray1 = new String[dbleaderboardRange.getCircularUserRanges().get(0).getCircularUserRanges().size()];
            scores1 = new String[dbleaderboardRange.getCircularUserRanges().get(0).getCircularUserRanges().size()];

            for (int m = 0; m < dbleaderboardRange.getCircularUserRanges().get(0).getCircularUserRanges().size(); m++) {

                String title = dbleaderboardRange.getCircularUserRanges().get(0).getCircularUserRanges().get(m).getScorerange();

                if (title.indexOf(" ") != -1) {
                    rangesarray1[m] = title.substring(title.indexOf(" ") + 1);
                } else if (title.indexOf("-") != -1) {
                    rangesarray1[m] = title.substring(title.indexOf("-") + 1);

                    if (m == 0) {
                        dbleaderboardRange.getCircularUserRanges().get(0).setMinscore(Integer.parseInt(title.substring(0, title.indexOf("-"))));
                    }
                    if (m == dbleaderboardRange.getCircularUserRanges().get(0).getCircularUserRanges().size() - 1) {
                        dbleaderboardRange.getCircularUserRanges().get(0).setHighscore(Integer.parseInt(title.substring(title.indexOf("-") + 1)));
                    }
                }

                scores1[m] = dbleaderboardRange.getCircularUserRanges().get(0).getCircularUserRanges().get(m).getUsercount();
            }

            for (int r = 0; r < dbleaderboardRange.getCircularUserRanges().get(0).getCircularUserRanges().size(); r++) {
                if (rangesarray1[r] != null && dbleaderboardRange.getCircularUserRanges().get(0).getSelfscore() <= Integer.parseInt(rangesarray1[r].trim())) {
                    dblevel = r;
                    break;
                }
            }
        }

        mCircularView = (CustomCircularView) rootView.findViewById(R.id.circles_draw_container);
        // The circle gets one level per range. Its selected level counts from the other end: with
        // 5 ranges and level 1 it is 4.
        mCircularView.setTotalLevel(ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size());
        mCircularView.setSelectedLevel(ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size() - level);
        // The tag must be an Integer before startTimer, because each tick casts it to int and
        // increments it.
        mCircularView.setTag(1);
        startTimer();
        rootView.findViewById(R.id.txtvwHighScore).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.txtvwMinScore).setVisibility(View.VISIBLE);
        // The min and high labels show the second read when it exists, and the first read
        // otherwise.
        if (dbleaderboardRange == null) {
            ((TextView) rootView.findViewById(R.id.txtvwMinScore)).setText("" + ldrRange.getCircularUserRanges().get(0).getMinscore());
            ((TextView) rootView.findViewById(R.id.txtvwHighScore)).setText("" + ldrRange.getCircularUserRanges().get(0).getHighscore());
        } else {
            ((TextView) rootView.findViewById(R.id.txtvwMinScore)).setText("" + dbleaderboardRange.getCircularUserRanges().get(0).getMinscore());
            ((TextView) rootView.findViewById(R.id.txtvwHighScore)).setText("" + dbleaderboardRange.getCircularUserRanges().get(0).getHighscore());
        }

        // When the circle view calls UpdateUI, the containers ending in 1 always get ldrRange's
        // arrays. The unsuffixed containers get the second read's arrays when it exists. These two
        // sets are what the range-change animation later swaps.
        mCircularView.setListner(new FragmentsCallBack() {
            @Override
            public void UpdateUI() {
                ((LeaderBoardTextView) rootView.findViewById(R.id.textview_draw_container1)).setRanges(rangesarray);
                ((LeaderBoardTextView) rootView.findViewById(R.id.textview_draw_container1)).setScore(scores);
                ((LeaderBoardTextView) rootView.findViewById(R.id.textview_draw_container1)).setTotalLevel(ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size());

                ((LeaderBoardTextViewScore) rootView.findViewById(R.id.textview_user_score_container1)).setRanges(rangesarray);
                ((LeaderBoardTextViewScore) rootView.findViewById(R.id.textview_user_score_container1)).setScore(scores);
                ((LeaderBoardTextViewScore) rootView.findViewById(R.id.textview_user_score_container1)).setTotalLevel(ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size());
                leaderBoardTextViewScore.setRanges(rangesarray);
                leaderBoardTextViewScore.setScore(scores);
                leaderBoardTextViewScore.setTotalLevel(ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size());
                if (dbleaderboardRange != null) {
                    ((LeaderBoardTextView) rootView.findViewById(R.id.textview_draw_container)).setRanges(rangesarray1);
                    ((LeaderBoardTextView) rootView.findViewById(R.id.textview_draw_container)).setScore(scores1);
                    ((LeaderBoardTextView) rootView.findViewById(R.id.textview_draw_container)).setTotalLevel(dbleaderboardRange.getCircularUserRanges().get(0).getCircularUserRanges().size());

                    ((LeaderBoardTextViewScore) rootView.findViewById(R.id.textview_user_score_container)).setRanges(rangesarray1);
                    ((LeaderBoardTextViewScore) rootView.findViewById(R.id.textview_user_score_container)).setScore(scores1);
                    ((LeaderBoardTextViewScore) rootView.findViewById(R.id.textview_user_score_container)).setTotalLevel(dbleaderboardRange.getCircularUserRanges().get(0).getCircularUserRanges().size());
                } else {
                    ((LeaderBoardTextView) rootView.findViewById(R.id.textview_draw_container)).setRanges(rangesarray);
                    ((LeaderBoardTextView) rootView.findViewById(R.id.textview_draw_container)).setScore(scores);
                    ((LeaderBoardTextView) rootView.findViewById(R.id.textview_draw_container)).setTotalLevel(ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size());

                    ((LeaderBoardTextViewScore) rootView.findViewById(R.id.textview_user_score_container)).setRanges(rangesarray);
                    ((LeaderBoardTextViewScore) rootView.findViewById(R.id.textview_user_score_container)).setScore(scores);
                    ((LeaderBoardTextViewScore) rootView.findViewById(R.id.textview_user_score_container)).setTotalLevel(ldrRange.getCircularUserRanges().get(0).getCircularUserRanges().size());
                }
            }
        });

        // Samples the rendered circle's pixel under the finger. A green channel of 100 or more
        // opens LeaderboardActivity, but only when the helper has user scores. Bitmap.getPixel
        // throws if the touch point lies outside the bitmap.
        mCircularView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Bitmap bitmap = ApplicationStartup.getViewBitmap(v);
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                if (bitmap != null) {
                    int pixel = bitmap.getPixel(touchX, touchY);

                    int redVal = Color.red(pixel);
                    int blueVal = Color.blue(pixel);
                    int greenVal = Color.green(pixel);


                    if (inBetweenRange(101, 105, redVal)) {
                        if (inBetweenRange(160, 164, greenVal)) {
                            if (inBetweenRange(38, 42, blueVal)) {
                            }
                        }
                    }

                    if (greenVal >= 100) {
                        if (LeaderboardHelper.getInstance().getLeaderboardUserScores() != null) {
                            {
                                Intent intent = new Intent(UserLeaderFragment.this.getActivity(), LeaderboardActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }


                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false;
            }
        });

        // Copied into a final local so the posted runnables can read it.
        final int finalDblevel = dblevel;
        // Runs 500 ms later. The heights read inside come from the views' current layout, and
        // getHeight reports 0 for a view that has not yet been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The fragment may have been detached during the delay. Without this check,
                // getResources and getString would throw on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                int changehight = mCircularView.getChangeHeight();

                System.out.println("Change height: " + changehight + " level: " + level);
                // Adds level + 1 green bars, each one level high, stacked from the bottom of
                // divider_area. For level 2 that is three bars.
                for (int p = 0; p <= level; p++) {
                    LinearLayout linearLayout = new LinearLayout(UserLeaderFragment.this.getActivity());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, changehight);
                    if (UserLeaderFragment.this.getActivity() != null) {
                        linearLayout.setBackgroundColor(getResources().getColor(R.color.color_lead_green));
                    }
                    linearLayout.setGravity(Gravity.BOTTOM);
                    linearLayout.setLayoutParams(layoutParams);
                    ((LinearLayout) rootView.findViewById(R.id.divider_area)).addView(linearLayout);
                    ((LinearLayout) rootView.findViewById(R.id.divider_area)).setGravity(Gravity.BOTTOM);
                }

                int score_points = ldrRange.getCircularUserRanges().get(0).getSelfscore();

                // rangesarray[level] is never null here, because setData only passes a level whose
                // slot passed its null check.
                int score_next = Integer.parseInt(rangesarray[level]);

                right_score.setText(Html.fromHtml("<font color=\"#ffffff\"><b>" + score_points + "</b></font><small> " + getString(R.string.points) + "</small>"));
                int score_prev = 0;
                // The lower edge of the current level is the min score for level 0, and the
                // previous level's upper bound otherwise.
                if (level == 0) {
                    score_prev = ldrRange.getCircularUserRanges().get(0).getMinscore();
                } else {
                    score_prev = Integer.parseInt(rangesarray[level - 1]);
                }

                // Fraction of the current level already covered, scaled to pixels. With a lower
                // edge of 100, an upper bound of 200, a score of 150 and a level height of 60,
                // diff is 30. If the two edges are equal, the float division gives infinity or NaN
                // instead of throwing.
                float diff = ((float) (score_points - score_prev) / (score_next - score_prev)) * changehight;

                // y is measured from the top, so higher levels and larger diff move the rocket up.
                // With 5 levels, a level height of 60, level 1, a rocket height of 40 and diff 30,
                // the result is 300 - 60 + 20 - 30 = 230.
                float translationy = (changehight * rangesarray.length) - (changehight * level) + (rocket.getHeight() / 2) - diff;
                // The score label is placed half its own height below the rocket's y.
                float scoreTranslationy = translationy + (right_score.getHeight() / 2);


                // Three cases follow. With no second read, the rocket animates to its place over 1
                // s. When the two own scores differ, it first jumps to the second read's position
                // and then moves. When they match, it jumps straight to its place.
                if (dbleaderboardRange == null) {
                    score_area.setVisibility(View.VISIBLE);
                    rocket.setVisibility(View.VISIBLE);
                    right_score.setVisibility(View.VISIBLE);
                    rocket.animate().y(translationy).setDuration(1000).start();
                    right_score.animate().y(scoreTranslationy).setDuration(1000).start();
                } else if (dbleaderboardRange.getCircularUserRanges().get(0).getSelfscore() != ldrRange.getCircularUserRanges().get(0).getSelfscore()) {

                    // Applies the same position formula to the second read, using rangesarray1 and
                    // finalDblevel.
                    int dblevelscore_nxt = Integer.parseInt(rangesarray1[finalDblevel]);

                    int dblevelscore_prvs = 0;
                    if (finalDblevel == 0) {
                        dblevelscore_prvs = dbleaderboardRange.getCircularUserRanges().get(0).getMinscore();
                    } else {
                        dblevelscore_prvs = Integer.parseInt(rangesarray1[finalDblevel - 1]);
                    }

                    right_score.setText(dbleaderboardRange.getCircularUserRanges().get(0).getSelfscore() + " " + getString(R.string.points));

                    float dbldiff = ((float) (dbleaderboardRange.getCircularUserRanges().get(0).getSelfscore() - dblevelscore_prvs) / (dblevelscore_nxt - dblevelscore_prvs)) * changehight;

                    float dbleveltransly = (changehight * rangesarray1.length) - (changehight * finalDblevel) + (rocket.getHeight() / 2) - dbldiff;
                    float scoreTransly = dbleveltransly + (right_score.getHeight() / 2);


                    // A zero duration places the rocket and label at once at the second read's
                    // score before any visible move.
                    rocket.animate().y(dbleveltransly).setDuration(0).start();
                    right_score.animate().y(scoreTransly).setDuration(0).start();

                    score_area.setVisibility(View.VISIBLE);
                    rocket.setVisibility(View.VISIBLE);
                    right_score.setVisibility(View.VISIBLE);
                    // Matching high scores mean the same scale is kept, so after 1 s the rocket
                    // simply animates from the second read's position to the first read's
                    // position.
                    if (dbleaderboardRange.getCircularUserRanges().get(0).getHighscore() == ldrRange.getCircularUserRanges().get(0).getHighscore()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {


                                if (!isAdded()) {
                                    return;
                                }
                                int score_points = ldrRange.getCircularUserRanges().get(0).getSelfscore();
                                int score_next = Integer.parseInt(rangesarray[level]);
                                right_score.setText(score_points + " " + getString(R.string.points));
                                int score_prev = 0;
                                if (level == 0) {
                                    // For level 0 the lower edge comes from the second read's min
                                    // score, not from ldrRange's.
                                    score_prev = dbleaderboardRange.getCircularUserRanges().get(0).getMinscore();
                                } else {
                                    score_prev = Integer.parseInt(rangesarray[level - 1]);
                                }

                                float diff = ((float) (score_points - score_prev) / (score_next - score_prev));
                                diff *= changehight;
                                float translationy = (changehight * rangesarray.length) - (changehight * level) + (rocket.getHeight() / 2) - diff;
                                float scoreTranslationy = translationy + (right_score.getHeight() / 2);


                                rocket.animate().y(translationy).setDuration(1000).start();
                                right_score.animate().y(scoreTranslationy).setDuration(1000).start();
                            }
                        }, 1000);
                    } else {

                        // Different high scores mean the scale changes, and this runs after 2 s.
                        // The containers ending in 1 jump above the screen and slide down to y 0,
                        // while the unsuffixed containers slide off the bottom. The rocket and
                        // label drop to the bottom, and the min and high labels stay hidden for 1
                        // s.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {


                                rootView.findViewById(R.id.textview_user_score_container1).animate().y(-rootView.getHeight()).setDuration(0).start();
                                rootView.findViewById(R.id.textview_draw_container1).animate().y(-rootView.getHeight()).setDuration(0).start();
                                rocket.animate().y(rootView.getHeight() - rocket.getHeight()).setDuration(1800).start();
                                right_score.animate().y(rootView.getHeight() - right_score.getHeight()).setDuration(1800).start();

                                rootView.findViewById(R.id.textview_user_score_container).animate().y(rootView.getHeight()).setDuration(2000).start();
                                rootView.findViewById(R.id.textview_draw_container).animate().y(rootView.getHeight()).setDuration(2000).start();

                                rootView.findViewById(R.id.textview_user_score_container1).animate().y(0).setDuration(2000).start();
                                rootView.findViewById(R.id.textview_draw_container1).animate().y(0).setDuration(2000).start();

                                rootView.findViewById(R.id.textview_user_score_container1).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.textview_draw_container1).setVisibility(View.VISIBLE);

                                rootView.findViewById(R.id.txtvwHighScore).setVisibility(View.INVISIBLE);
                                rootView.findViewById(R.id.txtvwMinScore).setVisibility(View.INVISIBLE);
                                // After 1 s the min and high labels reappear with the second
                                // read's values. One second after that, the rocket moves to the
                                // first read's position.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootView.findViewById(R.id.txtvwHighScore).setVisibility(View.VISIBLE);
                                        rootView.findViewById(R.id.txtvwMinScore).setVisibility(View.VISIBLE);
                                        ((TextView) rootView.findViewById(R.id.txtvwMinScore)).setText("" + dbleaderboardRange.getCircularUserRanges().get(0).getMinscore());
                                        ((TextView) rootView.findViewById(R.id.txtvwHighScore)).setText("" + dbleaderboardRange.getCircularUserRanges().get(0).getHighscore());

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {


                                                if (!isAdded()) {
                                                    return;
                                                }
                                                int score_points = ldrRange.getCircularUserRanges().get(0).getSelfscore();
                                                int score_next = Integer.parseInt(rangesarray[level]);

                                                right_score.setText(score_points + " " + getString(R.string.points));

                                                int score_prev = 0;
                                                if (level == 0) {
                                                    score_prev = dbleaderboardRange.getCircularUserRanges().get(0).getMinscore();
                                                } else {
                                                    score_prev = Integer.parseInt(rangesarray[level - 1]);
                                                }

                                                float diff = ((float) (score_points - score_prev) / (score_next - score_prev)) * changehight;

                                                float translationy = (changehight * rangesarray.length) - (changehight * level) + (rocket.getHeight() / 2) - diff;

                                                float scoreTranslationy = translationy + (right_score.getHeight() / 2);


                                                rocket.animate().y(translationy).setDuration(1000).start();
                                                right_score.animate().y(scoreTranslationy).setDuration(1000).start();
                                            }
                                        }, 1000);
                                    }
                                }, 1000);
                            }
                        }, 2000);
                    }
                } else {
                    // The own scores match, so the rocket and label are placed without animation
                    // at the position computed above.
                    rocket.animate().y(translationy).setDuration(0).start();
                    right_score.animate().y(scoreTranslationy).setDuration(0).start();
                    score_area.setVisibility(View.VISIBLE);
                    rocket.setVisibility(View.VISIBLE);
                    right_score.setVisibility(View.VISIBLE);
                }
            }
        }, 500);

    }

    /**
     * Both bounds are inclusive, so inBetweenRange(101, 105, 105) returns true.
     */
    private boolean inBetweenRange(int min, int max, int toMatch) {
        return toMatch >= min && toMatch <= max;
    }
}
