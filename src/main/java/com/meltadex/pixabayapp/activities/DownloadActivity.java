/*
 * Shows the download choices for one search-result record passed in through the launching intent,
 * then downloads the chosen file into a folder on external storage and can set it as the
 * wallpaper. onCreate reads the record, initViews hides the options that do not apply, and
 * setResolution labels the remaining radio buttons with format and dimensions.
 * downloadButtonPressed or setWallpaper fills the shared params array, and Check_Permission then
 * gates on the storage permission; every granted path ends in proceedAfterPermission, which starts
 * a DownloadTask through downloadImage. The task reports back through notifyUser, and the
 * visibility of mProgressIndicator serves as the busy flag between a start and that report.
 */
package com.meltadex.pixabayapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.api.SearchAPIConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download activity
 */

public class DownloadActivity extends PixabayActivity {
    private static final boolean DEBUG = false;
    private static final String TAG = DownloadActivity.class.getSimpleName();

    /**
     * Intent extra key; onCreate reads a serializable PixabaySearchResultRecord under it.
     */
    public static final String EXTRA_RECORD = "record";

    /**
     * Dereferenced without a null check by initViews, setResolution, the button handlers and the
     * task, so the launching intent must carry a record under EXTRA_RECORD.
     */
    private PixabaySearchResultRecord mRecord; // target record

    /**
     * Its visibility doubles as the busy flag: downloadImage sets it VISIBLE, notifyUser sets it
     * GONE, and downloadButtonPressed only starts when it is GONE.
     */
    private ProgressBar mProgressIndicator;
    /**
     * Built once in initViews; the task shows it in onPreExecute and dismisses it in
     * onPostExecute, and downloadImage attaches the cancel listener that stops the task.
     */
    private ProgressDialog mProgressDialog;
    private RadioGroup mRadioGroup;

    /**
     * The six options map to ImageSize as S, M, L, XL (PSD also uses XL) and V in
     * downloadButtonPressed.
     */
    private RadioButton mSRadioButton;
    private RadioButton mMRadioButton;
    private RadioButton mLRadioButton;
    private RadioButton mXLRadioButton;
    private RadioButton mPSDRadioButton;
    private RadioButton mVektorRadioButton;

    /**
     * Recomputed on each download button press and read only by notifyUser to choose the failure
     * message; setWallpaper leaves the previous value in place.
     */
    private boolean isLowSpace = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       /*
        * Set the orientation of the activity according to layout
        */
        if(getResources().getBoolean(R.bool.use_landscape)) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else  setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // The action bar is hidden, so leaving the screen goes through backPressed.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) actionBar.hide();

        setContentView(R.layout.activity_download);

        Intent intent = getIntent();
        if (intent != null) {
            // If the intent or the extra is missing, mRecord stays null.
            mRecord = (PixabaySearchResultRecord) intent.getSerializableExtra(EXTRA_RECORD);
        }

        // initViews must run first because setResolution writes text into the buttons it looks up.
        initViews();
        setResolution();
    }

    @Override
    protected void initViews() {
        super.initViews();

        mSRadioButton = findViewById(R.id.sRadioButton);
        mMRadioButton = findViewById(R.id.mRadioButton);
        mLRadioButton = findViewById(R.id.lRadioButton);
        mXLRadioButton = findViewById(R.id.xlRadioButton);
        mPSDRadioButton = findViewById(R.id.psdRadioButton);
        mVektorRadioButton = findViewById(R.id.vektorRadioButton);

        mRadioGroup = findViewById(R.id.radioGroup);

        mProgressIndicator = findViewById(R.id.progressbar_download_PB);

        // Starts indeterminate; onProgressUpdate switches it to a 0 to 100 bar once a percentage
        // is known. Being cancelable lets the back key fire the cancel listener set in
        // downloadImage.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.t_download));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);

        // The PSD option stays hidden unless setResolution finds a zip image URL.
        mPSDRadioButton.setVisibility(View.GONE);

        // A record without a vector file loses the vector option; a vector record loses XL
        // instead, offering the vector file in place of the original raster.
        if(mRecord.getVectorType() == SearchAPIConstants.VectorType.NO_VECTOR) {
            mVektorRadioButton.setVisibility(View.GONE);
        } else {
            mXLRadioButton.setVisibility(View.GONE);
        }

    }

    /**
     * This method interprets the received data to determine the characteristics of available downloadable images
     */
    private void setResolution() {
        // Set in every switch branch; the default gives an empty prefix so labels show dimensions
        // only.
        String formatPrefix = null;

        String imageFormat = mRecord.getImageURL().toString();
        // Keeps the text after the last dot, so ".../photo_123.jpg" gives "jpg"; with no dot the
        // whole string is kept. The switch below is case-sensitive, so "JPG" falls to the default.
        imageFormat = imageFormat.split("\\.")[imageFormat.split("\\.").length - 1];

        switch (imageFormat) {
            case "png":
                formatPrefix = "PNG ";
                break;
            case "jpg":
                formatPrefix = "JPG ";
                break;
            case "jpeg":
                formatPrefix = "JPEG ";
                break;
            // A zip image also reveals the PSD option and labels it with the full HD dimensions.
            case "zip":
                formatPrefix = "PSD/ZIP ";
                mPSDRadioButton.setVisibility(View.VISIBLE);
                mPSDRadioButton.setText(formatPrefix
                        + mRecord.getFullHDWidth()
                        + getString(R.string.t_size_format)
                        + mRecord.getFullHDHeight());
                break;
            default:
                // unknown format: no prefix
                formatPrefix = "";
                break;
        }

        // Only AI and SVG get a label here; any other vector type keeps the text from the layout.
        if(mRecord.getVectorType().equals(SearchAPIConstants.VectorType.AI)) {
            mVektorRadioButton.setText(getString(R.string.t_vector_graphic_ai));
        } else if (mRecord.getVectorType().equals(SearchAPIConstants.VectorType.SVG)) {
            mVektorRadioButton.setText(getString(R.string.t_vector_graphic_svg));
        }

        // Each label is prefix, width, the t_size_format string, then height, for example "JPG " +
        // 640 + t_size_format + 426.
        mSRadioButton.setText(formatPrefix
                + mRecord.getWebFormatWidth()
                + getString(R.string.t_size_format)
                + mRecord.getWebFormatHeight());

        mMRadioButton.setText(formatPrefix
                + mRecord.getLargeImageWidth()
                + getString(R.string.t_size_format)
                + mRecord.getLargeImageHeight());

        mLRadioButton.setText(formatPrefix
                + mRecord.getFullHDWidth()
                + getString(R.string.t_size_format)
                + mRecord.getFullHDHeight());

        // Vector records skip the XL label, since initViews already hid that button for them.
        if(!(mRecord.getImageType() == SearchAPIConstants.ImageType.VECTOR)){
            mXLRadioButton.setText(formatPrefix
                    + mRecord.getImageWidth()
                    + getString(R.string.t_size_format)
                    + mRecord.getImageHeight());
        }

    }

    /**
     * External Storage functions
     * ------------------------------------------------------------------------------------------------------------------------------------------------------------
     */
    public boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable; a read-only mount or absent media returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    /**
     * Free bytes divided by 1024 * 1024 with integer division, so 1,572,864 bytes reports 1 MiB.
     */
    public long getFreeSpace() {
        long freeSpace;
        freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
        freeSpace = freeSpace / (1024 * 1024);
        return freeSpace;
    }
    /**
     * Same MiB truncation as getFreeSpace; both feed the low-space test in downloadButtonPressed.
     */
    public long getTotalSpace() {
        long totalSpace;
        totalSpace = Environment.getExternalStorageDirectory().getTotalSpace();
        totalSpace = totalSpace / (1024 * 1024);
        return totalSpace;
    }

    /**
     * This function checks whether the storage permission is given and requests it if not
     */

    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Request code for the app-settings screen, matched in onActivityResult;
     * EXTERNAL_STORAGE_PERMISSION_CONSTANT is matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Set when the user is sent to app settings; onActivityResult clears it, and onPostResume
     * handles the return if onActivityResult has not already done so.
     */
    private boolean sentToSettings = false;
    /**
     * Holds one boolean per permission name recording that the permission was requested at least
     * once.
     */
    private SharedPreferences pref;

    /**
     * When the permission is missing, this picks between a rationale dialog, a dialog leading to
     * app settings, and a plain request, and the outcome arrives later through
     * onRequestPermissionsResult, onActivityResult or onPostResume. When it is already granted,
     * the download starts at once. params must be filled before calling, because those later
     * callbacks start the download with it.
     */
    private void Check_Permission()
    {
        // The stored flag tells "never asked" apart from "asked before and rationale now
        // suppressed", which the permission API alone does not report.
        pref = getSharedPreferences("Permissions_Status", MODE_PRIVATE);

        // if statement that checks whether permissions are granted or not, if not then listens for click and displays permission request dialogs.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //Check to see if used denied permission once
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Rationale is shown when the user denied once without blocking further prompts;
                // Grant re-requests, Cancel only warns.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_header));
                builder.setMessage(getString(R.string.permission_body_1));
                builder.setPositiveButton(getString(R.string.permission_button_grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(DownloadActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                });
                builder.setNegativeButton(getString(R.string.permission_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_1), Toast.LENGTH_LONG).show();
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (pref.getBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                //Permission was requested before and no rationale can be shown, so send the user to settings
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_header));
                builder.setMessage(getString(R.string.permission_body_2));
                builder.setPositiveButton(getString(R.string.permission_button_grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                });
                builder.setNegativeButton(getString(R.string.permission_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_1), Toast.LENGTH_LONG).show();
                        dialog.cancel();
                    }
                });
                builder.show();

            } else {
                //just request the permission
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            }

            // Written after every branch with the permission missing, so the first call takes the
            // plain request branch, and later calls without a rationale go to the settings dialog.
            // commit writes synchronously.
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.commit();
        }
        else {
            //You already have the permission, just go ahead.
            proceedAfterPermission();
        }
    }

    private void proceedAfterPermission() {
        // Permission alone is not enough; the storage must also be mounted read-write before
        // downloading.
        if(isExternalStorageWritable()) {
            // if everything is good, proceed by downloading the picture.
            downloadImage();
        } else {
            // Only informs the user; no download starts on this path.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.storage_header));
            builder.setMessage(getString(R.string.storage_body));
            builder.setNeutralButton(getString(R.string.storage_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results for other request codes are left to the superclass.
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            //check if the permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                // No rationale after a denial means further prompts are blocked, so the second
                // warning is shown instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_1), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_2), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from app settings does not report the choice, so the permission is checked
        // again directly.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            sentToSettings = false;
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Covers the return from settings when onActivityResult has not cleared the flag; clearing
        // it first keeps proceedAfterPermission from running twice.
        if (sentToSettings) {
            sentToSettings = false;
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Got Permission
                proceedAfterPermission();
            }
        }
    }

    /**
     * This method is called when the download button pressed. This method decides which picture will be downloaded.
     * @param view
     */
    public void downloadButtonPressed(View view) {
        String imageURL = null;
        ImageSize imageSize = null;

        //storage is low if less than 1/97 of the total space is free
        if (getTotalSpace()/97 > getFreeSpace()) isLowSpace = true;
        else isLowSpace = false;

        //only start when no download is running
        if (mProgressIndicator.getVisibility() == View.GONE) {
            // With no option checked the id is -1, no case matches, imageURL stays null and
            // nothing happens.
            switch (mRadioGroup.getCheckedRadioButtonId()) {
                case R.id.sRadioButton:
                    imageURL = mRecord.getWebFormatURL();
                    imageSize = ImageSize.S;
                    break;
                case R.id.mRadioButton:
                    imageURL = mRecord.getLargeImageURL();
                    imageSize = ImageSize.M;
                    break;
                case R.id.lRadioButton:
                    imageURL = mRecord.getFullHDURL();
                    imageSize = ImageSize.L;
                    break;
                case R.id.xlRadioButton:
                    // Without a login imageURL stays null, so the check at the end skips the
                    // download.
                    if (PixabayUserManager.get().isLoggedIn()) {
                        imageURL = mRecord.getImageURL();
                        imageSize = ImageSize.XL;
                    } else {
                        //if user not logged in, display message to tell user to login first
                        loginRequired();
                    }
                    break;
                case R.id.psdRadioButton:
                    // PSD downloads the original image URL under size XL, so its file name ends in
                    // "_XL".
                    if (PixabayUserManager.get().isLoggedIn()) {
                        imageURL = mRecord.getImageURL();
                        imageSize = ImageSize.XL;
                    } else {
                        //if user not logged in, display message to tell user to login first
                        loginRequired();
                    }
                    break;
                case R.id.vektorRadioButton:
                    if (PixabayUserManager.get().isLoggedIn()) {
                        imageURL = mRecord.getVectorURL();
                        imageSize = ImageSize.V;
                    } else {
                        //if user not logged in, display message to tell user to login first
                        loginRequired();
                    }
                    break;
            }
            if(imageURL != null) {
                // parameters passed to the DownloadTask by downloadImage()
                Boolean useAsBackground = false;
                // Slots are URL, ImageSize name and "true"/"false" for wallpaper use;
                // doInBackground parses them back in that order.
                params[0] = imageURL;
                params[1] = imageSize.toString(); //imageSize
                params[2] = useAsBackground.toString(); //useAsBackground
                Check_Permission();
            }

        }
    }

    /**
     * Shared by downloadButtonPressed and setWallpaper and read by downloadImage once permission
     * is settled, so the latest press decides what a pending permission flow downloads.
     */
    private String[] params = new String[3];
    private void downloadImage() {
        // Marks a download as running; notifyUser clears it when the task reports back.
        mProgressIndicator.setVisibility(View.VISIBLE);

        final DownloadTask downloadTask = new DownloadTask(DownloadActivity.this);
        // execute runs onPreExecute on this thread before returning, so the dialog is already
        // showing when the cancel listener is attached below.
        downloadTask.execute(params);

        // Cancelling notifies the user at once; the task then sees isCancelled, and AsyncTask
        // calls onCancelled instead of onPostExecute, so only the wake lock is released there.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
                notifyUser(DownloadResults.CANCELED, null);
            }
        });
    }

    /**
     * This method is called when wallpaper button is pressed and it creates a new instance of DownloadTask by sending that it should be used as background. After downloading, it sets the picture.
     * @param view
     */
    public void setWallpaper(View view){
        // Wallpaper always uses the full HD file, saved with the L suffix, and skips the busy
        // check.
        String imageURL = mRecord.getFullHDURL();
        Boolean useAsBackground = true;
        String imageSize = ImageSize.L.toString();

        params[0] = imageURL; //imageURL
        params[1] = imageSize; //imageSize
        params[2] = useAsBackground.toString(); //useAsBackground
        Check_Permission();
    }

    /**
     * This method notifies user about the situation of the operation
     * @param downloadResults
     * @param file
     */
    private void notifyUser(DownloadResults downloadResults, File file){
        // Every case ends by hiding the progress indicator, which re-enables the download button.
        switch (downloadResults) {
            case ALL_RIGHT:
                // Only reached with the file set by a successful doInBackground, so file is
                // non-null here.
                Toast.makeText(this, getString(R.string.t_download_success) + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                break;
            case CANCELED:
                Toast.makeText(this, R.string.t_download_canceled, Toast.LENGTH_SHORT).show();
                break;
            case ERROR:
                // isLowSpace comes from the last download button press.
                if (isLowSpace){
                    Toast.makeText(this, R.string.t_download_failed_low_space, Toast.LENGTH_SHORT).show();
                }
                else Toast.makeText(this, R.string.t_download_failed, Toast.LENGTH_SHORT).show();
                break;
            case WALLPAPER_SUCCESS:
                Toast.makeText(this, R.string.t_wallpaper_success, Toast.LENGTH_SHORT).show();
                break;
            case WALLPAPER_FAILED:
                Toast.makeText(this, R.string.t_wallpaper_failed, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.t_something_wrong, Toast.LENGTH_SHORT).show();
                break;

        }
        mProgressIndicator.setVisibility(View.GONE);
    }

    public void backPressed(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Enums for image sizes and download results
     */
    private enum ImageSize{S, M, L, XL, V}
    /**
     * doInBackground returns these names as strings; any other string, such as an exception or
     * HTTP message, is handled as ERROR.
     */
    private enum DownloadResults{ALL_RIGHT, CANCELED, ERROR, WALLPAPER_SUCCESS, WALLPAPER_FAILED}


    /**
     * Download Task
     * -------------------------------------------------------------------------------------------------------------------------------------------------------------
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * These fields are set in doInBackground and read in onPostExecute; AsyncTask orders the
         * two, so the values are seen on the UI thread.
         */
        private URL url;
        private ImageSize size;
        private String fileExtension;
        private File file;
        private Boolean useAsBackground;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Partial lock keeps the CPU running with the screen off. It is released at the start
            // of onPostExecute(), or in onCancelled() when the download was cancelled.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // Acquired without a timeout; onPostExecute or onCancelled must release it, and
            // exactly one of them runs per task.
            mWakeLock.acquire();
            mProgressDialog.show();
            // Starts at 0 for a fresh download before any percentage has been published.
            mProgressDialog.setProgress(0);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            // Percentages from doInBackground are 0 to 100, matching this maximum.
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();

            // Only ALL_RIGHT guarantees that fileExtension and file were assigned.
            if(result.equals(DownloadResults.ALL_RIGHT.toString())) {

                // Registering jpg, jpeg and png files with the media scanner makes them appear in
                // the gallery; zip archives are not scanned.
                if(fileExtension.equals("jpg") || fileExtension.equals("jpeg") || fileExtension.equals("png")) {
                    // if the image format is convenient, which is not true for .zip
                    // make this pic finds itself on gallery
                    MediaScannerConnection.scanFile(DownloadActivity.this,
                            new String[] { file.getPath() }, new String[] { fileExtension.equals("png") ? "image/png" : "image/jpeg" },
                            null);
                }

                // shall it be set as background
                if(useAsBackground) {
                    try {
                        // The saved file is decoded back into a bitmap and handed to the wallpaper
                        // service; an IOException from setBitmap leads to the failure message.
                        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                        BitmapFactory.Options option = new BitmapFactory.Options();

                        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), option);
                        myWallpaperManager.setBitmap(bm);
                        notifyUser(DownloadResults.WALLPAPER_SUCCESS, file);
                    } catch (IOException e) {
                        notifyUser(DownloadResults.WALLPAPER_FAILED, file);
                        e.printStackTrace();
                    }
                } else {
                    notifyUser(DownloadResults.ALL_RIGHT, file);
                }
            } else if (result.equals(DownloadResults.CANCELED.toString())){
                notifyUser(DownloadResults.CANCELED, file);
            } else {
                notifyUser(DownloadResults.ERROR, file);
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;

            try {
                url = new URL(sUrl[0]);
                // An unknown size name throws IllegalArgumentException, which the catch below
                // turns into an ERROR result.
                size = ImageSize.valueOf(sUrl[1]);
                useAsBackground = Boolean.valueOf(sUrl[2]);

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // checks response code
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " "
                            + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();

                // Files go to a "pixabayImages" folder at the external storage root, created on
                // first use.
                File myDir = new File(Environment.getExternalStorageDirectory() + "/pixabayImages/");
                if(!myDir.exists()) myDir.mkdirs();
                // Extension is the text after the last dot of the download URL, as in
                // setResolution.
                fileExtension = url.toString().split("\\.")[url.toString().split("\\.").length - 1];
                // For record ID 123, size M and a jpg URL the name is "123_M.jpg", so repeated
                // downloads of one size reuse one name.
                file = new File(myDir + "/"+ mRecord.getID().toString() + "_" + size.toString() + "." + fileExtension);

                // A previous file with the same name is deleted first, so a repeated download
                // replaces it.
                if(file.exists()) file.delete();
                output = new FileOutputStream(file);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        file.delete();
                        return DownloadResults.CANCELED.toString();
                    }

                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, including a bad URL or an I/O error, returns the exception text,
                // which maps to ERROR.
                return e.toString();
            } finally {
                // Streams are closed on every exit, including the early returns above, before the
                // connection is dropped.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Reached only when the whole stream was copied without a cancel or an exception.
            return DownloadResults.ALL_RIGHT.toString();
        }
    }

}
