/*
 * Stand-in for the YouTube player service's base activity, the activity a YouTubePlayerView lives
 * in. The plain player here needs nothing from it, so it is a plain Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Unlike the library's, it passes no lifecycle calls on to its player views.
 */
public class YouTubeBaseActivity extends Activity {
}
