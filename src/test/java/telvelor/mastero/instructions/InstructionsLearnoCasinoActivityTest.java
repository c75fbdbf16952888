/*
 * Walks the tutorial of challenge 111 past its first two screens to the betting screen. Option 1
 * only vibrates for 200 ms and keeps the double-down control invisible. Option 3 shows it, and
 * tapping it sets the progress to 30 before the start button opens ChallengeLearnoCasinoActivity
 * with the title screen's data.
 */
package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Vibrator;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.challenges.ChallengeLearnoCasinoActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsLearnoCasinoActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Test
    public void betOnTheRightAnswerDoubleDownThenStartTheGameWithTheTitleScreensData() throws Exception {
        Activity screen = TestUtil.openTutorial(111, InstructionsLearnoCasinoActivity.class);
        TestUtil.idle(1500);
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.screen2_llt).performClick();
        View doubleDown = screen.findViewById(R.id.option_3_doubledown_layout_sc3);

        // a wrong answer only buzzes
        screen.findViewById(R.id.option_1_text_container_rlt_sc3).performClick();
        assertEquals(200, shadowOf(screen.getSystemService(Vibrator.class)).getMilliseconds());
        // 500 ms lets the answer take effect before the visibility is read.
        TestUtil.idle(500);
        assertEquals(View.INVISIBLE, doubleDown.getVisibility());

        screen.findViewById(R.id.option_3_text_container_rlt_sc3).performClick();
        TestUtil.idle(500);
        assertEquals(View.VISIBLE, doubleDown.getVisibility());
        doubleDown.performClick();
        // Progress is read right after the click, with no idle, so the click itself must set it to
        // 30.
        assertEquals(30, ((ProgressBar) screen.findViewById(R.id.challenge_progress)).getProgress());
        TestUtil.assertStartsGame(screen, ChallengeLearnoCasinoActivity.class,
                R.id.start_game_tv, R.id.screen1_llt, R.id.progress_bar_rlt);
    }
}
