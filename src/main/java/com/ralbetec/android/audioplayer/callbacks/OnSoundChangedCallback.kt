/*
 * Registered via addPlayerSoundChangedCallback; receives the new PlayableSound, which may be null.
 */
package com.ralbetec.android.audioplayer.callbacks

import com.ralbetec.android.audioplayer.pojo.PlayableSound

interface OnSoundChangedCallback {
    fun onSoundChanged(sound: PlayableSound?)
}
