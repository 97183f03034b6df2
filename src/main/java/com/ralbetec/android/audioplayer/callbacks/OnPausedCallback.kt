/*
 * Parameterless listener registered through IPlayerService.addPlayerPausedCallback for the paused
 * state.
 */
package com.ralbetec.android.audioplayer.callbacks

interface OnPausedCallback {
    fun onPaused()
}
