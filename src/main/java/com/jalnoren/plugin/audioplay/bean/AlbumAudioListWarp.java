/*
 * Mutable wrapper around a single list of AlbumAudioBean items; the list is null until
 * setAlbumAudioData is called.
 */
package com.jalnoren.plugin.audioplay.bean;

import java.util.List;

public final class AlbumAudioListWarp {
    private List<AlbumAudioBean> albumAudioData;
    public final List<AlbumAudioBean> getAlbumAudioData() {
        return albumAudioData;
    }
    public final void setAlbumAudioData(List<AlbumAudioBean> albumAudioData) {
        this.albumAudioData = albumAudioData;
    }
}
