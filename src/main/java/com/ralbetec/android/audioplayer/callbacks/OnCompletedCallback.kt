/*
 * Listener registered through IPlayerService.addPlayerCompletedCallback; receives the finished
 * PlayableSound.
 */
package com.ralbetec.android.audioplayer.callbacks

import com.ralbetec.android.audioplayer.pojo.PlayableSound

interface OnCompletedCallback {
    fun onCompleted(sound: PlayableSound)
}
