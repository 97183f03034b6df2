/*
 * Pays for a shop goods by looking up its id as a pay method in PurchaseManager. When no pay
 * method is found yet, the goods list is fetched first and the lookup is retried once. Each
 * payment whose observer gets onNext is kept in records for the life of the process.
 */
package com.jalnoren.plugin.shop.manager

import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.managers.paymethod.PayMethodData
import com.jalnoren.plugin.gamepay.manager.InAppGoodsManager
import com.jalnoren.plugin.gamepay.manager.PurchaseManager
import com.ralbetec.jalnoren.eshop.bean.EshopAnalyse
import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean
import rx.Observer

/**
 * 作用：商店支付（商品 id 即模块 id），记录本次运行的成功交易
 */
object PayManager {

    private val records = ArrayList<EshopPayDataBean>()

    fun pay(data: EshopPayDataBean?, analyse: EshopAnalyse, listener: PayResultListener) {
        // A null data or goods id fails at once with "No product".
        val goodsId = data?.rxGoodsId ?: return listener.onPayFail("No product")
        val payData = PurchaseManager.findPayMethod(goodsId)
        if (payData != null) {
            return pay(payData, data, listener)
        }
        // 商品列表还未取得：先取再找
        InAppGoodsManager.fetchGoods(null, object : Observer<List<SkuDetailBean>> {
            override fun onCompleted() = Unit

            override fun onError(e: Throwable?) = listener.onPayFail(e?.message.orEmpty())

            override fun onNext(goods: List<SkuDetailBean>) {
                // If the id is still missing after the fetch, the listener fails with the id in
                // the message.
                val found = PurchaseManager.findPayMethod(goodsId) ?: return listener.onPayFail("No product $goodsId")
                pay(found, data, listener)
            }
        })
    }

    private fun pay(payData: PayMethodData, data: EshopPayDataBean, listener: PayResultListener) {
        PurchaseManager.pay(payData, object : Observer<String> {
            override fun onCompleted() = Unit

            override fun onError(e: Throwable?) = listener.onPayFail(e?.message.orEmpty())

            override fun onNext(type: String) {
                // Recorded before the listener hears of success; every onNext counts, whatever its
                // string.
                records.add(data)
                listener.onPaySuccess()
            }
        })
    }

    /**
     * Returns a copy, so callers cannot change the records.
     */
    fun transactionRecords(): List<EshopPayDataBean> = ArrayList(records)

    interface PayResultListener {
        fun onPayFail(message: String)

        fun onPaySuccess()
    }
}
