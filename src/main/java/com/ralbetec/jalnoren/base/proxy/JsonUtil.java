package com.ralbetec.jalnoren.base.proxy;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON through Gson. */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The value of that type read from the JSON; null for null JSON. */
    public static Object fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
