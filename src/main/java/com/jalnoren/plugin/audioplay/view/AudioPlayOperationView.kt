/*
 * Renders an audio control panel with previous, play/pause and next buttons, a seek bar with
 * elapsed and total time labels, a spinning record image and a loading overlay. Taps and finished
 * drags go out through OnAudioPlayOperationListener. The host pushes state in through
 * setAlbumAudio, updateProgress, setBufferProgress, showPlaying/showPaused and
 * showLoading/hideLoading. The seek bar is read as a 0-100 percentage and converted to seconds
 * with albumAudioBean.duration. isSeeking is shared by the seek listener and updateProgress, so
 * player updates do not move the thumb during a drag.
 */
package com.jalnoren.plugin.audioplay.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.SeekBar

import com.jalnoren.app.App
import com.jalnoren.managers.BBImageLoader
import com.jalnoren.plugin.audioplay.R
import com.jalnoren.plugin.audioplay.bean.AlbumAudioBean
import com.jalnoren.plugin.audioplay.databinding.AudioplayViewAudioPlayOperationBinding
import com.jalnoren.plugin.audioplay.util.TimeFormatUtil
import com.jalnoren.utils.BBLogUtil
import com.jalnoren.utils.ToastUtil
import com.jalnoren.utils.UIUtil
import com.jalnoren.utils.ViewHelp
import com.ralbetec.jalnoren.core.image.strategy.ImageLoadConfig
import com.superdo.magina.autolayout.widget.AutoFrameLayout

/**
 * 描述：音频操作视图
 */
class AudioPlayOperationView @JvmOverloads constructor(private val mContext: Context, private val attrs: AttributeSet? = null, private val defStyleAttr: Int = 0) : AutoFrameLayout(mContext, attrs, defStyleAttr) {

    private val binding: AudioplayViewAudioPlayOperationBinding
    var onAudioPlayOperationListener: OnAudioPlayOperationListener? = null //监听
    var albumAudioBean: AlbumAudioBean? = null // 当前播放音频的信息
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; while it is set,
     * updateProgress returns early and onProgressChanged refreshes the elapsed label.
     */
    private var isSeeking = false // 用户是否在进行seek操作

    private var animDrawable: AnimationDrawable? = null //  音频加载动画

    private var rotateAnimator: ObjectAnimator? = null // 旋转动画
    /**
     * Read through isClickEnabled to gate the three button callbacks; setEnableClick also copies
     * it onto the seek bar's canTouch.
     */
    private var enableClick = true // 是否可点击

    companion object {
        private const val TAG = "AudioPlay_TAG" // tag 日志
    }

    interface OnAudioPlayOperationListener {
        // 上一首
        fun onPreviousClick()

        // 播放/暂停
        fun onPlayPauseClick()

        // 下一首
        fun onNextClick()

        //  seek to time s
        fun onSeekTo(progress: Int)
    }

    init {
        binding = AudioplayViewAudioPlayOperationBinding.inflate(LayoutInflater.from(mContext), this, true)

        // While clicks are disabled the tap is not forwarded, and a short weak-network toast is
        // shown instead; play/pause and next follow the same pattern.
        ViewHelp.setOnTouchListenerWithScaleView(binding.lastAudioIv, {
            if (isClickEnabled()) {
                onAudioPlayOperationListener?.onPreviousClick()
            } else {
                ToastUtil.toastShort(App.get().getString(R.string.net_weak_hint))
            }
        }, 800)

        ViewHelp.setOnTouchListenerWithScaleView(binding.playAudioIv, {
            if (isClickEnabled()) {
                onAudioPlayOperationListener?.onPlayPauseClick()
            } else {
                ToastUtil.toastShort(App.get().getString(R.string.net_weak_hint))
            }
        }, 500)

        ViewHelp.setOnTouchListenerWithScaleView(binding.nextAudioIv, {
            if (isClickEnabled()) {
                onAudioPlayOperationListener?.onNextClick()
            } else {
                ToastUtil.toastShort(App.get().getString(R.string.net_weak_hint))
            }
        }, 800)

        binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                BBLogUtil.d(TAG, "onProgressChanged ${seekBar?.progress}")
                // Changes made by updateProgress arrive here with isSeeking false and are ignored,
                // so they neither rewrite the label nor trigger a seek.
                if (!isSeeking) return

                handleSeekProgress(seekBar, false)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                BBLogUtil.d(TAG, "onStartTrackingTouch ${seekBar?.progress}")
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                BBLogUtil.d(TAG, "onStopTrackingTouch ${seekBar?.progress}")
                // Cleared before handleSeekProgress, so player updates resume as soon as the drag
                // ends.
                isSeeking = false
                handleSeekProgress(seekBar, true)
            }

            // Does nothing until an audio is set; otherwise it shows the thumb's time in seconds,
            // and only the call made at drag end reports that time through onSeekTo.
            private fun handleSeekProgress(seekBar: SeekBar?, isStopTrackingTouch: Boolean) {
                if (albumAudioBean == null) {
                    return
                }
                val progress = getCurrentProgress()
                binding.currentPlayScheduleTv.text = TimeFormatUtil.formatSeconds(progress)
                if (isStopTrackingTouch) {
                    onAudioPlayOperationListener?.onSeekTo(progress)
                }
            }
        })

        // No animator exists yet, so this only sets the play icon as the starting state.
        pauseRotation()
    }

    /**
     * 显示暂停状态
     */
    fun showPaused() {
        pauseRotation()
    }

    /**
     * 显示播放状态
     */
    fun showPlaying() {
        startRotation()
    }

    /**
     * 设置上一首、下一首不可点
     */
    fun disableButtons() {
        binding.lastAudioIv.apply {
            alpha = 0.5f
            isEnabled = false
        }
        binding.nextAudioIv.apply {
            alpha = 0.5f
            isEnabled = false
        }
    }

    /**
     * 获取当前进度，s
     * @return Int
     */
    fun getCurrentProgress(): Int {
        if (albumAudioBean == null) {
            return 0
        }
        // Progress is treated as a percentage of the duration, e.g. progress 50 with a 240 s
        // duration gives 240 * 0.5 = 120 s; the float result is truncated toward zero.
        val ratio = binding.seekbar.progress / 100f
        val totalProgress = albumAudioBean?.duration ?: 0
        return (totalProgress * ratio).toInt()
    }

    /**
     * 显示加载中
     */
    fun showLoading() {
        setLoadingVisible(true)
    }

    /**
     * 隐藏加载中
     */
    fun hideLoading() {
        setLoadingVisible(false)
    }

    override fun onDetachedFromWindow() {
        animDrawable?.stop()
        animDrawable = null
        rotateAnimator?.cancel()
        rotateAnimator = null
        // Clearing the audio means a later setAlbumAudio with the same audioID is applied again
        // instead of skipped; both animations are rebuilt lazily if the view is used again.
        albumAudioBean = null

        super.onDetachedFromWindow()
    }

    /**
     * 设置播放音频信息
     * @param albumAudio AlbumAudioBean 音频
     */
    fun setAlbumAudio(albumAudio: AlbumAudioBean?) {
        if (albumAudio == null) return
        // An audio with the same audioID as the current one is ignored, so repeated calls do not
        // reload the cover or reset the labels; a null coverUrl leaves the previous cover in
        // place.
        if (albumAudioBean?.audioID == albumAudio.audioID) return
        albumAudioBean = albumAudio
        binding.audioNameTv.text = albumAudio.audioName
        albumAudio.coverUrl?.let {
            val loadConfig = ImageLoadConfig.Builder().setPlaceHolderResId(R.drawable.audioplay_audio_default_image).setErrorResId(R.drawable.audioplay_audio_default_image).build()
            BBImageLoader.loadImage(binding.audioCoverIv, it, loadConfig)
        }
        binding.totalPlayScheduleTv.text = TimeFormatUtil.formatSeconds(albumAudio.duration)
    }

    /**
     * 设置是否可点击
     * @param enable Boolean
     */
    fun setEnableClick(enable: Boolean) {
        enableClick = enable
        // Blocking seek bar touches keeps a drag from starting while clicks are disabled.
        binding.seekbar.canTouch = enable
    }

    /**
     * @return Boolean 是否可点击
     */
    fun isClickEnabled(): Boolean {
        return enableClick
    }

    /**
     * 开始旋转
     */
    private fun startRotation() {
        binding.playAudioIv.setImageDrawable(
            UIUtil.getDrawable(R.drawable.audioplay_icon_pause)
        )
        // Created once and then reused: 2400 ms per full turn at constant speed, repeating
        // forever, so pausing and resuming continues from the current angle.
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(binding.audioRecordIv, "rotation", 0f, 360f).apply {
                duration = 2400
                interpolator = LinearInterpolator()
                repeatCount = ObjectAnimator.INFINITE
            }
        }
        rotateAnimator?.apply {
            if (isPaused) {
                resume()
            } else {
                start()
            }
        }
    }

    /**
     * 停止旋转
     */
    private fun pauseRotation() {
        binding.playAudioIv.setImageDrawable(
            UIUtil.getDrawable(R.drawable.audioplay_icon_play)
        )
        rotateAnimator?.apply {
            // Before the first startRotation the animator is null, so only the icon changes.
            if (isRunning) {
                pause()
            }
        }
    }

    /**
     * 设置加载中状态
     * @param isLoading Boolean
     */
    private fun setLoadingVisible(isLoading: Boolean) {
        val visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.audioLoadMaskIv.visibility = visibility
        binding.audioLoadBgIv.visibility = visibility
        binding.audioLoadIv.visibility = visibility
        binding.audioLoadHintTv.visibility = visibility

        // The drawable is taken from audioLoadIv on the first call and cached;
        // onDetachedFromWindow clears the cache, so it is looked up again later.
        if (animDrawable == null) {
            animDrawable = binding.audioLoadIv.drawable as AnimationDrawable?
        }
        if (isLoading) {
            animDrawable?.start()
        } else {
            animDrawable?.stop()
        }
    }

    /**
     * 更新播放进度
     * @param currentPosition 当前位置(秒)
     * @param duration 总时长
     */
    fun updateProgress(currentPosition: Int, duration: Int) {
        // Player updates are dropped during a drag so the thumb stays under the finger and the
        // label keeps the drag position.
        if (isSeeking) return // 用户正在拖动进度条，忽略更新

        // Position becomes a percentage clamped to 0-100, e.g. 30 s of 120 s gives 25; a zero
        // duration with a positive position gives an infinite ratio, which clamps to 100.
        val progress = (currentPosition.toFloat() / duration * 100).toInt().let {
            when {
                it < 0 -> 0
                it > 100 -> 100
                else -> it
            }
        }

        binding.currentPlayScheduleTv.text = TimeFormatUtil.formatSeconds(currentPosition)
        binding.seekbar.progress = progress
    }

    /**
     * 设置缓冲进度
     * @param bufferProgress 缓冲进度(0-100)
     */
    fun setBufferProgress(bufferProgress: Int) {
        // Out-of-range values are clamped, e.g. -5 becomes 0 and 130 becomes 100, before being
        // drawn as the seek bar's secondary progress.
        val safeProgress = bufferProgress.let {
            when {
                it < 0 -> 0
                it > 100 -> 100
                else -> it
            }
        }
        binding.seekbar.secondaryProgress = safeProgress
    }
}
