/*
 * Checks that the challenge title screen fetches its questions and opens the right game with them.
 * The first test goes through every challenge from 101 to 111 and checks the request path, the
 * started intent and that the serialized data holds questions. The second covers the screen
 * without usable data: first a null payload, then a stopped server for an MRR game and an SCQ
 * game. The two cases behave differently: the MRR screen closes and the SCQ screen stays open.
 */
package telvelor.mastero.challenges;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.models.challengedata.matchrightresponse.MTRRs;
import telvelor.mastero.models.challengedata.matchrightresponsev2.MtrrV2s;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Mcqs;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scqs;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTitleScreenActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Test
    public void startGameOpensEachGameWithTheDataOfItsFamily() throws Exception {
        // Each row holds the challenge id, the data endpoint, the level id and the game activity
        // that START GAME must open.
        Object[][] games = {
                {101, "GetMRR/", 1, ChallengePopcornMatchTrashTriviaActivity.class},
                {102, "GetMRR/", 1, ChallengePopcornMatchTrashTriviaActivity.class},
                {103, "GetMCQ/", 1, ChallengeSpaceRocksBalloonPopActivity.class},
                {104, "GetMCQ/", 1, ChallengeSpaceRocksBalloonPopActivity.class},
                {105, "GetMCQ/", 2, ChallengeRevealThePictureActivity.class},
                {106, "GetTrueFalse/", 2, ChallengeBuildingBlocksActivity.class},
                {107, "GetTrueFalse/", 2, ChallengeCrazyCarsActivity.class},
                {108, "GetTrueFalse/", 2, ChallengeTastyTruthActivity.class},
                {109, "GetTM/", 3, ChallengeTikiMonkeysActivity.class},
                {110, "GetTM/", 3, ChallengeStarArcadiaActivity.class},
                {111, "GetMTRRV2/", 3, ChallengeLearnoCasinoActivity.class}};
        for (Object[] game : games) {
            int id = (Integer) game[0];
            Intent intent = TestUtil.fromTitleScreen(id, R.id.start_game_tv);

            // The path is the endpoint, then the user's email, module 1, the level and the
            // challenge id; for 109 it ends in GetTM/, the email, then /1/3/109.
            assertEquals("/api/app/" + game[1] + "learner@example.com/1/" + game[2] + "/" + id,
                    server.last((String) game[1]).path);
            TestUtil.assertOpensChallenge(intent, (Class<?>) game[3], 1, (Integer) game[2], id);
            // questions picks the list for whichever model class the extra deserialized to.
            assertFalse(questions(intent.getSerializableExtra("challenge_data")).isEmpty());
        }
    }

    @Test
    public void waitsForItsDataAndClosesOnANullPayloadOrHoldsWithoutNetwork() throws Exception {
        // the stand-in has a null payload for this challenge (GetMRR_199.json)
        Module module = TestUtil.modules().get(0);
        Challenge challenge = module.getLevels().get(0).getChallenges().get(0);
        challenge.setId(199);
        Activity title = TestUtil.titleScreen(module, 1, challenge);
        // Both taps come before the data has arrived: a toast asks the user to wait and no
        // activity starts.
        title.findViewById(R.id.start_game_tv).performClick();
        title.findViewById(R.id.how_to_play_tv).performClick();
        assertEquals("Game data is loading, please wait.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(title).getNextStartedActivity());

        // Once the null payload has been handled, an error toast shows and the button still reads
        // Loading..., and the screen closes only after 2500 ms more on the main looper.
        TestUtil.waitOnMainLooper(() -> ShadowToast.showedToast("Error occured. Contact support."), 10000);
        assertEquals("Loading...", ((TextView) title.findViewById(R.id.start_game_tv)).getText().toString());
        assertFalse(title.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(title.isFinishing());

        // no network now (the token is kept): an MRR game closes, an SCQ game stays on "Loading..."
        server.shutdown();
        // Requests now go to the stopped server's URL and fail to connect.
        System.setProperty("mastero.server", server.url());
        ShadowToast.reset();
        // Level index 0, challenge 1 is an MRR game: it shows a generic error toast and closes
        // after 2500 ms.
        Activity mrr = open(module, 0, 1);
        TestUtil.waitOnMainLooper(() -> ShadowToast.showedToast("Something went wrong, Try again."), 10000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(mrr.isFinishing());

        ShadowToast.reset();
        // Level index 2, challenge 0 is an SCQ game: it shows the error toast but stays open on
        // Loading...
        Activity scq = open(module, 2, 0);
        TestUtil.waitOnMainLooper(() -> ShadowToast.showedToast("Error occured. Contact support."), 10000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(scq.isFinishing());
        assertEquals("Loading...", ((TextView) scq.findViewById(R.id.start_game_tv)).getText().toString());
    }

    private Activity open(Module module, int level, int index) {
        // The level id passed is the level's own id, not its index in the list.
        return TestUtil.titleScreen(module, module.getLevels().get(level).getId(), module.getLevels().get(level).getChallenges().get(index));
    }

    private static List<?> questions(Object data) {
        // Any type not matched above is cast to MtrrV2s, so an unknown type throws
        // ClassCastException.
        if (data instanceof MTRRs) return ((MTRRs) data).getMTRR();
        if (data instanceof Mcqs) return ((Mcqs) data).getMcqs();
        if (data instanceof TrueFalses) return ((TrueFalses) data).getTrueFalseList();
        if (data instanceof Scqs) return ((Scqs) data).getScqs();
        return ((MtrrV2s) data).getMtrrV2();
    }
}
