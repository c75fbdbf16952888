/*
 * Walks the Tasty Truth tutorial under Robolectric with a stubbed, signed-in server and an added
 * accelerometer. It first checks that a tilt before the tilt step does not move the gobbler. It
 * then tilts right until the left arrow's rotation reaches 0, and tilts left until progress
 * appears. Last, it picks a speed and expects the challenge to start.
 */
package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.challenges.ChallengeTastyTruthActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTastyTruthActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Test
    public void tiltTheGobblerToBothArrowsPickASpeedThenStartTheGameWithTheTitleScreensData() throws Exception {
        TestUtil.addAccelerometer();
        Activity screen = TestUtil.openTutorial(108, InstructionsTastyTruthActivity.class);
        TestUtil.idle(1500);
        // tilting before the tilt step leaves the gobbler
        View gobbler = screen.findViewById(R.id.car_iv);
        // The gobbler's x before any tilt is the reference: with a delta of 0 the tilt must leave
        // it exactly where it was.
        float middle = gobbler.getX();
        TestUtil.tilt(10);
        assertEquals(middle, gobbler.getX(), 0);

        screen.findViewById(R.id.screen1_llt).performClick();
        ProgressBar progress = screen.findViewById(R.id.challenge_progress);
        // The loop stops once the arrow's rotation is 0, with a cap of 40 tilts so a tutorial that
        // never turns the arrow ends the loop instead of hanging. One arrow alone must still leave
        // progress at 0.
        for (int i = 0; i < 40 && screen.findViewById(R.id.leftarrow_iv).getRotation() != 0; i++) {
            TestUtil.tilt(10);
        }
        assertEquals(0, progress.getProgress());
        // The loop tilts the other way until progress changes, again capped at 40, and progress
        // must then be exactly 30.
        for (int i = 0; i < 40 && progress.getProgress() == 0; i++) {
            TestUtil.tilt(-10);
        }
        assertEquals(30, progress.getProgress());

        TestUtil.idle(1500);
        // Choosing the left speed is the last step before the start control is checked.
        screen.findViewById(R.id.left_speed_btn).performClick();
        TestUtil.assertStartsGame(screen, ChallengeTastyTruthActivity.class,
                R.id.start_game_btn_rlt, R.id.screen1_llt, R.id.progress_bar_rlt);
    }
}
