/*
 * Mutable data holder for an audio's play details; it carries the same fields as
 * AlbumAudioDownWarp plus cloudID and level, each read and written only through its own getter and
 * setter.
 */
package com.jalnoren.plugin.audioplay.bean;

import java.util.List;

public final class AlbumAudioPlayUrlWarp {
    /**
     * Integer fields default to -1 and text fields to the empty string, so unset values read as
     * those markers instead of null.
     */
    private Integer bitType = -1;
    private Integer canRetry = -1;
    private Integer cloudID = -1;
    private Integer duration = -1;
    private String fileSize = "";
    private String lang = "";
    private Integer level = -1;
    /**
     * Unlike the other fields this one has no default and stays null until setUrlList is called,
     * so callers need a null check before iterating.
     */
    private List<String> urlList;
    public final Integer getBitType() {
        return bitType;
    }
    public final Integer getCanRetry() {
        return canRetry;
    }
    public final Integer getCloudID() {
        return cloudID;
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
    public final Integer getLevel() {
        return level;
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
    public final void setCloudID(Integer cloudID) {
        this.cloudID = cloudID;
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
    public final void setLevel(Integer level) {
        this.level = level;
    }
    public final void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }
}
