package com.ralbetec.android.audioplayer

import com.ralbetec.android.audioplayer.PlayerKit.app
import com.ralbetec.android.audioplayer.PlayerKit.sounds
import com.ralbetec.android.audioplayer.PlayerKit.url
import com.ralbetec.android.audioplayer.PlayerKit.waitFor
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import java.io.File
import java.net.URL
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheManagerTest {
    /**
     * Despite its name, returns the first non-null value the Flow emits. It blocks for up to ten
     * seconds and then throws TimeoutCancellationException.
     */
    private fun <T> Flow<T?>.last(): T = runBlocking { withTimeout(10_000) { first { it != null }!! } }

    @Test fun proxyCachesTheSoundAndTheLastPlayIsKept() {
        val cache = CacheManager.init(app).maxCacheConfig(10, 5)
        val list = sounds(1000, 2000)
        val sound = list[0].apply { sourcePath = url(1000) }
        var completed: File? = null
        cache.addCacheCallback("t", object : CacheManager.CacheCallback {
            override fun onCacheCompleted(cacheFile: File, name: String, url: String) { completed = cacheFile }
            override fun onCacheAvailable(cacheFile: File, name: String, url: String, percentsAvailable: Int) {}
        })

        val proxyUrl = cache.getProxyUrl(sound)
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"))
        // Reading through the proxy returns the same bytes as the origin, and this read triggers
        // the caching that the callback reports.
        assertArrayEquals(URL(url(1000)).readBytes(), URL(proxyUrl).readBytes())
        waitFor { completed != null }
        // Once the callback has named the finished file, getProxyUrl returns that file's path
        // instead of a proxy address.
        assertEquals(File(cache.getCacheRoot(), "s0_name0_zh.mp3"), completed)
        assertTrue(cache.isCached(sound))
        assertEquals(completed!!.path, cache.getProxyUrl(sound))

        val key = PlaylistUniqueKey("album", "/list", curPage = 2)
        cache.setLastUniqueKey(key)
        cache.setLastPlayableSound(sound)
        cache.setLastPlaylist(list)
        assertEquals(key, cache.lastUniqueKey!!.last())
        assertEquals(url(1000), cache.lastPlayableSound!!.last().sourcePath)
        assertEquals(listOf("s0", "s1"), cache.lastPlaylist!!.last().map { it.id })
    }
}
