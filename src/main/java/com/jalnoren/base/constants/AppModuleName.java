package com.jalnoren.base.constants;

/**
 * Module names.
 */
public final class AppModuleName {
    public static final String AudioPlay = "AudioPlay";
    public static final String PurchaseView = "PurchaseView";

    private AppModuleName() {
    }
}
