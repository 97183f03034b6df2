package com.jalnoren.plugins.pao;

import com.ralbetec.jalnoren.utils.RxBus;

/**
 * Entry to the home page's magic (floating) view, which observes its RxBus tag.
 */
public class MagicViewPao {
    public static final String TAG = "MagicView";

    public static void hideRateButton() {
        RxBus.get().post(TAG, "hide_rate_button");
    }
}
