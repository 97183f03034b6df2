/*
 * Turns store SKU details, fetched through GooglePlayPurchasesPao, into a sku-to-price map for the
 * shop. A single shared instance is handed out by getInstance.
 */
package com.jalnoren.plugin.shop.manager

import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.plugins.pao.GooglePlayPurchasesPao
import io.reactivex.functions.Consumer
import rx.Observer

/**
 * 作用：商品价格（商店的 SKU 详情）
 */
class ProductInfoManager private constructor() {

    /** Gives consumer each found sku's store price; nothing when the store fails. */
    fun fetchProductInfo(ids: MutableList<String>, consumer: Consumer<MutableMap<String, String>>) {
        GooglePlayPurchasesPao.getSkuDetails(ids, object : Observer<List<SkuDetailBean>> {
            override fun onCompleted() = Unit

            override fun onError(e: Throwable?) = Unit

            override fun onNext(details: List<SkuDetailBean>) {
                val prices = HashMap<String, String>()
                for (detail in details) {
                    // Details without a sku are skipped and a null price becomes empty; e.g. sku
                    // "remove_ads" at "$1.99" maps "remove_ads" to "$1.99".
                    prices[detail.sku ?: continue] = detail.price.orEmpty()
                }
                consumer.accept(prices)
            }
        })
    }

    companion object {
        private val instance = ProductInfoManager()

        fun getInstance() = instance
    }
}
