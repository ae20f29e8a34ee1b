// Stand-in for ExoPlayer's old API (2.x before ExoPlayerFactory was removed; the served 2.14.2 and
// 2.19.1 lack it): the renderers factory the app passes in; it renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
