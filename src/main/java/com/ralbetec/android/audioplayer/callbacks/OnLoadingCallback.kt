/*
 * Unlike InnerPlayerCallback.onLoading, it also reports isPlaying alongside the loading flag.
 */
package com.ralbetec.android.audioplayer.callbacks

interface OnLoadingCallback {
    fun onLoading(isLoading: Boolean, isPlaying: Boolean)
}
