/*
 * Hosts the web challenge games and dashboard in a WebView and links them to native storage,
 * networking and notifications. onCreate reads the stored user from SharedPreferences and the
 * intent extras. makeJsonAndLoadWebView then turns the challenge into a game code with
 * setChallengeCode, picks the page to load and sets up the WebView. Pages call back through the
 * WebAppInterface exposed as window.bridge: messageToNative saves tokens and user data, sends
 * tracking posts, and routes actions to other screens or to the getMainData, getModuleDynamicData,
 * attachDynamicDataToModules and loadChallenge chain. Native code pushes data into the page by
 * evaluating window.bridge functions from onPageFinished and onResume. Most server calls first get
 * a Retrofit instance from OAuthManager or OAuthAnalyticsManager and handle results in
 * asynchronous callbacks that write SharedPreferences and activity fields.
 */
package telvelor.mastero.webgames;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import telvelor.mastero.ChallengeListActivity;
import telvelor.mastero.Commons;
import telvelor.mastero.DocumentsActivity;
import telvelor.mastero.R;
import telvelor.mastero.UserProfileActivity;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.misc.LifecycleTracker;
import telvelor.mastero.models.authentication.AuthenticateUser;
import telvelor.mastero.models.authentication.ExternalIntentUser;
import telvelor.mastero.models.authentication.WindowBridge;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;
import telvelor.mastero.models.documents.Folders;
import telvelor.mastero.models.forceupdate.AppForceUpdates;
import telvelor.mastero.models.forceupdate.AppVersion;
import telvelor.mastero.models.forceupdate.DisabledVersions;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.DynamicModule;
import telvelor.mastero.models.modules.DynamicModules;
import telvelor.mastero.models.modules.Modules;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.repository.documents.FilesProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fields start from the application_settings preferences and the intent extras in onCreate, and
 * bridge messages can overwrite them later, so each holds whichever of these ran last.
 */
public class WebChallengeAllGamesActivity extends AppCompatActivity {
    private static final int NO_INTERNET_CONNECTIVITY = 611;

    /**
     * Game codes returned by setChallengeCode, one per challenge type and design pair.
     * makeJsonAndLoadWebView treats -1 and 0 as the leaderboard and staging pages, so a game code
     * with either value would be routed there instead of to a game.
     */
    private static final int POPCORN_MATCH = 1;
    private static final int TRASH_TRIVIA = 2;
    private static final int BUILDING_BLOCKS = 3;
    private static final int CRAZY_CARS = 4;
    private static final int TIKI_MONKEYS = 5;
    private static final int STAR_ARCADIA = 6;
    private static final int SPACE_ROCKS = 7;
    private static final int BALLOON_POP = 8;
    private static final int REVEAL_THE_PICTURES = 9;
    private static final int LEARNO_CASINO = 10;
    private static final int TASTY_TRUTH = 11;
    private static final int SOUNDS_RIGHT = 12;

    /**
     * Created by getMainData and dismissed by loadChallengeList, loadChallenge and the failure
     * callbacks. Every dismissal checks isShowing and wraps dismiss in a try, so a failing dismiss
     * does not stop the rest of the callback.
     */
    private ProgressDialog progressDialog;
    private Challenge challenge;
    private telvelor.mastero.models.modules.Module mModule;
    private String firstName;
    private String verFromServer;
    private String userEmail;
    public String userCompany;
    private String userID;
    private String sessionTimeout;
    private Boolean customize = false;
    private final String TAG = "WebChallengeAllGames";
    private Integer nextChallengeId;
    /**
     * onRenderProcessGone replaces this view with a new instance, so code must read the field each
     * time rather than keep an earlier reference.
     */
    private WebView webView;
    private String nextScreen;
    private String moduleId;
    private String levelId;
    private String appThemeColor;
    private String appBackgroundImage;
    private String appBackgroundColor;
    private String appBannerColor;
    private AlertDialog builderUpdate;
    private long startTime;
    private Toolbar toolbar;
    private Boolean nextChallengeClicked;
    private TrueFalses tfGameData;
    // Placeholder until replaced by the module list from the intent
    private List<telvelor.mastero.models.modules.Module> mModules = new List<telvelor.mastero.models.modules.Module>() {
        @Override
        public void add(int index, telvelor.mastero.models.modules.Module element) {
        }

        // Every mutator here does nothing, so nothing written to this list is kept. getMainData
        // and the bridge handlers replace the reference instead of adding to it.
        @Override
        public boolean add(telvelor.mastero.models.modules.Module module) {
            return false;
        }

        @Override
        public boolean addAll(int index, Collection<? extends telvelor.mastero.models.modules.Module> c) {
            return false;
        }

        @Override
        public boolean addAll(Collection<? extends telvelor.mastero.models.modules.Module> c) {
            return false;
        }

        @Override
        public void clear() {
        }

        @Override
        public boolean contains(Object o) {
            return false;
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            return false;
        }

        @Override
        public telvelor.mastero.models.modules.Module get(int index) {
            return null;
        }

        @Override
        public int indexOf(Object o) {
            return 0;
        }

        // Reporting empty is what keeps loadChallengeList and loadChallenge from looping over this
        // list, whose iterator returns null. The list is non-null, so the null checks in
        // messageToNative treat it as loaded module data.
        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public Iterator<telvelor.mastero.models.modules.Module> iterator() {
            return null;
        }

        @Override
        public int lastIndexOf(Object o) {
            return 0;
        }

        @Override
        public ListIterator<telvelor.mastero.models.modules.Module> listIterator() {
            return null;
        }

        @Override
        public ListIterator<telvelor.mastero.models.modules.Module> listIterator(int index) {
            return null;
        }

        @Override
        public telvelor.mastero.models.modules.Module remove(int index) {
            return null;
        }

        @Override
        public boolean remove(Object o) {
            return false;
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            return false;
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            return false;
        }

        @Override
        public telvelor.mastero.models.modules.Module set(int index, telvelor.mastero.models.modules.Module element) {
            return null;
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public List<telvelor.mastero.models.modules.Module> subList(int fromIndex, int toIndex) {
            return null;
        }

        @Override
        public Object[] toArray() {
            return new Object[0];
        }

        @Override
        public <T> T[] toArray(T[] a) {
            return null;
        }
    };
    /**
     * Per-module progress from the last getModuleDynamicData response. It is read only when passed
     * to attachDynamicDataToModules.
     */
    private List<DynamicModule> mDynamicModules;

    private SharedPreferences mSharedPrefs;
    /**
     * Reassigned to a new editor for each preference file before each batch of writes, so one
     * editor is never shared between application_theme and application_settings.
     */
    private SharedPreferences.Editor mSharedPrefsEditor;

    private TextView titleTv;

    private String client;


    /**
     * Module list collected by getMainData and updated in place by attachDynamicDataToModules.
     * Nothing in this class clears it, so each successful getMainData call appends the modules
     * again.
     */
    private final ArrayList<telvelor.mastero.models.modules.Module> readyModules = new ArrayList<>();
    /**
     * Replaced with a new copy of the dynamic list on every attachDynamicDataToModules call.
     */
    private ArrayList<DynamicModule> readyDynamicModules = new ArrayList<>();


    String challenge_type;
    String design_type;
    /**
     * Starts at 501; networkUnavailable sets it to NO_INTERNET_CONNECTIVITY.
     */
    private int currentState = 501;
    /**
     * Built while the activity is created on the main thread, so it posts to the main looper.
     * networkUnavailable uses it to delay finish.
     */
    Handler handler = new Handler();
    /**
     * The -1 defaults survive only when the intent has no extras at all. With extras but no
     * matching key, getInt returns 0, which makeJsonAndLoadWebView routes to the staging page.
     */
    public int challengeId = -1;
    public int challengeCode = -1;
    /**
     * Reused across calls to makeJsonAndLoadWebView. addProperty with an existing key replaces the
     * value, so a reload after onRenderProcessGone overwrites fields instead of adding duplicates.
     */
    private JsonObject updateFromNativeJSONObject = new JsonObject();
    private String updateFromNativeJSONObjectString;
    /**
     * Name the WebAppInterface is registered under, so page scripts reach it as window.bridge.
     * onDestroy removes it by the same name.
     */
    private String bridge = "bridge";
    /**
     * Host of the last URL passed to loadAppUrl. The chrome client grants media permissions only
     * to https origins on this host. While it is still null, every request is denied.
     */
    private String pageHost;

    private String alkemUser;
    private String alkemUserString;
    private String authentication;
    private String axisUser;
    /**
     * Access token parsed from the stored current_token JSON in makeJsonAndLoadWebView. It is sent
     * to pages in the start_game and Sounds Right payloads.
     */
    String productionTokenString;
    /**
     * Set from the challenge bridge message.
     */
    public String analyticsToken;

    /**
     * Order matters here. Preferences are read before any network call, so getDocuments,
     * getForceUpdate and checkDisabledBuilds send the stored email. The toolbar is set up before
     * makeJsonAndLoadWebView, which hides it for the staging page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_challenge_crazy_cars);

        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);

        webView = findViewById(R.id.webview);
        // Every value here may be null when no user has been stored. messageToNative rewrites
        // these keys when a page sends a user store.
        SharedPreferences sharedPref = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        userEmail = sharedPref.getString("email", null);
        userID = sharedPref.getString("user_id", null);
        firstName = sharedPref.getString("first_name", null);
        nextScreen = sharedPref.getString("next_screen", null);
        userCompany = sharedPref.getString("comp_id", null);
        sessionTimeout = sharedPref.getString("session_time_out_from_server", null);
        startTime = System.currentTimeMillis();

        // commit writes synchronously, so the incomplete status is on disk before the rest of
        // onCreate runs.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("last_challenge_status", "incomplete");
        editor.commit();

        // Both may be null when the launcher did not pass them. The first-load lookup in
        // makeJsonAndLoadWebView reads mModule, and onPageFinished reads challenge for Sounds
        // Right.
        mModule = (telvelor.mastero.models.modules.Module) getIntent().getSerializableExtra("mModule");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");


        // Remote WebView debugging is turned on only for debuggable builds. makeJsonAndLoadWebView
        // repeats the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (getIntent().getExtras() != null) {
            // getInt returns 0 for a missing key, so a missing challengeCode selects the staging
            // page, not the leaderboard.
            challengeId = getIntent().getExtras().getInt("challengeID");
            challengeCode = getIntent().getExtras().getInt("challengeCode");
            levelId = String.valueOf(getIntent().getExtras().getInt("levelID"));
            // Replaces the inert list. If extras exist but carry no mainData, mModules becomes
            // null, and the bridge handlers then fill it from cached or fetched module data.
            mModules = (List<telvelor.mastero.models.modules.Module>) getIntent().getSerializableExtra("mainData");
            alkemUser = getIntent().getExtras().getString("user_data");
            axisUser = getIntent().getExtras().getString("uname");
            client = getIntent().getExtras().getString("client");
            Log.e("axisuser", "axisUser" + axisUser);
            Bundle extras = getIntent().getExtras();
            Log.e("intent", extras.toString());

        }

        // A missing level id and a zero level id both become 1. For example, an intent without
        // levelID gives getInt 0, String.valueOf gives "0", and the level used is "1".
        // makeJsonAndLoadWebView parses this value as an int.
        if (levelId == null || levelId.equalsIgnoreCase("0")) {
            levelId = "1";
        }

        // moduleId stays null without mModule until a module or challenge bridge message supplies
        // it.
        if (mModule != null) {
            moduleId = String.valueOf(mModule.getModuleId());
        }


        // Without a challenge the title falls back to a fixed label. makeJsonAndLoadWebView may
        // later overwrite it with the resolved challenge name.
        titleTv = (TextView) findViewById(R.id.title);
        if (challenge != null)
            titleTv.setText(challenge.getName());
        else
            titleTv.setText("Your Performance");

        mSharedPrefs = getSharedPreferences("application_theme", Context.MODE_PRIVATE);

        // Mark the dashboard as the saved tab.
        sharedPref = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString("tabbar", "dashboard");
        editor.commit();

        // getSupportActionBar returns the toolbar's action bar only after setSupportActionBar, so
        // the toolbar is installed first.
        toolbar = findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());


        // When offline, networkUnavailable shows a toast and schedules finish. When online,
        // document folders are fetched for the stored email.
        if (!Commons.isNetworkAvailable(getApplicationContext()))
            networkUnavailable();
        else
            getDocuments();
        // Runs even when offline, since makeJsonAndLoadWebView checks the network again itself. A
        // nextChallengeId of 0 selects the lookup of the intent's challengeId in the cached module
        // data.
        makeJsonAndLoadWebView(0, challengeCode);

        // Both checks run asynchronously. Either may later show a non-cancelable update dialog
        // over the game.
        getForceUpdate();
        checkDisabledBuilds();

        // Registers on the process lifecycle rather than the activity's, so the tracker hears when
        // the whole app moves between foreground and background. Every onCreate adds another
        // observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(
                new LifecycleTracker(this, userEmail)
        );
    }


    /**
     * Handles only the request code that checkDefaultPermissions uses.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == 23423) {
            int size = grantResults.length;
            boolean[] permBoolArray = new boolean[size];

            // grantResults holds PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so a value
            // above -1 means granted. For example, results {0, -1, 0} give {true, false, true}.
            for (int i = 0, len = size; i < len; i++) {
                permBoolArray[i] = (grantResults[i] > -1); // true = granted
            }

            // Each denied entry shows the toast and opens the app details settings screen. Two
            // denials therefore open that screen twice.
            for (int i = 0, len = size; i < len; i++) {
                if (!permBoolArray[i]) {
                    Toast.makeText(this, "Kindly provide Camera, Mic and Storage permissions!", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Asks for camera, microphone and storage together. It goes through runOnUiThread so the
     * request is made on the main thread whatever thread calls it. onPageFinished calls it for
     * pages that received no user message.
     */
    private void checkDefaultPermissions() {
        runOnUiThread(() -> {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // check camera permission
            int permissionCheckCAMERA = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA);
            //  permission to record audio
            int permissionMicCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.RECORD_AUDIO);
            int permissionStorageCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // If the permission is not been granted then check will return PERMISSION_DENIED.
            if (permissionCheckCAMERA != PackageManager.PERMISSION_GRANTED ||
                    permissionMicCheck != PackageManager.PERMISSION_GRANTED ||
                    permissionStorageCheck != PackageManager.PERMISSION_GRANTED) {
                // One missing permission is enough to request all three. The request code must
                // match the one onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, permissions, 23423);
            }
        });
    }


    /**
     * Resolves the challenge to play, builds the start_game payload in updateFromNativeJSONObject,
     * then sets up the WebView and loads the page chosen by the code. The challengeCode parameter
     * shadows the field. The lookup assigns the local from setChallengeCode, which also updates
     * the field, so the routing below uses the resolved code. A nextChallengeId of 0 means the
     * intent's challenge; any other value names an entry in NEXT_CHALLENGE_ARRAY.
     */
    private void makeJsonAndLoadWebView(int nextChallengeId, int challengeCode) {
        // Reads the stored production token JSON, the analytics token, the cached module data used
        // by the first-load lookup, and user_store.
        SharedPreferences sharedPref3 = getSharedPreferences("token_store", Context.MODE_PRIVATE);
        String currentToken = sharedPref3.getString("current_token", null);
        String analyticsTokenString = getSharedPreferences("analytics_token_store", Context.MODE_PRIVATE).getString("current_token", "");
        String mainApiData = getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("main_module_data", "");
        String userstoredata = getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("user_store", "");

        // An unreadable token skips the challenge lookup below
        boolean tokenParsed = true;
        // A null token skips parsing but leaves tokenParsed true, so the lookup still runs with
        // productionTokenString unchanged.
        if (currentToken != null)
            try {
                JSONObject jsonObj = new JSONObject(currentToken);
                productionTokenString = jsonObj.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
                tokenParsed = false;
            }

        // Codes -1 and 0 are the leaderboard and staging pages, which need no challenge lookup. A
        // JSONException inside, such as a missing key, abandons the lookup and leaves the payload
        // partly built.
        if (tokenParsed && challengeCode != -1 && challengeCode != 0) {
            try {
                String NEXT_CHALLENGE_ARRAY;
                JSONArray jArry;
                // A next challenge is looked up by id in the list saved by the previous load. The
                // matched entry is removed and the rest saved back, so each entry is handed out
                // once.
                if (nextChallengeId != 0) {
                    //logic is here to get the next challegnes
                    NEXT_CHALLENGE_ARRAY = getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("NEXT_CHALLENGE_ARRAY", null);
                    jArry = new JSONArray(NEXT_CHALLENGE_ARRAY);
                    Log.e("nextchallengeJsonArray", NEXT_CHALLENGE_ARRAY);

                    for (int i = 0; i < jArry.length(); i++) {
                        if (jArry.getJSONObject(i).getInt("id") == nextChallengeId) {

                            challenge_type = jArry.getJSONObject(i).getString("challenge_Type");
                            design_type = jArry.getJSONObject(i).getString("designtype");
                            titleTv = (TextView) findViewById(R.id.title);
                            titleTv.setText(jArry.getJSONObject(i).getString(Commons.NAME));
                            // Example: an entry with challenge_Type "TF" and designtype "1" yields
                            // CRAZY_CARS, 4.
                            challengeCode = setChallengeCode(challenge_type, design_type);
                            jArry.remove(i);
                            SharedPreferences.Editor editor2 = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                            editor2.putString("NEXT_CHALLENGE_ARRAY", jArry.toString());
                            editor2.commit();

                        }
                    }

                } else {

                    // First load walks modules4 to the intent's module, then levelsv5 to levelId,
                    // then challangesv5 to challengeId. That level's challenge list, minus the
                    // current challenge, is saved as NEXT_CHALLENGE_ARRAY for later next-challenge
                    // loads.
                    JSONObject JsonObj = new JSONObject(mainApiData);
                    JSONArray modulesJsonArray = JsonObj.getJSONArray("modules4");

                    for (int i = 0; i < modulesJsonArray.length(); i++) {
                        if (modulesJsonArray.getJSONObject(i).getInt("module_Id") == mModule.getModuleId()) {
                            JSONArray levelsJsonArray = modulesJsonArray.getJSONObject(i).getJSONArray("levelsv5");
                            for (int j = 0; j < levelsJsonArray.length(); j++) {
                                if (levelsJsonArray.getJSONObject(j).getInt("id") == Integer.parseInt(levelId)) {
                                    jArry = levelsJsonArray.getJSONObject(j).getJSONArray("challangesv5");
                                    Log.e("ChallengeJSONArray", jArry.toString());
                                    for (int m = 0; m < jArry.length(); m++) {
                                        int currentid = jArry.getJSONObject(m).getInt("id");
                                        if (currentid == challengeId) {
                                            //challangesv5 this is the challenge array
                                            challenge_type = jArry.getJSONObject(m).getString("challenge_Type");
                                            design_type = jArry.getJSONObject(m).getString("designtype");
                                            titleTv = (TextView) findViewById(R.id.title);
                                            titleTv.setText(jArry.getJSONObject(m).getString(Commons.NAME));
                                            challengeCode = setChallengeCode(challenge_type, design_type);

                                            jArry.remove(m);
                                            SharedPreferences.Editor editor2 = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                                            editor2.putString("NEXT_CHALLENGE_ARRAY", jArry.toString());
                                            editor2.commit();

                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                // The payload names the module, level, challenge, game type and game design. When
                // no entry matched, challenge_type and design_type stay null, and addProperty
                // stores JSON null for them.
                updateFromNativeJSONObject.addProperty("action", "start_game");
                updateFromNativeJSONObject.addProperty("email", userEmail);
                updateFromNativeJSONObject.addProperty("user_token_production", productionTokenString);
                updateFromNativeJSONObject.addProperty("module_id", moduleId);
                updateFromNativeJSONObject.addProperty("level_id", levelId);
                // challenge_id is the intent's id on first load and the requested next id
                // otherwise.
                if (nextChallengeId == 0) {
                    updateFromNativeJSONObject.addProperty("challenge_id", challengeId);
                } else {
                    updateFromNativeJSONObject.addProperty("challenge_id", nextChallengeId);
                }
                updateFromNativeJSONObject.addProperty("game_type", challenge_type);
                updateFromNativeJSONObject.addProperty("game_design", design_type);


            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        // When offline, no page is loaded, but the download listener and the second settings pass
        // below still apply.
        if (!Commons.isNetworkAvailable(getApplicationContext())) {

            networkUnavailable();
        } else {
            // File URLs may not read other file or universal origins. JavaScript is enabled
            // because the bridge and the game pages run on script.
            WebSettings webViewSettings = webView.getSettings();
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webViewSettings.setJavaScriptEnabled(true);
            // Clearing the cache, disk files included, makes each setup fetch current page assets.
            webView.clearCache(true);
            // Each call registers a new WebAppInterface, and a WebView recreated by
            // onRenderProcessGone gets its own. An object added this way is visible to pages
            // loaded after the call.
            webView.addJavascriptInterface(new WebAppInterface(this), bridge);
            webView.setBackgroundColor(Color.parseColor("#080037"));
            webView.setWebChromeClient(getWebChromeClient());
            webView.setWebViewClient(getWebViewClient());

            // Routes on the resolved code: -1 loads the leaderboard page, 0 the staging web app,
            // and SOUNDS_RIGHT its test page. Every other game code loads no URL in this method.
            if (challengeCode == -1) {
                loadAppUrl("https://leaderboard.learnapp.example");
            } else if (challengeCode == 0) {
                // The staging page is requested with a fixed mobile user-agent string in place of
                // the WebView default.
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
                loadAppUrl("https://web-staging.learnapp.example");

                // ExternalIntentUser.extractUserDetails reduces the user_data extra.
                // onPageFinished passes the result to the page as alkemUserString.
                if (alkemUser != null) {
                    updateFromNativeJSONObjectString = ExternalIntentUser.extractUserDetails(alkemUser);
                    alkemUserString = ExternalIntentUser.extractUserDetails(alkemUser);
                }
                // Only the staging page hides the native toolbar. The device back button is then
                // the only native way out.
                toolbar.setVisibility(View.GONE);
            } else if (challengeCode == SOUNDS_RIGHT) {
                loadAppUrl("https://test.learnapp.example/SoundsRight");
                // Sounds Right also gets both tokens. The serialized JSON is escaped so it can sit
                // inside a double-quoted script string.
                updateFromNativeJSONObject.addProperty("user_token_analytics", analyticsTokenString);
                updateFromNativeJSONObject.addProperty("user_token_production", productionTokenString);
                updateFromNativeJSONObjectString = updateFromNativeJSONObject.toString();
                // Every double quote gains a backslash; quoteReplacement keeps that backslash
                // literal in the regex replacement. Example: the text {"a":1} becomes {\"a\":1}.
                updateFromNativeJSONObjectString = updateFromNativeJSONObjectString.replaceAll("\"", Matcher.quoteReplacement("\\\""));
            }
        }
        // Blob downloads are read back as base64 through the JS bridge
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // The listener receives only a URL. A helper WebAppInterface builds a script that
                // fetches the blob inside the page and sends it back as a base64 data URL through
                // window.bridge.getBase64FromBlobData.
                String javaScript = new WebAppInterface(getApplicationContext()).getBase64StringFromBlobUrl(url);
                // evaluateJavascript exists from KitKat; older versions run the javascript: URL
                // through loadUrl. Every native-to-page call below uses the same split.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(javaScript, null);
                } else {
                    webView.loadUrl(javaScript);
                }
            }
        });

        // Applied on every call, online or not, and after the branch above. These clients and
        // settings are the ones the WebView ends up with.
        webView.setWebChromeClient(getWebChromeClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // File and content URLs may load in the WebView, while file pages stay barred from reading
        // other origins.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Enables DOM storage (localStorage and sessionStorage) and multiple-window support for
        // the pages.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(getWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }


    /**
     * Every page load goes through here, so pageHost always matches the last URL the app asked
     * for. For example, the Sounds Right URL sets pageHost to that URL's host.
     */
    private void loadAppUrl(String url) {
        pageHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
    }

    /**
     * Only onPermissionRequest is overridden; every other chrome callback keeps its default
     * behaviour.
     */
    private WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            // Grant the resources (camera, mic) requested by the page the app loaded
            @Override
            public void onPermissionRequest(PermissionRequest permissionRequest) {
                // Grants all requested resources only when the origin uses https and its host
                // equals pageHost, ignoring case. A request over http, from another host, or made
                // before any page was loaded is denied.
                Uri origin = permissionRequest.getOrigin();
                if (origin != null && pageHost != null
                        && "https".equalsIgnoreCase(origin.getScheme())
                        && pageHost.equalsIgnoreCase(origin.getHost())) {
                    permissionRequest.grant(permissionRequest.getResources());
                } else {
                    permissionRequest.deny();
                }

            }
        };
    }


    /**
     * Maps a challenge type and design pair, compared ignoring case, to a game code, stores it in
     * the challengeCode field and returns it. A pair with no match, or a null argument, leaves the
     * field unchanged, so the previous code is returned. Example: ("mcq", "2") gives
     * REVEAL_THE_PICTURES, 9.
     */
    private int setChallengeCode(String challenge_type, String design_type) {

        if ((challenge_type != null) && (design_type != null)) {
            if ((challenge_type.equalsIgnoreCase("MRR")) && (design_type.equalsIgnoreCase("0")))
                challengeCode = POPCORN_MATCH;
            else if ((challenge_type.equalsIgnoreCase("MRR")) && (design_type.equalsIgnoreCase("1"))) {
                challengeCode = TRASH_TRIVIA;
            } else if ((challenge_type.equalsIgnoreCase("MCQ")) && (design_type.equalsIgnoreCase("0"))) {
                challengeCode = SPACE_ROCKS;
            } else if ((challenge_type.equalsIgnoreCase("MCQ")) && (design_type.equalsIgnoreCase("1"))) {
                challengeCode = BALLOON_POP;
            } else if ((challenge_type.equalsIgnoreCase("MCQ")) && (design_type.equalsIgnoreCase("2"))) {
                challengeCode = REVEAL_THE_PICTURES;
            } else if ((challenge_type.equalsIgnoreCase("TF")) && (design_type.equalsIgnoreCase("0"))) {
                challengeCode = BUILDING_BLOCKS;
            } else if ((challenge_type.equalsIgnoreCase("TF")) && (design_type.equalsIgnoreCase("1"))) {
                challengeCode = CRAZY_CARS;
            } else if ((challenge_type.equalsIgnoreCase("TF")) && (design_type.equalsIgnoreCase("2"))) {
                challengeCode = TASTY_TRUTH;
            } else if ((challenge_type.equalsIgnoreCase("SCQ")) && (design_type.equalsIgnoreCase("0"))) {
                challengeCode = TIKI_MONKEYS;
            } else if ((challenge_type.equalsIgnoreCase("SCQ")) && (design_type.equalsIgnoreCase("1"))) {
                challengeCode = STAR_ARCADIA;
            } else if ((challenge_type.equalsIgnoreCase("MTRRV2")) && (design_type.equalsIgnoreCase("0"))) {
                challengeCode = LEARNO_CASINO;
            } else if ((challenge_type.equalsIgnoreCase("TFV2")) && (design_type.equalsIgnoreCase("0"))) {
                challengeCode = SOUNDS_RIGHT;
            }
        }


        Log.e("ChallengeCode", String.valueOf(challengeCode));
        return challengeCode;
    }

    /**
     * Both setup passes in makeJsonAndLoadWebView call this, and each call builds a new client.
     */
    private WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This overload reports only a description, shown as a short toast. WebView calls
                // it for errors loading the main page.
                Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }

            // To handle "Cannot verify URL" error.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Leaves the decision to the user. The dialog text names the primary certificate
                // problem; continue calls proceed on the handler and cancel calls cancel.
                androidx.appcompat.app.AlertDialog.Builder builder;
                androidx.appcompat.app.AlertDialog dialog;
                builder = new androidx.appcompat.app.AlertDialog.Builder(WebChallengeAllGamesActivity.this);
                String messageBody;
                // getPrimaryError gives the most severe error. Codes not listed, such as
                // SSL_DATE_INVALID, get the generic message.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        messageBody = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        messageBody = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        messageBody = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        messageBody = "The certificate is not yet valid.";
                        break;
                    default:
                        messageBody = "SSL Certificate error.";
                        break;
                }
                messageBody += " Do you want to continue anyway?";
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(messageBody);


                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                dialog = builder.create();
                dialog.show();
            }

            // Answer CORS preflight requests locally
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Preflight OPTIONS requests are answered locally with OptionsAllowResponse, so
                // they never reach the server. Returning null for every other request lets the
                // WebView load it normally.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.getMethod().equalsIgnoreCase("OPTIONS")) {
                    return OptionsAllowResponse.build();
                }
                return null;
            }

            //Handle the url
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs with the two listed prefixes leave the app through an ACTION_VIEW intent,
                // and returning true stops the WebView loading them. Any other URL returns false
                // and loads in place.
                if (url != null && (url.startsWith("https://lms.clientco.example") || url.startsWith("https://offers"))) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    view.getContext().startActivity(i);
                    return true;
                }
                return false;
            }


            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // When the system kills the renderer to reclaim memory, a new WebView is swapped
                // in, and returning true tells WebView the app handled it. A real crash returns
                // false, which lets the system end the app process.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !detail.didCrash()) {
                    // Renderer was killed because the system ran out of memory.
                    Log.e("MY_APP_TAG", "System killed the WebView rendering process " +
                            "to reclaim memory. Recreating...");
                    if (webView != null) {
                        // The replacement takes the old view's index, layout params and id, so the
                        // layout and findViewById resolve as before.
                        ViewGroup parent = (ViewGroup) webView.getParent();
                        int index = parent.indexOfChild(webView);
                        ViewGroup.LayoutParams params = webView.getLayoutParams();
                        parent.removeView(webView);
                        webView.destroy();
                        webView = new WebView(WebChallengeAllGamesActivity.this);
                        webView.setId(R.id.webview);
                        parent.addView(webView, index, params);
                        // Reruns the whole setup with the already resolved code field. The same
                        // page, settings, bridge and payload are rebuilt on the new view.
                        makeJsonAndLoadWebView(0, challengeCode);
                    }
                    return true; // The app continues executing.
                }

                // Renderer crashed because of an internal error, such as a memory
                // access violation.
                Log.e("MY_APP_TAG", "The WebView rendering process crashed!");

                return false;
            }

            @SuppressLint("NewApi")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
            }


            @SuppressLint("NewApi")
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("on", "on page finished call " + url);
                super.onPageFinished(view, url);
                // Every finished page, navigations inside it included, first gets the app version
                // message. It then gets one user message, picked in this order: the external user
                // data, the uname user, the Sounds Right payload. A page that gets none of these
                // triggers the permission check instead.
                JSONObject jObjectVersion = new JSONObject();
                try {

                    jObjectVersion.put("message", "ANDROID_APP_VERSION");
                    jObjectVersion.put("version", "3.87");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("JSONOBJECT  user", "JSON OBJECT" + jObjectVersion);
                // The JSON text is inserted as a single-quoted script string argument.
                String javaScript1 = "javascript: window.bridge.messageFromNativeAppVersion('" + jObjectVersion.toString() + "')";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(javaScript1, null);
                } else {
                    webView.loadUrl(javaScript1);
                }

                if (alkemUserString != null) {
                    // JSONObject.quote produces a double-quoted, escaped literal, so the text
                    // reaches messageFromNative as one JavaScript string.
                    String javaScript = "javascript: window.bridge.messageFromNative(" + JSONObject.quote(alkemUserString) + ")";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(javaScript, null);
                    } else {
                        webView.loadUrl(javaScript);
                    }

                } else if (axisUser != null) {
                    if (userID != null) {
                        Log.e("axis userID", "userID " + userID);
                    }
                    Log.e("axis user", "Axis user yaha above" + axisUser);
                    // The uname and client extras are sent to the page as unameEnc and company.
                    JSONObject jObject = new JSONObject();
                    try {
                        jObject.put("unameEnc", axisUser);
                        jObject.put("company", client);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("messagefrom antive", "messageFromNative being called" + jObject.toString());
                    String javaScript = "javascript: window.bridge.messageFromNative(" + JSONObject.quote(jObject.toString()) + ")";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(javaScript, null);
                    } else {
                        webView.loadUrl(javaScript);
                    }
                } else if (challengeCode == SOUNDS_RIGHT) {

                    // Built from the intent's challenge and the stored analytics token, not from
                    // updateFromNativeJSONObject, so challenge must be set on this path.
                    JSONObject jObject = new JSONObject();
                    SharedPreferences sharedPref1 = getSharedPreferences("analytics_token_store", Context.MODE_PRIVATE);

                    // Getting the analytics token here
                    String currentAnalyticsToken = sharedPref1.getString("current_token", null);
                    try {
                        jObject.put("email", userEmail);
                        jObject.put("module_id", moduleId);
                        jObject.put("level_id", levelId);
                        jObject.put("challenge_id", challenge.getId());
                        jObject.put("user_token_analytics", currentAnalyticsToken);
                        jObject.put("user_token_production", productionTokenString);
                        jObject.put("game_type", challenge.getChallengeType());
                        jObject.put("game_design", challenge.getDesigntype());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String javaScript = "javascript: window.bridge.messageFromNative('" + jObject.toString() + "')";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(javaScript, null);
                    } else {
                        webView.loadUrl(javaScript);
                    }
                } else {
                    // Pages that got no user message, such as the leaderboard, ask for camera,
                    // microphone and storage permissions.
                    checkDefaultPermissions();
                }

            }
        };

    }


    /**
     * Shows the network error in a custom toast layout, marks the offline state, and finishes the
     * activity two seconds later. When offline, onCreate reaches this both directly and through
     * makeJsonAndLoadWebView.
     */
    private void networkUnavailable() {
        String text = getResources().getString(R.string.network_error_for_save_challenge);
        Spannable builder = new SpannableStringBuilder(text);
        // Draws the whole message at 1.2 times the normal text size.
        builder.setSpan(new RelativeSizeSpan(1.2f), 0, text.length(), 0); //set size
        final Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, null);
        toast.setView(layout);
        TextView txtMsg = layout.findViewById(R.id.text);
        txtMsg.setText(builder);
        toast.show();

        currentState = NO_INTERNET_CONNECTIVITY;
        // finish runs on the main thread after 2000 ms, so the toast shows before the screen
        // closes.
        handler.postDelayed(this::finish, 2000);

    }


    /**
     * Pushes a navigation message to the page according to the saved tab; each case calls a
     * different window.bridge function with a fixed string. onCreate writes dashboard before the
     * first resume, so a fresh start reloads the dashboard.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPref = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        String tabBar = sharedPref.getString("tabbar", null);
        Log.e("tabpar", tabBar);
        if (tabBar != null) {
            switch (tabBar) {
                case "performance":
                    updateFromNativeJSONObjectString = "navigateToPerformance";

                    String javaScript2 = "javascript: window.bridge.messageFromNativePerformance(\"" + updateFromNativeJSONObjectString + "\")";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(javaScript2, null);
                    } else {
                        webView.loadUrl(javaScript2);
                    }
                    break;

                // Logout is the only case here that resets the saved tab. A later resume then
                // reloads the dashboard instead of repeating the logout.
                case "logout":
                    updateFromNativeJSONObjectString = "logout";
                    String javaScript3 = "javascript: window.bridge.messageFromNativeLogout(\"" + updateFromNativeJSONObjectString + "\")";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(javaScript3, null);
                    } else {
                        webView.loadUrl(javaScript3);
                    }


                    // reset the saved tab
                    SharedPreferences sharedPref2 = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPref2.edit();
                    editor2.putString("tabbar", "dashboard");
                    editor2.commit();

                    break;

                // The tab value is left as it is here. Each resume repeats the reload until
                // something else in this class writes a different tab.
                case "challengeList":
                    updateFromNativeJSONObjectString = "reloadChallengeList";

                    String javaScript4 = "javascript: window.bridge.messageFromNativeReloadChallengeList(\"" + updateFromNativeJSONObjectString + "\")";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(javaScript4, null);
                    } else {
                        webView.loadUrl(javaScript4);
                    }
                    break;

                case "dashboard":
                    updateFromNativeJSONObjectString = "reloadDashboard";

                    String javaScript1 = "javascript: window.bridge.messageFromNativeReloadDashboard(\"" + updateFromNativeJSONObjectString + "\")";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(javaScript1, null);
                    } else {
                        webView.loadUrl(javaScript1);
                    }
                    break;
            }

        }
    }

    /**
     * Object exposed to pages as window.bridge. Only the methods annotated with
     * JavascriptInterface, messageToNative and getBase64FromBlobData, can be called from script,
     * and those calls arrive on a WebView background thread rather than the main thread. As an
     * inner class, it reads and writes the activity's fields directly.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * mContext is the activity for the registered bridge. The copy built by the download
         * listener gets the application context and only builds a script string.
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Deletes the Firebase token.
         */
        private void removeFirebaseToken() {
            Log.d("Firebase", "Token removed");
            // Writes an empty string instead of removing the key. checkFirebaseToken then sees a
            // non-null stored token that differs from any fetched one, and registers the new
            // token.
            String firebaseToken = getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("firebase_token", null);
            SharedPreferences.Editor editor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
            editor.putString("firebase_token", "");
            editor.commit();
            // deleteToken runs asynchronously, and its result is not observed.
            FirebaseMessaging.getInstance().deleteToken();
        }

        /**
         * Fetches the current FCM token. If none is stored, or the stored one differs, it saves
         * the token, hands it to Freshchat and posts it to the server. An unchanged token does
         * nothing.
         */
        private void checkFirebaseToken(String userEmail) {
            Log.d("My token", "checking");
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get FCM registration token
                            String token = task.getResult();
                            Log.d(TAG, token);

                            // send token to server when it changed
                            if (token != null) {
                                Log.d("Firebase", " Token " + token);

                                String localToken = getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("firebase_token", null);
                                if (localToken != null) {
                                    Log.i("localToken", localToken);
                                    // Compared ignoring case. Example: after removeFirebaseToken
                                    // the stored value is an empty string, which differs from any
                                    // fetched token, so the token is registered again.
                                    if (!localToken.equalsIgnoreCase(token)) {

                                        SharedPreferences.Editor editor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                                        editor.putString("firebase_token", token);
                                        editor.commit();
                                        Freshchat.getInstance(WebChallengeAllGamesActivity.this).setPushRegistrationToken(token);
                                        Log.d("Firebase", " Retaining Token " + token);
                                        postFirebaseToken(userEmail, "Android", token, ApplicationStartup.getDeviceId(WebChallengeAllGamesActivity.this));

                                    }
                                } else {
                                    SharedPreferences.Editor editor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                                    editor.putString("firebase_token", token);
                                    editor.commit();
                                    Freshchat.getInstance(WebChallengeAllGamesActivity.this).setPushRegistrationToken(token);
                                    Log.d("Firebase", " New Token " + token);
                                    postFirebaseToken(userEmail, "Android", token, ApplicationStartup.getDeviceId(WebChallengeAllGamesActivity.this));
                                }
                            }

                        }
                    });

        }

        /**
         * Waits for OAuthManager to supply a Retrofit client, then posts the email, token and
         * device id with OS always sent as ANDROID. Failures of the request or of the token step
         * are not reported.
         */
        private void postFirebaseToken(String email, String os, String token, String deviceId) {

            OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {
                @Override
                public void onSuccess(Retrofit retrofit) {
                    if (retrofit != null) {
                        Request request = retrofit.create(Request.class);
                        JsonObject object = new JsonObject();
                        object.addProperty("Email", email);
                        object.addProperty("OS", "ANDROID");
                        object.addProperty("device_token", token);
                        object.addProperty("Device_ID", deviceId);
                        request.postFirebaseToken(object).enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                if (response.body() != null && response.body().get("result") != null) {
                                    Log.d(TAG, " saved token with oauth " + response.body().get("result"));
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {

                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                }
            };
            new OAuthManager(WebChallengeAllGamesActivity.this, tokenReceivedListener).makeSecureRequest();
        }

        /**
         * Single entry point for page messages, sent as WindowBridge JSON. Each message first
         * stores any analytics token and user store, then recreates the content folders and sends
         * the build and login posts, and only then acts on its action field. Any exception,
         * including a null action in the string switch, is caught and printed, so a bad message
         * stops processing where it failed.
         */
        @JavascriptInterface
        public void messageToNative(String json) {
            Log.e("MessageToNative", "message received");
            Gson gson = new Gson();
            try {

                WindowBridge windowBridge = gson.fromJson(json, WindowBridge.class);

                //Save AnalyticsToken
                SharedPreferences sharedPref2 = getApplicationContext().getSharedPreferences("analytics_token_store", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedPref2.edit();
                if (windowBridge.getAnalyticsToken() != null) {
                    editor2.putString("current_token", windowBridge.getAnalyticsToken());
                    // The token is split on dots and its second segment passed to
                    // OAuthAnalyticsManager.getDecoded. A token with no dot throws here, and the
                    // catch skips the rest of the message.
                    editor2.putString("current_token_json", OAuthAnalyticsManager.getDecoded(windowBridge.getAnalyticsToken().split("\\.")[1]));
                    editor2.commit();
                }


                SharedPreferences sharedPref = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                // Save User Store
                if (windowBridge.getUserStore() != null) {
                    editor.putString("user_store", windowBridge.getUserStore());
                }
                // A user store replaces the stored user. Its fields go into the same keys onCreate
                // reads, and userEmail and userCompany are updated before documents are fetched
                // again for that email.
                if (windowBridge.getUserStore() != null) {
                    AuthenticateUser auth = gson.fromJson(windowBridge.getUserStore(), AuthenticateUser.class);
                    editor.putString("user_id", auth.getUserID());
                    editor.putString("first_name", auth.getFirstName());
                    editor.putString("email", auth.getEmail());
                    editor.putString("comp_id", auth.getCompid());
                    editor.putString("session_time_out_from_server", auth.getSessiontimeout());
                    editor.putString("next_screen", auth.getNextscreen());
                    editor.commit();
                    userEmail = auth.getEmail();
                    userCompany = auth.getCompid();
                    getDocuments();
                }

                // These run for every message, whatever its action, so each bridge call empties
                // the loadcache folder and posts the build and login details again.
                createContentRepository();
                postBuildDetailsOnAnalyticsServer();
                postBuildTrackerOnProductionServer();
                postUserLogin();

                Log.i("BridgeData", "Bridge DAta" + windowBridge.getAction());
                switch (windowBridge.getAction()) {
                    case "module":
                        moduleId = windowBridge.getExtra();
                        // Module data comes from the first source available: mModules, then the
                        // cached main_module_data, then getMainData. mModules is null only when
                        // onCreate had extras without mainData, or when a fetch returned no
                        // modules.
                        if (mModules == null) {
                            SharedPreferences sharedPref1 = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                            String prefsModuleData = sharedPref1.getString("main_module_data", null);
                            Modules modules = gson.fromJson(prefsModuleData, Modules.class);
                            if (modules == null) {
                                getMainData(userEmail);
                            } else {
                                mModules = modules.getModules();
                                loadChallengeList();
                            }
                        } else {
                            loadChallengeList();
                        }
                        break;
                    case "challenge":

                        // Same lookup as the module action, but the challenge and analytics token
                        // also come from the message, and the result opens the challenge instead
                        // of the list.
                        moduleId = windowBridge.getExtra();
                        challenge = windowBridge.getChallenge();
                        analyticsToken = windowBridge.getAnalyticsToken();
                        if (mModules == null) {
                            SharedPreferences sharedPref1 = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                            String prefsModuleData = sharedPref1.getString("main_module_data", null);
                            Modules modules = gson.fromJson(prefsModuleData, Modules.class);
                            if (modules == null) {
                                getMainData(userEmail);
                            } else {
                                mModules = modules.getModules();
                                loadChallenge(challenge);
                            }
                        } else {
                            loadChallenge(challenge);
                        }
                        break;
                    case "documents":
                        Intent intent = new Intent(getApplicationContext(), DocumentsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                        break;

                    case "profile":
                        Intent profileIntent = new Intent(getApplicationContext(), UserProfileActivity.class);
                        startActivity(profileIntent);
                        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                        break;

                    // refresh_module and check_fcm_token need a non-empty stored email and are
                    // ignored without one.
                    case "refresh_module":
                        if (userEmail != null && !userEmail.isEmpty()) {
                            getMainData(userEmail);
                        }
                        break;

                    case "check_fcm_token":
                        if (userEmail != null && !userEmail.isEmpty()) {
                            checkFirebaseToken(userEmail);
                        }
                        break;

                    case "remove_fcm_token":
                        Log.i("Removing", "Trying to remove");
                        removeFirebaseToken();
                        break;

                    // onBackPressed works with views, so it is posted to the main thread; bridge
                    // methods run off it.
                    case "next":
                        runOnUiThread(WebChallengeAllGamesActivity.this::onBackPressed);
                        break;

                    // An error action only shows a long toast and leaves the page as it is.
                    case "error":
                        Toast.makeText(mContext, "Error while loading page, Please check if files are uploaded", Toast.LENGTH_LONG).show();
                        break;


                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }


        }

        /**
         * Finds the module whose id equals moduleId; the loop does not stop early, so the last
         * match wins. With no match, module data is fetched, and that fetch chain ends in
         * loadChallenge rather than reopening the list. The list opens only for a module whose
         * status is missing, empty, available or expire, trimmed and compared ignoring case.
         */
        private void loadChallengeList() {
            // Dismiss progress
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            telvelor.mastero.models.modules.Module challengeModule = new telvelor.mastero.models.modules.Module();
            if (mModules != null && !mModules.isEmpty()) {
                for (telvelor.mastero.models.modules.Module module : mModules) {
                    // moduleId comes from the bridge message and must be numeric. Otherwise
                    // parseInt throws, and messageToNative's catch ends processing.
                    if (module.getModuleId() != null && module.getModuleId() == Integer.parseInt(moduleId)) {
                        challengeModule = module;
                    }
                }
            }
            if (challengeModule.getModuleId() == null) {
                getMainData(userEmail);
            } else {
                if (challengeModule.getModuleStatus() == null || challengeModule.getModuleStatus().equalsIgnoreCase("") || (challengeModule.getModuleStatus().trim().equalsIgnoreCase("available") || (challengeModule.getModuleStatus().trim().equalsIgnoreCase("expire")))) {
                    Intent challengeIntent = new Intent(WebChallengeAllGamesActivity.this, ChallengeListActivity.class);
                    challengeIntent.putExtra("module", challengeModule);
                    startActivity(challengeIntent);
                }
            }
        }

        /**
         * Opens a challenge only when its status is Completed or unlocked, ignoring case. Any
         * other status shows the complete-previous-challenges toast, and a null challenge or
         * status does nothing. The owning module is found as in loadChallengeList and passed with
         * the challenge to Commons.initializeTitleScreen.
         */
        private void loadChallenge(Challenge clickedChallenge) {
            // Dismiss progress
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (clickedChallenge != null && clickedChallenge.getStatus() != null) {
                if (clickedChallenge.getStatus().equalsIgnoreCase("Completed") || clickedChallenge.getStatus().equalsIgnoreCase("unlocked")) {
                    telvelor.mastero.models.modules.Module challengeModule = new telvelor.mastero.models.modules.Module();
                    if (mModules != null && !mModules.isEmpty()) {
                        for (telvelor.mastero.models.modules.Module module : mModules) {
                            if (module.getModuleId() != null && module.getModuleId() == Integer.parseInt(moduleId)) {
                                challengeModule = module;
                            }
                        }
                    }

                    // An unknown module starts a new fetch of module data instead of opening
                    // anything.
                    if (challengeModule.getModuleId() == null) {
                        getMainData(userEmail);
                    } else {
                        Commons.initializeTitleScreen(mContext, challengeModule, 1, clickedChallenge);
                    }
                } else {
                    // Show Toast
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.complete_prev_challenges), Toast.LENGTH_SHORT).show();
                }
            }
        }


        /**
         * Fetches all modules for the given value, which every caller passes as the user email,
         * under a non-cancelable progress dialog. On success it stores the theme colours and the
         * whole response as main_module_data, refreshes mModules and readyModules, and continues
         * with getModuleDynamicData. loadChallenge or a failure path dismisses the dialog later.
         */
        private void getMainData(String authentication) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getResources().getString(R.string.loading2));
            progressDialog.setCancelable(false);
            progressDialog.show();

            OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {


                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    Call<Modules> call = request.getAllModules(authentication);
                    call.enqueue(new Callback<Modules>() {

                        @Override
                        public void onResponse(Call<Modules> call, Response<Modules> response) {
                            Modules authUser = response.body();
                            if (authUser != null) {
                                // Theme values go to application_theme and module data to
                                // application_settings; each file gets its own editor and commit.
                                mSharedPrefsEditor = getSharedPreferences("application_theme", Context.MODE_PRIVATE).edit();
                                mSharedPrefsEditor.putString("client_theme_app_bg_color", authUser.getAppBackgroundColor());
                                mSharedPrefsEditor.putString("client_theme_app_bg_image", authUser.getAppThemeImage());
                                mSharedPrefsEditor.putString("client_theme_app_main_color", authUser.getAppThemeColor());
                                mSharedPrefsEditor.putString("client_theme_app_banner_color", authUser.getAppBannerColor());
                                mSharedPrefsEditor.commit();

                                Log.i(TAG, "response received : " + authUser);
                                //Saving the API response here
                                Gson gson = new Gson();
                                mModules = authUser.getModules();
                                // The module and challenge bridge actions read this cache back
                                // when mModules is null.
                                String prefsModuleData = gson.toJson(authUser);
                                mSharedPrefsEditor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                                mSharedPrefsEditor.putString("main_module_data", prefsModuleData);
                                mSharedPrefsEditor.commit();

                                if (mModules != null) {
                                    for (telvelor.mastero.models.modules.Module module : mModules) {
                                        readyModules.add(module);
                                    }
                                    Log.i(TAG, "Size : " + mModules.size());
                                    getModuleDynamicData(authentication);
                                } else {
                                    // A response without modules is recorded to Crashlytics, and
                                    // the dynamic data call is skipped.
                                    FirebaseCrashlytics.getInstance().recordException(new Throwable("Main data call failed for: " + authentication));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Modules> call, Throwable t) {
                            Log.i(TAG, "Something went wrong with the MainData API call " + call + t);
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("Mother Data server call failed for " + authentication));

                            if (progressDialog != null && progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }


                @Override
                public void onFailure() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("Mother Data server call failed for " + authentication));
                }
            };
            OAuthManager oAuthManager = new OAuthManager(WebChallengeAllGamesActivity.this, tokenReceivedListener);
            oAuthManager.makeSecureRequest();
        }

        /**
         * Second step after getMainData. It fetches per-user module progress for the email, caches
         * it together with the show_performance flag, then merges it through
         * attachDynamicDataToModules. A missing body ends the chain there. An exception while
         * handling the response, a failed call, or a token failure all fall back to loadChallenge
         * with the current challenge.
         */
        private void getModuleDynamicData(String email) {
            OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {
                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    Call<DynamicModules> call = request.getAllModulesDynamicData(email);
                    call.enqueue(new Callback<DynamicModules>() {

                        @Override
                        public void onResponse(Call<DynamicModules> call, Response<DynamicModules> response) {
                            DynamicModules dynamicModules = response.body();
                            try {
                                if (dynamicModules != null) {

                                    Log.i(TAG, "Dynamic response received : " + response.body());

                                    Gson gson = new Gson();
                                    String prefsModuleData = gson.toJson(response.body());
                                    Log.e("dynamic data", "dynaimc data" + prefsModuleData);
                                    mSharedPrefsEditor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                                    mSharedPrefsEditor.putString("show_performance", dynamicModules.getViewperformanceStatus());
                                    mSharedPrefsEditor.putString("module_dynamic_data", prefsModuleData);
                                    mSharedPrefsEditor.commit();

                                    mDynamicModules = dynamicModules.getModule();

                                    if (mDynamicModules != null) {
                                        attachDynamicDataToModules(mDynamicModules);
                                    }
                                }

                            } catch (Exception e) {
                                loadChallenge(challenge);
                            }
                        }

                        @Override
                        public void onFailure(Call<DynamicModules> call, Throwable t) {
                            Log.i(TAG, "Something went wrong with dynamic data call");

                            if (progressDialog != null && progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            loadChallenge(challenge);
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("DynamicTextDashboard server call failed for " + email));
                        }
                    });
                }

                @Override
                public void onFailure() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    loadChallenge(challenge);
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("DynamicTextDashboard server call failed for " + email));
                }
            };
            OAuthManager oAuthManager = new OAuthManager(WebChallengeAllGamesActivity.this, tokenReceivedListener);
            oAuthManager.makeSecureRequest();
        }

        /**
         * Copies completion, percentage, learner, score and time fields from each dynamic entry
         * onto every ready module with the same id, then opens the current challenge. Ids are
         * compared with equals because both are boxed Integers; == would compare references and
         * can fail outside the cached range of -128 to 127.
         */
        private void attachDynamicDataToModules(List<DynamicModule> dynamicModules) {
            readyDynamicModules = new ArrayList<>();
            readyDynamicModules.addAll(dynamicModules);

            // n dynamic entries against m modules cost n times m comparisons. An entry with no
            // matching module changes nothing.
            for (int i = 0; i <= readyDynamicModules.size() - 1; i++) {
                for (int j = 0; j <= readyModules.size() - 1; j++) {
                    if (readyModules.get(j).getModuleId() != null && readyDynamicModules.get(i).getModuleId() != null &&
                            readyModules.get(j).getModuleId().equals(readyDynamicModules.get(i).getModuleId())) {

                        readyModules.get(j).setModuleChallengeCompleted(readyDynamicModules.get(i).getModuleChallengeCompleted());
                        readyModules.get(j).setModuleCompletionPercentage(readyDynamicModules.get(i).getModuleCompletionPercentage());
                        readyModules.get(j).setModuleLearner(readyDynamicModules.get(i).getModuleLearner());
                        readyModules.get(j).setModuleScore(readyDynamicModules.get(i).getModuleScore());
                        readyModules.get(j).setModuleStarttime(readyDynamicModules.get(i).getModuleStartTime());
                        readyModules.get(j).setModuleEndtime(readyDynamicModules.get(i).getModuleEndTime());

                        Log.i(TAG, "DynamicData added to " + readyModules.get(j).getModuleName());
                    }
                }
            }
            loadChallenge(challenge);
        }


        /**
         * Reports device and build details to the analytics server. The Retrofit client comes from
         * OAuthAnalyticsManager rather than OAuthManager.
         */
        private void postBuildDetailsOnAnalyticsServer() {
            OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {


                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    JsonObject object = new JsonObject();
                    TelephonyManager manager = (TelephonyManager) WebChallengeAllGamesActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                    // Falls back to na only when the operator name is null; an empty name is sent
                    // as it is.
                    String carrierName = "na";
                    if (manager.getNetworkOperatorName() != null) {
                        carrierName = manager.getNetworkOperatorName();
                    }
                    object.addProperty("platform", "Android");
                    object.addProperty("platform_version", Build.VERSION.SDK_INT);
                    object.addProperty("device_model", Build.MANUFACTURER + " " + Build.MODEL);
                    object.addProperty("device_id", ApplicationStartup.getDeviceId(WebChallengeAllGamesActivity.this));
                    object.addProperty("network_operator", carrierName);
                    try {
                        // Sends the installed versionName as build_id. If it cannot be read, the
                        // field is left out and the post still goes.
                        PackageInfo pInfo = WebChallengeAllGamesActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                        object.addProperty("build_id", pInfo.versionName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    request.postBuildTracker(object).enqueue(new Callback<SaveAnalyticsResponse>() {
                        @Override
                        public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                            if (response.body() != null && response.body().getStatus().equalsIgnoreCase("success")) {
                                Log.d(TAG, " data posted to analytics server");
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
            OAuthAnalyticsManager oAuthManager = new OAuthAnalyticsManager(WebChallengeAllGamesActivity.this, tokenReceivedListener);
            oAuthManager.makeSecureRequest();
        }


        /**
         * Sends the stored email (empty string if missing), the OS and the versionName to the
         * production server; the response is ignored.
         */
        private void postBuildTrackerOnProductionServer() {
            OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {


                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    JsonObject object = new JsonObject();

                    object.addProperty("Email", getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("email", ""));
                    object.addProperty("OS", "Android");
                    try {
                        PackageInfo pInfo = WebChallengeAllGamesActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                        object.addProperty("version", pInfo.versionName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    request.postBuildTrackerProduction(object).enqueue(new Callback<SaveDataResponse>() {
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
            OAuthManager oAuthManager = new OAuthManager(WebChallengeAllGamesActivity.this, tokenReceivedListener);
            oAuthManager.makeSecureRequest();
        }


        /**
         * Sends two login records that start independently. One goes to the production server,
         * whose result becomes session_id. The other goes to the analytics server with the same
         * device details as postBuildDetailsOnAnalyticsServer.
         */
        private void postUserLogin() {
            OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {


                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    JsonObject object = new JsonObject();

                    object.addProperty("Email", getSharedPreferences("application_settings", Context.MODE_PRIVATE).getString("email", ""));
                    object.addProperty("OS", "Android");
                    try {
                        PackageInfo pInfo = WebChallengeAllGamesActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                        object.addProperty("version", pInfo.versionName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    request.postUserLogin(object).enqueue(new Callback<SaveDataResponse>() {
                        @Override
                        public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                            if (response.body() != null && response.body().getResult() != null) {
                                SharedPreferences sharedPref1 = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                                // apply writes session_id asynchronously, unlike the commit calls
                                // used elsewhere in this class.
                                sharedPref1.edit().putString("session_id", response.body().getResult()).apply();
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
            OAuthManager oAuthManager = new OAuthManager(WebChallengeAllGamesActivity.this, tokenReceivedListener);
            oAuthManager.makeSecureRequest();


            OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {

                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    JsonObject object = new JsonObject();
                    TelephonyManager manager = (TelephonyManager) WebChallengeAllGamesActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                    String carrierName = "na";
                    if (manager.getNetworkOperatorName() != null) {
                        carrierName = manager.getNetworkOperatorName();
                    }
                    object.addProperty("platform", "Android");
                    object.addProperty("platform_version", Build.VERSION.SDK_INT);
                    object.addProperty("device_model", Build.MANUFACTURER + " " + Build.MODEL);
                    object.addProperty("device_id", ApplicationStartup.getDeviceId(WebChallengeAllGamesActivity.this));
                    object.addProperty("network_operator", carrierName);
                    try {
                        PackageInfo pInfo = WebChallengeAllGamesActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                        object.addProperty("build_id", pInfo.versionName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    request.postAnalyticsUserLogin(object).enqueue(new Callback<SaveAnalyticsResponse>() {
                        @Override
                        public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                            if (response.body() != null && response.body().getStatus().equalsIgnoreCase("success")) {
                                Log.d(TAG, " login data saved to analytics server");
                            }
                        }

                        @Override
                        public void onFailure(Call<SaveAnalyticsResponse> call, Throwable t) {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("Failed to get response for Post Analytics User-Login for " + userEmail));
                        }
                    });

                }

                @Override
                public void onFailure() {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("Failed to call Post Analytics User-Login for " + userEmail));
                }


            };
            OAuthAnalyticsManager oAuthAnalyticsManager = new OAuthAnalyticsManager(WebChallengeAllGamesActivity.this, onTokenReceivedListener);
            oAuthAnalyticsManager.makeSecureRequest();

        }


        /**
         * Called by the script from getBase64StringFromBlobUrl with a data URL string.
         * convertBase64StringToPdfAndStoreIt decodes it into a PDF and announces it.
         */
        @JavascriptInterface
        public void getBase64FromBlobData(String base64Data) throws IOException {
            convertBase64StringToPdfAndStoreIt(base64Data);
        }

        /**
         * Returns a javascript: URL. For a blob URL, the script GETs it as a blob, reads it with
         * FileReader as a data URL, and passes that to window.bridge.getBase64FromBlobData. The
         * blob URL is pasted into a single-quoted string inside the script.
         */
        public String getBase64StringFromBlobUrl(String blobUrl) {
            if (blobUrl.startsWith("blob")) {
                return "javascript: var xhr = new XMLHttpRequest();" +
                        "xhr.open('GET', '" + blobUrl + "', true);" +
                        "xhr.setRequestHeader('Content-type','application/pdf');" +
                        "xhr.responseType = 'blob';" +
                        "xhr.onload = function(e) {" +
                        "    if (this.status == 200) {" +
                        "        var blobPdf = this.response;" +
                        "        var reader = new FileReader();" +
                        "        reader.readAsDataURL(blobPdf);" +
                        "        reader.onloadend = function() {" +
                        "            base64data = reader.result;" +
                        "            window.bridge.getBase64FromBlobData(base64data);" +
                        "        }" +
                        "    }" +
                        "};" +
                        "xhr.send();";
            }
            // Any URL not starting with blob yields a script that only logs to the console, so
            // ordinary download links produce no file.
            return "javascript: console.log('It is not a Blob URL');";
        }


        /**
         * Decodes the data URL into a PDF in the app's external Downloads folder, then posts a
         * notification that opens it through FileProvider, and shows a toast.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private void convertBase64StringToPdfAndStoreIt(String base64PDf) throws IOException {
            Log.e("BASE 64", base64PDf);
            final int notificationId = 1;
            // The file name uses the current date and time in the default locale format. Slashes
            // are replaced because they would be read as folder separators.
            String currentDateTime = DateFormat.getDateTimeInstance().format(new Date()).replace('/', '-');
            File dwldsPath = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/MasterO_" + currentDateTime + "_" + ".pdf");
            // Only the exact PDF data URL prefix is stripped. Flag 0 is Base64.DEFAULT, and
            // invalid base64 makes decode throw IllegalArgumentException.
            byte[] pdfAsBytes = Base64.decode(base64PDf.replaceFirst("^data:application/pdf;base64,", ""), 0);
            FileOutputStream os;
            // append false replaces any file with the same name.
            os = new FileOutputStream(dwldsPath, false);
            os.write(pdfAsBytes);
            os.flush();
            if (dwldsPath.exists()) {


                Intent target = new Intent();
                target.setAction(Intent.ACTION_VIEW);

                // The authority is the package name plus .provider and must match the FileProvider
                // declared for the app. The read grant lets the viewing app open the file.
                Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", dwldsPath);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");

                target.setDataAndType(uri, mimeType);

                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                // notificationId also serves as the request code, and FLAG_CANCEL_CURRENT replaces
                // any earlier PendingIntent with that code. The fixed id means each new download
                // replaces the previous notification.
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationId,
                        target, PendingIntent.FLAG_CANCEL_CURRENT);


                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

                // From Oreo, a channel must exist before notifying, so the channel is created
                // first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel mNotificationChannel = new NotificationChannel("MYCHANNEL", "name", importance);
                    Notification notification = new Notification.Builder(mContext, "MYCHANNEL")
                            .setContentText("New Certificate available!")
                            .setContentTitle("File downloaded")
                            .setContentIntent(contentIntent)
                            .setChannelId("MYCHANNEL")
                            .setSmallIcon(android.R.drawable.sym_action_chat)
                            .build();
                    if (mNotificationManager != null) {
                        mNotificationManager.createNotificationChannel(mNotificationChannel);
                        mNotificationManager.notify(notificationId, notification);
                    }

                } else {

                    // Below Oreo, this notification has no content intent and is cancelled one
                    // second after it is posted.
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "MYCHANNEL")
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(android.R.drawable.sym_action_chat)
                            .setContentTitle("DOWNLOAD CERTIFICATE")
                            .setContentText("Go ahead!");

                    if (mNotificationManager != null) {
                        mNotificationManager.notify(notificationId, builder.build());

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNotificationManager.cancel(notificationId);
                            }
                        }, 1000);
                    }
                }
            }
            Toast.makeText(mContext, "CERTIFICATE DOWNLOADED!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads the force-update rules for the user, using only the first forceupdateandroid entry. If
     * its status is 0 and its version differs from the installed versionName (after trimming,
     * ignoring case), a non-cancelable dialog with an update button is shown. If they match, any
     * earlier dialog is cancelled and the update status is posted back.
     */
    private void getForceUpdate() {
        OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {

            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                Call<AppForceUpdates> call = request.getAppForceUpdates(userEmail);
                call.enqueue(new Callback<AppForceUpdates>() {

                    @Override
                    public void onResponse(Call<AppForceUpdates> call, Response<AppForceUpdates> response) {

                        if (response.isSuccessful() && response.body() != null) {
                            AppForceUpdates appForceUpdates = response.body();
                            String currentVersCode = null;
                            // Version Code here is the APP Version
                            try {
                                // Without the installed versionName there is nothing to compare,
                                // so the check stops.
                                currentVersCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                return;
                            }
                            if (appForceUpdates != null && appForceUpdates.getForceupdateandroid() != null && !appForceUpdates.getForceupdateandroid().isEmpty()) {
                                verFromServer = appForceUpdates.getForceupdateandroid().get(0).getVersion();
                                String statusFromServer = appForceUpdates.getForceupdateandroid().get(0).getStatus();
                                Log.d("ForceUpdate", "status from server: " + statusFromServer + " ver from server: " + verFromServer + " app ver: " + currentVersCode);
                                if (statusFromServer.trim().equals("0")) {

                                    if (!verFromServer.trim().equalsIgnoreCase(currentVersCode.trim())) {
                                        Log.d("ForceUpdate", "Reaching condition check");
                                        builderUpdate = new AlertDialog.Builder(WebChallengeAllGamesActivity.this).create();

                                        TextView textView = new TextView(WebChallengeAllGamesActivity.this);
                                        textView.setPadding(10, 30, 10, 10);
                                        textView.setTextSize(16);
                                        textView.setText(appForceUpdates.getForceupdateandroid().get(0).getMessage());
                                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                                        // setCancelable(false) ignores back presses and outside
                                        // touches, so only the update button closes the dialog.
                                        builderUpdate.setCancelable(false);
                                        builderUpdate.setView(textView);
                                        builderUpdate.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("market://details?id=telvelor.mastero"));
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException anfe) {
                                                    Log.d("ForceUpdate", "error" + anfe);
                                                }

                                            }
                                        });
                                        builderUpdate.show();
                                    } else if (currentVersCode.trim().equalsIgnoreCase(verFromServer)) {

                                        // Only this method assigns builderUpdate, so it is
                                        // non-null only if an earlier response showed the dialog.
                                        if (builderUpdate != null) {
                                            builderUpdate.cancel();
                                        }

                                        // A matching version posts the user's email back to the
                                        // server; the reply is not read.
                                        OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {


                                            @Override
                                            public void onSuccess(Retrofit retrofit) {
                                                Request request = retrofit.create(Request.class);
                                                JsonObject object = new JsonObject();
                                                object.addProperty("Email", userEmail);
                                                request.postForceUpdateStatus(object).enqueue(new Callback<JsonObject>() {
                                                    @Override
                                                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                                                    }

                                                    @Override
                                                    public void onFailure(Call<JsonObject> call, Throwable t) {
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onFailure() {

                                            }

                                        };
                                        OAuthManager oAuthManager = new OAuthManager(WebChallengeAllGamesActivity.this, tokenReceivedListener);
                                        oAuthManager.makeSecureRequest();

                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<AppForceUpdates> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure() {

            }
        };
        OAuthManager oAuthManager = new OAuthManager(this, tokenReceivedListener);
        oAuthManager.makeSecureRequest();
    }

    /**
     * Fetches the disabled Android versions for the user. If any listed version equals the
     * constant in this check, a non-cancelable update dialog is shown. The first match breaks the
     * loop, so one response shows at most one dialog.
     */
    private void checkDisabledBuilds() {
        OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                Call<DisabledVersions> call = request.getDisabledBuilds(userEmail);
                call.enqueue(new Callback<DisabledVersions>() {

                    @Override
                    public void onResponse(Call<DisabledVersions> call, Response<DisabledVersions> response) {

                        if (response.isSuccessful() && response.body() != null) {
                            DisabledVersions versions = response.body();
                            List<AppVersion> versionList = versions.getAndroidVersionList();
                            if (versionList != null && !versionList.isEmpty()) {
                                for (AppVersion disabledVersion : versionList) {
                                    if (disabledVersion.getVersion().equalsIgnoreCase("4.02")) {
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(WebChallengeAllGamesActivity.this, R.style.AlertDialogCustom);
                                        builder.setTitle("New Update!");
                                        builder.setMessage("Please update the application to continue.");
                                        builder.setNeutralButton("UPDATE", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("market://details?id=telvelor.mastero"));
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException anfe) {
                                                    Log.d("ForceUpdate", "error" + anfe);
                                                }
                                            }
                                        });
                                        builder.setCancelable(false);
                                        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                        break;
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<DisabledVersions> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure() {

            }
        };
        OAuthManager oAuthManager = new OAuthManager(this, tokenReceivedListener);
        oAuthManager.makeSecureRequest();
    }

    /**
     * Fetches the user's document folders for the current userEmail and stores them through
     * FilesProvider. onCreate calls it, and messageToNative calls it again when a page sends a new
     * user store.
     */
    private void getDocuments() {
        Log.e("user", "for documents" + userEmail);
        OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {


            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                Call<Folders> call = request.getDocuments(userEmail);

                call.enqueue(new Callback<Folders>() {
                    @Override
                    public void onResponse(Call<Folders> call, Response<Folders> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            FilesProvider filesProvider = new FilesProvider(WebChallengeAllGamesActivity.this);
                            filesProvider.storeFiles(response.body());

                        }
                    }

                    @Override
                    public void onFailure(Call<Folders> call, Throwable t) {
                        try {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("getDocuments data call failed for: " + userEmail));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        };
        OAuthManager oAuthManager = new OAuthManager(WebChallengeAllGamesActivity.this, tokenReceivedListener);
        oAuthManager.makeSecureRequest();
    }

    /**
     * create the file repository
     */
    private void createContentRepository() {
        // Ensures two folders in internal storage. repository is created if missing and otherwise
        // kept; loadcache is created if missing and emptied if present.
        File repositoryPath = new File(this.getFilesDir(), "repository");
        if (!repositoryPath.exists()) {
            boolean isCreated = repositoryPath.mkdir();
            Log.d(TAG, repositoryPath.getAbsolutePath());
        }

        File webCachePath = new File(this.getFilesDir(), "loadcache");
        if (!webCachePath.exists()) {
            boolean isCreated = webCachePath.mkdir();
            Log.d(TAG, webCachePath.getAbsolutePath());
        } else {
            // Only direct children are deleted. File.delete fails on a non-empty subfolder, so
            // such a folder stays.
            for (File child : webCachePath.listFiles())
                child.delete();
        }

    }


    /**
     * Removes the bridge before the activity is destroyed, so the page can no longer call into it.
     */
    @Override
    protected void onDestroy() {
        webView.removeJavascriptInterface(bridge);
        super.onDestroy();
    }


    /**
     * Clears NEXT_CHALLENGE_ARRAY and sets the dashboard and challenge-list refresh flags first.
     * These are written even if the exit dialog is then declined.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPref2 = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = sharedPref2.edit();
        editor2.putString("NEXT_CHALLENGE_ARRAY", "");
        editor2.commit();

        SharedPreferences sharedPref4 = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor4 = sharedPref4.edit();
        editor4.putString("refresh_challenge_list_dynamic_text", "YES");
        editor4.putString("refresh_dashboard_dynamic_text", "YES");
        editor4.commit();

        SharedPreferences sharedPref = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        String tabBar = sharedPref.getString("tabbar", null);
        Log.e("company", "company" + userCompany);
        // Asks for confirmation only when the WebView has history and the stored company id equals
        // the literal here. Yes finishes the activity rather than going back in the WebView, and
        // No changes nothing. Otherwise the default back behaviour finishes the activity.
        if (webView.canGoBack() && "94".equals(userCompany)) {
            TextView textView = new TextView(webView.getContext());
            textView.setText("Are you sure you want to exit?");
            textView.setPadding(30, 30, 30, 30);
            textView.setTextSize(20F);
            textView.setTextColor(Color.BLACK);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // alert dialog positive button
            alertDialogBuilder.setCustomTitle(textView).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            // alert dialog negative button
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else
            super.onBackPressed();
    }

    /**
     * Builds the canned reply that shouldInterceptRequest returns for CORS preflight requests.
     */
    public static class OptionsAllowResponse {
        /**
         * kk is the 1 to 24 hour field. The US locale keeps day and month names in English
         * whatever the device language.
         */
        static final SimpleDateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy kk:mm:ss", Locale.US);

        static WebResourceResponse build() {
            final Date dateTime = new Date();
            final String dateFormatted = formatter.format(dateTime);
            // Double-brace initialisation: an anonymous HashMap subclass fills in the headers in
            // its instance initialiser.
            final HashMap<String, String> map = new HashMap<String, String>() {{
                put("Connection", "close");
                put("Content-Type", "text/plain");
                put("Date", dateFormatted + " GMT");
                // Allows any origin, the five listed methods and the three listed request headers.
                // Max-Age 600 lets the page cache this preflight answer for ten minutes.
                put("Access-Control-Allow-Origin", "*");
                put("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT, OPTIONS");
                put("Access-Control-Max-Age", "600");
                put("Access-Control-Allow-Credentials", "true");
                put("Access-Control-Allow-Headers", "accept, authorization, Content-Type");
                put("Via", "1.1 vegur");
            }};
            // Status 200 with a null body; the WebView hands these headers to the page as the
            // preflight response.
            return new WebResourceResponse("text/plain", "UTF-8", 200, "OK", map, null);
        }
    }

}
