/*
 * Robolectric tests of the documents home screen. Folders stored through FilesProvider are read
 * back by DocumentsActivity into a grid, and a tapped folder starts FolderViewerActivity with the
 * folder's name in the "folder" extra. The second test reaches the same screen from
 * OfflineActivity with nothing stored, using the Intent that the offline button starts, and
 * expects an empty grid.
 */
package telvelor.mastero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telvelor.mastero.repository.documents.FilesProvider;

/** The documents home (DocumentsActivity), started as its callers do: a bare Intent. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsActivityTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void listsTheStoredFoldersAndOpensTheTappedOne() {
        // The folders are stored before setup() so that the activity's creation already finds
        // them; the grid is then expected to hold exactly two.
        new FilesProvider(context).storeFiles(TestUtil.documents());

        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class,
                new Intent(context, DocumentsActivity.class)).setup().get();

        GridView grid = activity.findViewById(R.id.folders_grid_view);
        assertEquals(2, grid.getChildCount());
        View policies = grid.getChildAt(1);
        assertEquals("Policies", ((TextView) policies.findViewById(R.id.folder_title_tv)).getText().toString());
        // Position 1 matches the child index taken above, so the click lands on the Policies tile;
        // the id argument 0 is not checked here.
        grid.performItemClick(policies, 1, 0);

        // getNextStartedActivity removes the Intent it returns, so a second call would answer the
        // next recorded start or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Policies", next.getStringExtra("folder"));
    }

    /** Offline before the first fetch (nothing stored): the offline screen's button opens an empty home. */
    @Test
    public void offlineBeforeAnyFetchTheOfflineButtonOpensAnEmptyHome() {
        TestUtil.offline(context);
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class).setup().get();

        offline.findViewById(R.id.offline_btn_tv).performClick();

        Intent next = shadowOf(offline).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), next.getComponent().getClassName());
        // The Intent the offline button started is reused unchanged, so the home is built exactly
        // as that button opens it.
        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class, next).setup().get();
        assertEquals(0, ((GridView) activity.findViewById(R.id.folders_grid_view)).getAdapter().getCount());
    }
}
