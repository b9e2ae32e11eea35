/*
 * Turns image keys, asset paths, local files and drawable resources into Glide requests that fill
 * an ImageView or a custom target. Remote keys go through getTaskId, which joins the server
 * download base, a slash and the key. getTBUrl hands the key back unchanged, so every size suffix
 * constant leaves the address as it is. Each loader builds one request chain with its own
 * placeholder, error, cache and decode settings, sometimes from a shared static RequestOptions.
 * Each loader catches exceptions and prints them, so callers get no signal of failure. The helpers
 * near the end clear views, pause and resume requests, and trim or clear Glide's memory cache.
 */
package com.zennono.hula.core.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennono.hula.core.R;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.simple.SimpleBitmapTarget;
import com.zennono.hula.core.simple.SimpleDrawableListener;
import com.zennono.hula.core.simple.SimpleDrawableTarget;
import com.zennono.hula.core.utils.StringUtils;

import java.io.File;

public class ImageLoader {

    /**
     * Each constant is an underscore, then the size, "x", and the size again. Loaders pass them on
     * as the suffix, but getTBUrl drops them: for key "abc", SUFFIX_64 and SUFFIX_1024 both give
     * the same address, base + "/abc".
     */
    public static final String SUFFIX_64 = "_64x64";
    public static final String SUFFIX_128 = "_128x128";
    public static final String SUFFIX_256 = "_256x256";
    public static final String SUFFIX_320 = "_320x320";
    public static final String SUFFIX_360 = "_360x360";
    public static final String SUFFIX_420 = "_420x420";
    public static final String SUFFIX_480 = "_480x480";
    public static final String SUFFIX_512 = "_512x512";
    public static final String SUFFIX_540 = "_540x540";
    public static final String SUFFIX_560 = "_560x560";
    public static final String SUFFIX_600 = "_600x600";
    public static final String SUFFIX_640 = "_640x640";
    public static final String SUFFIX_680 = "_680x680";
    public static final String SUFFIX_720 = "_720x720";
    public static final String SUFFIX_750 = "_750x750";
    public static final String SUFFIX_780 = "_780x780";
    public static final String SUFFIX_800 = "_800x800";
    public static final String SUFFIX_840 = "_840x840";
    public static final String SUFFIX_960 = "_960x960";
    public static final String SUFFIX_1024 = "_1024x1024";

    /**
     * Shared by every loadAvatar call. The default avatar drawable is both the placeholder and the
     * error image. DiskCacheStrategy.ALL keeps both the fetched data and the decoded resource on
     * disk.
     */
    private static RequestOptions sAvatarOptions = new RequestOptions()
            .placeholder(R.drawable.icon_default_avatar).error(R.drawable.icon_default_avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    /**
     * Still in use: loadDynamic applies this set, so its placeholder and error image come from
     * here.
     */
    @Deprecated
    private static RequestOptions sDefaultOptions = new RequestOptions()
            .placeholder(R.drawable.default_place_holder).error(R.drawable.default_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    /**
     * Used only by loadZoomImage. It skips the memory cache and writes nothing to disk, so each
     * call decodes the file again.
     */
    @Deprecated
    private static RequestOptions sSkipCacheOptions = new RequestOptions()
            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * Applied by loadImage, and so also by loadLive, which forwards to it.
     */
    @Deprecated
    private static RequestOptions sImageOptions = new RequestOptions()
            .placeholder(R.drawable.default_image_holder).error(R.drawable.default_image_holder)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    // The size suffix is currently not appended to the url.
    private static String getTBUrl(String url, String suffix) {
        // A null key comes back as null. The suffix is never read on either path.
        if (url == null) {
            return null;
        }
        // Returns the key unchanged, so callers can treat the result as the key itself.
        return url;
    }

    public static String getTaskId(String key) {
        // When StringUtils.isEmpty reports the key empty, this returns null. Glide then gets a
        // null model and treats it as a failed load, not a network request.
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        // For a download base B and key "k1", the result is "B/k1".
        return Server.getDownloadUrl() + "/" + key;
    }

    /**
     * Unlike the one-argument form, this never returns null, because string concatenation always
     * yields a string. An empty key gives "B/", since getTBUrl returns the empty string unchanged.
     */
    public static String getTaskId(String key, String suffix) {
        return Server.getDownloadUrl() + "/" + getTBUrl(key, suffix);
    }

    /**
     * DrawableImageViewTarget sets the loaded drawable on the view. RequestBuilder.into must run
     * on the main thread; otherwise it throws, the catch below prints the error, and the view
     * keeps its old content.
     */
    public static void loadRes(Context context, int res, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().dontAnimate().load(res)
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These three helpers differ only in the bundled drawable they pass to loadRes.
     */
    public static void loadDefaultAvatar(Context context, ImageView imageView) {
        loadRes(context, R.drawable.icon_default_avatar, imageView);
    }

    public static void loadDefaultImage(Context context, ImageView imageView) {
        loadRes(context, R.drawable.default_image_holder, imageView);
    }

    public static void loadPlaceHolder(Context context, ImageView imageView) {
        loadRes(context, R.drawable.default_place_holder, imageView);
    }

    /**
     * The code is placed inside a fixed asset path: code "fr" loads "flags/flag_fr.png" from the
     * assets folder. No check is made that the asset exists, so a missing flag fails inside Glide
     * and the view shows no error image.
     */
    public static void loadFlag(Context context, String code, ImageView imageView) {
        loadAssets(context, "flags/flag_" + code + ".png", imageView);
    }

    /**
     * @param context   上下文
     * @param uniqueId  图片唯一ID
     * @param imageView ImageView
     */
    public static void loadSmall(Context context, String uniqueId, ImageView imageView) {
        // loadSmall, loadNormal and loadMedium differ only in the suffix constant. getTBUrl
        // ignores it, so for one id all three request the same address.
        loadAvatar(context, uniqueId, SUFFIX_64, imageView);
    }

    /**
     * @param context   上下文
     * @param uniqueId  图片唯一ID
     * @param imageView ImageView
     */
    public static void loadNormal(Context context, String uniqueId, ImageView imageView) {
        loadAvatar(context, uniqueId, SUFFIX_128, imageView);
    }

    /**
     * @param context   上下文
     * @param uniqueId  图片唯一ID
     * @param imageView ImageView
     */
    public static void loadMedium(Context context, String uniqueId, ImageView imageView) {
        loadAvatar(context, uniqueId, SUFFIX_256, imageView);
    }

    /**
     * An empty id skips the network and shows the bundled default avatar. Any other id loads the
     * download address under sAvatarOptions, so the same drawable is the placeholder while loading
     * and the image on failure.
     */
    public static void loadAvatar(Context context, String uniqueId, String suffix, ImageView imageView) {
        try {
            if (StringUtils.isEmpty(uniqueId)) {
                loadDefaultAvatar(context, imageView);
            } else {
                // sAvatarOptions is applied before load; Glide merges these options into the
                // builder, and the model set by load does not reset them.
                GlideApp.with(context).asDrawable().dontAnimate().apply(sAvatarOptions)
                        .load(getTaskId(uniqueId, suffix)).into(new DrawableImageViewTarget(imageView));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadLocal(Context context, String path, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().dontAnimate().load(Uri.fromFile(new File(path)))
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument form, but the listener receives Glide's success or failure
     * callback for this request.
     */
    public static void loadLocal(Context context, String path, ImageView imageView, SimpleDrawableListener listener) {
        try {
            GlideApp.with(context).asDrawable().dontAnimate().load(Uri.fromFile(new File(path))).listener(listener)
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadAssets(Context context, String path, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().load("file:///android_asset/" + path)
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty key shows the default avatar. A failed network load shows default_image_holder
     * instead, so the two cases look different.
     */
    public static void loadRankingUser(Context context, String key, String suffix, ImageView imageView) {
        try {
            if (StringUtils.isEmpty(key)) {
                loadDefaultAvatar(context, imageView);
            } else {
                GlideApp.with(context).asDrawable().dontAnimate().error(R.drawable.default_image_holder)
                        .load(getTaskId(key, suffix)).into(new DrawableImageViewTarget(imageView));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadRankingUser, except an empty key shows default_image_holder rather than the
     * avatar.
     */
    public static void loadRankingRoom(Context context, String key, String suffix, ImageView imageView) {
        try {
            if (StringUtils.isEmpty(key)) {
                loadDefaultImage(context, imageView);
            } else {
                GlideApp.with(context).asDrawable().dontAnimate().error(R.drawable.default_image_holder)
                        .load(getTaskId(key, suffix)).into(new DrawableImageViewTarget(imageView));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no empty check and no placeholder. An empty key requests "B/", and only a failed
     * load swaps in default_image_holder.
     */
    public static void loadHomeAlbum(Context context, String key, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().dontAnimate().error(R.drawable.default_image_holder)
                    .load(getTaskId(key, SUFFIX_256)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No placeholder or error drawable is set, so on failure Glide clears the view.
     */
    public static void loadHomeGift(Context context, String key, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().dontAnimate().load(getTaskId(key, SUFFIX_128))
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadHomeGame(Context context, String key, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().dontAnimate().load(getTaskId(key, SUFFIX_256))
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DecodeFormat.DEFAULT lets Glide choose the bitmap config. The int-holder overload below
     * forces ARGB_8888 instead.
     */
    public static void loadLiveTheme(Context context, String key, String suffix, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().format(DecodeFormat.DEFAULT)
                    .load(getTaskId(key, suffix)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadTopic(Context context, String key, String suffix, ImageView imageView) {
        try {
            // The cross-fade runs from the placeholder to the loaded image. loadMoment uses the
            // same chain.
            GlideApp.with(context).asDrawable().transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.default_place_holder).error(R.drawable.default_place_holder)
                    .load(getTaskId(key, suffix)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadMoment(Context context, String key, String suffix, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.default_place_holder).error(R.drawable.default_place_holder)
                    .load(getTaskId(key, suffix)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadDisplaySurface(Context context, String key, String suffix,
                                          ImageView imageView, SimpleDrawableListener listener) {
        try {
            // onlyRetrieveFromCache(true) means nothing is fetched. If the address is not already
            // in Glide's memory or disk cache, the request fails and the listener's failure
            // callback fires. disallowHardwareConfig keeps the bitmap readable in software, for
            // example when drawing into a Canvas.
            GlideApp.with(context).asDrawable()
                    .onlyRetrieveFromCache(true).disallowHardwareConfig().dontAnimate()
                    .load(getTaskId(key, suffix)).listener(listener)
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadDisplayThumbnail(Context context, String key, String suffix, ImageView imageView) {
        try {
            // Cache-only like loadDisplaySurface but with no listener, so a cache miss leaves the
            // view empty with no notice to the caller.
            GlideApp.with(context).asDrawable().onlyRetrieveFromCache(true).disallowHardwareConfig()
                    .load(getTaskId(key, suffix)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadDisplayArtwork(Context context, String key, SimpleDrawableTarget target) {
        try {
            // Uses the one-argument getTaskId, so an empty key becomes a null model and the
            // target's failure path runs.
            GlideApp.with(context).asDrawable().load(getTaskId(key)).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadTopicBanner(Context context, String key, ImageView imageView) {
        try {
            // SUFFIX_1024 has no effect on the address, so the request is the same as for any
            // other suffix.
            GlideApp.with(context).asDrawable().error(R.drawable.default_place_holder)
                    .load(getTaskId(key, SUFFIX_1024)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadLiveMsgImage(Context context, String key, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().error(R.drawable.default_image_holder)
                    .load(getTaskId(key, SUFFIX_256)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadChatLiveRoom(Context context, String key, String suffix, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().load(getTaskId(key, suffix))
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadLiveTheme(Context context, String key, int holder, ImageView imageView) {
        try {
            // The caller's holder drawable is both the placeholder and the error image. The
            // one-argument getTaskId is used, so an empty key loads nothing and the holder stays
            // visible.
            GlideApp.with(context).asDrawable().format(DecodeFormat.PREFER_ARGB_8888)
                    .load(getTaskId(key)).placeholder(holder).error(holder)
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGameCover(Context context, String key, String suffix, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().format(DecodeFormat.PREFER_ARGB_8888)
                    .load(getTaskId(key, suffix)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadChatImage(Context context, String key, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().error(R.drawable.default_image_holder)
                    .load(getTaskId(key, SUFFIX_256)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadChatRecordImage(Context context, String key, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().error(R.drawable.default_place_holder)
                    .load(getTaskId(key, SUFFIX_256)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's options decide caching, placeholders and transforms. Path is passed as a plain
     * string, so Glide resolves it as a URL, file path or URI.
     */
    public static void loadGalleryImage(Context context, String path, RequestOptions options, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().apply(options)
                    .load(path).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGameIcon(Context context, String key, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable()
                    .load(getTaskId(key, SUFFIX_128)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBarrageImage(Context context, String key, String suffix, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().placeholder(R.drawable.default_image_holder)
                    .load(getTaskId(key, suffix)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadChatAvatar(Context context, String key, String suffix, SimpleTarget<Drawable> target) {
        try {
            // Loads into a caller-supplied target instead of a view. disallowHardwareConfig keeps
            // the result drawable on a software canvas.
            GlideApp.with(context).asDrawable().disallowHardwareConfig()
                    .load(getTaskId(key, suffix)).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resource-id variant of the loader above, with the same settings, so bundled and remote
     * avatars reach the target in the same form.
     */
    public static void loadChatAvatar(Context context, int res, SimpleTarget<Drawable> target) {
        try {
            GlideApp.with(context).asDrawable().disallowHardwareConfig()
                    .load(res).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same asset address as loadAssets and loads it as a Drawable, so a GIF asset can
     * still animate.
     */
    public static void loadGifIcon(Context context, String path, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().load("file:///android_asset/" + path)
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGif(Context context, String path, ImageView imageView) {
        try {
            // asGif fails for non-GIF data, and the error image is then default_place_holder.
            // RESOURCE caches the decoded GIF, not the source bytes.
            GlideApp.with(context).asGif().skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_ARGB_8888)
                    .load("file:///android_asset/" + path).error(R.drawable.default_place_holder)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Caches the data and the decoded resource on disk, and adds a cross-fade with no placeholder.
     */
    public static void loadCover(Context context, String key, String suffix, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                    .load(getTaskId(key, suffix)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadQRCode(Context context, String key, String suffix, SimpleBitmapTarget target) {
        try {
            // asBitmap hands the target a Bitmap rather than a Drawable, so the target can read or
            // draw the pixels directly.
            GlideApp.with(context).asBitmap()
                    .load(getTaskId(key, suffix)).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadUserAvatar(Context context, String key, ImageView imageView, SimpleDrawableListener listener) {
        try {
            // Skipping the memory cache makes each call decode again, from the disk cache or the
            // network. The listener learns the outcome. An empty key gives a null model, reported
            // as a failure.
            GlideApp.with(context).asDrawable().transition(DrawableTransitionOptions.withCrossFade())
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(getTaskId(key))
                    .listener(listener).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGamePosts(Context context, String key, String suffix, ImageView imageView) {
        try {
            // centerCrop scales the image to fill the view and crops the overflow. loadGameHotspot
            // and loadGameStrategy use the same chain with SUFFIX_256.
            GlideApp.with(context).asDrawable().centerCrop().transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.default_place_holder).error(R.drawable.default_place_holder)
                    .load(getTaskId(key, suffix)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGameHotspot(Context context, String key, ImageView imageView) {
        try {
            GlideApp.with(context)
                    .asDrawable().centerCrop().transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.default_place_holder).error(R.drawable.default_place_holder)
                    .load(getTaskId(key, SUFFIX_256)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGameStrategy(Context context, String key, ImageView imageView) {
        try {
            GlideApp.with(context).asDrawable().centerCrop().transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.default_place_holder).error(R.drawable.default_place_holder)
                    .load(getTaskId(key, SUFFIX_256)).into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGameImage(Context context,String key, ImageView imageView) {
        try {
            // Plain load with no placeholder, error image or transition.
            GlideApp.with(context).asDrawable().load(getTaskId(key, SUFFIX_128))
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an unstarted builder that the caller must finish, for example with into or preload.
     * On an exception it returns null, so callers must check for it.
     */
    public static RequestBuilder<?> preload(Activity activity, String path, RequestOptions options) {
        try {
            return GlideApp.with(activity).asDrawable().apply(options).load(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clear(Context context, View view) {
        try {
            // Cancels any request tied to the view and frees its resources. Call this before
            // reusing the view for another image, or an older request may still land on it.
            GlideApp.with(context).clear(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pauseRequests(Context context) {
        try {
            // Pauses requests on the request manager for this context. They stay paused until
            // resumeRequests is called with a matching context.
            GlideApp.with(context).pauseRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resumeRequests(Context context) {
        try {
            // Restarts requests paused by pauseRequests on the same context's request manager.
            GlideApp.with(context).resumeRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trimMemory(Context context, int level) {
        try {
            // The level is passed straight to Glide, using the same constants the framework sends
            // to onTrimMemory.
            GlideApp.get(context).trimMemory(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearMemory(Context context) {
        try {
            // Glide requires this on the main thread; a call from another thread throws, and the
            // catch prints the error.
            GlideApp.get(context).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadZoomImage(Context context, String path, ImageView imageView) {
        try {
            // sSkipCacheOptions is applied after load. If the file changes between calls, the new
            // content shows rather than a cached copy.
            GlideApp.with(context).asDrawable().load(Uri.fromFile(new File(path))).apply(sSkipCacheOptions)
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBanner(Context context, String key, String suffix, ImageView imageView) {
        try {
            // Same chain as load below: no placeholder, error image or transition.
            GlideApp.with(context).asDrawable().load(getTaskId(key, suffix))
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void loadDynamic(Context context, String key, String suffix, ImageView imageView) {
        try {
            // The transition is set first and sDefaultOptions is applied after it. Its placeholder
            // is the start of the cross-fade and its error image replaces a failed load.
            GlideApp.with(context).asDrawable()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(sDefaultOptions).load(getTaskId(key, suffix))
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(Context context, String key, String suffix, ImageView imageView) {
        try {
            // sImageOptions supplies default_image_holder as both placeholder and error image, and
            // caches everything on disk.
            GlideApp.with(context).asDrawable().apply(sImageOptions)
                    .load(getTaskId(key, suffix))
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadLive(Context context, String key, String suffix, ImageView imageView) {
        // Forwards to loadImage unchanged, so live images share its options and address.
        loadImage(context, key, suffix, imageView);
    }

    /**
     * The download base and "/" are always prepended to the key,
     * so a full address passed here ends up nested under the base.
     */
    public static void load(Context context, String key, String suffix, ImageView imageView) {
        // The simplest remote load: Glide's default caching, no placeholder, no error drawable.
        try {
            GlideApp.with(context).asDrawable().load(getTaskId(key, suffix))
                    .into(new DrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
