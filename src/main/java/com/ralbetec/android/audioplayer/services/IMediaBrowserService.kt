/*
 * Declares the operations a media browser service exposes, so a manager can release it and push
 * playback, queue, metadata and session-event updates to it.
 */
package com.ralbetec.android.audioplayer.services

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

interface IMediaBrowserService {

    fun release()

    fun updatePlaybackStateBy(state: Int, position: Long, speed: Float, error: String?)

    fun updateQueue(title: String?, newQueue: MutableList<MediaSessionCompat.QueueItem>?)

    fun updateMetadata(metadata: MediaMetadataCompat?)

    fun sendSessionEvent(event: String?, bundle: Bundle?)
}
