/*
 * Plays the Crazy Cars true-or-false game for challenge 107 against the stub backend, signed in
 * with a password. The game is steered by tilt, so an accelerometer is registered before each
 * activity is built. TrueFalsePlayer waits for the road and then drives into the TRUE or FALSE
 * lane, picking the right or wrong one as asked. The tests cover a win, a loss that begins with a
 * missed pair and includes a pause and resume, and the shared closing checks for no questions and
 * no network.
 */
package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;

/** Crazy Cars (TF/1): the phone's tilt steers the car into the lane of TRUE or FALSE. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeCrazyCarsActivityTest {
    @Rule
    public final StubRule stub = new StubRule(TestUtil::signInWithPassword);
    private final TrueFalsePlayer player = new TrueFalsePlayer();
    private ActivityController<ChallengeCrazyCarsActivity> controller;
    private ChallengeCrazyCarsActivity activity;

    @Before
    public void setUp() {
        // This must come before setup(), since the game looks for the sensor when it starts.
        TestUtil.addAccelerometer();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Starts the game with what the title screen's START GAME hands on. */
    private ActivityController<ChallengeCrazyCarsActivity> start(Intent fromTitle) {
        controller = Robolectric.buildActivity(ChallengeCrazyCarsActivity.class, fromTitle).setup();
        activity = controller.get();
        // The controller is returned as well, so the shared close-check helper can drive it
        // through this::start.
        return controller;
    }

    private void play() throws InterruptedException {
        start(TestUtil.fromTitleScreen(107, R.id.start_game_tv));
        // onRoad returns once the first pair of answers is on the road and the car can be steered.
        player.onRoad(activity);
    }

    @Test
    public void sevenRightLanesOfEightWinPostTheScoreAndOpenTheWinScreen() throws Exception {
        play();
        for (int i = 0; i < 8; i++) {
            // i != 5 makes only the sixth lane wrong, which gives 8 answers with 7 right.
            player.drive(i != 5);
        }
        Intent next = TestUtil.assertWon(stub, activity, 107, 2, 84, 8, 7);
        assertEquals("learner@example.com", TestUtil.lastJson(stub, "Saveuserscorenew/").get("Email").getAsString());
        // The win screen is handed level_id "2".
        assertEquals("2", next.getStringExtra("level_id"));
    }

    @Test
    public void aMissedPairAndThreeWrongLanesLose() throws Exception {
        play();
        player.letPass(); // the car waits in the middle, between the lanes: the answers pass it
        // After one missed pair the lives read "3 x ", so a miss costs a life just as a wrong lane
        // does.
        assertEquals("3 x ", ((TextView) activity.findViewById(R.id.txt_lives)).getText().toString());
        for (int i = 0; i < 3; i++) {
            player.drive(false);
        }
        activity.onBackPressed(); // a pause and resume before the lose screen posts and opens it once
        activity.findViewById(R.id.resume_button).performClick();
        // The posted answers hold 4 questions: the missed pair plus the three wrong lanes.
        assertEquals(4, TestUtil.assertLost(stub, activity).getAsJsonArray("questions").size());
        // assertLost has already taken the lose screen's intent, so null here shows it was started
        // only once despite the pause and resume.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Likewise, the answers were posted once and not again after the resume.
        assertEquals(1, stub.requests("challenge-answers/").size());
    }

    @Test
    public void withoutQuestionsOrNetworkTheGameCloses() throws Exception {
        // The shared helper builds each game through this::start, so the game's controller is kept
        // and tearDown can destroy it.
        TrueFalsePlayer.assertClosesWithoutQuestionsOrNetwork(stub, 107, this::start);
    }
}
