package telvelor.mastero.challenges;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import telvelor.mastero.Commons;
import telvelor.mastero.R;
import telvelor.mastero.VideoPlayerActivity;
import telvelor.mastero.ZoomImageActivity;
import telvelor.mastero.adapter.LearningAidV3SwipeAdapter;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.helpers.LearningAidDataHelper;
import telvelor.mastero.helpers.StringCheckHelper;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;
import telvelor.mastero.models.challengedata.learningaidv3.ClusternameLA;
import telvelor.mastero.models.challengedata.learningaidv3.ContextdetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.LaV3Clusternames;
import telvelor.mastero.models.challengedata.learningaidv3.OptiondetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.QuestiondetailLA;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.viewUtils.SeekBarView;
import telvelor.mastero.viewUtils.carouselview.CarouselView;
import telvelor.mastero.viewUtils.carouselview.ViewListener;
import telvelor.mastero.viewUtils.circularreveal.animation.ViewAnimationUtils;
import telvelor.mastero.viewUtils.learningaidv3.CardCoords;
import telvelor.mastero.viewUtils.learningaidv3.LaV3SwipeStack;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Hosts a swipeable learning-aid deck built from server cluster data, persists the swipe position
 * per module and challenge, and hands off to the win screen once the stack is empty.
 *
 * Activity that hosts learning-aid challenge cards in a carousel. The method shown builds one
 * fill-in-the-blank card, with either a letter keyboard or a numeric keypad, and scores the
 * answer.
 *
 * Activity that builds learning-aid cards from ClustercontentLA data. Each card is a single
 * inflated master layout, with one template section inside it made visible.
 */
public class LearningAidV3Activity extends AppCompatActivity {

    // Drag shadow that remembers the size it was given
    private class MyShadowBuilder extends View.DragShadowBuilder {
        /**
         * Null until the drag system calls onProvideShadowMetrics. After that it refers to the
         * very Point object the system passed in, not to a copy of it.
         */
        private Point shadowSize;

        /**
         * Hands the dragged statement card to the base builder, which draws that view as the drag
         * shadow.
         */
        public MyShadowBuilder(View view) {
            super(view);
        }

        /**
         * Called by the drag system when a drag starts, to learn how large the shadow is and where
         * the finger touches it.
         */
        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point point) {
            // The reference is stored before super fills in the values. Because it is the same
            // object, the width and height that super.onProvideShadowMetrics writes are visible
            // through shadowSize once this method returns.
            this.shadowSize = shadowSize;
            super.onProvideShadowMetrics(shadowSize, point);
        }

        /**
         * Returns the stored Point, or null if no drag has asked for metrics yet. mOnTouchListener
         * creates a new builder for each drag, so the value always belongs to the latest drag.
         */
        public Point getShadowSize() {
            return shadowSize;
        }
    }

    /**
     * Whole response body of the learning-aid request. getLAdata keeps it here and copies every
     * cluster's cards, in response order, into mainCardList.
     */
    private LaV3Clusternames laV3Clusternames;
    private RelativeLayout gameRlt;
    /**
     * Plain dial image of the MTRR-II game. handleMtrr2Ans hides it while rotatorDialFeedbackIv
     * shows the correct or wrong dial, then brings it back with a fade two seconds later.
     */
    private ImageView rotatorDialIv;
    private ImageView rotatorDialFeedbackIv;
    private Button button;
    //___Learning aid 3
    private LaV3SwipeStack laV3SwipeStack;
    /**
     * The application_settings preferences. onCreate writes last_challenge_status and reads the
     * email and the la_is tutorial flag; the swipe callbacks set la_is to true after the first
     * swipe.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Read from the challengeID extra. It keys both resume preference entries, is sent with the
     * data request, starts LearningAidDataHelper and is handed to the win screen.
     */
    private int challengeId;
    /**
     * Adapter that turns finalDeck into card views for laV3SwipeStack. It is created once, in
     * setAdapter, after the data request succeeds.
     */
    private LearningAidV3SwipeAdapter learningAidV3SwipeAdapter;
    /**
     * Read from the levelID extra. It is sent as a string with the data request, to the win screen
     * as level_id, and to the journey record in onDestroy.
     */
    private int levelId;
    /**
     * Bold font loaded from the assets folder. It is applied to the tutorial labels and to the
     * FITB-II keys, entry slots and buttons.
     */
    private Typeface motionCtrlB;
    /**
     * Deck progress bar. prepareILADeck sets its maximum to cardCount * 100 and animateProgress
     * moves it to swipeCount * 100, so each swiped card adds one hundred units.
     */
    private ProgressBar progressBar;
    /**
     * Dial control of the MTRR-II game, with progress from 0 to 100 around the dial.
     * onStopTrackingTouch snaps a release onto slot positions 0, 25, 50 or 75.
     */
    private SeekBarView seekBarView;
    //Game view objects
    private CarouselView carouselView;
    /**
     * Challenge passed in by the caller. Its trimmed name becomes the toolbar title, and the
     * object is forwarded to the win screen.
     */
    private Challenge challenge;
    /**
     * Full-screen tutorial overlay. It is shown only while the la_is flag is still false, and a
     * tap fades it out.
     */
    private RelativeLayout instructionsRlt;

    /**
     * Dot beside each of the four MTRR-II answer labels. It is white at rest, yellow while the
     * knob is near that slot, and green or red after an answer.
     */
    private ImageView indicator1Iv, indicator2Iv, indicator3Iv, indicator4Iv;

    /**
     * Bottom strip of the MCQ layout. It receives mcqOnTouchListener only when the game is
     * inflated with mcqGameTouchClick true, and its listener is removed after the last question.
     */
    private View viewGameTouch;

    /**
     * Index of the next card, one more than the position of the last swiped card. Each swipe
     * persists it through saveSwipePosition, and it drives the progress bar; a reverse swipe
     * lowers it again.
     */
    private int swipeCount = 0;
    /**
     * Flat list of every card from every cluster, in the order of the response. prepareILADeck
     * reads it to build finalDeck, adding copies for in-card games.
     */
    private ArrayList<ClustercontentLA> mainCardList = new ArrayList<ClustercontentLA>();
    /**
     * One "1" or "0" per finalDeck position. checkRestrictSwipe reads the entry after the current
     * card, and a "1" locks manual swiping onto it. After a restart the list is replaced by the
     * saved completedSet.
     */
    private ArrayList<String> enableCardList = new ArrayList<String>();
    /**
     * Number of cards in the built deck. Only used to size the progress bar maximum.
     */
    private int cardCount;
    /**
     * Card whose game or context page is open in the carousel. Back navigation and the MTRR-II
     * completion read it to close the right card.
     */
    private ClustercontentLA currentClusterContentLA;
    /**
     * Card behind the MCQ game currently shown, set each time that game is inflated.
     */
    private ClustercontentLA mcqClusterContentLA;
    /**
     * Questions of the open MCQ card, taken from its first context and asked in list order by
     * currentMcqQuesIndex.
     */
    private List<QuestiondetailLA> questiondetailLAMCQ;
    /**
     * MTRR questions of the open card. Only entry 0 is used, and every option lookup helper
     * (getIdWithOption, getAnswerWithOptionId, getOptionWithId, getRandomOption, isAtEnd) reads
     * that entry's option list.
     */
    private List<QuestiondetailLA> questiondetailLAMTRR;

    /**
     * Statement texts that have already been put on an MTRR drag card. getRandomOption and
     * getRandomAnswerAndStatement skip them, and isAtEnd compares its size with the option count.
     */
    private ArrayList<String> answeredOptions;
    /**
     * Number of TF-II questions in the open card, used to decide whether another question follows
     * or the game closes.
     */
    private int numberOfTfs;
    /**
     * Card behind the TF-II game currently shown.
     */
    private ClustercontentLA tfClusterContentLA;
    /**
     * Statement texts currently on the MTRR drag cards. An entry is removed when its card is
     * answered and added when a new statement is dealt.
     */
    private ArrayList<String> presentOptionsVisible;
    /**
     * Answer texts currently on the MTRR drop cards. New statements are chosen so that their
     * answer is in this list; new answers are chosen from outside it.
     */
    private ArrayList<String> presentAnswersVisible;
    /**
     * Shared random source for the MTRR card placement, the answer and statement picks, and the
     * drop card images.
     */
    private Random commonRandom = new Random();
    /**
     * Number of questions in the open MCQ card.
     */
    private int totalMcqQues;
    /**
     * Index of the MCQ question on screen. It rises by one after every throw, right or wrong, and
     * reaching totalMcqQues ends the game.
     */
    private int currentMcqQuesIndex;
    private int correctAnsweredQuestionsCount = 0;
    /**
     * Index of the TF-II question on screen. It advances after each tap, right or wrong.
     */
    private int currentTfIndex;
    /**
     * Screen position of the MTRR statement card at the moment it was pressed. checkAndTraceBack
     * and animateAndBringNextQuestion animate the card back to this point.
     */
    private float originalX = 0;
    private float originalY = 0;
    private int presentScore = 0;
    /**
     * Count of wrong MTRR drops. nextQuestionsPostTransitions uses it as one of the conditions for
     * closing the game.
     */
    private int wrongAnswersCount = 0;
    /**
     * True while an MTRR answer animates and the next cards are dealt. It blocks new drags and
     * tracebacks and is cleared 500 ms after the new cards start sliding in.
     */
    private boolean isAnimationRunning = false;
    /**
     * True while a rejected statement card slides back to its start. mOnTouchListener ignores
     * touches until it clears.
     */
    private boolean retraceAnimationRunning = false;
    /**
     * True while the carousel covers the stack. Toolbar up and the back key then close the
     * carousel with back navigation instead of leaving the screen.
     */
    private boolean isLearnerOutCard = false;

    /**
     * Close buttons of the MTRR and MCQ layouts. They are hidden, but the games call performClick
     * on them to run the closing animation.
     */
    private ImageButton imgBtnCloseChallenge, imgBtnCloseMCQ, imgBtnForAnim;
    /**
     * Card images of the MCQ game, swapped between blue, highlight, success and fail drawables,
     * and the ball thrown at the chosen card.
     */
    private ImageView ivMcqCard1, ivMcqCard2, ivMcqCard3, ivMcqCard4, imgMcqBall;
    /**
     * Frames of the four MCQ cards. Each frame's tag holds the answer field of the option shown on
     * it.
     */
    private LinearLayout lnrFrameCard1, lnrFrameCard2, lnrFrameCard3, lnrFrameCard4;
    private RelativeLayout rltMatchChallenge, rltInstruction, rltRootMTF, rltRootMCQ;
    /**
     * Touch surface covering the MCQ layout. It takes the aiming listener when the bottom strip
     * does not.
     */
    private View viewRoot;

    /**
     * Card position saved for this module and challenge. setAdapter jumps the stack to it when it
     * is not 0.
     */
    private int stackSavedPosition = 0;
    /**
     * Working copy of the lock flags, saved as JSON. saveSwipedDeck turns a swiped card's entry
     * into "0" and copies the list back into enableCardList.
     */
    private ArrayList<String> completedSet = new ArrayList<String>();
    /**
     * Deck actually shown by the stack, built by prepareILADeck. Swipe positions index into it.
     */
    private ArrayList<ClustercontentLA> finalDeck = new ArrayList<>();
    /**
     * Keys of correctly answered questions. The MCQ, FITB-II, TF-II and MTRR games use a type
     * prefix plus the question ID, while MTRR-II uses the statement text. Duplicates are skipped,
     * so onStackEmpty's score is the key count times scoreIncrementer.
     */
    private ArrayList<String> laScores = new ArrayList<>();
    private telvelor.mastero.models.modules.Module mModule;
    /**
     * Seconds spent on the last swiped card, read by postCardTracker. The MCQ wrong branch and the
     * MTRR drop handler also reuse it.
     */
    private long timeSpent;
    /**
     * Seconds since answerTime for the latest correct MCQ throw or MTRR-II answer.
     */
    private long timeSpent2;
    /**
     * startTime and endTime only time the screen launch for the log. actualStartTime feeds
     * total_timespent and the journey record.
     */
    private long startTime, endTime, actualStartTime;
    /**
     * Two preference files: la3completedstack holds the lock-flag JSON and la3positionstack holds
     * the card position, both keyed by module ID and challenge ID.
     */
    private SharedPreferences la3completedPrefs, la3positonPrefs;
    /**
     * Lock-flag list as JSON. It is null when nothing was saved for this module and challenge,
     * which tells prepareILADeck to store a fresh list.
     */
    private String savedCompletedDeck;
    /**
     * Email from application_settings, sent with the data request and included in Crashlytics
     * messages. Its default is a single space.
     */
    private String userEmail;
    /**
     * Non-cancelable loading dialog shown in onCreate. It is dismissed by every outcome of the
     * data request and again in setAdapter.
     */
    private ProgressDialog progressDialog;
    /**
     * TF-II question on screen. Its ID goes into each answer record.
     */
    private QuestiondetailLA tfQuestiondetailLA;
    /**
     * MCQ question on screen. The throw result compares card tags with its answer ID.
     */
    private QuestiondetailLA visibleMcqQues;

    private TextView txtMTFContext, txtMCQContext;

    private View mcqCardTarget;
    /**
     * Answer tag of the MCQ card the aim points at. A press resets it to card 3, and moves change
     * it only when the aim falls inside a card column.
     */
    private String targetCardTag;
    /**
     * Gate for MCQ input. It is cleared while the ball flies and during the 700 ms pause before
     * the next question, then set again.
     */
    private boolean mcqTouchBit = true;
    /**
     * Points per laScores key. For example, seven correct keys give a final score of 70.
     */
    private int scoreIncrementer = 10;

    /**
     * Number of distinct answer texts among the MTRR options. setCardsData deals three drop cards
     * for 3 or more and two drop cards for exactly 2.
     */
    private int differentAnswersCount;
    /**
     * Display size in pixels, read once in onCreate. The MCQ aiming maths, the MTRR margins and
     * slide distances, the stack height and the MCQ layout sizes all derive from it.
     */
    private int width, height;
    private View viewBottom;
    private RelativeLayout rltMcqContext;
    private RelativeLayout contextRlt;
    private RelativeLayout mtrr2ParentRlt;
    private TextView tf2QuestionTv;
    private TextView tf2Option1Tv;
    private TextView tf2Option2Tv;
    /**
     * Root of the TF-II layout. Its background animates to the correct or wrong colour and back.
     */
    private RelativeLayout tf2RootRlt;
    private LinearLayout dragsContainer;
    private FrameLayout dragDropContainer;
    private LinearLayout dropsContainer;
    private TextView dropText1, dragText1, dragResult1;
    private TextView dropText2, dropText3, dragText2, dragText3;
    private FrameLayout dropCard1, dropCard2, dropCard3, dragCard1, dragCard2, dragCard3;
    private ImageView dropImage1, dropImage2, dropImage3, dragImage1, dragImage2, dragImage3;
    private TextView dragResult2, dragResult3;
    /**
     * Wrong-answer panel of the FITB-II layout, hidden when the card is built.
     */
    LinearLayout fitbWrongLlt;
    /**
     * The ten FITB-II answer slots, the question text, and the correct-answer panel texts and
     * answer buttons. The slots are filled left to right; a slot's tag is "filled" while it holds
     * a character.
     */
    TextView entry1Tv, entry2Tv, entry3Tv, entry4Tv, entry5Tv, entry6Tv, entry7Tv, entry8Tv, entry9Tv, entry10Tv, questionTv, correctAnsStatementTv,
            correctAnsBtnTv, answerBtnTv, answerBtn2Tv;
    /**
     * MTRR-II answer labels around the dial and the centre statement the learner must place.
     */
    private TextView lastKeyTv, option1Tv, option2Tv, option3Tv, option4Tv, centerOptionTv;
    private TextView mcqText1, mcqText2, mcqText3, mcqText4;
    /**
     * Tutorial hints. Swipe-up shows with the first overlay, swipe-down after the first swipe.
     */
    private LinearLayout swipeUpLlt, swipeDownLlt, lnrMcqCards;
    /**
     * Arrow hint of the MCQ game, hidden while aiming, and the aiming line that rotates about its
     * bottom edge.
     */
    private RelativeLayout rltMcqArrow;
    private ImageView viewMcqPath;

    /**
     * FITB-II keys. They are alphabetic keys, or numeric keys 0 to 9 with a dot and one special
     * key when the question's sub type is "1".
     */
    TextView key1Tv, key2Tv, key3Tv, key4Tv, key5Tv, key6Tv, key7Tv, key8Tv, key9Tv, key0Tv, key10Tv, keyDotTv, keySpecialTv;
    /**
     * Underline under each FITB-II slot. Those beyond the answer length are removed from the
     * layout.
     */
    ImageView underline1Iv, underline2Iv, underline3Iv, underline4Iv, underline5Iv, underline6Iv, underline7Iv, underline8Iv, underline9Iv, underline10Iv;
    /**
     * Numeric and alphabetic keyboard panels, and the panel shown after a correct answer.
     */
    LinearLayout parentNumericMainLlt, parentAlphaMainLlt, parentCorrectLlt;
    RelativeLayout parentEnterTextRlt;
    private TextView questionStatementTv;
    /**
     * Backspace buttons of the alphabetic and numeric keyboards. Both share one listener.
     */
    ImageView backspaceBtnIv, backspace2BtnIv;

    /**
     * This is the log tag for this screen.
     * Log tag shared by the template-id and sub-template debug lines below.
     */
    private String TAG = "LA3";

    /**
     * FITB-II submit gate. The first full submission clears it; only the delayed close after a
     * correct answer and the next inflation set it back to true.
     */
    boolean submitEnabled;
    /**
     * Whether every FITB-II slot already held a character before the current key tap. A full row
     * ignores further key taps.
     */
    boolean allFilledIn;
    /**
     * Numeric keypad mode of the open FITB-II card, taken from the question's game sub type.
     */
    boolean numeric;
    /**
     * Set once all FITB-II slots are filled. Backspace then returns the answer button to its plain
     * background.
     */
    boolean highlightAnswerBtn;
    /**
     * Whether the open FITB-II question is mandatory. In that case its card only swipes up after a
     * correct answer.
     */
    boolean isFitbMandatory;
    /**
     * Value of the la_is flag at start. It stays unchanged for the whole session, so the
     * swipe-down hint returns after each swipe until it is tapped away.
     */
    boolean instructionShown;

    /**
     * Shared view animations. The MTRR-II feedback sets fade-in and fade-out to 1000 ms each time
     * it runs.
     */
    private Animation fadeInAnim, fadeOutAnim, popInAnim;

    /**
     * Milliseconds for the circular reveal that opens the carousel and for the reverse reveal that
     * closes it.
     */
    private final int REVEAL_CAROUSEL_DURATION = 1000;
    /**
     * Milliseconds for the automatic swipe-up after a game closes, and for the MCQ ball throw.
     */
    private final int CARD_AUTO_SWIPE_DURATION = 1000;
    /**
     * Milliseconds for an MTRR statement card to slide back to its start.
     */
    private final int MTRR_CARD_RETRACE_DURATION = 500;
    /**
     * Pause in milliseconds after a TF-II answer before the next question appears.
     */
    private final int TFII_NEXT_QUESTION_TRANSITION_DURATION = 2000;
    /**
     * Size of finalDeck. saveSwipePosition only stores counts below it.
     */
    private int deckSize;
    //number of entries filled in so far
    private int stringIndex;
    /**
     * Names of the MTRR drop card images. These are parallel to drawables and are resolved through
     * getIdentifier, and "card_queen" is listed twice.
     */
    List<String> drawablesNames;
    /**
     * Drawables in the same order as drawablesNames. Entry 0 is the fallback when
     * getRandomDrawable finds no unused name.
     */
    List<Drawable> drawables;
    /**
     * Distinct answer texts and all statement texts of the MTRR question, rebuilt each time the
     * game is inflated.
     */
    private ArrayList<String> allAnswersType, allOptionsType;

    //    mtrr vars
    private ClustercontentLA mtrrClusterContentLA;
    /**
     * Questions of the open MTRR-II card. Only the first two are ever played.
     */
    private List<QuestiondetailLA> mtrr2questionList;
    /**
     * Number of MTRR-II questions. More than one lets the game switch to the second question after
     * four answers.
     */
    private int numberOfMTRR2questions;
    /**
     * Options of the MTRR-II question on screen. The list is shuffled in place, so its order
     * changes inside the card data.
     */
    private List<OptiondetailLA> currentMTRR2OptiondetailILA;
    /**
     * MTRR-II question on screen, index 0 at first and index 1 after the switch.
     */
    private QuestiondetailLA currentMTRR2QuestiondetailILA;

    /**
     * Centre statements already answered in MTRR-II. Four means one question is done, and eight
     * means two questions are done.
     */
    private ArrayList<String> answeredMtrr2List = new ArrayList<>();
    /**
     * Index of the MTRR-II question on screen. It moves from 0 to 1 at most once.
     */
    private int currentMtrr2Index;
    /**
     * TF-II questions of the open card, asked in list order.
     */
    private List<QuestiondetailLA> tf2QuestionsList;
    /**
     * Options of the TF-II question on screen, searched by text on every tap.
     */
    private List<OptiondetailLA> tf2OptionsList;
    private boolean answeredMtrr2;
    /**
     * The two TF-II options shown. The first goes on the label tagged tv1 and the second on the
     * label tagged tv2.
     */
    private OptiondetailLA tfOptionDetail1, tfOptionDetail2;
    /**
     * Builder of the drag that is running. It is replaced on every press and cleared on drop.
     */
    private LearningAidV3Activity.MyShadowBuilder shadowBuilder;

    /**
     * Tutorial progress in this session: the first overlay was dismissed, and the swipe-down hint
     * was dismissed.
     */
    boolean swipeUpDone, swipeDownDone;

    /**
     * Single FITB-II question of the open card. Its ID keys the score entry and the answer
     * records.
     */
    QuestiondetailLA fitb2QuestionDetailIla;
    /**
     * Correct counts per game and the MTRR option total. reverseAnimationAndDisappear compares
     * these to decide whether a card passes.
     */
    int correctTF2count, correctMCQCount, correctMTRRCount, totalMTRRcount;
    //Timing
    long fitbTime, tf2Time, mtrrTime, mtrr2Time;
    /**
     * swipeTime marks when the current card came on top. answerTime marks when the current MCQ or
     * MTRR-II question started.
     */
    private long swipeTime, answerTime;

    /**
     * Centre of the carousel's circular reveal, set in startOutILA from the stack size. The
     * closing reveal reuses it so the carousel shrinks back to the same point.
     */
    int x, y;
    /**
     * Frames of the four MCQ cards, looked up when the game is inflated.
     */
    private FrameLayout mcqCard1, mcqCard2, mcqCard3, mcqCard4;
    /**
     * Direction of the MCQ aim in degrees, between 0 and 180. It is kept from the last move so the
     * release can compute where the ball lands.
     */
    float slopeAngle;
    /**
     * Touch coordinates of the MCQ aim. xf and yf come from the press in view coordinates; xl and
     * yl are raw screen coordinates from the latest move.
     */
    double xf, yf, xl, yl;

    /**
     * Aim-and-throw input of the MCQ game. A press shows the aiming line, a move rotates it toward
     * the finger and highlights the card it points at, and a release throws the ball at that card.
     * When the throw ends, the card's tag is checked against the question's answer ID, the result
     * is recorded, and then either the next question loads or the game closes. Every event is
     * consumed, even when mcqTouchBit blocks handling.
     */
    public View.OnTouchListener mcqOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Each touch clears the carousel's page listener and view listener and stops the
                // ViewPager from intercepting touches, so a sideways drag while aiming cannot turn
                // the page. The instruction overlay is hidden on the first touch.
                carouselView.addOnPageChangeListener(null);
                carouselView.setViewListener(null);
                carouselView.getViewPager().requestDisallowInterceptTouchEvent(true);
                rltInstruction.setVisibility(View.GONE);

                // mcqTouchBit is false while the ball flies and during the pause before the next
                // question. Presses then do nothing, but the final return true still consumes
                // them.
                if (mcqTouchBit) {
                    switch (event.getAction()) {

                        // A press hides the arrow hint, shows the aiming line, and highlights card
                        // 3 as the default target, so a release without any movement still has a
                        // target tag.
                        case MotionEvent.ACTION_DOWN:
                            rltMcqArrow.setVisibility(View.INVISIBLE);
                            viewMcqPath.setVisibility(View.VISIBLE);
                            xf = event.getX();
                            yf = event.getY();
                            ivMcqCard1.setImageResource(R.drawable.img_mcq_blue_card);
                            ivMcqCard2.setImageResource(R.drawable.img_mcq_blue_card);
                            ivMcqCard3.setImageResource(R.drawable.mcq_card_highlight);
                            ivMcqCard4.setImageResource(R.drawable.img_mcq_blue_card);
                            targetCardTag = (String) lnrFrameCard3.getTag();
                            break;


                        case MotionEvent.ACTION_MOVE:

                            // Moves only steer the line after a press has made it visible. Raw
                            // screen coordinates are used because the angle is measured from the
                            // bottom centre of the screen, the point (width / 2, height).
                            if (viewMcqPath.getVisibility() == View.VISIBLE) {
                                rltMcqArrow.setVisibility(View.INVISIBLE);
                                xl = event.getRawX();
                                yl = event.getRawY();

                                // Takes the angle from the finger's offset to the bottom centre.
                                // With width 1080 and height 1920, a finger at (340, 1520) gives
                                // atan(400 / 200) = 63.43 degrees, so the rotation is -(90 -
                                // 63.43) = -26.57 and slopeAngle is 63.43. A finger at (740, 1520)
                                // gives -63.43 degrees, so the rotation is 26.57 and slopeAngle is
                                // 180 - 63.43 = 116.57.
                                double angle = Math.atan((height - yl) / ((width / 2) - xl));
                                double finalRotation = 0, finalRotation1 = 0;
                                if (angle > 0) {
                                    finalRotation = (90 - Math.toDegrees(angle)) * -1;
                                    slopeAngle = (float) Math.toDegrees(angle);
                                } else {
                                    finalRotation = 180 - (90 - Math.toDegrees(angle));
                                    slopeAngle = 180 - (float) Math.toDegrees(angle) * -1;
                                }
                                // RightLeftAnswerBoxHeight is the root height less the question
                                // box and the card row. RightLeftAnswerBoxTopLimit is therefore
                                // the sum of those two heights, and the root height minus that
                                // limit gives back the box height, used as the vertical run of the
                                // aim.
                                int RightLeftAnswerBoxHeight = rltRootMCQ.getMeasuredHeight() - (rltMcqContext.getMeasuredHeight() + lnrMcqCards.getMeasuredHeight());
                                int RightLeftAnswerBoxTopLimit = rltRootMCQ.getMeasuredHeight() - RightLeftAnswerBoxHeight;
                                // x position where the aiming line meets the card row
                                double xValue = (width / 2) - ((double) (rltRootMCQ.getMeasuredHeight() - RightLeftAnswerBoxTopLimit) / Math.tan(Math.toRadians(slopeAngle)));
                                // Margin in pixels. An xValue at or below 30 selects no card in
                                // the checks below, and the pinning further down keeps the line's
                                // end this far inside the screen edge.
                                int animationOffset = 30;

                                // The screen is split into four equal card columns. With a root of
                                // 1600, a question box of 400 and a card row of 384, the run is
                                // 816. At slopeAngle 63.43 the tangent is 2, so xValue = 540 - 408
                                // = 132, which lies in (30, 270] and picks card 1. slopeAngle
                                // 116.57 gives 948 and picks card 4.
                                int cardSize = width / 4;
                                if (xValue > animationOffset && xValue <= cardSize) {

                                    ivMcqCard1.setImageResource(R.drawable.mcq_card_highlight);
                                    ivMcqCard2.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard3.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard4.setImageResource(R.drawable.img_mcq_blue_card);

                                    targetCardTag = (String) lnrFrameCard1.getTag();
                                } else if (xValue > cardSize && xValue <= (cardSize * 2)) {

                                    ivMcqCard1.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard2.setImageResource(R.drawable.mcq_card_highlight);
                                    ivMcqCard3.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard4.setImageResource(R.drawable.img_mcq_blue_card);

                                    targetCardTag = (String) lnrFrameCard2.getTag();
                                } else if (xValue > (cardSize * 2) && xValue <= (cardSize * 3)) {

                                    ivMcqCard1.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard2.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard3.setImageResource(R.drawable.mcq_card_highlight);
                                    ivMcqCard4.setImageResource(R.drawable.img_mcq_blue_card);

                                    targetCardTag = (String) lnrFrameCard3.getTag();
                                } else if (xValue > (cardSize * 3) && xValue <= (cardSize * 4)) {
                                    ivMcqCard1.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard2.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard3.setImageResource(R.drawable.img_mcq_blue_card);
                                    ivMcqCard4.setImageResource(R.drawable.mcq_card_highlight);

                                    targetCardTag = (String) lnrFrameCard4.getTag();
                                }
                                // Rotates the line about its bottom edge, so its foot stays at the
                                // ball while the tip swings toward the aim.
                                viewMcqPath.setPivotY(viewMcqPath.getMeasuredHeight());
                                Log.e(TAG, " xvalue: " + xValue + " slope angle: " + slopeAngle);
                                // Inside the screen the line follows the finger. Beyond an edge,
                                // xValue is pinned to 30 or width - 30 and slopeAngle is
                                // recomputed from the pinned point, so the line stops at the edge.
                                // With width 1080 and a run of 816, an xValue of -50 becomes 30,
                                // giving atan(816 / 510) = 58 degrees and a rotation of -32.
                                if (xValue >= animationOffset && xValue <= width) {
                                    viewMcqPath.setRotation((float) finalRotation);
                                } else {
                                    if (xValue < 0) {
                                        xValue = animationOffset;
                                    } else if (xValue > width) {
                                        xValue = (width - animationOffset);
                                    }
                                    slopeAngle = (float) Math.toDegrees(Math.atan((double) (rltRootMCQ.getMeasuredHeight() - RightLeftAnswerBoxTopLimit) / ((double) (width / 2) - xValue)));
                                    Log.e(TAG, "in else: " + xValue + " slope angle: " + slopeAngle);
                                    if (slopeAngle > 0)
                                        finalRotation1 = (90 - slopeAngle) * -1;
                                    else
                                        finalRotation1 = 180 - (90 - slopeAngle);
                                    viewMcqPath.setRotation((float) finalRotation1);
                                }
                            }

                            break;


                        case MotionEvent.ACTION_UP:
                            // Release only throws if a press made the line visible. The throw uses
                            // the slopeAngle left by the last move.
                            if (viewMcqPath.getVisibility() == View.VISIBLE) {

                                int RightLeftAnswerBoxHeight = rltRootMCQ.getMeasuredHeight() - (rltMcqContext.getMeasuredHeight() + lnrMcqCards.getMeasuredHeight());
                                int RightLeftAnswerBoxTopLimit = rltRootMCQ.getMeasuredHeight() - RightLeftAnswerBoxHeight;
                                // The line is stretched to the question box plus two card-row
                                // heights, which also sets the vertical run of the throw.
                                int viewPathHeight = RightLeftAnswerBoxTopLimit + lnrMcqCards.getMeasuredHeight();

                                // Lengthens the visible line for the throw. The reload after a
                                // question sets it back to two thirds of the screen height.
                                viewMcqPath.getLayoutParams().height = viewPathHeight;

                                // Finds where the throw lands over the root height less
                                // viewPathHeight. In the running example that is 1600 - (784 +
                                // 384) = 432, so at slopeAngle 63.43 the landing x is 540 - 216 =
                                // 324.
                                double xValue = (width / 2) - ((double) (rltRootMCQ.getMeasuredHeight() - viewPathHeight) / Math.tan(Math.toRadians(slopeAngle)));
                                // fall back to the centre when the line does not reach the card row
                                float targetX = (float) xValue > 0 ? (float) xValue : width / 2;

                                // jx and negJX cancel the ball's own x, so correctionDistance
                                // reduces to targetX - width / 2. With targetX 324 and width 1080
                                // the ball moves 216 pixels left while rising height -
                                // viewPathHeight + 100 pixels.
                                float jx = imgMcqBall.getX() - targetX;
                                float negJX = jx * -1;
                                float correctionDistance = negJX - (width / 2 - imgMcqBall.getX());
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, correctionDistance,
                                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(height - viewPathHeight + 100));

                                // The ball flies for CARD_AUTO_SWIPE_DURATION. fillAfter false
                                // lets it drop back to its start when the flight ends, and it is
                                // hidden at that point.
                                translateAnimation.setDuration(CARD_AUTO_SWIPE_DURATION);
                                translateAnimation.setFillAfter(false);
                                //user has dropped the ball on the card.
                                if (targetX >= 0 && targetX <= width && targetCardTag != null && !targetCardTag.isEmpty()) {

                                    // mcqTouchBit is cleared before the ball starts, so no new aim
                                    // begins until the result handler sets it again. With an empty
                                    // target tag the ball never starts and its listener never
                                    // runs.
                                    mcqTouchBit = false;
                                    imgMcqBall.setVisibility(View.VISIBLE);
                                    imgMcqBall.startAnimation(translateAnimation);
                                    Log.d(TAG, " Translation started");
                                }

                                // The result is decided when the flight ends, not when the finger
                                // lifts, so feedback and the next question wait for the ball to
                                // reach the cards.
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        viewMcqPath.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        viewMcqPath.setVisibility(View.INVISIBLE);
                                        imgMcqBall.setVisibility(View.INVISIBLE);
                                        // Card tags hold the option's answer field, set in
                                        // setCardDataForMCQ. A throw is correct when that tag
                                        // matches the question's answer ID, ignoring case.
                                        if (targetCardTag.equalsIgnoreCase(visibleMcqQues.getAnswerID())) {
                                            //correct answer
                                            final LinearLayout linearLayout = (LinearLayout) getMcqCardWithTag(targetCardTag);
                                            // The question index advances on right and wrong
                                            // throws alike, so each question is asked once per
                                            // play. Only correct throws raise correctMCQCount,
                                            // which must reach totalMcqQues for the card to pass
                                            // when it closes.
                                            currentMcqQuesIndex += 1;
                                            //flash the card
                                            ((ImageView) ((FrameLayout) linearLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.card_mcq_success);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((ImageView) ((FrameLayout) linearLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.img_mcq_blue_card);
                                                }
                                            }, 600);

                                            ((TextView)((FrameLayout) linearLayout.getChildAt(0)).getChildAt(1)).setText("");
                                            // A 100 ms vibration confirms the hit; the same length
                                            // is used for a miss.
                                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                            assert v != null;
                                            v.vibrate(100);
                                            correctMCQCount += 1;
                                            mcqTouchBit = true;

                                            // Whole seconds since answerTime, which was set when
                                            // the game opened or by the previous throw. Resetting
                                            // answerTime starts the next question's clock, so a
                                            // throw 7.8 seconds later records 7.
                                            timeSpent2 = (System.currentTimeMillis() - answerTime) / 1000;
                                            answerTime = System.currentTimeMillis();

                                            // Each answer becomes a record of question ID, 1 for
                                            // right or 0 for wrong, and seconds. The helper
                                            // gathers the records until postCardTracker attaches
                                            // them to the card record and resets them.
                                            JsonObject item = new JsonObject();
                                            item.addProperty("question_id", visibleMcqQues.getQuestionID());
                                            item.addProperty("answer", 1);
                                            item.addProperty("timespent", timeSpent2);
                                            LearningAidDataHelper.getInstance().addQuestion(item);


                                            // The key MCQ_ plus the question ID is added only when
                                            // missing, so replaying the card after a failed pass
                                            // cannot count the same question twice.
                                            if (!laScores.contains("MCQ_" + String.valueOf(visibleMcqQues.getQuestionID()))) {
                                                laScores.add("MCQ_" + String.valueOf(visibleMcqQues.getQuestionID()));
                                                Log.d("LA3Score", "score added " + laScores.size());
                                            }


                                        } else {
                                            // A wrong throw needs a non-empty target tag. It shows
                                            // the fail image for 600 ms, vibrates and records
                                            // answer 0, timed through timeSpent rather than
                                            // timeSpent2.
                                            if (targetCardTag != null && !targetCardTag.isEmpty()) {
                                                currentMcqQuesIndex += 1;
                                                final LinearLayout linearLayout = (LinearLayout) getMcqCardWithTag(targetCardTag);
                                                assert linearLayout != null;
                                                ((ImageView) ((FrameLayout) linearLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.card_mcq_fail);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((ImageView) ((FrameLayout) linearLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.img_mcq_blue_card);
                                                    }
                                                }, 600);
                                                ((TextView)((FrameLayout) linearLayout.getChildAt(0)).getChildAt(1)).setText("");
                                                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                                assert v != null;
                                                v.vibrate(100);
                                                mcqTouchBit = true;


                                                timeSpent = (System.currentTimeMillis() - answerTime) / 1000;
                                                answerTime = System.currentTimeMillis();

                                                JsonObject item = new JsonObject();
                                                item.addProperty("question_id", visibleMcqQues.getQuestionID());
                                                item.addProperty("answer", 0);
                                                item.addProperty("timespent", timeSpent);
                                                LearningAidDataHelper.getInstance().addQuestion(item);
                                            }
                                        }

                                        // Questions remain when the advanced index is still below
                                        // the total. Otherwise the game ends.
                                        if (currentMcqQuesIndex < totalMcqQues) {
                                            mcqTouchBit = false;
                                            // Touches stay blocked for 700 ms so the flash can
                                            // finish. Then the next question is shown, the line
                                            // goes back to two thirds of the screen, and the arrow
                                            // hint returns.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mcqTouchBit = true;
                                                    setCardDataForMCQ();
                                                    viewMcqPath.getLayoutParams().height = (height / 3) * 2;
                                                    rltMcqArrow.setVisibility(View.VISIBLE);
                                                }
                                            }, 700);
                                        } else {
                                            // After the last question both touch listeners are
                                            // removed, so nothing more can be thrown. 600 ms later
                                            // the hidden close button runs
                                            // reverseAnimationAndDisappear without back
                                            // navigation, which decides whether the card passes.
                                            viewMcqPath.setVisibility(View.INVISIBLE);
                                            viewRoot.setOnTouchListener(null);
                                            viewGameTouch.setOnTouchListener(null);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imgBtnCloseMCQ.performClick();
                                                }
                                            }, 600);
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }

                            break;
                    }
                }
                return true;
            }
        };


    /**
     * Starts a system drag for an MTRR statement card. Touches are swallowed while an answer
     * animation or a traceback runs. On a press of a visible card, its position is saved for the
     * trip back, and its tag (the statement's question ID) becomes both clip label and clip text.
     * The card itself is passed as local state so mDragListener can move it, and it hides while
     * its shadow is dragged.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (isAnimationRunning || retraceAnimationRunning) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN && v.getVisibility() == View.VISIBLE) {
                originalX = v.getX();
                originalY = v.getY();
                ClipData.Item dragData = new ClipData.Item((CharSequence) v.getTag());
                String[] mimeType = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                ClipData data = new ClipData(v.getTag().toString(), mimeType, dragData);
                shadowBuilder = new MyShadowBuilder(v);
                v.startDrag(data, shadowBuilder, v, 0);
                v.setVisibility(View.INVISIBLE);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release without a drag shows the card again. Other actions return false and
                // are left to the view's normal handling.
                v.setVisibility(View.VISIBLE);
                return true;
            } else {
                return false;
            }
        }
    };
    /**
     * Handles drag events on the three MTRR drop cards. A target scales to 1.2 while the shadow
     * moves over it and back to 1.0 on any other event. Visible targets check a drop against their
     * tag, and send the statement card back when a drag ends without being accepted.
     */
    private View.OnDragListener mDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View dropTarget, DragEvent event) {
            Log.i(TAG, "in drag listener: " + dropTarget.getId() + " drag event: " + event.getAction());
            final int action = event.getAction();
            View bubble = (View) event.getLocalState();
            if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                dropTarget.setScaleX(1.2f);
                dropTarget.setScaleY(1.2f);
            } else {
                dropTarget.setScaleX(1.0f);
                dropTarget.setScaleY(1.0f);
            }
            // Hidden drop cards, such as the third one when only two answers are dealt, fall
            // through to return true without acting.
            if (dropTarget.getVisibility() == View.VISIBLE) {
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:

                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:

                        break;

                    case DragEvent.ACTION_DRAG_EXITED:

                        break;


                    // snap the dragged option onto the drop target and check the answer
                    case DragEvent.ACTION_DROP:
                        dropTarget.clearAnimation();
                        // Translation is set from the difference of the two views' positions
                        // relative to the root, so the hidden statement card sits exactly on the
                        // drop card before animateAndBringNextQuestion moves it back to originalX
                        // and originalY.
                        bubble.setTranslationX(Commons.getRelativeLeft(dropTarget) - Commons.getRelativeLeft(bubble));
                        bubble.setTranslationY(Commons.getRelativeTop(dropTarget) - Commons.getRelativeTop(bubble));
                        shadowBuilder = null;
                        ClipDescription clipData = event.getClipDescription();
                        // The clip label carries the statement's question ID, and
                        // getAnswerWithOptionId turns it into that statement's answer text. Drop
                        // card tags hold the answer text they show, so a statement whose answer is
                        // A, dropped on the card tagged A, counts as correct.
                        String droppedTag = clipData.getLabel().toString();
                        Log.i(TAG, "option id " + droppedTag + " : " + dropTarget.getTag());
                        String optionId = getAnswerWithOptionId(droppedTag);

                        // With a network connection and a tagged target, timeSpent becomes the
                        // seconds since answerTime and answerTime restarts. The MTRR answer
                        // records use their own mtrrTime clock.
                        if (Commons.isNetworkAvailable(getApplicationContext())) {
                            if (dropTarget.getTag() != null &&
                                    optionId != null) {
                                timeSpent = (System.currentTimeMillis() - answerTime) / 1000;
                                answerTime = System.currentTimeMillis();
                            }
                        }

                        // correctAnswer and wrongAnswer receive the question ID first and the
                        // statement's answer text second. Both look up the cards by those values,
                        // not by the target passed in.
                        if (optionId != null && optionId.equals(dropTarget.getTag())) {
                            correctAnswer(droppedTag, optionId, bubble);
                        } else {
                            wrongAnswer(droppedTag, optionId, bubble);
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // DRAG_ENDED reaches every registered drop card. A false result means no
                        // target accepted the drop, so the statement card returns to where it was
                        // picked up.
                        if (!event.getResult()) {
                            checkAndTraceBack(bubble);
                        }
                        break;
                    default:
                        return false;
                }
            }
            return true;
        }
    };

    /**
     * Drives the MTRR-II dial. Every progress change recolours the dot and label nearest the knob
     * and restores the labels' gravity. Releasing the knob either snaps it onto one of four answer
     * slots and checks that slot, or, if it rests between slots, re-enables the bar for another
     * try.
     */
    SeekBarView.OnSeekBarViewChangeListener onSeekBarViewChangeListener = new SeekBarView.OnSeekBarViewChangeListener() {
        @Override
        public void onProgressChanged(SeekBarView seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "Current progress is " + progress);
            // rotatorState highlights exactly the integer bands that onStopTrackingTouch accepts,
            // so a yellow slot always means a release there will be checked.
            rotatorState(progress);
            option1Tv.setGravity(Gravity.CENTER_HORIZONTAL);
            option2Tv.setGravity(Gravity.CENTER);
            option3Tv.setGravity(Gravity.CENTER_HORIZONTAL);
            option4Tv.setGravity(Gravity.CENTER);
        }

        @Override
        public void onStartTrackingTouch(SeekBarView seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBarView seekBar) {

            // The bar is disabled first so no second answer starts while one is checked;
            // handleMtrr2Ans re-enables it three seconds later. Releases at 96 to 100 or 0 to 4
            // snap to 0 for slot 1, 21 to 29 to 25 for slot 2, 46 to 54 to 50, and 71 to 79 to 75.
            // A release at 27 checks slot 2; one at 35 checks nothing.
            seekBarView.setEnabled(false);
            if ((seekBarView.getProgress() > 95 && seekBarView.getProgress() <= 100) || (seekBarView.getProgress() >= 0 && seekBarView.getProgress() < 5)) {
                seekBarView.setProgress(0);
                checkMTRR2answer(1);
                return;
            } else if (seekBarView.getProgress() > 20 && seekBarView.getProgress() < 30) {

                seekBarView.setProgress(25);
                checkMTRR2answer(2);
            } else if (seekBarView.getProgress() > 45 && seekBarView.getProgress() < 55) {
                seekBarView.setProgress(50);
                checkMTRR2answer(3);
            } else if (seekBarView.getProgress() > 70 && seekBarView.getProgress() < 80) {
                seekBarView.setProgress(75);
                checkMTRR2answer(4);
            } else {
                seekBarView.setEnabled(true);
            }
        }
    };

    /**
     * Sets up the screen and starts loading. It reads the extras and saved resume state, marks the
     * challenge incomplete, shows the first tutorial step on first use, sizes the stack, and opens
     * a blocking dialog before getLAdata fetches the cards. The deck is built only in the response
     * callback, so the module, challenge ID, display size and preference files used there are all
     * set earlier in this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_aid2);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        laV3SwipeStack = findViewById(R.id.swipe_stack_la_new);
        // The stack is shown at once, while the carousel stays hidden until startOutILA reveals it
        // over a tapped card.
        laV3SwipeStack.setVisibility(View.VISIBLE);
        carouselView=findViewById(R.id.carousel_la_new);
        carouselView.setVisibility(View.INVISIBLE);

        // commit writes synchronously, so the incomplete status is stored before anything else
        // runs. The status is written on every launch.
        sharedPreferences = getSharedPreferences("application_settings", 0);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString("last_challenge_status", "incomplete");
        prefsEditor.commit();
        // The email is sent with the data request; a single space stands in when none was saved.
        userEmail = sharedPreferences.getString("email", " ");
        // Both resume files are opened here. The keys inside are built from the module ID and
        // challenge ID, so each challenge of each module resumes separately.
        la3positonPrefs = getSharedPreferences("la3positionstack", 0);
        la3completedPrefs = getSharedPreferences("la3completedstack", 0);

        mModule = (Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        levelId = getIntent().getExtras().getInt("levelID");
        challengeId = getIntent().getExtras().getInt("challengeID");

        // The helper is started for this challenge before any card or question record is added.
        // onDestroy later reads its post data.
        LearningAidDataHelper.getInstance().init(challengeId);

        // Fade-in for the MTRR-II dial and feedback. handleMtrr2Ans overrides its duration to 1000
        // ms.
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_slow);


        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
        popInAnim = AnimationUtils.loadAnimation(this, R.anim.pop_in);
        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");


        instructionsRlt = findViewById(R.id.la_instruction_rlt);
        instructionsRlt.setVisibility(View.INVISIBLE);
        swipeUpLlt = findViewById(R.id.swipe_up_llt);
        swipeUpLlt.setVisibility(View.INVISIBLE);
        swipeDownLlt = findViewById(R.id.swipe_down_llt);
        swipeDownLlt.setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.swpup_tv)).setTypeface(motionCtrlB);
        ((TextView) findViewById(R.id.swpdwn_tv)).setTypeface(motionCtrlB);
        // la_is is false until the first swipe has happened on some launch. On a first run the
        // overlay and the swipe-up hint fade in over 500 ms.
        instructionShown = sharedPreferences.getBoolean("la_is", false);
        if (!instructionShown) {
            AnimationHelper.getInstance().fadeIn(instructionsRlt, 500);
            AnimationHelper.getInstance().fadeIn(swipeUpLlt, 500);

            // Tapping the overlay hides both tutorial views and records that the swipe-up step is
            // done.
            instructionsRlt.setOnClickListener(view -> {
                AnimationHelper.getInstance().fadeOut(instructionsRlt, 500);
                AnimationHelper.getInstance().fadeOut(swipeUpLlt, 500);
                swipeUpDone = true;
            });
        }
        // Start of the whole session, used for total_timespent on the win screen and for the
        // journey record.
        actualStartTime = System.currentTimeMillis();
        // Display size in pixels, read once here and used by every game for layout and animation
        // distances.
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        // The stack is sized to a 3:4 portrait box. Width is divided first, so a width of 1080
        // gives 360 * 4 = 1440 pixels of height.
        laV3SwipeStack.getLayoutParams().height = (width / 3) * 4;

        TextView mTextView = (TextView) findViewById(R.id.title);
        if ( 
challenge != null && 
challenge.getName() != null) {
            mTextView.setText(challenge.getName().trim());
        }
        // Resume state is read only when the module has an ID. Otherwise the stack starts at 0 and
        // prepareILADeck treats the lock flags as new.
        if (mModule != null && mModule.getModuleId() != null) {
            stackSavedPosition = la3positonPrefs.getInt("la3_saved_position_" + mModule.getModuleId() + "_" + challengeId, 0);
            savedCompletedDeck = la3completedPrefs.getString("la3_completed_set_" + mModule.getModuleId() + "_" + challengeId, null);
        }

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_wrapper);
        // The toolbar becomes the action bar with an up arrow; requireNonNull throws if no action
        // bar was set.
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        (
mActionBar= Objects.requireNonNull(mActionBar)).setDisplayHomeAsUpEnabled( true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Up behaves like back: with the carousel open it closes the game with back navigation
        // true, which never auto-swipes the card.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLearnerOutCard) {
                    reverseAnimationAndDisappear(carouselView, currentClusterContentLA, true);
                } else {
                    LearningAidV3Activity.super.onBackPressed();
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_learning_aid);

        // Non-cancelable loading dialog, dismissed by each outcome of the data request.
        progressDialog = new ProgressDialog(this);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading ..");
        progressDialog.show();

        startTime = System.currentTimeMillis();


        // Colours the status bar from API 21 on. The flag lets the window draw the bar's
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.learning_aid_new_main));
        }




        // Starts the asynchronous data request. setAdapter runs from its response callback.
        getLAdata();

        // Drop card images for the MTRR game. They are parallel to drawablesNames, so an index
        // means the same image in both lists.
        drawables = new ArrayList<>();
        drawables.add(getResources().getDrawable(R.drawable.card_king));
        drawables.add(getResources().getDrawable(R.drawable.card_jack));
        drawables.add(getResources().getDrawable(R.drawable.card_queen));
        drawables.add(getResources().getDrawable(R.drawable.card_queen));

        // Names used by getRandomDrawable to avoid repeating an image already on a drop card. With
        // card_queen listed twice, it is twice as likely when not excluded.
        drawablesNames = new ArrayList<>();
        drawablesNames.add("card_king");
        drawablesNames.add("card_jack");
        drawablesNames.add("card_queen");
        drawablesNames.add("card_queen");
    }

    /**
     * Builds the shown deck from the flat card list. A card without a challenge type becomes a
     * plain card. A typed card becomes a pre card followed by a Gson copy marked as the in-card
     * game when it is an in-card type; any other typed card is marked as a tappable out card. The
     * method then builds the lock flags and either saves them fresh or replaces them with the
     * saved list.
     */
    private ArrayList<ClustercontentLA> prepareILADeck(
            ArrayList<ClustercontentLA> clustercontentLAArrayList) {
        ArrayList<ClustercontentLA> deckFromAPI = clustercontentLAArrayList;
        ArrayList<ClustercontentLA> deckFromFile = new ArrayList();
        Iterator<ClustercontentLA> it = deckFromAPI.iterator();
        while (it.hasNext()) {
            ClustercontentLA clusterC = it.next();
            // Cards without a challenge type are deep-copied through a Gson round trip and every
            // flag is cleared. The copy is what enters the deck.
            if (StringCheckHelper.isStringNull(clusterC.getChallengetype())) {
                Gson gson = new Gson();
                ClustercontentLA mPreCard = gson.fromJson(gson.toJson(clusterC), ClustercontentLA.class);
                mPreCard.setPreCard(false);
                mPreCard.setDummyContextCard(false);
                mPreCard.setILACard(false);
                mPreCard.setOutCardILA(false);
                mPreCard.setMandatory(false);
                deckFromFile.add(mPreCard);
            } else {
                ArrayList<ClustercontentLA> tempStack2 = new ArrayList();
                // Typed cards are marked as pre cards with every other flag cleared before their
                // mandatory value is read.
                clusterC.setPreCard(true);
                clusterC.setILACard(false);
                clusterC.setDummyContextCard(false);
                clusterC.setOutCardILA(false);
                // Mandatory comes from the first question of the first context, but only for the
                // values "1" and "0"; other values and a missing chain of contexts leave the flag
                // untouched.
                if (!(clusterC.getContextdetailLA() == null || clusterC.getContextdetailLA().isEmpty() || clusterC.getContextdetailLA().get(0) == null )) {
                    ContextdetailLA mContextdetailLA = clusterC.getContextdetailLA().get(0);
                    if (!(mContextdetailLA == null || mContextdetailLA.getQuestiondetailLA() == null || mContextdetailLA.getQuestiondetailLA().isEmpty() || mContextdetailLA.getQuestiondetailLA().get(0) == null )) {
                        QuestiondetailLA mQuestionDetailsLA = mContextdetailLA.getQuestiondetailLA().get(0);
                        if (mQuestionDetailsLA.getIsMandatory() != null) {
                            if (mQuestionDetailsLA.getIsMandatory().trim().equalsIgnoreCase("1")) {
                                // setPreCard(true) ran just above, so this branch always clears
                                // the flag; a pre card is never mandatory.
                                if (clusterC.getPreCard().booleanValue()) {
                                    clusterC.setMandatory(false);
                                } else {
                                    clusterC.setMandatory(true);
                                }
                            } else if (mQuestionDetailsLA.getIsMandatory().trim().equalsIgnoreCase("0")) {
                                clusterC.setMandatory(false);
                            }
                        }
                    }
                }
                tempStack2.add(clusterC);
                // In-card status was set in getLAdata for the types TF, MCQ-II and FITB.
                if (clusterC.getInCardILA().booleanValue()) {
                    // In-card ILA: a copy of the card is added as the ILA card after the pre card
                    Gson gson = new Gson();
                    // The Gson round trip gives the game card its own flags, so marking it as the
                    // game card leaves the pre card unchanged. The copy takes mandatory "1" as
                    // true.
                    ClustercontentLA mILA1Card = gson.fromJson(gson.toJson(clusterC), ClustercontentLA.class);
                    mILA1Card.setPreCard(false);
                    mILA1Card.setILACard(true);
                    if (!(clusterC.getContextdetailLA() == null || clusterC.getContextdetailLA().isEmpty() || clusterC.getContextdetailLA().get(0) == null )) {
                        ContextdetailLA mContextdetailLA2 = clusterC.getContextdetailLA().get(0);
                        if (!(mContextdetailLA2 == null || mContextdetailLA2.getQuestiondetailLA() == null || mContextdetailLA2.getQuestiondetailLA().isEmpty() || mContextdetailLA2.getQuestiondetailLA().get(0) == null )) {
                            QuestiondetailLA mQuestionDetailsLA2 = mContextdetailLA2.getQuestiondetailLA().get(0);
                            if (mQuestionDetailsLA2.getIsMandatory() != null) {
                                if (mQuestionDetailsLA2.getIsMandatory().trim().equalsIgnoreCase("1")) {
                                    mILA1Card.setMandatory(true);
                                } else if (mQuestionDetailsLA2.getIsMandatory().trim().equalsIgnoreCase("0")) {
                                    mILA1Card.setMandatory(false);
                                }
                            }
                        }
                    }
                    tempStack2.add(mILA1Card);
                } else if (!(clusterC.getChallengetype() == null || clusterC.getChallengetype().trim().equalsIgnoreCase("NULL"))) {
                    clusterC.setOutCardILA(true);
                    if (!(clusterC.getContextdetailLA() == null || clusterC.getContextdetailLA().isEmpty() || clusterC.getContextdetailLA().get(0) == null )) {
                        ContextdetailLA mContextdetailLA3 = clusterC.getContextdetailLA().get(0);
                        if (!(mContextdetailLA3 == null || mContextdetailLA3.getQuestiondetailLA() == null || mContextdetailLA3.getQuestiondetailLA().isEmpty() || mContextdetailLA3.getQuestiondetailLA().get(0) == null )) {
                            QuestiondetailLA mQuestionDetailsLA3 = mContextdetailLA3.getQuestiondetailLA().get(0);
                            if (mQuestionDetailsLA3.getIsMandatory() != null) {
                                if (mQuestionDetailsLA3.getIsMandatory().trim().equalsIgnoreCase("1")) {
                                    clusterC.setMandatory(true);
                                } else if (mQuestionDetailsLA3.getIsMandatory().trim().equalsIgnoreCase("0")) {
                                    clusterC.setMandatory(false);
                                }
                            }
                        }
                    }
                }
                // Each typed card adds one card, or two for an in-card game, keeping the order of
                // the response.
                deckFromFile.addAll(tempStack2);
            }
        }
        Log.d(TAG, "Deck size " + deckFromFile.size());
        Iterator it2 = deckFromFile.iterator();
        while (it2.hasNext()) {
            ClustercontentLA  mCard  = (ClustercontentLA) it2.next();
            Log.d( TAG, " ID : " +  mCard.getCardid() + " isOutCard " +   mCard.getOutCardILA());
            Log.d( TAG, "ID: " + mCard.toString() + " Card ID : " +  mCard.getCardid() + " PRE DUM ILA " +  mCard.getPreCard() + " __ " +  mCard.getDummyContextCard() + " __ " +  mCard.getILACard());
        }
        Iterator it4 = deckFromFile.iterator();
        while (it4.hasNext()) {
            ClustercontentLA mCard = (ClustercontentLA) it4.next();
            Log.d("TESTFORFITB", mCard.getCardid() + " is mandatory " + mCard.getMandatory());
        }
        // Progress is counted in hundreds per card, so a deck of 5 has a maximum of 500.
        cardCount = deckFromFile.size();
        progressBar.setMax(cardCount * 100);

        // ILA cards and out cards are flagged "1", all others "0"
        enableCardList.clear();
        Iterator it5 = deckFromFile.iterator();
        while (it5.hasNext()) {
            ClustercontentLA mCard =(ClustercontentLA) it5.next();
            if (mCard.getPreCard().booleanValue() || !mCard.getILACard().booleanValue()) {
                if (mCard.getOutCardILA().booleanValue()) {
                    enableCardList.add("1");
                } else {
                    enableCardList.add("0");
                }
            } else {
                enableCardList.add("1");
            }
        }
        Iterator it6 = enableCardList.iterator();
        while (true) {
            if (!it6.hasNext()) {
                break;
            }
            Log.d(this.TAG, " IS MANDATORY : " + ((String) it6.next()));
        }
        // With nothing saved, the fresh flags are written under la3_completed_set_ plus module ID
        // and challenge ID, and completedSet starts as a copy of them.
        if (savedCompletedDeck == null) {
            completedSet = new ArrayList<>();
            savedCompletedDeck = new Gson().toJson(enableCardList);
            completedSet.addAll(enableCardList);
            Log.d(TAG, "Stack size : " + completedSet.size());
            SharedPreferences.Editor completedEditor = la3completedPrefs.edit();
            completedEditor.putString("la3_completed_set_" + mModule.getModuleId() + "_" + challengeId, savedCompletedDeck);
            completedEditor.commit();
            Log.d(TAG, "Fresh stack added to prefs");
        } else {
            Log.d(TAG, " Loaded old stack from prefs");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            completedSet = (ArrayList) gson.fromJson(savedCompletedDeck, type);
            Log.d(TAG, "Stack size : " + completedSet.size());
            enableCardList.clear();
            enableCardList.addAll(completedSet);
        }
        if (savedCompletedDeck != null && enableCardList.size() == completedSet.size()) {
            Log.d(TAG, "size matches");
        }
        Log.d(TAG, " Size : " + enableCardList.size());
        return deckFromFile;
    }

    /**
     * Marks the card just left as unlocked and saves the list. Callers pass position + 1, so
     * swiping position 2 passes 3 and sets entry 2 to "0". Swiping the last card passes the list
     * size and marks nothing, but the unchanged JSON is still written.
     */
    private void saveSwipedDeck(int position) {
        if (completedSet != null && position < completedSet.size()) {
            completedSet.set(position - 1, "0");
            savedCompletedDeck = new Gson().toJson(completedSet);
            Log.d(TAG, " Marking card at " + (position - 1) + " complete.");
            enableCardList.clear();
            enableCardList.addAll(completedSet);
        }
        SharedPreferences.Editor completedEditor = la3completedPrefs.edit();
        completedEditor.putString("la3_completed_set_" + mModule.getModuleId() + "_" + challengeId, savedCompletedDeck);
        completedEditor.commit();
    }

    /**
     * Runs once the response arrives. It builds the deck, gives it to the stack, wires the swipe
     * and reverse callbacks, closes the loading dialog, and restores a saved position.
     */
    private void setAdapter() {
        // Starts the first card's clock; each swipe measures timeSpent from here and resets it.
        swipeTime = System.currentTimeMillis();
        finalDeck = prepareILADeck(mainCardList);
        Log.d(TAG, " Deck size " + finalDeck.size());
        deckSize = finalDeck.size();
        // The adapter gets the deck and the screen height; the stack uses it to create card views.
        learningAidV3SwipeAdapter = new LearningAidV3SwipeAdapter(this, finalDeck, laV3SwipeStack, height);
        laV3SwipeStack.setAdapter(learningAidV3SwipeAdapter);
        laV3SwipeStack.setListener(new LaV3SwipeStack.SwipeStackListener() {
            @Override
            public void onViewSwipedToLeft(int position) {
                // The next card's index becomes swipeCount and is saved. The lock flag of the card
                // just left is cleared, and the lock for the next card is applied.
                int nextPosition = position + 1;
                swipeCount = nextPosition;
                saveSwipePosition(swipeCount);
                saveSwipedDeck(swipeCount);
                // checkRestrictSwipe looks at position + 1, the card now on top, and locks manual
                // swiping if its flag is "1".
                checkRestrictSwipe(position);
                animateProgress(progressBar, swipeCount);
                // Tells the stack which card is on top, so its click handling and counters match
                // the activity's own.
                laV3SwipeStack.setStackPosition(nextPosition);
                Log.d(TAG, "Card swiped to left" + position);
                timeSpent = (System.currentTimeMillis() - swipeTime) / 1000L;
                swipeTime = System.currentTimeMillis();
                // postCardTracker reads timeSpent, so it must run after timeSpent is updated.
                postCardTracker(position);
                // Only game cards and out cards on top make the stack clickable, so a tap can
                // reach onILAClick and open their game.
                if (nextPosition < finalDeck.size()) {
                    if (finalDeck.get(nextPosition).getILACard() || finalDeck.get(nextPosition).getOutCardILA()) {
                        Log.d(TAG, "clickable");
                        laV3SwipeStack.setClickHelper(true);
                    } else {
                        laV3SwipeStack.setClickHelper(false);
                    }
                }

                // Second tutorial step: after any swipe the swipe-down hint shows until tapped.
                // la_is is saved as true, so the tutorial does not start on later launches.
                if (!instructionShown && !swipeDownDone) {
                    AnimationHelper.getInstance().fadeIn(instructionsRlt, 500);
                    AnimationHelper.getInstance().fadeIn(swipeDownLlt, 500);
                    instructionsRlt.setOnClickListener(view -> {
                        AnimationHelper.getInstance().fadeOut(instructionsRlt, 500);
                        swipeDownDone = true;
                    });
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("la_is", true);
                    editor.commit();
                }

            }

            @Override
            public void onViewSwipedToRight(int position) {
                // A right swipe does the same bookkeeping as a left swipe: save position and
                // flags, apply the next card's lock, update progress, and record the card's time.
                int nextPosition = position + 1;
                swipeCount = nextPosition;
                saveSwipePosition(swipeCount);
                saveSwipedDeck(swipeCount);
                checkRestrictSwipe(position);
                animateProgress(progressBar, swipeCount);
                laV3SwipeStack.setStackPosition(nextPosition);
                Log.d(TAG, "Card swiped to right" + position);
                timeSpent = (System.currentTimeMillis() - swipeTime) / 1000L;
                swipeTime = System.currentTimeMillis();
                postCardTracker(position);
                if (nextPosition < finalDeck.size()) {
                    if (finalDeck.get(nextPosition).getILACard() || finalDeck.get(nextPosition).getOutCardILA()) {
                        Log.d(TAG, "clickable");
                        laV3SwipeStack.setClickHelper(true);
                    } else {
                        laV3SwipeStack.setClickHelper(false);
                    }
                }

                if (!instructionShown && !swipeDownDone) {
                    AnimationHelper.getInstance().fadeIn(instructionsRlt, 500);
                    AnimationHelper.getInstance().fadeIn(swipeDownLlt, 500);
                    instructionsRlt.setOnClickListener(view -> {
                        AnimationHelper.getInstance().fadeOut(instructionsRlt, 500);
                        swipeDownDone = true;
                    });
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("la_is", true);
                    editor.commit();
                }
            }

            // Runs after the last card leaves the stack. It turns the collected keys into a score,
            // resets the saved position and opens the win screen.
            @Override
            public void onStackEmpty() {
                Log.d("LA3Score", "total answers size " + laScores.size());
                // Each unique correct key is worth scoreIncrementer points, so seven keys give 70.
                int score = laScores.size() * scoreIncrementer;
                Log.d("LA3Score", " computed score "+ score);
                // Position 0 is below the deck size for any non-empty deck, so the next launch
                // starts again at the first card.
                saveSwipePosition(0);
                // The answers are posted once, by onDestroy after the finish below.

                Intent intent = new Intent(LearningAidV3Activity.this, LearningAidWinScreenActivity.class);
                // The win screen receives the IDs, the challenge, the score and the whole session
                // time in seconds, measured from onCreate.
                intent.putExtra("challengeID", challengeId);
                intent.putExtra("challenge", challenge);
                intent.putExtra("level_id", String.valueOf(levelId));
                intent.putExtra("module_id", String.valueOf(mModule.getModuleId()));
                intent.putExtra("total_score", score);
                Log.e("Total score", "Total score: " + score);
                intent.putExtra("total_timespent", String.valueOf((System.currentTimeMillis() - actualStartTime) / 1000L));
                // played_any_challenge is false only when no key was scored.
                if (score == 0) {
                    intent.putExtra("played_any_challenge", false);
                } else if (score > 0) {
                    intent.putExtra("played_any_challenge", true);
                }
                intent.putExtra("challenge_started_in_bonus_period", false);
                intent.putExtra("challenge_position", 0);
                intent.putExtra("is_app_started_from_notification", getIntent().getBooleanExtra("is_app_started_from_notification", false));
                // CLEAR_TOP and NEW_TASK are set before starting the win screen, and finish() then
                // ends this screen; onDestroy runs after that and posts the data.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
                finish();
            }

            // Swiping up is also how a closed game advances its card, through swipeTopViewToUp, so
            // the same bookkeeping runs for automatic swipes.
            @Override
            public void onViewSwipedToTop(int position) {
                int nextPosition = position + 1;
                swipeCount = nextPosition;
                saveSwipePosition(swipeCount);
                saveSwipedDeck(swipeCount);
                checkRestrictSwipe(position);
                animateProgress(progressBar, swipeCount);
                laV3SwipeStack.setStackPosition(nextPosition);
                Log.d(TAG, "Card swiped to top" + position);
                timeSpent = (System.currentTimeMillis() - swipeTime) / 1000L;
                swipeTime = System.currentTimeMillis();
                postCardTracker(position);
                if (nextPosition < finalDeck.size()) {
                    if (finalDeck.get(nextPosition).getILACard() || finalDeck.get(nextPosition).getOutCardILA()) {
                        Log.d(TAG, "clickable");
                        laV3SwipeStack.setClickHelper(true);
                    } else {
                        laV3SwipeStack.setClickHelper(false);
                    }
                }

                if (!instructionShown && !swipeDownDone) {
                    AnimationHelper.getInstance().fadeIn(instructionsRlt, 500);
                    AnimationHelper.getInstance().fadeIn(swipeDownLlt, 500);
                    instructionsRlt.setOnClickListener(view -> {
                        AnimationHelper.getInstance().fadeOut(instructionsRlt, 500);
                        swipeDownDone = true;
                    });
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("la_is", true);
                    editor.commit();
                }
            }

            // Tapping a clickable top card hands its data to startOutILA, which opens its game or
            // context page.
            @Override
            public void onILAClick(ClustercontentLA data) {
                if (data != null) {
                    Log.d("ILAOUT", "Data received " + data.getCardid());
                    startOutILA(data);
                }
            }
        });

        // Of the progress callbacks only onSwipeReverse acts. Start, progress and end are left
        // empty.
        laV3SwipeStack.setSwipeProgressListener(new LaV3SwipeStack.SwipeProgressListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeProgress(int position, float progress) {

            }

            @Override
            public void onSwipeEnd(int position) {
            }

            // Undoes a swipe: the card at position - 1 comes back on top, with its click handling
            // and lock re-applied, and the time spent is recorded against position. With
            // swipeCount 3 and position 3, card 2 is on top again and the saved count becomes 2.
            // The card's lock flag keeps the "0" it got when swiped.
            @Override
            public void onSwipeReverse(int position) {

                laV3SwipeStack.setStackPosition(position - 1);
                if ((position - 1) < finalDeck.size()) {
                    if (finalDeck.get(position - 1).getILACard() || finalDeck.get(position - 1).getOutCardILA()) {
                        Log.d(TAG, "clickable");
                        laV3SwipeStack.setClickHelper(true);
                    } else {
                        laV3SwipeStack.setClickHelper(false);
                    }
                }

                checkRestrictSwipe(position);
                timeSpent = (System.currentTimeMillis() - swipeTime) / 1000L;
                swipeTime = System.currentTimeMillis();
                postCardTracker(position);
                // The count is only lowered when something was swiped. The new count is saved and
                // the progress bar shrinks by one card.
                if (swipeCount > 0) {
                    swipeCount = position - 1;
                    saveSwipePosition(swipeCount);
                    animateProgress(progressBar, swipeCount);
                }

            }
        });
        // Both notify calls run after the listeners are set, so the stack builds its views from
        // the full deck.
        Log.d(TAG, "size " + learningAidV3SwipeAdapter.getCount());
        learningAidV3SwipeAdapter.notifyDataSetChanged();
        learningAidV3SwipeAdapter.notifyDataSetInvalidated();

        // The dialog may already be dismissed by the response callback. The check and the catch
        // keep a second dismissal from stopping the setup.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Launch time for the log, from onCreate to a built deck.
        endTime = System.currentTimeMillis();
        Log.d(TAG, " Time it took to launch LA : " + (endTime - startTime));
        // Resuming: the stack jumps to the saved card, and the swipe counters in the stack, its
        // helper and this activity all take the saved value so later swipes count on from it.
        if (stackSavedPosition != 0) {
            Log.d("RESETSTACK", "resetting stack to : " + stackSavedPosition);
            laV3SwipeStack.resetToPosition(stackSavedPosition);
            laV3SwipeStack.setSwipeCount(stackSavedPosition);
            swipeCount = stackSavedPosition;
            laV3SwipeStack.getLaV3SwipeHelper().setSwipeCount(stackSavedPosition);
            animateProgress(progressBar, swipeCount);
            // The helper gets one zeroed coordinate per card up to and including the saved
            // position; a saved position of 3 gives four entries of (0, 0).
            ArrayList<CardCoords> cardCoords = new ArrayList<>();
            for (int i = stackSavedPosition; i >= 0; i--) {
                cardCoords.add(new CardCoords(0, 0));
            }
            laV3SwipeStack.getLaV3SwipeHelper().setCardCoordsArrayList(cardCoords);
            swipeCount = stackSavedPosition;
        }
        // The card on top, first or resumed, takes its swipe lock as every later top card does.
        checkRestrictSwipe(stackSavedPosition - 1);
    }

    /**
     * Adds one card record to the helper. The record holds the card ID, timeSpent set by the
     * caller, oncard (false for out cards), the challenge type when present, and the question
     * records gathered since the last reset. The questions are then reset so the next card starts
     * empty. Positions past the deck are ignored.
     */
    private void postCardTracker(int position) {
        if (position < finalDeck.size()) {
            ClustercontentLA card = finalDeck.get(position);
            JsonObject eachCard = new JsonObject();
            eachCard.addProperty("card_id", card.getCardid());
            eachCard.addProperty("timespent", timeSpent);
            if (card.getOutCardILA()) {
                eachCard.addProperty("oncard", false);
            } else {
                eachCard.addProperty("oncard", true);
            }
            if (card.getChallengetype() != null)
                eachCard.addProperty("type", card.getChallengetype());
            if (LearningAidDataHelper.getInstance().getQuestions() != null)
                eachCard.add("questions", LearningAidDataHelper.getInstance().getQuestions());
            LearningAidDataHelper.getInstance().addCard(eachCard);
            LearningAidDataHelper.getInstance().resetQuestions();
        }

    }

    /**
     * Saves the position only when it is below the deck size. Swiping the last card of a 5-card
     * deck passes 5 and keeps the stored 4, until onStackEmpty stores 0.
     */
    private void saveSwipePosition(int count) {
        if (count < deckSize) {
            SharedPreferences pref = this.getSharedPreferences("la3positionstack", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("la3_saved_position_" + mModule.getModuleId() + "_" + challengeId, count);
            editor.commit();
        }

    }

    /**
     * Fetches the learning-aid data with an OAuth token. The response flattens the clusters into
     * mainCardList and runs setAdapter; every failure just closes the loading dialog, with a
     * Crashlytics record for failed calls.
     */
    private void getLAdata() {

        // Local start time for the receive-time log; it hides the field of the same name.
        long startTime = System.currentTimeMillis();
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {

                // Email, module ID, level ID and challenge ID are sent as strings.
                Call<LaV3Clusternames> call = retrofit.create(Request.class).getLearningAidV3data(userEmail, String.valueOf(mModule.getModuleId()), String.valueOf(levelId), String.valueOf(challengeId));
                call.enqueue(new Callback<LaV3Clusternames>() {
                    @Override
                    public void onResponse(Call<LaV3Clusternames> call, Response<LaV3Clusternames> response) {
                        long endTime2 = System.currentTimeMillis();
                        Log.d(TAG, "Time it took to receive data : " + (endTime2 - startTime));
                        // The dialog closes on any response. With an empty body nothing is built
                        // and the stack stays empty.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            laV3Clusternames = response.body();
                            if (laV3Clusternames != null && laV3Clusternames.getClusternameLA() != null) {
                                // Every card of every cluster is reset and appended in response
                                // order, so the deck follows the server's cluster order.
                                for (ClusternameLA clusternameLA : laV3Clusternames.getClusternameLA()) {
                                    List<ClustercontentLA> clustercontentLAS = clusternameLA.getClustercontentLA();
                                    for (ClustercontentLA clustercontentLA : clustercontentLAS) {
                                        clustercontentLA.setPreCard(false);
                                        clustercontentLA.setDummyContextCard(false);
                                        clustercontentLA.setILACard(false);
                                        clustercontentLA.setInCardILA(false);
                                        if (!StringCheckHelper.isStringNull(clustercontentLA.getChallengetype())) {
                                            // TF, MCQ-II and FITB, in any case, are marked as
                                            // in-card games; prepareILADeck gives them a game copy
                                            // after their pre card.
                                            if (clustercontentLA.getChallengetype().equalsIgnoreCase("TF") || clustercontentLA.getChallengetype().equalsIgnoreCase("MCQ-II") || clustercontentLA.getChallengetype().equalsIgnoreCase("FITB")) {
                                                clustercontentLA.setInCardILA(true);
                                            }
                                        }
                                        mainCardList.add(clustercontentLA);
                                        Log.d(TAG, "Added : " + clustercontentLA.getCardid());
                                    }

                                }
                            }
                            // The deck is built only when a body arrived, even if it held no
                            // clusters.
                            setAdapter();
                        }
                    }

                    @Override
                    public void onFailure(Call<LaV3Clusternames> call, Throwable t) {
                        progressDialog.dismiss();
                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("getLearningAidV3data data call failed for: " + userEmail + " : " + challengeId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
            }
        };
        OAuthManager oAuthManager = new OAuthManager(this, onTokenReceivedListener);
        oAuthManager.makeSecureRequest();
    }

    /**
     * Opens a card's game over the stack. A context value of "1" gives two pages, a templateEngine
     * page and then the game. A value of "0", or no value, gives only the game page. The carousel
     * grows in a circular reveal from the bottom centre of the stack.
     */
    private void startOutILA(ClustercontentLA data) {
        String context;
        if (!StringCheckHelper.isStringNull(data.getContext())) {
            context = data.getContext();
        } else {
            context = "0";
        }
        // The view listener is set before the page count, so the pages are built by the listener
        // for this card.
        carouselView.setViewListener(getCarouselViewListener(data, context));
        if (context.equalsIgnoreCase("1")) {
            carouselView.setPageCount(2);
            carouselView.setIndicatorVisible();
        } else if (context.equalsIgnoreCase("0")) {
            carouselView.setPageCount(1);
            carouselView.setIndicatorInvisible();
        }
        // The reveal centre is taken from the stack's size and kept in x and y, so the closing
        // reveal shrinks back to the same point.
        x = laV3SwipeStack.getWidth() / 2;
        y = laV3SwipeStack.getHeight();

        // The radius grows from 0 to the carousel height over REVEAL_CAROUSEL_DURATION.
        Animator anim = ViewAnimationUtils.createCircularReveal(carouselView, x, y, 0, carouselView.getHeight());
        anim.setDuration(REVEAL_CAROUSEL_DURATION);
        anim.start();
        // From here back and up close the game instead of leaving the screen.
        isLearnerOutCard = true;
        carouselView.setVisibility(View.VISIBLE);
    }

  /**
   * Shows the MCQ question at currentMcqQuesIndex. With four or more options, the option list is
   * shuffled in place and the first four go on the cards, each frame tagged with its option's
   * answer field. With fewer options a no-data toast appears and the cards keep their previous
   * texts and tags. Past the last question the game closes.
   */
  private void setCardDataForMCQ() {
    if (currentMcqQuesIndex < totalMcqQues) {
      QuestiondetailLA qLA = questiondetailLAMCQ.get(currentMcqQuesIndex);
      txtMCQContext.setText(qLA.getQuestion());
      visibleMcqQues = qLA;
      if (qLA.getOptiondetailLA().size() >= 4) {
        Collections.shuffle(qLA.getOptiondetailLA());
        // Each card frame carries its option's answer as its tag
        OptiondetailLA option1 = qLA.getOptiondetailLA().get(0);
        Log.i(this.TAG, "option detail size: " + option1);
        this.mcqText1.setText(option1.getOption());
        this.lnrFrameCard1.setTag(option1.getAnswer());

        OptiondetailLA option2 = qLA.getOptiondetailLA().get(1);
        this.mcqText2.setText(option2.getOption());
        this.lnrFrameCard2.setTag(option2.getAnswer());

        OptiondetailLA option3 = qLA.getOptiondetailLA().get(2);
        this.mcqText3.setText(option3.getOption());
        this.lnrFrameCard3.setTag(option3.getAnswer());

        OptiondetailLA option4 = qLA.getOptiondetailLA().get(3);
        this.mcqText4.setText(option4.getOption());
        this.lnrFrameCard4.setTag(option4.getAnswer());
        return;
      } else {
        ApplicationStartup.showNoDataToast(this);
        return;
      }

    }

    // No questions left: close the challenge
    this.imgBtnCloseMCQ.performClick();
  }


  /**
   * Builds the MCQ game page. It resets the counters and the question index, sizes the aiming line
   * to two thirds of the screen and the card row to a fifth, and attaches the aiming listener.
   * Both callers pass false, so the whole root takes touches. The first question is then shown,
   * and the hidden close button is set up to close the card.
   */
  private View inflateCarouselForMCQChallenge(boolean mcqGameTouchClick, ClustercontentLA clustercontentLA) {
    // Question records for this card start empty, so postCardTracker sends only this play's
    // answers.
    LearningAidDataHelper.getInstance().initQuestions();
    this.answerTime = System.currentTimeMillis();
    this.mcqClusterContentLA = clustercontentLA;
    this.currentClusterContentLA = clustercontentLA;
    this.correctMCQCount = 0;
    this.currentMcqQuesIndex = 0;
    View layout = getLayoutInflater().inflate(R.layout.activity_ila_mcq, null);
    rltInstruction = layout.findViewById(R.id.rlt_instruction);
    rltRootMCQ = layout.findViewById(R.id.rlt_root_mcq);
    viewRoot = layout.findViewById(R.id.view_root);
    viewBottom = layout.findViewById(R.id.view_bottom);
    imgBtnCloseMCQ = layout.findViewById(R.id.imgbtn_close);
    // The close button stays hidden; the touch handler clicks it after the last question.
    imgBtnCloseMCQ.setVisibility(View.GONE);

    mcqCard1 = layout.findViewById(R.id.frame_card_1);
    mcqCard2 = layout.findViewById(R.id.frame_card_2);
    mcqCard3 = layout.findViewById(R.id.frame_card_3);
    mcqCard4 = layout.findViewById(R.id.frame_card_4);
    rltMcqArrow = layout.findViewById(R.id.rlt_arrow);
    viewGameTouch = layout.findViewById(R.id.view_game_touch);
    viewMcqPath = layout.findViewById(R.id.view_path);
    // Two thirds of the screen height; the throw stretches it and the next question sets it back.
    viewMcqPath.getLayoutParams().height = (this.height / 3) * 2;
    lnrMcqCards = layout.findViewById(R.id.lnr_mcq_cards);
    lnrMcqCards.getLayoutParams().height = this.height / 5;

    rltMcqContext = layout.findViewById(R.id.frame_txt_mcq_context);
    imgMcqBall = layout.findViewById(R.id.iv_mcq_ball);
    txtMCQContext = layout.findViewById(R.id.txt_context);
    mcqText1 = layout.findViewById(R.id.txt_mcq_1);
    mcqText2 = layout.findViewById(R.id.txt_mcq_2);
    mcqText3 = layout.findViewById(R.id.txt_mcq_3);
    mcqText4 = layout.findViewById(R.id.txt_mcq_4);
    ivMcqCard1 = layout.findViewById(R.id.iv_mcq_card1);
    ivMcqCard2 = layout.findViewById(R.id.iv_mcq_card2);
    ivMcqCard3 = layout.findViewById(R.id.iv_mcq_card3);
    ivMcqCard4 = layout.findViewById(R.id.iv_mcq_card4);
    lnrFrameCard1 = layout.findViewById(R.id.lnr_card_frame_1);
    lnrFrameCard2 = layout.findViewById(R.id.lnr_card_frame_2);
    lnrFrameCard3 = layout.findViewById(R.id.lnr_card_frame_3);
    lnrFrameCard4 = layout.findViewById(R.id.lnr_card_frame_4);


    carouselView.setIndicatorInvisible();
    viewGameTouch.getLayoutParams().height = this.height / 5;
    // With true, only the bottom strip aims. The rest of the root just hides the instructions, and
    // the bottom view keeps the pager from taking its touches.
    if (mcqGameTouchClick) {
      this.viewGameTouch.setOnTouchListener(this.mcqOnTouchListener);
      // Keep the carousel's pager from taking touches on the bottom area
      this.viewBottom.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          LearningAidV3Activity.this.carouselView.getViewPager().requestDisallowInterceptTouchEvent(true);
          return true;
        }
      });

      this.viewRoot.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          LearningAidV3Activity.this.rltInstruction.setVisibility(View.GONE);
          return true;
        }
      });
    } else {
      this.viewRoot.setOnTouchListener(this.mcqOnTouchListener);
    }
    // Aim state is cleared so nothing from an earlier play steers the first throw.
    slopeAngle = 0.0f;
    xf = 0.0;
    yf = 0.0;
    xl = 0.0;
    yl = 0.0;

    viewMcqPath.setVisibility(View.INVISIBLE);
    int rltMCQConteHeight = rltMcqContext.getMeasuredHeight();
    int lnrMCQArrHeight = lnrMcqCards.getMeasuredHeight();

    // Questions come from the first context. Its size is the number of throws before the game
    // ends.
    this.questiondetailLAMCQ = clustercontentLA.getContextdetailLA().get(0).getQuestiondetailLA();
    this.totalMcqQues = this.questiondetailLAMCQ.size();
    setCardDataForMCQ();

    // Closing without back navigation lets reverseAnimationAndDisappear decide whether the card
    // passes.
    this.imgBtnCloseMCQ.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LearningAidV3Activity.this.reverseAnimationAndDisappear(LearningAidV3Activity.this.carouselView, clustercontentLA, false);
      }
    });

    return layout;
  }

  /**
   * Returns the first MCQ frame whose tag equals the given answer text, checking cards 1 to 4 in
   * order, or null when none matches. If two options share an answer, the earlier card wins.
   */
  private View getMcqCardWithTag(String tag) {
    if (this.lnrFrameCard1 != null && this.lnrFrameCard1.getTag() != null && this.lnrFrameCard1.getTag().equals(tag)) {
      return this.lnrFrameCard1;
    }
    if (this.lnrFrameCard2 != null && this.lnrFrameCard2.getTag() != null && this.lnrFrameCard2.getTag().equals(tag)) {
      return this.lnrFrameCard2;
    }
    if (this.lnrFrameCard3 != null && this.lnrFrameCard3.getTag() != null && this.lnrFrameCard3.getTag().equals(tag)) {
      return this.lnrFrameCard3;
    }
    if (this.lnrFrameCard4 == null || this.lnrFrameCard4.getTag() == null || !this.lnrFrameCard4.getTag().equals(tag)) {
      return null;
    }
    return this.lnrFrameCard4;
  }

    /**
     * Builds the FITB-II card for the first question of the first context. The answer ID is the
     * word to spell; its characters are shuffled onto the letter keys, or a numeric keypad is
     * shown when the sub type is "1". Only as many slots show as the word has characters. Keys
     * fill the slots left to right, backspace empties the last one, and submit compares the joined
     * entry with the word, records the result and closes the card.
     */
    private View inflateCarouselForFITBII(final ClustercontentLA clustercontentLA)
    {
        // Question records start empty for this card.
        LearningAidDataHelper.getInstance().initQuestions();

        List<ContextdetailLA> contextList = clustercontentLA.getContextdetailLA();
        List<QuestiondetailLA> questionList = contextList.get(0).getQuestiondetailLA();

        // Only the first question of the first context is used, and it is kept in a field so the
        // close logic can check its score key.
        final QuestiondetailLA questionIlaDetail = questionList.get(0);
        fitb2QuestionDetailIla = questionIlaDetail;

        View view = getLayoutInflater().inflate(R.layout.learning_aid_fitb2, null);


        // Start of the answer clock. A wrong answer resets it; a correct answer measures from it.
        fitbTime = System.currentTimeMillis();

        //initial variable settings
        stringIndex = 0;
        // These fields are shared by every FITB-II card, so each build resets them.
        submitEnabled = true;
        allFilledIn = false;
        highlightAnswerBtn =  false;
        numeric = false;

        questionTv = (TextView) view.findViewById(R.id.question_tv);
        questionTv.setText(questionIlaDetail.getQuestion());

        // isMandatory must be present on the question here. "1" means the card passes only after a
        // correct answer.
        isFitbMandatory = questionIlaDetail.getIsMandatory().equalsIgnoreCase("1");

        //create array lists
        final ArrayList<String> answeredKeys = new ArrayList<>();
        // Alphabetic keys used so far, in order, so backspace can restore the latest one.
        final ArrayList<TextView> keysPressed = new ArrayList<>();
        // Sub type "1" selects the numeric keypad; the special key exists only in that layout.
        if(questionIlaDetail.getGameSubType().trim().equalsIgnoreCase("1"))
        {
            numeric = true;
            keySpecialTv = (TextView) view.findViewById(R.id.key_numeric_unit_tv);
        }

        //keys
        key1Tv = (TextView) view.findViewById(R.id.key_alpha_1_tv);
        key2Tv = (TextView) view.findViewById(R.id.key_alpha_2_tv);
        key3Tv = (TextView) view.findViewById(R.id.key_alpha_3_tv);
        key4Tv = (TextView) view.findViewById(R.id.key_alpha_4_tv);
        key5Tv = (TextView) view.findViewById(R.id.key_alpha_5_tv);
        key6Tv = (TextView) view.findViewById(R.id.key_alpha_6_tv);
        key7Tv = (TextView) view.findViewById(R.id.key_alpha_7_tv);
        key8Tv = (TextView) view.findViewById(R.id.key_alpha_8_tv);
        key9Tv = (TextView) view.findViewById(R.id.key_alpha_9_tv);
        key10Tv = (TextView) view.findViewById(R.id.key_alpha_10_tv);

        key1Tv.setTypeface(motionCtrlB);
        key2Tv.setTypeface(motionCtrlB);
        key3Tv.setTypeface(motionCtrlB);
        key4Tv.setTypeface(motionCtrlB);
        key5Tv.setTypeface(motionCtrlB);
        key6Tv.setTypeface(motionCtrlB);
        key7Tv.setTypeface(motionCtrlB);
        key8Tv.setTypeface(motionCtrlB);
        key9Tv.setTypeface(motionCtrlB);
        key10Tv.setTypeface(motionCtrlB);

        // In numeric mode the key, question, underline and entry fields are pointed at the numeric
        // layout's views, so the code below works on whichever keyboard is shown.
        if(numeric)
        {
            key1Tv = (TextView) view.findViewById(R.id.key_numeric_1_tv);
            key2Tv = (TextView) view.findViewById(R.id.key_numeric_2_tv);
            key3Tv = (TextView) view.findViewById(R.id.key_numeric_3_tv);
            key4Tv = (TextView) view.findViewById(R.id.key_numeric_4_tv);
            key5Tv = (TextView) view.findViewById(R.id.key_numeric_5_tv);
            key6Tv = (TextView) view.findViewById(R.id.key_numeric_6_tv);
            key7Tv = (TextView) view.findViewById(R.id.key_numeric_7_tv);
            key8Tv = (TextView) view.findViewById(R.id.key_numeric_8_tv);
            key9Tv = (TextView) view.findViewById(R.id.key_numeric_9_tv);
            key0Tv = (TextView) view.findViewById(R.id.key_numeric_0_tv);
            keyDotTv = (TextView) view.findViewById(R.id.key_numeric_dot_tv);
            // The numeric layout has its own question text, which is filled in again here.
            questionTv = (TextView) view.findViewById(R.id.question_numeric_tv);

            questionTv.setText(questionIlaDetail.getQuestion());

            key0Tv.setTypeface(motionCtrlB);
            keyDotTv.setTypeface(motionCtrlB);
            keySpecialTv.setTypeface(motionCtrlB);
        }

        //underlines
        underline1Iv = (ImageView) view.findViewById(R.id.underline1_iv);
        underline2Iv = (ImageView) view.findViewById(R.id.underline2_iv);
        underline3Iv = (ImageView) view.findViewById(R.id.underline3_iv);
        underline4Iv = (ImageView) view.findViewById(R.id.underline4_iv);
        underline5Iv = (ImageView) view.findViewById(R.id.underline5_iv);
        underline6Iv = (ImageView) view.findViewById(R.id.underline6_iv);
        underline7Iv = (ImageView) view.findViewById(R.id.underline7_iv);
        underline8Iv = (ImageView) view.findViewById(R.id.underline8_iv);
        underline9Iv = (ImageView) view.findViewById(R.id.underline9_iv);
        underline10Iv = (ImageView) view.findViewById(R.id.underline10_iv);

        if(numeric)
        {
            underline1Iv = (ImageView) view.findViewById(R.id.underline1_numeric_iv);
            underline2Iv = (ImageView) view.findViewById(R.id.underline2_numeric_iv);
            underline3Iv = (ImageView) view.findViewById(R.id.underline3_numeric_iv);
            underline4Iv = (ImageView) view.findViewById(R.id.underline4_numeric_iv);
            underline5Iv = (ImageView) view.findViewById(R.id.underline5_numeric_iv);
            underline6Iv = (ImageView) view.findViewById(R.id.underline6_numeric_iv);
            underline7Iv = (ImageView) view.findViewById(R.id.underline7_numeric_iv);
            underline8Iv = (ImageView) view.findViewById(R.id.underline8_numeric_iv);
            underline9Iv = (ImageView) view.findViewById(R.id.underline9_numeric_iv);
            underline10Iv = (ImageView) view.findViewById(R.id.underline10_numeric_iv);
        }

        //entry texts
        entry1Tv = (TextView) view.findViewById(R.id.text_entry_1_tv);
        entry2Tv = (TextView) view.findViewById(R.id.text_entry_2_tv);
        entry3Tv = (TextView) view.findViewById(R.id.text_entry_3_tv);
        entry4Tv = (TextView) view.findViewById(R.id.text_entry_4_tv);
        entry5Tv = (TextView) view.findViewById(R.id.text_entry_5_tv);
        entry6Tv = (TextView) view.findViewById(R.id.text_entry_6_tv);
        entry7Tv = (TextView) view.findViewById(R.id.text_entry_7_tv);
        entry8Tv = (TextView) view.findViewById(R.id.text_entry_8_tv);
        entry9Tv = (TextView) view.findViewById(R.id.text_entry_9_tv);
        entry10Tv = (TextView) view.findViewById(R.id.text_entry_10_tv);

        if(numeric)
        {
            entry1Tv = (TextView) view.findViewById(R.id.text_entry_numeric_1_tv);
            entry2Tv = (TextView) view.findViewById(R.id.text_entry_numeric_2_tv);
            entry3Tv = (TextView) view.findViewById(R.id.text_entry_numeric_3_tv);
            entry4Tv = (TextView) view.findViewById(R.id.text_entry_numeric_4_tv);
            entry5Tv = (TextView) view.findViewById(R.id.text_entry_numeric_5_tv);
            entry6Tv = (TextView) view.findViewById(R.id.text_entry_numeric_6_tv);
            entry7Tv = (TextView) view.findViewById(R.id.text_entry_numeric_7_tv);
            entry8Tv = (TextView) view.findViewById(R.id.text_entry_numeric_8_tv);
            entry9Tv = (TextView) view.findViewById(R.id.text_entry_numeric_9_tv);
            entry10Tv = (TextView) view.findViewById(R.id.text_entry_numeric_10_tv);
        }

        entry1Tv.setTypeface(motionCtrlB);
        entry2Tv.setTypeface(motionCtrlB);
        entry3Tv.setTypeface(motionCtrlB);
        entry4Tv.setTypeface(motionCtrlB);
        entry5Tv.setTypeface(motionCtrlB);
        entry6Tv.setTypeface(motionCtrlB);
        entry7Tv.setTypeface(motionCtrlB);
        entry8Tv.setTypeface(motionCtrlB);
        entry9Tv.setTypeface(motionCtrlB);
        entry10Tv.setTypeface(motionCtrlB);

        //correct answer
        correctAnsBtnTv = (TextView) view.findViewById(R.id.complete_word_tv);
        correctAnsStatementTv = (TextView)  view.findViewById(R.id.correct_statement_fitb2_tv);

        correctAnsBtnTv.setTypeface(motionCtrlB);

        //back and submit buttons
        backspaceBtnIv = (ImageView) view.findViewById(R.id.backspace_button_iv);

        answerBtnTv = (TextView) view.findViewById(R.id.answer_tv);
        answerBtnTv.setTypeface(motionCtrlB);

        backspace2BtnIv = (ImageView) view.findViewById(R.id.backspace2_button_iv);

        answerBtn2Tv = (TextView) view.findViewById(R.id.answer2_tv);
        answerBtn2Tv.setTypeface(motionCtrlB);

        //all layouts
        parentEnterTextRlt= (RelativeLayout) view.findViewById(R.id.enter_text_parent_rlt);

        parentCorrectLlt =  (LinearLayout) view.findViewById(R.id.fitb2_alpha_correct_llt);
        // The correct and wrong panels start invisible; submit fades the correct one in.
        parentCorrectLlt.setVisibility(View.INVISIBLE);
        parentAlphaMainLlt= (LinearLayout) view.findViewById(R.id.fitb_text_main_llt);
        parentNumericMainLlt= (LinearLayout) view.findViewById(R.id.fitb_numeric_llt);
        fitbWrongLlt = (LinearLayout) view.findViewById(R.id.fitb2_wrong_llt);
        fitbWrongLlt.setVisibility(View.INVISIBLE);

        // Only one keyboard panel is visible. The alphabetic one is hidden in numeric mode.
        if(numeric)
        {
            parentAlphaMainLlt.setVisibility(View.INVISIBLE);
            parentNumericMainLlt.setVisibility(View.VISIBLE);
        }

        // The correct panel repeats the question and shows the whole word on its button.
        correctAnsStatementTv.setText(questionIlaDetail.getQuestion());

        // The answer ID is the exact text to spell, compared ignoring case; each character becomes
        // one slot.
        final String completeWord = questionIlaDetail.getAnswerID();
        correctAnsBtnTv.setText(completeWord);

        ArrayList<String> entriesList = new ArrayList<>();

        //what entries to use
        for(int i=0;i<completeWord.length();i++)
        {
            // Every character becomes its own key, so repeated letters give repeated keys. "BOOK"
            // gives B, O, O and K.
            entriesList.add(String.valueOf(completeWord.charAt(i)));
            Log.d("FITBII","Adding character "+completeWord.charAt(i));
        }

        // Shuffling hides the order. "CAT" might show T, C, A on keys 1 to 3.
        Collections.shuffle(entriesList);

        if(!numeric)
        {
            // For alphabetic words of 1 to 10 characters the first keys get the letters and the
            // rest become INVISIBLE, keeping the key grid in place. Underlines and slots past the
            // length become GONE, so the slot row shrinks to the word. "CAT" leaves keys 4 to 10
            // invisible and slots 4 to 10 gone.
            switch (entriesList.size())
            {
                case 1: key1Tv.setText(entriesList.get(0));
                    key2Tv.setVisibility(View.INVISIBLE);
                    key3Tv.setVisibility(View.INVISIBLE);
                    key4Tv.setVisibility(View.INVISIBLE);
                    key5Tv.setVisibility(View.INVISIBLE);
                    key6Tv.setVisibility(View.INVISIBLE);
                    key7Tv.setVisibility(View.INVISIBLE);
                    key8Tv.setVisibility(View.INVISIBLE);
                    key9Tv.setVisibility(View.INVISIBLE);
                    key10Tv.setVisibility(View.INVISIBLE);

                    underline2Iv.setVisibility(View.GONE);
                    underline3Iv.setVisibility(View.GONE);
                    underline4Iv.setVisibility(View.GONE);
                    underline5Iv.setVisibility(View.GONE);
                    underline6Iv.setVisibility(View.GONE);
                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry2Tv.setVisibility(View.GONE);
                    entry3Tv.setVisibility(View.GONE);
                    entry4Tv.setVisibility(View.GONE);
                    entry5Tv.setVisibility(View.GONE);
                    entry6Tv.setVisibility(View.GONE);
                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 2: key1Tv.setText(entriesList.get(0));
                    key2Tv.setText(entriesList.get(1));
                    key3Tv.setVisibility(View.INVISIBLE);
                    key4Tv.setVisibility(View.INVISIBLE);
                    key5Tv.setVisibility(View.INVISIBLE);
                    key6Tv.setVisibility(View.INVISIBLE);
                    key7Tv.setVisibility(View.INVISIBLE);
                    key8Tv.setVisibility(View.INVISIBLE);
                    key9Tv.setVisibility(View.INVISIBLE);
                    key10Tv.setVisibility(View.INVISIBLE);

                    underline3Iv.setVisibility(View.GONE);
                    underline4Iv.setVisibility(View.GONE);
                    underline5Iv.setVisibility(View.GONE);
                    underline6Iv.setVisibility(View.GONE);
                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry3Tv.setVisibility(View.GONE);
                    entry4Tv.setVisibility(View.GONE);
                    entry5Tv.setVisibility(View.GONE);
                    entry6Tv.setVisibility(View.GONE);
                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 3: key1Tv.setText(entriesList.get(0));
                    key2Tv.setText(entriesList.get(1));
                    key3Tv.setText(entriesList.get(2));
                    key4Tv.setVisibility(View.INVISIBLE);
                    key5Tv.setVisibility(View.INVISIBLE);
                    key6Tv.setVisibility(View.INVISIBLE);
                    key7Tv.setVisibility(View.INVISIBLE);
                    key8Tv.setVisibility(View.INVISIBLE);
                    key9Tv.setVisibility(View.INVISIBLE);
                    key10Tv.setVisibility(View.INVISIBLE);

                    underline4Iv.setVisibility(View.GONE);
                    underline5Iv.setVisibility(View.GONE);
                    underline6Iv.setVisibility(View.GONE);
                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry4Tv.setVisibility(View.GONE);
                    entry5Tv.setVisibility(View.GONE);
                    entry6Tv.setVisibility(View.GONE);
                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 4: key1Tv.setText(entriesList.get(0));
                    key2Tv.setText(entriesList.get(1));
                    key3Tv.setText(entriesList.get(2));
                    key4Tv.setText(entriesList.get(3));
                    key5Tv.setVisibility(View.INVISIBLE);
                    key6Tv.setVisibility(View.INVISIBLE);
                    key7Tv.setVisibility(View.INVISIBLE);
                    key8Tv.setVisibility(View.INVISIBLE);
                    key9Tv.setVisibility(View.INVISIBLE);
                    key10Tv.setVisibility(View.INVISIBLE);

                    underline5Iv.setVisibility(View.GONE);
                    underline6Iv.setVisibility(View.GONE);
                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry5Tv.setVisibility(View.GONE);
                    entry6Tv.setVisibility(View.GONE);
                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 5: key1Tv.setText(entriesList.get(0));
                    key2Tv.setText(entriesList.get(1));
                    key3Tv.setText(entriesList.get(2));
                    key4Tv.setText(entriesList.get(3));
                    key5Tv.setText(entriesList.get(4));
                    key6Tv.setVisibility(View.INVISIBLE);
                    key7Tv.setVisibility(View.INVISIBLE);
                    key8Tv.setVisibility(View.INVISIBLE);
                    key9Tv.setVisibility(View.INVISIBLE);
                    key10Tv.setVisibility(View.INVISIBLE);

                    underline6Iv.setVisibility(View.GONE);
                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry6Tv.setVisibility(View.GONE);
                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 6: key1Tv.setText(entriesList.get(0));
                    key2Tv.setText(entriesList.get(1));
                    key3Tv.setText(entriesList.get(2));
                    key4Tv.setText(entriesList.get(3));
                    key5Tv.setText(entriesList.get(4));
                    key6Tv.setText(entriesList.get(5));
                    key7Tv.setVisibility(View.INVISIBLE);
                    key8Tv.setVisibility(View.INVISIBLE);
                    key9Tv.setVisibility(View.INVISIBLE);
                    key10Tv.setVisibility(View.INVISIBLE);

                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 7: key1Tv.setText(entriesList.get(0));
                    key2Tv.setText(entriesList.get(1));
                    key3Tv.setText(entriesList.get(2));
                    key4Tv.setText(entriesList.get(3));
                    key5Tv.setText(entriesList.get(4));
                    key6Tv.setText(entriesList.get(5));
                    key7Tv.setText(entriesList.get(6));
                    key8Tv.setVisibility(View.INVISIBLE);
                    key9Tv.setVisibility(View.INVISIBLE);
                    key10Tv.setVisibility(View.INVISIBLE);

                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 8: key1Tv.setText(entriesList.get(0));
                    key2Tv.setText(entriesList.get(1));
                    key3Tv.setText(entriesList.get(2));
                    key4Tv.setText(entriesList.get(3));
                    key5Tv.setText(entriesList.get(4));
                    key6Tv.setText(entriesList.get(5));
                    key7Tv.setText(entriesList.get(6));
                    key8Tv.setText(entriesList.get(7));
                    key9Tv.setVisibility(View.INVISIBLE);
                    key10Tv.setVisibility(View.INVISIBLE);

                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 9: key1Tv.setText(entriesList.get(0));
                    key2Tv.setText(entriesList.get(1));
                    key3Tv.setText(entriesList.get(2));
                    key4Tv.setText(entriesList.get(3));
                    key5Tv.setText(entriesList.get(4));
                    key6Tv.setText(entriesList.get(5));
                    key7Tv.setText(entriesList.get(6));
                    key8Tv.setText(entriesList.get(7));
                    key9Tv.setText(entriesList.get(8));
                    key10Tv.setVisibility(View.INVISIBLE);

                    underline10Iv.setVisibility(View.GONE);

                    entry10Tv.setVisibility(View.GONE);
                    break;
                // A ten-character word fills every key, slot and underline, so nothing is hidden.
                case 10: key1Tv.setText(entriesList.get(0));
                    key2Tv.setText(entriesList.get(1));
                    key3Tv.setText(entriesList.get(2));
                    key4Tv.setText(entriesList.get(3));
                    key5Tv.setText(entriesList.get(4));
                    key6Tv.setText(entriesList.get(5));
                    key7Tv.setText(entriesList.get(6));
                    key8Tv.setText(entriesList.get(7));
                    key9Tv.setText(entriesList.get(8));
                    key10Tv.setText(entriesList.get(9));
                    break;
            }
        }

        //number text
        if(numeric)
        {
            // A last character that is not a letter or digit is put on the special key. "45%" puts
            // "%" there.
            if(isSpecialChar(completeWord.charAt(completeWord.length()-1)))
            {
                keySpecialTv.setText(String.valueOf(completeWord.charAt(completeWord.length()-1)));
            }

            // Numeric keys are fixed digits, so only the slot count follows the answer length.
            // "3.5" shows three slots; ten characters match no case and keep all ten.
            switch (entriesList.size())
            {
                case 1:
                    underline2Iv.setVisibility(View.GONE);
                    underline3Iv.setVisibility(View.GONE);
                    underline4Iv.setVisibility(View.GONE);
                    underline5Iv.setVisibility(View.GONE);
                    underline6Iv.setVisibility(View.GONE);
                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry2Tv.setVisibility(View.GONE);
                    entry3Tv.setVisibility(View.GONE);
                    entry4Tv.setVisibility(View.GONE);
                    entry5Tv.setVisibility(View.GONE);
                    entry6Tv.setVisibility(View.GONE);
                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 2:
                    underline3Iv.setVisibility(View.GONE);
                    underline4Iv.setVisibility(View.GONE);
                    underline5Iv.setVisibility(View.GONE);
                    underline6Iv.setVisibility(View.GONE);
                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry3Tv.setVisibility(View.GONE);
                    entry4Tv.setVisibility(View.GONE);
                    entry5Tv.setVisibility(View.GONE);
                    entry6Tv.setVisibility(View.GONE);
                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 3:
                    underline4Iv.setVisibility(View.GONE);
                    underline5Iv.setVisibility(View.GONE);
                    underline6Iv.setVisibility(View.GONE);
                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry4Tv.setVisibility(View.GONE);
                    entry5Tv.setVisibility(View.GONE);
                    entry6Tv.setVisibility(View.GONE);
                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 4:
                    underline5Iv.setVisibility(View.GONE);
                    underline6Iv.setVisibility(View.GONE);
                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry5Tv.setVisibility(View.GONE);
                    entry6Tv.setVisibility(View.GONE);
                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 5:
                    underline6Iv.setVisibility(View.GONE);
                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry6Tv.setVisibility(View.GONE);
                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 6:
                    underline7Iv.setVisibility(View.GONE);
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry7Tv.setVisibility(View.GONE);
                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 7:
                    underline8Iv.setVisibility(View.GONE);
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry8Tv.setVisibility(View.GONE);
                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 8:
                    underline9Iv.setVisibility(View.GONE);
                    underline10Iv.setVisibility(View.GONE);

                    entry9Tv.setVisibility(View.GONE);
                    entry10Tv.setVisibility(View.GONE);
                    break;
                case 9:
                    underline10Iv.setVisibility(View.GONE);

                    entry10Tv.setVisibility(View.GONE);
                    break;
            }
        }


        //on clicks
        View.OnClickListener listenKey = new View.OnClickListener() {
            // Handles a key tap. A key is accepted when its tag is null or "empty". Alphabetic
            // keys are then tagged "filled" and tinted, so each can be used once, while numeric
            // keys are never tagged and can repeat. The character goes into the first slot with no
            // tag, and the answer button lights up once all slots are filled.
            @Override
            public void onClick(View v) {

                TextView t = (TextView) v;

                // Checked before the tap is added: with "CAT" and three characters entered, a
                // fourth tap is ignored.
                if(completeWord.length() == answeredKeys.size())
                    allFilledIn = true;
                else
                    allFilledIn = false;

                if(!( (t.getTag()!=null) && (!t.getTag().toString().equalsIgnoreCase("empty")) ))
                {
                    if(!allFilledIn)
                    {
                        //for alphabet keys other than numeric
                        if(!numeric)
                        {
                            t.setTag("filled");
                            keysPressed.add(t);
                            t.setBackground(getResources().getDrawable(R.drawable.learning_aid_fitb_selected_key));
                        }

                        // stringIndex counts filled slots and tells backspace which slot to empty.
                        stringIndex ++;

                        String str = t.getText().toString();
                        answeredKeys.add(str);

                        //vibrate setting
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // A short 50 ms vibration for each accepted key.
                        vibrator.vibrate(50);

                        // The tap that fills the last slot highlights the answer button of the
                        // keyboard in use.
                        if(completeWord.length() == answeredKeys.size())
                        {
                            highlightAnswerBtn = true;
                            if(numeric)
                            {
                                answerBtn2Tv.setBackground(getResources().getDrawable(R.drawable.learning_aid_fitb2_answer_key_highlight));
                            }
                            else
                            {
                                answerBtnTv.setBackground(getResources().getDrawable(R.drawable.learning_aid_fitb2_answer_key_highlight));
                            }

                        }

                        // Slots are filled in order by finding the first one without a tag. For
                        // "CAT", tapping T, C and A fills slots 1 to 3 with T, C, A.
                        if(entry1Tv.getTag() == null)
                        {
                            entry1Tv.setText(str);
                            entry1Tv.setTag("filled");
                        }
                        else if(entry2Tv.getTag() == null)
                        {
                            entry2Tv.setText(str);
                            entry2Tv.setTag("filled");
                        }
                        else if(entry3Tv.getTag() == null)
                        {
                            entry3Tv.setText(str);
                            entry3Tv.setTag("filled");
                        }
                        else if(entry4Tv.getTag() == null)
                        {
                            entry4Tv.setText(str);
                            entry4Tv.setTag("filled");
                        }
                        else if(entry5Tv.getTag() == null)
                        {
                            entry5Tv.setText(str);
                            entry5Tv.setTag("filled");
                        }
                        else if(entry6Tv.getTag() == null)
                        {
                            entry6Tv.setText(str);
                            entry6Tv.setTag("filled");
                        }
                        else if(entry7Tv.getTag() == null)
                        {
                            entry7Tv.setText(str);
                            entry7Tv.setTag("filled");
                        }
                        else if(entry8Tv.getTag() == null)
                        {
                            entry8Tv.setText(str);
                            entry8Tv.setTag("filled");
                        }
                        else if(entry9Tv.getTag() == null)
                        {
                            entry9Tv.setText(str);
                            entry9Tv.setTag("filled");
                        }
                        else if(entry10Tv.getTag() == null)
                        {
                            entry10Tv.setText(str);
                            entry10Tv.setTag("filled");
                        }
                    }
                }

            }
        };

        key1Tv.setOnClickListener(listenKey);
        key2Tv.setOnClickListener(listenKey);
        key3Tv.setOnClickListener(listenKey);
        key4Tv.setOnClickListener(listenKey);
        key5Tv.setOnClickListener(listenKey);
        key6Tv.setOnClickListener(listenKey);
        key7Tv.setOnClickListener(listenKey);
        key8Tv.setOnClickListener(listenKey);
        key9Tv.setOnClickListener(listenKey);
        key10Tv.setOnClickListener(listenKey);

        // The numeric extra keys share the same handler and, like the digits, are never locked
        // after use.
        if(numeric)
        {
            keyDotTv.setOnClickListener(listenKey);
            keySpecialTv.setOnClickListener(listenKey);
            key0Tv.setOnClickListener(listenKey);
        }

        //on backspace click
        View.OnClickListener backspaceListener = new View.OnClickListener() {
            // Removes the last entered character. The answer highlight is cleared, the last
            // alphabetic key is untinted and its tag reset so it can be used again, and the slot
            // at stringIndex and every later slot are emptied before stringIndex drops by one.
            @Override
            public void onClick(View v) {

                // The answer button loses its highlight on any backspace after the row was full,
                // since at least one slot is now empty.
                if(highlightAnswerBtn && numeric)
                {
                    answerBtn2Tv.setBackground(getResources().getDrawable(R.drawable.learning_aid_fitb2_answer_back_key));
                }
                else
                {
                    if(highlightAnswerBtn && !numeric)
                    {
                        answerBtnTv.setBackground(getResources().getDrawable(R.drawable.learning_aid_fitb2_answer_back_key));
                    }
                }

                // With nothing entered the tap does nothing, so stringIndex never goes below zero.
                if(!answeredKeys.isEmpty())
                {
                    answeredKeys.remove(answeredKeys.size()-1);

                    // Numeric taps are not in keysPressed, so in numeric mode only the answer list
                    // and slots change.
                    if(!keysPressed.isEmpty())
                    {
                        keysPressed.get(keysPressed.size()-1).setBackground(getResources().getDrawable(R.drawable.learning_aid_fitb2_key_bg));
                        keysPressed.get(keysPressed.size()-1).setTag(null);
                        keysPressed.remove(keysPressed.size()-1);
                    }


                    //vibrate setting
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);

                    // Clears from the last filled slot to the end. With stringIndex 3 slots 3 to
                    // 10 are emptied and untagged, and stringIndex becomes 2, so the next key
                    // fills slot 3.
                    switch (stringIndex)
                    {
                        case 1: entry1Tv.setText("");
                                entry1Tv.setTag(null);

                                entry2Tv.setText("");
                                entry2Tv.setTag(null);
                                entry3Tv.setText("");
                                entry3Tv.setTag(null);
                                entry4Tv.setText("");
                                entry4Tv.setTag(null);
                                entry5Tv.setText("");
                                entry5Tv.setTag(null);
                                entry6Tv.setText("");
                                entry6Tv.setTag(null);

                                entry7Tv.setText("");
                                entry7Tv.setTag(null);
                                entry8Tv.setText("");
                                entry8Tv.setTag(null);
                                entry9Tv.setText("");
                                entry9Tv.setTag(null);
                                entry10Tv.setText("");
                                entry10Tv.setTag(null);
                            break;
                        case 2: entry2Tv.setText("");
                                entry2Tv.setTag(null);
                                entry3Tv.setText("");
                                entry3Tv.setTag(null);
                                entry4Tv.setText("");
                                entry4Tv.setTag(null);
                                entry5Tv.setText("");
                                entry5Tv.setTag(null);
                                entry6Tv.setText("");
                                entry6Tv.setTag(null);

                                entry7Tv.setText("");
                                entry7Tv.setTag(null);
                                entry8Tv.setText("");
                                entry8Tv.setTag(null);
                                entry9Tv.setText("");
                                entry9Tv.setTag(null);
                                entry10Tv.setText("");
                                entry10Tv.setTag(null);
                            break;
                        case 3: entry3Tv.setText("");
                                entry3Tv.setTag(null);
                                entry4Tv.setText("");
                                entry4Tv.setTag(null);
                                entry5Tv.setText("");
                                entry5Tv.setTag(null);
                                entry6Tv.setText("");
                                entry6Tv.setTag(null);

                                entry7Tv.setText("");
                                entry7Tv.setTag(null);
                                entry8Tv.setText("");
                                entry8Tv.setTag(null);
                                entry9Tv.setText("");
                                entry9Tv.setTag(null);
                                entry10Tv.setText("");
                                entry10Tv.setTag(null);
                            break;
                        case 4: entry4Tv.setText("");
                                entry4Tv.setTag(null);
                                entry5Tv.setText("");
                                entry5Tv.setTag(null);
                                entry6Tv.setText("");
                                entry6Tv.setTag(null);

                                entry7Tv.setText("");
                                entry7Tv.setTag(null);
                                entry8Tv.setText("");
                                entry8Tv.setTag(null);
                                entry9Tv.setText("");
                                entry9Tv.setTag(null);
                                entry10Tv.setText("");
                                entry10Tv.setTag(null);
                            break;
                        case 5: entry5Tv.setText("");
                                entry5Tv.setTag(null);
                                entry6Tv.setText("");
                                entry6Tv.setTag(null);

                                entry7Tv.setText("");
                                entry7Tv.setTag(null);
                                entry8Tv.setText("");
                                entry8Tv.setTag(null);
                                entry9Tv.setText("");
                                entry9Tv.setTag(null);
                                entry10Tv.setText("");
                                entry10Tv.setTag(null);
                            break;
                        case 6: entry6Tv.setText("");
                                entry6Tv.setTag(null);

                                entry7Tv.setText("");
                                entry7Tv.setTag(null);
                                entry8Tv.setText("");
                                entry8Tv.setTag(null);
                                entry9Tv.setText("");
                                entry9Tv.setTag(null);
                                entry10Tv.setText("");
                                entry10Tv.setTag(null);
                            break;
                        case 7: entry7Tv.setText("");
                                entry7Tv.setTag(null);
                                entry8Tv.setText("");
                                entry8Tv.setTag(null);
                                entry9Tv.setText("");
                                entry9Tv.setTag(null);
                                entry10Tv.setText("");
                                entry10Tv.setTag(null);
                            break;
                        case 8: entry8Tv.setText("");
                                entry8Tv.setTag(null);
                                entry9Tv.setText("");
                                entry9Tv.setTag(null);
                                entry10Tv.setText("");
                                entry10Tv.setTag(null);
                            break;
                        case 9: entry9Tv.setText("");
                                entry9Tv.setTag(null);
                                entry10Tv.setText("");
                                entry10Tv.setTag(null);
                            break;
                        case 10: entry10Tv.setText("");
                                entry10Tv.setTag(null);
                            break;
                    }

                    stringIndex --;
                }

            }
        };


        // Both keyboards' backspace buttons share the listener, since the fields point at
        // whichever keyboard is shown.
        backspaceBtnIv.setOnClickListener(backspaceListener);
        backspace2BtnIv.setOnClickListener(backspaceListener);

        //on answer button click
        final View.OnClickListener submitListener = new View.OnClickListener() {
            // Checks the answer once all slots are filled. A correct entry detaches the buttons,
            // records answer 1, adds the score key, shows the correct panel and closes the card
            // after 1600 ms. A wrong entry records answer 0, turns the entry red and shakes the
            // row, then closes the card after 1300 ms. An incomplete entry only shows a toast.
            @Override
            public void onClick(View v)
            {
                if(submitEnabled)
                {
                    // Submission needs one character per letter of the word. "CA" for "CAT" shows
                    // the toast instead.
                    if((!answeredKeys.isEmpty()) && (answeredKeys.size() == completeWord.length()) )
                    {
                        // The gate closes at once, so a second tap during the feedback does
                        // nothing.
                        submitEnabled = false;

                        String texts="";
                        for(String s: answeredKeys)
                            texts += s;

                        // The characters are joined in entry order and compared ignoring case, so
                        // "cat" matches "CAT".
                        if(texts.equalsIgnoreCase(completeWord))
                        {
                            // Detaching the buttons stops further input while the card closes.
                            backspaceBtnIv.setOnClickListener(null);
                            backspace2BtnIv.setOnClickListener(null);
                            answerBtnTv.setOnClickListener(null);
                            answerBtn2Tv.setOnClickListener(null);

                            // Seconds from the build, or from the last wrong try, to this answer.
                            long totalTime = (System.currentTimeMillis() - fitbTime)/1000;

                            //record answer
                            JsonObject jsonQuestion = new JsonObject();
                            jsonQuestion.addProperty("question_id", fitb2QuestionDetailIla.getQuestionID());
                            jsonQuestion.addProperty("answer", 1);
                            jsonQuestion.addProperty("timespent", totalTime);

                            LearningAidDataHelper.getInstance().addQuestion(jsonQuestion);

                            // FITB2_ plus the question ID is added once.
                            // reverseAnimationAndDisappear looks for this key to pass a mandatory
                            // card.
                            if(!laScores.contains("FITB2_"+fitb2QuestionDetailIla.getQuestionID())) {
                                laScores.add("FITB2_" + fitb2QuestionDetailIla.getQuestionID());
                                Log.d("LA3Score", "score added " + laScores.size());
                            }


                            // The keyboard in use fades out and the correct panel fades in over
                            // 500 ms.
                            if(numeric)
                            {
                                fadeOut(parentNumericMainLlt,500);
                            }
                            else
                            {
                                fadeOut(parentAlphaMainLlt,500);
                            }

                            fadeIn(parentCorrectLlt,500);

                            // Closes the card after 1600 ms without back navigation, so the pass
                            // rule runs, and reopens the submit gate.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    reverseAnimationAndDisappear(carouselView, clustercontentLA, false);
                                    submitEnabled = true;

                                }
                            }, 1600);
                        }
                        else {
                            long totalTime = (System.currentTimeMillis() - fitbTime) / 1000;

                            // The clock restarts after a wrong try, but the card still closes
                            // below.
                            fitbTime = System.currentTimeMillis();

                            //record answer
                            JsonObject jsonQuestion = new JsonObject();
                            jsonQuestion.addProperty("question_id", fitb2QuestionDetailIla.getQuestionID());
                            jsonQuestion.addProperty("answer", 0);
                            jsonQuestion.addProperty("timespent", totalTime);

                            LearningAidDataHelper.getInstance().addQuestion(jsonQuestion);

                            //wrong answer
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // A longer 300 ms vibration marks a wrong answer.
                            vibrator.vibrate(300);

                            // All ten slots turn red, including hidden ones. They return to white
                            // after 1000 ms.
                            entry1Tv.setTextColor(getResources().getColor(R.color.learning_aid_fitb2_text_wrong));
                            entry2Tv.setTextColor(getResources().getColor(R.color.learning_aid_fitb2_text_wrong));
                            entry3Tv.setTextColor(getResources().getColor(R.color.learning_aid_fitb2_text_wrong));
                            entry4Tv.setTextColor(getResources().getColor(R.color.learning_aid_fitb2_text_wrong));
                            entry5Tv.setTextColor(getResources().getColor(R.color.learning_aid_fitb2_text_wrong));
                            entry6Tv.setTextColor(getResources().getColor(R.color.learning_aid_fitb2_text_wrong));
                            entry7Tv.setTextColor(getResources().getColor(R.color.learning_aid_fitb2_text_wrong));
                            entry8Tv.setTextColor(getResources().getColor(R.color.learning_aid_fitb2_text_wrong));
                            entry9Tv.setTextColor(getResources().getColor(R.color.learning_aid_fitb2_text_wrong));
                            entry10Tv.setTextColor(getResources().getColor(R.color.learning_aid_fitb2_text_wrong));

                            // The entry row shakes sideways with shrinking offsets from 35 down to
                            // 10 pixels over 800 ms, ending at 0.
                            ObjectAnimator mAnimator = ObjectAnimator.ofFloat(parentEnterTextRlt, "translationX", 0,  35,-35,  35, -35,  25, -25,  10, -10, 0);
                            mAnimator.setDuration(800);
                            mAnimator.start();

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    entry1Tv.setTextColor(getResources().getColor(R.color.white));
                                    entry2Tv.setTextColor(getResources().getColor(R.color.white));
                                    entry3Tv.setTextColor(getResources().getColor(R.color.white));
                                    entry4Tv.setTextColor(getResources().getColor(R.color.white));
                                    entry5Tv.setTextColor(getResources().getColor(R.color.white));
                                    entry6Tv.setTextColor(getResources().getColor(R.color.white));
                                    entry7Tv.setTextColor(getResources().getColor(R.color.white));
                                    entry8Tv.setTextColor(getResources().getColor(R.color.white));
                                    entry9Tv.setTextColor(getResources().getColor(R.color.white));
                                    entry10Tv.setTextColor(getResources().getColor(R.color.white));
                                }
                            }, 1000);

                            // After 1300 ms the card closes and the buttons are detached.
                            // submitEnabled stays false until the next build.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    reverseAnimationAndDisappear(carouselView, clustercontentLA, false);

                                    backspaceBtnIv.setOnClickListener(null);
                                    backspace2BtnIv.setOnClickListener(null);
                                    answerBtnTv.setOnClickListener(null);
                                    answerBtn2Tv.setOnClickListener(null);

                                }
                            }, 1300);
                        }

                    }
                    else
                    {
                        // Shown when fewer characters than the word's length were entered; the
                        // gate stays open.
                        Toast.makeText(LearningAidV3Activity.this, "Please fill all the blanks and try again",Toast.LENGTH_LONG).show();
                    }

                }

            }
        };

        // Both keyboards' answer buttons share one submit listener.
        answerBtnTv.setOnClickListener(submitListener);
        answerBtn2Tv.setOnClickListener(submitListener);

        return view;
    }

    /**
     * Builds the TF-II game for the first context's questions. Each question shows two options. A
     * tap finds the tapped option by text: answer "C" counts as correct, turning the background
     * green, and anything else turns it red and shakes. After each answer both options lock, and
     * after TFII_NEXT_QUESTION_TRANSITION_DURATION the next question appears, or the card closes
     * 300 ms later once all are done.
     */
    private View inflateCarouselForTF2(final ClustercontentLA clusterContentLA) {
        // Question records for this card start empty.
        LearningAidDataHelper.getInstance().initQuestions();
        answerTime = System.currentTimeMillis();
        tf2Time=System.currentTimeMillis();
        currentClusterContentLA = clusterContentLA;
        // The counters and index are reset so every play starts at question 0 with no correct
        // answers.
        correctTF2count=0;
        currentTfIndex = 0;
        tfClusterContentLA = clusterContentLA;
        List<ContextdetailLA> contextdetailLA = clusterContentLA.getContextdetailLA();
        final ContextdetailLA contextDetailLA = contextdetailLA.get(0);

        View view = getLayoutInflater().inflate(R.layout.learning_aid_tf2, null);
        tf2RootRlt = (RelativeLayout) view;

        tf2QuestionsList = contextDetailLA.getQuestiondetailLA();
        numberOfTfs = tf2QuestionsList.size();
        Log.d("DEBLA3", "" + numberOfTfs);
        final TextView questionTv = (TextView) view.findViewById(R.id.learning_aid_tf2_question);
        final TextView option1Tv = (TextView) view.findViewById(R.id.learning_aid_tf2_option1);
        final TextView option2Tv = (TextView) view.findViewById(R.id.learning_aid_tf2_option2);
        // The first question and its first two options are shown. Options past the second are not
        // shown.
        tfQuestiondetailLA = tf2QuestionsList.get(currentTfIndex);
        tf2OptionsList = tfQuestiondetailLA.getOptiondetailLA();

        questionTv.setText(tfQuestiondetailLA.getQuestion().trim());
        tfOptionDetail1 = tfQuestiondetailLA.getOptiondetailLA().get(0);
        tfOptionDetail2 = tfQuestiondetailLA.getOptiondetailLA().get(1);
        option1Tv.setText(tfOptionDetail1.getOption());
        // Tags tell the tap handler which of the two labels was chosen, so it can hide the other
        // one.
        option1Tv.setTag("tv1");
        option2Tv.setText(tfOptionDetail2.getOption());
        option2Tv.setTag("tv2");

        // Auto-sizing keeps long questions and options inside their boxes, from 1 dip up to 20 or
        // 16.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionTv, 1, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option1Tv, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option2Tv, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);

        final int bgColor = ContextCompat.getColor(this, R.color.ila_tf2_background_color);
        final int correctColor = ContextCompat.getColor(this, R.color.ila_correct_text_color);
        final int wrongColor = ContextCompat.getColor(this, R.color.ila_wrong_text_color);

        // Four colour animations, 500 ms each, move the root background from its normal colour to
        // green or red and back.
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), bgColor, correctColor);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tf2RootRlt.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        final ValueAnimator reverseColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), correctColor, bgColor);
        reverseColorAnim.setDuration(500);
        reverseColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tf2RootRlt.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        final ValueAnimator wrongColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), bgColor, wrongColor);
        wrongColorAnim.setDuration(500);
        wrongColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tf2RootRlt.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        final ValueAnimator reverseWrongColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), wrongColor, bgColor);
        reverseWrongColorAnim.setDuration(500);
        reverseWrongColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tf2RootRlt.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        final View.OnClickListener optionClickListener = new View.OnClickListener() {
            // Handles a tap on either option.
            @Override
            public void onClick(View view) {

                final TextView clickedText = (TextView) view;

                // Taps after the last question are ignored.
                if (currentTfIndex <= numberOfTfs - 1) {

                    for (OptiondetailLA optiondetailLA : tf2OptionsList) {
                        // The tapped label is matched to an option by trimmed text ignoring case,
                        // and answer "C" marks it correct.
                        if (clickedText.getText().toString().trim().equalsIgnoreCase(optiondetailLA.getOption().trim())) {
                            if (optiondetailLA.getAnswer().trim().equalsIgnoreCase("C")) {

                                // correctTF2count must reach the question count for the card to
                                // pass.
                                correctTF2count++;

                                // TF_ plus the option's question ID is added once.
                                if(!laScores.contains("TF_"+optiondetailLA.getQuestionid())){
                                    laScores.add("TF_"+optiondetailLA.getQuestionid());
                                    Log.d("LA3Score", "score added " + laScores.size());
                                }

                                // Seconds since the previous answer, or since the build; tf2Time
                                // then restarts for the next question.
                                long tfEndTime=System.currentTimeMillis();
                                        long tfSpent=(tfEndTime-tf2Time)/1000;
                                            JsonObject object=new JsonObject();
                                            object.addProperty("question_id",tfQuestiondetailLA.getQuestionID());
                                        object.addProperty("answer",1);
                                         object.addProperty("timespent",tfSpent);
                                         tf2Time=System.currentTimeMillis();
                                         LearningAidDataHelper.getInstance().addQuestion(object);

                                colorAnimation.start();
                                clickedText.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.white));
                                clickedText.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box_correct));

                                // Only the chosen option stays visible while the result shows.
                                if (clickedText.getTag().toString().equalsIgnoreCase("tv1")) {
                                    option2Tv.setVisibility(View.INVISIBLE);
                                } else {
                                    option1Tv.setVisibility(View.INVISIBLE);
                                }

                                // Both options lock and the index advances before the delayed
                                // step, so a second tap cannot answer again.
                                option1Tv.setClickable(false);
                                option2Tv.setClickable(false);
                                currentTfIndex = currentTfIndex + 1;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Another question follows: its text and first two options
                                        // are shown, colours and backgrounds are reset, the
                                        // options unlock, and the background fades back.
                                        if (currentTfIndex < numberOfTfs) {
                                            Log.d("DEBLA3", "presenting new question");
                                            tfQuestiondetailLA = tf2QuestionsList.get(currentTfIndex);
                                            questionTv.setText(tfQuestiondetailLA.getQuestion().trim());
                                            tf2OptionsList = tfQuestiondetailLA.getOptiondetailLA();
                                            tfOptionDetail1 = tfQuestiondetailLA.getOptiondetailLA().get(0);
                                            tfOptionDetail2 = tfQuestiondetailLA.getOptiondetailLA().get(1);
                                            option1Tv.setText(tfOptionDetail1.getOption());
                                            option2Tv.setText(tfOptionDetail2.getOption());
                                            option1Tv.setVisibility(View.VISIBLE);
                                            option2Tv.setVisibility(View.VISIBLE);
                                            option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_tf2_option_text_color));
                                            option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_tf2_option_text_color));
                                            option1Tv.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box));
                                            option2Tv.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box));

                                            option1Tv.setClickable(true);
                                            option2Tv.setClickable(true);
                                            reverseColorAnim.start();

                                        } else {
                                            // No question left: the card closes 300 ms later
                                            // without back navigation, so the pass rule runs.
                                            Log.d("DEBLA3", "no next question");
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    reverseAnimationAndDisappear(carouselView, clusterContentLA, false);
                                                }
                                            }, 300);
                                        }
                                    }
                                }, TFII_NEXT_QUESTION_TRANSITION_DURATION);
                            } else {
                                // A wrong pick is drawn in the wrong style, shaken with offsets
                                // shrinking from 35 to 10 over 800 ms, and followed by a 200 ms
                                // vibration.
                                clickedText.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.white));
                                clickedText.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box_wrong));

                                wrongColorAnim.start();

                                // Shake the wrongly chosen option
                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(clickedText, "translationX", 0f, 35f, -35f, 35f, -35f, 25f, -25f, 10f, -10f, 0f);
                                objectAnimator.setDuration(800);
                                objectAnimator.start();

                                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                vibrator.vibrate(200);

                                if (clickedText.getTag().toString().equalsIgnoreCase("tv1")) {
                                    option2Tv.setVisibility(View.INVISIBLE);
                                } else {
                                    option1Tv.setVisibility(View.INVISIBLE);
                                }

                                // A wrong answer is recorded as 0 with its own timing, and the
                                // clock restarts.
                                long tfEndTime=System.currentTimeMillis();
                                long tfSpent=(tfEndTime-tf2Time)/1000;
                                JsonObject object=new JsonObject();
                                object.addProperty("question_id",tfQuestiondetailLA.getQuestionID());
                                object.addProperty("answer",0);
                                object.addProperty("timespent",tfSpent);
                                tf2Time=System.currentTimeMillis();
                                LearningAidDataHelper.getInstance().addQuestion(object);
                                Log.d("TF2","Wrong ans");

                                // The same locking and advance as for a correct answer, so a wrong
                                // answer also moves to the next question.
                                option1Tv.setClickable(false);
                                option2Tv.setClickable(false);
                                currentTfIndex = currentTfIndex + 1;

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same presentation of the next question as the correct
                                        // branch, except that the background fades back from red.
                                        if (currentTfIndex <= numberOfTfs - 1) {
                                            tfQuestiondetailLA = tf2QuestionsList.get(currentTfIndex);
                                            questionTv.setText(tfQuestiondetailLA.getQuestion().trim());
                                            tf2OptionsList = tfQuestiondetailLA.getOptiondetailLA();
                                            tfOptionDetail1 = tfQuestiondetailLA.getOptiondetailLA().get(0);
                                            tfOptionDetail2 = tfQuestiondetailLA.getOptiondetailLA().get(1);
                                            option1Tv.setText(tfOptionDetail1.getOption());
                                            option2Tv.setText(tfOptionDetail2.getOption());
                                            option1Tv.setVisibility(View.VISIBLE);
                                            option2Tv.setVisibility(View.VISIBLE);
                                            option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_tf2_option_text_color));
                                            option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_tf2_option_text_color));
                                            option1Tv.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box));
                                            option2Tv.setBackground(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.learning_aid_tf2_option_box));

                                            option1Tv.setClickable(true);
                                            option2Tv.setClickable(true);
                                            reverseWrongColorAnim.start();

                                        } else {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    reverseAnimationAndDisappear(carouselView, clusterContentLA, false);
                                                }
                                            }, 300);
                                        }
                                    }
                                }, TFII_NEXT_QUESTION_TRANSITION_DURATION);
                            }

                        }
                    }

                }

            }
        };

        // Both options share the handler, which tells them apart by tag.
        option1Tv.setOnClickListener(optionClickListener);

        option2Tv.setOnClickListener(optionClickListener);

        return view;

    }

    /**
     * Builds the MTRR matching game from the first question of the first context. Answer texts go
     * on the drop cards and statement texts on the drag cards. Dragging a statement onto the card
     * with its answer counts as correct; right and wrong drops both replace the used cards with
     * new ones until every statement has been shown. The card passes when the number of correct
     * drops equals the number of statements.
     */
    private View inflateCarouselForMTRRChallenge(final ClustercontentLA clusterContentLA) {

        // Question records for this card start empty.
        LearningAidDataHelper.getInstance().initQuestions();

        answerTime = System.currentTimeMillis();
        mtrrTime=System.currentTimeMillis();
        currentClusterContentLA = clusterContentLA;
        correctMTRRCount=0;

        View view = getLayoutInflater().inflate(R.layout.activity_ila_mtrr, null);
        // The page indicator sits at the bottom centre while this game shows.
        carouselView.setIndicatorGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        rltRootMTF = view.findViewById(R.id.rlt_root_mtf);
        rltMatchChallenge = view.findViewById(R.id.rlt_root_challenge);
        txtMTFContext = view.findViewById(R.id.txt_context);
        imgBtnCloseChallenge = view.findViewById(R.id.imgbtn_close);
        imgBtnCloseChallenge.setVisibility(View.GONE);
        dragCard1=view.findViewById(R.id.drag_card_1);
        dragCard2=view.findViewById(R.id.drag_card_2);
        dragCard3=view.findViewById(R.id.drag_card_3);
        dragText1=view.findViewById(R.id.drag_text_1);
        dragText2=view.findViewById(R.id.drag_text_2);
        dragText3=view.findViewById(R.id.drag_text_3);
        dropCard1=view.findViewById(R.id.drop_card_1);
        dropCard2=view.findViewById(R.id.drop_card_2);
        dropCard3=view.findViewById(R.id.drop_card_3);
        dragDropContainer=view.findViewById(R.id.drag_drop_container);
        dragsContainer=view.findViewById(R.id.drags_container);
        dropsContainer=view.findViewById(R.id.drops_container);
        dropText1=view.findViewById(R.id.drop_text_1);
        dropText2=view.findViewById(R.id.drop_text_2);
        dropText3=view.findViewById(R.id.drop_text_3);
        dragResult1=view.findViewById(R.id.drag_result_text_1);
        dragResult2=view.findViewById(R.id.drag_result_text_2);
        dragResult3=view.findViewById(R.id.drag_result_text_3);
        dragImage1=view.findViewById(R.id.drag_image_1);
        dragImage2=view.findViewById(R.id.drag_image_2);
        dragImage3=view.findViewById(R.id.drag_image_3);
        dropImage1=view.findViewById(R.id.drop_image_1);
        dropImage2=view.findViewById(R.id.drop_image_2);
        dropImage3=view.findViewById(R.id.drop_image_3);


        // The hint overlay covers the game until tapped away.
        final RelativeLayout hintRlt=view.findViewById(R.id.hint_overlay);
        hintRlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintRlt.setVisibility(View.GONE);
            }
        });

        // Margins and padding depend on the screen width, and the drag and drop listeners are
        // attached here.
        fixSizesForMatchChallenge();

        rltRootMTF.setVisibility(View.VISIBLE);

        List<ContextdetailLA> contextdetailLA = clusterContentLA.getContextdetailLA();
        final ContextdetailLA contextDetailLA = contextdetailLA.get(0);

        // Only question 0 is used; its options supply both the statements and the answers.
        questiondetailLAMTRR = contextDetailLA.getQuestiondetailLA();

        if (questiondetailLAMTRR != null) {

            Log.i(TAG, "question details: " + questiondetailLAMTRR.size() + "option details size: " + String.valueOf(questiondetailLAMTRR.get(0).getOptiondetailLA().size()));

            rltMatchChallenge.setVisibility(View.VISIBLE);

            // options and answers are the same list. Its size is the number of correct drops
            // needed to pass.
            List<OptiondetailLA> options = questiondetailLAMTRR.get(0).getOptiondetailLA();
            totalMTRRcount=options.size();

            List<OptiondetailLA> answers = questiondetailLAMTRR.get(0).getOptiondetailLA();

            // Per-play lists start empty, so an earlier play of the card leaves nothing behind.
            allOptionsType = new ArrayList<>();
            presentAnswersVisible = new ArrayList<>();
            presentOptionsVisible = new ArrayList<>();
            answeredOptions = new ArrayList<>();
            allAnswersType = new ArrayList<>();

            differentAnswersCount = 0;

            txtMTFContext.setText(questiondetailLAMTRR.get(0).getQuestion().trim());

            // Collects the distinct answers and every statement. Options (s1, A), (s2, B), (s3, A)
            // and (s4, C) give answers [A, B, C] and a count of 3.
            for (OptiondetailLA answer : answers) {
                if (!allAnswersType.contains(answer.getAnswer())) {
                    allAnswersType.add(answer.getAnswer());
                    differentAnswersCount++;
                }
                allOptionsType.add(answer.getOption());
            }

            Log.i(TAG, "options size: " + allOptionsType.size() + " ans types: " + allAnswersType.size() + " diff ans count: " + differentAnswersCount);

            // The first cards are dealt only when the question exists; otherwise the game area
            // stays hidden.
            setCardsData();

        } else {
            Log.i(TAG, " question details is null");
            rltMatchChallenge.setVisibility(View.INVISIBLE);
        }

        // The hidden close button runs the closing reveal without back navigation. The game clicks
        // it when done.
        imgBtnCloseChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reverseAnimationAndDisappear(carouselView, clusterContentLA, false);
            }
        });

        return view;

    }

    /**
     * Returns the question ID of the first option whose statement equals the text exactly, or an
     * empty string when none does. Drag cards are tagged with this ID.
     */
    private String getIdWithOption(String statement){

        for(OptiondetailLA optiondetailLA : questiondetailLAMTRR.get(0).getOptiondetailLA()){
            if(optiondetailLA.getOption().equals(statement)){
                return optiondetailLA.getQuestionid();
            }
        }
        return "";
    }

    /**
     * Deals the first cards. Each drop card gets a distinct answer not yet on screen, at a random
     * slot; each drag card gets a statement whose answer is on screen. Three answers are dealt
     * when there are three or more, two when there are exactly two. With a single answer neither
     * branch runs.
     */
    private void setCardsData() {
        //randomise order of answers.
        // (0,1), (1,2), (2,0)
        String answer1;
        String answer2;
        String answer3;
        String option1;
        String option2;
        String option3;


        Log.e(TAG, "diff answes count: "+ differentAnswersCount);

        //set the drop cards with the answer
        if(differentAnswersCount >=3) {

            // Drop cards get 25 pixels of padding on every side when three answers are dealt.
            dropCard1.setPadding(25,25,25,25);
            dropCard2.setPadding(25,25,25,25);
            dropCard3.setPadding(25,25,25,25);
            // The first answer goes to slot 0, 1 or 2 at random.
            int answer1Index = commonRandom.nextInt(3);
            answer1 = getRandomAnswer();
            presentAnswersVisible.add(answer1);

            switch (answer1Index){
                case 0:
                    dropText1.setText(answer1);
                    dropCard1.setTag(answer1);
                    break;
                case 1:
                    dropText2.setText(answer1);
                    dropCard2.setTag(answer1);
                    break;
                case 2:
                    dropText3.setText(answer1);
                    dropCard3.setTag(answer1);
                    break;
            }

            // Adding 1 or 2 modulo 3 always gives a different slot: from slot 2, a step of 2 gives
            // slot 1.
            int answer2Index = (answer1Index+ (1+commonRandom.nextInt(2))) % 3;

             answer2= getRandomAnswer();
            presentAnswersVisible.add(answer2);


            switch (answer2Index){
                case 0:
                    dropText1.setText(answer2);
                    dropCard1.setTag(answer2);
                    break;
                case 1:
                    dropText2.setText(answer2);
                    dropCard2.setTag(answer2);
                    break;
                case 2:
                    dropText3.setText(answer2);
                    dropCard3.setTag(answer2);
                    break;
            }
            // Slots 0, 1 and 2 sum to 3, so the last slot is what is left: slots 2 and 1 leave
            // slot 0.
            int answer3Index = 3 - (answer1Index+ answer2Index);
             answer3= getRandomAnswer();
            presentAnswersVisible.add(answer3);


            switch (answer3Index){
                case 0:
                    dropText1.setText(answer3);
                    dropCard1.setTag(answer3);
                    break;
                case 1:
                    dropText2.setText(answer3);
                    dropCard2.setTag(answer3);
                    break;
                case 2:
                    dropText3.setText(answer3);
                    dropCard3.setTag(answer3);
                    break;
            }

            //set drag cards with options retrieved from db
            option1 = getRandomOption();
            // Drag cards are tagged with the statement's question ID, which mOnTouchListener puts
            // into the drag clip. Each dealt statement is recorded as shown and as on screen.
            String optionId = getIdWithOption(option1);
            dragText1.setText(option1);
            dragCard1.setTag(optionId);
            answeredOptions.add(option1);
            presentOptionsVisible.add(option1);
            option2 = getRandomOption();
            optionId = getIdWithOption(option2);
            dragText2.setText(option2);
            dragCard2.setTag(optionId);
            answeredOptions.add(option2);
            presentOptionsVisible.add(option2);
            option3 = getRandomOption();
            optionId = getIdWithOption(option3);
            dragText3.setText(option3);
            dragCard3.setTag(optionId);
            answeredOptions.add(option3);
            presentOptionsVisible.add(option3);
            // The third drop and drag cards are made visible, since the two-answer branch may have
            // hidden the third drop card.
            dropCard3.setVisibility(View.VISIBLE);
            dragCard3.setVisibility(View.VISIBLE);
        } else if(differentAnswersCount ==2){
            // With two answers the third drop card is removed from the layout and the answers take
            // slots 0 and 1 in random order.
            dropCard3.setVisibility(View.GONE);
             answer1= getRandomAnswer();
            presentAnswersVisible.add(answer1);
            int answer1Index = commonRandom.nextInt(2);

            switch (answer1Index){

                case 0:
                    dropText1.setText(answer1);
                    dropCard1.setTag(answer1);
                    break;
                case 1:
                    dropText2.setText(answer1);
                    dropCard2.setTag(answer1);
                    break;
            }

             answer2= getRandomAnswer();
            presentAnswersVisible.add(answer2);
            // The second answer takes whichever of the two slots the first did not.
            int answer2Index = (answer1Index+ 1) % 2;

            switch (answer2Index){

                case 0:
                    dropText1.setText(answer2);
                    dropCard1.setTag(answer2);
                    break;
                case 1:
                    dropText2.setText(answer2);
                    dropCard2.setTag(answer2);
                    break;
            }

            //set drag cards with options retrieved from db
             option1 = getRandomOption();
            String optionId = getIdWithOption(option1);

            dragText1.setText(option1);
            dragCard1.setTag(optionId);
            answeredOptions.add(option1);
            presentOptionsVisible.add(option1);


             option2 = getRandomOption();
            optionId = getIdWithOption(option2);
            dragText2.setText(option2);
            dragCard2.setTag(optionId);
            answeredOptions.add(option2);
            presentOptionsVisible.add(option2);


             // A third statement is still dealt onto the third drag card, limited to the two
             // answers on screen.
             option3 = getRandomOption();
            optionId = getIdWithOption(option3);
            dragText3.setText(option3);
            dragCard3.setTag(optionId);
            answeredOptions.add(option3);
            presentOptionsVisible.add(option3);
        }
    }

    /**
     * Sizes the MTRR layout from the screen width and attaches the drag handlers. Drop cards get a
     * right margin of four ninths of the width and drag cards a left margin of five ninths, which
     * puts the answers on the left and the statements on the right. With width 1080 those margins
     * are 480 and 600 pixels.
     */
    private void fixSizesForMatchChallenge() {

        // Side padding of a thirty-fifth of the width for the drop column, and about an eleventh
        // and a twelfth for the drag column.
        dropsContainer.setPadding(width / 35, 0, width / 35, 0);
        dragsContainer.setPadding(width / 11, 0, (width / 12), 0);

        ((LinearLayout.LayoutParams)dropCard1.getLayoutParams()).rightMargin = 4 * width / 9;
        ((LinearLayout.LayoutParams)dropCard2.getLayoutParams()).rightMargin = 4 * width / 9;
        ((LinearLayout.LayoutParams)dropCard3.getLayoutParams()).rightMargin = 4 * width / 9;


        ((LinearLayout.LayoutParams)dragCard1.getLayoutParams()).leftMargin = 5 * width / 9;
        ((LinearLayout.LayoutParams)dragCard2.getLayoutParams()).leftMargin = 5 * width / 9;
        ((LinearLayout.LayoutParams)dragCard3.getLayoutParams()).leftMargin = 5 * width / 9;


        // Answer text sits below three fifths of the drop image's height at the moment this runs,
        // with side padding of a twentieth of the width.
        int imageHeight = dropImage1.getHeight();

        dropText1.setPadding(width / 20, 3 * imageHeight / 5,width / 20, 0);
        dropText2.setPadding(width / 20, 3 * imageHeight / 5,width / 20, 0);
        dropText3.setPadding(width / 20, 3 * imageHeight / 5,width / 20, 0);

        // Drag cards start drags and drop cards receive them; hidden cards are skipped by both
        // handlers.
        dragCard1.setOnTouchListener(mOnTouchListener);
        dragCard2.setOnTouchListener(mOnTouchListener);
        dragCard3.setOnTouchListener(mOnTouchListener);

        dropCard1.setOnDragListener(mDragListener);
        dropCard2.setOnDragListener(mDragListener);
        dropCard3.setOnDragListener(mDragListener);
    }

    /**
     * Sends a statement card that was not accepted by any drop back to where it was picked up. It
     * runs only when no answer animation is running and the card is still hidden from the drag.
     * While it slides, retraceAnimationRunning blocks new drags.
     */
    private void checkAndTraceBack(View draggedView) {
        if(!isAnimationRunning && draggedView.getVisibility() != View.VISIBLE) {

            // The card becomes visible as the slide starts and moves back to originalX and
            // originalY over MTRR_CARD_RETRACE_DURATION.
            draggedView.animate().x(originalX).y(originalY).setDuration(MTRR_CARD_RETRACE_DURATION).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    retraceAnimationRunning = true;
                    draggedView.setVisibility(View.VISIBLE);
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

    /**
     * Handles a correct MTRR drop. questionId is the statement's ID and tag is its answer text.
     * The method counts the drop, adds the score key once, records answer 1 with seconds since the
     * last drop, shows the success image on the statement card, removes the pair from the
     * on-screen lists, and starts the animation that deals new cards.
     */
    private void correctAnswer(String questionId, String tag, View droppedOnView){
        correctMTRRCount++;
        // MTRR_ plus the statement's ID is added once.
        if(!laScores.contains("MTRR_"+questionId)){
            laScores.add("MTRR_"+questionId);
            Log.d("LA3Score", "score added"+laScores.size());

        }

       // Seconds since the game opened or since the previous drop.
       long timeSpentInSeconds = (System.currentTimeMillis() -  mtrrTime)/1000;

        JsonObject questionObject = new JsonObject();
        questionObject.addProperty("question_id",questionId);
        questionObject.addProperty("answer",1);
        questionObject.addProperty("timespent",timeSpentInSeconds);

        LearningAidDataHelper.getInstance().addQuestion(questionObject);


        //reset timer
        mtrrTime = System.currentTimeMillis();

        // The statement card is found by its ID tag and the answer card by its answer text, so
        // these are the cards to replace.
        View draggedView = getDraggedViewWithTag(questionId);

        View dropView = getDroppedOnViewWithTag(tag);

        // change the image resource and clear the text
        ViewGroup frameLayout = (ViewGroup)draggedView;

        ((ImageView)frameLayout.getChildAt(0)).setImageResource(R.drawable.card_success_king);
        ((TextView)frameLayout.getChildAt(1)).setText("");


        // remove the answer from the present answers
        boolean removedAnswer = presentAnswersVisible.remove(tag);
        // Removing the pair from the on-screen lists lets the next deal choose answers and
        // statements as if those cards were gone.
        Log.i(TAG, "removedAnswer "+ removedAnswer+tag);

        boolean removedStatement = presentOptionsVisible.remove(getOptionWithId(questionId));
        Log.i(TAG, "removedStatement "+ removedStatement+getOptionWithId(questionId));
        //animate to next question
        animateAndBringNextQuestion(draggedView, dropView);
    }

    /**
     * Handles a wrong MTRR drop. It records answer 0, counts the mistake, shows the fail image
     * with texts cleared, and replaces the statement card together with the drop card that shows
     * the statement's real answer. That can be a different card from the one the statement was
     * dropped on.
     */
    private void wrongAnswer(String questionId, String tag, View droppedOnView) {
        long timeSpentInSeconds = (System.currentTimeMillis() -  mtrrTime)/1000;
        JsonObject questionObject = new JsonObject();
        questionObject.addProperty("question_id",questionId);
        questionObject.addProperty("answer",0);
        questionObject.addProperty("timespent",timeSpentInSeconds);
        LearningAidDataHelper.getInstance().addQuestion(questionObject);

        mtrrTime = System.currentTimeMillis();

        // A wrong drop lets nextQuestionsPostTransitions close the game as soon as isAtEnd holds.
        wrongAnswersCount += 1;

        // Looked up by the statement's own answer, so this is the card holding the correct answer,
        // not necessarily the one dropped on.
        View dropView = getDroppedOnViewWithTag(tag);
        View draggedView = getDraggedViewWithTag(questionId);

        // change the image resource and clear the texts
        ViewGroup frameLayout = (ViewGroup)draggedView;
        ((ImageView)frameLayout.getChildAt(0)).setImageResource(R.drawable.card_fail);
        ((TextView)frameLayout.getChildAt(1)).setText("");
        ((TextView)frameLayout.getChildAt(2)).setText("");

        // remove the answer from the present answers
        boolean removedAnswer = presentAnswersVisible.remove(tag);
        Log.i(TAG, "removedAnswer "+ removedAnswer + " "+tag);
        // As for a correct drop, the statement and its answer leave the on-screen lists and are
        // replaced by the deal that follows.
        boolean removedStatement = presentOptionsVisible.remove(getOptionWithId(questionId));
        Log.i(TAG, "removedStatement "+ removedStatement+getOptionWithId(questionId));

        //animate to next question
        animateAndBringNextQuestion(draggedView, dropView);
    }

    /**
     * Slides the statement card back to its start and, 500 ms later, fades both cards out before
     * new ones are dealt. A second call while isAnimationRunning is set returns at once, so two
     * drops cannot overlap.
     */
    private void animateAndBringNextQuestion(View draggedView, View droppedOnView) {
        //animate the draggedView to its position
        if(isAnimationRunning){
            return;
        }

        // Set here and cleared in nextQuestionsPostTransitions, 500 ms after the new cards start.
        // This blocks drags and tracebacks.
        isAnimationRunning = true;
        draggedView.setVisibility(View.VISIBLE);
        draggedView.animate().x(originalX).y(originalY).setDuration(MTRR_CARD_RETRACE_DURATION).start();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOutAnimateNextQuestion(draggedView, droppedOnView);
            }
        }, 500 );
    }

    /**
     * Fades both used cards to transparent over 700 ms, and 500 ms in starts dealing the
     * replacements, which fade back to full alpha as they slide in.
     */
    private void fadeOutAnimateNextQuestion(View draggedView, View droppedOnView) {
        //fade out both the cards

        try{
            draggedView.animate().alpha(0).setDuration(700).start();
            droppedOnView.animate().alpha(0).setDuration(700).start();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextQuestionsPostTransitions(draggedView, droppedOnView);
                }
            }, 500 );
        } catch (Exception m){
            Log.e(TAG, m.getMessage());
        }
    }

    /**
     * Deals new cards after an answer. It asks getRandomAnswerAndStatement for a pair and closes
     * the game when no statement is left, all have been shown and none is on screen. Otherwise the
     * drop card gets a new image and answer and slides in from the left, and the statement card
     * gets the new statement and slides in from the right. Input is unblocked 500 ms later.
     */
    private void nextQuestionsPostTransitions(View draggedView, View droppedOnView) {
        // get a new option and answer to show and set the view again
        dragResult1.setText("");
        // The result texts on all three drag cards are cleared.
        dragResult2.setText("");
        dragResult3.setText("");

        // Returns the answer first and the statement second. The statement is null once every
        // statement has been shown or none fits.
        String[] answerAndStatement = getRandomAnswerAndStatement();

        String nextAnswer = answerAndStatement[0];

        String nextStatement = answerAndStatement[1];

        // A statement that was just dealt is in presentOptionsVisible, so isAtEnd is false then.
        // The game closes only when no statement came back, every statement was shown and none
        // remains on screen; the hidden close button runs 500 ms later.
        if((wrongAnswersCount > 0 || nextStatement == null) && isAtEnd()){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgBtnCloseChallenge.performClick();
                }
            }, 500 );
        } else {
            // set the drop card with nextAnswer
            FrameLayout dropCard = (FrameLayout)droppedOnView;
            ((ImageView)dropCard.getChildAt(0)).setImageDrawable(getRandomDrawable(droppedOnView));
            // The drop card is re-tagged with the new answer, so later drops compare against it.
            if (nextAnswer != null) {
                ((TextView) ((ViewGroup) droppedOnView).getChildAt(1)).setText(nextAnswer );
                droppedOnView.setTag(nextAnswer);
            }
            if (nextAnswer != null) {
                droppedOnView.setVisibility(View.VISIBLE);
                // Both cards start half a screen width away and slide back into place over 500 ms,
                // with alpha returning to 1.
                droppedOnView.setTranslationX(-width / 2);
                droppedOnView.animate().alpha(1).xBy(width / 2).setDuration(500).start();
            } else {
                // Without a new answer the card stays invisible, though it still moves back into
                // place.
                droppedOnView.setVisibility(View.INVISIBLE);
                droppedOnView.setTranslationX(-width / 2);
                droppedOnView.animate().alpha(1).xBy(width / 2).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }

            // set the drag card with nextStatement
            if (nextStatement != null) {
                // The new statement card is tagged with the statement's question ID and gets the
                // plain answer image again in place of the success or fail image.
                String optionId = getIdWithOption(nextStatement);
                ViewGroup dragCard = (ViewGroup) draggedView;
                ((TextView) dragCard.getChildAt(1)).setText(nextStatement);
                ((ImageView) dragCard.getChildAt(0)).setImageResource(R.drawable.card_answer_rd);

                dragCard.setTag(optionId);
                draggedView.setVisibility(View.VISIBLE);
                draggedView.setTranslationX(width / 2);
                draggedView.animate().alpha(1).xBy(-width / 2).setDuration(500).start();
                //the statement now has a card showing it
                answeredOptions.add(nextStatement);
            } else {
                // Without a new statement the card stays invisible after sliding back, so it can
                // no longer be dragged.
                draggedView.setVisibility(View.INVISIBLE);
                draggedView.setTranslationX(width / 2);
                draggedView.animate().alpha(1).xBy(-width / 2).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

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
        // Input is unblocked 500 ms after the deal starts, as the 500 ms slides finish.
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimationRunning = false;
            }
        }, 500 );
    }

    /**
     * Chooses a new image for a drop card. The names on all three drop cards, the card's own
     * included, are excluded, and a random remaining name is stored as the image's tag. When every
     * name is excluded the first drawable is returned and the tag stays as it was. Each drop
     * card's image needs a tag, since every tag is read with toString.
     */
    private Drawable getRandomDrawable(View droppedOnView) {
        //self exclude and exclude the ones shown on the other drop cards
        String drawableName;

        List<String> exludedDrawables = new ArrayList<>();

        // Whichever card is being refilled, all three tags end up in the list; only the order
        // differs.
        if(droppedOnView.getId() == dropCard1.getId()){
            exludedDrawables.add(dropCard2.getChildAt(0).getTag().toString());
            exludedDrawables.add(dropCard3.getChildAt(0).getTag().toString());
            exludedDrawables.add(dropCard1.getChildAt(0).getTag().toString());
        } else if(droppedOnView.getId() == dropCard2.getId()){
            exludedDrawables.add(dropCard1.getChildAt(0).getTag().toString());
            exludedDrawables.add(dropCard3.getChildAt(0).getTag().toString());
            exludedDrawables.add(dropCard2.getChildAt(0).getTag().toString());
        } else if(droppedOnView.getId() == dropCard3.getId()){
            exludedDrawables.add(dropCard1.getChildAt(0).getTag().toString());
            exludedDrawables.add(dropCard2.getChildAt(0).getTag().toString());
            exludedDrawables.add(dropCard3.getChildAt(0).getTag().toString());
        }

        List<String> validOptions = new ArrayList<>();
        // Names not on any drop card are kept. With king, jack and queen showing, none remains.
        for (String name: drawablesNames) {
            if (!exludedDrawables.contains(name)) {
                    validOptions.add(name);
                }
            }

        int drawableID;
        if (validOptions.size() > 0) {
            drawableName = validOptions.get(commonRandom.nextInt(validOptions.size()));
            // The name is turned back into a resource ID at run time, so names in drawablesNames
            // must match drawable resource names.
            drawableID = getResources().getIdentifier(drawableName,"drawable",getPackageName());
            ((FrameLayout) droppedOnView).getChildAt(0).setTag(drawableName);
            return getResources().getDrawable(drawableID);
        } else {
            return drawables.get(0);
        }
    }

    /**
     * Decides whether the MTRR game is finished. It is when the question has options, at least one
     * statement was shown, no statement is on screen, and the number of statements shown equals
     * the number of options. For example, with four options all shown and both lists emptied by
     * answers, it returns true.
     */
    private boolean isAtEnd() {
        //the challenge ends once every option of the question was shown and none is left on screen
        boolean noValidChallenge = false;
        List<OptiondetailLA> optiondetailLAS = this.questiondetailLAMTRR.get(0).getOptiondetailLA();
        if(optiondetailLAS!= null && !optiondetailLAS.isEmpty()){
            if(answeredOptions != null && !answeredOptions.isEmpty() && presentOptionsVisible.isEmpty()){
                //end the challenge if all options for this question
                if(optiondetailLAS.size() == answeredOptions.size()){
                    noValidChallenge = true;
                }
            }
        }
        return noValidChallenge;
    }



  /**
   * Picks the next answer and statement to deal. If a statement on screen has its answer missing
   * from the drop cards, that answer is dealt, together with a random unshown statement whose
   * answer is on screen (case 1). Otherwise a random unshown statement is chosen, with an answer
   * not yet on screen dealt beside it (case 2). Both lists of on-screen items are updated. The
   * result is [answer, statement], with the statement null when none fits.
   */
  private String[] getRandomAnswerAndStatement(){

        //get an answer from present options ensuring that it has an option which is not yet seen
        //pick a random option corresponding to that answer
            Map<String,  ArrayList<String>> answerOptions = new HashMap<>();
            ArrayList<String> answers = new ArrayList<>();
            ArrayList<String> notSeenOptions = new ArrayList<>();
            // A copy of the on-screen answers; items whose statement is still shown are taken out
            // of it.
            ArrayList<String> tempPresentAnswersList = (ArrayList<String>) presentAnswersVisible.clone();
            // Sorts the statements on screen: those whose answer is also on screen are matched,
            // the rest go to notSeenOptions.
            for(String presentOption : presentOptionsVisible){
                String corresAns = getAnswerWithOptionId(getIdWithOption(presentOption));
                if(presentAnswersVisible.contains(corresAns)){
                    tempPresentAnswersList.remove(corresAns);
               } else {
                   notSeenOptions.add(presentOption);
               }
            }

            String option = null;
            String optionCorresAnswer;
              // Case 1: the first statement without its answer gets it dealt now. With answers A
              // and B shown and a statement whose answer is C on screen, C is dealt.
              if (!notSeenOptions.isEmpty()) {
                  /*** need to get one option which is not seen from the present options so we just take the first one which is valid
                  ***/
                  String notSeenOption = notSeenOptions.remove(0);
                  optionCorresAnswer = getAnswerWithOptionId(getIdWithOption(notSeenOption));
                  presentAnswersVisible.add(optionCorresAnswer);
                  // Candidate statements are those not yet shown whose answer is on screen, C
                  // included, grouped by answer.
                  for (OptiondetailLA optionDetail : questiondetailLAMTRR.get(0).getOptiondetailLA()) {
                      //if option is not answered
                      if (!(answeredOptions.contains(optionDetail.getOption()))) {
                          //and it is currently relevant
                          if (presentAnswersVisible.contains(optionDetail.getAnswer())) {
                              ArrayList<String> validOptions = answerOptions.get(optionDetail.getAnswer());
                              if (validOptions == null) {
                                  validOptions = new ArrayList();
                              }
                              validOptions.add(optionDetail.getOption());
                              answerOptions.put(optionDetail.getAnswer(), validOptions);
                              if (!answers.contains(optionDetail.getAnswer())) {
                                  answers.add(optionDetail.getAnswer());
                              }
                          }
                      }
                  }

                  if(! answers.isEmpty()){
                      // A random answer, then a random statement for it, so every answer with
                      // candidates has the same chance.
                      String randomAnswer = (answers.get(commonRandom.nextInt(answers.size())));
                      ArrayList<String> validOptions = answerOptions.get(randomAnswer);
                      if (validOptions != null && !validOptions.isEmpty()) {
                          option = validOptions.get(commonRandom.nextInt(validOptions.size()));
                      }
                      if(option != null) {
                          presentOptionsVisible.add(option);
                      }
                  }
                Log.i(TAG, "case 1 : " +answers.size()+ " : ("+option+"," +optionCorresAnswer+")");

          } else {
            //pick a random answer that still has unanswered options
              //pick a random option
              for (OptiondetailLA optionDetail: questiondetailLAMTRR.get(0).getOptiondetailLA()) {
                  //if option is not answered
                  if(!(answeredOptions.contains(optionDetail.getOption()))) {


                      ArrayList<String> validOptions = answerOptions.get(optionDetail.getAnswer());
                      if (validOptions == null) {
                          validOptions = new ArrayList();
                      }
                      validOptions.add(optionDetail.getOption());
                      answerOptions.put(optionDetail.getAnswer(), validOptions);

                      if (!answers.contains(optionDetail.getAnswer())) {
                          answers.add(optionDetail.getAnswer());
                      }
                  }
              }
              if (answers.size() > 0) {
                  optionCorresAnswer = answers.get(commonRandom.nextInt(answers.size()));
              } else {
                  optionCorresAnswer = null;
              }
              ArrayList<String> validOptions = answerOptions.get(optionCorresAnswer);
              if(validOptions != null && !validOptions.isEmpty()) {
                  option = validOptions.get(commonRandom.nextInt(validOptions.size()));
              }
              // If the picked statement's answer is already on screen, a different answer not on
              // screen is dealt instead. With A and B shown and unshown statements for B and C,
              // picking B's statement deals C.
              if(presentAnswersVisible.contains(optionCorresAnswer)){
                  //the answer is already shown, pick one which is not on screen
                  String answer = null;
                  Iterator<String> iter = answers.iterator();
                  while(iter.hasNext()) {
                      String ans=iter.next();
                      if (presentAnswersVisible.contains(ans)) {
                          iter.remove();
                      }
                  }
                  if(answers.size() > 0){
                      answer = answers.get(commonRandom.nextInt(answers.size()));
                  }
                  optionCorresAnswer = answer;
              }
              // The chosen answer and statement are marked as on screen right away, so the next
              // deal sees them.
              if(optionCorresAnswer != null){
                  presentAnswersVisible.add(optionCorresAnswer);

              }
              if(option != null){
                  presentOptionsVisible.add(option);
              }
              Log.i(TAG, "case 2 :" +answers.size()+ " : ("+option+"," +optionCorresAnswer+")");
          }
          // When no answer was found, getRandomAnswer deals any answer not yet on screen.
          if(optionCorresAnswer == null){
              optionCorresAnswer = getRandomAnswer();
              presentAnswersVisible.add(optionCorresAnswer);
          }
          return new String[]{optionCorresAnswer, option};

    }

    /**
     * Returns a random answer text that is not on any drop card. At least one such answer must
     * exist, since an empty list makes nextInt throw.
     */
    private String getRandomAnswer() {
        List<String> answerOptions = new ArrayList<>();
        for (String answer : allAnswersType) {
            if (!presentAnswersVisible.contains(answer)) {
                answerOptions.add(answer);
            }
        }

        return answerOptions.get(commonRandom.nextInt(answerOptions.size())) != null ? answerOptions.get(commonRandom.nextInt(answerOptions.size())) : null;
    }

    /**
     * Returns the first drag card whose tag equals the given question ID, or null.
     */
    private View getDraggedViewWithTag(String tag) {
        if (dragCard1 != null && dragCard1.getTag() != null && dragCard1.getTag().equals(tag)) {
            return dragCard1;
        } else if (dragCard2 != null && dragCard2.getTag() != null && dragCard2.getTag().equals(tag)) {
            return dragCard2;
        } else if (dragCard3 != null && dragCard3.getTag() != null && dragCard3.getTag().equals(tag)) {
            return dragCard3;
        } else {
            return null;
        }
    }

    /**
     * Returns the first drop card whose tag equals the given answer text, or null.
     */
    private View getDroppedOnViewWithTag(String tag) {

        if (dropCard1 != null && dropCard1.getTag() != null && dropCard1.getTag().equals(tag)) {
            return dropCard1;
        } else if (dropCard2 != null && dropCard2.getTag() != null && dropCard2.getTag().equals(tag)) {
            return dropCard2;
        } else if (dropCard3 != null && dropCard3.getTag() != null && dropCard3.getTag().equals(tag)) {
            return dropCard3;
        } else {
            return null;
        }
    }

    /**
     * Returns the answer of the first option with the given question ID, or an empty string when
     * none matches.
     */
    private String getAnswerWithOptionId(String option_id) {
        for (OptiondetailLA questiondetail : questiondetailLAMTRR.get(0).getOptiondetailLA()) {
            if (questiondetail.getQuestionid().equals(option_id)) {
                return questiondetail.getAnswer();
            }
        }
        return "";
    }

    /**
     * Returns the statement of the first option with the given question ID, or an empty string
     * when none matches.
     */
    private String getOptionWithId(String option_id) {
        for (OptiondetailLA questiondetail : questiondetailLAMTRR.get(0).getOptiondetailLA()) {
            if (questiondetail.getQuestionid().equals(option_id)) {
                return questiondetail.getOption();
            }
        }
        return "";
    }

    /**
     * Returns a random statement that has not been shown and whose answer is on a drop card, or
     * null when there is none. setCardsData relies on this so that every dealt statement can be
     * matched.
     */
    private String getRandomOption() {
        List<OptiondetailLA> optiondetailList = new ArrayList<>();
        List<OptiondetailLA> list = questiondetailLAMTRR.get(0).getOptiondetailLA();
        for (OptiondetailLA optiondetail : list) {
            if (!answeredOptions.contains(optiondetail.getOption())) {
                optiondetailList.add(optiondetail);
            }
        }
        // The second pass removes candidates whose answer is not on screen. With answers A and B
        // shown, a statement whose answer is C is dropped.
        for (Iterator<OptiondetailLA> iterator = optiondetailList.iterator();
             iterator.hasNext(); ) {
            OptiondetailLA optiondetail = iterator.next();
            if (!presentAnswersVisible.contains(optiondetail.getAnswer())) {
                iterator.remove();
            }
        }
        return optiondetailList.size() > 0 ? optiondetailList.get(commonRandom.nextInt(optiondetailList.size())).getOption() : null;
    }

    /**
     * Builds the MTRR-II dial game. The four options of question 0 are shuffled in place, their
     * answers go around the dial and the last option's statement goes in the centre. Turning the
     * knob to a slot and letting go checks it. After four answers a second question, if present,
     * replaces the first, and the card closes after four or eight answers.
     */
    private View inflateCarouselForMTRRII(ClustercontentLA clustercontentLA) {
        LearningAidDataHelper learningAidDataHelper = LearningAidDataHelper.getInstance();
        learningAidDataHelper.initQuestions();

        mtrr2Time = System.currentTimeMillis();
        answerTime = System.currentTimeMillis();
        // Counters and the answered list are reset so a replayed card starts from question 0.
        numberOfMTRR2questions = 0;
        currentMtrr2Index = 0;
        answeredMtrr2List.clear();
        currentClusterContentLA = clustercontentLA;
        List<ContextdetailLA> contextList = clustercontentLA.getContextdetailLA();
        mtrr2questionList = contextList.get(0).getQuestiondetailLA();
        numberOfMTRR2questions = mtrr2questionList.size();
        Log.d(TAG, " number of question : " + numberOfMTRR2questions);
        // The first question is shown; setNextCenterOption switches to index 1 later.
        currentMTRR2QuestiondetailILA = mtrr2questionList.get(0);

        View view = getLayoutInflater().inflate(R.layout.learning_aid_mtrr2, null);
        mtrr2ParentRlt = view.findViewById(R.id.ila_mtrr2_parent_rlt);
        indicator1Iv = view.findViewById(R.id.indicator_1_iv);
        indicator2Iv = view.findViewById(R.id.indicator_2_iv);
        indicator3Iv = view.findViewById(R.id.indicator_3_iv);
        indicator4Iv = view.findViewById(R.id.indicator_4_iv);
        option1Tv = view.findViewById(R.id.option_1_tv);
        // Auto-size between 9 and 14, in steps of 1, in dip units (unit 1).
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option1Tv,
                9, 14, 1,
                1);
        option2Tv = view.findViewById(R.id.option_2_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option2Tv,
                9, 14, 1,
                1);
        option3Tv = view.findViewById(R.id.option_3_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option3Tv,
                9, 14, 1,
                1);
        option4Tv = view.findViewById(R.id.option_4_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(option4Tv,
                9, 14, 1,
                1);
        questionStatementTv = view.findViewById(R.id.question_statement_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionStatementTv,
                9, 18, 1,
                1);
        centerOptionTv = view.findViewById(R.id.drag_option_tv);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(centerOptionTv,
                7, 12, 1,
                1);


        rotatorDialIv = view.findViewById(R.id.rotator_dial_iv);
        rotatorDialFeedbackIv = view.findViewById(R.id.rotator_dial_feedback_iv);
        // The feedback dial stays hidden until the first answer.
        rotatorDialFeedbackIv.setVisibility(View.INVISIBLE);
        option1Tv.setGravity(Gravity.CENTER_HORIZONTAL);
        option2Tv.setGravity(Gravity.CENTER);
        option3Tv.setGravity(Gravity.CENTER_HORIZONTAL);
        option4Tv.setGravity(Gravity.CENTER);

        if (currentMTRR2QuestiondetailILA.getQuestion() != null) {
            questionStatementTv.setText(currentMTRR2QuestiondetailILA.getQuestion());
        }
        if (currentMTRR2QuestiondetailILA.getOptiondetailLA() != null) {
            currentMTRR2OptiondetailILA = currentMTRR2QuestiondetailILA.getOptiondetailLA();
            // Shuffling moves the answers to different slots on each play.
            Collections.shuffle(currentMTRR2OptiondetailILA);
        }
        // The first four options are placed, so the question needs at least four.
        option1Tv.setText(currentMTRR2OptiondetailILA.get(0).getAnswer());
        option2Tv.setText(currentMTRR2OptiondetailILA.get(1).getAnswer());
        option3Tv.setText(currentMTRR2OptiondetailILA.get(2).getAnswer());
        option4Tv.setText(currentMTRR2OptiondetailILA.get(3).getAnswer());

        // The centre starts with the statement of the option at index 3, whose answer is on the
        // dial in slot 4.
        centerOptionTv.setText(currentMTRR2OptiondetailILA.get(3).getOption());

        seekBarView = view.findViewById(R.id.seek_bar_sbv);
        // Starting at 15 puts the knob between slots, so nothing is highlighted or checked before
        // the first turn.
        seekBarView.setProgress(15);
        seekBarView.setOnSeekBarViewChangeListener(onSeekBarViewChangeListener);

        // The hint overlay stays until tapped.
        view.findViewById(R.id.hint_overlay).setOnClickListener(v -> {
            view.findViewById(R.id.hint_overlay).setVisibility(View.INVISIBLE);
        });
        return view;
    }

    /**
     * Picks the next centre statement and ends the question when it is done. After a shuffle, each
     * unanswered statement is written to the centre in turn, so the last unanswered one stays.
     * Meeting an answered statement checks for completion: with four answered and more than one
     * question, the second question loads after 2000 ms; with four answered and one question, or
     * eight answered, the card closes after 2000 ms.
     */
    private void setNextCenterOption() {
        Collections.shuffle(currentMTRR2OptiondetailILA);
        for (OptiondetailLA optiondetailLA : currentMTRR2OptiondetailILA) {
            if (!answeredMtrr2List.contains(optiondetailLA.getOption())) {
                centerOptionTv.setText(optiondetailLA.getOption());
            } else {
                if (answeredMtrr2List.size() == 4) {
                    // Several answered statements can post this switch, but currentMtrr2Index < 1
                    // lets only the first one load question 1.
                    if (numberOfMTRR2questions > 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentMtrr2Index < 1) {
                                    currentMtrr2Index = 1;
                                    currentMTRR2QuestiondetailILA = mtrr2questionList.get(currentMtrr2Index);
                                    if (currentMTRR2QuestiondetailILA.getQuestion() != null) {
                                        questionStatementTv.setText(currentMTRR2QuestiondetailILA.getQuestion());
                                    }
                                    if (currentMTRR2QuestiondetailILA.getOptiondetailLA() != null) {
                                        currentMTRR2OptiondetailILA = currentMTRR2QuestiondetailILA.getOptiondetailLA();
                                        Collections.shuffle(currentMTRR2OptiondetailILA);
                                    }
                                    // The new question's answers replace the four labels, and the
                                    // centre takes its fourth statement.
                                    option1Tv.setText(currentMTRR2OptiondetailILA.get(0).getAnswer());
                                    option2Tv.setText(currentMTRR2OptiondetailILA.get(1).getAnswer());
                                    option3Tv.setText(currentMTRR2OptiondetailILA.get(2).getAnswer());
                                    option4Tv.setText(currentMTRR2OptiondetailILA.get(3).getAnswer());

                                    centerOptionTv.setText(currentMTRR2OptiondetailILA.get(3).getOption());
                                }
                            }
                        }, 2000);
                    } else {
                        // A single-question card closes after its four answers, and the method
                        // returns.
                        Log.d(TAG, "Tor game complete");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reverseAnimationAndDisappear(carouselView, currentClusterContentLA, false);
                            }
                        }, 2000);
                        return;
                    }
                } else if (answeredMtrr2List.size() == 8) {
                    Log.d(TAG, "Tor game complete");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reverseAnimationAndDisappear(carouselView, currentClusterContentLA, false);
                        }
                    }, 2000);
                    return;
                }
            }
        }
    }

    /**
     * Records an MTRR-II answer for the chosen slot. The centre statement is added to the answered
     * list, its question ID is found, and the answer is recorded with seconds since the last one.
     * A correct answer adds the statement text to laScores once; a wrong one vibrates. The knob,
     * dot and label turn green or red. After 1000 ms the next statement is picked and feedback
     * shows for 2000 ms before the dial is reset.
     */
    private void handleMtrr2Ans(int ans, boolean isCorrect) {
        // The list counts answers for setNextCenterOption and for the pass rule, whichever way the
        // answer went.
        answeredMtrr2List.add(centerOptionTv.getText().toString());
        timeSpent2 = (System.currentTimeMillis() - answerTime) / 1000;
        String qId = "NA";
        // "NA" is recorded when no option's statement equals the centre text.
        for (OptiondetailLA optiondetailLA : currentMTRR2OptiondetailILA) {
            if (centerOptionTv.getText() != null && centerOptionTv.getText().toString().equalsIgnoreCase(optiondetailLA.getOption())) {
                qId = optiondetailLA.getQuestionid();
            }
        }
        if (isCorrect) {
            long timespent = (System.currentTimeMillis() - mtrr2Time) / 1000;
            JsonObject questionJo = new JsonObject();
            questionJo.addProperty("question_id", qId);
            questionJo.addProperty("answer", 1);
            questionJo.addProperty("timespent", timespent);
            LearningAidDataHelper.getInstance().addQuestion(questionJo);
            mtrr2Time = System.currentTimeMillis();
            // The raw statement text is the score key, added once.
            if (centerOptionTv.getText() != null && !laScores.contains(centerOptionTv.getText().toString())) {
                laScores.add(centerOptionTv.getText().toString());
            }
        } else {
            long timespent = (System.currentTimeMillis() - mtrr2Time) / 1000;
            JsonObject questionJo = new JsonObject();
            questionJo.addProperty("question_id", qId);
            questionJo.addProperty("answer", 0);
            questionJo.addProperty("timespent", timespent);
            LearningAidDataHelper.getInstance().addQuestion(questionJo);
            mtrr2Time = System.currentTimeMillis();
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(200);
        }
        // The knob takes the result colour at once, until the dial is reset.
        if (isCorrect) {
            seekBarView.setmThumb(ContextCompat.getDrawable(this, R.drawable.circle_green_mtrr2_ila));
        } else {
            seekBarView.setmThumb(ContextCompat.getDrawable(this, R.drawable.circle_red_mtrr2_ila));
        }
        // The chosen slot's dot shows the result and its label turns white.
        switch (ans) {
            case 1:
                if (isCorrect) {
                    indicator1Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_green_mtrr2_ila));
                    option1Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    indicator1Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_red_mtrr2_ila));
                    option1Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                break;
            case 2:
                if (isCorrect) {
                    indicator2Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_green_mtrr2_ila));
                    option2Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    indicator2Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_red_mtrr2_ila));
                    option2Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                break;
            case 3:
                if (isCorrect) {
                    indicator3Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_green_mtrr2_ila));
                    option3Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    indicator3Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_red_mtrr2_ila));
                    option3Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                break;
            case 4:
                if (isCorrect) {
                    indicator4Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_green_mtrr2_ila));
                    option4Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    indicator4Iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_red_mtrr2_ila));
                    option4Tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                break;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The next statement is set while the centre is about to hide, so it appears with
                // the pop-in animation.
                setNextCenterOption();
                if (isCorrect) {
                    rotatorDialFeedbackIv.setImageResource(R.drawable.tor_dial_correct);
                } else {
                    rotatorDialFeedbackIv.setImageResource(R.drawable.tor_dial_wrong);
                }
                fadeOutAnim.setDuration(1000);
                fadeInAnim.setDuration(1000);
                rotatorDialIv.setVisibility(View.INVISIBLE);
                rotatorDialFeedbackIv.setVisibility(View.VISIBLE);
                rotatorDialFeedbackIv.startAnimation(fadeInAnim);
                centerOptionTv.setVisibility(View.INVISIBLE);
                seekBarView.setVisibility(View.INVISIBLE);
                int colorFrom = ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_mtrr2_tor_main);
                // The background fades from the dial colour to green or red over 500 ms.
                int colorTo = isCorrect ? ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_correct_text_color) : ContextCompat.getColor(LearningAidV3Activity.this, R.color.ila_wrong_text_color);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(500);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        mtrr2ParentRlt.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });
                colorAnimation.start();

                // After 2000 ms of feedback the dial, centre and knob come back, all dots turn
                // white, the knob is re-enabled at 10 (between slots), the background colour
                // reverses, and the answer clock restarts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotatorDialFeedbackIv.setVisibility(View.INVISIBLE);
                        rotatorDialIv.setVisibility(View.VISIBLE);
                        rotatorDialIv.startAnimation(fadeInAnim);
                        centerOptionTv.setVisibility(View.VISIBLE);
                        centerOptionTv.startAnimation(popInAnim);
                        seekBarView.setmThumb(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_knob_tor));
                        seekBarView.setVisibility(View.VISIBLE);
                        seekBarView.setEnabled(true);
                        seekBarView.setProgress(10);
                        option1Tv.startAnimation(popInAnim);
                        option2Tv.startAnimation(popInAnim);
                        option3Tv.startAnimation(popInAnim);
                        option4Tv.startAnimation(popInAnim);

                        indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                        indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                        indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                        indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));

                        colorAnimation.cancel();
                        colorAnimation.reverse();
                        answerTime = System.currentTimeMillis();
                    }
                }, 2000);
            }
        }, 1000);

    }

    /**
     * Checks the slot the knob was released on. The option whose statement matches the centre
     * text, ignoring case, is found, and the answer is correct when the label on that slot equals
     * the option's answer, ignoring case. If the centre reads a statement whose answer is shown on
     * slot 2, releasing on slot 2 is correct and any other slot is wrong.
     */
    private void checkMTRR2answer(int optiontoCheck) {
        Log.d(TAG, " dropped pointer pos " + optiontoCheck);
        switch (optiontoCheck) {

            case 1:
                // Options not matching the centre are skipped, so one matching option gives one
                // call to handleMtrr2Ans.
                for (OptiondetailLA optiondetailILA : currentMTRR2OptiondetailILA) {
                    if (centerOptionTv.getText() != null && centerOptionTv.getText().toString().equalsIgnoreCase(optiondetailILA.getOption())) {
                        if (optiondetailILA.getAnswer() != null && option1Tv.getText() != null && option1Tv.getText().toString().equalsIgnoreCase(optiondetailILA.getAnswer())) {
                            Log.d(TAG, "This is the correct answer");
                            handleMtrr2Ans(optiontoCheck, true);
                        } else {
                            Log.d(TAG, "This is the wrong answer");
                            handleMtrr2Ans(optiontoCheck, false);
                        }
                    }
                }
                break;
            case 2:
                for (OptiondetailLA optiondetailILA : currentMTRR2OptiondetailILA) {
                    if (centerOptionTv.getText() != null && centerOptionTv.getText().toString().equalsIgnoreCase(optiondetailILA.getOption())) {
                        if (optiondetailILA.getAnswer() != null && option2Tv.getText() != null && option2Tv.getText().toString().equalsIgnoreCase(optiondetailILA.getAnswer())) {
                            Log.d(TAG, "This is the correct answer");
                            handleMtrr2Ans(optiontoCheck, true);
                        } else {
                            Log.d(TAG, "This is the wrong answer");
                            handleMtrr2Ans(optiontoCheck, false);
                        }
                    }
                }
                break;
            case 3:
                for (OptiondetailLA optiondetailILA : currentMTRR2OptiondetailILA) {
                    if (centerOptionTv.getText() != null && centerOptionTv.getText().toString().equalsIgnoreCase(optiondetailILA.getOption())) {
                        if (optiondetailILA.getAnswer() != null && option3Tv.getText() != null && option3Tv.getText().toString().equalsIgnoreCase(optiondetailILA.getAnswer())) {
                            Log.d(TAG, "This is the correct answer");
                            handleMtrr2Ans(optiontoCheck, true);
                        } else {
                            Log.d(TAG, "This is the wrong answer");
                            handleMtrr2Ans(optiontoCheck, false);
                        }
                    }
                }
                break;
            case 4:
                for (OptiondetailLA optiondetailILA : currentMTRR2OptiondetailILA) {
                    if (centerOptionTv.getText() != null && centerOptionTv.getText().toString().equalsIgnoreCase(optiondetailILA.getOption())) {
                        if (optiondetailILA.getAnswer() != null && option4Tv.getText() != null && option4Tv.getText().toString().equalsIgnoreCase(optiondetailILA.getAnswer())) {
                            Log.d(TAG, "This is the correct answer");
                            handleMtrr2Ans(optiontoCheck, true);
                        } else {
                            Log.d(TAG, "This is the wrong answer");
                            handleMtrr2Ans(optiontoCheck, false);
                        }
                    }
                }
                break;
        }
    }


    /**
     * Highlights the slot nearest the knob. Progress 96 to 100 and 0 to 4 mean slot 1, 21 to 29
     * slot 2, 46 to 54 slot 3, and 71 to 79 slot 4, the same bands onStopTrackingTouch accepts.
     * The near slot's dot turns yellow and its label yellow, the others white; any other value
     * resets all four to white.
     */
    private void rotatorState(int progress) {

        switch (progress) {

            case 100:
            case 0:
            case 96:
            case 97:
            case 98:
            case 99:
            case 1:
            case 2:
            case 3:
            case 4:
                Log.d(TAG, "near option 1");
                indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_yellow));

                indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));

                option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.ila_mtrr2_tor_yellow));
                option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option3Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option4Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option1Tv.requestLayout();

                break;

            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                Log.d(TAG, "near option 2");

                indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_yellow));
                indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));

                option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.ila_mtrr2_tor_yellow));
                option3Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option4Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option2Tv.requestLayout();

                break;
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
                Log.d(TAG, "near option 3");

                indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_yellow));
                indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));

                option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option3Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.ila_mtrr2_tor_yellow));
                option4Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option3Tv.requestLayout();

                break;
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
                Log.d(TAG, "near option 4");

                indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_yellow));

                option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option3Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option4Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.ila_mtrr2_tor_yellow));
                option4Tv.requestLayout();

                break;
            default:
                indicator1Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator2Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator3Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));
                indicator4Iv.setImageDrawable(ContextCompat.getDrawable(LearningAidV3Activity.this, R.drawable.circle_white));

                option1Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option2Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option3Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));
                option4Tv.setTextColor(ContextCompat.getColor(LearningAidV3Activity.this,R.color.white));

                break;

        }
    }

    /**
     * For managing views and carousel
     */
    private ViewListener getCarouselViewListener(final ClustercontentLA clustercontentLA, final String contextScreen) {
        // Builds the carousel pages for a card. With no context page, page 0 is the game; with a
        // context page, page 0 comes from templateEngine and page 1 is the game. Types are matched
        // exactly after trimming. MTB and unknown types give a null view.
        return new ViewListener() {
            @Override
            public View setViewForPosition(int position) {
                View customView = null;
                if (position == 0) {

                    if (contextScreen.equalsIgnoreCase("0")) {

                        switch (clustercontentLA.getChallengetype().trim()) {
                            case "MTB":
                                Log.d("ILAOUT", " Starting ILA game : MTB");
                                break;
                            case "MCQ":
                                Log.d("ILAOUT", " Starting ILA game : MCQ");
                                customView = inflateCarouselForMCQChallenge(false, clustercontentLA);
                                break;
                            case "FITB-II":
                                Log.d("ILAOUT", " Starting ILA game : FITB-II");
                                customView = inflateCarouselForFITBII(clustercontentLA);
                                break;
                            case "MTRR":
                                Log.d("ILAOUT", " Starting ILA game : MTRR");
                                customView = inflateCarouselForMTRRChallenge(clustercontentLA);
                                break;
                            case "TF-II":
                                Log.d("ILAOUT", " Starting ILA game : TF-II");
                                customView = inflateCarouselForTF2(clustercontentLA);
                                break;
                            case "MTRR-II":
                                Log.d("ILAOUT", " Starting ILA game : MTRR-II");
                                customView = inflateCarouselForMTRRII(clustercontentLA);
                                break;
                            default:
                                break;
                        }
                    } else if (contextScreen.equalsIgnoreCase("1")) {
                        // Context value "1" puts the template page first and the game on page 1.
                        customView = templateEngine(clustercontentLA);
                        Log.d(TAG, "Context available");
                    }
                }
                if (position == 1) {
                    switch (clustercontentLA.getChallengetype().trim()) {
                        case "MTB":
                            Log.d("ILAOUT", " Starting ILA game : MTB");
                            break;
                        case "MCQ":
                            Log.d("ILAOUT", " Starting ILA game : MCQ");
                            // With a context page the MCQ game also hides the page dots as it
                            // appears.
                            customView = inflateCarouselForMCQChallenge(false, clustercontentLA);
                            carouselView.setIndicatorInvisible();
                            break;
                        case "FITB-II":
                            Log.d("ILAOUT", " Starting ILA game : FITB-II");
                            customView = inflateCarouselForFITBII(clustercontentLA);
                            break;
                        case "MTRR":
                            Log.d("ILAOUT", " Starting ILA game : MTRR");
                            customView = inflateCarouselForMTRRChallenge(clustercontentLA);
                            break;
                        case "TF-II":
                            Log.d("ILAOUT", " Starting ILA game : TF-II");
                            customView = inflateCarouselForTF2(clustercontentLA);
                            break;
                        case "MTRR-II":
                            Log.d("ILAOUT", " Starting ILA game : MTRR-II");
                            customView = inflateCarouselForMTRRII(clustercontentLA);
                            break;
                        default:
                            break;
                    }
                }
                return customView;
            }
        };
    }


    /**
     * Reverse circular animation -->> To Close the card
     */
    private void reverseAnimationAndDisappear(final View setInView, final ClustercontentLA clustercontentLA, final boolean backButtonNavigation) {

        // Closes the carousel with a reverse reveal to the saved point. When it ends, unless back
        // was used, the card's game decides whether the top card swipes up. MCQ, MTRR and TF-II
        // pass when every answer was correct; FITB-II passes unless it is mandatory and unscored;
        // MTRR-II follows its answer count. Failed mandatory cards stay with a toast. The carousel
        // is then hidden and back works normally again.
        Animator anim = ViewAnimationUtils.createCircularReveal(setInView, x, y, carouselView.getHeight(), 0, 2);

        // Same duration as the opening reveal, with a fast-out-slow-in curve.
        anim.setDuration(REVEAL_CAROUSEL_DURATION);

        anim.setInterpolator(new FastOutSlowInInterpolator());

        anim.start();
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.e(TAG, "close animation started");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Back navigation only closes the carousel, so a card left by back is never swiped
                // up.
                if (!backButtonNavigation) {
                    switch (clustercontentLA.getChallengetype()) {
                        case "MCQ":
                            // MCQ is treated as passed when every question was answered correctly;
                            // any other count falls to the mandatory check below.
                            if (correctMCQCount == totalMcqQues) {
                                laV3SwipeStack.swipeTopViewToUp(CARD_AUTO_SWIPE_DURATION);
                            } else {
                                Log.e("swipe from tfii", "swipe from MCQ");
                                if (clustercontentLA.getMandatory()) {
                                    Toast.makeText(LearningAidV3Activity.this, "Please complete this exercise to proceed.", Toast.LENGTH_SHORT).show();
                                } else
                                    laV3SwipeStack.swipeTopViewToUp(CARD_AUTO_SWIPE_DURATION);//swipe up default to next card.
                            }
                            break;
                        case "MTRR":
                            // totalMTRRcount is the number of statements, so five statements need
                            // five correct drops. Fewer keep a mandatory card and swipe an
                            // optional one.
                            if (correctMTRRCount == totalMTRRcount) {
                                laV3SwipeStack.swipeTopViewToUp(CARD_AUTO_SWIPE_DURATION);
                            } else {
                                Log.e("swipe from tfii", "swipe from MTRR");
                                if (clustercontentLA.getMandatory()) {
                                    Toast.makeText(LearningAidV3Activity.this, "Please complete this exercise to proceed.", Toast.LENGTH_SHORT).show();
                                } else
                                    laV3SwipeStack.swipeTopViewToUp(CARD_AUTO_SWIPE_DURATION);
                            }
                            break;
                        case "FITB-II":
                            // Only a mandatory FITB-II question without its score key blocks the
                            // swipe. A wrong answer on an optional card still advances.
                            if (isFitbMandatory && !laScores.contains("FITB2_" + fitb2QuestionDetailIla.getQuestionID())) {
                                Toast.makeText(LearningAidV3Activity.this, "Please complete this exercise to proceed.", Toast.LENGTH_SHORT).show();
                            } else
                                laV3SwipeStack.swipeTopViewToUp(CARD_AUTO_SWIPE_DURATION);
                            break;
                        case "TF-II":
                            // Every TF-II question must be answered correctly to pass: three
                            // questions with two correct keep a mandatory card and swipe up an
                            // optional one.
                            if (tf2QuestionsList.size() == correctTF2count) {
                                laV3SwipeStack.swipeTopViewToUp(CARD_AUTO_SWIPE_DURATION);
                            } else {
                                Log.e("swipe from tfii", "swipe from tfII");
                                if (clustercontentLA.getMandatory()) {
                                    Toast.makeText(LearningAidV3Activity.this, "Please complete this exercise to proceed.", Toast.LENGTH_SHORT).show();
                                } else
                                    laV3SwipeStack.swipeTopViewToUp(CARD_AUTO_SWIPE_DURATION);
                            }
                            break;
                        case "MTRR-II":
                            Log.e("swipe from tfii", "swipe from mtrii");
                            // MTRR-II counts as complete when four answers per played question (at
                            // most two) are recorded in answeredMtrr2List; with fewer a mandatory
                            // card stays and shows the toast.
                            if (answeredMtrr2List.size() == 4 * Math.min(numberOfMTRR2questions, 2)) {
                                laV3SwipeStack.swipeTopViewToUp(CARD_AUTO_SWIPE_DURATION);
                            } else {
                                Log.e("swipe from tfii", "swipe from mtrii");
                                if (clustercontentLA.getMandatory()) {
                                    Toast.makeText(LearningAidV3Activity.this, "Please complete this exercise to proceed.", Toast.LENGTH_SHORT).show();

                                } else
                                    laV3SwipeStack.swipeTopViewToUp(CARD_AUTO_SWIPE_DURATION);
                            }
                            break;
                    }
                }
                // Cleared for every outcome, so back and up go back to leaving the screen.
                isLearnerOutCard = false;
                carouselView.setVisibility(View.INVISIBLE);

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
     * Locks or unlocks manual swiping according to the flag of the card after currentcardposition.
     * For the last card nothing changes, and positions past the list are ignored. With flags ["0",
     * "0", "1", "1"], a call with position 1 reads entry 2, "1", and locks swiping; a call with -1
     * reads entry 0.
     */
    private void checkRestrictSwipe(int currentcardposition) {
        int journeyCardPostion = currentcardposition + 1;
        Log.d(TAG, " Postition in act : " + (journeyCardPostion));
        Log.d(TAG, enableCardList.size() + " this is the size");

        /* check if swipe is lastposition+1 */
        if (journeyCardPostion == enableCardList.size()) {
            return;
        } else if (journeyCardPostion < enableCardList.size()) {
            // A "1" marks a game or out card that has not been completed. A "0" marks a plain
            // card, a pre card, or one already swiped.
            if (enableCardList.get(journeyCardPostion).equalsIgnoreCase("1")) {
                laV3SwipeStack.getLaV3SwipeHelper().setRestrictSwipe(true);
                Log.d(TAG, "Swipe restrict + Yes");
            } else if (enableCardList.get(journeyCardPostion).equalsIgnoreCase("0")) {
                laV3SwipeStack.getLaV3SwipeHelper().setRestrictSwipe(false);
                Log.d(TAG, "Swipe restrict + No");
            }
        }
    }

    /**
     * Moves the progress bar from its current value to swipecount * 100 over one second with a
     * slowing curve. The end value is set again when the animation finishes, so the bar lands
     * exactly on it. On a 5-card deck, three swipes show 300 of 500.
     */
    private void animateProgress(final ProgressBar mProgressBar, final int swipecount) {
        ObjectAnimator animation = ObjectAnimator.ofInt(mProgressBar, "progress", mProgressBar.getProgress(), swipecount * 100);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());

        animation.start();
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressBar.setProgress(swipecount * 100);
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
     * Switch between templates for contexts
     */
    private View templateEngine(ClustercontentLA la){
        // Builds a context page from a card's first context. The master layout holds every
        // template; the one named by the template ID ("1" to "9") is made visible and filled. The
        // root background follows the challenge type, the start button is hidden, and some
        // templates reorder their children by the sub template code.
        View view = getLayoutInflater().inflate(R.layout.learning_aid_context_master, null);
        view.setVisibility(View.VISIBLE);
        RelativeLayout root_rlt = view.findViewById(R.id.card_root_rlt);
        Button start_btn = view.findViewById(R.id.start_game_btn);
        ContextdetailLA cl = la.getContextdetailLA().get(0);
        String template_id = cl.getLaTemplateid();
        String img_uri = cl.getImageicon();
        Log.e("templateId",String.valueOf(template_id));
        Log.e("image url",String.valueOf(img_uri));
        String subtemplate_id = cl.getLaSubtemplate();
        String fullScreen = cl.getFullscreen();
        String challengeType = la.getChallengetype();
        // The background colour follows the trimmed challenge type, and unknown types fall back to
        // the MCQ colour.
        if(challengeType!=null) {
            switch (challengeType.trim()) {
                case "MCQ":
                    root_rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.ila_mcq_background));

                    break;
                case "MTRR":
                    root_rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.ila_mtrr_background));

                    break;
                case "TF-II":
                    root_rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.ila_tf2_background_color));

                    break;
                case "MTRR-II":
                    root_rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.ila_mtrr2_tor_main));
                    break;
                default:
                    root_rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.ila_mcq_background));
                    break;
            }
        }
        // The start button is never shown here; the game is reached by moving to the next carousel
        // page.
        start_btn.setVisibility(View.GONE);
        switch (template_id){
            case "1":

                LinearLayout template_1_root_layoun = root_rlt.findViewById(R.id.template_id_1_root);
                template_1_root_layoun.setVisibility(View.VISIBLE);
                RelativeLayout template_1_image_container = template_1_root_layoun.findViewById(R.id.template_id_1_imagecontainer);
                TextView templlate_1_title = template_1_root_layoun.findViewById(R.id.template_id_1_title);
                TextView template_1_body_text_view = template_1_root_layoun.findViewById(R.id.template_id_1_body_text);
                View[] views = new View[3];
                for(int i=0;i<=2;i++){
                    views[i] = template_1_root_layoun.getChildAt(i);
                }
                template_1_root_layoun.removeAllViews();
                Log.d(TAG," "+"Template id: "+template_id+" Sub template id "+subtemplate_id);

                switch(subtemplate_id.trim()){
                    case "TIB":
                        template_1_root_layoun.addView(views[1]);
                        template_1_root_layoun.addView(views[0]);
                        template_1_root_layoun.addView(views[2]);
                        Log.d(TAG,"case 3");
                        break;
                    case "TBI":
                        template_1_root_layoun.addView(views[1]);
                        template_1_root_layoun.addView(views[2]);
                        template_1_root_layoun.addView(views[0]);
                        Log.d(TAG,"case 4");
                        break;
                    case "BTI":
                        template_1_root_layoun.addView(views[2]);
                        template_1_root_layoun.addView(views[1]);
                        template_1_root_layoun.addView(views[0]);
                        Log.d(TAG,"case 5");
                        break;
                    case "BIT":
                        template_1_root_layoun.addView(views[2]);
                        template_1_root_layoun.addView(views[0]);
                        template_1_root_layoun.addView(views[1]);
                        Log.d(TAG,"case 6");
                        break;
                    case "ITB":
                        template_1_root_layoun.addView(views[0]);
                        template_1_root_layoun.addView(views[1]);
                        template_1_root_layoun.addView(views[2]);
                        Log.d(TAG,"case 1");
                        break;
                    case "IBT":
                        template_1_root_layoun.addView(views[0]);
                        template_1_root_layoun.addView(views[2]);
                        template_1_root_layoun.addView(views[1]);
                        Log.d(TAG,"case 2");
                        break;
                }
                template_1_root_layoun.invalidate();

                // The image is loaded from its URL. With fullscreen "1" a zoom button opens the
                // image in ZoomImageActivity.
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){

                        Picasso.get().load(cl.getImageicon()).into((ImageView) template_1_image_container.findViewById(R.id.template_id_1_imageview));
                        if(fullScreen!=null&&fullScreen.equalsIgnoreCase("1")){
                            template_1_image_container.findViewById(R.id.zoom_button).setVisibility(View.VISIBLE);
                            template_1_image_container.findViewById(R.id.zoom_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(ZoomImageActivity.getStartIntent(LearningAidV3Activity.this,cl.getImageicon()));
                                }
                            });
                        }


                }
                // A title is set only when present, auto-sized from 10 to 23.
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_1_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_1_title, 10, 23, 1,1);
                    // Any non-empty title colour field turns the title white; the field's value is
                    // not parsed.
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_1_title.setTextColor(Color.parseColor("#ffffff"));}
                    // Title position "center", "left" or "right" sets the gravity; any other value
                    // centres the title.
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_1_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_1_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_1_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_1_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                // Body text is auto-sized from 1 to 23. "left" and "right" also centre it
                // vertically in templates 1 and 2.
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_1_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_1_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim()){
                            case "center":
                                template_1_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_1_body_text_view.setGravity(Gravity.LEFT|Gravity.CENTER);
                                break;
                            case "right":
                                template_1_body_text_view.setGravity(Gravity.RIGHT|Gravity.CENTER);
                                break;
                            default:
                                template_1_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    // A non-empty body colour field turns the body white, as for the title.
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_1_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 2 repeats the template 1 steps on its own views; its zoom button is
            // zoom_button2.
            case "2":
                LinearLayout template_2_root_layoun = root_rlt.findViewById(R.id.template_id_2_root);
                template_2_root_layoun.setVisibility(View.VISIBLE);
                RelativeLayout template_2_image_container = template_2_root_layoun.findViewById(R.id.template_id_2_imagecontainer);
                TextView templlate_2_title = template_2_root_layoun.findViewById(R.id.template_id_2_title);
                TextView template_2_body_text_view = template_2_root_layoun.findViewById(R.id.template_id_2_body_text);
                View[] t2_views = new View[3];
                for(int i=0;i<=2;i++){
                    t2_views[i] = template_2_root_layoun.getChildAt(i);
                }
                template_2_root_layoun.removeAllViews();
                Log.d(TAG," "+"Template id: "+template_id+" Sub template id "+subtemplate_id);
                switch(subtemplate_id.trim()){
                    case "TIB":
                        template_2_root_layoun.addView(t2_views[1]);
                        template_2_root_layoun.addView(t2_views[0]);
                        template_2_root_layoun.addView(t2_views[2]);
                        Log.d(TAG,"case 3");
                        break;
                    case "TBI":
                        template_2_root_layoun.addView(t2_views[1]);
                        template_2_root_layoun.addView(t2_views[2]);
                        template_2_root_layoun.addView(t2_views[0]);
                        Log.d(TAG,"case 4");
                        break;
                    case "BTI":
                        template_2_root_layoun.addView(t2_views[2]);
                        template_2_root_layoun.addView(t2_views[1]);
                        template_2_root_layoun.addView(t2_views[0]);
                        Log.d(TAG,"case 5");
                        break;
                    case "BIT":
                        template_2_root_layoun.addView(t2_views[2]);
                        template_2_root_layoun.addView(t2_views[0]);
                        template_2_root_layoun.addView(t2_views[1]);
                        Log.d(TAG,"case 6");
                        break;
                    case "ITB":
                        template_2_root_layoun.addView(t2_views[0]);
                        template_2_root_layoun.addView(t2_views[1]);
                        template_2_root_layoun.addView(t2_views[2]);
                        Log.d(TAG,"case 1");
                        break;
                    case "IBT":
                        template_2_root_layoun.addView(t2_views[0]);
                        template_2_root_layoun.addView(t2_views[2]);
                        template_2_root_layoun.addView(t2_views[1]);
                        Log.d(TAG,"case 2");
                        break;
                }
                template_2_root_layoun.invalidate();
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){

                    Picasso.get().load(cl.getImageicon()).into((ImageView) template_2_image_container.findViewById(R.id.template_id_2_imageview));
                    if(fullScreen!=null&&fullScreen.equalsIgnoreCase("1")){
                        template_2_image_container.findViewById(R.id.zoom_button2).setVisibility(View.VISIBLE);
                        template_2_image_container.findViewById(R.id.zoom_button2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(ZoomImageActivity.getStartIntent(LearningAidV3Activity.this,cl.getImageicon()));
                            }
                        });
                    }

                }
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_2_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_2_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_2_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_2_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_2_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_2_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_2_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_2_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_2_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim()){
                            case "center":
                                template_2_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_2_body_text_view.setGravity(Gravity.LEFT|Gravity.CENTER);
                                break;
                            case "right":
                                template_2_body_text_view.setGravity(Gravity.RIGHT|Gravity.CENTER);
                                break;
                            default:
                                template_2_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_2_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 3 shows its image as the background and orders only two content children:
            // "TB" keeps 0 then 1, "BT" swaps them.
            case "3":
                RelativeLayout template_3_root = root_rlt.findViewById(R.id.template_id_3_root);
                template_3_root.setVisibility(View.VISIBLE);
                LinearLayout template_3_root_layoun = root_rlt.findViewById(R.id.template_id_3_content);
                TextView templlate_3_title = template_3_root.findViewById(R.id.template_id_3_title);
                TextView template_3_body_text_view = template_3_root.findViewById(R.id.template_id_3_body_text);
                ImageView template_3_background = template_3_root.findViewById(R.id.template_id_3_background);
                View[] t3_views = new View[3];
                for(int i=0;i<=2;i++){
                    t3_views[i] = template_3_root_layoun.getChildAt(i);
                }
                template_3_root_layoun.removeAllViews();
                Log.d(TAG," "+"Template id: "+template_id+" Sub template id "+subtemplate_id);

                switch(subtemplate_id.trim()){
                    case "BT":
                        template_3_root_layoun.addView(t3_views[1]);
                        template_3_root_layoun.addView(t3_views[0]);
                        Log.d(TAG,"case 2");
                        break;
                    case "TB":
                        template_3_root_layoun.addView(t3_views[0]);
                        template_3_root_layoun.addView(t3_views[1]);
                        Log.d(TAG,"case 1");
                        break;
                }
                template_3_root_layoun.invalidate();
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){
                    Picasso.get().load(cl.getImageicon()).into(template_3_background);

                }
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_3_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_3_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_3_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_3_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_3_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_3_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_3_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_3_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_3_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim().trim()){
                            case "center":
                                template_3_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_3_body_text_view.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                template_3_body_text_view.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                template_3_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_3_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 4 holds a video view, a title and a body, ordered by codes where V is child
            // 0, T child 1 and B child 2. "TVB" gives 1, 0, 2.
            case "4":
                Log.d(TAG,"TEMPLATE 4");
                LinearLayout template_4_root_layoun = root_rlt.findViewById(R.id.template_id_4_root);
                template_4_root_layoun.setVisibility(View.VISIBLE);
                RelativeLayout template_4_video_view = template_4_root_layoun.findViewById(R.id.template_id_4_videoview);
                ImageView template_4_thumbnail = template_4_video_view.findViewById(R.id.template_id_4_video_thumb);
                ImageView template_4_play_button = template_4_video_view.findViewById(R.id.template_id_4_play_btn);
                TextView templlate_4_title = template_4_root_layoun.findViewById(R.id.template_id_4_title);
                TextView template_4_body_text_view = template_4_root_layoun.findViewById(R.id.template_id_4_body_text);
                View[] t4_views = new View[3];
                for(int i=0;i<=2;i++){
                    t4_views[i] = template_4_root_layoun.getChildAt(i);
                }
                template_4_root_layoun.removeAllViews();
                Log.d(TAG," "+"Template id: "+template_id+" Sub template id "+subtemplate_id);
                switch(subtemplate_id.trim()){
                    case "TVB":
                        template_4_root_layoun.addView(t4_views[1]);
                        template_4_root_layoun.addView(t4_views[0]);
                        template_4_root_layoun.addView(t4_views[2]);
                        Log.d(TAG,"case 3");
                        break;
                    case "TBV":
                        template_4_root_layoun.addView(t4_views[1]);
                        template_4_root_layoun.addView(t4_views[2]);
                        template_4_root_layoun.addView(t4_views[0]);
                        Log.d(TAG,"case 4");
                        break;
                    case "BTV":
                        template_4_root_layoun.addView(t4_views[2]);
                        template_4_root_layoun.addView(t4_views[1]);
                        template_4_root_layoun.addView(t4_views[0]);
                        Log.d(TAG,"case 5");
                        break;
                    case "BVT":
                        template_4_root_layoun.addView(t4_views[2]);
                        template_4_root_layoun.addView(t4_views[0]);
                        template_4_root_layoun.addView(t4_views[1]);
                        Log.d(TAG,"case 6");
                        break;
                    case "VTB":
                        template_4_root_layoun.addView(t4_views[0]);
                        template_4_root_layoun.addView(t4_views[1]);
                        template_4_root_layoun.addView(t4_views[2]);
                        Log.d(TAG,"case 1");
                        break;
                    case "VBT":
                        template_4_root_layoun.addView(t4_views[0]);
                        template_4_root_layoun.addView(t4_views[2]);
                        template_4_root_layoun.addView(t4_views[1]);
                        Log.d(TAG,"case 2");
                        break;
                }
                template_4_root_layoun.invalidate();

                // The thumbnail comes from the card, or from a bundled drawable when none is
                // given.
                if(!StringCheckHelper.isStringNull(cl.getVideothumb())){
                    Picasso.get().load(cl.getVideothumb()).into(template_4_thumbnail);
                }
                else{

                    Picasso.get().load(R.drawable.asteroid_1).into(template_4_thumbnail);
                }
                if(!StringCheckHelper.isStringNull(cl.getVideopath())){
                    Log.e("contains youbute","you"+cl.getVideopath());
                    // The play button is wired only for paths without "youtube"; it opens
                    // VideoPlayerActivity with the path.
                    if(!cl.getVideopath().contains("youtube")){
                        template_4_play_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(VideoPlayerActivity.getStartIntent(LearningAidV3Activity.this,cl.getVideopath()));
                            }
                        });
                    }

                }
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_4_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_4_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_4_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_4_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_4_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_4_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_4_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_4_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_4_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim()){
                            case "center":
                                template_4_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_4_body_text_view.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                template_4_body_text_view.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                template_4_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_4_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                template_4_root_layoun.invalidate();
                break;
            // Template 5 uses the same ordering codes as template 1, but has no zoom button.
            case "5":
                LinearLayout template_5_root_layoun = root_rlt.findViewById(R.id.template_id_5_root);
                template_5_root_layoun.setVisibility(View.VISIBLE);
                RelativeLayout template_5_image_container = template_5_root_layoun.findViewById(R.id.template_id_5_imagecontainer);
                TextView templlate_5_title = template_5_root_layoun.findViewById(R.id.template_id_5_title);
                TextView template_5_body_text_view = template_5_root_layoun.findViewById(R.id.template_id_5_body_text);
                View[] t5_views = new View[3];
                for(int i=0;i<=2;i++){
                    t5_views[i] = template_5_root_layoun.getChildAt(i);
                }
                template_5_root_layoun.removeAllViews();
                Log.d(TAG," "+"Template id: "+template_id+" Sub template id "+subtemplate_id);
                switch(subtemplate_id.trim()){
                    case "TIB":
                        template_5_root_layoun.addView(t5_views[1]);
                        template_5_root_layoun.addView(t5_views[0]);
                        template_5_root_layoun.addView(t5_views[2]);
                        Log.d(TAG,"case 3");
                        break;
                    case "TBI":
                        template_5_root_layoun.addView(t5_views[1]);
                        template_5_root_layoun.addView(t5_views[2]);
                        template_5_root_layoun.addView(t5_views[0]);
                        Log.d(TAG,"case 4");
                        break;
                    case "BTI":
                        template_5_root_layoun.addView(t5_views[2]);
                        template_5_root_layoun.addView(t5_views[1]);
                        template_5_root_layoun.addView(t5_views[0]);
                        Log.d(TAG,"case 5");
                        break;
                    case "BIT":
                        template_5_root_layoun.addView(t5_views[2]);
                        template_5_root_layoun.addView(t5_views[0]);
                        template_5_root_layoun.addView(t5_views[1]);
                        Log.d(TAG,"case 6");
                        break;
                    case "ITB":
                        template_5_root_layoun.addView(t5_views[0]);
                        template_5_root_layoun.addView(t5_views[1]);
                        template_5_root_layoun.addView(t5_views[2]);
                        Log.d(TAG,"case 1");
                        break;
                    case "IBT":
                        template_5_root_layoun.addView(t5_views[0]);
                        template_5_root_layoun.addView(t5_views[2]);
                        template_5_root_layoun.addView(t5_views[1]);
                        Log.d(TAG,"case 2");
                        break;
                }
                template_5_root_layoun.invalidate();
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){

                    ImageView image = template_5_image_container.findViewById(R.id.template_id_5_imageview);
                    Picasso.get().load(cl.getImageicon()).into(image);

                }
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_5_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_5_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_5_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_5_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_5_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_5_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_5_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_5_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_5_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim()){
                            case "center":
                                template_5_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_5_body_text_view.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                template_5_body_text_view.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                template_5_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_5_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 6 has a background image and a title only.
            case "6":
                RelativeLayout template_6_root = root_rlt.findViewById(R.id.template_id_6_root);
                template_6_root.setVisibility(View.VISIBLE);
                TextView templlate_6_title = template_6_root.findViewById(R.id.template_id_6_title);
                ImageView template_6_background = template_6_root.findViewById(R.id.template_id_6_background);
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){
                    Picasso.get().load(cl.getImageicon()).into(template_6_background);

                }
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_6_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_6_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_6_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_6_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_6_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_6_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_6_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                break;
            // Template 7 has a title and a body without an image.
            case "7":
                RelativeLayout template_7_root = root_rlt.findViewById(R.id.template_id_7_root);
                template_7_root.setVisibility(View.VISIBLE);
                TextView templlate_7_title = template_7_root.findViewById(R.id.template_id_7_title);
                TextView template_7_body_text_view = template_7_root.findViewById(R.id.template_id_7_body_text);
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_7_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_7_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_7_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_7_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_7_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_7_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_7_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_7_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_7_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim()){
                            case "center":
                                template_7_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_7_body_text_view.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                template_7_body_text_view.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                template_7_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_7_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 8 has only body text.
            case "8":
                RelativeLayout template_8_root = root_rlt.findViewById(R.id.template_id_8_root);
                template_8_root.setVisibility(View.VISIBLE);
                TextView template_8_body_text_view = template_8_root.findViewById(R.id.template_id_8_body_text);
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_8_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_8_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim().trim()){
                            case "center":
                                template_8_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_8_body_text_view.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                template_8_body_text_view.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                template_8_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_8_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 9 shows a single image. GIFs go through Glide so they animate, and other
            // images go through Picasso with an optional zoom button.
            case "9":
                RelativeLayout template_9_root = root_rlt.findViewById(R.id.template_id_9_root);
                template_9_root.setVisibility(View.VISIBLE);
                ImageView template_9_imageview = template_9_root.findViewById(R.id.template_id_9_imageview);
                Log.e("Image URL ",String.valueOf(cl.getImageicon()));
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){
                    String name_str = cl.getImageicon();
                    // The type is the text after the last dot: ".../intro.gif" gives "gif". A URL
                    // without a dot gives the whole string.
                    String file_name = name_str.substring(name_str.lastIndexOf(".")+1);
                    Log.e("image Type",file_name);
                    if(file_name.equalsIgnoreCase("gif")){
                        Glide.with(LearningAidV3Activity.this)
                                .asGif()
                                .load(name_str)
                                .into(template_9_imageview);
                    }
                    else {
                        Picasso.get().load(cl.getImageicon()).into(template_9_imageview);
                        if(fullScreen!=null&&fullScreen.equalsIgnoreCase("1")){
                            template_9_root.findViewById(R.id.zoom_button_2).setVisibility(View.VISIBLE);
                            template_9_root.findViewById(R.id.zoom_button_2).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(ZoomImageActivity.getStartIntent(LearningAidV3Activity.this,cl.getImageicon()));
                                }
                            });
                        }
                    }
                }
                break;


        }
        return view;
    }

    /**
     * Post data on analytics server.
     *
     * @param postDataJson the post data json
     */
    private void postDataOnAnalyticsServer(JsonObject postDataJson) {

        // Sends the collected session data once a token is available. The outcome is only logged,
        // and failures of the call or of the token request are reported to Crashlytics with the
        // email and challenge ID; nothing is retried.
        OnTokenReceivedListener tokenListener = new OnTokenReceivedListener() {

            @Override
            public void onSuccess(Retrofit retrofit) {

                Request request = retrofit.create(Request.class);

                // The JSON built by LearningAidDataHelper is sent as it is.
                Call<SaveAnalyticsResponse> call = request.postLearningAidData(postDataJson);

                call.enqueue(new Callback<SaveAnalyticsResponse>() {
                    @Override
                    public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {

                        Log.i(TAG, "Saved data on analytics server");
                    }

                    @Override
                    public void onFailure(Call<SaveAnalyticsResponse> call, Throwable t) {
                        Log.i(TAG, "Failed to save data on analytics server");
                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("postLearningAidData data call failed for: " + userEmail + " : " + challengeId));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onFailure() {

                try {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("postLearningAidData data call failed for: " + userEmail + " : " + challengeId));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };

        new OAuthAnalyticsManager(this, tokenListener).makeSecureRequest();
    }

    /**
     * While the carousel is open, back closes it with back navigation, so the card is never swiped
     * up. Otherwise the screen closes as usual.
     */
    @Override
    public void onBackPressed() {
        if (isLearnerOutCard) {

            reverseAnimationAndDisappear(carouselView, currentClusterContentLA, true);

        } else {
            super.onBackPressed();
        }

    }

    /**
     * Posts the data collected by LearningAidDataHelper when it has any, and adds a
     * challenge_started journey entry with the seconds since onCreate. This also runs after
     * onStackEmpty finishes the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Post data to analytics server
        JsonObject postDataJson = LearningAidDataHelper.getInstance().getPostData();
        if (postDataJson != null) {
            postDataOnAnalyticsServer(postDataJson);
        }
        // Elapsed time is measured from actualStartTime in whole seconds.
        new UserJourneyHelper().addJourney("challenge_started", mModule.getModuleId(), levelId, challengeId, ((System.currentTimeMillis() -actualStartTime) / 1000), null);
    }

    /**
     * Fades a view in from 0.1 to full opacity and sets it VISIBLE when the animation ends.
     * FITB-II uses it for the correct panel.
     */
    private void fadeIn(View view,int duration){

        AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f );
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
     * Fades a view out over the given time and sets it INVISIBLE when done, so it stays hidden
     * after the animation ends. FITB-II uses it on the keyboard panel.
     */
    private void fadeOut(View view,int duration){

        AlphaAnimation fadeIn = new AlphaAnimation(1.0f, 0.0f );
        fadeIn.setDuration(duration);
        view.startAnimation(fadeIn);
        view.startAnimation(fadeIn);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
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
     * True when Double.parseDouble accepts the text, which includes forms like "3.5", "-2" and
     * "1e3" and ignores surrounding spaces. "abc" returns false.
     */
    private boolean isNumeric(String str) {

        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * True for any character that is not an ASCII letter or digit. '%' and '.' are special, and so
     * are accented letters; '7' and 'q' are not. FITB-II uses it to decide whether the last
     * character of a numeric answer goes on the special key.
     */
    private boolean isSpecialChar(char c){
        return (('A' > c || c > 'Z') && ('a' > c || c > 'z')) && (c < '0' || c > '9');
    }
}
