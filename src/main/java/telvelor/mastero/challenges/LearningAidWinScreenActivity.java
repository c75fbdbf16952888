/*
 * Shows the end-of-learning-aid screen, with the score or a "well done" message and a button to
 * continue to the next challenge or return to the challenge list. On create, if the network is up,
 * it posts the score, then the completion, then fetches the module's dynamic challenge data, each
 * behind an OAuth token request. A separate analytics post runs alongside. The dynamic-data
 * response is what enables the button, chooses its target through finalChallenge, nextChallengeId
 * and nextLevelId, and stores those ids in preferences. Back navigation stays blocked while
 * indicatorVisible is true, which lasts until one of the responses enables the button.
 */
package telvelor.mastero.challenges;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import telvelor.mastero.Commons;
import telvelor.mastero.R;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.DynamicChallenge;
import telvelor.mastero.models.modules.DynamicLevel;
import telvelor.mastero.models.modules.DynamicLevels;
import telvelor.mastero.models.modules.NextChallenge;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity that receives the finished challenge, its ids, the total score and the time spent as
 * intent extras, and reports them to the backend before letting the user move on.
 */
public class LearningAidWinScreenActivity extends AppCompatActivity {

    private RelativeLayout btnNext;
    /**
     * True while the button is still disabled; the onBackPressed override ignores back presses
     * until a network response or the offline path sets it false.
     */
    private boolean indicatorVisible;
    private Challenge challenge;

    private int width, height;
    private String userEmail;
    private Random commonRandom;
    private Typeface motionCtrlB;
    private TextView txtResult, txtTotalScore, txtCompleteLa,txtWellDone,txtDone,txtWellDoneSmall;

    private ImageView tickIv;
    private RelativeLayout rltParent;
    /**
     * Set in onCreate and used by onDestroy to report how many whole seconds the screen was open.
     */
    private long startTime;
    private int challengeId;
    private Integer score;
    private Toolbar toolbar;
    /**
     * Chooses the button action: false starts the next challenge from the stored ids, true returns
     * to the previous screen. The dynamic-data response sets it to true when that response has no
     * body or when four or more challenges are completed.
     */
    private Boolean finalChallenge = false;
    /**
     * nextChallengeId and nextLevelId are filled only by the getDynamicData response. Until then
     * they are null, and the button click passes them on as they are.
     */
    private String level_id, module_id, nextChallengeId, nextLevelId,total_timespent;
    private Integer challengePosition;
    private boolean isChallengeStartInBonusPeriod,playedAnyChallenge;

    private TextView txtYourScore;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_la_complete);
        this.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        width = d.getWidth();
        height = d.getHeight();
        btnNext            = (RelativeLayout) findViewById(R.id.btn_next);
        txtTotalScore      = (TextView) findViewById(R.id.score_text);
        txtResult          = (TextView) findViewById(R.id.result_text);
        txtCompleteLa      = (TextView) findViewById(R.id.compelted_learning_aid);

        txtWellDone = (TextView) findViewById(R.id.well_done);
        txtWellDone.setVisibility(View.GONE);
        txtWellDoneSmall = (TextView) findViewById(R.id.well_done_small);
        txtYourScore = (TextView) findViewById(R.id.your_score);
        txtYourScore.setVisibility(View.GONE);
        txtWellDoneSmall.setVisibility(View.GONE);

        txtDone = (TextView) findViewById(R.id.well_done_done);
        txtDone.setVisibility(View.GONE);
        tickIv = (ImageView) findViewById(R.id.img_tick);
        tickIv.setVisibility(View.GONE);

        rltParent = (RelativeLayout) findViewById(R.id.rlt_parent);
        startTime = System.currentTimeMillis();
        commonRandom = new Random();

        motionCtrlB = Typeface.createFromAsset(getAssets(),"fonts/MotionControl-Bold.otf");
        txtResult.setTypeface(motionCtrlB);
        txtTotalScore.setTypeface(motionCtrlB);

        SharedPreferences sharedPreferences = getSharedPreferences("application_settings",Context.MODE_PRIVATE);
        userEmail = sharedPreferences.getString("email", null);

        txtWellDone.setTypeface(motionCtrlB);
        txtDone.setTypeface(motionCtrlB);
        // The launching intent must carry extras, because getInt is called on the bundle without a
        // null check.
        final Bundle       extras  = getIntent().getExtras();
        challengeId          = extras.getInt("challengeID");
        challenge      = (Challenge)this.getIntent().getSerializableExtra("challenge");

        level_id       = this.getIntent().getStringExtra("level_id");
        module_id      = this.getIntent().getStringExtra("module_id");
        total_timespent = this.getIntent().getStringExtra("total_timespent");
        score      = this.getIntent().getIntExtra("total_score",0);
        playedAnyChallenge = this.getIntent().getBooleanExtra("played_any_challenge",false);
        Log.d("NDDEBUG", "score "+score +" played ch "+playedAnyChallenge);
        // Defaults to 5 when the extra is absent.
        challengePosition      =  this.getIntent().getIntExtra("challenge_position", 5);
        isChallengeStartInBonusPeriod = this.getIntent().getBooleanExtra("challenge_started_in_bonus_period", false);
        // The button starts disabled. Only a server response, or the offline branch below, makes
        // it clickable and unblocks back.
        indicatorVisible = true;
        btnNext.setEnabled(false);
        btnNext.setClickable(false);
        indicatorVisible = true;

        // Without a network, the score is not sent and the button is enabled at once.
        // getDynamicData is still called here, and it must itself set the next challenge before a
        // click can lead anywhere. Online, it is called once the completion post answers.
        if (!Commons.isNetworkAvailable(getApplicationContext())){
            networkUnavailable();
            indicatorVisible = false;
            btnNext.setEnabled(true);
            btnNext.setClickable(true);
            getDynamicData();
        }else {
            updateUserScoreAtApi(module_id,level_id,String.valueOf(challengeId),String.valueOf(score));
            saveTempScoreAndCompletionOnAnalyticsServer(score);
        }


        TextView  title      = (TextView) findViewById(R.id.title);
        // The "challenge" extra is required. Its name labels the toolbar title, and onDestroy uses
        // its id.
        title.setText(challenge.getName());

        title.setTextSize(20);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.learning_aid_new_main));
        }
        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);
        ActionBar actionBar =  getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // This calls the superclass method directly, so the up arrow leaves the screen even
               // while indicatorVisible would make the overridden onBackPressed ignore the press.
               LearningAidWinScreenActivity.super.onBackPressed();
            }
        });

        //action_for next
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // With finalChallenge false, the next challenge is started with the ids set by
               // getDynamicData, and finish drops this screen from the back stack. Otherwise the
               // user goes back the way they came.
               if (!finalChallenge){
                   Commons.initializeNextChallenge(LearningAidWinScreenActivity.this,userEmail,module_id,nextLevelId,nextChallengeId);
                   finish();
               }
                else {
                   LearningAidWinScreenActivity.super.onBackPressed();
               }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the server exchange is pending. Once indicatorVisible is false,
        // the activity finishes and the default back handling runs.
        if(!indicatorVisible){
            finish();
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.e("LA", "in on resume");

        // A played run shows the animated score. For example, a score of 40 shows "Your score" and
        // counts up to 40. With a score of 0, the number is hidden and the large "well done" texts
        // are shown, while the small label and "Your score" stay visible. If no challenge was
        // played, only the large "well done" texts show.
        if (playedAnyChallenge) {
            txtTotalScore.setVisibility(View.VISIBLE);
            txtWellDoneSmall.setVisibility(View.VISIBLE);
            txtYourScore.setVisibility(View.VISIBLE);
            // The final value is written first, then the animation overwrites it starting from 0.
            txtTotalScore.setText("" + score);
            startCountAnimation(score);
            if (score == 0)
            {
                txtTotalScore.setVisibility(View.GONE);
                txtWellDone.setVisibility(View.VISIBLE);
                txtDone.setVisibility(View.VISIBLE);
            }

        }else {
            txtTotalScore.setVisibility(View.GONE);
            txtYourScore.setVisibility(View.GONE);
            txtWellDoneSmall.setVisibility(View.GONE);
            txtWellDone.setVisibility(View.VISIBLE);
            txtDone.setVisibility(View.VISIBLE);

        }
    }

    /**
     * This method implements what needs to be done if network is not available while contacting the server
     *
     */
    private void networkUnavailable() {
        // The message is enlarged to 1.2 times across its full length and shown in the app's
        // custom toast layout rather than the default toast view.
        String message = getResources().getString(R.string.network_error_for_save_challenge);
        SpannableStringBuilder biggerText = new SpannableStringBuilder(message);
        biggerText.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.custom_toast, null);
        toast.setView(view);
        ((TextView) view.findViewById(R.id.text)).setText(biggerText);
        toast.show();
    }

    /**
     * This methods make an api call to backend to calculate next challenge and navigate to next challenge on button click.
     */
    private void getDynamicData() {

        // All of the request work runs only once OAuthManager supplies an authorised Retrofit
        // instance. If the token request fails, nothing happens.
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                Call<DynamicLevels> call = request.getDynamicChallengeData(userEmail,module_id);
                call.enqueue(new Callback<DynamicLevels>() {
                    @Override
                    public void onResponse(Call<DynamicLevels> call, Response<DynamicLevels> response) {
                        // count tallies completed challenges in level 1 and decides the button
                        // label. nextChallengeId is reset so that each response picks its own
                        // target.
                        int count = 0;
                        nextChallengeId = null;
                        // A non-2xx response gives a null body. The button then leads back to the
                        // challenge list.
                        DynamicLevels dynamicLevels = response.body();
                        if (dynamicLevels == null) {
                            btnNext.setEnabled(true);
                            btnNext.setClickable(true);
                            indicatorVisible = false;
                            finalChallenge = true;
                            txtResult.setText("Challenge List");
                            txtResult.invalidate();
                            return;
                        }
                        List<DynamicLevel> levelList = dynamicLevels.getDynamicLevels();
                        for (DynamicLevel level : levelList) {

                            // Only the level whose id equals 1 is scanned. Challenges in any other
                            // level never affect the count or the next id.
                            if (level.getId().equals(1)) {

                                List<DynamicChallenge> dynamicChallengeList = level.getDynamicChallenges();

                                for (DynamicChallenge dynamicChallenge : dynamicChallengeList){
                                    // Because of the first two tests, only a status of "Unlocked"
                                    // (in any case) qualifies here. The first qualifying challenge
                                    // in list order is kept as the next target.
                                    if (dynamicChallenge.getStatus() != null && !dynamicChallenge.getStatus().equalsIgnoreCase("Completed") && dynamicChallenge.getStatus().equalsIgnoreCase("Unlocked")) {
                                        Log.d("NAYACH"," next challenge is "+ dynamicChallenge.getId());
                                        if(nextChallengeId == null)
                                            nextChallengeId = String.valueOf(dynamicChallenge.getId());

                                        }
                                    // Example: statuses Completed, Completed, Unlocked, Locked
                                    // give count 2 and the third challenge's id, so the label
                                    // reads NEXT CHALLENGE.
                                    if (dynamicChallenge.getStatus() != null && dynamicChallenge.getStatus().equalsIgnoreCase("Completed")){
                                            count += 1;
                                            Log.d("NAYACH", " complete count is  "+ count);
                                        }
                                    }
                            }
                        }

                        // Once any body arrives, the button is enabled and back is unblocked,
                        // whatever the count.
                        btnNext.setEnabled(true);
                        btnNext.setClickable(true);
                        indicatorVisible = false;
                        if (count < 3){
                            txtResult.setText("NEXT CHALLENGE");
                        }
                        if (count == 3) {
                            txtResult.setText("NEXT CHALLENGE");
                        }
                        // With four or more completed, the button leads back to the list. The
                        // first time this happens for a module, the feedback screen is flagged,
                        // the module is marked in "feedback_store" so later wins skip this block,
                        // and it is recorded as the last module played.
                        if (count >= 4)
                        {
                                    txtResult.setText("CHALLENGE LIST");
                            finalChallenge = true;
                            SharedPreferences settings = getSharedPreferences("feedback_store", Context.MODE_PRIVATE);
                            boolean feedbacksubmision = settings.getBoolean(module_id, false);
                            if (!feedbacksubmision) {
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putBoolean("show_feedback_screen", true);
                                editor.putBoolean(module_id, true);
                                editor.putString("last_module_played", module_id);
                                editor.commit();
                            }

                                }
                            txtResult.invalidate();
                            // The next level is fixed at "1", matching the only level scanned
                            // above.
                            nextLevelId = "1";
                            SharedPreferences appSettings = getSharedPreferences("application_settings", MODE_PRIVATE);
                            // Both ids are saved for other screens. If no challenge was Unlocked,
                            // nextChallengeId is null, and putString with null removes that key.
                            appSettings.edit().putString("next_challenge_entity_id",nextChallengeId).putString("next_challenge_entity_level",nextLevelId).commit();
                    }

                    @Override
                    public void onFailure(Call<DynamicLevels> call, Throwable t) {
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        };

        OAuthManager authManager = new OAuthManager(this,listener);
        authManager.makeSecureRequest();
    }


    /**
     * This methods make an api call for saving challenge completion on backend server.
     */
    private void saveLevelChallengeCompletion(final String Email, final String ModuleId, final String level_id, final String challengeId) {
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                JsonObject postParam = new JsonObject();
                postParam.addProperty("Email", Email);
                postParam.addProperty("module_id", ModuleId);
                postParam.addProperty("level_id", level_id);
                postParam.addProperty("Chalenge_id", challengeId);
                Call<NextChallenge> nextChallengeCall = request.postChallengeCompletion(postParam);
                nextChallengeCall.enqueue(new Callback<NextChallenge>() {

                    @Override
                    public void onResponse(Call<NextChallenge> call, Response<NextChallenge> response) {
                        SharedPreferences sharedPreferences = getSharedPreferences("application_settings", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // These markers tell the challenge list and dashboard to refresh their
                        // dynamic text the next time they read "application_settings".
                        editor.putString("last_challenge_status","complete");
                        String YES = "YES";
                        editor.putString("refresh_challenge_list_dynamic_text",YES);
                        editor.putString("refresh_dashboard_dynamic_text",YES);
                        // The next challenge and level ids are stored by getDynamicData, which
                        // runs only after the completion has been recorded.
                        editor.putString("next_challenge_entity_module_id",ModuleId);
                        editor.commit();
                        getDynamicData();

                    }

                    @Override
                    public void onFailure(Call<NextChallenge> call, Throwable t) {
                        // On a transport failure, the button is enabled and labelled "Challenge
                        // List" so the user is not stuck. getDynamicData does not run on this
                        // path, so finalChallenge and the next ids keep their earlier values.
                        Toast.makeText(LearningAidWinScreenActivity.this,"Something went wrong while connecting to the server",Toast.LENGTH_SHORT).show();
                        btnNext.setEnabled(true);
                        btnNext.setClickable(true);
                        indicatorVisible = false;
                        txtResult.setText("Challenge List");
                        txtResult.invalidate();

                    }
                });

            }
            @Override
            public void onFailure() {
            }
        };

        OAuthManager authManager = new OAuthManager(LearningAidWinScreenActivity.this,listener);
        authManager.makeSecureRequest();
    }


    /**
     * This method saves user score at backend server via an api call.
     */
    public void updateUserScoreAtApi(final String module_id, final String level_id, final String challengeId, final String score) {

        Log.d("LearningAidComplete", module_id+level_id+challengeId+score + "n");


        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                JsonObject postParam = new JsonObject();
                postParam.addProperty("Email", userEmail);
                postParam.addProperty("module_id", module_id);
                postParam.addProperty("level_id", level_id);
                postParam.addProperty("Chalenge_id", String.valueOf(challengeId));
                // score already arrives as a String, so String.valueOf leaves it unchanged.
                postParam.addProperty("score",String.valueOf(score));
                postParam.addProperty("flag","N");

                Call<SaveDataResponse> saveDataResponseCall = request.postUserScore(postParam);
                saveDataResponseCall.enqueue(new Callback<SaveDataResponse>() {

                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                        // A null body, as on a non-2xx reply, is ignored. Only a "Saved" result is
                        // logged.
                        SaveDataResponse result = response.body();
                        if (result != null) {
                            String message = result.getResult();
                            if (message.equalsIgnoreCase("Saved"))
                                Log.d("LearningAidComplete", "aaaaaaaaandd we have a touchdown!");

                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {
                        Toast.makeText(LearningAidWinScreenActivity.this,"Something went wrong while connecting to the server",Toast.LENGTH_SHORT).show();
                    }
                });
                // The completion post is issued right after the score post is enqueued, not from
                // its response. The two requests therefore run at the same time, and the server
                // may receive them in either order.
                saveLevelChallengeCompletion(userEmail,module_id,level_id,challengeId);
            }
            @Override
            public void onFailure() {
            }
        };

        OAuthManager authManager = new OAuthManager(LearningAidWinScreenActivity.this,listener);
        authManager.makeSecureRequest();
    }


    /**
     * Counts the score text up from 0 to endValue over two seconds. Each frame writes the animated
     * value cast to int.
     */
    private void startCountAnimation(int endValue) {
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(0, endValue);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //set text to the textview
                txtTotalScore.setText(""+(int) valueAnimator.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // module_id and level_id must be decimal integer strings, or parseInt throws here. The
        // duration is in whole seconds: 95,400 ms gives 95.
        new UserJourneyHelper().addJourney("win_screen",Integer.parseInt(module_id),Integer.parseInt(level_id),challenge.getId(),(System.currentTimeMillis() - startTime)/1000L,null);
    }
    /**
     * Sends a success record to the analytics server with an empty questions array and the time
     * spent from the intent. It uses OAuthAnalyticsManager, so its token request does not depend
     * on the score chain.
     */
    private void saveTempScoreAndCompletionOnAnalyticsServer(final int score) {

        OnTokenReceivedListener  analyticsListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request analyticRequest = retrofit.create(Request.class);

                JsonObject jsonObjectAns = new JsonObject();
                jsonObjectAns.addProperty("challenge_id", String.valueOf(challengeId));
                jsonObjectAns.addProperty("completion", "success");
                jsonObjectAns.addProperty("score", String.valueOf(score));
                Log.e("Total score", "Total score" + score);
                jsonObjectAns.add("questions", new JsonArray());
                // If the total_timespent extra was missing, Gson stores this property as JSON
                // null.
                jsonObjectAns.addProperty("timespent", total_timespent);

                //call server for POST
                Call<SaveAnalyticsResponse> post = analyticRequest.postAnalyticsAnswers(jsonObjectAns);
                post.enqueue(new Callback<SaveAnalyticsResponse>() {
                    @Override
                    public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                        // A null body is skipped, and failures are ignored, so analytics never
                        // changes what the screen shows.
                        if (response.body() != null) {
                            Log.d("LA_WIN", " Saved analytics server data " + response.body().getStatus());
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveAnalyticsResponse> call, Throwable t) {
                    }
                });

            }
            @Override
            public void onFailure() {
            }
        };

        OAuthAnalyticsManager authAnalyticsManager = new OAuthAnalyticsManager(this,analyticsListener);
        authAnalyticsManager.makeSecureRequest();
    }

}
