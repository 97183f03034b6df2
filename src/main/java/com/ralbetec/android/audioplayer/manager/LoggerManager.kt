/*
 * isDebug starts false, so nothing is logged until setDebug(true); every message goes under the
 * single tag AudioPlayer.
 */
package com.ralbetec.android.audioplayer.manager

import android.util.Log

/**
 * 播放器日志：仅在 debug 模式下输出到 android.util.Log
 */
object LoggerManager {
    private const val TAG = "AudioPlayer"
    private var isDebug = false

    fun setDebug(debug: Boolean) {
        isDebug = debug
    }

    fun d(msg: String) {
        if (isDebug) Log.d(TAG, msg)
    }

    fun i(msg: String) {
        if (isDebug) Log.i(TAG, msg)
    }

    fun e(msg: String) {
        if (isDebug) Log.e(TAG, msg)
    }
}
