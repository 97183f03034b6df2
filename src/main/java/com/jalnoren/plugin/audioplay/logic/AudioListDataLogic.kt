/*
 * Loads the audio list of a welcome album. When the network is up it pages through the server, and
 * when it is not it falls back to the copy saved by the last successful fetch. Results and
 * failures go back through the two callbacks, and once a list has been delivered, isLoaded makes
 * every later call return at once. The network path records load-start and load-finish events,
 * gathers all pages on the IO dispatcher, saves a non-empty result as JSON for offline use, and
 * invokes the callbacks back on the main dispatcher.
 */
package com.jalnoren.plugin.audioplay.logic

import android.text.TextUtils
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.eventIdLoadFinished
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.eventIdLoadStart
import com.jalnoren.plugin.audioplay.api.ApiPaths
import com.jalnoren.plugin.audioplay.api.AudioPlayService
import com.jalnoren.plugin.audioplay.bean.AlbumAudioBean
import com.jalnoren.plugin.audioplay.util.AudioPlayListSpUtil.AUDIO_LIST_DATA_JSON_KEY
import com.jalnoren.plugin.audioplay.util.AudioPlayListSpUtil.INSTANCE as AudioPlayListSpUtil
import com.jalnoren.utils.BBLogUtil
import com.jalnoren.utils.CollectionUtil
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.downloadutils.ApiManager
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.ralbetec.jalnoren.analysis.proxy.AiolosAnalysisManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioListDataLogic {
    companion object {
        const val TAG = "AudioListDataLogic_TAG"
    }

    /**
     * Set only after a non-empty list has been handed to a callback; a failure leaves it false, so
     * a later call tries again.
     */
    private var isLoaded: Boolean = false
    /**
     * Stops a second network fetch from starting while one is running; the finally block clears it
     * whatever the outcome. The offline branch does not check it.
     */
    private var isLoading: Boolean = false

    fun loadAlbumAudioList(
        welcomeAudioAlbumId: Int,
        onListReady: ((List<AlbumAudioBean>) -> Unit)?,
        onLoadFailed: (() -> Unit)?
    ) {
        if(isLoaded) return
        if (NetUtil.isNetActive()) {
            if (isLoading) return
            isLoading = true
            fetchFromNetwork(welcomeAudioAlbumId, onListReady, onLoadFailed)
        } else {
            // Offline, the saved JSON is the only source: missing JSON or an empty parsed list
            // counts as a failure.
            val json = AudioPlayListSpUtil.getString(
                AUDIO_LIST_DATA_JSON_KEY, ""
            )
            if (TextUtils.isEmpty(json)) {
                onLoadFailed?.invoke()
                return
            }

            val list: List<AlbumAudioBean>? =
                Gson().fromJson<List<AlbumAudioBean>?>(
                    json,
                    object : TypeToken<MutableList<AlbumAudioBean>>() {}.type
                )

            if (CollectionUtil.isEmpty(list)) {
                onLoadFailed?.invoke()
            } else {
                isLoaded = true
                onListReady?.invoke(list!!)
            }
        }
    }

    private fun fetchFromNetwork(
        welcomeAudioAlbumId: Int,
        onItemsReady: ((List<AlbumAudioBean>) -> Unit)?,
        onLoadFailed: (() -> Unit)?
    ) {
        // 上报 loading 开始 id
        AiolosAnalysisManager.getInstance()
            .recordEvent(eventIdLoadStart)
        // Because the callbacks come after withContext returns, they run on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                BBLogUtil.d(TAG, " [Dispatchers.Main 当前线程为：${Thread.currentThread().name}]")
                val resultList = ArrayList<AlbumAudioBean>()
                // 网络切换至IO线程
                withContext(Dispatchers.IO) {
                    BBLogUtil.d(TAG, "Dispatchers.IO [当前线程为：${Thread.currentThread().name}]")
                    val url: String =
                        ApiManager.getWelcomeAudioPlayDomainUrl() + ApiPaths.albumAudioPagePath
                    // pageCount starts at 1 so that page 0 is always requested, and each
                    // successful response replaces it with the server's count (1 if absent). For
                    // example, a count of 3 fetches pages 0, 1 and 2. A failed page is skipped
                    // rather than retried, and the loop moves on.
                    var pageSize = 25
                    var pageCount = 1
                    var pageIndex = 0
                    while (pageCount > pageIndex) {
                        val response =
                            AudioPlayService.createService()
                                .fetchAlbumPage(url, welcomeAudioAlbumId, pageSize, pageIndex)
                        if (response.isSuccess) {
                            BBLogUtil.d(TAG, "request 成功")
                            val audioData = response.data
                            if (audioData?.albumAudioData != null) {
                                resultList.addAll(response.data.albumAudioData)
                            }
                            pageCount = response.data?.pageCount ?: 1
                        } else {
                            BBLogUtil.d(TAG, "request 失败")
                        }
                        pageIndex += 1
                    }
                    // Saved only when it has items, so an empty result keeps the previous offline copy.
                    if (resultList.isNotEmpty()) {
                        AudioPlayListSpUtil.putString(
                            AUDIO_LIST_DATA_JSON_KEY, Gson().toJson(resultList)
                        )
                    }
                }

                // Reports failure when every page failed or came back empty, and isLoaded stays
                // false.
                if (CollectionUtil.isEmpty(resultList)) {
                    onLoadFailed?.invoke()
                    return@launch
                }

                // 上报 loading 完成 id
                AiolosAnalysisManager.getInstance()
                    .recordEvent(eventIdLoadFinished)
                isLoaded = true
                onItemsReady?.invoke(resultList)
            } catch (ex: Exception) {
                ex.printStackTrace()
                isLoading = false
                onLoadFailed?.invoke()
            } finally {
                isLoading = false
            }
        }
    }


}
