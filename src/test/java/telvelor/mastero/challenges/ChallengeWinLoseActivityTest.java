/*
 * Runs the win/lose screen the way a game reaches it. finish builds a bare activity, lets
 * ChallengeHelper start the result screen from it, and sets that intent up as a
 * ChallengeWinLoseActivity. Before every test, setUp gives level 1's first challenge an Unlocked
 * status and a max score of 120, the value scores are rated against. The tests check the
 * completion post and the shared preferences it sets, the star rating, and the NEXT CHALLENGE and
 * CHALLENGE LIST buttons. They also check feedback requests per module, loss reasons and replay,
 * and what happens with a stopped server or a module with no statuses.
 */
package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;
import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.helpers.ChallengeHelper;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

@RunWith(RobolectricTestRunner.class)
public class ChallengeWinLoseActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The settings file the result screen reads and writes; tests seed it and check it directly.
     */
    private final SharedPreferences settings = app.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
    private Module module;
    private Challenge popcornMatch;

    @Before
    public void setUp() {
        // as the challenge list hands it on: level 1's Popcorn Match with its dynamic status and max score
        module = TestUtil.modules().get(0);
        popcornMatch = module.getLevels().get(0).getChallenges().get(0);
        popcornMatch.setStatus("Unlocked");
        popcornMatch.setMaxscore("120");
    }

    @Test
    public void winPostsTheCompletionRatesTheScoreAndOpensTheNextChallenge() throws Exception {
        // the modules the dashboard keeps for NEXT CHALLENGE
        settings.edit().putString("main_module_data", TestUtil.stubText("GetAllModulesV4.json")).commit();
        // A win with 100 points and neither timer nor lives exhausted.
        Activity screen = finish(false, false, 100);
        TextView button = screen.findViewById(R.id.result_text_win);
        // The button text changes only after the completion and status calls have returned, within
        // 10000 ms.
        TestUtil.waitOnMainLooper(() -> "NEXT CHALLENGE".contentEquals(button.getText()), 10000);

        BackendStub.Received completion = server.last("SaveLevelcomplition/");
        assertEquals("POST", completion.method);
        // The completion body holds the email and the module, level and challenge ids, all as
        // strings.
        assertEquals(JsonParser.parseString("{\"Email\":\"learner@example.com\",\"module_id\":\"1\",\"level_id\":\"1\",\"Chalenge_id\":\"101\"}"),
                JsonParser.parseString(completion.body));
        assertEquals("/api/app/Dynamictextchallenges/learner@example.com/1", server.last("Dynamictextchallenges/").path);
        // The win leaves preferences that make the challenge list refresh and record the next
        // challenge's module.
        assertEquals("complete", settings.getString("last_challenge_status", null));
        assertEquals("YES", settings.getString("refresh_challenge_list_dynamic_text", null));
        assertEquals("1", settings.getString("next_challenge_entity_module_id", null));
        // A win in module 1 does not ask for feedback.
        assertFalse(app.getSharedPreferences("feedback_store", Context.MODE_PRIVATE).getBoolean("show_feedback_screen", false));

        // 100 of 120 with 88 to pass (level 1 MRR: 1 * 11 * 8) rates 37 %: two stars of three
        TestUtil.idle(7000);
        // After 7000 ms of animation the counter shows the score over the max score.
        assertEquals("100/120", ((TextView) screen.findViewById(R.id.score_counter_text)).getText().toString());
        // Star 2's empty outline is hidden and star 3's is shown, so two stars are filled.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.star_2_empty_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.star_3_empty_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_result_button_win).getVisibility());

        // the first unlocked challenge of level 1 in the stand-in's statuses
        screen.findViewById(R.id.bottom_result_button_win).performClick();
        // NEXT CHALLENGE opens the title screen with the Challenge and Module objects and level 1,
        // and closes the result screen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengeTitleScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, (int) ((Challenge) next.getSerializableExtra("challenge")).getId());
        assertEquals(1, (int) ((Module) next.getSerializableExtra("mModule")).getModuleId());
        assertEquals(1, next.getIntExtra("levelID", 0));
        assertTrue(screen.isFinishing());

        // without network the completion is not saved: a toast, and the button stays loading
        server.shutdown();
        // Requests now go to the stopped server's URL and fail to connect.
        System.setProperty("mastero.server", server.url());
        Activity offline = finish(false, false, 100);
        TestUtil.waitOnMainLooper(() -> ShadowToast.showedToast("Something went wrong while connecting to the server"), 10000);
        // With the completion unsaved, the button keeps its Loading.. text.
        assertEquals("Loading..", ((TextView) offline.findViewById(R.id.result_text_win)).getText().toString());
    }

    @Test
    public void lossShowsItsReasonAndReplaysTheChallenge() throws Exception {
        // A loss by lives with a score of 0.
        Activity lives = finish(false, true, 0);
        TextView reason = lives.findViewById(R.id.game_over_reason_tv);
        View replay = lives.findViewById(R.id.bottom_result_button);
        assertEquals(app.getString(R.string.out_of_lives), reason.getText().toString());
        assertEquals(View.GONE, lives.findViewById(R.id.win_screen_llt).getVisibility());
        // The replay button stays invisible at first and is visible by 2400 ms.
        assertEquals(View.INVISIBLE, replay.getVisibility());
        TestUtil.idle(2400);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        Intent again = shadowOf(lives).getNextStartedActivity();
        assertEquals(ChallengeTitleScreenActivity.class.getName(), again.getComponent().getClassName());
        // Replay passes the challenge id and level id as int extras, where NEXT CHALLENGE passes
        // the Challenge object.
        assertEquals(101, again.getIntExtra("challengeID", 0));
        assertEquals(1, again.getIntExtra("levelID", 0));
        assertTrue(lives.isFinishing());

        // A timer loss shows the time's-up title and reason.
        Activity time = finish(true, false, 0);
        assertEquals("TIME'S UP!", ((TextView) time.findViewById(R.id.game_over_tv)).getText().toString());
        assertEquals(app.getString(R.string.times_up),
                ((TextView) time.findViewById(R.id.game_over_reason_tv)).getText().toString());

        // a game ended with no points and no loss is not a win either
        Activity nothing = finish(false, false, 0);
        assertEquals(View.GONE, nothing.findViewById(R.id.win_screen_llt).getVisibility());

        // The sleep lets any background request land and idle delivers its reply; none of the
        // three non-wins may have posted a completion.
        Thread.sleep(200);
        TestUtil.idle(100);
        assertNull(server.last("SaveLevelcomplition/"));
    }

    @Test
    public void challengeListAfterFourCompletedAsksForFeedbackOncePerModule() throws Exception {
        SharedPreferences feedback = app.getSharedPreferences("feedback_store", Context.MODE_PRIVATE);
        // With module 9, the status lookup reports level 1 as all completed, so the button
        // switches to CHALLENGE LIST.
        module.setModuleId(9); // the stand-in's statuses for module 9: level 1 all completed
        Activity screen = finish(false, false, 100);
        TextView button = screen.findViewById(R.id.result_text_win);
        TestUtil.waitOnMainLooper(() -> "CHALLENGE LIST".contentEquals(button.getText()), 10000);
        // Feedback is flagged for the screen and for module 9, and module 9 is stored as last
        // played.
        assertTrue(feedback.getBoolean("show_feedback_screen", false));
        assertTrue(feedback.getBoolean("9", false));
        assertEquals("9", feedback.getString("last_module_played", null));
        // CHALLENGE LIST only closes the screen and starts nothing.
        screen.findViewById(R.id.bottom_result_button_win).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // once the feedback is given, the same module does not ask again
        feedback.edit().putBoolean("show_feedback_screen", false).commit();
        // A second win in module 9 after the flag is reset: the module's own flag, already set,
        // keeps the request off.
        Activity again = finish(false, false, 100);
        TestUtil.waitOnMainLooper(() -> "CHALLENGE LIST".contentEquals(((TextView) again.findViewById(R.id.result_text_win)).getText()), 10000);
        assertFalse(feedback.getBoolean("show_feedback_screen", false));

        // company 142 always goes back to the list, without asking
        app.getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit().putString("comp_id", "142").commit();
        // Back to module 1 with the company id set: the list button appears, yet module 1 is never
        // flagged.
        module.setModuleId(1);
        Activity company = finish(false, false, 100);
        TestUtil.waitOnMainLooper(() -> "CHALLENGE LIST".contentEquals(((TextView) company.findViewById(R.id.result_text_win)).getText()), 10000);
        assertFalse(feedback.getBoolean("1", false));
    }

    @Test
    public void winForAModuleWithoutStatusesKeepsTheScreenUp() throws Exception {
        // the stand-in has no challenge statuses for module 5: the lookup answers 404
        module.setModuleId(5);
        Activity screen = finish(false, false, 100);
        // Waits for the status request, then sleeps and idles so its 404 reply is handled before
        // the checks.
        TestUtil.waitOnMainLooper(() -> server.last("Dynamictextchallenges/") != null, 10000);
        Thread.sleep(200);
        TestUtil.idle(100);
        assertEquals("/api/app/Dynamictextchallenges/learner@example.com/5", server.last("Dynamictextchallenges/").path);
        // A failed status lookup leaves the result screen open.
        assertFalse(screen.isFinishing());
    }

    /** Ends the game as the games do: ChallengeHelper starts the win/lose screen from the game. */
    private Activity finish(boolean timerExhaust, boolean lifeExhaust, int score) {
        // A plain Activity is enough to stand in for the game, since only the intent it would
        // start is used.
        Activity game = Robolectric.buildActivity(Activity.class).get();
        // The module id is read from module at each call, so tests that change it before calling
        // finish see it in the lookup path.
        new ChallengeHelper(game, "learner@example.com", popcornMatch, module, "1",
                String.valueOf(module.getModuleId()), timerExhaust, lifeExhaust, score).startChallengeWinLoseActivity();
        // The started intent is used unchanged to build the result screen and run it through
        // setup.
        return Robolectric.buildActivity(ChallengeWinLoseActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }
}
