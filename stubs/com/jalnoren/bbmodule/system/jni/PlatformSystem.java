/*
 * Stand-in for the game engine's platform bridge, which these machines lack: each protocol the app
 * asks it to open is written to the log under the tag "PlatformSystem" with its source, and answered
 * "1" (opened).
 */
package com.jalnoren.bbmodule.system.jni;

import android.util.Log;

public final class PlatformSystem {

    public static final String TAG = "PlatformSystem";

    private PlatformSystem() {
    }

    /** Opens the protocol for the source that asks; answers "1", opened. */
    public static String openProtocol(String protocol, String source) {
        Log.i(TAG, protocol + " source=" + source);
        return "1";
    }
}
