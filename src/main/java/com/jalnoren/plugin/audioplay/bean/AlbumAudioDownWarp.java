/*
 * Mutable data holder for one audio's download details (bit type, retry value, duration, file
 * size, language and URL strings), read and written only through plain getters and setters.
 */
package com.jalnoren.plugin.audioplay.bean;

import java.util.List;

public final class AlbumAudioDownWarp {
    /**
     * Numeric fields start at -1 and text fields at the empty string, so a value never set reads
     * as that default rather than null.
     */
    private Integer bitType = -1;
    private Integer canRetry = -1;
    private Integer duration = -1;
    private String fileSize = "";
    private String lang = "";
    /**
     * No default here: the list stays null until setUrlList runs.
     */
    private List<String> urlList;
    public final Integer getBitType() {
        return bitType;
    }
    public final Integer getCanRetry() {
        return canRetry;
    }
    public final Integer getDuration() {
        return duration;
    }
    public final String getFileSize() {
        return fileSize;
    }
    public final String getLang() {
        return lang;
    }
    public final List<String> getUrlList() {
        return urlList;
    }
    public final void setBitType(Integer bitType) {
        this.bitType = bitType;
    }
    public final void setCanRetry(Integer canRetry) {
        this.canRetry = canRetry;
    }
    public final void setDuration(Integer duration) {
        this.duration = duration;
    }
    public final void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
    public final void setLang(String lang) {
        this.lang = lang;
    }
    public final void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }
}
