/*
 * Robolectric tests of plugins built on the app's shared services: the rate guide and rate window
 * managers, the ad link jumper, update analytics, the background exit timer and the reward ad
 * views. The tests observe effects: started intents, toasts, RxBus events, log lines under
 * "AiolosAnalytics" and killed processes. The managers are process-wide singletons, so fresh()
 * clears one to act as a new launch. setUp empties the store and records a single start, so each
 * test begins as the first launch of this version, and tearDown restores the settings switches the
 * tests change.
 */
package com.jalnoren.plugin

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.jalnoren.activity.BaseUnifyWebViewActivity
import com.jalnoren.app.App
import com.jalnoren.app.AppSettings
import com.jalnoren.app.MainActivity
import com.jalnoren.plugin.adbase.rewardvideo.render.rewardImgTypeView
import com.jalnoren.plugin.adbase.rewardvideo.render.rewardVideoTypeView
import com.jalnoren.plugin.audioplay.activity.AudioPlayActivity
import com.jalnoren.plugin.googlead.logic.GoogleAdJumper
import com.jalnoren.plugin.googleupdate.common.UpdateAnalytics
import com.jalnoren.plugin.googleupdate.common.UpdateState
import com.jalnoren.plugin.rate.R
import com.jalnoren.plugin.rate.manager.RateGuideManager
import com.jalnoren.plugin.rate.manager.RateWindowManager
import com.jalnoren.plugin.rate.ui.RateGuideActivity
import com.jalnoren.plugins.pao.MagicViewPao
import com.jalnoren.utils.SpUtil
import com.ralbetec.jalnoren.ad.core.IBaseNativeViewListener
import com.ralbetec.jalnoren.ad.core.bean.AdNativeBean
import com.ralbetec.jalnoren.ad.strategy.api.IBaseAd
import com.ralbetec.jalnoren.baseservice.BBAppHelper
import com.ralbetec.jalnoren.utils.RxBus
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PluginsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** As a new process's first start: the store emptied, then this start recorded. */
    @Before
    fun setUp() {
        // commit writes synchronously, so recordAppStart sees an empty store and counts this start
        // as 1.
        app.getSharedPreferences("jalnoren_aiolos", 0).edit().clear().commit()
        BBAppHelper.recordAppStart(App.get().versionCode)
    }

    @After
    fun tearDown() {
        // Restores the switches to the values the tests treat as default; the rate window test
        // also calls this between its loop rounds.
        AppSettings.set("game_world_app", "false")
        AppSettings.set("matrix_Game_Rate.switch", "false")
        AppSettings.set("matrix_Show_Rate_Dialog.show", "true")
        // Restores the RxJava 1 schedulers that the exit test replaces.
        RxJavaHooks.reset()
        ShadowProcess.clearKilledProcesses()
    }

    /**
     * Runs every main-looper task due now, such as posted toasts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * A null active network info makes connectivity checks report offline; otherwise a connected
     * Wi-Fi info is set.
     */
    private fun offline(off: Boolean) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        if (off) null else ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
    /**
     * Analytics events are read back from the log, one message per event.
     */
    private fun events() = ShadowLog.getLogsForTag("AiolosAnalytics").map { it.msg }
    /**
     * Each call removes one recorded start, so a second call returns the next one or null.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** A fresh launch's singleton: the managers keep their state for the process. */
    private fun <T> fresh(type: Class<T>): T {
        // Relies on a static field named "instance" and a getInstance() method; nulling the field
        // makes getInstance build a new object.
        type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return type.getMethod("getInstance").invoke(null) as T
    }

    @Test
    fun rateGuideManager_offlineOffOrOpens_linkFinishedOnce_closeReported() {
        val manager = fresh(RateGuideManager::class.java)
        // The subscribers record events posted from here on, so the counts below include only this
        // test's events.
        val finished = RxBus.get().toObservable("StartWindowsLinksManger").test()
        val magic = RxBus.get().toObservable(MagicViewPao.TAG).test()
        Robolectric.buildActivity(Activity::class.java).setup()
        manager.showRateGuideFromPage("page")
        assertEquals(RateGuideActivity::class.java.name, started()!!.component!!.className)

        // Offline, a request shows the no-network toast and logs net_error instead of opening the
        // guide.
        offline(true)
        manager.requestRateGuide("r", "page", "id1")
        idle()
        assertEquals(app.getString(R.string.common_no_network_call_parent_tips), ShadowToast.getTextOfLatestToast())
        // The request left a window link pending, so this posts "finish_rate_window" once.
        manager.finishWindowLinkIfPending()
        finished.assertValues("finish_rate_window")

        offline(false)
        // While the guide is disabled, a request starts nothing; setting the activation key in
        // SpUtil turns it on again.
        manager.disableRateGuide()
        assertFalse(manager.isRateGuideActivated())
        manager.requestRateGuide("r", "page", "id1")
        assertNull(started())
        SpUtil.putBoolean(RateGuideManager.RATE_GUIDE_ACTIVATE_KEY, true)
        manager.requestRateGuide("r", "page", "id1")
        assertEquals(RateGuideActivity::class.java.name, started()!!.component!!.className)

        val guide = Robolectric.buildActivity(RateGuideActivity::class.java).setup().get()
        // Closing finishes the page and deactivates the guide.
        guide.findViewById<View>(R.id.closeBtn)!!.performClick()
        assertTrue(guide.isFinishing)
        assertFalse(manager.isRateGuideActivated())
        // Exactly two hide_rate_button events have reached the subscriber by this point.
        magic.assertValues("hide_rate_button", "hide_rate_button")
        // Three events in order, each prefixed by the id and page passed to requestRateGuide: the
        // offline request, one already_show result, and the close click.
        assertEquals(listOf("id1 page result=-1&reason=net_error", "id1 page result=0&reason=already_show",
            "id1 page result=2&reason=click_close"), events())
        // Closing a guide opened from a page posts no further finish event.
        finished.assertValueCount(1)

        // A guide opened from a link posts finish_rate_window when it closes by back, and a later
        // finishWindowLinkIfPending then posts nothing, so the link finishes once.
        manager.showRateGuideFromLink("首页")
        val back = Robolectric.buildActivity(RateGuideActivity::class.java).setup().get()
        // The back key is sent as a down and then an up.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) back.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        assertTrue(back.isFinishing)
        finished.assertValueCount(2)
        manager.finishWindowLinkIfPending()
        finished.assertValueCount(2)
    }

    @Test
    fun rateGuide_rateOpensStorePage() {
        val guide = Robolectric.buildActivity(RateGuideActivity::class.java).setup().get()
        guide.findViewById<View>(R.id.rateBtn)!!.performClick()
        assertEquals("market://details?id=" + app.packageName, started()!!.dataString)
        assertFalse(RateGuideManager.getInstance().isRateGuideActivated())
        assertTrue(guide.isFinishing)
    }

    @Test
    fun rateWindowManager_switches_firstStart_link_startProcess() {
        AppSettings.set("game_world_app", "true")
        // Each lambda switches on one hiding condition: the game rate switch, the dialog switch
        // turned off, or a disabled guide. Any one of them alone hides both the button and the
        // link.
        for (hide in listOf({ AppSettings.set("matrix_Game_Rate.switch", "true") },
            { AppSettings.set("matrix_Show_Rate_Dialog.show", "false") }, { RateGuideManager.getInstance().disableRateGuide() })) {
            hide()
            val manager = fresh(RateWindowManager::class.java)
            assertFalse(manager.shouldShowRateButton() || manager.shouldShowRateWindowLink())
            // Undoes the switches. Removing the key undoes disableRateGuide, and game_world_app is
            // set again because tearDown turned it off.
            tearDown()
            SpUtil.remove(RateGuideManager.RATE_GUIDE_ACTIVATE_KEY)
            AppSettings.set("game_world_app", "true")
        }
        val manager = fresh(RateWindowManager::class.java)
        // Nothing is hiding it, yet on this first start only the button shows, not the link.
        assertTrue(manager.shouldShowRateButton())
        assertFalse(manager.shouldShowRateWindowLink())
        AppSettings.set("game_world_app", "false")
        // On the first start, the button depends on game_world_app.
        assertFalse(manager.shouldShowRateButton())

        // After a second start is recorded, the button shows even with game_world_app still false,
        // as long as the device is online.
        BBAppHelper.recordAppStart(App.get().versionCode)
        offline(true)
        assertFalse(manager.shouldShowRateButton())
        offline(false)
        assertTrue(manager.shouldShowRateButton())

        AppSettings.set("game_world_app", "true")
        // The registered start process runs when MainActivity is set up, and it opens the guide.
        manager.addRateStartProcess()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Newest first: the guide is started after the page, over it.
        val opened = generateSequence { started() }.map { it.component?.className }.toList()
        assertEquals(listOf(RateGuideActivity::class.java.name, AudioPlayActivity::class.java.name), opened.take(2))
        assertFalse(manager.shouldShowRateWindowLink())
    }

    @Test
    fun googleAdJumper_lock_offline_browser_inApp() {
        val jumper = GoogleAdJumper.getInstance()
        offline(true)
        // The trailing arguments stay the same in every call; the fifth one ("1" or "0") chooses
        // the way the link opens.
        jumper.openAd("Title", "https://ad.example/a", "", "", "1", true, false, false)
        idle()
        assertEquals(app.getString(com.jalnoren.plugin.googlead.R.string.bb_network_error), ShadowToast.getTextOfLatestToast())
        offline(false)
        // Straight after the previous call the open is dropped. Moving App.lastTime back 1000 ms
        // lets the next call through, hence the shift before each later call.
        jumper.openAd("Title", "https://ad.example/a", "", "", "1", true, false, false)
        assertNull(started())

        App.get().lastTime -= 1000
        jumper.openAd("Title", "https://ad.example/a", "", "", "1", true, false, false)
        // Type "1" starts an intent whose data is the ad URL.
        assertEquals("https://ad.example/a", started()!!.dataString)
        App.get().lastTime -= 1000
        // Type "0" opens the in-app web page, with an empty title extra.
        jumper.openAd("Title", "https://ad.example/b", "", "", "0", true, false, false)
        assertPage(started()!!, "https://ad.example/b", "")
        App.get().lastTime -= 1000
        // With activity checks on, the URL intent finds no handler and startActivity throws. The
        // jumper then opens the in-app page, this time passing the title.
        shadowOf(app).checkActivities(true)
        jumper.openAd("Title", "https://ad.example/c", "", "", "1", true, false, false)
        assertPage(started()!!, "https://ad.example/c", "Title")
    }

    private fun assertPage(intent: Intent, url: String, title: String) {
        assertEquals(BaseUnifyWebViewActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(url, title), listOf(intent.getStringExtra("url"), intent.getStringExtra("title")))
    }

    @Test
    fun updateAnalytics_typesAndStatuses() {
        // Each event ends with the current versionCode and this value, e.g. versionCode 120 gives
        // "120_125".
        UpdateState.updateVersion = 125
        // Type 2 has no name, and nothing is logged for it.
        for ((type, name) in listOf(0 to "灵活升级", 1 to "强制升级", 2 to null)) {
            UpdateState.updateType = type
            ShadowLog.clear()
            UpdateAnalytics.INSTANCE.run {
                recordPromptShown(); recordUpdateStarted(); recordUpdateCancelled()
                for (status in listOf(2, 3, 4, 5, 6, 11)) recordUpdateResult(status)
            }
            val logs = events()
            if (name == null) {
                assertTrue(logs.isEmpty())
                continue
            }
            // Nine calls give eight events, so one of the six statuses logs nothing.
            assertEquals(8, logs.size)
            assertTrue(logs.all { it.endsWith(" $name ${App.get().versionCode}_125") })
            // The seventh event is identical to the first one, the prompt shown.
            assertEquals(logs[0], logs[6])
        }
    }

    @Test
    fun exitAppScheduler_exitsTwentyMinutesInBackground_unlessBack() {
        val clock = TestScheduler()
        // With both RxJava 1 schedulers on a TestScheduler, timers move only through
        // advanceTimeBy.
        RxJavaHooks.setOnComputationScheduler { clock }
        RxJavaHooks.setOnNewThreadScheduler { clock }
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        page.pause().stop()
        // 19 minutes in the background is not enough. Coming back cancels the timer, so 60 more
        // minutes kill nothing.
        clock.advanceTimeBy(19, TimeUnit.MINUTES)
        page.restart().resume()
        clock.advanceTimeBy(60, TimeUnit.MINUTES)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        page.pause().stop()
        // A full 20 minutes in the background kills the process and finishes the page.
        clock.advanceTimeBy(20, TimeUnit.MINUTES)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertTrue(page.get().isFinishing)
    }

    @Test
    fun rewardViews_blurredBackground_whiteOnFailOrLowMemory_clicks_video() {
        // A lambda stands in for the ad, returning "p1".
        val ad = IBaseAd { "p1" }
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        val image = File(app.cacheDir, "ad.png")
        // Left half red, right half blue, so a blurred centre pixel is a mix that matches neither
        // pure colour.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 40) for (y in 0 until 40) setPixel(x, y, if (x < 20) Color.RED else Color.BLUE)
            image.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Each call puts a new view in a new container. It checks that the title bar is hidden and
        // that one click reaches the listener once.
        fun show(url: String): rewardImgTypeView {
            var clicks = 0
            val view = rewardImgTypeView(ad)
            val container = FrameLayout(page)
            page.setContentView(container)
            view.showNative(null, bean(imgs = listOf(url)), container, IBaseNativeViewListener { clicks++ })
            assertEquals(View.GONE, view.mBinding!!.rlTitleBar.visibility)
            view.mBinding!!.llClick.performClick()
            assertEquals(1, clicks)
            return view
        }
        // A white ColorDrawable background marks the fallback used when no blurred image is shown.
        val white = { v: rewardImgTypeView -> (v.mBinding!!.bgIv.background as? ColorDrawable)?.color == Color.WHITE }

        val loaded = show(image.path)
        val bg = loaded.mBinding!!.bgIv
        // The image loads asynchronously, so the test polls until the bitmap arrives.
        waitFor { bg.drawable is BitmapDrawable }
        val blurred = (bg.drawable as BitmapDrawable).bitmap
        // The blurred bitmap is sized to match the view exactly.
        assertEquals(listOf(bg.width, bg.height), listOf(blurred.width, blurred.height))
        assertTrue(bg.width > 1 && blurred.getPixel(blurred.width / 2, blurred.height / 2) !in listOf(Color.RED, Color.BLUE))

        val failed = show(File(app.cacheDir, "missing.png").path)
        waitFor { white(failed) }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setIsLowRamDevice(true)
        // On a low-RAM device the background is white immediately, with no wait and even for a
        // readable image.
        assertTrue(white(show(image.path)))

        val video = rewardVideoTypeView(ad)
        video.showNative(null, bean(video = "file:///ad.mp4"), FrameLayout(page), null)
        assertEquals(View.GONE, video.mBinding!!.rlTitleBar.visibility)
        // The video layout's first child is the VideoView playing the ad URL.
        val player = shadowOf(video.getVideoLayout().getChildAt(0) as VideoView)
        assertEquals("file:///ad.mp4", player.videoURIString)
        video.pauseAd()
        assertEquals(ShadowVideoView.PAUSE, player.currentVideoState)
        video.startAd()
        assertEquals(ShadowVideoView.START, player.currentVideoState)
        // Releases the Glide singleton so later tests start with a fresh one.
        Glide.tearDown()
    }

    /**
     * Only the given image list or video URL is set; the other stays null.
     */
    private fun bean(imgs: List<String>? = null, video: String? = null) = AdNativeBean().apply {
        content = AdNativeBean.Content().apply { imgList = imgs; videoUrl = video }
    }

    /**
     * Up to 200 rounds of idling plus 20 ms sleeps, about 4 s of wall time, then the test fails.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
