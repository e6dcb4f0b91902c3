/*
 * Main screen page that hosts the editors' choice list as a child fragment and passes the
 * adapter's calls on to it. loadMoreResults and resumeDownloads do nothing until onCreateView has
 * set the child.
 */
package com.meltadex.pixabayapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.adapters.MainActivityFragmentAdapter;
import com.meltadex.pixabayapp.network.DownloadManager;

/**
 * The Editor's Choice page of the main screen. It hosts the EditorsChoiceFragment as a child.
 */
public class EditorsChoiceContainerFragment extends Fragment {

    private MainActivityFragmentAdapter mMainActivityFragmentAdapter;
    private EditorsChoiceFragment mEditorsChoiceFragment;

    public static EditorsChoiceContainerFragment newInstance(MainActivityFragmentAdapter fragmentAdapter) {
        EditorsChoiceContainerFragment fragment = new EditorsChoiceContainerFragment();
        fragment.mMainActivityFragmentAdapter = fragmentAdapter;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editors_choice_container, container, false);

        FragmentManager fragmentManager = getChildFragmentManager();
        // After recreation, the child fragment manager restores the child itself. Looking it up
        // first keeps a second one from being added to the same container.
        mEditorsChoiceFragment = (EditorsChoiceFragment) fragmentManager.findFragmentById(R.id.container_editorschoice_FL);
        if (mEditorsChoiceFragment == null) {
            mEditorsChoiceFragment = EditorsChoiceFragment.newInstance();
            // commit is asynchronous, but the field is set at once, so forwarded calls reach the
            // child even before the transaction runs.
            fragmentManager.beginTransaction().add(R.id.container_editorschoice_FL, mEditorsChoiceFragment).commit();
        }
        return view;
    }

    public void loadMoreResults() {
        if (mEditorsChoiceFragment != null) {
            mEditorsChoiceFragment.addNextPageOfResults();
        }
    }

    public void resumeDownloads() {
        if (mEditorsChoiceFragment != null) {
            // Resumes every download through DownloadManager, with the child fragment as the
            // argument.
            DownloadManager.get().resumeAllDownloads(mEditorsChoiceFragment);
        }
    }
}
