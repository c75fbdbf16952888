/*
 * Runs a scripted tutorial for the Star Arcadia challenge as a chain of screens, each method
 * fading the previous panel out and the next in. The screens are an intro tap, a single shot that
 * blows up a station ship, accelerometer steering plus shots at a bomb, a restart-or-start choice,
 * and highlighted HUD elements. It ends by launching ChallengeStarArcadiaActivity with the same
 * extras. Hit tests compare on-screen rectangles, measured once by layout listeners, with rays
 * animated on every frame. Boolean flags make each explosion or fade fire only once. The
 * accelerometer listener is registered in onResume and unregistered in onPause, and it moves the
 * shooter only while shooterDisabled is false.
 */
package telvelor.mastero.instructions;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.view.Display;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import telvelor.mastero.R;
import telvelor.mastero.challenges.ChallengeStarArcadiaActivity;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scqs;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

public class InstructionsStarArcadiaActivity extends AppCompatActivity {

    /**
     * Panels for each tutorial screen; initViews makes them all INVISIBLE so the fade-ins are what
     * reveal them.
     */
    private LinearLayout mainLlt, sc1Llt, sc2Llt, sc3Llt, readyToPlayLlt;
    private RelativeLayout dimRlt;
    private Toolbar toolbar;
    private TextView startGameTv;
    private TextView readyToPlayTv, restartInstructionsTv;

    /* Animations */
    private final int FADE_DURATION = 500;
    private Animation blinkAnim;
    private Typeface motionCtrlB;

    /*Accelerometer*/
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;

    /**
     * One-shot guards: stationRayShot allows one shot on screen 2, didShipExplode and
     * bombDestroyed keep an explosion from replaying on later animation frames, and arrowsGone
     * fades the arrows only once.
     */
    private boolean stationRayShot = false, didShipExplode=false, arrowsGone=false, shootBomb=false, bombDestroyed=false;
    /**
     * Kept so the restart button can relaunch this activity with the same extras.
     */
    private Intent starterIntent;
    private Scqs scqGameData;
    private Module mModule;
    private Challenge challenge;
    private int challengeId;
    private String levelId, moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be inflated before initViews, which looks them up and attaches layout
        // listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_star_arcadia);

        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        Display display = getWindowManager().getDefaultDisplay();
        // Screen width in pixels, the right edge used by the sensor listener to keep the shooter
        // on screen.
        displayWidth = display.getWidth();

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        starterIntent = getIntent();
        scqGameData = (Scqs) getIntent().getSerializableExtra("challenge_data");
        mModule = (Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        // getInt returns 0 when the key is missing, while mModule and challenge must be present
        // because their getters are called unconditionally.
        challengeId = getIntent().getExtras().getInt("challengeID");
        // Stored as a string and parsed back to an int in screen6Animations; it always parses
        // because it comes from an int.
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        moduleId = String.valueOf(mModule.getModuleId());

        initViews();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Holds only when the theme has no action bar of its own, because setSupportActionBar
        // installs the toolbar as the action bar.
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (challenge.getName() != null) {
            TextView title = findViewById(R.id.title);
            title.setText(challenge.getName());
        }

        // Status bar colouring needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.star_arcadia_main));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME gives frequent updates so the shooter follows tilts smoothly; the
        // listener only runs while the activity is in the foreground.
        mSensorManager.registerListener(sensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(sensorEventListener);
    }

    /**
     * Loads the font and the shared blink animation, hides every panel, measures hit-test geometry
     * after layout, then schedules the first screen.
     */
    private void initViews() {

        // initialize UI
        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");

        /* Animations */
        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);

        toolbar = findViewById(R.id.toolbar_wrapper);
        mainLlt = findViewById(R.id.main_llt);
        // Each panel is made INVISIBLE, not GONE, so it still takes part in layout and its size
        // and position can be measured before it is shown.
        mainLlt.setVisibility(View.INVISIBLE);
        sc1Llt = findViewById(R.id.screen1_llt);
        sc1Llt.setVisibility(View.INVISIBLE);
        dimRlt = findViewById(R.id.dim_rlt);
        dimRlt.setVisibility(View.INVISIBLE);
        sc2Llt = findViewById(R.id.screen2_llt);
        sc2Llt.setVisibility(View.INVISIBLE);
        sc3Llt = findViewById(R.id.screen3_llt);
        sc3Llt.setVisibility(View.INVISIBLE);
        shooterIv = findViewById(R.id.shooter_iv_sc3);
        readyToPlayLlt = findViewById(R.id.ready_to_play_llt);
        readyToPlayLlt.setVisibility(View.INVISIBLE);
        readyToPlayTv = findViewById(R.id.ready_to_play_tv);
        restartInstructionsTv = findViewById(R.id.restart_instructions_tv);
        startGameTv = findViewById(R.id.start_game_tv);
        readyToPlayTv.setTypeface(motionCtrlB);
        startGameTv.setTypeface(motionCtrlB);
        restartInstructionsTv.setTypeface(motionCtrlB);

        // The HUD bar stays hidden until screen6Animations fades it in.
        findViewById(R.id.progress_bar_rlt).setVisibility(View.INVISIBLE);

        /* initialize bomb's and arrows' rects */
        // initialize bombRect
        findViewById(R.id.bomb_iv).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                findViewById(R.id.bomb_iv).getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                int w = findViewById(R.id.bomb_iv).getWidth();
                int h = findViewById(R.id.bomb_iv).getHeight();

                // Screen coordinates are used so this rectangle can be compared with ray
                // rectangles built the same way, whatever their parent layouts.
                bombRect = new Rect(x, y, x + w, y + h);
                findViewById(R.id.bomb_iv).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // initialize arrowsRect
        findViewById(R.id.arrow_1).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                findViewById(R.id.arrow_1).getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                int w = findViewById(R.id.arrow_1).getWidth();
                int h = findViewById(R.id.arrow_1).getHeight();

                arrow1Rect = new Rect(x, y, x + w, y + h);
                findViewById(R.id.arrow_1).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        findViewById(R.id.arrow_2).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                findViewById(R.id.arrow_2).getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                int w = findViewById(R.id.arrow_2).getWidth();
                int h = findViewById(R.id.arrow_2).getHeight();

                arrow2Rect = new Rect(x, y, x + w, y + h);
                findViewById(R.id.arrow_2).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        /* Initialize station ship's rect and shooter's position */
        // initialize ship's rect
        findViewById(R.id.ship_rlt_sc2).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // getX/getY are relative to the parent, unlike the screen coordinates used for the
                // rectangle below.
                stationShipx = findViewById(R.id.ship_rlt_sc2).getX();
                stationShipy = findViewById(R.id.ship_rlt_sc2).getY();

                int[] location = new int[2];
                findViewById(R.id.ship_rlt_sc2).getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                int w = findViewById(R.id.ship_rlt_sc2).getWidth();
                int h = findViewById(R.id.ship_rlt_sc2).getHeight();

                stationShipRect = new Rect(x, y, x + w, y + h);
                findViewById(R.id.ship_rlt_sc2).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        findViewById(R.id.shooter_iv_sc2).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Parent-relative position of the screen-2 shooter, used as the launch point of
                // the screen-2 ray.
                shooterX = findViewById(R.id.shooter_iv_sc2).getX();
                shooterY = findViewById(R.id.shooter_iv_sc2).getY();
                findViewById(R.id.shooter_iv_sc2).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Started only after every listener is attached; the first screen appears 1.5 s later,
        // normally after layout has filled in the rectangles.
        screen1Animations();
        ProgressBar progress = findViewById(R.id.challenge_progress);
        // Progress starts at 0 and goes to 30 when screen 3 begins.
        progress.setProgress(0);
    }

    private void screen1Animations() {
        final int delay = 1500;
        // A no-argument Handler is tied to the calling thread's looper, here the main thread, so
        // the delayed runnable can touch views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                AnimationHelper.getInstance().fadeIn(mainLlt, FADE_DURATION);
                AnimationHelper.getInstance().fadeIn(dimRlt, FADE_DURATION);
                AnimationHelper.getInstance().fadeIn(sc1Llt, FADE_DURATION);
                // blinkAnim is a single Animation instance shared by several views in later
                // screens.
                findViewById(R.id.question_tv_sc1).startAnimation(blinkAnim);
                // Tapping anywhere on the first panel moves on to the shooting demo.
                sc1Llt.setOnClickListener(view -> {
                    screen2Animations();
                });
            }
        }, delay);
    }

    /**
     * Shows the screen-2 panel with a blinking hand; the first tap fires one ray, and hitting the
     * station ship leads to screen 3.
     */
    private void screen2Animations() {
        AnimationHelper.getInstance().fadeOut(sc1Llt, FADE_DURATION);
        AnimationHelper.getInstance().fadeOut(findViewById(R.id.shoot_listener_rlt_main), FADE_DURATION);
        AnimationHelper.getInstance().fadeOut(findViewById(R.id.shooter_rlt_main), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(sc2Llt, FADE_DURATION);
        findViewById(R.id.blink_hand_iv).startAnimation(blinkAnim);
        sc2Llt.setOnClickListener(view -> {
            // Only the first tap fires; later taps on the panel do nothing.
            if(!stationRayShot) {
                stationRayShot = true;
                findViewById(R.id.blink_hand_iv).clearAnimation();
                findViewById(R.id.blink_hand_iv).setVisibility(View.INVISIBLE);
                ImageView shooterRay = new ImageView(InstructionsStarArcadiaActivity.this);
                shooterRay.setImageDrawable(getResources().getDrawable(R.drawable.star_arcadia_shooter_ray));
                RelativeLayout parentRlt = findViewById(R.id.shooter_arena_rlt);
                // The ray has to be attached before getLayoutParams is called, since the params
                // are created when it is added.
                parentRlt.addView(shooterRay);
                shooterRay.getLayoutParams().width = 40;
                shooterRay.getLayoutParams().height = 60;
                shooterRay.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The 50-pixel offset moves the ray right of the shooter's left edge toward its
                // middle.
                shooterRay.setX(shooterX + 50);
                shooterRay.setY(shooterY);

                ObjectAnimator shootAnim = ObjectAnimator.ofFloat(shooterRay, "translationY", 2000);
                shootAnim.setDuration(600);
                // reverse() starts the animator backwards, so translationY runs from the 2000 end
                // value back to the ray's starting value over 600 ms, with the ray moving up
                // toward its launch point.
                shootAnim.reverse();
                // Attached after reverse(), but frames arrive later on the main looper, so every
                // update still reaches this listener.
                shootAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int[] location = new int[2];
                        shooterRay.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        int w = shooterRay.getWidth();
                        int h = shooterRay.getHeight();

                        // Rebuilt each frame because Rect.intersect overwrites the receiver with
                        // the overlap when they meet.
                        stationRayRect = new Rect(x, y, x + w, y + h);
                        // stationShipRect stays null until its layout listener has run, and the
                        // null checks skip hit tests until then.
                        if(!didShipExplode && stationRayRect != null && stationShipRect != null && stationRayRect.intersect(stationShipRect)){
                            didShipExplode = true;
                            shooterRay.setVisibility(View.INVISIBLE);

                            Log.d("IsStar", "intersect");
                            findViewById(R.id.ship_rlt_sc2).setVisibility(View.INVISIBLE);
                            LottieAnimationView lottie = findViewById(R.id.lottie_view);
                            lottie.setAnimation("star_arcadia_explosion.json");
                            lottie.playAnimation();
                            // Waits 1 s so the explosion can play before the screen changes.
                            final int delay = 1000;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    screen3Animations();
                                }
                            }, delay);
                        }
                    }
                });
            }
        });
    }

    /**
     * Enables steering and lets each tap fire a new ray from the shooter's current position; the
     * first hit on the bomb plays an explosion and leads to screen 4 after 1 s.
     */
    private void screen3Animations() {
        ProgressBar progress = findViewById(R.id.challenge_progress);
        progress.setProgress(30);
        AnimationHelper.getInstance().fadeOut(sc2Llt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(sc3Llt, FADE_DURATION);
        // From here the sensor listener moves the shooter and keeps shooterxPos and shooteryPos
        // current.
        shooterDisabled = false;

        // There is no single-shot guard here, so each tap adds another ray view to the arena.
        sc3Llt.setOnClickListener(view -> {
                ImageView shooterRay = new ImageView(InstructionsStarArcadiaActivity.this);
                shooterRay.setImageDrawable(getResources().getDrawable(R.drawable.star_arcadia_shooter_ray));
                RelativeLayout parentRlt = findViewById(R.id.shooter_arena_rlt);
                parentRlt.addView(shooterRay);
                shooterRay.getLayoutParams().width = 40;
                shooterRay.getLayoutParams().height = 60;
                shooterRay.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // shooterxPos and shooteryPos are the tilt-steered position, so the ray leaves
                // from wherever the shooter currently is.
                shooterRay.setX(shooterxPos + 50);
                shooterRay.setY(shooteryPos);

                ObjectAnimator shootAnim = ObjectAnimator.ofFloat(shooterRay, "translationY", 2000);
                shootAnim.setDuration(600);
                shootAnim.reverse();
                shootAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int[] location = new int[2];
                        shooterRay.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        int w = shooterRay.getWidth();
                        int h = shooterRay.getHeight();

                        bombRayRect = new Rect(x, y, x + w, y + h);
                        // bombDestroyed stops later frames, or later rays, from triggering the
                        // explosion and screen change again.
                        if(!bombDestroyed && bombRect != null && bombRayRect.intersect(bombRect)){
                            bombDestroyed = true;
                            shooterRay.setVisibility(View.INVISIBLE);
                            findViewById(R.id.sc3_tv).setVisibility(View.INVISIBLE);
                            findViewById(R.id.bomb_iv).setVisibility(View.INVISIBLE);
                            LottieAnimationView lottie = findViewById(R.id.lottie_view_3);
                            lottie.setAnimation("star_arcadia_explosion.json");
                            lottie.playAnimation();

                            final int delay = 1000;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable(){
                                public void run(){
                                    screen4Animations();
                                }
                            }, delay);
                        }
                    }
                });
        });
    }

    /**
     * Stops steering and shows the choice between replaying the tutorial and continuing.
     */
    private void screen4Animations() {
        AnimationHelper.getInstance().fadeOut(sc3Llt, FADE_DURATION);
        shooterDisabled = true;
        AnimationHelper.getInstance().fadeIn(readyToPlayLlt, FADE_DURATION);

        // Relaunches this activity with its original intent, so the tutorial starts again with the
        // same data, then closes this one.
        restartInstructionsTv.setOnClickListener(view -> {
            if(starterIntent != null) {
                startActivity(starterIntent);
                finish();
            }
        });

        startGameTv.setOnClickListener(view -> {
            screen5Animations();
        });

        // The text and its surrounding button area both lead to the same next step.
        findViewById(R.id.start_game_btn_rlt).setOnClickListener(view -> {
            screen5Animations();
        });
    }

    /**
     * Reuses the first panel with its question hidden and four blinking markers shown; the old
     * listener is replaced so a tap now goes to screen 6.
     */
    private void screen5Animations() {
        AnimationHelper.getInstance().fadeOut(readyToPlayLlt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(sc1Llt, FADE_DURATION);
        findViewById(R.id.question_tv_sc1).clearAnimation();
        // clearAnimation stops the blink, and alpha 0 keeps the question hidden while the panel
        // itself fades back in.
        findViewById(R.id.question_tv_sc1).setAlpha(0);
        findViewById(R.id.blink1_v).setAlpha(1);
        findViewById(R.id.blink2_v).setAlpha(1);
        findViewById(R.id.blink3_v).setAlpha(1);
        findViewById(R.id.blink4_v).setAlpha(1);
        findViewById(R.id.blink1_v).startAnimation(blinkAnim);
        findViewById(R.id.blink2_v).startAnimation(blinkAnim);
        findViewById(R.id.blink3_v).startAnimation(blinkAnim);
        findViewById(R.id.blink4_v).startAnimation(blinkAnim);

        sc1Llt.setOnClickListener(null);
        sc1Llt.setOnClickListener(view-> {
            screen6Animations();
        });
    }

    /**
     * Fades in the progress bar, lives, hearts and timer; tapping the progress bar starts the real
     * challenge.
     */
    private void screen6Animations() {
        AnimationHelper.getInstance().fadeOut(sc1Llt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.progress_bar_rlt), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.lives_tv), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.hearts_iv), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.timer_iv), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.timer_tv), FADE_DURATION);

        findViewById(R.id.progress_bar_rlt).setOnClickListener(view -> {
            // Passes along the same challenge data, challenge and module this activity received.
            Intent intent = new Intent(InstructionsStarArcadiaActivity.this, ChallengeStarArcadiaActivity.class);
            intent.putExtra("challenge_data", scqGameData);
            intent.putExtra("challenge", challenge);
            intent.putExtra("mModule", mModule);

            intent.putExtra("levelID", Integer.parseInt(levelId));
            // The ID is read from the challenge object rather than from the challengeID extra read
            // in onCreate.
            intent.putExtra("challengeID", challenge.getId());
            // NEW_TASK is added before starting; this activity then finishes so Back does not
            // return to the tutorial.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });
    }

    /*   RESPONSIBLE FOR SHOT CHALLENGE */
    private float shooterX, shooterY;
    /**
     * Screen-coordinate rectangles for hit tests; the arrow, ship and bomb rectangles stay null
     * until their layout listeners run.
     */
    private Rect arrow1Rect, arrow2Rect, stationShipRect, stationRayRect, bombRayRect, bombRect, shooter3Rect;
    private float stationShipx, stationShipy;
    private float shooteryPos;
    private ImageView shooterIv;
    /**
     * Starts true so tilting has no effect until screen 3 enables it; screen 4 disables it again.
     */
    private boolean shooterDisabled=true;
    private float shooterxPos;
    private int displayWidth;
    /**
     * Moves the screen-3 shooter horizontally by device tilt, keeps it inside the screen width,
     * and fades the guide arrows once the shooter overlaps either one.
     */
    SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {

            // Captures the shooter's starting position on the first event, while steering is still
            // off, so screen 3 has a launch point even if the device is never tilted.
            if(shooterxPos == 0 && shooteryPos == 0){
                shooterxPos = shooterIv.getX();
                shooteryPos = shooterIv.getY();
            }

            if(!shooterDisabled) {
                // values[0] is the X-axis acceleration; rounding ignores readings below 0.5 in
                // size, so small tremors do not move the shooter.
                float xCoor = sensorEvent.values[0];
                xCoor = Math.round(xCoor);
                float oldX = shooterIv.getX();

                final float sensitivity = 3;

                if (xCoor != 0) {
                    // Tilting gives a positive X reading and moves the shooter left. Example: oldX
                    // 300 and a reading of 1.6 round to 2, so newX = 300 - 2 * 3 = 294.
                    float newX = oldX - xCoor * sensitivity;
                    /* We want shooter's movement to stay within displayed area */
                    if (newX > 0 && newX < displayWidth - shooterIv.getWidth()) {
                        shooterIv.setX(newX);
                    }
                    shooterIv.invalidate();

                    // Refreshed on every nonzero reading so the next ray in screen 3 starts from
                    // the shooter's current spot.
                    shooterxPos = shooterIv.getX();
                    shooteryPos = shooterIv.getY();

                    // check shooter's rectangle
                    int[] location = new int[2];
                    findViewById(R.id.shooter_iv_sc3).getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    int w = findViewById(R.id.shooter_iv_sc3).getWidth();
                    int h = findViewById(R.id.shooter_iv_sc3).getHeight();

                    // Rebuilt on every event because intersect overwrites shooter3Rect on a hit;
                    // the || stops after the first matching arrow.
                    shooter3Rect = new Rect(x, y, x + w, y + h);

                    // The arrow rectangles are measured once, at first layout, so this check uses
                    // their original positions.
                    if (!arrowsGone && shooter3Rect != null && arrow1Rect != null && arrow2Rect != null &&
                            (shooter3Rect.intersect(arrow1Rect) || shooter3Rect.intersect(arrow2Rect))) {
                        AnimationHelper.getInstance().fadeOut(findViewById(R.id.arrow_1), FADE_DURATION);
                        AnimationHelper.getInstance().fadeOut(findViewById(R.id.arrow_2), FADE_DURATION);
                        arrowsGone = true;
                    }
                }
            }
        }

        // Accuracy changes are ignored; only the raw readings in onSensorChanged drive movement.
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
}
