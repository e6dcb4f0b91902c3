/*
 * Logs a user in by posting the username and password through AuthAPICall, with Basic
 * authorization built from the app name and the fixed key. On success, the username, token and
 * user ID from the response are stored in PixabayUserManager together with the uptime of the
 * login, and then the raw response goes to the caller. A network error or a missing response field
 * reaches the listener as a PixabayError with null data, and nothing is stored.
 */
package com.meltadex.pixabayapp.api;

import android.os.SystemClock;

import com.meltadex.pixabayapp.network.APICall;
import com.meltadex.pixabayapp.network.AuthAPICall;

import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class handles the login process. It takes a username and password
 * @see PixabayRegisterRequest for the registration process
 */
public class PixabayLoginRequest {
    private String mUsername;
    private String mPassword;

    public PixabayLoginRequest(String pUsername, String pPassword) {
        mUsername = pUsername;
        mPassword = pPassword;
    }

    public void perform(final PixabayCompletionListener completionListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", mUsername);
        params.put("password", mPassword);

        HashMap<String, Object> headers = new HashMap<>();
        // The credential uses the fixed key rather than a stored user token, so this call does not
        // depend on an earlier login.
        byte[] authHeader = Base64.encodeBase64(String.format("%s:%s", "PixabayApp", "YOUR_PIXABAY_API_KEY").getBytes(Charset.forName("UTF-8")));
        headers.put("authorization", String.format("Basic %s", new String(authHeader, Charset.forName("UTF-8"))));
        headers.put("accept", "application/json");
        headers.put("content-type", "application/json");

        AuthAPICall apiCall = new AuthAPICall(null, APICall.HTTPMethod.POST, params, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject responseData, PixabayError error) {
                if (error != null) {
                    completionListener.onComplete(null, error); return;
                }
                String username;
                String token;
                Integer userID;
                // All three fields are read before any is stored, so a response missing one of
                // them leaves the user manager unchanged.
                try {
                    username = responseData.getString("username");
                    token = responseData.getString("token");
                    userID = responseData.getInt("user_id");
                } catch (JSONException e) {
                    completionListener.onComplete(null, new PixabayError(e)); return;
                }
                PixabayUserManager.get().setUsername(username);
                PixabayUserManager.get().setUserID(userID);
                PixabayUserManager.get().setToken(token);
                // uptimeMillis counts from boot, so this timestamp can only be compared with other
                // uptime values from the same boot, such as mLastPerformedAt.
                PixabayUserManager.get().setLoginTimestamp(SystemClock.uptimeMillis());
                // error is null at this point, so the caller gets the full response and no error.
                completionListener.onComplete(responseData, error);
            }
        });
    }

}
