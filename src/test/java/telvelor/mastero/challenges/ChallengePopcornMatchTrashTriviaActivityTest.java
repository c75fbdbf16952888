/*
 * Plays Popcorn Match (challenge 101) and Trash Trivia (102). It starts each game as the title
 * screen does, waits for the buckets to fill, then replays the touch and drag events a real drag
 * would send, one statement at a time. The test keeps its own copy of the payload in matches to
 * look up each statement's answer. Each test calls start, waitForStatements and dropOne in that
 * order, and tearDown destroys the activity. The last three tests pass a trimmed payload through
 * the "challenge_data" extra to cover blank contexts, a single-statement context and an empty
 * list, and then an offline save.
 */
package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.models.challengedata.matchrightresponse.MTRR;
import telvelor.mastero.models.challengedata.matchrightresponse.MTRRs;

/** Popcorn Match (MRR/0) and Trash Trivia (MRR/1): statements dragged onto their answers, a context at a time. */
@RunWith(RobolectricTestRunner.class)
public class ChallengePopcornMatchTrashTriviaActivityTest {
    /**
     * Answer slots a drop can land on; dropOne uses only visible ones and reads their answer text
     * from child 1.
     */
    private static final int[] SLOTS = {R.id.drop_machine_1, R.id.drop_machine_2, R.id.drop_machine_3};
    /**
     * Statement buckets; a visible one holds a statement still to be dragged, with its text in
     * child 2 and its statement id in its tag.
     */
    private static final int[] BUCKETS = {R.id.drag_bucket_1, R.id.drag_bucket_2};
    @Rule
    public final StubRule stub = new StubRule(TestUtil::signInWithPassword);
    /** The stand-in's statements and answers, for the test to know the matches (the game empties its own list). */
    private final MTRRs matches = TestUtil.stubData("GetMRR.json", MTRRs.class);
    /**
     * Used for the expected toast strings and to switch the network off.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    private ActivityController<ChallengePopcornMatchTrashTriviaActivity> controller;
    private ChallengePopcornMatchTrashTriviaActivity activity;

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // stops the game's timer thread
    }

    /** Starts the game with what the title screen's START GAME hands on. */
    private void start(Intent fromTitle) {
        // setup() runs create, start and resume, so the game is already running when this returns.
        controller = Robolectric.buildActivity(ChallengePopcornMatchTrashTriviaActivity.class, fromTitle).setup();
        activity = controller.get();
    }

    /** The timer's (a java.util.Timer) second tick fills the buckets; the score bar slides in (2 s) and
     *  the items fade in. */
    private void waitForStatements() throws InterruptedException {
        // Polls up to 20 s for bucket 1 to get its tag, then idles 3 s so the slide-in and fade-in
        // end before any touch.
        TestUtil.waitOnMainLooper(() -> activity.findViewById(R.id.drag_bucket_1).getTag() != null, 20000);
        TestUtil.idle(3000);
    }

    private String answerOf(String statement) {
        for (MTRR mtrr : matches.getMTRR()) {
            if (mtrr.getStatement().equals(statement)) {
                return mtrr.getAnswers();
            }
        }
        // Reached when a bucket shows text that no payload row has, so a mismatch fails the test
        // at once instead of leading to a random drop.
        throw new AssertionError("not a statement of the payload: " + statement);
    }

    /** Drags the first statement on screen onto the slot with its answer (right) or another answer: a
     *  touch on the bucket, whose listener starts the drag, then the drag events the system sends down the
     *  window's views with the bucket's clip (its tag, the statement id); then the refill runs (2.4 s). */
    private void dropOne(boolean right) {
        View bucket = null;
        // Tries up to 20 times, 400 ms apart (8 s in all), to find a visible bucket, taking bucket
        // 1 before bucket 2.
        for (int i = 0; i < 20 && bucket == null; i++) {
            for (int id : BUCKETS) {
                if (bucket == null && activity.findViewById(id).getVisibility() == View.VISIBLE) {
                    bucket = activity.findViewById(id);
                }
            }
            if (bucket == null) {
                TestUtil.idle(400); // the next context comes in
            }
        }
        // The statement shown in the bucket's third child decides which slot holds the right
        // answer.
        String answer = answerOf(((TextView) ((ViewGroup) bucket).getChildAt(2)).getText().toString());
        View slot = null;
        // For a right drop this picks the first visible slot showing the answer; for a wrong one,
        // the first visible slot showing anything else.
        for (int id : SLOTS) {
            View s = activity.findViewById(id);
            if (slot == null && s.getVisibility() == View.VISIBLE
                    && ((TextView) ((ViewGroup) s).getChildAt(1)).getText().toString().equals(answer) == right) {
                slot = s;
            }
        }
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        bucket.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A down touch 5 px inside the bucket's top-left corner reaches the bucket's touch
        // listener, which starts the drag.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));

        // The clip's label and its single plain-text item are both the bucket's tag.
        ClipData clip = new ClipData(bucket.getTag().toString(), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                new ClipData.Item((CharSequence) bucket.getTag()));
        slot.getLocationInWindow(at);
        // Events come in a real drag's order: started, location, drop, ended. Each is at the
        // slot's centre, with the clip only on the drop and a true result only on the end.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION,
                DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setX(at[0] + slot.getWidth() / 2f).setY(at[1] + slot.getHeight() / 2f).setLocalState(bucket)
                    .setClipDescription(clip.getDescription()).setClipData(action == DragEvent.ACTION_DROP ? clip : null)
                    .setResult(action == DragEvent.ACTION_DRAG_ENDED).build());
        }
        // 2.5 s outlasts the 2.4 s refill, so the next call sees the new buckets.
        TestUtil.idle(2500);
    }

    /** Six statements in two contexts, one dropped on a wrong answer: the five right ones score 5 x 8. */
    private void win(int challengeId) throws InterruptedException {
        start(TestUtil.fromTitleScreen(challengeId, R.id.start_game_tv));
        waitForStatements();
        for (int i = 0; i < 6; i++) {
            // The third drop (i == 2) is the wrong one, so five right drops at 8 points each give
            // 40.
            dropOne(i != 2);
        }
        TestUtil.assertWon(stub, activity, challengeId, 1, 40, 6, 5);
        // On a win this game posts the flag "N".
        assertEquals("N", TestUtil.lastJson(stub, "Saveuserscorenew/").get("flag").getAsString());
    }

    /** Five wrong drops use up the five lives. */
    private void lose(int challengeId) throws InterruptedException {
        start(TestUtil.fromTitleScreen(challengeId, R.id.start_game_tv));
        waitForStatements();
        // Each wrong drop costs one life, so five drops end the game with five answered questions.
        for (int i = 0; i < 5; i++) {
            dropOne(false);
        }
        assertEquals(5, TestUtil.assertLost(stub, activity).getAsJsonArray("questions").size());
    }

    @Test
    public void popcornMatchWins() throws Exception {
        win(101);
    }

    @Test
    public void popcornMatchLoses() throws Exception {
        lose(101);
    }

    @Test
    public void trashTriviaWins() throws Exception {
        win(102);
    }

    @Test
    public void trashTriviaLoses() throws Exception {
        lose(102);
    }

    @Test
    public void statementsWithoutContextArePlayedUnderNoHeader() throws Exception {
        MTRRs payload = TestUtil.stubData("GetMRR.json", MTRRs.class);
        // Keeps the first three rows and blanks every context, so all three statements play under
        // one empty header: 3 x 8 = 24.
        payload.getMTRR().subList(3, 6).clear();
        for (MTRR mtrr : payload.getMTRR()) {
            mtrr.setContext("");
        }
        start(TestUtil.fromTitleScreen(101, R.id.start_game_tv).putExtra("challenge_data", payload));
        waitForStatements();
        assertEquals("", ((TextView) activity.findViewById(R.id.question_tv)).getText().toString());
        for (int i = 0; i < 3; i++) {
            dropOne(true);
        }
        // No win screen is awaited here; the score post marks the end of the game.
        TestUtil.waitOnMainLooper(() -> stub.last("Saveuserscorenew/") != null, 20000);
        assertEquals("24", TestUtil.lastJson(stub, "Saveuserscorenew/").get("score").getAsString());
    }

    /** A context with a single statement (one answer to show) is played: its drop ends the game. */
    @Test
    public void aContextOfOneStatementIsPlayed() throws Exception {
        MTRRs payload = TestUtil.stubData("GetMRR.json", MTRRs.class);
        // Keeps only the first row, so its context has a single statement and one right drop
        // scores 8.
        payload.getMTRR().subList(1, 6).clear();
        start(TestUtil.fromTitleScreen(101, R.id.start_game_tv).putExtra("challenge_data", payload));
        waitForStatements();
        dropOne(true);
        TestUtil.waitOnMainLooper(() -> stub.last("Saveuserscorenew/") != null, 20000);
        assertEquals("8", TestUtil.lastJson(stub, "Saveuserscorenew/").get("score").getAsString());
    }

    @Test
    public void withoutStatementsOrNetworkTheGameCloses() throws Exception {
        MTRRs empty = TestUtil.stubData("GetMRR.json", MTRRs.class);
        // With an empty list the game shows the no-data toast and is finishing within 2.5 s.
        empty.getMTRR().clear();
        start(TestUtil.fromTitleScreen(101, R.id.start_game_tv).putExtra("challenge_data", empty));
        assertEquals(context.getString(R.string.no_data_available), TestUtil.latestToast());
        TestUtil.idle(2500);
        assertTrue(activity.isFinishing());
        // Destroys this game before start replaces controller with a Trash Trivia game.
        controller.pause().stop().destroy();

        start(TestUtil.fromTitleScreen(102, R.id.start_game_tv));
        waitForStatements();
        // The network goes off only after the buckets have filled, so loading works and the
        // failure comes when the first drop is saved.
        TestUtil.offline(context);
        dropOne(true);
        assertEquals(context.getString(R.string.network_error_for_save_challenge), TestUtil.latestToast());
        assertTrue(activity.isFinishing());
        // Nothing reached challenge-answers/, so no answers were posted.
        assertNull(stub.last("challenge-answers/"));
    }
}
