// A plain stand-in for the Google sign-in service (Play services), which no registry serves:
// written for this project with only the members the app calls. Nothing here talks to Google.
package com.google.android.gms.auth.api.signin;

/**
 * The outcome of a sign-in: successful when it carries an account.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(GoogleSignInAccount account) {
        mAccount = account;
    }

    public boolean isSuccess() {
        return mAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}
