/*
 * Holds one RecyclerView tile and looks up its ImageView once, when the holder is built, so
 * binding code can reach the image without searching the view tree again.
 */
package com.meltadex.pixabayapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.meltadex.pixabayapp.R;

/**
 * ViewHolder to handle the tiles
 *
 */

public class ImageTileViewHolder extends RecyclerView.ViewHolder {

    protected ImageView mImageView;

    public ImageTileViewHolder(View view) {
        super(view);
        mImageView = view.findViewById(R.id.tile_imageview);

    }
}
