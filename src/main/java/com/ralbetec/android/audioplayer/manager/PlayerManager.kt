/*
 * Keeps one app-wide handle on PlayerService: it starts and binds the service, then passes
 * playback, playlist and listener calls on to the bound instance. Binding finishes asynchronously,
 * so playerService stays null until onServiceConnected runs. Until then, nearly every call does
 * nothing and getters return fallback values such as an empty key or list, -1, 0L or false.
 * Callers should call init, then wait for addOnPlayerConnectedCallback before setting players,
 * playlists or listeners. Playlist and prepare calls made off the main thread are posted to a
 * main-thread coroutine scope, and release cancels that scope and unbinds.
 */
package com.ralbetec.android.audioplayer.manager

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.os.Looper
import com.ralbetec.android.audioplayer.callbacks.OnCompletedCallback
import com.ralbetec.android.audioplayer.callbacks.OnErrorCallback
import com.ralbetec.android.audioplayer.callbacks.OnLoadingCallback
import com.ralbetec.android.audioplayer.callbacks.OnPausedCallback
import com.ralbetec.android.audioplayer.callbacks.OnPlayingCallback
import com.ralbetec.android.audioplayer.callbacks.OnPlaylistChangedCallback
import com.ralbetec.android.audioplayer.callbacks.OnPlaylistCompletedCallback
import com.ralbetec.android.audioplayer.callbacks.OnSoundChangedCallback
import com.ralbetec.android.audioplayer.callbacks.OnStreamProgressCallback
import com.ralbetec.android.audioplayer.interfaces.ICanPlayInterceptor
import com.ralbetec.android.audioplayer.interfaces.IGainPlayableSource
import com.ralbetec.android.audioplayer.interfaces.IGainPlaylist
import com.ralbetec.android.audioplayer.interfaces.IPlayback
import com.ralbetec.android.audioplayer.interfaces.IPlaylist
import com.ralbetec.android.audioplayer.player.PlayerService
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 音频播放器管理
 */
object PlayerManager {
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected. Every
     * forwarding method reads it through ?., so a null value turns the call into a no-op.
     */
    internal var playerService: PlayerService? = null
    /**
     * Decides in addOnPlayerConnectedCallback whether a callback runs at once or is queued.
     */
    private var isServiceConnected = false//服务是否被连接
    /**
     * Becomes true once init has called bindService. release only unbinds when it is true, because
     * unbindService throws for a connection that was never bound.
     */
    private var isBindServiceConnection = false//服务是否绑定了连接
    /**
     * The copy-on-write set lets onServiceConnected iterate while other threads add callbacks.
     * Because it is a set, the same lambda instance is queued only once.
     */
    private val onPlayerConnectedCallbackSet = CopyOnWriteArraySet<() -> Unit>()

    /**
     * Parent job of uiScope. Once release cancels it, coroutines launched in uiScope no longer
     * start.
     */
    private val uiJob by lazy { Job() }
    /**
     * The Main dispatcher makes calls launched from background threads reach the service on the
     * main thread.
     */
    private val uiScope by lazy { CoroutineScope(Dispatchers.Main + uiJob) }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            isServiceConnected = true
            // For any other binder type playerService is left unchanged, but the connected flag is
            // still set and the queued callbacks still run.
            if (iBinder is PlayerService.PlayerBinder) {
                playerService = iBinder.getService()
            }
            // Callbacks stay in the set after they run, so each one runs again if the service
            // connects again.
            onPlayerConnectedCallbackSet.forEach {
                it.invoke()
            }
            LoggerManager.e("isServiceConnected: $isServiceConnected")
        }

        // Android calls this when the service's process dies, not on unbindService. After it runs,
        // the forwarding methods do nothing until a new connection arrives.
        override fun onServiceDisconnected(componentName: ComponentName) {
            isServiceConnected = false
            playerService = null
            LoggerManager.e("isServiceConnected: $isServiceConnected")
        }
    }

    /**
     * 初始化
     * @param context Context
     * @param isDebug 是否是debug模式
     */
    fun init(context: Context, isDebug: Boolean, showNotification: Boolean = true) {
        LoggerManager.setDebug(isDebug)
        // The application context keeps the binding independent of the lifetime of the calling
        // activity.
        val callAppContext = context.applicationContext
        val intent = PlayerService.getServiceIntent(callAppContext)
        // On API 26 and later, a service started with startForegroundService must call
        // startForeground soon after, otherwise the system stops it. Without the notification, a
        // plain start is used. Either way the started service outlives the binding.
        if (showNotification && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            callAppContext.startForegroundService(intent)
        } else {
            callAppContext.startService(intent)
        }
        // The connection result arrives later on the main thread, so playerService is still null
        // right after init returns.
        callAppContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        isBindServiceConnection = true
    }

    /**
     * 释放
     * 【注意：播放器不能再使用！】
     * @param context Context
     */
    fun release(context: Context) {
        // Any exception is printed and swallowed. Steps after the one that threw are skipped; for
        // example, if unbindService throws, the service is not released.
        try {
            // Launches from setPlaylist, prepare or playSound that have not run yet are dropped
            // once the job is cancelled.
            uiJob.cancel()
            if (isBindServiceConnection) {
                context.applicationContext.unbindService(serviceConnection)
            }
            playerService?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 添加一个播放器连接(服务连接)的回调
     * @param callback 成功连接后的回调
     */
    fun addOnPlayerConnectedCallback(callback: () -> Unit) {
        // When already connected, the callback runs synchronously on the caller's thread.
        // Otherwise it waits for onServiceConnected, which runs on the main thread.
        if (isServiceConnected) {
            callback.invoke()
        } else {
            onPlayerConnectedCallbackSet.add(callback)
        }
    }

    /**
     * 设置播放列表获取者
     * @param gainPlaylist IGainPlaylist
     */
    fun setGainPlaylist(gainPlaylist: IGainPlaylist) {
        // Like the other forwarding setters, this call is lost when no service is bound yet;
        // nothing is queued for later.
        playerService?.setGainPlaylist(gainPlaylist)
    }

    /**
     * 设置播放链接获取者
     * @param source IGainPlayableSource
     */
    fun setGainPlayableSource(source: IGainPlayableSource) {
        playerService?.setGainPlayableSource(source)
    }

    /**
     * 设置真正的播放器
     * @param tag 播放器标识
     * @param iPlayback 播放器
     */
    fun setRealPlayer(tag: String, iPlayback: IPlayback) {
        playerService?.setRealPlayer(tag, iPlayback)
    }

    /**
     * 设置真正的播放器
     * @param iPlayback 播放器
     */
    fun setRealPlayer(iPlayback: IPlayback) {
        playerService?.setRealPlayer(iPlayback)
    }

    /**
     * 设置播放列表
     * @param playlist 播放列表
     * @param uniqueKey 播放列表唯一标识
     */
    fun setPlaylist(uniqueKey: PlaylistUniqueKey, playlist: List<PlayableSound>) {
        // Example: called from an IO thread, the work is launched in uiScope and this method
        // returns first, so getPlaylist called right afterwards can still return the previous
        // list.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            playerService?.setPlaylist(uniqueKey, playlist)
        } else {
            // playerService is read when the coroutine runs, not when it is launched.
            uiScope.launch { playerService?.setPlaylist(uniqueKey, playlist) }
        }
    }

    /**
     * 获取播放列表唯一key
     */
    fun getPlaylistUniqueKey(): PlaylistUniqueKey {
        // When no service is bound, a new PlaylistUniqueKey is created on every call.
        return playerService?.getPlaylistUniqueKey() ?: PlaylistUniqueKey()
    }

    /**
     * 获取当前播放列表
     */
    fun getPlaylist(): CopyOnWriteArrayList<PlayableSound> {
        // The fallback is a fresh empty list. Changing it affects nothing.
        return playerService?.getPlaylist() ?: CopyOnWriteArrayList()
    }

    /**
     * 是否是在播放此列表(只要唯一key一致就行)
     * @param uniqueKey 播放列表唯一标识
     */
    fun isPlayingPlaylist(uniqueKey: PlaylistUniqueKey): Boolean {
        // Comparing with true turns the null of an unbound service into false.
        return playerService?.isPlayingPlaylist(uniqueKey) == true
    }

    /**
     * 准备
     */
    fun prepare(sound: PlayableSound) {
        // Follows the same rule as setPlaylist: a direct call on the main thread, otherwise a
        // later launch in uiScope.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            playerService?.prepare(sound)
        } else {
            uiScope.launch { playerService?.prepare(sound) }
        }
    }

    /**
     * 准备并播放
     * @param sound 准备并播放的声音
     */
    fun playSound(sound: PlayableSound) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            playerService?.prepareAndPlay(sound)
        } else {
            uiScope.launch { playerService?.prepareAndPlay(sound) }
        }
    }

    /**
     * 播放列表上一条
     * @return 是否移动
     */
    fun skipToPrev(): Boolean {
        // Returns false both when the service does not move and when no service is bound.
        return playerService?.skipToPrev() == true
    }

    /**
     * 播放列表下一条
     * @return 是否移动
     */
    fun skipToNext(): Boolean {
        return playerService?.skipToNext() == true
    }

    /**
     * 设置播放模式
     */
    fun setPlayMode(@IPlaylist.PlayMode mode: Int) {
        // apply only scopes the call. Without a service, the mode is not stored anywhere.
        playerService?.apply {
            this.setPlayMode(mode)
        }
    }

    /**
     * 获取播放模式
     */
    @IPlaylist.PlayMode
    fun getPlayMode(): Int {
        // PLAY_MODE_LIST_LOOP is returned only when no service is connected.
        return playerService?.getPlayMode() ?: IPlaylist.PLAY_MODE_LIST_LOOP
    }

    /**
     * 设置播放速率
     */
    fun setPlaybackSpeed(playbackSpeed: Float) {
        playerService?.setPlaybackSpeed(playbackSpeed)
    }

    /**
     * 获取播放速率
     */
    fun getPlaybackSpeed(): Float {
        // DEFAULT_PLAYBACK_SPEED, normal speed, is returned only when no service is connected.
        return playerService?.getPlaybackSpeed() ?: IPlayback.DEFAULT_PLAYBACK_SPEED
    }

    /**
     * 是否在播放
     */
    fun isPlaying(): Boolean {
        return playerService?.isPlaying() == true
    }

    /**
     * 设置是否跳过片头
     */
    fun setSkipTitle(value: Boolean) {
        // A value set before the connection is lost, and isSkipTitle then reports false.
        playerService?.isSkipTitle = value
    }

    /**
     * 是否跳过片头
     */
    fun isSkipTitle(): Boolean {
        return playerService?.isSkipTitle ?: false
    }

    /**
     * 开始播放
     */
    fun start() {
        playerService?.start()
    }

    /**
     * 暂停播放
     */
    fun pause() {
        playerService?.pause()
    }

    /**
     * 结束播放
     */
    fun stop() {
        playerService?.stop()
    }

    /**
     * 获取当前播放的位置
     */
    fun getCurrentPlayableSoundIndex(): Int {
        // -1 means no service is bound, so there is no current index to report.
        return playerService?.getCurrentPlayableSoundIndex() ?: -1
    }

    /**
     * 获取当前播放的声音
     */
    fun getCurrentPlayableSound(): PlayableSound? {
        return playerService?.getCurrentPlayableSound()
    }

    /**
     * 获取当前流的位置
     */
    fun getCurrentStreamPosition(): Long {
        // 0L is returned when no service is bound. Otherwise the unit is whatever the service
        // reports.
        return playerService?.getCurrentStreamPosition() ?: 0L
    }

    /**
     * 跳到指定的位置
     * @param position 指定的位置
     */
    fun seekTo(position: Long) {
        playerService?.seekTo(position)
    }

    /**
     * 删除播放器回调 ---> 全部
     * @param key 删除的唯一标识
     */
    fun removePlayerAllCallback(key: String) {
        // Removes the key from eight per-event registries in the service. The playlist-completed
        // callback is not among them, because it lives in StatusCallbackManager and needs
        // removePlaylistCompletedCallback.
        removePlayerLoadingCallback(key)
        removePlayerPlayingCallback(key)
        removePlayerPausedCallback(key)
        removePlayerCompletedCallback(key)
        removePlayerStreamProgressCallback(key)
        removePlayerErrorCallback(key)
        removePlayerSoundChangedCallback(key)
        removePlayerPlaylistChangedCallback(key)
    }

    /**
     * 添加播放器回调 ---> 加载中
     * @param callback 播放器加载中
     */
    fun addPlayerLoadingCallback(key: String, callback: OnLoadingCallback) {
        // Listeners added before the connection are dropped, so register them from inside an
        // addOnPlayerConnectedCallback callback.
        playerService?.addPlayerLoadingCallback(key, callback)
    }

    /**
     * 删除播放器回调 ---> 加载中
     * @param key 删除的唯一标识
     */
    fun removePlayerLoadingCallback(key: String) {
        playerService?.removePlayerLoadingCallback(key)
    }

    /**
     * 添加播放器回调 ---> 播放中
     * @param callback 播放器播放中
     */
    fun addPlayerPlayingCallback(key: String, callback: OnPlayingCallback) {
        playerService?.addPlayerPlayingCallback(key, callback)
    }

    /**
     * 移除播放器播放中的回调
     * @param key 删除的唯一标识
     */
    fun removePlayerPlayingCallback(key: String) {
        playerService?.removePlayerPlayingCallback(key)
    }

    /**
     * 添加播放器回调 ---> 暂停中
     * @param callback 播放器暂停中
     */
    fun addPlayerPausedCallback(key: String, callback: OnPausedCallback) {
        playerService?.addPlayerPausedCallback(key, callback)
    }

    /**
     * 删除播放器回调 ---> 暂停中
     * @param key 删除的唯一标识
     */
    fun removePlayerPausedCallback(key: String) {
        playerService?.removePlayerPausedCallback(key)
    }

    /**
     * 添加播放器回调 ---> 播放完成
     * @param callback 播放器播放完成
     */
    fun addPlayerCompletedCallback(key: String, callback: OnCompletedCallback) {
        playerService?.addPlayerCompletedCallback(key, callback)
    }

    /**
     * 删除播放器回调 ---> 播放完成
     * @param key 删除的唯一标识
     */
    fun removePlayerCompletedCallback(key: String) {
        playerService?.removePlayerCompletedCallback(key)
    }

    /**
     * 添加播放器回调 ---> 列表播放整体完成
     * @param callback 列表播放整体完成
     */
    fun addPlaylistCompletedCallback(key: String, callback: OnPlaylistCompletedCallback) {
        // Unlike the other callbacks, this one is stored in StatusCallbackManager rather than the
        // service, so it can be added before the service connects.
        StatusCallbackManager.addPlaylistCompletedCallback(key, callback)
    }

    /**
     * 删除播放器回调 ---> 列表播放整体完成
     * @param key 删除的唯一标识
     */
    fun removePlaylistCompletedCallback(key: String) {
        StatusCallbackManager.removePlaylistCompletedCallback(key)
    }

    /**
     * 添加播放器回调 ---> 流播放进度变化
     * @param callback 流播放进度变化的回调
     */
    fun addPlayerStreamProgressCallback(key: String, callback: OnStreamProgressCallback) {
        playerService?.addPlayerStreamProgressCallback(key, callback)
    }

    /**
     * 删除播放器回调 ---> 流播放进度变化
     * @param key 删除的唯一标识
     */
    fun removePlayerStreamProgressCallback(key: String) {
        playerService?.removePlayerStreamProgressCallback(key)
    }

    /**
     * 添加播放器回调 ---> 发生错误
     * @param callback 播放器发生错误的回调
     */
    fun addPlayerErrorCallback(key: String, callback: OnErrorCallback) {
        playerService?.addPlayerErrorCallback(key, callback)
    }

    /**
     * 删除播放器回调 ---> 发生错误
     * @param key 删除的唯一标识
     */
    fun removePlayerErrorCallback(key: String) {
        playerService?.removePlayerErrorCallback(key)
    }

    /**
     * 添加播放器回调 ---> 声音变化
     * @param callback 声音变化的回调
     */
    fun addPlayerSoundChangedCallback(key: String, callback: OnSoundChangedCallback) {
        playerService?.addPlayerSoundChangedCallback(key, callback)
    }

    /**
     * 删除播放器回调 ---> 声音变化
     * @param key 删除的唯一标识
     */
    fun removePlayerSoundChangedCallback(key: String) {
        playerService?.removePlayerSoundChangedCallback(key)
    }

    /**
     * 添加播放器回调 ---> 播放列表变化
     * @param callback 播放列表变化的回调
     */
    fun addPlayerPlaylistChangedCallback(key: String, callback: OnPlaylistChangedCallback) {
        playerService?.addPlayerPlaylistChangedCallback(key, callback)
    }

    /**
     * 删除播放器回调 ---> 播放列表变化
     * @param key 删除的唯一标识
     */
    fun removePlayerPlaylistChangedCallback(key: String) {
        playerService?.removePlayerPlaylistChangedCallback(key)
    }

    /**
     * 添加判断是否可以播放的拦截器(可以自行添加 比如:目前只允许核心内容播放)
     */
    fun addCanPlayInterceptor(interceptor: ICanPlayInterceptor) {
        // This object has no matching method to remove an interceptor once it is added.
        playerService?.addCanPlayInterceptor(interceptor)
    }

    /**
     * 获取定时模式
     */
    fun getTimerMode(): Int {
        return 0
    }

    /**
     * 设置定时模式(当前不做任何处理)
     * @param mode 定时模式
     */
    fun setTimerMode(mode: Int) {
    }
}
