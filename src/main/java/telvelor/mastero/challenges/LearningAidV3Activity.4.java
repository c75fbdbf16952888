package telvelor.mastero.challenges;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import telvelor.mastero.R;
import telvelor.mastero.adapter.LearningAidV3SwipeAdapter;
import telvelor.mastero.helpers.AnimationHelper;
import telvelor.mastero.helpers.LearningAidDataHelper;
import telvelor.mastero.helpers.StringCheckHelper;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;
import telvelor.mastero.models.challengedata.learningaidv3.ClusternameLA;
import telvelor.mastero.models.challengedata.learningaidv3.LaV3Clusternames;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.viewUtils.carouselview.CarouselView;
import telvelor.mastero.viewUtils.circularreveal.animation.ViewAnimationUtils;
import telvelor.mastero.viewUtils.learningaidv3.CardCoords;
import telvelor.mastero.viewUtils.learningaidv3.LaV3SwipeStack;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Hosts a swipeable learning-aid deck built from server cluster data, persists the swipe position
 * per module and challenge, and hands off to the win screen once the stack is empty.
 */
public class LearningAidV3Activity extends AppCompatActivity {

    private ProgressBar progressBar;

    private LearningAidV3SwipeAdapter learningAidV3SwipeAdapter;
    private int height;
    private String userEmail;
    private String TAG = "LA3";
    private int deckSize;
    private RelativeLayout instructionsRlt;
    private LinearLayout swipeDownLlt;
    private SharedPreferences sharedPreferences;
    private long startTime, endTime;
    private long actualStartTime;
    private ProgressDialog progressDialog;


    //___Learning aid 3
    private LaV3SwipeStack laV3SwipeStack;
    private int levelId;
    private int challengeId;
    private Challenge challenge;
    private telvelor.mastero.models.modules.Module mModule;

    private LaV3Clusternames laV3Clusternames;
    private ArrayList<ClustercontentLA> mainCardList = new ArrayList<>();
    private CarouselView carouselView;
    private boolean isLearnerOutCard = false;
    private int stackSavedPosition = 0;
    private ArrayList<String> laScores = new ArrayList<>();
    private int scoreIncrementer = 10;
    private long swipeTime;
    private long timeSpent;

    private void setAdapter() {
        swipeTime = System.currentTimeMillis();
        // finalDeck is rebuilt from mainCardList here, and every listener below indexes finalDeck,
        // so it must be assigned before the adapter and listeners are set.
        finalDeck = prepareILADeck(mainCardList);
        Log.d(TAG, " Deck size " + finalDeck.size());
        // deckSize caps saveSwipePosition, so a position equal to the deck length, meaning the
        // last card is gone, is never stored.
        deckSize = finalDeck.size();
        learningAidV3SwipeAdapter = new LearningAidV3SwipeAdapter(this, finalDeck, laV3SwipeStack, height);
        laV3SwipeStack.setAdapter(learningAidV3SwipeAdapter);
        laV3SwipeStack.setListener(new LaV3SwipeStack.SwipeStackListener() {
            @Override
            public void onViewSwipedToLeft(int position) {
                // The stack position given to listeners is the card just swiped, so the next card
                // and the swipe count are one past it; swiping card 0 leaves swipeCount at 1.
                int nextPosition = position + 1;
                swipeCount = nextPosition;
                saveSwipePosition(swipeCount);
                saveSwipedDeck(swipeCount);
                checkRestrictSwipe(position);
                animateProgress(progressBar, swipeCount);
                laV3SwipeStack.setStackPosition(nextPosition);
                Log.d(TAG, "Card swiped to left" + position);
                // Seconds spent on the swiped card are measured from the previous swipe, or from
                // adapter setup for the first card; integer division drops the remainder, so 2.9 s
                // is recorded as 2.
                timeSpent = (System.currentTimeMillis() - swipeTime) / 1000L;
                swipeTime = System.currentTimeMillis();
                // postCardTracker reads timeSpent, so it must run after timeSpent is updated; the
                // top-swipe handler calls it first and so posts the previous card's time.
                postCardTracker(position);
                // The bounds check keeps the last swipe from indexing past the deck; clickability
                // is only enabled when the next card is an interactive or out-card item.
                if (nextPosition < finalDeck.size()) {
                    if (finalDeck.get(nextPosition).getILACard() || finalDeck.get(nextPosition).getOutCardILA()) {
                        Log.d("ISSUE2", "clickable");
                        laV3SwipeStack.setClickHelper(true);
                    } else {
                        laV3SwipeStack.setClickHelper(false);
                    }
                }

                // The instruction overlay keeps fading in on every swipe until it is tapped, since
                // only the tap sets swipeDownDone; the flag is in-memory only and is not restored
                // here.
                if (!instructionShown && !swipeDownDone) {
                    AnimationHelper.getInstance().fadeIn(instructionsRlt, 500);
                    AnimationHelper.getInstance().fadeIn(swipeDownLlt, 500);
                    instructionsRlt.setOnClickListener(view -> {
                        AnimationHelper.getInstance().fadeOut(instructionsRlt, 500);
                        swipeDownDone = true;
                    });
                    // commit writes synchronously on the UI thread and its boolean result is
                    // ignored.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("la_is", true);
                    editor.commit();
                }

            }

            @Override
            public void onViewSwipedToRight(int position) {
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
                        Log.d("ISSUE2", "clickable");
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

            @Override
            public void onStackEmpty() {
                Log.d("LA3Score", "total answers size " + laScores.size());
                // Each recorded answer is worth scoreIncrementer points, so 4 answers with the
                // default of 10 give 40.
                int score = laScores.size() * scoreIncrementer;
                Log.d("LA3Score", " computed score "+ score);
                // Position 0 is saved so the next visit to this challenge starts from the first
                // card.
                saveSwipePosition(0);
                JsonObject postData = LearningAidDataHelper.getInstance().getPostData();
                if (postData != null) {
                    postDataOnAnalyticsServer(postData);
                }

                Intent intent = new Intent(LearningAidV3Activity.this, LearningAidWinScreenActivity.class);
                intent.putExtra("challengeID", challengeId);
                intent.putExtra("challenge", challenge);
                intent.putExtra("level_id", String.valueOf(levelId));
                intent.putExtra("module_id", String.valueOf(mModule.getModuleId()));
                intent.putExtra("total_score", score);
                Log.e("Total score", "Total score: " + score);
                intent.putExtra("total_timespent", String.valueOf((System.currentTimeMillis() - actualStartTime) / 1000L));
                // The score is never negative, so exactly one of these branches always sets
                // played_any_challenge.
                if (score == 0) {
                    intent.putExtra("played_any_challenge", false);
                } else if (score > 0) {
                    intent.putExtra("played_any_challenge", true);
                }
                intent.putExtra("challenge_started_in_bonus_period", false);
                intent.putExtra("challenge_position", 0);
                intent.putExtra("is_app_started_from_notification", getIntent().getBooleanExtra("is_app_started_from_notification", false));
                // CLEAR_TOP with NEW_TASK, together with finish, keeps this activity off the back
                // stack once the win screen is open.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
                finish();
            }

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
                postCardTracker(position);
                timeSpent = (System.currentTimeMillis() - swipeTime) / 1000L;
                swipeTime = System.currentTimeMillis();
                if (nextPosition < finalDeck.size()) {
                    if (finalDeck.get(nextPosition).getILACard() || finalDeck.get(nextPosition).getOutCardILA()) {
                        Log.d("ISSUE2", "clickable");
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

            @Override
            public void onILAClick(ClustercontentLA data) {
                if (data != null) {
                    Log.d("ILAOUT", "Data received " + data.getCardid());
                    startOutILA(data);
                }
            }
        });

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

            @Override
            public void onSwipeReverse(int position) {

                // A reverse swipe makes the previous card current again, so the click helper is
                // set from the card at position - 1.
                laV3SwipeStack.setStackPosition(position - 1);
                // This checks only the upper bound; a position of 0 would make position - 1
                // negative.
                if ((position - 1) < finalDeck.size()) {
                    if (finalDeck.get(position - 1).getILACard() || finalDeck.get(position - 1).getOutCardILA()) {
                        Log.d("ISSUE2", "clickable");
                        laV3SwipeStack.setClickHelper(true);
                    } else {
                        laV3SwipeStack.setClickHelper(false);
                    }
                }

                checkRestrictSwipe(position);
                timeSpent = (System.currentTimeMillis() - swipeTime) / 1000L;
                swipeTime = System.currentTimeMillis();
                postCardTracker(position);
                // swipeCount is only lowered and saved when at least one card has been swiped, so
                // a reverse at the start stores nothing.
                if (swipeCount > 0) {
                    swipeCount = position - 1;
                    saveSwipePosition(swipeCount);
                    animateProgress(progressBar, swipeCount);
                }

            }
        });
        Log.d(TAG, "size " + learningAidV3SwipeAdapter.getCount());
        learningAidV3SwipeAdapter.notifyDataSetChanged();
        learningAidV3SwipeAdapter.notifyDataSetInvalidated();

        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        endTime = System.currentTimeMillis();
        Log.d(TAG, " Time it took to launch LA : " + (endTime - startTime));
        // A non-zero saved position means the learner left mid-deck, so the stack, its helper and
        // the progress bar are moved back to that card before any swipe happens.
        if (stackSavedPosition != 0) {
            Log.d("RESETSTACK", "resetting stack to : " + stackSavedPosition);
            laV3SwipeStack.resetToPosition(stackSavedPosition);
            laV3SwipeStack.setSwipeCount(stackSavedPosition);
            swipeCount = stackSavedPosition;
            laV3SwipeStack.getLaV3SwipeHelper().setSwipeCount(stackSavedPosition);
            animateProgress(progressBar, swipeCount);
            ArrayList<CardCoords> cardCoords = new ArrayList<>();
            // The loop runs from stackSavedPosition down to 0 inclusive, so it adds
            // stackSavedPosition + 1 zero coordinates; a saved position of 3 yields four entries,
            // one per already-swiped card plus the current one.
            for (int i = stackSavedPosition; i >= 0; i--) {
                cardCoords.add(new CardCoords(0, 0));
            }
            laV3SwipeStack.getLaV3SwipeHelper().setCardCoordsArrayList(cardCoords);
            // swipeCount is set again after the helper calls so it holds the restored position
            // whatever those calls did in between.
            swipeCount = stackSavedPosition;
        }
    }

    /**
     * Adds one tracking record for the card at position to the shared helper, then resets the
     * helper's questions so answers are not attached to the next card.
     */
    private void postCardTracker(int position) {
        if (position < finalDeck.size()) {
            ClustercontentLA card = finalDeck.get(position);
            JsonObject eachCard = new JsonObject();
            eachCard.addProperty("card_id", card.getCardid());
            eachCard.addProperty("timespent", timeSpent);
            // oncard is false only for out-card items and true for every other card.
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
     * The key combines module id and challenge id, so each challenge in each module resumes on its
     * own.
     */
    private void saveSwipePosition(int count) {
        if (count < deckSize) {
            SharedPreferences pref = this.getSharedPreferences("la3positionstack", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("la3_saved_position_" + mModule.getModuleId() + "_" + challengeId, count);
            editor.commit();
        }

    }

    private int swipeCount = 0;

    private ArrayList<ClustercontentLA> finalDeck = new ArrayList<>();

    /**
     * Fetches the deck after the OAuth token is obtained; the adapter is only built when the
     * response has a body, so a failed call or empty body leaves the screen without a deck.
     */
    private void getLAdata() {

        // This local startTime shadows the field of the same name and is used only to log the
        // fetch time.
        long startTime = System.currentTimeMillis();
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {

                Call<LaV3Clusternames> call = retrofit.create(Request.class).getLearningAidV3data(userEmail, String.valueOf(mModule.getModuleId()), String.valueOf(levelId), String.valueOf(challengeId));
                call.enqueue(new Callback<LaV3Clusternames>() {
                    @Override
                    public void onResponse(Call<LaV3Clusternames> call, Response<LaV3Clusternames> response) {
                        long endTime2 = System.currentTimeMillis();
                        Log.d(TAG, "Time it took to receive data : " + (endTime2 - startTime));
                        if (response.body() != null) {
                            laV3Clusternames = response.body();
                            if (laV3Clusternames != null && laV3Clusternames.getClusternameLA() != null) {
                                for (ClusternameLA clusternameLA : laV3Clusternames.getClusternameLA()) {
                                    // Client-side flags are cleared on every card, and only TF,
                                    // MCQ-II and FITB types, matched case-insensitively, are
                                    // marked as in-card interactive.
                                    List<ClustercontentLA> clustercontentLAS = (List<ClustercontentLA>) clusternameLA.getClustercontentLA();
                                    for (ClustercontentLA clustercontentLA : clustercontentLAS) {
                                        clustercontentLA.setPreCard(false);
                                        clustercontentLA.setDummyContextCard(false);
                                        clustercontentLA.setILACard(false);
                                        clustercontentLA.setInCardILA(false);
                                        if (!StringCheckHelper.isStringNull(clustercontentLA.getChallengetype())) {
                                            if (clustercontentLA.getChallengetype().equalsIgnoreCase("TF") || clustercontentLA.getChallengetype().equalsIgnoreCase("MCQ-II") || clustercontentLA.getChallengetype().equalsIgnoreCase("FITB")) {
                                                clustercontentLA.setInCardILA(true);
                                            }
                                        }
                                        // Cards are appended, so a second successful response
                                        // would duplicate the deck.
                                        mainCardList.add(clustercontentLA);
                                        Log.d(TAG, "Added : " + clustercontentLA.getCardid());
                                    }

                                }
                            }
                            // setAdapter runs even when no clusters came back, building an empty
                            // deck.
                            setAdapter();
                        }
                    }

                    @Override
                    public void onFailure(Call<LaV3Clusternames> call, Throwable t) {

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

            }
        };
        OAuthManager oAuthManager = new OAuthManager(this, onTokenReceivedListener);
        oAuthManager.makeSecureRequest();
    }

    int x, y;

    /**
     * Opens the carousel for an interactive card with a circular reveal from the bottom centre of
     * the swipe stack.
     */
    private void startOutILA(ClustercontentLA data) {
        String context;
        // A missing context is treated as "0", meaning one page with no indicator; "1" gives two
        // pages, and any other value leaves the page count as it was.
        if (!StringCheckHelper.isStringNull(data.getContext())) {
            context = data.getContext();
        } else {
            context = "0";
        }
        carouselView.setViewListener(getCarouselViewListener(data, context));
        if (context.equalsIgnoreCase("1")) {
            carouselView.setPageCount(2);
            carouselView.setIndicatorVisible();
        } else if (context.equalsIgnoreCase("0")) {
            carouselView.setPageCount(1);
            carouselView.setIndicatorInvisible();
        }
        x = laV3SwipeStack.getWidth() / 2;
        y = laV3SwipeStack.getHeight();

        // The reveal grows from radius 0 to the carousel height, so the carousel must already be
        // laid out for a non-zero end radius.
        Animator anim = ViewAnimationUtils.createCircularReveal(carouselView, x, y, 0, carouselView.getHeight());
        anim.setDuration(1000);
        anim.start();
        isLearnerOutCard = true;
        carouselView.setVisibility(View.VISIBLE);
    }

    boolean instructionShown;
    boolean swipeDownDone;
}
