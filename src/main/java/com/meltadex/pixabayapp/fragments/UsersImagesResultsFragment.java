/*
 * Lists the images of one user by building a search request whose query is "user:" followed by the
 * name, and hands display to ImageListFragment. Both newInstance methods store the name, build the
 * request and save the request and the name in the argument bundle; the second also saves the
 * fromUserProfile flag. onCreate reads them back from the arguments, so a fragment that the system
 * recreates, without the field assignment done in newInstance, still has them.
 */
package com.meltadex.pixabayapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltadex.pixabayapp.api.PixabaySearchRequest;

public class UsersImagesResultsFragment extends ImageListFragment {
    private static final String TAG = UsersImagesResultsFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    protected static final String KEY_USER_NAME = "userName";
    private String mUserName;


    public UsersImagesResultsFragment() {
    }

    public static UsersImagesResultsFragment newInstance(final String userName){
        UsersImagesResultsFragment fragment = new UsersImagesResultsFragment();
        // Must be set before generatePixabayRequest, which reads it to build the query.
        fragment.mUserName = userName;

        PixabaySearchRequest request = fragment.generatePixabayRequest();

        // A newly constructed fragment has no arguments yet, so a new Bundle is created here.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("json", request);
        args.putString(KEY_USER_NAME, userName);
        fragment.setArguments(args);
        return fragment;
    }

    public static UsersImagesResultsFragment newInstance(final String userName, Boolean fromUserProfile){
        UsersImagesResultsFragment fragment = new UsersImagesResultsFragment();
        fragment.mUserName = userName;

        PixabaySearchRequest request = fragment.generatePixabayRequest();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("json", request);
        args.putString(KEY_USER_NAME, userName);
        // The Boolean is unboxed for putBoolean, so a null fromUserProfile throws a
        // NullPointerException.
        args.putBoolean("fromUserProfile", fromUserProfile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public PixabaySearchRequest generatePixabayRequest() {
        // Example: the name "abc" gives the query "user:abc"; a null name gives "user:null".
        String userQuery = String.format("user:%s", mUserName);

        PixabaySearchRequest request = new PixabaySearchRequest();
        request.setQueryString(userQuery);
        return request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // mRequest, declared in the parent class, is set only here from the stored copy;
            // newInstance never assigns it.
            mRequest = (PixabaySearchRequest)bundle.getSerializable("json");
            mUserName = bundle.getString(KEY_USER_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
