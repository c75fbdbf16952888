/*
 * Robolectric test of the leaderboard's hand-off: DashboardActivity, given the modules in
 * mainData, loads the user scores and the circular leaderboard into the shared LeaderboardHelper,
 * and LeaderboardActivity then lists them. Names come back in rank order with the signed-in user
 * marked "(YOU)" and highlighted, and the user appears only once even when the activity is built a
 * second time on the same helper data.
 */
package telvelor.mastero;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import telvelor.mastero.helpers.LeaderboardHelper;

/** The leaderboard's native part: the dashboard loads the leaderboard; LeaderboardActivity, started by its host, shows it. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    @Before
    public void setUp() {
        // LeaderboardHelper is a singleton; clearing both lists makes the wait below succeed only
        // on data loaded by this test's dashboard.
        LeaderboardHelper.getInstance().setLeaderboardUserScores(null);
        LeaderboardHelper.getInstance().setCircularLeaderboard(null);
    }

    /**
     * Builds each row straight from the adapter rather than from laid-out children, so rows beyond
     * the visible area are read as well.
     */
    private static List<String> names(LeaderboardActivity leaderboard) {
        ListView list = leaderboard.findViewById(R.id.root_list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.user_name_text)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheLoadedScoresWithTheUserOnce() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // These settings are committed before the dashboard is built so that its creation already
        // sees them.
        app.getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit()
                .putString("show_performance", "show").putBoolean("narrative_welcome_dialog_shown", true).commit();
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(app, DashboardActivity.class).putExtra("mainData", TestUtil.modules())).setup();
        TestUtil.waitOnMainLooper(() -> LeaderboardHelper.getInstance().getLeaderboardUserScores() != null
                && LeaderboardHelper.getInstance().getCircularLeaderboard() != null, 10000);
        // The dashboard is paused before the leaderboard is built, as when one screen opens
        // another over it.
        dashboard.pause();

        LeaderboardActivity leaderboard = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        List<String> expected = Arrays.asList("Sam", "Kim", "Alex (YOU)", "Lee");
        assertEquals(expected, names(leaderboard));
        ListView list = leaderboard.findViewById(R.id.root_list_view);
        // Row 2 is the user's own; its layout background must be the dark green highlight colour.
        View own = list.getAdapter().getView(2, null, list).findViewById(R.id.lnrMainLayout);
        assertEquals(app.getColor(R.color.color_lead_green_dark), ((ColorDrawable) own.getBackground()).getColor());

        // opened again on the same data, the user is not listed twice
        assertEquals(expected, names(Robolectric.buildActivity(LeaderboardActivity.class).setup().get()));
    }
}
