/*
 * Builds the start screen: it hides the action bar, steps a background index kept in shared
 * preferences, wires the search field and the paged fragments, then fetches one search record by
 * id to paint the background. Submitting a non-blank term from the field starts
 * SearchResultsActivity with the trimmed term. The fragment adapter gets this activity, and the
 * pager opens on the search page. onConnect relies on initViews having built the adapter, which
 * holds because the connectivity receiver is only registered from onResume.
 */
package com.meltadex.pixabayapp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.adapters.MainActivityFragmentAdapter;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;
import com.meltadex.pixabayapp.api.SearchAPIConstants;
import com.squareup.picasso.Picasso;

/**
 * The start screen: Editor's Choice, Search and Categories pages in front of a background
 * picture that holds the search field.
 */
public class MainActivity extends PixabayActivity {

    private ViewGroup mBackgroundView;
    private ImageView mBackgroundImageView;
    private EditText mSearchEditText;
    private MainActivityFragmentAdapter mFragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The layout must be set before initViews, because its findViewById calls return null
        // without it.
        setContentView(R.layout.activity_main);

        // Each start shows the next background picture. SearchFragment reads the same index.
        final SharedPreferences prefs = getSharedPreferences("globalSettings", MODE_PRIVATE);
        final int[] backgroundIds = getResources().getIntArray(R.array.background_images_ids);
        // A missing key reads as -1, so the first start uses index 0. With 3 ids, a stored 2 wraps
        // to (2 + 1) % 3 = 0. An empty id array would throw on the modulo.
        final int backgroundIndex = (prefs.getInt("backroundIndex", -1) + 1) % backgroundIds.length;
        // commit writes synchronously, so the new index is stored before anything else in the app
        // reads it.
        prefs.edit().putInt("backroundIndex", backgroundIndex).commit();

        initViews();
        loadBackgroundImage(backgroundIds[backgroundIndex]);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mBackgroundView = findViewById(R.id.background_main_RL);
        mBackgroundImageView = findViewById(R.id.background_main_IV);
        mSearchEditText = findViewById(R.id.input_main_ET);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Input of only spaces trims to empty and returns false, which leaves the action
                // to the default handling. Returning true marks it consumed.
                final String searchTerm = v.getText().toString().trim();
                if (searchTerm.isEmpty()) {
                    return false;
                }
                Intent intent = new Intent(MainActivity.this, SearchResultsActivity.class);
                intent.putExtra(SearchResultsActivity.EXTRA_SEARCH_TERM, searchTerm);
                startActivity(intent);
                return true;
            }
        });

        mFragmentAdapter = new MainActivityFragmentAdapter(getSupportFragmentManager());
        mFragmentAdapter.setPixabayActivity(this);
        ViewPager viewPager = findViewById(R.id.viewpager_main_VP);
        viewPager.setAdapter(mFragmentAdapter);
        // Opens on the search page rather than on the adapter's first page.
        viewPager.setCurrentItem(MainActivityFragmentAdapter.FRAGMENT_POSITION_SEARCH);
    }

    private void loadBackgroundImage(int imageId) {
        new PixabaySearchRequest(imageId).perform(new PixabaySearchRequest.CompletionListener() {
            @Override
            public void onComplete(final PixabaySearchResult response, PixabayError error) {
                // An error, a missing response or zero matches keeps the layout's own background.
                if (response == null || response.getTotalNumberOfMatches() < 1) {
                    return;
                }
                // The listener may run off the main thread, so the Picasso load into the view is
                // posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(MainActivity.this)
                                .load(response.getRecordAt(0).getURLForQuality(SearchAPIConstants.ImageQuality.APP_GALLERY_LOW))
                                .into(mBackgroundImageView);
                    }
                });
            }
        });
    }

    public ViewGroup getBackgroundView() {
        return mBackgroundView;
    }

    @Override
    public void onConnect() {
        super.onConnect();
        mFragmentAdapter.resumeEditorsChoice();
    }
}
