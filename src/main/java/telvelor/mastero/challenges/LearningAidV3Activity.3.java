package telvelor.mastero.challenges;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import telvelor.mastero.R;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.helpers.LearningAidDataHelper;
import telvelor.mastero.helpers.StringCheckHelper;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;
import telvelor.mastero.models.challengedata.learningaidv3.ContextdetailLA;
import telvelor.mastero.models.challengedata.learningaidv3.QuestiondetailLA;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.viewUtils.carouselview.CarouselView;
import telvelor.mastero.viewUtils.learningaidv3.LaV3SwipeStack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class LearningAidV3Activity extends AppCompatActivity {

    private String TAG = "LA3";

    private ProgressBar progressBar;
    private ClustercontentLA currentClusterContentLA;

    private int height;
    private int width;
    private LaV3SwipeStack laV3SwipeStack;

    private CarouselView carouselView;
    private ProgressDialog progressDialog;
    private int cardCount;
    private long startTime;

    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    private Animation popInAnim;
    private Typeface motionCtrlB;
    private RelativeLayout instructionsRlt;
    private LinearLayout swipeUpLlt;
    private LinearLayout swipeDownLlt;
    private Module mModule;
    private Challenge challenge;
    private int levelId;
    private SharedPreferences sharedPreferences;
    private String userEmail;
    private long actualStartTime;

    private SharedPreferences la3positonPrefs;

    private int challengeId;


    private ArrayList<String> enableCardList = new ArrayList<>();
    private boolean isLearnerOutCard = false;


    private int stackSavedPosition = 0;
    private SharedPreferences la3completedPrefs;

    private ArrayList<String> completedSet = new ArrayList<>();
    private String savedCompletedDeck;

    List<Drawable> drawables;
    List<String> drawablesNames;

    boolean instructionShown;
    boolean swipeUpDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_aid2);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        laV3SwipeStack = findViewById(R.id.swipe_stack_la_new);
        laV3SwipeStack.setVisibility(View.VISIBLE);
        carouselView=findViewById(R.id.carousel_la_new);
        carouselView.setVisibility(View.INVISIBLE);

        sharedPreferences = getSharedPreferences("application_settings", 0);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        // Written synchronously before any loading, so the stored status reads "incomplete" unless
        // something later overwrites it.
        prefsEditor.putString("last_challenge_status", "incomplete");
        prefsEditor.commit();
        userEmail = sharedPreferences.getString("email", " ");
        la3positonPrefs = getSharedPreferences("la3positionstack", 0);
        la3completedPrefs = getSharedPreferences("la3completedstack", 0);

        mModule = (Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        // getExtras() is null when the intent has no extras, which throws here; a missing key
        // reads as 0.
        levelId = getIntent().getExtras().getInt("levelID");
        challengeId = getIntent().getExtras().getInt("challengeID");

        LearningAidDataHelper.getInstance().init(challengeId);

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
        // The instruction overlay is shown only while "la_is" is false. This code never sets it to
        // true, so the overlay only hides after a tap.
        instructionShown = sharedPreferences.getBoolean("la_is", false);
        if (!instructionShown) {
            AnimationHelper.getInstance().fadeIn(instructionsRlt, 500);
            AnimationHelper.getInstance().fadeIn(swipeUpLlt, 500);

            instructionsRlt.setOnClickListener(view -> {
                AnimationHelper.getInstance().fadeOut(instructionsRlt, 500);
                AnimationHelper.getInstance().fadeOut(swipeUpLlt, 500);
                swipeUpDone = true;
            });
        }
        actualStartTime = System.currentTimeMillis();
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        // Sizes the stack in a 3:4 ratio to the screen width; integer division first, so a width
        // of 1080 gives 360 * 4 = 1440.
        laV3SwipeStack.getLayoutParams().height = (width / 3) * 4;

        TextView mTextView = (TextView) findViewById(R.id.title);
        if ( 
challenge != null && 
challenge.getName() != null) {
            mTextView.setText(challenge.getName().trim());
        }
        if (mModule != null && mModule.getModuleId() != null) {
            // Saved position and completion state are keyed per module and challenge. Without a
            // module id, both stay at their defaults: 0 and null.
            stackSavedPosition = la3positonPrefs.getInt("la3_saved_position_" + mModule.getModuleId() + "_" + challengeId, 0);
            savedCompletedDeck = la3completedPrefs.getString("la3_completed_set_" + mModule.getModuleId() + "_" + challengeId, null);
        }

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        (
mActionBar= Objects.requireNonNull(mActionBar)).setDisplayHomeAsUpEnabled( true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an out card's carousel is open, Up closes that view instead of leaving the
                // activity.
                if (isLearnerOutCard) {
                    reverseAnimationAndDisappear(carouselView, currentClusterContentLA, true);
                } else {
                    LearningAidV3Activity.super.onBackPressed();
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_learning_aid);

        progressDialog = new ProgressDialog(this);

        // The dialog cannot be dismissed by the user, so it stays visible until loading code
        // elsewhere closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading ..");
        progressDialog.show();

        startTime = System.currentTimeMillis();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.learning_aid_new_main));
        }




        // Runs before the drawable lists are filled, so anything it triggers synchronously will
        // see drawables and drawablesNames still null.
        getLAdata();

        // The queen image and name appear twice, so these two lists both have four entries and
        // stay index-aligned.
        drawables = new ArrayList<>();
        drawables.add(getResources().getDrawable(R.drawable.card_king));
        drawables.add(getResources().getDrawable(R.drawable.card_jack));
        drawables.add(getResources().getDrawable(R.drawable.card_queen));
        drawables.add(getResources().getDrawable(R.drawable.card_queen));

        drawablesNames = new ArrayList<>();
        drawablesNames.add("card_king");
        drawablesNames.add("card_jack");
        drawablesNames.add("card_queen");
        drawablesNames.add("card_queen");
    }

    /**
     * Expands the API cluster list into the displayed deck and rebuilds enableCardList with one
     * "0"/"1" flag per deck card, so the two lists stay index-aligned. Cards with a null-like
     * challenge type are copied as plain cards; others become a pre card, followed by an ILA copy
     * when getInCardILA() is true, or flagged as an out card otherwise.
     */
    private ArrayList<ClustercontentLA> prepareILADeck(
            ArrayList<ClustercontentLA> clustercontentLAArrayList) {
        ArrayList<ClustercontentLA> deckFromAPI = clustercontentLAArrayList;
        ArrayList<ClustercontentLA> deckFromFile = new ArrayList();
        Iterator it = deckFromAPI.iterator();
        while (it.hasNext()) {
            ClustercontentLA clusterC = (ClustercontentLA) it.next();
            if (StringCheckHelper.isStringNull(clusterC.getChallengetype())) {
                Gson gson = new Gson();
                // Copied through Gson so the reset flags apply to a new object, not the one held
                // by the API list.
                ClustercontentLA mPreCard = (ClustercontentLA) gson.fromJson(gson.toJson(clusterC), ClustercontentLA.class);
                mPreCard.setPreCard(false);
                mPreCard.setDummyContextCard(false);
                mPreCard.setILACard(false);
                mPreCard.setOutCardILA(false);
                mPreCard.setMandatory(false);
                deckFromFile.add(mPreCard);
            } else {
                ArrayList<ClustercontentLA> tempStack2 = new ArrayList();
                clusterC.setPreCard(true);
                clusterC.setILACard(false);
                clusterC.setDummyContextCard(false);
                clusterC.setOutCardILA(false);
                if (!(clusterC.getContextdetailLA() == null || clusterC.getContextdetailLA().isEmpty() || clusterC.getContextdetailLA().get(0) == null )) {
                    ContextdetailLA mContextdetailLA = (ContextdetailLA) clusterC.getContextdetailLA().get(0);
                    if (!(mContextdetailLA == null || mContextdetailLA.getQuestiondetailLA() == null || mContextdetailLA.getQuestiondetailLA().isEmpty() || mContextdetailLA.getQuestiondetailLA().get(0) == null )) {
                        QuestiondetailLA mQuestionDetailsLA = (QuestiondetailLA) mContextdetailLA.getQuestiondetailLA().get(0);
                        if (mQuestionDetailsLA.getIsMandatory() != null) {
                            if (mQuestionDetailsLA.getIsMandatory().trim().equalsIgnoreCase("1")) {
                                // The card was set as a pre card just above, so this branch always
                                // chooses false: a pre card is never mandatory, even when the
                                // question says "1".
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
                // getInCardILA() is unboxed, so a card with a non-null challenge type but no
                // in-card value throws a NullPointerException here.
                if (clusterC.getInCardILA().booleanValue()) {
                    // In-card ILA: a copy of the card is added as the ILA card after the pre card
                    Gson gson = new Gson();
                    // Round-tripping through Gson makes a separate object, so setting the ILA
                    // flags on the copy leaves the pre card unchanged. The copy still carries
                    // whatever mandatory value the pre card had, unless its own question value is
                    // "1" or "0".
                    ClustercontentLA mILA1Card = (ClustercontentLA) gson.fromJson(gson.toJson(clusterC), ClustercontentLA.class);
                    mILA1Card.setPreCard(false);
                    mILA1Card.setILACard(true);
                    if (!(clusterC.getContextdetailLA() == null || clusterC.getContextdetailLA().isEmpty() || clusterC.getContextdetailLA().get(0) == null )) {
                        ContextdetailLA mContextdetailLA2 = (ContextdetailLA) clusterC.getContextdetailLA().get(0);
                        if (!(mContextdetailLA2 == null || mContextdetailLA2.getQuestiondetailLA() == null || mContextdetailLA2.getQuestiondetailLA().isEmpty() || mContextdetailLA2.getQuestiondetailLA().get(0) == null )) {
                            QuestiondetailLA mQuestionDetailsLA2 = (QuestiondetailLA) mContextdetailLA2.getQuestiondetailLA().get(0);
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
                        ContextdetailLA mContextdetailLA3 = (ContextdetailLA) clusterC.getContextdetailLA().get(0);
                        if (!(mContextdetailLA3 == null || mContextdetailLA3.getQuestiondetailLA() == null || mContextdetailLA3.getQuestiondetailLA().isEmpty() || mContextdetailLA3.getQuestiondetailLA().get(0) == null )) {
                            QuestiondetailLA mQuestionDetailsLA3 = (QuestiondetailLA) mContextdetailLA3.getQuestiondetailLA().get(0);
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
        cardCount = deckFromFile.size();
        // The bar counts 100 steps per card, so a 5-card deck has a maximum of 500.
        progressBar.setMax(cardCount * 100);

        // ILA cards and out cards are flagged "1", all others "0"
        enableCardList.clear();
        Iterator it5 = deckFromFile.iterator();
        while (it5.hasNext()) {
            ClustercontentLA mCard =(ClustercontentLA) it5.next();
            // Pre cards and plain cards are flagged "1" only when they are out cards; a card that
            // is an ILA copy and not a pre card is always "1". For example, pre card + ILA copy +
            // plain card gives ["0", "1", "0"].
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
        // The first run for this module and challenge stores the freshly built flags. Later runs
        // ignore the rebuilt flags and restore the saved list, so cards already marked "0" stay
        // marked.
        if (savedCompletedDeck == null) {
            completedSet = new ArrayList<>();
            savedCompletedDeck = new Gson().toJson(enableCardList);
            completedSet.addAll(enableCardList);
            Log.d(TAG, "Stack size : " + completedSet.size());
            SharedPreferences.Editor completedEditor = la3completedPrefs.edit();
            // mModule is dereferenced without a null check here, while the key was only read in
            // onCreate when mModule and its id were non-null.
            completedEditor.putString("la3_completed_set_" + mModule.getModuleId() + "_" + challengeId, savedCompletedDeck);
            completedEditor.commit();
            Log.d(TAG, "Fresh stack added to prefs");
        } else {
            Log.d(TAG, " Loaded old stack from prefs");
            Gson  gSON = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            completedSet = (ArrayList) gSON.fromJson(savedCompletedDeck, type);
            Log.d(TAG, "Stack size : " + completedSet.size());
            enableCardList.clear();
            enableCardList.addAll(completedSet);
        }
        // When a saved deck was loaded, enableCardList was just replaced by completedSet, so the
        // sizes always match here; a saved list from an older deck of a different length is used
        // as is and is not checked against deckFromFile.
        if (savedCompletedDeck != null && enableCardList.size() == completedSet.size()) {
            Log.d(TAG, "size matches");
        }
        Log.d(TAG, " Size : " + enableCardList.size());
        return deckFromFile;
    }

    private void saveSwipedDeck(int position) {
        if (completedSet != null && position < completedSet.size()) {
            // Marks the card just before the given position as done. Position 0 would call set(-1)
            // and throw, so callers must pass a position of at least 1; a position equal to or
            // past the list size skips the update but still writes the saved string.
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

}
