package com.meltadex.pixabayapp.api;

/**
 * Single-method callback for a finished registration. It can be given as a lambda or an anonymous
 * class.
 */
public interface RegistrationCompletionListener {
    /**
     * Registration has finished.
     * @param username The username the newly registered user has signed up with.
     * @param token Token used to sign in.
     */
    void onComplete(String username, String token, PixabayError pixabayError);
}
