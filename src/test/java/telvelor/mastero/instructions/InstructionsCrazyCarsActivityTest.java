package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendStub;
import telvelor.mastero.R;
import telvelor.mastero.TestUtil;
import telvelor.mastero.challenges.ChallengeCrazyCarsActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsCrazyCarsActivityTest {
    private final BackendStub server = new BackendStub();

    @Before
    public void setUp() throws Exception {
        server.start();
        TestUtil.signIn(ApplicationProvider.getApplicationContext());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void tiltTheCarToBothArrowsPickASpeedThenStartTheGameWithTheTitleScreensData() throws Exception {
        TestUtil.addAccelerometer();
        Intent intent = TestUtil.fromTitleScreen(107, R.id.how_to_play_tv);
        assertEquals(InstructionsCrazyCarsActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InstructionsCrazyCarsActivity.class, intent).setup().get();
        TestUtil.idle(1500);
        screen.findViewById(R.id.screen1_llt).performClick();
        View car = screen.findViewById(R.id.car_iv);
        View leftArrow = screen.findViewById(R.id.leftarrow_iv);
        ProgressBar progress = screen.findViewById(R.id.challenge_progress);

        // a tilt under half a unit leaves the car; the left arrow alone is not enough
        float middle = car.getX();
        TestUtil.tilt(0.4f);
        assertEquals(middle, car.getX(), 0);
        for (int i = 0; i < 40 && leftArrow.getRotation() != 0; i++) {
            TestUtil.tilt(10);
        }
        assertEquals(0, leftArrow.getRotation(), 0);
        assertEquals(0, progress.getProgress());
        for (int i = 0; i < 40 && progress.getProgress() == 0; i++) {
            TestUtil.tilt(-10);
        }
        assertEquals(30, progress.getProgress());

        TestUtil.idle(1500);
        screen.findViewById(R.id.right_speed_btn).performClick();
        screen.findViewById(R.id.start_game_tv).performClick();
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.progress_bar_rlt).performClick();

        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengeCrazyCarsActivity.class.getName(), game.getComponent().getClassName());
        TestUtil.assertCarriesOn(intent, game);
        assertTrue(screen.isFinishing());
    }
}
