/*
 * Observes a lifecycle, and on stop or destroy it sends analytics for the session. Each of these
 * events schedules a one-shot alarm that starts FirebaseMessagingService, then starts three
 * independent uploads: logout status, the stored user journey and file-tracker data. Each upload
 * first asks an OAuth manager for a token, then receives a Retrofit instance in onSuccess and
 * enqueues an asynchronous call. Token and network failures are ignored, and no result is reported
 * back to the caller.
 */
package telvelor.mastero.misc;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import telvelor.mastero.helpers.FileTrackerHelper;
import telvelor.mastero.helpers.StringCheckHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.services.FirebaseMessagingService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LifecycleTracker implements LifecycleObserver {


    private String TAG = "LifecycleTracker";
    private Activity activity;
    private String userEmail;
    private long startTime, endTime;
    /**
     * Set again on each journey upload; it is true only when a stored journey string was found and
     * parsed.
     */
    private boolean saveUserJourney = false;
    /**
     * Holds the array built by the latest journey upload; each token callback sends its own copy
     * of it.
     */
    private JsonArray jsonArray = new JsonArray();

    /**
     * The activity serves as the context for preferences, alarms and the OAuth managers for as
     * long as this observer lives.
     */
    public LifecycleTracker(Activity activity, String userEmail) {

        this.activity = activity;
        this.userEmail = userEmail;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void appStarted() {
        // Only logs; nothing is sent when the lifecycle starts.
        Log.d(TAG, "App started");
        Log.d(TAG, "start time is " + startTime);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void appClosed() {
        Log.d(TAG, "App Closed");
        Intent intent = new Intent(activity, FirebaseMessagingService.class);
        // With request code 1 and FLAG_ONE_SHOT, the PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getService(activity, 1, intent,
                PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME compares 5000L with time since boot (SystemClock.elapsedRealtime()),
        // and a trigger time that has already passed fires as soon as possible.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                5000L,
                pendingIntent);
        // The three uploads start in this order, but they run asynchronously, so their requests
        // may finish in any order.
        postUserJourneyData();
        postLogOutStatus();
        postFileTrackerData();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void appTerminate() {
        // Repeats appClosed. If both stop and destroy arrive, the journey store is already empty
        // the second time, so no journey is sent again; file-tracker data is sent again if the
        // first upload has not reset it yet.
        Log.d(TAG, "App Closed");
        Intent intent = new Intent(activity, FirebaseMessagingService.class);
        PendingIntent pendingIntent = PendingIntent.getService(activity, 1, intent,
                PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                5000L,
                pendingIntent);
        postUserJourneyData();
        postLogOutStatus();
        postFileTrackerData();
    }


    private void postLogOutStatus() {
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                JsonObject postData = new JsonObject();
                postData.addProperty("Email", userEmail);
                postData.addProperty("OS", "Android");
                // If the version lookup fails, the body is sent without a Version property.
                try {
                    String version = activity.getApplicationContext()
                            .getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionName;
                    postData.addProperty("Version", version);
                }
                catch (Exception ex){

                }
                Call<SaveDataResponse> projectCall = request.postUserLogoutStatus(postData);
                projectCall.enqueue(new Callback<SaveDataResponse>() {
                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                        // Only a response body is logged; error responses and network failures are
                        // dropped.
                        if (response.body() != null)
                            Log.d(TAG, "Saved " + response.body().toString());
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure() {

            }
        };
        OAuthManager oAuthManager = new OAuthManager(activity.getApplicationContext(), onTokenReceivedListener);
        oAuthManager.makeSecureRequest();
    }

    private void postUserJourneyData() {
        Log.d("BigDaddy", "Posting user data on analytics server");
        saveUserJourney = false;
        // An empty default means "no journey recorded", which skips the upload below.
        String userJourney = activity.getSharedPreferences("user_journey_store", Context.MODE_PRIVATE).getString("user_journey_array", "");
        jsonArray = new JsonArray();
        if (!StringCheckHelper.isStringNull(userJourney)) {
            // Gson's getAsJsonArray throws IllegalStateException if the stored JSON is not an
            // array.
            jsonArray = new JsonParser().parse(userJourney).getAsJsonArray();
            saveUserJourney = true;
        }
        // The callback captures this reference, so a later call that reassigns jsonArray does not
        // change what this request sends.
        final JsonArray journeyArray = jsonArray;

        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);

                Call<SaveAnalyticsResponse> userJourneyCall = request.postAnalyticsUserJourney(journeyArray);
                userJourneyCall.enqueue(new Callback<SaveAnalyticsResponse>() {
                    @Override
                    public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                        if (response.body() != null) {
                            Log.d("BigDaddy", "Saved user journey :" + response.body().getStatus());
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
        // A token is requested only when a journey was loaded, so an empty store makes no network
        // call.
        if(saveUserJourney)
        {
            OAuthAnalyticsManager oAuthKillManager =new OAuthAnalyticsManager(activity.getApplicationContext(), onTokenReceivedListener);
            oAuthKillManager.makeSecureRequest();
        }

        // Clears every key in user_journey_store right away, whatever the result of the upload;
        // journeyArray already holds the parsed data, so the pending request is unaffected.
        SharedPreferences.Editor editor = activity.getSharedPreferences("user_journey_store", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }


    private void postFileTrackerData() {

        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {

                final Request request = retrofit.create(Request.class);
                JsonObject postData = new JsonObject();


                // The tracker object is read when the token arrives, not when postFileTrackerData
                // is called.
                Call<SaveAnalyticsResponse> projectCall = request.postFileTracker(FileTrackerHelper.getInstance().getParentObject());
                projectCall.enqueue(new Callback<SaveAnalyticsResponse>() {
                    @Override
                    public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {

                        // Data is reset only on a 2xx response, so after a failed upload it stays
                        // and is sent again on the next stop or destroy.
                        if(response.isSuccessful())
                            FileTrackerHelper.getInstance().reset();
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
        OAuthAnalyticsManager oAuthManager = new OAuthAnalyticsManager(activity, onTokenReceivedListener);
        oAuthManager.makeSecureRequest();

    }
}
