/*
 * Turns the purchase list from a billing query into local entitlements for one requested sku, then
 * reports a status string to the wrapped observer. A null list records the sku with no token and
 * emits "2". The first purchased item that matches grants subscription or one-time benefits,
 * records its token and an analytics event, and emits "1". When nothing matches, the wrapped
 * observer gets an error instead. Upstream errors pass straight through, and completion is never
 * forwarded.
 */
package com.jalnoren.plugin.googleplaypurchases.manager

import com.android.billingclient.api.Purchase
import com.jalnoren.managers.paymethod.PayMethodData
import com.jalnoren.utils.SpUtil
import com.ralbetec.jalnoren.base.proxy.AnalysisManager
import rx.Observer

/**
 * 作用：购买成功后的回调
 */
class PurchaseObserver(
    private val observer: Observer<String>?,
    private val sku: String,
    private val data: PayMethodData
) : Observer<List<Purchase>?> {

    /**
     * Completion is swallowed here, so the wrapped observer only ever receives onNext or onError
     * from this class.
     */
    override fun onCompleted() {}

    override fun onError(e: Throwable) {
        observer?.onError(e)
    }

    override fun onNext(purchasesList: List<Purchase>?) {
        if (purchasesList == null) {
            // 未查询到购买记录
            GooglePlayPurchaseManager.recordPurchase(sku, null)
            observer?.onNext("2")
            return
        }
        for (purchase in purchasesList) {
            // 通过sku判断对应的交易
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue
            }
            // A purchase matches on either the requested sku or data.oldSku. Only the first
            // purchased match is handled, because the method returns right after it.
            if (purchase.products.contains(sku) || purchase.products.contains(data.oldSku)) {
                // The branch is chosen by the requested sku, not by the purchase's products. For
                // example, a sku containing "subscribe_vip" takes the subscription path even when
                // the match came through oldSku.
                if (sku.contains("subscribe_vip")) {
                    // 订阅
                    GooglePlayPurchaseManager.setAdsRemoved(true)
                    GooglePlayPurchaseManager.refreshSubscriptionState()
                    SpUtil.putBoolean("plugin_google_purchases_unlock_all", true)
                    SpUtil.putBoolean("plugin_google_purchases_subscribe_vip", true)
                } else {
                    // 单品是否移除广告
                    if (purchase.products.contains("remove_ads") || purchase.products.contains("remove_ads_7days")) {
                        GooglePlayPurchaseManager.setAdsRemoved(true)
                    }
                    // 单品是否内购全部
                    if (purchase.products.contains("unlock_all") || purchase.products.contains("unlock_all2") || purchase.products.contains("unlock_all3")) {
                        SpUtil.putBoolean("plugin_google_purchases_unlock_all", true)
                    }
                }
                // 记录Token
                GooglePlayPurchaseManager.recordPurchase(sku, purchase.purchaseToken)
                AnalysisManager.recordEvent(
                    "V362A5366_C127_70C8_2CAF_89FC1C890C31",
                    purchase.orderId.takeIf { !it.isNullOrEmpty() } ?: "无订单号"
                )
                observer?.onNext("1")
                return
            }
        }
        // Reached when the list is empty or no purchased item matches either sku.
        observer?.onError(Throwable("unknown"))
    }
}
