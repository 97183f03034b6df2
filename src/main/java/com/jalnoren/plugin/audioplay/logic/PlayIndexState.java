package com.jalnoren.plugin.audioplay.logic;

import com.jalnoren.plugin.audioplay.bean.AlbumAudioBean;
import com.jalnoren.plugin.audioplay.util.AudioPlaySpUtil;

/**
 * Holds the requested and active play position in seconds, and persists the last played audio id.
 */
public final class PlayIndexState {

    /**
     * The only instance; the constructor is private. Both position fields are static, so all
     * callers share one state.
     */
    public static final PlayIndexState INSTANCE = new PlayIndexState();

    private static int requestedPosition = 0;
    private static int activePosition = 0;

    private PlayIndexState() {
    }

    public void setRequestedPosition(int position) {
        requestedPosition = position;
    }

    public void resetActivePosition() {
        activePosition = 0;
    }

    public int getActivePosition() {
        return activePosition;
    }

    public void syncActivePosition() {
        // A negative request is clamped to 0 before it becomes active (-1 gives 0); no upper bound
        // is checked.
        if (requestedPosition < 0) {
            requestedPosition = 0;
        }
        activePosition = requestedPosition;
    }

    public void saveLastPlayAudioId(AlbumAudioBean bean) {
        if (bean != null) {
            Integer audioId = bean.getAudioID();
            // A null audio id is stored as -1, the same value the getter returns when nothing was
            // saved. A null bean leaves the stored id unchanged.
            AudioPlaySpUtil.INSTANCE.putInt(AudioPlaySpUtil.LAST_PLAY_AUDIO_ID_KEY,
                    audioId == null ? -1 : audioId);
        }
    }

    public int getLastPlayAudioId() {
        return AudioPlaySpUtil.INSTANCE.getInt(AudioPlaySpUtil.LAST_PLAY_AUDIO_ID_KEY, -1);
    }
}
