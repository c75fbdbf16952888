package telvelor.mastero.challenges;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.JsonObject;
import telvelor.mastero.R;
import telvelor.mastero.helpers.LearningAidDataHelper;
import telvelor.mastero.models.challengedata.learningaidv3.OptiondetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.QuestiondetailLA;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LearningAidV3Activity extends AppCompatActivity {
    private View.OnDragListener mDragListener;
    private String TAG = "LA3";
    private FrameLayout dragCard1;
    private FrameLayout dragCard2;
    private FrameLayout dragCard3;
    private FrameLayout dropCard1;
    private FrameLayout dropCard2;
    private FrameLayout dropCard3;
    private TextView dropText1;
    private TextView dropText2;
    private TextView dropText3;
    private TextView dragText1;
    private TextView dragText2;
    private TextView dragText3;
    private TextView dragResult1;
    private TextView dragResult2;
    private TextView dragResult3;
    private Random commonRandom = new Random();
    private float originalX = 0;
    private float originalY = 0;
    private int wrongAnswersCount = 0;
    int correctMCQCount;
    int correctMTRRCount;
    private  int differentAnswersCount;
    private boolean isAnimationRunning = false;
    private  boolean retraceAnimationRunning = false;
    private ArrayList<String> laScores = new ArrayList<>();
    private ArrayList<String> answeredOptions;
    private ArrayList<String> presentOptionsVisible;
    private ArrayList<String> presentAnswersVisible;

    long mtrrTime;
    private LinearLayout dropsContainer;
    private LinearLayout dragsContainer;
    private ImageView dropImage1;
    private ImageButton imgBtnCloseChallenge;
    private  List<QuestiondetailLA> questiondetailLAMTRR;
    private int width;
    int x;
    int y;
    View.OnTouchListener mOnTouchListener;
    List<Drawable> drawables;
    List<String> drawablesNames;

    /**
     * Finds the question id of the option whose text equals the statement, searching only the
     * first question. It returns an empty string when nothing matches, so callers get an empty tag
     * rather than null.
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
     * Places the first round of answers on the drop cards in random slots and options on the drag
     * cards. Drop cards are tagged with the answer text and drag cards with the option's question
     * id, and the drag and drop handlers match on these tags. With fewer than two distinct answers
     * nothing is set.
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

            dropCard1.setPadding(25,25,25,25);
            dropCard2.setPadding(25,25,25,25);
            dropCard3.setPadding(25,25,25,25);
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

            // Adding 1 or 2 modulo 3 never lands back on answer1Index, so the second answer always
            // goes to a different drop card; from index 2 it gives 0 or 1.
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
            // With three slots indexed 0, 1 and 2 the indices add up to 3, so subtracting the
            // first two gives the remaining one; for example 2 and 0 leave 1.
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
            dropCard3.setVisibility(View.VISIBLE);
            dragCard3.setVisibility(View.VISIBLE);
        } else if(differentAnswersCount ==2){
            // Only two answers are shown in this branch, so the third drop card is hidden, but the
            // third drag card still gets an option.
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
            // With two drop cards, adding 1 modulo 2 picks the slot the first answer did not take.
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


             option3 = getRandomOption();
            optionId = getIdWithOption(option3);
            dragText3.setText(option3);
            dragCard3.setTag(optionId);
            answeredOptions.add(option3);
            presentOptionsVisible.add(option3);
        }
    }

    /**
     * Layout depends on the width field; for example, with width 1080 the drop cards get a right
     * margin of 480 and the drag cards a left margin of 600, keeping each column on its own side.
     */
    private void fixSizesForMatchChallenge() {

        dropsContainer.setPadding(width / 35, 0, width / 35, 0);
        dragsContainer.setPadding(width / 11, 0, (width / 12), 0);

        ((LinearLayout.LayoutParams)dropCard1.getLayoutParams()).rightMargin = 4 * width / 9;
        ((LinearLayout.LayoutParams)dropCard2.getLayoutParams()).rightMargin = 4 * width / 9;
        ((LinearLayout.LayoutParams)dropCard3.getLayoutParams()).rightMargin = 4 * width / 9;


        ((LinearLayout.LayoutParams)dragCard1.getLayoutParams()).leftMargin = 5 * width / 9;
        ((LinearLayout.LayoutParams)dragCard2.getLayoutParams()).leftMargin = 5 * width / 9;
        ((LinearLayout.LayoutParams)dragCard3.getLayoutParams()).leftMargin = 5 * width / 9;


        // getHeight is 0 until the image has been laid out, so calling this before layout leaves
        // the drop texts with no top padding.
        int imageHeight = dropImage1.getHeight();

        dropText1.setPadding(width / 20, 3 * imageHeight / 5,width / 20, 0);
        dropText2.setPadding(width / 20, 3 * imageHeight / 5,width / 20, 0);
        dropText3.setPadding(width / 20, 3 * imageHeight / 5,width / 20, 0);

        // Touch and drag listeners are attached here, so the cards do not respond until this
        // method has run.
        dragCard1.setOnTouchListener(mOnTouchListener);
        dragCard2.setOnTouchListener(mOnTouchListener);
        dragCard3.setOnTouchListener(mOnTouchListener);

        dropCard1.setOnDragListener(mDragListener);
        dropCard2.setOnDragListener(mDragListener);
        dropCard3.setOnDragListener(mDragListener);
    }

    /**
     * Returns a dragged card to its start position when a drop did not lead to scoring. It is
     * skipped while the next-question animation runs, so that sequence keeps control of the card.
     */
    private void checkAndTraceBack(View draggedView) {
        if(!isAnimationRunning && draggedView.getVisibility() != View.VISIBLE) {

            draggedView.animate().x(originalX).y(originalY).setDuration(500).setListener(new Animator.AnimatorListener() {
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
     * Scores a match, logs it to the data helper, marks the dragged card as correct, and drops the
     * matched answer and statement from the visible lists before the next pair is drawn.
     */
    private void correctAnswer(String questionId, String tag, View droppedOnView){
        // The count is derived from correctMCQCount, not from correctMTRRCount itself.
        correctMTRRCount = correctMCQCount+1;
        // The score entry is keyed by question id and added only once, so matching the same
        // question again does not add a second score.
        if(!laScores.contains("MTRR_"+questionId)){
            laScores.add("MTRR_"+questionId);
            Log.d("LA3Score", "score added"+laScores.size());

        }

       // Time is whole seconds since the last answer, with the remainder dropped; for example
       // 4,900 ms is recorded as 4.
       long timeSpentInSeconds = (System.currentTimeMillis() -  mtrrTime)/1000;

        JsonObject questionObject = new JsonObject();
        questionObject.addProperty("question_id",questionId);
        questionObject.addProperty("answer",1);
        questionObject.addProperty("timespent",timeSpentInSeconds);

        LearningAidDataHelper.getInstance().addQuestion(questionObject);


        //reset timer
        mtrrTime = System.currentTimeMillis();

        View draggedView = getDraggedViewWithTag(questionId);

        View dropView = getDroppedOnViewWithTag(tag);

        // change the image resource and clear the text
        ViewGroup frameLayout = (ViewGroup)draggedView;

        ((ImageView)frameLayout.getChildAt(0)).setImageResource(R.drawable.card_success_king);
        ((TextView)frameLayout.getChildAt(1)).setText("");


        // remove the answer from the present answers
        boolean removedAnswer = presentAnswersVisible.remove(tag);
        Log.i(TAG, "removedAnswer "+ removedAnswer+tag);

        // The visible options list holds option text, so the question id is turned back into the
        // statement before it is removed.
        boolean removedStatement = presentOptionsVisible.remove(getOptionWithId(questionId));
        Log.i(TAG, "removedStatement "+ removedStatement+getOptionWithId(questionId));
        //animate to next question
        animateAndBringNextQuestion(draggedView, dropView);
    }

    /**
     * Records a miss with answer 0. A miss also forces the challenge to close once isAtEnd holds,
     * even if another statement could still be drawn.
     */
    private void wrongAnswer(String questionId, String tag, View droppedOnView) {
        long timeSpentInSeconds = (System.currentTimeMillis() -  mtrrTime)/1000;
        JsonObject questionObject = new JsonObject();
        questionObject.addProperty("question_id",questionId);
        questionObject.addProperty("answer",0);
        questionObject.addProperty("timespent",timeSpentInSeconds);
        LearningAidDataHelper.getInstance().addQuestion(questionObject);

        mtrrTime = System.currentTimeMillis();

        wrongAnswersCount += 1;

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
        boolean removedStatement = presentOptionsVisible.remove(getOptionWithId(questionId));
        Log.i(TAG, "removedStatement "+ removedStatement+getOptionWithId(questionId));

        //animate to next question
        animateAndBringNextQuestion(draggedView, dropView);
    }

    /**
     * The isAnimationRunning flag keeps the sequence of snap back, fade out and bring in from
     * overlapping; a second drop during the sequence is ignored here. The flag is cleared about
     * 500 ms after the new cards are set.
     */
    private void animateAndBringNextQuestion(View draggedView, View droppedOnView) {
        //animate the draggedView to its position
        if(isAnimationRunning){
            return;
        }

        isAnimationRunning = true;
        draggedView.setVisibility(View.VISIBLE);
        draggedView.animate().x(originalX).y(originalY).setDuration(500).start();

        Handler handler = new Handler();
        // The 500 ms delay matches the snap-back duration, so the fade starts once the card is
        // home.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOutAnimateNextQuestion(draggedView, droppedOnView);
            }
        }, 500 );
    }

    private void fadeOutAnimateNextQuestion(View draggedView, View droppedOnView) {
        //fade out both the cards

        try{
            draggedView.animate().alpha(0).setDuration(700).start();
            droppedOnView.animate().alpha(0).setDuration(700).start();
            Handler handler = new Handler();
            // The next pair is set up after 500 ms while the 700 ms fade is still running; the new
            // cards then animate alpha back to 1.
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
     * Draws the next answer and statement and reuses the same two card views for them. When
     * nothing valid is left and the challenge is at its end, it closes instead.
     */
    private void nextQuestionsPostTransitions(View draggedView, View droppedOnView) {
        // get a new option and answer to show and set the view again
        dragResult1.setText("");
        dragResult2.setText("");
        dragResult3.setText("");

        String[] answerAndStatement = getRandomAnswerAndStatement();

        String nextAnswer = answerAndStatement[0];

        String nextStatement = answerAndStatement[1];

        // Closing is delayed by 500 ms, letting the fade run before the close button is clicked
        // programmatically.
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
            if (nextAnswer != null) {
                ((TextView) ((ViewGroup) droppedOnView).getChildAt(1)).setText(nextAnswer );
                droppedOnView.setTag(nextAnswer);
            }
            if (nextAnswer != null) {
                droppedOnView.setVisibility(View.VISIBLE);
                // The card is shifted left by half the width and slid back, so it moves in from
                // the left to its place; the drag card below does the same from the right.
                droppedOnView.setTranslationX(-width / 2);
                droppedOnView.animate().alpha(1).xBy(width / 2).setDuration(500).start();
            } else {
                // With no answer left, the drop card still runs its reset animation but stays
                // invisible, so its slot stays empty.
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
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimationRunning = false;
            }
        }, 500 );
    }

    /**
     * Picks a card image that is not already used by any drop card, including the one being
     * refreshed, by reading image names stored as tags on each card's first child. Those tags must
     * be set before this runs, or toString fails on null.
     */
    private Drawable getRandomDrawable(View droppedOnView) {
        //self exclude and exclude the ones shown on the other drop cards
        String drawableName;

        List<String> exludedDrawables = new ArrayList<>();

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
        for (String name: drawablesNames) {
            if (!exludedDrawables.contains(name)) {
                    validOptions.add(name);
                }
            }

        int drawableID;
        // When every image is excluded, the first image in the list is reused.
        if (validOptions.size() > 0) {
            drawableName = validOptions.get(commonRandom.nextInt(validOptions.size()));
            drawableID = getResources().getIdentifier(drawableName,"drawable",getPackageName());
            ((FrameLayout) droppedOnView).getChildAt(0).setTag(drawableName);
            return getResources().getDrawable(drawableID);
        } else {
            return drawables.get(0);
        }
    }

    /**
     * Returns true only when no option is left on screen and the number of shown options equals
     * the option count of the first question. A repeat entry in answeredOptions could make these
     * counts match before every option has been shown.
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
   * Returns {answer, statement}; either can be null. The first branch is used when a visible
   * statement's answer is not on screen: that answer is shown, and a new statement is taken from
   * the unshown options whose answer is visible. Otherwise a random answer that still has unshown
   * options is chosen, switching to one not yet on screen when needed.
   */
  private String[] getRandomAnswerAndStatement(){

        //get an answer from present options ensuring that it has an option which is not yet seen
        //pick a random option corresponding to that answer
            Map<String,  ArrayList<String>> answerOptions = new HashMap<>();
            ArrayList<String> answers = new ArrayList<>();
            ArrayList<String> notSeenOptions = new ArrayList<>();
            // A copy is taken because presentAnswersVisible gains entries below while this list is
            // trimmed.
            ArrayList<String> tempPresentAnswersList = (ArrayList<String>) presentAnswersVisible.clone();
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
              if (!notSeenOptions.isEmpty()) {
                  /*** need to get one option which is not seen from the present options so we just take the first one which is valid
                  ***/
                  String notSeenOption = notSeenOptions.remove(0);
                  optionCorresAnswer = getAnswerWithOptionId(getIdWithOption(notSeenOption));
                  presentAnswersVisible.add(optionCorresAnswer);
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
              if(optionCorresAnswer != null){
                  presentAnswersVisible.add(optionCorresAnswer);

              }
              if(option != null){
                  presentOptionsVisible.add(option);
              }
              Log.i(TAG, "case 2 :" +answers.size()+ " : ("+option+"," +optionCorresAnswer+")");
          }
          // When no answer comes out of either branch, a fallback answer is drawn so the drop card
          // still gets one.
          if(optionCorresAnswer == null){
              optionCorresAnswer = getRandomAnswer();
              presentAnswersVisible.add(optionCorresAnswer);
          }
          return new String[]{optionCorresAnswer, option};

    }
}
