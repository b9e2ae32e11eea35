/*
 * Glide drawable request listener that sends both success and failure into one onResourceLoad
 * hook, where a null drawable means the load failed.
 */
package com.zennono.hula.core.simple;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class SimpleDrawableListener implements RequestListener<Drawable> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        onResourceLoad(null);
        // Returning false lets Glide continue its normal handling, so the target still gets the
        // error drawable or the resource.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        onResourceLoad(resource);
        return false;
    }

    public void onResourceLoad(Drawable drawable) {

    }
}
