package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import telvelor.mastero.challenges.ChallengeTikiMonkeysActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTikiMonkeysActivityTest {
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
    public void tapTheRightLogThenStartTheGameWithTheTitleScreensData() throws Exception {
        Intent intent = TestUtil.fromTitleScreen(109, R.id.how_to_play_tv);
        assertEquals(InstructionsTikiMonkeysActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InstructionsTikiMonkeysActivity.class, intent).setup().get();
        ProgressBar progress = screen.findViewById(R.id.challenge_progress);
        // taps before the tutorial shows its screens do nothing
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.log2_rlt_sc3).performClick();
        TestUtil.idle(2500);
        assertEquals(0, progress.getProgress());

        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.log2_rlt_sc3).performClick();
        TestUtil.idle(2500);
        assertEquals(30, progress.getProgress());
        screen.findViewById(R.id.start_game_tv).performClick();
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.progress_bar_rlt).performClick();

        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengeTikiMonkeysActivity.class.getName(), game.getComponent().getClassName());
        TestUtil.assertCarriesOn(intent, game);
        assertTrue(screen.isFinishing());
    }
}
