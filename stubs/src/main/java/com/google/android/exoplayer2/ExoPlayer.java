// Stand-in for ExoPlayer's old API (2.x before ExoPlayerFactory was removed; the served 2.14.2 and
// 2.19.1 lack it): a Player that is prepared with a MediaSource.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource);
}
