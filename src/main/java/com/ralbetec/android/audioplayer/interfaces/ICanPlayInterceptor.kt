/*
 * Added through IPlayerService.addCanPlayInterceptor; canPlay answers whether one PlayableSound
 * may play.
 */
package com.ralbetec.android.audioplayer.interfaces

import com.ralbetec.android.audioplayer.pojo.PlayableSound

/**
 * 是否能播放的拦截器
 */
interface ICanPlayInterceptor {
    fun canPlay(sound: PlayableSound): Boolean
}
