/*
 * Routes remote audio through a local HttpProxyCacheServer so that sounds are cached on disk while
 * they play, and passes cache progress to callbacks registered by tag. The proxy is built lazily
 * on first use from appContext and the size limits, so init() and any maxCacheConfig() call must
 * come before the first getProxyUrl(), isCached() or getCacheRoot(). One shared inner listener
 * reports to every CacheCallback. The last key, sound and playlist are stored through
 * LastRecordManager, which also needs init() first.
 */
package com.ralbetec.android.audioplayer

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.danikula.videocache.CacheErrorListener
import com.danikula.videocache.CacheListener
import com.danikula.videocache.HttpProxyCacheServer
import com.danikula.videocache.file.FileNameGenerator
import com.ralbetec.android.audioplayer.manager.LoggerManager
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow

object CacheManager {

    private var maxCacheSize = 100
    private var maxCacheFilesCount = 10
    private var appContext: Context? = null

    init {
        // 根据设备剩余空间（MB）调整最大缓存大小
        val availableSizeMb = getDeviceAvailableSize() / 1024 / 1024L
        // Example: 4096-byte blocks times 262144 free blocks is 1024 MB, which is above 500, so
        // the limit is 100 MB; 300 MB free gives 20; 200 MB or less, including the 0 returned on a
        // storage error, gives 0.
        maxCacheSize = if (availableSizeMb > 500L) 100 else if (availableSizeMb > 200L) 20 else 0
    }

    private val proxyCacheServer: HttpProxyCacheServer? by lazy {
        try {
            HttpProxyCacheServer.Builder(appContext)
                .fileNameGenerator(SoundFileNameGenerator())
                .maxCacheSize(maxCacheSize * 1024L * 1024L) // 最大缓存大小
                .maxCacheFilesCount(maxCacheFilesCount)// 最大缓存文件个数
                .build()
        } catch (e: Exception) {
            // When building fails the server stays null: getProxyUrl then returns the source URL,
            // isCached returns false and getCacheRoot returns null.
            e.printStackTrace()
            null
        }
    }

    private val cacheCallbackMap by lazy { ConcurrentHashMap<String, CacheCallback>(8) }

    fun addCacheCallback(tag: String, cacheCallback: CacheCallback) {
        // A second callback under the same tag replaces the first.
        cacheCallbackMap[tag] = cacheCallback
    }

    fun removeCacheCallback(tag: String, cacheCallback: CacheCallback) {
        // Removal is keyed on the tag alone.
        cacheCallbackMap.remove(tag)
    }

    fun release() {
        resetProxy()
        cacheCallbackMap.clear()
    }

    /**
     * This takes effect only before the proxy is first built, since the lazy builder reads these
     * values once; the size is in MB.
     */
    fun maxCacheConfig(maxSize: Int, maxFilesCount: Int): CacheManager {
        maxCacheSize = maxSize
        maxCacheFilesCount = maxFilesCount
        return this
    }

    fun getProxyUrl(playableSound: PlayableSound): String {
        return getProxyUrl(playableSound, null)
    }

    fun getProxyUrl(
        playableSound: PlayableSound,
        cacheErrorListener: CacheErrorListener?
    ): String {
        // Detaching the shared listener first means only the most recently requested sound keeps
        // reporting progress.
        resetProxy()
        val url = playableSound.sourcePath ?: ""
        val cacheName = SoundFileNameGenerator.generateCacheName(playableSound)
        // Non-HTTP paths and URLs that already point at the loopback proxy are returned unchanged.
        if (!url.startsWith("http") || url.contains("127.0.0.1")) return url
        val proxyCacheServer = proxyCacheServer ?: return url
        val proxyUrl = proxyCacheServer.getProxyUrl(cacheName, url, cacheErrorListener)
        // An HTTP result is a proxy URL to stream through, so its progress is watched; any other
        // result is parsed as a URI and its path is used, or the source URL when it has no path.
        if (proxyUrl.startsWith("http")) {
            proxyCacheServer.registerCacheListener(cacheListenerInner, cacheName, url)
            return proxyUrl
        }
        return Uri.parse(proxyUrl).path ?: url
    }

    fun isCached(playableSound: PlayableSound): Boolean {
        val url = playableSound.sourcePath ?: ""
        val cacheName = SoundFileNameGenerator.generateCacheName(playableSound)
        val proxyCacheServer = proxyCacheServer ?: return false
        return proxyCacheServer.isCached(cacheName, url)
    }

    private fun resetProxy() {
        proxyCacheServer?.unregisterCacheListener(cacheListenerInner)
    }

    /**
     * 检测sdcard剩余容量
     * @return 单位B
     */
    fun getDeviceAvailableSize(): Long {
        // Free bytes are block size times available blocks; any exception yields 0, which turns
        // caching off in the init block.
        return try {
            val sdCardPath = Environment.getExternalStorageDirectory().path
            val stat = StatFs(sdCardPath)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                stat.blockSizeLong * stat.availableBlocksLong
            } else {
                stat.blockSize.toLong() * stat.availableBlocks.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

    /** 需先调用 init() 设置 appContext */
    private val lastRecordManager: LastRecordManager by lazy { LastRecordManager(appContext!!) }

    fun init(context: Context): CacheManager {
        appContext = context.applicationContext
        return this
    }

    fun getCacheRoot(): File? {
        return proxyCacheServer?.cacheRoot
    }


    val lastUniqueKey: Flow<PlaylistUniqueKey?>? get() = lastRecordManager.getLastUniqueKey()
    fun setLastUniqueKey(uniqueKey: PlaylistUniqueKey) {
        lastRecordManager.setLastUniqueKey(uniqueKey)
    }

    val lastPlayableSound: Flow<PlayableSound?>? get() = lastRecordManager.getLastPlayableSound()
    fun setLastPlayableSound(sound: PlayableSound) {
        lastRecordManager.setLastPlayableSound(sound)
    }

    val lastPlaylist: Flow<List<PlayableSound>?>? get() = lastRecordManager.getLastPlaylist()
    fun setLastPlaylist(list: List<PlayableSound>) {
        lastRecordManager.setLastPlaylist(list)
    }

    interface CacheCallback : CacheListener {
        fun onCacheCompleted(cacheFile: File, name: String, url: String)
    }

    private val cacheListenerInner: CacheListener by lazy {
        CacheListener { cacheFile, name, url, percentsAvailable ->
            if (cacheFile != null && cacheFile.exists() && cacheFile.isFile) {
                // Only a file at 100 percent whose path does not end in .download counts as
                // complete; a complete file of zero bytes is deleted and not reported.
                if (percentsAvailable == 100 && !cacheFile.absolutePath.endsWith(".download")) {
                    if (cacheFile.length() > 0) {
                        LoggerManager.i("cacheFile length = ${cacheFile.length()}")
                        proxyCacheServer?.unregisterCacheListener(cacheListenerInner)
                        cacheCallbackMap.forEach {
                            it?.value?.onCacheCompleted(cacheFile, name, url)
                        }
                    } else {
                        cacheFile.delete()
                    }
                }
                // Progress is passed on for every file that existed at the check, including a
                // completed file and an empty one just deleted.
                cacheCallbackMap.forEach {
                    it?.value?.onCacheAvailable(cacheFile, name, url, percentsAvailable)
                }
            }
        }
    }

    private class SoundFileNameGenerator : FileNameGenerator {

        /**
         * The URL is ignored, so the file name depends only on the name from generateCacheName.
         */
        override fun generate(name: String, url: String): String {
            //音频后缀默认为mp3
            return "$name.${MP3}"
        }

        companion object {
            const val MP3 = "mp3"
            fun generateCacheName(playableSound: PlayableSound): String {
                // Example: id 7, name Rain and language en give 7_Rain_en, stored as
                // 7_Rain_en.mp3; sounds that match in all three fields share one cache file.
                return "${playableSound.id}_${playableSound.name}_${playableSound.language}"
            }
        }
    }
}
