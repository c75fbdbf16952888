/*
 * Walks the player through a scripted tutorial and then launches ChallengeBuildingBlocksActivity
 * with the same data it was started with. onCreate reads the serialized module, challenge and game
 * data from the launching intent. initViews then hides every stage and, after a delay, starts the
 * chain. Each screenNAnimations method shows one stage and installs the click listener that calls
 * the next, so the stages can only advance in order from 1 to 5. A per-stage boolean makes every
 * step run at most once, however often its trigger is tapped, and stage 3 can instead relaunch
 * this activity from the start.
 */
package telvelor.mastero.instructions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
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

import telvelor.mastero.R;
import telvelor.mastero.challenges.ChallengeBuildingBlocksActivity;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

public class InstructionsBuildingBlocksActivity extends AppCompatActivity {

    private final String TAG = "InstructionsBuildingBlocksActivity";

    private Module mModule;
    private Challenge challenge;

    /**
     * Ids are kept as strings, and levelId is parsed back to an int when the game starts; for
     * example, extra 3 becomes "3" and then 3 again.
     */
    private String moduleId;
    private String levelId;
    private int challengeId;


    /**
     * Duration in milliseconds for every fade on this screen, passed to fadeIn, fadeOut and
     * AnimationHelper.
     */
    private final int FADE_DURATION = 500;


    /**
     * Loaded once in initViews and then started on several views in turn.
     */
    private Animation blinkAnim;

    /**
     * seq1Complete to seq5Complete are each set on first entry to the matching screenN method, so
     * a second tap on a trigger does nothing more.
     */
    private boolean seq1Complete = false;
    private boolean seq2Complete = false;
    private boolean seq3Complete = false;
    private boolean seq4Complete = false;
    private boolean seq5Complete = false;
    private boolean seq6Complete = false;

    private LinearLayout mainLlt, readyToPlayLlt, sc1Llt, sc2Llt;

    private RelativeLayout dimRlt;

    /**
     * Kept so that restarting the tutorial relaunches with exactly the extras this activity
     * received.
     */
    private Intent starterIntent;

    private TextView readyToPlayTv, restartInstructionsTv, startGameTv;
    private Typeface motionCtrlB;

    private Toolbar toolbar;

    private TrueFalses tfGameData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_building_blocks);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        starterIntent = getIntent();
        // getSerializableExtra returns null for a missing key. mModule and challenge are
        // dereferenced below, so the caller must supply both.
        tfGameData = (TrueFalses) starterIntent.getSerializableExtra("challenge_data");

        mModule = (Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        // getExtras() must be non-null here, and a missing int key reads as 0.
        challengeId = getIntent().getExtras().getInt("challengeID");
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));

        moduleId = String.valueOf(mModule.getModuleId());

        initViews();

        // initViews must run before this line because it assigns toolbar.
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        if (challenge.getName() != null) {
            TextView title = findViewById(R.id.title);
            title.setText(challenge.getName());
        }

        // Coloring the status bar needs API 21. The system draws the bar background only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and FLAG_TRANSLUCENT_STATUS is cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();

            int draws_bar_bg = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            window.addFlags(draws_bar_bg);

            int no_translucent_st = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.clearFlags(no_translucent_st);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.spacestation_main));
        }
    }

    /**
     * Applies the bold font to the buttons and dialog texts, hides every stage layout so the fades
     * can reveal them, and schedules the first stage.
     */
    private void initViews() {

        //fonts
        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");


        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);
        toolbar = findViewById(R.id.toolbar_wrapper);


        TextView bT1 = findViewById(R.id.button_true);
        bT1.setTypeface(motionCtrlB);

        TextView bF1 = findViewById(R.id.button_false);
        bF1.setTypeface(motionCtrlB);

        TextView bT2 = findViewById(R.id.button_true_screen2);
        bT2.setTypeface(motionCtrlB);

        TextView bF2 = findViewById(R.id.button_false_screen2);
        bF2.setTypeface(motionCtrlB);


        //layouts
        dimRlt = findViewById(R.id.dim_rlt);
        dimRlt.setVisibility(View.INVISIBLE);

        mainLlt = findViewById(R.id.dummy1_llt);
        mainLlt.setVisibility(View.INVISIBLE);

        sc1Llt = findViewById(R.id.screen_1_main_llt);
        sc1Llt.setVisibility(View.INVISIBLE);

        sc2Llt = findViewById(R.id.screen_2_llt);
        sc2Llt.setVisibility(View.INVISIBLE);

        readyToPlayLlt = findViewById(R.id.ready_to_play_llt);
        readyToPlayLlt.setVisibility(View.INVISIBLE);

        //readyToPlay widget
        readyToPlayTv = findViewById(R.id.ready_to_play_tv);
        restartInstructionsTv = findViewById(R.id.restart_instructions_tv);
        startGameTv = findViewById(R.id.start_game_tv);

        readyToPlayTv.setTypeface(motionCtrlB);
        startGameTv.setTypeface(motionCtrlB);
        restartInstructionsTv.setTypeface(motionCtrlB);


        // The game HUD stays hidden until stage 5 fades it in.
        findViewById(R.id.progress_bar_rlt).setVisibility(View.INVISIBLE);


        // The Handler is bound to the main thread's looper, so after 1.5 seconds the fades and
        // stage 1 run on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn(mainLlt, FADE_DURATION);
                fadeIn(sc1Llt, FADE_DURATION);
                fadeIn(dimRlt, FADE_DURATION);

                //start animating blinkers
                screen1Animations();

            }
        }, 1500);


        //progress bar
        ProgressBar pBar = findViewById(R.id.challenge_progress);
        // Progress starts at 0, and only screen3Animations raises it, to 30.
        pBar.setProgress(0);

    }

    /**
     * Stage 1 blinks the first question and makes a tap anywhere on screen 1 swap to screen 2.
     */
    private void screen1Animations() {
//start blinking text
        if (!seq1Complete) {
            seq1Complete = true;

            TextView blinkTv = findViewById(R.id.question1_screen1_tv);
            blinkTv.startAnimation(blinkAnim);

            // This listener is replaced in screen4Animations, so after stage 4 a tap on screen 1
            // leads to stage 5 instead.
            sc1Llt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOut(sc1Llt, FADE_DURATION);
                    fadeIn(sc2Llt, FADE_DURATION);

                    screen2Animations();
                }
            });
        }
    }

    /**
     * In stage 2 only the false button moves on; the true button just vibrates, so the player has
     * to pick false to continue.
     */
    private void screen2Animations() {

        if (!seq2Complete) {
            seq2Complete = true;
            //blink hand
            ImageView blinkHandIv = findViewById(R.id.blink_hand_iv);
            blinkHandIv.startAnimation(blinkAnim);

            findViewById(R.id.button_false_screen2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The blink is cleared before hiding because a parent still draws a child that
                    // has a running animation, even while the child is invisible.
                    findViewById(R.id.blink_hand_iv).clearAnimation();
                    findViewById(R.id.blink_hand_iv).setVisibility(View.INVISIBLE);

                    //change the XL
                    fadeOut(findViewById(R.id.space_station_instruction), FADE_DURATION);
                    fadeIn(findViewById(R.id.space_stn_3), FADE_DURATION);

                    //wait 1500 milis and execute the next sequence
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            screen3Animations();
                        }
                    }, 1500);

                }
            });


            findViewById(R.id.button_true_screen2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //vibrate
                    Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Buzzes for 200 ms on the choice that does not advance. The listener stays in
                    // place, so each tap buzzes again.
                    v2.vibrate(200);
                }
            });
        }
    }

    /**
     * Stage 3 sets progress to 30, swaps screen 2 for the ready-to-play dialog and wires its
     * restart and start controls.
     */
    private void screen3Animations() {
        if (!seq3Complete) {
            seq3Complete = true;
            //progress bar update
            ProgressBar pBar = findViewById(R.id.challenge_progress);
            pBar.setProgress(30);
            //remove screen2ll
            fadeOut(sc2Llt, FADE_DURATION);
            //and add the dialog
            fadeIn(readyToPlayLlt, FADE_DURATION);

            //handle restart instructions
            restartInstructionsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting a fresh copy from the saved intent and finishing this one resets
                    // every stage, because the new instance begins with all flags false and all
                    // layouts hidden.
                    if (starterIntent != null) {
                        //reset itslef
                        startActivity(starterIntent);
                        //finish and remove it from stack
                        finish();
                    }
                }
            });

            // Both the text and its surrounding layout start stage 4. Whichever is tapped second
            // does nothing, because seq4Complete is already set.
            startGameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screen4Animations();
                }
            });

            findViewById(R.id.start_game_btn_rlt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screen4Animations();
                }
            });
        }
    }

    /**
     * Stage 4 brings back screen 1 with both questions hidden and four blinking markers shown.
     */
    private void screen4Animations() {
        if (!seq4Complete) {
            seq4Complete = true;
            //remove the ready to play dialog
            fadeOut(readyToPlayLlt, FADE_DURATION);
            //and show screen 1 again
            fadeIn(sc1Llt, FADE_DURATION);

            //stop blinking the first question and hide it
            TextView blinkTv = findViewById(R.id.question1_screen1_tv);
            blinkTv.clearAnimation();
            blinkTv.setAlpha(0);

            //set the second question invisible as well
            findViewById(R.id.question2_screen1_tv).setAlpha(0);
            findViewById(R.id.blink1_v).setAlpha(1);
            findViewById(R.id.blink2_v).setAlpha(1);
            findViewById(R.id.blink3_v).setAlpha(1);
            findViewById(R.id.blink4_v).setAlpha(1);

            // All four markers run the same blinkAnim instance.
            findViewById(R.id.blink1_v).startAnimation(blinkAnim);
            findViewById(R.id.blink2_v).startAnimation(blinkAnim);
            findViewById(R.id.blink3_v).startAnimation(blinkAnim);
            findViewById(R.id.blink4_v).startAnimation(blinkAnim);

            // Clearing first drops the stage 1 listener before the stage 5 one is set;
            // setOnClickListener would replace it in any case.
            sc1Llt.setOnClickListener(null);

            sc1Llt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screen5Animations();
                }
            });

        }
    }

    /**
     * Stage 5 hides screen 1, reveals the progress area and the lives and timer widgets, and makes
     * a tap on the progress area start the game.
     */
    private void screen5Animations() {
        //transition to main screen
        if (!seq5Complete) {
            seq5Complete = true;
            fadeOut(sc1Llt, FADE_DURATION);
            fadeIn(findViewById(R.id.progress_bar_rlt), FADE_DURATION);

            AnimationHelper.getInstance().fadeIn(findViewById(R.id.txt_lives), FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.hearts_iv), FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.timer_iv), FADE_DURATION);
            AnimationHelper.getInstance().fadeIn(findViewById(R.id.challenge_timer), FADE_DURATION);

            findViewById(R.id.progress_bar_rlt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The game receives the same data this activity got. levelId goes back to an
                    // int, and the challenge id is taken from the challenge object.
                    Intent gameIntent = new Intent(InstructionsBuildingBlocksActivity.this, ChallengeBuildingBlocksActivity.class);
                    gameIntent.putExtra("challenge_data", tfGameData);
                    gameIntent.putExtra("challenge", challenge);
                    gameIntent.putExtra("mModule", mModule);
                    gameIntent.putExtra("levelID", Integer.parseInt(levelId));
                    gameIntent.putExtra("challengeID", challenge.getId());

                    gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(gameIntent);

                    // Finishing removes the tutorial, so going back from the game does not return
                    // here.
                    finish();
                }
            });

        }
    }

    //utility functions

    private void fadeIn(final View view, int fadeDuration) {


        // Animates from 0.1 rather than 0 up to full opacity. The view is set VISIBLE only in
        // onAnimationEnd, once the run has finished.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
        alphaAnim.setDuration(fadeDuration);
        view.startAnimation(alphaAnim);

        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void fadeOut(final View view, int fadeDuration) {

        // The view becomes INVISIBLE only after the fade ends, so it keeps its layout space
        // afterwards, and a later fadeIn on the same view makes it visible again.
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(fadeDuration);
        view.startAnimation(alphaAnim);

        view.startAnimation(alphaAnim);


        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
