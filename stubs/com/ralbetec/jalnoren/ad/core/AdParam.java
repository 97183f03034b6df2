/*
 * Stand-in for the ad SDK (no registry serves it): the parameters of an ad request.
 */
package com.ralbetec.jalnoren.ad.core;

public class AdParam {
    /** A native ad's parameters: placeholder and error images (0 for none). */
    public static class Native {
        public int placeHoldId;
        public int errorId;
    }
}
