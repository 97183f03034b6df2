/*
 * Suspending loader, installed via setGainPlaylist, that returns the sounds for a
 * PlaylistUniqueKey.
 */
package com.ralbetec.android.audioplayer.interfaces

import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey

interface IGainPlaylist {
    suspend fun get(uniqueKey: PlaylistUniqueKey): List<PlayableSound>
}
