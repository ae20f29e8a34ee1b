// Stand-in for ExoPlayer's old API (2.x before ExoPlayerFactory was removed; the served 2.14.2 and
// 2.19.1 lack it): builds the stand-in SimpleExoPlayer; the factories and controls are not used.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector,
                                                    LoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
