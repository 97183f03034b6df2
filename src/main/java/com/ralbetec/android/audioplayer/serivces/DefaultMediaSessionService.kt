/*
 * Publishes a media session that lets outside controllers, such as media buttons, notifications
 * and browser clients, drive the player, and reports the player's state back to them. onCreate
 * registers this service with MediaBrowserServiceManager under its tag and builds the session.
 * Other code then pushes playback state, queue, metadata and events through the update methods;
 * once release has nulled the session, their session calls are skipped and only logging remains.
 * Incoming commands reach MediaSessionCallback, which forwards them to a PlayerService held
 * through a weak reference. release frees the session and stops the service, and onDestroy removes
 * the registration.
 */
package com.ralbetec.android.audioplayer.serivces

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.KeyEvent

import androidx.media.MediaBrowserServiceCompat

import com.ralbetec.android.audioplayer.manager.LoggerManager
import com.ralbetec.android.audioplayer.player.PlayerService
import com.ralbetec.android.audioplayer.services.IMediaBrowserService
import com.ralbetec.android.audioplayer.services.MediaBrowserServiceManager

import java.lang.ref.WeakReference

/**
 * <pre>
 *     desc  : 默认的对外提供服务的MediaSessionService
 * </pre>
 */
class DefaultMediaSessionService : MediaBrowserServiceCompat(), IMediaBrowserService {

    companion object {
        private const val TAG = "DefaultMediaSessionService"
    }

    private var mMediaSession: MediaSessionCompat? = null
    private var mMediaSessionCallback: MediaSessionCallback? = null
    /**
     * Base state that advertises play, play/pause, previous and next, with STATE_NONE at position
     * 0 and speed 1.0. Every later state is copied from it, so the advertised actions never
     * change.
     */
    private val originPlaybackState by lazy {
        PlaybackStateCompat.Builder().setActions(
            PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        )
        .setState(PlaybackStateCompat.STATE_NONE,
            0L, 1.0f, SystemClock.elapsedRealtime())
        .build()
    }
    /**
     * Read from PlayerService.playerService on first use, which is in createMediaSession, and then
     * cached. If it is null at that moment, the cached null stays, and every command the callback
     * forwards is dropped for this service instance.
     */
    private val iPlayerService by lazy {
        PlayerService.playerService as PlayerService?
    }

    override fun onCreate() {
        super.onCreate()
        // The service is registered under TAG so other code can look it up. onDestroy removes it
        // with the same key.
        MediaBrowserServiceManager.putService(TAG, this)

        createMediaSession()
        LoggerManager.d("$TAG onCreate")
    }

    private fun createMediaSession(){
        val mediaSession = MediaSessionCompat(this, "PlayerService")
        mMediaSession = mediaSession
        mMediaSessionCallback = MediaSessionCallback(iPlayerService)
        mMediaSession?.setCallback(mMediaSessionCallback)

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        mediaSession.setPlaybackState(originPlaybackState)

        // Browser clients connect through this token. MediaBrowserServiceCompat allows the token
        // to be set only once, so createMediaSession must run only once per service instance.
        sessionToken = mediaSession.sessionToken
        mediaSession.isActive = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LoggerManager.d("$TAG onStartCommand")
        // If the system kills the service, it restarts it with a null intent. This method ignores
        // the intent.
        return START_STICKY
    }

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot? {
        LoggerManager.d("$TAG onGetRoot")
        // Every client gets the same root, whatever its package or uid. Because onLoadChildren
        // always returns an empty list, browsing finds no items.
        return BrowserRoot("__ROOT__", null)
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        LoggerManager.d("$TAG onLoadChildren")
        // Delegates with an empty options bundle, so both overloads give the same result.
        onLoadChildren(parentId, result, Bundle())
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>,
        options: Bundle
    ) {
        LoggerManager.d("$TAG onLoadChildren")
        result.sendResult(arrayListOf())
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        LoggerManager.d("$TAG onTaskRemoved")
        //移除后也要释放资源
        release()
    }

    override fun onDestroy() {
        MediaBrowserServiceManager.removeService(TAG)
        LoggerManager.d("$TAG onDestroy")
        super.onDestroy()
    }

    /**
     * Deactivates the session and detaches the callback before releasing it, so no command arrives
     * during teardown. Nulling the fields makes every later update call skip the session. stopSelf
     * stops the service once no client is bound, which leads to onDestroy.
     */
    override fun release() {
        mMediaSession?.let { mediaSession ->
            mediaSession.isActive = false
            mediaSession.setCallback(null)
            mediaSession.release()
        }
        mMediaSession = null
        mMediaSessionCallback = null
        stopSelf()
    }

    /**
     * Convenience overload with no error, so the given state is reported unchanged.
     */
    fun updatePlaybackStateBy(state: Int, position: Long, speed: Float) {
        updatePlaybackStateBy(state, position, speed, null)
    }

    override fun updatePlaybackStateBy(state: Int, position: Long, speed: Float, error: String?) {
        LoggerManager.d("$TAG state: $state, position: $position, speed: $speed, error: $error")

        // Copying the base state keeps its action set. Only the state, the time and any error
        // change.
        val playbackStateBuilder = PlaybackStateCompat.Builder(originPlaybackState)
        var playState = state
        // A non-empty error overrides the requested state. For example, state STATE_PLAYING (3)
        // with error "x" is reported as STATE_ERROR (7) with ERROR_CODE_UNKNOWN_ERROR and that
        // message. A null or empty error keeps the state.
        if (!TextUtils.isEmpty(error)){
            playbackStateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error)
            playState = PlaybackStateCompat.STATE_ERROR
        }

        // Stamping the elapsed-realtime clock lets controllers extrapolate the position from the
        // speed between updates.
        playbackStateBuilder.setState(playState, position, speed, SystemClock.elapsedRealtime())

        mMediaSession?.setPlaybackState(playbackStateBuilder.build())
    }

    override fun updateQueue(title: String?, newQueue: MutableList<MediaSessionCompat.QueueItem>?) {
        LoggerManager.d("$TAG updateQueue title: $title, newQueue: $newQueue")
        // A null or empty title, or a null queue, leaves the current queue untouched. An empty
        // list is still set.
        if (TextUtils.isEmpty(title) || newQueue == null) {
            return
        }
        mMediaSession?.let { mediaSession ->
            mediaSession.setQueueTitle(title)
            mediaSession.setQueue(newQueue)
        }
    }

    override fun updateMetadata(metadata: MediaMetadataCompat?) {
        LoggerManager.d("$TAG updateMetadata metadata: $metadata")
        // A null metadata is passed through as is.
        mMediaSession?.setMetadata(metadata)
    }

    override fun sendSessionEvent(event: String?, bundle: Bundle?) {
        LoggerManager.d("$TAG sendSessionEvent event: $event, bundle: $bundle")
        // Events with no name or a null bundle are not sent.
        if (TextUtils.isEmpty(event) || bundle == null) {
            return
        }
        mMediaSession?.sendSessionEvent(event, bundle)
    }

    /**
     * Turns session commands into PlayerService calls. Holding the player weakly keeps the session
     * from keeping it alive; once it is collected, getRef returns null and commands are dropped.
     */
    private class MediaSessionCallback constructor(service: PlayerService?) : MediaSessionCompat.Callback() {

        companion object {
            private val TAG = MediaSessionCallback::class.java.simpleName
        }

        private val weakRef = WeakReference(service)

        private fun getRef(): PlayerService? = weakRef.get()

        override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
            val keyEvent = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            // A press sends a key down and a key up; it acts once, on the down.
            if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN){
                LoggerManager.d("$TAG onMediaButtonEvent Key Code: ${keyEvent.keyCode}")
                // Only play, pause and stop are handled here. Next and previous keys reach
                // onSkipToNext and onSkipToPrevious through the default handling.
                when(keyEvent.keyCode){
                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                        LoggerManager.d("Key Code: KeyEvent.KEYCODE_MEDIA_PLAY")
                        getRef()?.start()
                        return true
                    }
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        LoggerManager.d("Key Code: KeyEvent.KEYCODE_MEDIA_PAUSE")
                        getRef()?.pause()
                        return true
                    }
                    KeyEvent.KEYCODE_MEDIA_STOP -> {
                        LoggerManager.d("Key Code: KeyEvent.KEYCODE_MEDIA_STOP")
                        getRef()?.stop()
                        return true
                    }
                }
            }

            // Keys handled above are consumed, so the default handling does not run them again
            // through onPlay, onPause or onStop. Every other key is passed to it.
            return super.onMediaButtonEvent(mediaButtonEvent)
        }

        override fun onCommand(command: String, extras: Bundle?, cb: ResultReceiver?) {
            super.onCommand(command, extras, cb)
            LoggerManager.d("$TAG onCommand command: $command, extras: $extras")
        }

        override fun onSetRepeatMode(repeatMode: Int) {
            super.onSetRepeatMode(repeatMode)
            LoggerManager.d("$TAG onSetRepeatMode repeatMode: $repeatMode")
            // The session's REPEAT_MODE value is passed to setPlayMode unchanged.
            getRef()?.setPlayMode(repeatMode)
        }

        /**
         * Only logs, so queue-item, prepare and play-from requests have no effect on playback.
         */
        override fun onSkipToQueueItem(queueId: Long) {
            LoggerManager.d("$TAG onSkipToQueueItem queueId: $queueId")
        }

        override fun onSeekTo(position: Long) {
            LoggerManager.d("$TAG onSeekTo position: $position")
            // The position is passed unchanged to the player.
            getRef()?.seekTo(position)
        }

        override fun onPrepareFromMediaId(mediaId: String, extras: Bundle) {
            LoggerManager.d("$TAG onPrepareFromMediaId mediaId: $mediaId, extras: $extras")
        }

        override fun onPlayFromMediaId(mediaId: String, extras: Bundle) {
            LoggerManager.d("$TAG onPlayFromMediaId mediaId: $mediaId, extras: $extras")
        }

        override fun onPlayFromUri(uri: Uri, extras: Bundle) {
            LoggerManager.d("$TAG onPlayFromUri uri: $uri, extras: $extras")
        }

        override fun onPlay() {
            LoggerManager.d("$TAG onPlay")
            getRef()?.start()
        }

        override fun onPause() {
            LoggerManager.d("$TAG onPause")
            getRef()?.pause()
        }

        override fun onStop() {
            LoggerManager.d("$TAG onStop")
            getRef()?.stop()
        }

        override fun onSkipToNext() {
            LoggerManager.d("$TAG onSkipToNext")
            getRef()?.skipToNext()
        }

        override fun onSkipToPrevious() {
            LoggerManager.d("$TAG onSkipToPrevious")
            getRef()?.skipToPrev()
        }

        override fun onCustomAction(action: String, extras: Bundle) {
            super.onCustomAction(action, extras)
            LoggerManager.d("$TAG onCustomAction action: $action, extras: $extras")
        }

    }
}
