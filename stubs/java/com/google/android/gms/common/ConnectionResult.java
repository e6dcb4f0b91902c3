// A plain stand-in for the Google sign-in service (Play services), which no registry serves:
// written for this project with only the members the app calls. Nothing here talks to Google.
package com.google.android.gms.common;

/**
 * Why a connection to the sign-in service failed, by error code.
 */
public class ConnectionResult {

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
