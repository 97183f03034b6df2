/*
 * Stand-in for the ad SDK's video helper (no registry serves the SDK): plays a placement's ad video
 * in a VideoView inside the layout it is given, and pauses or starts it by placement id.
 */
package com.ralbetec.jalnoren.ad.apibase.util;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

public class VideoHelper {
    private static final VideoHelper DEFAULT = new VideoHelper();
    private final Map<String, VideoView> players = new HashMap<>();

    public static VideoHelper getDefault() {
        return DEFAULT;
    }

    public void play(String placementId, String url, ViewGroup layout) {
        VideoView videoView = new VideoView(layout.getContext());
        layout.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
        }
        players.put(placementId, videoView);
        videoView.start();
    }

    public void pause(String placementId) {
        VideoView videoView = players.get(placementId);
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void start(String placementId) {
        VideoView videoView = players.get(placementId);
        if (videoView != null) {
            videoView.start();
        }
    }
}
