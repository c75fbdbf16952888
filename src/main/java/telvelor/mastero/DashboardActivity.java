/*
 * Runs the learner's home screen: a themed list of modules handed over by the launching screen, a
 * three-tab bottom bar, a resume-challenge banner, a feedback banner, and a first-run welcome
 * dialog followed by a one-time hint overlay. onCreate builds the views from two SharedPreferences
 * files, "application_theme" and "application_settings". onResume re-runs every check that depends
 * on stored or server state and starts a timer that polls for popups, data refreshes and module
 * timers every ten seconds. Each server call first gets an authenticated Retrofit instance from
 * OAuthManager or OAuthAnalyticsManager and then enqueues its request. Several replies restart the
 * screen through InitializeDashboard, and onPause stops the timer and logs the time spent here.
 */
package telvelor.mastero;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import telvelor.mastero.adapter.ModulesAdapter;
import telvelor.mastero.helpers.LeaderboardHelper;
import telvelor.mastero.helpers.LogoutHelper;
import telvelor.mastero.helpers.NotificationHelper;
import telvelor.mastero.helpers.PopupHelper;
import telvelor.mastero.helpers.StringCheckHelper;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.misc.ImageDownloader;
import telvelor.mastero.misc.LifecycleTracker;
import telvelor.mastero.models.administration.RefreshData;
import telvelor.mastero.models.feedback.FeedbackResponse;
import telvelor.mastero.models.forceupdate.AppForceUpdates;
import telvelor.mastero.models.forceupdate.AppVersion;
import telvelor.mastero.models.forceupdate.DisabledVersions;
import telvelor.mastero.models.leaderboard.CircularLeaderboard;
import telvelor.mastero.models.leaderboard.LeaderboardUserScores;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.modules.LaStatus;
import telvelor.mastero.models.popups.Popup;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.usersurvey.Survey;
import telvelor.mastero.models.usersurvey.Surveys;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Its state lives in fields shared by lifecycle callbacks, click and touch listeners, the refresh
 * timer and Retrofit callbacks. Most of that state is re-read from SharedPreferences on each
 * resume rather than trusted from the previous visible period.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * giveFeedbackContainer, resumeChallengeContainer, hintContainer and dimScreen all start
     * hidden in onCreate; their visibility is decided again on each onResume. rootRlt also hosts
     * the web view overlay built in showTrainerFeedback.
     */
    private RelativeLayout giveFeedbackContainer, resumeChallengeContainer, hintContainer,dimScreen, rootRlt;
    /**
     * Read from "last_challenge_status" with a default of a single space. That default matches
     * neither "complete" nor "incomplete", so an absent value selects no hint text and hides no
     * banner.
     */
    private String lastPlayedChallengeStatus;
    private TextView narrativeUserNameTv;
    private String firstName;
    /**
     * Kept in a field so that a later force-update reply reporting matching versions can cancel a
     * dialog shown by an earlier reply.
     */
    private AlertDialog builderUpdate;
    private String verFromServer;
    private AlertDialog.Builder alertDialogBuilder;
    private AHBottomNavigation ahBottomNavigation;
    private String userEmail;
    private String userStatus;
    /**
     * Spins one full turn about the view's centre every 700 ms, repeating without end, with a
     * linear rate.
     */
    private RotateAnimation rotateAnimation;
    private int inactiveNavbarColor;
    private Button dialogCloseBtn,dialogGetStartedBtn;
    private ListView modulesListView;
    /**
     * popupDialog is the first-run welcome dialog. leaderBoardPopup, once set, stops the
     * leaderboard promotion from showing again in this activity instance. surveyPopup ends up
     * pointing at the last survey dialog built.
     */
    private Dialog popupDialog,leaderBoardPopup,surveyPopup;
    /**
     * A new Timer is created on each onResume and cancelled in onPause, so at most one polling
     * schedule exists per visible period.
     */
    private Timer refreshTimer;
    /**
     * Ten seconds in milliseconds: 10 * 1000 = 10000.
     */
    private final long REFRESH_DATA_CHECK_INTERVAL = 10 * 1000;
    /**
     * The timer task does work while refreshTryCount <= 24, so counts 0 through 24 give 25 runs.
     * The first run is immediate, so the last one comes about 240 seconds after resume.
     */
    private final int REFRESH_MAX_CAP = 24;
    private int refreshTryCount = 0;
    /**
     * Height of the first module row. It becomes the top margin of the dim overlay, so the row
     * stays uncovered and the hint points at it.
     */
    private int moduleContainerHeight;
    /**
     * width and height are raw display pixels from onCreate. width sizes dialogs and buttons
     * throughout the class.
     */
    private int height,width,toolbarHeight, statusBarHeight;
    private Animation fadeInAnimation;
    private long startTime;
    /**
     * Boxed Booleans, each initialised to false. isNarrativePopShown and
     * wasNarrativeSequenceComplete mirror stored keys. didUserCloseNarrativePopup is set only by
     * the get-started click, and customize is set when any theme background value exists.
     */
    private Boolean isNarrativePopShown = false, wasNarrativeSequenceComplete = false, didUserCloseNarrativePopup = false, customize = false;
    /**
     * Holds "show" or "hide", read once in onCreate from "show_performance" with "hide" as the
     * default. It gates the leaderboard fetch and the tab badge.
     */
    private String showLeaderboard;
    /**
     * Starts empty. It is replaced by the "mainData" intent extra, which can leave it null when
     * the extras bundle lacks that key.
     */
    private ArrayList<Module> mModules = new ArrayList<>();
    private ModulesAdapter modulesAdapter = null;
    /**
     * Points first at "application_theme" and is then reassigned to "application_settings" in
     * onCreate. Every later read through this field uses the settings file.
     */
    private SharedPreferences mSharedPrefs;
    private final String TAG = "DashboardActivity";
    private String wasLeaderBoardOpened;
    /**
     * Set by an expired module timer or by an "Updated" server reply. It is tested at the end of
     * timerStatusCheck to restart through InitializeDashboard.
     */
    private boolean needToRefreshMaster = false;
    /**
     * Status id of the last server popup marked "show". It is sent back as "update_id" when the
     * user acknowledges that popup.
     */
    private String dashboardPopupStatusId = "";
    private Typeface motionCtrlB;
    private String appBackgroundColor,appBackgroundImage,appThemeColor,appBannerColor;
    /**
     * Becomes true inside showTrainerFeedback; the SHARE click resets it to false right after that
     * call returns.
     */
    private boolean trainerFeedbackShown = false;
    /**
     * First entry of the last successful survey reply. The survey popup buttons and
     * updateSurveyPreference read its URL, id and preference.
     */
    private Survey currentSurvey;

    /**
     * Builds the screen in a set order: layout, display size, module list, theme, settings,
     * containers, welcome dialog, status bar, bottom bar, module list adapter, push token,
     * leaderboard prefetch, then a process lifecycle observer. width must be read before
     * setUpNarrativeWelcomeDialog and setModulesInView, which size views from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the entering transition uses the fast fades instead of
        // the default animation.
        overridePendingTransition(R.anim.fade_in_fast,R.anim.fade_out_fast);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard2);

        rootRlt = findViewById(R.id.root_layout);

        // Whole-display pixels. For a width of 1080, the welcome dialog becomes 1080 by 1580 and
        // its get-started button 540 by 108.
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();

        // The module list travels as a Serializable extra named "mainData". A failed cast is
        // printed and the field keeps its empty list; a bundle without that key gives null, which
        // setModulesInView skips.
        try {
            if (getIntent().getExtras() != null) {
                mModules = (ArrayList<Module>) getIntent().getSerializableExtra("mainData");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resource lookup in the "android" package; 0 when the platform defines no such dimension.
        statusBarHeight = getStatusBarHeight();
        toolbarHeight = findViewById(R.id.toolbar_wrapper).getHeight();

        Log.i(TAG, String.valueOf(toolbarHeight));
        Log.i(TAG,String.valueOf(statusBarHeight));
        // Start timer

        startTime = System.currentTimeMillis();

        // Bold font loaded from assets; it is applied to buttons of the popups built later.
        motionCtrlB = Typeface.createFromAsset(getAssets(),"fonts/MotionControl-Bold.otf");

        //Appearance customization

        mSharedPrefs = getSharedPreferences("application_theme",MODE_PRIVATE);

        // Four theme keys, each defaulting to null. customize turns on when either background key
        // exists, even if its value is an empty string; each colour is then applied only when
        // non-empty and must be text that Color.parseColor accepts, such as "#RRGGBB".
        appBackgroundColor = mSharedPrefs.getString("client_theme_app_bg_color", null);
        appBackgroundImage = mSharedPrefs.getString("client_theme_app_bg_image", null);
        appBannerColor = mSharedPrefs.getString("client_theme_app_banner_color", null);
        appThemeColor = mSharedPrefs.getString("client_theme_app_main_color",null);
        if (appBackgroundColor != null || appBackgroundImage != null) {
            customize = true;
            if (appBackgroundColor != null && !appBackgroundColor.equalsIgnoreCase("")) {
                rootRlt.setBackgroundColor(Color.parseColor(appBackgroundColor));
            }
            // getBackgroundImage maps the image path to a file in the cache directory, downloading
            // a thumbnail first when that file is missing. Picasso then loads the local file into
            // the background ImageView.
            if (appBackgroundImage != null && !appBackgroundImage.equalsIgnoreCase("")) {
                File backgroundImage = getBackgroundImage(appBackgroundImage);
                ImageView clientBgImageView = findViewById(R.id.client_image_bg);
                Picasso.get().load(backgroundImage).into(clientBgImageView);
            }
        }

        // Initializing rotate animation

        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(700);

        // Getting shared prefs

        mSharedPrefs = getSharedPreferences("application_settings", MODE_PRIVATE);
        // From here on mSharedPrefs is the "application_settings" file, so hintOverlay,
        // setLeaderBoardNavNotification and onResume read settings keys, not theme keys. Default
        // values: a missing first name becomes "user", and a missing leaderboard flag becomes
        // "hide".
        userEmail = mSharedPrefs.getString("email",null);
        firstName = mSharedPrefs.getString("first_name", "user");
        showLeaderboard = mSharedPrefs.getString("show_performance","hide");
        isNarrativePopShown = mSharedPrefs.getBoolean("narrative_welcome_dialog_shown",false);
        wasNarrativeSequenceComplete = mSharedPrefs.getBoolean("was_narrative_sequence_complete", false); // checks if the 1st unlocked module's challenge's have played even once


        //Setting up dashboard specific contianers

        giveFeedbackContainer = findViewById(R.id.feedback_container);
        // Hidden at creation; setGiveFeedbackContainer in onResume shows it when the
        // "feedback_store" flag is true.
        giveFeedbackContainer.setVisibility(View.GONE);

        resumeChallengeContainer = findViewById(R.id.resume_challenge);
        resumeChallengeContainer.setVisibility(View.GONE);
        // The banner colour is applied only when customization is on and a non-empty banner colour
        // was stored.
        if (customize) {
            if (appBannerColor != null && !appBannerColor.equalsIgnoreCase("")) {
                resumeChallengeContainer.setBackgroundColor(Color.parseColor(appBannerColor));
            }
        }

        hintContainer = findViewById(R.id.hint_container);
        hintContainer.setVisibility(View.GONE);

        dimScreen = findViewById(R.id.dim_screen);
        dimScreen.setVisibility(View.GONE);

        // Colour for unselected tabs; the selected tab is drawn white.
        inactiveNavbarColor = ContextCompat.getColor(this,R.color.inactive_navbar_color);

        fadeInAnimation = AnimationUtils.loadAnimation(this,R.anim.fade_in_slow);

        // Setup the welcome user dialog

        setUpNarrativeWelcomeDialog();

        // Status-bar colouring needs API 21 or later. The default action-bar colour is applied
        // first and is then overridden, together with the toolbar background, by a stored theme
        // colour. The welcome dialog has already been built at this point, sized from width.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.dashboardActionBar));
            if (customize) {
                if (appThemeColor != null && !appThemeColor.equalsIgnoreCase("")) {
                    window.setStatusBarColor(Color.parseColor(appThemeColor));
                    findViewById(R.id.toolbar_wrapper).setBackgroundColor(Color.parseColor(appThemeColor));
                }
            }
        }

        ((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.dashboard2));

        // Setup Bottom navigation

        ahBottomNavigation = (AHBottomNavigation)findViewById(R.id.bottom_navigation);

        // Labels stay visible on every tab, not only the selected one.
        ahBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Create items
        AHBottomNavigationItem dashboardIcon = new AHBottomNavigationItem(getResources().getString(R.string.nav_bar_dashboard), R.drawable.ic_mastero_web_learn_icon, R.color.toolbar_icon_color);
        // Insertion order fixes tab positions: 0 is the dashboard, 1 carries the leaderboard label
        // and 2 the documents label. The switch in the tab listener and the badge index 1 rely on
        // this order.
        AHBottomNavigationItem documentsIcon = new AHBottomNavigationItem(getResources().getString(R.string.leaderboard), R.drawable.ic_mastero_web_performance_icon, R.color.toolbar_icon_color);
        AHBottomNavigationItem profileIcon = new AHBottomNavigationItem(getResources().getString(R.string.nav_bar_documents), R.drawable.ic_mastero_web_documents_icon, R.color.toolbar_icon_color);

        // Add items
        ahBottomNavigation.addItem(dashboardIcon);
        ahBottomNavigation.addItem(documentsIcon);
        ahBottomNavigation.addItem(profileIcon);

        //Setting the default color
        ahBottomNavigation.setBehaviorTranslationEnabled(false);
        // Auto-hide on scroll is disabled above, so the bar stays fixed. A non-empty theme colour
        // replaces the default background.
        ahBottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.dashboardActionBar));
        if (customize) {
            if (appThemeColor != null && !appThemeColor.equalsIgnoreCase("")) {
                ahBottomNavigation.setDefaultBackgroundColor(Color.parseColor(appThemeColor));
            }
        }
        ahBottomNavigation.setAccentColor(getResources().getColor(R.color.white));
        ahBottomNavigation.setInactiveColor(inactiveNavbarColor);
        // Marks the dashboard tab as selected; onResume does this again so the bar is correct
        // after returning from another tab.
        ahBottomNavigation.setCurrentItem(0);

        // Position 2 opens DocumentsActivity, reusing an existing instance through
        // FLAG_ACTIVITY_REORDER_TO_FRONT; position 1 hands off to Commons.initializeLeaderBoard;
        // position 0 and any other position do nothing. Returning true lets the bar accept the
        // selection. onResume later resets it to position 0.
        ahBottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {

            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                Intent i;
                switch (position) {
                    case 2:
                        i = new Intent(getApplicationContext(), DocumentsActivity.class);
                        // Brings an existing DocumentsActivity forward instead of stacking a new
                        // one on each tap.
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                        overridePendingTransition(R.anim.fade_in_fast,R.anim.fade_out_fast);
                        break;
                    case 1:
                        Commons.initializeLeaderBoard(DashboardActivity.this);
                        break;
                    case 3:
                        i = new Intent(getApplicationContext(), UserProfileActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                        overridePendingTransition(R.anim.fade_in_fast,R.anim.fade_out_fast);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Show the modules in view

        setModulesInView();

        // Check Firebase token

        checkFirebaseToken(userEmail);

        // Checks if Leaderboard is enabled

        enableLeaderboard();

        // Tracks the app's lifecycle events
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleTracker(this, userEmail));
    }

    /**
     * Runs on each return to the screen in this order: force-update check, reset of the start
     * time, re-read of the narrative flag, tab reset, start of the polling timer, dynamic-text
     * refresh, leaderboard, badge, resume banner, hint overlay, expired-module popup, feedback
     * banner, disabled-build check and trainer feedback. refreshDashboardDynamicText may finish
     * the activity, while the remaining steps still run.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Reset here so onPause measures only this visible period, not the time since creation.
        startTime = System.currentTimeMillis();

        // After this call, wasNarrativeSequenceComplete is re-read from settings, because the hint
        // overlay's touch handler may have stored it during an earlier visible period.
        getForceUpdate();

        //Get updated dialog status

        wasNarrativeSequenceComplete = mSharedPrefs.getBoolean("was_narrative_sequence_complete", false);

        // Get updated nav bar

        ahBottomNavigation.setCurrentItem(0);

        // Repeats the fade transition so a return from another screen also fades.
        overridePendingTransition(R.anim.fade_in_fast,R.anim.fade_out_fast);


        // Check for data refresh
        startRefreshDataTimer();

        // Refresh Dashboard Dynamic Text if required
        refreshDashboardDynamicText();

        // Checks if Leaderboard is enabled
        enableLeaderboard();

        // Set Leaderboard Notification
        setLeaderBoardNavNotification();

        // Set the resume challenge
        setResumeChallengeContainer();

        // Show the hint for continue section

        hintOverlay();

        // Show a dialog if a module has expired
        checkForExpiredModule();

        // When the feedback flag is set, this call also fetches surveys, which may raise the
        // survey popup.
        setGiveFeedbackContainer();

        // Check Disabled Build
        checkDisabledBuilds();
        // Runs on every resume; trainerFeedbackShown blocks the dialog only while the web view
        // overlay is being opened.
        getTrainingFeedback();

    }

    /**
     * Builds the welcome dialog on each creation and wires its buttons even when it is not shown,
     * so the views exist in both cases. It is shown only while "narrative_welcome_dialog_shown" is
     * false, and only the get-started button sets that key.
     */
    private void setUpNarrativeWelcomeDialog() {

        // Setup the popup

        popupDialog = new Dialog(DashboardActivity.this,android.R.style.Theme_Dialog);
        popupDialog.setContentView(R.layout.dashboard_dialog);
        popupDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = popupDialog.getWindow().getAttributes();
        // 0.60 dims the activity behind the dialog to 60 percent. The layout is width by width
        // plus 500 pixels, and the transparent window background lets the layout's own shape show.
        params.dimAmount = 0.60f;
        popupDialog.getWindow().setAttributes(params);
        popupDialog.getWindow().setLayout(width,width + 500);
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Shown only on the first run; the welcome text is set afterwards, but before the dialog
        // is drawn.
        if (!isNarrativePopShown)
            popupDialog.show();
        narrativeUserNameTv = popupDialog.findViewById(R.id.user_first_name);
        narrativeUserNameTv.setText(getResources().getString(R.string.welcome_mastero));
        dialogCloseBtn = popupDialog.findViewById(R.id.close_button);
        dialogGetStartedBtn = popupDialog.findViewById(R.id.getstarted_button);

        // Sizes follow the display width: with 1080 px the get-started button is 540 by 108 and
        // the close button is 72 tall.
        dialogGetStartedBtn.getLayoutParams().width = width/2;
        dialogGetStartedBtn.getLayoutParams().height = width/10;

        dialogCloseBtn.getLayoutParams().height = width/15;
        // The close button is hidden, and touching outside does not cancel, so the get-started
        // button is the way through this dialog.
        dialogCloseBtn.setVisibility(View.GONE);

        dialogGetStartedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guards against dismissing a dialog that never showed, for example when the flag
                // was already stored.
                if (popupDialog != null && popupDialog.isShowing()) {

                    popupDialog.dismiss();
                }

                // didUserCloseNarrativePopup is set before hintOverlay so the overlay's second
                // block can run. Because commit comes after hintOverlay, that call still reads the
                // stored shown flag as false and relies on the in-memory flag instead.
                SharedPreferences.Editor editor = getSharedPreferences("application_settings", MODE_PRIVATE).edit();
                editor.putBoolean("narrative_welcome_dialog_shown", true);
                didUserCloseNarrativePopup = true;
                hintOverlay();
                editor.commit();
            }
        });
    }

    /**
     * Starts by hiding the hint, the container and the dim layer and by showing the bottom bar,
     * then picks a hint text from the stored state. At most one of the two overlay blocks below
     * runs per call, because the first sets wasNarrativeSequenceComplete, which the second
     * requires to be false. Both need a measurable first module row.
     */
    private void hintOverlay() {

        TextView hintTv = findViewById(R.id.hint_text);
        hintTv.setVisibility(View.GONE);
        hintContainer.setVisibility(View.GONE);
        dimScreen.setVisibility(View.GONE);
        ahBottomNavigation.setVisibility(View.VISIBLE);

        // Re-read from settings each time, since the welcome click stores it and onResume calls
        // this method again.
        isNarrativePopShown = mSharedPrefs.getBoolean("narrative_welcome_dialog_shown",false);
        lastPlayedChallengeStatus = mSharedPrefs.getString("last_challenge_status", " ");
        // "incomplete" gives the keep-playing text and "complete" the more-games text, both only
        // before the sequence completes. Otherwise, a just-closed welcome dialog gives the
        // start-here text. When none match, the text view keeps its previous text.
        if (isNarrativePopShown && (lastPlayedChallengeStatus.equalsIgnoreCase("incomplete")) && !wasNarrativeSequenceComplete) { // For initial hint text

            hintTv.setText(getResources().getString(R.string.were_playing_skill));
        }
        else if (isNarrativePopShown && (lastPlayedChallengeStatus.equalsIgnoreCase("complete")) && !wasNarrativeSequenceComplete) {
            hintTv.setText(getResources().getString(R.string.more_games_here));
        }
        else if (didUserCloseNarrativePopup) {
            hintTv.setText(getResources().getString(R.string.start_from_here));
        }

        Log.i(TAG,"HintContainer isNarrativePopShown " + isNarrativePopShown);
        Log.i(TAG, "HintContainer lastChallengePlayedStatus " + lastPlayedChallengeStatus);
        Log.i(TAG, "HintContainer wasNarrativeSeqCompl" + wasNarrativeSequenceComplete);

        // Get the view for the 1st module container and set the hint text

        final View view = getViewByPosition(0, modulesListView);

        // lastPlayedChallengeStatus defaults to a space, so the null test always passes here. This
        // block marks the sequence complete only in memory; the stored key is written when the
        // user touches the dim layer.
        if (isNarrativePopShown && (lastPlayedChallengeStatus != null) && !wasNarrativeSequenceComplete && (view != null) && (view.getLayoutParams() != null)) {
            wasNarrativeSequenceComplete = true;
            Log.i(TAG, "height for the view is " + view.getLayoutParams().height);
            Log.i(TAG, "Total height is " + height);
            // The row's layout height becomes the dim layer's top margin. For a 400 px row, the
            // dim area starts 400 px down and the first module stays visible under the hint.
            moduleContainerHeight = view.getLayoutParams().height;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)hintContainer.findViewById(R.id.dim_screen).getLayoutParams();

            params.setMargins(0,moduleContainerHeight,0,0);

            // Any touch on the dim layer ends the hint: views hidden, bottom bar restored and
            // completion stored. Returning true consumes the touch so it does not reach the list
            // below.
            dimScreen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    hintTv.setVisibility(View.GONE);
                    hintContainer.setVisibility(View.GONE);
                    dimScreen.setVisibility(View.GONE);

                    ahBottomNavigation.setVisibility(View.VISIBLE);
                    // commit writes synchronously, so the next onResume read of this key already
                    // sees true.
                    mSharedPrefs.edit().putBoolean("was_narrative_sequence_complete", true).commit();
                    wasNarrativeSequenceComplete = true;

                    return true;
                }
            });

            hintTv.setVisibility(View.VISIBLE);
            hintTv.startAnimation(fadeInAnimation);
            hintContainer.setVisibility(View.VISIBLE);
            dimScreen.setVisibility(View.VISIBLE);

            dimScreen.startAnimation(fadeInAnimation);

            // The bottom bar is hidden while the overlay is up so the dim layer is the only touch
            // target beside the first row.
            ahBottomNavigation.setVisibility(View.GONE);
        }

        // User closed narrative screen before any status as been uploaded
        if ((didUserCloseNarrativePopup)  && !wasNarrativeSequenceComplete && (view != null) && (view.getLayoutParams() != null)) {

            // Unlike the first block, this path stores completion at once, so the hint appears
            // once even if the user never touches the dim layer.
            mSharedPrefs.edit().putBoolean("was_narrative_sequence_complete", true).commit();
            wasNarrativeSequenceComplete = true;
            Log.i(TAG, "height for the view is " + view.getLayoutParams().height);
            Log.i(TAG, "Total height is " + height);
            moduleContainerHeight = view.getLayoutParams().height;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)hintContainer.findViewById(R.id.dim_screen).getLayoutParams();

            params.setMargins(0, moduleContainerHeight, 0, 0);

            dimScreen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    hintTv.setVisibility(View.GONE);
                    hintContainer.setVisibility(View.GONE);
                    dimScreen.setVisibility(View.GONE);

                    ahBottomNavigation.setVisibility(View.VISIBLE);
                    mSharedPrefs.edit().putBoolean("was_narrative_sequence_complete", true).commit();
                    wasNarrativeSequenceComplete = true;

                    return true;
                }
            });

            hintTv.setVisibility(View.VISIBLE);
            hintTv.startAnimation(fadeInAnimation);
            hintContainer.setVisibility(View.VISIBLE);
            dimScreen.setVisibility(View.VISIBLE);

            dimScreen.startAnimation(fadeInAnimation);

            ahBottomNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the current push token with the one stored under "firebase_token". A new token, or
     * one that differs ignoring case, is stored, passed to Freshchat and posted to the server. A
     * matching token causes no network call.
     */
    private void checkFirebaseToken(String userEmail) {

        // getToken can return null before a token exists; then nothing is stored or sent until the
        // next onCreate.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            Log.d("Firebase"," Token received");
            SharedPreferences mSharedPref = getSharedPreferences("application_settings",MODE_PRIVATE);
            String saveToken = mSharedPref.getString("firebase_token",null);
            // A new token, or a stored token that differs, is saved, handed to Freshchat and
            // posted to the server.
            if (saveToken != null) {
                if (!saveToken.equalsIgnoreCase(token)) {
                    SharedPreferences.Editor editor = getSharedPreferences("application_settings",MODE_PRIVATE).edit();
                    editor.putString("firebase_token",token);
                    editor.commit();
                    Freshchat.getInstance(this).setPushRegistrationToken(token);
                    postFirebaseToken(userEmail,"Android",token, ApplicationStartup.getDeviceId(this));
                    Log.d("Firebase"," Retaining Token");}
            } else {
                SharedPreferences.Editor editor = getSharedPreferences("application_settings", MODE_PRIVATE).edit();
                editor.putString("firebase_token", token);
                editor.commit();
                Freshchat.getInstance(this).setPushRegistrationToken(token);
                Log.d("Firebase"," New Token");
                postFirebaseToken(userEmail,"Android",token, ApplicationStartup.getDeviceId(this));
            }

        }
    }

    /**
     * Binds the module list to ModulesAdapter with the display width, and opens
     * ChallengeListActivity on a click. A null module list leaves the list without an adapter or a
     * click listener.
     */
    private void setModulesInView() {

        modulesListView = findViewById(R.id.modulesListView);

        if (mModules != null) {
            modulesAdapter = new ModulesAdapter(this, R.id.modulesListView, mModules, width);
            modulesListView.setAdapter(modulesAdapter);

            modulesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Module module = new Module();
                    // An out-of-range position falls back to an empty Module, so the status check
                    // below still has an object to read.
                    if (mModules != null && !mModules.isEmpty() && position < mModules.size()) {

                        module = mModules.get(position);
                    }

                    // Opens the module only when its trimmed status is null, empty, "available" or
                    // "expire", compared ignoring case. Any other status, such as "timer", makes
                    // the click do nothing.
                    if (module.getModuleStatus() == null || module.getModuleStatus().equalsIgnoreCase("") || module.getModuleStatus().trim().equalsIgnoreCase("available") || module.getModuleStatus().trim().equalsIgnoreCase("expire") ) {

                        Intent i = new Intent(DashboardActivity.this,ChallengeListActivity.class);
                        i.putExtra("module",module);
                        startActivity(i);
                    }
                }
            });
        }

    }

    /**
     * After super finishes the activity, the home screen is brought forward and System.exit(0)
     * ends the whole process, so the next launch starts a new process.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
        System.exit(0);
    }

    /**
     * java.util.Timer runs the task on its own background thread, first at once and then every ten
     * seconds. Each run polls for popups, checks the refresh status and checks module timers,
     * until 25 runs have happened. After that, the timer keeps firing but does nothing until
     * onPause cancels it.
     */
    private void startRefreshDataTimer() {

        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                if (refreshTryCount <= REFRESH_MAX_CAP) {
                    checkForPopUpData(); // Check for pop ups
                    checkForNewData(userEmail);
                    timerStatusCheck();
                    Log.d(TAG,"Checking for data refresh");
                    refreshTryCount++;
                }
            }
        };

        // A delay of 0 makes the first check happen right on resume, not ten seconds later.
        refreshTimer.schedule(task,0,REFRESH_DATA_CHECK_INTERVAL);
    }

    /**
     * A cancelled Timer cannot be reused, which is why onResume builds a new one. Resetting the
     * count gives the next visible period a full 25 runs.
     */
    private void cancelDataRefreshCheck() {

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTryCount = 0;
        }
    }

    /**
     * The email is copied into a final local so the anonymous listener can capture it. The reply's
     * user status goes to showUserDisabledDialog. An update status of "Yes", ignoring case, stores
     * "master_data_refresh" as "YES" and restarts through InitializeDashboard. A null body, or a
     * failed call, is recorded to Crashlytics. A failed token fetch is ignored.
     */
    private void checkForNewData(String loginEmail) {

        final String userEmail = loginEmail;
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                retrofit.create(Request.class).getRefreshDataStatus(userEmail).enqueue(new Callback<RefreshData>() {
                    @Override
                    public void onResponse(Call<RefreshData> call, Response<RefreshData> response) {

                        RefreshData status = response.body();
                        if (status != null) {
                            Log.i(TAG, "update call made");

                            userStatus = status.getUserStatus();
                            showUserDisabledDialog(userStatus);

                            String updateStatus = status.getUpdatestatus();
                            if (updateStatus.equalsIgnoreCase("Yes")) {
                                // The flag is stored before the restart so the next screen can
                                // read it from settings.
                                SharedPreferences.Editor editor = getSharedPreferences("application_settings", MODE_PRIVATE).edit();
                                editor.putString("master_data_refresh", "YES");
                                editor.commit();

                                Intent i = new Intent(DashboardActivity.this, InitializeDashboard.class);
                                startActivity(i);
                                finish();
                            } else {
                                Log.i(TAG, "No need to update all data");
                            }
                        }
                        else {
                            Throwable t = new Throwable("Refresh data server call failed on DashboardActivity " + userEmail);
                            FirebaseCrashlytics.getInstance().recordException(t);
                        }
                    }

                    @Override
                    public void onFailure(Call<RefreshData> call, Throwable t) {

                        Log.i(TAG,"Something went wrong while checking updates");
                        Throwable throwable = new Throwable("Refresh data server call failed on DashboardActivity " + userEmail);
                        FirebaseCrashlytics.getInstance().recordException(throwable);
                    }
                });
            }

            @Override
            public void onFailure() {

            }
        };
        new OAuthManager(DashboardActivity.this, listener).makeSecureRequest();

    }

    /**
     * Shows the resume banner only when all three last-played values exist, the status is
     * "incomplete" and the narrative sequence is complete. Any other status hides it. When a value
     * is missing, the banner keeps its current visibility, which is hidden unless an earlier
     * resume showed it.
     */
    private void setResumeChallengeContainer() {

        SharedPreferences sharedPreferences = getSharedPreferences("application_settings",MODE_PRIVATE);

        Gson gson = new Gson();

        String moduleJson = sharedPreferences.getString("last_module_played", null);
        final String challengeJson = sharedPreferences.getString("last_challenge_played", null);
        final String levelJson = sharedPreferences.getString("last_level_played", null);

        lastPlayedChallengeStatus = sharedPreferences.getString("last_challenge_status", " ");

        Button resumeChallengeBtn = findViewById(R.id.resume_challenge_btn);


        if (moduleJson != null && (challengeJson != null) && (levelJson != null) && (lastPlayedChallengeStatus != null) && wasNarrativeSequenceComplete) {

            if (lastPlayedChallengeStatus.equalsIgnoreCase("incomplete")) {

                // Gson rebuilds the module and challenge from the JSON stored in settings. The
                // stored level string is parsed on click, so "3" resumes at level 3.
                final Module mModule = gson.fromJson(moduleJson, Module.class);
                final Challenge mChallenge = gson.fromJson(challengeJson, Challenge.class);

                TextView resumeChallengeNameTv = resumeChallengeContainer.findViewById(R.id.resume_challenge_name);
                resumeChallengeNameTv.setText(mModule.getModuleName());
                resumeChallengeContainer.setVisibility(View.VISIBLE);
                resumeChallengeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Commons.initializeTitleScreen(DashboardActivity.this, mModule, Integer.parseInt(levelJson), mChallenge);

                    }
                });
            } else {
                resumeChallengeContainer.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Reads "show_feedback_screen" from the separate "feedback_store" file. When true, the banner
     * is shown and surveys are fetched. The click listener is attached in both cases, but a hidden
     * banner receives no clicks.
     */
    private void setGiveFeedbackContainer() {
        SharedPreferences sharedPreferences = getSharedPreferences("feedback_store",MODE_PRIVATE);
        boolean toShowFeedback = sharedPreferences.getBoolean("show_feedback_screen",false);
        if (toShowFeedback) {
            giveFeedbackContainer.setVisibility(View.VISIBLE);
            checkForSurveys();
        }
        else {
            giveFeedbackContainer.setVisibility(View.GONE);
        }

        giveFeedbackContainer.setOnClickListener(view -> {
            Intent myIntent = new Intent(DashboardActivity.this, UserFeedbackActivity.class);
            startActivity(myIntent);
        });
    }

    /**
     * "YES" restarts the screen through InitializeDashboard and finishes this instance; "NO" or a
     * missing value leaves it as is. Both are compared ignoring case, and this method does not
     * change the stored value.
     */
    private void refreshDashboardDynamicText() {

        String refresh_data_status = getSharedPreferences("application_settings", MODE_PRIVATE).getString("refresh_dashboard_dynamic_text", null);

        if (refresh_data_status != null && refresh_data_status.equalsIgnoreCase("NO")) {

            Log.i(TAG,"No need to refresh DashboardActivity dyn text");
        }

        else if (refresh_data_status != null && refresh_data_status.equalsIgnoreCase("YES")) {
            Log.i(TAG, "Dynamic data refreshed");

            Intent iDataRefresh = new Intent(this,InitializeDashboard.class);
            startActivity(iDataRefresh);

            finish();
        }
    }

    /**
     * Decides the badge on tab position 1. A "hide" flag with "was_leaderboard_opened" equal to
     * "YES" clears it. A "show" flag with "NO" sets the new-item badge and offers the leaderboard
     * popup. Every other pairing clears it, and an empty string clears the badge.
     */
    private void setLeaderBoardNavNotification() {

        wasLeaderBoardOpened = mSharedPrefs.getString("was_leaderboard_opened","NO");
        if (showLeaderboard.equalsIgnoreCase("hide") && wasLeaderBoardOpened.equalsIgnoreCase("YES")) {
            ahBottomNavigation.setNotification("",1);
            Log.i(TAG,"Hide Nav MasteroNotification");
        }
        else if (showLeaderboard.equalsIgnoreCase("show") && wasLeaderBoardOpened.equalsIgnoreCase("NO")) {
            ahBottomNavigation.setNotification(getResources().getString(R.string.nav_bar_badge_new),1);

            // Offers the popup on each resume in this state. showDashboardPopup displays it only
            // while leaderBoardPopup is still null.
            showDashboardPopup("leaderboard"," "," ");

            Log.i(TAG,"Show Nav MasteroNotification");
        }
        else {
            ahBottomNavigation.setNotification("",1);
            Log.i(TAG,"Default Nav MasteroNotification");
        }
    }

    /**
     * Prefetches leaderboard data only when performance is shown; the helper singleton keeps it
     * for the leaderboard screen.
     */
    private void enableLeaderboard() {

        if (showLeaderboard != null && showLeaderboard.equalsIgnoreCase("show")) {
            getLeaderBoardData();
        }
    }

    /**
     * Acts only on status "1", compared ignoring case. It dismisses the welcome dialog, hides the
     * bottom bar and shows an alert that cannot be cancelled. Its Ok button logs the user out
     * through LogoutHelper.
     */
    private void showUserDisabledDialog(String status) {

        if (status.equalsIgnoreCase("1")) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            if (popupDialog != null && popupDialog.isShowing()) {
                popupDialog.dismiss();
            }
            ahBottomNavigation.setVisibility(View.GONE);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getResources().getString(R.string.access_has_been_disabled));
            alertDialogBuilder.setTitle(getResources().getString(R.string.disabled));
            alertDialogBuilder.create();
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    LogoutHelper.getInstance().logoutUser(DashboardActivity.this);
                }
            });

            alertDialogBuilder.show();
        }

    }

    /**
     * Makes two independent authenticated calls, one for user scores and one for the circular
     * leaderboard. Each non-null body is stored on LeaderboardHelper. Failures leave whatever the
     * helper already held.
     */
    private void getLeaderBoardData() {

        OnTokenReceivedListener scoresListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                retrofit.create(Request.class).getLeaderboardWithUsers(userEmail).enqueue(new Callback<LeaderboardUserScores>() {
                    @Override
                    public void onResponse(Call<LeaderboardUserScores> call, Response<LeaderboardUserScores> response) {

                        if (response.body() != null) {

                            LeaderboardUserScores leaderboard = response.body();
                            LeaderboardHelper.getInstance().setLeaderboardUserScores(leaderboard);
                        }

                    }

                    @Override
                    public void onFailure(Call<LeaderboardUserScores> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure() {

            }
        };
        new OAuthManager(DashboardActivity.this, scoresListener).makeSecureRequest();

        OnTokenReceivedListener circularListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                retrofit.create(Request.class).getCircularLeaderboard(userEmail).enqueue(new Callback<CircularLeaderboard>() {
                    @Override
                    public void onResponse(Call<CircularLeaderboard> call, Response<CircularLeaderboard> response) {

                        if (response.body() != null) {

                            CircularLeaderboard leaderboard = response.body();
                            LeaderboardHelper.getInstance().setCircularLeaderboard(leaderboard);
                        }

                    }

                    @Override
                    public void onFailure(Call<CircularLeaderboard> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure() {

            }
        };
        new OAuthManager(DashboardActivity.this, circularListener).makeSecureRequest();

    }

    /**
     * Returns the row view for a list position: a new blank View when there is no list, no adapter
     * or no items. Otherwise it returns the live child for a visible position, or a view newly
     * built by the adapter for a position outside the visible window.
     */
    private View getViewByPosition(int index, ListView listView) {


        if(listView == null
                || listView.getAdapter() == null
                ||listView.getCount() <= 0)
            return new View(this);
        // First item will be index 0
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // With the first visible position at 0 and 5 children on screen, the visible window is
        // positions 0 to 4.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (index < firstListItemPosition || index > lastListItemPosition )
            // Position not inside the visible window
            return listView.getAdapter().getView(index, null, listView); // Retrieve not-visible item
        else {
            // Index is inside range, retrieve visible view:
            final int childIndex = index - firstListItemPosition;
            // Children are indexed from the first visible row: with position 2 first, position 3
            // is child 1.
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Cancels polling first, so no checks run while the screen is hidden. The journey entry then
     * records the whole seconds spent here, with 12999 ms becoming 12. The pending notification is
     * attached to that entry and then cleared, so it is reported once.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // calculate time spent in current activity
        long timeSpent = System.currentTimeMillis() - startTime;

        cancelDataRefreshCheck();

        // record the time spent on the dashboard
        new UserJourneyHelper().addJourney("dashboard",0,0,0,timeSpent / 1000, NotificationHelper.getInstance().getNotification());
        NotificationHelper.getInstance().clearNotification();

    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name. The result stays 0 when the
     * identifier is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Flattens the image path into one cache file name by replacing each "/" with "_", so
     * "themes/bg.png" becomes "themes_bg.png". When that file is missing, a thumbnail of half the
     * display width on each side is written first, such as 540 by 540 for a 1080 px display.
     */
    private File getBackgroundImage (String input) {

        String fileName = input.replaceAll ("/", "_");
        File path = new File(getCacheDir(), fileName);
        if (!path.exists()) {

            int reqHeight = width/2;
            int reqWidth = width/2;
            ImageDownloader.writeThumbsToDisk(input,reqWidth,reqHeight);
            path = new File(getCacheDir(), fileName);
        }

        return path;
    }

    /**
     * Posts the push token in a JSON body with "Email", "OS" set to "ANDROID", "device_token" and
     * "Device_ID". The reply's "result" field is only logged, and failures are ignored.
     */
    private void postFirebaseToken(final String userEmail, final String platform, final String deviceToken, final String deviceId) {

        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                if (retrofit != null) {
                    Request request = retrofit.create(Request.class);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("Email",userEmail);
                    jsonObject.addProperty("OS","ANDROID");
                    jsonObject.addProperty("device_token",deviceToken);
                    jsonObject.addProperty("Device_ID",deviceId);
                    request.postFirebaseToken(jsonObject).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (response.body() != null && response.body().get("result") != null) {
                                Log.d(TAG," saved token with oauth "+response.body().get("result"));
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
        new OAuthManager(DashboardActivity.this, listener).makeSecureRequest();
    }

    /**
     * Runs on the timer thread. It checks each module whose trimmed status is "timer" or "expire"
     * and which has an end time. A past end time stores the master refresh flag, sets
     * needToRefreshMaster and posts the module's new status. After the loop, a set flag restarts
     * the screen through InitializeDashboard without waiting for those posts to return.
     */
    private void timerStatusCheck() {
        Log.d("TIMEREX","CHECKING TIMERS");
        if (mModules != null) {
            for (Module module : mModules) {
                Log.d("TIMEREX", "CHECKING TIMERS FOR MODULE : " + module.getModuleId());

                final Date currentDate = new Date();

                if (!StringCheckHelper.isStringNull(module.getModuleStatus())) {

                    if (module.getModuleStatus().trim().equalsIgnoreCase("timer") || module.getModuleStatus().trim().equalsIgnoreCase("expire")) {


                        if (!StringCheckHelper.isStringNull(module.getModuleEndtime())) {

                            try {

                                // The end time must read as month/day/four-digit year, then a
                                // 12-hour time with seconds and an AM/PM marker, parsed in the
                                // device locale. A string that fails to parse is caught below, and
                                // that module is skipped.
                                Date dateObj = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.getDefault()).parse(module.getModuleEndtime());

                                // Module end time has passed
                                if (dateObj.before(currentDate)) {

                                    SharedPreferences.Editor editor = getSharedPreferences("application_settings", MODE_PRIVATE).edit();
                                    editor.putString("master_data_refresh", "YES");
                                    editor.commit();
                                    Log.d("TIMEREX","NEED TO REFRESH BECAUSE MODULE EXPIRED "+module.getModuleId());

                                    // Set before the post, so a restart happens even when the
                                    // server never replies.
                                    needToRefreshMaster = true;

                                    OnTokenReceivedListener listener = new OnTokenReceivedListener() {
                                        @Override
                                        public void onSuccess(Retrofit retrofit) {
                                            Request request = retrofit.create(Request.class);

                                            JsonObject jsonObject = new JsonObject();
                                            jsonObject.addProperty("Email", userEmail);
                                            jsonObject.addProperty("module_id", String.valueOf(module.getModuleId()));

                                            if (!StringCheckHelper.isStringNull(module.getModuleStatus())) {
                                                if (module.getModuleStatus().trim().equalsIgnoreCase("timer")) {
                                                    // "timer" sends flag "a" and "expire" sends flag
                                                    // "e". For "expire" the module name is also stored
                                                    // in PopupHelper, so checkForExpiredModule shows its
                                                    // popup on a later resume.
                                                    jsonObject.addProperty("flag", "a");
                                                    Log.d("TIMEREX","FLAG ADDED A");
                                                } else if (module.getModuleStatus().trim().equalsIgnoreCase("expire")) {
                                                    jsonObject.addProperty("flag", "e");
                                                    Log.d("TIMEREX","FLAG ADDED E");
                                                    PopupHelper.getInstance().setModuleName(module.getModuleName());
                                                }
                                            }

                                            request.postNanoSkillTimerStatus(jsonObject).enqueue(new Callback<LaStatus>() {
                                                @Override
                                                public void onResponse(Call<LaStatus> call, Response<LaStatus> response) {

                                                    if (response.body() != null) {
                                                        LaStatus moduleStatus = response.body();

                                                        if (moduleStatus != null) {
                                                            // An "Updated" result only sets the flag again; it
                                                            // matters just for a later timerStatusCheck, since
                                                            // this one has already finished its loop.
                                                            if (moduleStatus.getResult() != null && moduleStatus.getResult().equalsIgnoreCase("Updated")) {
                                                                Log.d("TIMEREX","Status updated for" + module.getModuleId());
                                                                needToRefreshMaster = true;
                                                            }
                                                        }
                                                    }

                                                }

                                                @Override
                                                public void onFailure(Call<LaStatus> call, Throwable t) {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    };
                                    new OAuthManager(DashboardActivity.this, listener).makeSecureRequest();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                    }
                }
            }

        }

        if (needToRefreshMaster) {
            startActivity(new Intent(DashboardActivity.this, InitializeDashboard.class));
            finish();
        }
    }

    /**
     * Reads the first Android entry of the force-update reply and acts only when its trimmed
     * status is "0". If the server version differs from the installed versionName (trimmed,
     * ignoring case), it shows a dialog that cannot be cancelled. If they match, it cancels any
     * earlier dialog and posts the user's email to the force-update status endpoint.
     */
    private void getForceUpdate() {

        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                request.getAppForceUpdates(userEmail).enqueue(new Callback<AppForceUpdates>() {
                    @Override
                    public void onResponse(Call<AppForceUpdates> call, Response<AppForceUpdates> response) {
                        AppForceUpdates mForceUpdates = null;
                        if (response.isSuccessful() && response.body() != null) {
                            mForceUpdates = response.body();
                            String appVersion = "";
                            final String packageName = getPackageName();
                            try {
                                // versionName of this installed package; a NameNotFoundException
                                // is caught and printed, which skips the comparison.
                                appVersion = getPackageManager().getPackageInfo(packageName, 0).versionName;
                                if (mForceUpdates != null && mForceUpdates.getForceupdateandroid() != null && !mForceUpdates.getForceupdateandroid().isEmpty()) {
                                    verFromServer = mForceUpdates.getForceupdateandroid().get(0).getVersion();
                                    String status = mForceUpdates.getForceupdateandroid().get(0).getStatus();
                                    Log.d("ForceUpdate", "status from server: " + status + " ver from server: "+verFromServer + " app ver: "+appVersion);
                                    // For example, server "4.1" against installed "4.0" shows the
                                    // dialog, and both "4.1" sends the acknowledgement. Any status
                                    // other than "0" leaves everything unchanged.
                                    if (status.trim().equals("0")) {
                                        if (!verFromServer.trim().equalsIgnoreCase(appVersion.trim())) {
                                            Log.d("ForceUpdate","Reaching condition check");
                                            builderUpdate = new AlertDialog.Builder(DashboardActivity.this).create();
                                            TextView tv = new TextView(DashboardActivity.this);
                                            tv.setPadding(10, 30, 10, 10);
                                            tv.setTextSize(16);
                                            tv.setText(mForceUpdates.getForceupdateandroid().get(0).getMessage());
                                            tv.setGravity(Gravity.CENTER_HORIZONTAL);
                                            builderUpdate.setCancelable(false);
                                            builderUpdate.setView(tv);
                                            // The button opens the store listing through a market
                                            // URI for the app's package, and a missing handler is
                                            // only logged. Because this runs on every resume, the
                                            // dialog returns while the versions differ.
                                            builderUpdate.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse("market://details?id=" + "telvelor.mastero"));
                                                    try {
                                                        startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {
                                                        Log.d("ForceUpdate", "error" + e);
                                                    }
                                                }
                                            });
                                            builderUpdate.show();
                                        }
                                        else if(appVersion.trim().equalsIgnoreCase(verFromServer)) {

                                            if (builderUpdate != null) {
                                                builderUpdate.cancel();
                                            }

                                            // Post flag to Backend
                                            OnTokenReceivedListener statusListener = new OnTokenReceivedListener() {
                                                @Override
                                                public void onSuccess(Retrofit retrofit) {

                                                    Request request = retrofit.create(Request.class);
                                                    JsonObject object = new JsonObject();
                                                    object.addProperty( "Email" , userEmail );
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
                                            new OAuthManager(DashboardActivity.this, statusListener).makeSecureRequest();
                                        }
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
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
        new OAuthManager(DashboardActivity.this, listener).makeSecureRequest();
    }

    /**
     * Called on every timer run, so a popup whose status is still "show" can be offered again on
     * each run. Its status id is kept for the acknowledgement. The popup is shown only when both
     * title and body are present.
     */
    private void checkForPopUpData() {

        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                retrofit.create(Request.class).getPopup(userEmail).enqueue(new Callback<Popup>() {
                    @Override
                    public void onResponse(Call<Popup> call, Response<Popup> response) {

                        if (response.body() != null) {
                            Log.e("Popup","response received for pop up "+response.body().toString());
                            Popup popUp = response.body();

                            if (popUp != null) {
                                if (popUp.getStatus() != null && popUp.getStatus().trim().equalsIgnoreCase("show")) {

                                    if (popUp.getStatusID() != null) {
                                        dashboardPopupStatusId = popUp.getStatusID();
                                    }

                                    if (popUp.getTitle() != null && popUp.getBody() != null) {
                                        showDashboardPopup("server",popUp.getTitle(),popUp.getBody());
                                    }

                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<Popup> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure() {

            }
        };
        new OAuthManager(DashboardActivity.this, listener).makeSecureRequest();
    }

    /**
     * Builds one of four popups by type, compared ignoring case: "server", "leaderboard" and
     * "expire" share the master layout, while "survey" has its own. A type outside these four
     * displays nothing. Each show is skipped while the activity is finishing, since a dialog then
     * has no window to attach to.
     */
    private void showDashboardPopup(String type, String title,String body) {

        if (!type.equalsIgnoreCase("survey")) {
            final Dialog dialog = new Dialog(DashboardActivity.this,android.R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dashboard_popup_master);
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.dimAmount = 0.60f;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setLayout(width, width + 500);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            ImageView headerIv = dialog.findViewById(R.id.popup_header_iv);
            TextView titleTv = dialog.findViewById(R.id.popup_title_tv);
            TextView bodyTv = dialog.findViewById(R.id.popup_body_tv);
            ImageView closeBtn = dialog.findViewById(R.id.close_button);
            // INVISIBLE rather than GONE keeps the close button's space in the layout; only the
            // leaderboard type makes it visible.
            closeBtn.setVisibility(View.INVISIBLE);
            Button ctaBtn = dialog.findViewById(R.id.cta_btn);
            ctaBtn.setTypeface(motionCtrlB);

            if (type.equalsIgnoreCase("server")) {

                headerIv.setImageResource(R.drawable.dashboard_popup_server);
                titleTv.setText(title);
                bodyTv.setText(body);
                ctaBtn.setText(getResources().getString(R.string.dashboard_popup_cta_okay));
                // Okay dismisses the popup and then acknowledges it with the user's email and the
                // last stored status id under "update_id". The reply body is only logged.
                ctaBtn.setOnClickListener(view -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    OnTokenReceivedListener listener = new OnTokenReceivedListener() {
                        @Override
                        public void onSuccess(Retrofit retrofit) {
                            Request request = retrofit.create(Request.class);
                            JsonObject object = new JsonObject();
                            object.addProperty("Email", userEmail);
                            if (dashboardPopupStatusId != null) {
                                object.addProperty("update_id", dashboardPopupStatusId);
                            }
                            request.postPopupStatus(object).enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                                    if (response.body() != null) {
                                        Log.d("POPUP",response.body().toString());
                                    }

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
                    new OAuthManager(DashboardActivity.this, listener).makeSecureRequest();
                });
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            else if (type.equalsIgnoreCase("leaderboard")) {
                // Only the first leaderboard request in this activity instance builds a visible
                // popup; later requests create a dialog that is never shown. This one can be
                // cancelled by the close button, an outside touch or back.
                if (leaderBoardPopup == null) {
                    closeBtn.setVisibility(View.VISIBLE);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    closeBtn.setOnClickListener(view -> dialog.cancel());
                    leaderBoardPopup = dialog;
                    headerIv.setImageResource(R.drawable.dashboard_popup_server);
                    ctaBtn.setText(getResources().getString(R.string.dashboard_popup_cta_leaderboard));
                    titleTv.setText(getResources().getString(R.string.dashboard_popup_title_leaderboard));
                    bodyTv.setText(getResources().getString(R.string.dashboard_popup_body_leaderboard));
                    // The CTA stores "was_leaderboard_opened" as "YES" before opening the
                    // leaderboard. On the next resume a "show" flag then falls to the branch that
                    // clears the badge, and the popup is not offered again.
                    ctaBtn.setOnClickListener(view -> {
                        dialog.cancel();
                        SharedPreferences.Editor editor = getSharedPreferences("application_settings", MODE_PRIVATE).edit();
                        editor.putString("was_leaderboard_opened", "YES");
                        editor.commit();
                        Commons.initializeLeaderBoard(DashboardActivity.this);
                    });
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
            }

            else if (type.equalsIgnoreCase("expire")) {

                headerIv.setImageResource(R.drawable.dashboard_popup_expire);
                ctaBtn.setText(getResources().getString(R.string.dashboard_popup_cta_okay));
                titleTv.setText(title);
                bodyTv.setText(body);
                // Clearing the module name in PopupHelper stops checkForExpiredModule from raising
                // the same popup on the next resume.
                ctaBtn.setOnClickListener(view -> {
                    dialog.cancel();
                    PopupHelper.getInstance().setModuleName(null);
                });
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }

        else if (type.equalsIgnoreCase("survey")) {

            final Dialog dialog = new Dialog(DashboardActivity.this,android.R.style.Theme_Dialog);
            surveyPopup = new Dialog(DashboardActivity.this);
            dialog.setContentView(R.layout.dashboard_survey_popup);
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.dimAmount = 0.60f;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setLayout(width, width + 500);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ImageView headerIv = dialog.findViewById(R.id.popup_header_iv);
            headerIv.setImageResource(R.drawable.dashboard_popup_server);
            TextView titleTv = dialog.findViewById(R.id.popup_title_tv);
            TextView bodyTv = dialog.findViewById(R.id.popup_body_tv);
            titleTv.setText("Enjoying Master-O?");
            bodyTv.setText("We would love to hear from you. Would you like to take a two minute survey?");
            Button writeBtn = dialog.findViewById(R.id.write_btn);
            writeBtn.setTypeface(motionCtrlB);
            writeBtn.setText("OKAY");
            Button laterBtn = dialog.findViewById(R.id.dismiss_btn);
            laterBtn.setTypeface(motionCtrlB);
            laterBtn.setText("LATER");
            Button neverBtn = dialog.findViewById(R.id.never_btn);
            neverBtn.setTypeface(motionCtrlB);
            neverBtn.setText("NEVER");
            // OKAY opens the survey URL in whatever app handles it and stores "write"; without a
            // URL it just closes. LATER stores "dismiss" and NEVER stores "never", each only if
            // the dialog was still showing.
            writeBtn.setOnClickListener(view -> {
                if (currentSurvey != null && currentSurvey.getUrl() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(currentSurvey.getUrl().trim()));
                    startActivity(intent);
                    updateSurveyPreference("write");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            laterBtn.setOnClickListener(view -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    updateSurveyPreference("dismiss");
                }
            });
            neverBtn.setOnClickListener(view -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    updateSurveyPreference("never");
                }
            });
            surveyPopup = dialog;

            // Shown only when the survey's preference is non-null and is neither "never" nor
            // "write", ignoring case. A "dismiss" preference keeps offering it on later resumes.
            if (!dialog.isShowing() && currentSurvey.getPreference() != null && !currentSurvey.getPreference().equalsIgnoreCase("never") && !currentSurvey.getPreference().equalsIgnoreCase("write")) {
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * PopupHelper's module name is set by timerStatusCheck for expired modules. The popup title
     * becomes that name followed by " has expired".
     */
    private void checkForExpiredModule() {

        if (PopupHelper.getInstance().getModuleName() != null) {

            showDashboardPopup("expire",PopupHelper.getInstance().getModuleName()+" has expired",getResources().getString(R.string.dasboard_popup_body_expired));
        }

    }

    /**
     * Sends the current survey's id with one of "write", "dismiss" or "never" through the
     * analytics token manager. The reply and any failure are ignored.
     */
    private void updateSurveyPreference(String preference) {

        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                JsonObject object = new JsonObject();
                object.addProperty("survey_id",currentSurvey.getSurveyId());
                object.addProperty("preference",preference);
                request.postSurveyPreference(object).enqueue(new Callback<SaveAnalyticsResponse>() {
                    @Override
                    public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {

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
        new OAuthAnalyticsManager(DashboardActivity.this, listener).makeSecureRequest();
    }

    /**
     * Only a reply whose status is "success", ignoring case, with a non-null first entry, replaces
     * currentSurvey and offers the survey popup. Any other reply leaves the previous survey in
     * place.
     */
    private void checkForSurveys () {

        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                retrofit.create(Request.class).getSurveys().enqueue(new Callback<Surveys>() {
                    @Override
                    public void onResponse(Call<Surveys> call, Response<Surveys> response) {
                        if (response.body() != null) {
                            Surveys surveys = response.body();
                            if (surveys != null && surveys.getStatus() != null && surveys.getStatus().equalsIgnoreCase("success")) {
                                if (surveys.getData() != null && !surveys.getData().isEmpty() && surveys.getData().get(0) != null) {

                                    currentSurvey = surveys.getData().get(0);
                                    showDashboardPopup("survey","","");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Surveys> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure() {

            }
        };
        new OAuthAnalyticsManager(DashboardActivity.this, listener).makeSecureRequest();
    }

    /**
     * Walks the disabled Android versions and compares each one, ignoring case, with the literal
     * "4.02". On the first match, it shows one update dialog that cannot be cancelled, then stops
     * the loop. No match, an empty list or a failed call changes nothing.
     */
    private void checkDisabledBuilds() {

        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                retrofit.create(Request.class).getDisabledBuilds(userEmail).enqueue(new Callback<DisabledVersions>() {
                    @Override
                    public void onResponse(Call<DisabledVersions> call, Response<DisabledVersions> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<AppVersion> androidDisabledVersions = response.body().getAndroidVersionList();
                            if (androidDisabledVersions != null && !androidDisabledVersions.isEmpty()) {
                                for (AppVersion v : androidDisabledVersions) {
                                    if (v.getVersion().equalsIgnoreCase("4.02")) {
                                        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(DashboardActivity.this, R.style.AlertDialogCustom);
                                        alertDialog.setTitle("New Update!");
                                        alertDialog.setMessage("Please update the application to continue.");
                                        alertDialog.setNeutralButton("UPDATE", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                // Same store link as the force-update dialog; a
                                                // device without a handler for market URIs only logs
                                                // the error.
                                                intent.setData(Uri.parse("market://details?id=" + "telvelor.mastero"));
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    Log.d("ForceUpdate", "error" + e);
                                                }
                                            }

                                        });
                                        alertDialog.setCancelable(false);
                                        alertDialog.create().show();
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
        new OAuthManager(DashboardActivity.this, listener).makeSecureRequest();
    }

    /**
     * Fetched through the analytics token manager on every resume. When the first feedback entry
     * has a URL and the web view is not being opened, a width by width dialog offers to share. A
     * response that is not successful, a failed call or a failed token fetch each record an
     * exception to Crashlytics, with a guard around the not-successful case.
     */
    private void getTrainingFeedback() {

        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                retrofit.create(Request.class).getTrainingFeedback().enqueue(new Callback<FeedbackResponse>() {
                    @Override
                    public void onResponse(Call<FeedbackResponse> call, Response<FeedbackResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            FeedbackResponse fr = response.body();
                            Log.e("trainerFeedbackShown",String.valueOf(trainerFeedbackShown));

                            if (fr.getFeedbackList() != null && !fr.getFeedbackList().isEmpty()) {

                                if (fr.getFeedbackList().get(0).getFeedbackUrl() != null && !trainerFeedbackShown) {
                                    final Dialog dialog = new Dialog(DashboardActivity.this,android.R.style.Theme_Dialog);
                                    surveyPopup = new Dialog(DashboardActivity.this);
                                    dialog.setContentView(R.layout.trainer_feedback_popup);
                                    dialog.setCanceledOnTouchOutside(false);
                                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                                    params.dimAmount = 0.60f;
                                    dialog.getWindow().setAttributes(params);
                                    dialog.getWindow().setLayout(width, width);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                    TextView titleTv = dialog.findViewById(R.id.popup_title_tv);
                                    titleTv.setText("You have completed a course, \nplease share your feedback.");
                                    Button submitBtn = dialog.findViewById(R.id.submit_btn);
                                    submitBtn.setTypeface(motionCtrlB);
                                    submitBtn.setText("SHARE");
                                    // The SHARE listener is attached only when the dialog is
                                    // actually shown.
                                    if (!isFinishing()) {
                                        dialog.show();
                                        submitBtn.setOnClickListener(view -> {
                                            // showTrainerFeedback sets trainerFeedbackShown to
                                            // true and this handler sets it back to false right
                                            // afterwards, so a later resume can offer the dialog
                                            // again.
                                            showTrainerFeedback(fr.getFeedbackList().get(0).getFeedbackUrl());
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            trainerFeedbackShown = false;
                                        });

                                    }
                                }
                            }
                            else {
                                Log.e("No Feedback Data","for " + userEmail);
                            }
                        }
                        else {
                            try {
                                FirebaseCrashlytics.getInstance().recordException(new Throwable("Analytics: Training feedback request failed for " + userEmail + " " + "Response code not 200"));
                            }
                            catch (Exception e) {
                                Log.e("Crash (not 200)","While getting feedback for " +userEmail);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FeedbackResponse> call, Throwable t) {

                        FirebaseCrashlytics.getInstance().recordException(new Throwable("Analytics: Training feedback request failed for " + userEmail));
                    }
                });
            }

            @Override
            public void onFailure() {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("Analytics: token request failed for " + userEmail + " while fetching training feedback"));
            }
        };
        new OAuthAnalyticsManager(DashboardActivity.this, listener).makeSecureRequest();

    }

    /**
     * Overlays a full-screen container on rootRlt, holding a web view for the feedback URL and a
     * close image. The image is added after the web view, so it is drawn on top, 50 px tall at the
     * top right. The close image removes the whole container and shows the bottom bar again.
     */
    private void showTrainerFeedback(String feedbackUrl) {
        trainerFeedbackShown = true;
        final  RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams((new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)));
        ImageView closeBtn = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = 50;
        params.height = 50;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtn.setLayoutParams(params);
        closeBtn.setImageResource(R.drawable.close_webview_button);
        WebView webview = new WebView(this);
        // A plain WebViewClient makes links open inside this web view, and JavaScript is turned on
        // for the feedback page.
        webview.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl(feedbackUrl);
        webview.setLayoutParams((new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)));
        layout.addView(webview);
        layout.addView(closeBtn);
        rootRlt.addView(layout);
        // INVISIBLE keeps the bottom bar's space in the layout while the overlay covers the
        // screen.
        ahBottomNavigation.setVisibility(View.INVISIBLE);
        closeBtn.setOnClickListener(view -> {
            layout.setVisibility(View.GONE);
            rootRlt.removeView(layout);
            ahBottomNavigation.setVisibility(View.VISIBLE);
        });
    }



}
