package com.jalnoren.app;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's settings, read from assets/app_settings.properties: the album server's domain
 * URL, the welcome album id and whether mobile-data play needs the parent check. Runs and tests
 * point the domain elsewhere with set(DOMAIN_URL, url).
 */
public final class AppSettings {
    public static final String DOMAIN_URL = "domain_url";
    public static final String WELCOME_ALBUM_ID = "welcome_album_id";
    public static final String FLOW_VERIFY = "flow_verify";

    private static Properties props;
    private static App loadedFor;

    private AppSettings() {
    }

    private static synchronized Properties props() {
        // Read again for a new App, so each run of the app starts from the file.
        if (props == null || loadedFor != App.get()) {
            props = new Properties();
            loadedFor = App.get();
            try (InputStream in = loadedFor.getAssets().open("app_settings.properties")) {
                props.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return props;
    }

    public static String get(String key) {
        return props().getProperty(key, "").trim();
    }

    public static void set(String key, String value) {
        props().setProperty(key, value);
    }

    public static String getDomainUrl() {
        return get(DOMAIN_URL);
    }

    public static int getWelcomeAlbumId() {
        try {
            return Integer.parseInt(get(WELCOME_ALBUM_ID));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isFlowVerify() {
        return Boolean.parseBoolean(get(FLOW_VERIFY));
    }
}
