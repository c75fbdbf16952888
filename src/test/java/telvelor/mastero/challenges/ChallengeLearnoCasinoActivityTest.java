/*
 * Drives the Learno Casino game through its rounds on a paused Robolectric clock, then checks the
 * lives, the win or lose screen and the score and answers the game posts. setUp pauses the
 * Choreographer, stubs the payload and starts challenge 111. Each test calls bet once per
 * statement and passes it the statement just bet on, so the next call waits for a new one. bet
 * looks each statement's answer up in the same payload the game was given, so the test knows the
 * right chip without reading game state. winLoseScreen waits for the started activity and checks
 * that the game did not end on time.
 */
package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.models.challengedata.matchrightresponsev2.MtrrOptionsV2;
import telvelor.mastero.models.challengedata.matchrightresponsev2.MtrrV2;
import telvelor.mastero.models.challengedata.matchrightresponsev2.MtrrV2s;

/** Learno Casino (MTRRV2/0, challenge 111 in level 3) with GetMTRRV2.json: two questions of four
 *  statements; each round a chip (option) is bet on for the statement in the centre, a second tap
 *  within 3 s doubles the bet, and the ball settles the round. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeLearnoCasinoActivityTest {
    /**
     * Chip tap targets in screen order; BETS[i] bets on the option whose text is in OPTIONS[i], so
     * the two arrays must stay aligned.
     */
    private static final int[] BETS = {R.id.option_1_doubledown_layout, R.id.option_2_doubledown_layout,
            R.id.option_3_doubledown_layout, R.id.option_4_doubledown_layout};
    private static final int[] OPTIONS = {R.id.option_1_tv, R.id.option_2_tv, R.id.option_3_tv, R.id.option_4_tv};
    /**
     * Signs in before each test and records the requests the game sends, which the tests read back
     * with TestUtil.posted.
     */
    @Rule
    public final StubRule stub = new StubRule(TestUtil::signInWithPassword);
    private MtrrV2s data;
    private ActivityController<ChallengeLearnoCasinoActivity> controller;
    private ChallengeLearnoCasinoActivity activity;

    @Before
    public void setUp() {
        // frames come only as the test moves the clock: an unpaused Choreographer moves the clock
        // itself for every frame, and the roulette spins endlessly
        ShadowChoreographer.setPaused(true);
        // 8 ms per frame matches the step run uses, so each step of the clock hands the animators
        // exactly one frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(8));
        // The parsed payload is kept so bet can find each statement's answer.
        data = TestUtil.stubData("GetMTRRV2.json", MtrrV2s.class, stub);
        // The controller is kept so each test can pause, stop and destroy the game at its end.
        controller = TestUtil.startGame(ChallengeLearnoCasinoActivity.class, 111, data);
        activity = controller.get();
    }

    /** The clock in 8 ms frames (a 120 Hz screen). The ball stops only after its update listener
     *  has counted 30 frames at the chips, and Robolectric's ShadowValueAnimator turns the endless
     *  spin into two turns: at 60 Hz the ball may not have landed by then, at 120 Hz it has. */
    private static boolean run(long ms, BooleanSupplier done) {
        // Steps the clock in 8 ms frames for up to ms and stops early once done is true; the
        // result is what the tests assert when they need the condition met.
        return TestUtil.runFrames(ms, 8, done);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the statement in the centre is no longer previous and the dealer has called for
     *  bets (5.7 s after the last result, 4.5 s after the start), then bets on the right answer or
     *  a wrong one, twice for a double down; returns the statement. */
    private String bet(String previous, boolean right, boolean doubleDown) {
        assertTrue(run(20000, () -> !text(R.id.center_option_tv).equals(previous)));
        // Waits out the call for bets, counted from the moment the statement changed: 4600 ms on
        // the first round, 4800 ms after a result. A tap any earlier is ignored, as
        // aTapWhileTheBoardFadesInIsIgnored checks.
        run(previous.isEmpty() ? 4600 : 4800, () -> false);
        String statement = text(R.id.center_option_tv);
        // If no payload row holds the statement, answer stays null and every comparison below is
        // false: a wrong bet still finds a chip, but a right bet ends in the AssertionError.
        String answer = null;
        for (MtrrV2 question : data.getMtrrV2()) {
            for (MtrrOptionsV2 option : question.getMtrrOptionsv2()) {
                if (option.getStatement().equals(statement)) answer = option.getAnswers();
            }
        }
        // Takes the first option whose match with the answer equals right: for a right bet the
        // chip showing the answer, for a wrong bet the first chip showing anything else.
        for (int i = 0; i < 4; i++) {
            if (text(OPTIONS[i]).equals(answer) == right) {
                activity.findViewById(BETS[i]).performClick();
                if (doubleDown) {
                    // One second between the two taps stays inside the 3 s window in which a
                    // second tap doubles the bet.
                    run(1000, () -> false);
                    activity.findViewById(BETS[i]).performClick();
                }
                return statement;
            }
        }
        throw new AssertionError("no option for " + statement);
    }

    private Intent winLoseScreen() {
        // Polls up to 20 s of frames until the game queues its next activity, which
        // TestUtil.winLoseScreen then reads for level "3".
        run(20000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = TestUtil.winLoseScreen(activity, "3");
        // The default is true, so a missing extra fails just as a true one does.
        assertFalse(next.getBooleanExtra("timerExhaust", true));
        return next;
    }

    /** Eight statements: one wrong bet (a life), one doubled right bet (15), six right bets (7):
     *  57 points posted with flag "n" and level 3, eight answers, the win screen. */
    @Test
    public void isWonWithOneWrongBet() throws Exception {
        // Worked score: the wrong bet scores 0 and costs a life, the doubled right bet scores 15,
        // and six right bets score 7 each, so 15 + 42 = 57.
        String statement = bet("", false, false);
        statement = bet(statement, true, true);
        // Only the first, undoubled bet was wrong, so exactly one life is gone by now.
        assertEquals("3 X ", text(R.id.lives_tv));
        for (int i = 0; i < 6; i++) {
            statement = bet(statement, true, false);
        }

        Intent next = winLoseScreen();
        assertEquals(57, next.getIntExtra("challengeScore", -1));
        assertFalse(next.getBooleanExtra("lifeExhaust", true));
        JsonObject score = TestUtil.posted(stub, "Saveuserscorenew/");
        assertEquals("57", score.get("score").getAsString());
        assertEquals(3, score.get("level_id").getAsInt());
        assertEquals("111", score.get("Chalenge_id").getAsString());
        assertEquals("n", score.get("flag").getAsString());
        JsonObject answers = TestUtil.posted(stub, "challenge-answers/");
        assertEquals("success", answers.get("completion").getAsString());
        JsonArray questions = answers.getAsJsonArray("questions");
        assertEquals(8, questions.size());
        // Answers are posted in the order played: the first statement was the wrong bet ("0"), the
        // second the doubled right one ("1").
        assertEquals("0", questions.get(0).getAsJsonObject().getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals("1", questions.get(1).getAsJsonObject().getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());
        // Ends the activity's lifecycle before the next test starts a game of its own.
        controller.pause().stop().destroy();
    }

    /** Two doubled wrong bets cost two lives each: the lose screen, "lifelose" answers, no score. */
    @Test
    public void isLostOnTwoDoubledWrongBets() throws Exception {
        String statement = bet("", false, true);
        // A doubled wrong bet takes two lives at once, so the counter shows 2 before the second
        // bet is placed.
        assertTrue(run(20000, () -> text(R.id.lives_tv).equals("2 X ")));
        bet(statement, false, true);

        TestUtil.assertLost(stub, winLoseScreen());
        controller.pause().stop().destroy();
    }

    /** A chip tapped while the board fades in, before the dealer calls for bets, is ignored: the
     *  round plays on and a wrong bet then costs one life. */
    @Test
    public void aTapWhileTheBoardFadesInIsIgnored() throws Exception {
        // At 1.1 s the board is still fading in, well before bets are called at 4.5 s.
        run(1100, () -> false);
        activity.findViewById(R.id.option_1_doubledown_layout).performClick();
        bet("", false, false);
        // Three lives after the round show that only the wrong bet placed by bet cost a life; the
        // early tap on chip 1 did not count.
        assertTrue(run(20000, () -> text(R.id.lives_tv).equals("3 X ")));
        controller.pause().stop().destroy();
    }

    /** A double down counts for its own round only: a time-out right after one costs one life. A
     *  bet on the fourth option lights its chip on the wheel, as the other three do. */
    @Test
    public void aDoubleDownCountsForItsOwnRoundAndEachBetLightsItsWheelChip() throws Exception {
        // A right bet is doubled in the first round; the round after it gets no bet and times out.
        String statement = bet("", true, true);
        String doubled = statement;
        // The centre statement changes once for the round after the double down and again when
        // that round times out.
        assertTrue(run(20000, () -> !text(R.id.center_option_tv).equals(doubled)));
        String timedOut = text(R.id.center_option_tv);
        assertTrue(run(20000, () -> !text(R.id.center_option_tv).equals(timedOut)));
        // Four lives less one for the time-out: had the double down carried over, the time-out
        // would have cost two.
        assertEquals("3 X ", text(R.id.lives_tv));

        // Waits for the next call for bets before tapping the fourth chip.
        run(4800, () -> false);
        activity.findViewById(R.id.option_4_doubledown_layout).performClick();
        // The fourth option's chip on the wheel is chip_left_iv; after the bet it must show the
        // rose highlight resource.
        ImageView wheelChip = activity.findViewById(R.id.chip_left_iv);
        assertEquals(R.drawable.learno_casino_roulette_chip_rose_highlight,
                shadowOf(wheelChip.getDrawable()).getCreatedFromResId());
    }
}
