/*
 * Tests ChallengeListActivity against the StubRule server. open() starts the list with a "module"
 * extra and waits for the score banner. page() switches the ViewPager and returns that page's
 * ListView. title() renders one row through the adapter, optionally into a recycled view. The
 * tests read two kinds of evidence: the server's request log, and the "application_settings"
 * preferences. In those preferences the list leaves a module's progress under its id as key and
 * the chosen tab under "tabbar". Several tests change the modules from TestUtil.modules() before
 * opening them, so each opened list reflects those edits.
 */
package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import telvelor.mastero.challenges.ChallengeTitleScreenActivity;
import telvelor.mastero.challenges.LearningAidV2Activity;
import telvelor.mastero.challenges.LearningAidV3Activity;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.webgames.WebChallengeAllGamesActivity;

/** A module's challenge list, and opening a challenge from it. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeListActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);
    /**
     * JUnit builds a new instance per test method, so each test gets its own module list and may
     * change levels, ids or challenge types without affecting another.
     */
    private final ArrayList<Module> modules = TestUtil.modules();
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The same preferences file the activity writes, so tests can both seed it before opening the
     * list and read back what the list stored.
     */
    private final SharedPreferences settings = app.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // Sets was_challenge_list_hint_shown to true, so every test starts in the state after a
        // first visit.
        settings.edit().putBoolean("was_challenge_list_hint_shown", true).commit();
    }

    /** Started as the dashboard's row tap starts it; returns once the progress is shown. */
    private ActivityController<ChallengeListActivity> open(Module module) throws InterruptedException {
        ActivityController<ChallengeListActivity> list = Robolectric.buildActivity(ChallengeListActivity.class,
                new Intent(app, ChallengeListActivity.class).putExtra("module", module)).setup();
        // The banner is looked up once; the lambda re-reads its visibility on each check, up to
        // the 10000 ms given.
        View banner = list.get().findViewById(R.id.score_progress_container);
        TestUtil.waitOnMainLooper(() -> banner.getVisibility() == View.VISIBLE, 10000);
        return list;
    }

    private static ListView page(ChallengeListActivity list, int position) {
        ViewPager pager = list.findViewById(R.id.view_pager);
        // Passing false jumps without scrolling, and idle() runs the layout it posts, so the
        // page's view exists before it is searched for.
        pager.setCurrentItem(position, false);
        shadowOf(getMainLooper()).idle();
        // findViewWithTag matches with equals on the boxed Integer, so this only finds pages
        // tagged with their Integer position.
        return pager.findViewWithTag(position).findViewById(R.id.root_list_view);
    }

    /** The title that row position of list shows, drawn into convertView (null for a new row). */
    private static String title(ListView list, int position, View convertView) {
        // A non-null convertView takes the adapter's reuse path, where every field the previous
        // row set must be overwritten.
        View row = list.getAdapter().getView(position, convertView, list);
        return ((TextView) row.findViewById(R.id.challenge_title)).getText().toString();
    }

    @Test
    public void showsOnePagePerLevelWithTheUsersProgressThenFromTheCache() throws Exception {
        ChallengeListActivity list = open(modules.get(0)).get();
        assertEquals("Game Arcade", ((TextView) list.findViewById(R.id.title)).getText().toString());
        // One page per level: module 0 has three levels.
        assertEquals(3, ((ViewPager) list.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The progress request path ends in the module id, 1 here, and the reply is then stored
        // under the key "1".
        assertNotNull(server.last("Dynamictextchallenges/learner@example.com/1"));
        assertNotNull(settings.getString("1", null));
        // One more second of looper time lets work posted after the banner appeared run before the
        // score text is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0/2880", ((TextView) list.findViewById(R.id.score_text)).getText().toString());
        // Page index 2 is the third level, whose first of four challenges is checked by name.
        ListView level3 = page(list, 2);
        assertEquals(4, level3.getAdapter().getCount());
        assertEquals("Tiki Monkeys", ((Challenge) level3.getAdapter().getItem(0)).getName());

        // the performance tab closes the list
        ((AHBottomNavigation) list.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        assertEquals("performance", settings.getString("tabbar", null));
        assertTrue(list.isFinishing());

        // the progress is kept: the list opens again without asking the server
        open(TestUtil.modules().get(0));
        assertEquals(1, server.requests("Dynamictextchallenges").size());
    }

    @Test
    public void aModuleWithOneLevelOpens() throws Exception {
        Module single = modules.get(1);
        // subList(0, 1) keeps only the first level, giving a single page and a hidden circle
        // indicator.
        single.setLevels(single.getLevels().subList(0, 1));
        ChallengeListActivity list = open(single).get();
        assertEquals(1, ((ViewPager) list.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.cirle_indicator_page).getVisibility());
        assertEquals("Sky and Numbers", ((Challenge) page(list, 0).getAdapter().getItem(0)).getName());
    }

    @Test
    public void progressWithoutStatusOrScoresStillShows() throws Exception {
        // the stand-in's progress for module 8: one challenge without a status, one unlocked without scores
        Module module = modules.get(0);
        // Only the id changes, so the progress request asks for module 8 while the pages still
        // come from module 0's levels.
        module.setModuleId(8);
        ListView level1 = page(open(module).get(), 0);
        // Row 1 has no status and is still drawn as locked. Row 2 is unlocked without scores and
        // still shows its name.
        assertEquals("Challenge locked", title(level1, 1, null));
        assertEquals("Space Rocks", title(level1, 2, null));
    }

    @Test
    public void withoutNetworkTheListCloses() throws Exception {
        // The connection is off before the activity is built, so the failure shows during setup.
        // The list finishes only after the 2 s of looper time that follow.
        TestUtil.offline(app);
        ChallengeListActivity list = Robolectric.buildActivity(ChallengeListActivity.class,
                new Intent(app, ChallengeListActivity.class).putExtra("module", modules.get(0))).setup().get();
        assertEquals(app.getString(R.string.error_no_connection), TestUtil.latestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(list.isFinishing());
    }

    @Test
    public void aRowOpensItsGameOnlyWhenUnlocked() throws Exception {
        // progress as an earlier visit cached it, with the second challenge still locked
        settings.edit().putString("1", TestUtil.stubText("Dynamictextchallenges_1.json")
                .replace("{\"id\": 102, \"status\": \"Unlocked\"", "{\"id\": 102, \"status\": \"Locked\"")).commit();
        ActivityController<ChallengeListActivity> controller = open(modules.get(0));
        ListView level1 = page(controller.get(), 0);

        // a recycled row shows the challenge it is reused for
        assertEquals("Challenge locked", title(level1, 1, level1.getAdapter().getView(0, null, level1)));

        // The item listener gets a null view here, so its locked/unlocked choice has to come from
        // the position, not the row view.
        level1.performItemClick(null, 1, 0);
        assertEquals(app.getString(R.string.complete_prev_challenges), TestUtil.latestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        level1.performItemClick(null, 0, 0);
        TestUtil.assertOpensChallenge(shadowOf(app).getNextStartedActivity(), ChallengeTitleScreenActivity.class, 1, 1, 101);
        // Opening a challenge from the list records "challengeList" as the tab.
        assertEquals("challengeList", settings.getString("tabbar", null));

        // back on the list, a game this build does not have opens on the web screen
        controller.pause().resume();
        // Row 3 of page 2 is challenge 12 on level 3. Its extras carry challengeCode 12, levelID 3
        // (page index 2 plus 1) and the challenge itself.
        page(controller.get(), 2).performItemClick(null, 3, 0);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebChallengeAllGamesActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(12, web.getIntExtra("challengeCode", 0));
        assertEquals(3, web.getIntExtra("levelID", 0));
        assertEquals(Integer.valueOf(12), ((Challenge) web.getSerializableExtra("challenge")).getId());
    }

    @Test
    public void learningAidsOpenTheVersionTheServerNames() throws Exception {
        page(open(modules.get(1)).get(), 0).performItemClick(null, 0, 0);
        // The learning aid starts only after a server reply, so the test waits with
        // peekNextStartedActivity, which leaves the intent in place, and then takes it.
        TestUtil.waitOnMainLooper(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent classic = shadowOf(app).getNextStartedActivity();
        assertEquals(LearningAidV2Activity.class.getName(), classic.getComponent().getClassName());
        assertEquals(201, classic.getIntExtra("challengeID", 0));
        assertEquals(1, classic.getIntExtra("levelID", 0));
        assertEquals(Integer.valueOf(2), ((Module) classic.getSerializableExtra("mModule")).getModuleId());
        // The learning-aid status is kept under "la_status" followed by the module id, 2 here.
        assertEquals("NEW ILA", app.getSharedPreferences("lastatus", Context.MODE_PRIVATE).getString("la_status2", null));
        assertTrue(settings.getString("last_challenge_played", "").contains("\"id\":201"));
        // The level number is stored as the string "1", not as an int.
        assertEquals("1", settings.getString("last_level_played", null));

        page(open(modules.get(2)).get(), 0).performItemClick(null, 0, 0);
        TestUtil.waitOnMainLooper(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        assertEquals(LearningAidV3Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a module the server has no learning-aid version for answers nothing: a toast, no screen
        Module arcade = modules.get(0);
        // Marking module 1's first challenge as "LA" sends its tap down the learning-aid path.
        // That path asks GetILAStatusv2/1, and with no version in the reply it ends in a toast and
        // no screen.
        arcade.getLevels().get(0).getChallenges().get(0).setChallengeType("LA");
        page(open(arcade).get(), 0).performItemClick(null, 0, 0);
        TestUtil.waitOnMainLooper(() -> app.getString(R.string.something_went_wrong).equals(TestUtil.latestToast()), 10000);
        assertNotNull(server.last("GetILAStatusv2/1"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
