/*
 * Tests the ShopCallback that ShopManager exposes, together with the shop dialogs, under
 * Robolectric against a StubServer. Every test builds a resumed Activity and keeps its active
 * NetworkInfo, so offline() can clear it on the shadow ConnectivityManager and online() can
 * restore the same object. Outcomes are read from ShadowLog tags, toasts and dialogs. waitFor
 * pumps the main looper until a condition holds or ten seconds pass. Feedback taps are spaced out
 * with Thread.sleep because the dialogs ignore taps that come too close together.
 */
package com.jalnoren.plugin.shop

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.android.billingclient.api.TestStore
import com.jalnoren.app.App
import com.jalnoren.app.AppSettings
import com.jalnoren.bbmodule.system.jni.PlatformSystem
import com.jalnoren.plugin.shop.dialog.PurchaseResultDialog
import com.jalnoren.plugin.shop.manager.PayManager
import com.jalnoren.plugin.shop.manager.ShopSessionManager
import com.jalnoren.plugin.shop.utils.ShopUtils
import com.jalnoren.stubserver.StubServer
import com.jalnoren.utils.ApkUtil
import com.ralbetec.jalnoren.ds.base.DebugSystemManager
import com.ralbetec.jalnoren.eshop.ShopCallback
import com.ralbetec.jalnoren.eshop.ShopManager
import com.ralbetec.jalnoren.eshop.bean.EshopAnalyse
import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean
import com.ralbetec.jalnoren.eshop.bean.EshopUnlockBean
import io.reactivex.functions.Consumer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.jalnoren.plugin.shop.dialog.FeedbackDialog as IntlFeedbackDialog
import com.jalnoren.plugin.shop.view.FeedbackDialog as CnFeedbackDialog

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * The toast that every network-gated action shows when there is no active network.
     */
    private val netError = "网络异常，请检查网络配置"
    private lateinit var server: StubServer
    private lateinit var activity: Activity
    private lateinit var network: NetworkInfo
    /**
     * Read from ShopManager on every use, and throws if no callback is registered.
     */
    private val shop: ShopCallback get() = ShopManager.callback!!

    @Before
    fun setUp() {
        server = StubServer.start()
        AppSettings.set(AppSettings.DOMAIN_URL, server.baseUrl())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        network = connectivity.activeNetworkInfo!!
    }

    @After
    fun tearDown() {
        server.stop()
        // TestStore's paid state is global, so it is reset after each test.
        TestStore.setPaid(false)
    }

    @Test
    fun gameCallbacks_unlockPaySucceedAndCloseWithoutClick() {
        // Only four log entries come out. The failed pay and the failed reward log nothing, and
        // the successful reward is reported as paySType 6. Of the two closes, only one logs, while
        // onCloseShop with true gives a new session id.
        shop.gameCallback(EshopUnlockBean("1002"))
        shop.onPayCallback(3, true, "")
        shop.onPayCallback(4, false, "failed")
        shop.onRewardResult(true)
        shop.onRewardResult(false)
        val session = ShopSessionManager.getInstance().sessionId
        shop.onCloseShop("1", true)
        assertNotEquals(session, ShopSessionManager.getInstance().sessionId)
        shop.onCloseShop("1", false)
        assertEquals(listOf("CAMERA_CALLBACK_UNLOCK RESULT={\"goodsId\":\"1002\"}",
            "CAMERA_CALLBACK_PAY_SUCCEED RESULT={\"paySType\":3}", "CAMERA_CALLBACK_PAY_SUCCEED RESULT={\"paySType\":6}",
            "MATRIXPROPMALL_CLOSE_CALLBACK"), logs("GameCallback"))
    }

    @Test
    fun pageAndDetailJson_savedUnlessBlank_pageDefaultsToBundledConfig() {
        // With nothing saved, the page JSON comes from the bundled config and the detail JSON is
        // empty. Blank strings are not saved, so the reads keep those defaults.
        assertEquals("{\"title\":\"商城\",\"goods\":[{\"goodsId\":\"26107\"}]}", shop.getShopPageJsonFromLocal())
        assertEquals("", shop.getShopDetailJsonFromLocal())
        shop.setShopPageJsonToLocal(" ")
        shop.setShopDetailJsonFromLocal("")
        assertEquals("", shop.getShopDetailJsonFromLocal())
        shop.setShopPageJsonToLocal("{\"page\":2}")
        shop.setShopDetailJsonFromLocal("{\"detail\":1}")
        assertEquals(listOf("{\"page\":2}", "{\"detail\":1}"), listOf(shop.getShopPageJsonFromLocal(), shop.getShopDetailJsonFromLocal()))
    }

    @Test
    fun onPay_unpaidRecordsFail_paidRefreshesAndRecordsSuccess_offlineToastsFirst() {
        // The first two ids appear in the "pay" log line, and the third appears only in the aio
        // line on success.
        val analyse = EshopAnalyse("shop", "pay_1002", "aio_1002")
        // Offline, the network toast shows, but the pay still runs and records "not paid" because
        // TestStore is unpaid.
        offline()
        shop.onPay(activity, EshopPayDataBean("1002"), analyse)
        waitFor { logs("EshopAnalyse").isNotEmpty() }
        assertTrue(ShadowToast.showedToast(netError))
        assertEquals(listOf("pay fail shop pay_1002:not paid", "aio pay fail not paid"), logs("EshopAnalyse"))

        online()
        TestStore.setPaid(true)
        // The log is cleared so the paid run's two entries are counted from zero.
        ShadowLog.clear()
        shop.onPay(activity, EshopPayDataBean("1002"), analyse)
        waitFor { logs("EshopAnalyse").size == 2 }
        assertEquals(listOf("refresh 1002"), logs("ShopManager"))
        assertEquals(listOf("pay success shop pay_1002", "aio pay success aio_1002"), logs("EshopAnalyse"))
        assertEquals("1002", PayManager.transactionRecords().last().rxGoodsId)

        // The log is not cleared this time, so this run's entries are the third and fourth, and
        // the fourth names the unknown product.
        shop.onPay(activity, EshopPayDataBean("no-such-goods"), analyse)
        waitFor { logs("EshopAnalyse").size == 4 }
        assertEquals("aio pay fail No product no-such-goods", logs("EshopAnalyse")[3])
    }

    @Test
    fun restoreRecordsFeedbackProtocol_needNetwork_thenOpen() {
        offline()
        for (action in listOf<() -> Unit>({ shop.onRestorePurchases(activity) }, { shop.onTransactionRecord(activity) },
            { shop.onUserFeedback(activity) }, { shop.openProtocol("jalnoren://x", 0, 0) })) {
            // Resetting the toasts before each action makes the latest toast belong to that action
            // alone.
            ShadowToast.reset()
            action()
            idle()
            assertEquals(netError, ShadowToast.getTextOfLatestToast())
        }
        // None of the four actions opened a dialog or logged anything while offline.
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertTrue(logs("ShopManager").isEmpty() && logs(PlatformSystem.TAG).isEmpty())

        online()
        shop.onRestorePurchases(activity)
        waitFor { logs("ShopManager").isNotEmpty() }
        // Restoring online logs a refresh with no goods id.
        assertEquals(listOf("refresh null"), logs("ShopManager"))
        shop.onTransactionRecord(activity)
        // The second ShopManager entry lists the goods ids of PayManager.transactionRecords.
        assertEquals("records screen over Activity: ${PayManager.transactionRecords().map { it.rxGoodsId }}", logs("ShopManager")[1])
        shop.onUserFeedback(activity)
        assertTrue(ShadowDialog.getLatestDialog() is CnFeedbackDialog)
        // The INTERNATIONAL_APP setting switches onUserFeedback from one feedback dialog class to
        // the other.
        AppSettings.set(ApkUtil.INTERNATIONAL_APP, "true")
        shop.onUserFeedback(activity)
        assertTrue(ShadowDialog.getLatestDialog() is IntlFeedbackDialog)
        shop.openProtocol("jalnoren://x", 0, 0)
        // Opened from the shop, the protocol is logged with source=4; the debug page below uses
        // source=3.
        assertEquals(listOf("jalnoren://x source=4"), logs(PlatformSystem.TAG))
        shop.onPrivacyPolicy(activity)
        assertEquals(Uri.parse("https://policy.example/privacy.html"), shadowOf(activity).nextStartedActivity.data)
        shop.onTermsOfService(activity)
        assertEquals(Uri.parse("https://policy.example/terms.html"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun verifyRewardAndPrices() {
        var result = ""
        for ((answer, expected) in listOf(true to "ok", false to "fail")) {
            // The dialog message is split on spaces, and words 0 and 2 are read as integers and
            // added, so 3 and 4 give 7. The wrong answer is that sum plus 1.
            shop.onVerify({ result = "ok" }, { result = "fail" })
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            val sum = shadowOf(dialog).message.split(" ").let { it[0].toInt() + it[2].toInt() }
            (shadowOf(dialog).view as EditText).setText((if (answer) sum else sum + 1).toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(expected, result)
        }
        // No reward video is loaded, so showRewordVideo refuses and returns false.
        assertFalse(shop.isRewardLoad())
        assertFalse(shop.showRewordVideo(true, false))

        val prices = ArrayList<Map<String, String>>()
        shop.getComProductInfo(mutableListOf("album_1", "unlock_all", "nothing"), Consumer { prices.add(it) })
        idle()
        // Outside the international app, getComProductInfo delivers nothing.
        assertTrue(prices.isEmpty())
        AppSettings.set(ApkUtil.INTERNATIONAL_APP, "true")
        shop.getComProductInfo(mutableListOf("album_1", "unlock_all", "nothing"), Consumer { prices.add(it) })
        waitFor { prices.isNotEmpty() }
        // The international app delivers one map with prices for the known skus only; "nothing" is
        // left out.
        assertEquals(mapOf("album_1" to "$1.99", "unlock_all" to "$9.99"), prices[0])
    }

    @Test
    fun intlFeedbackDialog_countsChecksAndPosts_tapsWithin500msIgnored() {
        val dialog = IntlFeedbackDialog(activity).apply { show() }
        val des = dialog.v<EditText>(R.id.etDes)
        assertEquals("0/300", dialog.v<TextView>(R.id.tvCount).text.toString())
        des.setText("   ")
        // The counter counts spaces too, but the blank description is still refused below.
        assertEquals("3/300", dialog.v<TextView>(R.id.tvCount).text.toString())
        tap(dialog, R.id.llBtn)
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast())

        // Waits past the 500 ms window so the next tap is not ignored.
        Thread.sleep(500)
        offline()
        des.setText("It stops")
        tap(dialog, R.id.llBtn)
        assertEquals(netError, ShadowToast.getTextOfLatestToast())
        // Offline, the description is kept and the dialog stays open.
        assertTrue(dialog.isShowing)

        Thread.sleep(500)
        online()
        dialog.v<EditText>(R.id.etContact).setText("me@example.com")
        tap(dialog, R.id.llBtn)
        waitFor { !dialog.isShowing }
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.feedback().size)
        // The posted form carries an empty tel, the app name, the contact and the description
        // under the key "discription".
        assertEquals(mapOf("tel" to "", "app_name" to "Welcome Audio", "contact" to "me@example.com", "discription" to "It stops"),
            server.feedback()[0])

        Thread.sleep(500)
        // Its first tap counts and toasts the empty-description message. The close and submit taps
        // that follow within 500 ms are both ignored, so the window spans both buttons.
        val second = IntlFeedbackDialog(activity).apply { show() }
        tap(second, R.id.llBtn)
        ShadowToast.reset()
        tap(second, R.id.ivClose)
        tap(second, R.id.llBtn)
        assertTrue(second.isShowing)
        assertEquals(0, ShadowToast.shownToastCount())
        Thread.sleep(500)
        tap(second, R.id.ivClose)
        assertFalse(second.isShowing)
    }

    @Test
    fun cnFeedbackDialog_countsCutsAndShowsServerAnswer() {
        val dialog = CnFeedbackDialog(activity).apply { show() }
        val des = dialog.v<EditText>(R.id.descInput)
        val count = dialog.v<TextView>(R.id.countText)
        assertEquals("0/300字", count.text.toString())
        // Input stops at 300 characters: the appended 301st character is cut and the counter stays
        // at 300.
        des.setText("a".repeat(300))
        des.setSelection(300)
        des.text.append("b")
        assertEquals("a".repeat(300), des.text.toString())
        assertEquals("300/300字", count.text.toString())

        // An empty description is refused on the spot. The whitespace-only one is sent, and the
        // server's refusal is shown as a toast while the dialog stays open.
        des.setText("")
        tap(dialog, R.id.submitButton)
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast())
        // The 1 s sleeps keep each submit clear of the previous tap.
        Thread.sleep(1000)
        des.setText(" ")
        tap(dialog, R.id.submitButton)
        waitFor { ShadowToast.getTextOfLatestToast() == "请填写问题描述" }
        assertTrue(dialog.isShowing)
        Thread.sleep(1000)
        // With the server stopped, the submit fails with a toast and the dialog stays open.
        server.stop()
        tap(dialog, R.id.submitButton)
        waitFor { ShadowToast.getTextOfLatestToast() == "提交反馈失败" }
        assertTrue(dialog.isShowing)

        // A restarted server can have a new base URL, so DOMAIN_URL is set again.
        server = StubServer.start()
        AppSettings.set(AppSettings.DOMAIN_URL, server.baseUrl())
        Thread.sleep(1000)
        des.setText("没有声音")
        tap(dialog, R.id.submitButton)
        waitFor { !dialog.isShowing }
        assertEquals("没有声音", server.feedback()[0]["discription"])
        // After closing, the dialog shows a success dialog that dismisses itself within 1.5 s of
        // looper time.
        val success = ShadowDialog.getLatestDialog()
        assertTrue(success.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertFalse(success.isShowing)
    }

    @Test
    fun purchaseResultDialog_successAndFailureWithRetry() {
        // The success dialog ignores the description it is given and hides both tvDes and ivClose.
        // The failure dialog shows both and its button offers a retry.
        val ok = PurchaseResultDialog(activity, "ignored", PurchaseResultDialog.ResultType.RESULT_SUCCESS).apply { show() }
        assertEquals(listOf("购买成功", " 好的 ", View.GONE, View.GONE, R.drawable.eshop_ic_dialog_pay_success), looks(ok))
        val fail = PurchaseResultDialog(activity, "card declined", PurchaseResultDialog.ResultType.RESULT_FAILURE).apply { show() }
        assertEquals(listOf("购买失败", " 重试 ", View.VISIBLE, View.VISIBLE, R.drawable.eshop_ic_dialog_pay_fail), looks(fail))
        assertEquals("card declined", fail.v<TextView>(R.id.tvDes).text.toString())
        // An empty description hides tvDes, also through the constructor that takes an Int type.
        assertEquals(View.GONE, PurchaseResultDialog(activity, "", 1).v<View>(R.id.tvDes).visibility)
        var retried = 0
        // The retry listener runs on each llBtn tap, and ivClose dismisses the dialog.
        fail.setRetryListener { retried++ }
        tap(fail, R.id.llBtn)
        assertEquals(1, retried)
        tap(fail, R.id.ivClose)
        assertFalse(fail.isShowing)
    }

    @Test
    fun debugPage_buttonsTryProtocolsAndShowFailedPurchase() {
        // The debug flag is set before registering, and the buttons come from the page registered
        // last.
        App.get().debug = true
        ShopUtils.registerDebugPage()
        val buttons = DebugSystemManager.getInstance().pages.values.last().associateBy { it.title }
        buttons.getValue("打开商城").onClick()
        buttons.getValue("打开商品详情").onClick()
        val protocols = listOf("jalnoren://account/openGoodsPage", "jalnoren://account/openGoodsDetail?{\"moduleId\":\"26107\"}")
        // Each of the two buttons logs its protocol under BBLog with " 1" and opens it with
        // source=3.
        assertEquals(protocols.map { "$it 1" }, logs("BBLog"))
        assertEquals(protocols.map { "$it source=3" }, logs(PlatformSystem.TAG))
        // The failure button shows a purchase-failure dialog whose button answers with a retry
        // toast.
        buttons.getValue("购买失败").onClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("购买失败", dialog.v<TextView>(R.id.tvTitle).text.toString())
        tap(dialog, R.id.llBtn)
        assertEquals("失败重试", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Collects the title, the button text, the visibility of tvDes and ivClose, and the resource
     * id the top image was drawn from.
     */
    private fun looks(dialog: Dialog) = listOf(dialog.v<TextView>(R.id.tvTitle).text.toString(),
        dialog.v<TextView>(R.id.tvBtn).text.toString(), dialog.v<View>(R.id.tvDes).visibility,
        dialog.v<View>(R.id.ivClose).visibility,
        shadowOf(dialog.v<ImageView>(R.id.ivTop).drawable).createdFromResId)

    /**
     * The !! turns a missing view into a NullPointerException instead of a null.
     */
    private fun <T : View> Dialog.v(id: Int): T = findViewById(id)!!

    /**
     * The looper is idled after the click so that toasts and dismissals posted by the handler take
     * effect.
     */
    private fun tap(dialog: Dialog, id: Int) {
        dialog.v<View>(id).performClick()
        idle()
    }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Fetched from the application on every use, so offline() and online() act on the same shadow
     * service.
     */
    private val connectivity get() = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!

    private fun offline() = shadowOf(connectivity).setActiveNetworkInfo(null)

    private fun online() = shadowOf(connectivity).setActiveNetworkInfo(network)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles the main looper before each check and sleeps 10 ms between tries. check throws "no
     * answer" after ten seconds.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "no answer" }
            Thread.sleep(10)
        }
    }
}
