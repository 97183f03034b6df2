/*
 * Stand-in for the ad SDK (no registry serves it): what a native ad view reports.
 */
package com.ralbetec.jalnoren.ad.core;

public interface IBaseNativeViewListener {
    void onAdClick();
}
