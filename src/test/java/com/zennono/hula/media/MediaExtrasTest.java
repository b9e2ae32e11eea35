package com.zennono.hula.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.zennono.hula.core.ui.widgets.span.UrlSpan;
import com.zennono.hula.discover.moments.MomentContentActivity;
import com.zennono.hula.media.player.IMediaPlayer;
import com.zennono.hula.media.player.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A moment's full text and the ring tone's player. */
@RunWith(RobolectricTestRunner.class)
public class MediaExtrasTest {

    /** The full text screen shows the whole moment with its web address marked as a link. */
    @Test
    public void fullTextShowsTheMomentWithItsLink() {
        String content = "A long day at the lake, pictures at www.example.com tonight";
        MomentContentActivity screen = Robolectric.buildActivity(MomentContentActivity.class,
                new Intent().putExtra("content", content)).setup().get();
        TextView text = screen.findViewById(com.zennono.hula.discover.R.id.dynamic_moment_content_tv);
        assertEquals(content, text.getText().toString());
        UrlSpan[] links = ((Spanned) text.getText()).getSpans(0, content.length(), UrlSpan.class);
        assertEquals(1, links.length);
        assertEquals("www.example.com", links[0].getUrl());
    }

    /** The ring plays over and over once started, pauses, and its player is let go on stop. */
    @Test
    public void ringLoopsUntilStopped() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MediaPlayer[] made = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0] = player);
        Application app = RuntimeEnvironment.getApplication();
        IMediaPlayer ring = PlayerManager.createRing(app, R.raw.sound_phonering);
        ring.startPlay();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer shadow = shadowOf(made[0]);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertTrue(made[0].isLooping());

        ring.pausePlay();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        ring.stopPlay();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }
}
