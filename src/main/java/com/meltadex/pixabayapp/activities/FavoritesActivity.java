package com.meltadex.pixabayapp.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabayUserInformation;
import com.meltadex.pixabayapp.fragments.FavoriteResultsFragment;
import com.meltadex.pixabayapp.network.DownloadManager;
import com.meltadex.pixabayapp.util.ErrorToast;

/**
 * This is the favorites activity used to view the users favorites
 */

public class FavoritesActivity extends PixabayActivity {

    /**
     * Unused; kept as a switch for testing and debugging.
     */
    private static final boolean DEBUG = false; //use for test and debugging purpose

    private Integer mUserId;
    private String mUserName;

    private FrameLayout mImageListFragmentContainer;

    private FavoriteResultsFragment mFavoriteResultsFragment;

    /**
     * Sets the orientation, hides the action bar and loads the favorites of the user
     * passed with the start intent
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.use_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Hide ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        setContentView(R.layout.activity_favorites);


        Intent startIntent = getIntent();
        if (startIntent != null) {
            // Falls back to 0 when the intent has no "userID" extra; without a start intent
            // mUserId stays null.
            mUserId = startIntent.getIntExtra("userID", 0);
        }


        initViews();
        initData();
    }

    /**
     * will init all necessary UI components
     */
    @Override
    protected void initViews() {
        super.initViews();
        mImageListFragmentContainer = findViewById(R.id.image_list_fragment_container_layout);

    }

    /**
     * requests the user information for the UserID to get the corresponding userName
     * <p/>
     * initialises the Fragment and will replace it in the container
     */
    private void initData() {
        AuthedRequest request = new AuthedRequest();
        request.chooseItem(AuthedRequest.ItemType.User, mUserId);
        // The fragment is created only inside this callback, so mFavoriteResultsFragment stays
        // null until the user information arrives without error.
        request.getUserInformation(new AuthedRequest.UserInformationCompletionListener() {
            @Override
            public void onComplete(PixabayUserInformation info, PixabayError error) {
                // On error only a toast is shown; the container stays empty.
                if (error != null) {
                    new ErrorToast(error, FavoritesActivity.this).show();
                } else {
                    mUserName = info.getUsername();

                    mFavoriteResultsFragment = FavoriteResultsFragment.newInstance();

                    FragmentManager fm = getSupportFragmentManager();
                    // The callback can arrive after the activity saved its state, when commit()
                    // throws IllegalStateException; a toast is shown instead.
                    try {
                        fm.beginTransaction()
                                .replace(R.id.image_list_fragment_container_layout_favorites, mFavoriteResultsFragment).commit();
                    } catch (IllegalStateException ex) {
                        Toast.makeText(FavoritesActivity.this,
                                R.string.t_favorites_fragment_catch_toast_message,
                                Toast.LENGTH_LONG).show();
                    }


                }
            }
        });
    }

    /**
     * Takes a View so it matches the signature of a click handler.
     */
    public void backPressed(View view) {
        finish();
    }

    @Override
    public void onConnect() {
        super.onConnect();

        DownloadManager.get().resumeAllDownloads(mFavoriteResultsFragment);

        // Loads another page only once the fragment exists, i.e. after the user information
        // request succeeded.
        if (mFavoriteResultsFragment != null) {
            mFavoriteResultsFragment.addNextPageOfResults();
        }
    }
}
