/*
 * A base fragment that runs a Pixabay search request and shows its hits in a RecyclerView,
 * together with a hit count and, when the layout has them, order and filter controls. onAttach
 * stores the activity, and onCreate reads the request and mode flags from the arguments, then
 * calls performRequest. performRequest takes a cached result or calls the network, and both paths
 * end in updateFromResult. That method makes the first result the list's data and builds the
 * adapter and Greedo layout manager, or appends later pages and notifies the inserted range.
 * onResume rebuilds the request through the subclass hook and reruns it when it changed, and a
 * once-a-second loop retries a page load that failed until onPause stops it.
 */
package com.meltadex.pixabayapp.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fivehundredpx.MeasUtils;
import com.fivehundredpx.greedolayout.GreedoLayoutManager;
import com.fivehundredpx.greedolayout.GreedoSpacingItemDecoration;
import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.activities.SettingsActivity;
import com.meltadex.pixabayapp.adapters.ResultListRecyclerViewAdapter;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.api.SearchAPIConstants;
import com.meltadex.pixabayapp.util.ErrorToast;
import com.meltadex.pixabayapp.util.ResultsCache;
import com.meltadex.pixabayapp.util.SettingsManager;
import com.meltadex.pixabayapp.view.PixabayRecyclerView;

public abstract class ImageListFragment extends Fragment implements PixabaySearchResult.ResultListener {
    private static final int REQUEST_RETRY_AFTER_MS = 1000;
    /**
     * Argument key under which the serialized PixabaySearchRequest is passed in; onCreate reads it
     * back.
     */
    protected static final String KEY_REQUEST = "json";
    protected PixabaySearchRequest mRequest;
    protected PixabaySearchResult mResult;
    protected PixabayRecyclerView mResultGalleryRecyclerView;
    /**
     * Running sum of every vertical scroll delta since the views were built, reported as the
     * list's y offset.
     */
    private int mCurrentScrollPosition;
    protected ImageView mSettingsImageView;
    private TextView mSettingsTextView;
    private Button mLatestBtn;
    private ImageView mLatestIV;
    private Button mPopularBtn;
    private ImageView mPopularIV;
    private Button mSettingsButton;
    protected SettingsManager mSettingsManager;
    private GreedoLayoutManager mLayoutManager;
    private boolean mLandscapeLayout;
    /**
     * Mode flags read from the arguments; they choose the count text in updateViews and are handed
     * to the adapter, and fromEditorsChoice is also passed to the settings screen.
     */
    private Boolean mFromUserProfile = false, mFromFavorites = false, mFromRejected = false, mFromPending = false, mFromEditorsChoice = false;
    protected Activity mActivity;
    protected ResultListRecyclerViewAdapter mResultListAdapter;
    /**
     * Set by performRequest and cleared after the first successful network completion, so the
     * record refresh in that completion runs once per new request.
     */
    private boolean mRequestNeedsUpdate;
    protected View mMainView;


    /**
     * Set when a page load fails and cleared on success; the retry runnable loads the next page
     * only while it is set.
     */
    private boolean mUpdatePending = false;
    /**
     * True from performRequest until a completion or the cached delivery finishes; it keeps the
     * retry runnable from starting a second load.
     */
    private boolean mRequestInProgress = false;

    private TextView mNoImages;
    private ProgressBar mLoading;

    /**
     * Main-looper handler shared by the retry loop and the delivery of cached results, so both run
     * on the UI thread.
     */
    private Handler mPendingUpdateHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every REQUEST_RETRY_AFTER_MS, so once started it runs every second until its
     * callbacks are removed in onPause.
     */
    private Runnable mPendingUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mUpdatePending && !mRequestInProgress) {
                addNextPageOfResults();
            }
            mPendingUpdateHandler.postDelayed(mPendingUpdateRunnable, REQUEST_RETRY_AFTER_MS);
        }
    };
    /**
     * Shared completion path for the first request and for every later page; on error it only
     * marks the load pending, so the retry runnable repeats it a second later.
     */
    private PixabaySearchRequest.CompletionListener mPerformRequestCompletionListener = new PixabaySearchRequest.CompletionListener() {
        @Override
        public void onComplete(PixabaySearchResult result, PixabayError error) {
            if (error == null) {
                updateFromResult(result);
                mUpdatePending = false;
                // The adapter is already set on the first result, because createAdapter assigns it
                // at once and defers only setAdapter to the UI thread, so this refresh follows the
                // first response of each performRequest.
                if (mResult != null && (mRequestNeedsUpdate) && (mResultListAdapter != null)) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mResult.updateRecordData();
                                updateViews();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Cleared here rather than inside the posted runnable, so later page
                    // completions never queue another refresh.
                    mRequestNeedsUpdate = false;
                }
            } else {
                mUpdatePending = true;
                showError(error);
            }
            // Cleared on both success and error, which lets the retry runnable act on its next
            // tick.
            mRequestInProgress = false;
        }
    };

    private static final boolean DEBUG = false;

    private static final String TAG = ImageListFragment.class.getSimpleName();

    public interface ScrollPositionListener {
        void onScroll(int yOffset);
    }

    private ScrollPositionListener mScrollPositionListener = null;


    /**
     * Does nothing before a first result exists; otherwise it asks the result for the page after
     * the given position, with the same completion listener.
     */
    public void addNextPageOfResults(int position) {
        if (mResult == null) return;
        mResult.addNextPageOfResults(position, mPerformRequestCompletionListener);
    }

    /**
     * Loads the next page from the last visible item, or runs the initial request when there is no
     * result yet.
     */
    public void addNextPageOfResults() {
        if (mResult == null) {
            performRequest();
            updateViews();
        } else {
            RecyclerView.LayoutManager layoutManager = mResultGalleryRecyclerView.getLayoutManager();
            GreedoLayoutManager greedoLayoutManager = null;
            if (layoutManager instanceof GreedoLayoutManager) {
                greedoLayoutManager = (GreedoLayoutManager) layoutManager;
            }
            // The RecyclerView still holds the LinearLayoutManager from initViews until the first
            // adapter is built, so a Greedo manager is created on demand here.
            if (greedoLayoutManager == null) {
                greedoLayoutManager = initLayoutManager();
            }
            int lastVisiblePosition = 0;
            try {
                lastVisiblePosition = greedoLayoutManager.findLastVisibleItemPosition();
            } catch (Exception e) {
                // keep 0 if the last visible position can't be determined
            }
            mResult.addNextPageOfResults(lastVisiblePosition, mPerformRequestCompletionListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettingsManager = SettingsManager.get();

        // Orientation is read once here; calculateMaxLineHeight uses it to pick the row-height
        // divisor.
        mLandscapeLayout = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        Bundle arguments = getArguments();
        if (arguments != null) {
            mRequest = (PixabaySearchRequest) arguments.getSerializable(KEY_REQUEST);
            if (arguments.containsKey("fromUserProfile")) {
                mFromUserProfile = arguments.getBoolean("fromUserProfile");
            }
            if (arguments.containsKey("fromFavorites")) {
                mFromFavorites = arguments.getBoolean("fromFavorites");
            }
            if (arguments.containsKey("fromRejected")) {
                mFromRejected = arguments.getBoolean("fromRejected");
            }
            if (arguments.containsKey("fromPending")) {
                mFromPending = arguments.getBoolean("fromPending");
            }
            if (arguments.containsKey("fromEditorsChoice")) {
                mFromEditorsChoice = arguments.getBoolean("fromEditorsChoice");
            }
            // onAttach runs before onCreate, so mActivity is already set and performRequest can
            // start the load before any view exists.
            performRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both of these containers get the layout without the filter bar; any other container gets
        // the full layout.
        if (container.getId() == R.id.image_list_fragment_container_layout_favorites) {
            mMainView = inflater.inflate(R.layout.fragment_image_list_no_filter, container, false);
        }else if (container.getId() == R.id.content_uploadimages_fl) {
            mMainView = inflater.inflate(R.layout.fragment_image_list_no_filter, container, false);
        } else {
            mMainView = inflater.inflate(R.layout.fragment_image_list, container, false);
        }

        initViews();
        return mMainView;
    }

    private void initViews() {
        mResultGalleryRecyclerView = mMainView.findViewById(R.id.result_list_recyclerview);
        // Low-memory devices fling at 0.35 of normal speed.
        mResultGalleryRecyclerView.setFlingSpeedFactor(SettingsManager.get().hasLowMemory(mActivity) ? 0.35 : 1.0);

        // A placeholder adapter over an empty result plus a plain linear manager lets the list
        // draw before the real adapter and Greedo manager replace them.
        mResultGalleryRecyclerView.setAdapter(new ResultListRecyclerViewAdapter(new PixabaySearchResult()));
        mResultGalleryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mResultGalleryRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when the list scrolls down, so the sum rises and falls with the
                // scroll and stays a y offset.
                mCurrentScrollPosition += dy;
                if(mScrollPositionListener != null) {
                    mScrollPositionListener.onScroll(mCurrentScrollPosition);
                }
            }
        });
        mResultGalleryRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder instanceof ResultListRecyclerViewAdapter.PhotoViewHolder) {
                    ResultListRecyclerViewAdapter.PhotoViewHolder h = ((ResultListRecyclerViewAdapter.PhotoViewHolder) holder);
                    // Clearing the drawable of a recycled photo holder stops the old image from
                    // being held or shown until the new one binds.
                    h.mImageView.setImageDrawable(null);
                }
            }
        });

        // A 4 dp gap converted to pixels for this display, applied between items by the Greedo
        // decoration.
        final int marginPx = MeasUtils.dpToPx(4, getActivity());
        mResultGalleryRecyclerView.addItemDecoration(new GreedoSpacingItemDecoration(marginPx));

        // The count text and the order and settings buttons are present only in some layouts, so
        // each lookup is guarded and the fields stay null when they are missing.
        if(mMainView.findViewById(R.id.imagescount_textview) != null) {
            mSettingsTextView = mMainView.findViewById(R.id.imagescount_textview);
            if(mMainView.findViewById(R.id.settings_button) != null) {
                mSettingsButton = mMainView.findViewById(R.id.settings_button);
                mSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageListFragment.this.onSettingsClicked(view);
                    }
                });
                mSettingsImageView = mMainView.findViewById(R.id.settings_imageview);
                mLatestIV = mMainView.findViewById(R.id.latest_IV);
                mLatestBtn = mMainView.findViewById(R.id.latest_button);
                mPopularIV = mMainView.findViewById(R.id.popular_IV);
                mPopularBtn = mMainView.findViewById(R.id.popular_button);
                mLatestBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageListFragment.this.onLatestClicked(view);
                    }
                });
                mPopularBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageListFragment.this.onPopularClicked(view);
                    }
                });
            }
        }

        mNoImages = mMainView.findViewById(R.id.noimages_TV);

        mLoading = mMainView.findViewById(R.id.loading_progressBar);
    }

    /**
     * Opens the settings screen and tells it whether only editors' choice images apply.
     */
    public void onSettingsClicked(View view) {
        Intent settingsActivity = new Intent(getActivity(), SettingsActivity.class);
        settingsActivity.putExtra("editorschoice_only", mFromEditorsChoice);
        startActivity(settingsActivity);
    }

    public void updateViews() {
        // Returns without an attached activity, because every string below comes from mActivity.
        if (mActivity == null) return;
        final String settingString;

        // Favorites, pending and rejected lists show a plain count; for example a total of 1 in
        // favorites uses the singular favorites string, and any other total uses the plural one.
        if(mFromFavorites || mFromPending || mFromRejected) {
            if (this.mResult != null) {
                int numberOfMatches = this.mResult.getTotalNumberOfMatches();
                String numberString = Integer.valueOf(numberOfMatches).toString();
                String string;
                if(this.mResult.getTotalNumberOfMatches() == 1) {
                    if(mFromFavorites) {
                        string = mActivity.getString(R.string.number_of_favorites_sn);
                    }else if(mFromPending) {
                        string = mActivity.getString(R.string.number_of_pending_sn);
                    }else if(mFromRejected) {
                        string = mActivity.getString(R.string.number_of_rejected_sn);
                    }else{
                        string = "%s";
                    }
                }else {
                    if (mFromFavorites) {
                        string = mActivity.getString(R.string.number_of_favorites_pl);
                    } else if (mFromPending) {
                        string = mActivity.getString(R.string.number_of_pending_pl);
                    } else if (mFromRejected) {
                        string = mActivity.getString(R.string.number_of_rejected_pl);
                    } else {
                        string = "%s";
                    }
                }
                settingString = String.format(string, numberString);
            } else {
                settingString = "";
            }
        }else{
            // mLatestBtn is set only when the layout has the count text and the settings button,
            // and the order buttons are then assumed to exist too; the button states follow the
            // stored order, and the same summary string is built with or without them.
            if(mLatestBtn != null) {
                switch (mSettingsManager.getOrder()) {
                    case LATEST:
                        mLatestBtn.setClickable(false);
                        mPopularBtn.setClickable(true);
                        mPopularIV.setVisibility(View.INVISIBLE);
                        mLatestIV.setVisibility(View.VISIBLE);
                        break;
                    case POPULAR:
                        mLatestBtn.setClickable(true);
                        mPopularBtn.setClickable(false);
                        mPopularIV.setVisibility(View.VISIBLE);
                        mLatestIV.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                settingString = generateSettingsString();
            }else{
                settingString = generateSettingsString();
            }
        }

        // A null mResult is read as still loading, so the spinner shows until the first result
        // arrives.
        Boolean loading, hasResults;
        if (this.mResult != null) {
            loading = false;
            hasResults = this.mResult.getTotalNumberOfMatches() > 0;
        } else {
            loading = true;
            hasResults = false;
        }

        if (mSettingsTextView != null) {
            // The text is set through post so it runs on the view's thread even when updateViews
            // is called from a completion callback.
            mSettingsTextView.post(new Runnable() {
                public void run() {
                    mSettingsTextView.setText(settingString);
                    updateFilterUIState();
                }
            });
        }

        if (mLoading != null && mNoImages != null) {
            if (loading) {
                mLoading.setVisibility(View.VISIBLE);
            } else {
                mLoading.setVisibility(View.GONE);
                if (hasResults) {
                    // The empty message is reset to transparent each time, so it fades in from
                    // zero over 1000 ms whenever a finished load has no hits.
                    mNoImages.setAlpha(0f);
                    mNoImages.setVisibility(View.GONE);
                } else {
                    mNoImages.setAlpha(0f);
                    mNoImages.setVisibility(View.VISIBLE);
                    mNoImages.animate().alpha(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the count summary from the total hits, grouped by dots, and the stored image type,
     * with singular text for exactly one hit.
     */
    protected String generateSettingsString() {
        Integer numberOfHits = 0;
        if(mResult != null) {
            numberOfHits = mResult.getTotalNumberOfMatches();
        }
        String numberOfImages = numberOfHits.toString();
        // Adds at most two dots: 1234 becomes 1.234, and 1234567 first becomes 1234.567, whose
        // length 8 is over 7, so it becomes 1.234.567; 123456 gives 123.456, whose length of 7
        // adds no second dot.
        if (numberOfImages.length() > 3)
            numberOfImages = numberOfImages.substring(0, numberOfImages.length() - 3) + "." + numberOfImages.substring(numberOfImages.length() - 3, numberOfImages.length());
        if (numberOfImages.length() > 7)
            numberOfImages = numberOfImages.substring(0, numberOfImages.length() - 7) + "." + numberOfImages.substring(numberOfImages.length() - 7, numberOfImages.length());
        String numberTypeString;
        String string;
        if (mSettingsManager.getImageType() == SearchAPIConstants.ImageType.ALL) {
            if (numberOfHits == 1) {
                string = mActivity.getString(R.string.number_of_images_sn);
                numberTypeString = String.format(string, numberOfImages);
            } else {
                string = mActivity.getString(R.string.number_of_images_pl);
                numberTypeString = String.format(string, numberOfImages);
            }
        } else if (mSettingsManager.getImageType() == SearchAPIConstants.ImageType.ILLUSTRATION) {
            if (numberOfHits == 1) {
                string = mActivity.getString(R.string.number_of_illustations_sn);
                numberTypeString = String.format(string, numberOfImages);
            } else {
                string = mActivity.getString(R.string.number_of_illustations_pl);
                numberTypeString = String.format(string, numberOfImages);
            }
        } else if (mSettingsManager.getImageType() == SearchAPIConstants.ImageType.PHOTO) {
            if (numberOfHits == 1) {
                string = mActivity.getString(R.string.number_of_photos_sn);
                numberTypeString = String.format(string, numberOfImages);
            } else {
                string = mActivity.getString(R.string.number_of_photos_pl);
                numberTypeString = String.format(string, numberOfImages);
            }
        } else if (mSettingsManager.getImageType() == SearchAPIConstants.ImageType.VECTOR) {
            if (numberOfHits == 1) {
                string = mActivity.getString(R.string.number_of_vectors_sn);
                numberTypeString = String.format(string, numberOfImages);
            } else {
                string = mActivity.getString(R.string.number_of_vectors_pl);
                numberTypeString = String.format(string, numberOfImages);
            }
        } else {
            // An image type other than these four leaves the type part empty, but the format is
            // still applied.
            numberTypeString = "";
        }
        // The first placeholder of the format is filled with an empty string and the second with
        // the count text.
        return String.format(mActivity.getString(R.string.settingstring_format), "", numberTypeString);
    }

    /**
     * Outside favorites the gear icon is tinted and fully opaque when any filter differs from its
     * ALL value or safe search is on; otherwise it is untinted at 0.7 alpha.
     */
    public void updateFilterUIState() {
        if (!mFromFavorites) {
            boolean filterSettingsActive = !mSettingsManager.getFilterBy().equals(SearchAPIConstants.FilterOptions.ALL) ||
                    !mSettingsManager.getImageType().equals(SearchAPIConstants.ImageType.ALL) ||
                    !mSettingsManager.getOrientation().equals(SearchAPIConstants.Orientation.ALL) ||
                    mSettingsManager.getSafeSearch();
            if (mSettingsImageView != null) {
                // The tint color needs an attached activity; without one the inactive look is
                // used.
                if (filterSettingsActive && getActivity() != null) {
                    mSettingsImageView.setColorFilter(getActivity().getResources().getColor(R.color.settings_gear_active_tint));
                    mSettingsImageView.setAlpha(1.0f);
                } else {
                    mSettingsImageView.clearColorFilter();
                    mSettingsImageView.setAlpha(0.7f);
                }
            }
        }
    }

    /**
     * The button states are set at once, then the new order is stored and onResume reruns the
     * request check, so a changed generated request reloads the list.
     */
    public void onLatestClicked(View view) {
        mLatestBtn.setClickable(false);
        mPopularBtn.setClickable(true);
        mPopularIV.setVisibility(View.INVISIBLE);
        mLatestIV.setVisibility(View.VISIBLE);
        SettingsManager.get().setOrder(SearchAPIConstants.Order.LATEST);
        this.onResume();
    }

    public void onPopularClicked(View view) {
        mLatestBtn.setClickable(true);
        mPopularBtn.setClickable(false);
        mPopularIV.setVisibility(View.VISIBLE);
        mLatestIV.setVisibility(View.INVISIBLE);
        SettingsManager.get().setOrder(SearchAPIConstants.Order.POPULAR);
        this.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener removed in onPause is registered again here.
        if (mResult != null) {
            mResult.addResultListener(this);
        }

        PixabaySearchRequest request = this.generatePixabayRequest();
        // A request built from the current settings that differs from the stored one, or a login
        // after the last run, replaces the request and clears mResult, so updateFromResult treats
        // the next response as a first result.
        boolean requestPropertiesChanged = !request.equals(mRequest);
        boolean loggedInAfterRequest = PixabayUserManager.get().hasLoggedInAfter(mRequest.getLastPerformedAt());
        PixabayUserManager.get().hasLoggedOutAfter(mRequest.getLastPerformedAt());
        if ( requestPropertiesChanged || loggedInAfterRequest ) {
            mRequest = request;
            mResult = null;
            performRequest();
        }
        updateViews();
        // The order buttons call onResume again while resumed: one retry chain stays.
        mPendingUpdateHandler.removeCallbacks(mPendingUpdateRunnable);
        mPendingUpdateHandler.postDelayed(mPendingUpdateRunnable, REQUEST_RETRY_AFTER_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mResult != null) {
            mResult.removeResultListener(this);
        }
        mPendingUpdateHandler.removeCallbacks(mPendingUpdateRunnable);
    }

    /**
     * Subclasses override this to build their own request; the result is compared with mRequest in
     * onResume.
     */
    protected PixabaySearchRequest generatePixabayRequest() { return new PixabaySearchRequest(); }

    /**
     * Does nothing without a request or an attached activity. On a cache hit, no network request
     * is made: the cached result is taken in on the main looper, once the view exists, as a first
     * response is, without refreshing its records.
     */
    public void performRequest() {
        if (mRequest == null || mActivity == null) return;
        // Both flags are set before either path starts, so the retry runnable stays idle while
        // this request is open.
        mRequestNeedsUpdate = true;
        mRequestInProgress = true;
        if (ResultsCache.get().isCached(mRequest)) {
            final PixabaySearchResult cachedResult = ResultsCache.get().get(mRequest);
            // Posted rather than applied at once, so it runs after onCreate and onCreateView and
            // the view fields exist when the adapter is installed.
            mPendingUpdateHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateFromResult(cachedResult);
                    mRequestInProgress = false;
                }
            });
        } else {
            mRequest.perform(mPerformRequestCompletionListener);
        }
    }

    /**
     * Shows the error as a toast on the current activity.
     */
    protected void showError(PixabayError error) {
        new ErrorToast(error, getActivity()).show();
    }

    protected void updateFromResult(final PixabaySearchResult result) {
        if (result == null) return;

        // Previews are preloaded for every result, first page or later page, before it is used.
        result.preloadAllPreviews(mActivity);

        if (mResult == null) {
            // The first result becomes the list's data: it gets this fragment as listener and is
            // cached under the current request, so a later performRequest with an equal request
            // skips the network.
            mResult = result;
            mResult.addResultListener(this);
            ResultsCache.get().update(mRequest, mResult);
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViews();
                    }
                });
                // Runs on the calling thread; only the view work inside createAdapter is moved to
                // the UI thread.
                createAdapter();
            }
        } else {
            // Counted before the merge so it marks where the new hits start; with 20 shown and a
            // page of 20, the adapter gets an insert of 20 items at position 20.
            final int numberOfResultsBeforeUpdate = mResult.getNumberOfMatchesInCurrentResult();
            mResult.addHitsFrom(result);
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViews();
                        final int numberOfNewResults = result.getNumberOfMatchesInCurrentResult();
                        if (mResultListAdapter != null) {
                            mResultListAdapter.notifyItemRangeInserted(numberOfResultsBeforeUpdate, numberOfNewResults);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the real adapter over mResult with the mode flags, then on the UI thread swaps it
     * into the RecyclerView and installs a Greedo manager. When mActivity is null the instanceof
     * test fails, so the adapter is stored but not set on the view.
     */
    private void createAdapter() {
        mResultListAdapter = new ResultListRecyclerViewAdapter(mActivity, mRequest, mResult, mFromUserProfile, mFromFavorites, mFromPending, mFromRejected, mFromEditorsChoice);
        mResultListAdapter.setListFragment(this);
        mResultListAdapter.notifyDataSetChanged();
        if (mActivity instanceof Activity) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mResultGalleryRecyclerView.setAdapter(mResultListAdapter);
                        initLayoutManager();
                    }
                });
            } else {
                throw new IllegalStateException("mActivity is null");
            }
        }
    }

    public ResultListRecyclerViewAdapter getAdapter() { return mResultListAdapter; }

    /**
     * The Greedo manager is bound to the adapter, and the adapter takes the manager's size
     * calculator, so each needs the other before the list lays out; an adapter is built first when
     * none exists.
     */
    public GreedoLayoutManager initLayoutManager() {
        if(mResultListAdapter == null) {
            createAdapter();
        }

        mLayoutManager = new GreedoLayoutManager(mResultListAdapter);
        mLayoutManager.setLowMemory(SettingsManager.get().hasLowMemory(mActivity));
        // Without an attached activity the screen height can't be read, so the manager keeps its
        // default maximum row height.
        if(mActivity != null) {
            mLayoutManager.setMaxRowHeight(calculateMaxLineHeight());
        }
        mResultListAdapter.setSizeCalculator(mLayoutManager.getSizeCalculator());
        mResultGalleryRecyclerView.setLayoutManager(mLayoutManager);
        return mLayoutManager;
    }

    /**
     * Returns the existing manager or creates one on first use.
     */
    public GreedoLayoutManager getLayoutManager() {
        return mLayoutManager==null ? initLayoutManager() : mLayoutManager;
    }

    private int calculateMaxLineHeight() {
        final DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int heightPixels = displayMetrics.heightPixels;

        // The maximum line height is calculated as the amount of screen estate we are willing to
        // fill with one row. The algorithm picks the maximum height based on the screen size.

        int maxLineHeightDivideRatio;

        // The divisor sets how many rows fit on one screen height: for a 1920 px tall normal
        // screen in portrait it is 4, giving rows of at most 480 px, and 3 in landscape.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                maxLineHeightDivideRatio = mLandscapeLayout ? 2 : 3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                maxLineHeightDivideRatio = mLandscapeLayout ? 3 : 4;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                maxLineHeightDivideRatio = mLandscapeLayout ? 4 : 5;
                break;
            default:
                // We do not know this screen size
                maxLineHeightDivideRatio = mLandscapeLayout ? 3 : 4;
        }

        return heightPixels / maxLineHeightDivideRatio;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is accepted, because the fragment uses it for strings, the UI
        // thread and display metrics.
        if (!(context instanceof Activity)) {
            throw new IllegalStateException(
                    String.format("Fragment was not attached to an activity but to %s", context));
        }
        attachToContext((Activity) context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On releases below M this assigns the activity again; attachToContext only stores the
        // reference, so the value stays the same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachToContext(activity);
        }
    }

    private void attachToContext(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With mActivity null, updateViews and performRequest return at once, and updateFromResult
        // skips its UI work.
        mActivity = null;
    }

    @Override
    public void onResultChanged(final Integer from) {
        // Treats everything from the given index to the end as new rows: from 40 with 60 items
        // inserts 20 at 40. An index of 0 is ignored, which leaves a first result to
        // createAdapter.
        if(from > 0 && mResultListAdapter != null) {
            mResultListAdapter.notifyItemRangeInserted(from, mResultListAdapter.getItemCount()-from);
        }
    }
}
