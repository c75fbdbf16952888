/*
 * Runs a timed quiz in which answer options drift up the screen as asteroids, or as balloons for
 * design type "1", and the player taps the correct ones. onCreate keeps at most three questions
 * and enters TIMER_START_STATE; a one-second TimerTask then opens the first question, and every
 * later screen change goes through setState, with each question at currentState plus one. A
 * CountDownTimer scrolls the ListView every 16 ms, AsteroidAdapter draws rows and handles taps,
 * and the scroll listener spots missed correct options and the end of each question. Wrong taps
 * and misses spend four lives; finishing or losing posts analytics and starts the win/lose
 * activity through ChallengeHelper.
 */
package telvelor.mastero.challenges;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jinatonic.confetti.CommonConfetti;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import telvelor.mastero.Commons;
import telvelor.mastero.R;
import telvelor.mastero.helpers.ChallengeHelper;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Mcq;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Mcqs;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Option;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChallengeSpaceRocksBalloonPopActivity extends AppCompatActivity {

    /**
     * The two question labels swap roles on each new question: nextQuestion points slideOutView at
     * whichever of question_0 and question_1 is visible and slideInView at the other. The
     * animation listeners read these fields later, so reassigning them during the 500 ms swap
     * changes which views those listeners touch.
     */
    View slideInView, slideOutView;
    private SharedPreferences.Editor editor;
    private Typeface motionControlB;
    private RelativeLayout parentRlt;
    private TextView resultTv;
    private Challenge challenge;
    private telvelor.mastero.models.modules.Module mModule;
    private String moduleId, levelId, challengeStatus;
    /**
     * Timestamps are in milliseconds and durations in whole seconds. answerTime and timeSpent
     * measure each question in nextQuestion, answerTime2 and timeSpent2 measure the gap between
     * option taps, and startTime measures the whole visit reported in onDestroy.
     */
    private long startTime, timeSpent, timeSpent2, answerTime, answerTime2;
    private ImageView dummyIv, speedReduceIvBtn, speedIncreaseIvBtn, speedIndicatorIv;
    private String userCompletedChallengeCount;
    /**
     * Drives the list scroll. Null means no scroller exists; stopScroll sets it back to null so
     * that startScroll builds a fresh one.
     */
    CountDownTimer countDownTimer;

    private String attemptStatus;
    /**
     * State codes handled by setState. Their numeric order matters: nextState adds one, the bottom
     * button treats anything up to INSTRUCTIONS_3_STATE as not yet started, and onPause pauses
     * only within the 601 to 610 range.
     */
    private static final int TIMER_START_STATE = 504;
    private static final int TIMER_ENDED_STATE = 505;
    private static final int QUESTIONS_FINISHED_STATE = 506;
    private static final int FAILURE_STATE = 509;
    private static final int SUCCESS_STATE = 510;
    private static final int INSTRUCTIONS_1_STATE = 501;
    private static final int INSTRUCTIONS_2_STATE = 502;
    private static final int INSTRUCTIONS_3_STATE = 503;
    /**
     * Question states. currentState minus CHALLENGE_PROGRESS_QA1 is the index of the question on
     * screen, so QA1 shows questions[0] and QA3 shows questions[2].
     */
    private static final int CHALLENGE_PROGRESS_QA2 = 602;
    private static final int CHALLENGE_PROGRESS_QA3 = 603;
    private static final int CHALLENGE_PROGRESS_QA4 = 604;
    private static final int CHALLENGE_PROGRESS_QA5 = 605;
    private static final int CHALLENGE_PROGRESS_QA6 = 606;
    private static final int CHALLENGE_PROGRESS_QA7 = 607;
    private static final int CHALLENGE_PROGRESS_QA8 = 608;
    private static final int CHALLENGE_PROGRESS_QA9 = 609;
    private static final int CHALLENGE_PROGRESS_QA10 = 610;
    private static final int CHALLENGE_PROGRESS_QA1 = 601;
    /**
     * Set by networkUnavailable just before the activity closes. It lies outside every range and
     * value tested in onPause and the bottom button handler, so neither of them acts in this
     * state.
     */
    private static final int NO_INTERNET_CONNECTIVITY = 611;

    /**
     * Duration in ms of each question swap animation. nextQuestion also waits twice this, 1000 ms,
     * before moving to the next state.
     */
    private static final int QUESTION_ANSWERED_ANIMATION_TIME = 500;


    private int height;
    private RelativeLayout rltParent;
    /**
     * Number of blank rows (id -1, empty text) placed before and after a question's options.
     * onCreate sets it to 2 for both designs, and the tap and scroll checks subtract it to turn a
     * row position into an option index.
     */
    private int EMPTY_ITEMS_COUNT = 3;
    private boolean wasSlideInAnimShown = false;
    /**
     * Long.MAX_VALUE makes the scroll CountDownTimer effectively endless, so only stopScroll ends
     * it. It ticks every 16 ms, about 62 times a second.
     */
    final long totalScrollTime = Long.MAX_VALUE, scrollPeriod = 16;
    /**
     * Pixels moved per scroll tick, set from screen density in onCreate and changed by the speed
     * buttons. It is truncated to an int when applied, so 2.3 scrolls 2 px and 1.15 scrolls 1 px
     * per tick.
     */
    private float heightToScroll = 3;
    /**
     * Running pixel total for the current question: startScroll resets it to 0 and each active
     * tick adds the truncated step.
     */
    int mAsteroidScrollPosition = 0;
    /**
     * paused is the user's pause overlay, screenPaused is set while the activity is in the
     * background, and cancelTask is raised by stopTimer. The scroll tick and the one-second tick
     * both skip their work while any of the three is true.
     */
    boolean paused = false, screenPaused = false, cancelTask = false;
    /**
     * Seconds since the attempt started, reset to -1 by CustomTimerTask. The tick that finds it at
     * 0 opens the first question, and its value is sent as time spent with each
     * postTimeSpentOnChallengeWithReason call.
     */
    int timeCounter = -3;
    /**
     * Lives per attempt, set to 4 again on each TIMER_START_STATE. Remaining lives are always
     * computed as totalLives - wrongAnswersCount.
     */
    private int totalLives;
    private int width;
    private final int DEFAULT_SCORE_INCREMENTER = 10;
    /**
     * Each correct tap adds scoreIncrementer (10) to presentScore. presentScore,
     * correctAnsweredQuestionsCount and wrongAnswersCount are reset to 0 whenever a
     * CustomTimerTask is built.
     */
    private int scoreIncrementer = DEFAULT_SCORE_INCREMENTER, presentScore = 0, correctAnsweredQuestionsCount = 0, wrongAnswersCount = 0;
    /**
     * True when the challenge design type is "1". It switches layouts, colours, drawables and
     * Lottie files from the asteroid theme to the balloon theme.
     */
    boolean isBalloonDesign = false;
    private Random commonRandom;
    private Animation blinkAnim, fadeOutAnimation;
    private TextView txtLives;
    private Mcqs mcqGameData;
    /**
     * The questions played this attempt, taken from mcqGameData and cut to at most three by
     * setGameData. It stays null if no game data arrived.
     */
    private ArrayList<Mcq> questions;

    /**
     * Set once only one life remains. It stops performWrongAnimations and that method's delayed
     * reset from changing the background again, and it selects the fourth win transition when the
     * round ends.
     */
    private boolean lastLife = false;

    /**
     * Which of the three starting backgrounds (1 to 3) onCreate picked at random.
     * QUESTIONS_FINISHED_STATE uses the same value to choose the win transition.
     */
    private int backgroundTransitionState = 1;
    private final int BACKGROUND_TRANSITION_DURATION = 500;


    private boolean isChallengeStartInBonusPeriod;
    private RelativeLayout bottomResultButton;
    boolean needToshowWOF = false;
    private int feedbackCount = 0, attemptCount = 0;
    private String completeStatus = "NO";
    /**
     * Checked when the bottom button is pressed in SUCCESS_STATE. False opens the next challenge;
     * true leaves through AppCompatActivity's own back handling.
     */
    private Boolean finalChallenge = false;

    boolean challengeComplete = false;

    boolean incompleteState = false;

    /**
     * The question whose options are scrolling. It becomes null after the last question, which
     * setState's default branch treats as the signal to end the round.
     */
    private Mcq presentQuestion;

    /**
     * Option texts, not ids, answered in the current question. Wrong ones keep their text visible
     * and correct ones keep it hidden when rows are rebound; AsteroidAdapter.setNewItems clears
     * both lists.
     */
    private ArrayList<String> wrongAnsArrayList = new ArrayList<>();
    private ArrayList<String> correctAnsArrayList = new ArrayList<>();

    /**
     * 1 means slow, 2 normal and 3 fast. Each step up or down moves heightToScroll by
     * speedModifier.
     */
    private int speedState = 2;
    /**
     * Half the density-based scroll step, so slow is 0.5 times and fast 1.5 times the normal step.
     * At density 2.0 that gives 1.15, 2.3 and 3.45 px, applied as 1, 2 and 3 px per tick.
     */
    private float speedModifier;

    /**
     * Request body for the analytics call. onCreate adds challenge_id, nextQuestion appends each
     * finished questionJsonObject to questionsArray, and saveAnswersOnAnalyticsServer adds
     * completion, score and the questions array when sending.
     */
    private JsonObject saveAnswersJsonObject = new JsonObject();
    private JsonArray questionsArray = new JsonArray();
    private JsonArray answersJsonArray = new JsonArray();
    private JsonObject questionJsonObject = new JsonObject();
    private String userEmail;

    @Override
    protected void onResume() {
        super.onResume();
        // If the user had paused before leaving, the pause overlay is shown again. screenPaused
        // only covered the time in the background, so clearing it lets scrolling resume unless
        // paused is still set.
        if (paused) {
            pauseEverything();
        }
        screenPaused = false;
    }

    /**
     * Called when activity pauses, stops everything until click, if clicked then resume everything.
     */
    @Override
    protected void onPause() {
        // Only the question states (601 to 610) pause the game. screenPaused is set in every
        // state, so both timers skip their ticks while the activity is hidden.
        if (currentState >= CHALLENGE_PROGRESS_QA1 && currentState <= CHALLENGE_PROGRESS_QA10) {
            pauseEverything();
        }
        screenPaused = true;
        super.onPause();
        Log.i(TAG, "in on paused");
    }

    @Override
    public void onDetachedFromWindow() {
        Log.i(TAG, "on detached from window");
        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it toggles the pause overlay. Leaving goes through the
        // main menu button on that overlay.
        if (!paused)
            pauseEverything();
        else
            resumeEverything();
    }

    private void handleBackPressIfChallengeStartedFromNotification() {
        getIntent().getBooleanExtra("is_app_started_from_notification", false);
    }

    @Override
    public void finish() {
        // Every path that ends this activity gets a fast fade as its exit animation.
        Log.i(TAG, "in on finish");
        super.finish();
        overridePendingTransition(0, R.anim.fade_out_fast);

    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "in on destroy");
        // Stops the scroller and the one-second timer so that neither keeps posting work after
        // destruction, then logs the visit length in seconds.
        stopScroll();
        stopTimer();

        UserJourneyHelper userJourneyHelper = new UserJourneyHelper();
        // levelId always holds a decimal number here because onCreate builds it from an int extra.
        userJourneyHelper.addJourney("challenge_started",
                Integer.parseInt(moduleId),
                Integer.parseInt(levelId),
                challenge.getId(),
                (System.currentTimeMillis() - startTime) / 1000,
                null);

        super.onDestroy();
    }


    private void pauseEverything() {
        // Setting paused makes the scroll tick and the timer tick skip their work, freezing both
        // the options and the time count. The overlay shows only the paused panel, and the speed
        // control is hidden.
        paused = true;
        findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.paused_container).setVisibility(View.VISIBLE);
        findViewById(R.id.replay_container).setVisibility(View.GONE);
        findViewById(R.id.timer_container).setVisibility(View.GONE);
        findViewById(R.id.fail_result_text).setVisibility(View.GONE);
        findViewById(R.id.game_over_Llt).setVisibility(View.GONE);
        speedControllerParentRlt.setVisibility(View.INVISIBLE);
    }

    private void resumeEverything() {
        // Clearing both flags lets the next scroll tick and the next timer tick run again.
        findViewById(R.id.overlay_container).setVisibility(View.GONE);
        paused = false;
        screenPaused = false;
        speedControllerParentRlt.setVisibility(View.VISIBLE);
    }

    private RelativeLayout speedControllerParentRlt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_asteroid);
        parentRlt = findViewById(R.id.rlt_parent);
        // Sets a fade-in as this activity's entry transition.
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        float density = metrics.density;

        // Chooses the base scroll step by screen density: 1.8 px at or below 1.5, 2.3 at exactly
        // 2.0, 3.3 at 3.0 and 3.8 at 3.5. Any other density, such as 2.625, keeps the field
        // default of 3.
        if (density <= 1.5) {
            heightToScroll = 1.8f;
        } else if (density == 2.0f) {
            heightToScroll = 2.3f;
        } else if (density == 3.0f) {
            heightToScroll = 3.3f;
        } else if (density == 3.5f) {
            heightToScroll = 3.8f;
        }


        answerTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();

        // Computed after the density choice, so the speed buttons always change speed by half of
        // the starting step.
        speedModifier = heightToScroll / 2;

        parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_asteroid_transition_1_drawable));
        SharedPreferences sharedPreferences = getSharedPreferences("application_settings", MODE_PRIVATE);
        userEmail = sharedPreferences.getString("email", null);


        // commit writes synchronously, so the "incomplete" status is on disk before onCreate
        // continues.
        editor = sharedPreferences.edit();
        editor.putString("last_challenge_status", "incomplete");
        editor.commit();


        //Setting the typeface
        motionControlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
        //Get height and width
        width = getWindowManager().getDefaultDisplay().getWidth();
        // Screen width and height in pixels. width scales nearly every layout size in fixSizes and
        // getView; height sets how far the question labels slide.
        height = getWindowManager().getDefaultDisplay().getHeight();
        commonRandom = new Random();
        //Getting the intent params and assigning them

        mModule = (telvelor.mastero.models.modules.Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        if (challenge.getDesigntype().equalsIgnoreCase("1")) {
            isBalloonDesign = true;
        }

        challengeId = getIntent().getExtras().getInt("challengeID");

        // String.valueOf never yields null here. A missing levelID extra reads as 0, which is
        // replaced by level 1.
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        if (levelId == null || levelId.equalsIgnoreCase("0")) {
            levelId = "1";

        }

        moduleId = String.valueOf(mModule.getModuleId());
        // May be null. The check further down then only shows a toast and leaves questions unset,
        // so the CHALLENGE_PROGRESS_QA1 setup throws and exits through networkUnavailable.
        mcqGameData = (Mcqs) getIntent().getSerializableExtra("challenge_data");
        saveAnswersJsonObject.addProperty("challenge_id", challengeId);

        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);

        txtLives = (TextView) findViewById(R.id.txt_lives);
        rltParent = (RelativeLayout) findViewById(R.id.rlt_parent);
        // Tags crash reports from this screen with the challenge id.
        FirebaseCrashlytics.getInstance().setCustomKey("challengeId", challengeId + " ");

        //How many lives does this challenge have

        totalLives = 4;

        challengeStatus = challenge.getStatus();

        scoreIncrementer = DEFAULT_SCORE_INCREMENTER;
        pbChallenge = (ProgressBar) findViewById(R.id.challenge_progress);
        toolbar = (Toolbar) findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findViewById(R.id.game_over_Llt).setVisibility(View.GONE);

        // The toolbar's up arrow behaves like back: it toggles the pause overlay instead of
        // closing the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!paused) {
                    pauseEverything();
                } else {


                    resumeEverything();
                }

            }
        });
        TextView t1 = (TextView) findViewById(R.id.title);
        t1.setText(challenge.getName());
        t1.setTextSize(20);

        dummyIv = (ImageView) findViewById(R.id.dummy_iv);
        // An empty click listener makes this view clickable, so it consumes taps that would
        // otherwise reach the views beneath it.
        dummyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        speedReduceIvBtn = (ImageView) findViewById(R.id.speed_reduce_btn_iv);
        speedIndicatorIv = (ImageView) findViewById(R.id.speed_indicator_iv);
        speedIncreaseIvBtn = (ImageView) findViewById(R.id.speed_increase_btn_iv);
        speedControllerParentRlt = (RelativeLayout) findViewById(R.id.speed_controller_parent_rlt);

        // The speed control stays hidden until two seconds into each attempt and whenever the game
        // is paused.
        speedControllerParentRlt.setVisibility(View.INVISIBLE);
        if (isBalloonDesign) {
            speedControllerParentRlt.setBackgroundColor(ContextCompat.getColor(this, R.color.balloon_challenge_main));
        }
        speedControllerParentRlt.setOnClickListener(v -> {

        });

        speedIndicatorIv.setOnClickListener(v -> {

        });

        // Lowers speed by one step. At slow (1) the click does nothing, so heightToScroll never
        // falls below the base step minus speedModifier.
        speedReduceIvBtn.setOnClickListener(v -> {
            switch (speedState) {
                case 2:
                    heightToScroll -= speedModifier;
                    speedState = 1;
                    speedIndicatorIv.setImageResource(R.drawable.speed_slow);
                    break;
                case 3:
                    heightToScroll -= speedModifier;
                    speedIndicatorIv.setImageResource(R.drawable.speed_normal);
                    speedState = 2;
                    break;
                default:
                    break;
            }
        });

        // Raises speed by one step. At fast (3) the click does nothing, so the step peaks at 1.5
        // times the base.
        speedIncreaseIvBtn.setOnClickListener(v -> {
            switch (speedState) {
                case 1:
                    heightToScroll += speedModifier;
                    speedIndicatorIv.setImageResource(R.drawable.speed_normal);
                    speedState = 2;
                    break;
                case 2:
                    heightToScroll += speedModifier;
                    speedIndicatorIv.setImageResource(R.drawable.speed_fast);
                    speedState = 3;
                    break;
                default:
                    break;
            }
        });

        // Without game data only a toast appears and the activity stays open. setGameData itself
        // closes the activity when the question list is null or empty.
        if (mcqGameData == null) {
            Toast.makeText(this, "Error occured. Contact support.", Toast.LENGTH_SHORT).show();
        } else {
            // setGameData sets the progress bar maximum, so pbChallenge has to be found before
            // this call, as it is above.
            setGameData();
        }

        fixSizes();
        setListeners();

        scoreInfoContainer = (LinearLayout) findViewById(R.id.score_info_container);
        resultTv = findViewById(R.id.correct_incorrect_text);

        // randInt is inclusive, so this picks 1, 2 or 3 with equal chance. The same value later
        // picks the win transition in QUESTIONS_FINISHED_STATE.
        backgroundTransitionState = randInt(1, 3);

        switch (backgroundTransitionState) {
            case 1:
                parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_asteroid_bgstate1_drawable));
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_asteroid_bgstate1_drawable);
                break;
            case 2:
                parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_asteroid_bgstate2_drawable));
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_asteroid_bgstate2_drawable);
                break;
            case 3:
                parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_asteroid_bgstate3_drawable));
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_asteroid_bgstate3_drawable);
                break;
            default:
                parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_asteroid_bgstate1_drawable));
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_asteroid_bgstate1_drawable);
                break;
        }

        // The balloon design repaints the backgrounds the asteroid switch just set, and also
        // recolours the status bar, toolbar and bottom button.
        if (isBalloonDesign) {
            switch (backgroundTransitionState) {
                case 1:
                    parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_balloon_bgstate1_drawable));
                    findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_balloon_bgstate1_drawable);
                    break;
                case 2:
                    parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_balloon_bgstate2_drawable));
                    findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_balloon_bgstate2_drawable);
                    break;
                case 3:
                    parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_balloon_bgstate3_drawable));
                    findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_balloon_bgstate3_drawable);
                    break;
                default:
                    parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_balloon_bgstate1_drawable));
                    findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_balloon_bgstate3_drawable);
                    break;
            }

            // Status bar colouring needs API 21 or later. The system-bar flag must be added and
            // translucent status cleared for setStatusBarColor to take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.balloon_challenge_main));
            }

            EMPTY_ITEMS_COUNT = 2;
            Toolbar tb = (Toolbar) findViewById(R.id.toolbar_wrapper);
            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.balloon_challenge_main));
            tb.setBackground(cd);

            bottomResultButton = (RelativeLayout) findViewById(R.id.bottom_result_button);
            cd = new ColorDrawable(getResources().getColor(R.color.button_wof_dashboard));
            bottomResultButton.setBackground(cd);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.asteroid_status_bar));
            }
            EMPTY_ITEMS_COUNT = 2;
        }


        speedControllerParentRlt.setVisibility(View.INVISIBLE);

        if (isBalloonDesign) {


            // Three seconds after launch the balloon design starts endless falling confetti in
            // confetti_rlt, in a single colour.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonConfetti.rainingConfetti((ViewGroup) findViewById(R.id.confetti_rlt), new int[]{Color.parseColor("#20ffffff")}).infinite();

                }
            }, 3000);


        }

        // Launch skips the instruction states and goes straight to TIMER_START_STATE, which counts
        // in and then opens the first question.
        setState(TIMER_START_STATE);

        // Tap timing starts here, so the first tap's time spent is counted from the end of
        // onCreate rather than from when the options appear.
        answerTime2 = System.currentTimeMillis();
    }

    private ProgressBar pbChallenge;

    private void stopTimer() {
        // cancelTask is raised first so that any tick already posted to the main thread skips its
        // work even after the Timer is cancelled; the next CustomTimerTask lowers it again. The
        // progress bar is reset too, so each new attempt starts at 0.
        cancelTask = true;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        pbChallenge.setProgress(0);
    }

    private Toolbar toolbar;

    /**
     * Checks the game data, keeps at most three questions and sets the progress bar maximum to
     * their total option count. Null data shows a toast and closes at once; an empty list closes
     * after 2.5 s.
     */
    private void setGameData() {
        int totalOptions = 0;
        if (mcqGameData != null && mcqGameData.getMcqs() != null) {
            if (mcqGameData.getMcqs().size() != 0) {


                // The first statement is read only for the debug log.
                int y = 0;
                String text = "";
                text = mcqGameData.getMcqs().get(y).getStatement();

                Log.d(TAG, text);
                questions = mcqGameData.getMcqs();

                if (questions != null && !questions.isEmpty()) {
                    // Removes entries from the end down to index 3, keeping the first three in
                    // their original order, and then shuffles them. With five questions, indices 4
                    // and 3 go and 0 to 2 stay. Lists of three or fewer keep their given order
                    // here.
                    if (questions.size() > 3) {
                        for (int i = questions.size() - 1; i >= 3; i--) {
                            questions.remove(i);
                        }
                        Collections.shuffle(questions);
                    }
                }
                if (questions != null) {
                    // The progress maximum is the total option count, because each tap and each
                    // unanswered row that scrolls away adds one. Three questions with four options
                    // each give a maximum of 12.
                    for (int i = 0; i < questions.size(); i++) {
                        List<Option> options = questions.get(i).getOptions();
                        totalOptions += options.size();
                    }
                }

                Log.d(TAG, String.valueOf(totalOptions));
                pbChallenge.setMax(totalOptions);
            } else {
                Toast.makeText(ChallengeSpaceRocksBalloonPopActivity.this, "Something went wrong, Try again.", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2500);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private int totalTime = 999999999;

    /**
     * Cancels and drops the scroller. setState's default branch calls this before each new
     * question's startScroll.
     */
    private void stopScroll() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Resets the scroll total and runs the scroller, creating it if needed. Each tick runs on the
     * main thread and, unless the game is paused, backgrounded or cancelled, scrolls the option
     * list up by the integer part of heightToScroll.
     */
    private void startScroll() {
        mAsteroidScrollPosition = 0;
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(totalScrollTime, scrollPeriod) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!paused && !cancelTask && !screenPaused) {
                        mAsteroidScrollPosition += (int) heightToScroll;

                        ListView listView = (ListView) findViewById(R.id.root_list_view);

                        // scrollListBy exists from API 19. Older versions fall back to
                        // smoothScrollBy with zero duration, which moves the list at once.
                        if (Build.VERSION.SDK_INT >= 19) {
                            listView.scrollListBy((int) heightToScroll);
                        } else {
                            listView.smoothScrollBy((int) heightToScroll, 0);
                        }

                    }
                }

                @Override
                public void onFinish() {
                }
            };
        }
        countDownTimer.start();
    }

    private AsteroidAdapter mAdapter;
    private LinearLayout scoreInfoContainer;

    /**
     * Sizes views from screen width using integer arithmetic, truncating left to right. At 1080 px
     * wide the question boxes are 135 px tall, the success image is 1080*4/5*233/263 = 765 px
     * square, and the score panel is 360 px tall.
     */
    private void fixSizes() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.questions_top_layer).getLayoutParams();
        params.setMargins(width / 80, width / 40, width / 40, width / 40);
        findViewById(R.id.question_0).getLayoutParams().height = width * 5 / 40;
        findViewById(R.id.question_1).getLayoutParams().height = width * 5 / 40;

        // Question text shrinks from 15 to 10 dp in 1 dp steps (unit 1 is dip) to fit the fixed
        // box height.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.question_0), 10, 15, 1, 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.question_1), 10, 15, 1, 1);

        findViewById(R.id.resume_button).getLayoutParams().width = width / 2;
        findViewById(R.id.main_menu_button).getLayoutParams().width = width / 2;
        findViewById(R.id.total_score_text).setPadding(0, 0, 0, width / 20);
        LinearLayout.LayoutParams paramsSuccess = (LinearLayout.LayoutParams) findViewById(R.id.astroid_success_image_container).getLayoutParams();
        paramsSuccess.setMargins(0, width / 10, 0, width / 20);

        findViewById(R.id.astroid_success_image).getLayoutParams().width = width * 4 / 5 * 233 / 263;
        findViewById(R.id.astroid_success_image).getLayoutParams().height = width * 4 / 5 * 233 / 263;

        findViewById(R.id.astroid_success_image_container).getLayoutParams().height = width;
        findViewById(R.id.astroid_success_image_container).getLayoutParams().height = width * 4 / 5;
        findViewById(R.id.score_info_container).getLayoutParams().height = width / 3;
        findViewById(R.id.score_text).setVisibility(View.GONE);
    }

    private void setListeners() {
        // The overlay swallows taps, so the option list underneath cannot be tapped while it is
        // shown.
        findViewById(R.id.overlay_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.pause_button).setVisibility(View.GONE);

        findViewById(R.id.pause_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports time spent with reason "P" before showing the pause overlay.
                Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), moduleId, levelId, challengeId + "", timeCounter + "", "2", "P");
                pauseEverything();
            }
        });
        findViewById(R.id.resume_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resumeEverything();
            }
        });
        // Leaving from the pause overlay posts the answers so far with completion "exit" and the
        // current score, then closes the screen. The post runs asynchronously and can complete
        // after the activity has closed.
        findViewById(R.id.main_menu_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackPressIfChallengeStartedFromNotification();
                saveAnswersOnAnalyticsServer("exit", presentScore);
                finish();
            }
        });

        // Every action needs a network connection. The state decides the action: before the game
        // it starts an attempt, after a time-out or failure it reshuffles and restarts, and after
        // success it moves on.
        findViewById(R.id.bottom_result_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.bottom_result_button).clearAnimation();
                if (!Commons.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    return;
                }

                if (currentState <= INSTRUCTIONS_3_STATE) {
                    setState(TIMER_START_STATE);
                } else if (currentState == FAILURE_STATE || currentState == TIMER_ENDED_STATE) {

                    Collections.shuffle(questions);
                    findViewById(R.id.score_heart_1).clearAnimation();
                    setState(TIMER_START_STATE);
                } else if (currentState == SUCCESS_STATE) {
                    // Opens the next challenge from nextLevelId and nextChallengeId, then closes
                    // this one. For the final challenge it calls AppCompatActivity's back handling
                    // directly, because this class's onBackPressed only toggles pause.
                    if (!finalChallenge) {
                        Commons.initializeNextChallenge(ChallengeSpaceRocksBalloonPopActivity.this,
                                userEmail,
                                moduleId,
                                nextLevelId,
                                nextChallengeId);

                        finish();
                    } else {

                        ChallengeSpaceRocksBalloonPopActivity.super.onBackPressed();
                    }

                }
            }
        });
        findViewById(R.id.replay_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replay restarts from TIMER_START_STATE, which resets lives, score and the second
                // count.
                setState(TIMER_START_STATE);
            }
        });

    }

    /**
     * Shows a custom toast with its message 1.2 times larger, sets currentState to
     * NO_INTERNET_CONNECTIVITY and closes the activity two seconds later. It serves both for a
     * lost connection and for a failed first-question setup.
     */
    private void networkUnavailable() {
        String mNoInternetConnectivity = getResources().getString(R.string.network_error_for_save_challenge);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(mNoInternetConnectivity);
        stringBuilder.setSpan(new RelativeSizeSpan(1.2f), 0, mNoInternetConnectivity.length(),  // start and end of span, in characters
                0);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View toastView = getLayoutInflater().inflate(R.layout.custom_toast, null);
        toast.setView(toastView);
        TextView textView = (TextView) toastView.findViewById(R.id.text);
        textView.setText(stringBuilder);
        toast.show();
        currentState = NO_INTERNET_CONNECTIVITY;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChallengeSpaceRocksBalloonPopActivity.this.finish();
            }
        }, 2000);
    }

    /**
     * Appends one tap to the current question's record. question_id is written on the first tap
     * only; each answer holds the option id, "1" if that id is among the question's answers or "0"
     * otherwise, and the seconds since the previous tap. nextQuestion later moves the record into
     * questionsArray.
     */
    private void addAnswerToPostData(String optionID, long time) {

        Log.d("BigDaddy", "Add function called");

        String correctvalue;
        // Answers are compared as strings, so an option id only counts as correct when its decimal
        // text appears exactly in the answer list.
        if (presentQuestion.getAnswers().contains(optionID))
            correctvalue = "1";
        else
            correctvalue = "0";

        if (questionJsonObject.get("question_id") == null) {
            questionJsonObject.addProperty("question_id", presentQuestion.getStatementId());
            Log.d("BigDaddy", "Assigned question id");
        }

        if (questionJsonObject.get("answers") == null) {
            questionJsonObject.add("answers", new JsonArray());   //Creates a new jSON Array named answers in the jsonobject
            Log.d("BigDaddy", "added answers array");
        }

        JsonObject answerObj = new JsonObject();
        answerObj.addProperty("option_id", optionID);
        Log.d("BigDaddy", "added option " + optionID);
        answerObj.addProperty("answer", correctvalue);
        answerObj.addProperty("timespent", time);

        questionJsonObject.get("answers").getAsJsonArray().add(answerObj);
    }

    /**
     * Closes the current question and either swaps in the next statement or ends the round. It is
     * called from the last-option tap and from the scroll listener; each caller also removes the
     * scroll listener to stop further end-of-list triggers for this question.
     */
    private void nextQuestion() {


        if (!Commons.isNetworkAvailable(getApplicationContext())) {
            networkUnavailable();

        } else {
            timeSpent = (System.currentTimeMillis() - answerTime) / 1000;
            answerTime = System.currentTimeMillis();

            // The finished question's record joins the analytics list and a new empty record
            // starts for the next question. This happens even when no option was tapped, which
            // adds an empty object.
            questionsArray.add(questionJsonObject);
            questionJsonObject = new JsonObject();

            // Index of the next question. In CHALLENGE_PROGRESS_QA1 (601) it is 1; in QA3 it is 3,
            // which equals the size of a three-question list and so ends the round.
            int i = currentState + 1 - CHALLENGE_PROGRESS_QA1;
            // With more than three wrong answers a FAILURE_STATE is already queued, so no further
            // question is shown.
            if (checkHearts()) {
                return;
            }

            // question_0 and question_1 take turns: the visible one fades out while the other
            // slides up from half the screen height below.
            if (findViewById(R.id.question_0).getVisibility() == View.VISIBLE) {
                slideOutView = findViewById(R.id.question_0);
                slideInView = findViewById(R.id.question_1);
            } else {
                slideOutView = findViewById(R.id.question_1);
                slideInView = findViewById(R.id.question_0);
            }

            if (i < questions.size() && i >= 0) {
                Commons.log_i("Next question: ", currentState + " : " + i + "index i: " + (currentState + 1 - CHALLENGE_PROGRESS_QA1));
                presentQuestion = questions.get(currentState + 1 - CHALLENGE_PROGRESS_QA1);
                ((TextView) slideInView).setText(presentQuestion.getStatement());
                // The incoming label starts half a screen lower and at zero scale; the animation
                // below moves it up by the same distance while it grows to half size.
                slideInView.setTranslationY(height / 2);
                slideInView.setScaleX(0);
                slideInView.setScaleY(0);

                // After the first 500 ms the incoming label bounces from the half scale reached
                // during the slide up to full size.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideInView.animate()
                                .scaleX(1)
                                .scaleY(1)
                                .setDuration(QUESTION_ANSWERED_ANIMATION_TIME)
                                .setInterpolator(new BounceInterpolator())
                                .start();
                    }
                }, QUESTION_ANSWERED_ANIMATION_TIME);

                // After 1000 ms nextState moves to currentState + 1, whose default branch builds
                // and scrolls the new options.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextState();
                    }
                }, QUESTION_ANSWERED_ANIMATION_TIME * 2);

                slideOutView.animate()
                        .alpha(0)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(QUESTION_ANSWERED_ANIMATION_TIME)
                        .start();
                slideInView.animate()
                        .yBy(-height / 2)
                        .scaleY(0.5f)
                        .scaleX(0.5f)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(QUESTION_ANSWERED_ANIMATION_TIME)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                // The incoming label becomes visible only as its animation starts,
                                // after its position and scale have been preset.
                                slideInView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Alpha is restored after the label is hidden, so it is opaque
                                // when it next slides in.
                                slideOutView.setVisibility(View.GONE);
                                slideOutView.setAlpha(1);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .start();
            } else {
                Commons.log_i("current state: ", currentState + " : " + questions.size());

                // No questions remain. Clearing presentQuestion makes setState's default branch,
                // reached through nextState after the fade, switch to QUESTIONS_FINISHED_STATE;
                // the option list is emptied at once.
                presentQuestion = null;
                ((ListView) findViewById(R.id.root_list_view)).setAdapter(null);
                slideOutView.animate()
                        .alpha(0)
                        .setDuration(QUESTION_ANSWERED_ANIMATION_TIME)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                slideOutView.setVisibility(View.GONE);
                                slideOutView.setAlpha(1);
                                nextState();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .start();

            }

        }
    }

    /**
     * Advances to the next state code, for example from CHALLENGE_PROGRESS_QA2 (602) to 603.
     */
    private void nextState() {
        setState(currentState + 1);
    }

    /**
     * Runs CustomTimerTask once a second on a background thread. TIMER_START_STATE creates it and
     * stopTimer cancels it.
     */
    Timer mTimer = null;

    /**
     * Changes the screen for a state code, then records that code in currentState. Some cases fall
     * through on purpose: INSTRUCTIONS_1 into INSTRUCTIONS_2, QUESTIONS_FINISHED into SUCCESS, and
     * CHALLENGE_PROGRESS_QA1 into default. Early returns skip the record: after a failed
     * first-question setup, and when default finds no question, which records
     * QUESTIONS_FINISHED_STATE through its own nested call instead.
     */
    private void setState(int state) {

        switch (state) {
            case INSTRUCTIONS_1_STATE:
                // The instructions are shown with no timer running.
                stopTimer();
                // fall through
            case INSTRUCTIONS_2_STATE:
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.VISIBLE);
                findViewById(R.id.result_text).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.result_text)).setText(R.string.start_challenge);
                findViewById(R.id.root_list_view).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                findViewById(R.id.score_info_container).setVisibility(View.GONE);
                pbChallenge.setVisibility(View.GONE);
                findViewById(R.id.success_container).setVisibility(View.GONE);
                findViewById(R.id.instructions_container).setVisibility(View.VISIBLE);
                break;

            case INSTRUCTIONS_3_STATE:

                findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
                findViewById(R.id.replay_container).setVisibility(View.VISIBLE);
                findViewById(R.id.timer_container).setVisibility(View.GONE);
                findViewById(R.id.paused_container).setVisibility(View.GONE);
                findViewById(R.id.fail_result_text).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.VISIBLE);
                findViewById(R.id.result_text).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.result_text)).setText(R.string.start_challenge);

                findViewById(R.id.top_result_container).setVisibility(View.VISIBLE);
                findViewById(R.id.top_result_container).setBackgroundResource(R.color.master_o_theme);

                ((TextView) findViewById(R.id.top_result_title)).setText(R.string.how_to_succeed);
                ((TextView) findViewById(R.id.top_result_sub_title)).setText(R.string.make_the_right_choice);
                break;

            case TIMER_START_STATE:
                // Starts a new attempt: lives go back to 4 and the overlay is shown with all its
                // panels hidden. stopTimer runs before a new Timer and CustomTimerTask are made,
                // so the constructor's reset of cancelTask, score and wrong answers applies to the
                // new attempt.
                incompleteState = false;
                isChallengeStartInBonusPeriod = false;
                stopTimer();
                findViewById(R.id.score_heart_1).setVisibility(View.VISIBLE);
                txtLives.setVisibility(View.VISIBLE);
                totalLives = 4;
                txtLives.setText(totalLives + " x ");
                findViewById(R.id.game_over_Llt).setVisibility(View.GONE);
                findViewById(R.id.instructions_container).setVisibility(View.GONE);
                findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
                findViewById(R.id.replay_container).setVisibility(View.GONE);
                findViewById(R.id.timer_container).setVisibility(View.GONE);
                findViewById(R.id.paused_container).setVisibility(View.GONE);
                findViewById(R.id.fail_result_text).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                // The first tick comes after 250 ms and the rest every second. With timeCounter
                // starting at -1, the second tick, about 1.25 s in, opens the first question.
                mTimer = new Timer();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the speed control two seconds into the attempt.
                        speedControllerParentRlt.setVisibility(View.VISIBLE);
                    }
                }, 2000);
                mTimer.scheduleAtFixedRate(new ChallengeSpaceRocksBalloonPopActivity.CustomTimerTask(), 250, 1000);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation zoomIn = AnimationUtils.loadAnimation(ChallengeSpaceRocksBalloonPopActivity.this, R.anim.zoom_in);
                        zoomIn.setInterpolator(new AccelerateInterpolator());
                        zoomIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                Animation zoomIn = AnimationUtils.loadAnimation(ChallengeSpaceRocksBalloonPopActivity.this, R.anim.zoom_in);
                                zoomIn.setInterpolator(new AccelerateInterpolator());
                                findViewById(R.id.score_hearts).startAnimation(zoomIn);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Counts the attempt three seconds after it starts.
                        attemptCount++;
                    }
                }, 3000);

                break;
            case TIMER_ENDED_STATE:
                // Time-out screen: stops the scroll and the timer, reports time spent with reason
                // "T", shows the game-over panel and a try-again button, and empties the option
                // list.
                incompleteState = true;
                stopScroll();
                stopTimer();
                Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), moduleId, levelId, challengeId + "", timeCounter + "", "0", "T");
                findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
                findViewById(R.id.paused_container).setVisibility(View.GONE);
                findViewById(R.id.replay_container).setVisibility(View.GONE);
                findViewById(R.id.timer_container).setVisibility(View.GONE);
                findViewById(R.id.fail_result_text).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.fail_result_text)).setText(userCompletedChallengeCount + " " + getString(R.string.learners_completed));
                findViewById(R.id.bottom_result_button).setVisibility(View.VISIBLE);
                findViewById(R.id.game_over_Llt).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.game_text)).setTypeface(motionControlB);
                ((TextView) findViewById(R.id.over_text)).setTypeface(motionControlB);
                ((TextView) findViewById(R.id.result_text)).setTypeface(motionControlB);
                findViewById(R.id.result_text).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.result_text)).setText(R.string.try_again);
                findViewById(R.id.top_result_container).setVisibility(View.VISIBLE);
                findViewById(R.id.top_result_title).setVisibility(View.VISIBLE);
                findViewById(R.id.top_result_sub_title).setVisibility(View.GONE);
                ((ListView) findViewById(R.id.root_list_view)).setAdapter(null);
                ((TextView) findViewById(R.id.top_result_title)).setText(R.string.time_out);

                attemptStatus = "TIME OUT";
                break;
            case QUESTIONS_FINISHED_STATE:

                // Round completed: stops everything, sets a win background, then replaces it with
                // a TransitionDrawable chosen from the starting background and plays it over 500
                // ms.
                stopScroll();
                stopTimer();

                if (isBalloonDesign) {
                    parentRlt.setBackgroundResource(R.drawable.mcq_balloon_bgstate_win_drawable);
                } else {
                    parentRlt.setBackgroundResource(R.drawable.mcq_asteroid_bgstate_win_drawable);
                }


                findViewById(R.id.score_info_container).setVisibility(View.GONE);


                if (isBalloonDesign) {
                    // While more than one life remains, the transition follows
                    // backgroundTransitionState; on the last life the fourth transition is used
                    // whichever background was picked.
                    if (!lastLife) {
                        switch (backgroundTransitionState) {
                            case 1:
                                // The resource set here must be a TransitionDrawable, since the
                                // next line casts the background to one.
                                parentRlt.setBackgroundResource(R.drawable.mcq_balloon_transition1_win_drawabe);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                            case 2:
                                parentRlt.setBackgroundResource(R.drawable.mcq_balloon_transition2_win_drawable);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                            case 3:
                                parentRlt.setBackgroundResource(R.drawable.mcq_balloon_transition3_win_drawable);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                            default:
                                parentRlt.setBackgroundResource(R.drawable.mcq_balloon_transition1_win_drawabe);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                        }

                    } else {
                        parentRlt.setBackgroundResource(R.drawable.mcq_balloon_transition4_win_drawable);
                        ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);

                    }
                } else {
                    if (!lastLife) {
                        switch (backgroundTransitionState) {
                            case 1:
                                parentRlt.setBackgroundResource(R.drawable.mcq_asteroid_transition1_win_drawabe);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                            case 2:
                                parentRlt.setBackgroundResource(R.drawable.mcq_asteroid_transition2_win_drawable);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                            case 3:
                                parentRlt.setBackgroundResource(R.drawable.mcq_asteroid_transition3_win_drawable);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                            default:
                                parentRlt.setBackgroundResource(R.drawable.mcq_asteroid_transition1_win_drawabe);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                        }

                    } else {
                        parentRlt.setBackgroundResource(R.drawable.mcq_asteroid_transition4_win_drawable);
                        ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);

                    }
                }
                // Sends the answers with completion "success", then after 1.5 s opens the result
                // screen with the score and closes this one. Meanwhile execution falls through to
                // SUCCESS_STATE.
                saveAnswersOnAnalyticsServer("success", presentScore);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ChallengeHelper(ChallengeSpaceRocksBalloonPopActivity.this, userEmail, challenge, mModule, levelId, moduleId, false, false, presentScore)
                                .startChallengeWinLoseActivity();
                        finish();

                    }
                }, 1500);
                // fall through: finishing the questions also records the success
            case SUCCESS_STATE:
                // Marks the challenge complete and disables the bottom button while the score is
                // saved. Without a network it shows the error and re-enables the button, but
                // networkUnavailable still closes the screen two seconds later.
                challengeComplete = true;
                attemptStatus = "SUCCESS";
                completeStatus = "YES";

                ((TextView) findViewById(R.id.result_text)).setText(R.string.loading);

                findViewById(R.id.bottom_result_button).setEnabled(false);
                findViewById(R.id.bottom_result_button).setClickable(false);
                indicatorVisible = true;
                if (!Commons.isNetworkAvailable(getApplicationContext())) {
                    networkUnavailable();
                    indicatorVisible = false;
                    findViewById(R.id.bottom_result_button).setEnabled(true);
                    findViewById(R.id.bottom_result_button).setClickable(true);
                } else {
                    // Saves the score through the token-protected API and reports time spent with
                    // reason "N".
                    updateUserScoreAtApi(moduleId, levelId, challengeId + "", presentScore + "");
                    Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), moduleId, levelId, challengeId + "", timeCounter + "", "1", "N");
                }
                break;
            // Out of lives: sends the answers with completion "lifelose", opens the result screen
            // with a score of 0 and closes this one.
            case FAILURE_STATE:
                incompleteState = true;
                saveAnswersOnAnalyticsServer("lifelose", presentScore);
                new ChallengeHelper(this, userEmail, challenge, mModule, levelId, moduleId, false, true, 0)
                        .startChallengeWinLoseActivity();
                finish();
                break;
            // Shuffles the questions for this attempt and shows the first one. A null or empty
            // question list throws here and exits through networkUnavailable.
            case CHALLENGE_PROGRESS_QA1:
                try {
                    Collections.shuffle(questions);

                    presentQuestion = questions.get(0);

                    ((TextView) findViewById(R.id.question_0)).setText(presentQuestion.getStatement().trim());
                } catch (Exception e) {
                    networkUnavailable();
                    e.printStackTrace();
                    return;
                }

                // The question labels, score panel, progress bar and list are revealed only when a
                // connection exists; either way, execution continues into default.
                if (!Commons.isNetworkAvailable(getApplicationContext())) {
                    networkUnavailable();
                } else {

                    ((TextView) findViewById(R.id.score_text)).setText(getString(R.string.score) + ": " + presentScore);

                    findViewById(R.id.question_0).setVisibility(View.VISIBLE);
                    findViewById(R.id.question_1).setVisibility(View.GONE);
                    findViewById(R.id.score_info_container).setVisibility(View.VISIBLE);
                    pbChallenge.setVisibility(View.VISIBLE);
                    findViewById(R.id.root_list_view).setVisibility(View.VISIBLE);
                }
                // fall through
            default:
                // Setup shared by every question state. With no current question it ends the
                // round; otherwise it builds the row lists and restarts scrolling one second
                // later.
                if (presentQuestion == null) {
                    setState(QUESTIONS_FINISHED_STATE);
                    return;
                }
                stopScroll();
                //Set the buttons
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);

                // Parallel lists: answerIDs[k] is the option id of row k and answers[k] its text,
                // with -1 and empty text for padding rows. With 4 options and EMPTY_ITEMS_COUNT 2
                // there are 8 rows, and the options sit at rows 2 to 5.
                ArrayList<Integer> answerIDs = new ArrayList<>();
                ArrayList<String> answers = new ArrayList<>();

                // Empty padding items before and after the options
                for (int i = 0; i < EMPTY_ITEMS_COUNT; i++) {
                    answerIDs.add(-1);
                    answers.add("");
                }


                // The map is keyed by option id, so options sharing an id collapse to the last
                // text.
                HashMap<Integer, String> map = new HashMap<>();
                List<Option> options = presentQuestion.getOptions();
                for (Option option : options) {
                    map.put(option.getOptionId(), option.getOptions());
                }

                List<VDOption> vdOptions = new ArrayList<>();
                for (int key : map.keySet()) {
                    vdOptions.add(new VDOption(key, map.get(key)));
                    Commons.log_i("Options End", key + " : " + map.get(key));
                }

                // Shuffling id-text pairs keeps each text with its id.
                Collections.shuffle(vdOptions);

                for (int i = 0; i < vdOptions.size(); i++) {
                    answerIDs.add(vdOptions.get(i).getId());
                    answers.add(vdOptions.get(i).getOption());
                }
                for (int i = 0; i < EMPTY_ITEMS_COUNT; i++) {
                    answerIDs.add(-1);
                    answers.add("");
                }

                ((ListView) findViewById(R.id.root_list_view)).setAdapter(null);
                // The adapter is created once and reused; setNewItems swaps its lists and clears
                // the per-question answer lists. Detaching and then re-setting the adapter makes
                // the list rebind its rows.
                if (mAdapter == null) {
                    mAdapter = new AsteroidAdapter(getApplicationContext(), R.layout.list_snippet_asteroids, answers, answerIDs);
                } else {
                    mAdapter.setNewItems(answers, answerIDs);
                }

                ((ListView) findViewById(R.id.root_list_view)).setAdapter(mAdapter);

                // Scrolling and the scroll listener start one second after the rows are set.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScroll();
                        ((ListView) findViewById(R.id.root_list_view)).setOnScrollListener(mOnScrollListener);
                    }
                }, 1000);

                questions.size();
                break;
        }
        // Recorded last, so the code inside each case still sees the previous state.
        currentState = state;
    }

    private boolean indicatorVisible;
    private int challengeId;
    private String nextLevelId, nextChallengeId;

    /**
     * Gets a token through OAuthManager, then posts the score as JSON with the keys Email,
     * module_id, level_id, Chalenge_id, score and flag "N". A result of "Saved" is only logged. A
     * failed call shows a toast and records to Crashlytics; a failed token request records to
     * Crashlytics only.
     */
    public void updateUserScoreAtApi(String moduleId, String levelId, String challengeId, String score) {
        Log.d(TAG, moduleId + levelId + challengeId + score + "n");
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Email", userEmail);
                jsonObject.addProperty("module_id", moduleId);
                jsonObject.addProperty("level_id", levelId);
                jsonObject.addProperty("Chalenge_id", String.valueOf(challengeId));
                jsonObject.addProperty("score", String.valueOf(score));
                jsonObject.addProperty("flag", "N");

                retrofit2.Call<SaveDataResponse> call = request.postUserScore(jsonObject);
                call.enqueue(new Callback<SaveDataResponse>() {
                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                        if (response.body() != null && response.body().getResult().equalsIgnoreCase("Saved")) {
                            Log.d(TAG, "aaaaaaaaandd we have a touchdown!");
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {
                        Toast.makeText(ChallengeSpaceRocksBalloonPopActivity.this, "Something went wrong while connecting to the server", Toast.LENGTH_SHORT).show();
                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("SRBP UpdateUserScore data call failed for: " + userEmail + " : " + challengeId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                try {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("2SRBP UpdateUserScore data call failed for: " + userEmail + " : " + challengeId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        OAuthManager oAuthManager = new OAuthManager(this, onTokenReceivedListener);
        oAuthManager.makeSecureRequest();


    }

    //Handles the transition effects when user gets a question wrong
    private void performWrongAnimations() {
        // Remaining lives pick the effect: at 3 or 2 the second wrong transition plays, and at 1
        // the third one plays and lastLife is set. Once lastLife is set nothing more changes.
        // Effects played before the last life revert after 2 s by reversing the same
        // TransitionDrawable.
        final LinearLayout insideQuestionContainer = (LinearLayout) findViewById(R.id.score_info_container);
        if (!lastLife) {
            if (totalLives - wrongAnswersCount == 3) {
                if (isBalloonDesign) {
                    parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_balloon_transition_wrong2_drawable));
                } else {
                    parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_asteroid_transition_wrong2_drawable));
                }
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_asteroid_bgstate1_drawable);
            } else if (totalLives - wrongAnswersCount == 2) {
                if (isBalloonDesign) {
                    parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_balloon_transition_wrong2_drawable));

                } else {
                    parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_asteroid_transition_wrong2_drawable));
                }
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_asteroid_bgstate2_drawable);

            } else if (totalLives - wrongAnswersCount == 1) {
                if (isBalloonDesign) {
                    parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_balloon_transition_wrong3_drawable));
                    lastLife = true;
                    findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_balloon_bgstate_wrong3_drawable);
                } else {
                    parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcq_asteroid_transition_wrong3_drawable));
                    lastLife = true;
                    findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mcq_asteroid_bgstate_wrong3_drawable);
                }
            }
            final TransitionDrawable transitionDrawable = (TransitionDrawable) parentRlt.getBackground();
            transitionDrawable.startTransition(BACKGROUND_TRANSITION_DURATION);
            txtLives.setTextColor(ContextCompat.getColor(this, R.color.red));
            ((ImageView) (findViewById(R.id.score_heart_1))).setImageResource(R.drawable.lives_heart_red);
            insideQuestionContainer.setBackgroundResource(R.drawable.question_container_wrong_np);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // lastLife is checked again after the delay because a later wrong answer may
                    // have reached the last life, whose red look must then stay.
                    if (!lastLife) {
                        insideQuestionContainer.setBackgroundResource(R.drawable.question_container_default_np);
                        txtLives.setTextColor(ContextCompat.getColor(ChallengeSpaceRocksBalloonPopActivity.this, R.color.white));
                        ((ImageView) (findViewById(R.id.score_heart_1))).setImageResource(R.drawable.lives_heart);


                        transitionDrawable.reverseTransition(BACKGROUND_TRANSITION_DURATION);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Option ids already counted as missed in this attempt, so a row that is rebound several times
     * costs at most one life. The list is cleared whenever a CustomTimerTask is built.
     */
    private ArrayList<Integer> missedItems = new ArrayList<>();

    /**
     * Counts a missed correct option as a wrong answer once per id, then checks for failure.
     */
    private void sendMissedItem(int itemid) {
        if (missedItems.contains(itemid))
            return;
        missedItems.add(itemid);
        oneMoreWrongAnswer();
        checkHeartsAndThrowFailure();
    }

    /**
     * True once more than three wrong answers exist, meaning all four lives are used. It only
     * reads the count, whereas checkHeartsAndThrowFailure also schedules the failure.
     */
    private boolean checkHearts() {
        if (wrongAnswersCount > 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Schedules FAILURE_STATE one second after the fourth wrong answer only; a fifth or later
     * answer returns true without queueing it again. With 4 lives, the fourth wrong tap or miss
     * ends the attempt.
     */
    private boolean checkHeartsAndThrowFailure() {
        if (wrongAnswersCount > 3) {
            if (wrongAnswersCount == 4) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setState(FAILURE_STATE);
                    }
                }, 1000);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created with the activity on the main thread, so TimerTask work and delayed work posted
     * through it run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Handles a wrong answer: updates the remaining lives display
     * and calls performWrongAnimations to update the background.
     */
    private void oneMoreWrongAnswer() {
        // At the third wrong answer one life remains: the counter shows "1 x ", the heart blinks
        // and the panel turns red. Otherwise the counter is updated while any life remains, so at
        // the fourth wrong answer it stays at "1 x ".
        wrongAnswersCount++;
        if (wrongAnswersCount == 3) {

            lastLife = true;
            txtLives.setText((totalLives - wrongAnswersCount) + " x ");

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);
            findViewById(R.id.score_heart_1).startAnimation(anim);
            txtLives.startAnimation(anim);
            txtLives.setTextColor(ContextCompat.getColor(this, R.color.red));
            ((ImageView) (findViewById(R.id.score_heart_1))).setImageResource(R.drawable.lives_heart_red);
            findViewById(R.id.score_info_container).setBackgroundResource(R.drawable.question_container_wrong_np);

        } else if (totalLives - wrongAnswersCount > 0) {
            txtLives.setText((totalLives - wrongAnswersCount) + " x ");
        }

        performWrongAnimations();
    }

    /**
     * Inclusive at both ends: randInt(1, 3) is nextInt(3) + 1, which gives 1, 2 or 3.
     */
    private int randInt(int min, int max) {
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }


    /**
     * Adapter for one question's rows. It keeps its own items and ids lists, which setNewItems
     * replaces for each question, and records tapped ids in answersList so that a tap counts once
     * and rebinding shows the right marks.
     */
    private class AsteroidAdapter extends ArrayAdapter<String> {
        /**
         * True while a correct-answer burst plays and for 475 ms after it. notifyDataSetChanged
         * waits until it clears, so rebinding does not reset a row in the middle of the animation.
         */
        private boolean listAnimationRunning = false;
        private ArrayList<String> items;
        private ArrayList<Integer> ids;
        ArrayList<Integer> answersList = new ArrayList<>();
        /**
         * Row whose previous row is checked for a missed correct answer the next time it is bound;
         * -1 means none. The scroll listener sets it through setMissedItem.
         */
        private int positionStart = -1;

        public AsteroidAdapter(Context context, int textViewResourceId, ArrayList<String> items, ArrayList<Integer> ids) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.ids = ids;

        }

        @Override
        public String getItem(int position) {
            return super.getItem(position);
        }

        /**
         * Resets per-question state. It does not notify the list itself, since the caller re-sets
         * the adapter right afterwards.
         */
        public void setNewItems(ArrayList<String> items, ArrayList<Integer> ids) {
            listAnimationRunning = false;
            answersList.clear();
            wrongAnsArrayList.clear();
            correctAnsArrayList.clear();
            this.items = items;
            this.ids = ids;
            positionStart = -1;
        }

        /**
         * Positions of 0 or below clear the mark, since row 0 has no row above it to check.
         */
        public void setMissedItem(int positionStart2) {
            if (positionStart2 > 0)
                this.positionStart = positionStart2;
            else
                this.positionStart = -1;
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            // While a burst plays, the refresh is retried every 200 ms until the flag clears.
            if (!listAnimationRunning) {
                super.notifyDataSetChanged();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);
            }


        }

        /**
         * Rows are never enabled, so the ListView does not select them; taps are handled only by
         * the image's click listener.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Counts the adapter's own items list, which setNewItems replaces, instead of the list
         * given to the constructor.
         */
        @Override
        public int getCount() {
            if (items != null)
                return items.size();
            else
                return super.getCount();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final View listItem;

            // A recycled view is reused only if it contains the row root id; otherwise a new row
            // is inflated for the current design and sized from screen width. At 1080 px the image
            // area is 490 px wide and either 490 px (asteroid) or 785 px (balloon) tall.
            if (convertView == null || convertView.findViewById(R.id.asteroid_root_container) == null) {
                if (!isBalloonDesign) {
                    listItem = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_snippet_asteroids, parent, false);
                } else {
                    listItem = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_snippet_balloon, parent, false);
                }
                listItem.setPadding(width / 40, width * 3 / 40, width / 40, width * 3 / 40);
                listItem.findViewById(R.id.click_result_text).setPadding(width / 20, 0, width / 20, 0);
                listItem.findViewById(R.id.missed_it_text).setPadding(0, width / 20, 0, width * 3 / 40);
                listItem.findViewById(R.id.option_text).setPadding(width / 38, width / 38, width / 38, width * 5 / 78);

                if (isBalloonDesign) {
                    listItem.findViewById(R.id.asteroids_container).getLayoutParams().height = width * 8 / 11;
                } else {
                    listItem.findViewById(R.id.asteroids_container).getLayoutParams().height = width * 5 / 11;
                }
                listItem.findViewById(R.id.asteroids_container).getLayoutParams().width = width * 5 / 11;
            } else {
                listItem = convertView;
            }

            // Rows may be recycled, so every visible state is rebuilt from ids and answersList.
            // The wrong marker shows only for a tapped wrong option; the image and text hide only
            // for a tapped correct option or a padding row.
            Integer id = ids.get(position);
            boolean isCorrectOption = presentQuestion.getAnswers().contains(String.valueOf(id));
            if (isBalloonDesign) {
                ((ImageView) listItem.findViewById(R.id.asteroid_result_image)).setImageResource(R.drawable.balloon_wrong_answer);
                listItem.findViewById(R.id.asteroid_result_image).setVisibility((!isCorrectOption && answersList.contains(id)) ? View.VISIBLE : View.INVISIBLE);
            } else {
                ((ImageView) listItem.findViewById(R.id.asteroid_result_image)).setImageResource(R.drawable.asteroid_wrong_answer);
                ((ImageView) listItem.findViewById(R.id.asteroid_image)).setScaleType(ImageView.ScaleType.CENTER_CROP);
                listItem.findViewById(R.id.asteroid_result_image).setVisibility((!isCorrectOption && answersList.contains(id)) ? View.VISIBLE : View.INVISIBLE);
            }
            listItem.findViewById(R.id.asteroid_image).setVisibility((id != -1 && (!isCorrectOption || !answersList.contains(id))) ? View.VISIBLE : View.INVISIBLE);
            listItem.findViewById(R.id.option_text).setVisibility((id != -1 && (!isCorrectOption || !answersList.contains(id))) ? View.VISIBLE : View.INVISIBLE);
            // Resets the alpha and scale that a burst animation may have left on a recycled view.
            listItem.findViewById(R.id.asteroids_container).setAlpha(1f);
            listItem.findViewById(R.id.option_text).setAlpha(1f);
            listItem.findViewById(R.id.asteroid_image).setAlpha(1f);
            listItem.findViewById(R.id.asteroid_result_image).setAlpha(1f);
            ((TextView) listItem.findViewById(R.id.click_result_text)).setText("");
            listItem.findViewById(R.id.asteroid_image).setScaleX(1f);
            listItem.findViewById(R.id.asteroid_image).setScaleY(1f);

            listItem.findViewById(R.id.asteroid_result_image).setScaleY(1f);
            listItem.findViewById(R.id.asteroid_result_image).setScaleX(1f);
            listItem.findViewById(R.id.option_text).setScaleX(1f);
            listItem.findViewById(R.id.option_text).setScaleY(1f);

            boolean mIsMissedItem = false;
            // When the scroll listener has marked this position, the row just above it is checked.
            // A correct option that was never tapped counts as missed: the phone vibrates for 200
            // ms and sendMissedItem takes a life.
            if (positionStart == position && position > 0) {
                mIsMissedItem = presentQuestion.getAnswers().contains(String.valueOf(ids.get(position - 1))) && !answersList.contains(ids.get(position - 1));
            }
            Log.d("GDI", " Position in adapter is " + position);
            listItem.findViewById(R.id.missed_it_text).setVisibility(View.GONE);

            if (mIsMissedItem) {
                resultTv.setText(R.string.you_missed_it);
                resultTv.setTextColor(getResources().getColor(R.color.white));
                resultTv.setTypeface(motionControlB);

                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);

                sendMissedItem(ids.get(position - 1));
            }
            // Every bind schedules the feedback text to be cleared three seconds later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resultTv.setText(" ");
                }
            }, 3000);

            if (isBalloonDesign) {
                // Balloon images cycle by row position: row 4 gives 4 % 3 + 1 = 2, so balloon_2.
                // The asteroid design keeps the layout's image.
                int myRandInt = (position % 3) + 1;
                final int resId = isBalloonDesign ? getResources().getIdentifier("balloon_" + myRandInt, "drawable", getPackageName()) : getResources().getIdentifier("asteroid_" + myRandInt, "drawable", getPackageName());
                ((ImageView) listItem.findViewById(R.id.asteroid_image)).setImageResource(resId);
            }

            // Even rows put the image on the left and odd rows on the right, which gives a zigzag.
            // addRule with 0 removes the opposite rule that a recycled row may still carry.
            if (position % 2 == 0) {
                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.asteroids_container).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.asteroids_container).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.click_result_text).getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);
                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.click_result_text).getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.asteroids_container);
                ((TextView) listItem.findViewById(R.id.click_result_text)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.missed_it_text).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.missed_it_text).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                Log.d("BalloonPop", "Left side");
            } else {
                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.asteroids_container).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.asteroids_container).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.click_result_text).getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.click_result_text).getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.asteroids_container);
                ((TextView) listItem.findViewById(R.id.click_result_text)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.missed_it_text).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                ((RelativeLayout.LayoutParams) listItem.findViewById(R.id.missed_it_text).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                Log.d("BaloonPop", "Right side");
            }

            ((TextView) listItem.findViewById(R.id.option_text)).setText(items.get(position));


            // Answer marks are matched by option text, so options with the same text share them. A
            // wrong option keeps its text visible and a correct one keeps it hidden.
            if (wrongAnsArrayList.contains(((TextView) listItem.findViewById(R.id.option_text)).getText().toString())) {
                listItem.findViewById(R.id.option_text).setVisibility(View.VISIBLE);
            }

            if (correctAnsArrayList.contains(((TextView) listItem.findViewById(R.id.option_text)).getText().toString())) {
                listItem.findViewById(R.id.option_text).setVisibility(View.GONE);
            }
            listItem.setClickable(false);


            // A tap on the image counts once per option and never on padding rows. It advances the
            // progress bar, either scores or costs a life, records the answer for analytics and,
            // on the last option row, ends the question.
            listItem.findViewById(R.id.asteroid_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "on click of asteroid");
                    final Integer id = ids.get(position);
                    if (id != -1 && !answersList.contains(id)) {
                        {
                            final boolean isCorrectOption = presentQuestion.getAnswers().contains(String.valueOf(id));
                            pbChallenge.setProgress(pbChallenge.getProgress() + 1);

                            // The asteroid design swaps the image for the result image at once;
                            // the balloon design leaves that to the correct and wrong branches
                            // below.
                            if (!isBalloonDesign) {
                                listItem.findViewById(R.id.asteroid_result_image).setVisibility(View.VISIBLE);
                                listItem.findViewById(R.id.asteroid_image).setVisibility(View.GONE);
                            }

                            // Correct: adds 10 points, shrinks and fades the row, then plays the
                            // burst animation from the app assets.
                            if (isCorrectOption) {
                                correctAnsweredQuestionsCount++;
                                presentScore += scoreIncrementer;

                                listItem.findViewById(R.id.asteroid_result_image).animate()
                                        .scaleX(0.3f)
                                        .scaleY(0.3f)
                                        .start();

                                listItem.findViewById(R.id.asteroid_image).animate()
                                        .scaleX(0.3f)
                                        .scaleY(0.3f)
                                        .alpha(0.0f)
                                        .start();

                                listItem.findViewById(R.id.option_text).animate()
                                        .scaleX(0.3f)
                                        .scaleY(0.3f)
                                        .alpha(0.0f)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {
                                                // As soon as the shrink starts, the marker and text
                                                // are hidden, the text is recorded as correct and
                                                // the burst plays.
                                                listAnimationRunning = true;
                                                listItem.findViewById(R.id.asteroid_result_image).setVisibility(View.INVISIBLE);
                                                correctAnsArrayList.add(((TextView) listItem.findViewById(R.id.option_text)).getText().toString());
                                                listItem.findViewById(R.id.option_text).setVisibility(View.GONE);
                                                LottieAnimationView lottieAnimationView = ((LottieAnimationView) listItem.findViewById(R.id.lottie_anim_view));
                                                lottieAnimationView.setVisibility(View.VISIBLE);
                                                if (isBalloonDesign) {
                                                    lottieAnimationView.setAnimation("balloon_burst.json");
                                                } else {
                                                    lottieAnimationView.setAnimation("asteroid_burst.json");
                                                }
                                                lottieAnimationView.playAnimation();
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                listItem.findViewById(R.id.asteroid_image).setVisibility(View.GONE);
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listAnimationRunning = false;
                                                    }
                                                }, 475);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        })
                                        .start();

                            } else {
                                // Wrong: vibrates for 100 ms, takes a life, may queue failure,
                                // shakes the marker and image sideways with shrinking swings over
                                // 500 ms and plays the wrong-answer animation. When that animation
                                // ends, the text shows again and is remembered as wrong.
                                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(100);

                                oneMoreWrongAnswer();
                                checkHeartsAndThrowFailure();
                                listItem.findViewById(R.id.asteroid_result_image).setVisibility(View.VISIBLE);
                                listItem.findViewById(R.id.asteroid_image).setVisibility(View.GONE);

                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(listItem.findViewById(R.id.asteroid_result_image), "translationX",
                                        0, 35, -35, 35, -35, 25, -25, 10, -10, 0).setDuration(500);
                                objectAnimator.start();

                                objectAnimator = ObjectAnimator.ofFloat(listItem.findViewById(R.id.asteroid_image), "translationX",
                                        0, 35, -35, 35, -35, 25, -25, 10, -10, 0).setDuration(500);
                                objectAnimator.start();

                                listItem.findViewById(R.id.option_text).setVisibility(View.GONE);
                                LottieAnimationView lottieAnimationView = ((LottieAnimationView) listItem.findViewById(R.id.lottie_anim_view));
                                lottieAnimationView.setVisibility(View.VISIBLE);
                                lottieAnimationView.setAnimation("wrong_answer.json");
                                lottieAnimationView.playAnimation();
                                lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        listItem.findViewById(R.id.option_text).setVisibility(View.VISIBLE);
                                        wrongAnsArrayList.add(((TextView) listItem.findViewById(R.id.option_text)).getText().toString());


                                        lottieAnimationView.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                performWrongAnimations();
                            }


                            // Whole seconds since the previous tap, or since onCreate for the
                            // first tap; 2,700 ms gives 2.
                            timeSpent2 = (System.currentTimeMillis() - answerTime2) / 1000;
                            answerTime2 = System.currentTimeMillis();

                            if (!answersList.contains(id)) {
                                addAnswerToPostData(String.valueOf(id), timeSpent2);
                            }

                            // Recording the id blocks further taps on this row and drives the
                            // markers drawn in getView.
                            answersList.add(id);
                            // Tapping the last option row ends the question, because its position
                            // minus the padding plus one equals the option count. With 2 padding
                            // rows and 4 options, row 5 gives 5 - 2 + 1 = 4. The scroll listener
                            // is removed first, and nextQuestion runs 500 ms later.
                            if (position - EMPTY_ITEMS_COUNT + 1 >= presentQuestion.getOptions().size()) {
                                if (findViewById(R.id.root_list_view) != null) {
                                    ((ListView) findViewById(R.id.root_list_view)).setOnScrollListener(null);
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        nextQuestion();
                                        if (findViewById(R.id.root_list_view) != null) {
                                            ((ListView) findViewById(R.id.root_list_view)).setOnScrollListener(null);
                                        }

                                    }
                                }, 500);

                            }

                        }
                    }
                }
            });
            return listItem;
        }
    }

    /**
     * A single listener serves all questions; it is attached after each question's rows are set
     * and removed when the question ends. It ends a question when the list bottom is reached or
     * when the first visible row is past all options, marks rows for the missed check, and
     * advances progress for rows that leave unanswered.
     */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        // previousPosition and prevPost live as long as the listener, so their values carry over
        // between questions.
        int previousPosition = -1;
        int prevPost = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // This holds when all remaining rows are on screen and the last row's bottom lines up
            // with the list's visible bottom, so the list can scroll no further.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                // getBottom for last item
                View lastChild = view.getChildAt(view.getChildCount() - 1);
                if (lastChild != null) {
                    int bottom = lastChild.getBottom();
                    if ((bottom - (view.getHeight() + view.getScrollY())) == 0) {
                        nextQuestion();

                        if (findViewById(R.id.root_list_view) != null) {
                            ((ListView) findViewById(R.id.root_list_view)).setOnScrollListener(null);
                        }
                    }
                }
            }

            // The first visible row lies beyond every option: with 2 padding rows and 4 options,
            // row 7 gives 7 - 2 = 5, which is more than 4.
            if (presentQuestion != null && presentQuestion.getOptions() != null && (firstVisibleItem - EMPTY_ITEMS_COUNT > presentQuestion.getOptions().size())) {
                nextQuestion();
                if (findViewById(R.id.root_list_view) != null) {
                    ((ListView) findViewById(R.id.root_list_view)).setOnScrollListener(null);
                }
            }
            boolean listCentered = false;

            // A row counts as centred when the top child's vertical middle is within one scroll
            // step below the list top, which happens on about one tick as each row passes. A child
            // spanning -118 to 120 gives (-118 + 120) / 2 = 1, inside 0 to 3 for a 3 px step.
            View view2 = view.getChildAt(0);
            if (view2 != null) {
                int y = view2.getTop() + view2.getBottom();
                int result = y / 2 - view.getScrollY();
                if (result >= 0 && result < (int) heightToScroll) {
                    Commons.log_i("result", result + " : " + view.getScrollY());
                    listCentered = true;
                }
            }

            if (listCentered) {
                // Marks the row below the centred top row once per position, for top rows from 1
                // upward and only while that next row exists. The adapter then checks the top row
                // for a missed correct answer when it rebinds.
                if (firstVisibleItem + 1 != previousPosition && firstVisibleItem > 0) {
                    if (mAdapter != null && mAdapter.items != null)
                        if (firstVisibleItem + 1 < mAdapter.items.size()) {
                            Commons.log_i("setting result", " " + (firstVisibleItem + 1));
                            previousPosition = firstVisibleItem + 1;
                            mAdapter.setMissedItem(previousPosition);
                        }
                }
            }

            if (listCentered) {
                // When a new row reaches the top while centred, the row at firstVisibleItem -
                // visibleItemCount + EMPTY_ITEMS_COUNT adds one to progress if it was not tapped.
                // With 3 rows visible and top row 3, the row checked is row 2, the first option.
                if (firstVisibleItem >= visibleItemCount && visibleItemCount != 0) {
                    if (firstVisibleItem != prevPost) {
                        if (!mAdapter.answersList.contains(mAdapter.ids.get(firstVisibleItem - visibleItemCount + EMPTY_ITEMS_COUNT))) {
                            Log.e(TAG, " moved to top " + firstVisibleItem);
                            prevPost = firstVisibleItem;
                            pbChallenge.setProgress(pbChallenge.getProgress() + 1);
                        }
                    }
                }
            }
        }
    };

    /**
     * One-second tick for an attempt. The constructor resets the attempt's state, which
     * TIMER_START_STATE relies on by creating a fresh instance for each attempt. run hands the
     * work to the main thread through handler, where the count advances only while nothing is
     * paused or cancelled.
     */
    private class CustomTimerTask extends TimerTask {

        public CustomTimerTask() {
            cancelTask = false;
            paused = false;
            presentScore = 0;
            correctAnsweredQuestionsCount = 0;
            wrongAnswersCount = 0;
            timeCounter = -1;
            missedItems.clear();
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!paused && !cancelTask && !screenPaused) {
                        // Ticks start at -1, so the second active tick opens the first question;
                        // later ticks only count seconds.
                        if (timeCounter == 0) {
                            setState(CHALLENGE_PROGRESS_QA1);
                        }
                        timeCounter++;
                    }
                }
            });
        }
    }

    private void loadSuccessImages() {
    }

    /**
     * Keeps an option id with its text so the two stay together when the options are shuffled.
     */
    private class VDOption {
        private int id;
        private String option;

        VDOption(int id, String option) {
            this.id = id;
            this.option = option;
        }

        public int getId() {
            return id;
        }

        public String getOption() {
            return option;
        }

    }

    /**
     * On each tick, through the main thread, shows the next of the frames asteroid_win_1 to
     * asteroid_win_19 in asteroid_win_blur, and calls stopTimer on the twentieth tick. A frame is
     * shown only if its resource name starts with the app's package prefix.
     */
    private class StarsTimerTask extends TimerTask {
        int count = 0;

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    count++;
                    if (count > 19) {
                        stopTimer();
                        return;
                    }
                    int imageId = getResources().getIdentifier("asteroid_win_" + count, "drawable", getPackageName());
                    String resourceName = getResources().getResourceName(imageId);
                    if (resourceName != null) {
                        if (resourceName.startsWith("telvelor.mastero")) {
                            ((ImageView) findViewById(R.id.asteroid_win_blur)).setImageDrawable(getResources().getDrawable(imageId));
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts at INSTRUCTIONS_1_STATE until onCreate enters TIMER_START_STATE. Only the end of
     * setState and networkUnavailable write it.
     */
    private int currentState = INSTRUCTIONS_1_STATE;

    private static String TAG = "SpaceBalloons";


    /**
     * Posts the collected answers once OAuthAnalyticsManager supplies a token; the callers pass
     * "exit", "success" or "lifelose" as completion. The shared saveAnswersJsonObject is updated
     * in place, so a later call replaces completion, score and questions. Only records already
     * moved into questionsArray by nextQuestion are sent, not the question in progress.
     */
    private void saveAnswersOnAnalyticsServer(String completion, final int score) {

        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);

                // score was passed in as an argument, so it holds the value from when the call was
                // made, not from when the token arrived.
                saveAnswersJsonObject.addProperty("completion", completion);
                saveAnswersJsonObject.addProperty("score", score);
                saveAnswersJsonObject.add("questions", questionsArray);

                Log.e("JSONOBJECTtoSend", saveAnswersJsonObject.toString());

                retrofit2.Call<SaveAnalyticsResponse> call = request.postAnalyticsAnswers(saveAnswersJsonObject);
                call.enqueue(new Callback<SaveAnalyticsResponse>() {
                    @Override
                    public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                        if (response.body() != null) {
                            Log.d("BigDaddy", "response for save answers is " + response.body().getStatus());
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveAnalyticsResponse> call, Throwable t) {

                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("SRBP Analytics data call failed for: " + userEmail + " : " + challengeId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                try {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("2SRBP Analytics data call failed for: " + userEmail + " : " + challengeId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        OAuthAnalyticsManager analyticsManager = new OAuthAnalyticsManager(this, onTokenReceivedListener);
        analyticsManager.makeSecureRequest();
    }

}
