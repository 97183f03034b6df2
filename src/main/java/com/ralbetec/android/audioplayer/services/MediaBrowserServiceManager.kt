/*
 * Keeps a process-wide registry of media browser services and broadcasts playback, queue, metadata
 * and session-event updates to them. Service classes registered by tag are launched by start,
 * while live instances register through putService and are held only weakly, so collected
 * instances are skipped. Each forwarding method walks the instance map and calls the same method
 * on every reachable entry. Classes must be added before start, and instances must be put before
 * updates can reach them.
 */
package com.ralbetec.android.audioplayer.services

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object MediaBrowserServiceManager : IMediaBrowserService {

    /**
     * Weak references let registered services be garbage collected without unregistering; putting
     * a duplicate tag replaces the earlier entry.
     */
    private val mServiceMap: ConcurrentHashMap<String, WeakReference<IMediaBrowserService>> by lazy {
        ConcurrentHashMap(8)
    }

    private val mServiceClasses: ConcurrentHashMap<String, Class<out MediaBrowserServiceCompat>> by lazy {
        ConcurrentHashMap(8)
    }

    fun start(context: Context) {
        mServiceClasses.let { map ->
            for (item in map) {
                context.startService(Intent(context, item.value))
            }
        }
    }

    fun stop(context: Context) {
        release()
    }

    override fun release() {
        mServiceMap.let { map ->
            for (item in map) {
                item.value?.get()?.release()
                // Removing during the loop is allowed because ConcurrentHashMap iterators are
                // weakly consistent and never throw ConcurrentModificationException.
                map.remove(item.key)
            }
            map.clear()
        }
    }

    fun addServiceClass(tag: String, clazz: Class<out MediaBrowserServiceCompat>) {
        mServiceClasses[tag] = clazz
    }

    fun removeServiceClass(tag: String, clazz: Class<out MediaBrowserServiceCompat>) {
        mServiceClasses.remove(tag)
    }

    fun putService(tag: String, service: IMediaBrowserService?) {
        // A null service still gets an entry whose get() returns null, so the forwarding calls
        // skip it.
        mServiceMap[tag] = WeakReference<IMediaBrowserService>(service)
    }

    fun removeService(tag: String) {
        mServiceMap[tag]?.get()?.run {
            release()
            mServiceMap.remove(tag)
        }
    }

    override fun updatePlaybackStateBy(state: Int, position: Long, speed: Float, error: String?) {
        mServiceMap.let { map ->
            for (item in map) {
                item.value?.get()?.updatePlaybackStateBy(state, position, speed, error)
            }
        }
    }

    override fun updateQueue(title: String?, newQueue: MutableList<MediaSessionCompat.QueueItem>?) {
        mServiceMap.let { map ->
            for (item in map) {
                item.value?.get()?.updateQueue(title, newQueue)
            }
        }
    }

    override fun updateMetadata(metadata: MediaMetadataCompat?) {
        mServiceMap.let { map ->
            for (item in map) {
                item.value?.get()?.updateMetadata(metadata)
            }
        }
    }

    override fun sendSessionEvent(event: String?, bundle: Bundle?) {
        mServiceMap.let { map ->
            for (item in map) {
                item.value?.get()?.sendSessionEvent(event, bundle)
            }
        }
    }
}
