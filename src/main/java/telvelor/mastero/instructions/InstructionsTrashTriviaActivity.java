/*
 * Runs a scripted tutorial for the Trash Trivia matching challenge, with one live drag-and-drop
 * demonstration, then launches ChallengePopcornMatchTrashTriviaActivity with the data it received.
 * onCreate reads the match data, module and challenge from the intent. initViews hides the
 * overlays, fills demo labels, and after 1000 ms starts screen 1. Each screen is reached only
 * through a listener set by the previous step: a tap, a drop onto the bin, the start button,
 * another tap, then a tap on the progress header. Local fadeIn and fadeOut fix the final
 * visibility when each animation ends, and the correct flag shared by the drag callbacks decides
 * whether an ended drag restores the item.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import telvelor.mastero.R;
import telvelor.mastero.challenges.ChallengePopcornMatchTrashTriviaActivity;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.models.challengedata.matchrightresponse.MTRRs;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

public class InstructionsTrashTriviaActivity extends AppCompatActivity {
    private final String TAG = InstructionsTrashTriviaActivity.class.getSimpleName();
    private Toolbar toolbar;
    private LinearLayout seq1Llt, seq2Llt, seq4Llt, readyToPlayLlt, masterLlt;
    private RelativeLayout dimLayout, progressBarRlt, dropBucket;
    private ProgressBar progressBar;
    private Animation blinkAnim;
    private Typeface motionCtrlB;
    private TextView readyToPlayTv, startGameTv, restartInstructionsTv;
    private FrameLayout dragBucket;
    private Intent starterIntent;
    private MTRRs mtrRs;
    private Module mModule;
    private Challenge challenge;
    private int challengeId;
    private ImageView arrow1Iv;
    private String levelId, moduleId;
    /**
     * Duration in milliseconds for every fade in this activity.
     */
    private final int FADE_DURATION = 500;
    /**
     * Set on a drop and read when the drag ends. ACTION_DRAG_ENDED arrives after ACTION_DROP, so
     * this decides whether the item is restored for another try. It is never reset.
     */
    private boolean correct = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_trash_trivia);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);

        // Kept for the restart option, which relaunches this screen with the same extras.
        this.starterIntent = getIntent();
        this.mtrRs = (MTRRs) getIntent().getSerializableExtra("challenge_data");
        this.mModule = (Module) getIntent().getSerializableExtra("mModule");
        this.challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        Bundle bundle = this.getIntent().getExtras();
        this.challengeId = bundle.getInt("challengeID");
        // Stored as text and parsed back when the challenge is launched; a missing key yields 0.
        this.levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        // Dereferenced here, so the intent must include "mModule".
        this.moduleId = String.valueOf(this.mModule.getModuleId());

        initViews();

        // toolbar is assigned inside initViews, so initViews has to run before this call.
        setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        if (this.challenge.getName() != null) {
            TextView titleTv = findViewById(R.id.title);
            titleTv.setText(this.challenge.getName());
        }

        // Needs API 21. The system-bar flag must be set and translucency cleared for the colour to
        // show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.trash_trivia_main));
        }
    }

    /**
     * Prepares the demo views. Every overlay starts invisible, and the fade helpers make them
     * visible when their animations end.
     */
    private void initViews() {
        seq1Llt = (LinearLayout) findViewById(R.id.seq_1llt);
        seq2Llt = (LinearLayout) findViewById(R.id.seq_2llt);
        seq2Llt.setVisibility(View.INVISIBLE);
        seq4Llt = (LinearLayout) findViewById(R.id.seq_4llt);
        seq4Llt.setVisibility(View.INVISIBLE);
        progressBarRlt = (RelativeLayout) findViewById(R.id.progress_bar_rlt);
        progressBarRlt.setVisibility(View.INVISIBLE);
        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);

        readyToPlayLlt = (LinearLayout) findViewById(R.id.ready_to_play_llt);
        readyToPlayLlt.setVisibility(View.INVISIBLE);

        this.motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");
        readyToPlayTv = findViewById(R.id.ready_to_play_tv);
        restartInstructionsTv = findViewById(R.id.restart_instructions_tv);
        startGameTv = findViewById(R.id.start_game_tv);
        readyToPlayTv.setTypeface(motionCtrlB);
        startGameTv.setTypeface(motionCtrlB);
        restartInstructionsTv.setTypeface(motionCtrlB);

        dimLayout = (RelativeLayout) findViewById(R.id.dim_llt);
        dimLayout.setVisibility(View.INVISIBLE);
        masterLlt = (LinearLayout) findViewById(R.id.master_llt);
        masterLlt.setVisibility(View.INVISIBLE);
        seq1Llt.setVisibility(View.INVISIBLE);
        seq1Llt.setVisibility(View.INVISIBLE);
        dimLayout.setVisibility(View.INVISIBLE);
        arrow1Iv = (ImageView) findViewById(R.id.bucket_arrow_iv);
        arrow1Iv.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.challenge_progress);
        // A maximum of 3 means screen 3's setProgress(1) fills about a third of the bar.
        progressBar.setMax(3);
        progressBar.setProgress(0);

        // dragBucket is the item the user drags, and dropBucket is the bin it must land on.
        dragBucket = (FrameLayout) findViewById(R.id.drag_bucket_1);
        dropBucket = (RelativeLayout) findViewById(R.id.drop_machine_1);
        toolbar = findViewById(R.id.toolbar_wrapper);

        // set text for non-clickable
        ((TextView) findViewById(R.id.drop_text_1_dummy)).setText("Option 1");
        ((TextView) findViewById(R.id.drop_text_2_dummy)).setText("Option 2");
        ((TextView) findViewById(R.id.drop_text_3_dummy)).setText("Option 3");
        ((TextView) findViewById(R.id.drag_text_1_dummy)).setText("Statement 1");
        ((TextView) findViewById(R.id.drag_text_2_dummy)).setText("Statement 2");

        // set text for clickable
        ((TextView) findViewById(R.id.drop_text_1)).setText("Option 1");
        ((TextView) findViewById(R.id.drag_text_1)).setText("Statement 1");
        // Delays the first screen by 1000 ms after the views are set up.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                screen1Animations();
            }
        }, 1000);
    }

    /**
     * Shows the dim backdrop, the container and the first panel, and blinks the question text.
     */
    private void screen1Animations() {
        fadeIn(dimLayout, FADE_DURATION);

        fadeIn(masterLlt, FADE_DURATION);

        fadeIn(seq1Llt, FADE_DURATION);

        findViewById(R.id.question_seq1_tv).startAnimation(blinkAnim);
        // A tap on the first panel starts the drag demonstration.
        seq1Llt.setOnClickListener(view ->
                screen2Animations());
    }

    /**
     * Hides the static copies of the bin and statement so the interactive ones beneath can be
     * used. It then points the arrow at the statement and attaches the drag listeners.
     */
    private void screen2Animations() {
        fadeOut(seq1Llt, FADE_DURATION);
        fadeIn(seq2Llt, FADE_DURATION);
        fadeIn(arrow1Iv, FADE_DURATION);
        fadeOut(findViewById(R.id.drop_machine_1_dummy), FADE_DURATION);
        fadeOut(findViewById(R.id.drag_bucket_1_dummy), FADE_DURATION);
        setDragAndDrop();
    }

    /**
     * Runs 1500 ms after a successful drop and moves progress to 1 of 3. It brings back the static
     * copies and removes both drag listeners, so the demo cannot be repeated from this screen.
     */
    private void screen3Animations() {
        progressBar.setProgress(1);
        fadeOut(seq2Llt, FADE_DURATION);
        fadeOut(arrow1Iv, FADE_DURATION);
        fadeIn(readyToPlayLlt, FADE_DURATION);
        fadeIn(findViewById(R.id.drop_machine_1_dummy), FADE_DURATION);
        fadeIn(findViewById(R.id.drag_bucket_1_dummy), FADE_DURATION);
        dropBucket.setOnDragListener(null);
        dragBucket.setOnTouchListener(null);
        // Relaunches the starting intent and finishes this instance, restarting the tutorial from
        // screen 1.
        restartInstructionsTv.setOnClickListener(view -> {
            if (starterIntent != null) {
                startActivity(starterIntent);
                finish();
            }
        });
        startGameTv.setOnClickListener(view -> screen4Animations());
        findViewById(R.id.start_game_btn_rlt).setOnClickListener(view -> screen4Animations());
    }

    /**
     * Shows the fourth panel with four blinking markers, and a tap moves on.
     */
    private void screen4Animations() {
        fadeOut(readyToPlayLlt, FADE_DURATION);
        fadeIn(seq4Llt, FADE_DURATION);
        findViewById(R.id.blink1_v).startAnimation(blinkAnim);
        findViewById(R.id.blink2_v).startAnimation(blinkAnim);
        findViewById(R.id.blink3_v).startAnimation(blinkAnim);
        findViewById(R.id.blink4_v).startAnimation(blinkAnim);

        seq4Llt.setOnClickListener(view -> screen5Animations());
    }

    /**
     * Fades in the progress header with lives and timer. Tapping the header launches the real
     * challenge.
     */
    private void screen5Animations() {
        fadeOut(seq4Llt, FADE_DURATION);
        fadeIn(progressBarRlt, FADE_DURATION);

        AnimationHelper.getInstance().fadeIn(findViewById(R.id.txt_lives), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.hearts_iv), FADE_DURATION);

        AnimationHelper.getInstance().fadeIn(findViewById(R.id.timer_iv), FADE_DURATION);
        AnimationHelper.getInstance().fadeIn(findViewById(R.id.challenge_timer), FADE_DURATION);

        progressBarRlt.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, ChallengePopcornMatchTrashTriviaActivity.class);
            intent.putExtra("challenge_data", this.mtrRs);
            intent.putExtra("challenge", this.challenge);
            intent.putExtra("mModule", this.mModule);
            // Safe to parse because levelId was built with String.valueOf of an int.
            intent.putExtra("levelID", Integer.parseInt(this.levelId));
            // Uses the challenge object's ID, not the challengeId field read in onCreate.
            intent.putExtra("challengeID", this.challenge.getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishes the tutorial so it is not left behind the challenge.
            finish();
        });
    }

    /**
     * A touch on the statement starts a system drag that uses drag_image_1 as the shadow. The clip
     * data is empty because the drop target never reads it, so any drop on the bin counts. The
     * arrow, item and label are hidden during the drag so only the shadow moves.
     */
    private void setDragAndDrop() {
        dragBucket.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(findViewById(R.id.drag_image_1));
                v.startDrag(ClipData.newPlainText("","")
                        , shadowBuilder,null,0);
                arrow1Iv.setVisibility(View.INVISIBLE);
                dragBucket.setVisibility(View.INVISIBLE);
                findViewById(R.id.drag_text_1).setVisibility(View.INVISIBLE);
                return false;
            }
        });

        // Returns true for every event, so the bin keeps receiving this drag's later events,
        // including ACTION_DROP and ACTION_DRAG_ENDED.
        dropBucket.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()){
                    case DragEvent.ACTION_DROP:
                        // Marks success before ACTION_DRAG_ENDED arrives, so that case does not
                        // restore the dragged item.
                        correct = true;
                        dragBucket.setVisibility(View.INVISIBLE);
                        // The bin image switches to its correct state as feedback.
                        ImageView imageView1 = (ImageView) dropBucket.findViewById(R.id.drop_image_1);
                        imageView1.setImageResource(R.drawable.trash_trivia_can_correct);
                        arrow1Iv.setVisibility(View.GONE);
                        dragBucket.setVisibility(View.INVISIBLE);
                        Log.d(TAG,"Drop happened");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                screen3Animations();
                            }
                        }, 1500);
                        break;
                    // Delivered whether or not a drop happened. Without a drop, the arrow, item
                    // and label reappear so the user can try again.
                    case DragEvent.ACTION_DRAG_ENDED:
                        if(!correct) {
                            arrow1Iv.setVisibility(View.VISIBLE);
                            dragBucket.setVisibility(View.VISIBLE);
                            findViewById(R.id.drag_text_1).setVisibility(View.VISIBLE);
                            Log.d(TAG,"Drop did not happen");
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Animates alpha from 0.1 to 1 and sets VISIBLE when the animation ends. Views hidden in
     * initViews therefore stay shown after the animation is cleared.
     */
    private void fadeIn(final View v, int millis) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f , 1.0f);
        alphaAnimation.setDuration(millis);
        v.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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

    /**
     * Animates alpha from 1 to 0 and sets INVISIBLE at the end. The view keeps its layout space
     * but stops drawing and stops receiving taps.
     */
    private void fadeOut(final View v, int millis) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f , 0.0f);
        alphaAnimation.setDuration(millis);
        v.startAnimation(alphaAnimation);
        v.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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
}
