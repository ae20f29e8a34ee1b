// Stand-in for ExoPlayer's old API (2.x before ExoPlayerFactory was removed; the served 2.14.2 and
// 2.19.1 lack it): the buffering settings the app passes in; nothing is buffered here.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {
    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                              int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs,
                              int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
    }
}
