package com.meltadex.pixabayapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.request.RequestOptions;
import com.fivehundredpx.greedolayout.GreedoLayoutSizeCalculator;
import com.meltadex.pixabayapp.activities.EditImageActivity;
import com.meltadex.pixabayapp.activities.UploadImagesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the device's external images that still exist on disk and whose path contains "Camera",
 * newest first, as tiles for a Greedo layout. The constructor queries the media store and filters
 * the paths. It then reads every image's bounds and EXIF orientation up front to fill an
 * aspect-ratio array that parallels the path list, and aspectRatioForIndex serves values from that
 * array. Tiles load their file with Glide, and a click opens EditImageActivity for a result.
 */
public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.PhotoViewHolder>
        implements  GreedoLayoutSizeCalculator.SizeCalculatorDelegate {
    /**
     * Index i here matches index i in _Image_Aspect_Ratios. The list is filled only in the
     * constructor, so the two stay aligned.
     */
    private List<String> _Images = new ArrayList<>();
    private Context _Context;
    private double [] _Image_Aspect_Ratios ;


    public StorageAdapter (Context context) {
        this._Context =  context;

        // Query the file paths of all external images, newest first
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA};
        // A null selection returns every external image row, newest first. The whole query and the
        // EXIF pass below run on the calling thread during construction.
        Cursor cursor = _Context.getContentResolver().query(images, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

        while (cursor.moveToNext()) {
            String absoluteFileName = cursor.getString(columnIndex);
            File file = new File(absoluteFileName);
//            only the images from camera
            if (file.exists() && absoluteFileName.contains("Camera"))
                _Images.add(absoluteFileName);
        }
        cursor.close();

        // The array is sized after filtering, so it has exactly one slot per kept path before the
        // ratios are computed.
        _Image_Aspect_Ratios = new double [_Images.size()];
        calculateImageAspectRatios();
    }

    @Override
    public double aspectRatioForIndex(int index) {
        // An index past the end returns a square ratio of 1.0 instead of throwing.
        if (index >= getItemCount()) {
            return 1.0;
        }
        return _Image_Aspect_Ratios[index];
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        public PhotoViewHolder(ImageView view) {
            super(view);
            this.mImageView = view;
        }
    }


    @Override
    public void onBindViewHolder(final StorageAdapter.PhotoViewHolder holder, final int position) {
        holder.mImageView.setBackgroundColor(Color.DKGRAY);
        Glide.with(_Context).load("file://" + _Images.get(position)).apply(RequestOptions.fitCenterTransform()).into(holder.mImageView);
        // MemoryCategory is set on the Glide singleton, so it affects every Glide load in the app,
        // not only this adapter's tiles.
        Glide.get(_Context).setMemoryCategory(MemoryCategory.LOW);

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_Context, EditImageActivity.class);
                // EditImageActivity reads these keys. Its result goes to the hosting activity with
                // request code EDIT_INTENT, so the context must be an Activity.
                intent.putExtra("FROM_UPLOAD", true);
                intent.putExtra("IMAGE",_Images.get(position));
                ((Activity) _Context).startActivityForResult(intent, UploadImagesActivity.EDIT_INTENT);
            }
        });
    }

    @Override
    public StorageAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The tile is built from the stored context rather than the parent's context.
        ImageView itemView = new ImageView(_Context);
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );

        return new StorageAdapter.PhotoViewHolder(itemView);
    }

    @Override
    public int getItemCount (){
        return _Images.size();
    }

    /**
     * Computes each ratio as width over height, and swaps the two for images stored rotated a
     * quarter turn. For example, a 4000 by 3000 file tagged ROTATE_90 gets 3000 / 4000 = 0.75 and
     * is laid out as portrait.
     */
    private void calculateImageAspectRatios () {
        // check the rotation of the image so the aspect ratio matches its display
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With bounds-only decoding, decodeFile fills outWidth and outHeight without allocating
        // pixels. The same options object is reused, and each decode overwrites those fields.
        options.inJustDecodeBounds = true;

        for (int i = 0; i < _Images.size(); i++) {
            // Starts at 0 so that a failed EXIF read counts as unrotated.
            int orientation = 0;
            try {
                ExifInterface exif = new ExifInterface(_Images.get(i));
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation= 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation= 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation= 270;
                        break;
                    // Other tag values, such as the mirrored ones, keep their raw tag number. None
                    // of these equals 90 or 270, so those images are treated as unrotated.
                    default:
                        break;
                }
            } catch (Exception ex) {
                Log.d("error orientation", ex.toString());
            }

            BitmapFactory.decodeFile(_Images.get(i), options);
            // Quarter-turn rotations swap the dimensions. A 180-degree turn keeps the same shape,
            // so it uses the plain ratio.
            if (orientation == 90 || orientation == 270) {
                _Image_Aspect_Ratios[i]= (double) options.outHeight / options.outWidth;
            } else {
                _Image_Aspect_Ratios[i]= (double) options.outWidth / options.outHeight;
            }

        }

    }

}
