/*
 * Parameterless listener registered through IPlayerService.addPlayerPlayingCallback for the
 * playing state.
 */
package com.ralbetec.android.audioplayer.callbacks

interface OnPlayingCallback {
    fun onPlaying()
}
