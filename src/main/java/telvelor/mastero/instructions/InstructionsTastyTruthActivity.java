/*
 * Runs a staged tutorial for a tilt-controlled true/false game before launching
 * ChallengeTastyTruthActivity. It reads challenge data from the launching intent, then reveals six
 * screens one after another, each through a screenNAnimations method that runs its body only once
 * because of its seqN flag. Screen 2 turns on an accelerometer listener that slides an image
 * sideways; once that image's on-screen rectangle has touched both arrow rectangles, screen 3
 * follows, then a speed choice, a ready-to-play prompt and a blink demo. A final tap forwards the
 * same extras to the challenge activity. The listener is registered in onResume and removed in
 * onPause, and global layout listeners keep the box width and arrow rectangles current for the
 * collision tests.
 */
package telvelor.mastero.instructions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import telvelor.mastero.R;
import telvelor.mastero.challenges.ChallengeTastyTruthActivity;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;
import telvelor.mastero.models.modules.Challenge;

public class InstructionsTastyTruthActivity extends AppCompatActivity {

    private final String TAG = InstructionsTastyTruthActivity.class.getSimpleName();
    /**
     * Duration handed to every AnimationHelper fadeIn and fadeOut call, so all screen transitions
     * share one speed.
     */
    private final int FADE_DURATION = 500;

    private Toolbar toolbar;

    private LinearLayout backgroundLlt;
    private int challengeId;
    /**
     * Held as a String and parsed back to an int when the challenge activity is launched.
     */
    private String levelId;
    private String moduleId;
    private Typeface motionCtrlB;
    private Animation blinkAnim;
    private LinearLayout screen1Llt;
    private RelativeLayout dimRlt;
    private LinearLayout overlayLlt;
    private RelativeLayout progressBarRlt;
    private LinearLayout screen2Llt;
    private LinearLayout speedLlt;
    private LinearLayout readyToPlayLlt;
    private TextView readyToPlayTv, restartInstructionsTv, startGameTv;
    private RelativeLayout carBoxRlt;
    /**
     * Rebuilt in screen coordinates on each layout pass and on each sensor step that moves, so it
     * can be compared with the arrow rectangles.
     */
    private Rect carRect;
    /**
     * Set only by the layout listeners in initViews, so these stay null until the first layout
     * pass.
     */
    private Rect leftArrowRect;
    private Rect rightArrowRect;
    /**
     * Width of the car box, refreshed on every layout; it is the upper bound for the image's x
     * position and stays 0 before layout, which blocks all movement.
     */
    private float boxWidth;

    private ImageView gobblerIv, leftArrowIv, rightArrowIv;

    private Sensor mAccelerometer;
    /**
     * sensorEnabled gates the listener, collideLeft and collideRight record each arrow hit once,
     * and sequence2Complete makes screen 3 start only once. Each seqN flag lets its screen method
     * run once, even if its click listener fires repeatedly.
     */
    private boolean sensorEnabled = false, collideLeft = false, collideRight = false, sequence2Complete = false, seq1Complete = false, seq2Complete = false, seq3Complete = false, seq4Complete = false, seq5Complete = false, seq6Complete = false;
    private SensorManager mSensorManager;
    private telvelor.mastero.models.modules.Module mModule;
    private Challenge challenge;
    private TrueFalses trueFalses;
    /**
     * Kept so the restart option can relaunch this activity with identical extras.
     */
    private Intent starterIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_tasty_truth);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        starterIntent = getIntent();
        // These three Serializable extras are forwarded unchanged to the challenge activity in
        // screen6Animations.
        trueFalses = (TrueFalses) getIntent().getSerializableExtra("challenge_data");
        mModule = (telvelor.mastero.models.modules.Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        Bundle extras = getIntent().getExtras();
        challengeId = extras.getInt("challengeID");
        // levelID arrives as an int extra and is stored as text.
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        moduleId = String.valueOf(mModule.getModuleId());

        // Only the accelerometer is used; its x axis drives the sideways movement.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Must run before setSupportActionBar, because toolbar is assigned inside initViews.
        initViews();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title is only replaced when the challenge has a name; otherwise the layout's text
        // stays.
        if (challenge.getName() != null) {
            ((TextView) findViewById(R.id.title)).setText(challenge.getName());
        }
        //Tint status bar for Lollipop and above
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.tasty_truth_main));
        }

    }


    @Override
    protected void onResume() {
        // Register a listener for the sensor.
        mSensorManager.registerListener(sensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Be sure to unregister the sensor when the activity pauses.
        mSensorManager.unregisterListener(sensorEventListener);
        super.onPause();
    }


    /**
     * Moves the image from tilt while the arrow step is active, and advances the tutorial once
     * both arrows have been reached.
     */
    SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (sensorEnabled) {
                // The x-axis reading is rounded to a whole number, so any reading with magnitude
                // below 0.5 rounds to 0 and causes no movement or collision check.
                float value = Math.round(event.values[0]);
                float gobblerXPos = gobblerIv.getX();
                if (value != 0) {
                    // Moves 2 px per rounded unit, against the sign: at x 200 a value of 3 gives
                    // 194 (left), and a value of -3 gives 206 (right).
                    float temp_x = gobblerXPos - value * 2;
                    // The position must stay strictly inside the box: with boxWidth 1000 and an
                    // image width of 150, only 0 < x < 850 is accepted. Outside that range the
                    // image stays put, but the collision checks below still run.
                    if (temp_x > 0 && temp_x < boxWidth - gobblerIv.getWidth()) {
                        gobblerIv.setX(temp_x);
                    }

                    gobblerIv.invalidate();
                    int[] gobblerArr = new int[2];
                    gobblerIv.getLocationOnScreen(gobblerArr);
                    int carLeft = gobblerArr[0];
                    int carTop = gobblerArr[1];
                    int car_cx = gobblerIv.getWidth();
                    int car_cy = gobblerIv.getHeight();
                    // Uses on-screen coordinates, as the arrow rectangles do, so the intersection
                    // tests compare like with like.
                    carRect = new Rect(carLeft, carTop, carLeft + car_cx, carTop + car_cy);
                    // Rect.intersect also shrinks carRect to the overlap when it returns true, so
                    // the right-arrow test below then runs against that smaller rectangle.
                    if (carRect.intersect(leftArrowRect) && !collideLeft) {
                        Log.d(TAG, "Collision with left");
                        collideLeft = true;
                        leftArrowIv.setImageResource(R.drawable.img_feedback_tick);
                        // Resets any rotation on the left arrow view so the tick is drawn
                        // unrotated.
                        leftArrowIv.setRotation(0);
                    }

                    if (carRect.intersect(rightArrowRect) && !collideRight) {
                        Log.d(TAG, "Collision with right");
                        collideRight = true;
                        rightArrowIv.setImageResource(R.drawable.img_feedback_tick);
                    }

                    // Screen 3 starts only after both arrows have been touched, in either order;
                    // the sensor stays enabled afterwards.
                    if (!sequence2Complete && collideRight && collideLeft) {
                        sequence2Complete = true;
                        screen3Animations();
                    }
                }
            }
        }
    };

    /**
     * Binds views, sets fonts, hides every staged container, installs the layout listeners that
     * measure geometry, and schedules screen 1.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_wrapper);
        // Loaded once from assets and shared by every heading set below.
        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");
        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);
        //Screen 1
        screen1Llt = (LinearLayout) findViewById(R.id.screen1_llt);
        dimRlt = (RelativeLayout) findViewById(R.id.dim_rlt);
        overlayLlt = (LinearLayout) findViewById(R.id.background_overlay_llt);
        backgroundLlt = (LinearLayout) findViewById(R.id.background_llt);
        screen2Llt = (LinearLayout) findViewById(R.id.screen2_llt);

        //Typefaces
        ((TextView) findViewById(R.id.true_tv_bg)).setTypeface(motionCtrlB);
        ((TextView) findViewById(R.id.false_tv_bg)).setTypeface(motionCtrlB);
        ((TextView) findViewById(R.id.true_tv)).setTypeface(motionCtrlB);
        ((TextView) findViewById(R.id.false_tv)).setTypeface(motionCtrlB);

        speedLlt = (LinearLayout) findViewById(R.id.speed_llt);
        readyToPlayLlt = (LinearLayout) findViewById(R.id.ready_to_play_llt);
        readyToPlayTv = ((TextView) findViewById(R.id.ready_to_play_tv));
        restartInstructionsTv = ((TextView) findViewById(R.id.restart_instructions_tv));
        startGameTv = ((TextView) findViewById(R.id.start_game_tv));
        readyToPlayTv.setTypeface(motionCtrlB);
        startGameTv.setTypeface(motionCtrlB);
        restartInstructionsTv.setTypeface(motionCtrlB);

        //Initial setting visibility
        screen1Llt.setVisibility(View.INVISIBLE);
        dimRlt.setVisibility(View.INVISIBLE);
        overlayLlt.setVisibility(View.INVISIBLE);
        screen2Llt.setVisibility(View.INVISIBLE);
        speedLlt.setVisibility(View.INVISIBLE);
        readyToPlayLlt.setVisibility(View.INVISIBLE);
        progressBarRlt = (RelativeLayout) findViewById(R.id.progress_bar_rlt);
        progressBarRlt.setVisibility(View.INVISIBLE);
        carBoxRlt = (RelativeLayout) findViewById(R.id.car_box_rlt);
        // This listener is never removed, so boxWidth is refreshed on every layout pass, including
        // after rotation or resize.
        carBoxRlt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boxWidth = carBoxRlt.getWidth();
            }
        });
        gobblerIv = (ImageView) findViewById(R.id.car_iv);
        gobblerIv.bringToFront();
        leftArrowIv = (ImageView) findViewById(R.id.leftarrow_iv);
        rightArrowIv = (ImageView) findViewById(R.id.rightarrow_iv);
        // Records the left arrow's bounds in screen coordinates for the sensor collision test.
        leftArrowIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] leftArr = new int[2];
                leftArrowIv.getLocationOnScreen(leftArr);
                int leftLeft = leftArr[0];
                int leftTop = leftArr[1];
                int left_cx = leftArrowIv.getWidth();
                int left_cy = leftArrowIv.getHeight();
                leftArrowRect = new Rect(leftLeft, leftTop, leftLeft + left_cx, leftTop + left_cy);
            }
        });
        rightArrowIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] rightArr = new int[2];
                rightArrowIv.getLocationOnScreen(rightArr);
                int rightLeft = rightArr[0];
                int rightTop = rightArr[1];
                int right_cx = rightArrowIv.getWidth();
                int right_cy = rightArrowIv.getHeight();
                rightArrowRect = new Rect(rightLeft, rightTop, rightLeft + right_cx, rightTop + right_cy);
            }
        });

        // Gives carRect an initial value before any sensor event moves the image.
        gobblerIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] carArr = new int[2];
                gobblerIv.getLocationOnScreen(carArr);
                int carLeft = carArr[0];
                int carTop = carArr[1];
                int car_cx = gobblerIv.getWidth();
                int car_cy = gobblerIv.getHeight();
                carRect = new Rect(carLeft, carTop, carLeft + car_cx, carTop + car_cy);
            }
        });

        // The no-argument Handler posts to the calling thread's Looper, here the main thread, so
        // screen 1 appears 1.5 s after creation.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        screen1Animations();
                    }
                },
                1500);
        ProgressBar challengeProgress = findViewById(R.id.challenge_progress);
        // Progress starts at 0 and is raised to 30 when the arrow step is done.
        challengeProgress.setProgress(0);
    }

    /**
     * Fades in the intro panel and dim overlay, blinks the first question, and makes a tap on the
     * panel go to screen 2.
     */
    private void screen1Animations() {
        if (!seq1Complete) {
            seq1Complete = true;
            AnimationHelper.getInstance().fadeIn(screen1Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(dimRlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(overlayLlt, FADE_DURATION);
            findViewById(R.id.question1_tv).startAnimation(blinkAnim);
            screen1Llt.setOnClickListener(view -> {
                screen2Animations();
            });
        }
    }

    /**
     * Swaps the intro for the tilt screen, hides the static car image while the real one moves,
     * and turns tilt control on.
     */
    private void screen2Animations() {
        if (!seq2Complete) {
            seq2Complete = true;
            AnimationHelper.getInstance().fadeOut(screen1Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(screen2Llt, FADE_DURATION);
            findViewById(R.id.car_dummy_iv).setVisibility(View.INVISIBLE);
            sensorEnabled = true;
        }
    }

    /**
     * Sets progress to 30, then after 1.5 s shows the speed choice; either speed button sets both
     * indicators to the matching image and moves on to screen 4.
     */
    private void screen3Animations() {
        if (!seq3Complete) {
            seq3Complete = true;
            ProgressBar challengeProgress = findViewById(R.id.challenge_progress);
            challengeProgress.setProgress(30);
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    AnimationHelper.getInstance().fadeOut(screen2Llt, FADE_DURATION);
                    AnimationHelper.getInstance().fadeIn(speedLlt, FADE_DURATION);
                    findViewById(R.id.car_dummy_iv).setVisibility(View.VISIBLE);
                    findViewById(R.id.left_speed_btn).setOnClickListener(view -> {
                        ((ImageView) findViewById(R.id.speed_indicator_iv)).setImageResource(R.drawable.speed_slow);
                        ((ImageView) findViewById(R.id.other_speed_indicator_iv)).setImageResource(R.drawable.speed_slow);
                        screen4Animations();
                    });
                    findViewById(R.id.right_speed_btn).setOnClickListener(view -> {
                        ((ImageView) findViewById(R.id.speed_indicator_iv)).setImageResource(R.drawable.speed_fast);
                        ((ImageView) findViewById(R.id.other_speed_indicator_iv)).setImageResource(R.drawable.speed_fast);
                        screen4Animations();
                    });
                }
            }, 1500);
        }
    }

    /**
     * Shows the ready-to-play prompt. Restart relaunches the saved intent and finishes this
     * instance, so the new one starts with every flag false.
     */
    private void screen4Animations() {
        if (!seq4Complete) {
            seq4Complete = true;
            AnimationHelper.getInstance().fadeOut(speedLlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(readyToPlayLlt, FADE_DURATION);
            restartInstructionsTv.setOnClickListener(view -> {
                if (starterIntent != null) {
                    startActivity(starterIntent);
                    finish();
                }
            });
            // The text and the surrounding button area both lead to screen 5.
            startGameTv.setOnClickListener(view -> {
                screen5Animations();
            });
            findViewById(R.id.start_game_btn_rlt).setOnClickListener(view -> {
                screen5Animations();
            });
        }
    }

    /**
     * Shows the intro panel again with both questions hidden and the two blink views pulsing in
     * their place.
     */
    private void screen5Animations() {
        if (!seq5Complete) {
            seq5Complete = true;
            AnimationHelper.getInstance().fadeOut(readyToPlayLlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(screen1Llt, FADE_DURATION);
            findViewById(R.id.question1_tv).clearAnimation();
            findViewById(R.id.question2_tv).clearAnimation();
            // clearAnimation stops the blink, and alpha 0 then hides the question texts while
            // their views stay laid out.
            findViewById(R.id.question1_tv).setAlpha(0);
            findViewById(R.id.question2_tv).setAlpha(0);
            findViewById(R.id.blink1_v).setAlpha(1);
            findViewById(R.id.blink2_v).setAlpha(1);
            findViewById(R.id.blink1_v).startAnimation(blinkAnim);
            findViewById(R.id.blink2_v).startAnimation(blinkAnim);
            // Replaces the screen 2 handler, so a tap on the panel now goes to screen 6.
            screen1Llt.setOnClickListener(null);
            screen1Llt.setOnClickListener(view -> {
                screen6Animations();
            });
        }
    }

    /**
     * Reveals the progress area; tapping it starts the real challenge.
     */
    private void screen6Animations() {
        if (!seq6Complete) {
            seq6Complete = true;
            AnimationHelper.getInstance().fadeOut(screen1Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(progressBarRlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.some_v1), FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.some_v2), FADE_DURATION);
            progressBarRlt.setOnClickListener(view -> {
                Intent intent = new Intent(InstructionsTastyTruthActivity.this, ChallengeTastyTruthActivity.class);
                intent.putExtra("challenge_data", trueFalses);
                intent.putExtra("challenge", challenge);
                intent.putExtra("mModule", mModule);
                // levelId is parsed back to the int it came from, while challengeID is taken from
                // the challenge object instead of the extra read in onCreate.
                intent.putExtra("levelID", Integer.parseInt(levelId));
                intent.putExtra("challengeID", challenge.getId());
                // finish() right after starting removes the instructions from the back stack, so
                // Back from the challenge does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            });
        }
    }
}
