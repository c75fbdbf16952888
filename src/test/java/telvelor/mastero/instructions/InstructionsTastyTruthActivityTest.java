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
import telvelor.mastero.challenges.ChallengeTastyTruthActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTastyTruthActivityTest {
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
    public void tiltTheGobblerToBothArrowsPickASpeedThenStartTheGameWithTheTitleScreensData() throws Exception {
        TestUtil.addAccelerometer();
        Intent intent = TestUtil.fromTitleScreen(108, R.id.how_to_play_tv);
        assertEquals(InstructionsTastyTruthActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InstructionsTastyTruthActivity.class, intent).setup().get();
        TestUtil.idle(1500);
        // tilting before the tilt step leaves the gobbler
        View gobbler = screen.findViewById(R.id.car_iv);
        float middle = gobbler.getX();
        TestUtil.tilt(10);
        assertEquals(middle, gobbler.getX(), 0);

        screen.findViewById(R.id.screen1_llt).performClick();
        ProgressBar progress = screen.findViewById(R.id.challenge_progress);
        for (int i = 0; i < 40 && screen.findViewById(R.id.leftarrow_iv).getRotation() != 0; i++) {
            TestUtil.tilt(10);
        }
        assertEquals(0, progress.getProgress());
        for (int i = 0; i < 40 && progress.getProgress() == 0; i++) {
            TestUtil.tilt(-10);
        }
        assertEquals(30, progress.getProgress());

        TestUtil.idle(1500);
        screen.findViewById(R.id.left_speed_btn).performClick();
        screen.findViewById(R.id.start_game_btn_rlt).performClick();
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.progress_bar_rlt).performClick();

        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengeTastyTruthActivity.class.getName(), game.getComponent().getClassName());
        TestUtil.assertCarriesOn(intent, game);
        assertTrue(screen.isFinishing());
    }
}
