/*
 * Checks the Tiki Monkeys tutorial under Robolectric with a stubbed, signed-in server. The same
 * two taps are made twice: once right after the screen opens, when they must earn no progress, and
 * once after a 2500 ms pause, when they must raise progress to 30 and lead on to the challenge.
 */
package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.challenges.ChallengeTikiMonkeysActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTikiMonkeysActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Test
    public void tapTheRightLogThenStartTheGameWithTheTitleScreensData() throws Exception {
        Activity screen = TestUtil.openTutorial(109, InstructionsTikiMonkeysActivity.class);
        ProgressBar progress = screen.findViewById(R.id.challenge_progress);
        // taps before the tutorial shows its screens do nothing
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.log2_rlt_sc3).performClick();
        TestUtil.idle(2500);
        assertEquals(0, progress.getProgress());

        // These are the same first-screen and log taps as above. They count now because the
        // earlier pause has let the tutorial show its screens.
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.log2_rlt_sc3).performClick();
        TestUtil.idle(2500);
        // Progress of exactly 30 shows the right log was taken. Only then is the start of the game
        // checked.
        assertEquals(30, progress.getProgress());
        TestUtil.assertStartsGame(screen, ChallengeTikiMonkeysActivity.class,
                R.id.start_game_tv, R.id.screen1_llt, R.id.progress_bar_rlt);
    }
}
