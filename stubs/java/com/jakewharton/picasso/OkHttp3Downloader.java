// Stand-in written for this project: a small replacement for the Picasso OkHttp3 downloader
// library, which no registry serves; only the members the app calls.
package com.jakewharton.picasso;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Lets Picasso load its images through an OkHttp3 client, so they use that client's disk cache.
 */
public class OkHttp3Downloader implements Downloader {

    private final OkHttpClient mClient;

    public OkHttp3Downloader(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        Request.Builder requestBuilder = new Request.Builder().url(uri.toString());
        if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
            // Only a copy in the disk cache may answer; OkHttp returns 504 when there is none.
            requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
        } else if (networkPolicy != 0) {
            CacheControl.Builder cacheControl = new CacheControl.Builder();
            if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                cacheControl.noCache();
            }
            if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                cacheControl.noStore();
            }
            requestBuilder.cacheControl(cacheControl.build());
        }

        okhttp3.Response response = mClient.newCall(requestBuilder.build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful()) {
            if (body != null) {
                body.close();
            }
            throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
        }
        boolean fromCache = response.cacheResponse() != null;
        return new Response(body.byteStream(), fromCache, body.contentLength());
    }

    /**
     * The client was handed in and may be shared with other callers, so its cache stays open.
     */
    @Override
    public void shutdown() {
    }
}
