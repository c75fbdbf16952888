package telvelor.mastero.challenges;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import telvelor.mastero.R;
import telvelor.mastero.helpers.LearningAidDataHelper;
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;
import telvelor.mastero.models.challengedata.learningaidv3.OptiondetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.QuestiondetailLA;
import telvelor.mastero.viewUtils.carouselview.CarouselView;
import java.util.Collections;
import java.util.List;

public class LearningAidV3Activity extends AppCompatActivity {

  private FrameLayout mcqCard1, mcqCard2, mcqCard3, mcqCard4;
  private LinearLayout lnrMcqCards;
  private ImageView imgMcqBall;
  private ImageView viewMcqPath;
  private ImageView ivMcqCard1;
  private ImageView ivMcqCard2;
  private ImageView ivMcqCard3;
  private ImageView ivMcqCard4;
  private RelativeLayout rltMcqArrow, rltMcqContext, rltInstruction, rltRootMCQ;
  private View viewGameTouch, viewBottom, viewRoot;
  private ImageButton imgBtnCloseMCQ;
  private TextView txtMCQContext;
  private TextView mcqText1;
  private TextView mcqText2;
  private TextView mcqText3;
  private TextView mcqText4;

  private LinearLayout lnrFrameCard1;
  private LinearLayout lnrFrameCard2;
  private LinearLayout lnrFrameCard3;
  private LinearLayout lnrFrameCard4;

  private CarouselView carouselView;
  private int height;

  private String TAG = "LA3";
  private ClustercontentLA mcqClusterContentLA;
  private ClustercontentLA currentClusterContentLA;
  private List<QuestiondetailLA> questiondetailLAMCQ;

  private int totalMcqQues;
  private QuestiondetailLA visibleMcqQues;
  private int currentMcqQuesIndex;
  int correctMCQCount;
  private long answerTime;

  public View.OnTouchListener mcqOnTouchListener;
  double xf, yf, xl, yl;
  float slopeAngle;

  /**
   * Shows the question at currentMcqQuesIndex on the context text and its first four shuffled
   * options on the four cards. Once the index reaches totalMcqQues it clicks the close button,
   * which ends the challenge.
   */
  private void setCardDataForMCQ() {
    if (currentMcqQuesIndex < totalMcqQues) {
      QuestiondetailLA qLA = questiondetailLAMCQ.get(currentMcqQuesIndex);
      txtMCQContext.setText(qLA.getQuestion());
      visibleMcqQues = qLA;
      // Fewer than four options shows the no-data toast and leaves the cards unchanged; options
      // past the fourth are never shown.
      if (qLA.getOptiondetailLA().size() >= 4) {
        // The shuffle reorders the question's own option list in place, so the cards' order
        // changes each time this question is shown.
        Collections.shuffle(qLA.getOptiondetailLA());
        // Each card frame carries its option's answer as its tag
        OptiondetailLA tempOD = (OptiondetailLA) qLA.getOptiondetailLA().get(0);
        Log.i(this.TAG, "option detail size: " + tempOD);
        this.mcqText1.setText(tempOD.getOption());
        this.lnrFrameCard1.setTag(tempOD.getAnswer());

        OptiondetailLA tempOD2 = (OptiondetailLA) qLA.getOptiondetailLA().get(1);
        this.mcqText2.setText(tempOD2.getOption());
        this.lnrFrameCard2.setTag(tempOD2.getAnswer());

        OptiondetailLA tempOD3 = (OptiondetailLA) qLA.getOptiondetailLA().get(2);
        this.mcqText3.setText(tempOD3.getOption());
        this.lnrFrameCard3.setTag(tempOD3.getAnswer());

        OptiondetailLA tempOD4 = (OptiondetailLA) qLA.getOptiondetailLA().get(3);
        this.mcqText4.setText(tempOD4.getOption());
        this.lnrFrameCard4.setTag(tempOD4.getAnswer());
        return;
      } else {
        ApplicationStartup.showNoDataToast(this);
        return;
      }

    }

    // No questions left: close the challenge
    this.imgBtnCloseMCQ.performClick();
  }


  private View inflateCarouselForMCQChallenge(boolean mcqGameTouchClick, ClustercontentLA clustercontentLA) {
    LearningAidDataHelper.getInstance().initQuestions();
    this.answerTime = System.currentTimeMillis();
    this.mcqClusterContentLA = clustercontentLA;
    this.currentClusterContentLA = clustercontentLA;
    this.correctMCQCount = 0;
    this.currentMcqQuesIndex = 0;
    // Each call resets the per-run state (timer start, correct count, question index to 0) and
    // inflates a fresh layout, so the card and view fields always refer to the latest inflated
    // layout.
    View layout = getLayoutInflater().inflate(R.layout.activity_ila_mcq, null);
    rltInstruction = layout.findViewById(R.id.rlt_instruction);
    rltRootMCQ = layout.findViewById(R.id.rlt_root_mcq);
    viewRoot = layout.findViewById(R.id.view_root);
    viewBottom = layout.findViewById(R.id.view_bottom);
    imgBtnCloseMCQ = layout.findViewById(R.id.imgbtn_close);
    imgBtnCloseMCQ.setVisibility(View.GONE);

    mcqCard1 = layout.findViewById(R.id.frame_card_1);
    mcqCard2 = layout.findViewById(R.id.frame_card_2);
    mcqCard3 = layout.findViewById(R.id.frame_card_3);
    mcqCard4 = layout.findViewById(R.id.frame_card_4);
    rltMcqArrow = layout.findViewById(R.id.rlt_arrow);
    viewGameTouch = layout.findViewById(R.id.view_game_touch);
    viewMcqPath = layout.findViewById(R.id.view_path);
    // The path image takes two thirds of the stored height; with height 1800 it gets (1800 / 3) *
    // 2 = 1200. Integer division runs first, so a height of 1000 gives 333 * 2 = 666, not 667.
    viewMcqPath.getLayoutParams().height = (this.height / 3) * 2;
    lnrMcqCards = layout.findViewById(R.id.lnr_mcq_cards);
    // The card row gets a fifth of the stored height, 1800 / 5 = 360 in the same example.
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
    // The touch strip matches the card row height, height / 5, so it covers the same band as the
    // cards.
    viewGameTouch.getLayoutParams().height = this.height / 5;
    // With mcqGameTouchClick set, only the touch strip drives the answer gesture and touching the
    // root hides the instructions; otherwise the whole root view takes the gesture.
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
    // The swipe start and end points and the slope are cleared so a new run never starts from the
    // last run's gesture.
    slopeAngle = 0.0f;
    xf = 0.0;
    yf = 0.0;
    xl = 0.0;
    yl = 0.0;

    viewMcqPath.setVisibility(View.INVISIBLE);
    // These measured heights read 0 while the freshly inflated layout has not been through a
    // measure pass yet.
    int rltMCQConteHeight = rltMcqContext.getMeasuredHeight();
    int lnrMCQArrHeight = lnrMcqCards.getMeasuredHeight();

    // Only the first context of the cluster supplies questions; an empty context list throws here.
    this.questiondetailLAMCQ = clustercontentLA.getContextdetailLA().get(0).getQuestiondetailLA();
    this.totalMcqQues = this.questiondetailLAMCQ.size();
    // The close button's click listener is set after this call, so a cluster with no questions
    // reaches performClick before that listener exists and nothing closes.
    setCardDataForMCQ();

    this.imgBtnCloseMCQ.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LearningAidV3Activity.this.reverseAnimationAndDisappear(LearningAidV3Activity.this.carouselView, clustercontentLA, false);
      }
    });

    return layout;
  }

  /**
   * Returns the first card frame, checked from 1 to 4, whose tag equals the given answer, or null
   * when none matches. If two options share an answer, the lower-numbered card wins.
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

}
