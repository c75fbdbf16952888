/*
 * Runs a scripted, click-driven tutorial for the space-rocks challenge and then launches the real
 * game. onCreate reads the challenge extras from the launching intent and sets up the toolbar and
 * status bar, and initViews hides the tutorial panels and starts the chain. Six screen methods
 * then run in order, each started by a click or animation-end listener that the previous step
 * installs, and each guarded by its own seq flag. The last step passes the received extras on to
 * the challenge activity and finishes this one, while the restart option relaunches the original
 * intent.
 */
package telvelor.mastero.instructions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import telvelor.mastero.challenges.ChallengeSpaceRocksBalloonPopActivity;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Mcqs;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

public class InstructionsSpaceRocksActivity extends AppCompatActivity {
    private final String TAG = InstructionsSpaceRocksActivity.class.getSimpleName();

    /**
     * Passed to every AnimationHelper fade call here, so each panel swap uses the same timing.
     */
    private final int FADE_DURATION = 500;

    private RelativeLayout dimRlt, challengeProgressRlt;
    private LinearLayout screen1Llt, rock1Llt, rock2Llt, screen3Llt,
            rock1DummyLlt, rock2DummyLlt, readyToPlayLlt, speedLlt,
            mainLlt;

    private TextView readyToPlayTv;
    private TextView restartInstructionsTv;
    private TextView startGameTv;

    private LottieAnimationView lottieAnimationView;

    private Animation blinkAnim;
    private Typeface motionCtrlB;

    private Toolbar toolbar;

    /**
     * Each flag guards one screen method so repeated taps or repeated listener callbacks cannot
     * replay a step; they are never reset, and a restart relaunches the activity instead.
     */
    private boolean seq1Complete = false;
    private boolean seq2Complete = false;
    private boolean seq3Complete = false;
    private boolean seq4Complete = false;
    private boolean seq5Complete = false;
    private boolean seq6Complete = false;

    //variable for recieving extra values
    private Intent starterIntent;
    /**
     * Not read by the tutorial itself; it is only forwarded to the challenge activity at the end.
     */
    private Mcqs mcqGameData;
    private Module mModule;
    private Challenge challenge;
    private int challengeId;
    /**
     * Held as a string and parsed back to an int when the game is launched.
     */
    private String levelId;
    private String moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_space_rocks);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);

        //recieving the challenge data
        starterIntent = getIntent();
        mcqGameData = (Mcqs) getIntent().getSerializableExtra("challenge_data");
        mModule = (Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        // Bundle.getInt yields 0 when the key is absent, so a missing ID becomes 0 rather than
        // failing.
        challengeId = getIntent().getExtras().getInt("challengeID");
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        // mModule must be present in the intent, or this dereference throws.
        moduleId = String.valueOf(mModule.getModuleId());

        // Must run before setSupportActionBar, because initViews is what assigns the toolbar
        // field.
        initViews();

        //setting up the toolbar as action bar
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //setting functioning for back button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the tutorial the same way the system back key does.
                InstructionsSpaceRocksActivity.super.onBackPressed();
            }
        });

        //setting the toolbar title
        if (challenge.getName() != null) {
            TextView textView = findViewById(R.id.title);
            textView.setText(challenge.getName());
        }

        //setting the background colour of status bar for LOLLIPOP and above
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(
                    ContextCompat.getColor(this, R.color.asteroid_status_bar));
        }
    }

    private void initViews() {
        // One typeface instance is shared by all three ready-to-play text views.
        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");
        // A single Animation instance is shared by every blinking view in the tutorial.
        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);

        //toolbar
        toolbar = findViewById(R.id.toolbar_wrapper);

        // Panels start invisible so the later fade-ins are what reveal them; the dummy rocks and
        // the Lottie view are left as the layout sets them.
        dimRlt = findViewById(R.id.dim_rlt);//background for instructions
        dimRlt.setVisibility(View.INVISIBLE);
        screen1Llt = findViewById(R.id.screen1_llt);
        screen1Llt.setVisibility(View.INVISIBLE);

        rock1Llt = findViewById(R.id.rock1_llt);
        rock1Llt.setVisibility(View.INVISIBLE);
        rock2Llt = findViewById(R.id.rock2_llt);
        rock2Llt.setVisibility(View.INVISIBLE);
        screen3Llt = findViewById(R.id.screen3_llt);
        screen3Llt.setVisibility(View.INVISIBLE);

        rock1DummyLlt = findViewById(R.id.rock1_dummy_llt);
        rock2DummyLlt = findViewById(R.id.rock2_dummy_llt);
        lottieAnimationView = findViewById(R.id.lottie_view);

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

        challengeProgressRlt = findViewById(R.id.progress_bar_rlt);
        challengeProgressRlt.setVisibility(View.INVISIBLE);
        ProgressBar challengeProgress = findViewById(R.id.challenge_progress);
        // Starts at 0; the third step raises it to 30.
        challengeProgress.setProgress(0);

        // The chain starts only after every view field has been assigned, since each step reads
        // these fields.
        screen1Animations();
    }

    private void screen1Animations() {
        if (!seq1Complete) {
            seq1Complete = true;
            // A Handler created on the UI thread posts the first reveal 1500 ms later, giving the
            // game screen a moment before it is dimmed.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationHelper.getInstance().fadeIn(dimRlt, FADE_DURATION);
                    AnimationHelper.getInstance().fadeIn(screen1Llt, FADE_DURATION);
                    View dummyQuestionTv = findViewById(R.id.question1_dummy_tv);
                    dummyQuestionTv.startAnimation(blinkAnim);

                    // The tap listener is installed only after the delay, so taps during the first
                    // 1500 ms do nothing; step five later replaces it.
                    screen1Llt.setOnClickListener(view -> screen2Animations());
                }
            }, 1500);
        }
    }

    private void screen2Animations() {
        if (!seq2Complete) {
            seq2Complete = true;
            //hint
            TextView someTv = findViewById(R.id.some_tv);
            // Swaps the hint shown above the rocks for this step.
            someTv.setText("Tap on the correct answer");

            //fading out previous screen
            AnimationHelper.getInstance().fadeOut(screen1Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeOut(dimRlt, FADE_DURATION);

            //making rocks visible
            rock1Llt.setVisibility(View.VISIBLE);
            rock2Llt.setVisibility(View.VISIBLE);

            //adding rocks flying upward using object animator
            rock1Llt.setY(-1000);
            rock2Llt.setY(-1000);
            ObjectAnimator moveRocks1 =
                    ObjectAnimator.ofFloat(
                            rock1Llt, "translationY", 1000, 0);
            moveRocks1.setDuration(3000);
            moveRocks1.start();
            ObjectAnimator moveRocks2 =
                    ObjectAnimator.ofFloat(
                            rock2Llt, "translationY", 1000, 0);
            moveRocks2.setDuration(3000);
            moveRocks2.start();

            // Only the second animator gets a listener; both start together with the same
            // duration, so its end stands for both.
            moveRocks2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    //fading out rocks
                    AnimationHelper.getInstance().fadeOut(rock2Llt, FADE_DURATION);
                    AnimationHelper.getInstance().fadeOut(rock1Llt, FADE_DURATION);

                    AnimationHelper.getInstance().fadeIn(dimRlt, FADE_DURATION);
                    AnimationHelper.getInstance().fadeIn(screen3Llt, FADE_DURATION);

                    //blinking the hand icon illustrating click action
                    View blinkHand = findViewById(R.id.blink_hand_iv);
                    blinkHand.startAnimation(blinkAnim);

                    //on clicking rock1 dummy image
                    //setting on click listeners
                    rock1DummyLlt.setOnClickListener(view -> {
                        View rock1Iv = findViewById(R.id.rock1_dummy_iv);
                        rock1Iv.setVisibility(View.INVISIBLE);
                        blinkHand.clearAnimation();
                        blinkHand.setVisibility(View.INVISIBLE);
                        View rock1Tv = findViewById(R.id.rock1_dummy_tv);
                        rock1Tv.setVisibility(View.INVISIBLE);

                        //starting lottie
                        lottieAnimationView.setAnimation("asteroid_burst.json");
                        lottieAnimationView.playAnimation();
                        // Each tap adds another listener and replays the burst; the third step's
                        // flag keeps the chain from advancing more than once.
                        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                //going to next screen
                                screen3Animations();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    private void screen3Animations() {
        if (!seq3Complete) {
            seq3Complete = true;
            ProgressBar challengeProgress = findViewById(R.id.challenge_progress);
            // Marks that the first tutorial answer has been made.
            challengeProgress.setProgress(30);
            // Brings back the rocks that the previous step faded out, now with the first option
            // label shown.
            AnimationHelper.getInstance().fadeIn(rock2Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(rock1Llt, FADE_DURATION);
            TextView someTv = findViewById(R.id.some_tv);
            someTv.setText("Option 1");
            AnimationHelper.getInstance().fadeOut(screen3Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(speedLlt, FADE_DURATION);
            //click listenrs for attributing the speed
            findViewById(R.id.left_speed_btn).setOnClickListener(view -> {
                ImageView speedMetre = findViewById(R.id.speed_indicator_iv);
                speedMetre.setImageResource(R.drawable.speed_slow);
                ImageView speedMetre2 = findViewById(R.id.other_speed_indicator_iv);
                speedMetre2.setImageResource(R.drawable.speed_slow);
                screen4Animations();
            });
            findViewById(R.id.right_speed_btn).setOnClickListener(view -> {
                ImageView speedMetre = findViewById(R.id.speed_indicator_iv);
                speedMetre.setImageResource(R.drawable.speed_fast);
                ImageView speedMetre2 = findViewById(R.id.other_speed_indicator_iv);
                speedMetre2.setImageResource(R.drawable.speed_fast);
                screen4Animations();
            });
        }
    }

    private void screen4Animations() {
        if (!seq4Complete) {
            seq4Complete = true;
            AnimationHelper.getInstance().fadeOut(speedLlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(readyToPlayLlt, FADE_DURATION);
            //click listeners
            restartInstructionsTv.setOnClickListener(view -> {
                // Relaunching the same intent carries every original extra, and finishing this
                // instance means the new one starts with all seq flags false.
                if (starterIntent != null) {
                    startActivity(starterIntent);
                    finish();
                }
            });
            // The label and its surrounding button area both lead to the same step.
            startGameTv.setOnClickListener(view -> screen5Animations());
            findViewById(R.id.start_game_btn_rlt).setOnClickListener(view -> screen5Animations());
        }
    }

    private void screen5Animations() {
        if (!seq5Complete) {
            seq5Complete = true;
            //fading out previous screen fading in first screen
            AnimationHelper.getInstance().fadeOut(readyToPlayLlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(screen1Llt, FADE_DURATION);
            // Reuses the first panel with a different highlight: the two blink views are made
            // opaque and blinking, while the question text is hidden and its blink stopped.
            findViewById(R.id.blink1_v).setAlpha(1f);
            findViewById(R.id.blink2_v).setAlpha(1f);
            findViewById(R.id.question1_dummy_tv).setAlpha(0f);
            findViewById(R.id.question1_dummy_tv).clearAnimation();
            findViewById(R.id.blink1_v).startAnimation(blinkAnim);
            findViewById(R.id.blink2_v).startAnimation(blinkAnim);
            screen1Llt.setOnClickListener(null);
            // Replaces the first step's tap handler, so tapping this panel now leads to the final
            // step.
            screen1Llt.setOnClickListener(view -> screen6Animations());
        }
    }

    private void screen6Animations() {
        if (!seq6Complete) {
            seq6Complete = true;
            AnimationHelper.getInstance().fadeOut(screen1Llt, FADE_DURATION);
            // The final step reveals the progress area together with the lives text and hearts.
            AnimationHelper.getInstance().fadeIn(challengeProgressRlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.txt_lives), FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.hearts_iv), FADE_DURATION);
            //click listener for going to game
            challengeProgressRlt.setOnClickListener(view -> {
                Intent intent = new Intent(InstructionsSpaceRocksActivity.this, ChallengeSpaceRocksBalloonPopActivity.class);
                intent.putExtra("challenge_data", mcqGameData);
                intent.putExtra("challenge", challenge);
                intent.putExtra("mModule", mModule);
                // Parsing levelId gives back the same int that was read from the intent.
                intent.putExtra("levelID", Integer.parseInt(levelId));
                // The ID is taken from the challenge object, not from the challengeId field read
                // in onCreate.
                intent.putExtra("challengeID", challenge.getId());
                // finish() removes the tutorial, so backing out of the game does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            });
        }
    }
}
