/*
 * Glide drawable target with an empty onResourceReady for subclasses to override, and its load
 * start and failure callbacks pass straight to the base class.
 */
package com.zennono.hula.core.simple;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class SimpleDrawableTarget extends SimpleTarget<Drawable> {

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
    }
}
