/*
 * Stand-in for the ad SDKs behind the app's ad manager: no ad is ever loaded, so banners are not
 * shown and the rewarded video reports not loaded. Requests are logged under the tag "AdManager".
 */
package com.jalnoren.plugins.ad;

import android.util.Log;

public final class AdManager {

    public static final String TAG = "AdManager";

    public static final Banner banner = new Banner();

    public static final RewordVideo rewordVideo = new RewordVideo();

    private AdManager() {
    }

    public static final class Banner {

        /** A banner for this page key; none is loaded, so nothing shows. */
        public void showBanner(String key) {
            Log.d(TAG, "showBanner " + key + ": no ad loaded");
        }

        public void removeBanner(String key) {
            Log.d(TAG, "removeBanner " + key);
        }
    }

    public static final class RewordVideo {

        public boolean isLoaded() {
            return false;
        }

        public void show() {
            Log.d(TAG, "rewordVideo show: no ad loaded");
        }
    }
}
