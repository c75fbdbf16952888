/*
 * Runs a timed true/false quiz in which every answer drops a block image onto a growing stack,
 * then reports how the round ended. onCreate reads the module, the challenge and the statements
 * from the launching intent, and setState drives an integer state machine from there. A
 * once-a-second CustomTimerTask counts down 120 seconds and enters the first question state. Each
 * True/False click goes through showNextQuestion, whose drop-animation callback moves the state on
 * by one, until the round ends in success, failure or time-out. The score, the counters and the
 * answer log built by saveAnswer are shared fields that the result states send to the analytics
 * service, and on success to the score service, before ChallengeHelper opens the win/lose screen.
 * The paused flag is checked by both the timer ticks and the drop callback.
 */
package telvelor.mastero.challenges;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.plattysoft.leonids.ParticleSystem;

import telvelor.mastero.Commons;
import telvelor.mastero.R;
import telvelor.mastero.helpers.ChallengeHelper;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalse;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChallengeBuildingBlocksActivity extends AppCompatActivity {
    private final String TAG = "BUILDING_BLOCKS";

    /**
     * Remaining seconds at which a timer tick turns the countdown red and switches the background
     * to its warning transition. With totalTime at 120, this happens on the tick where timeCounter
     * reaches 115.
     */
    private final int LAST_FEW_SECONDS = 5;

    //States
    private static final int INSTRUCTIONS_1_STATE = 501;
    /**
     * Code compares these states by value: any state at or below INSTRUCTIONS_3_STATE counts as an
     * instruction screen, so their numeric order must be kept.
     */
    private static final int INSTRUCTIONS_2_STATE = 502;
    private static final int INSTRUCTIONS_3_STATE = 503;
    private static final int TIMER_START_STATE = 504;
    private static final int TIMER_ENDED_STATE = 505;
    private static final int QUESTIONS_FINISHED_STATE = 506;
    private static final int FAILURE_STATE = 509;
    private static final int SUCCESS_STATE = 510;
    /**
     * Set by networkUnavailable just before the activity closes; setState has no case of its own
     * for it.
     */
    private static final int NO_INTERNET_CONNECTIVITY = 611;


    //Time Constants
    private static final int QUESTION_ANSWERED_ANIMATION_TIME = 500;//Miliseconds

    //Challenge Data/Questions
    private TrueFalses trueFalses;
    /**
     * The statements from the intent, shuffled at launch and again before each retry. In question
     * state CHALLENGE_PROGRESS_QA1 + n the player answers index n.
     */
    private ArrayList<TrueFalse> questions;

    //Challenge Questions States
    private static final int CHALLENGE_PROGRESS_QA1 = 601;//Next Questions Appear on Screen
    /**
     * nextState adds one per answer, so a round walks 601, 602 and so on, one state per statement.
     * Only CHALLENGE_PROGRESS_QA1 has its own case in setState; the later ones share the default
     * branch.
     */
    private static final int CHALLENGE_PROGRESS_QA2 = 602;
    private static final int CHALLENGE_PROGRESS_QA3 = 603;
    private static final int CHALLENGE_PROGRESS_QA4 = 604;
    private static final int CHALLENGE_PROGRESS_QA5 = 605;
    private static final int CHALLENGE_PROGRESS_QA6 = 606;
    private static final int CHALLENGE_PROGRESS_QA7 = 607;
    private static final int CHALLENGE_PROGRESS_QA8 = 608;
    private static final int CHALLENGE_PROGRESS_QA9 = 609;
    private static final int CHALLENGE_PROGRESS_QA10 = 610;


    /**
     * Points added to presentScore for each correct answer in a question state. Seven correct
     * answers, the fewest that can succeed, give 84.
     */
    private final int DEFAULT_SCORE_INCREMENTER = 12;
    /**
     * Milliseconds for the background TransitionDrawable fades on the result screens and the
     * countdown warning. The success screen also waits this long before opening the result
     * activity.
     */
    private final int BACKGROUND_TRANSITION_DURATION = 2000;


    /**
     * Screen size in pixels, read once in onCreate. fixSizes and the block drop scale everything
     * from width.
     */
    private int width;
    private int height;
    /**
     * The last state applied by setState. showNextQuestion also bumps it while paused, and
     * networkUnavailable sets it directly.
     */
    private int currentState;

    private Typeface motionControlB;

    private ImageView bottomBlockIv;

    private ProgressBar pbChallenge;

    private String userCompletedChallengeCount;

    /**
     * Set by pauseEverything and cleared by resume or by building a new timer task. While it is
     * true, timer ticks do nothing, so the countdown freezes.
     */
    boolean paused = false;

    //Timer Vars
    boolean cancelTask = false;
    /**
     * Seconds counted by the current CustomTimerTask. It starts at -1, so the first tick only
     * brings it to 0, and the tick that sees 0 shows the first question. The cancelTask flag above
     * lets stopTimer silence ticks that are already queued on handler.
     */
    int timeCounter = -3;
    Timer timer = null;
    /**
     * Created along with the activity on the main thread, so anything posted here runs there.
     * Timer ticks and networkUnavailable route their UI work through it.
     */
    Handler handler = new Handler();

    /**
     * Round length in seconds. The countdown shows totalTime - timeCounter, and the round times
     * out once timeCounter passes it, at 121.
     */
    private int totalTime = 120;

    private int scoreIncrementer = DEFAULT_SCORE_INCREMENTER;

    private int presentScore = 0;

    /**
     * Both counters are reset by each new CustomTimerTask. QUESTIONS_FINISHED_STATE needs at least
     * 7 correct answers, and a fourth wrong answer ends the round in FAILURE_STATE.
     */
    private int correctAnsweredQuestionsCount = 0;
    private int wrongAnswersCount = 0;


    /**
     * Lives at the start of a round. The heart counter shows totalLives - wrongAnswersCount, and
     * performWrongAnimations picks its effects from the same difference.
     */
    private int totalLives = 4;

    private String levelId;
    private String moduleId;

    /**
     * The block images now stacked in the space_station_images frame. One is added per answer and
     * the newest is removed again after a wrong answer; the list's size picks the next block
     * drawable.
     */
    private ArrayList<ImageView> stations = new ArrayList<>();
    private ImageView animateImageView;
    /**
     * Pixels the newest block falls, recomputed on every answer in showNextQuestion.
     */
    private int animateDistance;

    private int challengePosition; //This is the position assigned to an instance of this activity

    /**
     * Set in onCreate; onDestroy reports the whole stay, in seconds, from it.
     */
    private long startTime;
    /**
     * Whole seconds between the previous click (or onCreate) and this one. The click listener sets
     * it and saveAnswer stores it.
     */
    private long timeSpent; // for each question

    // for the final challeng obligations
    private String completeStatus = "NO";
    /**
     * Only read by the success button: false closes with finish, true goes through the base back
     * handling.
     */
    private Boolean finalChallenge = false;
    /**
     * Set when the success state is entered. From then on the back key and the toolbar arrow leave
     * instead of pausing.
     */
    private Boolean challengeComplete = false;

    private int challengeId;
    private Animation fadeInAnimation;
    private RelativeLayout parentRlt;
    private String userEmail;
    private Random commonRandom;
    private TextView txtLives;
    private TextView resultText;
    /**
     * Makes the slide-in entrance of TIMER_START_STATE run only in the first round of this
     * activity.
     */
    private Boolean wasSequenceShown = false;
    /**
     * The two question panels take turns: the visible one is hidden and the other receives the
     * next statement and fades in.
     */
    private View slideOutView;
    private View slideInView;
    /**
     * Set by performWrongAnimations when one life is left. After that the red styling is no longer
     * undone, and later wrong answers skip the effects.
     */
    private boolean lastLife = false;
    private Animation blinkAnim;
    private RelativeLayout loaderRlt;
    /**
     * Set once the background has been switched to a warning or game-over transition. The success
     * screen then uses the bgstate4 win transition instead of the one matching
     * backgroundTransitionState.
     */
    private boolean permaBg = false;

    /**
     * 1 to 3, drawn at random in onCreate. It selects which of three background sets is used,
     * together with its matching warning and win transitions.
     */
    private int backgroundTransitionState = 1;

    /**
     * Analytics payload. challenge_id is added in onCreate; completion, score and the questions
     * array are added each time it is sent.
     */
    private JsonObject saveAnswersJsonObject = new JsonObject();
    /**
     * One entry per logged answer, appended by saveAnswer and sent whole by
     * saveAnswersOnAnalyticsServer.
     */
    private JsonArray questionsArray = new JsonArray();
    private long answerTime;
    /**
     * The statement the player is answering. It is null before the first question state and
     * becomes null again once the list runs out, which ends the round.
     */
    private TrueFalse presentQuestion;
    /**
     * True while a block drops or a wrong block fades. showNextQuestion ignores clicks until it
     * clears.
     */
    private boolean isAnimationRunning = false;
    private Challenge challenge;
    private Module mModule;
    private String attemptStatus;


    /**
     * Reads the launch extras, builds and sizes the screen, wires the controls and starts the
     * first round through setTrueFalseData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_space_station);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);

        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();

        // Both clocks start here, so the first answer's timeSpent is measured from the creation of
        // the activity.
        answerTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        SharedPreferences applicationSettings = getSharedPreferences("application_settings", 0);
        userEmail = applicationSettings.getString("email", null);
        SharedPreferences.Editor appSettingsEditor = applicationSettings.edit();

        // Marks the last challenge as incomplete at launch. commit writes the preference
        // synchronously before onCreate goes on.
        appSettingsEditor.putString("last_challenge_status", "incomplete");
        appSettingsEditor.commit();

        // Both extras must be present: challenge.getId() and mModule.getModuleId() are called on
        // them below with no null check.
        mModule = (Module) getIntent().getSerializableExtra("mModule");

        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        challengeId = challenge.getId();

        // A missing levelID extra reads as 0 and is treated as level 1, so onDestroy can always
        // parse levelId as a number.
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        if (levelId == null || levelId.equalsIgnoreCase("0")) {
            levelId = "1";
        }

        // May be null or empty; setTrueFalseData then closes the activity instead of starting a
        // round.
        trueFalses = (TrueFalses) getIntent().getSerializableExtra("challenge_data");
        saveAnswersJsonObject.addProperty("challenge_id", challengeId);

        motionControlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");

        moduleId = String.valueOf(mModule.getModuleId());

        challengePosition = getIntent().getIntExtra("challenge_position", 5);

        blinkAnim = AnimationUtils.
                loadAnimation(this, R.anim.blink);
        // Reused by INSTRUCTIONS_3_STATE to blink the bottom start button.
        blinkAnim.setStartOffset(0);

        // txtLives, pbChallenge and the other views found here are used by
        // setState(TIMER_START_STATE), which setTrueFalseData calls further down, so these lookups
        // must stay ahead of it.
        txtLives = findViewById(R.id.txt_lives);
        resultText= findViewById(R.id.result_text);
        parentRlt = findViewById(R.id.rlt_parent);
        bottomBlockIv = findViewById(R.id.bottom_block_iv);
        loaderRlt = findViewById(R.id.loader_rlt);
        loaderRlt.setVisibility(View.GONE);
        commonRandom = new Random();
        final FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        // Tags any crash report from this screen with the challenge id.
        firebaseCrashlytics.setCustomKey("challengeId", challengeId + "");
        pbChallenge = findViewById(R.id.challenge_progress);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
        TextView btnTrue = findViewById(R.id.button_true);
        btnTrue.setTypeface(motionControlB);

        TextView btnFalse = findViewById(R.id.button_false);
        btnFalse.setTypeface(motionControlB);

        // Picks 1, 2 or 3. The overlay gets the same drawable as the screen, and later warning and
        // win transitions follow the same number.
        backgroundTransitionState = randInt(1,3);

        switch (backgroundTransitionState) {
            case 1:
                parentRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate1_drawable);
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.tf_blocks_bgstate1_drawable);
                break;
            case 2:
                parentRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate2_drawable);
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.tf_blocks_bgstate2_drawable);
                break;
            case 3:
                parentRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate3_drawable);
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.tf_blocks_bgstate3_drawable);
                break;
            default:
                parentRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate1_drawable);
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.tf_blocks_bgstate1_drawable);
                break;
        }

        scoreIncrementer = DEFAULT_SCORE_INCREMENTER;

        toolbar = findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The block area stays hidden until the entrance sequence of TIMER_START_STATE fades it
        // in.
        findViewById(R.id.space_station_images).setVisibility(View.GONE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After success, the arrow leaves through the base class's back handling and skips
                // this class's onBackPressed. Before that, it only pauses.
                if (challengeComplete) {
                    ChallengeBuildingBlocksActivity.super.onBackPressed();
                } else {
                    pauseEverything();
                }
            }

        });

        // Starts the first round before fixSizes and setListeners run. That is fine because timer
        // ticks are posted to the main thread and run only after onCreate returns, by which time
        // every listener exists.
        setTrueFalseData();
        fixSizes();
        setListeners();

        TextView txtTitle = findViewById(R.id.title);
        txtTitle.setText(challenge.getName());
        txtTitle.setTextSize(20);

        // Colours the status bar on API 21 and above; older versions keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.spacestation_main));
        }
    }


    private Toolbar toolbar;

    /**
     * During question states, the back key toggles the pause panel: the first press pauses and the
     * second resumes. On the success screen it leaves unless indicatorVisible is set. In any other
     * state it leaves.
     */
    @Override
    public void onBackPressed() {

        if (challengeComplete) {
            super.onBackPressed();
        }

        if (currentState >= CHALLENGE_PROGRESS_QA1 && currentState <= CHALLENGE_PROGRESS_QA10) {
            if (!paused) {
                pauseEverything();
            } else {
                // Redraws the current question state, which hides the overlay, and clears paused
                // so ticks count again. This is the same thing the resume button does.
                setState(currentState);
                paused = false;
            }
        } else if (currentState == SUCCESS_STATE){
            if (!indicatorVisible) {
               handleBackPressIfChallengeStartedFromNotification();
               super.onBackPressed();
            } else {
                return;
            }
        }
        else {
            handleBackPressIfChallengeStartedFromNotification();
            super.onBackPressed();
        }
    }

    private void handleBackPressIfChallengeStartedFromNotification() {

        getIntent().getBooleanExtra("is_app_started_from_notification", false);
    }

    /**
     * Pauses only during question states, so leaving the app mid-question freezes the countdown
     * and shows the paused panel on return.
     */
    @Override
    protected void onPause() {
        if (currentState >= CHALLENGE_PROGRESS_QA1 && currentState <= CHALLENGE_PROGRESS_QA10) {
            pauseEverything();
        }
        super.onPause();
    }

    /**
     * Shows the pause panel again after a return, so the player has to resume explicitly.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (paused) {
            pauseEverything();
        }
    }

    /**
     * Applies a fast fade-out to every close of this activity, including the delayed closes from
     * the result and offline paths.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out_fast);
    }

    /**
     * Records a challenge_started journey with the seconds spent since onCreate, then stopTimer
     * cancels the Timer so no further tick is queued.
     */
    @Override
    protected void onDestroy() {
        new UserJourneyHelper().addJourney("challenge_started", Integer.parseInt(moduleId),
                Integer.parseInt(levelId), challenge.getId(), (System.currentTimeMillis() - startTime) / 1000, null);
        super.onDestroy();
        stopTimer();
    }

    /**
     * Only sets paused and shows the paused panel. The Timer keeps firing but its ticks return
     * early, and a drop already in flight finishes and, seeing paused, only bumps currentState.
     */
    private void pauseEverything() {
        paused = true;
        findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.paused_container).setVisibility(View.VISIBLE);
        findViewById(R.id.replay_container).setVisibility(View.GONE);
        findViewById(R.id.timer_container).setVisibility(View.GONE);
        findViewById(R.id.fail_result_text).setVisibility(View.GONE);
        findViewById(R.id.success_container).setVisibility(View.GONE);
        findViewById(R.id.game_over_Llt).setVisibility(View.GONE);
    }

    /**
     * Shuffles the questions once per launch and starts the round. A missing or empty question list
     * shows a toast and closes the activity after 2.5 s.
     */
    private void setTrueFalseData() {
        if (trueFalses != null && trueFalses.getTrueFalseList() != null && !trueFalses.getTrueFalseList().isEmpty()) {
            questions = trueFalses.getTrueFalseList();
            Collections.shuffle(questions);
            setState(TIMER_START_STATE);

            if (questions.size() > 0) {
                // The bar moves one step per answer click, so its maximum is the number of
                // statements.
                pbChallenge.setMax(questions.size());
            }
        } else {
            Toast.makeText(this, "Error occured. Contact support.", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2500);
        }
    }

    /**
     * Timer.cancel only stops future runs, so cancelTask also makes any tick already queued on
     * handler do nothing. Resetting the progress bar here means every restart begins empty.
     */
    private void stopTimer() {
        cancelTask = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        pbChallenge.setProgress(0);
    }

    /**
     * Sizes views as fractions of the screen width, dividing before multiplying. On a 1080 px wide
     * screen: the block area gets a 54 px bottom margin, the base block 1080 x 720 (1080 / 3 =
     * 360, times 2), each question panel a 108 px top padding and a 154 px text height, and the
     * success image 540 x 755 (1080 * 474 / 678).
     */
    private void fixSizes() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.space_station_images).getLayoutParams();
        params.bottomMargin = width / 20;

        FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) findViewById(R.id.space_station_0).getLayoutParams();
        params0.height = width / 3 * 2;
        params0.width = width;

        findViewById(R.id.questions_container).getLayoutParams().height = height / 4;

        findViewById(R.id.question_0_info).setPadding(0, width / 10, 0, 0);
        findViewById(R.id.question_0_transition_text).setPadding(0, width / 160, 0, width / 160);
        findViewById(R.id.question_0_text).getLayoutParams().height = width / 7;

        findViewById(R.id.question_1_info).setPadding(0, width / 10, 0, 0);
        findViewById(R.id.question_1_transition_text).setPadding(0, width / 160, 0, width / 160);
        findViewById(R.id.question_1_text).getLayoutParams().height = width / 7;

        // The question and context texts shrink in 1 dip steps from 15 to 12 dip to fit the
        // heights set above.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.question_1_text),
                12, 15, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.question_1_transition_text),
                12, 15, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.question_0_text),
                12, 15, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.question_0_transition_text),
                12, 15, 1, TypedValue.COMPLEX_UNIT_DIP);


        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) findViewById(R.id.score_info_container).getLayoutParams();
        params1.setMargins(width / 80, width / 40, width / 40, width / 40);
        // The click listener compares these tags with the lowercased stored answer, and saveAnswer
        // compares them ignoring case. Answers in the data must therefore be t or f, in either
        // case.
        findViewById(R.id.button_false).setTag("f");
        findViewById(R.id.button_true).setTag("t");

        findViewById(R.id.resume_button).getLayoutParams().width = width / 2;
        findViewById(R.id.main_menu_button).getLayoutParams().width = width / 2;
        ((ImageView) findViewById(R.id.space_station_0)).setImageResource(R.drawable.space_station_00);
        findViewById(R.id.score_text).setVisibility(View.GONE);
        findViewById(R.id.success_space_station_image).getLayoutParams().width = width / 2;
        findViewById(R.id.success_space_station_image).getLayoutParams().height = width * 474 / 678;
    }

    /**
     * Wires the answer buttons, the pause panel, the bottom result button and the replay control.
     */
    private void setListeners() {
        findViewById(R.id.button_false).setOnClickListener(mTFOnClickListener);
        findViewById(R.id.button_true).setOnClickListener(mTFOnClickListener);

        // An empty click listener makes the overlay clickable, so it takes the taps that would
        // otherwise reach the True and False buttons beneath it.
        findViewById(R.id.overlay_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The pause button is hidden, but its listener still reports timeCounter with the codes 2
        // and P before pausing.
        findViewById(R.id.pause_button).setVisibility(View.GONE);
        findViewById(R.id.pause_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), moduleId, levelId, "" + challengeId, "" + timeCounter, "2", "P");
                pauseEverything();
            }
        });

        // Calling setState(currentState) again redraws the current screen, except a result state,
        // which has already posted and scheduled its result screen. For a question state this
        // hides the overlay. paused is cleared after the call so that timer ticks resume.
        findViewById(R.id.resume_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState != SUCCESS_STATE && currentState != FAILURE_STATE && currentState != TIMER_ENDED_STATE)
                    setState(currentState);
                paused = false;
            }
        });

        findViewById(R.id.main_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the answers logged so far with completion exit, then closes.
                saveAnswersOnAnalyticsServer("exit", presentScore);
                handleBackPressIfChallengeStartedFromNotification();
                finish();
            }
        });

        // Instruction screens start a round. The failure and time-out screens reshuffle, stop the
        // blinking timer and heart, and start again. The success screen leaves.
        findViewById(R.id.bottom_result_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.bottom_result_button).clearAnimation();
                // Any state up to INSTRUCTIONS_3_STATE counts as an instruction screen here.
                if (currentState <= INSTRUCTIONS_3_STATE) {
                    setState(TIMER_START_STATE);
                } else if (currentState == FAILURE_STATE) {
                    Collections.shuffle(questions);
                    findViewById(R.id.challenge_timer).clearAnimation();
                    findViewById(R.id.score_heart_1).clearAnimation();
                    setState(TIMER_START_STATE);
                } else if (currentState == TIMER_ENDED_STATE) {
                    Collections.shuffle(questions);
                    findViewById(R.id.challenge_timer).clearAnimation();
                    findViewById(R.id.score_heart_1).clearAnimation();
                    setState(TIMER_START_STATE);
                } else if (currentState == SUCCESS_STATE) {
                    if (!finalChallenge)
                        finish();
                    else
                        ChallengeBuildingBlocksActivity.super.onBackPressed();
                }
            }
        });

        findViewById(R.id.replay_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay restarts from the first instruction state, which clears the stacked
                // blocks and stops the timer.
                setState(INSTRUCTIONS_1_STATE);
            }
        });
    }


    /**
     * Shows the network error in a custom toast with its text enlarged 1.2 times, sets the state
     * and closes the activity two seconds later through handler. Callers return or skip their own
     * work after calling it.
     */
    private void networkUnavailable() {
        String networkErrorString = getResources().getString(R.string.network_error_for_save_challenge);
        SpannableStringBuilder biggerText = new SpannableStringBuilder(networkErrorString);
        biggerText.setSpan(new RelativeSizeSpan(1.2f), 0, networkErrorString.length(), 0);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View layout = getLayoutInflater().inflate(R.layout.custom_toast, null);
        toast.setView(layout);
        TextView txtToast = layout.findViewById(R.id.text);
        txtToast.setText(biggerText);
        toast.show();
        currentState = NO_INTERNET_CONNECTIVITY;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }


    /**
     * Appends one entry to questionsArray: the question_id, plus an answers array holding answer 1
     * when the clicked tag matches the stored answer ignoring case, 0 otherwise, and the timespent
     * in seconds. A click with no current statement, such as one on an instruction screen, is not
     * logged.
     */
    private void saveAnswer(Object o, TrueFalse trueFalse) {
        if (trueFalse == null || trueFalse.getAnswer() == null) return;
        Log.d(TAG, " Answer is : " + (o.toString().equalsIgnoreCase(trueFalse.getAnswer()) ? "correct" : "incorrect"));
        final int QUESTION_ID = trueFalse.getStatementId();
        final String PASS_FAIL = (o.toString().equalsIgnoreCase(trueFalse.getAnswer()) ? "1" : "0");
        final JsonObject JSON_OBJECT = new JsonObject();
        JSON_OBJECT.addProperty("question_id", QUESTION_ID);

        JsonArray answersArray = new JsonArray();
        final JsonObject INNER_JSON_OBJECT = new JsonObject();
        INNER_JSON_OBJECT.addProperty("answer", PASS_FAIL);
        INNER_JSON_OBJECT.addProperty("timespent", timeSpent);
        answersArray.add(INNER_JSON_OBJECT);
        JSON_OBJECT.add("answers", answersArray);
        questionsArray.add(JSON_OBJECT);
    }

    /**
     * Every True/False click comes here. When offline, the activity closes; otherwise the answer
     * is timed, logged, and the screen moves on.
     */
    private View.OnClickListener mTFOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Commons.isNetworkAvailable(getApplicationContext())) {
                networkUnavailable();
            } else {
                // timeSpent must be set before saveAnswer reads it, and answerTime then restarts
                // the clock for the next statement. For example, a click 10 900 ms after the
                // previous one gives 10900 / 1000 = 10 seconds.
                timeSpent = (System.currentTimeMillis() - answerTime) / 1000;
                answerTime = System.currentTimeMillis();
                saveAnswer(v.getTag(), presentQuestion);
                // On instruction screens every click counts as correct. Otherwise the lowercased
                // stored answer must equal the tag, so a stored T matches the true button.
                boolean isCorrectlyAnswered = (currentState <= INSTRUCTIONS_3_STATE) || (presentQuestion != null ? (presentQuestion.getAnswer().toLowerCase().equals(v.getTag())) : false);
                showNextQuestion(v, isCorrectlyAnswered);
            }
        }
    };

    /**
     * Moves on to the next statement and drops a new block. It swaps the two question panels,
     * updates score and lives in question states, loads questions.get(currentState - 600), and
     * starts the drop; the drop's end callback chooses the next state.
     */
    private void showNextQuestion(final View view, final boolean isCorrectlyAnswered) {
        if (isAnimationRunning) {
            return;
        }

        // Whichever panel is visible now is hidden; the other becomes the incoming one.
        if (findViewById(R.id.question_0_info).getVisibility() == View.VISIBLE) {
            slideOutView = findViewById(R.id.question_0_info);
            slideInView = findViewById(R.id.question_1_info);
        } else {
            slideOutView = findViewById(R.id.question_1_info);
            slideInView = findViewById(R.id.question_0_info);
        }

        // One step per accepted click, matching the maximum set in setTrueFalseData.
        pbChallenge.setProgress(pbChallenge.getProgress() + 1);
        // Score and lives change only in question states. A click on an instruction screen just
        // drops a block.
        if (currentState >= CHALLENGE_PROGRESS_QA1) {

            if (isCorrectlyAnswered) {
                presentScore += scoreIncrementer;
                Log.d("WEIRDSITUATION","score in challenge is " + presentScore);

                correctAnsweredQuestionsCount++;
            } else {
                wrongAnswersCount++;

                // With four lives, the third wrong answer leaves one: the counter reads 1 x and
                // zooms in, and when the zoom ends the hearts start the blink animation.
                if (wrongAnswersCount == 3) {
                    txtLives.setText((totalLives - wrongAnswersCount) + " x ");
                    Animation anim = AnimationUtils.
                            loadAnimation(this, R.anim.zoom_in);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            Animation blinkAnimation = AnimationUtils.
                                    loadAnimation(ChallengeBuildingBlocksActivity.this, R.anim.blink);
                            findViewById(R.id.score_hearts).setAnimation(blinkAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    findViewById(R.id.score_hearts).setAnimation(anim);
                } else if ((totalLives - wrongAnswersCount) > 0) {
                    txtLives.setText((totalLives - wrongAnswersCount) + " x ");
                    Animation anim = AnimationUtils.
                            loadAnimation(this, R.anim.zoom_in);
                    txtLives.startAnimation(anim);
                    findViewById(R.id.score_heart_1).startAnimation(anim);
                }
            }

            ((TextView) findViewById(R.id.score_text)).setText(getString(R.string.score) + " "
                    + presentScore);

            // state 601 shows question 0, so state 60n maps to question index n
            TrueFalse tfQuestion = null;
            if ((currentState - 600) > 0 &&
                    (currentState - 600) < questions.size()) {
                tfQuestion = questions.get(currentState - 600);
            }

            // Once the index reaches questions.size(), presentQuestion becomes null and the
            // incoming panel is blanked, and the drop's end callback then goes to
            // QUESTIONS_FINISHED_STATE. With 10 statements, answering the last one in state 610
            // asks for index 10, which is out of range.
            presentQuestion = tfQuestion;
            TextView tvQuestion = (TextView) ((ViewGroup) slideInView).getChildAt(1);
            tvQuestion.setText(presentQuestion != null ? presentQuestion.getStatement() : "");

            // The context line is shown only when it is non-empty and the statement is not the
            // text null; otherwise it is hidden.
            if (presentQuestion != null && presentQuestion.getContext() != null && !presentQuestion.getContext().isEmpty() && !presentQuestion.getStatement().equalsIgnoreCase("null")) {
                ((TextView) ((ViewGroup) slideInView).getChildAt(0)).setText(presentQuestion.getContext());
                ((ViewGroup) slideInView).getChildAt(0).setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup) slideInView).getChildAt(0).setVisibility(View.GONE);
            }
        }


        // Drop distance: screens wider than 700 px drop by the excess, so 1080 gives 380, while
        // narrower screens drop a full width.
        if (width > 700) {
            animateDistance = width - 700;
        } else {
            animateDistance = width;
        }

        ImageView imageView = new ImageView(getApplicationContext());
        // Same size and bottom-centre gravity as the base block, so each new image sits over the
        // previous ones in the same frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width / 3 * 2);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(params);

        // The drawable is chosen by name at runtime from the stack size: an empty stack gives
        // space_station_01 and three blocks give space_station_04. A wrong answer removes its
        // block again, so the next answer reuses the same name.
        String stationToAdd = "space_station_0"+ (stations.size() + 1);

        Log.d("CRASHDB", " Resource id is " + stationToAdd);

        // getIdentifier returns 0 when no drawable has that name, so the numbered block drawables
        // must exist for every stack size a round can reach.
        int stationAddId = getResources().getIdentifier(stationToAdd, "drawable", getPackageName());

        imageView.setImageResource(stationAddId);

        imageView.setVisibility(View.INVISIBLE);
        ((FrameLayout) findViewById(R.id.space_station_images)).addView(imageView);

        animateImageView = imageView;

        slideInView.setVisibility(View.VISIBLE);
        slideInView.startAnimation(fadeInAnimation);

        // The block starts animateDistance above its laid-out place and moves down by the same
        // amount, so it lands where the layout puts it.
        animateImageView.setTranslationY(-animateDistance);
        animateImageView.setVisibility(View.VISIBLE);
        stations.add(imageView);


        slideOutView.setVisibility(View.GONE);

        final Animator.AnimatorListener mListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Colours the pressed button got_it for a correct answer or oops for a wrong one.
                // Wrong answers also run the warning effects and a 100 ms vibration.
                isAnimationRunning = true;
                view.setBackgroundResource(isCorrectlyAnswered ? R.color.got_it_color : R.color.oops_color);
                if (!isCorrectlyAnswered) {
                    // wrongAnswersCount was already incremented above, so performWrongAnimations
                    // sees the lives left after this answer.
                    performWrongAnimations();

                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    assert v != null;
                    v.vibrate(100);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                slideOutView.setVisibility(View.GONE);
                // A wrong answer's block fades out over 400 ms and is then removed from the frame
                // and from stations. Clicks stay blocked until the fade ends; a correct answer
                // unblocks them at once.
                if (!isCorrectlyAnswered && animateImageView != null) {
                    animateImageView.animate().alpha(0f).setDuration(400)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    isAnimationRunning = false;
                                    ((FrameLayout) findViewById(R.id.space_station_images)).removeView(animateImageView);
                                    animateImageView = stations.size() > 0 ? stations.remove(stations.size() - 1) : null;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            })
                            .start();
                } else {
                    isAnimationRunning = false;
                }
                view.setBackgroundResource(R.drawable.round_corner_borders_white_solid);
                // If the countdown ran out during the drop, the time-out state already controls
                // the flow, so nothing more happens here.
                if (currentState == TIMER_ENDED_STATE) {
                    return;
                }
                // Order of checks: four wrong answers fail even if the list also ran out; an
                // exhausted list ends the round; while paused the state only advances; otherwise
                // the next question state is entered.
                if (wrongAnswersCount == 4) {
                    setState(FAILURE_STATE);
                } else if (currentState >= CHALLENGE_PROGRESS_QA1 && presentQuestion == null) {
                    setState(QUESTIONS_FINISHED_STATE);
                } else if (paused) {
                    // Resuming calls setState(currentState), which shows this next state.
                    currentState++;
                } else {
                    nextState();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };

        // post delays the drop until the new view has been attached and laid out.
        animateImageView.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 1; i++) {
                    animateImageView.animate().yBy(animateDistance).setDuration(1000)
                            .setListener(mListener).start();
                }
            }
        });
    }

    private Bitmap explosionBitmapWithColor(int color) {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(b);
        Paint p = new Paint();
        p.setColor(color);
        cv.drawRect(0, 0, 20, 20, p);
        return b;
    }

    private ParticleSystem explodingParticleSystemWithBitmap(Bitmap bitmap) {
        ParticleSystem particleSystem = new ParticleSystem(this, 30, bitmap, 300);
        particleSystem.setSpeedRange(.1f, .2f);
        return particleSystem;
    }

    /**
     * Question states are consecutive integers, so moving on is adding one.
     */
    private void nextState() {
        setState(currentState + 1);
    }

    /**
     * Applies one screen state, then records it in currentState. QUESTIONS_FINISHED_STATE returns
     * early so the state it moves to is kept. Question states after the first only hide the
     * overlay, because showNextQuestion has already put their statement on screen.
     */
    private void setState(int state) {
        switch (state) {
            case INSTRUCTIONS_1_STATE:

                // Clears the stacked blocks and stops any running round before the instruction
                // screen is shown.
                for (ImageView imageView : stations) {
                    ((FrameLayout) findViewById(R.id.space_station_images)).removeView(imageView);
                }
                stations.clear();

                stopTimer();
                // falls through to show the instructions

            case INSTRUCTIONS_2_STATE:
                // Hides every game view, including the progress bar, and shows the instruction
                // panel.
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.buttons_container).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                findViewById(R.id.score_info_container).setVisibility(View.GONE);
                findViewById(R.id.space_station_images).setVisibility(View.GONE);
                findViewById(R.id.questions_container).setVisibility(View.GONE);
                pbChallenge.setVisibility(View.GONE);
                findViewById(R.id.instructions_container).setVisibility(View.VISIBLE);
                break;
            case INSTRUCTIONS_3_STATE:


                // Start screen over the overlay: sample statements in both panels and a blinking
                // bottom button, which that button's listener turns into TIMER_START_STATE.
                findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
                findViewById(R.id.replay_container).setVisibility(View.VISIBLE);

                findViewById(R.id.timer_container).setVisibility(View.GONE);
                findViewById(R.id.paused_container).setVisibility(View.GONE);
                findViewById(R.id.fail_result_text).setVisibility(View.GONE);
                findViewById(R.id.result_text).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.result_text)).setText(R.string.start_challenge);

                findViewById(R.id.top_result_container).setVisibility(View.VISIBLE);
                findViewById(R.id.top_result_container).setBackgroundResource(R.color.master_o_theme);
                ((TextView) findViewById(R.id.top_result_title)).setText(R.string.how_to_succeed);
                ((TextView) findViewById(R.id.top_result_sub_title)).setText(R.string.make_the_right_choice);
                findViewById(R.id.question_0_info).setX(0);
                findViewById(R.id.question_0_info).setVisibility(View.VISIBLE);
                findViewById(R.id.question_1_info).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.question_0_text)).setText(R.string.probability_answer_question_with_true);
                ((TextView) findViewById(R.id.question_1_text)).setText(R.string.last_question_troll);

                findViewById(R.id.buttons_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).startAnimation(blinkAnim);

                break;

            case TIMER_START_STATE:
                // Starts a round. It resets the lives display to 4, stops any earlier timer, and
                // shows the overlay until the first question state hides it.
                findViewById(R.id.score_heart_1).setVisibility(View.VISIBLE);
                txtLives.setVisibility(View.VISIBLE);
                totalLives = 4;
                txtLives.setText(totalLives+ " x ");

                stopTimer();
                findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
                findViewById(R.id.replay_container).setVisibility(View.GONE);

                findViewById(R.id.timer_container).setVisibility(View.GONE);
                findViewById(R.id.paused_container).setVisibility(View.GONE);
                findViewById(R.id.fail_result_text).setVisibility(View.GONE);
                findViewById(R.id.game_over_Llt).setVisibility(View.GONE);
                findViewById(R.id.score_info_container).setVisibility(View.VISIBLE);
                findViewById(R.id.questions_container).setVisibility(View.VISIBLE);

                // First round only: the question panel slides in from above over 4 s, the buttons
                // appear at 2 s and slide in from below over 2 s, and the block area fades in at 4
                // s.
                if (!wasSequenceShown) {
                    final float QaLy = findViewById(R.id.questions_container).getY();
                    final float bcYPos = findViewById(R.id.buttons_container).getY();
                    final View qCont = findViewById(R.id.questions_container);
                    final View bCont = findViewById(R.id.buttons_container);
                    findViewById(R.id.buttons_container).setVisibility(View.INVISIBLE);
                    enterView(qCont, -height, QaLy, 4000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.buttons_container).setVisibility(View.VISIBLE);
                            enterView(bCont, height, bcYPos, 2000);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.space_station_images).setVisibility(View.VISIBLE);
                                    findViewById(R.id.space_station_images).startAnimation(fadeInAnimation);
                                }
                            }, 2000);
                        }
                    }, 2000);
                    wasSequenceShown = true;
                }

                pbChallenge.setVisibility(View.VISIBLE);
                findViewById(R.id.instructions_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);

                // The task's constructor resets the round counters and paused. Ticks start now and
                // repeat every second, so the first question appears on the second tick, about one
                // second in.
                timer = new Timer();
                CustomTimerTask customTimerTask = new CustomTimerTask();
                timer.scheduleAtFixedRate(customTimerTask, 0, 1000);


                // After 4 s the timer text zooms in, and the hearts zoom as it starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation anim = AnimationUtils.
                                loadAnimation(ChallengeBuildingBlocksActivity.this, R.anim.zoom_in);
                        anim.setInterpolator(new AccelerateInterpolator());
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                Animation anim = AnimationUtils.
                                        loadAnimation(ChallengeBuildingBlocksActivity.this, R.anim.zoom_in);
                                anim.setInterpolator(new AccelerateInterpolator());
                                findViewById(R.id.score_hearts).startAnimation(anim);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        findViewById(R.id.challenge_timer).startAnimation(anim);
                    }
                }, 4000);

                break;

            case TIMER_ENDED_STATE:
                // Time-out: stops the timer, reports the time with codes 0 and T, hides the game
                // and fades to the game-over background. Analytics are sent as timerlose, and two
                // seconds later the win/lose screen opens with the time-out flag and this activity
                // closes.
                stopTimer();
                Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), moduleId, levelId, "" + challengeId, "" + timeCounter, "0", "T");
                findViewById(R.id.questions_container).setVisibility(View.GONE);
                findViewById(R.id.buttons_container).setVisibility(View.GONE);
                findViewById(R.id.space_station_images).setVisibility(View.GONE);
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.success_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_block_iv).setVisibility(View.GONE);
                findViewById(R.id.challenge_progress).setVisibility(View.GONE);
                parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.tf_blocks_bgstate_gameover_transition));
                permaBg = true;
                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                findViewById(R.id.questions_container).setBackgroundResource(R.drawable.question_container_wrong_np);
                saveAnswersOnAnalyticsServer("timerlose", presentScore);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeHelper challengeHelper = new ChallengeHelper(ChallengeBuildingBlocksActivity.this,
                                userEmail, challenge, mModule,
                                levelId, moduleId, true, false, 0);
                        challengeHelper.startChallengeWinLoseActivity();
                        finish();
                    }
                }, 2000);
                break;

            case QUESTIONS_FINISHED_STATE:
                // Stopping the timer here covers a list that ran out before time did. At least
                // seven correct answers succeed whatever the list length, so 7 of 10 succeeds and
                // 6 of 10 fails.
                stopTimer();
                if (correctAnsweredQuestionsCount >= 7) {
                    setState(SUCCESS_STATE);
                } else {
                    setState(FAILURE_STATE);
                }
                // Returning keeps currentState as the SUCCESS or FAILURE state just applied,
                // rather than overwriting it with this one.
                return;

            // Lost every life, or too few correct answers: the same teardown as a time-out, but
            // with codes 0 and 0 and analytics sent as lifelose, and ChallengeHelper gets the
            // failure flag instead of the time-out flag.
            case FAILURE_STATE:
                findViewById(R.id.bottom_result_button).clearAnimation();
                Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), moduleId, levelId, "" + challengeId, "" + timeCounter, "0", "0");

                findViewById(R.id.questions_container).setVisibility(View.GONE);
                findViewById(R.id.buttons_container).setVisibility(View.GONE);
                findViewById(R.id.space_station_images).setVisibility(View.GONE);
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.success_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_block_iv).setVisibility(View.GONE);
                findViewById(R.id.challenge_progress).setVisibility(View.GONE);
                parentRlt.setBackground(ContextCompat.getDrawable(this, R.drawable.tf_blocks_bgstate_gameover_transition));
                permaBg = true;
                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                findViewById(R.id.questions_container).setBackgroundResource(R.drawable.question_container_wrong_np);
                saveAnswersOnAnalyticsServer("lifelose", presentScore);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeHelper challengeHelper = new ChallengeHelper(ChallengeBuildingBlocksActivity.this,
                                userEmail, challenge, mModule,
                                levelId, moduleId, false, true, 0);
                        challengeHelper.startChallengeWinLoseActivity();
                        finish();
                    }
                }, 2000);

                break;

            case SUCCESS_STATE:
                // challengeComplete is set first, so the back key and the toolbar arrow leave from
                // here on.
                completeStatus = getString(R.string.yes);
                attemptStatus = getString(R.string.success);
                challengeComplete = true;

                // Offline: the score is not sent and the activity closes through
                // networkUnavailable, with the bottom button enabled in the meantime.
                if (!Commons.isNetworkAvailable(getApplicationContext())) {
                    networkUnavailable();
                    indicatorVisible = false;
                    findViewById(R.id.bottom_result_button).setEnabled(true);
                    findViewById(R.id.bottom_result_button).setClickable(true);
                } else {
                    // Online: posts the score, reports the time with codes 1 and N, hides the game
                    // and fades to a win background.
                    updateUserScoreAtApi(moduleId, levelId, String.valueOf(challengeId), String.valueOf(presentScore));
                    Commons.postTimeSpentOnChallengeWithReason(getApplicationContext(), moduleId, levelId, "" + challengeId, "" + timeCounter, "1", "N");

                    findViewById(R.id.questions_container).setVisibility(View.GONE);
                    findViewById(R.id.buttons_container).setVisibility(View.GONE);
                    findViewById(R.id.space_station_images).setVisibility(View.GONE);
                    findViewById(R.id.challenge_progress).setVisibility(View.GONE);
                    bottomBlockIv.setVisibility(View.GONE);
                    // An untouched background gets the win transition that matches its starting
                    // set; after any warning or game-over switch, it gets bgstate4.
                    if (!permaBg) {
                        switch (backgroundTransitionState) {
                            case 1:
                                parentRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate1_win_transition);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                            case 2:
                                parentRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate2_win_transition);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                            case 3:
                                parentRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate3_win_transition);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                            default:
                                parentRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate1_win_transition);
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                break;
                        }
                    } else {
                        parentRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate4_win_transition);
                        ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                    }
                    // Sends analytics as success, then opens the win/lose screen with presentScore
                    // once the background transition has had its full duration.
                    saveAnswersOnAnalyticsServer("success", presentScore);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChallengeHelper challengeHelper = new ChallengeHelper(ChallengeBuildingBlocksActivity.this,
                                    userEmail, challenge, mModule,
                                    levelId, moduleId, false, false, presentScore);
                            challengeHelper.startChallengeWinLoseActivity();
                            finish();
                        }
                    }, BACKGROUND_TRANSITION_DURATION);
                }
                break;

            // First question: checks the network again, clears leftover blocks, shows
            // questions.get(0) in panel 0 with its context if there is one, and hides the overlay
            // and the start controls.
            case CHALLENGE_PROGRESS_QA1:
                if (!Commons.isNetworkAvailable(getApplicationContext())) {
                    networkUnavailable();
                    return;
                }
                for (ImageView imageView : stations) {
                    ((FrameLayout) findViewById(R.id.space_station_images)).removeView(imageView);
                }
                findViewById(R.id.question_1_transition_text).setVisibility(View.GONE);
                stations.clear();

                if (questions == null) {
                    networkUnavailable();
                    return;
                }
                presentQuestion = questions.get(0);
                findViewById(R.id.question_0_info).setX(0);
                findViewById(R.id.question_0_info).setVisibility(View.VISIBLE);
                findViewById(R.id.question_1_info).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.question_0_text)).setText(presentQuestion.getStatement());
                ((TextView) findViewById(R.id.score_text)).setText(getString(R.string.score) + ": " + presentScore);
                if (presentQuestion.getContext() != null && !presentQuestion.getContext().isEmpty()) {
                    findViewById(R.id.question_0_transition_text).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.question_0_transition_text)).setText(presentQuestion.getContext());
                } else {
                    findViewById(R.id.question_0_transition_text).setVisibility(View.GONE);
                }

                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                break;

            // Every question state after the first lands here, including values past
            // CHALLENGE_PROGRESS_QA10, so a list of any length keeps counting up through this
            // branch.
            default:
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                break;
        }

        if ((state - CHALLENGE_PROGRESS_QA1) >= 0 && questions != null) {
            questions.size();
        }
        // Set last, so a nested setState call inside a case is overwritten unless that case
        // returns.
        currentState = state;
    }

    /**
     * One instance is built per round, and its constructor resets the round counters. run executes
     * on the Timer's own thread, so each second it posts the real work to handler on the main
     * thread.
     */
    private class CustomTimerTask extends TimerTask {
        public CustomTimerTask() {
            cancelTask = false;
            paused = false;
            correctAnsweredQuestionsCount = 0;
            wrongAnswersCount = 0;
            timeCounter = -1;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A paused or cancelled tick returns without counting, so a pause freezes
                    // timeCounter and the countdown with it.
                    if (!paused && !cancelTask) {
                        if (timeCounter >= 0) {
                            // Shows totalTime - timeCounter: 120s on the first counted tick and 0s
                            // at timeCounter 120. At 121 the round times out.
                            if (timeCounter <= totalTime) {
                                int remainingTime = totalTime - timeCounter;
                                // Five seconds left: the timer turns red, the background switches
                                // to its warning transition with permaBg set, the question panel
                                // turns red, and the timer zooms and then blinks.
                                if (remainingTime == LAST_FEW_SECONDS) {
                                    ((TextView) findViewById(R.id.challenge_timer)).setTextColor(ContextCompat.getColor(ChallengeBuildingBlocksActivity.this, R.color.life_loss_red_color));

                                    switch (backgroundTransitionState) {
                                        case 1:
                                            parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate1_wrong_transition));
                                            break;
                                        case 2:
                                            parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate2_wrong_transition));
                                            break;
                                        case 3:
                                            parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate3_wrong_transition));
                                            break;
                                        default:
                                            parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate1_wrong_transition));
                                            break;
                                    }
                                    permaBg = true;
                                    ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                    findViewById(R.id.questions_container).setBackgroundResource(R.drawable.question_container_wrong_np);

                                    Animation anim = AnimationUtils.
                                            loadAnimation(ChallengeBuildingBlocksActivity.this, R.anim.zoom_in);
                                    anim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {

                                            Animation blinkAnimation = AnimationUtils.
                                                    loadAnimation(ChallengeBuildingBlocksActivity.this, R.anim.blink);
                                            findViewById(R.id.challenge_timer).setAnimation(blinkAnimation);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    findViewById(R.id.challenge_timer).setAnimation(anim);
                                }

                                String time = (remainingTime) + "s";
                                ((TextView) findViewById(R.id.challenge_timer)).setText(time);
                            } else {
                                setState(TIMER_ENDED_STATE);
                            }
                        }
                        // Runs after the countdown text is set, so the first question appears
                        // together with 120s.
                        if (timeCounter == 0) {
                            setState(CHALLENGE_PROGRESS_QA1);
                        }
                        timeCounter++;
                    }
                }
            });
        }
    }


    private void startCountAnimation(int finalScore) {


        findViewById(R.id.total_score_text).setVisibility(View.VISIBLE);

        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(0, finalScore);
        animator.setDuration(5000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((TextView) findViewById(R.id.total_score_text)).setText("" + (int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }


    /**
     * Obtains a token through OAuthManager, then posts the email, the ids and the score with flag
     * N. The email is read again from preferences rather than taken from the field.
     */
    public void updateUserScoreAtApi(final String moduleId, final String levelId, final String challengeId, final String score) {

        Log.d(TAG, moduleId + levelId + challengeId + score + "n");

        final SharedPreferences sharedPreferences = getSharedPreferences("application_settings", 0);
        final String userEmail = sharedPreferences.getString("email", null);

        final OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {

            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Email", userEmail);
                jsonObject.addProperty("module_id", moduleId);
                jsonObject.addProperty("level_id", levelId);
                jsonObject.addProperty("Chalenge_id", String.valueOf(challengeId));
                jsonObject.addProperty("score", String.valueOf(score));
                jsonObject.addProperty("flag", "N");

                Call<SaveDataResponse> call = request.postUserScore(jsonObject);
                call.enqueue(new Callback<SaveDataResponse>() {
                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {

                        SaveDataResponse saveDataResponse = response.body();
                        // A reply whose result is Saved, in any case, is only logged; any other
                        // reply is ignored.
                        if (saveDataResponse != null && saveDataResponse.getResult().equalsIgnoreCase("Saved")) {
                            Log.d("Tf1Challenge", "aaaaaaaaandd we have a touchdown!");
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {
                        // A failed call shows a toast and records a Crashlytics exception that
                        // names the email and the challenge.
                        Toast.makeText(ChallengeBuildingBlocksActivity.this, "Something went wrong while connecting to the server", Toast.LENGTH_SHORT).show();


                        try {
                            final FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                            final Throwable throwable = new Throwable("BB UpdateUserScore data call failed for: " + userEmail + " : " + challengeId);
                            firebaseCrashlytics.recordException(throwable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {

                // A token failure is only recorded in Crashlytics; the player is not told.
                try {
                    final FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                    final Throwable throwable = new Throwable("2BB UpdateUserScore data call failed for: " + userEmail + " : " + challengeId);
                    firebaseCrashlytics.recordException(throwable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        OAuthManager oAuthManager = new OAuthManager(this, onTokenReceivedListener);
        oAuthManager.makeSecureRequest();
    }

    /**
     * View animation along Y from startY to endY over duration milliseconds. It moves only the
     * drawing, not the view's layout position.
     */
    private void enterView(View v, float startY, float endY, int duration) {
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                startY,     // fromYDelta
                endY); // toYDelta
        animate.setDuration(duration);
        v.startAnimation(animate);
    }


    /**
     * Shows the wrong-answer effects for the lives left after this answer. With 3, 2 or 1 left,
     * the background switches to the warning transition of its set and runs for 500 ms, and the
     * question panel and heart turn red; two seconds later all of this reverts. With 1 left,
     * lastLife and permaBg are set, so the revert is skipped and later calls do nothing.
     */
    private void performWrongAnimations() {

        final FrameLayout questionContainerLlt = findViewById(R.id.questions_container);
        if (!lastLife) {
            if (totalLives - wrongAnswersCount == 3) {
                switch (backgroundTransitionState) {
                    case 1:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate1_wrong_transition));
                        break;
                    case 2:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate2_wrong_transition));
                        break;
                    case 3:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate3_wrong_transition));
                        break;
                    default:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate1_wrong_transition));
                        break;
                }
            } else if (totalLives - wrongAnswersCount == 2) {
                switch (backgroundTransitionState) {
                    case 1:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate1_wrong_transition));
                        break;
                    case 2:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate2_wrong_transition));
                        break;
                    case 3:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate3_wrong_transition));
                        break;
                    default:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate1_wrong_transition));
                        break;
                }
            } else if (totalLives - wrongAnswersCount == 1) {
                switch (backgroundTransitionState) {
                    case 1:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate1_wrong_transition));
                        break;
                    case 2:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate2_wrong_transition));
                        break;
                    case 3:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate3_wrong_transition));
                        break;
                    default:
                        parentRlt.setBackground(ContextCompat.getDrawable(ChallengeBuildingBlocksActivity.this, R.drawable.tf_blocks_bgstate1_wrong_transition));
                        break;
                }
                lastLife = true;
                permaBg = true;
            }
            ((TransitionDrawable) parentRlt.getBackground()).startTransition(500);
            questionContainerLlt.setBackgroundResource(R.drawable.question_container_wrong_np);

            txtLives.setTextColor(ContextCompat.getColor(ChallengeBuildingBlocksActivity.this, R.color.life_loss_red_color));
            ((ImageView) findViewById(R.id.score_heart_1)).setImageResource(R.drawable.lives_heart_red);

            // The revert checks lastLife again when it runs, so if another answer reaches the last
            // life within those two seconds, the red state stays.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!lastLife) {
                        txtLives.setTextColor(ContextCompat.getColor(ChallengeBuildingBlocksActivity.this, R.color.white));
                        ((ImageView) findViewById(R.id.score_heart_1)).setImageResource(R.drawable.lives_heart);
                        questionContainerLlt.setBackgroundResource(R.drawable.question_container_default_np);

                        ((TransitionDrawable) parentRlt.getBackground()).reverseTransition(500);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Inclusive at both ends: randInt(1, 3) draws nextInt(3), which is 0 to 2, and adds 1.
     */
    private int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }


    /**
     * Consulted by onBackPressed on the success screen, and set to false by the offline success
     * path.
     */
    private boolean indicatorVisible = false;

    /**
     * Gets a token through OAuthAnalyticsManager, then fills the shared payload with completion,
     * score and every answer logged so far, and posts it. Responses are only logged. Failures of
     * the token or of the call are recorded in Crashlytics without telling the player.
     */
    private void saveAnswersOnAnalyticsServer(final String completion, final int score) {

        final OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                saveAnswersJsonObject.addProperty("completion", completion);
                saveAnswersJsonObject.addProperty("score", score);
                saveAnswersJsonObject.add("questions", questionsArray);
                Call<SaveAnalyticsResponse> call = request.postAnalyticsAnswers(saveAnswersJsonObject);
                call.enqueue(new Callback<SaveAnalyticsResponse>() {
                    @Override
                    public void onResponse(Call<SaveAnalyticsResponse> call,
                                           Response<SaveAnalyticsResponse> response) {
                        SaveAnalyticsResponse saveAnalyticsResponse = response.body();
                        if (saveAnalyticsResponse != null) {
                            Log.d("BigDaddy", "response for save answers is " + saveAnalyticsResponse.getStatus());
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveAnalyticsResponse> call, Throwable t) {

                        try {
                            final FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                            final Throwable throwable = new Throwable("BB Analytics data call failed for: " + userEmail + " : " + challengeId);
                            firebaseCrashlytics.recordException(throwable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {

                try {
                    final FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                    final Throwable throwable = new Throwable("2BB Analytics data call failed for: " + userEmail + " : " + challengeId);
                    firebaseCrashlytics.recordException(throwable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        final OAuthAnalyticsManager oAuthAnalyticsManager
                = new OAuthAnalyticsManager(ChallengeBuildingBlocksActivity.this, tokenReceivedListener);
        oAuthAnalyticsManager.makeSecureRequest();
    }

    private int yPositionForPartAnimation(int part) {
        switch (part) {
            case 1:
                return 10;
            case 2:
                return 110;
            case 3:
                return 260;
            case 4:
                return 315;
            case 5:
                return 385;
            case 6:
                return 470;
            case 7:
                return 580;
            case 8:
                return 110;
            case 9:
                return 315;
            default:
                return 0;
        }
    }

}
