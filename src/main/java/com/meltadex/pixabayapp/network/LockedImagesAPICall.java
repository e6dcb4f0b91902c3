/*
 * Reuses the search call's request and response handling, but addresses the current user's locked
 * photos at api/auth/photos/me/locked/ on the configured scheme, host and port.
 */
package com.meltadex.pixabayapp.network;

import java.util.HashMap;

import okhttp3.HttpUrl;

/**
 * A {@link ImageSearchAPICall} used to retrieve a list of locked images of the
 * current user.
 */
public class LockedImagesAPICall extends ImageSearchAPICall {
	private static final String TAG = LockedImagesAPICall.class.getSimpleName();
	private static final boolean DEBUG = false;

	public LockedImagesAPICall(String[] pathSegments, HTTPMethod HTTPMethod,
	                              HashMap<String, Object> queryParameters,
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
		httpUrlBuilder.addPathSegment("photos");
		httpUrlBuilder.addPathSegment("me");
		httpUrlBuilder.addPathSegment("locked");
		httpUrlBuilder.addPathSegment("");

		return httpUrlBuilder.build();
	}
}
