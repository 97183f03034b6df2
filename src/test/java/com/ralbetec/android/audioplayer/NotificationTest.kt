/*
 * Robolectric tests of the player's notification. The first test configures a DefaultNotification
 * whose cover loader returns a 3×3 bitmap. It plays a sound through the connected service, then
 * reads the posted notification's views and checks that it is the service's foreground
 * notification. It then taps the inflated buttons to pause, resume, skip and close playback. The
 * second test turns showNotification off and checks that nothing is posted. Configs and
 * PlayerManager are global, so release resets them after each test.
 */
package com.ralbetec.android.audioplayer

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralbetec.android.audioplayer.PlayerKit.app
import com.ralbetec.android.audioplayer.PlayerKit.connect
import com.ralbetec.android.audioplayer.PlayerKit.sounds
import com.ralbetec.android.audioplayer.PlayerKit.waitFor
import com.ralbetec.android.audioplayer.manager.PlayerManager
import com.ralbetec.android.audioplayer.notification.PlayerNotificationManager.Configs
import com.ralbetec.android.audioplayer.notification.R
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PacedAudioTrack::class])
class NotificationTest {
    /**
     * A getter rather than a stored value, so each access reads the application's
     * NotificationManager shadow as it is at that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Looks the notification up by the id the test also expects as the service's foreground id; it
     * gives null once that notification is cancelled, which the close tap relies on.
     */
    private val posted: Notification? get() = notifications.getNotification(20200520)

    /**
     * Runs after every test, because the manager and Configs outlive a test and the next one would
     * otherwise inherit a bound service, a custom notification or a switched-off flag.
     */
    @After fun release() {
        PlayerManager.release(app)
        Configs.iNotification = null
        Configs.showNotification = true
    }

    /** Lets the 300 ms click guard and the 200 ms update throttle pass, then shows the posted views. */
    private fun views(): View {
        // The sleep moves real time and idleMainLooper moves the Robolectric looper clock; 310 ms
        // in both is just past the longer 300 ms guard.
        Thread.sleep(310)
        ShadowLooper.idleMainLooper(310, MILLISECONDS)
        // Inflates the latest posted RemoteViews into a throwaway FrameLayout so real views can be
        // read and clicked; with nothing posted, the !! throws.
        return posted!!.contentView.apply(app, FrameLayout(app))
    }

    private fun tap(id: Int) {
        views().findViewById<View>(id)!!.performClick()
        // Runs what the click queued on the main looper, so the manager has acted before the
        // caller's next assertion.
        ShadowLooper.idleMainLooper()
    }

    /** The width of the cover the posted views show; the loader's covers are 3 pixels wide. */
    private fun coverWidth() = (views().findViewById<ImageView>(R.id.audio_player_notify_img_notifyIcon)!!
        .drawable as? BitmapDrawable)?.bitmap?.width

    @Test fun foregroundNotificationShowsTheSoundAndItsActionsReachTheService() {
        // The loader ignores the context and the path and always returns a 3-pixel-wide bitmap;
        // this is the width coverWidth waits for.
        Configs.iNotification = DefaultNotification(app) { _: Context, _: String? -> Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888) }
        Configs.showNotification = true // the app's own start turns it off
        val service = connect()
        // Sounds of 40 s each, so none of them ends during the test; each gets a cover path of its
        // own.
        val list = sounds(40_000, 40_000, 40_000).onEach { it.coverImgPath = "cover-${it.id}" }
        PlayerManager.setPlaylist(PlaylistUniqueKey("album"), list)
        // Starting at index 1 lets next go to 2 and previous come back to 1 without either one
        // wrapping around the list.
        PlayerManager.playSound(list[1])
        waitFor { PlayerManager.isPlaying() }
        val shown = views()
        assertEquals("name1", shown.findViewById<TextView>(R.id.audio_player_notify_txt_notifyMusicName)!!.text.toString())
        assertEquals("desc1", shown.findViewById<TextView>(R.id.audio_player_notify_txt_notifySubName)!!.text.toString())
        assertEquals(20200520, shadowOf(service).lastForegroundNotificationId)
        // The cover appears after the text, so it is polled rather than read once.
        waitFor { coverWidth() == 3 }
        // the controls' receiver takes only this app's own broadcasts
        assertTrue(shadowOf(app).registeredReceivers.single { it.intentFilter.hasAction("com.ralbetec.android.audio.player.pause") }
            .flags and Context.RECEIVER_NOT_EXPORTED != 0)

        tap(R.id.audio_player_notify_img_notifyPlayOrPause)
        waitFor { !PlayerManager.isPlaying() }
        assertEquals(3, coverWidth()) // the paused views keep the loaded cover
        tap(R.id.audio_player_notify_img_notifyPlayOrPause)
        waitFor { PlayerManager.isPlaying() }
        tap(R.id.audio_player_notify_img_notifyNext)
        // Read with no wait: the skip must already have taken effect within the looper idle in
        // tap.
        assertEquals(2, PlayerManager.getCurrentPlayableSoundIndex())
        tap(R.id.audio_player_notify_img_notifyPre)
        assertEquals(1, PlayerManager.getCurrentPlayableSoundIndex())
        waitFor { PlayerManager.isPlaying() }
        tap(R.id.audio_player_notify_img_notifyClose)
        waitFor { !PlayerManager.isPlaying() }
        // Close both stops playback and cancels the notification, so the lookup by id gives null.
        assertNull(posted)
    }

    @Test fun nothingIsPostedWhenNotificationsAreOff() {
        // Turned off before connect, so the service is off from its very first sound.
        Configs.showNotification = false
        val service = connect()
        val list = sounds(40_000)
        PlayerManager.setPlaylist(PlaylistUniqueKey("album"), list)
        PlayerManager.playSound(list[0])
        waitFor { PlayerManager.isPlaying() }
        // Gives any delayed update, such as one held by the 200 ms throttle, time to post before
        // the count is checked.
        ShadowLooper.idleMainLooper(300, MILLISECONDS)
        assertEquals(0, notifications.size())
        assertNull(shadowOf(service).lastForegroundNotification)
    }
}
