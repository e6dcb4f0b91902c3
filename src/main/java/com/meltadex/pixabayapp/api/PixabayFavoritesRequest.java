/*
 * Requests the user's favorite images. It reuses the header and parameter helpers of
 * PixabaySearchRequest but replaces perform with a GET through FavoritesAPICall, sending a key
 * parameter.
 */
package com.meltadex.pixabayapp.api;

import android.os.SystemClock;

import com.meltadex.pixabayapp.network.APICall;
import com.meltadex.pixabayapp.network.FavoritesAPICall;

import java.util.HashMap;

public class PixabayFavoritesRequest extends PixabaySearchRequest {

    public PixabayFavoritesRequest() {
        super();
    }

    @Override
    public void perform(CompletionListener completionListener) {
        // Stamps the start time in the field inherited from PixabaySearchRequest before the call
        // begins.
        mLastPerformedAt = SystemClock.uptimeMillis();

        HashMap<String, Object> tempParams = new HashMap<>();
        tempParams.put("key", "YOUR_PIXABAY_API_KEY");

        // The key map goes through the inherited addParameterEntries to build the final
        // parameters.
        HashMap<String, Object> params = addParameterEntries(tempParams);
        HashMap<String, Object> headers = generateHeaders();

        FavoritesAPICall apiCall = new FavoritesAPICall(null, APICall.HTTPMethod.GET, params, headers);
        // The parent link is set before perform, so it is already in place when the call starts.
        apiCall.setParentPixabayRequest(this);

        apiCall.perform(completionListener);
    }

}
