/*
 * Starts the video player through its own getStartIntent with a local video URL. Through
 * Robolectric's VideoView shadow it checks that the screen hands that path to the view and starts
 * playback.
 */
package telvelor.mastero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** VideoPlayerActivity, started as the learning aids start it: getStartIntent(context, card's video path). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Test
    public void playsTheCardsVideo() {
        String path = "http://127.0.0.1:8080/files/intro.mp4";
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                VideoPlayerActivity.getStartIntent(ApplicationProvider.getApplicationContext(), path)).setup().get();

        // The shadow records the path set on the view and the last playback call made.
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertEquals(path, video.getVideoPath());
        // START means start() was the last state change, so playback began without any user
        // action.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
