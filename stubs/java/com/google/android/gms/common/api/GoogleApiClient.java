// A plain stand-in for the Google sign-in service (Play services), which no registry serves:
// written for this project with only the members the app calls. Nothing here talks to Google.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * The client an activity builds for the sign-in API. There is no service to connect to, so a
 * connection never fails and nothing needs managing; the builder only checks its calls' types.
 */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
