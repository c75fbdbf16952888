/*
 * Plays the Trash Trivia tutorial's drag step under Robolectric with a stubbed, signed-in server.
 * The same statement is dragged to the can twice. The first time the event sequence has no drop,
 * so the statement returns and progress stays 0. The second time it includes ACTION_DROP, so the
 * statement disappears and progress moves on, after which the game start is checked from the
 * fourth sequence screen.
 */
package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.DragEvent;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.challenges.ChallengePopcornMatchTrashTriviaActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTrashTriviaActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Test
    public void dropTheStatementInTheCanThenStartTheGameWithTheTitleScreensData() throws Exception {
        Activity screen = TestUtil.openTutorial(102, InstructionsTrashTriviaActivity.class);
        TestUtil.idle(1000);
        // Tapping the first sequence screen opens the drag step.
        screen.findViewById(R.id.seq_1llt).performClick();

        View bucket = screen.findViewById(R.id.drag_bucket_1);
        View can = screen.findViewById(R.id.drop_machine_1);
        // dropped beside the can: the statement comes back
        TestUtil.drag(bucket, can, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENDED);
        assertEquals(View.VISIBLE, bucket.getVisibility());
        TestUtil.idle(1500);
        assertEquals(0, ((ProgressBar) screen.findViewById(R.id.challenge_progress)).getProgress());

        // This sequence includes ACTION_DROP before the end, so the can accepts the statement.
        TestUtil.drag(bucket, can, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
        assertEquals(View.INVISIBLE, bucket.getVisibility());
        TestUtil.idle(1500);
        // This tutorial's bar counts one step here, not 30 as in the other tutorials.
        assertEquals(1, ((ProgressBar) screen.findViewById(R.id.challenge_progress)).getProgress());
        TestUtil.assertStartsGame(screen, ChallengePopcornMatchTrashTriviaActivity.class,
                R.id.start_game_tv, R.id.seq_4llt, R.id.progress_bar_rlt);
    }
}
