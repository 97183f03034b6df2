/*
 * A typed key-value store. Each getter takes the value to return when the key has no entry, and
 * remove makes later reads fall back to that default.
 */
package com.jalnoren.aiolos.interfaces;

/**
 * A key-value store for local settings.
 */
public interface IAiolosLocalPersistent {
    void putString(String key, String value);

    String getString(String key, String defValue);

    void putInt(String key, int value);

    int getInt(String key, int defValue);

    void putLong(String key, long value);

    long getLong(String key, long defValue);

    void putBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defValue);

    void remove(String key);
}
