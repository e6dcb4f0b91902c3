/*
 * Single-method callback; ImageViewFragment implements it to request APP_GALLERY_HIGH.
 */
package com.meltadex.pixabayapp.fragments;

public interface ScaleEndListener {
    void onScaleEnd();
}
