/*
 * Tests the purchase layer under Robolectric, covering goods lookup in InAppGoodsManager, paying
 * through PurchaseManager and GooglePlayPurchasesPao, the paid and reward purchase lists, and the
 * observers that write preference flags. Each test starts a StubServer and points
 * AppSettings.DOMAIN_URL at it. It also empties the managers' static lists and cache through
 * reflection, so every test begins as a new process would. Asynchronous answers land in a Rec
 * observer. answered() and waitFor pump the main looper until an item or an error arrives, and
 * fail after ten seconds. tearDown puts the global settings and TestStore back, so no test depends
 * on the one before it.
 */
package com.jalnoren.plugin.gamepay

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import com.android.billingclient.api.TestStore
import com.jalnoren.app.AppSettings
import com.jalnoren.bean.OwnPurchaseBean
import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.managers.paymethod.PayMethodData
import com.jalnoren.plugin.gamepay.manager.InAppGoodsManager
import com.jalnoren.plugin.gamepay.manager.PurchaseManager
import com.jalnoren.plugin.googleplaypurchases.manager.PurchaseObserver
import com.jalnoren.plugin.googleplaypurchases.manager.RestorePurchasesObserver
import com.jalnoren.plugins.pao.GooglePlayPurchasesPao
import com.jalnoren.stubserver.StubServer
import com.jalnoren.utils.SpUtil
import kotlin.jvm.internal.Ref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import rx.Observer

@RunWith(RobolectricTestRunner::class)
class PurchasesTest {
    private lateinit var server: StubServer

    /**
     * Records every onNext item in order and keeps only the latest error. onCompleted is ignored,
     * so a test judges an answer only by next or error.
     */
    class Rec<T> : Observer<T> {
        val next = ArrayList<T>()
        var error: Throwable? = null
        override fun onCompleted() = Unit
        override fun onError(e: Throwable?) { error = e }
        override fun onNext(t: T) { next.add(t) }
    }

    @Before
    fun setUp() {
        server = StubServer.start()
        AppSettings.set(AppSettings.DOMAIN_URL, server.baseUrl())
        // As a new process: the managers hold nothing in memory (the preferences are new per test).
        for (name in listOf("alreadyPaidList", "rewardPayList")) (static(PurchaseManager::class.java, name) as MutableMap<*, *>).clear()
        (static(PurchaseManager::class.java, "skuDetailList") as MutableList<*>).clear()
        setStatic(PurchaseManager::class.java, "isRefreshList", true)
        // Without this, fetchGoods could answer from goods that an earlier test left in memory,
        // which would hide the server-then-memory order being tested.
        setStatic(InAppGoodsManager::class.java, "cachedGoods", null)
    }

    @After
    fun tearDown() {
        // AppSettings and TestStore are process-wide, so the domain, purchase_type and paid state
        // are reset here or they would carry into the next test.
        server.stop()
        AppSettings.set(AppSettings.DOMAIN_URL, "")
        AppSettings.set("purchase_type", "none")
        TestStore.setPaid(false)
    }

    @Test
    fun fetchGoods_fromServerThenMemory_elseFromStore() {
        // The "down/" path makes the server request fail. With null skus there is nothing to fall
        // back on, so the observer gets an error. With an explicit sku list, the store still
        // answers with its price.
        AppSettings.set(AppSettings.DOMAIN_URL, server.baseUrl() + "down/")
        assertNotNull(goods(null).error)
        assertEquals("$1.99", goods(listOf("album_1")).next[0].single().price)

        AppSettings.set(AppSettings.DOMAIN_URL, server.baseUrl())
        // After a good fetch, album_1 carries the server's name, both prices and its modules.
        // priceAmountMicros follows the billing convention of price × 1,000,000: $1.99 gives
        // 1990000.
        val list = goods(null).next[0]
        val album = list.first { it.sku == "album_1" }
        assertEquals(listOf("Album 1", "$2.99", "$1.99", 1990000L, listOf("1001")),
            listOf(album.name, album.price, album.discountPrice, album.priceAmountMicros, album.moduleIDList))
        // With the server down again, the same sku list comes back, so the list from the last good
        // fetch is kept in memory.
        AppSettings.set(AppSettings.DOMAIN_URL, server.baseUrl() + "down/")
        assertEquals(list.map { it.sku }, goods(null).next[0].map { it.sku })
    }

    @Test
    fun pay_directThroughStore_orThroughPurchaseView() {
        // While TestStore is unpaid, pay ends in an error and a failure toast, and nothing is
        // added to the purchases.
        assertNotNull(pay(data("album_1", 1)).error)
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast())
        assertTrue(PurchaseManager.getAllPurchases().isEmpty())

        // Once TestStore is paid, payType 1 answers "1", shows the success toast, sets
        // bb_pay_union_vip and records album_1.
        TestStore.setPaid(true)
        assertEquals(listOf("1"), pay(data("album_1", 1)).next)
        assertEquals("Purchase successful", ShadowToast.getTextOfLatestToast())
        assertTrue(SpUtil.getBoolean("bb_pay_union_vip", false))
        assertEquals(listOf("album_1"), skus(PurchaseManager.getAllPurchases()))

        // With purchase_type "timeLimit" and payType 0, pay shows a dialog titled with the goods
        // name and price instead of going straight to the store.
        AppSettings.set("purchase_type", "timeLimit")
        Robolectric.buildActivity(Activity::class.java).setup()
        // The negative button answers "5" and leaves album_2 unpaid. The positive button answers
        // "1" and adds album_2, which is what the assertion below checks.
        for ((button, result) in listOf(DialogInterface.BUTTON_NEGATIVE to "5", DialogInterface.BUTTON_POSITIVE to "1")) {
            val rec = Rec<String>().also { PurchaseManager.pay(data("album_2", 0), it) }
            waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals(listOf("Album 2", "$1.99"), listOf(shadowOf(dialog).title, shadowOf(dialog).message).map { it.toString() })
            dialog.getButton(button).performClick()
            assertEquals(listOf(result), rec.answered().next)
            assertEquals(result != "5", "album_2" in skus(PurchaseManager.getAllPurchases()))
        }
    }

    @Test
    fun queryPurchases_firstAnswerReplacesPaidList() {
        // The album_1 added locally is dropped. The first store answer lists only remove_ads, and
        // it replaces the paid list instead of merging into it.
        PurchaseManager.addPaidPurchase(OwnPurchaseBean("album_1", null))
        TestStore.setPaid(true)
        Rec<String>().also { GooglePlayPurchasesPao.pay(data("remove_ads", 1), it) }.answered()
        val rec = Rec<List<OwnPurchaseBean>>().also { PurchaseManager.queryPurchases(it) }.answered()
        assertEquals(listOf("remove_ads"), skus(rec.next[0]))
        assertEquals(listOf("remove_ads"), skus(PurchaseManager.getAllPurchases()))
        assertTrue(SpUtil.getBoolean("bb_pay_union_vip", false))
    }

    @Test
    fun getAllPurchases_keepsLiveRewardsAndPaid_acrossRestart() {
        // Loads the server goods. getAllPurchases fills each purchase's moduleIDList from these
        // goods, for example three modules for unlock_all.
        goods(null)
        val oneDay = OwnPurchaseBean("remove_ads", null)
        // Each reward is stored under the purchase_type set just before it. The empty sku marks
        // the oneDay case, which reuses the remove_ads bean so its purchaseTime can be moved 25
        // hours back below, past one day.
        for ((type, sku) in listOf("forever" to "album_2", "oneDay" to "", "timeLimit" to "unlock_all")) {
            AppSettings.set("purchase_type", type)
            PurchaseManager.addRewardPurchase(if (sku.isEmpty()) oneDay else OwnPurchaseBean(sku, null))
        }
        oneDay.purchaseTime = System.currentTimeMillis() - 25 * 3600_000L
        PurchaseManager.addPaidPurchase(OwnPurchaseBean("album_1", null))
        val modules = { all: List<OwnPurchaseBean> -> all.associate { it.sku to it.moduleIDList } }
        // The expired oneDay reward is gone, while the forever reward, the timeLimit reward and
        // the paid album_1 remain.
        assertEquals(mapOf("album_2" to listOf("1002"), "unlock_all" to listOf("1001", "1002", "2001"), "album_1" to listOf("1001")),
            modules(PurchaseManager.getAllPurchases()))

        // Switching purchase_type to "forever" drops unlock_all, the timeLimit reward. A
        // PurchaseManager loaded afresh from the preferences reads back the same two entries.
        AppSettings.set("purchase_type", "forever")
        val kept = mapOf("album_2" to listOf("1002"), "album_1" to listOf("1001"))
        assertEquals(kept, modules(PurchaseManager.getAllPurchases()))
        val restarted = restartedPurchaseManager()
        // The restarted object's class comes from another class loader and is not this test's
        // PurchaseManager type, so getAllPurchases is called by reflection.
        @Suppress("UNCHECKED_CAST")
        assertEquals(kept, modules(restarted.javaClass.getMethod("getAllPurchases").invoke(restarted) as List<OwnPurchaseBean>))
    }

    @Test
    fun findPayMethod_onlySkuOfExactlyThatModule() {
        goods(null)
        // Only album_2 has exactly module 1002. "2001" gives null even though unlock_all lists
        // 2001 among its three modules.
        val found = PurchaseManager.findPayMethod("1002")!!
        assertEquals(listOf("album_2", "Album 2", true), listOf(found.sku, found.name, found.isDirectPurchase))
        assertNull(PurchaseManager.findPayMethod("2001"))
    }

    @Test
    fun observers_setFlagsAfterPayAndRestore() {
        // Each successful buy sets its own flag: remove_ads sets ads_removed, unlock_all sets
        // unlock_all, and subscribe_vip_month later sets subscribe_vip.
        TestStore.setPaid(true)
        buy("remove_ads")
        assertEquals(listOf(true, false, false), flags())
        buy("unlock_all")
        assertEquals(listOf(true, true, false), flags())
        assertNotNull(SpUtil.getString("plugin_google_purchases_token_unlock_all", null))
        assertTrue(ShadowLog.getLogsForTag("AnalysisManager").isNotEmpty())
        // PurchaseObserver.onNext(null), called directly with album_1 data of payType 1, answers
        // "2" rather than the "1" that GooglePlayPurchasesPao.pay gives.
        assertEquals(listOf("2"), Rec<String>().also { PurchaseObserver(it, "album_1", data("album_1", 1)).onNext(null) }.next)

        // A restore that the unpaid store answers with nothing returns an empty list and clears
        // all three flags. After the subscription is bought, restore returns it and all three
        // flags stay set.
        TestStore.setPaid(false)
        assertEquals(emptyList<String>(), skus(restore()))
        assertEquals(listOf(false, false, false), flags())
        TestStore.setPaid(true)
        buy("subscribe_vip_month")
        assertEquals(listOf(true, true, true), flags())
        assertEquals(listOf("subscribe_vip_month"), skus(restore()))
        assertEquals(listOf(true, true, true), flags())
        // a failed restore sets the flags from what the references hold (nothing here)
        val failed = Rec<MutableList<OwnPurchaseBean>>().also { RestorePurchasesObserver(Ref.ObjectRef(), Ref.ObjectRef(), it).onError(Throwable("store")) }
        // The failed restore clears ads_removed and unlock_all but leaves subscribe_vip set, and
        // the observer still receives exactly one list.
        assertEquals(listOf(false, false, true), flags())
        assertEquals(1, failed.next.size)
    }

    /**
     * Passes the sku in the first and fifth positions and as the only module id, with empty
     * strings in the other text positions.
     */
    private fun data(sku: String, payType: Int) = PayMethodData.createPurchasingData(sku, "", "", "", sku, payType, listOf(sku))

    private fun pay(data: PayMethodData) = Rec<String>().also { PurchaseManager.pay(data, it) }.answered()

    private fun buy(sku: String) = assertEquals(listOf("1"), Rec<String>().also { GooglePlayPurchasesPao.pay(data(sku, 1), it) }.answered().next)

    private fun restore() = Rec<List<OwnPurchaseBean>>().also { GooglePlayPurchasesPao.queryPurchasesAsync(it) }.answered().next[0]

    private fun goods(skus: List<String>?) = Rec<List<SkuDetailBean>>().also { InAppGoodsManager.fetchGoods(skus, it) }.answered()

    private fun skus(list: List<OwnPurchaseBean>) = list.map { it.sku }

    private fun flags() = listOf("ads_removed", "unlock_all", "subscribe_vip").map { SpUtil.getBoolean("plugin_google_purchases_$it", false) }

    /**
     * Returns the same Rec after it has an answer, so calls can chain on its next or error.
     */
    private fun <T> Rec<T>.answered() = apply { waitFor { next.isNotEmpty() || error != null } }

    /**
     * Work posted to the main thread runs only when the Robolectric looper is idled, so the looper
     * is idled before every check. The 10 ms sleep lets background threads progress. check throws
     * IllegalStateException "no answer" after ten seconds.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "no answer" }
            Thread.sleep(10)
        }
    }

    /**
     * getDeclaredField finds only fields declared on owner itself. The null receiver reads the
     * static value.
     */
    private fun static(owner: Class<*>, name: String): Any? = owner.getDeclaredField(name).apply { isAccessible = true }.get(null)

    private fun setStatic(owner: Class<*>, name: String, value: Any?) = owner.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    /** PurchaseManager as a new process loads it: its classes read afresh, its lists from the preferences. */
    private fun restartedPurchaseManager(): Any {
        // Every class whose name starts with this one is redefined, including PurchaseManager's
        // nested and companion classes.
        val name = PurchaseManager::class.java.name
        val parent = PurchaseManager::class.java.classLoader!!
        // The loader defines those classes from the parent's own .class bytes, so their static
        // state starts over. Every other class goes to the parent, so beans like OwnPurchaseBean
        // stay the same type. findLoadedClass prevents defining a class twice, which would throw
        // LinkageError.
        val loader = object : ClassLoader(parent) {
            override fun loadClass(n: String, resolve: Boolean): Class<*> = if (!n.startsWith(name)) super.loadClass(n, resolve)
            else findLoadedClass(n) ?: parent.getResourceAsStream(n.replace('.', '/') + ".class")!!.readBytes().let { defineClass(n, it, 0, it.size) }
        }
        // Reading the Kotlin object's INSTANCE field initializes the fresh copy, which reads its
        // lists from the preferences.
        return loader.loadClass(name).getField("INSTANCE").get(null)
    }
}
