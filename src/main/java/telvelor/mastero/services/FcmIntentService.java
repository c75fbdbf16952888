/*
 * Reports a received push message back to the server as a notification-status record. The intent's
 * "message" extra is captured, and an OAuthManager is built with a listener. When the listener's
 * onSuccess receives a Retrofit instance, it builds a JSON body from saved preferences and the
 * device id and posts it asynchronously. A failed post is recorded with Crashlytics, and the
 * listener's own onFailure does nothing.
 */
package telvelor.mastero.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;

import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FcmIntentService extends IntentService {


    /**
     * The name is given to the worker thread that IntentService uses to run onHandleIntent off the
     * main thread.
     */
    public FcmIntentService() {
        super("Fcm-intent-service");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String msg = intent.getStringExtra("message");
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request apiService = retrofit.create(Request.class);
                JsonObject jsonObject = new JsonObject();
                // All three preference reads use "application_settings". A missing key still sends
                // its field with a fallback ("no-email", a single space, or "0") rather than
                // leaving it out.
                jsonObject.addProperty("Email", getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("email", "no-email"));
                jsonObject.addProperty("device_id", ApplicationStartup.getDeviceId(getApplicationContext()));
                jsonObject.addProperty("device_token", getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("firebase_token", " "));
                // "Open_status" "0" and notification_type "P" are the same for every report this
                // service sends.
                jsonObject.addProperty("Open_status", "0");
                jsonObject.addProperty("message", msg);
                jsonObject.addProperty("notification_type", "P");
                jsonObject.addProperty("module_id", getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("next_challenge_entity_module_id", "0"));
                // enqueue returns at once and the callbacks run later, possibly after
                // onHandleIntent has returned. Retrofit calls onResponse for any HTTP response, so
                // "Saved" is logged for error status codes too.
                apiService.postNotificationStatus(jsonObject).enqueue(new Callback<SaveDataResponse>() {
                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                        Log.d("FCIM", "Saved");
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {
                        try {
                            // Only transport-level failures such as no connection or a timeout
                            // reach onFailure. The Throwable recorded here is a new one with fixed
                            // text.
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("FCM data call failed for: "));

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
        // The post is made only inside onSuccess, so nothing is sent unless the manager calls back
        // that method on this listener.
        OAuthManager manager = new OAuthManager(getApplicationContext(), listener);
        manager.makeSecureRequest();
    }
}
