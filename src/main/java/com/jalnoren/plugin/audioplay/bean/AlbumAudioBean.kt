/*
 * Holds one album audio item with defaults of -1, an empty string or 0. The duration getter turns
 * null or negative values into 0, so a stored -5 reads as 0.
 */
package com.jalnoren.plugin.audioplay.bean

class AlbumAudioBean {

    var albumAudioID: Long? = -1

    var audioID: Int? = -1

    var audioName: String? = ""

    var subTitle: String? = ""

    var lang: String? = ""

    var sortIndex: Int? = 0

    var coverUrl: String? = ""

    /**
     * 时长只返回 >= 0 的数据，否则返回 0
     */
    var duration: Int? = 0
        get() {
            return if (field != null && field!! >= 0) {
                field
            } else {
                0
            }
        }


}
