/*
 * A seek bar whose touch handling can be switched off through canTouch, which the operation view
 * sets to block dragging while clicks are disabled.
 */
package com.jalnoren.plugin.audioplay.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatSeekBar

/**
 * 描述：音频播放SeekBar
 */
class AudioPlaySeekBar @JvmOverloads constructor(
    private val mContext: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : AppCompatSeekBar(mContext, attrs, defStyleAttr) {

    var canTouch = true

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (canTouch) {
            super.onTouchEvent(event)
        } else {
            // Returning false leaves the touch unconsumed, so no drag starts.
            false
        }
    }

}
