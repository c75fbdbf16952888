/*
 * Builds the views for a swipe stack of learning-aid cards from a list of ClustercontentLA items
 * and wires up their quiz taps. getView inflates a layout through initCardView, chosen by the
 * item's challenge type and its pre-card, dummy-context and ILA flags. cardEngine then binds it:
 * content cards go to templateEngine, which reveals and fills one template section, and game cards
 * go to initMCQII, initFITB or initTF. Every quiz listener records an answer with the
 * LearningAidDataHelper singleton as a JSON object holding the question id, 1 or 0, and whole
 * seconds spent. On a correct answer or a non-mandatory miss, it asks the LaV3SwipeStack to swipe
 * the top card up. The stack's click helper flag acts as a gate shared by all cards, and the FITB
 * listener closes and reopens it around its animations.
 */
package telvelor.mastero.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import telvelor.mastero.R;
import telvelor.mastero.VideoPlayerActivity;
import telvelor.mastero.YTPlayerActivity;
import telvelor.mastero.ZoomImageActivity;
import telvelor.mastero.helpers.LearningAidDataHelper;
import telvelor.mastero.helpers.StringCheckHelper;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;
import telvelor.mastero.models.challengedata.learningaidv3.ContextdetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.OptiondetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.QuestiondetailLA;
import telvelor.mastero.viewUtils.learningaidv3.LaV3SwipeStack;

import java.util.ArrayList;
import java.util.List;

public class LearningAidV3SwipeAdapter extends BaseAdapter {
    private String TAG = "La3SwipeAdapter";
    /**
     * Backing list for every position. The constructor replaces this empty default with the
     * caller's list reference, not a copy, so later changes to that list show up in getCount and
     * getView.
     */
    private ArrayList<ClustercontentLA> laArrayList = new ArrayList<>();
    /**
     * Holder for the view most recently handled by getView. It is overwritten on every call, and
     * cardEngine receives it as a parameter, so listeners never read this field.
     */
    private ViewHolder viewHolder;
    private Context context;
    private LaV3SwipeStack laV3SwipeStack;
    /**
     * Challenge type values compared in both the cardEngine and initCardView switches. String
     * switch matching is exact and case-sensitive, so "mcq-ii" falls to the default content-card
     * branch.
     */
    private final String MCQII = "MCQ-II";
    private final String TF = "TF";
    private final String FITB = "FITB";
    /**
     * Passed to swipeTopViewToUp as the swipe length in milliseconds. Subtracting 200 gives 800
     * ms, which is used as the wrong-answer shake length and as the delay before a non-mandatory
     * TF miss swipes away.
     */
    private final int CARD_AUTOSWIPE_DURATION = 1000;
    /**
     * Base for the post-answer delays. Minus 700 gives the 800 ms pause before auto-swipe after a
     * correct MCQ or TF answer. Minus 900 gives the 600 ms pause before a mandatory miss resets
     * its colours. Used whole, it is the FITB stay before swiping and before the non-mandatory
     * reveal.
     */
    private final int FITB_CORRECT_STAY_DURATION = 1500;
    /**
     * Start timestamps in milliseconds, one per quiz kind. Each is set when a card of that kind is
     * bound and again after every recorded answer. Spent time is (now - start) / 1000 with integer
     * division, so 4,999 ms records 4 and 999 ms records 0.
     */
    private long mcqTime, tfTime, fitbTime;
    /**
     * Height given by the caller. initFITB uses it to move the question to a quarter of this value
     * after a correct answer, so a height of 1200 puts the question at y = 300.
     */
    private float height = 0;


    /**
     * Stores the references as given. The swipe stack is kept so listeners can read its click gate
     * and trigger swipes or ILA starts.
     */
    public LearningAidV3SwipeAdapter(Context context, ArrayList<ClustercontentLA> laArrayList, LaV3SwipeStack laV3SwipeStack, float height) {
        this.laArrayList = laArrayList;
        this.context = context;
        this.laV3SwipeStack = laV3SwipeStack;
        this.height = height;
    }

    @Override
    public int getCount() {
        return laArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return laArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids follow list order and are not tied to the
        // content.
        return position;
    }

    /**
     * Defers to BaseAdapter, whose default is 0 with a view type count of 1, so every position
     * reports the same view type to the recycling logic.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Returns the card view for a position. A new layout is inflated only when no recycled view is
     * supplied, and the card is rebound on every call. The holder travels in the view's tag so the
     * recycled path can reach the same two containers without another findViewById.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("AdapterPosLa", " Positon in adapter: " + position);
        Log.d("AdapterPosLa", " Positon in stack: " + laV3SwipeStack.getCurrentPosition());
        // Starts as the empty string so that a null challenge type reaches the "" case of both
        // switches. Switching on a null String throws NullPointerException.
        String type = "";
        ClustercontentLA clustercontentLA = laArrayList.get(position);
        String id = clustercontentLA.getChallengetype();
        if (id != null) {
            type = clustercontentLA.getChallengetype();
            Log.d(TAG, "Challenge Type : " + type);
        }

        // No recycled view, so the layout is inflated for this item's type and flags, and its root
        // card and inner layout are looked up once.
        if (convertView == null) {
            convertView = initCardView(clustercontentLA, type, parent);

            // If initCardView returned its bare fallback View, both lookups come back null and the
            // holder carries nulls into cardEngine.
            viewHolder = new ViewHolder();
            viewHolder.cardView = (CardView) convertView.findViewById(R.id.root_card_view);
            viewHolder.cardLayout = (RelativeLayout) convertView.findViewById(R.id.card_root_rlt);
            Log.d("LearningAidV3Activity", "Size of the array " + laArrayList.size());

            // Storing the holder as the tag is what lets the else branch recover it when the view
            // is recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for both fresh and recycled views, so text, listeners and visibility are
        // set again for the current item each time.
        cardEngine(type, clustercontentLA, viewHolder);
        Log.d("Cardheight", " height is" + " " + height);
        return convertView;
    }

    /**
     * Binds an already inflated card according to its challenge type. For MCQ-II, FITB and TF, a
     * pre card (pre true, dummy false, ILA false) is filled as a content template. A game card
     * (pre false, dummy false, ILA true) gets its quiz bound. Any other flag combination binds
     * nothing for these three types. An empty or unrecognised type is always rendered through
     * templateEngine, whatever its flags.
     */
    private void cardEngine(String type, ClustercontentLA clustercontentLA, ViewHolder viewHolder) {
        switch (type) {
            case MCQII:
                if (clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && !clustercontentLA.getILACard()) {
                    templateEngine(viewHolder.cardView, clustercontentLA);
                    Log.d(TAG, "PRE CARD");
                }
                if (!clustercontentLA.getPreCard() && clustercontentLA.getDummyContextCard()) {
                    if (clustercontentLA.getILACard()) {

                    }
                }

                if (!clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && clustercontentLA.getILACard()) {
                    Log.d(TAG, "GAME CARD");
                    // These defaults stand in until the card's data replaces them. When the card
                    // has no context list, the question list stays empty, size stays 0 and no MCQ
                    // binding happens.
                    ContextdetailLA contextdetailLA = new ContextdetailLA();
                    List<QuestiondetailLA> questiondetailLAList = new ArrayList<>();
                    // Starts at 0 so a card with no context detail fails the size check below and
                    // skips the MCQ binding.
                    int size = 0;
                    // Only the first context detail is consulted. Its question list, when not
                    // null, replaces the empty default, and its size decides whether initMCQII
                    // runs.
                    if (clustercontentLA.getContextdetailLA() != null && clustercontentLA.getContextdetailLA().get(0) != null) {

                        contextdetailLA = clustercontentLA.getContextdetailLA().get(0);

                        if (contextdetailLA.getQuestiondetailLA() != null) {
                            questiondetailLAList = contextdetailLA.getQuestiondetailLA();
                        }
                        Log.d(TAG, "Size of questions : " + questiondetailLAList.size());
                        size = questiondetailLAList.size();
                    }


                    // The four option views are collected in order opt_1 to opt_4. initMCQII reads
                    // them back by index 0 to 3 and pairs them with option entries 0 to 3, so this
                    // order must match the data order.
                    ArrayList<TextView> button_array = new ArrayList<>();
                    TextView questionView = (TextView) viewHolder.cardLayout.findViewById(R.id.mcq2_question);
                    TextView b1 = viewHolder.cardLayout.findViewById(R.id.mcq2_opt_1);
                    button_array.add(b1);
                    TextView b2 = viewHolder.cardLayout.findViewById(R.id.mcq2_opt_2);
                    button_array.add(b2);
                    TextView b3 = viewHolder.cardLayout.findViewById(R.id.mcq2_opt_3);
                    button_array.add(b3);
                    TextView b4 = viewHolder.cardLayout.findViewById(R.id.mcq2_opt_4);
                    button_array.add(b4);

                    // initMCQII reads element 0 of the question list, so it is called only when at
                    // least one question exists.
                    if (size > 0) {
                        initMCQII(clustercontentLA, questiondetailLAList, questionView, button_array, viewHolder.cardLayout);
                    }
                }
                break;

            // Same flag rules as MCQ-II. A game card here binds the first question of the first
            // context detail into the fill-in-the-blank layout.
            case FITB:
                if (clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && !clustercontentLA.getILACard()) {
                    templateEngine(viewHolder.cardView, clustercontentLA);
                    Log.d(TAG, "PRE CARD");
                }


                if (!clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && clustercontentLA.getILACard()) {
                    Log.d(TAG, "GAME CARD");
                    ContextdetailLA contextdetailLA = new ContextdetailLA();
                    QuestiondetailLA questiondetailLA = new QuestiondetailLA();
                    // Index 0 is used for both the context list and its question list, so only the
                    // first question of the first context is shown.
                    int index = 0;
                    if (clustercontentLA.getContextdetailLA() != null && clustercontentLA.getContextdetailLA().get(index) != null) {
                        contextdetailLA = clustercontentLA.getContextdetailLA().get(index);
                        if (contextdetailLA.getQuestiondetailLA() != null && contextdetailLA.getQuestiondetailLA().get(index) != null) {
                            questiondetailLA = contextdetailLA.getQuestiondetailLA().get(index);
                        }
                    }
                    // questiondetailLA starts as a new object and is replaced only by a non-null
                    // element, so it is never null here. The layout check is the part of this
                    // condition that can fail, when the inflated view lacks card_root_rlt.
                    if (questiondetailLA != null && viewHolder.cardLayout != null) {
                        initFITB(questiondetailLA, viewHolder.cardLayout);
                    }
                }
                break;
            // Same flag rules as the other quiz types. A game card binds the first question of the
            // first context into the true/false layout.
            case TF:
                if (clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && !clustercontentLA.getILACard()) {
                    templateEngine(viewHolder.cardView, clustercontentLA);
                    Log.d(TAG, "PRE CARD");
                }

                if (!clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && clustercontentLA.getILACard()) {
                    Log.d(TAG, "GAME CARD");
                    ContextdetailLA contextdetailLA = new ContextdetailLA();
                    QuestiondetailLA questiondetailLA = new QuestiondetailLA();
                    int index = 0;
                    // Mirrors the FITB lookup: the first context's first question, falling back to
                    // an empty QuestiondetailLA when the lists are missing.
                    if (clustercontentLA.getContextdetailLA() != null && clustercontentLA.getContextdetailLA().get(index) != null) {
                        contextdetailLA = clustercontentLA.getContextdetailLA().get(index);
                        if (contextdetailLA.getQuestiondetailLA() != null && contextdetailLA.getQuestiondetailLA().get(index) != null) {
                            questiondetailLA = contextdetailLA.getQuestiondetailLA().get(index);
                        }
                    }
                    if (questiondetailLA != null && viewHolder.cardLayout != null) {
                        initTF(questiondetailLA, viewHolder.cardLayout);
                    }
                }
                break;
            // Reached when the item's challenge type was null (see the empty default in getView).
            // The card is treated as a content template regardless of its pre/dummy/ILA flags.
            case "": {
                Log.d(TAG, "This happened : null/empty case");
                RelativeLayout cardLayout = viewHolder.cardLayout;
                templateEngine(viewHolder.cardView, clustercontentLA);
                break;
            }
            // Any challenge type not named above is also shown as a content template, matching the
            // master card layout that initCardView inflates for it.
            default: {
                Log.d(TAG, "This happened : default");
                RelativeLayout cardLayout = viewHolder.cardLayout;
                templateEngine(viewHolder.cardView, clustercontentLA);
                break;
            }
        }
    }

    /**
     * Chooses and inflates the layout for a new card. Pre cards and the empty or unknown types get
     * learning_aid_master_card_template. Game cards get learning_aid_mcq_2, learning_aid_fitb or
     * learning_aid_tf. The result starts as a plain View, so a null inflater or a flag combination
     * that matches no branch returns that empty View, which has none of the ids getView looks up.
     */
    private View initCardView(ClustercontentLA clustercontentLA, String type, ViewGroup parent) {
        // Each inflate below is guarded by a null check on this service lookup, so a missing
        // inflater falls through to the plain View.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = new View(context);
        switch (type) {
            case MCQII:
                if (inflater != null && clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && !clustercontentLA.getILACard()) {
                    // Inflating against the parent with attachToRoot false applies the parent's
                    // layout parameters while leaving it to the adapter view to add the card.
                    convertView = inflater.inflate(R.layout.learning_aid_master_card_template, parent, false);
                }
                if (!clustercontentLA.getPreCard() && clustercontentLA.getDummyContextCard()) {
                    if (clustercontentLA.getILACard()) {

                    }
                }

                // Game-card layout for MCQ-II. cardEngine looks up mcq2_question and mcq2_opt_1 to
                // mcq2_opt_4 inside it.
                if (inflater != null && !clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && clustercontentLA.getILACard()) {
                    convertView = inflater.inflate(R.layout.learning_aid_mcq_2, parent, false);
                }
                break;

            case FITB:
                if (inflater != null && clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && !clustercontentLA.getILACard()) {
                    convertView = inflater.inflate(R.layout.learning_aid_master_card_template, parent, false);
                }
                if (inflater != null && !clustercontentLA.getPreCard() && clustercontentLA.getDummyContextCard()) {
                    if (clustercontentLA.getILACard()) {

                    }
                }

                if (inflater != null && !clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && clustercontentLA.getILACard()) {
                    // Game-card layout for fill-in-the-blank. initFITB expects the game and
                    // success containers, the question view and three option views in it.
                    convertView = inflater.inflate(R.layout.learning_aid_fitb, parent, false);
                }
                break;
            case TF:
                if (inflater != null && clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && !clustercontentLA.getILACard()) {
                    convertView = inflater.inflate(R.layout.learning_aid_master_card_template, parent, false);
                }
                if (inflater != null && !clustercontentLA.getPreCard() && clustercontentLA.getDummyContextCard()) {
                    if (clustercontentLA.getILACard()) {

                    }
                }

                if (inflater != null && !clustercontentLA.getPreCard() && !clustercontentLA.getDummyContextCard() && clustercontentLA.getILACard()) {
                    // Game-card layout for true/false. initTF expects the bulb image, question
                    // view and the two answer views in it.
                    convertView = inflater.inflate(R.layout.learning_aid_tf, parent, false);
                }
                break;
            // An empty type gets the master template whatever its flags, which matches the "" case
            // in cardEngine that always calls templateEngine.
            case "":
                if (inflater != null) {
                    convertView = inflater.inflate(R.layout.learning_aid_master_card_template, parent, false);
                }
                Log.d(TAG, "Empty card template");
                break;
            default:
                if (inflater != null) {
                    convertView = inflater.inflate(R.layout.learning_aid_master_card_template, parent, false);
                }
                Log.d(TAG, "Default card template");
                break;
        }


        return convertView;
    }

    /**
     * Binds a fill-in-the-blank card. It shows the question with its blank marker replaced by
     * underscores and fills three options from the first three option entries. It also prebuilds a
     * sentence with the correct option highlighted. One listener shared by the three options
     * scores a tap, records it with the data helper and either completes the card with animations
     * and an auto-swipe or flags the miss. A miss may also reveal the answer when the question is
     * not mandatory.
     */
    private void initFITB(QuestiondetailLA questiondetail, RelativeLayout fitbLayout) {
        // Every quiz binder calls initQuestions on the shared helper before any answer for the
        // card can be recorded through addQuestion.
        LearningAidDataHelper.getInstance().initQuestions();
        // The FITB timer starts at bind time, so the first answer's spent time includes how long
        // the card sat in the stack before the tap.
        fitbTime = System.currentTimeMillis();
        Log.d("FITBTRANS", " height of rlt " + fitbLayout.getHeight());
        LinearLayout gameLayout = (LinearLayout) fitbLayout.findViewById(R.id.la_fitb_game_llt);
        LinearLayout correctLayout = (LinearLayout) fitbLayout.findViewById(R.id.la_fitb_success_llt);
        // The game container is made visible here because a recycled FITB view may carry state
        // from an earlier card.
        gameLayout.setVisibility(View.VISIBLE);
        TextView questionTV = (TextView) fitbLayout.findViewById(R.id.la_fitb_question);
        TextView option1TV = (TextView) fitbLayout.findViewById(R.id.la_fitb_opt1);
        TextView option2TV = (TextView) fitbLayout.findViewById(R.id.la_fitb_opt2);
        TextView option3TV = (TextView) fitbLayout.findViewById(R.id.la_fitb_opt3);
        option1TV.setTag("tv1");
        option1TV.setTag("tv2");
        option1TV.setTag("tv3");
        TextView correctStringTV = (TextView) correctLayout.findViewById(R.id.la_fitb_correct_string);
        // Captured for the listener and for the correct-answer search below. Unlike the option
        // fill, the loop at the answer search uses this list without a null check.
        List<OptiondetailLA> optiondetailLAList = questiondetail.getOptiondetailLA();
        // Once the list is non-empty, entries 1 and 2 are read without a size check, so it needs
        // at least three entries. A list of one or two throws IndexOutOfBoundsException from get.
        if (questiondetail.getOptiondetailLA() != null && !questiondetail.getOptiondetailLA().isEmpty()) {
            if (questiondetail.getOptiondetailLA().get(0) != null) {
                option1TV.setText(questiondetail.getOptiondetailLA().get(0).getOption());
            }
            if (questiondetail.getOptiondetailLA().get(1) != null) {
                option2TV.setText(questiondetail.getOptiondetailLA().get(1).getOption());
            }
            if (questiondetail.getOptiondetailLA().get(2) != null) {
                option3TV.setText(questiondetail.getOptiondetailLA().get(2).getOption());
            }
        }
        // The single-space defaults are what the highlighted sentence uses when the question is
        // null or empty.
        String prestring = " ";
        String poststring = " ";
        if (!StringCheckHelper.isStringNull(questiondetail.getQuestion())) {
            String qText = questiondetail.getQuestion();
            int i = 0;
            // The body ends in break, so it makes one pass. Within that pass, only the first
            // matching spelling of the marker is replaced.
            while (i >= 0) {

                // The marker is matched in five spellings, and replace swaps every occurrence of
                // the matched spelling for seven underscores. Example: "Water boils at [MBlank]
                // degrees" becomes "Water boils at _______ degrees".
                if (qText.contains("[MBlank]")) {
                    qText = qText.replace("[MBlank]", "_______");
                } else if (qText.contains("[Mblank]")) {
                    qText = qText.replace("[Mblank]", "_______");
                } else if (qText.contains("[mblank]")) {
                    qText = qText.replace("[mblank]", "_______");
                } else if (qText.contains("[mBlank]")) {
                    qText = qText.replace("[mBlank]", "_______");
                } else if (qText.contains("[MBLANK]")) {
                    qText = qText.replace("[MBLANK]", "_______");
                }
                questionTV.setText(qText);
                // Lets the question shrink from 23 dip down to 1 dip in steps of 1 so long
                // questions fit the card.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        questionTV, 1, 23, 1,
                        TypedValue.COMPLEX_UNIT_DIP);
                // prestring is everything before the first underscore. poststring starts at the
                // last underscore, and stripping underscores leaves the tail. Tracing "Water boils
                // at _______ degrees": prestring is "Water boils at " and poststring is "_
                // degrees" then " degrees". A question with no underscore makes indexOf return -1,
                // and substring(0, -1) throws StringIndexOutOfBoundsException.
                prestring = qText.substring(0, qText.indexOf("_"));
                poststring = qText.substring(qText.lastIndexOf("_"));
                poststring = poststring.replaceAll("_", "");
                Log.d("FITB", " Pre string " + prestring);
                Log.d("FITB", " Post string " + poststring);
                break;

            }
        }

        // The correct answer is the option whose answer flag trims to "C", ignoring case. If
        // several match, the last one wins, and if none match the text stays a single space.
        String actualAnswer = " ";
        for (OptiondetailLA optiondetailLA : optiondetailLAList) {
            if (optiondetailLA.getAnswer().trim().equalsIgnoreCase("C")) {
                actualAnswer = optiondetailLA.getOption();
            }
        }
        prestring.trim();
        actualAnswer.toLowerCase().trim();
        poststring.trim();
        actualAnswer.trim();
        // Builds the completed sentence: prestring in black, then the correct option padded by a
        // space on each side in white on the correct-answer background colour, then poststring in
        // black. For the example this reads "Water boils at " + " 100 " + " degrees". It goes into
        // the success text now and replaces the question after a correct tap.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString str1 = new SpannableString(prestring);
        str1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str1.length(), 0);
        builder.append(str1);
        SpannableString str2 = new SpannableString(" " + actualAnswer + " ");
        str2.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(context, R.color.white)),
                0, str2.length(), 0);
        str2.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.ila_correct_text_color)), 0, str2.length(), 0);
        builder.append(str2);

        SpannableString str3 = new SpannableString(poststring);
        str3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str3.length(), 0);
        builder.append(str3);
        correctStringTV.setText(builder, TextView.BufferType.SPANNABLE);

        // One listener instance serves all three options, so its clickable and answered fields are
        // shared by the three views of this card. clickable blocks taps during feedback, and
        // answered stops the delayed reveal once the right option has been picked.
        View.OnClickListener listener = new View.OnClickListener() {
            boolean clickable = true;
            boolean answered = false;

            @Override
            public void onClick(View view) {
                // A tap needs both the stack-wide gate and this card's clickable flag. Closing the
                // gate at once keeps other cards and repeated taps out while this one is being
                // scored.
                if (laV3SwipeStack.getClickHelper() && clickable) {
                    laV3SwipeStack.setClickHelper(false);
                    TextView clicked = (TextView) view;
                    // The original background is kept so the wrong-answer highlight can be undone
                    // 600 ms later.
                    Drawable bg = clicked.getBackground();
                    for (OptiondetailLA optiondetailLA : optiondetailLAList) {
                        // Options are matched by displayed text, ignoring case, and the loop runs
                        // over every option entry. A tap whose text matches none leaves the gate
                        // closed.
                        if (clicked.getText().toString().equalsIgnoreCase(optiondetailLA.getOption())) {
                            // Correct branch: the option turns to the correct style, and the card
                            // is locked by clickable false and marked answered so a pending reveal
                            // does nothing.
                            if (optiondetailLA.getAnswer().trim().equalsIgnoreCase("C")) {
                                Log.d("FITB", "Correct answer");
                                clicked.setBackground(ContextCompat.getDrawable(context, R.drawable.ila_fitb_correct_bg));
                                clicked.setTextColor(ContextCompat.getColor(context, R.color.white));
                                clickable = false;
                                answered = true;
                                // The question view now shows the completed sentence and slides to
                                // a quarter of the card height. The move waits 300 ms and takes
                                // 800 ms.
                                questionTV.setText(builder, TextView.BufferType.SPANNABLE);
                                questionTV.animate().y(height / 4).setDuration(800).setStartDelay(300).start();
                                // Records 1 for a correct answer, with whole seconds since bind or
                                // since the last recorded answer on a FITB card.
                                long spentTime = (System.currentTimeMillis() - fitbTime) / 1000;
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("question_id", optiondetailLA.getQuestionid());
                                jsonObject.addProperty("answer", 1);
                                jsonObject.addProperty("timespent", spentTime);
                                LearningAidDataHelper.getInstance().addQuestion(jsonObject);
                                // Restarting the timer means a later answer is measured from this
                                // tap, not from bind time.
                                fitbTime = System.currentTimeMillis();
                                // The three options fade to alpha 0 over 500 ms after a 200 ms
                                // delay, overlapping the question's slide.
                                ObjectAnimator anim1 = ObjectAnimator.ofFloat
                                        (option1TV, "alpha", 0);
                                anim1.setDuration(500);
                                anim1.setStartDelay(200);
                                anim1.start();

                                ObjectAnimator anim2 = ObjectAnimator.ofFloat
                                        (option2TV, "alpha", 0);
                                anim2.setDuration(500);
                                anim2.setStartDelay(200);
                                anim2.start();

                                ObjectAnimator anim3 = ObjectAnimator.ofFloat
                                        (option3TV, "alpha", 0);
                                anim3.setDuration(500);
                                anim3.setStartDelay(200);
                                anim3.start();
                                // The gate reopens 1000 ms after the tap, then the card waits
                                // FITB_CORRECT_STAY_DURATION (1500 ms) more before swiping up. The
                                // swipe therefore starts 2500 ms after the tap and runs for 1000
                                // ms.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        laV3SwipeStack.setClickHelper(true);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                laV3SwipeStack.swipeTopViewToUp(CARD_AUTOSWIPE_DURATION);
                                            }
                                        }, FITB_CORRECT_STAY_DURATION);
                                    }
                                }, 1000);
                            } else if (optiondetailLA.getAnswer().trim().equalsIgnoreCase("I")) {
                                // Incorrect branch, for options flagged "I". Options with any
                                // other flag match here but are neither scored nor styled, and the
                                // gate they closed stays closed. clickable stays false until the
                                // 600 ms restore below.
                                clickable = false;
                                // Vibrator.vibrate(long) buzzes for 200 ms, which requires the
                                // VIBRATE permission in the manifest.
                                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(200);
                                clicked.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_ila_fitb_wrong_box));

                                Log.d("FITB", "Incorrect answer");
                                // Shake keyframes in pixels on translationX, shrinking from 35 to
                                // 0, played over 500 ms.
                                ObjectAnimator.ofFloat(clicked, "translationX", 0, 35, -35, 35, -35, 25, -25, 10,
                                        -10, 0).setDuration(500).start();
                                // Records 0 for the miss and restarts the timer, so a retry on the
                                // same card is timed from this tap.
                                long spentTime = (System.currentTimeMillis() - fitbTime) / 1000;
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("question_id", optiondetailLA.getQuestionid());
                                jsonObject.addProperty("answer", 0);
                                jsonObject.addProperty("timespent", spentTime);
                                LearningAidDataHelper.getInstance().addQuestion(jsonObject);
                                fitbTime = System.currentTimeMillis();
                                // Unlike the correct path, a miss reopens the stack gate at once.
                                // Only this card's clickable flag holds taps off until the
                                // background is restored.
                                laV3SwipeStack.setClickHelper(true);
                                // After 600 ms the tapped option gets its saved background back
                                // and taps on this card are allowed again.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        clicked.setBackground(bg);
                                        clickable = true;
                                    }
                                }, 600);

                                // Only an isMandatory value trimming to "0" schedules the reveal.
                                // Any other value, or a null or empty one, leaves the user to keep
                                // trying until they pick the right option.
                                if (!StringCheckHelper.isStringNull(questiondetail.getIsMandatory())) {
                                    if (questiondetail.getIsMandatory().trim().equalsIgnoreCase("0")) {
                                        // Fires FITB_CORRECT_STAY_DURATION (1500 ms) after the
                                        // miss. If the user has not answered correctly by then,
                                        // every option showing the correct text is highlighted,
                                        // taps are blocked, and 800 ms later the card swipes up,
                                        // 2300 ms after the miss.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A correct tap in the meantime set answered, so
                                                // this reveal stops here and leaves the correct
                                                // path's own swipe to finish the card.
                                                if (answered) return;
                                                laV3SwipeStack.setClickHelper(true);
                                                clickable = false;
                                                // Every "C" option is looked up, and each of the
                                                // three views whose text equals it, ignoring case,
                                                // gets the correct background. Text colour is left
                                                // as it was, unlike the correct-tap path.
                                                for (OptiondetailLA optiondetailLA : optiondetailLAList) {
                                                    if (optiondetailLA.getAnswer().trim().equalsIgnoreCase("C")) {
                                                        String str = optiondetailLA.getOption();
                                                        if (option1TV.getText().toString().equalsIgnoreCase(str)) {
                                                            option1TV.setBackground(ContextCompat.getDrawable(context, R.drawable.ila_fitb_correct_bg));
                                                        }
                                                        if (option2TV.getText().toString().equalsIgnoreCase(str)) {
                                                            option2TV.setBackground(ContextCompat.getDrawable(context, R.drawable.ila_fitb_correct_bg));
                                                        }
                                                        if (option3TV.getText().toString().equalsIgnoreCase(str)) {
                                                            option3TV.setBackground(ContextCompat.getDrawable(context, R.drawable.ila_fitb_correct_bg));
                                                        }
                                                    }
                                                }
                                                // FITB_CORRECT_STAY_DURATION - 700 is 800 ms, the
                                                // time the revealed answer stays before the swipe.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        laV3SwipeStack.swipeTopViewToUp(CARD_AUTOSWIPE_DURATION);
                                                        clickable = false;
                                                    }
                                                }, FITB_CORRECT_STAY_DURATION - 700);

                                            }
                                        }, FITB_CORRECT_STAY_DURATION);

                                    }


                                }

                            }
                        }
                    }
                }

            }
        };
        // The same listener object goes on all three options, which is what makes clickable and
        // answered card-wide.
        option1TV.setOnClickListener(listener);
        option2TV.setOnClickListener(listener);
        option3TV.setOnClickListener(listener);
    }

    /**
     * Binds a true/false card. It styles the two answer views with an asset font and shows the
     * question. One listener judges a tap by the view's displayed text against the question's
     * answer id. A correct tap records 1, hides the other answer, lights the bulb and swipes after
     * 800 ms. A miss records 0, shakes and buzzes, then either resets for another try when the
     * question is mandatory or swipes away after 800 ms.
     */
    private void initTF(QuestiondetailLA questiondetailLA, RelativeLayout tfLayout) {
        LearningAidDataHelper.getInstance().initQuestions();
        // Spent time for TF answers is measured from this bind, or from the previous recorded
        // answer on this card.
        tfTime = System.currentTimeMillis();
        ImageView bulbiImage = (ImageView) tfLayout.findViewById(R.id.learning_aid_tf_bulb_image);
        TextView question = (TextView) tfLayout.findViewById(R.id.learning_aid_tf_question_tv);
        TextView trueBtn = (TextView) tfLayout.findViewById(R.id.learning_aid_tf_true_btn);
        TextView falseBtn = (TextView) tfLayout.findViewById(R.id.learning_aid_tf_false_btn);
        // The font is loaded from assets on every bind. Typeface.createFromAsset throws a
        // RuntimeException if the asset path does not exist.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/MotionControl-Bold.otf");
        trueBtn.setTypeface(typeface);
        falseBtn.setTypeface(typeface);
        // Both answer views may shrink from 60 dip down to 1 dip so the label fits its box.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                trueBtn, 1, 60, 1,
                TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                falseBtn, 1, 60, 1,
                TypedValue.COMPLEX_UNIT_DIP);
        if (!StringCheckHelper.isStringNull(questiondetailLA.getQuestion())) {

            question.setText(questiondetailLA.getQuestion());
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    question, 1, 20, 1,
                    TypedValue.COMPLEX_UNIT_DIP);
        }


        // One listener serves both answer views. answered is set only by a correct tap, so after a
        // mandatory miss both views stay live for another try.
        View.OnClickListener listener = new View.OnClickListener() {
            boolean answered = false;

            @Override
            public void onClick(View view) {
                // Only the stack's shared gate is checked here. Nothing in this listener closes
                // it, but a correct answer ends further taps on this card.
                if (laV3SwipeStack.getClickHelper() && !answered) {
                    TextView clicked = (TextView) view;
                    // Mandatory only when isMandatory trims to "1". "0", other values and null or
                    // empty all leave it false, and a miss then auto-swipes.
                    Boolean mandatory = false;
                    Boolean validTF = false, inValidTF = false;
                    Boolean isAnswerTrue = false;
                    String answer = questiondetailLA.getAnswerID();
                    if (!StringCheckHelper.isStringNull(questiondetailLA.getIsMandatory())) {
                        if (questiondetailLA.getIsMandatory().trim().equalsIgnoreCase("1")) {
                            mandatory = true;
                        } else if (questiondetailLA.getIsMandatory().trim().equalsIgnoreCase("0")) {
                            mandatory = false;
                        }
                    }
                    // Which button was tapped is read from its displayed text, "TRUE" or "FALSE",
                    // ignoring case. If the layout labels differ, neither flag is set and the tap
                    // does nothing.
                    if (clicked.getText().toString().equalsIgnoreCase("TRUE")) {
                        validTF = true;
                    } else if (clicked.getText().toString().equalsIgnoreCase("FALSE")) {
                        inValidTF = true;
                    }
                    // The answer id is compared after trimming, ignoring case. Any value other
                    // than "t" leaves isAnswerTrue false, so it is scored the same as "f".
                    if (answer.trim().equalsIgnoreCase("t")) {
                        isAnswerTrue = true;
                    } else if (answer.trim().equalsIgnoreCase("f")) {
                        isAnswerTrue = false;
                    }

                    Log.d("TFILA", "qdetail: " + questiondetailLA.getAnswerID());

                    // True was tapped and an answer id exists. The score depends on whether the
                    // expected answer is true.
                    if (validTF && !StringCheckHelper.isStringNull(questiondetailLA.getAnswerID())) {
                        if (isAnswerTrue) {
                            // Correct True: record 1, colour the tapped label and card as correct,
                            // hide False, lock the card, show the true bulb and swipe 800 ms
                            // later.
                            long spentTime = (System.currentTimeMillis() - tfTime) / 1000;
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("question_id", questiondetailLA.getQuestionID());
                            jsonObject.addProperty("answer", 1);
                            jsonObject.addProperty("timespent", spentTime);
                            LearningAidDataHelper.getInstance().addQuestion(jsonObject);
                            tfTime = System.currentTimeMillis();
                            clicked.setTextColor(ContextCompat.getColor(context, R.color.ila_correct_text_color));
                            tfLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ila_correct_fade_color));
                            falseBtn.setVisibility(View.INVISIBLE);
                            answered = true;
                            bulbiImage.setImageResource(R.drawable.tf_true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    laV3SwipeStack.swipeTopViewToUp(CARD_AUTOSWIPE_DURATION);
                                }
                            }, FITB_CORRECT_STAY_DURATION - 700);
                        } else {
                            // Wrong True: record 0, colour the label and card as wrong and show
                            // the false bulb. The shake plays over 800 ms with a 200 ms buzz.
                            long spentTime = (System.currentTimeMillis() - tfTime) / 1000;
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("question_id", questiondetailLA.getQuestionID());
                            jsonObject.addProperty("answer", 0);
                            jsonObject.addProperty("timespent", spentTime);
                            LearningAidDataHelper.getInstance().addQuestion(jsonObject);
                            tfTime = System.currentTimeMillis();
                            clicked.setTextColor(ContextCompat.getColor(context, R.color.ila_wrong_text_color));
                            tfLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ila_wrong_fade_color));
                            bulbiImage.setImageResource(R.drawable.tf_false);
                            ObjectAnimator.ofFloat(clicked, "translationX", 0, 35, -35, 35, -35, 25, -25, 10,
                                    -10, 0).setDuration(CARD_AUTOSWIPE_DURATION - 200).start();
                            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(200);
                            // Mandatory misses revert after 600 ms to the white card, the
                            // highlight text colour and the disabled bulb, so the question can be
                            // tried again. Non-mandatory misses swipe away 800 ms after the tap.
                            if (mandatory) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tfLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                                        clicked.setTextColor(ContextCompat.getColor(context, R.color.learning_aid_mcq2_highlight));
                                        bulbiImage.setImageResource(R.drawable.tf_disabled);
                                    }
                                }, FITB_CORRECT_STAY_DURATION - 900);
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        laV3SwipeStack.swipeTopViewToUp(CARD_AUTOSWIPE_DURATION);
                                    }
                                }, CARD_AUTOSWIPE_DURATION - 200);

                            }
                        }
                    }
                    // False was tapped. This mirrors the True branch with the expected answer
                    // inverted, so a false answer id makes this tap correct and hides the True
                    // view.
                    if (inValidTF && !StringCheckHelper.isStringNull(questiondetailLA.getAnswerID())) {
                        if (!isAnswerTrue) {
                            // Correct False: record 1 and restart the timer, then lock the card
                            // and swipe after 800 ms.
                            long spentTime = (System.currentTimeMillis() - tfTime) / 1000;
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("question_id", questiondetailLA.getQuestionID());
                            jsonObject.addProperty("answer", 1);
                            jsonObject.addProperty("timespent", spentTime);
                            LearningAidDataHelper.getInstance().addQuestion(jsonObject);
                            tfTime = System.currentTimeMillis();
                            clicked.setTextColor(ContextCompat.getColor(context, R.color.ila_correct_text_color));
                            tfLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ila_correct_fade_color));
                            trueBtn.setVisibility(View.INVISIBLE);
                            answered = true;
                            bulbiImage.setImageResource(R.drawable.tf_true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    laV3SwipeStack.swipeTopViewToUp(CARD_AUTOSWIPE_DURATION);
                                }
                            }, FITB_CORRECT_STAY_DURATION - 700);
                        } else {
                            // Wrong False: record 0. Mandatory questions reset after 600 ms for
                            // another try. Otherwise the card swipes 800 ms after the tap.
                            long spentTime = (System.currentTimeMillis() - tfTime) / 1000;
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("question_id", questiondetailLA.getQuestionID());
                            jsonObject.addProperty("answer", 0);
                            jsonObject.addProperty("timespent", spentTime);
                            LearningAidDataHelper.getInstance().addQuestion(jsonObject);
                            tfTime = System.currentTimeMillis();
                            clicked.setTextColor(ContextCompat.getColor(context, R.color.ila_wrong_text_color));
                            tfLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ila_wrong_fade_color));
                            ObjectAnimator.ofFloat(clicked, "translationX", 0, 35, -35, 35, -35, 25, -25, 10,
                                    -10, 0).setDuration(CARD_AUTOSWIPE_DURATION - 200).start();
                            bulbiImage.setImageResource(R.drawable.tf_false);
                            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(200);
                            if (mandatory) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tfLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                                        clicked.setTextColor(ContextCompat.getColor(context, R.color.learning_aid_mcq2_highlight));
                                        bulbiImage.setImageResource(R.drawable.tf_disabled);
                                    }
                                }, FITB_CORRECT_STAY_DURATION - 900);
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        laV3SwipeStack.swipeTopViewToUp(CARD_AUTOSWIPE_DURATION);
                                    }
                                }, CARD_AUTOSWIPE_DURATION - 200);

                            }
                        }
                    }
                }
            }
        };
        // Both answer views share this listener, so answered locks the whole card after a correct
        // tap.
        trueBtn.setOnClickListener(listener);
        falseBtn.setOnClickListener(listener);

    }

    /**
     * Binds an MCQ-II card from the first question in the list. It fills the question and four
     * options by index and attaches one listener to the four views. A tap is correct when the
     * option's answer flag equals the question's answer id. Whether a miss reveals the answer and
     * swipes, or resets for another try, depends on the mandatory flag of the cluster content, not
     * of the question.
     */
    private void initMCQII(ClustercontentLA clustercontentLA, List<QuestiondetailLA> questiondetail, TextView questionTV, ArrayList<TextView> opt, RelativeLayout mcqII_rlt) {
        LearningAidDataHelper.getInstance().initQuestions();
        mcqTime = System.currentTimeMillis();
        // Mandatory comes from the card-level content item here, while TF and FITB read
        // isMandatory from the question.
        boolean ila_card_mandatory = clustercontentLA.getMandatory();
        Log.d("MCQIIDEB", " card is mandatory : " + ila_card_mandatory);
        if (questiondetail.get(0) != null) {


            TextView b1 = opt.get(0);
            TextView b2 = opt.get(1);
            TextView b3 = opt.get(2);
            TextView b4 = opt.get(3);

            // Options may shrink from 14 dip down to 1 dip so longer choices fit their boxes.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    b1, 1, 14, 1,
                    TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    b2, 1, 14, 1,
                    TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    b3, 1, 14, 1,
                    TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    b4, 1, 14, 1,
                    TypedValue.COMPLEX_UNIT_DIP);


            // The option list and expected answer id are captured for the listener. Scoring
            // compares option answer flags to this id.
            List<OptiondetailLA> optiondetailLAList = questiondetail.get(0).getOptiondetailLA();
            String answer = questiondetail.get(0).getAnswerID();

            if (!StringCheckHelper.isStringNull(questiondetail.get(0).getQuestion())) {
                questionTV.setText(questiondetail.get(0).getQuestion());
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        questionTV, 1, 20, 1,
                        TypedValue.COMPLEX_UNIT_DIP);
            }
            // Entries 0 to 3 are read without a size check, so the first question needs at least
            // four options. Fewer throws IndexOutOfBoundsException. An empty option text leaves
            // that view's previous text in place.
            if (!StringCheckHelper.isStringNull(questiondetail.get(0).getOptiondetailLA().get(0).getOption())) {
                b1.setText(questiondetail.get(0).getOptiondetailLA().get(0).getOption());
            }
            if (!StringCheckHelper.isStringNull(questiondetail.get(0).getOptiondetailLA().get(1).getOption())) {
                b2.setText(questiondetail.get(0).getOptiondetailLA().get(1).getOption());
            }
            if (!StringCheckHelper.isStringNull(questiondetail.get(0).getOptiondetailLA().get(2).getOption())) {
                b3.setText(questiondetail.get(0).getOptiondetailLA().get(2).getOption());
            }
            if (!StringCheckHelper.isStringNull(questiondetail.get(0).getOptiondetailLA().get(3).getOption())) {
                b4.setText(questiondetail.get(0).getOptiondetailLA().get(3).getOption());
            }
            // answered is shared by the four options of this card and is set only by a correct
            // tap.
            View.OnClickListener listener = new View.OnClickListener() {
                boolean answered = false;

                @Override
                public void onClick(View view) {
                    Log.d("TESTCLICK", "ONCLICK IS HAPPENING");
                    // The stack gate and this card's answered flag must both allow the tap. The
                    // MCQ listener never closes the gate itself.
                    if (laV3SwipeStack.getClickHelper() && !answered) {
                        TextView clicked = (TextView) view;

                        for (OptiondetailLA options : optiondetailLAList) {
                            // The tapped view is matched to its option by text, ignoring case.
                            if (options.getOption().equalsIgnoreCase(String.valueOf(clicked.getText()))) {
                                // A second stack-level check: while the stack reports touch
                                // disabled, a matching tap is ignored without scoring.
                                if (!laV3SwipeStack.getDisableTouch()) {
                                    // Correct when this option's answer flag equals the question's
                                    // answer id, ignoring case. For example an id of "B" matches
                                    // an option flagged "b".
                                    if (options.getAnswer().equalsIgnoreCase(answer)) {
                                        // Records 1 with whole seconds since bind or since the
                                        // last recorded MCQ answer, then restarts the timer.
                                        long spentTime = (System.currentTimeMillis() - mcqTime) / 1000;
                                        JsonObject jsonObject = new JsonObject();
                                        jsonObject.addProperty("question_id", options.getQuestionid());
                                        jsonObject.addProperty("answer", 1);
                                        jsonObject.addProperty("timespent", spentTime);

                                        LearningAidDataHelper.getInstance().addQuestion(jsonObject);
                                        mcqTime = System.currentTimeMillis();
                                        clicked.setTextColor(ContextCompat.getColor(context, R.color.ila_correct_text_color));
                                        clicked.setBackground(ContextCompat.getDrawable(context, R.drawable.correct_mcq_container_bg));
                                        // Locks the card and swipes it up 800 ms later.
                                        answered = true;
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                laV3SwipeStack.swipeTopViewToUp(CARD_AUTOSWIPE_DURATION);
                                            }
                                        }, FITB_CORRECT_STAY_DURATION - 700);


                                    } else {

                                        // Wrong option: record 0, restart the timer, style the
                                        // tapped option as wrong, buzz for 200 ms and shake it
                                        // over 800 ms.
                                        long spentTime = (System.currentTimeMillis() - mcqTime) / 1000;
                                        JsonObject jsonObject = new JsonObject();
                                        jsonObject.addProperty("question_id", options.getQuestionid());
                                        jsonObject.addProperty("answer", 0);
                                        jsonObject.addProperty("timespent", spentTime);
                                        LearningAidDataHelper.getInstance().addQuestion(jsonObject);
                                        mcqTime = System.currentTimeMillis();
                                        clicked.setTextColor(ContextCompat.getColor(context, R.color.ila_wrong_text_color));
                                        clicked.setBackground(ContextCompat.getDrawable(context, R.drawable.wrong_mcq_container_bg));
                                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                        v.vibrate(200);
                                        ObjectAnimator.ofFloat(view, "translationX", 0, 35, -35, 35, -35, 25, -25, 10,
                                                -10, 0).setDuration(CARD_AUTOSWIPE_DURATION - 200).start();

                                        // Non-mandatory: the correct option is highlighted and the
                                        // card swipes 1500 ms after the miss. Within the else-if
                                        // chain, only the first of b1 to b4 whose text equals the
                                        // correct option is marked.
                                        if (!ila_card_mandatory) {
                                            for (OptiondetailLA correctOption : optiondetailLAList) {
                                                if (correctOption.getAnswer().equalsIgnoreCase(answer)) {
                                                    if (!StringCheckHelper.isStringNull(correctOption.getOption())) {
                                                        if (b1.getText().toString().equalsIgnoreCase(correctOption.getOption())) {
                                                            b1.setTextColor(ContextCompat.getColor(context, R.color.ila_correct_text_color));
                                                            b1.setBackground(ContextCompat.getDrawable(context, R.drawable.correct_mcq_container_bg));
                                                        } else if (b2.getText().toString().equalsIgnoreCase(correctOption.getOption())) {
                                                            b2.setTextColor(ContextCompat.getColor(context, R.color.ila_correct_text_color));
                                                            b2.setBackground(ContextCompat.getDrawable(context, R.drawable.correct_mcq_container_bg));
                                                        } else if (b3.getText().toString().equalsIgnoreCase(correctOption.getOption())) {
                                                            b3.setTextColor(ContextCompat.getColor(context, R.color.ila_correct_text_color));
                                                            b3.setBackground(ContextCompat.getDrawable(context, R.drawable.correct_mcq_container_bg));
                                                        } else if (b4.getText().toString().equalsIgnoreCase(correctOption.getOption())) {
                                                            b4.setTextColor(ContextCompat.getColor(context, R.color.ila_correct_text_color));
                                                            b4.setBackground(ContextCompat.getDrawable(context, R.drawable.correct_mcq_container_bg));
                                                        }
                                                    }

                                                }

                                            }
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    laV3SwipeStack.swipeTopViewToUp(CARD_AUTOSWIPE_DURATION);
                                                }
                                            }, FITB_CORRECT_STAY_DURATION);

                                        } else {
                                            // Mandatory: after 600 ms the tapped option reverts to
                                            // its normal colour and container, and its parent gets
                                            // a white background, so another try is possible. The
                                            // cast needs each option's parent to be a
                                            // LinearLayout, otherwise ClassCastException is thrown
                                            // here.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    clicked.setTextColor(ContextCompat.getColor(context, R.color.learning_aid_mcq2_highlight));
                                                    clicked.setBackground(ContextCompat.getDrawable(context, R.drawable.mcq2_option_container));
                                                    ((LinearLayout) clicked.getParent()).setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                                                }
                                            }, FITB_CORRECT_STAY_DURATION - 900);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            };
            // All four options share this listener, so one correct tap locks the whole card.
            b1.setOnClickListener(listener);
            b2.setOnClickListener(listener);
            b3.setOnClickListener(listener);
            b4.setOnClickListener(listener);
        }

    }

    /**
     * Wires the start button on a content card. While the stack gate is open, a tap hands this
     * content item to the stack's startILA.
     */
    private void setOutCardILA(ClustercontentLA clustercontentLA, Button startGameBtn) {
        startGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (laV3SwipeStack.getClickHelper()) {
                    Log.d("ILAOUT", " Click working");
                    laV3SwipeStack.startILA(clustercontentLA);
                }
            }
        });
    }

    /**
     * Fills the master card template for one content item. The start button is shown and wired
     * only when the item has an out-card ILA. The template id selects one section, which is made
     * visible and filled with image, video, title or body text. In the ordered templates the
     * section's children are rearranged by the sub template id. Ids outside 1 to 9, or with no
     * case here, leave every section as inflated.
     */
    private void templateEngine(CardView template, ClustercontentLA clustercontentLA) {
        final RelativeLayout card_root = (RelativeLayout) template.findViewById(R.id.card_root_rlt);
        final Button startGameBtn = (Button) template.findViewById(R.id.start_game_btn);
        final String templateId = clustercontentLA.getLaTemplateid();
        final String subTemplateId = clustercontentLA.getLaSubtemplate();
        final String fullscreen = clustercontentLA.getFullscreen();
        // getOutCardILA decides the button's visibility on every bind, which also hides a button
        // left visible on a recycled card.
        if (clustercontentLA.getOutCardILA()) {
            startGameBtn.setVisibility(View.VISIBLE);
            setOutCardILA(clustercontentLA, startGameBtn);
        } else {
            startGameBtn.setVisibility(View.GONE);
        }

        // Switching on a null template id throws NullPointerException, so every content item
        // reaching this method needs one.
        switch (templateId) {
            case "1": {
                // Template 1: image container, title and body in one LinearLayout, reordered by
                // the sub template and zoomable when fullscreen is "1".
                LinearLayout templateOne = (LinearLayout) card_root.findViewById(R.id.template_id_1_root);
                templateOne.setVisibility(View.VISIBLE);
                RelativeLayout child_one = (RelativeLayout) templateOne.findViewById(R.id.template_id_1_imagecontainer);
                TextView title = (TextView) templateOne.findViewById(R.id.template_id_1_title);
                TextView body = (TextView) templateOne.findViewById(R.id.template_id_1_body_text);

                // Takes the section's first three children in their current order. The sub
                // template cases show the letters I, T and B stand for positions 0, 1 and 2.
                View[] child = new View[3];
                for (int i = 0; i <= 2; i++) {
                    child[i] = templateOne.getChildAt(i);
                }

                // All children are removed and re-added in the new order. A sub template id with
                // no matching case leaves the section empty, and a null one throws on trim.
                templateOne.removeAllViews();

                // Re-add the children in the order given by the sub template id
                Log.d(TAG, " Template id: " + templateId + " Sub template id " + subTemplateId);
                // Example: "TBI" adds child 1, then child 2, then child 0, which puts title, body,
                // image from top to bottom.
                switch (subTemplateId.trim()) {
                    case "ITB":
                        templateOne.addView(child[0]);
                        templateOne.addView(child[1]);
                        templateOne.addView(child[2]);
                        Log.d(TAG, "case 1");
                        break;

                    case "IBT":
                        templateOne.addView(child[0]);
                        templateOne.addView(child[2]);
                        templateOne.addView(child[1]);
                        Log.d(TAG, "case 2");
                        break;

                    case "TIB":
                        templateOne.addView(child[1]);
                        templateOne.addView(child[0]);
                        templateOne.addView(child[2]);
                        Log.d(TAG, "case 3");
                        break;

                    case "TBI":
                        templateOne.addView(child[1]);
                        templateOne.addView(child[2]);
                        templateOne.addView(child[0]);
                        Log.d(TAG, "case 4");
                        break;

                    case "BTI":
                        templateOne.addView(child[2]);
                        templateOne.addView(child[1]);
                        templateOne.addView(child[0]);
                        Log.d(TAG, "case 5");
                        break;

                    case "BIT":
                        templateOne.addView(child[2]);
                        templateOne.addView(child[0]);
                        templateOne.addView(child[1]);
                        Log.d(TAG, "case 6");
                        break;
                }

                templateOne.invalidate();

                // image
                if (!StringCheckHelper.isStringNull(clustercontentLA.getImageicon())) {
                    // The image URL is loaded with Picasso. When fullscreen is "1", the zoom
                    // button is shown and opens ZoomImageActivity with the same URL. Otherwise the
                    // button keeps its inflated visibility.
                    Picasso.get().load(clustercontentLA.getImageicon()).into((ImageView) child_one.findViewById(R.id.template_id_1_imageview));
                    if (fullscreen != null && fullscreen.equalsIgnoreCase("1")) {
                        child_one.findViewById(R.id.zoom_button).setVisibility(View.VISIBLE);
                        child_one.findViewById(R.id.zoom_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(ZoomImageActivity.getStartIntent(context, clustercontentLA.getImageicon()));
                            }
                        });
                    }
                }

                // title
                if (!StringCheckHelper.isStringNull(clustercontentLA.getHeader())) {
                    // Title text may range from 23 dip down to 10 dip, a higher floor than bodies,
                    // which can shrink to 1 dip.
                    title.setText(clustercontentLA.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            title, 10, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlecolor())) {
                        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB plus a set
                        // of colour names, and throws IllegalArgumentException for anything else.
                        title.setTextColor(Color.parseColor(clustercontentLA.getLaTitlecolor()));
                    }

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlehposition())) {
                        // "left", "right" and "center" set the gravity, and any other trimmed
                        // value centres the title.
                        switch (clustercontentLA.getLaTitlehposition().trim()) {
                            case "left":
                                title.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                title.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                title.setGravity(Gravity.CENTER);
                                break;

                            default:
                                title.setGravity(Gravity.CENTER);
                        }
                    }

                }

                // body
                if (!StringCheckHelper.isStringNull(clustercontentLA.getContentbody())) {

                    // Body text may shrink from 23 dip down to 1 dip to fit the card.
                    body.setText(clustercontentLA.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            body, 1, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodyhposition())) {
                        switch (clustercontentLA.getLaBodyhposition().trim()) {
                            case "left":
                                // LEFT | CENTER works out to left and vertically centred. The
                                // horizontal bits of LEFT (0x03) ORed with CENTER_HORIZONTAL
                                // (0x01) stay 0x03, and CENTER adds CENTER_VERTICAL. RIGHT |
                                // CENTER gives right and vertically centred in the same way.
                                body.setGravity(Gravity.LEFT | Gravity.CENTER);
                                break;

                            case "right":
                                body.setGravity(Gravity.RIGHT | Gravity.CENTER);
                                break;

                            case "center":
                                body.setGravity(Gravity.CENTER);
                                break;

                            default:
                                body.setGravity(Gravity.CENTER);
                        }
                    }

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodycolor())) {
                        // An invalid colour string here throws from parseColor, after the body
                        // text has already been set.
                        body.setTextColor(Color.parseColor(clustercontentLA.getLaBodycolor()));

                    }
                }
            }
            break;


            // Template 2 repeats template 1's behaviour against its own section ids, including the
            // I, T, B ordering of children 0 to 2 and the zoom_button2 shown when fullscreen is
            // "1".
            case "2": {
                LinearLayout templateTwo = (LinearLayout) card_root.findViewById(R.id.template_id_2_root);
                templateTwo.setVisibility(View.VISIBLE);

                RelativeLayout child_one_two = (RelativeLayout) templateTwo.findViewById(R.id.template_id_2_imagecontainer);
                TextView title_two = (TextView) templateTwo.findViewById(R.id.template_id_2_title);
                TextView body_two = (TextView) templateTwo.findViewById(R.id.template_id_2_body_text);

                // Child positions 0, 1 and 2 are the ones the I, T and B letters refer to, as in
                // template 1.
                View[] child_two = new View[3];
                for (int i = 0; i <= 2; i++) {
                    child_two[i] = templateTwo.getChildAt(i);
                }

                templateTwo.removeAllViews();

                Log.d(TAG, " Template id: " + templateId + " Sub template id " + subTemplateId);
                // Same six orderings as template 1. An unmatched sub template id leaves this
                // section without children.
                switch (subTemplateId.trim()) {
                    case "ITB":
                        templateTwo.addView(child_two[0]);
                        templateTwo.addView(child_two[1]);
                        templateTwo.addView(child_two[2]);
                        Log.d(TAG, "case 1");
                        break;

                    case "IBT":
                        templateTwo.addView(child_two[0]);
                        templateTwo.addView(child_two[2]);
                        templateTwo.addView(child_two[1]);
                        Log.d(TAG, "case 2");
                        break;

                    case "TIB":
                        templateTwo.addView(child_two[1]);
                        templateTwo.addView(child_two[0]);
                        templateTwo.addView(child_two[2]);
                        Log.d(TAG, "case 3");
                        break;

                    case "TBI":
                        templateTwo.addView(child_two[1]);
                        templateTwo.addView(child_two[2]);
                        templateTwo.addView(child_two[0]);
                        Log.d(TAG, "case 4");
                        break;

                    case "BTI":
                        templateTwo.addView(child_two[2]);
                        templateTwo.addView(child_two[1]);
                        templateTwo.addView(child_two[0]);
                        Log.d(TAG, "case 5");
                        break;

                    case "BIT":
                        templateTwo.addView(child_two[2]);
                        templateTwo.addView(child_two[0]);
                        templateTwo.addView(child_two[1]);
                        Log.d(TAG, "case 6");
                        break;
                }

                templateTwo.invalidate();

                // image
                if (!StringCheckHelper.isStringNull(clustercontentLA.getImageicon())) {
                    // Zoom opens the same image URL in ZoomImageActivity and appears only when
                    // fullscreen is "1".
                    Picasso.get().load(clustercontentLA.getImageicon()).into((ImageView) child_one_two.findViewById(R.id.template_id_2_imageview));
                    if (fullscreen != null && fullscreen.equalsIgnoreCase("1")) {
                        child_one_two.findViewById(R.id.zoom_button2).setVisibility(View.VISIBLE);
                        child_one_two.findViewById(R.id.zoom_button2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(ZoomImageActivity.getStartIntent(context, clustercontentLA.getImageicon()));
                            }
                        });
                    }
                }

                // title
                if (!StringCheckHelper.isStringNull(clustercontentLA.getHeader())) {
                    // Title shrinks no lower than 10 dip, with colour and horizontal position
                    // handled as in template 1.
                    title_two.setText(clustercontentLA.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            title_two, 10, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlecolor())) {
                        title_two.setTextColor(Color.parseColor(clustercontentLA.getLaTitlecolor()));
                    }

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlehposition())) {
                        switch (clustercontentLA.getLaTitlehposition().trim()) {
                            case "left":
                                title_two.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                title_two.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                title_two.setGravity(Gravity.CENTER);
                                break;

                            default:
                                title_two.setGravity(Gravity.CENTER);
                        }
                    }

                }

                // body
                if (!StringCheckHelper.isStringNull(clustercontentLA.getContentbody())) {

                    // Body text, position and colour follow template 1, including LEFT or RIGHT
                    // combined with vertical centring.
                    body_two.setText(clustercontentLA.getContentbody());

                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            body_two, 1, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);


                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodyhposition())) {
                        switch (clustercontentLA.getLaBodyhposition().trim()) {
                            case "left":
                                body_two.setGravity(Gravity.LEFT | Gravity.CENTER);
                                break;

                            case "right":
                                body_two.setGravity(Gravity.RIGHT | Gravity.CENTER);
                                break;

                            case "center":
                                body_two.setGravity(Gravity.CENTER);
                                break;

                            default:
                                body_two.setGravity(Gravity.CENTER);
                        }
                    }

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodycolor())) {
                        body_two.setTextColor(Color.parseColor(clustercontentLA.getLaBodycolor()));
                    }

                }
            }
            break;


            // Template 3 puts the image behind the text as a background and reorders only title
            // and body inside a content layout. "TB" keeps positions 0 and 1, and "BT" swaps them.
            case "3": {
                RelativeLayout templateThree = (RelativeLayout) card_root.findViewById(R.id.template_id_3_root);
                templateThree.setVisibility(View.VISIBLE);
                LinearLayout args = (LinearLayout) card_root.findViewById(R.id.template_id_3_content);
                TextView title_three = (TextView) templateThree.findViewById(R.id.template_id_3_title);
                TextView body_three = (TextView) templateThree.findViewById(R.id.template_id_3_body_text);
                ImageView backgroundImage = (ImageView) templateThree.findViewById(R.id.template_id_3_background);

                // The array has three slots, but only two children are re-added by either sub
                // template case.
                View[] child_three = new View[3];
                for (int i = 0; i <= 2; i++) {
                    child_three[i] = args.getChildAt(i);
                }

                // With no matching sub template case, the content layout stays empty after this
                // removal.
                args.removeAllViews();

                Log.d(TAG, " Template id: " + templateId + " Sub template id " + subTemplateId);
                switch (subTemplateId.trim()) {
                    case "TB":
                        args.addView(child_three[0]);
                        args.addView(child_three[1]);

                        Log.d(TAG, "case 1");
                        break;

                    case "BT":
                        args.addView(child_three[1]);
                        args.addView(child_three[0]);

                        Log.d(TAG, "case 2");
                        break;
                }

                args.invalidate();
                // image
                if (!StringCheckHelper.isStringNull(clustercontentLA.getImageicon())) {
                    // The image is loaded into the background view, and this template has no zoom
                    // button.
                    Picasso.get().load(clustercontentLA.getImageicon()).into(backgroundImage);
                }

                // title
                if (!StringCheckHelper.isStringNull(clustercontentLA.getHeader())) {
                    // Title rules match the other templates: 10 to 23 dip, optional colour, and
                    // left, right or centred.
                    title_three.setText(clustercontentLA.getHeader());

                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            title_three, 10, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlecolor())) {
                        title_three.setTextColor(Color.parseColor(clustercontentLA.getLaTitlecolor()));
                    }

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlehposition())) {
                        switch (clustercontentLA.getLaTitlehposition().trim()) {
                            case "left":
                                title_three.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                title_three.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                title_three.setGravity(Gravity.CENTER);
                                break;

                            default:
                                title_three.setGravity(Gravity.CENTER);
                        }
                    }

                }

                // body
                if (!StringCheckHelper.isStringNull(clustercontentLA.getContentbody())) {

                    // Body gravity here is plain LEFT or RIGHT, without the vertical centring that
                    // templates 1 and 2 add.
                    body_three.setText(clustercontentLA.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            body_three, 1, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodyhposition())) {
                        switch (clustercontentLA.getLaBodyhposition().trim().trim()) {
                            case "left":
                                body_three.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                body_three.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                body_three.setGravity(Gravity.CENTER);
                                break;

                            default:
                                body_three.setGravity(Gravity.CENTER);
                        }
                    }

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodycolor())) {
                        body_three.setTextColor(Color.parseColor(clustercontentLA.getLaBodycolor()));
                    }
                }
            }

            break;


            // Template 4 is the video card: a thumbnail with a play button, plus title and body,
            // reordered by sub template letters V, T and B for children 0, 1 and 2.
            case "4": {
                Log.d(TAG, "TEMPLATE 4");
                LinearLayout templateFour = (LinearLayout) card_root.findViewById(R.id.template_id_4_root);
                templateFour.setVisibility(View.VISIBLE);
                RelativeLayout child_four_video = (RelativeLayout) templateFour.findViewById(R.id.template_id_4_videoview);
                ImageView video_thumb = (ImageView) child_four_video.findViewById(R.id.template_id_4_video_thumb);
                ImageView play_btn = child_four_video.findViewById(R.id.template_id_4_play_btn);

                TextView title_four = (TextView) templateFour.findViewById(R.id.template_id_4_title);
                TextView body_four = (TextView) templateFour.findViewById(R.id.template_id_4_body_text);

                View[] child_four = new View[3];
                for (int i = 0; i <= 2; i++) {
                    child_four[i] = templateFour.getChildAt(i);
                }
                templateFour.removeAllViews();
                Log.d(TAG, " Template id: " + templateId + " Sub template id " + subTemplateId);
                // Example: "BVT" adds child 2, child 0, child 1, which puts body, video, title
                // from top to bottom. An unmatched id leaves the section empty.
                switch (subTemplateId.trim()) {
                    case "VTB":
                        templateFour.addView(child_four[0]);
                        templateFour.addView(child_four[1]);
                        templateFour.addView(child_four[2]);

                        Log.d(TAG, "case 1");
                        break;

                    case "VBT":
                        templateFour.addView(child_four[0]);
                        templateFour.addView(child_four[2]);
                        templateFour.addView(child_four[1]);

                        Log.d(TAG, "case 2");
                        break;

                    case "TVB":
                        templateFour.addView(child_four[1]);
                        templateFour.addView(child_four[0]);
                        templateFour.addView(child_four[2]);

                        Log.d(TAG, "case 3");
                        break;

                    case "TBV":
                        templateFour.addView(child_four[1]);
                        templateFour.addView(child_four[2]);
                        templateFour.addView(child_four[0]);

                        Log.d(TAG, "case 4");
                        break;

                    case "BTV":
                        templateFour.addView(child_four[2]);
                        templateFour.addView(child_four[1]);
                        templateFour.addView(child_four[0]);

                        Log.d(TAG, "case 5");
                        break;

                    case "BVT":
                        templateFour.addView(child_four[2]);
                        templateFour.addView(child_four[0]);
                        templateFour.addView(child_four[1]);

                        Log.d(TAG, "case 6");
                        break;
                }
                templateFour.invalidate();

                // video
                if (!StringCheckHelper.isStringNull(clustercontentLA.getVideothumb())) {
                    // Without a thumbnail URL, a bundled drawable is shown so the video area is
                    // never blank.
                    Picasso.get().load(clustercontentLA.getVideothumb()).into(video_thumb);
                } else {
                    Picasso.get().load(R.drawable.asteroid_1).into(video_thumb);
                }
                // With no video path, no play listener is set. A path containing the substring
                // "youtube", matched case-sensitively, opens YTPlayerActivity, and any other path
                // opens VideoPlayerActivity with the path as given.
                if (!StringCheckHelper.isStringNull(clustercontentLA.getVideopath())) {
                    if (!clustercontentLA.getVideopath().contains("youtube")) {
                        play_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.e("v3swipe", clustercontentLA.getVideopath());
                                context.startActivity(VideoPlayerActivity.getStartIntent(context, clustercontentLA.getVideopath()));
                            }
                        });
                    } else {
                        play_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(YTPlayerActivity.getStartIntent(context, clustercontentLA.getVideopath()));
                            }
                        });
                    }
                }

                // title
                if (!StringCheckHelper.isStringNull(clustercontentLA.getHeader())) {
                    // Title and body follow the shared rules. The body's left and right gravity
                    // has no vertical centring here.
                    title_four.setText(clustercontentLA.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            title_four, 10, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlecolor())) {
                        title_four.setTextColor(Color.parseColor(clustercontentLA.getLaTitlecolor()));
                    }

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlehposition())) {
                        switch (clustercontentLA.getLaTitlehposition().trim()) {
                            case "left":
                                title_four.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                title_four.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                title_four.setGravity(Gravity.CENTER);
                                break;

                            default:
                                title_four.setGravity(Gravity.CENTER);
                        }
                    }

                }

                // body
                if (!StringCheckHelper.isStringNull(clustercontentLA.getContentbody())) {

                    body_four.setText(clustercontentLA.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            body_four, 1, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodyhposition())) {
                        switch (clustercontentLA.getLaBodyhposition().trim()) {
                            case "left":
                                body_four.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                body_four.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                body_four.setGravity(Gravity.CENTER);
                                break;

                            default:
                                body_four.setGravity(Gravity.CENTER);
                        }
                    }
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodycolor())) {
                        body_four.setTextColor(Color.parseColor(clustercontentLA.getLaBodycolor()));
                    }
                }
                // Invalidated again after the texts are set. The first call followed the
                // reordering.
                templateFour.invalidate();

            }
            break;

            // Template 5 matches template 1's reordering and text rules for its own ids, but loads
            // the image without any zoom button.
            case "5": {
                LinearLayout templateFive = (LinearLayout) card_root.findViewById(R.id.template_id_5_root);
                templateFive.setVisibility(View.VISIBLE);

                RelativeLayout child_one_five = (RelativeLayout) templateFive.findViewById(R.id.template_id_5_imagecontainer);
                TextView title_five = (TextView) templateFive.findViewById(R.id.template_id_5_title);
                TextView body_five = (TextView) templateFive.findViewById(R.id.template_id_5_body_text);

                // Positions 0, 1 and 2 are the children the I, T and B letters pick, as in
                // template 1.
                View[] child_five = new View[3];
                for (int i = 0; i <= 2; i++) {
                    child_five[i] = templateFive.getChildAt(i);
                }

                templateFive.removeAllViews();

                Log.d(TAG, " Template id: " + templateId + " Sub template id " + subTemplateId);
                // Same six orderings as templates 1 and 2. An unmatched id leaves the section
                // empty.
                switch (subTemplateId.trim()) {
                    case "ITB":
                        templateFive.addView(child_five[0]);
                        templateFive.addView(child_five[1]);
                        templateFive.addView(child_five[2]);
                        Log.d(TAG, "case 1");
                        break;

                    case "IBT":
                        templateFive.addView(child_five[0]);
                        templateFive.addView(child_five[2]);
                        templateFive.addView(child_five[1]);
                        Log.d(TAG, "case 2");
                        break;

                    case "TIB":
                        templateFive.addView(child_five[1]);
                        templateFive.addView(child_five[0]);
                        templateFive.addView(child_five[2]);
                        Log.d(TAG, "case 3");
                        break;

                    case "TBI":
                        templateFive.addView(child_five[1]);
                        templateFive.addView(child_five[2]);
                        templateFive.addView(child_five[0]);
                        Log.d(TAG, "case 4");
                        break;

                    case "BTI":
                        templateFive.addView(child_five[2]);
                        templateFive.addView(child_five[1]);
                        templateFive.addView(child_five[0]);
                        Log.d(TAG, "case 5");
                        break;

                    case "BIT":
                        templateFive.addView(child_five[2]);
                        templateFive.addView(child_five[0]);
                        templateFive.addView(child_five[1]);
                        Log.d(TAG, "case 6");
                        break;
                }

                templateFive.invalidate();

                // image
                if (!StringCheckHelper.isStringNull(clustercontentLA.getImageicon())) {
                    // The image view is looked up inside the image container, and the URL is
                    // loaded with Picasso.
                    ImageView imageView = (ImageView) child_one_five.findViewById(R.id.template_id_5_imageview);
                    Picasso.get().load(clustercontentLA.getImageicon()).into(imageView);
                }

                // title
                if (!StringCheckHelper.isStringNull(clustercontentLA.getHeader())) {
                    // Title shrinks no lower than 10 dip, with the shared colour and position
                    // rules.
                    title_five.setText(clustercontentLA.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            title_five, 10, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlecolor())) {
                        title_five.setTextColor(Color.parseColor(clustercontentLA.getLaTitlecolor()));

                    }

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlehposition())) {
                        switch (clustercontentLA.getLaTitlehposition().trim()) {
                            case "left":
                                title_five.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                title_five.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                title_five.setGravity(Gravity.CENTER);
                                break;

                            default:
                                title_five.setGravity(Gravity.CENTER);
                        }
                    }
                }

                // body
                if (!StringCheckHelper.isStringNull(clustercontentLA.getContentbody())) {

                    // Body left and right gravity here has no vertical centring.
                    body_five.setText(clustercontentLA.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            body_five, 1, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodyhposition())) {
                        switch (clustercontentLA.getLaBodyhposition().trim()) {
                            case "left":
                                body_five.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                body_five.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                body_five.setGravity(Gravity.CENTER);
                                break;

                            default:
                                body_five.setGravity(Gravity.CENTER);
                        }
                    }
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodycolor())) {
                        body_five.setTextColor(Color.parseColor(clustercontentLA.getLaBodycolor()));
                    }

                }
            }
            break;


            // Template 8 shows only body text. No image, title or child reordering is involved.
            case "8": {
                RelativeLayout templateFour = (RelativeLayout) card_root.findViewById(R.id.template_id_8_root);
                templateFour.setVisibility(View.VISIBLE);

                TextView bodyText = (TextView) templateFour.findViewById(R.id.template_id_8_body_text);

                // body
                if (!StringCheckHelper.isStringNull(clustercontentLA.getContentbody())) {

                    // The body may shrink to 1 dip. Position and colour follow the same rules as
                    // the other bodies.
                    bodyText.setText(clustercontentLA.getContentbody());

                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            bodyText, 1, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodyhposition())) {
                        switch (clustercontentLA.getLaBodyhposition().trim().trim()) {
                            case "left":
                                bodyText.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                bodyText.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                bodyText.setGravity(Gravity.CENTER);
                                break;

                            default:
                                bodyText.setGravity(Gravity.CENTER);
                        }
                    }
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodycolor())) {
                        bodyText.setTextColor(Color.parseColor(clustercontentLA.getLaBodycolor()));
                    }
                }
            }

            break;


            // Template 9 is a single image. GIFs are shown through Glide so they animate, and
            // other formats go through Picasso with an optional zoom button.
            case "9": {
                RelativeLayout templateNine = (RelativeLayout) card_root.findViewById(R.id.template_id_9_root);
                templateNine.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) templateNine.findViewById(R.id.template_id_9_imageview);

                // Log.e needs a non-null message, so the image URL is passed through String.valueOf.
                Log.e("Image URL ", String.valueOf(clustercontentLA.getImageicon()));
                if (!StringCheckHelper.isStringNull(clustercontentLA.getImageicon())) {
                    String url = clustercontentLA.getImageicon();
                    // The extension is whatever follows the last dot. "pic.GIF" yields "GIF",
                    // which matches ignoring case. "pic.gif?v=2" yields "gif?v=2", which does not
                    // and goes to Picasso. A URL with no dot yields the whole URL.
                    String extension = url.substring(url.lastIndexOf(".") + 1);
                    Log.e("image Type", extension);
                    if (extension.equalsIgnoreCase("gif")) {
                        Glide.with(context)
                                .asGif()
                                .load(url)
                                .into(imageView);
                    } else {
                        Picasso.get().load(clustercontentLA.getImageicon()).into(imageView);
                        // Zoom is offered only for the non-GIF path and only when fullscreen is
                        // "1".
                        if (fullscreen != null && fullscreen.equalsIgnoreCase("1")) {
                            templateNine.findViewById(R.id.zoom_button_2).setVisibility(View.VISIBLE);
                            templateNine.findViewById(R.id.zoom_button_2).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    context.startActivity(ZoomImageActivity.getStartIntent(context, clustercontentLA.getImageicon()));
                                }
                            });
                        }
                    }


                }
            }
            break;

            // Template 6 shows a background image with a title over it and no body text.
            case "6":
                RelativeLayout templateSix = (RelativeLayout) card_root.findViewById(R.id.template_id_6_root);
                templateSix.setVisibility(View.VISIBLE);

                TextView header = (TextView) templateSix.findViewById(R.id.template_id_6_title);
                ImageView bg = (ImageView) templateSix.findViewById(R.id.template_id_6_background);

                // image
                if (!StringCheckHelper.isStringNull(clustercontentLA.getImageicon())) {
                    // The image fills the background view, and this template has no zoom button.
                    Picasso.get().load(clustercontentLA.getImageicon()).into(bg);
                }


                // title
                if (!StringCheckHelper.isStringNull(clustercontentLA.getHeader())) {
                    // Title rules match the other templates: 10 to 23 dip, optional colour, and
                    // left, right or centred.
                    header.setText(clustercontentLA.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            header, 10, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlecolor())) {
                        header.setTextColor(Color.parseColor(clustercontentLA.getLaTitlecolor()));
                    }

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlehposition())) {
                        switch (clustercontentLA.getLaTitlehposition().trim()) {
                            case "left":
                                header.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                header.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                header.setGravity(Gravity.CENTER);
                                break;

                            default:
                                header.setGravity(Gravity.CENTER);
                        }
                    }


                }

                break;
            // Template 7 is text only: a title and a body, with no image and no reordering.
            case "7":
                RelativeLayout templateSeven = (RelativeLayout) card_root.findViewById(R.id.template_id_7_root);
                templateSeven.setVisibility(View.VISIBLE);

                TextView title = (TextView) templateSeven.findViewById(R.id.template_id_7_title);
                TextView bodyText = (TextView) templateSeven.findViewById(R.id.template_id_7_body_text);

                // title
                if (!StringCheckHelper.isStringNull(clustercontentLA.getHeader())) {
                    // Title uses the shared 10 to 23 dip range, optional colour and horizontal
                    // position.
                    title.setText(clustercontentLA.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            title, 10, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlecolor())) {
                        title.setTextColor(Color.parseColor(clustercontentLA.getLaTitlecolor()));
                    }

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaTitlehposition())) {
                        switch (clustercontentLA.getLaTitlehposition().trim()) {
                            case "left":
                                title.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                title.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                title.setGravity(Gravity.CENTER);
                                break;

                            default:
                                title.setGravity(Gravity.CENTER);
                        }
                    }
                }

                // body
                if (!StringCheckHelper.isStringNull(clustercontentLA.getContentbody())) {

                    // Body uses the shared 1 to 23 dip range. Left and right gravity here have no
                    // vertical centring.
                    bodyText.setText(clustercontentLA.getContentbody());

                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            bodyText, 1, 23, 1,
                            TypedValue.COMPLEX_UNIT_DIP);

                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodyhposition())) {
                        switch (clustercontentLA.getLaBodyhposition().trim()) {
                            case "left":
                                bodyText.setGravity(Gravity.LEFT);
                                break;

                            case "right":
                                bodyText.setGravity(Gravity.RIGHT);
                                break;

                            case "center":
                                bodyText.setGravity(Gravity.CENTER);
                                break;

                            default:
                                bodyText.setGravity(Gravity.CENTER);
                        }
                    }
                    if (!StringCheckHelper.isStringNull(clustercontentLA.getLaBodycolor())) {
                        bodyText.setTextColor(Color.parseColor(clustercontentLA.getLaBodycolor()));
                    }
                }

                break;
        }

    }

    /**
     * Caches the two containers found when a card is inflated, stored in the view's tag so
     * rebinding a recycled view skips those lookups.
     */
    private class ViewHolder {
        /**
         * Root CardView of the inflated layout. templateEngine searches it for the template
         * sections and the start button.
         */
        CardView cardView;
        /**
         * Inner root layout. The quiz binders search it for their question and option views.
         */
        RelativeLayout cardLayout;
    }


}
