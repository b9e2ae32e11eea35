/*
 * Draws one to five avatars as drawables of a CompositionImageView, each under a string key. Every
 * load overload stores its argument in cache and returns early when the drawable count matches and
 * the isChanged overload for that type finds the same value. Otherwise it clears the view through
 * ImageLoader, rebuilds placeholder drawables, starts one chat-avatar load per key and lays the
 * drawables out. Each finished load swaps its placeholder through DrawableTarget and lays the
 * drawables out again.
 */
package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennono.hula.core.R;
import com.zennono.hula.core.tools.ImageLoader;

import java.util.Arrays;

public class GroupImageViewV2 extends CompositionImageView {

    /**
     * Holds an Integer, String or String[] matching the last load overload used; isChanged treats
     * a value of a different type as a change.
     */
    private Object cache;

    public GroupImageViewV2(Context context) {
        super(context);
    }

    public GroupImageViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupImageViewV2(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void load(int uid) {
        // The uid as text keys both the placeholder and the target, so the loaded image replaces
        // that same slot.
        String key = String.valueOf(uid);
        if (getSize() == 1 && !isChanged(uid)) {
            return;
        }
        this.cache = uid;
        ImageLoader.clear(getContext(), this);
        clearDrawables();
        addDrawable(key, R.drawable.icon_default_avatar);
        ImageLoader.loadChatAvatar(getContext(), uid, new DrawableTarget(this, key));
        layoutDrawables();
    }

    public void load(String avatar, boolean isGroup) {
        if (getSize() == 1 && !isChanged(avatar)) {
            return;
        }
        this.cache = avatar;
        ImageLoader.clear(getContext(), this);
        clearDrawables();
        addDrawable(avatar, R.drawable.icon_default_avatar);
        ImageLoader.loadChatAvatar(getContext(), avatar, "_128x128", new DrawableTarget(this, avatar));
        layoutDrawables();
    }

    public void load(String[] avatars, boolean isGroup) {
        // Null gives no drawables, and more than five avatars are cut to five.
        int size = avatars == null ? 0 : Math.min(avatars.length, 5);
        if (getSize() == size && !isChanged(avatars)) {
            return;
        }
        this.cache = avatars;
        ImageLoader.clear(getContext(), this);
        clearDrawables();
        for (int index = 0; index < size; index++) {
            String avatar = avatars[index];
            addDrawable(avatar, R.drawable.icon_default_avatar);
            ImageLoader.loadChatAvatar(getContext(), avatar, "_128x128", new DrawableTarget(this, avatar));
        }
        layoutDrawables();
    }

    private boolean isChanged(int uid) {
        if (this.cache instanceof Integer) {
            return !this.cache.equals(uid);
        }
        return true;
    }

    private boolean isChanged(String avatar) {
        if (this.cache instanceof String) {
            return !this.cache.equals(avatar);
        }
        return true;
    }

    private boolean isChanged(String[] avatars) {
        if (this.cache instanceof String[]) {
            return !Arrays.equals(((String[]) this.cache), avatars);
        }
        return true;
    }

    /**
     * Replaces the drawable stored under mId once its image arrives, then lays the drawables out
     * again so the new one is placed.
     */
    private static class DrawableTarget extends SimpleTarget<Drawable> {

        private CompositionImageView mView;
        private String mId;

        DrawableTarget(CompositionImageView imageView, String avatar) {
            this.mView = imageView;
            this.mId = avatar;
        }

        @Override
        public void onResourceReady(Drawable resource,
                Transition<? super Drawable> transition) {
            mView.updateDrawable(mId, resource);
            mView.layoutDrawables();
        }
    }
}
