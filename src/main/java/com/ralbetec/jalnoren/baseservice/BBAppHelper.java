package com.ralbetec.jalnoren.baseservice;

import com.jalnoren.aiolos.util.LocalStorage;

/**
 * The app's start information. The start counts each launch per version with recordAppStart.
 */
public class BBAppHelper {
    private static final String START_COUNT_KEY = "APP_START_COUNT_";
    private static AppStartInfo appStartInfo = new AppStartInfo(0);

    public static void recordAppStart(int versionCode) {
        String key = START_COUNT_KEY + versionCode;
        long count = LocalStorage.getLong(key, 0) + 1;
        LocalStorage.putLong(key, count);
        appStartInfo = new AppStartInfo(count);
    }

    public static AppStartInfo getAppStartInfo() {
        return appStartInfo;
    }

    public static class AppStartInfo {
        private final long curVersionAppStartCount;

        AppStartInfo(long curVersionAppStartCount) {
            this.curVersionAppStartCount = curVersionAppStartCount;
        }

        /**
         * Launches of the current version, this one included (1 on its first start).
         */
        public long getCurVersionAppStartCount() {
            return curVersionAppStartCount;
        }
    }
}
