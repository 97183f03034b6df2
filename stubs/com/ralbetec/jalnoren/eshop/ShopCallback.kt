/*
 * Stand-in for the maker's shop SDK: the callback through which its shop screens ask the app for
 * data and report what the user did (only the members the app overrides).
 */
package com.ralbetec.jalnoren.eshop

import android.app.Activity
import com.ralbetec.jalnoren.eshop.bean.EshopAnalyse
import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean
import com.ralbetec.jalnoren.eshop.bean.EshopUnlockBean
import io.reactivex.functions.Consumer

interface ShopCallback {
    fun gameCallback(bean: EshopUnlockBean)
    fun getComProductInfo(ids: MutableList<String>, consumer: Consumer<MutableMap<String, String>>)
    fun getShopDetailJsonFromLocal(): String
    fun getShopPageJsonFromLocal(): String
    fun isRewardLoad(): Boolean
    fun needLimitMemoryUsage(): Boolean
    fun onCloseShop(id: String?, isClick: Boolean)
    fun onExposure(row: Int, protocol: String)
    fun onPay(activity: Activity, data: EshopPayDataBean?, analyse: EshopAnalyse)
    fun onPayCallback(sType: Int, isSuccess: Boolean, msg: String)
    fun onPrivacyPolicy(activity: Activity)
    fun onRestorePurchases(activity: Activity)
    fun onRewardResult(isRewardSuccess: Boolean)
    fun onTermsOfService(activity: Activity)
    fun onTransactionRecord(activity: Activity)
    fun onUserFeedback(activity: Activity)
    fun onVerify(onSuccess: () -> Unit, onFail: () -> Unit)
    fun openProtocol(url: String, source: Int, channel: Int)
    fun setShopDetailJsonFromLocal(json: String)
    fun setShopPageJsonToLocal(json: String)
    fun showRewordVideo(isFullHasVideo: Boolean, isGame: Boolean): Boolean
    fun getPrice(packageID: String): String
    fun hasCache(): Boolean
    fun isShowContactUs(): Boolean
    fun isShowRestore(): Boolean
    fun preloadRewardVideo()
    fun registerUnreadNumber(onChange: (Int) -> Unit)
    fun reloadPayInfo(): Boolean
    fun synUserInfo(code: Int, msg: String?)
    fun unregisterUnreadNumber()
}
