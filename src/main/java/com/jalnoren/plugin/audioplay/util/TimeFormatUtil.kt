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
         * @param integer Int?
         * @return String
         */
        fun formatSeconds(integer: Int?): String {
            // Null or non-positive input always returns "00:00".
            var result = "00:00"
            integer?.let { i ->
                if (i <= 0) {
                    return result
                }
                val df = DecimalFormat("00")

                // 一小时的秒数
                val hours = TimeUnit.HOURS.toSeconds(1)
                // 一分钟的秒数
                val minutes = TimeUnit.MINUTES.toSeconds(1)
                var builder = StringBuilder()
                // The hours field appears only from 3600 s upward. For example, 3725 gives
                // "01:02:05" and 125 gives "02:05".
                if ((i / hours) > 0) {
                    builder.append(df.format(i / hours))
                        .append(":")
                }

                builder.append(df.format(if ((i / minutes) % minutes < 0) 0 else ((i / minutes) % minutes)))
                    .append(":")
                    .append(df.format(if ((i % minutes) < 0) 0 else (i % minutes)))
                result = builder.toString()
            }
            return result
        }

    }

}
