package com.jalnoren.plugin.audioplay.logic

class AudioPlayStatus {
    companion object {
        /**
         * Shared by all instances, while enabled is per instance.
         */
        private var suppressed = false

        fun isSuppressed(): Boolean = suppressed

        fun setSuppressed(value: Boolean) {
            suppressed = value
        }
    }

    private var enabled: Boolean = false

    fun isActive(): Boolean = enabled && !suppressed

    fun refreshEnabled() {
        enabled = AudioPlayController.isPlaying()
    }

    /**
     * Also clears the shared suppressed flag for every instance.
     */
    fun reset() {
        setSuppressed(false)
        enabled = false
    }
}
