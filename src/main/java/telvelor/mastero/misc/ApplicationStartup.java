/*
 * Runs at process start: it stores itself in a static so the static helpers can reach an
 * application context, sets the Crashlytics user id from the stored email, installs a Picasso
 * singleton, and initializes Firebase and ImageDownloader. It also offers static UI helpers for
 * other classes: a progress spinner, toasts with enlarged text, drawing a view into a bitmap, and
 * reading the device id. The class registers itself for activity lifecycle callbacks, but every
 * one of those callbacks has an empty body.
 */
package telvelor.mastero.misc;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import telvelor.mastero.R;

public class ApplicationStartup extends Application implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Valid only after onCreate has run; before that myInstance is null and this call throws
     * NullPointerException.
     */
    public static Context getAppContext() {
        return myInstance.getApplicationContext();
    }

    /**
     * Holds only the most recently shown spinner, so spinnerStop dismisses that one alone.
     */
    private static ProgressDialog dialog;
    private static ApplicationStartup myInstance;

    /**
     * A process-wide flag that is only stored and returned here; it starts as false in each new
     * process.
     */
    private static boolean stackReseted = false;

    public static boolean isStackReseted() {
        return stackReseted;
    }

    public static void setStackReseted(boolean stackReseted) {
        ApplicationStartup.stackReseted = stackReseted;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate so that every static helper reading myInstance works
        // from here on.
        myInstance = this;


        //register for activity lifecycle callbacks
        registerActivityLifecycleCallbacks(this);

        // Set Crashlytics user id
        FirebaseCrashlytics.getInstance().setUserId(getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("email", "na"));


        // Set up Picasso
        Picasso.Builder builder = new Picasso.Builder(this);
        Picasso picasso = builder.build();
        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(true);
        // Must run before any other code obtains the Picasso singleton; once one exists, Picasso
        // throws IllegalStateException here.
        Picasso.setSingletonInstance(picasso);


        //initialize Firebase
        FirebaseApp.initializeApp(this);


        ImageDownloader.initialize(this);


        // Read the login status when a user email is stored
        if(!getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("email", "").isEmpty()){
            getSharedPreferences("application_settings", Context.MODE_PRIVATE).getBoolean("logged_in", false);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before classes from secondary dex files are loaded.
        MultiDex.install(this);
    }

    public static void spinnerStart(Context context) {
        // The spinner shows only when the app_active preference is true and the context is an
        // Activity that is not finishing; in any other case nothing is shown.
        if (myInstance.getSharedPreferences("application_settings", Context.MODE_PRIVATE).getBoolean("app_active", false)) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait), true, false);
            }
        }
    }

    public static void spinnerStop() {
        // dialog stays null until a spinner has been shown, so this check lets spinnerStop be
        // called at any time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static Bitmap getViewBitmap(View v) {

        // An unmeasured view is measured with UNSPECIFIED specs so that it takes its wanted size.
        if (v.getMeasuredHeight() <= 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // Bitmap.createBitmap throws IllegalArgumentException if the measured width or height is
        // still 0.
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The view is laid out at the origin so that it draws into the bitmap starting at (0,0).
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
        return b;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public static void showNoDataToast(Context context) {
        String msg = context.getResources().getString(R.string.no_data_available);
        ApplicationStartup.showToast(context, msg);
    }


    public static void showToast(Context context, String msg) {

        SpannableStringBuilder biggerText = new SpannableStringBuilder(msg);
        // The span covers the whole message, so 14sp text shows at 16.8sp.
        biggerText.setSpan(new RelativeSizeSpan(1.2f), 0, msg.length(), 0);

        // The toast uses the application context, so it is not tied to the calling Activity.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(
                R.layout.custom_toast, null);

        toast.setView(view);

        // custom_toast must contain a TextView with id text; otherwise tv is null and setText
        // throws.
        TextView tv = view.findViewById(R.id.text);
        tv.setText(biggerText);
        toast.show();
    }

    public static String getDeviceId(Context context) {

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.e("Device id: ",android_id);
        return android_id;
    }
}
