/*
 * Registers a new account by posting username, email, password and language through AuthAPICall,
 * with the same fixed-key Basic authorization used for login. On success only the username from
 * the response is passed on. The listener's middle argument is null on every path here. Unlike
 * login, nothing is written to PixabayUserManager.
 */
package com.meltadex.pixabayapp.api;

import com.meltadex.pixabayapp.network.APICall;
import com.meltadex.pixabayapp.network.AuthAPICall;

import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class handles the registration process. It takes a username, password, a email address and
 * a language
 * @see PixabayLoginRequest for the login process
 */
public class PixabayRegisterRequest {
    private String mUsername;
    private String mEmail;
    private String mPassword;
    private String mLanguage;

    public PixabayRegisterRequest(String pUsername, String pEmail, String pPassword, String pLanguage) {
        mUsername = pUsername;
        mEmail = pEmail;
        mPassword = pPassword;
        mLanguage = pLanguage;
    }

    public void perform(final RegistrationCompletionListener completionListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", mUsername);
        params.put("email", mEmail);
        params.put("password", mPassword);
        // The language is sent as given by the caller, not taken from the device locale as in the
        // Exif request.
        params.put("lang", mLanguage);

        HashMap<String, Object> headers = new HashMap<>();
        byte[] authHeader = Base64.encodeBase64(String.format("%s:%s", "PixabayApp", "YOUR_PIXABAY_API_KEY").getBytes(Charset.forName("UTF-8")));
        headers.put("authorization", String.format("Basic %s", new String(authHeader, Charset.forName("UTF-8"))));
        headers.put("accept", "application/json");
        headers.put("content-type", "application/json");

        AuthAPICall apiCall = new AuthAPICall(null, APICall.HTTPMethod.POST, params, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject responseData, PixabayError error) {
                // Network errors and a missing username field both arrive as the third argument,
                // with the first two null.
                if (error != null) {
                    completionListener.onComplete(null, null, error); return;
                }
                String username;
                try {
                    // Only the username is read; any other response fields are ignored.
                    username = responseData.getString("username");
                } catch (JSONException e) {
                    completionListener.onComplete(null, null, new PixabayError(e)); return;
                }
                completionListener.onComplete(username, null, null);
            }
        });
    }

}
