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
import telvelor.mastero.challenges.ChallengeStarArcadiaActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsStarArcadiaActivityTest {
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
    public void shootTheShipThenTiltAndShootTheBombThenStartTheGameWithTheTitleScreensData() throws Exception {
        TestUtil.addAccelerometer();
        Intent intent = TestUtil.fromTitleScreen(110, R.id.how_to_play_tv);
        assertEquals(InstructionsStarArcadiaActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InstructionsStarArcadiaActivity.class, intent).setup().get();
        TestUtil.idle(1500);
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.screen2_llt).performClick();
        TestUtil.idle(700);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ship_rlt_sc2).getVisibility());
        TestUtil.idle(1000);
        ProgressBar progress = screen.findViewById(R.id.challenge_progress);
        assertEquals(30, progress.getProgress());

        // tilted away, the shot misses the bomb; tilted back, it hits
        View bomb = screen.findViewById(R.id.bomb_iv);
        TestUtil.tilt(-10);
        TestUtil.tilt(-10);
        screen.findViewById(R.id.screen3_llt).performClick();
        TestUtil.idle(700);
        assertEquals(View.VISIBLE, bomb.getVisibility());
        TestUtil.tilt(10);
        TestUtil.tilt(10);
        screen.findViewById(R.id.screen3_llt).performClick();
        TestUtil.idle(700);
        assertEquals(View.INVISIBLE, bomb.getVisibility());

        TestUtil.idle(1000);
        screen.findViewById(R.id.start_game_tv).performClick();
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.progress_bar_rlt).performClick();

        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengeStarArcadiaActivity.class.getName(), game.getComponent().getClassName());
        TestUtil.assertCarriesOn(intent, game);
        assertTrue(screen.isFinishing());
    }
}
