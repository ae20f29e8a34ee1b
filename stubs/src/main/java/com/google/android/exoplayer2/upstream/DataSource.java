// Stand-in for ExoPlayer's old API (2.x before ExoPlayerFactory was removed; the served 2.14.2 and
// 2.19.1 lack it): only the Factory type the app declares.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
