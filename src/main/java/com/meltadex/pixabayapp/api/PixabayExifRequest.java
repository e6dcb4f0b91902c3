/*
 * Fetches the Exif metadata for one image ID and passes it to a listener as a
 * PixabayExifInformation. perform builds the path photos/metadata/<id>, query parameters with the
 * key and a language code, and headers with Basic authorization from the stored user token, then
 * hands all of it to ExifAPICall. The network result reaches the listener either as an error with
 * null data or as wrapped data with a null error, never both.
 */
package com.meltadex.pixabayapp.api;

import android.util.Log;

import com.meltadex.pixabayapp.network.APICall;
import com.meltadex.pixabayapp.network.ExifAPICall;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**
 * This class coordinates the process of requesting the Exif data of a Pixabay Image. It takes an
 * image ID and passes it to the EXIF API, then passes the result on in a parsed form.
 */
public class PixabayExifRequest {
    private Integer mImageID = null;

    public PixabayExifRequest(Integer pImageID) {
        mImageID = pImageID;
    }

    public void perform(final AuthedRequest.ExifInformationCompletionListener exifInfoCompletionListener) {

        // A missing image ID is reported to the listener at once with an error, and no network
        // call is made.
        if (mImageID == null) {
            exifInfoCompletionListener.onComplete(null, new PixabayError("You first have to choose a image before you can get his data"));
            return;
        }

        String[] pathSegments = {"photos", "metadata", mImageID.toString()};
        APICall.HTTPMethod method = APICall.HTTPMethod.GET;
        HashMap<String, Object> params = generateParameters();
        // The language is worked out again from the device locale on every call.
        params.put("lang", Get_Language());
        params.put("key", "YOUR_PIXABAY_API_KEY");
        HashMap<String, Object> headers = generateHeaders();

        Log.d("ASDSAFADFADF", Get_Language());

        ExifAPICall apiCall = new ExifAPICall(pathSegments, method, params, headers);
        apiCall.perform(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject responseData, PixabayError error) {
                // Errors are passed through unchanged; only a successful response is wrapped.
                if (error != null) {
                    exifInfoCompletionListener.onComplete(null, error); return;
                }
                PixabayExifInformation pixabayExifInformation = new PixabayExifInformation(responseData);
                exifInfoCompletionListener.onComplete(pixabayExifInformation, null);
            }
        });
    }

    // ========================================================================================== //

    private HashMap<String, Object> generateParameters() {
        return new HashMap<>();
    }

    /**
     * Returns the device language code when it equals one of the listed codes, and en otherwise.
     * For example, a French locale gives fr, while el falls back to en. matches tests the whole
     * string, so a longer code that only contains a listed one is not accepted.
     */
    private String Get_Language(){
        String langString="en";
        if(Locale.getDefault().getLanguage().matches("en|zh|it|es|ru|nl|pt|no|tr|pl|fr|de|da|fi|hu|ja|ko|sv"))
            langString=Locale.getDefault().getLanguage();
        return langString;
    }

    private HashMap<String, Object> generateHeaders() {
        HashMap<String, Object> headers = new HashMap<>();
        // The Basic credential is the UTF-8 bytes of PixabayApp:<token> in Base64. The token is
        // read from PixabayUserManager at call time; if none is stored, String.format writes the
        // text null in its place.
        byte[] authHeader = Base64.encodeBase64(String.format("%s:%s", "PixabayApp", PixabayUserManager.get().getToken()).getBytes(Charset.forName("UTF-8")));
        headers.put("authorization", String.format("Basic %s", new String(authHeader, Charset.forName("UTF-8"))));
        headers.put("accept", "application/json");
        headers.put("content-type", "application/json");
        return headers;
    }

}
