/*
 * Builds IAiolosLocalPersistent stores, each over one named SharedPreferences file. The returned
 * store keeps only the file name and looks the preferences up again on every read and write. So
 * AiolosCore.init must have run before the first get or put, though not before createPersistent
 * itself. Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background. Reads give back the caller's default when the key has no entry.
 */
package com.jalnoren.aiolos.data.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.aiolos.AiolosCore;
import com.jalnoren.aiolos.interfaces.IAiolosLocalPersistent;

/**
 * Makes stores backed by SharedPreferences. A store opens its preferences when used, through the
 * context that AiolosCore holds by then.
 */
public class SpPersistentFactory {

    public IAiolosLocalPersistent createPersistent(final String name) {
        return new IAiolosLocalPersistent() {
            private SharedPreferences sp() {
                // MODE_PRIVATE keeps the file to this app. If AiolosCore has not been initialised,
                // getContext() is null and this line throws.
                return AiolosCore.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            }

            @Override
            public void putString(String key, String value) {
                sp().edit().putString(key, value).apply();
            }

            @Override
            public String getString(String key, String defValue) {
                return sp().getString(key, defValue);
            }

            @Override
            public void putInt(String key, int value) {
                sp().edit().putInt(key, value).apply();
            }

            @Override
            public int getInt(String key, int defValue) {
                return sp().getInt(key, defValue);
            }

            @Override
            public void putLong(String key, long value) {
                sp().edit().putLong(key, value).apply();
            }

            @Override
            public long getLong(String key, long defValue) {
                return sp().getLong(key, defValue);
            }

            @Override
            public void putBoolean(String key, boolean value) {
                sp().edit().putBoolean(key, value).apply();
            }

            @Override
            public boolean getBoolean(String key, boolean defValue) {
                return sp().getBoolean(key, defValue);
            }

            @Override
            public void remove(String key) {
                // After removal, the typed getters return whatever default the caller passes for
                // that key.
                sp().edit().remove(key).apply();
            }
        };
    }
}
