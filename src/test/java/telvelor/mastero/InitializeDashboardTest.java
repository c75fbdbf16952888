/*
 * Robolectric tests that start InitializeDashboard against a StubRule server that signs a user in
 * first, after seeding the shared "application_settings" preferences. Each test waits for the
 * screen the activity starts, then checks which class it is, the modules passed in its "mainData"
 * extra, which backend paths were requested, and what the preferences hold afterwards. The cases
 * cover a forced full reload, reuse of cached data, a company listed for the web dashboard, being
 * offline, and repeated failed retries.
 */
package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telvelor.mastero.models.modules.Module;
import telvelor.mastero.webgames.WebChallengeAllGamesActivity;

/** InitializeDashboard builds the modules and hands them to the dashboard of the user's company. */
@RunWith(RobolectricTestRunner.class)
public class InitializeDashboardTest {
    /**
     * The rule runs TestUtil::signIn before each test; server.last(path) is null when no request
     * matched, which the assertNull checks rely on.
     */
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The activity reads and writes this same preference file, so tests seed it before build and
     * inspect it afterwards.
     */
    private final SharedPreferences settings = app.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

    /** Runs InitializeDashboard until it starts the next screen, and returns that screen's Intent. */
    private Intent build(InitializeDashboard[] screen) throws InterruptedException {
        // setup() takes the activity through create, start and resume; the caller's array receives
        // it so a test can later check isFinishing.
        screen[0] = Robolectric.buildActivity(InitializeDashboard.class).setup().get();
        // The next screen starts only after asynchronous replies arrive, so this polls the main
        // looper for up to 15 s; peek leaves the Intent queued for the following get.
        TestUtil.waitOnMainLooper(() -> shadowOf(app).peekNextStartedActivity() != null, 15000);
        // getNextStartedActivity removes the Intent, so a second build in the same test sees only
        // the screen its own activity started.
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Module> mainData(Intent intent) {
        // The list travels as a Serializable extra, so the cast is unchecked.
        return (ArrayList<Module>) intent.getSerializableExtra("mainData");
    }

    @Test
    public void fullReloadFetchesModulesAndOpensTheNativeDashboard() throws Exception {
        // "YES" forces the full reload, and the stored empty module list and the "tabbar" key must
        // not survive it.
        settings.edit().putString("master_data_refresh", "YES").putString("main_module_data", "{\"modules4\":[]}")
                .putString("tabbar", "performance").commit();
        InitializeDashboard[] screen = new InitializeDashboard[1];
        Intent next = build(screen);

        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, mainData(next).size());
        assertEquals("Game Arcade", mainData(next).get(0).getModuleName());
        assertEquals("0 microskill challenges completed", mainData(next).get(0).getModuleChallengeCompleted());
        assertTrue(screen[0].isFinishing());
        assertNotNull(server.last("RefreshData/learner@example.com"));
        assertNotNull(server.last("GetAllModulesV4/learner@example.com"));
        assertNotNull(server.last("Dynamictextdashboard/learner@example.com"));
        // the preferences are cleared but for the kept keys, and the fresh module data is stored
        assertEquals(3, JsonParser.parseString(settings.getString("main_module_data", "{}")).getAsJsonObject()
                .getAsJsonArray("modules4").size());
        // After the reload the flag is reset, the tracker id and email are kept or set, and
        // "tabbar" is gone.
        assertEquals("NO", settings.getString("master_data_refresh", null));
        assertEquals(125, settings.getInt("update_tracker_id", 0));
        assertEquals("learner@example.com", settings.getString("email", null));
        assertFalse(settings.contains("tabbar"));
        assertEquals("show", settings.getString("show_performance", null));

        // The refresh status report and the document store are written after the next screen
        // starts, hence this separate wait.
        TestUtil.waitOnMainLooper(() -> server.last("sendrefreshstatus") != null
                && !app.getSharedPreferences("document_prefs", Context.MODE_PRIVATE).getString("documents_store", "").isEmpty(), 10000);
        assertEquals("1", TestUtil.lastJson(server, "sendrefreshstatus").get("update_id").getAsString());
        assertNotNull(server.last("contentrepository/learner@example.com"));
        assertTrue(new java.io.File(app.getFilesDir(), "repository").isDirectory());
    }

    @Test
    public void cachedModulesAndDynamicTextAreUsedWhenNothingChanged() throws Exception {
        // the stored dynamic text carries the user's times for module 1 (set and read under one name)
        String dynamic = TestUtil.stubText("Dynamictextdashboard.json")
                .replaceFirst("\"module_Start_Time\": \"\"", "\"module_Start_Time\": \"03/01/2030 9:00:00 AM\"")
                .replaceFirst("\"module_End_Time\": \"\"", "\"module_End_Time\": \"03/15/2030 2:05:09 PM\"");
        // Cached modules plus "NO" for the dynamic text means neither list should be fetched.
        settings.edit().putString("main_module_data", TestUtil.stubText("GetAllModulesV4.json"))
                .putString("module_dynamic_data", dynamic)
                .putString("refresh_dashboard_dynamic_text", "NO").commit();
        Intent next = build(new InitializeDashboard[1]);

        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        Module arcade = mainData(next).get(0);
        assertEquals("03/01/2030 9:00:00 AM", arcade.getModuleStarttime());
        assertEquals("03/15/2030 2:05:09 PM", arcade.getModuleEndtime());
        assertEquals("24 learners", arcade.getModuleLearner());
        // A second of idling gives any late request time to reach the server before the three null
        // checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(server.last("GetAllModulesV4"));
        assertNull(server.last("Dynamictextdashboard"));
        assertNull(server.last("sendrefreshstatus"));
    }

    @Test
    public void missingCachedDynamicTextIsFetched() throws Exception {
        // the modules are cached and the dynamic text is marked unchanged, but none was ever stored
        settings.edit().putString("main_module_data", TestUtil.stubText("GetAllModulesV4.json"))
                .putString("refresh_dashboard_dynamic_text", "NO").commit();
        // The modules come from the cache, but dynamic text is still fetched because none is
        // stored.
        Intent next = build(new InitializeDashboard[1]);

        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, mainData(next).size());
        assertNotNull(server.last("Dynamictextdashboard/learner@example.com"));
        assertNull(server.last("GetAllModulesV4"));
    }

    @Test
    public void newDashboardCompaniesGetTheWebDashboard() throws Exception {
        // The resource string is used as the company id, so this company must get the web
        // dashboard.
        settings.edit().putString("comp_id", app.getString(R.string.company_ids_new_dashboard)).commit();
        Intent next = build(new InitializeDashboard[1]);

        assertEquals(WebChallengeAllGamesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("challengeCode", -1));
        assertEquals(3, mainData(next).size());

        // a company whose id is only part of a listed id is not listed
        settings.edit().putString("comp_id", "14").commit();
        assertEquals(DashboardActivity.class.getName(), build(new InitializeDashboard[1]).getComponent().getClassName());
    }

    @Test
    public void offlineShowsAToastAndCloses() throws Exception {
        // Offline, the toast shows at once and the activity finishes within two seconds without
        // sending any request.
        TestUtil.offline(app);
        InitializeDashboard screen = Robolectric.buildActivity(InitializeDashboard.class).setup().get();

        assertEquals(app.getString(R.string.no_internet_connection), TestUtil.latestToast());
        assertFalse(screen.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void theFourthRetryLogsOut() throws Exception {
        // With the stub shut down and the server property pointing at port 1, every request fails,
        // so the try-again view keeps coming back.
        server.shutdown();
        System.setProperty("mastero.server", "http://127.0.0.1:1/");
        InitializeDashboard screen = Robolectric.buildActivity(InitializeDashboard.class).setup().get();
        View tryAgain = screen.findViewById(R.id.try_again_llt);
        // The first three taps retry; the fourth logs out, clearing the email, setting "tabbar" to
        // "logout" and starting no screen.
        for (int tap = 1; tap <= 4; tap++) {
            TestUtil.waitOnMainLooper(() -> tryAgain.getVisibility() == View.VISIBLE, 10000);
            assertFalse(screen.isFinishing());
            screen.findViewById(R.id.try_again_btn).performClick();
        }
        assertEquals("Logging out", TestUtil.latestToast());
        assertTrue(screen.isFinishing());
        assertNull(settings.getString("email", null));
        assertEquals("logout", settings.getString("tabbar", null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
