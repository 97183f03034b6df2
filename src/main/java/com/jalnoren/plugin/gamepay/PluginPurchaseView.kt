/*
 * Shows a store item before it is bought as a system dialog on the app's current page, with the
 * item's name as title and its price as message, and reports through one rx Observer. Buy passes
 * the pay data and the same observer to GooglePlayPurchasesPao.pay, so the store's results go
 * straight to the caller. The close button and cancelling the dialog both send "5".
 */
package com.jalnoren.plugin.gamepay

import android.app.AlertDialog
import android.content.Context
import com.jalnoren.app.App
import com.jalnoren.base.AppModule
import com.jalnoren.base.constants.AppModuleName
import com.jalnoren.baseservice.R
import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.managers.paymethod.PayMethodData
import com.jalnoren.plugins.interfaces.IPurchaseView
import com.jalnoren.plugins.pao.GooglePlayPurchasesPao
import rx.Observer

/**
 * The "PurchaseView" module: a dialog with the item's name and price. Buy pays through the store;
 * close answers "5".
 */
class PluginPurchaseView(context: Context) : AppModule<IPurchaseView>(context), IPurchaseView {
    override fun desc(): String = AppModuleName.PurchaseView

    override fun getModuleName(): String = AppModuleName.PurchaseView

    override fun getModuleImpl(): IPurchaseView = this

    override fun show(data: PayMethodData, skuDetail: SkuDetailBean, callback: Observer<String>) {
        // With no current page no dialog is shown, and the observer gets onError instead.
        val activity = App.get().curAct ?: return callback.onError(Throwable("No page to show the purchase on"))
        AlertDialog.Builder(activity)
            .setTitle(skuDetail.name)
            .setMessage(skuDetail.price)
            .setPositiveButton(R.string.bb_common_purchase_buy) { _, _ -> GooglePlayPurchasesPao.pay(data, callback) }
            .setNegativeButton(R.string.bb_common_purchase_close) { _, _ -> callback.onNext("5") }
            .setOnCancelListener { callback.onNext("5") }
            .show()
    }
}
