package com.jalnoren.aiolos.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes stored strings as Base64 of their UTF-8 bytes. Null stays null; a value that is not
 * Base64 is given back as it is.
 */
public class ValueCodec {

    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
