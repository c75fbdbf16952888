/*
 * Names the storage folders for repository and temporary cache files, plus the keys for downloads,
 * file access and search tracking.
 */
package telvelor.mastero.constant;

public interface FileConstants {

    String FILES_REPOSITORY = "repository";
    String FILES_TEMPORARY_CACHE = "loadcache";
    String DOWNLOAD = "download";
    String FILE_ACCESS = "fileAccessTracker";
    String FILE_SEARCH = "fileSearchTracker";
    String SEARCH = "search";
    String QUERY = "query";
    String FILE_ID = "fileId";
}
