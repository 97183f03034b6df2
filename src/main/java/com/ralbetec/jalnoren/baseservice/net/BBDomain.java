package com.ralbetec.jalnoren.baseservice.net;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.app.AppSettings;

/**
 * A server's domain for each build type (dev, debug, pre-release, release). The settings' domain
 * URL, when set, points every server at that one (runs and tests on this machine).
 */
public class BBDomain {
    private String title;
    private String devDomain;
    private String debugDomain;
    private String preDomain;
    private String releaseDomain;

    /** The domain (no trailing slash): the settings' one, else debug builds' or release's. */
    public String getUrl() {
        String url = AppSettings.getDomainUrl();
        if (TextUtils.isEmpty(url)) {
            url = App.get().debug ? debugDomain : releaseDomain;
        }
        return url.replaceAll("/+$", "");
    }

    public static class Builder {
        private final BBDomain domain = new BBDomain();

        public Builder setTitle(String title) {
            domain.title = title;
            return this;
        }

        public Builder setDevDomain(String url) {
            domain.devDomain = url;
            return this;
        }

        public Builder setDebugDomain(String url) {
            domain.debugDomain = url;
            return this;
        }

        public Builder setPreDomain(String url) {
            domain.preDomain = url;
            return this;
        }

        public Builder setReleaseDomain(String url) {
            domain.releaseDomain = url;
            return this;
        }

        public BBDomain build() {
            return domain;
        }
    }
}
