/*
 * Runs a tutorial for the car challenge and then starts ChallengeCrazyCarsActivity. It reads the
 * challenge, module and level data from the launching intent and then steps through six stages.
 * Each stage is started by a delay, a tap or accelerometer tilt, and each runs only once because
 * of its seqNComplete flag. The second stage sets sensorEnabled, which lets tilt move the car.
 * Screen rectangles, refreshed by layout listeners, tell when the car reaches both arrow targets,
 * and that starts the third stage. The last stage passes the same extras on to the game screen and
 * finishes this activity.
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
import android.os.Handler;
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
import telvelor.mastero.challenges.ChallengeCrazyCarsActivity;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;
import telvelor.mastero.models.modules.Challenge;

public class InstructionsCrazyCarsActivity extends AppCompatActivity {

    /**
     * Tag for the collision debug logs written by the sensor listener.
     */
    private final String TAG = InstructionsCrazyCarsActivity.class.getSimpleName();
    /**
     * Duration in milliseconds passed to every AnimationHelper fade call in this class.
     */
    private final int FADE_DURATION = 500;

    private int challengeId;
    private String moduleId, levelId;
    private Challenge challenge;

    private Toolbar toolbar;
    /**
     * Kept so the restart button can relaunch this activity with the same extras it was started
     * with.
     */
    private Intent starterIntent;
    private telvelor.mastero.models.modules.Module mModule;
    private TrueFalses trueFalses;

    private Animation blinkAnim;
    private LinearLayout screen1Llt, screen2Llt, overlayLlt, backgroundLlt, speedLlt,
            readyToPlayLlt;
    private RelativeLayout dimRlt, carBoxRlt, progressBarRlt;
    private ImageView carIv, leftArrowIv, rightArrowIv;
    private TextView readyToPlayTv, restartInstructionsTv, startGameTv;

    private Typeface motionCtrlB;

    /**
     * Width of the car track in pixels, set on each layout pass. It stays 0 until the first
     * layout, so no tilt can move the car before then.
     */
    private float boxWidth;
    /**
     * sensorEnabled keeps tilt input off until stage two. collideLeft and collideRight latch once
     * the car has touched each arrow. sequence2Complete makes sure the collision check starts
     * stage three only once. The seqNComplete flags make each stage method a no-op after its first
     * call.
     */
    private boolean sensorEnabled = false, collideLeft = false, collideRight = false, sequence2Complete = false,
            seq1Complete = false, seq2Complete = false, seq3Complete = false, seq4Complete = false, seq5Complete = false,
            seq6Complete = false;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    /**
     * All three rectangles are in screen coordinates taken from getLocationOnScreen, so they can
     * be compared directly even though the views sit in different parents.
     */
    private Rect carRect, leftArrowRect, rightArrowRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_crazy_cars);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);

        starterIntent = getIntent();
        // The intent must carry these extras. mModule and getExtras() are dereferenced straight
        // away, so a launch without them throws here.
        trueFalses = (TrueFalses) getIntent().getSerializableExtra("challenge_data");
        mModule = (telvelor.mastero.models.modules.Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        challengeId = getIntent().getExtras().getInt("challengeID");
        // The level id is kept as a String and parsed back to an int when the game activity is
        // started.
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        moduleId = String.valueOf(mModule.getModuleId());

        // Get sensors ready
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Only looked up here; the listener is registered in onResume and removed in onPause, so
        // tilt is read only while the activity is in the foreground.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow does the same thing as the system back button.
        toolbar.setNavigationOnClickListener(view -> InstructionsCrazyCarsActivity.super.onBackPressed());

        if (challenge.getName() != null)
            ((TextView) findViewById(R.id.title)).setText(challenge.getName());

        // Colour the status bar on Lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.car_challenge_main));
        }
    }

    @Override
    protected void onResume() {
        // The value 1 is the value of SensorManager.SENSOR_DELAY_GAME, used here as the sampling
        // rate.
        mSensorManager.registerListener(sensorEventListener, mAccelerometer, 1);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(sensorEventListener);
        super.onPause();
    }

    SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (sensorEnabled) {

                // values[0] is acceleration along the device's x axis. Rounding it to a whole
                // number makes a dead zone: any reading that rounds to 0 (for example 0.4) leaves
                // the car where it is.
                float rounded = Math.round(event.values[0]);
                float oldX = carIv.getX();

                if (rounded != 0) {

                    // The car moves two pixels per unit of rounded tilt, against the sign of the
                    // reading. For example, oldX 200 and rounded 3 give newX 194, so the car moves
                    // left.
                    float newX = oldX - (rounded * 2);
                    // A move that would leave the track is dropped, not clamped. With boxWidth 600
                    // and a car 100 wide, newX 505 is rejected and the car stays at oldX, and so
                    // is a newX of exactly 0.
                    if (newX > 0 && newX < (boxWidth - carIv.getWidth())) {
                        carIv.setX(newX);
                    }

                    carIv.invalidate();

                    // Calculate rect of car
                    int[] location = new int[2];
                    // Recomputed after every move so the arrow hit tests use where the car is now.
                    carIv.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    int w = carIv.getWidth();
                    int h = carIv.getHeight();
                    carRect = new Rect(x,y,x+w,y+h);

                    // The tick image and the collideLeft flag are set only on the first overlap;
                    // later overlaps change nothing. The rotation is reset to 0 on that first hit.
                    if (carRect.intersect(leftArrowRect) && !collideLeft) {
                        Log.d(TAG, "Collision with left");
                        collideLeft = true;
                        leftArrowIv.setImageResource(R.drawable.img_feedback_tick);
                        leftArrowIv.setRotation(0);
                    }

                    if (carRect.intersect(rightArrowRect) && !collideRight) {
                        Log.d(TAG, "Collision with right");
                        collideRight = true;
                        rightArrowIv.setImageResource(R.drawable.img_feedback_tick);
                    }

                    // Stage three starts only after both arrows have been touched, in any order,
                    // and the flag stops the sensor from starting it again on later events.
                    if (!sequence2Complete && collideRight && collideLeft) {
                        sequence2Complete = true;
                        screen3Animations();
                    }

                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Finds and styles the views, hides the stage panels so the stage methods can fade them in,
     * hooks up the layout listeners that measure the track and targets, and schedules stage one.
     */
    private void initViews(){

        // Toolbar stuff
        toolbar = findViewById(R.id.toolbar_wrapper);

        // Fonts
        motionCtrlB = Typeface.createFromAsset(getAssets(),  "fonts/MotionControl-Bold.otf");

        // animations
        blinkAnim = AnimationUtils.loadAnimation(InstructionsCrazyCarsActivity.this, R.anim.blink);

        // Views

        screen1Llt = findViewById(R.id.screen1_llt);
        // Starts invisible; stage one fades it in, and stage five shows it again.
        screen1Llt.setVisibility(View.INVISIBLE);

        dimRlt = findViewById(R.id.dim_rlt);
        dimRlt.setVisibility(View.INVISIBLE);

        overlayLlt = findViewById(R.id.background_overlay_llt);
        overlayLlt.setVisibility(View.INVISIBLE);
        backgroundLlt = findViewById(R.id.background_llt);
        screen2Llt = findViewById(R.id.screen2_llt);
        screen2Llt.setVisibility(View.INVISIBLE);

        TextView trueTvB = findViewById(R.id.true_tv_bg);
        trueTvB.setTypeface(motionCtrlB);
        TextView falseTvB = findViewById(R.id.false_tv_bg);
        falseTvB.setTypeface(motionCtrlB);

        TextView trueTv = findViewById(R.id.true_tv);
        trueTv.setTypeface(motionCtrlB);
        TextView falseTv = findViewById(R.id.false_tv);
        falseTv.setTypeface(motionCtrlB);

        speedLlt = findViewById(R.id.speed_llt);
        speedLlt.setVisibility(View.INVISIBLE);


        readyToPlayLlt = findViewById(R.id.ready_to_play_llt);
        readyToPlayLlt.setVisibility(View.INVISIBLE);
        readyToPlayTv = findViewById(R.id.ready_to_play_tv);
        restartInstructionsTv = findViewById(R.id.restart_instructions_tv);
        startGameTv = findViewById(R.id.start_game_tv);

        readyToPlayTv.setTypeface(motionCtrlB);
        startGameTv.setTypeface(motionCtrlB);
        restartInstructionsTv.setTypeface(motionCtrlB);

        progressBarRlt = findViewById(R.id.progress_bar_rlt);
        progressBarRlt.setVisibility(View.INVISIBLE);

        carBoxRlt = findViewById(R.id.car_box_rlt);

        // This listener is never removed, so boxWidth is refreshed on every layout pass of the
        // view tree, not just the first.
        carBoxRlt.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        boxWidth = carBoxRlt.getWidth();

                    }
                });

        carIv = findViewById(R.id.car_iv);
        carIv.bringToFront();

        leftArrowIv = findViewById(R.id.leftarrow_iv);
        rightArrowIv = findViewById(R.id.rightarrow_iv);

        // Left arrow rect

        leftArrowIv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] location = new int[2];
                        leftArrowIv.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        int w = leftArrowIv.getWidth();
                        int h = leftArrowIv.getHeight();
                        leftArrowRect = new Rect(x,y,x+w,y+h);
                    }
                });

        rightArrowIv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] location = new int[2];
                        rightArrowIv.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        int w = rightArrowIv.getWidth();
                        int h = rightArrowIv.getHeight();
                        rightArrowRect = new Rect(x,y,x+w,y+h);
                    }
                });

        // Gives carRect a value before any tilt arrives; the sensor listener replaces it after
        // each move.
        carIv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Calculate rect of car
                        int[] location = new int[2];
                        carIv.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        int w = carIv.getWidth();
                        int h = carIv.getHeight();
                        carRect = new Rect(x,y,x+w,y+h);
                    }
                });

        // Add sequencers
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                screen1Animations();
            }
        }, 1500);
        // Initial placements

        ProgressBar psb = findViewById(R.id.challenge_progress);
        // The challenge progress bar starts empty; stage three raises it to 30.
        psb.setProgress(0);

    }

    /**
     * Stage one shows the question overlay over a dimmed background, and a tap on the overlay
     * moves on to stage two.
     */
    private void screen1Animations() {

        if (!seq1Complete) {

            seq1Complete = true;

            AnimationHelper.getInstance().fadeIn(screen1Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(dimRlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(overlayLlt, FADE_DURATION);
            // This blink keeps running until stage five clears it.
            findViewById(R.id.question1_tv).startAnimation(blinkAnim);

            screen1Llt.setOnClickListener(view -> screen2Animations());
        }

    }

    /**
     * Stage two swaps the question overlay for the tilt panel, hides the static car image and
     * turns on tilt handling.
     */
    private void screen2Animations() {

        if (!seq2Complete) {
            seq2Complete = true;

            AnimationHelper.getInstance().fadeOut(screen1Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(screen2Llt, FADE_DURATION);

            // Hides the static car image so the movable carIv is the car shown while tilting;
            // stage three makes it visible again.
            findViewById(R.id.car_dummy_iv).setVisibility(View.INVISIBLE);

            sensorEnabled = true;
        }

    }

    /**
     * Stage three, reached once both arrow targets are hit, raises the progress bar and waits 1.5
     * seconds before showing the speed choice.
     */
    private void screen3Animations() {

        if (!seq3Complete) {
            seq3Complete = true;

            ProgressBar psb = findViewById(R.id.challenge_progress);
            psb.setProgress(30);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationHelper.getInstance().fadeOut(screen2Llt,FADE_DURATION);
                    AnimationHelper.getInstance().fadeIn(speedLlt, FADE_DURATION);

                    findViewById(R.id.car_dummy_iv).setVisibility(View.VISIBLE);

                    // set up speed button on click events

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
     * Stage four shows the ready-to-play panel with a button to restart the tutorial and a button
     * to continue.
     */
    private void screen4Animations() {

        if (!seq4Complete) {
            seq4Complete = true;

            AnimationHelper.getInstance().fadeOut(speedLlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(readyToPlayLlt, FADE_DURATION);

            // Add restart instructions button
            restartInstructionsTv.setOnClickListener(view -> {
                // Starting a new copy of this activity and finishing this one resets all the stage
                // flags, so the tutorial runs again from stage one.
                if (starterIntent != null) {
                    startActivity(starterIntent);
                    finish();
                }
            });

            // Add start game button
            startGameTv.setOnClickListener(view -> screen5Animations());

            // Both the start text and its container lead to stage five; the guard in
            // screen5Animations makes the second tap do nothing.
            findViewById(R.id.start_game_btn_rlt).setOnClickListener(view -> screen5Animations());

        }
    }

    /**
     * Stage five shows the stage-one overlay again, but with the two blink views in place of the
     * question texts, and makes a tap lead to stage six.
     */
    private void screen5Animations() {

        if (!seq5Complete) {
            seq5Complete = true;

            AnimationHelper.getInstance().fadeOut(readyToPlayLlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(screen1Llt , FADE_DURATION);

            // The running blink is cleared first so the question texts can go fully transparent.
            findViewById(R.id.question1_tv).clearAnimation();
            findViewById(R.id.question2_tv).clearAnimation();

            findViewById(R.id.question1_tv).setAlpha(0.0f);
            findViewById(R.id.question2_tv).setAlpha(0.0f);
            findViewById(R.id.blink1_v).setAlpha(1.0f);
            findViewById(R.id.blink2_v).setAlpha(1.0f);
            findViewById(R.id.blink1_v).startAnimation(blinkAnim);
            findViewById(R.id.blink2_v).startAnimation(blinkAnim);

            // Replaces the stage-one listener, which would only have called the already-finished
            // screen2Animations, so a tap now moves to stage six.
            screen1Llt.setOnClickListener(null);
            screen1Llt.setOnClickListener(view -> screen6Animations());

        }
    }

    /**
     * Stage six hides the overlay and fades in the progress area and two other views. Tapping the
     * progress area starts the game.
     */
    private void screen6Animations() {

        if (!seq6Complete) {
            seq6Complete = true;
            AnimationHelper.getInstance().fadeOut(screen1Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(progressBarRlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.some_v1), FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.some_v2), FADE_DURATION);

            // Passes the same challenge data, challenge, module and level on to the game activity,
            // then finishes this one so it is not left on the back stack.
            progressBarRlt.setOnClickListener(view -> {

                Intent intent = new Intent(InstructionsCrazyCarsActivity.this, ChallengeCrazyCarsActivity.class);
                intent.putExtra("challenge_data", trueFalses);
                intent.putExtra("challenge", challenge);
                intent.putExtra("mModule", mModule);
                // The level goes back as an int, as it was read in onCreate. The challenge id is
                // taken from the challenge object, not from the challengeId field.
                intent.putExtra("levelID", Integer.parseInt(levelId));
                intent.putExtra("challengeID", challenge.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            });
        }

    }

}
