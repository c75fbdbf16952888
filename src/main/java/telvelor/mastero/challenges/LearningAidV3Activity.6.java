package telvelor.mastero.challenges;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.JsonObject;
import telvelor.mastero.R;
import telvelor.mastero.helpers.LearningAidDataHelper;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;
import telvelor.mastero.models.challengedata.learningaidv3.ContextdetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.QuestiondetailLA;
import telvelor.mastero.viewUtils.carouselview.CarouselView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity that hosts learning-aid challenge cards in a carousel. The method shown builds one
 * fill-in-the-blank card, with either a letter keyboard or a numeric keypad, and scores the
 * answer.
 */
public class LearningAidV3Activity extends AppCompatActivity {

    /**
     * Question shown on the current fill-in-the-blank card. The submit handler reads its question
     * ID when it records the result.
     */
    QuestiondetailLA fitb2QuestionDetailIla;

    //Game view objects
    private CarouselView carouselView;
    /**
     * IDs of questions answered correctly, stored as "FITB2_" plus the question ID. The submit
     * handler adds an ID only if it is not already present, so answering the same question twice
     * still counts once.
     */
    private ArrayList<String> laScores = new ArrayList<>();

    private Typeface motionCtrlB;

    //Timing
    long fitbTime;

    //number of entries filled in so far
    private int stringIndex;

    TextView answerBtnTv;
    ImageView backspaceBtnIv;
    TextView answerBtn2Tv;
    ImageView backspace2BtnIv;
    RelativeLayout parentEnterTextRlt;
    LinearLayout parentCorrectLlt;
    LinearLayout parentAlphaMainLlt;
    LinearLayout parentNumericMainLlt;
    LinearLayout fitbWrongLlt;

    TextView correctAnsBtnTv;

    TextView entry1Tv,entry2Tv,entry3Tv,entry4Tv,entry5Tv,entry6Tv,entry7Tv,entry8Tv,entry9Tv,entry10Tv;
    ImageView underline1Iv,underline2Iv,underline3Iv,underline4Iv,underline5Iv,underline6Iv,underline7Iv,underline8Iv,underline9Iv,underline10Iv;
    TextView key1Tv,key2Tv,key3Tv,key4Tv,key5Tv,key6Tv,key7Tv,key8Tv,key9Tv,key10Tv;
    TextView keySpecialTv,key0Tv,keyDotTv,questionTv;

    TextView correctAnsStatementTv;

    /**
     * Guards the answer buttons so one full answer cannot be scored twice while the result
     * animation is running. It is turned back on 1600 ms after a correct answer.
     */
    boolean submitEnabled;
    /**
     * Worked out inside the key listener before the new character is added. It tells whether every
     * blank was already filled, so extra presses are ignored.
     */
    boolean allFilledIn;
    boolean numeric;
    /**
     * Set once the last blank is filled. Backspace checks it to put back the normal answer-button
     * background.
     */
    boolean highlightAnswerBtn;
    boolean isFitbMandatory;

    /**
     * Builds the fill-in-the-blank view for a cluster. Only the first context and its first
     * question are used. The answer string decides how many blanks appear and, for letters, which
     * keys are shown. The layout holds at most ten blanks.
     */
    private View inflateCarouselForFITBII(final ClustercontentLA clustercontentLA)
    {
        // Called before any result for this card is passed to addQuestion.
        LearningAidDataHelper.getInstance().initQuestions();

        List<ContextdetailLA> contextList = clustercontentLA.getContextdetailLA();
        List<QuestiondetailLA> questionList = contextList.get(0).getQuestiondetailLA();

        final QuestiondetailLA questionIlaDetail = questionList.get(0);
        fitb2QuestionDetailIla = questionIlaDetail;

        View view = getLayoutInflater().inflate(R.layout.learning_aid_fitb2, null);


        // Starts the clock for the first attempt.
        fitbTime = System.currentTimeMillis();

        //initial variable settings
        stringIndex = 0;
        submitEnabled = true;
        allFilledIn = false;
        highlightAnswerBtn =  false;
        numeric = false;

        questionTv = (TextView) view.findViewById(R.id.question_tv);
        questionTv.setText(questionIlaDetail.getQuestion());

        // The flag is on only when the field is exactly "1", in any letter case.
        isFitbMandatory = questionIlaDetail.getIsMandatory().equalsIgnoreCase("1");

        //create array lists
        final ArrayList<String> answeredKeys = new ArrayList<>();
        // Letter keys pressed so far, in order. Backspace uses this to free the most recent key.
        // Digit keys are never added, because they can be pressed again and again.
        final ArrayList<TextView> keysPressed = new ArrayList<>();
        // A game subtype of "1" switches the card to the numeric keypad. Every view reference
        // below is then pointed at its numeric twin.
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

        // In numeric mode the key fields point at the digit keypad. key10Tv remains the letter key
        // looked up above.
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
            // The numeric layout has its own question view, so the text is set again here.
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
        // The correct-answer panel and the wrong-answer panel both start hidden. The correct panel
        // fades in after a right answer.
        parentCorrectLlt.setVisibility(View.INVISIBLE);
        parentAlphaMainLlt= (LinearLayout) view.findViewById(R.id.fitb_text_main_llt);
        parentNumericMainLlt= (LinearLayout) view.findViewById(R.id.fitb_numeric_llt);
        fitbWrongLlt = (LinearLayout) view.findViewById(R.id.fitb2_wrong_llt);
        fitbWrongLlt.setVisibility(View.INVISIBLE);

        // Only the panel for the active mode stays visible.
        if(numeric)
        {
            parentAlphaMainLlt.setVisibility(View.INVISIBLE);
            parentNumericMainLlt.setVisibility(View.VISIBLE);
        }

        correctAnsStatementTv.setText(questionIlaDetail.getQuestion());

        // The answer text sets the number of blanks, one per character. For letter questions, its
        // characters are also the only keys offered.
        final String completeWord = questionIlaDetail.getAnswerID();
        correctAnsBtnTv.setText(completeWord);

        ArrayList<String> entriesList = new ArrayList<>();

        //what entries to use
        for(int i=0;i<completeWord.length();i++)
        {
            entriesList.add(String.valueOf(completeWord.charAt(i)));
            Log.d("FITBII","Adding character "+completeWord.charAt(i));
        }

        // Shuffled so the key order does not give away the answer. The blank slots keep their
        // fixed order.
        Collections.shuffle(entriesList);

        // Letter mode: the first N keys get the shuffled characters, and the unused keys are made
        // INVISIBLE so the grid keeps its shape. Unused blanks and underlines are made GONE so the
        // row shrinks to N slots. A length outside 1 to 10 matches no case, so nothing is hidden.
        if(!numeric)
        {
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
                // All ten keys, blanks and underlines are used, so nothing is hidden.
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
            // If the answer ends in a special character, that character goes on the extra key so
            // it can be typed. For example, an answer of "12%" puts "%" on that key, if
            // isSpecialChar accepts it.
            if(isSpecialChar(completeWord.charAt(completeWord.length()-1)))
            {
                keySpecialTv.setText(String.valueOf(completeWord.charAt(completeWord.length()-1)));
            }

            // No case 10, because all ten blanks stay visible for a ten-character answer.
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
            @Override
            public void onClick(View v) {

                TextView t = (TextView) v;

                // allFilledIn is checked against the count before this press is added, so a press
                // after the last blank is filled does nothing.
                if(completeWord.length() == answeredKeys.size())
                    allFilledIn = true;
                else
                    allFilledIn = false;

                // A key is accepted only when its tag is null or "empty". Letter keys are tagged
                // "filled" below, so each one can be used once until backspace frees it.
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

                        stringIndex ++;

                        String str = t.getText().toString();
                        answeredKeys.add(str);

                        //vibrate setting
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);

                        // The answer button is highlighted as soon as the final blank is filled.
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

                        // The character goes into the first blank whose tag is still null, so
                        // blanks fill from left to right. Backspace clears the tags again to
                        // reopen the slots.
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

        // These keys exist only on the numeric keypad.
        if(numeric)
        {
            keyDotTv.setOnClickListener(listenKey);
            keySpecialTv.setOnClickListener(listenKey);
            key0Tv.setOnClickListener(listenKey);
        }

        //on backspace click
        View.OnClickListener backspaceListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once any blank is emptied the answer is no longer full, so the highlighted
                // answer button goes back to its normal background.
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

                // Backspace on an empty answer does nothing, which keeps stringIndex from going
                // below 0.
                if(!answeredKeys.isEmpty())
                {
                    answeredKeys.remove(answeredKeys.size()-1);

                    // The list is empty in numeric mode, because digit keys are never locked.
                    if(!keysPressed.isEmpty())
                    {
                        keysPressed.get(keysPressed.size()-1).setBackground(getResources().getDrawable(R.drawable.learning_aid_fitb2_key_bg));
                        // A null tag makes this letter key pressable again through the key
                        // listener.
                        keysPressed.get(keysPressed.size()-1).setTag(null);
                        keysPressed.remove(keysPressed.size()-1);
                    }


                    //vibrate setting
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);

                    // Clears slot stringIndex and every later slot. For example, with three
                    // letters typed, stringIndex is 3, so slots 3 to 10 are cleared and slots 1
                    // and 2 are kept.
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


        // Both keyboards share one backspace handler.
        backspaceBtnIv.setOnClickListener(backspaceListener);
        backspace2BtnIv.setOnClickListener(backspaceListener);

        //on answer button click
        final View.OnClickListener submitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(submitEnabled)
                {
                    // An empty answer list, or one shorter than the answer, shows a toast and
                    // leaves submitEnabled on, so the user can finish and submit again.
                    if((!answeredKeys.isEmpty()) && (answeredKeys.size() == completeWord.length()) )
                    {
                        // Turned off before scoring so a second tap cannot record a second result.
                        submitEnabled = false;

                        String texts="";
                        for(String s: answeredKeys)
                            texts += s;

                        // The typed characters are joined in the order they were typed and
                        // compared ignoring letter case. For example, "paris" matches "PARIS".
                        if(texts.equalsIgnoreCase(completeWord))
                        {
                            // Removing the listeners stops any more edits or submissions while the
                            // card animates away.
                            backspaceBtnIv.setOnClickListener(null);
                            backspace2BtnIv.setOnClickListener(null);
                            answerBtnTv.setOnClickListener(null);
                            answerBtn2Tv.setOnClickListener(null);

                            long tott = System.currentTimeMillis() - fitbTime;
                            // Whole seconds, rounded down. For example, 4700 ms is recorded as 4.
                            long totalTime = tott/1000;

                            //record answer
                            JsonObject jsonQuestion = new JsonObject();
                            jsonQuestion.addProperty("question_id", fitb2QuestionDetailIla.getQuestionID());
                            // 1 marks a correct answer and 0 a wrong one.
                            jsonQuestion.addProperty("answer", 1);
                            jsonQuestion.addProperty("timespent", totalTime);

                            LearningAidDataHelper.getInstance().addQuestion(jsonQuestion);

                            // The "FITB2_" prefix is part of the stored ID, so any check against
                            // laScores must include it.
                            if(!laScores.contains("FITB2_"+fitb2QuestionDetailIla.getQuestionID())) {
                                laScores.add("FITB2_" + fitb2QuestionDetailIla.getQuestionID());
                                Log.d("LA3Score", "score added " + laScores.size());
                            }


                            if(numeric)
                            {
                                fadeOut(parentNumericMainLlt,500);
                            }
                            else
                            {
                                fadeOut(parentAlphaMainLlt,500);
                            }

                            fadeIn(parentCorrectLlt,500);

                            // 1600 ms gives the 500 ms fade time to finish with the correct answer
                            // on screen, then the card goes and submit is turned back on.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    reverseAnimationAndDisappear(carouselView, clustercontentLA, false);
                                    submitEnabled = true;

                                }
                            }, 1600);
                        }
                        else {
                            long tott = System.currentTimeMillis() - fitbTime;
                            long totalTime = tott / 1000;

                            // Restarts the clock, so a later attempt is timed from this point.
                            fitbTime = System.currentTimeMillis();

                            //record answer
                            JsonObject jsonQuestion = new JsonObject();
                            jsonQuestion.addProperty("question_id", fitb2QuestionDetailIla.getQuestionID());
                            jsonQuestion.addProperty("answer", 0);
                            jsonQuestion.addProperty("timespent", totalTime);

                            LearningAidDataHelper.getInstance().addQuestion(jsonQuestion);

                            //wrong answer
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // A longer vibration than the 50 ms key tap, to mark a wrong answer.
                            vibrator.vibrate(300);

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

                            // Horizontal shake in pixels. The swing shrinks from 35 to 25 to 10
                            // and ends at 0, so the entry row returns to its starting position.
                            ObjectAnimator mAnimator = ObjectAnimator.ofFloat(parentEnterTextRlt, "translationX", 0,  35,-35,  35, -35,  25, -25,  10, -10, 0);
                            mAnimator.setDuration(800);
                            mAnimator.start();

                            // 1000 ms lets the 800 ms shake finish before the text goes back to
                            // white.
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

                            // 1300 ms runs after the color reset. The card is dismissed, and the
                            // listeners are removed so no further result can be recorded for it.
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
                        // Shown when the number of typed characters does not match the answer
                        // length.
                        Toast.makeText(LearningAidV3Activity.this, "Please fill all the blanks and try again",Toast.LENGTH_LONG).show();
                    }

                }

            }
        };

        answerBtnTv.setOnClickListener(submitListener);
        answerBtn2Tv.setOnClickListener(submitListener);

        return view;
    }

}
