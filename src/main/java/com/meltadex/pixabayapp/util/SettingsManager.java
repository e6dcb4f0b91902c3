/*
 * Eager singleton holding the app's saved preferences plus a few device facts. init() must run
 * before use: it keeps the application context, which getSharedPreferences() later uses to open
 * the private preferences file once, and it fills the display metrics read by the screen-size
 * getters. Each setting is a getter and setter pair on that file. The setters use apply(), which
 * updates the in-memory values at once and writes to disk in the background. Search options are
 * stored as enum text, and login state as plain values.
 */
package com.meltadex.pixabayapp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.meltadex.pixabayapp.api.SearchAPIConstants;

public class SettingsManager {

    /**
     * Name of the private preferences file; changing it would leave every saved setting
     * unreachable.
     */
    private static final String SETTINGS_NAME = "PixabaySettings";

    private static final String SETTING_IMAGEVIEW_MENU = "imageViewMenuVisible";
    private static final String SETTING_ORDER = "order";
    private static final String SETTING_IMAGE_TYPE = "imageType";
    private static final String SETTING_FILTER_BY = "filterBy";
    private static final String SETTING_ORIENTATION = "orientation";
    private static final String SETTING_SAFE_SEARCH = "safeSearch";


    /**
     * Created when the class loads, so get() never returns null, but the context and metrics stay
     * unset until init() runs.
     */
    private static SettingsManager sSettingsManager = new SettingsManager();

    private Context mContext;
    private DisplayMetrics mMetrics;
    /**
     * A Boolean rather than a boolean, so null can mean the memory check has not yet run.
     */
    private Boolean mHasLowMemory;
    
    private SharedPreferences mSharedPreferences;

    public static SettingsManager get() {
        return sSettingsManager;
    }

    private SettingsManager() {
        super();
    }

    public void init(Context c) {
        // Keeping the application context rather than the caller's activity lets the singleton
        // hold it without keeping that activity alive.
        mContext = c.getApplicationContext();

        mMetrics = new DisplayMetrics();
        // Display size is read once here, so later rotation or display changes do not show in
        // getScreenWidth() or getScreenHeight().
        WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mMetrics);
    }

    /**
     * The preferences file is opened on first use and reused; this requires init() to have set
     * mContext.
     */
    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * getMemoryClass() is the per-app heap limit in megabytes, not the device's total RAM.
     */
    public int getMemoryInMB(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getMemoryClass();
    }

    /**
     * Computed on the first call and cached, so later calls ignore their context argument. A 64 MB
     * heap class counts as low, while 96 or 128 MB does not.
     */
    public boolean hasLowMemory(Context context) {
        if (mHasLowMemory == null){
            int memoryInMB = getMemoryInMB(context);
            mHasLowMemory = memoryInMB <= 64;
        }
        return mHasLowMemory;
    }

    public void loadSettings() {
    }

    public int getScreenWidth() {
        return mMetrics.widthPixels;
    }

    public int getScreenHeight() {
        return mMetrics.heightPixels;
    }

    /**
     * Defaults to true, so the image-view menu shows until it is hidden through the setter.
     */
    public Boolean getImageViewMenuVisible() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getBoolean(SETTING_IMAGEVIEW_MENU, true);
    }

    public void setImageViewMenuVisible(Boolean show) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SETTING_IMAGEVIEW_MENU, show);
        editor.apply();
    }

    /**
     * @see com.meltadex.pixabayapp.api.SearchAPIConstants.Order
     */
    public SearchAPIConstants.Order getOrder() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // The order is stored as the enum's toString() and parsed back with valueOf(), so the two
        // must agree. valueOf throws IllegalArgumentException if the saved text names no constant,
        // and a missing value defaults to POPULAR.
        String order = sharedPreferences.getString(SETTING_ORDER, SearchAPIConstants.Order.POPULAR.toString());
        return SearchAPIConstants.Order.valueOf(order);
    }

    /**
     * @see com.meltadex.pixabayapp.api.SearchAPIConstants.Order
     */
    public void setOrder(SearchAPIConstants.Order order) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SETTING_ORDER, order.toString());
        editor.apply();
    }

    /**
     * @see com.meltadex.pixabayapp.api.SearchAPIConstants.ImageType
     */
    public SearchAPIConstants.ImageType getImageType() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Same text-to-enum scheme as the order, defaulting to ALL.
        String val = sharedPreferences.getString(SETTING_IMAGE_TYPE, SearchAPIConstants.ImageType.ALL.toString());
        return SearchAPIConstants.ImageType.valueOf(val);
    }

    /**
     * @see com.meltadex.pixabayapp.api.SearchAPIConstants.ImageType
     */
    public void setImageType(SearchAPIConstants.ImageType type) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written as text so that getImageType() can parse it back with valueOf.
        editor.putString(SETTING_IMAGE_TYPE, type.toString());
        editor.apply();
    }

    /**
     * @see SearchAPIConstants.FilterOptions
     */
    public SearchAPIConstants.FilterOptions getFilterBy() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Same text-to-enum scheme, defaulting to ALL.
        String val = sharedPreferences.getString(SETTING_FILTER_BY, SearchAPIConstants.FilterOptions.ALL.toString());
        return SearchAPIConstants.FilterOptions.valueOf(val);
    }

    /**
     * @see SearchAPIConstants.FilterOptions
     */
    public void setFilterBy(SearchAPIConstants.FilterOptions type) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SETTING_FILTER_BY, type.toString());
        editor.apply();
    }

    /**
     * @see SearchAPIConstants.Orientation
     */
    public SearchAPIConstants.Orientation getOrientation() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Same text-to-enum scheme, defaulting to ALL.
        String val = sharedPreferences.getString(SETTING_ORIENTATION, SearchAPIConstants.Orientation.ALL.toString());
        return SearchAPIConstants.Orientation.valueOf(val);
    }

    /**
     * @see SearchAPIConstants.Orientation
     */
    public void setOrientation(SearchAPIConstants.Orientation type) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SETTING_ORIENTATION, type.toString());
        editor.apply();
    }

    public boolean getSafeSearch() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Safe search stays on unless it has been turned off through the setter.
        return sharedPreferences.getBoolean(SETTING_SAFE_SEARCH, true);
    }

    public void setSafeSearch(boolean enabled) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SETTING_SAFE_SEARCH, enabled);
        editor.apply();
    }

    /**
     * These key names live in the same preferences file; renaming one makes values saved under the
     * old name unreachable.
     */
    private static final String LOGIN_TOKEN = "LoginToken";
    private static final String LOGIN_NAME = "LoginName";
    private static final String LOGIN_ID = "LoginId";
    private static final String LOGIN_LOGGED = "LoginLogged";
    private static final String LOGIN_LOGIN_TIMESTAMP = "LoginTimestamp";
    private static final String LOGIN_LOGOUT_TIMESTAMP = "LogoutTimestamp";

    /**
     * Null until a token has been saved.
     */
    public String getLoginToken() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString(LOGIN_TOKEN, null);
    }

    /**
     * Per SharedPreferences.Editor, passing null removes the key, so getLoginToken() returns null
     * again.
     */
    public void setLoginToken(String token) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LOGIN_TOKEN, token);
        editor.apply();
    }

    public String getLoginName() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString(LOGIN_NAME, null);
    }

    public void setLoginName(String name) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LOGIN_NAME, name);
        editor.apply();
    }

    public int getLoginID() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Returns 0 when no ID has been saved.
        return sharedPreferences.getInt(LOGIN_ID, 0);
    }

    public void setLoginID(int id) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LOGIN_ID, id);
        editor.apply();
    }

    public boolean getIsLoggedIn() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Defaults to false. This flag is stored apart from the token, so setting one does not
        // change the other.
        return sharedPreferences.getBoolean(LOGIN_LOGGED, false);
    }

    public void setIsLoggedIn(boolean loggedIn) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOGIN_LOGGED, loggedIn);
        editor.apply();
    }

    public long getLoginTimestamp() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // 0 means no login time has been recorded; the unit is whatever the caller passes to the
        // setter.
        return sharedPreferences.getLong(LOGIN_LOGIN_TIMESTAMP, 0);
    }

    public void setLoginTimestamp(long timestamp) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LOGIN_LOGIN_TIMESTAMP, timestamp);
        editor.apply();
    }

    public long getLogoutTimestamp() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // 0 means no logout time has been recorded; the unit matches what the caller passes to the
        // setter.
        return sharedPreferences.getLong(LOGIN_LOGOUT_TIMESTAMP, 0);
    }

    public void setLogoutTimestamp(long timestamp) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LOGIN_LOGOUT_TIMESTAMP, timestamp);
        editor.apply();
    }

    /**
     * The image server's address, such as "http://127.0.0.1:8080". Null when unset: the
     * addresses then stay as the code gives them.
     */
    private static final String SETTING_SERVER_ADDRESS = "serverAddress";

    public String getServerAddress() {
        return getSharedPreferences().getString(SETTING_SERVER_ADDRESS, null);
    }

    /**
     * A null address removes the key, which returns getServerAddress() to null.
     */
    public void setServerAddress(String address) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(SETTING_SERVER_ADDRESS, address);
        editor.apply();
    }
}
