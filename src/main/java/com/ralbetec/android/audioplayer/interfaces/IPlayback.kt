/*
 * Contract for the engine that actually plays audio: prepare readies a PlayableSound and returns
 * false while it still needs loading, prepareAndPlay is the one-call form, and loading, playing,
 * pause, completion, error and speed changes are reported through the InnerPlayerCallback given to
 * setInnerPlayerCallback.
 */
package com.ralbetec.android.audioplayer.interfaces

import com.ralbetec.android.audioplayer.callbacks.InnerPlayerCallback
import com.ralbetec.android.audioplayer.pojo.PlayableSound

interface IPlayback {
    /**
     * 是否手动跳过片尾
     */
    var isSkipTitle: Boolean

    /**
     * 播放速率
     */
    var playbackSpeed: Float

    /**
     * 音量扩大系数
     */
    var volumeMultiplier: Float

    /**
     * 设置播放器的内部回调
     */
    fun setInnerPlayerCallback(callback: InnerPlayerCallback?)

    /**
     * @return 播放的进度
     */
    fun getCurrentStreamPosition(): Long

    /**
     * 更新一下源相关准备下，预备开始播放了
     *
     * @return true=可以开始播放。false=暂时可以不能开始播放(loading)
     */
    fun prepare(sound: PlayableSound): Boolean

    fun prepareAndPlay(sound: PlayableSound)
    fun start()
    fun pause()
    fun isPlaying(): Boolean
    fun seekTo(position: Long)
    fun stop()

    /**
     * 释放资源，释放之后，再次播放需要重新添加数据源
     */
    fun release()

    /**
     * Defaults of 1 mean normal speed and unscaled volume.
     */
    companion object {
        /**
         * 默认播放速率。
         */
        const val DEFAULT_PLAYBACK_SPEED = 1f

        /**
         * 默认音量系数。
         */
        const val DEFAULT_PLAYBACK_VOLUME = 1.0f
    }
}
