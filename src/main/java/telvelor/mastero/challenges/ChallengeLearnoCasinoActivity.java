/*
 * Runs a timed quiz styled as a roulette table. Each round shows one statement in the wheel's
 * centre and four answer texts on betting chips. The player taps a chip and may tap it again
 * during a three-second double-down countdown; a spinning ball then stops on that chip and the
 * round is scored. onCreate wires the views, schedules the opening animations and loads shuffled
 * questions. Taps, timers and the ball's update listener hand control to correctAnswerSeq or
 * wrongAnswerSeq, which schedule the next round; flags such as masterClickEnabled and gameOver
 * pick each path, and answers are posted for analytics.
 */
package telvelor.mastero.challenges;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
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

import telvelor.mastero.R;
import telvelor.mastero.helpers.ChallengeHelper;
import telvelor.mastero.helpers.ToastHelper;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.challengedata.matchrightresponsev2.MtrrOptionsV2;
import telvelor.mastero.models.challengedata.matchrightresponsev2.MtrrV2;
import telvelor.mastero.models.challengedata.matchrightresponsev2.MtrrV2s;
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

/**
 * One screen holds the whole game; every step runs on the main thread through Handler posts,
 * CountDownTimers and animator callbacks, so the order of those delayed calls is what sequences a
 * round.
 */
public class ChallengeLearnoCasinoActivity extends AppCompatActivity {

    private Module mModule;
    private Challenge mChallenge;

    /**
     * Tag for every debug log line written by this screen.
     */
    private final String TAG = "LearnO";

    /**
     * Milliseconds for one idle revolution of the wheel; speedUpRouletteCanvas divides this by 5,
     * giving 1000 ms per revolution, then steps back up to 5000.
     */
    private final int ROULETTE_CANVAS_SPIN_DURATION = 5000;
    /**
     * Milliseconds for one full turn of the ball, so the ball sweeps 120 degrees per second.
     */
    private final int BALL_SPIN_DURATION = 3000;
    /**
     * Half-width in degrees of each chip's landing window: chip two matches 85 to 95 exclusive,
     * and at 120 degrees per second the ball crosses a 10 degree window in about 83 ms.
     */
    private final int ANGLE_TOLERANCE = 5;
    /**
     * Milliseconds for the dealer panel to slide in or out; the 500 ms gap between slideDealerOut
     * and the timer start in startGame matches it.
     */
    private final int DEALER_ENTER_OUT_DURATION = 500;

    /**
     * Question set passed in the intent; setChallengeData reads it, and a null value ends the
     * screen.
     */
    private MtrrV2s mtrrV2GameData;
    /**
     * Questions in shuffled order, walked forward by currentIndex; questionCount holds its size.
     */
    private List<MtrrV2> questionsList;
    /**
     * Question whose context fills questionTv; it changes only when all of its statements are used
     * up.
     */
    private MtrrV2 currentQuestion;
    /**
     * Options of currentQuestion in shuffled order. Each pairs a statement with its answer; the
     * first four supply the four chip texts, and all of them supply statements for the centre.
     */
    private List<MtrrOptionsV2> currentOptions;

    /**
     * Email read from preferences ("na" when absent); sent with the score and written into crash
     * reports.
     */
    private String userEmail;
    private Toolbar toolbar;
    /**
     * timerTv shows the remaining seconds, livesTv the remaining lives, centerOptionTv the
     * statement to match, and the four doubleDownCounter views the 3-2-1 countdown drawn over each
     * option.
     */
    private TextView timerTv, livesTv, questionTv, centerOptionTv, getReadyCounterTv, doubleDownCounter1Tv,
            doubleDownCounter2Tv, doubleDownCounter3Tv, doubleDownCounter4Tv, dealerTv, resumeBtnTv, challengeListBtnTv;

    private TextView a1Tv, a2Tv, b1Tv, b2Tv, c1Tv, c2Tv, d1Tv, d2Tv;

    /**
     * The four answer texts; the listener compares the tapped one's text against currentOptions to
     * grade the round.
     */
    private TextView option1Tv, option2Tv, option3Tv, option4Tv;

    /**
     * The plain blue, green, yellow and pink chips sit at the table and get highlighted on a tap;
     * the BetIv chips sit on the options and are hidden or swapped for double-down art.
     */
    private ImageView rouletteBaseIv, rouletteCenterIv, rouletteSpinnerIv, blueChipIv, greenChipIv, yellowChipIv, pinkChipIv,
                        blueChipBetIv, greenChipBetIv, yellowChipBetIv, pinkChipBetIv, ballIv, scoreHeartsIv, timerIv;

    private RelativeLayout getReadyRlt, pausedContainerRlt, parentRlt;
    private LinearLayout dealerLlt, gameLlt, questionContainerLlt, doubleDownOption1Llt, doubleDownOption2Llt,
                        doubleDownOption3Llt, doubleDownOption4Llt, rouletteParentLlt;

    private ProgressBar mProgressBar;
    private Animation blinkAnimation;

    /**
     * doubleDownCount starts at 4 because each countdown tick lowers it before showing it.
     * gameTimerCount is the number shown beside the timer. lifeCount starts at 4. optionIndex
     * counts finished rounds for the progress bar. cyclesComplete counts ball frames inside any
     * chip window, and stopBallAt holds the chosen chip, 1 to 4.
     */
    private int levelId, getReadyCount = 4, doubleDownCount =4,
                FADE_DURATION = 400, GAME_TIMER = 12000, gameTimerCount = 12,
                lifeCount = 4, score = 0, width = 0, cyclesComplete = 0, stopBallAt = 0, currentIndex = 0,
                questionCount = 0;

    /**
     * The wheel and ball animators; they stay null until the first spin and the first ball throw,
     * hence the null checks before cancelling them.
     */
    private ObjectAnimator rouletteCanvasAnimator, ballSpinAnimator;
    private AnimationDrawable ballSpin;
    /**
     * Statements already played for the current question, stored as the exact centre text; a
     * statement can be added twice on a double-down tap, which is harmless because the list is
     * only searched with contains.
     */
    private ArrayList<String> answeredStatements = new ArrayList<>();
    /**
     * startTime is when the screen opened and feeds the journey duration in onDestroy; answerTime
     * is when the dealer left, and each answer's seconds are measured from it.
     */
    private long startTime, timeSpent, answerTime;
    /**
     * masterClickEnabled gates every tap, isDoubleDownTimerRunning tells a first tap from a
     * double-down tap, and isAnswerCorrect keeps the tap's grade until the ball lands. gameOver
     * stops any second win, loss or timeout handling.
     */
    private boolean optionClickEnabled = true, masterClickEnabled = true, isDoubleDownTimerRunning = false, didUserOptForDoubleDown = false, isAnswerCorrect = false, gameOver = false;

    /**
     * gameTimer is replaced on each round start and stays null until 4.5 s after launch; the
     * listener ignores taps until it exists.
     */
    private CountDownTimer gameTimer, doubleDownTimer;

    private int optionIndex = 0, savedTime = 0;

    private boolean pausable = false, isPaused = false;

    /**
     * Body of the analytics post: challenge_id is set in onCreate, and completion, score and
     * questions are added when it is sent.
     */
    private JsonObject saveAnswersJsonObject = new JsonObject();
    /**
     * One entry per graded statement, appended by addToPostData; saveAnswersOnAnalyticsServer
     * sends nothing while it is empty.
     */
    private JsonArray questionsArray = new JsonArray();
    private JsonArray answersJsonArray = new JsonArray();
    private JsonObject questionJsonObject = new JsonObject();
    private Typeface motionCtrlB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up any view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_learno_casino);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        // Private app settings file; only the saved email is read here.
        SharedPreferences prefs = getSharedPreferences("application_settings", MODE_PRIVATE);
        userEmail = prefs.getString("email", "na");
        mModule = (Module) getIntent().getSerializableExtra("mModule");
        mChallenge = (Challenge) getIntent().getSerializableExtra("challenge");
        // A missing or zero levelID falls back to level 1 below; the cast is to Integer because
        // the extra arrives as a Serializable.
        levelId = (Integer) getIntent().getSerializableExtra("levelID");
        if(levelId == 0){
            levelId = 1;
        }
        mtrrV2GameData = (MtrrV2s) getIntent().getSerializableExtra("challenge_data");
        // mChallenge is read at once, so the screen needs the "challenge" extra to start.
        saveAnswersJsonObject.addProperty("challenge_id", String.valueOf(mChallenge.getId()));
        startTime = System.currentTimeMillis();
        // initViews runs first because the other two calls use its views. startGame only queues
        // delayed work, so setChallengeData has filled the first statement and options by the time
        // the wheel fades in one second later.
        initViews();
        startGame();
        setChallengeData();
    }

    private void initViews() {
        // Screen width in pixels, used to give the two pause buttons half the width each.
        width = getWindowManager().getDefaultDisplay().getWidth();
        // Status bar colour can only be set this way on Lollipop and later, so older devices keep
        // their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.learno_casino_main));
        }

        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");
        parentRlt = findViewById(R.id.parent_rlt);
        gameLlt = findViewById(R.id.game_llt);
        // Hidden until startGame fades it in, one second after launch.
        gameLlt.setVisibility(View.INVISIBLE);
        questionContainerLlt = findViewById(R.id.questions_container_llt);
        blueChipIv = findViewById(R.id.chip_top_iv);
        greenChipIv = findViewById(R.id.chip_right_iv);
        yellowChipIv = findViewById(R.id.chip_bot_iv);
        pinkChipIv = findViewById(R.id.chip_left_iv);

        blueChipBetIv = findViewById(R.id.option_1_bet_chip_iv);
        greenChipBetIv = findViewById(R.id.option_2_bet_chip_iv);
        yellowChipBetIv = findViewById(R.id.option_3_bet_chip_iv);
        pinkChipBetIv = findViewById(R.id.option_4_bet_chip_iv);
        // Resets both the table chips and the bet chips, so all eight views must already be looked
        // up.
        resetBettingChips();

        rouletteBaseIv = findViewById(R.id.roulette_base_iv);
        rouletteCenterIv = findViewById(R.id.roulette_context_iv);
        rouletteSpinnerIv = findViewById(R.id.roulette_spinner_iv);
        ballIv = findViewById(R.id.ball_iv);

        // The ball stays hidden until bringBallIn, and its drawable must be a frame animation
        // because bringBallIn casts it to AnimationDrawable.
        ballIv.setVisibility(View.INVISIBLE);
        ballIv.setImageDrawable(getResources().getDrawable(R.drawable.roulette_ball_spin));

        dealerLlt = findViewById(R.id.dealer_llt);
        dealerLlt.setVisibility(View.INVISIBLE);
        dealerTv = findViewById(R.id.dealer_tv);
        questionTv = findViewById(R.id.question_tv);
        // Auto-size keeps long questions between 12 and 16 dp in a fixed box; the options below
        // use 7 to 15 dp and three lines.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionTv, 12, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        timerTv = findViewById(R.id.timer_tv);

        livesTv = findViewById(R.id.lives_tv);
        scoreHeartsIv = findViewById(R.id.hearts_iv);
        timerIv = findViewById(R.id.timer_iv);
        // Loaded once and reused for the lives text and heart when only one life is left.
        blinkAnimation = AnimationUtils.loadAnimation(ChallengeLearnoCasinoActivity.this, R.anim.blink);
        centerOptionTv = findViewById(R.id.center_option_tv);
        // Hidden until the first fade-in so the opening statement appears with the wheel.
        centerOptionTv.setVisibility(View.INVISIBLE);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(centerOptionTv, 12, 15, 1, TypedValue.COMPLEX_UNIT_DIP);

        option1Tv = findViewById(R.id.option_1_tv);
        option2Tv = findViewById(R.id.option_2_tv);
        option3Tv = findViewById(R.id.option_3_tv);
        option4Tv = findViewById(R.id.option_4_tv);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option1Tv, 7, 15, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option2Tv, 7, 15, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option3Tv, 7, 15, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option4Tv, 7, 15, 1, TypedValue.COMPLEX_UNIT_DIP);

        option1Tv.setMaxLines(3);
        option2Tv.setMaxLines(3);
        option3Tv.setMaxLines(3);
        option4Tv.setMaxLines(3);

        // The eight lettered labels only get the bold display font here and are never changed
        // afterwards.
        a1Tv = findViewById(R.id.a1_tv);
        a2Tv = findViewById(R.id.a2_tv);
        b1Tv = findViewById(R.id.b1_tv);
        b2Tv = findViewById(R.id.b2_tv);
        c1Tv = findViewById(R.id.c1_tv);
        c2Tv = findViewById(R.id.c2_tv);
        d1Tv = findViewById(R.id.d1_tv);
        d2Tv = findViewById(R.id.d2_tv);

        a1Tv.setTypeface(motionCtrlB);
        a2Tv.setTypeface(motionCtrlB);
        b1Tv.setTypeface(motionCtrlB);
        b2Tv.setTypeface(motionCtrlB);
        c1Tv.setTypeface(motionCtrlB);
        c2Tv.setTypeface(motionCtrlB);
        d1Tv.setTypeface(motionCtrlB);
        d2Tv.setTypeface(motionCtrlB);

        mProgressBar = findViewById(R.id.challenge_progress);

        doubleDownOption1Llt = findViewById(R.id.option_1_doubledown_layout);
        doubleDownOption2Llt = findViewById(R.id.option_2_doubledown_layout);
        doubleDownOption3Llt = findViewById(R.id.option_3_doubledown_layout);
        doubleDownOption4Llt = findViewById(R.id.option_4_doubledown_layout);

        doubleDownCounter1Tv = findViewById(R.id.option_1_doubledown_counter_tv);
        doubleDownCounter2Tv = findViewById(R.id.option_2_doubledown_counter_tv);
        doubleDownCounter3Tv = findViewById(R.id.option_3_doubledown_counter_tv);
        doubleDownCounter4Tv = findViewById(R.id.option_4_doubledown_counter_tv);

        doubleDownCounter1Tv.setTypeface(motionCtrlB);
        doubleDownCounter2Tv.setTypeface(motionCtrlB);
        doubleDownCounter3Tv.setTypeface(motionCtrlB);
        doubleDownCounter4Tv.setTypeface(motionCtrlB);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(doubleDownCounter1Tv, 40, 70, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(doubleDownCounter2Tv, 40, 70, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(doubleDownCounter3Tv, 40, 70, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(doubleDownCounter4Tv, 40, 70, 1, TypedValue.COMPLEX_UNIT_DIP);

        // Hides every double-down counter before the first round; initiateDoubleDown shows one
        // again after a tap.
        dismissDoubleDown();
        // Tags must be set before any tap, because the click listener parses them as the option
        // number.
        setOptionContainerTags();
        setOptionClickListeners();

        getReadyRlt = findViewById(R.id.get_ready_rlt);
        getReadyCounterTv = findViewById(R.id.get_ready_counter_tv);

        pausedContainerRlt = findViewById(R.id.paused_container_rlt);
        pausedContainerRlt.setVisibility(View.INVISIBLE);

        resumeBtnTv = findViewById(R.id.resume_button_tv);
        challengeListBtnTv = findViewById(R.id.go_back_tv);

        // Resume and go-back buttons each take half the screen width in pixels.
        resumeBtnTv.getLayoutParams().width = width / 2;
        challengeListBtnTv.getLayoutParams().width = width / 2;

        toolbar = findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is not null here since the toolbar was just installed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView title = findViewById(R.id.title);
        title.setText(mChallenge.getName());
        // Leaving via the toolbar posts answers as "exit" with the current score, then stops all
        // motion and closes the screen.
        toolbar.setNavigationOnClickListener(view -> {
            saveAnswersOnAnalyticsServer("exit", score);
            pauseEverything();
        });
    }

    /**
     * Stops every timer and animation that may exist and closes the screen; each null check covers
     * objects that are only made after the first round starts. It is reached from back, the
     * toolbar and onPause.
     */
    private void pauseEverything() {
        if(gameTimer != null) {
            gameTimer.cancel();
        }
        if(ballSpinAnimator != null) {
            ballSpinAnimator.cancel();
        }
        if(ballSpin != null) {
            ballSpin.stop();
        }
        if(rouletteCanvasAnimator != null) {
            rouletteCanvasAnimator.cancel();
        }
        if(doubleDownTimer != null) {
            doubleDownTimer.cancel();
        }
        finish();
    }

    /**
     * Opening timeline from launch: at 1 s the game fades in and the wheel spins; at 2 s the
     * dealer greets and taps are blocked; at 4 s the dealer leaves; at 4.5 s taps are allowed and
     * the 12 second round timer starts.
     */
    private void startGame() {
        // The get-ready panel is hidden at once, so the game starts without a countdown.
        getReadyRlt.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn(gameLlt, 1000);
                fadeIn(centerOptionTv, 1000);
                spinRouletteCanvas();
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideDealerIn(getResources().getString(R.string.learno_welcome));
                masterClickEnabled = false;
            }
        }, 2000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideDealerOut();
            }
        }, 4000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChallengeLearnoCasinoActivity.this.masterClickEnabled = true;
                // The first round starts with gameTimerCount at 12, while later rounds reset it to
                // 13 before starting the timer.
                ChallengeLearnoCasinoActivity.this.startGameTimer(GAME_TIMER);
            }
        }, 4500);
    }

    /**
     * Counts down one round. The shown seconds come from gameTimerCount, not from
     * millisUntilFinished; because the first tick arrives as the timer starts, a reset to 13 shows
     * 12s first.
     */
    private void startGameTimer(int millis) {
        gameTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once five seconds or fewer remain, the text and icon turn red; above that they
                // stay white, so a new round clears the red.
                if(millisUntilFinished <= 5000) {
                    timerTv.setTextColor(getResources().getColor(R.color.timer_expiry_red));
                    timerIv.setImageDrawable(getResources().getDrawable(R.drawable.timer_red));
                } else {
                    timerTv.setTextColor(getResources().getColor(R.color.white));
                    timerIv.setImageDrawable(getResources().getDrawable(R.drawable.timer_module_white));
                }
                gameTimerCount--;
                timerTv.setText("  " + gameTimerCount + "s");
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "on timer finish called");
                // Skipped once the game has ended, so a timer that finishes after a win or loss
                // changes nothing.
                if(!gameOver) {
                    masterClickEnabled = false;
                    wrongAnswerSeq(true);
                    // The centre text is still the timed-out statement here, because
                    // wrongAnswerSeq only replaces it one second later.
                    for (MtrrOptionsV2 ans : currentOptions) {
                        if (ans.getStatement().trim().equalsIgnoreCase(centerOptionTv.getText().toString().trim())) {
                            addToPostData(String.valueOf(ans.getStatementId()), false, 12);
                        }
                    }
                }
            }
        };
        // A game already over never starts a new round timer, though the timer object is still
        // made.
        if(!gameOver) {
            gameTimer.start();
        }
    }

    /**
     * Takes lives for a wrong round and ends the game at zero or below. A double-down loss costs
     * two lives and vibrates twice, 200 ms apart; a plain loss costs one.
     */
    private void deductAndCheckLives() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if(didUserOptForDoubleDown) {
            lifeCount = lifeCount - 2;
            livesTv.setText(lifeCount + " X ");

            v.vibrate(200);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.vibrate(200);
                }
            }, 200);

        } else {
            lifeCount--;
            livesTv.setText(lifeCount + " X ");
            v.vibrate(200);
        }
        // Checks for zero or less because a double-down loss at one life goes to -1; for example 4
        // lives, two double-down losses, 0 left, game over.
        if(lifeCount == 0 || lifeCount < 0) {
            Log.d(TAG, "GAME OVER");
            // The first time lives run out, results are posted as "lifelose" and the result screen
            // opens with the lose flag and a score of 0, after 300 ms. gameOver is set at once, so
            // later calls only cancel the timer.
            if(!gameOver) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveAnswersOnAnalyticsServer("lifelose", score);
                        ChallengeHelper helper = new ChallengeHelper(ChallengeLearnoCasinoActivity.this, userEmail, mChallenge, mModule, String.valueOf(levelId), String.valueOf(mModule.getModuleId()), false, true, 0);
                        helper.startChallengeWinLoseActivity();
                        finish();
                    }
                }, 300);
                gameOver = true;
            } else {
                gameTimer.cancel();
            }
        }
    }

    /**
     * Scores the round, then rebuilds the table on this timeline: at 0 s the correct image fades
     * in; at 1 s the next statement is loaded and the game fades out; at 3 s it fades back and the
     * wheel spins; at 4 s the dealer calls for bets; at 5.7 s taps reopen and the timer restarts.
     */
    private void correctAnswerSeq() {
        // A double-down win is worth 15 points and a plain win 7, so two plain wins and one
        // double-down give 29.
        if(didUserOptForDoubleDown) {
            score = score + 15;
        } else {
            score = score + 7;
        }
        // One more finished round moves the progress bar by 100 units.
        optionIndex++;
        animateProgress(mProgressBar, optionIndex);
        Log.d(TAG, "Current Score " + score);
        // The next ball throw must pass 30 new chip-window frames before it may stop.
        cyclesComplete = 0;
        centerOptionTv.setVisibility(View.INVISIBLE);
        rouletteCenterIv.setImageResource(R.drawable.learno_casino_roulette_context_correct);
        rouletteCenterIv.setVisibility(View.INVISIBLE);
        fadeIn(rouletteCenterIv, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAndSetNewOption();
                centerOptionTv.setVisibility(View.INVISIBLE);
                fadeOut(gameLlt, 1100);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn(gameLlt, 1100);
                fadeIn(centerOptionTv, 1100);
                timerTv.setTextColor(getResources().getColor(R.color.white));
                timerIv.setImageDrawable(getResources().getDrawable(R.drawable.timer_module_white));
                // Shows 12s while the new round waits, matching the first value shown when the
                // timer restarts at 5.7 s.
                timerTv.setText("  " + 12 + "s");
                spinRouletteCanvas();
            }
        }, 3000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideDealerIn(getResources().getString(R.string.learno_time_to_place_bets));
                masterClickEnabled = false;
            }
        }, 4000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideDealerOut();
                masterClickEnabled = true;
                gameTimerCount = 13;
                // Listeners are attached again because the first tap of this round removed them
                // from the three options not chosen.
                startGameTimer(GAME_TIMER);
                pausable = true;
                setOptionClickListeners();
            }
        }, 5700);
    }

    /**
     * Handles a wrong tap or a timeout (gameTimedOut) with the same timeline as correctAnswerSeq,
     * plus a red flash of the background and the question box.
     */
    private void wrongAnswerSeq(boolean gameTimedOut) {
        // Lives are taken first so that the check below sees the new count.
        deductAndCheckLives();
        optionIndex++;
        animateProgress(mProgressBar, optionIndex);
        questionContainerLlt.setBackgroundResource(R.drawable.question_container_wrong_np);
        livesTv.setTextColor(ContextCompat.getColor(this, R.color.life_loss_red_color));
        ((ImageView)findViewById(R.id.hearts_iv)).setImageResource(R.drawable.lives_heart_red);
        Handler h = new Handler();
        // With more than one life left, the red styling clears after 2 s; with one life or fewer,
        // the lives text and heart keep blinking and stay red.
        if(lifeCount > 1) {
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    livesTv.setTextColor(ContextCompat.getColor(ChallengeLearnoCasinoActivity.this, R.color.white));
                    ((ImageView) findViewById(R.id.hearts_iv)).setImageResource(R.drawable.lives_heart);
                    questionContainerLlt.setBackgroundResource(R.drawable.question_container_default_np);
                }
            },2000);

        } else {
            livesTv.startAnimation(blinkAnimation);
            findViewById(R.id.hearts_iv).startAnimation(blinkAnimation);
        }

        cyclesComplete = 0;
        centerOptionTv.setVisibility(View.INVISIBLE);
        // A timed-out statement is added to the played list here, while a tapped statement is
        // added by the click listener.
        if(!gameTimedOut) {
            rouletteCenterIv.setImageResource(R.drawable.learno_casino_roulette_context_wrong);
        } else {
            rouletteCenterIv.setImageResource(R.drawable.learno_casino_context_timeout);
            answeredStatements.add(centerOptionTv.getText().toString());
        }

        rouletteCenterIv.setVisibility(View.INVISIBLE);

        // Fades the background to the wrong colour now and back at 1 s, when the next statement
        // loads.
        wrongBackgroundAnimate(false);

        fadeIn(rouletteCenterIv, 200);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAndSetNewOption();
                centerOptionTv.setVisibility(View.INVISIBLE);
                fadeOut(gameLlt, 1100);
                wrongBackgroundAnimate(true);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn(gameLlt, 1100);
                fadeIn(centerOptionTv, 1100);
                timerTv.setTextColor(getResources().getColor(R.color.white));
                timerIv.setImageDrawable(getResources().getDrawable(R.drawable.timer_module_white));
                timerTv.setText("  " + 12 + "s");
                spinRouletteCanvas();
            }
        }, 3000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideDealerIn(getResources().getString(R.string.learno_time_to_place_bets));
                masterClickEnabled = false;
            }
        }, 4000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideDealerOut();
                masterClickEnabled = true;
                gameTimerCount = 13;
                startGameTimer(GAME_TIMER);
                pausable = true;
                setOptionClickListeners();
            }
        }, 5700);
    }

    /**
     * Shows the countdown over the tapped option, starts it, and hides the other three bet chips
     * so only the wager stays on the table.
     */
    private void initiateDoubleDown(int bet) {
        switch (bet) {
            case 1:
                showAllChildren(doubleDownOption1Llt);
                startDoubleDownCounter(doubleDownOption1Llt, doubleDownCounter1Tv);
                greenChipBetIv.setVisibility(View.INVISIBLE);
                yellowChipBetIv.setVisibility(View.INVISIBLE);
                pinkChipBetIv.setVisibility(View.INVISIBLE);
                break;
            case 2:
                showAllChildren(doubleDownOption2Llt);
                startDoubleDownCounter(doubleDownOption2Llt, doubleDownCounter2Tv);
                blueChipBetIv.setVisibility(View.INVISIBLE);
                yellowChipBetIv.setVisibility(View.INVISIBLE);
                pinkChipBetIv.setVisibility(View.INVISIBLE);
                break;
            case 3:
                showAllChildren(doubleDownOption3Llt);
                startDoubleDownCounter(doubleDownOption3Llt, doubleDownCounter3Tv);
                greenChipBetIv.setVisibility(View.INVISIBLE);
                blueChipBetIv.setVisibility(View.INVISIBLE);
                pinkChipBetIv.setVisibility(View.INVISIBLE);
                break;
            case 4:
                showAllChildren(doubleDownOption4Llt);
                startDoubleDownCounter(doubleDownOption4Llt, doubleDownCounter4Tv);
                greenChipBetIv.setVisibility(View.INVISIBLE);
                yellowChipBetIv.setVisibility(View.INVISIBLE);
                blueChipBetIv.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Gives the player three seconds to tap the same option again. onTick sets the running flag,
     * so a second tap during the countdown becomes a double-down, and each tick shows
     * doubleDownCount after lowering it from 4, so the first shown value is 3.
     */
    private void startDoubleDownCounter(LinearLayout optionLlt, TextView tv) {
        doubleDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isDoubleDownTimerRunning = true;
                doubleDownCount--;
                tv.setText("" + doubleDownCount);
            }

            @Override
            public void onFinish() {
                isDoubleDownTimerRunning = false;
                dismissAllChildren(optionLlt);
                doubleDownCount = 4;
                speedUpRouletteCanvas();
                bringBallIn();
                masterClickEnabled = false;
            }
        }.start();
    }

    /**
     * Resets the table for a new statement: clears the double-down flag, reloads a fresh ball
     * frame animation at rotation 0 for the next bringBallIn, restores all four bet chips, then
     * picks the next statement.
     */
    private void refreshAndSetNewOption() {
        didUserOptForDoubleDown = false;
        ballIv.setImageResource(R.drawable.roulette_ball_spin);
        ballIv.setRotation(0);
        ballIv.setVisibility(View.GONE);
        blueChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_blue);
        blueChipBetIv.setVisibility(View.VISIBLE);
        greenChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_green);
        greenChipBetIv.setVisibility(View.VISIBLE);
        yellowChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_yellow);
        yellowChipBetIv.setVisibility(View.VISIBLE);
        pinkChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_rose);
        pinkChipBetIv.setVisibility(View.VISIBLE);
        centerOptionTv.setVisibility(View.VISIBLE);
        rouletteCenterIv.setImageResource(R.drawable.learno_casino_roulette_context);
        setQuestionDataWithUniqueOption();
    }

    /**
     * Grades one tap and records it for analytics. It is correct only when some option's answer
     * equals the chosen text and that option's statement equals the centre text, both trimmed and
     * case-insensitive. Seconds are whole seconds since the dealer left, so 7900 ms gives 7.
     */
    private boolean isAnswerCorrect(String optionChosen) {
        String currentStatement = centerOptionTv.getText().toString().trim();
        for(MtrrOptionsV2 ans : currentOptions) {
            if(ans.getAnswers().trim().equalsIgnoreCase(optionChosen.trim()) && ans.getStatement().trim().equalsIgnoreCase(currentStatement)) {
                long currenTime = System.currentTimeMillis();
                long timeSpent = (currenTime - answerTime) / 1000;
                addToPostData(String.valueOf(ans.getStatementId()), true, timeSpent);
                return true;
            }
        }
        // On a wrong tap, every option whose statement matches the centre text is logged as wrong.
        for (MtrrOptionsV2 ans : currentOptions) {
            if (ans.getStatement().trim().equalsIgnoreCase(currentStatement)) {
                long currenTime = System.currentTimeMillis();
                long timeSpent = (currenTime - answerTime) / 1000;
                addToPostData(String.valueOf(ans.getStatementId()), false, timeSpent);
            }
        }
        return false;
    }

    /**
     * Loads the question at currentIndex and shuffles its options in place, which changes both the
     * statement order and which answer sits on each chip.
     */
    private void setQuestion() {
        currentQuestion = questionsList.get(currentIndex);
        currentOptions = currentQuestion.getMtrrOptionsv2();
        Collections.shuffle(currentOptions);
    }

    /**
     * Puts the next unplayed statement in the centre. When the current question has none left, it
     * moves to the next question and clears the played list. After the last question it ends the
     * game once: it posts the score and a "success" result, opens the result screen and closes
     * this one.
     */
    private void setQuestionDataWithUniqueOption() {
        if(getUnansweredStatement() != null) {
            centerOptionTv.setText(getUnansweredStatement());
        } else {
            if(currentIndex < questionCount - 1) {
                currentIndex = currentIndex + 1;
                setQuestion();
                answeredStatements.clear();
                centerOptionTv.setText(getUnansweredStatement());
            } else {
                Log.d(TAG, "GAME COMPLETE");
                if(!gameOver) {
                    gameOver = true;
                    updateUserScoreAtApi(String.valueOf(score));
                    saveAnswersOnAnalyticsServer("success", score);
                    ChallengeHelper helper = new ChallengeHelper(ChallengeLearnoCasinoActivity.this, userEmail, mChallenge, mModule, String.valueOf(levelId), String.valueOf(mModule.getModuleId()), false, false, score);
                    helper.startChallengeWinLoseActivity();
                    finish();
                }
            }
        }
        // Still runs after a win, using the last question; the current question needs at least
        // four options, since chips 1 to 4 read indexes 0 to 3.
        questionTv.setText(currentQuestion.getContext());
        option1Tv.setText(currentOptions.get(0).getAnswers());
        option2Tv.setText(currentOptions.get(1).getAnswers());
        option3Tv.setText(currentOptions.get(2).getAnswers());
        option4Tv.setText(currentOptions.get(3).getAnswers());
    }

    /**
     * Returns the first statement, in shuffled order, that is not yet in the played list, or null
     * when all are used or the list is empty. The exact match works because the played list stores
     * the centre text, which was set from these same statements.
     */
    private String getUnansweredStatement() {
        for (MtrrOptionsV2 ans : currentOptions) {
            if(!answeredStatements.contains(ans.getStatement())) {
                return ans.getStatement();
            }
        }
        return null;
    }

    /**
     * Clears the box's background and hides its children with INVISIBLE, so they keep their space
     * and the option layout does not shift; the box itself stays tappable.
     */
    private void dismissAllChildren(LinearLayout ll) {
        ll.setBackgroundResource(R.drawable.empty_drawable);
        for(int i = 0; i <= ll.getChildCount() - 1; i++) {
            ll.getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * White background plus every child shown, which makes up the double-down countdown overlay.
     */
    private void showAllChildren(LinearLayout ll) {
        ll.setBackgroundResource(R.color.white);
        for(int i = 0; i <= ll.getChildCount() - 1; i++) {
            ll.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the plain chip images on both the table chips and the bet chips.
     */
    private void resetBettingChips() {
        blueChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_blue);
        greenChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_green);
        yellowChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_yellow);
        pinkChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_rose);

        blueChipIv.setImageResource(R.drawable.learno_casino_roulette_chip_blue);
        greenChipIv.setImageResource(R.drawable.learno_casino_roulette_chip_green);
        yellowChipIv.setImageResource(R.drawable.learno_casino_roulette_chip_yellow);
        pinkChipIv.setImageResource(R.drawable.learno_casino_roulette_chip_rose);
    }

    private void dismissDoubleDown() {
        dismissAllChildren(doubleDownOption1Llt);
        dismissAllChildren(doubleDownOption2Llt);
        dismissAllChildren(doubleDownOption3Llt);
        dismissAllChildren(doubleDownOption4Llt);
    }

    /**
     * All four options share one listener, which tells them apart by their tags.
     */
    private void setOptionClickListeners() {
        doubleDownOption1Llt.setOnClickListener(optionClickListener);
        doubleDownOption2Llt.setOnClickListener(optionClickListener);
        doubleDownOption3Llt.setOnClickListener(optionClickListener);
        doubleDownOption4Llt.setOnClickListener(optionClickListener);
    }

    /**
     * Tags "1" to "4" are parsed as integers in onClick and select the chip, the option text and
     * the ball's stop position.
     */
    private void setOptionContainerTags() {
        doubleDownOption1Llt.setTag("1");
        doubleDownOption2Llt.setTag("2");
        doubleDownOption3Llt.setTag("3");
        doubleDownOption4Llt.setTag("4");
    }

    /**
     * Turns the wheel one full circle every 5000 ms, at constant speed and without end, until it
     * is cancelled or replaced.
     */
    private void spinRouletteCanvas() {
        rouletteCanvasAnimator = ObjectAnimator.ofFloat(rouletteSpinnerIv,
                "rotation", 0f, 360f);
        rouletteCanvasAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rouletteCanvasAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rouletteCanvasAnimator.setInterpolator(new LinearInterpolator());
        rouletteCanvasAnimator.setDuration(ROULETTE_CANVAS_SPIN_DURATION);
        rouletteCanvasAnimator.start();
    }

    /**
     * Restarts the wheel at 1000 ms per turn, then slows it at 2, 3, 4 and 5 s to 2000, 3000, 4000
     * and 5000 ms per turn, back to the idle speed. The wheel must already be spinning, which
     * holds because taps open only after the first spin.
     */
    private void speedUpRouletteCanvas() {
        if(rouletteCanvasAnimator.isRunning()) {
            rouletteCanvasAnimator.cancel();
        }
        rouletteCanvasAnimator = ObjectAnimator.ofFloat(rouletteSpinnerIv,
                "rotation", 0f, 360f);
        rouletteCanvasAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rouletteCanvasAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rouletteCanvasAnimator.setInterpolator(new LinearInterpolator());
        rouletteCanvasAnimator.setDuration(ROULETTE_CANVAS_SPIN_DURATION / 5);
        rouletteCanvasAnimator.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rouletteCanvasAnimator.setDuration((ROULETTE_CANVAS_SPIN_DURATION / 5) * 2);
            }
        }, 2000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rouletteCanvasAnimator.setDuration((ROULETTE_CANVAS_SPIN_DURATION / 5) * 3);
            }
        }, 3000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rouletteCanvasAnimator.setDuration((ROULETTE_CANVAS_SPIN_DURATION / 5) * 4);
            }
        }, 4000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rouletteCanvasAnimator.setDuration((ROULETTE_CANVAS_SPIN_DURATION / 5) * 5);
            }
        }, 5000);
    }

    /**
     * Starts the ball circling from 360 down to 0 degrees every 3000 ms and plays its frame
     * animation once. It does not stop until it has crossed chip windows on more than 30 update
     * frames and then reaches the chosen chip.
     */
    private void bringBallIn() {
        ballIv.setVisibility(View.VISIBLE);
        ballSpinAnimator = ObjectAnimator.ofFloat(ballIv,
                "rotation", 360f, 0f);
        ballSpinAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        ballSpinAnimator.setRepeatMode(ObjectAnimator.RESTART);
        ballSpinAnimator.setInterpolator(new LinearInterpolator());
        ballSpinAnimator.setDuration(BALL_SPIN_DURATION);
        ballSpinAnimator.start();
        ballSpin = (AnimationDrawable) ballIv.getDrawable();
        ballSpin.setOneShot(true);
        ballSpin.start();

        ballSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Chips sit at 0 (one), 90 (two), 180 (three) and 270 degrees (four); since the
                // angle falls from 360, the ball passes four, three, two, then one.
                float ballRotation = (float) animation.getAnimatedValue();
                if(isBallAtAnyChip(ballRotation)) {
                    cyclesComplete++;
                }
                // After 30 frames inside any window the ball stops at the chosen chip's window.
                // Both animators are cancelled before scoring so that no later frame runs the
                // outcome a second time.
                if(cyclesComplete > 30) {
                    switch (stopBallAt) {
                        case 1:
                            if (isBallAtChipOne(ballRotation)) {
                                ballSpinAnimator.cancel();
                                rouletteCanvasAnimator.cancel();
                                if(isAnswerCorrect) {
                                    correctAnswerSeq();
                                } else {
                                    wrongAnswerSeq(false);
                                }
                            }
                            break;
                        case 2:
                            if (isBallAtChipTwo(ballRotation)) {
                                ballSpinAnimator.cancel();
                                rouletteCanvasAnimator.cancel();
                                if(isAnswerCorrect) {
                                    correctAnswerSeq();
                                } else {
                                    wrongAnswerSeq(false);
                                }
                            }
                            break;
                        case 3:
                            if (isBallAtChipThree(ballRotation)) {
                                ballSpinAnimator.cancel();
                                rouletteCanvasAnimator.cancel();
                                if(isAnswerCorrect) {
                                    correctAnswerSeq();
                                } else {
                                    wrongAnswerSeq(false);
                                }
                            }
                            break;
                        case 4:
                            if (isBallAtChipFour(ballRotation)) {
                                ballSpinAnimator.cancel();
                                rouletteCanvasAnimator.cancel();
                                if(isAnswerCorrect) {
                                    correctAnswerSeq();
                                } else {
                                    wrongAnswerSeq(false);
                                }
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * True when the angle lies in any of the four chip windows; used only to count frames toward
     * the 30-frame minimum.
     */
    private boolean isBallAtAnyChip(float ballRotation) {
        if(isBallAtChipOne(ballRotation) || isBallAtChipTwo(ballRotation) || isBallAtChipThree(ballRotation)
                || isBallAtChipFour(ballRotation)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Chip one's window wraps across 0: it is 355 to 360 or 0 to 5, both exclusive, so exact 0 and
     * 360 never match.
     */
    private boolean isBallAtChipOne(float ballRotation) {
        if((ballRotation < 360 && ballRotation > (360 - ANGLE_TOLERANCE)) || (ballRotation < ANGLE_TOLERANCE && ballRotation > 0)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isBallAtChipTwo(float ballRotation) {
        // 85 to 95 degrees, both ends exclusive.
        if(ballRotation < (90 + ANGLE_TOLERANCE) && ballRotation > (90 - ANGLE_TOLERANCE)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isBallAtChipThree(float ballRotation) {
        // The window is 175..185 exclusive.
        if(ballRotation < (180 + ANGLE_TOLERANCE) && ballRotation > (180 - ANGLE_TOLERANCE)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isBallAtChipFour(float ballRotation) {
        // 265 to 275 degrees, both ends exclusive.
        if(ballRotation < (270 + ANGLE_TOLERANCE) && ballRotation > (270 - ANGLE_TOLERANCE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the dealer with a message; the auto-size range of 8 to 11 dp and three lines are
     * applied again on each call.
     */
    private void slideDealerIn(String msg) {
        pausable = false;
        dealerTv.setText(msg);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dealerTv, 8, 11, 1, TypedValue.COMPLEX_UNIT_DIP);
        dealerTv.setMaxLines(3);
        dealerLlt.setVisibility(View.VISIBLE);
        Animation slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_side_left);
        slideInAnim.setDuration(DEALER_ENTER_OUT_DURATION);
        dealerLlt.startAnimation(slideInAnim);
    }

    /**
     * Starts the answer clock when the dealer leaves. The panel is hidden only when the slide
     * ends, because a view animation does not change visibility on its own.
     */
    private void slideDealerOut() {
        answerTime = System.currentTimeMillis();
        pausable = true;
        Animation slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_side_left);
        slideOutAnim.setDuration(DEALER_ENTER_OUT_DURATION);
        dealerLlt.startAnimation(slideOutAnim);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ChallengeLearnoCasinoActivity.this.dealerLlt.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Handles a tap only while taps are enabled and a round timer exists. The first tap stops the
     * round timer, marks the statement played, grades the answer right away and offers a
     * double-down. A second tap on the same option during the countdown doubles the stake and
     * throws the ball at once.
     */
    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer tag = Integer.parseInt(v.getTag().toString());
            if(masterClickEnabled && gameTimer != null) {
                pausable = false;
                gameTimer.cancel();
                answeredStatements.add(centerOptionTv.getText().toString());
                if (!isDoubleDownTimerRunning) {
                    Log.d(TAG, "Double down timer is not running");
                    // On the first tap, the listeners on the other three options are removed, so
                    // only the chosen option can be tapped again for the double-down.
                    if (optionClickEnabled) {
                        didUserOptForDoubleDown = false;
                        switch (tag) {
                            case 1:
                                blueChipIv.setImageResource(R.drawable.learno_casino_roulette_chip_blue_highlight);
                                initiateDoubleDown(1);
                                doubleDownOption2Llt.setOnClickListener(null);
                                doubleDownOption3Llt.setOnClickListener(null);
                                doubleDownOption4Llt.setOnClickListener(null);
                                // Sets where the ball will stop; the grade is stored in
                                // isAnswerCorrect and only applied when the ball lands.
                                stopBallAt = 1;
                                String optionChosen = option1Tv.getText().toString();
                                if (isAnswerCorrect(optionChosen)) {
                                    Log.d(TAG, "Correct");
                                    isAnswerCorrect = true;
                                } else {
                                    Log.d(TAG, "Wrong");
                                    isAnswerCorrect = false;
                                }
                                break;
                            case 2:
                                greenChipIv.setImageResource(R.drawable.learno_casino_roulette_chip_green_highlight);
                                initiateDoubleDown(2);
                                doubleDownOption1Llt.setOnClickListener(null);
                                doubleDownOption3Llt.setOnClickListener(null);
                                doubleDownOption4Llt.setOnClickListener(null);
                                stopBallAt = 2;
                                String optionChosen0 = option2Tv.getText().toString();
                                if (isAnswerCorrect(optionChosen0)) {
                                    Log.d(TAG, "Correct");
                                    isAnswerCorrect = true;
                                } else {
                                    Log.d(TAG, "Wrong");
                                    isAnswerCorrect = false;
                                }
                                break;
                            case 3:
                                yellowChipIv.setImageResource(R.drawable.learno_casino_roulette_chip_yellow_highlight);
                                initiateDoubleDown(3);
                                stopBallAt = 3;
                                doubleDownOption1Llt.setOnClickListener(null);
                                doubleDownOption2Llt.setOnClickListener(null);
                                doubleDownOption4Llt.setOnClickListener(null);
                                String optionChosen2 = option3Tv.getText().toString();
                                if (isAnswerCorrect(optionChosen2)) {
                                    Log.d(TAG, "Correct");
                                    isAnswerCorrect = true;
                                } else {
                                    Log.d(TAG, "Wrong");
                                    isAnswerCorrect = false;
                                }
                                break;
                            case 4:
                                pinkChipIv.setImageResource(R.drawable.learno_casino_roulette_chip_rose_highlight);
                                initiateDoubleDown(4);
                                doubleDownOption1Llt.setOnClickListener(null);
                                doubleDownOption3Llt.setOnClickListener(null);
                                doubleDownOption2Llt.setOnClickListener(null);
                                stopBallAt = 4;
                                String optionChosen3 = option4Tv.getText().toString();
                                if (isAnswerCorrect(optionChosen3)) {
                                    Log.d(TAG, "Correct");
                                    isAnswerCorrect = true;
                                } else {
                                    Log.d(TAG, "Wrong");
                                    isAnswerCorrect = false;
                                }
                                break;
                        }
                    }
                } else {
                    Log.d(TAG, "Double down timer is running");
                    // Double-down path: the countdown is cancelled, so its onFinish never runs,
                    // and this branch starts the wheel and ball itself and blocks further taps.
                    isDoubleDownTimerRunning = false;
                    doubleDownCount = 4;

                    didUserOptForDoubleDown = true;

                    speedUpRouletteCanvas();
                    bringBallIn();
                    masterClickEnabled = false;

                    switch (tag) {
                        case 1:
                            doubleDownTimer.cancel();
                            dismissAllChildren(doubleDownOption1Llt);
                            // The chosen bet chip shows its double-down image until
                            // refreshAndSetNewOption restores the plain one.
                            blueChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_blue_doubledown);
                            break;
                        case 2:
                            doubleDownTimer.cancel();
                            dismissAllChildren(doubleDownOption2Llt);
                            greenChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_green_doubledown);
                            break;
                        case 3:
                            doubleDownTimer.cancel();
                            dismissAllChildren(doubleDownOption3Llt);
                            yellowChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_yellow_doubledown);
                            break;
                        case 4:
                            doubleDownTimer.cancel();
                            dismissAllChildren(doubleDownOption4Llt);
                            pinkChipBetIv.setImageResource(R.drawable.learno_casino_roulette_chip_rose_doubledown);
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        saveAnswersOnAnalyticsServer("exit", score);
        pauseEverything();
    }

    /**
     * Fades the view in from 10% opacity and marks it VISIBLE only when the fade ends; the
     * listener is set after the start, before the first frame is drawn.
     */
    private void fadeIn(View v, int duration) {
        AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(duration);
        v.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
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
     * Fades the view out and sets it INVISIBLE when the fade ends, so it stays hidden instead of
     * coming back at full opacity.
     */
    private void fadeOut(View v, int duration) {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(duration);
        v.startAnimation(anim);
        v.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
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
     * Fades the parent background over 500 ms from the main colour to the wrong colour, or back
     * when reverse is true; a new animator is made on each call.
     */
    private void wrongBackgroundAnimate(boolean reverse) {
        int colorFrom = ContextCompat.getColor(this, R.color.learno_casino_bg_main);
        int colorTo = ContextCompat.getColor(this, R.color.learno_casino_bg_wrong);
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimator.setDuration(500);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                parentRlt.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        if(reverse) {
            colorAnimator.reverse();
        } else {
            colorAnimator.start();
        }
    }

    /**
     * Moves the bar from its current value to optionIndex times 100 over one second, then sets
     * that exact value at the end. For example, with 3 questions the max is 1200, and after 5
     * rounds the bar reads 500.
     */
    private void animateProgress(ProgressBar mProgressBar, int optionIndex) {
        ObjectAnimator animation = ObjectAnimator.ofInt (mProgressBar, "progress", mProgressBar.getProgress(), optionIndex * 100);
        animation.setDuration (1000);
        animation.setInterpolator (new DecelerateInterpolator());
        animation.start();
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressBar.setProgress(optionIndex * 100);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Update user score and level on the server.
     */
    public void updateUserScoreAtApi(String score) {
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Email", userEmail);
                jsonObject.addProperty("module_id", String.valueOf(mModule.getModuleId()));
                jsonObject.addProperty("level_id", levelId);
                jsonObject.addProperty("Chalenge_id", String.valueOf(mChallenge.getId()));
                jsonObject.addProperty("score", String.valueOf(score));
                // The flag and key names are sent exactly as the score endpoint receives them.
                jsonObject.addProperty("flag", "n");
                request.postUserScore(jsonObject).enqueue(new Callback<SaveDataResponse>() {
                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                        SaveDataResponse countResponse = response.body();
                        if (countResponse != null) {
                            String result = countResponse.getResult();
                            if (result.equalsIgnoreCase("Saved")) {
                                Log.d(TAG, "aaaaaaaaandd we have a touchdown!");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {
                        Toast.makeText(ChallengeLearnoCasinoActivity.this, "Something went wrong while connecting to the server", Toast.LENGTH_SHORT).show();
                        try {
                            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                            crashlytics.recordException(new Throwable("LC UpdateUserScore data call failed for: " + userEmail + " : " + mChallenge.getId()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                try {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(new Throwable("2LC UpdateUserScore data call failed for: " + userEmail + " : " + mChallenge.getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        OAuthManager manager = new OAuthManager(this, listener);
        manager.makeSecureRequest();
    }

    /**
     * Loads the question list or ends the screen with an error toast when none came in the intent.
     * Then it fills the first question and statement before the opening animations run.
     */
    private void setChallengeData(){
        if(mtrrV2GameData != null && mtrrV2GameData.getMtrrV2() != null) {
            questionsList = mtrrV2GameData.getMtrrV2();
            Log.e("question",questionsList.toString()+"question");
            // Shuffle the questions and get the quiz started.
            Collections.shuffle(questionsList);

            Log.d(TAG, "Number of questions " + questionsList.size());
            questionCount = questionsList.size();

            // The progress max assumes four rounds per question at 100 units each; 3 questions
            // give 1200.
            mProgressBar.setMax(questionCount * 4 * 100);
            setQuestion();
            setQuestionDataWithUniqueOption();
        } else {
            ToastHelper.getInstance().showToast(this, "Error, Contact support", true);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        UserJourneyHelper helper = new UserJourneyHelper();
        helper.addJourney("challenge_started", mModule.getModuleId(), levelId, mChallenge.getId(), ((System.currentTimeMillis() - startTime) / 1000), null);
        if(gameTimer != null) {
            gameTimer.cancel();
        }
        if(rouletteCanvasAnimator != null && rouletteCanvasAnimator.isRunning()) {
            rouletteCanvasAnimator.cancel();
        }
        if(ballSpin != null && ballSpin.isRunning()) {
            ballSpin.stop();
        }
        if(ballSpinAnimator != null && ballSpinAnimator.isRunning()) {
            ballSpinAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        if(!gameOver){
            gameOver = true;
            pauseEverything();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Appends one entry shaped as question_id with a single answer of "1" or "0" and its timespent
     * in seconds.
     */
    private void addToPostData(String statementId, boolean isCorrect, long timeSpent) {
        String answer = isCorrect ? "1" : "0";
        JsonObject question = new JsonObject();
        question.addProperty("question_id", statementId);
        JsonArray answers = new JsonArray();
        JsonObject ansObj = new JsonObject();
        ansObj.addProperty("answer", answer);
        ansObj.addProperty("timespent", timeSpent);
        answers.add(ansObj);
        question.add("answers", answers);
        questionsArray.add(question);
    }

    /**
     * Posts the logged answers with a completion value ("exit", "lifelose" or "success" in this
     * class) and the score, but only when at least one answer was logged. The body is filled in
     * only once a token arrives, and failures are sent to Crashlytics.
     */
    private void saveAnswersOnAnalyticsServer(String completion, int score) {
        if (questionsArray != null && questionsArray.size() > 0) {
            OnTokenReceivedListener listener = new OnTokenReceivedListener() {
                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    // addProperty replaces any earlier completion and score on the shared body, so
                    // a later post carries the latest values.
                    saveAnswersJsonObject.addProperty("completion", completion);
                    saveAnswersJsonObject.addProperty("score", score);
                    saveAnswersJsonObject.add("questions", questionsArray);
                    request.postAnalyticsAnswers(saveAnswersJsonObject).enqueue(new Callback<SaveAnalyticsResponse>() {
                        @Override
                        public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                            if (response.body() != null) {
                                Log.d("BigDaddy", "response for save answers is " + response.body().getStatus());
                            }
                        }

                        @Override
                        public void onFailure(Call<SaveAnalyticsResponse> call, Throwable t) {
                            try {
                                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                crashlytics.recordException(new Throwable("LC Analytics data call failed for: " + userEmail + " : " + mChallenge.getId()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    try {
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.recordException(new Throwable("2LC Analytics data call failed for: " + userEmail + " : " + mChallenge.getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            OAuthAnalyticsManager manager = new OAuthAnalyticsManager(this, listener);
            manager.makeSecureRequest();
        }
    }
}
