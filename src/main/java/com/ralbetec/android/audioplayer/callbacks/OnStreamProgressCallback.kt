/*
 * Registered via addPlayerStreamProgressCallback; receives position and duration as Long values.
 */
package com.ralbetec.android.audioplayer.callbacks

interface OnStreamProgressCallback {
    fun onProgress(position: Long, duration: Long)
}
