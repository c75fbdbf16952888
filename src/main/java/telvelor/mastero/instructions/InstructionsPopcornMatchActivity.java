/*
 * Runs a scripted, tap-driven tutorial for the popcorn match challenge and then launches the real
 * game. onCreate reads the challenge payload from the intent, and initViews hides every tutorial
 * layer. After a one-second delay, screen1Animations through screen5Animations reveal one step at
 * a time, and each step installs the listener that triggers the next. The second step is a live
 * drag-and-drop: only a drop on the popcorn machine sets correct and moves on, while a drag that
 * ends anywhere else puts the draggable bucket back. The last step passes the same extras on to
 * ChallengePopcornMatchTrashTriviaActivity and finishes this activity.
 */
package telvelor.mastero.instructions;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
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
import androidx.core.widget.TextViewCompat;

import com.plattysoft.leonids.ParticleSystem;

import java.util.Objects;

import telvelor.mastero.R;
import telvelor.mastero.challenges.ChallengePopcornMatchTrashTriviaActivity;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.models.challengedata.matchrightresponse.MTRRs;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

public class InstructionsPopcornMatchActivity extends AppCompatActivity {

    // Debug
    private final String TAG = InstructionsPopcornMatchActivity.class.getSimpleName();

    // Drag and Drop
    private LinearLayout dragBucket;

    /**
     * Drop target whose drag listener decides whether the practice match succeeded; dragBucket is
     * the view the user presses to start the drag.
     */
    private RelativeLayout dropBucket;
    /**
     * Hint arrow pointing at the bucket; it is hidden while a drag is in progress and shown again
     * when a drag ends without a drop.
     */
    private ImageView arrow1Iv;

    /**
     * Payload received from the starter intent and passed on unchanged to the challenge activity
     * in screen5Animations.
     */
    private Challenge challenge;
    private MTRRs mtrRs;
    private telvelor.mastero.models.modules.Module mModule;

    private int challengeId;
    /**
     * levelId holds the int extra as text; screen5Animations parses it back, which cannot fail
     * because it came from String.valueOf.
     */
    private String moduleId, levelId;

    private LinearLayout masterLlt, seq1Llt, seq2Llt, seq4Llt;
    private RelativeLayout dimLayout, progressBarRlt;
    /**
     * One blink animation instance, started on several views in screen1Animations and
     * screen4Animations.
     */
    private Animation blinkAnim;

    private Typeface motionCtrlB;

    private LinearLayout readyToPlayLlt;
    private TextView readyToPlayTv, restartInstructionsTv, startGameTv;

    private ProgressBar progressBar;

    /**
     * Length in milliseconds of every fade between tutorial steps.
     */
    private final int FADE_DURATION = 500;

    /**
     * Kept so the restart option can relaunch this same activity with identical extras.
     */
    private Intent starterIntent;

    private Toolbar toolbar;

    /**
     * Set only by a successful drop and never cleared; ACTION_DRAG_ENDED reads it to tell a drop
     * on the machine from a drag that ended elsewhere. A restart creates a fresh instance, so the
     * flag starts false again.
     */
    private boolean correct = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_popcorn_match);

        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);

        starterIntent = getIntent();

        // The caller must supply "mModule" and "challenge" extras, because getModuleId below and
        // getName further down dereference them with no null check; a missing "challengeID" or
        // "levelID" just reads as 0.
        mtrRs = (MTRRs) getIntent().getSerializableExtra("challenge_data");
        mModule = (Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        assert getIntent().getExtras() != null;
        challengeId = getIntent().getExtras().getInt("challengeID");
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        moduleId = String.valueOf(mModule.getModuleId());

        // Must run before the toolbar setup below, because it assigns toolbar; otherwise
        // toolbar.setNavigationOnClickListener would throw a NullPointerException.
        initViews();

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        if (challenge.getName() != null) {
            ((TextView) findViewById(R.id.title)).setText(challenge.getName());
        }

        // Status bar colouring needs API 21; older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.popcorn_main));
        }

    }

    private void initViews() {

        seq1Llt = findViewById(R.id.seq_1llt);
        seq2Llt = findViewById(R.id.seq_2llt);
        seq4Llt = findViewById(R.id.seq_4llt);
        progressBarRlt = findViewById(R.id.progress_bar_rlt);

        // Every tutorial layer starts INVISIBLE, so nothing shows before the delayed first step;
        // INVISIBLE rather than GONE keeps their space in the layout.
        seq2Llt.setVisibility(View.INVISIBLE);
        seq4Llt.setVisibility(View.INVISIBLE);
        progressBarRlt.setVisibility(View.INVISIBLE);

        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);

        // Loaded from the app assets; createFromAsset throws if the font file is absent.
        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");

        readyToPlayLlt = findViewById(R.id.ready_to_play_llt);
        readyToPlayLlt.setVisibility(View.INVISIBLE);
        readyToPlayTv = findViewById(R.id.ready_to_play_tv);
        restartInstructionsTv = findViewById(R.id.restart_instructions_tv);
        startGameTv = findViewById(R.id.start_game_tv);

        readyToPlayTv.setTypeface(motionCtrlB);
        startGameTv.setTypeface(motionCtrlB);
        restartInstructionsTv.setTypeface(motionCtrlB);

        dimLayout  = findViewById(R.id.dim_llt);
        dimLayout.setVisibility(View.INVISIBLE);
        masterLlt = findViewById(R.id.master_llt);
        masterLlt.setVisibility(View.INVISIBLE);
        seq1Llt.setVisibility(View.INVISIBLE);
        seq1Llt.setVisibility(View.INVISIBLE);
        dimLayout.setVisibility(View.INVISIBLE);

        arrow1Iv = findViewById(R.id.bucket_arrow_iv);
        arrow1Iv.setVisibility(View.INVISIBLE);


        progressBar = findViewById(R.id.challenge_progress);
        // With the maximum set to 3, the value 30 set in screen3Animations is clamped to 3, so the
        // bar shows full after the practice drop.
        progressBar.setMax(3);
        progressBar.setProgress(0);

        dragBucket = findViewById(R.id.drag_bucket_1);
        dropBucket = findViewById(R.id.drop_machine_1);

        toolbar = findViewById(R.id.toolbar_wrapper);

        ((TextView) findViewById(R.id.drop_text_1_dummy)).setText("Option 1");
        ((TextView) findViewById(R.id.drop_text_2_dummy)).setText("Option 2");
        ((TextView) findViewById(R.id.drop_text_3_dummy)).setText("Option 3");

        ((TextView) findViewById(R.id.drag_text_1_dummy)).setText("Statement 1");
        ((TextView) findViewById(R.id.drag_text_2_dummy)).setText("Statement 2");

        ((TextView) findViewById(R.id.drop_text_1)).setText("Option 1");
        ((TextView) findViewById(R.id.drag_text_1)).setText("Drag and match with the popcorn tubs");
        // Shrinks the instruction text to fit: sizes from 7 to 11 in steps of 1, where unit 1 is
        // TypedValue.COMPLEX_UNIT_DIP.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.drag_text_1), 7, 11, 1, 1);


        // The Handler is created on the main thread, so the first step runs on the UI thread one
        // second after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                screen1Animations();
            }
        }, 1000);
    }

    /**
     * First step: fades in the dim overlay, the container and the first caption, blinks the
     * question text, then waits for a tap.
     */
    private void screen1Animations () {

        fadeIn(dimLayout, FADE_DURATION);
        fadeIn(masterLlt, FADE_DURATION);
        fadeIn(seq1Llt, FADE_DURATION);

        findViewById(R.id.question_seq1_tv).startAnimation(blinkAnim);

        // A tap anywhere on the caption block moves to step two.
        seq1Llt.setOnClickListener(view -> screen2Animations());
    }

    /**
     * Second step: swaps the caption for the drag hint and arrow, fades out the dummy bucket and
     * machine, and arms the real drag-and-drop.
     */
    private void screen2Animations () {
        fadeOut(seq1Llt, FADE_DURATION);
        fadeIn(seq2Llt, FADE_DURATION);
        fadeIn(arrow1Iv, FADE_DURATION);
        fadeOut(findViewById(R.id.drop_machine_1_dummy), FADE_DURATION);
        fadeOut(findViewById(R.id.drag_bucket_1_dummy), FADE_DURATION);


        // From here on, only a drop on dropBucket moves the tutorial forward; there is no tap
        // alternative.
        setDragAndDrop();

    }

    /**
     * Third step, entered 1.5 s after a successful drop: shows the ready-to-play panel with the
     * restart and start choices.
     */
    private void screen3Animations () {

        ProgressBar pb = findViewById(R.id.challenge_progress);
        pb.setProgress(30);

        fadeOut(seq2Llt, FADE_DURATION);
        fadeOut(arrow1Iv, FADE_DURATION);

        fadeIn(readyToPlayLlt, FADE_DURATION);

        fadeIn(findViewById(R.id.drop_machine_1_dummy), FADE_DURATION);
        fadeIn(findViewById(R.id.drag_bucket_1_dummy), FADE_DURATION);

        // Removing both listeners stops a second practice drag once the panel is showing.
        dropBucket.setOnDragListener(null);
        dragBucket.setOnTouchListener(null);

        // Restart relaunches the original intent, then finishes this instance, so the tutorial
        // begins again with fresh state.
        restartInstructionsTv.setOnClickListener(view -> {
            if (starterIntent != null) {
                startActivity(starterIntent);
                finish();
            }
        });

        // Both the text and its surrounding button area lead to step four.
        startGameTv.setOnClickListener(view -> screen4Animations());

        findViewById(R.id.start_game_btn_rlt).setOnClickListener(view -> screen4Animations());

    }

    /**
     * Fourth step: explains the game screen with four blinking markers; a tap anywhere on the
     * block continues.
     */
    private void screen4Animations () {

        fadeOut(readyToPlayLlt, FADE_DURATION);
        fadeIn(seq4Llt, FADE_DURATION);
        findViewById(R.id.blink1_v).startAnimation(blinkAnim);
        findViewById(R.id.blink2_v).startAnimation(blinkAnim);
        findViewById(R.id.blink3_v).startAnimation(blinkAnim);
        findViewById(R.id.blink4_v).startAnimation(blinkAnim);

        seq4Llt.setOnClickListener(view -> screen5Animations());

    }

    /**
     * Last step: reveals the progress bar, lives, hearts and timer, then waits for a tap on the
     * progress bar area to start the game.
     */
    private void screen5Animations () {

        fadeOut(seq4Llt, FADE_DURATION);
        fadeIn(progressBarRlt, FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.txt_lives), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.hearts_iv), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.timer_iv), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.challenge_timer), FADE_DURATION);

        progressBarRlt.setOnClickListener(view -> {
            // Passes on the extras read in onCreate, except that challengeID comes from
            // challenge.getId() rather than from the incoming extra.
            Intent intent = new Intent(InstructionsPopcornMatchActivity.this, ChallengePopcornMatchTrashTriviaActivity.class);
            intent.putExtra("challenge_data", mtrRs);
            intent.putExtra("challenge", challenge);
            intent.putExtra("mModule", mModule);
            intent.putExtra("levelID", Integer.parseInt(levelId));
            intent.putExtra("challengeID", challenge.getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing means Back from the game does not return to the tutorial.
            finish();
        });

    }

    /**
     * Wires the practice drag: the touch listener on dragBucket starts the drag, and the drag
     * listener on dropBucket handles the outcome. The two listeners share correct and the
     * visibility of the arrow, the bucket and its label.
     */
    private void setDragAndDrop() {

        dragBucket.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The clip content is a placeholder; the drop handler never reads it and treats
                // any drop on the machine as a correct match.
                ClipData data = ClipData.newPlainText("", "");
                // The shadow under the finger is drawn from the bucket image alone, not the whole
                // bucket layout.
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(findViewById(R.id.drag_image_1));
                view.startDrag(data, shadowBuilder, null, 0);

                // Hides the originals so that only the shadow appears to move; ACTION_DRAG_ENDED
                // shows them again if the drop misses.
                arrow1Iv.setVisibility(View.INVISIBLE);
                dragBucket.setVisibility(View.INVISIBLE);

                findViewById(R.id.drag_text_1).setVisibility(View.INVISIBLE);

                return false;
            }
        });

        dropBucket.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {

                // Returning true for every event, ACTION_DRAG_STARTED included, keeps this view
                // receiving the rest of the drag, ACTION_DROP among them.
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    // Sent after every drag, including a successful one; correct is already true
                    // in that case, so nothing is restored.
                    case DragEvent.ACTION_DRAG_ENDED:
                        if (!correct) {
                            arrow1Iv.setVisibility(View.VISIBLE);
                            dragBucket.setVisibility(View.VISIBLE);
                            findViewById(R.id.drag_text_1).setVisibility(View.VISIBLE);
                            Log.d(TAG, "Drop did not happen");
                        }
                        break;
                    // Example: the user releases the bucket over the machine, so correct becomes
                    // true, the tub switches to the success image, popcorn bursts, and step three
                    // begins 1.5 s later.
                    case DragEvent.ACTION_DROP:
                        correct = true;
                        dragBucket.setVisibility(View.INVISIBLE);
                        ((ImageView) dropBucket.findViewById(R.id.drop_image_1)).setImageResource(R.drawable.popcorn_success_rd);
                        burstPopcorn(dropBucket);
                        arrow1Iv.setVisibility(View.GONE);
                        dragBucket.setVisibility(View.INVISIBLE);

                        Log.d(TAG, "Drop happened");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                screen3Animations();
                            }
                        }, 1500);

                        break;
                }
                return true;
            }
        });

    }

    /**
     * Runs a 0.1-to-1.0 alpha fade on view and sets it VISIBLE only when the animation ends, so
     * the view keeps its current visibility until then.
     */
    private void fadeIn(View view, int duration) {

        final View viewToFadeIn = view;
        AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(duration);
        viewToFadeIn.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewToFadeIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Fades view from opaque to transparent, then makes it INVISIBLE, which keeps its space in the
     * layout.
     */
    private void fadeOut(View view, int duration) {

        final View viewToFadeOut = view;
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(duration);
        viewToFadeOut.startAnimation(anim);
        viewToFadeOut.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewToFadeOut.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Emits a one-shot burst of corn particles from viewAnchor, with at most 100 alive at once and
     * each living 1000 ms.
     */
    private void burstPopcorn(View viewAnchor) {
        new ParticleSystem(this, 100, R.drawable.corn, 1000)
                .setSpeedRange(0.1f, 0.25f)
                .oneShot(viewAnchor, 9000);
    }

}
