package com.meltadex.pixabayapp.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * View helpers.
 */
public class ViewHelpers {

    /**
     * Takes the focus away from the field and hides the keyboard.
     */
    public static void stealFocus(EditText editText) {
        editText.clearFocus();
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
