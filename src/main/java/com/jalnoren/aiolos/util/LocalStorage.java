/*
 * Static key-value helpers that check their inputs and forward them to one shared
 * IAiolosLocalPersistent store. Calls without a Context fetch it from AiolosCore and delegate to
 * the WithContext variants. Those variants only check that the context is non-null and never pass
 * it on to the store. Strings pass through ValueCodec on the way in and out, while ints, longs and
 * booleans are stored as given. An empty key makes every getter return its default and every
 * putter do nothing.
 */
package com.jalnoren.aiolos.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.AiolosCore;
import com.jalnoren.aiolos.data.persistent.SpPersistentFactory;
import com.jalnoren.aiolos.interfaces.IAiolosLocalPersistent;

public class LocalStorage {
    private static IAiolosLocalPersistent getPersistent() {
        return persistent;
    }

    /**
     * Built once when the class loads, under the store name "jalnoren_aiolos". Every method here
     * reads and writes through this single instance, so all keys share one namespace.
     */
    private static IAiolosLocalPersistent persistent = new SpPersistentFactory().createPersistent("jalnoren_aiolos");


    // -------------------------------------------------------------------------------------------------------------------

    public static void putString(String key, String value) {
        // An empty value is ignored rather than stored, so remove is the only way to clear a key.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        // The context comes from the AiolosCore singleton; if it is null, putStringWithContext
        // drops the write without any error.
        Context context = AiolosCore.getInstance().getContext();
        putStringWithContext(context, key, value);
    }

    public static void remove(String key) {
        // Unlike every other method here, remove does no key check and needs no Context; it goes
        // straight to the store.
        getPersistent().remove(key);
    }

    public static String getString(String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getStringWithContext(AiolosCore.getInstance().getContext(), key, defValue);
    }

    public static void putStringWithContext(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        // Values are encoded before they are stored, which is why getStringWithContext decodes
        // whatever it reads back.
        getPersistent().putString(key, ValueCodec.encode(value));
    }

    public static String getStringWithContext(Context context, String key, String defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        // When the key is absent the store returns defValue, and that default is passed through
        // ValueCodec.decode as well, so callers receive the decoded form of their own default.
        return ValueCodec.decode(getPersistent().getString(key, defValue));
    }

    public static int getIntWithContext(Context context, String key, int defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getPersistent().getInt(key, defValue);
    }

    public static void putIntWithContext(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        getPersistent().putInt(key, value);
    }

    public static long getLong(String key, long defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getLongWithContext(AiolosCore.getInstance().getContext(), key, defValue);
    }

    public static void putLong(String key, long dataValue) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        putLongWithContext(AiolosCore.getInstance().getContext(), key, dataValue);
    }

    public static long getLongWithContext(Context context, String key, long defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getPersistent().getLong(key, defValue);
    }

    public static void putLongWithContext(Context context, String key, long value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        getPersistent().putLong(key, value);
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        // The boxed Boolean is handed to the store unchanged.
        getPersistent().putBoolean(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getPersistent().getBoolean(key, defValue);
    }
}
