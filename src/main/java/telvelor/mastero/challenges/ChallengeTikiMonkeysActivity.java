/*
 * Runs a timed multiple-choice quiz game in which each question's four options sit on four
 * tappable logs, each with a monkey walking toward a banana. onCreate reads the module, challenge
 * and question set from the intent, and setGameData shuffles the questions and starts the intro.
 * startGame and then startGameplay arm the monkey animators, both countdown timers and the log
 * click listener for each question. A tap goes through isAnswerRight to handleCorrectAns or
 * handleWrongAns, and a timeout comes from the monkey timer. Each path either advances
 * currentQuestionIndex and reruns setContent, resetPositions, startGameplay and panForest, or ends
 * the game and reports results through updateUserScoreAtApi and saveAnswersOnAnalyticsServer.
 */
package telvelor.mastero.challenges;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import telvelor.mastero.Commons;
import telvelor.mastero.R;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.helpers.ChallengeHelper;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.ScQoption;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scq;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scqs;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * All game state lives in these fields. Click handlers, animation listeners, countdown timers and
 * Handler runnables all read and change it, and the order of steps depends on their delays.
 * Changing one delay can change when shared fields such as currentQuestionInView, answerBit and
 * optionId are read relative to when they are overwritten.
 */
public class ChallengeTikiMonkeysActivity extends AppCompatActivity {

    /**
     * Milliseconds for the background slide in panForest, applied only to the forest copies of the
     * slide animations.
     */
    private final int FOREST_PAN_DURATION = 3000;
    private final int LOG_ENTER_DURATION = 1000;
    private final int DIM_IN_OUT_DURATION = 500;
    /**
     * Milliseconds a monkey takes to cross its lane. The same value starts the travel animators,
     * the monkey timer and the game timer, and it matches the 18 seconds shown by timerIndicator.
     */
    private final int MONKEY_TRAVEL_DURATION = 18000;
    private final int MONKEY_SCARE_RUN_DURATION = 3000;
    /**
     * Used twice: as the wait before handleCorrectAns moves to the next question, and as the wait
     * before wrongTransitionsAndProceed restores the default question-container look.
     */
    private final int RESET_FROM_WRONG_DURATION = 3000;
    /**
     * Milliseconds for the fast run to the lane end that rushMonkeys starts after a wrong tap.
     */
    private final int MONKEY_RUSH_DURATION = 1000;
    /**
     * Wait between startGameplay and the moment the monkeys start walking and the logs accept
     * taps.
     */
    private final int GAMEPLAY_START_DELAY = 4000;
    /**
     * Flat points per correct answer, with no time factor in incrementScore. For example, five
     * correct answers give 60.
     */
    private final int SCORE_INCREMENT_WITHOUT_TIME_PENALTY = 12;
    private final int SCORE_BASELINE_WITH_TIME_PENALTY = 6;
    /**
     * Seconds shown on the timer label. startGameplay resets it to 18 for every question, and each
     * game-timer tick lowers it by one until it reaches 0.
     */
    private int timerIndicator = 18;
    /**
     * Start and end X of the monkey lane, measured once from the first lane's marker views and
     * reused for all four lanes. monkeyEndxPos is used both as a translationX distance for the
     * travel animators and as an absolute X in resetPositions.
     */
    private float monkeyStartxPos;
    private float monkeyEndxPos;
    private float deductBananaWidth;
    private final String LOG_TAG_1 = "logtag1";
    private final String LOG_TAG_2 = "logtag2";
    private final String LOG_TAG_3 = "logtag3";
    private final String LOG_TAG_4 = "logtag4";
    private final String CORRECT_TEXT = "CORRECT!";
    private final String WRONG_TEXT = "WRONG!";
    private final String TAG = "TikiMonkeys";
    private final String MONKEY_ANIM = "monkeyanim";
    /**
     * Read from the "application_settings" preferences, with a single space as the fallback. It is
     * sent with the score and included in crash reports.
     */
    private String userEmail;
    /**
     * Questions for this run. setGameData fills and shuffles it, and currentQuestionIndex walks
     * through it.
     */
    private ArrayList<Scq> questionArrayList = new ArrayList<>();
    private TextView timerTv;
    /**
     * Last remaining time reported by the game timer. resumeEverything restarts the timer from it,
     * and pauseEverything reports it.
     */
    private long timeLeft;
    /**
     * Which of the three forest backgrounds is showing (1 to 3). panForest cycles it 1→2→3→1, and
     * the pause screen copies it.
     */
    private int backgroundState = 1;
    private Typeface motionCtrlB;
    private boolean idleCycleEnable = true;
    private SharedPreferences sharedPreferences;
    /**
     * Lives per game. The remaining count is lives - wrongAnsCount, so with 4 the game is lost on
     * the fourth miss, whether that miss is a wrong tap or a timeout.
     */
    int lives = 4;
    /**
     * Counts both wrong taps (handleWrongAns) and timeouts (the monkey timer's onFinish).
     */
    int wrongAnsCount = 0;
    int currentQuestionIndex = 0;
    /**
     * Animator play times and the remaining monkey-timer time saved by pauseEverything, so that
     * resumeEverything can continue each animation from where it stopped.
     */
    long monkeyOnePlayTime, monkeyTwoPlayTime, monkeyThreePlayTime, monkeyFourPlayTime, monkeyTravelTimeleft;
    /**
     * Set when exactly one life remains. From then on, wrongTransitionsAndProceed leaves the red
     * overlay and container look in place instead of fading back.
     */
    boolean permaBg = false;
    /**
     * Display width in pixels, read in onCreate before initViews because initViews sizes each
     * monkey to a quarter and each pause-screen button to a half of it.
     */
    int width;
    int getReadyCount = 4;
    private Toolbar toolbar;
    private Module mModule;
    private Challenge challenge;
    private Scqs scqGameData;
    private Scq currentQuestionInView;
    private ProgressBar progressBar;
    private int levelId;
    private int challengeId;
    //Views
    //primary
    private LinearLayout loaderLlt, tryAgainLlt, gameParentLlt, pausedScreenLlt;
    private Button tryAgainBtn;
    //get ready timer
    private RelativeLayout getReadyRlt;
    /**
     * Allows one answer per question: the first tap clears it, and startGameplay sets it again for
     * the next question.
     */
    private boolean clickFlag = true;
    private TextView getReadyCounterTv;
    //pause button and buttons in screen
    private TextView goBackTv, resumeTv;
    /**
     * Pausing only takes effect while this is true. It turns true in the delayed runnable that
     * creates the timers and animators, so pauseEverything never cancels a null timer, and it
     * turns false on a tap so the between-question transitions cannot be paused.
     */
    private boolean pauseEnabled = false;
    //slide transition and fades
    private Animation slideOutToLeft, slideInFromRight, slideInFromLeft, forestSlideOutToLeft, forestSlideInFromRight, fadeIn, fadeOut, popIn;
    //dim transition
    private RelativeLayout dimScreen;
    //background support views for transition
    private ImageView forestBg1Iv, forestBg2Iv, forestBg3Iv;
    //overlay
    private RelativeLayout wrongOverlayRlt;
    //question container
    private LinearLayout questionCtrLlt;
    private ImageView scoreHeartsIv, timerIv;
    private TextView livesTv;
    private TextView questionTv, option1Tv, option2Tv, option3Tv, option4Tv;
    //answer option feedback
    private TextView answerFeedbackOneTv, answerFeedbackTwoTv, answerFeedbackThreeTv, answerFeedbackFourTv;
    //monkeys
    private ImageView monkeyOneIv, monkeyTwoIv, monkeyThreeIv, monkeyFourIv;
    /**
     * Per-lane containers for the monkey animations. Only the first one is used, to measure the
     * lane in initMonkeyTravelPositions.
     */
    private RelativeLayout monkeyOneAnimRlt, monkeyTwoAnimRlt, monkeyThreeAnimRlt, monkeyFourAnimRlt;
    //monkeys animation cont.
    private AnimationDrawable monkeyOneAnimDrawable, monkeyTwoAnimDrawable, monkeyThreeAnimDrawable, monkeyFourAnimDrawable;
    //monkey's start and end
    private ImageView m1startIv, m1endIv, m2startIv, m2endIv;
    private ImageView m3startIv, m3endIv, m4startIv, m4endIv;
    //bananas
    private ImageView banana1Iv, banana2Iv, banana3Iv, banana4Iv;
    //logs
    private RelativeLayout log1Rlt, log2Rlt, log3Rlt, log4Rlt;
    //monkey and child parents for axis adjustment
    private LinearLayout monkeyOneParentLlt, monkeyTwoParentLlt, monkeyThreeParentLlt, monkeyFourParentLlt;
    //monkey animations
    private ObjectAnimator monkeyOneTranslateAnim, monkeyTwoTranslateAnim, monkeyThreeTranslateAnim, monkeyFourTranslateAnim;
    /**
     * Run-away animators created by stopMonkeysAndRun on a correct answer. They are cancelled
     * before the next question is set up.
     */
    private ObjectAnimator monkeyOneScaredTranslateAnim, monkeyTwoScaredTranslateAnim, monkeyThreeScaredTranslateAnim, monkeyFourScaredTranslateAnim;
    //Timings
    private long startTime, answerTime, gameStartTime;
    /**
     * The game timer drives the on-screen seconds. The monkey timer decides a timeout through its
     * onFinish.
     */
    private CountDownTimer gameTimer, monkeyTravelTimer;
    //logic integers
    private int currentScore = 0;
    /**
     * Question count. The progress bar works in hundredths of a question, so its maximum is this
     * count times 100.
     */
    private int numberOfQuestions;
    //animDrawables
    private AnimationDrawable m1ad, m2ad, m3ad, m4ad;
    private AnimationDrawable m1scad, m2scad, m3scad, m4scad;
    //logic flags
    private boolean firstQuestion = true;
    //save answers
    private JsonObject saveAnswersJsonObject = new JsonObject();
    /**
     * One entry per tapped question, added one second after the tap. A timeout adds no entry.
     */
    private JsonArray questionsArray = new JsonArray();
    /**
     * Option id of the tapped text. isAnswerRight sets it as a side effect, and the delayed answer
     * record reads it later.
     */
    private String optionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initViews, and initViews runs before setGameData, because
        // setGameData writes to the loader, the progress bar and the question text views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_mcq_tiki_monkeys);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        width = getWindowManager().getDefaultDisplay().getWidth();
        sharedPreferences = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        // The email is read before any network call; both upload methods send or log it.
        userEmail = sharedPreferences.getString("email", " ");
        initViews();
        this.mModule = (Module) getIntent().getSerializableExtra("mModule");
        this.challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        // Level and challenge ids fall back to 1 when the intent lacks them.
        this.levelId = getIntent().getIntExtra("levelID", 1);
        this.challengeId = getIntent().getIntExtra("challengeID", 1);
        this.scqGameData = (Scqs) getIntent().getSerializableExtra("challenge_data");
        // Stored as a number at the top level of the analytics body.
        saveAnswersJsonObject.addProperty("challenge_id", challengeId);
        // setGameData also starts the intro through startGame, but startGame's work is posted with
        // a delay, so the toolbar setup that follows still runs first.
        setGameData();
        this.toolbar = findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (challenge != null && challenge.getName() != null) {
            ((TextView) findViewById(R.id.title)).setText(challenge.getName());
        }
        // The toolbar's up arrow pauses the game instead of leaving, the same as the back button.
        toolbar.setNavigationOnClickListener(view -> pauseEverything());
        // This start time is overwritten when the delayed start in startGame runs, so onDestroy
        // measures from the game's actual start.
        gameStartTime = System.currentTimeMillis();
    }

    private void initViews() {
        //primary
        loaderLlt = findViewById(R.id.loader_llt);
        tryAgainLlt = findViewById(R.id.try_again_llt);
        tryAgainBtn = findViewById(R.id.try_again_btn);
        tryAgainLlt.setVisibility(View.INVISIBLE);
        gameParentLlt = findViewById(R.id.game_llt);
        pausedScreenLlt = findViewById(R.id.paused_container_llt);
        progressBar = findViewById(R.id.challenge_progress);
        // The pause screen starts with the first forest image, matching backgroundState 1.
        pausedScreenLlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_forest_1));
        pausedScreenLlt.setVisibility(View.INVISIBLE);
        //get ready
        getReadyRlt = findViewById(R.id.get_ready_rlt);
        getReadyRlt.setVisibility(View.VISIBLE);
        getReadyCounterTv = findViewById(R.id.get_ready_counter_tv);
        // The get-ready counter shows the initial getReadyCount of 4.
        getReadyCounterTv.setText("" + getReadyCount);
        //pause and buttons in screen
        goBackTv = findViewById(R.id.go_back_tv);
        resumeTv = findViewById(R.id.resume_button_tv);
        goBackTv.getLayoutParams().width = width / 2;
        resumeTv.getLayoutParams().width = width / 2;
        //slide transitions and fades
        slideOutToLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_side_left);
        slideOutToLeft.setDuration(1000);
        slideInFromRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_side_right);
        slideInFromRight.setDuration(1000);
        slideInFromLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_side_left);
        slideInFromLeft.setDuration(1000);
        // The same slide resources are loaded a second time for the forest, so that setting 3000
        // ms here does not slow the 1000 ms lane slides above.
        forestSlideOutToLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_side_left);
        forestSlideOutToLeft.setDuration(FOREST_PAN_DURATION);
        forestSlideInFromRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_side_right);
        forestSlideInFromRight.setDuration(FOREST_PAN_DURATION);
        popIn = AnimationUtils.loadAnimation(this, R.anim.pop_in);
        popIn.setDuration(2000);
        // The bold typeface is loaded from the app assets and applied to the four answer feedback
        // labels below.
        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_slow);
        fadeIn.setDuration(DIM_IN_OUT_DURATION);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setDuration(DIM_IN_OUT_DURATION);
        //dim views
        dimScreen = findViewById(R.id.dim_forest_rlt);
        dimScreen.setVisibility(View.INVISIBLE);
        forestBg1Iv = findViewById(R.id.forest_1_iv);
        forestBg2Iv = findViewById(R.id.forest_2_iv);
        forestBg2Iv.setVisibility(View.INVISIBLE);
        forestBg3Iv = findViewById(R.id.forest_3_iv);
        forestBg3Iv.setVisibility(View.INVISIBLE);
        //wrong overlay
        wrongOverlayRlt = findViewById(R.id.wrong_overlay);
        wrongOverlayRlt.setVisibility(View.INVISIBLE);
        //question container
        questionCtrLlt = findViewById(R.id.questions_container_llt);
        scoreHeartsIv = findViewById(R.id.hearts_iv);
        timerIv = findViewById(R.id.timer_iv);
        livesTv = findViewById(R.id.lives_tv);
        timerTv = findViewById(R.id.timer_tv);
        questionTv = findViewById(R.id.question_tv);
        // Text shrinks uniformly to fit, from 18 down to 10 in steps of 1; unit 1 is
        // TypedValue.COMPLEX_UNIT_DIP. The option labels below use a 16 maximum.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionTv, 10, 18, 1, 1);
        option1Tv = findViewById(R.id.option_1_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option1Tv, 10, 16, 1, 1);
        option2Tv = findViewById(R.id.option_2_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option2Tv, 10, 16, 1, 1);
        option3Tv = findViewById(R.id.option_3_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option3Tv, 10, 16, 1, 1);
        option4Tv = findViewById(R.id.option_4_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option4Tv, 10, 16, 1, 1);
        //animation views
        monkeyOneIv = findViewById(R.id.monkey_laalaa_iv);
        // Each monkey is a quarter of the screen wide. For example, a 1080 px screen gives 270 px,
        // which also affects monkeyEndxPos because that value subtracts the monkey width.
        monkeyOneIv.getLayoutParams().width = width / 4;
        monkeyTwoIv = findViewById(R.id.monkey_tinkywinky_iv);
        monkeyTwoIv.getLayoutParams().width = width / 4;
        monkeyThreeIv = findViewById(R.id.monkey_dipsy_iv);
        monkeyThreeIv.getLayoutParams().width = width / 4;
        monkeyFourIv = findViewById(R.id.monkey_po_iv);
        monkeyFourIv.getLayoutParams().width = width / 4;
        monkeyOneAnimRlt = findViewById(R.id.monkey_one_animation_rlt);
        monkeyTwoAnimRlt = findViewById(R.id.monkey_two_animation_rlt);
        monkeyThreeAnimRlt = findViewById(R.id.monkey_three_animation_rlt);
        monkeyFourAnimRlt = findViewById(R.id.monkey_four_animation_rlt);
        answerFeedbackOneTv = findViewById(R.id.answer1_text_feedback_tv);
        answerFeedbackTwoTv = findViewById(R.id.answer2_text_feedback_tv);
        answerFeedbackThreeTv = findViewById(R.id.answer3_text_feedback_tv);
        answerFeedbackFourTv = findViewById(R.id.answer4_text_feedback_tv);
        answerFeedbackOneTv.setTypeface(motionCtrlB);
        answerFeedbackTwoTv.setTypeface(motionCtrlB);
        answerFeedbackThreeTv.setTypeface(motionCtrlB);
        answerFeedbackFourTv.setTypeface(motionCtrlB);
        answerFeedbackOneTv.setVisibility(View.INVISIBLE);
        answerFeedbackTwoTv.setVisibility(View.INVISIBLE);
        answerFeedbackThreeTv.setVisibility(View.INVISIBLE);
        answerFeedbackFourTv.setVisibility(View.INVISIBLE);
        //travel position views
        m1startIv = findViewById(R.id.monkey_one_start_iv);
        m1endIv = findViewById(R.id.monkey_one_end_iv);
        m2startIv = findViewById(R.id.monkey_two_start_iv);
        m2endIv = findViewById(R.id.monkey_two_end_iv);
        m3startIv = findViewById(R.id.monkey_three_start_iv);
        m3endIv = findViewById(R.id.monkey_three_end_iv);
        m4startIv = findViewById(R.id.monkey_four_start_iv);
        m4endIv = findViewById(R.id.monkey_four_end_iv);
        //bananas
        banana1Iv = findViewById(R.id.banana_1);
        banana2Iv = findViewById(R.id.banana_2);
        banana3Iv = findViewById(R.id.banana_3);
        banana4Iv = findViewById(R.id.banana_4);
        //logs
        log1Rlt = findViewById(R.id.log1_rlt);
        // These tags are what woodenLogClickListener switches on to decide which option text a tap
        // refers to.
        log1Rlt.setTag(LOG_TAG_1);
        log2Rlt = findViewById(R.id.log2_rlt);
        log2Rlt.setTag(LOG_TAG_2);
        log3Rlt = findViewById(R.id.log3_rlt);
        log3Rlt.setTag(LOG_TAG_3);
        log4Rlt = findViewById(R.id.log4_rlt);
        log4Rlt.setTag(LOG_TAG_4);
        //monkeys and banana wrapper
        monkeyOneParentLlt = findViewById(R.id.monkey_banana_container_1_llt);
        monkeyTwoParentLlt = findViewById(R.id.monkey_banana_container_2_llt);
        monkeyThreeParentLlt = findViewById(R.id.monkey_banana_container_3_llt);
        monkeyFourParentLlt = findViewById(R.id.monkey_banana_container_4_llt);
        // Colours the status bar on Lollipop and later, where Window.setStatusBarColor exists.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and translucency cleared, for the colour
        // to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(ChallengeTikiMonkeysActivity.this, R.color.tiki_monkeys_main));
        }
    }

    private void pauseEverything() {
        // Time spent is posted with reason "P" before the pauseEnabled check, so it is posted even
        // when the pause itself is ignored.
        Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), String.valueOf(mModule.getModuleId()), String.valueOf(levelId), challengeId + "", timeLeft + "", "2", "P");
        if (!pauseEnabled) {
            return;
        }
        // Shows the same forest image as the game behind it, chosen by backgroundState.
        switch (backgroundState) {
            case 1:
                pausedScreenLlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_forest_1));
                break;
            case 2:
                pausedScreenLlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_forest_2));
                break;
            case 3:
                pausedScreenLlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_forest_3));
                break;
            default:
                pausedScreenLlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_forest_1));
                break;
        }
        pausedScreenLlt.setVisibility(View.VISIBLE);
        // Listeners are set again on every pause. Leaving through go-back sends the analytics
        // answers with completion "exit" before finishing.
        resumeTv.setOnClickListener(view -> resumeEverything());
        goBackTv.setOnClickListener(view -> {
            saveAnswersOnAnalyticsServer("exit", currentScore);
            finish();
        });
        // Each play time is read before its animator is cancelled. cancel() leaves the monkey at
        // its current translationX, which the resumed animator then continues from.
        gameTimer.cancel();
        monkeyOnePlayTime = monkeyOneTranslateAnim.getCurrentPlayTime();
        monkeyOneTranslateAnim.cancel();
        monkeyTwoPlayTime = monkeyTwoTranslateAnim.getCurrentPlayTime();
        monkeyTwoTranslateAnim.cancel();
        monkeyThreePlayTime = monkeyThreeTranslateAnim.getCurrentPlayTime();
        monkeyThreeTranslateAnim.cancel();
        monkeyFourPlayTime = monkeyFourTranslateAnim.getCurrentPlayTime();
        monkeyFourTranslateAnim.cancel();
        monkeyTravelTimer.cancel();
    }

    private void resumeEverything() {
        pausedScreenLlt.setVisibility(View.INVISIBLE);
        // The game timer restarts from the last recorded timeLeft, while timerIndicator keeps its
        // current value and continues counting down from it.
        startGameTimer(timeLeft);
        // Seeking an animator that has not started sets its starting point, so start() continues
        // from the saved play time. For example, 6000 ms into an 18000 ms walk leaves 12000 ms of
        // walking.
        monkeyOneTranslateAnim.setCurrentPlayTime(monkeyOnePlayTime);
        monkeyTwoTranslateAnim.setCurrentPlayTime(monkeyTwoPlayTime);
        monkeyThreeTranslateAnim.setCurrentPlayTime(monkeyThreePlayTime);
        monkeyFourTranslateAnim.setCurrentPlayTime(monkeyFourPlayTime);
        monkeyOneTranslateAnim.start();
        monkeyTwoTranslateAnim.start();
        monkeyThreeTranslateAnim.start();
        monkeyFourTranslateAnim.start();
        // The timeout countdown restarts with its own saved remaining time, so a timeout still
        // arrives at about the same point in the walk.
        startMonkeyTimer(monkeyTravelTimeleft);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the only exits from the pause screen are resume and go-back.
        pauseEverything();
    }

    @Override
    protected void onDestroy() {
        // Records the journey with the elapsed time in whole seconds, for example 95000 ms giving
        // 95.
        new UserJourneyHelper().addJourney("challenge_started", mModule.getModuleId(), levelId, challenge.getId(), (System.currentTimeMillis() - gameStartTime) / 1000, null);
        super.onDestroy();
    }

    private void startGameplay() {

        // Runs for every question. The lanes slide in immediately, while the monkeys wait for the
        // delayed runnable below.
        bringInLogsAndMonkeys();
        clickFlag = true;
        answerFeedbackOneTv.setVisibility(View.INVISIBLE);
        answerFeedbackTwoTv.setVisibility(View.INVISIBLE);
        answerFeedbackThreeTv.setVisibility(View.INVISIBLE);
        answerFeedbackFourTv.setVisibility(View.INVISIBLE);

        // These are null for the first question. cancel() also fires onAnimationEnd, which for the
        // animator built by rushMonkeys swaps in idle drawables; the walking drawables set below
        // therefore come after these cancels so the idle swap cannot remain.
        if (monkeyOneTranslateAnim != null) {
            monkeyOneTranslateAnim.cancel();
        }
        if (monkeyTwoTranslateAnim != null) {
            monkeyTwoTranslateAnim.cancel();
        }
        if (monkeyThreeTranslateAnim != null) {
            monkeyThreeTranslateAnim.cancel();
        }
        if (monkeyFourTranslateAnim != null) {
            monkeyFourTranslateAnim.cancel();
        }

        // Resets the displayed seconds to 18, matching MONKEY_TRAVEL_DURATION.
        timerIndicator = 18;
        timerTv.setText("  " + timerIndicator + "s");
        monkeyOneIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_walk_left_to_right));
        monkeyTwoIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_walk_right_to_left));
        monkeyThreeIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_walk_left_to_right));
        monkeyFourIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_walk_right_to_left));
        log1Rlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_log_default));
        log2Rlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_log_default));
        log3Rlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_log_default));
        log4Rlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_log_default));
        // The casts need the walking drawables to be animation lists. These objects are what the
        // timeout, rush and stop paths later stop at frame 0.
        monkeyOneAnimDrawable = (AnimationDrawable) monkeyOneIv.getDrawable();
        monkeyTwoAnimDrawable = (AnimationDrawable) monkeyTwoIv.getDrawable();
        monkeyThreeAnimDrawable = (AnimationDrawable) monkeyThreeIv.getDrawable();
        monkeyFourAnimDrawable = (AnimationDrawable) monkeyFourIv.getDrawable();
        // Logs ignore taps during the four-second lead-in, so no answer can be given before the
        // monkeys, timers and startTime exist.
        log1Rlt.setOnClickListener(null);
        log2Rlt.setOnClickListener(null);
        log3Rlt.setOnClickListener(null);
        log4Rlt.setOnClickListener(null);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseEnabled = true;
                // Monkeys one and three walk toward positive X and two and four toward negative X,
                // each by monkeyEndxPos from their current translationX.
                monkeyOneTranslateAnim = getMonkeyTranslateAnimation(monkeyOneIv, monkeyEndxPos, MONKEY_TRAVEL_DURATION);
                monkeyTwoTranslateAnim = getMonkeyTranslateAnimation(monkeyTwoIv, -monkeyEndxPos, MONKEY_TRAVEL_DURATION);
                monkeyThreeTranslateAnim = getMonkeyTranslateAnimation(monkeyThreeIv, monkeyEndxPos, MONKEY_TRAVEL_DURATION);
                monkeyFourTranslateAnim = getMonkeyTranslateAnimation(monkeyFourIv, -monkeyEndxPos, MONKEY_TRAVEL_DURATION);
                monkeyOneTranslateAnim.start();
                monkeyTwoTranslateAnim.start();
                monkeyThreeTranslateAnim.start();
                monkeyFourTranslateAnim.start();
                monkeyOneAnimDrawable.start();
                monkeyTwoAnimDrawable.start();
                monkeyThreeAnimDrawable.start();
                monkeyFourAnimDrawable.start();

                log1Rlt.setOnClickListener(woodenLogClickListener);
                log2Rlt.setOnClickListener(woodenLogClickListener);
                log3Rlt.setOnClickListener(woodenLogClickListener);
                log4Rlt.setOnClickListener(woodenLogClickListener);
                // Both countdowns start together with the walk. Only the monkey timer acts on
                // expiry; the game timer only drives the display and cuts off taps.
                startMonkeyTimer(MONKEY_TRAVEL_DURATION);
                startGameTimer(MONKEY_TRAVEL_DURATION);
                // answerTime is measured from here, so the four-second lead-in is not counted.
                startTime = System.currentTimeMillis();

            }
        }, GAMEPLAY_START_DELAY);
    }

    private void startGame() {
        getReadyRlt.setVisibility(View.INVISIBLE);
        gameParentLlt.setVisibility(View.INVISIBLE);
        // The game fades in over 1500 ms. The delayed block below starts 2000 ms after this, once
        // the fade-in has finished.
        AnimationHelper.getInstance().fadeIn(gameParentLlt, 1500);
        Handler t_out = new Handler();
        t_out.postDelayed(new Runnable() {
            @Override
            public void run() {
                dimScreen.setVisibility(View.VISIBLE);
                dimScreen.startAnimation(fadeIn);
                // The position listeners only fill monkeyStartxPos and monkeyEndxPos on a later
                // layout pass. The animators that read them are built after startGameplay's
                // four-second delay, not immediately.
                initMonkeyTravelPositions();
                startGameplay();
                gameStartTime = System.currentTimeMillis();
            }
        }, 2000);
    }

    private void startGameTimer(long duration) {
        // CountDownTimer calls onTick once as soon as it starts, so the label drops to 17 at once.
        // About 18 one-second ticks bring it to 0 near the end of the walk, and at 0 the logs stop
        // taking taps.
        gameTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                if (timerIndicator > 0) {
                    timerIndicator = timerIndicator - 1;
                    timerTv.setText("  " + timerIndicator + "s");
                }
                if (timerIndicator == 0) {
                    log1Rlt.setOnClickListener(null);
                    log2Rlt.setOnClickListener(null);
                    log3Rlt.setOnClickListener(null);
                    log4Rlt.setOnClickListener(null);
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    private void startMonkeyTimer(long duration) {
        monkeyTravelTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Saved on each tick so that resumeEverything can restart the timeout with the
                // remaining time.
                monkeyTravelTimeleft = millisUntilFinished;
            }

            @Override
            public void onFinish() {

                // Running out of time stops each walk on its first frame and switches all four
                // monkeys to idle drawables.
                monkeyOneAnimDrawable.selectDrawable(0);
                monkeyOneAnimDrawable.stop();
                Log.d(MONKEY_ANIM, "monkey one has arrived");
                monkeyTwoAnimDrawable.selectDrawable(0);
                monkeyTwoAnimDrawable.stop();
                Log.d(MONKEY_ANIM, "monkey two has arrived");
                monkeyThreeAnimDrawable.selectDrawable(0);
                monkeyThreeAnimDrawable.stop();
                Log.d(MONKEY_ANIM, "monkey three has arrived");
                monkeyFourAnimDrawable.selectDrawable(0);
                monkeyFourAnimDrawable.stop();
                Log.d(MONKEY_ANIM, "monkey four has arrived");
                monkeyOneIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_idle_left_to_right));
                monkeyTwoIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_idle_right_to_left));
                monkeyThreeIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_idle_left_to_right));
                monkeyFourIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_idle_right_to_left));
                m1ad = (AnimationDrawable) monkeyOneIv.getDrawable();
                m2ad = (AnimationDrawable) monkeyTwoIv.getDrawable();
                m3ad = (AnimationDrawable) monkeyThreeIv.getDrawable();
                m4ad = (AnimationDrawable) monkeyFourIv.getDrawable();
                m1ad.start();
                m2ad.start();
                m3ad.start();
                m4ad.start();
                // A timeout costs a life exactly like a wrong tap but records no answer entry. For
                // example, with lives at 4, the third miss leaves 1 life and sets permaBg, and the
                // fourth leaves 0 and ends the game.
                wrongAnsCount++;
                int livesLeft = lives - wrongAnsCount;
                if (livesLeft == 0) {
                    Log.d(TAG, "Lives exhausted");
                    gameParentLlt.startAnimation(fadeOut);
                    // Game-over path: the game timer is stopped, the game fades out, and after the
                    // fade the analytics answers are sent with "lifelose".
                    gameTimer.cancel();
                    // The listener is attached after startAnimation; this still works because the
                    // fade runs on later frames. fadeOut is a shared object, so this replaces any
                    // listener set on it earlier.
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            saveAnswersOnAnalyticsServer("lifelose", currentScore);
                            Handler enableHandler = new Handler();
                            enableHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gameParentLlt.setVisibility(View.INVISIBLE);
                                    wrongOverlayRlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_wrong_tint));
                                    // After a further second, calls
                                    // ChallengeHelper.startChallengeWinLoseActivity with a score
                                    // of 0, posts time spent with reason "L" and closes this
                                    // activity.
                                    ChallengeHelper challengeHelper = new ChallengeHelper(ChallengeTikiMonkeysActivity.this, userEmail, challenge, mModule, String.valueOf(levelId), String.valueOf(mModule.getModuleId()), false, true, 0);
                                    challengeHelper.startChallengeWinLoseActivity();
                                    Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), String.valueOf(mModule.getModuleId()), String.valueOf(levelId), challengeId + "", "0", "0", "L");
                                    finish();
                                }
                            }, 1000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    if (livesLeft == 1) {
                        permaBg = true;
                    }
                    // After a timeout the game moves on to the next question, or completes after the last.
                    wrongTransitionsAndProceed();
                }

            }
        }.start();
    }

    private void rushMonkeys() {

        // A wrong tap cancels only the walks still running. Their replacements below start from
        // each monkey's current translationX.
        if (monkeyOneTranslateAnim.isRunning()) {
            monkeyOneTranslateAnim.cancel();
            Log.d(MONKEY_ANIM, "stop for mk1 is " + monkeyOneIv.getX());
        }
        if (monkeyTwoTranslateAnim.isRunning()) {
            monkeyTwoTranslateAnim.cancel();
            Log.d(MONKEY_ANIM, "stop for mk2 is " + monkeyTwoIv.getX());
        }
        if (monkeyThreeTranslateAnim.isRunning()) {
            monkeyThreeTranslateAnim.cancel();
            Log.d(MONKEY_ANIM, "stop for mk3 is " + monkeyThreeIv.getX());
        }
        if (monkeyFourTranslateAnim.isRunning()) {
            monkeyFourTranslateAnim.cancel();
            Log.d(MONKEY_ANIM, "stop for mk4 is " + monkeyFourIv.getX());
        }

        // The new targets are the same as the walk's, but with a 1000 ms duration, so the monkeys
        // rush to their lane ends from wherever they stand.
        monkeyOneTranslateAnim = getMonkeyTranslateAnimation(monkeyOneIv, monkeyEndxPos, MONKEY_RUSH_DURATION);
        monkeyTwoTranslateAnim = getMonkeyTranslateAnimation(monkeyTwoIv, -monkeyEndxPos, MONKEY_RUSH_DURATION);
        monkeyThreeTranslateAnim = getMonkeyTranslateAnimation(monkeyThreeIv, monkeyEndxPos, MONKEY_RUSH_DURATION);
        monkeyFourTranslateAnim = getMonkeyTranslateAnimation(monkeyFourIv, -monkeyEndxPos, MONKEY_RUSH_DURATION);
        monkeyOneTranslateAnim.start();
        monkeyTwoTranslateAnim.start();
        monkeyThreeTranslateAnim.start();
        monkeyFourTranslateAnim.start();

        // Only monkey one gets a listener. Because all four rush animators share one duration and
        // start together, its end is used to switch all four to idle.
        monkeyOneTranslateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                monkeyOneAnimDrawable.selectDrawable(0);
                monkeyOneAnimDrawable.stop();
                Log.d(MONKEY_ANIM, "monkey one has arrived");
                monkeyTwoAnimDrawable.selectDrawable(0);
                monkeyTwoAnimDrawable.stop();
                Log.d(MONKEY_ANIM, "monkey two has arrived");
                monkeyThreeAnimDrawable.selectDrawable(0);
                monkeyThreeAnimDrawable.stop();
                Log.d(MONKEY_ANIM, "monkey three has arrived");
                monkeyFourAnimDrawable.selectDrawable(0);
                monkeyFourAnimDrawable.stop();
                Log.d(MONKEY_ANIM, "monkey four has arrived");
                monkeyOneIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_idle_left_to_right));
                monkeyTwoIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_idle_right_to_left));
                monkeyThreeIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_idle_left_to_right));
                monkeyFourIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_idle_right_to_left));
                m1ad = (AnimationDrawable) monkeyOneIv.getDrawable();
                m2ad = (AnimationDrawable) monkeyTwoIv.getDrawable();
                m3ad = (AnimationDrawable) monkeyThreeIv.getDrawable();
                m4ad = (AnimationDrawable) monkeyFourIv.getDrawable();
                m1ad.start();
                m2ad.start();
                m3ad.start();
                m4ad.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    private void initMonkeyTravelPositions() {

        // Both listeners remove themselves after their first layout callback, so the values are
        // measured once per call.
        banana1Iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                deductBananaWidth = banana1Iv.getWidth();
                banana1Iv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        monkeyOneAnimRlt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                monkeyStartxPos = m1startIv.getX();
                // The end X is the end marker's X minus the monkey width, plus 50 px. For example,
                // a marker at 900 with a 270 px monkey gives 680.
                monkeyEndxPos = (m1endIv.getX() - monkeyOneIv.getWidth()) + 50;
                Log.d(TAG, "MONKEY START AND END POS " + monkeyStartxPos + " start pos & " + monkeyEndxPos + " end pos.");
                monkeyOneAnimRlt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    View.OnClickListener woodenLogClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // clickFlag stops a second tap from scoring the same question, including a tap on
            // another log.
            if (clickFlag) {
                // Whole seconds since the monkeys started, truncated. For example, 7450 ms becomes
                // 7.
                answerTime = (System.currentTimeMillis() - startTime) / 1000;
                clickFlag = false;
                // Pausing is disabled so that the timers and animators cancelled by the answer
                // handlers are not cancelled and restarted by a pause.
                pauseEnabled = false;
                RelativeLayout clickedRLT = (RelativeLayout) v;
                String type = String.valueOf(clickedRLT.getTag());
                Log.d(TAG, " Tag for wooden log is " + clickedRLT.getTag());
                switch (type) {
                    case LOG_TAG_1:
                        // Each log answers with the text of the option label drawn in its lane, so
                        // log N always corresponds to option N as set by setContent.
                        String answer1str = option1Tv.getText().toString();
                        Log.d(TAG, " answered str is " + answer1str);
                        // isAnswerRight is called twice here, and each call also sets optionId.
                        // Both calls see the same text, so they give the same result and the same
                        // id.
                        Log.d(TAG, "correct ans " + isAnswerRight(answer1str));
                        if (isAnswerRight(answer1str)) {
                            handleCorrectAns(monkeyOneParentLlt, log1Rlt, banana1Iv, answerFeedbackOneTv);
                            answerBit = "1";
                        } else {
                            handleWrongAns(monkeyOneParentLlt, log1Rlt, banana1Iv, answerFeedbackOneTv);
                            answerBit = "0";
                        }
                        break;
                    case LOG_TAG_2:
                        String answer2str = option2Tv.getText().toString();
                        Log.d(TAG, " answered str is " + answer2str);
                        Log.d(TAG, "correct ans " + isAnswerRight(answer2str));
                        if (isAnswerRight(answer2str)) {
                            handleCorrectAns(monkeyTwoParentLlt, log2Rlt, banana2Iv, answerFeedbackTwoTv);
                            answerBit = "1";
                        } else {
                            handleWrongAns(monkeyTwoParentLlt, log2Rlt, banana2Iv, answerFeedbackTwoTv);
                            answerBit = "0";
                        }
                        break;
                    case LOG_TAG_3:
                        String answer3str = option3Tv.getText().toString();
                        Log.d(TAG, " answered str is " + answer3str);
                        Log.d(TAG, "correct ans " + isAnswerRight(answer3str));
                        if (isAnswerRight(answer3str)) {
                            handleCorrectAns(monkeyThreeParentLlt, log3Rlt, banana3Iv, answerFeedbackThreeTv);
                            answerBit = "1";
                        } else {
                            handleWrongAns(monkeyThreeParentLlt, log3Rlt, banana3Iv, answerFeedbackThreeTv);
                            answerBit = "0";
                        }
                        break;
                    case LOG_TAG_4:
                        String answer4str = option4Tv.getText().toString();
                        Log.d(TAG, " answered str is " + answer4str);
                        Log.d(TAG, "correct ans " + isAnswerRight(answer4str));
                        if (isAnswerRight(answer4str)) {
                            handleCorrectAns(monkeyFourParentLlt, log4Rlt, banana4Iv, answerFeedbackFourTv);
                            answerBit = "1";
                        } else {
                            handleWrongAns(monkeyFourParentLlt, log4Rlt, banana4Iv, answerFeedbackFourTv);
                            answerBit = "0";
                        }
                        break;
                }

                // The answer record is built one second after the tap from answerBit, optionId,
                // answerTime and currentQuestionInView. The question does not advance sooner than
                // this: a correct answer waits 3000 ms, and a wrong one waits for a 500 ms fade
                // plus 1500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //save answers handler
                        JsonObject questionObj = new JsonObject();
                        questionObj.addProperty("question_id", currentQuestionInView.getStatementId());
                        JsonArray answersArray = new JsonArray();
                        JsonObject saveAnswers = new JsonObject();
                        saveAnswers.addProperty("answer", answerBit);
                        saveAnswers.addProperty("option_id", optionId);
                        saveAnswers.addProperty("timespent", answerTime);
                        answersArray.add(saveAnswers);
                        questionObj.add("answers", answersArray);
                        questionsArray.add(questionObj);

                    }
                }, 1000);
            }
        }
    };
    /**
     * "1" for a correct tap and "0" otherwise. The click listener sets it, and the delayed answer
     * record reads it.
     */
    String answerBit = "0";

    private boolean isAnswerRight(String answerReceived) {
        // getAnswers holds the correct option's id as text. It is trimmed so that spaces around it
        // do not break the comparison.
        String ansstr = currentQuestionInView.getAnswers().trim();
        boolean isCorrect = false;
        // Finds the option whose text equals the tapped label, ignoring case, and compares that
        // option's id with the answer. For example, answer "42" and a tapped option with id 42
        // give true. If no text matches, false is returned and optionId keeps its earlier value.
        for (ScQoption option : currentQuestionInView.getScQoptions()) {
            if (answerReceived.equalsIgnoreCase(option.getOptions())) {
                optionId = String.valueOf(option.getOptionId());
                if (ansstr.equalsIgnoreCase(String.valueOf(option.getOptionId()))) {
                    isCorrect = true;
                    break;
                }
            }
        }
        return isCorrect;
    }

    private void incrementScore() {
        // Adds a flat SCORE_INCREMENT_WITHOUT_TIME_PENALTY to currentScore.
        currentScore += SCORE_INCREMENT_WITHOUT_TIME_PENALTY;
    }

    private void challengeComplete() {
        // Both the score upload and the time-spent post (reason "N") run before the closing
        // animations begin.
        updateUserScoreAtApi(String.valueOf(currentScore));
        Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), String.valueOf(mModule.getModuleId()), String.valueOf(levelId), challengeId + "", "0", "1", "N");
        gameParentLlt.startAnimation(fadeOut);
        // fadeIn is a shared object, so this listener replaces the one wrongTransitionsAndProceed
        // may have set, which would otherwise try to advance the question again.
        wrongOverlayRlt.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                saveAnswersOnAnalyticsServer("success", currentScore);
                Handler enableHandler = new Handler();
                enableHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wrongOverlayRlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_correct_tint));
                        // After a further second, calls
                        // ChallengeHelper.startChallengeWinLoseActivity with the final
                        // currentScore and closes this activity.
                        ChallengeHelper challengeHelper = new ChallengeHelper(ChallengeTikiMonkeysActivity.this, userEmail, challenge, mModule, String.valueOf(levelId), String.valueOf(mModule.getModuleId()), false, false, currentScore);
                        challengeHelper.startChallengeWinLoseActivity();
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void handleCorrectAns(LinearLayout monkeyLlt, RelativeLayout logRlt, ImageView bananaIv, TextView feedbackTV) {
        firstQuestion = false;
        // The monkeys turn and run back, and both countdowns are cancelled, so neither a timeout
        // nor the tap cutoff can follow a correct answer.
        stopMonkeysAndRun();
        gameTimer.cancel();
        incrementScore();
        monkeyTravelTimer.cancel();
        logRlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_log_correct));
        bananaIv.setVisibility(View.INVISIBLE);
        feedbackTV.setText(CORRECT_TEXT);
        feedbackTV.setVisibility(View.VISIBLE);
        feedbackTV.startAnimation(popIn);

        // Half a second after the tap, the chosen lane spins and shrinks away over one second.
        Handler rotateDelayer = new Handler();
        rotateDelayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotateAndDisappear(1000, monkeyLlt, logRlt);
            }
        }, 500);

        Handler transHandler = new Handler();
        // Three seconds after the tap, the game moves to the next question or finishes. For
        // example, with 5 questions, answering index 3 moves to index 4, while answering index 4
        // completes the challenge.
        transHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                logRlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_log_default));

                if (currentQuestionIndex < questionArrayList.size() - 1) {
                    Log.d("CompDebug", "Step 1 check reached");
                    currentQuestionIndex++;
                    animateProgress(progressBar, currentQuestionIndex);
                    currentQuestionInView = questionArrayList.get(currentQuestionIndex);
                    // rotateAndDisappear scaled both the lane and the log to 0, so both are
                    // restored before the lane is reused.
                    logRlt.setScaleX(1);
                    logRlt.setScaleY(1);
                    monkeyLlt.setRotation(0f);
                    monkeyLlt.setScaleX(1f);
                    monkeyLlt.setScaleY(1f);
                    monkeyLlt.setVisibility(View.VISIBLE);
                    logRlt.setVisibility(View.VISIBLE);
                    bananaIv.setVisibility(View.VISIBLE);
                    // The run-away animators took 3000 ms and have finished by now; they are
                    // cancelled before resetPositions moves the monkeys back.
                    monkeyOneScaredTranslateAnim.cancel();
                    monkeyTwoScaredTranslateAnim.cancel();
                    monkeyThreeScaredTranslateAnim.cancel();
                    monkeyFourScaredTranslateAnim.cancel();
                    resetPositions();
                    // The next question's text is set before startGameplay, so the labels are
                    // ready well before the logs accept taps four seconds later.
                    setContent();
                    startGameplay();
                    panForest();
                } else {
                    Log.d("CompDebug", "Step 2 check reached");
                    challengeComplete();
                }
            }
        }, RESET_FROM_WRONG_DURATION);
    }

    private void handleWrongAns(LinearLayout monkeyLlt, RelativeLayout logRlt, ImageView bananaIv, TextView feedbackTV) {
        firstQuestion = false;
        Log.d("CompDebug", " Current index is " + currentQuestionIndex + " of " + (questionArrayList.size() - 1));
        // Gives a 200 ms vibration on a wrong tap.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
        rushMonkeys();
        // Cancelling the travel timer stops its onFinish from counting this question as a timeout
        // on top of the wrong tap.
        monkeyTravelTimer.cancel();
        wrongAnsCount++;
        int livesLeft = lives - wrongAnsCount;
        // The same game-over sequence as a timeout on the last life, except that the chosen log is
        // first marked wrong.
        if (livesLeft == 0) {
            Log.d(TAG, "Lives exhausted");
            gameTimer.cancel();
            logRlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_log_wrong));
            feedbackTV.setText(WRONG_TEXT);
            feedbackTV.startAnimation(popIn);
            gameParentLlt.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    saveAnswersOnAnalyticsServer("lifelose", currentScore);
                    Handler enableHandler = new Handler();
                    enableHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gameParentLlt.setVisibility(View.INVISIBLE);
                            wrongOverlayRlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_wrong_tint));
                            ChallengeHelper challengeHelper = new ChallengeHelper(ChallengeTikiMonkeysActivity.this, userEmail, challenge, mModule, String.valueOf(levelId), String.valueOf(mModule.getModuleId()), false, true, 0);
                            challengeHelper.startChallengeWinLoseActivity();
                            Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), String.valueOf(mModule.getModuleId()), String.valueOf(levelId), challengeId + "", "0", "0", "L");
                            finish();
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // On the second-to-last miss, permaBg keeps the red look on screen for the rest of the
            // game.
            if (livesLeft == 1) {
                permaBg = true;
            }
            logRlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.tiki_monkeys_log_wrong));
            feedbackTV.setText(WRONG_TEXT);
            feedbackTV.startAnimation(popIn);
            wrongTransitionsAndProceed();
        }
    }

    private void wrongTransitionsAndProceed() {
        // Shared by wrong taps and timeouts.
        firstQuestion = false;
        Log.d(TAG, "wrong trans called");
        gameTimer.cancel();
        questionCtrLlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.question_container_wrong_np));
        scoreHeartsIv.setImageResource(R.drawable.lives_heart_red);
        // Shows the lives left. For example, the second miss shows "2 X ".
        livesTv.setText((lives - wrongAnsCount) + " X ");
        livesTv.setTextColor(ContextCompat.getColor(ChallengeTikiMonkeysActivity.this, R.color.life_loss_red_color));
        dimScreen.setVisibility(View.INVISIBLE);
        // The dimming layer is swapped for the red overlay, which fades in over 500 ms.
        wrongOverlayRlt.setVisibility(View.VISIBLE);
        wrongOverlayRlt.startAnimation(fadeIn);
        // When the fade-in ends, the overlay fades out unless permaBg is set. After a further 1500
        // ms, the game advances to the next question or completes.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!permaBg) {
                    wrongOverlayRlt.startAnimation(fadeOut);
                }

                Handler enableHandler = new Handler();
                enableHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!permaBg) {
                            wrongOverlayRlt.setVisibility(View.INVISIBLE);
                            dimScreen.setVisibility(View.VISIBLE);
                        }
                        // Checks the same bound as handleCorrectAns: the game advances while the
                        // index is below the last position and completes on the last question.
                        if (currentQuestionIndex < questionArrayList.size() - 1) {
                            currentQuestionIndex++;
                            animateProgress(progressBar, currentQuestionIndex);
                            currentQuestionInView = questionArrayList.get(currentQuestionIndex);
                            setContent();
                            resetPositions();
                            startGameplay();
                            panForest();
                        } else {
                            challengeComplete();
                        }
                    }
                }, 1500);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Unless permaBg is set, the default container, heart and text colour come back after
        // RESET_FROM_WRONG_DURATION. With permaBg, they stay red.
        if (!permaBg) {
            Handler controlReset = new Handler();
            controlReset.postDelayed(new Runnable() {
                @Override
                public void run() {
                    questionCtrLlt.setBackground(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.question_container_default_np));
                    scoreHeartsIv.setImageResource(R.drawable.lives_heart);
                    livesTv.setTextColor(ContextCompat.getColor(ChallengeTikiMonkeysActivity.this, R.color.white));
                }
            }, RESET_FROM_WRONG_DURATION);
        }
    }

    private void resetPositions() {

        // setX changes translationX so that each monkey's left edge lands at the given X. Lanes
        // one and three start at the measured start position, and lanes two and four start at
        // monkeyEndxPos, because those monkeys walk the other way.
        monkeyOneIv.setX(monkeyStartxPos);
        monkeyTwoIv.setX(monkeyEndxPos);
        monkeyThreeIv.setX(monkeyStartxPos);
        monkeyFourIv.setX(monkeyEndxPos);
        banana1Iv.setVisibility(View.VISIBLE);
        banana2Iv.setVisibility(View.VISIBLE);
        banana3Iv.setVisibility(View.VISIBLE);
        banana4Iv.setVisibility(View.VISIBLE);

        // Clears any rotation or scale left on the monkey images and logs. handleCorrectAns
        // restores the lane container and the log's scaleX itself.
        monkeyOneIv.setRotation(0f);
        monkeyTwoIv.setRotation(0f);
        monkeyFourIv.setRotation(0f);
        monkeyThreeIv.setRotation(0f);
        monkeyOneIv.setScaleX(1f);
        monkeyOneIv.setScaleY(1f);
        monkeyTwoIv.setScaleX(1f);
        monkeyTwoIv.setScaleY(1f);
        monkeyThreeIv.setScaleX(1f);
        monkeyThreeIv.setScaleY(1f);
        monkeyFourIv.setScaleX(1f);
        monkeyFourIv.setScaleY(1f);

        log1Rlt.setRotation(0f);
        log2Rlt.setRotation(0f);
        log3Rlt.setRotation(0f);
        log4Rlt.setRotation(0f);
        log1Rlt.setScaleY(1f);
        log1Rlt.setScaleY(1f);
        log2Rlt.setScaleY(1f);
        log2Rlt.setScaleY(1f);
        log3Rlt.setScaleY(1f);
        log3Rlt.setScaleY(1f);
        log4Rlt.setScaleY(1f);
        log4Rlt.setScaleY(1f);

        // Asks the lane containers to lay out again after the position changes.
        monkeyOneParentLlt.requestLayout();
        monkeyTwoParentLlt.requestLayout();
        monkeyThreeParentLlt.requestLayout();
        monkeyFourParentLlt.requestLayout();
    }

    private void setContent() {
        // The screen only changes when the statement and the first four options are present.
        // Otherwise the previous question's texts stay. Options after the fourth are never shown.
        if (currentQuestionInView.getStatement() != null && currentQuestionInView.getScQoptions() != null && currentQuestionInView.getScQoptions().size() >= 4 && (currentQuestionInView.getScQoptions().get(0)) != null &&
                (currentQuestionInView.getScQoptions().get(1)) != null && (currentQuestionInView.getScQoptions().get(2)) != null && (currentQuestionInView.getScQoptions().get(3)) != null) {
            questionTv.setText(currentQuestionInView.getStatement());
            option1Tv.setText((currentQuestionInView.getScQoptions().get(0)).getOptions());
            option2Tv.setText((currentQuestionInView.getScQoptions().get(1)).getOptions());
            option3Tv.setText((currentQuestionInView.getScQoptions().get(2)).getOptions());
            option4Tv.setText((currentQuestionInView.getScQoptions().get(3)).getOptions());
        }
    }

    private void stopMonkeysAndRun() {

        // Stops the timeout countdown before turning the monkeys around.
        monkeyTravelTimer.cancel();
        if (monkeyOneTranslateAnim.isRunning()) {
            monkeyOneTranslateAnim.cancel();
            // Each monkey that is still walking stops on its first frame. A monkey that has
            // already arrived keeps its idle drawable until the swap below.
            monkeyOneAnimDrawable.selectDrawable(0);
            monkeyOneAnimDrawable.stop();
            Log.d(MONKEY_ANIM, "stop for mk1 is " + monkeyOneIv.getX());
        }
        if (monkeyTwoTranslateAnim.isRunning()) {
            monkeyTwoTranslateAnim.cancel();
            monkeyTwoAnimDrawable.selectDrawable(0);
            monkeyTwoAnimDrawable.stop();
            Log.d(MONKEY_ANIM, "stop for mk2 is " + monkeyTwoIv.getX());
        }
        if (monkeyThreeTranslateAnim.isRunning()) {
            monkeyThreeTranslateAnim.cancel();
            monkeyThreeAnimDrawable.selectDrawable(0);
            monkeyThreeAnimDrawable.stop();
            Log.d(MONKEY_ANIM, "stop for mk3 is " + monkeyThreeIv.getX());
        }
        if (monkeyFourTranslateAnim.isRunning()) {
            monkeyFourTranslateAnim.cancel();
            monkeyFourAnimDrawable.selectDrawable(0);
            monkeyFourAnimDrawable.stop();
            Log.d(MONKEY_ANIM, "stop for mk4 is " + monkeyFourIv.getX());
        }
        // The scared drawables face the opposite way from each lane's walk.
        monkeyOneIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_scared_right_to_left));
        monkeyTwoIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_scared_left_to_right));
        monkeyThreeIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_scared_right_to_left));
        monkeyFourIv.setImageDrawable(ContextCompat.getDrawable(ChallengeTikiMonkeysActivity.this, R.drawable.monkey_scared_left_to_right));

        m1scad = (AnimationDrawable) monkeyOneIv.getDrawable();
        m2scad = (AnimationDrawable) monkeyTwoIv.getDrawable();
        m3scad = (AnimationDrawable) monkeyThreeIv.getDrawable();
        m4scad = (AnimationDrawable) monkeyFourIv.getDrawable();
        m1scad.start();
        m2scad.start();
        m3scad.start();
        m4scad.start();


        // The run-back mirrors the walk: lanes one and three move to -monkeyEndxPos and lanes two
        // and four to +monkeyEndxPos, over 3000 ms.
        monkeyOneScaredTranslateAnim = getMonkeyTranslateAnimation(monkeyOneIv, -monkeyEndxPos, MONKEY_SCARE_RUN_DURATION);
        monkeyTwoScaredTranslateAnim = getMonkeyTranslateAnimation(monkeyTwoIv, monkeyEndxPos, MONKEY_SCARE_RUN_DURATION);
        monkeyThreeScaredTranslateAnim = getMonkeyTranslateAnimation(monkeyThreeIv, -monkeyEndxPos, MONKEY_SCARE_RUN_DURATION);
        monkeyFourScaredTranslateAnim = getMonkeyTranslateAnimation(monkeyFourIv, monkeyEndxPos, MONKEY_SCARE_RUN_DURATION);
        monkeyOneScaredTranslateAnim.start();
        monkeyTwoScaredTranslateAnim.start();
        monkeyThreeScaredTranslateAnim.start();
        monkeyFourScaredTranslateAnim.start();
    }

    private ObjectAnimator getMonkeyTranslateAnimation(ImageView monkey, float moveByXAxis, long duration) {
        // With only a target value, ObjectAnimator reads the view's current translationX as the
        // start when it starts. This is why pause and resume, rush and run-back all continue from
        // wherever the monkey stands.
        ObjectAnimator moveMonkeyAnim = ObjectAnimator.ofFloat(monkey, "translationX", moveByXAxis);
        moveMonkeyAnim.setDuration(duration);
        return moveMonkeyAnim;
    }

    private void bringInLogsAndMonkeys() {
        if (!firstQuestion) {
            // Lanes one and three slide in from the left and two and four from the right, 1000 ms
            // each. These shared Animation objects are running on several views at once.
            monkeyOneParentLlt.startAnimation(slideInFromLeft);
            log1Rlt.startAnimation(slideInFromLeft);
            monkeyTwoParentLlt.startAnimation(slideInFromRight);
            log2Rlt.startAnimation(slideInFromRight);
            monkeyThreeParentLlt.startAnimation(slideInFromLeft);
            log3Rlt.startAnimation(slideInFromLeft);
            monkeyFourParentLlt.startAnimation(slideInFromRight);
            log4Rlt.startAnimation(slideInFromRight);
        }

    }

    private void panForest() {
        // The current forest slides out to the left while the next one slides in from the right.
        // The outgoing view is marked invisible at once, but a parent still draws a child while an
        // animation is attached, so the slide-out remains visible.
        switch (backgroundState) {
            case 1:
                forestBg1Iv.startAnimation(forestSlideOutToLeft);
                forestBg2Iv.setVisibility(View.VISIBLE);
                forestBg2Iv.startAnimation(forestSlideInFromRight);
                forestBg1Iv.setVisibility(View.INVISIBLE);
                backgroundState = 2;
                break;
            case 2:
                forestBg2Iv.startAnimation(forestSlideOutToLeft);
                forestBg3Iv.setVisibility(View.VISIBLE);
                forestBg3Iv.startAnimation(forestSlideInFromRight);
                forestBg2Iv.setVisibility(View.INVISIBLE);
                backgroundState = 3;
                break;
            case 3:
                forestBg3Iv.startAnimation(forestSlideOutToLeft);
                forestBg1Iv.setVisibility(View.VISIBLE);
                forestBg1Iv.startAnimation(forestSlideInFromRight);
                forestBg3Iv.setVisibility(View.INVISIBLE);
                backgroundState = 1;
                break;
            default:
                forestBg1Iv.startAnimation(forestSlideOutToLeft);
                forestBg2Iv.setVisibility(View.VISIBLE);
                forestBg2Iv.startAnimation(forestSlideInFromRight);
                backgroundState = 2;
                break;
        }

    }

    private void rotateAndDisappear(long duration, LinearLayout monkeyLayout, RelativeLayout logRelativeLayout) {
        AnimatorSet rotateMonkey = new AnimatorSet();
        // The lane and its log each spin a full turn and shrink to nothing over the given
        // duration. The caller must reset rotation and scale before showing them again.
        ObjectAnimator monkeyObjectAnim = ObjectAnimator.ofFloat(monkeyLayout, "rotation", 0f, 360f);
        ObjectAnimator monkeyObjectAnim2 = ObjectAnimator.ofFloat(monkeyLayout, "scaleX", 1f, 0f);
        ObjectAnimator monkeyObjectAnim3 = ObjectAnimator.ofFloat(monkeyLayout, "scaleY", 1f, 0f);
        rotateMonkey.playTogether(monkeyObjectAnim, monkeyObjectAnim2, monkeyObjectAnim3);
        rotateMonkey.setDuration(duration);
        rotateMonkey.start();
        AnimatorSet rotateLog = new AnimatorSet();
        ObjectAnimator logObjectAnim = ObjectAnimator.ofFloat(logRelativeLayout, "rotation", 0f, 360f);
        ObjectAnimator logObjectAnim2 = ObjectAnimator.ofFloat(logRelativeLayout, "scaleX", 1f, 0f);
        ObjectAnimator logObjectAnim3 = ObjectAnimator.ofFloat(logRelativeLayout, "scaleY", 1f, 0f);
        rotateLog.playTogether(logObjectAnim, logObjectAnim2, logObjectAnim3);
        rotateLog.setDuration(duration);
        rotateLog.start();
    }

    private void animateProgress(ProgressBar progressBar, int progressTo) {

        // Progress is counted in hundredths of a question. For example, with 5 questions the
        // maximum is 500, and moving to index 2 animates from the current value to 200 over one
        // second.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progressTo * 100);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the exact final value once the animation ends. The listener is added after
                // start(), which still works because the end comes a second later.
                progressBar.setProgress(progressTo * 100);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void setGameData() {
        // The game starts only when the intent carried question data. Without it, the loader stays
        // visible and nothing starts.
        if (scqGameData != null) {
            if (scqGameData.getScqs() != null) {
                questionArrayList.addAll(scqGameData.getScqs());
            }
            loaderLlt.setVisibility(View.INVISIBLE);
            numberOfQuestions = questionArrayList.size();
            progressBar.setMax(numberOfQuestions * 100);
            // The order is shuffled on every launch. Reading index 0 next requires at least one
            // question.
            Collections.shuffle(questionArrayList);
            currentQuestionInView = questionArrayList.get(currentQuestionIndex);
            setContent();
            startGame();
            Log.d(TAG, "Number of questions " + numberOfQuestions);
        }
    }

    public void updateUserScoreAtApi(final String score) {

        // OAuthManager supplies a ready Retrofit instance through onSuccess. All request building
        // happens there, so nothing is sent when the token request fails.
        OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                JsonObject postParams = new JsonObject();
                postParams.addProperty("Email", userEmail);
                postParams.addProperty("module_id", String.valueOf(mModule.getModuleId()));
                postParams.addProperty("level_id", levelId);
                postParams.addProperty("Chalenge_id", String.valueOf(challengeId));
                // The score is sent as text, and the key names match what the server expects.
                postParams.addProperty("score", String.valueOf(score));
                postParams.addProperty("flag", "n");
                request.postUserScore(postParams).enqueue(new Callback<SaveDataResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<SaveDataResponse> call,
                                           @NonNull Response<SaveDataResponse> response) {
                        SaveDataResponse dataResponse = response.body();
                        // A body whose result is "Saved" is only logged. Other results and empty
                        // bodies are ignored.
                        if (dataResponse != null && dataResponse.getResult().equalsIgnoreCase("Saved")) {
                            Log.e("TikiMonkeys", "aaaaaaaaandd we have a touchdown!");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<SaveDataResponse> call, @NonNull Throwable t) {
                        // A network failure shows a short toast and is reported to Crashlytics
                        // together with the email and challenge id.
                        Toast.makeText(ChallengeTikiMonkeysActivity.this, "Something went wrong while connecting to the server", Toast.LENGTH_SHORT).show();
                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("TM UpdateUserScore data call failed for: " + userEmail + " : " + challengeId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                try {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("2TM UpdateUserScore data call failed for: " + userEmail + " : " + challengeId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new OAuthManager(this, tokenReceivedListener).makeSecureRequest();


    }

    private void saveAnswersOnAnalyticsServer(String completion, int score) {
        // Nothing is sent when no answer was tapped; for example, a game lost only through
        // timeouts sends no analytics.
        if (questionsArray != null && questionsArray.size() > 0) {
            OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {
                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    // Completion, score and questions are added to the shared body at send time.
                    // Completion is "exit", "lifelose" or "success" in the shown callers.
                    saveAnswersJsonObject.addProperty("completion", completion);
                    saveAnswersJsonObject.addProperty("score", score);
                    saveAnswersJsonObject.add("questions", questionsArray);
                    Log.e("JSON ARRAY tiki", saveAnswersJsonObject.toString());
                    request.postAnalyticsAnswers(saveAnswersJsonObject).enqueue(new Callback<SaveAnalyticsResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<SaveAnalyticsResponse> call, @NonNull Response<SaveAnalyticsResponse> response) {
                            SaveAnalyticsResponse saveAnalyticsResponse = response.body();
                            if (saveAnalyticsResponse != null) {
                                Log.e("BigDaddy", "response for save answers is " + saveAnalyticsResponse.getStatus());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<SaveAnalyticsResponse> call, @NonNull Throwable t) {
                            try {
                                FirebaseCrashlytics.getInstance().recordException(new Throwable("TM Analytics data call failed for: " + userEmail + " : " + challengeId));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    try {
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("2TM Analytics data call failed for: " + userEmail + " : " + challengeId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The analytics upload uses OAuthAnalyticsManager rather than OAuthManager, the
            // manager the score upload uses.
            new OAuthAnalyticsManager(this, tokenReceivedListener).makeSecureRequest();

        }

    }
}
