/*
 * Runs a tilt-steered true/false quiz. The accelerometer steers gobblerView sideways across a
 * scrolling road, and when it overlaps the left or right moving option, that option answers the
 * current statement. Question data comes from the launching intent. setState is an integer-coded
 * state machine: a one-second lead-in, an intro animation, one state per question from 601 upward
 * (stepped by nextState), then success or failure. Every picked or missed answer passes through
 * saveAnswer, which appends to a shared JSON array, and showNextQuestion, which updates score,
 * lives and the shown statement. Four wrong answers fail the run, and finishing all questions
 * needs at least 7 correct; result states post score, time and answers, then call ChallengeHelper
 * after 2 seconds and close.
 */
package telvelor.mastero.challenges;

import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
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
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalse;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.viewUtils.autoscrollingimageview.AutoScrollingImageView;
import telvelor.mastero.viewUtils.movingcarview.MovingGobblerView;
import telvelor.mastero.viewUtils.tastytruth.MovingOptionView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own accelerometer listener and as the listener attached to both custom views in
 * initViews. Sensor readings, position reports from gobblerView and option movement events
 * therefore all arrive here and change the same state fields.
 */
public class ChallengeTastyTruthActivity extends AppCompatActivity implements SensorEventListener,
        MovingGobblerView.OnCarMoveActionListener,
        MovingOptionView.AnswersMoveActionListener{

    /**
     * Integer codes for setState, and their numeric order matters. nextState adds 1, and the
     * question codes 601 to 610 are consecutive, so currentState - 600 gives a list index. Checks
     * such as currentState <= INSTRUCTIONS_3_STATE and currentState >= CHALLENGE_PROGRESS_QA1
     * compare ranges, not single values.
     */
    private static final int FAILURE_STATE = 509;
    private static final int SUCCESS_STATE = 510;
    private static final int INSTRUCTIONS_1_STATE = 501;
    private static final int INSTRUCTIONS_2_STATE = 502;
    private static final int INSTRUCTIONS_3_STATE = 503;
    private static final int TIMER_START_STATE = 504;
    private static final int TIMER_ENDED_STATE = 505;
    private static final int QUESTIONS_FINISHED_STATE = 506;
    /**
     * This value follows directly after the last question code, so a run with more than ten
     * questions reaches 611 and higher through nextState. setState has no case of its own for
     * these values and handles them in its default branch, which shares the question-state code.
     */
    private static final int NO_INTERNET_CONNECTIVITY =611;
    private static final int CHALLENGE_PROGRESS_QA1 = 601;
    private static final int CHALLENGE_PROGRESS_QA2 = 602;
    private static final int CHALLENGE_PROGRESS_QA3 = 603;
    private static final int CHALLENGE_PROGRESS_QA4 = 604;
    private static final int CHALLENGE_PROGRESS_QA5 = 605;
    private static final int CHALLENGE_PROGRESS_QA6 = 606;
    private static final int CHALLENGE_PROGRESS_QA7 = 607;
    private static final int CHALLENGE_PROGRESS_QA8 = 608;
    private static final int CHALLENGE_PROGRESS_QA9 = 609;
    private static final int CHALLENGE_PROGRESS_QA10 = 610;


    private final String TAG = "TASTY_TRUTH";
    private long startTime;
    private long runStartTime;
    private String userEmail;
    /**
     * Built while the activity is constructed on the main thread, so Runnables posted through it
     * can touch views. These include the delayed finish in networkUnavailable and the
     * CustomTimerTask updates.
     */
    Handler handler = new Handler();
    /**
     * Set by pauseEverything and cleared by the resume button and by TIMER_START_STATE. Delayed
     * callbacks, such as the countdown end and the intro end, check it and only record the next
     * state instead of entering it.
     */
    boolean paused = false;
    /**
     * Set by stopTimer and cleared when a lead-in starts; CustomTimerTask skips its ticks while it
     * is true.
     */
    boolean cancelTask = false;
    /**
     * Negative values count down before play, so -3 displays 3. elapsedRunSeconds later overwrites
     * the field with whole seconds since runStartTime.
     */
    int timeCounter = 0 - 3;
    /**
     * Points added per correct answer, so ten correct answers give 120.
     */
    private final int DEFAULT_SCORE_INCREMENTER = 12;
    private int scoreIncrementer = DEFAULT_SCORE_INCREMENTER;
    private int presentScore = 0;
    private int correctAnsweredQuestionsCount = 0;
    /**
     * Compared with totalLives in showNextQuestion. Reaching totalLives - 1 shows the last-life
     * warning, and reaching totalLives ends the run in failure.
     */
    private int wrongAnswersCount = 0;
    /**
     * Assigned at the end of setState, and directly by callbacks that defer a state while paused.
     * It decides which branch showNextQuestion takes and what the resume button re-enters.
     */
    private int currentState = INSTRUCTIONS_1_STATE;
    private TextView missedTv;
    private MediaPlayer wrongAnsMediaPlayer;
    private MediaPlayer correctAnsMediaPlayer;
    private TrueFalses tfGameData;

    private int width, height;

    private Challenge challenge;
    private Animation blinkAnim;
    private Typeface motionCtrlB;
    private boolean isAnimationRunning;
    /**
     * Click answer path that uses the clicked view's tag as the option value, compared in
     * lowercase with the stored answer, so tags are expected to be "t" or "f". It follows the same
     * saveAnswer then showNextQuestion order as the tilt path. In the instruction states any
     * answer counts as correct.
     */
    private View.OnClickListener mTFOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Commons.isNetworkAvailable(getApplicationContext())) {
                networkUnavailable();
            } else {
                saveAnswer(v.getTag(), presentQuestion);
                showNextQuestion(currentState <= INSTRUCTIONS_3_STATE || (presentQuestion != null &&
                        presentQuestion.getAnswer().toLowerCase().equals(v.getTag())));
            }
        }
    };
    private TextView txtResult;
    private TextView txtLives;
    /**
     * Reset to 4 by TIMER_START_STATE; the lives shown are totalLives - wrongAnswersCount.
     */
    private int totalLives = 4;

    private String challengeStatus;
    private int challengePosition;
    private String completeStatus = "NO";

    /**
     * Filled from the intent's challenge data. Index 0 is shown on entering
     * CHALLENGE_PROGRESS_QA1, and later indices are read as currentState - 600.
     */
    private ArrayList<TrueFalse> questions;
    /**
     * Becomes null once the list is used up; showNextQuestion treats null as the end of the
     * questions.
     */
    private TrueFalse presentQuestion;
    private ProgressBar pbChallenge;
    private int attemptCount = 0;
    /**
     * Time of the previous answer, or of onCreate for the first answer; timeSpent is measured from
     * it in whole seconds.
     */
    private long answerTime;
    private long timeSpent;

    private RelativeLayout loaderRlt;
    private String attemptStatus;
    private RelativeLayout speedControllerParentRlt;

    private MediaPlayer bgMediaPlayer;
    private ImageView speedIncreaseIvBtn;
    private RelativeLayout roadColorRlt;

    private AutoScrollingImageView road;
    private AutoScrollingImageView grid;
    private RelativeLayout parentRlt;
    private MovingGobblerView gobblerView;
    private MovingOptionView answers;
    private ImageView ivLeftRoadSideSign;
    private ImageView ivRightRoadSideSign;
    private boolean isFetchingQuestionsServerCallOver = false;
    private TextView feedbackTv;

    private Boolean finalChallenge = false;
    private ImageView ivInstruction;
    private int instructionImageChangeCounter;
    private Timer instructionTimerTaskToChangeImage;
    private Animation threeBlinkAnim;
    private int congratulationBlinkCounter = 0;
    private int challengeId;
    private String levelId;
    private String moduleId;
    private Module mModule;
    private ImageView speedReduceIvBtn;
    private ImageView speedIndicatorIv;
    /**
     * 1 is slow, 2 is normal and 3 is fast. The speed buttons move one step at a time and map
     * these levels to view speeds 1, 2 and 4.
     */
    private int speedState = 2;
    private int colorFrom;
    private int colorTo;
    private TransitionDrawable transitionDrawable;
    private boolean indicatorVisible;

    private boolean soundEnabled;
    /**
     * Request body for the analytics upload. challenge_id is set in onCreate, and completion,
     * score and questions are added just before sending.
     */
    private JsonObject saveAnswersJsonObject = new JsonObject();
    /**
     * Holds one entry per answered or missed question, appended by saveAnswer for as long as the
     * activity lives.
     */
    private JsonArray questionsArray = new JsonArray();

    /**
     * Makes onCarMoved yield only one answer per overlap. It is set when the options start fading
     * and cleared in afterAnswersFadeOut.
     */
    private boolean isFadeAnswerAnimationStarted;
    private boolean isChallengeStartInBonusPeriod;

    Timer timer = null;
    private SensorManager sensorManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_tasty_truth);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        // Both clocks start here. answerTime times the first answer, and startTime times the whole
        // session logged in onDestroy.
        answerTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        // Screen size in pixels; the width sizes the pause-menu buttons in initViews.
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();

        SharedPreferences sharedPref = getSharedPreferences("application_settings", MODE_PRIVATE);
        userEmail = sharedPref.getString("email", null);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("last_challenge_status", "incomplete");
        // commit writes synchronously, so the incomplete status is stored before the rest of setup
        // continues.
        editor.commit();
        mModule = (Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        Bundle mSavedInstanceState = getIntent().getExtras();
        assert mSavedInstanceState != null;
        challengeId = mSavedInstanceState.getInt("challengeID");
        // A missing levelID extra reads as 0 through Bundle.getInt, and 0 is replaced by level
        // "1".
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        if (levelId == null || levelId.equalsIgnoreCase("0")) {
            levelId = "1";
        }
        moduleId = String.valueOf(mModule.getModuleId());
        tfGameData = (TrueFalses) getIntent().getSerializableExtra("challenge_data");

        SharedPreferences soundPrefs = getSharedPreferences("sound_prefs", MODE_PRIVATE);
        // Sound defaults to on when no preference has been stored yet.
        soundEnabled = soundPrefs.getBoolean("tasty_truth_sound_enabled", true);
        if (soundEnabled){
            ((TextView)findViewById(R.id.sound_button)).setText("Sound: on");
        }else{
            ((TextView)findViewById(R.id.sound_button)).setText("Sound: off");
        }

        saveAnswersJsonObject.addProperty("challenge_id",challengeId);
        loaderRlt = findViewById(R.id.loader_rlt);
        loaderRlt.setVisibility(View.INVISIBLE);

        titleTv = findViewById(R.id.title);
        titleTv.setText(challenge.getName());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow pauses instead of leaving; the pause menu's main-menu
                // button is what closes the screen.
                pauseEverything();
            }
        });

        // Defaults to 5 when the extra is absent.
        challengePosition = getIntent().getIntExtra("challenge_position", 5);
        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);
        threeBlinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);
        blinkAnim.setStartOffset(0);
        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");
        // Once this animation starts, the congratulation text's animation is cleared 3 seconds
        // later, whatever the animation's own repeat settings are.
        threeBlinkAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.txt_congratulation).clearAnimation();
                            }
                        });
                    }
                }, 3000);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        txtLives = findViewById(R.id.txt_lives);
        txtResult = findViewById(R.id.result_text);
        pbChallenge = (ProgressBar) findViewById(R.id.challenge_progress);
        missedTv = (TextView) findViewById(R.id.center_missed_text);
        missedTv.setTypeface(motionCtrlB);
        missedTv.setVisibility(View.GONE);

        // Statement and context texts shrink from 14 down to 9 dip in 1 dip steps, so long
        // statements still fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById(R.id.question_0_text)
                , 9, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById(R.id.question_1_text),
                9, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById(R.id.question_0_transition_text),
                9, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById(R.id.question_1_transition_text)
                , 9, 14, 1, TypedValue.COMPLEX_UNIT_DIP);

        speedReduceIvBtn = findViewById(R.id.speed_reduce_btn_iv);
        speedIndicatorIv = findViewById(R.id.speed_indicator_iv);
        speedIncreaseIvBtn = findViewById(R.id.speed_increase_btn_iv);
        speedControllerParentRlt = findViewById(R.id.speed_controller_parent_rlt);

        FirebaseCrashlytics.getInstance().setCustomKey("challengeId", "" + challengeId);
        challengeStatus = challenge.getStatus();
        scoreIncrementer = DEFAULT_SCORE_INCREMENTER;
        // initViews must run before setTrueFalseData below. The state change that method triggers
        // calls stopTimer, which uses the views assigned in initViews.
        initViews();
        answers.setSpeed(2);
        road.setSpeed(2);

        roadColorRlt = (RelativeLayout) findViewById(R.id.road_color_rlt);

        parentRlt = (RelativeLayout) findViewById(R.id.rlt_parent);
        // The background is a TransitionDrawable, so flashBackgroundColor can cross-fade it to the
        // life-loss layer and back.
        parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.tasty_truth_background_transition));

        transitionDrawable = (TransitionDrawable)parentRlt.getBackground();
        colorFrom = ContextCompat.getColor(this, R.color.tasty_truth_background);
        colorTo = ContextCompat.getColor(this, R.color.life_loss_red_color);

        setListeners();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        //QUESTIONS
        if(!Commons.isNetworkAvailable(getApplicationContext())){
            networkUnavailable();
        }else{
            // Question data is read and the run started only when a connection exists. Otherwise
            // networkUnavailable closes the activity after 2 seconds.
            setTrueFalseData();

        }

        // Colouring the status bar needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent
        // status cleared, which is available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.tasty_truth_main));
        }

        // An empty click listener still makes a view clickable. Taps on the speed panel and on the
        // indicator are therefore consumed and do not reach views behind them.
        speedControllerParentRlt.setOnClickListener( v -> {

        });
        speedIndicatorIv.setOnClickListener(v -> {
        });

        // Steps one level slower: fast (3) becomes normal (2), and normal becomes slow (1). At
        // slow no case matches and nothing changes. The option view, road and grid always receive
        // the same speed.
        speedReduceIvBtn.setOnClickListener(v -> {
            switch (speedState) {
                case 2:
                    answers.setSpeed(1);
                    road.setSpeed(1);
                    grid.setSpeed(1);
                    speedState = 1;
                    speedIndicatorIv.setImageResource(R.drawable.speed_slow);

                    break;
                case 3:
                    answers.setSpeed(2);
                    road.setSpeed(2);
                    grid.setSpeed(2);
                    speedIndicatorIv.setImageResource(R.drawable.speed_normal);

                    speedState = 2;


            }
        });

        // Steps one level faster: slow becomes normal (speed 2), and normal becomes fast (speed
        // 4). At fast nothing changes, so two taps from slow end at speed 4.
        speedIncreaseIvBtn.setOnClickListener(v -> {
            switch (speedState) {
                case 1:
                    answers.setSpeed(2);
                    road.setSpeed(2);
                    grid.setSpeed(2);
                    speedState = 2;
                    speedIndicatorIv.setImageResource(R.drawable.speed_normal);

                    break;
                case 2:
                    answers.setSpeed(4);
                    road.setSpeed(4);
                    grid.setSpeed(4);
                    speedIndicatorIv.setImageResource(R.drawable.speed_fast);

                    speedState = 3;


            }
        });


        //ANDROID SOUNDS
        bgMediaPlayer = MediaPlayer.create(this, R.raw.tasty_truth_bg_sound);
        // The background track loops and starts only if sound is enabled. The two answer sounds
        // play once for each start call.
        bgMediaPlayer.setLooping(true);
        if (soundEnabled){
            bgMediaPlayer.start();
        }
        correctAnsMediaPlayer = MediaPlayer.create(this, R.raw.tasty_truth_correct_sound);
        correctAnsMediaPlayer.setLooping(false);

        wrongAnsMediaPlayer = MediaPlayer.create(this, R.raw.tasty_truth_wrong_sound);
        wrongAnsMediaPlayer.setLooping(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The accelerometer feeds steering only while the activity is started. SENSOR_DELAY_GAME
        // requests the rate Android provides for games.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onStop() {
        sensorManager.unregisterListener(this);
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // Back shows the pause overlay instead of closing the activity.
        pauseEverything();
    }

    private void handleBackPressIfChallengeStartedFromNotification() {
        getIntent().getBooleanExtra("is_app_started_from_notification", false);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onPause() {
        // Music pauses on every pause. Movement is stopped only in question states 601 to 610,
        // which are the states where the run would otherwise keep going unseen.
        bgMediaPlayer.pause();
        if (currentState>=CHALLENGE_PROGRESS_QA1 && currentState <=CHALLENGE_PROGRESS_QA10){
            pauseEverything();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the activity was paused before it left the foreground, pauseEverything runs again.
        // Movement then stays stopped until the resume button is pressed.
        if (paused)
        pauseEverything();
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // TIME SPENT ANALYTICS
        UserJourneyHelper userJourneyHelper = new UserJourneyHelper();
        // Logs the session length in whole seconds since onCreate. moduleId and levelId are parsed
        // back to int here, so they must hold numeric text.
        userJourneyHelper.addJourney("challenge_started", Integer.parseInt(moduleId), Integer.parseInt(levelId),
                challenge.getId(), (System.currentTimeMillis() - startTime) / 1000, null);

        stopTimer();
    }

    private void pauseEverything() {
        // The screen may time out again while paused; the question states turn keep-screen-on back
        // on.
        enableScreenTimeOut();
        paused = true;
        findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.paused_container).setVisibility(View.VISIBLE);
        findViewById(R.id.replay_container).setVisibility(View.GONE);
        findViewById(R.id.timer_container).setVisibility(View.GONE);
        findViewById(R.id.fail_result_text).setVisibility(View.GONE);
        findViewById(R.id.instructions_container).setVisibility(View.GONE);

        // Only the options, gobblerView's listening and the road are stopped here; the grid keeps
        // scrolling.
        answers.stopMovement();
        gobblerView.pauseListening();
        road.stop();
    }


    /**
     * Without question data, or with an empty list, the activity closes after 2.5 seconds. With
     * data it goes straight to the timer start state.
     */
    private void setTrueFalseData() {
        if (tfGameData!=null && tfGameData.getTrueFalseList()!=null && !tfGameData.getTrueFalseList().isEmpty()){
            questions = tfGameData.getTrueFalseList();
            setState(TIMER_START_STATE);

            if (questions.size()>0){
                // The bar runs from 0 up to the question count, and each answer advances it by
                // one.
                pbChallenge.setMax(questions.size());
            }


        }else{
            Toast.makeText(this, "Error occured. Contact support.", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2500);
        }
    }

    private void stopTimer() {
        // Halts play without removing views. cancelTask stops CustomTimerTask ticks, gobblerView
        // is parked at position 2, and progress returns to 0. Called when entering the
        // instruction, lead-in, time-up and finished states, and from onDestroy.
        cancelTask = true;
            gobblerView.stopCarAt(2);
            answers.stopMovement();
            road.stop();
            pbChallenge.setProgress(0);
    }

    @Override
    public void onCarMoved(RectF event) {
        // Movement is ignored while the options fade, so one overlap cannot answer twice.
        if (isFadeAnswerAnimationStarted){
            return;
        }
        // When RectF.intersect returns true it replaces event with the overlap region, so
        // event.centerY() below is that region's centre. When the left test fails, event is
        // unchanged for the right test.
        if (presentQuestion!=null && answers!=null && event.intersect(answers.getLeftAnswerBoundary())) {
            isFadeAnswerAnimationStarted = true;
            answers.fadeOutAnswers();
            // The chosen value is mapped to "t" when it equals the TRUE string, otherwise "f", and
            // compared with the stored answer to pick the sign drawable. The answer itself is
            // registered only after the sign animation ends.
            animateResultSign(ivLeftRoadSideSign, event.centerY(),
                    presentQuestion.getAnswer().toLowerCase().equals(answers.leftAnswerValue().equalsIgnoreCase(getString(R.string.true_cap_value)) ? "t" : "f")
                            ? R.drawable.empty_drawable
                            : R.drawable.empty_drawable,
                    new ResultSignAnimAction() {
                        @Override
                        public void afterAnimationEnd() {
                            onAnswerSelected(answers.leftAnswerValue());
                        }
                    });
        } else if (presentQuestion!=null && answers!=null && event.intersect(answers.getRightAnswerBoundary())) {
            // Same sequence for the right-hand option.
            isFadeAnswerAnimationStarted = true;
            answers.fadeOutAnswers();
            animateResultSign(ivRightRoadSideSign, event.centerY(),
                    presentQuestion.getAnswer().toLowerCase().equals(answers.rightAnswerValue().equalsIgnoreCase(getString(R.string.true_cap_value)) ? "t" : "f")
                            ? R.drawable.empty_drawable
                            : R.drawable.empty_drawable,
                    new ResultSignAnimAction() {
                        @Override
                        public void afterAnimationEnd() {
                            onAnswerSelected(answers.rightAnswerValue());
                        }
                    });
        }
    }

    @Override
    public void afterInitialAnimationEnd() {
        if (paused) {
            // Resuming calls setState(currentState), which starts the first question.
            gobblerView.pauseListening();
            currentState = CHALLENGE_PROGRESS_QA1;
            return;
        }
        // Normal path: the first question appears and movement starts.
        setState(CHALLENGE_PROGRESS_QA1);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor mySensor = event.sensor;

        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // A fixed 0.2 is added to the sideways reading, and only this x value steers
            // gobblerView.
            float x = event.values[0]+0.2f;
            float y = event.values[1];

            gobblerView.moveCar(x);
        }
    }

    @Override
    public void onAnswersMissed(RectF leftAnswerRect, RectF rightAnswerRect) {
        // Missing both options costs a life. A 100 ms vibration plays, warning signs appear at
        // each option's height, and the miss is registered once, from the right sign's callback
        // only.
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        assert v != null;
        v.vibrate(100);
        animateResultSign(ivLeftRoadSideSign, leftAnswerRect.centerY(), R.drawable.car_challenge_warning_icon, null);
        animateResultSign(ivRightRoadSideSign, rightAnswerRect.centerY(), R.drawable.car_challenge_warning_icon, new ResultSignAnimAction() {
            @Override
            public void afterAnimationEnd() {
                onAnswerMissAction();
            }
        });
        // The missed label stays visible for 2 seconds.
        missedTv.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                missedTv.setVisibility(View.GONE);
            }
        }, 2000);

    }

    @Override
    public void afterAnswersFadeOut() {
        // Re-arms onCarMoved for the next pair of options.
        isFadeAnswerAnimationStarted = false;
    }

    @Override
    public void onAnswersMove(RectF leftAnswer, RectF rightAnswer) {

    }

    /**
     * Run when a result sign's animation finishes; both answer paths register the answer from
     * here.
     */
    interface ResultSignAnimAction{
        void afterAnimationEnd();
    }

    private void onAnswerSelected(String answer){
        String result;
        // The chosen option text is compared case-insensitively with the TRUE string resource, and
        // anything else counts as false; for example "True" becomes "t".
        if (answer.equalsIgnoreCase(getString(R.string.true_cap_value))){
            result = "t";
        }else{
            result = "f";
        }
        // Whole seconds since the previous answer, so 4,700 ms gives 4. answerTime is reset, so
        // the next question is timed from now.
        timeSpent = (System.currentTimeMillis() - answerTime) / 1000;
        answerTime = System.currentTimeMillis();
        saveAnswer(result, this.presentQuestion);
        // In the instruction states every answer counts as correct. Otherwise the answer is
        // correct when the lowercase stored answer equals the "t" or "f" result.
        showNextQuestion(currentState <= INSTRUCTIONS_3_STATE || (presentQuestion!=null &&
                presentQuestion.getAnswer().toLowerCase().equals(result)));
    }

    private void onAnswerMissAction(){
        String result = null;
        if (this.presentQuestion!=null) {
            // Records the opposite of the right answer, so saveAnswer stores 0 for a miss. For
            // example, a stored "T" becomes "t" in lowercase, so the result is "f".
            result = this.presentQuestion.getAnswer().toLowerCase().equals("t") ? "f" : "t";
        }

        timeSpent = (System.currentTimeMillis() - answerTime) / 1000;
        answerTime = System.currentTimeMillis();

        saveAnswer(result, this.presentQuestion);
        // A miss always counts as wrong and costs a life.
        showNextQuestion(false);
    }

    /**
     * Moves the sign to the given height, then animates its translationY toward the stored
     * starting position over one second. At the end it restores that position, runs the optional
     * callback and hides the sign.
     */
    private void animateResultSign(final ImageView resultSignImageView, final float signY, @DrawableRes int signIdDrawable,
                                   final ResultSignAnimAction animAction) {

        resultSignImageView.setVisibility(View.VISIBLE);
        resultSignImageView.setImageResource(signIdDrawable);
        float origY = resultSignImageView.getY();

        // The starting Y is kept in the view's tag as a boxed Float, so onAnimationEnd can put the
        // sign back where the layout placed it.
        resultSignImageView.setTag(origY);
        resultSignImageView.setY(signY);
        ViewCompat.animate(resultSignImageView)
                .translationY(origY)
                .setDuration(1000)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        // not necessary in this animation
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        resultSignImageView.setY((Float) resultSignImageView.getTag());
                        resultSignImageView.clearAnimation();
                        // The callback runs before the sign is hidden; for answers it leads into
                        // showNextQuestion.
                        if (animAction!=null){
                            animAction.afterAnimationEnd();
                        }
                        resultSignImageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // not necessary in this animation
                    }
                })
                .start();
    }

    private TextView titleTv;

    /**
     * This initiated all of the views
     * <p>
     * It also sizes the car and road.  Since we deal with varrying screen sizes, we
     * must dynamically set these values
     */
    private void initViews() {
        // Each pause-menu button is half the screen width.
        findViewById(R.id.resume_button).getLayoutParams().width = width /2;
        findViewById(R.id.main_menu_button).getLayoutParams().width = width/2;
        findViewById(R.id.sound_button).getLayoutParams().width = width/2;
        ivInstruction = (ImageView) findViewById(R.id.iv_car_instruction);
        gobblerView = (MovingGobblerView) findViewById(R.id.mcv_car);
        answers = (MovingOptionView) findViewById(R.id.mav_answers);
        ivLeftRoadSideSign = (ImageView) findViewById(R.id.iv_left_side_road_answer_selection);
        ivRightRoadSideSign = (ImageView) findViewById(R.id.iv_right_side_road_answer_selection);
        road = (AutoScrollingImageView) findViewById(R.id.asiv_moving_road);
        grid = (AutoScrollingImageView) findViewById(R.id.grid_bg_asiv);
        feedbackTv = (TextView)findViewById(R.id.feedback_tv);
        feedbackTv.setTypeface(motionCtrlB);

        findViewById(R.id.score_text).setVisibility(View.GONE);

        ivLeftRoadSideSign.setVisibility(View.GONE);
        ivRightRoadSideSign.setVisibility(View.GONE);
        // Cleared so the first overlap is accepted.
        isFadeAnswerAnimationStarted = false;

        // listen to the movements for the car
        gobblerView.attachListener(this);
        // listen to movement for objects
        answers.attachListener(this);

        //when the global layout is viewable, resize the bimaps.  Otherwise, they may be drawn before the global
        // layout has finished.
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each layout listener removes itself first, so its resize runs only once, after
                // the view has real dimensions.
                grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                grid.resizeBitmap();
            }

        });
        road.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                road.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                road.resizeBitmap();
            }

        });


        gobblerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                gobblerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // On first layout the view is sized, its frames are prepared and the gobble
                // animation starts. It is then parked at position 2, the same position stopTimer
                // uses.
                gobblerView.resizeCar();
                //prepare the animation frames
                gobblerView.prepareBitmaps();

                //now start the animation
                gobblerView.startGobbleAnimation(ChallengeTastyTruthActivity.this);
                gobblerView.stopCarAt(2);
            }
        });

        answers.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                answers.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                answers.resizeObjects();
            }
        });

    }

    private void setListeners() {
        // Pause is ignored during the intro animation state, and the button itself starts hidden.
        findViewById(R.id.pause_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentState == INSTRUCTIONS_3_STATE){
                    return;
                }
                pauseEverything();
            }
        });
        findViewById(R.id.pause_button).setVisibility(View.GONE);

        findViewById(R.id.resume_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Music restarts only if sound is on. A result state has already scheduled its own
                // closing, so it is not entered again.
                if (soundEnabled){
                    bgMediaPlayer.start();
                }
                // A result state has already posted and scheduled its result screen.
                if (currentState != SUCCESS_STATE && currentState != FAILURE_STATE && currentState != TIMER_ENDED_STATE)
                    setState(currentState);
                findViewById(R.id.paused_container).setVisibility(View.INVISIBLE);
                paused = false;
            }
        });

        // Toggles sound, pausing or restarting the looping track at once. The choice is stored so
        // the next run starts with it.
        findViewById(R.id.sound_button).setOnClickListener(v->{
            SharedPreferences soundPrefs = getSharedPreferences("sound_prefs", MODE_PRIVATE);
            SharedPreferences.Editor soundPrefsEditor = soundPrefs.edit();
            if (soundEnabled){
                bgMediaPlayer.pause();
                soundEnabled = false;
                ((TextView)findViewById(R.id.sound_button)).setText("Sound: off");
                soundPrefsEditor.putBoolean("tasty_truth_sound_enabled", false);
                soundPrefsEditor.commit();
            }else{
                bgMediaPlayer.start();
                soundEnabled = true;
                ((TextView)findViewById(R.id.sound_button)).setText("Sound: on");
                soundPrefsEditor.putBoolean("tasty_truth_sound_enabled", true);
                soundPrefsEditor.commit();
            }

        });



        findViewById(R.id.main_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressIfChallengeStartedFromNotification();
                // Uploads the answers collected so far with completion "exit" and the current
                // score, then closes.
                saveAnswersOnAnalyticsServer("exit", presentScore);
                finish();
            }
        });
        findViewById(R.id.replay_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay returns to the instruction screen, which stops movement and restarts the
                // cycling instruction images.
                setState(INSTRUCTIONS_1_STATE);
            }
        });
    }


    private void networkUnavailable() {
        // Shows a custom toast with text at 1.2 times normal size, marks the state as no
        // connectivity and closes the activity 2 seconds later.
        String appName = getResources().getString(R.string.network_error_for_save_challenge);
        SpannableStringBuilder cs = new SpannableStringBuilder(appName);
        cs.setSpan(new RelativeSizeSpan((float) 1.2), 0, appName.length(), 0);// set size
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast, null);
        toast.setView(view);
        TextView tv = ((TextView) view.findViewById(R.id.text));
        tv.setText(cs);
        toast.show();
        currentState=NO_INTERNET_CONNECTIVITY;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },2000);
    }

    /**
     * Appends {"question_id": id, "answers": [{"answer": "1" or "0", "timespent": seconds}]} to
     * questionsArray. The option's string form is compared case-insensitively, so "t" against a
     * stored "T" records "1". The parameter is an Object so click tags can be passed as well as
     * strings.
     */
    private void saveAnswer(Object option, TrueFalse tf) {
        Log.d(TAG," Answer is : "+ (!option.toString().equalsIgnoreCase(tf.getAnswer()) ? "incorrect" : "correct") );
        int qId = tf.getStatementId();

        String positiveResult = (option.toString().equalsIgnoreCase(tf.getAnswer()) ? "1" : "0");

        JsonObject myData = new JsonObject();
        myData.addProperty("question_id", qId);

        JsonArray answersArray = new JsonArray();
        JsonObject answerObject = new JsonObject();
        answerObject.addProperty("answer", positiveResult);
        // timespent is the value the caller set just before this call.
        answerObject.addProperty("timespent", timeSpent);
        answersArray.add(answerObject);

        myData.add("answers",answersArray);

        questionsArray.add(myData);
    }


    /**
     * Scores the previous answer and shows the next statement. It then either ends the run or
     * deals a fresh option pair and advances the state by one.
     */
    private void showNextQuestion(boolean answerCorrect) {
        if (isAnimationRunning) {
            return;
        }
        // The bar advances on every answer, right or wrong.
        pbChallenge.setProgress(pbChallenge.getProgress() + 1);
        // Scoring and question lookup happen only in question states; in earlier states the method
        // only deals options and advances the state.
        if (currentState>=CHALLENGE_PROGRESS_QA1) {
            if (answerCorrect) {
                if (soundEnabled){
                    correctAnsMediaPlayer.start();
                }
                feedbackTv.setText("CORRECT!");
                AnimationHelper.getInstance().fadeIn(feedbackTv, 200);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationHelper.getInstance().fadeOut(feedbackTv, 200);
                    }
                }, 300);
                // For example, after three correct answers the score is 36.
                presentScore += scoreIncrementer;
                correctAnsweredQuestionsCount++;
            } else {
                feedbackTv.setText("WRONG!");
                AnimationHelper.getInstance().fadeIn(feedbackTv, 200);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationHelper.getInstance().fadeOut(feedbackTv, 200);
                    }
                }, 300);
                if (soundEnabled){
                    wrongAnsMediaPlayer.start();
                }
                wrongAnswersCount++;
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                assert v != null;
                v.vibrate(200);
                // With 4 lives this is the third wrong answer, leaving one life. The heart and
                // count stay red, the background stays flashed, and the hearts zoom and then
                // blink, with no timed reset.
                if (wrongAnswersCount == (totalLives-1)) {
                    txtLives.setText((totalLives - wrongAnswersCount) + " x ");
                    Animation animationZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);

                    ((ImageView) findViewById(R.id.score_heart_1)).setImageResource(R.drawable.lives_heart_red);
                    txtLives.setTextColor(ContextCompat.getColor(this, R.color.life_loss_red_color));
                    flashBackgroundColor(false);
                    animationZoomIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation blinkAnim = AnimationUtils.loadAnimation(ChallengeTastyTruthActivity.this,R.anim.blink);
                            findViewById(R.id.score_hearts).setAnimation(blinkAnim);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    findViewById(R.id.score_hearts).setAnimation(animationZoomIn);
                } else if ((totalLives - wrongAnswersCount) > 0) {
                    txtLives.setText((totalLives - wrongAnswersCount) + " x ");
                    ((ImageView) findViewById(R.id.score_heart_1)).setImageResource(R.drawable.lives_heart_red);
                    txtLives.setTextColor(ContextCompat.getColor(this, R.color.life_loss_red_color));
                    flashBackgroundColor(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txtLives.setTextColor(ContextCompat.getColor(ChallengeTastyTruthActivity.this, R.color.color_dark_blue));
                            ((ImageView) findViewById(R.id.score_heart_1)).setImageResource(R.drawable.tasty_truth_heart_life_counter);
                            flashBackgroundColor(true);

                        }
                    }, 2000);

                    Animation animationZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
                    txtLives.startAnimation(animationZoomIn);
                }
            }
            ((TextView) findViewById(R.id.score_text)).setText(getString(R.string.score) + " " + presentScore);
            // the first question is shown on entering CHALLENGE_PROGRESS_QA1, so the next one is at currentState - 600
            presentQuestion = currentState-600<questions.size() && currentState-600>0
                    ? questions.get(currentState-600)
                    : null;
            ((TextView) findViewById(R.id.question_0_text)).setText(presentQuestion!=null ?presentQuestion.getStatement() :"");
            ((TextView) findViewById(R.id.question_0_transition_text)).setText(
                    presentQuestion!=null && presentQuestion.getContext()!=null
                    ?presentQuestion.getContext()
                    :"");
        }

        // Failure is checked first, so a fourth wrong answer ends the run even if questions
        // remain.
        if(wrongAnswersCount == totalLives){
            setState(FAILURE_STATE);
        }else if(currentState>=CHALLENGE_PROGRESS_QA1 && presentQuestion==null){
            setState(QUESTIONS_FINISHED_STATE);
        }else{
            // TRUE and FALSE are placed on random sides, and the right side always holds the
            // opposite of the left.
            String leftAnsValue = new Random().nextBoolean()
                    ? getString(R.string.true_cap_value)
                    : getString(R.string.false_cap_value);
            String rightAnsValue = leftAnsValue.equals(getString(R.string.true_cap_value))
                    ? getString(R.string.false_cap_value)
                    : getString(R.string.true_cap_value);
            answers.setNewAnswer(leftAnsValue, rightAnsValue);
            answers.randomizeAnswers();
            answers.moveUpAndHideAnswers();
            // For example, 601 becomes 602, and setState then restarts movement for the new
            // question.
            nextState();
        }
    }

    private void blockScreenTimeOut() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void enableScreenTimeOut() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private int elapsedRunSeconds() {
        // Whole seconds since runStartTime, which was set when the lead-in began; 47,900 ms gives
        // 47. The result is also stored in timeCounter.
        timeCounter = (int) ((System.currentTimeMillis() - runStartTime) / 1000);
        return timeCounter;
    }

    private void nextState(){
        // Relies on the state codes being consecutive.
        setState(currentState+1);
    }

    /**
     * Each case adjusts views, timers, sound and uploads for the state it enters, and currentState
     * takes the new value after the switch. Most cases break. QUESTIONS_FINISHED_STATE returns,
     * and so do the no-network paths of CHALLENGE_PROGRESS_QA1, which leaves currentState as the
     * nested call or networkUnavailable set it.
     */
    private void setState(int mState){
        switch (mState){
            case INSTRUCTIONS_1_STATE:
                stopTimer();
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.VISIBLE);
                findViewById(R.id.result_text).setVisibility(View.VISIBLE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                findViewById(R.id.score_info_container).setVisibility(View.GONE);
                findViewById(R.id.questions_container).setVisibility(View.GONE);
                findViewById(R.id.instructions_container).setVisibility(View.VISIBLE);
                pbChallenge.setVisibility(View.GONE);
                // With no questions the start button is disabled and shows a loading label.
                if (questions==null || questions.size()<=0) {
                    ((TextView) findViewById(R.id.result_text)).setTypeface(motionCtrlB);
                    ((TextView) findViewById(R.id.result_text)).setTextColor(ContextCompat.getColor(this,R.color.black));
                    ((TextView) findViewById(R.id.result_text)).setText(R.string.loading);
                    findViewById(R.id.bottom_result_button).setEnabled(false);
                }
                else{
                    findViewById(R.id.bottom_result_button).setEnabled(true);
                    ((TextView) findViewById(R.id.result_text)).setTypeface(motionCtrlB);
                    ((TextView) findViewById(R.id.result_text)).setTextColor(ContextCompat.getColor(this,R.color.black));
                    ((TextView) findViewById(R.id.result_text)).setText(R.string.start_challenge);
                }
                // Starts the cycling tilt demonstration images.
                startInstructions();
                break;
            case INSTRUCTIONS_2_STATE:
                findViewById(R.id.bottom_result_button).setEnabled(true);
                ((TextView) findViewById(R.id.result_text)).setTypeface(motionCtrlB);
                ((TextView) findViewById(R.id.result_text)).setTextColor(ContextCompat.getColor(this,R.color.black));
                ((TextView) findViewById(R.id.result_text)).setText(R.string.start_challenge);
                break;
            // Intro: road and grid scroll and the options are hidden while gobblerView plays its
            // opening animation.
            case INSTRUCTIONS_3_STATE:
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.score_text)).setText("");
                ((TextView) findViewById(R.id.question_0_text)).setText("");
                ((TextView) findViewById(R.id.question_0_transition_text)).setText("");
                findViewById(R.id.timer_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.timer_get_ready_tv).setVisibility(View.INVISIBLE);
                findViewById(R.id.timer_text).setVisibility(View.INVISIBLE);
                road.start();
                grid.start();
                answers.moveUpAndHideAnswers();
                answers.invalidate();
                gobblerView.startInitialAnimation();
                break;
            // Lead-in: lives, counters and score are reset, the overlay is shown, and one second
            // later the intro state follows.
            case TIMER_START_STATE:
                isChallengeStartInBonusPeriod = false;
                findViewById(R.id.score_heart_1).setVisibility(View.VISIBLE);
                txtLives.setVisibility(View.VISIBLE);
                totalLives = 4;
                txtLives.setText(totalLives + " x ");
                stopTimer();
                findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
                findViewById(R.id.overlay_container).setBackgroundResource(R.color.master_o_separator_challenge);
                findViewById(R.id.replay_container).setVisibility(View.GONE);
                findViewById(R.id.timer_container).setVisibility(View.GONE);
                findViewById(R.id.paused_container).setVisibility(View.GONE);
                findViewById(R.id.fail_result_text).setVisibility(View.GONE);
                findViewById(R.id.score_info_container).setVisibility(View.VISIBLE);
                findViewById(R.id.questions_container).setVisibility(View.VISIBLE);
                pbChallenge.setVisibility(View.VISIBLE);
                findViewById(R.id.instructions_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);

                cancelTask = false;
                paused = false;
                presentScore = 0;
                correctAnsweredQuestionsCount = 0;
                wrongAnswersCount = 0;
                // -1 plus the single tick gives timeCounter 0 when the countdown finishes.
                // The time spent reported is counted from here.
                timeCounter = -1;
                runStartTime = System.currentTimeMillis();

                // One-second timer with a one-second interval; its onFinish enters
                // INSTRUCTIONS_3_STATE unless the game is paused.
                new CountDownTimer(1000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        ++timeCounter;
                    }
                    @Override
                    public void onFinish() {
                            if (paused) {
                                // Resuming calls setState(currentState), which starts the intro.
                                currentState = INSTRUCTIONS_3_STATE;
                                return;
                            }
                            setState(INSTRUCTIONS_3_STATE);
                    }
                }.start();
                
                // Four seconds after the lead-in begins, the timer view zooms, and the start of
                // that zoom triggers a zoom on the hearts. attemptCount rises by one each time
                // this delayed step runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animationZoomIn = AnimationUtils.loadAnimation(ChallengeTastyTruthActivity.this, R.anim.zoom_in);
                        animationZoomIn.setInterpolator(new AccelerateInterpolator());
                        animationZoomIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                Animation animationZoomIn = AnimationUtils.loadAnimation(ChallengeTastyTruthActivity.this, R.anim.zoom_in);
                                animationZoomIn.setInterpolator(new AccelerateInterpolator());
                                findViewById(R.id.score_hearts).startAnimation(animationZoomIn);

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        attemptCount++;
                        findViewById(R.id.challenge_timer).startAnimation(animationZoomIn);

                    }
                },4000);


                break;
            // Time-up: reports the run time with reason "T", hides the result views, uploads
            // answers as "lifelose" and stops all sound. After 2 seconds it calls ChallengeHelper
            // with score 0 and closes.
            case TIMER_ENDED_STATE:

                stopTimer();
                Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), moduleId, levelId,
                        "" + challengeId, "" + elapsedRunSeconds(), "0", "T");

                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.paused_container).setVisibility(View.GONE);
                findViewById(R.id.replay_container).setVisibility(View.GONE);
                findViewById(R.id.timer_container).setVisibility(View.GONE);
                findViewById(R.id.fail_result_text).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.result_text).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                findViewById(R.id.top_result_title).setVisibility(View.GONE);
                findViewById(R.id.top_result_sub_title).setVisibility(View.GONE);
                saveAnswersOnAnalyticsServer("lifelose", presentScore);

                bgMediaPlayer.stop();
                correctAnsMediaPlayer.stop();
                wrongAnsMediaPlayer.stop();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeHelper helper = new ChallengeHelper(ChallengeTastyTruthActivity.this, userEmail, challenge, mModule, levelId,
                                moduleId, false, true, 0);
                        helper.startChallengeWinLoseActivity();
                        ChallengeTastyTruthActivity.this.finish();
                    }
                }, 2000);
                break;
            // Decides the result: at least 7 correct answers lead to success, anything less to
            // failure, so 7 of 10 succeeds and 6 fails.
            case QUESTIONS_FINISHED_STATE:
                answers.stopMovement();
                answers.moveUpAndHideAnswers();
                stopTimer();
                if (correctAnsweredQuestionsCount>= 7){
                    setState(SUCCESS_STATE);
                }else{
                    setState(FAILURE_STATE);

                }
                // return instead of break keeps currentState at the success or failure code set by
                // the nested call; a break would overwrite it with 506.
                return;
            case CHALLENGE_PROGRESS_QA1:
                // The connection is checked again before play starts; without one the activity
                // closes instead.
                if (!Commons.isNetworkAvailable(getApplicationContext())){
                    networkUnavailable();
                    return;
                }
                findViewById(R.id.overlay_container).setBackgroundResource(R.color.master_o_separator_challenge_overlay);
                if (questions == null) {
                    networkUnavailable();
                    return;
                }
                // The first statement is loaded here, because showNextQuestion loads questions
                // only after an answer.
                presentQuestion = questions.get(0);
                ((TextView) findViewById(R.id.question_0_text)).setText(presentQuestion.getStatement());
                ((TextView) findViewById(R.id.score_text)).setText(getString(R.string.score) + ": " + presentScore);
                ((TextView) findViewById(R.id.question_0_transition_text)).setText(
                        presentQuestion.getContext()!=null && !presentQuestion.getContext().isEmpty()
                                ?presentQuestion.getContext()
                                :"");
                // The first pair always has TRUE on the left; later pairs are randomised in
                // showNextQuestion.
                answers.setNewAnswer(getString(R.string.true_cap_value), getString(R.string.false_cap_value));
            // QA1 has no break, so after its setup it falls through into this shared movement
            // code. QA2 to QA10 and every unmatched code run it too.
            case CHALLENGE_PROGRESS_QA2:
            case CHALLENGE_PROGRESS_QA3:
            case CHALLENGE_PROGRESS_QA4:
            case CHALLENGE_PROGRESS_QA5:
            case CHALLENGE_PROGRESS_QA6:
            case CHALLENGE_PROGRESS_QA7:
            case CHALLENGE_PROGRESS_QA8:
            case CHALLENGE_PROGRESS_QA9:
            case CHALLENGE_PROGRESS_QA10:
            default:
                // Keep-screen-on is set while questions run, and pauseEverything clears it.
                blockScreenTimeOut();
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                gobblerView.startMovement();
                answers.startMovement();

                road.start();
                grid.start();
                break;
            // Success: without a connection it shows the network toast, re-enables the button and
            // stops there, and networkUnavailable then closes the activity. Otherwise it posts the
            // score and time with "1" and "N", hides the game views, uploads answers as "success"
            // and stops sound. After 2 seconds it passes the score to ChallengeHelper and closes.
            case SUCCESS_STATE:
                completeStatus = getString(R.string.yes);
                attemptStatus = getString(R.string.success);
                ((TextView) findViewById(R.id.result_text)).setTypeface(motionCtrlB);
                ((TextView) findViewById(R.id.result_text)).setTextColor(ContextCompat.getColor(this,R.color.black));
                ((TextView) findViewById(R.id.result_text)).setText(R.string.loading);
                findViewById(R.id.bottom_result_button).setEnabled(false);
                findViewById(R.id.bottom_result_button).setClickable(false);

                indicatorVisible = true;
                if(!Commons.isNetworkAvailable(getApplicationContext())){
                    networkUnavailable();
                    indicatorVisible = false;
                    findViewById(R.id.bottom_result_button).setEnabled(true);
                    findViewById(R.id.bottom_result_button).setClickable(true);
                    break;
                }
                updateUserScoreAtApi(moduleId, levelId, String.valueOf(challengeId), String.valueOf(presentScore));
                Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), moduleId, levelId,
                        "" + challengeId, "" + elapsedRunSeconds(), "1", "N");

                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.result_text).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                findViewById(R.id.top_result_title).setVisibility(View.GONE);
                findViewById(R.id.top_result_sub_title).setVisibility(View.GONE);
                findViewById(R.id.instructions_container).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setBackgroundColor(getResources().getColor(R.color.color_dark_green));
                findViewById(R.id.questions_container).setVisibility(View.GONE);
                findViewById(R.id.success_container).setVisibility(View.GONE);
                pbChallenge.setVisibility(View.GONE);

                saveAnswersOnAnalyticsServer("success", presentScore);

                bgMediaPlayer.stop();
                correctAnsMediaPlayer.stop();
                wrongAnsMediaPlayer.stop();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeHelper helper = new ChallengeHelper(ChallengeTastyTruthActivity.this, userEmail, challenge, mModule, levelId,
                                moduleId, false, false, presentScore);
                        helper.startChallengeWinLoseActivity();
                        ChallengeTastyTruthActivity.this.finish();
                    }
                }, 2000);
                break;
            // Failure: movement stops, time is reported with "0" and "0", and answers are uploaded
            // as "lifelose". Sound stops, and after 2 seconds ChallengeHelper is called with score
            // 0 before the activity closes.
            case FAILURE_STATE:
                answers.stopMovement();
                answers.moveUpAndHideAnswers();
                gobblerView.pauseListening();
                road.stop();
                grid.start();
                Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), moduleId, levelId,
                        "" + challengeId, "" + elapsedRunSeconds(), "0", "0");
                findViewById(R.id.bottom_result_button).clearAnimation();
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.paused_container).setVisibility(View.GONE);
                findViewById(R.id.replay_container).setVisibility(View.GONE);
                findViewById(R.id.timer_container).setVisibility(View.GONE);
                findViewById(R.id.fail_result_text).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.result_text).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setBackgroundColor(getResources().getColor(R.color.red));
                findViewById(R.id.top_result_title).setVisibility(View.GONE);
                findViewById(R.id.top_result_sub_title).setVisibility(View.GONE);
                saveAnswersOnAnalyticsServer("lifelose", presentScore);

                bgMediaPlayer.stop();
                correctAnsMediaPlayer.stop();
                wrongAnsMediaPlayer.stop();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeHelper helper = new ChallengeHelper(ChallengeTastyTruthActivity.this, userEmail, challenge, mModule, levelId,
                                moduleId, false, true, 0);
                        helper.startChallengeWinLoseActivity();
                        ChallengeTastyTruthActivity.this.finish();
                    }
                }, 2000);
                attemptStatus = getString(R.string.challenge_lost);
                break;
        }
        // Set last, so code inside a case still sees the previous state. For example, in
        // SUCCESS_STATE without a network, the 611 set by networkUnavailable is replaced here by
        // 510.
        currentState =mState;
    }

    /**
     * Timer task for a 3, 2, 1 countdown. The constructor resets the run counters and sets
     * timeCounter to -3, and each run posts to the main-thread handler so the view changes happen
     * there.
     */
    private class CustomTimerTask extends TimerTask {
        public CustomTimerTask() {
            cancelTask = false;
            paused = false;
            presentScore = 0;
            correctAnsweredQuestionsCount = 0;
            wrongAnswersCount = 0;
            timeCounter = 0 - 3;

        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    if (!paused && !cancelTask) {
                        // For example, counters -3, -2 and -1 show 3, 2 and 1, and at 0 the first
                        // question state is entered. The counter keeps rising afterwards, and
                        // ticks are skipped while paused or cancelled.
                        if (timeCounter < 0) {
                            String timerTextViewText = "" + -timeCounter;
                            ((TextView) findViewById(R.id.timer_text)).setText(timerTextViewText);
                            findViewById(R.id.timer_text).invalidate();
                        }
                        if (timeCounter == 0) {
                            setState(CHALLENGE_PROGRESS_QA1);
                        }
                        timeCounter++;
                    }
                }
            });
        }
    }

    private void startInstructions() {
        instructionImageChangeCounter = 0;
        // A Timer runs on its own thread, so each tick posts the image change to the UI thread.
        // One image is shown per second, cycling through centre, right, centre and left.
        instructionTimerTaskToChangeImage = new Timer();
        instructionTimerTaskToChangeImage.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (instructionImageChangeCounter % 4) {
                            case 0:
                                ivInstruction.setImageResource(R.drawable.car_instruction_tilt_center);
                                break;
                            case 1:
                                ivInstruction.setImageResource(R.drawable.car_instruction_tilt_right);
                                break;
                            case 2:
                                ivInstruction.setImageResource(R.drawable.car_instruction_tilt_center);
                                break;
                            case 3:
                                ivInstruction.setImageResource(R.drawable.car_instruction_tilt_left);
                                break;
                            case 4:
                                ivInstruction.setImageResource(R.drawable.car_instruction_tilt_center);
                                break;
                        }
                        instructionImageChangeCounter++;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Gets a token through OAuthManager, then posts the user's score with flag "N" using
     * Retrofit's asynchronous enqueue. A "Saved" result in any letter case is logged. A failed
     * call shows a toast and records a Crashlytics exception, while a token failure only records
     * one.
     */
    public void updateUserScoreAtApi(final String moduleIDHere, final String levelIdLocal,final String challengeId, final String score) {
        Log.d(TAG,moduleIDHere+levelIdLocal+challengeId+score+"n");
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                JsonObject body = new JsonObject();
                body.addProperty("Email", userEmail);
                body.addProperty("module_id", moduleIDHere);
                body.addProperty("level_id", levelIdLocal);
                body.addProperty("Chalenge_id", String.valueOf(challengeId));
                body.addProperty("score", String.valueOf(score));
                body.addProperty("flag", "N");

                Call<SaveDataResponse> call = request.postUserScore(body);
                call.enqueue(new Callback<SaveDataResponse>() {
                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                        SaveDataResponse saveDataResponse = response.body();
                        // A null body means no parsed response, and then nothing is logged.
                        if (saveDataResponse != null && saveDataResponse.getResult().equalsIgnoreCase("Saved")) {
                            Log.d(TAG,"aaaaaaaaandd we have a touchdown!");
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {
                        Toast.makeText(ChallengeTastyTruthActivity.this, "Something went wrong while connecting to the server", Toast.LENGTH_SHORT).show();
                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("TT UpdateUserScore data call failed for: " + userEmail + " : " + challengeId));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

            }

            @Override
            public void onFailure() {
                try {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("2TT UpdateUserScore data call failed for: " + userEmail + " : " + challengeId));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new OAuthManager(ChallengeTastyTruthActivity.this, onTokenReceivedListener).makeSecureRequest();

    }

    /**
     * Random number generator for given range min max
     */
    private int randInt(int min, int max) {
        // Inclusive on both ends: randInt(1, 3) calls nextInt(3) and adds 1, giving 1, 2 or 3.
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * false fades to the life-loss layer over one second, and true fades back.
     */
    private void flashBackgroundColor(boolean reverse) {
        if (!reverse){
            transitionDrawable.startTransition(1000);
        }else{
            transitionDrawable.reverseTransition(1000);
        }
    }

    /**
     * Gets an analytics token, then puts completion, score and the collected questions into the
     * shared body and posts it asynchronously. questionsArray is attached as it stands when the
     * token arrives. Failures at either step are only recorded in Crashlytics.
     */
    private void saveAnswersOnAnalyticsServer(final String completion, final int score) {
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                saveAnswersJsonObject.addProperty("completion", completion);
                saveAnswersJsonObject.addProperty("score", score);
                saveAnswersJsonObject.add("questions",questionsArray);

                Call<SaveAnalyticsResponse> call = request.postAnalyticsAnswers(saveAnswersJsonObject);

                call.enqueue(new Callback<SaveAnalyticsResponse>() {
                    @Override
                    public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                        if (response.body()!=null) {
                            Log.d("BigDaddy", "response for save answers" + " is " + response.body().getStatus());
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveAnalyticsResponse> call, Throwable t) {
                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("TT Analytics data call failed for: " + userEmail + " : " + challengeId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

            }
            @Override
            public void onFailure() {
                try {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("2TT Analytics data call failed for: " + userEmail + " : " + challengeId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new OAuthAnalyticsManager(ChallengeTastyTruthActivity.this, onTokenReceivedListener).makeSecureRequest();

    }
}
