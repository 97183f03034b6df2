/*
 * Connects the album audio screen to a third-party audio player library and relays its events to
 * one `PlayerCallback` listener. `init` sets the cache limit and the media-session service, starts
 * `PlayerManager`, then queues three blocks that run once the player connects: playback callbacks,
 * sound and source callbacks, and the initial playlist. When the player needs a sound, the source
 * callback asks the server for a play URL and pairs it with a proxy or cached path. The public
 * methods forward controls to `PlayerManager` and convert between `AlbumAudioBean` and
 * `PlayableSound`, seconds and milliseconds.
 */
package com.jalnoren.plugin.audioplay.logic

import android.text.TextUtils
import com.jalnoren.app.App
import com.jalnoren.managers.BBThreadManager
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.eventIdFetchPlayUrl
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.eventIdFetchPlayUrlSuccess
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.eventIdPlayError
import com.jalnoren.plugin.audioplay.api.ApiPaths
import com.jalnoren.plugin.audioplay.api.AudioPlayService
import com.jalnoren.plugin.audioplay.bean.AlbumAudioBean
import com.jalnoren.plugin.audioplay.logic.PlayIndexState.INSTANCE as PlayIndexState
import com.jalnoren.utils.BBLogUtil
import com.jalnoren.utils.CollectionUtil
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.UIUtil
import com.jalnoren.utils.downloadutils.ApiManager
import com.ralbetec.android.audioplayer.CacheManager
import com.ralbetec.android.audioplayer.callbacks.OnCompletedCallback
import com.ralbetec.android.audioplayer.callbacks.OnErrorCallback
import com.ralbetec.android.audioplayer.callbacks.OnLoadingCallback
import com.ralbetec.android.audioplayer.callbacks.OnPausedCallback
import com.ralbetec.android.audioplayer.callbacks.OnPlayingCallback
import com.ralbetec.android.audioplayer.callbacks.OnPlaylistChangedCallback
import com.ralbetec.android.audioplayer.callbacks.OnSoundChangedCallback
import com.ralbetec.android.audioplayer.callbacks.OnStreamProgressCallback
import com.ralbetec.android.audioplayer.interfaces.ICanPlayInterceptor
import com.ralbetec.android.audioplayer.interfaces.IGainPlayableSource
import com.ralbetec.android.audioplayer.interfaces.IGainPlaylist
import com.ralbetec.android.audioplayer.interfaces.IPlaylist
import com.ralbetec.android.audioplayer.manager.PlayerManager
import com.ralbetec.android.audioplayer.notification.PlayerNotificationManager
import com.ralbetec.android.audioplayer.player.DefaultExoPlayer
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlayableSoundSource
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import com.ralbetec.android.audioplayer.serivces.DefaultMediaSessionService
import com.ralbetec.android.audioplayer.services.MediaBrowserServiceManager
import com.ralbetec.jalnoren.analysis.proxy.AiolosAnalysisManager
import java.io.File
import java.util.TreeMap

/**
 * 音频播放器
 */
internal object AudioPlayController {
    /**
     * Serves as the log tag and as the key for every registration here: the service class, the
     * cache callback and each player callback. `release` removes callbacks by this same key, so
     * the value must stay shared.
     */
    const val TAG = "AudioPlay_TAG"

    /**
     * 监听器
     */
    var listener: PlayerCallback? = null

    /**
     * 缓存
     */
    @JvmStatic
    val helper: AudioFileCacheLogic = AudioFileCacheLogic()

    /**
     * 初始化
     */
    fun init(albumAudioList: List<AlbumAudioBean>) {
        BBLogUtil.d(TAG, "init albumAudioList size : ${albumAudioList.size}")
        // An empty list returns before anything is registered or initialised. Later calls such as
        // `play` then reach a `PlayerManager` this object never set up.
        if (CollectionUtil.isEmpty(albumAudioList)) return
        // 初始化缓存
        initCache()
        // 注册通知栏服务
        registerMediaService()
        // 初始化音频
        PlayerManager.init(App.get(), App.get().debug, false)
        // 注册回调
        registerPlaybackCallbacks()
        // 注册状态切换回调
        registerSoundCallbacks()
        // 初始化播放列表
        setupPlayer(albumAudioList)
    }

    /**
     * 注册通知栏服务
     */
    private fun registerMediaService() {
        // Adds `DefaultMediaSessionService` under `TAG`. `disableNotification` can later turn off
        // the notification through `PlayerNotificationManager.Configs`.
        MediaBrowserServiceManager.addServiceClass(TAG, DefaultMediaSessionService::class.java)
    }

    /**
     * 初始化缓存配置
     */
    private fun initCache() {
        //外部存储的可用大小
        val size = CacheManager.getDeviceAvailableSize() / 1024 / 1024
        //限制缓存文件大小
        val maxCacheMB: Int = when {
            // The branches are checked top-down with strict comparisons. For example, a reported
            // size of 300 after both divisions fails the first test and passes the second, giving
            // a cap of 20. A size of exactly 500 also gives 20, and 200 or less gives 0.
            size > 500 -> {
                100
            }
            size > 200 -> {
                20
            }
            else -> {
                0
            }
        }
        // The cap chosen above is the first argument. The second is passed to the library
        // unchanged.
        CacheManager.init(App.get()).maxCacheConfig(maxCacheMB, 30)
        // The callback is keyed by `TAG` and forwards only the availability percentage to the
        // listener as buffer progress.
        CacheManager.addCacheCallback(
            TAG,
            object : CacheManager.CacheCallback {
                override fun onCacheAvailable(
                    cacheFile: File?,
                    url: String?,
                    realUrl: String?,
                    percentsAvailable: Int
                ) {
                    BBLogUtil.d(TAG, "onCacheAvailable name: $url")
                    BBLogUtil.d(TAG, "onCacheAvailable percentsAvailable: $percentsAvailable")
                    listener?.onBufferProgress(percentsAvailable)
                }

                override fun onCacheCompleted(
                    cacheFile: File,
                    name: String,
                    url: String
                ) {

                }
            })
        // `helper` needs the cache root to find files offline. When `CacheManager` reports no
        // root, an empty string is stored instead of null.
        helper.setCacheRoot(CacheManager.getCacheRoot()?.absolutePath ?: "")
    }

    /**
     * 注册状态切换回调
     */
    private fun registerSoundCallbacks() {
        // This registration only takes effect once `PlayerManager` reports a connection. Until
        // then, no sound-change, source or playlist callbacks exist.
        PlayerManager.addOnPlayerConnectedCallback {
            SoundCallbackRegistrar.registerCallbacks()
        }
    }

    /**
     * 注册播放回调
     */
    private fun registerPlaybackCallbacks() {
        // The loading, playing, progress, completion and error callbacks are likewise deferred
        // until the player connects.
        PlayerManager.addOnPlayerConnectedCallback {
            PlaybackCallbackRegistrar.registerPlaybackCallbacks()
        }
    }

    /**
     * 设置播放列表
     */
    private fun setupPlayer(albumAudioList: List<AlbumAudioBean>) {
        // All player configuration happens inside this connection callback. It sets the real
        // player, the single play mode and the playlist together, after the callbacks queued
        // earlier in `init`.
        PlayerManager.addOnPlayerConnectedCallback {
            // The key describes one remote page: page 0 of 1 with a page size of 10, built from
            // the audio domain plus the album page path.
            val playlistKey = PlaylistUniqueKey().apply {
                type = "TypeRemoteQueue"
                path = ApiManager.getWelcomeAudioPlayDomainUrl() + ApiPaths.albumAudioPagePath
                params = TreeMap()
                curPage = 0
                totalPage = 1
                pageSize = 10
            }
            //默认使用ExoPlayer
            PlayerManager.setRealPlayer(DefaultExoPlayer(App.get()))
            PlayerManager.setPlayMode(IPlaylist.PLAY_MODE_SINGLE)
            // Converting the list and finding the last-played index run inside the block given to
            // `BBThreadManager`. Only the playlist update and the listener call are posted onward
            // through `UIUtil.postTaskSafely`.
            BBThreadManager.getInstance().run {
                val playlist =
                    ArrayList<PlayableSound>().apply { addAll(albumAudioList.toPlayableSounds()) }
                // This reads the id saved by `saveRecord`. If that id is not in the list,
                // `indexOfAudio` returns -1 and playback falls back to index 0. For example, a
                // saved id of 42 in a list with ids [17, 42] gives index 1.
                val index =
                    indexOfAudio(PlayIndexState.getLastPlayAudioId(), albumAudioList).takeIf { it != -1 }
                        ?: 0
                UIUtil.postTaskSafely {
                    PlayerManager.setPlaylist(playlistKey, playlist)
                    // The chosen index goes only to the listener. Starting playback at that index
                    // is left to the listener, for example through `play`.
                    listener?.onSoundSelected(index)
                }
            }
        }
    }

    /**
     * 状态切换回调注册类
     */
    private object SoundCallbackRegistrar {
        /**
         * 注册状态切换回调
         */
        fun registerCallbacks() {
            //注册音频播放状态切换回调
            PlayerManager.addPlayerSoundChangedCallback(
                TAG,
                object : OnSoundChangedCallback {
                    override fun onSoundChanged(sound: PlayableSound?) {
                        // The output prints the sound's `toString` with each comma-space turned
                        // into a newline so that each field lands on its own log line.
                        BBLogUtil.d(TAG, "onSoundChanged: ${sound.toString().replace(", ", "\n")}")
                        // A new sound is reported as loading. The loading callback clears this
                        // later by forwarding only `isLoading == false`.
                        listener?.run {
                            onSoundChanged(sound)
                            onLoadingChanged(true)
                        }
                    }
                })
            //注册音频播放列表状态切换回调
            PlayerManager.addPlayerPlaylistChangedCallback(
                TAG,
                object : OnPlaylistChangedCallback {
                    override fun onPlaylistChanged(
                        playlistUniqueKey: PlaylistUniqueKey,
                        playlist: List<PlayableSound>
                    ) {
                    }
                })
            // 注册音频拦截能力
            PlayerManager.addCanPlayInterceptor(object : ICanPlayInterceptor {
                override fun canPlay(sound: PlayableSound): Boolean {
                    return true
                }
            })
            //设置获取播放地址
            PlayerManager.setGainPlayableSource(object : IGainPlayableSource {
                override suspend fun get(sound: PlayableSound): PlayableSoundSource {
                    // A null id becomes an empty string before it is sent to the play-URL request.
                    val audioId = sound.id ?: ""
                    // The path is cleared before fetching, so an earlier URL never carries over.
                    // When offline or when the fetch fails, the source is returned with an empty
                    // remote path.
                    sound.sourcePath = ""
                    // 获取播放地址
                    if (NetUtil.isNetActive()) {
                        AiolosAnalysisManager.getInstance().recordEvent(
                            eventIdFetchPlayUrl
                        )
                        val host = ApiManager.getWelcomeAudioPlayDomainUrl()
                        val serverUrl = host + ApiPaths.playUrlPath
                        try {
                            val response = AudioPlayService.createService().fetchPlayUrl(
                                url = serverUrl,
                                audioID = audioId,
                                retry = 1,
                                level = 0
                            )
                            // A failed response or an exception notifies the listener of a failed
                            // play. Execution still continues to the cache lookup and returns a
                            // source rather than throwing.
                            if (response.isSuccess) {
                                BBLogUtil.d(TAG, "setGainPlayableSource 获取播放地址 成功")
                                AiolosAnalysisManager.getInstance().recordEvent(
                                    eventIdFetchPlayUrlSuccess
                                )
                                val data = response.data
                                // Only the first URL in `urlList` is used. A missing `data`, a
                                // missing list or an empty list all leave an empty path, and a
                                // missing language becomes empty too.
                                sound.sourcePath = data?.urlList?.firstOrNull() ?: ""
                                sound.language = data?.lang ?: ""
                            } else {
                                BBLogUtil.d(TAG, "setGainPlayableSource 获取播放地址 失败")
                                listener?.onPlayFailed()
                            }
                        } catch (e: Exception) {
                            BBLogUtil.d(TAG, "setGainPlayableSource Exception 获取播放地址 失败")
                            listener?.onPlayFailed()
                        }
                    }
                    // 音频缓存文件
                    var cacheUrl = CacheManager.getProxyUrl(sound)
                    // The library's proxy URL is tried first. The helper's own cached path is
                    // consulted only when the device is offline and the proxy URL is empty.
                    if (!NetUtil.isNetActive() && TextUtils.isEmpty(cacheUrl)) {
                        cacheUrl = helper.getCachedPath(sound)
                    }
                    BBLogUtil.d(TAG, "setGainPlayableSource 缓存地址：$cacheUrl")
                    // The result combines the id, the local or proxy URL from above, the fetched
                    // remote URL or an empty string, and the language, passed in that order.
                    return PlayableSoundSource(
                        sound.id,
                        cacheUrl,
                        sound.sourcePath ?: "",
                        sound.language,
                        128
                    )

                }
            })
            //注册获取播放列表回调
            PlayerManager.setGainPlaylist(object : IGainPlaylist {
                override suspend fun get(playlistUniqueKey: PlaylistUniqueKey): List<PlayableSound> {
                    return listOf()
                }
            })
        }
    }

    /**
     * 播放回调注册类
     */
    private object PlaybackCallbackRegistrar {
        fun registerPlaybackCallbacks() {
            //是否正在加载中
            PlayerManager.addPlayerLoadingCallback(
                TAG,
                object : OnLoadingCallback {
                    override fun onLoading(isLoading: Boolean, playWhenReady: Boolean) {
                        BBLogUtil.d(TAG, "isLoading: $isLoading，    isPlaying：$playWhenReady")
                        // Only the end of loading is forwarded. The start of loading is signalled
                        // from `onSoundChanged` instead.
                        if (!isLoading) {
                            listener?.onLoadingChanged(false)
                        }
                    }
                })
            // 播放中回调
            PlayerManager.addPlayerPlayingCallback(
                TAG,
                object : OnPlayingCallback {
                    override fun onPlaying() {
                        BBLogUtil.d(TAG, "onPlaying")
                        listener?.onPlaying()
                    }
                })
            // 播放暂停回调
            PlayerManager.addPlayerPausedCallback(
                TAG,
                object : OnPausedCallback {
                    override fun onPaused() {
                        BBLogUtil.d(TAG, "onPaused")
                    }
                })
            // 播放进度回调
            PlayerManager.addPlayerStreamProgressCallback(
                TAG,
                object : OnStreamProgressCallback {
                    override fun onProgress(position: Long, duration: Long) {
                        BBLogUtil.d(TAG, "position: $position / duration: $duration")
                        // Player milliseconds become whole seconds, truncated, for example 65_432
                        // ms gives 65, and the stored position is in those seconds.
                        val time = (position / 1000L).toInt()
                        // The stored position is the same truncated seconds value that is passed
                        // to the listener next. The duration is truncated to seconds the same way.
                        PlayIndexState.setRequestedPosition(time)
                        listener?.onProgressChanged(time, (duration / 1000L).toInt())
                    }
                })
            // 播放完成回调
            PlayerManager.addPlayerCompletedCallback(
                TAG,
                object : OnCompletedCallback {
                    override fun onCompleted(sound: PlayableSound) {
                        BBLogUtil.d(TAG, "onCompleted: $sound")
                        // 播放完成，埋点
                        AiolosAnalysisManager.getInstance().recordEvent(
                            "C09C9A2B7_B8B6_0F55_C81F_8E796F007FD4"
                        )
                        // The listener is told after the completion event is recorded in
                        // analytics.
                        listener?.onPlayCompleted()
                    }
                })
            // 播放错误回调
            PlayerManager.addPlayerErrorCallback(
                TAG,
                object : OnErrorCallback {
                    override fun onError(sound: PlayableSound?, errType: Int, errMsg: String) {
                        BBLogUtil.d(TAG, "onError: $errType, $errMsg")
                        // 埋点
                        AiolosAnalysisManager.getInstance()
                            .recordEvent(eventIdPlayError, "errType: $errType, errMsg:$errMsg")
                        // Player errors and play-URL failures both end in the same `onPlayFailed`
                        // call, so the listener cannot tell them apart.
                        listener?.onPlayFailed()
                    }
                })

        }
    }

    /**
     * 播放指定音频
     */
    fun play(albumAudioInfo: AlbumAudioBean?) {
        // A null bean yields no sound, and the call then does nothing. Otherwise a fresh
        // `PlayableSound` with an empty source path is handed over, and its URL is resolved later
        // by the source callback.
        albumAudioInfo.toPlayableSound()?.let {
            PlayerManager.playSound(it)
        }
    }

    /**
     * 暂停播放
     */
    fun pause() {
        PlayerManager.pause()
    }

    /**
     * 继续播放
     */
    fun start() {
        PlayerManager.start()
    }

    /**
     * 上一首
     */
    fun skipToPrevious() {
        PlayerManager.skipToPrev()
    }

    /**
     * 播放下一首
     */
    fun skipToNext() {
        PlayerManager.skipToNext()
    }

    /**
     * 进度偏移到指定位置
     */
    fun seekTo(pos: Int) {
        // Takes seconds, matching the values sent through `onProgressChanged`. For example, 65
        // becomes 65000 ms.
        PlayerManager.seekTo(pos * 1000L)
    }

    /**
     * 是否设置过播放过指定音频
     */
    fun hasRecord(albumAudioInfo: AlbumAudioBean?): Boolean {
        // The answer comes entirely from the cache helper's check for this audio. It does not read
        // the last-played id kept in `PlayIndexState`.
        return helper.isCached(albumAudioInfo)
    }

    /**
     * 保存上一次播放音频id
     */
    fun saveRecord(albumAudioInfo: AlbumAudioBean?) {
        // The saved id is what `setupPlayer` reads on the next `init` to choose the starting
        // index.
        PlayIndexState.saveLastPlayAudioId(albumAudioInfo)
        helper.recordPlayTime(albumAudioInfo)
    }

    /**
     * 清除播放记录
     */
    fun clearRecord() {
        // Only the helper's expired cache entries are cleaned. The last-played id in
        // `PlayIndexState` is kept.
        helper.cleanExpiredCache()
    }

    /**
     * 释放播放器
     */
    fun release() {
        // Callbacks are removed by `TAG`, the key used for every registration in this object.
        PlayerManager.removePlaylistCompletedCallback(TAG)
        PlayerManager.removePlayerAllCallback(TAG)
        // Events still arriving from the library after this find no listener and are dropped by
        // the `?.` calls.
        listener = null
        CacheManager.release()
    }

    /**
     * 获取播放列表
     */
    fun getPlaylist(): List<PlayableSound> {
        return PlayerManager.getPlaylist()
    }

    /**
     * 获取当前播放信息
     */
    fun getCurrentAlbumAudio(): AlbumAudioBean? {
        return PlayerManager.getCurrentPlayableSound().toAlbumAudioBean()
    }

    /**
     * 正在播放
     */
    fun isPlaying(): Boolean {
        // Any exception from `PlayerManager.isPlaying`, for example before the player is ready, is
        // reported as not playing.
        return try {
            PlayerManager.isPlaying()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 关闭通知栏
     */
    fun disableNotification() {
        PlayerNotificationManager.Configs.showNotification = false
    }

    /**
     * 播放audioID所在下标，不存在返回为-1
     */
    fun indexOfAudio(audioID: Int?, albumAudioList: List<AlbumAudioBean>?): Int {
        // Null and -1 both mean that no id was recorded, and they return the same -1 as an id not
        // found in the list.
        if (audioID == null || audioID == -1) {
            return -1
        }
        if (CollectionUtil.isEmpty(albumAudioList)) {
            return -1
        }
        if (albumAudioList != null) {
            for (index in 0 until albumAudioList.size) {
                val albumAudio = albumAudioList[index]
                // Ids are compared as strings, and the first matching position wins when the list
                // holds duplicates.
                if (TextUtils.equals(audioID.toString(), albumAudio.audioID.toString())) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * PlayableSound转AlbumAudioBean
     */
    fun PlayableSound?.toAlbumAudioBean(): AlbumAudioBean? {
        if (this == null) return null
        return AlbumAudioBean().apply {
            // A null or non-numeric sound id becomes 0 rather than null.
            audioID = this@toAlbumAudioBean.id.orEmpty().toIntOrNull() ?: 0
            audioName = name
            lang = language
            coverUrl = coverImgPath
            // The player's milliseconds are truncated to whole seconds. For example, 180500
            // becomes 180.
            duration = (this@toAlbumAudioBean.duration / 1000).toInt()
        }
    }

    /**
     * AlbumAudioBean转PlayableSound
     */
    fun AlbumAudioBean?.toPlayableSound(): PlayableSound? {
        if (this == null) return null
        return PlayableSound().apply {
            // The integer id is turned into the string id the player uses. `toAlbumAudioBean`
            // parses it back.
            id = this@toPlayableSound.audioID.toString()
            name = this@toPlayableSound.audioName.orEmpty()
            coverImgPath = this@toPlayableSound.coverUrl.orEmpty()
            description = ""
            skipLength = 0L
            // Bean seconds become player milliseconds, with a null duration giving 0. For example,
            // 180 gives 180000.
            duration = (this@toPlayableSound.duration ?: 0) * 1000L
            sourcePath = ""
            language = this@toPlayableSound.lang.orEmpty()
        }
    }

    /**
     * list<AlbumAudioBean>转List<PlayableSound>
     */
    fun List<AlbumAudioBean>?.toPlayableSounds(): List<PlayableSound> {
        // A null or empty input gives an empty list. Otherwise, the input order is kept, so list
        // indexes match positions in the bean list.
        if (CollectionUtil.isEmpty(this)) {
            return emptyList()
        }
        val list = ArrayList<PlayableSound>()
        this?.forEach {
            it.toPlayableSound()?.let { sound ->
                list.add(sound)
            }
        }
        return list
    }
}
