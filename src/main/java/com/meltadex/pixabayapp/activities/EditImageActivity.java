/*
 * Lets the user review a comma-separated tag list for one image, then either upload a local image
 * file with those tags or save new tags for an existing photo; the FROM_UPLOAD intent extra picks
 * the mode. onCreate binds views, reads extras and then wires listeners. That order matters:
 * getExtra draws into views from initViews, and addFunctions branches on the mode that getExtra
 * sets. The suggest button turns the image into small JPEG bytes for requestTags, whose confident
 * concepts are merged into the field and cleaned by checkTags. A request greys out the controls
 * through disable(), and enable() restores them; a successful upload or save stores the text as
 * LAST_TAGS and finishes with a result.
 */
package com.meltadex.pixabayapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import clarifai2.api.ClarifaiBuilder;
import clarifai2.api.ClarifaiClient;
import clarifai2.api.ClarifaiResponse;
import clarifai2.dto.input.ClarifaiImage;
import clarifai2.dto.input.ClarifaiInput;
import clarifai2.dto.model.output.ClarifaiOutput;
import clarifai2.dto.prediction.Concept;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabayCompletionListener;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.api.PixabayUploadRequest;
import com.meltadex.pixabayapp.api.SearchAPIConstants;
import com.meltadex.pixabayapp.util.ErrorToast;
import com.meltadex.pixabayapp.util.ImageBlur;
import com.meltadex.pixabayapp.util.NetworkUtils;
import com.meltadex.pixabayapp.util.PicassoManager;
import com.meltadex.pixabayapp.util.SettingsManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.PicassoWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class EditImageActivity extends PixabayActivity {
    private static final String TAG = EditImageActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Request code for FilterActivity; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    private static final int EDIT_IMAGE_INTENT_RESULT_KEY = 1002;

    private RelativeLayout _Blur_Layout;
    private RelativeLayout _Bottom_Layout;
    private ImageButton _Edit_Image_Button;
    private ImageView _Image;
    private ImageView _Image_2;
    private ImageView _Edit_Image_Shadow;
    private TextView _Header;
    private Button _Button_Used_Last;
    private EditText _EditText;
    private Button _Button_Suggest;
    private Button _Button_Upload;
    private ProgressBar _ProgressBar;
    /**
     * Set once the saved tags have been inserted, so enable() keeps the used-last button disabled
     * for the rest of this screen's life.
     */
    private boolean _Is_Button_Used_Last_Used = false;
    private SharedPreferences _Prefs;
    /**
     * Text stored by the last successful upload or save; null when none exists, which keeps the
     * used-last button disabled from the start.
     */
    private String _Last_Tags;
    private boolean _Is_From_Upload;
    /**
     * JPEG bytes at quality 10 built by the suggest button; an encode that fails leaves the
     * previous value in place.
     */
    private byte[] _Image_Bytes;
    /**
     * Local file of the image to upload; replaced by the filtered file's path when FilterActivity
     * returns a file that exists.
     */
    private String _Path;
    /**
     * Blurred background, written by showBitmap or by the preview download task, and recycled in
     * onDestroy.
     */
    private Bitmap blurred_Bitmap;
    /**
     * Full decode of _Path, used only as input to the blur; showBitmap recycles it right after
     * blurring.
     */
    private Bitmap bitmap;
    private String _Url;
    private String _Url_Preview;
    /**
     * Photo id for both the get-tags and the update-tags calls; Bundle.getInt gives 0 when the
     * extra is absent.
     */
    private int _Id;
    private PixabaySearchResultRecord _Record;

    /**
     * checkTags removes entries that equal one of these exactly and case-sensitively, so "no
     * person" is dropped but "No person" stays.
     */
    private static final String[] _Remove_Tags = {"keine person", "no person", "leer", "empty", "innerhalb", "inside", "ausserhalb", "outside", "ein", "one", "zwei", "two", "drei", "three"};

    @Override
    protected void onDestroy() {
        // Both bitmaps are recycled once the screen is gone, not at finish, while the closing
        // screen may still draw the background built from blurred_Bitmap.
        super.onDestroy();
        // Empties Glide's memory cache for this app before the two bitmaps below are recycled.
        Glide.get(this).clearMemory();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (blurred_Bitmap != null && !blurred_Bitmap.isRecycled()) {
            blurred_Bitmap.recycle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A resource boolean locks the screen to either the sensor landscape pair or the sensor
        // portrait pair, so it never turns between the two.
        if (getResources().getBoolean(R.bool.use_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_edit_images);
        initViews();
        getExtra();
        addFunctions();
    }

    private void getExtra() {
        // getExtras() must return a bundle, so the intent needs at least one extra; a missing
        // FROM_UPLOAD reads as false and selects edit mode.
        _Is_From_Upload = getIntent().getExtras().getBoolean("FROM_UPLOAD");
        _Path = getIntent().getExtras().getString("IMAGE");
        _Url = getIntent().getExtras().getString("URL");
        _Url_Preview = getIntent().getExtras().getString("URL_PREVIEW");
        _Id = getIntent().getExtras().getInt("ID");
        _Record = (PixabaySearchResultRecord) getIntent().getSerializableExtra("record");

        // Upload mode draws the local file. Edit mode shows the preview, a larger gallery copy, a
        // blurred background and the photo's current tags.
        if (_Is_From_Upload) {
            showBitmap();
        } else {
            // Turns the upload button into a save button with a check icon; initViews had set the
            // upload icon first.
            _Button_Upload.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(EditImageActivity.this, R.drawable.ic_check), null, null, null);
            _Button_Upload.setText(getString(R.string.t_save));
            // The preview goes into _Image, and the higher-quality copy chosen below goes into
            // _Image_2.
            Glide.with(this)
                    .load(_Url_Preview)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(_Image);

            // Tries the high gallery key first, then the low one. If only LOW is cached, quality
            // is LOW and loads from cache; if neither is, quality stays LOW and is tried offline
            // below.
            SearchAPIConstants.ImageQuality quality = SearchAPIConstants.ImageQuality.APP_GALLERY_HIGH;
            boolean cached = PicassoWrapper.isCached(_Record.getStableKey(quality));
            if (!cached) {
                quality = SearchAPIConstants.ImageQuality.APP_GALLERY_LOW;
                cached = PicassoWrapper.isCached(_Record.getStableKey(quality));
            }
            // A cached copy loads through Picasso directly; NO_CACHE only bypasses Picasso's
            // memory cache.
            if (cached) {
                PicassoManager.get().getPicasso().load(_Record.getURLForQuality(quality))
                        .memoryPolicy(MemoryPolicy.NO_CACHE).noFade().into(_Image_2);
            } else {
                // NetworkPolicy.OFFLINE forbids the network, so with no cached copy the load fails
                // into onError, where Glide fetches _Url over the network instead.
                PicassoManager.get().getPicasso().load(_Record.getURLForQuality(quality))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .noFade().into(_Image_2, new com.squareup.picasso.Callback() {
                    // Nothing to do: Picasso has already set the image.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Glide.with(EditImageActivity.this)
                                .load(_Url)
                                .apply(RequestOptions.fitCenterTransform())
                                .into(_Image_2);
                    }
                });
            }

            //bitmap blured
            new AsyncTask<Void, Void, Boolean>() {

                // This field hides the activity's own bitmap field. The finally block below
                // therefore recycles only the downloaded copy, never the one onDestroy() handles.
                Bitmap bitmap;

                @Override
                protected void onPreExecute() { // Executed before the doInBackground method
                }

                // Downloads the preview, blurs it and posts the result as background. Any failure
                // is swallowed, which leaves the background unchanged; the task returns true in
                // every case.
                @Override
                protected Boolean doInBackground(Void... voids) {
                    InputStream in = null;

                    try {
                        in = new URL(_Url_Preview).openStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        // The blur runs before the finally block recycles the downloaded bitmap,
                        // so ImageBlur reads it while it is still valid.
                        blurred_Bitmap = ImageBlur.Blur(EditImageActivity.this, bitmap);

                        // Views may only be changed on the main thread, so the background is
                        // posted there from this worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _Blur_Layout.setBackground(new BitmapDrawable(getResources(), blurred_Bitmap));
                            }
                        });
                    } catch (Exception ignored) {
                    } finally {
                        // Recycles the downloaded copy whether the blur succeeded or threw.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        try {
                            if (in != null) in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) { // Executed after the doInBackground method

                }
            }.execute();

            // Fetches the photo's current tags so the field starts with them.
            AuthedRequest get = new AuthedRequest();
            get.chooseItem(AuthedRequest.ItemType.Photo, _Id);
            get.performGetTagsCall(new PixabayCompletionListener() {
                @Override
                public void onComplete(final JSONObject response, PixabayError error) {
                    // On error a toast is shown and the field keeps whatever text it had.
                    if (error != null) {
                        new ErrorToast(error, EditImageActivity.this).show();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Flattens the tags array text into the field's format:
                                // ["sky","blue"] loses quotes to [sky,blue], loses brackets to
                                // sky,blue, and gets ", " to become sky, blue. A missing key
                                // leaves the field unchanged.
                                _EditText.setText(response.getString("tags").replace("\"", "").replace("[", "").replace("]", "").replace(",", ", "));
                            } catch (JSONException e) {
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Binds every view, sets up the tag field's keyboard and loads the tags saved by an earlier
     * upload or save.
     */
    @Override
    protected void initViews() {
        _Blur_Layout = findViewById(R.id.blurlayout);
        _Bottom_Layout = findViewById(R.id.top_editimages_R2L);
        _Image = findViewById(R.id.imageview);
        _Header = findViewById(R.id.back_editimages_TV);
        _Image_2 = findViewById(R.id.imageview_2);
        _ProgressBar = findViewById(R.id.progressbar);
        _Button_Suggest = findViewById(R.id.button_suggest);
        _Button_Upload = findViewById(R.id.button_upload);
        _Button_Used_Last = findViewById(R.id.button_used_last);
        _EditText = findViewById(R.id.edittext);
        // The keyboard offers a Done action and a plain text layout.
        _EditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        _EditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        _Edit_Image_Button = findViewById(R.id.edit_ibtn);
        _Edit_Image_Shadow = findViewById(R.id.edit_shadow);
        // One preference file serves both modes; LAST_TAGS in it is written only after a
        // successful upload or save.
        _Prefs = getSharedPreferences("EDIT_ACTIVITY", MODE_PRIVATE);
        _Last_Tags = _Prefs.getString("LAST_TAGS", null);
        if (_Last_Tags == null) {
            _Button_Used_Last.setEnabled(false);
        }

        // Default icon for upload mode; getExtra replaces it in edit mode, which runs after this.
        _Button_Upload.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(EditImageActivity.this, R.drawable.ic_upload), null, null, null);
    }

    /**
     * Shows the filter button only in upload mode and gives the suggest, used-last, bottom-bar and
     * upload controls their actions.
     */
    private void addFunctions() {
        if (_Is_From_Upload) {
            _Edit_Image_Button.setVisibility(View.VISIBLE);
            _Edit_Image_Shadow.setVisibility(View.VISIBLE);
            _Edit_Image_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the current file to FilterActivity; its result comes back through
                    // onActivityResult with EDIT_IMAGE_INTENT_RESULT_KEY.
                    Intent filters = new Intent(EditImageActivity.this, FilterActivity.class);
                    filters.putExtra("originalImagePath", _Path);
                    startActivityForResult(filters, EDIT_IMAGE_INTENT_RESULT_KEY);
                }
            });
        } else {
            _Edit_Image_Button.setVisibility(View.GONE);
            _Edit_Image_Shadow.setVisibility(View.GONE);
            _Header.setText(getString(R.string.editImagesHeader));
        }

        _Button_Suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps only call connectionRequired and start no work.
                if (!NetworkUtils.get().isOnline()) {
                    connectionRequired();
                } else {
                    // Controls are disabled first, so repeat taps are blocked until an enable()
                    // call below or in requestTags runs.
                    disable();
                    if (_Is_From_Upload) {
                        Bitmap bitmap = null;

                        try {
                            // Upload mode decodes and compresses on the main thread. A decode that
                            // fails gives null, and the compress call then throws into the empty
                            // catch. JPEG quality 10 keeps the sent bytes small.
                            bitmap = BitmapFactory.decodeFile(_Path);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                            _Image_Bytes = stream.toByteArray();
                        } catch (Exception ignored) {
                        } finally {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }

                        // Without bytes no request is sent and the controls are restored.
                        if (_Image_Bytes != null) {
                            requestTags(_Image_Bytes);
                        } else {
                            enable();
                        }
                    } else {
                        // Edit mode has to download the preview first, and network access is not
                        // allowed on the main thread, so it runs in a task.
                        new AsyncTask<Void, Void, Boolean>() {

                            Bitmap bitmap;

                            @Override
                            protected void onPreExecute() { // Executed before the doInBackground method
                            }

                            @Override
                            protected Boolean doInBackground(Void... voids) {
                                InputStream in = null;

                                try {
                                    in = new URL(_Url_Preview).openStream();
                                    bitmap = BitmapFactory.decodeStream(in);
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                                    _Image_Bytes = stream.toByteArray();
                                } catch (Exception ignored) {
                                } finally {
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                    try {
                                        if (in != null) in.close();
                                    } catch (Exception ignored) {
                                    }
                                }

                                if (_Image_Bytes != null) {
                                    // Called from the worker thread; requestTags builds the client
                                    // here and starts its own task for the prediction call.
                                    requestTags(_Image_Bytes);
                                } else {
                                    // views may only be touched on the UI thread
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            enable();
                                        }
                                    });
                                }
                                return true;
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) { // Executed after the doInBackground method

                            }
                        }.execute();
                    }
                }
            }
        });

        _Button_Used_Last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills an empty field or appends after ", ": with "sky" typed and "tree, sea"
                // saved, the field becomes "sky, tree, sea".
                if (_EditText.getText().toString().trim().length() == 0) {
                    _EditText.setText(_Last_Tags);
                } else {
                    _EditText.setText(_EditText.getText().toString() + ", " + _Last_Tags);
                }

                // The saved tags can be inserted once per screen; the flag keeps enable() from
                // turning the button back on.
                _Button_Used_Last.setEnabled(false);
                _Is_Button_Used_Last_Used = true;
                // Drops filler words and duplicates and rewrites the field; the returned list is
                // not needed here.
                checkTags(_EditText.getText().toString());
            }
        });

        // The bottom bar and the upload button start the same action.
        _Bottom_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.get().isOnline()) {
                    connectionRequired();
                } else {
                    upload();
                }
            }
        });

        _Button_Upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.get().isOnline()) {
                    connectionRequired();
                } else {
                    upload();
                }
            }
        });

        // The button is hidden for locales outside the list in isLanguage, which is the same list
        // getLanguage accepts.
        if (!isLanguage()) {
            _Button_Suggest.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes _Path for the blur and shows the file through Glide with disk and memory caching
     * off, so each call draws the file as it is now on disk rather than a cached copy.
     */
    private void showBitmap() {
        bitmap = BitmapFactory.decodeFile(_Path);
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        Glide.with(this)
                .load("file://" + _Path)
                .apply(RequestOptions.fitCenterTransform())
                .apply(requestOptions)
                .into(_Image);

        // Lowers the memory limits of the app-wide Glide instance, not just this screen's.
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW);

        //blurring
        blurred_Bitmap = ImageBlur.Blur(EditImageActivity.this, bitmap);
        // Recycled right after the blur; the field then holds a recycled bitmap, which onDestroy's
        // isRecycled check skips.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Callers run on the main thread (getExtra, onActivityResult), so the background is set
        // directly.
        _Blur_Layout.setBackground(new BitmapDrawable(getResources(), blurred_Bitmap));
    }

    /**
     * Upload mode needs at least three tags after cleaning; edit mode saves with no minimum count.
     */
    private void upload() {
        if (_Is_From_Upload) {
            // checkTags also rewrites the field, so the text sent below is the cleaned list.
            // Example: "sky, sky, one" cleans to "sky", one tag, so the error dialog shows; an
            // empty field splits to [""], also one entry.
            if (checkTags(_EditText.getText().toString()).size() < 3) {
                showErrorDialog(getString(R.string.t_toast_Min_3));
            } else {
                // checkTagsBeforeUpload only splits the text; the filtering has already happened
                // because checkTags rewrote the field one line earlier.
                PixabayUploadRequest uploadRequest = new PixabayUploadRequest(_Path, checkTagsBeforeUpload(_EditText.getText().toString()));

                disable();
                // The label shows progress until the callback restores or replaces it.
                _Button_Upload.setText(getString(R.string.t_uploading));

                uploadRequest.perform(new PixabayCompletionListener() {
                    @Override
                    public void onComplete(JSONObject jsonResponse, final PixabayError error) {
                        // On failure the controls and the original label come back on the main
                        // thread, unless the screen is already finishing.
                        if (error != null) {
                            if (EditImageActivity.this != null && !EditImageActivity.this.isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        enable();
                                        _Button_Upload.setText(getString(R.string.t_button_upload));
                                        showErrorDialog(error.getErrorMessage());
                                    }
                                });
                            }
                        } else {
                            // Saves the field text exactly as sent; commit() writes synchronously
                            // on the callback's thread before the dialog is shown.
                            SharedPreferences.Editor editor = _Prefs.edit();
                            editor.putString("LAST_TAGS", _EditText.getText().toString());
                            editor.commit();

                            if (EditImageActivity.this != null && !EditImageActivity.this.isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        showSuccessDialog(getString(R.string.t_upload_success));
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else {
            // Edit mode checks no tag count and does not run checkTags, so filler words and
            // duplicates typed by hand are sent as they are.
            disable();

            _Button_Upload.setText(getString(R.string.t_saving));


            AuthedRequest post = new AuthedRequest();
            post.chooseItem(AuthedRequest.ItemType.Photo, _Id);
            // Tags go out joined by a bare comma: the field "sky, blue" splits to [sky, blue] and
            // is sent as "sky,blue".
            post.chooseItemValues(AuthedRequest.ItemType.Tags, TextUtils.join(",", checkTagsBeforeUpload(_EditText.getText().toString())));

            post.performUpdateTagsCall(new PixabayCompletionListener() {
                public void onComplete(JSONObject jsonResponse, final PixabayError error) {
                    if (error != null) {
                        if (EditImageActivity.this != null && !EditImageActivity.this.isFinishing()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    enable();
                                    _Button_Upload.setText(getString(R.string.t_save));
                                    showErrorDialog(error.getErrorMessage());
                                }
                            });
                        }
                    } else {
                        SharedPreferences.Editor editor = _Prefs.edit();
                        editor.putString("LAST_TAGS", _EditText.getText().toString());
                        editor.commit();

                        if (EditImageActivity.this != null && !EditImageActivity.this.isFinishing()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showSuccessDialog(getString(R.string.t_update_success));
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps a server message to a localized dialog by substring; the first phrase found wins, and
     * any other text gets the generic error string.
     */
    private void checkErrorMessage(String message) {
        if (message.contains("This image is too small")) {
            showErrorDialog(getString(R.string.error_pixabay_edit_1));
        } else if (message.contains("Enter at least 3 words")) {
            showErrorDialog(getString(R.string.error_pixabay_edit_2));
        } else if (message.contains("This image already exists")) {
            showErrorDialog(getString(R.string.error_pixabay_edit_3));
        } else if (message.contains("The first tag cannot start with a number")) {
            showErrorDialog(getString(R.string.error_pixabay_edit_4));
        } else {
            showErrorDialog(getString(R.string.error_pixabay_edit_x));
        }
    }

    /**
     * Takes a View so it can act as a click handler; finishing without setResult gives the caller
     * RESULT_CANCELED.
     */
    public void backPressed(View view) {
        finish();
    }

    /**
     * Modal dialog that cannot be dismissed by tapping outside; OK only closes it, and the screen
     * stays open.
     */
    private void showErrorDialog(String message) {
        AlertDialog notificationDialog = new AlertDialog.Builder(this).create();
        notificationDialog.setCanceledOnTouchOutside(false);
        notificationDialog.setCancelable(false);
        notificationDialog.setTitle(R.string.t_publishimages);
        notificationDialog.setMessage(message);
        notificationDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.t_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        notificationDialog.show();
    }

    /**
     * Same modal layout as showErrorDialog, but OK returns RESULT_OK with FROM_EDIT_WITH_LOVE set
     * to true and closes the screen.
     */
    private void showSuccessDialog(String message) {
        AlertDialog notificationDialog = new AlertDialog.Builder(this).create();
        notificationDialog.setCanceledOnTouchOutside(false);
        notificationDialog.setCancelable(false);
        notificationDialog.setTitle(R.string.t_publishimages);
        notificationDialog.setMessage(message);
        notificationDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.t_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("FROM_EDIT_WITH_LOVE", true);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                });
        notificationDialog.show();
    }

    /**
     * Normalizes tag text, removes filler words and duplicates, writes the result back to the
     * field and returns it. Example: "sky,  blue , one, sky" becomes [sky, blue, one, sky], loses
     * "one" and the second "sky", and the field shows "sky, blue".
     */
    private List<String> checkTags(String tags) {
        // Replacing three spaces and then two turns runs of two to four spaces into one.
        tags = tags.replace("   "," ");
        tags = tags.replace("  "," ");
        // The split trims spaces around each comma and drops trailing empty entries, so "sky, "
        // gives [sky]; a new ArrayList is made because the list returned by Arrays.asList cannot
        // shrink.
        List<String> list = new ArrayList<>(Arrays.asList(tags.split("\\s*,\\s*")));

        Iterator<String> iter = list.iterator();

        while (iter.hasNext()) {
            String tag = iter.next();
            if (Arrays.asList(_Remove_Tags).contains(tag)) {
                iter.remove();
            }
        }

        // LinkedHashSet removes duplicates while keeping first-seen order, so the first tag stays
        // first.
        LinkedHashSet<String> hs = new LinkedHashSet<>(list);
        list.clear();
        list.addAll(hs);

        // Callers rely on this rewrite of the field as well as on the returned list.
        _EditText.setText(TextUtils.join(", ", list));

        return list;
    }

    /**
     * Uses the same space handling and split as checkTags but keeps filler words and duplicates
     * and leaves the field alone; empty text gives [""].
     */
    private List<String> checkTagsBeforeUpload(String tags) {
        tags = tags.replace("   "," ");
        tags = tags.replace("  "," ");
        List<String> list = new ArrayList<>(Arrays.asList(tags.split("\\s*,\\s*")));
        return list;
    }

    /**
     * Greys out every input while a request runs and shows the progress bar.
     */
    private void disable() {
        _Bottom_Layout.setEnabled(false);
        _Bottom_Layout.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_pressed));
        _EditText.setFocusable(false);
        _EditText.setBackground(ContextCompat.getDrawable(this, R.drawable.tags_background_deactivated));
        _EditText.setTextColor(ContextCompat.getColor(this, R.color.grey_medium));
        _Button_Used_Last.setEnabled(false);
        _Button_Suggest.setEnabled(false);
        _Button_Upload.setEnabled(false);
        _ProgressBar.setVisibility(View.VISIBLE);
    }

    private void enable() {
        _Bottom_Layout.setEnabled(true);
        _Bottom_Layout.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        // setFocusable(false) in disable() also clears focus in touch mode, so both flags are set
        // again here.
        _EditText.setFocusableInTouchMode(true);
        _EditText.setFocusable(true);
        _EditText.setBackground(ContextCompat.getDrawable(this, R.drawable.tags_background));
        _EditText.setTextColor(ContextCompat.getColor(this, R.color.black));
        // The used-last button comes back only if saved tags exist and have not been inserted yet
        // on this screen.
        if (_Last_Tags != null && !_Is_Button_Used_Last_Used) {
            _Button_Used_Last.setEnabled(true);
        } else {
            _Button_Used_Last.setEnabled(false);
        }
        _Button_Suggest.setEnabled(true);
        _Button_Upload.setEnabled(true);
        _ProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the JPEG bytes to Clarifai's general model in the language from getLanguage;
     * onPostExecute merges the confident concepts into the field.
     */
    private void requestTags(final byte[] image) {
        // Allows up to 30 seconds for the prediction response to arrive.
        final ClarifaiBuilder clarifaiBuilder = new ClarifaiBuilder("YOUR_CLARIFAI_API_KEY")
                .client(new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build());
        // A server address in the settings takes the place of the tagging service.
        if (SettingsManager.get().getServerAddress() != null)
            clarifaiBuilder.baseURL(SettingsManager.get().getServerAddress());
        // buildSync builds the client on the calling thread, which is the main thread in upload
        // mode and a worker in edit mode.
        final ClarifaiClient client = clarifaiBuilder.buildSync();
        new AsyncTask<Void, Void, ClarifaiResponse<List<ClarifaiOutput<Concept>>>>() {
            @Override
            protected ClarifaiResponse<List<ClarifaiOutput<Concept>>> doInBackground(Void... voids) {
                return client.getDefaultModels().generalModel()
                        .predict()
                        .withInputs(ClarifaiInput.forImage(ClarifaiImage.of(image)))
                        .withLanguage(getLanguage())
                        .executeSync();
            }

            @Override
            protected void onPostExecute(ClarifaiResponse<List<ClarifaiOutput<Concept>>> result) {
                // A failed call restores the controls and shows a connection problem dialog.
                if (!result.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enable();
                            showErrorDialog(getString(R.string.t_clarifai_connection_prob));
                        }
                    });
                } else {
                    final List<ClarifaiOutput<Concept>> predictions = result.get();
                    // A response with no outputs gets the no-tags dialog.
                    if (predictions.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enable();
                                showErrorDialog(getString(R.string.t_clarifai_no_tags));
                            }
                        });
                    } else {
                        enable();
                        // One image was sent, so only the first output is read.
                        List<Concept> data = predictions.get(0).data();
                        List<String> newTagsList = new ArrayList<>();
                        int counter = 0;
                        for (Concept concept : data) {
                            // counter counts every concept, not only the kept ones, so only
                            // concepts among the first seven with a value above 0.9 are kept. With
                            // values 0.98, 0.95, 0.85 and more, the first two are kept and an
                            // eighth concept at 0.99 is not.
                            if (concept.value() > 0.9 && counter < 7) {
                                newTagsList.add(concept.name().toLowerCase());
                            }
                            counter++;
                        }
                        // If nothing qualified, a filled field gets a trailing ", ", which
                        // checkTags below reduces back, since the split drops trailing empty
                        // entries.
                        if (_EditText.getText().toString().trim().length() == 0) {
                            _EditText.setText(TextUtils.join(", ", newTagsList));
                        } else {
                            _EditText.setText(_EditText.getText().toString() + ", " + TextUtils.join(", ", newTagsList));
                        }
                        checkTags(_EditText.getText().toString());
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns the default locale's language code when the list has it, otherwise "en".
     */
    private String getLanguage() {
        if (Locale.getDefault().getLanguage().matches("en|zh|it|es|ru|nl|pt|no|tr|pl|fr|de|da|fi|hu|ja|ko|sv")) {
            return Locale.getDefault().getLanguage();
        } else {
            return "en";
        }
    }

    /**
     * Must use the same list as getLanguage, so the suggest button appears only where the tag
     * language is not forced to "en".
     */
    private boolean isLanguage() {
        if (Locale.getDefault().getLanguage().matches("en|zh|it|es|ru|nl|pt|no|tr|pl|fr|de|da|fi|hu|ja|ko|sv")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a completed filter run is handled; a cancel keeps the current image.
        if (requestCode == EDIT_IMAGE_INTENT_RESULT_KEY && resultCode == Activity.RESULT_OK) {
            String imagePath = data.getStringExtra("resultImagePath");

            File file = new File(imagePath);
            // If the returned file is missing, the old path stays, so the screen keeps showing and
            // uploading the previous image.
            if (file.exists()) {
                _Path = imagePath;
                // Redraws the image and builds a new blurred background from the filtered file.
                showBitmap();
            } else {
                Toast.makeText(EditImageActivity.this, R.string.t_failed_load_image_from_storage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
