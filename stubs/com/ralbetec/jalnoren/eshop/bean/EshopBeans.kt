/*
 * Stand-in for the maker's shop SDK beans: what its screens hand the app (fields the app reads).
 */
package com.ralbetec.jalnoren.eshop.bean

/** Goods the shop unlocked; sent to the game as JSON. */
data class EshopUnlockBean(val goodsId: String?)

/** Goods the user chose to pay for. */
data class EshopPayDataBean(val rxGoodsId: String?)

/** Where a payment started and its event names. */
class EshopAnalyse(val fromPage: String, val payEvent: String, val aioKey: String) {
    fun getPayEventWithFailMsg(message: String) = "$payEvent:$message"
}
