/*
 * Screen shown while offline. A button continues into DocumentsActivity, and a receiver for
 * connectivity changes sends the user back to the splash screen as soon as the network is
 * available. The receiver is registered in onCreate and unregistered in onDestroy, so it lives for
 * the whole life of the activity.
 */
package telvelor.mastero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;


public class OfflineActivity extends AppCompatActivity {

    private BroadcastReceiver networkChangeReceiver;
    public Button offline_btn_tv ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        ((TextView) findViewById(R.id.title)).setText("Offline Mode");



         offline_btn_tv  = findViewById(R.id.offline_btn_tv);
        // Made unclickable again by the receiver once the network returns, while the splash screen
        // is being started.
        offline_btn_tv.setClickable(true);

        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("backOnline");
        // Only the standard connectivity action is registered; every connectivity change runs
        // NetworkChangeReceiver.onReceive.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Log.e("Broadcast","registered");

        // Continuing offline opens the documents screen and closes this one.
        findViewById(R.id.offline_btn_tv).setOnClickListener(v ->
        { startActivity(new Intent(this, DocumentsActivity.class));
         finish();});

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(networkChangeReceiver);
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {


            // A broadcast while still offline only logs. Once online, the back-online message is
            // shown 1.2 times larger in a custom toast, and the app restarts at the splash screen,
            // closing this activity.
            if (Commons.isNetworkAvailable(context)) {
                offline_btn_tv.setClickable(false);
                Log.e("Broadcast","INTERNET");

                String message = getResources().getString(R.string.back_online);

                SpannableStringBuilder builder = new SpannableStringBuilder(message);
                builder.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);

                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);

                View toastView = getLayoutInflater().inflate(R.layout.custom_toast, null);
                toast.setView(toastView);
                ((TextView)toastView.findViewById(R.id.text)).setText(builder);
                toast.show();

                Intent splashIntent = new Intent(OfflineActivity.this, SplashScreenActivity.class);
                startActivity(splashIntent);
                finish();






            } else {
                Log.e("Broadcast","No Internet");

            }
        }
    }
}
