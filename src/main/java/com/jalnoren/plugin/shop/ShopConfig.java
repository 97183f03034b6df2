/*
 * Fixed build constants for the shop plugin: debug off, release build type, package name.
 */
package com.jalnoren.plugin.shop;

public final class ShopConfig {
    public static final boolean IS_DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.jalnoren.plugin.shop";
}
