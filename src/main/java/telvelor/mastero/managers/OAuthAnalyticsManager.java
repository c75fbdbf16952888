/*
 * Supplies a Retrofit instance for the analytics service authorised with a token, reusing a stored
 * token until its expiry and otherwise fetching a new one with the email and password held in
 * application_settings. The token's middle segment is Base64-decoded into JSON and parsed as
 * AnalyticsToken to read its exp and iat times in seconds. Both the raw token and its decoded JSON
 * are saved in analytics_token_store, and the result goes to the OnTokenReceivedListener.
 */
package telvelor.mastero.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import telvelor.mastero.Commons;
import telvelor.mastero.misc.OAuthClient;
import telvelor.mastero.models.authentication.AnalyticsToken;
import telvelor.mastero.models.authentication.AnalyticsTokenResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import java.util.Date;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OAuthAnalyticsManager {

    private final String TAG = "BigDaddy";
    private OnTokenReceivedListener onTokenReceivedListener;
    private Context context;

    public OAuthAnalyticsManager(Context context, OnTokenReceivedListener onTokenReceivedListener) {
        this.onTokenReceivedListener = onTokenReceivedListener;
        this.context = context;
    }

    /**
     * An empty stored JSON means no token has been saved, so a new one is requested; a stored one
     * is reused only while the current time is before its exp.
     */
    public void makeSecureRequest() {
        SharedPreferences prefs = context.getSharedPreferences(
                "application_settings", Context.MODE_PRIVATE);
        String fullEmail = prefs.getString("email", "");
        String fullPassword = prefs.getString("password", "");
        SharedPreferences tokenPrefs = context.getSharedPreferences(
                "analytics_token_store", Context.MODE_PRIVATE);
        String tokenJson = tokenPrefs.getString("current_token_json", "");
        String token = tokenPrefs.getString("current_token", "");
         if (tokenJson.equalsIgnoreCase(""))
         {
             requestAndStoreNewToken(fullEmail, fullPassword);
         } else {
             AnalyticsToken analyticsToken = new Gson().fromJson(tokenJson, AnalyticsToken.class);
             // exp is in seconds; multiplying by 1000L makes the product a long, so a value such
             // as 1,000,000,000 seconds becomes 10^12 milliseconds without overflowing int.
             Date unixTimeSeconds = new Date(analyticsToken.getExp().intValue() * 1000L);
             Date systemDate = new Date();
             if (systemDate.before(unixTimeSeconds)) {
                 Log.d(TAG, "Stored valid token found");
                 // The raw token, not the decoded JSON, is what the client is built with.
                 OkHttpClient client = new OAuthClient(token).getClient();
                 Retrofit retrofit = new Retrofit.Builder()
                         .baseUrl(Commons.serverUrl("https://analytics.learning-app.example/v1/"))
                         .addConverterFactory(GsonConverterFactory.create())
                         .client(client)
                         .build();
                 if (onTokenReceivedListener != null) {
                     onTokenReceivedListener.onSuccess(retrofit);
                 }
             } else {
                 requestAndStoreNewToken(fullEmail, fullPassword);
             }
         }

    }

    /**
     * Posts the credentials as a JSON object with email and password to the token endpoint on a
     * plain client, since no token is available yet.
     */
    private void requestAndStoreNewToken(String fullEmail, String fullPassword)
    {
        Log.d(TAG,"Requesting new token");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Commons.serverUrl("https://analytics.learning-app.example/v1/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Request request = retrofit.create(Request.class);
        JsonObject userData = new JsonObject();
        userData.addProperty("email", fullEmail);
        userData.addProperty("password", fullPassword);
        Call<AnalyticsTokenResponse> call = request.postAnalyticsTokenData(userData);
        call.enqueue(new Callback<AnalyticsTokenResponse>() {
            @Override
            public void onResponse(Call<AnalyticsTokenResponse> call, Response<AnalyticsTokenResponse> response) {
                // Any response with a body counts as success here; a missing body, as from an
                // error status, reports onFailure.
                if (response.body() != null) {
                    AnalyticsTokenResponse tokenResponse = response.body();
                    Log.d(TAG, "Token obtained");
                    AnalyticsToken analyticsToken = new Gson().fromJson(getTokenJson(tokenResponse.getToken()), AnalyticsToken.class);
                    Log.d(TAG, analyticsToken.getUserId() + " " + analyticsToken.getExp() + " " + analyticsToken.getIat());
                    Date issueDate = new Date(analyticsToken.getIat().intValue() * 1000L);
                    Date expireDate = new Date(analyticsToken.getExp().intValue() * 1000L);
                    Log.d(TAG, "Issue date " + issueDate + " Expire date " + expireDate);
                    OkHttpClient client = new OAuthClient(tokenResponse.getToken()).getClient();
                    SharedPreferences prefs = context.getSharedPreferences(
                            "analytics_token_store", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();

                    edit.putString("current_token", tokenResponse.getToken());
                    edit.putString("current_token_json", getTokenJson(tokenResponse.getToken()));
                    // commit writes synchronously, so the new token is already stored when
                    // onSuccess runs and the next makeSecureRequest can reuse it.
                    edit.commit();

                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(Commons.serverUrl("https://analytics.learning-app.example/v1/"))
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(client)
                            .build();
                    if (onTokenReceivedListener != null) {
                        onTokenReceivedListener.onSuccess(retrofit);
                    }
                } else if (onTokenReceivedListener != null) {
                    onTokenReceivedListener.onFailure();
                }
            }

            @Override
            public void onFailure(Call<AnalyticsTokenResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Returns the decoded payload as JSON text, e.g. aaa.bbb.ccc decodes bbb; with more dots
     * everything between the outer two reaches the decoder, and a token without a dot makes
     * substring throw.
     */
    private String getTokenJson(String token) {
        // payload part between the first and the last dot
        String substringStart = token.substring(token.indexOf(".") + 1, token.lastIndexOf("."));
        String decoded = getDecoded(substringStart);
        Log.d(TAG, "Decoded " + decoded);
        return decoded;

    }


    /**
     * After the URL-safe characters are switched, the text is decoded and the bytes read as UTF-8;
     * if that conversion throws, an empty string is returned.
     */
    public static String getDecoded(String base64EncodedString) {

        // Tokens may use the URL-safe alphabet, which DEFAULT does not read.
        byte[] data = Base64.decode(base64EncodedString.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
        String text = "";
        try {
            text = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
