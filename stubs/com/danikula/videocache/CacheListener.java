/*
 * Stand-in for the AndroidVideoCache library (com.danikula.videocache), which no registry serves.
 * Progress of a url being cached: percentsAvailable runs to 100 when cacheFile is complete.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String name, String url, int percentsAvailable);
}
