/*
 * Stand-in for the ad SDK (no registry serves it): a native ad as the SDK hands it to the views,
 * with the content the views show.
 */
package com.ralbetec.jalnoren.ad.core.bean;

import java.util.List;

public class AdNativeBean {
    public Content content;

    public static class Content {
        public List<String> imgList;
        public String videoUrl;
    }
}
