/*
 * Tests the learning aid win screen under Robolectric: each test starts the activity with one
 * fixed set of challenge extras, then checks what it posts, what it shows and where its next
 * button leads. The server rule answers and records every request, and the tests read the bodies
 * back through TestUtil.posted and server.last. The first test caches the module list in
 * application_settings before starting, the second goes offline before starting, and the third
 * starts with module "5" so that the status lookup fails.
 */
package telvelor.mastero.challenges;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.models.modules.Challenge;

/** The learning aid's win screen, started with the extras LearningAidV2Activity sends at the end of
 *  module 2's challenge 201 (V3 sends the same keys). */
@RunWith(RobolectricTestRunner.class)
public class LearningAidWinScreenActivityTest {
    /**
     * A fresh rule per test signs in with TestUtil::signInWithPassword, so each test starts with
     * an empty request record.
     */
    @Rule
    public final StubRule server = new StubRule(TestUtil::signInWithPassword);
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Module "2" matches the module of the challenge extra, which later lets the next button
     * reopen challenge 201.
     */
    private LearningAidWinScreenActivity start() {
        return start("2");
    }

    private LearningAidWinScreenActivity start(String moduleId) {
        // Index 1 of TestUtil.modules() is the second module, and its first level's first
        // challenge is always the challenge extra; only module_id changes between the two
        // overloads.
        Challenge challenge = TestUtil.modules().get(1).getLevels().get(0).getChallenges().get(0);
        // The asserts below read these extras back: challengeID 201 is posted as "201",
        // total_score 40 as "40", total_timespent "95" as timespent "95", and level_id "1" as "1".
        Intent intent = new Intent(app, LearningAidWinScreenActivity.class)
                .putExtra("challengeID", 201)
                .putExtra("challenge", challenge)
                .putExtra("level_id", "1")
                .putExtra("module_id", moduleId)
                .putExtra("total_score", 40)
                .putExtra("played_any_challenge", true)
                .putExtra("total_timespent", "95")
                .putExtra("challenge_started_in_bonus_period", false)
                .putExtra("challenge_position", 5)
                .putExtra("is_app_started_from_notification", false)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setup() takes the activity through onCreate, onStart and onResume and makes it visible
        // before returning it.
        return Robolectric.buildActivity(LearningAidWinScreenActivity.class, intent).setup().get();
    }

    /**
     * One start is expected to post three bodies: the score, the level completion and the
     * challenge answers, all for challenge 201.
     */
    @Test
    public void postsTheScoreAndCompletionThenOpensTheNextChallenge() throws Exception {
        // the modules as the dashboard caches them
        app.getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit()
                .putString("main_module_data", TestUtil.stubText("GetAllModulesV4.json")).commit();
        // commit() writes the cache synchronously, so it is in place before start() builds the
        // activity.
        LearningAidWinScreenActivity activity = start();

        JsonObject score = TestUtil.posted(server, "Saveuserscorenew/");
        assertEquals("learner@example.com", score.get("Email").getAsString());
        assertEquals("2", score.get("module_id").getAsString());
        assertEquals("1", score.get("level_id").getAsString());
        assertEquals("201", score.get("Chalenge_id").getAsString());
        assertEquals("40", score.get("score").getAsString());
        assertEquals("N", score.get("flag").getAsString());
        JsonObject completion = TestUtil.posted(server, "SaveLevelcomplition/");
        assertEquals("201", completion.get("Chalenge_id").getAsString());
        JsonObject answers = TestUtil.posted(server, "challenge-answers/");
        assertEquals("201", answers.get("challenge_id").getAsString());
        assertEquals("success", answers.get("completion").getAsString());
        assertEquals("40", answers.get("score").getAsString());
        assertEquals("95", answers.get("timespent").getAsString());
        // The answers body carries the totals with an empty questions array for this challenge.
        assertEquals(0, answers.getAsJsonArray("questions").size());

        // Neither condition holds right after setup, so the test waits for the button to be
        // enabled and for last_challenge_status in application_settings to read "complete".
        TestUtil.waitOnMainLooper(() -> activity.findViewById(R.id.btn_next).isEnabled(), 10000);
        TestUtil.waitOnMainLooper(() -> "complete".equals(app.getSharedPreferences("application_settings", Context.MODE_PRIVATE)
                .getString("last_challenge_status", null)), 10000);
        // 2100 ms of looper time lets the count-up end on the full 40 in score_text.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100)); // the score counts up
        assertEquals("40", ((TextView) activity.findViewById(R.id.score_text)).getText().toString());
        assertEquals("NEXT CHALLENGE", ((TextView) activity.findViewById(R.id.result_text)).getText().toString());

        // level 1's first unlocked challenge is 201 itself: its learning aid version is asked for, and V2 opens again
        activity.findViewById(R.id.btn_next).performClick();
        // isFinishing is checked at once after the click, while the start of the next activity is
        // waited for.
        assertTrue(activity.isFinishing());
        TestUtil.waitOnMainLooper(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        // The status lookup's path ends with the module id, here "/2".
        assertTrue(server.last("GetILAStatusv2/").path.endsWith("/2"));
        // 2, 1 and 201 match the module, level and challenge given in the extras.
        TestUtil.assertOpensChallenge(shadowOf(app).getNextStartedActivity(), LearningAidV2Activity.class, 2, 1, 201);
    }

    /**
     * Offline, the next button is enabled at once and the network toast shows. The test waits for
     * the Dynamictextchallenges/ request, so the three null checks run only after the activity has
     * got that far.
     */
    @Test
    public void withoutNetworkItSavesNothingAndLetsTheLearnerGoOn() throws Exception {
        TestUtil.offline(app);
        LearningAidWinScreenActivity activity = start();

        assertTrue(activity.findViewById(R.id.btn_next).isEnabled());
        assertEquals(app.getString(R.string.network_error_for_save_challenge),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        TestUtil.waitOnMainLooper(() -> server.last("Dynamictextchallenges/") != null, 10000);
        assertNull(server.last("Saveuserscorenew/"));
        assertNull(server.last("SaveLevelcomplition/"));
        assertNull(server.last("challenge-answers/"));
    }

    /**
     * With module "5" the status lookup fails, result_text falls back to "Challenge List", and
     * next only finishes the screen.
     */
    @Test
    public void withoutChallengeStatusesTheButtonLeadsBackToTheList() throws Exception {
        // the stand-in has no challenge statuses for module 5: the lookup answers 404
        LearningAidWinScreenActivity activity = start("5");
        TestUtil.waitOnMainLooper(() -> activity.findViewById(R.id.btn_next).isEnabled(), 10000);
        assertEquals("Challenge List", ((TextView) activity.findViewById(R.id.result_text)).getText().toString());
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(activity.isFinishing());
    }
}
