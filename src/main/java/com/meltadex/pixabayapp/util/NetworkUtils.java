/*
 * Lazily created singleton that answers whether the device has a network. init() must run first,
 * to store the context and record an initial online flag. checkConnectivity() and
 * forceConnection() query ConnectivityManager afresh on each call, while isOnline() returns only
 * the stored flag, which changes only through init() or setOnline().
 */
package com.meltadex.pixabayapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private boolean mIsOnline;
    private static NetworkUtils sInstance;
    private Context mContext;

    public static NetworkUtils get() {
        if(sInstance == null) {
            sInstance = new NetworkUtils();
        }

        return sInstance;
    }

    public void init(Context applicationContext) {
        mContext = applicationContext;
        mIsOnline = checkConnectivity();
    }

    public boolean checkConnectivity() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as offline, while a network that is still connecting already
        // counts as online.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean forceConnection() {
        NetworkUtils utils = NetworkUtils.get();
        if (!utils.checkConnectivity()) {
            //abort network request because connection is off
            return false;
        }
        return true;
    }

    public void setOnline(boolean isOnline) {
        mIsOnline = isOnline;
    }

    public boolean isOnline() {
        return mIsOnline;
    }
}
