/*
 * Tells the game that welcome audio playback has exited by sending one callback with key RESULT
 * and value 1 through UIUtil.
 */
package com.jalnoren.plugin.audioplay.logic

import com.jalnoren.utils.GameCallbackManager
import com.jalnoren.utils.UIUtil

/**
 * #功能描述 欢迎语播放退出回调处理
 */
class WelcomeAudioExitHelper {

    companion object {
        /**
         * 在 UI 线程通过游戏回调发送退出结果。
         */
        fun postExitCallback() {
            UIUtil.postTaskSafely {
                GameCallbackManager.gameCallback(
                    "WELCOME_AUDIO_PLAY_EXIT_CALLBACK", "RESULT", "1"
                )
            }
        }
    }
}
