package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;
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
import telvelor.mastero.challenges.ChallengeLearnoCasinoActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsLearnoCasinoActivityTest {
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
    public void betOnTheRightAnswerDoubleDownThenStartTheGameWithTheTitleScreensData() throws Exception {
        Intent intent = TestUtil.fromTitleScreen(111, R.id.how_to_play_tv);
        assertEquals(InstructionsLearnoCasinoActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InstructionsLearnoCasinoActivity.class, intent).setup().get();
        TestUtil.idle(1500);
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.screen2_llt).performClick();
        View doubleDown = screen.findViewById(R.id.option_3_doubledown_layout_sc3);

        // a wrong answer only buzzes
        screen.findViewById(R.id.option_1_text_container_rlt_sc3).performClick();
        assertEquals(200, shadowOf(screen.getSystemService(Vibrator.class)).getMilliseconds());
        TestUtil.idle(500);
        assertEquals(View.INVISIBLE, doubleDown.getVisibility());

        screen.findViewById(R.id.option_3_text_container_rlt_sc3).performClick();
        TestUtil.idle(500);
        assertEquals(View.VISIBLE, doubleDown.getVisibility());
        doubleDown.performClick();
        assertEquals(30, ((ProgressBar) screen.findViewById(R.id.challenge_progress)).getProgress());
        screen.findViewById(R.id.start_game_tv).performClick();
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.progress_bar_rlt).performClick();

        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengeLearnoCasinoActivity.class.getName(), game.getComponent().getClassName());
        TestUtil.assertCarriesOn(intent, game);
        assertTrue(screen.isFinishing());
    }
}
