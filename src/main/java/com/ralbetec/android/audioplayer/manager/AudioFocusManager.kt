/*
 * The same instance registers itself as the listener in both the request and the abandon call, so
 * one object must serve both. Every kind of focus loss pauses playback through IPlayerService;
 * gains are ignored.
 */
package com.ralbetec.android.audioplayer.manager

import android.content.Context
import android.media.AudioManager
import com.ralbetec.android.audioplayer.interfaces.IPlayerService

/**
 * Des： 音频焦点的申请与放弃；焦点丢失时暂停播放
 */
class AudioFocusManager(context: Context, private val iPlayerService: IPlayerService) :
    AudioManager.OnAudioFocusChangeListener {

    /**
     * The application context keeps the manager from holding on to an activity.
     */
    private val audioManager =
        context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * @return true=已获得焦点
     */
    @Suppress("DEPRECATION")
    fun tryToGetAudioFocus(): Boolean {
        // Uses the older stream-based request, hence the deprecation suppression; any result other
        // than GRANTED returns false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    @Suppress("DEPRECATION")
    fun giveUpAudioFocus() {
        audioManager.abandonAudioFocus(this)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // A duckable loss also pauses instead of lowering volume, and nothing here resumes
        // playback on regain.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
            focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
            focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
        ) {
            LoggerManager.d("onAudioFocusChange: $focusChange")
            iPlayerService.pause()
        }
    }
}
