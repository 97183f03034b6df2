/*
 * Plays one PlayableSound at a time through an ExoPlayer SimpleExoPlayer behind the IPlayback
 * interface, reading the sound's path as a URI for a progressive media source. prepare lazily
 * builds the player, attaches a single event listener, loads the source, seeks to a resume or skip
 * offset and applies the stored speed. start and pause only toggle playWhenReady. The nested
 * listener holds a weak reference back to this object and forwards loading, playing, paused,
 * completion and error events to the InnerPlayerCallback given through setInnerPlayerCallback.
 */
package com.ralbetec.android.audioplayer.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.ralbetec.android.audioplayer.callbacks.InnerPlayerCallback
import com.ralbetec.android.audioplayer.interfaces.IPlayback
import com.ralbetec.android.audioplayer.manager.LoggerManager
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import java.lang.ref.WeakReference

class DefaultExoPlayer(context: Context) : IPlayback {
    private val mContext = context.applicationContext
    private var mExoPlayer: SimpleExoPlayer? = null
    private var mEventListener: ExoPlayerEventListener? = null
    /**
     * Sound last passed to a successful prepare; the listener reads it when reporting completion
     * and errors.
     */
    private var playableSound: PlayableSound? = null
    override var isSkipTitle: Boolean = false

    /**
     * The getter returns the player's live volume, so without a player it reports the default
     * rather than the stored field.
     */
    override var volumeMultiplier: Float = IPlayback.DEFAULT_PLAYBACK_VOLUME
        get() {
            return mExoPlayer?.volume ?: IPlayback.DEFAULT_PLAYBACK_VOLUME
        }
        set(value) {
            field = value
            mExoPlayer?.volume = value
        }
    /**
     * An unchanged value is ignored. Without a player the value is still stored and then pushed by
     * the next prepare or start.
     */
    override var playbackSpeed: Float = IPlayback.DEFAULT_PLAYBACK_SPEED
        set(value) {
            if (field == value) {
                return
            }
            field = value
            updatePlaybackSpeed(value)
        }
    private var innerPlayerCallback: InnerPlayerCallback? = null


        /**
         * Builds the player only once, so repeated prepare calls do not register the listener
         * twice. Noisy-audio handling makes the player pause when audio output becomes noisy.
         */
        private fun initExoPlayer() {
        if (mExoPlayer == null) {
            mExoPlayer = SimpleExoPlayer.Builder(mContext).build()
            mExoPlayer?.setHandleAudioBecomingNoisy(true)
            if (mEventListener == null) {
                mEventListener = ExoPlayerEventListener(this)
            }
            mExoPlayer?.addListener(mEventListener!!)
        }
    }

    /**
     * Needs both the ready state and playWhenReady, so buffering with playWhenReady set counts as
     * not playing. Returns false when no player exists.
     */
    override fun isPlaying(): Boolean =
        mExoPlayer?.run {
            playbackState == Player.STATE_READY && playWhenReady
        } ?: false

    override fun setInnerPlayerCallback(callback: InnerPlayerCallback?) {
        this.innerPlayerCallback = callback
    }

    /**
     * Returns false without creating or touching the player when the source path is null or empty.
     * Otherwise the stored sound is replaced and the player is set up for it.
     */
    override fun prepare(playableSound: PlayableSound): Boolean {
        val currSource = playableSound.sourcePath
        val skipLength = playableSound.skipLength
        if (currSource.isNullOrEmpty()) {
            LoggerManager.e("播放路径不能为空")
            return false
        }
        initExoPlayer()
        this.playableSound = playableSound
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()
        // Passing false means the player does not handle audio focus itself.
        mExoPlayer?.setAudioAttributes(audioAttributes, false)
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(
                mContext,
                Util.getUserAgent(mContext, "BBAudioPlayer"), null
            )
        val mediaItem = MediaItem.Builder()
            .setUri(Uri.parse(currSource))
            .build()
        val mediaSource: MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        mExoPlayer?.setMediaSource(mediaSource)
        mExoPlayer?.prepare()
        // Resume from the position reached before an error, otherwise optionally skip the intro
        val whenErrorPlayedLength = playableSound._whenErrorPlayedLength
        playableSound._whenErrorPlayedLength = 0
        if (whenErrorPlayedLength > 0) {
            mExoPlayer?.seekTo(whenErrorPlayedLength)
        } else if (isSkipTitle && skipLength > 0) {
            mExoPlayer?.seekTo(skipLength)
        }
        // Pushes the stored speed so that a value set before the player existed takes effect.
        updatePlaybackSpeed(playbackSpeed)
        return true
    }

    /**
     * Playback starts only if prepare accepted the sound.
     */
    override fun prepareAndPlay(playableSound: PlayableSound) {
        if (prepare(playableSound)) {
            start()
        }
    }

    /**
     * Pitch stays at 1, so a change of speed does not shift pitch. For example, a speed of 1.5
     * becomes PlaybackParameters(1.5, 1). Does nothing when there is no player.
     */
    private fun updatePlaybackSpeed(playbackSpeed: Float) {
        mExoPlayer?.run {
            mExoPlayer?.playbackParameters = PlaybackParameters(playbackSpeed, 1F)
        }
    }

    /**
     * Acts only when playWhenReady is false. It then also reapplies the stored speed.
     */
    override fun start() {
        mExoPlayer?.run {
            if (!playWhenReady) {
                playWhenReady = true
                updatePlaybackSpeed(playbackSpeed)
            }
        }
    }

    /**
     * Does nothing if playback is already not requested.
     */
    override fun pause() {
        mExoPlayer?.run {
            if (playWhenReady) {
                playWhenReady = false
            }
        }
    }

    /**
     * Keeps the player instance, so a later prepare reuses it and its listener.
     */
    override fun stop() {
        mExoPlayer?.stop()
    }

    override fun release() {
    }

    override fun seekTo(position: Long) {
        mExoPlayer?.run {
            seekTo(position)
        }
    }

    /**
     * Returns 0 when there is no player or when reading the position throws
     * IndexOutOfBoundsException.
     */
    override fun getCurrentStreamPosition(): Long {
        var currentPosition: Long = 0
        try {
            currentPosition =
                mExoPlayer?.run {
                    this.currentPosition
                } ?: 0
        } catch (e: IndexOutOfBoundsException) {
            // Falls back to 0 when the position can't be read
        }
        return currentPosition
    }

    /**
     * The weak reference keeps the listener registered on the player from holding this wrapper
     * alive. Once the wrapper is collected, ref is null and every callback it would forward is
     * dropped.
     */
    private class ExoPlayerEventListener(innerExoPlayer: DefaultExoPlayer) :
        Player.Listener {
        private val weakRef: WeakReference<DefaultExoPlayer?> =
            WeakReference(innerExoPlayer)

        private val ref:DefaultExoPlayer?
            get() = weakRef.get()

        private val innerCallback:InnerPlayerCallback?
            get() = ref?.innerPlayerCallback

        private val isPlaying: Boolean
            get() = ref?.isPlaying() ?: false

        override fun onIsLoadingChanged(isLoading: Boolean) {
            LoggerManager.i("onLoadingChanged: $isLoading")
            innerCallback?.onLoading(isLoading)
        }

        /**
         * Only STATE_ENDED reaches the callback, carrying the current sound. Other states are only
         * logged.
         */
        override fun onPlaybackStateChanged(playbackState: Int) {
            LoggerManager.i(
                "onPlayerStateChanged: playbackState = $playbackState"
            )
            when (playbackState) {
                Player.STATE_ENDED -> {
                    ref?.playableSound?.let {
                        innerCallback?.onCompleted(it)
                    }
                }
            }
        }

        /**
         * Logs only. Any reason not listed gets an empty message.
         */
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            val reasonMsg = when (reason) {
                Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> "Playback has been paused because of user request."
                Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> "Playback has been paused because of a loss of audio focus."
                Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> "Playback has been paused to avoid becoming noisy."
                Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> "Playback has been started or paused because of a remote change."
                Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> "Playback has been paused at the end of a media item."
                else -> ""
            }
            LoggerManager.i(
                "onPlayerStateChanged: playWhenReady = $playWhenReady, reason = $reason, reasonMsg = $reasonMsg"
            )
        }

        /**
         * Maps the player's isPlaying flag straight to onPlaying or onPaused, so onPaused also
         * fires when playback stops at the end of media or while buffering.
         */
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            LoggerManager.i(
                "onIsPlayingChanged: isPlaying = $isPlaying"
            )
            if (isPlaying) {
                innerCallback?.onPlaying()
            } else {
                innerCallback?.onPaused()
            }
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            LoggerManager.i(
                "onRepeatModeChanged: repeatMode = $repeatMode"
            )
        }

        /**
         * Converts the ExoPlayer error type to the callback's constant and takes the message from
         * the matching underlying exception. Any other type is reported as unexpected, with the
         * error's own text. The sound is null if the wrapper has been collected.
         */
        override fun onPlayerError(error: ExoPlaybackException) {
            LoggerManager.e(
                "onPlayerError type: " + error.type
            )
            LoggerManager.e(
                "onPlayerError message: " + error.message
            )
            val msg: String?
            val type: Int
            when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> {
                    msg = error.sourceException.message
                    type = InnerPlayerCallback.ERROR_TYPE_SOURCE
                }
                ExoPlaybackException.TYPE_RENDERER -> {
                    msg = error.rendererException.message
                    type = InnerPlayerCallback.ERROR_TYPE_RENDERER
                }
                ExoPlaybackException.TYPE_UNEXPECTED -> {
                    msg = error.unexpectedException.message
                    type = InnerPlayerCallback.ERROR_TYPE_UNEXPECTED
                }
                else -> {
                    msg = "Unknown: $error"
                    type = InnerPlayerCallback.ERROR_TYPE_UNEXPECTED
                }
            }
            innerCallback?.onError(ref?.playableSound, type, msg)
        }

        /**
         * This and the remaining overrides only log the event and forward nothing.
         */
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            LoggerManager.i(
                "onPlaybackParametersChanged: playbackParameters = $playbackParameters"
            )
        }

        override fun onVolumeChanged(volume: Float) {
            LoggerManager.i(
                "onVolumeChanged: volume = $volume"
            )
        }

        override fun onMetadata(metadata: Metadata) {
            LoggerManager.i(
                "onMetadata: metadata = $metadata"
            )
        }

        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            LoggerManager.i(
                "onMediaMetadataChanged: mediaMetadata = $mediaMetadata"
            )
        }
    }

    companion object {
        private const val TAG = "InnerExoPlayer"
    }
}
