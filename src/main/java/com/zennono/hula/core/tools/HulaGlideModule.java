package com.zennono.hula.core.tools;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor generates GlideApp (and GlideRequest,
 * GlideRequests, GlideOptions) from it, in this package, for ImageLoader.
 */
@GlideModule
public final class HulaGlideModule extends AppGlideModule {

    /**
     * No manifest modules: everything is set up here.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
