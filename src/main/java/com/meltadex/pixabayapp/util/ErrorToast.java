/*
 * Turns a PixabayError into user feedback. show() builds the localized message, then on the
 * activity's UI thread shows a long toast and, when the error requires login, starts
 * LoginActivity.
 */
package com.meltadex.pixabayapp.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.meltadex.pixabayapp.activities.LoginActivity;
import com.meltadex.pixabayapp.api.PixabayError;

/**
 * Shows a PixabayError as a toast on the given activity; an error that requires login also opens
 * LoginActivity.
 */
public class ErrorToast {
    
    private final PixabayError mError;
    private final Activity  mActivity;

    public ErrorToast(PixabayError error, Activity activity) {
        mError = error;
        mActivity = activity;
    }

    public void show() {
        String msg = mError.getLocalizedMessage(mActivity);
        
        if (mActivity == null) {
            return;
        }

        // Posting to the activity's UI thread lets show() be called from any thread, because the
        // toast and the activity start run on the main thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                if (mError.isLoginRequired()) {
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                }
            }
        });
    }
}
