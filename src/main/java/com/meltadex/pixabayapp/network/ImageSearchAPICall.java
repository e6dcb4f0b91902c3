/*
 * Runs a search request asynchronously on the shared OkHttp client and turns the JSON reply into a
 * PixabaySearchResult for a PixabaySearchRequest.CompletionListener. The result is linked to the
 * parent request stored by setParentPixabayRequest, and it carries the page and per_page values
 * this call was sent with. No connection, a transport failure, a non-success status, an empty body
 * and an unparsable body each reach the listener as a PixabayError with a null result. Subclasses
 * change only the URL through buildHTTPUrl.
 */
package com.meltadex.pixabayapp.network;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;
import com.meltadex.pixabayapp.util.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leveraged when a search API call is made, retrieving a list of images based on the provided
 * parameters.
 */
public class ImageSearchAPICall extends APICall {
	private static final String TAG = ImageSearchAPICall.class.getSimpleName();
	private static final boolean DEBUG = false;
	private PixabaySearchRequest mParentPixabayRequest;

	public ImageSearchAPICall(String[] pathSegments) {
		super(pathSegments);
	}

	public ImageSearchAPICall(String[] pathSegments, HTTPMethod HTTPMethod,
	                          HashMap<String, Object> queryParameters,
	                          HashMap<String, Object> headers) {
		super(pathSegments, HTTPMethod, queryParameters, headers);
	}

	public ImageSearchAPICall(String[] pathSegments, HashMap<String, Object> queryParameters) {
		super(pathSegments, queryParameters);
	}

	public void perform(final PixabaySearchRequest.CompletionListener completionListener) {
		if (!NetworkUtils.forceConnection()) {
			completionListener.onComplete(null, new PixabayError("No network connection"));
			return;
		}

		Request request = buildRequest();

		sClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				completionListener.onComplete(null, new PixabayError(e));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.close();
					// 401 reaches the listener as a login-required error, other error statuses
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

				String responseBody = body.string();
				// The body is closed after being read fully; parsing works on the string.
				body.close();

				if (StringUtils.isBlank(responseBody)) {
					completionListener.onComplete(null, new PixabayError("HTTP body is empty"));
					return;
				}

				PixabaySearchResult searchResult = null;
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					searchResult = new PixabaySearchResult(jsonObject, mParentPixabayRequest);
					// -1 marks page or per_page as unknown. It is used when there are no
					// parameters or when a value is not an Integer, e.g. the String "2" gives -1.
					int perPage = -1;
					int page = -1;
					if (mParameters != null) {
						Object perPageObject = mParameters.get("per_page");
						Object pageObject = mParameters.get("page");

						perPage = perPageObject instanceof Integer ? (int) perPageObject : -1;
						page = pageObject instanceof Integer ? (int) pageObject : -1;
					}
					searchResult.setPerPage(perPage);
					searchResult.setPage(page);
				} catch (JSONException e) {
					e.printStackTrace();
					completionListener.onComplete(null, new PixabayError("HTTP body is not JSON"));
					return;
				}

				completionListener.onComplete(searchResult, null);
			}
		});
	}

	/**
	 * Stored for parsing later responses. It is read on OkHttp's callback thread when a reply
	 * arrives, so it should be set before perform.
	 */
	public void setParentPixabayRequest(PixabaySearchRequest parentPixabayRequest) {
		mParentPixabayRequest = parentPixabayRequest;
	}
}
