/*
 * Runs a timed drag-and-drop matching game with a popcorn or waste-bin look, chosen by the
 * challenge's design type: a statement on a draggable bucket must be dropped on the machine
 * showing its answer. onCreate groups the incoming questions by context and starts a Timer. The
 * Timer posts one tick per second to the main-thread handler; the ticks open the first round and
 * end the run after 120 seconds. setState moves the screen through the instruction, round and end
 * states, and each context's round lays out two or three answers and two statements. Each drop is
 * judged, recorded for analytics and followed by a 2400 ms chain of delayed animations, guarded by
 * isAnimationRunning, that swaps in new content. The end states post the score and analytics, then
 * hand over to ChallengeHelper and finish.
 */
package telvelor.mastero.challenges;

import android.animation.Animator;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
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
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.models.challengedata.matchrightresponse.MTRR;
import telvelor.mastero.models.challengedata.matchrightresponse.MTRRs;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Timer ticks reach game state only through handler.post, so the countdown, drag callbacks and
 * delayed steps all run on the main thread and change the same fields in turn.
 */
public class ChallengePopcornMatchTrashTriviaActivity extends AppCompatActivity {

    /**
     * Round states 601 to 610 share one setup in setState, and onPause pauses only inside that
     * range. onBackPressed tests currentState >= 601 instead, so after networkUnavailable sets 611
     * the back key still toggles the pause overlay.
     */
    private static final int CHALLENGE_PROGRESS_QA1 = 601;
    private static final int CHALLENGE_PROGRESS_QA2 = 602;
    private static final int CHALLENGE_PROGRESS_QA3 = 603;
    private static final int CHALLENGE_PROGRESS_QA4 = 604;
    private static final int CHALLENGE_PROGRESS_QA5 = 605;
    private static final int CHALLENGE_PROGRESS_QA6 = 606;
    private static final int CHALLENGE_PROGRESS_QA7 = 607;
    private static final int CHALLENGE_PROGRESS_QA8 = 608;
    private static final int CHALLENGE_PROGRESS_QA9 = 609;
    private static final int CHALLENGE_PROGRESS_QA10 = 610;
    private static final int NO_INTERNET_CONNECTIVITY = 611;
    /**
     * The 500 to 510 states are compared as numbers: the bottom button treats anything up to 503
     * as an instruction screen, and nextState steps to the next value, for example 501 to 502.
     */
    private static final int QUESTIONS_FINISHED_STATE = 506;
    private static final int FORCE_INSTRUCTIONS_STATE = 500;
    private static final int INSTRUCTIONS_1_STATE = 501;
    private static final int INSTRUCTIONS_2_STATE = 502;
    private static final int INSTRUCTIONS_3_STATE = 503;
    private static final int TIMER_START_STATE = 504;
    private static final int TIMER_ENDED_STATE = 505;
    private static final int FAILURE_STATE = 509;
    private static final int SUCCESS_STATE = 510;
    /**
     * Starts at the first instruction state, but setMTRRdata moves it to TIMER_START_STATE during
     * onCreate whenever challenge data is present.
     */
    private int currentState = INSTRUCTIONS_1_STATE;
    private int previousState = INSTRUCTIONS_1_STATE;
    /**
     * Reset to 5 on every timer start. The lives label shows totalLives minus wrongAnswersCount,
     * so after two wrong drops it reads "3 x ".
     */
    private int totalLives;

    /**
     * Run length in seconds, counted by timeCounter. A fresh timer sets the counter to -1. The
     * tick at 0 shows 120s and opens the first round, the tick at 120 shows 0s, and the tick at
     * 121 enters TIMER_ENDED_STATE, about 122 s after the start if nothing paused.
     */
    private int totalTime = 120;
    private int challengePosition;
    /**
     * Used for the snap-back after a judged drop, the retrace after an unjudged drag and the two
     * delays after an answer, so one answer blocks new drags for three periods, 2400 ms.
     */
    private final int QUESTION_ANSWERED_ANIMATION_TIME = 800;

    /**
     * When timeLeft equals this, at timeCounter 115, the screen turns red once, the timer label
     * blinks, and permaRedBg forces the fourth win transition.
     */
    private static final int LAST_FEW_SECONDS = 5;
    /**
     * Map key for questions with no context. QA1 and nextContext both show it as an empty string,
     * so it never appears on screen.
     */
    private final String EMPTY_CONTEXT_NAME = "RANDOM_MASTERO_STRING";
    /**
     * Set while the success screen waits for its delayed hand-off; back presses in SUCCESS_STATE
     * are ignored while it is true. Only a failed network check there clears it.
     */
    private boolean indicatorVisible;
    /**
     * Lets the score box slide in and the containers fade in after it only on the first timer
     * start; later rounds fade the containers in from the round setup.
     */
    private boolean wasSlideAnimShown = false;
    /**
     * Position of the bucket captured on ACTION_DOWN. Both buckets share these fields, so they
     * hold the coordinates of the last bucket touched, which is the one being dragged.
     */
    private float originalX, originalY;
    private RelativeLayout parentRlt;
    private LinearLayout scoreInfoContainer;
    private TextView txtResult, questionTv, txtLives;
    private ProgressBar pbChallenge;
    /**
     * Display size in pixels read in onCreate; fixSizes derives sizes from it, and
     * TIMER_START_STATE uses height as the slide-in offset.
     */
    private int width, height;
    private Animation blinkAnim;
    private Typeface motionControlB;
    private Toolbar toolbar;
    private RelativeLayout loaderRlt;

    private String levelId;
    private String moduleId;

    private int challengeId;
    private String challengeStatus;
    private Challenge challenge;
    private MTRRs mtrRs;
    private ArrayList<MTRR> questions;
    private String completeStatus = "NO";
    private String nextLevelId;
    private String nextChallengeId;
    private String attemptStatus;
    private Random commonRandom;
    private String userEmail;
    private final String TAG = "PopcornTrash";
    boolean paused = false;
    boolean screenPaused = false;
    boolean cancelTask = false;
    /**
     * The CustomTimerTask constructor replaces -3 with -1 before the first tick, so one lead-in
     * tick shows no time.
     */
    int timeCounter = -3;
    /**
     * Points per correct drop; with 8, three correct drops give a presentScore of 24, which
     * SUCCESS_STATE sends as the score.
     */
    private final int DEFAULT_SCORE_INCREMENTER = 8;
    private int scoreIncrementer = DEFAULT_SCORE_INCREMENTER;

    private int presentScore = 0;
    /**
     * Both counts are zeroed by the CustomTimerTask constructor, so a restart begins from none; a
     * fifth wrong drop ends the run in FAILURE_STATE.
     */
    private int wrongAnswersCount = 0;
    private int correctAnsweredQuestionsCount = 0;

    /**
     * True from a judged drop until nextQuestionsPostTransitions clears it 2400 ms later. While it
     * is set, the touch listener swallows touches and checkAndTraceBack does nothing.
     */
    private boolean isAnimationRunning = false;

    /**
     * Valid questions grouped by context key, filled once in setMTRRdata and only added to, so
     * every restart rebuilds its round order from the same groups.
     */
    private HashMap<String, ArrayList<MTRR>> myQuestions = new HashMap<>();

    /**
     * Distinct answers of the current context, rebuilt each round; getRandomAnswer draws from the
     * ones not yet on a target.
     */
    private ArrayList<String> allAnswersType = new ArrayList<>();

    /**
     * Answers on the machines and statements on the buckets. A drop removes its statement and that
     * statement's correct answer, and getRandomAnswerAndStatement adds the replacements.
     */
    private ArrayList<String> presentAnswersVisible = new ArrayList<>();
    private ArrayList<String> presentStatementsVisible = new ArrayList<>();
    /**
     * Every statement shown in the current round, kept after it leaves the screen. The statement
     * pickers skip these, so no statement shows twice in one context.
     */
    private ArrayList<String> answeredStatements = new ArrayList<>();
    /**
     * Number of distinct answers in the current context. It selects the three-machine, two-machine
     * or one-machine layout.
     */
    private int differentQuestionsCount = 0;

    /**
     * Context keys still to play. The first round replaces this list with the shuffled map keys,
     * and each round setup takes its key from the head.
     */
    private ArrayList<String> contexts = new ArrayList<>();

    private telvelor.mastero.models.modules.Module mModule;

    /**
     * Starts false and is read only by the success branch of the bottom button, which goes back
     * instead of opening the next challenge when it is true.
     */
    private Boolean finalChallenge = false;

    private ImageView staticBgImage;
    private ImageView popcornFallIv;
    private int presentQIndex = 0;
    private int pendingAnswer = 0;
    /**
     * True while an unjudged drag slides back to its start; the touch listener ignores touches
     * until it ends.
     */
    private boolean retraceAnimationRunning = false;
    private final int BACKGROUND_TRANSITION_DURATION = 3000;
    /**
     * Set when the fourth mistake leaves one life. performWrongAnimations then does nothing, and
     * its pending reset keeps the red look.
     */
    private boolean lastLife = false;
    private AnimationDrawable animationDrawable;
    /**
     * Set by the last life or the final five seconds; it makes the win background use the fourth
     * transition.
     */
    private boolean permaRedBg = false;
    /**
     * answerTime marks the previous judged drop, or onCreate for the first. Each judged drop
     * stores the gap in whole seconds in timeSpent, so 12,400 ms gives 12.
     */
    private long answerTime;
    private long timeSpent;
    private long startTime;
    /**
     * Background variant 1 to 3, drawn in onCreate. It picks the matching normal, wrong-answer and
     * win drawables for the whole activity.
     */
    private int backgroundTransitionState = 1;
    //Save Responses
    private JsonObject saveAnswersJsonObject = new JsonObject();
    /**
     * One record per judged drop, added by addToPostData and sent by saveAnswersOnAnalyticsServer.
     * It is only appended to, so a restart in the same activity keeps earlier records.
     */
    private JsonArray questionsArray = new JsonArray();
    private JsonArray answersJsonArray = new JsonArray();
    private JsonObject questionJsonObject = new JsonObject();

    /**
     * Created at each drag start and set to null on a drop.
     */
    private MyShadowBuilder shadowBuilder;
    private Boolean isDesignWastebin = false;

    /**
     * Clears screenPaused so ticks count again. If paused is still set, the pause overlay is shown
     * again and the clock waits for the resume button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        screenPaused = false;
        if (paused) {
           pauseEverything();
        }
    }

    /**
     * Ticks stop counting while screenPaused is set; during a round the pause overlay is also
     * opened, so the player must press resume on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        screenPaused = true;
        if (currentState >= CHALLENGE_PROGRESS_QA1 && currentState <= CHALLENGE_PROGRESS_QA10) {
            pauseEverything();
        }
    }

    /**
     * During a round, back toggles pause. On the success screen it is ignored while the hand-off
     * indicator shows. Otherwise it leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (challengeComplete) {
            super.onBackPressed();
        }
        if (currentState >= CHALLENGE_PROGRESS_QA1) {
            if (!paused) {
                pauseEverything();
            } else {
                resumeEverything();
            }
        } else if (currentState == SUCCESS_STATE) {
            if (!indicatorVisible) {
                handleBackPressIfChallengeStartedFromNotification();
                super.onBackPressed();
            }
        } else {
            handleBackPressIfChallengeStartedFromNotification();
            super.onBackPressed();
        }
    }

    private void handleBackPressIfChallengeStartedFromNotification() {
        getIntent().getBooleanExtra("is_app_started_from_notification", false);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out_fast);
    }

    /**
     * Stops the timer and logs the seconds since onCreate. For a start at 10,000 ms and a destroy
     * at 75,500 ms, integer division gives 65.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        UserJourneyHelper mUserJourneyHelper = new UserJourneyHelper();
        mUserJourneyHelper.addJourney("challenge_started", Integer.parseInt(moduleId), Integer.parseInt(levelId), challenge.getId(), ((System.currentTimeMillis() - startTime) / 1000), null);
        super.onDestroy();
    }

    /**
     * Shows the overlay with only the paused panel. Setting paused makes every tick skip counting,
     * so the clock freezes.
     */
    private void pauseEverything() {
        paused = true;
        findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.paused_container).setVisibility(View.VISIBLE);
        findViewById(R.id.replay_container).setVisibility(View.GONE);
        findViewById(R.id.fail_result_text).setVisibility(View.GONE);
        findViewById(R.id.game_over_Llt).setVisibility(View.GONE);
    }

    /**
     * Hides the overlay and clears paused so the next tick counts again; the paused panel stays as
     * it is inside the hidden overlay.
     */
    private void resumeEverything() {
        findViewById(R.id.overlay_container).setVisibility(View.GONE);
        paused = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content view is set, so this stays ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_popcorn);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        // startTime feeds the duration logged in onDestroy. answerTime starts the first drop's
        // time gap here, so that gap includes the countdown lead-in.
        startTime = System.currentTimeMillis();
        parentRlt = findViewById(R.id.parent);
        scoreInfoContainer = (LinearLayout) findViewById(R.id.score_info_container);

        // Pixel size of the display, read once for fixSizes and the slide-in animation.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        SharedPreferences pref = getSharedPreferences("application_settings", 0);
        userEmail = pref.getString("email", null);
        answerTime = System.currentTimeMillis();
        Log.e("Answertime is ", "" + answerTime);

        // Marks the challenge incomplete in the settings before play starts; commit writes it
        // synchronously.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("last_challenge_status", "incomplete");
        editor.commit();
        motionControlB = Typeface.createFromAsset(getAssets(),
                "fonts/MotionControl-Bold.otf");
        // Question data, module and challenge arrive as serialized extras. onCreate calls methods
        // on mModule and challenge, so both must be present.
        mtrRs = (MTRRs) this.getIntent().getSerializableExtra("challenge_data");
        mModule = (telvelor.mastero.models.modules.Module) this.getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) this.getIntent().getSerializableExtra("challenge");
        Bundle bundle = this.getIntent().getExtras();
        assert bundle != null;
        challengeId = bundle.getInt("challengeID");
        // getInt returns 0 for a missing extra and String.valueOf never yields null, so a missing
        // level becomes "0" and is then replaced by "1".
        levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
        if (levelId == null || levelId.equalsIgnoreCase("0")) {
            levelId = "1";
        }

        moduleId = String.valueOf(mModule.getModuleId());

        // challenge_id is the only property set now; completion, score and questions are added
        // when the payload is sent.
        saveAnswersJsonObject.addProperty("challenge_id", challengeId);

        loaderRlt = (RelativeLayout) findViewById(R.id.loader_rlt);
        loaderRlt.setVisibility(View.INVISIBLE);

        // Draws 1, 2 or 3 and gives the page and the overlay the same popcorn background, so the
        // start and pause screens match the page.
        backgroundTransitionState = randInt(1, 3);
        switch (backgroundTransitionState) {
            case 1: {
                parentRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate1_drawable);
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mtrr_popcorn_bgstate1_drawable);
                break;
            }
            case 2: {
                parentRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate2_drawable);
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mtrr_popcorn_bgstate2_drawable);
                break;
            }
            case 3: {
                parentRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate3_drawable);
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mtrr_popcorn_bgstate3_drawable);
                break;
            }
            default: {
                parentRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate1_drawable);
                findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mtrr_popcorn_bgstate1_drawable);
                break;
            }
        }
        findViewById(R.id.top_result_container).setBackgroundColor(getResources().getColor(R.color.popcorn_main));
        // Design type "1" swaps in the waste-bin layout, so the views above are looked up again
        // and the same background number picks the waste-bin variants.
        if (challenge.getDesigntype().equalsIgnoreCase("1")) {

            setContentView(R.layout.challenge_trash_trivia);
            parentRlt = findViewById(R.id.parent);
            scoreInfoContainer = (LinearLayout) findViewById(R.id.score_info_container);
            loaderRlt = (RelativeLayout) findViewById(R.id.loader_rlt);
            loaderRlt.setVisibility(View.INVISIBLE);
            isDesignWastebin = true;

            switch (backgroundTransitionState) {
                case 1: {
                    parentRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate1_drawable);
                    findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mtrr_wastebin_bgstate1_drawable);
                    break;
                }
                case 2: {
                    parentRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate2_drawable);
                    findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mtrr_wastebin_bgstate2_drawable);
                    break;
                }
                case 3: {
                    parentRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate3_drawable);
                    findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mtrr_wastebin_bgstate3_drawable);
                    break;
                }
                default: {
                    parentRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate1_drawable);
                    findViewById(R.id.overlay_container).setBackgroundResource(R.drawable.mtrr_wastebin_bgstate1_drawable);
                    break;
                }
            }

        }

        // The toolbar's up arrow pauses the game instead of navigating away.
        toolbar = (Toolbar) findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> pauseEverything());
        if (challenge.getName() != null) {
            TextView toolbarTitle = (TextView) findViewById(R.id.title);
            toolbarTitle.setText(challenge.getName());
        }
        challengePosition = getIntent().getIntExtra("challenge_position", 5);
        commonRandom = new Random();
        blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);
        FirebaseCrashlytics.getInstance().setCustomKey("challengeId", "" + challengeId);

        totalLives = 5;

        challengeStatus = challenge.getStatus();
        scoreIncrementer = DEFAULT_SCORE_INCREMENTER;
        pbChallenge = (ProgressBar) findViewById(R.id.challenge_progress);
        txtLives = (TextView) findViewById(R.id.txt_lives);
        txtResult = (TextView) findViewById(R.id.result_text);
        // setMTRRdata starts the timer before fixSizes and setListeners run. The first tick still
        // comes after them, because the main-thread handler cannot run it until onCreate returns.
        setMTRRdata();
        findViewById(R.id.bottom_result_button).setEnabled(true);
        findViewById(R.id.bottom_result_button).setClickable(true);
        fixSizes();
        setListeners();
        findViewById(R.id.success_container).setVisibility(View.GONE);

        // Design type "0" colors the status bar with the popcorn color and the waste-bin design
        // with its own; any other value keeps the theme's status bar.
        if (challenge.getDesigntype().equalsIgnoreCase("0")) {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.popcorn_main));
            }
        } else if (isDesignWastebin) {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.trash_trivia_main));
            }
        }

        findViewById(R.id.game_over_Llt).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.game_text)).setTypeface(motionControlB);
        ((TextView) findViewById(R.id.over_text)).setTypeface(motionControlB);
    }

    /**
     * Only queues the result in questionsArray; nothing is sent until an exit, timeout, failure or
     * success. A null question records nothing.
     */
    private void saveAnswerOnServer(boolean isCorrect, MTRR question) {
        if (question == null)
            return;
        addToPostData(String.valueOf(question.getStatementId().intValue()), isCorrect, timeSpent);
    }

    /**
     * cancelTask is set first so that ticks already queued on the handler do nothing. Resetting
     * the progress bar makes a restart begin at zero.
     */
    private void stopTimer() {
        cancelTask = true;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        pbChallenge.setProgress(0);
    }

    /**
     * Shows a toast, sets state 611 and finishes two seconds later. Callers carry on after it
     * returns, so whatever they do next still runs in that window.
     */
    private void networkUnavailable() {
        String networkErrorMessage = this.getResources().getString(R.string.network_error_for_save_challenge);
        SpannableStringBuilder biggerText = new SpannableStringBuilder(networkErrorMessage);
        biggerText.setSpan(new RelativeSizeSpan(1.2f), 0, networkErrorMessage.length(), 0);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View layout = getLayoutInflater().inflate(R.layout.custom_toast, null);
        toast.setView(layout);
        ((TextView) layout.findViewById(R.id.text)).setText(biggerText);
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
     * Groups the questions by context and starts the timer. A question joins its group only if it
     * is not there yet and has a non-empty statement and answer, but its context is listed either
     * way. With no data the timer never starts.
     */
    private void setMTRRdata() {
        if (mtrRs != null) {
            Log.d("HTPSEC", "not null");

            questions = mtrRs.getMTRR();
            Log.e("questions", questions + "question for mtrr");
            setState(TIMER_START_STATE);
            // With no questions the no-data toast shows and the activity finishes after 2.5 s. The
            // timer runs as well, and its tick at 0 calls networkUnavailable because myQuestions
            // is empty.
            if (questions.size() == 0) {
                ApplicationStartup.showNoDataToast(this);
                new Handler().postDelayed(() -> {
                    finish();
                }, 2500);
            }
            // The maximum counts every incoming question, including ones later skipped as invalid,
            // while each drop adds one.
            pbChallenge.setMax(questions.size());
            contexts.clear();
            Iterator<MTRR> qIterator = questions.iterator();
            while (qIterator.hasNext()) {
                MTRR q = qIterator.next();
                // Questions with a null or empty context are grouped under EMPTY_CONTEXT_NAME, the
                // key the progress states read for them. Every question is still removed from the
                // list by the iterator below.
                {
                    String context = q.getContext() != null && !q.getContext().isEmpty() ? q.getContext() : EMPTY_CONTEXT_NAME;

                    ArrayList<MTRR> questionList;
                    if (myQuestions.get(context) == null) {
                        questionList = new ArrayList<>();
                    } else {
                        questionList = myQuestions.get(context);
                    }
                    if (!questionList.contains(q) && q.getStatement() != null && !q.getStatement().isEmpty() && q.getAnswers() != null && !q.getAnswers().isEmpty()) {
                        questionList.add(q);
                        myQuestions.put(context, questionList);
                    }
                    if (!contexts.contains(context)) {
                        Log.e("question", contexts + "question");
                        contexts.add(context);
                    }

                }
                // Each question is removed from the list returned by getMTRR once grouped, so
                // questions stays empty until a round loads one context's list.
                qIterator.remove();
            }
            // The first round state rebuilds and reshuffles contexts from the map keys, so play
            // does not depend on this order.
            Collections.shuffle(contexts);

        } else {
            Log.d("HTPSEC", "null");
        }
    }


    /**
     * On a 1080 by 1920 screen this gives 540 for the resume and menu buttons, 240 for the
     * waste-bin drag images and buckets, and an 864 square success image with a 54 top margin and
     * a 108 bottom margin.
     */
    private void fixSizes() {
        questionTv = (TextView) findViewById(R.id.question_tv);
        questionTv.setMaxLines(2);
        // The question text shrinks from 17 to 14 dp in 1 dp steps to fit its two lines.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionTv, 14, 17, 1, TypedValue.COMPLEX_UNIT_DIP);

        findViewById(R.id.resume_button).getLayoutParams().width = width / 2;
        findViewById(R.id.main_menu_button).getLayoutParams().width = width / 2;
        if (isDesignWastebin) {
            findViewById(R.id.drag_image_1).getLayoutParams().width = height / 8;
            findViewById(R.id.drag_image_2).getLayoutParams().width = height / 8;
        }

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.drag_text_1), 7, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.drag_text_2), 7, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.drop_text_1), 7, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.drop_text_2), 7, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) findViewById(R.id.drop_text_3), 7, 12, 1, TypedValue.COMPLEX_UNIT_DIP);

        if (isDesignWastebin) {
            findViewById(R.id.drag_bucket_1).getLayoutParams().width = height / 8;
            findViewById(R.id.drag_bucket_2).getLayoutParams().width = height / 8;
        }
        ((LinearLayout.LayoutParams) findViewById(R.id.popcorn_success_image_container).getLayoutParams()).setMargins(0, width / 20, 0, 0);
        ((RelativeLayout.LayoutParams) findViewById(R.id.popcorn_success_center_image).getLayoutParams()).bottomMargin = width / 10;
        findViewById(R.id.popcorn_success_center_image).getLayoutParams().width = width * 4 / 5;
        findViewById(R.id.popcorn_success_center_image).getLayoutParams().height = width * 4 / 5;

        // Only the two buckets start drags and only the three machines listen for drag events, so
        // every drag goes from a bucket to a machine or to nowhere.
        findViewById(R.id.drag_bucket_1).setOnTouchListener(mOnTouchListner);
        findViewById(R.id.drag_bucket_2).setOnTouchListener(mOnTouchListner);
        findViewById(R.id.drop_machine_1).setOnDragListener(mOnDragListener);
        findViewById(R.id.drop_machine_2).setOnDragListener(mOnDragListener);
        findViewById(R.id.drop_machine_3).setOnDragListener(mOnDragListener);

        // The waste-bin cans start closed; the drag listener opens a can while a drag hovers over
        // it.
        if (isDesignWastebin) {
            ((ImageView) findViewById(R.id.drop_image_1)).setImageResource(R.drawable.trash_trivia_can_closed);
            ((ImageView) findViewById(R.id.drop_image_2)).setImageResource(R.drawable.trash_trivia_can_closed);
            ((ImageView) findViewById(R.id.drop_image_3)).setImageResource(R.drawable.trash_trivia_can_closed);
        }
    }

    /**
     * Every branch of the bottom button checks the network first and calls networkUnavailable when
     * it is missing.
     */
    private void setListeners() {
        // An empty click listener makes the overlay clickable, so it consumes taps instead of
        // passing them to the game views below it.
        findViewById(R.id.overlay_container).setOnClickListener(v -> {
        });
        findViewById(R.id.resume_button).setOnClickListener(v1 -> resumeEverything());
        // Leaving from the menu sends the records gathered so far with completion "exit" and the
        // current score, then finishes.
        findViewById(R.id.main_menu_button).setOnClickListener(v1 -> {
            handleBackPressIfChallengeStartedFromNotification();
            saveAnswersOnAnalyticsServer("exit",presentScore);
            finish();
        });

        findViewById(R.id.bottom_result_button).setOnClickListener(v -> {
            findViewById(R.id.bottom_result_button).clearAnimation();
            findViewById(R.id.bottom_result_button).clearAnimation();
            if (!Commons.isNetworkAvailable(getApplicationContext())) {
                networkUnavailable();
            } else {
                if (currentState <= INSTRUCTIONS_3_STATE) {
                    setState(TIMER_START_STATE);
                } else if (currentState == FAILURE_STATE) {
                    // contexts is cleared and the blinking stopped before TIMER_START_STATE, so
                    // the restart rebuilds its round order from myQuestions.
                    contexts.clear();
                    findViewById(R.id.challenge_timer).clearAnimation();
                    findViewById(R.id.hearts_iv).clearAnimation();
                    setState(TIMER_START_STATE);
                } else if (currentState == TIMER_ENDED_STATE) {
                    contexts.clear();
                    findViewById(R.id.challenge_timer).clearAnimation();
                    findViewById(R.id.hearts_iv).clearAnimation();
                    setState(TIMER_START_STATE);
                } else if (currentState == SUCCESS_STATE) {
                    // Asks Commons to open the next challenge and finishes; with finalChallenge
                    // set it goes back instead.
                    if (!finalChallenge) {
                        Commons.initializeNextChallenge(ChallengePopcornMatchTrashTriviaActivity.this, userEmail, moduleId, nextLevelId, nextChallengeId);
                        this.finish();
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        });
        // Replay restarts the timer from any state, and the CustomTimerTask constructor resets
        // score, counters and pause flags.
        findViewById(R.id.replay_container).setOnClickListener(v -> setState(TIMER_START_STATE));

    }


    /**
     * Counts the mistake, updates lives and the bucket, removes the statement and its correct
     * answer from the visible lists, and starts the answer sequence toward the machine showing the
     * correct answer. nextQuestionsPostTransitions turns the fifth mistake into FAILURE_STATE.
     */
    private void wrongAnswer(View dropped, String answerDropped, View draggedView) {
        Vibrator vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibr.vibrate(100);
        wrongAnswersCount++;
        performWrongAnimations();

        // The fourth mistake leaves one life: the label reads "1 x " and the lives row zooms in,
        // then blinks. Earlier mistakes zoom the heart and label, and the fifth, leaving zero,
        // changes neither.
        if (wrongAnswersCount == 4) {
            txtLives.setText((totalLives - wrongAnswersCount) + " x ");
            Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
            zoomIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation zoomInOut = AnimationUtils.loadAnimation(ChallengePopcornMatchTrashTriviaActivity.this, R.anim.blink);
                    findViewById(R.id.lives_llt).setAnimation(zoomInOut);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            findViewById(R.id.lives_llt).setAnimation(zoomIn);
        } else if ((totalLives - wrongAnswersCount) > 0) {
            txtLives.setText((totalLives - wrongAnswersCount) + " x ");
            Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
            findViewById(R.id.hearts_iv).startAnimation(zoomIn);
            txtLives.startAnimation(zoomIn);
        }

        // dragged is the bucket tagged with the dropped statement id, and dragFrom is the machine
        // tagged with its correct answer; these two are refreshed.
        View dragged = getDraggedViewWithTag(answerDropped);
        View dragFrom = getDroppedOnViewWithTag(getAnswerWithId(answerDropped));
        if (dragged != null) {
            TextView statement = dragged.findViewById(R.id.drag_text_1);
            if (statement == null)
                statement = dragged.findViewById(R.id.drag_text_2);
            // drag_text_1 sits in the first bucket and drag_text_2 in the second, so one lookup
            // finds the text. It stays hidden until fadeOutAnimateNextQuestion shows it again.
            statement.setVisibility(View.GONE);

            // Bucket children are read by position: child 0 is the result text and child 1 the
            // image.
            if (isDesignWastebin) {
                ((ImageView) ((ViewGroup) dragged).getChildAt(1)).setImageResource(R.drawable.wastebin_paperplane);
                ((TextView) ((ViewGroup) dragged).getChildAt(0)).setText(R.string.oops);
                ((TextView) ((ViewGroup) dragged).getChildAt(0)).setTextColor(getResources().getColor(R.color.oops_color));
            } else {
                ((ImageView) ((ViewGroup) dragged).getChildAt(1)).setImageResource(R.drawable.popcorn_fail);
                ((TextView) ((ViewGroup) dragged).getChildAt(0)).setText(R.string.oops);
                ((TextView) ((ViewGroup) dragged).getChildAt(0)).setTextColor(getResources().getColor(R.color.oops_color));
            }

        }
        // The correct answer is removed even though the drop landed elsewhere, because dragFrom,
        // the machine showing that answer, is the one refreshed.
        Commons.log_i("removedAnswer", presentAnswersVisible.remove(getAnswerWithId(answerDropped)));
        Commons.log_i("removedStatement", presentStatementsVisible.remove(getStatementWithId(answerDropped)));

        animateAndBringNextQuestion(dragged, dragFrom);

    }

    /**
     * Slides a bucket whose drag ended without a judged drop back to its start. Only runs while no
     * answer sequence is active and the bucket is still hidden from the drag start.
     */
    private void checkAndTraceBack(View view) {
        if (!isAnimationRunning) {
            boolean isHidden = view.getVisibility() != View.VISIBLE;
            if (isHidden) {
                view.animate().x(originalX).y(originalY).setDuration(QUESTION_ANSWERED_ANIMATION_TIME).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        retraceAnimationRunning = true;
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        retraceAnimationRunning = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
            }
        }
    }

    /**
     * Linear scan of the current context's questions comparing the statement id as text. Returns
     * the first match's answer, or null for an id from another context or none at all.
     */
    private String getAnswerWithId(String statementId) {
        for (MTRR mtrr : questions) {
            if (String.valueOf(mtrr.getStatementId()).equals(statementId)) {
                return mtrr.getAnswers();
            }
        }
        return null;

    }

    /**
     * Same scan as getAnswerWithId but returns the whole question, whose statement id
     * addToPostData needs.
     */
    private MTRR getQuestionWithId(String statementId) {
        for (MTRR mtrr : questions) {
            if (String.valueOf(mtrr.getStatementId()).equals(statementId)) {
                return mtrr;
            }
        }
        return null;

    }

    /**
     * Bucket tags hold statement id strings, so this returns the bucket showing a given statement,
     * or null when neither does.
     */
    private View getDraggedViewWithTag(String tagId) {
        View view = findViewById(R.id.drag_bucket_1);
        if (view != null && view.getTag() != null && view.getTag().equals(tagId)) {
            return view;
        }

        view = findViewById(R.id.drag_bucket_2);
        if (view != null && view.getTag() != null && view.getTag().equals(tagId)) {
            return view;
        }

        return null;
    }

    /**
     * Machine tags hold answer strings. The machines are checked in order 1 to 3, and the first
     * match wins.
     */
    private View getDroppedOnViewWithTag(String tagId) {
        View view = findViewById(R.id.drop_machine_1);
        if (view != null && view.getTag() != null && view.getTag().equals(tagId)) {
            return view;
        }

        view = findViewById(R.id.drop_machine_2);
        if (view != null && view.getTag() != null && view.getTag().equals(tagId)) {
            return view;
        }

        view = findViewById(R.id.drop_machine_3);
        if (view != null && view.getTag() != null && view.getTag().equals(tagId)) {
            return view;
        }

        return null;
    }

    /**
     * Runs once per drop: the bucket slides back over 800 ms, then fadeOutAnimateNextQuestion
     * starts. A call while isAnimationRunning is set returns at once, so overlapping drops cannot
     * start two sequences.
     */
    private void animateAndBringNextQuestion(View view, View targetView) {
        Commons.log_i("animateAndBringNextQuestion", !isAnimationRunning);
        if (!isAnimationRunning) {
            isAnimationRunning = true;
        } else {
            return;
        }

        view.setVisibility(View.VISIBLE);
        view.animate().x(originalX).y(originalY).setDuration(QUESTION_ANSWERED_ANIMATION_TIME).start();

        handler.postDelayed(() -> fadeOutAnimateNextQuestion(view, targetView), QUESTION_ANSWERED_ANIMATION_TIME);
    }

    /**
     * Adds scoreIncrementer, counts the hit, shows the success image and text, removes the
     * statement and its answer from the visible lists, and refreshes the machine it landed on.
     * Only the popcorn design bursts particles.
     */
    private void correctAnswer(View dropped, String answerDropped, View draggedView) {

        presentScore = presentScore + scoreIncrementer;
        correctAnsweredQuestionsCount++;

        View dragged = getDraggedViewWithTag(answerDropped);
        if (!isDesignWastebin) {
            burstPopcorn(dragged);
        }
        if (isDesignWastebin) {
            ((ImageView) ((ViewGroup) dragged).getChildAt(1)).setImageResource(R.drawable.wastebin_paper_success);
            ((TextView) ((ViewGroup) dragged).getChildAt(0)).setText(R.string.you_got_it);
            ((TextView) ((ViewGroup) dragged).getChildAt(0)).setTextColor(getResources().getColor(R.color.got_it_color));
        } else {
            ((ImageView) ((ViewGroup) dragged).getChildAt(1)).setImageResource(R.drawable.popcorn_success_rd);
            ((TextView) ((ViewGroup) dragged).getChildAt(0)).setText(R.string.you_got_it);
            ((TextView) ((ViewGroup) dragged).getChildAt(0)).setTextColor(getResources().getColor(R.color.got_it_color));
        }

        Commons.log_i("removedAnswer", presentAnswersVisible.remove(getAnswerWithId(answerDropped)));
        Commons.log_i("removedStatement", presentStatementsVisible.remove(getStatementWithId(answerDropped)));
        animateAndBringNextQuestion(dragged, dropped);
    }

    /**
     * mTimer is replaced on each start. handler is created with the activity on the main thread,
     * so every step posted through it runs on the UI thread.
     */
    Timer mTimer = null;
    Handler handler = new Handler();


    /**
     * Starts 800 ms after the drop. The bucket fades out over 1000 ms and the machine to
     * transparent over 700 ms. At 1600 ms nextQuestionsPostTransitions fills both while faded. The
     * catch covers only the code that runs now.
     */
    private void fadeOutAnimateNextQuestion(View view, View target) {
        try {
            fadeOut(view, 1000);
            // An Animation keeps only one listener, so this replaces the one fadeOut set: the
            // bucket is never set INVISIBLE and fades straight back in.
            view.getAnimation().setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.clearAnimation();
                    fadeIn(view, 700);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            target.animate().alpha(0f).setDuration(700).start();

            // The bucket is still fading here. Its statement text, hidden during the drag, shows
            // again, and a waste-bin machine returns to the closed can.
            handler.postDelayed(() -> {
                nextQuestionsPostTransitions(view, target);
                TextView statement = view.findViewById(R.id.drag_text_1);
                if (statement == null)
                    statement = view.findViewById(R.id.drag_text_2);
                statement.setVisibility(View.VISIBLE);
                if (isDesignWastebin) {
                    ImageView targetImage = target.findViewById(R.id.drop_image_1);
                    if (targetImage == null) {
                        targetImage = target.findViewById(R.id.drop_image_2);
                        if (targetImage == null) {
                            targetImage = target.findViewById(R.id.drop_image_3);
                        }
                    }
                    if (targetImage != null) {
                        targetImage.setImageResource(R.drawable.trash_trivia_can_closed);
                    }
                }
            }, QUESTION_ANSWERED_ANIMATION_TIME);

        } catch (Exception e) {

        }

    }

    /**
     * Fills the refreshed machine and bucket from getRandomAnswerAndStatement, or hides whichever
     * gets nothing, then checks for failure or a finished context. isAnimationRunning clears 800
     * ms later, at 2400 ms after the drop.
     */
    private void nextQuestionsPostTransitions(View view, View target) {
        ((TextView) findViewById(R.id.drag_result_text_1)).setText("");
        ((TextView) findViewById(R.id.drag_result_text_2)).setText("");
        String[] answerAndStatements = getRandomAnswerAndStatement();
        String dropThis = answerAndStatements[0];
        String dragThis = answerAndStatements[1];
        // The answer goes to child 1, the label, and to the tag the drag listener compares; alpha
        // is restored because the fade left it at 0.
        if (dropThis != null) {
            ((TextView) ((ViewGroup) target).getChildAt(1)).setText(dropThis);
            target.setTag(dropThis);
            target.setVisibility(View.VISIBLE);
            target.setAlpha(1f);
        } else {
            target.clearAnimation();
            target.setVisibility(View.INVISIBLE);
        }
        target.setAlpha(1f);

        // The bucket shows the statement in child 2 and carries its id as tag, which the touch
        // listener turns into the drag label.
        if (dragThis != null) {
            String dragThisId = getIdWithStatement(dragThis);
            if (isDesignWastebin) {
                ((ImageView) ((ViewGroup) view).getChildAt(1)).setImageResource(R.drawable.crumpledpaperball);
                ((TextView) ((ViewGroup) view).getChildAt(2)).setText(dragThis);
            } else {
                ((ImageView) ((ViewGroup) view).getChildAt(1)).setImageResource(R.drawable.popcorn_empty_rd);
                ((TextView) ((ViewGroup) view).getChildAt(2)).setText(dragThis);
            }
            view.setTag(dragThisId);

            view.setVisibility(View.VISIBLE);
            answeredStatements.add(dragThis);
        } else {
            // The fade listener is detached before hiding, so it cannot fade the bucket in and
            // make it visible again when the running fade-out ends.
            Log.d("REFAC", " this happened");
            if (view.getAnimation() != null) {
                view.getAnimation().setAnimationListener(null);
            }
            view.clearAnimation();
            view.setVisibility(View.INVISIBLE);
        }

        handler.postDelayed(() -> isAnimationRunning = false, QUESTION_ANSWERED_ANIMATION_TIME);

        // Five mistakes end the run here, after the refresh. Otherwise a bucket left empty may
        // mean the context is done, which isAtEnd confirms.
        if (wrongAnswersCount > 4) {
            setState(FAILURE_STATE);


        } else if (dragThis == null) {
            if (isAtEnd()) {
                nextContext();
                Log.d("REFAC", "calling next context");
            }
        }
    }

    /**
     * Several cases fall through in source order: the first instruction state into the second, the
     * first round into the shared round setup, and the round setup into default. The end cases
     * post results and hand off two seconds later.
     */
    private void setState(int state) {
        previousState = currentState;
        String stateType = "reached";
        switch (state) {
            // Stops the timer, then falls through to show the instruction screen.
            case INSTRUCTIONS_1_STATE: {
                stopTimer();
            }
            case INSTRUCTIONS_2_STATE:
            case FORCE_INSTRUCTIONS_STATE: {
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_result_button).startAnimation(blinkAnim);
                findViewById(R.id.result_text).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.result_text)).setText(R.string.start_challenge);

                findViewById(R.id.drag_drop_container).setVisibility(View.GONE);
                pbChallenge.setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                findViewById(R.id.score_info_container).setVisibility(View.GONE);
                findViewById(R.id.success_container).setVisibility(View.GONE);
                findViewById(R.id.instructions_container).setVisibility(View.VISIBLE);

                break;
            }


            // Shows the overlay with the replay panel and the how-to-succeed header.
            case INSTRUCTIONS_3_STATE: {
                findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
                findViewById(R.id.replay_container).setVisibility(View.VISIBLE);
                findViewById(R.id.paused_container).setVisibility(View.GONE);
                findViewById(R.id.fail_result_text).setVisibility(View.GONE);

                findViewById(R.id.bottom_result_button).setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_result_button).startAnimation(blinkAnim);
                findViewById(R.id.result_text).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.result_text)).setText(R.string.start_challenge);

                findViewById(R.id.top_result_container).setVisibility(View.VISIBLE);
                findViewById(R.id.top_result_container).setBackgroundResource(R.color.master_o_theme);
                ((TextView) findViewById(R.id.top_result_title)).setText(R.string.how_to_succeed);
                break;
            }

            // Resets lives, hides both containers, stops any old timer and starts a new one. The
            // overlay stays up until the first round hides it, one tick after the start.
            case TIMER_START_STATE: {
                Log.d("HTPSEC", "started");
                findViewById(R.id.game_over_Llt).setVisibility(View.GONE);
                isChallengeStartInBonusPeriod = false;
                txtLives.setVisibility(View.VISIBLE);
                totalLives = 5;
                txtLives.setText(totalLives + " x ");
                findViewById(R.id.drops_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.drags_container).setVisibility(View.INVISIBLE);


                stopTimer();
                if (!wasSlideAnimShown) {
                    //init anim
                    float y = findViewById(R.id.score_info_container).getY();
                    // The score box slides from one screen height above to its laid-out y over 2
                    // s, and the containers fade in only once it lands.
                    TranslateAnimation animation = new TranslateAnimation(0,0,-height,y);
                    animation.setDuration(2000);
                    findViewById(R.id.score_info_container).startAnimation(animation);
                    new Handler().postDelayed(()->{
                        fadeIn(findViewById(R.id.drops_container), 600);
                        fadeIn(findViewById(R.id.drags_container), 600);
                        wasSlideAnimShown = true;
                    },2000);
                }
                findViewById(R.id.overlay_container).setVisibility(View.VISIBLE);
                findViewById(R.id.replay_container).setVisibility(View.GONE);
                findViewById(R.id.paused_container).setVisibility(View.GONE);
                findViewById(R.id.fail_result_text).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                findViewById(R.id.instructions_container).setVisibility(View.GONE);
                findViewById(R.id.drag_drop_container).setVisibility(View.VISIBLE);
                pbChallenge.setVisibility(View.VISIBLE);
                findViewById(R.id.score_info_container).setVisibility(View.VISIBLE);

                // The first tick comes at once and the rest every second at a fixed rate; each
                // tick only posts work to the handler.
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(new CustomTimerTask(), 0, 1000);
                break;

            }

            // Time ran out. The timer stops, and timeCounter is posted with "0" and "T". The board
            // hides and a game-over transition plays over 3000 ms. Analytics go out as
            // "timerlose", and two seconds later ChallengeHelper takes over.
            case TIMER_ENDED_STATE: {
                stateType = "timerlose";
                stopTimer();
                Commons.postTimeSpentOnChallengeWithReason( getApplicationContext(), String.valueOf( mModule.getModuleId() ), levelId, challengeId + "", timeCounter+ "", "0", "T" );
                findViewById(R.id.score_info_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.drags_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.drops_container).setVisibility(View.INVISIBLE);
                if (isDesignWastebin) {
                    parentRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate_gameover_transition);
                } else {
                    parentRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate_gameover_transition);
                }
                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                saveAnswersOnAnalyticsServer(stateType,presentScore);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeHelper mChallengeHelper = new ChallengeHelper(ChallengePopcornMatchTrashTriviaActivity.this, userEmail, challenge, mModule, levelId, moduleId, true, false, 0);
                        mChallengeHelper.startChallengeWinLoseActivity();
                        finish();
                    }
                }, 2000);
                break;

            }

            case QUESTIONS_FINISHED_STATE: {
                // the state is left unchanged here; the follow-up state sets it
                if (contexts.isEmpty()) {
                    stopTimer();
                    // Fails only when fewer than 11 drops were correct and more than 4 were wrong,
                    // so 12 correct with 5 wrong still succeeds.
                    if (correctAnsweredQuestionsCount < 11 && wrongAnswersCount > 4) {
                        setState(FAILURE_STATE);
                        return;
                    }
                    setState(SUCCESS_STATE);
                    return;
                }
                // Contexts still queued start a new first round, which rebuilds the whole list
                // from myQuestions.
                setState(CHALLENGE_PROGRESS_QA1);
                return;
            }

            // Shows the head of a freshly shuffled key list, then falls into the shared setup,
            // which removes that same key and loads its questions.
            case CHALLENGE_PROGRESS_QA1: {

                questionTv.setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.drag_result_text_1)).setText("");
                ((TextView) findViewById(R.id.drag_result_text_2)).setText("");

                contexts.clear();
                contexts.addAll(myQuestions.keySet());

                Collections.shuffle(contexts);


                String concept = "";

                if (contexts.size() > 0) {
                    concept = contexts.get(0).trim();
                }

                // The key for questions without context is shown as no text.
                if (concept.equalsIgnoreCase(EMPTY_CONTEXT_NAME)) {
                    concept = "";
                }

                questionTv.setText(concept);

            }

            // Loads the group at the head of contexts, counts its distinct answers, and lays out
            // three, two or one machine with two matching statements.
            case CHALLENGE_PROGRESS_QA2:
            case CHALLENGE_PROGRESS_QA3:
            case CHALLENGE_PROGRESS_QA4:
            case CHALLENGE_PROGRESS_QA5:
            case CHALLENGE_PROGRESS_QA6:
            case CHALLENGE_PROGRESS_QA7:
            case CHALLENGE_PROGRESS_QA8:
            case CHALLENGE_PROGRESS_QA9:
            case CHALLENGE_PROGRESS_QA10: {

                // Both restart at 0 each round; only the three-answer layout moves them, leaving
                // presentQIndex 1 and pendingAnswer 0.
                presentQIndex = 0;
                pendingAnswer = 0;

                String shouldBeContext = "";

                if (contexts.size() > 0) {
                    // If no key is left, the empty-context group is looked up. When that group
                    // does not exist, questions becomes null and no layout branch below runs.
                    shouldBeContext = contexts.remove(0);
                }
                if (shouldBeContext.isEmpty()) {
                    shouldBeContext = EMPTY_CONTEXT_NAME;
                }
                this.questions = myQuestions.get(shouldBeContext);
                differentQuestionsCount = 0;
                allAnswersType = new ArrayList<>();

                presentAnswersVisible = new ArrayList<>();

                answeredStatements = new ArrayList<>();

                presentStatementsVisible = new ArrayList<>();

                // Counts distinct answers; answers A, B, A, C give 3.
                if (this.questions != null) {
                    for (MTRR mtrr : this.questions) {
                        if (!allAnswersType.contains(mtrr.getAnswers())) {
                            differentQuestionsCount++;
                            allAnswersType.add(mtrr.getAnswers());
                        }
                    }
                }

                // Three different answers are drawn into three different slots, so a context with
                // more answers still shows only three.
                if (differentQuestionsCount >= 3) {

                    // Slot 0 to 2 for the first answer.
                    int answerThis = commonRandom.nextInt(3);

                    String theAnswerToUse1 = getRandomAnswer();
                    presentAnswersVisible.add(theAnswerToUse1);
                    //random answer using visible check
                    switch (answerThis) {
                        case 0: {
                            ((TextView) findViewById(R.id.drop_text_1)).setText(theAnswerToUse1);
                            findViewById(R.id.drop_machine_1).setTag(theAnswerToUse1);
                            break;
                        }
                        case 1: {
                            ((TextView) findViewById(R.id.drop_text_2)).setText(theAnswerToUse1);
                            findViewById(R.id.drop_machine_2).setTag(theAnswerToUse1);
                            break;
                        }
                        case 2: {
                            ((TextView) findViewById(R.id.drop_text_3)).setText(theAnswerToUse1);
                            findViewById(R.id.drop_machine_3).setTag(theAnswerToUse1);
                            break;
                        }
                    }

                    // Adding 1 or 2 and wrapping always gives another slot: answerThis 2 with a
                    // draw of 0 gives (2 + 0 + 1) % 3 = 0.
                    int otherAnswer1 = ((answerThis + commonRandom.nextInt(2) + 1) % 3);
                    String theAnswerToUse2 = getRandomAnswer();
                    presentAnswersVisible.add(theAnswerToUse2);

                    switch (otherAnswer1) {
                        case 0: {
                            ((TextView) findViewById(R.id.drop_text_1)).setText(theAnswerToUse2);
                            findViewById(R.id.drop_machine_1).setTag(theAnswerToUse2);
                            break;
                        }
                        case 1: {
                            ((TextView) findViewById(R.id.drop_text_2)).setText(theAnswerToUse2);
                            findViewById(R.id.drop_machine_2).setTag(theAnswerToUse2);
                            break;
                        }
                        case 2: {
                            ((TextView) findViewById(R.id.drop_text_3)).setText(theAnswerToUse2);
                            findViewById(R.id.drop_machine_3).setTag(theAnswerToUse2);
                            break;
                        }
                    }

                    // Slots 0, 1 and 2 sum to 3, so subtracting the two used slots leaves the
                    // third: slots 2 and 0 give 1.
                    int otherAnswer2 = 3 - (answerThis + otherAnswer1);
                    pendingAnswer = presentQIndex++;
                    String theAnswerToUse3 = getRandomAnswer();
                    presentAnswersVisible.add(theAnswerToUse3);

                    switch (otherAnswer2) {
                        case 0: {
                            ((TextView) findViewById(R.id.drop_text_1)).setText(theAnswerToUse3);
                            findViewById(R.id.drop_machine_1).setTag(theAnswerToUse3);
                            break;
                        }
                        case 1: {
                            ((TextView) findViewById(R.id.drop_text_2)).setText(theAnswerToUse3);
                            findViewById(R.id.drop_machine_2).setTag(theAnswerToUse3);
                            break;
                        }
                        case 2: {
                            ((TextView) findViewById(R.id.drop_text_3)).setText(theAnswerToUse3);
                            findViewById(R.id.drop_machine_3).setTag(theAnswerToUse3);
                            break;
                        }
                    }

                    // getRandomStatement returns only unanswered statements whose answer is
                    // already on a machine. The answer is missing only when it returned null, and
                    // the retry then draws again.
                    String statementUsed1 = getRandomStatement();
                    String statementUsed1Id = getIdWithStatement(statementUsed1);
                    String statementAnswer1 = getAnswerWithId(statementUsed1Id);

                    if (!presentAnswersVisible.contains(statementAnswer1)) {
                        statementUsed1 = getRandomStatement();
                        statementUsed1Id = getIdWithStatement(statementUsed1);
                    } else {
                        Log.d("PopcornTrash", "Matching things :" + statementUsed1 + " -------> " + statementAnswer1);
                    }
                    ((TextView) findViewById(R.id.drag_text_1)).setText(statementUsed1);
                    findViewById(R.id.drag_bucket_1).setTag(statementUsed1Id);
                    // The first statement is recorded before the second is drawn, so the two
                    // buckets never show the same statement.
                    answeredStatements.add(statementUsed1);
                    presentStatementsVisible.add(statementUsed1);

                    // statement at position 2
                    String statementUsed2 = getRandomStatement();
                    String statementUsed2Id = getIdWithStatement(statementUsed2);
                    String statementAnswer2 = getAnswerWithId(statementUsed2Id);

                    if (!presentAnswersVisible.contains(statementAnswer2)) {
                        statementUsed2 = getRandomStatement();
                        statementUsed2Id = getIdWithStatement(statementUsed2);
                    } else {
                        Log.d("PopcornTrash", "Matching things :" + statementUsed2 + " -------> " + statementAnswer2);
                    }
                    ((TextView) findViewById(R.id.drag_text_2)).setText(statementUsed2);
                    findViewById(R.id.drag_bucket_2).setTag(statementUsed2Id);
                    answeredStatements.add(statementUsed2);
                    presentStatementsVisible.add(statementUsed2);

                    // Only the three-answer layout shows the third machine.
                    findViewById(R.id.drop_machine_3).setVisibility(View.VISIBLE);


                } else if (differentQuestionsCount == 2) {

                    String theAnswerToUse1 = getRandomAnswer();
                    presentAnswersVisible.add(theAnswerToUse1);
                    // The two answers take slots 0 and 1 in random order; (answerThis + 1) % 2
                    // gives the other slot.
                    int answerThis = commonRandom.nextInt(2);

                    switch (answerThis) {
                        case 0: {
                            ((TextView) findViewById(R.id.drop_text_1)).setText(theAnswerToUse1);
                            findViewById(R.id.drop_machine_1).setTag(theAnswerToUse1);
                            break;
                        }
                        case 1: {
                            ((TextView) findViewById(R.id.drop_text_2)).setText(theAnswerToUse1);
                            findViewById(R.id.drop_machine_2).setTag(theAnswerToUse1);
                            break;
                        }
                    }

                    String theAnswerToUse2 = getRandomAnswer();
                    presentAnswersVisible.add(theAnswerToUse2);
                    int otherAnswer = (answerThis + 1) % 2;

                    switch (otherAnswer) {
                        case 0: {
                            ((TextView) findViewById(R.id.drop_text_1)).setText(theAnswerToUse2);
                            findViewById(R.id.drop_machine_1).setTag(theAnswerToUse2);
                            break;
                        }
                        case 1: {
                            ((TextView) findViewById(R.id.drop_text_2)).setText(theAnswerToUse2);
                            findViewById(R.id.drop_machine_2).setTag(theAnswerToUse2);
                            break;
                        }
                    }

                    // statement at position 1
                    String statementUsed1 = getRandomStatement();
                    String statementUsed1Id = getIdWithStatement(statementUsed1);
                    String statementAnswer1 = getAnswerWithId(statementUsed1Id);

                    if (!presentAnswersVisible.contains(statementAnswer1)) {
                        statementUsed1 = getRandomStatement();
                        statementUsed1Id = getIdWithStatement(statementUsed1);
                    } else {
                        Log.d("PopcornTrash", "Matching things :" + statementUsed1 + " -------> " + statementAnswer1);
                    }
                    ((TextView) findViewById(R.id.drag_text_1)).setText(statementUsed1);
                    findViewById(R.id.drag_bucket_1).setTag(statementUsed1Id);
                    answeredStatements.add(statementUsed1);
                    presentStatementsVisible.add(statementUsed1);

                    // statement at position 2
                    String statementUsed2 = getRandomStatement();
                    String statementUsed2Id = getIdWithStatement(statementUsed2);
                    String statementAnswer2 = getAnswerWithId(statementUsed2Id);

                    if (!presentAnswersVisible.contains(statementAnswer2)) {
                        statementUsed2 = getRandomStatement();
                        statementUsed2Id = getIdWithStatement(statementUsed2);
                    } else {
                        Log.d("PopcornTrash", "Matching things :" + statementUsed2 + " -------> " + statementAnswer2);
                    }
                    ((TextView) findViewById(R.id.drag_text_2)).setText(statementUsed2);
                    findViewById(R.id.drag_bucket_2).setTag(statementUsed2Id);
                    answeredStatements.add(statementUsed2);
                    presentStatementsVisible.add(statementUsed2);


                    // GONE takes the third machine out of the layout for a two-answer context.
                    findViewById(R.id.drop_machine_3).setVisibility(View.GONE);

                }


                // Undoes any INVISIBLE left on these views by an exhausted earlier context.
                findViewById(R.id.drop_machine_1).setVisibility(View.VISIBLE);
                findViewById(R.id.drop_machine_2).setVisibility(View.VISIBLE);
                findViewById(R.id.drag_bucket_1).setVisibility(View.VISIBLE);
                findViewById(R.id.drag_bucket_2).setVisibility(View.VISIBLE);
                if (differentQuestionsCount == 1) {

                    // if there is single type of question
                    findViewById(R.id.drop_machine_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.drop_machine_2).setVisibility(View.INVISIBLE);

                    String theAnswerToUse1 = getRandomAnswer();
                    presentAnswersVisible.add(theAnswerToUse1);
                    // getRandomAnswer picks from answers not yet visible. With one distinct
                    // answer, none is left after the first call, so the second write reuses
                    // the first answer.
                    int answerThis = commonRandom.nextInt(1);

                    // nextInt(1) is always 0, so the answer goes to drop_text_1. The second
                    // switch, with otherAnswer 1, writes it to drop_text_2 too, while machine 2
                    // stays invisible.
                    switch (answerThis) {
                        case 0: {
                            ((TextView) findViewById(R.id.drop_text_1)).setText(theAnswerToUse1);
                            findViewById(R.id.drop_machine_1).setTag(theAnswerToUse1);
                            break;
                        }
                        case 1: {
                            ((TextView) findViewById(R.id.drop_text_2)).setText(theAnswerToUse1);
                            findViewById(R.id.drop_machine_1).setTag(theAnswerToUse1);
                            break;
                        }
                    }

                    String theAnswerToUse2 = theAnswerToUse1;
                    int otherAnswer = (answerThis + 1) % 2;

                    switch (otherAnswer) {
                        case 0: {
                            ((TextView) findViewById(R.id.drop_text_1)).setText(theAnswerToUse2);
                            findViewById(R.id.drop_machine_1).setTag(theAnswerToUse2);
                            break;
                        }
                        case 1: {
                            ((TextView) findViewById(R.id.drop_text_2)).setText(theAnswerToUse2);
                            findViewById(R.id.drop_machine_1).setTag(theAnswerToUse2);
                            break;
                        }
                    }

                    // statement at position 1
                    String statementUsed1 = getRandomStatement();
                    String statementUsed1Id = getIdWithStatement(statementUsed1);
                    String statementAnswer1 = getAnswerWithId(statementUsed1Id);

                    if (!presentAnswersVisible.contains(statementAnswer1)) {
                        statementUsed1 = getRandomStatement();
                        statementUsed1Id = getIdWithStatement(statementUsed1);
                    } else {
                        Log.d("PopcornTrash", "Matching things :" + statementUsed1 + " -------> " + statementAnswer1);
                    }
                    ((TextView) findViewById(R.id.drag_text_1)).setText(statementUsed1);
                    findViewById(R.id.drag_bucket_1).setTag(statementUsed1Id);
                    answeredStatements.add(statementUsed1);
                    presentStatementsVisible.add(statementUsed1);

                    // statement at position 2
                    String statementUsed2 = getRandomStatement();
                    String statementUsed2Id = getIdWithStatement(statementUsed2);
                    String statementAnswer2 = getAnswerWithId(statementUsed2Id);

                    if (!presentAnswersVisible.contains(statementAnswer2)) {
                        statementUsed2 = getRandomStatement();
                        statementUsed2Id = getIdWithStatement(statementUsed2);
                    } else {
                        Log.d("PopcornTrash", "Matching things :" + statementUsed2 + " -------> " + statementAnswer2);
                    }
                    // A context with a single statement has none left for position 2.
                    if (statementUsed2 != null) {
                        ((TextView) findViewById(R.id.drag_text_2)).setText(statementUsed2);
                        findViewById(R.id.drag_bucket_2).setTag(statementUsed2Id);
                        answeredStatements.add(statementUsed2);
                        presentStatementsVisible.add(statementUsed2);
                    } else {
                        findViewById(R.id.drag_bucket_2).setVisibility(View.INVISIBLE);
                    }

                }

                // Resets both bucket images, replacing any success or miss image from the previous
                // context.
                if (isDesignWastebin) {
                    ((ImageView) findViewById(R.id.drag_image_1)).setImageResource(R.drawable.crumpledpaperball);
                    ((ImageView) findViewById(R.id.drag_image_2)).setImageResource(R.drawable.crumpledpaperball);
                } else {
                    ((ImageView) findViewById(R.id.drag_image_1)).setImageResource(R.drawable.popcorn_empty_rd);
                    ((ImageView) findViewById(R.id.drag_image_2)).setImageResource(R.drawable.popcorn_empty_rd);
                }
                // After the first start the slide-in no longer reveals the containers, so each
                // round fades them in here.
                if (wasSlideAnimShown) {
                    fadeIn(findViewById(R.id.drops_container), 600);
                    fadeIn(findViewById(R.id.drags_container), 600);
                }
            }
            // Round states fall through to here and break, so the end-state cases below never run
            // for them.
            default: {
                findViewById(R.id.overlay_container).setVisibility(View.GONE);
                findViewById(R.id.bottom_result_button).setVisibility(View.GONE);
                findViewById(R.id.top_result_container).setVisibility(View.GONE);
                break;
            }
            // Same sequence as a timeout, but the time post uses "0" and "0", analytics say
            // "lifelose" and ChallengeHelper gets other flags.
            case FAILURE_STATE: {
                stateType = "lifelose";
                Commons.postTimeSpentOnChallengeWithReason( getApplicationContext(), String.valueOf( mModule.getModuleId() ), levelId, challengeId + "", timeCounter+ "", "0", "0" );
                findViewById(R.id.score_info_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.drags_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.drops_container).setVisibility(View.INVISIBLE);

                if (isDesignWastebin) {
                    parentRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate_gameover_transition);
                } else {
                    parentRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate_gameover_transition);
                }
                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                saveAnswersOnAnalyticsServer(stateType,presentScore);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeHelper mChallengeHelper = new ChallengeHelper(ChallengePopcornMatchTrashTriviaActivity.this, userEmail, challenge, mModule, levelId, moduleId, false, true, 0);
                        mChallengeHelper.startChallengeWinLoseActivity();
                        finish();
                    }
                }, 2000);
                break;

            }

            // Marks the challenge complete and disables the button while loading. Without network
            // the activity finishes two seconds later. Otherwise the score is saved, the time is
            // posted with "1" and "N", and a win transition plays. Analytics go out as "success",
            // and presentScore goes to ChallengeHelper.
            case SUCCESS_STATE: {
                completeStatus = getString(R.string.yes);
                attemptStatus = getString(R.string.success);
                stateType = "success";
                challengeComplete = true;
                findViewById(R.id.bottom_result_button).setClickable(false);
                findViewById(R.id.bottom_result_button).setEnabled(false);
                ((TextView) findViewById(R.id.result_text)).setText(R.string.loading);
                indicatorVisible = true;
                if (!Commons.isNetworkAvailable(getApplicationContext())) {
                    networkUnavailable();
                    indicatorVisible = false;
                    findViewById(R.id.bottom_result_button).setClickable(true);
                    findViewById(R.id.bottom_result_button).setEnabled(true);

                } else {
                    // The score save runs in the background; its outcome does not change the
                    // hand-off that follows.
                    updateUserScoreAtApi(moduleId, levelId, String.valueOf(challengeId), String.valueOf(presentScore));
                    Commons.postTimeSpentOnChallengeWithReason( getApplicationContext(), String.valueOf( mModule.getModuleId() ), levelId, challengeId + "", timeCounter+ "", "1", "N" );
                    findViewById(R.id.score_info_container).setVisibility(View.INVISIBLE);
                    findViewById(R.id.drags_container).setVisibility(View.INVISIBLE);
                    findViewById(R.id.drops_container).setVisibility(View.INVISIBLE);

                    if (isDesignWastebin) {
                        // The win transition matches backgroundTransitionState unless permaRedBg
                        // forces the fourth one.
                        if (!permaRedBg) {
                            switch (backgroundTransitionState) {
                                case 1: {
                                    parentRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate_win_transition1);
                                    ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                    break;
                                }
                                case 2: {
                                    parentRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate_win_transition2);
                                    ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                    break;
                                }
                                case 3: {
                                    parentRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate_win_transition3);
                                    ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                    break;
                                }
                                default: {
                                    parentRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate_win_transition4);
                                    ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                    break;
                                }
                            }

                        } else {
                            parentRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate_win_transition4);
                            ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                        }
                    } else {
                        if (!permaRedBg) {
                            switch (backgroundTransitionState) {
                                case 1: {
                                    parentRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate_win_transition1);
                                    ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                    break;
                                }
                                case 2: {
                                    parentRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate_win_transition2);
                                    ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                    break;
                                }
                                case 3: {
                                    parentRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate_win_transition3);
                                    ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                    break;
                                }
                                default: {
                                    parentRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate_win_transition4);
                                    ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                    break;
                                }
                            }

                        } else {
                            parentRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate_win_transition4);
                            ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                        }
                    }
                    saveAnswersOnAnalyticsServer(stateType,presentScore);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChallengeHelper mChallengeHelper = new ChallengeHelper(ChallengePopcornMatchTrashTriviaActivity.this, userEmail, challenge, mModule, levelId, moduleId, false, false, presentScore);
                            mChallengeHelper.startChallengeWinLoseActivity();
                            finish();
                        }
                    }, 2000);
                }
                break;

            }

        }
        // Stored after the switch. QUESTIONS_FINISHED_STATE returns early, so the state its nested
        // call stores stays.
        currentState = state;
    }

    /**
     * Done when no statement is on a bucket and every question of the context has been shown. With
     * 4 statements, two start on screen and two replace them; after the fourth drop, 4 shown
     * equals 4 questions. Null or empty lists count as not done.
     */
    private boolean isAtEnd() {
        if (questions == null || questions.isEmpty()) {
            return false;
        }
        if (answeredStatements == null || answeredStatements.isEmpty()) {
            return false;
        }
        if (presentStatementsVisible.isEmpty()) {
            if (questions.size() == answeredStatements.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Steps to the state constant one above the current value.
     */
    private void nextState() {
        setState(currentState + 1);
    }

    /**
     * Picks an answer for the freed machine and a statement for the freed bucket, adds both to the
     * visible lists, and returns {answer, statement}. The statement is null when none is left.
     */
    private String[] getRandomAnswerAndStatement() {
        HashMap<String, ArrayList<String>> statementsWithAnswers = new HashMap<>();

        ArrayList<String> viableAnswers = new ArrayList<>();
        ArrayList<String> viableStatements = new ArrayList<>();

        // appropriateAnswers ends as the visible answers no visible statement needs, and is only
        // logged.
        ArrayList<String> appropriateAnswers = (ArrayList<String>) presentAnswersVisible.clone();

        // A visible statement whose answer is gone goes to viableStatements. If both buckets show
        // statements for A, dropping one removes A, so the other needs A back on the freed
        // machine.
        for (String statement : presentStatementsVisible) {

            String id = getIdWithStatement(statement);
            String answer = getAnswerWithId(id);

            Log.d(TAG, "matching " + id + " : " + statement + "," + answer);

            if (presentAnswersVisible.contains(answer)) {
                appropriateAnswers.remove(answer);
            } else {
                viableStatements.add(statement);
            }

        }

        String useThisAnswer = null;
        String useThisStatement = null;

        Commons.log_i(TAG, "present items " + presentStatementsVisible.size() + " : " + presentAnswersVisible.size());
        Commons.log_i(TAG, "missing items " + viableStatements.size() + " : " + appropriateAnswers.size());

        if (!viableStatements.isEmpty()) {
            // Case 1: a visible statement has no matching answer on screen, so its answer is shown
            String statement = viableStatements.remove(0);
            String id = getIdWithStatement(statement);
            String answer = getAnswerWithId(id);
            presentAnswersVisible.add(answer);
            useThisAnswer = answer;
            // With that answer restored, the new statement comes from unanswered statements whose
            // answer is now visible, so it can be matched.
            for (MTRR aQuestion : questions) {
                if (!answeredStatements.contains(aQuestion.getStatement())) {
                    if (presentAnswersVisible.contains(aQuestion.getAnswers())) {
                        ArrayList<String> tempAnswers = statementsWithAnswers.get(aQuestion.getAnswers());
                        if (tempAnswers == null) {
                            tempAnswers = new ArrayList<>();
                        }
                        tempAnswers.add(aQuestion.getStatement());

                        statementsWithAnswers.put(aQuestion.getAnswers(), tempAnswers);

                        if (!viableAnswers.contains(aQuestion.getAnswers())) {
                            viableAnswers.add(aQuestion.getAnswers());
                        }
                    }
                }
            }


            // An answer group is drawn first and then a statement in it, so each candidate answer
            // is equally likely however many statements share it.
            if (!viableAnswers.isEmpty()) {
                String theAnswerToUse = viableAnswers.get(commonRandom.nextInt(viableAnswers.size()));
                ArrayList<String> magicValues = statementsWithAnswers.get(theAnswerToUse);
                if (magicValues != null && !magicValues.isEmpty()) {
                    useThisStatement = magicValues.get(commonRandom.nextInt(magicValues.size()));
                }
                if (useThisStatement != null)
                    presentStatementsVisible.add(useThisStatement);
            }

            Commons.log_i(TAG, "case 1" + viableAnswers.size() + " : (" + useThisStatement + "," + useThisAnswer + ")");

        } else {
            // Case 2: every visible statement has its answer on screen, so a new answer and statement are picked
            for (MTRR aQuestion : questions) {
                // Case 2 groups every unanswered statement by answer, visible or not.
                if (!answeredStatements.contains(aQuestion.getStatement())) {
                    ArrayList<String> tempAnswers = statementsWithAnswers.get(aQuestion.getAnswers());
                    if (tempAnswers == null) {
                        tempAnswers = new ArrayList<>();
                    }
                    tempAnswers.add(aQuestion.getStatement());
                    statementsWithAnswers.put(aQuestion.getAnswers(), tempAnswers);
                    if (!viableAnswers.contains(aQuestion.getAnswers())) {
                        viableAnswers.add(aQuestion.getAnswers());
                    }
                }
            }

            // Visible B and C, visible s2 for B, unanswered s3 for C, s4 for A, s5 for D. A draw
            // of C picks s3; C is already shown, so the filter leaves A and D, and one becomes the
            // answer. The statement's answer is always shown or returned.
            if (viableAnswers.size() > 0) {
                useThisAnswer = viableAnswers.get(commonRandom.nextInt(viableAnswers.size()));
            }

            ArrayList<String> magicValues = statementsWithAnswers.get(useThisAnswer);
            if (magicValues != null && !magicValues.isEmpty()) {
                String statement = magicValues.get(commonRandom.nextInt(magicValues.size()));
                useThisStatement = statement;
            }

            // avoid showing an answer that is already visible
            if (presentAnswersVisible.contains(useThisAnswer)) {
                // Drops every visible answer from the candidates so the freed machine never
                // repeats one; with none left the answer becomes null.
                Iterator<String> answerIterator = viableAnswers.iterator();
                while (answerIterator.hasNext()) {
                    String answer = answerIterator.next();
                    if (presentAnswersVisible.contains(answer)) {
                        answerIterator.remove();
                    }
                }
                if (viableAnswers.size() > 0) {
                    useThisAnswer = viableAnswers.get(commonRandom.nextInt(viableAnswers.size()));
                } else {
                    useThisAnswer = null;
                }
            }

            if (useThisAnswer != null) {
                presentAnswersVisible.add(useThisAnswer);
            }

            if (useThisStatement != null) {
                presentStatementsVisible.add(useThisStatement);
            }

            Commons.log_i(TAG, "case 2 :" + viableAnswers.size() + " : (" + useThisStatement + "," + useThisAnswer + ")");

        }

        // Fallback to any hidden answer of the context. getRandomAnswer needs at least one, since
        // nextInt(0) throws.
        if (useThisAnswer == null) {
            useThisAnswer = getRandomAnswer();
            presentAnswersVisible.add(useThisAnswer);
        }


        return new String[]{useThisAnswer, useThisStatement};
    }

    /**
     * The question text fades out and in over 500 ms each, and the next key shows at once. 1600 ms
     * later the shared setup takes that key off the list. With no key left it goes to
     * QUESTIONS_FINISHED_STATE.
     */
    private void nextContext() {

        fadeOut(questionTv, 500);
        // This replaces fadeOut's listener, so questionTv is never set INVISIBLE and fades back in
        // right away.
        questionTv.getAnimation().setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                questionTv.clearAnimation();
                fadeIn(questionTv, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        // The text changes while the fade-out is still running.
        if (contexts.size() > 0) {
            questionTv.setText(contexts.get(0).equalsIgnoreCase(EMPTY_CONTEXT_NAME) ? "" : contexts.get(0));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setState(CHALLENGE_PROGRESS_QA2);
                }
            }, 1600);
        } else {
            setState(QUESTIONS_FINISHED_STATE);
        }
    }

    /**
     * Looks up the id by statement text within the current context, ignoring case. A null or
     * unknown statement gives null, since equalsIgnoreCase(null) is false.
     */
    private String getIdWithStatement(String statement) {
        for (MTRR mtrr : questions) {
            if (mtrr.getStatement().equalsIgnoreCase(statement)) {
                return String.valueOf(mtrr.getStatementId());
            }
        }

        return null;
    }

    /**
     * Saves the final score once OAuthManager hands a Retrofit instance to onSuccess. Every body
     * value is a string, and flag is "N". A good response is only logged. A transport failure
     * shows a toast, and both failure paths report to Crashlytics.
     */
    public  void updateUserScoreAtApi(final String moduleId, final String levelId, final String challengeId, final String score) {
        Log.d("Popcorn", moduleId + levelId + challengeId + score + "n");
        SharedPreferences preferences = getSharedPreferences("application_settings", 0);
        // Reads the email again from the same settings; this local hides the field of the same
        // name.
        final String userEmail = preferences.getString("email", null);
        OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                JsonObject object = new JsonObject();
                object.addProperty("Email", userEmail);
                object.addProperty("module_id", moduleId);
                object.addProperty("level_id", levelId);
                object.addProperty("Chalenge_id", String.valueOf(challengeId));
                object.addProperty("score", String.valueOf(score));
                object.addProperty("flag", "N");
                Call<SaveDataResponse> callPopcornSave = request.postUserScore(object);
                callPopcornSave.enqueue(new Callback<SaveDataResponse>() {
                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                        SaveDataResponse aParsedResponse = response.body();
                        if (aParsedResponse != null && aParsedResponse.getResult().equalsIgnoreCase("Saved")) {
                            Log.d("Popcorn", "aaaaaaaaandd we have a touchdown!");
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {
                        Toast.makeText(ChallengePopcornMatchTrashTriviaActivity.this, "Something went wrong while connecting to the server", Toast.LENGTH_SHORT).show();
                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("POP UpdateUserScore data call failed for: " + userEmail + " : " + challengeId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                try {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("2POP UpdateUserScore data call failed for: " + userEmail + " : " + challengeId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        OAuthManager authManager = new OAuthManager
                (ChallengePopcornMatchTrashTriviaActivity.this, tokenReceivedListener);
        authManager.makeSecureRequest();
    }

    /**
     * Reverse of getIdWithStatement within the current context, comparing ids without case; null
     * when not found.
     */
    private String getStatementWithId(String id) {
        for (MTRR mtrr : questions) {
            if (String.valueOf(mtrr.getStatementId()).equalsIgnoreCase(id)) {
                return mtrr.getStatement();
            }
        }
        return null;
    }

    /**
     * Draws an answer of the current context not yet on a machine. The candidate list must not be
     * empty, since nextInt(0) throws. The null test and the return use separate draws.
     */
    private String getRandomAnswer() {
        ArrayList<String> viableTypes = new ArrayList<>();

        for (String type : allAnswersType) {

            if (!presentAnswersVisible.contains(type)) {
                viableTypes.add(type);
            }

        }
        String useThis = null;

        if (viableTypes.get(commonRandom.nextInt(viableTypes.size())) != null) {
            useThis = viableTypes.get(commonRandom.nextInt(viableTypes.size()));
        }
        return useThis;
    }

    /**
     * Draws an unanswered statement whose answer is already on a machine, or returns null when the
     * remaining statements all belong to hidden answers.
     */
    private String getRandomStatement() {
        ArrayList<MTRR> viableStatements = new ArrayList<>();
        for (MTRR aQuestion : questions) {
            if (!answeredStatements.contains(aQuestion.getStatement())) {
                viableStatements.add(aQuestion);
            }
        }
        Iterator<MTRR> aQuestionIterator = viableStatements.iterator();
        while (aQuestionIterator.hasNext()) {
            MTRR aQuestion = aQuestionIterator.next();
            if (!presentAnswersVisible.contains(aQuestion.getAnswers())) {
                aQuestionIterator.remove();
            }
        }
        if (viableStatements.size() > 0) {
            return viableStatements.get(commonRandom.nextInt(viableStatements.size())).getStatement();
        }
        return null;
    }

    /**
     * One-shot burst from the bucket using a pool of 30 particles, each living 1000 ms, with
     * speeds between 0.1 and 0.25.
     */
    private void burstPopcorn(View view) {
        new ParticleSystem(this, 30, R.drawable.popcorn_new, 1000)
                .setSpeedRange(0.1f, 0.25f)
                .oneShot(view, 300);
    }

    /**
     * Plays a 500 ms red transition, turns the score box, lives label and heart red, and reverses
     * them two seconds later. Once lastLife is set, the method does nothing.
     */
    private void performWrongAnimations() {
        LinearLayout questionContainerRlt = (LinearLayout) findViewById(R.id.score_info_container);
        if (!lastLife) {
            Log.d(TAG, " TOTAL LIVES - WRONG IS " + (totalLives - wrongAnswersCount));
            // With 5 lives, mistakes 1 to 4 leave 4, 3, 2 and 1, taking the first, last, second
            // and third branches. Every branch loads the same transition; only the one-life branch
            // sets the flags.
            if ((totalLives - wrongAnswersCount) > 3) {
                setBackgroundTransitionDrawable();
            } else if ((totalLives - wrongAnswersCount) == 2) {
                setBackgroundTransitionDrawable();
            } else if ((totalLives - wrongAnswersCount) == 1) {
                setBackgroundTransitionDrawable();
                lastLife = true;
                permaRedBg = true;
                Log.d(TAG, " LAST LIFE IS TRUE ");
            } else {
                setBackgroundTransitionDrawable();
            }

            final TransitionDrawable transitionDrawable = (TransitionDrawable) parentRlt.getBackground();
            transitionDrawable.startTransition(BACKGROUND_TRANSITION_DURATION / 6);
            questionContainerRlt.setBackgroundResource(R.drawable.question_container_wrong_np);
            txtLives.setTextColor(ContextCompat.getColor(ChallengePopcornMatchTrashTriviaActivity.this, R.color.life_loss_red_color));
            ((ImageView) findViewById(R.id.hearts_iv)).setImageResource(R.drawable.lives_heart_red);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The reset is skipped if the last life was reached during these two seconds,
                    // so the red state stays.
                    if (!lastLife) {
                        txtLives.setTextColor(ContextCompat.getColor(ChallengePopcornMatchTrashTriviaActivity.this, R.color.white));
                        ((ImageView) findViewById(R.id.hearts_iv)).setImageResource(R.drawable.lives_heart);
                        questionContainerRlt.setBackgroundResource(R.drawable.question_container_default_np);
                        transitionDrawable.reverseTransition(BACKGROUND_TRANSITION_DURATION / 6);
                    }

                }
            }, 2000);

        }
    }

    /**
     * Inclusive range: randInt(1, 3) is nextInt(3) + 1, so 1, 2 or 3.
     */
    private int randInt(int min, int max) {
        Random aRandomInt = new Random();
        int answer = aRandomInt.nextInt((max - min) + 1) + min;
        return answer;
    }

    /**
     * Picks the wrong-answer transition for the current background and design. The default case
     * uses the first popcorn transition, and randInt(1, 3) never yields a value that reaches it.
     */
    private void setBackgroundTransitionDrawable() {
        switch (backgroundTransitionState) {

            case 1: {
                if (!isDesignWastebin) {
                    parentRlt.setBackground(ContextCompat.getDrawable(ChallengePopcornMatchTrashTriviaActivity.this, R.drawable.mtrr_popcorn_wrong_transition1));
                } else {
                    parentRlt.setBackground(ContextCompat.getDrawable(ChallengePopcornMatchTrashTriviaActivity.this, R.drawable.mtrr_wastebin_wrong_transition1));
                }
                break;
            }
            case 2: {
                if (!isDesignWastebin) {
                    parentRlt.setBackground(ContextCompat.getDrawable(ChallengePopcornMatchTrashTriviaActivity.this, R.drawable.mtrr_popcorn_wrong_transition2));
                } else {
                    parentRlt.setBackground(ContextCompat.getDrawable(ChallengePopcornMatchTrashTriviaActivity.this, R.drawable.mtrr_wastebin_wrong_transition2));
                }
                break;
            }
            case 3: {
                if (!isDesignWastebin) {
                    parentRlt.setBackground(ContextCompat.getDrawable(ChallengePopcornMatchTrashTriviaActivity.this, R.drawable.mtrr_popcorn_wrong_transition3));
                } else {
                    parentRlt.setBackground(ContextCompat.getDrawable(ChallengePopcornMatchTrashTriviaActivity.this, R.drawable.mtrr_wastebin_wrong_transition3));
                }
                break;
            }
            default: {
                parentRlt.setBackground(ContextCompat.getDrawable(ChallengePopcornMatchTrashTriviaActivity.this, R.drawable.mtrr_popcorn_wrong_transition1));
                break;
            }
        }

    }

    /**
     * Fades from 0.1 to full alpha and sets VISIBLE at the end; this is how hidden containers and
     * buckets reappear.
     */
    private void fadeIn(final View view, long duration) {
        AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
        fadeIn.setDuration(duration);
        view.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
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

    /**
     * Fades out and sets INVISIBLE at the end, unless a caller replaces the listener as
     * fadeOutAnimateNextQuestion and nextContext do.
     */
    private void fadeOut(final View view, long duration) {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(duration);
        view.startAnimation(fadeOut);
        view.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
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

    /**
     * While an answer or retrace animation runs, every touch is consumed and ignored, so no bucket
     * can be picked up mid-sequence.
     */
    View.OnTouchListener mOnTouchListner = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (!isAnimationRunning && !retraceAnimationRunning) {
                if (e.getAction() == MotionEvent.ACTION_DOWN && v.getVisibility() == View.VISIBLE) {
                    originalX = v.getX();
                    originalY = v.getY();
                    Log.d("TEXTVIS", "ogx " + originalX + "ogy " + originalY);

                    // The bucket's tag, a statement id string, becomes both clip text and clip
                    // label; the drop handler reads the label.
                    final ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
                    final String[] types = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    final ClipData dragData = new ClipData(v.getTag().toString(), types, item);
                    shadowBuilder = new MyShadowBuilder(v);
                    // The popcorn design hides the statement text while dragging;
                    // ACTION_DRAG_ENDED shows it again.
                    if (!isDesignWastebin) {
                        if (v.findViewById(R.id.drag_text_1) != null) {
                            v.findViewById(R.id.drag_text_1).setVisibility(View.INVISIBLE);
                            Log.d("TEXTVIS", "view 1 is null");
                        }
                        if (v.findViewById(R.id.drag_text_2) != null) {
                            v.findViewById(R.id.drag_text_2).setVisibility(View.INVISIBLE);
                            Log.d("TEXTVIS", "view 2 is null");
                        }
                    }

                    // The bucket is passed as local state so machines can reach it through
                    // getLocalState, and it is hidden so only the shadow moves.
                    v.startDrag(dragData,  // the data to be dragged
                            shadowBuilder,  // the drag shadow builder
                            v,      // local state: the dragged view
                            0          // flags
                    );
                    v.setVisibility(View.INVISIBLE);
                    return true;
                }
                // A touch that ends without a drag shows the bucket again.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    v.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
            return true;
        }
    };
    /**
     * Runs on each registered machine. Only visible machines judge a drop, comparing the
     * statement's correct answer with the machine's tag. The drag-started event gets true on every
     * path, so each machine receives the rest of the drag.
     */
    private View.OnDragListener mOnDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent e) {
            int action = e.getAction();

            final View sourceView = (View) e.getLocalState();

            // Only the machine under the drag gets location events, so at most one machine is
            // enlarged; the exit, drop or end event shrinks it back.
            if (e.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                v.setScaleX(1.2F);
                v.setScaleY(1.2F);
                if (isDesignWastebin) {
                    ((ImageView) ((RelativeLayout) v).getChildAt(0)).setImageResource(R.drawable.trash_trivia_can_open);
                }
            } else {
                v.setScaleX(1F);
                v.setScaleY(1F);
                if (isDesignWastebin) {
                    ((ImageView) ((RelativeLayout) v).getChildAt(0)).setImageResource(R.drawable.trash_trivia_can_closed);
                }
            }


            if (v.getVisibility() == View.VISIBLE) {
                switch (action) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                    case DragEvent.ACTION_DROP:
                        shadowBuilder = null;
                        // The label is the dragged statement id, and askedToDrop is its answer in
                        // the current context, or null when the id is not there.
                        String dragData = e.getClipDescription().getLabel().toString();
                        Commons.log_i(TAG, "result " + dragData + " : "  + v.getTag());
                        String askedToDrop = getAnswerWithId(dragData);
                        // Without network the drop is still judged below and nothing is recorded;
                        // networkUnavailable finishes two seconds later.
                        if (!Commons.isNetworkAvailable(getApplicationContext())) {
                            networkUnavailable();
                        } else {
                            if (v.getTag() != null && (askedToDrop != null)) {
                                timeSpent = (System.currentTimeMillis() - answerTime) / 1000L;
                                Log.e("timespent", timeSpent + " and answertime is " + answerTime);
                                answerTime = System.currentTimeMillis();
                                saveAnswerOnServer(askedToDrop.equals(v.getTag()), getQuestionWithId(dragData));
                            }

                        }

                        // Every drop moves the bar, right or wrong.
                        pbChallenge.setProgress(pbChallenge.getProgress() + 1);

                        // Correct only when the machine's tag equals the answer exactly; a null
                        // answer counts as wrong.
                        if ((askedToDrop != null) && askedToDrop.equals(v.getTag())) {
                            if (isDesignWastebin) {
                                ImageView droppedImage = v.findViewById(R.id.drop_image_1);
                                if (droppedImage == null) {
                                    droppedImage = v.findViewById(R.id.drop_image_2);
                                    if (droppedImage == null) {
                                        droppedImage = v.findViewById(R.id.drop_image_3);
                                    }
                                }

                                if (droppedImage != null) {
                                    droppedImage.setImageResource(R.drawable.trash_trivia_can_correct);
                                }
                            }
                            Log.d("Popcorn", "CORRECT");
                            correctAnswer(v, dragData, sourceView);
                        } else {
                            wrongAnswer(v, dragData, sourceView);
                            Log.d("Popcorn", "WRONG");
                        }
                        break;
                    // After a drop, each machine gets this event, but checkAndTraceBack acts only
                    // when no answer sequence runs. So an unjudged drag slides back here, and a
                    // judged one is returned by animateAndBringNextQuestion.
                    case DragEvent.ACTION_DRAG_ENDED:
                        if (!isDesignWastebin) {
                            if (sourceView.findViewById(R.id.drag_text_1) != null) {
                                sourceView.findViewById(R.id.drag_text_1).setVisibility(View.VISIBLE);
                                Log.d("TEXTVIS", "view 1 is null");
                            }
                            if (sourceView.findViewById(R.id.drag_text_2) != null) {
                                sourceView.findViewById(R.id.drag_text_2).setVisibility(View.VISIBLE);
                                Log.d("TEXTVIS", "view 2 is null");
                            }
                        }
                        checkAndTraceBack(sourceView);
                        break;
                    default:
                        return false;
                }
            }
            return true;
        }
    };

    /**
     * run() executes on the Timer thread and only posts its work to the main handler.
     */
    private class CustomTimerTask extends TimerTask {
        /**
         * Called in TIMER_START_STATE; resets every per-run counter and the pause flags, so a
         * restart begins running even if the game was paused.
         */
        public CustomTimerTask() {
            screenPaused = false;
            cancelTask = false;
            paused = false;
            presentScore = 0;
            correctAnsweredQuestionsCount = 0;
            timeCounter = -1;
            presentQIndex = 0;
            pendingAnswer = 0;

            wrongAnswersCount = 0;
            isAnimationRunning = false;
        }

        @Override
        public void run() {
            handler.post(() -> {
                    // A tick while paused, hidden or cancelled does nothing and leaves timeCounter
                    // as it is, so time stands still.
                    if (!paused && !cancelTask && !screenPaused) {
                        if (timeCounter < 0) {
                            Log.d("HTPSEC", "time counter happening");
                        } else if (timeCounter > totalTime) {
                            setState(TIMER_ENDED_STATE);
                        } else {
                            // timeLeft runs from 120 at counter 0 down to 0 at counter 120; the
                            // label is padded with two spaces and ends in s.
                            int timeLeft = totalTime - timeCounter;
                            if (timeLeft == LAST_FEW_SECONDS) {
                                findViewById(R.id.score_info_container).setBackgroundResource(R.drawable.question_container_wrong_np);
                                permaRedBg = true;
                                if (!isDesignWastebin) {
                                    parentRlt.setBackground(ContextCompat.getDrawable(ChallengePopcornMatchTrashTriviaActivity.this, R.drawable.mtrr_popcorn_wrong_transition3));
                                } else {
                                    parentRlt.setBackground(ContextCompat.getDrawable(ChallengePopcornMatchTrashTriviaActivity.this, R.drawable.mtrr_wastebin_wrong_transition3));
                                }
                                ((TransitionDrawable) parentRlt.getBackground()).startTransition(BACKGROUND_TRANSITION_DURATION);
                                Animation zoomIn = AnimationUtils.loadAnimation(ChallengePopcornMatchTrashTriviaActivity.this, R.anim.zoom_in);
                                zoomIn.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        Animation zoomInOut = AnimationUtils.loadAnimation(ChallengePopcornMatchTrashTriviaActivity.this, R.anim.blink);
                                        findViewById(R.id.challenge_timer).setAnimation(zoomInOut);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                findViewById(R.id.challenge_timer).setAnimation(zoomIn);
                            }
                            String timerText = "  " + (timeLeft) + "s";
                            ((TextView) findViewById(R.id.challenge_timer)).setText(timerText);
                            findViewById(R.id.challenge_timer).requestLayout();
                        }

                        // The tick that first shows the full time also opens the first round, one
                        // second after the start, if there is network and at least one grouped
                        // question.
                        if (timeCounter == 0) {
                            if (!Commons.isNetworkAvailable(getApplicationContext())) {
                                networkUnavailable();
                            } else if (myQuestions == null || myQuestions.isEmpty()) {
                                networkUnavailable();
                            } else {
                                setState(CHALLENGE_PROGRESS_QA1);
                            }

                        }
                        // Also advances on the tick that ended the run; by then stopTimer has set
                        // cancelTask, so queued ticks stop.
                        timeCounter++;
                    }
                }
            );
        }
    }

    /**
     * Drag shadow drawn from the bucket itself; it records the size the framework asks for.
     */
    private class MyShadowBuilder extends View.DragShadowBuilder {
        private Point shadowSize;

        public MyShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            shadowSize = size;
            super.onProvideShadowMetrics(size, touch);
        }

        public Point getShadowSize() {
            return shadowSize;
        }
    }

    private boolean isChallengeStartInBonusPeriod;
    /**
     * Set in SUCCESS_STATE; onBackPressed then lets the back key through.
     */
    private Boolean challengeComplete = false;

    /**
     * A correct drop after 12 s appends
     * {"question_id":"42","answers":[{"answer":"1","timespent":12}]}; "answer" is "1" or "0" as a
     * string.
     */
    private void addToPostData(String questionID, boolean isAnswerCorrect, long timespent) {

        String isCorrect;
        if (isAnswerCorrect) {
            isCorrect = "1";
        } else {
            isCorrect = "0";
        }
        JsonObject objectToSend = new JsonObject();
        objectToSend.addProperty("question_id", questionID);
        JsonArray answersArray = new JsonArray();

        JsonObject answerObject = new JsonObject();
        answerObject.addProperty("answer", isCorrect);
        answerObject.addProperty("timespent",timespent);
        answersArray.add(answerObject);

        objectToSend.add("answers", answersArray);

        questionsArray.add(objectToSend);

        Log.e("QuestionArrayToSend", questionsArray.toString());
    }

    /**
     * Sends only if at least one drop was recorded. The properties are added to
     * saveAnswersJsonObject, which already holds challenge_id, once OAuthAnalyticsManager supplies
     * a Retrofit instance. Failures only go to Crashlytics.
     */
    private void saveAnswersOnAnalyticsServer(String completion, int score) {

        if (questionsArray != null && (questionsArray.size() > 0)) {
            OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {
                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    // addProperty and add overwrite existing keys, so a later send from this
                    // activity replaces completion, score and questions instead of adding more.
                    saveAnswersJsonObject.addProperty("completion", completion);
                    saveAnswersJsonObject.addProperty("score", score);
                    saveAnswersJsonObject.add("questions", questionsArray);
                    request.postAnalyticsAnswers(saveAnswersJsonObject).enqueue(new Callback<SaveAnalyticsResponse>() {
                        @Override
                        public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                            SaveAnalyticsResponse answerResponse = response.body();
                            if (answerResponse != null)
                                Log.e("BigDaddy", "response for save answers is " + answerResponse.getStatus());
                        }

                        @Override
                        public void onFailure(Call<SaveAnalyticsResponse> call, Throwable t) {
                            try {
                                FirebaseCrashlytics.getInstance().recordException(new Throwable("POP Analytics data call failed for: " + userEmail + " : " + challengeId));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void onFailure() {
                    try {
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("2POP Analytics data call failed for: " + userEmail + " : " + challengeId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            OAuthAnalyticsManager authAnalyticsManager = new OAuthAnalyticsManager(ChallengePopcornMatchTrashTriviaActivity.this, tokenReceivedListener);
            authAnalyticsManager.makeSecureRequest();

        }
    }
}
