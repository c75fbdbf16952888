/*
 * Plays the Building Blocks true-or-false game against the stub backend, signed in with a
 * password. It is started from the title screen's START GAME intent for challenge 106. The helpers
 * wait for the timer to show the first statement, then read whichever of the two question panels
 * is visible. TrueFalsePlayer decides whether each statement is true, so every tap can be made
 * deliberately right or wrong. The tests cover a win, a loss, and three closing paths: an empty
 * statement list, a missing one, and no network.
 */
package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;

/** Building Blocks (TF/0): True and False buttons; each answer drops a block. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeBuildingBlocksActivityTest {
    @Rule
    public final StubRule stub = new StubRule(TestUtil::signInWithPassword);
    private final TrueFalsePlayer player = new TrueFalsePlayer();
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Set by start(), which every test calls, so tearDown always has a controller to destroy.
     */
    private ActivityController<ChallengeBuildingBlocksActivity> controller;
    private ChallengeBuildingBlocksActivity activity;

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // stops the game's timer thread
    }

    /** Starts the game with what the title screen's START GAME hands on. */
    private void start(Intent fromTitle) {
        controller = Robolectric.buildActivity(ChallengeBuildingBlocksActivity.class, fromTitle).setup();
        activity = controller.get();
    }

    /** The timer's (a java.util.Timer) second tick shows the first statement; the buttons rise 2 s later. */
    private void play() throws InterruptedException {
        // 106 is the challenge id that is also passed to assertWon in the win test.
        start(TestUtil.fromTitleScreen(106, R.id.start_game_tv));
        // The first statement arrives from a background timer, so the test waits up to 20000 ms
        // for it to appear.
        TestUtil.waitOnMainLooper(() -> !shown().isEmpty(), 20000);
        // 4000 ms covers the 2 s before the buttons rise, with margin to spare.
        TestUtil.idle(4000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_container).getVisibility());
    }

    /** The statement of the question panel on screen. */
    private String shown() {
        // The game alternates between two question panels, so the visible one holds the current
        // statement.
        int panel = activity.findViewById(R.id.question_0_info).getVisibility() == View.VISIBLE
                ? R.id.question_0_text : R.id.question_1_text;
        return ((TextView) activity.findViewById(panel)).getText().toString();
    }

    /** Taps True or False, right or wrong, and lets the block drop (1 s) and a wrong one fade. */
    private void answer(boolean right) {
        // Example: for a true statement, right = true taps True and right = false taps False. For
        // a false statement both choices are flipped.
        boolean tapTrue = player.isTrue(shown()) == right;
        activity.findViewById(tapTrue ? R.id.button_true : R.id.button_false).performClick();
        // 1600 ms covers the 1 s drop plus the fade after a wrong answer, so the next statement is
        // on screen before the next call.
        TestUtil.idle(1600);
    }

    @Test
    public void sevenRightOfEightWinPostTheScoreAndOpenTheWinScreen() throws Exception {
        play();
        for (int i = 0; i < 8; i++) {
            // i != 3 makes only the fourth answer wrong, which gives 8 answers with 7 right.
            answer(i != 3);
        }
        TestUtil.assertWon(stub, activity, 106, 2, 84, 8, 7);
        assertEquals("N", TestUtil.lastJson(stub, "Saveuserscorenew/").get("flag").getAsString());
    }

    @Test
    public void fourWrongAnswersLose() throws Exception {
        play();
        for (int i = 0; i < 4; i++) {
            // Four wrong answers in a row are enough to end the game as a loss.
            answer(false);
        }
        TestUtil.assertLost(stub, activity);
    }

    @Test
    public void withoutQuestionsOrNetworkTheGameCloses() throws Exception {
        TrueFalses empty = new TrueFalses(); // an empty statement list closes the game as a missing one does
        empty.setTrueFalseList(new ArrayList<>());
        // Runs the same check on a list set to empty and on a TrueFalses whose list was never set.
        for (TrueFalses none : new TrueFalses[] {empty, new TrueFalses()}) {
            // Resetting the toasts makes latestToast report this pass's toast and not the previous
            // one.
            ShadowToast.reset();
            // The challenge_data extra replaces what the title screen would pass, so the game
            // starts with no statements.
            start(TestUtil.fromTitleScreen(106, R.id.start_game_tv).putExtra("challenge_data", none));
            assertEquals("Error occured. Contact support.", TestUtil.latestToast());
            // The screen finishes only after a delay, which 2500 ms covers.
            TestUtil.idle(2500);
            assertTrue(activity.isFinishing());
            // Each game is destroyed inside the loop so that its timer stops. tearDown only
            // destroys the last controller, the one play() creates below.
            controller.pause().stop().destroy();
        }

        play();
        TestUtil.offline(context);
        // With the network off, an answer shows the save error, leaves the progress bar at 0,
        // closes the game after about 2 s, and sends nothing to challenge-answers/.
        activity.findViewById(R.id.button_true).performClick();
        assertEquals(context.getString(R.string.network_error_for_save_challenge), TestUtil.latestToast());
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.challenge_progress)).getProgress());
        TestUtil.idle(2000);
        assertTrue(activity.isFinishing());
        assertNull(stub.last("challenge-answers/"));
    }
}
