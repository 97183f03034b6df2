/*
 * Stand-in for the maker's shop SDK analytics (purchase trace, pay events, aio report): each event
 * is written to the log under the tag "EshopAnalyse" instead of being uploaded.
 */
package com.ralbetec.jalnoren.eshop.analyse

import android.util.Log

private const val TAG = "EshopAnalyse"

object EshopAioManager {
    fun recordPayFail(message: String) = Log.i(TAG, "aio pay fail $message")

    fun recordPaySuccess(aioKey: String) = Log.i(TAG, "aio pay success $aioKey")
}

class EshopPurchaseTraceManager private constructor() {

    val imp = Trace()

    class Trace {
        fun onExposure(row: Int, protocol: String) = Log.i(TAG, "exposure $row $protocol")
    }

    companion object {
        private val instance = EshopPurchaseTraceManager()

        fun get() = instance
    }
}

class SharjahEventManager private constructor() {

    fun recordPayFail(fromPage: String, event: String) = Log.i(TAG, "pay fail $fromPage $event")

    fun recordPaySuccess(fromPage: String, event: String) = Log.i(TAG, "pay success $fromPage $event")

    companion object {
        private val instance = SharjahEventManager()

        fun get() = instance
    }
}
