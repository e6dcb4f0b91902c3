package com.meltadex.pixabayapp.activities;

import android.os.Bundle;

import com.meltadex.pixabayapp.R;

/**
 * Shows the credits for the libraries the app is built with.
 */
public class CreditsActivity extends PixabayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.t_credits);
        setContentView(R.layout.activity_credits);
    }
}
