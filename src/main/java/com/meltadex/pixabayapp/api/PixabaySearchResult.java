package com.meltadex.pixabayapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltadex.pixabayapp.util.ExceptionUtils;
import com.meltadex.pixabayapp.util.ResultsCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A representation of a PixabaySearchRequest's results.
 */
public class PixabaySearchResult {
	private int mPerPage;
	private int mPage;
	private int mRecordCount;
	private HashMap<Integer, Integer> mRecordIndices = new HashMap<>();
	private ArrayList<ResultListener> mResultListeners = new ArrayList<>();
	private LinkedHashMap<Integer, PixabaySearchResultRecord> mRecordData = new LinkedHashMap<>();
	private int mLastPageRequested;
	private int mLastPageWithResult;
	private Semaphore mMutex;

	public static final int NUMBER_OF_PRELOADED_IMAGES = 25;

	private static final String TAG = PixabaySearchResult.class.getSimpleName();
	private static final boolean DEBUG = false;
	// The source request is used to load more items when necessary to provide
	// an infinite list of results
	protected PixabaySearchRequest mSourceRequest;
	private JSONObject mJSONData;

	/**
	 * Creates an empty result without any records.
	 */
	public PixabaySearchResult() {
		mJSONData = new JSONObject();
	}

	/**
	 * Creates a result from the JSON data returned by a PixabaySearchRequest. Falls back to an empty result when the
	 * data doesn't contain a records array.
	 *
	 * @param jsonObject     The JSON data starting with the { and ending with a }.
	 * @param sourceRequest The PixabaySearchRequest that returned these results.
	 */
	public PixabaySearchResult(JSONObject jsonObject, PixabaySearchRequest sourceRequest) {

		String resultsKey = getResultsKey(jsonObject);
		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObject.getJSONArray(resultsKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the results array is missing, the result becomes an empty "hits" list. Only the
		// requested page is recorded, not a page with data.
		if (jsonArray == null) {
			try {
				jsonObject = new JSONObject("\t{\n" +
						"    \"total\": 0,\n" +
						"    \"totalHits\": 0,\n" +
						"    \"hits\": [\n" +
						"    ]\n" +
						"}");
				mJSONData = jsonObject;
				mSourceRequest = sourceRequest;
				if (sourceRequest != null) {
					setLastPageRequested(sourceRequest.getPage());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// mJSONData must be set before removeRecords, because every record helper throws
			// IllegalStateException while it is null. The empty array written by removeRecords is
			// the one that addRecords then fills.
			mJSONData = jsonObject;
			if (sourceRequest != null) {
				setLastPageWithResultData(sourceRequest.getPage());
			}
			removeRecords();
			addRecords(jsonArray);
			updateRecordData();
			mSourceRequest = sourceRequest;
		}
	}

	/**
	 * Creates a dummy PixabaySearchResult containing a single sample record.
	 */
	public static PixabaySearchResult createDummyResult() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject("\t{\n" +
					"    \"total\": 1,\n" +
					"    \"totalHits\": 1,\n" +
					"    \"hits\": [\n" +
					"        {\n" +
					"            \"id\": 195893,\n" +
					"            \"pageURL\": \"https://meltadex.com/en/blossom-bloom-flower-yellow-close-195893/\",\n" +
					"            \"type\": \"photo\",\n" +
					"            \"tags\": \"blossom, bloom, flower\",\n" +
					"            \"previewURL\": \"https://meltadex.com/static/uploads/photo/2013/10/15/09/12/flower-195893_150.jpg\",\n" +
					"            \"previewWidth\": 150,\n" +
					"            \"previewHeight\": 84,\n" +
					"            \"webformatURL\": \"https://meltadex.com/get/35bbf209db8dc9f2fa36746403097ae226b796b9e13e39d2_640.jpg\",\n" +
					"            \"webformatWidth\": 640,\n" +
					"            \"webformatHeight\": 360,\n" +
					"            \"imageWidth\": 4000,\n" +
					"            \"imageHeight\": 2250,\n" +
					"            \"views\": 7671,\n" +
					"            \"downloads\": 6439,\n" +
					"            \"favorites\": 1,\n" +
					"            \"likes\": 5,\n" +
					"            \"comments\": 2,\n" +
					"            \"user_id\": 48777,\n" +
					"            \"user\": \"SampleUser\",\n" +
					"            \"userImageURL\": \"https://meltadex.com/static/uploads/user/2013/11/05/02-10-23-764_250x250.jpg\"\n" +
					"        }\n" +
					"    ]\n" +
					"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// There is no source request, so this result never loads further pages.
		return new PixabaySearchResult(jsonObject, null);
	}

	/**
	 * Throws an IllegalStateException when mJSONData is null.
	 */
	private void checkJSONDataAvailibility() {
		if (mJSONData == null) {
			throw new IllegalStateException("Result doesn't contain any JSON data.");
		}
	}

	/**
	 * @return The number of matches in the current search result.
	 */
	public int getNumberOfMatchesInCurrentResult() {
		return getRecords().size();
	}

	/**
	 * @return Returns the total number of matches.
	 */
	public int getTotalNumberOfMatches() {
		Object total = null;
		checkJSONDataAvailibility();
		try {
			total = mJSONData.get("total");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This returns 0 when "total" is missing or is not stored as an Integer.
		return (total instanceof Integer) ? (Integer) total : 0;
	}

	/**
	 * Returns the PixabaySearchResultRecord at a specific index in the current search result. Returns null when the
	 * index is equal to or larger than the number of records.
	 */
	public PixabaySearchResultRecord getRecordAt(int index) {
		if (index >= getNumberOfMatchesInCurrentResult()) {
			return null;
		} else {
			// A negative index also returns null, since no negative keys are stored.
			return mRecordData.get(index);
		}
	}

	/**
	 * Updates the hit record value at a specific index of the search results. If the index is left null, the record is
	 * appended to the search results.
	 *
	 * @param index  Zero indexed value.
	 * @param record The new record data to change the record at the index to. 
	 */
	public void updateRecordAt(Integer index, PixabaySearchResultRecord record) {
		if (index != null) {
			// This range check counts the built records in mRecordData, not the JSON array. An
			// index appended since the last updateRecordData therefore counts as out of range, and
			// the update is dropped silently.
			if (index >= getNumberOfMatchesInCurrentResult()) {
				return;
			}
		}
		checkJSONDataAvailibility();
		try {
			JSONArray array = null;
			String resultsKey = getResultsKey(mJSONData);
			try {
				array = mJSONData.getJSONArray(resultsKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Appending stores the record id's new position, so a later record with the same id
			// overwrites this slot instead of adding another one.
			if (index == null) {
				index = array.length();
				// we only want to update the index if we're adding a new value
				mRecordIndices.put(record.getID(), index);
			}
			array.put(index, record.getJSONData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the real PixabaySearchResultRecords.
	 *
	 * @return All current PixabaySearchResultRecords for this PixabaySearchResult.
	 */
	public LinkedHashMap<Integer, PixabaySearchResultRecord> getRecords() {
		return mRecordData;
	}

	/**
	 * Rebuilds the PixabaySearchResultRecords from the records array in the JSON data and notifies the
	 * ResultListeners starting at the first changed record.
	 */
	public void updateRecordData() {
		checkJSONDataAvailibility();
		// The permit taken here is released directly when no record changed, or in
		// notifyResultListeners before any listener runs. Until then, another call to this method
		// blocks.
		if (mMutex == null) {
			mMutex = new Semaphore(1);
		}
		try {
			mMutex.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String resultsKey = getResultsKey(mJSONData);
		JSONArray records = null;
		Integer firstRecordAffected = null;
		try {
			records = mJSONData.getJSONArray(resultsKey);
			JSONObject recordJSON = null;
			for (int i = 0; i < records.length(); i++) {
				recordJSON = records.getJSONObject(i);
				PixabaySearchResultRecord newRecord = new PixabaySearchResultRecord(recordJSON);
				// mRecordData is keyed by array position, not by record id.
				PixabaySearchResultRecord currentRecord = mRecordData.get(i);
				// A slot is rebuilt when it is empty or holds a different id. It is also rebuilt
				// when a user is logged in but the record's favourite state is still unknown.
				// Because the loop runs upward, firstRecordAffected is the lowest rebuilt index.
				if (currentRecord == null ||
						!currentRecord.getID().equals(newRecord.getID()) ||
						(
								PixabayUserManager.get().isLoggedIn() &&
										currentRecord.hasFavorited() == null)) {
					mRecordData.put(i, newRecord);
					if (firstRecordAffected == null) {
						firstRecordAffected = i;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (firstRecordAffected != null) {
			notifyResultListeners(firstRecordAffected);
		} else {
			mMutex.release();
		}
	}

	/**
	 * Sets data to either "hits", "photos" or "favorites".
	 */
	private void setRecords(JSONArray records) {
		checkJSONDataAvailibility();
		String resultsKey = getResultsKey(mJSONData);

		try {
			mJSONData.put(resultsKey, records);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		updateRecordData();
	}

	private void removeRecords() {
		synchronized (this) {
			checkJSONDataAvailibility();
			JSONArray records = new JSONArray();
			String resultsKey = getResultsKey(mJSONData);
			try {
				mJSONData.put(resultsKey, records);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		updateRecordData();
	}

	/**
	 * Returns the main value key name for this mJSONData containing the hits. It could be "photos", "hits" or
	 * "favorites" value.
	 */
	private String getResultsKey(JSONObject jsonObject) {
		// If several keys are present, "favorites" takes precedence over "photos", which takes
		// precedence over "hits".
		String resultsKey;
		if (jsonObject.has("favorites")) {
			resultsKey = "favorites";
		} else if (jsonObject.has("photos")) {
			resultsKey = "photos";
		} else {
			resultsKey = "hits";
		}
		return resultsKey;
	}

	/**
	 * Non-object entries in the array are skipped.
	 */
	private void addRecordToRecordsArray(Object recordObject) {
		if (!(recordObject instanceof JSONObject)) {
			return;
		}
		JSONObject record = (JSONObject) recordObject;
		// A record without a readable id is treated as id 0.
		int id = 0;
		try {
			id = record.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Records are de-duplicated by id through mRecordIndices.
		if (mRecordIndices.containsKey(id)) {
			updateRecordAt(mRecordIndices.get(id), new PixabaySearchResultRecord(record));
		} else {
			updateRecordAt(null, new PixabaySearchResultRecord(record));
		}
	}

	/**
	 * Appends a JSONArray containing hits to the records value.
	 */
	private void addRecords(JSONArray additionalRecords) {
		JSONArray records = null;
		try {
			records = mJSONData.getJSONArray(getResultsKey(mJSONData));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (records == null) {
			return;
		}
		for (int i = 0; i < additionalRecords.length(); i++) {
			try {
				addRecordToRecordsArray(additionalRecords.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			mJSONData.put("hits", records);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the next page of results from the source request when the accessed index comes close to the end of the
	 * loaded records.
	 *
	 * @param accessedIndex      The index (starting at 0) that the user is attempting to access.
	 * @param completionListener The completion listener to execute after the results have been loaded.
	 */
	public void addNextPageOfResults(int accessedIndex, PixabaySearchRequest.CompletionListener completionListener) {
		if (mSourceRequest == null) {
			return;
		}
		int currentPage = getPageAtPosition(accessedIndex);
		int nextPage = currentPage + 1; // the page after the one containing the accessed index
		int lastPageWithResultData = getLastPageWithResultData();
		// This stops a second request while the next page is still in flight, because the last
		// requested page is set before perform is called.
		if (nextPage <= getLastPageRequested()) {
			return;
		} else if (nextPage <= lastPageWithResultData) {
			return;
		}

		int currentNumberOfHits = getNumberOfMatchesInCurrentResult();
		int totalNumberOfHits = getTotalNumberOfMatches();
		// only load more once the accessed index is within 25 items of the end of the loaded records
		if ((accessedIndex + NUMBER_OF_PRELOADED_IMAGES) <= (currentNumberOfHits - 1)) {
			return;
		} else if (currentNumberOfHits < totalNumberOfHits) {
			// skip when the source request is already set to the next page
			if (mSourceRequest.getPage() == nextPage) {
				return;
			}
			// The page is marked as requested before perform, so repeated accesses during loading
			// are rejected by the check above.
			mSourceRequest.setPage(nextPage);
			setLastPageRequested(nextPage);
			mSourceRequest.perform(completionListener);
		} else {
			// reset to the first page
			mSourceRequest.setPage(PixabaySearchRequest.DEFAULT_PAGE);
		}
	}

	/**
	 * Requires this object and results to have all data loaded.
	 */
	public void addHitsFrom(PixabaySearchResult searchResult) {
		checkJSONDataAvailibility();
		searchResult.checkJSONDataAvailibility();
		// Pages at or below the last merged page are ignored, so a page delivered twice is not
		// merged twice.
		int nextPage = searchResult.getPage();
		if (nextPage <= getLastPageWithResultData()) {
			return;
		}
		setLastPageWithResultData(nextPage);
		String resultsKey = getResultsKey(mJSONData);
		JSONArray resultHits = null;
		try {
			// The other result's array is read using this result's key.
			resultHits = searchResult.mJSONData.getJSONArray(resultsKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (resultHits == null) {
			return;
		}
		// Don't just append all the records from the array, check that each item has not been loaded before
		addRecords(resultHits);
		setLastPageWithResultData(nextPage);
		updateRecordData();
		ResultsCache.get().update(mSourceRequest, this);
	}

	public int getLastPageWithResultData() {
		return mLastPageWithResult;
	}

	public void setLastPageWithResultData(int page) {
		this.mLastPageWithResult = page;
	}

	public int getLastPageRequested() {
		return mLastPageRequested;
	}

	public void setLastPageRequested(int page) {
		this.mLastPageRequested = page;
	}

	public int getPerPage() {
		return mPerPage;
	}

	public void setPerPage(int perPage) {
		this.mPerPage = perPage;
	}

	public int getPage() {
		return mPage;
	}

	/**
	 * Gets the page number for a position, i.e. with 20 records per page the page number for the index 1 would be 1,
	 * for 5 would be 1 and for 21 would be 2.
	 */
	public int getPageAtPosition(int index) {
		// With 20 per page, index 19 gives floor(0.95) + 1 = 1 and index 20 gives 2. mPerPage
		// stays 0 until setPerPage is called; then index 0 yields NaN and maps to page 1, while a
		// positive index yields infinity and overflows to Integer.MIN_VALUE.
		double pageIteration = getPerPage();
		double indexIteration = index /pageIteration;
		return (int) Math.floor(indexIteration) + 1;
	}

	public void setPage(int page) {
		this.mPage = page;
	}

	public void preloadAllPreviews(Context context) {
		PixabaySearchResultRecord record;
		String url;
		for (int i = 0; i < getNumberOfMatchesInCurrentResult(); i++) {
			record = getRecordAt(i);
			url = record.getPreviewURL();
			// fetch() only warms Picasso's cache; nothing is displayed.
			Picasso.with(context)
					.load(url)
					.fetch();
		}
	}

	public boolean hasOnlyFavorites() {
		PixabaySearchResultRecord current;
		boolean returnVal = true;
		boolean favorite;
		for (int i = 0; i < getRecords().size(); i++) {
			current = getRecordAt(i);
			if (current == null) {
				continue;
			}
			// An unknown favourite state counts as favourited, so an empty result also returns
			// true.
			favorite = (current.hasFavorited() == null || current.hasFavorited());
			returnVal = returnVal && favorite;
		}
		return returnVal;
	}

	public void addResultListener(ResultListener resultListener) {
		if (mResultListeners == null) {
			mResultListeners = new ArrayList<>();
		}
		if (!mResultListeners.contains(resultListener)) {
			mResultListeners.add(resultListener);
		}
	}

	public void removeResultListener(ResultListener resultListener) {
		if (mResultListeners == null) {
			mResultListeners = new ArrayList<>();
		}
		if (mResultListeners.contains(resultListener)) {
			mResultListeners.remove(resultListener);
		}
	}

	/**
	 * Notifies the ResultListeners with the record index affected.
	 */
	public void notifyResultListeners(final Integer changesAfterIndex) {
		if (mResultListeners == null || mResultListeners.size() == 0) {
			ExceptionUtils.getStackTrace(new Throwable());
			mMutex.release();
			return;
		}

		// Listeners always run on the main thread. The permit is released before they are posted,
		// so they, or anything else on the main thread, may update the records again meanwhile.
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mMutex.release();
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ResultListener resultListener : mResultListeners) {
					resultListener.onResultChanged(changesAfterIndex);
				}
			}
		});
	}

	public void clearResultListeners() {
		if (mResultListeners == null || mResultListeners.size() == 0) {
			return;
		}
		mResultListeners.clear();
	}

	/**
	 * ResultListeners will be informed when changes are made to records.
	 */
	public interface ResultListener {
		public void onResultChanged(Integer changesAfterIndex);
	}

}
