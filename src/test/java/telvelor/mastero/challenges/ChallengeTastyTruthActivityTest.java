/*
 * Plays Tasty Truth through TrueFalsePlayer and checks a win, a loss, pausing during the countdown
 * and the intro, and the close when there are no questions or no network. setUp adds an
 * accelerometer and registers the three sounds with the MediaPlayer shadow before any activity
 * exists. Each test then starts the game with the title screen's intent through start, and
 * tearDown destroys the controller that start left behind.
 */
package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;

/** Tasty Truth (TF/2): the phone's tilt steers the gobbler onto TRUE or FALSE, with sounds. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTastyTruthActivityTest {
    @Rule
    public final StubRule stub = new StubRule(TestUtil::signInWithPassword);
    private final TrueFalsePlayer player = new TrueFalsePlayer();
    private ActivityController<ChallengeTastyTruthActivity> controller;
    private ChallengeTastyTruthActivity activity;

    @Before
    public void setUp() {
        TestUtil.addAccelerometer();
        // the sounds, for MediaPlayer.create; ten minutes long, as the shadow floods the looper with
        // events when a looping sound comes to its end
        for (int sound : new int[]{R.raw.tasty_truth_bg_sound, R.raw.tasty_truth_correct_sound, R.raw.tasty_truth_wrong_sound}) {
            // Each sound is keyed by an android.resource URI built from the package name and raw
            // id, with a duration of 600000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://telvelor.mastero/" + sound),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
    }

    @After
    public void tearDown() {
        // Relies on every test having called start, either directly or through the helper that is
        // handed this::start.
        controller.pause().stop().destroy();
    }

    /** Starts the game with what the title screen's START GAME hands on. */
    private ActivityController<ChallengeTastyTruthActivity> start(Intent fromTitle) {
        // setup runs create, start and resume using the intent the title screen would send.
        controller = Robolectric.buildActivity(ChallengeTastyTruthActivity.class, fromTitle).setup();
        activity = controller.get();
        return controller;
    }

    private void play() throws InterruptedException {
        // Challenge 108, started from its START GAME view. The player then gets the running
        // activity before any driving.
        start(TestUtil.fromTitleScreen(108, R.id.start_game_tv));
        player.onRoad(activity);
    }

    @Test
    public void sevenRightOfEightWinPostTheScoreAndOpenTheWinScreen() throws Exception {
        play();
        for (int i = 0; i < 8; i++) {
            // Eight answers, with only the sixth (i = 5) wrong, for seven right of eight.
            player.drive(i != 5);
        }
        // Expects challenge 108, level 2, 8 questions and 7 right, scoring 84, which is 12 points
        // per right answer.
        Intent next = TestUtil.assertWon(stub, activity, 108, 2, 84, 8, 7);
        // The score post carries the signed-in user's email.
        assertEquals("learner@example.com", TestUtil.lastJson(stub, "Saveuserscorenew/").get("Email").getAsString());
        assertEquals("2", next.getStringExtra("level_id"));
    }

    @Test
    public void fourWrongAnswersLose() throws Exception {
        play();
        for (int i = 0; i < 4; i++) {
            player.drive(false);
        }
        // Only the four questions reached before lives ran out appear in the answers post.
        assertEquals(4, TestUtil.assertLost(stub, activity).getAsJsonArray("questions").size());
    }

    /** Back in the countdown or the intro keeps the pause panel up until resumed, which starts the game. */
    @Test
    public void backDuringTheCountdownOrTheIntroStaysPausedUntilResumed() throws Exception {
        start(TestUtil.fromTitleScreen(108, R.id.start_game_tv));
        View pausePanel = activity.findViewById(R.id.paused_container);
        activity.onBackPressed(); // in the one-second countdown
        // 1500 ms takes the clock past the one-second countdown, yet the pause panel must still be
        // up.
        TestUtil.idle(1500);
        assertTrue(pausePanel.isShown());
        activity.findViewById(R.id.resume_button).performClick(); // the gobbler's intro starts
        activity.onBackPressed();
        // The back press in the intro must also hold the panel for the full 4000 ms.
        TestUtil.idle(4000);
        assertTrue(pausePanel.isShown());
        activity.findViewById(R.id.resume_button).performClick();
        assertFalse(pausePanel.isShown());
        // After the last resume a question text has been filled in, so the game has moved on to
        // play.
        assertFalse(((TextView) activity.findViewById(R.id.question_0_text)).getText().toString().isEmpty());
    }

    @Test
    public void withoutQuestionsOrNetworkTheGameCloses() throws Exception {
        // The shared helper is handed this::start so that it sets controller for tearDown.
        TrueFalsePlayer.assertClosesWithoutQuestionsOrNetwork(stub, 108, this::start);
    }
}
