package com.jalnoren.utils;

import android.media.MediaPlayer;

import com.jalnoren.app.App;

/**
 * Plays one short sound effect at a time.
 */
public final class SoundUtil {
    private static final SoundUtil INSTANCE = new SoundUtil();

    private MediaPlayer player;

    private SoundUtil() {
    }

    public static SoundUtil get() {
        return INSTANCE;
    }

    /**
     * Plays the raw resource, stopping the effect before it.
     */
    public void playEffect(int rawResId) {
        releaseEffect();
        player = MediaPlayer.create(App.get(), rawResId);
        if (player != null) {
            player.setOnCompletionListener(mp -> releaseEffect());
            player.start();
        }
    }

    public void releaseEffect() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
