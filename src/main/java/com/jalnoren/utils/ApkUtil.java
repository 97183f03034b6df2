package com.jalnoren.utils;

import android.content.Intent;
import android.net.Uri;

import com.jalnoren.app.App;
import com.jalnoren.app.AppSettings;

/**
 * The app's name and kind (settings), the ad click lock and opening a browser.
 */
public final class ApkUtil {
    public static final String INTERNATIONAL_APP = "international_app";
    public static final String GAME_WORLD_APP = "game_world_app";
    private static final long CLICK_LOCK_MILLIS = 500;

    private ApkUtil() {
    }

    public static String getAppName() {
        return App.get().getApplicationInfo().loadLabel(App.get().getPackageManager()).toString();
    }

    public static boolean isInternationalApp() {
        return Boolean.parseBoolean(AppSettings.get(INTERNATIONAL_APP));
    }

    public static boolean isGameWorldApp() {
        return Boolean.parseBoolean(AppSettings.get(GAME_WORLD_APP));
    }

    /**
     * True when time is within 500 ms of the last accepted click (App.lastTime).
     */
    public static boolean clickLock(long time) {
        return Math.abs(time - App.get().lastTime) < CLICK_LOCK_MILLIS;
    }

    /**
     * Opens url in the browser, with the given intent flags added; throws when none can open it.
     */
    public static void openBrowser(String url, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
        App.get().startActivity(intent);
    }
}
