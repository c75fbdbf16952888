/*
 * Plays Space Rocks (103) and Balloon Pop (104) with the same payload and helpers. start launches
 * the game. play steps the paused clock while the option rows scroll and taps each row named in a
 * set once. assertWinLose checks the extras of the screen that was started. The first right tap
 * also stores that row's Lottie view in firstBurst, so the win routine can check that its
 * animation loaded. The shared win and lose routines run once per challenge. Two more tests trim
 * or cut off the payload's path: one checks that missed options cost lives, the other that going
 * offline at the end of a question closes the game.
 */
package telvelor.mastero.challenges;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import telvelor.mastero.models.challengedata.multiplechoicequestion.Mcq;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Mcqs;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Option;

/** Space Rocks (MCQ/0, challenge 103) and Balloon Pop (MCQ/1, challenge 104): the options scroll
 *  by on the looper clock, a tap on a row's image answers; the rows in GetMCQ.json whose ids are
 *  in "answers" are Mars/Venus, Whale/Bat and Red/Blue. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeSpaceRocksBalloonPopActivityTest {
    /**
     * Texts of the right options across the three questions; a tap on any other text is wrong.
     */
    private static final Set<String> CORRECT = new HashSet<>(Arrays.asList("Mars", "Venus", "Whale", "Bat", "Red", "Blue"));
    @Rule
    public final StubRule stub = new StubRule(TestUtil::signInWithPassword);
    private final Context context = ApplicationProvider.getApplicationContext();
    private ActivityController<ChallengeSpaceRocksBalloonPopActivity> controller;
    /**
     * Set by play on the first right tap and read after the win; it stays null if no right option
     * is tapped.
     */
    private LottieAnimationView firstBurst;

    @Before
    public void setUp() {
        // the tap on START GAME leaves the device in touch mode; out of it a ListView jumps back to
        // its top on every notifyDataSetChanged
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // frames come only as the test moves the clock: an unpaused Choreographer moves the clock
        // itself for every frame an animator asks for, and Balloon Pop's endless confetti never stops asking
        ShadowChoreographer.setPaused(true);
    }

    private ChallengeSpaceRocksBalloonPopActivity start(int challengeId, Mcqs data) {
        controller = TestUtil.startGame(ChallengeSpaceRocksBalloonPopActivity.class, challengeId, data);
        return controller.get();
    }

    /** Lets the rows scroll by on the looper clock and taps each row whose option is in taps, once,
     *  until the game starts another screen or closes; returns what it started, or null. */
    private Intent play(Set<String> taps, long maxMs) throws InterruptedException {
        // Needs start to have set controller first.
        ChallengeSpaceRocksBalloonPopActivity activity = controller.get();
        // the first question comes with the tick of java.util.Timer 1.25 s after the start
        ListView list = activity.findViewById(R.id.root_list_view);
        // Polls up to 5 s until the list has an adapter, which marks the arrival of the first
        // question.
        TestUtil.waitOnMainLooper(() -> list.getAdapter() != null, 5000);
        Set<String> tapped = new HashSet<>();
        // The check runs on every frame; the rows on screen change as they scroll, so they are
        // looked up again each time.
        TestUtil.runFrames(maxMs, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                String option = ((TextView) row.findViewById(R.id.option_text)).getText().toString();
                // tapped.add returns false for an option already tapped, so each listed option is
                // tapped at most once, even if its row stays on screen for many frames.
                if (taps.contains(option) && tapped.add(option)) {
                    row.findViewById(R.id.asteroid_image).performClick();
                    if (firstBurst == null && CORRECT.contains(option)) {
                        firstBurst = row.findViewById(R.id.lottie_anim_view);
                    }
                }
            }
            // Stepping stops once the game is finishing; otherwise maxMs of frames pass.
            return activity.isFinishing();
        });
        // Idles the main looper so work posted while finishing, such as starting the next screen,
        // runs before the intent is read.
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity also takes the intent off the queue; null means the game closed
        // without starting another screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String lives() {
        return ((TextView) controller.get().findViewById(R.id.txt_lives)).getText().toString();
    }

    private void assertWinLose(Intent next, int score, boolean lifeExhaust, int challengeId) {
        assertNotNull(next);
        assertEquals(ChallengeWinLoseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(score, next.getIntExtra("challengeScore", -1));
        // The default is the opposite of the expected value, so a missing extra fails.
        assertEquals(lifeExhaust, next.getBooleanExtra("lifeExhaust", !lifeExhaust));
        assertFalse(next.getBooleanExtra("timerExhaust", true));
        assertEquals("1", next.getStringExtra("module_id"));
        assertEquals("1", next.getStringExtra("level_id"));
        assertEquals("learner@example.com", next.getStringExtra("user_email"));
        // The challenge extra must carry the id the game was started with.
        assertEquals(challengeId, (int) ((telvelor.mastero.models.modules.Challenge)
                next.getSerializableExtra("challenge")).getId());
    }

    /** Taps every correct option, and one wrong one on the way: three lives left, 6 x 10 points,
     *  the score and the answers posted, then the win screen. */
    private void winWithOneMistake(int challengeId) throws Exception {
        start(challengeId, TestUtil.stubData("GetMCQ.json", Mcqs.class, stub));
        Set<String> taps = new HashSet<>(CORRECT);
        // Moon is the one wrong tap and leaves three lives.
        taps.add("Moon");
        Intent next = play(taps, 120000);

        assertEquals("3 x ", lives());
        // Six right taps at 10 points each give 60; the wrong tap adds nothing.
        assertWinLose(next, 60, false, challengeId);
        // the burst of a right tap is a Lottie animation from the assets
        TestUtil.waitOnMainLooper(() -> firstBurst.getComposition() != null, 5000);
        // The next screen has already been started, but all three posts are awaited before any of
        // them is read.
        TestUtil.waitOnMainLooper(() -> stub.last("challenge-answers/") != null
                && stub.last("Saveuserscorenew/") != null && stub.last("Savetimespentnew/") != null, 10000);
        JsonObject score = TestUtil.lastJson(stub, "Saveuserscorenew/");
        assertEquals("60", score.get("score").getAsString());
        assertEquals(String.valueOf(challengeId), score.get("Chalenge_id").getAsString());
        assertEquals("1", score.get("level_id").getAsString());
        assertEquals("N", score.get("flag").getAsString());
        JsonObject time = TestUtil.lastJson(stub, "Savetimespentnew/");
        assertEquals("1", time.get("Complete_status").getAsString());
        assertEquals("N", time.get("Loose_reason").getAsString());
        JsonObject answers = TestUtil.lastJson(stub, "challenge-answers/");
        assertEquals("success", answers.get("completion").getAsString());
        assertEquals(60, answers.get("score").getAsInt());
        assertEquals(3, answers.getAsJsonArray("questions").size());
        // An answer of "1" counts as right, so the six right taps and the Moon tap must come out
        // as six and one across the three questions.
        int right = 0, wrong = 0;
        for (com.google.gson.JsonElement q : answers.getAsJsonArray("questions")) {
            for (com.google.gson.JsonElement a : q.getAsJsonObject().getAsJsonArray("answers")) {
                if (a.getAsJsonObject().get("answer").getAsString().equals("1")) right++; else wrong++;
            }
        }
        assertEquals(6, right);
        assertEquals(1, wrong);
        controller.pause().stop().destroy();
    }

    /** Taps the wrong options: the fourth wrong answer ends the game a second later with score 0,
     *  "lifelose" answers, and no score posted. */
    private void loseOnWrongAnswers(int challengeId) throws Exception {
        start(challengeId, TestUtil.stubData("GetMCQ.json", Mcqs.class, stub));
        // Nine wrong texts, more than the four that end the game, so the loss does not depend on
        // which rows scroll by first.
        Set<String> wrong = new HashSet<>(Arrays.asList("Moon", "Comet", "Sun", "Shark", "Eagle", "Frog",
                "Pink", "Grey", "Brown"));
        Intent next = play(wrong, 60000);

        assertWinLose(next, 0, true, challengeId);
        TestUtil.assertLost(stub, next);
        controller.pause().stop().destroy();
    }

    @Test
    public void spaceRocksIsWonWithOneWrongTap() throws Exception {
        winWithOneMistake(103);
    }

    @Test
    public void spaceRocksIsLostOnTheFourthWrongTap() throws Exception {
        loseOnWrongAnswers(103);
    }

    @Test
    public void balloonPopIsWonWithOneWrongTap() throws Exception {
        winWithOneMistake(104);
    }

    @Test
    public void balloonPopIsLostOnTheFourthWrongTap() throws Exception {
        loseOnWrongAnswers(104);
    }

    /** Every correct option that scrolls past untapped costs its own life: two questions of two
     *  correct options each, none tapped, is four lives and a loss. */
    @Test
    public void eachMissedOptionCostsALife() throws Exception {
        Mcqs data = TestUtil.stubData("GetMCQ.json", Mcqs.class, stub);
        // Drops the third question and keeps only the right options, leaving two questions with
        // two right options each.
        data.getMcqs().remove(2);
        for (Mcq question : data.getMcqs()) {
            List<Option> kept = new ArrayList<>();
            for (Option option : question.getOptions()) {
                if (CORRECT.contains(option.getOptions())) kept.add(option);
            }
            // Filters the list in place, so the game is handed the trimmed options.
            question.getOptions().retainAll(kept);
        }
        start(103, data);
        // An empty set taps nothing, so every right option scrolls past untapped.
        Intent next = play(new HashSet<>(), 120000);

        assertWinLose(next, 0, true, 103);
        assertNull(stub.last("Saveuserscorenew/"));
    }

    /** Offline when a question ends: the game shows the network toast and closes after 2 s,
     *  posting nothing. */
    @Test
    public void noNetworkAtTheEndOfAQuestionClosesTheGame() throws Exception {
        start(103, TestUtil.stubData("GetMCQ.json", Mcqs.class, stub));
        // The data is already in the launch intent, so play begins; the missing network only shows
        // when a question ends.
        TestUtil.offline(context);
        Intent next = play(new HashSet<>(), 60000);

        // No win or lose screen is started; play returned because the game was finishing.
        assertNull(next);
        assertTrue(controller.get().isFinishing());
        assertNull(stub.last("Saveuserscorenew/"));
        assertNull(stub.last("challenge-answers/"));
    }
}
