package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.DragEvent;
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
import telvelor.mastero.challenges.ChallengePopcornMatchTrashTriviaActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTrashTriviaActivityTest {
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
    public void dropTheStatementInTheCanThenStartTheGameWithTheTitleScreensData() throws Exception {
        Intent intent = TestUtil.fromTitleScreen(102, R.id.how_to_play_tv);
        assertEquals(InstructionsTrashTriviaActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InstructionsTrashTriviaActivity.class, intent).setup().get();
        TestUtil.idle(1000);
        screen.findViewById(R.id.seq_1llt).performClick();

        View bucket = screen.findViewById(R.id.drag_bucket_1);
        View can = screen.findViewById(R.id.drop_machine_1);
        // dropped beside the can: the statement comes back
        TestUtil.drag(bucket, can, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENDED);
        assertEquals(View.VISIBLE, bucket.getVisibility());
        TestUtil.idle(1500);
        assertEquals(0, ((ProgressBar) screen.findViewById(R.id.challenge_progress)).getProgress());

        TestUtil.drag(bucket, can, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
        assertEquals(View.INVISIBLE, bucket.getVisibility());
        TestUtil.idle(1500);
        assertEquals(1, ((ProgressBar) screen.findViewById(R.id.challenge_progress)).getProgress());
        screen.findViewById(R.id.start_game_tv).performClick();
        screen.findViewById(R.id.seq_4llt).performClick();
        screen.findViewById(R.id.progress_bar_rlt).performClick();

        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengePopcornMatchTrashTriviaActivity.class.getName(), game.getComponent().getClassName());
        TestUtil.assertCarriesOn(intent, game);
        assertTrue(screen.isFinishing());
    }
}
