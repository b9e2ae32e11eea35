package com.zennono.hula.media.player;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerManager {

    /**
     * A ring tone from res/raw that repeats until stopped.
     */
    public static IMediaPlayer createRing(Context context, int rawRes) {
        SimpleExoPlayer player = new SimpleExoPlayer(context);
        player.setRepeatMode(ExoPlayer.REPEAT_MODE_ALL);
        player.prepare(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getPackageName() + "/" + rawRes));
        return new AudioPlayer(player);
    }
}
