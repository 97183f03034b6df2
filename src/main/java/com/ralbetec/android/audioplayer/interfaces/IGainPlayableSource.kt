/*
 * Suspending lookup, set through setGainPlayableSource, that turns a PlayableSound into its
 * PlayableSoundSource.
 */
package com.ralbetec.android.audioplayer.interfaces

import com.ralbetec.android.audioplayer.pojo.PlayableSound
import com.ralbetec.android.audioplayer.pojo.PlayableSoundSource

/**
 * 获取音源的统一入口
 */
interface IGainPlayableSource {
    suspend fun get(sound: PlayableSound): PlayableSoundSource
}
