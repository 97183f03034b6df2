/*
 * Holds the active playlist under a PlaylistUniqueKey, along with the current sound and its index.
 * It works out the previous and next sounds with wrap-around and reports every change through
 * StatusCallbackManager. setPlaylist replaces the contents and then launches a coroutine on Main,
 * which asks iGainPlaylist for more items on Default. Those items are appended only while the key
 * still matches. iGainPlaylist must be set before setPlaylist, or that fetch returns nothing.
 * Choosing random mode shuffles the list in place.
 */
package com.ralbetec.android.audioplayer.manager

import com.ralbetec.android.audioplayer.interfaces.IGainPlaylist
import com.ralbetec.android.audioplayer.interfaces.IPlaylist
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Des： 播放列表管理类
 */
class PlaylistManager : IPlaylist {

    /**
     * appendPlaylist and isPlayingPlaylist compare against this key to decide whether a list
     * belongs to the one currently loaded.
     */
    private var playlistUniqueKey: PlaylistUniqueKey = PlaylistUniqueKey()
    /**
     * getPlaylist hands out this live list itself, so changes made by callers show up here.
     */
    private val playableList = CopyOnWriteArrayList<PlayableSound>()

    private var curPlayableSound: PlayableSound? = null

    /**当前播放的音频的Index*/
    private var curPlayableSoundIndex = -1

    /**
     * Leaving random mode does not restore the earlier order. Setting random mode again reshuffles
     * the list, even when it is already random.
     */
    @IPlaylist.PlayMode
    override var playMode: Int = IPlaylist.PLAY_MODE_LIST_LOOP
        set(value) {
            // 切换到随机模式时打乱播放列表
            if (IPlaylist.PLAY_MODE_RANDOM == value) {
                // Shuffling reorders the list in place and runs each time random mode is set, so the
                // cached index is looked up again by id afterwards.
                Collections.shuffle(playableList)
                StatusCallbackManager.dispatchPlayerPlaylistChangedCallback(playlistUniqueKey, playableList)
                curPlayableSound?.let { curPlayableSoundIndex = indexOf(it) }
            }
            field = value
        }

    /**
     * 补充播放列表的回调
     */
    internal var iGainPlaylist: IGainPlaylist? = null

    private var gainPlaylistJob: Job? = null
    /**
     * The scope runs on Main with its own Job, so appendPlaylist from a fetch runs on the main
     * thread. Only the latest job is tracked for cancellation.
     */
    private val gainPlaylistScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main + Job()) }

    override fun setGainPlaylist(gainPlaylist: IGainPlaylist) {
        this.iGainPlaylist = gainPlaylist
    }

    /**
     * The pending fetch is cancelled before the key changes, then the contents are replaced. A new
     * fetch starts before the change is dispatched, but its result arrives later through
     * appendPlaylist.
     */
    override fun setPlaylist(uniqueKey: PlaylistUniqueKey, list: List<PlayableSound>) {
        cancelGainPlaylistJob()
        playlistUniqueKey = uniqueKey
        playableList.clear()
        playableList.addAll(list)
        getMorePlaylist(uniqueKey)
        StatusCallbackManager.dispatchPlayerPlaylistChangedCallback(playlistUniqueKey, playableList)
    }

    override fun appendPlaylist(uniqueKey: PlaylistUniqueKey, list: List<PlayableSound>) {
        // Drops items meant for another list. An example is a fetch that finishes after
        // setPlaylist has already switched to a different key.
        if (playlistUniqueKey != uniqueKey) return
        playableList.addAll(list)
        StatusCallbackManager.dispatchPlayerPlaylistChangedCallback(playlistUniqueKey, playableList)
    }

    override fun getPlaylist(): CopyOnWriteArrayList<PlayableSound> {
        return playableList
    }

    override fun isPlayingPlaylist(uniqueKey: PlaylistUniqueKey): Boolean {
        return playlistUniqueKey?.let { it == uniqueKey } ?: false
    }

    override fun getPlaylistUniqueKey(): PlaylistUniqueKey {
        return playlistUniqueKey
    }

    /**
     * Matches on id only and returns the first match. Returns -1 when the sound is absent, which
     * updatePlayingSound treats as clearing the current sound.
     */
    override fun indexOf(sound: PlayableSound): Int {
        playableList.forEachIndexed { index, playableSound ->
            if (playableSound.id == sound.id) return index
        }
        return -1
    }

    override fun getPlayableSoundBy(sound: PlayableSound): PlayableSound? {
        val index = indexOf(sound)
        return if (index >= 0 && index < playableList.size) playableList[index] else null
    }

    override fun getPlayableSoundBy(index: Int): PlayableSound? {
        return if (index >= 0 && index < playableList.size) playableList[index] else null
    }

    /**
     * Wraps backwards. With 5 items and current index 0, the index -1 becomes 4. When nothing is
     * playing (index -1), the result is the item at index 3.
     */
    override fun getPrevPlayableSound(): PlayableSound? {
        val index = curPlayableSoundIndex - 1
        if (playableList.size == 0) return null
        val prevTargetIndex = if (index < 0) playableList.size - 1 else index
        return if (prevTargetIndex >= 0 && prevTargetIndex < playableList.size) playableList[prevTargetIndex] else null
    }

    /**
     * Wraps forwards. With 5 items and current index 4, 5 % 5 gives 0. When nothing is playing
     * (index -1), the result is the first item.
     */
    override fun getNextPlayableSound(): PlayableSound? {
        val index = curPlayableSoundIndex + 1
        if (playableList.size == 0) return null
        val nextTargetIndex = index % playableList.size
        return if (nextTargetIndex >= 0 && nextTargetIndex < playableList.size) playableList[nextTargetIndex] else null
    }

    override fun updatePlayingSound(index: Int): PlayableSound? {
        if (index >= 0 && index < playableList.size) {
            val sound = playableList[index]
            updatePlayingData(index, sound)
            return sound
        }
        // An out-of-range index still dispatches callbacks, with a null sound and index -1.
        updatePlayingData(-1, null)
        return null
    }

    override fun updatePlayingSound(sound: PlayableSound): PlayableSound? {
        val index = indexOf(sound)
        return updatePlayingSound(index)
    }

    /**
     * When switching to a different sound, the previous sound's _whenErrorPlayedLength is reset.
     * The new sound's saved length is reported as its progress, or 0 when it is null. Loading is
     * always signalled.
     */
    private fun updatePlayingData(index: Int, sound: PlayableSound?) {
        if (null != curPlayableSound && curPlayableSound != sound) {
            curPlayableSound?.apply {
                _whenErrorPlayedLength = 0
            }
        }
        curPlayableSound = sound
        curPlayableSoundIndex = index
        //通知音频变化
        StatusCallbackManager.dispatchPlayerSoundChangedCallback(sound)
        //通知播放进度
        StatusCallbackManager.dispatchPlayerStreamProgressCallback(sound?._whenErrorPlayedLength
                ?: 0, sound?.duration ?: 0)
        //通知加载中
        StatusCallbackManager.dispatchPlayerLoadingCallback(true, false)
    }

    override fun getCurrentPlayingIndex(): Int {
        return curPlayableSoundIndex
    }

    override fun getCurrentPlayingSound(): PlayableSound? {
        return curPlayableSound
    }

    override fun release() {
        cancelGainPlaylistJob()
        playableList.clear()
        curPlayableSound = null
        curPlayableSoundIndex = -1
    }

    /**
     * 获取更多的播放列表
     */
    private fun getMorePlaylist(uniqueKey: PlaylistUniqueKey) {
        cancelGainPlaylistJob()
        // The fetch runs on Default. A null or empty result leaves the list unchanged.
        gainPlaylistJob = gainPlaylistScope.launch {
            val list = withContext(Dispatchers.Default) {
                iGainPlaylist?.get(uniqueKey)
            }

            if (list?.isNotEmpty() == true) {
                appendPlaylist(uniqueKey, list)
            }
        }
    }

    private fun cancelGainPlaylistJob() {
        gainPlaylistJob?.let {
            // Only a job that is still running is cancelled. A finished job is left as it is.
            if (it.isActive && !it.isCancelled) {
                it.cancel()
            }
        }
    }

}
