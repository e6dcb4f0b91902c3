/*
 * Sends a request built by the base APICall through the shared OkHttp client and reports the
 * outcome to a PixabayCompletionListener, as either a parsed JSONObject or a PixabayError. perform
 * returns at once, and the listener runs later from OkHttp's callback thread. No connection, a
 * transport failure, a non-success status, an empty or non-JSON body, and a non-blank "error"
 * field in the JSON each reach the listener as an error with a null result.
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

/**
 * Used to retrieve Exif information.
 */
public class ExifAPICall extends APICall {
	private static final String TAG = ExifAPICall.class.getSimpleName();
	private static final boolean DEBUG = false;

	public ExifAPICall() {
	}

	public ExifAPICall(String[] pathSegments, HTTPMethod HTTPMethod, HashMap<String, Object> queryParameters,
						  HashMap<String, Object> headers) {
		super(pathSegments, HTTPMethod, queryParameters, headers);
	}

	/**
	 * Performs this API call on a HTTPS connection.
	 */
	public void perform(final PixabayCompletionListener completionListener) {
		// Reports an error at once instead of enqueuing when the connectivity check finds no
		// connection.
		if (!NetworkUtils.forceConnection()) {
			completionListener.onComplete(null, new PixabayError("No network connection"));
			return;
		}

		// build request
		Request request = buildRequest();

		// enqueue request
		sClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				completionListener.onComplete(null, new PixabayError(e));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Closing first releases the connection. The status code stays readable afterwards
				// because it is held by the Response, not by the body.
				if (!response.isSuccessful()) {
					response.close();
					// 401 reaches the listener as a login-required error, any other error status
					// with the response.
					if (response.code() == 401) {
						PixabayError error = new PixabayError(R.string.error_session_expired);
						error.setLoginRequired(true);
						completionListener.onComplete(null, error);
						return;
					} else {
						completionListener.onComplete(null, new PixabayError(String.format("Error receiving http response: %s", response.toString())));
						return;
					}
				}

				ResponseBody body = response.body();

				if (body == null) {
					completionListener.onComplete(null, new PixabayError("HTTP body is empty"));
					return;
				}

				// string() reads the whole body into memory and closes it.
				String responseBody = body.string();

				if (StringUtils.isBlank(responseBody)) {
					completionListener.onComplete(null, new PixabayError("HTTP body is empty"));
					return;
				}

				JSONObject result = null;
				try {
					result = new JSONObject(responseBody);
				} catch (JSONException e) {
					e.printStackTrace();
					completionListener.onComplete(null, new PixabayError("HTTP body is not JSON"));
					return;
				}

				// Starts empty, so a response without an "error" key passes the blank check below
				// as a success.
				String errorString = "";
				if (result.has("error")) {
					Object errorObject = null;
					try {
						errorObject = result.get("error");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// An object-valued error becomes one line per key, e.g. {"a":"x","b":"y"}
					// gives "- x\n- y". If getString throws for a key, that line reads "- " with
					// an empty message.
					if (errorObject instanceof JSONObject) {
						JSONObject jsonError = (JSONObject) errorObject;
						Iterator<String> errorIterator = jsonError.keys();
						String separator = "";
						while (errorIterator.hasNext()) {
							String key = errorIterator.next();
							String errorMessage = "";
							try {
								errorMessage = jsonError.getString(key);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							errorString = errorString + String.format("%s- %s", separator, errorMessage);
							separator = "\n";
						}
					} else if (errorObject instanceof String) {
						errorString = (String) errorObject;
					}
				}

				// An error message made only of whitespace counts as no error.
				if (StringUtils.isBlank(errorString)) {
					completionListener.onComplete(result, null);
				} else {
					completionListener.onComplete(null, new PixabayError(errorString));
				}
			}
		});
	}
}
