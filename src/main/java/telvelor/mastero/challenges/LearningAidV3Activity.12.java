package telvelor.mastero.challenges;

import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import telvelor.mastero.helpers.LearningAidDataHelper;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.viewUtils.carouselview.CarouselView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LearningAidV3Activity extends AppCompatActivity {

    private String TAG = "LA3";

    private CarouselView carouselView;


    private Module mModule;


    private int levelId;

    private int challengeId;

    private String userEmail;



    private ClustercontentLA currentClusterContentLA;


    private boolean isLearnerOutCard = false;

    /**
     * Post data on analytics server.
     *
     * @param postDataJson the post data json
     */
    private void postDataOnAnalyticsServer(JsonObject postDataJson) {

        // Token retrieval and the upload are both asynchronous; each failure path only reports to
        // Crashlytics and never retries or tells the user.
        OnTokenReceivedListener tokenListener = new OnTokenReceivedListener() {

            @Override
            public void onSuccess(Retrofit retrofit) {

                Request request = retrofit.create(Request.class);

                Call<SaveAnalyticsResponse> call = request.postLearningAidData(postDataJson);

                // Any HTTP response, including an error status, reaches onResponse and is logged
                // as saved.
                call.enqueue(new Callback<SaveAnalyticsResponse>() {
                    @Override
                    public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {

                        Log.i(TAG, "Saved data on analytics server");
                    }

                    @Override
                    public void onFailure(Call<SaveAnalyticsResponse> call, Throwable t) {
                        Log.i(TAG, "Failed to save data on analytics server");
                        try {
                            // The report includes the user's email and the challenge id so a
                            // failed upload can be traced to one learner.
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

    @Override
    public void onBackPressed() {
        // While the learner-out card is showing, Back reverses its animation instead of leaving
        // the activity.
        if (isLearnerOutCard) {

            reverseAnimationAndDisappear(carouselView, currentClusterContentLA, true);

        } else {
            super.onBackPressed();
        }

    }

    private long actualStartTime;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Post data to analytics server
        JsonObject postDataJson = LearningAidDataHelper.getInstance().getPostData();
        if (postDataJson != null) {
            postDataOnAnalyticsServer(postDataJson);
        }
        // Runs on every destroy, including configuration changes, so one visit can log several
        // journeys. Elapsed time is whole seconds by integer division: 61500 ms gives 61. mModule
        // must be set before destroy or this throws.
        new UserJourneyHelper().addJourney("challenge_started", mModule.getModuleId(), levelId, challengeId, ((System.currentTimeMillis() -actualStartTime) / 1000), null);
    }

    private void fadeIn(View view,int duration){

        // Starts at 0.1 alpha, not zero, so the view never fully vanishes at the start of the
        // fade.
        AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f );
        fadeIn.setDuration(duration);
        view.startAnimation(fadeIn);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only when the animation ends; until then the view keeps its
                // previous visibility.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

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
                // The view becomes INVISIBLE after the fade, so it still takes up layout space.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    /**
     * Accepts anything Double.parseDouble takes, such as "1e3", "NaN" or " 5 "; null throws
     * NullPointerException, not false.
     */
    private boolean isNumeric(String str) {

        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    private boolean isSpecialChar(char c){
        // Only ASCII letters and digits count as non-special; spaces, punctuation and accented
        // letters all return true.
        return (('A' > c || c > 'Z') && ('a' > c || c > 'z')) && (c < '0' || c > '9');
    }




    private class MyShadowBuilder extends View.DragShadowBuilder {

        private Point shadowSize;

        public MyShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            // The size is captured when the framework asks for shadow metrics; getShadowSize
            // returns null before that.
            shadowSize = size;
            super.onProvideShadowMetrics(size, touch);
        }

        public Point getShadowSize() {
            return shadowSize;
        }
    }
}
