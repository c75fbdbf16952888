/*
 * Exercises SplashScreenActivity's routing on its timers. After about 2 s it records the launch
 * and logs an Opened analytics event. After a second 2 s it opens the web dashboard, unless a link
 * extra, an install-referrer flag, a partner hand-off or a referral link changes the route. Each
 * test builds the splash through launch, moves the main looper's clock with TestUtil.idle, and
 * reads the next started activity from the application's shadow. The StubRule server answers the
 * referral sign-in and logout requests.
 */
package telvelor.mastero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.BackendStub;
import telvelor.mastero.webgames.WebChallengeAllGamesActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * Starts the BackendStub before each test and shuts it down after; with the no-argument
     * constructor nobody is signed in at the start.
     */
    @Rule
    public final StubRule server = new StubRule();
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The same preferences file the app uses, read and written directly so tests can seed flags
     * such as referal_receiver_invoked and logged_in and check what the splash leaves.
     */
    private final SharedPreferences settings = app.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

    private SplashScreenActivity launch(Intent intent) {
        // setClass keeps the test's action, categories, data and extras while pointing the intent
        // at the splash.
        return Robolectric.buildActivity(SplashScreenActivity.class, intent.setClass(app, SplashScreenActivity.class)).setup().get();
    }

    private Intent next() {
        // Removes the next start from the application's queue, so each call sees a later start;
        // peekNextStartedActivity looks without removing.
        return shadowOf(app).getNextStartedActivity();
    }

    private static int opened() {
        int count = 0;
        // Counts logged Opened events that carry a device key; tests compare against a count taken
        // before launching, so events logged earlier do not matter.
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            if (event.first.equals("Opened") && event.second.containsKey("device")) count++;
        }
        return count;
    }

    @Test
    public void launchOpensTheWebDashboardAfterTwoTimers() {
        int openedBefore = opened();
        SplashScreenActivity splash = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // 1900 ms falls before the first timer and 2100 ms after it, bracketing its 2 s delay.
        TestUtil.idle(1900);
        assertFalse(settings.getBoolean("launched_from_splash", false));
        TestUtil.idle(200);
        assertTrue(settings.getBoolean("launched_from_splash", false));
        assertEquals(openedBefore + 1, opened());
        assertNull(next());

        // The second timer brings the total to 4100 ms, when the dashboard is started.
        TestUtil.idle(2000);
        Intent dashboard = next();
        assertEquals(WebChallengeAllGamesActivity.class.getName(), dashboard.getComponent().getClassName());
        // challengeCode 0 plus the user_data, uname and client extras are what a plain launch
        // hands the dashboard.
        assertEquals(0, dashboard.getIntExtra("challengeCode", -1));
        assertTrue(dashboard.hasExtra("user_data") && dashboard.hasExtra("uname") && dashboard.hasExtra("client"));
        assertTrue(splash.isFinishing());

        // without a network the splash hands over to the offline screen instead
        TestUtil.offline(app);
        SplashScreenActivity offline = launch(new Intent(Intent.ACTION_MAIN));
        TestUtil.idle(2100);
        assertEquals(OfflineActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void linkExtraAndInstallReferrerChangeTheRoute() {
        // a push delivered while the app was closed brings its "link" along: opened outside the app
        int openedBefore = opened();
        // Extras only, no action: the link extra alone decides the route.
        SplashScreenActivity link = launch(new Intent().putExtra("link", "https://offers.learnapp.example/spring"));
        TestUtil.idle(2100);
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://offers.learnapp.example/spring"), view.getData());
        assertTrue(link.isFinishing());
        // No Opened event is logged on this route.
        assertEquals(openedBefore, opened());

        // the install referrer has already taken the user on: the splash only resets its flag
        settings.edit().putBoolean("referal_receiver_invoked", true).commit();
        SplashScreenActivity referred = launch(new Intent(Intent.ACTION_MAIN));
        // 4100 ms covers both timers; nothing is started, and the flag is cleared for the next
        // launch.
        TestUtil.idle(4100);
        assertNull(next());
        assertFalse(settings.getBoolean("referal_receiver_invoked", true));
        assertTrue(referred.isFinishing());
    }

    @Test
    public void partnerAppHandOffIsPassedToTheWebDashboard() {
        // "data" is AES with the app's key; this one cannot be decoded, which is swallowed
        SplashScreenActivity splash = launch(new Intent().putExtra("data", "CAFE01")
                .putExtra("uname_enc", "enc-7f3a").putExtra("client", "partnerco"));
        TestUtil.idle(4100);

        Intent dashboard = next();
        assertEquals(WebChallengeAllGamesActivity.class.getName(), dashboard.getComponent().getClassName());
        // A data value that fails to decode leaves user_data null rather than failing the launch,
        // while uname_enc arrives under uname.
        assertNull(dashboard.getStringExtra("user_data"));
        assertEquals("enc-7f3a", dashboard.getStringExtra("uname"));
        assertEquals("partnerco", dashboard.getStringExtra("client"));
        assertTrue(splash.isFinishing());

        // once its page has loaded, the web dashboard hands the partner's user to it
        WebChallengeAllGamesActivity web = Robolectric.buildActivity(WebChallengeAllGamesActivity.class, dashboard).setup().get();
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webview));
        // onPageFinished is called by hand for the page load; the dashboard then evaluates a
        // bridge call carrying unameEnc and company.
        page.getWebViewClient().onPageFinished(web.findViewById(R.id.webview), page.getLastLoadedUrl());
        assertEquals("javascript: window.bridge.messageFromNative(\"{\\\"unameEnc\\\":\\\"enc-7f3a\\\",\\\"company\\\":\\\"partnerco\\\"}\")",
                page.getLastEvaluatedJavascript());
    }

    @Test
    public void referralLinkSignsInThroughTheServerAndOpensTheDashboard() throws Exception {
        // The token is the BackendStub user's referral value, so the server recognises it.
        String token = BackendStub.user().get("referral").getAsString();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.learnapp.example/referral?" + token))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Confirms the manifest routes this browsable VIEW link to the splash, as the system would
        // resolve it.
        assertEquals(SplashScreenActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SplashScreenActivity splash = launch(link);
        TestUtil.idle(2100);
        // The referral request runs off the main thread; polling until some activity is queued
        // lets its answer arrive.
        TestUtil.waitOnMainLooper(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);

        // The request body carries the token under refralauth; the answer's credentials land in
        // settings and the token in referral_store.
        assertTrue(server.last("Refralauth/").body.contains("\"refralauth\":\"" + token + "\""));
        assertEquals(token, app.getSharedPreferences("referral_store", Context.MODE_PRIVATE).getString("last_referral_link", null));
        assertEquals("learner@example.com", settings.getString("login_id_from_referal", null));
        assertEquals("Mastero#387", settings.getString("password_from_referal", null));
        Intent dashboard = next();
        assertEquals(WebChallengeAllGamesActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(0, dashboard.getIntExtra("challengeCode", -1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void referralLinkRules() throws Exception {
        // a token the server does not know signs nobody in: the splash stays
        SplashScreenActivity wrong = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.learnapp.example/referral?ref-000000")));
        TestUtil.idle(2100);
        TestUtil.waitOnMainLooper(() -> server.last("Refralauth/") != null, 10000);
        // Another 500 ms after the request arrives gives its answer time to be handled before
        // checking that nothing started.
        TestUtil.idle(500);
        assertNull(next());
        assertFalse(wrong.isFinishing());

        // the same link again is not sent again: the dashboard opens after the second timer
        int calls = server.requests().size();
        SplashScreenActivity again = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.learnapp.example/referral?ref-000000")));
        TestUtil.idle(4100);
        Intent dashboard = next();
        // On this route the dashboard is opened with init_intent set to splash after the second
        // timer.
        assertEquals("splash", dashboard.getStringExtra("init_intent"));
        assertTrue(again.isFinishing());
        assertEquals(calls, server.requests().size());

        // a new link while someone is signed in logs that user out first (which closes the splash),
        // and the referral's answer still opens the dashboard
        settings.edit().putBoolean("logged_in", true).putString("email", "someone@example.com").commit();
        String token = BackendStub.user().get("referral").getAsString();
        SplashScreenActivity signedIn = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.learnapp.example/referral?" + token)));
        TestUtil.idle(2100);
        assertTrue(signedIn.isFinishing());
        assertFalse(settings.getBoolean("logged_in", false));
        // Waits for both the dashboard start and the logout request, since they arrive from
        // background work in either order.
        TestUtil.waitOnMainLooper(() -> shadowOf(app).peekNextStartedActivity() != null && server.last("logout/") != null, 10000);
        assertTrue(server.last("logout/").body.contains("someone@example.com"));
        assertEquals(WebChallengeAllGamesActivity.class.getName(), next().getComponent().getClassName());
    }
}
