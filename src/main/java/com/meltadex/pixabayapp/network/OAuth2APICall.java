/*
 * Sends a GET to a full URL given at construction instead of a path built from host and segments,
 * and passes the parsed JSON reply to a PixabayCompletionListener. Unlike the other calls here, it
 * does not check the HTTP status. Any response with a non-blank JSON body is passed on, together
 * with an error built from the body's "error" field.
 */
package com.meltadex.pixabayapp.network;

import com.meltadex.pixabayapp.api.PixabayCompletionListener;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.util.NetworkUtils;

import java.io.IOException;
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
 * An {@link AuthAPICall} that performs a GET request on a complete URL, as used in an OAuth2
 * login flow.
 */
public class OAuth2APICall extends AuthAPICall {

	private static final String TAG = OAuth2APICall.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * A complete URL, including scheme and query. OkHttp's Request.Builder.url throws
	 * IllegalArgumentException if it is not a valid http or https URL.
	 */
	private String mURL;

	public OAuth2APICall(String url) {
		mURL = url;
	}

	@Override
	protected Request buildRequest() {
		Request.Builder builder = new Request.Builder();
		builder.url(mURL);
		builder.get();

		return builder.build();
	}

	@Override
	public void perform(final PixabayCompletionListener completionListener) {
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
				// Passes the exception's text rather than the exception itself.
				completionListener.onComplete(null, new PixabayError(e.toString()));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read whatever the status code, so error responses with a JSON body
				// are parsed too.
				ResponseBody body = response.body();

				if (body == null) {
					completionListener.onComplete(null, new PixabayError("HTTP body is empty"));
					return;
				}

				String responseBody = body.string();

				if (StringUtils.isBlank(responseBody)) {
					completionListener.onComplete(null, new PixabayError("HTTP body is empty"));
					return;
				}

				try {
					JSONObject jsonResponse = new JSONObject(responseBody);

					// Stays null when there is no "error" key, or when its value is neither an
					// object nor a string.
					String errorString = null;

					if (jsonResponse.has("error")) {
						Object errorObject = jsonResponse.get("error");

						if (errorObject instanceof JSONObject) {
							JSONObject jsonError = (JSONObject) errorObject;
							errorString = "";
							String separator = "";

							Iterator<String> errorIterator = jsonError.keys();
							while (errorIterator.hasNext()) {
								String key = errorIterator.next();
								// If getString throws here, parsing stops and the catch below
								// reports the body as not JSON.
								errorString += String.format("%s- %s", separator, jsonError.getString(key));
								separator = "\n";
							}
						} else if (errorObject instanceof String) {
							errorString = (String) errorObject;
						}
					}

					// Passes both the parsed JSON and a PixabayError wrapping errorString in every
					// case, including when errorString is null because no error was found.
					completionListener.onComplete(jsonResponse, new PixabayError(errorString));
				} catch (JSONException e) {
					e.printStackTrace();
					completionListener.onComplete(null, new PixabayError("HTTP body is not JSON"));
				}
			}
		});
	}
}
