/*
 * Stand-in for the ad SDK (no registry serves it): one ad of a placement. Nothing is loaded from an
 * ad network here.
 */
package com.ralbetec.jalnoren.ad.strategy.api;

public interface IBaseAd {
    String getPlacementId();
}
