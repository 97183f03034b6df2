/*
 * Declares the playlist holder: it stores sounds under a PlaylistUniqueKey, keeps the current
 * playing position, moves it by index or by sound, and returns next and previous items relative to
 * that position; playMode stores one of five PLAY_MODE constants.
 */
package com.ralbetec.android.audioplayer.interfaces

import androidx.annotation.IntDef
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 播放列表的一些操作，记录当前正在播放的位置
 */
interface IPlaylist {
    /**
     * @param uniqueKey 播放列表唯一标识
     */
    fun setPlaylist(uniqueKey: PlaylistUniqueKey, list: List<PlayableSound>)

    /**
     * 追加播放列表
     */
    fun appendPlaylist(uniqueKey: PlaylistUniqueKey, list: List<PlayableSound>)

    fun indexOf(sound: PlayableSound): Int

    /**
     * 不传 index ，直接按当前正在播放的位置处理
     *
     * @return 下一个播放项
     */
    fun getNextPlayableSound(): PlayableSound?

    @Deprecated("暂时不用")
    fun getPlayableSoundBy(sound: PlayableSound): PlayableSound?

    @Deprecated("暂时不用")
    fun getPlayableSoundBy(index: Int): PlayableSound?

    /**
     * @return 上一个播放项
     */
    fun getPrevPlayableSound(): PlayableSound?

    /**
     * 当前播放列表中正在播放的项
     */
    fun getCurrentPlayingSound(): PlayableSound?

    fun getCurrentPlayingIndex(): Int

    /**
     * 手动跳转0~N的播放
     */
    fun updatePlayingSound(index: Int): PlayableSound?

    /**
     * 播放列表中的某一项文件手动点击
     */
    fun updatePlayingSound(sound: PlayableSound): PlayableSound?

    @PlayMode
    var playMode: Int
    /**
     * Same CopyOnWriteArrayList type that IPlayerService.getPlaylist returns, so iteration reads a
     * snapshot.
     */
    fun getPlaylist(): CopyOnWriteArrayList<PlayableSound>
    fun isPlayingPlaylist(uniqueKey: PlaylistUniqueKey): Boolean
    fun getPlaylistUniqueKey(): PlaylistUniqueKey
    fun release()

    /**
     * 播放列表翻页拉取
     */
    fun setGainPlaylist(gainPlaylist: IGainPlaylist)

    /**
     * Lint limits playMode values to these five; listing LIST_LOOP before LIST differs from their
     * numeric order, which IntDef ignores.
     */
    @IntDef(
        PLAY_MODE_SINGLE,
        PLAY_MODE_SINGLE_LOOP,
        PLAY_MODE_LIST_LOOP,
        PLAY_MODE_LIST,
        PLAY_MODE_RANDOM,
    )
    /**
     * SOURCE retention drops the annotation at compile time, so nothing checks the Int at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PlayMode

    /**
     * Modes run 1 to 5 with no 0, so an uninitialised Int of 0 matches no mode.
     */
    companion object {
        const val PLAY_MODE_SINGLE = 1
        const val PLAY_MODE_SINGLE_LOOP = 2
        const val PLAY_MODE_LIST = 3
        const val PLAY_MODE_LIST_LOOP = 4
        const val PLAY_MODE_RANDOM = 5
    }
}
