/*
 * Keeps a cache directory of album audio files and a list of when each one was last played, and
 * deletes files that have gone 15 or more days without being played. setCacheRoot stores the root
 * in memory, which the path lookups use, and also saves it to preferences, which the expiry sweep
 * reads. Play times live in preferences as one JSON list. recordPlayTime and cleanExpiredCache
 * each run their work through BBThreadManager; that work parses the list, edits it and writes the
 * whole list back. Every file name is id, name and language joined by underscores plus .mp3, so
 * lookups and the sweep match only while they all build names through buildMp3Name.
 */
package com.jalnoren.plugin.audioplay.logic

import android.text.TextUtils
import com.jalnoren.managers.BBThreadManager
import com.jalnoren.plugin.audioplay.bean.AlbumAudioBean
import com.jalnoren.plugin.audioplay.bean.AudioPlayTimeCacheBean
import com.jalnoren.plugin.audioplay.util.AudioPlaySpUtil.AUDIO_CACHE_FILE_ROOT_KEY
import com.jalnoren.plugin.audioplay.util.AudioPlaySpUtil.AUDIO_CACHE_JSON_KEY
import com.jalnoren.plugin.audioplay.util.AudioPlaySpUtil.INSTANCE as AudioPlaySpUtil
import com.jalnoren.utils.BBFileUtil
import com.jalnoren.utils.BBLogUtil
import com.jalnoren.utils.CollectionUtil
import com.jalnoren.utils.DateUtil
import com.jalnoren.widget.pickers.util.BBDateUtils
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import java.io.File

class AudioFileCacheLogic {
    companion object {
        private const val TAG = "AudioFileCacheLogic_TAG"
    }

    /**
     * Only setCacheRoot fills this. While it is empty, both path lookups return an empty string
     * and isCached is false.
     */
    private var mCacheRoot: String = ""
    /**
     * Parses the stored JSON on every read, so each caller gets its own list and its edits reach
     * storage only when it writes the list back; null when nothing is stored.
     */
    private val cacheList: MutableList<AudioPlayTimeCacheBean>?
        get() {
            val json = AudioPlaySpUtil.getString(AUDIO_CACHE_JSON_KEY, "")
            if (TextUtils.isEmpty(json)) {
                return null
            }
            val type = object : TypeToken<MutableList<AudioPlayTimeCacheBean>>() {}.type
            return Gson().fromJson(json, type)
        }

    /**
     * A null or empty path is ignored, and the previous root stays.
     */
    fun setCacheRoot(path: String?) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        mCacheRoot = path ?: ""
        AudioPlaySpUtil.putString(AUDIO_CACHE_FILE_ROOT_KEY, path)
    }

    /**
     * False for a null bean or an unset root; otherwise it reports whether the file named by the
     * shared naming rule exists on disk.
     */
    fun isCached(bean: AlbumAudioBean?): Boolean {
        val path = getCachedFilePath(bean)
        if (TextUtils.isEmpty(path)) return false
        return File(path).exists()
    }

    fun recordPlayTime(bean: AlbumAudioBean?) {
        if (bean == null) return
        BBThreadManager.getInstance().run {
            savePlayTime(bean)
        }
    }

    private fun getFileName(bean: AlbumAudioBean): String {
        return buildMp3Name(bean.audioID.toString(), bean.audioName, bean.lang)
    }

    private fun getFileName(sound: PlayableSound): String {
        return buildMp3Name(sound.id, sound.name, sound.language)
    }

    private fun buildMp3Name(id: String?, name: String?, language: String?): String {
        return buildBaseName(id, name, language) + ".mp3"
    }

    /**
     * For id 42, name Rain and language en this gives 42_Rain_en, which buildMp3Name turns into
     * 42_Rain_en.mp3; a null part is appended as the text null.
     */
    private fun buildBaseName(id: String?, name: String?, language: String?): String {
        return buildString {
            append(id)
            append("_")
            append(name)
            append("_")
            append(language)
        }
    }

    fun getCachedPath(sound: PlayableSound?): String {
        if (sound == null) return ""
        if (TextUtils.isEmpty(mCacheRoot)) return ""
        return File(mCacheRoot, getFileName(sound)).absolutePath
    }

    /**
     * Matches entries by audioID compared as text. A match gets its play time set to now; with no
     * match, a new entry built from the bean is appended. The full list is then saved again.
     */
    private fun savePlayTime(bean: AlbumAudioBean?) {
        val cacheList = this.cacheList ?: ArrayList()

        var isExist = false
        for (timeBean in cacheList) {
            if (TextUtils.equals(timeBean.audioID, bean?.audioID.toString())) {
                isExist = true
                timeBean.playTime = System.currentTimeMillis()
                break
            }
        }

        if (!isExist) {
            cacheList.add(AudioPlayTimeCacheBean(bean))
        }

        AudioPlaySpUtil.putString(AUDIO_CACHE_JSON_KEY, Gson().toJson(cacheList))
    }

    fun cleanExpiredCache() {
        BBThreadManager.getInstance().run {
            removeExpiredEntries()
        }
    }

    /**
     * Takes the root from preferences rather than mCacheRoot, so it can sweep even when
     * setCacheRoot has not been called on this instance.
     */
    private fun removeExpiredEntries() {
        val rootPath = AudioPlaySpUtil.getString(AUDIO_CACHE_FILE_ROOT_KEY, "")
        if (TextUtils.isEmpty(rootPath)) return

        val cacheList = this.cacheList

        // With no recorded play times at all, the whole cache directory is removed instead of
        // single files.
        if (CollectionUtil.isEmpty(cacheList)) {
            BBFileUtil.removeDirectory(rootPath)
            return
        }

        val nowTimeStamp = System.currentTimeMillis()
        if (BBLogUtil.isShowLog()) {
            BBLogUtil.d(TAG, "当前日期: " + DateUtil.getDateByTimeStamp(nowTimeStamp))
        }

        val iterator = cacheList?.iterator()
        if (iterator != null) {
            while (iterator.hasNext()) {
                val timeBean = iterator.next()
                // Expired entries lose their file and are taken off the list; entries that are
                // still recent stay untouched.
                if (!isWithinDays(timeBean.playTime, nowTimeStamp)) {
                    val audioName = buildMp3Name(timeBean.audioID, timeBean.audioName, timeBean.lang)
                    val result = BBFileUtil.removeFile(rootPath + "/" + audioName)
                    // When the finished file cannot be removed, the partial download is tried
                    // instead, for example 42_Rain_en.mp3.download; the entry is dropped either
                    // way.
                    if (!result) {
                        val tempName = getDownloadTempName(timeBean.audioID, timeBean.audioName, timeBean.lang)
                        BBFileUtil.removeFile("$rootPath/$tempName")
                    }
                    iterator.remove()
                }
            }
        }

        // Saves only the entries that survived the sweep.
        AudioPlaySpUtil.putString(AUDIO_CACHE_JSON_KEY, Gson().toJson(cacheList))
    }

    /**
     * Entries expire at 15 days: a difference of 14 days keeps the entry and 15 removes it, as
     * counted by BBDateUtils.calculateDifferentDay.
     */
    private fun isWithinDays(targetTime: Long, currentTime: Long): Boolean {
        val daysDiff = BBDateUtils.calculateDifferentDay(targetTime, currentTime)
        return daysDiff < 15
    }

    private fun getCachedFilePath(bean: AlbumAudioBean?): String {
        if (bean == null) return ""
        if (TextUtils.isEmpty(mCacheRoot)) return ""
        return File(mCacheRoot, getFileName(bean)).absolutePath
    }

    private fun getDownloadTempName(id: String?, name: String?, language: String?): String {
        return buildMp3Name(id, name, language) + ".download"
    }
}
