/*
 * Signs the user out on this device: resets the chat and crash-report user state, sends a logout
 * notice to the server, wipes a fixed set of SharedPreferences stores and local files, leaves a
 * logout marker, then finishes the calling activity. The server call runs asynchronously through
 * OAuthManager and its result is not awaited, so local cleanup goes ahead whether or not the
 * request succeeds.
 */
package telvelor.mastero.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;

import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.repository.documents.FilesProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LogoutHelper {

    public static LogoutHelper instance;

    private LogoutHelper() {
    }

    public static LogoutHelper getInstance() {
        if (instance != null) return instance;

        instance = new LogoutHelper();
        return instance;
    }

    /**
     * The context is cast to Activity at the end, so passing any other kind of Context throws a
     * ClassCastException after the data has already been cleared.
     */
    public void logoutUser(Context context) {

        Freshchat.resetUser(context);

        FirebaseCrashlytics.getInstance().setCustomKey("loggedIn", false);

        SharedPreferences settings = context.getSharedPreferences("application_settings", 0);

        // Read before the store is cleared below, and passed on by argument, so the background
        // request still has the email after the clear.
        String userEmail = settings.getString("email", "");

        postLogoutStatus(context, userEmail);

        // apply() writes to disk asynchronously but empties the in-memory store at once; the mode
        // 0 used throughout is Context.MODE_PRIVATE.
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();

        SharedPreferences positionStackPref = context.getSharedPreferences("la3positionstack", 0);
        SharedPreferences.Editor positionStackEditor = positionStackPref.edit();
        positionStackEditor.clear();
        positionStackEditor.apply();

        SharedPreferences completedStackPref = context.getSharedPreferences("la3completedstack", 0);
        SharedPreferences.Editor completedStackEditor = completedStackPref.edit();
        completedStackEditor.clear();
        completedStackEditor.apply();

        SharedPreferences prefStore = context.getSharedPreferences("feedback_store", 0);
        SharedPreferences.Editor prefStoreEditor = prefStore.edit();
        prefStoreEditor.clear();
        prefStoreEditor.apply();

        SharedPreferences analyticsToken = context.getSharedPreferences("analytics_token_store", 0);
        SharedPreferences.Editor analyticsTokenEditor = analyticsToken.edit();
        analyticsTokenEditor.clear();
        analyticsTokenEditor.apply();

        SharedPreferences userJourneyPref = context.getSharedPreferences("user_journey_store", 0);
        SharedPreferences.Editor userJourneyEditor = userJourneyPref.edit();
        userJourneyEditor.clear();
        userJourneyEditor.apply();

        SharedPreferences soundPref = context.getSharedPreferences("sound_prefs", 0);
        SharedPreferences.Editor editor1 = soundPref.edit();
        editor1.clear();
        editor1.apply();

        FilesProvider filesProvider = new FilesProvider(context);
        filesProvider.clearFiles();

        SharedPreferences accessPref = context.getSharedPreferences("access_prefs", 0);
        SharedPreferences.Editor editor2 = accessPref.edit();
        editor2.clear();
        editor2.apply();

        // Written after every clear and with commit(), which writes synchronously, so the "tabbar"
        // value "logout" is the only entry left in application_settings once this method returns.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("application_settings", 0);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("tabbar", "logout");
        mEditor.commit();

        ((Activity)context).finish();
    }

    /**
     * Makes the call only after OAuthManager reports a ready Retrofit, sending the email in the
     * body under "Email"; the response and failure callbacks do nothing, so the outcome is neither
     * retried nor reported.
     */
    private void postLogoutStatus(Context context, String userEmail) {
        OAuthManager oAuthManager = new OAuthManager(context, new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit mRetrofit) {

                // Create API Instance.
                Request mRequest = mRetrofit.create(Request.class);

                // Prepare Request Object.
                JsonObject mRequestObject = new JsonObject();
                mRequestObject.addProperty("Email", userEmail);

                // Create API Service Call.
                Call<SaveDataResponse> mRequestCall = mRequest.postUserLogout(mRequestObject);
                mRequestCall.enqueue(new Callback<SaveDataResponse>() {
                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {
                    }
                });
            }

            @Override
            public void onFailure() {

            }
        });
        oAuthManager.makeSecureRequest();
    }
}
