/*
 * Shows the user's favorite images through ImageListFragment. generatePixabayRequest returns a
 * PixabayFavoritesRequest in place of a search request, and newInstance stores it under "json"
 * together with the "fromUserProfile" and "fromFavorites" flags. onResume reloads the list when
 * the current result holds images that are no longer favorites.
 */
package com.meltadex.pixabayapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltadex.pixabayapp.api.PixabayFavoritesRequest;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;

public class FavoriteResultsFragment extends ImageListFragment {
    private static final boolean DEBUG = false;
    private static final String TAG = FavoriteResultsFragment.class.getSimpleName();

    public static FavoriteResultsFragment newInstance() {
         final FavoriteResultsFragment f = new FavoriteResultsFragment();
        final PixabaySearchRequest searchRequest = f.generatePixabayRequest();
        Bundle args =  f.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("json", searchRequest);
        args.putBoolean("fromUserProfile", true);
        args.putBoolean("fromFavorites", true);
        f.setArguments(args);
        return f;
    }

    // -- LIFECYCLE ---------------------------------------------------------------------

    @Override
    public PixabaySearchRequest generatePixabayRequest() {
        // Ignores the base class request, so none of its search settings apply; each call returns
        // a new request.
        return new PixabayFavoritesRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null mResult means nothing has been loaded yet, so there is nothing stale to replace.
        if (mResult != null && !mResult.hasOnlyFavorites()) {
            // the list contains images that are no favorites anymore, so reload it
            mRequest = generatePixabayRequest();
            mResult = null;
            performRequest();
        }
    }
}
