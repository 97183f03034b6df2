/*
 * Singleton preference store whose file name comes from getSpName; it defines one key, under which
 * the audio list data is cached as JSON through the BaseSpUtil methods.
 */
package com.jalnoren.plugin.audioplay.util;

import com.ralbetec.jalnoren.base.sp.BaseSpUtil;

/**
 * 音频播放列表数据 sp 工具类
 */
public final class AudioPlayListSpUtil extends BaseSpUtil {

    public static final AudioPlayListSpUtil INSTANCE = new AudioPlayListSpUtil();

    private AudioPlayListSpUtil() {
    }

    @Override
    protected String getSpName() {
        return "AudioPlayListDataSpFile";
    }

    /**
     * 音频列表数据缓存
     */
    public static final String AUDIO_LIST_DATA_JSON_KEY = "SP_KAY_PLUGIN_AUDIO_PLAY_AUDIO_LIST_DATA_JSON";
}
