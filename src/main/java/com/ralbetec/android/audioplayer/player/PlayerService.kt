/*
 * Runs audio playback as an Android Service and sends every control call to the IPlayback
 * registered under the current sound's playerTag. A PlaylistManager keeps the list, position and
 * play mode. prepareAndPlay stops the running player and records the sound through
 * updatePlayingSound. It then resolves a playable source on a background coroutine through
 * IGainPlayableSource and asks for audio focus before handing the sound to the player. A static
 * reference, set by the first of onCreate, onBind or onStartCommand, exposes the instance to other
 * code. release tears down managers, players, status callbacks and the notification, and status
 * events reach listeners and the notification through StatusCallbackManager.
 */
package com.ralbetec.android.audioplayer.player

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.google.gson.Gson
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
import com.ralbetec.android.audioplayer.interfaces.IPlayerService
import com.ralbetec.android.audioplayer.interfaces.IPlaylist
import com.ralbetec.android.audioplayer.manager.AudioBecomingNoisyManager
import com.ralbetec.android.audioplayer.manager.AudioFocusManager
import com.ralbetec.android.audioplayer.manager.LoggerManager
import com.ralbetec.android.audioplayer.manager.PlaylistManager
import com.ralbetec.android.audioplayer.manager.StatusCallbackManager
import com.ralbetec.android.audioplayer.manager.WifiLockManager
import com.ralbetec.android.audioplayer.notification.PlayerNotificationManager
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import com.ralbetec.android.audioplayer.pojo.RemoteViewBean
import com.ralbetec.android.audioplayer.services.MediaBrowserServiceManager

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * <pre>
 *     desc   : 播放器服务类
 * </pre>
 */
class PlayerService : Service(), IPlayerService {
    /**
     * mService holds the live instance. initPlayerService sets it only while it is null, and
     * releaseExecPlayer clears it, so playerService returns null before creation and after
     * release.
     */
    companion object {
        private const val TAG = "PlayerService"

        private var mService: Service? = null

        @JvmStatic
        val playerService: IPlayerService?
            get() = mService as IPlayerService?

        @JvmStatic
        fun getServiceIntent(context: Context) = Intent(context, PlayerService::class.java)
    }

    private val mContext by lazy { applicationContext }

    private val binder = PlayerBinder()
    /**
     * Lazy, so the notification manager is first built by the start call in onCreate, which runs
     * before any playback setup.
     */
    private val playerNotificationManager by lazy {
        PlayerNotificationManager(this)
    }
    /**
     * Checked in insertion order by canPlayFromInterceptor, where the first interceptor that
     * refuses blocks playback.
     */
    private val canPlayInterceptorList = ArrayList<ICanPlayInterceptor>()
    /**
     * The sound returned by iPlaylist.updatePlayingSound. Its playerTag picks the executor in
     * getExecPlayer, and while it is null every executor-backed getter falls back to its default.
     */
    private var currentPlayingSound: PlayableSound? = null
    /**
     * Maps a playerTag to its player. Registering a second player under the same tag replaces the
     * first entry, and LinkedHashMap keeps registration order for releaseExecPlayers.
     */
    private val iExecPlayerMap = LinkedHashMap<String, IPlayback>()


    /**
     * Null until initPlayerService runs, so each playlist method below has a fallback for that
     * case.
     */
    private var iPlaylist: IPlaylist? = null

    private var mAudioFocusManager: AudioFocusManager? = null
    private var mWifiLockManager: WifiLockManager? = null
    private var becomingNoisyManager: AudioBecomingNoisyManager? = null

    @IPlaylist.PlayMode
    override fun getPlayMode() = iPlaylist?.playMode ?: IPlaylist.PLAY_MODE_LIST_LOOP
    override fun setPlayMode(@IPlaylist.PlayMode mode: Int) {
        iPlaylist?.playMode = mode
    }

    /**
     * Speed and volume apply only to the current sound's executor. With no current sound, or no
     * player for its tag, the setter does nothing and the getter returns the IPlayback default.
     */
    override fun getPlaybackSpeed() = getExecPlayer()?.playbackSpeed ?: IPlayback.DEFAULT_PLAYBACK_SPEED
    override fun setPlaybackSpeed(speed: Float) {
        getExecPlayer()?.playbackSpeed = speed
    }

    override fun getVolumeMultiplier() = getExecPlayer()?.volumeMultiplier ?: IPlayback.DEFAULT_PLAYBACK_VOLUME
    override fun setVolumeMultiplier(volumeMultiplier: Float) {
        getExecPlayer()?.volumeMultiplier = volumeMultiplier
    }

    override fun isPlaying() = getExecPlayer()?.isPlaying() ?: false
    /**
     * Copied onto the executor just before each prepare or prepareAndPlay, so a change takes
     * effect on the next sound, not the one already playing.
     */
    override var isSkipTitle = false

    //获得可播放的来源
    private val gainPlayableSourceScope by lazy {
        // Runs on the main dispatcher with its own Job, so the callback in getPlayableSourceToPlay
        // executes on the main thread, and cancelling one launched job leaves the scope usable.
        CoroutineScope(Dispatchers.Main + Job())
    }
    private var gainPlayableSourceJob: Job? = null
    internal var gainPlayableSource: IGainPlayableSource? = null

    override fun onCreate() {
        super.onCreate()
        playerNotificationManager.start()
        initPlayerService()
        registerInnerStatusCallback()
    }

    private fun initPlayerService() {
        // Makes repeated calls from onCreate, onBind and onStartCommand harmless: the playlist and
        // managers are built once per live instance.
        if (mService != null) return
        mService = this
        iPlaylist = PlaylistManager()

        initManagers()
    }

    private fun initManagers() {
        initAudioFocusManager()
        initWifiLockManager()
        initBecomingNoisyManager()

        //开启MediaBrowserService
        MediaBrowserServiceManager.start(this)
    }

    /**
     * 注册内部状态回调
     */
    private fun registerInnerStatusCallback() {
        StatusCallbackManager.addPlayerSoundChangedCallback(
            TAG,
            object : OnSoundChangedCallback {
                override fun onSoundChanged(sound: PlayableSound?) {
                    sound?.let {
                        // Whether a previous and a next sound exist decides which notification
                        // skip buttons are enabled, recomputed on every sound change.
                        val isHasPrev = iPlaylist?.getPrevPlayableSound() != null
                        val isHasNext = iPlaylist?.getNextPlayableSound() != null
                        // Called again on each sound change because release stops the notification
                        // and a later sound must bring it back.
                        playerNotificationManager.start()
                        playerNotificationManager.updateRemoteViewBean(
                            RemoteViewBean(
                                it.name,
                                it.description,
                                false,
                                isHasPrev,
                                isHasNext,
                                it.coverImgPath
                            )
                        )
                    }
                }
            })
        StatusCallbackManager.addPlayerPlayingCallback(
            TAG,
            object : OnPlayingCallback {
                override fun onPlaying() {
                    playerNotificationManager.updateStateAsPlaying()
                }
            })
        StatusCallbackManager.addPlayerPausedCallback(
            TAG,
            object : OnPausedCallback {
                override fun onPaused() {
                    playerNotificationManager.updateStateAsPaused()
                }
            })
    }

    private fun unregisterInnerStatusCallback() {
        StatusCallbackManager.removePlayerSoundChangedCallback(TAG)
        StatusCallbackManager.removePlayerPlayingCallback(TAG)
        StatusCallbackManager.removePlayerPausedCallback(TAG)
    }

    override fun onBind(intent: Intent): IBinder {
        initPlayerService()
        return binder
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        initPlayerService()
        // START_STICKY lets the system recreate the service after killing it, which can deliver a
        // null intent; the intent is not read here.
        return START_STICKY
    }

    /**
     * Swiping the app away stops the current player and gives up focus before stopSelf, so
     * playback does not continue without a task.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        LoggerManager.d( "<!-- onTaskRemoved -->" )
        stop()
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    private fun initAudioFocusManager() {
        mAudioFocusManager = AudioFocusManager(mContext, this)
    }

    private fun initWifiLockManager() {
        mWifiLockManager = WifiLockManager(mContext)
            .apply { isEnabled = true }
    }

    private fun initBecomingNoisyManager() {
        becomingNoisyManager =
            AudioBecomingNoisyManager(
                mContext,
                this
            )
    }

    /**
     * The pending source job is cancelled first, so a source that resolves late cannot start a
     * player that is being released. releaseExecPlayer also clears mService, which makes
     * playerService return null.
     */
    override fun release() {
        cancelGetPlayableSourceJob()
        releaseManager()
        releaseExecPlayer()
        unregisterInnerStatusCallback()
        MediaBrowserServiceManager.stop(this)
        playerNotificationManager.stop()
    }

    /**
     * 释放播放器
     */
    private fun releaseExecPlayer() {
        releaseExecPlayers()
        stopSelf()
        mService = null
    }

    /**
     * 释放管理器
     */
    private fun releaseManager() {
        // Gives up focus and turns off the wifi lock and noisy-audio listener before dropping each
        // reference, so nothing stays held once the fields are null.
        mAudioFocusManager?.giveUpAudioFocus()
        mAudioFocusManager = null

        mWifiLockManager?.isEnabled = false
        mWifiLockManager?.setStayAwake(false)
        mWifiLockManager = null

        becomingNoisyManager?.setEnabled(false)
        becomingNoisyManager = null
    }

    /**
     * 获取执行播放的播放器
     */
    private fun getExecPlayer(): IPlayback? {
        // Example: if the current sound has playerTag "x" and no player was registered under "x",
        // this returns null and every control call becomes a no-op.
        return currentPlayingSound?.playerTag?.let { iExecPlayerMap[it] }
    }

    private fun releaseExecPlayers() {
        iExecPlayerMap.forEach {
            // The inner callback is detached before stop, so stopping during release does not
            // report status back through DefaultInnerPlayerCallback.
            it.value.setInnerPlayerCallback(null)
            it.value.stop()
        }
        iExecPlayerMap.clear()
    }

    override fun setGainPlaylist(gainPlaylist: IGainPlaylist) {
        iPlaylist?.setGainPlaylist(gainPlaylist)
    }

    override fun setGainPlayableSource(source: IGainPlayableSource) {
        gainPlayableSource = source
    }

    override fun setRealPlayer(tag: String, iPlayback: IPlayback) {
        iExecPlayerMap[tag] = iPlayback
        // Each registered player reports its state through a DefaultInnerPlayerCallback bound to
        // this service.
        iPlayback.setInnerPlayerCallback(
            DefaultInnerPlayerCallback(this)
        )
    }

    override fun setRealPlayer(iPlayback: IPlayback) {
        // Only sounds whose playerTag is PLAYER_DEFAULT_TAG reach this player through
        // getExecPlayer.
        setRealPlayer(PlayableSound.PLAYER_DEFAULT_TAG, iPlayback)
    }

    override fun setPlaylist(
        uniqueKey: PlaylistUniqueKey,
        playlist: List<PlayableSound>
    ) {
        iPlaylist?.setPlaylist(uniqueKey, playlist)
    }

    override fun getPlaylistUniqueKey() = iPlaylist?.getPlaylistUniqueKey()
        ?: PlaylistUniqueKey()

    override fun getPlaylist() = iPlaylist?.getPlaylist()
        ?: CopyOnWriteArrayList<PlayableSound>()

    override fun isPlayingPlaylist(uniqueKey: PlaylistUniqueKey) =
        iPlaylist?.isPlayingPlaylist(uniqueKey) ?: false

    /**
     * The old executor is stopped before currentPlayingSound changes, because afterwards
     * getExecPlayer may resolve to a different player. If there is no playlist or
     * updatePlayingSound returns null, the method returns and the previous sound stays current.
     */
    override fun prepare(sound: PlayableSound) {
        getExecPlayer()?.stop()
        val updatePlayingSoundResultData =
            iPlaylist?.updatePlayingSound(sound) ?: return
        currentPlayingSound = updatePlayingSoundResultData

        //有播放地址时直接准备
        if (!sound.sourcePath.isNullOrBlank()) {
            getExecPlayer()?.isSkipTitle = isSkipTitle
            getExecPlayer()?.prepare(updatePlayingSoundResultData)
        }
    }

    override fun prepareAndPlay(sound: PlayableSound) {
        getExecPlayer()?.stop()
        val updatePlayingSoundResultData =
            iPlaylist?.updatePlayingSound(sound) ?: return
        currentPlayingSound = updatePlayingSoundResultData

        // Loading is announced before the asynchronous source lookup, since the player is only
        // handed the sound after the lookup finishes.
        StatusCallbackManager.dispatchPlayerLoadingCallback(true, false)
        getPlayableSourceToPlay(updatePlayingSoundResultData) {
            // Focus is requested only after the source is resolved. If it is refused, the sound
            // stays current but the player is never asked to play.
            if (tryToGetAudioFocus()) {
                getExecPlayer()?.isSkipTitle = isSkipTitle
                getExecPlayer()?.prepareAndPlay(updatePlayingSoundResultData)
            }
        }
    }

    override fun skipToPrev(): Boolean {
        // Returns false when there is no playlist or no previous sound. prepareAndPlay passes the
        // updated sound through updatePlayingSound a second time.
        val playableSound = iPlaylist?.getPrevPlayableSound() ?: return false
        val updatedSound = iPlaylist?.updatePlayingSound(playableSound) ?: return false
        prepareAndPlay(updatedSound)
        return true
    }

    override fun skipToNext(): Boolean {
        val playableSound = iPlaylist?.getNextPlayableSound() ?: return false
        val updatedSound = iPlaylist?.updatePlayingSound(playableSound) ?: return false
        prepareAndPlay(updatedSound)
        return true
    }

    /**
     * With no current sound nothing happens. A current sound without a sourcePath goes through the
     * full source lookup, and otherwise the existing executor resumes once focus is granted.
     */
    override fun start() {
        currentPlayingSound?.let {
            if (it.sourcePath.isNullOrEmpty()) {
                prepareAndPlay(it)
            } else {
                getExecPlayer()?.let { executor ->
                    if (tryToGetAudioFocus()) {
                        executor.start()
                    }
                }
            }
        }
    }

    /**
     * Pausing disables only the noisy-audio listener and keeps audio focus and the wifi
     * stay-awake, whereas stop releases all three.
     */
    override fun pause() {
        getExecPlayer()?.pause()
        becomingNoisyManager?.setEnabled(false)
    }

    override fun stop() {
        getExecPlayer()?.stop()
        giveUpAudioFocus()
    }

    override fun seekTo(position: Long) {
        getExecPlayer()?.seekTo(position)
    }

    override fun getCurrentPlayableSoundIndex(): Int {
        return iPlaylist?.getCurrentPlayingIndex() ?: -1
    }

    /**
     * Reads the playlist's own current sound rather than currentPlayingSound, so the two can
     * differ before the first prepare.
     */
    override fun getCurrentPlayableSound(): PlayableSound? {
        return iPlaylist?.getCurrentPlayingSound()
    }

    override fun getCurrentStreamPosition(): Long {
        return getExecPlayer()?.getCurrentStreamPosition() ?: 0L
    }

    //播放信息回调
    override fun addPlayerLoadingCallback(
        key: String,
        callback: OnLoadingCallback
    ) {
        // Each add/remove pair forwards to StatusCallbackManager under the caller's key, and
        // removal must use the same key that was used to add.
        StatusCallbackManager.addPlayerLoadingCallback(key, callback)
    }

    override fun removePlayerLoadingCallback(key: String) {
        StatusCallbackManager.removePlayerLoadingCallback(key)
    }

    override fun addPlayerPlayingCallback(
        key: String,
        callback: OnPlayingCallback
    ) {
        StatusCallbackManager.addPlayerPlayingCallback(key, callback)
    }

    override fun removePlayerPlayingCallback(key: String) {
        StatusCallbackManager.removePlayerPlayingCallback(key)
    }

    override fun addPlayerPausedCallback(
        key: String,
        callback: OnPausedCallback
    ) {
        StatusCallbackManager.addPlayerPausedCallback(key, callback)
    }

    override fun removePlayerPausedCallback(key: String) {
        StatusCallbackManager.removePlayerPausedCallback(key)
    }

    override fun addPlayerCompletedCallback(
        key: String,
        callback: OnCompletedCallback
    ) {
        StatusCallbackManager.addPlayerCompletedCallback(key, callback)
    }

    override fun removePlayerCompletedCallback(key: String) {
        StatusCallbackManager.removePlayerCompletedCallback(key)
    }

    override fun addPlayerStreamProgressCallback(
        key: String,
        callback: OnStreamProgressCallback
    ) {
        StatusCallbackManager.addPlayerStreamProgressCallback(key, callback)
    }

    override fun removePlayerStreamProgressCallback(key: String) {
        StatusCallbackManager.removePlayerStreamProgressCallback(key)
    }

    override fun addPlayerErrorCallback(key: String, callback: OnErrorCallback?) {
        StatusCallbackManager.addPlayerErrorCallback(key, callback)
    }

    override fun removePlayerErrorCallback(key: String) {
        StatusCallbackManager.removePlayerErrorCallback(key)
    }

    override fun addPlayerSoundChangedCallback(
        key: String,
        callback: OnSoundChangedCallback
    ) {
        StatusCallbackManager.addPlayerSoundChangedCallback(key, callback)
    }

    override fun removePlayerSoundChangedCallback(key: String) {
        StatusCallbackManager.removePlayerSoundChangedCallback(key)
    }

    override fun addPlayerPlaylistChangedCallback(
        key: String,
        callback: OnPlaylistChangedCallback
    ) {
        StatusCallbackManager.addPlayerPlaylistChangedCallback(key, callback)
    }

    override fun removePlayerPlaylistChangedCallback(key: String) {
        StatusCallbackManager.removePlayerPlaylistChangedCallback(key)
    }

    override fun addPlaylistCompletedCallback(
        key: String,
        callback: OnPlaylistCompletedCallback
    ) {
        StatusCallbackManager.addPlaylistCompletedCallback(key, callback)
    }

    override fun removePlaylistCompletedCallback(key: String) {
        StatusCallbackManager.removePlaylistCompletedCallback(key)
    }

    override fun addCanPlayInterceptor(interceptor: ICanPlayInterceptor) {
        canPlayInterceptorList.add(interceptor)
    }

    /**
     * All interceptors must allow the sound, so an empty list always allows playback.
     */
    private fun canPlayFromInterceptor(sound: PlayableSound): Boolean {
        canPlayInterceptorList.forEach {
            if (!it.canPlay(sound)) {
                LoggerManager.d( "<!-- canPlayFromInterceptor false -->")
                return false
            }
        }
        return true
    }

    /**
     * Returns true only when the focus manager exists and grants focus. On success it keeps wifi
     * awake and enables the noisy-audio listener for the duration of playback.
     */
    private fun tryToGetAudioFocus(): Boolean {
        return if (mAudioFocusManager == null) {
            false
        } else {
            if (mAudioFocusManager?.tryToGetAudioFocus() == true) {
                mWifiLockManager?.setStayAwake(true)
                becomingNoisyManager?.setEnabled(true)
                true
            } else {
                false
            }
        }
    }

    private fun giveUpAudioFocus() {
        mAudioFocusManager?.giveUpAudioFocus()
        mWifiLockManager?.setStayAwake(false)
        becomingNoisyManager?.setEnabled(false)
    }

    private fun getPlayableSourceToPlay(
        toPlaySound: PlayableSound,
        callback: ((sound: PlayableSound) -> Unit)
    ) {
        //取消异步协程
        cancelGetPlayableSourceJob()

        // A refused sound produces an error callback and the callback is never invoked, so no
        // focus request or playback follows.
        if (canPlayFromInterceptor(toPlaySound)) {
            gainPlayableSourceJob = gainPlayableSourceScope.launch {
                val source =
                    withContext(Dispatchers.Default) {
                        gainPlayableSource?.get(toPlaySound)
                    }
                // This mutates the same object stored as currentPlayingSound, so a later start
                // sees the new sourcePath. With no gainPlayableSource, the path becomes null and
                // Gson serialises the null source as "null".
                toPlaySound.apply {
                    sourcePath = source?.playableUrl
                    playableSource = Gson().toJson(source)
                }
                callback.invoke(toPlaySound)
            }
        } else {
            StatusCallbackManager.dispatchPlayerErrorCallback(
                toPlaySound,
                OnErrorCallback.TYPE_BY_PLAY_INTERCEPTOR,
                "被ICanPlayFromInterceptor拦截"
            )
        }
    }

    private fun cancelGetPlayableSourceJob() {
        // The job is cancelled only while it is active and not already cancelled.
        if (gainPlayableSourceJob?.isActive == true && gainPlayableSourceJob?.isCancelled == false) {
            gainPlayableSourceJob?.cancel()
        }
    }

    /**
     * getService casts mService directly, so it may only be called while the service is
     * initialised; after release the null cast throws.
     */
    class PlayerBinder : Binder() {
        fun getService(): PlayerService =
            mService as PlayerService
    }
}
