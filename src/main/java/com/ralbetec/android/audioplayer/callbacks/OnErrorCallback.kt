package com.ralbetec.android.audioplayer.callbacks

import com.ralbetec.android.audioplayer.pojo.PlayableSound

/**
 * @param errType 错误类型
 *
 * [InnerPlayerCallback.ERROR_TYPE_SOURCE] 播放源错误
 * [InnerPlayerCallback.ERROR_TYPE_RENDERER] 播放器错误
 * [TYPE_BY_PLAY_INTERCEPTOR] 由播放拦截器抛出的错误
 * [InnerPlayerCallback.ERROR_TYPE_UNEXPECTED] 未知错误，[err] 会给出详细的描述
 */
interface OnErrorCallback {
    fun onError(sound: PlayableSound?, errType: Int, err: String)

    companion object {
        // This value lies outside the 1, 2 and 10 used by InnerPlayerCallback, so a single errType
        // switch can tell interceptor rejections apart from player errors.
        const val TYPE_BY_PLAY_INTERCEPTOR = 61695
    }
}
