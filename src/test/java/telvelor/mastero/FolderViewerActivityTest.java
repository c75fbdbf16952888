/*
 * Robolectric tests of FolderViewerActivity, the screen for one stored folder named by the
 * "folder" extra. They follow a file through download from the stub server into files/repository
 * with an expiry in document_download_prefs, opening through the app's FileProvider, being marked
 * accessed, and deletion after a confirm dialog. Other tests cover offline mode, fetching a file
 * not on the device into loadcache before it opens, pruning expired downloads when the folders are
 * read, and saving submitted search queries for reuse. StubRule serves the files and records
 * requests; setUp clears the shared tracker and creates the two storage folders the tests rely on.
 */
package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import okio.Okio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telvelor.mastero.helpers.FileTrackerHelper;
import telvelor.mastero.models.documents.Folders;
import telvelor.mastero.repository.documents.FilesProvider;

/** One documents folder (FolderViewerActivity{"folder"}, as DocumentsActivity starts it): download, open, delete, search. */
@RunWith(RobolectricTestRunner.class)
public class FolderViewerActivityTest {
    /**
     * Prefix of the content URIs the app's FileProvider is expected to produce; the storage folder
     * and file name follow it.
     */
    private static final String FILE_PROVIDER = "content://telvelor.mastero.fileprovider/";
    @Rule
    public final StubRule server = new StubRule();
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Maps "FILE_ID_" plus the file id to the expiry Date's toString(); an entry's presence is
     * what marks a file as downloaded.
     */
    private SharedPreferences downloads;

    @Before
    public void setUp() {
        // The tracker is a singleton, so its records are cleared per test to keep the JSON
        // assertions exact.
        FileTrackerHelper.getInstance().reset();
        downloads = context.getSharedPreferences("document_download_prefs", Context.MODE_PRIVATE);
        // the folders the dashboard's start creates (InitializeDashboard.startDashboard)
        new File(context.getFilesDir(), "repository").mkdirs();
        new File(context.getFilesDir(), "loadcache").mkdirs();
    }

    @Test
    public void downloadsOpensAndDeletesAFile() throws Exception {
        new FilesProvider(context).storeFiles(TestUtil.documents());
        // Handbooks is expected to list welcome.txt, file id 1, as its first row, with its access
        // indicator still visible.
        FolderViewerActivity activity = open("Handbooks").get();
        assertEquals("Handbooks", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ListView list = activity.findViewById(R.id.files_list_view);
        View row = row(list);
        assertEquals("welcome.txt", ((TextView) row.findViewById(R.id.file_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.file_access_iv).getVisibility());

        row.findViewById(R.id.file_download_iv).performClick();
        // The download runs off the main thread; waiting for the expiry entry rather than the file
        // makes sure the whole download step has finished.
        TestUtil.waitOnMainLooper(() -> downloads.getString("FILE_ID_1", null) != null, 10000);
        File stored = new File(context.getFilesDir(), "repository/welcome.txt");
        // The stored bytes must equal the stub resource served for that path, and the server must
        // have been asked for /files/welcome.txt.
        assertEquals(stub("welcome.txt"), new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        assertEquals("/files/welcome.txt", server.last("files/").path);
        // The expected expiry is 30 days from now; the stored string is parsed back with
        // Date.toString's pattern and only the day, month and year are compared.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_YEAR, 30);
        String expiresOn = new SimpleDateFormat("dd-MM-yyyy").format(expiry.getTime());
        assertEquals(expiresOn, new SimpleDateFormat("dd-MM-yyyy").format(
                new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy").parse(downloads.getString("FILE_ID_1", null))));
        // The row is fetched again after layout because the adapter rebuilt it with the new status
        // text.
        row = row(list);
        assertEquals("Expires on " + expiresOn, ((TextView) row.findViewById(R.id.file_status_tv)).getText().toString());

        // Opening marks the row accessed: its indicator turns invisible and access_prefs stores
        // true under the file id.
        list.performItemClick(row, 0, 0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.file_access_iv).getVisibility());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(FILE_PROVIDER + "repository/welcome.txt", view.getData().toString());
        // The viewer app needs read access to the content URI, so the grant flag must be set on
        // the Intent.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(context.getSharedPreferences("access_prefs", Context.MODE_PRIVATE).getBoolean("1", false));
        // An open from the folder list is tracked with download 1 because the file was downloaded,
        // search 0 and an empty query.
        assertEquals("[{\"fileId\":1,\"download\":1,\"search\":0,\"query\":\"\"}]",
                FileTrackerHelper.getInstance().getParentObject().get("fileAccessTracker").toString());

        // Removal asks for confirmation first; the positive button deletes both the file and its
        // expiry entry, and idling lets the list refresh before the row is read again.
        row.findViewById(R.id.file_remove_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(stored.exists());
        assertNull(downloads.getString("FILE_ID_1", null));
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.file_download_iv).getVisibility());
    }

    /** No network: only downloaded files open; coming back online restarts from the splash screen. */
    @Test
    public void offlineAFileNotDownloadedDoesNotOpen() {
        new FilesProvider(context).storeFiles(TestUtil.documents());
        // The active network is kept so it can be restored later, then cleared so the activity is
        // created offline.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<FolderViewerActivity> controller = open("Policies");
        FolderViewerActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_container_rlt).getVisibility());
        ListView list = activity.findViewById(R.id.files_list_view);
        View row = row(list);
        // Offline, the download button is hidden and the offline banner is shown.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.file_download_iv).getVisibility());

        list.performItemClick(row, 0, 0);
        // A file with no download entry does not open offline: only the toast appears and no
        // Intent is started.
        assertEquals("File not available offline, please download in online mode for offline access",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Restoring the network between pause and resume lets onResume see the device back online,
        // which restarts the app from SplashScreenActivity.
        controller.pause();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        controller.resume();
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opening a file not on the device fetches it into loadcache behind a progress dialog first; a file
     *  the server lacks is told in a toast. */
    @Test
    public void openingAFileNotOnTheDeviceFetchesItToTheCache() throws Exception {
        Folders documents = TestUtil.documents();
        // The first file of the second folder, Policies, is pointed at a path the stub server
        // lacks, while Handbooks stays intact for the first half.
        documents.getFolders().get(1).getFiles().get(0).setFilePath("files/missing.txt");
        new FilesProvider(context).storeFiles(documents);
        FolderViewerActivity activity = open("Handbooks").get();
        ListView list = activity.findViewById(R.id.files_list_view);

        // Nothing is in repository, so the tap fetches the file first; the progress dialog shows
        // at once and the viewer Intent follows only after it is dismissed.
        list.performItemClick(row(list), 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestUtil.waitOnMainLooper(() -> !progress.isShowing(), 10000);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(FILE_PROVIDER + "loadcache/welcome.txt", view.getData().toString());
        assertTrue(new File(context.getFilesDir(), "loadcache/welcome.txt").exists());
        // A fetch into the cache is not a download: no expiry entry is written and the tracker
        // records download 0.
        assertNull(downloads.getString("FILE_ID_1", null));
        assertEquals(0, FileTrackerHelper.getInstance().getParentObject().getAsJsonArray("fileAccessTracker")
                .get(0).getAsJsonObject().get("download").getAsInt());

        FolderViewerActivity policies = open("Policies").get();
        ListView policyList = policies.findViewById(R.id.files_list_view);
        policyList.performItemClick(row(policyList), 0, 0);
        // The failed fetch ends in a toast and no viewer Intent; the last files/ request confirms
        // the missing path was asked for.
        TestUtil.waitOnMainLooper(() -> "Unable to open file, please try again. If problem persists, contact support."
                .equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("/files/missing.txt", server.last("files/").path);
        assertNull(shadowOf(policies).getNextStartedActivity());
    }

    /** Reading the folders drops a download past its expiry (file and date) and keeps one that is not. */
    @Test
    public void anExpiredDownloadIsRemovedWhenTheFoldersAreRead() throws Exception {
        new FilesProvider(context).storeFiles(TestUtil.documents());
        File expired = new File(context.getFilesDir(), "repository/welcome.txt");
        File current = new File(context.getFilesDir(), "repository/leave-policy.txt");
        // Both files sit in repository with expiry dates one day (86400000 ms) in the past and one
        // day in the future.
        Files.write(expired.toPath(), new byte[]{1});
        Files.write(current.toPath(), new byte[]{1});
        downloads.edit().putString("FILE_ID_1", new Date(System.currentTimeMillis() - 86400000L).toString())
                .putString("FILE_ID_2", new Date(System.currentTimeMillis() + 86400000L).toString()).commit();

        // Opening the folder reads the folders, which removes the expired download before the list
        // is shown.
        FolderViewerActivity activity = open("Handbooks").get();

        assertFalse(expired.exists());
        assertNull(downloads.getString("FILE_ID_1", null));
        // The unexpired file stays even though it belongs to Policies, not the opened folder.
        assertTrue(current.exists());
        // welcome.txt has lost its download, so its row offers download again.
        assertEquals(View.VISIBLE, row(activity.findViewById(R.id.files_list_view))
                .findViewById(R.id.file_download_iv).getVisibility());
    }

    /** A submitted query opens FileSearchActivity{query} and is saved; the saved queries are offered when
     *  the search opens again and reopen the search within this folder. */
    @Test
    public void aSubmittedSearchOpensTheResultsAndIsOfferedAgain() {
        new FilesProvider(context).storeFiles(TestUtil.documents());
        FolderViewerActivity activity = open("Handbooks").get();
        ListView history = activity.findViewById(R.id.search_list_view);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar_wrapper)).getMenu().findItem(R.id.action_search);

        // The history list stays hidden on the first expand because no query has been saved yet.
        search.expandActionView();
        assertEquals(View.INVISIBLE, history.getVisibility());
        // Robolectric's Activity.getCurrentFocus answers only what its shadow is told: the search field
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
        ((SearchView) search.getActionView()).setQuery("leave", true);

        // A query submitted from the toolbar carries no query_folder, so the search spans every
        // folder; it is also saved to queries_prefs, logged in fileSearchTracker, and the search
        // view collapses.
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileSearchActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("leave", results.getStringExtra("query"));
        assertFalse(results.hasExtra("query_folder"));
        assertEquals("{\"queries\":[\"leave\"]}", context.getSharedPreferences("queries_prefs", Context.MODE_PRIVATE)
                .getString("queries", null));
        assertEquals("[{\"query\":\"leave\"}]",
                FileTrackerHelper.getInstance().getParentObject().get("fileSearchTracker").toString());
        assertFalse(search.isActionViewExpanded());

        // Expanded again, the saved query is listed; tapping it reopens the search with this
        // folder added as query_folder.
        search.expandActionView();
        assertEquals(View.VISIBLE, history.getVisibility());
        TextView query = row(history).findViewById(R.id.query_tv);
        assertEquals("leave", query.getText().toString());
        query.performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals("leave", again.getStringExtra("query"));
        assertEquals("Handbooks", again.getStringExtra("query_folder"));
    }

    /**
     * Returns the controller rather than the activity so a test can pause and resume it.
     */
    private ActivityController<FolderViewerActivity> open(String folder) {
        return Robolectric.buildActivity(FolderViewerActivity.class,
                new Intent(context, FolderViewerActivity.class).putExtra("folder", folder)).setup();
    }

    /** The list's first row after the pending layout pass. */
    private static View row(ListView list) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        // getChildAt answers null when the list has no rows.
        return list.getChildAt(0);
    }

    private static String stub(String file) throws Exception {
        // Reads the stub server's resource for a file as UTF-8, the same text the download is
        // expected to store.
        return Okio.buffer(Okio.source(FolderViewerActivityTest.class.getResourceAsStream("/stubdata/files/" + file))).readUtf8();
    }
}
