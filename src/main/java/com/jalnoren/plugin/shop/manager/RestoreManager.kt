/*
 * Restores purchases through GooglePlayPurchaseManager and, when the store answers, reloads every
 * shop goods by refreshing with a null id.
 */
package com.jalnoren.plugin.shop.manager

import com.jalnoren.bean.OwnPurchaseBean
import com.jalnoren.plugin.googleplaypurchases.manager.GooglePlayPurchaseManager
import com.jalnoren.plugin.shop.PluginShop
import rx.Observer

/**
 * 作用：恢复购买，完成后刷新商店
 */
class RestoreManager private constructor() {

    fun restore() {
        GooglePlayPurchaseManager.queryPurchasesAsync(object : Observer<MutableList<OwnPurchaseBean>> {
            override fun onCompleted() = Unit

            // Errors are dropped: the shop is not refreshed and the caller hears nothing.
            override fun onError(e: Throwable?) = Unit

            override fun onNext(purchases: MutableList<OwnPurchaseBean>) = PluginShop.refresh(null)
        })
    }

    companion object {
        private val instance = RestoreManager()

        fun getInstance() = instance
    }
}
