/*
 * Loads one image without blocking the UI. doInBackground fetches the bitmap for the given URL
 * through PixabaySearchRequest on a worker thread, then onPostExecute puts it into the ImageView
 * on the UI thread.
 */
package com.meltadex.pixabayapp.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.meltadex.pixabayapp.api.PixabaySearchRequest;

import org.apache.commons.lang3.StringUtils;

public class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView mImageView;

    public ImageLoaderTask(ImageView imageView) {
        mImageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first argument passed to execute() is read; any further URLs are ignored.
        String imageURL = params[0];
        if (StringUtils.isBlank(imageURL)) {
            throw new IllegalStateException("image url must not be empty.");
        }
        return PixabaySearchRequest.getImageWithURL(imageURL);
    }

    @Override
    protected void onPostExecute(Bitmap image) {
        super.onPostExecute(image);

        mImageView.setImageBitmap(image);
    }
}
