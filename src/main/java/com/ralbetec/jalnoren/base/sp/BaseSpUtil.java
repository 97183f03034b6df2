/*
 * Typed reads and writes on one private SharedPreferences file whose name each subclass supplies.
 * Every call looks the file up again through the App instance. Every put saves with apply(), so a
 * read in the same process sees the new value at once while the disk write may still be pending.
 */
package com.ralbetec.jalnoren.base.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.app.App;

/**
 * Preferences in the file named by getSpName().
 */
public abstract class BaseSpUtil {
    /**
     * Called on every read and write, so it must return the same name each time or values end up
     * spread over several files.
     */
    protected abstract String getSpName();

    private SharedPreferences sp() {
        return App.get().getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
