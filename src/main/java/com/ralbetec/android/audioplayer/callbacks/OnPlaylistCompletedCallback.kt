/*
 * Registered via addPlaylistCompletedCallback; names the finished playlist only by its
 * PlaylistUniqueKey.
 */
package com.ralbetec.android.audioplayer.callbacks

import com.ralbetec.android.audioplayer.pojo.PlaylistUniqueKey

interface OnPlaylistCompletedCallback {
    fun onCompleted(uniqueKey: PlaylistUniqueKey)
}
