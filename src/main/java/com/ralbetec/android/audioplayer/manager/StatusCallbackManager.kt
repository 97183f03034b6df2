/*
 * Nine ConcurrentHashMaps, one per callback kind, hold listeners keyed by a caller-chosen string.
 * Adding under a key replaces any listener already there, remove drops it, and each dispatch calls
 * every current listener of that kind on the calling thread. The concurrent maps let listeners be
 * added or removed during a dispatch without a ConcurrentModificationException; the call order is
 * unspecified.
 */
package com.ralbetec.android.audioplayer.manager

import com.ralbetec.android.audioplayer.callbacks.OnCompletedCallback
import com.ralbetec.android.audioplayer.callbacks.OnErrorCallback
import com.ralbetec.android.audioplayer.callbacks.OnLoadingCallback
import com.ralbetec.android.audioplayer.callbacks.OnPausedCallback
import com.ralbetec.android.audioplayer.callbacks.OnPlayingCallback
import com.ralbetec.android.audioplayer.callbacks.OnPlaylistChangedCallback
import com.ralbetec.android.audioplayer.callbacks.OnPlaylistCompletedCallback
import com.ralbetec.android.audioplayer.callbacks.OnSoundChangedCallback
import com.ralbetec.android.audioplayer.callbacks.OnStreamProgressCallback
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import java.util.concurrent.ConcurrentHashMap

/**
 * 播放状态回调的统一登记处：每类回调一个按 key 登记的表，dispatchX 通知该类的全部回调
 */
object StatusCallbackManager {
    /**
     * Keying by string means an owner that registers twice under one key keeps only one listener,
     * the last.
     */
    private val soundChangedCallbacks = ConcurrentHashMap<String, OnSoundChangedCallback>()
    private val streamProgressCallbacks = ConcurrentHashMap<String, OnStreamProgressCallback>()
    private val playingCallbacks = ConcurrentHashMap<String, OnPlayingCallback>()
    private val pausedCallbacks = ConcurrentHashMap<String, OnPausedCallback>()
    private val loadingCallbacks = ConcurrentHashMap<String, OnLoadingCallback>()
    private val completedCallbacks = ConcurrentHashMap<String, OnCompletedCallback>()
    private val playlistCompletedCallbacks = ConcurrentHashMap<String, OnPlaylistCompletedCallback>()
    private val playlistChangedCallbacks = ConcurrentHashMap<String, OnPlaylistChangedCallback>()
    private val errorCallbacks = ConcurrentHashMap<String, OnErrorCallback>()

    fun addPlayerSoundChangedCallback(key: String, callback: OnSoundChangedCallback) {
        soundChangedCallbacks[key] = callback
    }

    fun removePlayerSoundChangedCallback(key: String) {
        soundChangedCallbacks.remove(key)
    }

    /**
     * A null sound is passed on to listeners unchanged.
     */
    fun dispatchPlayerSoundChangedCallback(sound: PlayableSound?) {
        // values is a live view, so a listener removed during a dispatch may or may not still be
        // called; a listener that throws ends the loop and later ones miss the event.
        soundChangedCallbacks.values.forEach { it.onSoundChanged(sound) }
    }

    fun addPlayerStreamProgressCallback(key: String, callback: OnStreamProgressCallback) {
        streamProgressCallbacks[key] = callback
    }

    fun removePlayerStreamProgressCallback(key: String) {
        streamProgressCallbacks.remove(key)
    }

    /**
     * Position and duration are handed on as given, with no range check.
     */
    fun dispatchPlayerStreamProgressCallback(position: Long, duration: Long) {
        streamProgressCallbacks.values.forEach { it.onProgress(position, duration) }
    }

    fun addPlayerPlayingCallback(key: String, callback: OnPlayingCallback) {
        playingCallbacks[key] = callback
    }

    fun removePlayerPlayingCallback(key: String) {
        playingCallbacks.remove(key)
    }

    fun dispatchPlayerPlayingCallback() {
        playingCallbacks.values.forEach { it.onPlaying() }
    }

    fun addPlayerPausedCallback(key: String, callback: OnPausedCallback) {
        pausedCallbacks[key] = callback
    }

    fun removePlayerPausedCallback(key: String) {
        pausedCallbacks.remove(key)
    }

    fun dispatchPlayerPausedCallback() {
        pausedCallbacks.values.forEach { it.onPaused() }
    }

    fun addPlayerLoadingCallback(key: String, callback: OnLoadingCallback) {
        loadingCallbacks[key] = callback
    }

    fun removePlayerLoadingCallback(key: String) {
        loadingCallbacks.remove(key)
    }

    /**
     * Both flags arrive in one call, so a listener can tell loading while playing from loading
     * while stopped.
     */
    fun dispatchPlayerLoadingCallback(isLoading: Boolean, isPlaying: Boolean) {
        loadingCallbacks.values.forEach { it.onLoading(isLoading, isPlaying) }
    }

    fun addPlayerCompletedCallback(key: String, callback: OnCompletedCallback) {
        completedCallbacks[key] = callback
    }

    fun removePlayerCompletedCallback(key: String) {
        completedCallbacks.remove(key)
    }

    /**
     * Unlike the sound-changed dispatch, the sound here cannot be null.
     */
    fun dispatchPlayerCompletedCallback(sound: PlayableSound) {
        completedCallbacks.values.forEach { it.onCompleted(sound) }
    }

    fun addPlaylistCompletedCallback(key: String, callback: OnPlaylistCompletedCallback) {
        playlistCompletedCallbacks[key] = callback
    }

    fun removePlaylistCompletedCallback(key: String) {
        playlistCompletedCallbacks.remove(key)
    }

    /**
     * PlaylistUniqueKey is a data class, so listeners can compare it by value with the key they
     * track.
     */
    fun dispatchPlaylistCompletedCallback(uniqueKey: PlaylistUniqueKey) {
        playlistCompletedCallbacks.values.forEach { it.onCompleted(uniqueKey) }
    }

    fun addPlayerPlaylistChangedCallback(key: String, callback: OnPlaylistChangedCallback) {
        playlistChangedCallbacks[key] = callback
    }

    fun removePlayerPlaylistChangedCallback(key: String) {
        playlistChangedCallbacks.remove(key)
    }

    /**
     * Every listener receives the same list instance.
     */
    fun dispatchPlayerPlaylistChangedCallback(key: PlaylistUniqueKey, list: List<PlayableSound>) {
        playlistChangedCallbacks.values.forEach { it.onPlaylistChanged(key, list) }
    }

    /**
     * The only add that accepts null: a null callback removes the listener under key, just like
     * removePlayerErrorCallback.
     */
    fun addPlayerErrorCallback(key: String, callback: OnErrorCallback?) {
        if (callback == null) errorCallbacks.remove(key) else errorCallbacks[key] = callback
    }

    fun removePlayerErrorCallback(key: String) {
        errorCallbacks.remove(key)
    }

    /**
     * errType and err are passed through without interpretation.
     */
    fun dispatchPlayerErrorCallback(sound: PlayableSound?, errType: Int, err: String) {
        errorCallbacks.values.forEach { it.onError(sound, errType, err) }
    }
}
