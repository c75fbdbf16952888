/*
 * Runs the search once when the activity starts and lists the hits. A tap is handled by offline
 * state. Online, the file is opened and the access is reported through FileTrackerHelper, with the
 * download flag and the query. Offline, only downloaded files open, and any other file shows a
 * toast instead.
 */
package telvelor.mastero;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import telvelor.mastero.adapter.FileAdapter;
import telvelor.mastero.helpers.FileTrackerHelper;
import telvelor.mastero.helpers.OfflineHelper;
import telvelor.mastero.helpers.ToastHelper;
import telvelor.mastero.models.documents.File;
import telvelor.mastero.repository.documents.FilesProvider;

import java.util.List;

/**
 * Lists the files matching the "query" extra, within the folder named by "query_folder" if given,
 * else in all folders. A tap opens the file as FolderViewerActivity does.
 */
public class FileSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_search);

        final String query = getIntent().getStringExtra("query");
        String folderName = getIntent().getStringExtra("query_folder");
        setTitle(query);

        final FilesProvider filesProvider = new FilesProvider(this);
        // The same list backs the adapter and the click handler, so a row's position is its index
        // here.
        final List<File> fileList = folderName != null
                ? filesProvider.searchFilesInFolder(folderName, query)
                : filesProvider.searchAllFiles(query);
        // Read once at creation, so the screen keeps the mode it started with for as long as it is
        // open.
        final boolean offlineMode = OfflineHelper.getInstance().isOfflineMode();

        ListView filesListView = findViewById(R.id.files_list_view);
        // Shows no_files_tv in place of the list whenever the adapter has no rows.
        filesListView.setEmptyView(findViewById(R.id.no_files_tv));
        filesListView.setAdapter(new FileAdapter(this, fileList, filesProvider, offlineMode));
        filesListView.setOnItemClickListener((parent, view, position, id) -> {
            File file = fileList.get(position);
            if (!offlineMode) {
                filesProvider.openFile(file);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("fileId", file.getFileId());
                // The flag is read after openFile returns; 1 means downloaded and 0 not. search is
                // fixed at 1 on this screen.
                jsonObject.addProperty("download", file.isDownloaded() ? 1 : 0);
                jsonObject.addProperty("search", 1);
                jsonObject.addProperty("query", query);
                FileTrackerHelper.getInstance().addFileAccess(jsonObject);
            } else if (file.isDownloaded()) {
                filesProvider.openFile(file);
            } else {
                ToastHelper.getInstance().showToast(this, "File not available offline, please download in online mode for offline access", true);
            }
        });
    }
}
