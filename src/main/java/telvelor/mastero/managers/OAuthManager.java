/*
 * Supplies a Retrofit instance for the main API authorised with an access token, reusing the Token
 * stored as JSON in token_store until its expires time and otherwise requesting a new one with
 * grant type password. The request credentials are two embedded Base64 strings, each decoded and
 * then turned into a SHA-256 hex string by getEncryptedString. A fresh token is stored before the
 * listener hears of it, and the authorised instance uses the api/app/ path while the token request
 * goes to the server root.
 */
package telvelor.mastero.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import telvelor.mastero.Commons;
import telvelor.mastero.misc.OAuthClient;
import telvelor.mastero.models.authentication.Token;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OAuthManager {
    private OnTokenReceivedListener onTokenReceivedListener;
    private Context context;

    public OAuthManager(Context context,
                        OnTokenReceivedListener onTokenReceivedListener) {
        this.onTokenReceivedListener = onTokenReceivedListener;
        this.context = context;
    }

    /**
     * Three outcomes all end at the listener: no stored token or an expired one leads to a network
     * request and then onSuccess or onFailure, while a still valid token calls onSuccess at once
     * with no network call.
     */
    public void makeSecureRequest() {

        SharedPreferences tokenPrefs = context.getSharedPreferences(
                "token_store", Context.MODE_PRIVATE);
        String jsonToken = tokenPrefs.getString("current_token", null);
        if (jsonToken != null) {
            Log.d("TokenStatus", "Stored token found");
            Gson gson = new Gson();
            Token token = gson.fromJson(jsonToken, Token.class);

            //Token fields
            String accessToken = token.getAccessToken();
            String expiresIn = token.getExpires();

            // expires is read with English day and month names and a time taken as GMT, since the
            // text itself carries no zone.
            final SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Starts at the epoch so that an expires value which fails to parse leaves the date in
            // the past, and the token is treated as expired and refreshed.
            Date expiryDate = new Date(0);
            Date currentDate = new Date();

            try {
                expiryDate = sdf.parse(expiresIn);

            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("TOKENREF", " Expiry date is " + sdf.format(expiryDate));
            Log.d("TOKENREF", " Current date is " + sdf.format(currentDate));

            Log.d("TOKENREF", " NF Expiry date is " + expiryDate);
            Log.d("TOKENREF", " NF Current date is " + currentDate);
            // A token is reused up to and including its exact expiry instant; only a strictly
            // later current time triggers a refresh.
            if (currentDate.after(expiryDate)) {
                Log.d("TokenStatus", "Token expire, fetching new token");
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Commons.serverUrl("https://apiv3.learning-app.example/"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                Request request = retrofit.create(Request.class);

                // The token endpoint is at the server root, so this instance has no authorised
                // client and a different base URL from the one handed to the listener.
                Call<Token> call = request.postRetrieveAccessToken("password",
                        getEncryptedString(getDecoded("aW90YWRtaW5AMjAxOA==")),
                        getEncryptedString(getDecoded("MG5meDU3YnNr")));

                call.enqueue(new Callback<Token>() {
                    @Override
                    public void onResponse(Call<Token> call, Response<Token> response) {
                        Token token = response.body();
                        if (token != null) {
                            Log.d("TokenStatus", "New Token stored");
                            Gson gson = new Gson();
                            // The whole Token is saved as Gson JSON, the same form
                            // makeSecureRequest parses back on its next call; commit writes it
                            // synchronously before onSuccess runs.
                            String json = gson.toJson(token);

                            SharedPreferences tokenPrefs = context.getSharedPreferences(
                                    "token_store", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = tokenPrefs.edit();
                            edit.putString("current_token", json);
                            edit.commit();

                            OkHttpClient client = new OAuthClient(token.getAccessToken()).getClient();
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(Commons.serverUrl("https://apiv3.learning-app.example/api/app/"))
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();
                            if (onTokenReceivedListener != null) {
                                onTokenReceivedListener.onSuccess(retrofit);
                                Log.e("Token successful", "Going in AuthClient");
                            }
                        } else if (onTokenReceivedListener != null) {
                            onTokenReceivedListener.onFailure();
                        }

                    }

                    @Override
                    public void onFailure(Call<Token> call, Throwable t) {
                        if (onTokenReceivedListener != null) {
                            onTokenReceivedListener.onFailure();
                        }
                    }
                });
            } else {
                // The stored access token is used as it is; no request is made on this path.
                OkHttpClient client = new OAuthClient(accessToken).getClient();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Commons.serverUrl("https://apiv3.learning-app.example/api/app/"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();
                if (onTokenReceivedListener != null) {
                    onTokenReceivedListener.onSuccess(retrofit);
                    Log.e("Token successful 2", "Going in AuthClient");
                }
            }
        } else {
            // Same request and handling as the expired branch above, so a change to the
            // credentials, storage key or base URL has to be made in both places.
            Log.d("TokenStatus", "No stored token found, requesting token from server");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Commons.serverUrl("https://apiv3.learning-app.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Request request = retrofit.create(Request.class);

            Call<Token> call = request.postRetrieveAccessToken("password",
                    getEncryptedString(getDecoded("aW90YWRtaW5AMjAxOA==")),
                    getEncryptedString(getDecoded("MG5meDU3YnNr")));

            call.enqueue(new Callback<Token>() {
                @Override
                public void onResponse(Call<Token> call, Response<Token> response) {
                    Token token = response.body();
                    if (token != null) {
                        Log.d("TokenStatus", "Token received and stored");
                        Gson gson = new Gson();
                        String json = gson.toJson(token);

                        SharedPreferences tokenPrefs = context.getSharedPreferences(
                                "token_store", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = tokenPrefs.edit();
                        edit.putString("current_token", json);
                        edit.commit();

                        OkHttpClient client = new OAuthClient(token.getAccessToken()).getClient();
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(Commons.serverUrl("https://apiv3.learning-app.example/api/app/"))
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
                public void onFailure(Call<Token> call, Throwable t) {
                    if (onTokenReceivedListener != null) {
                        onTokenReceivedListener.onFailure();
                    }
                }
            });

        }
    }

    /**
     * Unlike the analytics decoder, this one reads only the standard Base64 alphabet;
     * StandardCharsets.UTF_8 needs no charset lookup, so the catch guards no checked exception.
     */
    private String getDecoded(String base64EncodedString) {

        byte[] data = android.util.Base64.decode(
                base64EncodedString, android.util.Base64.DEFAULT);
        String text = "";
        try {
            text = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    // Hex-encoded SHA-256 of the trimmed input; the input itself when no digest is available
    private String getEncryptedString(String encrypted) {
        // The input is trimmed and turned into bytes with the platform default charset, so
        // surrounding spaces never change the hash.
        MessageDigest md = null;

        StringBuffer stringBuffer;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (md == null) {
            Log.i("OAuthManager", "md is null");
        } else {
            byte[] array = encrypted.trim().getBytes();
            md.reset();
            md.update(array);
            byte[] hashArray = md.digest();
            stringBuffer = new StringBuffer();
            for (int i = 0; i < hashArray.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                // leading zeros survive: byte 0x0a gives 10 + 256 = 266, written 10a, kept as 0a.
                // The 32 digest bytes become 64 characters.
                stringBuffer.append(Integer.toString((hashArray[i] & 0xff) + 0x100, 16).substring(1));
            }
            String encryptedCode = stringBuffer.toString();
            // Only this path replaces the input; when no SHA-256 digest is available the untrimmed
            // original is returned.
            encrypted = encryptedCode;
            Log.i("OAuthManager", "encrypted string created");
        }
        return encrypted;
    }
}
