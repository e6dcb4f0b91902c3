/*
 * Shows the images supplied by a StorageAdapter in a justified-row grid, building the adapter on a
 * background thread. onCreateView inflates the layout and InitView finds the views, records the
 * orientation and starts a LoadTask. onPreExecute shows the progress bar, doInBackground
 * constructs the adapter, and onPostExecute attaches a GreedoLayoutManager, the adapter and a
 * spacing decoration to the RecyclerView, then picks between the list and the empty-state text and
 * hides the progress bar. The maximum row height is a fraction of the screen height that
 * calculateMaxLineHeight chooses by screen size class and orientation.
 */
package com.meltadex.pixabayapp.fragments;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fivehundredpx.MeasUtils;
import com.fivehundredpx.greedolayout.GreedoLayoutManager;
import com.fivehundredpx.greedolayout.GreedoSpacingItemDecoration;
import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.adapters.StorageAdapter;

public class StorageImagesFragment extends Fragment {
    private boolean mLandscapeLayout;
    private ProgressBar mProgressBar;
    private TextView mText;

    private GreedoLayoutManager mLayoutManager;
    /**
     * Assigned on the worker thread in doInBackground and read on the main thread in
     * onPostExecute; it stays null until the task has run.
     */
    private StorageAdapter _Adapter;
    private RecyclerView mRecycleView;

    public StorageImagesFragment() {
    }

    public static StorageImagesFragment newInstance() {

        return new StorageImagesFragment();
    }

    private void InitView(View v){
        mText = v.findViewById(R.id.noimages_TV);
        // mLandscapeLayout is true in landscape. It is read once per view creation and later
        // passed to calculateMaxLineHeight.
        mLandscapeLayout = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mProgressBar = v.findViewById(R.id.progressing_pb);

        mRecycleView = v.findViewById(R.id.recycler_view);

        // A new task starts on every view creation, so each recreated view gets a fresh adapter
        // and layout manager.
        LoadTask launcher = new LoadTask();
        launcher.execute();
    }

    private class LoadTask extends AsyncTask<String,Integer,String> {
        public LoadTask(){}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            // getActivity() is null once the fragment is detached; then all view work is skipped,
            // since the layout code below needs the activity.
            if (getActivity() != null) {

                // The layout manager is built with the adapter, which is why this setup waits
                // until doInBackground has created it.
                mLayoutManager = new GreedoLayoutManager(_Adapter);
                mLayoutManager.setMaxRowHeight(calculateMaxLineHeight(mLandscapeLayout));

                mRecycleView.setLayoutManager(mLayoutManager);
                mRecycleView.setAdapter(_Adapter);
                int spacing = MeasUtils.dpToPx(4, getActivity());
                mRecycleView.addItemDecoration(new GreedoSpacingItemDecoration(spacing));
                mLayoutManager.requestLayout();

                if(_Adapter.getItemCount() == 0)
                    mText.setVisibility(View.VISIBLE);
                else mText.setVisibility(View.GONE);

                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            _Adapter = new StorageAdapter(getActivity());

            return "trough";
        }
    }

    /**
     * Returns the screen height divided by a row count chosen from the size class and orientation;
     * in every case landscape uses one fewer than portrait. Example: a normal screen 1920 px tall
     * in portrait uses 4 and gives 480 px rows, while 1080 px in landscape uses 3 and gives 360
     * px.
     */
    private int calculateMaxLineHeight(boolean landscapeLayout)
    {
        final int DEFAULT_DIVIDER = 3;

        int divider = DEFAULT_DIVIDER;

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // getMetrics overwrites the fields of metrics with the default display's current size, so
        // heightPixels matches the present orientation.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeightPixels = metrics.heightPixels;

        // The mask keeps only the size bits of screenLayout, so each case compares the size class
        // alone.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                divider = landscapeLayout?3:4;
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                divider = landscapeLayout?2:3;
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                divider = landscapeLayout?3:4;
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                divider = landscapeLayout?4:5;
                break;

            // Undefined or unlisted size classes get the same dividers as a normal screen.
            default:
                divider = landscapeLayout?3:4;
                break;
        }
        return screenHeightPixels / divider;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_storage_images, container, false);
        InitView(v);
        return v;
    }
}
