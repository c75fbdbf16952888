/*
 * Smoke-tests one screen from each group by building it with Robolectric from the same Intent its
 * caller would build. The splash comes from a launcher intent, Tiki Monkeys' instructions from a
 * title screen's extras, and a learning aid's win screen from a finished aid's extras. Data is
 * TestUtil's JSON read into the app's own models, so the Challenge and Module objects have the
 * types the screens cast to. The win-screen test runs against a BackendStub that is started and
 * shut down around it, signing in first.
 */
package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendStub;
import telvelor.mastero.challenges.LearningAidWinScreenActivity;
import telvelor.mastero.instructions.InstructionsTikiMonkeysActivity;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scqs;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

/** The launcher screen and one screen of each group (shell, game, learning aid) open and show
 *  their views, each started with the Intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class ScreenGroupsTest {
    /**
     * The application context, used by every test here for intents and preferences.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /** Shell: the launcher's splash screen. */
    @Test
    public void theLauncherShowsTheSplashScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context, SplashScreenActivity.class);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        // android.R.id.content holds the activity's inflated layout as its single child; the test
        // checks that layout's first view is shown.
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0).isShown());
    }

    /** Game: Tiki Monkeys' how-to-play, with the extras ChallengeTitleScreenActivity passes. */
    @Test
    public void aGamesInstructionsShowTheirFirstStep() {
        Module module = TestUtil.modules().get(0);
        // Takes module 0's level at index 2 and that level's first challenge; the extras below
        // pass levelID 3 alongside it.
        Challenge challenge = module.getLevels().get(2).getChallenges().get(0);
        Intent intent = new Intent(context, InstructionsTikiMonkeysActivity.class)
                .putExtra("challenge_data", TestUtil.stubData("GetTM.json", Scqs.class))
                .putExtra("challenge", challenge).putExtra("mModule", module)
                .putExtra("levelID", 3).putExtra("challengeID", challenge.getId());
        Activity instructions = Robolectric.buildActivity(InstructionsTikiMonkeysActivity.class, intent).setup().get();

        assertEquals("Tiki Monkeys", ((TextView) instructions.findViewById(R.id.title)).getText().toString());
        // 2100 ms of main-looper time lets the screen's delayed work run before the first step's
        // layout is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(instructions.findViewById(R.id.screen1_llt).isShown());
    }

    /** Learning aid: the win screen, with the extras LearningAidV2Activity passes, against the stand-in. */
    @Test
    public void aLearningAidsWinScreenShowsTheScoreAndItsNextButton() throws Exception {
        BackendStub server = new BackendStub();
        server.start();
        try {
            // signIn must run before the activity is built so its preferences are in place when
            // the screen starts.
            TestUtil.signIn(context);
            Module module = TestUtil.modules().get(1);
            Challenge challenge = module.getLevels().get(0).getChallenges().get(0);
            Intent intent = new Intent(context, LearningAidWinScreenActivity.class)
                    .putExtra("challengeID", challenge.getId()).putExtra("challenge", challenge)
                    .putExtra("level_id", "1").putExtra("module_id", "2").putExtra("total_score", 40)
                    .putExtra("played_any_challenge", true).putExtra("total_timespent", "12")
                    .putExtra("challenge_started_in_bonus_period", false).putExtra("challenge_position", 0);
            Activity win = Robolectric.buildActivity(LearningAidWinScreenActivity.class, intent).setup().get();

            assertEquals(challenge.getName(), ((TextView) win.findViewById(R.id.title)).getText().toString());
            assertTrue(win.findViewById(R.id.score_text).isShown());
            // The next button's enabled state is polled for up to 10 s of wall time, each pass
            // idling the main looper, so results posted back from background threads have time to
            // land.
            TestUtil.waitOnMainLooper(() -> win.findViewById(R.id.btn_next).isEnabled(), 10000);
            assertTrue(win.findViewById(R.id.result_text).isShown());
        } finally {
            // Shut down in finally so a failed assertion still frees the server for later tests.
            server.shutdown();
        }
    }
}
