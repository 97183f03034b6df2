/*
 * Pauses the player service when the system broadcasts that audio output is becoming noisy, such
 * as when headphones are unplugged. The receiver is registered at runtime on the application
 * context, and setEnabled switches it on or off. The registration flag makes repeated calls
 * harmless. The receiver reaches the service through a weak reference to this manager.
 */
package com.ralbetec.android.audioplayer.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.ralbetec.android.audioplayer.interfaces.IPlayerService
import java.lang.ref.WeakReference

/**
 * Des： 监听音频播放中断广播并处理的类（只能通过注册的方式捕获到广播）
 */
class AudioBecomingNoisyManager(context: Context, private val iPlayerService: IPlayerService) {

    /**
     * The application context keeps the registration from being tied to the lifecycle of the
     * Activity or Service that was passed in.
     */
    private val context: Context by lazy { context.applicationContext }
    private val intentFilter: IntentFilter by lazy {
        IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    }
    private val receiver: AudioBecomingNoisyReceiver by lazy { AudioBecomingNoisyReceiver(this) }

    /**
     * This flag is needed because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, and registering twice would deliver each broadcast twice.
     */
    private var receiverRegistered = false

    /**
     * 设置是否注册广播捕获获器
     */
    fun setEnabled(enabled: Boolean) {
        if (enabled && !receiverRegistered) {
            context.registerReceiver(receiver, intentFilter)
            receiverRegistered = true
        } else if (!enabled && receiverRegistered) {
            context.unregisterReceiver(receiver)
            receiverRegistered = false
        }
    }

    private inner class AudioBecomingNoisyReceiver(noisyManager: AudioBecomingNoisyManager) :
        BroadcastReceiver() {

        /**
         * onReceive reaches the service only through this reference, and it does nothing once the
         * reference resolves to null.
         */
        private val weakRef: WeakReference<AudioBecomingNoisyManager>? = WeakReference(noisyManager)

        private fun getRef(): AudioBecomingNoisyManager? {
            return weakRef?.get()
        }

        private fun getService(): IPlayerService? {
            return getRef()?.iPlayerService
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                getService()?.pause()
            }
        }
    }
}
