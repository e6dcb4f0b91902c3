/*
 * Shows image results limited to one category, building on ImageListFragment. newInstance stores
 * the category and a request built by generatePixabayRequest in the arguments. onCreate reads both
 * back into mCategory and mRequest, so an instance the framework recreates from its arguments
 * keeps the same search.
 */
package com.meltadex.pixabayapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.SearchAPIConstants;

/**
 * This fragment is used to display the results for a special category (search)
 */
public class CategoryResultsFragment extends ImageListFragment {
    /**
     * Bundle key for the category; the prepared request sits beside it under "json".
     */
    public static final String KEY_CATEGORY = "category";

    private SearchAPIConstants.Category mCategory;

    public static CategoryResultsFragment newInstance(final SearchAPIConstants.Category category) {
        final CategoryResultsFragment f = new CategoryResultsFragment();
        f.mCategory = category;

        Bundle args = f.getArguments();
        if (args == null)
            args = new Bundle();

        // mCategory must already be set at this point because the override below reads it; a
        // request built before that would carry a null category.
        final PixabaySearchRequest request = f.generatePixabayRequest();
        args.putSerializable(KEY_CATEGORY, category);
        args.putSerializable("json", request);
        f.setArguments(args);

        return f;
    }


    @Override
    protected PixabaySearchRequest generatePixabayRequest() {
        // The base class builds the request and only the category is added, so every other setting
        // it applies stays as it is.
        final PixabaySearchRequest request = super.generatePixabayRequest();

        request.setCategory(mCategory);

        return request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            mCategory = (SearchAPIConstants.Category) args.getSerializable(KEY_CATEGORY);
            mRequest = (PixabaySearchRequest) args.getSerializable("json");
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
