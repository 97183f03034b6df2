/*
 * Renders the image variant of a reward ad on top of RewardBaseOwnView. It gives the base class
 * the click area and the ad image view, and after the base showNative runs it hides the title bar
 * and fills in the background. When memory use must be limited, or starting the load throws, the
 * background becomes plain white. Otherwise the first image of the ad content is loaded through
 * Glide at full size, blurred to the target view's size and set as its bitmap, and a failed load
 * also falls back to white. Every view comes from mBinding, which must be non-null before any of
 * these methods run, since each access uses !!.
 */
package com.jalnoren.plugin.adbase.rewardvideo.render

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.jalnoren.app.App
import com.jalnoren.plugin.adbase.R
import com.jalnoren.utils.ImageBlurUtil
import com.jalnoren.utils.UIUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.ralbetec.jalnoren.ad.core.AdParam
import com.ralbetec.jalnoren.ad.core.IBaseNativeViewListener
import com.ralbetec.jalnoren.ad.core.bean.AdNativeBean
import com.ralbetec.jalnoren.ad.strategy.api.IBaseAd
import com.ralbetec.jalnoren.base.BBHelper

class rewardImgTypeView constructor(bBaseAd: IBaseAd) : RewardBaseOwnView(bBaseAd) {
    private var bBaseAd: IBaseAd

    init {
        this.bBaseAd = bBaseAd
    }


    /**
     * A new list is built on each call, and llClick is the only view in it, so only that area
     * takes ad clicks.
     */
    override fun getClickViewList(): MutableList<View> {
        val list = mutableListOf<View>()
        list.add(mBinding!!.llClick)
        return list
    }

    /**
     * Returns only adIv as the ad image view.
     */
    override fun getImageViewList(): MutableList<ImageView> {
        val list = mutableListOf<ImageView>()
        list.add(mBinding!!.adIv)
        return list
    }

    /**
     * Returns without loading when the bean, its content or its image list is null or empty, or
     * when the first entry is empty. Only imgList[0] is ever used.
     */
    fun requestBgImage(adView: ImageView, nativeBean: AdNativeBean?, viewListener: IBaseNativeViewListener?, function: ((Pair<Int, Int>) -> Unit)?) {
        val imgList = nativeBean?.content?.imgList
        val imgUri = if (imgList.isNullOrEmpty()) {
            return
        } else {
            imgList[0]
        }
        if (TextUtils.isEmpty(imgUri)) {
            return
        }
        // SIZE_ORIGINAL makes Glide decode the image at full size instead of fitting it to a
        // target, because blurBitmap below does the scaling.
        val requestOptions = RequestOptions().override(
            Target.SIZE_ORIGINAL,
            Target.SIZE_ORIGINAL
        )
        // 占位图片ID
        val placeholId = adPlaceHoldId
        // Zero means no resource is configured, so a placeholder is set only for a non-zero id.
        // The error id below follows the same rule.
        if (placeholId != 0) {
            requestOptions.placeholder(placeholId)
        }
        //错误图片ID
        val errorId = adErrorId
        if (errorId != 0) {
            requestOptions.error(errorId)
        }
        Glide.with(App.get()).load(imgUri).apply(requestOptions)
            .into(object : SimpleTarget<Drawable>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // On failure the white color goes on mBinding.bgIv, whatever view was passed
                    // as adView.
                    mBinding!!.bgIv.setBackgroundColor(
                        ContextCompat.getColor(
                            BBHelper.getAppContext(),
                            R.color.white
                        )
                    )
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    showLog("onResourceReady 图片: " + resource.intrinsicWidth +"*"+ resource.intrinsicHeight)
                    // 如果有关闭，就不做处理
                    if (rootView == null){
                        return
                    }
                    // The blur is scaled to adView's width and height as they are when the
                    // resource arrives.
                    val scaleResource: Bitmap = ImageBlurUtil.blurBitmap(resource.toBitmap(), adView.width, adView.height)
                    adView.setImageBitmap(scaleResource)
                }
            })
    }

    override fun showNative(
        tag: AdParam.Native?,
        nativeBean: AdNativeBean?,
        container: ViewGroup?,
        listener: IBaseNativeViewListener?,
    ) {
        super.showNative(tag, nativeBean, container, listener)
        mBinding!!.rlTitleBar.visibility = View.GONE


        // When memory use must be limited, the image request is skipped entirely and a white
        // background is used.
        if (UIUtil.needLimitMemoryUsage()) {
            mBinding!!.bgIv.setBackgroundColor(
                ContextCompat.getColor(
                    BBHelper.getAppContext(),
                    R.color.white
                )
            )
        } else {
            // The catch covers only exceptions thrown while the request is being set up. Load
            // errors arrive later in onLoadFailed.
            try {
                requestBgImage(mBinding!!.bgIv, nativeBean, listener) { pair -> }
            } catch (e: Exception) {
                mBinding!!.bgIv.setBackgroundColor(
                    ContextCompat.getColor(
                        BBHelper.getAppContext(),
                        R.color.white
                    )
                )
            }
        }
    }


    /**
     * 以屏幕高度单位为宽，按 1920:938 的比例计算高，传入的参数不参与计算
     */
    fun computeWHByRadio(isUseRadio: Boolean, width: Int, height: Int): Pair<Int,Int>{
        // The width is heightUnit as a float. For example, heightUnit 1920 gives 1920*938 and
        // heightUnit 100 gives 100*938/1920 = 48.85, which toInt truncates to 48.
        val resultW = App.getPhoneConf().heightUnit * 1.0f
        val resultH = 938 * resultW / 1920
        showLog("onResourceReady 计算图片最终: ${resultW}*${resultH}")
        return Pair(resultW.toInt(), resultH.toInt())
    }
}
