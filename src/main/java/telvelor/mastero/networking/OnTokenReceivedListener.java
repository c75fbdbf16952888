/*
 * Callback that receives a Retrofit instance once a token arrives, or a failure.
 */
package telvelor.mastero.networking;

import retrofit2.Retrofit;

public interface OnTokenReceivedListener {
    void onSuccess(Retrofit retrofit);
    void onFailure();
}
