/*
 * Keeps the document folder list as JSON in the "document_prefs" preferences and caches the parsed
 * result in memory. It merges in per-file state from two other preference files: download expiry
 * dates and accessed flags. Every lookup and search goes through getAllFolders, which loads and
 * merges once and then serves the cache until storeFiles or clearFiles sets it back to null.
 * Opening a file looks first in the repository folder, then in loadcache, and otherwise downloads
 * it with a progress dialog before handing it to a viewer app; removeDownload undoes a repository
 * download.
 */
package telvelor.mastero.repository.documents;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import telvelor.mastero.helpers.ToastHelper;
import telvelor.mastero.managers.FileDownloadManager;
import telvelor.mastero.models.documents.File;
import telvelor.mastero.models.documents.Folder;
import telvelor.mastero.models.documents.Folders;
import telvelor.mastero.networking.FileDownloadListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for management of all Files.
 * This is responsible for management of File Access and File Download
 * This class interacts with SharedPreference and storage for persistence
 */
public class FilesProvider implements FilesRepository {

    private final String TAG = "FilesProvider";
    private Context context;
    /**
     * Cached result of the last load; null means the next getAllFolders call reparses the stored
     * JSON and reapplies the download and access state.
     */
    private Folders folders = null;

    public FilesProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<Folder> getAllFolders() {

        // While the cache is set, later changes to the download or access preferences are not
        // reflected until the cache is reset.
        if (folders != null) {
            return folders.getFolders();

        } else {
            SharedPreferences fileSharedPreferences = context.getSharedPreferences("document_prefs", Context.MODE_PRIVATE);
            SharedPreferences downloadSharedPreference = context.getSharedPreferences("document_download_prefs", Context.MODE_PRIVATE);
            SharedPreferences accessFilesSharedPreference = context.getSharedPreferences("access_prefs", Context.MODE_PRIVATE);
            // When nothing is stored, "{}" is parsed instead of null.
            String fileString = fileSharedPreferences.getString("documents_store", "{}");

            Gson g = new Gson();
            folders = g.fromJson(fileString, Folders.class);
            // we need to check for all downloaded files. For download detail, we are using Document_Download sharedPreference

            for (Folder folder : folders.getFolders()) {
                List<File> files = folder.getFiles();
                for (File file : files) {
                    // Download entries are keyed "FILE_ID_" plus the file id and hold the expiry
                    // date as text; access flags are keyed by the bare id.
                    String downloadDate = downloadSharedPreference.getString("FILE_ID_" + file.getFileId(), null);
                    boolean isAccessed = accessFilesSharedPreference.getBoolean(String.valueOf(file.getFileId()), false);
                    file.setAccessed(isAccessed);
                    if (downloadDate != null) {
                        try {
                            // The stored text must match this pattern in the device's default
                            // locale. A string that fails to parse is logged, and that file's
                            // download state is left untouched.
                            Date d = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy").parse(downloadDate);
                            // An expiry still in the future keeps the file marked downloaded. One
                            // at or before now deletes the local copy and its entry during the
                            // load itself, so reading the list has this side effect.
                            if (d.after(new Date())) {
                                file.setDownloaded(true);
                                file.setExpireDate(d);

                                Log.d(TAG, "Download date set for " + file.getFileId());
                            } else {
                                //if expired, the download is removed
                                removeDownload(file);
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Exception in parsing");
                        }
                    }
                }
            }
        }

        return folders.getFolders();
    }

    @Override
    public List<File> getAllFiles(String folderName) {
        // Matching ignores case but does not trim, unlike searchFilesInFolder; the first matching
        // folder wins, and an unknown name gives a new empty list.
        List<Folder> folders = getAllFolders();
        for (Folder f : folders) {
            if (f.getFolderName().equalsIgnoreCase(folderName)) {
                return f.getFiles();
            }
        }
        return new ArrayList<>();
    }

    @Override
    public File getFile(int id) {
        List<Folder> folders = getAllFolders();
        for (Folder f : folders) {
            for (File file : f.getFiles()) {
                // Linear scan over every folder; the first file with this id is returned, or null
                // if there is none.
                if (file.getFileId() == id) return file;
            }
        }
        return null;
    }

    @Override
    public void storeFiles(Folders folders) {
        Gson g = new Gson();
        String json = g.toJson(folders);

        context.getSharedPreferences("document_prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("documents_store", json)
                .apply();
        // Dropping the cache makes the next read parse what was just stored; apply has already
        // updated the in-memory preferences, so the new JSON is seen.
        this.folders = null;
    }

    @Override
    public void clearFiles() {

        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("document_prefs", Context.MODE_PRIVATE).edit();
        // Only the folder JSON is cleared; download dates, access flags and files on storage are
        // left as they are.
        sharedPrefsEditor.clear();
        sharedPrefsEditor.apply();
        folders = null;

    }

    @Override
    public List<File> searchFilesInFolder(String folderName, String searchString) {
        List<File> filesList = new ArrayList<>();
        List<Folder> folders;
        folders = getAllFolders();

        for (Folder f : folders) {
            // Folder names are trimmed and compared ignoring case, and every matching folder
            // contributes its hits.
            if (f.getFolderName().trim().equalsIgnoreCase(folderName.trim())) {
                for (File file : f.getFiles()) {
                    // A file matches when its name or its tags contain the search text ignoring
                    // case, so an empty search string returns every file in the folder.
                    if (file.getFileName().toLowerCase().contains(searchString.toLowerCase())
                            || file.getFileTags().toLowerCase().contains(searchString.toLowerCase())) {

                        filesList.add(file);
                    }
                }
            }
        }
        return filesList;
    }

    @Override
    public List<File> searchAllFiles(String searchString) {
        List<File> filesList = new ArrayList<>();
        List<Folder> folders;
        folders = getAllFolders();
        for (Folder f : folders) {
            // Same matching as searchFilesInFolder but over all folders; a file listed in several
            // folders appears once per folder.
            for (File file : f.getFiles()) {
                if (file.getFileName().toLowerCase().contains(searchString.toLowerCase())
                        || file.getFileTags().toLowerCase().contains(searchString.toLowerCase())) {
                    filesList.add(file);
                }
            }
        }
        return filesList;
    }

    @Override
    public void openFile(final File file) {
        // The file is marked accessed before any attempt to open it, even if no viewer or download
        // succeeds. Only the preference is written, so the cached File keeps its old flag until
        // the folders are reloaded.
        SharedPreferences.Editor filesAccessPrefsEditor =
                context.getSharedPreferences("access_prefs", Context.MODE_PRIVATE).edit();
        filesAccessPrefsEditor.putBoolean(String.valueOf(file.getFileId()), true);
        filesAccessPrefsEditor.apply();

        // Downloaded copies live in the repository folder under the file's name; removeDownload
        // uses the same path.
        final java.io.File fileToOpen = new java.io.File(context.getFilesDir() + "/repository", file.getFileName());

        if (fileToOpen.exists()) {

            try {
                // The authority must match a FileProvider declared as the package name plus
                // ".fileprovider". The content URI and the read grant let the viewer app open a
                // file kept in private storage.
                Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", fileToOpen);
                // The MIME type comes from the extension of the file name, e.g. "report.pdf" gives
                // "pdf" and then "application/pdf"; an unknown extension yields a null type.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getFileName()));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastHelper.getInstance().showToast(context, "No app found to view this file.", false);
            }

        } else {

            final ProgressDialog progressBar = new ProgressDialog(context);
            // Second location: a copy in loadcache is opened the same way, without downloading.
            java.io.File fileToOpenFromCache = new java.io.File(context.getFilesDir() + "/" + "loadcache", file.getFileName());

            if (fileToOpenFromCache.exists()) {
                try {
                    Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", fileToOpenFromCache);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getFileName()));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, mimeType);
                    intent.addFlags(intent.FLAG_GRANT_READ_URI_PERMISSION);

                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastHelper.getInstance().showToast(context, "No app found to view this file.", false);
                }
            } else {

                // With no local copy, the file is downloaded while progress is shown;
                // FileDownloadManager gets true here, whereas downloadFile passes false.
                final FileDownloadManager manager = new FileDownloadManager(context, new FileDownloadListener() {
                    @Override
                    public void downloadStarted() {
                        progressBar.setMax(100);
                        progressBar.setProgressStyle(progressBar.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        progressBar.show();
                    }

                    @Override
                    public void downloadProgress(float progress) {
                        // Progress is rounded to the nearest whole step of the 0–100 bar, e.g.
                        // 42.6 becomes 43.
                        progressBar.setProgress(Math.round(progress));
                    }

                    @Override
                    public void downloadComplete() {
                        // Dialog.cancel also invokes the cancel listener registered below, so
                        // cancelLoading is called after a finished download too.
                        progressBar.cancel();
                        try {
                            // The finished file is looked for in loadcache, the same place checked
                            // before downloading.
                            java.io.File fileToOpenFromCache = new java.io.File(context.getFilesDir() + "/loadcache", file.getFileName());
                            Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", fileToOpenFromCache);
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getFileName()));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, mimeType);
                            intent.addFlags(intent.FLAG_GRANT_READ_URI_PERMISSION);

                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastHelper.getInstance().showToast(context, "No app found to view this file.", false);
                        }

                    }

                    @Override
                    public void downloadError() {
                        Log.d(TAG, "error");
                        progressBar.cancel();
                        ToastHelper.getInstance().showToast(context, "Unable to open file, please try again. If problem persists, contact support.", false);
                    }

                    @Override
                    public void downloadFailure() {
                        Log.d(TAG, " download failure");
                        progressBar.cancel();
                        ToastHelper.getInstance().showToast(context, "Unable to open file, please try again. If problem persists, contact support.", false);
                    }
                }, true);
                manager.downloadFile(file);

                // Registered after the download has been started; cancelling the dialog, e.g. with
                // the back button, calls cancelLoading on the manager.
                progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                        manager.cancelLoading();
                    }
                });

            }

        }
    }

    /**
     * Copies only the downloaded flag and expiry date from the given file onto each stored entry
     * with the same id, then persists all folders. Ids are compared with equals, and break leaves
     * only the current folder's list, so a same-id file in another folder is still updated.
     */
    @Override
    public void updateFileAndStore(File file) {
        Folders folders = new Folders();
        List<Folder> folderList = getAllFolders();
        for (Folder folder : folderList) {
            List<File> fileList = folder.getFiles();
            for (File fileN : fileList) {
                if (fileN.getFileId().equals(file.getFileId())) {
                    fileN.setDownloaded(file.isDownloaded());
                    fileN.setExpireDate(file.getExpireDate());
                    break;
                }
            }
        }
        folders.setFolders(folderList);
        // storeFiles rewrites the JSON and clears the cache, so the next read reloads everything
        // from preferences.
        storeFiles(folders);
    }

    @Override
    public void downloadFile(File file, FileDownloadListener listener) {
        // Unlike openFile, the caller supplies the listener, and nothing is opened when the
        // download ends.
        FileDownloadManager manager = new FileDownloadManager(context, listener, false);
        manager.downloadFile(file);
    }

    @Override
    public void removeDownload(File file) {

        SharedPreferences downloadSharedPreference = context.getSharedPreferences("document_download_prefs", Context.MODE_PRIVATE);
        String downloadDate = downloadSharedPreference.getString("FILE_ID_" + file.getFileId(), null);
        if (downloadDate != null) {
            SharedPreferences.Editor editor = downloadSharedPreference.edit();
            // In SharedPreferences, putting null removes the key, so the expiry entry disappears
            // rather than being stored as empty.
            editor.putString("FILE_ID_" + file.getFileId(), null);
            editor.apply();
        }

        // Only the repository copy is deleted; a copy in loadcache stays, and openFile can still
        // open it.
        java.io.File fileToDeleteInRepository = new java.io.File(
                context.getFilesDir() +
                        "/repository",
                file.getFileName());

        if (fileToDeleteInRepository.exists()) {
            fileToDeleteInRepository.delete();
        }

    }
}
