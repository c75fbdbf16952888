/*
 * Walks the tutorial of challenge 101, where the bucket must be dropped on the tub. A drag that
 * starts and ends without ACTION_DROP leaves the bucket visible and starts nothing, and
 * start_game_tv tapped then hides seq_4llt. A drag that includes ACTION_DROP hides the bucket, and
 * after 1500 ms the game start is checked.
 */
package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.DragEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.challenges.ChallengePopcornMatchTrashTriviaActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsPopcornMatchActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Test
    public void dropTheBucketOnTheTubThenStartTheGameWithTheTitleScreensData() throws Exception {
        Activity screen = TestUtil.openTutorial(101, InstructionsPopcornMatchActivity.class);
        TestUtil.idle(1000);
        screen.findViewById(R.id.seq_1llt).performClick();

        View bucket = screen.findViewById(R.id.drag_bucket_1);
        View tub = screen.findViewById(R.id.drop_machine_1);
        // dropped beside the tub: the bucket comes back
        TestUtil.drag(bucket, tub, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENDED);
        assertEquals(View.VISIBLE, bucket.getVisibility());
        TestUtil.idle(1500);
        // getNextStartedActivity also removes what it returns, so the later check starts from an
        // empty record.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.start_game_tv).performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.seq_4llt).getVisibility());

        // Only this sequence includes ACTION_DROP between start and end, which hides the bucket.
        TestUtil.drag(bucket, tub, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
        assertEquals(View.INVISIBLE, bucket.getVisibility());
        TestUtil.idle(1500);
        TestUtil.assertStartsGame(screen, ChallengePopcornMatchTrashTriviaActivity.class,
                R.id.start_game_tv, R.id.seq_4llt, R.id.progress_bar_rlt);
    }
}
