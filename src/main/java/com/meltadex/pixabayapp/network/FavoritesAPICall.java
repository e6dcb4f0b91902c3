/*
 * Reuses the search call's request handling and response parsing, but addresses a fixed favorites
 * path of the current user on the configured scheme, host and port.
 */
package com.meltadex.pixabayapp.network;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * A {@link ImageSearchAPICall} used to retrieve a list of (favorite) images starred by the current
 * user.
 */
public class FavoritesAPICall extends ImageSearchAPICall {
	private static final String TAG = FavoritesAPICall.class.getSimpleName();
	private static final boolean DEBUG = false;

	public FavoritesAPICall(String[] pathSegments, HTTPMethod HTTPMethod, HashMap<String, Object> queryParameters,
	                           HashMap<String, Object> headers) {
		super(pathSegments, HTTPMethod, queryParameters, headers);
	}

	@Override
	protected HttpUrl buildHTTPUrl(String[] pathSegments) {
		HttpUrl.Builder httpUrlBuilder = new HttpUrl.Builder();
		httpUrlBuilder.scheme(mScheme);
		httpUrlBuilder.host(mHost);
		httpUrlBuilder.port(mPort);
		httpUrlBuilder.addPathSegment("api");
		httpUrlBuilder.addPathSegment("auth");
		httpUrlBuilder.addPathSegment("users");
		httpUrlBuilder.addPathSegment("me");
		httpUrlBuilder.addPathSegment("favorites");
		httpUrlBuilder.addPathSegment("");

		// Only GET requests carry the parameters, in the query string, each value turned into text
		// with toString, e.g. page=2 gives ?page=2. Other methods add no query here.
		if (mHTTPMethod == HTTPMethod.GET) {
			if (mParameters != null) {
				for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					httpUrlBuilder.addQueryParameter(key, value.toString());
				}
			}
		}

		return httpUrlBuilder.build();
	}
}
