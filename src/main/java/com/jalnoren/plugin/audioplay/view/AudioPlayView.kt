/*
 * Runs a full-screen audio player made of a central control area (`playView`) and a playlist
 * drawer (`listRcc`) that slides in and out beside a toggle button. `setData` fills the adapter,
 * installs a `PlayerCallback` on `AudioPlayController` and initialises it. Expanding and
 * collapsing are chains of animations: expand slides the button out, then the list and control
 * panel in; collapse slides the list and panel back, then the button. `isTouchLock` is held for a
 * whole chain and `isExpanded` flips only when the chain ends. While the drawer is open, a
 * count-up timer collapses it once there have been no touches for five ticks. Every play request
 * goes through `startPlaying` and `playAudio`, which decide from the saved record, Wi-Fi, mobile
 * data and data-use verification whether the play action may run.
 */
package com.jalnoren.plugin.audioplay.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jalnoren.app.App
import com.jalnoren.listeners.VerifyListener
import com.jalnoren.managers.WeMediaFlowVerifyLogic
import com.jalnoren.plugin.audioplay.R
import com.jalnoren.plugin.audioplay.adapter.AudioPlayAdapter
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.INSTANCE as AudioPlayAnalytics
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.eventIdButtonClick
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.eventIdExpandList
import com.jalnoren.plugin.audioplay.bean.AlbumAudioBean
import com.jalnoren.plugin.audioplay.databinding.AudioplayViewAudioPlayBinding
import com.jalnoren.plugin.audioplay.logic.AudioPlayController
import com.jalnoren.plugin.audioplay.logic.PlayIndexState.INSTANCE as PlayIndexState
import com.jalnoren.plugin.audioplay.logic.PlaybackFlag.INSTANCE as PlaybackFlag
import com.jalnoren.plugin.audioplay.logic.PlayerCallback
import com.jalnoren.plugin.audioplay.util.AudioPlaySpUtil.FIRST_ENTER_CHANT_PAGE_KEY
import com.jalnoren.plugin.audioplay.util.AudioPlaySpUtil.INSTANCE as AudioPlaySpUtil
import com.jalnoren.plugin.audioplay.util.AudioPlaySpUtil.SHOW_LIST_GESTURE_GUIDE_KEY
import com.jalnoren.plugins.pao.VerifyPao
import com.jalnoren.utils.BBLogUtil
import com.jalnoren.utils.ClickUtils
import com.jalnoren.utils.CollectionUtil
import com.jalnoren.utils.CountTimeHelp
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.ScreenAdapterUtil
import com.jalnoren.utils.SoundUtil
import com.jalnoren.utils.ToastUtil
import com.jalnoren.utils.UIUtil
import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.jalnoren.analysis.proxy.AiolosAnalysisManager
import com.ralbetec.jalnoren.autolayout.extensions.shape.ShapeBuilder
import com.superdo.magina.autolayout.util.LayoutUtil
import com.superdo.magina.autolayout.widget.AutoFrameLayout

class AudioPlayView @JvmOverloads constructor(
    private val mContext: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0,
) : AutoFrameLayout(mContext, attrs, defStyleAttr) {

    /**
     * Holds the selected position that `startPlaying`, `onItemClick` and `smoothScrollToCur` read;
     * -1 means no item is selected yet.
     */
    private val audioPlayAdapter by lazy { AudioPlayAdapter() }
    /**
     * Lazy so the list's layout manager is created once and reused by `setRecyclerView` and
     * `smoothScrollToCur`.
     */
    private val centerLayoutManager by lazy { CenterLayoutManager(context, RecyclerView.VERTICAL, false) }

    /** 列表面板展开状态 */
    private var isExpanded = false

    /** 防重入标志 */
    private var isTouchLock = false

    /** 播放状态 */
    private var isPlaying = false

    /** 列表及播放区域动画时长 */
    private var mListAnimSpeed = longDuration

    /** 列表按钮动画时长 */
    private var mBtnAnimSpeed = shortDuration

    /**
     * Last sound reported by `onSoundChanged`; `playCurrent` compares its `audioID` with the
     * selected item to choose between resuming and starting a new play.
     */
    private var mCurSoundBean: AlbumAudioBean? = null

    /**
     * 音频列表
     */
    private var songList: List<AlbumAudioBean>? = null

    /**
     * 计时器
     */
    private var countTimeHelp: CountTimeHelp? = null

    /**
     * 计时秒数
     */
    private var countSecond = 0

    /**
     * Read lazily from `guideGestureIv` by `playGuideAnimation` and set to null by `hideGuide`, so
     * the next show reads the drawable again.
     */
    private var guideAnimationDrawable: AnimationDrawable? = null

    /**
     * 页面挂起状态
     */
    private var isSuspendState = false

    /**
     * 挂起期间需要展开列表，恢复后执行展开
     */
    private var mContinueExpand = false

    /**
     * 挂起期间需要收起列表，恢复后执行收起
     */
    private var mContinueCollapse = false

    /**
     * 刘海/挖孔屏宽度（px）
     */
    private var mNotchWidth = 0

    /**
     * Each field keeps the animator most recently started for its view, so that
     * `onDetachedFromWindow` can cancel it.
     */
    private var mSlideAnim: ObjectAnimator? = null
    private var btnSlideAnim: ObjectAnimator? = null
    private var panelSlideAnim: ObjectAnimator? = null

    /**
     * Inflated with attach set to true, so the layout's children are added directly to this frame.
     */
    private var binding: AudioplayViewAudioPlayBinding

    init {
        // Must be assigned before `init` runs, because `init` and `setViewClick` read `binding`.
        binding =
            AudioplayViewAudioPlayBinding.inflate(LayoutInflater.from(mContext), this, true)
        init(mContext, attrs)
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        // Listeners are installed first; the lines that follow then disable the collapse area and
        // the centre controls. The controls stay disabled until `onSoundSelected`'s loading
        // callback calls `setEnableClick(true)`.
        setViewClick()
        // 初始状态：列表收起
        // 列表收起的点击区域关闭
        binding.shrinkListClickAreaView.isClickable = false
        // 中间图标进入页面默认不可点击
        binding.playView.setEnableClick(false)

        // The timer is created here but only started when the list finishes expanding.
        initCountTimeHelp()
    }

    /**
     * 设置界面过渡/滑动时列表及按钮的可点击状态
     */
    private fun setTranslationListClickable(clickable: Boolean) {
        // Both views are switched together. They are disabled at the start of every slide
        // animation and enabled again when a collapse finishes, or when an expansion finishes
        // outside the first-enter case.
        binding.shrinkListClickAreaView.isClickable = clickable
        binding.expansionListIv.isClickable = clickable
    }

    /**
     * 界面被点击时，重置无操作计时
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        BBLogUtil.d(logTag, "ChantView dispatchTouchEvent")
        //有后续操作! 重置
        countSecond = 0
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 从窗口移除时释放计时器、动画和播放器
     */
    override fun onDetachedFromWindow() {
        // 设置首次进入状态
        AudioPlaySpUtil.putBoolean(FIRST_ENTER_CHANT_PAGE_KEY, false)
        // 倒计时
        countTimeHelp?.destory()
        countTimeHelp = null
        // 动画
        mSlideAnim?.cancel()
        mSlideAnim = null
        btnSlideAnim?.cancel()
        btnSlideAnim = null
        panelSlideAnim?.cancel()
        panelSlideAnim = null
        guideAnimationDrawable?.stop()
        guideAnimationDrawable = null
        // 释放播放控制器
        PlayIndexState.syncActivePosition()
        // The active position is synced before the controller is released.
        AudioPlayController.release()
        super.onDetachedFromWindow()
    }

    /**
     * 设置列表数据
     */
    fun setData(songList: List<AlbumAudioBean>?) {
        // A null or empty list leaves the current data, loading state and controller untouched.
        if (CollectionUtil.isEmpty(songList)) return

        // 界面先显示加载状态，根据是否获取到音频播放地址显示状态
        binding.playView.showLoading()

        this.songList = songList
        setRecyclerView(songList)
        // Replaces any earlier controller listener and re-initialises `AudioPlayController` with
        // the new list.
        initMusicOperation(songList)

        if (songList?.size == 1) {
            //音频只有一首，上一首下一首不可点击
            binding.playView.disableButtons()
        }
    }

    /**
     * 设置播放状态
     */
    fun setPlay(playing: Boolean) {
        // Only records the flag that `isPlaying()` and the play/pause button read; it does not
        // start or stop the player.
        isPlaying = playing
    }

    /**
     * 播放下一首音频
     */
    private fun playNextTrack() {
        // Used both by the next button and by `onPlayCompleted`; `startPlaying` then moves the
        // selection and the progress bar before the play action runs.
        val nextPos = audioPlayAdapter.getNextPosition()
        startPlaying(nextPos) {
            AudioPlayController.play(songList?.get(nextPos))
        }
    }

    /**
     * 滚动
     */
    private fun smoothScrollToCur() {
        // Skipped when nothing is selected; a fresh `RecyclerView.State` is passed because only
        // the target position matters to the scroll.
        if (audioPlayAdapter.getSelectedPosition() != -1) {
            centerLayoutManager.smoothScrollToPosition(
                binding.listRcc,
                RecyclerView.State(),
                audioPlayAdapter.getSelectedPosition()
            )
        }
    }

    /**
     * 重置音频播放器，然后执行回调
     */
    private fun releasePlayerAndExecute(callback: (() -> Unit)?) {
        // Only cancels the current toast and releases the `SoundUtil` effect, such as the
        // no-network sound; `AudioPlayController` itself is not touched before the callback runs.
        ToastUtil.cancleToast()
        SoundUtil.get().releaseEffect()
        callback?.invoke()
    }

    /**
     * 收起播放列表
     */
    private fun collapsePlaylist() {
        // The lock is checked inside the posted task, so if two collapse requests are posted, the
        // second sees the lock set by the first and returns.
        UIUtil.postTaskSafely(Runnable {
            if (isTouchLock) return@Runnable
            isTouchLock = true
            // The list and control panel start sliding together while `isExpanded` is still true;
            // the list animation's end then chains `slideToggleButton`, which releases the lock.
            slideListPanel()
            slideControlPanel()
        })
    }

    /**
     * 展开播放列表
     */
    private fun expandPlaylist() {
        // Unlike collapse, this runs synchronously, so the lock is taken at once. The chain starts
        // with the button because `isExpanded` is false, and the button's end then slides the list
        // and panel.
        if (isTouchLock) return
        AiolosAnalysisManager
            .getInstance().recordEvent(eventIdExpandList)
        isTouchLock = true
        smoothScrollToCur()

        slideToggleButton()
    }

    /**
     * 播放控制区域的滑动动画
     */
    private fun slideControlPanel() {
        val panelStartL = binding.playView.left
        val panelStartX = binding.playView.translationX
        // Uses the configured phone height as the horizontal span. Collapsing (`isExpanded` still
        // true) centres the panel in the full span; expanding centres it in the space left of the
        // drawer, widened by `slideOffsetDp`.
        val panelEndX: Float = if (isExpanded) {
            App.getPhoneConf().height.toFloat() - binding.playView.width
        } else {
            (App.getPhoneConf().height - binding.playView.width - binding.listParentRl.width) +
                    LayoutUtil.getUnitSize(slideOffsetDp)
        }
        // Turns the target left edge into a translation from the laid-out left. Example: span
        // 2400, panel width 800, left 800 gives end X 1600 and toX 0. Expanding with a 1000 px
        // drawer and a 170 px offset gives end X 770, so toX = 385 - 800 = -415.
        val toX: Float = (panelEndX / 2) - panelStartL
        // 音频播放界面滑动效果
        panelSlideAnim = ObjectAnimator.ofFloat(binding.playView, "translationX", panelStartX, toX)
        panelSlideAnim?.duration = mListAnimSpeed
        panelSlideAnim?.start()
    }

    /**
     * 播放引导动画
     */
    private fun playGuideAnimation() {
        if (guideAnimationDrawable == null) {
            guideAnimationDrawable = binding.guideGestureIv.drawable as AnimationDrawable?
        }
        // `AnimationDrawable.start` does nothing while the animation is running, so stopping first
        // restarts the gesture from its first frame.
        guideAnimationDrawable?.stop()
        guideAnimationDrawable?.start()
    }

    /**
     * 设置页面已挂起,等待恢复后再处理状态
     */
    fun setSuspended() {
        // While set, timed auto-collapse and auto-expand are stored in the `mContinue*` flags
        // instead of running, and `onSoundSelected` pauses instead of playing.
        isSuspendState = true
    }

    /**
     * 显示加载状态
     */
    fun refreshOperation() {
        binding.playView.showLoading()
    }

    /**
     * 挂起状态解除后，根据挂起期间的事件决定是否收起或展开
     */
    fun resumeFromSuspend() {
        isSuspendState = false
        // A pending collapse wins if both flags are set. `isExpanded` is checked again when the
        // 500 ms task runs, so a drawer that is already in the target state is left alone.
        if (mContinueCollapse) {
            // 延迟执行收起
            UIUtil.postTaskDelay({
                if (isExpanded) collapsePlaylist()
            }, 500)
        } else if (mContinueExpand) {
            UIUtil.postTaskDelay({
                if (!isExpanded) expandPlaylist()
            }, 500)
        }
        // Both flags are cleared whichever branch ran, so a pending action fires at most once per
        // resume.
        mContinueCollapse = false
        mContinueExpand = false
    }

    /**
     * 隐藏中间区域的加载状态
     */
    fun showControls() {
        binding.playView.hideLoading()
    }

    /**
     * 获取播放状态
     */
    fun isPlaying(): Boolean {
        return isPlaying
    }

    /**
     * 根据屏幕宽度和刘海宽度设置列表、播放区域的宽度，并复位滑动状态
     */
    fun updateLayoutWidths(insetLeft: Int, insetTop: Int, notchWidth: Int, insetBottom: Int) {
        // Only `notchWidth` is used here. It is stored first because the widths below and
        // `slideToggleButton` read it.
        mNotchWidth = notchWidth
        // 列表宽度按屏幕宽度的 696/1080 计算
        val audioPlayWidth: Int =
            App.getPhoneConf().width * 696 / 1080
        // 设置列表展示宽度
        binding.listViewBgIv.layoutParams?.width = audioPlayWidth
        binding.listRcc.layoutParams?.width = audioPlayWidth
        //设置音频播放和列表总宽度
        binding.listParentRl.layoutParams?.width = mNotchWidth + audioPlayWidth
        BBLogUtil.d(logTag, "音频列表宽度 宽度: $audioPlayWidth")
        //设置调整显示区域
        if (mNotchWidth > 0) {
            // 有刘海屏
            // 打开刘海/挖孔屏显示遮挡区域
            binding.notchView.visibility = VISIBLE
            binding.notchView.layoutParams?.width = mNotchWidth
            ShapeBuilder
                .create()
                .gradient(GradientDrawable.Orientation.TOP_BOTTOM, R.color.audioplay_notch_gradient_top, R.color.audioplay_notch_gradient_bottom)
                .build(binding.notchView)
        } else {
            // 没有刘海屏
            // 隐藏刘海/挖孔屏显示遮挡区域
            binding.notchView.visibility = GONE
        }

        // 列表收起点击区域宽度
        val shrinkListClickAreaW = App.getPhoneConf().height - audioPlayWidth - mNotchWidth +
                LayoutUtil.unit2Px(notchPaddingDp)
        binding.shrinkListClickAreaView.layoutParams?.width = shrinkListClickAreaW
        // 列表展开按钮位置
        val listToggleLp = binding.expansionListIv.layoutParams as RelativeLayout.LayoutParams
        listToggleLp.rightMargin =
            (mNotchWidth + LayoutUtil.getUnitSize(marginDp)).toInt()
        // 复位位移状态
        binding.listParentRl.translationX = 0f
        binding.playView.translationX = 0f
        binding.expansionListIv.translationX = 0f
        // 重新校准展开状态
        if (isExpanded) {
            // 之前是展开状态且不在动画中，以即时动画重新展开
            if (!isTouchLock) {
                // `isExpanded` is cleared because the slide directions are chosen from it; the
                // full expand chain then runs from zero translation at 1 ms per step, redrawing
                // the open drawer at the new widths.
                isExpanded = false
                mListAnimSpeed = 1L
                mBtnAnimSpeed = 1L
                expandPlaylist()
            }
        } else {
            isExpanded = false
            if (isTouchLock) {
                mListAnimSpeed = 1L
                mBtnAnimSpeed = 1L
                expandPlaylist()
            }
        }
    }

    /**
     * 列表面板的滑入滑出动画
     */
    private fun slideListPanel() {
        val listStartX = binding.listParentRl.translationX
        val listW = binding.listParentRl.width
        // Translation 0 is the collapsed position. Expanding moves the list left by its own width
        // and collapsing moves it back, e.g. 0 → -1546 and -1546 → 0.
        val listToX: Float =
            if (isExpanded) listStartX + listW.toFloat() else listStartX - listW.toFloat()

        // A new animator and listener are created for each slide, so listeners never pile up on
        // one object.
        mSlideAnim = ObjectAnimator.ofFloat(binding.listParentRl, "translationX", listStartX, listToX)
        if (isExpanded) {
            mSlideAnim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    setTranslationListClickable(false)
                }

                override fun onAnimationEnd(animation: Animator) {
                    //列表收起后移回按钮
                    slideToggleButton()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        } else {
            mSlideAnim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    setTranslationListClickable(false)
                }

                override fun onAnimationEnd(animation: Animator) {
                    //列表展开后
                    isTouchLock = false
                    isExpanded = true
                    //重置计时并开始计时
                    countSecond = 0
                    countTimeHelp?.start()

                    // 恢复默认动画时长
                    mListAnimSpeed = longDuration
                    mBtnAnimSpeed = shortDuration

                    // The key stays true until a collapse finishes or the view detaches, so this
                    // auto-collapse happens only on the first opening.
                    val firstEnter = AudioPlaySpUtil.getBoolean(FIRST_ENTER_CHANT_PAGE_KEY, true)
                    if (firstEnter) {
                        // The controls stay disabled because a collapse is about to run on its
                        // own, either after 1 s or when `resumeFromSuspend` picks it up.
                        setTranslationListClickable(false)
                        //首次进入时展开后1秒自动收起
                        if (isSuspendState) {
                            mContinueCollapse = true
                        } else {
                            UIUtil.postTaskDelay({
                                collapsePlaylist()
                            }, 1 * 1000)
                        }
                    } else {
                        setTranslationListClickable(true)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        mSlideAnim?.duration = mListAnimSpeed
        mSlideAnim?.start()
    }

    /**
     * 列表展开按钮的滑入滑出动画
     */
    private fun slideToggleButton() {
        val startX = binding.expansionListIv.translationX
        val btnW = binding.expansionListIv.width
        val marginRight = LayoutUtil.getUnitSize(marginDp)
        val toX = if (isExpanded) {
            // The button moves by its width, the margin and the notch width: left when closing the
            // drawer, right when opening it, e.g. 100 + 3 + 80 px.
            startX - btnW - marginRight - mNotchWidth
        } else {
            startX + btnW + marginRight + mNotchWidth
        }

        btnSlideAnim = ObjectAnimator.ofFloat(binding.expansionListIv, "translationX", startX, toX)
        if (isExpanded) {
            btnSlideAnim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    setTranslationListClickable(false)
                }

                override fun onAnimationEnd(animation: Animator) {
                    //列表按钮动画
                    setTranslationListClickable(true)
                    isTouchLock = false
                    isExpanded = false
                    // 停止计时
                    countTimeHelp?.stop()

                    // 恢复默认动画时长
                    mListAnimSpeed = longDuration
                    mBtnAnimSpeed = shortDuration

                    // 处理首次进入设置
                    val sp = AudioPlaySpUtil
                    val firstEnter =
                        sp.getBoolean(FIRST_ENTER_CHANT_PAGE_KEY, true)
                    // Cleared here, so the first-enter auto-collapse in `slideListPanel` happens
                    // only once.
                    if (firstEnter) {
                        sp.putBoolean(FIRST_ENTER_CHANT_PAGE_KEY, false)
                    }
                    // 引导界面状态
                    if (sp.getBoolean(SHOW_LIST_GESTURE_GUIDE_KEY, true)) {
                        // 收起状态下，默认显示引导手势一次
                        binding.guideGestureIv.visibility = VISIBLE
                        playGuideAnimation()

                        // 5s后自动消失
                        UIUtil.postTaskDelay({ hideGuide() }, 5 * 1000)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        } else {
            btnSlideAnim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    setTranslationListClickable(false)
                }

                override fun onAnimationEnd(animation: Animator) {
                    //列表按钮动画
                    slideListPanel()
                    slideControlPanel()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        btnSlideAnim?.duration = mBtnAnimSpeed
        btnSlideAnim?.start()
    }

    /**
     * 播放当前列表选中、保存的音频
     */
    fun playCurrent() {
        // The trailing lambda binds to `action`, so it runs only if `playAudio` allows playback.
        // With no selection, `startPlaying` returns at the -1 check.
        startPlaying(audioPlayAdapter.getSelectedPosition()) {
            val selectedData = audioPlayAdapter.getSelectedData() ?: return@startPlaying
            // 音频是否已经播放过
            if (!TextUtils.equals("${selectedData.audioID}", "${mCurSoundBean?.audioID}")) {
                // This progress is read after `startPlaying` has reset the bar, so it is non-zero
                // only if the same item was already selected.
                val currentPosition = binding.playView.getCurrentProgress()
                AudioPlayController.play(selectedData)
                // 已有播放进度时从该位置开始播放
                if (currentPosition > 0) {
                    AudioPlayController.seekTo(currentPosition)
                }
            } else {
                //音频中途暂停
                AudioPlayController.start()
            }
        }
    }

    /**
     * 暂停音频播放
     */
    fun pausePlayback() {
        // The flag is cleared before the controller call so that the play/pause button reads the
        // paused state.
        this.isPlaying = false
        AudioPlayController.pause()
        //更改暂停状态为播放图标，停止列表播放动画
        binding.playView.showPaused()
        audioPlayAdapter.stopAnimation()
    }

    /**
     * 初始化计时器
     */
    private fun initCountTimeHelp() {
        // If `newCountUpHelp` returns null, the `?.` calls elsewhere do nothing and the drawer
        // never collapses by itself.
        countTimeHelp =
            CountTimeHelp.newCountUpHelp()?.apply {
                setOnCountListener(object :
                    CountTimeHelp.OnCountListener {
                    override fun onCount(
                        second: Long,
                        millisecond: Long,
                        millisecondSinceLastCall: Long,
                        progress: Float
                    ) {
                        if (isExpanded) {
                            countSecond++
                            // 到时间收起界面
                            if (countSecond == 5) {
                                countSecond = 0
                                if (isSuspendState) {
                                    mContinueCollapse = true
                                } else {
                                    collapsePlaylist()
                                }
                            }
                        } else {
                            // Kept at zero while collapsed, so a stale count cannot carry over
                            // into the next expansion.
                            countSecond = 0
                        }
                    }

                    override fun onFinish() {}
                })
            }
    }

    /**
     * 设置点击事件
     */
    private fun setViewClick() {
        //背景适配
        ScreenAdapterUtil.backgroundImageAdapter(binding.bgIv, R.drawable.audioplay_bg)

        //列表收起区域点击事件
        binding.shrinkListClickAreaView.setOnClickListener { view: View? ->
            if (ClickUtils.isFastDoubleClick(view)) return@setOnClickListener
            //列表抽屉收起
            if (isExpanded) {
                // Reached only while expanded; the view's clickability is also switched off during
                // every slide animation.
                AiolosAnalysisManager.getInstance().recordEvent(eventIdButtonClick, "列表收缩区域")
                collapsePlaylist()
            }
        }

        //列表按钮点击事件，展开列表抽屉
        binding.expansionListIv.setOnClickListener(OnClickListener { view ->
            if (ClickUtils.isFastDoubleClick(view)) return@OnClickListener
            if (isExpanded) {
                return@OnClickListener
            }
            // Controls are enabled only after the first `onSoundSelected` decision, so before that
            // the tap shows a weak-network hint instead of opening the drawer.
            if (!binding.playView.isClickEnabled()) {
                // 网络较差提示
                ToastUtil.toastShort(App.get().getString(R.string.net_weak_hint))
                return@OnClickListener
            } else {
                //列表展开
                AiolosAnalysisManager
                    .getInstance().recordEvent(eventIdButtonClick, "列表展开按钮")
                // 收起引导提示
                hideGuide()
                // 执行展开列表动作
                expandPlaylist()
            }
        })

        //音频控制区域点击监听，暂停/播放、上一首、下一首、拖动进度
        binding.playView.onAudioPlayOperationListener = object :
            AudioPlayOperationView.OnAudioPlayOperationListener {
            override fun onPlayPauseClick() {
                // Goes by the local flag, which `startPlaying` and `pausePlayback` set, rather
                // than asking the controller.
                if (isPlaying()) {
                    AiolosAnalysisManager
                        .getInstance().recordEvent(eventIdButtonClick, "暂停")
                    pausePlayback()
                } else {
                    AiolosAnalysisManager
                        .getInstance().recordEvent(eventIdButtonClick, "开始")
                    //播放当前选中的音频
                    playCurrent()
                }
            }

            override fun onPreviousClick() {
                AiolosAnalysisManager
                    .getInstance().recordEvent(eventIdButtonClick, "上一首按钮")
                // `startPlaying` ignores -1, so an adapter with no previous item turns this into a
                // no-op.
                val pos = audioPlayAdapter.getPreviousPosition()
                startPlaying(pos) {
                    AudioPlayController.play(songList?.get(pos))
                }
            }

            override fun onNextClick() {
                AiolosAnalysisManager
                    .getInstance().recordEvent(eventIdButtonClick, "下一首按钮")
                playNextTrack()
            }

            override fun onSeekTo(progress: Int) {
                // 记录请求的进度
                PlayIndexState.setRequestedPosition(progress)
                // The requested position is stored in `PlayIndexState` before the seek is sent.
                AudioPlayController.seekTo(progress)
            }
        }
    }

    /**
     * 设置音频列表UI
     */
    private fun setRecyclerView(list: List<AlbumAudioBean>?) {
        if (CollectionUtil.isEmpty(list)) return
        val musicRcc = binding.listRcc
        //关闭item动画
        val itemAnimator = musicRcc.itemAnimator as SimpleItemAnimator
        itemAnimator.addDuration = 0
        itemAnimator.removeDuration = 0
        itemAnimator.moveDuration = 0
        itemAnimator.changeDuration = 0
        itemAnimator.supportsChangeAnimations = false

        // item点击事件监听
        audioPlayAdapter.setItemClickListner { pos ->
            onItemClick(pos)
        }
        //设置数据
        audioPlayAdapter.setData(list)
        // 设置布局管理器
        musicRcc.layoutManager = centerLayoutManager

        // 指定adapter
        musicRcc.adapter = audioPlayAdapter
    }

    /**
     * 音频列表item点击事件
     */
    private fun onItemClick(pos: Int) {
        // 未选中任何音频时不处理
        if (audioPlayAdapter.getSelectedPosition() == -1) return
        // The double-click guard uses the list view, so quick taps on different rows also count as
        // one double click.
        if (ClickUtils.isFastDoubleClick(binding.listRcc)) return
        // 播放列表Item点击上报
        AudioPlayAnalytics.reportAlbumAudio(songList?.get(pos))
        // Tapping the row that is already selected only starts playback when nothing is playing;
        // it never restarts the current sound.
        if (audioPlayAdapter.getSelectedPosition() == pos) {
            //点击当前选中状态的音频,未播放时开始播放
            if (!isPlaying) {
                playCurrent()
            }
        } else {
            val bean = songList?.get(pos) ?: return
            startPlaying(pos) {
                AudioPlayController.play(bean)
            }
        }
    }

    /**
     * 隐藏引导界面
     */
    private fun hideGuide() {
        // Clearing the key stops `slideToggleButton` from showing the guide again after later
        // collapses.
        val sp = AudioPlaySpUtil
        if (sp.getBoolean(SHOW_LIST_GESTURE_GUIDE_KEY, true)) {
            sp.putBoolean(SHOW_LIST_GESTURE_GUIDE_KEY, false)
        }
        // 隐藏界面
        binding.guideGestureIv.visibility = GONE
        // 停止引导动画
        guideAnimationDrawable?.stop()
        guideAnimationDrawable = null
    }

    /**
     * 设置播放监听并初始化播放列表
     */
    private fun initMusicOperation(list: List<AlbumAudioBean>?) {
        if (CollectionUtil.isEmpty(list)) return
        // Setting this replaces any earlier listener, so after repeated `setData` calls only the
        // latest list is used by these callbacks.
        AudioPlayController.listener = object : PlayerCallback {
            override fun onPlayCompleted() {
                playNextTrack()
            }

            override fun onSoundSelected(index: Int) {
                UIUtil.postTaskSafely(Runnable {
                    // The index is checked against -1 only; `startPlaying` also returns for -1,
                    // and a valid index selects, shows and then plays or pauses.
                    if (list == null || index == -1) return@Runnable
                    startPlaying(index, action = {
                        if (isSuspendState) {
                            // While suspended, playback is held paused instead of started, but the
                            // loading callback still enables the controls.
                            pausePlayback()
                        } else {
                            AudioPlayController.play(list[index])
                        }
                    }, actionLoading = {
                        binding.playView.setEnableClick(true)
                        showControls()
                        val sp = AudioPlaySpUtil
                        if (audioPlayAdapter.getItemCount() <= 1 && !sp.getBoolean(FIRST_ENTER_CHANT_PAGE_KEY, true)) {
                            // 只有1首且非第一次进入时，直接设置列表为可操作
                            setTranslationListClickable(true)
                        } else {
                            smoothScrollToCur()
                            if (isSuspendState) {
                                mContinueExpand = true
                            } else {
                                UIUtil.postTaskDelay({ expandPlaylist() }, 300)
                            }
                        }
                    })
                })
            }

            override fun onProgressChanged(progress: Int, duration: Int) {
                UIUtil.postTaskSafely(Runnable {
                    // While PlayIndexState holds a positive active position, progress updates are
                    // dropped so the bar does not jump back. onPlaying seeks to that value and
                    // resets it, and after that updates resume.
                    if (PlayIndexState.getActivePosition() > 0) return@Runnable
                    // 设置进度
                    binding.playView.updateProgress(progress, duration)
                })
            }

            override fun onLoadingChanged(showOrHide: Boolean) {
                // Unlike the other view-changing callbacks, this one updates the view directly
                // without posting.
                if (showOrHide) binding.playView.showLoading() else binding.playView.hideLoading()
            }

            override fun onPlayFailed() {
                UIUtil.postTaskSafely(Runnable {
                    // Pausing first resets the play icon and list animation before the network
                    // toast and sound.
                    pausePlayback()
                    // 网络不可用提示
                    ToastUtil.toastShort(App.get().getString(R.string.setting_net))
                    SoundUtil.get().playEffect(R.raw.no_net_zh)
                })
            }

            override fun onBufferProgress(percent: Int) {
                binding.playView.setBufferProgress(percent)
            }

            override fun onPlaying() {
                // A positive active position is applied as a seek once playback is actually
                // running, then cleared.
                if (PlayIndexState.getActivePosition() > 0) {
                    AudioPlayController.seekTo(PlayIndexState.getActivePosition())
                    PlayIndexState.resetActivePosition()
                }
            }

            override fun onSoundChanged(media: PlayableSound) {
                UIUtil.postTaskSafely(Runnable {
                    AudioPlayAnalytics.recordPlayedSound(media)
                    // `toAlbumAudioBean` is an extension in `AudioPlayController`'s scope, so
                    // `with` brings it into reach.
                    mCurSoundBean = with(AudioPlayController) { media.toAlbumAudioBean() }
                })
            }
        }

        // Relies on the caller passing a non-null list; both `setData` and the check above return
        // early for empty input.
        AudioPlayController.init(list!!)
    }

    /**
     * 开始音频播放
     */
    private fun startPlaying(index: Int, actionLoading: (() -> Unit)? = null, action: (() -> Unit)? = null) {
        // Negative indexes, including the adapter's -1, are ignored before the list is indexed.
        if (index <= -1) return
        val bean = songList?.get(index) ?: return
        // 切换了音频时重置进度并保存记录
        if (audioPlayAdapter.getSelectedPosition() != index) {
            val currentPosition = PlayIndexState.getActivePosition()
            val duration = bean.duration
            binding.playView.updateProgress(currentPosition, duration?.toInt() ?: 0)
            binding.playView.setBufferProgress(0)
            // 保存记录
            AudioPlayController.saveRecord(bean)
        }
        // 设置新的专辑内容
        binding.playView.setAlbumAudio(bean)
        // 选中该项
        audioPlayAdapter.selectItem(index)
        // The caller's `action` is wrapped so the playing UI, list animation and `isPlaying` are
        // set just before it runs, and only when `playAudio` allows playback.
        playAudio(bean, {
            binding.playView.showPlaying()
            audioPlayAdapter.startAnimation()
            setPlay(true)
            action?.invoke()
        }, actionLoading)
    }

    /**
     * 音频播放操作流程
     */
    private fun playAudio(albumAudioBean: AlbumAudioBean?, action: (() -> Unit)?, actionLoading: (() -> Unit)? = null) {
        if (albumAudioBean == null) return
        // On every branch `actionLoading` runs once the outcome is known, while `action` runs only
        // when playback is allowed: saved record, Wi-Fi, mobile data without a pending check, or a
        // successful verification.
        if (AudioPlayController.hasRecord(albumAudioBean)) {
            // 已有播放记录
            binding.playView.setBufferProgress(100)
            // 执行播放
            releasePlayerAndExecute(action)
            actionLoading?.invoke()
        } else {
            if (NetUtil.isWiFiActive()) {
                // wifi播放
                releasePlayerAndExecute(action)
                actionLoading?.invoke()
            } else {
                // 非wifi播放
                // 暂停音频
                pausePlayback()
                if (NetUtil.isUseTraffic()) {
                    // 使用流量
                    if (WeMediaFlowVerifyLogic.isShowFlowVerify() && !PlaybackFlag.isEnabled()) {
                        // 开启流量验证，并且未成功验证
                        if (VerifyPao.isLock()) {
                            // 网络不可用提示
                            ToastUtil.toastShort(App.get().getString(R.string.setting_net))
                            actionLoading?.invoke()
                        } else {
                            // 流量验证
                            VerifyPao.showVerify(3, 14003, "欢迎页音频页面", 0, R.raw.no_net_zh,
                                object : VerifyListener {
                                    override fun verifyFailure(isLock: Boolean) {
                                        // A failed verification only releases the loading state
                                        // and leaves playback paused.
                                        actionLoading?.invoke()
                                    }

                                    override fun verifySuccessful() {
                                        // 流量使用许可
                                        PlaybackFlag.setEnabled(true)
                                        // 操作音频
                                        releasePlayerAndExecute(action)
                                        actionLoading?.invoke()
                                    }
                                })
                        }
                    } else {
                        // 无需流量验证，继续播放
                        releasePlayerAndExecute(action)
                        actionLoading?.invoke()
                    }
                } else {
                    // 网络不可用提示
                    actionLoading?.invoke()
                    ToastUtil.toastShort(App.get().getString(R.string.setting_net))
                    SoundUtil.get().playEffect(R.raw.no_net_zh)
                }
            }
        }
    }

    companion object {
        private const val logTag = "AudioPlay_TAG"

        /**
         * Milliseconds for the toggle-button animation; `mBtnAnimSpeed` returns to this value
         * after each chain.
         */
        private const val shortDuration = 150L

        /**
         * Milliseconds for the list and control-panel animations.
         */
        private const val longDuration = 300L

        /**
         * 控制面板滑动偏移量
         */
        private const val slideOffsetDp = 170f

        /**
         * Gap between the toggle button and the right edge, also part of the button's slide
         * distance.
         */
        private const val marginDp = 3f

        /**
         * Converted with `LayoutUtil.unit2Px` and added to the width of the collapse click area.
         */
        private const val notchPaddingDp = 146f
    }

}
