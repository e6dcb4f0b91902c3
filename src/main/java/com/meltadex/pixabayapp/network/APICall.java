/*
 * Base for HTTP calls that build an OkHttp Request from a path, parameters, headers and an HTTP
 * method. The constructor ensures the shared client exists and may replace the default scheme,
 * host and port with a server address from SettingsManager. buildRequest creates a new
 * Request.Builder and fills it through addHeaderEntries, setURL (which uses buildHTTPUrl) and
 * applyHTTPMethod (which uses buildBody for every method except GET). Subclasses can change
 * mBasePathComponents or override these steps. Parameters go into the query string for GET and
 * into a form-encoded or multipart body otherwise.
 */
package com.meltadex.pixabayapp.network;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.meltadex.pixabayapp.util.SettingsManager;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class APICall {
    private static final String TAG = APICall.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Connector Timeouts in milliseconds
     */
    public static final int TIMEOUT_CONNECT = 30 * 1000;
    public static final int TIMEOUT_READ = 30 * 1000;
    public static final int TIMEOUT_WRITE = 30 * 1000;

    /**
     * Defaults that are kept unless the settings hold a server address.
     */
    protected String mScheme = "https";
    protected String mHost = "meltadex.com";
    protected int mPort = 443;

    /**
     * Segments placed before the method's own segments in every URL; subclasses replace it.
     */
    protected String[] mBasePathComponents = {"api"};
    protected String[] mWebAPIMethod;
    protected HTTPMethod mHTTPMethod;
    /**
     * Values may be any object; buildHTTPUrl and buildBody call toString() on them, so a null
     * value throws a NullPointerException.
     */
    protected HashMap<String, Object> mParameters;
    protected HashMap<String, Object> mHeaders;

    /**
     * HTTPClient
     */
    protected static OkHttpClient sClient;


    public enum HTTPMethod {
        DELETE,
        GET,
        PATCH,
        POST,
        PUT
    }

    protected Request.Builder mRequestBuilder;

    /**
     * Construction for API call
     *
     * @param webAPIMethod   Method of API
     * @param parameters     URL parameters for GET, otherwise sent in the request body
     * @param httpMethod     HTTP method for call
     * @param headers        Request header
     */
    public APICall(String[] webAPIMethod, HTTPMethod httpMethod, HashMap<String, Object> parameters, HashMap<String, Object> headers) {
        // Called for its side effect: it creates sClient on first use, so subclasses can use the
        // static field directly when they perform a call.
        getOkHttpClient();
        // A server address in the settings takes the place of the default one.
        final String serverAddress = SettingsManager.get().getServerAddress();
        if (serverAddress != null) {
            // Only the scheme, host and port are taken from the address; any path it has is
            // ignored, and mBasePathComponents still apply.
            final HttpUrl server = HttpUrl.parse(serverAddress);
            mScheme = server.scheme();
            mHost = server.host();
            mPort = server.port();
        }
        mWebAPIMethod = webAPIMethod;
        mParameters = parameters;
        mHTTPMethod = httpMethod;
        mHeaders = headers;
    }

    public APICall() {
        // With a null method path the URL holds only the base segments.
        this(null, HTTPMethod.GET, null, null);
    }

    public APICall(String[] webAPIMethod) {
        this(webAPIMethod, HTTPMethod.GET, null, null);
    }

    public APICall(String[] webAPIMethod, HashMap<String, Object> parameters) {
        this(webAPIMethod, HTTPMethod.GET, parameters, null);
    }

    /**
     * Creates one client on first call and returns the same one afterwards, with 30-second
     * connect, read and write timeouts.
     */
    public static OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_CONNECT, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT_READ, TimeUnit.MILLISECONDS)
                    .writeTimeout(TIMEOUT_WRITE, TimeUnit.MILLISECONDS)
                    .build();
        }
        return sClient;
    }

    /**
     * Builds HttpUrl for the API call.
     *
     * @param webAPIMethod Web API method components
     * @return HttpUrl for the API call
     */
    protected HttpUrl buildHTTPUrl(String[] webAPIMethod) {
        final HttpUrl.Builder HTTPUrlBuilder = new HttpUrl.Builder();

        HTTPUrlBuilder.scheme(mScheme);
        HTTPUrlBuilder.host(mHost);
        HTTPUrlBuilder.port(mPort);

        // Base segments come first, then the method segments, each added as a separate path
        // segment.
        for (int i = 0; i < mBasePathComponents.length; i++) {
            HTTPUrlBuilder.addPathSegment(mBasePathComponents[i]);
        }
        if (webAPIMethod != null) {
            for (int i = 0; i < webAPIMethod.length; i++) {
                HTTPUrlBuilder.addPathSegment(webAPIMethod[i]);
            }
        }
        // An empty last segment makes the path end with a slash; base {"api"} and method
        // {"images","list"} give the path /api/images/list/.
        HTTPUrlBuilder.addPathSegment("");
        // Only GET puts parameters in the query; other methods send them through buildBody.
        // HashMap iteration order sets the order of query parameters.
        if (mHTTPMethod == HTTPMethod.GET && mParameters != null) {
            final Set mapSet = mParameters.entrySet();
            final Iterator mapIterator = mapSet.iterator();

            while (mapIterator.hasNext()) {
                final Map.Entry cMap = (Map.Entry) mapIterator.next();

                final String cKey = (String) cMap.getKey();
                final String cValue = cMap.getValue().toString();

                HTTPUrlBuilder.addQueryParameter(cKey, cValue);
            }
        }
        return HTTPUrlBuilder.build();
    }

    /**
     * builds up RequestBody for the HTTP call with its config parameters
     *
     * @return RequestBody to include in the call
     */

    protected RequestBody buildBody() {
        final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");

        if (mParameters == null) {
            // With no parameters an empty form body is still sent, since OkHttp requires a body
            // for POST, PUT and PATCH.
            return RequestBody.create(DEFAULT_MEDIA_TYPE, "");
        }
        StringBuilder szBuffer = new StringBuilder();

        //Special parameter keys switch to a multipart request
        for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
            // The value is split at the separator string: the part before it is the tags text and
            // the part after it is a file path. The text after the last dot of the path gives both
            // the filename extension and the image media subtype, e.g. photo.png gives image.png
            // and image/png. A matching key returns at once, so no other parameter is sent.
            if (entry.getKey().equals("qwertzuiop")) {
                String tags = entry.getValue().toString().split("#############")[0];
                String filePath = entry.getValue().toString().split("#############")[1];
                String[] fileParts = filePath.split("\\.");

                String format = fileParts[fileParts.length-1];

                return new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addPart(
                                Headers.of("Content-Disposition", "form-data; name=\"tags\""),
                                RequestBody.create(null, tags))
                        .addPart(
                                Headers.of("Content-Disposition", "form-data; name=\"file\"; " +
                                        "filename=\"image."+ format+"\""),
                                RequestBody.create(MediaType.parse("image/"+format), new File(filePath)))
                        .build();
            } else if(entry.getKey().equals("yxcvbnm")) {
                Log.d("ASDFER2", entry.getValue().toString());
                // The whole value is sent as a single text form field and other parameters are
                // dropped.
                return new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addPart(
                                Headers.of("Content-Disposition", "form-data; name=\"text\""),
                                RequestBody.create(null, entry.getValue().toString()))
                        .build();
            }
        }

        String separator = "";


        // Each key and value is URL-encoded as UTF-8 and pairs are joined with &; {q: "a b", n: 2}
        // gives q=a+b&n=2 or n=2&q=a+b, depending on map order.
        for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
            final String key;
            final String value;
            try {
                key = URLEncoder.encode(entry.getKey(), "UTF-8");
                value = URLEncoder.encode(entry.getValue().toString(), "UTF-8");
                szBuffer.append(separator);
                szBuffer.append(key);
                szBuffer.append("=");
                szBuffer.append(value);

                separator = "&";
            } catch (UnsupportedEncodingException e) {
                // Java requires UTF-8 to be supported, so this path is not expected to run.
                e.printStackTrace();
            }
        }
        return RequestBody.create(DEFAULT_MEDIA_TYPE, szBuffer.toString());
    }


    /**
     * Builds Request with Headers, URL and HTTP method
     *
     * @return Request HTTP request
     */
    protected Request buildRequest() {
        // A new builder per call keeps headers from an earlier build out of this request; the
        // three steps below all write into it.
        mRequestBuilder = new Request.Builder();

        addHeaderEntries();
        setURL();
        applyHTTPMethod();

        return mRequestBuilder.build();
    }

    protected void addHeaderEntries() {
        if (mHeaders == null) {
            // Null headers become an empty map, so the loop adds nothing.
            mHeaders = new HashMap<>();
        }
        for (Map.Entry<String, Object> entry : mHeaders.entrySet()) {
            mRequestBuilder.addHeader(entry.getKey(), entry.getValue().toString());
        }
    }

    protected void setURL() {
        mRequestBuilder.url(buildHTTPUrl(mWebAPIMethod));
    }

    protected void applyHTTPMethod() {
        // GET sends no body; each other method gets its body from buildBody.
        switch (mHTTPMethod) {
            case DELETE:
                mRequestBuilder.delete(buildBody());
                break;
            case GET:
                mRequestBuilder.get();
                break;
            case PATCH:
                mRequestBuilder.patch(buildBody());
                break;
            case POST:
                mRequestBuilder.post(buildBody());
                break;
            case PUT:
                mRequestBuilder.put(buildBody());
                break;
        }
    }
}
