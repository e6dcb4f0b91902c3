/*
 * Keeps one shared registry of image loads that could not finish, grouped first by list fragment
 * and then by a Key made of that fragment and an adapter position. A fragment can later re-queue
 * all of its stalled loads. ImageDownloadRunnable adds itself when both the cache load and the
 * network load fail, and removes itself once its view is found. resumeAllDownloads hands each
 * stored runnable back to its adapter through repost. A Key with the same fragment and position
 * replaces the earlier entry, so each list slot holds at most one pending runnable.
 */
package com.meltadex.pixabayapp.network;

import com.meltadex.pixabayapp.fragments.ImageListFragment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * APIs to manage background image downloads for a {@link ImageListFragment}. Images can be queued
 * retrieved, and removed from the manager. Any pending image downloads can be resumed.<br/>
 * <br/>
 * This class keeps all pending image downloads, using a unique key made up of the
 * fragment reference and the adapter position.
 */
public class DownloadManager {

	/**
	 * Identifies one list slot. Two keys are equal only when their fragments are equal and their
	 * positions match, and hashCode uses the same two values, so equal keys land in the same
	 * bucket.
	 */
	public class Key {
		ImageListFragment mFragment;
		int mPosition;

		public Key(ImageListFragment fragment, int position) {
			mFragment = fragment;
			mPosition = position;
		}

		@Override
		public String toString() {
			return String.format("%s # %d", mFragment, mPosition);
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof Key) {
				Key key = (Key) o;
				return mFragment.equals(key.mFragment) && mPosition == key.mPosition;
			}

			return false;
		}

		@Override
		public int hashCode() {
			// Hashes a string such as "3#12345", built from position 3 and a fragment hash of
			// 12345. Equal keys give identical strings and therefore equal hashes.
			return String.format("%d#%d", mPosition, mFragment.hashCode()).hashCode();
		}
	}

	private static final String TAG = DownloadManager.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static DownloadManager sInstance;
	/**
	 * The outer map is keyed by fragment and the inner map by slot. The outer map object also
	 * serves as the lock for adding and removing entries.
	 */
	private HashMap<ImageListFragment, HashMap<Key, ImageDownloadRunnable>> mPendingDownloads = new HashMap<>();

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static DownloadManager get() {
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}

		return sInstance;
	}

	public void addPendingImageLoad(ImageDownloadRunnable downloadRunnable) {
		// Resetting the delay counter gives a resumed runnable its full allowance of layout
		// retries again.
		downloadRunnable.resetDelays();
		ImageListFragment listFragment = downloadRunnable.getFragment();
		// Locks on the shared map, so adds and removes run one at a time.
		synchronized (mPendingDownloads) {
			HashMap<Key, ImageDownloadRunnable> downloadRunnables = mPendingDownloads.get(listFragment);
			if (downloadRunnables == null) {
				downloadRunnables = new HashMap<>();
			}

			// put replaces any runnable already stored for this fragment and position.
			downloadRunnables.put(new Key(listFragment, downloadRunnable.getPosition()), downloadRunnable);

			// Putting the inner map back matters only when it was just created; for an existing
			// map this stores the same object again.
			mPendingDownloads.put(listFragment, downloadRunnables);
		}
	}

	public void removePendingImageLoad(ImageDownloadRunnable downloadRunnable) {
		ImageListFragment listFragment = downloadRunnable.getFragment();

		synchronized (mPendingDownloads) {
			HashMap<Key, ImageDownloadRunnable> downloadRunnables = mPendingDownloads.get(listFragment);
			if (downloadRunnables == null) {
				return;
			}

			// Keys compare by fragment and position, so a new Key finds the entry stored by
			// addPendingImageLoad. Removing a key that is not present changes nothing.
			downloadRunnables.remove(new Key(listFragment, downloadRunnable.getPosition()));
			mPendingDownloads.put(listFragment, downloadRunnables);
		}
	}

	/**
	 * Returns without doing anything when the fragment has no map. This method removes no entries;
	 * a runnable leaves the map when its own run finds its view.
	 */
	public void resumeAllDownloads(ImageListFragment listFragment) {
		HashMap<Key, ImageDownloadRunnable> downloadRunnables = mPendingDownloads.get(listFragment);
		if (downloadRunnables == null) {
			return;
		}

		Collection<ImageDownloadRunnable> runnables = downloadRunnables.values();
		Iterator<ImageDownloadRunnable> iterator = runnables.iterator();

		while (iterator.hasNext()) {
			ImageDownloadRunnable runnable = iterator.next();
			resumeDownload(runnable);
		}
	}

	private void resumeDownload(ImageDownloadRunnable runnable) {
		runnable.repost();
	}

	public void clearPendingDownloads() {

	}

	/**
	 * Builds one "key -> runnable" line per pending entry of the fragment, each ending in a
	 * newline. Returns an empty string when the fragment has no map.
	 */
	public String listPendingImageDownloads(ImageListFragment listFragment) {
		StringBuilder builder = new StringBuilder();

		HashMap<Key, ImageDownloadRunnable> downloadRunnables = mPendingDownloads.get(listFragment);
		if (downloadRunnables == null) {
			return "";
		}
		Iterator<Key> iterator = downloadRunnables.keySet().iterator();

		while (iterator.hasNext()) {
			Key key = iterator.next();
			ImageDownloadRunnable runnable = downloadRunnables.get(key);

			builder.append(key);
			builder.append(" -> ");
			builder.append(runnable);
			builder.append("\n");
		}

		return builder.toString();
	}
}
