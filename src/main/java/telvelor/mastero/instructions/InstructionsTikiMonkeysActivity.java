/*
 * Runs a tap-driven tutorial before the Tiki Monkeys challenge, then launches that challenge with
 * the same data it was started with. onCreate reads the challenge data, module and challenge from
 * the launching intent and themes the toolbar and status bar. initViews hides the overlay panels
 * and schedules the first screen. Each screen step fades panels through AnimationHelper and
 * installs the listener that triggers the next step, so screens can only run in order 1 to 5. The
 * restart option relaunches the original intent, and the final tap forwards the data to
 * ChallengeTikiMonkeysActivity.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import telvelor.mastero.R;
import telvelor.mastero.challenges.ChallengeTikiMonkeysActivity;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scqs;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

public class InstructionsTikiMonkeysActivity extends AppCompatActivity {

    private final String TAG = InstructionsTikiMonkeysActivity.class.getSimpleName();
    private Toolbar toolbar;
    private LinearLayout mainLlt, sc1Llt, sc3Llt, readyToPlayLlt;
    private RelativeLayout dimRlt;
    private Typeface motionCtrlB;
    private Animation blinkAnim;
    private TextView readyToPlayTv, startGameTv, restartInstructionsTv;
    private Intent starterIntent;
    private Scqs scqGameData;
    private Module mModule;
    private Challenge challenge;
    private int challengeId;
    private String levelId, moduleId;
    /**
     * Duration in milliseconds passed to every fade in this activity.
     */
    private final int FADE_DURATION = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_tiki_monkeys);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);


        // Kept so the restart option can relaunch this screen with identical extras.
        this.starterIntent = getIntent();
        // Only carried through; it is put back on the challenge intent unchanged in
        // screen5Animations.
        this.scqGameData = (Scqs) getIntent().getSerializableExtra("challenge_data");
        this.mModule = (Module) getIntent().getSerializableExtra("mModule");
        this.challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        Bundle bundle = this.getIntent().getExtras();
        this.challengeId = bundle.getInt("challengeID");
        // Stored as text and parsed back to an int at launch; a missing key gives 0, which becomes
        // "0".
        this.levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        // Dereferenced immediately, so the launching intent must carry an "mModule" extra.
        this.moduleId = String.valueOf(this.mModule.getModuleId());

        initViews();

        setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // With a null name the title keeps its layout text.
        if (this.challenge.getName() != null) {
            TextView titleTv = findViewById(R.id.title);
            titleTv.setText(this.challenge.getName());
        }

        // Status bar colouring needs API 21; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and
        // translucency cleared, or setStatusBarColor has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.tiki_monkeys_main));
        }
    }

    /**
     * Must assign toolbar before onCreate passes it to setSupportActionBar.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar_wrapper);
        this.motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");
        this.blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);

        mainLlt = (LinearLayout) findViewById(R.id.game_llt);
        sc1Llt = (LinearLayout) findViewById(R.id.screen1_llt);
        // Overlay panels start invisible so that the later fade-ins reveal them.
        sc1Llt.setVisibility(View.INVISIBLE);
        dimRlt = (RelativeLayout) findViewById(R.id.dim_rlt);
        dimRlt.setVisibility(View.INVISIBLE);
        sc3Llt = (LinearLayout) findViewById(R.id.screen3_llt);
        sc3Llt.setVisibility(View.INVISIBLE);

        readyToPlayLlt = (LinearLayout) findViewById(R.id.ready_to_play_llt);
        readyToPlayLlt.setVisibility(View.INVISIBLE);

        readyToPlayTv = findViewById(R.id.ready_to_play_tv);
        restartInstructionsTv = findViewById(R.id.restart_instructions_tv);
        startGameTv = findViewById(R.id.start_game_tv);

        readyToPlayTv.setTypeface(motionCtrlB);
        startGameTv.setTypeface(motionCtrlB);
        restartInstructionsTv.setTypeface(motionCtrlB);

        // The lives and timer header stays hidden until screen 5.
        findViewById(R.id.progress_bar_rlt).setVisibility(View.INVISIBLE);

        screen1Animations();

        ProgressBar progressBar = findViewById(R.id.challenge_progress);
        progressBar.setProgress(0);
    }

    /**
     * Waits 1500 ms, then fades in the first panel over the dim backdrop and blinks the question.
     * The panel becomes clickable only inside this callback, so a tap cannot skip ahead before it
     * appears.
     */
    private void screen1Animations() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AnimationHelper.getInstance().fadeIn(sc1Llt, FADE_DURATION);
                AnimationHelper.getInstance().fadeIn(dimRlt, FADE_DURATION);
                findViewById(R.id.question_tv_sc1).startAnimation(blinkAnim);
                sc1Llt.setOnClickListener(v -> screen2Animations());
            }
        }, 1500);
    }

    /**
     * Swaps the first panel for the log panel and blinks a hand over the target log. Tapping that
     * log marks it correct and spirals it out over 1500 ms. Screen 3 starts 2500 ms after the tap,
     * leaving about 1000 ms after the spiral ends.
     */
    private void screen2Animations() {
        AnimationHelper.getInstance().fadeOut(sc1Llt, FADE_DURATION);
        findViewById(R.id.question_tv_sc1).clearAnimation();
        AnimationHelper.getInstance().fadeIn(sc3Llt, FADE_DURATION);
        findViewById(R.id.blink_hand_iv).startAnimation(blinkAnim);

        findViewById(R.id.log2_rlt_sc3).setOnClickListener((View view) -> {
            findViewById(R.id.log2_rlt_sc3).setBackground(getResources().getDrawable(R.drawable.tiki_monkeys_log_correct));
            AnimationHelper.getInstance().spiralOut(findViewById(R.id.monkey_banana_container_2_llt_sc3), 1500);
            AnimationHelper.getInstance().spiralOut(findViewById(R.id.log2_rlt_sc3), 1500);
            findViewById(R.id.blink_hand_iv).clearAnimation();
            findViewById(R.id.blink_hand_iv).setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    screen3Animations();
                }
            }, 2500);
        });
    }

    private void screen3Animations() {
        ProgressBar progressBar = findViewById(R.id.challenge_progress);
        // Advances the tutorial progress bar from 0 to 30.
        progressBar.setProgress(30);
        AnimationHelper.getInstance().fadeOut(sc3Llt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(readyToPlayLlt, FADE_DURATION);

        // Restarts by relaunching the starting intent and finishing this instance, so one tutorial
        // copy remains.
        restartInstructionsTv.setOnClickListener(view -> {
            if (starterIntent != null) {
                startActivity(starterIntent);
                finish();
            }
        });

        // The text and its surrounding button area both lead to the same step.
        startGameTv.setOnClickListener(view -> screen4Animations());
        findViewById(R.id.start_game_btn_rlt).setOnClickListener(view -> screen4Animations());
    }

    /**
     * Reuses the first panel. Its question text is hidden through alpha 0, and the four blink
     * markers are made opaque and blinking.
     */
    private void screen4Animations() {
        AnimationHelper.getInstance().fadeOut(readyToPlayLlt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(sc1Llt, FADE_DURATION);
        findViewById(R.id.blink1_v).setAlpha(1.0f);
        findViewById(R.id.blink2_v).setAlpha(1.0f);
        findViewById(R.id.blink3_v).setAlpha(1.0f);
        findViewById(R.id.blink4_v).setAlpha(1.0f);
        findViewById(R.id.blink1_v).startAnimation(blinkAnim);
        findViewById(R.id.blink2_v).startAnimation(blinkAnim);
        findViewById(R.id.blink3_v).startAnimation(blinkAnim);
        findViewById(R.id.blink4_v).startAnimation(blinkAnim);
        findViewById(R.id.question_tv_sc1).setAlpha(0.0f);
        // Replaces the listener from screen 1, so a tap on this panel now goes to screen 5 instead
        // of rerunning the log demo.
        sc1Llt.setOnClickListener(null);
        sc1Llt.setOnClickListener(v -> screen5Animations());
    }

    /**
     * Reveals the lives and timer header, and a tap on it launches the real challenge.
     */
    private void screen5Animations() {
        AnimationHelper.getInstance().fadeOut(sc1Llt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.progress_bar_rlt), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.lives_tv_bg), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.hearts_iv_bg), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.timer_iv_bg), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.timer_tv_bg), FADE_DURATION);

        findViewById(R.id.progress_bar_rlt).setOnClickListener(v -> {
            Intent intent = new Intent(this, ChallengeTikiMonkeysActivity.class);
            intent.putExtra("challenge_data", this.scqGameData);
            intent.putExtra("challenge", this.challenge);
            intent.putExtra("mModule", this.mModule);
            // levelId came from String.valueOf of an int, so parsing it back cannot fail.
            intent.putExtra("levelID", Integer.parseInt(this.levelId));
            // Takes the ID from the challenge object, not from the challengeId field read in
            // onCreate.
            intent.putExtra("challengeID", this.challenge.getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Closes the tutorial so back does not return to it from the challenge.
            finish();
        });
    }
}
