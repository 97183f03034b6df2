/*
 * Stand-in for the maker's shop SDK entry: it holds the app's ShopCallback, which its shop screens
 * call. The screens themselves are not here: opening the records screen and refreshing the shop are
 * written to the log under the tag "ShopManager".
 */
package com.ralbetec.jalnoren.eshop

import android.app.Activity
import android.util.Log
import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean

object ShopManager {

    const val TAG = "ShopManager"

    var callback: ShopCallback? = null

    fun openShopRecordsActivity(activity: Activity, records: List<EshopPayDataBean>) {
        Log.i(TAG, "records screen over ${activity.javaClass.simpleName}: ${records.map { it.rxGoodsId }}")
    }

    /** Reloads the shop's state of one goods (all goods for null). */
    fun refresh(goodsId: String?) {
        Log.i(TAG, "refresh $goodsId")
    }
}
