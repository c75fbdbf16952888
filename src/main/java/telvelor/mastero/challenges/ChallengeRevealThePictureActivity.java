package telvelor.mastero.challenges;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import telvelor.mastero.Commons;
import telvelor.mastero.R;
import telvelor.mastero.helpers.ChallengeHelper;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Mcq;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Mcqs;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Option;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChallengeRevealThePictureActivity extends AppCompatActivity {

    /**
     * Log tag for the game's messages; the analytics helpers log under a separate tag.
     */
    private final String TAG = "RevealThePictures";


    //Layout Widgets
    private LinearLayout optionTextParentLlt;
    private LinearLayout feedbackIconParentLlt;
    private CardView gamePlayCv;

    private RelativeLayout parentRlt;
    private RelativeLayout tile1Rlt;
    private RelativeLayout tile2Rlt;
    private RelativeLayout tile3Rlt;
    private RelativeLayout tile4Rlt;
    private LinearLayout feedbackParentLlt;
    private RelativeLayout tile5Rlt;
    private RelativeLayout tile6Rlt;
    private RelativeLayout tile7Rlt;
    private RelativeLayout tile8Rlt;

    private LinearLayout gameLlt;

    private TextView questionTv;
    private ImageView revealThePictureIv;

    private TextView option1Tv;
    private TextView option2Tv;
    private TextView option3Tv;
    private TextView option4Tv;
    private TextView option5Tv;
    private TextView option6Tv;
    private TextView option7Tv;
    private TextView option8Tv;

    private ImageView feedbackIcon1Iv;
    private ImageView feedbackIcon2Iv;
    private ImageView feedbackIcon3Iv;
    private ImageView feedbackIcon4Iv;
    private ImageView feedbackIcon5Iv;
    private ImageView feedbackIcon6Iv;
    private ImageView feedbackIcon7Iv;
    private ImageView feedbackIcon8Iv;

    private LinearLayout questionCtrLlt;

    private TextView livesTv;
    private TextView timerTv;
    private ImageView scoreHeartsIv;
    private LinearLayout pauseLlt;
    private ProgressBar progressBar;
    private TextView getReadyCounterTv;
    private RelativeLayout getReadyRlt;

    private LinearLayout loaderLlt;
    private RelativeLayout tryAgainRlt;

    //Tile click counter
    private long timeSpent2;
    /**
     * Time in milliseconds of the last pick, or of the game start before the first pick; each pick
     * measures timeSpent2 in whole seconds from it and then moves it forward.
     */
    private long answerTime2;

    private int width;
    /**
     * Length in milliseconds of every background TransitionDrawable change, and also the delay
     * before a wrong-answer flash is reversed in wrongAnswerAnimations.
     */
    private final int BACKGROUND_ANIM_DURATION= 1500;

    private Mcqs mcqs;
    /**
     * Replaced by the list from mcqs in getChallengeData and shuffled in place there; currentIndex
     * walks it, and reaching its size means the game is won.
     */
    private ArrayList<Mcq> mcqArrayList = new ArrayList<>();
    private int getReadyCount = 4;
    /**
     * One budget in milliseconds for the whole game, not per question. Finishing with timeLeft at
     * 95000 reports (140000 - 95000) / 1000 = 45 seconds played.
     */
    private int TOTAL_GAME_TIME = 140000;
    /**
     * Holds the most recent onTick value, so a resume after a pause restarts the timer from where
     * it was cancelled.
     */
    private long timeLeft;

    //Tile IDs
    private final int TILE1 = 1;
    private final int TILE2 = 2;
    private final int TILE3 = 3;
    private final int TILE4 = 4;
    private final int TILE5 = 5;
    private final int TILE6 = 6;
    private final int TILE7 = 7;
    private final int TILE8 = 8;

    /**
     * Starts at four. The third wrong pick leaves one life and sets permaBg, and the fourth wrong
     * pick reaches zero and ends the game.
     */
    private int lifeCount = 4;
    /**
     * Goes up by scoreIncrement for each right pick and down by the same amount for each wrong
     * one, so it can go negative. Eight right and three wrong picks give 80 - 30 = 50.
     */
    private int score = 0;
    private final int scoreIncrement = 10;


    //Game Objects
    private String userEmail;
    /**
     * Read from the intent and dereferenced by every ending path and by onDestroy to get the
     * module id.
     */
    private Module mModule;
    private Challenge mChallenge;
    private int levelId;

    /**
     * Replaced by a new CountDownTimer on each resume; a cancelled timer is not restarted.
     */
    private CountDownTimer gameTimer;

    //Set to true when only one life is left
    private boolean permaBg = false;

    //Disable clicks
    private boolean clickEnabled = true;

    //Set to true when last few seconds are left and permaBg is false.
    private boolean lastFewSeconds = false;

    //Allow pausing only while the game is active
    private boolean pausable = false;
    /**
     * Set to true inside the delayed runnable of each ending; it is checked before such a runnable
     * is posted, and onPause checks it so a finished game does not show the pause overlay.
     */
    private boolean gameCompleteOrOver = false;

    private Mcq currentMcq;
    private List<Option> currentOptionsList;
    /**
     * Count of loaded questions, used to size the progress bar at four right answers per question.
     */
    private int numberOfQuestions = 0;
    /**
     * Moved forward three seconds after a question's fourth right pick; setQuestionAndOptions
     * compares it with the list size to choose between the next question and the win.
     */
    private int currentIndex = 0;
    /**
     * The option id of the latest pick as a string, written by checkRightOrWrong and read by
     * addAnswerToPostData; it is "0" when no option text matched the tile.
     */
    private String answeredId;
    /**
     * Right picks across the whole game. Each one moves the progress bar to this count times 100.
     */
    private int totalAnswerCount = 0;
    /**
     * Right picks in the current question only; reaching four ends the question, and it is reset
     * to zero three seconds later.
     */
    private int correctAnswerCount = 0;


    //Tile click animated stuff
    private TextView animateOptionTv;
    /**
     * Shared by animateRightTile and animateWrongTile and their delayed runnables. A second pick
     * would overwrite these fields mid-animation, which is why clicks stay off until the runnable
     * that reads them has run.
     */
    private RelativeLayout tileToAnimateRlt;
    private ImageView animateImageIv;

    /**
     * Tile ids picked in the current question, so a repeat tap is ignored and picked tiles are
     * skipped when the rest are greyed; cleared three seconds after the question ends.
     */
    private ArrayList<String> answeredTileList = new ArrayList<>();
    /**
     * A "1" or "0" for each pick in the current question, cleared when the next question loads.
     */
    private ArrayList<String> saveAnswerList = new ArrayList<>();


    //Analytics Variables
    private long startTime;
    /**
     * Top-level body sent to analytics; challenge_id is added in onCreate, and completion, score
     * and questions are added when the body is sent.
     */
    private JsonObject saveAnswersJsonObject = new JsonObject();
    /**
     * One object per question shown, each appended in setQuestionAndOptions when the following
     * question or the win loads.
     */
    private JsonArray questionsArray = new JsonArray();
    private JsonArray answersJsonArray = new JsonArray();
    /**
     * The object for the question currently in play, filled lazily by addAnswerToPostData.
     */
    private JsonObject questionJsonObject = new JsonObject();
    /**
     * Whole seconds spent on a question, measured when the next question is about to load.
     */
    private long answerTime;
    private long timeSpent;
    /**
     * Set once in onCreate; onDestroy reports the seconds since then as the journey duration.
     */
    private long actualStartTime;

    //TOOLBAR
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById there reads from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_mcq2_reveal_the_pictures);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        initViews();

        // Reads the screen width in pixels from the default display.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();

        // When no email is stored, a single space is used in its place.
        userEmail = getSharedPreferences("application_settings", MODE_PRIVATE).getString("email", " ");
        mModule = (Module) getIntent().getSerializableExtra("mModule");
        mChallenge = (Challenge) getIntent().getSerializableExtra("challenge");
        // A stored level of 0 is treated as level 1 for every later report.
        levelId = (Integer) getIntent().getSerializableExtra("levelID");
        if (levelId == 0)
            levelId = 1;

        mcqs = (Mcqs) getIntent().getSerializableExtra("challenge_data");

        // The challenge id goes into the analytics body first, so it is present whichever ending
        // sends that body.
        saveAnswersJsonObject.addProperty("challenge_id", mChallenge.getId());

        actualStartTime = System.currentTimeMillis();

        if (mModule != null)
            Log.d(TAG, "module is " + mModule.getModuleName());
        if (mChallenge != null) {
            Log.d(TAG, "challenge is " + mChallenge.getName());
            ((TextView) findViewById(R.id.title)).setText(mChallenge.getName());
        }
        Log.d(TAG, "level id is " + levelId);


        loaderLlt.setVisibility(View.INVISIBLE);
        tryAgainRlt.setVisibility(View.INVISIBLE);
        // With question data present, this shows the first question and starts the game timer
        // straight away, before the tile reset, tags and toolbar below. With mcqs null nothing
        // starts, and both the loader and the retry panel stay hidden.
        getChallengeData();

        // The first question's option texts are already set here, so this only restores colours,
        // visibility and icons. The tags set next are what the click listener parses.
        resetTiles();
        setTileTags();

        toolbar = findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow opens the pause overlay instead of leaving the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseEverything();
            }
        });

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.reveal_the_pictures_main));
        }

        // getChallengeData showed the get-ready overlay and startGetReady hid it again; this keeps
        // it hidden, and also keeps the pause overlay hidden at the start.
        getReadyRlt.setVisibility(View.INVISIBLE);
        pauseLlt.setVisibility(View.INVISIBLE);
    }


    private void initViews() {
        // Binds the eight tiles, eight option texts and eight feedback icons, which are indexed
        // one to eight in the same order the switches elsewhere use.
        revealThePictureIv = findViewById(R.id.reveal_the_picture_iv);
        optionTextParentLlt = findViewById(R.id.option_eightx_llt);
        feedbackParentLlt = findViewById(R.id.tile_eightx_llt);
        feedbackIconParentLlt = findViewById(R.id.feedback_option_eightx_llt);
        gamePlayCv = findViewById(R.id.pictures_gameplay_cv);
        parentRlt = findViewById(R.id.reveal_the_pictures_parent_rlt);
        gameLlt = findViewById(R.id.game_llt);
        tile1Rlt = findViewById(R.id.tile_image_option_one_rlt);
        tile2Rlt = findViewById(R.id.tile_image_option_two_rlt);
        tile3Rlt = findViewById(R.id.tile_image_option_three_rlt);
        tile4Rlt = findViewById(R.id.tile_image_option_four_rlt);
        tile5Rlt = findViewById(R.id.tile_image_option_five_rlt);
        tile6Rlt = findViewById(R.id.tile_image_option_six_rlt);
        tile7Rlt = findViewById(R.id.tile_image_option_seven_rlt);
        tile8Rlt = findViewById(R.id.tile_image_option_eight_rlt);
        feedbackIcon1Iv = findViewById(R.id.feedback_option_image_option_one_iv);
        feedbackIcon2Iv = findViewById(R.id.feedback_option_image_option_two_iv);
        feedbackIcon3Iv = findViewById(R.id.feedback_option_image_option_three_iv);
        feedbackIcon4Iv = findViewById(R.id.feedback_option_image_option_four_iv);
        feedbackIcon5Iv = findViewById(R.id.feedback_option_image_option_five_iv);
        feedbackIcon6Iv = findViewById(R.id.feedback_option_image_option_six_iv);
        feedbackIcon7Iv = findViewById(R.id.feedback_option_image_option_seven_iv);
        feedbackIcon8Iv = findViewById(R.id.feedback_option_image_option_eight_iv);
        option1Tv = findViewById(R.id.option_image_option_one_tv);
        option2Tv = findViewById(R.id.option_image_option_two_tv);
        option3Tv = findViewById(R.id.option_image_option_three_tv);
        option4Tv = findViewById(R.id.option_image_option_four_tv);
        option5Tv = findViewById(R.id.option_image_option_five_tv);
        option6Tv = findViewById(R.id.option_image_option_six_tv);
        option7Tv = findViewById(R.id.option_image_option_seven_tv);
        option8Tv = findViewById(R.id.option_image_option_eight_tv);

        // Each option text shrinks uniformly from 13 dp down to 10 dp in 1 dp steps, so longer
        // option labels still fit inside a tile.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                option1Tv, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                option2Tv, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                option3Tv, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                option4Tv, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                option5Tv, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                option6Tv, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                option7Tv, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                option8Tv, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP);


        questionCtrLlt = findViewById(R.id.questions_container_llt);

        questionTv = findViewById(R.id.question_tv);
        // The question text gets a wider range, 10 to 15 dp, than the option tiles.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                questionTv, 10, 15, 1, TypedValue.COMPLEX_UNIT_DIP);

        loaderLlt = findViewById(R.id.loader_llt);
        tryAgainRlt = findViewById(R.id.try_again_rlt);

        livesTv = findViewById(R.id.lives_tv);
        scoreHeartsIv = findViewById(R.id.hearts_iv);
        getReadyCounterTv = findViewById(R.id.get_ready_counter_tv);
        getReadyRlt = findViewById(R.id.get_ready_rlt);
        timerTv = findViewById(R.id.timer_tv);
        pauseLlt = findViewById(R.id.paused_container_llt);
        progressBar = findViewById(R.id.challenge_progress);

    }


    /**
     * Works only after startGetReady has set pausable, so a tap before the game starts does
     * nothing. It cancels the timer and leaves timeLeft at its last tick. Both button listeners
     * are set again on each call and replace the earlier ones.
     */
    private void pauseEverything() {
        if (pausable) {
            pauseLlt.setVisibility(View.VISIBLE);
            gameTimer.cancel();
            // On the last life the overlay takes the red background so it matches the screen
            // behind it.
            if (permaBg) {
                pauseLlt.setBackground(ContextCompat.getDrawable(
                        ChallengeRevealThePictureActivity.this,
                        R.drawable.mcmq_reveal_the_picture_wrong_drawable)
                );
            }
            // Resume builds a fresh timer from timeLeft and resets startTime, so the next
            // question's answerTime counts only from the resume.
            findViewById(R.id.resume_button_tv).setOnClickListener((view) -> {
                startGameTimer(timeLeft);
                pauseLlt.setVisibility(View.INVISIBLE);
                startTime = System.currentTimeMillis();
            });
            // Leaves the challenge without going through any ending path.
            findViewById(R.id.go_back_tv).setOnClickListener((view) -> {
                finish();
                pauseLlt.setVisibility(View.INVISIBLE);
            });
        }

    }


    /**
     * super is not called, so Back never closes the screen directly; it only opens the pause
     * overlay, and before the game starts it does nothing.
     */
    @Override
    public void onBackPressed() {
        pauseEverything();
        Log.d(TAG, "OnBackPressed called");
    }

    /**
     * Leaving the app in mid-game stops the timer through the pause overlay; after an ending the
     * overlay is skipped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!gameCompleteOrOver) {
            pauseEverything();
        }
        Log.d(TAG, "OnPause called");
    }

    /**
     * The int constants are autoboxed into the tags, and the click listener reads them back
     * through toString and parseInt.
     */
    private void setTileTags() {
        tile1Rlt.setTag(TILE1);
        tile2Rlt.setTag(TILE2);
        tile3Rlt.setTag(TILE3);
        tile4Rlt.setTag(TILE4);
        tile5Rlt.setTag(TILE5);
        tile6Rlt.setTag(TILE6);
        tile7Rlt.setTag(TILE7);
        tile8Rlt.setTag(TILE8);
    }

    /**
     * Undoes every per-question change: the card colour replaces the highlight, right and wrong
     * colours, tiles faded out by right picks become visible again, white text goes back to black,
     * and feedback icons are cleared.
     */
    private void resetTiles() {
        Log.d(TAG, "Resetting tiles");
        tile1Rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.reveal_the_pictures_card));
        tile2Rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.reveal_the_pictures_card));
        tile3Rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.reveal_the_pictures_card));
        tile4Rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.reveal_the_pictures_card));
        tile5Rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.reveal_the_pictures_card));
        tile6Rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.reveal_the_pictures_card));
        tile7Rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.reveal_the_pictures_card));
        tile8Rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.reveal_the_pictures_card));

        //Keep tiles visible
        tile1Rlt.setVisibility(View.VISIBLE);
        tile2Rlt.setVisibility(View.VISIBLE);
        tile3Rlt.setVisibility(View.VISIBLE);
        tile4Rlt.setVisibility(View.VISIBLE);
        tile5Rlt.setVisibility(View.VISIBLE);
        tile6Rlt.setVisibility(View.VISIBLE);
        tile7Rlt.setVisibility(View.VISIBLE);
        tile8Rlt.setVisibility(View.VISIBLE);

        option1Tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        option1Tv.setVisibility(View.VISIBLE);

        option2Tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        option2Tv.setVisibility(View.VISIBLE);

        option3Tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        option3Tv.setVisibility(View.VISIBLE);

        option4Tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        option4Tv.setVisibility(View.VISIBLE);

        option5Tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        option5Tv.setVisibility(View.VISIBLE);

        option6Tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        option6Tv.setVisibility(View.VISIBLE);

        option7Tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        option7Tv.setVisibility(View.VISIBLE);

        option8Tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        option8Tv.setVisibility(View.VISIBLE);

        feedbackIcon1Iv.setImageDrawable(null);
        feedbackIcon2Iv.setImageDrawable(null);
        feedbackIcon3Iv.setImageDrawable(null);
        feedbackIcon4Iv.setImageDrawable(null);
        feedbackIcon5Iv.setImageDrawable(null);
        feedbackIcon6Iv.setImageDrawable(null);
        feedbackIcon7Iv.setImageDrawable(null);
        feedbackIcon8Iv.setImageDrawable(null);

    }


    /**
     * Hides the overlay and starts play at once. The timer starts before pausable is set, so a
     * pause always has a timer to cancel. startTime and answerTime2 give the baselines for the
     * first question and the first pick.
     */
    private void startGetReady() {

        getReadyRlt.setVisibility(View.INVISIBLE);

        setQuestionAndOptions();

        startGameTimer(TOTAL_GAME_TIME);
        pausable = true;

        startTime = System.currentTimeMillis();
        answerTime2 = System.currentTimeMillis();
    }

    /**
     * Ticks every 1000 ms. The label shows whole seconds rounded down, so 139400 ms left shows as
     * "  139s".
     */
    private void startGameTimer(long millisInFuture) {
        gameTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                timerTv.setText("  " + millisUntilFinished / 1000 + "s");

                //Last few seconds, transition to red
                if (!lastFewSeconds && !permaBg && millisUntilFinished < 5000) {
                    lastFewSeconds = true;
                    questionCtrLlt.setBackground(ContextCompat.getDrawable(
                            ChallengeRevealThePictureActivity.this,
                            R.drawable.question_container_wrong_np));
                    timerTv.setTextColor(getResources().getColor(R.color.life_loss_red_color));
                    parentRlt.setBackground(
                            ContextCompat.getDrawable(ChallengeRevealThePictureActivity.this,
                                    R.drawable.mcmq_reveal_the_pictures_wrong_transition));
                    TransitionDrawable transitionDrawable = (TransitionDrawable) parentRlt.getBackground();
                    transitionDrawable.startTransition(BACKGROUND_ANIM_DURATION);

                } else if (permaBg && !lastFewSeconds && millisUntilFinished < 5000) {
                    //Background is already red, only the timer text turns red
                    timerTv.setTextColor(getResources().getColor(R.color.life_loss_red_color));
                    lastFewSeconds = true;
                }
            }

            @Override
            public void onFinish() {


                fadeOut(gameLlt);

                //Match lost on timer
                if (!gameCompleteOrOver) {
                    // Waits two seconds so the fade can play, then opens the lose screen with the
                    // timer flag, reports zero seconds with reason "T", and sends the answers with
                    // completion "timerlose" and the current score.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ChallengeHelper(ChallengeRevealThePictureActivity.this,
                                    userEmail, mChallenge, mModule,
                                    String.valueOf(levelId), String.valueOf(mModule.getModuleId()),
                                    true, false, 0)
                                    .startChallengeWinLoseActivity();
                            gameCompleteOrOver = true;
                            Commons.postTimeSpentOnChallengeWithReason(ChallengeRevealThePictureActivity.this,
                                    String.valueOf(mModule.getModuleId()),
                                    String.valueOf(levelId), String.valueOf(mChallenge.getId()),
                                    String.valueOf(0), "0", "T");
                            //Also send timer lose answers to server
                            saveAnswersOnAnalyticsServer("timerlose", score);
                            gameTimer.cancel();
                            finish();
                        }
                    }, 2000);
                }

            }
        }.start();
    }

    /**
     * Called from both tile-animation runnables after every pick, but acts only on the fourth
     * right pick. Unpicked tiles turn grey with a wrong icon at once; after 3 s the tile layers
     * fade and the index moves on; after 6 s the card fades; after 8 s the next question loads.
     * Clicks stay off for the whole 8 s, overriding the true that the calling runnable has just
     * set.
     */
    private void checkQuestionEnd() {

        if (correctAnswerCount == 4) {
            clickEnabled = false;

            // Picked tiles, right or wrong, keep their own feedback; only tiles never tapped are
            // marked here.
            if (!(answeredTileList.contains(String.valueOf(TILE1)))) {
                animateUnansweredTile(tile1Rlt);
                feedbackIcon1Iv.setImageResource(R.drawable.rtp_wrong);
                feedbackIcon1Iv.setVisibility(View.VISIBLE);
                option1Tv.setVisibility(View.INVISIBLE);
            }
            if (!(answeredTileList.contains(String.valueOf(TILE2)))) {
                animateUnansweredTile(tile2Rlt);
                feedbackIcon2Iv.setImageResource(R.drawable.rtp_wrong);
                feedbackIcon2Iv.setVisibility(View.VISIBLE);
                option2Tv.setVisibility(View.INVISIBLE);
            }
            if (!(answeredTileList.contains(String.valueOf(TILE3)))) {
                animateUnansweredTile(tile3Rlt);
                feedbackIcon3Iv.setImageResource(R.drawable.rtp_wrong);
                feedbackIcon3Iv.setVisibility(View.VISIBLE);
                option3Tv.setVisibility(View.INVISIBLE);
            }
            if (!(answeredTileList.contains(String.valueOf(TILE4)))) {
                animateUnansweredTile(tile4Rlt);
                feedbackIcon4Iv.setImageResource(R.drawable.rtp_wrong);
                feedbackIcon4Iv.setVisibility(View.VISIBLE);
                option4Tv.setVisibility(View.INVISIBLE);
            }
            if (!(answeredTileList.contains(String.valueOf(TILE5)))) {
                animateUnansweredTile(tile5Rlt);
                feedbackIcon5Iv.setImageResource(R.drawable.rtp_wrong);
                feedbackIcon5Iv.setVisibility(View.VISIBLE);
                option5Tv.setVisibility(View.INVISIBLE);
            }
            if (!(answeredTileList.contains(String.valueOf(TILE6)))) {
                animateUnansweredTile(tile6Rlt);
                feedbackIcon6Iv.setImageResource(R.drawable.rtp_wrong);
                feedbackIcon6Iv.setVisibility(View.VISIBLE);
                option6Tv.setVisibility(View.INVISIBLE);
            }
            if (!(answeredTileList.contains(String.valueOf(TILE7)))) {
                animateUnansweredTile(tile7Rlt);
                feedbackIcon7Iv.setImageResource(R.drawable.rtp_wrong);
                feedbackIcon7Iv.setVisibility(View.VISIBLE);
                option7Tv.setVisibility(View.INVISIBLE);
            }
            if (!(answeredTileList.contains(String.valueOf(TILE8)))) {
                animateUnansweredTile(tile8Rlt);
                feedbackIcon8Iv.setImageResource(R.drawable.rtp_wrong);
                feedbackIcon8Iv.setVisibility(View.VISIBLE);
                option8Tv.setVisibility(View.INVISIBLE);
            }


            // The 3 s step clears the per-question state, so a leftover callback cannot count
            // toward the next question.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeOut(feedbackIconParentLlt);
                    fadeOut(optionTextParentLlt);
                    fadeOut(feedbackParentLlt);

                    answeredTileList.clear();
                    currentIndex++;
                    Log.d(TAG, "Current index is " + currentIndex);
                    Log.d(TAG, "Size of questions " + mcqArrayList.size());
                    correctAnswerCount = 0;
                }
            }, 3000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeOut(gamePlayCv);
                }
            }, 6000);
            // The 8 s step is skipped if the screen has already begun finishing, for example
            // through Go back or a timer loss inside the wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;

                    // Integer division gives whole seconds, so 12500 ms becomes 12. The wait after
                    // the last pick is included.
                    answerTime = (System.currentTimeMillis() - startTime) / 1000;
                    startTime = System.currentTimeMillis();

                    saveAnswerList.clear();
                    clickEnabled = true;
                    setNextQuestion();
                }
            }, 8000);
        }

    }

    /**
     * Order matters: the tiles are reset and retagged before new texts and listeners go on. The
     * three tile layers had been made INVISIBLE by fadeOut, and fadeIn makes each VISIBLE when its
     * 400 ms animation ends.
     */
    private void setNextQuestion() {
        resetTiles();
        setTileTags();
        setQuestionAndOptions();
        feedbackIconParentLlt.setAlpha(1);
        feedbackParentLlt.setAlpha(1);
        optionTextParentLlt.setAlpha(1);
        fadeIn(gamePlayCv);
        fadeIn(feedbackIconParentLlt);
        fadeIn(feedbackParentLlt);
        fadeIn(optionTextParentLlt);
    }

    private void setQuestionAndOptions() {

        // True after the last question, and also on the first call if the list is empty. The score
        // is posted at once, while the analytics, the win screen and the time report wait two
        // seconds behind the green transition.
        if (currentIndex == mcqArrayList.size()) {
            Log.d(TAG, "Game won, score is " + score);

            //Add score to api
            updateUserScoreAtApi(String.valueOf(score));

            gameLlt.setVisibility(View.GONE);
            parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.mcmq_reveal_the_pictures_win_transition));
            TransitionDrawable transitionDrawable = (TransitionDrawable) parentRlt.getBackground();
            transitionDrawable.startTransition(BACKGROUND_ANIM_DURATION);

            if (!gameCompleteOrOver) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        saveAnswersOnAnalyticsServer("success", score);
                        //Go to win screen
                        new ChallengeHelper(ChallengeRevealThePictureActivity.this,
                                userEmail, mChallenge,
                                mModule, String.valueOf(levelId),
                                String.valueOf(mModule.getModuleId()), false, false, score)
                                .startChallengeWinLoseActivity();
                        gameCompleteOrOver = true;
                        gameTimer.cancel();
                        // Seconds played come from the timer, for example (140000 - 30000) / 1000
                        // = 110, reported with result "1" and reason "N".
                        Commons.postTimeSpentOnChallengeWithReason(ChallengeRevealThePictureActivity.this,
                                String.valueOf(mModule.getModuleId()),
                                String.valueOf(levelId), String.valueOf(mChallenge.getId()),
                                String.valueOf((TOTAL_GAME_TIME - timeLeft) / 1000), "1", "N");
                        finish();
                    }
                }, 2000);
            }

        } else {

            // The question's option list is shuffled in place, so tile order differs between
            // plays; checkRightOrWrong finds options again by their text, not by position.
            currentMcq = mcqArrayList.get(currentIndex);
            currentOptionsList = currentMcq.getOptions();
            Collections.shuffle(currentOptionsList);
            questionTv.setText(currentMcq.getStatement());
            // A null or blank image path loads a fixed default image instead.
            if (currentMcq.getImagepath() != null
                    && !currentMcq.getImagepath().trim().equalsIgnoreCase("")){
                Picasso.get().load(currentMcq.getImagepath()).into(revealThePictureIv);
            } else {
                Picasso.get().load("https://images.example/reveal-the-picture/MO_28b2a4cd.png").into(revealThePictureIv);
            }

        }
        // Each question must carry at least eight options, or get(7) throws; only the first eight
        // after shuffling are shown. On the win path these lines run again with the last
        // question's list.
        option1Tv.setText(currentOptionsList.get(0).getOptions());
        option2Tv.setText(currentOptionsList.get(1).getOptions());
        option3Tv.setText(currentOptionsList.get(2).getOptions());
        option4Tv.setText(currentOptionsList.get(3).getOptions());
        option5Tv.setText(currentOptionsList.get(4).getOptions());
        option6Tv.setText(currentOptionsList.get(5).getOptions());
        option7Tv.setText(currentOptionsList.get(6).getOptions());
        option8Tv.setText(currentOptionsList.get(7).getOptions());


        // The same listener instance is reattached on every question; it tells tiles apart only by
        // their tags.
        tile1Rlt.setOnClickListener(tileClickListener);
        tile2Rlt.setOnClickListener(tileClickListener);
        tile3Rlt.setOnClickListener(tileClickListener);
        tile4Rlt.setOnClickListener(tileClickListener);
        tile5Rlt.setOnClickListener(tileClickListener);
        tile6Rlt.setOnClickListener(tileClickListener);
        tile7Rlt.setOnClickListener(tileClickListener);
        tile8Rlt.setOnClickListener(tileClickListener);

        //Add analytics json structure
        questionsArray.add(questionJsonObject);
        questionJsonObject = new JsonObject();
    }


    //Click listener for tiles
    View.OnClickListener tileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //If clicks allowed
            if (clickEnabled) {
                // Clicks stay blocked until the tile animation's delayed runnable turns them back
                // on: 1000 ms for a wrong pick, 1700 ms for a right one, and after a question's
                // fourth right pick until the next question. This stops a second pick while the
                // first is still animating.
                clickEnabled = false;
                // The tag was set as an Integer in setTileTags, so its text is always a number
                // from one to eight.
                int tileId = Integer.parseInt(v.getTag().toString());
                Log.d(TAG, "Tile click ID " + tileId);

                // A second tap on a picked tile turns clicks back on and changes neither score nor
                // lives.
                if (answeredTileList.contains(String.valueOf(tileId))) {
                    Log.d(TAG, "Tile already clicked");
                    clickEnabled = true;
                } else {
                    // The tile is recorded before checking, so checkQuestionEnd later leaves it
                    // alone.
                    answeredTileList.add(String.valueOf(tileId));

                    // Whole seconds since the previous pick, or since the game start for the first
                    // pick; the value is stored with this answer.
                    timeSpent2 = (System.currentTimeMillis() - answerTime2) / 1000;
                    answerTime2 = System.currentTimeMillis();

                    if (checkRightOrWrong(tileId)) {

                        totalAnswerCount++;
                        // The progress bar counts right picks across the game, 100 units each.
                        animateProgress(progressBar, totalAnswerCount);

                        saveAnswerList.add("1");
                        score += scoreIncrement;
                        Log.d(TAG, "Option is correct, score is " + score);
                        correctAnswerCount++;
                        animateRightTile(tileId);

                        // answeredId was just set by checkRightOrWrong, so this records the option
                        // the player tapped.
                        addAnswerToPostData(answeredId, timeSpent2);

                    } else {
                        // Buzzes for 100 ms on a wrong pick, which needs the VIBRATE permission.
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);

                        addAnswerToPostData(answeredId, timeSpent2);

                        lifeCount--;

                        //Only one life left
                        if (lifeCount == 1) {
                            permaBg = true;
                        }

                        if (lifeCount == 0) {
                            //All lives lost
                            if (!(gameCompleteOrOver)) {
                                // The lose screen waits two seconds so the wrong-tile animation
                                // and flash can play. It reports the seconds played with reason
                                // "L" and sends the answers with completion "lifelose".
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fadeOut(gameLlt);
                                        saveAnswersOnAnalyticsServer("lifelose", score);
                                        new ChallengeHelper(ChallengeRevealThePictureActivity.this,
                                                userEmail, mChallenge, mModule,
                                                String.valueOf(levelId), String.valueOf(mModule.getModuleId()),
                                                false, true, 0)
                                                .startChallengeWinLoseActivity();
                                        gameCompleteOrOver = true;
                                        Commons.postTimeSpentOnChallengeWithReason(ChallengeRevealThePictureActivity.this,
                                                String.valueOf(mModule.getModuleId()),
                                                String.valueOf(levelId), String.valueOf(mChallenge.getId()),
                                                String.valueOf((TOTAL_GAME_TIME - timeLeft) / 1000), "0", "L");
                                        gameTimer.cancel();
                                        finish();
                                    }
                                }, 2000);
                            }
                        }
                        // Runs on every wrong pick, including the last one, with the permaBg value
                        // just updated.
                        wrongAnswerAnimations(permaBg);

                        saveAnswerList.add("0");
                        score -= scoreIncrement;
                        Log.d(TAG, "Option is wrong, score is " + score);
                        animateWrongTile(tileId);

                    }
                }
            }
        }
    };


    /**
     * Appends one pick to questionJsonObject. question_id and the answers array are created on the
     * first pick of a question. A question with two picks ends as {"question_id":…,
     * "answers":[{"option_id":"7","answer":"0","timespent":3},{"option_id":"2","answer":"1","timespent":5}]}.
     */
    private void addAnswerToPostData(String answeredId, long timeSpent2) {
        Log.d("BigDaddy", "Add function called");
        String answer = "0";
        // The answer flag comes from the question's answer ids, compared as strings, so an
        // unmatched pick sent as "0" is recorded as wrong.
        if (currentMcq.getAnswers().contains(answeredId)) {
            answer = "1";
        }
        if (questionJsonObject.get("question_id") == null) {
            //Assign to this question obj
            questionJsonObject.addProperty("question_id", currentMcq.getStatementId());
            Log.d("BigDaddy", "Assigned question id");
        }
        if (questionJsonObject.get("answers") == null) {
            //Add new JsonArray called answers
            questionJsonObject.add("answers", new JsonArray());
            Log.d("BigDaddy", "added answers array");
        }
        JsonObject answerObject = new JsonObject();
        answerObject.addProperty("option_id", answeredId);
        Log.d("BigDaddy", "added option " + answeredId);
        answerObject.addProperty("answer", answer);
        answerObject.addProperty("timespent", timeSpent2);

        questionJsonObject
                .get("answers")
                .getAsJsonArray()
                .add(answerObject);


    }

    /**
     * The tile is captured by the listener rather than stored in a shared field, so several tiles
     * can turn grey at once in checkQuestionEnd.
     */
    private void animateUnansweredTile(RelativeLayout tileRlt) {
        int cardColor = ContextCompat.getColor(this, R.color.reveal_the_pictures_card);
        int grayColor = ContextCompat.getColor(this, R.color.reveal_the_pictures_gray);
        //Animate color
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                cardColor, grayColor);
        colorAnim.setDuration(500);

        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animator) {
                tileRlt.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        colorAnim.start();
    }


    /**
     * Selects the tile, text and icon for the id in the shared fields; an id outside one to eight
     * leaves the previous values there. The tile turns the highlight colour with white text at
     * once, and one second later the text gives way to a wrong icon and the colour blends to the
     * wrong colour.
     */
    private void animateWrongTile(int tileId) {

        switch (tileId) {
            case TILE1:
                tileToAnimateRlt = tile1Rlt;
                animateOptionTv = option1Tv;
                animateImageIv = feedbackIcon1Iv;
                break;
            case TILE2:
                tileToAnimateRlt = tile2Rlt;
                animateOptionTv = option2Tv;
                animateImageIv = feedbackIcon2Iv;
                break;
            case TILE3:
                tileToAnimateRlt = tile3Rlt;
                animateOptionTv = option3Tv;
                animateImageIv = feedbackIcon3Iv;
                break;
            case TILE4:
                tileToAnimateRlt = tile4Rlt;
                animateOptionTv = option4Tv;
                animateImageIv = feedbackIcon4Iv;
                break;
            case TILE5:
                tileToAnimateRlt = tile5Rlt;
                animateOptionTv = option5Tv;
                animateImageIv = feedbackIcon5Iv;
                break;
            case TILE6:
                tileToAnimateRlt = tile6Rlt;
                animateOptionTv = option6Tv;
                animateImageIv = feedbackIcon6Iv;
                break;
            case TILE7:
                tileToAnimateRlt = tile7Rlt;
                animateOptionTv = option7Tv;
                animateImageIv = feedbackIcon7Iv;
                break;
            case TILE8:
                tileToAnimateRlt = tile8Rlt;
                animateOptionTv = option8Tv;
                animateImageIv = feedbackIcon8Iv;
                break;

        }
        int yellowColor = ContextCompat.getColor(this, R.color.reveal_the_pictures_highlight_option);
        int animInitialColor = yellowColor;
        int greenColor = ContextCompat.getColor(this, R.color.reveal_the_pictures_wrong);

        tileToAnimateRlt.setBackgroundColor(animInitialColor);
        animateOptionTv.setTextColor(ContextCompat.getColor(this, R.color.white));


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                fadeOut(animateOptionTv);
                animateImageIv.setImageResource(R.drawable.rtp_wrong);
                fadeIn(animateImageIv);
                //Animate color
                ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                        yellowColor, greenColor);
                colorAnim.setDuration(500);

                colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    public void onAnimationUpdate(ValueAnimator animator) {
                        tileToAnimateRlt.setBackgroundColor((int) animator.getAnimatedValue());
                    }
                });
                colorAnim.start();
                // Clicks come back after one second, and checkQuestionEnd then sees an unchanged
                // right-answer count.
                clickEnabled = true;
                checkQuestionEnd();
            }
        }, 1000);
    }

    /**
     * Same selection as animateWrongTile. After one second the text is swapped for a correct icon
     * and the tile blends to the correct colour; after 1.7 s the tile fades to invisible, its icon
     * becomes the transparent variant, and clicks and the question-end check follow.
     */
    private void animateRightTile(int tileId) {

        switch (tileId) {
            case TILE1:
                tileToAnimateRlt = tile1Rlt;
                animateOptionTv = option1Tv;
                animateImageIv = feedbackIcon1Iv;
                Log.d(TAG, "Tile id 1");
                break;
            case TILE2:
                tileToAnimateRlt = tile2Rlt;
                animateOptionTv = option2Tv;
                animateImageIv = feedbackIcon2Iv;
                Log.d(TAG, "Tile id 2");
                break;
            case TILE3:
                tileToAnimateRlt = tile3Rlt;
                animateOptionTv = option3Tv;
                animateImageIv = feedbackIcon3Iv;
                Log.d(TAG, "Tile id 3");
                break;
            case TILE4:
                tileToAnimateRlt = tile4Rlt;
                animateOptionTv = option4Tv;
                animateImageIv = feedbackIcon4Iv;
                Log.d(TAG, "Tile id 4");
                break;
            case TILE5:
                tileToAnimateRlt = tile5Rlt;
                animateOptionTv = option5Tv;
                animateImageIv = feedbackIcon5Iv;
                Log.d(TAG, "Tile id 5");
                break;
            case TILE6:
                tileToAnimateRlt = tile6Rlt;
                animateOptionTv = option6Tv;
                animateImageIv = feedbackIcon6Iv;
                Log.d(TAG, "Tile id 6");
                break;
            case TILE7:
                tileToAnimateRlt = tile7Rlt;
                animateOptionTv = option7Tv;
                animateImageIv = feedbackIcon7Iv;
                Log.d(TAG, "Tile id 7");
                break;
            case TILE8:
                tileToAnimateRlt = tile8Rlt;
                animateOptionTv = option8Tv;
                animateImageIv = feedbackIcon8Iv;
                Log.d(TAG, "Tile id 8");
                break;

        }
        int yellowColor = ContextCompat.getColor(this, R.color.reveal_the_pictures_highlight_option);
        int animInitialColor = yellowColor;
        int greenColor = ContextCompat.getColor(this, R.color.reveal_the_pictures_correct);

        tileToAnimateRlt.setBackgroundColor(animInitialColor);
        animateOptionTv.setTextColor(ContextCompat.getColor(this, R.color.white));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                fadeOut(animateOptionTv);
                animateImageIv.setImageResource(R.drawable.rtp_correct);
                fadeIn(animateImageIv);
                //Animate color
                ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                        yellowColor, greenColor);
                colorAnim.setDuration(500);

                colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    public void onAnimationUpdate(ValueAnimator animator) {
                        tileToAnimateRlt.setBackgroundColor((int) animator.getAnimatedValue());

                    }
                });
                colorAnim.start();
            }
        }, 1000);

        // This second step is what calls checkQuestionEnd, so a question's fourth right pick
        // starts the end sequence 1.7 s after the tap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                fadeOut(tileToAnimateRlt);
                animateImageIv.setImageResource(R.drawable.rtp_correct_transp);
                clickEnabled = true;
                checkQuestionEnd();
            }
        }, 1700);
    }


    /**
     * Reads the text on the tapped tile and finds the option whose text matches it, ignoring case;
     * with duplicate texts the last match wins. Its id is looked up among the answer ids. If tile
     * 3 shows "Paris" and the option with id 42 has that text, and the answers hold "42", the
     * result is true and answeredId becomes "42".
     */
    private boolean checkRightOrWrong(int tileId) {
        boolean isCorrect = false;
        // Stays 0 when no option text matches, which makes the pick count as wrong and records
        // "0".
        int answerOptionId = 0;

        switch (tileId) {
            case TILE1:
                for (Option option : currentOptionsList) {
                    if (option.getOptions().equalsIgnoreCase(option1Tv.getText().toString())) {
                        answerOptionId = option.getOptionId();
                    }
                }
                if (currentMcq.getAnswers().contains(String.valueOf(answerOptionId))) {
                    isCorrect = true;
                }
                break;
            case TILE2:
                for (Option option : currentOptionsList) {
                    if (option.getOptions().equalsIgnoreCase(option2Tv.getText().toString())) {
                        answerOptionId = option.getOptionId();
                    }
                }
                if (currentMcq.getAnswers().contains(String.valueOf(answerOptionId))) {
                    isCorrect = true;
                }
                break;
            case TILE3:
                for (Option option : currentOptionsList) {
                    if (option.getOptions().equalsIgnoreCase(option3Tv.getText().toString())) {
                        answerOptionId = option.getOptionId();
                    }
                }
                if (currentMcq.getAnswers().contains(String.valueOf(answerOptionId))) {
                    isCorrect = true;
                }
                break;
            case TILE4:
                for (Option option : currentOptionsList) {
                    if (option.getOptions().equalsIgnoreCase(option4Tv.getText().toString())) {
                        answerOptionId = option.getOptionId();
                    }
                }
                if (currentMcq.getAnswers().contains(String.valueOf(answerOptionId))) {
                    isCorrect = true;
                }
                break;
            case TILE5:
                for (Option option : currentOptionsList) {
                    if (option.getOptions().equalsIgnoreCase(option5Tv.getText().toString())) {
                        answerOptionId = option.getOptionId();
                    }
                }
                if (currentMcq.getAnswers().contains(String.valueOf(answerOptionId))) {
                    isCorrect = true;
                }
                break;
            case TILE6:
                for (Option option : currentOptionsList) {
                    if (option.getOptions().equalsIgnoreCase(option6Tv.getText().toString())) {
                        answerOptionId = option.getOptionId();
                    }
                }
                if (currentMcq.getAnswers().contains(String.valueOf(answerOptionId))) {
                    isCorrect = true;
                }
                break;
            case TILE7:
                for (Option option : currentOptionsList) {
                    if (option.getOptions().equalsIgnoreCase(option7Tv.getText().toString())) {
                        answerOptionId = option.getOptionId();
                    }
                }
                if (currentMcq.getAnswers().contains(String.valueOf(answerOptionId))) {
                    isCorrect = true;
                }
                break;
            case TILE8:
                for (Option option : currentOptionsList) {
                    if (option.getOptions().equalsIgnoreCase(option8Tv.getText().toString())) {
                        answerOptionId = option.getOptionId();
                    }
                }
                if (currentMcq.getAnswers().contains(String.valueOf(answerOptionId))) {
                    isCorrect = true;
                }
                break;

        }
        answeredId = String.valueOf(answerOptionId);
        return isCorrect;
    }

    /**
     * This fades in the given view.
     *
     * @param v View to be faded in
     */
    private void fadeIn(final View v) {

        // Plays from 10% to full opacity over 400 ms; VISIBLE is set only when the animation ends.
        AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
        alpha.setDuration(400);
        v.startAnimation(alpha);

        alpha.setAnimationListener(new Animation.AnimationListener() {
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
     * This fades out the view and sets its visibility to INVISIBLE.
     *
     * @param v View to be faded out
     */
    private void fadeOut(final View v) {
        // The end listener leaves the view INVISIBLE, so any caller that reuses the view must make
        // it visible again, as resetTiles and setNextQuestion do.
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(400);
        v.startAnimation(alpha);
        v.startAnimation(alpha);
        // The listener is attached after startAnimation but still receives onAnimationEnd, because
        // the animation only starts on the next frame.
        alpha.setAnimationListener(new Animation.AnimationListener() {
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

    /**
     * Both branches turn the question box, hearts and lives label red and start the red background
     * transition, and both show the remaining lives, for example "3 X ". Only the first branch
     * reverses everything after BACKGROUND_ANIM_DURATION; on the last life the red stays.
     */
    private void wrongAnswerAnimations(boolean permaBackground) {
        if (!permaBackground) {
            questionCtrLlt.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.question_container_wrong_np));

            scoreHeartsIv.setImageResource(R.drawable.lives_heart_red);
            livesTv.setText(lifeCount + " X ");
            livesTv.setTextColor(ContextCompat.getColor(this, R.color.life_loss_red_color));

            parentRlt.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.mcmq_reveal_the_pictures_wrong_transition));
            TransitionDrawable transitionDrawable = (TransitionDrawable) parentRlt.getBackground();
            transitionDrawable.startTransition(BACKGROUND_ANIM_DURATION);

            // The reversal is timed to the same length as the forward transition, so the flash
            // lasts about three seconds in all.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Change back to original
                    transitionDrawable.reverseTransition(BACKGROUND_ANIM_DURATION);
                    questionCtrLlt.setBackground(ContextCompat.getDrawable(ChallengeRevealThePictureActivity.this,
                            R.drawable.question_container_default_np));
                    scoreHeartsIv.setImageResource(R.drawable.lives_heart);
                    livesTv.setTextColor(ContextCompat.getColor(ChallengeRevealThePictureActivity.this, R.color.white));
                }
            }, BACKGROUND_ANIM_DURATION);
        } else {
            questionCtrLlt.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.question_container_wrong_np));
            scoreHeartsIv.setImageResource(R.drawable.lives_heart_red);
            livesTv.setText(lifeCount + " X ");
            livesTv.setTextColor(ContextCompat.getColor(this, R.color.life_loss_red_color));
            parentRlt.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.mcmq_reveal_the_pictures_wrong_transition));
            TransitionDrawable transitionDrawable = (TransitionDrawable) parentRlt.getBackground();
            transitionDrawable.startTransition(BACKGROUND_ANIM_DURATION);
        }
    }


    /**
     * Progress uses 100 units per right pick, so the ObjectAnimator has fine steps to move
     * through. With three questions the maximum is 1200, and after five right picks the bar is
     * animated to 500 over one second.
     */
    private void animateProgress(ProgressBar progressBar, int value) {
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar,
                "progress", progressBar.getProgress(), value * 100);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Writes the exact final value once the animation has ended.
                progressBar.setProgress(value * 100);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }


    // Send the score to server
    public void updateUserScoreAtApi(String finalScore) {
        // The OAuthManager provides a Retrofit instance once it has a token, and only then is the
        // score form built and posted. Both failure paths record the user email and challenge id
        // to Crashlytics; a failed call also shows a toast.
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request api = retrofit.create(Request.class);
                JsonObject formData = new JsonObject();

                formData.addProperty("Email", userEmail);
                formData.addProperty("module_id", String.valueOf(mModule.getModuleId()));
                formData.addProperty("level_id", levelId);
                formData.addProperty("Chalenge_id", String.valueOf(mChallenge.getId()));
                formData.addProperty("score", String.valueOf(finalScore));
                formData.addProperty("flag", "n");
                api.postUserScore(formData).enqueue(new Callback<SaveDataResponse>() {
                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                        SaveDataResponse saveDataResponse = response.body();
                        // The only success check is a "Saved" result, and it just logs.
                        if (saveDataResponse != null && saveDataResponse.getResult().equalsIgnoreCase("Saved")) {
                            Log.d(TAG, "aaaaaaaaandd we have a touchdown!");
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {
                        Toast.makeText(ChallengeRevealThePictureActivity.this,
                                "Something went wrong while connecting to the server",
                                Toast.LENGTH_SHORT).show();
                        try {
                            FirebaseCrashlytics.getInstance().
                                    recordException(new Throwable("RTP UpdateUserScore data call failed for: " + userEmail + " : " + mChallenge.getId()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                try {
                    FirebaseCrashlytics.getInstance().
                            recordException(new Throwable("2RTP UpdateUserScore data call failed for: " + userEmail + " : " + mChallenge.getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new OAuthManager(this, listener).makeSecureRequest();
    }


    //Loads the challenge data passed in the intent
    private void getChallengeData() {
        // The question list is shuffled so each play has a different order, and the game starts
        // before the progress maximum is set; the bar first moves only on a right pick.
        if (mcqs != null) {
            mcqArrayList = mcqs.getMcqs();
            Collections.shuffle(mcqArrayList);
            numberOfQuestions = mcqArrayList.size();
            Log.d(TAG, "Number of questions: " + numberOfQuestions);

            loaderLlt.setVisibility(View.INVISIBLE);
            getReadyRlt.setVisibility(View.VISIBLE);
            startGetReady();

            //Max set
            progressBar.setMax(numberOfQuestions * 4 * 100);
        }
    }

    /**
     * Shows the retry panel, and its button shows the loader and runs getChallengeData again.
     */
    private void tryAgain() {

        tryAgainRlt.setVisibility(View.VISIBLE);
        findViewById(R.id.try_again_btn).setOnClickListener((view) -> {
            //Retrying stuff
            loaderLlt.setVisibility(View.VISIBLE);
            tryAgainRlt.setVisibility(View.INVISIBLE);

            getChallengeData();

        });
    }


    /**
     * Sends the analytics for every question seen, along with the completion reason and the final
     * score. The current question object is added unless the list already holds it.
     */
    private void saveAnswersOnAnalyticsServer(String completion, int score) {

        // On the win path the last question was already added in setQuestionAndOptions, and the
        // current object is empty.
        if (!questionsArray.contains(questionJsonObject)) {
            questionsArray.add(questionJsonObject);
        }

        //Remove empty question objects
        for (int i = 0; i <= questionsArray.size() - 1; i++) {
            if (questionsArray.get(i).getAsJsonObject().toString().equalsIgnoreCase("{}")) {
                questionsArray.remove(i);
            }
        }

        // The body is filled only once a token arrives, with completion set to "success",
        // "lifelose" or "timerlose" by the three endings.
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {

                Request api = retrofit.create(Request.class);
                saveAnswersJsonObject.addProperty("completion", completion);
                saveAnswersJsonObject.addProperty("score", score);
                saveAnswersJsonObject.add("questions", questionsArray);


                api.postAnalyticsAnswers(saveAnswersJsonObject).enqueue(new Callback<SaveAnalyticsResponse>() {
                    @Override
                    public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                        if (response.body() != null) {
                            Log.d("BigDaddy", "response for save answers is " + response.body().getStatus());
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveAnalyticsResponse> call, Throwable t) {
                        try {
                            FirebaseCrashlytics.getInstance().
                                    recordException(new Throwable("RTP Analytics data call failed for: " + userEmail + " : " + mChallenge.getId()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onFailure() {
                try {
                    FirebaseCrashlytics.getInstance().
                            recordException(new Throwable("2RTP Analytics data call failed for: " + userEmail + " : " + mChallenge.getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new OAuthAnalyticsManager(this, listener).makeSecureRequest();
    }

    /**
     * Each time the screen is destroyed, however it ended, this records a "challenge_started"
     * journey with the seconds since onCreate; 95000 ms becomes 95.
     */
    @Override
    protected void onDestroy() {
        UserJourneyHelper helper = new UserJourneyHelper();
        helper.addJourney("challenge_started",mModule.getModuleId(),levelId,mChallenge.getId(),((System.currentTimeMillis() - actualStartTime) / 1000), null);
        super.onDestroy();
    }
}
