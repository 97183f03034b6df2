/*
 * Implements the shop module's callback interface as a singleton, bridging shop events to the game
 * callback channel, preferences, ads, payment, policy pages and analytics. Shop page and detail
 * JSON are cached in SpUtil under two keys. When nothing is stored, the page JSON falls back to a
 * bundled asset. Most network actions show a toast and return when offline, while onPay only warns
 * and still starts payment. Payment results come back through the nested PayResultCallbackImpl.
 * Several interface members return fixed values or do nothing.
 */
package com.jalnoren.plugin.shop.impl

import android.app.Activity
import android.text.TextUtils
import com.jalnoren.app.App
import com.jalnoren.plugin.shop.PluginShop
import com.jalnoren.plugin.shop.R
import com.jalnoren.plugin.shop.dialog.FeedbackDialog
import com.jalnoren.plugin.shop.manager.PayManager
import com.jalnoren.plugin.shop.manager.PolicyManager
import com.jalnoren.plugin.shop.manager.ProductInfoManager
import com.jalnoren.plugin.shop.manager.RestoreManager
import com.jalnoren.plugin.shop.manager.ShopSessionManager
import com.jalnoren.plugins.ad.AdManager
import com.jalnoren.plugins.pao.VerifyPao
import com.jalnoren.utils.ApkUtil
import com.jalnoren.utils.GameCallbackManager
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.SpUtil
import com.jalnoren.utils.UIUtil
import com.google.gson.Gson
import com.ralbetec.jalnoren.base.proxy.JsonUtil
import com.ralbetec.jalnoren.bbnetwork.BBResponse
import com.ralbetec.jalnoren.eshop.ShopCallback
import com.ralbetec.jalnoren.eshop.ShopManager
import com.ralbetec.jalnoren.eshop.analyse.EshopAioManager
import com.ralbetec.jalnoren.eshop.analyse.EshopPurchaseTraceManager
import com.ralbetec.jalnoren.eshop.analyse.SharjahEventManager
import com.ralbetec.jalnoren.eshop.bean.EshopAnalyse
import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean
import com.ralbetec.jalnoren.eshop.bean.EshopUnlockBean
import com.ralbetec.jalnoren.utils.AssetsUtil
import com.jalnoren.utils.ToastUtil
import io.reactivex.functions.Consumer
import org.json.JSONObject
import java.lang.reflect.Method

/**
 * 作用：商店回调
 */
internal object ShopCallbackImpl : ShopCallback {

    /**
     * Each getter and setter pair below must use the same key for its kind of JSON, or the cache
     * reads back empty.
     */
    private const val PAGE_JSON_KEY = "SP_KEY_SHOP_PAGE_JSON"
    private const val DETAIL_JSON_KEY = "SP_KEY_SHOP_DETAIL_JSON"

    /**
     * 获取网络异常信息
     */
    private val netErrorMessage: String
        get() = App.get().resources.getString(R.string.eshop_net_error)

    /**
     * The bean is serialized to JSON and passed to the game under a RESULT key.
     */
    override fun gameCallback(bean: EshopUnlockBean) {
        GameCallbackManager.gameCallback(
            "CAMERA_CALLBACK_UNLOCK",
            "RESULT",
            JsonUtil.toJson(bean)
        )
    }

    /**
     * Product info is fetched only for the international app; in other builds the consumer is
     * never called.
     */
    override fun getComProductInfo(ids: MutableList<String>, consumer: Consumer<MutableMap<String, String>>) {
        if (ApkUtil.isInternationalApp()) {
            ProductInfoManager.getInstance().fetchProductInfo(ids, consumer)
        }
    }

    override fun getShopDetailJsonFromLocal(): String {
        return SpUtil.getString(DETAIL_JSON_KEY, "")
    }

    override fun getShopPageJsonFromLocal(): String {
        // A stored value wins. When none is stored, the bundled asset is parsed as a BBResponse,
        // and only its data field is serialized and returned.
        var json = SpUtil.getString(PAGE_JSON_KEY, "")
        if (json.isNullOrEmpty()) {
            return try {
                val assets = AssetsUtil.getAssetsString(App.get(), "jalnoren_main/ShopConfig_Oversea.json") ?: ""
                val bbResponse = Gson().fromJson<BBResponse<*>>(assets, PageJsonTypeToken().type)
                json = Gson().toJson(bbResponse.data)
                json
            } catch (e: Exception) {
                e.printStackTrace()
                // If reading or parsing fails, the exception is printed and the still-empty stored
                // value is returned.
                json
            }
        }
        return json
    }

    override fun isRewardLoad(): Boolean {
        return AdManager.rewordVideo.isLoaded
    }

    override fun needLimitMemoryUsage(): Boolean {
        return UIUtil.needLimitMemoryUsage()
    }

    /**
     * The game hears about the close only when it was not triggered by a click. The shop session
     * is reset in both cases.
     */
    override fun onCloseShop(id: String?, isClick: Boolean) {
        if (!isClick) {
            GameCallbackManager.gameCallback("MATRIXPROPMALL_CLOSE_CALLBACK")
        }
        ShopSessionManager.getInstance().reset()
    }

    override fun onExposure(row: Int, protocol: String) {
        EshopPurchaseTraceManager.get().imp.onExposure(row, protocol)
    }

    override fun onPay(activity: Activity, data: EshopPayDataBean?, analyse: EshopAnalyse) {
        if (!NetUtil.isNetActive()) {
            ToastUtil.showToastLong("网络异常，请检查网络配置")
        }
        // The result goes to a new PayResultCallbackImpl that keeps this data and analyse for its
        // success and failure handling.
        PayManager.pay(data, analyse, PayResultCallbackImpl(data, analyse))
    }

    override fun onPayCallback(sType: Int, isSuccess: Boolean, msg: String) {
        // Only successes reach the game, as JSON such as {"paySType":3} for sType 3. Failures and
        // msg are not used.
        if (isSuccess) {
            val json = JSONObject()
            json.put("paySType", sType)
            GameCallbackManager.gameCallback(
                "CAMERA_CALLBACK_PAY_SUCCEED",
                "RESULT",
                json.toString()
            )
        }
    }

    override fun onPrivacyPolicy(activity: Activity) {
        PolicyManager.showPrivacyPolicy(activity)
    }

    override fun onRestorePurchases(activity: Activity) {
        // Restore is skipped in the international app, and when offline it is skipped after a
        // toast.
        if (ApkUtil.isInternationalApp()) return
        if (!NetUtil.isNetActive()) {
            ToastUtil.showToastLong(netErrorMessage)
            return
        }
        RestoreManager.getInstance().restore()
    }

    override fun onRewardResult(isRewardSuccess: Boolean) {
        // A successful reward is reported to the game the same way as a pay success, with paySType
        // 6.
        if (isRewardSuccess) {
            val json = JSONObject()
            json.put("paySType", 6)
            GameCallbackManager.gameCallback(
                "CAMERA_CALLBACK_PAY_SUCCEED",
                "RESULT",
                json.toString()
            )
        }
    }

    override fun onTermsOfService(activity: Activity) {
        PolicyManager.showTermsOfService(activity)
    }

    override fun onTransactionRecord(activity: Activity) {
        if (!NetUtil.isNetActive()) {
            ToastUtil.showToastLong(netErrorMessage)
            return
        }
        ShopManager.openShopRecordsActivity(activity, PayManager.transactionRecords())
    }

    override fun onUserFeedback(activity: Activity) {
        if (!NetUtil.isNetActive()) {
            ToastUtil.showToastLong(netErrorMessage)
            return
        }
        // International builds show the dialog from the dialog package, and all other builds the
        // one from the view package.
        if (ApkUtil.isInternationalApp()) {
            FeedbackDialog(activity).show()
        } else {
            com.jalnoren.plugin.shop.view.FeedbackDialog(activity).show()
        }
    }

    override fun onVerify(onSuccess: () -> Unit, onFail: () -> Unit) {
        // VerifyResultCallback receives both lambdas and decides which one runs.
        VerifyPao.showVerify(1, 10015, "内购", VerifyResultCallback(onSuccess, onFail))
    }

    override fun openProtocol(url: String, source: Int, channel: Int) {
        if (!NetUtil.isNetActive()) {
            ToastUtil.showToastLong(netErrorMessage)
            return
        }
        // The url is opened through a static openProtocol(String, String) looked up by reflection.
        // Source and channel are not passed on, and the second argument is always "4". Any failure
        // in the lookup or the call is only printed.
        if (!TextUtils.isEmpty(url)) {
            try {
                val systemClass = Class.forName("com.jalnoren.bbmodule.system.jni.PlatformSystem")
                val method: Method = systemClass.getMethod("openProtocol", String::class.java, String::class.java)
                method.invoke(null, url, "4")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun setShopDetailJsonFromLocal(json: String) {
        // Blank input is ignored, so a stored copy is never replaced by an empty one.
        if (json.isBlank()) return
        SpUtil.putString(DETAIL_JSON_KEY, json)
    }

    override fun setShopPageJsonToLocal(json: String) {
        if (json.isBlank()) return
        SpUtil.putString(PAGE_JSON_KEY, json)
    }

    /**
     * Returns true only when the reward video was loaded and show() was called. Neither parameter
     * is read.
     */
    override fun showRewordVideo(isFullHasVideo: Boolean, isGame: Boolean): Boolean {
        var isShow = false
        if (AdManager.rewordVideo.isLoaded) {
            isShow = true
            AdManager.rewordVideo.show()
        }
        return isShow
    }

    /**
     * From here on, members return fixed values or do nothing in this implementation.
     */
    override fun getPrice(packageID: String): String {
        return ""
    }

    override fun hasCache(): Boolean {
        return true
    }

    override fun isShowContactUs(): Boolean {
        return false
    }

    override fun isShowRestore(): Boolean {
        return false
    }

    override fun preloadRewardVideo() {}

    override fun registerUnreadNumber(onChange: (Int) -> Unit) {}

    override fun reloadPayInfo(): Boolean = true

    override fun synUserInfo(code: Int, msg: String?) {}

    override fun unregisterUnreadNumber() {}

    /**
     * 作用：支付结果
     */
    private class PayResultCallbackImpl(
        private val bean: EshopPayDataBean?,
        private val analyse: EshopAnalyse
    ) : PayManager.PayResultListener {

        /**
         * A failure is recorded with its message in two analytics managers, and nothing is sent to
         * the game.
         */
        override fun onPayFail(message: String) {
            SharjahEventManager.get().recordPayFail(analyse.fromPage, analyse.getPayEventWithFailMsg(message))
            EshopAioManager.recordPayFail(message)
        }

        override fun onPaySuccess() {
            // The goods id is null when no pay data was given. Success is then recorded in both
            // analytics managers.
            PluginShop.refresh(bean?.rxGoodsId)
            SharjahEventManager.get().recordPaySuccess(analyse.fromPage, analyse.payEvent)
            EshopAioManager.recordPaySuccess(analyse.aioKey)
        }
    }
}
