// Stand-in for Chris Banes' PhotoView (not served here): told of a tap on the photo, at its fraction of the view.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
