/*
 * Walks the tutorial shared by Space Rocks and Balloon Pop, first checking that challenge 103's
 * how-to-play button opens the same tutorial class. A tap on rock1_dummy_llt during the fly-in
 * leaves the rock visible. After 3000 ms the same tap hides it, the progress reaches 30, and
 * picking the left speed leads to ChallengeSpaceRocksBalloonPopActivity.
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
import telvelor.mastero.challenges.ChallengeSpaceRocksBalloonPopActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsSpaceRocksActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Test
    public void burstTheRockThenPickASpeedAndStartTheGameWithTheTitleScreensData() throws Exception {
        // Space Rocks and Balloon Pop share this tutorial and their game; this one walks Balloon Pop
        assertEquals(InstructionsSpaceRocksActivity.class.getName(),
                TestUtil.fromTitleScreen(103, R.id.how_to_play_tv).getComponent().getClassName());
        Activity screen = TestUtil.openTutorial(104, InstructionsSpaceRocksActivity.class);
        TestUtil.idle(1500);
        screen.findViewById(R.id.screen1_llt).performClick();
        // the rock takes no tap while the rocks are still flying in
        View rock = screen.findViewById(R.id.rock1_dummy_iv);
        screen.findViewById(R.id.rock1_dummy_llt).performClick();
        assertEquals(View.VISIBLE, rock.getVisibility());

        // 3000 ms outlasts the fly-in, so the second tap is taken.
        TestUtil.idle(3000);
        screen.findViewById(R.id.rock1_dummy_llt).performClick();
        assertEquals(View.INVISIBLE, rock.getVisibility());
        ProgressBar progress = screen.findViewById(R.id.challenge_progress);
        // The 30 is waited for rather than read right after the tap.
        TestUtil.waitOnMainLooper(() -> progress.getProgress() == 30, 10000);
        screen.findViewById(R.id.left_speed_btn).performClick();
        TestUtil.assertStartsGame(screen, ChallengeSpaceRocksBalloonPopActivity.class,
                R.id.start_game_tv, R.id.screen1_llt, R.id.progress_bar_rlt);
    }
}
