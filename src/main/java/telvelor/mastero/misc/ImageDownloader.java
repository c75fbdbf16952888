/*
 * Every call starts its own thread, so several downloads can run at once; the caller gets no
 * result back, and failures are only logged. The cache name is the image path with each slash
 * replaced, so "a/b.png" becomes "a_b.png".
 */
package telvelor.mastero.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

import telvelor.mastero.Commons;

/**
 * Downloads an image from the thumbnail host in the background, scales it and writes it to
 * getCacheDir()/<path with "/" replaced by "_">, where DashboardActivity then reads it.
 */
public class ImageDownloader {

    private static final String TAG = "ImageDownloader";
    private static final String THUMB_HOST = "https://api.skills-portal.example/";
    /**
     * Application context set by initialize. It stays null until that runs, so initialize must
     * come before any writeThumbsToDisk call.
     */
    private static Context context;

    public static void initialize(Context context) {
        ImageDownloader.context = context.getApplicationContext();
    }

    public static void writeThumbsToDisk(final String imagePath, final int reqWidth, final int reqHeight) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(context.getCacheDir(), imagePath.replaceAll("/", "_"));
                // The image is first written beside the target with a ".tmp" suffix.
                File temp = new File(target.getPath() + ".tmp");
                try {
                    // Picasso's get() loads synchronously and may not run on the main thread,
                    // which is why this work sits on a new thread. resize scales to exactly
                    // reqWidth by reqHeight.
                    Bitmap bitmap = Picasso.get().load(Commons.serverUrl(THUMB_HOST) + imagePath)
                            .resize(reqWidth, reqHeight).get();
                    FileOutputStream out = new FileOutputStream(temp);
                    try {
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                    // Renamed only when complete, so callers never see a half-written file.
                    temp.renameTo(target);
                } catch (Exception e) {
                    Log.e(TAG, "Could not cache " + imagePath, e);
                }
            }
        }).start();
    }
}
