/*
 * Compile-time debug switches arranged as a tree. GLOBAL_DEBUG feeds the group flags ACTIVITIES,
 * VIEW_HELPERS, UTILS, NETWORK, FRAGMENTS and PICASSO_MANAGER, and each group feeds its member
 * flags through an OR. A class reads its own flag, as JSONUtils does with JSON_UTILS and
 * ResultsCache with PIXABAY_RESULTS_CACHE. Every field is a constant expression, so the compiler
 * inlines the values into the classes that read them, and those classes must be recompiled after a
 * flag changes.
 */
package com.meltadex.pixabayapp.util;

/**
 * The trailing "|| false" on each flag is where a single flag is switched on, by changing it to
 * true. The suppression silences the warnings that this pattern raises.
 */
@SuppressWarnings({ "PointlessBooleanExpression", "WeakerAccess" })
public class Debug {
    // Setting this to true turns on every flag below, since each chain leads back to it.
    public static final boolean GLOBAL_DEBUG = false;

    public static final boolean ACTIVITIES = GLOBAL_DEBUG || false;
    public static final boolean ACTIVITY_CATEGORY_SEARCH_RESULTS = ACTIVITIES || false;
    public static final boolean ACTIVITY_IMAGE_VIEW = ACTIVITIES || false;
    public static final boolean ACTIVITY_SEARCH_RESULTS = ACTIVITIES || false;
    public static final boolean ACTIVITY_MAIN = ACTIVITIES || false;
    public static final boolean ACTIVITY_AUTHOR_DETAILS = ACTIVITIES || false;
    public static final boolean ACTIVITY_LOGIN = ACTIVITIES || false;
    public static final boolean ACTIVITY_PROFILE = ACTIVITIES || false;
    public static final boolean ACTIVITY_UPLOAD = ACTIVITIES || false;
    public static final boolean ACTIVITY_MESSAGES = ACTIVITIES || false;
    public static final boolean ACTIVITY_COMMENTS = ACTIVITIES || false;
    public static final boolean ACTIVITY_FAVORITES = ACTIVITIES || false;
    public static final boolean ACTIVITY_DOWNLOAD = ACTIVITIES || false;
    public static final boolean ACTIVITY_SPLASH = ACTIVITIES || false;
    public static final boolean ACTIVITY_PIXABAY = ACTIVITIES || false;

    public static final boolean VIEW_HELPERS = GLOBAL_DEBUG || false;

    public static final boolean UTILS = GLOBAL_DEBUG || false;


    public static final boolean RESULT_LIST_RECYCLER_VIEW_ADAPTER = UTILS || false;
    public static final boolean SLIDESHOW_FRAGMENTPAGER_ADAPTER = UTILS || false;
    public static final boolean JSON_UTILS = UTILS || false;

    // Turning this on enables API_CALL and the five request, result, cache and download flags
    // beneath it.
    public static final boolean NETWORK = GLOBAL_DEBUG || false;

    public static final boolean API_CALL = NETWORK || false;

    public static final boolean PIXABAY_REQUEST = NETWORK || false;
    public static final boolean PIXABAY_SEARCH_RESULT = NETWORK || false;
    public static final boolean PIXABAY_RESULTS_CACHE = NETWORK || false;
    public static final boolean IMAGE_DOWNLOAD_RUNNABLE = NETWORK || false;
    public static final boolean DOWNLOAD_MANAGER = NETWORK || false;

    public static final boolean FRAGMENTS = GLOBAL_DEBUG || false;
    public static final boolean FRAGMENT_SEARCH = FRAGMENTS || false;
    public static final boolean FRAGMENT_CATEGORIES = FRAGMENTS || false;
    public static final boolean FRAGMENT_IMAGE_LIST = FRAGMENTS || false;
    public static final boolean FRAGMENT_IMAGE_VIEW = FRAGMENTS || false;
    public static final boolean FRAGMENT_USERS_IMAGES_RESULTS = FRAGMENTS || false;
    public static final boolean FRAGMENT_FAVORITES_IMAGES_RESULTS = FRAGMENTS || false;

    public static final boolean FRAGMENT_EDITORS_CHOICE = FRAGMENTS || false;
    public static final boolean FRAGMENT_PENDING_IMAGES = FRAGMENTS || false;


    // These two API-call flags hang off FRAGMENTS rather than NETWORK, so switching NETWORK on
    // leaves them off.
    public static final boolean PENDING_IMAGES_API_CALL = FRAGMENTS || false;
    public static final boolean FAVORITES_API_CALL = FRAGMENTS || false;



    public static final boolean PICASSO_MANAGER = GLOBAL_DEBUG || false;

    // PicassoManager passes these two into its Picasso builder, one for logging and one for cache
    // indicators.
    public static final boolean PICASSO_LOGGING = PICASSO_MANAGER || false;
    public static final boolean PICASSO_CACHE_INDICATORS = PICASSO_MANAGER || false;
    public static final boolean PICASSO_STATS = PICASSO_MANAGER || false;
}
