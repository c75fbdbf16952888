/*
 * Builds the folder grid once when the activity is created: every folder is loaded through
 * FilesProvider, and the same list feeds both FolderAdapter and the click listener. A tapped grid
 * position therefore indexes straight into that list.
 */
package telvelor.mastero;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import telvelor.mastero.adapter.FolderAdapter;
import telvelor.mastero.models.documents.Folder;
import telvelor.mastero.repository.documents.FilesProvider;

import java.util.List;

/**
 * Documents home: shows the stored folders; a tapped folder opens in FolderViewerActivity.
 */
public class DocumentsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        setTitle(R.string.nav_bar_documents);

        // Read once per onCreate; nothing on this screen reloads it.
        final List<Folder> folders = new FilesProvider(this).getAllFolders();
        GridView foldersGridView = findViewById(R.id.folders_grid_view);
        foldersGridView.setAdapter(new FolderAdapter(this, folders));
        foldersGridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(DocumentsActivity.this, FolderViewerActivity.class);
            // Only the folder name travels to the next screen, under the key "folder".
            intent.putExtra("folder", folders.get(position).getFolderName());
            startActivity(intent);
        });
    }
}
