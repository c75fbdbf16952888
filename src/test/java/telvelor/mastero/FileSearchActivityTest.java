/*
 * Robolectric tests of FileSearchActivity, which lists stored files whose names match the "query"
 * extra, across all folders or only the folder named by "query_folder". Every test starts from the
 * same stored folders, a cleared file tracker and online mode. A tapped result opens the file
 * through the app's FileProvider with ACTION_VIEW and is logged in the tracker as a search access,
 * while a query with no matches shows the empty-state text.
 */
package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telvelor.mastero.helpers.FileTrackerHelper;
import telvelor.mastero.helpers.OfflineHelper;
import telvelor.mastero.repository.documents.FilesProvider;

/** FileSearchActivity, started as FolderViewerActivity's search ({query}) and its history
 *  (FileSearchAdapter: {query, query_folder}) start it. */
@RunWith(RobolectricTestRunner.class)
public class FileSearchActivityTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        new FilesProvider(context).storeFiles(TestUtil.documents());
        // The tracker and offline mode are singletons that outlive a single test, so they are
        // reset here; records or an offline flag left by another test would otherwise leak into
        // these assertions.
        FileTrackerHelper.getInstance().reset();
        OfflineHelper.getInstance().setOfflineMode(false);
    }

    @Test
    public void listsMatchesOfAllFoldersOrOneAndOpensATappedFile() throws Exception {
        // The uppercase "TXT" still finds two files, so matching ignores case; with no
        // query_folder the search spans every folder.
        ListView all = search(new Intent(context, FileSearchActivity.class).putExtra("query", "TXT")).findViewById(R.id.files_list_view);
        assertEquals(2, all.getAdapter().getCount());

        FileSearchActivity activity = search(new Intent(context, FileSearchActivity.class)
                .putExtra("query", "txt").putExtra("query_folder", "Policies"));
        // The query itself, as typed, becomes the activity's title.
        assertEquals("txt", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.files_list_view);
        // Rows exist only after the pending layout pass, so the looper is idled before
        // getChildAt(0).
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = list.getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("leave-policy.txt", ((TextView) row.findViewById(R.id.file_title_tv)).getText().toString());

        // A one-byte file is written into repository so the tapped file counts as already on the
        // device; the view Intent therefore points at repository rather than at a fetched copy.
        new File(context.getFilesDir(), "repository").mkdirs();
        Files.write(new File(context.getFilesDir(), "repository/leave-policy.txt").toPath(), new byte[]{1});
        list.performItemClick(row, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://telvelor.mastero.fileprovider/repository/leave-policy.txt", view.getData().toString());
        // The tracker logs fileId 2 with search 1, download 0 and the query exactly as typed.
        assertEquals("[{\"fileId\":2,\"download\":0,\"search\":1,\"query\":\"txt\"}]",
                FileTrackerHelper.getInstance().getParentObject().get("fileAccessTracker").toString());
    }

    @Test
    public void aQueryWithoutMatchesShowsNoFilesFound() {
        FileSearchActivity activity = search(new Intent(context, FileSearchActivity.class)
                .putExtra("query", "welcome").putExtra("query_folder", "Policies"));
        assertEquals(0, ((ListView) activity.findViewById(R.id.files_list_view)).getAdapter().getCount());
        // With zero matches the no-files text is made visible instead of rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_files_tv).getVisibility());
    }

    /**
     * Runs the full create, start and resume cycle with the given Intent and returns the live
     * activity.
     */
    private static FileSearchActivity search(Intent intent) {
        return Robolectric.buildActivity(FileSearchActivity.class, intent).setup().get();
    }
}
