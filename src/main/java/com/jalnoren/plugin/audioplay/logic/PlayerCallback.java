/*
 * Callback interface through which the player reports completion, selection by index, progress and
 * buffer percentages, loading state, failure, playback start and sound changes.
 */
package com.jalnoren.plugin.audioplay.logic;

import com.ralbetec.android.audioplayer.pojo.PlayableSound;

/**
 * 播放器回调接口
 */
public interface PlayerCallback {
    void onPlayCompleted();

    void onSoundSelected(int index);

    void onProgressChanged(int currentPosition, int totalDuration);

    void onLoadingChanged(boolean loading);

    void onPlayFailed();

    void onBufferProgress(int percent);

    void onPlaying();

    void onSoundChanged(PlayableSound sound);
}
