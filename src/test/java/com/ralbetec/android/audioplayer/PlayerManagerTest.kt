/*
 * End-to-end Robolectric tests of PlayerManager against a real PlayerService and DefaultExoPlayer,
 * fed silent WAVs by PlayerKit's server. They cover callbacks registered under the key "t", the
 * can-play interceptor, progress reports, pause, seek, resume and stop. They also cover the play
 * modes that decide what follows a completed sound, and pausing on becoming noisy or on losing
 * audio focus. Each test calls connect first; release then drops the "t" callbacks and releases
 * the manager, so the next test starts fresh. Playback runs on other threads and the looper, so
 * checks go through waitFor.
 */
package com.ralbetec.android.audioplayer

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import com.ralbetec.android.audioplayer.PlayerKit.app
import com.ralbetec.android.audioplayer.PlayerKit.connect
import com.ralbetec.android.audioplayer.PlayerKit.sounds
import com.ralbetec.android.audioplayer.PlayerKit.waitFor
import com.ralbetec.android.audioplayer.callbacks.OnCompletedCallback
import com.ralbetec.android.audioplayer.callbacks.OnErrorCallback
import com.ralbetec.android.audioplayer.callbacks.OnPausedCallback
import com.ralbetec.android.audioplayer.callbacks.OnPlayingCallback
import com.ralbetec.android.audioplayer.callbacks.OnStreamProgressCallback
import com.ralbetec.android.audioplayer.interfaces.ICanPlayInterceptor
import com.ralbetec.android.audioplayer.manager.PlayerManager
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PacedAudioTrack::class])
class PlayerManagerTest {
    private val key = PlaylistUniqueKey("album", "/list")

    @After fun release() {
        // Callbacks are removed before the release, so none of them fires into a test that has
        // already finished.
        PlayerManager.removePlayerAllCallback("t")
        PlayerManager.release(app)
    }

    @Test fun playsThroughTheServiceAndReportsByKey() {
        connect()
        val log = mutableListOf<String>()
        PlayerManager.addPlayerPlayingCallback("t", object : OnPlayingCallback { override fun onPlaying() { log += "playing" } })
        PlayerManager.addPlayerPausedCallback("t", object : OnPausedCallback { override fun onPaused() { log += "paused" } })
        PlayerManager.addPlayerStreamProgressCallback("t", object : OnStreamProgressCallback {
            override fun onProgress(position: Long, duration: Long) { log += "progress $duration" }
        })
        PlayerManager.addPlayerErrorCallback("t", object : OnErrorCallback {
            override fun onError(sound: PlayableSound?, errType: Int, err: String) { log += "error $errType ${sound?.id}" }
        })
        // While refuse is true, the interceptor turns down every sound, so the first playSound
        // must report error type 61695 for s0 instead of playing.
        var refuse = true
        PlayerManager.addCanPlayInterceptor(object : ICanPlayInterceptor { override fun canPlay(sound: PlayableSound) = !refuse })
        val list = sounds(40_000, 40_000)
        PlayerManager.setPlaylist(key, list)
        PlayerManager.setPlayMode(1)

        PlayerManager.playSound(list[0])
        waitFor { "error 61695 s0" in log }
        assertFalse(PlayerManager.isPlaying())

        refuse = false
        PlayerManager.playSound(list[0])
        waitFor { PlayerManager.isPlaying() }
        // Once playback starts, the URL given by the source is stored on the sound as its
        // sourcePath.
        assertEquals(PlayerKit.url(40_000), list[0].sourcePath)
        assertTrue("playing" in log)
        log.clear()
        // Looper time of 2100 ms must bring exactly two progress reports, each carrying the 40000
        // ms duration.
        ShadowLooper.idleMainLooper(2100, MILLISECONDS)
        assertEquals(listOf("progress 40000", "progress 40000"), log.filter { it.startsWith("progress") })

        PlayerManager.pause()
        waitFor { !PlayerManager.isPlaying() && "paused" in log }
        PlayerManager.seekTo(5000)
        // A seek while paused; the reported position must settle at exactly 5000 ms.
        waitFor { PlayerManager.getCurrentStreamPosition() == 5000L }
        PlayerManager.start()
        waitFor { PlayerManager.isPlaying() }
        PlayerManager.stop()
        waitFor { !PlayerManager.isPlaying() }

        // Once the "t" callbacks are removed, even a new sound starting must log nothing.
        PlayerManager.removePlayerAllCallback("t")
        log.clear()
        PlayerManager.playSound(list[1])
        waitFor { PlayerManager.isPlaying() }
        assertEquals(emptyList<String>(), log)
    }

    @Test fun playModesDecideWhatFollowsACompletedSound() {
        connect()
        val done = mutableListOf<String>()
        PlayerManager.addPlayerCompletedCallback("t", object : OnCompletedCallback {
            override fun onCompleted(sound: PlayableSound) { done += sound.id }
        })
        val list = sounds(300, 300, 300)
        PlayerManager.setPlaylist(key, list)
        PlayerManager.setPlayMode(1)
        PlayerManager.playSound(list[0])
        // With s0 current in a list of three, previous wraps to index 2 and next wraps back to 0,
        // and both return true.
        assertTrue(PlayerManager.skipToPrev())
        assertEquals(2, PlayerManager.getCurrentPlayableSoundIndex())
        assertTrue(PlayerManager.skipToNext())
        assertEquals(0, PlayerManager.getCurrentPlayableSoundIndex())

        // single: stops after the sound
        waitFor { done.isNotEmpty() }
        // 500 ms more, longer than one 300 ms sound, shows that this mode neither replays s0 nor
        // moves on to s1.
        ShadowLooper.idleMainLooper(500, MILLISECONDS)
        assertEquals(listOf("s0"), done)
        assertEquals(0, PlayerManager.getCurrentPlayableSoundIndex())
        assertFalse(PlayerManager.isPlaying())

        // single loop: replays it
        done.clear()
        PlayerManager.setPlayMode(2)
        PlayerManager.playSound(list[1])
        // The sounds are 300 ms long, so two completions arrive well inside the wait.
        waitFor { done.size >= 2 }
        assertEquals(listOf("s1", "s1"), done.take(2))

        // list: goes on to the next
        PlayerManager.setPlayMode(3)
        done.clear()
        PlayerManager.playSound(list[1])
        waitFor { done.size >= 2 }
        assertEquals(listOf("s1", "s2"), done.take(2))

        // random: shuffles the list, and the current sound keeps its index
        PlayerManager.setPlayMode(1)
        // Twelve sounds make an unchanged order after the shuffle very unlikely: 12! is 479001600
        // orders.
        val many = sounds(*LongArray(12) { 300 })
        PlayerManager.setPlaylist(key, many)
        PlayerManager.playSound(many[3])
        // The mode changes while s3 is current, so the shuffle must keep s3 at whatever index the
        // manager then reports as current.
        PlayerManager.setPlayMode(5)
        val ids = PlayerManager.getPlaylist().map { it.id }
        assertNotEquals(many.map { it.id }, ids)
        assertEquals(many.map { it.id }.toSet(), ids.toSet())
        assertEquals("s3", ids[PlayerManager.getCurrentPlayableSoundIndex()])
    }

    @Test fun becomingNoisyAndFocusLossPause() {
        connect()
        val list = sounds(40_000)
        PlayerManager.setPlaylist(key, list)
        PlayerManager.playSound(list[0])
        waitFor { PlayerManager.isPlaying() }
        // Sent through the application, which is how the system delivers this broadcast, for
        // example when headphones are unplugged.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        waitFor { !PlayerManager.isPlaying() }

        PlayerManager.start()
        waitFor { PlayerManager.isPlaying() }
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The shadow keeps the last focus request made, so its listener can be called directly
        // with a permanent loss.
        shadowOf(audioManager).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        waitFor { !PlayerManager.isPlaying() }
    }
}
