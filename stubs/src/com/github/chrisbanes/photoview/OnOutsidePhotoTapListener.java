// Stand-in for com.github.chrisbanes.photoview (PhotoView, JitPack only): the members the app calls.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** A tap on the view outside the shown image. */
public interface OnOutsidePhotoTapListener {

    void onOutsidePhotoTap(ImageView view);
}
