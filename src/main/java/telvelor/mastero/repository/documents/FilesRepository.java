/*
 * Contract for storing, querying, searching, opening and downloading document folders and files,
 * which FilesProvider implements over preferences and local storage; file ids and folder names
 * serve as lookup keys.
 */
package telvelor.mastero.repository.documents;

import telvelor.mastero.models.documents.File;
import telvelor.mastero.models.documents.Folder;
import telvelor.mastero.models.documents.Folders;
import telvelor.mastero.networking.FileDownloadListener;

import java.util.List;

/**
 * This class holds the base repository interface for Files management
 */
public interface FilesRepository {
    List<Folder> getAllFolders();
    List<File> getAllFiles(String folderName);
    File getFile(int id);
    void storeFiles(Folders folders);
    void clearFiles();
    List<File> searchFilesInFolder(String folderName, String serachString);
    List<File> searchAllFiles(String searchString);
    void openFile(File file);
    /**
     * The listener receives download start, progress, completion, error and failure events.
     */
    void downloadFile(File file,FileDownloadListener listener);
    void updateFileAndStore(File file);
    void removeDownload(File file);
}
