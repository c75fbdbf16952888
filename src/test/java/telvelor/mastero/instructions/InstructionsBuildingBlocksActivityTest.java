package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;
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
import telvelor.mastero.challenges.ChallengeBuildingBlocksActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsBuildingBlocksActivityTest {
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
    public void answerFalseToStackTheBlockThenStartTheGameWithTheTitleScreensData() throws Exception {
        Intent intent = TestUtil.fromTitleScreen(106, R.id.how_to_play_tv);
        assertEquals(InstructionsBuildingBlocksActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InstructionsBuildingBlocksActivity.class, intent).setup().get();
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
        screen.findViewById(R.id.start_game_tv).performClick();
        screen.findViewById(R.id.screen_1_main_llt).performClick();
        screen.findViewById(R.id.progress_bar_rlt).performClick();

        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengeBuildingBlocksActivity.class.getName(), game.getComponent().getClassName());
        TestUtil.assertCarriesOn(intent, game);
        assertTrue(screen.isFinishing());
    }
}
