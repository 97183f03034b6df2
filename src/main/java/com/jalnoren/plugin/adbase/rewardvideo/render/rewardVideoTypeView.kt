/*
 * Renders the video variant of a reward ad. The base class puts the video into adMedia, llClick is
 * the only click area, and the title bar is hidden after the base showNative runs. Pause and start
 * first run the base behaviour and then forward the same action to the shared VideoHelper. This
 * keeps the view's state and the player's state changing together.
 */
package com.jalnoren.plugin.adbase.rewardvideo.render

import android.view.View
import android.view.ViewGroup
import com.ralbetec.jalnoren.ad.apibase.util.VideoHelper
import com.ralbetec.jalnoren.ad.core.AdParam
import com.ralbetec.jalnoren.ad.core.IBaseNativeViewListener
import com.ralbetec.jalnoren.ad.core.bean.AdNativeBean
import com.ralbetec.jalnoren.ad.strategy.api.IBaseAd

class rewardVideoTypeView constructor(bBaseAd: IBaseAd) : RewardBaseOwnView(bBaseAd) {
    private var bBaseAd: IBaseAd

    init {
        this.bBaseAd = bBaseAd
    }
    override fun getVideoLayout(): ViewGroup {
        return mBinding!!.adMedia
    }

    override fun pauseAd() {
        super.pauseAd()
        // The player is addressed by placementId in string form. Because pause and start use the
        // same conversion, they act on the same player entry.
        VideoHelper.getDefault().pause(placementId.toString())
    }
    override fun startAd() {
        super.startAd()
        VideoHelper.getDefault().start(placementId.toString())
    }

    override fun getClickViewList(): MutableList<View> {
        val list = mutableListOf<View>()
        list.add(mBinding!!.llClick)
        return list
    }

    override fun showNative(
        tag: AdParam.Native?,
        nativeBean: AdNativeBean?,
        container: ViewGroup?,
        listener: IBaseNativeViewListener?
    ) {
        super.showNative(tag, nativeBean, container, listener)
        mBinding!!.rlTitleBar.visibility = View.GONE
    }
}
