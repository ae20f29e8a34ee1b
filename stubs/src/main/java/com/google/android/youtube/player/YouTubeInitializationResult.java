// Stand-in for the YouTube Android Player API's initialization result (not served by any
// reachable registry). The app only receives it in onInitializationFailure and never reads it.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
