/*
 * Requests the user's locked images as a GET through LockedImagesAPICall. It sends only the
 * inherited headers and no query parameters, and stamps mLastPerformedAt first.
 */
package com.meltadex.pixabayapp.api;

import android.os.SystemClock;

import com.meltadex.pixabayapp.network.APICall;
import com.meltadex.pixabayapp.network.LockedImagesAPICall;

import java.util.HashMap;

public class PixabayLockedImagesRequest extends PixabaySearchRequest {

    public PixabayLockedImagesRequest() {
        super();
    }

    @Override
    public void perform(CompletionListener completionListener) {
        mLastPerformedAt = SystemClock.uptimeMillis();

        HashMap<String, Object> headers = generateHeaders();

        // Path segments and parameters are both null, unlike the favorites request, which sends a
        // key parameter.
        LockedImagesAPICall apiCall = new LockedImagesAPICall(null, APICall.HTTPMethod.GET, null, headers);
        apiCall.setParentPixabayRequest(this);

        apiCall.perform(completionListener);
    }

}
