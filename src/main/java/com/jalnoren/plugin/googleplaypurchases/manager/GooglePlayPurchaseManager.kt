/*
 * Wraps one Play Billing client to fetch product details, start purchases and restore owned
 * products. Each store call first goes through connected, which starts the connection when the
 * client is not ready. pay stores a single pending PurchaseObserver, which onPurchasesUpdated
 * takes and clears, so a new pay before the last flow ends replaces the earlier observer. A
 * restore rebuilds the owned map and the per-sku SpUtil token keys from in-app purchases, then
 * hands subscriptions on. A VIP subscription flag and an ads-removed flag are also kept in SpUtil.
 */
package com.jalnoren.plugin.googleplaypurchases.manager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.jalnoren.app.App
import com.jalnoren.bean.OwnPurchaseBean
import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.managers.paymethod.PayMethodData
import com.jalnoren.utils.SpUtil
import kotlin.jvm.internal.Ref
import rx.Observer

/**
 * 作用：Google Play 商店调用（商品详情、支付、恢复购买），记录购买与 Token、去广告与订阅状态
 */
object GooglePlayPurchaseManager : PurchasesUpdatedListener {

    private const val SUBSCRIBE_VIP = "subscribe_vip"

    /**
     * Built on first use with the application context and this object as the purchase listener, so
     * every flow's result arrives in onPurchasesUpdated.
     */
    private val client: BillingClient by lazy {
        BillingClient.newBuilder(App.get()).setListener(this).enablePendingPurchases().build()
    }
    /**
     * Maps each sku to its owned product in insertion order. getOwnPurchases hands out this map
     * itself, so callers see later records and clears.
     */
    private val ownPurchases = LinkedHashMap<String, OwnPurchaseBean>()
    /**
     * Set by pay just before a flow starts; null when no flow is waiting.
     */
    private var payObserver: PurchaseObserver? = null

    fun getSkuDetails(skuList: List<String>, observer: Observer<List<SkuDetailBean>>?) {
        querySkuDetails(skuList, { observer?.onError(it) }) { details ->
            observer?.onNext(details.map { it.toSkuDetailBean() })
        }
    }

    fun pay(data: PayMethodData, observer: Observer<String>?) {
        val sku = data.sku.orEmpty()
        querySkuDetails(listOf(sku), { observer?.onError(it) }) { details ->
            val detail = details.firstOrNull()
            // When the store returns no details for the sku, the flow is never started and the
            // observer gets an error naming the sku.
            if (detail == null) {
                observer?.onError(Throwable("No product $sku"))
                return@querySkuDetails
            }
            // Stored before launching, so a result delivered through onPurchasesUpdated finds it.
            payObserver = PurchaseObserver(observer, sku, data)
            val params = BillingFlowParams.newBuilder().setSkuDetails(detail).build()
            val result = client.launchBillingFlow(App.get().curAct, params)
            // A flow that fails to start is passed to onPurchasesUpdated here, which clears
            // payObserver and reports the result's debug message as an error.
            if (result.responseCode != BillingResponseCode.OK) {
                onPurchasesUpdated(result, null)
            }
        }
    }

    /** The end of a purchase flow: its purchases go to the pay's PurchaseObserver. */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val observer = payObserver ?: return
        // Cleared before notifying, so a second update for the same flow finds no observer and is
        // ignored.
        payObserver = null
        if (billingResult.responseCode == BillingResponseCode.OK) {
            observer.onNext(purchases)
        } else {
            observer.onError(Throwable(billingResult.debugMessage))
        }
    }

    /** Restore: records what the store holds; in-app unlock/ads products first, then subscriptions. */
    fun queryPurchasesAsync(observer: Observer<MutableList<OwnPurchaseBean>>?) {
        // Filled while in-app purchases are scanned and handed to RestorePurchasesObserver. With
        // several matching purchases, the last one scanned wins.
        val unlockRef = Ref.ObjectRef<Purchase?>()
        val adsRef = Ref.ObjectRef<Purchase?>()
        val restoreObserver = RestorePurchasesObserver(unlockRef, adsRef, observer)
        connected({ restoreObserver.onError(it) }) {
            client.queryPurchasesAsync(ProductType.INAPP) { result, purchases ->
                if (result.responseCode != BillingResponseCode.OK) {
                    restoreObserver.onError(Throwable(result.debugMessage))
                    return@queryPurchasesAsync
                }
                // The map is rebuilt only after a successful in-app query; on failure the previous
                // entries stay.
                ownPurchases.clear()
                for (purchase in purchases) {
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        continue
                    }
                    for (sku in purchase.products) {
                        recordPurchase(sku, purchase.purchaseToken)
                        // These are prefix checks: "unlock_all_2" sets unlockRef and "remove_ads"
                        // sets adsRef. A product that matches neither is still recorded.
                        if (sku.startsWith("unlock_all")) unlockRef.element = purchase
                        if (sku.startsWith("remove_ads")) adsRef.element = purchase
                    }
                }
                // Subscriptions are queried only after the in-app pass. They are passed on
                // unfiltered and are not recorded here.
                client.queryPurchasesAsync(ProductType.SUBS) { subsResult, subs ->
                    if (subsResult.responseCode == BillingResponseCode.OK) {
                        restoreObserver.onNext(subs)
                    } else {
                        restoreObserver.onError(Throwable(subsResult.debugMessage))
                    }
                }
            }
        }
    }

    /** Records an owned product and its token; a null token means it is not owned. */
    fun recordPurchase(sku: String, token: String?) {
        // Removing also drops the stored token key, e.g. recordPurchase("remove_ads", null)
        // deletes "plugin_google_purchases_token_remove_ads".
        if (token == null) {
            ownPurchases.remove(sku)
            SpUtil.remove("plugin_google_purchases_token_$sku")
        } else {
            ownPurchases[sku] = OwnPurchaseBean(sku, arrayListOf(sku))
            SpUtil.putString("plugin_google_purchases_token_$sku", token)
        }
    }

    fun saveSubscriptionPurchase(products: List<String>, token: String) {
        for (sku in products) {
            recordPurchase(sku, token)
        }
    }

    fun getOwnPurchases(): Map<String, OwnPurchaseBean> = ownPurchases

    fun setAdsRemoved(removed: Boolean) {
        SpUtil.putBoolean("plugin_google_purchases_ads_removed", removed)
    }

    /** Asks the store whether a VIP subscription is still held. */
    fun refreshSubscriptionState() {
        // Connection errors are ignored here, and a failed query leaves the stored VIP flag as it
        // was.
        connected({}) {
            client.queryPurchasesAsync(ProductType.SUBS) { result, subs ->
                if (result.responseCode == BillingResponseCode.OK) {
                    // True if any purchased subscription has a product containing "subscribe_vip",
                    // e.g. "subscribe_vip_year".
                    val held = subs.any { p ->
                        p.purchaseState == Purchase.PurchaseState.PURCHASED && p.products.any { it.contains(SUBSCRIBE_VIP) }
                    }
                    SpUtil.putBoolean("plugin_google_purchases_subscribe_vip", held)
                }
            }
        }
    }

    private fun connected(onError: (Throwable) -> Unit, onReady: () -> Unit) {
        if (client.isReady) {
            return onReady()
        }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    onReady()
                } else {
                    onError(Throwable(billingResult.debugMessage))
                }
            }

            // A later disconnect is not reported; the next call checks isReady again.
            override fun onBillingServiceDisconnected() = Unit
        })
    }

    /** Details of in-app products, then of subscriptions (skus holding "subscribe_vip"). */
    private fun querySkuDetails(skuList: List<String>, onError: (Throwable) -> Unit, onDetails: (List<SkuDetails>) -> Unit) {
        // Example: ["remove_ads", "subscribe_vip_month"] gives inApp ["remove_ads"] and subs
        // ["subscribe_vip_month"]. The in-app query runs first, and onDetails gets the in-app
        // details followed by the subscription details. If the in-app query fails, subscriptions
        // are not queried and onError runs once.
        val (subs, inApp) = skuList.partition { it.contains(SUBSCRIBE_VIP) }
        connected(onError) {
            query(ProductType.INAPP, inApp, onError) { found -> query(ProductType.SUBS, subs, onError) { onDetails(found + it) } }
        }
    }

    private fun query(type: String, skus: List<String>, onError: (Throwable) -> Unit, onDetails: (List<SkuDetails>) -> Unit) {
        // An empty list skips the store call and answers with an empty list, so a sku list of only
        // one kind still reaches onDetails.
        if (skus.isEmpty()) {
            return onDetails(emptyList())
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()
        client.querySkuDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingResponseCode.OK) onDetails(details) else onError(Throwable(result.debugMessage))
        }
    }

    /**
     * Only title, price and sku are copied, and the discount price is set to the same price.
     * priceAmountMicros is the price in millionths of the currency unit, e.g. 1990000 for 1.99.
     */
    private fun SkuDetails.toSkuDetailBean() = SkuDetailBean(null, title, null, price, sku, null).also {
        it.setDiscountPrice(price)
        it.setPriceAmountMicros(priceAmountMicros)
    }
}
