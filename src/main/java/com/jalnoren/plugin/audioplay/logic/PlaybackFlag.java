package com.jalnoren.plugin.audioplay.logic;

/**
 * Minimal holder of a single static flag for the audio player.
 */
public final class PlaybackFlag {

    public static final PlaybackFlag INSTANCE = new PlaybackFlag();

    /**
     * Static, so the flag is shared process-wide. It starts false until setEnabled(true).
     */
    private static boolean enabled = false;

    private PlaybackFlag() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }
}
