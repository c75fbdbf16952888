/*
 * Runs a scripted tutorial for the reveal-the-picture challenge and then launches the real game.
 * onCreate reads the payload from the intent, and initViews hides every layer and starts the first
 * step straight away. Each screenNAnimations method fades between layers through AnimationHelper
 * and installs the listener for the next step. The practice answer is a tap on the second option,
 * after which a ready-to-play panel offers restart or start. The last step passes the same extras
 * on to ChallengeRevealThePictureActivity and finishes.
 */
package telvelor.mastero.instructions;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import java.util.Objects;

import telvelor.mastero.R;
import telvelor.mastero.challenges.ChallengeRevealThePictureActivity;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Mcqs;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

public class InstructionsRevealThePicturesActivity extends AppCompatActivity {

    // Debug
    private final String TAG = InstructionsRevealThePicturesActivity.class.getSimpleName();

    /**
     * Tutorial layers; sc1Llt is shown twice, first as step one and again as step four.
     */
    private LinearLayout mainLlt, sc1Llt, sc2Llt, readyToPlayLlt;
    private RelativeLayout dimRlt;

    private Typeface motionCtrlB;
    private Animation blinkAnim;

    private TextView readyToPlayTv, restartInstructionsTv, startGameTv;

    /**
     * Length in milliseconds of every fade.
     */
    private final int FADE_DURATION = 500;

    /**
     * Kept so the restart option can relaunch this activity with identical extras.
     */
    private Intent starterIntent;

    /**
     * Payload received from the starter intent and passed on unchanged in screen5Animations.
     */
    private Challenge challenge;
    private Mcqs mcqGameData;
    private Module mModule;
    private int challengeId;
    /**
     * levelId holds the int extra as text; parsing it back in screen5Animations cannot fail.
     */
    private String moduleId, levelId;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_reveal_the_pictures);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);

        starterIntent = getIntent();

        // The "mModule" and "challenge" extras are required, since both are dereferenced with no
        // null check; missing int extras read as 0.
        mcqGameData = (Mcqs) getIntent().getSerializableExtra("challenge_data");
        mModule = (Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        assert getIntent().getExtras() != null;
        challengeId = getIntent().getExtras().getInt("challengeID");
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        moduleId = String.valueOf(mModule.getModuleId());

        // Must run before the toolbar setup below, because it assigns toolbar.
        initViews();

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        if (challenge.getName() != null) {
            ((TextView) findViewById(R.id.title)).setText(challenge.getName());
        }

        // Status bar colouring needs API 21; older devices keep the default.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.reveal_the_pictures_main));
        }
    }

    /**
     * Hides every layer, then starts step one at once with no delay.
     */
    private void initViews() {

        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");
        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);

        toolbar = findViewById(R.id.toolbar_wrapper);

        mainLlt = findViewById(R.id.main_llt);
        mainLlt.setVisibility(View.INVISIBLE);

        dimRlt = findViewById(R.id.dim_rlt);
        dimRlt.setVisibility(View.INVISIBLE);

        sc1Llt = findViewById(R.id.screen1_llt);
        sc1Llt.setVisibility(View.INVISIBLE);

        sc2Llt = findViewById(R.id.screen2_llt);
        sc2Llt.setVisibility(View.INVISIBLE);

        readyToPlayLlt = findViewById(R.id.ready_to_play_llt);
        readyToPlayLlt.setVisibility(View.INVISIBLE);

        readyToPlayTv = findViewById(R.id.ready_to_play_tv);
        restartInstructionsTv = findViewById(R.id.restart_instructions_tv);
        startGameTv = findViewById(R.id.start_game_tv);

        readyToPlayTv.setTypeface(motionCtrlB);
        startGameTv.setTypeface(motionCtrlB);
        restartInstructionsTv.setTypeface(motionCtrlB);

        findViewById(R.id.progress_bar_rlt).setVisibility(View.INVISIBLE);

        // Called before the progress reset and the hiding of the correct mark below; all of these
        // run in the same main-thread pass before any frame is drawn, so the order is not visible.
        screen1Animations();

        ((ProgressBar) findViewById(R.id.challenge_progress)).setProgress(0);

        findViewById(R.id.rtp_correct_iv).setVisibility(View.INVISIBLE);

        // Shrinks the option label to fit: sizes from 6 to 10 in steps of 1, in dp units.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.option_image_option_two_tv_sc2), 6, 10, 1, 1);
    }

    /**
     * First step: fades in the container, the dim overlay and the first screen, blinks the
     * question, then waits for a tap.
     */
    private void screen1Animations () {

        AnimationHelper.getInstance().fadeIn(mainLlt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(dimRlt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(sc1Llt, FADE_DURATION);

        findViewById(R.id.question_tv_sc1).startAnimation(blinkAnim);

        sc1Llt.setOnClickListener(view -> screen2Animations());

    }

    /**
     * Second step: the practice answer is a tap on the second option's label while a hand blinks
     * over it.
     */
    private void screen2Animations () {

        AnimationHelper.getInstance().fadeOut(sc1Llt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(sc2Llt, FADE_DURATION);

        findViewById(R.id.blink_hand_iv).startAnimation(blinkAnim);

        // Example: the user taps the label, so the tile takes the correct colour, the tick fades
        // in, the label is emptied, the hand stops and hides, and step three begins.
        findViewById(R.id.option_image_option_two_tv_sc2).setOnClickListener(view -> {
            findViewById(R.id.tile_image_option_two_rlt_sc2).setBackgroundColor(getResources().getColor(R.color.reveal_the_pictures_correct));
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.rtp_correct_iv), FADE_DURATION);
            ((TextView) findViewById(R.id.option_image_option_two_tv_sc2)).setText("");
            // The blink has to be cleared first, because a view with a running animation is still
            // drawn even when INVISIBLE.
            findViewById(R.id.blink_hand_iv).clearAnimation();
            findViewById(R.id.blink_hand_iv).setVisibility(View.INVISIBLE);
            screen3Animations();
        });

    }

    /**
     * Third step: the progress bar jumps to 30 at once, while the ready-to-play panel and its
     * buttons appear only after 1.5 s.
     */
    private void screen3Animations () {

        ((ProgressBar) findViewById(R.id.challenge_progress)).setProgress(30);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                AnimationHelper.getInstance().fadeOut(sc2Llt, FADE_DURATION);

                AnimationHelper.getInstance().fadeIn(readyToPlayLlt, FADE_DURATION);

                // Restart relaunches the original intent and finishes this instance, so the
                // tutorial begins again with fresh state.
                restartInstructionsTv.setOnClickListener(view -> {
                    if (starterIntent != null) {
                        startActivity(starterIntent);
                        finish();
                    }
                });

                startGameTv.setOnClickListener(view -> screen4Animations());

                findViewById(R.id.start_game_btn_rlt).setOnClickListener(view -> screen4Animations());

            }
        }, 1500);

    }

    /**
     * Fourth step reuses sc1Llt to explain the game screen: the question text is hidden and four
     * markers blink.
     */
    private void screen4Animations () {

        AnimationHelper.getInstance().fadeOut(readyToPlayLlt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(sc1Llt, FADE_DURATION);

        // Clear previous anims
        findViewById(R.id.question_tv_sc1).clearAnimation();
        // Stops the blink from step one, then sets alpha to 0 so the question stays hidden while
        // its container is visible again.
        findViewById(R.id.question_tv_sc1).setAlpha(0);

        // Forces the markers to full opacity before their blink starts.
        findViewById(R.id.blink1_v).setAlpha(1);
        findViewById(R.id.blink2_v).setAlpha(1);
        findViewById(R.id.blink3_v).setAlpha(1);
        findViewById(R.id.blink4_v).setAlpha(1);

        findViewById(R.id.blink1_v).startAnimation(blinkAnim);
        findViewById(R.id.blink2_v).startAnimation(blinkAnim);
        findViewById(R.id.blink3_v).startAnimation(blinkAnim);
        findViewById(R.id.blink4_v).startAnimation(blinkAnim);

        sc1Llt.setOnClickListener(null);
        // Replaces the step-one listener, so a tap on this block now leads to step five instead of
        // step two.
        sc1Llt.setOnClickListener(view -> {
            screen5Animations();
        });

    }

    /**
     * Last step: reveals the progress bar, lives, hearts and timer, then waits for a tap on the
     * progress bar area.
     */
    private void screen5Animations () {

        AnimationHelper.getInstance().fadeOut(sc1Llt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.progress_bar_rlt), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.lives_tv), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.hearts_iv), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.timer_iv), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.timer_tv), FADE_DURATION);

        // Passes on the received extras, with challengeID taken from challenge.getId(), and
        // finishes so that Back from the game skips the tutorial.
        findViewById(R.id.progress_bar_rlt).setOnClickListener(view -> {
            Intent intent = new Intent(InstructionsRevealThePicturesActivity.this, ChallengeRevealThePictureActivity.class);
            intent.putExtra("challenge_data", mcqGameData);
            intent.putExtra("challenge", challenge);
            intent.putExtra("mModule", mModule);
            intent.putExtra("levelID", Integer.parseInt(levelId));
            intent.putExtra("challengeID", challenge.getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });

    }
}
