/*
 * Declares the player service facade over a playlist and an IPlayback engine: the engine is
 * installed with setRealPlayer, sources and lists come from setGainPlayableSource and
 * setGainPlaylist, a list is loaded with setPlaylist under its PlaylistUniqueKey, and start,
 * pause, seekTo, stop and the skip calls drive it. Each event type has its own add/remove pair
 * keyed by a caller-chosen String.
 */
package com.ralbetec.android.audioplayer.interfaces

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
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Play modes are lint-checked against the IPlaylist.PlayMode constants; getPlaylist hands out a
 * CopyOnWriteArrayList, whose iterators read a snapshot, so readers do not hit
 * ConcurrentModificationException when the list changes.
 */
interface IPlayerService {
    /**
     * 播放器是否手动跳过片尾
     */
    var isSkipTitle: Boolean

    /**
     * 设置播放模式
     *
     * [IPlaylist.PlayMode]
     */
    fun setPlayMode(@IPlaylist.PlayMode playMode: Int)

    /**
     * 获取播放模式，[IPlaylist.PlayMode]
     */
    @IPlaylist.PlayMode
    fun getPlayMode(): Int

    /**
     * 播放器播放列表是否包含当前播放
     */
    fun isPlayingPlaylist(uniqueKey: PlaylistUniqueKey): Boolean

    /**
     * 设置播放列表
     */
    fun setPlaylist(uniqueKey: PlaylistUniqueKey, playlist: List<PlayableSound>)

    /**
     * 开始播放
     */
    fun start()

    /**
     * 设置播放速率
     */
    fun setPlaybackSpeed(playbackSpeed: Float)

    /**
     * 获取播放速率
     */
    fun getPlaybackSpeed(): Float

    /**
     * 设置音量扩大系数
     */
    fun setVolumeMultiplier(volumeMultiplier: Float)

    /**
     * 获取音量扩大系数
     */
    fun getVolumeMultiplier(): Float

    /**
     * 获取播放列表中当前播放项
     */
    fun getCurrentPlayableSound(): PlayableSound?

    /**
     * 获取播放列表中当前播放项的下标
     */
    fun getCurrentPlayableSoundIndex(): Int

    /**
     * 获取所有列表播放项
     */
    fun getPlaylist(): CopyOnWriteArrayList<PlayableSound>

    /**
     * 获取当前播放列表的唯一标识
     */
    fun getPlaylistUniqueKey(): PlaylistUniqueKey

    /**
     * 设置播放源的获取方式
     */
    fun setGainPlayableSource(source: IGainPlayableSource)

    /**
     * 设置播放列表的获取方式
     */
    fun setGainPlaylist(gainPlaylist: IGainPlaylist)

    /**
     * 添加播放拦截器
     */
    fun addCanPlayInterceptor(interceptor: ICanPlayInterceptor)

    /**
     * 底层播放器是否处于 playing 状态
     */
    fun isPlaying(): Boolean

    /**
     * The same reading as IPlayback.getCurrentStreamPosition().
     */
    fun getCurrentStreamPosition(): Long

    /**
     * 跳到下一首
     */
    fun skipToNext(): Boolean

    /**
     * 跳到上一首
     */
    fun skipToPrev(): Boolean

    /**
     * 准备并播放指定的素材
     */
    fun prepareAndPlay(sound: PlayableSound)
    /**
     * Unlike IPlayback.prepare this returns Unit, so a caller cannot tell here whether the sound
     * is ready or still loading.
     */
    fun prepare(sound: PlayableSound)

    /**
     * 注册当前播放素材变化的回调
     */
    fun addPlayerSoundChangedCallback(key: String, callback: OnSoundChangedCallback)

    /**
     * Removes the sound-changed listener stored under the same key given to
     * addPlayerSoundChangedCallback.
     */
    fun removePlayerSoundChangedCallback(key: String)

    /**
     * 注册进度回调
     */
    fun addPlayerStreamProgressCallback(key: String, callback: OnStreamProgressCallback)

    /**
     * The key must match the one passed to addPlayerStreamProgressCallback.
     */
    fun removePlayerStreamProgressCallback(key: String)

    /**
     * 注册播放状态回调
     */
    fun addPlayerPlayingCallback(key: String, callback: OnPlayingCallback)

    /**
     * Unregisters by key only, so the callback object itself is not needed here.
     */
    fun removePlayerPlayingCallback(key: String)

    /**
     * 注册暂停状态回调
     */
    fun addPlayerPausedCallback(key: String, callback: OnPausedCallback)

    /**
     * Counterpart of addPlayerPausedCallback; lookup is by key.
     */
    fun removePlayerPausedCallback(key: String)

    /**
     * 注册加载状态回调
     */
    fun addPlayerLoadingCallback(key: String, callback: OnLoadingCallback)

    /**
     * Drops the OnLoadingCallback registered under this key.
     */
    fun removePlayerLoadingCallback(key: String)

    /**
     * 注册播放完列表项素材的回调
     */
    fun addPlayerCompletedCallback(key: String, callback: OnCompletedCallback)

    /**
     * Removes the per-sound completion listener, not the playlist one below.
     */
    fun removePlayerCompletedCallback(key: String)

    /**
     * 注册播放完当前播放列表的回调
     */
    fun addPlaylistCompletedCallback(key: String, callback: OnPlaylistCompletedCallback)

    /**
     * Removes the whole-playlist completion listener registered under this key.
     */
    fun removePlaylistCompletedCallback(key: String)

    /**
     * 注册播放列表变化的回调
     */
    fun addPlayerPlaylistChangedCallback(key: String, callback: OnPlaylistChangedCallback)

    /**
     * Matches addPlayerPlaylistChangedCallback by key.
     */
    fun removePlayerPlaylistChangedCallback(key: String)

    /**
     * 注册播放错误的回调
     */
    fun addPlayerErrorCallback(key: String, callback: OnErrorCallback?)

    /**
     * The add call above accepts a null callback; removal still goes by key alone.
     */
    fun removePlayerErrorCallback(key: String)
    /**
     * Supplies the IPlayback engine whose controls this service mirrors, such as start, pause and
     * seekTo.
     */
    fun setRealPlayer(iPlayback: IPlayback)
    /**
     * Same as the overload above, but also passes a String tag with the engine.
     */
    fun setRealPlayer(tag: String, iPlayback: IPlayback)

    /**
     * 暂停操作
     */
    fun pause()

    /**
     * seek 定位到某个时刻
     */
    fun seekTo(position: Long)

    /**
     * 停止操作，与 [pause] 区分
     */
    fun stop()

    /**
     * 播放器资源释放
     */
    fun release()
}
