/*
 * String constants naming the relative endpoint paths for fetching an album's audio list or one
 * page of it, and for requesting play or download URLs.
 */
package com.jalnoren.plugin.audioplay.api;

public final class ApiPaths {
    public static final ApiPaths INSTANCE;
    public static final String albumAudioListPath = "AlbumInfo/GetAlbumAudioInfoList";
    public static final String albumAudioPagePath = "AlbumInfo/GetAlbumAudioInfoPage";
    public static final String downUrlPath = "AudioInfo/GetDownUrl";
    public static final String playUrlPath = "AudioInfo/GetPlayUrl";
    static {
        INSTANCE = new ApiPaths();
    }
    private ApiPaths() {
    }
}
