/*
 * Runs a two-step sign-in screen that also plays a rocket launch animation before opening the
 * dashboard. The first tap sends the typed ID to the server. The reply's next-screen code then
 * turns the same text field into a password field, completes the login, or shows a disabled or
 * not-authenticated toast. A completed login saves user details in the "application_settings" and
 * "user_detail" preferences and reports the login to two servers. It then chains loginSuccess,
 * flyOffAnimation, burstOutAndSpaceIn and navigateToDashBoard through setState and delayed Handler
 * posts. Each network call first gets a Retrofit instance from an OAuth manager's
 * makeSecureRequest callback, and currentState decides what the sign-in button and back key do.
 */
package telvelor.mastero;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import telvelor.mastero.helpers.EdibleHelper;
import telvelor.mastero.managers.OAuthAnalyticsManager;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.models.authentication.AuthenticateUser;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.viewUtils.EditTextRegular;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends Activity
{

    /**
     * State codes passed to setState; only PASSWORD_PRESENT_STATE and LOGGED_IN_STATE are ever
     * stored in currentState, the other two just select an animation or navigation step.
     */
    private static final int LOGGED_IN_STATE = 301;
    private static final int FLY_OFF_STATE = 302;
    private static final int DASHBOARD_STATE = 304;
    private static final int PASSWORD_PRESENT_STATE = 305;
    private String userEmail;
    /**
     * Starts at 0 (ID step), becomes PASSWORD_PRESENT_STATE in showPasswordScreen and
     * LOGGED_IN_STATE in loginSuccess, and is reset to 0 by onBackPressed; the click handler,
     * toasts and back key branch on it.
     */
    private int currentState;
    /**
     * Display size in pixels, read once in onCreate; fixSizes and the animations scale paddings
     * and travel distances from these.
     */
    private int width;
    private int height;
    /**
     * Main-thread handler used to start each animation stage just after the previous one's
     * duration has elapsed.
     */
    private Handler mHandler;
    private LinearLayout lnrSignInContainer;
    private EditTextRegular edtRegUsername;
    private TextView txtRegSignIn;
    private TextView txtRegChat;
    private TextView txtTitle;
    private TextView loginToStartLearningTv;
    private FrameLayout frameSignIn;
    private RelativeLayout loaderRlt;
    private RelativeLayout lnrTagLineContainer;
    private RelativeLayout parentViewRlt;
    /**
     * Lowercased, trimmed ID saved by authenticateUserId; the password step sends it as "Email",
     * so the password request only makes sense after the ID step has run.
     */
    private String userName;
    private boolean passwordScreen;
    private boolean loginProceeding;
    private boolean loginAnimationDone=true;
    /**
     * Zero means the splash background has not been measured yet; flyOffAnimation and loginSuccess
     * read the view height lazily, once layout has given it a size.
     */
    private int splashBackgroundHeight=0;
    private boolean proceedEverythingDone=false;
    private Serializable newIntentData=null;
    private int requestsCount=0;
    private boolean loggin_status =false;
    /**
     * Scales the delay before the dashboard opens: 1001 * 2 = 2002 ms after the booster burst
     * starts.
     */
    private final int ANIMATION_TIME_MULTIPLIER=2;
    /**
     * All durations here are in milliseconds.
     */
    private final int ONBOARDING_ANIMATION_DURATION=1000;
    private final int DISAPPEAR_ANIMATION_TIME=1000;
    private final int FLY_OFF_ANIMATION_TIME=1000;
    private final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_screen_one);

        // Width and height must be set before fixSizes at the call below, which divides them into
        // paddings and heights.
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        mHandler = new Handler();

        parentViewRlt = findViewById(R.id.loginParent);
        edtRegUsername = findViewById(R.id.sign_in_user_name);
        txtRegChat = findViewById(R.id.txt_chat);
        frameSignIn = findViewById(R.id.sign_in_submit);
        lnrSignInContainer = findViewById(R.id.sign_in_container);
        loginToStartLearningTv = findViewById(R.id.login_to_start_learning_textview);
        lnrTagLineContainer = findViewById(R.id.tagline_container);
        txtRegSignIn = findViewById(R.id.txt_btn_sign_in);
        loaderRlt = findViewById(R.id.loader_rlt);
        // The loader stays hidden until the sign-in button is tapped; response handlers hide it
        // again.
        loaderRlt.setVisibility(View.INVISIBLE);

        // Change status bar color programatically
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        fixSizes();
        // Opens the support chat and names the chat user with this device's id; any SDK exception
        // is printed instead of crashing the login screen.
        txtRegChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {

                    FreshchatUser freshchatUser = Freshchat.getInstance(LoginActivity.this.getApplicationContext()).getUser();
                    freshchatUser.setFirstName(ApplicationStartup.getDeviceId(LoginActivity.this));
                    Freshchat.getInstance(LoginActivity.this.getApplicationContext()).setUser(freshchatUser);


                    Freshchat.showConversations(getApplicationContext());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // One button serves both steps: in the password state it sends ID plus password, otherwise
        // just the ID, and each path is skipped with a toast when there is no network.
        frameSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loaderRlt.setVisibility(View.VISIBLE);
                if (currentState == PASSWORD_PRESENT_STATE)
                {
                    if (Commons.isNetworkAvailable(getApplicationContext()))
                    {
                        authenticateUserIdWithPassword();
                    }
                    else
                        showNetworkNotAvailable();
                }
                else {
                    if (Commons.isNetworkAvailable(getApplicationContext()))
                        authenticateUserId();
                    else
                        showNetworkNotAvailable();
                }
            }
        });

        // An already-authenticated flag skips the login flow entirely; finish removes this screen
        // so back does not return to it.
        SharedPreferences mainPref = getSharedPreferences("application_settings", MODE_PRIVATE);

        if(mainPref.getBoolean("user_authenticated",false))
        {
            startActivity(new Intent(this, InitializeDashboard.class));
            finish();
        }

    }

    private void showNetworkNotAvailable() {
        // Builds the network-error toast from the shared custom_toast layout with text enlarged to
        // 1.1x; unlike the other toasts it keeps the default position.
        String errorMsg = getResources().getString(R.string.network_error);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(errorMsg);
        ssBuilder.setSpan(new RelativeSizeSpan(1.1f), 0, errorMsg.length(), 0);
        final Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.custom_toast, null);
        toast.setView(view);
        TextView text = (TextView) view.findViewById(R.id.text);

        text.setText(ssBuilder);
        toast.show();
    }

    /**
     * This method is invoked to set the sizes of the components
     * <ul>
     * <li>image height and margins</li>
     * <li>tagline sizes</li>
     * </ul>
     */
    private void fixSizes() {
        // All sizes derive from screen width; for a 1080 px wide screen the container gets 108 px
        // sides, 36 px top and 108 px bottom padding, and the tagline gets 108 px top padding.
        lnrSignInContainer.setPadding(width / 10, width / 30, width / 10, width / 10);
        lnrTagLineContainer.setPadding(0, width / 10, 0, 0);

        // The ID field and the button are each width/10 tall (108 px at 1080 wide); the button's
        // top margin is 1080/13 = 83 px through integer division.
        edtRegUsername.getLayoutParams().height = width / 10;
        frameSignIn.getLayoutParams().height = width / 10;
        ((LinearLayout.LayoutParams) frameSignIn.getLayoutParams()).setMargins(0, width / 13, 0, 20);

        // Chat label padding: 1080/120 = 9 px on top and 1080/80 = 13 px at the bottom, with
        // integer division dropping the half pixel.
        txtRegChat.setPadding(0, width / 120, 0, width / 80);

        lnrTagLineContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.rocket).setVisibility(View.VISIBLE);
        lnrSignInContainer.setVisibility(View.VISIBLE);

        // Prefills the field with the last saved email; a referral login id, applied next and
        // trimmed, overrides it when present.
        SharedPreferences userDetailStore = getSharedPreferences("user_detail", MODE_PRIVATE);
        if (!userDetailStore.getString("email", "").isEmpty()) {
            edtRegUsername.setText(userDetailStore.getString("email", ""));
        }
        SharedPreferences mainPref = getSharedPreferences("application_settings", MODE_PRIVATE);
        if (!mainPref.getString("login_id_from_referal", "").isEmpty()) {
            edtRegUsername.setText(mainPref.getString("login_id_from_referal", "").trim());
        }

        // The clickable span covers index 7 to 8 of "Master-O", the single letter "O", and draws
        // it orange at the size35 dimension without an underline; its click does nothing.
        SpannableString spanString = new SpannableString("Master-O");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.master_o_orange));
                ds.setUnderlineText(false);
                ds.setTextSize(getResources().getDimension(R.dimen.size35));
            }

            @Override
            public void onClick(View view) {

            }
        };
        spanString.setSpan(clickableSpan, 7, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs which step the screen is on; no state is restored on resume.
        if (currentState == PASSWORD_PRESENT_STATE) {
            Log.e("svc", "Password present state");
        } else {
            Log.e("svc", "Password not present state");
        }
    }

    /**
     * Animates the background and the images after login is successful
     */
    private void flyOffAnimation() {

        // Measured lazily because the view's height is 0 until layout has run.
        if(splashBackgroundHeight==0)
        {
            splashBackgroundHeight=findViewById(R.id.splash_background_image).getHeight();
        }

        // Stacks the three upper layers one, two and three background-heights above; with h = 800
        // px the second foreground starts at -2400 and, after the shared +2400 slide, lands where
        // the first one began.
        findViewById(R.id.splash_foreground_image_2).setTranslationY(-3*splashBackgroundHeight);
        findViewById(R.id.splash_foreground_image_2).setVisibility(View.VISIBLE);

        findViewById(R.id.splash_foreground_image).setTranslationY(-2*splashBackgroundHeight);
        findViewById(R.id.splash_foreground_image).setVisibility(View.VISIBLE);

        findViewById(R.id.splash_middleground_image).setTranslationY(-splashBackgroundHeight);
        findViewById(R.id.splash_middleground_image).setVisibility(View.VISIBLE);

        // Rocket, boosters and smoke rise width/4 (270 px on a 1080 px screen) over 1000 ms, and
        // the smoke also fades out.
        findViewById(R.id.boosters).animate().yBy(-width / 4).setDuration(FLY_OFF_ANIMATION_TIME).start();
        findViewById(R.id.rocket).animate().yBy(-width / 4).setDuration(FLY_OFF_ANIMATION_TIME).start();
        findViewById(R.id.smoke).animate().yBy(-width / 4).alpha(0).setDuration(FLY_OFF_ANIMATION_TIME).start();

        // Every layer slides down by the same 3 * h relative to its current offset over 4000 ms,
        // four times the rocket's travel time, giving a slow scrolling sky.
        findViewById(R.id.splash_foreground_image_2).animate().translationYBy(3*splashBackgroundHeight).setDuration(FLY_OFF_ANIMATION_TIME*4).start();
        findViewById(R.id.splash_foreground_image).animate().translationYBy(3*splashBackgroundHeight).setDuration(FLY_OFF_ANIMATION_TIME*4).start();
        findViewById(R.id.splash_middleground_image).animate().translationYBy(3*splashBackgroundHeight).setDuration(FLY_OFF_ANIMATION_TIME*4).start();
        findViewById(R.id.splash_background_image).animate().translationYBy(3*splashBackgroundHeight).setDuration(FLY_OFF_ANIMATION_TIME*4).start();

        // Hides the soft keyboard if a view holds focus; with no focused view there is no window
        // token to use, so the step is skipped.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        View v = this.getCurrentFocus();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Initiates the login animation completion task

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1 ms after the 1000 ms rise ends, so the smoke is removed only once its
                // fade is complete.
                findViewById(R.id.smoke).setVisibility(View.GONE);
                burstOutAndSpaceIn();
            }
        }, FLY_OFF_ANIMATION_TIME+1);
    }

    private void burstOutAndSpaceIn() {
        View rocket = findViewById(R.id.rocket);
        int rocketWidth = rocket.getWidth();
        float minHeight = getResources().getDimension(R.dimen.height10);
        // Scale that shrinks the rocket so its width equals the height10 dimension, e.g. 100 / 400
        // = 0.25 for a 400 px rocket; a zero width makes this float division give Infinity rather
        // than throw.
        float rocketScale = minHeight / rocketWidth;

        // Pivot at the top-right corner so the later shrink pulls the rocket toward that corner.
        findViewById(R.id.rocket).setPivotY(0);
        findViewById(R.id.rocket).setPivotX(findViewById(R.id.rocket).getWidth());

        // Side boosters pivot on their bottom-right corner, so their rotation swings around that
        // point as they fall.
        findViewById(R.id.boosters_left).setPivotY(findViewById(R.id.boosters_left).getHeight());
        findViewById(R.id.boosters_left).setPivotX(findViewById(R.id.boosters_left).getWidth());

        findViewById(R.id.boosters_right).setPivotY(findViewById(R.id.boosters_right).getHeight());
        findViewById(R.id.boosters_right).setPivotX(findViewById(R.id.boosters_right).getWidth());

        // The middle booster drops to the bottom edge in 500 ms while the side ones fall for 1000
        // ms, drifting width/5 outward and rotating 60 degrees in opposite directions.
        findViewById(R.id.boosters_middle).animate().xBy(-width / 20).y(height).setDuration(500).rotationBy(20).start();
        findViewById(R.id.boosters_right).animate().xBy(width / 5).y(height).setDuration(1000).rotationBy(60).start();
        findViewById(R.id.boosters_left).animate().xBy(-width / 5).y(height).rotationBy(-60).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only after the left booster lands are the boosters hidden and the rocket shrunk
                // and moved to the top over a further 1000 ms.
                findViewById(R.id.boosters).setVisibility(View.GONE);
                findViewById(R.id.rocket).animate().scaleX(rocketScale).scaleY(rocketScale).y(0).setDuration(1000).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
        // This delay starts together with the booster fall, so 2002 ms covers the 1000 ms fall
        // plus the 1000 ms shrink that follows it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(DASHBOARD_STATE);
            }
        }, 1001*ANIMATION_TIME_MULTIPLIER);
    }

    private void navigateToDashBoard() {
        /** Method to go to the dashboard activity after initial checks */
        Intent intent = new Intent(getApplicationContext(), InitializeDashboard.class);
        // Clearing the task makes the dashboard the root, so back cannot return to login; the fade
        // transition must be set right after startActivity to apply.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
        finish();
    }

    private void forgotPassword() {
        // Relabels the chat text as an underlined forgot-password link, then asks the server to
        // email the password for the stored userName.
        String message = getResources().getString(R.string.forgot_password);
        int[] chatCoords = new int[2];
        txtRegChat.getLocationOnScreen(chatCoords);
        SpannableString spanString = new SpannableString(message);
        spanString.setSpan(new UnderlineSpan(), 0, message.length(), 0);
        txtRegChat.setText(spanString);
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);
                JsonObject requestBodyUsr = new JsonObject();
                requestBodyUsr.addProperty("Email", userName);
                Call<JsonObject> call = request.forgotPassword(requestBodyUsr);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject responseVal = response.body();
                        if (responseVal != null) {
                            // The server's result text decides the message: "Email sent", in any
                            // case, gives the emailed notice and anything else gives the try-again
                            // notice.
                            String result = responseVal.get("result").getAsString();
                            String message = "";
                            if (result.equalsIgnoreCase("Email sent"))
                                message = " " + getString(R.string.password_emailed_to_you);
                            else
                                message = " " + getString(R.string.sorry_couldnt_connect_try_again);
                            int[] frameCoords = new int[2];
                            frameSignIn.getLocationOnScreen(frameCoords);
                            final Toast toast = new Toast(getApplicationContext());
                            toast.setDuration(Toast.LENGTH_LONG);
                            View view = getLayoutInflater().inflate(R.layout.custom_toast, null);
                            toast.setView(view);
                            TextView text = (TextView) view.findViewById(R.id.text);
                            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(message);
                            ssBuilder.setSpan(new RelativeSizeSpan(1.1f), 0, ssBuilder.length(), 0);
                            text.setText(ssBuilder);
                            // Places the toast at the button's left edge, 200 px above the
                            // button's on-screen top; e.g. a button at y 1200 shows it at y 1000.
                            toast.setGravity(Gravity.TOP | Gravity.LEFT, frameSignIn.getLeft(), frameCoords[1] - 200);
                            toast.show();
                        } else {
                            // A missing body shows the generic error only when the network is up,
                            // and in both cases closes the activity.
                            if (Commons.isNetworkAvailable(getApplicationContext()))
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), " Something went wrong ", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure() {

            }
        };
        OAuthManager oAuthManager = new OAuthManager(this,onTokenReceivedListener);
        oAuthManager.makeSecureRequest();

    }

    private void authenticateUserId() {

        if (validateInput()) {
            userName = edtRegUsername.getText().toString().trim().toLowerCase();
            String encryptedUsername = userName.trim();
                // Tags crash reports with the ID before any request is made, so failures during
                // login are attributed to it.
                FirebaseCrashlytics.getInstance().setUserId(userName.trim());
                FirebaseCrashlytics.getInstance().setCustomKey("username", userName);
                OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
                    @Override
                    public void onSuccess(Retrofit retrofit) {
                        Request request = retrofit.create(Request.class);
                        JsonObject requestBodyUsr = new JsonObject();
                        requestBodyUsr.addProperty("Email", encryptedUsername);
                        Call<AuthenticateUser> call = request.postUserDataForAuthentication(requestBodyUsr);
                        call.enqueue(new Callback<AuthenticateUser>() {
                            @Override
                            public void onResponse(Call<AuthenticateUser> call, Response<AuthenticateUser> response) {
                                // The loader hides one second after any response, whatever the
                                // outcome, including the early-return path below.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loaderRlt.setVisibility(View.INVISIBLE);
                                    }
                                }, 1000);
                                AuthenticateUser aUser = response.body();
                                // A null body means the response could not be read as a user; the
                                // screen closes after a generic error.
                                if (aUser == null) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    LoginActivity.this.finish();
                                    return;
                                }
                                // Authentication is accepted only when the flag equals "y"
                                // ignoring case; null or any other value takes the invalid-ID
                                // branch.
                                if (aUser.getAuthentication() != null && aUser.getAuthentication().equalsIgnoreCase("y")) {
                                    FirebaseCrashlytics.getInstance().setCustomKey("UserAuthenticated", true);
                                    Gson gson = new Gson();
                                    // These writes are buffered and saved together by apply below,
                                    // after the app version has been added.
                                    SharedPreferences mainPref = getSharedPreferences("application_settings", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = mainPref.edit();
                                    editor.putString("user_store", gson.toJson(aUser));
                                    editor.putString("user_id", aUser.getUserID());
                                    editor.putString("first_name", aUser.getFirstName());
                                    editor.putString("email", aUser.getEmail());
                                    editor.putString("comp_id", aUser.getCompid());
                                    editor.putString("session_time_out_from_server",aUser.getSessiontimeout());
                                    editor.putString("next_screen",aUser.getNextscreen());

                                    // The email is saved as both referral id and email so fixSizes
                                    // prefills it next time; commit writes synchronously here.
                                    SharedPreferences userDetailStore = getSharedPreferences("user_detail", MODE_PRIVATE);
                                    SharedPreferences.Editor userDetailEditor = userDetailStore.edit();
                                    userDetailEditor.putString("login_id_from_referal", aUser.getEmail());
                                    userDetailEditor.putString("email", aUser.getEmail());
                                    userDetailEditor.commit();
                                    PackageInfo pinfo = null;
                                    try {
                                        // The version code is added only if the package lookup
                                        // succeeds; otherwise the other keys are still applied.
                                        pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                        int versionNumber = pinfo.versionCode;
                                        editor.putInt("app_version_number", versionNumber);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    editor.apply();

                                    // Names the chat user and sets user properties; a non-numeric
                                    // company id makes parseInt throw, which the catch absorbs
                                    // after the name is already set.
                                    try
                                    {
                                        FreshchatUser freshchatUser = Freshchat.getInstance(getApplicationContext()).getUser();
                                        freshchatUser.setFirstName(response.body().getFirstName());
                                        Freshchat.getInstance(getApplicationContext()).setUser(freshchatUser);

                                        Map<String, String> map = new HashMap<>();
                                        map.put("userId", response.body().getEmail());
                                        map.put("company", EdibleHelper.getInstance().getConsumableName(Integer.parseInt(response.body().getCompid())));
                                        Freshchat.getInstance(getApplicationContext()).setUserProperties(map);

                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                    // Next-screen codes: "1" opens the password step, "2"
                                    // completes the login, "0" shows the disabled message,
                                    // anything else the not-authenticated message; a null code
                                    // leaves the screen as it is.
                                    if(aUser.getNextscreen()!=null) {
                                        if (aUser.getNextscreen().equalsIgnoreCase("1"))
                                            setState(PASSWORD_PRESENT_STATE);
                                        else if (aUser.getNextscreen().equalsIgnoreCase("2"))
                                            setState(LOGGED_IN_STATE);
                                        else if (aUser.getNextscreen().equalsIgnoreCase("0"))
                                            showUserDisabledToast();
                                        else {
                                            userNotAuthenticated();
                                        }
                                    }


                                } else {
                                    // An unknown ID is recorded in crash logs, reported with this
                                    // device's id, and shown as not authenticated.
                                    FirebaseCrashlytics.getInstance().recordException(new Throwable("Tried to login using InvalidId :" + userName));
                                    postInvalidDeviceId(userName, "ANDROID", "NA", ApplicationStartup.getDeviceId(LoginActivity.this));
                                    FirebaseCrashlytics.getInstance().setCustomKey("UserAuthenticated", false);
                                    userNotAuthenticated();
                                }
                            }

                            @Override
                            public void onFailure(Call<AuthenticateUser> call, Throwable t) {
                                // After a transport failure the activity closes, showing the
                                // generic error only when the network is up.
                                if (Commons.isNetworkAvailable(getApplicationContext()))
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                        @Override
                        public void onFailure() {
                            loaderRlt.setVisibility(View.INVISIBLE);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                };

                OAuthManager oAuthManager = new OAuthManager(LoginActivity.this,onTokenReceivedListener);
                oAuthManager.makeSecureRequest();
        }
    }

    private void authenticateUserIdWithPassword() {

        if (validateInput()) {
            // In the password step the same field holds the password, while the ID comes from
            // userName saved by the earlier ID step.
            String password = edtRegUsername.getText().toString().trim();
            String encryptedUserId = userName.trim();
            String encryptedPassword = password.trim();
            OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    JsonObject requestBodyUsr = new JsonObject();
                    requestBodyUsr.addProperty("Email", encryptedUserId);
                    requestBodyUsr.addProperty("password", encryptedPassword);
                    Call<AuthenticateUser> call = request.postUserDataForAuthenticationWithPassword(requestBodyUsr);
                    call.enqueue(new Callback<AuthenticateUser>() {
                        @Override
                        public void onResponse(Call<AuthenticateUser> call, Response<AuthenticateUser> response) {
                            // As in the ID step, the loader hides one second after any response.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loaderRlt.setVisibility(View.INVISIBLE);
                                }
                            }, 1000);
                            AuthenticateUser aUser = response.body();
                            if (aUser == null) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                LoginActivity.this.finish();
                                return;
                            }
                            if (aUser.getAuthentication() != null && aUser.getAuthentication().equalsIgnoreCase("y")) {
                                FirebaseCrashlytics.getInstance().setCustomKey("UserAuthenticated", true);
                                Gson gson = new Gson();
                                SharedPreferences mainPref = getSharedPreferences("application_settings", MODE_PRIVATE);
                                SharedPreferences.Editor editor = mainPref.edit();
                                editor.putString("user_store", gson.toJson(aUser));
                                editor.putString("user_id", aUser.getUserID());
                                // The entered password is saved with the other user details in
                                // "application_settings".
                                editor.putString("password", password);
                                editor.putString("first_name", aUser.getFirstName());
                                editor.putString("email", aUser.getEmail());
                                editor.putString("comp_id", aUser.getCompid());
                                editor.putString("session_time_out_from_server",aUser.getSessiontimeout());
                                editor.putString("next_screen",aUser.getNextscreen());

                                SharedPreferences userDetailStore = getSharedPreferences("user_detail", MODE_PRIVATE);
                                SharedPreferences.Editor userDetailEditor = userDetailStore.edit();
                                userDetailEditor.putString("login_id_from_referal", aUser.getEmail());
                                userDetailEditor.putString("email", aUser.getEmail());
                                userDetailEditor.commit();
                                PackageInfo pinfo = null;
                                try {
                                    pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    int versionNumber = pinfo.versionCode;
                                    editor.putInt("app_version_number", versionNumber);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                editor.apply();
                                // A null next-screen code stops here, after the preferences have
                                // been saved.
                                if (aUser.getNextscreen() == null)
                                    return;
                                // Code "1" is not handled in this step, so it falls through to the
                                // not-authenticated toast, which shows the invalid-password text
                                // because the state is PASSWORD_PRESENT_STATE.
                                if (response.body().getNextscreen().equalsIgnoreCase("2"))
                                    setState(LOGGED_IN_STATE);
                                else if (response.body().getNextscreen().equalsIgnoreCase("0"))
                                    showUserDisabledToast();
                                else {
                                    userNotAuthenticated();
                                }
                            } else {
                                FirebaseCrashlytics.getInstance().recordException(new Throwable("Tried to login using InvalidId :" + userName));
                                postInvalidDeviceId(userName, "ANDROID", "NA", ApplicationStartup.getDeviceId(LoginActivity.this));
                                FirebaseCrashlytics.getInstance().setCustomKey("UserAuthenticated", false);
                                userNotAuthenticated();
                            }
                        }

                        @Override
                        public void onFailure(Call<AuthenticateUser> call, Throwable t) {
                            if (Commons.isNetworkAvailable(getApplicationContext()))
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            Log.d("LOGINSCREEN", "call failed");
                            loaderRlt.setVisibility(View.INVISIBLE);
                        }
                        });
                    }
                    @Override
                    public void onFailure() {
                        loaderRlt.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                };

                OAuthManager oAuthManager = new OAuthManager(LoginActivity.this,onTokenReceivedListener);
                oAuthManager.makeSecureRequest();
        }
    }

    /**
     * Shows the not-authenticated message, or the invalid-password message in the password step,
     * and flags the session as not logged in in crash logs.
     */
    private void userNotAuthenticated() {
        FirebaseCrashlytics.getInstance().setCustomKey("loggedIn", false);
        FirebaseCrashlytics.getInstance().recordException(new Throwable("User Id does exist."));
        String message = getResources().getString(R.string.user_not_authenticated);
        int[] frameCoords = new int[2];
        frameSignIn.getLocationOnScreen(frameCoords);
        if (currentState == PASSWORD_PRESENT_STATE)
            message = getString(R.string.invalid_password);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(message);
        ssBuilder.setSpan(new RelativeSizeSpan(1.1f), 0, message.length(), 0);
        final Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.custom_toast, null);
        toast.setView(view);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(ssBuilder);
        // Top-centered toast offset by the button's left minus 100 px and placed 300 px above the
        // button's on-screen top.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, frameSignIn.getLeft() - 100, frameCoords[1] - 300);
        toast.show();
    }

    /**
     * Same toast layout and position as userNotAuthenticated, carrying the disabled-access
     * message.
     */
    private void showUserDisabledToast() {
        FirebaseCrashlytics.getInstance().setCustomKey("loggedIn", false);
        FirebaseCrashlytics.getInstance().recordException(new Throwable("User has been disabled."));
        FirebaseCrashlytics.getInstance().recordException(new Throwable(""));
        String message = getResources().getString(R.string.disabled_access);
        int[] frameCoords=new int[2];
        frameSignIn.getLocationOnScreen(frameCoords);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(message);
        ssBuilder.setSpan(new RelativeSizeSpan(1.1f), 0, message.length(), 0);
        final Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.custom_toast, null);
        toast.setView(view);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(ssBuilder);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, frameSignIn.getLeft() - 100, frameCoords[1] - 300);
        toast.show();
    }

    private boolean checkPlayServices(Activity activity) {

        /**
         *  method to check if google services are available or not on the phone
         */

        int googlePlayError = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // True only when Play services report SUCCESS; every other availability code yields false.
        return googlePlayError == ConnectionResult.SUCCESS;
    }

    private void setState(int state) {
        // Each state runs one stage: LOGGED_IN leads to FLY_OFF and then DASHBOARD through delayed
        // posts, while PASSWORD just reconfigures the field; any other value throws.
        switch (state) {
            case LOGGED_IN_STATE:
                loginSuccess();
                break;
            case FLY_OFF_STATE:
                flyOffAnimation();
                break;
            case DASHBOARD_STATE:
                navigateToDashBoard();
                break;
            case PASSWORD_PRESENT_STATE:
                showPasswordScreen();
                break;
            default:
                throw new IllegalStateException("No valid state");
        }
    }

    private void showPasswordScreen() {
        // Switching state here makes the next button tap call authenticateUserIdWithPassword.
        currentState = PASSWORD_PRESENT_STATE;
        passwordScreen = true;

        SharedPreferences mainPref = getSharedPreferences("application_settings", MODE_PRIVATE);
        // A referral password is prefilled and the input type is left unchanged; otherwise the
        // field is cleared, hinted and masked as a password.
        if (!mainPref.getString("password_from_referal", "").isEmpty()) {
            edtRegUsername.setText(mainPref.getString("password_from_referal", "").trim());
        } else {
            edtRegUsername.setText("");
            edtRegUsername.setHint(R.string.password);
            edtRegUsername.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        txtRegSignIn.setText(R.string.sign_in);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Records the login, reports it to the servers and starts the exit animation
     */
    private void loginSuccess() {
        // The analytics event and these flags are written on every call, before the guard below.
        Bundle bundle = new Bundle();
        SharedPreferences mainPref = getSharedPreferences("application_settings", MODE_PRIVATE);
        bundle.putString("user", mainPref.getString("email", ""));
        FirebaseAnalytics.getInstance(this).logEvent("Login", bundle);
        SharedPreferences.Editor editor = mainPref.edit();
        editor.putBoolean("logged_in", true);
        editor.putBoolean("dialog_activity_launched", false);
        editor.apply();

        // The guard lets the login report, file cleanup and animation run once; a repeat call only
        // repeats the event and flags.
        if (currentState != LOGGED_IN_STATE) {
            Log.e(TAG, "loginSuccess: ");
            currentState = LOGGED_IN_STATE;
            // Computes the session expiry by adding the server's timeout minutes to now, e.g. 30
            // at 10:50 gives 11:20 as the lenient Calendar rolls the hour, and only logs it; the
            // default "0" adds nothing.
            String sessionTimeOut=mainPref.getString("session_time_out_from_server","0");
            try
            {
                int sessionTimeOutInt=Integer.parseInt(sessionTimeOut);
                Calendar calendar = Calendar.getInstance();
                Log.e("svc","current time: "+calendar.getTimeInMillis()+" "+calendar.getTime());
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+sessionTimeOutInt);
                Log.e("svc","time out in long: "+sessionTimeOutInt+" in millis: "+calendar.getTimeInMillis()+" "+calendar.getTime());
            }
            catch (NumberFormatException e)
            {
                Log.e("Login","session time out parameter is a problem!!!"+sessionTimeOut);
            }
            // Delete the files stored in "mydir"
            File cartDir = getApplicationContext().getDir("mydir", Context.MODE_PRIVATE);
            if (cartDir.exists()) {
                String[] children = cartDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(cartDir, children[i]).delete();
                }
                cartDir.delete();
            }

            // Reports the login with email, OS and version name; a returned result is stored as
            // "session_id", and failures are ignored.
            OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    JsonObject requestBodyUsr = new JsonObject();
                    SharedPreferences mainPref = getSharedPreferences("application_settings", MODE_PRIVATE);
                    String email = mainPref.getString("email", "");
                    requestBodyUsr.addProperty("Email", email);
                    requestBodyUsr.addProperty("OS", "Android");
                    String version="";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        version=pInfo.versionName;
                        requestBodyUsr.addProperty("version",version);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Call<SaveDataResponse> call = request.postUserLogin(requestBodyUsr);
                    call.enqueue(new Callback<SaveDataResponse>() {
                        @Override
                        public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                            if (response.body() != null && response.body().getResult() != null) {
                                SharedPreferences mainPref = getSharedPreferences("application_settings", MODE_PRIVATE);
                                SharedPreferences.Editor editor = mainPref.edit();
                                editor.putString("session_id", response.body().getResult()).apply();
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
            OAuthManager oAuthManager = new OAuthManager(LoginActivity.this,onTokenReceivedListener);
            oAuthManager.makeSecureRequest();

            // Sends device details to the analytics server through its own OAuth manager; a null
            // operator name is sent as "na".
            OnTokenReceivedListener onAnalyticsTokenReceivedListener = new OnTokenReceivedListener() {
                @Override
                public void onSuccess(Retrofit retrofit) {
                    Request request = retrofit.create(Request.class);
                    JsonObject requestBodyUsr = new JsonObject();

                    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String carrierName = manager.getNetworkOperatorName() != null ? manager.getNetworkOperatorName() : "na";

                    // Add params to body
                    requestBodyUsr.addProperty("platform", "Android");
                    requestBodyUsr.addProperty("platform_version", Build.VERSION.SDK_INT);
                    requestBodyUsr.addProperty("device_model", Build.MANUFACTURER + " " + Build.MODEL);
                    requestBodyUsr.addProperty("device_id", ApplicationStartup.getDeviceId(LoginActivity.this));
                    requestBodyUsr.addProperty("network_operator", carrierName);
                    String version="";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        version=pInfo.versionName;
                        requestBodyUsr.addProperty("build_id",version);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Call<SaveAnalyticsResponse> call = request.postAnalyticsUserLogin(requestBodyUsr);
                    call.enqueue(new Callback<SaveAnalyticsResponse>() {
                        @Override
                        public void onResponse(Call<SaveAnalyticsResponse> call, Response<SaveAnalyticsResponse> response) {
                            if (response.body() != null && response.body().getStatus().equalsIgnoreCase("success")) {
                                Log.d(TAG," login data saved to analytics server");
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
            OAuthAnalyticsManager oAuthAnalyticsManager = new OAuthAnalyticsManager(this, onAnalyticsTokenReceivedListener);
            oAuthAnalyticsManager.makeSecureRequest();

            SharedPreferences sharedPreferences = getSharedPreferences("application_settings", MODE_PRIVATE);
            // commit writes the login time synchronously before the animation starts.
            sharedPreferences.edit().putLong("last_login_time", System.currentTimeMillis()).commit();

            if(splashBackgroundHeight==0)
            {
                splashBackgroundHeight=findViewById(R.id.splash_background_image).getHeight();
            }
            // Places the smoke below its layout position by the smaller of the screen height and
            // the background height.
            findViewById(R.id.smoke).setTranslationY(Math.min(height, splashBackgroundHeight));

            // Smoke, boosters and rocket rise by the smoke's height over 1000 ms while the tagline
            // and sign-in area fade out.
            float initialYTranslation = findViewById(R.id.smoke).getHeight();
            findViewById(R.id.tagline_container).animate().alpha(0).setDuration(ONBOARDING_ANIMATION_DURATION).start();
            findViewById(R.id.sign_in_container).animate().alpha(0).setDuration(ONBOARDING_ANIMATION_DURATION).start();

            findViewById(R.id.smoke).animate().yBy(-initialYTranslation).alpha(0).setDuration(ONBOARDING_ANIMATION_DURATION).start();
            findViewById(R.id.boosters).animate().yBy(-initialYTranslation).setDuration(ONBOARDING_ANIMATION_DURATION).start();
            findViewById(R.id.rocket).animate().yBy(-initialYTranslation).setDuration(ONBOARDING_ANIMATION_DURATION).start();

            // Starts the fly-off 1 ms after this 1000 ms stage ends.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setState(FLY_OFF_STATE);
                }
            }, ONBOARDING_ANIMATION_DURATION+1);

        }
    }

    private boolean validateInput() {
        // Only raw emptiness is checked, so whitespace-only input passes here and becomes an empty
        // string after the trim in the callers.
        if (edtRegUsername.getText().toString().isEmpty()) {
            loaderRlt.setVisibility(View.INVISIBLE);
            // Tints the field's overlay red and shows the ID or password prompt depending on the
            // current step.
            findViewById(R.id.sign_in_user_name_overlay).setBackgroundColor(getResources().getColor(R.color.red_trans_overlay));
            String message = getString(R.string.please_enter_id);
            if (currentState == PASSWORD_PRESENT_STATE)
                message = getString(R.string.please_enter_password);
            int[] frameCoords = new int[2];
            frameSignIn.getLocationOnScreen(frameCoords);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(message);
            ssBuilder.setSpan(new RelativeSizeSpan(1.1f), 0, message.length(), 0);
            final Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            View view = getLayoutInflater().inflate(R.layout.custom_toast, null);
            toast.setView(view);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(ssBuilder);
            // Top-centered toast, offset by the button's left minus 100 px and placed 200 px above
            // the button's on-screen top.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, frameSignIn.getLeft() - 100, frameCoords[1] - 200);
            toast.show();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // From the password screen, go back to the id screen
        if (currentState == PASSWORD_PRESENT_STATE) {
            // Back from the password step returns to the ID step: state 0, the stored email
            // refilled, plain text input and the original labels.
            currentState = 0;
            SharedPreferences mainPref = getSharedPreferences("application_settings", MODE_PRIVATE);
            edtRegUsername.setText(mainPref.getString("email", ""));
            edtRegUsername.setHint(R.string.enter_id);
            edtRegUsername.setInputType(InputType.TYPE_CLASS_TEXT);
            txtRegChat.setText(R.string.chat_with_us);
            txtRegSignIn.setText(R.string.next);
        } else {
            // From the ID step, the default back behaviour closes the screen.
            super.onBackPressed();
        }
    }

    private void postInvalidDeviceId(final String userEmail, final String os, final String deviceToken, final String deviceId) {
        // Reports a login attempt with an unknown ID, sending the email, device token and device
        // id through postFirebaseToken.
        OnTokenReceivedListener onTokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                // A null Retrofit instance skips the report silently.
                if(retrofit!=null)
                {
                    Request request = retrofit.create(Request.class);
                    JsonObject requestBodyUsr = new JsonObject();
                    requestBodyUsr.addProperty("Email", userEmail);
                    requestBodyUsr.addProperty("OS", "ANDROID");
                    requestBodyUsr.addProperty("device_token",deviceToken);
                    requestBodyUsr.addProperty("Device_ID",deviceId);
                    Call<JsonObject> call = request.postFirebaseToken(requestBodyUsr);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // A returned result is only logged; transport failures are ignored.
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
        OAuthManager oAuthManager = new OAuthManager(LoginActivity.this,onTokenReceivedListener);
        oAuthManager.makeSecureRequest();

    }
}
