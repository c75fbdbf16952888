/*
 * Tests WebChallengeAllGamesActivity, which hosts the web dashboard in a WebView and takes JSON
 * messages from the page through a JavaScript interface named "bridge". Each message's "action"
 * selects the work: sign-in and storing the user, refreshing modules, opening modules and
 * challenges, documents, the profile, push-token upkeep, and finishing. Going the other way,
 * onResume calls back into the page with a bridge function chosen by the "tabbar" preference. The
 * tests also cover the activity's WebViewClient (outside links, SSL errors, a renderer killed for
 * memory) and its download path for blob certificates. The stub server records each request so its
 * path and body can be checked, and "application_settings" is the state the page and the screens
 * share.
 */
package telvelor.mastero.webgames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.BackendStub;
import telvelor.mastero.ChallengeListActivity;
import telvelor.mastero.Commons;
import telvelor.mastero.DocumentsActivity;
import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.UserProfileActivity;
import telvelor.mastero.challenges.ChallengeTitleScreenActivity;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.modules.Modules;

/** The web dashboard's page is an outside host: the tests play its part through the bridge it calls. */
@RunWith(RobolectricTestRunner.class)
public class WebChallengeAllGamesActivityTest {
    /**
     * No sign-in is passed here, unlike the tutorial tests. Tests that need a user call
     * TestUtil.signIn themselves.
     */
    @Rule
    public final StubRule server = new StubRule();
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The preferences the activity writes user, module and tab state to.
     */
    private final SharedPreferences settings = app.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

    /** As SplashScreenActivity starts it after launch. */
    private ActivityController<WebChallengeAllGamesActivity> startFromSplash() {
        // The extras are given as explicit nulls and a challengeCode of 0, not left out.
        Intent intent = new Intent(app, WebChallengeAllGamesActivity.class).putExtra("user_data", (String) null)
                .putExtra("uname", (String) null).putExtra("client", (String) null).putExtra("challengeCode", 0);
        // setup() takes the activity through create, start and resume, so the page is loaded and
        // the first resume call has been made.
        return Robolectric.buildActivity(WebChallengeAllGamesActivity.class, intent).setup();
    }

    private static WebView page(WebChallengeAllGamesActivity web) {
        return web.findViewById(R.id.webview);
    }

    private static WebChallengeAllGamesActivity.WebAppInterface bridge(WebChallengeAllGamesActivity web) {
        // The name "bridge" is the one the page uses as window.bridge in the JavaScript the
        // activity runs.
        return (WebChallengeAllGamesActivity.WebAppInterface) shadowOf(page(web)).getJavascriptInterface("bridge");
    }

    private static String message(String action, String extra) {
        JsonObject message = new JsonObject();
        message.addProperty("action", action);
        message.addProperty("extra", extra);
        return message.toString();
    }

    /** The page's sign-in message: its user store, and the analytics token it got (or null). */
    private static String signIn(String action, String analyticsToken) {
        // The stub user is reused as the page's user store, without the password and referral the
        // page would not carry.
        JsonObject user = BackendStub.user();
        user.remove("password");
        user.remove("referral");
        // "nextscreen" is what later shows up as the "next_screen" setting.
        user.addProperty("nextscreen", "2");
        JsonObject message = JsonParser.parseString(message(action, null)).getAsJsonObject();
        message.addProperty("userStore", user.toString());
        // Passing null simulates a page that signed in with no analytics token.
        message.addProperty("analyticsToken", analyticsToken);
        return message.toString();
    }

    /** The page signs in to the analytics server itself and hands its token over. */
    private String pageAnalyticsToken() throws Exception {
        // The page's email and password are posted to the stub's get-token endpoint, just as the
        // page itself would do.
        JsonObject user = BackendStub.user();
        JsonObject login = new JsonObject();
        login.addProperty("email", user.get("email").getAsString());
        login.addProperty("password", user.get("password").getAsString());
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.url() + "v1/get-token/")
                .post(RequestBody.create(MediaType.get("application/json"), login.toString())).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // The token is read from the reply's "token" field and closed with the response.
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("token").getAsString();
        }
    }

    private static String challenge(String status) {
        JsonObject challenge = new JsonObject();
        // These values are fixed, so the opened title screen can be checked for challenge 101.
        challenge.addProperty("id", 101);
        challenge.addProperty("name", "Popcorn Match");
        challenge.addProperty("challenge_Type", "MRR");
        challenge.addProperty("designtype", "0");
        challenge.addProperty("status", status);
        // The extra "1" is the level, which later comes back as "levelID".
        JsonObject message = JsonParser.parseString(message("challenge", "1")).getAsJsonObject();
        message.add("challenge", challenge);
        return message.toString();
    }

    private Intent next() {
        // Robolectric removes each started activity as it is returned, so every call sees only
        // newer starts and gives null when there are none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pageSignInStoresTheUserAndReportsTheLogin() throws Exception {
        WebChallengeAllGamesActivity web = startFromSplash().get();
        // The first page loaded is the dashboard's start URL.
        assertEquals("https://web-staging.learnapp.example", shadowOf(page(web)).getLastLoadedUrl());

        // a message that is no JSON is dropped
        bridge(web).messageToNative("{action: ");
        // Bridge work may be posted to the main looper, so it is idled before checking that
        // nothing was stored.
        shadowOf(getMainLooper()).idle();
        assertNull(settings.getString("user_store", null));

        // The token is fetched before the sign-in message, so it can be compared with what the
        // activity stores.
        String analyticsToken = pageAnalyticsToken();
        bridge(web).messageToNative(signIn("refresh_module", analyticsToken));
        // Sign-in fans out into several posts and writes. The wait lasts until the last of them,
        // up to 10000 ms, before any of them are checked.
        TestUtil.waitOnMainLooper(() -> server.last("user-login/") != null && server.last("build-tracker/") != null
                && settings.getString("session_id", null) != null && settings.getString("module_dynamic_data", null) != null
                && server.last("contentrepository/learner") != null, 10000);

        assertEquals("501", settings.getString("user_id", null));
        assertEquals("Alex", settings.getString("first_name", null));
        assertEquals("learner@example.com", settings.getString("email", null));
        assertEquals("7", settings.getString("comp_id", null));
        // The session time-out is copied from the user store as it stands.
        assertEquals("30", settings.getString("session_time_out_from_server", null));
        assertEquals("2", settings.getString("next_screen", null));
        // The page's analytics token is kept in its own "analytics_token_store" preferences.
        assertEquals(analyticsToken, app.getSharedPreferences("analytics_token_store", Context.MODE_PRIVATE).getString("current_token", null));
        assertTrue(server.last("buildtracker/").body.contains("learner@example.com"));
        assertTrue(server.last("saveuserlog/").body.contains("learner@example.com"));
        assertEquals("Saved", settings.getString("session_id", null));
        // the analytics posts go out with the page's token: the app asks for no token of its own
        assertEquals("/v1/build-tracker/", server.last("build-tracker/").path);
        assertEquals("/v1/user-login/", server.last("user-login/").path);
        // The only get-token request is the test's own, so the activity reused the page's token.
        assertEquals(1, server.requests("get-token/").size());
        // refresh_module: the modules are fetched and kept
        assertEquals("/api/app/GetAllModulesV4/learner@example.com", server.last("GetAllModulesV4/").path);
        assertTrue(settings.getString("main_module_data", "").contains("Game Arcade"));
    }

    @Test
    public void pageActionsOpenTheirScreens() throws Exception {
        // The user is signed in before the activity starts, so refresh and the challenge actions
        // have an email to use.
        TestUtil.signIn(app);
        WebChallengeAllGamesActivity web = startFromSplash().get();
        WebChallengeAllGamesActivity.WebAppInterface bridge = bridge(web);
        // Module data must be stored before "module" and "challenge" can find what they open.
        bridge.messageToNative(message("refresh_module", null));
        TestUtil.waitOnMainLooper(() -> settings.getString("module_dynamic_data", null) != null, 10000);

        bridge.messageToNative(message("module", "1"));
        Intent list = next();
        assertEquals(ChallengeListActivity.class.getName(), list.getComponent().getClassName());
        // The module is passed as a Serializable extra and must have id 1, as sent in "extra".
        assertEquals(1, ((Module) list.getSerializableExtra("module")).getModuleId().intValue());

        // a locked challenge does not open
        bridge.messageToNative(challenge("locked"));
        // A locked challenge starts nothing and only shows the "complete previous challenges"
        // toast.
        assertNull(next());
        assertEquals(app.getString(R.string.complete_prev_challenges), ShadowToast.getTextOfLatestToast());

        bridge.messageToNative(challenge("unlocked"));
        Intent title = next();
        assertEquals(ChallengeTitleScreenActivity.class.getName(), title.getComponent().getClassName());
        // Both the challenge id and the level from the message reach the title screen.
        assertEquals(101, title.getIntExtra("challengeID", 0));
        assertEquals(1, title.getIntExtra("levelID", 0));
        // "tabbar" is set so that coming back shows the challenge list, which the resume test
        // below relies on.
        assertEquals("challengeList", settings.getString("tabbar", null));

        bridge.messageToNative(message("documents", null));
        assertEquals(DocumentsActivity.class.getName(), next().getComponent().getClassName());
        bridge.messageToNative(message("profile", null));
        assertEquals(UserProfileActivity.class.getName(), next().getComponent().getClassName());

        // An error action shows a toast and leaves the activity running.
        bridge.messageToNative(message("error", null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error while loading page"));
        assertFalse(web.isFinishing());
        // "next" finishes the activity and sets refresh_dashboard_dynamic_text to "YES".
        bridge.messageToNative(message("next", null));
        assertTrue(web.isFinishing());
        assertEquals("YES", settings.getString("refresh_dashboard_dynamic_text", null));
    }

    @Test
    public void leaderboardPageLoadsAndOpensAChallengeAfterFetchingTheModules() throws Exception {
        TestUtil.signIn(app);
        // initializeLeaderBoard starts the activity itself, and the test takes the intent it
        // recorded.
        Commons.initializeLeaderBoard(app);
        // Building the activity from the recorded intent plays the leaderboard launch with its own
        // extras.
        WebChallengeAllGamesActivity web = Robolectric.buildActivity(WebChallengeAllGamesActivity.class, next()).setup().get();
        assertEquals("https://leaderboard.learnapp.example", shadowOf(page(web)).getLastLoadedUrl());

        // started without the module list, the activity fetches it before opening the challenge
        bridge(web).messageToNative(challenge("unlocked"));
        // peek leaves the intent in place, so next() below still returns it.
        TestUtil.waitOnMainLooper(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        assertEquals("/api/app/GetAllModulesV4/learner@example.com", server.last("GetAllModulesV4/").path);
        Intent title = next();
        assertEquals(ChallengeTitleScreenActivity.class.getName(), title.getComponent().getClassName());
        assertEquals(101, title.getIntExtra("challengeID", 0));
    }

    @Test
    public void webOnlyGameOutsideTheFirstLevelLoadsItsPage() {
        // the stand-in numbers its TFV2 challenge 12, which is also the game's code; here it has an id of its own
        TestUtil.signIn(app);
        // TestUtil.modules gives the module list, which is changed and stored back before the
        // title screen starts.
        List<Module> modules = TestUtil.modules();
        Module arcade = modules.get(0);
        // Index 2 is the third level and index 3 the fourth challenge in it, which must be of type
        // TFV2.
        Challenge soundsRight = arcade.getLevels().get(2).getChallenges().get(3);
        assertEquals("TFV2", soundsRight.getChallengeType());
        // The challenge gets the id 113, which differs from the game code.
        soundsRight.setId(113);
        Modules data = new Modules();
        data.setModules(modules);
        // commit saves the changed list synchronously before initializeTitleScreen reads it.
        settings.edit().putString("main_module_data", new Gson().toJson(data)).commit();

        // Level 3 is passed, which matches the level index 2 taken above.
        Commons.initializeTitleScreen(app, arcade, 3, soundsRight);
        WebChallengeAllGamesActivity web = Robolectric.buildActivity(WebChallengeAllGamesActivity.class, next()).setup().get();
        // The page loaded is the game's own page, so the lookup went by challenge type, not by id.
        assertEquals("https://test.learnapp.example/SoundsRight", shadowOf(page(web)).getLastLoadedUrl());
    }

    @Test
    public void resumeTellsThePageWhichTabToShow() {
        ActivityController<WebChallengeAllGamesActivity> controller = startFromSplash();
        ShadowWebView page = shadowOf(page(controller.get()));
        // With no "tabbar" set, the first resume calls reloadDashboard.
        assertEquals("javascript: window.bridge.messageFromNativeReloadDashboard(\"reloadDashboard\")", page.getLastEvaluatedJavascript());

        // Each pause and resume reads "tabbar" again, so changing it between them picks the next
        // call.
        settings.edit().putString("tabbar", "performance").commit();
        controller.pause().resume();
        assertEquals("javascript: window.bridge.messageFromNativePerformance(\"navigateToPerformance\")", page.getLastEvaluatedJavascript());

        settings.edit().putString("tabbar", "challengeList").commit();
        controller.pause().resume();
        assertEquals("javascript: window.bridge.messageFromNativeReloadChallengeList(\"reloadChallengeList\")", page.getLastEvaluatedJavascript());

        settings.edit().putString("tabbar", "logout").commit();
        controller.pause().resume();
        String logout = "javascript: window.bridge.messageFromNativeLogout(\"logout\")";
        assertEquals(logout, page.getLastEvaluatedJavascript());
        // After logout the activity resets "tabbar" to "dashboard".
        assertEquals("dashboard", settings.getString("tabbar", null));

        // a tab the page has no call for tells it nothing
        settings.edit().putString("tabbar", "feedback").commit();
        controller.pause().resume();
        // "feedback" has no matching call, so the last evaluated script is still the logout call.
        assertEquals(logout, page.getLastEvaluatedJavascript());
    }

    @Test
    public void pushTokenIsRegisteredAfterSignInOnceAndRemovedAgain() throws Exception {
        WebChallengeAllGamesActivity web = startFromSplash().get();
        WebChallengeAllGamesActivity.WebAppInterface bridge = bridge(web);

        // before anyone has signed in there is no one to register the token for
        bridge.messageToNative(message("check_fcm_token", null));
        shadowOf(getMainLooper()).idle();
        // With no user, check_fcm_token stores no token.
        assertNull(settings.getString("firebase_token", null));

        // The sign-in message carries check_fcm_token, so a single message both signs in and
        // registers the token.
        bridge.messageToNative(signIn("check_fcm_token", null));
        TestUtil.waitOnMainLooper(() -> server.last("Savedevicetoken/") != null, 10000);
        // The activity's stored token is compared with the one FirebaseMessaging reports for this
        // device.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, settings.getString("firebase_token", null));
        JsonObject sent = TestUtil.lastJson(server, "Savedevicetoken/");
        assertEquals(token, sent.get("device_token").getAsString());
        assertEquals("learner@example.com", sent.get("Email").getAsString());
        // The post carries the token, the user's email and the OS name "ANDROID".
        assertEquals("ANDROID", sent.get("OS").getAsString());

        // the same token is not sent again
        int logs = server.requests("saveuserlog/").size();
        // The repeated check still writes a user log entry, so the wait is on that log rather than
        // on a post that should never come.
        bridge.messageToNative(message("check_fcm_token", null));
        TestUtil.waitOnMainLooper(() -> server.requests("saveuserlog/").size() > logs, 10000);
        // the log may land before the check's token listener has run: run it now
        shadowOf(getMainLooper()).idle();
        // Only one Savedevicetoken request shows the same token was not sent twice.
        assertEquals(1, server.requests("Savedevicetoken/").size());

        bridge.messageToNative(message("remove_fcm_token", null));
        // remove_fcm_token stores an empty string, not null, and does it before the call returns.
        assertEquals("", settings.getString("firebase_token", null));
        bridge.messageToNative(message("check_fcm_token", null));
        // After removal, the next check sends a token again, making two posts in all.
        TestUtil.waitOnMainLooper(() -> server.requests("Savedevicetoken/").size() == 2, 10000);
        // A different token comes back after the removal.
        assertNotEquals(token, settings.getString("firebase_token", null));
    }

    @Test
    public void certificateFromThePageIsSavedAndNotified() throws Exception {
        WebChallengeAllGamesActivity web = startFromSplash().get();
        ShadowWebView page = shadowOf(page(web));

        // the page's download: only a blob URL is read back through the bridge
        page.getDownloadListener().onDownloadStart("https://web-staging.learnapp.example/c.pdf", "", "", "application/pdf", 10);
        // A plain https download is not fetched; only a console message is evaluated.
        assertEquals("javascript: console.log('It is not a Blob URL');", page.getLastEvaluatedJavascript());
        // For a blob URL, the activity injects script that reads the blob with an XHR and passes
        // base64 data back through the bridge.
        page.getDownloadListener().onDownloadStart("blob:https://web-staging.learnapp.example/7c1e", "", "", "application/pdf", 10);
        assertTrue(page.getLastEvaluatedJavascript().contains("xhr.open('GET', 'blob:https://web-staging.learnapp.example/7c1e'"));
        assertTrue(page.getLastEvaluatedJavascript().contains("window.bridge.getBase64FromBlobData(base64data)"));

        byte[] pdf = "%PDF-1.4 certificate".getBytes(StandardCharsets.UTF_8);
        // The page's callback is played directly with a data URL holding the PDF bytes.
        bridge(web).getBase64FromBlobData("data:application/pdf;base64," + Base64.getEncoder().encodeToString(pdf));

        // Exactly one file must exist in the app's Downloads folder.
        File[] saved = web.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        // The name starts with "MasterO_" and ends with ".pdf", and the decoded bytes must match
        // the original.
        assertTrue(saved[0].getName().startsWith("MasterO_") && saved[0].getName().endsWith(".pdf"));
        assertArrayEquals(pdf, Files.readAllBytes(saved[0].toPath()));
        // The notification for the saved file is at id 1 on channel "MYCHANNEL".
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("MYCHANNEL", notification.getChannelId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is shared through the app's FileProvider authority under its "downloads" path,
        // with the encoded file name.
        assertEquals("telvelor.mastero.provider", open.getData().getAuthority());
        assertEquals("/downloads/" + Uri.encode(saved[0].getName()), open.getData().getEncodedPath());
        // The viewer gets read access to the URI through this flag.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("CERTIFICATE DOWNLOADED!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void certificateErrorsAskTheUserAndOutsideLinksLeaveTheApp() {
        WebChallengeAllGamesActivity web = startFromSplash().get();
        WebView view = page(web);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A link to an outside host returns true and opens the system viewer with ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://lms.clientco.example/course/7"));
        Intent outside = next();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://lms.clientco.example/course/7"), outside.getData());
        // A link on the dashboard's own host returns false and stays in the WebView, so no
        // activity starts.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://web-staging.learnapp.example/modules"));
        assertNull(next());

        // One-element arrays act as mutable flags that the anonymous handler can set.
        boolean[] proceeded = new boolean[1];
        boolean[] cancelled = new boolean[1];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // SSL_EXPIRED picks the expired-certificate wording of the dialog.
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_EXPIRED,
                new SslCertificate("web-staging.learnapp.example", "Test CA", "", ""), "https://web-staging.learnapp.example"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The certificate has expired. Do you want to continue anyway?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Choosing the negative button must cancel the load and never proceed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertFalse(proceeded[0]);
    }

    @Test
    public void pageKilledForMemoryIsLoadedAgainInANewView() {
        ActivityController<WebChallengeAllGamesActivity> controller = startFromSplash();
        WebView view = page(controller.get());
        // didCrash false means the renderer was killed rather than crashed, which is the memory
        // case.
        RenderProcessGoneDetail killed = new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return false;
            }

            @Override
            public int rendererPriorityAtExit() {
                return WebView.RENDERER_PRIORITY_BOUND;
            }
        };
        // Returning true tells the WebView the loss was handled, so the app is not ended with it.
        assertTrue(shadowOf(view).getWebViewClient().onRenderProcessGone(view, killed));

        // the screen goes on with a new page view
        controller.pause().resume();
        // After pause and resume the webview id refers to a new WebView, not the killed one.
        WebView again = page(controller.get());
        assertNotSame(view, again);
        // The new view loads the dashboard's start URL again.
        assertEquals("https://web-staging.learnapp.example", shadowOf(again).getLastLoadedUrl());
    }
}
