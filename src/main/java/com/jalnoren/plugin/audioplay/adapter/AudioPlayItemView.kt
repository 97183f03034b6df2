/*
 * Wraps one list row so that an analytics event is recorded when the row's audio is shown. setData
 * stores the bean, marks the LazyLoader visible and gives it a source tag built from albumAudioID.
 * Attach and detach callbacks are passed to the loader, whose loadContent records eventIdItemShown
 * with the audio name.
 */
package com.jalnoren.plugin.audioplay.adapter

import android.content.Context
import android.util.AttributeSet
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics.eventIdItemShown
import com.jalnoren.plugin.audioplay.bean.AlbumAudioBean
import com.jalnoren.plugin.audioplay.view.LazyLoader
import com.ralbetec.jalnoren.analysis.proxy.AiolosAnalysisManager
import com.superdo.magina.autolayout.widget.AutoFrameLayout

class AudioPlayItemView @JvmOverloads constructor(
    private val context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyle: Int = 0
) : AutoFrameLayout(context, attrs, defStyle) {
    private var data: AlbumAudioBean? = null

    private var lazyLoader: LazyLoader? = object : LazyLoader() {
        override fun loadContent() {
            // Nothing is recorded until setData has supplied a bean.
            if (data != null) {
                AiolosAnalysisManager.getInstance().recordEvent(eventIdItemShown, data?.audioName)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lazyLoader?.onAttach()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lazyLoader?.onDetach()
    }

    fun setData(data: AlbumAudioBean?) {
        this.data = data
        lazyLoader?.setVisible(true)
        // An ID of 12 gives "AudioPlayItemView_12". A null bean or a null ID gives
        // "AudioPlayItemView_null".
        lazyLoader?.setSource("AudioPlayItemView_" + this.data?.albumAudioID)
    }

}
