/*
 * Rebuilds the local unlock-all, subscription and ad-removal flags after a restore query. It
 * combines subscriptions found in the purchase list with purchases already held in two shared
 * references. Both onNext and onError write the flags and then emit the manager's own-purchase
 * values, so the caller gets a list either way. Only onNext touches the subscription flag.
 */
package com.jalnoren.plugin.googleplaypurchases.manager

import com.android.billingclient.api.Purchase
import com.jalnoren.bean.OwnPurchaseBean
import com.jalnoren.utils.SpUtil
import kotlin.jvm.internal.Ref
import rx.Observer

/**
 * 作用：恢复购买结果
 */
class RestorePurchasesObserver(
    private val unlockRef: Ref.ObjectRef<Purchase?>,
    private val adsRef: Ref.ObjectRef<Purchase?>,
    private val observer: Observer<MutableList<OwnPurchaseBean>>?
) : Observer<List<Purchase>> {

    override fun onCompleted() {}

    override fun onError(e: Throwable) {
        // On failure only the references decide. Unlock-all comes from unlockRef alone, and ads
        // are removed if either reference holds a purchase.
        SpUtil.putBoolean("plugin_google_purchases_unlock_all", unlockRef.element != null)
        GooglePlayPurchaseManager.setAdsRemoved(adsRef.element != null || unlockRef.element != null)
        observer?.onNext(GooglePlayPurchaseManager.getOwnPurchases().values.toMutableList())
    }

    override fun onNext(purchasesList: List<Purchase>) {
        // Ends as the last purchased item with any subscribe_vip product. Each such item is also
        // saved to the manager as it is found.
        var subPurchase: Purchase? = null
        for (purchase in purchasesList) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue
            }
            for (sku in purchase.products) {
                // 首先判断是否有订阅
                if (sku.contains("subscribe_vip")) {
                    GooglePlayPurchaseManager.saveSubscriptionPurchase(purchase.products, purchase.purchaseToken)
                    subPurchase = purchase
                }
            }
        }
        SpUtil.putBoolean("plugin_google_purchases_unlock_all", unlockRef.element != null || subPurchase != null)
        SpUtil.putBoolean("plugin_google_purchases_subscribe_vip", subPurchase != null)
        if (subPurchase != null) {
            // 刷新订阅状态
            GooglePlayPurchaseManager.refreshSubscriptionState()
        }
        // The references are read when the result arrives, so whatever they hold then decides the
        // flags. For example, with only adsRef set, unlock-all is false but ads are removed.
        GooglePlayPurchaseManager.setAdsRemoved(adsRef.element != null || unlockRef.element != null || subPurchase != null)
        observer?.onNext(GooglePlayPurchaseManager.getOwnPurchases().values.toMutableList())
    }
}
