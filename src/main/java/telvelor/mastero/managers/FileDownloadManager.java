/*
 * Downloads one document over HTTP and writes it into either a cache folder or a repository folder
 * under the app's files directory, reporting each stage to a FileDownloadListener. downloadFile
 * builds an OkHttp client whose network interceptor wraps the response body in
 * ProgressResponseBody, so progress updates fire while writeResponseBodyToDisk pulls bytes through
 * it. The listener field is read at every callback, so cancelLoading can silence a running
 * download by swapping the listener out. Files kept outside the temporary folder are recorded in
 * shared preferences with a date thirty days ahead.
 */
package telvelor.mastero.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import telvelor.mastero.Commons;
import telvelor.mastero.models.documents.File;
import telvelor.mastero.networking.FileDownloadListener;
import telvelor.mastero.networking.FileDownloadRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class FileDownloadManager {
    /**
     * Read afresh on every callback, not captured once, so a replacement made by cancelLoading
     * also reaches the progress closure and the Retrofit callbacks of a download already in
     * flight.
     */
    private FileDownloadListener fileDownloadListener;
    private Context context;
    private String TAG = "FileDownloadManager";
    /**
     * Chooses the target folder and whether a finished download is recorded: true writes to
     * loadcache and records nothing, false writes to repository and calls markFileAsDownloaded.
     */
    private boolean temporary;


    public FileDownloadManager(Context context, FileDownloadListener fileDownloadListener, boolean temporary) {
        this.context = context;
        this.fileDownloadListener = fileDownloadListener;
        this.temporary = temporary;
    }

    /**
     * Swaps in a listener whose methods do nothing, so later progress, completion and error
     * reports are dropped; the network call is not cancelled and the file is still written to
     * disk.
     */
    public void cancelLoading() {
        fileDownloadListener = new FileDownloadListener() {
            @Override
            public void downloadStarted() {

            }

            @Override
            public void downloadProgress(float x) {

            }

            @Override
            public void downloadComplete() {

            }

            @Override
            public void downloadFailure() {

            }

            @Override
            public void downloadError() {

            }
        };
    }

    /**
     * Does nothing at all, not even downloadStarted, when the file has no path or no name. The
     * path is passed to FileDownloadRequest and the call is enqueued, so the method returns before
     * any bytes arrive.
     */
    public void downloadFile(final File file) {

        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {

                // Percent of the body read so far, e.g. 1024 of 4096 bytes gives 0.25 * 100 =
                // 25.0; both values are cast to float so the division is not integer division,
                // which would stay at 0 until the last byte.
                fileDownloadListener.downloadProgress(((float) bytesRead / (float) contentLength) * 100);
            }
        };
        if (file.getFilePath() != null) {
            // A network interceptor sees the body as it comes off the wire, so wrapping it here
            // makes every later read of that body pass through the progress counter.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                    .build();
                        }
                    })
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Commons.serverUrl("https://www.learning-app.example/"))
                    .client(client)
                    .build();
            FileDownloadRequest fileDownloadService =
                    retrofit.create(FileDownloadRequest.class);
            if (file.getFileName() != null) {
                Call<ResponseBody> call = fileDownloadService.downloadFile(file.getFilePath());
                // downloadStarted fires only once the call has been built, just before it is
                // enqueued.
                fileDownloadListener.downloadStarted();
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        // A non-2xx status reports downloadFailure and writes nothing; a
                        // successful body is streamed to disk, and that step reports completion or
                        // error itself, so its returned flag is only logged.
                        if (response.isSuccessful()) {
                            boolean writtenToDisk = writeResponseBodyToDisk(response.body(), file);
                            Log.d(TAG, "Wrote file to disk " + writtenToDisk);
                        } else {
                            fileDownloadListener.downloadFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        fileDownloadListener.downloadFailure();
                    }
                });
            }
        }


    }

    /**
     * Streams the body in 4096-byte chunks into filesDir/loadcache or filesDir/repository under
     * the document's own name, reporting downloadComplete on success and downloadError on any
     * IOException, including one from opening the stream when the folder does not exist. Returns
     * true only when every byte was written and flushed.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, File file) {
        try {
            String filePath;
            if (temporary) {
                filePath = context.getFilesDir() + "/loadcache";
            } else {
                filePath = context.getFilesDir() + "/repository";
            }
            java.io.File futureStudioIconFile;

            futureStudioIconFile = new java.io.File(filePath, file.getFileName());
            // The name comes from the document, so a name such as ../x could resolve outside the
            // chosen folder; the canonical-path test refuses that before any stream is opened, and
            // the IOException ends as downloadError.
            if (!isInsideFolder(new java.io.File(filePath), futureStudioIconFile)) {
                throw new IOException("File name resolves outside the download folder");
            }


            InputStream inputStream = null;
            OutputStream outputStream = null;
            // Set only after the loop and the flush succeed; the finally block uses it to choose
            // between reporting completion and deleting a partial file.
            boolean completed = false;

            try {
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    // Reading here drives ProgressResponseBody, so each chunk also produces a
                    // progress update.
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();
                completed = true;
                return true;
            } finally {
                // Both streams are closed whether the loop finished or threw; an IOException from
                // close is caught below and turns the result into false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                    // Completion is reported only after the output is closed, so the file is whole
                    // on disk when the listener hears of it.
                    if (completed) {
                        fileDownloadListener.downloadComplete();
                        if (!temporary) {
                            markFileAsDownloaded(file);
                        }
                    }
                }
                // Removes the partly written file so an interrupted download does not leave a
                // truncated document behind under the real name.
                if (!completed) {
                    futureStudioIconFile.delete();
                }
            }
        } catch (IOException e) {
            fileDownloadListener.downloadError();
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. A separator is appended to
     * the base first so that a sibling folder sharing the prefix fails: with base
     * /data/files/repository, /data/files/repository2/a gives false while /data/files/repository/a
     * gives true.
     */
    private static boolean isInsideFolder(java.io.File folder, java.io.File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.startsWith(base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator);
    }

    /**
     * Stores, under FILE_ID_ followed by the file id, the toString form of a date thirty days from
     * now; apply writes it in the background.
     */
    private void markFileAsDownloaded(File file) {
        Date date = getCalculatedDate("EEE MMM dd HH:mm:ss Z yyyy", 30);
        SharedPreferences prefs = context.getSharedPreferences("document_download_prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("FILE_ID_" + file.getFileId(), date.toString());
        edit.apply();
    }

    /**
     * Adds the given number of days to now, formats the result with dateFormat and parses it back
     * with the fixed pattern, which drops the milliseconds. When the parse fails, for example if
     * dateFormat differs from that pattern, the current time is returned instead.
     */
    private Date getCalculatedDate(String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        cal.add(Calendar.DAY_OF_YEAR, days);
        String newTime = s.format(new Date(cal.getTimeInMillis()));
        Date myDate;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy");
            myDate = parser.parse(newTime);
            return myDate;

        } catch (Exception e) {
            return new Date();
        }
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        /**
         * Builds the counting source on the first call and returns the same one afterwards, so the
         * body is consumed once and the byte total keeps growing across calls.
         */
        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        /**
         * totalBytesRead lives in this one wrapper, so each response counts from zero.
         */
        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Fires on every read, including the final one that returns -1, which is
                    // reported with done set to true and an unchanged total.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Receives running byte totals from ProgressResponseBody; contentLength is whatever the
     * wrapped body reports.
     */
    interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }
}
