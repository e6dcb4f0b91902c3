/*
 * Carries an API failure as an exception, a plain message or a string resource ID, plus an
 * optional login-required flag. getLocalizedMessage chooses which of these to show, and toString
 * calls it without a Context.
 */
package com.meltadex.pixabayapp.api;

import android.content.Context;

//
//  That's how we transport errors
//

public class PixabayError {
    private Exception mException;
    private String mErrorMessage;
    private Integer mErrorMessageResource;

    private Boolean mLoginRequired;

    public PixabayError(Exception exception) {
        mException = exception;
    }

    public PixabayError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public PixabayError(Integer errorMessageResource) { mErrorMessageResource = errorMessageResource; }

    public String getErrorMessage() { return mErrorMessage; }

    public void setLoginRequired(boolean loginRequired) {
        mLoginRequired = loginRequired;
    }

    public boolean isLoginRequired() {
        // If the flag was never set, false is returned.
        return mLoginRequired == null ? false : mLoginRequired;
    }

    public String getLocalizedMessage(Context context) {
        String result;

        // The resource ID wins over the exception, and the exception wins over the plain message.
        // Without a Context, resource 42 reads "Error 42".
        if(mErrorMessageResource != null) {
            if(context != null) {
                result = context.getString(mErrorMessageResource);
            } else {
                result = String.format("Error %d", mErrorMessageResource);
            }
        } else if(mException != null) {
            result = mException.getLocalizedMessage();
        } else {
            result = mErrorMessage;
        }

        return result;
    }

    @Override
    public String toString() {
        return getLocalizedMessage(null);
    }
}
