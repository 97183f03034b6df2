/*
 * Shared test plumbing for the player tests. An in-process HTTP server serves silent WAV files
 * whose length in milliseconds is the file name. connect binds PlayerManager to a
 * Robolectric-built PlayerService and wires in DefaultExoPlayer with a source that maps each sound
 * to that server. waitFor polls a condition while driving the main looper. PacedAudioTrack makes
 * the AudioTrack playback head advance with elapsed looper time. Tests call connect first and
 * build playlists with sounds, whose durations pick the URL each sound plays.
 */
package com.ralbetec.android.audioplayer

import android.content.ComponentName
import android.content.Intent
import android.media.AudioTrack
import android.os.Looper
import android.os.SystemClock
import com.ralbetec.android.audioplayer.interfaces.IGainPlayableSource
import com.ralbetec.android.audioplayer.manager.PlayerManager
import com.ralbetec.android.audioplayer.player.DefaultExoPlayer
import com.ralbetec.android.audioplayer.player.PlayerService
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlayableSoundSource
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLooper

/** Test helpers: a local WAV server, the host's part of bindService, and a bounded wait. */
object PlayerKit {
    val app get() = RuntimeEnvironment.getApplication()

    /** GET /<ms>.wav gives <ms> of silence as 8 kHz mono 16-bit PCM WAV. */
    private val server: HttpServer by lazy {
        // Port 0 lets the system pick a free port, which url reads back; being lazy, the server
        // starts on the first url call and then serves all later tests.
        HttpServer.create(InetSocketAddress(InetAddress.getByName("localhost"), 0), 0).apply {
            createContext("/") { ex ->
                val n = ex.requestURI.path.drop(1).substringBefore('.').toInt() * 16
                // A 44-byte header and then n bytes that stay zero (silence). The RIFF size 36 + n
                // is the file length minus its first 8 bytes. The fmt fields are PCM, mono, 8000
                // Hz, 16000 bytes/s, 2-byte frames and 16 bits.
                val body = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
                    .put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16)
                    .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
                    .put("data".toByteArray()).putInt(n).array()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            // With a cached pool, several requests are served at the same time instead of one
            // after another.
            executor = Executors.newCachedThreadPool()
            start()
        }
    }

    fun url(ms: Long) = "http://localhost:${server.address.port}/$ms.wav"

    /** Sounds s0, s1, ... whose duration (ms) also names their WAV. */
    fun sounds(vararg ms: Long) = ms.mapIndexed { i, d ->
        PlayableSound().apply { id = "s$i"; name = "name$i"; description = "desc$i"; language = "zh"; duration = d }
    }

    /**
     * Polls cond, each round advancing the main looper by 20 ms and sleeping 5 ms of real time so
     * background threads can progress; after ms of wall-clock time (15 s by default), check throws
     * IllegalStateException "timed out".
     */
    fun waitFor(ms: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /** Binds PlayerManager to a real PlayerService and gives it the ExoPlayer and the WAV source. */
    fun connect(): PlayerService {
        // The service is created through Robolectric, and its binder is then registered, so the
        // application's bindService to PlayerService connects to this very instance.
        val service = Robolectric.buildService(PlayerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlayerService::class.java), service.onBind(Intent())
        )
        // init asks for the bind; idling the main looper delivers the connection before the player
        // and the source are set.
        PlayerManager.init(app, true)
        shadowOf(Looper.getMainLooper()).idle()
        PlayerManager.setRealPlayer(DefaultExoPlayer(app))
        PlayerManager.setGainPlayableSource(object : IGainPlayableSource {
            // Each sound resolves to the server URL named by its duration, so a sound's duration
            // decides how long its WAV is.
            override suspend fun get(sound: PlayableSound) = PlayableSoundSource(sound.id, url(sound.duration))
        })
        return service
    }
}

/**
 * Robolectric's AudioTrack reports every written frame as played at once; a device plays them at
 * the sample rate. This one does, on the Robolectric clock.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    /**
     * Frames counted as played from elapsed looper time; last is the uptime of the previous call,
     * or -1 before the first one.
     */
    private var played = 0L
    private var last = -1L

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        // Only the span between two calls while PLAYING counts; for example 100 ms at 8000 Hz adds
        // 800 frames. The first call only records the time.
        if (last >= 0 && track.playState == AudioTrack.PLAYSTATE_PLAYING) played += (now - last) * track.sampleRate / 1000
        last = now
        // The head never passes the frames the base shadow counts as written, nor the frames that
        // elapsed time allows.
        return minOf(super.getPlaybackHeadPosition().toLong(), played).toInt()
    }

    @Implementation
    override fun flush() {
        super.flush()
        // flush drops what is queued, so the paced count restarts at zero.
        played = 0
    }
}
