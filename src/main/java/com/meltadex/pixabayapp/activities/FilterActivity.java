/*
 * Loads a bitmap from a file path given in the start intent, hands it to a TransformationFragment
 * and wires the rotate, flip and crop-frame controls to that fragment. After each action,
 * updateLayout reads the fragment's flip, rotation and selection-frame state and tints the
 * matching icons and labels blue when active. When rotate or flip returns false, or when leaving
 * while the frame is active, a dialog offers to apply the crop or close without a result. Leaving
 * with an image asks whether to use it; accepting writes a JPEG to app-private storage and returns
 * its absolute path with RESULT_OK, while every other exit returns RESULT_CANCELED.
 */
package com.meltadex.pixabayapp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.fragments.TransformationFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * User-activity to rotate, flip and crop the image.
 *
 */
public class FilterActivity extends PixabayActivity {

    /**
     * Bar holding the transform controls; it is hidden while mConfirmLayout is shown and restored
     * by accept or cancel, so only one of the two bars is visible at a time.
     */
    private LinearLayout mToolsBar;

    /**
     * Made visible together with mImageProgressBar by imageProcess(true) and hidden with it by
     * imageProcess(false).
     */
    private Button mBlockerButton;

    private ProgressBar mProgressBar;
    private ProgressBar mImageProgressBar;

    private ImageButton mCancelButton;
    private ImageButton mOkButton;
    private ImageButton mBackButton;

    /**
     * Ok/cancel bar shown by verhaeltnisClicked; acceptNewTransformImage and cancelButtonPressed
     * hide it again and bring back mToolsBar.
     */
    private RelativeLayout mConfirmLayout;

    private ImageView mMainImage;
    private TextView mDrehenText;
    private TextView mHorizSpiegelnText;
    private TextView mVertSpiegelnText;
    private TextView mVerhaeltnisText;
    private ImageView mDrehenImage;
    private ImageView mHorizSpiegelnImage;
    private ImageView mVertSpiegelnImage;
    private ImageView mVerhaeltnisImage;

    private RelativeLayout mVertSpiegelnLayout;
    private RelativeLayout mHorizSpiegelnLayout;
    private RelativeLayout mDrehenLayout;
    private RelativeLayout mVerhaeltnisLayout;
    private RelativeLayout mTransformLayout;

    /**
     * Key under which the absolute path of the saved JPEG is placed in the RESULT_OK intent.
     */
    public final static String EXTRA_RESULT_IMAGE_PATH = "resultImagePath";
    /**
     * Key the caller must use for the source image path; getImageExtra reads it from the intent
     * extras and decodes the file.
     */
    public final static String KEY_ORIGINAL_IMAGE_PATH = "originalImagePath";

    /**
     * Source image path taken from the start intent, stored by getImageExtra.
     */
    private String mPath;

    /**
     * Name of the output file inside getFilesDir(); it is deleted and rewritten each time the user
     * accepts, so a returned path always points at the latest saved image.
     */
    public static final String TEMP_IMAGE_FILE_NAME = "pixabayTempImage.jpg";

    /**
     * Owns the image and all transform state; every click handler and updateLayout query or change
     * it, so it must exist before addFunctions runs.
     */
    private TransformationFragment mTransformationFragment;

    /**
     * Sets the orientation, hides the action bar and loads the image passed with the intent.
     * Closes the activity if no image could be loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed from the use_landscape boolean resource, so it can differ per
        // device configuration without code changes.
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.use_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Hide ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_filter);

        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which is the case handled by the else branch.
        Bitmap bitmap = getImageExtra();
        if (bitmap != null) {
            initViews(bitmap);
            addFunctions();
        } else {
            // Without a bitmap no views or listeners are bound; the activity finishes at once with
            // RESULT_CANCELED.
            closeViewWithoutResult();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gets the image path stored to config this activity.
     *
     * @return the image stored in the path of this activity
     */
    private Bitmap getImageExtra() {
        // Expects the start intent to carry extras containing KEY_ORIGINAL_IMAGE_PATH.
        Bundle extras = getIntent().getExtras();
        mPath = extras.getString(KEY_ORIGINAL_IMAGE_PATH);
        return BitmapFactory.decodeFile(mPath);
    }

    /**
     * Inits the GUI and their Components.
     */
    protected void initViews(Bitmap bitmap) {

        mToolsBar = findViewById(R.id.navigation_transform);
        mBlockerButton = findViewById(R.id.blocker_btn);
        mProgressBar = findViewById(R.id.progressbar);
        mImageProgressBar = findViewById(R.id.image_progress_pb);

        mCancelButton = findViewById(R.id.button_close);
        mOkButton = findViewById(R.id.button_ok);
        mConfirmLayout = findViewById(R.id.navigation_confirm);

        mDrehenText = findViewById(R.id.rotate_text);
        mHorizSpiegelnText = findViewById(R.id.horiz_flip_text);
        mVertSpiegelnText = findViewById(R.id.vert_flip_text);
        mVerhaeltnisText = findViewById(R.id.relation_text);

        mDrehenImage = findViewById(R.id.rotate_image);
        mHorizSpiegelnImage = findViewById(R.id.horiz_flip_image);
        mVertSpiegelnImage = findViewById(R.id.vert_flip_image);
        mVerhaeltnisImage = findViewById(R.id.relation_image);

        mDrehenLayout = findViewById(R.id.rotate_layout);
        mHorizSpiegelnLayout = findViewById(R.id.horiz_flip_layout);
        mVertSpiegelnLayout = findViewById(R.id.vert_flip_layout);
        mVerhaeltnisLayout = findViewById(R.id.relation_layout);

        mBackButton = findViewById(R.id.back_ibtn);

        // The decoded bitmap is passed to the fragment, which from then on holds the image; the
        // activity keeps no copy of its own.
        mTransformationFragment = TransformationFragment.newInstance(bitmap);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.transformation_fragment_placeholder, mTransformationFragment);
        ft.commit();
    }

    /**
     * Adds the functions to the GUI.
     */
    private void addFunctions() {

        // Each control only forwards to a handler; the handlers change the fragment and then call
        // updateLayout so the highlighting follows the new state.
        mDrehenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drehenClicked();
            }
        });
        mHorizSpiegelnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                horizSpiegelnClicked();
            }
        });
        mVertSpiegelnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vertSpiegelnClicked();
            }
        });
        mVerhaeltnisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verhaeltnisClicked();
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButtonPressed();
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButtonClicked();
            }
        });

        // Runs once after binding so the icons and label colours match the fragment's initial
        // state before any click.
        updateLayout();
    }

    /**
     * The system back key takes the same path as the on-screen back button, so unsaved changes or
     * an open crop frame still trigger the dialogs.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Is called if the ok button would be clicked.
     */
    private void okButtonClicked() {
        acceptNewTransformImage();
    }


    /**
     * Is called if the drehen button would be clicked.
     */
    private void drehenClicked() {
        // A false result from the fragment opens the crop dialog, which forces the user to apply
        // the crop or discard everything before going on.
        boolean isOkay = mTransformationFragment.rotateImage();
        if (!isOkay) {
            showVerhaeltnisDialog();
        }

        updateLayout();
    }

    /**
     * Is called if the horizontal spiegel button would be clicked.
     */
    private void horizSpiegelnClicked() {
        boolean isOkay = mTransformationFragment.flipImageHorizontal();
        if (!isOkay) {
            showVerhaeltnisDialog();
        }
        updateLayout();
    }

    /**
     * Is called if the vertical spiegel button would be clicked.
     */
    private void vertSpiegelnClicked() {
        boolean isOkay = mTransformationFragment.flipImageVertical();
        if (!isOkay) {
            showVerhaeltnisDialog();
        }
        updateLayout();
    }


    /**
     * Is called if the ratio button would be clicked.
     */
    private void verhaeltnisClicked() {
        // Toggles the frame, yet the confirm bar is shown either way; the user must then press ok
        // or cancel to bring the tools bar back.
        mTransformationFragment.showSelectionFrame(!mTransformationFragment.isSelectionFrameActive());
        mConfirmLayout.setVisibility(View.VISIBLE);
        mToolsBar.setVisibility(View.GONE);

        updateLayout();
    }

    /**
     * Is called if a image is confirmed by the graphic user.
     * accepts the new state of the image
     */
    private void acceptNewTransformImage() {
        // The bars are swapped back before useNewImage commits the current transform in the
        // fragment.
        mConfirmLayout.setVisibility(View.GONE);
        mToolsBar.setVisibility(View.VISIBLE);
        mTransformationFragment.useNewImage();

        updateLayout();
    }

    /**
     * Is called if the cancel button was pressed
     */
    private void cancelButtonPressed() {
        mConfirmLayout.setVisibility(View.GONE);
        mToolsBar.setVisibility(View.VISIBLE);

        // Cancel hides the frame without calling useNewImage, so the pending crop is not applied.
        mTransformationFragment.showSelectionFrame(false);

        updateLayout();
    }

    /**
     * update the drawable of the modes
     */
    private void updateLayout() {
        //highlight the modes that are currently active
        mHorizSpiegelnImage.setImageResource(
                mTransformationFragment.getHorizontalFlipped() ? R.drawable.ic_flip_blue : R.drawable.ic_flip);
        mHorizSpiegelnText.setTextColor(
                ContextCompat.getColor(
                        this,
                        mTransformationFragment.getHorizontalFlipped() ? R.color.blue : R.color.white
                ));
        mVertSpiegelnImage.setImageResource(
                mTransformationFragment.getVerticalFlipped() ? R.drawable.ic_flip_vert_blue : R.drawable.ic_flip_vert);
        mVertSpiegelnText.setTextColor(
                ContextCompat.getColor(
                        this,
                        mTransformationFragment.getVerticalFlipped() ? R.color.blue : R.color.white)
        );
        mVerhaeltnisImage.setImageResource(
                mTransformationFragment.isSelectionFrameActive() ?
                        R.drawable.ic_photo_size_select_large_blue :
                        R.drawable.ic_photo_size_select_large);
        mVerhaeltnisText.setTextColor(
                ContextCompat.getColor(
                        this,
                        mTransformationFragment.isSelectionFrameActive() ? R.color.blue : R.color.white)
        );
        // A rotation state above zero highlights rotate; for example state 0 gives the white icon
        // and white text, state 1 gives blue for both, since the text check (<= 0 for white) is
        // the inverse of the icon check.
        mDrehenImage.setImageResource(
                mTransformationFragment.getMomentaryRotationState() > 0
                ? R.drawable.ic_rotate_right_blue
                : R.drawable.ic_rotate_right
        );
        mDrehenText.setTextColor(
                ContextCompat.getColor(
                        this,
                        mTransformationFragment.getMomentaryRotationState() <= 0 ? R.color.white : R.color.blue)
        );
    }

    /**
     * Disable / Enable the Progressbar for the image.
     *
     * @param isProcessing is /is not visible
     */
    private void imageProcess(boolean isProcessing) {
        // Blocker and image progress bar are always switched together, both VISIBLE or both GONE.
        if (isProcessing) {
            mBlockerButton.setVisibility(View.VISIBLE);
            mImageProgressBar.setVisibility(View.VISIBLE);
        } else {
            mBlockerButton.setVisibility(View.GONE);
            mImageProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a dialog that the crop function was used
     * so you can apply the selected crop area or close without a result
     */
    private void showVerhaeltnisDialog() {
        // The dialog cannot be dismissed by back or by touching outside, so one of its two buttons
        // must be chosen.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.t_crop));

        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.t_apply_crop));

        // Setting OK Button
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.t_apply),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // runOnUiThread runs the runnable at once when already on the UI thread,
                        // as dialog clicks are.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                acceptNewTransformImage();
                            }
                        });
                    }
                });

        // Setting cancel Button
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.t_dismiss),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing discards all transforms and finishes with RESULT_CANCELED.
                        closeViewWithoutResult();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Asks if the transformed image should be used; if so it is saved
     * to a temporary file and its path is returned as result
     */
    private void showUseNewImageDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.t_apply));

        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.t_use_image_message));

        // Setting OK Button
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.t_use),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // openFileOutput writes into getFilesDir(), so this File is the
                                // same file that is written below and later checked for existence.
                                File existingFile = new File(getFilesDir(), TEMP_IMAGE_FILE_NAME);

                                //delete existing image
                                if (existingFile.exists()) {
                                    existingFile.delete();
                                }

                                boolean success = true;
                                FileOutputStream out = null;
                                try {
                                    // MODE_PRIVATE keeps the file private to the app; the image is
                                    // compressed as JPEG at quality 100.
                                    out = openFileOutput(TEMP_IMAGE_FILE_NAME, Context.MODE_PRIVATE);
                                    //create new file
                                    success = mTransformationFragment.getImage().compress(Bitmap.CompressFormat.JPEG, 100, out);
                                } catch (Exception e) {
                                    // Any exception during opening or compressing, including a
                                    // null image from the fragment, marks the save as failed.
                                    e.printStackTrace();
                                    success = false;
                                } finally {
                                    try {
                                        if (out != null) {
                                            out.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A failed close also counts as failure, since buffered
                                        // bytes may not have reached the file.
                                        success = false;
                                    }
                                }

                                // Saving counts as done only if the JPEG was written, no exception
                                // was caught and the file exists.
                                if (success && existingFile.exists()) {
                                    //give extra result
                                    Intent outIntent = new Intent();
                                    // The caller receives the absolute path, not the bitmap, and
                                    // must read the file itself.
                                    outIntent.putExtra(EXTRA_RESULT_IMAGE_PATH, existingFile.getAbsolutePath());
                                    setResult(RESULT_OK, outIntent);
                                    // setResult is called before finish so the result is delivered
                                    // to the caller.
                                    finish(); //closes the activity
                                } else {
                                    // A failed save finishes with RESULT_CANCELED rather than
                                    // returning a path to a missing or partial file.
                                    closeViewWithoutResult();
                                }
                            }
                        });
                    }
                });

        // Setting cancel Button
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.t_dismiss),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeViewWithoutResult();
                            }
                        });

                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * method to finish this activity and check if it is necessary to show ask dialogs
     */
    private void finishActivity() {
        // An active selection frame is checked first, so a pending crop is resolved through its
        // dialog before the save question; with no frame and no image the activity closes
        // directly.
        if (mTransformationFragment.isSelectionFrameActive()) {
            showVerhaeltnisDialog();
        } else if (mTransformationFragment.hasImage()) {
            showUseNewImageDialog();
        } else {
            closeViewWithoutResult();
        }
    }

    /**
     * close this view without sending any extra data
     */
    private void closeViewWithoutResult(){
        // An empty intent with RESULT_CANCELED is used for every exit without a saved image:
        // decode failure, a dismissed dialog and a failed save.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
