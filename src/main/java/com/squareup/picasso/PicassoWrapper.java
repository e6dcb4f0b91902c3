package com.squareup.picasso;

/**
 * Lives in Picasso's package to reach its memory cache, which Picasso keeps package-private.
 */
public class PicassoWrapper {

    /**
     * Whether the memory cache of the Picasso singleton holds a picture loaded under this stable
     * key, in any size or transformation (Picasso's cache keys start with the stable key and a
     * line break).
     */
    public static boolean isCached(String stableKey) {
        final Picasso picasso = Picasso.singleton;
        if (picasso == null || !(picasso.cache instanceof LruCache)) {
            return false;
        }
        final LruCache cache = (LruCache) picasso.cache;
        synchronized (cache) {
            for (String key : cache.map.keySet()) {
                if (key.startsWith(stableKey + '\n')) {
                    return true;
                }
            }
        }
        return false;
    }
}
