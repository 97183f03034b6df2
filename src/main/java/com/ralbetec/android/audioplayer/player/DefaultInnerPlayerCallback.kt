/*
 * Turns player engine events into updates of the media session playback state and into
 * StatusCallbackManager dispatches, and runs a repeating progress report. Playing starts a
 * coroutine loop on the main dispatcher that waits one period, reports position and duration, and
 * repeats until its job is cancelled. Pausing cancels the loop, and a speed change restarts it. On
 * completion the session is marked paused and the play mode picks what happens next. Every value
 * is read live from the IPlayerService given at construction.
 */
package com.ralbetec.android.audioplayer.player

import android.support.v4.media.session.PlaybackStateCompat
import com.ralbetec.android.audioplayer.callbacks.InnerPlayerCallback
import com.ralbetec.android.audioplayer.interfaces.IPlayerService
import com.ralbetec.android.audioplayer.interfaces.IPlaylist
import com.ralbetec.android.audioplayer.manager.LoggerManager
import com.ralbetec.android.audioplayer.manager.StatusCallbackManager
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.services.MediaBrowserServiceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 实现内部播放器回调 [InnerPlayerCallback]。
 *
 * 由播放器引擎中对[PlaybackState]执行更新改变时执行回调的功能函数，
 * 如加载中、播放、暂停、完成、错误式执行预设处理逻辑及全局状态的功能回调。
 *
 */
class DefaultInnerPlayerCallback(
    private val iPlayerService: IPlayerService
) : InnerPlayerCallback {

    /**
     * Scales the one-second base period by speed so reports come at similar steps of media time:
     * speed 2.0 gives 1000 / 2.0 = 500 ms, and speed 1.5 gives 666.67, truncated to 666 ms. It is
     * read again before each wait.
     */
    private val realProgressUpdatePeriod: Long
        get() = (DEFAULT_PROGRESS_UPDATE_PERIOD_TIME / playbackSpeed).toLong()
    /**
     * Each of these getters asks the service at the moment it is read, so nothing is cached from
     * construction.
     */
    private val playbackSpeed get() = iPlayerService.getPlaybackSpeed()
    private val currentStreamPosition get() = iPlayerService.getCurrentStreamPosition()
    private val isPlaying get() = iPlayerService.isPlaying()
    private val playableSound get() = iPlayerService.getCurrentPlayableSound()
    /**
     * Falls back to 0 when no sound is current, so progress reports then carry a duration of 0.
     */
    private val currentSoundDuration get() = playableSound?.duration ?: 0L

    /**
     * Created on first use; each launch becomes a child of this Job and runs on the main thread.
     */
    private val timerScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Main + Job())
    }
    /**
     * Holds the loop started last, so stopProgressUpdateScheduler can cancel it.
     */
    private var timerJob: Job? = null

    override fun onLoading(isLoading: Boolean) {
        LoggerManager.d("onLoading isLoading: $isLoading")
        // The current playing state is sent along with the loading flag.
        StatusCallbackManager.dispatchPlayerLoadingCallback(isLoading, isPlaying)
    }

    override fun onPlaying() {
        LoggerManager.d("onPlaying")
        // The loop is started only if the service already reports playing when this runs.
        startProgressUpdateScheduler()
        // 3: 播放中
        MediaBrowserServiceManager.updatePlaybackStateBy(
            PlaybackStateCompat.STATE_PLAYING, currentStreamPosition, playbackSpeed, null
        )
        StatusCallbackManager.dispatchPlayerPlayingCallback()
    }

    override fun onPaused() {
        LoggerManager.d("onPaused")
        stopProgressUpdateScheduler()
        // 2: 已暂停
        MediaBrowserServiceManager.updatePlaybackStateBy(
            PlaybackStateCompat.STATE_PAUSED, currentStreamPosition, playbackSpeed, null
        )
        StatusCallbackManager.dispatchPlayerPausedCallback()
    }

    override fun onCompleted(sound: PlayableSound) {
        LoggerManager.d("onCompleted sound: $sound")
        // 2: 已暂停
        MediaBrowserServiceManager.updatePlaybackStateBy(
            PlaybackStateCompat.STATE_PAUSED, currentStreamPosition, playbackSpeed, null
        )
        StatusCallbackManager.dispatchPlayerCompletedCallback(sound)

        // Single mode stops after this sound, single loop replays it, and any other mode advances.
        // A failed skip is reported as playlist completion.
        when (iPlayerService.getPlayMode()) {
            IPlaylist.PLAY_MODE_SINGLE -> {
                // 单曲播放结束
            }

            IPlaylist.PLAY_MODE_SINGLE_LOOP -> {
                // Replays the same sound object that just completed.
                iPlayerService.prepareAndPlay(sound)
            }
            else -> {
                val isOK = iPlayerService.skipToNext()
                if (!isOK) {
                    // Keyed by the playlist's unique key read at this moment.
                    StatusCallbackManager
                        .dispatchPlaylistCompletedCallback(iPlayerService.getPlaylistUniqueKey())
                }
            }
        }
    }

    override fun onError(sound: PlayableSound?, errType: Int, message: String?) {
        LoggerManager.d("onError errType: $errType, message: $message")
        // 7: 错误
        MediaBrowserServiceManager.updatePlaybackStateBy(
            PlaybackStateCompat.STATE_ERROR, currentStreamPosition, playbackSpeed, message
        )

        // The sound is changed in place, clearing its path and saving the position at failure, so
        // listeners get both on the same object; a null sound skips this and is still dispatched.
        sound?.apply {
            sourcePath = ""
            _whenErrorPlayedLength = currentStreamPosition
        }
        // A null message is replaced with fixed text, so listeners always get a non-null string.
        StatusCallbackManager.dispatchPlayerErrorCallback(sound, errType, message ?: "un know")
    }

    override fun onPlaybackSpeedUpdate(playbackSpeed: Float) {
        // Restarting applies the new period at once instead of after the pending wait, which was
        // computed from the old speed.
        startProgressUpdateScheduler()
    }

    private fun startProgressUpdateScheduler() {
        // Cancelling first keeps a repeated start from leaving an earlier loop running beside the
        // new one.
        stopProgressUpdateScheduler()
        if (!isPlaying) {
            return
        }
        timerJob = timerScope.launch { doTimerScheduler() }
    }

    private fun stopProgressUpdateScheduler() {
        timerJob?.let {
            if (it.isActive && !it.isCancelled) {
                it.cancel()
            }
        }
    }

    /**
     * Calls itself after each report and ends only when its job is cancelled, which the suspended
     * delay observes.
     */
    private suspend fun doTimerScheduler() {
        delay(realProgressUpdatePeriod)
        StatusCallbackManager
            .dispatchPlayerStreamProgressCallback(currentStreamPosition, currentSoundDuration)
        doTimerScheduler()
    }

    companion object {
        /**
         * Base period in milliseconds at speed 1.0, since delay takes milliseconds.
         */
        private const val DEFAULT_PROGRESS_UPDATE_PERIOD_TIME = 1000
    }

}
