/*
 * Runs a timed quiz shooter: an enemy ship carries one answer option at a time for the current
 * question, the player tilts the device to steer a shooter and taps to fire rays, and bombs fall
 * in four lanes. onCreate reads the question set from the intent, and setGameData shuffles and
 * trims it before startGetReady brings in the first ship and question. Each option ends when a ray
 * hits the ship or when its countdown runs out; both paths score the choice, record it as JSON and
 * schedule the next option or question through handlers. Shared fields hold bounds, bombs, rays,
 * lives, score and pause state, and pauseEverything, the resume button and the stored pausedStep
 * stop and restart timers and animators together. When the questions run out or lives reach zero
 * the run ends, answers go to the analytics service, the score service is called on a win, and the
 * win/lose screen opens.
 */
package telvelor.mastero.challenges;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import telvelor.mastero.R;
import telvelor.mastero.gameobjects.stararcadia.CollisionBound;
import telvelor.mastero.gameobjects.stararcadia.EnemyBomb;
import telvelor.mastero.gameobjects.stararcadia.EnemyShip;
import telvelor.mastero.gameobjects.stararcadia.ShooterRay;
import telvelor.mastero.helpers.ChallengeHelper;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Gameplay state is changed from main-thread callbacks: the java.util.Timer for bombs posts its
 * work through bombTimerHandler, and other delays use Handler.postDelayed.
 */
public class ChallengeStarArcadiaActivity extends AppCompatActivity {

    /**
     * ==========
     * Constants
     * ==========
     */

    private final String TAG = ChallengeStarArcadiaActivity.class.getSimpleName();

    //Logging Tags
    private final String TAG_RAY = "ShootRay";
    private final String TAG_SHOOTER = "Shooter";
    private final String TAG_BOMB = "Bomb";
    private final String TAG_ENEMYSHIP = "EnemyShip";
    private final String TAG_GAMETIMER = "StarTimer";
    private final String TAG_OPTIONTIMER = "OptionTimer";
    private final String TAG_SCORE = "StarScore";
    private final String TAG_QUESTIONS = "Questions";

    /**
     * Animation kinds passed to showCollisionAnimation, each selecting one Lottie asset;
     * ANIMATION_EXPLOSION serves both a bomb reaching the ground and a shot that scores.
     */
    private final int ANIMATION_WRONG = 1;
    private final int ANIMATION_MISSED = 2;
    private final int ANIMATION_CORRECT = 3;
    private final int ANIMATION_EXPLOSION = 0;

    /**
     * Points added per scored option decision: a wrong option shot, or the correct option left to
     * run out its time. Shooting a bomb adds none.
     */
    private final int SCORE_PER_BOMB = 5;
    /**
     * Pixels the shooter moves per unit of rounded x-axis acceleration on each sensor event; a
     * reading rounded to 2 moves it 6 px.
     */
    private final float SHOOTER_FLUENCY_MULTIPLIER = 3F;
    private final int RAY_SPEED_MULTIPLIER = 6;
    /**
     * Seconds a bomb takes to fall; bringBomb multiplies it by 1000, giving 14000 ms.
     */
    private final int BOMB_SPEED_MULTIPLIER = 14;
    /**
     * Bombs dropped per bomb-timer run; each tick counts bombCount up, and the fifth tick after a
     * reset cancels the timer.
     */
    private final int BOMB_PER_QUESTION_COUNT = 4;
    private final int BOMB_EXPLOSION_SIZE = 300;
    /**
     * Milliseconds an option stays up before its countdown finishes on its own.
     */
    private final int PER_OPTION_TIME = 7000;
    /**
     * Seconds shown on timerTv when an option's countdown starts; each tick lowers it by one, and
     * its value at pause time is what resume restarts the countdown with.
     */
    private final int PER_OPTION_TIME_INDICATOR = 8;

    /**
     * =======
     * Fields
     * =======
     */

    private SharedPreferences sharedPreferences;

    private ProgressBar progressBar;
    private Toolbar toolbar;
    private RelativeLayout rootRlt, getReadyRlt, currentEnemyShipRlt, loaderRlt;
    private RelativeLayout parentShooterArenaRlt, parentExplosionArenaRlt, parentShooterRlt;
    private RelativeLayout bombLane1Rlt, bombLane2Rlt, bombLane3Rlt, bombLane4Rlt, enemyShipLaneRlt;
    private TextView questionTv, timerTv, livesTv, getReadyCounterTv, resumeTv, challengeListTv;
    private TextView optionTv;
    private LinearLayout parentGameplayLlt, pausedContainerLlt,questionCtrLlt;
    private LinearLayout parentSpaceRlt;
    private LinearLayout shootListenerLlt;
    private ImageView scoreHeartsIv;
    private ImageView shooterIv;
    private Runnable runnable;
    private Runnable runnable2;
    private Handler handler;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    /**
     * Screen size in pixels: the width bounds the shooter's horizontal travel and the height sets
     * how far each ray's animation runs.
     */
    private int displayWidth, displayHeight;
    private Typeface motionCtrlB;
    private Animation bounceAnimation;

    private int levelId;
    private int challengeId;
    private Challenge mChallenge;
    private Module mModule;
    private Scqs scqGameData;
    private int numberOfQuestions;
    /**
     * Questions for this run, at most six, as a subList view of the list inside scqGameData.
     */
    private List<Scq> questionsList;
    private String userEmail;

    private int getReadyCount = 4;
    /**
     * Questions finished, used as progress: the bar shows index*100 out of numberOfQuestions*100.
     */
    private int currentQuestionIndex = 0;
    private boolean isShooterMovementDisabled = false;
    /**
     * Last known shooter position; both zero means not yet read, and the first sensor event copies
     * it from shooterIv. Each new ray starts from it.
     */
    private float shooterxPos = 0;
    private float shooteryPos = 0;
    private EnemyShip enemyShip;
    /**
     * Live bounds of bombs and rays, matched to their views through a random id stored in the view
     * tag. Entries join on the object's first animation update and leave when its fall or flight
     * ends.
     */
    private ArrayList<CollisionBound> bombBoundsList = new ArrayList<>();
    private ArrayList<CollisionBound> rayBoundsList = new ArrayList<>();
    /**
     * Screen rectangle of the option text on the landed ship; a ray hitting it decides the option.
     * It is measured once per landing.
     */
    private CollisionBound enemyShipBound;
    /**
     * Screen rectangle of the 500x100 strip across the top of the ship; rays that reach it are
     * removed without deciding anything.
     */
    private CollisionBound dummyEnemyShipBound;
    /**
     * Bombs that have had their first animation update; pause, resume and teardown walk this list
     * to reach their animators.
     */
    private ArrayList<EnemyBomb> bombsOnScreen = new ArrayList<>();
    private ArrayList<ShooterRay> currentRaysOnScreen = new ArrayList<>();
    private Scq currentQuestion;
    private ScQoption currentOption;
    /**
     * Slide-in animators: objectAnimator2 for a freshly built ship, objectAnimator for an existing
     * ship sliding in again. The end-of-game steps stop both.
     */
    private ObjectAnimator objectAnimator, objectAnimator2;
    /**
     * Created while the activity is built, so it posts to the main thread; the bomb TimerTask runs
     * on the Timer's own thread and uses it to touch views.
     */
    private Handler bombTimerHandler = new Handler();
    private CountDownTimer optionChangeCountDownTimer;
    private Timer bombTimer;
    private TimerTask bombTimerTask;
    /**
     * Guards startOptionChangeCountDownTimer: true from a start until
     * cancelOptionChangeCountDownTimer; a countdown finishing on its own does not clear it.
     */
    private boolean isTimerRunning = false;
    /**
     * Seconds left shown for the current option; reset to PER_OPTION_TIME_INDICATOR before each
     * countdown, so the starting 20 is replaced before the first one.
     */
    private int timerIndicator = 20;
    /**
     * timerIndicator copied at pause, in seconds; paused at 5, the countdown restarts with 5000
     * ms.
     */
    private long pausedGameTime = 0;
    /**
     * The step after an option's end (next option or next question) when it fell due while the
     * game was paused. The resume button runs it; after an exit it never runs.
     */
    private Runnable pausedStep;
    /**
     * Bomb ticks for the current question; setNewQuestion resets it to 0 and a resume keeps it, so
     * a question gets at most four bombs across pauses.
     */
    private int bombCount = 0;
    /**
     * Lives left; starts at 4, and the run ends when deductAndCheckLives brings it to 0.
     */
    private int lifeCount = 4;
    private boolean gameOver = false;
    /**
     * Set once lives drop to one; from then the background stays in its lost-life state and the
     * end transitions use their perma variants.
     */
    private boolean permaBg = false;
    /**
     * True from a ship's landing until the next call to bringEnemyShipIn; pause requests outside
     * that window are ignored.
     */
    private boolean pausable;
    /**
     * Raised by SCORE_PER_BOMB on each scored option; passed to the win screen and both uploads.
     */
    private int score = 0;
    private boolean paused = false; //not paused initially
    /**
     * Questions already shown; getUnansweredQuestion picks the first entry of questionsList not in
     * it, so questions run in list order.
     */
    private ArrayList<Scq> presentedScqs = new ArrayList<>();
    private ArrayList<Scq> answeredScqs = new ArrayList<>();
    /**
     * Shuffled copy of the current question's options, giving the order in which the ship shows
     * them.
     */
    private ArrayList<ScQoption> currentOptions = new ArrayList<>();
    /**
     * Options already shown for the current question; cleared by setNewQuestion, and its size
     * decides when a ship hit moves on to the next question.
     */
    private ArrayList<ScQoption> presentedOptions = new ArrayList<>();
    /**
     * Options decided by a ship hit in the current question, whatever the result; cleared per
     * question.
     */
    private ArrayList<ScQoption> correctOptionsAnswered = new ArrayList<>();
    /**
     * Remaining lanes for this bomb run as letters A to D; bringBomb takes and removes the first
     * one.
     */
    private ArrayList<String> laneSequence = new ArrayList<>();
    /**
     * Time the current ship landed; each answer's timespent is whole seconds since then, so 6480
     * ms gives 6.
     */
    private long answerTime;

    /**
     * Record of the current question: question_id plus the answers array. It is appended to
     * questionsArray when setNewQuestion runs next, so a question joins the upload only once
     * finished.
     */
    private JsonObject questionObject;
    private JsonArray answersArray;
    private JsonArray questionsArray;
    /**
     * Analytics upload body: challenge_id is set in onCreate, and completion, score and questions
     * are filled just before sending.
     */
    private JsonObject saveAnswersJsonObject = new JsonObject();
    /**
     * "1" for a correct decision on an option, "0" otherwise; copied into each answer record.
     */
    private String answerBit = "0";


    /**
     * =======================
     * Lifecycle methods
     * =======================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_star_arcadia);

        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        // Filled by setNewQuestion with one object per finished question;
        // saveAnswersOnAnalyticsServer sends nothing while it is empty.
        questionsArray = new JsonArray();

        //Init views
        initViews();

        //Get screen size
        Display display = getWindowManager().getDefaultDisplay();
        // Width and height in pixels of the default display, used for the shooter's limits and ray
        // travel.
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();

        //Accelerometer Manager
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The accelerometer drives the shooter; its listener is registered in onResume and removed
        // in onPause.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        //Get user email
        sharedPreferences = getSharedPreferences("application_settings", MODE_PRIVATE);
        // Falls back to a single space when no email is stored; the value goes into score uploads
        // and error reports.
        userEmail = sharedPreferences.getString("email", " ");

        //Get basic data
        mModule = (Module)getIntent().getSerializableExtra("mModule");
        mChallenge = (Challenge)getIntent().getSerializableExtra("challenge");
        // Both ids default to 1 when the intent lacks them.
        levelId = getIntent().getIntExtra("levelID", 1);
        challengeId = getIntent().getIntExtra("challengeID", 1);

        //Get SCQ data
        scqGameData = (Scqs) getIntent().getSerializableExtra("challenge_data");
        // challenge_id is set once here; the other analytics fields are added when the upload is
        // made.
        saveAnswersJsonObject.addProperty("challenge_id", challengeId);

        //Set title of activity
        ((TextView) findViewById(R.id.title)).setText(mChallenge.getName());

        //Set game data by going through SCQ response
        setGameData();
    }


    @Override
    protected void onResume() {
        // SENSOR_DELAY_GAME gives frequent readings, so tilt moves the shooter in small steps;
        // pairing with onPause keeps the sensor off while the activity is not in front.
        mSensorManager.registerListener(sensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the screen always stops the accelerometer; the try keeps a failure here from
        // skipping the teardown below.
        try{
            mSensorManager.unregisterListener(sensorEventListener);
        }catch (Exception e){
            e.printStackTrace();
        }
        // While an option is live the game pauses and can be resumed later; otherwise (ship still
        // sliding in, or before the first landing) the run is torn down and the activity finishes.
        if (pausable) {
            Log.e("Inside onPause", "Pausable");

            pauseEverything();
        } else {
            Log.e("Inside onPause", "Non pausable");

        /*
        1. Cancel all the timers
        2. Remove listeners from all the animations
        3. End all the animations
        4. Cancel all the animations
        5. End the current activity
         */
            if (bombTimer != null) {
                bombTimer.cancel();
            }

            if (optionChangeCountDownTimer != null) {
                optionChangeCountDownTimer.cancel();
            }

            // Listeners come off before cancel, because cancel delivers the end callback, which
            // for a bomb would cost a life during teardown.
            for (ShooterRay ray : currentRaysOnScreen) {
                ray.getTravelAnimator().removeAllListeners();
                ray.getTravelAnimator().cancel();
            }

            for (EnemyBomb enemyBomb : bombsOnScreen) {
                enemyBomb.getTravelAnimator().removeAllListeners();
                enemyBomb.getTravelAnimator().cancel();
            }

            // end() would run the landing callback if listeners were still attached, so they are
            // removed first; the try covers an animator that was never created.
            try {
                objectAnimator.removeAllListeners();
                objectAnimator.end();
                objectAnimator.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                objectAnimator2.removeAllListeners();
                objectAnimator2.end();
                objectAnimator2.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            finish();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the pause overlay, whose go-back button exits;
        // outside an option's live time it does nothing.
        pauseEverything();
    }




    /**
     * ========================
     * Initialization
     * ========================
     */
    private void initViews() {
        getReadyRlt = findViewById(R.id.get_ready_rlt);
        getReadyCounterTv = findViewById(R.id.get_ready_counter_tv);
        // The get-ready panel stays up until startGetReady hides it.
        getReadyRlt.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.challenge_progress);

        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");

        parentShooterArenaRlt = findViewById(R.id.shooter_arena_rlt);
        parentShooterRlt = findViewById(R.id.shooter_rlt);
        parentSpaceRlt = findViewById(R.id.space_llt);
        parentExplosionArenaRlt = findViewById(R.id.explosion_arena_rlt);

        loaderRlt = findViewById(R.id.loader_rlt);
        loaderRlt.setVisibility(View.GONE);

        rootRlt = findViewById(R.id.root_rlt);
        // The root background is a TransitionDrawable; deductAndCheckLives casts it and runs the
        // transition to flash a lost life.
        rootRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.star_arcadia_wrong_bg_transition));

        parentGameplayLlt = findViewById(R.id.parent_llt);
        shootListenerLlt = findViewById(R.id.shoot_listener_llt);
        shooterIv = findViewById(R.id.shooter_iv);

        bombLane1Rlt = findViewById(R.id.bomb_1_lane_rlt);
        bombLane2Rlt = findViewById(R.id.bomb_2_lane_rlt);
        bombLane3Rlt = findViewById(R.id.bomb_3_lane_rlt);
        bombLane4Rlt = findViewById(R.id.bomb_4_lane_rlt);
        enemyShipLaneRlt = findViewById(R.id.enemy_ship_ctr_rlt);

        questionTv = findViewById(R.id.question_tv);

        // Question text shrinks from 18 to 10 dip in 1 dip steps to fit its box.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionTv, 10, 18, 1, TypedValue.COMPLEX_UNIT_DIP);

        timerTv = findViewById(R.id.timer_tv);
        livesTv = findViewById(R.id.lives_tv);
        questionCtrLlt=findViewById(R.id.questions_container_llt);
        scoreHeartsIv = findViewById(R.id.hearts_iv);
        pausedContainerLlt = findViewById(R.id.paused_container_llt);
        pausedContainerLlt.setBackground(ContextCompat.getDrawable(this, R.drawable.star_arcadia_bg));
        pausedContainerLlt.setVisibility(View.INVISIBLE);

        resumeTv = findViewById(R.id.resume_button_tv);
        challengeListTv = findViewById(R.id.go_back_tv);

        // Loaded once and replayed on questionTv for each new question.
        bounceAnimation = AnimationUtils.loadAnimation(ChallengeStarArcadiaActivity.this,R.anim.bounce_anim);

        /*
        Set up Action Bar
         */
        toolbar = findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);

        //get the actionbar
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow pauses, as back does, instead of leaving.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseEverything();
            }
        });

        // On Lollipop and later the status bar is drawn in the game's main color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.star_arcadia_main));
        }

    }


    /**
     * Pause Button controls
     */
    private void pauseEverything() {
        // Acts only while an option is live and the game is not already paused; a second call
        // while paused does nothing.
        if (pausable && !paused) {
            Log.e("PauseStar", "paused");
            /*
            1. Pause all animations
            2. Pause all timers
            3. Disable shooting
             */
            pausedContainerLlt.setVisibility(View.VISIBLE);

            paused = true;
            //Store the remaining option time in seconds
            pausedGameTime = timerIndicator;
            // Cancelling the Timer stops further drops; bombs already falling are paused with
            // their animators below, and bombCount is kept so the resume does not exceed four.
            bombTimer.cancel();

            // The countdown is dropped rather than paused; resume builds a new one from
            // pausedGameTime.
            cancelOptionChangeCountDownTimer();

            disableShooting();

            // pause() keeps each animator's progress, so rays and bombs continue from where they
            // stopped on resume.
            for (ShooterRay shooterRay : currentRaysOnScreen) {
                shooterRay.getTravelAnimator().pause();
            }

            for (EnemyBomb enemyBomb : bombsOnScreen) {
                enemyBomb.getTravelAnimator().pause();
            }

            // The resume and exit listeners are set each time the game pauses; the overlay is
            // INVISIBLE otherwise, so they take no clicks then.
            resumeTv.setOnClickListener(view -> {
                /*
                1. Resume all animations
                2. Resume all timers
                3. Enable shooting
                 */
                Log.e("PauseStar", "resumed");
                pausedContainerLlt.setVisibility(View.INVISIBLE);

                // A new bomb Timer fires its first tick at once, so a bomb drops on resume if
                // fewer than four have fallen for this question; otherwise that tick cancels the
                // Timer.
                startBombIntroTimer();
                paused = false;

                // In the second after an option ends the ship is hidden and no option is up: the
                // step that brings the next one in starts its countdown when it lands.
                if (currentEnemyShipRlt != null && currentEnemyShipRlt.getVisibility() == View.VISIBLE) {
                    startOptionChangeCountDownTimer(pausedGameTime * 1000L);
                }

                enableShooting();

                for (ShooterRay shooterRay : currentRaysOnScreen) {
                    shooterRay.getTravelAnimator().resume();
                }

                for (EnemyBomb enemyBomb : bombsOnScreen) {
                    enemyBomb.getTravelAnimator().resume();
                }

                // A step that fell due during the pause runs last, after timers and shooting are
                // back, and is cleared so it runs once.
                if (pausedStep != null) {
                    pausedStep.run();
                    pausedStep = null;
                }
            });

            // Exit sends analytics with completion exit (nothing is sent if no question has
            // finished), cancels moving objects without their end callbacks and closes; the score
            // service is not called.
            challengeListTv.setOnClickListener(view -> {
                Log.e("Inside ", "challenge Button clicked i.e exit");
                saveAnswersOnAnalyticsServer("exit", score);
                //Cancel all the animations
                //Return to Challenge List Activity
                for (ShooterRay shooterRay : currentRaysOnScreen) {
                    shooterRay.getTravelAnimator().removeAllListeners();
                    shooterRay.getTravelAnimator().cancel();
                }

                for (EnemyBomb enemyBomb : bombsOnScreen) {
                    enemyBomb.getTravelAnimator().removeAllListeners();
                    enemyBomb.getTravelAnimator().cancel();
                }
                finish();
            });

        } else {
            Log.e("PauseStar", "not pausable");
        }
    }


    /**
     * ==========================
     * Game Logic Implementation
     * ==========================
     */

    private void startGetReady() {

        // bringEnemyShipIn must run before setNewQuestion: it creates optionTv, which setNewOption
        // writes the first option into.
        getReadyRlt.setVisibility(View.GONE);

        bringEnemyShipIn();

        //Set new question
        setNewQuestion();
    }

    private void enableShooting() {
        // Taps on any of the three areas fire through the same listener; disableShooting clears
        // all three.
        parentSpaceRlt.setOnClickListener(fireFromShooterListener);
        shootListenerLlt.setOnClickListener(fireFromShooterListener);
        parentShooterRlt.setOnClickListener(fireFromShooterListener);
    }


    private void disableShooting() {
        parentSpaceRlt.setOnClickListener(null);
        shootListenerLlt.setOnClickListener(null);
        parentShooterRlt.setOnClickListener(null);
    }

    private void setNewQuestion() {
        // The previous question's record, with its answers, is stored now that it is complete; it
        // is null only before the first question.
        if (questionObject != null) {
            questionsArray.add(questionObject);
        }

        System.gc();
        // A new question gets a fresh allowance of four bombs and an empty option history.
        bombCount = 0;

        if (presentedOptions != null) {
            presentedOptions.clear();
        }

        if (correctOptionsAnswered != null) {
            correctOptionsAnswered.clear();
        }

        // Null once every question in questionsList has been shown, which ends the run as a win
        // below.
        Scq newSCQ = getUnansweredQuestion();

        if (newSCQ != null) {
            presentedScqs.add(newSCQ);
            currentQuestion = newSCQ;

            currentOptions = new ArrayList<>();

            currentOptions.addAll(currentQuestion.getScQoptions());
            //Since a new list is being created which is equivalent to currentOptions,
            //collections.shuffle can safely be called on it
            Collections.shuffle(currentOptions);

            questionTv.setText(currentQuestion.getStatement());
            questionTv.startAnimation(bounceAnimation);

            // setNewOption runs before questionObject is rebuilt; answers are recorded only after
            // the ship lands, by which time the new record exists.
            setNewOption();

            questionObject = new JsonObject();
            questionObject.addProperty("question_id", currentQuestion.getStatementId());
            answersArray = new JsonArray();
        } else {
            // The last question only moves progress here: with six questions
            // startQuestionChangeAnim raised the index to 5, and this makes it 6, filling 600 of
            // 600.
            currentQuestionIndex++;

            animateProgress(progressBar, currentQuestionIndex);

            /*
            If there is no SCQ left that has not been answered yet...
            1. Stop all timers
            2. Show the win tile
             */
            cancelOptionChangeCountDownTimer();

            // The win path stops the bomb and option timers and clears all lanes and rays before
            // fading the game out.
            bombTimer.cancel();

            bombLane1Rlt.removeAllViews();
            bombLane2Rlt.removeAllViews();
            bombLane3Rlt.removeAllViews();
            bombLane4Rlt.removeAllViews();
            parentShooterArenaRlt.removeAllViews();

            fadeOut(parentGameplayLlt);

            //Show transition
            Log.d(TAG, "Game over");
            // The win transition has two variants, chosen by whether permaBg is set.
            if (permaBg == false) {
                rootRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.star_arcadia_correct_bg_transition_non_perma));
            } else {
                rootRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.star_arcadia_correct_bg_transition_perma));
            }

            TransitionDrawable backgroundTransition = (TransitionDrawable) rootRlt.getBackground();
            backgroundTransition.startTransition(1000);

            //Cancel all the animations
            for (ShooterRay shooterRay : currentRaysOnScreen) {
                shooterRay.getTravelAnimator().removeAllListeners();
                shooterRay.getTravelAnimator().cancel();
            }

            for (EnemyBomb enemyBomb : bombsOnScreen) {
                enemyBomb.getTravelAnimator().removeAllListeners();
                enemyBomb.getTravelAnimator().cancel();
            }

            // Only the win path uploads the score to the score service; the analytics upload below
            // carries the same score with completion success.
            String finalScore = String.valueOf(score);
            updateUserScoreAtApi(finalScore);
            //analytics success
            Log.e("Inside ", "else of if new SCQ != null - setNewQuestion");
            saveAnswersOnAnalyticsServer("success", score);

            // After 1500 ms, letting the transition and fade play, the slide-in animators are
            // stopped, the win/lose screen opens with the score and this activity closes. gameOver
            // is set only when that step runs.
            if (!gameOver) {
                pausedContainerLlt.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gameOver = true;

                        objectAnimator.removeAllListeners();
                        objectAnimator.end();
                        objectAnimator.cancel();

                        objectAnimator2.removeAllListeners();
                        objectAnimator2.end();
                        objectAnimator2.cancel();

                        // The second flag is false and the real score is passed, unlike the
                        // life-loss path.
                        new ChallengeHelper(ChallengeStarArcadiaActivity.this, userEmail,
                                mChallenge, mModule, String.valueOf(levelId),
                                String.valueOf(mModule.getModuleId()), false, false,
                                score).startChallengeWinLoseActivity();

                        finish();

                    }
                }, 1500);
            }

        }
    }

    private void startQuestionChangeAnim() {
        // Raises progress for each question but the last; for the last it only stops the
        // countdown, and setNewQuestion's end branch makes the final step. With six questions,
        // indexes 0 to 4 step up here.
        if (currentQuestionIndex < (questionsList.size() - 1)) {
            currentQuestionIndex++;

            animateProgress(progressBar, currentQuestionIndex);
        } else {
            cancelOptionChangeCountDownTimer();
        }

        // A single space blanks both texts while the ship fades out.
        questionTv.setText(" ");
        optionTv.setText(" ");

        // fadeOut takes 400 ms, so the ship is invisible before the 500 ms step below removes it.
        fadeOut(currentEnemyShipRlt);

        handler = new Handler();

        runnable2 = new Runnable() {
            @Override
            public void run() {
                // If the game is paused when this is due, the step waits in pausedStep for the
                // resume button.
                if (paused) {
                    pausedStep = this;
                    return;
                }
                // The ship is removed after a 500 ms fade. While a question is left,
                // bringEnemyShipIn then sees an empty lane and rebuilds the ship from scratch,
                // including the bomb timer and lane order.
                enemyShipLaneRlt.removeView(currentEnemyShipRlt);
                // With the reference cleared, the resume handler sees no ship up and starts no
                // countdown.
                currentEnemyShipRlt = null;

                // When no question is left, no ship is built and setNewQuestion ends the run.
                if (getUnansweredQuestion() != null) bringEnemyShipIn();
                setNewQuestion();
            }
        };
        handler.postDelayed(runnable2, 500);
    }

    private void setNewOption() {
        // Takes the next option in the shuffled order; when all have been shown it starts the move
        // to the next question instead.
        ScQoption newOption = getUnansweredOption();
        if (newOption != null) {
            presentedOptions.add(newOption);
            currentOption = newOption;
            // A null option text leaves the previous text on the ship.
            if (newOption.getOptions() != null) {
                optionTv.setText(newOption.getOptions());
            }
        } else {
            startQuestionChangeAnim();
        }
    }

    private Scq getUnansweredQuestion() {
        // Linear scan returning the first question not yet shown, or null when all have been;
        // contains relies on Scq's equals.
        Scq unansweredScQ = null;

        for (Scq scq : questionsList) {
            if (!presentedScqs.contains(scq)) {
                unansweredScQ = scq;
                return unansweredScQ;
            }
        }

        return unansweredScQ;
    }

    private ScQoption getUnansweredOption() {
        // Same scan over the shuffled options, returning null once every option of the question
        // has been shown.
        ScQoption unansweredOption = null;

        for (ScQoption option : currentOptions) {
            if (!presentedOptions.contains(option)) {
                unansweredOption = option;
                return unansweredOption;
            }
        }

        return unansweredOption;
    }

    private void bringEnemyShipIn() {
        // Pausing is blocked while the ship slides in; the landing callback sets it back to true.
        pausable = false;

        if (timerTv != null) {
            // Shows the full 8 seconds before the countdown starts on landing.
            timerTv.setText("  8s");
        }

        // An empty lane means the ship was removed or never built, so it is built from scratch;
        // otherwise the existing hidden ship slides in again for the next option.
        if (enemyShipLaneRlt.getChildCount() == 0) {
            if (bombTimer != null) {
                // A fresh ship starts a fresh bomb run at landing; the old Timer is stopped first
                // so an old run does not keep dropping.
                bombTimer.cancel();
            }

            currentEnemyShipRlt = new RelativeLayout(this);
            enemyShip = new EnemyShip();
            enemyShip.setShootable(false);
            ImageView enemyShipIv = new ImageView(this);

            currentEnemyShipRlt.addView(enemyShipIv);
            enemyShipLaneRlt.addView(currentEnemyShipRlt);
            // Ship size is fixed at 500x500 px; the option text sits in a 250x100 box at its
            // center.
            currentEnemyShipRlt.getLayoutParams().height = 500;
            currentEnemyShipRlt.getLayoutParams().width = 500;
            enemyShipIv.getLayoutParams().height = 500;
            enemyShipIv.getLayoutParams().width = 500;

            enemyShipIv.setImageDrawable(getResources().getDrawable(R.drawable.star_arcadia_enemy_ship));

            optionTv = new TextView(this);
            optionTv.setText(" ");
            currentEnemyShipRlt.addView(optionTv);
            optionTv.setTextColor(ContextCompat.getColor(this, R.color.white));
            optionTv.getLayoutParams().width = 250;
            optionTv.getLayoutParams().height = 100;

            // Option text shrinks between 15 and 8 dip to fit its box.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(optionTv, 8, 15, 1, TypedValue.COMPLEX_UNIT_DIP);

            // An empty 500x100 view along the top of the ship; its screen rectangle becomes
            // dummyEnemyShipBound.
            View v = new View(this);
            currentEnemyShipRlt.addView(v);
            v.getLayoutParams().height = 100;
            v.getLayoutParams().width = 500;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(500, 100);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            v.setLayoutParams(params);

            shipCollisionView = v;

            // The listener stays attached, so the bound is measured again on every layout pass of
            // the tree.
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    dummyEnemyShipBound = new CollisionBound();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    //Initial coordinates obtained at first object creation
                    int xPos = location[0];
                    int yPos = location[1];
                    Rect boundingBox = new Rect(xPos, yPos, xPos + v.getWidth(), yPos + v.getHeight());
                    dummyEnemyShipBound.setBoundingBox(boundingBox);
                }
            });

            RelativeLayout.LayoutParams opTvParams = new RelativeLayout.LayoutParams(250, 100);
            opTvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            optionTv.setGravity(Gravity.CENTER);
            optionTv.setLayoutParams(opTvParams);

            // The ship starts 300 px above its place and animates translationY back to 0 over 1000
            // ms.
            currentEnemyShipRlt.setY(currentEnemyShipRlt.getY() - 300);

            objectAnimator2 = ObjectAnimator.ofFloat(currentEnemyShipRlt, "translationY", 0);
            objectAnimator2.setDuration(1000);
            objectAnimator2.start();

            objectAnimator2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Landing starts the option: answer time, pausing allowed, the text's bound
                    // measured, shooting on, a new lane order and bomb run, then the countdown
                    // from 8.
                    answerTime = System.currentTimeMillis();
                    pausable = true;

                    // A freshly built ship becomes a target one second after landing, unlike the
                    // reuse path below, which allows it at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enemyShip.setShootable(true);
                        }
                    }, 1000);

                    // optionTv's screen rectangle is read after landing, so it reflects the final
                    // position; the ship does not move while its option is live.
                    enemyShipBound = new CollisionBound();
                    int[] location = new int[2];
                    optionTv.getLocationOnScreen(location);
                    //Initial coordinates obtained at first object creation
                    int xPos = location[0];
                    int yPos = location[1];
                    Rect boundingBox = new Rect(xPos, yPos, xPos + optionTv.getWidth(), yPos + optionTv.getHeight());
                    enemyShipBound.setBoundingBox(boundingBox);

                    enableShooting();

                    // getLaneSequence refills and shuffles the shared list in place; bringBomb
                    // consumes one lane per bomb.
                    laneSequence = getLaneSequence();
                    startBombIntroTimer();

                    timerIndicator = PER_OPTION_TIME_INDICATOR;
                    startOptionChangeCountDownTimer(PER_OPTION_TIME);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            enemyShip.setOptionTv(optionTv);

        } else {

            // Reuse path: the ship hidden at the last option's end is shown and slides in again;
            // no bombs or lanes are set up here, so the question's bomb run carries on.
            currentEnemyShipRlt.setVisibility(View.VISIBLE);
            enemyShip.setShootable(false);

            shipCollisionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    dummyEnemyShipBound = new CollisionBound();
                    int[] location = new int[2];
                    shipCollisionView.getLocationOnScreen(location);
                    //Initial coordinates obtained at first object creation
                    int xPos = location[0];
                    int yPos = location[1];
                    Rect boundingBox = new Rect(xPos, yPos, xPos + shipCollisionView.getWidth(), yPos + shipCollisionView.getHeight());
                    dummyEnemyShipBound.setBoundingBox(boundingBox);
                }
            });


            //Following is the bring in technique
            enemyShipLaneRlt.getChildAt(0).setY(enemyShipLaneRlt.getChildAt(0).getY() - 300);

            // getChildAt(0) is the ship layout, the lane's only child; it is lifted 300 px and
            // slid back to 0 like a fresh ship.
            objectAnimator = ObjectAnimator.ofFloat(enemyShipLaneRlt.getChildAt(0), "translationY", 0);
            objectAnimator.setDuration(1000);
            objectAnimator.start();

            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Same landing steps as a fresh ship, except the ship is shootable at once and
                    // the bombs and lane order are left as they are.
                    answerTime = System.currentTimeMillis();
                    pausable = true;
                    enemyShip.setShootable(true);

                    enemyShipBound = new CollisionBound();
                    int[] location = new int[2];
                    optionTv.getLocationOnScreen(location);
                    //Initial coordinates obtained at first object creation
                    int xPos = location[0];
                    int yPos = location[1];
                    Rect boundingBox = new Rect(xPos, yPos, xPos + optionTv.getWidth(), yPos + optionTv.getHeight());
                    enemyShipBound.setBoundingBox(boundingBox);

                    enableShooting();


                    // Each option starts from 8 on the display and runs 7000 ms.
                    timerIndicator = PER_OPTION_TIME_INDICATOR;
                    startOptionChangeCountDownTimer(PER_OPTION_TIME);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            enemyShip.setOptionTv(optionTv);

        }
    }

    private void startOptionChangeCountDownTimer(long time) {

        Log.e("Inside", "startOptionChangeCountDownTimer");
        // A call while a countdown is marked running is ignored; the flag clears only through
        // cancelOptionChangeCountDownTimer, so callers cancel before starting anew.
        if (!isTimerRunning) {
            isTimerRunning = true;
            Log.d(TAG_GAMETIMER, " started countdown");

            // Ticks every 1000 ms for time ms: 7000 for a new option, or the paused seconds times
            // 1000 on resume.
            optionChangeCountDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The display counts down from timerIndicator, so a pause keeps the last shown
                    // value for the restart.
                    timerIndicator--;
                    timerTv.setText("  " + timerIndicator + " s");
                    isTimerRunning = true;
                }

                @Override
                public void onFinish() {
                    // Time ran out with no hit: letting the correct answer pass scores 5 and plays
                    // the correct animation, while letting a wrong one pass plays the missed
                    // animation and scores nothing.
                    int[] location = new int[2];
                    currentEnemyShipRlt.getLocationOnScreen(location);
                    currentEnemyShipRlt.setVisibility(View.INVISIBLE);
                    enemyShip.setShootable(false);

                    // getAnswers holds the correct option id as text and is compared, ignoring
                    // case, with the option id turned into text.
                    if (currentQuestion.getAnswers().equalsIgnoreCase(String.valueOf(currentOption.getOptionId()))) {
                        score += SCORE_PER_BOMB;
                        Log.d(TAG_SCORE, "current score is " + score);
                        // The effect is drawn at the ship's left screen x plus half the lane
                        // width, at the ship's top.
                        showCollisionAnimation(location[0] + enemyShipLaneRlt.getWidth() / 2, location[1], ANIMATION_CORRECT);
                        answerBit = "1";
                        JsonObject answerObject = new JsonObject();
                        answerObject.addProperty("answer", answerBit);
                        answerObject.addProperty("option_id", currentOption.getOptionId());
                        // Whole seconds since landing; integer division drops the rest.
                        answerObject.addProperty("timespent", (System.currentTimeMillis() - answerTime) / 1000);
                        answersArray.add(answerObject);
                        // Adding the same array under answers again just replaces the property
                        // with that array.
                        questionObject.add("answers", answersArray);
                    } else {
                        showCollisionAnimation(location[0] + enemyShipLaneRlt.getWidth() / 2, location[1], ANIMATION_MISSED);
                        answerBit = "0";
                        JsonObject answerObject = new JsonObject();
                        answerObject.addProperty("answer", answerBit);
                        answerObject.addProperty("option_id", currentOption.getOptionId());
                        answerObject.addProperty("timespent", (System.currentTimeMillis() - answerTime) / 1000);
                        answersArray.add(answerObject);
                        questionObject.add("answers", answersArray);
                    }

                    // One second later the next option comes in; if the game is paused by then,
                    // the step waits for resume.
                    handler = new Handler();

                    runnable = () -> {
                        if (paused) {
                            pausedStep = runnable;
                            return;
                        }

                        // The cancel clears isTimerRunning, which this finished timer left set, so
                        // the next landing can start a new countdown.
                        cancelOptionChangeCountDownTimer();
                        setNewOption();
                        bringEnemyShipIn();
                        Log.d(TAG_OPTIONTIMER, " Resetting the option");
                    };

                    handler.postDelayed(runnable, 1000);
                }
            }.start();
        }
    }

    private void cancelOptionChangeCountDownTimer() {
        // With no timer it only resets the flag and drops the reference.
        isTimerRunning = false;
        Log.e(TAG_GAMETIMER, " countdown cancelled");
        if (optionChangeCountDownTimer != null) {
            optionChangeCountDownTimer.cancel();
        }
        optionChangeCountDownTimer = null;
    }


    private ArrayList<String> getLaneSequence() {
        // Clears and refills the same list object, then shuffles it; [C, A, D, B] sends the next
        // four bombs to lanes 3, 1, 4 and 2.
        laneSequence.clear();

        laneSequence.add("A");
        laneSequence.add("B");
        laneSequence.add("C");
        laneSequence.add("D");
        Collections.shuffle(laneSequence);

        return laneSequence;
    }

    private void startBombIntroTimer() {
        // Each call makes a new Timer whose task fires at once and then every 2500 ms on the
        // Timer's thread, posting the drop to the main thread; four bombs fall 2.5 s apart.
        bombTimer = new Timer();
        bombTimerTask = new TimerTask() {
            @Override
            public void run() {
                //Drop bombs on the main thread
                bombTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bombCount++;
                        if (bombCount <= BOMB_PER_QUESTION_COUNT) {
                            bringBomb();
                        } else {
                            bombTimer.cancel();
                        }
                    }
                });
            }
        };

        bombTimer.schedule(bombTimerTask, 0, 2500);
    }


    /**
     * The ship's top-strip view, kept so a reused ship can measure dummyEnemyShipBound again.
     */
    private View shipCollisionView;

    private void bringBomb() {

        // Replaced by a lane below; if laneSequence is empty, the bomb goes into this new layout,
        // which is not in the view tree.
        RelativeLayout laneRlt = new RelativeLayout(this);
        final CollisionBound collisionBound = new CollisionBound();
        final EnemyBomb enemyBomb = new EnemyBomb();
        enemyBomb.setShootable(false);

        String selectedLane = " ";

        // Takes and removes the first lane, so each bomb of a run gets a different lane.
        if (!laneSequence.isEmpty()) {
            selectedLane = laneSequence.get(0);
            laneSequence.remove(selectedLane);
        }

        switch (selectedLane) {
            case "A":
                laneRlt = bombLane1Rlt;
                break;

            case "B":
                laneRlt = bombLane2Rlt;
                break;

            case "C":
                laneRlt = bombLane3Rlt;
                break;

            case "D":
                laneRlt = bombLane4Rlt;
                break;

            default:
                break;
        }

        final RelativeLayout tempRlt = laneRlt;
        final ImageView bombIv = new ImageView(this);
        enemyBomb.setBombView(bombIv);
        bombIv.setImageDrawable(getResources().getDrawable(R.drawable.star_arcadia_bomb));
        tempRlt.addView(bombIv);
        Log.d(TAG_BOMB, " Bomb added");

        bombIv.getLayoutParams().height = 160;
        // The bomb is 60 px wide and 160 px tall; the 160 is reused below so it stops with its
        // bottom at the lane's bottom.
        bombIv.getLayoutParams().width = 60;

        // The fall needs the lane's height, so it is set up on the next layout pass; the listener
        // removes itself after one run.
        tempRlt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Starts 300 px above its laid-out spot and falls for 14 s to a translationY of
                // lane height minus 160; a 1200 px lane stops it at 1040.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(bombIv, "translationY", tempRlt.getHeight() - 160);
                animator.setDuration(BOMB_SPEED_MULTIPLIER * 1000);
                bombIv.setY(bombIv.getY() - 300);
                animator.start();
                // Shootable as soon as it moves, though a ray only finds it after its first update
                // adds its bound to bombBoundsList.
                enemyBomb.setShootable(true);
                enemyBomb.setTravelAnimator(animator);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        //Show collision animation
                        int[] location = new int[2];
                        // Reaching the bottom costs a life and explodes 25 px right of and 100 px
                        // above the bomb; the bomb and its bound are removed. A shot bomb has lost
                        // this listener, so it does not get here.
                        bombIv.getLocationOnScreen(location);

                        showCollisionAnimation(location[0] + 25, location[1] - 100, ANIMATION_EXPLOSION);

                        deductAndCheckLives();
                        tempRlt.removeView(bombIv);
                        bombBoundsList.remove(collisionBound);
                        destroyView(bombIv);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                tempRlt.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The tag shows whether this bomb is registered: no tag means this is its
                        // first update.
                        String tagText = null;
                        if (bombIv.getTag() != null) {
                            tagText = bombIv.getTag().toString();
                        }
                        if (tagText != null) {
                            /*
                            If tag exists, Search through all the enemy bomb and check for id
                            If exists, update their new coordinates
                             */
                            for (CollisionBound collisionBound : bombBoundsList) {
                                // Refreshes this bomb's bound each frame by matching the id in its
                                // tag.
                                if (collisionBound.getId().equalsIgnoreCase(tagText)) {
                                    int[] location = new int[2];
                                    bombIv.getLocationOnScreen(location);
                                    //Initial coordinates obtained at first object creation
                                    int xPos = location[0];
                                    int yPos = location[1];
                                    Rect boundingBox = new Rect(xPos, yPos, xPos + bombIv.getWidth(), yPos + bombIv.getHeight());
                                    collisionBound.setBoundingBox(boundingBox);
                                    collisionBound.setxPos(bombIv.getX());
                                    collisionBound.setyPos(bombIv.getY());
                                }
                            }
                        } else {
                            // A random number as text is the id linking view tag, bound and
                            // EnemyBomb; the bomb joins bombsOnScreen only now, from its first
                            // update on.
                            String rayId = String.valueOf(Math.random());
                            collisionBound.setId(rayId);
                            bombIv.setTag(rayId);

                            int[] location = new int[2];
                            bombIv.getLocationOnScreen(location);
                            //Initial coordinates obtained at first object creation
                            int xPos = location[0];
                            int yPos = location[1];
                            Rect boundingBox = new Rect(xPos, yPos, xPos + bombIv.getWidth(), yPos + bombIv.getHeight());
                            collisionBound.setBoundingBox(boundingBox);
                            bombBoundsList.add(collisionBound);
                            enemyBomb.setBombId(rayId);
                            enemyBomb.setDestroyed(false);
                            collisionBound.setxPos(bombIv.getX());
                            collisionBound.setyPos(bombIv.getY());
                            bombsOnScreen.add(enemyBomb);
                        }
                    }
                });
            }
        });

    }

    /**
     * One listener object for all fire areas, so enableShooting and disableShooting can attach and
     * detach it.
     */
    View.OnClickListener fireFromShooterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            fireFromShooter();
        }
    };

    private void fireFromShooter() {
        // Each tap creates a ray that starts from the last shooter position stored by the sensor
        // listener.
        final ShooterRay mShooterRay = new ShooterRay();
        final CollisionBound collisionBound = new CollisionBound();
        mShooterRay.setxPos(shooterxPos);
        mShooterRay.setyPos(shooteryPos);


        final ImageView shooterRayIv = new ImageView(this);
        shooterRayIv.setImageDrawable(getResources().getDrawable(R.drawable.star_arcadia_shooter_ray));
        parentShooterArenaRlt.addView(shooterRayIv);

        shooterRayIv.getLayoutParams().width = 40;
        shooterRayIv.getLayoutParams().height = 60;
        shooterRayIv.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Places the ray at the shooter's horizontal middle less 14 px, and at its bottom edge.
        shooterRayIv.setX(mShooterRay.getxPos() + shooterIv.getWidth() / 2 - 14);
        shooterRayIv.setY(mShooterRay.getyPos() + shooterIv.getHeight());

        // reverse() on the fresh animator plays it backwards, from a translationY of displayHeight
        // to the value just set, over 600 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(shooterRayIv, "translationY", displayHeight);
        animator.setDuration(600);
        animator.reverse();
        mShooterRay.setTravelAnimator(animator);
        // Listed at once so pause and teardown reach the ray even before its bound exists.
        currentRaysOnScreen.add(mShooterRay);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end of its flight the ray and its bound leave the lists.
                parentShooterArenaRlt.removeView(shooterRayIv);
                destroyView(shooterRayIv);
                currentRaysOnScreen.remove(mShooterRay);
                rayBoundsList.remove(collisionBound);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Same first-update registration as bombs: no tag means the ray has no bound yet.
                String tagText = null;
                if (shooterRayIv.getTag() != null) {
                    tagText = shooterRayIv.getTag().toString();
                }

                if (tagText != null) {
                    /*
                    If tag exists, Search through all the rays and check for id
                    If exists, update their new coordinates
                     */
                    for (CollisionBound collisionBound : rayBoundsList) {
                        if (collisionBound.getId().equalsIgnoreCase(tagText)) {
                            int[] location = new int[2];
                            shooterRayIv.getLocationOnScreen(location);
                            //Initial coordinates obtained at first object creation
                            int xPos = location[0];
                            int yPos = location[1];

                            collisionBound.setxPos(shooterRayIv.getX());
                            collisionBound.setyPos(shooterRayIv.getY());
                            Rect boundingBox = new Rect(xPos, yPos, xPos + shooterRayIv.getWidth(), yPos + shooterRayIv.getHeight());
                            collisionBound.setBoundingBox(boundingBox);
                        }
                    }

                } else {
                    //In case of a new ray, tag the ray view with a new id, fill in the ray's
                    //collision bound with its coordinates and make an entry in the rayBoundsList,
                    //which the ray leaves when its animation ends
                    String rayId = String.valueOf(Math.random());
                    collisionBound.setId(rayId);
                    shooterRayIv.setTag(rayId);

                    int[] location = new int[2];
                    shooterRayIv.getLocationOnScreen(location);
                    //Initial coordinates obtained at first object creation
                    int xPos = location[0];
                    int yPos = location[1];
                    Rect boundingBox = new Rect(xPos, yPos, xPos + shooterRayIv.getWidth(), yPos + shooterRayIv.getHeight());
                    collisionBound.setBoundingBox(boundingBox);
                    collisionBound.setxPos(shooterRayIv.getX());
                    collisionBound.setyPos(shooterRayIv.getY());
                    rayBoundsList.add(collisionBound);

                }

                //Check the rays for collisions with bombs and the enemy ship
                try {
                    // Every bound of a ray in flight is checked on each update of every ray,
                    // because rayBoundsList is shared. One frame with several rays in flight
                    // therefore repeats the same checks once per ray animator.
                    for (CollisionBound rayBound : rayBoundsList) {
                        for (CollisionBound bombBound : bombBoundsList) {
                            // A bomb is hit only when it matches the bound's id, is shootable and
                            // is not yet destroyed.
                            if (rayBound.getBoundingBox().intersect(bombBound.getBoundingBox())) {
                                for (EnemyBomb bomb : bombsOnScreen) {
                                    if (bomb.getBombId().equalsIgnoreCase(bombBound.getId()) &&
                                            !bomb.isDestroyed() && bomb.isShootable()) {
                                        Log.d(TAG_RAY, "Collision happened and " + shooterRayIv.getTag().toString()
                                                + " hit " + bomb.getBombId());

                                        float rayXCoordinate = shooterRayIv.getX();
                                        float rayYCoordinate = shooterRayIv.getY();

                                        // Marking it destroyed and removing its listeners keeps
                                        // the bomb from being hit again or costing a life when its
                                        // fall ends; no points are given for a bomb.
                                        bomb.setDestroyed(true);
                                        bomb.getBombView().clearAnimation();
                                        bomb.getBombView().setVisibility(View.INVISIBLE);
                                        bomb.getBombView().setAnimation(null);
                                        bomb.getTravelAnimator().removeAllListeners();

                                        shooterRayIv.clearAnimation();
                                        shooterRayIv.setVisibility(View.INVISIBLE);
                                        parentShooterArenaRlt.removeView(shooterRayIv);

                                        destroyView(shooterRayIv);
                                        // The explosion is drawn at the ray's position, read
                                        // before the ray was removed.
                                        showCollisionAnimation(rayXCoordinate, rayYCoordinate, ANIMATION_EXPLOSION);
                                        /*
                                            1. Clear and nullify bomb animation
                                            2. Remove bomb animation listeners
                                            3. Make the rayIV : clear animation and set its visibility to invisible
                                             */
                                    }
                                }
                            }
                        }

                        // A hit on the option text decides the option, but only while the ship is
                        // shootable.
                        if (rayBound.getBoundingBox().intersect(enemyShipBound.getBoundingBox()) &&
                                enemyShip.isShootable()) {
                            Log.d(TAG_ENEMYSHIP, "Enemy ship hit!");

                            shooterRayIv.clearAnimation();
                            shooterRayIv.setVisibility(View.INVISIBLE);
                            parentShooterArenaRlt.removeView(shooterRayIv);

                            destroyView(shooterRayIv);
                            currentEnemyShipRlt.setVisibility(View.INVISIBLE);

                            enemyShip.setShootable(false);

                            // The hit ends the option early, so its countdown is cancelled and
                            // onFinish does not also decide it.
                            cancelOptionChangeCountDownTimer();

                            //Shooting the correct option costs a life
                            if (currentQuestion != null && currentQuestion.getAnswers().equalsIgnoreCase(String.valueOf(currentOption.getOptionId()))) {
                                showCollisionAnimation(shooterRayIv.getX(), shooterRayIv.getY(), ANIMATION_WRONG);
                                deductAndCheckLives();
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(200);
                                answerBit = "0";
                            } else {
                                // Shooting a wrong option is the right move: explosion, answer bit
                                // 1 and 5 points.
                                showCollisionAnimation(shooterRayIv.getX(), shooterRayIv.getY(), ANIMATION_EXPLOSION);
                                answerBit = "1";
                                score += SCORE_PER_BOMB;
                                Log.d(TAG_SCORE, "current score is " + score);

                            }

                            correctOptionsAnswered.add(currentOption);

                            JsonObject answerObject = new JsonObject();
                            answerObject.addProperty("answer", answerBit);
                            answerObject.addProperty("option_id", currentOption.getOptionId());
                            answerObject.addProperty("timespent", (System.currentTimeMillis() - answerTime) / 1000);
                            answersArray.add(answerObject);
                            questionObject.add("answers", answersArray);

                            // Once four options have been presented the hit moves to the next
                            // question; otherwise the next option comes in a second later, waiting
                            // for resume if paused.
                            if (presentedOptions.size() < 4) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (paused) {
                                            pausedStep = this;
                                            return;
                                        }
                                        setNewOption();
                                        bringEnemyShipIn();
                                    }
                                }, 1000);
                            } else {
                                startQuestionChangeAnim();
                            }

                            // By then the next ship is dropping in (pausable is false) and is made
                            // shootable when it lands, so it is never a target while it drops in.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (pausable) {
                                        enemyShip.setShootable(true);
                                    }
                                }
                            }, 1000);

                        }

                        // A ray reaching the ship's top strip is removed without effect.
                        if (rayBound.getBoundingBox().intersect(dummyEnemyShipBound.getBoundingBox())) {
                            shooterRayIv.clearAnimation();
                            shooterRayIv.setVisibility(View.INVISIBLE);
                            parentShooterArenaRlt.removeView(shooterRayIv);

                            destroyView(shooterRayIv);
                        }
                    }
                } catch (Exception e) {
                    // An exception in a check ends this update's checks; the next update runs them
                    // again.
                    e.printStackTrace();
                }
            }
        });

    }

    private void showCollisionAnimation(float xPos, float yPos, int animationType) {
        Log.d("StarExplosion", "called");
        // Each call adds its own 300x300 Lottie view centred on the point: (500, 800) gives a
        // top-left of (350, 650). The view removes itself when playback ends.
        final LottieAnimationView explosionAnimationIv = new LottieAnimationView(this);
        parentExplosionArenaRlt.addView(explosionAnimationIv);

        explosionAnimationIv.setX(xPos - 150);
        explosionAnimationIv.setY(yPos - 150);

        explosionAnimationIv.getLayoutParams().height = 300;
        explosionAnimationIv.getLayoutParams().width = 300;

        // An unknown type sets no asset.
        switch (animationType) {
            case ANIMATION_WRONG:
                explosionAnimationIv.setAnimation("star_arcadia_wrong_answer_animation.json");
                break;
            case ANIMATION_EXPLOSION:
                explosionAnimationIv.setAnimation("star_arcadia_explosion.json");
                break;
            case ANIMATION_MISSED:
                explosionAnimationIv.setAnimation("star_arcadia_missed_answer_animation.json");
                break;
            case ANIMATION_CORRECT:
                explosionAnimationIv.setAnimation("star_arcadia_correct_answer_animation.json");
                break;
        }

        explosionAnimationIv.playAnimation();

        explosionAnimationIv.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                parentExplosionArenaRlt.removeView(explosionAnimationIv);
                destroyView(explosionAnimationIv);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void destroyView(View v) {
    }

    private void deductAndCheckLives() {
        // The cast needs a TransitionDrawable background; initViews and the end paths set such
        // drawables.
        TransitionDrawable backgroundTransition = (TransitionDrawable) rootRlt.getBackground();

        if (permaBg == false) {
            // Once permaBg is set the background is left as it is instead of flashing.
            backgroundTransition.startTransition(500);
        }

        // Each loss takes one life, vibrates for 200 ms and turns the heart, lives text and
        // question box red.
        lifeCount--;

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
        questionCtrLlt.setBackground(ContextCompat.getDrawable(ChallengeStarArcadiaActivity.this,
                R.drawable.question_container_wrong_np));
        scoreHeartsIv.setImageResource(R.drawable.lives_heart_red);
        livesTv.setText(lifeCount + " X ");
        livesTv.setTextColor(ContextCompat.getColor(ChallengeStarArcadiaActivity.this,
                R.color.life_loss_red_color));

        // Checked after the decrement: from 4 lives, losses to 3 and 2 flash and recover after
        // 1500 ms, the loss to 1 stays red and blinks, and the loss to 0 ends the run.
        if (lifeCount > 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    questionCtrLlt.setBackground(ContextCompat.getDrawable(ChallengeStarArcadiaActivity.this,
                            R.drawable.question_container_default_np));
                    scoreHeartsIv.setImageResource(R.drawable.lives_heart);
                    livesTv.setTextColor(ContextCompat.getColor(ChallengeStarArcadiaActivity.this,
                            R.color.white));
                    backgroundTransition.reverseTransition(500);

                }
            }, 1500);
        } else {
            // From here the red state is permanent.
            permaBg = true;
            Animation blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
            livesTv.startAnimation(blinkAnimation);
            scoreHeartsIv.startAnimation(blinkAnimation);

        }

        // Lives gone: same teardown as a win but with the losing transitions, completion lifelose
        // in analytics and no score upload.
        if (lifeCount == 0) {
            cancelOptionChangeCountDownTimer();

            Log.d(TAG, "Game over");

            bombTimer.cancel();

            bombLane1Rlt.removeAllViews();
            bombLane2Rlt.removeAllViews();
            bombLane3Rlt.removeAllViews();
            bombLane4Rlt.removeAllViews();
            parentShooterArenaRlt.removeAllViews();

            fadeOut(parentGameplayLlt);

            if (permaBg == false) {
                rootRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.star_arcadia_wrong_transition_non_perma));
            } else {
                rootRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.star_arcadia_wrong_transition_perma));
            }

            TransitionDrawable backgroundTransition2 = (TransitionDrawable) rootRlt.getBackground();
            backgroundTransition2.startTransition(1000);

            //Cancel all the animations
            for (ShooterRay shooterRay : currentRaysOnScreen) {
                shooterRay.getTravelAnimator().removeAllListeners();
                shooterRay.getTravelAnimator().cancel();
            }

            for (EnemyBomb enemyBomb : bombsOnScreen) {
                enemyBomb.getTravelAnimator().removeAllListeners();
                enemyBomb.getTravelAnimator().cancel();
            }

            Log.e("Inside ", "if(lifecount is 0 i.e deduct&checkLives i.e failure");
            saveAnswersOnAnalyticsServer("lifelose", score);

            if (!gameOver) {
                pausedContainerLlt.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gameOver = true;

                        objectAnimator.removeAllListeners();
                        objectAnimator.end();
                        objectAnimator.cancel();

                        objectAnimator2.removeAllListeners();
                        objectAnimator2.end();
                        objectAnimator2.cancel();

                        // The second flag is true here and the score passed is 0, unlike the win
                        // path.
                        new ChallengeHelper(ChallengeStarArcadiaActivity.this, userEmail,
                                mChallenge, mModule, String.valueOf(levelId),
                                String.valueOf(mModule.getModuleId()), false, true,
                                0).startChallengeWinLoseActivity();

                        finish();

                    }
                }, 1500);
            }
        }
    }

    SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {

            //Moves the shooter horizontally with the device tilt

            if(shooterxPos == 0 && shooteryPos == 0) {
                // The first event seeds the stored position from the view; afterwards it is
                // refreshed only when a reading is non-zero.
                shooterxPos = shooterIv.getX();
                shooteryPos = shooterIv.getY();
            }

            if (!isShooterMovementDisabled) {

                // Rounding gives a dead zone: readings under 0.5 in size leave the shooter still.
                float xValue = Math.round(sensorEvent.values[0]);
                float currentPlayerXCoordinate = shooterIv.getX();

                if (xValue != 0) {

                    // The move happens only if the new x stays strictly between 0 and displayWidth
                    // minus the shooter's width; at x=300 a reading of 2 moves it to 294, and a
                    // step that would reach either edge is skipped.
                    if ((!(currentPlayerXCoordinate - (SHOOTER_FLUENCY_MULTIPLIER * xValue) <= 0)) &&
                            (!((currentPlayerXCoordinate - (SHOOTER_FLUENCY_MULTIPLIER * xValue)) >= displayWidth - shooterIv.getWidth()))) {

                        shooterIv.setX(currentPlayerXCoordinate - (SHOOTER_FLUENCY_MULTIPLIER * xValue));
                    }

                    shooterIv.invalidate();

                    // The stored position is what each new ray starts from.
                    shooterxPos = shooterIv.getX();
                    shooteryPos = shooterIv.getY();
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    private void fadeIn(final View v) {
        // Fades a view from 10% to full opacity over 400 ms and makes it VISIBLE at the end.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(.1f, 1.0f);
        fadeInAnimation.setDuration(400);

        v.startAnimation(fadeInAnimation);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void fadeOut(final View v) {
        // Fades a view to transparent over 400 ms and then sets it INVISIBLE, since the animation
        // does not keep its end state.
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(400);
        v.startAnimation(fadeOutAnimation);
        v.startAnimation(fadeOutAnimation);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * ========
     * HELPERS
     * ========
     */

    private void setGameData() {

        // With no data extra nothing starts, and the get-ready panel stays up.
        if (scqGameData != null) {
            questionsList = scqGameData.getScqs();

            // The full list is shuffled and then cut to its first 6 questions, or fewer when the
            // set holds fewer. The result is a view that shares storage with the Scqs list.
            Collections.shuffle(questionsList);

            //Up to six questions are taken from the whole set
            questionsList = questionsList.subList(0, Math.min(6, questionsList.size()));
            Log.d(TAG_QUESTIONS, " Questions trimmed to " + questionsList.size());

            // A second shuffle reorders the trimmed questions; they then run in this order.
            Collections.shuffle(questionsList);

            numberOfQuestions = questionsList.size();

            // 100 progress units per question, so 6 questions give a max of 600.
            progressBar.setMax(numberOfQuestions * 100);

            loaderRlt.setVisibility(View.GONE);

            startGetReady();
        }
    }

    private void animateProgress(final ProgressBar progressBar, final int index) {
        // Animates from the current progress to index*100 over 1000 ms and sets the exact value at
        // the end.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), index * 100);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                progressBar.setProgress(index * 100);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }



    /**
     * =====
     * APIs
     * =====
     */

    public void updateUserScoreAtApi(final String score) {

        // A token is fetched first; the score post runs only inside onSuccess, with the Retrofit
        // it provides.
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                final Request request = retrofit.create(Request.class);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Email", userEmail);
                jsonObject.addProperty("module_id", String.valueOf(mModule.getModuleId()));
                jsonObject.addProperty("level_id", levelId);
                jsonObject.addProperty("Chalenge_id", String.valueOf(challengeId));
                jsonObject.addProperty("score", String.valueOf(score));
                jsonObject.addProperty("flag", "n");

                Log.e("Now", "Calling UpdateUserScore");

                request.postUserScore(jsonObject).enqueue(new Callback<SaveDataResponse>() {

                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {

                        SaveDataResponse result = response.body();

                        // Only a Saved result is logged; any other reply is ignored.
                        if (result != null && result.getResult().equalsIgnoreCase("Saved")) {
                            Log.e(TAG, "aaaaaaaaandd we have a touchdown!");
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {
                        // A failed call shows a toast and reports to Crashlytics; nothing retries.
                        Toast.makeText(ChallengeStarArcadiaActivity.this, "Something went wrong while connecting to the server", Toast.LENGTH_SHORT).show();
                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("SA UpdateUserScore data call failed for: "+ userEmail+ " : "+ challengeId));
                            Log.e("SA UpdateUserScore","data call failed");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // A failed token request is only reported, with no toast.
                try {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("2SA UpdateUserScore data call failed for: "+ userEmail+ " : "+ challengeId));
                    Log.e("2SA UpdateUserScore","data call failed");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        new OAuthManager(ChallengeStarArcadiaActivity.this, listener).makeSecureRequest();
    }


    private void saveAnswersOnAnalyticsServer(String completion, int score){
        // Nothing is sent until a question record exists, which first happens when setNewQuestion
        // moves past the first question; an exit during the first question uploads nothing.
        if (questionsArray != null && questionsArray.size() > 0) {
            Log.e("Questions Array Star Arcadia ", questionsArray.toString());
            OnTokenReceivedListener listener = new OnTokenReceivedListener() {
                @Override
                public void onSuccess(Retrofit retrofit) {
                    final Request request = retrofit.create(Request.class);
                    // Fields go onto the shared saveAnswersJsonObject, so a later call overwrites
                    // completion, score and questions.
                    saveAnswersJsonObject.addProperty("completion", completion);
                    Log.e("Completion state", completion);
                    saveAnswersJsonObject.addProperty("score", score);
                    saveAnswersJsonObject.add("questions", questionsArray);
                    Log.e("JSON ARRAY", saveAnswersJsonObject.toString());
                    Log.e("Now", "Calling Analytics");
                    request.postAnalyticsAnswers(saveAnswersJsonObject).enqueue(new Callback<SaveAnalyticsResponse>() {
                        @Override
                        public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                            // Only the status is logged; failures go to Crashlytics with the user
                            // email and challenge id.
                            if (response.body() != null) {
                                Log.e("BigDaddy", "response for save answers is " + response.body().getStatus());
                            }
                        }

                        @Override
                        public void onFailure(Call<SaveAnalyticsResponse> call, Throwable t) {
                            try {
                                FirebaseCrashlytics.getInstance().recordException(new Throwable("SA Analytics data call failed for: "+ userEmail+ " : "+ challengeId));
                                Log.e("SA Analytics","data call failed");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    try {
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("2SA Analytics data call failed for: "+ userEmail+ " : "+ challengeId));
                        Log.e("2SA Analytics","data call failed");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            new OAuthAnalyticsManager(ChallengeStarArcadiaActivity.this, listener).makeSecureRequest();

        }
    }

}
