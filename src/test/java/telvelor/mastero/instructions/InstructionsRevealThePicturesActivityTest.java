/*
 * Walks the tutorial of challenge 105. The option-two tile ignores a tap while the first screen is
 * up and keeps its text. Once screen1_llt is tapped away, the same tap clears the text, and the
 * start button then opens ChallengeRevealThePictureActivity.
 */
package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.challenges.ChallengeRevealThePictureActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsRevealThePicturesActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Test
    public void tapTheRightTileThenStartTheGameWithTheTitleScreensData() throws Exception {
        Activity screen = TestUtil.openTutorial(105, InstructionsRevealThePicturesActivity.class);
        TextView tile = screen.findViewById(R.id.option_image_option_two_tv_sc2);
        // the tile takes no tap before its screen is shown
        String option = tile.getText().toString();
        tile.performClick();
        assertEquals(option, tile.getText().toString());

        screen.findViewById(R.id.screen1_llt).performClick();
        tile.performClick();
        // The tile's text turning to "" is how the test sees that the tap was taken.
        assertEquals("", tile.getText().toString());
        // 1500 ms lets the reveal finish before the start is checked.
        TestUtil.idle(1500);
        TestUtil.assertStartsGame(screen, ChallengeRevealThePictureActivity.class,
                R.id.start_game_tv, R.id.screen1_llt, R.id.progress_bar_rlt);
    }
}
