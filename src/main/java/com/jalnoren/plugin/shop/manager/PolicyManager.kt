/*
 * Opens the privacy policy or the terms of service in whatever app handles the URL read from
 * AppSettings.
 */
package com.jalnoren.plugin.shop.manager

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.jalnoren.app.AppSettings

/**
 * 作用：隐私政策、服务条款页面（地址来自设置）
 */
object PolicyManager {

    fun showPrivacyPolicy(activity: Activity) = open(activity, AppSettings.get("privacy_url"))

    fun showTermsOfService(activity: Activity) = open(activity, AppSettings.get("terms_url"))

    private fun open(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
