// Stand-in written for this project: a small replacement for the TouchImageView library's tap
// callback, which no registry serves; only the members the app calls.
package com.ortiz.touch;

/**
 * Implemented by the context (activity) of a {@link TouchImageView} that wants to hear of single
 * taps on the image.
 */
public interface i_TouchImageView {
    void Single_Tap();
}
