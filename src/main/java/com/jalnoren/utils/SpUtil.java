package com.jalnoren.utils;

import com.jalnoren.aiolos.AiolosCore;
import com.jalnoren.aiolos.util.LocalStorage;

/**
 * The app's preferences, handed on to LocalStorage.
 */
public final class SpUtil {
    private SpUtil() {
    }

    public static String getString(String key, String defValue) {
        return LocalStorage.getString2(key, defValue);
    }

    public static void putString(String key, String value) {
        LocalStorage.putString2(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return LocalStorage.getBoolean2(AiolosCore.getInstance().getContext(), key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        LocalStorage.putBoolean2(AiolosCore.getInstance().getContext(), key, value);
    }

    public static void remove(String key) {
        LocalStorage.remove2(key);
    }
}
