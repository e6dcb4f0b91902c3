/*
 * Gives the inherited image list a pending images request in place of a search. newInstance builds
 * that request through the overridden generatePixabayRequest and stores it in the arguments,
 * together with a fromPending flag; the lifecycle overrides only delegate to the parent.
 */
package com.meltadex.pixabayapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltadex.pixabayapp.api.PixabayPendingImagesRequest;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;

/**
 * Image list backed by a pending images request.
 */
public class PendingImagesFragment extends ImageListFragment {

    // newInstance constructor for creating fragment with arguments
    public static PendingImagesFragment newInstance() {

        PendingImagesFragment fragment = new PendingImagesFragment();
        // Called on the new fragment before it has any arguments; this works because the override
        // reads no fragment state.
        PixabaySearchRequest request = fragment.generatePixabayRequest();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // "json" is the same key SearchResultsFragment.onCreate reads its request from.
        args.putSerializable("json", request);
        args.putBoolean("fromPending", true);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public PixabaySearchRequest generatePixabayRequest() {
        return new PixabayPendingImagesRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
