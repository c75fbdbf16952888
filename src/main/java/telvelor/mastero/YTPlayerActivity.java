/*
 * Plays one online video full screen in its own screen. A caller builds the launch intent with
 * getStartIntent, and onCreate reads the URL back from it. playVideo then starts the player
 * asynchronously, and the video id is pulled out of the URL only once the player is ready. Leaving
 * full screen or tapping the close button finishes the activity.
 */
package telvelor.mastero;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YTPlayerActivity extends YouTubeBaseActivity implements View.OnClickListener {

  public static final String VIDEO_URL = "video_url";
  String videoUrl;
  private View imgBtnClose;

  /**
   * Pairs with onCreate, which stores the URL under VIDEO_URL and reads it back under the same
   * key.
   */
  public static Intent getStartIntent(Context context, String videoUrl) {
    Intent intent = new Intent(context, YTPlayerActivity.class);
    intent.putExtra(VIDEO_URL, videoUrl);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    videoUrl = getIntent().getStringExtra(VIDEO_URL);
    // The layout must be set before the findViewById calls below, or those lookups return null.
    setContentView(R.layout.fragment_yt_video_player);

    imgBtnClose = findViewById(R.id.img_btn_close_yt);
    imgBtnClose.setOnClickListener(this);


    YouTubePlayerView youTubePlayerView =
        (YouTubePlayerView) findViewById(R.id.youtubePlayerView);

    playVideo(videoUrl, youTubePlayerView);
  }

  private String getYoutubeVideoId(String youtubeUrl) {
    String video_id = "";

    String expression = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
    CharSequence input = youtubeUrl;
    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(input);
    if (matcher.find()) {
      video_id = matcher.group(1);
      Log.e("url", "urlhai yt ka" + video_id + youtubeUrl);
    }
    return video_id;
  }


  public void playVideo(final String videoUrl, YouTubePlayerView youTubePlayerView) {
    String API_KEY = "YOUR_YOUTUBE_API_KEY";

    // Initialization completes later through this listener, so the video is cued only after the
    // player exists; on failure nothing is shown and the screen stays open.
    youTubePlayerView.initialize(API_KEY, new YouTubePlayer.OnInitializedListener() {
      @Override
      public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                          boolean wasRestored) {
        // cueVideo loads the video without starting it, so the play() call after it is what begins
        // playback.
        player.cueVideo(getYoutubeVideoId(videoUrl));
        player.setFullscreen(true);
        player.play();

        // leaving fullscreen closes the player screen
        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
          @Override
          public void onFullscreen(boolean _isFullScreen) {
            Log.w("fullscreen", "isfull" + _isFullScreen);
            // Only the switch out of full screen closes the screen; entering full screen does
            // nothing here.
            if (!_isFullScreen) {

              closeActivity();

            }
          }
        });
      }

      @Override
      public void onInitializationFailure(YouTubePlayer.Provider provider,
                                          YouTubeInitializationResult youTubeInitializationResult) {
      }
    });

  }

  /**
   * Only the close button is wired to this listener in onCreate.
   */
  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      case R.id.img_btn_close_yt:
        closeActivity();
        break;

      default:
    }

  }

  private void closeActivity() {
    finish();

  }


}
