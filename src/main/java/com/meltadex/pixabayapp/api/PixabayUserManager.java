/*
 * Keeps the signed-in user's name, ID and token, their login and logout times and an unread
 * message count in memory. Every setter except setUnreadMessages also writes its value through
 * SettingsManager, so restoreSessionFromDisk can rebuild the session later. get() lazily creates
 * one shared instance, though the public constructor still allows separate ones. Timestamps come
 * from SystemClock.uptimeMillis, so the hasLoggedInAfter and hasLoggedOutAfter checks are only
 * meaningful against values from that same clock.
 */
package com.meltadex.pixabayapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.util.SettingsManager;

public class PixabayUserManager {
    
    private String mUsername, mToken;
    private Integer mUserID, mUnreadMessages;
    private Long mLoginTimestamp, mLogoutTimestamp;
    /**
     * Created on the first call to get() and returned by every later call.
     */
    private static PixabayUserManager sPixabayUserManager = null;

    /**
     * The identity fields start as null, so a new instance reports isLoggedIn() false until it is
     * restored or set.
     */
    public PixabayUserManager() {
        mLoginTimestamp = mLogoutTimestamp = 0L;
        mUnreadMessages = 0;
    }

    public static PixabayUserManager get() {
        if (null == sPixabayUserManager)
            sPixabayUserManager = new PixabayUserManager();
        return sPixabayUserManager;
    }

    public void restoreSessionFromDisk() {
        SettingsManager settingsManager = SettingsManager.get();
        mUsername = settingsManager.getLoginName();
        // A stored ID of 0 means that no user is saved, so it becomes null here. This mirrors
        // setUserID, which writes null as 0.
        mUserID = settingsManager.getLoginID() == 0 ? null : settingsManager.getLoginID();
        mToken = settingsManager.getLoginToken();
        // The three fields must be loaded before this check. Uptime restarts at boot, so fresh
        // timestamps are stamped here instead of trusting the saved ones.
        if (isLoggedIn()) {
            setLoginTimestamp(SystemClock.uptimeMillis());
            setLogoutTimestamp(0);
        } else {
            setLoginTimestamp(0);
            setLogoutTimestamp(SystemClock.uptimeMillis());
        }
    }

    public void setUsername(final String username) {
        mUsername = username;
        SettingsManager.get().setLoginName(username);
    }

    public void setUserID(final Integer userID) {
        mUserID = userID;
        SettingsManager.get().setLoginID(userID == null ? 0 : userID);
    }

    public void setToken(final String token) {
        mToken = token;
        SettingsManager.get().setLoginToken(token);
    }

    public void setLoginTimestamp(final long timestamp) {
        mLoginTimestamp = timestamp;
        SettingsManager.get().setLoginTimestamp(timestamp);
    }

    public void setLogoutTimestamp(final long timestamp) {
        mLogoutTimestamp = timestamp;
        SettingsManager.get().setLogoutTimestamp(timestamp);
    }

    public String getUsername() {
        return mUsername;
    }

    public Integer getUserID() {
        return mUserID;
    }

    public String getToken() {
        return mToken;
    }

    public Long getLoginTimestamp() { return mLoginTimestamp; }

    public Long getLogoutTimestamp() { return mLogoutTimestamp; }

    public boolean hasLoggedInAfter(final long timestamp) {
        // Equal values count as after. For example, a login at 5000 gives true for 4000 and for
        // 5000, and false for 6000.
        return mLoginTimestamp != null && mLoginTimestamp >= timestamp;
    }

    public boolean hasLoggedOutAfter(final long timestamp) {
        return mLogoutTimestamp != null && mLogoutTimestamp >= timestamp;
    }

    public void logout() {
        setToken(null);
        setUsername(null);
        setUserID(null);
        setLoginTimestamp(0);
        // After logout, isLoggedIn() is false, and hasLoggedOutAfter(t) holds for any uptime t
        // read before this call.
        setLogoutTimestamp(SystemClock.uptimeMillis());
    }

    public boolean isLoggedIn() {
        // All three values must be present. A partly restored session with no token still counts
        // as logged out.
        return mUserID != null && mUsername != null && mToken != null;
    }

    public int getUnreadMessages() {
        return mUnreadMessages == null ? 0 : mUnreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        // Kept in memory only, unlike the other setters, so the count is lost when the instance is
        // recreated.
        mUnreadMessages = unreadMessages;
    }

    public void greet(final Context context) {
        // The username is inserted into the localized format string on the calling thread. Posting
        // to the main looper lets greet be called from a background thread.
        final String greetingString = String.format(context.getString(R.string.login_successful_message), getUsername());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, greetingString, Toast.LENGTH_LONG).show();
            }
        });
    }
}
