package com.jalnoren.managers

import com.jalnoren.app.AppSettings

/**
 * Pay settings: how long a reward unlock lasts (purchase type "none", "once", "oneDay", "forever"
 * or "timeLimit") and the unlock time given with it.
 */
object JalnorenPayManager {
    val purchaseType: String
        get() = AppSettings.get("purchase_type").ifEmpty { "none" }

    val unlockTime: Long
        get() = AppSettings.get("unlock_time").toLongOrNull() ?: 0L
}
