/*
 * Shows editors' choice images through ImageListFragment. The public newInstance builds a request
 * with the editors' choice flag and passes it to a private overload, which stores it under "json"
 * together with a "fromEditorsChoice" marker. generatePixabayRequest sets the same flag on each
 * request the base class builds, so regenerated requests keep it. updateFilterUIState tints the
 * settings icon whenever a filter setting differs from its default.
 */
package com.meltadex.pixabayapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.SearchAPIConstants;

/**
 * Fragment to handle editors choice search (displays images)
 */
public class EditorsChoiceFragment extends ImageListFragment {

    @SuppressWarnings("unused")
    private static final boolean DEBUG = false;
    private static final String TAG = EditorsChoiceFragment.class.getSimpleName();

    private static EditorsChoiceFragment newInstance(final PixabaySearchRequest searchRequest) {

        final EditorsChoiceFragment f = new EditorsChoiceFragment(); // create a new instance of this class

        Bundle args =  f.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("json", searchRequest);
        // Stored as a Serializable Boolean through autoboxing rather than with putBoolean.
        args.putSerializable("fromEditorsChoice", true);
        f.setArguments(args);
        return f;
    }

    public static EditorsChoiceFragment newInstance() {
        final PixabaySearchRequest request = new PixabaySearchRequest();
        request.setEditorsChoice(true);
        return newInstance(request);
    }

    // -- LIFECYCLE ---------------------------------------------------------------------

    @Override
    public PixabaySearchRequest generatePixabayRequest() {
        // Starts from the base request so the other filter settings still apply, then forces the
        // editors' choice flag on.
        final PixabaySearchRequest request = super.generatePixabayRequest();

        // editors choice
        request.setEditorsChoice(true);

        return request;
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
    public void updateFilterUIState() {
        // Becomes true when any one setting differs from its default: image type not ALL,
        // orientation not ALL, or safe search on. The else-if chain stops at the first match,
        // which gives the same result as OR. Example: type ALL, orientation ALL and safe search on
        // still lead to the tint.
        boolean chosenFiltersDeviateFromDefault = false;
        // equals is called on these values, so the settings manager must not return null for them.
        final SearchAPIConstants.ImageType currentImageType = mSettingsManager.getImageType();
        final SearchAPIConstants.Orientation currentOrientation = mSettingsManager.getOrientation();
        final boolean currentSafeSearch = mSettingsManager.getSafeSearch();

        if (!currentImageType.equals(SearchAPIConstants.ImageType.ALL)) {
            chosenFiltersDeviateFromDefault = true;
        }
        else if (!currentOrientation.equals(SearchAPIConstants.Orientation.ALL)) {
            chosenFiltersDeviateFromDefault = true;
        }
        else if (currentSafeSearch) {
            chosenFiltersDeviateFromDefault = true;
        }

        // Without a settings icon there is nothing to update; without mActivity the tint step is
        // skipped and the icon keeps whatever state it had before.
        if (mSettingsImageView != null) {
            if (chosenFiltersDeviateFromDefault) {
                if (mActivity != null) {
                    mSettingsImageView.setColorFilter(
                            mActivity.getResources().getColor(R.color.settings_gear_active_tint)
                    );
                }


            }
            else {
                mSettingsImageView.clearColorFilter();
            }
        }
    }
}
