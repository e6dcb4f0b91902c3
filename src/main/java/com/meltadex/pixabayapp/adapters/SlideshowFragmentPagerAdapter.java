/*
 * Serves one ImageViewFragment per record of a search result for the slideshow pager. Each
 * fragment is created on demand from the record stored under its position. refreshData caches the
 * record map and the page count, so the pager sees a new count only after refreshData runs again.
 */
package com.meltadex.pixabayapp.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meltadex.pixabayapp.api.PixabaySearchResult;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.fragments.ImageViewFragment;

import java.util.LinkedHashMap;

/**
 * Adapter used with {@link com.meltadex.pixabayapp.activities.ImageViewActivity}
 * on the slideshow screen for swiping images.
 *
 * Built on top of {@link FragmentStatePagerAdapter} and creating {@link ImageViewFragment objects}
 *
 */
public class SlideshowFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private static final boolean DEBUG = false;
    private PixabaySearchResult mResult;
    private Context mContext;
    private LinkedHashMap<Integer, PixabaySearchResultRecord> mData;
    /**
     * Cached copy of the map size. getCount returns this value instead of asking the result each
     * time.
     */
    private int mNumberOfRecords;

    private static final String TAG = SlideshowFragmentPagerAdapter.class.getSimpleName();

    public SlideshowFragmentPagerAdapter(FragmentManager fm,
                                  PixabaySearchResult result,
                                  Context context) {
        super(fm);
        mResult = result;
        mContext = context;
        refreshData();
    }

    public void refreshData() {
        // With a null result, mData stays null and the count stays 0, which gives an empty pager.
        if (mResult == null) {
            return;
        }

        mData = mResult.getRecords();
        mNumberOfRecords = mData.size();

    }

    @Override
    public Fragment getItem(int position) {
        // Looks up the record by Integer key, not by insertion order. A position with no entry
        // passes null to newInstance.
        return ImageViewFragment.newInstance(mData.get(position), position);
    }

    @Override
    public int getCount() {
        return mNumberOfRecords;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_UNCHANGED makes the pager keep its existing pages after a data change instead
        // of recreating them.
        return POSITION_UNCHANGED;
    }
}
