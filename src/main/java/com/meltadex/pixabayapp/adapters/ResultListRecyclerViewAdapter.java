/*
 * Binds each record of a search result to a plain ImageView tile. It also reports each tile's
 * aspect ratio to a Greedo size calculator through aspectRatioForIndex. Binding never fetches an
 * image itself. It wraps an ImageDownloadRunnable as a Callable and appends it to a shared queue,
 * which a background polling thread hands to a two-thread pool in batches. Clicking a tile opens
 * ImageViewActivity with the record, its position, the request and the origin flags. Both
 * constructors start the polling thread, and it runs until shutdownExecutorService shuts down the
 * pool.
 */
package com.meltadex.pixabayapp.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fivehundredpx.greedolayout.GreedoLayoutSizeCalculator;
import com.meltadex.pixabayapp.activities.ImageViewActivity;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.fragments.ImageListFragment;
import com.meltadex.pixabayapp.network.ImageDownloadRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ResultListRecyclerViewAdapter keeps a {@link com.meltadex.pixabayapp.api.PixabaySearchResult}
 * and a {@link PixabaySearchRequest} and creates a RecyclerView filled with images as result.
 *
 * It is implementing the {@link GreedoLayoutSizeCalculator.SizeCalculatorDelegate} methods to make use of
 * the GreedoLayoutSizeCalculator
 * to create a single line images, based on their aspect ratio
 *
 */
public class ResultListRecyclerViewAdapter
        extends RecyclerView.Adapter<ResultListRecyclerViewAdapter.PhotoViewHolder>
        implements GreedoLayoutSizeCalculator.SizeCalculatorDelegate {

    private final PixabaySearchRequest mRequest;
    private final static boolean DEBUG = false;
    private PixabaySearchResult mResult;
    private LayoutInflater mInflator;
    private GreedoLayoutSizeCalculator mSizeCalculator,mLayoutSizeCalculator;
    private Activity mActivity;
    private ImageListFragment mListFragment;

    private Thread mExecutorThread;
    private ExecutorService mExecutorService;
    /**
     * Pending downloads. Copy-on-write lets the UI thread add entries while the polling thread
     * iterates; each batch's entries are removed after it, so entries added meanwhile stay queued.
     */
    private List<Callable<Void>> mCallables = new CopyOnWriteArrayList<>();

//    Flags passed on to ImageViewActivity.
    private Boolean mFromUserProfile;
    private Boolean mFromFavorites;
    private Boolean mFromRejectedImages;

    private Boolean mFromPendingImages;
    private Boolean mFromEditorsChoice;

    /**
     * Holds the display density in the activity constructor; the result-only constructor leaves it
     * at 1.
     */
    private float mImageScaleFactor = 1;
    private Boolean mHasWriteExternalStoragePermission;


    private static final String TAG = ResultListRecyclerViewAdapter.class.getSimpleName();

    private static final int FADEIN_DURATION_MILLIS = 500;



    /**
     * Wraps the ImageView that onCreateViewHolder builds in code. The tile itself is the image
     * view, so no layout is inflated.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImageView;

        public PhotoViewHolder(ImageView itemView) {
            super(itemView);
            mImageView = itemView;
        }

    }

    public ResultListRecyclerViewAdapter(Activity activity,
                                         PixabaySearchRequest request,
                                         PixabaySearchResult result,
                                         Boolean fromUserProfile,
                                         Boolean fromFavorites,
                                         Boolean fromPendingImages,
                                         Boolean fromRejectedImages,
                                         Boolean fromEditorsChoice){
        mActivity = activity;
        mRequest = request;
        mResult = result;
        mFromUserProfile = fromUserProfile;
        mFromFavorites = fromFavorites;

        mFromRejectedImages = fromRejectedImages;
        mFromPendingImages = fromPendingImages;
        mFromEditorsChoice = fromEditorsChoice;

        // Reads the density from the activity's resources, so a null activity would fail here.
        // Only the other constructor accepts no activity.
        mImageScaleFactor = mActivity.getResources().getDisplayMetrics().density;

         initExecutor();
        }

    /**
     * Has no activity and no request, so clicked tiles put a null request into the intent. Among
     * the origin flags, only the rejected-images flag is set to true.
     */
    public ResultListRecyclerViewAdapter(PixabaySearchResult result) {
        mActivity = null;
        mRequest = null;
        mResult = result;
        mFromUserProfile = false;
        mFromFavorites = false;
        mFromPendingImages = false;
        mFromRejectedImages = true;
        mFromEditorsChoice = false;

        initExecutor();
    }


    /**
     * Assign an already initiated sizeCalculator
     * @param sizeCalculator
     */
    public void setSizeCalculator(GreedoLayoutSizeCalculator sizeCalculator) {
        mSizeCalculator = sizeCalculator;
    }

    /**
     * Executor runs download threads
     *
     */

    private void initExecutor() {
        // With two threads, at most two downloads of a batch run at the same time. The rest wait
        // inside invokeAll.
        mExecutorService= Executors.newFixedThreadPool(2);
        // Polls every 500 ms. invokeAll blocks until every queued download in the batch has
        // finished, then the batch is removed from the queue. The loop ends once it sees the
        // executor shut down.
        mExecutorThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (!mExecutorService.isShutdown()) {
                    try {
                        // Copying the queue fixes the batch before it runs. removeAll then drops
                        // only those entries, and anything queued during the batch waits for the
                        // next pass.
                        List<Callable<Void>> batch = new ArrayList<>(mCallables);
                        mExecutorService.invokeAll(batch);
                        mCallables.removeAll(batch);
                        // An interrupt during this sleep or during invokeAll is caught and logged.
                        // The loop then checks isShutdown again instead of exiting straight away.
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mExecutorThread.start();

    }


    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView itemView = new ImageView (parent.getContext());
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        final PixabaySearchResultRecord record = mResult.getRecordAt(position);

        // A dark gray background shows until the queued download fills the view.
        holder.mImageView.setBackgroundColor(Color.DKGRAY);

        // Store results together with the view it belongs to
        holder.mImageView.setTag(holder);


        // The download does not start here. It waits for the polling thread's next pass, which can
        // be up to about 500 ms later plus the time needed to finish the current batch.
        queueDownloadRunnable(new ImageDownloadRunnable(record, holder, mListFragment, position));

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ImageViewActivity.class);

                // The intent is started from the view's context rather than the stored activity.
                // That is why this path also works with the constructor that takes no activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // These key names must match the ones the receiving activity reads.
                intent.putExtra("position",position);
                intent.putExtra("record",record);
                intent.putExtra("request", mRequest);
                intent.putExtra("fromUserProfile", mFromUserProfile);
                intent.putExtra("fromFavorites",mFromFavorites);

                intent.putExtra("fromPending",mFromPendingImages);
                intent.putExtra("fromRejected",mFromRejectedImages);
                intent.putExtra("fromEditorsChoice",mFromEditorsChoice);

                v.getContext().startActivity(intent);
            }
        });
    }

    public void queueDownloadRunnable(ImageDownloadRunnable runnable){
        // Executors.callable returns null when the runnable finishes. The raw type lets it be
        // stored in the Callable<Void> queue.
        Callable callable = Executors.callable(runnable);
        mCallables.add(callable);
    }

    @Override
    public int getItemCount() {
        // Tile count comes from the result's current match count, not from a local list.
        return mResult.getNumberOfMatchesInCurrentResult();
    }

    private static Locale sDefaultLocale = Locale.getDefault();

    @Override
    public double aspectRatioForIndex(int index) {
        final PixabaySearchResultRecord record = mResult.getRecordAt(index);
        // A missing record falls back to 1.5, the ratio of a 3:2 landscape tile.
        double aspectRatio = 1.5;

        if (record != null) {
            // The width is cast to double before dividing, so 1920 by 1280 gives 1.5 rather than
            // 1. A zero height gives Infinity, not an exception.
            aspectRatio = (double)record.getImageWidth().intValue() / record.getImageHeight().intValue();
        }
        return aspectRatio;
    }

    /**
     * Each ImageDownloadRunnable created in onBindViewHolder receives this fragment. If this is
     * not set before binding, those runnables get null.
     */
    public void setListFragment(ImageListFragment imageListFragment) {
        mListFragment = imageListFragment;
    }

    public void shutdownExecutorService() {
        // Interrupts running downloads, and the polling thread, whose invokeAll then cancels the
        // batch's queued downloads. After this, the polling loop stops at its next check.
        mExecutorService.shutdownNow();
        mExecutorThread.interrupt();
    }
}
