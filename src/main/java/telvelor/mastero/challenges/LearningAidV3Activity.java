package telvelor.mastero.challenges;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import telvelor.mastero.adapter.LearningAidV3SwipeAdapter;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;
import telvelor.mastero.models.challengedata.learningaidv3.LaV3Clusternames;
import telvelor.mastero.models.challengedata.learningaidv3.OptiondetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.QuestiondetailLA;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.viewUtils.SeekBarView;
import telvelor.mastero.viewUtils.carouselview.CarouselView;
import telvelor.mastero.viewUtils.learningaidv3.LaV3SwipeStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LearningAidV3Activity extends AppCompatActivity {

    // Drag shadow that remembers the size it was given
    private class MyShadowBuilder extends View.DragShadowBuilder {
        private Point shadowSize;

        public MyShadowBuilder(View view) {
            // The shadow is drawn from this view, and its size defaults to the view's width and
            // height.
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point point) {
            // The framework's Point is stored before the super call; it is the same object, so the
            // size that super writes into it is still seen through getShadowSize.
            this.shadowSize = shadowSize;
            super.onProvideShadowMetrics(shadowSize, point);
        }

        /**
         * Returns null until the framework has asked for shadow metrics, which happens only once a
         * drag has been started with this builder.
         */
        public Point getShadowSize() {
            return shadowSize;
        }
    }

    private LaV3Clusternames laV3Clusternames;
    private RelativeLayout gameRlt;
    private ImageView rotatorDialIv;
    private ImageView rotatorDialFeedbackIv;
    private Button button;
    private LaV3SwipeStack laV3SwipeStack;
    private SharedPreferences sharedPreferences;
    private int challengeId;
    private LearningAidV3SwipeAdapter learningAidV3SwipeAdapter;
    private int levelId;
    private Typeface motionCtrlB;
    private ProgressBar progressBar;
    private SeekBarView seekBarView;
    private CarouselView carouselView;
    private Challenge challenge;
    private RelativeLayout instructionsRlt;

    private ImageView indicator1Iv, indicator2Iv, indicator3Iv, indicator4Iv;

    private View viewGameTouch;

    private int swipeCount = 0;
    /**
     * The initialized lists are never null. answeredOptions, presentOptionsVisible,
     * presentAnswersVisible and the lists left uninitialized stay null until assigned.
     */
    private ArrayList<ClustercontentLA> mainCardList = new ArrayList<ClustercontentLA>();
    private ArrayList<String> enableCardList = new ArrayList<String>();
    private int cardCount;
    private ClustercontentLA currentClusterContentLA;
    private ClustercontentLA mcqClusterContentLA;
    private List<QuestiondetailLA> questiondetailLAMCQ;
    private List<QuestiondetailLA> questiondetailLAMTRR;

    private ArrayList<String> answeredOptions;
    private int numberOfTfs;
    private ClustercontentLA tfClusterContentLA;
    private ArrayList<String> presentOptionsVisible;
    private ArrayList<String> presentAnswersVisible;
    /**
     * One shared generator is used for all random picks, instead of a new one for each pick.
     */
    private Random commonRandom = new Random();
    private int totalMcqQues;
    private int currentMcqQuesIndex;
    /**
     * These counters start at zero and are never reset by their initializers, so reusing the
     * activity instance carries the old totals forward.
     */
    private int correctAnsweredQuestionsCount = 0;
    private int currentTfIndex;
    /**
     * The drag origin is 0,0 until a touch records the real position. Anything that reads it
     * before then gets 0.
     */
    private float originalX = 0;
    private float originalY = 0;
    private int presentScore = 0;
    private int wrongAnswersCount = 0;
    /**
     * These flags start false. While an animation runs, they are the only record that a second
     * animation should not start.
     */
    private boolean isAnimationRunning = false;
    private boolean retraceAnimationRunning = false;
    private boolean isLearnerOutCard = false;

    private ImageButton imgBtnCloseChallenge, imgBtnCloseMCQ, imgBtnForAnim;
    private ImageView ivMcqCard1, ivMcqCard2, ivMcqCard3, ivMcqCard4, imgMcqBall;
    private LinearLayout lnrFrameCard1, lnrFrameCard2, lnrFrameCard3, lnrFrameCard4;
    private RelativeLayout rltMatchChallenge, rltInstruction, rltRootMTF, rltRootMCQ;
    private View viewRoot;

    /**
     * The saved stack position starts at 0, the first card, when nothing has been restored.
     */
    private int stackSavedPosition = 0;
    private ArrayList<String> completedSet = new ArrayList<String>();
    private ArrayList<ClustercontentLA> finalDeck = new ArrayList<>();
    private ArrayList<String> laScores = new ArrayList<>();
    private telvelor.mastero.models.modules.Module mModule;
    private long timeSpent;
    private long timeSpent2;
    /**
     * These timestamps are 0 until set. A duration taken before startTime is set is measured from
     * 0 and not from the real start.
     */
    private long startTime, endTime, actualStartTime;
    /**
     * Two separate preference files are held here, one for the completed deck and one for the
     * saved position, alongside the general sharedPreferences.
     */
    private SharedPreferences la3completedPrefs, la3positonPrefs;
    private String savedCompletedDeck;
    private String userEmail;
    private ProgressDialog progressDialog;
    private QuestiondetailLA tfQuestiondetailLA;
    private QuestiondetailLA visibleMcqQues;

    private TextView txtMTFContext, txtMCQContext;

    private View mcqCardTarget;
    private String targetCardTag;
    /**
     * This starts true, so MCQ touch input is accepted from the start.
     */
    private boolean mcqTouchBit = true;
    /**
     * This is the score step. It starts at 10 and is a plain field, so it can be changed at
     * runtime.
     */
    private int scoreIncrementer = 10;

    private int differentAnswersCount;
    private int width, height;
    private View viewBottom;
    private RelativeLayout rltMcqContext;
    private RelativeLayout contextRlt;
    private RelativeLayout mtrr2ParentRlt;
    private TextView tf2QuestionTv;
    private TextView tf2Option1Tv;
    private TextView tf2Option2Tv;
    private RelativeLayout tf2RootRlt;
    private LinearLayout dragsContainer;
    private FrameLayout dragDropContainer;
    private LinearLayout dropsContainer;
    private TextView dropText1, dragText1, dragResult1;
    private TextView dropText2, dropText3, dragText2, dragText3;
    private FrameLayout dropCard1, dropCard2, dropCard3, dragCard1, dragCard2, dragCard3;
    private ImageView dropImage1, dropImage2, dropImage3, dragImage1, dragImage2, dragImage3;
    private TextView dragResult2, dragResult3;
    LinearLayout fitbWrongLlt;
    TextView entry1Tv, entry2Tv, entry3Tv, entry4Tv, entry5Tv, entry6Tv, entry7Tv, entry8Tv, entry9Tv, entry10Tv, questionTv, correctAnsStatementTv,
            correctAnsBtnTv, answerBtnTv, answerBtn2Tv;
    private TextView lastKeyTv, option1Tv, option2Tv, option3Tv, option4Tv, centerOptionTv;
    private TextView mcqText1, mcqText2, mcqText3, mcqText4;
    private LinearLayout swipeUpLlt, swipeDownLlt, lnrMcqCards;
    private RelativeLayout rltMcqArrow;
    private ImageView viewMcqPath;

    TextView key1Tv, key2Tv, key3Tv, key4Tv, key5Tv, key6Tv, key7Tv, key8Tv, key9Tv, key0Tv, key10Tv, keyDotTv, keySpecialTv;
    ImageView underline1Iv, underline2Iv, underline3Iv, underline4Iv, underline5Iv, underline6Iv, underline7Iv, underline8Iv, underline9Iv, underline10Iv;
    LinearLayout parentNumericMainLlt, parentAlphaMainLlt, parentCorrectLlt;
    RelativeLayout parentEnterTextRlt;
    private TextView questionStatementTv;
    ImageView backspaceBtnIv, backspace2BtnIv;

    /**
     * This is the log tag for this screen.
     */
    private String TAG = "LA3";

    SeekBarView.OnSeekBarViewChangeListener onSeekBarViewChangeListener;
    boolean numeric, isFitbMandatory, submitEnabled, allFilledIn, highlightAnswerBtn, instructionShown;

    private Animation fadeInAnim, fadeOutAnim, popInAnim;

    /**
     * These blank finals must be assigned exactly once in every constructor, or the class does not
     * compile. They cannot be set later, for example in onCreate.
     */
    private final int REVEAL_CAROUSEL_DURATION;
    private final int CARD_AUTO_SWIPE_DURATION;
    private final int MTRR_CARD_RETRACE_DURATION;
    private final int TFII_NEXT_QUESTION_TRANSITION_DURATION;
    private int deckSize, stringIndex;
    List<String> drawablesNames;
    List<Drawable> drawables;
    private ArrayList<String> allAnswersType, allOptionsType;

    //    mtrr vars
    private ClustercontentLA mtrrClusterContentLA;
    private List<QuestiondetailLA> mtrr2questionList;
    private int numberOfMTRR2questions;
    private List<OptiondetailLA> currentMTRR2OptiondetailILA;
    private QuestiondetailLA currentMTRR2QuestiondetailILA;

    private ArrayList<String> answeredMtrr2List;
    private int currentMtrr2Index;
    private List<QuestiondetailLA> tf2QuestionsList;
    private List<OptiondetailLA> tf2OptionsList;
    private boolean answeredMtrr2;
    private OptiondetailLA tfOptionDetail1, tfOptionDetail2;
    /**
     * Holding the builder lets code read the shadow size of the last drag after the drag has
     * begun.
     */
    private LearningAidV3Activity.MyShadowBuilder shadowBuilder;

    boolean swipeUpDone, swipeDownDone;

    QuestiondetailLA fitb2QuestionDetailIla;
    int correctTF2count, correctMCQCount, correctMTRRCount, totalMTRRcount;
    long fitbTime, tf2Time, mtrrTime, mtrr2Time;
    private long swipeTime, answerTime;

    int x, y;
    private FrameLayout mcqCard1, mcqCard2, mcqCard3, mcqCard4;
    float slopeAngle;
    double xf, yf, xl, yl;

    public View.OnTouchListener mcqOnTouchListener;
    View.OnTouchListener mOnTouchListener;
    private View.OnDragListener mDragListener;
}
