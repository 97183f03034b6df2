/*
 * Counts audio as active only when the last refreshWasPlaying snapshot saw playback and
 * suppression is off.
 */
package com.jalnoren.plugin.audioplay.logic

class AudioPlayStatus {
    companion object {
        /**
         * Shared by all instances, while wasPlaying is per instance.
         */
        private var suppressed = false

        fun isSuppressed(): Boolean = suppressed

        fun setSuppressed(value: Boolean) {
            suppressed = value
        }
    }

    private var wasPlaying: Boolean = false

    fun isActive(): Boolean = wasPlaying && !suppressed

    fun refreshWasPlaying() {
        wasPlaying = AudioPlayController.isPlaying()
    }

    /**
     * Clearing the shared flag here lifts suppression for every other instance as well.
     */
    fun reset() {
        setSuppressed(false)
        wasPlaying = false
    }
}
