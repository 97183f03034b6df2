/*
 * Sends audio-play analytics events through AiolosAnalysisManager and keeps two pieces of shared
 * static state: a session start time and the set of sounds played. Each change is mirrored to
 * AudioPlaySpUtil, so restoreAndReportDuration can send values that were saved but not yet
 * reported. Timing runs from startTiming, through optional saveUseDuration calls, to
 * reportUseDuration. recordPlayedSound grows the set, and reportPlayedSounds sends its size and
 * then clears it. formatDuration turns minute counts into bucket labels.
 */
package com.jalnoren.plugin.audioplay.analysis;

import com.jalnoren.plugin.audioplay.bean.AlbumAudioBean;
import com.jalnoren.plugin.audioplay.util.AudioPlaySpUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.widget.pickers.util.BBDateUtils;
import com.ralbetec.android.audioplayer.pojo.PlayableSound;
import com.ralbetec.jalnoren.analysis.proxy.AiolosAnalysisManager;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AudioPlayAnalytics {
    // ------------------------- Constants -------------------------
    public static final String eventIdExpandList = "DB5DB21F4_5FE6_51A8_886D_F633EE1108E4";
    public static final String eventIdLoadFinished = "P25A70A04_1309_5EF0_A576_500DAEA50A2F";
    // 专辑音频名称
    public static final String eventIdAlbumAudioName = "M1B3B7E23_DEDB_5599_0DC8_0BEE8D7E0C84";
    public static final String eventIdItemShown = "LAE8DCB11_B3DD_0412_31DE_21A67B1B9645";
    // 点击播放的音频名称
    public static final String eventIdPlayAudioName = "I5593D0EB_40DE_92BF_07B3_F05323E7623B";
    public static final String eventIdPlayError = "BF2110594_29D8_0FFE_07BB_C5873B3D21FA";
    // 已播放的音频数量
    public static final String eventIdPlayCount = "DB087F34B_E76B_9CD1_1300_160698B655E7";
    public static final String eventIdFetchPlayUrl = "QDC667F29_D86E_054F_0C2E_6A7725F09501";
    // 使用时长
    public static final String eventIdUseDuration = "V7B8BD595_BC7E_797E_E051_57D99C8F3605";
    // 网络情况
    public static final String eventIdNetwork = "C09C9A2B7_B8B6_0F55_C81F_8E796F007FD4";
    public static final String eventIdFetchPlayUrlSuccess = "QF6428DEC_A974_3412_6151_154E25241FE4";
    public static final String eventIdButtonClick = "E28E43C2E_A7CA_D2F9_0B0D_5CE1969C707A";
    public static final String eventIdPageStay = "IBD3D5C0C_CF34_535F_EDF1_72BE3F370AD5";
    public static final String eventIdLoadStart = "DDE9BB077_6607_0891_714B_8E6410DAA47E";

    /**
     * The state fields are static, so every caller works on the same session through this single
     * instance.
     */
    public static final AudioPlayAnalytics INSTANCE = new AudioPlayAnalytics();

    // ------------------------- End -------------------------
    // ------------------------- Variables -------------------------

    private static long startTime = 0L;

    /**
     * The set keeps insertion order and drops a sound it already holds, so the count depends on
     * how PlayableSound defines equality.
     */
    private static final Set<PlayableSound> playedSounds = new LinkedHashSet<>();

    //------------------------- End -------------------------

    private AudioPlayAnalytics() {
    }

    /**
     * 上报使用时长
     */
    public void reportUseDuration() {
        // When no session is running, or it was already reported, the shortest bucket is still
        // sent and the saved duration key is left as it is.
        if (startTime <= 0L) {
            AiolosAnalysisManager.getInstance().recordEvent(
                    eventIdUseDuration,
                    "1分钟以内"
            );
            startTime = 0L;
            return;
        }
        long endTime = System.currentTimeMillis();
        // This is the number of whole minutes between the start and now, as computed by
        // BBDateUtils.
        long useDuration = BBDateUtils.calculateDifferentMinute(startTime, endTime);
        String strDuration = formatDuration(useDuration);
        AiolosAnalysisManager.getInstance().recordEvent(
                eventIdUseDuration,
                strDuration
        );
        startTime = 0L;
        // -1 marks that no duration is saved, so restoreAndReportDuration will not send this
        // session again.
        AudioPlaySpUtil.INSTANCE.putLong(AudioPlaySpUtil.USE_DURATION_KEY, -1L);
    }

    /**
     * 开启使用时长统计
     */
    public void startTiming() {
        startTime = System.currentTimeMillis();
    }

    public void reportPlayedSounds() {
        // With nothing played, no event is sent and the stored count is left untouched.
        if (playedSounds.isEmpty()) {
            return;
        }

        AiolosAnalysisManager.getInstance().recordEvent(
                eventIdPlayCount,
                String.valueOf(playedSounds.size())
        );
        // Clearing the memory set and the stored count together stops restoreAndReportDuration
        // from sending the same count a second time.
        playedSounds.clear();

        // 清除数量
        AudioPlaySpUtil.INSTANCE.putInt(AudioPlaySpUtil.PLAY_NUMBER_KEY, 0);
    }

    /**
     * 保存当前使用时长（分钟）
     */
    public void saveUseDuration() {
        // Without a running session nothing is saved. Otherwise the elapsed minutes overwrite the
        // stored value while timing goes on, because startTime is kept.
        if (startTime <= 0L) {
            return;
        }
        long endTime = System.currentTimeMillis();
        long useDuration = BBDateUtils.calculateDifferentMinute(startTime, endTime);
        AudioPlaySpUtil.INSTANCE.putLong(AudioPlaySpUtil.USE_DURATION_KEY, useDuration);
    }

    /**
     * 上报之前保存但未上报的数据
     */
    public void restoreAndReportDuration() {
        // 已播放的音频数量
        int playedNumber = AudioPlaySpUtil.INSTANCE.getInt(AudioPlaySpUtil.PLAY_NUMBER_KEY, 0);
        // The saved count is reported once and then reset to 0.
        if (playedNumber > 0) {
            AiolosAnalysisManager.getInstance().recordEvent(
                    eventIdPlayCount,
                    String.valueOf(playedNumber)
            );
            // 清除数量
            AudioPlaySpUtil.INSTANCE.putInt(AudioPlaySpUtil.PLAY_NUMBER_KEY, 0);
        }

        // 使用时长
        long useDuration = AudioPlaySpUtil.INSTANCE.getLong(AudioPlaySpUtil.USE_DURATION_KEY, -1L);
        // Zero is a valid saved duration, meaning under a minute. Any negative value, such as the
        // -1 marker, means there is nothing to report.
        if (useDuration >= 0L) {
            String strDuration = formatDuration(useDuration);
            AiolosAnalysisManager.getInstance().recordEvent(
                    eventIdUseDuration,
                    strDuration
            );
            AudioPlaySpUtil.INSTANCE.putLong(AudioPlaySpUtil.USE_DURATION_KEY, -1L);
        }
    }

    /**
     * 上报网络情况
     */
    public void reportNetworkState() {
        String value;
        // WiFi is checked only when some network is active; otherwise the state is reported as
        // "无网络".
        if (NetUtil.isNetActive()) {
            if (NetUtil.isWiFiActive()) {
                value = "WIFI";
            } else {
                value = "数据网络";
            }
        } else {
            value = "无网络";
        }
        AiolosAnalysisManager.getInstance().recordEvent(
                eventIdNetwork,
                value
        );
    }

    /**
     * 点击音频播放
     */
    public void recordPlayedSound(PlayableSound playable) {
        if (playable == null) {
            return;
        }
        // The stored count equals the set's size, so it covers only the distinct sounds recorded
        // since the last reportPlayedSounds.
        playedSounds.add(playable);

        // 已播放的音频数量
        AudioPlaySpUtil.INSTANCE.putInt(
                AudioPlaySpUtil.PLAY_NUMBER_KEY,
                playedSounds.size()
        );

        // The name event is sent on every call, even for a sound already in the set.
        // String.valueOf turns a null name into "null".
        AiolosAnalysisManager.getInstance().recordEvent(
                eventIdPlayAudioName,
                String.valueOf(playable.getName())
        );
    }

    /**
     * 上报播放的专辑音频名称
     */
    public void reportAlbumAudio(AlbumAudioBean albumAudioBean) {
        if (albumAudioBean != null) {
            // A null bean sends nothing. A null audio name is sent as "null".
            AiolosAnalysisManager.getInstance().recordEvent(
                    eventIdAlbumAudioName,
                    String.valueOf(albumAudioBean.getAudioName())
            );
        }
    }

    /**
     * 格式化时长
     */
    private String formatDuration(long useDuration) {
        // 使用时长
        if (useDuration < 1L) {
            return "1分钟以内";
        } else if (1 <= useDuration && useDuration < 6) {
            // Each bucket starts at its lower bound. For example, 7 minutes fails the 1–5 test and
            // lands in the next branch, which covers 6 to 10 and returns "5-10分钟".
            return "1-5分钟";
        } else if (6 <= useDuration && useDuration < 11) {
            return "5-10分钟";
        } else if (11 <= useDuration && useDuration < 16) {
            return "10-15分钟";
        } else if (16 <= useDuration && useDuration < 21) {
            return "15分钟-20分钟";
        } else if (21 <= useDuration && useDuration < 26) {
            return "20-25分钟";
        } else if (useDuration > 25) {
            // Together with the branches above, this covers every long value from below 1 to above
            // 25.
            return "25分钟以上";
        }
        return "1分钟以内";
    }
}
