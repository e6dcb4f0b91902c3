/*
 * In-memory store of search results for the whole process, keyed by each request's unique ID.
 * Values sit behind soft references, so the garbage collector may drop any of them under memory
 * pressure; isCached() and get() both treat a cleared reference as a miss. update() overwrites the
 * entry for an ID, and reset() empties everything.
 */
package com.meltadex.pixabayapp.util;

import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ResultsCache {
    private static final String TAG = ResultsCache.class.getSimpleName();
    private static final boolean DEBUG = Debug.PIXABAY_RESULTS_CACHE;

    private static ResultsCache sInstance;
    
    private HashMap<String, SoftReference<PixabaySearchResult>> mResultsByRequestsCache;
    
    private ResultsCache() {
        mResultsByRequestsCache = new HashMap<>();
    }
    
    public static ResultsCache get() {
        if (sInstance == null) {
            sInstance = new ResultsCache();
        }
        return sInstance;
    }

    /**
     * A true result does not guarantee that the next get() finds the value, because the collector
     * can clear it in between. Callers should still null-check the result of get().
     */
    public boolean isCached(PixabaySearchRequest request) {
        boolean result = false;
        if (request == null) {
            return false;
        }
        String uniqueID = request.getUniqueID();
        if (uniqueID != null && mResultsByRequestsCache.containsKey(uniqueID)) {
            SoftReference<PixabaySearchResult> ref = mResultsByRequestsCache.get(uniqueID);
            if (ref != null && ref.get() != null) {
                result = true;
            }
        }


        return result;
    }

    public void update(PixabaySearchRequest request, PixabaySearchResult result) {
        String uniqueID = request.getUniqueID();
        mResultsByRequestsCache.put(uniqueID, new SoftReference<>(result));
    }

    /**
     * Returns null for a null request, an unknown ID or a result the collector has already
     * cleared.
     */
    public PixabaySearchResult get(PixabaySearchRequest request) {
        if (request == null) {
            return null;
        }
        String uniqueID = request.getUniqueID();
        SoftReference<PixabaySearchResult> ref =  mResultsByRequestsCache.get(uniqueID);
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    public void reset() {
        mResultsByRequestsCache.clear();
    }
    
}
