package com.meltadex.pixabayapp.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.view.FrameSelector;

/**
 * Shows a bitmap and applies rotation, flips and cropping to it. Each operation replaces mImage
 * with a new bitmap. Rotation and flips are refused while the selection frame is visible.
 */
public class TransformationFragment extends Fragment {
    private View mMainView;
    private ImageView mImageView;
    private Bitmap mImage;
    private FrameSelector mFrameSelector;

    private int momentaryRotationState = 0; // 4 states 0 1 2 3, which need X * 90 degree rotation

    //tracks whether the image is currently flipped in each direction
    private boolean momentaryHorizontalFlippedState = false;
    private boolean momentaryVerticalFlippedState = false;

    //determines, if the image was resized (after a call on useNewImage)
    private boolean resizedImage = false;

    public TransformationFragment() {

    }

    /**
     * The bitmap is kept only in a field, not in the arguments. A fragment recreated by the system
     * therefore starts with mImage null, which onCreateView checks for.
     */
    public static TransformationFragment newInstance(Bitmap image) {
        TransformationFragment fragment = new TransformationFragment();
        fragment.mImage = image;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_transformation, container, false);
        mImageView = mMainView.findViewById(R.id.transformation_image_iv);
        mFrameSelector = mMainView.findViewById(R.id.transformation_frameSelector);

        // The frame selector needs the bitmap size to map its frame onto bitmap pixels.
        if (mImage != null){
            mImageView.setImageBitmap(mImage);
            mFrameSelector.setBitmapSize(mImage.getWidth(), mImage.getHeight());
        }
        return mMainView;
    }

    /**
     * determines, if the frame is visible or not
     * @return true, if frame is visible
     */
    public boolean isSelectionFrameActive(){
        // False before onCreateView has created the frame selector.
        return mFrameSelector != null && mFrameSelector.isFrameVisible();
    }

    /**
     * determines, if the image was resized
     * @return resize status
     */
    public boolean isResized() {
        // Set by a crop in useNewImage and never cleared in this class, not even by addImage.
        return resizedImage;
    }

    /**
     * setting a new image and resetting the states, so that the image after this call will looks like original
     * - rotation-state and horizontal/vertical flip states will be reset
     * @param newImage  the new image to place in the transformational view
     */
    public void addImage(Bitmap newImage){
        //reset states, so that the new image is in his original state
        momentaryHorizontalFlippedState = false;
        momentaryVerticalFlippedState = false;
        momentaryRotationState = 0;

        // The states are reset before the new bitmap is shown, so the getters never describe the
        // old image's transformations.
        setImage(newImage);
    }

    /**
     * internal function, which sets the given bitmap, as the new image to work on and place it on the imageView
     * @param bitmap    the new image to work on
     */
    private void setImage(Bitmap bitmap){
        // set the bitmap as the new image to work on
        mImage = bitmap;
        // set the new bitmap on the imageView
        mImageView.setImageBitmap(mImage);
        // set the size of the image within the frameSelector
        mFrameSelector.setBitmapSize(mImage.getWidth(), mImage.getHeight());
    }

    /**
     * shows or hides a selection frame on the image
     * @param show  true, if frame should be visible
     */
    public void showSelectionFrame(boolean show){
        // Requires mImage to be non-null. Refreshing the size first keeps the frame matched to the
        // bitmap after rotations have swapped its width and height.
        if (show) // update frameSelector with the bitmap
            mFrameSelector.setBitmapSize(mImage.getWidth(), mImage.getHeight());

        // set the status on the frameselector
        mFrameSelector.setShowFrame(show);
    }

    /**
     * rotates the image 90 degree to the right
     * @return  true if rotation was successful
     */
    public boolean rotateImage(){
        // rotation is only allowed, if the frame is currently not visible
        if (!mFrameSelector.isFrameVisible()){
            // update rotation state
            momentaryRotationState++;
            // The state stays in 0..3; four rotations bring it back to 0.
            if (momentaryRotationState >= 4) {momentaryRotationState = 0;}

            // create matrix for image, which will be used to make the rotation
            Matrix matrix = new Matrix();
            // A 90 degree turn swaps the dimensions, e.g. 800x600 becomes 600x800. setImage passes
            // the new size to the frame selector.
            matrix.postRotate(90);

            // copy the image at its current size
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(mImage, mImage.getWidth(), mImage.getHeight(), true);

            // get rotated bitmap
            Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

            //place rotated on the frameSelector
            setImage(rotatedBitmap);

            return true;
        }
        return false;
    }

    /**
     * reverts the image in the vertical direction
     * @return true, if flip was successful
     */
    public boolean flipImageVertical(){
        // flipping is only allowed, when the frame is currently not visible
        if (!mFrameSelector.isFrameVisible()){
            //update state
            momentaryVerticalFlippedState = !momentaryVerticalFlippedState;

            //configure matrix for the image, which will be used to make the revert (vertical)
            Matrix matrix = new Matrix();
            // A scale of -1 on y mirrors top to bottom. A second flip restores the original and
            // toggles the state back.
            matrix.preScale(1.0f, -1.0f);

            //create the bitmap with full image size with applied matrix for reverting
            Bitmap flippedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImage.getWidth(), mImage.getHeight(),matrix, true);

            //place the flipped bitmap int the mainView
            setImage(flippedBitmap);

            return true;
        }
        return false;
    }

    /**
     * reverts the image in the horizontal direction
     * @return true, if flip was successful
     */
    public boolean flipImageHorizontal(){
        // flipping is only allowed, when the frame is currently not visible
        if (!mFrameSelector.isFrameVisible()){
            //update state
            momentaryHorizontalFlippedState = !momentaryHorizontalFlippedState;

            //configure matrix for the image, which will be used to make the revert (horizontal)
            Matrix matrix = new Matrix();
            // A scale of -1 on x mirrors left to right. A second flip restores the original and
            // toggles the state back.
            matrix.preScale(-1.0f, 1.0f);

            //create the bitmap with full image size with applied matrix for reverting
            Bitmap flippedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImage.getWidth(), mImage.getHeight(),matrix, true);

            //place the flipped bitmap int the mainView
            setImage(flippedBitmap);

            return true;
        }
        return false;
    }

    /**
     * indicates, if currently the image is horizontal flipped
     * @return  true, if is flipped
     */
    public boolean getHorizontalFlipped(){
        return momentaryHorizontalFlippedState;
    }

    /**
     * indicates, if currently the image is vertical flipped
     * @return true, if is flipped
     */
    public boolean getVerticalFlipped(){
        return momentaryVerticalFlippedState;
    }

    /**
     * get current rotation state
     * @return the rotation state 0 1 2 3
     */
    public int getMomentaryRotationState(){
        return momentaryRotationState;
    }



    /**
     * gets the current selected frame and creates a new Bitmap out of this selection.
     * If no frame is visible, it will return the bitmap
     * @return  the new created bitmap, which will be used to work on
     */
    public Bitmap useNewImage(){
        // The frame rectangle is in bitmap pixels and must lie inside mImage, otherwise
        // Bitmap.createBitmap throws. After the crop, the frame is hidden so rotate and flip work
        // again.
        if (mFrameSelector.isFrameVisible()){
            //get rectangle of selected frame in terms of the bitmaps dimension
            Rect selectedFrame = mFrameSelector.getSelectedFrameInBitmap();
            // creates a temporary bitmap
            Bitmap bmp = Bitmap.createBitmap(
                    mImage,                     // src bitmap from which it is created
                    selectedFrame.left,         // start x coordinate
                    selectedFrame.top,          // start y coordinate
                    selectedFrame.width(),      // width of the new bitmap
                    selectedFrame.height()      // height of the new bitmap
            );

            //use the created bitmap as new image to work on
            setImage(bmp);
            // Image was resized
            resizedImage = true;
            //hide selection frame
            mFrameSelector.setShowFrame(false);
        }
        // return the created bitmap or the bitmap, which is already in use
        return mImage;
    }

    public boolean hasImage(){
        return mImage != null;
    }

    public Bitmap getImage(){
        return mImage;
    }
}
