/*
 * Checks the install-referrer broadcast receiver under Robolectric with a stubbed backend and no
 * user signed in. A referrer without utm_content must change nothing. One whose utm_content
 * carries the stub user's referral token must sign the user in, store their details in
 * "application_settings", log the login with the analytics and app servers, and start
 * InitializeDashboard as a new, cleared task. An empty utm_source must not block this.
 */
package telvelor.mastero.receivers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendStub;
import telvelor.mastero.StubRule;
import telvelor.mastero.InitializeDashboard;
import telvelor.mastero.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class ReferalReceiverTest {
    @Rule
    public final StubRule server = new StubRule();
    /**
     * The same application instance receives the broadcast and holds the preferences and started
     * activities that the test inspects.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    private void referrer(String referrer) {
        // The action and "referrer" extra are what the Play Store install referrer broadcast uses.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Delivery of the broadcast is queued on the main looper, so idling runs the receiver
        // before the assertions.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void installReferrerSignsTheUserInAndBuildsTheDashboard() throws Exception {
        SharedPreferences settings = app.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

        // a referrer without utm_content is no referral
        referrer("utm_source=google-play&utm_medium=organic");
        // The flag stays false, which shows the receiver stopped before doing any work.
        assertFalse(settings.getBoolean("referal_receiver_invoked", false));
        assertTrue(server.requests().isEmpty());

        // The referral token comes from the stub's own user, so the backend recognises it.
        String token = BackendStub.user().get("referral").getAsString();
        referrer("utm_source=partner&utm_content=" + token + "&utm_campaign=spring");
        assertTrue(settings.getBoolean("referal_receiver_invoked", false));
        // The sign-in runs in steps over the network. The test waits for the last of them: the
        // analytics login post and the stored session id.
        TestUtil.waitOnMainLooper(() -> server.last("user-login/") != null
                && settings.getString("session_id", null) != null, 10000);

        // The referral token is posted as "refralauth" in the request body.
        assertTrue(server.last("Refralauth/").body.contains("\"refralauth\":\"" + token + "\""));
        assertEquals("501", settings.getString("user_id", null));
        assertEquals("learner@example.com", settings.getString("email", null));
        assertEquals("7", settings.getString("comp_id", null));
        // Both flags must be true for the user to count as signed in.
        assertTrue(settings.getBoolean("logged_in", false) && settings.getBoolean("user_authenticated", false));
        assertTrue(server.last("saveuserlog/").body.contains("learner@example.com"));
        assertEquals("Saved", settings.getString("session_id", null));
        // The login post goes to the versioned analytics path.
        assertEquals("/v1/user-login/", server.last("user-login/").path);

        Intent dashboard = shadowOf(app).getNextStartedActivity();
        assertEquals(InitializeDashboard.class.getName(), dashboard.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The flags are masked, so other flags the receiver adds do not matter, but both NEW_TASK
        // and CLEAR_TASK must be set.
        assertEquals(flags, dashboard.getFlags() & flags);
        // Only one activity may be started; a second would mean the dashboard was opened twice.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void referrerWithAnEmptyUtmValueStillSignsIn() throws Exception {
        // an empty utm_source does not stop the referral
        SharedPreferences settings = app.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        // utm_source is present but empty, and utm_content still carries the token.
        referrer("utm_source=&utm_content=" + BackendStub.user().get("referral").getAsString());
        TestUtil.waitOnMainLooper(() -> settings.getString("session_id", null) != null, 10000);
        assertEquals("501", settings.getString("user_id", null));
        assertEquals(InitializeDashboard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
