/*
 * Declares one call that opens the audio play page for an album id.
 */
package com.jalnoren.plugins.interfaces;

public interface IAudioPlay {
    void openAudioPlayPage(int albumId);
}
