package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for PhotoView (com.github.chrisbanes.photoview, the later package of the same view),
 * which no registry serves: the zoomable ImageView of the uk.co.senab.photoview stand-in.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    /**
     * Unlike the library's PhotoView, this stub has no constructor that takes a defStyle.
     */
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
