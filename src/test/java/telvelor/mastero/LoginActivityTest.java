/*
 * Robolectric tests of LoginActivity's two-step sign-in on a 360x640 dp screen, driven through one
 * text field and one submit button. The field holds the email first; once the first request
 * succeeds its hint switches to the password string, and a second submit sends the password. The
 * tests check the JSON bodies the StubRule server received, the preferences written after success,
 * and the Intent started next. They also cover refusal paths (unknown email, wrong password,
 * offline) and requests that fail at the network level, which must hide the loader. One test
 * switches to a separate MockWebServer so it can script the exact answers.
 */
package telvelor.mastero;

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
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;

/** The native sign-in, email then password, started directly as its host would start it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LoginActivityTest {
    /**
     * No sign-in runs before these tests, so each one starts at the email step.
     */
    @Rule
    public final StubRule server = new StubRule();
    /**
     * The user object carries the email and password the stub accepts.
     */
    private final JsonObject user = BackendStub.user();
    private final Application app = ApplicationProvider.getApplicationContext();
    private LoginActivity login;
    private EditText field;
    private View submit;

    @Before
    public void setUp() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        field = login.findViewById(R.id.sign_in_user_name);
        submit = login.findViewById(R.id.sign_in_submit);
    }

    private void submit(String text) {
        // The same field serves both steps, so each submit overwrites its text before clicking.
        field.setText(text);
        submit.performClick();
    }

    private void waitForPasswordStep() throws InterruptedException {
        // The hint turning into the password string is the only sign of the second step; the
        // answer is asynchronous, hence the 10 s wait.
        TestUtil.waitOnMainLooper(() -> login.getString(R.string.password).equals(String.valueOf(field.getHint())), 10000);
    }

    private static void assertOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // at[1] is the view's top inside the window; for example, a top of 500 and a height of 48
        // give 548, which must not exceed the root height.
        assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
    }

    @Test
    public void signsInWithEmailThenPasswordAndOpensTheDashboardBuilder() throws Exception {
        // the field, its overlay, the Next button and the chat link stand on the screen
        TestUtil.idle(2000);
        View overlay = login.findViewById(R.id.sign_in_user_name_overlay);
        assertEquals(field.getHeight(), overlay.getHeight());
        assertOnScreen(field);
        assertOnScreen(submit);
        assertOnScreen(login.findViewById(R.id.txt_chat));

        // An empty submit is rejected locally with a toast and a red overlay, and no request is
        // sent.
        submit("");
        assertEquals(login.getString(R.string.please_enter_id), TestUtil.latestToast());
        assertEquals(login.getColor(R.color.red_trans_overlay), ((ColorDrawable) overlay.getBackground()).getColor());
        assertTrue(server.requests().isEmpty());

        submit(user.get("email").getAsString());
        waitForPasswordStep();
        assertEquals(user.get("email").getAsString(), TestUtil.lastJson(server, "UserAuthencryptionfirstscreenv1/").get("Email").getAsString());

        submit(user.get("password").getAsString());
        SharedPreferences settings = app.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        // logged_in is set only after the password is accepted, so waiting on it covers the whole
        // second request.
        TestUtil.waitOnMainLooper(() -> settings.getBoolean("logged_in", false), 10000);
        JsonObject step2 = TestUtil.lastJson(server, "UserAuthencryptionv1/");
        assertEquals(user.get("email").getAsString(), step2.get("Email").getAsString());
        assertEquals(user.get("password").getAsString(), step2.get("password").getAsString());
        assertEquals(user.get("password").getAsString(), settings.getString("password", null));
        // The company and user ids come from the stub's sign-in answer.
        assertEquals("7", settings.getString("comp_id", null));
        assertEquals("501", settings.getString("user_id", null));
        assertEquals(user.get("email").getAsString(),
                app.getSharedPreferences("user_detail", Context.MODE_PRIVATE).getString("email", null));

        // the take-off animation, then the dashboard builder in a new task
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InitializeDashboard.class.getName(), next.getComponent().getClassName());
        // Only these two flags are masked in, so any other flags on the Intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(login.isFinishing());
        // The login log and session id are produced after the next screen starts, so they get
        // their own wait.
        TestUtil.waitOnMainLooper(() -> server.last("user-login/") != null && settings.contains("session_id"), 10000);
        assertEquals(user.get("email").getAsString(), TestUtil.lastJson(server, "saveuserlog/").get("Email").getAsString());
    }

    @Test
    public void unknownEmailWrongPasswordAndNoNetworkAreTurnedAway() throws Exception {
        submit("nobody@example.com");
        // An unknown email is still reported to Savedevicetoken, with "NA" as the token, before
        // the refusal toast.
        TestUtil.waitOnMainLooper(() -> server.last("Savedevicetoken/") != null, 10000);
        JsonObject reported = TestUtil.lastJson(server, "Savedevicetoken/");
        assertEquals("nobody@example.com", reported.get("Email").getAsString());
        assertEquals("NA", reported.get("device_token").getAsString());
        TestUtil.waitOnMainLooper(() -> login.getString(R.string.user_not_authenticated).equals(TestUtil.latestToast()), 10000);
        assertFalse(login.getString(R.string.password).equals(String.valueOf(field.getHint())));

        submit(user.get("email").getAsString());
        waitForPasswordStep();
        submit("not-the-password");
        TestUtil.waitOnMainLooper(() -> login.getString(R.string.invalid_password).equals(TestUtil.latestToast())
                && server.requests("Savedevicetoken/").size() == 2, 10000);

        // The request count taken before going offline lets the test confirm the offline submit
        // sends nothing.
        int sent = server.requests().size();
        TestUtil.offline(app);
        submit(user.get("password").getAsString());
        assertEquals(login.getString(R.string.network_error), TestUtil.latestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(sent, server.requests().size());
        assertFalse(app.getSharedPreferences("application_settings", Context.MODE_PRIVATE).getBoolean("logged_in", false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedTokenOrSignInRequestHidesTheLoader() throws Exception {
        View loader = login.findViewById(R.id.loader_rlt);
        String wrong = login.getString(R.string.something_went_wrong);
        // Port 1 refuses connections, so the email request fails at the network level.
        System.setProperty("mastero.server", "http://127.0.0.1:1/");
        submit(user.get("email").getAsString());
        TestUtil.waitOnMainLooper(() -> wrong.equals(TestUtil.latestToast()), 10000);
        assertEquals(View.INVISIBLE, loader.getVisibility());

        System.setProperty("mastero.server", server.url());
        submit(user.get("email").getAsString());
        waitForPasswordStep();
        System.setProperty("mastero.server", "http://127.0.0.1:1/");
        for (int attempt = 0; attempt < 2; attempt++) { // with the stored token the request fails, then without it the token
            ShadowToast.reset();
            submit(user.get("password").getAsString());
            TestUtil.waitOnMainLooper(() -> wrong.equals(TestUtil.latestToast()), 10000);
            assertEquals(View.INVISIBLE, loader.getVisibility());
            // Clearing token_store makes the second attempt fetch a token first, which also fails.
            app.getSharedPreferences("token_store", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    @Test
    public void passwordAnswersWithoutAuthenticationOrNextScreenLeaveTheUserOnThePasswordStep() throws Exception {
        submit(user.get("email").getAsString());
        waitForPasswordStep();
        // A separate server lets the test script the exact bodies that the password step receives.
        MockWebServer other = new MockWebServer();
        other.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("mastero.server", other.url("/").toString());
        try {
            // an error answer without the authentication field is a refusal
            other.enqueue(new MockResponse().setBody("{}"));
            other.enqueue(new MockResponse().setBody("{}"));
            submit("any-password");
            TestUtil.waitOnMainLooper(() -> login.getString(R.string.invalid_password).equals(TestUtil.latestToast()), 10000);

            // an accepted password without a next screen saves the user and stays
            other.enqueue(new MockResponse().setBody("{\"authentication\":\"y\",\"email\":\"a@example.com\"}"));
            submit(user.get("password").getAsString());
            TestUtil.waitOnMainLooper(() -> "a@example.com".equals(app.getSharedPreferences("application_settings",
                    Context.MODE_PRIVATE).getString("email", null)), 10000);
            // Five seconds would be enough for the animation and next screen, yet the hint stays
            // on the password and nothing is started.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(login.getString(R.string.password), String.valueOf(field.getHint()));
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // The extra server is shut down in finally so a failed assertion does not leave it
            // running.
            other.shutdown();
        }
    }
}
