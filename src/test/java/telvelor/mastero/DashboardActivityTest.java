/*
 * Tests DashboardActivity against the StubRule server, a signed-in user and the
 * "application_settings" preferences. start() builds each dashboard through setup() and keeps its
 * controller, so tearDown can pause the ones still resumed and stop their polling before the next
 * test. Dialogs are found by shown(), which gathers every TextView text in each dialog Robolectric
 * has seen shown and returns the first still showing that has the exact text. Requests, timers and
 * popups happen off the test's path, so the tests wait on the main looper for a request, a dialog
 * or a started activity rather than asserting right after setup. PopupHelper's module name lives
 * in a singleton across tests, so it is cleared both before and after each one.
 */
package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.test.core.app.ApplicationProvider;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import telvelor.mastero.challenges.ChallengeTitleScreenActivity;
import telvelor.mastero.helpers.PopupHelper;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

/** The native dashboard, its resume banner, the push token, log-out, module timers and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);
    /**
     * Every dashboard built through start(), including second ones in a test, so tearDown reaches
     * all of them.
     */
    private final List<ActivityController<DashboardActivity>> dashboards = new ArrayList<>();
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferences settings = app.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // Marks narrative_welcome_dialog_shown as true, so its dialog is not among those the tests
        // search.
        settings.edit().putBoolean("narrative_welcome_dialog_shown", true).commit();
        PopupHelper.getInstance().setModuleName(null);
    }

    @After
    public void tearDown() {
        // onPause cancels each dashboard's polling timer
        for (ActivityController<DashboardActivity> dashboard : dashboards) {
            // A dashboard the test already paused, or one that has finished, is skipped, so
            // onPause is not driven a second time.
            if (dashboard.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                dashboard.pause();
            }
        }
        PopupHelper.getInstance().setModuleName(null);
    }

    private ActivityController<DashboardActivity> start(Intent intent) {
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        dashboards.add(dashboard);
        return dashboard;
    }

    /** Started as InitializeDashboard starts it. */
    private DashboardActivity dashboard(ArrayList<Module> modules) {
        return start(new Intent(app, DashboardActivity.class).putExtra("mainData", modules)).get();
    }

    private static void texts(View view, List<String> texts) {
        // Unlike the screen walk used for the app start, this one keeps empty texts and ignores
        // visibility, so hidden views count too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The showing dialog with a view that reads text, or null. */
    private static Dialog shown(String text) {
        // getShownDialogs also returns dialogs since dismissed, hence the isShowing check; when
        // two showing dialogs carry the text, the first in that list wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            if (dialog.isShowing() && texts.contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void listsTheModulesOpensAnAvailableOneAndRegistersTheTokenOnce() throws Exception {
        ArrayList<Module> modules = TestUtil.modules();
        // Row 2 is then locked, so tapping it below starts nothing, while row 0 opens the
        // challenge list for module 1.
        modules.get(2).setModuleStatus("locked");
        DashboardActivity dashboard = dashboard(modules);
        ListView list = dashboard.findViewById(R.id.modulesListView);
        assertEquals(3, list.getAdapter().getCount());
        List<String> row = new ArrayList<>();
        texts(list.getAdapter().getView(0, null, list), row);
        assertTrue(row.contains("Game Arcade"));
        // each row's thumbnail comes from the stand-in
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.module_thumbnail);
        TestUtil.waitOnMainLooper(() -> server.last("files/module.png") != null && thumbnail.getDrawable() != null, 10000);

        list.performItemClick(null, 2, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChallengeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Integer.valueOf(1), ((Module) next.getSerializableExtra("module")).getModuleId());

        // onResume: this version is the one the server wants, and no build of it is disabled
        TestUtil.waitOnMainLooper(() -> server.last("updateflag/") != null && server.last("globalbuild/learner@example.com") != null
                && server.last("Savedevicetoken/") != null, 10000);
        assertEquals("learner@example.com", TestUtil.lastJson(server, "updateflag/").get("Email").getAsString());
        // No "New Update!" dialog, because the installed version is the one the server accepts.
        assertNull(shown("New Update!"));
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, TestUtil.lastJson(server, "Savedevicetoken/").get("device_token").getAsString());
        assertEquals(token, settings.getString("firebase_token", null));

        // the token is posted only the first time
        dashboard(TestUtil.modules());
        TestUtil.waitOnMainLooper(() -> server.requests("updateflag/").size() == 2, 10000);
        assertEquals(1, server.requests("Savedevicetoken/").size());
    }

    @Test
    public void anEmptyModuleListOpensWithoutTheHint() {
        // the onboarding hint is due, but there is no first row to point at
        DashboardActivity dashboard = dashboard(new ArrayList<>());
        assertEquals(0, ((ListView) dashboard.findViewById(R.id.modulesListView)).getAdapter().getCount());
        assertEquals(View.GONE, dashboard.findViewById(R.id.hint_container).getVisibility());
    }

    @Test
    public void theTimerShowsTheServerPopupAndPostsItsAnswer() throws Exception {
        dashboard(TestUtil.modules());
        // The popup comes from the dashboard's timer, not from setup, so the test waits for it.
        TestUtil.waitOnMainLooper(() -> shown("Welcome back") != null, 10000);
        Dialog popup = shown("Welcome back");
        // The call-to-action closes the popup and posts its update id, 41, with the user's email.
        // It also requests RefreshData, and starts no screen.
        popup.findViewById(R.id.cta_btn).performClick();
        assertFalse(popup.isShowing());
        TestUtil.waitOnMainLooper(() -> server.last("updatepopup/") != null, 10000);
        assertEquals("41", TestUtil.lastJson(server, "updatepopup/").get("update_id").getAsString());
        assertEquals("learner@example.com", TestUtil.lastJson(server, "updatepopup/").get("Email").getAsString());
        assertNotNull(server.last("RefreshData/learner@example.com"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forceUpdateAndDisabledBuildBlockTheDashboard() throws Exception {
        // This email and a lowered versionName make the server's replies both demand an update and
        // mark this build disabled, so both dialogs show together.
        settings.edit().putString("email", "outdated@example.com").commit();
        // The package manager's stored info is edited in place, so the versionName the app reads
        // from it is the lowered one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.80";
        dashboard(TestUtil.modules());

        TestUtil.waitOnMainLooper(() -> shown("Please update Master-O to continue.") != null && shown("New Update!") != null, 10000);
        AlertDialog update = (AlertDialog) shown("Please update Master-O to continue.");
        // The update dialog cannot be cancelled; its neutral button is the only way out, and it
        // opens the store page for this package.
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // idle() runs what the click posted before the started intent is read.
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=telvelor.mastero", store.getDataString());
        // While the dashboard is blocked this way, no updateflag request is made.
        assertNull(server.last("updateflag/"));
    }

    @Test
    public void aDisabledUserIsLoggedOut() throws Exception {
        settings.edit().putString("email", "disabled@example.com").commit();
        // A feedback_store entry and a Freshchat user property are seeded first, so the checks
        // below can show that logging out clears both.
        app.getSharedPreferences("feedback_store", Context.MODE_PRIVATE).edit().putBoolean("1", true).commit();
        Freshchat.getInstance(app).setUserProperties(Collections.singletonMap("userId", "disabled@example.com"));
        DashboardActivity dashboard = dashboard(TestUtil.modules());

        TestUtil.waitOnMainLooper(() -> shown(app.getString(R.string.access_has_been_disabled)) != null, 10000);
        AlertDialog disabled = (AlertDialog) shown(app.getString(R.string.access_has_been_disabled));
        assertFalse(shadowOf(disabled).isCancelable());
        // The positive button is the only way past the non-cancellable dialog. It finishes the
        // dashboard, removes the stored email, sets "tabbar" to "logout" and posts the email to
        // logout/.
        disabled.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(dashboard.isFinishing());
        assertNull(settings.getString("email", null));
        assertEquals("logout", settings.getString("tabbar", null));
        assertTrue(app.getSharedPreferences("feedback_store", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(Freshchat.getInstance(app).getUserProperties().isEmpty());
        TestUtil.waitOnMainLooper(() -> server.last("logout/") != null, 10000);
        assertEquals("disabled@example.com", TestUtil.lastJson(server, "logout/").get("Email").getAsString());
    }

    @Test
    public void surveysAndTrainingFeedbackAreOffered() throws Exception {
        TestUtil.signInWithPassword(app);
        // show_feedback_screen set to true makes the feedback entry on the dashboard visible.
        app.getSharedPreferences("feedback_store", Context.MODE_PRIVATE).edit().putBoolean("show_feedback_screen", true).commit();
        DashboardActivity dashboard = dashboard(TestUtil.modules());
        View feedback = dashboard.findViewById(R.id.feedback_container);
        assertEquals(View.VISIBLE, feedback.getVisibility());

        TestUtil.waitOnMainLooper(() -> shown("Enjoying Master-O?") != null, 10000);
        // Dismissing the survey posts survey_id 9 with the preference "dismiss".
        shown("Enjoying Master-O?").findViewById(R.id.dismiss_btn).performClick();
        TestUtil.waitOnMainLooper(() -> server.last("user-survey-preference/") != null, 10000);
        assertEquals("9", TestUtil.lastJson(server, "user-survey-preference/").get("survey_id").getAsString());
        assertEquals("dismiss", TestUtil.lastJson(server, "user-survey-preference/").get("preference").getAsString());

        String trainer = "You have completed a course, \nplease share your feedback.";
        TestUtil.waitOnMainLooper(() -> shown(trainer) != null, 10000);
        // Submitting the course-feedback dialog adds an overlay to root_layout whose WebView loads
        // files/feedback.html from the server.
        shown(trainer).findViewById(R.id.submit_btn).performClick();
        ViewGroup root = dashboard.findViewById(R.id.root_layout);
        // The overlay is taken as root_layout's last child, with the WebView as its first child,
        // so this relies on the overlay being added after all other children.
        ViewGroup overlay = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        assertEquals(server.url() + "files/feedback.html", shadowOf((WebView) overlay.getChildAt(0)).getLastLoadedUrl());

        feedback.performClick();
        assertEquals(UserFeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theResumeBannerReopensAnIncompleteChallenge() throws Exception {
        Module arcade = TestUtil.modules().get(0);
        Challenge popcorn = arcade.getLevels().get(0).getChallenges().get(0);
        // A last played challenge is stored first; the banner then depends only on
        // last_challenge_status, hidden for "complete" and shown for "incomplete".
        Commons.storeLastPlayedChallenge(app, arcade, 1, popcorn);
        settings.edit().putBoolean("was_narrative_sequence_complete", true).putString("last_challenge_status", "complete").commit();
        View banner = dashboard(TestUtil.modules()).findViewById(R.id.resume_challenge);
        assertEquals(View.GONE, banner.getVisibility());

        settings.edit().putString("last_challenge_status", "incomplete").commit();
        DashboardActivity dashboard = dashboard(TestUtil.modules());
        banner = dashboard.findViewById(R.id.resume_challenge);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Game Arcade", ((TextView) dashboard.findViewById(R.id.resume_challenge_name)).getText().toString());
        // The banner's button reopens the stored challenge, 101 of level 1 in module 1.
        dashboard.findViewById(R.id.resume_challenge_btn).performClick();
        TestUtil.assertOpensChallenge(shadowOf(app).getNextStartedActivity(), ChallengeTitleScreenActivity.class, 1, 1, 101);
    }

    @Test
    public void anExpiredModuleIsReportedAndTheDashboardRebuilt() throws Exception {
        // module 1 expires and module 2 has a timer, at the times the dynamic text gives for this user
        settings.edit().putString("main_module_data", TestUtil.stubText("GetAllModulesV4.json")
                        .replaceFirst("\"available\"", "\"expire\"").replaceFirst("\"available\"", "\"timer\""))
                .putString("module_dynamic_data", TestUtil.stubText("Dynamictextdashboard.json")
                        .replaceFirst("\"module_Start_Time\": \"\"", "\"module_Start_Time\": \"12/01/2019 10:00:00 AM\"")
                        .replaceFirst("\"module_End_Time\": \"\"", "\"module_End_Time\": \"01/01/2020 10:00:00 AM\"")
                        .replaceFirst("\"module_Start_Time\": \"\"", "\"module_Start_Time\": \"12/01/2098 10:00:00 AM\"")
                        .replaceFirst("\"module_End_Time\": \"\"", "\"module_End_Time\": \"01/01/2099 10:00:00 AM\""))
                .putString("refresh_dashboard_dynamic_text", "NO").commit();
        // InitializeDashboard starts DashboardActivity itself; its intent is then built through
        // start(), so tearDown also covers that dashboard.
        Robolectric.buildActivity(InitializeDashboard.class).setup();
        TestUtil.waitOnMainLooper(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        DashboardActivity dashboard = start(shadowOf(app).getNextStartedActivity()).get();
        ListView list = dashboard.findViewById(R.id.modulesListView);
        List<String> row = new ArrayList<>();
        texts(list.getAdapter().getView(0, null, list), row);
        assertTrue(row.contains("Module expired"));

        // All three are awaited together because the expiry post, the popup module name and the
        // finish can come in any order.
        TestUtil.waitOnMainLooper(() -> server.last("updatenanoskillstatus/") != null
                && PopupHelper.getInstance().getModuleName() != null && dashboard.isFinishing(), 10000);
        JsonObject expired = TestUtil.lastJson(server, "updatenanoskillstatus/");
        assertEquals("1", expired.get("module_id").getAsString());
        assertEquals("e", expired.get("flag").getAsString());
        assertEquals("learner@example.com", expired.get("Email").getAsString());
        // A single updatenanoskillstatus request: module 1's expiry is reported once, with flag
        // "e".
        assertEquals(1, server.requests("updatenanoskillstatus/").size());
        assertEquals("YES", settings.getString("master_data_refresh", null));
        // After the report the dashboard sets master_data_refresh to "YES", starts
        // InitializeDashboard again and finishes.
        assertEquals(InitializeDashboard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());

        // the rebuilt dashboard tells the user
        dashboard(TestUtil.modules());
        Dialog popup = shown("Game Arcade has expired");
        assertNotNull(popup);
        popup.findViewById(R.id.cta_btn).performClick();
        assertNull(PopupHelper.getInstance().getModuleName());
    }

    @Test
    public void leavingTheAppPostsTheJourneyAndTheLogoutStatus() throws Exception {
        TestUtil.signInWithPassword(app);
        ActivityController<DashboardActivity> dashboard = start(new Intent(app, DashboardActivity.class).putExtra("mainData", TestUtil.modules()));
        // Pausing the dashboard appends a dashboard entry to user_journey_array.
        dashboard.pause();
        SharedPreferences journey = app.getSharedPreferences("user_journey_store", Context.MODE_PRIVATE);
        assertTrue(journey.getString("user_journey_array", "").contains("\"screen\":\"dashboard\""));

        // the process goes to the background
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        if (!process.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Going to the background empties the stored journey once it has been handed off for
        // posting.
        assertEquals("", journey.getString("user_journey_array", ""));

        // ProcessLifecycleOwner outlives each test's Application, so observers of earlier tests post too:
        // wait for this dashboard's posts among them
        TestUtil.waitOnMainLooper(() -> posted("save-user-journey/", "\"screen\":\"dashboard\"")
                && posted("Updatelogoutstatus/", "{\"Email\":\"learner@example.com\",\"OS\":\"Android\",\"Version\":\"3.87\"}")
                && server.last("content-repository-tracker/") != null, 10000);
    }

    /**
     * Matches a request to path whose body contains bodyPart as plain text, so key order and
     * spacing must be exactly as the app writes its JSON.
     */
    private boolean posted(String path, String bodyPart) {
        return server.requests(path).stream().anyMatch(request -> request.body.contains(bodyPart));
    }
}
