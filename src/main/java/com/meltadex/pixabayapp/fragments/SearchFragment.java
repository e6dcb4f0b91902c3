/*
 * Fetches one image record chosen by a stored background index, and opens it in ImageViewActivity
 * when the activity's background view is tapped. onCreate reads the index from shared preferences,
 * and onCreateView turns it into a single-image request. performRequest then takes the result from
 * ResultsCache or runs the request with a listener that keeps the first result. The fragment's own
 * view passes every touch on to the background container owned by MainActivity, whose click
 * handler opens the image.
 */
package com.meltadex.pixabayapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.activities.ImageViewActivity;
import com.meltadex.pixabayapp.activities.MainActivity;
import com.meltadex.pixabayapp.adapters.MainActivityFragmentAdapter;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;
import com.meltadex.pixabayapp.util.ErrorToast;
import com.meltadex.pixabayapp.util.ResultsCache;
import com.meltadex.pixabayapp.util.ViewHelpers;

public class SearchFragment extends Fragment {

    private static final String TAG = SearchFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    private ViewGroup mBackgroundContainer;
    private ImageView mImageView;
    private View mIndicatorArea;
    private EditText mEditText;

    private ViewGroup mMenuArea, mSearchFieldArea;

    private View mMainView;

    protected PixabaySearchRequest mRequest;
    protected PixabaySearchResult mResult;

    /**
     * Set when a request starts; the completion listener clears it on success and on error alike.
     */
    private boolean mRequestInProgress = false;

    private MainActivityFragmentAdapter mMainActivityFragmentAdapter;

    /**
     * Index into the background_images_ids array, read from preferences in onCreate.
     */
    private Integer mBackgroundIndex;

    /**
     * On success it stores the result and then refreshes the record data on the main looper; on
     * error it shows an ErrorToast with the current activity.
     */
    private PixabaySearchRequest.CompletionListener mPerformRequestCompletionListener = new PixabaySearchRequest.CompletionListener() {
        @Override
        public void onComplete(PixabaySearchResult result, PixabayError e) {
            if (e == null) {
                updateFromResult(result);

                if (mResult != null) {
                    // refresh the record data on the main thread
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mResult.updateRecordData();
                            } catch (NullPointerException e1) {
                                // ignore
                                e1.printStackTrace();
                            }
                        }
                    });
                }

            } else {
                new ErrorToast(e, getActivity()).show();
            }
            mRequestInProgress = false;
        }
    };

    /**
     * Create a new instance via fragmentAdapter
     */

    public static SearchFragment newInstance(MainActivityFragmentAdapter fragmentAdapter) {

        SearchFragment fragment = new SearchFragment();

        // The adapter is kept only in a field and not in the arguments, so a fragment recreated by
        // the system has none; the click handler checks for that.
        fragment.mMainActivityFragmentAdapter = fragmentAdapter;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        SharedPreferences prefs = getActivity().getSharedPreferences("globalSettings", Context.MODE_PRIVATE);
        // The stored index is used directly as an array index, so it must lie within
        // background_images_ids.
        mBackgroundIndex = prefs.getInt("backroundIndex", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before the layout is inflated; when the result is already in ResultsCache it is
        // available as soon as this returns.
        createBackgroundRequest();

        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.fragment_search, container, false);
        // The cast requires the host to be MainActivity; the background container and its edit
        // text belong to the activity, not to this fragment's layout.
        mBackgroundContainer = ((MainActivity) getActivity()).getBackgroundView();

        mEditText = mBackgroundContainer.findViewById(R.id.input_main_ET);

        // A tap on the background opens the image, takes focus away from the search field and
        // closes the menu.
        mBackgroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackgroundImage();
                ViewHelpers.stealFocus(mEditText);

                if (mMainActivityFragmentAdapter != null) {
                    mMainActivityFragmentAdapter.getPixabayActivity().menuClose(null);
                }

            }
        });

        mMainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // pass touches through to the background below the fragment
                mBackgroundContainer.dispatchTouchEvent(event);

                // Returning true consumes every touch here after forwarding it, so the fragment's
                // own view does not handle it any further.
                return true;
            }
        });

        return mMainView;
    }

    private void createBackgroundRequest() {
        // Clearing the result first lets updateFromResult accept the answer to this new request.
        mRequest = generatePixabaySingleImageRequest(
                getResources().getIntArray(R.array.background_images_ids)[mBackgroundIndex]);
        mResult = null;
        performRequest();
    }

    private void showBackgroundImage() {

        // Before the request has produced a result, taps do nothing.
        if (mResult == null) {
            return;
        }

        int[] backgroundIds = getResources().getIntArray(R.array.background_images_ids);

        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
        // The record always comes from position 0, because the request is for a single image id;
        // every from flag is false because the image comes from the background.
        intent.putExtra("record", mResult.getRecordAt(0));
        intent.putExtra("request", mRequest);
        intent.putExtra("singleImageId", backgroundIds[mBackgroundIndex]);
        intent.putExtra("position", 0);

        intent.putExtra("fromUserProfile", false);
        intent.putExtra("fromFavorites", false);
        intent.putExtra("fromPending", false);
        intent.putExtra("fromRejected", false);
        intent.putExtra("fromEditorsChoice", false);


        getActivity().startActivity(intent);
    }

    /**
     * Does nothing without a request. A cached result is taken synchronously; otherwise the
     * request runs and the completion listener stores the outcome.
     */
    public void performRequest() {

        if (mRequest == null) {
            return;
        }

        mRequestInProgress = true;

        // try to find stored result
        if (ResultsCache.get().isCached(mRequest)) {
            mResult = ResultsCache.get().get(mRequest);
        } else {
            // else perform new request
            mRequest.perform(mPerformRequestCompletionListener);
        }
    }

    /**
     * Stores the first non-null result and caches it for the current request;
     * later results are ignored.
     *
     * @param result
     */
    protected void updateFromResult(PixabaySearchResult result) {

        if (result == null) {
            return;
        }

        // keep only the first result:
        if (mResult == null) {
            mResult = result;
            // The result is stored under the current mRequest, so the next performRequest for an
            // equal request finds it in ResultsCache.
            ResultsCache.get().update(mRequest, mResult);
            return;
        }
    }

    /**
     * Wraps the image id in a PixabaySearchRequest; it is protected so a subclass can supply its
     * own request type.
     */
    protected PixabaySearchRequest generatePixabaySingleImageRequest(Integer imageId) {
        return new PixabaySearchRequest(imageId);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
