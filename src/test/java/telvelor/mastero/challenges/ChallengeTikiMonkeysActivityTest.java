/*
 * Answers Tiki Monkeys questions by tapping logs and checks the score, time-spent and answer posts
 * for a win, a loss and a timeout. setUp pauses the Choreographer so frames advance only under
 * TestUtil.runFrames, then serves GetTM.json and starts challenge 109. answer waits for a new
 * question whose logs accept taps, finds the right option text in the served data, and taps the
 * log showing it, or one that does not. Each call returns its question, and that is passed to the
 * next call so the same question is never answered twice.
 */
package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.ScQoption;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scq;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scqs;

/** Tiki Monkeys (SCQ/0, challenge 109 in level 3) with the six questions of GetTM.json: a tap on
 *  one of the four logs answers while the monkeys walk for 18 s. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTikiMonkeysActivityTest {
    /**
     * LOGS[i] is the log tapped to choose the text shown in OPTIONS[i], so the two arrays must
     * stay in step.
     */
    private static final int[] LOGS = {R.id.log1_rlt, R.id.log2_rlt, R.id.log3_rlt, R.id.log4_rlt};
    private static final int[] OPTIONS = {R.id.option_1_tv, R.id.option_2_tv, R.id.option_3_tv, R.id.option_4_tv};
    @Rule
    public final StubRule stub = new StubRule(TestUtil::signInWithPassword);
    private Scqs data;
    private ActivityController<ChallengeTikiMonkeysActivity> controller;
    private ChallengeTikiMonkeysActivity activity;

    @Before
    public void setUp() {
        // frames come only as the test moves the clock (an unpaused Choreographer moves it itself)
        ShadowChoreographer.setPaused(true);
        data = TestUtil.stubData("GetTM.json", Scqs.class, stub);
        controller = TestUtil.startGame(ChallengeTikiMonkeysActivity.class, 109, data);
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the logs of a question other than the last one answered to take taps, then taps
     *  the log with the right answer, or another one. */
    private String answer(String previousQuestion, boolean right) {
        // Waits up to 20000 ms of frames for a question other than the previous one and a
        // clickable first log, and fails the test otherwise.
        assertTrue(TestUtil.runFrames(20000, () -> !text(R.id.question_tv).equals(previousQuestion)
                && activity.findViewById(R.id.log1_rlt).hasOnClickListeners()));
        String question = text(R.id.question_tv);
        String correct = null;
        for (Scq scq : data.getScqs()) {
            if (scq.getStatement().equals(question)) {
                for (ScQoption option : scq.getScQoptions()) {
                    // If the question is not in the data, correct stays null. Then no option
                    // matches it, so a right answer throws and a wrong answer taps log 1.
                    if (String.valueOf(option.getOptionId()).equals(scq.getAnswers())) correct = option.getOptions();
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            // Takes the first log whose match with the correct text equals right; for a wrong
            // answer that is the first log not showing the right option.
            if (text(OPTIONS[i]).equals(correct) == right) {
                activity.findViewById(LOGS[i]).performClick();
                return question;
            }
        }
        throw new AssertionError("no log for " + question);
    }

    private Intent winLoseScreen() {
        // Gives the game up to 10000 ms of frames to start its next activity.
        TestUtil.runFrames(10000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = TestUtil.winLoseScreen(activity, "3");
        // The default of true makes a missing extra fail, so the end must be carried with
        // timerExhaust set to false.
        assertFalse(next.getBooleanExtra("timerExhaust", true));
        return next;
    }

    /** One wrong log (a life lost, the monkeys rush, the next question comes), then five right
     *  ones: 5 x 12 points posted with flag "n" and level 3, six answers, the win screen. */
    @Test
    public void isWonWithOneWrongAnswer() throws Exception {
        // An empty previous question lets the first question on screen be taken.
        String question = answer("", false);
        // One wrong tap leaves 3 of the 4 lives.
        assertEquals("3 X ", text(R.id.lives_tv));
        for (int i = 0; i < 5; i++) {
            question = answer(question, true);
        }

        Intent next = winLoseScreen();
        // Five right answers at 12 points each make 60.
        assertEquals(60, next.getIntExtra("challengeScore", -1));
        assertFalse(next.getBooleanExtra("lifeExhaust", true));
        JsonObject score = TestUtil.posted(stub, "Saveuserscorenew/");
        assertEquals("60", score.get("score").getAsString());
        assertEquals(3, score.get("level_id").getAsInt());
        assertEquals("109", score.get("Chalenge_id").getAsString());
        assertEquals("n", score.get("flag").getAsString());
        JsonObject time = TestUtil.posted(stub, "Savetimespentnew/");
        // For a win the time-spent post has complete status 1 and lose reason N.
        assertEquals("1", time.get("Complete_status").getAsString());
        assertEquals("N", time.get("Loose_reason").getAsString());
        JsonObject answers = TestUtil.posted(stub, "challenge-answers/");
        assertEquals("success", answers.get("completion").getAsString());
        assertEquals(60, answers.get("score").getAsInt());
        assertEquals(6, answers.getAsJsonArray("questions").size());
        // The first question, answered wrongly, records "0" as its first answer.
        assertEquals("0", answers.getAsJsonArray("questions").get(0).getAsJsonObject()
                .getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());
        controller.pause().stop().destroy();
    }

    /** Four wrong logs: the lose screen with score 0, "lifelose" answers, no score posted. */
    @Test
    public void isLostOnTheFourthWrongAnswer() throws Exception {
        String question = "";
        for (int i = 0; i < 4; i++) {
            question = answer(question, false);
        }

        TestUtil.assertLost(stub, winLoseScreen());
        // A loss by lives posts lose reason L.
        assertEquals("L", TestUtil.posted(stub, "Savetimespentnew/").get("Loose_reason").getAsString());
        controller.pause().stop().destroy();
    }

    /** The monkeys reaching the bananas costs a life, also on the last question, and the game then
     *  ends with the points won so far. */
    @Test
    public void aTimeoutOnTheLastQuestionEndsTheGame() throws Exception {
        String question = "";
        // Five right answers, then the sixth question is left unanswered.
        for (int i = 0; i < 5; i++) {
            question = answer(question, true);
        }
        String last = question;
        assertTrue(TestUtil.runFrames(20000, () -> !text(R.id.question_tv).equals(last)
                && activity.findViewById(R.id.log1_rlt).hasOnClickListeners()));
        // Waits up to 19000 ms, longer than the 18 s walk, for a life to be lost or for the game
        // to end.
        assertTrue(TestUtil.runFrames(19000, () -> text(R.id.lives_tv).equals("3 X ")
                || shadowOf(activity).peekNextStartedActivity() != null));

        Intent next = winLoseScreen();
        // After the timeout the game still ends as a win, carrying the 60 points of the five right
        // answers.
        assertEquals(60, next.getIntExtra("challengeScore", -1));
        assertFalse(next.getBooleanExtra("lifeExhaust", true));
        assertEquals("3 X ", text(R.id.lives_tv));
    }
}
