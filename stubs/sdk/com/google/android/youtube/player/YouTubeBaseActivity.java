// Stand-in for the YouTube Android Player API's base activity (a jar from Google's site, in no
// Maven repository; playback needs the YouTube app): a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
