/*
 * Registered via addPlayerPlaylistChangedCallback; receives a playlist's PlaylistUniqueKey and its
 * sound list.
 */
package com.ralbetec.android.audioplayer.callbacks

import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey

interface OnPlaylistChangedCallback {
    fun onPlaylistChanged(key: PlaylistUniqueKey, list: List<PlayableSound>)
}
