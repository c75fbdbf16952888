/*
 * Runs a true/false quiz as a driving game in which accelerometer tilt steers a car, and driving
 * into one of two moving answer boxes picks that answer. setState drives a numbered state machine:
 * setTrueFalseData shuffles the questions and enters the countdown state, which after one second
 * starts the intro drive, and the car view's end callback then opens the first question state.
 * Each pick flows through onCarMoved, animateResultSign, onAnswerSelected and showNextQuestion,
 * which scores it and then either moves to the next numbered state or ends the run in success or
 * failure. The fields currentState, paused, the score and the answer counters are shared by view
 * callbacks, handlers and timers. Every answer is appended to a JSON array that is sent to the
 * analytics server on exit, failure or success; success also posts the score, and both result
 * states open the win/lose screen after two seconds.
 */
package telvelor.mastero.challenges;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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

import androidx.appcompat.app.ActionBar;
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
import telvelor.mastero.helpers.ChallengeHelper;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalse;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.viewUtils.autoscrollingimageview.AutoScrollingImageView;
import telvelor.mastero.viewUtils.carchallenge.MovingAnswerView;
import telvelor.mastero.viewUtils.movingcarview.MovingCarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Receives accelerometer events itself, car positions from MovingCarView and answer-box events
 * from MovingAnswerView, and turns them into state changes through setState.
 */
public class ChallengeCrazyCarsActivity extends AppCompatActivity implements SensorEventListener, MovingCarView.OnCarMoveActionListener, MovingAnswerView.AnswersMoveActionListener {
    /**
     * State codes for setState; their order matters because code compares them. Instruction and
     * countdown states lie below 505, result states lie from 505 to 510, and states from 601
     * upward are question states, so currentState <= INSTRUCTIONS_3_STATE means play has not
     * started yet.
     */
    private static final int SUCCESS_STATE = 510;
    private static final int FAILURE_STATE = 509;
    private static final int QUESTIONS_FINISHED_STATE = 506;
    private static final int TIMER_ENDED_STATE = 505;
    private static final int INSTRUCTIONS_3_STATE = 503;
    private static final int INSTRUCTIONS_1_STATE = 501;
    private static final int INSTRUCTIONS_2_STATE = 502;
    private static final int TIMER_START_STATE = 504;
    /**
     * One state per question position, numbered in a row so currentState - CHALLENGE_PROGRESS_QA1
     * is the index of the shown question; for example, state 603 shows questions.get(2) and
     * nextState moves to 604. Values that nextState produces above 610 fall into the default
     * branch of setState, which runs the same movement start.
     */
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
    /**
     * Set by networkUnavailable while the activity closes two seconds later.
     */
    private static final int NO_INTERNET_CONNECTIVITY = 611;
    private final String TAG = "CRAZY_CARS";
    /**
     * Question the car is expected to answer now; showNextQuestion sets it to null once the list
     * runs out, and that null is what sends the game to QUESTIONS_FINISHED_STATE.
     */
    private TrueFalse presentQuestion;
    private RelativeLayout parentRlt, loaderRlt, roadColorRlt;
    private TextView txtResult;
    private ImageView ivInstruction;
    private MovingAnswerView answers;
    private MovingCarView car;
    private TextView titleTv, missedTv, txtLives;
    private SensorManager sensorManager;
    /**
     * Handler bound to the thread that builds the activity; networkUnavailable posts its delayed
     * finish on it.
     */
    Handler handler = new Handler();
    /**
     * answerTime holds the timestamp of the previous answer, first set in onCreate, so the first
     * answer's time also includes the countdown and intro. timeSpent is the whole seconds between
     * that timestamp and the current answer, e.g. 7400 ms gives 7, and it is written into each
     * saved answer.
     */
    private long answerTime, timeSpent;
    private long startTime;
    /**
     * Set when the countdown state begins; elapsedRunSeconds measures from it for the time-spent
     * reports sent in the result states.
     */
    private long runStartTime;
    /**
     * True while the pause overlay is up. Delayed callbacks check it and only record the state
     * they would have entered, so the resume button can enter it later.
     */
    boolean paused = false;
    boolean cancelTask = false;
    /**
     * Reset to -1 by the countdown state and overwritten with elapsed run seconds by
     * elapsedRunSeconds.
     */
    int timeCounter = -3;
    /**
     * Points added per correct answer. With the pass mark of seven correct answers, a passing run
     * scores at least 7 x 12 = 84.
     */
    private final int DEFAULT_SCORE_INCREMENTER = 12;
    private int scoreIncrementer = DEFAULT_SCORE_INCREMENTER;
    private int presentScore = 0;
    private int correctAnsweredQuestionsCount = 0;
    /**
     * Counts wrong and missed answers. The lives label shows totalLives - wrongAnswersCount, so
     * the counts 1, 2 and 3 show 3, 2 and 1, and a count of 4 ends the run in failure.
     */
    private int wrongAnswersCount = 0;
    private int totalLives = 4;
    private String completeStatus = "NO";
    private int attemptCount = 0;
    private int congratulationBlinkCounter = 0;
    private boolean isFetchingQuestionsServerCallOver = false;
    private String nextChallengeId, nextLevelId;
    private int instructionImageChangeCounter;
    private Timer instructionTimerTaskToChangeImage;
    private boolean indicatorVisible;
    private telvelor.mastero.models.modules.Module mModule;
    private Boolean finalChallenge = false;
    private int challengePosition;
    private Challenge challenge;
    private String challengeStatus;
    private String moduleId;
    private String levelId;
    private String userEmail;
    private TrueFalses tfGameData;
    private ArrayList<TrueFalse> questions;
    private ProgressBar pbChallenge;
    private int challengeId;
    private boolean isChallengeStartInBonusPeriod;
    String userCompletedChallengeCount;
    private boolean isFadeAnswerAnimationStarted;
    /**
     * Scrolling backgrounds; the trees always scroll 3 steps faster than the road, at the speeds
     * 4, 5 and 7 against 1, 2 and 4.
     */
    private AutoScrollingImageView roadSideTreeLeft, roadSideTreeRight, road;
    private Typeface motionCtrlB;
    private ImageView speedReduceIvBtn, speedIndicatorIv, speedIncreaseIvBtn;
    private RelativeLayout speedControllerParentRlt;
    /**
     * Current speed level: 1 is slow, 2 is normal and 3 is fast. The speed buttons read and change
     * it, and onCreate starts at 2 with matching speeds.
     */
    private int speedState = 2;
    private ImageView ivLeftRoadSideSign, ivRightRoadSideSign;
    /**
     * Analytics payload built over the whole activity. challenge_id is set in onCreate,
     * questionsArray gains one entry per answer, and completion, score and questions are added
     * just before each send.
     */
    private JsonObject saveAnswersJsonObject = new JsonObject();
    private JsonArray questionsArray = new JsonArray();
    private String attemptStatus;
    Timer timer=null;

    private View.OnClickListener mTFOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Commons.isNetworkAvailable(getApplicationContext())) {
                networkUnavailable();
            } else {
                saveAnswer(v.getTag(), ChallengeCrazyCarsActivity.this.presentQuestion);
                boolean correctAnswer = ChallengeCrazyCarsActivity.this.currentState <= INSTRUCTIONS_3_STATE || (ChallengeCrazyCarsActivity.this.presentQuestion != null &&
                        ChallengeCrazyCarsActivity.this.presentQuestion.getAnswer().toLowerCase().equals(v.getTag()));
                showNextQuestion(correctAnswer);
            }
        }
    };
    private Animation blinkAnim;
    private Animation threeBlinkAnim;
    /**
     * Theme background color and the red life-loss color; flashBackgroundColor animates the parent
     * background between them.
     */
    private int colorFrom, colorTo;
    private boolean isAnimationRunning = false;
    /**
     * Screen width read in onCreate; initViews gives the resume and main menu buttons half of it
     * each.
     */
    private int width;
    private int height;
    /**
     * Starting value only; the first real transition is to TIMER_START_STATE from
     * setTrueFalseData.
     */
    private int currentState = INSTRUCTIONS_1_STATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_car_design);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        // Both timestamps start at creation: answerTime for the first answer's time and startTime
        // for the journey record in onDestroy.
        answerTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        // Marks the last challenge as incomplete. commit writes synchronously, so the flag is
        // stored before the game begins.
        SharedPreferences pref1 = getSharedPreferences("application_settings", MODE_PRIVATE);
        userEmail = pref1.getString("email", null);
        SharedPreferences.Editor editor = pref1.edit();
        editor.putString("last_challenge_status", "incomplete");
        editor.commit();
        // The module and the challenge are used right away (getModuleId, getName, getStatus), so
        // the launching intent must carry both.
        mModule = (telvelor.mastero.models.modules.Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        Bundle miscellaneousParameters = getIntent().getExtras();
        miscellaneousParameters.getClass();
        challengeId = miscellaneousParameters.getInt("challengeID");
        // getInt returns 0 when the extra is absent, and a level of 0 is replaced by "1".
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        if (levelId == null || levelId.equalsIgnoreCase("0")) {
            levelId = "1";
        }
        moduleId = String.valueOf(mModule.getModuleId());
        // May be null; setTrueFalseData checks it and closes the screen when there is no data.
        tfGameData = (TrueFalses) getIntent().getSerializableExtra("challenge_data");
        // challenge_id goes into the payload now; the other analytics fields are added at send
        // time.
        saveAnswersJsonObject.addProperty("challenge_id", challengeId);
        loaderRlt = findViewById(R.id.loader_rlt);
        loaderRlt.setVisibility(View.INVISIBLE);
        titleTv = findViewById(R.id.title);
        titleTv.setText(challenge.getName());
        Toolbar toolbar = findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.getClass();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow pauses the game instead of leaving; leaving happens through the
        // main menu button on the pause overlay.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseEverything();
            }
        });
        // Falls back to 5 when the extra is missing.
        challengePosition = getIntent().getIntExtra("challenge_position", 5);
        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);
        // A separate instance from blinkAnim, so the listener below only affects the
        // congratulation blink.
        threeBlinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);
        blinkAnim.setStartOffset(0);
        motionCtrlB = Typeface.createFromAsset(getAssets(),
                "fonts/MotionControl-Bold.otf");
        // Three seconds after the blink starts, the congratulation text's animation is cleared,
        // which caps the blink at about three seconds whatever the animation resource's repeat
        // settings are.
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
        pbChallenge = findViewById(R.id.challenge_progress);
        missedTv = findViewById(R.id.center_missed_text);
        missedTv.setTypeface(motionCtrlB);
        missedTv.setVisibility(View.GONE);
        // Question and context texts shrink from 14 dp down to 9 dp in 1 dp steps so long
        // statements fit their boxes.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                (TextView) findViewById(R.id.question_0_text), 9, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                (TextView) findViewById(R.id.question_1_text), 9, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                (TextView) findViewById(R.id.question_0_transition_text), 9, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                (TextView) findViewById(R.id.question_1_transition_text), 9, 14, 1, TypedValue.COMPLEX_UNIT_DIP);

        speedReduceIvBtn = findViewById(R.id.speed_reduce_btn_iv);
        speedIndicatorIv = findViewById(R.id.speed_indicator_iv);
        speedIncreaseIvBtn = findViewById(R.id.speed_increase_btn_iv);
        speedControllerParentRlt = findViewById(R.id.speed_controller_parent_rlt);
        FirebaseCrashlytics.getInstance().setCustomKey("challengeId", challengeId + "");
        challengeStatus = challenge.getStatus();
        // Fixes the points per correct answer at the default for this run.
        scoreIncrementer = DEFAULT_SCORE_INCREMENTER;
        // Must come before the setSpeed calls, because initViews looks up the answer, road and
        // tree views.
        initViews();
        // Starting speeds match speedState 2 (normal); the speed buttons use the same 2/5 pair.
        answers.setSpeed(2);
        road.setSpeed(2);
        roadSideTreeLeft.setSpeed(5);
        roadSideTreeRight.setSpeed(5);
        roadColorRlt = findViewById(R.id.road_color_rlt);
        parentRlt = findViewById(R.id.rlt_parent);
        // randInt is inclusive, so each of the three themes can come up. A theme sets the
        // background, the road color and the car bitmap, and stores its background in colorFrom
        // for the life-loss flash.
        int randomTheme = randInt(1, 3);
        switch (randomTheme) {
            case 1:
                parentRlt.setBackgroundColor(ContextCompat.getColor(this, R.color.tf_crazy_cars_bg_summer));
                roadColorRlt.setBackgroundColor(ContextCompat.getColor(this, R.color.tf_crazy_cars_road_summer));
                car.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car_2));
                colorFrom = ContextCompat.getColor(this, R.color.tf_crazy_cars_bg_summer);
                break;
            case 2:
                parentRlt.setBackgroundColor(ContextCompat.getColor(this, R.color.tf_crazy_cars_bg_winter));
                roadColorRlt.setBackgroundColor(ContextCompat.getColor(this, R.color.tf_crazy_cars_road_winter));
                car.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car));
                colorFrom = ContextCompat.getColor(this, R.color.tf_crazy_cars_bg_winter);
                break;
            case 3:
                parentRlt.setBackgroundColor(ContextCompat.getColor(this, R.color.tf_crazy_cars_bg_autumn));
                roadColorRlt.setBackgroundColor(ContextCompat.getColor(this, R.color.tf_crazy_cars_road_autumn));
                car.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car_3));
                colorFrom = ContextCompat.getColor(this, R.color.tf_crazy_cars_bg_autumn);
                break;

        }
        // Red target of the background flash shown when a life is lost.
        colorTo = ContextCompat.getColor(this, R.color.life_loss_red_color);
        setListeners();
        // The accelerometer listener is registered in onStart and removed in onStop.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Without a network the toast shows and the activity finishes after two seconds; otherwise
        // loading the questions starts the countdown.
        if (!Commons.isNetworkAvailable(getApplicationContext())) {
            networkUnavailable();
        } else {
            setTrueFalseData();
        }
        // setStatusBarColor exists only from API 21, and the system-bar flag must be set for the
        // color to apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ChallengeCrazyCarsActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.car_challenge_main));
        }
        // A click listener makes the view clickable, so taps on the controller background and the
        // indicator are consumed here and do not reach the views behind them.
        speedControllerParentRlt.setOnClickListener(v -> {

        });
        speedIndicatorIv.setOnClickListener(v -> {

        });
        // Slows one level: from normal to slow, or from fast to normal. At slow there is no case,
        // so the tap does nothing.
        speedReduceIvBtn.setOnClickListener(v -> {
            switch (speedState) {
                case 2:

                    answers.setSpeed(1);
                    road.setSpeed(1);
                    roadSideTreeLeft.setSpeed(4);
                    roadSideTreeRight.setSpeed(4);
                    speedState = 1;
                    speedIndicatorIv.setImageResource(R.drawable.speed_slow);
                    break;
                case 3:

                    answers.setSpeed(2);
                    road.setSpeed(2);
                    roadSideTreeLeft.setSpeed(5);
                    roadSideTreeRight.setSpeed(5);
                    speedIndicatorIv.setImageResource(R.drawable.speed_normal);
                    speedState = 2;
                    break;

            }

        });
        // Speeds up one level: from slow to normal, or from normal to fast. At fast there is no
        // case, so the tap does nothing.
        speedIncreaseIvBtn.setOnClickListener(v -> {
            switch (speedState) {
                case 1:

                    answers.setSpeed(2);
                    road.setSpeed(2);
                    roadSideTreeLeft.setSpeed(5);
                    roadSideTreeRight.setSpeed(5);
                    speedIndicatorIv.setImageResource(R.drawable.speed_normal);
                    speedState = 2;
                    break;
                case 2:

                    answers.setSpeed(4);
                    road.setSpeed(4);
                    roadSideTreeLeft.setSpeed(7);
                    roadSideTreeRight.setSpeed(7);
                    speedIndicatorIv.setImageResource(R.drawable.speed_fast);
                    speedState = 3;
                    break;


            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // SENSOR_DELAY_GAME gives a rate suited to steering. Registering here and unregistering in
        // onStop keeps tilt events flowing only while the screen is visible.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onStop() {
        sensorManager.unregisterListener(this);
        super.onStop();
    }

    /**
     * Back never leaves directly; it only shows the pause overlay.
     */
    @Override
    public void onBackPressed() {
        pauseEverything();
        return;
    }

    private void handleBackPressIfChallengeStartedFromNotification() {
        boolean isAppStartedFromNotification = getIntent().getBooleanExtra("is_app_started_from_notification", false);

    }

    @Override
    protected void onPause() {
        // Only question states pause automatically. During the countdown or intro the delayed
        // callbacks keep running, and they check paused themselves.
        if (currentState >= CHALLENGE_PROGRESS_QA1 && currentState <= CHALLENGE_PROGRESS_QA10)
            pauseEverything();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the pause overlay and halts motion so the game stays stopped until the user
        // taps resume.
        if (paused) {
            pauseEverything();
        }

    }

    @Override
    public void finish() {

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records the whole time on this screen, in seconds since onCreate. moduleId and levelId
        // were built from ints, so parseInt reads them back.
        new UserJourneyHelper().addJourney("challenge_started", Integer.parseInt(moduleId),
                Integer.parseInt(levelId), challenge.getId(), (System.currentTimeMillis() - startTime) / 1000, null);
        // Stops the car, the answers and the scrolling views while the activity is torn down.
        stopTimer();
    }

    /**
     * Lets the screen sleep again, marks the game paused, shows only the paused panel on the
     * overlay, and halts the answers, the car's tilt listening and the scrolling backgrounds.
     * Resuming is done by the resume button through setState(currentState).
     */
    private void pauseEverything() {
        enableScreenTimeOut();
        paused = true;
        findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.paused_container).setVisibility(View.VISIBLE);
        findViewById(R.id.replay_container).setVisibility(View.GONE);
        findViewById(R.id.timer_container).setVisibility(View.GONE);
        findViewById(R.id.fail_result_text).setVisibility(View.GONE);
        findViewById(R.id.instructions_container).setVisibility(View.GONE);
        answers.stopMovement();
        car.pauseListening();
        road.stop();
        roadSideTreeLeft.stop();
        roadSideTreeRight.stop();
    }

    /**
     * Loads the questions carried in the intent. A null or empty list shows an error and finishes
     * after 2.5 seconds without starting the countdown.
     */
    private void setTrueFalseData() {

        if (tfGameData == null || tfGameData.getTrueFalseList() == null || tfGameData.getTrueFalseList().isEmpty()) {
            Toast.makeText(this, "Error occured. Contact support.", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();

                }
            }, 2500);
            return;
        }

        questions = tfGameData.getTrueFalseList();
        // Shuffles the list in place, so each run asks the questions in a new order; the state
        // machine then reads them by index.
        Collections.shuffle(questions);

        setState(TIMER_START_STATE);

        if (questions.size() > 0) {
            // The bar has one step per question, and showNextQuestion adds one step per answer.
            pbChallenge.setMax(questions.size());
        }
    }

    /**
     * Steers the car from the accelerometer's x axis, the side-to-side tilt; the y value is read
     * but not passed on. The fixed 0.2 offset is added before the car view gets it, so a reading
     * of -1.5 arrives as -1.3.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float speedX = event.values[0];
        float speedY = event.values[1];
        car.moveCar(speedX + 0.2f);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Car view callback on each move. It checks whether the car touches an answer box, shows a
     * correct or wrong sign beside that side of the road, and only after the sign's one-second
     * animation hands the answer to onAnswerSelected for scoring.
     */
    @Override
    public void onCarMoved(RectF carPosition) {
        // Set when an answer is hit and cleared in afterAnswersFadeOut, so a car that stays inside
        // a box during the fade does not answer twice.
        if (isFadeAnswerAnimationStarted)
            return;
        // RectF.intersect shrinks carPosition to the overlap when it returns true, so the later
        // centerY is the centre of the overlap. The right box is tested only when the left one was
        // missed, and a failed test leaves the rect unchanged.
        if (presentQuestion != null && answers != null &&
                carPosition.intersect(answers.getLeftAnswerBoundary())) {
            isFadeAnswerAnimationStarted = true;
            answers.fadeOutAnswers();
            // The box text is mapped to the stored answer form: a label equal to the true label
            // becomes "t" and anything else becomes "f", compared with the question's lowercased
            // answer. Here this only picks which sign image is shown.
            boolean validAnswer = presentQuestion.getAnswer().toLowerCase()
                    .equals(answers.leftAnswerValue().equalsIgnoreCase(getString(R.string.true_cap_value)) ? "t" : "f");
            animateResultSign(ivLeftRoadSideSign, carPosition.centerY(),
                    validAnswer ? R.drawable.car_challenge_correct_answer_popup_item :
                            R.drawable.car_challenge_wrong_answer_popup_item, new ResultSignAnimAction() {
                        @Override
                        public void afterAnimationEnd() {
                            onAnswerSelected(answers.leftAnswerValue());
                        }
                    });
        } else if (presentQuestion != null && answers != null &&
                carPosition.intersect(answers.getRightAnswerBoundary())) {
            isFadeAnswerAnimationStarted = true;
            answers.fadeOutAnswers();
            boolean validAnswer = presentQuestion.getAnswer().toLowerCase()
                    .equals(answers.rightAnswerValue().equalsIgnoreCase(getString(R.string.true_cap_value)) ? "t" : "f");
            animateResultSign(ivRightRoadSideSign, carPosition.centerY(),
                    validAnswer ? R.drawable.car_challenge_correct_answer_popup_item :
                            R.drawable.car_challenge_wrong_answer_popup_item, new ResultSignAnimAction() {
                        @Override
                        public void afterAnimationEnd() {
                            onAnswerSelected(answers.rightAnswerValue());
                        }
                    });
        }
    }

    @Override
    public void onAnswersMove(RectF leftAnswerPostion, RectF rightAnswerPosition) {

    }

    /**
     * Called by the car view when the intro drive started in INSTRUCTIONS_3_STATE ends; this is
     * the only path into the first question state.
     */
    @Override
    public void afterInitialAnimationEnd() {
        if (paused) {
            // Resuming calls setState(currentState), which starts the first question.
            car.pauseListening();
            currentState = CHALLENGE_PROGRESS_QA1;
            return;
        }
        setState(CHALLENGE_PROGRESS_QA1);
    }

    @Override
    public void onAnswersMissed(RectF leftAnswerPosition, RectF rightAnswerPosition) {
        // Short 100 ms buzz for a missed pair of answers, shorter than the 200 ms buzz for a wrong
        // one.
        Vibrator vibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        vibrator.getClass();
        vibrator.vibrate(100);
        // Warning signs rise on both sides, but only the right one carries a follow-up, so
        // onAnswerMissAction runs once per miss.
        animateResultSign(ivLeftRoadSideSign, leftAnswerPosition.centerY(), R.drawable.car_challenge_warning_icon, null);
        animateResultSign(ivRightRoadSideSign, rightAnswerPosition.centerY(), R.drawable.car_challenge_warning_icon, new ResultSignAnimAction() {
            @Override
            public void afterAnimationEnd() {
                onAnswerMissAction();
            }
        });

        // The missed banner hides again after two seconds, independent of the sign animation.
        missedTv.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                missedTv.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Re-enables answer detection in onCarMoved once the old boxes have faded out.
     */
    @Override
    public void afterAnswersFadeOut() {
        isFadeAnswerAnimationStarted = false;
    }

    /**
     * Scores a picked answer. It converts the box label to "t" or "f", measures the seconds since
     * the previous answer, records the answer for analytics and then advances through
     * showNextQuestion.
     */
    private void onAnswerSelected(String answer) {
        boolean correctAnswer;
        String answerForBackend;
        if (answer.equalsIgnoreCase(getString(R.string.true_cap_value)))
            answerForBackend = "t";
        else
            answerForBackend = "f";
        // The timestamp must be read before saveAnswer, which writes timeSpent into the saved
        // entry; answerTime then restarts the clock for the next question.
        timeSpent = (System.currentTimeMillis() - answerTime) / 1000;
        answerTime = System.currentTimeMillis();
        saveAnswer(answerForBackend, ChallengeCrazyCarsActivity.this.presentQuestion);
        // States up to INSTRUCTIONS_3_STATE count every answer as correct. In question states the
        // result is a case-sensitive match of "t" or "f" against the lowercased stored answer.
        correctAnswer = ChallengeCrazyCarsActivity.this.currentState <= INSTRUCTIONS_3_STATE || (ChallengeCrazyCarsActivity.this.presentQuestion != null &&
                ChallengeCrazyCarsActivity.this.presentQuestion.getAnswer().toLowerCase().equals(answerForBackend));
        showNextQuestion(correctAnswer);
    }

    /**
     * Treats a missed pair as a wrong answer. It records the opposite of the correct value, so a
     * question whose answer is "T" gets "f" and saveAnswer stores "0", and then it advances with
     * isCorrect false.
     */
    private void onAnswerMissAction() {
        String answer = presentQuestion != null ? (presentQuestion.getAnswer().toLowerCase().equals("t") ? "f" : "t") : null;
        timeSpent = (System.currentTimeMillis() - answerTime) / 1000;
        answerTime = System.currentTimeMillis();
        saveAnswer(answer, ChallengeCrazyCarsActivity.this.presentQuestion);
        showNextQuestion(false);
    }

    /**
     * Shows a sign image at the given height and animates it for one second. At the end it puts
     * the view back at the Y it had before, runs the optional follow-up and hides the sign.
     */
    private void animateResultSign(final ImageView ivSign, float posY, int imageResourceId, ResultSignAnimAction animAction) {
        ivSign.setVisibility(View.VISIBLE);
        ivSign.setImageResource(imageResourceId);

        // The start position is kept in the view's tag so onAnimationEnd can restore it exactly,
        // ready for the next answer.
        final float originalPosition = ivSign.getY();
        ivSign.setTag(Float.valueOf(originalPosition));
        ivSign.setY(posY);
        ViewCompat.animate(ivSign).translationY(originalPosition).setDuration(1000).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {

            }

            @Override
            public void onAnimationEnd(View view) {
                view.setY((Float) view.getTag());
                view.clearAnimation();
                // The follow-up runs before the sign is hidden, so the scoring in onAnswerSelected
                // or onAnswerMissAction starts while the sign is still on screen.
                if (animAction != null) {
                    animAction.afterAnimationEnd();
                }
                ivSign.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        }).start();
    }

    /**
     * Looks up the game views, hides the score and both result signs, registers this activity for
     * car and answer callbacks, and defers bitmap sizing until layout.
     */
    private void initViews() {
        findViewById(R.id.resume_button).getLayoutParams().width = width / 2;
        findViewById(R.id.main_menu_button).getLayoutParams().width = width / 2;
        ivInstruction = findViewById(R.id.iv_car_instruction);
        car = findViewById(R.id.mcv_car);
        answers = findViewById(R.id.mav_answers);
        ivLeftRoadSideSign = findViewById(R.id.iv_left_side_road_answer_selection);
        ivRightRoadSideSign = findViewById(R.id.iv_right_side_road_answer_selection);
        roadSideTreeLeft = findViewById(R.id.asiv_moving_left_side_trees);
        roadSideTreeRight = findViewById(R.id.asiv_moving_right_side_trees);
        road = findViewById(R.id.asiv_moving_road);
        findViewById(R.id.score_text).setVisibility(View.GONE);
        ivLeftRoadSideSign.setVisibility(View.GONE);
        ivRightRoadSideSign.setVisibility(View.GONE);
        isFadeAnswerAnimationStarted = false;
        // Without these listeners the car and answer views have no callbacks to reach; onCarMoved
        // and onAnswersMissed drive all scoring.
        car.attachListener(this);
        answers.attachListener(this);
        // Sizes are known only after the first layout pass. Each listener removes itself first, so
        // its resize runs once.
        roadSideTreeRight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //view has been laid out and we can now get it its measures
                roadSideTreeRight.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                roadSideTreeRight.resizeBitmap();
            }
        });
        roadSideTreeLeft.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //view has been laid out and we can now get it its measures
                roadSideTreeLeft.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                roadSideTreeLeft.resizeBitmap();
            }
        });
        road.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //view has been laid out and we can now get it its measures
                road.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                road.resizeBitmap();
            }
        });
        car.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //view has been laid out and we can now get it its measures
                car.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                car.resizeCar();
                // After sizing, the car is parked with stopCarAt(2), the same call stopTimer
                // makes.
                car.stopCarAt(2);
            }
        });
        answers.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //view has been laid out and we can now get it its measures
                answers.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                answers.resizeObjects();
            }
        });

    }

    /**
     * Wires the pause, resume, main menu and replay buttons.
     */
    private void setListeners() {

        findViewById(R.id.pause_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing is refused during the intro drive, whose end callback starts the first
                // question.
                if (currentState == INSTRUCTIONS_3_STATE)
                    return;
                pauseEverything();
            }
        });

        // This button is hidden, so the toolbar arrow, back and leaving the screen are the ways to
        // pause.
        findViewById(R.id.pause_button).setVisibility(View.GONE);

        findViewById(R.id.resume_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming re-enters the current state, except a result state, which has already
                // posted and scheduled its result screen. In a progress state this restarts the
                // car, the answers and the backgrounds.
                if (currentState != SUCCESS_STATE && currentState != FAILURE_STATE && currentState != TIMER_ENDED_STATE)
                    setState(currentState);
                // Only the paused panel is hidden here; the question states hide overlay_container
                // themselves when setState runs.
                findViewById(R.id.paused_container).setVisibility(View.INVISIBLE);
                paused = false;
            }
        });


        // Leaving from the pause menu sends the answers collected so far with completion "exit"
        // and the current score, then closes the screen.
        findViewById(R.id.main_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressIfChallengeStartedFromNotification();
                saveAnswersOnAnalyticsServer("exit", presentScore);
                finish();
            }
        });

        findViewById(R.id.replay_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay returns to the instructions screen and restarts the tilt-instruction
                // slideshow.
                setState(INSTRUCTIONS_1_STATE);
            }
        });
    }

    /**
     * Shows a custom toast with the network error text at 1.2 times its size, marks the state as
     * no connectivity and finishes the activity after two seconds.
     */
    private void networkUnavailable() {
        final String string = getResources().getString(R.string.network_error_for_save_challenge);
        SpannableStringBuilder biggerText = new SpannableStringBuilder(string);
        biggerText.setSpan(new RelativeSizeSpan(1.2f), 0, string.length(), 0);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, null);
        toast.setView(layout);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(biggerText);
        toast.show();
        currentState = NO_INTERNET_CONNECTIVITY;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Appends one analytics entry for a question: its id, plus an answers array holding a single
     * object with "1" for correct or "0" for wrong and the seconds spent. The comparison ignores
     * case, so "t" matches "T". Nothing is sent here; saveAnswersOnAnalyticsServer sends the whole
     * array later.
     */
    private void saveAnswer(Object answer, TrueFalse trueFalse) {
        Log.d(TAG, " Answer is : " + (answer.toString().equalsIgnoreCase(trueFalse.getAnswer()) ? "correct" : "incorrect"));

        int questionId = trueFalse.getStatementId();
        String correctnessOfAnswer = answer.toString().equalsIgnoreCase(trueFalse.getAnswer()) ? "1" : "0";

        JsonObject questionObject = new JsonObject();
        questionObject.addProperty("question_id", questionId);
        JsonArray answerArray = new JsonArray();

        JsonObject answerObject = new JsonObject();
        answerObject.addProperty("answer", correctnessOfAnswer);
        answerObject.addProperty("timespent", timeSpent);
        answerArray.add(answerObject);
        questionObject.add("answers", answerArray);
        questionsArray.add(questionObject);

    }

    /**
     * Advances the game after an answer. In question states it adds points or takes a life, loads
     * the next question by index, and then ends the run, finishes the question list, or shuffles
     * new answer boxes and moves to the next state.
     */
    private void showNextQuestion(boolean isCorrect) {
        if (isAnimationRunning) {
            return;
        }
        // One step per answer; stopTimer resets the bar to 0.
        pbChallenge.setProgress(pbChallenge.getProgress() + 1);

        // Scoring applies only in question states; earlier states just advance.
        if (currentState >= CHALLENGE_PROGRESS_QA1) {
            if (isCorrect) {
                // Each correct answer adds scoreIncrementer, 12 points by default.
                presentScore = presentScore + scoreIncrementer;
                correctAnsweredQuestionsCount++;
            } else {
                wrongAnswersCount++;
                Vibrator vibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
                vibrator.getClass();
                vibrator.vibrate(200);
                // The third wrong answer leaves one life. The label turns red and, unlike the
                // earlier losses, it is not reset; after the zoom the hearts blink.
                if (wrongAnswersCount == 3) {

                    txtLives.setText(totalLives - wrongAnswersCount + " x ");
                    Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);


                    ImageView imageView = findViewById(R.id.score_heart_1);
                    imageView.setImageResource(R.drawable.lives_heart_red);
                    txtLives.setTextColor(ContextCompat.getColor(this, R.color.life_loss_red_color));
                    flashBackgroundColor(false);
                    zoomIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation zoomIn = AnimationUtils.loadAnimation(ChallengeCrazyCarsActivity.this, R.anim.blink);

                            findViewById(R.id.score_hearts).setAnimation(zoomIn);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    findViewById(R.id.score_hearts).setAnimation(zoomIn);
                } else {
                    // The first and second wrong answers show 3 or 2 lives in red and flash the
                    // background, then return to white and the theme color after two seconds. At
                    // the fourth wrong answer the difference is 0, so nothing is shown before
                    // failure.
                    if ((totalLives - wrongAnswersCount) > 0) {
                        txtLives.setText(totalLives - wrongAnswersCount + " x ");
                        ImageView imageView = findViewById(R.id.score_heart_1);
                        imageView.setImageResource(R.drawable.lives_heart_red);
                        txtLives.setTextColor(ContextCompat.getColor(this, R.color.life_loss_red_color));
                        flashBackgroundColor(false);
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txtLives.setTextColor(ContextCompat.getColor(ChallengeCrazyCarsActivity.this, R.color.white));
                                ImageView imageView = findViewById(R.id.score_heart_1);
                                imageView.setImageResource(R.drawable.lives_heart);
                                flashBackgroundColor(true);
                            }
                        }, 2000);
                        Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
                        txtLives.startAnimation(zoomIn);
                    }
                }
            }

            ((TextView) findViewById(R.id.score_text)).setText(getString(R.string.score) + " " + presentScore);
            // the question for the following state: state 601 already shows the first one
            TrueFalse questionModel = (currentState - CHALLENGE_PROGRESS_QA1 + 1) < questions.size() ?
                    questions.get(currentState - CHALLENGE_PROGRESS_QA1 + 1) : null;
            presentQuestion = questionModel;
            ((TextView) findViewById(R.id.question_0_text)).setText(presentQuestion != null ? presentQuestion.getStatement() : "");
            ((TextView) findViewById(R.id.question_0_transition_text)).setText(presentQuestion != null
                    && presentQuestion.getContext() != null ?
                    presentQuestion.getContext() : "");
        }
        // Four wrong or missed answers end the run at once even with questions left; otherwise
        // running past the last question hands over to the pass-mark check.
        if (wrongAnswersCount == 4) {
            setState(FAILURE_STATE);
        } else if (currentState >= CHALLENGE_PROGRESS_QA1 && presentQuestion == null) {
            setState(QUESTIONS_FINISHED_STATE);
        } else {
            // Randomly puts True or False first so the correct side changes between questions.
            boolean isTrueFirstThenFalse = new Random().nextBoolean();
            String firstAnswer;
            if (isTrueFirstThenFalse)
                firstAnswer = getString(R.string.true_cap_value);
            else
                firstAnswer = getString(R.string.false_cap_value);
            String secondAnswer;
            if (firstAnswer.equals(getString(R.string.true_cap_value)))
                secondAnswer = getString(R.string.false_cap_value);
            else
                secondAnswer = getString(R.string.true_cap_value);
            // The new pair is placed, randomized and moved up out of view before nextState
            // restarts the movement in the following question state.
            answers.setNewAnswer(firstAnswer, secondAnswer);
            answers.randomizeAnswers();
            answers.moveUpAndHideAnswers();
            nextState();
        }

    }

    /**
     * Keeps the display on during play; pauseEverything clears the flag.
     */
    private void blockScreenTimeOut() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void enableScreenTimeOut() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Moving one state up is how the game goes to the next question, since question states are
     * consecutive.
     */
    private void nextState() {
        setState(currentState + 1);
    }

    /**
     * Whole seconds since the countdown began, e.g. 45,300 ms gives 45. It also overwrites
     * timeCounter.
     */
    private int elapsedRunSeconds() {
        timeCounter = (int) ((System.currentTimeMillis() - runStartTime) / 1000);
        return timeCounter;
    }

    /**
     * Runs the entry work for a state and then stores it in currentState. Branches that call
     * setState again return early so the nested result state is the one kept.
     */
    private void setState(int state) {
        switch (state) {
            // Instructions screen: stops all motion, shows the instructions and enables the start
            // button once questions are loaded, or shows the loading text with the button
            // disabled.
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
                if (questions != null && questions.size() > 0) {
                    findViewById(R.id.bottom_result_button).setEnabled(true);
                    ((TextView) findViewById(R.id.result_text)).setTypeface(motionCtrlB);
                    ((TextView) findViewById(R.id.result_text)).setTextColor(ContextCompat.getColor(this, R.color.black));
                    ((TextView) findViewById(R.id.result_text)).setText(R.string.start_challenge);
                } else {
                    ((TextView) findViewById(R.id.result_text)).setTypeface(motionCtrlB);
                    ((TextView) findViewById(R.id.result_text)).setTextColor(ContextCompat.getColor(this, R.color.black));
                    ((TextView) findViewById(R.id.result_text)).setText(R.string.loading);
                    findViewById(R.id.bottom_result_button).setEnabled(false);
                }
                startInstructions();
                break;
            // Enables the start button with the start text once instructions have been shown.
            case INSTRUCTIONS_2_STATE:
                findViewById(R.id.bottom_result_button).setEnabled(true);
                ((TextView) findViewById(R.id.result_text)).setTypeface(motionCtrlB);
                ((TextView) findViewById(R.id.result_text)).setTextColor(ContextCompat.getColor(this, R.color.black));
                ((TextView) findViewById(R.id.result_text)).setText(R.string.start_challenge);
                break;

            // Intro drive: clears the question and score texts, starts the road and trees, hides
            // the answers above the screen and runs the car's opening animation, whose end calls
            // afterInitialAnimationEnd.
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
                roadSideTreeLeft.start();
                roadSideTreeRight.start();
                answers.moveUpAndHideAnswers();
                answers.invalidate();
                car.startInitialAnimation();
                break;

            // Countdown: resets lives to 4, the score and the counters, stops motion, shows the
            // score and question panels over the overlay, and starts one-second timers for the
            // intro and for the timer and heart zoom.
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
                timeCounter = -1;
                // Start point for elapsedRunSeconds, which the result states report.
                runStartTime = System.currentTimeMillis();

                CountDownTimer oneSecondTimer = new CountDownTimer(1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        timeCounter++;
                    }

                    // After one second the intro starts, unless the game is paused, in which case
                    // only the state is recorded for resume.
                    public void onFinish() {
                        if (paused) {
                            // Resuming calls setState(currentState), which starts the intro.
                            currentState = INSTRUCTIONS_3_STATE;
                            return;
                        }
                        setState(INSTRUCTIONS_3_STATE);
                    }
                };
                oneSecondTimer.start();

                final Handler handler = new Handler();
                // After one second the timer badge zooms and starts the heart zoom with it;
                // attemptCount counts these starts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation zoomIn = AnimationUtils.loadAnimation(ChallengeCrazyCarsActivity.this, R.anim.zoom_in);
                        zoomIn.setInterpolator(new AccelerateInterpolator());
                        zoomIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                Animation zoomInAnimationForHeart = AnimationUtils.loadAnimation(ChallengeCrazyCarsActivity.this, R.anim.zoom_in);
                                zoomInAnimationForHeart.setInterpolator(new AccelerateInterpolator());


                                findViewById(R.id.score_hearts).startAnimation(zoomInAnimationForHeart);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        attemptCount++;
                        findViewById(R.id.challenge_timer).startAnimation(zoomIn);
                    }
                }, 1000);
                break;
            case CHALLENGE_PROGRESS_QA1:
                // Without a network the first question is not shown and the activity closes.
                if (!Commons.isNetworkAvailable(getApplicationContext())) {
                    networkUnavailable();
                    return;
                }
                findViewById(R.id.overlay_container).setBackgroundResource(R.color.master_o_separator_challenge_overlay);
                if (questions != null) {
                    // The first question is always index 0 of the shuffled list; the fixed
                    // True/False order below applies only to this question.
                    presentQuestion = questions.get(0);
                } else {
                    networkUnavailable();
                    return;
                }
                ((TextView) findViewById(R.id.question_0_text)).setText(presentQuestion.getStatement());
                ((TextView) findViewById(R.id.score_text)).setText(getString(R.string.score) + ": " + presentScore);
                ((TextView) findViewById(R.id.question_0_transition_text)).setText(presentQuestion.getContext() != null && !presentQuestion.getContext().isEmpty() ? presentQuestion.getContext() : "");
                answers.setNewAnswer(getString(R.string.true_cap_value), getString(R.string.false_cap_value));
            // The first question state has no break, so it shares this movement start with every
            // later question state.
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
                // Entered for each question: keeps the screen on, hides the overlays and starts
                // the car, the answers and the scrolling backgrounds.
                blockScreenTimeOut();
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);

                car.startMovement();
                answers.startMovement();
                road.start();
                roadSideTreeLeft.start();
                roadSideTreeRight.start();
                break;
            // Stops play and picks the result: at least 7 correct gives success, e.g. 7 of 10
            // passes and 6 fails. The return skips the final assignment so currentState keeps the
            // result state.
            case QUESTIONS_FINISHED_STATE:
                answers.stopMovement();
                answers.moveUpAndHideAnswers();
                stopTimer();
                if (correctAnsweredQuestionsCount >= 7) {
                    setState(SUCCESS_STATE);
                } else {
                    setState(FAILURE_STATE);
                }
                return;

            // Reports the run time, hides result views, sends answers with completion "lifelose"
            // and opens the win/lose screen without a score after two seconds.
            case TIMER_ENDED_STATE:
                stopTimer();
                Commons.postTimeSpentOnChallengeWithReason(
                        getApplicationContext(), moduleId, levelId, "" + challengeId, "" + elapsedRunSeconds(), "0", "T");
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


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ChallengeHelper(ChallengeCrazyCarsActivity.this, userEmail, challenge, mModule,
                                levelId, moduleId, false, true,0).startChallengeWinLoseActivity();
                        finish();
                    }
                }, 2000);
                break;
            // Halts all motion and tilt listening, reports the run time, hides result views and
            // sends the answers with completion "lifelose". After two seconds it opens the
            // win/lose screen with a score of 0 and closes this one.
            case FAILURE_STATE:
                answers.stopMovement();
                answers.moveUpAndHideAnswers();
                car.pauseListening();
                road.stop();
                roadSideTreeLeft.stop();
                roadSideTreeRight.stop();
                Commons.postTimeSpentOnChallengeWithReason(
                        getApplicationContext(), moduleId, levelId, "" + challengeId, "" + elapsedRunSeconds(), "0", "0");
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ChallengeHelper(ChallengeCrazyCarsActivity.this, userEmail, challenge, mModule,
                                levelId, moduleId, false, true,0).startChallengeWinLoseActivity();
                        finish();
                    }
                }, 2000);
                // Stored after the delayed launch has been posted, while the activity is still
                // open.
                attemptStatus = getString(R.string.challenge_lost);
                break;
            // Pass path: the score is posted, the run time is reported with "1", the answers go
            // out with completion "success", and after two seconds the win/lose screen opens with
            // presentScore.
            case SUCCESS_STATE:
                completeStatus = getString(R.string.yes);
                attemptStatus = getString(R.string.success);
                ((TextView) findViewById(R.id.result_text)).setTypeface(motionCtrlB);
                ((TextView) findViewById(R.id.result_text)).setTextColor(ContextCompat.getColor(this, R.color.black));
                ((TextView) findViewById(R.id.result_text)).setText(R.string.loading);
                findViewById(R.id.bottom_result_button).setEnabled(false);
                findViewById(R.id.bottom_result_button).setClickable(false);
                indicatorVisible = true;

                // Without a network the button is re-enabled and the score is not posted;
                // networkUnavailable closes the screen after two seconds.
                if (!Commons.isNetworkAvailable(getApplicationContext())) {
                    networkUnavailable();
                    indicatorVisible = false;
                    findViewById(R.id.bottom_result_button).setEnabled(true);
                    findViewById(R.id.bottom_result_button).setClickable(true);
                    break;
                }

                updateUserScoreAtApi(moduleId, levelId, String.valueOf(challengeId), String.valueOf(presentScore));
                Commons.postTimeSpentOnChallengeWithReason(
                        getApplicationContext(), moduleId, levelId, "" + challengeId, "" + elapsedRunSeconds(), "1", "N");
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ChallengeHelper(ChallengeCrazyCarsActivity.this, userEmail, challenge, mModule,
                                levelId, moduleId, false, false,
                                presentScore).startChallengeWinLoseActivity();
                        finish();
                    }
                }, 2000);
                break;
        }

        if (state - CHALLENGE_PROGRESS_QA1 >= 0 && questions != null) {
            questions.size();
        }
        // Stored after the branch runs, so code inside a branch still sees the previous state in
        // currentState.
        currentState = state;
    }

    /**
     * Every second, starting at once, swaps the instruction image through center, right, center
     * and left, chosen by counter mod 4. The Timer runs on its own thread, so the image change is
     * posted to the UI thread.
     */
    private void startInstructions() {
        instructionImageChangeCounter = 0;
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
        }, 0, 1000L);
    }

    private void startCountAnimation(int presentScore) {
        findViewById(R.id.total_score_text).setVisibility(View.VISIBLE);
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(0, presentScore);
        animator.setDuration(5000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                startCongratulationAnimation();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                TextView textView = (TextView) findViewById(R.id.total_score_text);
                textView.setText(getString(R.string.score) + ": " + animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void startCongratulationAnimation() {
        View congratulationTxt = findViewById(R.id.txt_congratulation);
        congratulationTxt.setVisibility(View.VISIBLE);
        congratulationTxt.startAnimation(threeBlinkAnim);
    }

    /**
     * Stops all motion, parks the car with stopCarAt(2), sets cancelTask and clears the progress
     * bar, so a new countdown starts with an empty bar.
     */
    private void stopTimer() {
        cancelTask = true;

        car.stopCarAt(2);
        answers.stopMovement();
        road.stop();
        roadSideTreeLeft.stop();
        roadSideTreeRight.stop();
        pbChallenge.setProgress(0);
    }

    /**
     * Posts the final score once a token is available from OAuthManager, sending the email, the
     * ids, the score as a string and flag "N". A "Saved" result is only logged; a failed call
     * shows a toast and reports to Crashlytics.
     */
    public void updateUserScoreAtApi(final String moduleId, final String levelId, final String challengeId, final String score) {
        Log.d(TAG, moduleId + levelId + challengeId + score + "n");
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request service = retrofit.create(Request.class);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Email", userEmail);
                jsonObject.addProperty("module_id", moduleId);
                jsonObject.addProperty("level_id", levelId);
                jsonObject.addProperty("Chalenge_id", String.valueOf(challengeId));
                jsonObject.addProperty("score", String.valueOf(score));
                jsonObject.addProperty("flag", "N");
                Call<SaveDataResponse> call = service.postUserScore(jsonObject);

                call.enqueue(new Callback<SaveDataResponse>() {

                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                        SaveDataResponse data = response.body();
                        if (data != null && data.getResult().equalsIgnoreCase("Saved")) {
                            Log.d(TAG, "aaaaaaaaandd we have a touchdown!");
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {
                        Toast.makeText(ChallengeCrazyCarsActivity.this, "Something went wrong while connecting to the server", Toast.LENGTH_SHORT).show();
                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("CC UpdateUserScore data call failed for: " + userEmail + " : " + challengeId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                try {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("2CC UpdateUserScore data call failed for: " + userEmail + " : " + challengeId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        OAuthManager oauthManager = new OAuthManager(ChallengeCrazyCarsActivity.this, listener);
        oauthManager.makeSecureRequest();
    }

    private class CustomTimerTask extends TimerTask {


        public CustomTimerTask() {

            cancelTask = false;
            paused = false;
            presentScore = 0;
            correctAnsweredQuestionsCount = 0;
            wrongAnswersCount = 0;
            timeCounter = -3;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (paused || cancelTask)
                        return;

                    if (timeCounter < 0) {
                        String time = (-timeCounter) + "";
                        ((TextView) findViewById(R.id.timer_text)).setText(time);
                        findViewById(R.id.timer_text).invalidate();
                    }
                    if (timeCounter == 0) {
                        setState(CHALLENGE_PROGRESS_QA1);
                    }
                    timeCounter++;

                }
            });
        }
    }

    /**
     * Follow-up run by animateResultSign after the sign returns to its place; a null action means
     * the sign only animates.
     */
    interface ResultSignAnimAction {
        void afterAnimationEnd();
    }

    /**
     * Returns a number in [min, max], both ends included; randInt(1, 3) computes nextInt(3) + 1,
     * giving 1, 2 or 3.
     */
    private int randInt(int min, int max) {
        Random rand = new Random();
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * Animates the parent background over 500 ms from the theme color to red, or from red back to
     * the theme color when reverse is true, blending the colors with ArgbEvaluator.
     */
    private void flashBackgroundColor(boolean reverse) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        if (!reverse) {
            colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        } else {
            colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorTo, colorFrom);
        }

        colorAnimation.setDuration(500); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                parentRlt.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    /**
     * Sends the collected answers once OAuthAnalyticsManager supplies a token. completion ("exit",
     * "lifelose" or "success") and the score are written into the shared payload only at that
     * point, together with the whole questionsArray. Failures are only reported to Crashlytics.
     */
    private void saveAnswersOnAnalyticsServer(String completion, int score) {
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request service = retrofit.create(Request.class);

                saveAnswersJsonObject.addProperty("completion", completion);
                saveAnswersJsonObject.addProperty("score", score);
                saveAnswersJsonObject.add("questions", questionsArray);
                retrofit2.Call<SaveAnalyticsResponse> call = service.postAnalyticsAnswers(saveAnswersJsonObject);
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
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("CC Analytics data call failed for: " + userEmail + " : " + challengeId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                try {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("2CC Analytics data call failed for: " + userEmail + " : " + challengeId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        OAuthAnalyticsManager oauthManager = new OAuthAnalyticsManager(ChallengeCrazyCarsActivity.this, listener);
        oauthManager.makeSecureRequest();
    }
}
