/*
 * Shows one search result record as a zoomable image and steps it from a small preview up to
 * gallery quality. onCreateView loads the APP_PREVIEW image at once, then loadAppropriateSource
 * shows APP_GALLERY_HIGH if its key is already in the Picasso cache and APP_GALLERY_LOW otherwise,
 * and onScaleEnd asks for high quality after a zoom. A separate PREVIEW load goes into
 * TransparencyCheckTarget, which samples the bitmap's alpha and, for a transparent image, fades in
 * a raster background behind it. mCurrentQuality and the three-state mBackgroundShouldRaster are
 * shared by these paths, so the same quality is not loaded twice in a row and transparency is
 * measured once.
 */
package com.meltadex.pixabayapp.fragments;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ortiz.touch.TouchImageView;
import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.activities.ImageViewActivity;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.api.SearchAPIConstants;
import com.meltadex.pixabayapp.util.PicassoManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoWrapper;
import com.squareup.picasso.Target;

/**
 * Acts as the image view's scale listener. The record and position come from newInstance and are
 * also kept in the arguments, so a fragment recreated by the system still has them after onCreate.
 */
public class ImageViewFragment extends Fragment implements ScaleEndListener {

    private static final String TAG = ImageViewFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    public static final String KEY_RECORD = "record";
    public static final String KEY_POSITION = "position";
    public static final Integer DELAY_FOR_HQ_IMAGE_MS = 500;

    private View mMainView;

    private TouchImageView mImageView;
    private ImageView mRasterBG;
    private int mPosition;
    private PixabaySearchResultRecord mRecord;
    /**
     * Null until the PREVIEW bitmap has been measured, then true for a transparent image and false
     * for an opaque one; after the first measurement the value is not set again.
     */
    private Boolean mBackgroundShouldRaster = null;
    /**
     * Quality last passed to loadQuality; a later request for the same quality returns early.
     */
    private SearchAPIConstants.ImageQuality mCurrentQuality;
    /**
     * Picasso holds its targets weakly, so this target is kept in a field, and also as the image
     * view's tag, to stay reachable while a load into it is running.
     */
    private TransparencyCheckTarget mTransparencyCheckTarget = new TransparencyCheckTarget();

    private ImageViewActivity mImageViewActivity;
    /**
     * Whether the last checked key is in Picasso's cache: loadAppropriateSource sets it for
     * APP_GALLERY_HIGH, and loadQuality overwrites it for whichever quality it loads.
     */
    private boolean mFinalQualityIsCached;


    // ScaleListener
    @Override
    public void onScaleEnd() {
        // load hq image here

        loadQuality(
                SearchAPIConstants.ImageQuality.APP_GALLERY_HIGH,
                null);
    }

    // newInstance constructor for creating fragment with arguments
    public static ImageViewFragment newInstance(PixabaySearchResultRecord record, int position) {

        // Returns null instead of a fragment when there is no record, so callers must check the
        // result.
        if (record == null) {
            return null;
        }

        ImageViewFragment fragment = new ImageViewFragment();
        // The fields are set for immediate use, and the same values go into the arguments so that
        // onCreate can restore them after recreation.
        fragment.mRecord = record;
        fragment.mPosition = position;

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable(KEY_RECORD, record);
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mRecord = (PixabaySearchResultRecord) args
                    .getSerializable(KEY_RECORD);
            mPosition = args.getInt(KEY_POSITION);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Keeps the host only when it is an ImageViewActivity; under any other host the field
        // stays null.
        if (activity instanceof ImageViewActivity) {
            mImageViewActivity = (ImageViewActivity) activity;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mMainView = inflater.inflate(R.layout.fragment_image_view, container, false);
        // A new view shows no quality yet, whatever the previous view of this fragment showed.
        mCurrentQuality = null;

        getActivity().getApplicationContext();

        mImageView = mMainView.findViewById(R.id.imagescontainer_imageview_high_quality);
        mRasterBG = mMainView.findViewById(R.id.backgroundRaster_IV);

        // extend the scale of the touch image view:
        mImageView.setMaxZoom(mImageView.getMaxZoom() * 2.0f);


        // Hands this fragment to the image view as its listener; onScaleEnd then requests
        // APP_GALLERY_HIGH, which loadQuality skips once that quality is current.
        mImageView.setScaleStartListener(this);

        // The tag gives the transparency target a second strong reference for as long as the view
        // exists.
        mImageView.setTag(mTransparencyCheckTarget);
        // The small APP_PREVIEW image fills the view straight away; loadAppropriateSource below
        // replaces it with a gallery quality.
        PicassoManager.get().getPicasso().load(mRecord.getURLForQuality(SearchAPIConstants.ImageQuality.APP_PREVIEW))
                .stableKey(mRecord.getStableKey(SearchAPIConstants.ImageQuality.APP_PREVIEW))
                .into(mImageView);

        // Only the visible page checks transparency now. Hidden pages do it when
        // setUserVisibleHint(true) arrives; a page known to be transparent loads it again here, so
        // its new raster is shown.
        if (getUserVisibleHint() || Boolean.TRUE.equals(mBackgroundShouldRaster)) {
            // check the preview for transparency to decide on the raster background
            String url = mRecord.getURLForQuality(SearchAPIConstants.ImageQuality.PREVIEW);
            String stableKey = mRecord.getStableKey(SearchAPIConstants.ImageQuality.PREVIEW);
            PicassoManager.get().getPicasso().load(url)
                    .stableKey(stableKey)
                    .into(mTransparencyCheckTarget);
        }

        loadAppropriateSource();

        return mMainView;
    }

    /**
     * Chooses the starting gallery quality. A cached APP_GALLERY_HIGH is shown directly; otherwise
     * APP_GALLERY_LOW is loaded and high quality waits for onScaleEnd. It also runs each time
     * setUserVisibleHint reports the page as visible.
     */
    public void loadAppropriateSource() {

        mFinalQualityIsCached = PicassoWrapper.isCached(mRecord.getStableKey(SearchAPIConstants.ImageQuality.APP_GALLERY_HIGH));

        if (mFinalQualityIsCached) {
            loadQuality(SearchAPIConstants.ImageQuality.APP_GALLERY_HIGH, null);
        } else {
            loadQuality(SearchAPIConstants.ImageQuality.APP_GALLERY_LOW, null, true);
        }
    }


    public void loadQuality(final SearchAPIConstants.ImageQuality quality, Integer delay) {
        loadQuality(quality, delay, false);
    }

    /**
     * Does nothing while there is no view yet or when the quality is already current. A cached key
     * is loaded at once. Any other key is loaded later on the view's message queue, first from
     * disk only and then from the network if that fails.
     */
    public void loadQuality(final SearchAPIConstants.ImageQuality quality, Integer delay, boolean force) {

        if (mImageView == null) {
            return;
        }

        // Example: two zooms in a row both call onScaleEnd with APP_GALLERY_HIGH; the second call
        // returns here without starting a new load.
        if (mCurrentQuality == quality) {
            return;
        }

        // Set before the load starts, so a load that fails still counts as current, and a later
        // request for the same quality does not retry it.
        mCurrentQuality = quality;

        final String url = mRecord.getURLForQuality(quality);
        final String cacheKey = mRecord.getStableKey(quality);

        boolean isCached = mFinalQualityIsCached = PicassoWrapper.isCached(cacheKey);


        if (isCached) {

            // MemoryPolicy.NO_CACHE skips the memory cache lookup. noFade and noPlaceholder leave
            // the current picture in place until the new bitmap replaces it without animation.
            PicassoManager.get().getPicasso().load(url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .noFade()
                    .noPlaceholder()
                    .stableKey(mRecord.getStableKey(quality))
                    .into(mImageView);

        } else {

            if (mImageView == null) {
                throw new RuntimeException("no image view found");
            }

            // try the local cache first, fall back to the network on failure
            mImageView.post(new Runnable() {
                @Override
                public void run() {
                    // NetworkPolicy.OFFLINE limits Picasso to its disk cache; onError repeats the
                    // request without that policy so that it can reach the network.
                    PicassoManager.get().getPicasso().load(url)
                            .noFade()
                            .noPlaceholder()
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .stableKey(mRecord.getStableKey(quality))
                            .into(mImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    PicassoManager.get().getPicasso().load(url)
                                            .noFade()
                                            .noPlaceholder()
                                            .stableKey(mRecord.getStableKey(quality))
                                            .into(mImageView);
                                }
                            });
                }
            });

        }

    }

    /**
     * Moves the view back to APP_GALLERY_LOW. It then issues a request for the high-quality URL
     * that bypasses both the memory and the HTTP cache, into a target that ignores the result.
     */
    public void removeHighResFromMemory() {
        loadQuality(SearchAPIConstants.ImageQuality.APP_GALLERY_LOW, null, true);
        String url = mRecord.getURLForQuality(SearchAPIConstants.ImageQuality.APP_GALLERY_HIGH);
        PicassoManager.get().getPicasso().load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    /**
     * Makes the raster background visible and fades its alpha from 0 to 1 over 1500 ms. It returns
     * early once the fragment no longer has an activity.
     */
    public void turnBackgroundRaster() {

        if (getActivity() == null) {
            // closed
            return;
        }

        // Alpha follows getAnimatedFraction; with the default interpolator it reaches 0.5 at 750
        // ms.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        valueAnimator.setDuration(1500);

        // The raster view is null when the PREVIEW check finishes before onCreateView, which can
        // happen after setUserVisibleHint; in that case the fade has no visible effect.
        if (mRasterBG != null) {
            mRasterBG.setVisibility(View.VISIBLE);
        }

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mRasterBG != null) {
                    mRasterBG.setAlpha(animation.getAnimatedFraction());
                }
            }
        });
        valueAnimator.start();
    }


    /**
     * Measures transparency only while the result is still unknown, then picks a gallery quality.
     * Before onCreateView, loadQuality returns early because there is no view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            if (mBackgroundShouldRaster == null) {
                String url = mRecord.getURLForQuality(SearchAPIConstants.ImageQuality.PREVIEW);
                String stableKey = mRecord.getStableKey(SearchAPIConstants.ImageQuality.PREVIEW);
                PicassoManager.get().getPicasso().load(url)
                        .stableKey(stableKey)
                        .into(mTransparencyCheckTarget);
            }

            loadAppropriateSource();
        }

    }

    /**
     * Receives the PREVIEW bitmap, decides once whether it is transparent, and applies the raster
     * background to transparent images.
     */
    private class TransparencyCheckTarget implements Target {

        // average alpha (out of 255) below which the image counts as transparent
        private static final int ALPHA_THRESHOLD = 240;


        /**
         * Compares the summed alpha of pixels 0, 3, 6 and so on with a third of the pixel count
         * times 240. Example with 9 fully opaque pixels: 3 samples add up to 765, the threshold is
         * 9/3*240 = 720, and the result is false.
         */
        private boolean checkIfAlpha(Bitmap bitmap) {

            int sum = 0;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];


            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            // check every third pixel
            for (int i = 0; i < (pixels.length); i++) {

                if (i % 3 != 0) {
                    continue;
                }
                sum += Color.alpha(pixels[i]);
            }

            // Integer division: with 10 pixels this is 3 * 240 = 720.
            int threshold = pixels.length / 3 * ALPHA_THRESHOLD;

            return sum < threshold;
        }

        /**
         * On the first bitmap it measures and stores the result. Later bitmaps show the raster
         * again only for an image already known to be transparent, as happens when a recreated
         * view reloads the PREVIEW image.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            if (mBackgroundShouldRaster == null) {

                if (checkIfAlpha(bitmap)) {
                    turnBackgroundRaster();
                    mBackgroundShouldRaster = true;
                } else {
                    mBackgroundShouldRaster = false;
                }
            } else if (mBackgroundShouldRaster) {
                turnBackgroundRaster();
            }
        }

        /**
         * A failed load leaves mBackgroundShouldRaster null, so the next setUserVisibleHint(true)
         * runs the check again.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

}
