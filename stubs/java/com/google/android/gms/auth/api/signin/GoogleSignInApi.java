// A plain stand-in for the Google sign-in service (Play services), which no registry serves:
// written for this project with only the members the app calls. Nothing here talks to Google.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Builds the intent that asks for a sign-in and reads the answer. No activity of this app answers
 * the action "com.google.android.gms.auth.SIGN_IN"; the result intent that comes back is read for
 * an ID token in its string extra "idToken". A token there means signed in, none means failed.
 */
public class GoogleSignInApi {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    private static final String EXTRA_ID_TOKEN = "idToken";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        return new GoogleSignInResult(idToken == null ? null : new GoogleSignInAccount(idToken));
    }
}
