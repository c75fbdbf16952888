package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.ScQoption;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scq;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scqs;

/** Star Arcadia (SCQ/1, challenge 110 in level 3) with the six questions of GetTM.json. The enemy
 *  ship shows one option at a time: shooting a wrong one scores, the right one must be let go; the
 *  bombs (java.util.Timer, every 2.5 s of real time) must be shot before they land. The shooter is
 *  moved by tilting (the accelerometer) and fires on a tap. On this 1600 px wide screen the four
 *  bomb lanes lie clear of the ship's 250 px option label in the middle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h1200dp-mdpi")
public class ChallengeStarArcadiaActivityTest {
    private static final int[] LANES = {R.id.bomb_1_lane_rlt, R.id.bomb_2_lane_rlt, R.id.bomb_3_lane_rlt, R.id.bomb_4_lane_rlt};
    @Rule
    public final StubRule stub = new StubRule(TestUtil::signInWithPassword);
    private Scqs data;
    private ActivityController<ChallengeStarArcadiaActivity> controller;
    private ChallengeStarArcadiaActivity activity;
    private long rayLandsAt;

    @Before
    public void setUp() {
        // frames come only as the test moves the clock (an unpaused Choreographer moves it itself)
        ShadowChoreographer.setPaused(true);
        TestUtil.addAccelerometer();
        data = TestUtil.stubData("GetTM.json", Scqs.class, stub);
        controller = TestUtil.startGame(ChallengeStarArcadiaActivity.class, 110, data);
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The ship when it has landed (its option label then shows), else null. */
    private ViewGroup landedShip() {
        ViewGroup lane = activity.findViewById(R.id.enemy_ship_ctr_rlt);
        ViewGroup ship = lane.getChildCount() > 0 ? (ViewGroup) lane.getChildAt(0) : null;
        return ship != null && ship.getVisibility() == View.VISIBLE && ship.getTranslationY() == 0 ? ship : null;
    }

    private boolean showsRightOption(ViewGroup ship) {
        String option = ((TextView) ship.getChildAt(1)).getText().toString();
        for (Scq scq : data.getScqs()) {
            if (scq.getStatement().equals(text(R.id.question_tv))) {
                for (ScQoption o : scq.getScQoptions()) {
                    if (o.getOptions().equals(option)) return String.valueOf(o.getOptionId()).equals(scq.getAnswers());
                }
            }
        }
        return false;
    }

    /** Tilts the device until the shooter's ray will rise over screen x centre, then taps. */
    private void fireAt(int centre) {
        View shooter = activity.findViewById(R.id.shooter_iv);
        for (int i = 0; i < 200; i++) {
            // the ray is 40 px wide and starts at the shooter's middle less 14 px
            float dx = centre - 6 - (shooter.getX() + shooter.getWidth() / 2f);
            int tilt = Math.round(Math.max(-10, Math.min(10, -dx / 3)));
            TestUtil.tilt(tilt);
            if (tilt == 0) break;
        }
        activity.findViewById(R.id.shoot_listener_llt).performClick();
        rayLandsAt = android.os.SystemClock.uptimeMillis() + 700;
    }

    private int lives() {
        String lives = text(R.id.lives_tv).trim();
        return lives.isEmpty() ? 4 : Integer.parseInt(lives.split(" ")[0]);
    }

    /** Whether the last ray has landed and shooting is on. */
    private boolean canFire() {
        return android.os.SystemClock.uptimeMillis() >= rayLandsAt
                && activity.findViewById(R.id.shoot_listener_llt).hasOnClickListeners();
    }

    /** Fires at the first falling bomb, if there is one. */
    private boolean shootBomb() {
        for (int lane : LANES) {
            ViewGroup bombs = activity.findViewById(lane);
            for (int i = 0; i < bombs.getChildCount(); i++) {
                View bomb = bombs.getChildAt(i);
                if (bomb.getVisibility() == View.VISIBLE && bomb.getTag() != null) {
                    int[] at = new int[2];
                    bomb.getLocationOnScreen(at);
                    fireAt(at[0] + bomb.getWidth() / 2);
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits for the first ship to land and become a target (a second later), shoots its option
     *  and runs until the hit hides the ship. Returns the option's screen x centre. */
    private int hitFirstShip() {
        TestUtil.runFrames(3000, () -> landedShip() != null);
        TestUtil.runFrames(1100, () -> false);
        View option = landedShip().getChildAt(1);
        int[] at = new int[2];
        option.getLocationOnScreen(at);
        fireAt(at[0] + option.getWidth() / 2);
        assertTrue(TestUtil.runFrames(1000, () -> landedShip() == null));
        return at[0] + option.getWidth() / 2;
    }

    /** Plays until the game starts another screen: shoots each falling bomb, and the landed ship
     *  while it shows a wrong option, or the right one until lives are down to keep. */
    private Intent play(int keep) {
        TestUtil.runFrames(600000, () -> {
            if (shadowOf(activity).peekNextStartedActivity() != null) return true;
            if (!canFire() || shootBomb()) return false;
            ViewGroup ship = landedShip();
            if (ship != null && (!showsRightOption(ship) || lives() > keep)) {
                int[] at = new int[2];
                ship.getChildAt(1).getLocationOnScreen(at);
                fireAt(at[0] + ship.getChildAt(1).getWidth() / 2);
            }
            return false;
        });
        Intent next = TestUtil.winLoseScreen(activity, "3");
        assertFalse(next.getBooleanExtra("timerExhaust", true));
        return next;
    }

    /** Every bomb and every wrong option shot, the right options let go, but one right option shot
     *  by mistake (a life): the score is posted with flag "n", the answers as "success", and the
     *  win screen opens. */
    @Test
    public void isWonShootingBombsAndWrongOptions() throws Exception {
        Intent next = play(3);

        assertEquals("3 X ", text(R.id.lives_tv));
        int score = next.getIntExtra("challengeScore", -1);
        assertTrue(score > 0);
        assertFalse(next.getBooleanExtra("lifeExhaust", true));
        JsonObject posted = TestUtil.posted(stub, "Saveuserscorenew/");
        assertEquals(String.valueOf(score), posted.get("score").getAsString());
        assertEquals(3, posted.get("level_id").getAsInt());
        assertEquals("110", posted.get("Chalenge_id").getAsString());
        assertEquals("n", posted.get("flag").getAsString());
        JsonObject answers = TestUtil.posted(stub, "challenge-answers/");
        assertEquals("success", answers.get("completion").getAsString());
        assertEquals(score, answers.get("score").getAsInt());
        assertEquals(6, answers.getAsJsonArray("questions").size());
        controller.pause().stop().destroy();
    }

    /** The right option shot in four questions: four lives gone, the lose screen with score 0,
     *  "lifelose" answers and no score posted. */
    @Test
    public void isLostShootingTheRightOptions() throws Exception {
        TestUtil.assertLost(stub, play(0));
        controller.pause().stop().destroy();
    }

    /** Paused in the second after a hit on the ship, the game waits: the next option drops in only
     *  on RESUME, and then stays its whole seven seconds. */
    @Test
    public void pauseAfterAHitHoldsTheNextOption() {
        hitFirstShip();
        activity.onBackPressed();
        TestUtil.runFrames(5000, () -> false);
        assertNull(landedShip());

        activity.findViewById(R.id.resume_button_tv).performClick();
        assertTrue(TestUtil.runFrames(1100, () -> landedShip() != null));
        TestUtil.runFrames(6000, () -> false);
        assertNotNull(landedShip());
        controller.pause().stop().destroy();
    }

    /** After a hit, the ship that drops in with the next option is no target until it has landed. */
    @Test
    public void shipDroppingInIsNoTarget() {
        int option = hitFirstShip();
        View ship = ((ViewGroup) activity.findViewById(R.id.enemy_ship_ctr_rlt)).getChildAt(0);
        TestUtil.runFrames(1100, () -> ship.getVisibility() == View.VISIBLE);
        fireAt(option);
        assertTrue(TestUtil.runFrames(1100, () -> landedShip() != null));
        controller.pause().stop().destroy();
    }

    /** The right option let go hides the ship: a shot at it before the next option drops in costs
     *  no life. */
    @Test
    public void hiddenShipIsNoTarget() {
        TestUtil.runFrames(60000, () -> {
            if (landedShip() != null && showsRightOption(landedShip())) return true;
            if (canFire()) shootBomb();
            return false;
        });
        View option = landedShip().getChildAt(1);
        int[] at = new int[2];
        option.getLocationOnScreen(at);
        assertTrue(TestUtil.runFrames(8000, () -> {
            if (landedShip() == null) return true;
            if (canFire()) shootBomb();
            return false;
        }));
        int lives = lives();
        fireAt(at[0] + option.getWidth() / 2);
        TestUtil.runFrames(900, () -> false);
        assertEquals(lives, lives());
        controller.pause().stop().destroy();
    }

    /** A shot up the ship's column while the ship drops in (after its first option timed out) ends
     *  level with the ship's top: the shots after it still fly. */
    @Test
    public void shotsFlyAfterOneEndsAtTheShip() {
        ViewGroup lane = activity.findViewById(R.id.enemy_ship_ctr_rlt);
        ViewGroup ship = (ViewGroup) lane.getChildAt(0);
        TestUtil.runFrames(10000, () -> ship.getVisibility() != View.VISIBLE);
        TestUtil.runFrames(2000, () -> ship.getVisibility() == View.VISIBLE);
        TestUtil.runFrames(300, () -> false);
        int[] at = new int[2];
        ship.getChildAt(1).getLocationOnScreen(at);
        fireAt(at[0] + ship.getChildAt(1).getWidth() / 2);
        TestUtil.runFrames(1500, () -> false);

        fireAt(100);
        TestUtil.runFrames(50, () -> false);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.shooter_arena_rlt)).getChildCount());
        controller.pause().stop().destroy();
    }

    /** A challenge with fewer than six questions is played with the ones it has. */
    @Test
    public void isWonWithTwoQuestions() throws Exception {
        controller.pause().stop().destroy();
        data.getScqs().subList(2, data.getScqs().size()).clear();
        controller = TestUtil.startGame(ChallengeStarArcadiaActivity.class, 110, data);
        activity = controller.get();

        play(4);
        assertEquals(2, TestUtil.posted(stub, "challenge-answers/").getAsJsonArray("questions").size());
        controller.pause().stop().destroy();
    }
}
