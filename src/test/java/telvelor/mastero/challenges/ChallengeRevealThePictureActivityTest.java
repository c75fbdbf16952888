package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/** Reveal the Picture (MCQ/2, challenge 105 in level 2) with GetMCQ_105.json: two questions of
 *  eight tiles, four of them right; the picture comes from the stand-in's /files/picture.png. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeRevealThePictureActivityTest {
    private static final int[] TILES = {R.id.tile_image_option_one_rlt, R.id.tile_image_option_two_rlt,
            R.id.tile_image_option_three_rlt, R.id.tile_image_option_four_rlt, R.id.tile_image_option_five_rlt,
            R.id.tile_image_option_six_rlt, R.id.tile_image_option_seven_rlt, R.id.tile_image_option_eight_rlt};
    private static final int[] TEXTS = {R.id.option_image_option_one_tv, R.id.option_image_option_two_tv,
            R.id.option_image_option_three_tv, R.id.option_image_option_four_tv, R.id.option_image_option_five_tv,
            R.id.option_image_option_six_tv, R.id.option_image_option_seven_tv, R.id.option_image_option_eight_tv};
    @Rule
    public final StubRule stub = new StubRule(TestUtil::signInWithPassword);
    private Mcqs data;
    private ActivityController<ChallengeRevealThePictureActivity> controller;
    private ChallengeRevealThePictureActivity activity;

    @Before
    public void setUp() {
        // frames come only as the test moves the clock (an unpaused Choreographer moves it itself)
        ShadowChoreographer.setPaused(true);
        data = TestUtil.stubData("GetMCQ_105.json", Mcqs.class, stub);
        controller = TestUtil.startGame(ChallengeRevealThePictureActivity.class, 105, data);
        activity = controller.get();
    }

    /** The option texts of the question on screen that are right (or wrong). */
    private List<String> options(boolean right) {
        String question = ((TextView) activity.findViewById(R.id.question_tv)).getText().toString();
        List<String> texts = new ArrayList<>();
        for (Mcq mcq : data.getMcqs()) {
            if (mcq.getStatement().equals(question)) {
                for (Option option : mcq.getOptions()) {
                    if (Arrays.asList(mcq.getAnswers().split(",")).contains(String.valueOf(option.getOptionId())) == right) {
                        texts.add(option.getOptions());
                    }
                }
            }
        }
        return texts;
    }

    /** Taps the tile showing option and lets its feedback play (clicks are off until it ends). */
    private void tap(String option) {
        for (int i = 0; i < TILES.length; i++) {
            if (((TextView) activity.findViewById(TEXTS[i])).getText().toString().equals(option)) {
                activity.findViewById(TILES[i]).performClick();
                TestUtil.runFrames(1800, () -> false);
                return;
            }
        }
        throw new AssertionError("no tile " + option);
    }

    private Intent winLoseScreen(long ms) {
        TestUtil.runFrames(ms, () -> shadowOf(activity).peekNextStartedActivity() != null);
        return TestUtil.winLoseScreen(activity, "2");
    }

    /** Taps the four right tiles of the question on screen, then waits for the next question. */
    private void playQuestion() {
        String question = ((TextView) activity.findViewById(R.id.question_tv)).getText().toString();
        for (String option : options(true)) {
            tap(option);
        }
        assertTrue(TestUtil.runFrames(9000, () -> !((TextView) activity.findViewById(R.id.question_tv)).getText().toString().equals(question)));
    }

    /** The picture loads under the tiles; one wrong tile (-10, a life), then the four right tiles
     *  of each question: 8 x 10 - 10 points posted, "success" answers, the win screen. A tile
     *  tapped after a question's fourth right tile is ignored. */
    @Test
    public void isWonWithOneWrongTile() throws Exception {
        ImageView picture = activity.findViewById(R.id.reveal_the_picture_iv);
        TestUtil.waitOnMainLooper(() -> picture.getDrawable() != null, 10000);
        assertNotNull(stub.last("files/picture.png"));

        tap(options(false).get(0));
        assertEquals("3 X ", ((TextView) activity.findViewById(R.id.lives_tv)).getText().toString());
        for (String option : options(true)) {
            tap(option);
        }
        String first = ((TextView) activity.findViewById(R.id.question_tv)).getText().toString();
        tap(options(false).get(1));
        assertEquals("3 X ", ((TextView) activity.findViewById(R.id.lives_tv)).getText().toString());
        assertTrue(TestUtil.runFrames(9000, () -> !((TextView) activity.findViewById(R.id.question_tv)).getText().toString().equals(first)));
        for (String option : options(true)) {
            tap(option);
        }

        Intent next = winLoseScreen(12000);
        assertEquals(70, next.getIntExtra("challengeScore", -1));
        assertFalse(next.getBooleanExtra("lifeExhaust", true));
        assertFalse(next.getBooleanExtra("timerExhaust", true));
        JsonObject score = TestUtil.posted(stub, "Saveuserscorenew/");
        assertEquals("70", score.get("score").getAsString());
        assertEquals(2, score.get("level_id").getAsInt());
        assertEquals("105", score.get("Chalenge_id").getAsString());
        JsonObject time = TestUtil.posted(stub, "Savetimespentnew/");
        assertEquals("1", time.get("Complete_status").getAsString());
        assertEquals("N", time.get("Loose_reason").getAsString());
        JsonObject answers = TestUtil.posted(stub, "challenge-answers/");
        assertEquals("success", answers.get("completion").getAsString());
        assertEquals(2, answers.getAsJsonArray("questions").size());
        assertEquals(5, answers.getAsJsonArray("questions").get(0).getAsJsonObject().getAsJsonArray("answers").size());
        controller.pause().stop().destroy();
    }

    /** Four wrong tiles: the lose screen with score 0 and "lifelose" answers, no score posted. */
    @Test
    public void isLostOnTheFourthWrongTile() throws Exception {
        for (String option : options(false)) {
            tap(option);
        }

        TestUtil.assertLost(stub, winLoseScreen(3000));
        assertEquals(4, TestUtil.posted(stub, "challenge-answers/").getAsJsonArray("questions").get(0)
                .getAsJsonObject().getAsJsonArray("answers").size());
        assertEquals("L", TestUtil.posted(stub, "Savetimespentnew/").get("Loose_reason").getAsString());
        controller.pause().stop().destroy();
    }

    /** Going back from the pause screen after the last right tile ends the game there: no score,
     *  no win screen. */
    @Test
    public void goingBackAfterTheLastRightTilePostsNoWin() throws Exception {
        playQuestion();
        for (String option : options(true)) {
            tap(option);
        }
        activity.onBackPressed();
        activity.findViewById(R.id.go_back_tv).performClick();
        TestUtil.runFrames(12000, () -> false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(stub.last("Saveuserscorenew/"));
    }

    /** After 140 s without the picture revealed the game is lost on time ("0", "T"). */
    @Test
    public void isLostWhenTheTimeRunsOut() throws Exception {
        tap(options(true).get(0));

        Intent next = winLoseScreen(143000);
        assertTrue(next.getBooleanExtra("timerExhaust", false));
        assertFalse(next.getBooleanExtra("lifeExhaust", true));
        assertEquals(0, next.getIntExtra("challengeScore", -1));
        JsonObject time = TestUtil.posted(stub, "Savetimespentnew/");
        assertEquals("0", time.get("Complete_status").getAsString());
        assertEquals("T", time.get("Loose_reason").getAsString());
        assertEquals("timerlose", TestUtil.posted(stub, "challenge-answers/").get("completion").getAsString());
    }
}
