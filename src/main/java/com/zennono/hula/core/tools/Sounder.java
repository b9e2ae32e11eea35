package com.zennono.hula.core.tools;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.zennono.hula.core.App;

/**
 * Plays short raw sounds (hang-up, message tones) through one SoundPool. A sound is loaded on its
 * first play and kept until release.
 */
public class Sounder {

    private static Sounder sInstance;

    private SoundPool mSoundPool;
    /** raw resource id to sound id */
    private final SparseIntArray mSounds = new SparseIntArray();

    public static synchronized Sounder getInstance() {
        if (sInstance == null) {
            sInstance = new Sounder();
        }
        return sInstance;
    }

    public synchronized void init() {
        if (mSoundPool == null) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            mSoundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build();
            mSoundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
                if (status == 0) {
                    pool.play(soundId, 1f, 1f, 1, 0, 1f);
                }
            });
        }
    }

    /**
     * Does nothing before init or after release.
     */
    public synchronized void playOnce(int rawId) {
        if (mSoundPool == null) {
            return;
        }
        int soundId = mSounds.get(rawId);
        if (soundId != 0) {
            mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        } else {
            // Plays from the load listener once loaded
            mSounds.put(rawId, mSoundPool.load(App.getContext(), rawId, 1));
        }
    }

    public synchronized void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
            mSounds.clear();
        }
    }
}
