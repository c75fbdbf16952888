/*
 * Handles a referral broadcast by pulling UTM values out of its "referrer" extra and, when
 * utm_content is present, using it as a token to sign the user in. The sign-in runs as a chain of
 * asynchronous callbacks: an OAuthManager hands back a Retrofit instance, the referral token is
 * posted, and a positive answer overwrites the stored user details in the "application_settings"
 * preferences. After that, two more token requests send a login record and an analytics record.
 * The dashboard activity is launched at once, without waiting for either request.
 */
package telvelor.mastero.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.gson.JsonObject;

import telvelor.mastero.InitializeDashboard;
import telvelor.mastero.R;
import telvelor.mastero.helpers.EdibleHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.models.authentication.AuthenticateUser;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReferalReceiver extends BroadcastReceiver {

    /**
     * Query keys that getData looks for in the referrer string. Matching is by substring, so a
     * part only needs to contain the key to be picked.
     */
    public final static String KEY_UTM_SOURCE = "utm_source";
    public final static String KEY_UTM_CONTENT="utm_content";
    public final static String KEY_UTM_CAMPAIGN="utm_campaign";
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e("Referal","received referal");
        if (intent != null) {
            Log.e("Referal", intent.getAction() + " data: "+intent.getData());
            if (intent.getExtras()!=null) {
                // Extras are read here only for logging; the referrer that is actually used is
                // fetched again below through getStringExtra.
                String extra = intent.getExtras().getString("referrer");
                Log.e("Referal", " intent extras: " + extra);

            }else{
                Log.e("Referal"," referrer extras is null");
            }
            if (intent.getStringExtra("referrer") != null) {
                String referral = intent.getStringExtra("referrer");
                Log.e("Referal", "referrer received: " + referral);
                // The referrer is an &-separated list of key=value pairs, e.g.
                // "utm_source=a&utm_content=tok1" gives the parts "utm_source=a" and
                // "utm_content=tok1".
                String[] parts = referral.split("&");


                Log.e("Referal", " refer parts: " + parts.toString());
                // Each lookup yields "" when no part holds the key, so all three values are
                // non-null strings from here on.
                String source_ref = getData(KEY_UTM_SOURCE, parts);
                String content_ref = getData(KEY_UTM_CONTENT, parts);
                String campaign_ref = getData(KEY_UTM_CAMPAIGN, parts);
                Log.e("Referal", " utm content : " + content_ref+" utm source: "+source_ref+" utm campaign: "+campaign_ref);
                // Only a non-empty utm_content starts sign-in; source and campaign are just
                // logged. The invoked flag is written before the server call, so it is set even if
                // sign-in later does not succeed.
                if(content_ref!=null && !content_ref.isEmpty()){
                    SharedPreferences sharedPref = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("referal_receiver_invoked",true).apply();
                    sendServerCallForReferralLogin(content_ref,context);
                }

            }else{
                Log.e("Referal","intent.getStringExtra is null");
            }

        }
    }

    /**
     * Returns the text after the first "=" of the first part that contains name, or "" when no
     * part contains it or the part has no value. With the part "utm_content=tok1=x", split gives
     * "utm_content", "tok1" and "x", so "tok1" comes back and anything after a second "=" is
     * dropped.
     */
    private String getData(String name, String[] parts) {

        for(String part:parts){
            if(part.contains(name)){
                String[] data = part.split("=");
               return data.length > 1 ? data[1] : "";
            }
        }
        return "";
    }


    /**
     * Obtains a Retrofit instance through OAuthManager and, inside its success callback, posts the
     * token under "refralauth". Every later step runs inside nested callbacks, so none of it has
     * finished when this method returns. When the token request or the referral call fails, the
     * empty onFailure handlers leave everything unchanged and show no message.
     */
    private void sendServerCallForReferralLogin(final String referralToken, final Context context){

        OnTokenReceivedListener listener1 = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                final Request request = retrofit.create(Request.class);
                JsonObject object = new JsonObject();
                object.addProperty("refralauth",referralToken);
                Call<AuthenticateUser> call = request.authenticateReferralLink(object);

                call.enqueue(new Callback<AuthenticateUser>() {
                    @Override
                    public void onResponse(Call<AuthenticateUser> call, Response<AuthenticateUser> response) {
                        // A null body, as Retrofit gives for a non-2xx response, leads to the
                        // toast below; a body whose authentication flag is not "y" does nothing at
                        // all.
                        if(response.body()!=null){
                            AuthenticateUser user = response.body();
                            // Authentication succeeds only when the trimmed flag equals "y"
                            // ignoring case, so " Y " also passes.
                            if(user.getAuthentication().trim().equalsIgnoreCase("y")){
                                final String email = user.getEmail();
                                final String loginId = user.getPassword().toString();

                                // The user_detail preferences are wiped with commit, which writes
                                // synchronously, so no earlier user's details remain before the
                                // new account is saved.
                                SharedPreferences.Editor prefsUserEditor = context.getSharedPreferences("user_detail", context.MODE_PRIVATE).edit();
                                prefsUserEditor.clear();
                                prefsUserEditor.commit();

                                SharedPreferences sharedPref = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // These keys mark the session as logged in and authenticated for
                                // the account the server returned; they are all saved together by
                                // the single apply below.
                                editor.putString("user_id",user.getUserID());
                                editor.putString("login_id_from_referal",email);
                                editor.putString("password_from_referal",loginId);
                                editor.putString("password",loginId);
                                editor.putString("first_name",user.getFirstName());
                                editor.putString("email",user.getEmail());
                                editor.putString("comp_id",user.getCompid());
                                editor.putString("session_time_out_from_server",user.getSessiontimeout());
                                editor.putBoolean("user_authenticated",true);
                                editor.putBoolean("logged_in",true);
                                try {
                                    // If the package lookup fails, app_version_number is left as
                                    // it was and the other values are still saved.
                                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                                    editor.putInt("app_version_number", versionCode);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                editor.apply();

                                // The chat SDK's user gets the same first name that the
                                // preferences now hold.
                                Freshchat.getInstance(context).getUser().setFirstName(user.getFirstName());
                                Map<String,String> userInfo = new HashMap<>();
                                userInfo.put("userId",user.getEmail());
                                userInfo.put("company", EdibleHelper.getInstance().getConsumableName(Integer.parseInt(user.getCompid())));
                                // Second token request: posts a login record for this device and
                                // stores the returned result as session_id.
                                OnTokenReceivedListener listener = new OnTokenReceivedListener() {
                                    @Override
                                    public void onSuccess(Retrofit retrofit) {
                                        Request request = retrofit.create(Request.class);
                                        JsonObject jsonObject = new JsonObject();
                                        // Reads back the email saved above. apply updates the
                                        // in-memory preferences at once, so the new value is
                                        // visible even while the disk write is still pending.
                                        jsonObject.addProperty("Email", context.getSharedPreferences("application_settings", context.MODE_PRIVATE).getString("email", ""));
                                        jsonObject.addProperty("OS", "Android");
                                        try {
                                            // If the version name cannot be read, the request is
                                            // still sent, just without a version property.
                                            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                                            jsonObject.addProperty("version", versionName);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Call callUserLogin = request.postUserLogin(jsonObject);
                                        callUserLogin.enqueue(new Callback<SaveDataResponse>() {
                                            @Override
                                            public void onResponse(Call<SaveDataResponse> call1, Response<SaveDataResponse> response1) {
                                                // session_id is written only when both the body and
                                                // its result are non-null; otherwise any previous
                                                // value stays.
                                                if(response1.body()!=null){
                                                    if(response1.body().getResult()!=null){
                                                        SharedPreferences sharedPref1 = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = sharedPref1.edit();
                                                        editor.putString("session_id", response1.body().getResult()).apply();
                                                    }
                                                }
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

                                OAuthManager authManager = new OAuthManager(context,listener);
                                authManager.makeSecureRequest();

                                // Third token request, made through OAuthAnalyticsManager, reports
                                // device and app details; its outcome only ever produces a debug
                                // log.
                                OnTokenReceivedListener analyticsListener = new OnTokenReceivedListener() {
                                    @Override
                                    public void onSuccess(Retrofit retrofit) {
                                        Request request = retrofit.create(Request.class);

                                        JsonObject jsonObject = new JsonObject();
                                        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                        // A null operator name is sent as "na".
                                        String carrierName = tManager.getNetworkOperatorName() != null ? tManager.getNetworkOperatorName() : "na";
                                        jsonObject.addProperty("platform", "Android");
                                        // platform_version is the numeric SDK level, e.g. 33, not
                                        // a release name.
                                        jsonObject.addProperty("platform_version", Build.VERSION.SDK_INT);
                                        jsonObject.addProperty("device_model", Build.MANUFACTURER + " " + Build.MODEL);
                                        jsonObject.addProperty("device_id", ApplicationStartup.getDeviceId(context));
                                        jsonObject.addProperty("network_operator", carrierName);
                                        try {
                                            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                                            jsonObject.addProperty("build_id", versionName);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Call call = request.postAnalyticsUserLogin(jsonObject);

                                        call.enqueue(new Callback<SaveAnalyticsResponse>() {
                                            @Override
                                            public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                                                // The status is compared ignoring case, so "SUCCESS"
                                                // also counts; nothing else is done with the result.
                                                if(response.body()!=null && response.body().getStatus().equalsIgnoreCase("success")){
                                                    Log.d("Referral"," login data saved to analytics server");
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

                                OAuthAnalyticsManager analyticsManager = new OAuthAnalyticsManager(context,analyticsListener);
                                analyticsManager.makeSecureRequest();
                                // The dashboard starts right after the two requests are queued,
                                // not after they answer. NEW_TASK is needed because a receiver's
                                // context is not an activity, and CLEAR_TASK drops any activities
                                // already in that task so the dashboard becomes its root.
                                Intent intent = new Intent(context, InitializeDashboard.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            }
                        }else{
                            // Shown only when the referral call returned no body, using the
                            // context the receiver was given.
                            Toast.makeText(context, context.getResources().getString(R.string.error_for_referral_login), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthenticateUser> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure() {

            }
        };

        // Starts the whole chain; the method returns as soon as this token request has been made.
        OAuthManager manager1 = new OAuthManager(context,listener1);
        manager1.makeSecureRequest();
    }

}
