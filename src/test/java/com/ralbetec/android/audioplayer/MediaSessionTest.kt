/*
 * Tests DefaultMediaSessionService. States pushed through MediaBrowserServiceManager must reach a
 * MediaControllerCompat, and controller commands and media buttons must reach PlayerManager. The
 * system helper delivers commands by reflection into the session's callback stub, the way the host
 * would. Sounds play with the PacedAudioTrack shadow, and PlayerManager.release runs after each
 * test.
 */
package com.ralbetec.android.audioplayer

import android.content.Intent
import android.os.SystemClock
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import com.ralbetec.android.audioplayer.PlayerKit.app
import com.ralbetec.android.audioplayer.PlayerKit.connect
import com.ralbetec.android.audioplayer.PlayerKit.sounds
import com.ralbetec.android.audioplayer.PlayerKit.waitFor
import com.ralbetec.android.audioplayer.manager.PlayerManager
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import com.ralbetec.android.audioplayer.serivces.DefaultMediaSessionService
import com.ralbetec.android.audioplayer.services.MediaBrowserServiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PacedAudioTrack::class])
class MediaSessionTest {
    @After fun release() = PlayerManager.release(app)

    /**
     * The host's part: the system hands controller commands and media keys to the session's
     * callback binder (Robolectric's session has no controller binder to carry them).
     */
    private fun system(service: DefaultMediaSessionService, command: String, vararg args: Any?) {
        // getDeclaredField reads only fields declared on the object's runtime class itself.
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val stub = (service.field("mMediaSession") as MediaSessionCompat).mediaSession.field("mCbStub")
        // The first stub method with that name is invoked with the app's package name and two
        // zeros, followed by the command's own arguments.
        stub.javaClass.methods.first { it.name == command }.invoke(stub, app.packageName, 0, 0, *args)
    }

    /**
     * Builds the three onMediaButton arguments: an ACTION_MEDIA_BUTTON intent carrying a key-down
     * event for the code, then 0 and null.
     */
    private fun key(code: Int) = arrayOf(Intent(Intent.ACTION_MEDIA_BUTTON)
        .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, code)), 0, null)

    @Test fun sessionControlsReachThePlayerAndShowItsState() {
        connect()
        val service = Robolectric.buildService(DefaultMediaSessionService::class.java).create().get()
        val controller = MediaControllerCompat(app, service.sessionToken!!)
        // stamped on the clock controllers project positions from
        assertTrue(controller.playbackState.lastPositionUpdateTime <= SystemClock.elapsedRealtime())

        MediaBrowserServiceManager.updatePlaybackStateBy(PlaybackStateCompat.STATE_PLAYING, 1234, 1.5f, null)
        // The state update reaches the controller only after the main looper is idled.
        ShadowLooper.idleMainLooper()
        controller.playbackState.run {
            assertEquals(listOf(PlaybackStateCompat.STATE_PLAYING, 1234L, 1.5f), listOf(state, position, playbackSpeed))
        }
        // A non-null error message turns the state into STATE_ERROR carrying that message, even
        // though STATE_PLAYING was passed.
        MediaBrowserServiceManager.updatePlaybackStateBy(PlaybackStateCompat.STATE_PLAYING, 1234, 1f, "no network")
        ShadowLooper.idleMainLooper()
        assertEquals(PlaybackStateCompat.STATE_ERROR, controller.playbackState.state)
        assertEquals("no network", controller.playbackState.errorMessage)

        // Three 40-second sounds. Playing the middle one lets onNext move to index 2 and
        // onPrevious back to 1.
        val list = sounds(40_000, 40_000, 40_000)
        PlayerManager.setPlaylist(PlaylistUniqueKey("album"), list)
        PlayerManager.playSound(list[1])
        waitFor { PlayerManager.isPlaying() }
        system(service, "onPause")
        waitFor { !PlayerManager.isPlaying() }
        // The seek is made while paused and must read back as exactly 5000 ms.
        system(service, "onSeekTo", 5000L)
        waitFor { PlayerManager.getCurrentStreamPosition() == 5000L }
        system(service, "onPlay")
        waitFor { PlayerManager.isPlaying() }
        system(service, "onNext")
        waitFor { PlayerManager.getCurrentPlayableSoundIndex() == 2 }
        system(service, "onPrevious")
        waitFor { PlayerManager.getCurrentPlayableSoundIndex() == 1 && PlayerManager.isPlaying() }

        system(service, "onMediaButton", *key(KeyEvent.KEYCODE_MEDIA_PAUSE))
        waitFor { !PlayerManager.isPlaying() }
        system(service, "onMediaButton", *key(KeyEvent.KEYCODE_MEDIA_PLAY))
        waitFor { PlayerManager.isPlaying() }
        system(service, "onMediaButton", *key(KeyEvent.KEYCODE_MEDIA_STOP))
        waitFor { !PlayerManager.isPlaying() }

        // a command without extras or result receiver
        system(service, "onCommand", "refresh", null, null)
        // Passes as long as handling the command throws nothing.
        ShadowLooper.idleMainLooper()
    }
}
