package com.ralbetec.jalnoren.baseservice.impl;

import com.jalnoren.app.AppSettings;

/**
 * Config switches, read from the settings as "key.name" entries.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The switch's value, or defValue when the settings lack it.
     */
    public boolean getConfig(String key, String name, boolean defValue) {
        String value = AppSettings.get(key + "." + name);
        return value.isEmpty() ? defValue : Boolean.parseBoolean(value);
    }
}
