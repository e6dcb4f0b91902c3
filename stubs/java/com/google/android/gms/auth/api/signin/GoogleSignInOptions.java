// A plain stand-in for the Google sign-in service (Play services), which no registry serves:
// written for this project with only the members the app calls. Nothing here talks to Google.
package com.google.android.gms.auth.api.signin;

/**
 * What a sign-in asks for: the e-mail address and an ID token for the given server client id.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    private final boolean mRequestEmail;
    private final String mServerClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        mRequestEmail = requestEmail;
        mServerClientId = serverClientId;
    }

    public static final class Builder {
        private boolean mRequestEmail;
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mRequestEmail = options.mRequestEmail;
            mServerClientId = options.mServerClientId;
        }

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mRequestEmail, mServerClientId);
        }
    }
}
