package com.meltadex.pixabayapp.api;

import org.json.JSONObject;

//
//  This is the listener for the Pixabay API calls
//

public interface PixabayCompletionListener {
    /**
     * The AuthedRequest wrappers treat a non-null error as failure and then ignore result.
     */
    void onComplete(JSONObject result, PixabayError error);
}
