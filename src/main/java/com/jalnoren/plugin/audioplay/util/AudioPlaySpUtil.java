/*
 * Singleton preference store for the audio player. getSpName gives its file name, and the
 * constants are the keys kept in it, such as the last played audio id that PlayIndexState writes
 * and reads back with -1 as the default.
 */
package com.jalnoren.plugin.audioplay.util;

import com.ralbetec.jalnoren.base.sp.BaseSpUtil;

/**
 * 音频播放 Sp 工具类
 */
public final class AudioPlaySpUtil extends BaseSpUtil {

    public static final AudioPlaySpUtil INSTANCE = new AudioPlaySpUtil();

    private AudioPlaySpUtil() {
    }

    @Override
    protected String getSpName() {
        // This name selects the preference file, so changing it makes previously saved values
        // unreachable under these keys.
        return "AudioPlaySpFile";
    }

    /**
     * 是否第一次进入 chant 页面
     */
    public static final String FIRST_ENTER_CHANT_PAGE_KEY = "SP_KEY_IS_FIRST_ENTER_CHANT_PAGE";

    /**
     * 最后一次播放的音频Id
     */
    public static final String LAST_PLAY_AUDIO_ID_KEY = "SP_KAY_PLUGIN_AUDIO_PLAY_LAST_PLAY_AUDIO_ID";

    /**
     * 音频播放次数
     */
    public static final String PLAY_NUMBER_KEY = "SP_KEY_PLUGIN_AUDIO_PLAY_AUDIO_PLAY_NUMBER";

    /**
     * 是否显示列表手势引导
     */
    public static final String SHOW_LIST_GESTURE_GUIDE_KEY = "SP_KEY_IS_SHOW_LIST_GESTURE_GUIDE";

    /**
     * 使用时长
     */
    public static final String USE_DURATION_KEY = "SP_KEY_PLUGIN_AUDIO_PLAY_USE_DURATION";

    /**
     * 音频文件缓存，目录根路径
     */
    public static final String AUDIO_CACHE_FILE_ROOT_KEY = "SP_KEY_AUDIO_CACHE_FILE_ROOT";

    /**
     * 音频缓存数据 json
     */
    public static final String AUDIO_CACHE_JSON_KEY = "SP_KEY_AUDIO_CACHE_JSON";

}
