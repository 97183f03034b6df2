package com.jalnoren.plugin.rate.game

import com.jalnoren.analytics.AiolosAnalytics

/**
 * The rate guide's analytics: the event string of a result and its report.
 */
object RateEventTracker {
    fun buildEventString(result: String, failReason: String): String = "result=$result&reason=$failReason"

    fun report(page: String, eventId: String, event: String) {
        AiolosAnalytics.get().recordEvent(eventId, page, event)
    }
}
