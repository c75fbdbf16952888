/*
 * Callbacks reporting a file download's start, percentage progress, error, failure and completion.
 */
package telvelor.mastero.networking;

public interface FileDownloadListener {

    void downloadStarted();

    void downloadProgress(float percentage);

    void downloadError();

    void downloadFailure();

    void downloadComplete();
}
