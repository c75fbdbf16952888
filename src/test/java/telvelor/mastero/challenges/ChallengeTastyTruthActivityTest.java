package telvelor.mastero.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.BackendStub;
import telvelor.mastero.R;
import telvelor.mastero.TestUtil;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;

/** Tasty Truth (TF/2): the phone's tilt steers the gobbler onto TRUE or FALSE, with sounds. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTastyTruthActivityTest {
    private final BackendStub stub = new BackendStub();
    private final TrueFalsePlayer player = new TrueFalsePlayer();
    private Context context;
    private ActivityController<ChallengeTastyTruthActivity> controller;
    private ChallengeTastyTruthActivity activity;

    @Before
    public void setUp() throws Exception {
        stub.start();
        context = ApplicationProvider.getApplicationContext();
        TestUtil.signInWithPassword(context);
        TestUtil.addAccelerometer();
        // the sounds, for MediaPlayer.create; ten minutes long, as the shadow floods the looper with
        // events when a looping sound comes to its end
        for (int sound : new int[]{R.raw.tasty_truth_bg_sound, R.raw.tasty_truth_correct_sound, R.raw.tasty_truth_wrong_sound}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://telvelor.mastero/" + sound),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        stub.shutdown();
    }

    /** Starts the game with what the title screen's START GAME hands on. */
    private void start(Intent fromTitle) {
        controller = Robolectric.buildActivity(ChallengeTastyTruthActivity.class, fromTitle).setup();
        activity = controller.get();
    }

    private void play() throws InterruptedException {
        start(TestUtil.fromTitleScreen(108, R.id.start_game_tv));
        player.onRoad(activity);
    }

    @Test
    public void sevenRightOfEightWinPostTheScoreAndOpenTheWinScreen() throws Exception {
        play();
        for (int i = 0; i < 8; i++) {
            player.drive(i != 5);
        }
        TestUtil.waitOnMainLooper(() -> stub.last("Saveuserscorenew/") != null
                && stub.last("challenge-answers/") != null && stub.last("Savetimespentnew/") != null, 20000);

        JsonObject score = TestUtil.lastJson(stub, "Saveuserscorenew/");
        assertEquals("84", score.get("score").getAsString());
        assertEquals("108", score.get("Chalenge_id").getAsString());
        assertEquals("2", score.get("level_id").getAsString());
        assertEquals("1", score.get("module_id").getAsString());
        assertEquals("learner@example.com", score.get("Email").getAsString());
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
        assertEquals("2", next.getStringExtra("level_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fourWrongAnswersLose() throws Exception {
        play();
        for (int i = 0; i < 4; i++) {
            player.drive(false);
        }
        TestUtil.waitOnMainLooper(() -> stub.last("challenge-answers/") != null, 20000);
        JsonObject answers = TestUtil.lastJson(stub, "challenge-answers/");
        assertEquals("lifelose", answers.get("completion").getAsString());
        assertEquals(4, answers.getAsJsonArray("questions").size());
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
        Intent fromTitle = TestUtil.fromTitleScreen(108, R.id.start_game_tv);
        start(new Intent(fromTitle).putExtra("challenge_data", new TrueFalses()));
        assertEquals("Error occured. Contact support.", TestUtil.latestToast());
        TestUtil.idle(2500);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        int sent = stub.requests().size();
        TestUtil.offline(context);
        start(fromTitle);
        assertEquals(context.getString(R.string.network_error_for_save_challenge), TestUtil.latestToast());
        TestUtil.idle(2000);
        assertTrue(activity.isFinishing());
        assertEquals(sent, stub.requests().size());
    }
}
