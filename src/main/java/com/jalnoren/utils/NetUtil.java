/*
 * Every connectivity check starts from isNetActive, so each answer is false when no network is
 * available; the nested builder wraps OkHttp's FormBody.Builder to make url-encoded form bodies.
 */
package com.jalnoren.utils;

import com.jalnoren.aiolos.util.NetworkUtil;
import com.jalnoren.app.App;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Network state, handed on to NetworkUtil; form request bodies.
 */
public final class NetUtil {
    private NetUtil() {
    }

    public static boolean isNetActive() {
        return NetworkUtil.isNetworkAvailable(App.get());
    }

    public static boolean isWiFiActive() {
        // Wi-Fi is recognised only when NetworkUtil.getNetworkType returns exactly "WiFi".
        return isNetActive() && "WiFi".equals(NetworkUtil.getNetworkType(App.get()));
    }

    /**
     * True when connected through something other than Wi-Fi (mobile data).
     */
    public static boolean isUseTraffic() {
        // Any active type other than "WiFi" counts here, including types NetworkUtil reports under
        // other names.
        return isNetActive() && !isWiFiActive();
    }

    public static RequestBodyBuilder createRequestBody() {
        return new RequestBodyBuilder();
    }

    public static final class RequestBodyBuilder {
        private final FormBody.Builder form = new FormBody.Builder();

        public RequestBodyBuilder addParameter(String name, String value) {
            // A null value becomes an empty string, so the field is still sent.
            form.add(name, value == null ? "" : value);
            return this;
        }

        public RequestBody build() {
            return form.build();
        }
    }
}
