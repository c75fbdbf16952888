/*
 * Shows one image from a URL full screen in a zoomable view, with the system bars hidden.
 * getStartIntent stores the URL, and onCreate reads it back and loads it through Picasso. The
 * close button finishes the activity.
 */
package telvelor.mastero;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import telvelor.mastero.viewUtils.ZoomImageView;

public class ZoomImageActivity extends AppCompatActivity implements View.OnClickListener {

  public static final String IMAGE_URL = "image_url";
  private String imageUrl;

  public static Intent getStartIntent(Context context, String imageUrl) {
    Intent intent = new Intent(context, ZoomImageActivity.class);
    intent.putExtra(IMAGE_URL, imageUrl);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_zoom_image);

    // getStartIntent sets this extra under the same IMAGE_URL key.
    imageUrl = getIntent().getStringExtra(IMAGE_URL);
    ZoomImageView ziv = (ZoomImageView) findViewById(R.id.ziv_image_content);
    findViewById(R.id.img_btn_close).setOnClickListener(this);

    //hide the status and navigation bars while the image is shown
    ziv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_FULLSCREEN |
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    // Picasso loads asynchronously, so the image appears after onCreate returns and the view stays
    // empty until then.
    Picasso.get().load(imageUrl)
        .into(ziv);

  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      case R.id.img_btn_close:
        closeActivity();
        break;

      default:
    }

  }

  /**
   * Called from onClick; finish() ends this activity and returns to the screen below it.
   */
  private void closeActivity() {
    finish();

  }


}
