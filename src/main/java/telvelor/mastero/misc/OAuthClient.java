/*
 * Builds an OkHttpClient that adds a bearer token to every request, retries unsuccessful responses
 * and uses 60-second connect, read and write timeouts.
 */
package telvelor.mastero.misc;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OAuthClient {
    private final String TAG = "OAuthClient";
    /**
     * Counts retries after the first attempt, so one call makes at most 4 attempts.
     */
    private final int RETRY_COUNT = 3;
    private final int TIMEOUT_SECONDS = 60;
    private String token;


    public OAuthClient(String token) {
        this.token = token;
    }


    public OkHttpClient getClient() {

        Interceptor interceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Log.e("In ", "AuthClient");
                Request request = chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer " + token)
                        .build();
                Response response = chain.proceed(request);

                int tryCount = 0;
                // If every attempt fails, tryCount goes 0→1→2→3 and the fourth response is
                // returned unchanged.
                while (!response.isSuccessful() && tryCount < RETRY_COUNT) {
                    Log.d(TAG, "Request is not successful - " + tryCount);
                    tryCount++;
                    // The previous response must be released before retrying
                    response.close();
                    // Each retry resends the same request with the same token header.
                    response = chain.proceed(request);
                }
                return response;
            }
        };

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // As an application interceptor it runs once per call and may call proceed again for each
        // retry.
        httpClientBuilder.interceptors().add(interceptor);
        return httpClientBuilder.build();
    }

}
