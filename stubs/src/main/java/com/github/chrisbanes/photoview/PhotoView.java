// Stand-in for PhotoView under its newer package name (only the old
// com.github.chrisbanes.photoview:library:1.2.4 is served): an ImageView usable from XML that is
// the served library's uk.co.senab.photoview.PhotoView, so pinch and double-tap zoom work.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
