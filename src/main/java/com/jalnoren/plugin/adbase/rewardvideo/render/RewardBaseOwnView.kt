/*
 * Base for reward ad views that subclasses shape by choosing views from mBinding: which ones are
 * clickable, which receive images and where the video plays. showNative records the tag's
 * placeholder and error ids and inflates the layout into the container. Only after that does it
 * call the subclass hooks, so they can already read mBinding. With the default hooks nothing is
 * clickable, no image loads and no video plays.
 */
package com.jalnoren.plugin.adbase.rewardvideo.render

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jalnoren.plugin.adbase.databinding.AdbaseRewardOwnViewBinding
import com.ralbetec.jalnoren.ad.apibase.util.VideoHelper
import com.ralbetec.jalnoren.ad.core.AdParam
import com.ralbetec.jalnoren.ad.core.IBaseNativeViewListener
import com.ralbetec.jalnoren.ad.core.bean.AdNativeBean
import com.ralbetec.jalnoren.ad.strategy.api.IBaseAd

/**
 * Base of the reward ad views drawn by the app: showNative inflates the reward layout into the
 * container, loads the ad's images into getImageViewList, plays its video in getVideoLayout and
 * hands clicks on getClickViewList to the listener.
 */
abstract class RewardBaseOwnView(private val baseAd: IBaseAd) {
    var mBinding: AdbaseRewardOwnViewBinding? = null
    var rootView: View? = null
    var adPlaceHoldId = 0
    var adErrorId = 0
    val placementId: String get() = baseAd.placementId

    open fun getClickViewList(): MutableList<View> = mutableListOf()

    open fun getImageViewList(): MutableList<ImageView> = mutableListOf()

    open fun getVideoLayout(): ViewGroup? = null

    open fun showNative(tag: AdParam.Native?, nativeBean: AdNativeBean?, container: ViewGroup?, listener: IBaseNativeViewListener?) {
        // A null container ends the call before any field is changed.
        container ?: return
        // A missing tag gives 0 for both ids.
        adPlaceHoldId = tag?.placeHoldId ?: 0
        adErrorId = tag?.errorId ?: 0
        val binding = AdbaseRewardOwnViewBinding.inflate(LayoutInflater.from(container.context), container, true)
        mBinding = binding
        rootView = binding.root
        // Every view the subclass lists reports a click through the same onAdClick; a null
        // listener makes clicks do nothing.
        getClickViewList().forEach { view -> view.setOnClickListener { listener?.onAdClick() } }
        val imgList = nativeBean?.content?.imgList
        // Images are matched to views by index. Example: three image views and two urls load the
        // first two, and the third view keeps what it had.
        getImageViewList().forEachIndexed { i, imageView ->
            imgList?.getOrNull(i)?.let { Glide.with(imageView).load(it).into(imageView) }
        }
        // The video url is null when the bean or its content is missing; it is still handed to
        // VideoHelper as it is.
        getVideoLayout()?.let { VideoHelper.getDefault().play(placementId, nativeBean?.content?.videoUrl, it) }
    }

    open fun pauseAd() {
        showLog("pauseAd $placementId")
    }

    open fun startAd() {
        showLog("startAd $placementId")
    }

    fun showLog(msg: String) {
        Log.d("RewardOwnView", msg)
    }
}
