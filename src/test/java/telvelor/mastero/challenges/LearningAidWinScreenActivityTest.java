package telvelor.mastero.challenges;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;
import telvelor.mastero.R;
import telvelor.mastero.TestUtil;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

/** The learning aid's win screen, started with the extras LearningAidV2Activity sends at the end of
 *  module 2's challenge 201 (V3 sends the same keys). */
@RunWith(RobolectricTestRunner.class)
public class LearningAidWinScreenActivityTest {
    private final BackendStub server = new BackendStub();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = ApplicationProvider.getApplicationContext();
        TestUtil.signIn(app);
        // the password a native sign-in keeps, which the analytics token is asked for with
        app.getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit()
                .putString("password", BackendStub.user().get("password").getAsString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private LearningAidWinScreenActivity start() {
        Challenge challenge = TestUtil.modules().get(1).getLevels().get(0).getChallenges().get(0);
        Intent intent = new Intent(app, LearningAidWinScreenActivity.class)
                .putExtra("challengeID", 201)
                .putExtra("challenge", challenge)
                .putExtra("level_id", "1")
                .putExtra("module_id", "2")
                .putExtra("total_score", 40)
                .putExtra("played_any_challenge", true)
                .putExtra("total_timespent", "95")
                .putExtra("challenge_started_in_bonus_period", false)
                .putExtra("challenge_position", 5)
                .putExtra("is_app_started_from_notification", false)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(LearningAidWinScreenActivity.class, intent).setup().get();
    }

    private JsonObject posted(String path) throws InterruptedException {
        TestUtil.waitOnMainLooper(() -> server.last(path) != null, 10000);
        return JsonParser.parseString(server.last(path).body).getAsJsonObject();
    }

    @Test
    public void postsTheScoreAndCompletionThenOpensTheNextChallenge() throws Exception {
        // the modules as the dashboard caches them
        String modules = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/stubdata/GetAllModulesV4.json"),
                StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
        app.getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit().putString("main_module_data", modules).commit();
        LearningAidWinScreenActivity activity = start();

        JsonObject score = posted("Saveuserscorenew/");
        assertEquals("learner@example.com", score.get("Email").getAsString());
        assertEquals("2", score.get("module_id").getAsString());
        assertEquals("1", score.get("level_id").getAsString());
        assertEquals("201", score.get("Chalenge_id").getAsString());
        assertEquals("40", score.get("score").getAsString());
        assertEquals("N", score.get("flag").getAsString());
        JsonObject completion = posted("SaveLevelcomplition/");
        assertEquals("201", completion.get("Chalenge_id").getAsString());
        JsonObject answers = posted("challenge-answers/");
        assertEquals("201", answers.get("challenge_id").getAsString());
        assertEquals("success", answers.get("completion").getAsString());
        assertEquals("40", answers.get("score").getAsString());
        assertEquals("95", answers.get("timespent").getAsString());
        assertEquals(0, answers.getAsJsonArray("questions").size());

        TestUtil.waitOnMainLooper(() -> activity.findViewById(R.id.btn_next).isEnabled(), 10000);
        TestUtil.waitOnMainLooper(() -> "complete".equals(app.getSharedPreferences("application_settings", Context.MODE_PRIVATE)
                .getString("last_challenge_status", null)), 10000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100)); // the score counts up
        assertEquals("40", ((TextView) activity.findViewById(R.id.score_text)).getText().toString());
        assertEquals("NEXT CHALLENGE", ((TextView) activity.findViewById(R.id.result_text)).getText().toString());

        // level 1's first unlocked challenge is 201 itself: its learning aid version is asked for, and V2 opens again
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(activity.isFinishing());
        TestUtil.waitOnMainLooper(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        assertTrue(server.last("GetILAStatusv2/").path.endsWith("/2"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LearningAidV2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((Module) next.getSerializableExtra("mModule")).getModuleId().intValue());
        assertEquals(201, ((Challenge) next.getSerializableExtra("challenge")).getId().intValue());
        assertEquals(1, next.getIntExtra("levelID", 0));
        assertEquals(201, next.getIntExtra("challengeID", 0));
    }

    @Test
    public void withoutNetworkItSavesNothingAndLetsTheLearnerGoOn() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LearningAidWinScreenActivity activity = start();

        assertTrue(activity.findViewById(R.id.btn_next).isEnabled());
        assertEquals(app.getString(R.string.network_error_for_save_challenge),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        TestUtil.waitOnMainLooper(() -> server.last("Dynamictextchallenges/") != null, 10000);
        assertNull(server.last("Saveuserscorenew/"));
        assertNull(server.last("SaveLevelcomplition/"));
        assertNull(server.last("challenge-answers/"));
    }
}
