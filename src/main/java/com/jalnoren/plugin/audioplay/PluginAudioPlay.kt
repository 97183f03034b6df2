/*
 * Plugs audio playback into the app module system, reporting AudioPlay as both its description and
 * its module name and returning itself as the IAudioPlay implementation. Its lifecycle hooks
 * disable the controller's notification when the application is created, and mark playback
 * suppressed each time the app comes to the foreground. When the home page is created, the stored
 * record is cleared and the saved duration is restored and reported. Opening the play page is
 * posted through UIUtil.postTaskSafely rather than run directly.
 */
package com.jalnoren.plugin.audioplay

import android.content.Context
import com.jalnoren.base.AppModule
import com.jalnoren.base.constants.AppModuleName
import com.jalnoren.plugin.audioplay.activity.AudioPlayActivity
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.INSTANCE as AudioPlayAnalytics
import com.jalnoren.plugin.audioplay.logic.AudioPlayController
import com.jalnoren.plugin.audioplay.logic.AudioPlayStatus
import com.jalnoren.plugins.interfaces.IAudioPlay
import com.jalnoren.utils.UIUtil

class PluginAudioPlay(context: Context) : AppModule<IAudioPlay>(context), IAudioPlay {
    override fun desc(): String = AppModuleName.AudioPlay

    override fun getModuleName(): String = AppModuleName.AudioPlay

    override fun getModuleImpl(): IAudioPlay = this

    override fun onApplicationCreate() {
        super.onApplicationCreate()
        AudioPlayController.disableNotification()
    }

    override fun onAppForeground() {
        super.onAppForeground()
        AudioPlayStatus.setSuppressed(true)
    }

    override fun onHomePageCreate() {
        super.onHomePageCreate()
        AudioPlayController.clearRecord()
        AudioPlayAnalytics.restoreAndReportDuration()
    }

    override fun openAudioPlayPage(albumId: Int) {
        UIUtil.postTaskSafely { AudioPlayActivity.launch(albumId) }
    }
}
