/*
 * Plays a true/false tilt game for a test. isTrue looks up statements in GetTrueFalse.json. onRoad
 * must come first: it binds the activity and an off-screen canvas, and drive and letPass then
 * steer the car and draw frames until the progress bar moves. The car and answer views are reached
 * by reflection, so one player serves either game's view classes. The static helper checks that a
 * game started without statements, or offline, closes on the expected toast.
 */
package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.function.Function;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;
import telvelor.mastero.R;
import telvelor.mastero.TestUtil;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalse;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;

/** A player of the true/false games: knows the stand-in's answers and, in the tilt games (Crazy Cars,
 *  Tasty Truth; TestUtil.addAccelerometer before the game starts), tilts the phone while the road is
 *  drawn frame by frame, as the display draws it: the car reports where it is from its onDraw. */
final class TrueFalsePlayer {
    /**
     * isTrue matches question text against this list by exact statement text.
     */
    private final TrueFalses answers = TestUtil.stubData("GetTrueFalse.json", TrueFalses.class);
    /**
     * Both are set by onRoad; question, drive, letPass and overLane read them, so calling those
     * first throws a NullPointerException.
     */
    private Activity activity;
    private Canvas canvas;

    /**
     * The answer counts as true when it is "t" in either case; a statement not in the list fails
     * the test instead of guessing.
     */
    boolean isTrue(String statement) {
        for (TrueFalse tf : answers.getTrueFalseList()) {
            if (tf.getStatement().equals(statement)) {
                return tf.getAnswer().equalsIgnoreCase("t");
            }
        }
        throw new AssertionError("not a statement of the payload: " + statement);
    }

    /** Waits out the one-second countdown and the car's three bounces (2 s), then speeds up. */
    void onRoad(Activity game) {
        activity = game;
        View road = activity.findViewById(R.id.road_color_rlt);
        // The bitmap takes the road view's size, so the road must already be laid out, because
        // createBitmap rejects a zero width or height.
        canvas = new Canvas(Bitmap.createBitmap(road.getWidth(), road.getHeight(), Bitmap.Config.ARGB_8888));
        // 4000 ms covers the 1 s countdown plus 2 s of bounces, with a second to spare.
        TestUtil.idle(4000);
        activity.findViewById(R.id.speed_increase_btn_iv).performClick();
    }

    String question() {
        return ((TextView) activity.findViewById(R.id.question_0_text)).getText().toString();
    }

    /** Steers into the lane of the right (or the other) label, clear of the other lane (the car checks
     *  the left one first), and drives on until the answer is taken. */
    void drive(boolean right) {
        // left tells whether to aim at the left label. Example: with right true and a true
        // statement the target is "TRUE", so left is true when leftAnswerValue returns "TRUE".
        View answers = activity.findViewById(R.id.mav_answers);
        boolean left = call(answers, "leftAnswerValue").equals(isTrue(question()) == right ? "TRUE" : "FALSE");
        RectF lane = (RectF) call(answers, left ? "getLeftAnswerBoundary" : "getRightAnswerBoundary");
        RectF other = (RectF) call(answers, left ? "getRightAnswerBoundary" : "getLeftAnswerBoundary");
        // Up to 30 tilts, stopping once the car overlaps the target lane and not the other; a
        // positive tilt is used to go left, a negative one to go right.
        for (int i = 0; i < 30 && !(overLane(lane) && !overLane(other)); i++) {
            TestUtil.tilt(left ? 9.8f : -10.2f);
        }
        // letPass runs even if 30 tilts did not reach the lane, so a miss shows up in the counted
        // answer.
        letPass();
    }

    /** Draws frames until the game has counted the question (the progress bar moves). */
    void letPass() {
        ProgressBar progress = activity.findViewById(R.id.challenge_progress);
        int before = progress.getProgress();
        // Up to 1000 rounds, each drawing the road once and advancing 16 ms, so at most 16000 ms
        // of game time. The car reports its position from onDraw, so these draws are what move the
        // game on.
        for (int i = 0; i < 1000 && progress.getProgress() == before; i++) {
            activity.findViewById(R.id.road_color_rlt).draw(canvas);
            TestUtil.idle(16);
        }
    }

    private boolean overLane(RectF lane) {
        RectF car = (RectF) call(activity.findViewById(R.id.mcv_car), "getCarBoundary");
        // Only horizontal overlap counts. A car at 100–200 and a lane at 150–300 overlap; a car at
        // 100–150 does not, since 150 < 150 is false.
        return car.left < lane.right && lane.left < car.right;
    }

    /** A tilt game started without statements, or with an empty list, closes on the error toast; one
     *  started offline closes on the network toast, sending nothing. start builds the game from the
     *  title screen's Intent. */
    static void assertClosesWithoutQuestionsOrNetwork(BackendStub stub, int challengeId,
            Function<Intent, ActivityController<? extends Activity>> start) throws InterruptedException {
        Context context = ApplicationProvider.getApplicationContext();
        Intent fromTitle = TestUtil.fromTitleScreen(challengeId, R.id.start_game_tv);
        TrueFalses empty = new TrueFalses();
        empty.setTrueFalseList(new ArrayList<>());
        // Two runs: one with an empty list and one with a TrueFalses whose list was never set.
        for (TrueFalses none : new TrueFalses[] {empty, new TrueFalses()}) {
            ShadowToast.reset();
            // new Intent(fromTitle) copies the Intent, so challenge_data never reaches the offline
            // run below.
            ActivityController<? extends Activity> game = start.apply(new Intent(fromTitle).putExtra("challenge_data", none));
            assertEquals("Error occured. Contact support.", TestUtil.latestToast());
            // 2500 ms gives the game time to finish after the toast.
            TestUtil.idle(2500);
            assertTrue(game.get().isFinishing());
            // Each game is torn down before the next run, so the two runs do not overlap.
            game.pause().stop().destroy();
        }

        // The count taken before going offline lets the last assert show that the offline game
        // sent nothing.
        int sent = stub.requests().size();
        TestUtil.offline(context);
        // The plain fromTitle, without challenge_data, is used here.
        Activity offline = start.apply(fromTitle).get();
        assertEquals(context.getString(R.string.network_error_for_save_challenge), TestUtil.latestToast());
        TestUtil.idle(2000);
        assertTrue(offline.isFinishing());
        assertEquals(sent, stub.requests().size());
    }

    /** The car and answer views of the two games are different classes with the same methods. */
    private static Object call(Object view, String method) {
        // getMethod finds only public methods with no arguments. Any reflection failure becomes an
        // IllegalStateException, so callers need no checked exceptions.
        try {
            return view.getClass().getMethod(method).invoke(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
