/*
 * Every delivered broadcast writes the same error-level log line, tagged "Broadcast"; neither the
 * context nor the intent is read, so a broadcast's content has no effect.
 */
package telvelor.mastero.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver for network change broadcasts; currently only logs that it was invoked.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e("Broadcast", "onReceive Main");
    }
}
