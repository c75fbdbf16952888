/*
 * Takes its source only from the VIDEO_PATH extra, which getStartIntent sets. It then attaches a
 * MediaController and starts playback as soon as the view is created.
 */
package telvelor.mastero;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video at one path or URL passed as an intent extra, with the standard media controls.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    public static final String VIDEO_PATH = "video_path";

    /**
     * Building the launch intent here keeps the extra key the same as the one onCreate reads.
     */
    public static Intent getStartIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(VIDEO_PATH, videoPath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        VideoView videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the VideoView places the controls over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getIntent().getStringExtra(VIDEO_PATH));
        videoView.start();
    }
}
