/*
 * Startup screen that decides whether to build the dashboard's module list from cached JSON in
 * SharedPreferences or from the server, then hands the merged list to the next activity and closes
 * itself. onCreate checks connectivity and starts checkForNewData and getDocuments side by side.
 * The refresh-status reply leads to launchEngine, which either parses cached main and per-module
 * progress JSON or calls getMainData and then getModuleDynamicData, and each of these stores its
 * JSON for later launches. attachDynamicDataToModules copies progress onto readyModules and calls
 * startDashboard, which fires two build-tracking posts and opens the dashboard. Most failures on
 * the main path show a retry layout, and the fields updateStatus, updateID and updateOrNot carry
 * state between these asynchronous callbacks.
 */
package telvelor.mastero;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import telvelor.mastero.helpers.LogoutHelper;
import telvelor.mastero.helpers.ToastHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.misc.ImageDownloader;
import telvelor.mastero.models.administration.RefreshData;
import telvelor.mastero.models.documents.Folders;
import telvelor.mastero.models.modules.DynamicModule;
import telvelor.mastero.models.modules.DynamicModules;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.modules.Modules;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.repository.documents.FilesProvider;
import telvelor.mastero.webgames.WebChallengeAllGamesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InitializeDashboard extends AppCompatActivity {

    /**
     * Parsed form of the cached main_module_data JSON, set only on the cached-load path in
     * launchEngine.
     */
    private Modules localModules;
    private int imageSize;
    /**
     * Module list of the latest Modules object, from the server in getMainData or from cache in
     * launchEngine; launchEngine checks it for null to decide whether the cached data was usable.
     */
    private List<Module> mModules = null;
    /**
     * The list handed to the next activity as the mainData extra. launchEngine empties it first,
     * it is filled from mModules, and attachDynamicDataToModules then enriches its entries in
     * place.
     */
    private final ArrayList<Module> readyModules = new ArrayList<>();
    /**
     * Replaced by a fresh copy of the incoming progress list on each attach call.
     */
    private ArrayList<DynamicModule> readyDynamicModules = new ArrayList<>();
    private List<DynamicModule> mDynamicModules;
    /**
     * Thumbnail values collected alongside readyModules, in the same order the modules are added.
     */
    private ArrayList<String> moduleThumbsList = new ArrayList<>();

    private int width, height;
    private ProgressDialog mProgressDialog;
    private SharedPreferences mSharedPrefs;
    private String localStoredMainData;
    private SharedPreferences.Editor mSharedPrefsEditor;
    private final Gson gson = new Gson();
    private final String TAG = InitializeDashboard.class.getSimpleName();
    /**
     * master_data_refresh flag from prefs; YES forces a full refetch and a reset of the stored
     * preferences.
     */
    private String masterRefresh;
    /**
     * Marker read from prefs. Once it equals 125, an app update no longer triggers the full
     * refetch branch.
     */
    private int updateTrackerId;
    /**
     * Update id from the refresh check. It is stored in prefs and later posted back by
     * sendUpdateStatus, and it stays null when that check fails.
     */
    private String updateID;
    /**
     * Server refresh status. launchEngine uses the cache only when this is NO, ignoring case, so
     * null after a failed check means a network load.
     */
    private String updateStatus;
    private String userEmail;
    private RelativeLayout loaderLlt;
    private LinearLayout tryAgainLlt;
    private String initSplash;
    private ImageView mMasteroLogoOuter;
    /**
     * Set whenever main data is refetched, so that after the merge the update id is reported to
     * the server.
     */
    private Boolean updateOrNot = false;
    /**
     * Dashboard dynamic-text flag. NO selects the init message and allows cached progress data;
     * YES selects the refresh message.
     */
    private String refreshOrNot;
    private String company_id;
    /**
     * Comma-separated company ids from resources. Listed companies get no progress dialog and may
     * be routed to the web games screen.
     */
    private String companysForNewDashboard;
    private TextView tapForSupport;
    /**
     * Counts retry taps for the life of this activity. It is only ever incremented, so the fourth
     * tap logs the user out.
     */
    private int tryAgainCount = 0;

    private long startTime, endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the fast fade pair for the transition into this screen.
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize_dashboard2);
        loaderLlt = findViewById(R.id.loader_llt);
        tryAgainLlt = findViewById(R.id.try_again_llt);
        mMasteroLogoOuter = findViewById(R.id.mastero_logo);
        // The loader and the retry layouts both start hidden. The loader becomes visible once the
        // preferences are read and the dialog is prepared.
        loaderLlt.setVisibility(View.INVISIBLE);
        tryAgainLlt.setVisibility(View.INVISIBLE);
        tapForSupport = findViewById(R.id.tapForSupport);

        SpannableString tapText = new SpannableString("Tap here for support");
        tapText.setSpan(new UnderlineSpan(), 0, tapText.length(), 0);
        tapForSupport.setText(tapText);

        // Spins the logo a full turn about its own centre every 1500 ms, forever, at constant
        // speed, as the loading indicator.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1500);
        rotate.setInterpolator(new LinearInterpolator());
        mMasteroLogoOuter.startAnimation(rotate);
        //initialize some of the variables
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        // For example, a 1080 pixel wide display gives 216.
        imageSize = width / 5; //just calculating each image size

        startTime = System.currentTimeMillis();
        try {
            // The init_intent extra is read only when the launching intent carries extras; any
            // failure is printed and leaves initSplash null.
            if (getIntent().getExtras() != null) {
                initSplash = getIntent().getStringExtra("init_intent");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All session, cache and flag values used below live in the private application_settings
        // file, which launchEngine and the network callbacks share.
        mSharedPrefs = getApplicationContext().getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        //Retrieve user email address
        userEmail = mSharedPrefs.getString("email", null);
        // Read here only to pick the dialog text; launchEngine reads it again to choose between
        // cached and fresh progress data.
        refreshOrNot = mSharedPrefs.getString("refresh_dashboard_dynamic_text", null);

        // With the empty default, a user without a stored company always falls into the
        // progress-dialog branch below.
        company_id = mSharedPrefs.getString("comp_id", "");
        // Matching is exact per entry after splitting on commas. With a list of 12,15, the id 12
        // matches but 1 does not, and in a list written as 12, 15 the id 15 does not match,
        // because the entry keeps its leading space.
        companysForNewDashboard = getResources().getString(R.string.company_ids_new_dashboard);

        // The progress dialog is only created for companies not listed in
        // R.string.company_ids_new_dashboard, a comma-separated list of whole ids.
        if (company_id.isEmpty() || !Arrays.asList(companysForNewDashboard.split(",")).contains(company_id)) {
            mProgressDialog = new ProgressDialog(this);
            // NO or a missing flag shows the init text and YES shows the refresh text; the
            // comparison ignores case.
            if (refreshOrNot != null && refreshOrNot.equalsIgnoreCase("NO")) {
                mProgressDialog.setMessage(getResources().getString(R.string.init_mastero));
            } else if (refreshOrNot != null && refreshOrNot.equalsIgnoreCase("YES")) {
                mProgressDialog.setMessage(getResources().getString(R.string.refresh_dashb));
            } else {
                mProgressDialog.setMessage(getResources().getString(R.string.init_mastero));
            }
            // A non-cancelable dialog cannot be dismissed with the back button.
            mProgressDialog.setCancelable(false);
        }

        loaderLlt.setVisibility(View.VISIBLE);

        // From API 21 the status bar is drawn opaque in the dashboard action bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.dashboardActionBar));
        }

        // checkForNewData drives the dashboard load, while getDocuments only caches document
        // folders and its outcome does not feed that load. Without a connection nothing is
        // requested and the screen closes after a toast.
        if (Commons.isNetworkAvailable(getApplicationContext())) {
            checkForNewData(userEmail);
            getDocuments();
        } else {
            networkUnavailable();
        }

        tapForSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the name, email and company at tap time and sets the name on the Freshchat
                // user. It then attaches the email and company as the userId and company
                // properties and opens the conversation list. Any SDK exception is printed and the
                // tap does nothing more.
                try {
                    String user_name = mSharedPrefs.getString("first_name", "");
                    String email = mSharedPrefs.getString("email", "");
                    String companyId = mSharedPrefs.getString("comp_id", "");
                    FreshchatUser freshchatUser;
                    freshchatUser = Freshchat.getInstance(getApplicationContext()).getUser();
                    freshchatUser.setFirstName(user_name);
                    Freshchat.getInstance(getApplicationContext()).setUser(freshchatUser);
                    Map<String,String> prop = new HashMap<String,String>();
                    prop.put("userId",email);
                    prop.put("company",companyId);
                    Freshchat.getInstance(getApplicationContext()).setUserProperties(prop);
                    Freshchat.showConversations(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Swaps the loader for the retry layout and installs a click listener on its button.
     * setOnClickListener replaces the earlier listener, so repeated failures do not stack
     * handlers. A tap restores the loader, bumps tryAgainCount and restarts from checkForNewData.
     */
    private void tryAgain() {
        tryAgainLlt.setVisibility(View.VISIBLE);
        loaderLlt.setVisibility(View.INVISIBLE);
        Button tryAgainBtn = tryAgainLlt.findViewById(R.id.try_again_btn);
        tryAgainBtn.setOnClickListener(view -> {
            tryAgainLlt.setVisibility(View.INVISIBLE);
            loaderLlt.setVisibility(View.VISIBLE);
            // Taps one to three only retry. The fourth makes the count 4, which is above 3, so a
            // toast is shown and the user is logged out, and the retry below still runs.
            tryAgainCount++;
            if(tryAgainCount>3){
                ToastHelper.getInstance().showToast(InitializeDashboard.this,"Logging out",true);
                LogoutHelper.getInstance().logoutUser(InitializeDashboard.this);
            }
            // A retry repeats only the refresh check, not getDocuments.
            if (Commons.isNetworkAvailable(getApplicationContext())) {
                checkForNewData(userEmail);
            } else {
                networkUnavailable();
            }
        });
    }

    /**
     * Fetches the full module list, stores the theme values and the whole response as JSON, fills
     * readyModules and then chains to getModuleDynamicData. The request is built only after
     * OAuthManager hands back an authorised Retrofit instance.
     */
    private void getMainData(String userEmail) {

        //make the API call
        //getting network related objects
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                Call<Modules> call = request.getAllModules(userEmail);
                call.enqueue(new Callback<Modules>() {
                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void onResponse(Call<Modules> call, Response<Modules> response) {
                        Modules modules = response.body();
                        // A null body (for example on a non-2xx response) shows the retry screen.
                        if (modules != null) {

                            // Theme values go to the separate application_theme file, so the
                            // preference wipe in launchEngine, which clears only
                            // application_settings, leaves them in place.
                            mSharedPrefsEditor = getSharedPreferences("application_theme", Context.MODE_PRIVATE).edit();
                            mSharedPrefsEditor.putString("client_theme_app_bg_color", modules.getAppBackgroundColor());
                            mSharedPrefsEditor.putString("client_theme_app_bg_image", modules.getAppThemeImage());
                            mSharedPrefsEditor.putString("client_theme_app_main_color", modules.getAppThemeColor());
                            mSharedPrefsEditor.putString("client_theme_app_banner_color", modules.getAppBannerColor());
                            mSharedPrefsEditor.commit();

                            if (modules.getAppThemeImage() != null) {
                                // The theme image is fetched at half the screen size in each
                                // dimension, for example 960 by 540 on a 1920 by 1080 display.
                                ImageDownloader.writeThumbsToDisk(modules.getAppThemeImage(), height / 2, width / 2);
                            }

                            if (moduleThumbsList == null) {
                                moduleThumbsList = new ArrayList<>();
                            }

                            Log.i(TAG, "response received : " + response.body());
                            Gson gson = new Gson();
                            mModules = modules.getModules();
                            //store the response
                            String storedMainData = gson.toJson(modules);

                            mSharedPrefsEditor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                            // main_module_data is the key launchEngine reads to decide whether a
                            // cached load is possible.
                            mSharedPrefsEditor.putString("main_module_data", storedMainData);
                            mSharedPrefsEditor.commit();

                            if (mModules != null) {
                                for (Module module : mModules) {
                                    // Modules are appended; launchEngine empties readyModules
                                    // before each load.
                                    readyModules.add(module);
                                    moduleThumbsList.add(module.getModuleThumb());
                                    Log.i(TAG, "module added " + module.getModuleName());
                                }
                                Log.i(TAG, "Size : " + mModules.size());
                                // Progress data is requested only after the static list is in
                                // readyModules, because attachDynamicDataToModules matches against
                                // that list.
                                getModuleDynamicData(userEmail);

                            } else {//mModules==null
                                // A body without a module list counts as a failure; it is reported
                                // before the retry screen is shown.
                                FirebaseCrashlytics.getInstance().recordException(new Throwable("Main data call failed for: " + userEmail));
                                tryAgain();
                            }
                        } else {
                            tryAgain();
                        }
                    }

                    @Override
                    public void onFailure(Call<Modules> call, Throwable t) {
                        Log.i(TAG, "Something went wrong with the MainData API call " + call + t);
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("Mother Data server call failed for " + userEmail));
                        tryAgain();
                    }
                });
            }

            @Override
            public void onFailure() {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("Mother Data server call failed for " + userEmail));
                tryAgain();
            }
        };

        OAuthManager oauth = new OAuthManager(InitializeDashboard.this, onTokenReceivedListener);
        oauth.makeSecureRequest();
    }

    /**
     * Fetches per-user progress for each module, saving the raw JSON and the performance flag, and
     * then merges it into readyModules. A null body shows the retry screen.
     */
    private void getModuleDynamicData(String userEmail) {
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                Call<DynamicModules> dynamicModulesCall = request.getAllModulesDynamicData(userEmail);
                dynamicModulesCall.enqueue(new Callback<DynamicModules>() {
                    @Override
                    public void onResponse(Call<DynamicModules> call, Response<DynamicModules> response) {
                        DynamicModules dynamicModules = response.body();
                        if (dynamicModules != null) {
                            // The try also covers attachDynamicDataToModules and the
                            // startDashboard it calls, so an exception anywhere in merging or
                            // launching lands on the retry screen.
                            try {
                                Log.i(TAG, "Dynamic response received : " + response.body());
                                // The performance flag and the raw JSON are saved before merging.
                                // A later launch with the refresh flag at NO can then rebuild
                                // progress from module_dynamic_data without a network call.
                                String performFlag = dynamicModules.getViewperformanceStatus();

                                //serialize the dynamic data
                                String dynamicModulesJson = new Gson().toJson(response.body());

                                //store it
                                mSharedPrefsEditor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                                mSharedPrefsEditor.putString("show_performance", performFlag);
                                mSharedPrefsEditor.putString("module_dynamic_data", dynamicModulesJson);
                                mSharedPrefsEditor.commit();


                                //assign dynamic data to modules
                                mDynamicModules = dynamicModules.getModule();
                                if (mDynamicModules != null) {
                                    attachDynamicDataToModules(mDynamicModules);
                                } else {
                                    tryAgain();
                                }
                            } catch (Exception e) {
                                tryAgain();
                            }
                        } else {
                            tryAgain();
                        }
                    }

                    @Override
                    public void onFailure(Call<DynamicModules> call, Throwable t) {
                        Log.i(TAG, "Something went wrong with dynamic data call");
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("DynamicTextDashboard server call failed for " + userEmail));
                        tryAgain();
                    }
                });
            }

            @Override
            public void onFailure() {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("DynamicTextDashboard server call failed for " + userEmail));
                tryAgain();
            }
        };


        OAuthManager oauth = new OAuthManager(InitializeDashboard.this, onTokenReceivedListener);
        oauth.makeSecureRequest();
    }

    /**
     * First network step. It asks the server for the refresh status, then runs launchEngine with
     * the answer held in updateStatus and updateID.
     */
    private void checkForNewData(String Email) {

        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                Call<RefreshData> checkForNewDataCall = request.getRefreshDataStatus(Email);
                checkForNewDataCall.enqueue(new Callback<RefreshData>() {
                    @Override
                    public void onResponse(Call<RefreshData> call, Response<RefreshData> response) {
                        RefreshData refreshData = response.body();
                        if (refreshData != null) {
                            // The update id is also saved under refresh_data_update_id, one of the
                            // keys launchEngine keeps across its preference wipe.
                            updateID = refreshData.getUpdateid();
                            updateStatus = refreshData.getUpdatestatus();

                            mSharedPrefsEditor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                            mSharedPrefsEditor.putString("refresh_data_update_id", updateID);
                            mSharedPrefsEditor.commit();

                            // launchEngine runs here only when there is a body, and after
                            // updateStatus is set, so it sees this answer.
                            launchEngine();
                            Log.i(TAG, refreshData.getUpdatestatus());
                        }
                    }

                    @Override
                    public void onFailure(Call<RefreshData> call, Throwable t) {
                        Log.i(TAG, "Something went wrong while checking updates" + call + t);
                        // On failure launchEngine still runs, with updateStatus null, so it takes
                        // a network path; later failures there show the retry screen.
                        launchEngine();
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("Refresh data server call failed while initializing dashboard " + Email));
                    }
                });
            }

            @Override
            public void onFailure() {
                // A token failure, unlike a failed call, goes straight to the retry screen.
                FirebaseCrashlytics.getInstance().recordException(new Throwable("Refresh data server call failed while initializing dashboard " + Email));
                tryAgain();
            }
        };
        OAuthManager oauth = new OAuthManager(InitializeDashboard.this, onTokenReceivedListener);
        oauth.makeSecureRequest();

    }

    /**
     * Chooses between three loads: a full refetch with preference reset, a cached load, or a
     * network load. It first empties readyModules so that modules from an earlier attempt are not
     * added twice.
     */
    private void launchEngine() {
        String dynamicStoredData = mSharedPrefs.getString("module_dynamic_data", null);
        readyModules.clear();
        // Cache and flag values are reread each time, so a retry sees anything the previous
        // attempt committed.
        localStoredMainData = mSharedPrefs.getString("main_module_data", null);
        masterRefresh = mSharedPrefs.getString("master_data_refresh", null);
        updateTrackerId = mSharedPrefs.getInt("update_tracker_id", 0);
        refreshOrNot = mSharedPrefs.getString("refresh_dashboard_dynamic_text", null);
        // This editor is kept for the cached-load branch, where it commits the refresh flag after
        // requesting progress data.
        mSharedPrefsEditor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();

        // Full refetch when the app was updated and the tracker is not yet 125, or when
        // master_data_refresh is YES. For example, after an update with no tracker stored,
        // updateTrackerId reads 0, so this branch runs and stores 125. The next launch then takes
        // the else branch unless the master flag is set again.
        if ((isInstallFromUpdate() && updateTrackerId != 125) || (masterRefresh != null && masterRefresh.equalsIgnoreCase("YES"))) {
            Log.d(TAG, "INSTALL FROM UPDATE");
            // updateOrNot makes the later merge report updateID back to the server.
            getMainData(userEmail);
            updateOrNot = true;
            {
                // Only the keys read here survive the clear below. Everything else in
                // application_settings is erased, including any cached main and progress JSON.
                int app_version_number = mSharedPrefs.getInt("app_version_number", 0);
                boolean dialogActivityLaunched = mSharedPrefs.getBoolean("dialog_activity_launched", false);
                boolean is_mob_app_active = mSharedPrefs.getBoolean("app_active", true);
                long last_login_time = mSharedPrefs.getLong("last_login_time", 0);
                String show_performance = mSharedPrefs.getString("show_performance", "");
                String dept_name_of_below_opponent = mSharedPrefs.getString("dept_name_of_below_opponent", "");
                String firstName = mSharedPrefs.getString("first_name", "");
                String email = mSharedPrefs.getString("email", "");
                String password = mSharedPrefs.getString("password", "");
                boolean is_logged_in = mSharedPrefs.getBoolean("logged_in", true);
                String login_id_from_referal = mSharedPrefs.getString("login_id_from_referal", "");
                String session_id = mSharedPrefs.getString("session_id", "");
                boolean is_narrative_dialog_shown = mSharedPrefs.getBoolean("narrative_welcome_dialog_shown", true);
                String comp_id = mSharedPrefs.getString("comp_id", "");
                String refresh_data_update_id = mSharedPrefs.getString("refresh_data_update_id", "");
                String password_from_referal = mSharedPrefs.getString("password_from_referal", "");
                boolean was_narrative_sequence_complete = mSharedPrefs.getBoolean("was_narrative_sequence_complete", true);
                long last_app_closed_time = mSharedPrefs.getLong("last_app_closed_time", 0);
                String session_time_out_from_server = mSharedPrefs.getString("session_time_out_from_server", "");
                String name_of_below_opponent = mSharedPrefs.getString("name_of_below_opponent", "");
                long session_timeout = mSharedPrefs.getLong("session_timeout", 0);
                int score_diff_with_above_opponent = mSharedPrefs.getInt("score_diff_with_above_opponent", 0);
                boolean launched_from_splash = mSharedPrefs.getBoolean("launched_from_splash", true);
                String was_leaderboard_opened = mSharedPrefs.getString("was_leaderboard_opened", null);

                //clear shared prefs
                mSharedPrefsEditor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                mSharedPrefsEditor.clear();
                mSharedPrefsEditor.commit();

                //restore the preserved preferences data
                mSharedPrefsEditor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                // master_data_refresh is written as NO and update_tracker_id as 125, so this
                // branch does not repeat on the next launch. The dynamic-text flag is also reset
                // to NO and the challenge-list hint is marked as shown.
                mSharedPrefsEditor.putString("master_data_refresh", "NO");
                mSharedPrefsEditor.putInt("app_version_number", app_version_number);
                mSharedPrefsEditor.putBoolean("dialog_activity_launched", dialogActivityLaunched);
                mSharedPrefsEditor.putBoolean("app_active", is_mob_app_active);
                mSharedPrefsEditor.putLong("last_login_time", last_login_time);
                mSharedPrefsEditor.putString("show_performance", show_performance);
                mSharedPrefsEditor.putString("dept_name_of_below_opponent", dept_name_of_below_opponent);
                mSharedPrefsEditor.putString("first_name", firstName);
                mSharedPrefsEditor.putString("email", email);
                mSharedPrefsEditor.putString("password", password);
                mSharedPrefsEditor.putBoolean("logged_in", is_logged_in);
                mSharedPrefsEditor.putString("login_id_from_referal", login_id_from_referal);
                mSharedPrefsEditor.putString("session_id", session_id);
                mSharedPrefsEditor.putBoolean("narrative_welcome_dialog_shown", is_narrative_dialog_shown);
                mSharedPrefsEditor.putString("comp_id", comp_id);
                mSharedPrefsEditor.putString("refresh_data_update_id", refresh_data_update_id);
                mSharedPrefsEditor.putString("password_from_referal", password_from_referal);
                mSharedPrefsEditor.putBoolean("was_narrative_sequence_complete", was_narrative_sequence_complete);
                mSharedPrefsEditor.putLong("last_app_closed_time", last_app_closed_time);
                mSharedPrefsEditor.putString("session_time_out_from_server", session_time_out_from_server);
                mSharedPrefsEditor.putString("name_of_below_opponent", name_of_below_opponent);
                mSharedPrefsEditor.putLong("session_timeout", session_timeout);
                mSharedPrefsEditor.putInt("score_diff_with_above_opponent", score_diff_with_above_opponent);
                mSharedPrefsEditor.putBoolean("launched_from_splash", launched_from_splash);
                mSharedPrefsEditor.putInt("update_tracker_id", 125);
                mSharedPrefsEditor.putBoolean("was_challenge_list_hint_shown", true);
                mSharedPrefsEditor.putString("refresh_dashboard_dynamic_text", "NO");
                mSharedPrefsEditor.putString("was_leaderboard_opened", was_leaderboard_opened);
                mSharedPrefsEditor.commit();
            }
        } else {
            Log.d(TAG, "FRESH INSTALL || LOCAL LOAD");
            // With no stored email, neither branch below runs and nothing is loaded.
            if (userEmail != null) {
                // The cache is used only when the main JSON exists and the server said NO. An
                // updateStatus of YES, or null after a failed check, leads to the network load at
                // the end.
                if (localStoredMainData != null && updateStatus != null && updateStatus.equalsIgnoreCase("NO")) {
                    localModules = gson.fromJson(localStoredMainData, Modules.class);
                    if (moduleThumbsList == null) {
                        moduleThumbsList = new ArrayList<>();
                    }
                    if (localModules != null) {
                        mModules = localModules.getModules();
                    }
                    if (mModules != null) {
                        for (Module module : mModules) {
                            readyModules.add(module);
                            moduleThumbsList.add(module.getModuleThumb());
                            Log.i(TAG, "module added " + module.getModuleName());
                        }

                        // Dynamic data is read from cache only when the dashboard refresh flag is
                        // exactly "NO" (case ignored) and cached data exists. Otherwise it is
                        // refetched from the server.
                        if (refreshOrNot != null && refreshOrNot.equalsIgnoreCase("NO") && dynamicStoredData != null) {
                            // Progress is rebuilt from the JSON written by getModuleDynamicData. A
                            // parse result without a module list shows the retry screen, and so
                            // does a null parse result, through the catch.
                            DynamicModules localDynamicModules = new Gson().fromJson(dynamicStoredData, DynamicModules.class);
                            try {
                                mDynamicModules = localDynamicModules.getModule();
                                if (mDynamicModules != null) {
                                    attachDynamicDataToModules(mDynamicModules);
                                } else {
                                    tryAgain();
                                }
                                Log.i(TAG, "LOCAL DATA CALLED");
                            } catch (Exception e) {
                                tryAgain();
                            }
                        } else {
                            // Refetching progress and then committing NO lets the next launch take
                            // the cached path above. The flag is committed without waiting for the
                            // response.
                            getModuleDynamicData(userEmail);
                            mSharedPrefsEditor.putString("refresh_dashboard_dynamic_text", "NO");
                            mSharedPrefsEditor.commit();
                            Log.i(TAG, "RECALL DYNAMIC DASHBOARD");
                        }
                    } else {
                        // Reached when mModules is null, for example cached JSON without a modules
                        // entry.
                        getMainData(userEmail);
                        updateOrNot = true;
                        Log.i(TAG, "TOTAL RECALL, BAD LOCAL DATA");
                    }

                } else {
                    getMainData(userEmail);
                    updateOrNot = true;
                    Log.i(TAG, "TOTAL RECALL");
                }
            }
        }
    }

    /**
     * Copies progress fields onto readyModules entries by equal non-null module id, comparing
     * every pair, then starts the dashboard and, after a refetch, reports the update. Example:
     * modules A and B with progress for B and C update only B; C is ignored and A keeps its stored
     * values. If two progress entries share an id, the later one wins.
     */
    private void attachDynamicDataToModules(List<DynamicModule> mDynamicModules) {
        readyDynamicModules = new ArrayList<>();
        readyDynamicModules.addAll(mDynamicModules);
        //match each dynamic module to its module by module_id
        for (int j = 0; j <= readyDynamicModules.size() - 1; j++) {
            for (int i = 0; i <= readyModules.size() - 1; i++) {
                if (readyModules.get(i).getModuleId() != null
                        && readyDynamicModules.get(j).getModuleId() != null &&
                        readyModules.get(i).getModuleId().equals(readyDynamicModules.get(j).getModuleId())) {
                    readyModules.get(i).setModuleChallengeCompleted(readyDynamicModules.get(j).getModuleChallengeCompleted());
                    readyModules.get(i).setModuleCompletionPercentage(readyDynamicModules.get(j).getModuleCompletionPercentage());
                    readyModules.get(i).setModuleLearner(readyDynamicModules.get(j).getModuleLearner());
                    readyModules.get(i).setModuleScore(readyDynamicModules.get(j).getModuleScore());
                    readyModules.get(i).setModuleStarttime(readyDynamicModules.get(j).getModuleStartTime());
                    readyModules.get(i).setModuleEndtime(readyDynamicModules.get(j).getModuleEndTime());
                    Log.i(TAG, "DynamicData added to " + readyModules.get(i).getModuleName());
                }
            }
        }
        // sendUpdateStatus still runs after startDashboard, because finish only schedules the end
        // of the activity.
        startDashboard();
        if (updateOrNot) {
            sendUpdateStatus();
        }
    }

    /**
     * Posts Email and update_id as JSON. The response is only logged and a transport failure only
     * recorded, so the dashboard flow does not wait on it. If the refresh check failed, updateID
     * is null and Gson adds update_id as a JSON null.
     */
    private void sendUpdateStatus() {
        Log.d("RefreshStatUpdate", " called ");
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {

                Request request = retrofit.create(Request.class);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Email", userEmail);
                jsonObject.addProperty("update_id", updateID);

                Call<ResponseBody> refreshStats = request.postRefreshStatusUpdate(jsonObject);
                refreshStats.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d(TAG, " " + response.code());
                        Log.d(TAG, " " + response.errorBody());
                        Log.d(TAG, " " + response.isSuccessful());
                        Log.d(TAG, " " + response.headers());
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("Status update failed for " + userEmail));
                    }
                });

            }

            @Override
            public void onFailure() {

            }
        };
        OAuthManager oauth = new OAuthManager(InitializeDashboard.this, onTokenReceivedListener);
        oauth.makeSecureRequest();
    }


    /**
     * Final step of a successful load. It prepares storage, fires two build reports without
     * waiting for them, picks the target activity, passes readyModules as the mainData extra and
     * finishes this screen.
     */
    private void startDashboard() {
        createContentRepository();
        postBuildDetailsOnAnalyticsServer();
        postBuildTrackerOnProductionServer();
        Intent intent = new Intent();

        String company_id = this.company_id;
        // A listed company goes to DashboardActivity only when the launching intent has a
        // non-empty no_modules extra; otherwise it opens the web games list with challengeCode 0.
        // Every other company gets DashboardActivity.
        if (!company_id.isEmpty() && Arrays.asList(companysForNewDashboard.split(",")).contains(company_id)) {
            if (getIntent().getStringExtra("no_modules") != null && !getIntent().getStringExtra("no_modules").isEmpty()) {
                intent = new Intent(InitializeDashboard.this, DashboardActivity.class);
            } else {
                intent = new Intent(InitializeDashboard.this, WebChallengeAllGamesActivity.class);
                intent.putExtra("challengeCode", 0);
            }
        } else {
            intent = new Intent(InitializeDashboard.this, DashboardActivity.class);
        }

        // readyModules is an ArrayList, so it goes into the intent through the Serializable
        // overload.
        intent.putExtra("mainData", readyModules);
        loaderLlt.setVisibility(View.INVISIBLE);
        startActivity(intent);
        finish();
    }

    /**
     * Shows a custom toast with the no-connection text enlarged by 20 percent and closes the
     * screen 2000 ms later; no retry layout is offered here.
     */
    private void networkUnavailable() {
        //no internet
        String noInternet = getResources().getString(R.string.no_internet_connection);
        final SpannableStringBuilder sb = new SpannableStringBuilder(noInternet);

        final RelativeSizeSpan ss = new RelativeSizeSpan(1.2f);  //Span to make text 20% bigger

        sb.setSpan(ss, 0, noInternet.length(), 0);
        //Create Toast XML object to customize it
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.custom_toast, null);
        toast.setView(view);

        //Set the message in the TextView with id 'text'
        TextView text = view.findViewById(R.id.text);
        text.setText(sb);
        toast.show();
        //finish the activity a couple of seconds later
        Handler newHandler = new Handler();
        newHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /*
    to check if the application was just installed or was it an update
     */

    private boolean isInstallFromUpdate() {
        // The two times are equal right after a fresh install and differ once the package has been
        // updated; a failed lookup counts as a fresh install.
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime !=
                    getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Caches document folders through FilesProvider when the response is successful and has a
     * body. Call failures are only recorded and token failures do nothing, so the dashboard load
     * does not depend on it.
     */
    private void getDocuments() {

        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                Call<Folders> call = request.getDocuments(userEmail);
                call.enqueue(new Callback<Folders>() {
                    @Override
                    public void onResponse(Call<Folders> call, Response<Folders> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                FilesProvider filesProvider = new FilesProvider(InitializeDashboard.this);
                                filesProvider.storeFiles(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Folders> call, Throwable t) {
                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("getDocuments data call failed for: " + userEmail));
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

        OAuthManager oauth = new OAuthManager(InitializeDashboard.this, onTokenReceivedListener);
        oauth.makeSecureRequest();
    }

    /**
     * Reports platform, SDK level, device maker and model, device id, carrier name and app version
     * to the analytics server. It is authorised through OAuthAnalyticsManager rather than
     * OAuthManager, and its result only produces a log line.
     */
    private void postBuildDetailsOnAnalyticsServer() {
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);

                JsonObject jsonObject = new JsonObject();
                @SuppressLint("MissingPermission") TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // The carrier name falls back to na when null.
                String networkOperator = telephonyManager.getNetworkOperatorName() != null ? telephonyManager.getNetworkOperatorName() : "na";

                jsonObject.addProperty("platform", "Android");
                jsonObject.addProperty("platform_version", Build.VERSION.SDK_INT);
                jsonObject.addProperty("device_model", Build.MANUFACTURER + " " + Build.MODEL);
                jsonObject.addProperty("device_id", ApplicationStartup.getDeviceId(InitializeDashboard.this));
                jsonObject.addProperty("network_operator", networkOperator);
                // If the version lookup fails, the report is still sent, without build_id.
                try {
                    jsonObject.addProperty("build_id", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                request.postBuildTracker(jsonObject).enqueue(new Callback<SaveAnalyticsResponse>() {
                    @Override
                    public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                        if (response.body() != null) {
                            if (response.body().getStatus().equalsIgnoreCase("success")) {
                                Log.d(TAG, " data posted to analytics server");
                            }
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
        OAuthAnalyticsManager oAuthAnalyticsManager = new OAuthAnalyticsManager(InitializeDashboard.this, onTokenReceivedListener);
        oAuthAnalyticsManager.makeSecureRequest();
    }

    /**
     * Sends the email, OS and app version through the main OAuthManager, and the result is ignored
     * by both callbacks. The email is reread from preferences at send time rather than taken from
     * the userEmail field.
     */
    private void postBuildTrackerOnProductionServer() {
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                JsonObject jsonObject = new JsonObject();
                SharedPreferences mSharedPrefs = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                String email = mSharedPrefs.getString("email", "");

                jsonObject.addProperty("Email", email);
                jsonObject.addProperty("OS", "Android");
                try {
                    jsonObject.addProperty("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                request.postBuildTrackerProduction(jsonObject).enqueue(new Callback<SaveDataResponse>() {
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
        };
        OAuthManager oAuthAnalyticsManager = new OAuthManager(InitializeDashboard.this, onTokenReceivedListener);
        oAuthAnalyticsManager.makeSecureRequest();
    }

    /**
     * Makes sure the repository folder exists under the app's files directory and empties
     * loadcache on every dashboard start, so each session begins with an empty load cache.
     */
    private void createContentRepository() {
        File repo = new File(getFilesDir(), "repository");
        if (!repo.exists()) {
            repo.mkdir();
            Log.d(TAG, repo.getAbsolutePath());
        }
        File loadcache = new File(getFilesDir(), "loadcache");
        if (!loadcache.exists()) {
            loadcache.mkdir();
            Log.d(TAG, loadcache.getAbsolutePath());
        } else {
            // File.delete fails on a non-empty folder, so only files and empty folders directly
            // inside loadcache are removed.
            for (File file : loadcache.listFiles()) {
                file.delete();
            }
        }
    }
}
