/*
 * Stand-in for the AndroidVideoCache library (com.danikula.videocache), which no registry serves.
 * Told when caching a url fails.
 */
package com.danikula.videocache;

public interface CacheErrorListener {
    void onCacheError(Throwable error);
}
