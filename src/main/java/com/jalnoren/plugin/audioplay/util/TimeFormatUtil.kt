/*
 * Turns a count of seconds into a clock-style string, padding each field to two digits and adding
 * an hours field only once the value reaches an hour; null, zero and negative input all give
 * "00:00".
 */
package com.jalnoren.plugin.audioplay.util

import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

/**
 * 描述：time 格式化util
 */
class TimeFormatUtil {

    companion object {

        /**
         * s to "xx:xx:xx"
         * s to "xx:xx"
         *
         * @param seconds Int?
         * @return String
         */
        fun formatSeconds(seconds: Int?): String {
            var result = "00:00"
            seconds?.let { i ->
                if (i <= 0) {
                    return result
                }
                val df = DecimalFormat("00")

                // 一小时的秒数
                val secondsPerHour = TimeUnit.HOURS.toSeconds(1)
                // 一分钟的秒数
                val secondsPerMinute = TimeUnit.MINUTES.toSeconds(1)
                var builder = StringBuilder()
                if ((i / secondsPerHour) > 0) {
                    builder.append(df.format(i / secondsPerHour))
                        .append(":")
                }

                // Minutes wrap at 60 because whole hours are already shown, e.g. 3725 s gives 1 h,
                // (3725 / 60) % 60 = 2 min and 3725 % 60 = 5 s, so "01:02:05"; 125 s gives
                // "02:05".
                builder.append(df.format(if ((i / secondsPerMinute) % secondsPerMinute < 0) 0 else ((i / secondsPerMinute) % secondsPerMinute)))
                    .append(":")
                    .append(df.format(if ((i % secondsPerMinute) < 0) 0 else (i % secondsPerMinute)))
                result = builder.toString()
            }
            return result
        }

    }

}
