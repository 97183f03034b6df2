package com.jalnoren.plugins.interfaces

import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.managers.paymethod.PayMethodData
import rx.Observer

/** The "PurchaseView" module: offers an item before it is bought; its result "5" means closed. */
interface IPurchaseView {
    fun show(data: PayMethodData, skuDetail: SkuDetailBean, callback: Observer<String>)
}
