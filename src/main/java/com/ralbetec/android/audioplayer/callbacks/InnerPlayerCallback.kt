/*
 * Declares the listener an IPlayback reports to through setInnerPlayerCallback: loading, playing,
 * pause, completion, errors with a nullable sound and numeric type, and speed changes.
 */
package com.ralbetec.android.audioplayer.callbacks

import com.ralbetec.android.audioplayer.pojo.PlayableSound

interface InnerPlayerCallback {

    fun onLoading(isLoading: Boolean)

    fun onPlaying()

    fun onPaused()

    fun onCompleted(sound: PlayableSound)

    fun onError(sound: PlayableSound?, errType: Int, message: String?)

    /**
     * 更新播放速率
     */
    fun onPlaybackSpeedUpdate(playbackSpeed: Float)

    companion object {
        const val ERROR_TYPE_SOURCE = 1
        const val ERROR_TYPE_RENDERER = 2
        const val ERROR_TYPE_UNEXPECTED = 10
    }
}
