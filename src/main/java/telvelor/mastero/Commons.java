/*
 * Shared static helpers: preference keys and server base URLs, logging switches, a font cache,
 * network and service checks, view offset math, and the routing that turns a chosen challenge into
 * the screen that plays it. Routing keys on the challenge type and design type strings.
 * initializeTitleScreen sends supported game pairs to a title screen, other games to a web game
 * screen, and learning aids to initializeLearningAid. That method uses a per-module learning-aid
 * type cached in preferences, or fetches it once OAuthManager hands a Retrofit instance to its
 * listener. initializeChallenge starts the concrete game screen directly, then records the last
 * played challenge in the settings preferences.
 */
package telvelor.mastero;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import telvelor.mastero.R;
import telvelor.mastero.challenges.ChallengeBuildingBlocksActivity;
import telvelor.mastero.challenges.ChallengeCrazyCarsActivity;
import telvelor.mastero.challenges.ChallengeLearnoCasinoActivity;
import telvelor.mastero.challenges.ChallengePopcornMatchTrashTriviaActivity;
import telvelor.mastero.challenges.ChallengeRevealThePictureActivity;
import telvelor.mastero.challenges.ChallengeSpaceRocksBalloonPopActivity;
import telvelor.mastero.challenges.ChallengeStarArcadiaActivity;
import telvelor.mastero.challenges.ChallengeTikiMonkeysActivity;
import telvelor.mastero.challenges.ChallengeTitleScreenActivity;
import telvelor.mastero.challenges.LearningAidV2Activity;
import telvelor.mastero.challenges.LearningAidV3Activity;
import telvelor.mastero.helpers.ToastHelper;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.LaStatus;
import telvelor.mastero.models.modules.Level;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.modules.Modules;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.webgames.WebChallengeAllGamesActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Commons {
    public static final String EMAIL                   = "email";
    /**
     * Unlike the keys around it, NAME is not final, so any caller can reassign it and every later
     * reader sees the new value.
     */
    public static String       NAME                    = "name";
    public static final String ACCESS_TOKEN            = "access_token";
    public static final String CHALLENGE5              = "challangesv5";
    public static final String LEVELS5                 = "levelsv5";
    public static final String MODULES4                = "modules4";
    public static final String QUERIES_PREFS           = "queries_prefs";
    public static final String ID                      = "id";
    public static final String MODULE_ID               = "module_id";
    public static final String LEVEL_ID                = "level_id";
    public static final String DESIGN_TYPE             = "designtype";

    public static final String LA3_POSITION_STACK      = "la3positionstack";
    public static final String LA3_COMPLETED_STACK     = "la3completedstack";

    public static final String CHALLENGE_TYPE          = "challenge_Type";

    public static final String APP_SESSION             = "application_session";
    public static final String APP_SETTINGS            = "application_settings";
    public static final String USER_TOKEN_PRODUCTION   = "user_token_production";
    public static final String USER_TOKEN_ANALYTICS    = "user_token_analytics";
    public static final String ACTION                  = "action";
    public static final String USER_DETAIL             = "user_detail";
    public static final String USER_JOURNEY_STORE      = "user_journey_store";
    public static final String START_GAME              = "start_game";
    public static final String DOCUMENT_PREFS          = "document_prefs";
    public static final String DOCUMENT_DOWNLOAD_PREFS = "document_download_prefs";
    public static final String FILE_ACCESS_PREFS       = "access_prefs";
    public static final String APP_THEME               = "application_theme";
    public static final String LA_STATUS               = "lastatus";

    public static final String S3_TRANSFER_ACC         = "https://learning-aid.s3-accelerate.amazonaws.com_card/";

    /**
     * Log tag for the messages this class writes itself, including the save-response log and the
     * title-screen and leaderboard launches.
     */
    private static final String              TAG             = Commons.class.getSimpleName();
    /**
     * log_i, log_d and log_e write only while loggerOn is true. errorLoggerOn separately gates
     * both error_log overloads, so the two kinds of logging can be switched off independently.
     */
    private static final boolean             loggerOn        = true;
    private static final boolean             errorLoggerOn   = true;
    /**
     * Assigned once in the static initializer below. It is not final, so other code may overwrite
     * it afterwards.
     */
    public static        String              SERVER_STATIC_URL;
    public static final  String              DEFAULT         = "default";

    /**
     * Mutable flag shared through the class, while the disk-cache and compression flags next to it
     * are compile-time constants.
     */
    public static        boolean             USE_LOCAL_CACHE = true;
    public static final  boolean             USE_DISK_CACHE  = true;
    public static final  boolean             USE_COMPRESSION = false;
    public static final  long                PROGRESSDIALOGTIMER   = 800;


    /**
     * Mutable, process-wide value shared by every caller of this class; nothing here synchronizes
     * access to it.
     */
    public static        String              token           = "";
    public static final String DEFAULT_RTP_IMAGE = "https://s3.ap-south-1.amazonaws.com/example-games/reveal-the-picture/MO_28b2a4cd.png";

    public static final  int                 DEFAULT_WIDTH   = 360;
    public static final  int                 DEFAULT_HEIGHT   = 640;

    public static final String NETWORK_TEST_IMAGE = "http://apiv3.learnhub.example/images/file_example_PNG_1MB.png";
    public static final String FRESHCHAT_APP_ID   = "YOUR_FRESHCHAT_APP_ID";
    public static final String FRESHCHAT_APP_KEY  = "YOUR_FRESHCHAT_APP_KEY";
    public static final String ANALYTICS_HOST     = "https://analytics.learnhub.example/v1/";
    /**
     * Read once by the static initializer when SERVER_STATIC_URL is built. Assigning SERVER_MODULE
     * later does not change SERVER_STATIC_URL.
     */
    public static String       SERVER_MODULE      = "";
    public static final String APP_NAME = "/mastero/";
    public static final String API_HEADER = "api";
    public static final String APP_VERSION_NUMBER = "app_version_number";
    /**
     * Cache of loaded fonts keyed by the asset filename passed to getTypeface. It is static, so
     * every screen shares it, and getTypeface locks on it while checking and filling it.
     */
    public static final Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();
    public static final String FEEDBACK_STORE = "feedback_store";
    public static final String REFERRAL_STORE = "referral_store";
    public static final String EXPIRE_STORE = "expire_store";
    public static final String USER_STORE = "user_store";
    public static final String TOKEN_STORE = "token_store";
    public static final String ANALYTICS_TOKEN_STORE = "analytics_token_store";
    public static final String PACKAGE_NAME = "telvelor.mastero";
    public static final int ANIMATION_DURATION_SEARCH = 300;
    public static final int ANIMATION_DURATION_SEARCH2 = 150;
    public static final int ANIMATION_DURATION_SEARCH_GONE = 150;
    public static final String GAME_TYPE = "game_type";
    public static final String MODULE_NAME = "module_name";
    public static final String CHALLENGE_ID = "challenge_id";
    public static final int SOUNDS_RIGHT = 12;
    public static final String SECURE_SERVICE = "https://apiv3.learnhub.example/api/mastero/";
    public static final String SECURE_HOST = "https://apiv3.learnhub.example/";
    public static final String API3_IMAGE_HOST = SECURE_HOST;
    public static final String AUTHENTICATION_SERVICE = "Auth.svc/";
    public static final String SERVICE_NAME = "Moddetail.svc/";
    public static final String WOF_IMAGE = "modulethumb";
    public static final String GAME_DESIGN = "game_design";
    public static final String MODULEID = "module_Id";
    public static final String NEW_LEADERBOARD_TITLE = "Your Performance";
    public static final int NEW_LEADERBOARD = 13;
    public static final String SERVER_API = "";
    public static final String SERVER_HOST = "https://apiv2.learnhub.example:443/";
    public static final String IMAGES_HOST_URL = "https://apiv2.learnhub.example/";
    /**
     * Both access URLs are fixed at compile time as SERVER_HOST followed by the service path, so
     * they always end with the service name's trailing slash.
     */
    public static final String API_ACCESS = SERVER_HOST + SERVICE_NAME;
    public static final String AUTHENTICATION_ACCESS = SERVER_HOST + AUTHENTICATION_SERVICE;
    public static final String NOTIFICATION_PREF = "notification_pref";
    public static final String NOTIFICATION_CHANNEL_ONE = "ONE";
    public static final String SOUND_PREFS = "sound_prefs";
    /**
     * Asset-relative path, the form getTypeface expects, because it opens the filename through the
     * context's asset manager.
     */
    public static final String Icons = "fonts/mastero_icons.ttf";

    static {
        // Runs once when the class is first used, after the constants above are set, so it sees
        // SERVER_MODULE's initial value.
        SERVER_STATIC_URL = SERVER_HOST + SERVER_MODULE;

    }

    // The setting "mastero.server" (a system property such as http://127.0.0.1:8080/) points the
    // back-end base URLs at another server; unset, each URL stays as written.
    public static String serverUrl(String url) {
        String server = System.getProperty("mastero.server");
        return server == null ? url : url.replaceFirst("^https://[^/]+/", server);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // There is no active network when getActiveNetworkInfo returns null, so that case reports
        // false instead of failing.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static Typeface getTypeface(Context context, String filename) {
        // Checking and filling the cache under one lock means concurrent first requests for the
        // same file load it once, and later callers get the cached instance.
        synchronized (typefaces) {
            if (!typefaces.containsKey(filename)) {
                try {
                    // Typeface.createFromFile needs a real file path, so the asset stream is first
                    // copied into a temporary file.
                    InputStream input = context.getAssets().open(filename);
                    File file = createFileFromInputStream(input, filename);
                    // A failed copy returns the default font without caching anything, so the next
                    // call for the same filename tries the load again.
                    if(file==null){return Typeface.DEFAULT;}
                    Typeface t = Typeface.createFromFile(file);
                    typefaces.put(filename, t);
                } catch (Exception e) {
                    // Any failure to open the asset or build the font also falls back to
                    // Typeface.DEFAULT uncached, so a missing font file never throws to the
                    // caller.
                    return Typeface.DEFAULT;
                }
            }
            return typefaces.get(filename);
        }
    }

    private static File createFileFromInputStream(InputStream inputStream, String filename) {

        try {
            // createTempFile picks a unique name starting with "font" with the default suffix, so
            // repeated loads of different fonts never overwrite each other.
            File f = File.createTempFile("font", null);
            OutputStream outputStream = new FileOutputStream(f);
            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // length bytes actually read, not the whole 1024-byte buffer.
            while((length=inputStream.read(buffer))>0){
                outputStream.write(buffer,0,length);
            }
            outputStream.close();
            inputStream.close();

            return f;
        }
        catch (Exception e) {
            //logging exception
            Commons.error_log(Commons.class.getSimpleName(), "createFileFromInputStream", e);
        }

        // Reached only after an exception was logged; getTypeface treats this null as a signal to
        // use the default font.
        return null;
    }

    public static boolean isMyServiceRunning(Context context,Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and names are compared as fully
        // qualified class names. A match anywhere returns true at once, and an empty list gives
        // false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void log_i(String tag, boolean item) {
        if (loggerOn) {
            // String concatenation turns the boolean into the text "true" or "false".
            Log.i(tag, "" + item);
        }
    }

    public static void log_i(String tag, String item) {
        if (loggerOn) {
            Log.i(tag, item);
        }
    }


    public static void log_d(String tag, String item) {
        if (loggerOn) {
            Log.d(tag, item);
        }
    }

    public static void log_e(String tag, String item) {
        if (loggerOn) {
            Log.e(tag, item);
        }
    }

    /**
     * Writes at verbose level, appending the exception class name and its full stack trace. A null
     * exception logs only the message followed by a space.
     */
    public static void error_log(String tag, String error, Exception e) {
        if (errorLoggerOn) {
            if (e != null) {
                Log.v(tag, error + " " + e.getClass().toString() + Log.getStackTraceString(e));
            } else {
                Log.v(tag, error + " " );
            }
        }
    }

    /**
     * Separate overload for Error, which is not an Exception, so failures such as OutOfMemoryError
     * can be logged the same way.
     */
    public static void error_log(String tag, String error, Error e) {
        if (errorLoggerOn) {
            if (e != null) {
                Log.v(tag, error + " " + e.getClass().toString() + Log.getStackTraceString(e));
            } else {
                Log.v(tag, error + " " );
            }
        }
    }

    /**
     * Sums getLeft of the view and each ancestor, stopping at a view whose parent is null or is
     * the root view, so the root's own offset is not added. For a view at left 10 inside a parent
     * at left 20 whose parent is the root, the result is 10 + 20 = 30. A null view gives 0.
     */
    public static int getRelativeLeft(View myView) {
        if(myView==null)
            return 0;
        if (myView.getParent() == null || myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Same walk as getRelativeLeft using getTop, but with no null guard: myView must be non-null
     * or the first call throws.
     */
    public static int getRelativeTop(View myView) {
        if (myView.getParent() == null || myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Sends nothing directly. It builds a listener and hands it to OAuthManager, so the body is
     * assembled and posted only inside onSuccess, once a Retrofit instance is supplied. The post
     * is queued asynchronously, and nothing is reported back to the caller.
     */
    public static void postTimeSpentOnChallengeWithReason(final Context mContext,final String MODULE_ID, final String LEVEL_ID ,final String CHALLENGE_ID,final String TIMESPENT,
                                                          final String COMPLETE_STATUS,final String LOOSE_REASON)
    {
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit t) {
                Request request = t.create(Request.class);

                SharedPreferences sharedPreferences = mContext.getSharedPreferences(Commons.APP_SETTINGS, Context.MODE_PRIVATE);
                // Reads the same key that the EMAIL constant holds. If no email is stored, an
                // empty string is sent.
                String Email = sharedPreferences.getString("email","");
                JsonObject jsonObject = new JsonObject();
                // These property names, with their exact capitalisation and spelling, form the
                // JSON body that is sent, so renaming any of them changes what the server
                // receives.
                jsonObject.addProperty("Email",Email);
                jsonObject.addProperty("module_id",MODULE_ID);
                jsonObject.addProperty("level_id",LEVEL_ID);
                jsonObject.addProperty("Chalenge_id",CHALLENGE_ID);
                jsonObject.addProperty("time_spent",TIMESPENT);
                jsonObject.addProperty("Complete_status",COMPLETE_STATUS);
                jsonObject.addProperty("Loose_reason",LOOSE_REASON);

                request.postChallengeTimeSpentWithReason(jsonObject)
                        .enqueue(new Callback<SaveDataResponse>() {
                            @Override
                            public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                                // body() is null for non-success HTTP responses, so only a parsed
                                // response is logged; failures and token errors are silently
                                // dropped.
                                SaveDataResponse saveDataResponse = response.body();
                                if(saveDataResponse!=null)
                                {
                                    Log.d(TAG,saveDataResponse.toString());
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
        OAuthManager oAuthManager = new OAuthManager(mContext,onTokenReceivedListener);
        oAuthManager.makeSecureRequest();
    }

    /**
     * Walks the cached module tree for each ID match and opens the title screen for the challenge
     * found. The tree is read from the settings key "main_module_data". If that key is absent,
     * Gson returns null for the null string and the getModules call throws, so the data must be
     * stored first.
     */
    public static void initializeNextChallenge(Context context,String packageName,String MODULE_ID,String LEVEL_ID,String NEXT_CHALLENGE_ID)
    {

        Gson mGson = new Gson();
        Modules modules;
        String JSON = null;
        Log.d("NextChallengeIni", "Next challenge method call");

        SharedPreferences sharedPreferences = context.getSharedPreferences(Commons.APP_SETTINGS, Context.MODE_PRIVATE);
        JSON = sharedPreferences.getString("main_module_data", null);

        modules = mGson.fromJson(JSON, Modules.class);

        List<Module> moduleList = modules.getModules();

        for (Module module : moduleList) {

            // IDs are compared as text ignoring case, so a numeric module ID 42 matches the string
            // "42".
            if(String.valueOf(module.getModuleId()).equalsIgnoreCase(MODULE_ID)) {

                List<Level> levelList = module.getLevels();

                for (Level levels : levelList) {

                    if(String.valueOf(levels.getId()).equalsIgnoreCase(LEVEL_ID)) {

                        List<Challenge> challengeList = levels.getChallenges();

                        for (Challenge challenge : challengeList) {

                            if(String.valueOf(challenge.getId()).equalsIgnoreCase(NEXT_CHALLENGE_ID))
                            {
                                // LEVEL_ID must parse as an int or this throws
                                // NumberFormatException. The loops never break, so each matching
                                // challenge launches its own screen.
                                initializeTitleScreen(context,module,Integer.parseInt(LEVEL_ID),challenge);

                            }

                        }
                    }

                }
            }

        }

    }

    /**
     * Dispatches on the trimmed challenge type, ignoring case; the per-type launchers then choose
     * the activity from the design type. The type must be non-null. An unrecognised type launches
     * nothing, but the challenge is still recorded as last played below.
     */
    public static void initializeChallenge(Context context, String packageName, Module module,
                                           int levelID,Challenge challenge) {
        if (challenge.getChallengeType().trim().equalsIgnoreCase("LA"))
        {
            initializeLearningAid(context, module, levelID, challenge.getId(), challenge);

        }
        else if (challenge.getChallengeType().trim().equalsIgnoreCase("MCQ")) {
            initializeMCQ(context, module, levelID, challenge);
        }
        else if (challenge.getChallengeType().trim().equalsIgnoreCase("MRR")) {
            initializeMTRR(context, module, levelID, challenge);
        }
        else if (challenge.getChallengeType().trim().equalsIgnoreCase("TF")) {
            initializeTF(context, module, levelID, challenge);
        }
        else if (challenge.getChallengeType().trim().equalsIgnoreCase("SCQ")) {
            initializeSCQ(context, module, levelID, challenge);
        }
        else if(challenge.getChallengeType().trim().equalsIgnoreCase("MTRRV2")){
            initializeMTRRV2(context, module, levelID, challenge);
        }
        // Runs on every path, including unknown types, so the last-played entry can point at a
        // challenge that never opened.
        storeLastPlayedChallenge(context,module,levelID,challenge);
    }

    public static void initializeTitleScreen(Context context, Module module, int levelID, Challenge challenge)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Commons.APP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tabbar", "challengeList");
        // commit writes synchronously, so "tabbar" is stored before the next screen starts and can
        // read it.
        editor.commit();
        // A null type skips this branch and is handled as a learning aid, as is any type equal to
        // "LA" ignoring case.
        if (challenge.getChallengeType() != null && !challenge.getChallengeType().equalsIgnoreCase("LA")) {
            if(checkGameAvailability(challenge))
            {
                Intent intent = new Intent(context, ChallengeTitleScreenActivity.class);
                intent.putExtra("challenge",challenge);
                intent.putExtra("mModule",module);
                intent.putExtra("levelID",levelID);
                intent.putExtra("challengeID",challenge.getId());
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Log.i(TAG, "Game is available in this build");
            }
            else {
                // Type and design pairs without a native screen go to the web game activity, which
                // also receives the challenge ID under "challengeCode".
                Intent intent = new Intent(context, WebChallengeAllGamesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("challenge", challenge);
                intent.putExtra("challengeCode", challenge.getId());
                intent.putExtra("mModule", module);
                intent.putExtra("levelID", levelID);
                intent.putExtra("challengeID", challenge.getId());
                context.startActivity(intent);

            }


        } else {
            initializeLearningAid(context, module, levelID, challenge.getId(), challenge);
            // Only the learning-aid branch records the last played challenge here. For games, that
            // happens in initializeChallenge.
            storeLastPlayedChallenge(context,module,levelID,challenge);
        }
    }

    public static void initializeLeaderBoard(Context context){
        // Starts the web game activity with no challenge extras, so that screen must cope with
        // their absence.
        Intent intent = new Intent(context,WebChallengeAllGamesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.i(TAG,"Leaderboard data");
    }

    public static boolean checkGameAvailability(Challenge challenge)
    {
        // Returns true only for these pairs: MRR with design 0 or 1, MCQ with 0, 1 or 2, TF with
        // 0, 1 or 2, SCQ with 0 or 1, and MTRRV2 with 0. Any other pair, or a null type or design,
        // gives false. Matching ignores case but, unlike initializeChallenge, does not trim.
        if (challenge.getChallengeType() != null && challenge.getDesigntype() != null) {
            if (challenge.getChallengeType().equalsIgnoreCase("MRR") && challenge.getDesigntype().equalsIgnoreCase("0")) {
                return true;

            } else if (challenge.getChallengeType().equalsIgnoreCase("MRR") && challenge.getDesigntype().equalsIgnoreCase("1")) {
                return true;
            } else if (challenge.getChallengeType().equalsIgnoreCase("MCQ") && challenge.getDesigntype().equalsIgnoreCase("0")) {
                return true;

            } else if (challenge.getChallengeType().equalsIgnoreCase("MCQ") && challenge.getDesigntype().equalsIgnoreCase("1")) {
                return true;
            } else if (challenge.getChallengeType().equalsIgnoreCase("MCQ") && challenge.getDesigntype().equalsIgnoreCase("2")) {
                //Reveal the picture
                return true;
            } else if (challenge.getChallengeType().equalsIgnoreCase("TF") && challenge.getDesigntype().equalsIgnoreCase("0")) {
                //Building blocks
                return true;

            } else if (challenge.getChallengeType().equalsIgnoreCase("TF") && challenge.getDesigntype().equalsIgnoreCase("1")) {
                //Crazy cars
                return true;
            } else if (challenge.getChallengeType().equalsIgnoreCase("TF") && challenge.getDesigntype().equalsIgnoreCase("2")) {
                return true;

            } else if (challenge.getChallengeType().equalsIgnoreCase("SCQ") && challenge.getDesigntype().equalsIgnoreCase("0")) {
                //Tiki Monkeys
                return true;

            } else if (challenge.getChallengeType().equalsIgnoreCase("SCQ") && challenge.getDesigntype().equalsIgnoreCase("1")) {
                //Star ArcadiaActivity
                return true;
            } else if(challenge.getChallengeType().equalsIgnoreCase("MTRRV2") && challenge.getDesigntype().equalsIgnoreCase("0")){
                //Casino
                return true;
            }

        }
        return false;
    }
    public static void initializeMTRRV2(Context context, Module module,
                                        int levelID, Challenge challenge){
        // Starts the same activity whatever the design type is.
        Intent mtrrv2 = new Intent(context, ChallengeLearnoCasinoActivity.class);

        mtrrv2.putExtra("challenge", challenge);
        mtrrv2.putExtra("mModule", module);
        mtrrv2.putExtra("levelID", levelID);
        mtrrv2.putExtra("challengeID", challenge.getId());
        mtrrv2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mtrrv2);

    }

    public static void storeLastPlayedChallenge(Context context, Module module,
                                                int levelID, Challenge challenge){
        SharedPreferences sp = context.getSharedPreferences(Commons.APP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();


        final Gson mGson = new Gson();
        // The level is stored as text, so level 3 is saved as "3"; module and challenge are saved
        // as Gson JSON, which a reader must parse back with the same classes.
        final String level_ = String.valueOf(levelID);
        final String module_ = mGson.toJson(module);
        final String challenge_ = mGson.toJson(challenge);


        editor.putString("last_challenge_played", challenge_);
        editor.putString("last_level_played", level_);
        editor.putString("last_module_played", module_);
        // Set to true on every store, so once any challenge has been played the hint counts as
        // shown.
        editor.putBoolean("was_challenge_list_hint_shown", true);
        editor.commit();

        Log.d("CommonsStore", "Last challenge played stored");
    }

    public static void initializeSCQ(Context context,Module module,
                                     int levelID,Challenge challenge){


        // Design "0" and "1" each pick a screen. Any other value, including null, starts nothing
        // and returns silently.
        if (challenge.getDesigntype() != null && challenge.getDesigntype().equalsIgnoreCase("0")) {
            Intent tikiMonkey = new Intent(context, ChallengeTikiMonkeysActivity.class);
            tikiMonkey.putExtra("challenge", challenge);
            tikiMonkey.putExtra("mModule", module);
            tikiMonkey.putExtra("levelID", levelID);
            tikiMonkey.putExtra("challengeID", challenge.getId());
            tikiMonkey.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(tikiMonkey);

        } else if (challenge.getDesigntype() != null && challenge.getDesigntype().equalsIgnoreCase("1")) {
            Intent starArcadia = new Intent(context, ChallengeStarArcadiaActivity.class);
            starArcadia.putExtra("challenge", challenge);
            starArcadia.putExtra("mModule", module);
            starArcadia.putExtra("levelID", levelID);
            starArcadia.putExtra("challengeID", challenge.getId());
            starArcadia.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(starArcadia);

        }
    }

    public static void initializeTF(Context Context,Module module,
                                    int levelID,Challenge challenge){


        // There is no null check on the design type here, so a challenge with a null design type
        // throws. Values other than "0" and "1" start nothing.
        if (challenge.getDesigntype().equalsIgnoreCase("0")) {
            Intent buildingBlocks = new Intent(Context, ChallengeBuildingBlocksActivity.class);
            buildingBlocks.putExtra("challenge", challenge);
            buildingBlocks.putExtra("mModule", module);
            buildingBlocks.putExtra("levelID", levelID);
            buildingBlocks.putExtra("challengeID", challenge.getId());
            buildingBlocks.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context.startActivity(buildingBlocks);
        } else if (challenge.getDesigntype().equalsIgnoreCase("1")) {
            Intent crazyCars = new Intent(Context, ChallengeCrazyCarsActivity.class);
            crazyCars.putExtra("challenge", challenge);
            crazyCars.putExtra("mModule", module);
            crazyCars.putExtra("levelID", levelID);
            crazyCars.putExtra("challengeID", challenge.getId());
            crazyCars.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context.startActivity(crazyCars);
        }

    }

    public static void initializeMTRR(Context context, Module module,
                                      int levelID, Challenge challenge){
        // Starts the same activity whatever the design type is.
        Intent popcornMatchTaskTrivia = new Intent(context, ChallengePopcornMatchTrashTriviaActivity.class);

        popcornMatchTaskTrivia.putExtra("challenge", challenge);
        popcornMatchTaskTrivia.putExtra("mModule", module);
        popcornMatchTaskTrivia.putExtra("levelID", levelID);
        popcornMatchTaskTrivia.putExtra("challengeID", challenge.getId());
        popcornMatchTaskTrivia.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(popcornMatchTaskTrivia);
    }

    public static void initializeMCQ(Context context, Module module,
                                     int levelID, Challenge challenge) {

        // Design "2" opens one screen and "0" or "1" share the other; null or any other value
        // starts nothing.
        if (challenge.getDesigntype() != null && challenge.getDesigntype().equalsIgnoreCase("2")) {
            Intent revealThePicture = new Intent(context, ChallengeRevealThePictureActivity.class);
            revealThePicture.putExtra("challenge", challenge);
            revealThePicture.putExtra("mModule", module);
            revealThePicture.putExtra("levelID", levelID);
            revealThePicture.putExtra("challengeID", challenge.getId());
            revealThePicture.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(revealThePicture);
        } else if ((challenge.getDesigntype() != null && challenge.getDesigntype().equalsIgnoreCase("0")) || (challenge.getDesigntype() != null && challenge.getDesigntype().equalsIgnoreCase("1"))) {
            Intent spaceRockBalloonPop = new Intent(context, ChallengeSpaceRocksBalloonPopActivity.class);
            spaceRockBalloonPop.putExtra("challenge", challenge);
            // Here "challengeCode" carries the whole Challenge object, while the web game route
            // puts the challenge ID under the same key.
            spaceRockBalloonPop.putExtra("challengeCode", challenge);
            spaceRockBalloonPop.putExtra("mModule", module);
            spaceRockBalloonPop.putExtra("levelID", levelID);
            spaceRockBalloonPop.putExtra("challengeID", challenge.getId());
            spaceRockBalloonPop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(spaceRockBalloonPop);
        }
    }

    public static void initializeLearningAid(final Context mContext, final Module mModule,
                                             final int levelID, final int challengeID, final Challenge challenge) {


        // The learning-aid type is cached per module under "la_status" plus the module ID, so
        // module 42 uses the key "la_status42".
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Commons.LA_STATUS, Context.MODE_PRIVATE);
        String LA_TYPE = sharedPreferences.getString("la_status" + mModule.getModuleId(), null);

        // A cache hit launches immediately with no network call, so a cached value that
        // startLAwithType does not recognise keeps showing its error toast without being fetched
        // again.
        if (LA_TYPE != null) {
            startLAwithType(mContext, mModule, levelID, challengeID, challenge, LA_TYPE);
        } else {
            OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {

                @Override
                public void onSuccess(Retrofit t) {
                    Request request = t.create(Request.class);
                    request.getLaType(String.valueOf(mModule.getModuleId()))
                            .enqueue(new Callback<LaStatus>() {
                                @Override
                                public void onResponse(Call<LaStatus> call, Response<LaStatus> response) {

                                    LaStatus LAtype = response.body();
                                    if (LAtype != null && LAtype.getResult() != null) {
                                        // Only a non-null result is launched and then cached, so a
                                        // failed or empty reply leaves no entry and the next call
                                        // asks the server again.
                                        startLAwithType(mContext, mModule, levelID, challengeID, challenge, LAtype.getResult());
                                        SharedPreferences sp = mContext.getSharedPreferences(Commons.LA_STATUS, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("la_status" + mModule.getModuleId(), LAtype.getResult());
                                        editor.commit();
                                    } else {
                                        // A null body or result shows a generic error, and a
                                        // transport failure shows a connection message. A token
                                        // failure reaches the empty onFailure below and shows
                                        // nothing.
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onFailure(Call<LaStatus> call, Throwable t) {
                                    Toast.makeText(mContext, "Server connection issue", Toast.LENGTH_SHORT).show();
                                }
                            });
                }

                @Override
                public void onFailure() {
                }

            };
            OAuthManager oAuthManager = new OAuthManager(mContext, onTokenReceivedListener);
            oAuthManager.makeSecureRequest();
        }
    }

    public static void startLAwithType(Context mContext, Module mModule,
                                       int levelID, int challengeID, Challenge challenge, String LAName) {
        // The switch matches exactly and is case-sensitive, so "new ila" falls to the default
        // toast. Both callers pass only non-null values, which matters because switching on a null
        // string throws.
        switch (LAName) {
            case "NEW ILA":
                Log.d(TAG, "NEW ILA  Module ID " + mModule.getModuleId());
                Intent learningAidV2 = new Intent(mContext, LearningAidV2Activity.class);
                learningAidV2.putExtra("mModule", mModule);
                learningAidV2.putExtra("challenge", challenge);
                learningAidV2.putExtra("levelID", levelID);
                learningAidV2.putExtra("challengeID", challengeID);
                learningAidV2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(learningAidV2);
                break;

            case "NEW ILAV2":
                Intent learningAidV3 = new Intent(mContext, LearningAidV3Activity.class);
                learningAidV3.putExtra("mModule", mModule);
                learningAidV3.putExtra("challenge", challenge);
                learningAidV3.putExtra("levelID", levelID);
                learningAidV3.putExtra("challengeID", challengeID);
                learningAidV3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(learningAidV3);
                break;
            default:
                // Any unrecognised learning-aid type ends here, and no screen is started.
                ToastHelper.getInstance().showToast(mContext, "Unable to start, Contact admin", true);
                break;
        }
    }
}
