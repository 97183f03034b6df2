/*
 * Models the goods server's list of in-app goods. Each entry converts to a SkuDetailBean, passing
 * its id, name, desc, price, sku and module ids through in that order.
 */
package com.jalnoren.plugin.gamepay.bean

import com.jalnoren.bean.SkuDetailBean

/** The goods server's answer: the in-app goods on sale. */
class GetInAppGoodsBean(val inAppGoodsInfoList: List<InAppGoodsInfo>? = null) {

    class InAppGoodsInfo(
        val id: String? = null,
        val name: String? = null,
        val desc: String? = null,
        val price: String? = null,
        val sku: String? = null,
        val moduleIDList: List<String>? = null,
    ) {
        fun toSkuDetailBean() = SkuDetailBean(id, name, desc, price, sku, moduleIDList)
    }
}
