/*
 * Opens the zoom screen on an image that the stub server serves and on one it lacks. The image
 * loads asynchronously, so each test waits on the main looper before it checks the ImageView's
 * drawable. The first test also checks that the close button finishes the activity.
 */
package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Zoom image: ZoomImageActivity{image_url} as the learning aids start it (getStartIntent). */
@RunWith(RobolectricTestRunner.class)
public class ZoomImageActivityTest {
    /**
     * Unlike the other screens, this rule takes no sign-in step, since only the image file is
     * fetched.
     */
    @Rule
    public final StubRule server = new StubRule();

    @Test
    public void showsTheImageAndCloses() throws Exception {
        ZoomImageActivity activity = zoom(server.url() + "files/picture.png");
        ImageView image = activity.findViewById(R.id.ziv_image_content);

        // The drawable is set only after the download completes, so the test waits for it for up
        // to 10000 ms.
        TestUtil.waitOnMainLooper(() -> image.getDrawable() != null, 10000);
        activity.findViewById(R.id.img_btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anImageTheServerLacksLeavesTheViewEmpty() throws Exception {
        ImageView image = zoom(server.url() + "files/missing.png").findViewById(R.id.ziv_image_content);

        // This waits until the request for the missing file has reached the stub, so the failed
        // download has actually happened.
        TestUtil.waitOnMainLooper(() -> server.last("files/missing.png") != null, 10000);
        // The extra 500 ms of main-looper time lets any late callback from the failed load run
        // before the view is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(image.getDrawable());
    }

    private static ZoomImageActivity zoom(String url) {
        return Robolectric.buildActivity(ZoomImageActivity.class,
                ZoomImageActivity.getStartIntent(ApplicationProvider.getApplicationContext(), url)).setup().get();
    }
}
