/*
 * Loads the in-app goods catalogue from the server once, caches it and passes it to
 * PurchaseManager, which adds store pricing before the caller receives it. fetchGoods serves from
 * cachedGoods when present; otherwise it records the observer as pendingCallback and starts a
 * request unless one is still live. GoodsResponseObserver sets request in onSubscribe and clears
 * it through disposeRequest on either outcome, so request doubles as the in-flight marker. A
 * non-empty successful response is converted, saved and cached; an error or empty data goes to
 * resolveFailure, which reports to pendingCallback or, when SKU ids were given, asks
 * GooglePlayPurchasesPao for those ids directly.
 */
package com.jalnoren.plugin.gamepay.manager

import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.plugin.gamepay.api.PurchaseService
import com.jalnoren.plugin.gamepay.bean.GetInAppGoodsBean
import com.jalnoren.plugins.pao.GooglePlayPurchasesPao
import com.ralbetec.jalnoren.baseservice.net.BBDomain
import com.ralbetec.jalnoren.bbnetwork.BBResponse
import com.ralbetec.jalnoren.bbnetwork.BBResponseObserver
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import rx.Observer

object InAppGoodsManager {

    /**
     * Appended to domain.url each time a request is built.
     */
    private const val GOODS_PATH = "/InAppApi/GetInAppGoods/"

    /**
     * Base host for the goods request; fetchGoods prepends domain.url to GOODS_PATH.
     */
    private val domain = BBDomain.Builder()
        .setTitle("用户配置管理域名")
        .setDevDomain("https://userconfig-dev.example")
        .setDebugDomain("https://userconfig-dev.example")
        .setPreDomain("https://userconfig-dev.example")
        .setReleaseDomain("https://userconfig.example")
        .build()

    /**
     * Null until the first successful fetch and never reset here, so once set every later call
     * skips the network.
     */
    private var cachedGoods: List<SkuDetailBean>? = null
    /**
     * Non-null and not disposed means a request is in flight.
     */
    private var request: Disposable? = null
    /**
     * Only the failure path reads this; successful results go to the observer captured by
     * GoodsResponseObserver.
     */
    private var pendingCallback: Observer<List<SkuDetailBean>>? = null

    fun fetchGoods(skuList: List<String>?, observer: Observer<List<SkuDetailBean>>?) {
        // Local copy so the null check smart-casts.
        val cachedGoods = this.cachedGoods
        if (cachedGoods != null) {
            deliverGoods(skuList, cachedGoods, observer)
            return
        }
        // Recorded even when a request is already running, so failures are reported to the most
        // recent caller.
        pendingCallback = observer
        // `== false` holds only for an existing, live request; a null request gives null, which
        // starts a new one.
        if (request?.isDisposed == false) {
            return
        }
        val url = domain.url + GOODS_PATH
        // Runs on the io scheduler; the Disposable is captured through onSubscribe rather than
        // from the return value.
        PurchaseService.PurchaseServiceHolder.service.fetchInAppGoods(url)
            .subscribeOn(Schedulers.io())
            .subscribe(GoodsResponseObserver(observer, skuList))
    }

    /**
     * Cancels the request if still active, then clears it so the next fetchGoods can start
     * another.
     */
    private fun disposeRequest() {
        val current = request ?: return
        if (!current.isDisposed) {
            current.dispose()
        }
        request = null
    }

    private fun deliverGoods(
        skuList: List<String>?,
        skuDetails: List<SkuDetailBean>,
        observer: Observer<List<SkuDetailBean>>?,
    ) {
        // An empty cached list is treated as a failure rather than delivered.
        if (skuDetails.isEmpty()) {
            failWithMessage(skuList, "数据为空")
        } else {
            PurchaseManager.fetchSkuDetails(skuDetails, observer)
        }
    }

    private fun failWithMessage(skuList: List<String>?, message: String?) {
        // A null or empty server message is replaced with a fixed fallback text.
        val msg = if (message.isNullOrEmpty()) "未知错误" else message
        resolveFailure(skuList, Throwable(msg))
    }

    private fun resolveFailure(skuList: List<String>?, error: Throwable) {
        // With no SKU ids the error goes to pendingCallback as onError followed by onCompleted;
        // with no callback it is dropped.
        if (skuList.isNullOrEmpty()) {
            val callback = pendingCallback
            if (callback != null) {
                callback.onError(error)
                callback.onCompleted()
            }
            return
        }
        // Passes a mutable copy so the caller's list is not handed on.
        val skuListCopy = skuList.toMutableList()
        GooglePlayPurchasesPao.getSkuDetails(skuListCopy, pendingCallback)
    }

    class GoodsResponseObserver(
        private val observer: Observer<List<SkuDetailBean>>?,
        private val skuList: List<String>?,
    ) : BBResponseObserver<BBResponse<GetInAppGoodsBean>>() {

        override fun onSuccess(response: BBResponse<GetInAppGoodsBean>) {
            // Clearing request before handling the result lets a later fetchGoods issue a new
            // request if this one yields nothing.
            super.onSuccess(response)
            disposeRequest()
            val goodsBean = response.data
            val goodsList = goodsBean?.inAppGoodsInfoList
            // A response flagged successful but carrying an empty goods list still fails, using
            // the server's resultMessage.
            if (!response.isSuccess || goodsList == null || goodsList.isEmpty()) {
                failWithMessage(skuList, response.resultMessage)
            } else {
                val skuDetails = ArrayList<SkuDetailBean>()
                for (goods in goodsList) {
                    skuDetails.add(goods.toSkuDetailBean())
                }
                // The same list object is saved, enriched and cached, so the price fields that
                // fetchSkuDetails later copies in also appear in cachedGoods.
                PurchaseManager.saveSkuDetails(skuDetails)
                PurchaseManager.fetchSkuDetails(skuDetails, observer)
                cachedGoods = skuDetails
            }
        }

        override fun onFail(
            response: Response<BBResponse<GetInAppGoodsBean>>?,
            throwable: Throwable,
        ) {
            // Transport errors use the throwable itself instead of a server message, then follow
            // the same fallback as empty data.
            super.onFail(response, throwable)
            disposeRequest()
            resolveFailure(skuList, throwable)
        }

        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            request = d
        }
    }
}
