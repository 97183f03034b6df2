/*
 * String reads, writes and removals go to LocalStorage directly, while boolean calls also pass the
 * context held by the AiolosCore instance, so the boolean methods depend on that instance being
 * available.
 */
package com.jalnoren.utils;

import com.jalnoren.aiolos.AiolosCore;
import com.jalnoren.aiolos.util.LocalStorage;

/**
 * The app's preferences, handed on to LocalStorage.
 */
public final class SpUtil {
    private SpUtil() {
    }

    /**
     * Strings and booleans use different LocalStorage overloads.
     */
    public static String getString(String key, String defValue) {
        return LocalStorage.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        LocalStorage.putString(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return LocalStorage.getBoolean(AiolosCore.getInstance().getContext(), key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        LocalStorage.putBoolean(AiolosCore.getInstance().getContext(), key, value);
    }

    public static void remove(String key) {
        LocalStorage.remove(key);
    }
}
