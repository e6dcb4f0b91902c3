/*
 * Performs calls to the authentication endpoints and reports the outcome to a
 * PixabayCompletionListener as either a parsed JSON object or an error, with the other argument
 * null. The four-argument constructor puts "api/auth" before the method path, and Set_Account_Url
 * switches it to "accounts/auth"; the switch must come before perform, which builds the request.
 * perform checks connectivity, then enqueues the request on the shared client, so the listener
 * runs on OkHttp's background callback thread. A response counts as successful only with a 2xx
 * status, a non-blank JSON body and no usable error message in it.
 */
package com.meltadex.pixabayapp.network;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.PixabayCompletionListener;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.util.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthAPICall extends APICall {
    private static final String TAG = AuthAPICall.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Keeps APICall's base path "api" rather than "api/auth", and sends GET with no method path.
     */
    public AuthAPICall() {
    }

    public AuthAPICall(final String[] webAPIMethod, final HTTPMethod httpMethod, final HashMap<String, Object> parameters, final HashMap<String, Object> headers) {
        super(webAPIMethod, httpMethod, parameters, headers);
        mBasePathComponents = new String[]{"api", "auth"};
    }

    public void Set_Account_Url(){
        // Affects only requests built after this call.
        mBasePathComponents = new String[]{"accounts", "auth"} ;
    }

    public void perform(final PixabayCompletionListener completionListener) {
        //Check available networks
        boolean hasNetConnection = NetworkUtils.forceConnection();
        // The listener is called at once on the caller's thread and no request is made.
        if (!hasNetConnection) {
            completionListener.onComplete(null, new PixabayError("No network connection"));
            return;
        }
        final Request request = buildRequest();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Network failures such as timeouts arrive here wrapped in a PixabayError.
                final PixabayError error = new PixabayError(e);
                completionListener.onComplete(null, error);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    // Only 401 is reported as an expired session that needs a login. Other
                    // failures are reported with the response.
                    if(response.code()!=401) {
                        completionListener.onComplete(null, new PixabayError(String.format("Error receiving http response: %s", response.toString())));
                        return;
                    } else{
                        final PixabayError error = new PixabayError(R.string.error_session_expired);
                        error.setLoginRequired(true);
                        completionListener.onComplete(null, error);
                        return;
                    }
                }

                final ResponseBody body = response.body();
                if (body == null) {
                    completionListener.onComplete(null, new PixabayError("HTTP body is empty"));
                    return;
                }
                // Reads the whole body into memory; an IOException from the read propagates out of
                // onResponse.
                final String bodyString = body.string();
                if (StringUtils.isBlank(bodyString)) {
                    completionListener.onComplete(null, new PixabayError("HTTP body is empty"));
                    return;
                }


                final JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(bodyString);
                } catch (final JSONException e) {
                    e.printStackTrace();
                    completionListener.onComplete(null, new PixabayError("HTTP body is not JSON"));
                    return;
                }

                // A 2xx response can still hold an "error" field. An object value becomes one "-
                // value" line per entry joined by newlines, e.g. {"a":"x","b":"y"} gives "- x" and
                // "- y" on two lines, and a string value is used as is. Any other type, or a blank
                // message, counts as success.
                String errorMsg = "";
                if (jsonObject.has("error")) {
                    Object errorObject = null;
                    try {
                        errorObject = jsonObject.get("error");
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorObject instanceof JSONObject) {
                        final JSONObject errorJSONObject = (JSONObject) errorObject;
                        Iterator<String> keys = errorJSONObject.keys();
                        String delimiter = "";
                        while (keys.hasNext()) {
                            final String key = keys.next();
                            String value = "";
                            try {
                                value = errorJSONObject.getString(key);
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                            errorMsg += String.format("%s- %s", delimiter, value);
                            delimiter = "\n";
                        }
                    } else if (errorObject instanceof String) {
                        errorMsg = (String) errorObject;
                    }
                }
                if (StringUtils.isBlank(errorMsg)) {
                    completionListener.onComplete(jsonObject, null);
                } else {
                    final PixabayError error = new PixabayError(errorMsg);
                    completionListener.onComplete(null, error);
                }
            }
        });
    }


}
