/*
 * Shows one module's challenges as pages of a ViewPager, one page per level, under a themed
 * toolbar, with a completion progress bar and a total-score banner. onCreate builds
 * level-to-challenge lists from the Module in the intent. It then merges the user's per-challenge
 * progress (DynamicLevels) into those Challenge objects, taking it from JSON cached in shared
 * preferences under the module id, or else fetching it with an OAuth-backed Retrofit call that
 * also writes that cache. The merge counts completed challenges and sums scores into fields that
 * animateProgress and startCountAnimation read. onResume may finish the screen based on a shared
 * "tabbar" preference, refetches progress when a refresh flag is set, and shows a one-time hint
 * overlay.
 */
package telvelor.mastero;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import telvelor.mastero.adapter.ChallengePagerAdapter;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.DynamicChallenge;
import telvelor.mastero.models.modules.DynamicLevel;
import telvelor.mastero.models.modules.DynamicLevels;
import telvelor.mastero.models.modules.Level;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.viewUtils.carouselview.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChallengeListActivity extends AppCompatActivity {

    private final String TAG = "ChallengeListActivity";
    private ProgressDialog progressDialog;
    /**
     * Module from the "module" intent extra; the progress merge calls setters on its Challenge
     * objects, and the pager adapter receives this same instance and lists holding the same
     * Challenge references.
     */
    private Module module;
    private String moduleId, userEmail;
    /**
     * Both are filled by setChallengeListTheme, which must run before the background, banner,
     * status bar, toolbar and bottom navigation read them.
     */
    private int mainColor, scoreBannerColor;
    private SharedPreferences sharedPreferences;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TextView titleTv, moduleTotalScoreTv, moduleScoreStaticTv;
    private Typeface motionCtrlB;
    private ChallengePagerAdapter challengePagerAdapter;
    private ProgressBar progressBar;
    private RelativeLayout challengeListBgRlt, scoreBannerRlt;
    private SharedPreferences mSharedPrefs;
    /**
     * challengesComplete counts challenges whose status is "Completed"; MODULE_SCORE and
     * MODULE_MAX_SCORE are sums of the merged score strings; MODULE_CHALLENGE_MAX_COUNT sizes the
     * progress bar (12 normally, 4 for a nano skill).
     */
    private int inactiveNavbarColor, width, height,
            challengesComplete, MODULE_SCORE, MODULE_MAX_SCORE, MODULE_CHALLENGE_MAX_COUNT;
    private AHBottomNavigation ahBottomNavigation;
    private String showLeaderboard;
    private String wasLeaderBoardOpened;
    private String themeId;
    private long startTime;
    /**
     * True when the module has fewer than two levels or its second level has no challenges; only
     * the level with id 1 is then shown.
     */
    private Boolean isNanoSkill = false;
    private ArrayList<Level> levelArrayList = new ArrayList<>();
    /**
     * Keys are the Level objects in levelArrayList; each value is a new list holding that level's
     * Challenge references, one pager page per entry.
     */
    private HashMap<Level, ArrayList<Challenge>> listHashMap = new HashMap<>();
    /**
     * Progress parsed from the JSON cached under the module id; stays null when nothing is cached,
     * which sends onCreate to the network fetch.
     */
    private DynamicLevels localDynamicLevels;
    private int pageCount;
    private RelativeLayout hintContainer, pagerContainerRlt;
    private Boolean wasHintShown = false;
    /**
     * Measured height of the pager container, used to place the hint overlay over the pager.
     */
    private int pagerHeight;
    private Animation fadeInAnimation;
    private Drawable backgroundDrawable;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_list3);
        hintContainer = (RelativeLayout) findViewById(R.id.hint_container);
        hintContainer.setVisibility(View.GONE);
        pagerContainerRlt = (RelativeLayout) findViewById(R.id.pager_container);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_slow);
        challengeListBgRlt = (RelativeLayout) findViewById(R.id.background_cl_rlt);
        scoreBannerRlt = (RelativeLayout) findViewById(R.id.score_progress_container);
        // Display width and height in pixels; the width also sets the pager height and the hint
        // offset.
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");
        moduleTotalScoreTv = (TextView) findViewById(R.id.score_text);
        moduleScoreStaticTv = (TextView) findViewById(R.id.score_text_static);
        moduleScoreStaticTv.setTypeface(motionCtrlB);
        moduleTotalScoreTv.setTypeface(motionCtrlB);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_challenge_list);
        // Same "application_settings" file that holds the tabbar key, the cached progress JSON and
        // the hint flag.
        mSharedPrefs = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        // Read once here, so a later change to "show_performance" only affects the badge logic
        // after the activity is recreated.
        showLeaderboard = mSharedPrefs.getString("show_performance", "hide");
        module = (Module) getIntent().getSerializableExtra("module");

        if (module != null) {
            titleTv = (TextView) findViewById(R.id.title);
            titleTv.setText(module.getModuleName());
        }

        //TODO Check id for beginning
        if (module != null && (module.getLevels().size() < 2 || module.getLevels().get(1).getChallenges().size() == 0)) {
            isNanoSkill = true;
        }

        // A normal module pages every level; a nano skill pages only the level whose id is 1 and
        // expects 4 challenges.
        if (!isNanoSkill) {
            MODULE_CHALLENGE_MAX_COUNT = 12;
            if (module.getLevels() != null) {
                for (Level level : module.getLevels()) {
                    levelArrayList.add(level);
                    listHashMap.put(level, addChallenges(level.getChallenges()));
                }
            }
        } else {
            MODULE_CHALLENGE_MAX_COUNT = 4;
            if (module.getLevels() != null) {
                for (Level level : module.getLevels()) {
                    if (level.getId() == 1) {
                        levelArrayList.add(level);
                        listHashMap.put(level, addChallenges(level.getChallenges()));
                    }
                }
            }
        }

        //Set progbar max
        progressBar.setMax(MODULE_CHALLENGE_MAX_COUNT * 100);

        //SETTING CHALLENGE LIST MASTER THEME
        themeId = module.getChallengelistBackgroundColor();
        // A null or empty theme id falls back to theme 1; any other value must be a decimal
        // integer for parseInt, and numbers outside 1 to 6 also get theme 1's colours.
        if (themeId == null || themeId.equalsIgnoreCase("")) {
            setChallengeListTheme(1);
        } else {
            setChallengeListTheme(Integer.parseInt(themeId));
        }

        //Inactive navbar colour
        inactiveNavbarColor = ContextCompat.getColor(this, R.color.inactive_navbar_color);

        //Setting theme
        challengeListBgRlt.setBackground(backgroundDrawable);
        scoreBannerRlt.setBackgroundColor(scoreBannerColor);

        //Constants for adapter
        sharedPreferences = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        // An email missing from preferences becomes a single space, which is then sent in the
        // progress request.
        userEmail = sharedPreferences.getString("email", " ");
        moduleId = String.valueOf(module.getModuleId());
        // One page per level entry in the map; a nano skill has at most one.
        pageCount = listHashMap.size();
        viewPager = findViewById(R.id.view_pager);
        challengePagerAdapter = new ChallengePagerAdapter(this, pageCount, levelArrayList, listHashMap, width, height, userEmail, module);
        viewPager.setAdapter(challengePagerAdapter);
        // Pager height is the screen width plus 10, giving roughly square pages; showHintContainer
        // assumes this width when centring the hint.
        viewPager.getLayoutParams().height = width + 10;

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.cirle_indicator_page);
        circlePageIndicator.setViewPager(viewPager);
        // A nano skill shows one page, so the page dots are hidden.
        if (isNanoSkill)
            circlePageIndicator.setVisibility(View.GONE);

        ahBottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading2));
        progressDialog.setCancelable(false);

        // Kept invisible until a merge has produced scores; both the cached and the network paths
        // make it visible.
        scoreBannerRlt.setVisibility(View.INVISIBLE);

        // Status bar colouring needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mainColor);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar up arrow behaves like the system back button.
                ChallengeListActivity.super.onBackPressed();
            }
        });

        toolbar.setBackgroundColor(mainColor);

        /*START OF BOTTOM NAVIGATION CODE*/
        ahBottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        // Tab items for bottom nav
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getResources().getString(R.string.nav_bar_dashboard), R.drawable.ic_mastero_web_learn_icon, R.color.toolbar_icon_color);
        // Items are indexed in the order added: 0 dashboard, 1 leaderboard, 2 documents;
        // setLeaderBoardNavNotification puts its badge on index 1.
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getResources().getString(R.string.leaderboard), R.drawable.ic_mastero_web_performance_icon, R.color.toolbar_icon_color);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getResources().getString(R.string.nav_bar_documents), R.drawable.ic_mastero_web_documents_icon, R.color.toolbar_icon_color);

        // Tab Items added
        ahBottomNavigation.addItem(item1);
        ahBottomNavigation.addItem(item2);
        ahBottomNavigation.addItem(item3);

        //Navigation TitleState for bottom nav (if you want to show title beside icons in same row / PS:- Leave title empty if not needed)
        ahBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        //Disable transition while clicking tab icons
        ahBottomNavigation.setBehaviorTranslationEnabled(false);

        //add background color for bottom nav
        ahBottomNavigation.setDefaultBackgroundColor(mainColor);

        //Accent color for active tab
        ahBottomNavigation.setAccentColor(getResources().getColor(R.color.white));

        //Inactive tab color
        ahBottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.inactive_navbar_color));

        //handle the current tab selected
        ahBottomNavigation.setCurrentItem(0);

        /*BOTTOM NAVIGATION ITEM CLICK COMES HERE*/
        ahBottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Position 0 is this screen and does nothing; index 3 is never added to the bar
                // above.
                switch (position) {
                    case 0:
                        break;

                    case 1:
                        //Setting tabbar to performance which also will be used to close activity if needed
                        SharedPreferences.Editor editor = getSharedPreferences("application_settings", MODE_PRIVATE).edit();
                        // The stored "performance" value outlives this activity; this class's own
                        // onResume finishes on the same value.
                        editor.putString("tabbar", "performance");
                        editor.commit();
                        finish();
                        break;

                    case 2:
                        // Documents opens on top of this screen, which stays on the back stack.
                        Intent intentDocuments = new Intent(getApplicationContext(), DocumentsActivity.class);
                        startActivity(intentDocuments);
                        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                        break;

                    case 3:
                        Intent intentProfile = new Intent(getApplicationContext(), UserProfileActivity.class);
                        startActivity(intentProfile);
                        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        /*BOTTOM NAV SNIPPET ENDS*/

        //Use shared prefs to set the tabbar to Dashboard
        SharedPreferences.Editor editor = getSharedPreferences("application_settings", MODE_PRIVATE).edit();
        // Resetting to "dashboard" during creation stops a stale "performance" or "logout" value
        // from closing this screen in the onResume that follows.
        editor.putString("tabbar", "dashboard");
        editor.commit();

        Gson gson = new Gson();
        // The key is the module id as a string, the same key getDynamicChallengeData writes after
        // each successful response.
        String json = mSharedPrefs.getString(String.valueOf(module.getModuleId()), null);
        if (json != null) {
            localDynamicLevels = gson.fromJson(json, DynamicLevels.class);
        }

        // Counters start at zero so the cached merge below sums from scratch.
        MODULE_SCORE = 0;
        MODULE_MAX_SCORE = 0;

        if (localDynamicLevels != null) {
            // Every cached challenge is compared with every challenge of every level in the
            // module, not only the paged ones, so a nano skill also sums scores from its hidden
            // levels.
            for (DynamicLevel dynamicLevel : localDynamicLevels.getDynamicLevels()) {
                for (DynamicChallenge dynamicChallenge : dynamicLevel.getDynamicChallenges()) {
                    if (dynamicChallenge.getStatus() != null && dynamicChallenge.getStatus().equalsIgnoreCase("Completed")) {
                        challengesComplete = challengesComplete + 1;
                        // Progress is animated once per completed challenge, each time toward the
                        // running count, e.g. three completions animate toward 100, 200 and then
                        // 300.
                        animateProgress(progressBar);
                    }
                    for (Level level : module.getLevels()) {
                        for (Challenge challenge : level.getChallenges()) {
                            // A challenge is updated only when the cached entry has id, status,
                            // max score and score; both score strings must be decimal integers,
                            // e.g. scores "40"/"50" on two matched challenges give 80 and 100.
                            if (dynamicChallenge.getId() != null && dynamicChallenge.getStatus() != null
                                    && dynamicChallenge.getMaxscore() != null && dynamicChallenge.getYourScore() != null && challenge.getId().equals(dynamicChallenge.getId())) {
                                challenge.setStatus(dynamicChallenge.getStatus());
                                challenge.setMaxscore(dynamicChallenge.getMaxscore());
                                challenge.setYourScore(dynamicChallenge.getYourScore());
                                MODULE_SCORE = MODULE_SCORE + Integer.parseInt(dynamicChallenge.getYourScore());
                                MODULE_MAX_SCORE = MODULE_MAX_SCORE + Integer.parseInt(dynamicChallenge.getMaxscore());
                            }
                            Log.i(TAG, "LOCALChallenge name " + challenge.getName() + " Score added " + challenge.getYourScore() + " max score added " + challenge.getMaxscore() + " challenge status " + challenge.getStatus());
                        }
                    }
                }
            }
            // Redraws the pages so they show the statuses and scores just copied into the
            // Challenge objects.
            if (viewPager.getAdapter() != null)
                viewPager.getAdapter().notifyDataSetChanged();
            scoreBannerRlt.setVisibility(View.VISIBLE);
            // startCountAnimation then replaces this bare score with "score/max".
            moduleTotalScoreTv.setText(String.valueOf(MODULE_SCORE));
            startCountAnimation(MODULE_SCORE);
            animateProgress(progressBar);
        } else {
            // No cached progress, so it is fetched from the server, which also fills the cache for
            // later visits.
            getDynamicChallengeData(userEmail, moduleId);
        }
    }

    /**
     * Shows a non-cancellable dialog, obtains an authorised Retrofit instance through
     * OAuthManager, fetches the module's progress, caches it as JSON, merges it into the paged
     * challenges and updates the banner and progress bar. challengesComplete is not reset here, so
     * callers that refetch reset it first.
     */
    private void getDynamicChallengeData(final String userEmail, final String moduleId) {
        progressDialog.show();
        MODULE_SCORE = 0;
        MODULE_MAX_SCORE = 0;
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(final Retrofit retrofit) {
                Request apiService = retrofit.create(Request.class);
                Call<DynamicLevels> call = apiService.getDynamicChallengeData(userEmail, moduleId);

                call.enqueue(new Callback<DynamicLevels>() {
                    @Override
                    public void onResponse(Call<DynamicLevels> call, Response<DynamicLevels> response) {
                        DynamicLevels dynamicLevels = response.body();
                        Gson gson = new Gson();
                        // A null body is serialised as well; Gson writes it as "null", which reads
                        // back as null, so the next onCreate fetches again instead of using the
                        // cache.
                        String json = gson.toJson(dynamicLevels);

                        SharedPreferences.Editor editor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                        editor.putString(String.valueOf(module.getModuleId()), json);
                        editor.commit();

                        // MODULE_SCORE is zeroed again here, while MODULE_MAX_SCORE relies on the
                        // reset at the start of the method.
                        MODULE_SCORE = 0;

                        if (dynamicLevels != null) {
                            for (DynamicLevel dynamicLevel : dynamicLevels.getDynamicLevels()) {
                                for (DynamicChallenge dynamicChallenge : dynamicLevel.getDynamicChallenges()) {
                                    // The server path reads the id without the null check the
                                    // cached path uses.
                                    if (dynamicChallenge.getStatus() != null && dynamicChallenge.getStatus().equalsIgnoreCase("Completed")) {
                                        challengesComplete = challengesComplete + 1;
                                    }
                                    // Walks levelArrayList, so for a nano skill only level 1's
                                    // challenges receive status and scores.
                                    for (Level level : levelArrayList) {
                                        for (Challenge challenge : level.getChallenges()) {
                                            if (dynamicChallenge.getId().equals(challenge.getId())) {
                                                // Status is copied whenever the ids match; scores
                                                // and the module totals change only when both score
                                                // strings are present.
                                                challenge.setStatus(dynamicChallenge.getStatus());
                                                if (dynamicChallenge.getYourScore() != null && dynamicChallenge.getMaxscore() != null) {
                                                    challenge.setYourScore(dynamicChallenge.getYourScore());
                                                    MODULE_SCORE = MODULE_SCORE + Integer.parseInt(dynamicChallenge.getYourScore());
                                                    MODULE_MAX_SCORE = MODULE_MAX_SCORE + Integer.parseInt(dynamicChallenge.getMaxscore());
                                                    challenge.setMaxscore(dynamicChallenge.getMaxscore());
                                                }
                                                Log.i(TAG, "Dynamic challenge added for : " + challenge.getId());
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.i(TAG, "Dynamic call failed");
                            // The toast appears only when the device reports a network; the
                            // failure is reported to Crashlytics either way and the activity is
                            // finished.
                            if (Commons.isNetworkAvailable(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                            //Send crash reports to firebase
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("Dynamic data call failed for: " + userEmail + " user & module id " + moduleId));
                            finish();
                        }
                        // Any exception from dismissing is printed and swallowed so the banner and
                        // progress updates below still run, even after finish() on the null-body
                        // path.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        animateProgress(progressBar);
                        if (viewPager.getAdapter() != null)
                            viewPager.getAdapter().notifyDataSetChanged();
                        moduleTotalScoreTv.setText(String.valueOf(MODULE_SCORE));
                        // Shows "score/max", animated from 0 only if this module's animation flag
                        // is still unset.
                        startCountAnimation(MODULE_SCORE);
                        scoreBannerRlt.setVisibility(View.VISIBLE);
                        animateProgress(progressBar);
                    }

                    @Override
                    public void onFailure(Call<DynamicLevels> call, Throwable t) {
                        // A transport failure shows a toast only when the network is available,
                        // reports to Crashlytics and finishes the screen.
                        Log.i(TAG, "Dynamic call failed");
                        if (Commons.isNetworkAvailable(getApplicationContext()))
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                        //Send crash reports to firebase
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("Dynamic data call failed for: " + userEmail + " user & module id " + moduleId));
                        finish();
                    }
                });
            }

            @Override
            public void onFailure() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        OAuthManager manager = new OAuthManager(this, listener);
        // The listener above is called back with the authorised Retrofit instance or a failure.
        manager.makeSecureRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TEMPD", "OnPause called");
        // Seconds since the last onResume, rounded down, e.g. 125400 ms gives 125; moduleId is
        // parsed back to an int for the journey record.
        long duration = (System.currentTimeMillis() - startTime) / 1000;
        new UserJourneyHelper().addJourney("challenge_list", Integer.parseInt(moduleId), 0, 0, duration, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // check if device is connected to internet
        if (!Commons.isNetworkAvailable(getApplicationContext()))
            networkUnavailable();
        //Check whether user came from performance page or logged out, if so close this screen
        SharedPreferences sharedPreferences = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        String lastTabSelected = sharedPreferences.getString("tabbar", null);
        // finish() does not return early, so the steps below still run on a screen that is
        // closing.
        if ("performance".equals(lastTabSelected) || "logout".equals(lastTabSelected))
            finish();

        // Start of the visible period that onPause measures.
        startTime = System.currentTimeMillis();
        showHintContainer();
        challengePagerAdapter.resetClickBool();
        // Picks up a refresh requested through shared preferences while this screen was in the
        // background.
        refreshChallengeListDynamicText();
        setLeaderBoardNavNotification();
        // Puts the highlight back on the dashboard tab after returning from a screen opened from
        // the bar.
        ahBottomNavigation.setCurrentItem(0);
    }

    /**
     * Shallow copy: the new list holds the same Challenge references as the module, so setters
     * called during a merge change what the pager shows.
     */
    private ArrayList<Challenge> addChallenges(List<Challenge> challengeList) {
        ArrayList<Challenge> finalList = new ArrayList<>();
        for (Challenge challenge : challengeList) {
            finalList.add(challenge);
        }
        return finalList;
    }

    /**
     * "YES" zeroes the counters, moves the progress bar to zero, refetches this module's progress
     * and stores "NO"; "NO", a missing key or any other value leaves everything unchanged.
     */
    private void refreshChallengeListDynamicText() {
        //Refreshing Challenge List Dynamic text
        SharedPreferences preferences = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        String refresh = preferences.getString("refresh_challenge_list_dynamic_text", null);
        if (refresh != null && refresh.equalsIgnoreCase("NO")) {
            Log.i(TAG, "No need to refresh CL");
        } else if (refresh != null && refresh.equalsIgnoreCase("YES")) {
            //Refreshing all challenge list
            challengesComplete = 0;
            MODULE_SCORE = 0;
            MODULE_MAX_SCORE = 0;
            animateProgress(progressBar);
            Log.i(TAG, "CL dynamic list refreshed");
            getDynamicChallengeData(userEmail, String.valueOf(module.getModuleId()));
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("application_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("refresh_challenge_list_dynamic_text", "NO");
            editor.commit();
        }
    }

    /**
     * Shows "New!" on the leaderboard tab only when "show_performance" is "show" and the
     * leaderboard has not been opened; e.g. "hide" with "YES", or "show" with "YES", both clear
     * the badge.
     */
    private void setLeaderBoardNavNotification() {
        wasLeaderBoardOpened = mSharedPrefs.getString("was_leaderboard_opened", "NO");
        if (showLeaderboard != null && showLeaderboard.equalsIgnoreCase("hide") && wasLeaderBoardOpened.equalsIgnoreCase("YES")) {
            ahBottomNavigation.setNotification("", 1);
            Log.i(TAG, "Hide Nav MasteroNotification");
        } else if (showLeaderboard != null && showLeaderboard.equalsIgnoreCase("show") && wasLeaderBoardOpened.equalsIgnoreCase("NO")) {
            ahBottomNavigation.setNotification("New!", 1);
            Log.i(TAG, "Show Nav MasteroNotification");
        } else {
            ahBottomNavigation.setNotification("", 1);
            Log.i(TAG, "Default Nav MasteroNotification");
        }
    }

    /**
     * Shows the no-connection message at 1.2 times the text size in a custom toast layout, then
     * finishes the activity 2000 ms later on the main thread.
     */
    private void networkUnavailable() {
        String message = getResources().getString(R.string.error_no_connection);
        SpannableStringBuilder biggerText = new SpannableStringBuilder(message);
        biggerText.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View toastView = getLayoutInflater().inflate(R.layout.custom_toast, null);
        toast.setView(toastView);
        TextView displayText = (TextView) toastView.findViewById(R.id.text);
        displayText.setText(biggerText);
        toast.show();
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Hides the overlay and shows the bottom bar on every call; while the hint flag is unset it
     * waits for the next layout pass so the pager container has a measured height before
     * positioning the hint.
     */
    private void showHintContainer() {

        hintContainer.setVisibility(View.GONE);
        ahBottomNavigation.setVisibility(View.VISIBLE);
        wasHintShown = mSharedPrefs.getBoolean("was_challenge_list_hint_shown", false);
        if (!wasHintShown) {
            pagerContainerRlt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    pagerHeight = pagerContainerRlt.getHeight();
                    // The bottom bar is hidden while the hint shows and restored when the hint is
                    // dismissed.
                    ahBottomNavigation.setVisibility(View.INVISIBLE);
                    TextView hintTextView = (TextView) findViewById(R.id.hint_text);
                    RelativeLayout dimScreen = (RelativeLayout) findViewById(R.id.dim_screen);
                    hintTextView.setText(getResources().getString(R.string.start_a_challenge));
                    // The pager is a width-tall block centred in its container, so its top is half
                    // the spare height; the hint sits a quarter-width lower, e.g. height 1400 and
                    // width 1080 give top 160 and marginTop 430.
                    int top = (pagerHeight - width) / 2;
                    int marginTop = top + (width / 4);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintContainer.findViewById(R.id.dim_screen).getLayoutParams();
                    params.setMargins(0, marginTop, 0, 0);
                    hintContainer.setVisibility(View.VISIBLE);
                    hintContainer.startAnimation(fadeInAnimation);
                    dimScreen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintContainer.setVisibility(View.GONE);
                            ahBottomNavigation.setVisibility(View.VISIBLE);
                            SharedPreferences.Editor editor = getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit();
                            // Tapping the dimmed area dismisses the hint for good by storing the
                            // flag that showHintContainer checks.
                            editor.putBoolean("was_challenge_list_hint_shown", true).
                                    commit();
                        }
                    });
                    // Removed after the first layout pass so this positioning runs once per
                    // registration.
                    pagerContainerRlt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Sets the main colour, background drawable and banner colour for theme ids 1 to 6; any other
     * id gets theme 1's resources.
     */
    private void setChallengeListTheme(int themeId) {
        switch (themeId) {
            case 1:
                mainColor = ContextCompat.getColor(this, R.color.challenge_list_main_default_1);
                backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.bg_challenge_list_default_1);
                scoreBannerColor = ContextCompat.getColor(this, R.color.challenge_list_score_banner_1);
                break;
            case 2:
                mainColor = ContextCompat.getColor(this, R.color.challenge_list_main_2);
                backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.bg_challenge_list_2);
                scoreBannerColor = ContextCompat.getColor(this, R.color.challenge_list_score_banner_2);
                break;
            case 3:
                mainColor = ContextCompat.getColor(this, R.color.challenge_list_main_3);
                backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.bg_challenge_list_3);
                scoreBannerColor = ContextCompat.getColor(this, R.color.challenge_list_score_banner_3);
                break;
            case 4:
                mainColor = ContextCompat.getColor(this, R.color.challenge_list_main_4);
                backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.bg_challenge_list_4);
                scoreBannerColor = ContextCompat.getColor(this, R.color.challenge_list_score_banner_4);
                break;
            case 5:
                mainColor = ContextCompat.getColor(this, R.color.challenge_list_main_5);
                backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.bg_challenge_list_5);
                scoreBannerColor = ContextCompat.getColor(this, R.color.challenge_list_score_banner_5);
                break;
            case 6:
                mainColor = ContextCompat.getColor(this, R.color.challenge_list_main_6);
                backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.bg_challenge_list_6);
                scoreBannerColor = ContextCompat.getColor(this, R.color.challenge_list_score_banner_6);
                break;
            default:
                mainColor = ContextCompat.getColor(this, R.color.challenge_list_main_default_1);
                backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.bg_challenge_list_default_1);
                scoreBannerColor = ContextCompat.getColor(this, R.color.challenge_list_score_banner_1);
                break;
        }

    }

    /**
     * During a module's first session the bar animates from its current value to
     * challengesComplete × 100 over one second with deceleration; afterwards it jumps there
     * directly. Only startCountAnimation clears the first-session flag, so calls made before it in
     * a merge animate and calls made after it do not.
     */
    private void animateProgress(ProgressBar progressBar) {
        if (isFirstSession()) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), challengesComplete * 100);
            animation.setDuration(1000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            progressBar.setProgress(challengesComplete * 100);
        }
    }

    /**
     * In the first session the text counts from 0 to score over one second as "value/max", reading
     * MODULE_MAX_SCORE on each frame, and the flag is then cleared; otherwise it shows
     * MODULE_SCORE and MODULE_MAX_SCORE directly.
     */
    private void startCountAnimation(int score) {
        if (isFirstSession()) {
            ValueAnimator animator = new ValueAnimator();
            animator.setObjectValues(0, score);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    moduleTotalScoreTv.setText(valueAnimator.getAnimatedValue() + "/" + MODULE_MAX_SCORE);
                }
            });
            animator.start();
            animationShown();
        } else {
            moduleTotalScoreTv.setText(MODULE_SCORE + "/" + MODULE_MAX_SCORE);
        }
    }

    private void animationShown() {
        SharedPreferences sharedPreferences = getSharedPreferences("application_session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored in the separate "application_session" file under "ANIM_CL" plus the module id,
        // e.g. "ANIM_CL42" for module 42.
        editor.putBoolean("ANIM_CL" + module.getModuleId(), false);
        editor.apply();
    }

    private Boolean isFirstSession() {
        SharedPreferences sharedPreferences = getSharedPreferences("application_session", Context.MODE_PRIVATE);
        // A missing key counts as the first session, so each module animates until animationShown
        // has stored false for it.
        return sharedPreferences.getBoolean("ANIM_CL" + module.getModuleId(), true);
    }
}
