// Stand-in for the YouTube Android Player API's initialization result (a jar from Google's site,
// in no Maven repository).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
