/*
 * Walks the tutorial of challenge 106. After the first screen is tapped away, a true answer only
 * vibrates for 200 ms and leaves the progress at 0. A false answer moves it to 30, and the start
 * button then opens ChallengeBuildingBlocksActivity with the title screen's data.
 */
package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Vibrator;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.challenges.ChallengeBuildingBlocksActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsBuildingBlocksActivityTest {
    /**
     * Each test signs in through TestUtil::signIn before the tutorial opens.
     */
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Test
    public void answerFalseToStackTheBlockThenStartTheGameWithTheTitleScreensData() throws Exception {
        Activity screen = TestUtil.openTutorial(106, InstructionsBuildingBlocksActivity.class);
        // The 1500 ms idles let each transition finish before the next tap is read.
        TestUtil.idle(1500);
        screen.findViewById(R.id.screen_1_main_llt).performClick();
        ProgressBar progress = screen.findViewById(R.id.challenge_progress);

        // the wrong answer only buzzes
        screen.findViewById(R.id.button_true_screen2).performClick();
        assertEquals(200, shadowOf(screen.getSystemService(Vibrator.class)).getMilliseconds());
        TestUtil.idle(1500);
        assertEquals(0, progress.getProgress());

        screen.findViewById(R.id.button_false_screen2).performClick();
        TestUtil.idle(1500);
        assertEquals(30, progress.getProgress());
        TestUtil.assertStartsGame(screen, ChallengeBuildingBlocksActivity.class,
                R.id.start_game_tv, R.id.screen_1_main_llt, R.id.progress_bar_rlt);
    }
}
