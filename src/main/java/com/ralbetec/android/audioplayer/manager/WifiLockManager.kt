/*
 * setStayAwake creates the high-performance Wi-Fi lock on first use, acquires it only when both
 * stayAwake and isEnabled are true, and otherwise releases it if held.
 */
package com.ralbetec.android.audioplayer.manager

import android.content.Context
import android.net.wifi.WifiManager

/**
 * Des： 播放网络音频时保持 Wi-Fi 唤醒；仅在 isEnabled 时持有 Wi-Fi 锁
 */
class WifiLockManager(context: Context) {

    private val wifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    private var wifiLock: WifiManager.WifiLock? = null

    var isEnabled = false

    fun setStayAwake(stayAwake: Boolean) {
        if (wifiLock == null) {
            // Not reference counted, so repeated acquires are undone by a single release.
            @Suppress("DEPRECATION")
            wifiLock = wifiManager?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "AudioPlayerWifiLock")
                ?.apply { setReferenceCounted(false) }
        }
        // Turning isEnabled off releases nothing until the next setStayAwake call.
        if (stayAwake && isEnabled) {
            wifiLock?.acquire()
        } else if (wifiLock?.isHeld == true) {
            wifiLock?.release()
        }
    }
}
