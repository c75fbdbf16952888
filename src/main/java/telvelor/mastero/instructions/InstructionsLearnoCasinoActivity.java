/*
 * Runs a scripted tutorial for the casino-style challenge, then opens the real challenge. onCreate
 * reads the challenge extras, and initViews hides every container before starting the first step.
 * Each screenN method fades panels in and out and sets the click listener that calls the next
 * step, so taps move through steps one to seven in a fixed order. Each step's boolean flag makes
 * its body run only once. The last step forwards the received data to
 * ChallengeLearnoCasinoActivity and finishes this activity.
 */
package telvelor.mastero.instructions;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import telvelor.mastero.R;
import telvelor.mastero.challenges.ChallengeLearnoCasinoActivity;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.models.challengedata.matchrightresponsev2.MtrrV2s;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

/**
 * Holds the tutorial's view references, the extras to forward and one completion flag per step;
 * all of them are used only on the main thread through listeners and Handler callbacks.
 */
public class InstructionsLearnoCasinoActivity extends AppCompatActivity {
    // vars
    private Toolbar toolbar;
    /**
     * These containers start INVISIBLE in initViews and are shown only by the fades in the step
     * methods.
     */
    private LinearLayout main1Llt, sc1Llt, main2Llt, sc2Llt, sc3Llt, readyToPlayLlt;
    private TextView readyToPlayTv, restartInstructionsTv, startGameTv;
    private Animation blinkAnim;
    /**
     * Passed as the duration to every AnimationHelper fade, so all transitions share one timing.
     */
    private final int FADE_DURATION = 500;
    private RelativeLayout dimRlt;

    // extras
    private Intent starterIntent;
    /**
     * Kept unchanged so that screen7Animations can put it back into the launch intent.
     */
    private MtrrV2s mtrrV2gamedata;
    private Module mModule;
    private Challenge challenge;
    /**
     * Read from the extras, but the launch intent takes its challengeID from challenge.getId()
     * instead.
     */
    private int challengeId;
    /**
     * levelId is stored as a String and parsed back to an int at launch, e.g. 4 becomes "4" and
     * then 4 again.
     */
    private String moduleId, levelId;

    // Font
    private Typeface motionCtrlB;

    // sequence
    private boolean seq1Complete = false,
            seq2Complete = false,
            seq3Complete = false,
            seq4Complete = false,
            seq5Complete = false,
            seq6Complete = false,
            seq7Complete = false;

    /**
     * Sets up the layout, reads the extras, builds the views and the toolbar, and colours the
     * status bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_learno_casino);

        // Swaps the default window transition for the app's fade animations when this screen
        // opens.
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);

        // Get the challenge data and module
        starterIntent = getIntent();
        // Serializable extras come back as Object, so each one is cast; a missing extra gives
        // null.
        mtrrV2gamedata = (MtrrV2s) getIntent().getSerializableExtra("challenge_data");
        mModule = (Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        // Bundle.getInt returns 0 when the key is absent, so a missing ID becomes 0 rather than an
        // error.
        challengeId = getIntent().getExtras().getInt("challengeID");
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        // mModule must be present in the intent, or this call throws a NullPointerException.
        moduleId = String.valueOf(mModule.getModuleId());

        // Initiate local variables and views
        initViews();

        // setup action bar
        setSupportActionBar(toolbar);
        // initViews must run before this point, because it is what assigns the toolbar field
        // passed to setSupportActionBar.
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow acts as a plain back press and does not relaunch anything.
        toolbar.setNavigationOnClickListener((view) -> super.onBackPressed());

        // set titles
        // main title
        if (challenge.getName() != null)
            ((TextView) findViewById(R.id.title)).setText(challenge.getName());

        // setStatusBarColor only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,  R.color.learno_casino_main));
        }
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     */
    private void initViews(){
        // Font
        motionCtrlB = Typeface.createFromAsset(getAssets(),  "fonts/MotionControl-Bold.otf");

        // animations
        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);

        // toolbar
        toolbar = findViewById(R.id.toolbar_wrapper);

        // containers
        dimRlt = findViewById(R.id.dim_rlt);
        // Every container starts hidden so that the later fade-ins reveal them, rather than them
        // already showing.
        dimRlt.setVisibility(View.INVISIBLE);

        main1Llt = findViewById(R.id.main1_llt);
        main1Llt.setVisibility(View.INVISIBLE);

        sc1Llt = findViewById(R.id.screen1_llt);
        sc1Llt.setVisibility(View.INVISIBLE);

        main2Llt = findViewById(R.id.main2_llt);
        main2Llt.setVisibility(View.INVISIBLE);

        sc2Llt = findViewById(R.id.screen2_llt);
        sc2Llt.setVisibility(View.INVISIBLE);

        sc3Llt = findViewById(R.id.screen3_llt);
        sc3Llt.setVisibility(View.INVISIBLE);

        readyToPlayLlt = findViewById(R.id.ready_to_play_llt);
        readyToPlayLlt.setVisibility(View.INVISIBLE);

        // retrieve inside views

        // screen 5
        readyToPlayTv = findViewById(R.id.ready_to_play_tv);
        restartInstructionsTv = findViewById(R.id.restart_instructions_tv);
        startGameTv = findViewById(R.id.start_game_tv);

        readyToPlayTv.setTypeface(motionCtrlB);
        startGameTv.setTypeface(motionCtrlB);
        restartInstructionsTv.setTypeface(motionCtrlB);

        // screen 2
        findViewById(R.id.main2_llt_sc2).setVisibility(View.INVISIBLE);

        // screen 3
        findViewById(R.id.option_3_doubledown_layout_sc3).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.c1_tv_sc3)).setTypeface(motionCtrlB);
        ((TextView) findViewById(R.id.option_3_doubledown_counter_tv_sc3)).setTypeface(motionCtrlB);
        ((TextView) findViewById(R.id.c2_tv_sc3)).setTypeface(motionCtrlB);

        // hide the progress bar
        findViewById(R.id.progress_bar_rlt).setVisibility(View.INVISIBLE);

        // Starts the step chain; this step itself waits 1500 before showing anything.
        screen1Animations();

        ((ProgressBar) findViewById(R.id.challenge_progress)).setProgress(0);

    }

    /**
     * Step 1: after the delay it fades in both main panels, screen 1 and the dim overlay, and
     * makes the question blink.
     */
    private void screen1Animations(){
        if(!seq1Complete){
            seq1Complete = true;
            // fade in
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationHelper.getInstance().fadeIn(main1Llt, FADE_DURATION);
                    AnimationHelper.getInstance().fadeIn(main2Llt, FADE_DURATION);
                    AnimationHelper.getInstance().fadeIn(sc1Llt, FADE_DURATION);
                    AnimationHelper.getInstance().fadeIn(dimRlt, FADE_DURATION);
                    // blink the question
                    findViewById(R.id.question_tv_sc1).startAnimation(blinkAnim);
                    // The listener is attached only inside the delayed run, so taps made during
                    // the first 1500 do nothing.
                    sc1Llt.setOnClickListener((view) -> {
                        // go to screen 2 sequence
                        screen2Animations();
                    });
                }
            }, 1500);
        }
    }

    /**
     * Step 2: the flag means repeated taps on screen 1 cannot restart this fade.
     */
    private void screen2Animations(){
        if(!seq2Complete){
            seq2Complete = true;
            AnimationHelper.getInstance().fadeOut(sc1Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(sc2Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.main2_llt_sc2), FADE_DURATION);
            sc2Llt.setOnClickListener((view) -> {
                screen3Animations();
            });
        }
    }

    /**
     * Step 3: options 1, 2 and 4 only vibrate, so the user stays on this step; option 3 moves to
     * step 4.
     */
    private void screen3Animations(){
        if(!seq3Complete){
            seq3Complete = true;
            AnimationHelper.getInstance().fadeOut(sc2Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeOut(findViewById(R.id.main2_llt_sc2), FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(sc3Llt, FADE_DURATION);

            // option 4
            findViewById(R.id.option_4_text_container_rlt_sc3).setOnClickListener((view) -> {
                // Each tap looks up the system vibrator again and vibrates for 200.
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                assert vibrator != null;
                vibrator.vibrate(200);
            });

            // option 2
            findViewById(R.id.option_2_text_container_rlt_sc3).setOnClickListener((view) -> {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                assert vibrator != null;
                vibrator.vibrate(200);
            });

            // option 1
            findViewById(R.id.option_1_text_container_rlt_sc3).setOnClickListener((view) -> {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                assert vibrator != null;
                vibrator.vibrate(200);
            });

            // option 3
            findViewById(R.id.option_3_text_container_rlt_sc3).setOnClickListener((view) -> {
                // Several quick taps can queue several delayed runnables, but seq4Complete lets
                // only the first one take effect.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // go to screen 4 sequence
                        screen4Animations();
                    }
                }, 500);
            });

        }
    }

    /**
     * Step 4: keeps only option 3, reveals its double-down box and swaps the instruction text.
     */
    private void screen4Animations() {
        if(!seq4Complete){
            seq4Complete = true;

            // hide options 1, 2 and 4
            findViewById(R.id.option_1_container_llt_sc3).setVisibility(View.INVISIBLE);
            findViewById(R.id.option_2_container_llt_sc3).setVisibility(View.INVISIBLE);
            findViewById(R.id.option_4_container_llt_sc3).setVisibility(View.INVISIBLE);

            // Show the dd box
            findViewById(R.id.option_3_doubledown_layout_sc3).setVisibility(View.VISIBLE);

            // Show new instructions
            ((TextView) findViewById(R.id.sc3_tv)).setText("If you want, you can tap here to double your points");

            // Click for double down
            findViewById(R.id.option_3_doubledown_layout_sc3).setOnClickListener((view) -> {
                screen5Animations();
            });

            // Tapping anywhere on screen 3 also advances, so the double-down tap is optional;
            // either path reaches screen5Animations once.
            sc3Llt.setOnClickListener((view) -> {
                screen5Animations();
            });

        }
    }

    /**
     * Step 5: sets the progress bar to 30 and shows the ready-to-play panel with restart and start
     * choices.
     */
    private void screen5Animations(){
        if(!seq5Complete){
            seq5Complete = true;

            ((ProgressBar) findViewById(R.id.challenge_progress)).setProgress(30);

            AnimationHelper.getInstance().fadeOut(sc3Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(readyToPlayLlt, FADE_DURATION);

            // restart the instructions
            restartInstructionsTv.setOnClickListener((view) -> {
                // Relaunches the intent that started this activity, with all its extras, then
                // finishes; the new instance starts with every step flag false.
                if(starterIntent != null) {
                    startActivity(starterIntent);
                    finish();
                }
            });

            // The start text and the start button container both lead to the same step.
            startGameTv.setOnClickListener((view -> {
                screen6Animations();
            }));

            findViewById(R.id.start_game_btn_rlt).setOnClickListener((view -> {
                screen6Animations();
            }));
        }
    }

    /**
     * Step 6 reuses the screen 1 panel: it hides the question, stops its blink and makes the four
     * blink views visible and blinking.
     */
    private void screen6Animations(){
        if(!seq6Complete){
            seq6Complete = true;
            AnimationHelper.getInstance().fadeOut(readyToPlayLlt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(sc1Llt, FADE_DURATION);
            findViewById(R.id.question_tv_sc1).setAlpha(0f);
            findViewById(R.id.question_tv_sc1).clearAnimation();

            // Alpha is set to 1 first, so the blink starts from fully visible views.
            findViewById(R.id.blink1_v).setAlpha(1f);
            findViewById(R.id.blink2_v).setAlpha(1f);
            findViewById(R.id.blink3_v).setAlpha(1f);
            findViewById(R.id.blink4_v).setAlpha(1f);

            findViewById(R.id.blink1_v).startAnimation(blinkAnim);
            findViewById(R.id.blink2_v).startAnimation(blinkAnim);
            findViewById(R.id.blink3_v).startAnimation(blinkAnim);
            findViewById(R.id.blink4_v).startAnimation(blinkAnim);

            // Replaces the step 2 listener, so a tap on screen 1 now goes to step 7.
            sc1Llt.setOnClickListener(null);
            sc1Llt.setOnClickListener((view -> {
                screen7Animations();
            }));
        }
    }

    /**
     * Step 7: shows the progress bar area, lives, hearts and timer; tapping the progress bar area
     * starts the real game.
     */
    private void screen7Animations(){
        if(!seq7Complete){
            seq7Complete = true;

            AnimationHelper.getInstance().fadeIn(findViewById(R.id.progress_bar_rlt), FADE_DURATION);
            AnimationHelper.getInstance().fadeOut(sc1Llt, FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.lives_tv), FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.hearts_iv), FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.timer_iv), FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.timer_tv), FADE_DURATION);

            findViewById(R.id.progress_bar_rlt).setOnClickListener((view) -> {
                // Builds the launch intent from the saved fields instead of reusing starterIntent.
                Intent intent = new Intent(this, ChallengeLearnoCasinoActivity.class);
                intent.putExtra("challenge_data", mtrrV2gamedata);
                intent.putExtra("challenge", challenge);
                intent.putExtra("mModule", mModule);
                // Turns the String levelId back into the int extra that onCreate read.
                intent.putExtra("levelID", Integer.parseInt(levelId));
                intent.putExtra("challengeID", challenge.getId());
                // Adds FLAG_ACTIVITY_NEW_TASK to the launch intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishing means going back from the challenge does not return to the tutorial.
                finish();
            });
        }
    }


}
