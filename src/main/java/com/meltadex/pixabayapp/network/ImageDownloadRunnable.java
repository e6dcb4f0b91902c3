/*
 * Loads one search result's preview image into the list tile at a fixed adapter position, but only
 * once that tile's view exists. run looks up the view through the fragment's layout manager. If
 * the view is absent, run reposts itself on the main thread every 500 ms, up to MAX_DELAYS times.
 * Once the view is found, run removes itself from DownloadManager, starts the load and asks the
 * fragment for more results from this position. The load tries Picasso's cache first and then the
 * network; if both fail, the runnable registers with DownloadManager, which can later hand it back
 * to the adapter through repost.
 */
package com.meltadex.pixabayapp.network;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.adapters.ResultListRecyclerViewAdapter;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.api.SearchAPIConstants;
import com.meltadex.pixabayapp.fragments.ImageListFragment;
import com.meltadex.pixabayapp.util.PicassoManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

/**
 * A {@link Runnable} used to download an image into a list tile using
 * {@link PicassoManager}.<br/>
 * <br/>
 * Instances of this runnable have references to the parent {@link ImageListFragment} and the
 * position of the view in the {@link com.meltadex.pixabayapp.adapters.ResultListRecyclerViewAdapter}.
 */
public class ImageDownloadRunnable implements Runnable {
	private static final String TAG = ImageDownloadRunnable.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * At the 500 ms repost interval, five retries give the view about 2.5 seconds to be laid out.
	 */
	private static final int MAX_DELAYS = 5;

	private PixabaySearchResultRecord mRecord;
	private ImageListFragment mListFragment;
	private Callback mOnlineLoadCallback;
	/**
	 * Both callbacks are reassigned on every load, and the offline callback creates the online one
	 * only when the cache lookup fails.
	 */
	private Callback mOfflineLoadCallback;
	private ResultListRecyclerViewAdapter mAdapter;
	private int mPosition;
	/**
	 * Counts reposts made while waiting for the view. DownloadManager resets it to zero when it
	 * stores this runnable as pending.
	 */
	private int mDelays = 0;

	/**
	 * Reads the adapter from the fragment here, so repost goes to whichever adapter the fragment
	 * held at construction.
	 */
	public ImageDownloadRunnable(PixabaySearchResultRecord record,
	                             ResultListRecyclerViewAdapter.PhotoViewHolder viewHolder,
	                             ImageListFragment listFragment, int position) {
		mRecord = record;
		mListFragment = listFragment;
		mPosition = position;
		mAdapter = listFragment.getAdapter();
	}

	@Override
	public String toString() {
		ResultListRecyclerViewAdapter.PhotoViewHolder viewHolder = getViewHolder();

		if (viewHolder == null) {
			return String.format("(null) # %d", mPosition);
		}

		int imageWidth = viewHolder.mImageView.getWidth();
		int imageHeight = viewHolder.mImageView.getHeight();

		return String.format("%d x %d # %d # %s", imageWidth, imageHeight, mPosition, mRecord);
	}

	/**
	 * Hands this runnable back to the adapter captured in the constructor;
	 * DownloadManager.resumeAllDownloads calls it for every stored entry.
	 */
	public void repost() {
		mAdapter.queueDownloadRunnable(this);
	}

	public void resetDelays() {
		mDelays = 0;
	}

	/**
	 * Loads the record's image into the {@link ImageView} at this position. While the view is not
	 * laid out yet, the runnable reposts itself a limited number of times.
	 */
	@Override
	public void run() {
		ResultListRecyclerViewAdapter.PhotoViewHolder viewHolder = getViewHolder();

		// Once mDelays reaches MAX_DELAYS, run returns without reposting and without registering
		// as pending, so nothing retries it.
		if (viewHolder == null) {
			if (mDelays < MAX_DELAYS) {
				new Handler(Looper.getMainLooper()).postDelayed(this, 500);
				mDelays++;
			}

			return;
		}

		// Removed before loading so a stale entry is not resumed later. If this load fails again,
		// the online error callback adds the runnable back.
		DownloadManager.get().removePendingImageLoad(this);

		viewHolder.mImageView.setVisibility(View.VISIBLE);
		scaleImageInto(mRecord, viewHolder);

		// Runs as soon as the load has been started, not after the load completes.
		mListFragment.addNextPageOfResults(mPosition);
	}

	private ResultListRecyclerViewAdapter.PhotoViewHolder getViewHolder() {
		// Returns null when no view is laid out at this position, for example when it has scrolled
		// off screen. Otherwise the holder is read from the view's tag, which must hold a
		// PhotoViewHolder for the cast to succeed.
		View view = mListFragment.getLayoutManager().findViewByPosition(mPosition);

		if (view == null) {
			return null;
		}

		return (ResultListRecyclerViewAdapter.PhotoViewHolder) view.getTag();
	}

	private void scaleImageInto(final PixabaySearchResultRecord record,
	                            final ResultListRecyclerViewAdapter.PhotoViewHolder photoViewHolder) {
		if (record == null || photoViewHolder.mImageView == null) {
			return;
		}

		int imageViewWidth = photoViewHolder.mImageView.getWidth();
		// Height is width times the record's aspect ratio, e.g. a width of 400 px and a ratio of
		// 0.75 give 300 px.
		int imageViewHeight = (int) (imageViewWidth * record.getAspectRatio());

		int maxDimension = Math.max(imageViewWidth, imageViewHeight);
		// Every tile uses APP_PREVIEW quality.
		final SearchAPIConstants.ImageQuality imageQuality = SearchAPIConstants.ImageQuality.APP_PREVIEW;

		final String urlForQuality = record.getURLForQuality(imageQuality);

		// Try the cache first, fall back to the network, and queue the load as pending if both fail
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mOfflineLoadCallback = new Callback() {
					@Override
					public void onSuccess() {
						photoViewHolder.mImageView.setBackgroundResource(R.drawable.raster_repeat_small);
					}

					@Override
					public void onError() {
						mOnlineLoadCallback = new Callback() {
							@Override
							public void onSuccess() {
								photoViewHolder.mImageView.setBackgroundResource(R.drawable.raster_repeat_small);
							}

							@Override
							public void onError() {
								// Registering keys the entry by fragment and position, so repeated
								// failures for one slot keep a single entry.
								DownloadManager.get().addPendingImageLoad(ImageDownloadRunnable.this);
							}
						};

						PicassoManager.get().getPicasso().load(urlForQuality)
								.stableKey(record.getStableKey(imageQuality))
								.into(photoViewHolder.mImageView, mOnlineLoadCallback);
					}
				};

				// The OFFLINE policy limits Picasso to its caches. Both attempts use the same
				// stable key, so an image fetched from the network is cached under the key the
				// cache lookup uses.
				PicassoManager.get().getPicasso().load(urlForQuality)
						.stableKey(record.getStableKey(imageQuality))
						.networkPolicy(NetworkPolicy.OFFLINE)
						.into(photoViewHolder.mImageView, mOfflineLoadCallback);
			}
		});

	}

	/**
	 * Scaled the maximum dimension of an image/view to determine the most appropriate
	 * {@link SearchAPIConstants.ImageQuality}.
	 *
	 * @param maxDimension Maximum of image width and height in view.
	 * @return Determined ImageQuality.
	 */
	private SearchAPIConstants.ImageQuality getImageQuality(int maxDimension) {
		// Thresholds are checked from the largest down, e.g. 1500 selects LARGE and 500 selects
		// PREVIEW. The initial WEB_FORMAT is overwritten on every path.
		SearchAPIConstants.ImageQuality imageQuality = SearchAPIConstants.ImageQuality.WEB_FORMAT;

		if (maxDimension >= 1920) {
			imageQuality = SearchAPIConstants.ImageQuality.FULL_HD;
		} else if (maxDimension >= 1280) {
			imageQuality = SearchAPIConstants.ImageQuality.LARGE;
		} else if (maxDimension >= 640) {
			imageQuality = SearchAPIConstants.ImageQuality.WEB_FORMAT;
		} else {
			imageQuality = SearchAPIConstants.ImageQuality.PREVIEW;
		}

		return imageQuality;
	}

	/**
	 * Requires a view to be laid out at this position, because getViewHolder returns null
	 * otherwise.
	 */
	public ImageView getImageView() {
		ResultListRecyclerViewAdapter.PhotoViewHolder viewHolder = getViewHolder();
		return viewHolder.mImageView;
	}

	public ImageListFragment getFragment() {
		return mListFragment;
	}

	public PixabaySearchResultRecord getRecord() {
		return mRecord;
	}

	public int getPosition() {
		return mPosition;
	}
}
