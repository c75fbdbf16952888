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
import telvelor.mastero.challenges.ChallengeSpaceRocksBalloonPopActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsSpaceRocksActivityTest {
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
    public void burstTheRockThenPickASpeedAndStartTheGameWithTheTitleScreensData() throws Exception {
        // Space Rocks and Balloon Pop share this tutorial and their game; this one walks Balloon Pop
        assertEquals(InstructionsSpaceRocksActivity.class.getName(),
                TestUtil.fromTitleScreen(103, R.id.how_to_play_tv).getComponent().getClassName());
        Intent intent = TestUtil.fromTitleScreen(104, R.id.how_to_play_tv);
        assertEquals(InstructionsSpaceRocksActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InstructionsSpaceRocksActivity.class, intent).setup().get();
        TestUtil.idle(1500);
        screen.findViewById(R.id.screen1_llt).performClick();
        // the rock takes no tap while the rocks are still flying in
        View rock = screen.findViewById(R.id.rock1_dummy_iv);
        screen.findViewById(R.id.rock1_dummy_llt).performClick();
        assertEquals(View.VISIBLE, rock.getVisibility());

        TestUtil.idle(3000);
        screen.findViewById(R.id.rock1_dummy_llt).performClick();
        assertEquals(View.INVISIBLE, rock.getVisibility());
        ProgressBar progress = screen.findViewById(R.id.challenge_progress);
        TestUtil.waitOnMainLooper(() -> progress.getProgress() == 30, 10000);
        screen.findViewById(R.id.left_speed_btn).performClick();
        screen.findViewById(R.id.start_game_tv).performClick();
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.progress_bar_rlt).performClick();

        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengeSpaceRocksBalloonPopActivity.class.getName(), game.getComponent().getClassName());
        TestUtil.assertCarriesOn(intent, game);
        assertTrue(screen.isFinishing());
    }
}
