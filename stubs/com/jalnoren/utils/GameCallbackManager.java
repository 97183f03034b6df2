/*
 * Stand-in for the game engine that receives the app's callbacks: each callback is written to the
 * log under the tag "GameCallback" instead of being sent to the engine.
 */
package com.jalnoren.utils;

import android.util.Log;

public final class GameCallbackManager {

    public static final String TAG = "GameCallback";

    private GameCallbackManager() {
    }

    /** A callback by name with its parameters as key, value pairs. */
    public static void gameCallback(String name, String... keyValues) {
        StringBuilder message = new StringBuilder(name);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            message.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        Log.i(TAG, message.toString());
    }
}
