/*
 * Walks the tutorial of challenge 107, which is steered by the accelerometer, so
 * TestUtil.addAccelerometer must run before openTutorial. Positive tilts bring the left arrow's
 * rotation to 0 without moving the progress. Negative tilts then bring it to 30, and after a speed
 * is picked the start button opens ChallengeCrazyCarsActivity.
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
import telvelor.mastero.challenges.ChallengeCrazyCarsActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsCrazyCarsActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Test
    public void tiltTheCarToBothArrowsPickASpeedThenStartTheGameWithTheTitleScreensData() throws Exception {
        TestUtil.addAccelerometer();
        Activity screen = TestUtil.openTutorial(107, InstructionsCrazyCarsActivity.class);
        TestUtil.idle(1500);
        screen.findViewById(R.id.screen1_llt).performClick();
        View car = screen.findViewById(R.id.car_iv);
        View leftArrow = screen.findViewById(R.id.leftarrow_iv);
        ProgressBar progress = screen.findViewById(R.id.challenge_progress);

        // a tilt under half a unit leaves the car; the left arrow alone is not enough
        float middle = car.getX();
        // 0.4 is under the half-unit threshold, so the x position must match exactly (delta 0).
        TestUtil.tilt(0.4f);
        assertEquals(middle, car.getX(), 0);
        // Up to 40 positive tilts, stopping as soon as the left arrow's rotation reaches 0.
        for (int i = 0; i < 40 && leftArrow.getRotation() != 0; i++) {
            TestUtil.tilt(10);
        }
        assertEquals(0, leftArrow.getRotation(), 0);
        assertEquals(0, progress.getProgress());
        // Up to 40 negative tilts, stopping once the progress leaves 0; it must then be exactly
        // 30.
        for (int i = 0; i < 40 && progress.getProgress() == 0; i++) {
            TestUtil.tilt(-10);
        }
        assertEquals(30, progress.getProgress());

        TestUtil.idle(1500);
        screen.findViewById(R.id.right_speed_btn).performClick();
        TestUtil.assertStartsGame(screen, ChallengeCrazyCarsActivity.class,
                R.id.start_game_tv, R.id.screen1_llt, R.id.progress_bar_rlt);
    }
}
