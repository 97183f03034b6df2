/*
 * Stand-in for the AndroidVideoCache library (com.danikula.videocache), which no registry serves.
 * Names the cached file of a url.
 */
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String name, String url);
}
