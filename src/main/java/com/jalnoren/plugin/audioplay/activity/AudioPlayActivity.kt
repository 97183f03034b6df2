/*
 * Shows and plays the audio list of one album. initView wires the back and refresh buttons, starts
 * analytics timing, creates a fresh play status and album loader, and then loads the album named
 * in the launch intent. A successful load fills chantView and shows a banner. A failed load shows
 * the error layout, a toast and a no-network sound. onPause and onResume pair up on playback, the
 * timer and the page-stay event, while onStop saves the use duration that onDestroy reports.
 * Leaving by the back button or by a back press sets RESULT_OK, which the launcher's result
 * callback turns into a welcome-audio exit callback.
 */
package com.jalnoren.plugin.audioplay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jalnoren.app.App
import com.jalnoren.base.BaseAppActivity
import com.jalnoren.plugin.audioplay.R
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.INSTANCE as AudioPlayAnalytics
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.eventIdButtonClick
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.eventIdPageStay
import com.jalnoren.plugin.audioplay.databinding.AudioplayActivityAudioPlayBinding
import com.jalnoren.plugin.audioplay.logic.AudioListDataLogic
import com.jalnoren.plugin.audioplay.logic.AudioPlayStatus
import com.jalnoren.plugin.audioplay.logic.WelcomeAudioExitHelper
import com.jalnoren.plugins.ad.AdManager
import com.jalnoren.plugins.pao.TimerPao
import com.jalnoren.utils.BBLogUtil
import com.jalnoren.utils.SoundUtil
import com.jalnoren.utils.ToastUtil
import com.jalnoren.utils.ViewHelp
import com.jalnoren.utils.avoidonresult.AvoidOnResult
import com.ralbetec.jalnoren.analysis.proxy.AiolosAnalysisManager
import com.ralbetec.jalnoren.autolayout.extensions.shape.ShapeBuilder
import com.ralbetec.jalnoren.utils.NotchScreenUtil
import com.superdo.magina.autolayout.AutoLayout
import com.superdo.magina.autolayout.util.LayoutUtil
import kotlin.math.max

class AudioPlayActivity : BaseAppActivity() {
    private lateinit var mBinding: AudioplayActivityAudioPlayBinding

    /**
     * Both fields are nullable because they are only created in initView.
     */
    private var albumController: AudioListDataLogic? = null

    private var playStatus: AudioPlayStatus? = null

    /**
     * -1 marks a missing album, and loadAlbum rejects any value of 0 or less.
     */
    private var albumId: Int = -1

    companion object {
        const val TAG = "AudioPlay_TAG"
        const val ALBUM_ID_KEY = "KEY_ALBUM_ID"

        /**
         * Does nothing when there is no current activity. Request code 15001 is the value
         * onLaunchResult checks for.
         */
        fun launch(albumId: Int) {
            App.get().getCurAct()?.let {
                val intent = Intent(it, AudioPlayActivity::class.java)
                intent.putExtra(ALBUM_ID_KEY, albumId)
                AvoidOnResult(it).startForResult(intent, 15001, ::onLaunchResult)
            }
        }

        private fun onLaunchResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Both exit paths set RESULT_OK, so a normal exit posts the callback. A finish that
            // sets no result leaves RESULT_CANCELED and posts nothing.
            if (requestCode == 15001 && resultCode == Activity.RESULT_OK) {
                WelcomeAudioExitHelper.postExitCallback()
            }
        }
    }

    override fun initContentView(): View {
        mBinding = AudioplayActivityAudioPlayBinding.inflate(layoutInflater)
        return mBinding.root
    }

    override fun initView() {
        super.initView()

        ViewHelp.setOnTouchListenerWithScaleView(mBinding.backIv) {
            AiolosAnalysisManager.getInstance().recordEvent(eventIdButtonClick, "返回按钮")
            setResult(Activity.RESULT_OK)
            finish()
        }
        // Refresh reloads the same albumId, so an invalid id keeps showing the error layout.
        ViewHelp.setOnTouchListenerWithScaleView(mBinding.refreshLl) {
            loadAlbum()
        }

        ShapeBuilder.create().solid(R.color.audioplay_net_error_refresh_view_bg)
            .radius(41f).build(mBinding.refreshLl)

        AudioPlayAnalytics.reportNetworkState()
        AudioPlayAnalytics.startTiming()

        playStatus = AudioPlayStatus().apply {
            reset()
        }

        albumController = AudioListDataLogic()

        // A null intent or a missing extra both give -1.
        albumId = intent?.getIntExtra(ALBUM_ID_KEY, -1) ?: -1
        loadAlbum()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!NotchScreenUtil.hasNotch(this)) {
            forceRefreshNotch()
        }
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onDestroy() {
        ToastUtil.cancleToast()
        // The key this.toString() matches the one loadAlbum passes to showBanner, so the banner
        // shown for this page is the one removed.
        AdManager.banner.removeBanner(this.toString())
        AudioPlayAnalytics.reportUseDuration()
        AudioPlayAnalytics.reportPlayedSounds()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused and the page marked suspended, and the analytics event ends with the
        // same id that onResume starts.
        playStatus?.refreshWasPlaying()
        mBinding.chantView.pausePlayback()
        mBinding.chantView.setSuspended()
        TimerPao.stopTime()
        SoundUtil.get().releaseEffect()
        AiolosAnalysisManager.getInstance().endEvent(eventIdPageStay)
    }

    override fun onResume() {
        super.onResume()
        // A still-active player is stopped before reset, so resumeFromSuspend starts from a fresh
        // state.
        if (playStatus?.isActive() == true) {
            mBinding.chantView.pausePlayback()
        }
        playStatus?.reset()
        mBinding.chantView.resumeFromSuspend()
        TimerPao.startTime()
        AiolosAnalysisManager.getInstance().startEvent(eventIdPageStay)
    }

    override fun onStop() {
        super.onStop()
        // The duration is saved on every stop and reported once, in onDestroy.
        AudioPlayAnalytics.saveUseDuration()
    }

    override fun onNotchUpdate(left: Int, top: Int, right: Int, bottom: Int) {
        super.onNotchUpdate(left, top, right, bottom)

        // The left inset is converted into layout units, with 12 as the minimum margin. For
        // example, an inset that converts to 5 units still gets a margin of 12, while one that
        // converts to 20 keeps 20.
        val targetMarginStart = max(12, LayoutUtil.float2Int(left / AutoLayout.getUnitSize()))
        LayoutUtil.adapterView4RL(mBinding.backIv, 0f, 0f, targetMarginStart, 8f, 0f, 0f)

        mBinding.chantView.updateLayoutWidths(left, top, right, bottom)
    }

    private fun loadAlbum() {
        if (albumId <= 0) {
            BBLogUtil.d(TAG, "专辑id：$albumId, 专辑id错误")
            mBinding.errorLl.visibility = View.VISIBLE
            return
        }
        // chantView is refreshed before the request starts. The banner is shown only in the
        // success callback.
        mBinding.chantView.refreshOperation()
        albumController?.loadAlbumAudioList(albumId, {
            mBinding.errorLl.visibility = View.GONE
            mBinding.chantView.setData(it)
            AdManager.banner.showBanner(this.toString())
        }, {
            mBinding.errorLl.visibility = View.VISIBLE
            ToastUtil.toastShort(App.get().getString(R.string.setting_net))
            SoundUtil.get().playEffect(R.raw.no_net_zh)
        })
    }

    override fun registerOrientationEventListener(): Boolean = true
}
