package telvelor.mastero.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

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
import telvelor.mastero.challenges.ChallengeRevealThePictureActivity;

@RunWith(RobolectricTestRunner.class)
public class InstructionsRevealThePicturesActivityTest {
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
    public void tapTheRightTileThenStartTheGameWithTheTitleScreensData() throws Exception {
        Intent intent = TestUtil.fromTitleScreen(105, R.id.how_to_play_tv);
        assertEquals(InstructionsRevealThePicturesActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InstructionsRevealThePicturesActivity.class, intent).setup().get();
        TextView tile = screen.findViewById(R.id.option_image_option_two_tv_sc2);
        // the tile takes no tap before its screen is shown
        String option = tile.getText().toString();
        tile.performClick();
        assertEquals(option, tile.getText().toString());

        screen.findViewById(R.id.screen1_llt).performClick();
        tile.performClick();
        assertEquals("", tile.getText().toString());
        TestUtil.idle(1500);
        screen.findViewById(R.id.start_game_tv).performClick();
        screen.findViewById(R.id.screen1_llt).performClick();
        screen.findViewById(R.id.progress_bar_rlt).performClick();

        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengeRevealThePictureActivity.class.getName(), game.getComponent().getClassName());
        TestUtil.assertCarriesOn(intent, game);
        assertTrue(screen.isFinishing());
    }
}
