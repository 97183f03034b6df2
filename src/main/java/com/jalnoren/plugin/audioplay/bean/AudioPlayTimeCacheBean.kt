/*
 * Copies an audio's ID, name and language from an AlbumAudioBean, and stamps playTime in epoch
 * milliseconds when the object is created.
 */
package com.jalnoren.plugin.audioplay.bean

class AudioPlayTimeCacheBean {

    var audioID: String = ""

    var audioName: String = ""

    var lang: String = ""

    var playTime: Long = System.currentTimeMillis()


    constructor(bean: AlbumAudioBean?) {
        // A null bean or a null audioID is stored as the text "null".
        this.audioID = bean?.audioID.toString()
        this.audioName = bean?.audioName ?: ""
        this.lang = bean?.lang ?: ""
    }

}
