/*
 * Lazily created singleton that builds and keeps one Picasso instance for the app. init() must
 * store a context before the first getPicasso(). On that first call, getPicasso() creates a
 * "picasso-cache" directory under the app's cache directory, sizes an OkHttp disk cache for it,
 * and configures Picasso with an OkHttp3Downloader around APICall's shared client, the debug flags
 * from Debug and a failure listener. Later calls return the same instance.
 */
package com.meltadex.pixabayapp.util;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.meltadex.pixabayapp.network.APICall;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class PicassoManager {

    private static final String TAG = PicassoManager.class.getSimpleName();
    private static final boolean DEBUG = false;

    private Context mContext;
    private static PicassoManager mInstance;
    private Cache mCache;
    private Picasso mPicasso;

    private OkHttpClient mClient;
    private static final String PICASSO_CACHE = "picasso-cache";
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    public static PicassoManager get() {
        if (mInstance == null) {
            mInstance = new PicassoManager();
        }
        return mInstance;
    }

    public void init(Context c) {
        mContext = c;
    }

    public Picasso getPicasso() {
        if (mPicasso == null) {
            File downloadDirectory = createDefaultCacheDir(mContext);
            if (mCache == null) {
                mCache = new Cache(downloadDirectory, calculateDiskCacheSize(downloadDirectory));
            }
            mClient = new OkHttpClient.Builder().cache(mCache)
                    .connectTimeout(APICall.TIMEOUT_CONNECT, TimeUnit.MILLISECONDS)
                    .readTimeout(APICall.TIMEOUT_READ, TimeUnit.MILLISECONDS)
                    .writeTimeout(APICall.TIMEOUT_WRITE, TimeUnit.MILLISECONDS)
                            .build();

            Picasso.Builder builder = new Picasso.Builder(mContext);
            builder.downloader(new OkHttp3Downloader(APICall.getOkHttpClient()));
            builder.indicatorsEnabled(Debug.PICASSO_CACHE_INDICATORS);
            builder.loggingEnabled(Debug.PICASSO_LOGGING);
            // A failed load is only printed as a stack trace; the listener does not retry the
            // request.
            builder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception ex) {
                    String stacktrace = ExceptionUtils.getStackTrace(ex);
                    String localizedMessage = ex.getLocalizedMessage();
                    String uriString = uri.toString();
                    String exceptionString = ex.toString();

                    ex.printStackTrace();
                }
            });
            mPicasso = builder.build();

        }
        return mPicasso;
    }

    private static File createDefaultCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), PICASSO_CACHE);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * With a 16 GB filesystem, 2% is about 328 MB, which is capped to 50 MB; with 200 MB total,
     * the 4 MB result is raised to 5 MB. If StatFs rejects the path, size stays at the 5 MB
     * minimum.
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;

        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Casting to long before multiplying keeps the total byte count of a large filesystem
            // from overflowing int.
            long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Use 2% of the total disk size, clamped between 5MB and 50MB
            size = Math.max(Math.min(available / 50, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
        } catch (IllegalArgumentException ignored) {
        }
        return size;
    }

}
