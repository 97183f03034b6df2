package com.jalnoren.plugin.audioplay.bean;

import java.util.List;

/**
 * Every number, including cloudID and level, starts at -1, and urlList starts null. A getter
 * returning -1 cannot tell unset from a stored -1.
 */
public final class AlbumAudioPlayUrlWarp {
    private Integer bitType = -1;
    private Integer canRetry = -1;
    private Integer cloudID = -1;
    private Integer duration = -1;
    private String fileSize = "";
    private String lang = "";
    private Integer level = -1;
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
    /**
     * All numeric getters return boxed values, and unboxing throws NullPointerException if a
     * setter stored null.
     */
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
    public final void setBitType(Integer num) {
        bitType = num;
    }
    public final void setCanRetry(Integer num) {
        canRetry = num;
    }
    public final void setCloudID(Integer num) {
        cloudID = num;
    }
    public final void setDuration(Integer num) {
        duration = num;
    }
    public final void setFileSize(String str) {
        fileSize = str;
    }
    public final void setLang(String str) {
        lang = str;
    }
    public final void setLevel(Integer num) {
        level = num;
    }
    public final void setUrlList(List<String> list) {
        urlList = list;
    }
}
