/*
 * Mutable holder for one page of AlbumAudioBean items plus the paging figures that go with it:
 * whether a further page exists, page count, page index, page size and record count.
 */
package com.jalnoren.plugin.audioplay.bean;

import java.util.List;

public final class AlbumAudioPageListWarp {
    private List<AlbumAudioBean> albumAudioData;
    /**
     * Starts as FALSE, so a page never told otherwise reports no next page.
     */
    private Boolean isNext = Boolean.FALSE;
    /**
     * Paging numbers start at -1, so an unset value can be told apart from a real zero.
     */
    private Integer pageCount = -1;
    private Integer pageIndex = -1;
    private Integer pageSize = -1;
    private Integer recordCount = -1;
    public final List<AlbumAudioBean> getAlbumAudioData() {
        return albumAudioData;
    }
    public final Integer getPageCount() {
        return pageCount;
    }
    public final Integer getPageIndex() {
        return pageIndex;
    }
    public final Integer getPageSize() {
        return pageSize;
    }
    public final Integer getRecordCount() {
        return recordCount;
    }
    /**
     * Returns the boxed Boolean; it can be null only if setNext(null) was called.
     */
    public final Boolean isNext() {
        return isNext;
    }
    public final void setAlbumAudioData(List<AlbumAudioBean> albumAudioData) {
        this.albumAudioData = albumAudioData;
    }
    public final void setNext(Boolean isNext) {
        this.isNext = isNext;
    }
    public final void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }
    public final void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }
    public final void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
    public final void setRecordCount(Integer recordCount) {
        this.recordCount = recordCount;
    }
}
