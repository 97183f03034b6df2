/*
 * Keeps one selected row in a list of album audio items, highlights its title and plays its
 * sound-wave animation, and works out wrap-around previous and next positions for playback. The
 * selection starts at -1, meaning nothing is selected. selectItem notifies both the old and the
 * new row, so onBindViewHolder redraws each of them against the updated index. While binding the
 * selected row, onBindViewHolder stores that row's AnimationDrawable, and stopAnimation and
 * startAnimation then act on it. All binding is done in the onBindViewHolder override, so convert
 * does nothing.
 */
package com.jalnoren.plugin.audioplay.adapter

import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalnoren.base.BaseAdapter
import com.jalnoren.base.BaseViewHolder
import com.jalnoren.managers.BBImageLoader
import com.jalnoren.plugin.audioplay.R
import com.jalnoren.plugin.audioplay.bean.AlbumAudioBean
import com.jalnoren.plugin.audioplay.util.TimeFormatUtil
import com.jalnoren.utils.CollectionUtil
import com.jalnoren.utils.UIUtil
import com.ralbetec.jalnoren.autolayout.widget.AutoRoundImageView
import com.ralbetec.jalnoren.core.image.strategy.ImageLoadConfig
import com.superdo.magina.autolayout.util.LayoutUtil

class AudioPlayAdapter : BaseAdapter<AlbumAudioBean>(R.layout.audioplay_vh_audio_play) {

    /**
     * A value of -1 means no row is selected, and then getPreviousPosition and getNextPosition
     * both return 0.
     */
    private var selectedPosition = -1
    /**
     * Holds the drawable stored when the selected row was last bound, and is null before that.
     */
    private var currentAnimation: AnimationDrawable? = null

    fun stopAnimation() {
        currentAnimation?.stop()
    }

    /**
     * Only stores the index and notifies no rows, unlike selectItem, so rows look the same until
     * they are next bound.
     */
    fun setSelectedPosition(pos: Int) {
        this.selectedPosition = pos
    }

    /**
     * Wraps backward: with 5 items, selection 0 gives 4 and selection 3 gives 2. An empty list
     * gives -1.
     */
    fun getPreviousPosition(): Int {
        if (itemCount <= 0) {
            return -1
        }
        if (selectedPosition == -1) {
            return 0
        }
        return if (selectedPosition == 0) {
            itemCount - 1
        } else {
            selectedPosition - 1
        }
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * Wraps forward: with 5 items, selection 4 gives 0 and selection 2 gives 3. An empty list
     * gives -1.
     */
    fun getNextPosition(): Int {
        if (itemCount <= 0) {
            return -1
        }
        if (selectedPosition == -1) {
            return 0
        }
        return if (selectedPosition == (itemCount - 1)) {
            //如果已经是 最后一个位置了 那么 重复循环播放 从0开始
            0
        } else {
            selectedPosition + 1
        }
    }

    fun startAnimation() {
        currentAnimation?.start()
    }

    /**
     * Returns null when CollectionUtil.checkIndex rejects selectedPosition for mData.
     */
    fun getSelectedData(): AlbumAudioBean? {
        if (!CollectionUtil.checkIndex(mData, selectedPosition)) {
            return null
        }
        return mData?.get(selectedPosition)
    }

    fun selectItem(position: Int) {
        // Ignores positions outside 0 until itemCount, and ignores reselecting the current row.
        if (position < 0 || itemCount <= position) {
            return
        }
        if (selectedPosition == position) {
            return
        }
        // Redraws the old row so its highlight and wave animation are removed. This step is
        // skipped when nothing was selected.
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
        notifyItemChanged(position)
        selectedPosition = position
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val audioBean = mData[position] ?: return
        val audioPlayItemView = holder.getView(R.id.audioPlayItemView) as AudioPlayItemView?
        audioPlayItemView?.setData(audioBean)
        //控制第一个item
        val parentRl = holder.getView(R.id.parentRl)
        val parentRlLayoutParams = parentRl?.layoutParams as FrameLayout.LayoutParams
        // The first row gets a top margin of 115 converted by LayoutUtil.float2Int. Every other
        // row is set back to 0, because the views are reused for other positions.
        if (position == 0) {
            parentRlLayoutParams.topMargin = LayoutUtil.float2Int(115f)
        } else {
            parentRlLayoutParams.topMargin = LayoutUtil.float2Int(0f)
        }
        val coverIv = holder.getView(R.id.coverIv) as AutoRoundImageView?
        val coverUrl = audioBean.coverUrl
        // Only a null URL skips loading, so an empty string still goes to the loader. The same
        // default image serves as both placeholder and error image.
        if (null != coverUrl) {
            val loadConfig = ImageLoadConfig.Builder()
                .setPlaceHolderResId(R.drawable.audioplay_audio_default_image)
                .setErrorResId(R.drawable.audioplay_audio_default_image)
                .build()
            BBImageLoader.loadImage(coverIv, coverUrl, loadConfig)
        }

        //音频名称
        val titleTv = holder.getView(R.id.titleTv) as TextView?
        titleTv?.text = audioBean.audioName
        // Both branches set a color, so a reused view never keeps an old highlight.
        if (position == selectedPosition) {
            titleTv?.setTextColor(UIUtil.getColor(R.color.audioplay_list_item_title_select))
        } else {
            titleTv?.setTextColor(UIUtil.getColor(R.color.audioplay_list_item_title_normal))
        }
        //音频 描述
        val describeTv = holder.getView(R.id.describeTv) as TextView?
        describeTv?.apply {
            // Hides the subtitle when it is null or empty.
            if (TextUtils.isEmpty(audioBean.subTitle)) {
                visibility = View.GONE
            } else {
                text = audioBean.subTitle
                visibility = View.VISIBLE
            }
        }

        //时间
        val durationTv = holder.getView(R.id.durationTv) as TextView?
        durationTv?.text = TimeFormatUtil.formatSeconds(audioBean.duration)

        //动画
        val soundWaveIv = holder.getView(R.id.soundWaveIv) as ImageView?
        if (position == selectedPosition) {
            soundWaveIv?.visibility = View.VISIBLE
            // Each bind of the selected row replaces currentAnimation with that row's drawable.
            // Calling stop before start makes the animation begin again from its first frame.
            currentAnimation = soundWaveIv?.drawable as AnimationDrawable?
            currentAnimation?.stop()
            currentAnimation?.start()
        } else {
            // Rows that are not selected hide the wave and stop their own drawable.
            soundWaveIv?.visibility = View.GONE
            (soundWaveIv?.drawable as AnimationDrawable?)?.stop()
        }
    }

    override fun convert(holder: BaseViewHolder, t: AlbumAudioBean) {
    }

}
