package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.BackendStub;
import telvelor.mastero.R;
import telvelor.mastero.TestUtil;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;

/** Building Blocks (TF/0): True and False buttons; each answer drops a block. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeBuildingBlocksActivityTest {
    private final BackendStub stub = new BackendStub();
    private final TrueFalsePlayer player = new TrueFalsePlayer();
    private Context context;
    private ActivityController<ChallengeBuildingBlocksActivity> controller;
    private ChallengeBuildingBlocksActivity activity;

    @Before
    public void setUp() throws Exception {
        stub.start();
        context = ApplicationProvider.getApplicationContext();
        TestUtil.signInWithPassword(context);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy(); // stops the game's timer thread
        stub.shutdown();
    }

    /** Starts the game with what the title screen's START GAME hands on. */
    private void start(Intent fromTitle) {
        controller = Robolectric.buildActivity(ChallengeBuildingBlocksActivity.class, fromTitle).setup();
        activity = controller.get();
    }

    /** The timer's (a java.util.Timer) second tick shows the first statement; the buttons rise 2 s later. */
    private void play() throws InterruptedException {
        start(TestUtil.fromTitleScreen(106, R.id.start_game_tv));
        TestUtil.waitOnMainLooper(() -> !shown().isEmpty(), 20000);
        TestUtil.idle(4000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_container).getVisibility());
    }

    /** The statement of the question panel on screen. */
    private String shown() {
        int panel = activity.findViewById(R.id.question_0_info).getVisibility() == View.VISIBLE
                ? R.id.question_0_text : R.id.question_1_text;
        return ((TextView) activity.findViewById(panel)).getText().toString();
    }

    /** Taps True or False, right or wrong, and lets the block drop (1 s) and a wrong one fade. */
    private void answer(boolean right) {
        boolean tapTrue = player.isTrue(shown()) == right;
        activity.findViewById(tapTrue ? R.id.button_true : R.id.button_false).performClick();
        TestUtil.idle(1600);
    }

    @Test
    public void sevenRightOfEightWinPostTheScoreAndOpenTheWinScreen() throws Exception {
        play();
        for (int i = 0; i < 8; i++) {
            answer(i != 3);
        }
        TestUtil.waitOnMainLooper(() -> stub.last("Saveuserscorenew/") != null
                && stub.last("challenge-answers/") != null && stub.last("Savetimespentnew/") != null, 20000);

        JsonObject score = TestUtil.lastJson(stub, "Saveuserscorenew/");
        assertEquals("84", score.get("score").getAsString());
        assertEquals("106", score.get("Chalenge_id").getAsString());
        assertEquals("2", score.get("level_id").getAsString());
        assertEquals("1", score.get("module_id").getAsString());
        assertEquals("N", score.get("flag").getAsString());
        JsonObject answers = TestUtil.lastJson(stub, "challenge-answers/");
        assertEquals("success", answers.get("completion").getAsString());
        assertEquals(8, answers.getAsJsonArray("questions").size());
        assertEquals(7, TestUtil.rightAnswers(answers));
        assertEquals("1", TestUtil.lastJson(stub, "Savetimespentnew/").get("Complete_status").getAsString());

        TestUtil.idle(2000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChallengeWinLoseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(84, next.getIntExtra("challengeScore", -1));
        assertFalse(next.getBooleanExtra("lifeExhaust", true));
        assertFalse(next.getBooleanExtra("timerExhaust", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fourWrongAnswersLose() throws Exception {
        play();
        for (int i = 0; i < 4; i++) {
            answer(false);
        }
        TestUtil.waitOnMainLooper(() -> stub.last("challenge-answers/") != null, 20000);
        JsonObject answers = TestUtil.lastJson(stub, "challenge-answers/");
        assertEquals("lifelose", answers.get("completion").getAsString());
        assertEquals(0, TestUtil.rightAnswers(answers));

        TestUtil.idle(2000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChallengeWinLoseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("lifeExhaust", false));
        assertEquals(0, next.getIntExtra("challengeScore", -1));
        assertNull(stub.last("Saveuserscorenew/"));
    }

    @Test
    public void withoutQuestionsOrNetworkTheGameCloses() throws Exception {
        start(TestUtil.fromTitleScreen(106, R.id.start_game_tv).putExtra("challenge_data", new TrueFalses()));
        assertEquals("Error occured. Contact support.", TestUtil.latestToast());
        TestUtil.idle(2500);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        play();
        TestUtil.offline(context);
        activity.findViewById(R.id.button_true).performClick();
        assertEquals(context.getString(R.string.network_error_for_save_challenge), TestUtil.latestToast());
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.challenge_progress)).getProgress());
        TestUtil.idle(2000);
        assertTrue(activity.isFinishing());
        assertNull(stub.last("challenge-answers/"));
    }
}
