/*
 * Names that modules are registered and looked up by in AppModuleManager.
 */
package com.jalnoren.base.constants;

/**
 * Module names.
 */
public final class AppModuleName {
    public static final String AudioPlay = "AudioPlay";
    public static final String PurchaseView = "PurchaseView";
    public static final String Shop = "Shop";
    public static final String BackgroundManager = "BackgroundManager";

    private AppModuleName() {
    }
}
