/*
 * Points an AuthAPICall at api/auth/photos/me/ on the configured scheme, host and port; sending
 * the request and handling the reply come from the parent class.
 */
package com.meltadex.pixabayapp.network;

import java.util.HashMap;

import okhttp3.HttpUrl;

/**
 * An {@link AuthAPICall} addressed at the photos endpoint of the current user.
 */
public class UploadAPICall extends AuthAPICall {
	private static final String TAG = UploadAPICall.class.getSimpleName();
	private static final boolean DEBUG = false;

	public UploadAPICall(String[] pathSegments, HTTPMethod HTTPMethod,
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
		httpUrlBuilder.addPathSegment("");

		return httpUrlBuilder.build();
	}
}
