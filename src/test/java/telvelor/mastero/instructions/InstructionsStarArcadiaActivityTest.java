/*
 * Drives the Star Arcadia tutorial under Robolectric against a stubbed server that signs the user
 * in first. The test taps past the first two screens, expects the ship to vanish and progress to
 * reach 30, then fires the third screen's shot once tilted away and once tilted back, and finally
 * checks the hand-off to the challenge. The accelerometer is added before the tutorial opens
 * because the tilt steps need a sensor to read.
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
import telvelor.mastero.challenges.ChallengeStarArcadiaActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsStarArcadiaActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Test
    public void shootTheShipThenTiltAndShootTheBombThenStartTheGameWithTheTitleScreensData() throws Exception {
        TestUtil.addAccelerometer();
        Activity screen = TestUtil.openTutorial(110, InstructionsStarArcadiaActivity.class);
        // The first clicks come only after this pause, so they land on screens the tutorial has
        // already shown.
        TestUtil.idle(1500);
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.screen2_llt).performClick();
        TestUtil.idle(700);
        // Tapping the second screen fires at the ship, and 700 ms later the ship must be
        // INVISIBLE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ship_rlt_sc2).getVisibility());
        TestUtil.idle(1000);
        ProgressBar progress = screen.findViewById(R.id.challenge_progress);
        // A progress of 30 marks the earlier steps as done; the bomb step still comes after it.
        assertEquals(30, progress.getProgress());

        // tilted away, the shot misses the bomb; tilted back, it hits
        View bomb = screen.findViewById(R.id.bomb_iv);
        // Two tilts of -10 move the aim off the bomb before the third screen is tapped, so the
        // bomb must stay VISIBLE.
        TestUtil.tilt(-10);
        TestUtil.tilt(-10);
        screen.findViewById(R.id.screen3_llt).performClick();
        TestUtil.idle(700);
        assertEquals(View.VISIBLE, bomb.getVisibility());
        // Two tilts of +10 undo the earlier -20, and the same tap now removes the bomb.
        TestUtil.tilt(10);
        TestUtil.tilt(10);
        screen.findViewById(R.id.screen3_llt).performClick();
        TestUtil.idle(700);
        assertEquals(View.INVISIBLE, bomb.getVisibility());

        TestUtil.idle(1000);
        // The ids passed are the start control, the first screen and the progress bar container,
        // which assertStartsGame uses to check the game opens with the title screen's data.
        TestUtil.assertStartsGame(screen, ChallengeStarArcadiaActivity.class,
                R.id.start_game_tv, R.id.screen1_llt, R.id.progress_bar_rlt);
    }
}
