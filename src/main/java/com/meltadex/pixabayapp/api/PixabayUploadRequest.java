/*
 * Sends an upload as one multipart POST through UploadAPICall. The tags and the image path are
 * packed into a single form field, and Basic authorization is built from the user manager's token.
 * The call's result is then handed on to the caller's listener.
 */
package com.meltadex.pixabayapp.api;

import android.text.TextUtils;

import com.meltadex.pixabayapp.network.APICall;
import com.meltadex.pixabayapp.network.UploadAPICall;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

public class PixabayUploadRequest {

    private String mImagePath;
    private List<String> mTags;

    public PixabayUploadRequest(String imagePath, List<String> tags) {
        mImagePath = imagePath;
        mTags = tags;
    }

    /**
     * Everything goes in one form field: the comma-joined tags, then the "#############"
     * separator, then the image file's path. An empty tag list leaves the value starting with the
     * separator.
     */
    public void perform(final PixabayCompletionListener completionListener) {

        HashMap<String, Object> params = new HashMap<>();
        // Joins the tags with commas, so ["a", "b"] becomes "a,b".
        String tagsString = TextUtils.join(",", mTags);
        String postString = tagsString + "#############" + mImagePath;
        params.put("qwertzuiop", postString);

        // Headers
        HashMap<String, Object> headers = new HashMap<>();
        // The Basic credential is "PixabayApp:" followed by the token, encoded as UTF-8 bytes and
        // then Base64.
        String apiKey = PixabayUserManager.get().getToken();
        String loginString = String.format("%s:%s", "PixabayApp", apiKey);
        byte[] encoded = Base64.encodeBase64(loginString.getBytes(Charset.forName("UTF-8")));
        String authorizationString = String.format("Basic %s", new String(encoded, Charset.forName("UTF-8")));

        headers.put("authorization", authorizationString);
        headers.put("accept", "application/json");
        headers.put("content-type", "multipart/form-data");

        UploadAPICall uploadAPICall = new UploadAPICall(null, APICall.HTTPMethod.POST, params, headers);
        uploadAPICall.perform(new PixabayCompletionListener(){

            @Override
            public void onComplete(JSONObject json, PixabayError pixabayError) {
                // On failure the caller gets a null JSON together with the error; on success it
                // gets the JSON with a null error.
                if (pixabayError != null) {
                    completionListener.onComplete(null, pixabayError);
                } else {
                    completionListener.onComplete(json, pixabayError);
                }
            }
        });

    }
}
