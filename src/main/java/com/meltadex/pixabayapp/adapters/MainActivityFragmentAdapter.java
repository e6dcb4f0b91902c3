/*
 * Supplies the main pager with exactly three pages. All three fragments are built once in the
 * constructor and kept in an array indexed by the position constants, so the pager always gets the
 * same instance for a given position. Each fragment receives this adapter when it is created. The
 * adapter also stores the hosting activity once setPixabayActivity is called, and returns it from
 * getPixabayActivity.
 */
package com.meltadex.pixabayapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meltadex.pixabayapp.activities.PixabayActivity;
import com.meltadex.pixabayapp.fragments.CategoriesFragment;
import com.meltadex.pixabayapp.fragments.EditorsChoiceContainerFragment;
import com.meltadex.pixabayapp.fragments.SearchFragment;

/**
 * FragmentPagerAdapter dealing with adapter states for Pixabay fragments.
 *
 */
public class MainActivityFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Slots are filled only by the constructor and never replaced. getItem therefore returns the
     * same instance for a position every time.
     */
    private Fragment [] mFragments = new Fragment [3];
    private PixabayActivity mPixabayActivity;

    public static final int FRAGMENT_POSITION_EDITORS_CHOICE = 0;
    public static final int FRAGMENT_POSITION_SEARCH = 1;
    public static final int FRAGMENT_POSITION_CATEGORIES = 2;

    public MainActivityFragmentAdapter(FragmentManager fm) {
        super(fm);
        mFragments[FRAGMENT_POSITION_EDITORS_CHOICE] = EditorsChoiceContainerFragment.newInstance(this);
        mFragments[FRAGMENT_POSITION_SEARCH] = SearchFragment.newInstance(this);
        mFragments[FRAGMENT_POSITION_CATEGORIES] = CategoriesFragment.newInstance(this);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 come from the array; 3 or higher returns null.
        if (position < getCount()) {
            return mFragments[position];
        }
        return null;
    }

    /**
     * Asks the editors' choice page to load more results, then to resume its downloads. The null
     * check guards against an empty slot.
     */
    public void resumeEditorsChoice () {
        EditorsChoiceContainerFragment fragment = (EditorsChoiceContainerFragment) mFragments[FRAGMENT_POSITION_EDITORS_CHOICE];
        if (fragment != null) {
            fragment.loadMoreResults();
            fragment.resumeDownloads();
        }
    }

    public void setPixabayActivity(PixabayActivity activity) {
        mPixabayActivity = activity;
    }

    public PixabayActivity getPixabayActivity () {
        return mPixabayActivity;
    }
}
