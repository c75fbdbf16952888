/*
 * Starts the YouTube player screen with two links, one that carries a video id and one that does
 * not. It checks the id the player is given, that playback starts in fullscreen, and that the
 * activity finishes either when fullscreen is left or when the close button is tapped.
 */
package telvelor.mastero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** YouTube video: YTPlayerActivity{video_url} as LearningAidV3SwipeAdapter starts it for a "youtube"
 *  path. YouTube itself is an outside host; the stand-in player records what the screen asks of it. */
@RunWith(RobolectricTestRunner.class)
public class YTPlayerActivityTest {
    @Test
    public void cuesTheLinksVideoFullscreenAndClosesWhenFullscreenIsLeft() {
        // Only the v= value is taken as the id. The &t=10 parameter after it is not part of the
        // id, as the next assertion shows.
        YTPlayerActivity activity = player("https://www.youtube.com/watch?v=aB3_x-9ZqQw&t=10");
        YouTubePlayerView.Player player = ((YouTubePlayerView) activity.findViewById(R.id.youtubePlayerView)).getPlayer();
        assertEquals("aB3_x-9ZqQw", player.getVideoId());
        assertTrue(player.isPlaying());
        assertTrue(player.isFullscreen());
        assertFalse(activity.isFinishing());

        // Leaving fullscreen alone is enough to finish the screen, with no close tap.
        player.setFullscreen(false);
        assertTrue(activity.isFinishing());
    }

    /** A path that names no YouTube video cues nothing; the close button still closes. */
    @Test
    public void aLinkWithoutAVideoIdCuesNothing() {
        YTPlayerActivity activity = player("https://www.example.com/youtube-intro.mp4");
        // When no id is found, the player is handed an empty string rather than left unset.
        assertEquals("", ((YouTubePlayerView) activity.findViewById(R.id.youtubePlayerView)).getPlayer().getVideoId());

        activity.findViewById(R.id.img_btn_close_yt).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds and sets up the activity from the same intent the learning aids use.
     */
    private static YTPlayerActivity player(String url) {
        return Robolectric.buildActivity(YTPlayerActivity.class,
                YTPlayerActivity.getStartIntent(ApplicationProvider.getApplicationContext(), url)).setup().get();
    }
}
