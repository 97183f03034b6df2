package com.jalnoren.managers

import com.jalnoren.utils.SpUtil

/**
 * Pay settings: how long a reward unlock lasts (purchase type "none", "once", "oneDay", "forever"
 * or "timeLimit") and the unlock time given with it.
 */
object JalnorenPayManager {
    val purchaseType: String
        get() = SpUtil.getString("pay_purchase_type", "none")!!

    val unlockTime: Long
        get() = SpUtil.getLong("pay_unlock_time", 0L)
}
