/*
 * Build-time constants for the audio play plugin: debug off, release build type, package name.
 */
package com.jalnoren.plugin.audioplay;

public final class AudioPlayConstants {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.jalnoren.plugin.audioplay";

}
